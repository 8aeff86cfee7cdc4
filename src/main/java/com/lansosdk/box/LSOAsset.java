/*
 * Wraps one media source behind a single object: a bitmap, an image, video, GIF or audio file, or
 * an mp4 paired with an alpha video. Each constructor fills at most one of the source fields. The
 * type queries and the size and duration getters test those fields in a fixed order: image, video,
 * mv, GIF, with audio checked last for duration only, and fall back to defaults when none is set.
 * release marks the object released and drops the image, video, mv and GIF sources.
 */
package com.lansosdk.box;

import android.graphics.Bitmap;

import java.util.concurrent.atomic.AtomicBoolean;

public class LSOAsset extends LSOObject {

	protected BitmapSource imageAsset = null;

	protected MediaAsset videoAsset = null;

    protected FrameProvider mvAsset = null;

    protected GifAssetDecoder gifAsset = null;
    
    private AudioAsset audioAsset = null;
    
	private AtomicBoolean released = new AtomicBoolean(false);

	public LSOAsset(Bitmap bmp) throws Exception {

		 if (bmp == null ||  bmp.isRecycled()) {
	            throw new Exception("LSOAsset ERROR. input bmp error :");
		 }else{
			 // The limit is 1024*2700 = 2,764,800 pixels. For example, 1920x1440 equals the limit
			 // and passes, while 1920x1441 throws, so larger images have to come in through the
			 // file-path constructor.
			 if(bmp.getWidth()*bmp.getHeight() > 1024*2700){//当宽高超越一定像素时,我们需要告诉客户.否则可能会内存不够用.
				 throw new Exception("LSOAsset ERROR. input bitmap Consume memory, please use String Path : bitmap size :"+bmp.getWidth()+" x "+bmp.getHeight());
			 }
		 }
		 
		// The second BitmapSource argument is false here, the same slot the two-argument
		// constructor fills with its recycle flag.
		imageAsset = new BitmapSource(bmp, false);
	}

	/**
	 * Runs the same null, recycled and pixel-count checks as the one-argument constructor, then
	 * forwards recycle to BitmapSource.
	 */
	public LSOAsset(Bitmap bmp, boolean recycle) throws Exception {
		if (bmp == null || bmp.isRecycled()) {
			throw new Exception("LSOAsset ERROR. input bmp error :");
		}else{
			if(bmp.getWidth()*bmp.getHeight() > 1024*2700){//当宽高超越一定像素时,我们需要告诉客户.否则可能会内存不够用.
				throw new Exception("LSOAsset ERROR. input bitmap Consume memory, please use String Path : bitmap size :"+bmp.getWidth()+" x "+bmp.getHeight());
			}
		}
		imageAsset = new BitmapSource(bmp, recycle);
	}

	

	public LSOAsset(String filepath) throws Exception {
		// If the file does not exist, nothing is thrown and every source field stays null, so each
		// is* query returns false and the getters fall to their defaults.
		if (FileUtils.fileExist(filepath)) {
			// The mime type chooses the branch, and the first test that matches wins. Only a type
			// matching none of the four throws.
			String mimetype = MediaUtils.getMimeType(filepath);
			if (MediaUtils.isImage(mimetype)) {

				imageAsset = new BitmapSource(filepath);

			} else if (MediaUtils.isVideo(mimetype)) {

				videoAsset = new MediaAsset(filepath);

			} else if (MediaUtils.isGif(mimetype)) {

				gifAsset = new GifAssetDecoder(filepath);

			} else if(MediaUtils.isAudio(mimetype)){ 
				
				audioAsset=new AudioAsset(filepath);
				
			}else {
				throw new Exception("LSOAsset ERROR. input path error :"+ filepath);
			}
		}
	}

	public LSOAsset(String filePath, String video_alpha_file) throws Exception {
		// Both files must exist and the main path must have an mp4 suffix, compared ignoring case.
		// A missing file leaves the object empty without throwing.
		if (FileUtils.fileExist(filePath)&& FileUtils.fileExist(video_alpha_file)) {
		
			if("mp4".equalsIgnoreCase(MediaUtils.getFileSuffix(filePath))){
				
				mvAsset = new FrameProvider(filePath,video_alpha_file);
				
			}else{
				throw new Exception("LSOAsset ERROR. input path error :"+ filePath);
			}
		}
	}

	 public boolean isAudio(){
		  return (audioAsset!=null);
	  }
	  
	public boolean isBitmap() {
		if (imageAsset != null) {
			return true;
		}
		return false;
	}

	public boolean isVideo() {
		if (videoAsset != null) {
			return true;
		}
		return false;
	}

	public boolean isMV() {
		if (mvAsset != null) {
			return true;
		}
		return false;
	}

	public boolean isGif() {
		if (gifAsset != null) {
			return true;
		}
		return false;
	}
	
	/**
	 * A still image reports a fixed 3,000,000 us (3 s), and an empty asset reports 1 s. Audio is
	 * reached only when the four visual fields are all null.
	 */
	public long getDurationUs() {

		if (imageAsset != null) {
			return 3000000;
		} else if (videoAsset != null) {
			return videoAsset.getDuration();
		}else if(mvAsset !=null){
			return mvAsset.getDurationUs();
		}else if(gifAsset !=null){
			return gifAsset.getDuration();
		}if(audioAsset !=null){
			return audioAsset.getDurationUs();
		}else {
			return 1000000;//1s
		}
	}

	/**
	 * Audio-only and empty assets have no width here and get a logged fallback of 320. getHeight
	 * below does the same.
	 */
	public int getWidth() {
		if (imageAsset != null) {
			return imageAsset.getWidth();
		} else if (videoAsset != null) {
			return videoAsset.getWidth();
		}else if(mvAsset !=null){
			return mvAsset.width;
		}else if(gifAsset !=null){
			return gifAsset.getWidth();
		}else {
			LSOLog.e(" get width is error. return 320");
			return 320;
		}
	}

	public int getHeight() {
		if (imageAsset != null) {
			return imageAsset.getHeight();
		} else if (videoAsset != null) {
			return videoAsset.getHeight();
		}else if(mvAsset !=null){
			return mvAsset.height;
		}else if(gifAsset !=null){
			return gifAsset.getHeight();
		}else {
			LSOLog.e(" get height is error. return 320");
			return 320;
		}
	}

	public boolean isReleased() {
		return released.get();
	}

	@Override
	public void release() {
		
		// The flag is raised before any source is dropped, so isReleased already reports true
		// while release is still running.
		released.set(true);
		
		if (imageAsset != null) {
			imageAsset.release();
			imageAsset = null;
		}
		// The video source is only dereferenced, with no release call on it.
		if (videoAsset != null) {
			videoAsset = null;
		}
		if (mvAsset != null) {
			mvAsset.release();
			mvAsset = null;
		}
		
		if(gifAsset !=null){
			gifAsset.release();
			gifAsset=null;
		}
	}
}
