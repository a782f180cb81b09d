package com.evtatro.engine;

import android.opengl.GLSurfaceView;

/**
 * Makes and destroys GlThread's EGL context.
 */
interface ContextFactory extends GLSurfaceView.EGLContextFactory {
}
