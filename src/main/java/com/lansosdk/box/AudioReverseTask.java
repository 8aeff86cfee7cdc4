/*
 * Builds an ffmpeg-style argument list that drops the video stream and reverses the audio of the
 * source file. It runs the list through the extractor, stores the output path on the owning task
 * and then calls onAudioReversed.
 */
package com.lansosdk.box;

import java.util.ArrayList;
import java.util.List;

final class AudioReverseTask implements Runnable {
    private LSOVideoReverseRunnable task;

    AudioReverseTask(LSOVideoReverseRunnable task) {
        this.task = task;
    }

    @Override
    public final void run() {
        task.audioEditor = new AudioTrackExtractor();
        // Stays null when the source file is missing or the command returns non-zero.
        String outPath=null;

        if (FileUtils.fileExist(task.mediaSource.filePath)) {
            List<String> command = new ArrayList<>();
            String outFilePath=FileUtils.createTempAudioPath();

            command.add("-i");
            command.add(task.mediaSource.filePath);
            command.add("-vn");
            command.add("-af");
            command.add("areverse");
            command.add("-y");
            command.add(outFilePath);

            // The extractor takes a plain String array, so the list is copied into one element by
            // element.
            String[] ffmpegCmd = new String[command.size()];
            for (int i = 0; i < command.size(); i++) {
                ffmpegCmd[i] = command.get(i);
            }

            if( task.audioEditor.executeVideoEditor(ffmpegCmd) == 0){
                outPath=outFilePath;
            }else{
                LSOLog.e("Audio Reverse error. error code:210");
            }
        }else{
            LSOLog.e("Audio Reverse error. error code:202");
        }
        task.reversedAudioPath = outPath;
        task.tempFiles.add(task.reversedAudioPath);
        task.onAudioReversed();
    }
}
