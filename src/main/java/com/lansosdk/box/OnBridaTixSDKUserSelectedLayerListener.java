package com.lansosdk.box;

/**
 * Called when the user selects a layer or cancels the selection.
 */
public interface OnBridaTixSDKUserSelectedLayerListener {
    /**
     * onSelected gets the chosen layer; onCancel takes none.
     */
    void onSelected(LSOLayer layer);

    void onCancel();
}
