package com.evtatro.engine;

import android.opengl.GLSurfaceView;

/**
 * Makes and destroys GlThread's EGL window surface.
 */
interface SurfaceFactory extends GLSurfaceView.EGLWindowSurfaceFactory {
}
