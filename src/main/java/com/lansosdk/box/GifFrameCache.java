/*
 * Decodes a GIF on its own thread, saves each frame's pixels to a temp file and records it with
 * its timestamp, so readers can fetch frames by time while decoding goes on. start2 starts the
 * thread and blocks until a first batch is stored or decoding ends. stop clears the decoding flag
 * and waits for the final signal. The frame list and lastPtsUs are shared with reader threads,
 * with frameLock guarding list changes and readyMonitor carrying the ready handshake.
 */
package com.lansosdk.box;

import com.lansosdk.LanSongAe.parser.AeParser;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 *
 * 输入一个gif文件,读取其中所有帧,并缓存到磁盘的类;
 *
 */
public final  class GifFrameCache implements Runnable {

    private AtomicBoolean decoding;   //是否正在解码中;
    /**
     * Set once the decoder handle is released or after a decoding exception; readers stop polling
     * on it.
     */
    private AtomicBoolean decodeFinished;

    /**
     * Kept in decode order with rising ptsUs, because a frame is added only when its pts exceeds
     * lastPtsUs; set to null by the clear and delete tasks.
     */
    List<GifFrame> frames = new ArrayList<GifFrame>();    //保存到本地的frame;

    Object frameLock=new Object();

    private String path;
    private long toleranceUs;
    private int[] pixels;
    private int width;
    private int height;
    /**
     * Timestamp of the newest stored frame, or -1 before any frame is stored.
     */
    private long lastPtsUs;

    private final Object readyMonitor = new Object();
    /**
     * Cleared by start2 and stop, and set by the decoder thread after its first batch and again
     * when it finishes.
     */
    private volatile boolean ready = false;   //读pts的线程是否准备好.


    public GifFrameCache(String gifPath,int width,int height,long toleranceUs){
        this.decoding = new AtomicBoolean(false);
        this.decodeFinished=new AtomicBoolean(false);
        this.lastPtsUs=-1;

        this.width=width;
        this.height=height;
        this.path=gifPath;
        this.toleranceUs=toleranceUs;
    }

    /**
     * 获取最后的时间戳;
     */
    public final long getLastPts(){
        return lastPtsUs;
    }
    /**
     * 读取指定时间戳的帧数据到bytes中;
     *
     * @param bytes
     * @return
     */
    public final boolean readFrame(byte[] bytes,long ptsUs){
        String videoPath=null;

        // Requests past the newest frame are clamped to it; e.g. 5,000,000 with lastPtsUs
        // 3,000,000 reads the frame at 3,000,000.
        if ( ptsUs > lastPtsUs ){
            ptsUs=lastPtsUs;
        }
        // Polls every 13 ms until a path is found, or until decoding has finished with no match at
        // or beyond the newest timestamp.
        while (true){
            videoPath=getFramePath(ptsUs);
            if( videoPath !=null){
                break;
            }else{
                if( decodeFinished.get() && frames!=null && ptsUs >= lastPtsUs){
                    break;
                }
            }
            MediaUtils.sleepMs(13);
        }
        if( videoPath!=null){
            try {
                InputStream isOne = new BufferedInputStream(new FileInputStream(videoPath));
                isOne.read(bytes);
                FileUtils.closeSilently(isOne);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Looks for the first stored frame at or after ptsUs, where a frame within toleranceUs counts
     * as a match. If there is none, it waits while decoding runs, then falls back to
     * getNearestFramePath once decoding has finished.
     */
    private String getFramePath(long ptsUs) {
       synchronized (frameLock){
           // The list is searched only when a later frame already exists; e.g. with frames at 0,
           // 100000 and 200000 µs, tolerance 20000 and a request for 150000, the 200000 frame is
           // returned.
           if( frames!=null && lastPtsUs > ptsUs) {
               for(int i=0;i<frames.size();i++) {
                   GifFrame frame=frames.get(i);
                   if (frame.ptsUs > ptsUs ||
                        MediaUtils.abs(frame.ptsUs - ptsUs) < toleranceUs) {
                        return frame.path;
                   }
               }
           }
       }
       //当前的缓存中, 不存在 这个时间戳的时候;有两种情况;
       //1: 没有解完
       //2: 解完了;
       if( !decodeFinished.get()) { //没有解完;本地还有缓存
           // Rescans once lastPtsUs reaches the request and sleeps 10 ms otherwise; this scan uses
           // <= on the tolerance.
           while (!decodeFinished.get( ) && decoding.get()) {
               if( lastPtsUs  >=  ptsUs ){
                   for(int i=0;i<frames.size();i++) {
                       GifFrame frame=frames.get(i);
                       if( frame !=null ) {
                           if (frame.ptsUs > ptsUs ||
                                  MediaUtils.abs(frame.ptsUs - ptsUs) <= toleranceUs) {
                                return frame.path;
                           }
                       }
                   }
               }else{
                   MediaUtils.sleepMs(10);
               }
           }
           // If decoding ended while waiting, the nearest-frame fallback applies; otherwise the
           // decoding flag was cleared early and null is returned.
           if( decodeFinished.get() ){ // 结束的时候;
               return getNearestFramePath(ptsUs);
           }else{
               LSOLog.e("get frame error . error code G12845 lastPtsUs:"+lastPtsUs+" + "+ptsUs+ decodeFinished.get());
               return null;
           }
       }else{
           return getNearestFramePath(ptsUs);
       }
    }

    /**
     * Returns the first frame within toleranceUs of us, otherwise the last frame when us lies past
     * lastPtsUs, otherwise null.
     */
    private String getNearestFramePath(long us){
        for(int i=0;i<frames.size();i++) {
            GifFrame frame=frames.get(i);
            if (MediaUtils.abs(frame.ptsUs - us) <= toleranceUs) {
                return frame.path;
            }
        }
        if( us > lastPtsUs){
            return frames.get(frames.size()-1).path;
        }
        return null;
    }


    public final boolean isFinished(){
        return decodeFinished.get();
    }


    /**
     * Does nothing if already decoding; otherwise it resets the flags, starts this Runnable on a
     * new thread and blocks until the first batch is ready.
     */
    public final void start2() {
        if (!decoding.get()) {
            decoding.set(true);
            decodeFinished.set(false);
            ready = false;
            new Thread(this).start();
            waitForReady();
        }
    }

    /**
     * While decoding, clears the flag so the decode loop exits and waits for its last signal; when
     * not decoding, it submits the clear task instead.
     */
    public final void stop() {
        if (decoding.get()) {
            ready = false;
            decoding.set(false);
           waitForReady();
        }else{
            clearCache();
        }
    }


    @Override
    protected final void finalize() throws Throwable {
        super.finalize();
        clearCache();
    }

    @Override
    public final void run() {
        // On failure, the finished flag and the ready signal are still set, so waiters in start2,
        // stop and readFrame are released.
        try {
           decodeFrames();
        } catch (Exception e) {
            e.printStackTrace();
            decodeFinished.set(true);
            decoding.set(false);
            synchronized (readyMonitor) {
                ready = true;
                readyMonitor.notify();
            }
        }
    }
    //解码gif文件
    private void decodeFrames() throws Exception{

        long decodePtr=GifDecoder.decoderInit(path);
        pixels = new int[width * height];
        decoding.set(true);

        long pts = 0;
        int count=0;
        // The first batch is at most five decode calls, so start2 returns once a few frames are
        // cached, without waiting for the whole file.
        while ((count<5)) {
           pts = GifDecoder.decoderFrame(decodePtr,-1, pixels);
            if( pts >=0) {
                if( pts > lastPtsUs){
                    String videoPath = FileUtils.createTempFilePath();
                    AeParser.savePixels(videoPath,pixels);
                    synchronized (frameLock) {
                        if( frames !=null){
                            frames.add(new GifFrame(videoPath, pts));
                        }
                        lastPtsUs =pts;
                    }
                }
            }
           if( GifDecoder.decoderIsEnd(decodePtr)){
               break;
           }
           count++;
        }

        synchronized (readyMonitor) {
            ready = true;
            readyMonitor.notify();
        }

        // The remaining frames are decoded until the file ends, stop() clears the flag, or the
        // decoder returns a negative pts.
        while (!GifDecoder.decoderIsEnd(decodePtr) && (decoding.get())) {
           pts = GifDecoder.decoderFrame(decodePtr,-1, pixels);
           if( pts >=0 ) {
               if( pts > lastPtsUs ){
                   String videoPath = FileUtils.createTempFilePath();
                   AeParser.savePixels(videoPath,pixels);
                   synchronized (frameLock) {
                       if( frames !=null){
                           frames.add(new GifFrame(videoPath, pts));
                       }
                       lastPtsUs =pts;
                   }
               }
           }else if( pts <0 ){
               LSOLog.e("gif file decoder error decode finish.");
               break;
           }
        }
        // If only a frame at pts 0 was stored, lastPtsUs becomes 40000 so it stays positive for
        // the readers' comparisons.
        if( lastPtsUs ==0) lastPtsUs=40*1000;

        LSOLog.d("before gif is finish . last pts us:"+lastPtsUs);
        GifDecoder.decoderRelease(decodePtr);
        decodeFinished.set(true);

        if( !decoding.get() ){
            synchronized (frameLock){
                if( frames !=null){
                    TaskExecutor.getInstance().submit(new FrameCacheDeleteTask(this));
                }
            }
        }
        decoding.set(false);
        synchronized (readyMonitor) {
            ready = true;
            readyMonitor.notify();
        }
    }

    private void clearCache() {
        if ( frames != null) {
            TaskExecutor.getInstance().submit(new FrameCacheClearTask(this));
        }
    }


    /**
     * The caller resets the flag before the decoder thread is signalled; this waits until the flag
     * is set or decoding has finished. An interrupt is swallowed and returns whatever the flag holds.
     */
    private boolean waitForReady() {
        synchronized (readyMonitor) {
            try {
                while (!ready && !decodeFinished.get()) {
                    readyMonitor.wait();
                }
            } catch (InterruptedException ie) {
            }
        }
        return ready;
    }
}
