/*
 * Holds a set of LSOCamAudioLayer objects and applies volume, seek, play state and mute to each
 * active one. Any thread may queue additions, removals or a full clear, and applyPendingChanges
 * moves those queues into activeLayers in one pass. Where locks nest, pendingRemove or pendingAdd
 * is taken first and activeLayers second. setVolume, seekTo and setMuted walk activeLayers without
 * a lock.
 */
package com.lansosdk.box;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

public final class AudioLayerManager2 {
    protected ArrayList<LSOCamAudioLayer> activeLayers = new ArrayList<LSOCamAudioLayer>();
    private ArrayList<LSOCamAudioLayer> pendingAdd = new ArrayList<LSOCamAudioLayer>();
    private ArrayList<LSOCamAudioLayer> pendingRemove = new ArrayList<LSOCamAudioLayer>();
    private AtomicBoolean clearRequested = new AtomicBoolean(false);

    /**
     * Walks from the end so removing index i never shifts the entries still to be visited; each
     * layer is released before it leaves the list.
     */
    protected final void releaseAll() {
        synchronized (activeLayers) {
            for (int i = activeLayers.size() - 1; i >= 0; i--) {
                activeLayers.get(i).release();
                activeLayers.remove(i);
            }
            activeLayers.clear();
        }
    }

    public final void setVolume(float v) {
        for (int i = activeLayers.size() - 1; i >= 0; i--) {
            activeLayers.get(i).setAudioVolume(v);
        }
    }

    public final void seekTo(long ts) {
        Iterator<LSOCamAudioLayer> explicitIterator = activeLayers.iterator();
        while (explicitIterator.hasNext()) {
            LSOCamAudioLayer r = explicitIterator.next();
            r.syncPlayback(ts);
        }
    }

    public final void addLayer(LSOCamAudioLayer layer) {
        synchronized (pendingAdd) {
            pendingAdd.add(layer);
        }
    }

    /**
     * A true flag suspends each layer and false resumes it, all under the activeLayers lock.
     */
    public final void setPlaying(boolean flag) {
        synchronized (activeLayers) {
            Iterator<LSOCamAudioLayer> localIterator = activeLayers.iterator();
            while (localIterator.hasNext()) {
                LSOCamAudioLayer layer = (LSOCamAudioLayer) localIterator.next();
                if (flag) {
                    layer.suspend();
                } else
                    layer.resume();
            }
        }
    }

    /**
     * A clear request is handled first: it releases every active layer and drops the queued
     * removals.
     */
    public final void applyPendingChanges() {
        synchronized (pendingRemove) {
            if (clearRequested.get()) {
                releaseAll();
                pendingRemove.clear();
                clearRequested.set(false);
            }
            // Each queued layer is released whether or not it is active, so a layer removed before
            // its addition was applied is still released.
            if (pendingRemove.size() > 0) {
                for (int i = pendingRemove.size() - 1; i >= 0; i--) {
                    LSOCamAudioLayer layer = pendingRemove.get(i);
                    synchronized (activeLayers) {
                        if (activeLayers.contains(layer)) {
                            activeLayers.remove(layer);
                        }
                    }
                    layer.release();
                    pendingRemove.remove(i);
                }
                pendingRemove.clear();
            }
        }
        synchronized (pendingAdd) {
            if (pendingAdd.size() > 0) {
                LSOCamAudioLayer layer = null;
                for (int i = 0; i < pendingAdd.size();) {
                    layer = pendingAdd.get(i);
                    synchronized (activeLayers) {
                        // The contains check skips a layer that is already active, and inserting
                        // at index 0 reverses queue order: pending [A, B] over active [C] gives
                        // [B, A, C].
                        if (!activeLayers.contains(layer)) {
                            activeLayers.add(0, layer);
                        }
                        i++;

                    }
                }
                pendingAdd.clear();
            }
        }
    }

    /**
     * Null is ignored here, so the removal loop never meets a null entry.
     */
    public final void removeLayer(LSOCamAudioLayer layer) {
        if (layer != null) {
            synchronized (pendingRemove) {
                pendingRemove.add(layer);
            }
        }
    }

    protected final void setMuted(boolean state) {
        Iterator<LSOCamAudioLayer> localIterator = activeLayers.iterator();
        while (localIterator.hasNext()) {
            LSOCamAudioLayer r = localIterator.next();
            r.setPaused(state);
        }
    }

    /**
     * The flag is set under the pendingRemove lock, so it cannot change while applyPendingChanges
     * is between its check and its reset.
     */
    public final void requestClear() {
        synchronized (pendingRemove) {
            clearRequested.set(true);
        }
    }
}
