package com.lansosdk.box;

import android.graphics.BitmapFactory;

import com.bumptech.glide.gifdecoder.GifHeader;
import com.bumptech.glide.gifdecoder.GifHeaderParser;

import org.mp4parser.IsoFile;
import org.mp4parser.PropertyBoxParserImpl;
import org.mp4parser.boxes.iso14496.part1.objectdescriptors.AudioSpecificConfig;
import org.mp4parser.boxes.iso14496.part12.MediaHeaderBox;
import org.mp4parser.boxes.iso14496.part12.SampleSizeBox;
import org.mp4parser.boxes.iso14496.part12.SampleTableBox;
import org.mp4parser.boxes.iso14496.part12.TrackBox;
import org.mp4parser.boxes.iso14496.part12.TrackHeaderBox;
import org.mp4parser.boxes.iso14496.part14.ESDescriptorBox;
import org.mp4parser.boxes.sampleentry.AudioSampleEntry;
import org.mp4parser.boxes.sampleentry.SampleEntry;
import org.mp4parser.boxes.sampleentry.VisualSampleEntry;
import org.mp4parser.support.Matrix;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

/**
 * 媒体信息: 读取文件的容器, 视频和音频轨道的信息.
 * MP4/M4A/MOV 读文件的box, MP3 读帧头, WAV 读fmt块, 图片读尺寸(GIF 另读帧时长).
 * prepare() 返回false表示文件不能读取.
 */
public class AudioSource2 {

    public final String filePath;
    public String fileSuffix;

    public int vWidth;
    public int vHeight;
    /** 视频旋转角度, 0/90/180/270 */
    public float vRotateAngle;
    public float vFrameRate;
    /** 视频时长, 单位秒 */
    public float vDuration;
    public int vBitRate;
    public int vTotalFrames;
    public String vCodecName;
    public String vPixelFmt;

    /** 音频时长, 单位秒 */
    public float aDuration;
    public int aSampleRate;
    public int aChannels;
    public int aBitRate;
    public String aCodecName;

    private boolean hasVideo;
    private boolean hasAudio;
    private boolean prepared;

    public AudioSource2(String path) {
        this.filePath = path;
        if (path != null && path.lastIndexOf('.') > path.lastIndexOf('/')) {
            fileSuffix = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
        }
    }

    public boolean prepare() {
        if (prepared) {
            return true;
        }
        if (filePath == null || !new File(filePath).isFile()) {
            return false;
        }
        try {
            byte[] head = new byte[12];
            int n;
            try (InputStream in = new FileInputStream(filePath)) {
                n = in.read(head);
            }
            if (n < 12) {
                return false;
            }
            String box = new String(head, 4, 4, "ISO-8859-1");
            if (box.equals("ftyp") || box.equals("moov") || box.equals("wide") || box.equals("mdat")) {
                readMp4();
            } else if (new String(head, 0, 4, "ISO-8859-1").equals("RIFF")
                    && new String(head, 8, 4, "ISO-8859-1").equals("WAVE")) {
                readWav();
            } else if (new String(head, 0, 3, "ISO-8859-1").equals("ID3")
                    || ((head[0] & 0xFF) == 0xFF && (head[1] & 0xE0) == 0xE0)) {
                readMp3();
            } else {
                readPicture();
            }
        } catch (Exception e) {
            hasVideo = false;
            hasAudio = false;
        }
        prepared = hasVideo || hasAudio || (vWidth > 0 && vHeight > 0);
        return prepared;
    }

    private void readMp4() throws IOException {
        try (FileInputStream in = new FileInputStream(filePath);
             IsoFile iso = new IsoFile(in.getChannel(), new PropertyBoxParserImpl().skippingBoxes("mdat"))) {
            if (iso.getMovieBox() == null) {
                return;
            }
            for (TrackBox track : iso.getMovieBox().getBoxes(TrackBox.class)) {
                MediaHeaderBox mdhd = track.getMediaBox().getMediaHeaderBox();
                SampleTableBox stbl = track.getSampleTableBox();
                if (mdhd == null || stbl == null || stbl.getSampleDescriptionBox() == null
                        || stbl.getSampleDescriptionBox().getBoxes().isEmpty()) {
                    continue;
                }
                float seconds = mdhd.getTimescale() > 0 ? (float) mdhd.getDuration() / mdhd.getTimescale() : 0;
                SampleSizeBox stsz = stbl.getSampleSizeBox();
                long bytes = 0;
                if (stsz != null) {
                    for (long size : stsz.getSampleSizes()) {
                        bytes += size;
                    }
                    if (stsz.getSampleSize() > 0) {
                        bytes = stsz.getSampleSize() * stsz.getSampleCount();
                    }
                }
                int bitRate = seconds > 0 ? (int) (bytes * 8 / seconds) : 0;
                SampleEntry entry = (SampleEntry) stbl.getSampleDescriptionBox().getBoxes().get(0);
                if (entry instanceof VisualSampleEntry && !hasVideo) {
                    VisualSampleEntry visual = (VisualSampleEntry) entry;
                    TrackHeaderBox tkhd = track.getTrackHeaderBox();
                    hasVideo = true;
                    vWidth = visual.getWidth();
                    vHeight = visual.getHeight();
                    vRotateAngle = rotationOf(tkhd == null ? null : tkhd.getMatrix());
                    vDuration = seconds;
                    vTotalFrames = stsz == null ? 0 : (int) stsz.getSampleCount();
                    vFrameRate = seconds > 0 ? vTotalFrames / seconds : 0;
                    vBitRate = bitRate;
                    vCodecName = codecName(visual.getType());
                    vPixelFmt = "yuv420p";
                } else if (entry instanceof AudioSampleEntry && !hasAudio) {
                    AudioSampleEntry audio = (AudioSampleEntry) entry;
                    hasAudio = true;
                    aChannels = audio.getChannelCount();
                    aSampleRate = (int) audio.getSampleRate();
                    aDuration = seconds;
                    aBitRate = bitRate;
                    aCodecName = codecName(audio.getType());
                    // AAC: the MP4 entry always says 2 channels, the decoder's config tells the real ones
                    ESDescriptorBox esds = audio.getBoxes(ESDescriptorBox.class).isEmpty() ? null
                            : audio.getBoxes(ESDescriptorBox.class).get(0);
                    AudioSpecificConfig config = esds == null || esds.getEsDescriptor() == null
                            || esds.getEsDescriptor().getDecoderConfigDescriptor() == null ? null
                            : esds.getEsDescriptor().getDecoderConfigDescriptor().getAudioSpecificInfo();
                    if (config != null && config.getChannelConfiguration() > 0) {
                        aChannels = config.getChannelConfiguration();
                    }
                }
            }
        }
    }

    private static float rotationOf(Matrix matrix) {
        if (Matrix.ROTATE_90.equals(matrix)) {
            return 90;
        } else if (Matrix.ROTATE_180.equals(matrix)) {
            return 180;
        } else if (Matrix.ROTATE_270.equals(matrix)) {
            return 270;
        }
        return 0;
    }

    private static String codecName(String fourcc) {
        switch (fourcc) {
            case "avc1":
            case "avc3":
                return "h264";
            case "hvc1":
            case "hev1":
                return "hevc";
            case "mp4v":
                return "mpeg4";
            case "s263":
                return "h263";
            case "mp4a":
                return "aac";
            case ".mp3":
                return "mp3";
            case "samr":
                return "amr_nb";
            default:
                return fourcc;
        }
    }

    private static final int[][] MP3_BITRATES = {
            {32, 64, 96, 128, 160, 192, 224, 256, 288, 320, 352, 384, 416, 448},  // MPEG1 layer I
            {32, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 384},     // MPEG1 layer II
            {32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320},      // MPEG1 layer III
            {32, 48, 56, 64, 80, 96, 112, 128, 144, 160, 176, 192, 224, 256},     // MPEG2/2.5 layer I
            {8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160},          // MPEG2/2.5 layer II, III
    };
    private static final int[] MP3_SAMPLE_RATES = {44100, 48000, 32000};

    /**
     * 逐个读取MP3的帧头: 第一帧定出采样率,声道和码率, 帧的采样数相加得出时长.
     */
    private void readMp3() throws IOException {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(filePath)))) {
            byte[] h = new byte[10];
            in.readFully(h, 0, 4);
            if (h[0] == 'I' && h[1] == 'D' && h[2] == '3') {
                in.readFully(h, 4, 6);
                int size = ((h[6] & 0x7F) << 21) | ((h[7] & 0x7F) << 14) | ((h[8] & 0x7F) << 7) | (h[9] & 0x7F);
                in.skipBytes(size + ((h[5] & 0x10) != 0 ? 10 : 0));
                in.readFully(h, 0, 4);
            }
            long samples = 0;
            long bytes = 0;
            int frames = 0;
            while (true) {
                int version = (h[1] >> 3) & 3;  // 3: MPEG1, 2: MPEG2, 0: MPEG2.5
                int layer = 4 - ((h[1] >> 1) & 3);
                int bitIndex = (h[2] >> 4) & 0xF;
                int rateIndex = (h[2] >> 2) & 3;
                if ((h[0] & 0xFF) != 0xFF || (h[1] & 0xE0) != 0xE0 || version == 1 || layer == 4
                        || bitIndex == 0 || bitIndex == 15 || rateIndex == 3) {
                    break;
                }
                int table = version == 3 ? layer - 1 : (layer == 1 ? 3 : 4);
                int bitRate = MP3_BITRATES[table][bitIndex - 1] * 1000;
                int sampleRate = MP3_SAMPLE_RATES[rateIndex] >> (version == 3 ? 0 : (version == 2 ? 1 : 2));
                int padding = (h[2] >> 1) & 1;
                int frameSamples = layer == 1 ? 384 : (layer == 3 && version != 3 ? 576 : 1152);
                int length = layer == 1 ? (12 * bitRate / sampleRate + padding) * 4
                        : frameSamples / 8 * bitRate / sampleRate + padding;
                if (frames == 0) {
                    aSampleRate = sampleRate;
                    aChannels = ((h[3] >> 6) & 3) == 3 ? 1 : 2;
                    aCodecName = layer == 3 ? "mp3" : "mp" + layer;
                }
                frames++;
                samples += frameSamples;
                bytes += length;
                if (in.skipBytes(length - 4) < length - 4 || in.read(h, 0, 4) < 4) {
                    break;
                }
            }
            if (frames > 0 && aSampleRate > 0) {
                hasAudio = true;
                aDuration = (float) samples / aSampleRate;
                aBitRate = (int) (bytes * 8 / aDuration);
            }
        }
    }

    /**
     * WAV: fmt 块给出格式, data 块的长度给出时长.
     */
    private void readWav() throws IOException {
        ByteBuffer buf = ByteBuffer.wrap(Files.readAllBytes(new File(filePath).toPath())).order(ByteOrder.LITTLE_ENDIAN);
        buf.position(12);
        int byteRate = 0;
        while (buf.remaining() >= 8) {
            int id = buf.getInt();
            int size = buf.getInt();
            int next = buf.position() + size + (size & 1);
            if (id == 0x20746d66) {  // "fmt "
                int format = buf.getShort();
                aChannels = buf.getShort();
                aSampleRate = buf.getInt();
                byteRate = buf.getInt();
                buf.getShort();
                int bits = buf.getShort();
                aCodecName = format == 1 ? "pcm_s" + bits + "le" : (format == 3 ? "pcm_f" + bits + "le" : "wav");
            } else if (id == 0x61746164 && byteRate > 0) {  // "data"
                hasAudio = true;
                aBitRate = byteRate * 8;
                aDuration = (float) Math.min(size, buf.remaining()) / byteRate;
                return;
            }
            if (next < 0 || next > buf.limit()) {
                return;
            }
            buf.position(next);
        }
    }

    /**
     * 图片: 只读尺寸. GIF 另外读各帧的时长, 得到帧率和总时长.
     */
    private void readPicture() throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = new BufferedInputStream(new FileInputStream(filePath))) {
            BitmapFactory.decodeStream(in, null, options);
        }
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return;
        }
        vWidth = options.outWidth;
        vHeight = options.outHeight;
        vCodecName = options.outMimeType != null && options.outMimeType.startsWith("image/")
                ? options.outMimeType.substring(6) : fileSuffix;
        byte[] data = Files.readAllBytes(new File(filePath).toPath());
        if (data.length > 6 && new String(data, 0, 4, "ISO-8859-1").equals("GIF8")) {
            vCodecName = "gif";
            GifHeader header = new GifHeaderParser().setData(data).parseHeader();
            int frames = header.getNumFrames();
            com.bumptech.glide.gifdecoder.StandardGifDecoder decoder =
                    new com.bumptech.glide.gifdecoder.StandardGifDecoder(new GifDecoder.PixelProvider(), header, ByteBuffer.wrap(data));
            long delayMs = 0;
            for (int i = 0; i < frames; i++) {
                delayMs += decoder.getDelay(i);
            }
            if (frames > 1 && delayMs > 0) {
                hasVideo = true;
                vTotalFrames = frames;
                vDuration = delayMs / 1000f;
                vFrameRate = frames / vDuration;
                vPixelFmt = "rgba";
            }
        }
    }

    public boolean hasVideo() {
        return prepared && hasVideo;
    }

    public boolean hasAudio() {
        return prepared && hasAudio;
    }

    /** 显示宽度: 旋转90/270度时为视频的高. */
    public int getWidth() {
        return vRotateAngle == 90 || vRotateAngle == 270 ? vHeight : vWidth;
    }

    public int getHeight() {
        return vRotateAngle == 90 || vRotateAngle == 270 ? vWidth : vHeight;
    }

    public long getDurationUs() {
        return (long) ((hasVideo ? vDuration : aDuration) * 1000000L);
    }

    public long getAudioDurationUs() {
        return (long) (aDuration * 1000000L);
    }

    public long getFrameIntervalUs() {
        return vFrameRate > 0 ? (long) (1000000 / vFrameRate) : 40000;
    }

    public String toString() {
        return "file:" + filePath + " video:" + vCodecName + " " + vWidth + "x" + vHeight + " rotate:" + vRotateAngle
                + " fps:" + vFrameRate + " duration:" + vDuration + " bitrate:" + vBitRate
                + " audio:" + aCodecName + " " + aSampleRate + "Hz channels:" + aChannels
                + " duration:" + aDuration + " bitrate:" + aBitRate;
    }
}
