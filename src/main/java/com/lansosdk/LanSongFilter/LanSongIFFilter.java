package com.lansosdk.LanSongFilter;

/**
 * Base of the named colour looks of the filter lists: a shader that grades each pixel by a short
 * GLSL body working on c (the colour), luma (its grey) and vig (1 in the centre, 0.5 in the
 * corners). The looks are computed, so they need no look-up images.
 */
class LanSongIFFilter extends LanSongFilter {

    /**
     * grade goes into main as it is, so it must be valid GLSL statements ending in a semicolon.
     */
    LanSongIFFilter(String name, String grade) {
        // vig is 1 up to 0.3 from the centre; the corners, about 0.71 away, get roughly 0.55.
        super(NO_FILTER_VERTEX_SHADER, "varying vec2 textureCoordinate;\n"
                + "void main() {\n"
                + "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
                + "    lowp vec3 c = color.rgb;\n"
                + "    lowp float luma = dot(c, vec3(0.299, 0.587, 0.114));\n"
                + "    lowp float vig = 1.0 - 0.5 * smoothstep(0.3, 0.8, distance(textureCoordinate, vec2(0.5)));\n"
                + "    " + grade + "\n"
                + "    gl_FragColor = vec4(clamp(c, 0.0, 1.0), color.a);\n"
                + "}\n");
        this.filterName = name;
    }
}
