package com.bridatix.editvideo.manager;

/**
 * 一个关键帧的记录: one keyframe of a main-track clip as saved in the draft json. The fields are
 * public so that fastjson writes and reads them with the rest of RecordLayerOperation.
 */
public class RecordKeyFrameOperation {

    /**
     * In microseconds.
     */
    public long atTimeUs;       //关键帧所在的时间
    public float x;             //中心点坐标
    public float y;
    public float opacity;       //不透明度
    public float rotation;      //旋转角度
    /**
     * These are sizes after scaling, not scale factors.
     */
    public float scaleWidth;    //缩放后的宽高
    public float scaleHeight;

    public void setAtTimeUs(long atTimeUs) {
        this.atTimeUs = atTimeUs;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }

    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public void setScaleWidth(float scaleWidth) {
        this.scaleWidth = scaleWidth;
    }

    public void setScaleHeight(float scaleHeight) {
        this.scaleHeight = scaleHeight;
    }
}
