package com.bridatix.common.view;

import com.bridatix.common.bean.MediaEntityBean;
import com.bridatix.common.util.TimeUtil;

/**
 * What an AudioTimeView shows for one piece of music: its length against a five-minute scale.
 */
public class AudioTimeViewManager {

    private static final long SCALE_MS = 5 * 60 * 1000L;

    private final MediaEntityBean music;

    public AudioTimeViewManager(MediaEntityBean music) {
        this.music = music;
    }

    /** The share of the bar the music fills, 0 to 1. */
    float fraction() {
        // Clamped to 0..1: 2:30 of music gives 0.5, and anything over five minutes fills the bar.
        return Math.max(0f, Math.min(1f, music.duration * 1f / SCALE_MS));
    }

    String label() {
        return TimeUtil.msToSecond((int) music.duration);
    }
}
