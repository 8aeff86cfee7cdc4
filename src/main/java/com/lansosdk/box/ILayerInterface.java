package com.lansosdk.box;

/**
 * 提供缩放,移动,旋转,等功能.
 */
public interface ILayerInterface {

    /**
     * 返回此layer在显示view里的中心位置.
     */
    public LSOPoint getCenterPositionInView();

    /**
     * 设定layer显示的中心位置.
     */
    public void setCenterPositionInView(float point_x, float point_y);

    /**
     * 设置layer的旋转角度.
     */
    public void setRotation(float degree);

    /**
     * 获取layer旋转角度.
     */
    public float getRotation();

    /**
     * 返回layer在View里显示的矩形范围.
     */
    public LSORect getCurrentRectInView();

    /**
     * 直接设置layer缩放后的宽高.
     */
    void setScaledValue(float scaleX, float scaleY);

    /**
     * 获取layer调整后最终的宽,
     */
    public float getScaleWidth();

    /**
     * 获取layer调整后最终的高.
     */
    public float getScaleHeight();
}
