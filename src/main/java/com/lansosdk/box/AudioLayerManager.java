/*
 * Keeps the list of LSOAudioLayer objects and changes it in batches. addPending, removeLayer and
 * requestClear only queue work. applyPending later does a requested clear first, then the queued
 * removals, then the queued additions. Playback calls such as seekAll, updateAll, setPaused and
 * setMuted are passed on to each layer in the list.
 */
package com.lansosdk.box;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class AudioLayerManager {
	protected ArrayList<LSOAudioLayer> layers = new ArrayList<LSOAudioLayer>();

	private ArrayList<LSOAudioLayer> pendingAdd = new ArrayList<LSOAudioLayer>();
	private ArrayList<LSOAudioLayer> pendingRemove = new ArrayList<LSOAudioLayer>();
	private AtomicBoolean clearRequested = new AtomicBoolean(false);

	protected final void releaseAll() {
		synchronized (layers) {
			// Each layer is released before it leaves the list, and walking from the end keeps the
			// remaining indices valid.
			for (int i = layers.size() - 1; i >= 0; i--) {
				LSOAudioLayer l = layers.get(i);
				l.release();
				layers.remove(i);
			}
			layers.clear();
		}
	}

	public final void seekAll(long timeUs) {
		Iterator<LSOAudioLayer> iterator = layers.iterator();
		while (iterator.hasNext())
			iterator.next().syncPlayback(timeUs);
	}

	public final void addPending(LSOAudioLayer layer) {
		synchronized (pendingAdd) {
			this.pendingAdd.add(layer);
		}
	}

	public final void setPaused(boolean paused) {
		synchronized (layers) {
			Iterator<LSOAudioLayer> iterator = this.layers.iterator();
			while (iterator.hasNext()) {
				LSOAudioLayer layer = iterator.next();
				if (paused)
					layer.suspend();
				else
					layer.resume();
			}
		}
	}

	protected final List<LSOAudioLayer> getLayers() {
		// Returns a copy, so callers can iterate it while the manager's list changes.
		synchronized (this) {
			ArrayList<LSOAudioLayer> list = new ArrayList<LSOAudioLayer>();
			list.addAll(this.layers);
			return list;
		}
	}

	protected final void updateAll(long timeUs) {
		Iterator<LSOAudioLayer> iterator = layers.iterator();
		while (iterator.hasNext())
			iterator.next().setBaseTimeUs(timeUs);
	}

	public final void removeLayer(LSOAudioLayer layer) {
		if (layer != null)
			synchronized (pendingRemove) {
				pendingRemove.add(layer);
			}
		else
			return;
	}

	protected final void setMuted(boolean muted) {
		Iterator<LSOAudioLayer> iterator = layers.iterator();
		while (iterator.hasNext())
			iterator.next().setPaused(muted);
	}

	public final void applyPending() {
		synchronized (pendingRemove) {
			if (clearRequested.get()) {
				// A clear empties the list and drops the queued removals, but queued additions are
				// still applied below.
				releaseAll();
				pendingRemove.clear();
				clearRequested.set(false);
			}
			if (pendingRemove.size() > 0) {
				for (int i = pendingRemove.size() - 1; i >= 0; i--) {
					LSOAudioLayer layer = pendingRemove.get(i);
					synchronized (layers) {
						if (layers.contains(layer)) {
							layers.remove(layer);
						}
					}
					// A queued layer is released even if it is no longer in the list.
					layer.release();
					pendingRemove.remove(i);
				}
				pendingRemove.clear();
			}
		}

		synchronized (pendingAdd) {
			if (pendingAdd.size() > 0) {
				for (int i = 0; i < pendingAdd.size(); i++) {
					LSOAudioLayer layer = pendingAdd.get(i);
					synchronized (layers) {
						// New layers go to the front and a layer already present is skipped;
						// example: queuing A then B onto the list [C] gives [B, A, C].
						if (layers.contains(layer) == false) {
							layers.add(0, layer);
						}
					}
				}
				pendingAdd.clear();
			}

		}
	}

	public final void requestClear() {
		synchronized (pendingRemove) {
			clearRequested.set(true);
		}
	}
}
