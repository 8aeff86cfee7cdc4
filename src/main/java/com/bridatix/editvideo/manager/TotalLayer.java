/*
 * Wraps one editor object behind a single interface keyed by an integer type code. The object can
 * be a visual layer, an audio layer, an effect, or an MV effect that is itself a layer. Each
 * constructor sets the type: visual layers take a caller-supplied code, audio is 1002, and both
 * effect forms are 1003, with isMvEffect choosing whether timing goes to influenceLayer or
 * lsoEffect. Every time getter re-reads the live value from the chosen SDK object on each call and
 * caches it in a field. Every setter forwards to that same object through the same type switch. A
 * type outside the handled codes matches no case, so getters return the last cached value (0 at
 * first) and setters do nothing.
 */
package com.bridatix.editvideo.manager;

import com.lansosdk.box.LSOAudioLayer;
import com.lansosdk.box.LSOEffect;
import com.lansosdk.box.LSOLayer;

/**
 * 把所有图层和特效,一一对应起来, 便于统一管理和操作.
 */
public class TotalLayer extends CommonLayer {
    // 1001:视频图层;1002:音频图层;1003:特效图层;1004:原图片图层;1005:模糊图片图层
    private int type;

    /**
     * For a plain effect this is only the recorded target. For an MV effect it is the MV layer
     * itself, and every timing read and write goes through it.
     */
    private LSOLayer influenceLayer;                //如果是特效, 那么他具体作用与哪个图层上的标识, 如果为{@code null}则表示没有指定具体的图片或视频图层 作用

    /**
     * Set only by the two constructors that take a visual layer. The switches use it only for
     * codes 1001, 1004 and 1005.
     */
    private LSOLayer lsoLayer;                       //视频, 图片图层

    private LSOAudioLayer lsoAudioLayer;            //音频图层.

    private LSOEffect lsoEffect;                    //特效

    private String path;                              //当前图层的路径,不是特效的路径 透明图层有效

    /**
     * Defaults to -1, so -1 means no resource id was set.
     */
    private int resId = -1;             //资源id

    private String colorPath;                         //混合的mp4  透明图层的mp4彩色值

    private String maskPath;                          //混合的mp4  透明图层的mp4蒙版值.

    /**
     * Caches only. Each getter overwrites its field from the SDK before returning it, so these are
     * never read as the source of truth.
     */
    private long startTime, durationTime, cutStartTime, cutEndTime;  //时间相关的值, 读取时从图层实时更新

    private boolean isMvEffect = false;

    private String description;

    private float widthRatio;// 宽度比例

    private float heightRatio;// 高度度比例

    /**
     * The caller must pass 1001, 1004 or 1005 here, because only those codes route the switches to
     * lsoLayer.
     */
    public TotalLayer(LSOLayer lsoLayer, int type) {
        super(lsoLayer);
        this.lsoLayer = lsoLayer;
        this.type = type;
    }

    public TotalLayer(LSOLayer lsoLayer, int type, String path) {
        super(lsoLayer);
        this.lsoLayer = lsoLayer;
        this.type = type;
        this.path = path;
    }

    /**
     * super receives null because an audio layer has no visual LSOLayer. The type is forced to
     * 1002.
     */
    public TotalLayer(LSOAudioLayer lsoAudioLayer, String path) {
        super(null);
        this.lsoAudioLayer = lsoAudioLayer;
        this.type = 1002;
        this.path=path;
    }

    /**
     * A regular effect: lsoEffect supplies all timing, while lsoLayer is stored only as the layer
     * the effect acts on.
     */
    public TotalLayer(LSOEffect lsoEffect, LSOLayer lsoLayer) {
        super(null);
        this.lsoEffect = lsoEffect;
        this.influenceLayer = lsoLayer;
        this.type = 1003;
        isMvEffect = false;
    }

    /**
     * An MV effect has no LSOEffect object. The passed layer serves both as the target and as the
     * timing source.
     */
    public TotalLayer(LSOLayer lsoLayer) {
        super(null);
        this.influenceLayer = lsoLayer;
        this.type = 1003;
        isMvEffect = true;
    }

    public String getPath() {
        return path;
    }

    public String getColorPath() {
        return colorPath;
    }

    public void setColorPath(String colorPath) {
        this.colorPath = colorPath;
    }

    public String getMaskPath() {
        return maskPath;
    }

    public void setMaskPath(String maskPath) {
        this.maskPath = maskPath;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public boolean isMvEffect() {
        return isMvEffect;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public LSOLayer getLsoLayer() {
        return lsoLayer;
    }

    public LSOAudioLayer getLsoAudioLayer() {
        return lsoAudioLayer;
    }

    public LSOEffect getLsoEffect() {
        return lsoEffect;
    }

    public int getType() {
        return type;
    }

    public LSOLayer getInfluenceLayer() {
        return influenceLayer;
    }

    /**
     * Reads the composition start time live from whichever object the type selects, so it reflects
     * edits made directly on that object.
     */
    public long getStartTime() {
        switch (type) {
            case 1001:
            case 1004:
            case 1005:
                this.startTime = this.lsoLayer.getStartTimeOfComp();
                break;
            case 1002:
                this.startTime = this.lsoAudioLayer.getStartTimeOfComp();
                break;
            case 1003:
                if (isMvEffect) {
                    this.startTime = this.influenceLayer.getStartTimeOfComp();
                } else {
                    this.startTime = this.lsoEffect.getStartTimeOfComp();
                }
                break;
        }
        return startTime;
    }

    /**
     * Reads the display duration in microseconds from the object selected by type, using the same
     * routing as getStartTime.
     */
    @Override
    public long getDuration() {
        switch (type) {
            case 1001:
            case 1004:
            case 1005:
                this.durationTime = this.lsoLayer.getDisplayDurationUs();
                break;
            case 1002:
                this.durationTime = this.lsoAudioLayer.getDisplayDurationUs();
                break;
            case 1003:
                if (isMvEffect) {
                    this.durationTime = influenceLayer.getDisplayDurationUs();
                } else {
                    this.durationTime = lsoEffect.getDisplayDurationUs();
                }
                break;
        }
        return durationTime;
    }

    /**
     * Effects have no cut window, so for type 1003 the composition start time stands in as the cut
     * start.
     */
    public long getCutStartTime() {
        switch (type) {
            case 1001:
            case 1004:
            case 1005:
                this.cutStartTime = this.lsoLayer.getCutStartTimeUs();
                break;
            case 1002:
                this.cutStartTime = this.lsoAudioLayer.getCutStartTimeUs();
                break;
            case 1003:
                if (isMvEffect) {
                    this.cutStartTime = influenceLayer.getStartTimeOfComp();
                } else {
                    this.cutStartTime = lsoEffect.getStartTimeOfComp();
                }
                break;
        }
        return cutStartTime;
    }

    /**
     * For effects the cut end is computed as start plus display duration. For example, start
     * 2_000_000 and duration 3_000_000 give 5_000_000.
     */
    public long getCutEndTime() {
        switch (type) {
            case 1001:
            case 1004:
            case 1005:
                this.cutEndTime = this.lsoLayer.getCutEndTimeUs();
                break;
            case 1002:
                this.cutEndTime = this.lsoAudioLayer.getCutEndTimeUs();
                break;
            case 1003:
                if (isMvEffect) {
                    this.cutEndTime = influenceLayer.getStartTimeOfComp() + influenceLayer.getDisplayDurationUs();
                } else {
                    this.cutEndTime = lsoEffect.getStartTimeOfComp() + lsoEffect.getDisplayDurationUs();
                }
                break;
        }
        return cutEndTime;
    }

    /**
     * 设置图层的开始时间起点, 时长, 裁剪时间起点和尾点
     *
     * @param startTime      开始时间
     * @param durationTime   显示时长
     * @param cutStartOffset 左边滑动偏移时长
     * @param cutEndOffset   右边滑动偏移时长
     * @param isLoop         是否循环播放
     */
    public void setCutDuration(long startTime, long durationTime, long cutStartOffset, long cutEndOffset, boolean isLoop) {
        // The start time is moved first for every type. The type-specific duration or cut changes
        // that follow leave it alone.
        setStartTime(startTime);
        switch (type) {
            // Video and blurred-image layers take the new duration directly. Both offsets are
            // ignored here.
            case 1001:
            case 1005:
                lsoLayer.setDisplayDurationUs(durationTime);
                lsoLayer.setLooping(isLoop);
                break;
            case 1002:

                // For audio, durationTime is ignored and the current cut window is shifted by the
                // two offsets instead. Example: a cut of 1_000_000..4_000_000 with offsets
                // -1_500_000 and +500_000 gives a start of -500_000, which is clamped to 0, and an
                // end of 4_500_000.
                long oldCutStartTimeUs = lsoAudioLayer.getCutStartTimeUs();
                long oldCutEndTimeUs = lsoAudioLayer.getCutEndTimeUs();

                long newCutStartTime = oldCutStartTimeUs + cutStartOffset;
                if (newCutStartTime <= 0) {
                    newCutStartTime = 0;
                }

                // Only the start is clamped. The end is passed through as computed.
                long newCutEndTime = oldCutEndTimeUs + cutEndOffset;

                lsoAudioLayer.setCutDurationUs(newCutStartTime, newCutEndTime);
                lsoAudioLayer.setLooping(isLoop);

                break;
            // Effects only take the new duration. The offsets and isLoop have no effect for this
            // type.
            case 1003:
                if (isMvEffect) {
                    influenceLayer.setDisplayDurationUs(durationTime);
                } else {
                    lsoEffect.setDisplayDurationUs(durationTime);
                }
                break;
            // The original-image layer uses the same offset arithmetic as audio, applied to
            // lsoLayer's cut window. Its display duration and looping are left unchanged.
            case 1004:  // 裁剪时长 不影响时间

                long oldImageCutStartTimeUs = lsoLayer.getCutStartTimeUs();
                long oldImageCutEndTimeUs = lsoLayer.getCutEndTimeUs();

                long newImageCutStartTime = oldImageCutStartTimeUs + cutStartOffset;
                if (newImageCutStartTime <= 0) {
                    newImageCutStartTime = 0;
                }

                long newImageCutEndTime = oldImageCutEndTimeUs + cutEndOffset;

                lsoLayer.setCutDurationUs(newImageCutStartTime, newImageCutEndTime);
                break;
        }
    }

    /**
     * Routes the start time using the same type switch as getStartTime, so a later read returns
     * this value from the live object.
     */
    public void setStartTime(long startTime) {
        switch (type) {
            case 1001:
            case 1004:
            case 1005:
                lsoLayer.setStartTimeOfComp(startTime);
                break;
            case 1002:
                lsoAudioLayer.setStartTimeOfComp(startTime);
                break;
            case 1003:
                if (isMvEffect) {
                    influenceLayer.setStartTimeOfComp(startTime);
                } else {
                    lsoEffect.setStartTimeOfComp(startTime);
                }
                break;
        }
    }

    /**
     * There is no case for 1002, so calling this on an audio wrapper changes nothing. Use
     * setCutDuration to change audio timing.
     */
    public void setDurationTime(long duration) {
        switch (type) {
            case 1001:
            case 1004:
            case 1005:
                lsoLayer.setDisplayDurationUs(duration);
                break;
            case 1003:
                if (isMvEffect) {
                    influenceLayer.setDisplayDurationUs(duration);
                } else {
                    lsoEffect.setDisplayDurationUs(duration);
                }
                break;
        }
    }
}
