/*
 * Exercises the live wallpaper through the framework's engine callbacks, using the stub EGL's
 * per-window frame count to tell whether the GL thread is drawing. It also checks that a config
 * chooser picks by colour sizes, against a fake EGL built as a proxy.
 */
package com.evtatro.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.PixelFormat;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;

/** Job 3: the live wallpaper's engine and its GL thread. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperEngineTest {

    @Test
    public void engineDrawsWhileVisibleFollowsSizeAndScrollAndEndsOnDestroy() throws Exception {
        Wallpaper service = Robolectric.setupService(Wallpaper.class);
        RainEngine engine = (RainEngine) service.onCreateEngine();
        SurfaceHolder holder = Host.attach(engine, false, 480, 800);
        engine.onVisibilityChanged(true);
        int frames = Host.awaitFrames(holder, 2);
        assertTrue(frames > 2);

        engine.onVisibilityChanged(false);
        // The 50 ms pause lets a frame already under way finish before the count is taken; the
        // count must then stay put for 150 ms while hidden.
        Thread.sleep(50);
        frames = Host.framesPresented(holder);
        Thread.sleep(150);
        assertEquals(frames, Host.framesPresented(holder));

        RainRenderer renderer = ReflectionHelpers.getField(engine, "renderer");
        // Turning the surface to 800 x 480 and showing it again must restart drawing and bring the
        // new width into the renderer.
        engine.onSurfaceChanged(holder, PixelFormat.RGB_565, 800, 480);
        engine.onVisibilityChanged(true);
        assertTrue(Host.awaitFrames(holder, frames + 1) > frames + 1);
        assertEquals(800.0f, (Float) ReflectionHelpers.getField(renderer, "screenWidth"), 0.0f);
        // An x offset of 1.0 with a step of 0.25 must give the renderer a scrollX of 0.09.
        engine.onOffsetsChanged(1.0f, 0.0f, 0.25f, 0.0f, 0, 0);
        assertEquals(0.09f, (Float) ReflectionHelpers.getField(renderer, "scrollX"), 1e-6f);

        engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // mWindowFlags is the framework Engine's own field, read by reflection; after the touch it
        // must carry FLAG_NOT_TOUCHABLE.
        int windowFlags = ReflectionHelpers.getField(engine, "mWindowFlags");
        assertTrue((windowFlags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0);

        engine.onSurfaceDestroyed(holder);
        frames = Host.framesPresented(holder);
        Thread.sleep(100);
        assertEquals(frames, Host.framesPresented(holder));
        engine.onDestroy();
        // onDestroy must end the engine's GL thread, not only stop it drawing.
        Thread thread = ReflectionHelpers.getField(engine, "thread");
        assertFalse(thread.isAlive());
    }

    @Test
    public void configChooserTakesTheConfigWithTheExactColourSizes() {
        EGLConfig rgba8888 = new EGLConfig() { };
        EGLConfig rgb565 = new EGLConfig() { };
        // Offers two configs in this order: 8-8-8-8 with depth 24, then 5-6-5 with depth 16.
        // eglChooseConfig fills the array only when one is passed but always reports a count of 2,
        // so a chooser may ask for the count first. Every other call is answered as
        // eglGetConfigAttrib, and attributes outside the six listed leave the value untouched.
        EGL10 egl = (EGL10) Proxy.newProxyInstance(EGL10.class.getClassLoader(), new Class<?>[] {EGL10.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("eglChooseConfig")) {
                        EGLConfig[] configs = (EGLConfig[]) args[2];
                        if (configs != null) {
                            configs[0] = rgba8888;
                            configs[1] = rgb565;
                        }
                        ((int[]) args[4])[0] = 2;
                    } else {
                        int attribute = (Integer) args[2];
                        int[] sizes = args[1] == rgba8888 ? new int[] {8, 8, 8, 8, 24, 0} : new int[] {5, 6, 5, 0, 16, 0};
                        int[] order = {EGL10.EGL_RED_SIZE, EGL10.EGL_GREEN_SIZE, EGL10.EGL_BLUE_SIZE,
                                EGL10.EGL_ALPHA_SIZE, EGL10.EGL_DEPTH_SIZE, EGL10.EGL_STENCIL_SIZE};
                        for (int i = 0; i < order.length; i++) {
                            if (order[i] == attribute) {
                                ((int[]) args[3])[0] = sizes[i];
                            }
                        }
                    }
                    return true;
                });
        // The default chooser passes over the first config to take the 5-6-5 one, so it does not
        // just take the first; asking for alpha 8 turns the choice to 8-8-8-8.
        assertSame(rgb565, new DefaultRainConfig().chooseConfig(egl, null));
        assertSame(rgba8888, new RainConfig() { { alphaSize = 8; } }.chooseConfig(egl, null));
    }
}
