package com.lansosdk.LanSongFilter;

import java.nio.ByteBuffer;

/**
 * Masks the picture with a second texture: what the mask covers (its alpha) stays, the rest turns
 * transparent.
 */
public class LanSongMaskBlendFilter extends LanSongFilter {

    /**
     * Example: a mask alpha of 0.5 halves all four channels, colour and alpha alike.
     */
    public static final String MASK_BLEND_FRAGMENT_SHADER = "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture2;\n"
            + "void main() {\n"
            + "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    gl_FragColor = color * texture2D(inputImageTexture2, textureCoordinate).a;\n"
            + "}\n";

    public LanSongMaskBlendFilter() {
        super(NO_FILTER_VERTEX_SHADER, MASK_BLEND_FRAGMENT_SHADER);
    }

    /** A texture the caller keeps (drawn by another layer) as the mask. */
    public void setSecondTextureId(int textureId) {
        setSecondTexture(textureId);
    }

    /** RGBA pixels of width x height as the mask, uploaded at the next draw. */
    public void setByteBuffer(ByteBuffer pixels, int width, int height) {
        // The buffer is read only when the next draw runs, so the caller must not reuse it before
        // then.
        setSecondPixels(pixels, width, height);
    }
}
