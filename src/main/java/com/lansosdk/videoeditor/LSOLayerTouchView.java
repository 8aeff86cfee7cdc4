/*
 * Turns touches into edits of one selected layer, taken from whichever player was set last. A down
 * on the delete handle clears the selection and reports the deletion. Any other down asks the
 * player which layer lies under the finger and selects it, or reports a touch outside. One finger
 * then moves the layer by the step since the last event. A second finger snapshots distance,
 * angle, scale and rotation, and later moves apply ratios to that snapshot. onDraw draws the frame
 * and handle rotated with the layer, and each change calls invalidate so the frame follows.
 */
package com.lansosdk.videoeditor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lansosdk.box.ILayerInterface;
import com.lansosdk.box.LSOLayer;
import com.lansosdk.box.LSOPoint;
import com.lansosdk.box.LSORect;

/**
 * An overlay over a player that turns touches into the selected layer's position (one finger),
 * scale and rotation (two fingers). The selected layer gets a frame with a delete handle at its
 * top-left corner.
 */
public class LSOLayerTouchView extends View {

    public interface OnLayerTouchListener {
        void onLayerSelected(ILayerInterface layer);

        /** The layer's new center in view pixels. */
        void onLayerMove(ILayerInterface layer, float x, float y);

        void onLayerScaleRotate(ILayerInterface layer, float scaleWidth, float scaleHeight, float rotation);

        void onLayerDeleted(ILayerInterface layer);

        void onLayerTouchUp();

        void onTouchOutSide();
    }

    /**
     * At most one of these two is set, because each setTouchPlayer clears the other; layerAt asks
     * whichever one is set.
     */
    private LSOEditPlayer editPlayer;
    private LSOCameraLive cameraLive;
    /**
     * The layer the frame is drawn for and that gestures act on; it is null when nothing is
     * selected.
     */
    private ILayerInterface selected;
    private OnLayerTouchListener listener;
    private boolean touchEnable = true;
    private boolean disableSelectLine;
    /**
     * The delete handle's radius in pixels (12 dp); touches within 1.5 times this radius count as
     * hits.
     */
    private final float handleRadius;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * The last finger position, so each one-finger move shifts the layer only by the step since
     * the previous event.
     */
    private float lastX;
    private float lastY;
    /**
     * Taken when the second finger lands; each move scales and turns from this snapshot rather
     * than from the last event, so errors do not build up.
     */
    private float startDistance;
    private float startAngle;
    private float startScaleWidth;
    private float startScaleHeight;
    private float startRotation;
    /**
     * True from the second finger landing until the next down, up or cancel.
     */
    private boolean scaling;

    public LSOLayerTouchView(Context context) {
        this(context, null);
    }

    public LSOLayerTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        handleRadius = 12 * density;
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2 * density);
        linePaint.setColor(Color.WHITE);
        handlePaint.setColor(Color.RED);
    }

    public void setTouchPlayer(LSOEditPlayer player) {
        editPlayer = player;
        cameraLive = null;
    }

    /** allLayers: every layer answers touches, else only the camera layer. */
    public void setTouchPlayer(LSOCameraLive live, boolean allLayers) {
        cameraLive = live;
        editPlayer = null;
        live.setAllLayerTouchEnable(allLayers);
    }

    /** Selects a layer of the player, as a touch on it would. */
    public void setLayer(LSOEditPlayer player, LSOLayer layer) {
        // The player is set first, so later touches hit-test against the player that owns this
        // layer.
        setTouchPlayer(player);
        selected = layer;
        invalidate();
    }

    public void clearAllLayers() {
        selected = null;
        invalidate();
    }

    public void setOnLayerTouchListener(OnLayerTouchListener l) {
        listener = l;
    }

    public void setTouchEnable(boolean enable) {
        touchEnable = enable;
    }

    public boolean isTouchEnable() {
        return touchEnable;
    }

    public void setDisableSelectLine(boolean disable) {
        disableSelectLine = disable;
        invalidate();
    }

    /** Moves the selected layer by dx, dy view pixels. */
    public void updatePos(float dx, float dy) {
        if (selected != null) {
            LSOPoint c = selected.getCenterPositionInView();
            selected.setCenterPositionInView(c.x + dx, c.y + dy);
            invalidate();
        }
    }

    /** Turns the selected layer by degrees more. */
    public void updateRotate(float degrees) {
        if (selected != null) {
            selected.setRotation(selected.getRotation() + degrees);
            invalidate();
        }
    }

    private ILayerInterface layerAt(float x, float y) {
        if (editPlayer != null) {
            return editPlayer.getTouchPointLayer(x, y);
        }
        // With no player set, no layer is found, so every down counts as a touch outside.
        return cameraLive != null ? cameraLive.getTouchPointLayer(x, y) : null;
    }

    /** Whether a point is on the delete handle: the point is turned back into the frame's axes. */
    private boolean onDeleteHandle(float x, float y) {
        if (selected == null || disableSelectLine) {
            return false;
        }
        LSORect r = selected.getCurrentRectInView();
        LSOPoint c = selected.getCenterPositionInView();
        // Turns the touch back by the layer's rotation into the unrotated frame. Example: center
        // (100,100), rotation 90, handle drawn at (150,50); a touch there maps to (50,50), the
        // rect's top-left corner, so it hits.
        double a = Math.toRadians(-selected.getRotation());
        float px = (float) (c.x + (x - c.x) * Math.cos(a) - (y - c.y) * Math.sin(a));
        float py = (float) (c.y + (x - c.x) * Math.sin(a) + (y - c.y) * Math.cos(a));
        return Math.hypot(px - r.x, py - r.y) <= handleRadius * 1.5f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnable) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scaling = false;
                // The handle is checked before the hit test, so a tap on it deletes the layer even
                // where another layer lies under it.
                if (onDeleteHandle(x, y)) {
                    ILayerInterface layer = selected;
                    // The selection is cleared before the listener runs, so the local variable
                    // keeps the layer to hand over.
                    clearAllLayers();
                    if (listener != null) {
                        listener.onLayerDeleted(layer);
                    }
                    return true;
                }
                selected = layerAt(x, y);
                invalidate();
                if (listener != null) {
                    if (selected != null) {
                        listener.onLayerSelected(selected);
                    } else {
                        listener.onTouchOutSide();
                    }
                }
                lastX = x;
                lastY = y;
                // Returning true keeps the rest of this gesture's events coming to this view.
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A third finger does not retake the snapshot.
                if (selected != null && event.getPointerCount() == 2) {
                    scaling = true;
                    startDistance = distance(event);
                    startAngle = angle(event);
                    startScaleWidth = selected.getScaleWidth();
                    startScaleHeight = selected.getScaleHeight();
                    startRotation = selected.getRotation();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (selected == null) {
                    return true;
                }
                if (scaling && event.getPointerCount() >= 2) {
                    // Example: the fingers start 200 px apart and are now 300 px apart, so factor
                    // is 1.5 and scale 1.0×0.8 becomes 1.5×1.2. A start distance of 0 keeps factor
                    // at 1 instead of dividing by zero.
                    float factor = startDistance > 0 ? distance(event) / startDistance : 1;
                    selected.setScaledValue(startScaleWidth * factor, startScaleHeight * factor);
                    // Example: the fingers start level (angle 0), then the second finger moves
                    // straight below the first (angle 90), so the rotation grows by 90 degrees.
                    selected.setRotation(startRotation + angle(event) - startAngle);
                    if (listener != null) {
                        // The values are read back from the layer, so the listener gets what the
                        // layer holds after the set.
                        listener.onLayerScaleRotate(selected, selected.getScaleWidth(), selected.getScaleHeight(), selected.getRotation());
                    }
                } else if (!scaling) {
                    LSOPoint c = selected.getCenterPositionInView();
                    selected.setCenterPositionInView(c.x + x - lastX, c.y + y - lastY);
                    lastX = x;
                    lastY = y;
                    if (listener != null) {
                        LSOPoint n = selected.getCenterPositionInView();
                        listener.onLayerMove(selected, n.x, n.y);
                    }
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                scaling = false;
                if (listener != null) {
                    listener.onLayerTouchUp();
                }
                return true;
            default:
                return true;
        }
    }

    private static float distance(MotionEvent e) {
        // Uses pointer indices 0 and 1; both callers check that at least two pointers are down.
        return (float) Math.hypot(e.getX(1) - e.getX(0), e.getY(1) - e.getY(0));
    }

    /** The angle of the line between the two fingers, in degrees, clockwise on screen. */
    private static float angle(MotionEvent e) {
        return (float) Math.toDegrees(Math.atan2(e.getY(1) - e.getY(0), e.getX(1) - e.getX(0)));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (selected == null || disableSelectLine) {
            return;
        }
        LSORect r = selected.getCurrentRectInView();
        LSOPoint c = selected.getCenterPositionInView();
        canvas.save();
        // The canvas is rotated about the layer's center, so the unrotated rect and handle are
        // drawn turned with the layer.
        canvas.rotate(selected.getRotation(), c.x, c.y);
        canvas.drawRect(r.x, r.y, r.x + r.width, r.y + r.height, linePaint);
        // The handle sits on the rect's top-left corner, and the two lines below draw an X of side
        // handleRadius across it.
        canvas.drawCircle(r.x, r.y, handleRadius, handlePaint);
        canvas.drawLine(r.x - handleRadius / 2, r.y - handleRadius / 2, r.x + handleRadius / 2, r.y + handleRadius / 2, linePaint);
        canvas.drawLine(r.x - handleRadius / 2, r.y + handleRadius / 2, r.x + handleRadius / 2, r.y - handleRadius / 2, linePaint);
        // This restores the unrotated canvas for anything drawn after.
        canvas.restore();
    }
}
