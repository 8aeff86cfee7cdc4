package com.lansosdk.box;

/**
 * An event of an AE composition, handed to AECompositionCallback.onEvent.
 */
public class AECompositionEvent {
}
