package com.lansosdk.box;

/**
 * 把录到的pcm分成固定大小的块(每块一个编码帧的长度), 交给编码器.
 */
public class AudioEncoder {

    private byte[] pending = new byte[0];
    private int pendingLength;

    /** 放入length字节的pcm. */
    public synchronized void feed(byte[] data, int length) {
        if (length <= 0) {
            return;
        }
        if (pendingLength + length > pending.length) {
            byte[] bigger = new byte[Math.max(pending.length * 2, pendingLength + length)];
            System.arraycopy(pending, 0, bigger, 0, pendingLength);
            pending = bigger;
        }
        System.arraycopy(data, 0, pending, pendingLength, length);
        pendingLength += length;
    }

    /**
     * 取出一块, 填满out.
     * @return 不够一块时返回false, 数据留到下次.
     */
    public synchronized boolean read(byte[] out) {
        if (pendingLength < out.length) {
            return false;
        }
        System.arraycopy(pending, 0, out, 0, out.length);
        pendingLength -= out.length;
        System.arraycopy(pending, out.length, pending, 0, pendingLength);
        return true;
    }

    public synchronized void release() {
        pending = new byte[0];
        pendingLength = 0;
    }
}
