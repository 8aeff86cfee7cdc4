/*
 * Collects the parts of one generated video: an mv FrameProvider with its mask, a background
 * bitmap or background media, and a duration. start runs execute once on a new thread. The first
 * duration wins for setMvVideo and setDurationUs, which only fill it while it is zero, whereas a
 * successful setBackGroundVideo always overwrites it.
 */
package com.lansosdk.box;

import android.graphics.Bitmap;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 创建一个视频出来.  内部包含:背景,前景MV层,封面图片
 *  
 */
public class LSOCamModule  extends LSOCompressFeedback implements Runnable {

   
    /**
     * mv动态特效层.
     */
    private FrameProvider mvAsset=null;
    private String mvVideoPath;

    
    /**
     * 背景图片
     */
    private Bitmap  backgroundBitmap=null;
    
    /**
     * 背景视频
     */
    private AudioSource2 backgroundVideo=null;
    private String backgroundVideoPath;
    
    /**
     * 视频时长
     */
    private long durationUs=0;
    
    private AtomicBoolean started=new AtomicBoolean(false);

    public LSOCamModule() {
    }
    
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Finalization also releases the mv source if the caller never did.
        release();  
    }
    
    @Override
    public void release() {
    	super.release();
    	if(mvAsset!=null){
    		mvAsset.release();
    		mvAsset=null;
    	}
    }
    
    
    public void setMvVideo(String mvPath,String maskPath){
    	try {
			// Exceptions from FrameProvider are printed and swallowed, leaving mvAsset, the path
			// and the duration unchanged.
			mvAsset=new FrameProvider(mvPath, maskPath);
			this.mvVideoPath=mvPath;
			
			 if(durationUs==0){
				 durationUs=mvAsset.getDurationUs();
			 }
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /**
     * 设置时长, 只有在时长还没有设置时才生效.
     */
    public void setDurationUs(long timeUs){
    	if(durationUs==0){
    		durationUs=timeUs;
    	}
    }
    
    public void setBackGroundBitmap(Bitmap bmp){
    	backgroundBitmap=bmp;
    }
    
    public void setBackGroundVideo(String path) throws Exception{
    	AudioSource2 tmpMedia=new AudioSource2(path);
    	// A failed prepare clears backgroundVideo but keeps the previous path and duration.
    	if(tmpMedia.prepare()){
    		this.backgroundVideo=tmpMedia;
    		this.backgroundVideoPath=path;
    		this.durationUs=backgroundVideo.getDurationUs();
    	}else{
    		this.backgroundVideo=null;
    	}
    }
    
    public void start(){
    	
    	// A positive duration is required. A second start, or a start with no duration, only logs
    	// an error.
    	if(!started.get() && durationUs>0){
    		started.set(true);
    		new Thread(this).start();
    	}else{
    		LSOLog.e("LSOSegmentAsset  start error. duration is :"+this.durationUs);
    	}
    }
    
    @Override
    public void run() {
		try {
			// Any exception from execute is printed on the worker thread. started stays true, so
			// start cannot run it again.
			execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    public long getDurationUs() {
		return durationUs;
	}
    
}
