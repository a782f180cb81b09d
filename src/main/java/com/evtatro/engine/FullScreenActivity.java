/*
 * Full-screen activity that shows the rain in a GLSurfaceView drawn by a RainRenderer, outside the
 * live wallpaper. onCreate builds the view and the renderer. The pause, resume and destroy
 * callbacks forward to both. The options menu leads to the wallpaper chooser, one of two settings
 * screens, help or exit. The back key opens that menu instead of closing the activity, so the
 * activity is left through the exit item.
 */
package com.evtatro.engine;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.Toast;

import com.evtatro.rain.R;

import app.verify.IntegrityGuard;

public class FullScreenActivity extends android.app.Activity {

	private GLSurfaceView glView = null;

	private RainRenderer renderer = null;

	/**
	 * Built while the activity is being constructed, so it handles messages on that thread's
	 * looper; each message re-applies the keep-screen-on preference to this window.
	 */
	public Handler handler = new WindowFlagHandler(this);
	
	@Override
	public void onBackPressed() {
		openOptionsMenu();
	}	
	
	@Override
	protected void onCreate(Bundle icicle) {

		if (this instanceof Context){
			// Passes this activity as the context, before the base onCreate has run.
			IntegrityGuard.showFirstRunToast(this);
		}
		else if (this instanceof Activity){
			IntegrityGuard.showFirstRunToast(getBaseContext());
		}

		super.onCreate(icicle);
        
		glView = new GLSurfaceView(this);
		// GLSurfaceView needs the client version before setRenderer, because setRenderer starts
		// its render thread.
		glView.setEGLContextClientVersion(2);
		renderer = new RainRenderer(this, getApplication());
		glView.setRenderer(renderer);
		setContentView(glView);

	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.option, menu);
        
        // The inflated menu includes the more-apps entry, and this screen removes it, so only the
        // remaining items are shown.
        menu.removeItem(R.id.option_more);
        
        return true;
    }

	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		if (renderer != null)
			renderer.release();
	}	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		
		switch (item.getItemId()) {		
		case R.id.option_wallpaper:
		{
			// Starting the chooser throws when no activity can handle it; the catch shows a long
			// error toast in place of the short hint.
			try{
				Intent intent = new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
				startActivity(intent);
				Toast.makeText(this, R.string.setlivewallpaper_select, Toast.LENGTH_SHORT).show();
			}
			catch (Exception e) {
				Toast.makeText(this, R.string.error_livewallpaperchoose_activity_not_found, 
						Toast.LENGTH_LONG).show();
			}
		}
			break;

		case R.id.option_settings:
		{
			// Exactly one settings screen is started: LimitedSettings when
			// DisplayHelper.isLimited() returns true, otherwise WallpaperSettings.
			boolean isSettingsOlderThanAndroid3 = true;
	        
	        if (DisplayHelper.isLimited()) {
	        	Intent intent = new Intent(this, LimitedSettings.class);	
	        	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        	startActivity(intent);
	        	isSettingsOlderThanAndroid3 = false;
	        }
	        
	        if (isSettingsOlderThanAndroid3) {
	        	// With the extra set to false, WallpaperSettings removes its help entry, because
	        	// this screen already offers help in its menu.
	        	Intent intent = new Intent(this, WallpaperSettings.class);
	        	//its going to be launched from the options and not the wallpaper chooser
	        	intent.putExtra("LaunchedFromWallpaperChooser", false);
	        	startActivity(intent);
	        }
		}
	        break;
			
		case R.id.option_help:
		{
			Intent i = new Intent(this, Help.class);
			startActivity(i);
		}
			break;
			
		case R.id.option_more:
			Intent intent = new Intent(Intent.ACTION_VIEW);
            
            String packageName = "market://details?id=" + "com.example.aquarium.ad";
            intent.setData(Uri.parse(packageName));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
			break;
			
		case R.id.option_exit:
			finish();
			break;
			
		default:
			break;
		}
		
		return handled;
		
	}

	@Override
	protected void onPause() {
		
		super.onPause();
		// GLSurfaceView has to be told about pause and resume so that its render thread stops and
		// restarts with the activity.
		glView.onPause();
		if (renderer != null) {
			renderer.pausePlayer();
		}
	}	
	
	@Override
	protected void onResume() {
		
		super.onResume();
		glView.onResume();
		if (renderer != null) {
			renderer.resumePlayer();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		boolean handled = true;

		// While a renderer exists, every touch event is reported as handled; only when there is no
		// renderer does the base class decide.
		if (renderer != null) {
			if(e.getAction() == MotionEvent.ACTION_UP) {
				e.getX();
				e.getY();
				RainRenderer.isSupported();
			}
		}
		else 
			handled = super.onTouchEvent(e);
		
		return handled;
	}	
}
