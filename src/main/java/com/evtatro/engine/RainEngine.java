/*
 * Live wallpaper engine that draws the rain on its own GlThread. The constructor creates the
 * RainRenderer and the default config, context and surface factories, then starts the thread at
 * once. The surface callbacks then give the thread its surface and size. Visibility changes pause
 * or resume both the rendering and the renderer's playback. Scroll offsets go to the renderer, and
 * destroy releases the renderer before asking the thread to exit.
 */
package com.evtatro.engine;

import android.os.Bundle;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

final class RainEngine extends WallpaperService.Engine {
	
    private GlThread thread = null;
    private GlProvider glProvider;
    final Wallpaper service;
    
	private RainRenderer renderer = null;

	private ConfigChooser configChooser;
    private ContextFactory contextFactory;
    private SurfaceFactory surfaceFactory;

	
	RainEngine(Wallpaper s) {
		// Engine is an inner class of WallpaperService, so the outer service instance must be
		// given explicitly, before any field is set.
		s.super();
		service = s;
    	renderer = new RainRenderer(s, s.getApplication());

        if (thread != null) {
            throw new IllegalStateException("setRenderer has already been called for this instance.");
        }

        if (configChooser == null)
        	configChooser = new DefaultRainConfig();
        
        if (contextFactory == null)
        	contextFactory = new DefaultContextFactory();
        
        if (surfaceFactory == null)
        	surfaceFactory = new DefaultSurfaceFactory();
        
        // The thread starts in the constructor, before any surface exists, and receives one later
        // through surfaceCreated.
        thread = new GlThread(service, renderer, configChooser, contextFactory, surfaceFactory, glProvider);

        thread.start();
	}

	@Override
	public Bundle onCommand(String action, int x, int y, int z,
			Bundle extras, boolean resultRequested) {

        // Each wallpaper command only triggers RainRenderer.isSupported(), and no result bundle is
        // returned.
        if (renderer != null) 
        	RainRenderer.isSupported();
        return null;
    }

	@Override
	public void onCreate(SurfaceHolder surfaceHolder) {
		super.onCreate(surfaceHolder);
	}
	

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// The renderer is released first, and then the GL thread is asked to exit; the thread is
		// not joined here.
		if (renderer != null)
			renderer.release();
		
		// tell the GL thread to exit
			thread.requestExit();
	}

	@Override
	public void onOffsetsChanged(
			float xOffset, float yOffset, 
			float xOffsetStep, float yOffsetStep, 
			int xPixelOffset, int yPixelOffset) {

        // Only the horizontal offset is used; xOffset runs from 0 to 1 across the launcher pages.
        if (renderer != null)
        	renderer.setScrollOffset(xOffset);
	}

	@Override
	public void onSurfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
		super.onSurfaceChanged(surfaceHolder, format, width, height);
        
        /** ----------------------------------------------------------------------
		 * GL THREAD:
		 * Set the width and the height of the rendering area
		 */
			thread.setSize(width, height);
        
        // When the surface changes while the wallpaper is hidden, the visibility handler is called
        // with false, which leaves both the thread and the renderer paused.
        if (!isVisible()) {
            // Tell the thread we're not visible
        	onVisibilityChanged(false);
        }
	}

	@Override
	public void onSurfaceCreated(SurfaceHolder surfaceHolder) {
		super.onSurfaceCreated(surfaceHolder);
		
        /** ----------------------------------------------------------------------
		 * GL THREAD:
		 * Set the surface so that the thread knows where to render
		 */
			thread.surfaceCreated(surfaceHolder);
		
        // In the preview the renderer starts paused; otherwise it starts unpaused.
        if (renderer != null)
        	renderer.setPaused(isPreview());
	}

	@Override
	public void onSurfaceDestroyed(SurfaceHolder surfaceHolder) {
		/** ----------------------------------------------------------------------
		 * GL THREAD:
		 * Tell the thread the surface is gone. This also happens
		 * when the view is hidden.
		 */
			thread.surfaceDestroyed();
		
		// The thread is told before the base class handles the destroy, so it stops using the
		// surface while the surface still exists.
		super.onSurfaceDestroyed(surfaceHolder);
	}

	@Override
	public void onTouchEvent(MotionEvent motionEvent) {
        if (renderer != null) {
        	int action = motionEvent.getAction(); 
        	if (action == MotionEvent.ACTION_UP) {
        		// After the first finger lift, touch events are no longer delivered to this
        		// engine.
        		setTouchEventsEnabled(false);
        	}
        	// Down, move and up each reset the renderer's shared state; other actions, such as
        	// cancel, do not.
        	if (action == MotionEvent.ACTION_DOWN 
        			|| action == MotionEvent.ACTION_MOVE
        			|| action == MotionEvent.ACTION_UP) {
        		RainRenderer.resetState();
        	}
        }
        super.onTouchEvent(motionEvent);
	}

	@Override
	public void onVisibilityChanged(boolean visible) {
		super.onVisibilityChanged(visible);

        // Playback follows visibility, and then the GL thread is resumed or paused to match.
        if (renderer != null)
        	renderer.setPlaying(visible);
        
        
        /** ----------------------------------------------------------------------
		 * GL THREAD:
		 * Resume or pause rendering with the visibility
		 */
		if (visible) {
				thread.resumeRendering();
		} else {
				thread.pauseRendering();
		}
	}

}
