package com.lansosdk.box;

/**
 * Receives the events of an AE composition.
 */
public interface AECompositionCallback {
    void onEvent(AECompositionEvent event);
}
