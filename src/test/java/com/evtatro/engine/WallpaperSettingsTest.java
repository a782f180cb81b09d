/*
 * Builds WallpaperSettings under Robolectric twice: once as the wallpaper chooser opens it, and
 * once with LaunchedFromWallpaperChooser set to false. It checks which entries show, what leaving
 * the screen stores and asks of RainRenderer, and where the link entries lead.
 */
package com.evtatro.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.evtatro.rain.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Jobs 4, 5 and 8: the settings screen, what it stores and where its entries lead. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperSettingsTest {

    /**
     * performClick(PreferenceScreen) is hidden on Preference, so it is called by reflection; it
     * runs the entry's click handling as a tap would, including starting any intent the entry
     * holds.
     */
    private static void click(WallpaperSettings settings, Preference preference) {
        ReflectionHelpers.callInstanceMethod(preference, "performClick",
                ClassParameter.from(PreferenceScreen.class, settings.getPreferenceScreen()));
    }

    /**
     * Reads one of RainRenderer's static request counters by reflection; being static, they are
     * shared across tests, so each test compares against a count taken just before the pause,
     * never against a fixed number.
     */
    private static int requests(String field) {
        return ReflectionHelpers.<Integer>getStaticField(RainRenderer.class, field);
    }

    @Test
    public void fromTheChooserEveryEntryShowsAndLeavingStoresTheValuesAndAsksForAReload() {
        new DisplayHelper(null, null).allow();
        ActivityController<WallpaperSettings> controller = Robolectric.buildActivity(WallpaperSettings.class).setup();
        WallpaperSettings settings = controller.get();
        int[] keys = {R.string.preference_background_change, R.string.preference_rain_density,
                R.string.preference_rain_speed, R.string.preference_play_sound, R.string.preference_keep_screen_on,
                R.string.preference_more_app, R.string.preference_help};
        for (int key : keys) {
            assertNotNull(settings.findPreference(settings.getString(key)));
        }
        // With nothing stored yet, the density reads back as 5.
        assertEquals(5, WallpaperSettings.getRainDensity(settings));

        ((ListPreference) settings.findPreference(settings.getString(R.string.preference_background_change))).setValue("3");
        // The density entry is set through its setProgress method by reflection, without a cast to
        // its class.
        ReflectionHelpers.callInstanceMethod(settings.findPreference(settings.getString(R.string.preference_rain_density)),
                "setProgress", ClassParameter.from(int.class, 8));
        ((CheckBoxPreference) settings.findPreference(settings.getString(R.string.preference_play_sound))).setChecked(true);
        int reloads = requests("reloadRequests");
        int restarts = requests("restartRequests");
        // Pausing is what stores the screen's values. After it, one reload and one restart have
        // been asked for, the list value 3 reads back as the lake background, and density and
        // sound hold 8 and on.
        controller.pause();
        assertEquals(reloads + 1, requests("reloadRequests"));
        assertEquals(restarts + 1, requests("restartRequests"));
        assertEquals(R.raw.background_lake, WallpaperSettings.getBackgroundResource(RuntimeEnvironment.getApplication()));
        assertEquals(8, WallpaperSettings.getRainDensity(RuntimeEnvironment.getApplication()));
        assertTrue(WallpaperSettings.isSoundEnabled(RuntimeEnvironment.getApplication()));

        click(settings, settings.findPreference(settings.getString(R.string.preference_more_app)));
        // getNextStartedActivity hands back the started intents in order, one per call, so each
        // click is checked against its own intent.
        Intent store = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Help.moreAppsUrl, store.getDataString());
        click(settings, settings.findPreference(settings.getString(R.string.preference_help)));
        assertEquals(Help.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void fromTheMenuHelpIsGoneAndAnUnchangedBackgroundIsNotReloaded() {
        new DisplayHelper(null, null).allow();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WallpaperSettings.class)
                .putExtra("LaunchedFromWallpaperChooser", false);
        ActivityController<WallpaperSettings> controller = Robolectric.buildActivity(WallpaperSettings.class, intent).setup();
        WallpaperSettings settings = controller.get();
        // Opened with the extra set to false, the help entry is removed while the more-apps entry
        // stays.
        assertNull(settings.findPreference(settings.getString(R.string.preference_help)));
        assertNotNull(settings.findPreference(settings.getString(R.string.preference_more_app)));
        int reloads = requests("reloadRequests");
        int restarts = requests("restartRequests");
        // Nothing was changed here, yet leaving still asks for a reload, while the restart count
        // stays put when the background is unchanged.
        controller.pause();
        assertEquals(reloads + 1, requests("reloadRequests"));
        assertEquals(restarts, requests("restartRequests"));
    }
}
