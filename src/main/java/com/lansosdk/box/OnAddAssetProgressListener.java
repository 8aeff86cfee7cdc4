package com.lansosdk.box;

import java.util.List;

/**
 * Progress and result of adding assets to the editor.
 */
public interface OnAddAssetProgressListener {
    /**
     * index and count tell how far adding has gone; percent is the progress.
     */
    void onAddAssetProgress(int index, int count, int percent);

    /**
     * Check success before using the layers.
     */
    void onAddAssetCompleted(List<LSOLayer> layers, boolean success);
}
