/*
 * Wraps one replaceable image or video slot of a template layer, with its size, id and timing
 * converted from microseconds to seconds. updatePath swaps the layer's content for a local file,
 * sending jpg, jpeg and png files to updateBitmap and other files through AudioSource2 to
 * updateVideo. For video slots, getVideoThumbnailAsync either replays cached thumbnails or starts
 * an LSOThumbnailExtract, whose output ThumbnailListenerForwarder passes on and appends to
 * thumbnailBitmaps. A replacement first stops that extraction and recycles the cached thumbnails,
 * so bitmaps of the old content are not kept or shown again.
 */
package com.lansosdk.aex;

import android.graphics.Bitmap;

import com.lansosdk.aex.model.AeLayer;
import com.lansosdk.box.AudioSource2;
import com.lansosdk.box.BitmapAsset;
import com.lansosdk.box.LSOLog;
import com.lansosdk.box.LSOObject;
import com.lansosdk.box.LSOThumbnailExtract;
import com.lansosdk.box.MediaUtils;
import com.lansosdk.box.OnBridaTixSDKThumbnailBitmapListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LSOAexImage extends LSOObject{

    public final int index;

    public final int width;
    public final int height;
    public final String imageId;

    public final float startTimeS;
    public final float durationS;

    private LSOThumbnailExtract thumbnailExtract;

    public final AeLayer imageBody;

    public  Bitmap thumbnailBitmap;
    
    private String imagePath=null;

    /**
     * Thumbnail cache filled by ThumbnailListenerForwarder, which is why it is package-private;
     * getVideoThumbnailAsync replays it once it is non-empty.
     */
    List<Bitmap> thumbnailBitmaps=new ArrayList();
     
    public LSOAexImage(int index,int width, int height, String imageId, long startTimeUs, long durationUs,
                       AeLayer imageBody) {
        this.index=index;
        this.width = width;
        this.height = height;
        this.imageId = imageId;

        this.imageBody = imageBody;

        this.startTimeS = MediaUtils.toSeconds(startTimeUs);
        this.durationS = MediaUtils.toSeconds(durationUs);
    }
 
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
   
 
        // Cached thumbnails are recycled here only when an extraction was started at some point.
        if(thumbnailExtract!=null)
        {
      	  if(!thumbnailBitmaps.isEmpty()){
        	  for (Bitmap bitmap1 : thumbnailBitmaps) {
        		  bitmap1.recycle();
			}
        	  thumbnailBitmaps.clear();
          }
          thumbnailBitmaps=null;
        } 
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

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getImageId() {
        return imageId;
    }

    /**
     * 是否是视频类型
     * @return
     */
    public boolean isVideo() {
        // A slot counts as video exactly when its layer has a non-null videoSource.
        if (imageBody != null && imageBody.videoSource != null) {
            return true;
        } else {
            return false;
        }
    }
 
    /**
     * 更新该图片的内容到一个本地路径. 
     * @param path  文件路径
     * @param option 更新参数.
     * @return
     */
    public boolean updatePath(String path,LSOAexOption option) {
       
        // The path is recorded before it is checked, so getUpdatePath returns it even when the
        // update fails.
        this.imagePath=path;
	   
    	boolean ret=false;

        // A null path, or one with no existing file, fails at once without touching the layer.
        if (path != null) {//这时候，也要判断下新的path是否正常.
            File file = new File(path);
            if (file.exists()) {
                ret = true;
            }
        }
        
		if(ret && imageBody!=null)
		{ 
			if(option==null){
				option=new LSOAexOption();
			}

			String ext="";
			if(path!=null){
	        	// The extension is the text after the last dot, compared ignoring case: "a.PNG"
	        	// gives "PNG" and takes the bitmap branch, while "clip.mp4" or a name with no dot
	        	// goes to the video branch.
	        	int pos=path.lastIndexOf('.');
	        	if(pos>=0){
	        		ext=path.substring(pos+1);
	        	}
	        }
			
			boolean isImageFile=false;
			if("jpg".equalsIgnoreCase(ext) || "JPEG".equalsIgnoreCase(ext) ||
					"png".equalsIgnoreCase(ext) || "PNG".equalsIgnoreCase(ext)){
				isImageFile=true;
			}
			
			if(isImageFile){
		        try {  
		        	// The old extraction is stopped before the cache is recycled, so no new
		        	// thumbnail of the old content lands in the list after it is cleared.
		        	stopThumbnailExtract();
		        	for (Bitmap bitmap1 : thumbnailBitmaps) {
		        		  bitmap1.recycle();
					}
		        	thumbnailBitmaps.clear();
		        	
		        	BitmapAsset asset=new BitmapAsset(path);
		        	// Releases the layer's current resource before the new bitmap is set; an
		        	// exception from either step is logged and the method returns false.
		        	imageBody.releaseResource();//释放原来的资源
		        	imageBody.updateBitmap(asset, option);
                    ret = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    LSOLog.e("updatePath error. path is :"+path);
                    ret = false;
                }
			}else{
				ret=false;
				AudioSource2 source2=new AudioSource2(path);
				// A file that fails prepare or has no video duration is rejected and leaves the
				// layer's current resource in place.
				if(source2.prepare()){
					if(source2.vDuration>0){
						
						stopThumbnailExtract();
						if(!thumbnailBitmaps.isEmpty()){
				        	  for (Bitmap bitmap1 : thumbnailBitmaps) {
				        		  bitmap1.recycle();
							}
				        	  thumbnailBitmaps.clear();
				        }
						
						imageBody.releaseResource();//释放原来的资源
						imageBody.updateVideo(source2,option);
						
						ret=true;
					}else{
						ret=false;
						LSOLog.e("LSOAexImage update Path error.  path is :"+path);
					}
					
				}else{
					ret=false;
					LSOLog.e("LSOAexImage update Path error.  path is :"+path);
				}
			}
			
		}else{
			ret=false;
		}
		
		return ret;
	}
    
    
    /**
     *  获取视频缩略图, 异步加载. 每获取一个,则返回一个.
     * @param  thumbnailCount
     * @param  mListener
     */
    public void getVideoThumbnailAsync(int thumbnailCount,  OnBridaTixSDKThumbnailBitmapListener  mListener){
    	  // Non-video slots return without any listener callback.
    	  if(!isVideo()){
    		  return;
    	  }
          
          // With a filled cache, the listener gets every cached bitmap and then onCompleted(true)
          // synchronously, without a new extraction; thumbnailCount is ignored in this case.
          if(!thumbnailBitmaps.isEmpty()){
        	  for (int i = 0; i < thumbnailBitmaps.size(); i++) {
        		  mListener.onThumbnailBitmap(thumbnailBitmaps.get(i));
			  }
        	 
        	  mListener.onCompleted(true);
          }else{
              try {
                  // An earlier extraction still running is stopped first. Extraction failures are
                  // only printed; the listener then receives no callback at all.
                  stopThumbnailExtract();
                  thumbnailExtract=new LSOThumbnailExtract(imageBody.videoSource.filePath,  thumbnailCount);
                  // The forwarder both relays each bitmap to the caller and stores it, so a later
                  // call can replay it.
                  thumbnailExtract.setOnBridaTixSDKThumbnailBitmapListener(new ThumbnailListenerForwarder(this,mListener));
                  thumbnailExtract.start();
              } catch (Exception e) {
                  e.printStackTrace();
              } 
          }
    }
    
    /**
     * Detaches and stops the running extraction, so none of its bitmaps, queued or still to come,
     * reach the cache.
     */
    private void stopThumbnailExtract(){
        if(thumbnailExtract!=null){
            thumbnailExtract.setOnBridaTixSDKThumbnailBitmapListener(null);
            thumbnailExtract.release();
        }
    }

    /**
     * 仅仅是一个描述
     */
    public String toString() {
        return "image_id:" + imageId +
                " width:" + width +
                " height:" + height +
                " 开始时间(startTime):" + startTimeS +
                " 时长(duration):" + durationS;
    }

    public String getUpdatePath(){
    	  return imagePath;
    }
}
