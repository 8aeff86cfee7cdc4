/*
 * Draws the frame of a mask animation, selected by time since startUs, over an input texture
 * through MaskEffectRenderer. When no renderer exists or the time falls outside the mask's
 * duration, it returns the input texture unchanged.
 */
package com.lansosdk.box;

/**
 * 转场的遮罩动画: 按时间选遮罩的帧, 画到输入的纹理上; 没有遮罩时原样返回.
 */
public class EffectProcessor {

    private MaskEffectRenderer renderer;
    private EffectJsonParser parser;
    private long startUs;

    public void setParser(EffectJsonParser parser) {
        release();
        this.parser = parser;
        // A null or invalid parser leaves renderer null, so process passes textures through.
        if (parser != null && parser.isValid()) {
            renderer = new MaskEffectRenderer();
            renderer.setParser(parser);
        }
    }

    /** 遮罩从startUs开始. */
    public void seekTo(long startUs) {
        this.startUs = startUs;
    }

    public void reset() {
        startUs = 0;
    }

    /**
     * @return 画好的纹理; 没有遮罩或不在遮罩的时长内时, 返回输入的纹理
     */
    public int process(int textureId, int width, int height, long timeUs) {
        if (renderer == null || parser.getDuration() <= 0) {
            return textureId;
        }
        long t = timeUs - startUs;
        if (t < 0 || t >= parser.getDuration()) {
            return textureId;
        }
        // With a duration of 2_000_000, 50 frames and t = 500_000, this gives 0.25 * 50 = 12.5,
        // truncated to frame 12.
        int index = (int) ((float) t / parser.getDuration() * renderer.getFrameCount());
        return renderer.renderFrame(textureId, width, height, index);
    }

    public void release() {
        if (renderer != null) {
            // The parser is kept, so setParser must be called again to draw masks after release.
            renderer.release();
            renderer = null;
        }
    }
}
