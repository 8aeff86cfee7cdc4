/*
 * Describes one selectable background, given either by an int resource id or by a file path, plus
 * the list position it occupies.
 */
package com.bridatix.common.bean;

public class BackgroundBean {
    /**
     * 背景的图片
     */
    private int iconID;
    /**
     * Set only by the path constructor and has no setter, so it stays null for resource-based
     * backgrounds.
     */
    private String path;
    /**
     * 第几个被选择了
     */
    private int position;

    /**
     * Leaves path null, which is how a resource-based entry can be told apart from a path-based
     * one.
     */
    public BackgroundBean(int iconID, int position) {
        this.iconID = iconID;
        this.position = position;
    }

    /**
     * Leaves iconID at 0, so callers should read getPath for entries built here.
     */
    public BackgroundBean(String path, int position) {
        this.position = position;
        this.path = path;
    }

    public int getIconID() {
        return iconID;
    }

    public int getPosition() {
        return position;
    }

    public void setIconID(int iconID) {
        this.iconID = iconID;
    }

    public String getPath() {
        return path;
    }
}
