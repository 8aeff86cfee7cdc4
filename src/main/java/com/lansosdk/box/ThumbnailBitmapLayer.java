/*
 * Timeline layer that shows a still bitmap and supplies thumbnail strips for it. On the render
 * thread, updateTransform uploads the bitmap to a texture once, downscaling anything over 4096
 * pixels on a side. It also builds a 192x192 thumbnail, releases the source, and later swaps in
 * any bitmap queued by switchBitmapWithRecycle. getThumbnailAsync and getThumbnailListWithCount
 * build thumbnails from the same source and synchronize on it, so they do not overlap with the
 * release. startRender picks the scale type and opens the frameLock gate that shouldSkipRender
 * waits on.
 */
package com.lansosdk.box;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ThumbnailBitmapLayer extends LSOLayer
{
	private final Object frameLock=new Object();
	private int textureId=-1;
	
	/**
	 * Downscaled copy used for upload when the source is over the size limit, or built after an
	 * upload failure; recycled in releaseResources.
	 */
	private Bitmap scaledBitmap;	
	
	private boolean initialized=false;
	
    private volatile boolean frameReady=false;
	//------热替换使用---------
    private Bitmap nextBitmap; 
    private boolean nextPremultiplied=false;
    private AtomicBoolean bitmapPending=new AtomicBoolean(false); 
    /**
     * Set once a switched bitmap has been uploaded; from then on onDisplayEnd keeps the texture.
     */
    private boolean uploaded=false;
    private Object switchLock=new Object();
	//----------------
    
	//---get thumbnails-----
    private List<Bitmap> thumbnailList=null;
    /**
     * The thumbnailDurationUs value thumbnailList was built for; a different current value forces
     * a rebuild.
     */
    private long lastThumbnailDuration=0;
    private Bitmap thumbnailBitmap=null;
   
    private BitmapSource source;
    private int sourceWidth;
    private int sourceHeight;
    
	public ThumbnailBitmapLayer(BitmapSource asset,int _typeId) {
		super(_typeId);
		this.source=asset;
		this.sourceWidth=source.getWidth();
		this.sourceHeight=source.getHeight();
		super.setAssetInfo(null, sourceWidth,sourceHeight, 3000000L);
		initialized=false;
	}
	
    @Override
    protected final void releaseResources()
    {
    	super.releaseResources();
    	if(scaledBitmap != null)
    	{
    		scaledBitmap.recycle();
    		scaledBitmap=null;
    	}
    }
	
    @Override
	protected final void setRenderable(boolean value) {
	}
    
	@Override
	protected final int startRender()
	{
		super.startRender();
		// A source that fits the view on both axes is drawn at original size, e.g. 800x600 in a
		// 1080x1920 view; 2000x1500 there switches to VIDEO_SCALE_TYPE.
		if(this.sourceWidth<=viewWidth && this.sourceHeight<=viewHeight)
		{
			this.setScaleType(LSOScaleType.ORIGINAL);
		}else
		{
			LSOLog.d(" bitmap width and height  bigger than composition size ; use video scale type;");
			this.setScaleType(LSOScaleType.VIDEO_SCALE_TYPE);
		}
		int[] maxSize=new int[1];
		GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, maxSize, 0);

		//--init over and set true;
		synchronized (frameLock) {
			frameReady = true;
			frameLock.notify();
		}
		return 0;
	}

	@Override
	protected final boolean shouldSkipRender() {
		synchronized (frameLock)
		{ 
			// Waits at most once, for up to 1000 ms, for startRender; the result is false if that
			// wait ends before startRender runs.
			if (!frameReady)
			try {
				frameLock.wait(1000);
			} catch (Exception e) {
				LSOLog.e(" layer wait init time out...500");
			}
		}
		return frameReady;
	}

	@Override
	protected final void updateTransform()
	{
		//--1:---初始加载,如果纹理的id是-1, 根据当前的路径加载生成纹理.
    	if(textureId==-1)
    	{
    	  synchronized (source) {//the UI thread's getThumbnailAsync reads the same bitmap
    		Bitmap bmp=source.getBitmap();

        	Vec2 result;
        	//--大图先缩放---
        	if(bmp.getWidth()>4096 || bmp.getHeight()>4096){
        		if(bmp.getWidth()>bmp.getHeight()){//横屏
        			result=MediaUtils.fitSize(bmp.getWidth(),bmp.getHeight(),1088,1920); //1080P
        		}else{
        			result=MediaUtils.fitSize(bmp.getWidth(),bmp.getHeight(),1920,1088);//竖屏1080P
        		}
        		scaledBitmap = Bitmap.createScaledBitmap(bmp, (int)result.first,(int)result.second, true);
            }

    		// On an upload exception the error is logged and a scaled copy is built instead of
    		// throwing; textureId stays -1.
    		try {
    			if(scaledBitmap !=null)
    			{
    				textureId=GlUtils2.loadTexture(scaledBitmap, -1,false);
    			}else
    			{
    				textureId=GlUtils2.loadTexture(source.getBitmap(), -1,false);
    			}
			} catch (Exception e) {
        		LSOLog.e("load texture error.",e);
        		
           	  	if(bmp.getWidth()>bmp.getHeight()){//横屏
	    			result=MediaUtils.fitSize(bmp.getWidth(),bmp.getHeight(),1088,1920); //1080P
	    		}else{
	    			result=MediaUtils.fitSize(bmp.getWidth(),bmp.getHeight(),1920,1088);//竖屏1080P
	    		}
        		scaledBitmap = Bitmap.createScaledBitmap(bmp, (int)result.first,(int)result.second, true);
			}
        	// The source is released after the first upload attempt; the thumbnail is made from it
        	// first, so later thumbnail calls need not read it.
        	if(thumbnailBitmap ==null || thumbnailBitmap.isRecycled()){
        		thumbnailBitmap = MediaUtils.createThumbnail(bmp, 192,192);
        	}
        	source.release();
    	  }
    	}
    	
    
    		  //--2----如果是热替换一个位图
        synchronized (switchLock) {
            // A swap needs the pending flag and a non-recycled bitmap; a recycled one leaves the
            // flag set and is skipped each frame.
            if (bitmapPending.get() && nextBitmap != null && !nextBitmap.isRecycled()) {
				// The old texture is deleted before the new one is loaded into the same id field.
				GlUtils2.deleteTexture(textureId);
				textureId = GlUtils2.loadTexture(nextBitmap, -1,nextPremultiplied);
				bitmapPending.set(false);
				nextBitmap=null;
			  	uploaded=true;
            }
           
        }
    	
		// The current id goes to the base class on every frame, after any upload or swap.
		prepareFrame(textureId);
		super.updateTransform();
	}
	
    @Override
    protected final void onDisplayEnd()
    {
    	super.onDisplayEnd();
    	if(textureId != -1)
        {
    		// Only a texture made from the source is freed; a switched-in bitmap's texture is
    		// kept, and since the id stays set it is not reloaded.
    		if(uploaded==false){//说明此纹理, 没有被更换过.
    			GlUtils2.deleteTexture(textureId);
    			textureId =-1 ;
    		}
        }
    }
	 
   @Override
   public final void getThumbnailAsync(OnBridaTixSDKThumbnailBitmapListener listener)
   {
	   //----如果当前的参数没有变化,则直接使用以前创建的位图.
	   if(dirty.get() || thumbnailList==null || lastThumbnailDuration!=this.thumbnailDurationUs)
	   {
		   new ArrayList<Bitmap>();
		 
		   if(thumbnailBitmap ==null || thumbnailBitmap.isRecycled()){
			   if(source != null){
				   synchronized (source) {//the render thread's updateTransform releases it
					   if(thumbnailBitmap ==null || thumbnailBitmap.isRecycled())
					   thumbnailBitmap = MediaUtils.createThumbnail(source.getBitmap(), 192,192);
				   }
			   }
		   }
		   if(thumbnailBitmap == null) {
				LSOLog.e( "get  thumbnail error . input asset is null");
			}
		   
		   Bitmap bmp=thumbnailBitmap;
			if(bmp!=null)
			{
				float lenInsecond=this.thumbnailDurationUs/1000000.0f;
				int count=(int)lenInsecond;
				float fr=MediaUtils.fractionOf(lenInsecond);//得到小数部分.
				
				if(thumbnailList ==null){
					thumbnailList=new ArrayList<Bitmap>();
				} 
				thumbnailList.clear();
				thumbnailList.add(bmp);
				
				for(int i=1; i<count; i++)
				{
					thumbnailList.add(bmp);
				}
				if(fr >=0.05f){
					Bitmap cut=MediaUtils.scaleBitmap(bmp, (int)(bmp.getWidth() * fr), bmp.getHeight());
					thumbnailList.add(cut);
				}
			}
	      lastThumbnailDuration=this.thumbnailDurationUs;	  
	      dirty.set(false);
	   }
	   
	   // If thumbnailBitmap is still null, thumbnailList can stay null here, so it is only used
	   // when present.
	   if(thumbnailList != null){
	   MediaUtils.fitThumbnailList(thumbnailList,this.thumbnailDurationUs);
	   
	   for(Bitmap item :thumbnailList)
	   {
		   listener.onThumbnailBitmap( item);
	   }
	   }
       listener.onCompleted(true);	   
   }

	/**
	 * 返回count个缩略图.
	 */
	@Override 
	public final List<Bitmap> getThumbnailListWithCount(int count)
	{
		// Holds count references to the same thumbnail bitmap, not copies; it stays empty when no
		// thumbnail can be made or count is 0 or less.
		List<Bitmap> singleTimeList=new ArrayList<Bitmap>();//只保留最近生成的数据. 
		 
		if(thumbnailBitmap ==null || thumbnailBitmap.isRecycled())
		{
			if(source != null){
				synchronized (source) {
					if(thumbnailBitmap ==null || thumbnailBitmap.isRecycled())
					thumbnailBitmap = MediaUtils.createThumbnail(source.getBitmap(), 192,192);
				}
			}
		}
		if(thumbnailBitmap != null)
		{
			for(int i=0;i<count;i++){
				singleTimeList.add(thumbnailBitmap);
			}	
		}
		
		return singleTimeList;
	}
		
	/**
	 * 替换当前位图, 在下一帧更新纹理.
	 * @param bmp
	 * @param premultiplied
	 */
	@Override
    public final void switchBitmapWithRecycle(Bitmap bmp, boolean premultiplied)
	{
		// Only queues the bitmap; the texture swap happens in the next updateTransform, and a
		// later call before that frame replaces the earlier bitmap.
		synchronized (switchLock) {
			nextBitmap = bmp;
            nextPremultiplied = premultiplied; 
            bitmapPending.set(true);
        }
        
    }
}
