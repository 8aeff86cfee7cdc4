/*
 * Smooths skin while keeping edges, then mixes the result in by the beauty level. The level and
 * texel step are queued uniform updates that run at the next draw, so onInit queues the stored
 * level again for each new program.
 */
package com.lansosdk.LanSongFilter;

/**
 * Skin smoothing: each pixel is averaged with eight neighbours four pixels away, weighted by how
 * close their colour is (edges keep), and mixed in by the beauty level (0 off .. 1 full).
 */
public class LanSongBeautyFilter extends LanSongFilter {

    /**
     * Samples in eight directions 45 degrees apart, four texels out. A neighbour's weight falls
     * from 1 at equal colour to 0 at colour distance 0.25; distance 0.1 gives 1 - 0.4 = 0.6. main
     * is left open so that each shader appends its own output line.
     */
    static final String SMOOTH = "varying vec2 textureCoordinate;\n"
            + "uniform highp vec2 texelStep;\n"
            + "uniform lowp float beautyLevel;\n"
            + "void main() {\n"
            + "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    lowp vec3 sum = color.rgb;\n"
            + "    lowp float weight = 1.0;\n"
            + "    for (int i = 0; i < 8; i++) {\n"
            + "        highp float a = float(i) * 0.785398;\n"
            + "        lowp vec3 s = texture2D(inputImageTexture, textureCoordinate + vec2(cos(a), sin(a)) * texelStep * 4.0).rgb;\n"
            + "        lowp float w = 1.0 - min(distance(s, color.rgb) * 4.0, 1.0);\n"
            + "        sum += s * w;\n"
            + "        weight += w;\n"
            + "    }\n"
            + "    lowp vec3 smoothed = mix(color.rgb, sum / weight, beautyLevel);\n";

    /** The smoothing shader, compiled by GlViewport.createBeautyProgram. */
    public static final String BEAUTY_FRAGMENT_SHADER = SMOOTH
            + "    gl_FragColor = vec4(smoothed, color.a);\n"
            + "}\n";

    private float beautyLevel = 1.0f;

    public LanSongBeautyFilter() {
        this(BEAUTY_FRAGMENT_SHADER);
    }

    LanSongBeautyFilter(String fragmentShader) {
        super(NO_FILTER_VERTEX_SHADER, fragmentShader);
    }

    @Override
    protected void onInit() {
        setBeautyLevel(beautyLevel);
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        // Checked before super records the size, so the step is queued only on a real change.
        if (isNewSize(width, height)) {
            setFloatVec2("texelStep", 1.0f / width, 1.0f / height);
        }
        super.onOutputSizeChanged(width, height);
    }

    public void setBeautyLevel(float level) {
        beautyLevel = level;
        setFloat("beautyLevel", level);
    }
}
