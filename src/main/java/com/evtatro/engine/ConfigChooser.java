package com.evtatro.engine;

import android.opengl.GLSurfaceView;

/**
 * Picks the EGL config for GlThread.
 */
interface ConfigChooser extends GLSurfaceView.EGLConfigChooser {
}
