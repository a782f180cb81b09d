/*
 * Loops the rain sound: when playback ends, it rewinds the finished player and starts the
 * renderer's current player again.
 */
package com.evtatro.engine;

import android.media.MediaPlayer;

final class LoopCompletionListener implements MediaPlayer.OnCompletionListener {
    final RainRenderer renderer;

    LoopCompletionListener(RainRenderer renderer) {
        this.renderer = renderer;
    }

    public final void onCompletion(MediaPlayer mp) {
        mp.seekTo(0);
        this.renderer.player.start();
    }
}
