package com.lansosdk.LanSongFilter;

/**
 * Draws the picture through an orthographic projection of the frame's aspect: the engine stretches
 * the quad's y by height/width for this filter, and the projection maps it back, so the picture
 * keeps its proportions.
 */
public class LanSongTransformFilter extends LanSongFilter {

    /**
     * Only y is corrected. x, z and the texture coordinates pass through unchanged, and w is
     * forced to 1.
     */
    public static final String TRANSFORM_VERTEX_SHADER = "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "uniform float aspect;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main() {\n"
            + "    gl_Position = vec4(position.x, position.y / aspect, position.z, 1.0);\n"
            + "    textureCoordinate = inputTextureCoordinate.xy;\n"
            + "}\n";

    public LanSongTransformFilter() {
        super(TRANSFORM_VERTEX_SHADER, "varying vec2 textureCoordinate;\n"
                + "void main() {\n"
                + "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"
                + "}\n");
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        if (isNewSize(width, height) && width > 0) {
            // width > 0 keeps the division defined, and a zero width leaves the old aspect. A
            // 1280x720 output gives 0.5625, so the shader divides y by 0.5625 and undoes the
            // stretch.
            setFloat("aspect", (float) height / width);
        }
        super.onOutputSizeChanged(width, height);
    }
}
