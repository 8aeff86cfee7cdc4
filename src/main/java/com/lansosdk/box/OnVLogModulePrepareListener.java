package com.lansosdk.box;

/**
 * Result of preparing a VLog template, with an error message on failure.
 */
public interface OnVLogModulePrepareListener {
    void onPrepared(boolean success, String message);
}
