/*
 * Measures a view so a video keeps its aspect ratio inside the space the parent allows.
 * setVideoSize stores the source size, doMeasure turns it and the measure specs into a size, and
 * the getters return that size. refresh only zeroes the stored result, while reset and stop also
 * drop the video size, so the next doMeasure uses the view's default size.
 */
package com.lansosdk.box;

import android.view.View;

/**
 * 视频画面的测量: 保持视频的宽高比, 放在父布局给的范围内(居中适应).
 */
public class MeasureHelper {

    private final View view;  // the view being measured
    private int videoWidth;
    private int videoHeight;
    private int measuredWidth;
    private int measuredHeight;

    public MeasureHelper(View view) {
        this.view = view;
    }

    public void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
    }

    /** 视频尺寸不变, 下次测量重新计算. */
    public void refresh() {
        measuredWidth = 0;
        measuredHeight = 0;
    }

    /** 忘掉视频尺寸: 按父布局的大小测量. */
    public void reset() {
        setVideoSize(0, 0);
        refresh();
    }

    public void stop() {
        reset();
    }

    public void doMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Without a video size these defaults are kept: the spec's size for AT_MOST or EXACTLY,
        // and 0 for UNSPECIFIED.
        int width = View.getDefaultSize(videoWidth, widthMeasureSpec);
        int height = View.getDefaultSize(videoHeight, heightMeasureSpec);
        if (videoWidth > 0 && videoHeight > 0) {
            int maxWidth = View.MeasureSpec.getMode(widthMeasureSpec) == View.MeasureSpec.UNSPECIFIED
                    ? videoWidth : View.MeasureSpec.getSize(widthMeasureSpec);
            int maxHeight = View.MeasureSpec.getMode(heightMeasureSpec) == View.MeasureSpec.UNSPECIFIED
                    ? videoHeight : View.MeasureSpec.getSize(heightMeasureSpec);
            // Compares the two ratios by cross-multiplying in long so large sizes cannot overflow.
            // For example, a 1920x1080 video in a 1080x1920 box gives 1920*1920 > 1080*1080, so
            // width is 1080 and height is 1080*1080/1920 = 607.
            if ((long) videoWidth * maxHeight > (long) maxWidth * videoHeight) {
                width = maxWidth;
                height = (int) ((long) maxWidth * videoHeight / videoWidth);
            } else {
                height = maxHeight;
                width = (int) ((long) maxHeight * videoWidth / videoHeight);
            }
        }
        measuredWidth = width;
        measuredHeight = height;
    }

    public int getMeasuredWidth() {
        return measuredWidth;
    }

    public int getMeasuredHeight() {
        return measuredHeight;
    }
}
