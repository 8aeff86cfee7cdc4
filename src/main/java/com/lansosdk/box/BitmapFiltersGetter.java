/*
 * Renders one image file into an offscreen GL pbuffer on a worker thread, reads the result back
 * into ARGB_8888 bitmaps and hands them to a BitmapListListener. startWorker spawns the thread and
 * blocks until the EGL context is current, so its return value reports whether setup succeeded;
 * awaitWorker blocks again until rendering ends and the EGL resources are freed. The two threads
 * hand off through the lock-guarded signaled flag, set by signal and consumed by waitForSignal.
 * Pixels are read back through FrameReader or glReadPixels, chosen by DeviceCapabilities.
 */
package com.lansosdk.box;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES30;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

public final class BitmapFiltersGetter implements Runnable 
{
	private final Object lock=new Object();
    private volatile boolean signaled=false;
    private boolean success=false;
    
    private boolean running=false;
    private EglCore2 renderer;
    private BitmapListListener callback=null;
   
    private FrameReader frameReader=null;
    private int rotation;
    private int width,height;
    private IntBuffer pixelBuffer;
    private String sourcePath;
    
    private byte[] pixelData=null;
    
    private List<Bitmap> tempBitmaps;
    
    private List<Bitmap> resultBitmaps;//用来存储返回的结果..

   
    public BitmapFiltersGetter(String _bitmap,int _rotation,int _width,int _height)
    {
    	this.running=false;
    	this.tempBitmaps=null;
    	this.rotation=_rotation;
    	this.width=_width;
    	this.height=_height;
    	this.resultBitmaps=new ArrayList<Bitmap>();
    	this.sourcePath=_bitmap;
    }
    /**
     * Waits in 3-second slices until signaled, then clears the flag so each signal releases one
     * wait; an interrupt is ignored and the wait goes on.
     */
    private void waitForSignal() {
        synchronized (lock) {
			while (!signaled) {
				try {
					lock.wait(3000);
				} catch (InterruptedException e) {
				}
			}
			signaled = false;
		}
    }
    private void signal() {
        synchronized (lock) {
            signaled = true;
            lock.notify();
        }
    }
    
    /**
     * The byte buffer is allocated once as row bytes times the aligned height, and a bitmap is
     * appended only when readInto reports success.
     */
    private void readFrame()
    {
    	 if(this.pixelData ==null)
    	 {
    		 pixelData=new byte[frameReader.getRowBytes() * height];
    	 }
    	 if(frameReader.readInto(pixelData))
    	 {
    		Bitmap bmp=Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    		final ByteBuffer buffer = ByteBuffer.wrap(pixelData);
    		bmp.copyPixelsFromBuffer(buffer);
    		resultBitmaps.add(bmp);
    	 }
    }
    
   
    public final void setCallback(BitmapListListener _callback){
   	 this.callback=_callback; 
    }
    
    /**
     * 异步运行. 
     */
    public final boolean startWorker(){
   	 if(this.running==false){
   		 synchronized (lock) {
   			 signaled = false;
   		 }
   		 new Thread(this).start();
   		 waitForSignal();
   	 }
   	 return this.success;
    }
    
    /**
     * Waits only when run has reached the running state; if run has already finished, running is
     * false and this returns at once.
     */
    public final void awaitWorker(){
   	 if(this.running){
   		 waitForSignal();
   	 }
    }
    
    @Override
	public final void run()
    {
        try {
        	// Sizes are aligned before the pbuffer is made, so the output bitmaps use the aligned
        	// size rather than the requested one.
        	this.width=MediaUtils.alignSize(width);
        	this.height=MediaUtils.alignSize(height);
        	
            renderer = new EglCore2();
            renderer.initPbuffer(width,height);
           
            renderer.makeCurrent();
            
            // success and running are set before signal, so startWorker sees them when it wakes.
            success=true;
            running=true;//启动后是运行状态.
            signal();
            
            GlViewport.setSize(width,height);
            GlViewport.apply();
            frameReader=new FrameReader(width, height);
            pixelBuffer=IntBuffer.allocate(width * height);
           
            BitmapLayer bl=null;
            if(sourcePath!=null)
            {
            	Bitmap bmp=BitmapFactory.decodeFile(sourcePath);
            	bl=new BitmapLayer(bmp);
            	
        		bl.setViewAndScreenSize(width, height, width, height);
        		bl.prepareRender();
        		bl.setRotation(this.rotation);
        		
        		// For 90 or 270 degrees the scaled size swaps axes, e.g. a 720x1280 target is
        		// scaled as 1280x720 before rotation.
        		float cw=width;
        		float ch=height;
        		if(rotation==90 || rotation==270){
        			float tmp=width;
        			cw=height;
        			ch=tmp;
        		}
        		bl.setScaledValue(cw, ch);
        		LayerShader.beginDraw(1.0f, 0f, 0f, 1.0f,4);
        		bl.updateCurrentTimeUs(0);
        		bl.isActiveAtTime();
        		
        		bl.renderFrame();
        		bl.flushMatrix();
        		LayerShader.endDraw();
        		
        		bmp.recycle();//马上释放掉
        		
        		if(DeviceCapabilities.isSoftwareReadback()){
        			readFrame();
        		}else{
        			// GPU path: reads RGBA pixels straight into the int buffer, then copies them
        			// into a new bitmap of the aligned size.
        			if(pixelBuffer!=null)
                    {
                  	  pixelBuffer.position(0);
                  	  GlUtils.glReadPixels(0, 0, width, height, GLES30.GL_RGBA, GLES30.GL_UNSIGNED_BYTE, pixelBuffer);
                  	
                  	  Bitmap retBitmap=Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                  	  pixelBuffer.position(0);
                  	  retBitmap.copyPixelsFromBuffer(pixelBuffer);
                  
                  	  resultBitmaps.add(retBitmap); 
                    }
        		}
            }
           
            if(DeviceCapabilities.isSoftwareReadback()){
    			readFrame();
    		}
          
           bl.release();
           
           if(renderer!=null ){
        	   renderer.releaseEgl();
        	   renderer = null;
           }
         
           //----数据已经转换完毕,可以释放了.
           if(running && callback!=null){
        	   // The callback runs on this worker thread and receives the resultBitmaps list
        	   // itself.
        	   callback.onBitmapsReady(resultBitmaps);
           }  
           running=false;//运行完毕,自动停止.
           pixelData=null;
           // This second signal releases a caller blocked in awaitWorker.
           signal();
        }catch (Exception e) {
        	// On an exception running is cleared and a signal sent, so neither waiting caller
        	// stays blocked; success keeps whatever value it had.
        	running=false;
        	signal();
        	e.printStackTrace();
		   LSOLog.e( "BitmapGetFilters run is error!!!",e);
		}
       
    }
}
