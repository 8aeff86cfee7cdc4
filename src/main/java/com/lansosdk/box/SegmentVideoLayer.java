/*
 * A layer that shows frames from an LSOSegmentVideo. Each updateTransform copies one frame into a
 * byte buffer, uploads it into a reused texture and hands that texture to the base layer.
 * setRenderable picks between two modes. In the waiting mode the frame for the current time is
 * polled until it exists or segmenting stops. Otherwise whatever frame is available is used and
 * the previous texture is kept when none is. startRender must signal before shouldSkipRender's
 * one-second wait runs out.
 */
package com.lansosdk.box;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.util.List;

/**
 * 通过LSOSegmentVideo来显示视频
 */
public final class SegmentVideoLayer extends LSOLayer {
    private final Object lock = new Object();
    private LSOSegmentVideo video;

    /**
     * -1 until the first upload; afterwards the same texture id is passed back so the upload
     * reuses it.
     */
    private int lastTextureId = -1;
    private byte[] frameBuffer;
    private volatile boolean ready = false;
    private int width;
    private int height;

    private boolean exactSeek = false; //是否是精准定位
    private boolean seekEnabled = false; //是否等待读取到当前时间的帧.
    private long lastSeekUs = 0; //上一次定位的时间
    private long lastFrameUs = -1; //最后一帧的时间戳.

    private boolean cacheFirst = false;

    @Override
    protected final void setRenderable(boolean _enable) {
        // Chooses between waiting for the exact frame and showing whatever frame is ready.
        this.seekEnabled = _enable;
    }

    @Override
    protected final void releaseResources() {
        super.releaseResources();
    }


    @Override
    protected final int startRender() {
        super.startRender();
        //如果小于等于画布,则use 原始大小, 否则要进行缩放.
        if (width <= viewWidth && height <= viewHeight) {
            setScaleType(LSOScaleType.ORIGINAL);
        } else {
            setScaleType(LSOScaleType.VIDEO_SCALE_TYPE);
        }

        int ai[] = new int[1];
        GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, ai, 0);

        synchronized (lock) {
            ready = true;
            lock.notify();
        }
        return 0;
    }

    @Override
    protected final boolean shouldSkipRender() {
        // Clears ready before waiting, so a startRender that ran earlier does not count. The
        // result is true only if ready was set during the wait of up to one second.
        synchronized (lock) {
            ready = false;
            try {
                lock.wait(1000);
            } catch (Exception ex) {
                LSOLog.e(" layer wait init time out...500");
            }
        }
        return ready;
    }

    @Override
    protected final void updateTransform() {
        if (seekEnabled) {
            // Polls every 60 ms until the frame for currentTimeUs is available. If segmenting
            // stops first, the buffer is uploaded anyway, with whatever it last held.
            while (!video.getFrameAtTime(frameBuffer, currentTimeUs)) {
                if (!video.isSegmenting()) {
                    break;
                }
                MediaUtils.sleep(60);
            }
            lastTextureId = GlUtils2.loadRawTexture(ByteBuffer.wrap(frameBuffer), originalWidth, originalHeight, lastTextureId);
        } else {
            long pst;

            // While the video reports it caches only the first frame, time 0 is read instead of
            // the current time.
            if (video.isCacheFirstFrame()) {
                pst = 0;
            } else {
                pst = currentTimeUs; //读取这个时间戳的帧
            }
            // On a failed read nothing is uploaded and the previous texture is shown again.
            if (video.getFrameAtTime(frameBuffer, pst)) { //如果读取帧成功，说明是新的纹理，需要重新上传生成．
                lastTextureId = GlUtils2.loadRawTexture(ByteBuffer.wrap(frameBuffer), originalWidth, originalHeight, lastTextureId);
            }
            lastFrameUs = currentTimeUs;
        }
        prepareFrame(lastTextureId);
        super.updateTransform();
    }

    @Override
    public final void getThumbnailAsync(OnBridaTixSDKThumbnailBitmapListener listener) {

    }

    @Override
    public final List<Bitmap> getThumbnailListWithCount(int count) {
        return null;
    }

    @Override
    protected final void onDisplayEnd() {
        super.onDisplayEnd();
    }

    public SegmentVideoLayer(LSOSegmentVideo _video) {
        super(3);
        video = _video;
        width = video.getWidth();
        height = video.getHeight();
        // Four bytes per pixel; 720x1280 needs 3686400 bytes.
        frameBuffer = new byte[width * height << 2];
        super.setAssetInfo(null, width, height, video.getDurationUs());
    }
}
