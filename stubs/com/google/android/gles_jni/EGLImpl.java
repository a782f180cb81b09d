package com.google.android.gles_jni;

import java.util.HashMap;
import java.util.Map;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Stand-in for the device's EGL, which can't be had here: the framework's class of this name
 * calls into native code. Every call succeeds with plain handles; the one config that
 * eglChooseConfig gives answers with the attributes that were asked for. eglSwapBuffers waits
 * about one frame, as a display does, and counts the frames it presents on each native window.
 */
public class EGLImpl implements EGL10 {
    private static final long FRAME_MILLIS = 16;
    private static final Map<Object, Integer> FRAMES = new HashMap<Object, Integer>();
    private static long nextHandle = 1;
    private final EGLDisplay display = new EGLDisplay() {
    };
    private EGLContext currentContext = EGL_NO_CONTEXT;
    private EGLSurface currentSurface = EGL_NO_SURFACE;

    private static final class Config extends EGLConfig {
        final int[] attributes;

        Config(int[] attributes) {
            this.attributes = attributes.clone();
        }
    }

    private static final class Surface extends EGLSurface {
        final Object window;

        Surface(Object window) {
            this.window = window;
        }
    }

    /** Frames presented so far on the given native window (a SurfaceHolder, say). */
    public static int framesPresented(Object window) {
        // Not part of Android's EGLImpl; tests read frame counts through it.
        synchronized (FRAMES) {
            Integer count = FRAMES.get(window);
            return count == null ? 0 : count;
        }
    }

    public EGLDisplay eglGetDisplay(Object nativeDisplay) {
        return display;
    }

    public boolean eglInitialize(EGLDisplay display, int[] majorMinor) {
        if (majorMinor != null && majorMinor.length >= 2) {
            majorMinor[0] = 1;
            majorMinor[1] = 4;
        }
        return true;
    }

    /**
     * One config echoing the request, with the count always 1; real EGL lists every matching
     * config.
     */
    public boolean eglChooseConfig(EGLDisplay display, int[] attributes, EGLConfig[] configs, int size, int[] count) {
        if (configs != null && size > 0) {
            configs[0] = new Config(attributes);
        }
        if (count != null) {
            count[0] = 1;
        }
        return true;
    }

    /**
     * Attributes that were not requested read as 0 here; real EGL reports the config's actual
     * values.
     */
    public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) {
        int[] attributes = ((Config) config).attributes;
        value[0] = 0;
        for (int i = 0; i + 1 < attributes.length && attributes[i] != EGL_NONE; i += 2) {
            if (attributes[i] == attribute) {
                value[0] = attributes[i + 1];
            }
        }
        return true;
    }

    public boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int size, int[] count) {
        return eglChooseConfig(display, new int[] {EGL_NONE}, configs, size, count);
    }

    public synchronized EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext shareContext, int[] attributes) {
        return new EGLContextImpl(nextHandle++);
    }

    public EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object nativeWindow, int[] attributes) {
        return new Surface(nativeWindow);
    }

    public EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attributes) {
        return new Surface(null);
    }

    public EGLSurface eglCreatePixmapSurface(EGLDisplay display, EGLConfig config, Object nativePixmap, int[] attributes) {
        return new Surface(nativePixmap);
    }

    public synchronized boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) {
        currentSurface = draw;
        currentContext = context;
        return true;
    }

    /**
     * Real EGL presents the frame; here the call only sleeps 16 ms and counts it, and returns
     * false if interrupted.
     */
    public boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
        try {
            Thread.sleep(FRAME_MILLIS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
        Object window = ((Surface) surface).window;
        synchronized (FRAMES) {
            FRAMES.put(window, framesPresented(window) + 1);
        }
        return true;
    }

    public boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) {
        return true;
    }

    public boolean eglDestroyContext(EGLDisplay display, EGLContext context) {
        return true;
    }

    public boolean eglTerminate(EGLDisplay display) {
        return true;
    }

    public boolean eglCopyBuffers(EGLDisplay display, EGLSurface surface, Object nativePixmap) {
        return true;
    }

    public synchronized EGLContext eglGetCurrentContext() {
        return currentContext;
    }

    public EGLDisplay eglGetCurrentDisplay() {
        return display;
    }

    public synchronized EGLSurface eglGetCurrentSurface(int readDraw) {
        return currentSurface;
    }

    public int eglGetError() {
        return EGL_SUCCESS;
    }

    public boolean eglQueryContext(EGLDisplay display, EGLContext context, int attribute, int[] value) {
        value[0] = 0;
        return true;
    }

    /**
     * Always 0; real EGL reports the surface's width, height and other attributes.
     */
    public boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute, int[] value) {
        value[0] = 0;
        return true;
    }

    public String eglQueryString(EGLDisplay display, int name) {
        return "";
    }

    public boolean eglReleaseThread() {
        return true;
    }

    public boolean eglWaitGL() {
        return true;
    }

    public boolean eglWaitNative(int engine, Object bindTarget) {
        return true;
    }
}
