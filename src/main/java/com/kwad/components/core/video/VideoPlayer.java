/*
 * Thin wrapper over MediaPlayer. resume restarts playback with start, and skipToEnd seeks to the
 * reported duration, so a 30000 ms clip ends at position 30000. After release the player must not
 * be used.
 */
package com.kwad.components.core.video;

import android.media.MediaPlayer;

public class VideoPlayer {

    private final MediaPlayer mediaPlayer;

    public VideoPlayer(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }

    public void pause() {
        mediaPlayer.pause();
    }

    public void resume() {
        mediaPlayer.start();
    }

    public void skipToEnd() {
        mediaPlayer.seekTo(mediaPlayer.getDuration());
    }

    public void release() {
        mediaPlayer.release();
    }
}
