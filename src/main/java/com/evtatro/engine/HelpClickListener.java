/*
 * Preference click listener that opens the Help screen, using the WallpaperSettings activity it
 * holds as the launching context; returning true marks the click as handled.
 */
package com.evtatro.engine;

import android.content.Intent;
import android.preference.Preference;

final class HelpClickListener implements Preference.OnPreferenceClickListener {
    final WallpaperSettings settings;
    
    HelpClickListener(WallpaperSettings s) {
		settings = s;
	}
    
    @Override
    public final boolean onPreferenceClick(Preference preference) {
        Intent intent = new Intent(settings, Help.class);
        settings.startActivity(intent);
        return true;
    	}
	}
