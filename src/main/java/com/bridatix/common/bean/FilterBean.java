/*
 * Pairs a filter's display title and resource id with an optional LanSongFilter instance, a
 * selection flag and a scale value.
 */
package com.bridatix.common.bean;

import com.lansosdk.LanSongFilter.LanSongFilter;

public class FilterBean {

    private String titleName;
    private int resId;
    private LanSongFilter filter;
    /**
     * Public and starts false; code marking one filter selected has to clear the others itself.
     */
    public boolean selected = false;

    public float scale;

    /**
     * Leaves filter null, so getFilter returns null until setFilter is called.
     */
    public FilterBean(String title, int resId) {
        this.titleName = title;
        this.resId = resId;
    }

    /**
     * Use this constructor when the filter object already exists so that it is ready at once.
     */
    public FilterBean(String title, int resId, LanSongFilter filter) {
        this.titleName = title;
        this.resId = resId;
        this.filter = filter;
    }

    public String getTitleName() {
        return titleName;
    }

    public void setTitleName(String titleName) {
        this.titleName = titleName;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public LanSongFilter getFilter() {
        return filter;
    }

    public void setFilter(LanSongFilter filter) {
        this.filter = filter;
    }
}
