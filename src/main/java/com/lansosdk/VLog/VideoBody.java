/*
 * Holds one layer's media and its per-frame parameters, and drives the MediaClip that decodes its
 * video. The picture comes from a still bitmap (decoded from the TextStyle path or drawn from
 * text), a BitmapSource image decoder, or an AudioSource2 video reader. Setting a reader or
 * changing the start time marks the body dirty; renderFrame or renderFrameIfNeeded then rebuilds
 * the MediaClip on the given EglCore, and getFrameIndexAtTimeUs pulls frames from it. frameReady
 * signals newly installed content until renderFrame or clearFrameReady resets it.
 */
package com.lansosdk.VLog;

import android.graphics.Bitmap;

import com.lansosdk.aex.model.layer.AeFrameData;
import com.lansosdk.aex.model.TextStyle;
import com.lansosdk.box.BitmapSource;
import com.lansosdk.box.EglCore;
import com.lansosdk.box.FrameListener;
import com.lansosdk.box.LSOLog;
import com.lansosdk.box.LSOScaleType;
import com.lansosdk.box.MediaClip;
import com.lansosdk.box.AudioSource2;
import com.lansosdk.box.MediaUtils;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public final class VideoBody  {
   /**
    * Null when built with the no-argument constructor; loadFrameBitmap and setText read from it.
    */
   public final TextStyle source;
   
   public String imageId; 

   public String imageName; 
   public int  imageWidth;
   public int  imageHeight;
   
   public int  inFrame;
   public int  outFrame;
   public int  totalFrames; 
   
   public long startUs;
   public long durationUs; 
   public float compWidth;
   public float compHeight;
   
   public float speed;
   public float scaleFactor; 
   
   /**
    * Monitor for swapping imageDecoder and videoReader; it is separate from this object's monitor,
    * which the synchronized methods take.
    */
   private Object lock=new Object();

   public Bitmap frameBitmap = null; 
  
   public BitmapSource   imageDecoder = null;

   private boolean displayEnabled = false;
 
   /**
    * Start position in the video given to each new MediaClip; the clip's end is startTimeUs plus
    * offsetUs.
    */
   private long startTimeUs = 0;

   /**
    * Kept in insertion order; findFrameParamByIndex stops at the first larger frameIndex, so
    * parameters must be added in ascending frameIndex.
    */
   private ArrayList<AeFrameData> frameParams = new ArrayList<AeFrameData>();

   public AudioSource2 videoReader = null;
 
   private MediaClip renderer;

   /**
    * Set when a reader, decoder, bitmap or text is installed; renderFrame and clearFrameReady
    * reset it.
    */
   private AtomicBoolean frameReady = new AtomicBoolean(false);

   public long offsetUs;

   /**
    * Set by a new reader or start time; renderFrameIfNeeded rebuilds the clip only while it is
    * set.
    */
   private AtomicBoolean frameDirty = new AtomicBoolean(false);

   public LSOScaleType scaleType = LSOScaleType.VIDEO_SCALE_TYPE;

   public int backgroundColor = -16776961;

   public VideoBody(){
       this.source =null;
   }
   public VideoBody(TextStyle source){
        this.source=source;
        // The source height is a float, so it is truncated to int before decoding.
        this.frameBitmap=MediaUtils.decodeBitmap(source.path, source.width, (int)source.height);
   }
   
   
   // Returns the exact match, otherwise the last parameter before the index.
   public final synchronized AeFrameData findFrameParamByIndex(int index) {
       // Example: with parameters at frames 0, 10 and 20, index 15 returns frame 10, index 20
       // returns frame 20, and index -1 returns null and logs an error.
       AeFrameData frameParam = null; 
       for (AeFrameData curParam : frameParams) {
           if (curParam.frameIndex > index) {
               break;
           }
           if (curParam.frameIndex == index) {
               frameParam = curParam;
               break;
           }
           frameParam = curParam;
       }
       if (frameParam == null) {  
           LSOLog.e("findFrameParamByIndexComp error: index " + index + " inFrame:" + inFrame);
       }
       return frameParam;
   }
   /**
    * Only the image decoder is consulted; a video body or a still frameBitmap gives null here.
    */
   public final Bitmap getCurrentFrame() {
       synchronized (lock) {
           if (imageDecoder != null) {
               return imageDecoder.getBitmap();
           }
       }
       return null;
   }

   public long maxDurationUs = 40 * 1000;
   private float volume=0.0f;
   /**
    * Stored so that a clip built later by renderFrame starts at this volume.
    */
   public final  void    setVolume(float vol){
       this.volume=vol;
       if(renderer!=null){
           renderer.setVolume(vol);
       }
   }
   
   /**
    * Ignored when the value is unchanged or no reader is set, so a start time given before
    * setVideoReader is dropped; setVideoReader supplies its own.
    */
   public final void setStartTimeUs(long timeUs){
      if(timeUs==this.startTimeUs){
          return;
      }
      if(videoReader!=null){
          this.startTimeUs=timeUs;
          this.frameDirty.set(true);
      }
   }	
   
   public final synchronized void addFrameParam(AeFrameData param) {

       frameParams.add(param);
   }
   
   /**
    * Rebuilds the clip every time, unlike renderFrameIfNeeded, and also clears frameReady. A
    * prepare failure is only printed, and both flags are cleared anyway. Without a reader, the
    * listener gets onFrame(100) at once.
    */
   public final void renderFrame(EglCore core,FrameListener listener){
       if(videoReader!=null){
           if (renderer != null) {
               renderer.release();
           }
           renderer = new MediaClip(videoReader,startTimeUs,startTimeUs+offsetUs);
           renderer.setFrameListener(listener); 
          try {
              renderer.prepare(core,volume);
          } catch (Exception e) { 
              e.printStackTrace();
          }
          frameDirty.set(false);
          frameReady.set(false);
      }else{ 
          listener.onFrame(100); 
      }
   }
   
   /**
    * Returns true when a new clip was built; frameReady is left unchanged here.
    */
   public final boolean renderFrameIfNeeded(EglCore core,FrameListener listener) { 
       if (videoReader != null && frameDirty.get()) {
           if (renderer != null) {
               renderer.release();
               renderer = null;
           }

           renderer = new MediaClip(videoReader, startTimeUs, startTimeUs + offsetUs);
           renderer.setFrameListener(listener);

           try {
               renderer.prepare(core,volume);
           } catch (Exception e) {
               e.printStackTrace();
           }
           frameDirty.set(false);
           return true;
       }
       return false;
   }
   
   /**
    * Only mutes or unmutes the clip's audio; does nothing before a clip exists.
    */
   public final void setFrozen(boolean b) {
       if(renderer!=null){
           renderer.setAudioMuted(b);
       }
   }

   public final void setImageDecoder(BitmapSource decoder) {
       // Runs before taking lock and also clears videoReader, so the body switches entirely to the
       // image.
       releaseDecoder();
       synchronized (lock) {
           imageDecoder = decoder;
           frameReady.set(true);
       }
   }

   /**
    * A null or empty path keeps the current bitmap. Otherwise the old bitmap is recycled first,
    * and frameReady ends false if decoding returns null.
    */
   public final synchronized void loadFrameBitmap(String path) { 
       if (path != null && !path.isEmpty()) {
           if (frameBitmap != null && !frameBitmap.isRecycled()) {
               frameBitmap.recycle();
           }
           frameBitmap = MediaUtils.decodeBitmap(path, source.width, (int)source.height);
           frameReady.set(frameBitmap!=null);
       }
   }

   /**
    * Shows the text, drawn in the body's style at its size, in place of its picture; the next
    * draw reloads it. Needs the TextStyle constructor.
    */
   public final synchronized void setText(String text) {
       if (source != null && text != null) {
           frameBitmap = source.drawText(text);
           frameReady.set(true);
       }
   }

   public final void setDisplayEnabled(boolean enabled) {
       this.displayEnabled = enabled;
       if (renderer != null) {
           // Forwarded unchanged to setSyncDisabled on the current clip, if one exists.
           renderer.setSyncDisabled(enabled);
       }
   }

   /**
    * The previous reader and renderer are not released here; the clip is rebuilt on the next
    * renderFrameIfNeeded because frameDirty is set. Always returns true.
    */
   public final synchronized boolean setVideoReader(AudioSource2 reader, long startTimeUs) {

       synchronized (lock) { 
           videoReader= reader; 
           frameReady.set(true);
           frameDirty.set(true);
           this.startTimeUs = startTimeUs;
           return true; 
       }
   }
   
   /**
    * Delegates to the clip; -1 means no clip has been built yet.
    */
   public final int getFrameIndexAtTimeUs(long timeUs) {
       synchronized (lock) {
           if (renderer != null) {
               return renderer.renderFrame(timeUs);
           } else {
               LSOLog.e("getFrameAtTimeUs ERROR. draw is null");
           }
           return -1;
       }
   }

   /**
    * Leaves the renderer and frameBitmap alone; reset also tears down the clip.
    */
   public final void releaseDecoder() {
       synchronized (lock) {
           if (imageDecoder != null) {
               imageDecoder.release();
               imageDecoder = null;
           }
           videoReader = null; 
       }
   }

   public final String getRendererInfo() {
       if (renderer != null) {
           return renderer.getAudioPath();
       }
       return null;
   }

   public final boolean isFrameReady() {

       return frameReady.get();
   }

   public final void clearFrameReady() { 
       frameReady.set(false);
   }

   /**
    * Only pauses the clip's audio; no frame is drawn here.
    */
   public final void renderCurrent() {
       if (renderer != null) {
           renderer.pauseAudio();
       }
   }

   /**
    * Drops every media source and the clip; frameBitmap and the frame parameters are kept.
    */
   public final void reset() {
       releaseDecoder();
       if (renderer != null) {
           renderer.release();
           renderer = null;
       }
       videoReader = null;
   }

   @Override
   public final String toString() {
       return "imageID :" + imageId +
               " imageName:" + imageName +
               " imageWidth:" + imageWidth +
               " imageHeight:" + imageHeight +
               " inFrame:" + inFrame +
               " outFrame:" + outFrame +
               " totalFrames:" + totalFrames +
               " startUs:" + startUs +
               " durationUs:" + durationUs +
               " compHeight:" + compHeight;
   }
}
