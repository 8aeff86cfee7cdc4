/*
 * Holds the icon, position and text lines of one banner entry.
 */
package com.bridatix.common.bean;

public class BannerBean {
    public int iconId;
    /**
     * Starts at -1 and the texts start as a single space, so an entry nobody has filled still has
     * non-null values.
     */
    public int position = -1;
    public String title = " ";
    public String detail1 = " ";
    public String detail2 = " ";
}
