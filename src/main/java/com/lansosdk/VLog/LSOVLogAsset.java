/*
 * Holds one media asset's index, size and timing, with times converted from microseconds to
 * seconds at construction, plus the VideoBody that draws it. The background colour, scale type and
 * cut start setters write through to that body when it exists. getVideoThumbnailAsync either
 * replays cached thumbnails or starts an extractor whose AssetThumbnailListener fills the cache.
 * updatePathWithStart swaps the body's media for an image or a video file, empties the cache, and
 * chooses a scale type by comparing orientations.
 */
package com.lansosdk.VLog;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.lansosdk.box.BitmapSource;
import com.lansosdk.box.LSOLog;
import com.lansosdk.box.LSOObject;
import com.lansosdk.box.LSOScaleType;
import com.lansosdk.box.LSOThumbnailExtract;
import com.lansosdk.box.AudioSource2;
import com.lansosdk.box.MediaUtils;
import com.lansosdk.box.OnBridaTixSDKThumbnailBitmapListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LSOVLogAsset extends LSOObject {
    public final String videoName;
    public final int index;    
    public final int  width;
    public final int  height;
    
    /**
     * The start is fixed at construction; durationS stays public and writable, but this class sets
     * it only in the constructor.
     */
    public final float  startTimeS;
    public float  durationS;
    
    /**
     * Holds the last path given to updatePathWithStart, even when that update failed; null until
     * the first call.
     */
    private String        updatePath=null;
    
    /**
     * Mirrors the value given to setVideoCutStartTimeUs; assigning the field directly skips the
     * write-through to videoBody.
     */
    public long    videoCutStartTimeUs=0;
     
    /**
     * Public, but only setBodyScaleType also updates the body's scaleType; adjustScaleType picks
     * between this and CROP_FILL_COMPOSITION.
     */
    public LSOScaleType   videoScaleType=LSOScaleType.VIDEO_SCALE_TYPE;
    private int      backgroundColor=Color.GRAY;
    
    
    /**
     * Set only by getVideoThumbnailAsync; stopThumbnailExtractor detaches and releases the current
     * one before a new one replaces it.
     */
    private  LSOThumbnailExtract  thumbnailExtractor;
    /**
     * Package-private so AssetThumbnailListener can append to it; the bitmaps here are recycled
     * when the media is replaced or the asset is finalized.
     */
    List<Bitmap> thumbnailBitmaps=new ArrayList<Bitmap>();
    
    public Bitmap thumbnailBitmap;
  
    
    public final VideoBody videoBody;

    public LSOVLogAsset(int i, int w, int h, String name, long startUS, long durUS,VideoBody   line ) {
        super();
        index =i;
        width=w;
        height=h;
        videoName=name;
        videoBody=line;
        startTimeS=MediaUtils.microsToSeconds(startUS);
        durationS =MediaUtils.microsToSeconds(durUS);
        
        // Goes through the setter, not the field, so the body's backgroundColor also starts grey.
        setBackgroundColor(Color.GRAY);
    }
   
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // The cache is recycled only when an extractor was created; the list is then set to null,
        // so this asset must not be used after finalization.
        if(thumbnailExtractor!=null){
            if(!thumbnailBitmaps.isEmpty()){
                for(Bitmap bitmap:thumbnailBitmaps){
                    bitmap.recycle();
                }
                thumbnailBitmaps.clear(); 
            }
            thumbnailBitmaps=null;
        }
    }
    public int getBackGroundColor() {
        return backgroundColor;
    }
    public float getDurationS() {
        return durationS;
    }
    public int getHeight() {
        return height;
    }
    public float getStartTimeS() {
        return startTimeS;
    }
    public String getUpdatePath(){
        return updatePath;
    }
    public long getVideoCutStartTimeUs() {
        return videoCutStartTimeUs;
    }
    public String getVideoName() {
        return videoName;
    }

    public LSOScaleType getVideoScaleType() {
        return videoScaleType;
    }
    /**
     * Does nothing, not even onCompleted, when the asset has no video reader. count matters only
     * when a new extraction starts; a cache hit replays however many bitmaps are stored.
     */
    public void getVideoThumbnailAsync(int count , OnBridaTixSDKThumbnailBitmapListener listener) {
        
        if(!isVideo()){
            return;
        }
        
        // Thumbnails already extracted: replay them from the cache.
        if(!thumbnailBitmaps.isEmpty()){
            for(int i=0;i<thumbnailBitmaps.size();i++){
                listener.onThumbnailBitmap(thumbnailBitmaps.get(i));
            }
            
            listener.onCompleted(true);
            return;
        }
        
        try {
            // The extractor's callbacks go through AssetThumbnailListener, which fills the cache
            // that the branch above replays; an earlier extraction still running is stopped first.
            stopThumbnailExtractor();
            // Reads the file that the body's current reader was opened on; count is passed to the
            // extractor as the number of thumbnails.
            thumbnailExtractor=new LSOThumbnailExtract(videoBody.videoReader.filePath, count);
            thumbnailExtractor.setOnBridaTixSDKThumbnailBitmapListener(new AssetThumbnailListener(this,listener));
            thumbnailExtractor.start();
        } catch (Exception e) {
            // A failure is only printed, and the listener then gets no callback at all.
            e.printStackTrace();
        } 
    }    
    /**
     * Detaches and stops the running extraction, so none of its bitmaps, queued or still to come,
     * reach the cache.
     */
    private void stopThumbnailExtractor(){
        if(thumbnailExtractor!=null){
            thumbnailExtractor.setOnBridaTixSDKThumbnailBitmapListener(null);
            thumbnailExtractor.release();
        }
    }
    public int getWidth() {
        return width;
    }
    public boolean isVideo(){
        // A body holding only an image decoder is not a video, so no thumbnails are extracted for
        // it.
        return videoBody!=null && videoBody.videoReader!=null;
    }
      
    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        if(videoBody!=null){
            videoBody.backgroundColor=backgroundColor;
        }
    }
    public void setBodyScaleType(LSOScaleType videoScaleType) {
        this.videoScaleType = videoScaleType;
        if(videoBody!=null){
            videoBody.scaleType=videoScaleType;
        }
    }
    public void setVideoCutStartTimeUs(long videoCutStartTimeUs) {
        this.videoCutStartTimeUs = videoCutStartTimeUs;
        if(videoBody!=null){
            // VideoBody ignores an unchanged value, and ignores any value while it has no video
            // reader.
            videoBody.setStartTimeUs(videoCutStartTimeUs);
        }
    }
    @Override
    public String toString() {
      return "image_id:"+videoName+" width:"+width+" height:"+height+
              " 开始时间(startTime):"+startTimeS+
              " 时长(duration):"+durationS;
    }
    
    /**
     * Returns true only when the path names an existing file and the body accepts it. The body's
     * decoder and reader are released before the path is checked, so a false result leaves the
     * body with no media; updatePath is stored either way.
     */
    public boolean updatePathWithStart(String path,long timeUs){
        this.updatePath=path;
        
        if(videoBody!=null){
            videoBody.releaseDecoder();
        }
        
        boolean ret=false;
        File file=path!=null?new File(path):null;
        if(file!=null && file.exists()){
            ret=true;
        }
        
        // With no body, an existing file still gives true even though nothing is loaded.
        if(ret && videoBody!=null){ 
            // Files that MediaUtils.isImageFile accepts are treated as images; every other file is
            // treated as video.
            if(MediaUtils.isImageFile(path)){
               try {
                    stopThumbnailExtractor();
                    for(Bitmap bitmap:thumbnailBitmaps){
                        bitmap.recycle();
                    }
                    thumbnailBitmaps.clear();
                    // Any exception from decoding or from the body turns the result to false; by
                    // then the old thumbnails are already recycled.
                    BitmapSource  aexImg=new BitmapSource(path);
                    adjustScaleType(aexImg.getWidth(), aexImg.getHeight());
                    videoBody.setImageDecoder(aexImg);
                } catch (Exception e) { 
                    ret=false;
                    e.printStackTrace();
                    LSOLog.e("updatePath error. path is :"+path);
                }
            } else {
                AudioSource2  videoReader=new AudioSource2(path);
                
                // A reader that fails prepare or reports a non-positive duration is rejected
                // before the cache is touched, so the existing thumbnails survive a bad video
                // path.
                if(!videoReader.prepare() || videoReader.vDuration<=0.0F ){
                    LSOLog.e("LSOAexImage update Path error.  path is :"+path);
                    ret=false;
                }else{
                    stopThumbnailExtractor();
                    if(!thumbnailBitmaps.isEmpty()){
                        for(Bitmap bitmap:thumbnailBitmaps){
                            bitmap.recycle();
                        }
                        thumbnailBitmaps.clear();
                    }
                    adjustScaleType(videoReader.getWidth(), videoReader.getHeight());
                    // timeUs becomes the body's start time, and the body is marked dirty so its
                    // renderer is rebuilt.
                    videoBody.setVideoReader(videoReader,timeUs);
                }
            } 
        }   
      return ret;
    }   
    // Crop to fill when the new media and the body have the same orientation.
    private void adjustScaleType(int w,int h){
          // Example: a 720x1280 portrait video going into a body whose image is 1080x1920 gets
          // crop-fill. The same video into a 1920x1080 body gets VIDEO_SCALE_TYPE, and so does any
          // square input or square body.
          if((h >w && videoBody.imageHeight > videoBody.imageWidth)  || (h < w && videoBody.imageHeight <videoBody.imageWidth)){
              setBodyScaleType(LSOScaleType.CROP_FILL_COMPOSITION);
              LSOLog.d("update path . use CROP_FILL_COMPOSITION");
          }else{
              setBodyScaleType(LSOScaleType.VIDEO_SCALE_TYPE);
              LSOLog.d("update path . use VIDEO_SCALE_TYPE");
          }
    }
}
