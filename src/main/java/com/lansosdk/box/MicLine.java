/*
 * Holds the state shared between the microphone reading thread and its consumers: the recorder,
 * the queue of timestamped stereo data, the run and pause flags, the read counters and the
 * listener.
 */
package com.lansosdk.box;

import android.media.AudioRecord;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * 麦克风的采集线路(MicReadThread 的状态): MicReadThread 读取44100Hz单声道的声音, 扩成双声道, 带上时间放到dataList中.
 */
public class MicLine {

    AudioRecord audioRecord;
    /**
     * It has no bound, so it grows while nothing takes from it.
     */
    final LinkedBlockingQueue<TimestampedData> dataList = new LinkedBlockingQueue<>();
    volatile boolean running;
    volatile boolean paused;
    volatile long readCount;
    volatile long lastReadTimeNs;
    onMicDataListener micDataListener;

    /** 录音状态改变的次数(开始, 有数据, 结束). */
    static volatile long recordStateCount;

    /** 16位单声道扩成双声道: output 为 2*length 字节. */
    static void copyAudioData(byte[] output, byte[] input, int length) {
        LayerShader.gxo7(output, input, length);
    }

    static void updateRecordState() {
        recordStateCount++;
    }
}
