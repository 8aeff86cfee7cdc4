/*
 * A fixed ring of preallocated frame slots passed from a writer to a reader. A write fills the
 * slot at writeIndex only when its ready flag is clear, then sets the flag. The reader takes the
 * slot at readIndex with readFrame and calls releaseFrame to clear the flag and advance. Both
 * indices wrap to 0 at capacity. When the ring is full, writes return false and the frame is
 * dropped; when it is empty, readFrame returns null.
 */
package com.lansosdk.box;

import java.util.ArrayList;
import java.util.List;

/**
 *帧的缓存
 */

public final class FrameRingBuffer {
    private List<FrameBufferEntry> buffers = new ArrayList<FrameBufferEntry>();
    private int frameSize;
    private int writeIndex = 0;
    private int readIndex = 0;
    private int capacity =5;

    /**
     * The default capacity is 5. These entries store bytes in secondaryData, which is the array
     * write() copies into.
     */
    public FrameRingBuffer(int fsize){
        frameSize=fsize;

        for (int i = 0; i < capacity; i++) {
            byte[] data=MediaUtils.allocateBytes(fsize);
            if(data!=null){
                buffers.add(new FrameBufferEntry(i,data,(byte) 0));
            }
        }
    }

    /**
     * These entries store bytes in primaryData, which is the array writeWithFlags copies into.
     */
    public FrameRingBuffer(int fsize,int capacity ){

        this.capacity = capacity;
        frameSize=fsize;

        for (int i = 0; i < capacity; i++) {
            byte[] data=MediaUtils.allocateBytes(fsize);
            if(data!=null){
                buffers.add(new FrameBufferEntry(i,data));
            }
        }
    }


    /**
     * 
     * 有空的位置,可以写入.
     */
    public final boolean canWrite() {

        if (writeIndex < capacity && buffers != null) {
            FrameBufferEntry frame = buffers.get(writeIndex);
            if (!frame.ready.get()) {
                return true;
            }
        }
        return false;
    }
    /**
     * 写入视频数据. 此调用需要线程安全.
     *
     * @return 是否写入了
     */
    public final synchronized boolean write(byte[] data, long presentationTimeUs){
    	
        if (writeIndex < capacity && buffers != null) {
            FrameBufferEntry frame = buffers.get(writeIndex);
            if (!frame.ready.get()) {
                if (data != null && data.length == frameSize) {
                	MediaUtils.copyBytes(data, 0, frame.secondaryData, 0, frameSize);
                    frame.empty = false;
                } else {
                    frame.empty = true;
                }
                
                frame.timestamp =presentationTimeUs;
                frame.timeText = String.valueOf(presentationTimeUs);
                frame.flags=0;
                frame.setReady(true);

                writeIndex++;
                if (writeIndex == capacity) {
                    writeIndex = 0;
                }
                return true;
            }
        }
        return false;
    }
    

    /**
     * Same as write, but it keeps the caller's flags where write resets them to 0.
     */
    public final synchronized boolean writeWithFlags(byte[] data, long presentationTimeUs, int flags) {
      
        if (writeIndex < capacity && buffers != null) {
            FrameBufferEntry frame = buffers.get(writeIndex);
            if (!frame.ready.get()) {
                if (data != null && data.length == frameSize) {
                	MediaUtils.copyBytes(data, 0, frame.primaryData, 0, frameSize);
                    frame.empty = false;
                } else {
                    frame.empty = true;
                }
                
                frame.timestamp =presentationTimeUs;
                frame.timeText = String.valueOf(presentationTimeUs);
                frame.flags = flags;
                frame.setReady(true);
                writeIndex++;
                if (writeIndex == capacity) {
                    writeIndex = 0;
                }
                return true;
            }
        }
        return false;
    }
    
    /**
     * 队列中有可以读取的数据
     */
    public final synchronized boolean canRead() {
        if (readIndex < capacity && buffers != null) {
            FrameBufferEntry frame = buffers.get(readIndex);
            if (frame.ready.get()) {
                return true;
            }
        }
        return false;

    }

    /**
     * 读取到数据, 此调用需要线程安全.
     * 
     * readFrame--读取以后, 还要跟着一个 releaseFrame();
     */
    public final synchronized FrameBufferEntry readFrame(){
    	
        if (readIndex < capacity && buffers != null) {
            FrameBufferEntry frame = buffers.get(readIndex);
            if (frame.ready.get()) {

                return frame;
            }
        }
        return null;
    }

    /**
     * 读取完以后, 移动readIndex
     */
    public final synchronized void releaseFrame(){

        if (readIndex < capacity && buffers != null) {
            FrameBufferEntry frame = buffers.get(readIndex);
            if (frame.ready.get()) {

                frame.setReady(false);

                readIndex++;
                if (readIndex >= capacity) {
                    readIndex = 0;
                }
            }
        }
    }

    /**
     * Once buffers is null, every other method returns false or null, or does nothing.
     */
    public final void clear() {
        if(buffers!=null){
        	buffers.clear();
        	buffers=null;
        }
    }

}
