package com.lansosdk.box.filter;

import com.lansosdk.LanSongFilter.LanSongFilter;

/**
 * Follows the keying: takes the green spill off the edges that stay (green no brighter than the
 * larger of red and blue).
 */
public class GreenMattingBlendFilter extends LanSongFilter {

    public static final String GREEN_MATTING_BLEND_FRAGMENT_SHADER = "varying vec2 textureCoordinate;\n"
            + "void main() {\n"
            + "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    gl_FragColor = vec4(color.r, min(color.g, max(color.r, color.b)), color.b, color.a);\n"
            + "}\n";

    public GreenMattingBlendFilter() {
        super(NO_FILTER_VERTEX_SHADER, GREEN_MATTING_BLEND_FRAGMENT_SHADER);
    }
}
