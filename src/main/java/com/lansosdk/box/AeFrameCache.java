/*
 * Stores rendered frames so they can later be fetched by time into ARGB8888 bitmaps. pushFrame
 * fills a ring buffer. start launches a thread running writeLoop, which drains that buffer, keeps
 * the first frame as latestBitmap, copies the first five frames into memory entries, and appends
 * every later frame to cache files with one CacheSegment per frame. readFrame looks a time up in
 * the memory entries or the segments while holding frameLock, which the writer also holds while
 * storing. finish or requestStop ends the writer, and AeCacheCleaner deletes the files.
 */
package com.lansosdk.box;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Caches frames in memory and in temporary files, and reads them back
 * as ARGB8888 bitmaps by time.
 */
final public class AeFrameCache implements Runnable {
	
	private AtomicBoolean started = new AtomicBoolean(false);
	private final Object lock = new Object();
	
	
	private int width;
	private int height;
	private int frameBytes;
	
	/**
	 * 缓存文件路径, AeCacheCleaner 用来删除此文件.
	 */
	private String path;
	private CacheFile writer;
	private volatile boolean finished = false;
	private Object frameLock = new Object();
	
	/**
	 * 前面几帧缓存在内存中.
	 */
	private ArrayList<FrameBufferEntry> frameList;
	
	/**
	 * 没有帧数据,那么那个时间点请求就只到那个时间点为止.
	 */
	private long lastTimestamp = -1;
	/**
	 * Timestamp of the newest in-memory frame; requests up to this time are served from frameList.
	 */
	private long lastWrittenUs;
	
	ArrayList<CacheSegment> segments = new ArrayList<CacheSegment>();
	/**
	 * Index in segments of the current file's first frame; a frame's byte offset in its file is
	 * its own index minus this, times frameBytes.
	 */
	private int segmentIndex;
	private long bytesInSegment;
	private int framesStored;
	private byte[] readBuffer; //从video中取出的OK的
    private FrameRingBuffer ringBuffer;
    
    private AtomicBoolean stopRequested = new AtomicBoolean(false);
    private AtomicBoolean writeDone = new AtomicBoolean(false);
    private AtomicBoolean cancelled = new AtomicBoolean(false);
    private AtomicBoolean hasBitmap = new AtomicBoolean(false);
    
    private Bitmap latestBitmap=null;
    
    private long totalBytes=0;
    
    /**
     * 传入的宽/高/和一帧ARGB8888的大小
     */
	public AeFrameCache(int w, int h, int frameSize) {
		width=w;
		height=h;
		frameBytes=frameSize;
		
		frameList = new ArrayList<FrameBufferEntry>();
		
		ringBuffer = new FrameRingBuffer(frameBytes);
		
		for(int i=0;i<5;i++){
			frameList.add( new FrameBufferEntry(i, new byte[frameBytes], (byte)0));
		}
		
		// Four bytes per pixel, so 720x1280 gives 3,686,400 bytes; readFrame counts a file read as
		// good only if it fills this whole buffer.
		readBuffer=new byte[w*h<<2];
	}
	
	public final void start(){
		if(!started.get()){
			started.set(true);
			new Thread(this).start(); //开始线程.
		}		
	}
	
	public final void pushFrame(byte[] nv12Data, long timeUs){
		// Polls every 10 ms until a slot frees; once cancelled it stops waiting and drops the
		// frame if the buffer is still full.
		while (!ringBuffer.canWrite() && !cancelled.get()) {  //等待缓冲区可以写.
			MediaUtils.sleep(10);
		}
		if(ringBuffer.canWrite()){
			ringBuffer.write(nv12Data, timeUs);
		}
	}
	
	public synchronized final boolean readFrame(Bitmap bitmap, long videoTimeUS) {
		if(cancelled.get())
			return false;
			
		// Requests later than the newest frame written to file return false, even when the memory
		// entries could cover them.
		if (videoTimeUS <= lastTimestamp) {
			synchronized (frameLock) {
				int index = 0;	
				
				if(videoTimeUS <= lastWrittenUs){
					while(index<frameList.size()){
						if( frameList.get(index).timestamp> videoTimeUS){ //得到第一个比请求时间大的index.
							break;
						}else{
							index++;
						}							
					}
					// Picks the first entry later than the request; if that lies past the filled
					// entries, the last filled one is used.
					if(index>=framesStored && framesStored>0){
						index=framesStored-1;
					}
					if(index<frameList.size() && index<framesStored){
						MediaUtils.copyToBitmap(frameList.get(index).secondaryData,bitmap);
						return true;
					}
						
				}else{
					while(index<segments.size()){
						if( segments.get(index).timeUs> videoTimeUS){ //得到第一个比请求时间大的index.
							break;
						}else{
							index++;
						}							
					}
				
					if(index<segments.size()){							
						CacheSegment cs = segments.get(index);
						// If a file was opened when segments held 1000 entries, segment 1003 is
						// read at 3 * frameBytes into that file.
						int framePos = (index-cs.baseIndex) * frameBytes;
						
						int ret = MediaUtils.readFile(cs.path, readBuffer,framePos);
		
						MediaUtils.copyToBitmap(readBuffer,bitmap);
						
						if(ret!=readBuffer.length){
							LSOLog.e(" AE READ video frame error. ret:"+ret);
							return false;
						}else{
							return true;
						}	
					}	
				}
			}
		}
		return false;
	}
	
	
	// 返回第一帧的Bitmap.
	public final Bitmap getLatestBitmap(){
		if(latestBitmap!=null && !latestBitmap.isRecycled()){
			return latestBitmap;
		}else{
			// Waits in 20 ms steps for the writer's first frame; once finish clears started it
			// stops waiting and may return null.
			while(hasBitmap.get()==false && started.get()){
				MediaUtils.sleep(20);
			}
			if(hasBitmap.get()){
				return latestBitmap;
			}else{
				return null;
			}			
		}
	}
	
    public final void requestStop() {
        stopRequested.set(true);
    }
	
	public final void finish(){
		// If the writer has already ended, the files are deleted now; otherwise the cancelled flag
		// set below makes writeLoop schedule the delete after it exits.
		if(writeDone.get()){
			scheduleCleanup();
		}
		started.set(false);
		cancelled.set(true);
	}
	private void scheduleCleanup() {
		TaskExecutor.getInstance().submit(new AeCacheCleaner(this));
	}
	private void writeLoop() throws Exception {	
		path=FileUtils.createCachePath();// 获取一个编码文件地址.
		writer = new CacheFile(path);
		
		while (!cancelled.get()) {
			
			if(ringBuffer.canRead()){
				
		        FrameBufferEntry frame = ringBuffer.readFrame();
		        
		        synchronized (frameLock) {
		        	
		        	
		        	
		        	if(!hasBitmap.get()){
		        		latestBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		        		MediaUtils.copyToBitmap(frame.secondaryData, latestBitmap);
		        		hasBitmap.set(true);
		        	}
		        	
		        	
					if(framesStored<frameList.size()){
						FrameBufferEntry fdb = frameList.get(framesStored);							
						MediaUtils.copyBytes(frame.secondaryData, 0, fdb.secondaryData, 0, frameBytes);
						fdb.timestamp = frame.timestamp;
						lastWrittenUs =frame.timestamp;	
						framesStored++;
					}else{
						
			            
						// 524288000 is 500 * 1024 * 1024; the check runs before each write, so a
						// file can pass this size by one frame before the next file opens.
						if(bytesInSegment>524288000L){  //每500M开一个文件.
							path=FileUtils.createCachePath();// 获取一个编码文件地址.
				            writer = new CacheFile(path);
							bytesInSegment=0;
							segmentIndex=segments.size();
						}

						lastTimestamp = frame.timestamp;
						writer.write(frame.secondaryData);
				
						CacheSegment cs = new CacheSegment(path, frame.timestamp, segmentIndex); //一帧数据,就是一个cs
				
						bytesInSegment+=frameBytes;						
						segments.add(cs);
						totalBytes+=frameBytes;
					}
					 
				
				}		
				
				ringBuffer.releaseFrame();
				
			}else if (stopRequested.get()) {
                break;

			}else {
                MediaUtils.sleep(2);
			}
		}
		
        // After a graceful stop the ring buffer is cleared and dropped, so pushFrame must not be
        // called afterwards.
        if (stopRequested.get()) {
        	if(ringBuffer!=null){
        		ringBuffer.clear();
        		ringBuffer=null;
        	}       	
        }
        
        if(cancelled.get()){
        	scheduleCleanup();  //立马删除文件.
        }
        
        writeDone.set(true);
		synchronized (lock) {
			finished = true;
			lock.notify();
		}	
	}
	@Override
	public final void run() {
		try {
			writeLoop();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
