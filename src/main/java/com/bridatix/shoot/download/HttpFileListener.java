/*
 * Callbacks for saving a fetched file: progress, success, failure and end.
 */
package com.bridatix.shoot.download;

import java.io.File;

public interface HttpFileListener {
    void onSaveSuccess(File file);
    void onSaveFailed(File file, Exception e);
    void onProgressUpdate(int progress);
    void onProcessEnd();
}
