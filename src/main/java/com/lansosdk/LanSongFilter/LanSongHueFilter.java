/*
 * Turns each colour about the grey axis by the axis-angle rotation formula, then clamps to 0..1,
 * so grey pixels never change.
 */
package com.lansosdk.LanSongFilter;

/**
 * Rotates the hue around the grey axis; a hue of 1 turns it by 180 degrees, -1 by -180.
 */
public class LanSongHueFilter extends LanSongFilter {

    /**
     * k is the unit vector along the grey diagonal, 1/sqrt(3) per channel.
     */
    public static final String HUE_FRAGMENT_SHADER = "varying vec2 textureCoordinate;\n"
            + "uniform highp float hueAngle;\n"
            + "void main() {\n"
            + "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    highp vec3 k = vec3(0.57735);\n"
            + "    highp float c = cos(hueAngle);\n"
            + "    highp vec3 rgb = color.rgb * c + cross(k, color.rgb) * sin(hueAngle) + k * dot(k, color.rgb) * (1.0 - c);\n"
            + "    gl_FragColor = vec4(clamp(rgb, 0.0, 1.0), color.a);\n"
            + "}\n";

    private float hue;

    public LanSongHueFilter() {
        super(NO_FILTER_VERTEX_SHADER, HUE_FRAGMENT_SHADER);
    }

    @Override
    protected void onInit() {
        // Queues the stored hue again after init so a newly compiled program starts with it.
        setHue(hue);
    }

    public void setHue(float hue) {
        this.hue = hue;
        // Maps the hue to radians by multiplying by pi; 0.5 gives about 1.571, a quarter turn.
        setFloat("hueAngle", (float) (hue * Math.PI));
    }
}
