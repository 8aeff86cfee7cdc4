/*
 * Opens an audio file, checks that it really contains audio, and records its path and its duration
 * in microseconds. It then prepares an AudioFile on the same path and starts it if preparation
 * succeeds; release releases that AudioFile once.
 */
package com.lansosdk.box;

import java.io.FileNotFoundException;

public class LSOAudioAsset {

    private  String audioPath;
    private  long  durationUs;
    private AudioSource2 mediaInfo;
    
    private AudioFile audioFile=null;
    
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }
    
    public LSOAudioAsset(String audioPath) throws Exception {

        mediaInfo = new AudioSource2(audioPath);

        // Short-circuiting means prepare runs before hasAudio. Either one failing throws
        // FileNotFoundException carrying the source's description.
        if (!mediaInfo.prepare() || !mediaInfo.hasAudio()){
            throw new FileNotFoundException("LSOAudioAsset input videoPath is error."+"mediaInfo is:" + mediaInfo.toString());
        }
       this.audioPath=audioPath;
        
        // aDuration is multiplied by one million to get microseconds; for example, 2.5 gives
        // 2,500,000.
        this.durationUs=(long)(mediaInfo.aDuration*1000.0f*1000.0f);
        
        this.audioFile=new AudioFile(this.audioPath);
        
        // A failed prepare releases the AudioFile and leaves the field null, so the later release
        // skips it. The constructor still succeeds in that case.
        if(this.audioFile.prepare()){
        	this.audioFile.start();
        }else{
        	this.audioFile.release();
        	this.audioFile=null;
        }
        
    }

    public void release() {
    	if(this.audioFile !=null){
    		this.audioFile.release();
    		this.audioFile=null;
    	}
    }

    public String getAudioPath(){
        return audioPath;
    }

    public long getDurationUs(){
        return durationUs;
    }

    
    @Override
    public String toString() {
        return "LSOAudioAsset : " + (mediaInfo != null ? mediaInfo.toString() : audioPath);
    }
}
