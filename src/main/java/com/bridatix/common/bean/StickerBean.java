/*
 * Holds a sticker's id, its path and whether it is a GIF.
 */
package com.bridatix.common.bean;

public class StickerBean {

    /**
     * Starts at -1, a value that marks a sticker with no id assigned yet.
     */
    public int id = -1;
    public String path;

    public boolean isGif = false;
}
