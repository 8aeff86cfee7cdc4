/*
 * Owns the ordered layer list of a composition and the queues that change it. Additions, removals
 * and a full clear are queued and applied together in renderLayers, which also starts new layers,
 * binds each layer to the EGL core, moves a pending layer and then fires the change listener. In
 * concat mode layers play one after another with overlapping transitions: computeTotalDuration
 * lays out their start times and getLayerAtTime and getIndexAtTime map a time back to a layer.
 * Most methods lock on the manager; setInsertPosition locks the list, and renderLayers takes both,
 * list first.
 */
package com.lansosdk.box;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class LayerManager2 {
	/**
	 * The live ordered list; each per-layer loop below walks it, and its index order is the concat
	 * playback order.
	 */
	private ArrayList<LSOLayer> layers = new ArrayList<>();

	/**
	 * Layers waiting for renderLayers, which starts each one and appends it through addLayer.
	 */
	private ArrayList<LSOLayer> addedLayers = new ArrayList<>();

	/**
	 * Layers waiting for renderLayers, which drops each one from the list and releases it.
	 */
	private ArrayList<LSOLayer> removedLayers = new ArrayList<>();

	/**
	 * Moved to pendingIndex by renderLayers; it stays pending while the index is out of range or
	 * the layer is not in the list.
	 */
	private LSOLayer pendingLayer;

	private int pendingIndex;

	/**
	 * Set by markClearPending or setClearPending; renderLayers then releases every listed layer
	 * and discards queued removals, but queued additions still join in the same pass.
	 */
	private AtomicBoolean clearPending = new AtomicBoolean(false);

	/**
	 * In concat mode at least one layer must remain and drawLayers walks the list from its end.
	 */
	private boolean concatMode=false;

	// What each layer of the list tells the player: a range to preview, a change of its length.
	private ProgressListener previewListener;
	private Callback changeListener;

	public LayerManager2(boolean mode) {
		concatMode=mode;
	}

	/** The player's listeners, handed to every layer that joins the list. */
	final void setLayerListeners(ProgressListener preview, Callback change) {
		previewListener = preview;
		changeListener = change;
	}

	private void attach(LSOLayer layer) {
		layer.setPlaybackListener(previewListener);
		layer.setChangeListener(changeListener);
	}

	public final LSOLayer findLayerAt(float viewX, float viewY) {
		synchronized (this) {
			// Returns the last layer in list order whose view rectangle holds the point, edges
			// included, that is displayed and touch-enabled; later hits overwrite earlier ones,
			// and the result is null if none match.
			LSOLayer curLayer = null;
			for (LSOLayer layer : layers) {
				 
				boolean inside = false;

				LSORect getRect = layer.getCurrentRectInView();

				if (viewX >= getRect.x && viewX <= (getRect.x + getRect.width) && viewY >= getRect.y && viewY <= (getRect.y + getRect.height)) {
					if (layer.refreshDisplayState()) {
						if (layer.getTouchEnable()) {
							inside = true;
						}
					}
				}
				
				if (inside) {
					curLayer = layer;
				}
			}
			return curLayer;
		}
	}

	public final void deselectAll() {
		synchronized (this) {
			for (LSOLayer layer : layers) {
				layer.setSelected(false);
			}
		}
	}

	public final void dispatchTime(long currentTimeUs) {
		synchronized (this) {
			for (LSOLayer layer : layers) {
				layer.setCurrentTimeUs(currentTimeUs);
			}
		}
	}

	protected final void addLayer(LSOLayer layer) {
		synchronized (this) {
			if (!layers.contains(layer)) {
				attach(layer);
				layers.add(layer);
			}
		}
	}

	public final void setInsertPosition(LSOLayer layer, int index) {
		synchronized (layers) {
			// Only an index inside the current list is recorded; with 3 layers, index 3 is
			// ignored.
			if (layer != null && index >= 0) {
				if (layers.size() > index) {
					pendingLayer = layer;
					pendingIndex = index;
				}
			}
		}
	}

	public final void updateTracks(AudioMixer audioMixerThread) {
		synchronized (this) {
			// Each layer's extra path becomes a mixer track at its composition start; layers for
			// which addTrack returns null are skipped, others get their cut range, volume, and
			// isSkipEnabled as the muted flag.
			for (LSOLayer layer : layers) {
				AudioFileLayer track = audioMixerThread.addTrack(layer.getExtraPath(), layer.getOriginalDurationUs(), layer.getStartTimeOfComp());
				if (track != null) {
					track.setRange(layer.getCutStartTimeUs(), layer.getCutEndTimeUs());
					track.setVolume(layer.getAudioVolume());
					track.setMuted(layer.isSkipEnabled());
				}
			}
		}
	}
	/*for every one layer*/
	public final void setAllActive(boolean active) {
		synchronized (this) {
			for (LSOLayer layer : layers) {
				// For a MediaSourceLayer, true suspends it and pauses its audio, false lifts the
				// suspension.
				if (active) {
						layer.onFrameStart(); 
				} else {
						layer.onFrameEnd();
				}
			}
		}
	}

	protected final void applyViewport(boolean f, int width, int height) {
		synchronized (this) {
			for (LSOLayer layer : layers) {
				layer.setRenderable(f);
				layer.setTransformSize(width, height);
			}
		}
	}

	public final boolean renderLayers(EglCore eglCore) {
		boolean needUpdate = false;
		// The list lock matches setInsertPosition, so a recorded move cannot change while this
		// pass reads it.
		synchronized (layers) {
		synchronized (this) {
			
			// Clearing runs first, so layers queued for addition survive a clear made in the same
			// pass.
			if(clearPending.get()){
				clearLayers(); // 执行删除动作.
				removedLayers.clear();
				clearPending.set(false);
				needUpdate=true;
			}
			if (removedLayers.size() > 0) {
				LSOLayer layer = null;
				// Walks backwards so removing entry i does not shift the entries still to visit.
				for (int i = removedLayers.size() - 1; i >= 0; i--) {
					layer = removedLayers.get(i);
					if (layers.contains(layer)) {
						layers.remove(layer);
					}
					layer.releaseResources();
					removedLayers.remove(i);
					needUpdate = true;
				}
				removedLayers.clear();
			}

			if (addedLayers.size() > 0) {

				for (int i = 0; i < addedLayers.size(); i++) {
					LSOLayer layer = addedLayers.get(i);
					// A layer already in the list is started again here, but addLayer does not add
					// it twice.
					layer.startRender();
					addLayer(layer);
					needUpdate = true;
				}
				addedLayers.clear();
			}

			// Binding follows the additions so layers added in this pass get the context at once.
			for (LSOLayer layer : layers) {
				layer.onBindContext(eglCore);
			}

			if (pendingLayer != null) {
				// The move runs last, so its index refers to the list after this pass's clears,
				// removals and additions.
				if (pendingIndex >= 0 && pendingIndex < layers.size()) {
					if (layers.contains(pendingLayer)) {
						layers.remove(pendingLayer);
						layers.add(pendingIndex, pendingLayer);
						pendingLayer = null;
						pendingIndex = -1;
					}
				}
			}
		}
		}
		// A list that changed has a new length too.
		if (needUpdate && changeListener != null) {
			// Called after both locks are released.
			changeListener.onComplete();
		}
		// True when anything was cleared, removed or added; a pending move alone returns false.
		return needUpdate;
	}

	public final void releaseLayers() {
		// Calls onPrepare on each layer without taking the lock.
		for (LSOLayer layer : layers) {
			layer.onPrepare();
		}
	}

	public final void seekLayers(long currentMs) {
		synchronized (this) {
			for (LSOLayer layer : layers) {
				layer.setDisplayEndTimeUs(currentMs);
			}
		}
	}

	/**
	 * No duplicate check here; duplicates are filtered when renderLayers calls addLayer.
	 */
	public final void queueAddLayer(LSOLayer layer) {
		synchronized (this) {
			addedLayers.add(layer);
		}
	}

	protected final void insertLayer(LSOLayer layer, int index) {
		synchronized (this) {
			// A layer already listed stays where it is. An index inside the list inserts there,
			// any larger one appends: with 3 layers, index 5 lands at position 3. A negative index
			// makes ArrayList.add throw IndexOutOfBoundsException.
			if (!layers.contains(layer)) {
				attach(layer);
				if (layers.size() > index) {
					layers.add(index, layer);
				} else {
					layers.add(layer);
				}
			}
		}
	}

	/**
	 * Maps a time to an insertion index: the layer under the time, or the one after it once the
	 * time passes that layer's midpoint; with no layer at the time, the list end. A layer at index
	 * 2 starting at 10000000 with 4000000 us of display, at time 13000000, is 3000000 in, past
	 * 2000000, so 3 is returned.
	 */
	protected final int getIndexAtTime(long getTimeUs) {
		LSOLayer layer = getLayerAtTime(getTimeUs);
		if (layer != null) {
			long layerTime = getTimeUs - layer.getStartTimeOfComp();
			int index = layers.indexOf(layer);
			if (layerTime > layer.displayDurationUs / 2) {
				index = index + 1;
			}
			if (index <= 0) {
				index = 0;
			}
			return index;
		}
		return layers.size();
	}

	/*准备好渲染的layer.*/
	public final void prepareLayers() {
		synchronized (this) {

			// Only layers whose display state refreshes to true are updated; for the frame-based
			// layers this reads and uploads the current frame.
			for (LSOLayer layer : layers) {
				if (layer.refreshDisplayState()) {
					layer.updateTransform();
				}
			}
		}
	}

	public final void queueRemoveLayer(LSOLayer layer) {
		if (layer != null) {
			synchronized (this) {
				// Only listed layers are queued; in concat mode a list of one is refused with a
				// log.
				if (layers.contains(layer)) {

					if (concatMode) {
						if (layers.size() == 1) {
							LSOLog.e("删除图层失败, 拼接图层至少有一个图层");
						} else {
							removedLayers.add(layer);
						}
					} else {
						removedLayers.add(layer);
					}
				}
			}
		}
	}

	public final LSOLayer getLayerAtTime(long currentTimeUs) {
		synchronized (this) {
			for (LSOLayer layer : layers) {
				// The range includes its start and excludes its end, so at an exact boundary the
				// next layer matches; where transitions overlap, the earlier layer in the list
				// wins. Logs and returns null when no layer matches.
				if ((currentTimeUs >= layer.getStartTimeOfComp())&&(currentTimeUs < (layer.getStartTimeOfComp() + layer.displayDurationUs))) {
					return layer;
				}
			}
			LSOLog.e("getCurrentConcatLayerByTime error. not found time :" + currentTimeUs);
			return null;
		}
	}

	public final List<LSOLayer> getLayers() {
		// Returns the live list, not a copy like copyLayers, so access through it bypasses the
		// manager's lock.
		return layers;
	}

	public final boolean canRemoveLayer(LSOLayer layer) {
		synchronized (this) {
			if (layer != null) {
				// True only for a listed layer not yet queued for removal; false for null.
				return layers.contains(layer) && !removedLayers.contains(layer) ? true : false;
			}
			return false;
		}
	}
	/*拼接模式下从列表末尾开始渲染, 否则按列表顺序渲染. */
	public final void drawLayers() {
		// In both orders a layer is drawn only when refreshDisplayState returns true; the branches
		// differ only in direction.
		synchronized (this) {
		   
			if (concatMode) {//如果是拼接模式, 需要从底部开始渲染.
				for (int index = layers.size() - 1; index >= 0; index--) {
					LSOLayer layer =layers.get(index);
					
					boolean needUpdate = false;
					if (layer.refreshDisplayState()) {
						needUpdate = true;
					}
					if (needUpdate) {
						layer.updateRenderTarget();
					}
				}

			} else {
				for (LSOLayer layer : layers) {
					boolean needUpdate = false;
					if (layer.refreshDisplayState()) {
						needUpdate = true;
					}
					if (needUpdate) {
						layer.updateRenderTarget();
					}
				}
			}
		}
	}

	public final void updateIndices() {
		synchronized (this) {
			// layerIndex is stale after any list change until this runs again.
			for (int i = 0; i < layers.size(); i++) {
				layers.get(i).layerIndex = i;
			}
		}
	}
	/*设置layer的显示范围, 这里结合转场的时间进行设置*/
	public final void updateStartTimes() {
		synchronized (this) {
			// thumbnailDurationUs is a layer's display length minus the previous layer's
			// transition: displays of 5000000 and 4000000 with a first transition of 1000000 give
			// 5000000 and 3000000.
			long tmp = 0;
			if (layers.size() > 0) {
				LSOLayer layer1 = layers.get(0);
				layer1.thumbnailDurationUs = layer1.displayDurationUs;
				tmp = layer1.transitionDurationUs;
			}

			if (layers.size() > 1) {
				for (int i = 1; i < layers.size(); i++) {
					LSOLayer layer1 = layers.get(i);
					layer1.thumbnailDurationUs = layer1.displayDurationUs - tmp - 0;
					tmp = layer1.transitionDurationUs;
				}
			}
		}
	}

	public final void logDisplayTimes() {
		synchronized (this) {
			LSOLayer nextLayer = null;
			// Before logging, each layer gets the display length of the layer after it and the
			// last gets 0: displays of 5000000, 4000000 and 3000000 give 4000000, 3000000 and 0.
			if (layers.size() > 0) {
				nextLayer = layers.get(layers.size() - 1);
				nextLayer.setNextLayerDurationUs(0);
			}

			if (layers.size() > 1) {
				for (int i = layers.size() - 2; i >= 0; i--) {
					LSOLayer layer1 = layers.get(i);
					layer1.setNextLayerDurationUs(nextLayer.displayDurationUs);
					nextLayer = layer1;
				}
			}
		}

		// This logging loop runs outside the lock.
		for (LSOLayer layer1 : layers) {
			LSOLog.d("layer index:" + layer1.layerIndex +" display us: "+ layer1.getDisplayDurationUs()+" nextDisplay:"+layer1.getTransitionBaseDurationUs()+" thumbnail:"+layer1.getThumbnailDurationUs());
		}
	}

	protected final BackgroundBitmapLayer getFirstTextureLayer() {
		synchronized (this) {
			BackgroundBitmapLayer layer1 = null;
			// Only index 0 is checked; it is returned only if it is a BackgroundBitmapLayer,
			// otherwise null.
			if (layers.size() > 0) {
				LSOLayer bgLayer = layers.get(0);
				if (bgLayer instanceof BackgroundBitmapLayer) {
					layer1 = (BackgroundBitmapLayer) bgLayer;
				}
			}
			return layer1;
		}
	}

	protected final List<LSOLayer> copyLayers() {
		synchronized (this) {
			// A snapshot taken under the lock, so callers can iterate it while the live list
			// changes.
			ArrayList<LSOLayer> copy = new ArrayList<>();
			copy.addAll(layers);
			return copy;
		}
	}

	protected final void clearLayers() { // 从大到小,清除
		// Releases then removes each layer; renderLayers calls this while already holding the
		// manager lock, which Java's reentrant monitors allow.
		synchronized (this) {
			for (int i = layers.size() - 1; i >= 0; i--) {
				layers.get(i).releaseResources();
				layers.remove(i);
			}
			layers.clear();
		}
	}

	protected final boolean clearAllLayers() {
		// Unlike the queued clear this acts at once and also releases layers still waiting in
		// addedLayers; returns true if either list held anything.
		synchronized (this) {
			boolean removed = false;
			if (addedLayers.size() > 0 || layers.size() > 0) {
				removed = true;
			}

			if (addedLayers.size() > 0) {
				for (int i = addedLayers.size() - 1; i >= 0; i--) {
					addedLayers.get(i).releaseResources();
					addedLayers.remove(i);
				}
				addedLayers.clear();
			}

			if (layers.size() > 0) {
				for (int i = layers.size() - 1; i >= 0; i--) {
					layers.get(i).releaseResources();
					layers.remove(i);
				}
				layers.clear();
			}

			return removed;
		}
	}
	/*只在非拼接模式下标记清空.*/
	public final void markClearPending(){
		synchronized (this) {
			if(!concatMode){
				clearPending.set(true);
			}
	    }
    }
	
	public final void setClearPending(){
		// Sets the flag in any mode, so in concat mode it can empty the list that queueRemoveLayer
		// keeps non-empty.
		synchronized (this) {
			clearPending.set(true);
	    }
		
	}

	public final long computeTotalDuration() {
		// Total length is the sum of display lengths minus every transition but the last layer's.
		// Each layer's shiftStartTime gets its sequential start minus the transitions before it:
		// displays of 5000000 and 4000000 with a first transition of 1000000 give a total of
		// 8000000 and starts of 0 and 4000000.
		synchronized (this) {
			long totalDuration = 0;
			long startTime = 0;
			long totalStart = 0;
			for (int i = 0; i < layers.size(); i++) {
				LSOLayer layer = layers.get(i);
				totalDuration += layer.displayDurationUs;
				if (i < layers.size() - 1) {
					totalStart += layer.transitionDurationUs;
				}
			}
			totalDuration = totalDuration - totalStart;

			long tmpShift = 0;
			for (LSOLayer layer : layers) {
				layer.shiftStartTime(startTime - tmpShift);
				startTime += layer.displayDurationUs;
				tmpShift += layer.transitionDurationUs;
			}

			return totalDuration;
		}
	}

	public final void logLayers() {
		synchronized (this) {
			for (int i = 0; i < layers.size(); i++) {
				LSOLayer layer = layers.get(i);
				LSOLog.i("*   NO." + i + " startTimeOfComp : " +layer.getStartTimeOfComp() + " layerDurationUs : " + layer.displayDurationUs + " transitionStartTimeOfComp : " +layer.getTransitionStartTimeOfComp());
			}
		}
	}
}
