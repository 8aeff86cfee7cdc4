/*
 * Scales red, green and blue by 2 to the power of the exposure. Exposure 1 turns a channel of 0.3
 * into 0.6, and -1 turns it into 0.15.
 */
package com.lansosdk.LanSongFilter;

/**
 * Multiplies the colour by 2^exposure (exposure in stops: -1 half, 0 unchanged, 1 double).
 */
public class LanSongExposureFilter extends LanSongFilter {

    public static final String EXPOSURE_FRAGMENT_SHADER = "varying vec2 textureCoordinate;\n"
            + "uniform lowp float exposure;\n"
            + "void main() {\n"
            + "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    gl_FragColor = vec4(color.rgb * pow(2.0, exposure), color.a);\n"
            + "}\n";

    /**
     * These bounds are advertised only; setExposure passes any value through to the shader.
     */
    public final float minValue = -1.0f;
    public final float defaultValue = 0.0f;
    public final float maxValue = 1.0f;
    private float exposure = defaultValue;

    public LanSongExposureFilter() {
        super(NO_FILTER_VERTEX_SHADER, EXPOSURE_FRAGMENT_SHADER);
    }

    @Override
    protected void onInit() {
        // The stored exposure is queued again after init so the new program does not draw with its
        // default uniform.
        setExposure(exposure);
    }

    public void setExposure(float exposure) {
        this.exposure = exposure;
        setFloat("exposure", exposure);
    }
}
