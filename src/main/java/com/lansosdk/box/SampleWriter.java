package com.lansosdk.box;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.lansosdk.LanSongAe.parser.AeParser;

import java.nio.ByteBuffer;

/**
 * 视频的取样帧: 每次写入一帧NV12数据(每秒一帧), 转成Bitmap(按视频的旋转角度转正)交给监听; finish()时通知结束.
 */
public class SampleWriter {

    private final int width;
    private final int height;
    private final int rotation;
    private FrameCallback listener;
    private byte[] rgba;
    private long count;

    public SampleWriter(int width, int height, int rotation) {
        this.width = width;
        this.height = height;
        this.rotation = rotation;
    }

    public void setListener(FrameCallback listener) {
        this.listener = listener;
    }

    public void prepare() {
        rgba = new byte[width * height * 4];
        count = 0;
    }

    /** 写入一帧; 第n帧的时间为n秒. */
    public void writeFrame(byte[] nv12) {
        if (rgba == null || listener == null || nv12 == null || nv12.length < width * height * 3 / 2) {
            return;
        }
        AeParser.toRgba(nv12, width, rgba, width * 4, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(rgba));
        if (rotation % 360 != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        }
        listener.onFrame(bitmap, count * 1000000L);
        count++;
    }

    public void finish() {
        if (listener != null) {
            listener.onEnd();
        }
    }

    public void release() {
        listener = null;
        rgba = null;
    }
}
