package com.lansosdk.box;

import android.media.MediaExtractor;
import android.media.MediaMuxer;

import java.util.List;

/**
 * 把几段同样编码参数的mp4(如分段录制的文件)首尾相接, 合成一个mp4(不重新编码).
 */
public class VideoConcatTool {

    /**
     * @return 是否成功
     */
    public boolean executeConcatMP4(List<String> paths, String outPath) {
        if (paths == null || paths.isEmpty()) {
            return false;
        }
        MediaMuxer muxer = null;
        boolean ok = false;
        try {
            int videoTrack = -1;
            int audioTrack = -1;
            long offsetUs = 0;
            for (String path : paths) {
                MediaExtractor video = new MediaExtractor();
                MediaExtractor audio = new MediaExtractor();
                try {
                    video.setDataSource(path);
                    audio.setDataSource(path);
                    int videoSource = AudioVideoMuxer.selectTrack(video, "video/");
                    int audioSource = AudioTrackExtractor.selectAudioTrack(audio);
                    if (muxer == null) {
                        muxer = new MediaMuxer(outPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                        videoTrack = videoSource < 0 ? -1 : muxer.addTrack(video.getTrackFormat(videoSource));
                        audioTrack = audioSource < 0 ? -1 : muxer.addTrack(audio.getTrackFormat(audioSource));
                        muxer.start();
                    }
                    long end = offsetUs;
                    if (videoSource >= 0 && videoTrack >= 0) {
                        end = Math.max(end, AudioVideoMuxer.copySamples(video, muxer, videoTrack, offsetUs, Long.MAX_VALUE));
                    }
                    if (audioSource >= 0 && audioTrack >= 0) {
                        end = Math.max(end, AudioVideoMuxer.copySamples(audio, muxer, audioTrack, offsetUs, Long.MAX_VALUE));
                    }
                    // the next segment starts one frame (about 1/30 s) after this one's last sample
                    offsetUs = end + 33333;
                } finally {
                    video.release();
                    audio.release();
                }
            }
            ok = true;
        } catch (Exception e) {
            ok = false;
        } finally {
            ok &= AudioTrackExtractor.releaseQuietly(null, muxer);
        }
        return ok;
    }
}
