/*
 * Decodes a file's video track with MediaCodec onto a Surface backed by a SurfaceTexture, then
 * draws the latest image into an offscreen FrameBuffer whose texture callers use. prepare() must
 * run first with a GL context current, since it creates the texture, SurfaceTexture and
 * FrameBuffer. decodeFrameAt feeds samples and drains output until a frame near the target time
 * reaches the surface or two seconds pass. onFrameAvailable sets frameReady and wakes awaitFrame,
 * which latches the image that render() then draws with the SurfaceTexture transform. seekTo jumps
 * to the previous sync frame and flushes the codec.
 */
package com.lansosdk.box;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.opengl.GLES20;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 用于解码的类(无声音), 视频的.
 *
 */
public final class VideoDecoder2  implements SurfaceTexture.OnFrameAvailableListener {

	private String path ;
	private MediaCodec decoder = null; 
	
	private long durationUs = 0;
	/**
	 * -1 means no frame decoded yet; decodeNext then targets 0.
	 */
	private long lastPtsUs = -1;	// in us. 微秒.

	private SurfaceTexture surfaceTexture;    
	private float[] transformMatrix;

	private FrameBuffer frameBuffer = null;
	private GeometryBuffer drawer = null;
	
	private final GlVertexBuffer mesh = new GlVertexBuffer(GlConstants.FULL_RECTANGLE);
	private GlFilterRenderer renderer;
	
	private boolean started = false;

	private Object frameLock =new Object();
	/**
	 * Set by onFrameAvailable, cleared by awaitFrame.
	 */
	private AtomicBoolean frameReady =new AtomicBoolean(false);
	private int[] textureId = new int[1];
	
	private Surface surface;

	private long frameIntervalUs;
	
	
	private int width;
	private int height;


	private long seekTargetUs=0;
	/**
	 * Whether the last output buffer matched seekTargetUs; it ends the loop in decodeFrameAt.
	 */
	private AtomicBoolean frameAccepted=new AtomicBoolean(false);

	
	private MediaExtractor extractor;
	
	private boolean hasDecodedFrame=false;
	/**
	 * Output buffers seen since the last decodeFrameAt began.
	 */
	private int decodedCount=0;
	
	private AtomicBoolean released;
	private boolean inputEos=false;
	private boolean outputEos=false;
	private int frameWaitMs = 40;
	
	
	/**
	 * Does not open the codec; prepare() does.
	 */
	public VideoDecoder2(AudioSource2 source) {
		this.path=source.filePath;
		this.width=source.getWidth();
		this.height=source.getHeight();
		this.frameIntervalUs=source.getFrameIntervalUs();
		
		this.released=new AtomicBoolean(false);

		renderer = new GlFilterRenderer(mesh);
	}
	
	
	
	public VideoDecoder2(AudioSource2 source, int width, int height) {
		this(source);
		setScale(width, height);
	}

	/**
	 * 打开解码器, 并跳到startUs.
	 */
	public void prepareDecoder(int startUs) {
		// No seek when startUs is 0 or less, or when prepare fails.
		if (prepare() && startUs > 0) {
			seekTo(startUs);
		}
	}

	/**
	 * 输出帧的尺寸, 在prepare之前设置.
	 */
	public void setScale(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/**
	 * 解码下一帧.
	 * @return 是否还有帧.
	 */
	public boolean decodeNext() {
		// Targets the next frame time: with frameIntervalUs 33333 and a last pts of 100000, it
		// asks for 133333.
		decodeFrameAt(lastPtsUs < 0 ? 0 : lastPtsUs + frameIntervalUs);
		return !outputEos;
	}

	/**
	 * 从头(rewind)或接着解码下一帧.
	 */
	public boolean seekFrame(boolean rewind) {
		if (rewind) {
			seekTo(0);
			lastPtsUs = -1;
		}
		return decodeNext();
	}

	public long getPresentationTime() {
		return lastPtsUs;
	}

	/**
	 * 更新纹理并绘制到frameBuffer, 返回它的纹理.
	 */
	public int drawFrame() {
		awaitFrame();
		render();
		return getFrameBufferId();
	}

	public int getTextureId() {
		return getFrameBufferId();
	}

	public boolean isEndOfStream() {
		return isOutputEos();
	}

	public void releaseDecoder() {
		release();
	}

	/**
	 * 比较前后帧的情况;
	 * @param pts   当前的时间戳.
	 * @param want  需要的时间戳;
	 * @return true 可以用当前的时间戳; false: 不能用当前的时间戳;
	 */
	private boolean isCloseEnough(long pts,long want)
	{
		long delt=Math.abs(pts-want);
		// Accepts a frame within half an interval of the target, or any frame past it: with a
		// 40000 µs interval and target 1000000, 985000 passes (15000 < 20000) and 970000 fails.
		if (delt < frameIntervalUs/2|| pts>want) {
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * 向解码器送入一个采样;
	 * @return 是否送入了数据.
	 */
    private boolean feedInput() {
    // Once end of stream is queued, no input is fed until seekTo clears inputEos.
    if(inputEos) {
        return false;
    }
    
	outputEos=false;
	ByteBuffer[] codecInputBuffers = decoder.getInputBuffers();
	// Waits at most 100 µs for a free input buffer and feeds nothing if none is free.
	int inputBufIndex = decoder.dequeueInputBuffer(100);
	boolean feed=false;
	if (inputBufIndex >= 0){
		ByteBuffer inputBuf;
        inputBuf = codecInputBuffers[inputBufIndex];
		inputBuf.clear();

		int sampleSize = extractor.readSampleData(inputBuf, 0);
		long sampleTime = extractor.getSampleTime();

		// No more samples: an empty buffer flagged end of stream is queued.
		if (sampleSize <= 0) {
				decoder.queueInputBuffer(inputBufIndex,
					0,
					0,
					0, 
					MediaCodec.BUFFER_FLAG_END_OF_STREAM);
			inputEos = true;
		
        }else{
		       decoder.queueInputBuffer(inputBufIndex, 0, sampleSize, sampleTime, 0);
		       extractor.advance();
			   inputEos = false;
		 } 
		 feed=true;
    }
	return feed;
    }
    
    /**
     * 执行一次读取 
     */
    private boolean drainOutput() {
    	
		if (!started) {
			LSOLog.e("feed slice error. before not start....");
			return false;
		}
		// Feeds at most one sample per call.
		feedInput();// 读取一帧

		MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
		int outputIndex = decoder.dequeueOutputBuffer(bufferInfo,100);
		boolean close_enough=false;

		switch (outputIndex) {
		case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
			
			break;
		case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
			decoder.getOutputFormat();
			break;
		case MediaCodec.INFO_TRY_AGAIN_LATER:
			break;
		default:
			if (outputIndex < 0) {
				LSOLog.e("unexpected result dequeueOutputBuffer: "+outputIndex);
			}else{
				// Empty buffers, such as a bare end-of-stream marker, never count as close enough.
				if (bufferInfo.size != 0){
					if(isCloseEnough(bufferInfo.presentationTimeUs,seekTargetUs)){
						close_enough=true;
					}
				}
				 decodedCount++;
				 frameAccepted.set(close_enough);
				 boolean doRender=false;
				 // A matched frame is always rendered; otherwise only the first output buffer of a
				 // decodeFrameAt call is dropped, and later ones are rendered even if early.
				 if(close_enough || decodedCount>=2){
		             doRender=true;
		         }
				 hasDecodedFrame=true;
				 // Releasing with render true sends the image to the Surface, which leads to
				 // onFrameAvailable.
				 decoder.releaseOutputBuffer(outputIndex, doRender);

				//所有帧都读取完毕.
				if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
					lastPtsUs = -1;
					outputEos =true;
				}
				lastPtsUs = bufferInfo.presentationTimeUs;
				
				if(doRender){
					return true;
				}
			}
			break;
		}
		return false;
	
    }
    

   /**
    * 跳到 timeUs 之前最接近的关键帧.
    * @param timeUs 关键帧时间，单位为微秒。其范围是 [0, duration)
    */
    public void seekTo(long timeUs) {
    	
        // Targets outside [0, durationUs) are ignored; the extractor and codec made in prepare()
        // must exist.
        if(timeUs<0||timeUs>=durationUs) return;
        
        inputEos = false;
        // The extractor moves to the sync frame at or before timeUs, and the flush drops output
        // still queued from the old position.
        extractor.seekTo(timeUs,MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        decoder.flush();
        
        outputEos = false;
    }

	public  boolean prepare() {
		
        extractor = new MediaExtractor();  
        MediaFormat format = null;
        String mime = null;
        try {
            extractor.setDataSource(path);
            // Takes the first track whose mime starts with video/; without one, prepare returns
            // false.
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat trackFormat = extractor.getTrackFormat(i);
                String trackMime = trackFormat.getString(MediaFormat.KEY_MIME);
                if (trackMime.startsWith("video/")) {
                    format = trackFormat;
                    mime = trackMime;
                    extractor.selectTrack(i);
                    durationUs = format.getLong(MediaFormat.KEY_DURATION);
                    break;
                }
            }
        } catch (Exception e) {
            LSOLog.e("Decoder ",e );
            return false;
        }

        if (format == null) {
            return false;
        }
    	
    	transformMatrix=new float[16];
    	
    	renderer.setScale(1.0f, 1.0f);
    	
		// The decoder renders into a Surface on this texture, so the texture must exist before
		// configure.
		textureId[0] = TextureFactory.createTexture();
		surfaceTexture = new SurfaceTexture(textureId[0]);
	    surfaceTexture.setOnFrameAvailableListener(this);
	    surface = new Surface(surfaceTexture);
	
	    drawer = new GeometryBuffer();
	    // Sized by the constructor or setScale, so setScale must come before prepare.
	    frameBuffer =new FrameBuffer(width,height);	    
 
        try {
        	decoder = MediaCodec.createDecoderByType(mime);
	    	decoder.configure(format, surface, null, 0);
	    	lastPtsUs = -1;
	        decoder.start();
    	}catch (Exception e) {
            LSOLog.e("Decoder ",e );
            return false;
    	}
    	started= true;
		return true;
	}

	/**
	 * 解码视频的一帧.
	 * @param us
	 * @return 最后解码出的时间戳
	 */
	public long decodeFrameAt(long us) {
		
		// Resets the per-call state, so the match and render rules in drainOutput apply to this
		// target only.
		seekTargetUs = us;
		decodedCount=0;
		frameAccepted.set(false);
		
		drainOutput();
		
		boolean success=false;
		long tryStart = System.currentTimeMillis();
        while (success == false) {
            // Loops until a frame is accepted or rendered, or 2000 ms pass. The result is
            // lastPtsUs, which keeps its earlier value if nothing was decoded.
            success = frameAccepted.get()|| drainOutput();
            if(MediaUtils.currentTimeMs() - tryStart > 2000)//2s
            {
            	break;
            }
        }
        return lastPtsUs;
	}
	
	/**
	 * 把当前帧绘制到frameBuffer.
	 */
	public void render() {
		
		GlViewport.set(width,height);
		
		GlUtils.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
		GlUtils.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		
		frameBuffer.bind();	

		 // The transform matrix from the last awaitFrame maps the SurfaceTexture image onto the
		 // quad.
		 renderer.draw(drawer,textureId[0],transformMatrix);
		
		GlUtils.bindFramebuffer(0);
	}
	
	/**
	 * 获得解码时的frameBuffer的ID;
	 */
	public int getFrameBufferId() {
		return this.frameBuffer.getTextureId();
	}
	
	/**
	 * 返回 是否解码完成;
	 */
	public boolean isOutputEos() {
		return this.outputEos;
	}
	
	/**
	 * 等待新帧并更新纹理.
	 */
    protected final boolean awaitFrame() {
        // If no frame has arrived, waits up to 40 ms on frameLock; updateTexImage then runs either
        // way, latching the newest image or keeping the current one. The result is always true.
        if (frameReady.get()) {
	        surfaceTexture.updateTexImage();
		    surfaceTexture.getTransformMatrix(transformMatrix);
        } else {
    		synchronized (frameLock) {
                if (!frameReady.get()) {
	                try {
	                    frameLock.wait(40);
	                } catch (InterruptedException e) {
		    			LSOLog.w("wait timed InterruptedException ");;
                    }
                }
            }
	        surfaceTexture.updateTexImage();
		    surfaceTexture.getTransformMatrix(transformMatrix);
        }
        // Cleared so the next call waits for a fresh frame.
        frameReady.set(false);
        return true;
    }

public void release() {
       
        // Deletes GL objects, so it needs the GL context current.
        if(textureId[0]>0){
            GlUtils.glDeleteTextures(1, textureId);
            textureId[0]=0;
        }
        
        if(frameBuffer!=null){
        	frameBuffer.release();
        	frameBuffer=null;
        }
 
		if (decoder != null) {
			// The released flag keeps a repeated call from stopping or releasing the codec twice.
			if (started && this.released.get() == false) {
				try {
					decoder.stop();
				} catch (IllegalStateException e) {
					LSOLog.e("released:" + this.released.get(), e);
				}
				started = false;
			}
			if (this.released.get() == false) {
				decoder.release();
				this.released.set(true);
			}
			decoder = null;
		}

		if (extractor != null) {
			extractor.release();
			extractor = null;
		}
	 }

	  @Override
	  public void onFrameAvailable(SurfaceTexture st) {

		  // frameReady is set under frameLock before notifyAll, so a thread waking in awaitFrame
		  // sees it.
		  synchronized (frameLock) {
	            frameReady.set(true);
	            frameLock.notifyAll();
	      }
	  }
	

}
