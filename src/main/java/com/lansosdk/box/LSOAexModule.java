package com.lansosdk.box;

import com.lansosdk.aex.AexCompositionHolder;
import com.lansosdk.aex.LSOAexImage;
import com.lansosdk.aex.LSOAexText;
import com.lansosdk.aex.parser.TemplateParser;

import java.util.List;

/**
 * An AEX template and what plays with it: an optional video under it, a background with its own
 * sound, or an audio file.
 */
public class LSOAexModule {
    AexCompositionHolder aexJson;
    String audioPath;
    FrameProvider backgroundSource;
    AudioSource2 videoSource;
    /**
     * Volume of the module's audio, 1.0 unless changed.
     */
    private float audioVolume = 1.0f;

    public LSOAexModule(String jsonPath) throws Exception {
        // Parse errors from the template are thrown on to the caller.
        aexJson = new AexCompositionHolder(TemplateParser.parseAex(jsonPath));
    }

    public List<LSOAexImage> getAexImageList() {
        return aexJson.getImages();
    }

    public List<LSOAexText> getAexTextList() {
        return aexJson.composition.getTexts();
    }

    public float getAudioVolume() {
        return audioVolume;
    }
}
