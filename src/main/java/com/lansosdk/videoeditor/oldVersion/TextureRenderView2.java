package com.lansosdk.videoeditor.oldVersion;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * A TextureView a player draws into, measured to the video's aspect ratio.
 * Display ratio 0 fits the video inside the parent keeping its aspect ratio; any other value
 * fills the space the parent gives.
 */
public class TextureRenderView2 extends TextureView {

    private int videoWidth;
    private int videoHeight;
    private int displayRatio;

    public TextureRenderView2(Context context) {
        super(context);
    }

    public TextureRenderView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
    }

    public void setDisplayRatio(int ratio) {
        displayRatio = ratio;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Under an UNSPECIFIED spec this gives the video size, otherwise the size the parent
        // offers.
        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        int height = getDefaultSize(videoHeight, heightMeasureSpec);
        // An unknown video size or zero space skips fitting and takes the parent's size.
        if (displayRatio == 0 && videoWidth > 0 && videoHeight > 0 && width > 0 && height > 0) {
            // The side that would overflow is shrunk: width/height against videoWidth/videoHeight,
            // compared in long so large sizes don't overflow.
            if ((long) videoWidth * height > (long) width * videoHeight) {
                // E.g. 1080×1920 space with 1920×1080 video: 1920·1920 > 1080·1080, so height
                // becomes 1080·1080/1920 = 607.
                height = (int) ((long) width * videoHeight / videoWidth);
            } else {
                width = (int) ((long) height * videoWidth / videoHeight);
            }
        }
        setMeasuredDimension(width, height);
    }
}
