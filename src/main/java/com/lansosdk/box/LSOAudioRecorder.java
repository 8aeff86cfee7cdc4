/*
 * Records microphone audio into a temporary .wav file. start creates the file path and a
 * MicRecordThread, takes the stopSignal permit, raises recording, starts the thread and waits for
 * the first sample. stop lowers the flag, joins the thread, returns the permit and writes a WAV
 * header over the start of the file. The static helpers each take a recorder and open, write to or
 * close its buffered output stream.
 */
package com.lansosdk.box;

import android.media.AudioRecord;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 *  录音类
 */
public class LSOAudioRecorder {

    private MicRecordThread recordThread;
    AudioRecord audioRecord;

    String wavPath;

    protected volatile long firstSampleTime=0;
    protected volatile long lastSampleTime;

   
    FileOutputStream fileOutput = null;
    BufferedOutputStream bufferedOutput = null;

    /**
     * The single permit is held from start until stop returns it.
     */
    private Semaphore stopSignal= new Semaphore(1);

    volatile AtomicBoolean recording=new AtomicBoolean(false);
   
    private boolean started=false;

    static void openOutputFile(LSOAudioRecorder recorder, File file) {
        try {
            recorder.fileOutput = new FileOutputStream(file);
            recorder.bufferedOutput = new BufferedOutputStream(recorder.fileOutput);
            // Only the buffered stream is kept. fileOutput is cleared, so closeOutput closes the
            // file once, through the buffered stream.
            recorder.fileOutput = null;
        } catch (IOException e) {
            LSOLog.e("video yuvEncoder cannot open write file: ", e);
        }
    }

    /**
     * Write failures, and writes with no open stream, are logged rather than thrown, so the caller
     * carries on.
     */
    static void writeOutput(LSOAudioRecorder recorder, byte[] data) {
        BufferedOutputStream output = recorder.bufferedOutput;
        String message;
        if (output != null) {
            try {
                output.write(data);
                return;
            } catch (IOException e) {
                message = " write file error.".concat(String.valueOf(e));
            }
        } else {
            message = "video encoder write file error bos is null";
        }
        LSOLog.e(message);
    }

    static void processSamples(byte[] input, byte[] output, int length) {
        LayerShader.gxo7(input, output, length);
    }

    static void closeOutput(LSOAudioRecorder recorder) {
        try {
            if (recorder.bufferedOutput != null) {
                recorder.bufferedOutput.close();
            }
            if (recorder.fileOutput != null) {
                recorder.fileOutput.close();
            }
        } catch (IOException e) {
            LSOLog.e(" write file close error.");
        }
    }

    /**
     * Return true if you are currently recording.
     */
    public boolean isRecording(){
        return recording.get();
    }

    public void release(){
        // release stops an active recording and does nothing otherwise; the file is left in place.
        if(recording.get()){
            stop();
        }
    }

    public void start(){

    	if(recording.get()){
            return;
        }

        // The record thread and the .wav path are created once per recording: stop() clears
        // started, as a thread can run only once, and the file it returned is kept.
        if(started==false && !started){
            this.wavPath=FileUtils.createFilePath(LanSoEditorBox.getTempFileDir(),".wav");
            recordThread=new MicRecordThread(this);
            firstSampleTime=0;
            started=true;
        }

        try {
            stopSignal.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        recording.set(true);
        recordThread.start();

        int i=0;
        // Polls every 10 ms, up to 300 times (about 3 s), for firstSampleTime to become non-zero.
        // start returns after that even if no sample has arrived.
        while((firstSampleTime==0) && (i<300)){
        	MediaUtils.sleepMs(10);
            i++;
        }
    }

    /**
     * 停止录音, 并给录好的文件写入wav文件头.
     *
     * @return  返回wav音频文件路径
     */
    public String stop(){

        if(recording.get()){
            try {
                recording.set(false);
                // Waits up to 2 s for the thread. The finally block returns the permit and clears
                // started even if join throws, so the next start builds a fresh thread and file.
                recordThread.join(2000);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                stopSignal.release();
                started=false;
            }
        }

        // stop runs this step even when nothing is recording: it rewrites the header of the last
        // file, or returns null when no file exists at wavPath. createWavHeader receives the whole
        // file length, header area included, and the header overwrites the file's first bytes in
        // place.
        if(FileUtils.fileExist(wavPath)){
            
            byte[] wavHeader=AudioTempoProcessor.createWavHeader((int) new File(wavPath).length());
            
            try {
                RandomAccessFile raf=new RandomAccessFile(wavPath,"rw");
                raf.seek(0);
                raf.write(wavHeader);
                raf.close();
                
                return wavPath;
          
            } catch (IOException e) {
                e.printStackTrace();
                LSOLog.e("AudioPadSaveWav::convert to audio wav file is error.");
            }
            // A failed header write is logged and the path is still returned.
            return wavPath;
        }else{
            return null;
        }
    }
}
