/*
 * Describes one adjustment option: a selected icon, an unselected icon, a title and a starting
 * progress value. The constructor sets all four values and the getters and setters read and change
 * them.
 */
package com.bridatix.common.bean;

public class AdjustBean {
    /**
     * 点击后的图片
     */
    private int iconTure;
    /**
     * 点击前的图片
     */
    private int iconFalse;
    /**
     * 图片下的标题
     */
    private String titleName;
    /**
     * 滤镜的初始进度
     */
    private float progress;

    /**
     * Every field is set here and the class has no other constructor, so each instance starts with
     * both icons, a title and a progress value supplied by the caller.
     */
    public AdjustBean(int iconTure, int iconFalse, String titleName, float progress) {
        this.iconTure = iconTure;
        this.iconFalse = iconFalse;
        this.titleName = titleName;
        this.progress = progress;
    }

    /**
     * Returns the icon for the selected state; pair it with getIconFalse when choosing what to
     * draw from a selection flag.
     */
    public int getIconTure() {
        return this.iconTure;
    }

    public void setIconTure(int iconTure) {
        this.iconTure = iconTure;
    }

    public int getIconFalse() {
        return this.iconFalse;
    }

    public void setIconFalse(int iconFalse) {
        this.iconFalse = iconFalse;
    }

    public String getTitleName() {
        return this.titleName;
    }

    public void setTitleName(String titleName) {
        this.titleName = titleName;
    }

    /**
     * Returns the current progress, which begins as the constructor's value and changes only
     * through setProgress.
     */
    public float getProgress() {
        return this.progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

}
