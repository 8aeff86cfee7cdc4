package com.bridatix.common.bean;

/**
 * Index, top and left are ints; top and left default to 0 at the top-left corner.
 */
public class TextSettingBean {

    public String text;//文本
    public int color;//文本颜色
    public String font;//字体
    public float textSize;//文字尺寸

    public float rotationAngle;//旋转角度
    public int index;//文字在时间轴上的位置
    public int top;//顶部位置
    public int left;//左部位置
}
