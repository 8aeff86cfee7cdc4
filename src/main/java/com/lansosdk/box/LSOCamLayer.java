/*
 * Abstract base for a layer placed on a composition timeline. It holds the layer's source size,
 * placement, timing and a per-frame GPU processing chain. For each frame, a subclass passes a
 * source texture to setTextureId, then prepareFrame runs renderFrame and the TransformRenderer
 * that places the result in composition space, and updateFrameBuffer draws it between beginFrame
 * and endFrame. Setters only record or queue work: filter lists under lock, mask requests under
 * maskLock, and atomic flags. renderFrame and setTextureId apply that work while processing a
 * frame. setOriginalInfo and then setViewSize must run before initialize, because setViewSize
 * builds the renderer from the original size and initialize reinitialises it.
 */
package com.lansosdk.box;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Surface;
import android.view.View;

import com.lansosdk.LanSongFilter.LSOXMaskBlendFilter;
import com.lansosdk.LanSongFilter.LanSongBlurFilter;
import com.lansosdk.LanSongFilter.LanSongFilter;
import com.lansosdk.LanSongFilter.LanSongGaussianBlurFilter;
import com.lansosdk.box.filter.BitmapTexture;
import com.lansosdk.box.filter.GreenMattingBlendFilter;
import com.lansosdk.box.filter.GreenMattingFilter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class LSOCamLayer implements ILayerInterface {
	/**
	 * Called by renderFrame after the user filters: a returned id replaces the texture unless it
	 * is -1, and an exception leaves the texture unchanged. releaseResources also calls its
	 * onReleaseOnGPU.
	 */
	private OnLayerTextureOutListener textureOutListener;
	/**
	 * Created only by setViewSize while null, and released and nulled by releaseResources. Many
	 * setters do nothing while it is null, so they only take effect after setViewSize.
	 */
	TransformRenderer renderer;

	/**
	 * Composition size in composition pixels. The view size is the on-screen size, and the ratio
	 * between the two converts coordinates in getCenterPositionInView, setCenterPositionInView and
	 * getCurrentRectInView.
	 */
	protected int compWidth, compHeight;
	private int viewWidth, viewHeight;
	/**
	 * 图层的原始宽高 (比如120x64)
	 */
	protected int originalWidth, originalHeight;

	/**
	 * originalPath 由setOriginalInfo()设置
	 */
	private String originalPath = null;

	/**
	 * Updated only together with renderer.setFlip, so they stay false if mirroring is requested
	 * before the renderer exists.
	 */
	private boolean mirrorX, mirrorY;
	protected long originalDurationUs;
	/**
	 * setOriginalInfo()这个函数中设置.
	 */
	private long displayDurationUs;

	/**
	 * Composition time at which the layer starts. renderFrame subtracts it from currentTimeUs to
	 * get the layer-local time handed to filters.
	 */
	private long startTimeOfComp;

	/**
	 * 由setEndTimeUs()设置.
	 */
	private long endTimeUs;

	/**
	 * 当前时间, 由setCurrentTimeUs()设置.
	 */
	private long currentTimeUs = 0;

	/**
	 * 这个对象提供给外界使用.
	 */
	private Object userObject = null;

	private long startTimeOfCompInit = 0;
	/**
	 * 是否直接loop循环
	 */
	private AtomicBoolean looping = new AtomicBoolean(false);

	private int unusedCounter = 0;

	/**
	 * cutEndTimeUs defaults to the original duration in setOriginalInfo, and setCutDurationUs
	 * clamps it to that duration.
	 */
	private long cutEndTimeUs = 0;
	private long cutStartTimeUs = 0;
	/**
	 * Atomic flags so UI-side setters and the frame loop can read and write them without the lock.
	 */
	private AtomicBoolean selected = new AtomicBoolean(false);
	private AtomicBoolean touchEnable = new AtomicBoolean(true);
	private AtomicBoolean touching = new AtomicBoolean(false);

	/**
	 * Integer code compared by the isXxxLayer methods (1, 2, 3, 5, 7) and by the video-only checks
	 * in setCutDurationUs, setDisplayDurationUs and setCropRect.
	 */
	private int layerType;
	/**
	 * Makes initialize run only once until releaseResources clears it.
	 */
	protected AtomicBoolean initialized = new AtomicBoolean(false);
	private Callback textureCache = null;
	private ProgressListener matrixHolder = null;

	/**
	 * Remembers whether the previous checkActive call was in range, so that onLayerInactive fires
	 * once on the transition out rather than every frame.
	 */
	private AtomicBoolean visibleLastFrame = new AtomicBoolean(false);
	private AtomicInteger visibility = new AtomicInteger(View.VISIBLE);
	/**
	 * Holds the source texture after setTextureId, then the processed output after prepareFrame.
	 * updateFrameBuffer draws whichever id is stored at that point.
	 */
	private int textureId;

	private float touchRotateAngle = 0.0f;

	/*
	 * 位置有左上,左下,右上,右下,中间等几种
	 */
	private LSOLayerPosition layerPosition = LSOLayerPosition.NONE;
	/**
	 * Set by the LSOLayerPosition overload so the numeric setPosition it delegates to keeps
	 * layerPosition. A direct numeric call finds it false and resets layerPosition to NONE.
	 */
	private boolean positionSet = false;
	private boolean pinned = false;

	/**
	 * Stored for the getters. 1.0 is the starting value for each of these adjustment fields.
	 */
	private float opacityPercent = 1.0f;
	private float brightnessPercent2X = 1.0f;
	private float contrastPercent2X = 1.0f;
	private float saturationPercent2X = 1.0f;
	private float whiteBalancePercent2X = 1.0f;
	private float huePercent2X = 1.0f;
	private float exposurePercent2X = 1.0f;
	private float sharpPercent2X = 1.0f;

	/**
	 * 美颜级别
	 */
	private float beautyLevel = 0.0f;
	/**
	 * Guards the filter lists, colorAdjust, beautyFilter, animations and effects between the
	 * setters and renderFrame.
	 */
	private Object lock = new Object();
	/**
	 * 待添加和待移除的滤镜, 在renderFrame()中处理.
	 */
	private List<FilterNode> filtersToAdd = new ArrayList<FilterNode>();
	private List<FilterNode> filtersToRemove = new ArrayList<FilterNode>();

	/**
	 * Active nodes rendered in list order. The remove methods take nodes out of this list at once
	 * so they stop rendering, but releasing them waits for renderFrame.
	 */
	private List<FilterNode> filters = new ArrayList<FilterNode>();

	private List<LSOEffect> effects = new ArrayList<LSOEffect>();
	private List<LSOAnimation> animations = new ArrayList<LSOAnimation>();
	/**
	 * View-sized target. It is initialised in initialize, recreated by updateFrameBuffer when the
	 * view size changes, and swapped for a fresh one by releaseResources.
	 */
	private FrameBuffer4 frameBuffer;

	/**
	 * false runs the matting nodes first, before beauty, colour and user filters; true runs them
	 * after the effects, just before the mask.
	 */
	private boolean afterGreenMatting = false;
	private AtomicBoolean removedFromComp = new AtomicBoolean(false);

	private BlurHolder blurHolder = null;
	private AtomicBoolean beautyPending = new AtomicBoolean(false);
	private GreenMattingFilter greenMattingFilter;
	private AtomicBoolean greenMatting = new AtomicBoolean(false);

	/**
	 * Three nodes built together in renderFrame: the matting filter, its blend filter and a bitmap
	 * texture node. Empty means the matting chain is not built.
	 */
	private ArrayList<FilterNode> greenMattingFilters = new ArrayList<FilterNode>();

	/**
	 * Read when the matting filter is built, and pushed to a live filter by setGreenMattingLevel.
	 */
	private int greenMattingLevel = 70;
	private FilterNode maskBlendFilter = null;
	/**
	 * Separate from lock, so mask requests never wait for the filter-list handover.
	 */
	private Object maskLock = new Object();
	private Bitmap maskBitmap = null;
	/**
	 * mask Mode 0: nothing pending. 1: update mask. 2: disable mask.
	 */
	private int maskMode = 0;

	/**
	 * maskBitmap是否由内部回收
	 */
	private boolean maskRecycle = false;

	private AtomicBoolean cutDirty = new AtomicBoolean(true);
	/**
	 * Created lazily by ensureColorAdjust on the first colour setter, so layers never adjusted
	 * skip this step in renderFrame.
	 */
	private FilterAdjustments colorAdjust;
	/**
	 * Helper layer built by setTextureId while backGroundBlurEnabled is set. It is prepared and
	 * drawn before this layer so it sits underneath.
	 */
	private BlurLayer backgroundBlur = null;
	private BeautyFilterChain beautyFilter;
	private float backGroundBlurLevel = 0.0f;

	private AtomicBoolean backGroundBlurEnabled = new AtomicBoolean(false);

	/**
	 * Built and dropped by setTextureId according to frameCaptureEnabled, which
	 * setBackGroundBlurLevel always clears.
	 */
	private BitmapTextureLayer frameCapture = null;
	private AtomicBoolean frameCaptureEnabled = new AtomicBoolean(false);
	private BitmapSource effectHolder = null;

	/**
	 * The frame buffer object exists from construction but is only sized by initialize.
	 */
	protected LSOCamLayer(int layerType) {
		this.layerType = layerType;
		frameBuffer = new FrameBuffer4();
	}

	/**
	 * Runs the per-frame chain and returns the final texture id. The order is: pending list
	 * changes, mask requests, pre-filter matting, beauty, colour adjustments, user filters, the
	 * texture-out callback, animations, effects, post-filter matting and the mask. Each stage
	 * takes the previous id and returns a new one at the original size.
	 */
	private int renderFrame(int usingTextureId) {
		// Once matting is switched off, the built nodes are released here, on the next frame,
		// rather than in cancelGreenMatting.
		if (!greenMatting.get() && !greenMattingFilters.isEmpty()) { // 关闭了绿幕,但是过滤器还在
			for (FilterNode fn : greenMattingFilters) {
				fn.release();
			}
			greenMattingFilters.clear();
		}
		// Builds the chain only when none exists, so a level change after building goes through
		// setGreenMattingLevel instead of a rebuild.
		if (greenMatting.get() && greenMattingFilters.isEmpty()) { // 需要开启绿幕
			greenMattingFilter = new GreenMattingFilter();
			greenMattingFilter.setLevel(greenMattingLevel);

			FilterNode fNode = new FilterNode(greenMattingFilter);
			fNode.init();
			greenMattingFilters.add(fNode);

			GreenMattingBlendFilter blendFilter = new GreenMattingBlendFilter();
			FilterNode filterNode = new FilterNode(blendFilter);
			filterNode.init();
			greenMattingFilters.add(filterNode);

			BitmapTexture bt = new BitmapTexture();
			// true hands the generated bitmap to the texture for recycling.
			bt.setBitmapWithRecycle(MediaUtils.createGreenMattingBitmap(), true);
			FilterNode blendNode = new FilterNode(bt);
			blendNode.init();
			greenMattingFilters.add(blendNode);
		}

		// Removals are handled before additions. A node that was queued for removal and then added
		// again in the same frame is therefore released first and re-added afterwards. The lists
		// are handed over under the lock the setters hold.
		synchronized (lock) {
		if (filtersToRemove.size() > 0) {
			for (FilterNode fn : filtersToRemove) {
				if (filters.contains(fn)) {
					filters.remove(fn);
				}
				fn.release();
			}
			filtersToRemove.clear();
		}

		if (filtersToAdd.size() > 0) {
			for (FilterNode fn : filtersToAdd) {
				// Skips a node already in the active list, so the same node queued twice renders
				// once.
				if (!filters.contains(fn)) {
					filters.add(fn);
				}
			}
			filtersToAdd.clear();
		}
		}

		// Mode 1 replaces any existing mask filter with one built from the pending bitmap, and
		// mode 2 releases it. Resetting the mode to 0 handles each request once, and clearing
		// maskBitmap drops the reference after upload.
		synchronized (maskLock) {
			if (maskMode == 1 && maskBitmap != null) {
				if (maskBlendFilter != null) {
					maskBlendFilter.release();
					maskBlendFilter = null;
				}
				LSOXMaskBlendFilter filter = new LSOXMaskBlendFilter();
				filter.setBitmapOnGPU(this.maskBitmap, this.maskRecycle);
				maskBlendFilter = new FilterNode(filter);
				maskBitmap = null;
			}
			if (maskMode == 2) {
				if (maskBlendFilter != null) {
					maskBlendFilter.release();
					maskBlendFilter = null;
				}
			}
			maskMode = 0;
		}

		// Layer-local time: with currentTimeUs 5,000,000 and startTimeOfComp 2,000,000 the filters
		// get 3,000,000. Animations and effects below get the composition time instead.
		long localCurrentTime = currentTimeUs - startTimeOfComp;
		synchronized (lock) {
			if (!afterGreenMatting && !greenMattingFilters.isEmpty()) { // 在color
				// filter之前使用绿幕
				for (int i = 0; i < greenMattingFilters.size(); i++) {
					usingTextureId = greenMattingFilters.get(i)
							.render(originalWidth, originalHeight, usingTextureId,
									localCurrentTime);
				}
			}

			// beauty filter.
			if (beautyFilter != null) {
				usingTextureId = beautyFilter.applyFilters(originalWidth,
						originalHeight, usingTextureId, localCurrentTime);
			}

			if (colorAdjust != null) {
				usingTextureId = colorAdjust.applyFilters(originalWidth,
						originalHeight, usingTextureId, localCurrentTime);
			}

			if (filters.size() > 0) {
				for (FilterNode fn : filters) {
					usingTextureId = fn.render(originalWidth, originalHeight,
							usingTextureId, localCurrentTime);
				}
			}

			// Failures are logged and processing continues with the texture from before the
			// callback.
			if (textureOutListener != null) {
				try {
					int outId = textureOutListener.textureProcessOnGPU(
							usingTextureId, originalWidth, originalHeight);
					if (outId != -1)
						usingTextureId = outId;
				} catch (Exception e) {
					LSOLog.e(
							"LSOCamLayer onLayerTextureOutListener  error. exception is ",
							e);
				}
			}

			// Animations flagged as removed are destroyed here. The loop walks backwards so
			// removing an entry does not skip the next one.
			if (animations != null && animations.size() > 0) {
				for (int i = animations.size() - 1; i >= 0; i--) {
					LSOAnimation animation = animations.get(i);
					if (animation.isRemoved()) { // 需要移除的.
						animation.destroy();
						animations.remove(animation);
					}
				}
			}

			for (LSOAnimation animation : animations) {
				usingTextureId = animation.drawFrame(originalWidth, originalHeight,
						usingTextureId, currentTimeUs);
			}

			// removeEffect and removeAllEffectList only request a reset. The effect's renderers
			// are released and it is dropped here, again walking backwards.
			if (effects != null && effects.size() > 0) {
				for (int i = effects.size() - 1; i >= 0; i--) {
					LSOEffect effect = effects.get(i);
					if (effect.isResetRequested()) { // 需要移除的.
						effect.releaseRenderers();
						effects.remove(effect);
					}
				}
			}

			for (LSOEffect effect : effects) {
				usingTextureId = effect.renderFrame(originalWidth, originalHeight,
						usingTextureId, currentTimeUs);
			}

			if (afterGreenMatting && !greenMattingFilters.isEmpty()) { // 在color
				// filter之后使用绿幕
				for (int i = 0; i < greenMattingFilters.size(); i++) {
					usingTextureId = greenMattingFilters.get(i).render(originalWidth,
							originalHeight, usingTextureId, localCurrentTime);
				}
			}
			// The mask is blended last, so it clips everything the earlier stages produced.
			if (maskBlendFilter != null) {
				usingTextureId = maskBlendFilter.render(originalWidth, originalHeight,
						usingTextureId, localCurrentTime);
			}
			return usingTextureId;
		}

	}
	/*
	 * 子类可以重写这个函数.
	 */
	protected void onPrepare() {
	}

	/**
	 * Brings the background-blur and frame-capture helpers in line with their flags, then hands
	 * the blur the unprocessed source texture. This runs before renderFrame, so the blur never
	 * sees filters or effects.
	 */
	protected final void setTextureId(int textureId) {
		this.textureId = textureId;

		if (backGroundBlurEnabled.get()) {
			if (backgroundBlur == null) {
				backgroundBlur = new BlurLayer();
				// The blur layer is built with this layer's original size and duration, and the
				// same composition and view sizes.
				backgroundBlur.setOriginalInfo(null, originalWidth, originalHeight, displayDurationUs);
				backgroundBlur.onPrepare();
				backgroundBlur.setViewSize(compWidth, compHeight, viewWidth, viewHeight);
				backgroundBlur.initialize();
				backgroundBlur.setBlurFactor(backGroundBlurLevel);
			}
		} else {
			if (backgroundBlur != null) {
				backgroundBlur.release();
				backgroundBlur = null;
			}
		}

		if (frameCaptureEnabled.get()) {
			// A capture layer that already has a source is released and rebuilt, so each frame
			// starts with an empty one.
			if (frameCapture != null && frameCapture.source != null) {
				frameCapture.release();
				frameCapture = null;
			}

			if (frameCapture == null) {
				frameCapture = new BitmapTextureLayer(null);
				frameCapture.onPrepare();
				frameCapture.setViewSize(compWidth, compHeight, viewWidth, viewHeight);
				frameCapture.initialize();
			}
		} else {
			if (frameCapture != null) {
				frameCapture.release();
				frameCapture = null;
			}
		}

		if (backgroundBlur != null) {
			backgroundBlur.setTextureId(textureId);
		}
	}

	/**
	 * Also moves the stored position to the composition centre, e.g. 720x1280 gives (360, 640).
	 * The renderer is built only the first time; later composition size changes are handled by the
	 * resize in prepareFrame.
	 */
	protected final void setViewSize(int width, int height, int viewW, int viewH) {
		this.compWidth = width;
		this.compHeight = height;
		this.positionX = width / 2.0f;
		this.positionY = height / 2.0f;

		this.viewWidth = viewW;
		this.viewHeight = viewH;

		if (renderer == null) {
			renderer = new TransformRenderer(originalWidth, originalHeight,
					compWidth, compHeight);
		}

		if (backgroundBlur != null) {
			backgroundBlur.setViewSize(compWidth, compHeight, viewWidth, viewHeight);
		}
		if (frameCapture != null) {
			frameCapture.setViewSize(compWidth, compHeight, viewWidth, viewHeight);
		}
	}

	protected final void setEndTimeUs(long endTimeUs) {
		this.endTimeUs = endTimeUs;
	}

	/**
	 * Resets size, rotation field, display duration and cut end to match the source. It must
	 * precede setViewSize, which builds the renderer from originalWidth and originalHeight.
	 */
	protected final void setOriginalInfo(String path, int width, int height, long durationUs) {
		originalPath = path;
		originalWidth = width;
		originalHeight = height;

		this.originalDurationUs = durationUs;

		// no cut at default in camera layer .
		this.cutEndTimeUs = originalDurationUs;

		this.layerWidth = originalWidth;
		this.layerHeight = originalHeight;
		this.rotation = 0;
		this.displayDurationUs = originalDurationUs;
	}

	/**
	 * Current on-composition size in composition pixels, set by setOriginalInfo, setScaleType and
	 * setScaledValue. setPosition(LSOLayerPosition) and the rect getters use it.
	 */
	private float layerWidth, layerHeight;

	private float scaleWidth, scaleHeight;
	private float rotation; // 旋转角度

	/**
	 * Reapplied by prepareFrame whenever the renderer's size no longer matches the composition.
	 * setScaledValue sets it back to NONE.
	 */
	protected LSOScaleType scaleType = LSOScaleType.NONE;
	/**
	 * fit size for preview.
	 */
	private float fitWidth, fitHeight;

	/**
	 * Measured from the composition's top-left corner with y pointing down. setPosition flips y
	 * for the renderer.
	 */
	private float positionX, positionY; // 位置信息.既图层的中心点在合成中的位置.
	private String tag = null;

	public String getTag() {
		return tag;
	}

	/**
	 * 如果你需要在标签中保存一些信息,比如ID等, 可以用这个函数;
	 */
	public void setTag(String str) {
		tag = str;
	}

	/**
	 * Refused once more than 20 animations exist, or when beginTimeUs lies outside
	 * [startTimeOfComp, startTimeOfComp + displayDurationUs]. For example, start 1,000,000 and
	 * duration 4,000,000 accept 1,000,000 to 5,000,000. The animation is built over the layer's
	 * window and then moved to beginTimeUs.
	 */
	public LSOAnimation addAnimationAtCompTimeUs(String jsonfile,
			long beginTimeUs) {
		if (animations.size() > 20) {
			LSOLog.e("The maximum number of animations is 20(一个图层最大动画个数是20个)");
			return null;
		}
		synchronized (lock) {
			if (FileUtils.fileExist(jsonfile)) {
				if (beginTimeUs >= startTimeOfComp
						&& beginTimeUs <= startTimeOfComp + displayDurationUs) {
					try {
						LSOAnimation animation = new LSOAnimation(jsonfile,
								startTimeOfComp, displayDurationUs,
						        3);
						animation.setStartTimeOfComp(beginTimeUs);
						animations.add(animation);
						return animation;
					} catch (Exception e) {
						LSOLog.e(" addAnimationAtCompTimeUs error. jsonPath is "+ jsonfile,e);
						return null;
					}
				}
			}
			LSOLog.e("addAnimationAtCompTimeUs error, file is not exist. or  add time position error.");
			return null;
		}
	}

	/**
	 * Same window check and limit as for animations. The effect is built over the layer's window,
	 * then its start is moved to beginTimeUs.
	 */
	public LSOEffect addEffectAtCompTimeUs(String jsonfile, long beginTimeUs) {
		if (effects.size() > 20) {
			LSOLog.e("effect list size is more than 20(一个图层最大特效个数是20个");
			return null;
		}
		synchronized (lock) {
			if (FileUtils.fileExist(jsonfile)) {
				if (beginTimeUs >= startTimeOfComp
						&& beginTimeUs <= startTimeOfComp + displayDurationUs) {
					try {
						LSOEffect effect = new LSOEffect(jsonfile,
								startTimeOfComp, displayDurationUs);

						effect.setStartTimeOfComp(beginTimeUs);

						effects.add(effect);
						return effect;
					} catch (Exception e) {
						LSOLog.e(" new LSOEffect error. jsonPath is "+ jsonfile,e);
						return null;
					}
				}
			}
			LSOLog.e("addEffectAtCompTimeUs error, file is not exist. or  add time position error.");
			return null;
		}
	}

	/**
	 * Aligns the effect's end with the layer's end. With start 0, duration 10,000,000 and a
	 * 3,000,000 effect, the effect starts at 7,000,000.
	 */
	public LSOEffect addEffectAtLayerEnd(String jsonfile) {
		if (effects.size() > 20) {
			LSOLog.e("effect list size is more than 20(一个图层最大特效个数是20个");
			return null;
		}

		synchronized (lock) {
			if (FileUtils.fileExist(jsonfile)) {
				try {
					LSOEffect effect = new LSOEffect(jsonfile, startTimeOfComp,
							displayDurationUs);
					effect.setStartTimeOfComp(startTimeOfComp + displayDurationUs
							- effect.getDisplayDurationUs());
					effects.add(effect);
					return effect;
				} catch (Exception e) {
					LSOLog.e(" new LSOEffect error. jsonPath is "+jsonfile,e);
					return null;
				}
			}
			LSOLog.e("addEffectAtCompTimeUs error, file is not exist. or  add time position error.");
			return null;
		}
	}

	/**
	 * Starts the effect together with the layer.
	 */
	public LSOEffect addEffectAtLayerHead(String jsonfile) {
		if (effects.size() > 20) {
			LSOLog.e("effect list size is more than 20(一个图层最大特效个数是20个");
			return null;
		}
		synchronized (lock) {
			if (FileUtils.fileExist(jsonfile)) {
				try {
					LSOEffect effect = new LSOEffect(jsonfile, startTimeOfComp,
							displayDurationUs);
					effect.setStartTimeOfComp(startTimeOfComp);

					effects.add(effect);
					return effect;
				} catch (Exception e) {
					LSOLog.e(" new LSOEffect error. jsonPath is "+jsonfile,e);
					return null;
				}
			}
			LSOLog.e("addEffectAtCompTimeUs error, file is not exist. or  add time position error.");
			return null;
		}
	}

	public static boolean isEffectJson(String jsonfile) {
		return FileUtils.fileExist(jsonfile) && MediaUtils.isEffectJson(jsonfile);
	}

	/**
	 * 给图层加Filter.
	 * @param filter
	 */
	public void addFilter(LanSongFilter filter) {
		synchronized (lock) {
			if (filter != null) {
				for (FilterNode fn : filters) {
					if (fn.filter.equals(filter)) {
						return;
					}
				}
				filtersToAdd.add(new FilterNode(filter));
			}
		}
	}


	private void ensureColorAdjust() {
		synchronized (lock) {
			if (colorAdjust == null) {
				colorAdjust = new FilterAdjustments();
			}
		}
	}


	/**
	 * 对一个图层初始化, 只执行一次.
	 * 
	 * @return
	 */
	protected int initialize() {
		if (initialized.get()) {
			return 0;
		} else {
			initialized.set(true);
		}

		renderer.reinitialize();
		frameBuffer.init(viewWidth, viewHeight);
		return 0;
	}

	/**
	 * 更新当前时间, 总是返回true.
	 * 
	 * @param time
	 */
	protected final boolean setCurrentTimeUs(long time) {
		currentTimeUs = time;
		return true;
	}

	/**
	 * @return
	 */
	protected boolean shouldRender() {
		return false;
	}

	public void cancelGreenMatting() {
		greenMatting.set(false);
	}

	public void cancelLayerMirror() {
		if (renderer != null) {
			mirrorX = mirrorY = false;
			renderer.setFlip(false, false);
		}
	}

	public void cancelMaskBitmap() {
		synchronized (maskLock) {
			maskMode = 2;
		}
	}

	/**
	 * 准备一帧数据; 子类可以重写
	 */
	protected void prepareFrame() {
		int usingTextureId = textureId;

		textureId = renderFrame(usingTextureId);

		// A composition resize also recomputes the size for the current scale type, so fit or fill
		// layouts follow the new composition.
		if (compWidth != renderer.getWidth() || compHeight != renderer.getHeight()) {
			renderer.resize(compWidth, compHeight);
			if (scaleType != LSOScaleType.NONE) {
				setScaleType(scaleType);
			}
		}

		textureId = renderer.renderTexture(textureId);

		if (textureId == -1) {
			LSOLog.e(" last filter id  is -1. error.");
		}
		if (backgroundBlur != null) {
			backgroundBlur.prepareFrame();
		}

		if (frameCapture != null) {
			frameCapture.prepareFrame();
		}
	}

	/**
	 * Draws the background blur first, then the capture layer, then this layer's processed
	 * texture, so the layer ends up on top.
	 */
	protected final void updateFrameBuffer() {
		if (frameBuffer.getWidth() != viewWidth
				|| frameBuffer.getHeight() != viewHeight) {
			frameBuffer.release();
			frameBuffer = null;
			frameBuffer = new FrameBuffer4();
			frameBuffer.init(viewWidth, viewHeight);
		}

		if (backgroundBlur != null) {
			backgroundBlur.drawFrame();
		}
		if (frameCapture != null) {
			frameCapture.drawFrame();
		}
		frameBuffer.draw(textureId);
	}

	protected final void beginFrame() {
		if (frameBuffer != null) {
			frameBuffer.begin();
		}
	}

	protected final void endFrame() {
		if (frameBuffer != null) {
			frameBuffer.end();
		}
	}

	public List<LSOEffect> getAllEffectList() {
		synchronized (lock) {
			// Returns a copy, so callers can iterate it while renderFrame removes effects.
			ArrayList<LSOEffect> list = new ArrayList<LSOEffect>();
			list.addAll(effects);
			return list;
		}
	}

	/**
	 * 返回音量百分比 子类重写
	 * 
	 * @return
	 */
	public float getAudioVolume() {
		LSOLog.e("get Audio  Volume error. use parent LSOLayer method");
		return 1.0f;
	}

	public float getBeautyLevel() {
		return beautyLevel;
	}

	public float getBrightnessPercent2X() {
		return brightnessPercent2X;
	}

	/**
	 * 得到图层的中心点位置在屏幕上的坐标位置.
	 * 
	 * @return 返回实时的坐标位置
	 */
	@Override
	public LSOPoint getCenterPositionInView() {
		// Composition to view: with comp 720x1280, view 360x640 and position (360, 640), the
		// result is (180, 320).
		float x = positionX * viewWidth / compWidth;
		float y = positionY * viewHeight / compHeight;
		return new LSOPoint(x, y);
	}

	/**
	 * 返回合成的高度
	 * 
	 * @return the compHeight
	 */
	public int getCompHeight() {
		return compHeight;
	}

	public int getCompWidth() {
		return compWidth;
	}

	public float getContrastFilterPercent2X() {
		return contrastPercent2X;
	}


	/**
	 * 返回图层在合成中的当前矩形区域.
	 * 
	 * @return the currentRectInComp
	 */
	public LSORect getCurrentRectInComp() {
			// The top-left corner is the centre minus half the layer size.
			return new LSORect(positionX - layerWidth / 2,
					positionY - layerHeight / 2, layerWidth, layerHeight);
	}

    /**
     * 得到图层的当前的矩形区域
     * @return (以view坐标为参考)
     */
    @Override
    public LSORect getCurrentRectInView(){
        // The float cast keeps the ratio fractional; integer division would give 0 when the view
        // is smaller than the composition.
        float stepWidth = (float)viewWidth / compWidth;
        float stepHeight = (float)viewHeight / compHeight;
        float x =   (positionX - layerWidth / 2)*stepWidth;
        float y =   (positionY - layerHeight / 2)*stepHeight;
        float width = layerWidth * stepWidth;
        float height= layerHeight * stepHeight;
        return new LSORect(x,y,width,height);
    }

	public long getCutEndTimeUs() {
		return cutEndTimeUs;
	}

	public long getCutStartTimeUs() {
		return cutStartTimeUs;
	}
	/**
	 * 返回当前图层的整个显示时间. 也就是图层在合成线上显示的实际占有时间;
	 *
	 * @return the displayDurationUs
	 */
	public long getDisplayDurationUs() {
		// While looping, the layer fills the composition up to its end, e.g. end 10,000,000 and
		// start 2,000,000 give 8,000,000.
		if (looping.get()) {
			// 如果是循环loop的, 显示的在合成上面的, 就是中间的大值.
			return (endTimeUs - startTimeOfComp);
		}
		return displayDurationUs;
	}

	public float getExposurePercent2X() {
		return exposurePercent2X;
	}

	public int getGreenMattingLevel() {
		return greenMattingLevel;
	}

	public float getHueFilterPercent2X() {
		return huePercent2X;
	}

	/**
	 * 返回图层的高度
	 * @return
	 */
	public float getLayerHeight() {
		return layerHeight;
	}
	/**
	 * @return
	 */
	public int getLayerIndex() {
		return 0;
	}

	/**
	 * 返回图层类型
	 * 
	 * @return
	 */
	public int getLayerType() {
		return layerType;
	}

	public float getLayerWidth() {
		return layerWidth;
	}

	public float getOpacityPercent() {
		return opacityPercent;
	}
	/**
	 * 返回原始时长
	 * @return
	 */

	public long getOriginalDurationUs() {
		return originalDurationUs;
	}

	public int getOriginalHeight() {
		return originalHeight;
	}

	public String getOriginalPath() {
		return originalPath;
	}

	public int getOriginalWidth() {
		return originalWidth;
	}

	public float getPositionX() {
		return positionX;
	}

	public float getPositionY() {
		return positionY;
	}

	@Override
	public float getRotation() {
		return rotation;
	}

	public float getSaturationFilterPercent2X() {
		return saturationPercent2X;
	}

	@Override
	public float getScaleHeight() {
		return scaleHeight;
	}

	@Override
	public float getScaleWidth() {
		return scaleWidth;
	}

	public float getSharpFilterPercent2X() {
		return sharpPercent2X;
	}

	/**
	 * @return the startTimeUs
	 */
	public long getStartTimeOfComp() {
		return startTimeOfComp;
	}

	public Surface getSurface() {
		return null;
	}

	public long getThumbnailDurationUs() {
		return 0;
	}

	public boolean getTouchEnable() {
		return touchEnable.get();
	}



	/**
	 * 返回转场开始的时间.在合成上的时间
	 * @return
	 */
	public long getTransitionStartTimeOfComp() {
		// The end of the layer's window on the composition: start plus the non-looping display
		// duration.
		return startTimeOfComp + displayDurationUs;
	}

	/**
	 * 返回外界设置的对象.(只是保存这个对象)
	 * 
	 * @return
	 */
	public Object getUserObject() {
		return userObject;
	}

	/**
	 * 返回Visibility 可见性的设置.
	 * 
	 * @return
	 */
	public int getVisibility() {
		return visibility.get();
	}

	public float getWhiteBalanceFilterPercent2X() {
		return whiteBalancePercent2X;
	}
	/**
	 * 获取讯飞配音音频的保存路径.
	 * 
	 * @return
	 */
	public String getXunFeiAudioPath() {
		LSOLog.e("getXunFeiAudioPath error. return null");
		return null;
	}

	/**
	 * check parent visible and current time is display time.
	 *
	 * @return
	 */
	protected final boolean checkActive() {
		// Only INVISIBLE hides the layer here; setVisibility maps any other value to VISIBLE.
		if (visibility.get() == View.INVISIBLE) { // 如果自己不可见,已经可以退出了;
			return false;
		}
		long time = currentTimeUs ;
		// Clamps the stored time too, so later frames also render at endTimeUs: a time of
		// 12,000,000 with end 10,000,000 becomes 10,000,000.
		if (time > endTimeUs) { // 如果当前时间,大于图层元素的结束合成时间
			currentTimeUs = endTimeUs;
			time = endTimeUs;
		}
		// --根据当前的时间看,是否不在合成的显示范围内.
		if (time < startTimeOfComp
				|| (!looping.get() && time > startTimeOfComp + displayDurationUs)) {
			if (visibleLastFrame.get()) {
				// 刚离开显示范围, 通知图层失效
				onLayerInactive();
				visibleLastFrame.set(false);
			}
		} else {
			visibleLastFrame.set(true);
			return true;
		}
		return false;
	}

	/**
	 * 子类重写这个函数,完成在图层失效时候的操作.
	 */
	protected void onLayerInactive() {
	}

	/**
	 * 是否使用背景模糊
	 * 
	 * @return
	 */
	public boolean isBackGroundBlur() {
		return backGroundBlurEnabled.get();
	}


	/**
	 * 是否是图片图层
	 * 
	 * @return
	 */
	public boolean isBitmapLayer() {
		return layerType == 3;
	}


	/**
	 * 是否是图片拼接图层
	 * 
	 * @return
	 */
	public boolean isConcatBitmapLayer() {
		return layerType == 2;
	}

	/**
	 * 是否是拼接视频的拼接图层
	 * 
	 * @return
	 */
	public boolean isConcatVideoLayer() {
		return layerType == 1;
	}

	/**
	 * 是否开启了绿幕功能
	 * 
	 * @return
	 */
	public boolean isGreenMatting() {

		return greenMatting.get();
	}
	/**
	 * 是否已经初始化了
	 * 
	 * @return
	 */
	public boolean isInit() {
		return initialized.get();
	}

	/**
	 * 是否是MV图层
	 * 
	 * @return
	 */
	public boolean isMVLayer() {
		return layerType == 5;
	}

	/**
	 * 是否x轴翻转
	 * 
	 * @return
	 */
	public boolean isMirrorX() {
		return mirrorX;
	}

	/**
	 * 是否y轴翻转
	 * 
	 * @return
	 */
	public boolean isMirrorY() {
		return mirrorY;
	}

	public boolean isRemovedFromComp() {
		return removedFromComp.get();
	}

	public boolean isSelected() {
		return selected.get();
	}

	public boolean isTouching() {
		return touching.get();
	}

	/**
	 * 是否是视频图层
	 * 
	 * @return
	 */
	public boolean isVideoLayer() {
		return layerType == 7;
	}

	/**
	 * 判断图层是否已经从合成中移除了;
	 * 
	 * @return
	 */
	protected final boolean isRemoved() {
		return removedFromComp.get();
	}

	protected void onRelease() {
	}

	protected void onReset() {

	}

	/**
	 * 释放掉图层里面的资源.
	 */
	protected void releaseResources() {

		synchronized (lock) {
			if (colorAdjust != null) {
				colorAdjust.release();
				colorAdjust = null;
			}

			if (beautyFilter != null) {
				beautyFilter.release();
				beautyFilter = null;
			}
			for (FilterNode fn : filtersToRemove) {
				fn.release();
			}
			filtersToRemove.clear();

			for (FilterNode fn : filters) {
				fn.release();
			}
			filters.clear();

			if (animations != null && animations.size() > 0) {
				for (int i = animations.size() - 1; i >= 0; i--) {
					LSOAnimation animation = animations.get(i);
					animation.destroy();
				}
			}
			if (effects != null && effects.size() > 0) {
				for (int i = effects.size() - 1; i >= 0; i--) {
					LSOEffect effect = effects.get(i);
					effect.releaseRenderers();
				}
			}

			if (renderer != null) {
				renderer.release();
				renderer = null;
			}
			if (backgroundBlur != null) {
				backgroundBlur.release();
				backgroundBlur = null;
			}

			if (frameCapture != null) {
				frameCapture.release();
				frameCapture = null;
			}

			for (FilterNode fn : greenMattingFilters) {
				fn.release();
			}
			greenMattingFilters.clear();
			greenMattingFilter = null;

			synchronized (maskLock) {
				if (maskBlendFilter != null) {
					maskBlendFilter.release();
					maskBlendFilter = null;
				}
			}

			if (frameBuffer != null) {
				frameBuffer.release();
				// A fresh, unsized buffer keeps beginFrame and endFrame safe to call, and the next
				// initialize sizes it.
				frameBuffer = new FrameBuffer4();
			}

			if (textureOutListener != null) {
				textureOutListener.onReleaseOnGPU();
			}
		}
		initialized.set(false);
	}

	/**
	 * 播放一个特效 子类覆写
	 * 
	 * @param effect
	 */
	public void playEffect(LSOEffect effect) {
		LSOLog.e("playEffect error. effect is:"+effect);
	}

	/**
	 * 删除所有的特效实例
	 */
	public void removeAllEffectList() {
		synchronized (lock) {
			// Only flags each effect; renderFrame releases and drops them.
			for (LSOEffect effect : effects) {
				effect.requestReset();
			}
		}
	}

	public void removeAllFilter() {
		synchronized (lock) {
			if (filters.size() > 0) {
				// Nodes leave the active list at once, so they stop rendering this frame, and are
				// released in renderFrame.
				filtersToRemove.addAll(filters);
				filters.clear();
			}
		}
	}
	/**
	 * 删除一个指定特效, 比如通过addEffect增加的
	 * @param effect
	 */
	public void removeEffect(LSOEffect effect) {
		synchronized (lock) {
			if (effect != null) {
				if (effects != null) {
					if (effects.contains(effect)) {
						effect.requestReset();
					}
				}
			}
		}
	}
	/**
	 * 移除一个Filter.
	 * @param filter
	 */
	public void removeFilter(LanSongFilter filter) {
		synchronized (lock) {
			if (filter != null) {
				// Walks backwards so every node whose filter equals the argument is moved. Nodes
				// still in filtersToAdd are not affected.
				for (int i = filters.size() - 1; i >= 0; i--) {
					if (filter.equals(filters.get(i).filter)) {
						filtersToRemove.add(filters.remove(i));
					}
				}
			}
		}
	}

	/**
	 * 把一个图层从合成中移除;
	 */
	public void removeFromComp() {
		// Only sets the flag; nothing is released here.
		removedFromComp.set(true);
	}

	/**
	 * 把图层放回合成中心, 恢复适配尺寸, 不旋转, 不透明.
	 */
	public void resetLayout() {
		// fitWidth and fitHeight come from the last setScaleType call and are 0 if it was never
		// called.
		setPosition(compWidth / 2.0f, compHeight / 2.0f);
		setScaledValue(fitWidth, fitHeight);
		setRotation(0);
		setOpacityPercent(1.0f);
	}

	/**
	 * 设置在GPU滤镜之后做绿幕,默认绿幕在滤镜之前进行.
	 * 
	 * @param enable
	 */
	public void setAfterDoGreenMatting(boolean enable) {
		afterGreenMatting = enable;
	}

	/**
	 * 设置音量百分比 子类重写
	 * 
	 * @param percent
	 */
	public void setAudioVolume(float percent) {

	}

	/**
	 * 设置背景模糊, level大于0时开启, 否则关闭.
	 * 
	 * @param level
	 */
	public void setBackGroundBlurLevel(float level) {

		if (renderer != null) {
			renderer.setColorRange(0.0f,0.0f,0.0f,0.0f);
		}

		// Enabling or disabling the blur also turns off frame capture. The blur layer itself is
		// created or dropped at the next setTextureId.
		frameCaptureEnabled.set(false);

		if (level > 0.0f) {
			backGroundBlurEnabled.set(true);
			backGroundBlurLevel = level;

			// An existing blur layer takes the new factor immediately; a new one reads
			// backGroundBlurLevel when built.
			if (backgroundBlur != null) {
				backgroundBlur.setBlurFactor(backGroundBlurLevel);
			}
		} else {
			backGroundBlurEnabled.set(false);
		}
	}
	public void setBeautyLevel() {
		beautyPending.set(true);

	}

	public void setBeautyLevel(float level) {

		beautyLevel = level;
		// The chain is created even for level 0; level 0 then only disables it, so a later
		// non-zero level reuses it.
		synchronized (lock) {
			if (beautyFilter == null) {
				beautyFilter = new BeautyFilterChain();
			}
		}
		if (level == 0.0f) {
			beautyFilter.disable();
			return;
		}
		beautyFilter.setBeautyLevel(level);
	}

	/**
	 * 设置蓝色通道百分比
	 * 
	 * @param percent
	 */
	public void setBluePercent(float percent) {
		if (renderer != null) {
			renderer.setSharpness(percent);
		}
	}

	/**
	 * 亮度
	 */
	public void setBrightnessPercent2X(float value) {
		// Forces the lazy adjustment object into existence so the value reaches the chain.
		ensureColorAdjust();
		brightnessPercent2X = value;
		if (colorAdjust != null) {
			colorAdjust.setBrightnessLevel(value);
		}
	}

	/**
	 * 设置图层的中心点位置在屏幕上的坐标位置. 超出屏幕可见范围也是允许的.
	 * 
	 * @param x
	 * @param y
	 */
	@Override
	public void setCenterPositionInView(float x, float y) {
		// View to composition: with view 360x640, comp 720x1280 and input (100, 200), the position
		// becomes (200, 400).
		float posX = x * compWidth / viewWidth;
		float posY = y * compHeight / viewHeight;
		setPosition(posX, posY);
	}

	/**
	 * 对比度
	 * 
	 * @param value
	 */
	public void setContrastFilterPercent2X(float value) {
		ensureColorAdjust();
		this.contrastPercent2X = value;
		if (colorAdjust != null) {
			colorAdjust.setContrastLevel(value);
		}
	}

	/**
	 * 设置图层的裁剪区域
	 */
	public void setCropRect(LSORect rect) {

		if (layerType == 7 || layerType == 1) {

		} else {
			LSOLog.e("setCropRect error. only video layer support.");
		}
	}

	/**
	 * 设置裁剪的区域, 这个用来,在Video图层,或者VideoConcat图层,可见使用
	 */
	public void setCutDurationUs(long startTimeUs, long endTimeUs) {
		if (layerType == 7
				|| layerType == 1) {

			// Ignored unless end is after start. The end is clamped to the source, e.g. 2,000,000
			// to 10,000,000 on an 8,000,000 source gives 2,000,000 to 8,000,000. It also turns
			// looping off.
			if (endTimeUs > startTimeUs) {
				long ed = endTimeUs;
				if (endTimeUs > originalDurationUs) {
					ed = originalDurationUs;
				}
				this.looping.set(false);
				this.cutStartTimeUs = startTimeUs;
				this.cutEndTimeUs = ed;
				cutDirty.set(true);
			}
		} else {
			LSOLog.e("setCutEndTimeUs error. layer type is not video ");
		}
	}

	public void setDisplayDurationUs(long time){
		// Refused for the video layer types 1 and 7, whose length comes from the cut. It also
		// turns looping off.
		if(layerType!=1  && layerType!=7 ){
			this.looping.set(false);
			this.displayDurationUs =time;
		}else{
			LSOLog.e("video not support setLayerDurationUs. 视频不支持设置图层时长, 请用setCutStartTimeUs或 setCutEndTimeUs");
		}
	}


	/** 曝光度
	 * @param value
	 */
	public void setExposurePercent2X(float value) {
		ensureColorAdjust();
		this.exposurePercent2X = value;
		if (colorAdjust != null) {
			colorAdjust.setExposureLevel(value);
		}
	}

	/**
	 * 给图层设置个滤镜.只是一个。
	 * 
	 * @param filter
	 */
	public void setFilter(final LanSongFilter filter) {
		synchronized (lock) {
			// Replaces everything: pending additions are dropped and active nodes are queued for
			// release. So a filter that is not queued below leaves the layer with no filters.
			filtersToAdd.clear();
			if (filters.size() > 0) {
				filtersToRemove.addAll(filters);
				filters.clear();
			}

			if (filter != null) {
				// A filter whose fragment shader equals this exact source is not queued.
				if (filter
						.getFragmentShader()
						.equals("varying vec2 textureCoordinate;\nuniform sampler2D inputImageTexture2;\nuniform sampler2D inputImageTexture3;\nuniform sampler2D inputImageTexture4;\n \n uniform lowp float alphaPercent;\n uniform lowp float redPercent;\n uniform lowp float greenPercent;\n uniform lowp float bluePercent;\n\nvoid main() {\n    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n    gl_FragColor=vec4(color.r*redPercent,color.g *greenPercent,color.b *bluePercent,color.a*alphaPercent);}\n")) {
					LSOLog.d("filter is LanSongFilter body. nothing to do.");
					return;
				}

				// These filters are expanded into their two parts, each rendered as its own node.
				if (filter instanceof LanSongGaussianBlurFilter) {
					LanSongGaussianBlurFilter gFilter = (LanSongGaussianBlurFilter) filter;
					filtersToAdd.add(new FilterNode(gFilter.getBlurBody1()));
					filtersToAdd.add(new FilterNode(gFilter.getBlurBody2()));
				} else if (filter instanceof LanSongBlurFilter) {
					LanSongBlurFilter gFilter = (LanSongBlurFilter) filter;
					filtersToAdd.add(new FilterNode(gFilter.getBlurTime1()));
					filtersToAdd.add(new FilterNode(gFilter.getBlurTime2()));
				} else {
					filtersToAdd.add(new FilterNode(filter));
				}
			}
		}
	}
	/**
	 * 设置绿幕;默认程度是70.
	 */
	public void setGreenMatting() {
		setGreenMattingLevel(70);
	}
	/**
	 * 设置绿幕, 带一个级别参数;
	 * @param level
	 */
	public void setGreenMattingLevel(int level) {
		// A positive level enables matting and reaches a live filter only if matting is already
		// on; otherwise renderFrame reads it when building. Zero or negative disables matting.
		if (level > 0) {
			greenMattingLevel = level;

			if (greenMatting.get()) {
				if (greenMattingFilter != null) {
					greenMattingFilter.setLevel(greenMattingLevel);
				}
			}
			greenMatting.set(true);
		} else {
			greenMatting.set(false);
		}
	}
	/**
	 * 设置绿色通道百分比
	 * 
	 * @param percent
	 */
	public void setGreenPercent(float percent) {
		if (renderer != null) {
			renderer.setGamma(percent);
		}
	}
	public void setHueFilterPercent2X(float value) {
		ensureColorAdjust();
		this.huePercent2X = value;
		if (colorAdjust != null) {
			colorAdjust.setHueLevel(value);
		}
	}
	/**
	 * 当前图层在x轴或者y轴方向进行镜像.
	 * @param x
	 * @param y
	 */
	public void setLayerMirror(boolean x, boolean y) {
		if (renderer != null) {
			mirrorX = x;
			mirrorY = y;
			renderer.setFlip(x, y);
		}
	}
	/**
	 * 设置是否循环
	 * 
	 * @param bLooping true 支持; false不支持;
	 */
	public void setLooping(boolean bLooping) {
		looping.set(bLooping);
	}
	/**
	 * 给图层指定一个mask Bitmap,然后和图层的渲染进行融合.
	 * 
	 * @param bitmap Bitmap图像
	 * @param recycle true
	 *            内部会根据情况进行回收,false内部不做回收;
	 */
	public void setMaskBitmapWithRecycle(Bitmap bitmap, boolean recycle) {
		// Null or recycled bitmaps are ignored. A second call before the next frame replaces the
		// first bitmap.
		if (bitmap != null && !bitmap.isRecycled()) {
			synchronized (maskLock) {
				this.maskBitmap = bitmap;
				maskMode = 1;
				this.maskRecycle = recycle;
			}
		}
	}
	/**
	 * 图层的滤镜处理完成后回调, 返回一个新的textureId, 返回-1则不替换.
	 * 
	 * @param listener
	 */
	public void setOnLayerTextureOutListener(OnLayerTextureOutListener listener) {
		textureOutListener = listener;
	}
	public void setOpacityPercent(float value) {
		if (renderer != null) {
			opacityPercent = value;
			renderer.setContrast(value);
			renderer.setGamma(value);
			renderer.setSharpness(value);
			renderer.setExposure(value);
		}
	}

	/**
	 * 设定图层在在合成中的位置(例如,宽720高1280), (0,0)就是左上角;
	 * 默认情况是视频的中心点会在视频的中心.
	 * @param px  
	 * @param py
	 */
	public void setPosition(float px, float py) {
		positionX = px;
		positionY = py;
		if (!positionSet) {
			layerPosition = LSOLayerPosition.NONE;
		}
		// Clears the flag the enum overload set, so it only applies to that one call.
		positionSet = false;

		float layerCenterX = positionX;
		// The renderer's y axis points up: with comp height 1280, py 300 becomes 980.
		float layerCenterY = compHeight - positionY;

		renderer.setCenter(layerCenterX, layerCenterY);
	}

	public void setPosition(LSOLayerPosition pos) {
		// Uses the current layer size: comp 720x1280, layer 200x100 and RIGHT_BOTTOM give (620,
		// 1230). NONE and unlisted values store the enum but do not move the layer.
		float px, py;
		float h = compHeight;
		layerPosition = pos;
		positionSet = true;
		if (pos == LSOLayerPosition.LEFT_TOP) {
			px = layerWidth / 2;
			py = layerHeight / 2;

		} else if (pos == LSOLayerPosition.LEFT_BOTTOM) {
			px = layerWidth / 2;
			py = h - layerHeight / 2;

		} else if (pos == LSOLayerPosition.RIGHT_TOP) {
			px = compWidth - layerWidth / 2;
			py = layerHeight / 2;

		} else if (pos == LSOLayerPosition.RIGHT_BOTTOM) {
			px = compWidth - layerWidth / 2;
			py = h - layerHeight / 2;

		} else if (pos == LSOLayerPosition.LEFT) {
			px = layerWidth / 2;
			py = compHeight / 2.0f;

		} else if (pos == LSOLayerPosition.RIGHT) {
			px = compWidth - layerWidth / 2;
			py = compHeight / 2.0f;

		} else if (pos == LSOLayerPosition.TOP) {
			px = compWidth / 2.0f;
			py = layerHeight / 2;
		} else if (pos == LSOLayerPosition.BOTTOM) {
			px = compWidth / 2.0f;
			py = h - layerHeight / 2;
		} else if (pos == LSOLayerPosition.CENTER) {
			setPosition(compWidth / 2f, compHeight / 2f);
			return;
		} else {
			return;
		}
		setPosition(px, py);
	}

	public void setRedPercent(float percent) {
		if (renderer != null) {
			renderer.setContrast(percent);
		}
	}
	/**
	 * 设置图层的旋转角度.
	 * <p>
	 * 传给渲染器前会换算到0~360度之间.
	 * 
	 * @param angle
	 */
	@Override
	public void setRotation(float angle) {

		// getRotation returns the raw angle, while the renderer gets it wrapped into [0, 360): -90
		// becomes 270, and 450 becomes 90.
		rotation = angle;
		while (angle >= 360) {
			angle -= 360;
		}

		while (angle < 0) {
			angle += 360;
		}
		if (renderer != null) {
			renderer.setRotation(angle);
		}

	}
	public void setSaturationFilterPercent2X(float value) {
		ensureColorAdjust();
		this.saturationPercent2X = value;
		if (colorAdjust != null) {
			colorAdjust.setSaturationLevel(value);
		}
	}


	public void setScaleToOneThirdOfComp(){
		// Integer division, so a 720x1280 composition gives a 240x426 target box.
		Vec2 value = MediaUtils.getFitSize(originalWidth, originalHeight, compWidth
				/ 3, compHeight / 3);
		setScaledValue(value.first,value.second);
	}
	/**
	 * FILL_COMPOSITION stretches to the composition, NONE and other types keep the original size,
	 * and the other two delegate to MediaUtils. The result also becomes the fit size that
	 * resetLayout restores.
	 */
	public void setScaleType(LSOScaleType type){
		scaleType = type;
		
		Vec2 fitV =null;
		if (type == LSOScaleType.VIDEO_SCALE_TYPE) {
			fitV = MediaUtils.getFitSize(originalWidth, originalHeight,
					compWidth, compHeight);
		} else if (type == LSOScaleType.CROP_FILL_COMPOSITION) {
			fitV = MediaUtils.getCropFillSize(originalWidth, originalHeight,
					compWidth, compHeight);
		}else if(type == LSOScaleType.FILL_COMPOSITION){
			fitV = new Vec2(compWidth, compHeight);
		}else{
			fitV = new Vec2(originalWidth,originalHeight);
		}
		
		fitWidth=fitV.first;
		fitHeight=fitV.second;
		
		layerWidth = fitV.first;
		layerHeight =fitV.second;
		
		scaleWidth = layerWidth;
		scaleHeight = layerHeight;
		
		if (renderer != null) {
			renderer.setSize(layerWidth,layerHeight);
		}
	}
	/**
	 * 设置图层缩放后的宽高
	 * 
	 * @param scaleWidth
	 * @param scaleHeight
	 */
	@Override
	public void setScaledValue(float scaleWidth, float scaleHeight) {
		// Switching to NONE stops prepareFrame from overwriting this size after a composition
		// resize. The size fields change only when the renderer exists.
		scaleType = LSOScaleType.NONE;

		if (renderer != null) {
			renderer.setSize(scaleWidth, scaleHeight);
			this.layerWidth = scaleWidth;
			this.layerHeight = scaleHeight;
			this.scaleWidth = scaleWidth;
			this.scaleHeight = scaleHeight;
		}
	}
	/**
	 * 设置图层被选中
	 * @param ifSelected true为选中
	 */
	public void setSelected(boolean ifSelected) {
		this.selected.set(ifSelected);
		if (renderer != null) {
			renderer.setCropping(ifSelected);
		}
	}
	public void setSelectedColor(int color) {
		if (renderer != null) {
			// Android colour components are 0 to 255 and are scaled to 0 to 1, e.g. 255 becomes
			// 1.0 and 128 about 0.502.
			int red = Color.red(color);
			int green = Color.green(color);
			int blue = Color.blue(color);
			renderer.setBackgroundColor(red / 255f, green / 255f, blue / 255f);
		}
	}

	public void setSharpFilterPercent2X(float value) {
		ensureColorAdjust();
		this.sharpPercent2X = value;
		if (colorAdjust != null) {
			colorAdjust.setSharpnessLevel(value);
		}
	}

	/**
	 * 设置图层在合成中的开始时间.
	 * <p>
	 *  如果不设置此函数, 图层的开始时间和合成的开始时间是相同的;
	 * 
	 * @param startTimeUs with microseconds.
	 */
	public void setStartTimeOfComp(long startTimeUs) {
		// Negative start times are ignored and the previous start is kept.
		if (startTimeUs >= 0) {
			this.startTimeOfComp = startTimeUs;
		}
	}

	public void setTouchEnable(boolean enable) {
		touchEnable.set(enable);
		// Disabling touch also clears the renderer flag that setSelected sets.
		if (!enable) {
			if (renderer != null) {
				renderer.setCropping(false);
			}
		}
	}

	public void setTouchRotateAngle(float angle) {
		touchRotateAngle = angle;
	}

	public void setTouching(boolean touching) {
		this.touching.set(touching);
	}

	/**
	 * 外界设置与图层相关的对象
	 * 
	 * @param object
	 */
	public void setUserObject(Object object) {
		userObject = object;
	}

	/**
	 * 设置visibility属性, 只接受VISIBLE或INVISIBLE, 其他值按VISIBLE处理.
	 *
	 * @param visible VISIBLE or INVISIBLE..
	 */
	public void setVisibility(int visible) {
		if (visible == View.VISIBLE || visible == View.INVISIBLE) {
			visibility.set(visible);
		} else {
			visibility.set(View.VISIBLE);
		}
	}

	public void setVisibility(boolean visible) {
		setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

	public void setWhiteBalanceFilterPercent2X(float value) {
		ensureColorAdjust();
		this.whiteBalancePercent2X = value;
		if (colorAdjust != null) {
			colorAdjust.setTemperatureLevel(value);
		}
	}

	/**
	 * 功能:切换一张新的图片到图层上
	 * 
	 * @param bitmap
	 * @param recycle
	 */
	public void switchBitmap(Bitmap bitmap, boolean recycle) {
		if (layerType == 3) {
			LSOLog.e("switch bitmap error. current layer type is :"+layerType);
		}
	}


	@Override
	public String toString() {
		return "Layer Size: " + getLayerWidth() + " x " + getLayerHeight() + "\n"
		+" position:"+getPositionX()+" x "+getPositionY();
	}
}
