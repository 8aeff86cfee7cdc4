/*
 * Turns a probed source video into one of three frame suppliers that can be read by timestamp. The
 * suppliers are a FrameSliceWriter that caches raw frames on disk, a SliceConverter that
 * re-encodes to a slice file and decodes on demand, or a DirectFrameReader installed from outside.
 * prepare picks between the first two, start launches the chosen one, and fillFrameAt reads from
 * it, preferring the writer, then the converter, then the direct reader. The size, rotation and
 * duration getters follow the same choice. The expected order is construct, prepare, optionally
 * setListener, start, poll isReady, fillFrameAt, and finally release.
 */
package com.lansosdk.box;

/**
 * 通过AudioSource2，生成FrameSliceWriter或SliceConverter对象，供Layer从里面读取pts时候的视频帧.
 *
 */
public final class ConvertMeta extends LSOObject {
    private AudioSource2 source;

    /**
     * Raw coded size from the source's vWidth and vHeight; width and height below hold the
     * source's getWidth and getHeight values instead.
     */
    private int sourceWidth;
    private int sourceHeight;
    private int width;
    private int height;
    private int rotation;

    private long durationUs;

    private FrameSliceWriter sampleConverter;
    private SliceConverter sliceConverter;
    private DirectFrameReader directReader;

    public ConvertMeta(AudioSource2 _source) {
        sourceWidth = _source.vWidth;
        sourceHeight = _source.vHeight;
        width = _source.getWidth();
        height = _source.getHeight();

        source = _source;
        rotation = (int) source.vRotateAngle;
        durationUs = source.getDurationUs();
        directReader = null;
        LSOLog.d("convertMeta  size is :" + width + " x " + height);
    }

    public ConvertMeta(String path) {
        this(probe(path));
    }

    private static AudioSource2 probe(String path) {
        // The source is prepared here so its size, rotation and duration fields are filled before
        // the main constructor reads them.
        AudioSource2 source = new AudioSource2(path);
        source.prepare();
        return source;
    }

    /**
     * 设置帧结果监听.
     *
     * @param cb
     */
    public final void setListener(FrameCallback cb) {
        // The converters exist only after prepare, so a listener set before prepare is dropped.
        if (sampleConverter != null) {
            sampleConverter.setListener(cb);
        } else
        {
            if (sliceConverter!=null && sliceConverter.renderPass!=null){
                sliceConverter.renderPass.setListener(cb);
            }
        }
    }

    /**
     * directReader ,是直接读取frame对象.
     * @param reader
     */
    public final void setDirectReader(DirectFrameReader reader) {
        directReader = reader;
    }

    public final boolean prepare() {
        // The size qualifies if the pixel count equals one of three fixed values or both sides are
        // multiples of 16. For example, 1280x720 qualifies (921600 pixels, under 2073600).
        // 1920x1080 does not, because 1080 % 16 is 8 and 2073600 is not under the limit.
        boolean sizeMatched =
                (height * width == 944640) ||
                        (height * width == 518400) ||
                        (height * width == 522240) ||
                        ((height % 16 == 0) && (width % 16 == 0));
        boolean useSample = sizeMatched && (height * width) < 2073600;
        // The cached-frame path also needs a pixel format, a decodable file, and a memory estimate
        // of width*height*frameRate*vDuration*1.5 (cast to int) that hasEnoughMemory accepts. The
        // duration must also be at most 900 s.
        if (useSample && source.vPixelFmt != null && MediaUtils.isDecodable(source.filePath)
                && MediaUtils.hasEnoughMemory(
                (int) (source.getWidth() * source.getHeight() * source.vFrameRate * source.vDuration * 3.0f / 2.0f))
                && durationUs <= 900000000) {

            sampleConverter = new FrameSliceWriter(source);

            LSOLog.d("convertMeta frame to sample meta. use 28");
            return true;
        } else {
            // On this path prepare returns false with no converter created, so start and
            // fillFrameAt then do nothing unless a direct reader is set.
            if (MediaUtils.hasCodecIssue() || durationUs>40 * 1000000) { //编码器有问题, 或时长超过40秒, 则不支持.
                return false;
            }

            sliceConverter = new SliceConverter(source);
            LSOLog.d("convertMeta frame to slice meta. use hw .");
            return true;
        }
    }

    /**
     * 在某一个时间点, 填充图像.
     *
     * @param buffer
     * @param timeUs
     * @return
     */
    public final synchronized boolean fillFrameAt(byte[] buffer, long timeUs) {
        // Wraps times past the end by repeated subtraction. With a duration of 10 s, 25 s becomes
        // 15 s and then 5 s. A time equal to the duration is not wrapped, and a zero or negative
        // duration leaves the time unchanged.
        if (timeUs > durationUs) { //进入循环取模的机制: 循环应该是0-最大值.
            while (timeUs > durationUs && durationUs > 0) {
                timeUs -= durationUs;
            }
        }

        if (sampleConverter != null) {
            return sampleConverter.readFrameAt(buffer, timeUs);
        } else if (sliceConverter != null) {
            return sliceConverter.isSyncedAt(buffer, timeUs);
        }else if(directReader!=null){
           return directReader.readFrame(buffer, timeUs);
        }

        return false;
    }

    /**
     * 输出数据的宽度.
     *
     * @return
     */
    public final int getOutputWidth() {
        // On the cached-frame path the output keeps the raw vWidth. Only the converter or the
        // direct reader report their own width.
        return (sliceConverter != null) ? sliceConverter.getWidth() : (directReader!=null? directReader.getWidth():sourceWidth);
    }

    /**
     * 输出数据的高度.
     *
     * @return
     */
    public final int getOutputHeight() {
        return (sliceConverter != null) ? sliceConverter.getHeight() : (directReader!=null?directReader.getHeight():sourceHeight);
    }

    /**
     * 转换后生成的数据, 角度都是0
     * @return
     */
    public final int getRotationAngle() {
        // Converted or directly read frames are already upright; cached raw frames keep the
        // source's rotation.
        return (sliceConverter != null || directReader!=null) ? 0 : rotation;
    }

    /**
     * 获取生成的数据的总时长.
     * 解码的原始timeUS是个相对时间,所以这里的duration 必须大于等于fillFrameAt函数里的时间.
     *
     * @return
     */
    public final long getDurationUs() {
        // Prefers a measured duration: the last cached pts once the writer has finished, or the
        // converter's duration once its file is ready. Otherwise it uses the direct reader's
        // duration, and finally the probed duration.
        if (sampleConverter != null && sampleConverter.isFinished()) {
            return sampleConverter.getLastWrittenUs();
        }
        if (sliceConverter != null && sliceConverter.isReady()) {
            return sliceConverter.getDurationUs();
        }
        if(directReader!=null){
           return directReader.getDurationUs();
        }
        return durationUs;
    }

    public final void stop() {
        // Only asks the running supplier to end; files and decoders are freed by release.
        if (sampleConverter != null) {
            sampleConverter.stop();
        } else if (sliceConverter != null) {
            sliceConverter.cancel();
        }
    }

    public final int getWidth() {
        // Same choice as getOutputWidth except the fallback is the source's getWidth instead of
        // vWidth.
        return (sliceConverter != null) ? sliceConverter.getWidth() : (directReader!=null ? directReader.getWidth():width);
    }

    public final int getHeight() {
        return (sliceConverter != null) ? sliceConverter.getHeight() : (directReader!=null ? directReader.getHeight():height);
    }

    /**
     * 对应数据生成是否完了.
     *
     * @return
     */
    public final boolean isReady() {
        if (sampleConverter != null) {
            return sampleConverter.isFinished();
        } else if (sliceConverter != null) {
            return sliceConverter.isReady();
        }
        // With neither converter created, readiness means a direct reader has been installed.
        return directReader!=null;
    }

    public final void start() {
        if (sampleConverter != null) {
            // The cached-frame writer runs on the shared DecodeTaskQueue worker, behind any
            // writers queued earlier. The converter starts its own thread.
            DecodeTaskQueue.getInstance().enqueue(sampleConverter);
        } else if (sliceConverter != null) {
            sliceConverter.start();
        }
    }

    @Override
    public final void release() {
        if (sampleConverter != null) {
            sampleConverter.stop();
            sampleConverter = null;
        }
        if (sliceConverter != null) {
            sliceConverter.release();
            sliceConverter = null;
        }
        if(directReader!=null){
            directReader.release();
            directReader=null;
        }
    }
}
