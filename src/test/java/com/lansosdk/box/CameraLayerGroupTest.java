package com.lansosdk.box;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The camera screens' layer list: changes wait for the render pass and apply in a fixed order,
 * and a touch finds the top layer under it.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraLayerGroupTest {

    /** A 100x100 picture layer in a 720x1280 composition shown 1:1. */
    private static CamBitmapLayer picture() {
        Bitmap bmp = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        CamBitmapLayer layer = new CamBitmapLayer(new BitmapSource(bmp, false));
        // The view size equals the composition size, so layer coordinates are view pixels.
        layer.setViewSize(720, 1280, 720, 1280);
        return layer;
    }

    @Test
    public void changesWaitForThePassAndApplyInOrder() {
        LayerGroup group = new LayerGroup();
        CamBitmapLayer a = picture();
        CamBitmapLayer b = picture();
        group.addPendingLayer(a);
        group.addPendingLayer(b);
        // Added layers stay pending until the render pass applies them.
        assertTrue(group.getLayers().isEmpty());
        // Returns true when something was applied and false when nothing was pending.
        assertTrue(group.applyPendingChanges());
        assertEquals(Arrays.asList(a, b), group.getLayers());
        assertFalse(group.applyPendingChanges());

        // A layer queued for removal is no longer active, and leaves on the next pass.
        group.removePendingLayer(a);
        // A layer queued for removal stops counting as active before the pass removes it.
        assertFalse(group.containsActiveLayer(a));
        assertTrue(group.containsActiveLayer(b));
        group.applyPendingChanges();
        assertEquals(Arrays.asList(b), group.getLayers());

        // A clear and an add in one pass: the clear goes first, so the new layer stays.
        CamBitmapLayer c = picture();
        // The clear is requested before the add, yet the add survives because clears run first.
        group.requestClear();
        group.addPendingLayer(c);
        group.applyPendingChanges();
        assertEquals(Arrays.asList(c), group.getLayers());
    }

    @Test
    public void aTouchFindsTheTopLayerUnderIt() {
        LayerGroup group = new LayerGroup();
        CamBitmapLayer bottom = picture();
        CamBitmapLayer top = picture();
        group.addPendingLayer(bottom);
        group.addPendingLayer(top);
        group.applyPendingChanges();
        bottom.setScaleType(LSOScaleType.ORIGINAL);
        top.setScaleType(LSOScaleType.ORIGINAL);
        // Positions are centres. On each axis the bottom layer covers 50 to 150 and the top layer
        // covers 90 to 190.
        bottom.setPosition(100, 100);
        top.setPosition(140, 140);

        // The point lies under both layers, and the one added later is on top.
        assertSame(top, group.findLayerAt(130, 130));
        assertSame(bottom, group.findLayerAt(60, 60));
        // A point under no layer gives null.
        assertNull(group.findLayerAt(600, 600));

        top.setTouchEnable(false);
        // A layer with touch disabled is skipped, so the one beneath it is found.
        assertSame(bottom, group.findLayerAt(130, 130));
    }
}
