/*
 * Wraps one replaceable text slot of a template layer, keeping the original text, its style and
 * the timing in seconds, and passes new text or a prepared bitmap on to the layer.
 */
package com.lansosdk.aex;

import android.graphics.Bitmap;

import com.lansosdk.aex.model.AeLayer;
import com.lansosdk.aex.model.TextStyle;
import com.lansosdk.box.LSOObject;
import com.lansosdk.box.MediaUtils;

public class LSOAexText extends LSOObject{

    public final int index;
    public final float startTimeS;
    public final float durationS;

    public final AeLayer imageBody;

    public  Bitmap thumbnailBitmap;
    public final String originalText;
    private String updatedText=null;
    private final TextStyle textStyle;
    
    /**
     * item must be non-null, as its text is read at once; timing arrives in microseconds and is
     * stored in seconds.
     */
    public LSOAexText(int index,long startTimeUs,TextStyle item, long durationUs, AeLayer imageBody) {
        this.index=index;
        this.imageBody = imageBody;

        this.originalText=item.text;
        this.textStyle  = item;
        
        this.startTimeS = MediaUtils.toSeconds(startTimeUs);
        this.durationS = MediaUtils.toSeconds(durationUs);
  
    }

    /**
     * 开始时间, 单位秒
     * @return
     */
    public float getStartTimeS() {
        return startTimeS;
    }

 
    public float getDurationS() {
        return durationS;
    }
 
    /**
     * 获取字体名称
     * @return
     */
    public String getFontName(){
     	return textStyle.fontName;
    }
    
    public int getTextColor(){
    	return textStyle.color;
    }
    
    /**
     * 仅仅是一个描述
     */
    public String toString() {
        return  " text:" + originalText +
                " 开始时间(startTime):" + startTimeS +
                " 时长(duration):" + durationS;
    }
 
    /**
     * 更新该图片的文字.
     * @param text
     */
    public void updateText(String text){ 
      	// Null text is ignored; otherwise the text is recorded for getUpdateText even when there
      	// is no layer to apply it to.
      	if(text!=null){
        	 updatedText=text;
        	
        	 if(imageBody!=null){
        		 imageBody.updateText(text);
        	 }
      	}
      	
     }
    
    /**
     * 更新该图片的bitmap. 
     * @param bmp
     */
    public void updateTextWithBitmap(Bitmap bmp){
    	
        // Null or recycled bitmaps are ignored, and this path leaves updatedText unchanged.
        if(bmp!=null && !bmp.isRecycled()){
        	if(imageBody!=null){
	       		 imageBody.updateTextBitmap(bmp);
	       	}
        }
    }
    
    
    public String getOriginalText(){
    	return originalText;
    }
    
    /**
     * Returns null until updateText has been called with non-null text.
     */
    public String getUpdateText(){
    	return updatedText;
    }
}
