/*
 * Checks that LSOFrameLayout holds back create and resume callbacks until its TextureView gets a
 * surface, then runs them in the order given. The Probe subclass logs each surface it is handed,
 * each loss and each touch into one list, so the test can compare the whole sequence of hook calls
 * as a single string.
 */
package com.lansosdk.box;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.SurfaceTexture;
import android.view.MotionEvent;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LSOFrameLayoutTest {

    /** Records the surfaces it is handed and the touches it gets. */
    static class Probe extends LSOFrameLayout {
        final List<String> events = new ArrayList<>();

        Probe() {
            super(RuntimeEnvironment.getApplication());
        }

        @Override
        protected boolean onSurfaceReady(SurfaceTexture surface, int width, int height) {
            events.add("surface " + width + "x" + height);
            return true;
        }

        @Override
        protected void onSurfaceLost() {
            events.add("lost");
        }

        @Override
        protected boolean onTextureViewTouchEvent(MotionEvent event) {
            events.add("touch");
            return true;
        }
    }

    @Test
    public void createRunsOnceTheSurfaceComesThenResumesFollowIt() {
        Probe view = new Probe();
        view.setCompositionSize(720, 1280);
        List<String> calls = new ArrayList<>();
        // With no surface yet, queuing both callbacks and idling the main looper runs neither of
        // them.
        view.createAsync(() -> calls.add("create"));
        view.resumeAsync(() -> calls.add("resume"));
        ShadowLooper.idleMainLooper();
        assertTrue(calls.isEmpty());

        SurfaceTexture surface = new SurfaceTexture(0);
        // Hands a 360x640 surface to the view's own listener, as the window would.
        view.textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, 360, 640);
        ShadowLooper.idleMainLooper();
        assertEquals("[create, resume]", calls.toString());
        // The view size follows the surface, while the TextureView's layout width takes the 720
        // composition width set earlier.
        assertEquals(360, view.getViewWidth());
        assertEquals(640, view.getViewHeight());
        assertEquals(720, view.textureView.getLayoutParams().width);

        // The surface goes with the activity and comes back: the subclass is handed it again and
        // the next resume runs.
        assertFalse(view.textureView.getSurfaceTextureListener().onSurfaceTextureDestroyed(surface));
        view.resumeAsync(() -> calls.add("resume again"));
        view.textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, 360, 640);
        ShadowLooper.idleMainLooper();
        assertEquals("[create, resume, resume again]", calls.toString());
        assertEquals("[surface 360x640, lost, surface 360x640]", view.events.toString());

        // A DOWN at (10,10) on the TextureView reaches the subclass touch hook.
        view.textureView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals("touch", view.events.get(view.events.size() - 1));
    }
}
