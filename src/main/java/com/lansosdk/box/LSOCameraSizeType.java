package com.lansosdk.box;

/**
 * Camera preview size; TYPE_NONE lets the camera use its 1080P default.
 */
public enum LSOCameraSizeType {
    TYPE_NONE, TYPE_640P, TYPE_720P, TYPE_1080P
}
