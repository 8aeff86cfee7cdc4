/*
 * Holds the editing record for one layer. It adds keyframe operations, clip and speed flags,
 * background, transition and mosaic settings to the attributes inherited from LayerAttribute.
 * Every value is a plain field behind a getter/setter pair, and nothing is derived or checked, so
 * whatever a caller stores is exactly what later readers get back. Fields start at neutral
 * defaults: speed 1.0f, no duration clip, no reversal, transition or mosaic, a black background
 * color and zero blur. The nested SpecialEffect carries an effect path plus a start time and
 * duration in microseconds.
 */
package com.bridatix.editvideo.manager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 每个图层的具体操作属性
 */
public class RecordLayerOperation extends LayerAttribute {
    /**
     * Created eagerly, so the getter returns a usable empty list until setKeyFrameOperations
     * replaces it. The setter keeps the caller's list reference rather than a copy, so later
     * changes through either reference show up here.
     */
    List<RecordKeyFrameOperation> keyFrameOperations = new ArrayList<>();             //操作记录的集合

    public List<RecordKeyFrameOperation> getKeyFrameOperations() {
        return keyFrameOperations;
    }

    public void setKeyFrameOperations(List<RecordKeyFrameOperation> keyFrameOperations) {
        this.keyFrameOperations = keyFrameOperations;
    }

    boolean firstDurationClip = false;   //是否是波形图拖动片段后的第一个, 如果是的话,就不用判断切割时间的两端 需要减去多少, 因为前面没有了.
    boolean hasDurationClip = false;    //是否进行了时长切割

    /**
     * A multiplier, so the default 1.0f leaves speed unchanged. The setter accepts any float
     * without checking.
     */
    float variableSpeed = 1.0f;          //变速的倍数

    boolean hasReverseOrder = false;  // 是否已经执行了倒序操作

    String backgroundBitmapPath="";                    // 背景图片路径
    /**
     * Stored as a hex color string rather than a color int, with black as the default.
     */
    String backgroundColor="#000000";                       //纯色的颜色
    /**
     * The [0,1] range is not enforced by the setter, so callers must keep the value inside it.
     */
    float backgroundVirtual =0.0f;                       // 图层背景的模糊参数[0,1]

    boolean hasTransition = false;              //是否经过转场了.(只有视频有)

    /**
     * Starts at 0 and is set independently of hasTransition, transitionPath and transitionIndex.
     * Callers keep these four values consistent.
     */
    long transitionDuration = 0;                //转场的持续时间
    String transitionPath = "";                 //转场的路径

    /**
     * Together with the next three fields this forms a rectangle in normalized [0,1] units. All
     * four default to 0 and are not clamped by their setters.
     */
    float mosaicX;                              //打马赛克的坐标位置 [0,1]
    float mosaicY;
    float mosaicWidth;
    float mosaicHeight;

    boolean hasMosaic=false;      //进入工程后打开马赛克, 进行设置.

    public boolean isHasMosaic() {
        return hasMosaic;
    }

    public void setHasMosaic(boolean hasMosaic) {
        this.hasMosaic = hasMosaic;
    }

    public float getMosaicX() {
        return mosaicX;
    }

    public void setMosaicX(float mosaicX) {
        this.mosaicX = mosaicX;
    }

    public float getMosaicY() {
        return mosaicY;
    }

    public void setMosaicY(float mosaicY) {
        this.mosaicY = mosaicY;
    }

    public float getMosaicWidth() {
        return mosaicWidth;
    }

    public void setMosaicWidth(float mosaicWidth) {
        this.mosaicWidth = mosaicWidth;
    }

    public float getMosaicHeight() {
        return mosaicHeight;
    }

    public void setMosaicHeight(float mosaicHeight) {
        this.mosaicHeight = mosaicHeight;
    }

    public float getVariableSpeed() {
        return variableSpeed;
    }

    public void setVariableSpeed(float variableSpeed) {
        this.variableSpeed = variableSpeed;
    }

    public boolean isFirstDurationClip() {
        return firstDurationClip;
    }

    public void setFirstDurationClip(boolean firstDurationClip) {
        this.firstDurationClip = firstDurationClip;
    }

    public boolean isHasDurationClip() {
        return hasDurationClip;
    }

    public void setHasDurationClip(boolean hasDurationClip) {
        this.hasDurationClip = hasDurationClip;
    }

    public boolean isHasReverseOrder() {
        return hasReverseOrder;
    }

    public void setHasReverseOrder(boolean hasReverseOrder) {
        this.hasReverseOrder = hasReverseOrder;
    }

    public String getBackgroundBitmapPath() {
        return backgroundBitmapPath;
    }

    public void setBackgroundBitmapPath(String backgroundBitmapPath) {
        this.backgroundBitmapPath = backgroundBitmapPath;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public float getBackgroundVirtual() {
        return backgroundVirtual;
    }

    public void setBackgroundVirtual(float backgroundVirtual) {
        this.backgroundVirtual = backgroundVirtual;
    }

    public boolean isHasTransition() {
        return hasTransition;
    }

    public void setHasTransition(boolean hasTransition) {
        this.hasTransition = hasTransition;
    }

    /**
     * Defaults to 0 and is read and written only through getTransitionIndex/setTransitionIndex,
     * alongside the other transition fields.
     */
    int transitionIndex = 0;

    /**
     * 视频特效
     */
    public class SpecialEffect implements Serializable{
        /**
         * SpecialEffect is a non-static inner class, so each instance belongs to an enclosing
         * RecordLayerOperation. Its fields are public and also wrapped by accessors, so either
         * route changes the same value.
         */
        public String path ;//特效路径
        /**
         * Measured on the whole video's timeline, not the layer's. For example, 1.5 s is
         * 1_500_000.
         */
        public long startTimeOfUs;// 在整个视频中开始时间，单位 us
        /**
         * With startTimeOfUs this gives the effect's span. For example, start 2_000_000 and
         * duration 500_000 end at 2_500_000 µs.
         */
        public long durationUs;// 持续时间，单位 us

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public long getStartTimeOfUs() {
            return startTimeOfUs;
        }

        public void setStartTimeOfUs(long startTimeOfUs) {
            this.startTimeOfUs = startTimeOfUs;
        }

        public long getDurationUs() {
            return durationUs;
        }

        public void setDurationUs(long durationUs) {
            this.durationUs = durationUs;
        }

        @Override
        public String toString() {
            // Single-line dump of the three fields, used only for text output.
            return "SpecialEffect{" +
                    "path='" + path + '\'' +
                    ", startTimeOfUs=" + startTimeOfUs +
                    ", durationUs=" + durationUs +
                    '}';
        }
    }

    public long getTransitionDuration() {
        return transitionDuration;
    }

    public void setTransitionDuration(long transitionDuration) {
        this.transitionDuration = transitionDuration;
    }

    public String getTransitionPath() {
        return transitionPath;
    }

    public void setTransitionPath(String transitionPath) {
        this.transitionPath = transitionPath;
    }

    public int getTransitionIndex() {
        return transitionIndex;
    }

    public void setTransitionIndex(int transitionIndex) {
        this.transitionIndex = transitionIndex;
    }
}
