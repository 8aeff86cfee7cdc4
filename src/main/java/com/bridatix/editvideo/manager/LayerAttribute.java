/*
 * Holds the editing settings for one media layer: source path, timing, colour adjustment factors,
 * opacity, beauty level and volume. It also holds in and out animations with a list of grouped
 * ones, plus the rotation, size, centre, flip and crop geometry. Every field is protected and
 * exposed through a getter and setter pair that stores the value as given, with no clamping,
 * validation or copying. Nothing here links fields to one another, so callers must keep related
 * values consistent themselves, such as start and end times or the crop rectangle and hasCropped.
 * toString gives a multi-line dump for logging.
 */
package com.bridatix.editvideo.manager;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

/**
 * 项目属性
 *
 */
public class LayerAttribute {
    protected int order;                    //顺序优先级,默认为0

    protected String path;                  //原始路径,媒体文件的原始路径

    /**
     * Nothing in this class checks that startTimeUs is below endTimeUs or relates either one to
     * durationUs; each is set on its own.
     */
    protected long startTimeUs;           //开始时间,（微秒，1秒 = 1000 000微秒)

    protected long endTimeUs;             //结束时间

    /**
     * Stored separately, not derived from the start and end times.
     */
    protected long durationUs;            //媒体文件的时长

    protected int filterPosition =0;      //滤镜索引,默认为0

    /**
     * The brightness, contrast, saturation, sharpness, white balance, hue and exposure factors all
     * default to 1.0f, the middle of the commented range. Their setters accept any float.
     */
    protected float brightnessPercent2X = 1.0f;       //明暗滤镜, 范围[0,2.0f] 默认1.0f

    protected float contrastFilterPercent2X = 1.0f;      //美颜,范围[0,2.0f]

    protected float saturationFilterPercent2X = 1.0f;    //美颜,范围[0,2.0f]

    protected float sharpFilterPercent2X = 1.0f;         //美颜,范围[0,2.0f]

    protected float whiteBalanceFilterPercent2X = 1.0f;  //美颜,范围[0,2.0f]

    protected float hueFilterPercent2X = 1.0f;           //美颜,范围[0,2.0f]

    protected float exposurePercent2X = 1.0f;            //美颜,范围[0,2.0f]

    /**
     * Its setter does not clamp, so values outside 0 to 1 are kept as given.
     */
    protected float opacityPercent = 1.0f;      //透明度,   范围[0,1.0f]  0完全透明 1完全不透明

    protected float beauty = 0.0f;              //磨皮程度, 范围[0,1.0f]

    protected float volume = 1.0f;              //音量大小,范围[0,1.0f]

    /**
     * Both slots start as non-null Animation objects with zero start, zero duration and pathIndex
     * 0, so reads need no null check unless a caller stores null.
     */
    protected Animation animationIn = new Animation();              //入场动画

    protected Animation animationOut = new Animation();             //出场动画

    /**
     * Starts as an empty mutable list. The getter returns this same list, so callers can append
     * group animations in place.
     */
    protected List<Animation> animationGroups = new ArrayList<>();  //组动画

    protected float rotate = 0;                 //媒体文件角度值（旋转）

    /**
     * Width and height stay 0 until set. Nothing here derives them from the media or the crop
     * values.
     */
    protected float width = 0;                  //宽度，默认为0

    protected float height = 0;                 //高度，默认为0

    /**
     * Unlike the other fields it starts null, so getCenterPosition returns null until a point is
     * set. The PointF is kept by reference, so changing its x or y later moves this layer.
     */
    protected PointF centerPosition = null;     //XY坐标值 x，y

    protected boolean  hasHorizontalFlip = false;  //是否有水平翻转

    protected boolean  hasVerticalFlip = false;    //是否有垂直翻转

    /**
     * Independent of the four crop values: setting them does not set this flag, and setting the
     * flag does not touch them.
     */
    protected boolean  hasCropped = false;         //是否裁剪过

    protected float cropLeft = 0;             //        裁剪的左

    protected float cropTop = 0;              //        裁剪的上

    protected float cropWidth = 0;            //        裁剪的宽

    protected float cropHeight= 0;            //        裁剪的高

    /**
     * Both cut bounds default to 0 and are not compared with startTimeUs, endTimeUs or durationUs.
     */
    protected long cutStartTimeUs = 0;      // 所选取的视频的开始时间, 如果不使用可忽略

    protected long cutEndTimeUs = 0;        // 所选取的视频的结束时间, 如果不使用可忽略

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getStartTimeUs() {
        return startTimeUs;
    }

    public void setStartTimeUs(long startTimeUs) {
        this.startTimeUs = startTimeUs;
    }

    public long getEndTimeUs() {
        return endTimeUs;
    }

    public void setEndTimeUs(long endTimeUs) {
        this.endTimeUs = endTimeUs;
    }

    public long getDurationUs() {
        return durationUs;
    }

    public void setDurationUs(long durationUs) {
        this.durationUs = durationUs;
    }

    public int getFilterPosition() {
        return filterPosition;
    }

    public void setFilterPosition(int filterPosition) {
        this.filterPosition = filterPosition;
    }

    public float getBrightnessPercent2X() {
        return brightnessPercent2X;
    }

    public void setBrightnessPercent2X(float brightnessPercent2X) {
        this.brightnessPercent2X = brightnessPercent2X;
    }

    public float getContrastFilterPercent2X() {
        return contrastFilterPercent2X;
    }

    public void setContrastFilterPercent2X(float contrastFilterPercent2X) {
        this.contrastFilterPercent2X = contrastFilterPercent2X;
    }

    public float getSaturationFilterPercent2X() {
        return saturationFilterPercent2X;
    }

    public void setSaturationFilterPercent2X(float saturationFilterPercent2X) {
        this.saturationFilterPercent2X = saturationFilterPercent2X;
    }

    public float getSharpFilterPercent2X() {
        return sharpFilterPercent2X;
    }

    public void setSharpFilterPercent2X(float sharpFilterPercent2X) {
        this.sharpFilterPercent2X = sharpFilterPercent2X;
    }

    public float getWhiteBalanceFilterPercent2X() {
        return whiteBalanceFilterPercent2X;
    }

    public void setWhiteBalanceFilterPercent2X(float whiteBalanceFilterPercent2X) {
        this.whiteBalanceFilterPercent2X = whiteBalanceFilterPercent2X;
    }

    public float getHueFilterPercent2X() {
        return hueFilterPercent2X;
    }

    public void setHueFilterPercent2X(float hueFilterPercent2X) {
        this.hueFilterPercent2X = hueFilterPercent2X;
    }

    public float getExposurePercent2X() {
        return exposurePercent2X;
    }

    public void setExposurePercent2X(float exposurePercent2X) {
        this.exposurePercent2X = exposurePercent2X;
    }

    public float getOpacityPercent() {
        return opacityPercent;
    }

    public void setOpacityPercent(float opacityPercent) {
        this.opacityPercent = opacityPercent;
    }

    public float getBeauty() {
        return beauty;
    }

    public void setBeauty(float beauty) {
        this.beauty = beauty;
    }

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public Animation getAnimationIn() {
        return animationIn;
    }

    /**
     * Stores whatever is passed, including null. getAnimationIn then returns null, and toString
     * prints null for that slot.
     */
    public void setAnimationIn(Animation animationIn) {
        this.animationIn = animationIn;
    }

    public Animation getAnimationOut() {
        return animationOut;
    }

    public void setAnimationOut(Animation animationOut) {
        this.animationOut = animationOut;
    }

    public List<Animation> getAnimationGroups() {
        return animationGroups;
    }

    /**
     * Keeps the caller's list itself, so later changes the caller makes to that list appear here.
     */
    public void setAnimationGroups(List<Animation> animationGroups) {
        this.animationGroups = animationGroups;
    }

    public float getRotate() {
        return rotate;
    }

    public void setRotate(float rotate) {
        this.rotate = rotate;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public PointF getCenterPosition() {
        return centerPosition;
    }

    /**
     * Stores the given reference without copying it.
     */
    public void setCenterPosition(PointF centerPosition) {
        this.centerPosition = centerPosition;
    }

    public boolean isHasHorizontalFlip() {
        return hasHorizontalFlip;
    }

    public void setHasHorizontalFlip(boolean hasHorizontalFlip) {
        this.hasHorizontalFlip = hasHorizontalFlip;
    }

    public boolean isHasVerticalFlip() {
        return hasVerticalFlip;
    }

    public void setHasVerticalFlip(boolean hasVerticalFlip) {
        this.hasVerticalFlip = hasVerticalFlip;
    }

    public boolean isHasCropped() {
        return hasCropped;
    }

    public void setHasCropped(boolean hasCropped) {
        this.hasCropped = hasCropped;
    }

    public float getCropLeft() {
        return cropLeft;
    }

    public void setCropLeft(float cropLeft) {
        this.cropLeft = cropLeft;
    }

    public float getCropTop() {
        return cropTop;
    }

    public void setCropTop(float cropTop) {
        this.cropTop = cropTop;
    }

    public float getCropWidth() {
        return cropWidth;
    }

    public void setCropWidth(float cropWidth) {
        this.cropWidth = cropWidth;
    }

    public float getCropHeight() {
        return cropHeight;
    }

    public void setCropHeight(float cropHeight) {
        this.cropHeight = cropHeight;
    }

    public long getCutStartTimeUs() {
        return cutStartTimeUs;
    }

    public void setCutStartTimeUs(long cutStartTimeUs) {
        this.cutStartTimeUs = cutStartTimeUs;
    }

    public long getCutEndTimeUs() {
        return cutEndTimeUs;
    }

    public void setCutEndTimeUs(long cutEndTimeUs) {
        this.cutEndTimeUs = cutEndTimeUs;
    }

    /**
     * Prints every field except startTimeUs, endTimeUs and durationUs. The animation slots are
     * rendered through Animation.toString.
     */
    @Override
    public String toString() {
        return "LayerAttribute{" + "\n" +
                "order=" + order + "\n" +
                ", path='" + path + '\'' + "\n" +
                ", filterPosition=" + filterPosition + "\n" +
                ", brightnessPercent2X=" + brightnessPercent2X + "\n" +
                ", contrastFilterPercent2X=" + contrastFilterPercent2X + "\n" +
                ", saturationFilterPercent2X=" + saturationFilterPercent2X + "\n" +
                ", sharpFilterPercent2X=" + sharpFilterPercent2X + "\n" +
                ", whiteBalanceFilterPercent2X=" + whiteBalanceFilterPercent2X + "\n" +
                ", hueFilterPercent2X=" + hueFilterPercent2X + "\n" +
                ", exposurePercent2X=" + exposurePercent2X + "\n" +
                ", opacityPercent=" + opacityPercent + "\n" +
                ", beauty=" + beauty + "\n" +
                ", volume=" + volume + "\n" +
                "\n" +
                ", animationInPath='" + animationIn + '\'' + "\n" +
                ", animationOutPath='" + animationOut + '\'' + "\n" +
                ", animationGroups=" + animationGroups + "\n" +
                ", rotate=" + rotate + "\n" +
                ", width=" + width + "\n" +
                ", height=" + height + "\n" +
                ", centerPosition=" + centerPosition + "\n" +
                ", hasHorizontalFlip=" + hasHorizontalFlip + "\n" +
                ", hasVerticalFlip=" + hasVerticalFlip + "\n" +
                ", hasCropped=" + hasCropped + "\n" +
                ", cropLeft=" + cropLeft + "\n" +
                ", cropTop=" + cropTop + "\n" +
                ", cropWidth=" + cropWidth + "\n" +
                ", cropHeight=" + cropHeight + "\n" +
                ", cutStartTimeUs=" + cutStartTimeUs + "\n" +
                ", cutEndTimeUs=" + cutEndTimeUs + "\n" +
                '}';
    }


    /**
     *    动画
     */
    public static class Animation {
        /**
         * Animation is a static nested class, so it can be created without a LayerAttribute. Its
         * three fields have package access, so code in the same package can read them without the
         * getters. The start time and duration share the microsecond unit.
         */
        long startTimeOfUs; //开始时间,单位为微秒，1秒 = 1000 000微秒

        long duration;    //动画时长，单位为微秒，1秒 = 1000 000微秒

        /**
         * Defaults to 0, and nothing in this class bounds it.
         */
        int pathIndex = 0;

        public long getStartTimeOfUs() {
            return startTimeOfUs;
        }

        public void setStartTimeOfUs(long startTimeOfUs) {
            this.startTimeOfUs = startTimeOfUs;
        }

        public long getDuration() {
            return duration;
        }

        public void setDuration(long duration) {
            this.duration = duration;
        }

        public int getPathIndex() {
            return pathIndex;
        }

        public void setPathIndex(int pathIndex) {
            this.pathIndex = pathIndex;
        }

        @Override
        public String toString() {
            // Includes only startTimeOfUs, so two animations that differ in duration or pathIndex
            // print the same.
            return "AnimationGroup{" + "\n" +
                    ", startTimeOfUs=" + startTimeOfUs + "\n" +
                    '}';
        }
    }
}
