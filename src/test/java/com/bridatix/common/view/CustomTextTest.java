/*
 * Renders CustomText into bitmaps with real pixels and checks that their size, colours and alpha
 * follow the text and the style set on it, both from the direct call and through the asynchronous
 * listener. The style setters write into the loaded TextInfo, which the second test confirms.
 */
package com.bridatix.common.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.bridatix.common.bean.TextInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Native mode draws real pixels, which the colour and alpha checks need.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomTextTest {

    /**
     * The highest alpha of any pixel; 0 for a fully transparent bitmap.
     */
    private static int maxAlpha(Bitmap bitmap) {
        int max = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                max = Math.max(max, Color.alpha(bitmap.getPixel(x, y)));
            }
        }
        return max;
    }

    private static boolean hasPixel(Bitmap bitmap, int color) {
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                if (bitmap.getPixel(x, y) == color) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Longer text must widen the bitmap and a line break must make it taller; the last call must
     * not hand back the first bitmap.
     */
    @Test
    public void bitmapFollowsTheText() {
        CustomText text = new CustomText();
        text.loadTextInfo(new TextInfo("Hi"));
        Bitmap shortText = text.getTextBitmap();
        text.setContent("Hi there");
        Bitmap longText = text.getTextBitmap();
        text.setContent("Hi\nthere");
        Bitmap twoLines = text.getTextBitmap();

        assertTrue(longText.getWidth() > shortText.getWidth());
        assertTrue(twoLines.getHeight() > longText.getHeight());
        assertNotSame(shortText, text.getTextBitmap());
    }

    @Test
    public void bitmapFollowsTheStyle() throws Exception {
        TextInfo info = new TextInfo("Hello");
        CustomText text = new CustomText();
        text.loadTextInfo(info);
        text.setBorderColor(Color.TRANSPARENT);
        text.setTextColor(Color.RED);
        Bitmap plain = text.getTextBitmap();
        // With a transparent border and no background, the left edge at mid-height stays
        // transparent while some pixel of the text is pure red.
        assertEquals(Color.TRANSPARENT, plain.getPixel(0, plain.getHeight() / 2));
        assertTrue(hasPixel(plain, Color.RED));

        text.setBackgroundColor(Color.BLUE);
        text.setBorderColor(Color.GREEN);
        text.setBorderStrokeWidth(6);
        Bitmap styled = text.getTextBitmap();
        assertEquals(Color.BLUE, styled.getPixel(styled.getWidth() / 2, 1));
        assertTrue(hasPixel(styled, Color.GREEN));
        // A border 6 pixels wide must make the bitmap wider than the plain one.
        assertTrue(styled.getWidth() > plain.getWidth());
        // the style is the loaded TextInfo itself
        assertEquals(Color.BLUE, info.getBackgroundColor());

        text.setBackgroundColor(Color.TRANSPARENT);
        text.setBorderColor(Color.TRANSPARENT);
        // With background and border transparent again, a text alpha of 100 must make the most
        // opaque pixel's alpha 100, give or take 1.
        text.setTextAlpha(100);
        CountDownLatch done = new CountDownLatch(1);
        Bitmap[] async = new Bitmap[1];
        // The asynchronous variant reports through a listener; the latch waits up to ten seconds
        // for success or error.
        text.getTextBitmapAsync(new CustomText.OnCreateBitmapListener() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                async[0] = bitmap;
                done.countDown();
            }

            @Override
            public void onError() {
                done.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals(100, maxAlpha(async[0]), 1);
    }
}
