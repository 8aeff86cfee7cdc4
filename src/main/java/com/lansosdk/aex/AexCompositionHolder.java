package com.lansosdk.aex;

import java.util.List;

public final class AexCompositionHolder{
    public AexTemplate composition;

     

    
    public AexCompositionHolder(AexTemplate ae) {
       this.composition=ae;
    }

    /**
     *  获取aex模板的时长(微秒)
     * @return
     */
    public final long getDurationUs() {
        // The template's milliseconds are scaled by 1000 to give microseconds, the unit its
        // callers use.
        if (composition != null) {
        	return composition.getDuration() * 1000L;
        } else {
            // After release, a fixed 1000 is returned rather than zero.
            return 1000L;
        }
    }
  
    public final void release() {
    	if(composition!=null){
    		 
    		 composition.release();
    		 // Cleared so later calls fall back to defaults instead of touching a released
    		 // template.
    		 composition=null;
    	}
     }

    /**
     * 获取该项目中的可以替换的视频或图片信息.
     * 注意: 
     *   这里面包含的image类型可能为视频或者图片,
     *   需要通过item.isVideo()来判断, 以区分出视频还是图片并分别作处理.
     * @return
     */
    public final List<LSOAexImage> getImages() {
    	  if(composition!=null){
       		return   composition.getImages();
      	  }
    	  // Null once released; callers must check.
    	  return null;
    }

    
    public final float getFrameRate(){
        if(composition!=null){
      		return   composition.getFrameRate();
     	}
    	
    	// Fallback frame rate after release.
    	return 15.0f;
    }
    
    
    public final String toString() {
        return super.toString();
    }
}
