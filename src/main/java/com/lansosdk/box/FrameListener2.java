/*
 * Callback interface whose single method onFrame receives a FrameRequest.
 */
package com.lansosdk.box;

public interface FrameListener2 {
    public abstract void onFrame(FrameRequest request);
}
