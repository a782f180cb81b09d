/*
 * Runs the EGL lifecycle and the frame loop on its own thread. run() creates the display, config
 * and context once, then loops. Under the lock it waits until there is a surface, a positive size,
 * no pause and no exit request, creates the window surface when needed, and copies the size.
 * Outside the lock it calls the renderer and swaps buffers. The main-thread methods only change
 * the guarded fields and call notifyAll. surfaceDestroyed() and requestExit() also block until the
 * thread has released the surface or ended.
 */
package com.evtatro.engine;

import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

/**
 * One wallpaper engine's render thread: sets up EGL, draws and swaps while it has a surface, a
 * size and is not paused, waits otherwise, and tears EGL down once asked to exit. The engine's
 * callbacks reach it from the main thread through the synchronized methods.
 */
final class GlThread extends Thread {
    private final RendererControl renderer;
    private final ConfigChooser configChooser;
    private final ContextFactory contextFactory;
    private final SurfaceFactory surfaceFactory;
    private final GlProvider glProvider;

    private EGL10 egl;
    private EGLDisplay display;
    private EGLConfig config;
    private EGLContext context;
    private EGLSurface surface;

    // The fields below are guarded by this.
    private SurfaceHolder holder;
    private boolean hasSurface = false;
    private boolean paused = false;
    private boolean exitRequested = false;
    private boolean sizeChanged = true;
    private int width = 0;
    private int height = 0;

    GlThread(Wallpaper service, RendererControl renderer, ConfigChooser configChooser,
            ContextFactory contextFactory, SurfaceFactory surfaceFactory, GlProvider glProvider) {
        super("GlThread " + service.getPackageName());
        this.renderer = renderer;
        this.configChooser = configChooser;
        this.contextFactory = contextFactory;
        this.surfaceFactory = surfaceFactory;
        this.glProvider = glProvider;
    }

    @Override
    public void run() {
        try {
            egl = (EGL10) EGLContext.getEGL();
            display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
            egl.eglInitialize(display, new int[2]);
            config = configChooser.chooseConfig(egl, display);
            context = contextFactory.createContext(egl, display, config);
            // The context lives as long as the thread, so onSurfaceCreated runs only once, on the
            // first frame, even if the window surface is made again later.
            boolean contextReady = false;
            while (true) {
                boolean changed;
                int w;
                int h;
                synchronized (this) {
                    // After setSize(0, 0) or pauseRendering() the thread stays in this loop. An
                    // exit request ends it even while paused or without a surface.
                    while (exitRequested || !hasSurface || paused || width <= 0 || height <= 0) {
                        if (exitRequested) {
                            return;
                        }
                        // When the window is gone, the EGL surface is released here. notifyAll
                        // then wakes surfaceDestroyed(), which is waiting for surface to become
                        // null.
                        if (!hasSurface && surface != null) {
                            releaseSurface();
                            notifyAll();
                        }
                        wait();
                    }
                    // A new surface is made current and sizeChanged is forced, so the renderer
                    // always gets onSurfaceChanged for it.
                    if (surface == null) {
                        surface = surfaceFactory.createWindowSurface(egl, display, config, holder);
                        if (surface == null) {
                            // No window to draw on yet: wait for the next surfaceCreated.
                            hasSurface = false;
                            // Restarts the outer loop, where hasSurface being false sends the
                            // thread back to waiting.
                            continue;
                        }
                        egl.eglMakeCurrent(display, surface, surface, context);
                        sizeChanged = true;
                    }
                    // The flag and size are copied under the lock, so the frame drawn outside it
                    // sees one consistent set even if setSize() runs meanwhile.
                    changed = sizeChanged;
                    sizeChanged = false;
                    w = width;
                    h = height;
                }
                // When a GlProvider is given, its GL object is used instead of the context's.
                GL10 gl = (GL10) (glProvider != null ? glProvider.getGl() : context.getGL());
                if (!contextReady) {
                    renderer.onSurfaceCreated(gl, config);
                    contextReady = true;
                }
                if (changed) {
                    renderer.onSurfaceChanged(gl, w, h);
                }
                renderer.onDrawFrame(gl);
                // Drawing and swapping happen outside the lock, so main-thread callbacks never
                // wait for a frame to finish.
                egl.eglSwapBuffers(display, surface);
            }
        } catch (InterruptedException e) {
            // Ends the thread as an exit request does.
        } finally {
            // Runs on an exit request, an interruption or an exception. It tears down the surface,
            // context and display, and notifyAll releases anyone blocked in surfaceDestroyed().
            synchronized (this) {
                releaseSurface();
                if (context != null) {
                    contextFactory.destroyContext(egl, display, context);
                    context = null;
                }
                if (display != null) {
                    egl.eglTerminate(display);
                }
                notifyAll();
            }
        }
    }

    private void releaseSurface() {
        if (surface != null) {
            // Unbinds everything first, so the surface is no longer current when it is destroyed.
            egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
            surfaceFactory.destroySurface(egl, display, surface);
            surface = null;
        }
    }

    /**
     * Stores the holder that is passed as the native window the next time the surface is created.
     */
    public synchronized void surfaceCreated(SurfaceHolder holder) {
        this.holder = holder;
        hasSurface = true;
        notifyAll();
    }

    /**
     * Returns once the thread has let go of its EGL surface, as Android requires before the
     * window's surface goes.
     */
    public synchronized void surfaceDestroyed() {
        hasSurface = false;
        notifyAll();
        // Returns at once if the thread never made a surface or has already ended, since the
        // finally block leaves surface null.
        while (surface != null) {
            try {
                wait();
            } catch (InterruptedException e) {
                // Restores the interrupt flag and returns without waiting any further.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /**
     * A width or height of zero or below keeps the thread waiting. Setting sizeChanged makes the
     * next frame call onSurfaceChanged.
     */
    public synchronized void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        sizeChanged = true;
        notifyAll();
    }

    public synchronized void pauseRendering() {
        paused = true;
        notifyAll();
    }

    public synchronized void resumeRendering() {
        paused = false;
        notifyAll();
    }

    /**
     * Asks the thread to tear EGL down and end, and waits until it has.
     */
    public void requestExit() {
        synchronized (this) {
            exitRequested = true;
            notifyAll();
        }
        // A thread that joins itself would never return, so a call from the render thread only
        // sets the flag.
        if (Thread.currentThread() != this) {
            try {
                join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
