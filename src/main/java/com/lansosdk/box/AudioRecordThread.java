/*
 * Captures mono 16-bit PCM at 44100 Hz from the microphone on an urgent-audio-priority thread and
 * hands each read to the owning recorder. It creates the recorder's AudioRecord and waits for it
 * to initialize. It then loops while started, counting reads, stamping the sample time and queuing
 * timestamped chunks for the processing thread. It releases the AudioRecord when the loop ends.
 */
package com.lansosdk.box;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Process;

import java.nio.ByteBuffer;

/**
 * 录制MIC声音的线程.
 *
 */
final class AudioRecordThread extends Thread {
	
	private MicRecorder owner;
	private int readIndex=0;
	
	AudioRecordThread(MicRecorder _parent){
		super();
		owner=_parent;
	}

	@Override
	public final void run() {
		Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);

		int minBufferSize = AudioRecord.getMinBufferSize(44100,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		 
		byte[] data=null; 
		// Puts a floor under the buffer size whatever the platform reports.
		if (minBufferSize <= 6114) {
			minBufferSize = 6114;
		}
		owner.audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100,AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, minBufferSize);
		// This spins until the AudioRecord initializes or recording is stopped.
		while (owner.started && owner.audioRecord.getState() == AudioRecord.STATE_UNINITIALIZED) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// If recording was stopped before initialization finished, the record is released and the
		// thread ends without any read, so frameCount stays 0 and startCapture waits out its
		// timeout.
		if (owner.audioRecord.getState() == AudioRecord.STATE_UNINITIALIZED) {
			LSOLog.e("audioRecorder init failed");
			owner.audioRecord.release();
			owner.audioRecord=null;
			return;
		}
		ByteBuffer buffer = ByteBuffer.allocate(minBufferSize);
		owner.audioRecord.startRecording();

		while (owner.started) {
			buffer.position(0);
			buffer.limit(0);
			// Each read asks for at most 2048 bytes into the backing array; the position and limit
			// resets above do not affect this array-based read.
			int readBytes = owner.audioRecord.read(buffer.array(), 0,2048);
	
			// frameCount rises on every read attempt, failed or not, which is what ends
			// startCapture's wait.
			owner.frameCount++;
			owner.lastSampleNanos = System.nanoTime();
			
			if (readBytes >= 0 && readBytes < minBufferSize) {
				buffer.limit(readBytes);
				
				long pts=System.currentTimeMillis();
				
				// The output chunk is twice the bytes read, e.g. 2048 bytes read give a 4096-byte
				// chunk.
				data=new byte[readBytes<<1];//一个short==2个byte
				LayerShader.gxo7(data, buffer.array(), readBytes); 
				owner.audioQueue.add(new TimestampedData(pts,data));
			}else{
				LSOLog.e("audioRecorder read data result lenth error");
			}
		}
		if (owner.audioRecord != null) {
			try {
				owner.audioRecord.release();
				owner.audioRecord=null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}	



	}
}
