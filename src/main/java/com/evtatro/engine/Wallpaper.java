/*
 * Wallpaper service whose only added behaviour is to create a new RainEngine, bound to this
 * service, each time the system asks for an engine.
 */
package com.evtatro.engine;

import android.service.wallpaper.WallpaperService;

public class Wallpaper extends WallpaperService {

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public Engine onCreateEngine() {
		return new RainEngine(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
