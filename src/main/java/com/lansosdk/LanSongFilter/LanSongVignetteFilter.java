/*
 * Each pixel is pulled towards black by how far it lies from the texture centre. The two limits
 * live in fields and reach the shader as uniforms when onInit runs. setVignetteStart keeps the
 * field and the uniform in step; vignetteEnd is sent only from onInit.
 */
package com.lansosdk.LanSongFilter;

/**
 * Darkens towards the corners: from vignetteStart (distance from the centre, in texture units) the
 * picture fades to black at vignetteEnd.
 */
public class LanSongVignetteFilter extends LanSongFilter {

    /**
     * smoothstep gives 0 up to vignetteStart and 1 from vignetteEnd. With the defaults 0.3 and
     * 0.75, a corner at distance about 0.707 gets about 0.97 darkness. Alpha passes through
     * unchanged.
     */
    public static final String VIGNETTE_FRAGMENT_SHADER = "varying vec2 textureCoordinate;\n"
            + "uniform lowp float vignetteStart;\n"
            + "uniform lowp float vignetteEnd;\n"
            + "void main() {\n"
            + "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    lowp float d = distance(textureCoordinate, vec2(0.5));\n"
            + "    lowp float dark = smoothstep(vignetteStart, vignetteEnd, d);\n"
            + "    gl_FragColor = vec4(mix(color.rgb, vec3(0.0), dark), color.a);\n"
            + "}\n";

    private float vignetteStart = 0.3f;
    private float vignetteEnd = 0.75f;

    public LanSongVignetteFilter() {
        super(NO_FILTER_VERTEX_SHADER, VIGNETTE_FRAGMENT_SHADER);
    }

    @Override
    protected void onInit() {
        // Sends the stored values once the program exists, so the defaults take effect.
        setVignetteStart(vignetteStart);
        setFloat("vignetteEnd", vignetteEnd);
    }

    public void setVignetteStart(float start) {
        vignetteStart = start;
        setFloat("vignetteStart", start);
    }
}
