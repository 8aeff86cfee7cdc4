/*
 * Callbacks for touch gestures on a player layer. Each one gets the layer except onLayerTouchUp,
 * and rotations arrive either as one angle or as three axes.
 */
package com.lansosdk.box;

/**
 * Touch gestures on a layer in the player.
 */
public interface OnBridaTixSDKLayerTouchEventListener {
    void onLayerTouchDown(LSOLayer layer);

    void onLayerTouchMove(LSOLayer layer, float x, float y);

    void onLayerTouchScale(LSOLayer layer, float scaleX, float scaleY);

    void onLayerTouchRotate(LSOLayer layer, float angle);

    void onLayerTouchRotate3D(LSOLayer layer, float rotateX, float rotateY, float rotateZ);

    void onLayerTouchUp();
}
