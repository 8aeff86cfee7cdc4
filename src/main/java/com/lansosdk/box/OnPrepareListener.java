package com.lansosdk.box;

/**
 * Progress and result of preparing (or compressing).
 */
public interface OnPrepareListener {
    void onPercent(int percent);

    void onSuccess(boolean success);
}
