/*
 * Base class for one layer of a timeline compositor. It keeps the layer's timing (start in the
 * composition, display length, cut range, looping), its geometry (view and content sizes, centre,
 * scale, rotation) and its effect state (filters, colour adjustments, beauty, mosaics, green
 * matting, mask, animations, effects, transition and background). Public setters can run on any
 * thread: they record requests under `lock`, `backgroundLock`, `mMaskLock` or atomic flags. The
 * render thread applies those requests per frame. `refreshDisplayState` merges the queued filter
 * and mosaic lists and decides visibility. `prepareFrame` stores the input texture and builds or
 * drops helper objects. `updateTransform` feeds that texture through the effect chain and the
 * transform renderer, and `updateRenderTarget` draws backgrounds and the result into the layer's
 * framebuffer.
 */
package com.lansosdk.box;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import com.lansosdk.LanSongFilter.LSOXMaskBlendFilter;
import com.lansosdk.LanSongFilter.LanSongBlurFilter;
import com.lansosdk.LanSongFilter.LanSongFilter;
import com.lansosdk.LanSongFilter.LanSongGaussianBlurFilter;
import com.lansosdk.box.filter.BitmapTexture;
import com.lansosdk.box.filter.GreenMattingBlendFilter;
import com.lansosdk.box.filter.GreenMattingFilter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 图层的抽象基类.
 */
public abstract class LSOLayer extends CallbackDispatcher implements ILayerInterface {
	protected String tag = "";
	private int layerType;
	/**
	 * Read only by `updateRenderTarget`, where a false value suppresses drawing while
	 * `visibilityOnlyExport` is set.
	 */
	private AtomicBoolean renderable = new AtomicBoolean(false);
	/**
	 * This class only ever sets the flag to true, on changes to timing, cut range, transition,
	 * speed or reverse; clearing it is left to subclasses.
	 */
	protected AtomicBoolean dirty = new AtomicBoolean(true);

	protected String originalPath = null;
	/**
	 * Set when the source size changes; `updateTransform` then rebuilds the transform renderer and
	 * clears it.
	 */
	private AtomicBoolean needsResize = new AtomicBoolean(false);

	/**
	 * Holds only `View.VISIBLE` or `View.INVISIBLE`, because `setVisibility` maps every other
	 * value to `VISIBLE`.
	 */
	private AtomicInteger visibility = new AtomicInteger(View.VISIBLE);

	/**
	 * Composition time of the frame being rendered, in microseconds; `refreshDisplayState` clamps
	 * it to `displayEndUs`.
	 */
	protected long currentTimeUs = 0;
	protected long originalDurationUs;
	/**
	 * Taken only while either original dimension is still zero, so the first asset's size sticks
	 * across later `setAssetInfo` calls.
	 */
	protected int originalWidth = 0;
	protected int originalHeight = 0;

	private Object userObject = null;

	/**
	 * Reapplied by `updateTransform` whenever the transform is rebuilt or the view size changes,
	 * so fit or fill sizing survives those events.
	 */
	private LSOScaleType scaleType = LSOScaleType.NONE;

	protected long displayDurationUs;
	private long startTimeOfComp = 0;

	/**
	 * End of the layer on the composition timeline; it bounds `currentTimeUs` and gives the
	 * looping display length.
	 */
	private long displayEndUs;

	/**
	 * Length of the tail of the display during which the transition mask is drawn; 0 when no
	 * transition is set.
	 */
	protected long transitionDurationUs = 0;

	private AtomicBoolean looping = new AtomicBoolean(false);

	protected long thumbnailDurationUs;

	/**
	 * A concat layer with index 0 is also visible exactly at its start time (see
	 * `refreshDisplayState`).
	 */
	protected int layerIndex = 0;
	/**
	 * Display length of the following layer; it caps the transition at one third of it, and a
	 * non-positive value cancels the transition.
	 */
	private long nextLayerDurationUs;

	protected long cutEndTimeUs = 0;
	protected long cutStartTimeUs = 0;

	private LSORect cropRect;

	/**
	 * Final render target of this layer at content size; `updateRenderTarget` recreates it when
	 * the content size changes.
	 */
	protected FrameBuffer4 layerTransform = null;
	/**
	 * Places, scales, rotates and flips the layer in view space; it stays null until `setViewSize`
	 * or `setLayoutSize` runs, so most setters do nothing before that.
	 */
	private TransformRenderer transform;

	private AtomicBoolean selected = new AtomicBoolean(false);



	private boolean mirrorY;
	private boolean mirrorX;
	private float opacityPercent = 1.0f;
	private AtomicBoolean touchEnabled = new AtomicBoolean(true);
	private AtomicBoolean touching = new AtomicBoolean(false);
	private AtomicBoolean rendering = new AtomicBoolean(false);

	/**
	 * Magnifier overlay, built lazily in `prepareFrame` while area zoom is enabled and torn down
	 * when it is disabled.
	 */
	private OverlayLayer areaZoomView=null;
	private AtomicBoolean areaZoomEnabled = new AtomicBoolean(false);
	private float areaZoomCenterX;
	private float areaZoomCenterY;
	private float areaZoomScale=2.0f;

	protected float touchRotateAngle=0;
	private LSOLayerPosition position=LSOLayerPosition.NONE;

	/**
	 * Content size is the real render resolution; view size is the coordinate space of position
	 * and layer size, with y growing downward.
	 */
	private int contentWidth;
	private int contentHeight;
	protected int viewWidth;
	protected int viewHeight;
	protected float layerWidth;
	protected float layerHeight;
	/**
	 * True only between `setPosition(LSOLayerPosition)` and the coordinate call it makes, so a
	 * direct coordinate call resets `position` to NONE.
	 */
	private boolean positionPreset=false;
	private float positionY;
	private float positionX;
	protected float rotation;
	protected int sourceWidth;
	protected int sourceHeight;

	private Callback changeListener=null;
	private BitmapSource backgroundBitmapSource = null;
	private BitmapTextureLayer bitmapBackground = null;
	private BlurLayer blurBackground = null;

	private ProgressListener playbackListener=null;
	private boolean visibilityOnlyExport=false;
	/**
	 * Background mode chosen by the setters: 0 none, 1 colour, 2 bitmap, 3 blur of the layer's own
	 * texture.
	 */
	private int backgroundType=0;
	/**
	 * Remembers that the layer was visible on an earlier frame, so `onDisplayEnd` fires once on
	 * the visible-to-hidden change.
	 */
	private AtomicBoolean wasDisplayed = new AtomicBoolean(false);
	/**
	 * Texture id carried through the frame: `prepareFrame` stores the input, and each stage of
	 * `updateTransform` replaces it with its output.
	 */
	private int transformId;

	/**
	 * Size produced by the last `setScaleType`; `resetScaleSize` returns to it, or to the source
	 * size while it is zero.
	 */
	private float defaultScaleWidth;
	private float defaultScaleHeight;
	/**
	 * Values above 0 turn on the blurred background; `updateTransform` pushes changes to an
	 * existing blur layer each frame.
	 */
	private float blurLevel=0;
	
	private String backgroundBitmapPath;
	/**
	 * Guards the background fields shared between the background setters and `prepareFrame`.
	 */
	private Object backgroundLock=new Object();
	private float backgroundRed;
	private float backgroundGreen;
	private float backgroundBlue;
	private float backgroundAlpha;
	
	private float beautyLevel=0;
	private BeautyFilterChain beautyFilter;
	
	/**
	 * The `Percent2X` fields only mirror what was last sent to `adjustFilter`, so the getters
	 * return 1.0 until a setter runs.
	 */
	private float brightnessPercent2X =1.0f;
	private float contrastPercent2X = 1.0f;
	private  float saturationFilterPercent2X= 1.0f;
	private  float whiteBalancePercent2X= 1.0f;
	private  float hueFilterPercent2X1 = 1.0f;

	private float exposurePercent2X=1.0f;
	private float sharpPercent2X=1.0f;

	/**
	 * Created on first use by `ensureAdjustFilter`; while null, the adjustment stage is skipped in
	 * the effect chain.
	 */
	private FilterAdjustments adjustFilter;

	/**
	 * Guards the filter and mosaic lists, animations, effects and the whole effect chain;
	 * `releaseResources` takes `mMaskLock` inside it, so that order must be kept.
	 */
	private Object lock=new Object();
	/**
	 * Filters move through three lists: queued here by the setters, drawn from `activeFilters`,
	 * and released from `filtersToRemove` on the render thread in `refreshDisplayState`.
	 */
	private List<FilterNode> pendingFilters=new ArrayList<FilterNode>();
	private List<FilterNode> filtersToRemove=new ArrayList<FilterNode>();
	private List<FilterNode> activeFilters=new ArrayList<FilterNode>();


	private List<LSOEffect> effects=new ArrayList<>();
	private List<LSOAnimation> animations=new ArrayList<>();
	/**
	 * Current end and head animations, remembered so that setting a new one marks the previous one
	 * removed.
	 */
	private LSOAnimation endAnimation = null;
	private LSOAnimation headAnimation = null;
	
	private FrameBuffer5 transition=null;
	/**
	 * Green matting is built as three nodes (matting body, blend, texture) in `prepareFrame` and
	 * dropped there when disabled; the default level is 70.
	 */
	private AtomicBoolean greenMattingEnabled = new AtomicBoolean(false);
	private ArrayList<FilterNode> greenMattingFilters=new ArrayList<>();
	private GreenMattingFilter greenMattingBody;
	private int greenMattingLevel=70;
	
	/**
	 * Mask requests are handed over through `mMaskMode`: 1 means a new bitmap is waiting, 2 means
	 * remove, 0 means nothing; `prepareFrame` consumes the request and resets the mode to 0.
	 */
	private FilterNode maskFilter=null;
	private Object mMaskLock=new Object();
	private Bitmap mMaskBitmap=null;
    private int mMaskMode=0;
	private boolean mMaskNeedRecycled=false;

	
	/**
	 * Mosaic rectangles use the same three-list handoff as filters: pending, to remove, active.
	 */
	private List<LSOMosaicRect> pendingMosaicRects = new ArrayList<>();
	private List<LSOMosaicRect> mosaicRectsToRemove =new ArrayList<LSOMosaicRect>();
	private List<LSOMosaicRect> mosaicRects = new ArrayList<>();
	/**
	 * When true, green matting runs after filters, mosaics and animations instead of first in the
	 * effect chain.
	 */
	private boolean afterGreenMatting=false;

	/**
	 * The type code selects behaviour across the class: 1 concat video, 2 concat bitmap, 3 bitmap,
	 * 5 video effect, 7 video. The background starts as fully transparent black.
	 */
	protected LSOLayer(int type) {
		this.layerType = type;
		layerTransform = new FrameBuffer4();
		backgroundRed=0f;
		backgroundGreen=0f;
		backgroundBlue=0f;
		backgroundAlpha=0f;
	}
	
	//应用该图层的效果,
	private int applyLayerEffects(int texId){
		 synchronized (lock) {
		     // Filters and mosaics get time relative to the layer start; animations and effects
		     // receive the absolute composition time instead.
		     long filterDisplayTimeUs =  currentTimeUs - startTimeOfComp;
			 if(!afterGreenMatting) {
				 if (!greenMattingFilters.isEmpty()) {
					 for (int i = 0; i < greenMattingFilters.size(); i++) {
						 texId = greenMattingFilters.get(i).drawFrame(originalWidth, originalHeight, texId, filterDisplayTimeUs);
					 }
				 }
			 }
			 if(beautyFilter!=null){
		    	 texId=beautyFilter.applyFilters(sourceWidth,sourceHeight, texId,filterDisplayTimeUs);
		     }
			 if(adjustFilter!=null){
				 texId=adjustFilter.applyFilters(sourceWidth,sourceHeight, texId,filterDisplayTimeUs);
			 }

			 if(this.activeFilters.size()>0){
				 for(FilterNode filter:activeFilters){
					 texId=filter.drawFrame(sourceWidth,sourceHeight, texId,filterDisplayTimeUs);
				 }
			 }
		     if (mosaicRects.size()>0) {
				 for (LSOMosaicRect rect:mosaicRects) {
					 texId = rect.drawFrame(sourceWidth, sourceHeight, texId, filterDisplayTimeUs);
				 }
			 }
			 
			 if(animations!=null && animations.size()>0){
				 // Marked animations are destroyed here on the render thread under the lock;
				 // iterating backwards keeps removal from skipping elements.
				 for(int i=animations.size()-1;i>=0;i--){
					 LSOAnimation animation=animations.get(i);
					 if(animation.isRemoved()){
						 animation.destroy();
						 animations.remove(animation);
					 }
				 }
				 for(LSOAnimation animation:animations){
			    	 texId=animation.drawFrame(sourceWidth,sourceHeight, texId,currentTimeUs);
				 }
			 }
			 if(this.afterGreenMatting) {
				 if (!greenMattingFilters.isEmpty()) {
					 for (int i = 0; i < greenMattingFilters.size(); i++) {
						 texId = greenMattingFilters.get(i).drawFrame(originalWidth, originalHeight, texId, filterDisplayTimeUs);
					 }
				 }
			 }
			 	if(maskFilter!=null){
		    	 	texId=maskFilter.drawFrame(originalWidth, originalHeight, texId,filterDisplayTimeUs);
		     	}
			     
			   if (effects!=null && effects.size()>0) {
					 // Effects flagged for reset are released and dropped before drawing, with the
					 // same backward walk.
					 for(int i = effects.size()-1; i >= 0; i--){
						 LSOEffect effect=effects.get(i);
						 if(effect.isResetRequested()){
							 effect.releaseRenderers();
							 effects.remove(effect);
						 }
					 }
					 for(LSOEffect effect:effects){
						 texId = effect.renderFrame(sourceWidth, sourceHeight, texId, currentTimeUs);
					 }
				 }
			     if(transition!=null){
			    	 // The mask covers only the last `transitionDurationUs` of the display. For
			    	 // example, start 2,000,000, duration 5,000,000 and transition 1,000,000 make
			    	 // it begin after 6,000,000; at 6,500,000 it receives offset 500,000.
			    	 if(currentTimeUs > (startTimeOfComp + displayDurationUs-transitionDurationUs)){
			    		 long ts=currentTimeUs - (startTimeOfComp + displayDurationUs-transitionDurationUs);
			    		 texId=transition.processFrame(texId, sourceWidth,sourceHeight, ts);
			    	 }
			     }
			return texId;
		}
	}
	
	/**
	 * Limits a transition to 3 seconds, a third of this layer's display and a third of the next
	 * layer's display, and never below 0. For example, a request of 1,000,000 with display
	 * 2,400,000 and next 6,000,000 gives 800,000. A next-layer duration of 0 forces 0.
	 */
	private long clampTransitionDuration(long duration) {
		if (duration > 3000000L) {
			duration = 3000000L;
		}
		if (duration > displayDurationUs / 3) {
			duration = displayDurationUs / 3;
		}
		if (duration > nextLayerDurationUs / 3) {
			duration = nextLayerDurationUs / 3;
		}
		if (duration <= 0) {
			duration = 0;
		}
		return duration;
	}

	/**
	 * 路径是否是LSO EffectJson文件.
	 * @param jsonPath
	 * @return
	 */
	public static boolean isEffectJson(String jsonPath){
		return FileUtils.fileExist(jsonPath) && MediaUtils.isEffectJsonFile(jsonPath);
	}
	
	/**
	 * Creates the adjustment chain under the lock, so a setter and the render thread cannot see
	 * two different instances.
	 */
	private void ensureAdjustFilter() {
		synchronized (lock) {
			if (this.adjustFilter == null) {
				this.adjustFilter = new FilterAdjustments();
			}
		}
	}

	/**
	 * Releases every GPU-side object and clears the active lists, nulling fields so that
	 * `isUninitialized` reports true afterwards. Resetting `rendering` lets a later `startRender`
	 * reinitialise the transform.
	 */
	protected void releaseResources() {
		 synchronized (lock) {
			  if(adjustFilter!=null){
				  adjustFilter.release();
				  adjustFilter=null;
			  }
			  if(beautyFilter!=null){
				  beautyFilter.release();
				  beautyFilter=null;
			  }
			
				for (FilterNode filter : filtersToRemove) {
					filter.release();
				}
				filtersToRemove.clear();

			for (FilterNode filter : activeFilters) {
				filter.release();
			}
			activeFilters.clear();

           for(LSOMosaicRect rect:mosaicRectsToRemove){
        	   rect.release();
           }
			mosaicRectsToRemove.clear();
			for(LSOMosaicRect rect:mosaicRects){
				rect.release();
			}
			mosaicRects.clear();

			 if(animations!=null && animations.size()>0){
				 for(int i=animations.size()-1;i>=0;i--){
					 LSOAnimation animation=animations.get(i);
					 animation.destroy();
				 }
			 }
			 if(effects!=null && effects.size()>0){
				 for(int i=effects.size()-1;i>=0;i--){
					 LSOEffect effect=effects.get(i);
					 effect.releaseRenderers();
				 }
			 }
			  for(FilterNode filterNode:greenMattingFilters){
				  filterNode.release();
			  }
			  greenMattingFilters.clear();
			  // The mask lock is nested inside `lock` here, so other code must not take them in
			  // the opposite order.
			  synchronized(mMaskLock){
				  if(maskFilter!=null){
					  maskFilter.release();
					  maskFilter=null;
				  }
			  }
			  if(areaZoomView!=null){
				  if(areaZoomView.transform!=null){
					  areaZoomView.transform.release();
					  areaZoomView.transform=null;
				  }
				  areaZoomView=null;
			  }
			  if(transition!=null){
				  transition.release();
				  transition=null;
			  }
			  if(transform!=null){
				  transform.release();
				  transform=null;
			  }
			  if(blurBackground!=null){
		    	  blurBackground.release();
		    	  blurBackground=null;
		      }
		       
		      if (bitmapBackground != null) {
		    	  bitmapBackground.release();
		    	  bitmapBackground=null;
		      }
		     if(layerTransform!=null){
		    	 layerTransform.release();
		    	 layerTransform=null;
		     }
		}
		rendering.set(false);
	}

	/**
	 * 渲染前准备图层的纹理和相关效果.
	 * @param texId
	 */
	protected final void prepareFrame(int texId) {
		transformId=texId;
		if(areaZoomEnabled.get()){
			if(areaZoomView==null){
				 // The magnifier is half the view width and a third of the view height, pinned to
				 // the right-bottom corner.
				 areaZoomView=new OverlayLayer(originalWidth, originalHeight,viewWidth/2, viewHeight/3);
				 areaZoomView.setup(viewWidth, viewHeight, contentWidth, contentHeight);
				 areaZoomView.init();
				 areaZoomView.setPosition(LSOLayerPosition.RIGHT_BOTTOM);
				 areaZoomView.setScale(areaZoomScale);
			}
		}else{
			if(areaZoomView!=null){
				if(areaZoomView.transform!=null){
					areaZoomView.transform.release();
					areaZoomView.transform=null;
				}
				areaZoomView=null;
			}
		}
		synchronized(backgroundLock){
	         if(backgroundType==2){ 
	        	 // Each `setBackGroundBitmap` call creates a new source object, so comparing
	        	 // references detects a new image and rebuilds the texture layer.
	        	 if(bitmapBackground!=null &&(backgroundBitmapSource!=bitmapBackground.source)){
	        		 bitmapBackground.release();
	        		 bitmapBackground=null;
	        	 }
	        	 if(bitmapBackground==null && (backgroundBitmapSource!=null)){
	        		 bitmapBackground = new BitmapTextureLayer(backgroundBitmapSource);
	    			 bitmapBackground.onPrepare();
	    			 bitmapBackground.setViewSize(viewWidth,viewHeight,contentWidth,contentHeight);
	    			 bitmapBackground.initialize();
				}	
			 }else{
				 if(bitmapBackground!=null){
					 bitmapBackground.release();
					 bitmapBackground=null;
					 if(backgroundBitmapSource!=null){
						 backgroundBitmapSource.release();
						 backgroundBitmapSource=null;
					 }
				 }
			}
	         // The blur layer is built once with the current level; later level changes reach it
	         // through `updateTransform`.
	         if(backgroundType==3){
	        	 if(blurBackground==null){
	        		    blurBackground=new BlurLayer();
	        		    blurBackground.setOriginalInfo(null, sourceWidth, sourceHeight, displayDurationUs);
		    			blurBackground.onPrepare();
		    			blurBackground.setViewSize(viewWidth,viewHeight,contentWidth,contentHeight);
		    			blurBackground.initialize();
		    			blurBackground.setBlurFactor(this.blurLevel);
	        	 }
	         }else{
					 if(blurBackground!=null){
						 blurBackground.release();
						 blurBackground=null;
					 }
			 }
       }

			if(!greenMattingEnabled.get() &&  greenMattingFilters.isEmpty() ==false){
				for(FilterNode filterNode:greenMattingFilters){
					filterNode.release();
				}
				greenMattingFilters.clear();
			}
			// Nodes are built in the order body, blend, texture, and `applyLayerEffects` draws
			// them in list order.
			if(greenMattingEnabled.get() && greenMattingFilters.isEmpty()){

				this.greenMattingBody=new GreenMattingFilter();
				this.greenMattingBody.setLevel(this.greenMattingLevel);

				FilterNode bodyNode=new FilterNode(this.greenMattingBody);
				bodyNode.init();
				greenMattingFilters.add(bodyNode);

				FilterNode blend=new FilterNode(new GreenMattingBlendFilter());
				blend.init();
				greenMattingFilters.add(blend);

				BitmapTexture texture=new BitmapTexture();
				texture.setBitmapWithRecycle(MediaUtils.getMattingBitmap(),true);

				FilterNode textureNode=new FilterNode(texture);
				textureNode.init();
				greenMattingFilters.add(textureNode);
			}
		synchronized(mMaskLock){
			// The pending bitmap is uploaded to the GPU and the field cleared, so it is uploaded
			// only once; any earlier mask filter is released first.
			if(this.mMaskMode==1 && this.mMaskBitmap!=null){
				if(this.maskFilter!=null){
					this.maskFilter.release();
					this.maskFilter=null;
				}
				LSOXMaskBlendFilter mask=new LSOXMaskBlendFilter();
				mask.setBitmapOnGPU(this.mMaskBitmap, this.mMaskNeedRecycled);
				this.maskFilter=new FilterNode(mask);
				this.mMaskBitmap=null;
			}
			if(this.mMaskMode==2 && this.maskFilter!=null){
				this.maskFilter.release();
				this.maskFilter=null;
			 }
		     this.mMaskMode=0;
		}
	         // Zoom and blur background receive the unprocessed input texture, not the output of
	         // the effect chain.
	         if(this.areaZoomView!=null){
	        	 this.areaZoomView.setFilterId(texId);
	         }
	         if(this.blurBackground!=null){
	        	 this.blurBackground.setTextureId(texId);
	         }
	}
	
	/**
	 * 协议内部使用, 
	 * @param
	 */
	protected final void setSourceSize(int w,int h) {
		this.needsResize.set(true);
		this.sourceWidth = w;
		this.sourceHeight=h;
		this.layerWidth = sourceWidth;
		this.layerHeight = sourceHeight;
		
		if(this.blurBackground!=null){
		    this.blurBackground.setSourceSize(sourceWidth,sourceHeight);	
		}
		if(this.bitmapBackground!=null){
			this.bitmapBackground.setSourceSize(sourceWidth,sourceHeight);
		}
	}

	/**
	 * 协议内部使用.
	 * @param width  视图的 宽度
	 * @param height  视图的 高度
	 * @param contentWidth 渲染的实际宽度
	 * @param contentHeight 渲染的实际高度.
	 */
	protected final void setViewSize(int width,int height,int contentWidth,int contentHeight) {
		this.viewWidth = width;
		this.viewHeight = height;
		this.positionX = width / 2.0f;
		this.positionY = height / 2.0f;
		this.contentWidth=contentWidth;
		this.contentHeight=contentHeight;
		if (transform == null) {
			transform = new TransformRenderer(sourceWidth,sourceHeight,viewWidth,viewHeight);
		}
		
		if(this.blurBackground!=null){
		    this.blurBackground.setViewSize(viewWidth,viewHeight,contentWidth,contentHeight);	
		}
		if(this.bitmapBackground!=null){
			this.bitmapBackground.setViewSize(viewWidth,viewHeight,contentWidth,contentHeight);
		}
	}

	/**
	 * 协议内部使用.
	 * 设置图层结束的时间点.
	 * @param endTimeUs
	 */
	protected final void setDisplayEndTimeUs(long endTimeUs) {
		displayEndUs=endTimeUs;
	}

	protected void onBindContext(EglCore idCore) {
	}
	/**
	 * 内部方法.
	 * @param  l 设置此图层内播放信息的监听器
	 */
	protected final void setPlaybackListener(ProgressListener l) {
		this.playbackListener=l;
	}

	protected final void setChangeListener(Callback l) {
         this.changeListener=l;
	}
	/**
	 * 协议内部使用.
	 * @param width  资源宽度
	 * @param height 资源高度
	 * @param duration 资源时长
	 */
	protected final void setAssetInfo(String path,int width,int height, long duration) {
		if (originalWidth == 0 || originalHeight == 0) {
			originalWidth = width;
			originalHeight = height;
		}

		if(this.sourceWidth!=0){//如果已经设置过资源, 则需要重新计算大小
			this.needsResize.set(true);
		}
			this.originalPath = path;
			this.sourceWidth = width;
			this.sourceHeight=height;
			this.originalDurationUs = duration;
			this.thumbnailDurationUs = duration;
			this.cutEndTimeUs=duration;
			this.layerWidth = sourceWidth;
			this.layerHeight = sourceHeight;
			LSOLog.d(" asset size is :"+width+" x "+height+" duration:"+originalDurationUs);
			rotation=0;
	        displayDurationUs=duration;
	        if(this.blurBackground!=null){
			    this.blurBackground.setOriginalInfo(path,width,height, duration);
	        }
	        if(this.bitmapBackground!=null){
				this.bitmapBackground.setOriginalInfo(path,width,height, duration);
	        }
	}
	
	 protected void setRenderable(boolean value) {
         this.renderable.set(value);
     }
	
	 /**
	  *  添加一个固定在视频上的 Animation动画效果
	  * @param jsonPath 动画的json地址
	  * @param compTimeUs 在合成后的时间,
	  * @return 返回LSOAnimation对象
	  */
	 public LSOAnimation addAnimationAtCompTimeUs(String jsonPath,long compTimeUs){
		 // The count is checked before taking the lock.
		 if(this.animations.size()>20){
			 LSOLog.e("The maximum number of animations is 20(一个图层最大动画个数是20个)");
			 return null;
		 }
		 synchronized (lock) {
			   // The time must fall inside the layer's span, both ends included. For example,
			   // start 1,000,000 and duration 4,000,000 accept 1,000,000 through 5,000,000;
			   // anything else returns null.
			   if(FileUtils.fileExist(jsonPath) && compTimeUs>=startTimeOfComp && compTimeUs<=(startTimeOfComp+displayDurationUs)){
				   try {
					    // The last argument is 3 here, against 1 for the head animation and 2 for
					    // the end animation.
					    LSOAnimation animation=new LSOAnimation(jsonPath,startTimeOfComp,displayDurationUs,3);
						animation.setStartTimeOfComp(compTimeUs);
						this.animations.add(animation);
						return animation;
				    } catch (Exception e) {
						LSOLog.e(" addAnimationAtCompTimeUs error. jsonPath is "+jsonPath,e);
					}
			   }else{
				   LSOLog.e("addAnimationAtCompTimeUs error, file is not exist. or  add time position error.");
			   }
			   return null;
		 }
	 }
	 /**
	  *  添加一个Effect动画效果
	  * @param jsonPath   文件地址
	  * @param compTimeUs 在合成后的时间
	  * @return
	  */
	 public LSOEffect addEffectAtCompTimeUs(String jsonPath,long compTimeUs){
		 if(this.effects.size()>LSOMaxValue.maxLayerEffectCount()){
			 LSOLog.e("effect list size is more than "+LSOMaxValue.maxLayerEffectCount());
			 return null;
		 }
		 synchronized (lock) {
			   if(FileUtils.fileExist(jsonPath) && compTimeUs>=startTimeOfComp && compTimeUs<=(startTimeOfComp+displayDurationUs)){
				   try {
					    LSOEffect effect=new LSOEffect(jsonPath,startTimeOfComp,displayDurationUs);
					    effect.setStartTimeOfComp(compTimeUs);
						this.effects.add(effect);
						return effect;
				    } catch (Exception e) {
						LSOLog.e(" new LSOEffect error. jsonPath is "+jsonPath,e);
					}
			   }else{
				   LSOLog.e("addEffectAtCompTimeUs error, file is not exist. or  add time position error.");
			   }
			   return null;
		 }
	 }
	 /**
	  *  在图层结束时添加一个Effect效果
	  * @param jsonPath   文件地址
	  * @return
	  */
	 public LSOEffect addEffectAtLayerEnd(String jsonPath){
		 if(this.effects.size()>20){
			 LSOLog.e("effect list size is more than 20(一个图层最大特效个数是20个");
			 return null;
		 }
		 synchronized (lock) {
			   if(FileUtils.fileExist(jsonPath)){
				   try {
					    LSOEffect effect=new LSOEffect(jsonPath,startTimeOfComp,displayDurationUs);
					    effect.setStartTimeOfComp(startTimeOfComp+displayDurationUs-effect.getDisplayDurationUs());
						this.effects.add(effect);
						return effect;
				    } catch (Exception e) {
						LSOLog.e(" new LSOEffect error. jsonPath is "+jsonPath,e);
					}
			   }else{
				   LSOLog.e("addEffectAtCompTimeUs error, file is not exist. or  add time position error.");
			   }
			   return null;
		 }
	 }
	 /**
	  *  在图层开始时添加一个Effect效果
	  * @param jsonPath   文件地址
	  * @return
	  */
	 public LSOEffect addEffectAtLayerHead(String jsonPath){
		 if(this.effects.size()>20){
			 LSOLog.e("effect list size is more than 20(一个图层最大特效个数是20个");
			 return null;
		 }
		 synchronized (lock) {
			   if(FileUtils.fileExist(jsonPath)){
				   try {
					    LSOEffect effect=new LSOEffect(jsonPath,startTimeOfComp,displayDurationUs);
					    effect.setStartTimeOfComp(startTimeOfComp);
						this.effects.add(effect);
						return effect;
				    } catch (Exception e) {
						LSOLog.e(" new LSOEffect error. jsonPath is "+jsonPath,e);
					}
			   }else{
				   LSOLog.e("addEffectAtCompTimeUs error, file is not exist. or  add time position error.");
			   }
			   return null;
		 }
	 }
	 /**
	  * 添加滤镜
	  * @param filter
	  */
	 public void addFilter(LanSongFilter filter) {
		 synchronized (lock) {
			 if(filter!=null){
				 for(FilterNode node:activeFilters){
					 if(node.filter.equals(filter)){
						 return;
					 }
				 }
				 pendingFilters.add(new FilterNode(filter));
			 }
		}
	}

	/**
	 * The rectangle starts at the layer's current top-left corner in content coordinates and is
	 * drawn from the next merge in `refreshDisplayState`.
	 */
	public LSOMosaicRect addMosaicRect() {
		 synchronized (lock) {
			 LSORect rect=getCurrentRectInView();
			 LSOMosaicRect rc=new LSOMosaicRect(contentWidth, contentHeight,rect.x,rect.y,displayDurationUs);
		     this.pendingMosaicRects.add(rc);
			 return rc;
		 }
	}

	/**
	 * 由子类实现的准备方法.<br>
	 *
	 */
	protected void onPrepare() {}

	/**
	 * 设置图层的变换信息大小.
	 * @param width
	 * @param height
	 */
	protected final void setTransformSize(int width, int height) {
		layerTransform.setTransformSize(width, height);
	}

	
	/**
	 *  设置具体的布局大小<br>
	 *  width height 为视图大小.<br>
	 *  contentwidth和contentheight为实际要渲染的大小.<br>
	 */
	protected final void setLayoutSize(int width,int height,int contentWidth,int contentHeight) {
		this.viewWidth = width;
		this.viewHeight = height;
		this.contentWidth=contentWidth;
		this.contentHeight=contentHeight;

		if (transform == null) {
			transform = new TransformRenderer(sourceWidth, sourceHeight, viewWidth,viewHeight);
		}

                
                if(this.blurBackground!=null){
	    				 this.blurBackground.setViewSize(viewWidth,viewHeight,contentWidth,contentHeight);				
	    		}
			    if(this.bitmapBackground!=null){
				    this.bitmapBackground.setViewSize(viewWidth,viewHeight,contentWidth,contentHeight);
			   }
	}

	/**
	 * 渲染时调用此方法, 传入一个渲染的时间参考值.<br>
	 * @param currentTimeUs
	 * @return  总是返回true.
	 */
	protected boolean setCurrentTimeUs(long currentTimeUs) {
		this.currentTimeUs=currentTimeUs;
		return true;
	}

	/**
	 * 在渲染之前准备好Transform对象.
	 * @return
	 */
	protected int startRender() {
        if(this.rendering.get()){
        	return 0;
        }
		rendering.set(true);
		transform.reinitialize();
		transform.setColorRange(backgroundRed, backgroundGreen, backgroundBlue, backgroundAlpha);
		layerTransform.setup(contentWidth,contentHeight);
		return 0;
	}

	/**
	 * 实时微调图层的播放顺序.
	 * @param
	 */
	protected final void shiftStartTime(long startTime) {
		long duration=(startTime >= 0 ? startTime : 0)-startTimeOfComp;
		startTimeOfComp = startTime;
		synchronized (lock) {
			if (this.animations != null && this.animations.size() > 0) {
				for (int i = animations.size() - 1; i >= 0; i--) {
					LSOAnimation animation = animations.get(i);
					animation.setStartTimeOfCompAndLayerStartTime(animation.getStartTimeOfComp()+duration,startTimeOfComp);
				}
			}

			if (this.effects!=null && this.effects.size() > 0) {
				for (int i = effects.size() - 1; i >= 0; i--) {
					LSOEffect effect = effects.get(i);
					effect.setStartTimeOfCompAndLayerStartTime(effect.getStartTimeOfComp()+duration,startTimeOfComp);
				}
			}
		}
	}

	/**
	 * The matting nodes are released on the next `prepareFrame`.
	 */
	public void cancelGreenMatting(){
		 this.greenMattingEnabled.set(false);
	}
	public void cancelLayerMirror(){
		if(transform!=null){
			mirrorX = false;
			mirrorY = false;
			transform.flush();
		}
	}
	/**
	 * The mask filter is released on the next `prepareFrame`.
	 */
	public void cancelMaskBitmap(){
		synchronized(mMaskLock){
		  this.mMaskMode=2;
		}
	}
	/**
	 * 取消转场
	 */
	public void cancelTransition() {
		if(transition!=null){
			transition.clearReady();
			transitionDurationUs=0;
			transition.seekTo(0);
			dirty.set(true);
			transition=null;
			
			notifyLayerChanged();
		}
	}

	/**
	 * 设置下一个图层的显示时长, 用来做转场.<br>
	 * @param nextLayerDurationUs
	 */
	protected final void setNextLayerDurationUs(long nextLayerDurationUs) {
		this.nextLayerDurationUs = nextLayerDurationUs;
		if (this.nextLayerDurationUs <= 0&&transition!=null ) {
			cancelTransition();
			LSOLog.d("next layer display duration is less than 0 second."+" cancel transition. layerIndex:"+layerIndex);
		}
	}

	/**
	 * 渲染时, 判断当前图层是否需要忽略
	 * @return
	 */
	protected boolean shouldSkipRender() {
		return false;
	}
	/**
	 *  渲染时执行图层的效果和变换.
	 */
	protected void updateTransform() {
		transformId=this.applyLayerEffects(transformId);

		if (needsResize.get()) {
			if(transform!=null){
				transform.release();
				transform=null;
			}
			transform = new TransformRenderer(sourceWidth,sourceHeight,viewWidth,viewHeight);
			transform.reinitialize();
			transform.setColorRange(backgroundRed, backgroundGreen, backgroundBlue, backgroundAlpha);

			if(this.scaleType!=LSOScaleType.NONE){
				this.setScaleType(this.scaleType);
			}
			positionX = transform.getCenterX();
			positionY = viewHeight - transform.getCenterY(); 

			setRotation(rotation);
		    setPosition(positionX, positionY);  
		    needsResize.set(false);
		}
		else{
		    if(viewWidth!=transform.getWidth() || viewHeight!=transform.getHeight()){
		    	transform.resize(viewWidth, viewHeight);
		    	transform.setColorRange(backgroundRed, backgroundGreen, backgroundBlue, backgroundAlpha);
		    	if(this.scaleType!=LSOScaleType.NONE){
					this.setScaleType(this.scaleType);
				}
		    	positionX=transform.getCenterX();
				positionY=viewHeight-transform.getCenterY();
			}
		}
		transformId=transform.renderTexture(transformId);

		// A -1 result is only logged; the id is still passed to `updateRenderTarget`.
		if(transformId==-1){
			LSOLog.e(" layer transformIO  id  is -1. error.");
		}
		if(this.blurBackground!=null){
			if(this.blurBackground.getBlurFactor() != this.blurLevel){
				this.blurBackground.setBlurFactor(this.blurLevel);
			}
			this.blurBackground.prepareFrame();
		}
		
		if(areaZoomView!=null){
			areaZoomView.applyPosition(areaZoomCenterX, areaZoomCenterY);
			areaZoomView.updateFilter();
		}
	   if(bitmapBackground!=null){
			 bitmapBackground.prepareFrame();
		 }
	}

	/**
	 * 渲染时调用,更新输出
	 */
	protected void updateRenderTarget() {
		if(visibilityOnlyExport && (renderable.get()==false)){
			return ;
		}
		if (layerTransform.getWidth() != contentWidth
				|| layerTransform.getHeight() != contentHeight) {
			layerTransform.release();
			layerTransform=null;
			layerTransform = new FrameBuffer4();
			layerTransform.setup(contentWidth,contentHeight);
		}
		
		if(this.blurBackground!=null){
			this.blurBackground.drawFrame();
		}
		if(this.bitmapBackground!=null){
			this.bitmapBackground.drawFrame();
		}
		
		layerTransform.drawTexture(transformId);
		
		if(areaZoomView!=null){
			areaZoomView.applyFilter();
		}
	}

	/**
	 * 拼接图层的时长等信息变化时, 通知更新.
	 */
	protected final void notifyLayerChanged() {
		if(changeListener!=null){
			if(this.layerType==1 || this.layerType==2){
				dirty.set(true);
				changeListener.onComplete();
			}
		}
	}

    /**
     * Returns a copy taken under the lock, so callers can iterate while the render thread removes
     * entries.
     */
    public List<LSOAnimation> getAllAnimationList(){
    	 synchronized (lock) {
    		   ArrayList<LSOAnimation> animations=new ArrayList<>();
    		   animations.addAll(this.animations);
    		   return animations;
    	 }
    }
    public List<LSOEffect> getAllEffectList(){
    	 synchronized (lock) {
    		   ArrayList<LSOEffect> effects=new ArrayList<>();
    		   effects.addAll(this.effects);
    		   return effects;
    	 }
    }
    
    public float  getAudioVolume(){
    	LSOLog.e("get Audio  Volume error. use parent LSOLayer method");
    	return 1;
    }
    
    public float getBackGroundAlphaColor(){
           return backgroundAlpha;
    }
	/**
	 * 获取背景图片的路径.
	 */
	public String getBackGroundBitmapPath(){
		return this.backgroundBitmapPath;
	}
	
	public float getBackGroundBlueColor() {
		return this.backgroundBlue;
	}

	public float getBackGroundBlurLevel() {
		return this.blurLevel;
	}
	
	public float getBackGroundGreenColor() {
		return this.backgroundGreen;
	}

	public float getBackGroundRedColor() {
		return this.backgroundRed;
	}

	public float getBeautyLevel(){
		 return this.beautyLevel;
	}
	/**
	 * 当前亮度滤镜的百分比<br>
	 * 默认为1.0
	 * @return
	 */
	public float getBrightnessPercent2X(){
	    return brightnessPercent2X;	
	}
	
	/**
	 * 获取视图中心点的坐标
	 * @return
	 */
	@Override
	public LSOPoint getCenterPositionInView(){
		   float x=this.positionX*this.contentWidth/this.viewWidth;
		   float y=this.positionY * this.contentHeight/this.viewHeight;
		   return new LSOPoint(x,y);
	}
	/**
	 * 当前对比度滤镜的百分比<br>
	 * 默认为1.0
	 * @return
	 */
	public float getContrastFilterPercent2X(){
	    return contrastPercent2X;	
	}
	

	public LSORect getCropRect() {
		return this.cropRect;
	}
	/**
	 * 获取视图上当前实际图层的位置.
	 * @return
	 */
	@Override
	public LSORect getCurrentRectInView(){
		float dx=this.contentWidth/(float)this.viewWidth;
		float dy=this.contentHeight/(float)this.viewHeight;
	    float x=(this.positionX-(layerWidth/2.0f))*dx;
	    float y=(this.positionY-(layerHeight/2.0f))*dy;
	    
	    float w=this.layerWidth*dx;
	    float h=this.layerHeight*dy;
	    return new LSORect(x,y,w,h);
	}
	
    public long getCutEndTimeUs(){
    	 return this.cutEndTimeUs;
    }
    
	public long getCutStartTimeUs() {
		return this.cutStartTimeUs;
	}
	
	public LSORect getDefaultMosaicRect(){
		LSORect rect=getCurrentRectInView();
		return LSOMosaicRect.getDefaultRect((int)rect.width,(int) rect.height);
	}

	/**
	 * While looping, the length runs from the layer start to the composition end time instead of
	 * the stored display duration.
	 */
	public long getDisplayDurationUs() {
		if(this.looping.get()){
			return displayEndUs-startTimeOfComp;
		}else{
		   return displayDurationUs;
		}
	}
	 /**
	 * 当前曝光滤镜的百分比<br>
	 * 默认为1.0
	 * @return
	 */
	
	public float getExposurePercent2X(){
	    return exposurePercent2X;
    }
	
	public int getGreenMattingLevel() {
		return this.greenMattingLevel;
	}

	public float getHueFilterPercent2X(){
	    return hueFilterPercent2X1;	
	}
	
	public float getLayerHeight() {
		return this.layerHeight;
	}

	public int getLayerIndex(){
		 return layerIndex;
	}


	public int getLayerType(){
		 return this.layerType;
	}
	public float getLayerWidth() {
		return this.layerWidth;
	}

	public float getMaxBlurLevel() {
		return 8.0f;
	}

	/**
	 * 图层的透明度
	 * @return
	 */
	public float getOpacityPercent(){
		return this.opacityPercent;
	}

	public long getOriginalDurationUs() {
		return this.originalDurationUs;
	}

	public int getOriginalHeight() {
		return originalHeight;
	}

	public String getOriginalPath() {
		return this.originalPath;
	}

	public int getOriginalWidth() {
		return this.originalWidth;
	}


	public float getPositionX() {
		return this.positionX;
	}

	public float getPositionY() {
		return this.positionY;
	}

	@Override
	public float getRotation() {
		return this.rotation;
	}


	/**
	 * 当前饱和度滤镜的百分比<br>
	 * 默认为1.0
	 * @return
	 */
	public float getSaturationFilterPercent2X(){
		return saturationFilterPercent2X;
	}

	@Override
	public float getScaleHeight() {
		return this.layerHeight;
	}
	/**
	 * Scales the view-space size by the larger content-to-view ratio, so with view 540x960 and
	 * content 1080x1920 a 200x100 layer reports 400x200.
	 */
	public LSOSize getScaleSizeInView(){
		float scale=Math.max((float)this.contentWidth/this.viewWidth, (float)this.contentHeight/this.viewHeight);
		 float w=this.layerWidth*scale;
		 float h=this.layerHeight*scale;
		 return new LSOSize(w,h);
	}

	@Override
	public float getScaleWidth() {
		return this.layerWidth;
	}
	public float getSharpFilterPercent2X(){
	    return sharpPercent2X;	
	}
	/**
	 * 获取图层在合成中开始的时间.<br>
	 *
	 * @return
	 */
	public long getStartTimeOfComp() {
		return this.startTimeOfComp;
	}

	public String getTag() {
		return this.tag;
	}

	/**
	 * 异步获取一张缩略图.<br>
	 * @param listener the OnBridaTixSDKThumbnailBitmapListener
	 */
	public void getThumbnailAsync(OnBridaTixSDKThumbnailBitmapListener listener) {
		LSOLog.e("parent layer getThumbnailAsync call failed . error");
	}
	
	public long getThumbnailDurationUs(){
	     return thumbnailDurationUs;
	}
	
	public List<Bitmap> getThumbnailListWithCount(int count) {
		LSOLog.e("parent layer getThumbnailAsync call failed . error");
        return null;
	}

	public boolean getTouchEnable() {
		return touchEnabled.get();
	}
	
	/**
	 * Same start point as the transition window in `applyLayerEffects`: the layer end minus the
	 * transition length.
	 */
	public long getTransitionStartTimeOfComp() {
		long startTime = startTimeOfComp +this.displayDurationUs-this.transitionDurationUs;
		return startTime;
	}
	/**
	 * 获取用户设置的Object对象.
	 * @return
	 */
	public Object getUserObject() {
		return this.userObject;
	}

	public String getVideoPath(){
    	return this.originalPath;
    }
	
	public float getVideoSpeed(){
		LSOLog.e("get Video speed error. call parent API");
		return 1;
	}
	
	public int getVisibility() {
		return this.visibility.get();
	}
	
	
	/**
     * 当前白平衡滤镜的百分比<br>
     * 默认为1.0
     * @return
     */
	public float getWhiteBalanceFilterPercent2X(){
	    return  whiteBalancePercent2X;	
	}
	
	 public String getXunFeiAudioPath(){
	       	LSOLog.e("getXunFeiAudioPath error. return null");
			return null;
	 }
	/**
	 * 判断当前时间图层是否需要显示, 并更新待添加和待移除的滤镜与马赛克.
	 * <p>
	 * 设置为View.INVISIBLE的图层不显示.<br>
	 *
	 * @return
	 */
	protected final boolean refreshDisplayState() {
		if (visibility.get() == View.INVISIBLE) {
			return false;
		}
		if(this.currentTimeUs>this.displayEndUs){
			 this.currentTimeUs=this.displayEndUs;
		}
		 synchronized (lock) { 
			   if(filtersToRemove.size()>0){
				   for(FilterNode node:filtersToRemove){
					  if(activeFilters.contains(node)){
						  activeFilters.remove(node);
					  }
					  node.release();
				   }
				   filtersToRemove.clear();
			   }
			   
			   if(pendingFilters.size()>0){
				   for(FilterNode rc:pendingFilters){
					   if(activeFilters.contains(rc)==false){
						   activeFilters.add(rc);
					   }
				   }
				   pendingFilters.clear();
			   }
			   
				   if(mosaicRectsToRemove.size()>0){
					   for(LSOMosaicRect rc:mosaicRectsToRemove){
						   if(mosaicRects.contains(rc)){
							   mosaicRects.remove(rc);
						   }
						  rc.release();
					   }
					   mosaicRectsToRemove.clear();
				   }
				   
				   if(pendingMosaicRects.size()>0){
					   for(LSOMosaicRect rc:pendingMosaicRects){
						   if(mosaicRects.contains(rc)==false){
							   mosaicRects.add(rc);
						   }
					   }
					   pendingMosaicRects.clear();
				   }
			   
		    }
		
		boolean isVisible = false;
		// Concat layers start strictly after their start time, so the previous concat layer keeps
		// the boundary frame, except layer 0. For example, start 5,000,000 and duration 3,000,000
		// are visible from 5,000,001 through 8,000,000. Other layers include the start and ignore
		// the end while looping.
		if (isConcatLayer()) {
			if ((currentTimeUs > startTimeOfComp || layerIndex == 0)
					&& currentTimeUs <= (startTimeOfComp+displayDurationUs)){
				 isVisible = true;
			}
		} else {
			if (currentTimeUs >= startTimeOfComp
					&& (looping.get() || currentTimeUs <= (startTimeOfComp + displayDurationUs))) {
				 isVisible = true;
			}
		}

		if (isVisible) {
			wasDisplayed.set(true);
		} else {
			if (wasDisplayed.get()) {
				onDisplayEnd();
				wasDisplayed.set(false);
			}
		}
		return isVisible;
	}

	protected void onDisplayEnd(){}
	
	public boolean isBackGroundBitmap(){
		return (backgroundType==2);
	}
	
	public boolean isBackGroundBlur() {
		return (backgroundType==3);
	}

	public boolean isBitmapLayer(){
		return this.layerType==3;
	}

	public boolean isConcatBitmapLayer(){
		return this.layerType==2;
	}

	public boolean isConcatLayer(){
		return this.layerType==2 || this.layerType ==1;
	}

	public boolean isConcatVideoLayer(){
		return this.layerType==1;
	}

	/**
	 * Despite its name, this also merges the queued lists and can fire `onDisplayEnd`.
	 */
	public boolean isDisplayAtCurrentTime() {
		return refreshDisplayState();
	}
	public boolean isGreenMatting() {
		return this.greenMattingEnabled.get();
	}
	public boolean isMirrorX(){
		return this.mirrorX;
	}

	public boolean isMirrorY(){
		return this.mirrorY;
	}
	public boolean isSelected() {
		return selected.get();
	}

	public boolean isTouching() {
		return this.touching.get();
	}

	public boolean isVideoEffectLayer(){
    		return this.layerType==5;
    }
	public boolean isVideoLayer(){
		return this.layerType==7 || this.layerType ==1;
	}
	public boolean isVideoReverse() {
		LSOLog.e("LSOLayer isVideoReverse method call error. return false");
		return false;
	}
	/**
	 * 返回下一个图层的显示时长, 用于转场.
	 * @return
	 */
	protected final long getTransitionBaseDurationUs() {
		return nextLayerDurationUs;
	}

	protected void onFrameStart(){}


	protected void onFrameEnd(){}
	/**
	 * 此Layer返回null.
	 * @return
	 */
	 protected String getExtraPath() {
	        return null;
	}

	 /**
	  * 是否跳过不需要的渲染帧. 此Layer返回false.
	  * @return
	  */
	 protected boolean isSkipEnabled(){
		 return false;
	 }

	protected final boolean isUninitialized(){
		return (transform == null) || (layerTransform == null);
	}
	
	 /**
	  * 在播放时,触发一个动画效果的开始和结束回调.
	  * @param animation
	  */
	 public void playAnimation(LSOAnimation animation){
		  if(animation!=null && this.animations!=null && this.animations.contains(animation) && this.playbackListener!=null){
			 final long start=animation.getStartTimeOfComp();
			 final long end=animation.getStartTimeOfComp()+animation.getDisplayDurationUs();
			 this.playbackListener.onProgress(start, end); 
		 }else{
		 	LSOLog.e("playAnimation error  animation is null"); 
		 }
	 }
	 
	 /**
	  * 在播放时, 触发一个Effect效果的开始和结束回调.
	  * @param effect
	  */
	 public void playEffect(LSOEffect effect){
		 if (effect != null && this.playbackListener != null) {
			 final long start = effect.getStartTimeOfComp();
			 final long end = effect.getStartTimeOfComp() + effect.getDisplayDurationUs();
			 this.playbackListener.onProgress(start, end);
		 } else {
			 LSOLog.e("playEffect error. effect is:" + effect);
		 }
	 }
	 /**
	  * 在播放时,触发一个转场效果的开始和结束回调.
	  */
	 public void playTransition(){
		 if(this.playbackListener!=null && this.transition!=null && this.transition.isReady()){
			 	final long transitionStartTime=  (startTimeOfComp+displayDurationUs-transitionDurationUs);
			 	this.playbackListener.onProgress(transitionStartTime, transitionStartTime+transitionDurationUs);
		 }else {
		 	LSOLog.e("playTransition error  transition is disable");
		 }
	 }
	 
	 /**
	  * 从播放列表移除所有的动画
	  */
	 public void removeAllAnimationList(){       	 
		 synchronized (lock) {
			  for(LSOAnimation animation:this.animations){
				  animation.markRemoved();
			  }
		 }
	 }
	 
	 /**
	  * 从播放列表移除所有的Effect动画效果
	  */
	 public void removeAllEffectList(){
		 synchronized (lock) {
			  for(LSOEffect effect:this.effects){
				  effect.requestReset();
			  }
		 }
	 }
	 
	 /**
	  * 在播放的时候, 移除所有的滤镜效果.
	  */
	 public void removeAllFilter(){
		 synchronized (lock) {
			   if(activeFilters.size()>0){
				   this.filtersToRemove.addAll(activeFilters);
				   activeFilters.clear();
			   }
		   }
	 }

	 public void removeAllMosaicRect() {
		 synchronized (lock) {
			 if(mosaicRects.size()>0){
				 mosaicRectsToRemove.addAll(mosaicRects);
				 mosaicRects.clear();
			 }
		 }
	 }

	 public void removeAnimation(LSOAnimation animation){
		 synchronized (lock) {
			        if(animation!=null){
					   if(this.animations!=null && this.animations.contains(animation)){
						   animation.markRemoved();
					   }
					}
				}
	 }
	 public void removeEffect(LSOEffect effect){
		 synchronized (lock) {
			        if(effect!=null){
					   if(this.effects!=null && this.effects.contains(effect)){
						   effect.requestReset();
					   }
					}
				}
	 }
	 /**
	  * 在播放过程中移除一个已添加的滤镜, 在下一帧生效.<br>
	  * @param filter
	  */
	 public void removeFilter(LanSongFilter filter){
		 synchronized (lock) {
				if(filter!=null){
					for(int i=activeFilters.size()-1;i>=0;i--){
						if(filter.equals(activeFilters.get(i).filter)){
							filtersToRemove.add(activeFilters.remove(i));
						}
					}
				}
		 }
	 }

	/**
	 * Only rectangles already active can be removed; a rectangle still pending is added at the
	 * next merge regardless.
	 */
	public void removeMosaicRect(LSOMosaicRect rect) {
		synchronized (lock) {
			if(rect!=null){
				if(mosaicRects.contains(rect)){
					mosaicRectsToRemove.add(rect);
				}
			}
		}
	}

	/**
	 * 重置缩放的大小为原始大小.
	 */
	public void resetScaleSize() {
		if (transform != null) {
			if(defaultScaleWidth==0 || defaultScaleHeight==0){
				 this.defaultScaleWidth=this.sourceWidth;
				 this.defaultScaleHeight=this.sourceHeight;
			}
			transform.setSize(defaultScaleWidth,defaultScaleHeight);
			
			layerWidth = defaultScaleWidth;
			layerHeight = defaultScaleHeight;
		}
	}

	public void setAfterDoGreenMatting(boolean flag){
		this.afterGreenMatting=flag;
	}
	/**
	 * 替换图层的出场动画.
	 * @param jsonPath
	 * @return
	 */
	 public LSOAnimation setAnimationAtLayerEnd(String jsonPath){
		 synchronized (lock) {
			 if(FileUtils.fileExist(jsonPath)){
				 if(endAnimation!=null && animations!=null && animations.contains(endAnimation)){
					 LSOLog.w("setAnimationAtLayerEnd . remove last end animation(移出上一个出场动画)");
     				 endAnimation.markRemoved();//移除上个动画.
				 }
				 try {
					 	LSOAnimation animation=new LSOAnimation(jsonPath,startTimeOfComp,displayDurationUs,2);
						animation.setDefaultStartTime(startTimeOfComp+displayDurationUs-animation.getDisplayDurationUs());
						this.endAnimation=animation;
						animations.add(endAnimation);
						 return this.endAnimation;
				 } catch (Exception e) {
					 LSOLog.e(" addAnimationAtLayerEnd. jsonPath is "+jsonPath,e);
				 }
			 }else{
				 LSOLog.e("addAnimationAtLayerEnd error, file is not exist.");
			 }
			 return null;
		 }
	}
	/**
	 * 替换图层的入场动画
	 * @param jsonPath
	 * @return
	 */
	 public LSOAnimation setAnimationAtLayerHead(String jsonPath){
		 synchronized (lock) {
			 if(FileUtils.fileExist(jsonPath)){
				 if(headAnimation!=null && animations!=null && animations.contains(headAnimation)){
					 LSOLog.w("setAnimationAtLayerHead . remove last head animation(移出上一个入场动画)");
             		 headAnimation.markRemoved();
         		 }	 
			    try {
					  LSOAnimation animation=new LSOAnimation(jsonPath,startTimeOfComp,displayDurationUs,1);
					  animation.setDefaultStartTime(startTimeOfComp);
				      animations.add(animation);
				      headAnimation=animation;
				      return headAnimation;
				} catch (Exception e) {
					 LSOLog.e(" addAnimationAtLayerHead error jsonPath is "+jsonPath, e);
				}
			 }else{
				 LSOLog.e("addAnimationAtLayerHead error, file is not exist.");
			 }
			 return null;
		 }
	 }

	public void setAreaZoomCenter(float x, float y) {
		this.areaZoomCenterX=x;
		this.areaZoomCenterY=y;

	}

   /**
    * A scale of 0 or less keeps the previous scale, and the zoom centre resets to the middle of
    * the original frame. The scale is read only when `prepareFrame` creates the overlay, so a
    * change while zoom is already on takes effect after turning it off and on again.
    */
   public void setAreaZoomEnable(boolean enable,float scale){
	   this.areaZoomEnabled.set(enable);
	   if(scale>0){
		   areaZoomScale=scale;
	   }
	   this.areaZoomCenterX=originalWidth/2.0f;
	   this.areaZoomCenterY=originalHeight/2.0f;
   }

   public void setAudioVolume(float value){

   }
	/**
	 *  设置背景的图片
	 *  @param path 图片的路径.
	 */
	public void setBackGroundBitmap(String path) {
		synchronized (backgroundLock) {
			backgroundType = 0;
			backgroundRed = 0.0f;
			backgroundGreen = 0.0f;
			backgroundBlue = 0.0f;
		    backgroundAlpha=0;
			if (transform != null) {
				transform.setColorRange(backgroundRed, backgroundGreen, backgroundBlue, backgroundAlpha);
			}
			 try {
				     this.backgroundBitmapPath=path;
	        	     backgroundBitmapSource = new BitmapSource(path);
	        	     backgroundType=2;
			   } catch (Exception e) {
				   this.backgroundBitmapPath=null;
				 LSOLog.e("setBackGroundBitmap error.");
			   }
		}
	}
	
	/**
	 * 设置背景模糊效果的大小.
	 * @param level 大于0时开启背景模糊, 否则关闭
	 */
	public void setBackGroundBlurLevel(float level){
		  synchronized(backgroundLock){
	        	  this.blurLevel=level;
	        	  backgroundRed=0;
	        	  backgroundGreen=0;
	        	  backgroundBlue=0;
	        	  backgroundAlpha=0;
	        	  if(level>0){
				    if (transform != null) {
					    transform.setColorRange(backgroundRed, backgroundGreen, backgroundBlue,backgroundAlpha);
				    }
				    backgroundBitmapPath=null;
				    backgroundType=3;
	        	  }else{
	        		  backgroundType=0;
	        	  }
	        }
	}
	/**
	 *  设置背景为指定的颜色.
	 *
	 *  @param color
	 */
	public void setBackGroundColor(int color) {
		synchronized (backgroundLock) {
			backgroundType=0;
			backgroundRed = Color.red(color)/255.f;
			backgroundGreen = Color.green(color)/255.f;
			backgroundBlue = Color.blue(color)/255.f;
			backgroundAlpha=Color.alpha(color)/255.f;
			this.backgroundBitmapPath=null;
			backgroundType=1;
			if (transform != null) {
				transform.setColorRange(backgroundRed,backgroundGreen,backgroundBlue, backgroundAlpha);
			}else{
				LSOLog.e("setBackGroundColor error.  transform IO  is null");
			}
		}
	}
	
	/**
	 * 设置美颜,磨皮的程度<br>
	 * @param value 美颜程度, 0代表关闭
	 */
	public void setBeautyLevel(float value){
		this.beautyLevel=value;		
		synchronized (lock) { 
			if(beautyFilter==null){
				 beautyFilter=new BeautyFilterChain();
			}
		}
		if(value==0){
			beautyFilter.disable();
		}else{
			beautyFilter.setBeautyLevel(value);
		}
	}

	/**
	 * 设置图层的蓝色分量
	 */
	public void setBluePercent(float blue) {
		if (transform != null) {
			transform.setSharpness(blue);
		}
	}
	
	/**
	 * 设置图层的亮度滤镜百分比<br>
	 * 默认为1.0
	 * @return
	 */
	public void setBrightnessPercent2X(float percent){
		 ensureAdjustFilter();
		 this.brightnessPercent2X=percent;
		 if(this.adjustFilter !=null){
			 this.adjustFilter.setBrightnessLevel(this.brightnessPercent2X);
		  }	 
    }
	
	/**
	 * 设置图层显示在视图上的中心点.<br>
	 * @param x 中心点X(从左向右增大)
	 * @param y 中心点y(从上往下增大)
	 */
	@Override
	public void setCenterPositionInView(float x,float y){
		   float setx=x*this.viewWidth/this.contentWidth;
		   float sety=y * this.viewHeight/this.contentHeight;
		   setPosition(setx, sety);
	}
	
	/**
	 * 设置图层的对比度滤镜百分比<br>
	 * 默认为1.0
	 * @return
	 */
	public void setContrastFilterPercent2X(float percent){
		 ensureAdjustFilter();
		 this.contrastPercent2X=percent;
		 if(this.adjustFilter !=null){
			 this.adjustFilter.setContrastLevel(this.contrastPercent2X);
		  }
    }
	

	public void setCropRect(LSORect rect) {
		this.cropRect=rect;
	}

	/**
	 * 设置剪切矩形的百分比.
	 * @param left  左边的宽度百分比
	 * @param top  顶部的高度百分比
	 * @param right 裁剪有边宽度百分比
	 * @param bottom 底部高度百分比
	 */
	 public void setCropRectPercent(float left, float top, float right, float bottom)
	 {
		 if (this.layerType == 7 || this.layerType == 1) {

		 } else {
			 LSOLog.e("setCropRect error. only video layer support.");
		 }
	 }

	public void setCropRectToOriginal() {
    	LSOLog.e("setCropRectToOriginal error. call parent method ."); 
	}
	public void setCutDurationUs(long startTime, long endTime) {
		if(this.layerType==7 || this.layerType ==1){

		}else{
			LSOLog.e("setCutDurationUs error. layer type is not video. use  setDisplayDurationUs ");
			return ;
		}
		if (endTime > originalDurationUs) {
			endTime = originalDurationUs;
		}
		if (endTime <= startTime || startTime < 0) {
			LSOLog.e("setCutDurationUs error. end Time <= start Time ");
		} else {
			cutStartTimeUs = startTime;
			cutEndTimeUs = endTime;
			dirty.set(true);
			looping.set(false);
		}
	}

	public void setDisplayDurationUs(long valueUs) {
		if (this.layerType == 1) {
			LSOLog.e("concat video not support setDisplayDuration. sue setCutDurationUs()");
			return;
		}
		looping.set(false);
		displayDurationUs = valueUs;
		dirty.set(true);
		notifyLayerChanged();
	}
	
	 /**
	  * 设置图层的曝光滤镜百分比<br>
	  * 默认为1.0
	  * @return
	  */
	 public void setExposurePercent2X(float percent){
		  ensureAdjustFilter();
		  this.exposurePercent2X=percent;
		 if(this.adjustFilter !=null){
			 this.adjustFilter.setExposureLevel(this.exposurePercent2X);
		  }
	 }
	 
	/**
	 * 直接设置滤镜,并且在下一帧生效.  如果这个值直接设置为null, 可取消上个设置的滤镜
     * This operation takes effect on the next rendered frame. 
	 * @param filter
	 */
	public void setFilter(LanSongFilter filter) {
		synchronized (lock) {
			pendingFilters.clear();
			if(activeFilters.size()>0){
				this.filtersToRemove.addAll(activeFilters);
				activeFilters.clear();
			}
			if (filter != null) {
				boolean isBodyFilter = filter.getFragmentShader().equals(
						 "varying vec2 textureCoordinate;\nuniform sampler2D inputImageTexture2;\nuniform sampler2D inputImageTexture3;\nuniform sampler2D inputImageTexture4;\n \n uniform lowp float alphaPercent;\n uniform lowp float redPercent;\n uniform lowp float greenPercent;\n uniform lowp float bluePercent;\n\nvoid main() {\n    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n    gl_FragColor=vec4(color.r*redPercent,color.g *greenPercent,color.b *bluePercent,color.a*alphaPercent);}\n");
				if (!isBodyFilter) {
					if(filter instanceof LanSongGaussianBlurFilter){
						LanSongGaussianBlurFilter blur = (LanSongGaussianBlurFilter) filter;
						this.pendingFilters.add(new FilterNode(blur.getBlurBody1()));
						this.pendingFilters.add(new FilterNode(blur.getBlurBody2()));
					}else if(filter instanceof LanSongBlurFilter){
					    LanSongBlurFilter blur=(LanSongBlurFilter)filter;
					    this.pendingFilters.add(new FilterNode(blur.getBlurTime1()));
					    this.pendingFilters.add(new FilterNode(blur.getBlurTime2()));
					}else{
						this.pendingFilters.add(new FilterNode(filter));
					}
				} else {
					   LSOLog.d("filter is LanSongFilter body. nothing to do.");
				}
			}
		}
	}
	
	/**
	 * 设置为绿幕的透明背景, 使用默认的绿幕程度.
	 */
	public void setGreenMatting(){
		setGreenMattingLevel(70);
	}
	
	/**
	 * 设置为绿幕的透明背景, 小于等于0时取消.
	 * @param greenLevel
	 */
	public void setGreenMattingLevel(int greenLevel){
		if(greenLevel>0){
		    this.greenMattingLevel = greenLevel;
			if(greenMattingEnabled.get() && greenMattingBody!=null){
				greenMattingBody.setLevel(greenLevel);
			}
			greenMattingEnabled.set(true);
		}else{
			greenMattingEnabled.set(false);
		}
	}

	/**
	 * 设置图层的绿色分量
	 */
	public void setGreenPercent(float green) {
		if (transform != null) {
			transform.setGamma(green);
		}
	}
	
	/**
	 * 设置图层的色度滤镜百分比<br>
	 * 默认为1.0
	 * @return
	 */
	public void setHueFilterPercent2X(float percent){
		  ensureAdjustFilter();
		  this.hueFilterPercent2X1=percent;
		  if(this.adjustFilter !=null){
			  this.adjustFilter.setHueLevel(this.hueFilterPercent2X1);
		  }
    }

	/**
	 * 设置图层的镜像翻转, x为横向左右翻转, y代表上下翻转
	 * @param x true为左右翻转,
	 * @param y false为不需要上下翻转.
	 */
	public void setLayerMirror(boolean x,boolean y) {
		if (transform != null) {
			this.mirrorX = x;
			this.mirrorY = y;

			transform.setFlip(x, y);
		}
	}

	/**
	 * 设置是否循环播放内容, true代表循环, false代表不循环, 默认不循环
	 * @param looping
	 */
	public void setLooping(boolean looping) {
		if(isConcatLayer()){
			LSOLog.w("concat layer not support looping. (拼接图层不支持循环)");
		}else{
			this.looping.set(looping);
		}
	}

	/**
	 * 设置一张遮罩图片.
	 * 
	 * @param maskBitmap
	 * @param recycleWhenFinished  是否回收这张bitmap.
	 */
	public void setMaskBitmapWithRecycle(Bitmap maskBitmap,boolean recycleWhenFinished){
		if(maskBitmap!=null && maskBitmap.isRecycled()==false){
			synchronized(mMaskLock){
				this.mMaskBitmap=maskBitmap;
				this.mMaskMode=1;
				this.mMaskNeedRecycled=recycleWhenFinished;
			}
		}
	}
	
	/**
	 * 设置图层的透明度
	 * @param alpha
	 */
	public void setOpacityPercent(float alpha) {
		if(this.transform!=null){
			this.opacityPercent=alpha;
			transform.setContrast(alpha);
			transform.setGamma(alpha);
			transform.setSharpness(alpha);
			transform.setExposure(alpha);
		}
    }
	
	/**
	 * 设置图层显示在视图上的中心点.<br>
	 * @param x 中心点X(从左向右增大)
	 * @param y 中心点y(从上往下增大)
	 */
	public void setPosition(float x, float y) {
		positionX = x;
		positionY = y;
		if (positionPreset == false) {
			position = LSOLayerPosition.NONE;
		}
		positionPreset = false;
		y = viewHeight - y;
		if (this.transform != null) {
			transform.setCenter(x, y);
		}
	}
	/**
	 * 设置图层在视频上的位置,比如CENTER 是居中, TOP是顶部等.
	 * @param pos LSOLayerPosition对象.
	 */
	public void setPosition(LSOLayerPosition pos) {
		float x = 0.0f, y = 0.0f, vy = viewHeight;
		this.position = pos;
		positionPreset = true;
		if (pos == LSOLayerPosition.LEFT_TOP) {
			x = layerWidth / 2.0f;
			y = layerHeight / 2.0f;
		} else if (pos == LSOLayerPosition.LEFT_BOTTOM) {
			x = layerWidth / 2.0f;
			y = vy - layerHeight / 2.0f;
		} else if (pos == LSOLayerPosition.RIGHT_TOP) {
			x = viewWidth - layerWidth / 2.0f;
			y = layerHeight / 2.0f;
		} else if (pos == LSOLayerPosition.RIGHT_BOTTOM) {
			x = viewWidth - layerWidth / 2.0f;
			y = vy - layerHeight / 2.0f;
		} else if (pos == LSOLayerPosition.LEFT) {
			x = layerWidth / 2.0f;
			y = viewHeight / 2.0f;
		} else if (pos == LSOLayerPosition.RIGHT) {
			x = viewWidth - layerWidth / 2.0f;
			y = viewHeight / 2.0f;
		} else if (pos == LSOLayerPosition.TOP) {
			x = viewWidth / 2.0f;
			y = layerHeight / 2.0f;
		} else if (pos == LSOLayerPosition.BOTTOM) {
			x = viewWidth / 2.0f;
			y = vy - layerHeight / 2.0f;
		} else if (pos == LSOLayerPosition.CENTER) {
			setPosition(viewWidth / 2.0f, viewHeight / 2.0f);
			return;
		} else {
			return;
		}
		setPosition(x, y);
	}
	/**
	 * 设置图层的红色分量
	 * 
	 * @param red
	 */
	public void setRedPercent(float red) {
		if (transform != null) {
			transform.setContrast(red);
		}
	}
	
	/**
	 * 设置图层的旋转角度.
	 * @param degree 角度
	 */
	@Override
	public void setRotation(float degree) {
		rotation = degree;
		while (degree >= 360.0f) {
			degree -= 360.0f;
		}
		while (degree < 0.0f) {
			degree += 360.0f;
		}
		if (transform != null) {
			transform.setRotation(degree);
		}
	}
	
	/**
	 * 设置图层的饱和度滤镜百分比<br>
	 * 默认为1.0
	 * @return
	 */
	public void setSaturationFilterPercent2X(float percent){
		  ensureAdjustFilter();
		  this.saturationFilterPercent2X=percent;

		  if(this.adjustFilter !=null){
			  this.adjustFilter.setSaturationLevel(this.saturationFilterPercent2X);
		     }
    }
	
	
	/**
	 * 设置图层的大小,以视图大小为基准.
	 * @param w
	 * @param h
	 */
	public void setScaleSizeInView(int w,int h) {
		float scale=Math.max((float)this.viewWidth/this.contentWidth, (float)this.viewHeight/this.contentHeight);
		 this.layerWidth = w*scale;
		 this.layerHeight = h*scale;
		 if(this.transform!=null){
			 transform.setSize(this.layerWidth, this.layerHeight);
		 }
	}
	/**
	 * Computes the layer size for the mode: fit inside the view, crop-fill the view, or stretch to
	 * it. Other modes keep the source size. The result also becomes the default that
	 * `resetScaleSize` returns to.
	 */
	public void setScaleType(LSOScaleType type) {
		this.scaleType=type;	
		Vec2 size = new Vec2(sourceWidth, sourceHeight);
		if (type == LSOScaleType.VIDEO_SCALE_TYPE) {
			size = MediaUtils.getFitSize(sourceWidth,sourceHeight, viewWidth, viewHeight);
		} else if (type == LSOScaleType.CROP_FILL_COMPOSITION) {
			size = MediaUtils.getCropFillSize(sourceWidth, sourceHeight,
					viewWidth, viewHeight);
		} else if (type == LSOScaleType.FILL_COMPOSITION) {
			 size=new Vec2(viewWidth,viewHeight);
		}
		defaultScaleWidth=size.first;
		defaultScaleHeight=size.second;
		layerWidth = size.first;
		layerHeight = size.second;
		if (transform != null) {
			transform.setSize(size.first, size.second);
		}
	}
	/**
	 * Sets the scale type to NONE, so a later transform rebuild does not overwrite this explicit
	 * size.
	 */
	@Override
	public void setScaledValue(float w, float h) {
		this.scaleType=LSOScaleType.NONE;
		layerWidth = w;
		layerHeight = h;
		if (transform != null) {
			transform.setSize(layerWidth, layerHeight);
		}
	}
	
	/**
	 * Mirrors selection into the transform's cropping flag unless selection display is disabled
	 * globally in `MediaUtils`.
	 */
	public void setSelected( boolean selected ){
		this.selected.set(selected);
		if(this.transform!=null && !MediaUtils.selectionDisabled){
			this.transform.setCropping(selected);
		}
	}
	
	public void setSelectedColor(int color) {
		if (this.transform != null && !MediaUtils.selectionDisabled) {
			int r=Color.red(color);
			int g=Color.green(color);
			int b=Color.blue(color);
			this.transform.setBackgroundColor(r/255.0f,g/255.0f,b/255.0f);
		}
	}
	
	/**
	 * 设置图层的锐度滤镜百分比<br>
	 * 默认为1.0
	 * @return
	 */
	public void setSharpFilterPercent2X(float percent){
		  ensureAdjustFilter();
		  this.sharpPercent2X=percent;
		  if(this.adjustFilter !=null){
			  this.adjustFilter.setSharpnessLevel(sharpPercent2X);
		  }
    }
	
	/**
	 * 内部方法.<br>
	 * 设置图层开始播放时的时间.
	 * @param startTimeUs  开始播放时的微秒时间.
	 */
	public void setStartTimeOfComp(long startTimeUs) {
		if(this.isConcatLayer()){
			LSOLog.e("setStartTimeOfComp error. layer is concat layer(拼接图层不支持开始时间)");
		}else{
			if (startTimeUs >= 0) {
				startTimeOfComp = startTimeUs;
				notifyLayerChanged();
			}	
	     }
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public void setTouchEnable(boolean enabled) {
		touchEnabled.set(enabled);
		if(enabled==false && transform!=null){
			transform.setCropping(false);
		}
	}

	public void setTouchRotateAngle(float angle) {
		  this.touchRotateAngle=angle;
	}
	
	public void setTouching(boolean touching) {
		this.touching.set(touching);
	}

	/**
	 * 设置转场时间, 会被限制在显示时间和下一个图层时间的三分之一以内<br>
	 * @param durationUs
	 */
	public void setTransitionDurationUs(long durationUs) {
		durationUs = clampTransitionDuration(durationUs);
		if(this.transition!=null && this.transition.isReady()){
			this.transition.seekTo(durationUs);
			this.transitionDurationUs=durationUs;
			notifyLayerChanged();
		}else{
			LSOLog.e("setTransitionDurationUs error  transition is disable");
		}
	}
	
	/**
	 * 设置转场的蒙板json文件, 只有拼接图层支持.
	 *
	 * @param path  蒙板json文件的路径
	 */
	public boolean setTransitionMaskPath(String path) {
		// The field is a long, so this rejects any next-layer duration of 0 or less.
		if(nextLayerDurationUs<1.0){
			LSOLog.d("setTransitionMaskPath error. next layer duration is litter than 1 second;");
			return false;
		}
			if(this.layerType!=1 && this.layerType!=2){
					LSOLog.e(" only concat layer support transition;");
					return false;
			}
		EffectJsonParser parser=null;
		// A cached parser is reset and reused. A new parser must be valid and at most 921600
		// pixels in area before it is cached. The transition then starts with 1 second, clamped by
		// `clampTransitionDuration`.
		if(EffectJsonCache.getInstance().contains(path)){
			if(transition==null){
				transition=new FrameBuffer5();
			}
			parser=EffectJsonCache.getInstance().get(path);
			parser.reset();
		}else{
			 parser=new EffectJsonParser(path);
			 if(!parser.isValid()){
				  LSOLog.e("setTransitionMaskPathAndDuration error. mask path path is:"+path);
				  return false;
			 }else{
					if(transition==null){
						transition=new FrameBuffer5();
					}
			 if(parser.getWidth()*parser.getHeight()>921600){
				 LSOLog.e("mask json width and height not bigger then 720x1280");
				 parser.release();
				 return false;
			 }
				 EffectJsonCache.getInstance().put(path, parser);
			 }
		}
		this.transitionDurationUs=clampTransitionDuration(1000000L);
		transition.start(parser, this.transitionDurationUs);
		dirty.set(true);
		this.notifyLayerChanged();	
		return true;
	}
	/**
	 * 设置一个用户对象<br>
	 * 
	 * @param obj
	 */
	public void setUserObject(Object obj) {
		this.userObject = obj;
	}
    /**
     *  设置是否开启视频倒序播放, 只支持视频图层<p>
     *
     * @param replay  是否开启,
     */
    public void setVideoReverseAsync(boolean replay, OnVideoReverseListener l){
    	if(this.layerType==7 || this.layerType ==1){	
    	}else{
    		LSOLog.e("set video reverse error. only video support video reverse.(只是视频支持倒序) ");
    		return ;
    	}	
    	dirty.set(true);
    }
	public void setVideoSpeed(float speed){
		if(this.layerType==7 || this.layerType ==1){
      	}else{
      		LSOLog.e("set video speed error. only video support video speed.(只是视频支持调速) ");
      		return ;
      	}	
		dirty.set(true);
	}

	/**
	 * 设置图层的显示和隐藏, visibile为<br>
	 * View.VISIBLE 代表显示,<br>
	 * View.INVISIBLE 代表隐藏,<br>
	 * 其他值都当做View.VISIBLE.<br>
	 * @param visible  View.*
	 */
	public void setVisibility(int visible) {
		if(visible==View.VISIBLE || visible==View.INVISIBLE){
			this.visibility.set(visible);
		}else{ //其他值都设置为显示
			this.visibility.set(View.VISIBLE);	
		}
	}
	
	/**
	 * 仅仅是 visible为true代表显示,false代表隐藏
	 * @param visible
	 */
	public void setVisibility(boolean visible) {
		int v = visible ? View.VISIBLE : View.INVISIBLE;
		setVisibility(v);
	}
	/**
	 * 设置为true时, 图层只在导出时渲染.
	 * @param flag
	 */
	public void setVisibilityOnlyExport(boolean flag) {
		this.visibilityOnlyExport=flag;
	}
	/**
	 * Passes the rectangle straight to the transform's `setClearColor`; nothing happens before the
	 * transform exists.
	 */
	public void setVisibleRect(float x,float y,float w, float h) {
          if(transform!=null){
        	  transform.setClearColor(x, y, w, h);
          }
	}
	
	 /**
     * 设置图层的白平衡滤镜百分比<br>
     * 默认为1.0
     * @return
     */
	public void setWhiteBalanceFilterPercent2X(float percent){
		  ensureAdjustFilter();
		  this.whiteBalancePercent2X=percent;
		  if(this.adjustFilter !=null){
			 this.adjustFilter.setTemperatureLevel(this.whiteBalancePercent2X);
		  }  
    }
	
	/**
	 * 切换图层的图片, 只有图片图层支持.
	 * @param bitmap
	 * @param needRecycle
	 */
	public void switchBitmapWithRecycle(Bitmap bitmap,boolean needRecycle){
		if(this.layerType ==2){
	     
		}else if(this.layerType ==3){
			
		}else{
			LSOLog.d("switchBitmapWithRecycle error. only bitmap layer support this method");
		}
	}

	@Override
	public String toString() {
		return "Layer Size: "+getLayerWidth()+" x "+getLayerHeight()+"\n position:"+getPositionX()+" x "+getPositionY();
	}
}
