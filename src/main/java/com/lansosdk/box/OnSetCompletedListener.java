package com.lansosdk.box;

/**
 * Called when a setting has been applied.
 */
public interface OnSetCompletedListener {
    void onSuccess(boolean success);
}
