package com.lansosdk.box;

import android.media.MediaExtractor;

import java.io.File;

/**
 * 音频文件的解码缓存: start()后在后台线程把音频解码为pcm缓存文件, release()时删除.
 */
public class AudioFile {

    private final String path;
    private final String pcmPath;
    private Thread decodeThread;

    public AudioFile(String path) {
        this.path = path;
        this.pcmPath = AudioTrackExtractor.tempPath(".pcm");
    }

    /** 文件有音频轨道时返回true. */
    public boolean prepare() {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            return AudioTrackExtractor.selectAudioTrack(extractor) >= 0;
        } catch (Exception e) {
            return false;
        } finally {
            extractor.release();
        }
    }

    public void start() {
        if (decodeThread == null) {
            decodeThread = new Thread(() -> AudioTrackExtractor.decodeToPcm(path, pcmPath), "AudioFile");
            decodeThread.start();
        }
    }

    public void release() {
        if (decodeThread != null) {
            try {
                decodeThread.join();
            } catch (InterruptedException ignored) {
            }
            decodeThread = null;
        }
        new File(pcmPath).delete();
    }
}
