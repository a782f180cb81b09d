/*
 * Draws an animated rain scene with OpenGL ES 2.0: a scrolling background quad, a foreground layer
 * that rotates about the y axis when present, and two sets of drop sprites that share one drop
 * texture. The surface callbacks must run in order, since onSurfaceCreated builds the textures and
 * the view matrix that onSurfaceChanged multiplies into viewProjection for onDrawFrame to use.
 * Settings reach every renderer through static request counters and flags that requestReload bumps
 * and onDrawFrame compares or clears. applySettings then sizes the drop count, sets the drop
 * speed, and starts or releases the looping MediaPlayer.
 */
package com.evtatro.engine;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.opengl.ETC1Util;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import com.evtatro.rain.R;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

final class RainRenderer implements GLSurfaceView.Renderer, RendererControl {
    private static String logTag = "GLES20Renderer";
    /**
     * Static state is shared by every renderer instance, set by requestReload and setReverse, and
     * read on each frame.
     */
    private static boolean settingsPending = false;
    private static boolean reloadTextures = false;
    private static int reloadRequests = 0;
    private static int restartRequests = 0;
    private static boolean reverseRotation = false;
    /**
     * Default cap on active particles; it is also the length of the particles array built in the
     * constructor.
     */
    private static int maxDrops = 1000;
    public static int initialDropCount = 40;
    private Context context;
    private DisplayHelper viewport = null;
    private boolean paused = false;
    /** The requests this renderer has applied on the running path; each instance keeps its own. */
    private int reloadsApplied = reloadRequests;
    private int restartsApplied = restartRequests;
    private float screenWidth = 480.0f;
    private float screenHeight = 800.0f;
    private float scrollX = 0.0f;
    private float scrollY = 0.0f;
    private float scale = 1.0f;
    private float[] mvpMatrix = new float[16];
    private float[] projectionMatrix = new float[16];
    private float[] modelMatrix = new float[16];
    private float[] viewMatrix = new float[16];
    private float[] viewProjection = new float[16];
    private float[] backgroundMvp = new float[16];
    private float[] spareMatrix = new float[16];
    private float[] spareBuffer = new float[32];
    private int dropTexture;
    private int backgroundTexture;
    private boolean useVbo;
    private BackgroundLayer backgroundLayer = null;
    private DropLayer dropLayer = null;
    private ForegroundLayer foregroundLayer = null;
    private OverlayLayer overlayLayer = null;
    private int dropCapacity = initialDropCount;
    private RainDrop[] drops = null;
    /**
     * Starts at one and grows by one per frame up to maxActiveDrops, so the rain builds up
     * gradually; with a cap of 300 it is full after 299 frames.
     */
    private int activeDrops = 1;
    private int maxActiveDrops = maxDrops;
    private Particle[] particles = null;
    private ViewportState viewportState = null;
    MediaPlayer player = null;

    public RainRenderer(Context context, Application owner) {
        // Below API 9, GLES20.glVertexAttribPointer has no buffer-offset form, so the layers are
        // told to draw from client-side arrays instead of vertex buffer objects.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            Log.e(logTag, "VBO not supported for GLES20.glVertexAttribPointer()");
            this.useVbo = false;
        } else {
            this.useVbo = true;
        }
        this.context = context;
        // The field initializers captured the applied counts before this call, so the increment
        // leaves them one behind and the first running frame applies settings; settingsPending
        // covers a renderer that starts paused.
        requestReload(false);
        this.viewport = new DisplayHelper(this.context, owner);
        this.backgroundLayer = new BackgroundLayer();
        this.dropLayer = new DropLayer();
        this.viewportState = new ViewportState();
        // drops holds initialDropCount slots; onSurfaceChanged later sets dropCapacity to the
        // viewport's column count and indexes this array up to it, so that count must not exceed
        // this length.
        this.drops = new RainDrop[this.dropCapacity];
        int i = 0;
        while (i < this.dropCapacity) {
            this.drops[i] = new RainDrop(i);
            i++;
        }
        // One particle for each possible active drop, sized from the default cap maxDrops.
        this.particles = new Particle[this.maxActiveDrops];
        int i2 = 0;
        while (i2 < this.maxActiveDrops) {
            this.particles[i2] = new Particle();
            i2++;
        }
    }

    /**
     * Binds the handle to texture unit 0 with nearest minification, linear magnification and
     * repeat wrapping, then uploads an ETC1 image from the raw resource. ETC1Util falls back to
     * RGB 565 when the device lacks ETC1 support. A read failure is only logged and leaves the
     * texture without image data; the stream is closed either way.
     */
    private void loadTexture(int handle, int resourceId) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, handle);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT);
        InputStream stream = this.context.getResources().openRawResource(resourceId);
        try {
            try {
                ETC1Util.loadTexture(GLES20.GL_TEXTURE_2D, 0, 0, GLES20.GL_RGB, GLES20.GL_UNSIGNED_SHORT_5_6_5, stream);
            } catch (IOException e) {
                Log.w(logTag, "Could not load texture: " + e);
            }
        } finally {
            try {
                stream.close();
            } catch (IOException e) {
            }
        }
    }

    // Flags a settings refresh for the next frame; includeTextures also reloads the background.
    public static void requestReload(boolean includeTextures) {
        // The paused path clears its own flag pair; the running path compares the counts with
        // those each renderer has applied, so every running renderer applies the request.
        reloadRequests++;
        if (includeTextures) {
            restartRequests++;
        }
        settingsPending = true;
        // Only the latest request's texture choice survives here, so a false request after a true
        // one cancels the background reload on the paused path, while the restart counter still
        // records it for the running path.
        reloadTextures = includeTextures;
    }

    public static void setReverse(boolean reverse) {
        reverseRotation = reverse;
    }

    public static boolean isSupported() {
        return false;
    }

    public static void resetState() {
    }

    /**
     * Stops and then releases the player; setting it to null lets applySettings create a fresh
     * player later and turns pause and resume into no-ops.
     */
    private void releasePlayer() {
        if (this.player != null) {
            this.player.stop();
            this.player.release();
            this.player = null;
        }
    }

    /**
     * Allows 100 active particles per unit of rain density and lowers activeDrops if the new cap
     * is below it; density 3 gives a cap of 300. Drop speed is the speed setting divided by 5, so
     * a setting of 5 gives 1.0.
     */
    private void applySettings() {
        int dropCount = WallpaperSettings.getRainDensity(this.context);
        this.maxActiveDrops = dropCount * 100;
        if (this.activeDrops > this.maxActiveDrops) {
            this.activeDrops = this.maxActiveDrops;
        }
        RainDrop.density = dropCount;
        RainDrop.speed = WallpaperSettings.getRainSpeed(this.context) / 5.0f;
        if (WallpaperSettings.isSoundEnabled(this.context)) {
            // A player is only created when none exists, so repeated reloads never start a second
            // sound; MediaPlayer.create returns null on failure, which leaves the sound off.
            if (this.player == null) {
                this.player = MediaPlayer.create(this.context, R.raw.raindrop);
                if (this.player != null) {
                    this.player.setOnCompletionListener(new LoopCompletionListener(this));
                    this.player.start();
                }
            }
        } else {
            releasePlayer();
        }
    }

    private void reloadBackground() {
        loadTexture(this.backgroundTexture, WallpaperSettings.getBackgroundResource(this.context));
    }

    public final void release() {
        if (this.viewport != null) {
            this.viewport.release();
            this.viewport = null;
        }
        releasePlayer();
    }

    /**
     * Maps the 0..1 offset around its centre: portrait spans ±0.45 and landscape ±0.09, so an
     * offset of 0.75 in portrait gives scrollX 0.225. While paused, the scene stays centred.
     */
    public final void setScrollOffset(float normalizedOffset) {
        if (this.screenWidth > this.screenHeight) {
            this.scrollX = (normalizedOffset - 0.5f) * 0.18f;
            this.scrollY = 0.0f;
        } else {
            this.scrollX = (normalizedOffset - 0.5f) * 0.9f;
            this.scrollY = 0.0f;
        }
        if (this.paused) {
            this.scrollX = 0.0f;
        }
        if (this.viewportState != null) {
            this.viewportState.setScroll(this.scrollX);
        }
    }

    public final void pausePlayer() {
        if (this.player != null) {
            this.player.pause();
        }
    }

    public final void resumePlayer() {
        if (this.player != null) {
            this.player.start();
        }
    }

    public final void setPlaying(boolean playing) {
        if (playing) {
            resumePlayer();
        } else {
            pausePlayer();
        }
    }

    public final void setPaused(boolean paused) {
        this.paused = paused;
    }

    public final void onDrawFrame(GL10 gl) {
        int i;
        if (this.paused) {
            // Requests handled here leave this renderer's applied counts behind, so they are
            // applied again once drawing resumes.
            if (settingsPending) {
                applySettings();
                if (reloadTextures) {
                    reloadBackground();
                    reloadTextures = false;
                }
                settingsPending = false;
            }
        } else if (this.reloadsApplied != reloadRequests) {
            this.reloadsApplied = reloadRequests;
            applySettings();
            // When the context is not a FullScreenActivity, the cast throws and the exception is
            // swallowed, so only that activity is sent message 0 after a reload.
            try {
                ((FullScreenActivity) this.context).handler.sendEmptyMessage(0);
            } catch (Exception e) {
            }
            // The background is reloaded only when a texture request is still outstanding for this
            // renderer.
            if (this.restartsApplied != restartRequests) {
                reloadBackground();
                this.restartsApplied = restartRequests;
            }
        }
        GLES20.glClearColor(0.0f, 0.0f, 1.0f, 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        // Uptime modulo 40000 ms, times 0.009, yields 0 to 360 degrees, one full turn every 40
        // seconds; 10000 ms gives 90 degrees.
        float angle = 0.009f * (SystemClock.uptimeMillis() % 40000);
        if (reverseRotation) {
            angle = -angle;
        }
        if (this.backgroundLayer != null) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            this.backgroundLayer.bind();
            // The background is scaled by the factor from onSurfaceChanged so it fills the
            // frustum, then shifted opposite to the scroll offset.
            Matrix.setIdentityM(this.modelMatrix, 0);
            Matrix.scaleM(this.modelMatrix, 0, this.scale, this.scale, this.scale);
            Matrix.translateM(this.modelMatrix, 0, -this.scrollX, -this.scrollY, 0.0f);
            Matrix.multiplyMM(this.backgroundMvp, 0, this.viewProjection, 0, this.modelMatrix, 0);
            this.backgroundLayer.draw(this.backgroundMvp, 0, this.useVbo);
        }
        if (this.foregroundLayer != null) {
            Matrix.setIdentityM(this.modelMatrix, 0);
            Matrix.setRotateM(this.modelMatrix, 0, angle, 0.0f, 1.0f, 0.0f);
            Matrix.multiplyMM(this.mvpMatrix, 0, this.viewProjection, 0, this.modelMatrix, 0);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
            this.foregroundLayer.bind();
            this.foregroundLayer.draw(this.mvpMatrix, 2, this.useVbo);
        }
        // Every drop slot up to dropCapacity is advanced, though only visible ones are drawn
        // below; particles advance only up to activeDrops.
        for (i = 0; i < this.dropCapacity; i++) {
            this.drops[i].update(this.viewportState);
        }
        for (i = 0; i < this.activeDrops; i++) {
            this.particles[i].update(this.viewportState);
        }
        // Particles and drops both reuse the drop texture on unit 1 with a colour per sprite, and
        // each sprite's x is shifted by scrollX so it follows the background.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        this.dropLayer.bind();
        i = 0;
        while (i < this.activeDrops) {
            Matrix.setIdentityM(this.modelMatrix, 0);
            Matrix.translateM(this.modelMatrix, 0, this.particles[i].x - this.scrollX, this.particles[i].y, this.particles[i].z);
            Matrix.scaleM(this.modelMatrix, 0, this.particles[i].scaleX, this.particles[i].scaleY, this.particles[i].scaleZ);
            Matrix.multiplyMM(this.mvpMatrix, 0, this.viewProjection, 0, this.modelMatrix, 0);
            this.dropLayer.setColor(this.particles[i].color);
            this.dropLayer.draw(this.mvpMatrix, 1, this.useVbo);
            i++;
        }
        i = 0;
        while (i < this.dropCapacity) {
            if (this.drops[i].visible) {
                Matrix.setIdentityM(this.modelMatrix, 0);
                Matrix.translateM(this.modelMatrix, 0, this.drops[i].x - this.scrollX, this.drops[i].y, this.drops[i].z);
                Matrix.scaleM(this.modelMatrix, 0, this.drops[i].scaleX, this.drops[i].scaleY, this.drops[i].scaleZ);
                Matrix.multiplyMM(this.mvpMatrix, 0, this.viewProjection, 0, this.modelMatrix, 0);
                this.dropLayer.setColor(this.drops[i].color);
                this.dropLayer.draw(this.mvpMatrix, 1, this.useVbo);
            }
            i++;
        }
        if (this.activeDrops < this.maxActiveDrops) {
            this.activeDrops++;
        }
    }

    /**
     * For a 480x800 portrait surface, ratio is 0.6, the frustum spans x ±0.6 and y ±1 between
     * depths 3 and 7, and scale is 1.1 / 0.6 ≈ 1.83. Landscape swaps the axes and gives the same
     * scale for 800x480. The eye sits at z = 5, so the z = 0 plane lies within that depth range.
     */
    public final void onSurfaceChanged(GL10 gl, int width, int height) {
        this.screenWidth = width;
        this.screenHeight = height;
        GLES20.glViewport(0, 0, width, height);
        float ratio;
        if (width < height) {
            ratio = (float) width / height;
            Matrix.frustumM(this.projectionMatrix, 0, -ratio, ratio, -1.0f, 1.0f, 3.0f, 7.0f);
            this.viewportState.resize(width, height, 1.1f, 1.1f * (1.0f / ratio));
            this.scale = 1.1f * (1.0f / ratio);
        } else {
            ratio = (float) height / width;
            Matrix.frustumM(this.projectionMatrix, 0, -1.0f, 1.0f, -ratio, ratio, 3.0f, 7.0f);
            this.viewportState.resize(width, height, 1.1f * (1.0f / ratio), 1.1f);
            this.scale = 1.1f * (1.0f / ratio);
        }
        // The column count becomes the number of drop slots in use, and each slot is reset for the
        // new size.
        this.dropCapacity = this.viewportState.getColumns();
        for (int i = 0; i < this.dropCapacity; i++) {
            this.drops[i].reset();
        }
        Matrix.multiplyMM(this.viewProjection, 0, this.projectionMatrix, 0, this.viewMatrix, 0);
        // A wallpaper context requests a full reload, background included, on every size change.
        if (this.context instanceof Wallpaper) {
            requestReload(true);
        }
        if (this.viewport != null) {
            this.viewport.refresh();
        }
    }

    public final void onSurfaceCreated(GL10 gl, EGLConfig config) {
        if (this.backgroundLayer != null) {
            this.backgroundLayer.init();
        }
        if (this.dropLayer != null) {
            this.dropLayer.init();
        }
        if (this.foregroundLayer != null) {
            this.foregroundLayer.init();
        }
        if (this.overlayLayer != null) {
            this.overlayLayer.init();
        }
        // Texture 0 holds the background on unit 0 through loadTexture, and texture 1 holds the
        // drop sprite on unit 1.
        int[] textures = new int[2];
        GLES20.glGenTextures(2, textures, 0);
        this.backgroundTexture = textures[0];
        loadTexture(this.backgroundTexture, WallpaperSettings.getBackgroundResource(this.context));
        this.dropTexture = textures[1];
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.dropTexture);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        // Clamping keeps the sprite's edge texels from wrapping across to the opposite side.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        InputStream dropStream = this.context.getResources().openRawResource(R.raw.raindrops);
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeStream(dropStream);
        } finally {
            try {
                dropStream.close();
            } catch (IOException e) {
            }
        }
        // The bitmap is uploaded in its own format and then recycled at once, since GL keeps its
        // own copy of the pixels.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        bitmap.recycle();
        Matrix.setLookAtM(this.viewMatrix, 0, 0.0f, 0.0f, 5.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f);
        GLES20.glFrontFace(GLES20.GL_CCW);
        GLES20.glCullFace(GLES20.GL_BACK);
        GLES20.glEnable(GLES20.GL_CULL_FACE);
        // Alpha blending lets the drop sprites, drawn after the background, show it through their
        // transparent texels.
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
    }
}
