/*
 * Draws one layer of an animation described by an AeLayer whose source is a bitmap, a video or an
 * image. updateFrame picks the AeFrameData for the current time. renderFrame returns at once while
 * no frame is picked; otherwise it applies the frame's size, centre, rotation, scale and
 * visibility. It then turns the source into a texture, passes it through a ScaleRenderer sized to
 * the aligned source size, and hands the result to the base class for drawing. The ScaleRenderer
 * exists only after the first render, so setters do nothing before then and getters fall back to
 * the source size or zero.
 */
package com.lansosdk.box;

import android.graphics.Bitmap;

import com.lansosdk.aex.layer.AeLayer;
import com.lansosdk.aex.model.layer.AeFrameData;

/**
 * 媒体图层类,继承自BaseLayer
 *
 * 主要显示 图片文件和视频文件
 */
public final class MediaLayer extends BaseLayer{

	   private AeLayer source;
	   private AeFrameData frame;
	   
	    private  ScaleRenderer renderer=null;
	    private boolean prepared;
	    
		private boolean pendingUpdate=false;  //第一次为false.
		private final Object lock=new Object();
		private int textureId=-1;
		private volatile boolean stopped=false;
		private long lastFrameTime=-1;
		
		private boolean isBitmapSource;
		private int bitmapTextureId=-1;
		private int frameWidth;  //图层的显示宽度
		private int frameHeight;//图层的显示高度
		
		private int sourceWidth;//源文件的宽度
		private int sourceHeight;//源文件的高度

		private String sourcePath;//图层显示的源文件路径(可能是视频,可能是图片)
		
	/** 构造函数 */
	public MediaLayer(AeLayer aelayer) {
		super(1);
		
		//1: 根据传入的图层设置图层的属性.
		isBitmapSource=aelayer.isBitmap();
		//1.1 判断资源是否是一个Bitmap类型,如果是,则宽高(sourceWidth,sourceHeight)设置为bitmap的大小.
		if(isBitmapSource==false){
			sourceWidth=aelayer.width;
			sourceHeight=aelayer.height;
			sourcePath=aelayer.filePath;
		}else{
			sourceWidth=aelayer.bitmap.getWidth();   
			sourceHeight=aelayer.bitmap.getHeight();
			isImage=true;
		}
		
		super.setSource(null, sourceWidth, sourceHeight,aelayer.durationUs);
		setStartTimeUs(aelayer.startTimeUs);
		
		//2: 初始化其他环境:
		this.source=aelayer;
	}

	
	@Override
	protected final int prepare()
	{
		super.prepare();
		if(source!=null){
			source.stop();
		}
		synchronized (lock) {
				// stopped is set after the source is stopped, and notify wakes one thread waiting
				// on lock, if there is one.
				stopped = true;
			    lock.notify();
		}
		return 0;
	}

	@Override
	protected final void pause()
	{
		if(source!=null){
			source.suspend();
		}
	}
 
	@Override
	protected final void resume()
	{
		 if(source!=null){
			 source.pause();
		 }
	}


	@Override
	public final void setAlpha(float alpha)
	{
		if (renderer != null) 
		{
			renderer.setAlpha(alpha);
			return;
		}
	}


	@Override
	public final void setPosition(float xpos, float ypos)
	{
		if (renderer != null)
		{
			// Maps display coordinates to render coordinates; example: with renderWidth 1080 and
			// displayWidth 540, an xpos of 100 gives 200.
			float x_show = (xpos * renderWidth) / displayWidth;
			float y_show = (ypos * renderHeight) / displayHeight;
			renderer.setPosition(x_show, y_show);
			return;
		}
	}


	@Override
	public final void setAnchor(float cx, float cy)
	{
		if (renderer != null)
		{
			renderer.setAnchor(cx, cy);
		}
		return;
	}


	/** Size of the picture inside the layer, e.g. as two fingers pinch it. */
	public final void setScaledValue(float width, float height)
	{
		if (renderer != null)
		{
			renderer.setScaledSize(width, height);
		}
	}

	/** Turn of the picture inside the layer in degrees, e.g. as two fingers turn it. */
	public final void setRotate(float degree)
	{
		if (renderer != null)
		{
			renderer.setRotation(degree);
		}
	}

	public final float getRotate()
	{
		return renderer != null ? renderer.rotation : 0.0F;
	}

	@Override
	protected final void renderFrame()
	{
		if(frame==null)
			return;
		
		super.renderFrame();
		
		// Layer size is the source size times the frame's per-axis scale; example: a 400-wide
		// source at scaleX 0.5 gives 200.
		setLayerSize(frame.scaleX * sourceWidth,frame.scaleY * sourceHeight);
		setCenter(frame.centerX,frame.centerY);
		setRotation(frame.rotation);               //角度
		setScale(frame.scale);                //尺寸
		setVisible(frame.visible);
		prepared = true;         //如果prepared==true,则在updateFrame中会调用detachSource()方法.
			
		int outTexId=-1;
		if(isBitmapSource){    // 首帧时进入此处,而后面的帧一般不再进入.
			// The bitmap is reloaded when no texture exists yet or the source reports a change.
			// The old texture and renderer are then dropped, so the new ones match the new bitmap
			// size.
			if(bitmapTextureId==-1||source.needsUpdate()){ //需要重新load图片
				source.update();
				 sourceWidth=source.bitmap.getWidth();
				 sourceHeight=source.bitmap.getHeight();
				 super.setSource(null, sourceWidth, sourceHeight,source.imageDurationUs);
				 frameWidth=source.bitmap.getWidth();
				 frameHeight=source.bitmap.getHeight();
				 
				 if(bitmapTextureId!=-1){
					 GlUtils2.deleteTexture(bitmapTextureId);
					 bitmapTextureId=-1;
				 }
				 bitmapTextureId=GlUtils2.loadTexture(source.bitmap, -1, false);//把bitmap转成纹理ID
				 
				 
				 if(renderer!=null){
					 renderer.release();
					 renderer = null;
				 }
				 
				// The output size is aligned by MediaUtils.alignSize, so it can differ slightly from
				// sourceWidth and sourceHeight.
				int screenWidth=MediaUtils.alignSize(sourceWidth);
				int screenHeight=MediaUtils.alignSize(sourceHeight);
				 renderer=new ScaleRenderer(frameWidth,frameHeight,screenWidth,screenHeight);
				 renderer.setScaleType(LSOScaleType.ORIGINAL); //设置 图层的缩放类型
			}
			outTexId=renderer.render(bitmapTextureId);//通过renderer,把上一步获取到的纹理,输出到outTexId中.
			textureId=outTexId;
		}else {
			 if (source.imageSource == null)
			 {
				if(source.videoSource!=null)
				{
					 // Example: a currentTimeUs of 5,000,000 and a startTimeUs of 2,000,000 give a
					 // syncPts of 3,000,000 us.
					 long syncPts = currentTimeUs - source.startTimeUs;//计算当前time减去开始的时间(即播放多久)
					 
					 if(source.needsUpdate()) {  
							// After a source update the renderer is dropped, so it is rebuilt
							// below from the current video size.
							source.update();
							if(renderer!=null){
								renderer.release();
								renderer=null;
							}
					  }
					 
					 outTexId=source.updateVideoTexture(syncPts);//更新视频帧,返回对应的纹理ID
					 if(renderer==null){
						 int screenWidth=MediaUtils.alignSize(sourceWidth);
						 int screenHeight=MediaUtils.alignSize(sourceHeight);
						 renderer=new ScaleRenderer(source.videoSource !=null?source.videoSource.getWidth():320,source.videoSource !=null?source.videoSource.getHeight():320,screenWidth,screenHeight);//创建之
						 renderer.setScaleType(source.config.scaleType); //设置 图层的缩放类型
					 }
					 outTexId=renderer.render(outTexId);//输出到FBO的纹理中,并返回这个新的fbo id
					 textureId=outTexId;
				}
		     }else{ //bitmap or gif;此时需要更新这个bitmap
		    	// The texture is reloaded only for a non-null bitmap that is not recycled, and
		    	// loadTexture is passed the current id; otherwise the previous texture is drawn
		    	// again.
		    	if(bitmapTextureId==-1||source.needsUpdate()){ //需要重新load图片
		    		source.update();
		    		Bitmap bitmap =source.getBitmap();
		    		if (bitmap != null && !bitmap.isRecycled()) {
		    				 frameWidth=bitmap.getWidth();
							 frameHeight=bitmap.getHeight();
							 bitmapTextureId=GlUtils2.loadTexture(bitmap, bitmapTextureId,true);
					}
		    	}//end of loadtexture
					
		    	// Built once, from the size of the first loaded image.
		    	if(renderer==null){
					int screenWidth=MediaUtils.alignSize(sourceWidth);
					int screenHeight=MediaUtils.alignSize(sourceHeight);
					renderer=new ScaleRenderer(frameWidth,frameHeight,screenWidth,screenHeight);
					renderer.setScaleType(source.config.scaleType); //设置 图层的缩放类型
		    	}
				outTexId=renderer.render(bitmapTextureId);//输出到FBO的纹理中,并返回这个新的fbo id
				textureId=outTexId;
		     }
		}
		
		// The scaled texture goes to the base class, and its renderFrame then draws it.
		setTextureId(textureId);
		super.renderFrame();//执行滤镜绘制
	}
	

	@Override
	protected final void cleanup()
	{
		// Base cleanup runs first, then dispose pauses the source, and only then are the renderer
		// and bitmap texture owned here deleted.
		super.cleanup();
		dispose();
		 if(renderer!=null){
				renderer.release();
				renderer=null;
		  }
		 if(bitmapTextureId!=-1){
				GlUtils2.deleteTexture(bitmapTextureId);
				bitmapTextureId=-1;
		  }
	}

	@Override
	protected final void dispose()
	{
		super.dispose();
		if(source!=null){
			source.pause();
		}
	}

	@Override
	protected final void reset()
	{
		super.reset();
		pendingUpdate = true;
	}

	@Override
	protected final boolean updateFrame()
	{
		// After reset, a repeated time reuses the frame picked earlier instead of asking the
		// source again.
		if ((pendingUpdate == true) && (lastFrameTime == currentTimeUs)) {
			return frame != null;
		}
		pendingUpdate = false;
		lastFrameTime = currentTimeUs;
		if ((source != null) //
		&& (source.isActive()) //
		&& (currentTimeUs >= source.startTimeUs)) {
			// The index is the time's share of the duration times the frame count, truncated;
			// example: 2,000,000 of 4,000,000 us with 100 frames gives 50.
			int frameIndex = (int)((float) currentTimeUs / source.durationUs * source.frameCount);  //获取当前相对的帧,查看该图层当前帧的信息.
			frame = source.getFrameData(frameIndex);
			if (frame == null) {
				return false;
			}
			if (frame.visible) //当前帧可见
			{
				return true;
			}
			// An invisible frame disposes only once after a render, and clearing prepared stops
			// that from repeating on later invisible frames.
			if ((prepared)) {  //当前帧不可见, 则结束操作
				dispose();
				prepared = false;
			}
			return false;
		}
		return false;
	}

	/**
	 * 获取在屏幕上面显示的坐标位置
	 * @return
	 */
	@Override
	public final LSOPoint getPosition()
	{
		if (renderer != null) {
			
			// Reverses the mapping in setPosition, converting the renderer's position back to
			// display coordinates.
			float xTh=(renderer.positionX*displayWidth)/renderWidth;
			float yTh=( renderer.positionY*displayHeight)/renderHeight;
			return new LSOPoint(xTh, yTh);
		}
		// Before any render, the centre of the source is reported.
		return new LSOPoint(sourceWidth / 2.0F, sourceHeight / 2.0F);
	}

	
	/**
	 * 获取图层显示的宽度
	 * @return
	 */
	@Override
	public final float getFrameWidth()
	{
		if (renderer != null) {
			return renderer.width;
		}
		return sourceWidth;
	}

	
	/**
	 * 获取图层显示的高度
	 * @return
	 */
	@Override
	public final float getFrameHeight()
	{
		if (renderer != null) {
			return renderer.height;
		}
		return sourceHeight;
	}

	/**
	 * 获取图层的透明度
	 * @return
	 */
	@Override
	public final float getAlpha()
	{
		if (renderer != null) {
			return renderer.alpha;
		}
		return 0.0F;
	}

	
	public final AeLayer getSource(){
		return source;
	}
	
}
