/*
 * Converts audio with Android's MediaExtractor, MediaCodec and MediaMuxer, passing data between
 * steps as temporary 16-bit little-endian pcm files. decodeToPcm turns the first audio track into
 * pcm and reports its rate and channel count. convertPcm resamples, remixes and changes speed,
 * reversePcm reverses the order of frames, and encodePcm packs pcm as aac inside an m4a.
 * executeVideoEditor chains these steps from an ffmpeg-style argument list, while copyAudioTrack
 * copies compressed samples without decoding them. Temporary paths come from tempPath, and each
 * method deletes the intermediate files it created.
 */
package com.lansosdk.box;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

/**
 * 音频轨道的提取, 解码为pcm, pcm编码为aac, pcm倒序.
 * pcm均为16位小端; 播放用的pcm为44100Hz双声道.
 */
public class AudioTrackExtractor {

    /**
     * Timeout in microseconds (10 ms) for each dequeue of a codec buffer.
     */
    private static final long TIMEOUT_US = 10000;
    /** 连续这么多次拿不到输出, 就认为编解码器不再输出(防止没有结束标志时一直等待). */
    private static final int MAX_IDLE_TRIES = 200;

    /**
     * 执行一条音频的命令行(ffmpeg的写法), 支持引擎用到的选项:
     * 输入前的 -f s16le -ac -ar 说明输入为pcm(否则解码输入文件的音频),
     * -af areverse 倒序, 输出前的 -f s16le -ac -ar 输出为pcm(否则编码为aac), -vn -y 忽略, 最后一个参数为输出文件.
     * @return 0 成功, 其他失败
     */
    public int executeVideoEditor(String[] command) {
        // The input-side defaults of 44100Hz stereo matter only for raw pcm input. An outChannels
        // or outRate of 0 means the input's value is kept.
        String input = null;
        boolean pcmIn = false;
        boolean pcmOut = false;
        boolean reverse = false;
        int inChannels = 2;
        int inRate = 44100;
        int outChannels = 0;
        int outRate = 0;
        // Options are read as pairs. The bound keeps the option index below the last argument, so
        // the output path is never parsed as an option.
        for (int i = 0; i + 1 < command.length; i++) {
            String option = command[i];
            String value = command[i + 1];
            // -y and -vn take no value, so they are skipped without consuming the next argument.
            if ("-y".equals(option) || "-vn".equals(option)) {
                continue;
            }
            // Consumes the value so the next pass starts at the following option.
            i++;
            if ("-i".equals(option)) {
                input = value;
            } else if ("-f".equals(option)) {
                // Whether -f, -ac or -ar comes before or after -i decides whether it describes the
                // input or the output, as in ffmpeg.
                if (input == null) {
                    pcmIn = "s16le".equals(value);
                } else {
                    pcmOut = "s16le".equals(value);
                }
            } else if ("-ac".equals(option)) {
                if (input == null) {
                    inChannels = Integer.parseInt(value);
                } else {
                    outChannels = Integer.parseInt(value);
                }
            } else if ("-ar".equals(option)) {
                if (input == null) {
                    inRate = Integer.parseInt(value);
                } else {
                    outRate = Integer.parseInt(value);
                }
            } else if ("-af".equals(option) && "areverse".equals(value)) {
                reverse = true;
            } else {
                // Any other option makes the whole command fail, and so does -af with a filter
                // other than areverse.
                return 1;
            }
        }
        String output = command.length > 0 ? command[command.length - 1] : null;
        if (input == null || output == null || !new File(input).isFile()) {
            return 1;
        }
        String pcm = input;
        // For a non-pcm input, the decoder's rate and channel count replace any -ac or -ar given
        // before -i.
        if (!pcmIn) {
            pcm = tempPath(".pcm");
            int[] format = decodeToPcm(input, pcm);
            if (format == null) {
                return 1;
            }
            inRate = format[0];
            inChannels = format[1];
        }
        if (reverse) {
            String reversed = reversePcm(pcm, inChannels, inRate);
            // Only the decoded temporary file is deleted here. A raw pcm input belongs to the
            // caller and is kept.
            if (!pcmIn) {
                new File(pcm).delete();
            }
            pcm = reversed;
        }
        outChannels = outChannels > 0 ? outChannels : inChannels;
        outRate = outRate > 0 ? outRate : inRate;
        String result;
        // Pcm output is written straight to the output path, with any resampling or remixing
        // applied on the way.
        if (pcmOut) {
            result = convertPcm(pcm, inRate, inChannels, output, outRate, outChannels, 1.0f) ? output : null;
        } else {
            String converted = pcm;
            boolean convertedOk = true;
            // The encoder takes the pcm as it is, so a conversion file is made first only when the
            // format changes, e.g. -ac 1 after -i on a stereo input.
            if (outChannels != inChannels || outRate != inRate) {
                converted = tempPath(".pcm");
                convertedOk = convertPcm(pcm, inRate, inChannels, converted, outRate, outChannels, 1.0f);
            }
            result = convertedOk ? encodePcm(converted, outChannels, outRate) : null;
            // Reference comparison: converted differs from pcm only when a conversion file was
            // created above.
            if (converted != pcm) {
                new File(converted).delete();
            }
            // encodePcm writes to its own temporary m4a, which is then moved to the output path. A
            // failed rename counts as a failure.
            if (result != null && !new File(result).renameTo(new File(output))) {
                result = null;
            }
        }
        // Removes the decoded or reversed intermediate. The equals check keeps a pcm input that
        // belongs to the caller.
        if (pcm != null && !pcm.equals(input)) {
            new File(pcm).delete();
        }
        return result != null ? 0 : 1;
    }

    /**
     * 把音频轨道单独拷贝到一个m4a文件.
     * @return 文件路径, 没有音频时返回null
     */
    public String executeGetAudioTrack(String path) {
        // Copies the whole track, from 0 to the largest possible end time.
        return copyAudioTrack(path, 0, Long.MAX_VALUE);
    }

    /**
     * 截取音频轨道的startS到endS秒(endS<=startS时到末尾), 拷贝到一个m4a文件.
     */
    public String extractAudio(String path, float startS, float endS) {
        // Seconds are converted to microseconds, e.g. 1.5 becomes 1500000.
        long start = (long) (startS * 1000000);
        long end = endS > startS ? (long) (endS * 1000000) : Long.MAX_VALUE;
        return copyAudioTrack(path, start, end);
    }

    /**
     * 解码音频, 得到44100Hz双声道的pcm文件, 用于播放.
     */
    public String extract(String path) {
        return extractPcm(path);
    }

    /**
     * Decodes to a temporary pcm. Unless it is already 44100Hz stereo, it is resampled into a
     * second temporary file and the first is deleted. Returns null when decoding or conversion
     * fails.
     */
    public String extractPcm(String path) {
        String raw = tempPath(".pcm");
        int[] format = decodeToPcm(path, raw);
        if (format == null) {
            new File(raw).delete();
            return null;
        }
        if (format[0] == 44100 && format[1] == 2) {
            return raw;
        }
        String out = tempPath(".pcm");
        boolean ok = convertPcm(raw, format[0], format[1], out, 44100, 2, 1.0f);
        new File(raw).delete();
        return ok ? out : null;
    }

    /**
     * 把pcm倒序(以采样帧为单位), 写到新文件.
     */
    public String reversePcm(String pcmPath, int channels, int sampleRate) {
        if (pcmPath == null || !new File(pcmPath).isFile()) {
            return null;
        }
        String out = tempPath(".pcm");
        // Bytes per frame are 2 per channel, and a channel count below 1 is treated as 1.
        int frame = Math.max(1, channels) * 2;
        try (RandomAccessFile in = new RandomAccessFile(pcmPath, "r");
             OutputStream os = new BufferedOutputStream(new FileOutputStream(out))) {
            // Trailing bytes that do not fill a whole frame are dropped.
            long frames = in.length() / frame;
            // The file is read backwards in blocks of up to 4096 frames, so it is never held in
            // memory at once.
            byte[] block = new byte[frame * 4096];
            long end = frames;
            while (end > 0) {
                // For example, with 5000 frames the first block holds frames 904 to 4999 and the
                // second holds frames 0 to 903.
                int count = (int) Math.min(4096, end);
                in.seek((end - count) * frame);
                in.readFully(block, 0, count * frame);
                // Frames are written last to first, but the channel order inside each frame is
                // kept.
                for (int i = count - 1; i >= 0; i--) {
                    os.write(block, i * frame, frame);
                }
                end -= count;
            }
            return out;
        } catch (IOException e) {
            // Removes the partial output when reading or writing fails.
            new File(out).delete();
            return null;
        }
    }

    /**
     * 把pcm编码为aac, 写到m4a文件.
     * @return 文件路径, 失败时返回null
     */
    public String encodePcm(String pcmPath, int channels, int sampleRate) {
        if (pcmPath == null || !new File(pcmPath).isFile()) {
            return null;
        }
        // The output goes to a temporary m4a, and the caller moves or uses that path.
        String out = tempPath(".m4a");
        MediaCodec encoder = null;
        MediaMuxer muxer = null;
        try (InputStream in = new BufferedInputStream(new FileInputStream(pcmPath))) {
            MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, channels);
            format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            // The bit rate is 64 kbit/s per channel, e.g. 128000 for stereo.
            format.setInteger(MediaFormat.KEY_BIT_RATE, 64000 * channels);
            format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 16384);
            encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
            encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            encoder.start();
            muxer = new MediaMuxer(out, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            // A one-element array lets drainToMuxer record the track index once the output format
            // is known. A value of -1 means no track has been added yet.
            int[] track = {-1};
            long bytesRead = 0;
            boolean inputDone = false;
            byte[] chunk = new byte[4096];
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            int idle = 0;
            // The loop ends on the end-of-stream buffer (drained < 0), or after MAX_IDLE_TRIES
            // rounds without output once all input has been queued.
            while (idle < MAX_IDLE_TRIES) {
                if (!inputDone) {
                    int index = encoder.dequeueInputBuffer(TIMEOUT_US);
                    if (index >= 0) {
                        ByteBuffer buffer = encoder.getInputBuffer(index);
                        // The read is capped by the input buffer's remaining space, so one queued
                        // buffer never overflows.
                        int n = in.read(chunk, 0, Math.min(chunk.length, buffer.remaining()));
                        // The timestamp comes from the bytes already fed: bytes / (rate * channels
                        // * 2). For example, 176400 bytes at 44100Hz stereo gives 1000000 us.
                        long ptsUs = bytesRead * 1000000L / (sampleRate * channels * 2L);
                        if (n <= 0) {
                            // End of file is signalled with an empty buffer that carries the
                            // end-of-stream flag.
                            encoder.queueInputBuffer(index, 0, 0, ptsUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            buffer.clear();
                            buffer.put(chunk, 0, n);
                            encoder.queueInputBuffer(index, 0, n, ptsUs, 0);
                            bytesRead += n;
                        }
                    }
                }
                int drained = drainToMuxer(encoder, muxer, track, info, TIMEOUT_US);
                if (drained < 0) {
                    break;
                }
                // The idle count resets while input is still being fed or output arrives. It grows
                // only when the encoder stays silent after end of input.
                idle = drained > 0 || !inputDone ? 0 : idle + 1;
            }
            // The encoder and muxer are released here on the normal path, and a failed muxer stop
            // counts as a failure.
            boolean stopped = releaseQuietly(encoder, muxer);
            // Setting these to null keeps the finally block from releasing them a second time.
            encoder = null;
            muxer = null;
            // Success also needs a track to have been added, which happens only once the encoder
            // produced a format or data.
            if (track[0] >= 0 && stopped) {
                return out;
            }
            new File(out).delete();
            return null;
        } catch (Exception e) {
            new File(out).delete();
            return null;
        } finally {
            // This has an effect only when an exception skipped the release above.
            releaseQuietly(encoder, muxer);
        }
    }

    /**
     * 把编码器的输出写入muxer; 收到格式时添加轨道并启动muxer.
     * @return 写入的数量, -1 表示结束
     */
    static int drainToMuxer(MediaCodec encoder, MediaMuxer muxer, int[] track, MediaCodec.BufferInfo info,
                            long timeoutUs) {
        int written = 0;
        while (true) {
            int index = encoder.dequeueOutputBuffer(info, timeoutUs);
            // The format change delivers the encoder's output format for addTrack. The muxer is
            // started once, either here or at the fallback below.
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                track[0] = muxer.addTrack(encoder.getOutputFormat());
                muxer.start();
            } else if (index >= 0) {
                boolean end = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                // Codec-config buffers are not written as samples, and empty buffers are skipped,
                // but every buffer is still released.
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0) {
                    // If no format change was reported, the track is added at the first data
                    // buffer.
                    if (track[0] < 0) {
                        track[0] = muxer.addTrack(encoder.getOutputFormat());
                        muxer.start();
                    }
                    ByteBuffer data = encoder.getOutputBuffer(index);
                    // Limits the buffer to the valid range the codec reported, which
                    // writeSampleData then reads.
                    data.position(info.offset);
                    data.limit(info.offset + info.size);
                    muxer.writeSampleData(track[0], data, info);
                    written++;
                }
                encoder.releaseOutputBuffer(index, false);
                if (end) {
                    // The buffer is released before returning -1, so the caller can stop at once.
                    return -1;
                }
            } else if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // When no output is ready within the timeout, the count is returned so the caller
                // can queue more input. Other negative codes just loop again.
                return written;
            }
        }
    }

    /** Stops and releases each one given; false when the muxer could not be stopped. */
    static boolean releaseQuietly(MediaCodec codec, MediaMuxer muxer) {
        if (codec != null) {
            try {
                // Errors from stop are ignored so that release still runs.
                codec.stop();
            } catch (Exception ignored) {
            }
            codec.release();
        }
        boolean stopped = true;
        if (muxer != null) {
            try {
                // A failed muxer stop is reported to the caller, but the muxer is still released.
                muxer.stop();
            } catch (Exception e) {
                stopped = false;
            }
            muxer.release();
        }
        return stopped;
    }

    /**
     * 把第一个音频轨道的startUs到endUs拷贝到m4a文件(不重新编码).
     */
    static String copyAudioTrack(String path, long startUs, long endUs) {
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        String out = tempPath(".m4a");
        try {
            extractor.setDataSource(path);
            // Only the first audio track is copied. A missing audio track returns null.
            int source = selectAudioTrack(extractor);
            if (source < 0) {
                return null;
            }
            MediaFormat format = extractor.getTrackFormat(source);
            muxer = new MediaMuxer(out, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            // Compressed samples are copied unchanged, so the track keeps the source's format.
            int track = muxer.addTrack(format);
            muxer.start();
            // The read buffer is sized from the track's max input size when present, otherwise 256
            // KB.
            int size = format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)
                    ? format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE) : 256 * 1024;
            ByteBuffer buffer = ByteBuffer.allocate(size);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            if (startUs > 0) {
                // The seek lands on the sync sample at or before startUs, so copying may begin
                // slightly before the requested time.
                extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            }
            int count = 0;
            while (true) {
                info.size = extractor.readSampleData(buffer, 0);
                long time = extractor.getSampleTime();
                // Stops at the end of the track or at the first sample after endUs. A sample
                // exactly at endUs is still copied.
                if (info.size < 0 || time > endUs) {
                    break;
                }
                info.offset = 0;
                // Times are shifted so the clip starts at 0. Samples before startUs that come from
                // the seek are clamped to 0.
                info.presentationTimeUs = Math.max(0, time - startUs);
                // The extractor's sync flag is carried over as the muxer's key-frame flag.
                info.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
                        ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                muxer.writeSampleData(track, buffer, info);
                count++;
                extractor.advance();
            }
            boolean stopped = releaseQuietly(null, muxer);
            muxer = null;
            // The file is returned only if at least one sample was written and the muxer stopped.
            return count > 0 && stopped ? out : null;
        } catch (Exception e) {
            return null;
        } finally {
            extractor.release();
            // Releases the muxer only when an exception skipped the release above.
            releaseQuietly(null, muxer);
        }
    }

    /**
     * Selects the first track whose mime type starts with "audio/" and returns its index, or -1 if
     * there is none.
     */
    static int selectAudioTrack(MediaExtractor extractor) {
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith("audio/")) {
                extractor.selectTrack(i);
                return i;
            }
        }
        return -1;
    }

    /**
     * 把第一个音频轨道解码为16位pcm, 写到dst.
     * @return {采样率, 声道数}, 没有音频或失败时返回null
     */
    static int[] decodeToPcm(String path, String dst) {
        MediaExtractor extractor = new MediaExtractor();
        MediaCodec decoder = null;
        // dst is created before the source is opened, so it exists even when decoding fails.
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(dst))) {
            extractor.setDataSource(path);
            int source = selectAudioTrack(extractor);
            if (source < 0) {
                return null;
            }
            MediaFormat format = extractor.getTrackFormat(source);
            // The container's rate and channel count are used first, and are replaced if the
            // decoder reports a different output format.
            int[] result = {format.getInteger(MediaFormat.KEY_SAMPLE_RATE),
                    format.getInteger(MediaFormat.KEY_CHANNEL_COUNT)};
            decoder = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            decoder.configure(format, null, null, 0);
            decoder.start();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean inputDone = false;
            // The copy buffer starts empty and grows to the largest output buffer seen.
            byte[] chunk = new byte[0];
            int idle = 0;
            while (idle < MAX_IDLE_TRIES) {
                if (!inputDone) {
                    // An endUs of Long.MAX_VALUE means only running out of samples ends the input.
                    inputDone = queueNextSample(extractor, decoder, Long.MAX_VALUE);
                }
                int index = decoder.dequeueOutputBuffer(info, TIMEOUT_US);
                if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    MediaFormat outFormat = decoder.getOutputFormat();
                    result[0] = outFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    result[1] = outFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                } else if (index >= 0) {
                    if (info.size > 0) {
                        ByteBuffer data = decoder.getOutputBuffer(index);
                        if (chunk.length < info.size) {
                            chunk = new byte[info.size];
                        }
                        // Copies only the valid region the decoder reported.
                        data.position(info.offset);
                        data.get(chunk, 0, info.size);
                        out.write(chunk, 0, info.size);
                    }
                    decoder.releaseOutputBuffer(index, false);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        break;
                    }
                    idle = 0;
                } else if (inputDone) {
                    idle++;
                }
            }
            // Reached on end of stream or after MAX_IDLE_TRIES idle polls.
            return result;
        } catch (Exception e) {
            return null;
        } finally {
            extractor.release();
            releaseQuietly(decoder, null);
        }
    }

    /**
     * pcm的声道和采样率转换(线性插值); speed大于1时变快(时长变短).
     */
    static boolean convertPcm(String src, int srcRate, int srcChannels, String dst, int dstRate, int dstChannels,
                              float speed) {
        if (srcRate <= 0 || srcChannels <= 0 || speed <= 0) {
            return false;
        }
        // Source frames advanced per output frame. 22050 to 44100 at speed 1 gives 0.5, so each
        // source frame yields two output frames; 44100 to 44100 at speed 2 gives 2, so every other
        // frame is kept.
        double step = (double) srcRate / dstRate * speed;
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(src)));
             OutputStream out = new BufferedOutputStream(new FileOutputStream(dst))) {
            // a and b hold source frames index and index+1, and each output frame is interpolated
            // between them at position pos.
            short[] a = new short[srcChannels];
            short[] b = new short[srcChannels];
            // An empty source produces an empty output and still counts as success.
            if (!readFrame(in, a)) {
                return true;
            }
            // after the last frame, b holds it again: the last frame is written too
            boolean end = !readFrame(in, b);
            if (end) {
                System.arraycopy(a, 0, b, 0, srcChannels);
            }
            long index = 0;
            double pos = 0;
            while (true) {
                // Moves the frame pair forward until pos lies in [index, index+1). Once at the
                // end, it returns as soon as pos passes the last frame.
                while (pos >= index + 1) {
                    if (end) {
                        return true;
                    }
                    // Swapping the arrays reuses them instead of allocating a new frame each step.
                    short[] t = a;
                    a = b;
                    b = t;
                    if (!readFrame(in, b)) {
                        end = true;
                        System.arraycopy(a, 0, b, 0, srcChannels);
                    }
                    index++;
                }
                // The fraction f lies between 0 and 1 and is the weight given to b.
                double f = pos - index;
                for (int c = 0; c < dstChannels; c++) {
                    // Extra output channels reuse the last source channel, so mono to stereo
                    // duplicates the sample. For fewer output channels, the first ones are taken,
                    // e.g. stereo to mono keeps the left channel.
                    int sc = Math.min(c, srcChannels - 1);
                    // Linear interpolation, e.g. a=100, b=200 and f=0.25 give 125.
                    int v = (int) (a[sc] + (b[sc] - a[sc]) * f);
                    // Writes the low byte then the high byte (little-endian). write keeps only the
                    // low 8 bits of its int argument.
                    out.write(v);
                    out.write(v >> 8);
                }
                pos += step;
            }
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Reads one little-endian 16-bit sample per channel. Returns false at end of file, including
     * after a partial frame, whose bytes are dropped.
     */
    private static boolean readFrame(DataInputStream in, short[] frame) throws IOException {
        try {
            for (int c = 0; c < frame.length; c++) {
                int lo = in.readUnsignedByte();
                frame[c] = (short) (lo | (in.readUnsignedByte() << 8));
            }
            return true;
        } catch (EOFException e) {
            return false;
        }
    }

    /**
     * Creates an empty temporary file named with "lso" and the suffix, and returns its path. If
     * that fails, it builds a path from System.nanoTime in java.io.tmpdir without creating the
     * file.
     */
    static String tempPath(String suffix) {
        try {
            return File.createTempFile("lso", suffix).getAbsolutePath();
        } catch (IOException e) {
            return new File(System.getProperty("java.io.tmpdir"), "lso" + System.nanoTime() + suffix).getAbsolutePath();
        }
    }

    /**
     * Queues extractor's next sample into a free input buffer of decoder, or the end of the
     * stream once no sample is left or the next lies past endUs; true once the end is queued.
     */
    static boolean queueNextSample(MediaExtractor extractor, MediaCodec decoder, long endUs) {
        // With no free input buffer within the timeout, nothing is queued and the end has not been
        // reached.
        int index = decoder.dequeueInputBuffer(TIMEOUT_US);
        if (index < 0) {
            return false;
        }
        int size = extractor.readSampleData(decoder.getInputBuffer(index), 0);
        // The end-of-stream buffer carries no data, so a sample read past endUs is dropped.
        if (size < 0 || extractor.getSampleTime() > endUs) {
            decoder.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            return true;
        }
        decoder.queueInputBuffer(index, 0, size, extractor.getSampleTime(), 0);
        // The extractor advances only after its sample has been queued.
        extractor.advance();
        return false;
    }
}
