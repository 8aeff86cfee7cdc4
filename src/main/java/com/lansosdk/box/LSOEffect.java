/*
 * Renders one timed effect over a video texture, using either a mask JSON or the first layer of an
 * AE template. The constructor sorts the file by looking for "Mask" in its text. A mask file
 * becomes a MaskEffectRenderer built on a cached EffectJsonParser, and any other file is parsed as
 * a template whose first layer supplies per-frame transforms. renderFrame maps the composition
 * time into the effect's window, loops it over the source duration and picks a frame index. The
 * setters keep the start time and display duration within compDuration plus layerDuration. A reset
 * request set from outside makes the next renderFrame free the renderers instead of drawing.
 */
package com.lansosdk.box;

import com.lansosdk.aex.parser.TemplateParser;
import com.lansosdk.aex.AexCompositionHolder;
import com.lansosdk.aex.layer.AeLayer;
import com.lansosdk.aex.model.layer.AeFrameData;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 特效类,支持json蒙版和AE图层特效
 *
 */
public class LSOEffect extends LSOObject {

	// ========== 蒙版相关(用json遮罩做蒙版) ==========
	private MaskEffectRenderer maskRenderer = null;
	/**
	 * Time in the composition at which the effect starts. Frames before it, or at or after start
	 * plus displayDurationUs, pass through unchanged.
	 */
	private long startTimeOfComp=0;
	private long displayDurationUs;
	/**
	 * Length of one pass of the effect's own animation. Display times past it wrap back to the
	 * start.
	 */
	private long sourceDuration;  // 特效的总时长.
	private long layerDuration;
	private long compDuration;
	

    private AeLayer aeLayer;
    private EffectTextureRenderer textureRenderer=null;
	/**
	 * Atomic because requestReset may run on another thread while renderFrame polls the flag,
	 * which the render thread then consumes.
	 */
	private AtomicBoolean resetRequested = new AtomicBoolean(false);

    /**
	 * 添加一个json类型的特效; 
	 *   参数: jsonPath json文件的路径;
	 *
	 */
	public LSOEffect(String jsonpath,long layerDuration,long compDuration)throws Exception {

	   // A missing file fails the whole construction, so no half-built effect is returned.
	   if (!FileUtils.exists(jsonpath)){
			throw new Exception("json path is not exist. jsonPath : " + jsonpath);
		}
		this.compDuration=compDuration;
		this.layerDuration=layerDuration;
		if(isMaskJson(jsonpath)){
	      EffectJsonParser parser=null;
			// Cached parsers are shared by path, so prepare() resets the shared parser's state
			// before it is reused.
			if (EffectJsonCache.getInstance().contains(jsonpath)) {
				parser = EffectJsonCache.getInstance().get(jsonpath);
				parser.prepare();   // 重复使用,每次都要重置;
			} else {
				EffectJsonParser tmpJson=new EffectJsonParser(jsonpath);
				if(tmpJson.isValid()){
					
					// Only logs when width times height exceeds 544x960 pixels; the parser is
					// still used.
					if((tmpJson.getWidth() * tmpJson.getHeight())> 522240){
						LSOLog.e("遮罩请不要使用大于544x960分辨率. 以免内存过大;");
					}
					EffectJsonCache.getInstance().put(jsonpath, tmpJson);
					
					parser=tmpJson;
				}
			}
			
			// If the file is not valid and not in the cache, the parser is null. sourceDuration
			// then stays 0 and renderFrame returns its input.
			if(parser!=null){
				maskRenderer=new MaskEffectRenderer();
				maskRenderer.setParser(parser);
				
				sourceDuration=parser.getDuration();
				displayDurationUs=sourceDuration;

			}
	   }else{
		  this.compDuration=compDuration; 
		  this.layerDuration=layerDuration;
		  
          AexCompositionHolder holder= new AexCompositionHolder(TemplateParser.parseAex(jsonpath));
          
          sourceDuration=holder.getDurationUs();
          displayDurationUs=sourceDuration; 

          // Only the first layer is kept. The holder is released once the duration and layer have
          // been read from it.
          if(holder.composition!=null){
        	  ArrayList<AeLayer> layers=holder.composition.getLayers();
        	  if(layers!=null && layers.size()>0){
        		  aeLayer=layers.get(0);
        	  }
          }
          holder.release();
	   }
	}

	/**
	 * Any line containing "Mask" counts as a mask file. A read error logs a stack trace and treats
	 * the file as a template.
	 */
	private static boolean isMaskJson(String jsonpath){
		try {
			FileReader fr = new FileReader(jsonpath);
			BufferedReader br = new BufferedReader(fr, 8192);
			String line = null;
			boolean isMaskFile=false;
			while ((line = br.readLine()) != null) {
				if(line.contains("Mask")){
					isMaskFile=true;
					break;
				}
			}
			br.close();
			return isMaskFile;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/*
	 * 渲染视频的每一帧图像;
	 */
	protected final int renderFrame(int videoWidth, int videoHeight, int input, long timeUs){
		 
	    // A pending reset frees the renderers and returns the frame unchanged. Drawing starts
	    // again on the next call, which rebuilds the texture renderer when needed.
	    if(resetRequested.get()){
	    	releaseRenderers(); 
	    	resetRequested.set(false);
	    	return input;
	    }
		
		if(sourceDuration<=0){
			return input;
		}
		
		if (timeUs < startTimeOfComp  || timeUs >= (startTimeOfComp + displayDurationUs)) {
			return input;
		} 
		long presentationTimeUs= timeUs - startTimeOfComp;
		
		// Subtraction keeps the effect looping. Example: start 2000000, timeUs 5500000 and
		// sourceDuration 2000000 give 3500000, then 1500000.
		while (presentationTimeUs>=sourceDuration){
			presentationTimeUs-=sourceDuration;
		}
		
		// Continuing the example, ratio is 0.75. With 40 frames the index is 30.
		float ratio= (float)presentationTimeUs /sourceDuration ;
		
		if(maskRenderer!=null){
			int  idx=(int) ( ratio * maskRenderer.getFrameCount());
			return maskRenderer.renderFrame(input, videoWidth, videoHeight, idx);
		}else if(aeLayer!=null){
			 
			int  idx=(int) ( ratio * aeLayer.frameCount);
	   	  	AeFrameData  data=aeLayer.getFrameData(idx);
	   	  	
	   	  	// The layer's translation is scaled by the frame size, so it is treated as a fraction
	   	  	// of the width and height.
	   	  	float offsetX=data.translateX * videoWidth;
			  float offsetY=data.translateY * videoHeight; 

			  // The renderer is rebuilt whenever the frame size changes, so its size always
			  // matches the current frame.
			  if(textureRenderer==null || videoWidth!=textureRenderer.getWidth() || videoHeight!=textureRenderer.getHeight()){
				  if(textureRenderer!=null){
					  textureRenderer.release();
					  textureRenderer=null;
				  }
				  textureRenderer = new EffectTextureRenderer(videoWidth, videoHeight);
			  }
			  textureRenderer.setTranslation(offsetX, offsetY);
			  textureRenderer.setRotation(data.rotation);
			  textureRenderer.setScale(data.scale); 
			  textureRenderer.setOpacity(data.opacity);    
			  return textureRenderer.draw(input);
		 }else{
			return input; 
		}
	 
	}
	
	protected final boolean isResetRequested(){
		return resetRequested.get();
	}
	
	protected final void requestReset() {
	    resetRequested.set(true);
	}
	
	  protected final void releaseRenderers(){ 
	        if (maskRenderer != null) {
	            maskRenderer.release();
	            maskRenderer = null;
	        }
	        if (textureRenderer != null) {
	            textureRenderer.release();
	            textureRenderer = null;
	        }
	    }
	 
       
	/**
	 * 获取特效显示的时长
	 * @return
	 */
	public long getDisplayDurationUs() {
		return displayDurationUs;
	}
	/**获取特效在图层中的起始时间
	 * @return
	 */
	public long getStartTimeOfComp() {
		return startTimeOfComp;
	}
	/**
	 * 设置特效播放的时长
	 * @param timeUs
	 */
	public void setDisplayDurationUs(long timeUs) {
		// Zero or negative values are ignored. Example: compDuration 3000000, layerDuration
		// 10000000 and start 11000000 leave 2000000, so a request for 5000000 is cut to 2000000.
		if(timeUs>0){
			this.displayDurationUs = timeUs;
			
			//长度应该小于图层的总时长.
			long leftTime=(compDuration+layerDuration)-startTimeOfComp;
			if(displayDurationUs>leftTime){
				displayDurationUs=leftTime;
				LSOLog.e("set duration  error. (特效时长不能大于图层的剩余长度)"+" left:"+leftTime);
			}
		}
	}
	/**
	 * 设置特效在图层的起始时间.
	 * @param timeUs
	 */
	public void setStartTimeOfComp(long timeUs) {
		this.startTimeOfComp = timeUs;
		// A start at or past compDuration plus layerDuration is moved to layerDuration.
		if(this.startTimeOfComp>=(compDuration+layerDuration)){
			this.startTimeOfComp=layerDuration;
		}
	}
	

	/**
	 * Writes layerStartUs into layerDuration, which then changes the limits used by the two
	 * setters above.
	 */
	public void setStartTimeOfCompAndLayerStartTime(long offsetUs,long layerStartUs){
        this.layerDuration=layerStartUs;
        this.startTimeOfComp=offsetUs;
	}
}
