package com.lansosdk.box;

/**
 * A recorded segment: its file and duration.
 */
public class LSORecordFile {
    /**
     * In microseconds. Both fields are public and mutable.
     */
    public long durationUs;
    public String path;

    public LSORecordFile(long durationUs, String path) {
        this.durationUs = durationUs;
        this.path = path;
    }
}
