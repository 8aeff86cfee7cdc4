package com.lansosdk.box;

/**
 * Called once a step has completed.
 */
public interface CompletionCallback {
    /**
     * Takes no result, so the caller learns only that the step is done.
     */
    void onCompleted();
}
