/*
 * Holds one item's layout and timing data: width and position on a horizontal strip, end and count
 * times, a type code, a preview bitmap and attached words.
 */
package com.bridatix.common.bean;

import android.graphics.Bitmap;

import java.util.List;

public class AddPicAndMusicBean {
    public double width;
    public String description;
    public int startX;
    public int offsetX;
    public int endTime;
    public int type;
    public Bitmap bitmap;
    public int countTime;
    public List<WordsBean> wordsBeanList;


}
