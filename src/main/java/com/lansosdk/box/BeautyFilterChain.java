/*
 * Runs a texture through an ordered list of filter nodes, seeded with one beauty filter at level
 * 1.0. applyFilters feeds each node's output texture into the next and returns the last one, or
 * returns the input unchanged while disabled; setBeautyLevel turns the chain back on.
 */
package com.lansosdk.box;

import com.lansosdk.LanSongFilter.LanSongBeautyAdvanceFilter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class BeautyFilterChain {
	private List<FilterNode> filters = new ArrayList<FilterNode>();
	private AtomicBoolean enabled = new AtomicBoolean(true);
    private LanSongBeautyAdvanceFilter beautyFilter;
	
    public BeautyFilterChain() {
    	super();
    	beautyFilter = new LanSongBeautyAdvanceFilter();
    	beautyFilter.setBeautyLevel(1.0f);
        filters.add(new FilterNode(beautyFilter));
	}
	
    
	protected final int applyFilters(int viewWidth, int viewHeight, int textureId, long currentTimeUs) {
		if (!enabled.get()) {
			return textureId;
		}

		if (filters != null) {
			for (FilterNode node : filters) {
				textureId = node.render(viewWidth, viewHeight, textureId, currentTimeUs);
			}
		}
		return textureId;
	}
	
	public final void disable() {
		enabled.set(false);
	}
	

	public final void setBeautyLevel(float level){
		if(beautyFilter!=null){
			enabled.set(true);
			beautyFilter.setBeautyLevel(level);
		}
	}
	
	public final void release() {

		// After release the list is null, so applyFilters returns its input texture untouched.
		if (filters != null) {
			for (FilterNode node : filters) {
				node.release();
			}
			filters.clear();
			filters = null;
		}
	}
}
