/*
 * Turns a touch point on the preview surface into one-element Camera area lists for focus and
 * metering. The constructor stores the surface size, mirroring and display orientation, and builds
 * a FocusMapper over the surface bounds only when both sides are positive, which callers therefore
 * need. Each query centers a square of 20% (focus) or 30% (metering) of the shorter side on the
 * point and clamps it inside the surface. The square is then mapped by FocusMapper and rounded.
 * The returned lists are reused, with their single weight-1 area rewritten on every call.
 */
package com.lansosdk.box;

import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;

import java.util.ArrayList;
import java.util.List;

public final class FocusAreaCalculator {
	private final Rect bounds = new Rect(0, 0, 0, 0);
	private List<Camera.Area> focusAreas;
	private List<Camera.Area> meteringAreas;
	private boolean mirror;
	private int displayOrientation;
	private FocusMapper rectMapper;
	private int previewWidth;
	private int previewHeight;

	public FocusAreaCalculator(int surfaceWidth, int surfaceHeight, boolean mirrored, int displayOrientation) {
		this.previewWidth = surfaceWidth;
		this.previewHeight = surfaceHeight;
		this.mirror = mirrored;
		this.displayOrientation = displayOrientation;
		Rect newBounds = toRect(new RectF(0.0F, 0.0F, this.previewWidth, this.previewHeight));
		if (!this.bounds.equals(newBounds)) {
			this.bounds.set(newBounds);
		}
		if ((this.bounds.width() > 0) && (this.bounds.height() > 0)) {
			rectMapper = new FocusMapper(this.mirror, this.displayOrientation, new RectF(this.bounds));
		}
	}

	/**
	 * Example on a 1080×1920 surface with a 216 focus square and a tap at (50, 900): left =
	 * clamp(-58, 0, 864) = 0 and top = clamp(792, 0, 1704) = 792. That gives (0, 792, 216, 1008)
	 * before mapping.
	 */
	private Rect createAreaRect(int x, int y, int regionSize) {
		int left = clamp(x - regionSize / 2, this.bounds.left, this.bounds.right - regionSize);
		int top = clamp(y - regionSize / 2, this.bounds.top, this.bounds.bottom - regionSize);
		RectF rectF = new RectF(left, top, left + regionSize, top + regionSize);
		RectF normalizedRectF = this.rectMapper.mapRect(rectF);
		return toRect(normalizedRectF);
	}

	/**
	 * Math.round is applied to each edge separately.
	 */
	private static Rect toRect(RectF rectF) {
		Rect rect = new Rect();
		copyRoundedTo(rectF, rect);
		return rect;
	}

	private static void copyRoundedTo(RectF rectF, Rect rect) {
		rect.left = Math.round(rectF.left);
		rect.top = Math.round(rectF.top);
		rect.right = Math.round(rectF.right);
		rect.bottom = Math.round(rectF.bottom);
	}

	/**
	 * max is checked before min, so if max < min the result is max.
	 */
	private static int clamp(int x, int min, int max) {
		if (x > max) {
			return max;
		}
		if (x < min) {
			return min;
		}
		return x;
	}

	/**
	 * The same list is returned each time, so a caller keeping an earlier result sees its rect
	 * replaced.
	 */
	public final List<Camera.Area> getFocusAreas(int x, int y) {
		if (this.focusAreas == null) {
			this.focusAreas = new ArrayList<Camera.Area>();
			this.focusAreas.add(new Camera.Area(new Rect(), 1));
		}

		int regionSize = (int) (Math.min(this.bounds.width(), this.bounds.height()) * 0.2F);
		Rect focusRect = createAreaRect(x, y, regionSize);
		this.focusAreas.get(0).rect = focusRect;
		return this.focusAreas;
	}

	public final List<Camera.Area> getMeteringAreas(int x, int y) {
		if (this.meteringAreas == null) {
			this.meteringAreas = new ArrayList<Camera.Area>();
			this.meteringAreas.add(new Camera.Area(new Rect(), 1));
		}

		int regionSize = (int) (Math.min(this.bounds.width(), this.bounds.height()) * 0.3F);
		Rect focusRect = createAreaRect(x, y, regionSize);
		this.meteringAreas.get(0).rect = focusRect;
		return this.meteringAreas;
	}
}
