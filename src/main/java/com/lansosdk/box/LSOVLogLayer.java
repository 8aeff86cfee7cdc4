/*
 * An abstract layer for a composition: it holds one source's size, its timing, its place and look
 * in the view, and its filter chain, and draws one frame of that source each time it renders.
 * setSource and setViewAndScreenSize must run first, because they create the renderer and give the
 * sizes that prepareRender, setPosition and the scale and rect methods use. When rendering,
 * renderFrame passes the int in frameState through the beauty stage, the color adjustments and the
 * user filters, and then to the renderer. Filter edits from other threads go through two pending
 * lists under lock, and applyFilters applies them at the start of the next frame.
 */
package com.lansosdk.box;

import android.view.View;

import com.lansosdk.LanSongFilter.LanSongBlurFilter;
import com.lansosdk.LanSongFilter.LanSongFilter;
import com.lansosdk.LanSongFilter.LanSongGaussianBlurFilter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

@SuppressWarnings("ALL")
public abstract class LSOVLogLayer {
    private LayerRender layerRender;  //实际渲染的layer.

    private int layerType;
    protected boolean lockedSelection = false;

    private String tag = null;
    private String sourcePath = null;
    private boolean mirrorX;
    private boolean mirrorY;
    /**
     * Atomic because visibility is read during rendering and may be set from other threads; it
     * holds only View.VISIBLE or View.INVISIBLE.
     */
    private AtomicInteger visibility = new AtomicInteger(View.VISIBLE);

    protected long currentTimeUs = 0;
    private long startTimeUs = 0;
    private long endTimeUs;

    /**
     * When set, isActiveAtTime drops the upper time limit and getDisplayDurationUs uses endTimeUs
     * - startTimeUs instead of durationUs.
     */
    private AtomicBoolean forceVisible = new AtomicBoolean(false);

    /**
     * Starts unbounded; setSource replaces it with the source's duration, and setDisplayDurationUs
     * can change it later.
     */
    protected long durationUs = Long.MAX_VALUE;

    protected int sourceWidth;
    protected int sourceHeight;
    protected int viewWidth;
    protected int viewHeight;
    private int screenWidth;
    private int screenHeight;

    private long originalDurationUs;

    private float audioVolume = 0.0f;

    private float layerWidth;
    private float layerHeight;

    private float rotation;
    private float positionX;
    private float positionY;
    private float scaleWidth;

    private float scaleHeight;

    private float fitWidth;
    private float fitHeight;
    private AtomicBoolean selected = new AtomicBoolean(false);
    private AtomicBoolean initialized = new AtomicBoolean(false);
    /**
     * Set by every renderFrame and cleared by isActiveAtTime, so onHide runs once when a rendered
     * layer leaves its time range, not on every frame after that.
     */
    private AtomicBoolean needsUpdate = new AtomicBoolean(false);

    private LSOLayerPosition position = LSOLayerPosition.NONE;
    private boolean anchored = false;
    //Layer的透明度
    private float opacityPercent = 1.0f;

    private FrameBuffer4 layerMatrix;

    /**
     * Guards the three filter lists, beautyParams and colorAdjust, which the public setters change
     * while applyFilters reads them.
     */
    private Object lock = new Object();
    /**
     * Filter life cycle: setters put new nodes in pendingFilters and move dropped ones to
     * removedFilters; applyFilters then releases the removed nodes, moves the pending ones into
     * activeFilters, and runs activeFilters in order.
     */
    private List<FilterNode> pendingFilters = new ArrayList<>();
    private List<FilterNode> removedFilters = new ArrayList<>();
    private List<FilterNode> activeFilters = new ArrayList<>();
    private BeautyFilterChain beautyParams;
    private FilterAdjustments colorAdjust;
    /**
     * The int carried through the filter chain and into the renderer; renderFrame replaces it with
     * each stage's output, and flushMatrix draws whatever value it holds last.
     */
    private int frameState;

    protected LSOVLogLayer(int layerType) {
        this.layerType = layerType;
        layerMatrix = new FrameBuffer4();
    }

    protected abstract void onLayerVisible(boolean visible);


    /**
     * Lazily creates the color adjustment stage; every color setter and getter below calls it, so
     * even reading a value turns the stage on in applyFilters.
     */
    private void ensureColorFilter() {
        synchronized (lock) {
            if (colorAdjust == null) {
                colorAdjust = new FilterAdjustments();
            }
        }
    }

    protected boolean isRenderable() {
        return false;
    }

    /**
     * 渲染画面.
     */
    protected void renderFrame() {
        // Marks the layer as drawn, so the next isActiveAtTime that finds it out of range calls
        // onHide.
        needsUpdate.set(true);

        // Filters run before draw, so the renderer always receives the filtered result of this
        // frame.
        frameState = applyFilters(frameState);

        frameState = layerRender.draw(frameState);
    }

     /*
       ---------------------以下是内部函数--------------------------------start
     */

    /**
     * Prepare a layer for rendering; only the first call after a release does the work.
     *
     * @return always 0
     */
    protected int prepareRender() {
        // release clears initialized, so the first call after a release applies the sizes again.
        // setSource must have run before this call, because that is where layerRender is created.
        if (initialized.get()) return 0;

        initialized.set(true);
        layerRender.setSize(viewWidth, viewHeight);
        layerMatrix.setSize(screenWidth, screenHeight);

        return 0;
    }

    protected final void setFrameState(int ts) {
        frameState = ts;
    }

    protected final void setMatrixViewport(int width, int height) {
        layerMatrix.setViewport(width, height);
    }

    /**
     * Also moves the layer's center to the middle of the view, for example a 720x1280 view gives
     * position (360, 640). Nothing is sent to the renderer here; prepareRender and setPosition do
     * that.
     */
    protected final void setViewAndScreenSize(int viewWidth, int viewHeight, int screenWidth, int screenHeight) {
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        this.positionX = viewWidth / 2.0f;
        this.positionY = viewHeight / 2.0f;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
    }

    protected final void setEndTimeUs(long currentTime) {
        this.endTimeUs = currentTime;
    }

    /**
     * The layer starts at the source's own size, with zero rotation and its display duration equal
     * to the source's duration. The renderer is built only on the first call, so later calls keep
     * the renderer sized to the first source.
     */
    protected final void setSource(String sourcePath, int width, int height, long durationUs) {
        this.sourcePath = sourcePath;
        this.sourceWidth = width;
        this.sourceHeight = height;
        this.originalDurationUs = durationUs;

        this.layerWidth = width;
        this.layerHeight = height;
        this.rotation = 0f;
        this.durationUs = durationUs;

        if (layerRender == null) {
            layerRender = new LayerRender(sourceWidth, sourceHeight);
        }

    }

    protected final void setStartTimeUs(long ts) {
        startTimeUs = ts;
    }

    /**
     * Only stores the time and reports the visibility flag; the time-range check is done by
     * isActiveAtTime.
     */
    protected final boolean updateCurrentTimeUs(long currentTimeUs) {
        this.currentTimeUs = currentTimeUs;

        int currentState = visibility.get();

        return currentState == View.VISIBLE;
    }

    /**
     * Worked example: startTimeUs 2,000,000 and durationUs 3,000,000 give an active range from
     * 1,995,000 to 5,000,000 inclusive; with forceVisible set, the upper bound is not checked.
     */
    protected boolean isActiveAtTime() {
        boolean isActive = true;
        int currentState = visibility.get();

        // 开始时间提前5毫秒即认为已显示
        isActive = currentTimeUs >= startTimeUs - 5000 && (forceVisible.get() || currentTimeUs <= startTimeUs + durationUs);

        if (!isActive && needsUpdate.get()) {
            onHide();
            needsUpdate.set(false);
        }
        return isActive;
    }

    protected void onHide() {
    }

    protected void onAttached() {
    }

    protected void onShow() {
    }

    /**
     * Releases the color and beauty stages and every removed or active filter node under lock,
     * then clears initialized so that prepareRender will size everything again.
     */
    protected void release() {
        synchronized (lock) {
            if (colorAdjust != null) {
                colorAdjust.release();
                colorAdjust = null;
            }

            if (beautyParams != null) {
                beautyParams.release();
                beautyParams = null;
            }

            for (FilterNode node : removedFilters) {
                node.release();
            }
            removedFilters.clear();

            for (FilterNode node : activeFilters) {
                node.release();
            }
            activeFilters.clear();
        }

        initialized.set(false);
    }

    /**
     * Draws the last frameState through the layer's own frame buffer; this depends on
     * prepareRender having set its size.
     */
    protected void flushMatrix() {
        if (layerMatrix != null) {
            layerMatrix.draw(frameState);
        }
    }

    /**
     * 应用Layer的二次滤镜效果.
     *
     * @param inputTex
     * @return
     */
    private int applyFilters(int inputTex) {
        // Filters get time relative to the layer, for example composition time 3,500,000 with
        // start 1,000,000 gives 2,500,000.
        long currentTime = currentTimeUs - startTimeUs;
        synchronized (lock) {
            if (beautyParams != null) {
                inputTex = beautyParams.applyFilters(sourceWidth, sourceHeight, inputTex, currentTime);
            }

            if (colorAdjust != null) {
                inputTex = colorAdjust.applyFilters(sourceWidth, sourceHeight, inputTex, currentTime);
            }

            // Removals are applied before additions, so a setFilter swap takes effect in a single
            // frame and a node that was removed and then added again ends up active.
            if (removedFilters.size() > 0) {
                for (FilterNode node : removedFilters) {
                    if (activeFilters.contains(node))
                        activeFilters.remove(node);
                    node.release();
                }
                removedFilters.clear();
            }

            if (pendingFilters.size() > 0) {
                for (FilterNode node : pendingFilters) {
                    if (!activeFilters.contains(node))
                        activeFilters.add(node);
                }
                pendingFilters.clear();
            }

            // Each active filter takes the previous stage's output, so the list order is the order
            // in which effects are applied.
            if (activeFilters.size() > 0) {
                for (FilterNode node : activeFilters) {
                    inputTex = node.process(sourceWidth, sourceHeight, inputTex, currentTime);
                }
            }

            return inputTex;
        }
    }

    /**
     * 获取最原始的video或者图像的素材的width.
     *
     * @return
     */
    public float getAdjustScaleWidth() {
        // The getAdjust and setAdjust methods below only log; getters return the source size, the
        // view center or zero, and setters change nothing.
        LSOLog.e("call layer  adjust width");
        return sourceWidth;
    }

    /**
     * 获取最原始的video或者图像的素材的height.
     *
     * @return
     */
    public float getAdjustScaleHeight() {
        LSOLog.e("call layer function3");
        return sourceHeight;
    }

    public void setAdjustScaledValue(float width, float height) {
    }

    /**
     * 设置Layer的中心点的绝对坐标点.
     *
     * @param centerX x坐标.
     * @param centerY y坐标.
     */
    public void setAdjustCenterPositionInView(float centerX, float centerY) {
        LSOLog.e("call layer function2");
    }

    /**
     * 获取Layer在合成预览画面view中中心点的坐标.
     *
     * @return
     */
    public LSOPoint getAdjustCenterPositionInView() {
        LSOLog.e("call layer function1");

        return new LSOPoint(viewWidth / 2.0f, viewHeight / 2.0f);
    }

    /**
     * 设置Layer旋转的角度.
     *
     * @param angle 角度.
     */
    public void setAdjustRotationAngle(float angle) {
        LSOLog.e("call layer function5");

    }

    /**
     * 获取Layer旋转的角度.
     *
     * @return
     */
    public float getAdjustRotationAngle() {
        LSOLog.e("call layer function4");
        return 0f;
    }



    /**
     * 获取Layer当前的宽度.
     *
     * @return
     */
    public float getLayerWidth() {
        return layerWidth;
    }

    public float getLayerHeight() {
        return layerHeight;
    }


    public float getOpacityPercent() {
        return opacityPercent;
    }

    public float getScaleHeight() {
        return scaleHeight;
    }

    public float getScaleWidth() {
        return scaleWidth;
    }

    // 获取当前的绝对位置，相对Composition源大小。scale后的大小
    // absolute rect of current in composition content,already scale
    public LSORect getCurrentRectInComp() {
        // Turns the center point into a top-left rect, for example center (360, 640) with size
        // 360x640 gives (180, 320, 360, 640).
        return new LSORect(positionX - layerWidth / 2, positionY - layerHeight / 2, layerWidth, layerHeight);
    }

    public LSORect getCurrentRectInView() {
        // Scales from view units to screen units, for example screen 360x640 and view 720x1280
        // give sx = sy = 0.5, so the rect above becomes (90, 160, 180, 320).
        float sx = screenWidth / (float) viewWidth;
        float sy = screenHeight / (float) viewHeight;
        return new LSORect((positionX - layerWidth / 2) * sx, (positionY - layerHeight / 2) * sy, layerWidth * sx, layerHeight * sy);
    }

    public float getRotation() {
        return rotation;
    }

    public int getVisibility() {
        return visibility.get();
    }

    /**
     * 获取Layer在 合成的时间上的时长(start开始显示,stop结束的时长), (注意,这个时间不等于video的播放时间,可能大于, 也可以小于)
     * Get the current Layer display duration .
     * (Note that this may be shorter or longer than the real original video)
     *
     * @return 单位是微妙
     */
    public long getDisplayDurationUs() {
        // A forced-visible layer reports the span between its start and end times rather than
        // durationUs.
        if (forceVisible.get()) {
            return endTimeUs - startTimeUs;
        }
        return durationUs;
    }

    /**
     * 获取原始视频或图片的时长.
     *
     * @return 原始视频／音频的时长.
     */
    public long getOriginalDurationUs() {
        return originalDurationUs;
    }


    /**
     * 获取到当前layer在合成时间的开始显示的时长.
     *
     * @return 单位是微秒
     */
    public long getStartTimeOfComp() {
        return startTimeUs;
    }

    public float getPositionX() {
        return positionX;
    }

    public float getPositionY() {
        return positionY;
    }


    public void setAudioVolume(float volume) {

        audioVolume = volume;
    }

    public float getAudioVolume() {

        return audioVolume;
    }

    public boolean isMirrorX() {
        return mirrorX;
    }

    public boolean isMirrorY() {
        return mirrorY;
    }

    public boolean isSelected() {
        return selected.get();
    }

    public String getTag() {
        return tag;
    }

    public int getLayerType() {
        return layerType;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Ignores null and filters that are already active, compared with equals; the pending list
     * itself is not checked here for repeats, and the node is only attached at the next
     * applyFilters.
     */
    public void addFilter(LanSongFilter filter) {
        synchronized (lock) {
            if (filter != null) {
                for (FilterNode node : activeFilters) {
                    if (node.filter.equals(filter))
                        return;
                }
                pendingFilters.add(new FilterNode(filter));
            }
        }
    }

    /**
     * 移除Layer的所有滤镜效果.
     */
    public void removeAllFilter() {
        // Moves only active nodes; filters still in pendingFilters are not dropped and will still
        // be attached on the next frame.
        synchronized (lock) {
            if (activeFilters.size() > 0) {
                removedFilters.addAll(activeFilters);
                activeFilters.clear();
            }
        }
    }

    /**
     * Matching nodes move from activeFilters to the removed list; the next applyFilters releases
     * them.
     */
    public void removeFilter(LanSongFilter filter) {
        synchronized (lock) {
            if (filter != null) {
                Iterator<FilterNode> it = activeFilters.iterator();
                while (it.hasNext()) {
                    FilterNode node = it.next();
                    if (filter.equals(node.filter)) {
                        removedFilters.add(node);
                        it.remove();
                    }
                }
            }
        }
    }

    /**
     * Replaces the whole user filter chain: pending additions are dropped and active nodes are
     * queued for release. The two blur filter types are split into two passes that run in the
     * order added, and null leaves the chain empty.
     */
    public void setFilter(LanSongFilter filter) {
        synchronized (lock) {
            pendingFilters.clear();
            if (activeFilters.size() > 0) {
                removedFilters.addAll(activeFilters);
                activeFilters.clear();
            }

            if (filter != null) {
                if (filter instanceof LanSongGaussianBlurFilter) {
                    pendingFilters.add(new FilterNode(((LanSongGaussianBlurFilter)filter).getBlurBody1()));
                    pendingFilters.add(new FilterNode(((LanSongGaussianBlurFilter)filter).getBlurBody2()));
                } else if (filter instanceof LanSongBlurFilter) {
                    pendingFilters.add(new FilterNode(((LanSongBlurFilter)filter).getBlurTime1()));
                    pendingFilters.add(new FilterNode(((LanSongBlurFilter)filter).getBlurTime2()));
                } else {
                    pendingFilters.add(new FilterNode(filter));
                }
            }
        }
    }

    /**
     * 设置LSOLayer在父容器中的对齐方式。
     * 在Composition中取其内容外接矩形，父容器为Composition
     *
     * @param position
     */
    public void setPosition(LSOLayerPosition position) {
        // Places the layer's center so that the scaled size (scaleWidth/scaleHeight from
        // setScaledValue or setScaleType) touches the chosen edge. For example, view 720x1280,
        // scale 360x640 and RIGHT_BOTTOM give x = 720 - 180 = 540 and y = 1280 - 320 = 960.
        float want_width = viewWidth;
        float want_height = viewHeight;

        this.position = position;
        float x, y;
        if (position == LSOLayerPosition.LEFT_TOP) {
            x = (scaleWidth / 2);
            y = (scaleHeight / 2);
        } else if (position == LSOLayerPosition.LEFT_BOTTOM) {
            x = (scaleWidth / 2);
            y = want_height - (scaleHeight / 2);
        } else if (position == LSOLayerPosition.RIGHT_TOP) {
            x = want_width - (scaleWidth / 2);
            y = (scaleHeight / 2);
        } else if (position == LSOLayerPosition.RIGHT_BOTTOM) {
            x = want_width - (scaleWidth / 2);
            y = want_height - (scaleHeight / 2);
        } else if (position == LSOLayerPosition.LEFT) {
            x = (scaleWidth / 2);
            y = want_height / 2;
        } else if (position == LSOLayerPosition.RIGHT) {
            x = want_width - (scaleWidth / 2);
            y = want_height / 2;
        } else if (position == LSOLayerPosition.TOP) {
            x = (want_width / 2);
            y = (scaleHeight / 2);
        } else if (position == LSOLayerPosition.BOTTOM) {
            x = (want_width / 2);
            y = want_height - (scaleHeight / 2);
        } else if (position == LSOLayerPosition.CENTER) {
            x = (want_width / 2);
            y = (want_height / 2);
        } else {
            // Any other value, including NONE, leaves the current position unchanged.
            return;
        }
        setPosition(x, y);
    }


    /**
     * 在Composition中取其内容外接矩形，父容器为Composition
     * <p>
     * 注意:利用 positionX,positionY
     *
     * @param drawPositionX 要图层图像の中心点の横坐标
     * @param drawPositionY 要图层图像の中心点の纵坐标
     */
    public void setPosition(float drawPositionX, float drawPositionY) {
        this.positionX = drawPositionX;
        this.positionY = drawPositionY;
        this.position = LSOLayerPosition.NONE;
        anchored = false;
        // 渲染坐标的Y轴与view方向相反
        float _positionY = viewHeight - drawPositionY;
        layerRender.setPosition(drawPositionX, _positionY);
    }

    /**
     * Creates the beauty stage on first use; a level of 0 disables it but keeps the object, so
     * applyFilters still calls it.
     */
    public void setBeautyLevel(float level) {
        synchronized (lock) {
            if (beautyParams == null) {
                beautyParams = new BeautyFilterChain();
            }
            if (level == 0) {
                beautyParams.disable();
            } else {
                beautyParams.setBeautyLevel(level);
            }
        }
    }

    /**
     * 设置Layer是否可见. 只接受VISIBLE和INVISIBLE, 其他值按VISIBLE处理.
     */
    public void setVisibility(int vlue) {
        if (vlue == View.INVISIBLE || vlue == View.VISIBLE) {
            visibility.set(vlue);
        } else {
            visibility.set(View.VISIBLE);
        }
    }

    /**
     * true maps to View.VISIBLE and false to View.INVISIBLE, then goes through the checked setter
     * above.
     */
    public void setVisibility(boolean isVisibility) {
        int value = isVisibility ? View.VISIBLE : View.INVISIBLE;
        this.setVisibility(value);
    }

    public void setRedPercent(float value) {
        if (layerRender != null) {
            layerRender.setRed(value);
        }
    }

    public void setGreenPercent(float value) {
        if (layerRender != null) {
            layerRender.setGreen(value);
        }
    }

    public void setBluePercent(float value) {
        if (layerRender != null) {
            layerRender.setBlue(value);
        }
    }

    public void setOpacityPercent(float value) {
        // Does nothing while the layer is selected or before setSource. It writes the same value
        // to red, green, blue and alpha, so it overwrites earlier setRed/Green/BluePercent values.
        if (layerRender != null && !selected.get()) {
            opacityPercent = value;
            layerRender.setRed(value);
            layerRender.setGreen(value);
            layerRender.setBlue(value);
            layerRender.setAlpha(value);
        }
    }

    public void setSelected(boolean value) {

        selected.set(value);
        if (layerRender != null) {

            // The renderer's second argument is true unless the subclass has set lockedSelection.
            layerRender.setSelectedState(value, !lockedSelection);
        }

    }

    public void setLayerMirror(boolean x, boolean y) {

        // The mirror flags are stored only when a renderer exists, so calls before setSource are
        // lost.
        if (layerRender != null) {
            this.mirrorX = x;
            this.mirrorY = y;
            layerRender.setMirror(x, y);
        }
    }

    public void cancelLayerMirror() {
        if (layerRender != null) {
            this.mirrorX = false;
            this.mirrorY = false;
            layerRender.resetMirror();
        }
    }

    public void setRotation(float angle) {
        float rotationValue = angle;

        // The renderer always gets an angle in [0, 360), for example -90 gives 270 and 725 gives
        // 5, while getRotation returns the angle as passed.
        while (rotationValue >= 360.0f) {
            rotationValue -= 360.0f;
        }
        while (rotationValue < 0.0f) {
            rotationValue += 360.0f;
        }
        if (layerRender != null) {
            this.rotation = angle;
            layerRender.setRotation(rotationValue);
        }

    }

    /**
     * The Percent2X setters only forward the value to the color adjustment stage; its range and
     * meaning are decided there.
     */
    public void setBrightnessPercent2X(float value) {
        ensureColorFilter();

        if (colorAdjust != null) {
            colorAdjust.setBrightnessLevel(value);
        }
    }

    public float getBrightnessPercent() {
        ensureColorFilter();

        if (colorAdjust != null) {
            return colorAdjust.getBrightnessLevel();
        }
        return -1.0f;
    }

    public void setSaturationFilterPercent2X(float value) {
        ensureColorFilter();

        if (colorAdjust != null) {
            colorAdjust.setSaturationLevel(value);
        }
    }

    public float getSaturationFilterPercent() {
        ensureColorFilter();

        if (colorAdjust != null) {
            return colorAdjust.getSaturationLevel();
        }
        return -1.0f;
    }

    public void setSharpFilterPercent2X(float value2X) {
        ensureColorFilter();

        if (colorAdjust != null) {
            colorAdjust.setSharpnessLevel(value2X);
        }
    }

    public float getSharpFilterPercent() {
        ensureColorFilter();

        if (colorAdjust != null) {
            return colorAdjust.getSharpnessLevel();
        }
        return -1.0f;
    }

    public void setIFFilterPercent2X(float value) {
        ensureColorFilter();

        if (colorAdjust != null) {
            colorAdjust.setSecondBrightnessLevel(value);
        }
    }

    public float getIFFilterPercent() {
        ensureColorFilter();

        if (colorAdjust != null) {
            return colorAdjust.getSecondBrightnessLevel();
        }
        return -1.0f;
    }

    public void setVignetteFilterPercent2X(float value) {
        ensureColorFilter();

        if (colorAdjust != null) {
            colorAdjust.setVignetteLevel(value);
        }
    }

    public float getVignetteFilterPercent() {
        ensureColorFilter();

        if (colorAdjust != null) {
            return colorAdjust.getVignetteLevel();
        }
        return -1.0f;
    }

    public void setExposurePercent2X(float value) {
        ensureColorFilter();

        if (colorAdjust != null) {
            colorAdjust.setExposureLevel(value);
        }
    }

    public float getExposurePercent() {
        ensureColorFilter();

        if (colorAdjust != null) {
            return colorAdjust.getExposureLevel();
        }
        return -1.0f;
    }

    public void setContrastFilterPercent2X(float value) {
        ensureColorFilter();

        if (colorAdjust != null) {
            colorAdjust.setContrastLevel(value);
        }
    }

    public float getContrastFilterPercent() {
        ensureColorFilter();

        if (colorAdjust != null) {
            return colorAdjust.getContrastLevel();
        }
        return -1.0f;
    }

    public void setWhiteBalanceFilterPercent2X(float exposurePercent) {
        ensureColorFilter();

        if (colorAdjust != null) {
            colorAdjust.setTemperatureLevel(exposurePercent);
        }
    }

    public float getWhiteBalanceFilterPercent() {
        ensureColorFilter();

        if (colorAdjust != null) {
            return colorAdjust.getTemperatureLevel();
        }
        return -1.0f;
    }

    public void setHueFilterPercent2X(float huePercent) {
        ensureColorFilter();

        if (colorAdjust != null) {
            colorAdjust.setHueLevel(huePercent);
        }
    }

    public float getHueFilterPercent() {
        ensureColorFilter();

        if (colorAdjust != null) {
            return colorAdjust.getHueLevel();
        }
        return -1.0f;
    }

    public void setDisplayDurationUs(long durationTime) {

        // Rejects anything up to and including 1,000,000 microseconds with a log, so exactly one
        // second is refused and 1,000,001 is accepted.
        if (durationTime <= (1000 * 1000)) {
            LSOLog.e("setLayerDurationUs error. (时长最短是1秒)");
            return;
        }

        this.durationUs = durationTime;
    }

    /**
     * set layer's scale type.
     * Set the scaling mode of today's layer display on the Composition.
     *
     * @param type
     */
    public void setScaleType(LSOScaleType type) {
        // VIDEO_SCALE_TYPE and CROP_FILL_COMPOSITION are computed from the source and view sizes,
        // FILL_COMPOSITION stretches to the view, and any other type keeps the source size.
        Vec2 vec2 = null;
        if (type == LSOScaleType.VIDEO_SCALE_TYPE) {
            vec2 = MediaUtils.computeVideoScale(sourceWidth, sourceHeight, viewWidth, viewHeight);
        } else if (type == LSOScaleType.CROP_FILL_COMPOSITION) {
            vec2 = MediaUtils.computeCropFill(sourceWidth, sourceHeight, viewWidth, viewHeight);
        } else if (type == LSOScaleType.FILL_COMPOSITION) {
            vec2 = new Vec2(viewWidth, viewHeight);
        } else {
            vec2 = new Vec2(sourceWidth, sourceHeight);
        }

        // fitWidth and fitHeight are stored even when there is no renderer yet, but then the scale
        // below is not applied.
        fitWidth = vec2.first;
        fitHeight = vec2.second;

        setScaledValue(vec2.first, vec2.second);
    }

    /**
     * Changes size only; the center point stays where it is, so a layer aligned with
     * setPosition(LSOLayerPosition) must be aligned again after a rescale.
     */
    public void setScaledValue(float width, float height) {
        if (layerRender != null) {
            layerRender.setScale(width, height);
            layerWidth = width;
            layerHeight = height;

            scaleWidth = width;    //记住当前的宽度缩放的值
            scaleHeight = height;   //记住当前的高度缩放的值
        }
    }

    @Override
    public String toString() {
        return "Layer Size: " + getLayerWidth() + " x " + getLayerHeight() + "\n position:" + getPositionX() + " x "
                + getPositionY();
    }

}
