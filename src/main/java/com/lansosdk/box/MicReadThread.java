/*
 * Records microphone audio on its own thread into the shared MicLine. It creates line.audioRecord
 * and starts it, then reads PCM chunks while line.running is set and waits while line.paused is
 * set. Each chunk is appended to line.dataList with its wall-clock time. MicLine.updateRecordState
 * is called at start, after each stored chunk and on exit, and the recorder is released before the
 * thread ends.
 */
package com.lansosdk.box;

import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Process;

import java.nio.Buffer;
import java.nio.ByteBuffer;

final class MicReadThread extends Thread {

    private MicLine line;

    private int index=0;

    @Override
    public final void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);

        int minBufferSize = AudioRecord.getMinBufferSize(44100, 16, 2);
        // The buffer is at least 6114 bytes, even when the platform minimum is smaller.
        if (minBufferSize <= 6114) {
            minBufferSize = 6114;
        }
        line.audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100, 2, 2, minBufferSize);  //使用的是MIC
        // If the recorder is still in the uninitialized state, it is released and the thread exits.
        if (line.audioRecord .getState() == AudioRecord.STATE_UNINITIALIZED) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            LSOLog.e("audioRecorder init error");
            line.audioRecord.release();
            line.audioRecord = null;
            MicLine.updateRecordState();
            return;
        }
        ByteBuffer byteBuffer = ByteBuffer.allocate(minBufferSize);
        line.audioRecord.startRecording();
        MicLine.updateRecordState();
        while (line.running) {

            // Polls every 2 ms while paused, and leaves as soon as running is cleared.
            while (line.paused) {
                if(line.running==false){
                    break;
                }
                try {
                    Thread.sleep(2);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            ((Buffer) byteBuffer).position(0).limit(0);

            // At most 2048 bytes are read; since the buffer is at least 6114 bytes, a successful
            // read always passes the size check below.
            int read = line.audioRecord.read(byteBuffer.array(), 0, 2048);
            line.readCount++;
            line.lastReadTimeNs=System.nanoTime();

            if (read >= 0 && read < minBufferSize) {
                ((Buffer) byteBuffer).limit(read);

                long timeMills = System.currentTimeMillis();
                // The copy target is twice the bytes read, e.g. 4096 for a 2048-byte read, and
                // copyAudioData fills it from the raw chunk.
                byte[] datas = new byte[read << 1];

                //数据复制
                MicLine.copyAudioData(datas, byteBuffer.array(), read);

                //数据改变过滤器
                if (line.micDataListener != null) {
                    // The listener may return a changed array or null, and a null result drops the
                    // chunk.
                    datas = line.micDataListener.onMicData(datas);
                }
                if (datas != null) {
                    MicLine.updateRecordState();
                    line.dataList.add(new TimestampedData(timeMills, datas));
                }

            } else {
                //read的负数,代表调用出错
                LSOLog.e("audioRecorder read data result lenth error");
            }

        }

        if (line.audioRecord != null) {
            try {
                line.audioRecord.release();
                line.audioRecord =null;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        MicLine.updateRecordState();
    }
    private MicReadThread(MicLine line) {
    	this.line=line;
    }

    /**
     * The marker byte is ignored; it only gives this package-visible constructor a signature
     * distinct from the private one.
     */
    MicReadThread(MicLine line, byte marker) {
        this(line);
    }


}
