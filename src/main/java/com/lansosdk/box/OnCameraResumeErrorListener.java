package com.lansosdk.box;

/**
 * Called when the camera cannot be resumed.
 */
public interface OnCameraResumeErrorListener {
    void onCameraError();
}
