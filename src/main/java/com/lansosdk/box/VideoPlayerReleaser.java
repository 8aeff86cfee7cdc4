/*
 * Runs on TaskExecutor to stop and release the owner's MediaPlayer, clear the owner's reference to
 * it and set the shared running flag back to true.
 */
package com.lansosdk.box;

final class VideoPlayerReleaser implements Runnable {
    private VideoPlayerObject player;

    VideoPlayerReleaser(VideoPlayerObject owner) {
        this.player = owner;
    }

    @Override
    public final void run() {
        if (this.player.mediaPlayer != null) {
            this.player.mediaPlayer.stop();
            this.player.mediaPlayer.release();
            this.player.mediaPlayer = null;

            VideoPlayerObject.running.set(true);
        }
    }
}
