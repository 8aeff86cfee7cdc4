package com.lansosdk.box;

/**
 * Called when an effect has been added.
 */
public interface OnBridaTixSDKAddEffectCompletedListener {
    /**
     * Takes no arguments, so the added effect is not passed back.
     */
    void onAddEffectCompleted();
}
