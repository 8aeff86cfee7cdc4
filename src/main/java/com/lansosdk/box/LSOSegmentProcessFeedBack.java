/*
 * Carries progress and completion from a worker thread to listeners on a Looper thread. The
 * constructor binds its handler to the creating thread's Looper, or the main Looper if that thread
 * has none. sendProgress stores time and percent and posts message 310; sendCompleted posts 311.
 * notifyProgress and notifyCompleted read the stored values and current listeners.
 */
package com.lansosdk.box;

import android.os.Looper;
import android.os.Message;

public class LSOSegmentProcessFeedBack extends LSOObject {
    private String pendingMessage;
    private ProcessFeedbackHandler eventHandler;
    OnProgressListener progressListener;
    OnCompletedListener completedListener;

    long progressTimeUs;
    int progressPercent;

    public LSOSegmentProcessFeedBack()
    {
        Looper looper;
        if ((looper = Looper.myLooper()) != null) {
            eventHandler = new ProcessFeedbackHandler(this, this,looper);
        } else if ((looper = Looper.getMainLooper()) != null) {
            eventHandler = new ProcessFeedbackHandler(this, this,looper);
        } else {
            eventHandler = null;
            LSOLog.e("Unable to obtain the thread Looper, may not be able to send listener;");
        }
    }

    /**
     * 在消息线程中通知进度监听器
     */
    void notifyProgress() {
        OnProgressListener listener = this.progressListener;
        if (listener != null) {
            // The listener is read once into a local, so a concurrent setter cannot change it
            // between the check and the call.
            listener.onProgress(this.progressTimeUs, this.progressPercent);
        }
    }

    /**
     * 在消息线程中通知完成监听器
     */
    void notifyCompleted() {
        OnCompletedListener listener = this.completedListener;
        if (listener != null) {
            listener.onCompleted(null);
        }
    }

    protected final void sendCompleted() {
        pendingMessage = null;
        if (eventHandler != null) {
            // 311: 处理完成的消息
            Message m =eventHandler.obtainMessage(311);
            eventHandler.sendMessage(m);
        } else {
            LSOLog.w(" event handler is null. send message error.");
        }
    }

    /**
     * 发送处理进度的数据,其中,单位是us
     *
     */
    protected final void sendProgress(long time, int percent) {
        // Only the percent travels in arg1; the time stays in a field, so a later sendProgress can
        // overwrite it before the message is handled.
        progressTimeUs=time;
        progressPercent=percent;
        if (eventHandler != null) {
            // 310: 处理进度的消息
            Message m =eventHandler.obtainMessage(310);
            m.arg1 = (int) ( progressPercent);
            eventHandler.sendMessage(m);
        } else {
            LSOLog.w(" event handler is null. send message error.");
        }
    }

    /**
     * 设置处理进度的监听器
     */
    public void setOnProgressListener(OnProgressListener listener) {
        this.progressListener = listener;
    }
    public void setOnCompletedListener(OnCompletedListener listener) {
        this.completedListener = listener;
    }
    @Override
    public void release() {

    }

}
