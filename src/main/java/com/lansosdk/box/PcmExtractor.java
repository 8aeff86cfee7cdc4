package com.lansosdk.box;

/**
 * 音频解码为16位pcm(保持原来的采样率和声道).
 */
public final class PcmExtractor {

    private PcmExtractor() {
    }

    /**
     * @return 是否解码成功
     */
    public static boolean extract(String path, String pcmPath) {
        return AudioTrackExtractor.decodeToPcm(path, pcmPath) != null;
    }
}
