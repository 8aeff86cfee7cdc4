package com.lansosdk.box;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 多个音频的混合: 每个音频解码为44100Hz双声道pcm, 作为一个AudioFileLayer串在一起;
 * 从0到总时长, 每块静音依次经过各层混入各自的声音, 写到pcm文件, 最后编码为aac.
 */
public class AudioMixer {

    private static final int CHUNK_BYTES = 4096;
    private static final int BYTES_PER_SECOND = 44100 * 2 * 2;

    private final List<AudioFileLayer> tracks = new ArrayList<>();
    private final List<String> pcmFiles = new ArrayList<>();
    private long durationUs;
    private Thread mixThread;
    private String mixedPath;
    private boolean mixed;

    public void setDurationUs(long durationUs) {
        this.durationUs = durationUs;
    }

    public void setTotalDurationUs(long durationUs) {
        setDurationUs(durationUs);
    }

    /**
     * 添加一个音频.
     * @param durationUs    音频的时长
     * @param startOffsetUs 在混合结果中开始的时间
     * @return 这个音频的轨道, 文件没有音频时返回null
     */
    public AudioFileLayer addTrack(String path, long durationUs, long startOffsetUs) {
        String pcm = path == null ? null : new AudioTrackExtractor().extract(path);
        if (pcm == null) {
            return null;
        }
        AudioFileLayer track = new AudioFileLayer(pcm, durationUs);
        track.setStartOffset(startOffsetUs);
        synchronized (tracks) {
            tracks.add(track);
            pcmFiles.add(pcm);
        }
        return track;
    }

    public AudioFileLayer addAudio(String path, long durationUs, long startOffsetUs) {
        return addTrack(path, durationUs, startOffsetUs);
    }

    public AudioFileLayer addAudio(AudioSource2 source, long durationUs, long startOffsetUs) {
        return source == null ? null : addTrack(source.filePath, durationUs, startOffsetUs);
    }

    public AudioFileLayer addAudioTrack(String path, long durationUs, long startOffsetUs) {
        return addTrack(path, durationUs, startOffsetUs);
    }

    /** 把各轨道串起来: 每一轨的输出是下一轨的输入. */
    public void prepare() {
        synchronized (tracks) {
            for (int i = 0; i + 1 < tracks.size(); i++) {
                tracks.get(i).addInput(tracks.get(i + 1));
            }
        }
    }

    /** 在后台开始混合. */
    public synchronized void start() {
        if (mixThread == null && !mixed) {
            mixThread = new Thread(this::mixToFile, "AudioMixer");
            mixThread.start();
        }
    }

    /**
     * 混合并编码为aac.
     * @return m4a文件路径, 没有轨道或失败时返回null
     */
    public String mixToFile() {
        Thread thread;
        synchronized (this) {
            thread = mixThread;
        }
        if (thread != null && thread != Thread.currentThread()) {
            try {
                thread.join();
            } catch (InterruptedException ignored) {
            }
        }
        synchronized (this) {
            if (!mixed) {
                mixedPath = mix();
                mixed = true;
            }
            return mixedPath;
        }
    }

    public String getMixedPath() {
        return mixToFile();
    }

    public String exportAudio() {
        return mixToFile();
    }

    public String getOutputPath() {
        return mixToFile();
    }

    public String getAudioPath() {
        return mixToFile();
    }

    private String mix() {
        List<AudioFileLayer> chain;
        synchronized (tracks) {
            chain = new ArrayList<>(tracks);
        }
        if (chain.isEmpty() || durationUs <= 0) {
            return null;
        }
        String pcm = AudioTrackExtractor.tempPath(".pcm");
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(pcm))) {
            IOException[] failure = new IOException[1];
            chain.get(chain.size() - 1).addInput((samples, timeUs) -> {
                try {
                    out.write(samples, 0, CHUNK_BYTES);
                } catch (IOException e) {
                    failure[0] = e;
                }
            });
            long totalBytes = durationUs * BYTES_PER_SECOND / 1000000L;
            for (long written = 0; written < totalBytes && failure[0] == null; written += CHUNK_BYTES) {
                chain.get(0).samplesInput(new byte[CHUNK_BYTES], written * 1000000L / BYTES_PER_SECOND);
            }
            if (failure[0] != null) {
                return null;
            }
        } catch (IOException e) {
            return null;
        } finally {
            for (String file : pcmFiles) {
                new File(file).delete();
            }
        }
        String aac = new AudioTrackExtractor().encodePcm(pcm, 2, 44100);
        new File(pcm).delete();
        return aac;
    }
}
