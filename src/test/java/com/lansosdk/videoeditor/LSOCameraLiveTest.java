/*
 * Starts an LSOCameraLive on Robolectric's two shadow cameras, gives it a green-matting background
 * picture, then drags its camera layer with an LSOLayerTouchView. The listener logs selection,
 * touch-up and each move relative to the layer's starting center. The layer's own center is then
 * checked against the drag. Each step that works asynchronously is awaited on the main looper with
 * a 5 s limit, and onDestroy runs in a finally block.
 */
package com.lansosdk.videoeditor;

import static com.lansosdk.videoeditor.FacadeTestSupport.addCameras;
import static com.lansosdk.videoeditor.FacadeTestSupport.await;
import static com.lansosdk.videoeditor.FacadeTestSupport.media;
import static com.lansosdk.videoeditor.FacadeTestSupport.showSurface;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.lansosdk.box.ILayerInterface;
import com.lansosdk.box.LSOPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class LSOCameraLiveTest {

    /**
     * The surface is shown and the create callback awaited before start() is asked to succeed.
     */
    private static LSOCameraLive startedLive() throws Exception {
        addCameras();
        LSOCameraLive live = new LSOCameraLive(RuntimeEnvironment.getApplication());
        AtomicBoolean created = new AtomicBoolean();
        live.onCreateFullScreen(() -> created.set(true));
        showSurface(live, 360, 640);
        await(created::get, 5000);
        assertTrue(live.start());
        return live;
    }

    private static void touch(LSOLayerTouchView view, int action, float x, float y) {
        // Down time and event time are the same instant; only the action and position differ
        // between calls.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void startsWithABackgroundPictureAndTheTouchViewMovesTheCameraLayer() throws Exception {
        LSOCameraLive live = startedLive();
        try {
            live.setGreenMatting();
            assertTrue(live.isGreenMatting());
            live.setBackGroundBitmapPath(media("pic.png"));
            // The background layer appears later, so it is polled rather than read at once.
            await(() -> live.getBackGroundLayer() != null, 5000);

            await(() -> live.getCameraLayer() != null, 5000);
            ILayerInterface camera = live.getCameraLayer();
            // Takes the layer's center in view coordinates; x and y keep it so the listener can
            // measure moves from it.
            LSOPoint start = camera.getCenterPositionInView();
            float x = start.x;
            float y = start.y;

            LSOLayerTouchView touchView = new LSOLayerTouchView(RuntimeEnvironment.getApplication());
            touchView.setTouchPlayer(live, false);
            List<String> events = new ArrayList<>();
            touchView.setOnLayerTouchListener(new LSOLayerTouchView.OnLayerTouchListener() {
                @Override
                public void onLayerSelected(ILayerInterface layer) {
                    events.add("selected");
                }

                @Override
                public void onLayerMove(ILayerInterface layer, float px, float py) {
                    // Moves are logged relative to the starting center, rounded to whole pixels.
                    events.add("move " + Math.round(px - x) + "," + Math.round(py - y));
                }

                @Override
                public void onLayerScaleRotate(ILayerInterface layer, float w, float h, float r) {
                }

                @Override
                public void onLayerDeleted(ILayerInterface layer) {
                }

                @Override
                public void onLayerTouchUp() {
                    events.add("up");
                }

                @Override
                public void onTouchOutSide() {
                    events.add("outside");
                }
            });
            // A DOWN on the layer's center selects it, a MOVE by (40,25) reports that offset, and
            // UP ends the drag.
            touch(touchView, MotionEvent.ACTION_DOWN, x, y);
            touch(touchView, MotionEvent.ACTION_MOVE, x + 40, y + 25);
            touch(touchView, MotionEvent.ACTION_UP, x + 40, y + 25);
            assertEquals("[selected, move 40,25, up]", events.toString());
            // The camera layer's center ends 40 and 25 pixels from where it began, within half a
            // pixel.
            assertEquals(x + 40, camera.getCenterPositionInView().x, 0.5f);
            assertEquals(y + 25, camera.getCenterPositionInView().y, 0.5f);
            assertNotNull(live.getCameraLayer());
        } finally {
            live.onDestroy();
        }
    }
}
