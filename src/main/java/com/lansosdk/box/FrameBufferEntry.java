/*
 * One FrameRingBuffer slot holding a frame's bytes, timestamp, flags, an empty marker and an
 * atomic ready flag. The two-argument constructor fills primaryData, and the three-argument one
 * fills secondaryData and sets direct.
 */
package com.lansosdk.box;

import java.util.concurrent.atomic.AtomicBoolean;

public final class FrameBufferEntry {

    private int index;
    private boolean direct;

    public byte[] primaryData;
    public byte[] secondaryData;

    public long  timestamp;
    public String timeText;
    public boolean empty;
    public int flags=0;


    public AtomicBoolean ready = new AtomicBoolean(false);


    public FrameBufferEntry(int index,byte[]data){
        primaryData=data;
        this.index=index;
    }

    public FrameBufferEntry(int index,byte[]data,byte noeanything2){
        secondaryData=data;
        this.index=index;
        direct=true;
    }


 
    public final void setReady(boolean ready){
       this.ready.set(ready);
    }
}
