package com.lansosdk.videoeditor;

import com.lansosdk.box.AudioSource2;

/**
 * The public face of the engine's media probe: prepare() reads the file, then its fields and
 * getters tell its size, durations and tracks.
 */
public class MediaInfo extends AudioSource2 {

    public MediaInfo(String path) {
        super(path);
    }

    /** The audio track's duration in microseconds, 0 without one. */
    public long getAudioTrackDurationUs() {
        // Same value as getAudioDurationUs(), under the name callers use.
        return getAudioDurationUs();
    }
}
