/*
 * Holds one tab's text, on-screen bounds, baseline offset and selection flag.
 */
package com.bridatix.common.view.tabView;

import android.graphics.RectF;

/**
 * 单个Tab对象
 */
public class ShootTab {
    public String content;
    public RectF tabRectF;
    public float textBottom;
    public boolean select = false;
}
