/*
 * Collects the editor and player listeners and delivers playback, export, seek, asset-loading,
 * layer-selection and layer-touch events to them on a looper thread. The constructor binds an
 * EditPlayerFeedbackHandler to the caller's looper, or to the main looper, and also stores that
 * looper in CallbackDispatcher.handlerLooper. Each post method saves its data (play time, touched
 * layer, touch values, layers, paths, state) in package fields and sends a numbered message. The
 * static dispatch methods later read those fields and call the matching listener. Progress
 * percentages are derived from playTime and totalDuration.
 */
package com.lansosdk.box;

import android.os.Looper;
import android.os.Message;

import java.util.List;

/**
	 * 编辑类的回调处理;
	 */
public class LSOEditPlayerFeedback extends LSOObject {
	private EditPlayerFeedbackHandler eventHandler;
	private Looper looper;
	
	
	/**
	 * Default background is opaque black: red, green and blue are 0 and alpha is 1.
	 */
	protected float backgroundRed=0.0f;
	protected float backgroundGreen=0.0f;
	protected float backgroundBlue=0.0f;
	protected float backgroundAlpha=1.0f;

    public void setBackGroundColor(float r,float g,float b,float a){
    	this.backgroundRed=r;
    	this.backgroundGreen=g;
    	this.backgroundBlue=b;
    	this.backgroundAlpha=a;
    }
    
    
	/**
	 * Set under the object lock by postLayersUpdated and read under the same lock by
	 * dispatchAddAssetCompleted.
	 */
	List<LSOLayer> layers;
	
	int  assetTotal;
	/**
	 * Used as the denominator for every percentage. It also stands in for zero, so a zero duration
	 * becomes 1000000 rather than causing a division by zero.
	 */
	long totalDuration=1000000;	// 默认
	/**
	 * Shared by play progress, seek, time-change and export progress. postSeekTime and
	 * postSeekComplete cap it at totalDuration.
	 */
	long playTime;
	OnAddAssetProgressListener addAssetProgressListener=null;
	PlayState playState=PlayState.PAUSE;
	OnBridaTixSDKTimeChangedListener   timeChangedListener=null;
 	OnBridaTixSDKPlayProgressListener  playProgressListener=null;
	OnBridaTixSDKPlayCompletedListener playCompletedListener=null;
	OnBridaTixSDKExportCompletedListener exportCompletedListener=null;
	/** 错误回调 */
	private OnBridaTixSDKErrorListener errorListener=null; 
	private OnBridaTixSDKExportProgressListener exportProgressListener=null;
	private OnBridaTixSDKBeforeRenderFrameListener beforeRenderFrameListener=null;
	OnBridaTixSDKUserSelectedLayerListener  userSelectedLayerListener=null;
	
	public void setOnBridaTixBeforeRenderFrameListener(OnBridaTixSDKBeforeRenderFrameListener listener){
		this.beforeRenderFrameListener=listener;
	}
	
	/**
	 * Calls the listener directly on the caller's thread instead of posting a message, so it runs
	 * synchronously inside rendering.
	 */
	public void sendBeforeRenderFrame(long ptsTimeUs){
		if(this.beforeRenderFrameListener!=null){
			this.beforeRenderFrameListener.onBeforeRenderFrame(ptsTimeUs);
		}
	}
	
	/**
	 * The looper field keeps the looper chosen here, or null if none was found, and that value is
	 * also written to CallbackDispatcher.handlerLooper.
	 */
	public LSOEditPlayerFeedback() {
		
		looper=Looper.myLooper();
		if (looper != null) {
			eventHandler = new EditPlayerFeedbackHandler(this, this, looper);
		}else{
			looper=Looper.getMainLooper();
			if(looper!=null){
				eventHandler = new EditPlayerFeedbackHandler(this, this, looper);
			}else{
				eventHandler=null;
				LSOLog.e("Unable to obtain the thread Looper, may not be able to send listener;");
			}
		}
		CallbackDispatcher.handlerLooper=looper;
	}

	/**
	 * Locks the same monitor as postLayersUpdated and setOnAddVideoProgressListener, so it sees a
	 * consistent layers list and listener. The success flag is true exactly when layers is
	 * non-null.
	 */
	static void dispatchAddAssetCompleted(LSOEditPlayerFeedback feedback){
		synchronized (feedback) {
			if(feedback.addAssetProgressListener!=null){
				feedback.addAssetProgressListener.onAddAssetCompleted(feedback.layers, feedback.layers!=null);
			}else{
				LSOLog.e("doAddVideoCompleted error. listener is null");
			}
		}
	}

	/**
	 * curIndex and curCount come from the message, but the total is read from assetTotal, which
	 * postAssetProgress stores.
	 */
	static void dispatchAddAssetProgress(LSOEditPlayerFeedback feedback,int curIndex,int curCount){
		OnAddAssetProgressListener listener=feedback.addAssetProgressListener;
		if(listener!=null){
			listener.onAddAssetProgress(curIndex, curCount, feedback.assetTotal);
		}
	}

	/**
	 * A selection passes the layer saved by postLayerSelection. A deselection calls onCancel and
	 * ignores that layer.
	 */
	static void dispatchLayerSelection(LSOEditPlayerFeedback feedback,boolean isSelect){
		OnBridaTixSDKUserSelectedLayerListener listener=feedback.userSelectedLayerListener;
		if(listener!=null){
			if(isSelect){
				listener.onSelected(feedback.touchedLayer);
				return;
			}
			listener.onCancel();
		}
	}

	/**
	 * Example: playTime 250000 and totalDuration 1000000 give (250000*100)/1000000 = 25. A
	 * playTime above the total is capped at 100 percent.
	 */
	static void dispatchPlayProgress(LSOEditPlayerFeedback feedback){
		if(feedback.playProgressListener!=null){
			if(feedback.totalDuration==0){
				feedback.totalDuration=1000000;
				LSOLog.e("json error. total Duration is zero");
			}
			int percent=(int) ((feedback.playTime*100)/feedback.totalDuration);
			if(percent>100){
				percent=100;
			}
			feedback.playProgressListener.onBridaTixSDKPlayProgress(feedback.playTime, percent);
		}
	}

	/**
	 * Uses the same percentage rule as dispatchPlayProgress, including the fallback for a zero
	 * duration and the cap at 100.
	 */
	static void dispatchTimeChanged(LSOEditPlayerFeedback feedback){
		if(feedback.timeChangedListener!=null){
			if(feedback.totalDuration==0){
				feedback.totalDuration=1000000;
				LSOLog.e("json error. total Duration is zero");
			}
			int percent=(int) ((feedback.playTime*100)/feedback.totalDuration);
			if(percent>100){
				percent=100;
			}
			feedback.timeChangedListener.onBridaTixSDKTimeChanged(feedback.playTime, percent);
		}
	}

	static void dispatchPlayCompleted(LSOEditPlayerFeedback feedback){
		OnBridaTixSDKPlayCompletedListener listener=feedback.playCompletedListener;
		if(listener!=null){
			listener.onBridaTixSDKPlayCompleted();
		}
	}

	/**
	 * exportPath is set by postExportCompleted before its message is sent.
	 */
	static void dispatchExportCompleted(LSOEditPlayerFeedback feedback){
		OnBridaTixSDKExportCompletedListener listener=feedback.exportCompletedListener;
		if(listener!=null){
			listener.onBridaTixSDKExportCompleted(feedback.exportPath);
		}
	}

	static void dispatchIgnoredMessage(){
	}

	static void dispatchAddEffectCompleted(LSOEditPlayerFeedback feedback){
		OnBridaTixSDKAddEffectCompletedListener listener=feedback.addEffectCompletedListener;
		if(listener!=null){
			listener.onAddEffectCompleted();
		}
	}

	/**
	 * Reports the current totalDuration field. No method shown here changes it except the fallback
	 * for a zero duration.
	 */
	static void dispatchDurationChanged(LSOEditPlayerFeedback feedback){
		OnBridaTixSDKDurationChangedListener listener=feedback.durationChangedListener;
		if(listener!=null){
			listener.onDurationChanged(feedback.totalDuration);
		}
	}

	/**
	 * The touch dispatch methods read touchedLayer and the move, scale or rotate fields written by
	 * the matching post method.
	 */
	static void dispatchLayerTouchDown(LSOEditPlayerFeedback feedback){
		OnBridaTixSDKLayerTouchEventListener listener=feedback.layerTouchEventListener;
		if(listener!=null){
			listener.onLayerTouchDown(feedback.touchedLayer);
		}
	}

	static void dispatchLayerTouchMove(LSOEditPlayerFeedback feedback){
		OnBridaTixSDKLayerTouchEventListener listener=feedback.layerTouchEventListener;
		if(listener!=null){
			listener.onLayerTouchMove(feedback.touchedLayer, feedback.touchX, feedback.touchY);
		}
	}

	static void dispatchLayerTouchScale(LSOEditPlayerFeedback feedback){
		OnBridaTixSDKLayerTouchEventListener listener=feedback.layerTouchEventListener;
		if(listener!=null){
			listener.onLayerTouchScale(feedback.touchedLayer, feedback.touchScaleX, feedback.touchScaleY);
		}
	}

	static void dispatchLayerTouchRotate(LSOEditPlayerFeedback feedback){
		OnBridaTixSDKLayerTouchEventListener listener=feedback.layerTouchEventListener;
		if(listener!=null){
			listener.onLayerTouchRotate(feedback.touchedLayer, feedback.touchRotation);
		}
	}

	static void dispatchLayerTouchUp(LSOEditPlayerFeedback feedback){
		OnBridaTixSDKLayerTouchEventListener listener=feedback.layerTouchEventListener;
		if(listener!=null){
			listener.onLayerTouchUp();
		}
	}

	/**
	 * Passes playState, which postPlayStateChanged writes just before sending message 321.
	 */
	static void dispatchStateChanged(LSOEditPlayerFeedback feedback){
		OnBridaTixSDKStateChangedListener listener=feedback.stateChangedListener;
		if(listener!=null){
			listener.onBridaTixSDKTimeChanged(feedback.playState);
		}
	}
	
	/**
	 * 设置添加资源(视频图片)的进度回调;
	 * @param listener
	 */
	public void setOnAddVideoProgressListener(OnAddAssetProgressListener listener ) {

		// Synchronized so the listener swap cannot overlap dispatchAddAssetCompleted, which holds
		// the same lock.
		synchronized (this) {
			addAssetProgressListener = listener;
		}
	}
	
	public void setOnBridaTixSDKAddEffectCompletedListener(OnBridaTixSDKAddEffectCompletedListener listener){
		addEffectCompletedListener=listener;
	}
	
	protected final void postEffectCompleted(){
		if (eventHandler != null) {
			Message m = eventHandler.obtainMessage(319);
			eventHandler.sendMessage(m);
		}else{
			LSOLog.w(" event handler is null. send message error.");
		}
	}
	
	
	protected final void postStateMessage(int state){ 
		if (eventHandler != null) {
			Message m = eventHandler.obtainMessage(308);
			m.arg1 =state;
			eventHandler.sendMessage(m);
		}else{
			LSOLog.w(" event handler is null. send message error.");
		}
	}
	
	/**
	 * assetTotal is stored even when there is no handler. The index and count travel in arg1 and
	 * arg2.
	 */
	protected final void postAssetProgress(int curIndex,int curCount,int total){
		assetTotal=total;
		if (eventHandler != null) {
			Message m = eventHandler.obtainMessage(302);
			m.arg1 =curIndex;
			m.arg2 =curCount;
			eventHandler.sendMessage(m);
		}else{
			LSOLog.w(" event handler is null. send message error.");
		}
	}

     /**
      * 播放回调相关
      */
    protected final void postPlayProgress(long time) {
		// playTime is updated only when a handler exists, so without one later percentages keep
		// using the old time.
		if (eventHandler != null) {
			playTime=time;
			
			Message m = eventHandler.obtainMessage(304);
			eventHandler.sendMessage(m);
		}else{
			LSOLog.w("event handler is null. send message error.");
		}
		
	}
    protected final void postLayerSelected(LSOLayer layer){
		if (eventHandler != null) {
			touchedLayer=layer;
			Message m = eventHandler.obtainMessage(315);
			eventHandler.sendMessage(m);
		}else{
			LSOLog.w(" event handler is null. send message error.");
		}
	}
    
	/**
	 * Shared by the selection, move, scale and rotate events. A newer touch post overwrites it
	 * before older messages are handled.
	 */
	LSOLayer touchedLayer;
	float  touchRotation;
	protected final void postLayerRotate(LSOLayer layer,float rotate){
		if (eventHandler != null) {
			touchedLayer=layer;
			touchRotation=rotate;
			Message m = eventHandler.obtainMessage(318);
			eventHandler.sendMessage(m);
		}else{
			LSOLog.w(" event handler is null. send message error.");
		}
	}
	
	
	float touchX,touchY;
	protected final void postLayerMove(LSOLayer layer,float moveX,float moveY){
		if (eventHandler != null) {
			touchedLayer=layer;
			touchX=moveX;
			touchY=moveY;
			Message m = eventHandler.obtainMessage(316);
			eventHandler.sendMessage(m);
		}else{
			LSOLog.w(" event handler is null. send message error.");
		}
	}
	
	/**
	 * The boolean is sent as arg1, 1 for selected and 0 for deselected, for
	 * dispatchLayerSelection.
	 */
	protected final void postLayerSelection(LSOLayer layer,boolean isSelect){
		if (eventHandler != null) {
			touchedLayer=layer;
			Message m = eventHandler.obtainMessage(313);
			m.arg1=isSelect ? 1:0; 
			eventHandler.sendMessage(m);
		}else{
			LSOLog.w(" event handler is null. send message error.");
		}
	}
    protected final void postPlayStateChanged(PlayState state){
		if (eventHandler != null) {
			playState=state; 
			Message m = eventHandler.obtainMessage(321);
			eventHandler.sendMessage(m);
		}else{
			LSOLog.w(" event handler is null. send message error.");
		}
	}
  
    String exportPath;
	protected final void postExportCompleted(String  path){
		if (eventHandler != null) {
			exportPath=path;
			
			Message m = eventHandler.obtainMessage(307);
			eventHandler.sendMessage(m);
		}else{
			LSOLog.w(" event handler is null. send message error.");
		}
	}
	
	/**
	 * The whole update runs under the object lock, so dispatchAddAssetCompleted cannot read a
	 * half-set list.
	 */
	protected final  void postLayersUpdated(List<LSOLayer> lays){
		synchronized (this) {
			layers=lays;
			
			if (eventHandler != null) {
				Message m = eventHandler.obtainMessage(303);
				eventHandler.sendMessage(m);
			}else{
				LSOLog.w(" event handler is null. send message error.");
			}	
		}
	}
   
	protected final void postRefreshSignal(){
		if (eventHandler != null) {
			Message m = eventHandler.obtainMessage(312);
			eventHandler.sendMessage(m);
		}else{
			LSOLog.w(" event handler is null. send message error.");
		}
	}
  
	protected final void dispatchSdkError(int arg1){
		if (errorListener!=null){
			errorListener.onBridaTixSDKError(arg1);
		}
	}
	
  
	/**
	 * Example: with totalDuration 1000000, a seek to 1500000 stores 1000000, so later percentages
	 * stay at or below 100.
	 */
	protected final void postSeekTime(long time){
		if (eventHandler != null) {
			playTime=time;
			if(playTime>totalDuration){
				playTime=totalDuration;
			}
			Message m = eventHandler.obtainMessage(309);
			eventHandler.sendMessage(m);
		}else{
			LSOLog.w(" event handler is null. send message error.");
		}
	}
    
	/**
	 * Default to 1.0, meaning no scaling until postLayerScale stores a value.
	 */
	float touchScaleX=1.0f,touchScaleY=1.0f;
	protected final void postLayerScale(LSOLayer layer,float scaleX,float scaleY){
		if (eventHandler != null) {
			touchedLayer =layer;
			touchScaleX=scaleX;
			touchScaleY=scaleY;
			Message m = eventHandler.obtainMessage(317);
			eventHandler.sendMessage(m);
		}else{
			LSOLog.w(" event handler is null. send message error.");
		}
	}

	protected final void postPreviewSignal(){
		if (eventHandler != null) {
			Message m = eventHandler.obtainMessage(314);
			eventHandler.sendMessage(m);
		}else{
			LSOLog.w(" event handler is null. send message error.");
		}
	}
  
	/**
	 * Applies the same cap as postSeekTime but sends message 306.
	 */
	protected final void postSeekComplete(long time){
		if (eventHandler != null) {
			playTime=time;
			if(playTime>totalDuration){
				playTime=totalDuration;
			}
			Message m = eventHandler.obtainMessage(306);
			eventHandler.sendMessage(m);
		}else{
			LSOLog.w(" event handler is null. send message error.");
		}
	}


	protected final void postPlaySignal(){
		if (eventHandler != null) {
			Message m = eventHandler.obtainMessage(305);
			eventHandler.sendMessage(m);
		}else{
			LSOLog.w(" event handler is null. send message error.");
		}
	}
  
	
	/**
	 * Example: playTime 600000 and totalDuration 2000000 give aexPercent 30. A zero duration is
	 * first replaced by 1000000.
	 */
	protected final void dispatchExportProgress(){
		if(exportProgressListener!=null){
			if(totalDuration==0){
				totalDuration=1000000;
				LSOLog.e("json error. total Duration is zero");
			}
			int aexPercent=(int) ((playTime*100)/totalDuration);
			if(aexPercent>100){
				aexPercent=100;
			}
			exportProgressListener.onBridaTixSDKExportProgress(playTime,aexPercent);		
		}
	}

	
	@Override
	public void release() { 
		
	}

	public void setOnUserSelectedLayerListener(OnBridaTixSDKUserSelectedLayerListener l) {
		userSelectedLayerListener = l;
	}
 
	public void setOnErrorListener(OnBridaTixSDKErrorListener listener) {
		errorListener = listener;
	}
 
	public void setOnExportProgressListener(OnBridaTixSDKExportProgressListener listener) {
		exportProgressListener = listener;
	}
  

	public void setOnExportCompletedListener(OnBridaTixSDKExportCompletedListener listener){
		exportCompletedListener=listener;
	}
  
	
	public void setOnCompDurationChangedListener(
			OnBridaTixSDKDurationChangedListener listener) {
		// Taken under the object lock like the other listener setters, but the dispatch methods
		// read these fields without locking.
		synchronized (this) {
			durationChangedListener = listener;
		}
	}
 
	
	/**
	 * 设置每渲染一帧图像后;
	 */
	public  void setOnTimeChangedListener(
			OnBridaTixSDKTimeChangedListener listener) {
		synchronized (this) {
			timeChangedListener = listener;
		}
	}
 
	
	/**
	 * 设置每渲染一帧图像后;
	 */
	public void setOnPlayProgressListener(
			OnBridaTixSDKPlayProgressListener listener) {
		synchronized (this) {
			playProgressListener = listener;
		}
	}
  
	
	/**
	 * 设置视频播放结束回调;
	 */
	public  void setOnPlayCompletedListener(OnBridaTixSDKPlayCompletedListener listener) {

		synchronized (this) {
			playCompletedListener = listener;
		}
	}
  
	public void setOnBridaTixSDKStateChangedListener(
			OnBridaTixSDKStateChangedListener listener) {
		stateChangedListener = listener;
	}

	/**
	 * Assigned by their setters and read by the matching static dispatch methods.
	 */
	OnBridaTixSDKStateChangedListener  stateChangedListener;
	OnBridaTixSDKDurationChangedListener durationChangedListener;
	OnBridaTixSDKAddEffectCompletedListener addEffectCompletedListener;
	OnBridaTixSDKLayerTouchEventListener layerTouchEventListener;
 
	/**
	 * 设置图层触摸事件回调
	 * @param l
	 */
	public void setOnLayerTouchEventListener( OnBridaTixSDKLayerTouchEventListener l){
		layerTouchEventListener=l;
	}
}
