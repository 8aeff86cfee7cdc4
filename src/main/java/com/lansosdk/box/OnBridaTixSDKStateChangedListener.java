package com.lansosdk.box;

/**
 * Called when the player's state changes.
 */
public interface OnBridaTixSDKStateChangedListener {
    /**
     * Despite its name, this receives the new PlayState, not a time.
     */
    void onBridaTixSDKTimeChanged(PlayState state);
}
