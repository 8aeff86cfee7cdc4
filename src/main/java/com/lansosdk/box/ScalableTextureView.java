/*
 * TextureView whose size is computed by a MeasureHelper from the video size set on it. Each change
 * calls requestLayout, so onMeasure asks the helper again.
 */
package com.lansosdk.box;

import android.content.Context;
import android.view.TextureView;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

/**
 * 类似VideoView的TextureView; 按不同的方式进行缩放显示
 */
public class ScalableTextureView extends TextureView {

    private MeasureHelper scaleHelper;

    public ScalableTextureView(Context context) {
        super(context);
        scaleHelper = new MeasureHelper(this);
    }

    public final void refresh() {
        scaleHelper.refresh();
        requestLayout();
    }

    public final void setVideoSize(int videoWidth, int videoHeight) {
        // Zero or negative sizes are ignored and trigger no layout.
        if (videoWidth > 0 && videoHeight > 0) {
            scaleHelper.setVideoSize(videoWidth, videoHeight);
            requestLayout();
        }
    }

    public final void reset() {
        scaleHelper.reset();
        // Also resets any view rotation to 0 degrees.
        setRotation(0);
    }

    public final void stop() {
        scaleHelper.stop();
        requestLayout();
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        // Reports this subclass name to accessibility services instead of TextureView's.
        event.setClassName(ScalableTextureView.class.getName());
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(ScalableTextureView.class.getName());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure is not called, so setMeasuredDimension with the helper's result is
        // required here; Android throws if onMeasure ends without it.
        scaleHelper.doMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(scaleHelper.getMeasuredWidth(), scaleHelper.getMeasuredHeight());
    }

}
