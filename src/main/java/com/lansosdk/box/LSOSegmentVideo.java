/*
 * Renders a video into an offscreen EGL surface on its own thread, reads drawn frames back as
 * bytes and appends them to one cache file while recording each frame's timestamp, so
 * getFrameAtTime can read a frame by its byte offset. prepare must run before start: it loads the
 * source, derives the pad size and may launch a copy task that run joins before recreating the
 * cache file. Completion goes to the inherited listener, early when a cache condition is met or
 * otherwise when run ends. getInstance keeps one static instance, cancelling a running one and
 * waiting for run's signal on a monitor.
 */
package com.lansosdk.box;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 分割视频背景类!
 */
public   class LSOSegmentVideo  extends  LSOSegmentProcessFeedBack   implements Runnable {
    /**
     * Writer for the cache file; created at the first drawn frame in run and closed at the end of
     * run, so frames sit back to back in index order.
     */
    private CacheFile segmentWriter;
    private  String sourcePath;

    private AudioSource2 mediaInfo;
    protected AudioSource2 sourceInfo;
    private AeCompositionLayer renderer;
    private EglCore2 renderSurface;
    private int padWidth, padHeight;
    /**
     * Newest decoded timestamp in microseconds; stays -1 until the first decode, so getFrameAtTime
     * rejects every request before then.
     */
    private long lastDecodePts = -1;

    Thread convertThread;
    private static   LSOSegmentVideo instance=null;
    private long frameIntervalUs = 40*1000;// 默认每秒25帧, 每帧间隔40毫秒.
    private long durationUs=0;
    private AtomicBoolean cancelled=new AtomicBoolean(false);
    private boolean cacheFirstFrame=false;
    /**
     * One entry per stored frame, in the same order as the frames in the cache file, so list index
     * i maps to byte offset i times the frame size.
     */
    private List<SegmentInfo> frames=new ArrayList<>();
    private Object framesLock =new Object();
    private int frameCount=0;
    private byte[] frameBuffer;
    private FrameReader segmenter;
    private boolean cacheEnabled=true;  //是否设置了启用缓存, 如果不需要缓存,设置为false. 就不会算缓存了.
    private byte[] firstFrameData; //用于存储第一帧的数据.
    /**
     * Set once completion has been sent early; it stops progress reports and keeps the end of run
     * from sending completion a second time.
     */
    private AtomicBoolean cacheFilled=new AtomicBoolean(false);
    private AtomicBoolean segmenting= new AtomicBoolean(false);
    /**
     * Static flag cleared by start and set once run has closed its outputs.
     */
    private static AtomicBoolean  sConverted=new AtomicBoolean(false);
    private String outputPath;

    private final Object monitor = new Object();//同步锁.
    /**
     * Set by signalWaiters and polled by getInstance; volatile because it is read outside the run
     * thread.
     */
    private volatile boolean signaled;
    /**
     * Set at the end of run, including on error, so a listener set afterwards is called at once.
     */
    private volatile boolean segmentFinished;

    /**
     * Wakes one thread waiting on monitor in getInstance; run calls it after the EGL surface is
     * current and again when the run ends.
     */
    void signalWaiters() {
        synchronized (monitor) {
            signaled = true;
            monitor.notify();
        }
    }
    private LSOSegmentVideo(String sourcePath){
        this.sourcePath=sourcePath;
        this.signaled=false;

    }
    public static String  build(){
        return SdkVersion.getBuildInfo();
    }

    /**
     * 初始化本SDK;
     * @param ctx  应用的ctx
     * @param password 开发者申请的密码.
     */
    public static void initSDKFromPath(Context ctx, String androidkey, String password, String permisson) {
        GlTexture.init(ctx, androidkey, password, permisson);
    }

    public static void initSDKFromAsset(Context ctx, String androidkey, String password, String permisson) {
        GlTexture.initAsync(ctx, androidkey, password, permisson);
    }
    /**
     * 获取本SDK的版本号
     * @return
     */
    public static String version(){
        return SdkVersion.getVersionName();
    }


    /**
     * 单例模式;
     * @param sourcePath
     * @return
     */
    public  static LSOSegmentVideo getInstance(String sourcePath){
        if(instance !=null){
            // Cleared before the state check so the wait below can only end on a signal sent after
            // this point.
            instance.signaled=false;
            // A running instance is cancelled, then this waits on monitor in 10-second slices
            // until run signals; a signal sent before the wait began is still seen because
            // signaled stays true.
            if(instance.isSegmenting()){
                instance.release();   //会发出signal信号;

                synchronized (instance.monitor) {
                    while (!instance.signaled) {
                        try {
                            instance.monitor.wait(10*1000);
                        } catch (InterruptedException ignored) {}
                    }
                }
            }

            instance=null;
            instance =new LSOSegmentVideo(sourcePath);
        }else{
            instance = new LSOSegmentVideo(sourcePath);
        }
        return instance;
    }

    public static long getMaxSupportDurationUs(){
        return 30*1000*1000;
    }

    /**
     * With both cache modes off, run sends completion only when it ends.
     */
    public void setDisableCache() {
        cacheEnabled=false;
        cacheFilled.set(false);
        cacheFirstFrame=false;
    }

    public long getLastDecodePtsUs(){
        return lastDecodePts;
    }


    public long getDurationUs() {
        return durationUs;
    }

    /**
     * Builds a new ARGB_8888 bitmap from the bytes copied from the first read frame and returns
     * null until run has read one; the width comes from getWidth, the stride in pixels, so each
     * row lines up with the stored row bytes.
     */
    public Bitmap getFirstFrame(){
        synchronized (this) {
            if(firstFrameData !=null){
                Bitmap one = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
                one.copyPixelsFromBuffer(ByteBuffer.wrap(firstFrameData));
                return one;
            }else{
                return null;
            }
        }

    }

    /**
     * Copies the first stored frame whose timestamp is at or after ptsUS into dstArray, reading
     * the cache file at index times dstArray.length, so dstArray must be exactly one frame's size
     * (stride times pad height). Example: with 100,000-byte frames stored at 0, 80,000 and 160,000
     * us, a request for 100,000 us picks index 2 and reads at offset 200,000. Returns false after
     * cancel, before any decode, when ptsUS is past lastDecodePts, or when no stored frame is late
     * enough.
     */
    public boolean getFrameAtTime(byte[] dstArray,long ptsUS){
        synchronized (this) {
            if(this.cancelled.get()){
                return false;
            }
            if(ptsUS >this.lastDecodePts || this.frames.isEmpty()){
                LSOLog.e("get Frame at Time error.  ptsUs: "+ptsUS+" last decode:"+this.lastDecodePts);
                return false;
            }
            for (int i = 0; i < this.frames.size(); i++) {
                SegmentInfo frame = this.frames.get(i);
                if (frame.timeUs < ptsUS) continue;

                    long position = (long) dstArray.length * i;
                    // Held around the file read so it does not overlap run appending a frame under
                    // the same lock.
                    synchronized (framesLock) {
                        MediaUtils.readFrame(outputPath, dstArray, position);
                    }
                    return true;
            }

        }
        return false;

    }

    /**
     * 取消分割, 会disable @LSOSegmentVideo
     */
    public void cancel(){
        // Clearing segmenting ends run's loop at its next check; cancelled makes getFrameAtTime
        // refuse further reads.
        segmenting.set(false);
        cancelled.set(true);
        LSOLog.d(getClass().getName()+" releasing...");
    }

    /**
     * Also true before start, since segmenting is only set once run has the EGL surface current.
     */
    public boolean isFinish(){
        return !segmenting.get();
    }

    /**
     * Row stride in bytes divided by 4 bytes per ARGB pixel, which can be wider than padWidth.
     */
    public int getWidth(){
        return FrameReader.getStrideBytes(padWidth)/4;
    }
    public int getHeight(){
        return padHeight;
    }
    public boolean isSegmenting(){
        return segmenting.get();
    }
    public boolean isCacheFirstFrame() {
        return cacheFirstFrame;
    }

    /**
     * First-frame mode and the duration-ratio cache exclude each other: setting this true turns
     * the ratio cache off, false turns it back on, and the filled flag is cleared so the chosen
     * mode can fire.
     */
    public void setCacheFirstFrame(boolean cacheFirstFrame) {
        this.cacheFirstFrame = cacheFirstFrame;
        cacheEnabled=!cacheFirstFrame;
        cacheFilled.set(false);
    }

    @Override
    public void release(){
        cancel();
    }
    /**
     * If the wanted result is already there (first frame cached, cache filled, or run finished),
     * the listener is called at once instead of being registered.
     */
    @Override
    public  void setOnCompletedListener( OnCompletedListener listener) {
        if(cacheFirstFrame && frames.size()>0 && listener !=null){
            listener.onCompleted(null);
        }else if(cacheFilled.get() || segmentFinished){
            if(listener !=null){
                listener.onCompleted(null);
            }
        }else{
            super.setOnCompletedListener(listener);
        }
    }

    /**
     * Returns false when the source can't be prepared or has no video track. Sources above 720x720
     * pixels in area are scaled to fit 960x544, or 544x960 when not wider than tall, and each side
     * is then floored to a multiple of 32. Example: a 640x360 source is kept, then 360 floors to
     * 352, giving 640x352.
     */
    public boolean prepare(){
        mediaInfo=new AudioSource2(sourcePath);
        if(mediaInfo.prepare()){
            if(mediaInfo.hasVideo()){
                sourceInfo=mediaInfo;
            }else{
                return false;
            }
        }else{
            return false;
        }

        if(sourceInfo.vFrameRate >0){
            frameIntervalUs = sourceInfo.getFrameIntervalUs();
        }

        durationUs=mediaInfo.getDurationUs();
        if (sourceInfo.getWidth() * sourceInfo.getHeight() > 720 * 720) {
            int w = sourceInfo.getWidth();
            int h = sourceInfo.getHeight();
            if (w > h) {
                w = 960;
                h = 544;
            } else {
                w = 544;
                h = 960;
            }
            Vec2 Size = MediaUtils.scaleSize(sourceInfo.getWidth(), sourceInfo.getHeight(), w, h);
            padWidth = (int) Size.first;
            padHeight = (int) Size.second;
            padWidth = (padWidth / 32) * 32;
            padHeight = (padHeight / 32) * 32;
        } else {
            padWidth = sourceInfo.getWidth();
            padHeight = sourceInfo.getHeight();
        }
        padWidth = (padWidth / 32) * 32;
        padHeight = (padHeight / 32) * 32;

        LSOLog.d("prepare pad size is :" + padWidth + " x " + padHeight);

        String targetFile= FileUtils.getCachePath("ten_line_segment.mp4");
        // If a cache file from an earlier run exists, a copy task is started on it; run joins this
        // thread before deleting and recreating that file.
        if(FileUtils.fileExists(targetFile) && convertThread ==null) {
            convertThread=new Thread(new SampleVideoCopyTask(LSOSegmentVideo.this));
            convertThread.start();
        }
        return true;
    }

    /**
     * prepare must have succeeded first, since run uses sourceInfo and the pad size.
     */
    public void start() {
        MediaUtils.setProcessing(true);
        sConverted.set(false);
        new Thread(this).start();
    }
    @Override
    public void run() {
        try {
            renderSurface = new EglCore2();
            renderSurface.initPbuffer(padWidth, padHeight);
            renderSurface.makeCurrent();
            // segmenting turns true only once the EGL surface is current, and signalWaiters marks
            // this point on the monitor.
            segmenting.set(true);
            signalWaiters();

            GlViewport.setSize(padWidth, padHeight);
            GlUtils.clearColor(0,0,0,0);
            GlUtils.clear(GLES20.GL_COLOR_BUFFER_BIT);
            LayerShader.setup();
            renderer = new AeCompositionLayer(sourceInfo);
            renderer.setViewSize(padWidth, padHeight,padWidth, padHeight);
            renderer.startRender();
            renderer.setScaledValue(padWidth,padHeight);


            frames.clear();
            frameCount=0;
            long lastDraw = 0;
            boolean firstFrame=true;
            int finished_time_segmenter=0;
            boolean firstCheck=true;
            // Loops until cancel clears segmenting or renderer.hasMoreFrames returns true; when
            // advanceFrame yields nothing the thread updates the timestamp and sleeps 5 ms.
            while (segmenting.get() && !renderer.hasMoreFrames()) {
                if (renderer.advanceFrame(firstFrame)) {
                    GlViewport.setSize(padWidth, padHeight);
                    LayerShader.clear(0, 0, 0, 0, 6);

                    long nowPts=renderer.ensureAdjustFilter();
                    if(nowPts >=0){
                        lastDecodePts=nowPts;
                    }
                    // A frame is drawn and stored only once the timestamp is at least 60 ms past
                    // the last drawn one, at timestamp 0, or when the renderer reports
                    // hasMoreFrames. Example at 25 fps: 0 is drawn, 40,000 skipped, 80,000 drawn,
                    // 120,000 skipped, 160,000 drawn, so about every other frame.
                    if (lastDecodePts >= lastDraw+60*1000 || lastDecodePts==0 || renderer.hasMoreFrames()) {
                        lastDraw=lastDecodePts;
                        renderer.updateTransform();

                        if(!cacheFilled.get()){
                           // Percent of the duration decoded; 2,500,000 of 10,000,000 us gives 25.
                           int decodePercent= (int)((lastDecodePts*100)/durationUs);
                           sendProgress(lastDecodePts, decodePercent);
                        }

                        GlViewport.setSize(padWidth,padHeight);
                        GlViewport.reset();

                        GlUtils.clearColor(0,0,0,0);
                        GlUtils.clear(GLES20.GL_COLOR_BUFFER_BIT);
                        renderer.pauseRendering();
                        renderer.updateRenderTarget();
                        renderer.resumeRendering();

                        LayerShader.flush();

                        // Reader, buffer and cache file are created lazily at the first drawn
                        // frame; the buffer holds stride times pad height bytes.
                        if(segmenter ==null){
                            segmenter = new FrameReader(padWidth,padHeight);
                            frameBuffer=new byte[segmenter.getStride() * padHeight];

                            // Waits for the copy task from prepare so the old file is no longer in
                            // use before it is deleted.
                            if(convertThread !=null){
                                try {
                                    convertThread.join();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }

                                convertThread=null;
                            }

                            outputPath =FileUtils.getCachePath("ten_line_segment.mp4");
                            FileUtils.deleteFile(outputPath);
                            segmentWriter=new CacheFile(outputPath);
                        }

                        if(segmenter.read(frameBuffer)){
                            synchronized (framesLock) {
                                // The first frame read is copied once, for getFirstFrame.
                                if(firstFrameData ==null){
                                    firstFrameData=new byte[segmenter.getStride() * padHeight];
                                    MediaUtils.copyBytes(frameBuffer, 0, firstFrameData, 0, firstFrameData.length);
                                }

                                // Timestamp list, counter and file are updated together under
                                // framesLock so entry i matches the i-th frame in the file.
                                frames.add(new SegmentInfo(this, lastDecodePts, frameCount));
                                frameCount++;
                                segmentWriter.write(frameBuffer);
                            }
                        }
                        // Early completion: first-frame mode fires after the first drawn frame;
                        // otherwise the share of the duration to wait for grows with the average
                        // time per frame.
                        if (!cacheFilled.get()) {
                            if (cacheFirstFrame) {
                                cacheFilled.set(true);
                                sendCompleted();
                            } else if (cacheEnabled) {
                                finished_time_segmenter++;
                                // Average time per frame picks the share: 0.4 of the duration
                                // below 140 ms, 0.8 below 300 ms, else 0.95. Example: 10,000,000
                                // us at 0.4 gives an end of 4,000,000 us, so completion is sent
                                // once decoding passes 4 s while segmenting goes on.
                                long one_frame_needtime=GlTexture.getElapsedTimeUs()/finished_time_segmenter;
                                finished_time_segmenter++;
                                float   cacheRatio=0.4f;
                                if(one_frame_needtime <140*1000){
                                    cacheRatio=0.4f;
                                }else if(one_frame_needtime<300*1000){
                                    cacheRatio=0.8f;
                                }else{
                                    cacheRatio=0.95f;
                                }
                                long endDuration=(long)(durationUs*cacheRatio);
                                if(firstCheck) {
                                    LSOLog.d("one Frame need time:" + one_frame_needtime+" ratio is :"+cacheRatio+" end Duration:"+endDuration );
                                    firstCheck=false;
                                }

                                if (lastDecodePts > endDuration) {
                                    cacheFilled.set(true);
                                    sendCompleted();
                                }
                            }
                        }
                    }
                    firstFrame=false;
                } else {
                    long nowPts=renderer.ensureAdjustFilter();
                    if(nowPts >=0){
                        lastDecodePts=nowPts;
                    }
                    MediaUtils.sleepMs(5);
                }
            }
            // After the loop one more read is stored with the latest timestamp, if a reader was
            // ever created.
            if(frameBuffer !=null ) {
                if(segmenter.read(frameBuffer)){
                    synchronized (framesLock) {
                        frames.add(new SegmentInfo(this, lastDecodePts, frameCount));
                        frameCount++;
                        segmentWriter.write(frameBuffer);
                    }
                }
            }

            renderer.ensureAdjustFilter();

            LayerShader.release();

            renderer.releaseResources();
            if(segmentWriter!=null) {
                segmentWriter.close();
                segmentWriter=null;
            }
            if( renderSurface !=null){
                renderSurface.releaseEgl();
                renderSurface =null;
            }

            // Flags are set and completion is sent before the final signal wakes a getInstance
            // waiter.
            LSOSegmentVideo.sConverted.set(true);
            segmenting.set(false);
            segmentFinished=true;
            if(!cacheFilled.get()) {
                sendCompleted();
            }
            LSOLog.d(getClass().getName()+" release...");
            MediaUtils.setProcessing(false);
            signalWaiters();

        } catch (Exception e) {
            LSOLog.e("convert frame run is error!!!",e);
            e.printStackTrace();
            LayerShader.release();
            MediaUtils.sleepMs(20);
            segmentFinished=true;
            if(!cacheFilled.get()) {
                sendCompleted();
            }
        }finally {
            if( renderSurface !=null){
                renderSurface.releaseEgl();
                renderSurface =null;
            }
            MediaUtils.setProcessing(false);
            segmenting.set(false);

            signalWaiters();

        }
    }


}
