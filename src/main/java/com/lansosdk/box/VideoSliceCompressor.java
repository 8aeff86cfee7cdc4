/*
 * Wraps an HwSliceCompressor for the time range from start to endPts and forwards compress, frame
 * lookup, listener and size calls to it. While that compressor exists, width and height are its
 * output size and rotation is 0. After release they fall back to the source's vWidth, vHeight and
 * vRotateAngle, and isFrameNear returns false.
 */
package com.lansosdk.box;

public final class VideoSliceCompressor extends LSOObject {


    private int width;
    private int height;
    private long durationUs;

    private int rotation;
    private AudioSource2 source;

    private int sourceWidth;
    private int sourceHeight;



    private HwSliceCompressor hwSlicer;


    public VideoSliceCompressor(AudioSource2 audsrc, final long start, final long endPts)
    {
        this.source =audsrc;
        this.width = source.vWidth;
        this.height = source.vHeight;

        this.sourceWidth = source.getWidth();
        this.sourceHeight = source.getHeight();
        this.rotation =(int) source.vRotateAngle;

        LSOLog.d("video compress slice data. use hw..");
        hwSlicer = new HwSliceCompressor(this.source,start,endPts);


        this.durationUs = source.getDurationUs();
    }

    public final int getWidth(){
        if(hwSlicer!=null){
            return hwSlicer.getOutWidth();
        }else{
            return width;
        }
    }

    public final void compress(EglCore eglcore) throws Exception {
        if(hwSlicer!=null){
            hwSlicer.compress(eglcore);
        }

    }

    /**
     * The listener goes to the hardware compressor; after release this call does nothing.
     */
    protected final void pushFrame(FrameListener listener){

        if(hwSlicer!=null){
            hwSlicer.setFrameListener(listener);
        }
    }

    

    public final synchronized boolean isFrameNear(byte[] dataBuffer, long pts) {

        if(hwSlicer!=null){
            return hwSlicer.isFrameNear(dataBuffer, pts);
        }
        return false;
    }
    public final  int getHeight(){
        if(hwSlicer!=null){
            return hwSlicer.getOutHeight();
        }else{
            return this.height;
        }
    }

    public final int getRotation(){
        if(hwSlicer!=null){
            return 0;
        }else{
            return rotation;
        }
    }

    /**
     * Releases the compressor and drops it, which switches the getters to the source fallbacks.
     */
    @Override
    public final void release(){

        if(hwSlicer!=null){
            hwSlicer.release();
            hwSlicer=null;
        }
    }
}
