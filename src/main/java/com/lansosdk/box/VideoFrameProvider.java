/*
 * Decodes a video's frames through a native handle into a frame buffer and passes them to a
 * FrameConverter that draws them rotated. isSupported and release keep a static count of open
 * sources. decodeFrame seeks only when needed, reads forward to the requested time and then draws
 * whatever frame ends up in the buffer.
 */
package com.lansosdk.box;

public final class VideoFrameProvider {

    private static int openCount = 0;

    private AudioSource2 source;
    private long durationUs;

    private FrameConverter converter = null;
    private byte[] pixelData = null;

    private boolean decoded = false;

    private long nativeHandle = 0;
    private long lastPts = -1;

    public VideoFrameProvider(AudioSource2 source) {
        this.source = source;
        durationUs = source.getDurationUs();
    }

    public static boolean isSupported(AudioSource2 source) {
        // 只接受几种固定分辨率或宽高都是16倍数的视频, 且分辨率小于1920*1080.
        boolean accepted = (source.vWidth * source.vHeight == 944640
                || source.vWidth * source.vHeight == 518400
                || source.vWidth * source.vHeight == 522240
                || ((source.vWidth % 16 == 0) && (source.vHeight % 16 == 0)))
                && source.vWidth * source.vHeight < 1920 * 1080;

        if (accepted && (source.vPixelFmt == null || !MediaUtils.isSupportedFile(source.filePath))) {
            accepted = false;
        }

        if (accepted) {
            openCount++;
        }
        return accepted && (openCount < 5);
    }

    public final int getConvertedSize() {
        return converter.getOutput();
    }

    protected final void decodeFrame(long pts) {
        if (converter == null) {
            int width = source.vWidth;
            int height = source.vHeight;
            converter = new FrameConverter(width, height, (int) source.vRotateAngle);

            if (pixelData == null) {
                // 1.5 bytes per pixel, so 640x480 gives 460800 bytes; the buffer is cleared before
                // the first decode.
                pixelData = MediaUtils.allocateBuffer(width * height * 3 / 2);

                MediaUtils.clearFrame(pixelData, width, height);
                decoded = false;
            }
        }

        byte[] pixels = pixelData;

        // Past the end, the last decoded frame is drawn again; if nothing has been decoded yet,
        // decoding restarts at 0.
        if (pts > durationUs && lastPts >= 0) {
            converter.setFrame(pixelData, 360 - (int) source.vRotateAngle, true);
            converter.draw();
            return;
        } else if (pts > durationUs) {
            pts = 0;
        }

        if (nativeHandle == 0) {
            nativeHandle = LayerShader.fox1(source.filePath);
        }

        // Seeks only when going backwards or more than one second (1000000 µs) ahead; otherwise
        // reading continues from the current position.
        if (pts < lastPts || pts > lastPts + 1000000) {
            lastPts = com.lansosdk.LanSongAe.parser.AeParser.readFrame(nativeHandle, pts, pixels);
        }

        long pos = nativeHandle;
        while (true) {
            // Reads the next frame until its pts reaches the request or LayerShader.fox4 returns
            // true.
            lastPts = com.lansosdk.LanSongAe.parser.AeParser.readFrame(pos, -1, pixels);
            if (lastPts >= pts || LayerShader.fox4(nativeHandle)) {
                break;
            }
        }

        if (lastPts >= 0) {
            decoded = true;
        }

        // The rotation is passed as 360 minus the stream angle, so 90 becomes 270.
        converter.setFrame(pixelData, 360 - (int) source.vRotateAngle, true);
        converter.draw();
    }

    public final void release() {
        if (converter != null) {
            converter.release();
            converter = null;
        }

        if (--openCount < 0) {
            openCount = 0;
        }

        if (nativeHandle != 0) {
            LayerShader.fox3(nativeHandle);
            nativeHandle = 0;
        }
    }
}
