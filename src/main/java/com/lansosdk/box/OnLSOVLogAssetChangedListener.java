package com.lansosdk.box;

import com.lansosdk.VLog.LSOVLogAsset;

/**
 * Called when an asset of a VLog template changes.
 */
public interface OnLSOVLogAssetChangedListener {
    void onVLogAssetChanged(int index, LSOVLogAsset asset);
}
