/*
 * Steps the scene's model by hand and checks the results. First a seeded portrait ViewportState is
 * run with a RainDrop or a Particle, checking positions and the grid's cell marks. Then a
 * RainRenderer runs with no real GL context, checking that stored settings land in the static
 * RainDrop.density and RainDrop.speed. Because those two are static, each test sets them before
 * relying on them.
 */
package com.evtatro.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.evtatro.rain.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.Random;

/** Jobs 1 and 5: the scene's rules, and settings reaching the renderer. */
@RunWith(RobolectricTestRunner.class)
public class RainSceneTest {

    /** 480 x 800 as the renderer sets it: 15 columns, 25 rows, x within 1.1, y within 1.1 / 0.6. */
    private static ViewportState portrait() {
        // Seeding the shared static Random with 7 makes whatever draws from it repeat the same
        // sequence on every call.
        ViewportState.random = new Random(7);
        ViewportState state = new ViewportState();
        state.resize(480, 800, 1.1f, 1.1f / 0.6f);
        return state;
    }

    /**
     * Splits the width 2.2 into 15 columns of about 0.147: x = 0 gives 1.1 / 0.1467 = 7.5, cast
     * down to column 7, and x = -1.1 gives column 0.
     */
    private static int column(float x) {
        return (int) ((x + 1.1f) / (2.2f / 15));
    }

    @Test
    public void dropAppearsInAFreeCellSlidesDownKeepingItsMarkAndFreesIt() {
        ViewportState state = portrait();
        RainDrop.speed = 1.0f;
        RainDrop drop = new RainDrop(0);
        // A thousand frames at density 0 must leave the drop hidden.
        RainDrop.density = 0;
        for (int i = 0; i < 1000; i++) {
            drop.update(state);
        }
        assertFalse(drop.visible);

        RainDrop.density = 10;
        // The 1000-frame cap keeps the loop finite, so a drop that never appears fails the assert
        // after it rather than hanging the test.
        for (int i = 0; i < 1000 && !drop.visible; i++) {
            drop.update(state);
        }
        assertTrue(drop.visible);
        int column = column(drop.x);
        int row = state.toRow(drop.y);
        assertTrue(state.isOccupied(column, row));
        while (drop.visible) {
            drop.update(state);
            // Checked only when the drop crosses into a new row: the cell it left must be free and
            // the new one marked, unless the new row is 25 or more and so below the grid.
            if (drop.visible && state.toRow(drop.y) != row) {
                assertFalse(state.isOccupied(column, row));
                row = state.toRow(drop.y);
                assertTrue(row >= 25 || state.isOccupied(column, row));
            }
        }
        // Rows count up as the drop falls, so it left from row 24 or beyond, and no cell of its
        // column may stay marked once it is gone.
        assertTrue(row >= 24);
        for (int r = 0; r < 25; r++) {
            assertFalse(state.isOccupied(column, r));
        }
    }

    @Test
    public void particleFallsAndStartsAgainAtTheTopWithinTheView() {
        ViewportState state = portrait();
        RainDrop.speed = 1.0f;
        Particle particle = new Particle();
        particle.update(state);
        float top = particle.y;
        assertTrue(top > state.getHeight());
        // A frame where y did not drop counts as a restart, so the loop ends after the particle's
        // third return to the top.
        for (int restarts = 0; restarts < 3; ) {
            float y = particle.y;
            particle.update(state);
            if (particle.y < y) {
                continue;
            }
            restarts++;
            // A particle falls at most 0.07 a frame and is at most 0.08 tall.
            assertTrue(y < -state.getHeight() + 0.15f);
            assertTrue(particle.y > state.getHeight());
            assertTrue(Math.abs(particle.x) <= 1.1f);
            assertTrue(particle.z >= -2.0f && particle.z <= 2.0f);
        }
    }

    @Test
    public void rendererGrowsParticlesToTheDensityAndAppliesSettingsOnReload() {
        // Every media source reports a 1000 ms length with no preparation delay, so the renderer's
        // sound can start under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("WallpaperSettings", Context.MODE_PRIVATE).edit()
                .putInt(app.getString(R.string.preference_rain_density), 1)
                .putInt(app.getString(R.string.preference_rain_speed), 10)
                .putBoolean(app.getString(R.string.preference_play_sound), true).commit();
        RainRenderer renderer = new RainRenderer(app, app);
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 480, 800);
        for (int i = 0; i < 150; i++) {
            renderer.onDrawFrame(null);
            // After frame i there are i + 2 drops, up to a cap of 100: two after the first frame,
            // and 100 from frame 98 on.
            assertEquals(Math.min(i + 2, 100), (int) (Integer) ReflectionHelpers.getField(renderer, "activeDrops"));
        }
        assertEquals(1, RainDrop.density);
        assertEquals(2.0f, RainDrop.speed, 0.0f);
        assertTrue(renderer.player.isPlaying());

        app.getSharedPreferences("WallpaperSettings", Context.MODE_PRIVATE).edit()
                .putInt(app.getString(R.string.preference_rain_density), 3)
                .putBoolean(app.getString(R.string.preference_play_sound), false).commit();
        RainRenderer.requestReload(true);
        renderer.onDrawFrame(null);
        assertEquals(3, RainDrop.density);
        assertNull(renderer.player);
        // On the frame after the reload the count moves on from 100 to 101 instead of starting
        // again at 2.
        assertEquals(101, (int) (Integer) ReflectionHelpers.getField(renderer, "activeDrops"));
        renderer.release();
    }
}
