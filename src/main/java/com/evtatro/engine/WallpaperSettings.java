/*
 * Wallpaper preference screen, plus static readers for its stored values; both use the private
 * "WallpaperSettings" preferences file. In limited mode onCreate hands over to LimitedSettings.
 * Otherwise it loads the preference layout, wires the help and more-apps entries and remembers the
 * current background resource. onPause compares that resource with the stored choice and passes
 * the result to RainRenderer.requestReload.
 */
package com.evtatro.engine;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.evtatro.rain.R;

public class WallpaperSettings extends PreferenceActivity {

	public static final Uri BACKGROUND_URI = Uri.parse("background");
	/**
	 * Reset to false each time this screen is created.
	 */
	public static boolean backgroundChanged = false;
	
	private Preference moreAppPreference = null;
	private Preference helpPreference = null;

	private boolean settingsChanged = false;
	private int backgroundResource = 0;


	public static int getBackgroundResource(Context context) {

		SharedPreferences prefs = context.getSharedPreferences("WallpaperSettings", MODE_PRIVATE);
		// The background is stored as a string index with default "1"; a value that is not a
		// number makes parseInt throw NumberFormatException.
		String s = prefs.getString(context.getString(R.string.preference_background_change), "1");
		int index = Integer.parseInt(s);
		
		// Index 1 and any unknown index fall back to the cloud background; for example, "4"
		// selects the cherry background.
		int id = R.raw.background_cloud;
		switch (index) {
		case 2:
			id = R.raw.background_field;
			break;
		case 3:
			id = R.raw.background_lake;
			break;
		case 4:
			id = R.raw.background_cherry;
			break;
		case 5:
			id = R.raw.background_street;
			break;
		case 1:
		default:
			break;
		}
		
		return id;
	}
	
	public static int getRainDensity(Context context) {
		
		SharedPreferences prefs = context.getSharedPreferences("WallpaperSettings", MODE_PRIVATE);
		// Density and speed both default to 5 when nothing is stored.
		return prefs.getInt(context.getString(R.string.preference_rain_density), 5);
	}

	public static int getRainSpeed(Context context) {

		SharedPreferences prefs = context.getSharedPreferences("WallpaperSettings", MODE_PRIVATE);
		return prefs.getInt(context.getString(R.string.preference_rain_speed), 5);
	}

	public static boolean isSoundEnabled(Context context) {
		
    	SharedPreferences prefs = context.getSharedPreferences("WallpaperSettings", MODE_PRIVATE);
    	return prefs.getBoolean(context.getString(R.string.preference_play_sound), false);
	}

	public static boolean isKeepScreenOn(Context context) {

    	SharedPreferences prefs = context.getSharedPreferences("WallpaperSettings", MODE_PRIVATE);
    	// Keep-screen-on defaults to false; WindowFlagHandler reads this value on each message.
    	return prefs.getBoolean(context.getString(R.string.preference_keep_screen_on), false);
	}	
	
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

        // In limited mode this screen hands over to LimitedSettings and returns before any
        // preferences are loaded.
        if (DisplayHelper.isLimited()) {
        	Intent intent = new Intent(this, LimitedSettings.class);
        	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        	startActivity(intent);
        	this.finish();
        	return;
        }

        Intent intent = getIntent();
        // A missing intent or a missing extra counts as a launch from the wallpaper chooser;
        // FullScreenActivity passes false.
        boolean isLaunchedFromWallpaperChooser = intent != null ? 
        		intent.getBooleanExtra("LaunchedFromWallpaperChooser", true)
        		: true;

		// The name must be set before the preferences are added, so that the entries read and
		// write the same file as the static getters.
		getPreferenceManager().setSharedPreferencesName("WallpaperSettings");
		addPreferencesFromResource(R.xml.wallpaper_settings);
		setTitle(R.string.wallpaper_settings_title);
		
        PreferenceScreen prefScreen = (PreferenceScreen) findPreference(getString(R.string.preference_screen));
        
        moreAppPreference = findPreference(getString(R.string.preference_more_app));
        if (moreAppPreference != null) {

        	if (Help.moreAppsUrl != null) {
        		moreAppPreference.setOnPreferenceClickListener(new MoreAppsClickListener(this));
        	} else {
        		//no more apps link: remove the entry
		        if (prefScreen != null) {
		        	prefScreen.removePreference(moreAppPreference);
		        }
        	}
        }

        helpPreference = findPreference(getString(R.string.preference_help));
        if (helpPreference != null) {
        	
        	helpPreference.setOnPreferenceClickListener(new HelpClickListener(this));

        	//if help is launched from options 
        	//dont show the help entry in the wallpaper preference
        	if (! isLaunchedFromWallpaperChooser) {
		        if (prefScreen != null) {
		        	prefScreen.removePreference(helpPreference);
		        }
        	}
        }
		
		// onPause compares resource ids with this one to detect a change.
		backgroundResource = getBackgroundResource(this);

		settingsChanged = false;
		backgroundChanged = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		int newBackgroundResource = getBackgroundResource(this);
		// Only a change of background sets settingsChanged; edits to density, speed or sound alone
		// still call requestReload, but with false.
		if (backgroundResource != newBackgroundResource) {
			settingsChanged = true;
		}

			RainRenderer.requestReload(settingsChanged);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
