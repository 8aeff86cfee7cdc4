/*
 * Describes one clip option with an icon id, a title and a flag saying whether editing continues.
 */
package com.bridatix.common.bean;

public class ClipBean {
    /**
     * 图片的ID
     */
    private int iconID;
    /**
     * 标题的名字
     */
    private String titleName;
    /**
     * 是否还要继续编辑
     */
    public boolean isEdit;

    /**
     * All three values come from the caller; nothing is defaulted.
     */
    public ClipBean(int iconID, String titleName, boolean isEdit) {
        this.iconID = iconID;
        this.titleName = titleName;
        this.isEdit = isEdit;
    }

    /**
     * The flag is also a public field, so it may be read and written directly; no getter exists
     * for it.
     */
    public void setEdit(boolean edit) {
        isEdit = edit;
    }

    public int getIconID() {
        return this.iconID;
    }

    public void setIconID(int iconID) {
        this.iconID = iconID;
    }

    public String getTitleName() {
        return this.titleName;
    }

    public void setTitleName(String titleName) {
        this.titleName = titleName;
    }
}
