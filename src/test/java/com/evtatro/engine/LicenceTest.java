/*
 * Checks the licence flow. Driving a renderer leaves limited mode set, and both routes into
 * settings then open LimitedSettings. It also checks LimitedSettings' check button with both a
 * refusing and an allowing answer.
 */
package com.evtatro.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import com.evtatro.rain.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 7 and 8: the licence check, limited mode and LimitedSettings. */
@RunWith(RobolectricTestRunner.class)
public class LicenceTest {

    @Test
    public void refusedLicencePutsTheAppInLimitedModeWhereSettingsHandOver() {
        Application app = RuntimeEnvironment.getApplication();
        // Clears the static flag first, so the later assertion shows limited mode set during the
        // renderer's calls rather than left over.
        new DisplayHelper(app, app).allow();
        assertFalse(DisplayHelper.isLimited());
        RainRenderer renderer = new RainRenderer(app, app);
        // The renderer is driven through its lifecycle with a null GL and config, and limited mode
        // is expected afterwards.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 480, 800);
        renderer.release();
        assertTrue(DisplayHelper.isLimited());

        WallpaperSettings settings = Robolectric.buildActivity(WallpaperSettings.class).setup().get();
        // In limited mode, the settings screen starts LimitedSettings and finishes itself.
        assertEquals(LimitedSettings.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertTrue(settings.isFinishing());
        FullScreenActivity activity = Robolectric.buildActivity(FullScreenActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.option_settings);
        assertEquals(LimitedSettings.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        LimitedSettings limited = Robolectric.buildActivity(LimitedSettings.class).setup().get();
        Button check = (Button) limited.findViewById(R.id.limited_settings_license_check);
        check.performClick();
        // The label changes as soon as the button is clicked. Idling the main looper then delivers
        // the refusing answer, which shows the failed text while the screen stays open.
        assertEquals(limited.getString(R.string.limited_settings_license_checking), check.getText().toString());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(limited.getString(R.string.limited_settings_license_failed), check.getText().toString());
        assertFalse(limited.isFinishing());

        limited.findViewById(R.id.limited_settings_more_apps).performClick();
        Intent store = shadowOf(limited).getNextStartedActivity();
        // The more-apps button opens the same URL that Help uses, then finishes the screen.
        assertEquals(Help.getMoreAppsUrl(), store.getDataString());
        assertTrue(limited.isFinishing());
    }

    @Test
    public void allowedLicenceShowsSuccessAndATapCloses() {
        LimitedSettings limited = Robolectric.buildActivity(LimitedSettings.class).setup().get();
        Button check = (Button) limited.findViewById(R.id.limited_settings_license_check);
        // Calls allow() directly instead of waiting for an answer. Idling runs the posted result,
        // and after the success label a tap closes the screen.
        new LicenseCallback(limited).allow();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(limited.getString(R.string.limited_settings_license_succeed), check.getText().toString());
        check.performClick();
        assertTrue(limited.isFinishing());
    }
}
