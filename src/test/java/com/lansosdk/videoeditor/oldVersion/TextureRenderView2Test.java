/*
 * Checks how the render view sizes itself for a video under different display ratios, by measuring
 * it inside an exact 1000x1000 box.
 */
package com.lansosdk.videoeditor.oldVersion;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TextureRenderView2Test {

    /**
     * requestLayout drops the previous measurement, so every call measures again; the result comes
     * back as "width x height" text for a direct comparison.
     */
    private static String measure(TextureRenderView2 view, int width, int height) {
        view.requestLayout();
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        return view.getMeasuredWidth() + "x" + view.getMeasuredHeight();
    }

    @Test
    public void ratioZeroFitsTheVideoInsideOtherRatiosFill() {
        TextureRenderView2 view = new TextureRenderView2(RuntimeEnvironment.getApplication());
        view.setVideoSize(1280, 720);
        view.setDisplayRatio(0);
        // Ratio 0 keeps 16:9 inside the box: 1000 wide gives 1000*720/1280 = 562.5, truncated to
        // 562 high. The portrait video mirrors this, and ratio 2 fills the whole box.
        assertEquals("1000x562", measure(view, 1000, 1000));
        view.setVideoSize(720, 1280);
        assertEquals("562x1000", measure(view, 1000, 1000));
        view.setDisplayRatio(2);
        assertEquals("1000x1000", measure(view, 1000, 1000));
    }
}
