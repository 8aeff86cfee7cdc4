/*
 * Keeps an AudioPlayer2 in step with a composition clock. The layer starts at compStartTime and
 * plays the cut range [cutStartTimeUs, cutEndTimeUs] of its source. The owner calls syncPlayback
 * with each composition time, and the method seeks and starts the player or pauses it. suspend,
 * resume and setPaused gate syncPlayback through the suspended flag, while volume, start time and
 * cut range are plain settings read on the next sync.
 */
package com.lansosdk.box;

import java.util.concurrent.atomic.AtomicBoolean;

public class LSOAudioLayer extends LSOObject{
    private AudioPlayer2 audioPlayer;
    private float audioVolume=1.0f;

    private long baseTimeUs;
    private String filePath;
    private long compStartTime = 0;
    private long originalDurationUs;
    private long cutStartTimeUs;
    private long cutEndTimeUs;
    
    private boolean playing;
    private boolean paused;
    private AtomicBoolean suspended=new AtomicBoolean(false);
    
    /**
     * A value of -1 means no position is pending. syncPlayback stores a position here while the
     * player is already playing, and resume seeks to it.
     */
    private long pendingSeekUs = -1;
    
    
    @Override
    public void release(){
        super.release();
        if(audioPlayer !=null){
            audioPlayer.release();
            audioPlayer=null;
        }
    }
    
    protected final  String getPlayerSource(){
    	if(audioPlayer !=null){
    		return audioPlayer.getOutputPath();
    	}
    	return null;
    }
    
    protected final void setBaseTimeUs(long timeUs){
         baseTimeUs=timeUs;
    }
    
    protected final void setPaused(boolean isPause){
    	paused=isPause;
    	if(paused){
    		// Pausing also sets suspended, so syncPlayback does nothing until resume.
    		// setPaused(false) clears paused but leaves suspended as it was.
    		suspended.set(true);
			audioPlayer.pause();
		}
    }
    protected final void suspend(){//暂停.
        if(!suspended.get()){
            if(audioPlayer !=null){
                suspended.set(true);
                audioPlayer.pause();
            }
        }
    }
    
    
    /**
     * Worked case: compStartTime is 2,000,000 and the cut is 1,000,000 to 4,000,000, a duration of
     * 3,000,000. At timeUs 3,500,000 the layer is in range and seeks the source to 3,500,000 -
     * 2,000,000 + 1,000,000 = 2,500,000. At 5,100,000 it is past 5,000,000 and the player is
     * paused.
     */
    final void syncPlayback(long timeUs){
        if(!suspended.get()){
            if(audioPlayer !=null){
           
            	long startUs=this.compStartTime;
			    long duration=cutEndTimeUs-cutStartTimeUs;
			    
            	
                // Both ends of the window are inclusive.
                boolean shouldPlay=( (timeUs >=startUs) && (timeUs<=(startUs+duration)) );
                if(shouldPlay && !paused){
                    long seekto=timeUs-this.compStartTime+this.cutStartTimeUs;//加上截取的开始时间.
                    if(seekto>=0){
                        // The player is seeked only when it is started. While it is already
                        // playing, the position is only remembered, so a running player is not
                        // re-seeked on every call.
                        if(!audioPlayer.isPlaying()){
                        	audioPlayer.seekTo(seekto);
                            audioPlayer.play();
                            playing=true;
                        }else{
                            pendingSeekUs = seekto; //计算出当前需要播放的时间,用于在恢复的时候，重新定位。
                        }
                    }else{
                    		if(playing){
                                stopPlayer();
                                playing=false;
                            }
                    }
                }else{
                   stopPlayer();
                   playing=false;
                }
            }
        }
    }

    protected final void resume(){//继续..
        if(suspended.get()){
            if(audioPlayer !=null){
               suspended.set(false);
                // resume seeks but never calls play. The next syncPlayback starts the player if it
                // is stopped and in range.
                if(pendingSeekUs >=0){
                	audioPlayer.seekTo(pendingSeekUs);
                }
            }
        }
    }

    public void setAudioVolume(float volume){
        // Only values above 5.0 are rejected and logged; no lower bound is checked. setMuting
        // relies on this by passing 0.
        if(volume>5.0f){
            LSOLog.e("setAudioVolume error. audio volume max value is 5.0f");
            return ;
        }
        this.audioVolume=volume;
        if(audioPlayer !=null){
        	audioPlayer.setVolume(this.audioVolume);
        }
    }
    
    public float getAudioVolume(){
        return this.audioVolume;
    }
    
    public void setLooping(boolean isLooping){
    	// Only logs that looping is unsupported; no state changes.
    	LSOLog.e("lso audio layer not support looping.");
    }

    public void setStartTimeOfComp(long timeUs){
        if(timeUs>=0){
            this.compStartTime=timeUs;
        }
    }
    public long getStartTimeOfComp(){
        return this.compStartTime;
    }
    
	public void setCutDurationUs(long startTimeUs,long endTimeUs){
		// Ignored unless end is greater than start. Start is then clamped up to 0 and end down to
		// the original duration; for example, (-500, 9,000,000) on a 6,000,000 source becomes 0 to
		// 6,000,000.
		if((endTimeUs>startTimeUs) ){
			if(startTimeUs<0){
				startTimeUs=0;
			}
			if(endTimeUs>originalDurationUs){
				endTimeUs=originalDurationUs;
			}
			this.cutStartTimeUs=startTimeUs;
			this.cutEndTimeUs=endTimeUs;
		}
    }
    public long getCutEndTimeUs(){
        return this.cutEndTimeUs;
    }
    public long getCutStartTimeUs(){
        return this.cutStartTimeUs;
    }
    
    public void setMuting(){
        setAudioVolume(0.0f);
    }
    public long getOriginalDurationUs() {
    	return this.originalDurationUs;
    }
    public long getDisplayDurationUs() {
    	return this.cutEndTimeUs - this.cutStartTimeUs;
    }
    
    /**
     * The cut range starts as the whole source, from 0 to the duration the player reports.
     */
    public LSOAudioLayer(AudioSource2 mediaInfo){
        this.filePath=mediaInfo.filePath;
        this.audioPlayer=new AudioPlayer2(mediaInfo);
        this.originalDurationUs=audioPlayer.getDurationUs();
        this.cutStartTimeUs=0;
        this.cutEndTimeUs=this.originalDurationUs;
    }
    
    /**
     * 把播放器暂停, 不销毁.
     */
    private void stopPlayer(){
        if(audioPlayer !=null){
            audioPlayer.pause();
        }
    }
}
