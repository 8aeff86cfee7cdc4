/*
 * Frames between startUs and endUs are drawn through an AeCompositionLayer into a VideoEncoder2
 * temp file on the caller's EGL core, then read back by timestamp through a native handle.
 * isFrameNear returns false until compress has finished with completed set. If postProgress asks
 * to stop, the temp file is deleted and completed stays unset. lastDecodePtsUs caps every lookup;
 * the constructor sets it to the end time and compress sets it to the last written time.
 * isFrameNear and release are synchronized, so the handle cannot be closed during a read.
 */
package com.lansosdk.box;

import android.opengl.GLES30;

import com.lansosdk.LanSongAe.parser.AeParser;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Renders a time range of a source into a temp file through VideoEncoder2, then serves frames back
 * from that file by timestamp once compression has completed.
 */
public final class HwSliceCompressor extends SliceCompressorBase {

    private AeCompositionLayer decoder;

    private AudioSource2 source;
    private long startUs;

    private int outWidth;
    private int outHeight;

    private long decodePts = -1;
    private AtomicBoolean running = new AtomicBoolean(false);
    /**
     * The 40000 us default is kept when the source reports no positive frame rate, and this
     * interval sets the tolerance of isFrameNear.
     */
    private long frameIntervalUs = 40000;
    private long endUs = Long.MAX_VALUE;
    private long lastDecodePtsUs = 0;
    private FrameGate frameGate = new FrameGate(" ");

    /**
     * Zero means no reader is open; isFrameNear opens it lazily and release closes it.
     */
    private long nativeHandle = 0;

    private volatile boolean stopped = false;
    private final Object lock = new Object();
    private boolean finished = false;
    private String tempPath;
    private long lastSeekPtsUs;


    public HwSliceCompressor(AudioSource2 audsrc, final long start, final long endPts)
    {
        this.source = audsrc;
        if (this.source.vFrameRate > 0){
            this.frameIntervalUs = this.source.getFrameIntervalUs();
        }
        this.startUs = start;
        this.endUs   = endPts;

        // Sizes that MediaUtils accepts are kept as they are; any other size goes through fitSize.
        // The result becomes both the render size and the encode size.
        Vec2 outsize;
        if(MediaUtils.isValidSize(this.source.getWidth(),this.source.getHeight())){
            outsize = new Vec2(this.source.getWidth(),this.source.getHeight());
        }else{
            outsize = MediaUtils.fitSize(this.source.getWidth(), this.source.getHeight());
        }

        this.outWidth  = (int)outsize.first;
        this.outHeight =  (int)outsize.second;

        lastDecodePtsUs = endPts;

        setVideoDuration(endUs - startUs);
    }
    public final  int getOutWidth(){
        return this.outWidth;
    }

    /**
     * Returns at once after an earlier run completed, so the file is produced only once.
     */
    public final void compress(EglCore eglcore) throws Exception {

        if(completed.get()){
            return;
        }
        VideoEncoder2 frameReader = new VideoEncoder2();
        frameReader.open();

        tempPath =FileUtils.createTempPath();

        frameReader.prepare(eglcore,this.outWidth,this.outHeight,this.tempPath);
        frameReader.start();

        frameReader.flush();

        decoder = new AeCompositionLayer(this.source, this.startUs);
        decoder.setViewSize(this.outWidth,this.outHeight,this.outWidth,this.outHeight);

        decoder.startRender();

        decoder.setScaledValue(this.outWidth,this.outHeight);

        running.set(true);

        GlViewport.setSize(this.outWidth, this.outHeight);

        GlViewport.apply();
        GlUtils.clearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GlUtils.clear(GLES30.GL_COLOR_BUFFER_BIT);

        LayerShader.begin();

        finished=false;

        boolean firstFrame=true;

        // Runs while the decoder reports no end, running is still set and postProgress has not
        // asked to stop; the check against endUs below can also break out.
        while (!decoder.hasMoreFrames() && running.get() && !finished) {

            decoder.hasMoreFrames();

            // An encoder error code of -2 ends the loop after this iteration.
            if(frameReader.getLastError() ==-2){
                running.set(false);
            }

            decodePts = decoder.ensureAdjustFilter();

            // A -1 pts with a non-zero start is skipped without drawing, and the loop tries again.
            if (decodePts == -1&&startUs>0) {
                continue;
            }

            if (decoder.advanceFrame(firstFrame)){

                // Times are relative to the slice start: with startUs 2000000 and decodePts
                // 2040000, the frame is written at 40000.
                long timeUsep = decodePts - startUs;

                // Only pts values the gate accepts are drawn and encoded.
                if (frameGate.accept(decodePts)) {

                    // Because this resets to -1, the later check posts progress for every drawn
                    // frame whose relative time is non-negative.
                    lastSeekPtsUs = -1;
                    decoder.setCurrentTimeUs(timeUsep);

                    // A failed beginFrame stops the loop, and this frame is not drawn.
                    if(!LayerShader.beginFrame(0.0f, 0.0f, 0.0f, 0.0f,2)){
                        running.set(false);
                    }else{
                        decoder.setScaledValue(this.outWidth,this.outHeight);
                        decoder.updateTransform();
                        GlViewport.setSize(this.outWidth, this.outHeight);

                        GlViewport.apply();
                        GlUtils.clearColor(0.0f, 0.0f, 0.0f, 0.0f);
                        GlUtils.clear(GLES30.GL_COLOR_BUFFER_BIT);

                        decoder.updateRenderTarget();

                        LayerShader.endFrame();
                        frameReader.seekTo(timeUsep);

                        if(timeUsep > lastSeekPtsUs && timeUsep>=0){
                            //返回true表示停止生成.
                            finished= postProgress(timeUsep);
                            lastSeekPtsUs = timeUsep;
                        }
                    }
                }
                firstFrame=false;
            }

            // This is checked after drawing, so one frame past endUs can still be encoded.
            if (decodePts > this.endUs) {
                break;
            }
        }

        // When the decoder reached its end without a stop request, decodePts is read once more so
        // the fallback below uses the final value.
        if(decoder.hasMoreFrames()){
            if(!finished){
                decodePts =decoder.ensureAdjustFilter();
            }
        }

        LayerShader.end();

        // The encoder's last pts is preferred. Failing that, the last decoded pts is used, and if
        // that is not positive, the source duration.
        long lastPtsUs = frameReader.getLastPtsUs();
        //如果存在,则直接使用.
        lastDecodePtsUs = (lastPtsUs >0)? lastPtsUs:decodePts;
        if(lastDecodePtsUs<=0){
            lastDecodePtsUs = this.source.getDurationUs();
        }

        decoder.releaseResources();
        frameReader.release();

        // Only an uninterrupted run marks the slice completed; a stopped run leaves no file
        // behind.
        if(finished==false){
            completed.set(true);
        }else{
            //停止生成时,删除临时文件.
            FileUtils.deleteFile(tempPath);
        }
        running.set(false);

        LSOLog.d("compress slice hw lastDecodePtsUs:" + lastDecodePtsUs);
    }


    /**
     * Requests are clamped to the range 0 to lastDecodePtsUs, so a time past the end is read at
     * lastDecodePtsUs.
     */
    public final synchronized  boolean isFrameNear(byte[] dataBuffer, long pts) {

        if(pts<lastDecodePtsUs){

        }else{
            pts =lastDecodePtsUs;
        }

        if(pts <0){
            pts =0;
        }
        if(completed.get() && tempPath!=null){

            // The reader is opened once, on the first lookup after completion.
            if(nativeHandle == 0){
                nativeHandle =  LayerShader.fox1(tempPath);
            }
            long oPtsUs =  AeParser.readFrame(nativeHandle,pts, dataBuffer);

            int retry = 0;
            // While LayerShader.fox4 reports false, up to 15 more sequential reads (pts -1) are
            // tried. They stop early once a frame lands within one interval of the target.
            while (!LayerShader.fox4(nativeHandle) && retry < 15) {
                retry++;
                oPtsUs = AeParser.readFrame(nativeHandle,-1,dataBuffer);
                if (oPtsUs >= 0 && MediaUtils.absDiff(oPtsUs - pts) < this.frameIntervalUs) {
                    break;
                }
            }
            // Up to 2.3 intervals of error is allowed: with the default 40000 us interval, a frame
            // read within 92000 us of pts counts as near.
            return MediaUtils.absDiff(oPtsUs - pts) < (this.frameIntervalUs * 2.3f);
        }else{
            return false;
        }
    }

    public final  int getOutHeight(){
        return this.outHeight;
    }


    @Override
    public final synchronized void release(){
        running.set(false);
        if(nativeHandle!=0){
            LayerShader.fox3(nativeHandle);
            nativeHandle=0;
        }
        if(tempPath!=null){
            TaskExecutor.getInstance().postLog(tempPath);
            tempPath = null;
        }
    }

}
