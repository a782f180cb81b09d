/*
 * Plays the host by hand for both entry points, printing what each step produced; it asserts
 * nothing. It builds and resumes FullScreenActivity, gives it a 480 x 800 surface, presses Back
 * and opens the options menu, then tears the activity down. Then it runs the Wallpaper service's
 * engine through attach, show, hide and destroy.
 */
package com.evtatro.engine;

import static org.robolectric.Shadows.shadowOf;

import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.Menu;
import android.view.SurfaceHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: does the host's part (Robolectric plays Android) for the launcher's activity and for
 * the live wallpaper, and prints what the host sees. The README's start command runs it; the plain
 * test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        ActivityController<FullScreenActivity> launcher = Robolectric.buildActivity(FullScreenActivity.class).setup();
        FullScreenActivity activity = launcher.get();
        // Idling the main looper runs the work posted during setup, so the latest toast is there
        // to read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("launcher: FullScreenActivity resumed, toast \"" + ShadowToast.getTextOfLatestToast() + "\"");

        GLSurfaceView view = Host.giveSurface(activity, 480, 800);
        SurfaceHolder holder = view.getHolder();
        // The second of wall-clock time lets the GL thread draw; with the stub EGL sleeping 16 ms
        // per swap, at most about 62 frames fit into it.
        Thread.sleep(1000);
        System.out.println("activity: 480x800 surface, " + Host.framesPresented(holder) + " frames presented in 1 s");

        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        Menu menu = Host.openOptionsMenu(activity);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < menu.size(); i++) {
            titles.append(i == 0 ? "" : ", ").append(menu.getItem(i).getTitle());
        }
        System.out.println("Back key: options menu [" + titles + "]");

        // The surface is taken away before the activity is paused, stopped and destroyed, so the
        // GL thread stops drawing first.
        view.surfaceDestroyed(holder);
        launcher.pause().stop().destroy();
        System.out.println("activity: destroyed");

        Wallpaper service = Robolectric.setupService(Wallpaper.class);
        WallpaperService.Engine engine = service.onCreateEngine();
        SurfaceHolder wallpaperHolder = Host.attach(engine, false, 480, 800);
        // Drawing waits on visibility, so the engine is shown before the second-long wait and
        // hidden again before its surface and the engine itself are destroyed.
        engine.onVisibilityChanged(true);
        Thread.sleep(1000);
        System.out.println("wallpaper: 480x800 surface, visible, " + Host.framesPresented(wallpaperHolder) + " frames presented in 1 s");
        engine.onVisibilityChanged(false);
        engine.onSurfaceDestroyed(wallpaperHolder);
        engine.onDestroy();
        service.onDestroy();
        System.out.println("wallpaper: hidden, surface destroyed, engine destroyed");
    }
}
