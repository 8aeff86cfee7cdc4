/*
 * Passes every AE composition event it receives straight to the handleEvent method of the runnable
 * given at construction.
 */
package com.lansosdk.box;

public final class AECompositionListener implements AECompositionCallback {
    private AECompositionRunnable runnable;

    AECompositionListener(AECompositionRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public final void onEvent(AECompositionEvent event) {
        this.runnable.handleEvent(event);
    }
}
