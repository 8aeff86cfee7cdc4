/*
 * Adds one brightness value to red, green and blue, leaving alpha; for example, 0.2 turns a
 * channel of 0.5 into 0.7.
 */
package com.lansosdk.LanSongFilter;

/**
 * Adds brightness (-1 black .. 0 unchanged .. 1 white) to each colour channel.
 */
public class LanSongBrightnessFilter extends LanSongFilter {

    public static final String BRIGHTNESS_FRAGMENT_SHADER = "varying vec2 textureCoordinate;\n"
            + "uniform lowp float brightness;\n"
            + "void main() {\n"
            + "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    gl_FragColor = vec4(color.rgb + vec3(brightness), color.a);\n"
            + "}\n";

    /**
     * The range fields are only advertised values; setBrightness stores and queues any float it is
     * given.
     */
    public final float minValue = -1.0f;
    public final float defaultValue = 0.0f;
    public final float maxValue = 1.0f;
    private float brightness = defaultValue;

    public LanSongBrightnessFilter() {
        super(NO_FILTER_VERTEX_SHADER, BRIGHTNESS_FRAGMENT_SHADER);
    }

    @Override
    protected void onInit() {
        // A freshly compiled program starts with default uniforms, so the stored value is queued
        // again for the first draw.
        setBrightness(brightness);
    }

    public void setBrightness(float brightness) {
        this.brightness = brightness;
        setFloat("brightness", brightness);
    }
}
