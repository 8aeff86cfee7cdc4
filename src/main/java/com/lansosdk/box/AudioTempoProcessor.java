/*
 * Changes audio speed and sample rate, and builds a wav header, by calling the pcm helpers of
 * AudioTrackExtractor. convertAudio decodes a file to a temporary pcm, stretches it to 44100Hz
 * stereo at the given speed, and encodes the result as aac. The finally block deletes both
 * temporary pcm files whether a step succeeds or fails.
 */
package com.lansosdk.box;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 音频的变速和采样率转换; wav文件头.
 */
public class AudioTempoProcessor {

    /**
     * 44100Hz双声道16位wav文件的文件头(44字节).
     * @param fileLength 包括文件头在内的整个文件的长度
     */
    public static byte[] createWavHeader(int fileLength) {
        int sampleRate = 44100;
        int channels = 2;
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size counts everything after its own 8 bytes, e.g. a fileLength of 1000 gives
        // 992.
        header.put(new byte[]{'R', 'I', 'F', 'F'}).putInt(fileLength - 8).put(new byte[]{'W', 'A', 'V', 'E'});
        header.put(new byte[]{'f', 'm', 't', ' '}).putInt(16).putShort((short) 1).putShort((short) channels);
        // Byte rate and block align for 16-bit samples: 44100 * 2 * 2 = 176400 bytes per second,
        // and 4 bytes per frame.
        header.putInt(sampleRate).putInt(sampleRate * channels * 2).putShort((short) (channels * 2)).putShort((short) 16);
        // The data chunk size is the file length minus the 44-byte header.
        header.put(new byte[]{'d', 'a', 't', 'a'}).putInt(fileLength - 44);
        return header.array();
    }

    /**
     * 双声道16位pcm的采样率转为44100Hz.
     */
    public void convertSampleRate(String pcmPath, int sampleRate, String outPath) {
        AudioTrackExtractor.convertPcm(pcmPath, sampleRate, 2, outPath, 44100, 2, 1.0f);
    }

    /**
     * 音频变速(speed大于1变快), 编码为aac.
     * @return 新的m4a文件路径, 失败时返回null
     */
    public String convertAudio(String path, float speed) {
        String pcm = AudioTrackExtractor.tempPath(".pcm");
        String stretched = AudioTrackExtractor.tempPath(".pcm");
        try {
            int[] format = AudioTrackExtractor.decodeToPcm(path, pcm);
            // A null format means decoding failed or no audio track was found. At speed 2, a
            // 44100Hz source is read with a step of 2 frames, so the output is half as long.
            if (format == null || !AudioTrackExtractor.convertPcm(pcm, format[0], format[1], stretched, 44100, 2, speed)) {
                return null;
            }
            return new AudioTrackExtractor().encodePcm(stretched, 2, 44100);
        } finally {
            new File(pcm).delete();
            new File(stretched).delete();
        }
    }

    public int executeVideoEditor(String[] command) {
        return new AudioTrackExtractor().executeVideoEditor(command);
    }
}
