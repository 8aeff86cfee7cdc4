/*
 * Layer that plays an animated GIF, looping it inside an optional display time range, and draws a
 * group of sub layers on top. A constructor probes the file with AudioSource2 for the frame rate
 * and size and starts a GifFrameCache that decodes frames in the background. On each draw, the
 * frame for the current time is copied from the cache into an RGBA buffer and uploaded into a
 * single GL texture. That texture is created once and then updated in place, and it feeds both
 * this layer and the sub layers. onSetup must run before drawing, because it sets the projection,
 * creates the sub layer group and releases onWaitFrame.
 */
package com.lansosdk.box;

import android.content.Context;
import android.opengl.GLES20;

import com.lansosdk.LanSongAe.parser.AeParser;

import java.nio.ByteBuffer;

/**
 * gif图片生成layer, 可添加SubLayer.
 */
public class GifLayer extends Layer {
    private final GlVertexBuffer vertexBuffer = new GlVertexBuffer(GlConstants.IMAGE);
    private final Object frameLock = new Object();

    private String filePath;
    private AudioSource2 mediaInfo;
    private LayerGroup subLayerGroup;

    private float[] projectionMatrix = new float[16];

    private int textureId = -1;
    private volatile boolean frameReady = false;

    private GifFrameCache frameCache;


    /**
     * RGBA pixels of one frame at four bytes per pixel; filled by the cache and uploaded on each
     * draw.
     */
    private byte[] pixelBuffer = null;

    /**
     * Microseconds per GIF frame, derived from the probed frame rate.
     */
    private long frameIntervalUs = 0;
    /**
     * The range uses the same microsecond clock as currentTimeUs; by default it is unbounded.
     */
    private long displayStartUs = 0l;  // 起始显示位置.
    private long displayEndUs = Long.MAX_VALUE; // 结束显示位置.

    /**
     * @param path gif文件路径.
     * @param w    gif在View里显示的宽
     * @param h    gif在view里显示的高
     */
    public GifLayer(String path, int w, int h) {
        // w and h go to the base layer, but the layer size is then replaced by the GIF's own size.
        super(w, h, null, DrawPadUpdateMode.AUTO_FLUSH);
        filePath = null;
        mediaInfo = new AudioSource2(path);

        // If probing fails, no cache or buffer is created and onDraw returns early on every frame.
        if (mediaInfo.prepare()) {
            // For example a 25 fps GIF gives 1000000 / 25 = 40000 µs per frame.
            frameIntervalUs = (long) (1000000f / mediaInfo.vFrameRate);
            this.layerWidth = mediaInfo.vWidth;
            this.layerHeight = mediaInfo.vHeight;

            // Width * height * 4 bytes; a 200x100 GIF needs 80000 bytes.
            pixelBuffer = new byte[mediaInfo.vWidth * mediaInfo.vHeight << 2];
            frameCache = new GifFrameCache(path, this.layerWidth, this.layerHeight, frameIntervalUs);
            frameCache.start2();
        }
        renderer = new GlFilterRenderer(vertexBuffer);
        originalWidth = mediaInfo.getWidth();
        originalHeight = mediaInfo.getHeight();
    }

    /**
     * @param context   上下文
     * @param gifId     gif资源ID   , 如: R.raw.giffile
     * @param viewWidth gif在View里显示的宽度.
     * @param viewHeigh gif在view里显示的高
     */
    public GifLayer(Context context, int gifId, int viewWidth, int viewHeigh) {
        super(viewWidth, viewHeigh, null, DrawPadUpdateMode.AUTO_FLUSH);
        // The resource is first copied to a file, and filePath keeps that path so onRelease can
        // delete the copy; the path constructor leaves it null.
        filePath = AeParser.copyResourceToFile(context, gifId);
        mediaInfo = new AudioSource2(filePath);

        if (mediaInfo.prepare()) {
            frameIntervalUs = (long) (1000000f / mediaInfo.vFrameRate);
            layerWidth = mediaInfo.vWidth;
            layerHeight = mediaInfo.vHeight;

            pixelBuffer = new byte[mediaInfo.vWidth * mediaInfo.vHeight << 2];
            frameCache = new GifFrameCache(filePath, layerWidth, layerHeight, frameIntervalUs);
            frameCache.start2();
        }
        renderer = new GlFilterRenderer(vertexBuffer);
        originalWidth = mediaInfo.getWidth();
        originalHeight = mediaInfo.getHeight();
    }

    @Override
    protected final int onSetup() {
        super.onSetup();

        // Projection and placement are set only when both pad and layer sizes are positive; the
        // layer is centered in the pad.
        if (padWidth > 0 && padHeight > 0 && layerWidth > 0 && layerHeight > 0) {
            MatrixUtils.ortho(projectionMatrix, 0.0f, padWidth, 0.0f, padHeight);
            renderer.setPosition(padWidth / 2.0f, padHeight / 2.0f);
            renderer.setSize(layerWidth, layerHeight);
        }
        // The sub layer group is created here, so addSubLayer returns null until setup has run.
        subLayerGroup = new LayerGroup(padWidth, padHeight, 3);
        subLayerGroup.setLayerSize(layerWidth, layerHeight);


        updateLayout();
        setInputSize(layerWidth, layerHeight);
        // Signalled after setup, so onWaitFrame, which waits with no timeout, returns only after
        // this point.
        synchronized (frameLock) {
            frameReady = true;
            frameLock.notify();
        }

        return 0;
    }

    /**
     * gif 的绘制, 同时绘制SubLayer.
     */
    @Override
    protected final void onDraw() {

        // Outside the display range nothing is drawn and the texture keeps its last frame.
        if (currentTimeUs < displayStartUs || currentTimeUs > displayEndUs) {
            return;
        }

        // gif播放,采用循环模式.

        long gifTime = currentTimeUs - displayStartUs;

        if (frameCache == null) {
            return;
        }

        // Looping starts only once the cache has decoded the whole file and its last timestamp is
        // final. With a last pts of 2000000 µs, a gifTime of 4500000 µs becomes 2500000 and then
        // 500000.
        if (frameCache.isFinished()) {
            if (frameCache.getLastPts() > 0 && gifTime > frameCache.getLastPts()) {// 大于gif总时长需要进行循环了.
                while (gifTime > frameCache.getLastPts()) {
                    gifTime = gifTime - frameCache.getLastPts();
                }
            }
        }

        // On failure the error is logged and the buffer is still uploaded with its previous
        // contents.
        if (!frameCache.readFrame(pixelBuffer, gifTime)) {
            LSOLog.e("gif layer get frame error . want pts: " + gifTime);
        }

        ByteBuffer byteBuffer = ByteBuffer.wrap(pixelBuffer);
        //根据byteBuffer的数据变换texture id ;
        int w = layerWidth;
        int h = layerHeight;
        int texId = textureId;
        int[] tex = new int[1];
        // The first draw allocates the texture with linear filtering and edge clamping; later
        // draws only replace its pixels with glTexSubImage2D and keep the same id.
        if (texId == -1) {
            GlUtils.glGenTextures(1, tex, 0);
            GlUtils.glBindTexture(GLES20.GL_TEXTURE_2D, tex[0]);
            GlUtils.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GlUtils.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GlUtils.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GlUtils.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GlUtils.glTexImage2D(GLES20.GL_RGBA, w, h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, byteBuffer);
        } else {
            GlUtils.glBindTexture(GLES20.GL_TEXTURE_2D, texId);
            GlUtils.glTexSubImage2D(w, h, GLES20.GL_UNSIGNED_BYTE, byteBuffer);
            tex[0] = texId;
        }
        textureId = tex[0];

        // The texture becomes this layer's input before the base draw and then serves as the
        // source for the sub layers.
        setInputTexture(textureId);
        super.onDraw();

        if (subLayerGroup != null) {
            subLayerGroup.drawSubLayers(textureId, getLayerTexture());
        }
    }

    @Override
    protected final void onUpdate() {
        if (isVisible()) {
            // Rendering waits until onDraw has created a texture; sub layers are updated even
            // while hidden.
            if (renderer != null && textureId != -1) {
                renderer.draw(drawFilter, layerTexture, projectionMatrix);
            }
        }
        subLayerGroup.updateSubLayers();
    }

    @Override
    protected final void onRelease() {
        super.onRelease();

        // Deletes the resource copy made by the context constructor.
        FileUtils.deleteFile(filePath);

        // Stopping the cache ends its background decoding.
        if (frameCache != null) {
            frameCache.stop();
            frameCache = null;
        }

        if (subLayerGroup != null) {
            subLayerGroup.release();
            subLayerGroup = null;
        }
    }

    @Override
    protected final boolean onWaitFrame() {
        synchronized (frameLock) {
            // Unlike the camera layer this has no timeout: it blocks until onSetup signals, and
            // interrupts are ignored.
            while (!frameReady) {
                try {
                    frameLock.wait();
                } catch (InterruptedException ie) {
                    // discard
                }
            }
        }
        return frameReady;
    }

    @Override
    protected final void onPause() {
        super.onPause();
        if (subLayerGroup != null) {
            subLayerGroup.pause();
        }
    }

    @Override
    protected final void onResume() {
        super.onResume();
        if (subLayerGroup != null) {
            subLayerGroup.resume();
        }
    }

    /**
     * 画面停止时,停止子图层.
     */
    @Override
    protected final void onStop() {
        super.onStop();

        if (subLayerGroup != null) {
            subLayerGroup.stop();
        }
    }

    @Override
    public void setDisplayTimeRange(long start, long end) {
        super.setDisplayTimeRange(start, end);
        // Kept locally so onDraw can gate the GIF and offset its time.
        displayStartUs = start;
        displayEndUs = end;
    }

    @Override
    public void setScale(float scale) {
        // Scale is relative to the GIF's own size, not to the size passed to the constructor.
        setScaledValue(layerWidth * scale, layerHeight * scale);
    }

    @Override
    public void setScale(float sx, float sy) {
        setScaledValue(layerWidth * sx, layerHeight * sy);
    }


    /**
     * 添加sublayer.
     *
     * @return 返回sublayer ; 用户根据需要处理实际的区域.
     */
    public SubLayer addSubLayer() {
        if (subLayerGroup != null) {
            return subLayerGroup.addSubLayer();
        } else {
            return null;
        }
    }

    /**
     * 添加一个subLayer.
     *
     * @return 返回sublayer ; 用户根据需要处理实际的区域.
     */
    public SubLayer addSubLayerUseMainFilter(boolean mainFilter) {
        if (subLayerGroup != null) {
            return subLayerGroup.addSubLayerUseMainFilter(mainFilter);
        } else {
            return null;
        }
    }

    /**
     * 删除指定的sublayer.
     *
     * @param subLayer
     */
    public void removeSubLayer(SubLayer subLayer) {
        // Null arguments, and calls before setup or after release, are ignored.
        if (subLayer != null && subLayerGroup != null) {
            subLayerGroup.removeSubLayer(subLayer);
        }
    }

    /**
     * 移除所有子layer
     */
    public void removeAllSubLayer() {
        if (subLayerGroup != null) {
            subLayerGroup.removeAllSubLayer();
        }
    }
}
