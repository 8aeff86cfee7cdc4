/*
 * Draws a RelativeLayout's children into a bound CompRenderer's canvas instead of the screen,
 * using a software layer. bindViewLayer and draw share the lock, so the layer is not swapped in
 * the middle of a frame. A new binding triggers one requestLayout on the next draw.
 */
package com.lansosdk.box;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class LSOCamRelativeLayout extends RelativeLayout {

	private CompRenderer viewLayer;
	Handler handler;
	private final Object lock = new Object();
	private boolean dirty = false;

	public LSOCamRelativeLayout(Context context) {
		super(context);
		initView();
	}

	public LSOCamRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public LSOCamRelativeLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	private void initView() {
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		handler = new LayoutRefreshHandler(this);
		handler.sendEmptyMessage(0);
	}

	/**
	 * 设置View所绑定的图层对象
	 * 
	 * @param layer
	 *            设置的图层对象
	 */
	protected void bindViewLayer(CompRenderer layer) {
		synchronized (lock) {
			viewLayer = layer;
			dirty = true;
		}
	}

	@Override
	public void draw(Canvas canvas) {
		// The layer is read once before locking. While it is bound, nothing is drawn to the view's
		// own canvas, and a null canvas from beginDraw skips drawing but still calls endDraw.
		CompRenderer layer = viewLayer;
		if (layer != null) {
			synchronized (lock) {
				Canvas c = layer.beginDraw();
				if (c != null) {
					super.draw(c);
				}
				layer.endDraw();

				// dirty is set by bindViewLayer, so layout is redone once after each new binding.
				if (dirty) {
					requestLayout();
					dirty = false;
				}
			}
		} else {
			super.draw(canvas);
		}
	}

	/**
	 * 取消交互UI和图层的绑定
	 */
	public void unBindViewLayer() {
		synchronized (lock) {
			viewLayer = null;
		}
	}
}
