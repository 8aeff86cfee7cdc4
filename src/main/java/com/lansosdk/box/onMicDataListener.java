package com.lansosdk.box;

/**
 * Sees each chunk read from the microphone; returns the data to keep (null drops it).
 */
public interface onMicDataListener {
    /**
     * The returned array is kept in place of the one given.
     */
    byte[] onMicData(byte[] data);
}
