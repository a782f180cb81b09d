/*
 * Handler that, on any message, reads the keep-screen-on preference and adds or clears
 * FLAG_KEEP_SCREEN_ON on the activity's window. The message contents are ignored, so any one
 * message re-applies the current setting.
 */
package com.evtatro.engine;

import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

final class WindowFlagHandler extends Handler {
    final FullScreenActivity activity;
    
    WindowFlagHandler(FullScreenActivity a) {
    	super();
        activity = a;
    }

    @Override
	public final void handleMessage(Message m) {
        if (WallpaperSettings.isKeepScreenOn(activity)) {
        	activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
        	activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
}
