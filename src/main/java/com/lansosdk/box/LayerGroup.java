/*
 * Holds the ordered list of camera layers used each frame and defers structural edits until the
 * render side applies them. Callers queue additions, removals and a clear request, and
 * applyPendingChanges applies them in a fixed order: layers flagged removed, the clear, queued
 * removals, then additions with initialize; it reports whether anything changed. The per-frame
 * methods walk the list under the group's monitor and touch only active layers. A separate list of
 * SubLayer objects for drawing-pad use has its own lock and its own methods.
 */
package com.lansosdk.box;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 是一个渲染层的容器,所有的Layer都先添加到这个容器里面,并做好整理.
 */
public final class LayerGroup 
{
	/**
	 * Walked in list order by every per-frame method; findLayerAt treats the last match as the
	 * highest.
	 */
	private ArrayList<LSOCamLayer> layers;
	private ArrayList<LSOCamLayer> pendingAdds;
	private ArrayList<LSOCamLayer> pendingRemoves;
	/**
	 * Set by requestClear and consumed by applyPendingChanges.
	 */
	private AtomicBoolean clearRequested;
	// The sub layers of a drawing-pad layer, when the group serves one.
	private final ArrayList<SubLayer> subLayers = new ArrayList<SubLayer>();
	private int padWidth;
	private int padHeight;
	private int subLayerWidth;
	private int subLayerHeight;

	public LayerGroup() {
		layers=new ArrayList<LSOCamLayer>();
		pendingAdds=new ArrayList<LSOCamLayer>();
		pendingRemoves=new ArrayList<LSOCamLayer>();
		clearRequested=new AtomicBoolean(false);
	}
	
	/**
	 * Hit test against the layer's current rectangle in view coordinates, inclusive on every edge,
	 * e.g. x=100 and width=200 accept x from 100 to 300; a hit counts only when the layer is
	 * active and accepts touch.
	 */
	private boolean isTouchingLayer(LSOCamLayer layer,float x,float y)
	{
		boolean enable=false;
		synchronized (this) 
		{
			if(layer!=null)
			{
				LSORect rect=layer.getCurrentRectInView();
				if(x >=rect.x && x<=(rect.x+rect.width) && y >=rect.y && y<=(rect.y+rect.height)){//点中了显示区域
					if(layer.checkActive() && layer.getTouchEnable())
					{
						enable=true;
					}
				}
			}
		}
		return enable;
	}
	/**
	 * 根据当前触摸点的位置,找到其中层级最高的层
	 * 
	 * @param x
	 * @param y
	 * @return
	 */
	public LSOCamLayer findLayerAt(float x,float y)
	{
		synchronized (this) {
			LSOCamLayer layer=null;
			// Every layer is checked and the last hit kept, so where layers overlap the later one
			// wins; null means nothing was hit.
			for (LSOCamLayer currentLayer : layers) {
				if(isTouchingLayer(currentLayer, x, y)){
					layer=currentLayer;
				}
			}
			return layer;
		}
	}
	public void initLayers(){
		synchronized (this) {
			for (LSOCamLayer layer : layers) {
				if(layer.checkActive())
				{
					layer.prepareFrame();
				}
			}
		}
	}
	
	public void setLayersTime(long time){
		synchronized (this) {
			for (LSOCamLayer layer : layers) {
				layer.setCurrentTimeUs(time);
			}
		}
	}
	protected void addLayer(LSOCamLayer Layer) {
		synchronized (this) {
			// Duplicates are ignored, so a layer added twice appears once.
			if (!layers.contains(Layer))
				layers.add(Layer);
		}
	}
	
	public void setLayersPlaying(boolean isPlaying)
	{
		synchronized (this) {
			for (LSOCamLayer layer : layers) {
				// true calls onRelease on every layer and false calls onReset, whether or not the
				// layer is active.
				if(isPlaying){
					layer.onRelease();
				}else{
					layer.onReset();
				}
			}
		}
	}
	
	public List<LSOCamLayer> getLayers() {
		// Returns the internal list itself, not a copy.
		return layers;
	}
	public void updateLayersTime(long time) {
		synchronized (this) {
			for (LSOCamLayer layer : layers) {
				// Sets every layer's end time to the given value.
				layer.setEndTimeUs(time);
			}
		}
	}
	/**
	 * 增加一层, 
	 * 在applyPendingChanges中处理.
	 * 
	 * @param layer
	 */
	public void addPendingLayer(LSOCamLayer layer) {
		synchronized (this) {
			pendingAdds.add(layer);
		}
	}
	
	public void drawLayers() {
		synchronized (this) {
			for (LSOCamLayer layer : layers) {
				if(layer.checkActive())
				{
					layer.updateFrameBuffer();
				}
			}
		}
	}

	/**
	 * 删除一层;
	 * 在applyPendingChanges中处理.
	 * 
	 * @param layer
	 */
	public void removePendingLayer(LSOCamLayer layer) {
		// Only layers already in the live list are queued; a layer still waiting in pendingAdds is
		// not affected.
		if (layer != null) {
			synchronized (this) {
				if ( layers.contains(layer)) {
					pendingRemoves.add(layer);
				}
			}
		}
	}
	/**
	 * 处理所有层渲染, 显示每一层动画
	 */
	public void processLayers(){
		synchronized (this) {
			for (LSOCamLayer layer : layers) {
				if(layer.checkActive())
				{
					layer.beginFrame();
					layer.updateFrameBuffer();
					layer.endFrame();
				}
			}
		}
	}
	public  boolean containsActiveLayer(LSOCamLayer layer) 
	{
		synchronized (this) 
		{
			if (layer != null) {
				// True while the layer is in the list and not yet queued for removal; activity is
				// not checked.
				if (layers.contains(layer) && !pendingRemoves.contains(layer)) {
					return true;
				}
			}
		}
		return false;
	}
	
	
	public void recycleLayers() {
		synchronized (this) {
			for (LSOCamLayer layer : layers) {
				layer.onPrepare();
			}
		}
	}

	protected void clearLayers() {
		synchronized (this) {
			// Releases each layer's resources, walking from the end backward, before removing it.
			for (int i = layers.size() - 1; i >=0; --i) {
				layers.get(i).releaseResources();
				layers.remove(i);
			}
			layers.clear();
		}
	}
	
	
	/**
	 * 根据add remove 信息更新层列表.
	 * 
	 */
	public  boolean applyPendingChanges()
	{
		synchronized (this) 
		{
			// The clear runs before queued removals and drops them, since clearLayers has already
			// released those layers; additions come last, so a layer queued alongside a clear
			// survives it.
			boolean hasChanges = false;
			//1: 如果有标记需要删除的,则删除.并从总体列表中删除
			for (int i = layers.size() - 1; i >= 0; --i) {
				LSOCamLayer layer = layers.get(i);
				if (layer.isRemoved()) {
					layer.releaseResources();
					layers.remove(layer);
					hasChanges = true;
				}
			}
			//2: 如果有清空所有层的请求
			if (clearRequested.get()) {
				clearLayers();
				pendingRemoves.clear();//已经全部清空.
				clearRequested.set(false);
				hasChanges = true;
			}
			//3: 处理准备删除的层.
			if (pendingRemoves.size()>0) {
				for (int i = pendingRemoves.size() - 1; i >=0; --i) {
					LSOCamLayer layer = pendingRemoves.get(i);
					if ( layers.contains(layer)) {
						layers.remove(layer);
					}
					layer.releaseResources();
					pendingRemoves.remove(i);
					hasChanges = true;
				}
				
				pendingRemoves.clear();
			}
		
			//4:增加源元素(层)
			if (pendingAdds.size()>0) {
				for(int i=0;i<pendingAdds.size();i++)
				{
					LSOCamLayer layer=pendingAdds.get(i);
					// initialize runs here, on the thread calling applyPendingChanges, before the
					// layer joins the list; addLayer re-enters the same monitor, which Java
					// allows.
					layer.initialize();
					addLayer(layer);
					hasChanges = true;
				}
				pendingAdds.clear();
			}
			return hasChanges;
		}
	}
	protected boolean flushLayers(){
		synchronized (this) {
			// Releases and drops both queued additions and live layers without initializing
			// anything, returning true when either list had entries; queued removals and a pending
			// clear are left as they are.
			boolean hasChanges = pendingAdds.size() > 0 || layers.size() > 0;
			if (pendingAdds.size() > 0) {
				for (int i = pendingAdds.size() - 1; i >= 0; --i) {
					pendingAdds.get(i).releaseResources();
					pendingAdds.remove(i);
				}
				pendingAdds.clear();
			}
			
			if (layers.size() > 0) {
				for (int i = layers.size() - 1; i >= 0; --i) {
					layers.get(i).releaseResources();
					layers.remove(i);
				}
				layers.clear();
			}
			return hasChanges;
		}
	
	}
	
	public final void requestClear() 
	{
		synchronized (this) {
			// Only flags the clear; layers are released at the next applyPendingChanges.
			clearRequested.set(true);
		}
	}

	/**
	 * A group of sub layers for a drawing-pad layer on a pad of padWidth x padHeight; type names
	 * the kind of layer it serves.
	 */
	public LayerGroup(int padWidth, int padHeight, int type) {
		this();
		// The pad size is passed to every SubLayer created afterward.
		this.padWidth = padWidth;
		this.padHeight = padHeight;
	}

	/** The main layer's size, which new sub layers start at. */
	public void setLayerSize(int width, int height) {
		// Affects only sub layers created after this call.
		subLayerWidth = width;
		subLayerHeight = height;
	}

	public SubLayer addSubLayer() {
		return addSubLayerUseMainFilter(false);
	}

	/** A new sub layer showing the main layer's filtered frame when mainFilter is true. */
	public SubLayer addSubLayerUseMainFilter(boolean mainFilter) {
		// Built outside the lock; only the list insertion is synchronized.
		SubLayer sub = new SubLayer(padWidth, padHeight, subLayerWidth, subLayerHeight, mainFilter);
		synchronized (subLayers) {
			subLayers.add(sub);
		}
		return sub;
	}

	public void removeSubLayer(SubLayer sub) {
		synchronized (subLayers) {
			// releaseLayer runs only when the sub layer was in the list, so removing it twice
			// releases it once.
			if (subLayers.remove(sub)) {
				sub.releaseLayer();
			}
		}
	}

	public void removeAllSubLayer() {
		synchronized (subLayers) {
			for (SubLayer sub : subLayers) {
				sub.releaseLayer();
			}
			subLayers.clear();
		}
	}

	public int getSubLayerSize() {
		synchronized (subLayers) {
			return subLayers.size();
		}
	}

	/** Gives each sub layer this frame's source and filtered textures (GL thread). */
	public void drawSubLayers(int sourceTexture, int filteredTexture) {
		synchronized (subLayers) {
			for (SubLayer sub : subLayers) {
				sub.drawFrom(sourceTexture, filteredTexture);
			}
		}
	}

	/** Draws the sub layers onto the pad, over the main layer (GL thread). */
	public void updateSubLayers() {
		synchronized (subLayers) {
			for (SubLayer sub : subLayers) {
				sub.onUpdate();
			}
		}
	}

	public void pause() {
		synchronized (subLayers) {
			for (SubLayer sub : subLayers) {
				sub.onPause();
			}
		}
	}

	public void resume() {
		synchronized (subLayers) {
			for (SubLayer sub : subLayers) {
				sub.onResume();
			}
		}
	}

	public void stop() {
		synchronized (subLayers) {
			for (SubLayer sub : subLayers) {
				sub.onStop();
			}
		}
	}

	public void release() {
		// Only the sub layers are released; the main layer lists are left to clearLayers or
		// flushLayers.
		removeAllSubLayer();
	}
}
