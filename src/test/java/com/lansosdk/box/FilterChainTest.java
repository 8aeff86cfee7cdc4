/*
 * Tests filter pieces and reads their private state through field(). It checks how
 * FilterAdjustments maps dialog levels onto each filter's parameters and when it disables a
 * filter. It checks that the editor's list is 18 filters with distinct shaders and that
 * MaskEffectRenderer interpolates shade_6.json keyframes linearly. It also checks that FilterNode
 * returns its input while the filter is disabled and makes a new output texture when the size
 * changes.
 */
package com.lansosdk.box;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.bridatix.common.bean.FilterBean;
import com.bridatix.editvideo.util.VideoEditResourceUtil;
import com.lansosdk.LanSongFilter.LanSongBrightnessFilter;
import com.lansosdk.LanSongFilter.LanSongFilter;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The editor's filter list, the adjust dialog's levels (0..2, 1 neutral) through FilterAdjustments, a chain node, a mask effect. */
@RunWith(RobolectricTestRunner.class)
public class FilterChainTest {

    /**
     * Walks up the superclass chain until a class declares the field, so inherited private fields
     * can be read too.
     */
    private static Object field(Object owner, String name) throws Exception {
        Class<?> type = owner.getClass();
        while (true) {
            try {
                Field f = type.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                type = type.getSuperclass();
            }
        }
    }

    @Test
    public void levelsMapPiecewiseOntoEachFiltersRange() throws Exception {
        FilterAdjustments adjust = new FilterAdjustments();
        LanSongFilter brightness = (LanSongFilter) field(adjust, "brightnessFilter");

        // Worked brightness: level 0.5 gives -0.5 and level 1.5 gives 0.5. Level 1 disables the
        // filter, and the out-of-range level 3 leaves it disabled with the earlier 0.5 still set.
        adjust.setBrightnessLevel(0.5f);
        assertEquals(-0.5f, (float) field(brightness, "brightness"), 1e-6f);
        assertFalse(brightness.disableFilter);
        adjust.setBrightnessLevel(1.5f);
        assertEquals(0.5f, (float) field(brightness, "brightness"), 1e-6f);
        adjust.setBrightnessLevel(1f);
        assertTrue(brightness.disableFilter);
        adjust.setBrightnessLevel(3f);
        assertTrue(brightness.disableFilter);
        assertEquals(0.5f, (float) field(brightness, "brightness"), 1e-6f);

        adjust.setTemperatureLevel(0f);
        // Level 0 sets a temperature of 3000. Hue level 1.5 gives 0.5, and vignette level 0.756
        // gives a start of 0.75.
        assertEquals(3000f, (float) field(field(adjust, "whiteBalanceFilter"), "temperature"), 1e-3f);
        adjust.setHueLevel(1.5f);
        assertEquals(0.5f, (float) field(field(adjust, "hueFilter"), "hue"), 1e-6f);
        adjust.setVignetteLevel(0.756f);
        assertEquals(0.75f, (float) field(field(adjust, "vignetteFilter"), "vignetteStart"), 1e-6f);
    }

    @Test
    public void editorListOffersThePassThroughThenSeventeenDistinctLooks() {
        List<FilterBean> beans = VideoEditResourceUtil.getInstance(RuntimeEnvironment.getApplication()).getFilters();
        // The first entry uses the pass-through shader. A set of 18 shaders from 18 beans shows
        // that no two entries share a shader.
        assertEquals(18, beans.size());
        assertEquals(LanSongFilter.NO_FILTER_FRAGMENT_SHADER, beans.get(0).getFilter().getFragmentShader());
        Set<String> looks = new HashSet<String>();
        for (FilterBean bean : beans) {
            looks.add(bean.getFilter().getFragmentShader());
        }
        assertEquals(18, looks.size());
    }

    @Test
    public void maskShapesMoveLinearlyBetweenKeyframes() {
        MaskEffectRenderer renderer = new MaskEffectRenderer();
        renderer.setParser(new EffectJsonParser("src/main/assets/json/shade_6.json"));
        // Each mask at a frame is 16 floats. Frame 12.5 lies halfway between the first and last
        // keyframes, and frame 40, past the 25 frames, gives the final values.
        assertEquals(25f, renderer.getFrameCount(), 0f);
        float[] start = renderer.masksAt(0)[0];
        float[] half = renderer.masksAt(12.5f)[0];
        float[] end = renderer.masksAt(40)[0];
        assertEquals(16, start.length);
        assertEquals(270f, start[0], 1e-3f);
        assertEquals(1371.5f, end[0], 1e-3f);
        assertEquals((270f + 1371.5f) / 2, half[0], 1e-3f);
        assertEquals(-621.5f, end[13], 1e-3f);
        // Rendering onto input texture 7 at 540x960 must return a different texture.
        assertNotEquals(7, renderer.renderFrame(7, 540, 960, 12));
        renderer.release();
    }

    @Test
    public void nodePassesADisabledFilterAndRebuildsItsBufferOnANewSize() {
        LanSongBrightnessFilter filter = new LanSongBrightnessFilter();
        FilterNode node = new FilterNode(filter);
        filter.disableFilter = true;
        // A disabled filter hands back the input texture id, 7, untouched.
        assertEquals(7, node.render(64, 32, 7, 0));

        filter.disableFilter = false;
        int out = node.render(64, 32, 7, 0);
        assertNotEquals(7, out);
        // The same 64x32 size reuses the output texture, and 32x64 gives a new one. release() then
        // leaves the filter no longer initialised.
        assertEquals(out, node.render(64, 32, 7, 40000));
        assertNotEquals(out, node.render(32, 64, 7, 80000));
        assertTrue(filter.isInited());

        node.release();
        assertFalse(filter.isInited());
    }
}
