/*
 * Holds one frame bitmap with its time value and the name of a transition.
 */
package com.bridatix.common.bean;

import android.graphics.Bitmap;

public class VideoCountBean {

    public Bitmap bitmap;
    public long time;
    public String transName;
}
