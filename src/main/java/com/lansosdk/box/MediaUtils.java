package com.lansosdk.box;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaCodec;
import android.media.ThumbnailUtils;
import android.opengl.GLES20;

import com.bumptech.glide.gifdecoder.GifHeader;
import com.bumptech.glide.gifdecoder.GifHeaderParser;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;
import com.bumptech.glide.load.resource.gif.GifBitmapProvider;
import com.lansosdk.LanSongFilter.LanSongFilter;
import com.lansosdk.box.filter.BitmapTexture;
import com.lansosdk.box.filter.GreenMattingBlendFilter;
import com.lansosdk.box.filter.GreenMattingFilter;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The engine's static helpers: sizes (fit, crop-fill, export sizes, encoder alignment), bitrates,
 * buffers and file reads, media types by extension, bitmaps, time and threads.
 */
public class MediaUtils {
    /** The application context, set by the runnables that the app creates. */
    public static Context context;
    /** When true, layers ignore selection touches. */
    public static boolean selectionDisabled;

    private static volatile boolean converting;
    private static volatile boolean processing;

    // ---- sizes ----

    /** Fits width x height inside boxWidth x boxHeight, keeping the ratio. */
    public static Vec2 getFitSize(float width, float height, float boxWidth, float boxHeight) {
        // A missing or empty source size takes the whole box, which avoids dividing by zero.
        if (width <= 0 || height <= 0) {
            return new Vec2(boxWidth, boxHeight);
        }
        // The smaller scale keeps both sides inside the box. For example, 1920x1080 in 720x1280
        // gives scale 0.375 and 720x405.
        float scale = Math.min(boxWidth / width, boxHeight / height);
        return new Vec2(width * scale, height * scale);
    }

    /** Covers boxWidth x boxHeight with width x height, keeping the ratio (the rest is cropped). */
    public static Vec2 getCropFillSize(float width, float height, float boxWidth, float boxHeight) {
        if (width <= 0 || height <= 0) {
            return new Vec2(boxWidth, boxHeight);
        }
        // The larger scale makes both sides cover the box. For example, 1920x1080 in 720x1280
        // gives scale 1.185 and about 2275x1280.
        float scale = Math.max(boxWidth / width, boxHeight / height);
        return new Vec2(width * scale, height * scale);
    }

    public static Vec2 computeVideoScale(int width, int height, int boxWidth, int boxHeight) {
        return getFitSize(width, height, boxWidth, boxHeight);
    }

    public static Vec2 scaleToFit(int width, int height, int boxWidth, int boxHeight) {
        return getFitSize(width, height, boxWidth, boxHeight);
    }

    public static Vec2 scaleSize(int width, int height, int boxWidth, int boxHeight) {
        return getFitSize(width, height, boxWidth, boxHeight);
    }

    public static Vec2 fitSize(int width, int height, int boxWidth, int boxHeight) {
        return getFitSize(width, height, boxWidth, boxHeight);
    }

    public static Vec2 fitSize(Vec2 size, Vec2 box) {
        return getFitSize(size.first, size.second, box.first, box.second);
    }

    public static Vec2 computeCropFill(int width, int height, int boxWidth, int boxHeight) {
        return getCropFillSize(width, height, boxWidth, boxHeight);
    }

    public static Vec2 scaleToFill(int width, int height, int boxWidth, int boxHeight) {
        return getCropFillSize(width, height, boxWidth, boxHeight);
    }

    /** Scales size, keeping its ratio, so its shorter side is p pixels; even sides. 0 x 0 stays. */
    private static Vec2 scaleToP(Vec2 size, int p) {
        float shorter = Math.min(size.first, size.second);
        if (shorter <= 0) {
            return new Vec2(0, 0);
        }
        float scale = p / shorter;
        // Each side is rounded and then made even. For example, 1920x1080 to 480P gives 853.3,
        // then 853, then 852, for 852x480.
        return new Vec2(roundEven(Math.round(size.first * scale)), roundEven(Math.round(size.second * scale)));
    }

    public static Vec2 scaleTo480P(Vec2 size) {
        return scaleToP(size, 480);
    }

    public static Vec2 scaleTo540P(Vec2 size) {
        return scaleToP(size, 540);
    }

    public static Vec2 scaleTo720P(Vec2 size) {
        return scaleToP(size, 720);
    }

    public static Vec2 scaleTo1080P(Vec2 size) {
        return scaleToP(size, 1080);
    }

    public static Vec2 scaleTo4K(Vec2 size) {
        return scaleToP(size, 2160);
    }

    /** Shrinks size, keeping its ratio, to at most 6150400 pixels (2480 x 2480). */
    public static Vec2 limitSize(Vec2 size) {
        float pixels = size.first * size.second;
        if (pixels <= 6150400) {
            return size;
        }
        // The scale is a square root because scaling both sides by s scales the area by s squared.
        // For example, 4000x3000 gives scale 0.716 and 2862x2146.
        float scale = (float) Math.sqrt(6150400 / pixels);
        return new Vec2(roundEven((int) (size.first * scale)), roundEven((int) (size.second * scale)));
    }

    /** Down to an even number: encoders and YUV planes need even sides. */
    public static int roundEven(int value) {
        // Clearing bit 0 rounds toward minus infinity, so 853 gives 852 and -3 gives -4.
        return value & ~1;
    }

    /** Up to a multiple of 16, the block size encoders take. */
    public static int alignSize(int value) {
        // For example, 1080 gives 1088, while 720 and 0 stay as they are.
        return (value + 15) & ~15;
    }

    public static Vec2 alignSize(int width, int height) {
        return new Vec2(alignSize(width), alignSize(height));
    }

    /** A size the encoder takes as it is: both sides multiples of 16. */
    public static boolean isSupportedSize(int width, int height) {
        return width > 0 && height > 0 && width % 16 == 0 && height % 16 == 0;
    }

    public static boolean isSizeSupported(int width, int height) {
        return isSupportedSize(width, height);
    }

    public static boolean isValidSize(int width, int height) {
        return isSupportedSize(width, height);
    }

    /** An encoder size for a source: fitted inside 1080P if larger, then aligned to 16. */
    public static Vec2 fitSize(int width, int height) {
        Vec2 size = new Vec2(width, height);
        // 1920 x 1088 is 1080P after alignment to 16. The box turns to match the source's
        // orientation.
        if (width * height > 1920 * 1088) {
            size = width >= height ? getFitSize(width, height, 1920, 1088) : getFitSize(width, height, 1088, 1920);
        }
        // Alignment rounds up, so 3840x2160 fits to 1920x1080 and then becomes 1920x1088.
        return alignSize((int) size.first, (int) size.second);
    }

    // ---- bitrates ----

    /** A bitrate for a frame of the given pixel count. */
    public static int getSuggestBitRate(int pixels) {
        // Tiers go by frame area, and 0 or negative counts fall in the first tier. For example,
        // 1280x720 is 921600 pixels and gets 4000 * 1024 = 4096000.
        if (pixels <= 480 * 480) {
            return 1500 * 1024;
        } else if (pixels <= 960 * 544) {
            return 2500 * 1024;
        } else if (pixels <= 1280 * 720) {
            return 4000 * 1024;
        } else if (pixels <= 1920 * 1088) {
            return 8000 * 1024;
        }
        return 16000 * 1024;
    }

    public static int calcBitrate(int pixels) {
        return getSuggestBitRate(pixels);
    }

    public static int suggestBitrate(int pixels) {
        return getSuggestBitRate(pixels);
    }

    /** The given bitrate, or the suggested one when it is 0 or less. */
    public static int getBitrate(int pixels, int bitrate) {
        return bitrate > 0 ? bitrate : getSuggestBitRate(pixels);
    }

    // ---- audio byte offsets (16-bit stereo PCM: 4 bytes a frame) ----

    public static int alignPcmOffset(int offset) {
        // Clearing the two low bits lands on a whole frame, so left and right samples never swap.
        // For example, 1027 gives 1024.
        return offset & ~3;
    }

    public static int alignToFrame(int offset) {
        return alignPcmOffset(offset);
    }

    public static int alignSampleOffset(int offset) {
        return alignPcmOffset(offset);
    }

    /** A recording buffer: at least the minimum size, in whole 2048-byte chunks. */
    public static int alignBufferSize(int minSize) {
        // For example, 3528 gives 4096. A size of 0 or a negative size gives 2048.
        return Math.max(2048, (minSize + 2047) / 2048 * 2048);
    }

    // ---- buffers ----

    public static byte[] allocateBytes(int size) {
        return new byte[size];
    }

    public static byte[] allocateBuffer(int size) {
        return allocateBytes(size);
    }

    public static void copyBytes(byte[] src, int srcPos, byte[] dst, int dstPos, int length) {
        System.arraycopy(src, srcPos, dst, dstPos, length);
    }

    public static void copyArray(byte[] src, int srcPos, byte[] dst, int dstPos, int length) {
        copyBytes(src, srcPos, dst, dstPos, length);
    }

    /** Fills a YUV 4:2:0 frame with black: Y 0, chroma 128. */
    public static void initYuvBuffer(byte[] yuv, int width, int height) {
        // The Y plane is width * height bytes, and the rest is chroma. A buffer shorter than that
        // is filled with Y only.
        int ySize = Math.min(yuv.length, width * height);
        Arrays.fill(yuv, 0, ySize, (byte) 0);
        Arrays.fill(yuv, ySize, yuv.length, (byte) 128);
    }

    public static void clearYuvBuffer(byte[] yuv, int width, int height) {
        initYuvBuffer(yuv, width, height);
    }

    public static void clearFrame(byte[] yuv, int width, int height) {
        initYuvBuffer(yuv, width, height);
    }

    /** Fills bitmap with RGBA bytes. */
    public static void copyToBitmap(byte[] rgba, Bitmap bitmap) {
        // This reads from the array's start and throws when rgba is shorter than the bitmap's
        // pixel bytes.
        bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(rgba));
    }

    // ---- files ----

    /** Reads into buffer from byte offset pos; the count read, or -1 at the end or on error. */
    public static int readFile(String path, byte[] buffer, int pos) {
        return readFile(path, buffer, (long) pos);
    }

    private static int readFile(String path, byte[] buffer, long pos) {
        // try-with-resources closes the file on every path, including errors.
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            file.seek(pos);
            int total = 0;
            // read may return fewer bytes than asked, so the loop runs until the buffer is full or
            // the file ends.
            while (total < buffer.length) {
                int n = file.read(buffer, total, buffer.length - total);
                if (n < 0) {
                    break;
                }
                total += n;
            }
            // Nothing read, because pos is at or past the end or the buffer is empty, is reported
            // as -1.
            return total == 0 ? -1 : total;
        } catch (IOException | RuntimeException e) {
            LSOLog.e("read file error: " + path, e);
            return -1;
        }
    }

    public static int readPcm(String path, byte[] buffer, int pos) {
        return readFile(path, buffer, pos);
    }

    /** Reads frame number index, of buffer.length bytes, from a file of frames. */
    public static void readFrame(String path, byte[] buffer, int index, int width, int height) {
        // The multiply is long, so for example frame 1600 of 1382400 bytes lies past 2^31 without
        // overflow.
        readFile(path, buffer, (long) index * buffer.length);
    }

    /** Reads buffer.length bytes from byte offset pos. */
    public static void readFrame(String path, byte[] buffer, long pos) {
        readFile(path, buffer, pos);
    }

    public static void copyFile(String src, String dst) {
        try {
            // An existing dst is overwritten. Errors are only logged, and the caller gets no
            // signal.
            Files.copy(new File(src).toPath(), new File(dst).toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException | RuntimeException e) {
            LSOLog.e("copy file error: " + src, e);
        }
    }

    /** The extension of path, without its dot; "" when it has none. */
    public static String getFileSuffix(String path) {
        if (path == null) {
            return "";
        }
        int dot = path.lastIndexOf('.');
        // A dot before the last slash belongs to a folder, so "a.b/c" gives "" and "a/b." also
        // gives "".
        return dot < 0 || dot < path.lastIndexOf('/') ? "" : path.substring(dot + 1);
    }

    /** The media type named by path's extension, or null. */
    public static String getMimeType(String path) {
        // Locale.US keeps lower-casing fixed in locales such as Turkish, where "I" lowers to a
        // dotless i.
        switch (getFileSuffix(path).toLowerCase(Locale.US)) {
            case "jpg":
            case "jpeg":
                return "image/jpeg";
            case "png":
                return "image/png";
            case "webp":
                return "image/webp";
            case "bmp":
                return "image/bmp";
            case "gif":
                return "image/gif";
            case "mp4":
            case "m4v":
                return "video/mp4";
            case "mov":
                return "video/quicktime";
            case "3gp":
                return "video/3gpp";
            case "mkv":
                return "video/x-matroska";
            case "webm":
                return "video/webm";
            case "mp3":
                return "audio/mpeg";
            case "m4a":
            case "aac":
                return "audio/mp4";
            case "wav":
                return "audio/wav";
            case "flac":
                return "audio/flac";
            case "ogg":
                return "audio/ogg";
            default:
                return null;
        }
    }

    /** A still image type; GIF counts as its own kind. */
    public static boolean isImage(String mimeType) {
        return mimeType != null && mimeType.startsWith("image/") && !isGif(mimeType);
    }

    public static boolean isGif(String mimeType) {
        return "image/gif".equals(mimeType);
    }

    public static boolean isVideo(String mimeType) {
        return mimeType != null && mimeType.startsWith("video/");
    }

    public static boolean isAudio(String mimeType) {
        return mimeType != null && mimeType.startsWith("audio/");
    }

    public static boolean isImageFile(String path) {
        return isImage(getMimeType(path));
    }

    /** A file that exists and whose extension names a media type. */
    public static boolean isSupportedFile(String path) {
        // This goes by name only and never opens the content.
        return FileUtils.fileExist(path) && getMimeType(path) != null;
    }

    public static boolean isDecodable(String path) {
        return isSupportedFile(path);
    }

    public static boolean supportsHardwareCodec(String path) {
        return isSupportedFile(path);
    }

    /** An effect description: a .json file. */
    public static boolean isEffectJsonFile(String path) {
        return "json".equalsIgnoreCase(getFileSuffix(path));
    }

    public static boolean isEffectJson(String path) {
        return isEffectJsonFile(path);
    }

    /** A GIF's duration, the sum of its frame delays, in microseconds; 0 if it cannot be read. */
    public static long getDurationUs(String gifPath) {
        try {
            // The whole file is read into memory.
            byte[] data = Files.readAllBytes(new File(gifPath).toPath());
            GifHeader header = new GifHeaderParser().setData(data).parseHeader();
            StandardGifDecoder decoder = new StandardGifDecoder(
                    new GifBitmapProvider(new BitmapPoolAdapter()), header, ByteBuffer.wrap(data));
            long ms = 0;
            for (int i = 0; i < decoder.getFrameCount(); i++) {
                ms += decoder.getDelay(i);
            }
            // Glide's delays are in milliseconds, hence the factor of 1000.
            return ms * 1000;
        } catch (IOException | RuntimeException e) {
            LSOLog.e("read gif error: " + gifPath, e);
            return 0;
        }
    }

    // ---- device ----

    /** True when the device has no H.264 encoder. */
    public static boolean hasCodecIssue() {
        try {
            // Creating an encoder and releasing it at once probes support. An unreleased codec
            // would keep holding its instance.
            MediaCodec.createEncoderByType("video/avc").release();
            return false;
        } catch (IOException | RuntimeException e) {
            return true;
        }
    }

    private static long freeMemory() {
        Runtime runtime = Runtime.getRuntime();
        // Free heap is the cap minus the bytes in use. freeMemory alone ignores how far the heap
        // can still grow.
        return runtime.maxMemory() - (runtime.totalMemory() - runtime.freeMemory());
    }

    public static boolean hasEnoughMemory(int bytes) {
        return bytes >= 0 && bytes < freeMemory();
    }

    /** Less than an eighth of the heap is left. */
    public static boolean isLowMemory() {
        // For example, a 256 MB heap counts as low below 32 MB.
        return freeMemory() < Runtime.getRuntime().maxMemory() / 8;
    }

    public static void setConverting(boolean value) {
        converting = value;
    }

    public static void setProcessing(boolean value) {
        processing = value;
    }

    // ---- bitmaps ----

    /** Decodes an image at width x height (its own size when either is 0 or less); null on error. */
    public static Bitmap decodeBitmap(String path, float width, int height) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        // The image is decoded at full size first, so a large image briefly needs all of its pixel
        // memory.
        if (bitmap == null || width <= 0 || height <= 0) {
            return bitmap;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, (int) width, height, true);
        // createScaledBitmap can return the source itself when the size already matches, and
        // recycling it then would ruin the result.
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }

    public static Bitmap copyBitmap(Bitmap bitmap) {
        // The copy is immutable.
        return bitmap == null ? null : bitmap.copy(Bitmap.Config.ARGB_8888, false);
    }

    /** The bitmap in ARGB_8888, the format textures are uploaded from. */
    public static Bitmap prepareBitmap(Bitmap bitmap) {
        // This returns either the same object or a new copy, and the caller owns only the copy.
        if (bitmap == null || bitmap.getConfig() == Bitmap.Config.ARGB_8888) {
            return bitmap;
        }
        return copyBitmap(bitmap);
    }

    /** A width x height thumbnail, centre-cropped. */
    public static Bitmap createThumbnail(Bitmap bitmap, int width, int height) {
        return bitmap == null ? null : ThumbnailUtils.extractThumbnail(bitmap, width, height);
    }

    /** The left width x height part of bitmap. */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createBitmap(bitmap, 0, 0, Math.max(1, Math.min(width, bitmap.getWidth())),
                Math.min(height, bitmap.getHeight()));
    }

    /** Keeps one thumbnail a started second of durationUs, dropping the first ones. */
    public static void fitThumbnailList(List<Bitmap> thumbnails, long durationUs) {
        if (thumbnails == null) {
            return;
        }
        // Any started second counts, so 2.1 s keeps 3. A duration of 0 or less keeps 1.
        int count = Math.max(1, (int) Math.ceil(durationUs / 1000000.0));
        while (thumbnails.size() > count) {
            thumbnails.remove(0);
        }
    }

    /** The transparent picture put behind a matted subject. */
    public static Bitmap getMattingBitmap() {
        // A new ARGB_8888 bitmap starts with every pixel 0, which is fully transparent.
        return Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
    }

    public static Bitmap createGreenMattingBitmap() {
        return getMattingBitmap();
    }

    // ---- GL programs ----

    /** Compiles and links a program; 0 when it does not link. */
    private static int createProgram(String vertexSource, String fragmentSource) {
        // This needs a current GL context on this thread, as every GLES20 call does.
        int program = QuadProgram.createProgram(vertexSource, fragmentSource);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] == 0) {
            // A program that fails to link is deleted so the GL object is not leaked.
            GLES20.glDeleteProgram(program);
            return 0;
        }
        return program;
    }

    /**
     * GLSL ES fragment shaders have no default float precision, so the precision is declared
     * first.
     */
    private static final String FILTER_HEADER = "precision mediump float;\nuniform sampler2D inputImageTexture;\n";

    /** The program of GreenMattingFilter (keys green out by its level). */
    public static int createGreenMattingProgram() {
        return createProgram(LanSongFilter.NO_FILTER_VERTEX_SHADER, FILTER_HEADER + GreenMattingFilter.GREEN_MATTING_FRAGMENT_SHADER);
    }

    /** The program of GreenMattingBlendFilter (takes the green spill off the kept edges). */
    public static int createGreenMattingBlendProgram() {
        return createProgram(LanSongFilter.NO_FILTER_VERTEX_SHADER, FILTER_HEADER + GreenMattingBlendFilter.GREEN_MATTING_BLEND_FRAGMENT_SHADER);
    }

    /** The program of BitmapTexture (lays its bitmap over the picture by the bitmap's alpha). */
    public static int createBitmapTextureProgram() {
        return createProgram(LanSongFilter.NO_FILTER_VERTEX_SHADER, FILTER_HEADER + BitmapTexture.BITMAP_TEXTURE_FRAGMENT_SHADER);
    }

    // ---- numbers and time ----

    public static float abs(float value) {
        return Math.abs(value);
    }

    public static long abs(long value) {
        return Math.abs(value);
    }

    public static long absDiff(long value) {
        return Math.abs(value);
    }

    /** The decimal part of value. */
    public static float fractionOf(float value) {
        // The sign is kept, so -1.25 gives -0.25.
        return value - (int) value;
    }

    /** The shorter of two durations, where 0 or less means unknown. */
    public static long clampDuration(long durationUs, long sourceDurationUs) {
        if (durationUs <= 0) {
            return sourceDurationUs;
        }
        // For example, (0, 5 s) gives 5 s, (3 s, 0) gives 3 s, and (3 s, 5 s) gives 3 s.
        return sourceDurationUs <= 0 ? durationUs : Math.min(durationUs, sourceDurationUs);
    }

    public static float toSeconds(long us) {
        // In float, the step at 100 s is about 8 microseconds.
        return us / 1000000.0f;
    }

    public static float microsToSeconds(long us) {
        return toSeconds(us);
    }

    public static float usToSeconds(long us) {
        return toSeconds(us);
    }

    public static long currentTimeMs() {
        return System.currentTimeMillis();
    }

    public static long currentTimeMillis() {
        return currentTimeMs();
    }

    public static long nowMillis() {
        return currentTimeMs();
    }

    public static void sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // This restores the interrupt flag so callers up the stack still see the request to
            // stop.
            Thread.currentThread().interrupt();
        }
    }

    public static void sleepMs(int ms) {
        sleep(ms);
    }

    // ---- threads (logged) ----

    public static void registerThread(String name) {
        LSOLog.d(name + " thread start");
    }

    public static void unregisterThread(String name) {
        LSOLog.d(name + " thread end");
    }

    public static void onThreadStart(String name) {
        registerThread(name);
    }

    public static void onThreadEnd(String name) {
        unregisterThread(name);
    }

    public static void beginTrace(String name) {
        registerThread(name);
    }

    public static void endTrace(String name) {
        unregisterThread(name);
    }
}
