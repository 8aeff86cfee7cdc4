/*
 * Holds metadata for one cached video: a custom name, a JSON directory and file path, bitmap and
 * thumbnail paths, a duration, and an update time. It is a plain mutable bean. Every getter
 * returns exactly what its setter last stored, with no checks or conversion.
 */
package com.bridatix.editvideo.util;

/**
 * 缓存配置信息
 */

public class VideoCacheConfiguration {

    /**
     * After the no-arg constructor every String field is null and videoDuration is 0 until the
     * matching setter is called.
     */
    private String customName;
    private String jsonFileDir;
    private String jsonPath;
    private String bitmapPath;
    private long videoDuration;
    private String thumbnailPath;
    /**
     * Kept as a String, so whatever format the caller passes is stored and returned unchanged; it
     * is never parsed here.
     */
    private String updateTime;

    public VideoCacheConfiguration() {
    }

    public String getCustomName() {
        return customName;
    }

    public void setCustomName(String customName) {
        this.customName = customName;
    }

    public String getJsonFileDir() {
        return jsonFileDir;
    }

    public void setJsonFileDir(String jsonFileDir) {
        this.jsonFileDir = jsonFileDir;
    }

    public String getJsonPath() {
        return jsonPath;
    }

    public void setJsonPath(String jsonPath) {
        this.jsonPath = jsonPath;
    }

    public String getBitmapPath() {
        return bitmapPath;
    }

    public void setBitmapPath(String bitmapPath) {
        this.bitmapPath = bitmapPath;
    }

    public long getVideoDuration() {
        return videoDuration;
    }

    public void setVideoDuration(long videoDuration) {
        this.videoDuration = videoDuration;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

}
