/*
 * Describes one media file: local path, remote url, names, size, date, duration in microseconds,
 * selection state, a type string and an optional bitmap.
 */
package com.bridatix.common.bean;

import android.graphics.Bitmap;

public class MediaEntityBean {

    /**
     * 本地地址
     */
    public String path;
    public String avatar;
    public String url;
    public String subtitle;
    public String name;
    public String author;
    public String resolution;//分辨率
    public long size = 0;//文件大小
    public long date = 0;//修改日期
    /**
     * 微秒
     */
    public long duration = 0;//时长 微秒
    public long id;
    public boolean selected = false;//是否已被选中
    /**
     * -1 means no selection; a chosen item stores its index here.
     */
    public int selectedPosition = -1;//选中的位置
    public boolean added = false;//是否已添加
    /**
     * Starts empty; it is compared against "image", "video" or "audio".
     */
    public String type = "";//文件类型 image video audio
    public Bitmap bitmap;

    /**
     * Leaves strings and bitmap null and numbers at their defaults, so callers fill the public
     * fields afterwards.
     */
    public MediaEntityBean() {
    }

    /**
     * Does not set type, so type stays "" until assigned.
     */
    public MediaEntityBean(String path, String name, String resolution, long size, long date, long duration) {
        this.path = path;
        this.name = name;
        this.resolution = resolution;
        this.size = size;
        this.date = date;
        this.duration = duration;
    }

    @Override
    public String toString() {
        // Prints only path, name, duration and type, so two entries that differ in other fields
        // can print the same.
        return "MediaEntityBean{" +
                "path='" + path + '\'' +
                ", name='" + name + '\'' +
                ", duration=" + duration +
                ", type='" + type + '\'' +
                '}';
    }
}
