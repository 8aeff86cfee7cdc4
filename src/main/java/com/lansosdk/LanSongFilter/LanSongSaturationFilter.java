/*
 * Mixes each pixel between its luminance and its colour by the saturation factor; factors above 1
 * push colours further from grey.
 */
package com.lansosdk.LanSongFilter;

/**
 * Mixes each pixel with its grey: 0 grey, 1 unchanged, 2 twice as saturated.
 */
public class LanSongSaturationFilter extends LanSongFilter {

    /**
     * Example with saturation 0.5 and pure red: the luminance is 0.2125, so the pixel becomes
     * 0.606, 0.106, 0.106.
     */
    public static final String SATURATION_FRAGMENT_SHADER = "varying vec2 textureCoordinate;\n"
            + "uniform lowp float saturation;\n"
            + "void main() {\n"
            + "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    lowp float luma = dot(color.rgb, vec3(0.2125, 0.7154, 0.0721));\n"
            + "    gl_FragColor = vec4(mix(vec3(luma), color.rgb, saturation), color.a);\n"
            + "}\n";

    /**
     * These bounds are advertised only; setSaturation queues any value as given.
     */
    public final float minValue = 0.0f;
    public final float defaultValue = 1.0f;
    public final float maxValue = 2.0f;
    private float saturation = defaultValue;

    public LanSongSaturationFilter() {
        super(NO_FILTER_VERTEX_SHADER, SATURATION_FRAGMENT_SHADER);
    }

    @Override
    protected void onInit() {
        // A new program starts with default uniforms, so the stored saturation is queued again.
        setSaturation(saturation);
    }

    public void setSaturation(float saturation) {
        this.saturation = saturation;
        setFloat("saturation", saturation);
    }
}
