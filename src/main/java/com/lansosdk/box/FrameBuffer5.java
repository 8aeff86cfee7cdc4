/*
 * Until start is given a start time above zero, processFrame resets the EffectProcessor and
 * returns the input texture unchanged. Once ready, each frame goes through the processor. The
 * ready flag is an AtomicBoolean, so its value is visible across threads, and clearReady returns
 * the buffer to pass-through.
 */
package com.lansosdk.box;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Passes frames through an effect processor once it has been started with a positive start time.
 */
public final class FrameBuffer5 extends LSOObject {

    private EffectProcessor decoder;
    private AtomicBoolean ready = new AtomicBoolean(false);

    private long startTime;

    public FrameBuffer5() {
        super();

        ready.set(false);
        decoder=new EffectProcessor();
    }

    public final int processFrame(int inTextureId, int texWidth, int texHeight, long curTimeUs) {

        if(!ready.get()){
            decoder.reset();
            return inTextureId;
        }else{
            return decoder.process(inTextureId,texWidth,texHeight,curTimeUs);
        }
    }

    protected final void clearReady() {
        ready.set(false);
    }

    @Override
    public final void release() {
        if(decoder!=null){
            decoder.release();
            decoder=null;
        }
    }


    public final void seekTo(long ms){
        // Negative times are ignored, and so is any call made after release has cleared the
        // processor.
        if(ms>=0&&decoder!=null){
            decoder.seekTo(ms);
        }
    }

    public final void start(EffectJsonParser parcer,long startTimeMs){
        this.startTime=startTimeMs;
        decoder.seekTo(startTimeMs);
        decoder.setParser(parcer);
        // A start time of 0 or less leaves ready false. Frames keep passing through even though
        // the seek and the parser have already been applied.
        ready.set((startTimeMs>0));
    }
    protected final boolean isReady() {
        return ready.get();
    }
}
