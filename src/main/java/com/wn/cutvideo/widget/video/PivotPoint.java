/*
 * Nine anchor positions: three horizontal groups times top, center and bottom.
 */
package com.wn.cutvideo.widget.video;

public enum PivotPoint {
    // Left
    LEFT_TOP,       LEFT_CENTER,    LEFT_BOTTOM,
    // Center
    CENTER_TOP,     CENTER,         CENTER_BOTTOM,
    // Right
    RIGHT_TOP,      RIGHT_CENTER,   RIGHT_BOTTOM
}
