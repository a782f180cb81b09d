/*
 * Drives FullScreenActivity under Robolectric. The first test gives the GL view a surface and
 * waits for presented frames. It then checks the keep-screen-on flag and the sound against the
 * preferences and the activity lifecycle. The second test opens the menu with back and checks the
 * intent or toast that each item produces.
 */
package com.evtatro.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.Menu;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.evtatro.rain.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 1 and 2: the full-screen scene and its options menu. */
@RunWith(RobolectricTestRunner.class)
public class FullScreenActivityTest {

    @Test
    public void sceneDrawsPausesWithTheActivityAndKeepsTheScreenOnAsSet() throws Exception {
        // Gives every media source a 1000 ms duration and no preparation delay, so the player can
        // prepare and play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ActivityController<FullScreenActivity> controller = Robolectric.buildActivity(FullScreenActivity.class);
        Context context = controller.get();
        // Both settings are written before setup(), so the activity reads them when it is created.
        context.getSharedPreferences("WallpaperSettings", Context.MODE_PRIVATE).edit()
                .putBoolean(context.getString(R.string.preference_play_sound), true)
                .putBoolean(context.getString(R.string.preference_keep_screen_on), true).commit();
        FullScreenActivity activity = controller.setup().get();
        GLSurfaceView view = Host.giveSurface(activity, 480, 800);
        SurfaceHolder holder = view.getHolder();
        // Waits until more than two frames have been presented, then runs the main looper, so that
        // anything the renderer posted back has been applied.
        Host.awaitFrames(holder, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // renderer is a private field, so it is read by reflection.
        RainRenderer renderer = ReflectionHelpers.getField(activity, "renderer");
        assertTrue(renderer.player.isPlaying());

        // Robolectric's GLSurfaceView ignores onPause and onResume, so only the sound shows them.
        controller.pause();
        assertFalse(renderer.player.isPlaying());
        controller.resume();
        assertTrue(renderer.player.isPlaying());

        // Turns the setting off and asks for a reload. Waiting for one frame beyond the current
        // count means the GL thread has handled the reload before the flag is checked.
        context.getSharedPreferences("WallpaperSettings", Context.MODE_PRIVATE).edit()
                .putBoolean(context.getString(R.string.preference_keep_screen_on), false).commit();
        RainRenderer.requestReload(false);
        Host.awaitFrames(holder, Host.framesPresented(holder) + 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The surface goes first and then the activity is destroyed, the order the window system
        // uses.
        view.surfaceDestroyed(holder);
        controller.pause().stop().destroy();
    }

    @Test
    public void backOpensTheMenuWhoseItemsNavigate() {
        // limited is static and may still be set by another test. allow() clears it before the
        // menu is built.
        new DisplayHelper(null, null).allow();
        ActivityController<FullScreenActivity> controller = Robolectric.buildActivity(FullScreenActivity.class).setup();
        FullScreenActivity activity = controller.get();
        activity.onBackPressed();
        Menu menu = Host.openOptionsMenu(activity);
        // After allow(), the menu holds four items, and none of them is option_more.
        assertEquals(4, menu.size());
        assertNull(menu.findItem(R.id.option_more));

        menu.performIdentifierAction(R.id.option_wallpaper, 0);
        assertEquals("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER", shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(activity.getString(R.string.setlivewallpaper_select), ShadowToast.getTextOfLatestToast());
        // From here on, intents with no matching activity fail to start. The second tap therefore
        // shows the error toast instead of starting the chooser.
        shadowOf(activity.getApplication()).checkActivities(true);
        menu.performIdentifierAction(R.id.option_wallpaper, 0);
        assertEquals(activity.getString(R.string.error_livewallpaperchoose_activity_not_found), ShadowToast.getTextOfLatestToast());

        menu.performIdentifierAction(R.id.option_settings, 0);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(WallpaperSettings.class.getName(), settings.getComponent().getClassName());
        // The extra's default here is true, so a missing extra would fail the check just as a true
        // value would.
        assertFalse(settings.getBooleanExtra("LaunchedFromWallpaperChooser", true));
        menu.performIdentifierAction(R.id.option_help, 0);
        assertEquals(Help.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        menu.performIdentifierAction(R.id.option_exit, 0);
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
    }
}
