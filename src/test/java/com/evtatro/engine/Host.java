/*
 * Static helpers that do what the window system and the wallpaper host would. They read frame
 * counts from the EGL implementation by reflection and poll them with a time limit. They also read
 * the open options panel from the window's fields, and drive the surface and engine callbacks in
 * host order.
 */
package com.evtatro.engine;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.view.Menu;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import android.view.Window;

import org.robolectric.util.ReflectionHelpers;

import javax.microedition.khronos.egl.EGLContext;

/**
 * The parts of Android's host that Robolectric leaves out, done as the window system and the
 * wallpaper host do them; the start and the tests share them.
 */
final class Host {

    private Host() {
    }

    /**
     * Frames the EGL stand-in presented on a window. javax.* is loaded outside Robolectric's
     * sandbox, so the stand-in is reached through the EGL instance that GL code gets.
     */
    static int framesPresented(Object window) throws Exception {
        Object egl = EGLContext.getEGL();
        // framesPresented is a static method on the EGL object's class, hence the null receiver.
        // It returns a boxed count.
        return (Integer) egl.getClass().getMethod("framesPresented", Object.class).invoke(null, window);
    }

    /** Waits up to five seconds for the window to have presented more than the given frames. */
    static int awaitFrames(Object window, int moreThan) throws Exception {
        // 500 polls of 10 ms make the five-second limit. On timeout it still returns the count,
        // leaving the caller's assertion to fail.
        for (int i = 0; i < 500 && framesPresented(window) <= moreThan; i++) {
            Thread.sleep(10);
        }
        return framesPresented(window);
    }

    /** The menu of the window's open options panel, or null when none is open. */
    static Menu openOptionsMenu(Activity activity) {
        // Reads the window's panel array. A missing array, a missing panel and a closed panel all
        // give null.
        Object[] panels = ReflectionHelpers.getField(activity.getWindow(), "mPanels");
        Object options = panels == null ? null : panels[Window.FEATURE_OPTIONS_PANEL];
        boolean open = options != null && (Boolean) ReflectionHelpers.getField(options, "isOpen");
        return open ? (Menu) ReflectionHelpers.getField(options, "menu") : null;
    }

    /** Gives the activity's GL view a surface of the given size, as the window system does. */
    static GLSurfaceView giveSurface(Activity activity, int width, int height) {
        // The GL view is taken to be the first child of the content view.
        GLSurfaceView view = (GLSurfaceView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        SurfaceHolder holder = view.getHolder();
        view.surfaceCreated(holder);
        // Sends created and then changed, the order in which a window reports a new surface.
        view.surfaceChanged(holder, PixelFormat.RGB_565, width, height);
        return view;
    }

    /**
     * Attaches the engine as the wallpaper host does, so that isPreview() answers, and gives it a
     * surface of the given size; the host reports it visible later.
     */
    static SurfaceHolder attach(WallpaperService.Engine engine, boolean preview, int width, int height) throws Exception {
        // allocateInstance builds the wrapper without running any constructor. Only the preview
        // flag and the requested size are then set on it.
        sun.misc.Unsafe unsafe = ReflectionHelpers.getStaticField(sun.misc.Unsafe.class, "theUnsafe");
        Object wrapper = unsafe.allocateInstance(
                Class.forName("android.service.wallpaper.WallpaperService$IWallpaperEngineWrapper"));
        ReflectionHelpers.setField(wrapper, "mIsPreview", preview);
        ReflectionHelpers.setField(wrapper, "mReqWidth", width);
        ReflectionHelpers.setField(wrapper, "mReqHeight", height);
        ReflectionHelpers.setField(engine, "mIWallpaperEngine", wrapper);
        // onCreate, onSurfaceCreated and onSurfaceChanged are called in the order the host uses.
        SurfaceHolder holder = engine.getSurfaceHolder();
        engine.onCreate(holder);
        engine.onSurfaceCreated(holder);
        engine.onSurfaceChanged(holder, PixelFormat.RGB_565, width, height);
        return holder;
    }
}
