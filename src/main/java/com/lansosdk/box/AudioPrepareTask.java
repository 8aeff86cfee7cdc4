/*
 * Chooses the audio file for a composition: the source path is kept unless the probed codec is not
 * AAC or the speed is not 1.0, in which case a tempo-converted copy replaces it and is listed as a
 * temp file.
 */
package com.lansosdk.box;

final class AudioPrepareTask implements Runnable {
    private AECompositionRunnable composition;

    AudioPrepareTask( AECompositionRunnable composition) {
        this.composition = composition;
    }

    @Override
    public final void run() {
        // Default result, which stays in place when the probe fails; onAudioPrepared runs in every
        // case.
        composition.preparedAudioPath = composition.audioPath;

        AudioSource2 aInfo=new AudioSource2(composition.audioPath);
        if (aInfo.prepare()) {
            if( (!"aac".equals(aInfo.aCodecName)) || composition.audioSpeed!=1.0f){
                composition.tempoProcessor=new AudioTempoProcessor();
                composition.preparedAudioPath = composition.tempoProcessor.convertAudio(composition.audioPath, composition.audioSpeed);
                composition.tempFiles.add(composition.preparedAudioPath);
            }
        }
        composition.onAudioPrepared();
    }
}
