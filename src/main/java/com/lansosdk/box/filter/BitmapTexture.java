package com.lansosdk.box.filter;

import android.graphics.Bitmap;

import com.lansosdk.LanSongFilter.LanSongFilter;

/**
 * Lays a bitmap over the picture, stretched to the frame, by the bitmap's own alpha.
 */
public class BitmapTexture extends LanSongFilter {

    public static final String BITMAP_TEXTURE_FRAGMENT_SHADER = "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture2;\n"
            + "void main() {\n"
            + "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    lowp vec4 over = texture2D(inputImageTexture2, vec2(textureCoordinate.x, 1.0 - textureCoordinate.y));\n"
            + "    gl_FragColor = mix(color, over, over.a);\n"
            + "}\n";

    public BitmapTexture() {
        super(NO_FILTER_VERTEX_SHADER, BITMAP_TEXTURE_FRAGMENT_SHADER);
    }

    /** Uploads the bitmap at the next draw; recycle frees it once it is on the GPU. */
    public void setBitmapWithRecycle(Bitmap bitmap, boolean recycle) {
        setSecondBitmap(bitmap, recycle);
    }
}
