/*
 * Records the microphone with two threads that share this object's fields: AudioRecordThread reads
 * PCM into audioQueue, and AudioProcessThread drains it, scales volume and calls writeAudio.
 * writeAudio runs each chunk through AudioStretcher at the set speed, feeds AudioEncoder and
 * pushes encoded packets to dataSink. startCapture creates the stretcher and encoder before
 * starting the threads and waits up to about three seconds for the first read. stopCapture clears
 * started, joins both threads and then releases the stretcher and encoder. Chunks taken from the
 * queue while dataSink is null are dropped.
 */
package com.lansosdk.box;

import android.media.AudioRecord;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;

/**
 * 录制MIC 声音.
 */

public final class MicRecorder  
{
	private boolean recording=false;
	private AudioRecordThread recordThread;
	protected volatile long frameCount=0;
	AudioRecord audioRecord;
	byte[] captureBuffer;
	AudioStretcher pitchShifter;

	private FileOutputStream outputStream=null; 
	private BufferedOutputStream bufferedOutput =null;

	/**
	 * One permit, taken by startCapture and given back by stopCapture.
	 */
	private Semaphore threadLock=new Semaphore(1);  
	/**
	 * Loop condition of both worker threads; clearing it ends them.
	 */
	boolean started=false;
	
	LinkedBlockingQueue<TimestampedData>  audioQueue=new LinkedBlockingQueue<TimestampedData>();
	private AudioProcessThread processThread=null;
	private boolean listenerSet=false;

	AudioDataSink dataSink=null;
	float volume=1.0f;

	protected MicRecorder() {
		enabled=false;
		dataSink=null;
	}
	
	//writeAudio运行在AudioProcessThread线程, 直接在这里 编码并写入
	void writeAudio(byte[] buffer) {
		if(pitchShifter!=null){
			System.arraycopy(buffer, 0, captureBuffer, 0, buffer.length);
			int effected=buffer.length;		
			if(speed!=1.0f && pitchShifter!=null){
				effected=pitchShifter.process(captureBuffer, buffer.length, speed);
			}
			encoder.feed(captureBuffer,effected);	
			
			while( encoder.read( readBuffer )){
				if( ! dataSink.write( readBuffer )){
					break;
				}
			}
		}
	}
	
	protected final void startCapture() 
	{
		// A second call while started returns at once, so threads and encoder are not created
		// twice.
		if(started) return ;
		
		pitchShifter=new AudioStretcher();
		captureBuffer=new byte[441000];
		
		encoder=new AudioEncoder();
	
		//-----------------
		try {
			threadLock.acquire();
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}  
		//------------
		started=true;
	
		int count=0;
		processThread = new AudioProcessThread(this);
		recordThread =new AudioRecordThread(this);
		
		processThread.start();
		recordThread.start();
		
		recording=false;
		// Polls frameCount every 10 ms up to 300 times, about 3 seconds; the first read attempt,
		// successful or not, ends the wait.
		while(this.frameCount==0){
			if(count>=300){
				break;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
			}
			count++;
		}
		
		if(this.frameCount==0){
			LSOLog.e("AudioRecord is wait out time...may be donot record mic");
		}
	}
	public final void setVolume(float _volume){
		// Negative values are ignored; 0 is accepted, and any value other than 1.0 sends chunks
		// through the scaling step in AudioProcessThread.
		if(_volume >=0 ){//只有大于等于0才处理. 
			this.volume=_volume;
		}
	
	}
	
	protected final void setDataSink(AudioDataSink _d){
		this.dataSink=_d;
		listenerSet=true;
	}
	
	protected final void stopCapture() 
	{
		// The record thread is joined before the semaphore is released, and the process thread
		// next, so writeAudio is no longer running when the stretcher and encoder are released
		// below.
		if(started)
		{
			recording=false;
			started=false;
			try {
				recordThread.join();
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				threadLock.release();
			}
			recordThread=null;
		}
		
		if(processThread!=null){
			try {
				processThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			processThread=null;
		}	
		if(pitchShifter!=null){
			pitchShifter.release();
			pitchShifter=null;
		}
		
		if(encoder !=null){
			encoder.release();
			encoder=null;
		}
		 
	}
	
	protected final void release() 
	{
		stopCapture();
		
	}
	
	private final boolean enabled;
	protected volatile long lastSampleNanos; 
	float speed = 1.0f;
	
	byte[] readBuffer=new byte[4096];
	AudioEncoder encoder=null;
	
	
	
	
	private onMicDataListener  listener=null;
	
}
