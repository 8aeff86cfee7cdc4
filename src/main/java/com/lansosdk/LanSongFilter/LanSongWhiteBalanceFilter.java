package com.lansosdk.LanSongFilter;

/**
 * Colour temperature in kelvin: below 5000 the picture turns cooler (bluer), above it warmer.
 */
public class LanSongWhiteBalanceFilter extends LanSongFilter {

    public static final String WHITE_BALANCE_FRAGMENT_SHADER = "varying vec2 textureCoordinate;\n"
            + "uniform lowp float warmth;\n"
            + "void main() {\n"
            + "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    gl_FragColor = vec4(clamp(color.rgb + vec3(warmth, 0.25 * warmth, -warmth), 0.0, 1.0), color.a);\n"
            + "}\n";

    /**
     * These bounds give warmth from -0.15 at 3000 K to +0.15 at 7000 K.
     */
    public final float minTemperatureValue = 3000.0f;
    public final float defaultTemperatureValue = 5000.0f;
    public final float maxTemperatureValue = 7000.0f;
    private float temperature = defaultTemperatureValue;

    public LanSongWhiteBalanceFilter() {
        super(NO_FILTER_VERTEX_SHADER, WHITE_BALANCE_FRAGMENT_SHADER);
    }

    @Override
    protected void onInit() {
        // Re-applies the stored temperature when the program is built. Before any call it is 5000
        // K, which is warmth 0.
        setTemperature(temperature);
    }

    /** Each 2000 K from 5000 K shifts red and blue by 0.15 in opposite directions. */
    public void setTemperature(float temperature) {
        this.temperature = temperature;
        // For example, 6000 K gives warmth 0.075: red +0.075, green about +0.019, blue -0.075.
        setFloat("warmth", (temperature - defaultTemperatureValue) / 2000.0f * 0.15f);
    }
}
