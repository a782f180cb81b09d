/*
 * Creates the EGL window surface on whatever object GlThread passes as the native window, with no
 * extra attributes, and destroys it again. GlThread calls destroySurface only after making no
 * surface current.
 */
package com.evtatro.engine;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Makes a window surface on the native window GlThread hands in, the engine's SurfaceHolder.
 */
final class DefaultSurfaceFactory implements SurfaceFactory {

    public EGLSurface createWindowSurface(EGL10 egl, EGLDisplay display, EGLConfig config, Object nativeWindow) {
        return egl.eglCreateWindowSurface(display, config, nativeWindow, null);
    }

    public void destroySurface(EGL10 egl, EGLDisplay display, EGLSurface surface) {
        egl.eglDestroySurface(display, surface);
    }
}
