/*
 * Delivers player events on the Looper passed to the constructor. Each message code maps to one
 * listener call on the PlayerBase. Payloads that do not fit in arg1 or arg2 (state, export path,
 * asset) are stored on the player before the message is sent and read back here. Listeners that
 * are null are skipped. Once the weakly held player has been collected, messages are dropped with
 * a logged error.
 */
package com.lansosdk.box;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 消息回调和处理类
 */
public final class EventHandler extends Handler {

    public EventHandler(PlayerBase c,PlayerBase object, Looper loop) {
        super(loop);
        composition=c;
        compositionRef = new WeakReference<PlayerBase>(object);
    }

    private final WeakReference<PlayerBase> compositionRef;
    private PlayerBase composition;

    @Override
    public final void handleMessage(Message msg) {
        PlayerBase player = compositionRef.get();
        if (player == null) {
            LSOLog.e(" unhandled events. error");
            return;
        }
        Message m = obtainMessage();
        switch (msg.what) {
            case 304:
                // Rebuilds the 64-bit time that notifyPlayProgress split: arg1 is the high word
                // and arg2 the low word, masked so it stays unsigned; e.g. arg1 0 and arg2 -1 give
                // 4294967295, not -1.
                long timeMs = ((long) msg.arg1 << 32) | ((long) msg.arg2 & 0xFFFFFFFFL);
                if(player.playProgressListener !=null){
                    // A zero duration would divide by zero below, so it is replaced with one
                    // second.
                    if( player.durationUs ==0){
                        player.durationUs = 1000000;
                        LSOLog.e("json error. total Duration is zero");
                    }
                    long timeUs=timeMs;
                    // The percentage of the duration is capped at 100; e.g. 2,500,000 of
                    // 10,000,000 gives 25.
                    int percent= (int) ((100*timeUs)/ player.durationUs);
                    if( percent  > 100 ){
                        percent=100;
                    }
                    player.playProgressListener.onBridaTixSDKPlayProgress(timeUs, percent);
                }
                break;
            case 315:
                if(player.assetChangedListener !=null){
                    // arg1 is the asset index, and the asset itself is the one notifyAssetChanged
                    // stored on the player.
                    player.assetChangedListener.onVLogAssetChanged(msg.arg1, player.asset);
                }
                break;
            case 309:
                break;
            case 306:
                // Export progress reads the currentTimeUs stored by notifyExportProgress, not the
                // message arguments.
                player.dispatchExportProgress();
                break;
            case 320:
                if (player.compressListener != null) {
                    player.compressListener.onPercent(msg.arg1);
                }
                break;
            case 321:
                if (player.compressListener != null) {
                    // Any arg1 above zero counts as success; notifyCompressSuccess sends 1.
                    player.compressListener.onSuccess(msg.arg1 > 0 ? true : false);
                }
                break;
            case 316:
                    if(player.stateListener !=null){
                        // The state change is reported through a method named
                        // onBridaTixSDKTimeChanged, using the playState stored before sending.
                        player.stateListener.onBridaTixSDKTimeChanged(player.playState);
                    }
                break;
            case 318:
                if (player.prepareListener != null) {
                    player.prepareListener.onPercent(msg.arg1);
                }
                break;
            case 319:
                if (player.prepareListener != null) {
                    player.prepareListener.onSuccess(msg.arg1 > 0 ? true : false);
                }
                break;

            case 317:
                if( player.completedListener !=null){
                    player.completedListener.onSuccess(true);
                }
                break;

            case 307:
                if(player.exportCompletedListener !=null){
                    // exportPath was set by notifyExportCompleted just before this message was
                    // sent.
                    player.exportCompletedListener.onBridaTixSDKExportCompleted(player.exportPath);
                }
                break;
            case 308:
                player.dispatchError(msg.arg1);
                break;
                case 305:
                    if(player.playCompletedListener !=null){
                        player.playCompletedListener.onBridaTixSDKPlayCompleted();
                    }
                break;
            default:
                break;
        }
    }
}
