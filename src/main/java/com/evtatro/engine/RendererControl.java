package com.evtatro.engine;

import android.opengl.GLSurfaceView;

/**
 * What GlThread drives: the GLSurfaceView.Renderer calls, made on the GL thread.
 */
interface RendererControl extends GLSurfaceView.Renderer {
}
