/*
 * Plays video frames in two ways. With prepare, decodeFrameAt, waitForFrame and drawFrame, one
 * video track is decoded on demand. decodeFrameAt seeks when needed, then repeatedly feeds one
 * sample and drains one output until the frame due at the target is rendered to the
 * SurfaceTexture. onFrameAvailable signals frameLock so waitForFrame can latch that image, and
 * drawFrame copies it into a FrameBuffer texture. With the path constructor, setCallback and
 * start, a background thread sends about one rotated Bitmap per second to the callback. release
 * stops the thread and frees the GL, codec and extractor resources.
 */
package com.lansosdk.box;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.view.Surface;

import com.lansosdk.LanSongAe.parser.AeParser;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Decodes the file's first video track through MediaCodec onto a SurfaceTexture, then draws the
 * external texture into its own FrameBuffer. Times are in microseconds, as the comparisons with
 * durationUs and seekTo show.
 */
public final class VideoDecoder implements SurfaceTexture.OnFrameAvailableListener {

	private Surface surface;
	private MediaExtractor extractor;
   private MediaCodec codec = null;

	private String filePath;
    /**
     * Read from the track's KEY_DURATION; decodeFrameAt only seeks to targets in [0, durationUs)
     * and uses 80% of it to judge the stream's tail.
     */
    private long durationUs = 0;
    /**
     * -1 means no frame has been decoded since configure or end-of-stream was reached;
     * decodeFrameAt treats that as a reason to seek.
     */
    private long lastPtsUs = -1;
	
    private FrameBuffer renderTarget = null;
	private GlFilterRenderer glRenderer;
	private GeometryBuffer filter = null;
	private final GlVertexBuffer textureParams = new GlVertexBuffer(GlConstants.DEFAULT_VERTICES);

	private boolean started=false;
	private SurfaceTexture surfaceTexture;
	private Object frameLock = new Object();
	/**
	 * Set by onFrameAvailable under frameLock and cleared once updateTexture has latched the
	 * image.
	 */
	private AtomicBoolean frameAvailable = new AtomicBoolean(false);
	private float[] transformMatrix;

	private int[] textureId = new int[1];    //采用数组,后面直接释放数组即可.
	private int width;
	private int height;

	/**
	 * Half of this value is the early-frame tolerance used by isFrameDue.
	 */
	private long frameIntervalUs; // in microseconds
	
	private long targetTimeUs = 0;
	
	/**
	 * 当时成功解析到了下一帧
	 * */
	private AtomicBoolean  frameReady = new AtomicBoolean(false);
	private AtomicBoolean  released;
	/**
	 * True once an empty sample has queued end-of-stream into the codec; a successful feed or a
	 * seek resets it.
	 */
	private boolean endOfStream = false;
	
	private AtomicBoolean  decodeFinished =new  AtomicBoolean(false);
	private int frameRate=40;

	/**
	 * This constructor leaves source null, so start() does nothing; drive it through prepare and
	 * decodeFrameAt instead.
	 */
	public VideoDecoder(AudioSource2 vs ) {

		this.filePath = vs.filePath;
		
		this.width = vs.getWidth();
		this.height = vs.getHeight();
		this.frameIntervalUs = vs.getFrameIntervalUs();
		
		this.released =new AtomicBoolean(false);
		
		glRenderer = new GlFilterRenderer(textureParams);
	}
	private AudioSource2 source;
	private FrameCallback frameCallback;
	private Thread frameThread;
	private final AtomicBoolean frameThreadRunning = new AtomicBoolean(false);

	/**
	 * 解码文件的每一帧为Bitmap: start()后在后台线程解码, 每帧交给setCallback的监听, 最后onEnd().
	 */
	public VideoDecoder(String path) {
		this(probe(path), true);
	}

	/**
	 * Storing source is what enables start(); the boolean only selects this overload.
	 */
	private VideoDecoder(AudioSource2 source, boolean toBitmaps) {
		this(source);
		this.source = source;
	}

	private static AudioSource2 probe(String path) {
		AudioSource2 info = new AudioSource2(path);
		info.prepare();
		return info;
	}

	public void setCallback(FrameCallback callback) {
		this.frameCallback = callback;
	}

	public void start() {
		// The guard makes repeated start calls a no-op and requires the path constructor.
		if (frameThread == null && source != null) {
			frameThreadRunning.set(true);
			frameThread = new Thread(this::decodeBitmaps, "VideoDecoder");
			frameThread.start();
		}
	}

	/** 逐帧解码为NV12, 每秒取一帧转为RGBA的Bitmap, 按视频的旋转角度转正. */
	private void decodeBitmaps() {
		int w = source.vWidth;
		int h = source.vHeight;
		// NV12 has a full-size luma plane plus interleaved chroma at half size, so 1280x720 gives
		// 1,382,400 bytes here and 3,686,400 bytes for RGBA.
		byte[] nv12 = new byte[w * h * 3 / 2];
		byte[] rgba = new byte[w * h * 4];
		VideoReader reader = new VideoReader(filePath, w, h, source.vPixelFmt == null);
		reader.prepare(nv12);
		long nextUs = 0;
		while (frameThreadRunning.get() && !reader.isEnd() && w > 0 && h > 0) {
			long pts = reader.decodeFrame(nv12);
			if (pts < 0) {
				break;
			}
			// Sampling: after a frame at pts 0, nextUs becomes 1,000,000, so earlier frames are
			// decoded but skipped, giving about one bitmap per second.
			if (pts < nextUs) {
				continue;
			}
			nextUs = pts + 1000000L;
			AeParser.toRgba(nv12, w, rgba, w * 4, w, h);
			Bitmap frame = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			frame.copyPixelsFromBuffer(ByteBuffer.wrap(rgba));
			// Rotating with the matrix allocates a rotated copy; for example, 90 degrees swaps the
			// output width and height.
			if ((int) source.vRotateAngle % 360 != 0) {
				Matrix turn = new Matrix();
				turn.postRotate(source.vRotateAngle);
				frame = Bitmap.createBitmap(frame, 0, 0, w, h, turn, true);
			}
			if (frameCallback != null) {
				frameCallback.onFrame(frame, pts);
			}
		}
		reader.release();
		// onEnd is skipped when release has cleared the running flag, so a stopped decode reports
		// no end.
		if (frameCallback != null && frameThreadRunning.get()) {
			frameCallback.onEnd();
		}
	}

	/***
	 * 判断解码出的帧是否已到达目标时间
	 * */
	private boolean isFrameDue( long pts ,long newtApts) {
		
		// this is the frame, just after new frames pts
		if (  Math.abs(pts-newtApts) < frameIntervalUs/2 || pts > newtApts) {
			return true;
		} else {
			return false;
		}
	}
	/**
	 * 一直解码到某个特定的画面:
	 * 
	 * <br><br>
	 * * 函数的主要作用是填充纹理
	 * **/
	private boolean decodeUntilFrame(long ptsMsec) {
		
		targetTimeUs = ptsMsec;
		frameReady.set(false);
		// This is the only place decodeFinished is set. It is true when the previous call already
		// consumed end-of-stream; otherwise the loop runs until drainOutputBuffer reports a due
		// frame or the end flag.
		decodeFinished.set(endOfStream && lastPtsUs == -1);

		drainOutputBuffer();
		while (   !frameReady.get() && !decodeFinished.get() )  { //一直解码,直到第一帧,最后一帧 画面
			 
			if(drainOutputBuffer() ){
				return true;
			}
		}
		return frameReady.get();
	}
	private boolean feedInputBuffer() {  
		
		// Holds the decoder's lock while dequeuing and queuing input; the 100 µs timeout makes it
		// return false when no input slot is free.
		synchronized (this) {
		ByteBuffer[] inputBuffers = codec.getInputBuffers();
		 
		boolean hasFeedData=false;
		
	   int inputBufferId = codec.dequeueInputBuffer(100);
	   if (inputBufferId >= 0) {
		   hasFeedData=true;
		   ByteBuffer inputBuffer = inputBuffers[inputBufferId]; 
		   inputBuffer.clear();  
		   int sampleSize = extractor.readSampleData(inputBuffer, 0); 
		   long presentationTimeUs = extractor.getSampleTime();
		   // A non-positive sample size means the extractor has run out; the empty buffer carries
		   // the end flag so the codec emits its remaining output.
		   if (sampleSize <= 0) { 
		       codec.queueInputBuffer(inputBufferId, 0, 0, 0L,  MediaCodec.BUFFER_FLAG_END_OF_STREAM);//输入 结束.
		       endOfStream = true;
		   } else { 
		       codec.queueInputBuffer(inputBufferId, 0, sampleSize, presentationTimeUs, 0);
		       extractor.advance();
		       endOfStream=false;
		  }
	  } 
		return hasFeedData;
	}
	}
	/***
	 * 解码采用同步过程, <br>
	 * */
	private boolean drainOutputBuffer(  ) {
		
		if(started==false){
			LSOLog.e("feed slice error. before not start....");
			return false;
		}
		
		boolean hasNewFrame=false;

		// Each drain pushes at most one sample and pulls at most one output buffer, which is why
		// callers loop.
		feedInputBuffer(); 
		
		MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
		 
		int outIndex = codec.dequeueOutputBuffer(info, 100);
		switch (outIndex) {
		case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
			break;

		case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
			codec.getOutputFormat();
			break;

		case MediaCodec.INFO_TRY_AGAIN_LATER: 
			break;

		default:
			if (outIndex < 0) {
				  LSOLog.e("unexpected result dequeueOutputBuffer: " + outIndex);
			}else{
                // 当本次成功解码了一帧画面的时候:
				if (info.size != 0 && isFrameDue(info.presentationTimeUs,targetTimeUs)) {
					   hasNewFrame = true;
				   } 
				frameReady.set(hasNewFrame);//当成功解码一帧时 ,新的PTS位置
				lastPtsUs = info.presentationTimeUs;
				
				
			   // At end-of-stream the call reports success and sets lastPtsUs to -1, so the next
			   // decodeFrameAt seeks.
			   if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
				   frameReady.set(true);
				   lastPtsUs = -1;
				   hasNewFrame=true;
			   } 
			   // Passing true renders the buffer onto the SurfaceTexture's surface, which triggers
			   // onFrameAvailable; frames not yet due are dropped without rendering.
			   codec.releaseOutputBuffer(outIndex, (hasNewFrame));
			 }
			
			break;
	    }
		return hasNewFrame;
	}
	private void updateTexture() {
		surfaceTexture.updateTexImage(); 
		surfaceTexture.getTransformMatrix(transformMatrix); 
		frameAvailable.set(false);
	}
	public boolean prepare(){
		boolean done = false;   
		
		extractor = new MediaExtractor();

	     MediaFormat format = null;
	     String mime = null; 
	    try {
			   extractor.setDataSource(filePath); 
			    for (int i = 0; i < extractor.getTrackCount(); i++) {
			    	format = extractor.getTrackFormat(i);
			    	mime=format.getString(MediaFormat.KEY_MIME);
			    	 // Takes the first track whose MIME starts with video/; format is reset to
			    	 // null after each other track, so null below means none was found.
			    	 if (mime.startsWith("video/")){
			    		extractor.selectTrack(i);  
			    		  durationUs=format.getLong(MediaFormat.KEY_DURATION);         
				          break; 
			    	 }
			    	 // 没有视频轨道时保持为null
			    	 format = null;
				}
	     } catch (Exception e) {
	    	LSOLog.e("Decoder ",e);
	    	return false;
	    }
	    
	    if(format==null){
	    	return false;
	    }
 
	  transformMatrix = new float[16];
	  glRenderer.setScale(1.0f, 1.0f);

      textureId[0] = TextureFactory.createExternalTexture();
      surfaceTexture = new SurfaceTexture(textureId[0]);
      surfaceTexture.setOnFrameAvailableListener(this); 
      surface = new Surface(surfaceTexture);
 
      filter = new GeometryBuffer(); // 纹理层转换
	  renderTarget = new FrameBuffer(width, height);
 
      try {
    	  codec = MediaCodec.createDecoderByType(mime);
		  // Output goes to the surface rather than to ByteBuffers, so decoded frames arrive only
		  // through the external texture.
		  codec.configure(format, surface, null, 0);
		  lastPtsUs = -1;
		  codec.start();
          done=true;
          started=true;
      } catch (Exception e) {
    	  LSOLog.e("Decoder ",e);
    	  done = false;
      }
      return done;
	}
	/**
	 * 同步函数,解码到ptsMsec时,画面越过这个时间点时停止<br>
	 * 解码到制定位置才返回
	 * 
	 * */
	public boolean decodeFrameAt(long ptsMsec) {
  
		// && binds tighter than ||, so this seeks after end-of-stream near the tail, when no frame
		// is held, when going backwards, or when jumping more than 0.5 s ahead. For example, with
		// last 2,000,000, a request for 2,600,000 seeks to the previous sync frame and flushes,
		// while 2,300,000 decodes forward.
		if (endOfStream &&lastPtsUs > durationUs * 0.8f || lastPtsUs == -1 || ptsMsec < lastPtsUs
				|| (ptsMsec - lastPtsUs) > 500000) { 
			if (ptsMsec >= 0 && ptsMsec < durationUs) { 
				endOfStream = false;
				extractor.seekTo(ptsMsec, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
				codec.flush();
			}
		}
		
	     return (decodeUntilFrame(ptsMsec));
	}
	/**
	 * * 同步运行GLRender，是同一个线程
	 * * 运行结果返回一个纹理ID
	 * 
	 * */
	public int drawFrame() {  
		renderTarget.alpha = 1;
		GlViewport.setViewport(width, height);	
	    renderTarget.bind();
    	// Draws the external texture with the SurfaceTexture's transform into renderTarget, then
    	// rebinds framebuffer 0 so later drawing goes there.
    	glRenderer.draw(filter, textureId[0], transformMatrix);
    	 GlUtils.bindFramebuffer(0);

    	return renderTarget.getTextureId();
	}

	/**
	 * Waits at most 40 ms for onFrameAvailable, then latches the latest image whether or not the
	 * signal arrived; call it after decodeFrameAt returns true and before drawFrame.
	 */
	protected boolean waitForFrame() {
		if (!frameAvailable.get()) {
			synchronized (frameLock) {
				if (!frameAvailable.get()) {
					try {
						frameLock.wait(40);
					} catch (InterruptedException e) {
						LSOLog.w("wait timed" + " InterruptedException ");  
					} 
				}
			}
		}
		updateTexture();//框架可用
		frameAvailable.set(false);
		return true;
}

	public void release() {
		frameThreadRunning.set(false);
		// Skips the join when release runs on the decode thread itself, which cannot wait for its
		// own end; otherwise it waits up to 1 s.
		if (frameThread != null && frameThread != Thread.currentThread()) {
			try {
				frameThread.join(1000);
			} catch (InterruptedException ignored) {
			}
			frameThread = null;
		}
 
		if (textureId[0] > 0) {
			GlUtils.deleteTextures(1, textureId);
			textureId[0]=0;
		}
		if (renderTarget != null) {
			renderTarget.release();
			renderTarget=null;
		}

		if (codec != null) {
			// The released flag limits stop and release to one call each, so a second release
			// skips the codec.
			if (started&&!this.released.get()) {
				try {
					codec.stop();
				} catch (IllegalStateException e) {
					LSOLog.e("released:"+this.released.get(), e);
				}  
				started=false;
			}
			
			if(!this.released.get()){
				codec.release();
				this.released.set(true);
			}
			codec = null;
		}
		if (this.extractor != null) {
			this.extractor.release();
			extractor=null;
	   }
		this.released.set(true);
	}
	@Override
	public void onFrameAvailable(SurfaceTexture st) {
		
		// Notifies under frameLock, so waitForFrame, which rechecks the flag inside the same lock,
		// cannot miss the signal between its check and its wait.
		synchronized(frameLock) {
            frameAvailable.set(true);
            frameLock.notifyAll();
        }
	}
}
