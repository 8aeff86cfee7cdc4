package com.lansosdk.box;

/**
 * Called once the view has resumed.
 */
public interface OnResumeListener {
    void onResume();
}
