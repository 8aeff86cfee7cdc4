/*
 * Base for players that report progress, state, preparation, compression, export and errors to
 * listeners on a Looper thread. Each notify method stores on this object any payload that does not
 * fit in a message's integer arguments, then posts a code to EventHandler. EventHandler reads the
 * stored value back and calls the matching listener. Because stored values are read later, a
 * second notify before delivery replaces the first one's payload. The handler uses the
 * constructing thread's Looper, or the main Looper if that thread has none; without a handler,
 * notifications are only logged.
 */
package com.lansosdk.box;

import android.os.Looper;
import android.os.Message;

import com.lansosdk.VLog.LSOVLogAsset;

public class PlayerBase extends LSOObject {

    /**
     * 进行消息回调
     */
    private EventHandler handler;

    OnLSOVLogAssetChangedListener assetChangedListener;
    OnPrepareListener compressListener;
    OnPrepareListener prepareListener;
    OnSetCompletedListener completedListener;
    OnBridaTixSDKStateChangedListener stateListener;

    /**
     * Set by notifyAssetChanged and read when code 315 is handled.
     */
    LSOVLogAsset asset;

    /**
     * The last state passed to notifyStateChanged; the state listener receives this field, not a
     * message argument.
     */
    PlayState playState = PlayState.PAUSE;

    /**
     * Clear-colour components, default opaque black, changed by setBackGroundColor.
     */
    protected float bgRed = 0.0f, bgGreen = 0.0f, bgBlue = 0.0f, bgAlpha = 1f;

    // 导出的路径;
    String exportPath;

    /**
     * The divisor for both progress percentages; defaults to one second.
     */
    long durationUs = 1 * 1000 * 1000;

    /**
     * 当前进度,时间戳Us单位;
     */
    private long currentTimeUs;
    private OnBridaTixSDKTimeChangedListener timeChangedListener=null;

    OnBridaTixSDKPlayProgressListener playProgressListener=null;
    OnBridaTixSDKPlayCompletedListener playCompletedListener=null;
    OnBridaTixSDKExportCompletedListener exportCompletedListener=null;

    private OnBridaTixSDKErrorListener errorListener=null;
    private OnBridaTixSDKExportProgressListener exportProgressListener=null;

    public PlayerBase() {
        Looper looper;
        // The calling thread's Looper is preferred so callbacks come back on that thread; the main
        // Looper is the fallback.
        if ((looper = Looper.myLooper()) != null) {
            handler = new EventHandler(this, this, looper);
        } else if ((looper = Looper.getMainLooper()) != null) {
            handler = new EventHandler(this, this, looper);
        } else {
            handler = null;
            LSOLog.e("Unable to obtain the thread Looper, may not be able to send listener;");
        }
        // The chosen Looper is also stored in a static field on CallbackDispatcher, so the player
        // constructed most recently sets it.
        CallbackDispatcher.handlerLooper = looper;
    }

    protected final void notifySetCompleted() {
        if (handler != null) {
            // Code 317 carries no data; the completed listener always receives true.
            Message m = handler.obtainMessage(317);
            handler.sendMessage(m);
        } else {
            LSOLog.w(" event handler is null. send message error.");
        }
    }

    protected final void notifyCompressPercent(int percent) {
        if (handler != null) {
            Message m = handler.obtainMessage(320);
            m.arg1 = percent;
            handler.sendMessage(m);
        } else {
            LSOLog.w(" event handler is null. send message error.");
        }
    }

    protected final void notifyAssetChanged(int assetIndex,LSOVLogAsset currentAsset) {
        if (handler != null) {
            // The asset is stored before sending, because the message carries only the index.
            this.asset = currentAsset;
            Message m = handler.obtainMessage(315);
            m.arg1=assetIndex;
            handler.sendMessage(m);
        } else {
            LSOLog.w(" event handler is null. send message error.");
        }
    }

    /**
     * 通知外部播放进度到哪里;
     *
     * @param currentUs
     */
    protected final void notifyPlayProgress( long currentUs) {
        if (handler != null) {
            // The microsecond time is split into high and low 32-bit halves for arg1 and arg2;
            // e.g. 5,000,000 gives arg1 0 and arg2 5,000,000, and EventHandler joins them back
            // together.
            this.currentTimeUs = currentUs;
            long millis=currentUs;
            handler.sendMessage(handler.obtainMessage(304, (int) (millis >> 32), (int) millis));
        } else {
            LSOLog.w("event handler is null. send message error.");
        }
    }

    protected final void setPrepareListener(OnPrepareListener listener) {
        this.prepareListener = listener;
    }

    protected final void setCompletedListener(OnSetCompletedListener listener) {
        this.completedListener = listener;
    }
    protected final void notifyStateChanged(PlayState newState) {
        if (handler != null) {
            this.playState = newState;
            Message m = handler.obtainMessage(316);
            handler.sendMessage(m);
        } else {
            LSOLog.w(" event handler is null. send message error.");
        }
    }
    protected final void notifyExportCompleted(String savePath) {
        if (handler != null) {
            this.exportPath = savePath;
            Message m = handler.obtainMessage(307);
            handler.sendMessage(m);
        } else {
            LSOLog.w(" event handler is null. send message error.");
        }
    }

    protected final void notifyCompressSuccess() {
        if (handler != null) {
            Message m = handler.obtainMessage(321);
            // The handler reads any positive arg1 as success.
            m.arg1 = 1;
            handler.sendMessage(m);
        } else {
            LSOLog.w(" event handler is null. send message error.");
        }
    }

    protected final void notifyPrepareProgress(int percent) {
        if (handler != null) {
            Message m = handler.obtainMessage(318);
            m.arg1 = percent;
            handler.sendMessage(m);
        } else {
            LSOLog.w(" event handler is null. send message error.");
        }
    }

    protected final void notifyDuration(long totalUs) {
        if (handler != null) {
            // Clamps to durationUs and posts code 309, which EventHandler ignores; durationUs
            // itself is not changed.
            this.currentTimeUs = totalUs;
            if( currentTimeUs >  durationUs){
                currentTimeUs=durationUs;
            }
            handler.sendMessage(handler.obtainMessage(309));
        } else {
            LSOLog.w(" event handler is null. send message error.");
        }
    }

    protected final void notifyPrepareSuccess() {
        if (handler != null) {
            Message m = handler.obtainMessage(319);
            m.arg1 = 1;
            handler.sendMessage(m);
        } else {
            LSOLog.w(" event handler is null. send message error.");
        }
    }

    protected final void notifyError(int error) {
        if (handler != null) {
            Message m = handler.obtainMessage(308);
            m.arg1 = error;
            handler.sendMessage(m);
        } else {
            LSOLog.w(" event handler is null. send message error.");
        }
    }
    /**
     * Stores the clamped time for dispatchExportProgress, which code 306 triggers on the handler
     * thread; e.g. 12 s with a 10 s duration is stored as 10 s.
     */
    protected final void notifyExportProgress(long timeUs) {
        if (handler != null) {
            this.currentTimeUs = timeUs;

            this.currentTimeUs = timeUs;
            if( currentTimeUs >  durationUs){
                currentTimeUs=durationUs;
            }
            handler.sendMessage(handler.obtainMessage(306));
        } else {
            LSOLog.w(" event handler is null. send message error.");
        }
    }

    protected final void notifyPlayCompleted() {
        if(handler!=null){
            handler.sendMessage(handler.obtainMessage(305));
        }else{
            LSOLog.w(" event handler is null. send message error.");
        }
    }

    public void setOnCompressListener(OnPrepareListener listener) {
        this.compressListener = listener;
    }

    /**
     * Runs on the handler thread when code 308 arrives, with the error code taken from arg1.
     */
    protected final void dispatchError(int err){
        if( errorListener !=null){
            errorListener.onBridaTixSDKError(err);
        }
    }

    public void setOnBridaTixSDKErrorListener(OnBridaTixSDKErrorListener listener) {
        this.errorListener=listener;
    }

    public void setOnBridaTixSDKExportProgressListener(OnBridaTixSDKExportProgressListener listener) {
        this.exportProgressListener=listener;
    }

    public void setOnBridaTixSDKPlayProgressListener(OnBridaTixSDKPlayProgressListener listener){
        synchronized(this){
            this.playProgressListener=listener;
        }
    }

    public void setOnBridaTixSDKPlayCompletedListener(OnBridaTixSDKPlayCompletedListener listener){
        synchronized(this){
            this.playCompletedListener=listener;
        }
    }

    public void setOnBridaTixSDKExportCompletedListener(OnBridaTixSDKExportCompletedListener listener) {
        this.exportCompletedListener=listener;
    }

    public void setOnLSOVLogAssetChangedListener( OnLSOVLogAssetChangedListener listener) {
       this.assetChangedListener=listener;
    }

    public void setOnBridaTixSDKStateChangedListener(OnBridaTixSDKStateChangedListener listener) {
        this.stateListener = listener;
    }

    /**
     * Called by EventHandler for code 306; computes the percentage of durationUs from the stored
     * time, capped at 100; e.g. 7,500,000 of 10,000,000 gives 75.
     */
    protected final void dispatchExportProgress(){
        if(exportProgressListener !=null){
            // Guards the division below by replacing a zero duration with one second.
            if( durationUs ==0){
                durationUs = 1000000;
                LSOLog.e("json error. total Duration is zero");
            }
            long timeUs=currentTimeUs;
            int percent= (int) ((100*timeUs)/ durationUs);
            if( percent  > 100 ){
                percent=100;
            }
            exportProgressListener.onBridaTixSDKExportProgress(timeUs, percent);
        }
    }

    /**
     * 如果调用这个,则修改背景颜色;默认是黑色
     * glClearColor( red, green, blue, alpha);传入本函数
     * @param red
     * @param green
     * @param blue
     * @param alpha
     */
    public void setBackGroundColor(float red, float green, float blue, float alpha) {
        bgRed = red;
        bgGreen = green;
        bgBlue = blue;
        bgAlpha = alpha;
    }

    /**
     * Does nothing in this class.
     */
    @Override
    public void release() {};
}
