package com.lansosdk.box.filter;

import com.lansosdk.LanSongFilter.LanSongFilter;

/**
 * Green-screen keying: pixels whose green stands out above red and blue by more than the threshold
 * turn transparent, with a soft edge. The level (1..100, default 70) is how much green is keyed:
 * the threshold is 0.5 * (1 - level / 100).
 */
public class GreenMattingFilter extends LanSongFilter {

    public static final String GREEN_MATTING_FRAGMENT_SHADER = "varying vec2 textureCoordinate;\n"
            + "uniform lowp float threshold;\n"
            + "void main() {\n"
            + "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    lowp float green = color.g - max(color.r, color.b);\n"
            + "    gl_FragColor = color * (1.0 - smoothstep(threshold, threshold + 0.1, green));\n"
            + "}\n";

    private int level = 70;

    public GreenMattingFilter() {
        super(NO_FILTER_VERTEX_SHADER, GREEN_MATTING_FRAGMENT_SHADER);
    }

    @Override
    protected void onInit() {
        // The stored level (70 unless set) is applied at init.
        setLevel(level);
    }

    public void setLevel(int level) {
        this.level = level;
        // For example, level 70 gives 0.15 and level 100 gives 0. The level is not clamped.
        setFloat("threshold", 0.5f * (1f - level / 100f));
    }
}
