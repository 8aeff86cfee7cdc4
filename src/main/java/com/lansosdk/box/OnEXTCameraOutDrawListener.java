package com.lansosdk.box;

/**
 * Handed to the external camera's capture; only stored by the engine.
 */
public interface OnEXTCameraOutDrawListener {
}
