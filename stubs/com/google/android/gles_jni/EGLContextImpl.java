package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

/**
 * Stand-in for the device's EGL context, which can't be had here (see EGLImpl). It has no GL
 * object: the renderer draws through GLES20's static calls.
 */
public class EGLContextImpl extends EGLContext {
    final long handle;

    public EGLContextImpl(long handle) {
        this.handle = handle;
    }

    @Override
    public GL getGL() {
        // Null here; Android's class returns its GL object.
        return null;
    }
}
