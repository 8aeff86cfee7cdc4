/*
 * Draws a 640x100 progress view into a bitmap twice, before and after setting progress equal to
 * its maximum, and checks that the centre pixel of a full bar is clearly red.
 */
package com.bridatix.common.view;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TimeProgressViewTest {
    @Test
    public void aFullRecordingStillShowsItsRedProgress() {
        TimeProgressView v = new TimeProgressView(RuntimeEnvironment.getApplication());
        v.setMaxTime(15);
        v.measure(View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 640, 100);
        Bitmap b = Bitmap.createBitmap(640, 100, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        // 15 × 1000 × 1000 = 15,000,000, the value this test pairs with a maximum of 15 to mean a
        // full recording.
        v.setProgress(15L * 1000 * 1000);
        // The bitmap is cleared to black first, so any red at the centre can only come from this
        // second draw.
        b.eraseColor(Color.BLACK);
        v.draw(new Canvas(b));
        int p = b.getPixel(320, 50);
        // Red must beat green by more than 40. For example, 0xFFFF0000 passes because 255 > 0 +
        // 40. The pixel's hex value is the failure message.
        assertTrue(Integer.toHexString(p), Color.red(p) > Color.green(p) + 40);
    }
}
