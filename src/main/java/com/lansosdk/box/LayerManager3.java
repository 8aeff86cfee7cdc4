/*
 * Keeps the active layer list plus pending-add and pending-remove queues. addLayer and removeLayer
 * only queue changes, and applyChanges moves them into the list, so the list changes only there,
 * in clearLayers and on reset. Every method synchronizes on the manager, so iteration and mutation
 * never overlap. prepareAll calls renderFrame and drawAll calls flushMatrix, each only on layers
 * that report themselves active at the current time. A set needsReset makes applyChanges release
 * every active layer before handling the queues.
 */
package com.lansosdk.box;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public final class LayerManager3 {

    private ArrayList<LSOVLogLayer> layers = new ArrayList<LSOVLogLayer>();
    private ArrayList<LSOVLogLayer> pendingAdd = new ArrayList<LSOVLogLayer>();
    private ArrayList<LSOVLogLayer> pendingRemove = new ArrayList<LSOVLogLayer>();
    private AtomicBoolean needsReset = new AtomicBoolean(false);

    /**
     * Releases all pending and active layers; returns whether there were any.
     */
    protected final boolean clearLayers() {
        synchronized (this) {
            // Computed before clearing, so the result reflects whether anything was pending or
            // active. Pending removals are left untouched.
            boolean changed=(pendingAdd.size()>0||layers.size()>0);
            if (pendingAdd.size() > 0) {
                // Walks backward so that remove(index) never shifts an element that has not yet
                // been visited. Each layer is released as it leaves.
                for (int size = (pendingAdd.size() - 1); size >= 0; size--) {
                    LSOVLogLayer l = pendingAdd.get(size);
                    l.release();
                    pendingAdd.remove(size);
                }
                pendingAdd.clear();
            }
            if (layers.size() > 0) {
                for (int i = (layers.size() - 1); i >= 0; i--) {
                    LSOVLogLayer l = layers.get(i);
                    l.release();
                    layers.remove(i);
                }
                layers.clear();
            }
            return changed;
        }
    }

    public final void prepareAll() {
        synchronized (this) {
            for (LSOVLogLayer l : layers) {
                // isActiveAtTime runs first because layers look up their keyframe there, and
                // renderFrame depends on it.
                if (l.isActiveAtTime()) { l.renderFrame();}
            }
        }
    }

    public final void removeLayer(LSOVLogLayer layer) {
        if (layer != null) {
            synchronized (this) {
                // Only layers already in the active list are queued. A layer still waiting in
                // pendingAdd is not affected.
                if (layers.contains(layer)) {
                    pendingRemove.add(layer);
                }
            }
        }
    }

    public final void seekAll(long currentTime) {
        synchronized (this) {
            for (LSOVLogLayer l : layers) {
                l.updateCurrentTimeUs(currentTime);
            }
        }
    }

    public final void setPaused(boolean paused) {
        synchronized (this) {
            for (LSOVLogLayer l : layers) {
                if (paused) { l.onHide();
                } else {  l.onAttached();  }
            }
        }
    }

    public final void addLayer(LSOVLogLayer layer) {
        synchronized (this) {
            pendingAdd.add(layer);
        }
    }

    public final void drawAll() {
        synchronized (this) {
            for (LSOVLogLayer l : layers) {
                if (l.isActiveAtTime()) {
                    l.flushMatrix();
                }
            }
        }
    }

    protected final void resizeAll(int width, int height) {
        synchronized (this) {
            for (LSOVLogLayer l : layers) {
                // Each layer is told it is not visible before its viewport is changed.
                l.onLayerVisible(false);
                l.setMatrixViewport(width, height);
            }
        }
    }

    /**
     * Applies a pending reset, then pending removals and additions; returns whether the layer list changed.
     */
    public final boolean applyChanges() {
        boolean change = false;
        // Holds the manager lock throughout, the same lock removeLayer and addLayer use.
        synchronized (this) {
            // A reset releases every active layer and discards pending removals. Pending additions
            // are still applied below.
            if (needsReset.get()) {
                change = true;
                // Re-enters the monitor already held; Java monitors are re-entrant, so this does
                // not block.
                synchronized (this) {
                    for (int size = (layers.size() - 1); size >= 0; size--) {
                        LSOVLogLayer layer = layers.get(size);
                        layer.release();
                        layers.remove(size);
                    }
                    layers.clear();
                }
                pendingRemove.clear();
                needsReset.set(false);
            }
            if (pendingRemove.size() > 0) {
                change = true;
                for (int size = (pendingRemove.size() - 1); size >= 0; size--) {
                    LSOVLogLayer l = pendingRemove.get(size);
                    // Each queued layer is released even if it has already left the active list.
                    if (layers.contains(l)) {
                        layers.remove(l);
                    }
                    l.release();
                    pendingRemove.remove(size);
                }
                pendingRemove.clear();
            }
            if (pendingAdd.size() > 0) {
                for (int i = 0; i < pendingAdd.size(); i++) {
                    LSOVLogLayer l = pendingAdd.get(i);
                    // prepareRender runs before the layer joins the list. In the image layers,
                    // this is what sets the flag that isRenderable waits on.
                    l.prepareRender();
                    synchronized (this) {
                        // Duplicates are not added twice, but prepareRender has still run and the
                        // change is still reported.
                        if (!layers.contains(l)) {
                            layers.add(l);
                        }
                    }
                    change = true;
                }
                pendingAdd.clear();
            }
        }
        return change;
    }

    public final void updateTime(long time) {
        synchronized (this) {
            for (LSOVLogLayer l : layers) {
                // Gives every active layer the same end time.
                l.setEndTimeUs(time);
            }
        }
    }
}
