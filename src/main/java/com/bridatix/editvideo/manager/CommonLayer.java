/*
 * Wraps one LSOLayer and keeps a plain LayerAttribute.Animation record (duration, start time,
 * resource index) beside each native LSOAnimation handle, for the head animation, the end
 * animation and any number of animations placed at composition times. The set methods attach an
 * animation through the layer, optionally play it, and copy its display duration into the matching
 * record. The duration setters change the handle and the record together, and the remove methods
 * detach the handle and zero the record. The timed animations live in two parallel lists that are
 * appended and cleared together, so the last entry of one describes the same animation as the last
 * entry of the other. Crop values and clip flags are only stored for the caller.
 */
package com.bridatix.editvideo.manager;

import com.lansosdk.box.LSOAnimation;
import com.lansosdk.box.LSOLayer;

import java.util.ArrayList;
import java.util.List;

public class CommonLayer {
    private LSOLayer lsoLayer;

    /**
     * Handle of the animation at the layer end; null when none is attached or after
     * removeAnimationOut.
     */
    private LSOAnimation lsoAnimationOut;

    private LSOAnimation lsoAnimationIn;

    /**
     * Native handles of timed animations, kept in the same order as animationGroups.
     */
    private List<LSOAnimation> lsoAnimationGroup;

    /**
     * Record of the head animation; removeAnimationIn resets its fields to 0 instead of replacing
     * the object.
     */
    private LayerAttribute.Animation animationIn;

    private LayerAttribute.Animation animationOut;

    private List<LayerAttribute.Animation> animationGroups;

    private int animationInIndex;

    private int animationOutIndex;

    public LayerAttribute.Animation getAnimationIn() {
        return animationIn;
    }

    public LayerAttribute.Animation getAnimationOut() {
        return animationOut;
    }

    public List<LayerAttribute.Animation> getAnimationGroups() {
        return animationGroups;
    }

    /**
     * Last value given to setAnimationInDuration, kept even when no head animation exists;
     * setLsoAnimationIn does not update it, so it can differ from animationIn.duration.
     */
    private long animationInDuration;

    private long animationOutDuration;

    private long animationGroupDuration;

    /**
     * Cleared again by getDuration when the layer's thumbnail duration equals its original
     * duration.
     */
    private boolean hasDurationClip = false;

    private boolean firstDurationClip = false;

    private int filterPosition = 0;

    public CommonLayer(LSOLayer lsoLayer) {
        this.animationIn = new LayerAttribute.Animation();
        this.animationOut = new LayerAttribute.Animation();
        this.animationGroups = new ArrayList<>();
        lsoAnimationGroup = new ArrayList<>();
        this.lsoLayer = lsoLayer;
    }

    public boolean isHasDurationClip() {
        return hasDurationClip;
    }

    public void setHasDurationClip(boolean hasDurationClip) {
        this.hasDurationClip = hasDurationClip;
    }

    public boolean isFirstDurationClip() {
        return firstDurationClip;
    }

    public void setFirstDurationClip(boolean firstDurationClip) {
        this.firstDurationClip = firstDurationClip;
    }

    public int getFilterPosition() {
        return filterPosition;
    }

    public void setFilterPosition(int filterPosition) {
        this.filterPosition = filterPosition;
    }

    //是否裁剪过,默认没有裁剪
    protected boolean hasCropped = false;

    //裁剪区域left位置
    protected float cropLeft = 0;

    //裁剪区域top位置
    protected float cropTop = 0;

    //裁剪区域width
    protected float cropWidth = 0;

    //裁剪区域height
    protected float cropHeight = 0;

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

    /**
     * Returns the thumbnail duration, or -1 without a layer, and as a side effect drops both clip
     * flags when the layer is untrimmed: original 5000000 and thumbnail 5000000 clears them, while
     * thumbnail 3000000 leaves them as set.
     */
    public long getDuration() {
        if (lsoLayer == null) {
            return -1;
        }
        if (lsoLayer.getOriginalDurationUs() == lsoLayer.getThumbnailDurationUs()) {
            hasDurationClip = false;
            firstDurationClip = false;
        }
        return lsoLayer.getThumbnailDurationUs();
    }

    public long getStartTimeUs() {
        if (lsoLayer == null) {
            return -1;
        }
        // Position of this layer on the composition timeline, or -1 without a layer.
        return lsoLayer.getStartTimeOfComp();
    }

    /**
     * 设置特效，如果已经设置过，则删除之前的。。。
     *
     * @param animationName 动画名称
     * @param resIndex      资源索引
     * @param isPlay        是否播放动画
     */
    public void setLsoAnimationIn(String animationName, int resIndex, boolean isPlay) {
        if (lsoLayer == null) {
            return;
        }
        // Only one head handle is held, so the earlier animation is detached first rather than
        // left on the layer untracked.
        if (lsoAnimationIn != null) {
            removeAnimationIn();
        }

        lsoAnimationIn = lsoLayer.setAnimationAtLayerHead(animationName);

        if (isPlay) {
            lsoLayer.playAnimation(lsoAnimationIn);
        }
        // The record takes the animation's own display duration; start is 0 because a head
        // animation begins with the layer.
        animationIn.duration = lsoAnimationIn.getDisplayDurationUs();
        animationIn.startTimeOfUs = 0;
        animationIn.pathIndex = resIndex;
    }


    /**
     * Same flow as setLsoAnimationIn but attached at the layer end; the record still stores start
     * 0.
     */
    public void setLsoAnimationOut(String animationName, int resIndex, boolean isPlay) {
        if (lsoLayer == null) {
            return;
        }
        if (lsoAnimationOut != null) {
            removeAnimationOut();
        }
        lsoAnimationOut = lsoLayer.setAnimationAtLayerEnd(animationName);
        if (isPlay) {
            lsoLayer.playAnimation(lsoAnimationOut);
        }
        animationOut.duration = lsoAnimationOut.getDisplayDurationUs();
        animationOut.startTimeOfUs = 0;
        animationOut.pathIndex = resIndex;
    }

    /**
     * Adds a further timed animation rather than replacing one; a null result from the layer
     * returns before either list grows, keeping both lists aligned.
     */
    public void setLsoAnimationGroup(String animationName, int resIndex, long startTimeUs, boolean isPlay) {
        if (lsoLayer == null) {
            return;
        }
        // The constructor already creates this list, so it is rebuilt only if it was set to null.
        if (lsoAnimationGroup == null) {
            lsoAnimationGroup = new ArrayList<>();
        }
        LSOAnimation lsoAnimation = lsoLayer.addAnimationAtCompTimeUs(animationName, startTimeUs);
        if (lsoAnimation == null) {
            return;
        }
        if (isPlay) {
            lsoLayer.playAnimation(lsoAnimation);
        }
        lsoAnimationGroup.add(lsoAnimation);

        LayerAttribute.Animation animationGroup = new LayerAttribute.Animation();
        animationGroup.startTimeOfUs = startTimeUs;
        animationGroup.pathIndex = resIndex;
        animationGroup.duration = lsoAnimation.getDisplayDurationUs();
        animationGroups.add(animationGroup);
    }

    /**
     * 设置时长
     *
     * @param durationUS 微妙
     */
    public void setAnimationInDuration(long durationUS, boolean isPlay) {
        if (lsoLayer == null) {
            return;
        }
        animationInDuration = durationUS;
        if (lsoAnimationIn != null) {
            lsoAnimationIn.setDisplayDurationUs(animationInDuration);
            if (isPlay) {
                lsoLayer.playAnimation(lsoAnimationIn);
            }
            animationIn.duration = durationUS;
        }
    }

    /**
     * 设置时长
     *
     * @param durationUS 微妙
     */
    public void setAnimationOutDuration(long durationUS, boolean isPlay) {
        // Mirrors setAnimationInDuration for the end animation.
        if (lsoLayer == null) {
            return;
        }
        animationOutDuration = durationUS;
        if (lsoAnimationOut != null) {
            lsoAnimationOut.setDisplayDurationUs(animationOutDuration);
            if (isPlay) {
                lsoLayer.playAnimation(lsoAnimationOut);
            }
            animationOut.duration = durationUS;
        }
    }

    /**
     * 设置时长
     *
     * @param durationUS 微妙
     */
    public void setAnimationGroupDuration(long durationUS, boolean isPlay) {
        // Applies only to the most recently added timed animation: after three additions, only the
        // third gets the new duration, in both its handle and its record.
        animationGroupDuration = durationUS;
        // With no timed animations only the stored value changes.
        if (lsoAnimationGroup != null && lsoAnimationGroup.size() != 0) {
            lsoAnimationGroup.get(lsoAnimationGroup.size() - 1).setDisplayDurationUs(animationGroupDuration);
            if (isPlay) {
                lsoLayer.playAnimation(lsoAnimationGroup.get(lsoAnimationGroup.size() - 1));
            }

            // The same last index is valid here because both lists grow and clear together.
            animationGroups.get(animationGroups.size() - 1).duration = durationUS;
        }
    }

    /**
     * @return 入场动画时长微妙，没有图层时返回-1
     */
    public long getAnimationInDuration() {
        // Reports the stored setter value, not the attached animation's current duration.
        if (lsoLayer == null) {
            return -1;
        }
        return animationInDuration;
    }

    /**
     * @return 出场动画时长微妙，没有图层时返回-1
     */
    public long getAnimationOutDuration() {
        if (lsoLayer == null) {
            return -1;
        }
        return animationOutDuration;
    }

    /**
     * @return 组合动画时长微妙，没有图层时返回-1
     */
    public long getAnimationGroupDuration() {
        if (lsoLayer == null) {
            return -1;
        }
        return animationGroupDuration;
    }

    public int getAnimationInIndex() {
        if (lsoLayer == null) {
            return -1;
        }
        return animationInIndex;
    }

    public void setAnimationInIndex(int animationInIndex) {
        this.animationInIndex = animationInIndex;
    }

    public int getAnimationOutIndex() {
        return animationOutIndex;
    }

    public void setAnimationOutIndex(int animationOutIndex) {
        this.animationOutIndex = animationOutIndex;
    }

    /**
     * Detaches every timed animation from the layer, then empties both lists so they stay
     * parallel.
     */
    public void removeAllGroupAnimation() {
        if (lsoAnimationGroup.size() != 0) {
            for (int i = 0; i < lsoAnimationGroup.size(); i++) {
                lsoLayer.removeAnimation(lsoAnimationGroup.get(i));
            }
        }
        lsoAnimationGroup.clear();
        animationGroups.clear();
    }

    public void removeAnimationIn() {

        if (lsoLayer == null) {
            return;
        }

        // The record is zeroed, but animationInDuration keeps its last value.
        lsoLayer.removeAnimation(lsoAnimationIn);
        lsoAnimationIn = null;
        animationIn.duration = 0;
        animationIn.startTimeOfUs = 0;
        animationIn.pathIndex = 0;
    }

    public void removeAnimationOut() {
        if (lsoLayer == null) {
            return;
        }
        // Mirrors removeAnimationIn for the end animation.
        lsoLayer.removeAnimation(lsoAnimationOut);
        lsoAnimationOut = null;
        animationOut.duration = 0;
        animationOut.startTimeOfUs = 0;
        animationOut.pathIndex = 0;

    }

    /**
     * Returns the wrapped layer, null when the layer is null.
     */
    public LSOLayer getLsoConcatVideoLayer() {
        if (lsoLayer == null) {
            return null;
        }
        return lsoLayer;
    }


    public LSOAnimation getLsoAnimationIn() {
        if (lsoLayer == null) {
            return null;
        }
        return lsoAnimationIn;
    }


    public LSOAnimation getLsoAnimationOut() {
        if (lsoLayer == null) {
            return null;
        }
        return lsoAnimationOut;
    }

    /**
     * Returns the list object itself, so changes made through it affect the alignment with
     * animationGroups.
     */
    public List<LSOAnimation> getLsoAnimationGroup() {
        if (lsoLayer == null) {
            return null;
        }
        return lsoAnimationGroup;
    }
}
