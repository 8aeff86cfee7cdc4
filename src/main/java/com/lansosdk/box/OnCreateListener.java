package com.lansosdk.box;

/**
 * Called once the view's surface is created.
 */
public interface OnCreateListener {
    void onCreate();
}
