/*
 * Wraps one layer of a concatenated video composition and keeps the editor's own copy of that
 * layer's background, cut range, pending caption effect, transition and keyframes next to the
 * library layer it drives. Each background or transition setter updates the local fields and
 * forwards the change to the LSOLayer, so getters can report state the library does not expose.
 * Keyframes are stored in four parallel timelines (position, opacity, rotation, scale) that are
 * added to and removed from by the same index. The position timeline is the master list for
 * lookups and listener callbacks. During playback, getValueAtTimeUs and findKeyFrame are meant to
 * be called with the current time to animate the layer and report keyframe crossings.
 */
package com.bridatix.editvideo.manager;

import android.graphics.Color;

import com.bridatix.common.bean.Constant;
import com.bridatix.editvideo.util.VideoEditResourceUtil;
import com.lansosdk.box.LSOEffect;
import com.lansosdk.box.LSOLayer;
import com.lansosdk.box.LSOLayerPosition;

import java.util.ArrayList;
import java.util.List;

public class ConnectLayer extends CommonLayer {

    /**
     * The library layer every setter forwards to; it is also handed to CommonLayer, so both share
     * one underlying layer.
     */
    private LSOLayer lsoConcatVideoLayer;//合成图层
    /**
     * 合成list中的每一个图层,在原始视频中裁剪的开始时间，和结束时间.
     */
    private long cutStarTimeUs = 0;
    /**
     * These two are only read and written for bitmap layers; video layers report their cut range
     * from the library layer instead.
     */
    private long cutEndTimeUs = 0;

    /**
     * 未添加字幕 只保存的位置信息
     */
    private LSOEffect tempLsoEffect;// 未添加字幕 只保存的位置信息
    private String tempEffectPath;// 未添加字幕 只保存的路径

    /**
     * 每一个图层的level
     */
    private int position;// 每一个图层的level

    private float thumbnailsWidth = 0;
    /**
     * 背景模糊程度
     */
    private float backgroundBlurLevel = 0f;
    /**
     * 这个和下面的backgroundColor 只能选择一个
     */
    private String backgroundPath = "";
    /**
     * 背景颜色
     */
    private String backgroundColor = "#000000";//这个和上面的backgroundPath 只能选择一个
    private String path;
    /**
     * Also acts as the has-transition flag: changeTransitionDuration does nothing while it is 0,
     * and cancelTransition resets it to 0.
     */
    private long transitionDurationUs = 0;// 转场时长
    private int transitionPathIndex = 0;// 转场index
    private String transitionPath = "";// 转场路径

    /**
     * 关键帧相关
     */
    public LSCoordinatePointLine lsCoordinatePointLine = new LSCoordinatePointLine();//坐标

    public LSOpacityLine lsOpacityLine = new LSOpacityLine();//透明度
    public LSRotationLine lsRotationLine = new LSRotationLine();//旋转
    public LSScaleValueLine lsScaleValueLine = new LSScaleValueLine();//缩放
    private OnPassKeyFrameListener onPassKeyFrameListener; // 当到达关键帧的时候的回调

    private OnKeyFrameListener onKeyFrameListener;//设置关键帧的回调

    /**
     * Set once a keyframe exists and cleared when the position list becomes empty; findKeyFrame
     * returns -1 at once while it is false.
     */
    boolean hasKeyFrame = false;//是否有关键帧
    /**
     * Remembers whether the last findKeyFrame call was inside a keyframe window, so the pass
     * callback fires only on entering or leaving one.
     */
    boolean inKeyFrame = false;//是否在关键帧上
    private long lastTimeUs =0;



    /**
     * All four timelines use the layer's display duration as their valid time range, and the scale
     * timeline also gets the layer size. updateKeyFrame must be called after a cut so the range
     * follows the new length.
     */
    public ConnectLayer(LSOLayer concatVideoLayer, int position) {
        super(concatVideoLayer);
        this.lsoConcatVideoLayer = concatVideoLayer;

        lsCoordinatePointLine.setVideoDuration(concatVideoLayer.getDisplayDurationUs());
        lsOpacityLine.setVideoDuration(concatVideoLayer.getDisplayDurationUs());
        lsRotationLine.setVideoDuration(concatVideoLayer.getDisplayDurationUs());
        lsScaleValueLine.setVideoDuration(concatVideoLayer.getDisplayDurationUs());
        lsScaleValueLine.setWidth(concatVideoLayer.getLayerWidth());
        lsScaleValueLine.setHeight(concatVideoLayer.getLayerHeight());

        this.position = position;

    }

/**
 * *****************************************************************************************************************
 * 以下是set和get
 */

    /**
     * @return 获取转场路径
     */
    public String getTransitionPath() {
        return transitionPath;
    }

    /**
     * @return 获取转场index
     */
    public int getTransitionPathIndex() {
        return transitionPathIndex;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public float getBackgroundBlurLevel() {
        return backgroundBlurLevel;
    }

    public String getBackgroundPath() {
        return backgroundPath;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * 设置图层背景模糊
     */
    public void setBackgroundBlurLevel(float level) {
        // Blur, bitmap and color are mutually exclusive: choosing one resets the other two fields
        // to their defaults (empty path, black, 0).
        backgroundPath = "";
        backgroundColor = "#000000";
        backgroundBlurLevel = level;
        lsoConcatVideoLayer.setBackGroundBlurLevel(level);
    }

    /**
     * 设置图层的背景图片
     */
    public void setBackgroundPath(String path) {
        // An empty path is ignored and leaves all background fields unchanged. If the library
        // throws, the exception is only printed, but the fields already hold the new path.
        if (!"".equals(path)) {
            backgroundPath = path;
            backgroundColor = "#000000";
            backgroundBlurLevel = 0;
            try {
                lsoConcatVideoLayer.setBackGroundBitmap(path);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 设置图层的背景色.
     */
    public void setBackgroundColor(int color) {
        // The color is stored as a hex string so resumeBackground can parse it back with
        // Color.parseColor.
        backgroundColor = VideoEditResourceUtil.toHexEncoding(color);
        backgroundPath = "";
        backgroundBlurLevel = 0;
        lsoConcatVideoLayer.setBackGroundColor(color);
    }

    public long getCutStarTimeUs() {
        // For bitmap layers the cut range is kept locally because the library layer reports it
        // only for video.
        if (lsoConcatVideoLayer.isConcatBitmapLayer()) {
            return cutStarTimeUs;
        } else {
            return lsoConcatVideoLayer.getCutStartTimeUs();
        }
    }

    public long getCutEndTimeUs() {
        if (lsoConcatVideoLayer.isConcatBitmapLayer()) {
            // A bitmap layer that was never cut reports its display duration as the end. That
            // value is cached into cutEndTimeUs on first read.
            if (cutEndTimeUs == 0) {
                cutEndTimeUs = lsoConcatVideoLayer.getDisplayDurationUs();
            }
            return cutEndTimeUs;
        } else {
            return lsoConcatVideoLayer.getCutEndTimeUs();
        }
    }

    /**
     * 设置每一个图层裁剪的时间.
     *
     * @param cutStarTimeUs      裁剪开始时间
     * @param cutEndTimeUs       裁剪结束时间
     * @param newIntervalTimeUs  图片图层的显示时长
     */
    public void cutoffDurationTimeUs(long cutStarTimeUs, long cutEndTimeUs, long newIntervalTimeUs) {

        // Input is clamped before it is checked: start to at least 0, end and interval to at most
        // the original duration. Example: original 10,000,000 us, call (-5, 12,000,000,
        // 12,000,000) becomes (0, 10,000,000, 10,000,000), passes the checks, and marks the layer
        // as not clipped because it spans the whole source.
        if (cutStarTimeUs < 0) {
            cutStarTimeUs = 0;
        }
        if (cutEndTimeUs > lsoConcatVideoLayer.getOriginalDurationUs()) {
            cutEndTimeUs = lsoConcatVideoLayer.getOriginalDurationUs();
        }
        if (newIntervalTimeUs > lsoConcatVideoLayer.getOriginalDurationUs()) {
            newIntervalTimeUs = lsoConcatVideoLayer.getOriginalDurationUs();
        }
        // An end of 0, an end before the start, or a non-positive interval leaves the layer
        // untouched.
        if (cutEndTimeUs == 0) {
            return;
        } else if (cutEndTimeUs < cutStarTimeUs) {
            return;
        }

        if (newIntervalTimeUs <= 0) {
            return;
        }

        // A bitmap layer has no source range to trim, so only its display length changes and the
        // range is merely recorded. A video layer is trimmed inside the library.
        if (lsoConcatVideoLayer.isConcatBitmapLayer()) {
            this.cutStarTimeUs = cutStarTimeUs;
            this.cutEndTimeUs = cutEndTimeUs;
            lsoConcatVideoLayer.setDisplayDurationUs(newIntervalTimeUs);
        } else {
            lsoConcatVideoLayer.setCutDurationUs(cutStarTimeUs, cutEndTimeUs);
        }

        // The clipped flag is computed from the clamped values, so a request that covers the whole
        // source counts as unclipped.
        if ((cutStarTimeUs == 0 && cutEndTimeUs == lsoConcatVideoLayer.getOriginalDurationUs())) {
            setHasDurationClip(false);
        } else {
            setHasDurationClip(true);
        }
    }


    /**
     * 后台,预览的时候, 去掉图层的背景. 有可能是图片.也有可能是颜色
     */
    public void cancelBackground() {
        backgroundColor = "#000000";
        backgroundPath = "";
        backgroundBlurLevel = 0;
        // Clears both the layer and the stored fields, so a later resumeBackground has nothing to
        // reapply and the layer stays black.
        lsoConcatVideoLayer.setBackGroundColor(Color.BLACK);
    }

    /**
     * 预览的时候, 把背景重新加上去.
     */
    public void resumeBackground() {
        // Black is skipped because the layer is already black after cancelBackground. Each of the
        // three settings is reapplied only if it differs from its default.
        if (backgroundColor != null && backgroundColor.charAt(0) == '#') {
            if (!"#000000".equalsIgnoreCase(backgroundColor)) {
                lsoConcatVideoLayer.setBackGroundColor(Color.parseColor(backgroundColor));
            }
        }
        if (!"".equalsIgnoreCase(backgroundPath)) {
            lsoConcatVideoLayer.setBackGroundBitmap(backgroundPath);
        }
        if (backgroundBlurLevel != 0) {
            lsoConcatVideoLayer.setBackGroundBlurLevel(backgroundBlurLevel);
        }
    }


    public float getThumbnailsWidth() {
        thumbnailsWidth = 0;
        // Width grows linearly with the length: the duration is divided by 1,000,000, so 3,500,000
        // gives 3.5 times PERBITMAP_SIZE.
        thumbnailsWidth += (getDuration() * 1.0f / 1000 / 1000) * 1.0f * Constant.PERBITMAP_SIZE;
        return thumbnailsWidth;
    }


    /************************************************************************************************************
     * 以下是字幕相关的
     */

    public LSOEffect getTempLsoEffect() {
        return tempLsoEffect;
    }


    public String getTempEffectPath() {
        return tempEffectPath;
    }

    /**
     * 添加字幕
     * @param effectPath       字幕文件路径
     * @param effectTimeStamp  字幕时间戳
     * @param layerDuration    字幕时长
     * @param isStart          是否使用立即显示
     * @return 成功返回1, 失败返回-1
     */
    public int setLsoEffect(String effectPath, long effectTimeStamp, long layerDuration, boolean isStart) {
        // Any previous pending effect is removed first, so at most one unconfirmed caption is
        // attached through this layer at a time. Returns -1 for an empty path, a negative
        // timestamp, or when the library returns no effect.
        if (!"".equals(effectPath) && effectTimeStamp >= 0) {
            removeEffect();
            tempEffectPath = effectPath;
            tempLsoEffect = lsoConcatVideoLayer.addEffectAtCompTimeUs(effectPath, effectTimeStamp);
            if (tempLsoEffect == null) {
                return -1;
            } else {
                // A non-positive duration keeps whatever display duration the library assigned.
                if (layerDuration > 0) {
                    tempLsoEffect.setDisplayDurationUs(layerDuration);
                }
                if (isStart) {
                    lsoConcatVideoLayer.playEffect(tempLsoEffect);
                }
                return 1;
            }
        } else {
            return -1;
        }
    }

    /**
     * Once the pending effect is cleared, removeEffect and the next setLsoEffect no longer detach
     * the accepted caption.
     */
    public void completeAddEffect() {
        tempLsoEffect = null;
        tempEffectPath = "";
    }

    /**
     * 当取消添加的时候,删除字幕.
     */
    public void removeEffect() {
        if (tempLsoEffect != null && !"".equalsIgnoreCase(tempEffectPath)) {
            lsoConcatVideoLayer.removeEffect(tempLsoEffect);
        }
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
    /************************************************************************************************************
     * 以下是转场相关的
     */

    /**
     * 获取转场时长
     */
    public long getTransitionDurationUs() {
        return transitionDurationUs;
    }

    /**
     * @param transitionIndex    转场的index
     * @param transitionPath     转场的路径
     * @param transitionDuration 转场时长
     * @param play               是否播放
     */
    public void setTransition(int transitionIndex, String transitionPath, long transitionDuration, boolean play) {
        // An empty path is ignored. The path and index are stored only after the transition has
        // been applied to the layer.
        if (lsoConcatVideoLayer != null && !"".equalsIgnoreCase(transitionPath)) {
            transitionDurationUs = transitionDuration;
            lsoConcatVideoLayer.setTransitionMaskPath(transitionPath);
            lsoConcatVideoLayer.setTransitionDurationUs(transitionDuration);
            if (play) {
                lsoConcatVideoLayer.playTransition();
            }
            this.transitionPath = transitionPath;
            this.transitionPathIndex = transitionIndex;
        }
    }

    /**
     * @param transitionDuration 修改转场时长
     * @param play               是否播放
     */
    public void changeTransitionDuration(long transitionDuration, boolean play) {
        // Applies only while a transition is set, as signalled by a nonzero stored duration.
        if (lsoConcatVideoLayer != null && transitionDurationUs != 0) {
            transitionDurationUs = transitionDuration;
            lsoConcatVideoLayer.setTransitionDurationUs(transitionDuration);
            if (play) {
                lsoConcatVideoLayer.playTransition();
            }
        }
    }

    /**
     * 取消转场
     */
    public void cancelTransition() {
        if (lsoConcatVideoLayer != null) {
            lsoConcatVideoLayer.cancelTransition();
            transitionDurationUs = 0;
            transitionPath = "";
            transitionPathIndex = 0;
        }
    }

    /************************************************************************************************************
     * 以下是关键帧相关的
     */


    /**
     * 得到关键帧的时间列表
     */
    public List<Long> getKeyFrameTimePoints() {
        List<Long> keyFrameTimePoints = new ArrayList<>();
        // Times come from the position timeline only; the other timelines are assumed to hold
        // points at the same times.
        for (int i = 0; i < lsCoordinatePointLine.getCoordinatePointList().size(); i++) {
            keyFrameTimePoints.add(lsCoordinatePointLine.getCoordinatePointList().get(i).atTimeUs);
        }
        return keyFrameTimePoints;
    }

    /**
     * 在指定的时间设置关键帧
     */
    public void setKeyFrame(long timeUs) {
        // Snapshots the layer's current position, opacity, rotation and scale into a keyframe at
        // timeUs, then refreshes the keyframe state.
        setKeyFrame(timeUs, lsoConcatVideoLayer.getPositionX(), lsoConcatVideoLayer.getPositionY(), lsoConcatVideoLayer.getOpacityPercent(),lsoConcatVideoLayer.getRotation(), lsoConcatVideoLayer.getScaleWidth(), lsoConcatVideoLayer.getScaleHeight(), true);
    }


    public void setKeyFrame(long timeUs, float positionX, float positionY, float opacityPercent, float angle, float scaleWidth, float scaleHeight, boolean findKeyFrame) {
        // The other three timelines are written whatever this returns. It is false when timeUs
        // falls outside the layer's range, or when a point within 150,000 us already exists and is
        // replaced rather than added.
        boolean isAddKeyFrame = lsCoordinatePointLine.addCoordinatePointAtTime(positionX, positionY, timeUs);
        lsOpacityLine.addOpacityValueAtTimeUs(opacityPercent, timeUs);//透明度
        lsRotationLine.addRotationValueAtTime(angle, timeUs);//旋转
        lsScaleValueLine.addScaleValuePointAtTime(scaleWidth, scaleHeight, timeUs);//缩放

        if (lsCoordinatePointLine.getCoordinatePointList().size() != 0) {
            hasKeyFrame = true;
        }
        // The add listener is told only about newly inserted points, with their index looked up
        // again after sorted insertion.
        if (isAddKeyFrame) {
            onKeyFrameListener.OnKeyFrameAdd(lsCoordinatePointLine.findCoordinatePoint(timeUs), position, timeUs);
            if (findKeyFrame) {
                findKeyFrame(timeUs);
            }
        }
    }

    /**
     * 播放视频的监听,键值是在该监听中封装的.键值需要写在播放视频的回调监听中
     */
    public void getValueAtTimeUs(long timeUs) {
        // Applies the interpolated values of all four timelines to the layer. A null position, -1
        // for opacity or rotation, and non-positive scale on both axes each leave that property
        // unchanged.
        float[] keyFrameValue = lsCoordinatePointLine.getCoordinatePointAtTimeUs(timeUs);//坐标
        float opacityValue = lsOpacityLine.getOpacityValueAtTimeUs(timeUs);//透明度
        float rotationValue = lsRotationLine.getRotationValueAtTimeUs(timeUs);//旋转
        float scaleValueWidth = lsScaleValueLine.getScaleWidth(timeUs);//宽
        float scaleValueHeight = lsScaleValueLine.getScaleHeight(timeUs);//高

        if (keyFrameValue != null) {
            lsoConcatVideoLayer.setPosition(keyFrameValue[0],keyFrameValue[1]);
        }
        if (opacityValue != -1) {
            lsoConcatVideoLayer.setOpacityPercent(opacityValue);
        }
        if (rotationValue != -1) {
            // Rotation is written both as the touch angle and as the render rotation so the two
            // stay in step.
            lsoConcatVideoLayer.setTouchRotateAngle(rotationValue);
            lsoConcatVideoLayer.setRotation(rotationValue);
        }
        if (scaleValueWidth > 0 || scaleValueHeight > 0) {
            lsoConcatVideoLayer.setScaledValue(scaleValueWidth, scaleValueHeight);
        }


    }
    public boolean isHasKeyFrame() {
        return hasKeyFrame;
    }

    /**
     * 查找关键帧方法。
     *
     * @return 关键帧的index, 不在关键帧上返回-1
     */
    public int findKeyFrame(long timeStamp) {

        int flag = -1;
        if (!hasKeyFrame) {
            inKeyFrame = false;
            return flag;
        }
        boolean findKeyFrame = false;
        // Example with one keyframe at 1,050,000 us: time 1,000,000 is inside the exclusive
        // ±150,000 window, so the index is returned and the pass callback fires with true; at
        // 1,100,000 nothing fires; at 1,250,000 the result is -1 and the callback fires once with
        // false.
        if ((flag = lsCoordinatePointLine.findCoordinatePoint(timeStamp)) != -1){
            findKeyFrame = true;
            lastTimeUs = lsCoordinatePointLine.getCoordinatePointList().get(flag).atTimeUs;
        }
        if(findKeyFrame && !inKeyFrame) {
            inKeyFrame = true;
            if (onPassKeyFrameListener != null) {
                onPassKeyFrameListener.OnPassKeyFrame(inKeyFrame, flag, position);
            }
        }
        if(!findKeyFrame && inKeyFrame) {
            inKeyFrame = false;
            if (onPassKeyFrameListener != null) {
                onPassKeyFrameListener.OnPassKeyFrame(inKeyFrame, flag, position);
            }
        }
        return flag;
    }

    public void removeKeyFrame(int pointIndex) {
        // Out-of-range or -1 indices skip removal, but the empty-list reset below still runs.
        if (hasKeyFrame && pointIndex != -1 && lsCoordinatePointLine.getCoordinatePointList().size() > pointIndex) {
            if (onKeyFrameListener != null) {
                // Listeners are notified before the point is removed because the callback needs
                // that point's time.
                onKeyFrameListener.OnKeyFrameDelete(pointIndex, position, lsCoordinatePointLine.getCoordinatePointList().get(pointIndex).atTimeUs);
            }
            //删除关键帧
            lsCoordinatePointLine.removePointAtTime(pointIndex);
            lsOpacityLine.removePointAtTime(pointIndex);//透明度
            lsRotationLine.removePointAtTime(pointIndex);//旋转
            lsScaleValueLine.removePointAtTime(pointIndex);//缩放

            if (onPassKeyFrameListener != null) {
                // Position -1 is sent here rather than the layer's own level.
                onPassKeyFrameListener.OnPassKeyFrame(false,-1, -1);
            }
            inKeyFrame = false;
        }
        /*****************************************************************************************************************************
         * 删除所有就要变成初始化
         */
        if (lsCoordinatePointLine.getCoordinatePointList().size() == 0) {
            hasKeyFrame = false;

            //坐标归中
            lsoConcatVideoLayer.setRotation(0.0f);
            lsoConcatVideoLayer.setOpacityPercent(1.0f);
            lsoConcatVideoLayer.resetScaleSize();
            lsoConcatVideoLayer.setTouchRotateAngle(0);
            lsoConcatVideoLayer.setPosition(LSOLayerPosition.CENTER);

        }


    }
    /**
     * 裁剪后更新列表
     */
    public void updateKeyFrame() {
        // Each timeline gets the layer's current duration as its new valid range, so keyframes can
        // be placed across the whole cut length.
        lsCoordinatePointLine.update(getDuration());
        lsOpacityLine.update(getDuration());
        lsRotationLine.update(getDuration());
        lsScaleValueLine.update(getDuration());
    }


    /**
     * 删除所有关键帧,并把图层恢复到初始状态.
     */
    public void deleteAllKeyFrame() {
        // When there are no position keyframes nothing is reset and no delete-all callback fires.
        if (lsCoordinatePointLine.getCoordinatePointList().size() != 0) {
            //初始化坐标到中心位置
            lsoConcatVideoLayer.setRotation(0.0f);
            lsoConcatVideoLayer.setOpacityPercent(1.0f);
            lsoConcatVideoLayer.resetScaleSize();
            lsoConcatVideoLayer.setPosition(LSOLayerPosition.CENTER);
            lsoConcatVideoLayer.setTouchRotateAngle(0);
            //删除所有关键帧
            lsCoordinatePointLine.removeAllPoint();
            lsOpacityLine.removeAllPoint();//透明度
            lsRotationLine.removeAllPoint();//旋转
            lsScaleValueLine.removeAllPoint();//缩放

            if (onKeyFrameListener != null) {
                onKeyFrameListener.OnKeyFrameDeleteAll();
            }
            //重置布尔值
            hasKeyFrame = false;
            inKeyFrame = false;

        }
    }
    /**
     * 设置到达关键帧时的回调
     */
    public void setOnPassKeyFrameListener(OnPassKeyFrameListener onPassKeyFrameListener) {
        this.onPassKeyFrameListener = onPassKeyFrameListener;
    }

    public void setOnKeyFrameListener(OnKeyFrameListener onKeyFrameListener) {
        this.onKeyFrameListener = onKeyFrameListener;
    }

    public  interface OnKeyFrameListener {
        void OnKeyFrameAdd(int pointIndex, int position, long timeUs);

        void OnKeyFrameDelete(int pointIndex, int position, long timeUs);

        void OnKeyFrameDeleteAll();
    }

    public  interface OnPassKeyFrameListener {
        void OnPassKeyFrame(boolean isOnKeyFramePoint, int pointIndex,int position);
    }


}
