/*
 * Plays an audio source along a camera composition's clock, starting at compStartTime. Source
 * positions come from a CutRangeTracker that holds the cut range and the looping flag.
 * syncPlayback maps each composition time to a source position, then starts, re-seeks or pauses
 * the player. suspend, resume and setPaused gate it through the suspended flag. Cut and looping
 * settings go to both the tracker and the AudioPlayer2, and the reported duration comes from the
 * cut range or, while looping, from the end time the owner sets.
 */
package com.lansosdk.box;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 在摄像头界面使用的音频层对象,
 *
 */
public class LSOCamAudioLayer extends LSOObject {

    private  AudioPlayer2 audioPlayer;
    private float audioVolume=1.0f;

    private String filePath;
    private long compStartTime;
    private long originalDurationUs;
    
    /**
     * Set by the owner through setPlaybackEndUs and read only by getDisplayDurationUs while
     * looping.
     */
    private long playbackEndUs=0;//回放结束的时间..

    private boolean playing;
    private boolean paused;
    private AtomicBoolean suspended=new AtomicBoolean(false);
    
    private CutRangeTracker  cutRange;
    private long pendingSeekUs;

    private long displayDurationUs=0;
    private AtomicBoolean looping;

    public LSOCamAudioLayer(AudioSource2 mediaInfo){
    	
    	this.compStartTime=0;
    	this.pendingSeekUs=-1;
    	this.looping=new AtomicBoolean(false);
    	
        this.filePath=mediaInfo.filePath;
        // aDuration is multiplied by one million to get microseconds. The tracker starts with the
        // full duration as its range.
        this.originalDurationUs=(long)(mediaInfo.aDuration*1000.0f*1000.0f);
        this.displayDurationUs=this.originalDurationUs;
        
        this.cutRange=new CutRangeTracker(this.displayDurationUs);
       
        this.audioPlayer=new AudioPlayer2(mediaInfo);
    }
    
    
    protected final  String getPlayerSource(){
    	if(audioPlayer !=null){
    		return audioPlayer.getOutputPath();
    	}
    	return null;
    }
    
    protected final void setPlaybackEndUs(long timeUs){
    	playbackEndUs=timeUs;
    }
    
    protected final void setPaused(boolean isPause){
    	paused=isPause;
    	
    	if(paused){
    		suspended.set(true);
			audioPlayer.pause();
		}
    	
    }
    
    /**
     * Times before compStartTime are ignored, leaving the player as it is. Past that point there
     * is no upper time check here; a negative position from getPlayPosition is what pauses the
     * player.
     */
    final void syncPlayback(long timeUs){
    	if(!suspended.get()){
			if(audioPlayer !=null){
				if(timeUs>= this.compStartTime ){
				   
					// While paused, each call pauses the player again and returns before any seek.
					if(paused == true){
							audioPlayer.pause();
		                    playing=false;
		                    return;
		               }
					
					long seekto=cutRange.getPlayPosition(timeUs-compStartTime);//加上截取的开始时间.
					if(seekto>=0){
					    if(!audioPlayer.isPlaying()){
					    	audioPlayer.seekTo(seekto);
					        audioPlayer.play();
					        playing=true;
					    }else{
					    	// rangeChanged is read and cleared here, so a range change forces one
					    	// seek and play on an already playing player. Otherwise the position
					    	// is only kept for resume.
					    	if(cutRange.rangeChanged.get()){
					    		//在剪切区间内部跳转了的. 可以再执行一次.
					    		cutRange.rangeChanged.set(false);
					            audioPlayer.seekTo(seekto);
					            audioPlayer.play();
					            playing=true;
					    	}else{
					    		pendingSeekUs = seekto; //计算出当前需要播放的时间,用于在恢复的时候，重新定位。
					    	}
					    }
					}else{
						if(playing){
							audioPlayer.pause();
				            playing=false;
				        }
					}
				}
			}
		}
    }
    
    protected final boolean isLooping(){
    	return looping.get();
    }
    
    protected final void suspend(){//暂停.
        if(!suspended.get()){
            if(audioPlayer !=null){
                suspended.set(true);
                audioPlayer.pause();
            }
        }
    }
    protected final void resume(){//继续..
        if(suspended.get()){
            if(audioPlayer !=null){
               suspended.set(false);
                // resume seeks but does not play. The next syncPlayback restarts a stopped player.
                if(pendingSeekUs >=0){
                	audioPlayer.seekTo(pendingSeekUs);
                }
            }
        }
    }
    public void setAudioVolume(float volume){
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
    	this.looping.set(isLooping);
    	if(audioPlayer !=null){
    		// The tracker and the player receive the new flag only while the player exists. The
    		// looping field itself is always stored.
    		cutRange.setLooping(isLooping);
    		audioPlayer.setLooping(isLooping);
    	}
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
    	
        // Clamps first, then requires a span of more than 300,000 us. For example, (-100,000,
        // 250,000) clamps to 0 to 250,000 and is rejected, while 0 to 400,000 is applied to both
        // tracker and player. The display duration is read back from the tracker.
        if(endTimeUs>this.originalDurationUs){
        	endTimeUs=this.originalDurationUs;
        }
        if(startTimeUs<0){
        	startTimeUs=0;
        }
        if((endTimeUs-startTimeUs)>(1000*300)){//至少也是300ms的
        	cutRange.setRange(startTimeUs, endTimeUs);
        	audioPlayer.setRange(startTimeUs, endTimeUs);
            this.displayDurationUs=this.cutRange.getEndUs()-this.cutRange.getStartUs();
        }else{
        	LSOLog.e("The minimum time is at least 300ms 裁剪至少300毫秒. ");
        }
    }


    public long getCutStartTimeUs() {
		return cutRange.getStartUs();
	}


	public long getCutEndTimeUs() {
		return cutRange.getEndUs();
	}

    public long getOriginalDurationUs(){
        return originalDurationUs;
    }

    public long getDisplayDurationUs(){ 
    	// While looping, the duration runs from compStartTime to playbackEndUs regardless of the
    	// cut range; for example, 1,000,000 to 9,000,000 gives 8,000,000.
    	if(looping.get()){
    		return (playbackEndUs-compStartTime);
    	}else{
    		return displayDurationUs;
    	}
    }
   
    @Override
    public void release(){
        super.release();
        if(audioPlayer !=null){
            audioPlayer.release();
            audioPlayer=null;
        }
    }
}
