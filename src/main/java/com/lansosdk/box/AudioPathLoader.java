/*
 * Runs on the clip's extractThread and stores the path that extractAudio returns in
 * clip.audioPath; the microsecond bounds are passed as seconds, so a startUs of 2,500,000 becomes
 * 2.5f.
 */
package com.lansosdk.box;

final class AudioPathLoader implements Runnable {
    private MediaClip clip;

    AudioPathLoader(MediaClip ac) {
        clip = ac;
    }

    @Override
    public final void run() {
        AudioTrackExtractor extractor = new AudioTrackExtractor();
        clip.audioPath = extractor.extractAudio(clip.asset.filePath, ((float) clip.startUs) / 1000000.0f,
                ((float) (clip.endUs)) / 1000000.0f);

        clip.extractThread = null;// 执行完毕了.
    }
}
