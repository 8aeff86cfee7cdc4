/*
 * Holds the style and layout of one text layer: preview box, rotation, width and height scale
 * factors, content, ARGB colors, stroke and border widths, size, alpha and shadow settings. It is
 * filled through setters, and every style field has a default, so a new instance draws opaque
 * white text with a white border on a transparent background.
 */
package com.bridatix.common.bean;

import android.graphics.RectF;

public class TextInfo {

    /**
     * Null until setTextRectf is called.
     */
    private RectF textRectf;//预览中文字背景框位置
    /**
     * Starts at 0, meaning no rotation.
     */
    private float totalAngle;//文本总旋转角度
    /******转换新的文字图层所需的参数*****/
    /**
     * 宽度转换比例
     */
    private float conversionWidthRatio = 1.00f;
    /**
     * 高度转换比例
     */
    private float conversionHeightRatio = 1.00f;
    /**
     * 文本内容
     */
    private String content;
    /**
     * 文字背景色
     */
    private int backgroundColor = 0x00000000;//透明
    /**
     * 文字颜色
     */
    private int textColor = 0xffffffff;
    /**
     * 边框颜色
     */
    private int borderColor = 0xffffffff;
    /**
     * 阴影颜色
     */
    private int shadowColor = 0x00000000;

    /**
     * 边框宽度
     */
    private float whiteBorderWidth = 5.0f;
    /**
     * 文字尺寸
     */
    private float textSize = 100.0f;

    /**
     * 绘制文字的宽度
     */
    private float normalStrokeWidth = 5.0f;
    /**
     * 绘制文字边框的宽度
     */
    private float borderStrokeWidth = 5.0f;
    /**
     * 文字透明度
     */
    private int textAlpha = 255;
    /**
     * 文字阴影半径
     */
    private float shadowRadius = 8.0f;
    /**
     * 文字阴影水平方向偏移
     */
    private float shadowDx = 5.0f;
    /**
     * 文字阴影垂直方向偏移
     */
    private float shadowDy = 5.0f;

    /**
     * Leaves content null, so set it before drawing.
     */
    public TextInfo() {

    }

    /**
     * Sets only the text; every style field keeps its default.
     */
    public TextInfo(String content) {
        this.content = content;
    }

    /**
     * Returns the stored object itself, so changing the returned rectangle changes this instance's
     * box.
     */
    public RectF getTextRectf() {
        return textRectf;
    }

    /**
     * Copies the argument, so later changes to the caller's rectangle do not move the stored box;
     * a null argument is not accepted.
     */
    public void setTextRectf(RectF textRectf) {
        this.textRectf = new RectF(textRectf);
    }

    public float getTotalAngle() {
        return totalAngle;
    }

    public void setTotalAngle(float totalAngle) {
        this.totalAngle = totalAngle;
    }

    public float getConversionWidthRatio() {
        return conversionWidthRatio;
    }

    public void setConversionWidthRatio(float conversionWidthRatio) {
        this.conversionWidthRatio = conversionWidthRatio;
    }

    public float getConversionHeightRatio() {
        return conversionHeightRatio;
    }

    public void setConversionHeightRatio(float conversionHeightRatio) {
        this.conversionHeightRatio = conversionHeightRatio;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * Colors are ARGB ints: 0x00000000 is fully transparent and 0xffffffff is opaque white.
     */
    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
    }

    public float getWhiteBorderWidth() {
        return whiteBorderWidth;
    }

    public void setWhiteBorderWidth(float whiteBorderWidth) {
        this.whiteBorderWidth = whiteBorderWidth;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public float getNormalStrokeWidth() {
        return normalStrokeWidth;
    }

    public void setNormalStrokeWidth(float normalStrokeWidth) {
        this.normalStrokeWidth = normalStrokeWidth;
    }

    public float getBorderStrokeWidth() {
        return borderStrokeWidth;
    }

    public void setBorderStrokeWidth(float borderStrokeWidth) {
        this.borderStrokeWidth = borderStrokeWidth;
    }

    public int getTextAlpha() {
        return textAlpha;
    }

    /**
     * Takes the 0 to 255 alpha range, where the default 255 means fully opaque.
     */
    public void setTextAlpha(int textAlpha) {
        this.textAlpha = textAlpha;
    }

    public float getShadowRadius() {
        return shadowRadius;
    }

    public void setShadowRadius(float shadowRadius) {
        this.shadowRadius = shadowRadius;
    }

    public float getShadowDx() {
        return shadowDx;
    }

    public void setShadowDx(float shadowDx) {
        this.shadowDx = shadowDx;
    }

    public float getShadowDy() {
        return shadowDy;
    }

    public void setShadowDy(float shadowDy) {
        this.shadowDy = shadowDy;
    }
}
