package com.lansosdk.box;

import java.util.ArrayList;
import java.util.List;

/**
 * Reverses a video layer's media: AudioReverseTask writes the source's sound reversed into a temp
 * file (kept in tempFiles for deletion) and reports back here.
 */
public class LSOVideoReverseRunnable {
    AudioSource2 mediaSource;
    AudioTrackExtractor audioEditor;
    String reversedAudioPath;
    final List<String> tempFiles = new ArrayList<>();

    /**
     * A null reversedAudioPath counts as failure. mediaSource must be set then, since its filePath
     * is logged.
     */
    final void onAudioReversed() {
        if (reversedAudioPath == null) {
            LSOLog.e("reverse audio failed for " + mediaSource.filePath);
        } else {
            LSOLog.d("reversed audio written to " + reversedAudioPath);
        }
    }
}
