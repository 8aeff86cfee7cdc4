/*
 * Runnable that cancels the running AECompositionRunnable, quits its looper, then logs that it was
 * canceled.
 */
package com.lansosdk.box;

/**
 * 取消AECompositionRunnable的任务.
 */
final class AeCancelTask implements Runnable {
    @Override
    public void run() {
        AECompositionRunnable.requestCancel();
        AECompositionRunnable.quitLooper();
        LSOLog.d("AeCompositionRunnable canceled ...");
    }
}
