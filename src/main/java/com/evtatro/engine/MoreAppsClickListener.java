/*
 * Preference click listener that opens the more-apps store page through Help.openMoreApps, with
 * the settings activity as context, and reports the click as handled.
 */
package com.evtatro.engine;

import android.preference.Preference;

final class MoreAppsClickListener implements Preference.OnPreferenceClickListener {
    final WallpaperSettings settings;
    
    MoreAppsClickListener(WallpaperSettings s) {
		settings = s;
	}
    
    @Override
    public final boolean onPreferenceClick(Preference preference) {
    	Help.openMoreApps(settings);
        return true;
    	}
	}
