/*
 * Callbacks that report a download's progress percentage, its saved path or a failure message.
 */
package com.bridatix.shoot.download;

public interface DownloadListener {
    void onDownloadSuccess(String path);
    void onDownloadFail(String errorMessage);
    void onDownloadProgress(int progress);
}
