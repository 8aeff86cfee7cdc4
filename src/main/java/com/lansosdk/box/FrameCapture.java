/*
 * Collects rendered frames as bitmaps. setup creates a PictureEncoder from the view and output
 * sizes and a PixelReader at the output size, so it must run before any frame is captured.
 * captureFrame ends the current LayerShader frame, reads its pixels and appends a bitmap;
 * finishFrame drains the encoder and calls LayerShader.beginFrame. The bitmap list is owned here
 * and survives releaseResources; only destroy recycles and drops it.
 */
package com.lansosdk.box;

import android.graphics.Bitmap;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public final class FrameCapture {

    private PictureEncoder encoder = null;
    private PixelReader reader = null;

    /**
     * No method here changes these, so each captured bitmap is 192 by 192.
     */
    private int width = 192;
    private int height= 192;

    private int viewWidth= 192;
    private int viewHeight= 192;

    private List<Bitmap> bitmaps = new ArrayList<>();

    public FrameCapture(){

    }
    public  final int getWidth(){
        return this.width;
    }

    public final int getHeight(){
        return this.height;
    }

    public final void setup(){

        encoder = new PictureEncoder(this.viewWidth,this.viewHeight,this.width,this.height);

        reader = new PixelReader(this.width,this.height);
    }

    protected final void finishFrame() {
        if (this.encoder != null) {
            this.encoder.drain();
            LayerShader.beginFrame(0.0f, 0.0f, 0.0f, 0.0f, 7);
        }
    }

    protected final void captureFrame() {
        LayerShader.endFrame();
        if (reader != null) {
            ByteBuffer buffData = reader.readPixels();
            if (buffData != null) {
                // The bitmap uses the output size, and the buffer is rewound first so
                // copyPixelsFromBuffer starts at its beginning.
                Bitmap dataBmp = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888);
                ((Buffer) buffData).rewind();
                dataBmp.copyPixelsFromBuffer(buffData);
                bitmaps.add(dataBmp);
            }
        }
    }
    public final List<Bitmap> getBitmaps(){
        return this.bitmaps;
    }

    public final void releaseResources() {
        if (encoder != null) {
            encoder.release();
            encoder = null;
        }
        if(reader!=null){
            reader = null;
        }
    }

    /**
     * After destroy the list is null, so getBitmaps returns null.
     */
    public final void destroy(){
        releaseResources();

        if(bitmaps!=null){
            for(Bitmap bmp:bitmaps){
                if(!bmp.isRecycled()){
                    bmp.recycle();
                }
            }
            bitmaps.clear();
            bitmaps = null;
        }
    }




}
