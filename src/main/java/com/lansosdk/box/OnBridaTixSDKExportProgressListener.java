/*
 * One callback with the export time in microseconds and a percentage.
 */
package com.lansosdk.box;

/**
 * Export progress.
 */
public interface OnBridaTixSDKExportProgressListener {
    void onBridaTixSDKExportProgress(long ptsUs, int percent);
}
