/*
 * Holds a parsed composition's timing, bounds, layers, assets and text documents, which setData
 * fills in one call, and an output size that is set separately. Frame values become time through
 * frameRate, so frameToMicros and getDurationMs need setData to have run with a nonzero rate.
 * Interpolators are cached lazily as weak references keyed by an int hash, and a private lock
 * keeps lookups and inserts from different threads from interleaving.
 */
package com.lansosdk.aex;

import android.graphics.Rect;
import android.view.animation.Interpolator;

import com.lansosdk.collections.IntSparseArray;
import com.lansosdk.collections.LongSparseArray;
import com.lansosdk.aex.model.ImageAsset;
import com.lansosdk.aex.model.TextDocument;
import com.lansosdk.aex.model.layer.Layer;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

public final class AexComposition {

	private Rect bounds;
	private float startFrame;
	private float endFrame;
	private float frameRate;
	private List<Layer> layers;
	private LongSparseArray<Layer> layerTimeline;
	private Map<String, List<Layer>> layersByName;
	private Map<String, Asset> assetsByName;
	private IntSparseArray<TextDocument> textDocuments;
	private Map<String, ImageAsset> imageAssetsByName;

	private int width;
	private int height;

	/**
	 * Used to cache the interpolators since many of them can be reused in an
	 * animation.
	 */
	private IntSparseArray<WeakReference<Interpolator>> interpolatorCache;

	/**
	 * Guards interpolatorCache; both the getter and the setter take it, which also covers the lazy
	 * creation below.
	 */
	private Object lock = new Object();

	/**
	 * Creates the cache on first use; it is only called while lock is held, so two threads cannot
	 * each create one.
	 */
	private IntSparseArray<WeakReference<Interpolator>> getInterpolatorCache() {
		if (interpolatorCache == null) {
			interpolatorCache = new IntSparseArray<>();
		}
		return interpolatorCache;
	}

	public final int getWidth() {
		return width;
	}

	/**
	 * Converts a frame number to microseconds: frame 15 at 30 fps gives 15 * 1000000 / 30 =
	 * 500000, truncated toward zero by the long cast.
	 */
	public final long frameToMicros(float f) {
		return (long) (f * 1000.0F * 1000.0F / frameRate);
	}

	public final Layer getLayerAt(long time) {
		return layerTimeline.get(time);
	}

	public final WeakReference<Interpolator> getInterpolator(int hash) {
		synchronized (lock) {
			return getInterpolatorCache().get(hash);
		}
	}

	/**
	 * Returns null when setData has not run or was given a null name map.
	 */
	public final List<Layer> getLayersByName(String name) {
		if (layersByName != null) {
			return layersByName.get(name);
		}
		return null;
	}

	public final void setSize(int width, int height) {
		this.height = height;
		this.width = width;
	}

	public final void putInterpolator(int hash, WeakReference<Interpolator> interpolator) {
		synchronized (lock) {
			getInterpolatorCache().put(hash, interpolator);
		}
	}

	public final void setData(Rect bounds, float startFrame, float endFrame, float frameRate, List<Layer> layers,
			LongSparseArray<Layer> timeline, Map<String, List<Layer>> map, Map<String, Asset> assetsByName,
			IntSparseArray<TextDocument> modelMap, Map<String, ImageAsset> imageAssets) {
		this.bounds = bounds;
		this.startFrame = startFrame;
		this.endFrame = endFrame;
		this.frameRate = frameRate;
		this.layers = layers;
		this.layerTimeline = timeline;
		this.layersByName = map;
		this.assetsByName = assetsByName;
		this.textDocuments = modelMap;
		this.imageAssetsByName = imageAssets;
	}

	public final int getHeight() {
		return height;
	}

	public final Rect getBounds() {
		return bounds;
	}

	/**
	 * Frame span divided by rate, in milliseconds, truncated by the long cast and then widened
	 * back to float: frames 0 to 91 at 30 fps give 3033.33, returned as 3033.
	 */
	public final float getDurationMs() {
		return (long) ((getFrameSpan() / frameRate) * 1000);
	}

	public final float getStartFrame() {
		return startFrame;
	}

	public final float getEndFrame() {
		return endFrame;
	}

	public final float getFrameRate() {
		return frameRate;
	}

	public final List<Layer> getLayers() {
		return layers;
	}

	public final Map<String, ImageAsset> getImageAssets() {
		return imageAssetsByName;
	}
	
	
	public final Map<String, Asset> getAssetsByName() {
		return assetsByName;
	}

	public final float getFrameSpan() {
		return endFrame - startFrame;
	}

	public final String toString() {
		StringBuilder sb = new StringBuilder("LXAexComposition:\n");
		for (Layer layer : layers) {
			 
			sb.append(layer.describe("\t"));
		}
		return sb.toString();
	}
}
