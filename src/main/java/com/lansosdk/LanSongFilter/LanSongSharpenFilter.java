/*
 * Sharpens or softens with a four-neighbour Laplacian. The pixel is weighted 1 + 4s and each
 * neighbour -s, so flat areas stay unchanged at any sharpness. The texel step follows the output
 * size, and the sharpness is queued again whenever a new program is initialised.
 */
package com.lansosdk.LanSongFilter;

/**
 * Sharpens by subtracting the four neighbours (sharpness above 0) or blurs towards them (below 0).
 */
public class LanSongSharpenFilter extends LanSongFilter {

    /**
     * Example: with s = 0.5, a pixel of 0.6 beside neighbours of 0.4 gives 1.8 - 0.8 = 1.0. With s
     * = -0.25 the same pixel becomes 0.4, the plain average of its neighbours.
     */
    public static final String SHARPEN_FRAGMENT_SHADER = "varying vec2 textureCoordinate;\n"
            + "uniform highp vec2 texelStep;\n"
            + "uniform lowp float sharpness;\n"
            + "void main() {\n"
            + "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    lowp vec3 around = texture2D(inputImageTexture, textureCoordinate - vec2(texelStep.x, 0.0)).rgb\n"
            + "        + texture2D(inputImageTexture, textureCoordinate + vec2(texelStep.x, 0.0)).rgb\n"
            + "        + texture2D(inputImageTexture, textureCoordinate - vec2(0.0, texelStep.y)).rgb\n"
            + "        + texture2D(inputImageTexture, textureCoordinate + vec2(0.0, texelStep.y)).rgb;\n"
            + "    gl_FragColor = vec4(color.rgb * (1.0 + 4.0 * sharpness) - around * sharpness, color.a);\n"
            + "}\n";

    public final float minValue = -1.0f;
    public final float defaultValue = 0.0f;
    public final float maxValue = 1.0f;
    private float sharpness = defaultValue;

    public LanSongSharpenFilter() {
        super(NO_FILTER_VERTEX_SHADER, SHARPEN_FRAGMENT_SHADER);
    }

    @Override
    protected void onInit() {
        // The stored sharpness is queued again so the newly compiled program starts with it rather
        // than its default.
        setSharpness(sharpness);
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        // Checked before super records the new size, so the texel step is queued only when the
        // size really changes.
        if (isNewSize(width, height)) {
            setFloatVec2("texelStep", 1.0f / width, 1.0f / height);
        }
        super.onOutputSizeChanged(width, height);
    }

    public void setSharpness(float sharpness) {
        this.sharpness = sharpness;
        setFloat("sharpness", sharpness);
    }
}
