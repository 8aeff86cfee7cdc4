package com.bridatix.shoot.bean;

/**
 * One background video of the catalogue ("data.videos[]"): the file to download, its poster and
 * title.
 */
public class WnVideoInfo {

    /**
     * Named after the keys of a data.videos[] entry; there are no setters.
     */
    private String url;
    private String poster;
    private String title;

    public String getUrl() {
        return url;
    }

    public String getPoster() {
        return poster;
    }

    public String getTitle() {
        return title;
    }
}
