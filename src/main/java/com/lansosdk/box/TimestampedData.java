/*
 * Holds a byte array with its timestamp; the array is kept as passed, not copied.
 */
package com.lansosdk.box;

public final class TimestampedData {

    private long timestamp;
    byte[] data;


    public TimestampedData(long timestamp,byte[] data) {
        this.timestamp=timestamp;
        this.data=data;
    }
}
