package com.bridatix.common.view.stickerview;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * A picture placed on a StickerView: its drawable, and where it stands (a matrix from the
 * drawable's own size onto the view).
 */
public class DrawableResourceSticker {

    final Drawable drawable;
    final Matrix matrix = new Matrix();

    public DrawableResourceSticker(Drawable drawable) {
        // a copy of its own, as the given drawable may still be shown elsewhere
        Drawable.ConstantState state = drawable.getConstantState();
        // Without a constant state, the given drawable is used as it is.
        this.drawable = state != null ? state.newDrawable().mutate() : drawable;
        // Bounds at the intrinsic size: the matrix alone maps these drawable coordinates onto the
        // view.
        this.drawable.setBounds(0, 0, getWidth(), getHeight());
    }

    int getWidth() {
        // A drawable with no intrinsic size reports -1. Clamping to 1 keeps the scale and hit
        // tests finite.
        return Math.max(1, drawable.getIntrinsicWidth());
    }

    int getHeight() {
        return Math.max(1, drawable.getIntrinsicHeight());
    }

    void draw(Canvas canvas) {
        canvas.save();
        canvas.concat(matrix);
        drawable.draw(canvas);
        canvas.restore();
    }

    /** The sticker's corners on the view, in the order top-left, top-right, bottom-right, bottom-left. */
    float[] corners() {
        float[] points = {0, 0, getWidth(), 0, getWidth(), getHeight(), 0, getHeight()};
        matrix.mapPoints(points);
        return points;
    }

    RectF bounds() {
        RectF rect = new RectF(0, 0, getWidth(), getHeight());
        matrix.mapRect(rect);
        return rect;
    }

    boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        // A matrix that cannot be inverted, such as one scaled to 0, is never hit.
        if (!matrix.invert(inverse)) {
            return false;
        }
        float[] point = {x, y};
        inverse.mapPoints(point);
        // The point is tested in the drawable's own coordinates, so rotation and scale are taken
        // into account. Edges count as inside.
        return point[0] >= 0 && point[0] <= getWidth() && point[1] >= 0 && point[1] <= getHeight();
    }
}
