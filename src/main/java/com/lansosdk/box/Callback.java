/*
 * Listener with one no-argument method; LayerManager2 calls it after its layer list changes.
 */
package com.lansosdk.box;

public interface Callback {
    void onComplete();
}
