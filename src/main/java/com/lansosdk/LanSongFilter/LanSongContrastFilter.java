/*
 * Moves each colour channel away from 0.5 by the contrast factor; for example, contrast 2 turns
 * 0.6 into 0.7 and 0.3 into 0.1, while contrast 0 gives flat grey.
 */
package com.lansosdk.LanSongFilter;

/**
 * Scales each channel around mid grey: 0 flat grey, 1 unchanged, 2 twice the contrast.
 */
public class LanSongContrastFilter extends LanSongFilter {

    public static final String CONTRAST_FRAGMENT_SHADER = "varying vec2 textureCoordinate;\n"
            + "uniform lowp float contrast;\n"
            + "void main() {\n"
            + "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    gl_FragColor = vec4((color.rgb - vec3(0.5)) * contrast + vec3(0.5), color.a);\n"
            + "}\n";

    /**
     * The range fields are advertised only; setContrast queues any value unchanged.
     */
    public final float minValue = 0.0f;
    public final float defaultValue = 1.0f;
    public final float maxValue = 2.0f;
    private float contrast = defaultValue;

    public LanSongContrastFilter() {
        super(NO_FILTER_VERTEX_SHADER, CONTRAST_FRAGMENT_SHADER);
    }

    @Override
    protected void onInit() {
        // The uniform is queued again after each init so a new program starts with the stored
        // contrast.
        setContrast(contrast);
    }

    public void setContrast(float contrast) {
        this.contrast = contrast;
        setFloat("contrast", contrast);
    }
}
