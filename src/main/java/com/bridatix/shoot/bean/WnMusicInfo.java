package com.bridatix.shoot.bean;

/**
 * One recommended music of the catalogue ("data.audios[]"): the file to download, its title,
 * cover and subtitle.
 */
public class WnMusicInfo {

    /**
     * Named after the keys of a data.audios[] entry; there are no setters, and url is the file to
     * download.
     */
    private String url;
    private String title;
    private String avatar;
    private String subtitle;

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getSubtitle() {
        return subtitle;
    }
}
