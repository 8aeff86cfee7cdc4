/*
 * Drains the recorder's shared queue of captured microphone chunks on its own thread, scaling
 * volume when it is not 1.0, and passes each chunk to the recorder's writeAudio until started
 * turns false.
 */
package com.lansosdk.box;

/**
 * 音量调整和编码写入在这里完成.
 *
 */
 final class AudioProcessThread extends Thread{
	private MicRecorder owner;
	AudioProcessThread(MicRecorder _parent) {
		super();
		owner=_parent;
	}
	@Override
	public final void run() {
		while (owner.started) {
			if(!owner.audioQueue.isEmpty()){
				TimestampedData data=owner.audioQueue.poll();
				if(owner.dataSink!=null){
					if(data.data!=null && owner.volume!=1.0f){
						byte[] dataNew=new byte[data.data.length];
						BridaTixAudio.audio1(2, data.data, owner.volume, dataNew);
						owner.writeAudio(dataNew);
					}else{
						owner.writeAudio(data.data);
					}
				}
			}else{
				try {
					// An empty queue sleeps 1 ms before checking again.
					Thread.sleep(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
