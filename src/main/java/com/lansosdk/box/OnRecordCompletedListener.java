package com.lansosdk.box;

/**
 * Called with the path of the recorded file.
 */
public interface OnRecordCompletedListener {
    void onRecordCompleted(String path);
}
