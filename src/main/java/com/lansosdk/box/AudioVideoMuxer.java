/*
 * Combines the video track of one file with the first audio track of another into an mp4 using
 * MediaExtractor and MediaMuxer. merge first makes sure the audio is aac; toAac re-encodes other
 * codecs into a temporary file through AudioTrackExtractor's decode and encode helpers. It adds
 * both tracks before starting the muxer, copies every video sample, then the audio samples up to
 * the duration. It deletes any temporary aac at the end. The result is true only if no step throws
 * and the muxer stops cleanly.
 */
package com.lansosdk.box;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.File;
import java.nio.ByteBuffer;

/**
 * 把一个文件的视频轨道和另一个文件的音频轨道合成mp4(不重新编码视频; 音频不是aac时先编码为aac).
 */
public final class AudioVideoMuxer {

    private AudioVideoMuxer() {
    }

    /**
     * 合成; 音频只取前durationS秒.
     * @return 是否成功
     */
    public static boolean merge(String videoPath, float durationS, String audioPath, String outPath) {
        // The audio is prepared before any extractor opens, and null means there is no usable aac.
        String aacPath = toAac(audioPath);
        if (aacPath == null) {
            return false;
        }
        MediaExtractor video = new MediaExtractor();
        MediaExtractor audio = new MediaExtractor();
        MediaMuxer muxer = null;
        boolean ok = false;
        try {
            video.setDataSource(videoPath);
            audio.setDataSource(aacPath);
            int videoSource = selectTrack(video, "video/");
            int audioSource = AudioTrackExtractor.selectAudioTrack(audio);
            if (videoSource < 0 || audioSource < 0) {
                return false;
            }
            // Both tracks are added before start, as MediaMuxer requires.
            muxer = new MediaMuxer(outPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int videoTrack = muxer.addTrack(video.getTrackFormat(videoSource));
            int audioTrack = muxer.addTrack(audio.getTrackFormat(audioSource));
            muxer.start();
            // All video samples are written first, then the audio, one track after the other.
            copySamples(video, muxer, videoTrack, 0, Long.MAX_VALUE);
            // A durationS of 0 or less copies all the audio. Otherwise, e.g. 10.5 becomes 10500000
            // us, and samples at or past that time are dropped.
            copySamples(audio, muxer, audioTrack, 0, durationS > 0 ? (long) (durationS * 1000000) : Long.MAX_VALUE);
            ok = true;
        } catch (Exception e) {
            ok = false;
        } finally {
            video.release();
            audio.release();
            // The muxer's stop result is folded into ok, so a failed stop reports false.
            ok &= AudioTrackExtractor.releaseQuietly(null, muxer);
            // Only a temporary aac made by toAac is deleted. An aac input is the caller's own
            // file.
            if (!aacPath.equals(audioPath)) {
                new File(aacPath).delete();
            }
        }
        return ok;
    }

    /**
     * 合成视频文件的画面和音频文件的声音.
     */
    public static boolean mergeAudioVideo(String videoPath, String audioPath, String outPath) {
        // The audio is cut to the vDuration that AudioSource2 gives for the video file, once
        // prepare succeeds.
        AudioSource2 info = new AudioSource2(videoPath);
        return info.prepare() && merge(videoPath, info.vDuration, audioPath, outPath);
    }

    /** aac的文件原样返回, 其他音频解码后编码为aac. */
    private static String toAac(String audioPath) {
        AudioSource2 info = new AudioSource2(audioPath);
        if (!info.prepare() || !info.hasAudio()) {
            return null;
        }
        // An aac codec name returns the original path unchanged.
        if ("aac".equals(info.aCodecName)) {
            return audioPath;
        }
        String pcm = AudioTrackExtractor.tempPath(".pcm");
        int[] format = AudioTrackExtractor.decodeToPcm(audioPath, pcm);
        // The format array is {rate, channels}, hence the reversed order for encodePcm's
        // (channels, rate) parameters.
        String aac = format == null ? null : new AudioTrackExtractor().encodePcm(pcm, format[1], format[0]);
        new File(pcm).delete();
        return aac;
    }

    /**
     * Selects the first track whose mime type starts with the prefix, and returns its index or -1.
     */
    static int selectTrack(MediaExtractor extractor, String mimePrefix) {
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith(mimePrefix)) {
                extractor.selectTrack(i);
                return i;
            }
        }
        return -1;
    }

    /**
     * 拷贝已选轨道的采样(时间小于endUs), 时间加上offsetUs.
     * @return 最后一个采样的时间(加上offsetUs之后), 没有采样时为offsetUs
     */
    static long copySamples(MediaExtractor extractor, MediaMuxer muxer, int track, long offsetUs, long endUs) {
        // A single 1 MB buffer is reused for every sample.
        ByteBuffer buffer = ByteBuffer.allocate(1024 * 1024);
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        long last = offsetUs;
        while (true) {
            info.size = extractor.readSampleData(buffer, 0);
            long time = extractor.getSampleTime();
            // Only samples strictly before endUs are kept, unlike copyAudioTrack, which also
            // copies a sample exactly at its end.
            if (info.size < 0 || time >= endUs) {
                return last;
            }
            info.offset = 0;
            // Every time is shifted by offsetUs; merge passes 0, so times are kept as they are.
            info.presentationTimeUs = time + offsetUs;
            info.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
                    ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
            muxer.writeSampleData(track, buffer, info);
            last = info.presentationTimeUs;
            extractor.advance();
        }
    }
}
