/*
 * Describes one audio input, either a media file path or an existing raw PCM file, and prepares it
 * as 16-bit PCM for later mixing. probe reads the format (from the media file, or derives the
 * duration from the PCM file size) and has to run first, because convertToPcm relies on the
 * sampleRate and channels it fills. convertToPcm extracts PCM to a temp file, upmixes mono to
 * stereo, resamples to 44100 Hz and optionally trims. Each of these steps writes a new temp file,
 * deletes the previous one and repoints pcmPath. cleanup removes the PCM files this object is
 * responsible for.
 */
package com.lansosdk.box;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 音频源, 使用前会先转为pcm.
 *
 */
public final class AudioSource {
    /**
     * Null means the source has not been converted yet; convertToPcm only does work while it is
     * null, and cleanup sets it back to null.
     */
    public String pcmPath = null;        //PCM数据存储路径.

    /**
     * Trimming happens only when the end time is above 0 and the start is before it; a start of 0
     * trims from the beginning.
     */
    public long startTimeMs = 0;     //起始时间. 毫秒. 如果>0;先裁剪
    public long endTimeMs = 0;       //结束时间毫秒, 如果>0;先裁剪

    /**
     * Set only by the file constructor; it selects the branch probe takes and makes cleanup delete
     * the extracted PCM.
     */
    protected String sourcePath;
    protected int sampleRate;
    private int channels;
    protected String codecName;
    protected String fileSuffix;

    /**
     * True when the caller handed in a temporary PCM file that cleanup should delete.
     */
    private boolean isTempSource;
    /**
     * Milliseconds; given by the PCM constructor or computed in probe.
     */
    private long durationMs;
    /**
     * Set once convertToPcm has extracted PCM from sourcePath into a temp file.
     */
    private boolean tempFileCreated;

    /**
     * 传入文件路径初始化, 可以为视频和音频
     *
     * @param filePath
     */
    public AudioSource(String filePath) {
        this.sourcePath = filePath;
        isTempSource = false;
        this.pcmPath = null;
    }

    /**
     * 初始化,传入各种参数
     *
     * @param path
     * @param _sampleRate
     * @param _channels
     * @param duration
     * @param isTempAudio
     */
    public AudioSource(String path, int _sampleRate, int _channels, long duration, boolean isTempAudio) {
        this.pcmPath = path;
        this.sampleRate = _sampleRate;
        this.channels = _channels;

        this.durationMs = duration;
        this.isTempSource = isTempAudio;
    }

    /**
     * 调用这个方法,先确定这个路径的媒体文件是否是音频文件, 一般是给内部使用的.
     *
     * @return 如果是音频文件信息返回true, 否则返回false
     */
    public final boolean probe() {
        // A file source takes priority over pcmPath; only the PCM constructor leaves sourcePath
        // null.
        if (sourcePath != null) {
            AudioSource2 info = new AudioSource2(sourcePath);
            if (info.prepare()) {
                // The format fields are stored even when the checks below reject the file.
                sampleRate = info.aSampleRate;
                channels = info.aChannels;
                codecName = info.aCodecName;
                durationMs = (long) (info.aDuration * 1000);
                fileSuffix = info.fileSuffix;


                // The file is rejected when the codec is unknown, the rate is not positive, the
                // channel count is neither 1 nor 2, or the duration is not positive.
                boolean accepted = true;
                if (codecName == null) {
                    accepted = false;
                } else if (sampleRate <= 0) {
                    accepted = false;
                } else if (channels != 1 && channels != 2) {
                    accepted = false;
                } else if (durationMs <= 0) {
                    accepted = false;
                }

                return accepted;
            } else {
                LSOLog.e("Audio file insert error, info:"+info);
                return false;
            }
        } else if (pcmPath != null) {
            File pcm = new File(pcmPath);
            long fileSize = pcm.length();
            if (fileSize > 0) {
                // Assumes 16-bit samples, so one second takes sampleRate * channels * 2 bytes;
                // 352800 bytes at 44100 Hz stereo give 352800 / 44100 / 2 / 2 * 1000 = 2000 ms.
                durationMs = (long) ((float) fileSize / sampleRate / channels / 2 * 1000);//整数即可.
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * 将输入的source变成PCM格式,存到pcmPath, 一般是给内部使用的.<br />
     * 先转为pcm, 再转换声道和采样率; 如果指定起始,终止时间, 最后再截取.<br />
     * 中间会有大量文件的读写IO操作.
     */
    protected final void convertToPcm() {
        // Instances built from a PCM file already have pcmPath set and skip every conversion.
        if (this.pcmPath == null) { //==null, 说明需要做pcm转换

            this.pcmPath = FileUtils.createFilePath(LanSoEditorBox.getTempFileDir(), ".pcm");
            PcmExtractor.extract(this.sourcePath, this.pcmPath);
            tempFileCreated = true;

            if (channels == 1) {//如果为单声道, 先转成双声道.

                String pcm2 = FileUtils.createFilePath(LanSoEditorBox.getTempFileDir(), ".pcm");
                AudioTempoProcessor pe = new AudioTempoProcessor();
                int sample = sampleRate;
                String pcmPath1 = pcmPath;
                String outPath = pcm2;
                List<String> cmdList = new ArrayList();
                // The arguments describe raw signed 16-bit little-endian input with one channel
                // and ask for the same format with two channels at the same rate.
                cmdList.add("-f");
                cmdList.add("s16le");
                cmdList.add("-ac");
                cmdList.add("1");
                cmdList.add("-ar");
                cmdList.add(String.valueOf(sample));
                cmdList.add("-i");
                cmdList.add(pcmPath1);
                cmdList.add("-y");
                cmdList.add("-f");
                cmdList.add("s16le");
                cmdList.add("-ac");
                cmdList.add("2");
                cmdList.add("-ar");
                cmdList.add(String.valueOf(sample));
                cmdList.add(outPath);

                String[] commands = new String[cmdList.size()];
                for (int i = 0; i < cmdList.size(); i++) {
                    commands[i] = (String) cmdList.get(i);
                }
                pe.executeVideoEditor(commands);

                // The mono file is deleted only after the stereo copy is written; pcmPath and
                // channels then describe the new file.
                FileUtils.deleteFile(this.pcmPath);
                this.pcmPath = pcm2;
                channels = 2;
            }

            // The output rate is recorded in sampleRate, so the trim step below computes its byte
            // offsets for 44100 Hz.
            if (sampleRate != 44100) {
                String convertedPcm = FileUtils.createFilePath(LanSoEditorBox.getTempFileDir(), ".pcm");
                AudioTempoProcessor pe = new AudioTempoProcessor();

                pe.convertSampleRate(this.pcmPath, sampleRate, convertedPcm);

                FileUtils.deleteFile(this.pcmPath);
                this.pcmPath = convertedPcm;
                sampleRate = 44100;
            }
            /**
             * 因为有了上面的转换, 这里可以直接进行截取了. pcm格式.
             */
            if (endTimeMs > 0 && startTimeMs >= 0 && (startTimeMs < endTimeMs)) {
                File file = new File(pcmPath);
                String inPath = pcmPath;
                String outPath = FileUtils.createFilePath(LanSoEditorBox.getTempFileDir(), ".pcm");

                // Bytes per second of 16-bit PCM; stereo at 44100 Hz gives 44100 * 2 * 2 = 176400.
                int totalByteCount = sampleRate * channels * 2;
                // The milliseconds are scaled before dividing. For example, 2500 ms gives
                // 2500 * 176400 / 1000 = 441000.
                long end = endTimeMs * totalByteCount / 1000;//要截取的结束位置. 以总大小为基数.
                end = GlViewport.alignToSample(end);

                long start = startTimeMs * totalByteCount / 1000;//要截取的起始位置  以总大小为基数 .
                start = GlViewport.alignToSample(start);
                // Both offsets are aligned before the cut, and the trimmed copy then replaces
                // pcmPath like the earlier steps.
                GlViewport.cutFile(inPath, start, end, outPath);

                FileUtils.deleteFile(this.pcmPath);
                this.pcmPath = outPath;
            }
        }
    }

    public final void cleanup() {
        // 如果采用外部音频pcm，那么需要删除.
        if (isTempSource && FileUtils.fileExists(pcmPath)) {
            FileUtils.deleteFile(pcmPath);
            pcmPath = null;
        }

        // 如果是从源文件中分离出的pcm, 也需要删除.
        if (sourcePath != null) {
            FileUtils.deleteFile(pcmPath);
            pcmPath = null;
        }

        if (tempFileCreated) {
            FileUtils.deleteFile(pcmPath);
        }
    }
}
