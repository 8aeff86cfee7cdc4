/*
 * Builds one pass of a separable blur. Its fragment shader sums nine taps along one axis, each
 * scaled by the GLSL weight spliced into the loop. The step uniform is queued to run at the next
 * draw, whenever the output size changes or the factor is set.
 */
package com.lansosdk.LanSongFilter;

/**
 * One direction of a separable blur: nine taps along x or y, spaced blurFactor pixels apart,
 * weighted by the given GLSL expression of the tap index i (-4..4).
 */
class BlurPass extends LanSongFilter {

    private final boolean horizontal;
    private float blurFactor;

    BlurPass(String weight, boolean horizontal, float blurFactor) {
        super(NO_FILTER_VERTEX_SHADER, "varying vec2 textureCoordinate;\n"
                + "uniform highp vec2 blurStep;\n"
                + "void main() {\n"
                + "    lowp vec4 sum = vec4(0.0);\n"
                + "    for (int i = -4; i <= 4; i++) {\n"
                + "        sum += texture2D(inputImageTexture, textureCoordinate + float(i) * blurStep) * (" + weight + ");\n"
                + "    }\n"
                + "    gl_FragColor = sum;\n"
                + "}\n");
        this.horizontal = horizontal;
        this.blurFactor = blurFactor;
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        // Checked before super stores the new size, which would otherwise make every size look
        // unchanged.
        boolean changed = isNewSize(width, height);
        super.onOutputSizeChanged(width, height);
        if (changed) {
            updateStep();
        }
    }

    void setBlurFactor(float factor) {
        blurFactor = factor;
        updateStep();
    }

    private void updateStep() {
        // init resets the size to 0, so no step is queued until a size is known. For example, a
        // factor of 2 at width 720 gives an x step of 2 / 720 ≈ 0.0028.
        if (outputWidth > 0 && outputHeight > 0) {
            setFloatVec2("blurStep", horizontal ? blurFactor / outputWidth : 0f,
                    horizontal ? 0f : blurFactor / outputHeight);
        }
    }
}
