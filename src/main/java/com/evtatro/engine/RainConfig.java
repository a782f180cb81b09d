/*
 * Asks EGL for every config that meets the spec, then returns the first whose colour sizes equal
 * the requested ones and whose depth and stencil are at least as large. EGL treats all these sizes
 * as minimums and may list larger colour formats first, which is why the second filter exists.
 * Subclasses only change the protected fields.
 */
package com.evtatro.engine;

import android.opengl.EGL14;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Chooses an OpenGL ES 2.0 config whose colour sizes match exactly and whose depth and stencil
 * are at least the requested ones; subclasses change the sizes in their constructor.
 */
class RainConfig implements ConfigChooser {
    protected int redSize = 8;
    protected int greenSize = 8;
    protected int blueSize = 8;
    protected int alphaSize = 0;
    // The renderer clears the depth buffer each frame.
    protected int depthSize = 16;
    protected int stencilSize = 0;

    public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
        int[] spec = {EGL10.EGL_RED_SIZE, redSize, EGL10.EGL_GREEN_SIZE, greenSize,
                EGL10.EGL_BLUE_SIZE, blueSize, EGL10.EGL_ALPHA_SIZE, alphaSize,
                EGL10.EGL_DEPTH_SIZE, depthSize, EGL10.EGL_STENCIL_SIZE, stencilSize,
                EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL10.EGL_NONE};
        // The first call, with no array, only counts the matches. The second fills an array of
        // that size, and Math.max guards against a negative count.
        int[] count = new int[1];
        egl.eglChooseConfig(display, spec, null, 0, count);
        EGLConfig[] configs = new EGLConfig[Math.max(count[0], 0)];
        egl.eglChooseConfig(display, spec, configs, configs.length, count);
        for (EGLConfig config : configs) {
            // With the defaults, a config of 8/8/8/8 with 24-bit depth passes the depth check but
            // fails on alpha, since 8 is not 0. A config of 8/8/8/0 with depth 16 is returned.
            if (config != null
                    && attrib(egl, display, config, EGL10.EGL_DEPTH_SIZE) >= depthSize
                    && attrib(egl, display, config, EGL10.EGL_STENCIL_SIZE) >= stencilSize
                    && attrib(egl, display, config, EGL10.EGL_RED_SIZE) == redSize
                    && attrib(egl, display, config, EGL10.EGL_GREEN_SIZE) == greenSize
                    && attrib(egl, display, config, EGL10.EGL_BLUE_SIZE) == blueSize
                    && attrib(egl, display, config, EGL10.EGL_ALPHA_SIZE) == alphaSize) {
                return config;
            }
        }
        // Reached when no config passes. The message joins the three colour sizes digit by digit,
        // giving "888" for the defaults.
        throw new IllegalArgumentException("No EGL config matches " + redSize + greenSize + blueSize);
    }

    private static int attrib(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute) {
        int[] value = new int[1];
        // A failed query gives 0, which fails every check whose requested size is above 0.
        return egl.eglGetConfigAttrib(display, config, attribute, value) ? value[0] : 0;
    }
}
