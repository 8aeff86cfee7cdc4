/*
 * Places a source-sized picture inside a layer and draws it to a view-sized output. setup records
 * the layer and view sizes, centres the layer and creates the TransformRenderer. It must come
 * before init, setPosition or updateFilter, since all three use that renderer. setPosition turns a
 * named placement into a centre point. updateFilter runs filterId through a FrameRenderer2 scaled
 * from the base size, then through the transform, and applyFilter draws the result into
 * outputBuffer.
 */
package com.lansosdk.box;

import java.util.concurrent.atomic.AtomicBoolean;

public final class OverlayLayer {
	private int sourceWidth, sourceHeight; // 源文件的尺寸大小;
	private int baseWidth, baseHeight; // 主层的尺寸大小.原始分辩率大小

	private int viewWidth, viewHeight;    //屏幕显示分辨率大小
	private int layerWidth, layerHeight;  // 当前图层对应滤镜的显示分辨率

	
	private float centerX, centerY;   // 当前图层中心点的位置

	private String label = null;
	private AtomicBoolean needsUpdate = new AtomicBoolean(false); //初始时,needsUpdate为false;

	private int filterId; // 当前图层绘制后的纹理
	private FrameRenderer2 filterRenderer = null;
	TransformRenderer transform;
	private LSOLayerPosition position = LSOLayerPosition.NONE;
	private boolean positionSet = false; //
	/**
	 * Starts at 2, so the translation in updateFilter is twice the base size until setScale
	 * changes it.
	 */
	private float scale=2.0f; //图像的缩放大小

	private float anchorX; // 图片或视频的中心点坐标的x坐标
	private float anchorY;

	private FrameBuffer4 outputBuffer = new FrameBuffer4(); //

	/**
	 * 
	 * @param baseWidth
	 *            整个视频的分辩率 宽度
	 * @param baseHeight
	 *            整个视频的分辩率 高度
	 * @param sourceWidth
	 *            源视频的 分辩率 宽度
	 * @param sourceHeight
	 *            源视频的 分辩率 高度
	 */
	protected OverlayLayer(int baseWidth, int baseHeight, int sourceWidth, int sourceHeight) {
		this.baseWidth = baseWidth;
		this.baseHeight = baseHeight;
		this.sourceWidth = sourceWidth;
		this.sourceHeight = sourceHeight;
	}

	void applyPosition(float x, float y) {
		centerX = x;
		centerY = y;
		// A direct call, not made through setPosition, resets the placement to NONE; the flag is
		// cleared every time, so the next direct call does the same.
		if (positionSet == false) {
			position = LSOLayerPosition.NONE;
		}
		positionSet=false;

		// Example: a layer height of 720 and a y of 90 give 630.
		float transY = layerHeight - y;  //y坐标翻转
		transform.setCenter(x, transY);

	}

	protected final int init() {
		transform.reinitialize();
		outputBuffer.setSize(viewWidth, viewHeight);

		return 0;
	}

	public final void setScale(float val) {
		this.scale=val;
	}

	/**
	 * 设置 锚点 (x,y)的值的大小
	 * 
	 * @param x
	 * @param y
	 */
	protected final void setAnchor(float x, float y) {
		anchorX = x;
		anchorY = y;
	}

	protected final void setFilterId(int newFilterId) {
		filterId = newFilterId;
	}

	protected final void setup(int layerWidth, int layerHeight, int viewWidth, int viewHeight) {
		
		this.layerWidth = layerWidth;
		this.layerHeight = layerHeight;
		this.centerX = this.layerWidth / 2.0f;
		this.centerY = this.layerHeight / 2.0f;

		this.viewWidth = viewWidth;
		this.viewHeight = viewHeight;

		// Created only once, so a later setup changes the layer size stored here but not the
		// transform's.
		if (transform == null) { // 注意:这里创建transform时,是按照sourceWidth*sourceHeight进行渲染.
			transform = new TransformRenderer(sourceWidth, sourceHeight, this.layerWidth, this.layerHeight);
		}
	}

	/**
	 * 设置图片或视频的位置
	 * @param position
	 */
	public final void setPosition(LSOLayerPosition position) {
		// Each placement keeps the whole source inside the layer edge it names; example: for a
		// 1280x720 layer and a 320x180 source, RIGHT_BOTTOM gives the centre (1120, 630), which is
		// flipped to (1120, 90).
		float baseY = layerHeight;

		this.position = position;
		positionSet = true;

		if (position == LSOLayerPosition.LEFT_TOP) {
			applyPosition(sourceWidth / 2.0f, sourceHeight / 2.0f);

		} else if (position == LSOLayerPosition.LEFT_BOTTOM) {
			applyPosition(sourceWidth / 2.0f, baseY - sourceHeight / 2.0f);

		} else if (position == LSOLayerPosition.RIGHT_TOP) {
			applyPosition(layerWidth - sourceWidth / 2.0f, sourceHeight / 2.0f);

		} else if (position == LSOLayerPosition.RIGHT_BOTTOM) {
			applyPosition(layerWidth - sourceWidth / 2.0f, baseY - sourceHeight / 2.0f);

		} else if (position == LSOLayerPosition.LEFT) {
			applyPosition(sourceWidth / 2.0f, baseY / 2.0f);

		} else if (position == LSOLayerPosition.RIGHT) {
			applyPosition(layerWidth - sourceWidth / 2.0f, baseY / 2.0f);

		} else if (position == LSOLayerPosition.TOP) {
			applyPosition(layerWidth / 2.0f, sourceHeight / 2.0f);

		} else if (position == LSOLayerPosition.BOTTOM) {

			applyPosition(layerWidth / 2.0f, baseY - sourceHeight / 2.0f);

		} else if (position == LSOLayerPosition.CENTER) {
			applyPosition(layerWidth / 2.0f, baseY / 2.0f);

		}
	
	}

	protected final void updateFilter()
	{
		if (filterRenderer == null) {
			filterRenderer = new FrameRenderer2(sourceWidth, sourceHeight);
		}
		
		filterRenderer.setTranslation(baseWidth*scale, baseHeight*scale);
		
		// Example: a base width of 720 and an anchorX of 100 give 360 - 50 = 310.
		float otherX=baseWidth/2.0f-anchorX/2.0f;
		float otherY=baseHeight/2.0f-anchorY/2.0f;
		filterRenderer.setZoom(otherX, otherY);
		// Each stage returns the texture for the next one, so filterId ends as the transform's
		// output.
		filterId = filterRenderer.drawFrame(filterId);
		filterId = transform.renderTexture(filterId);
		if(filterId==-1){
			LSOLog.e(" last filter id  is -1. error.");
		}
	}

	protected final void applyFilter() {
		if (outputBuffer != null) {
			outputBuffer.draw(filterId);
		}
	}

}
