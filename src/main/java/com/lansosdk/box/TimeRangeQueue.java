/*
 * Hands out the listed ranges in order, each as many times as its count, and nextRange returns
 * null once all counts reach 0.
 */
package com.lansosdk.box;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 时间队列,按照段落的循环次数,依次返回时间段;
 */
public final class TimeRangeQueue {
	ArrayList<QueuedRange> ranges;
	private QueuedRange current;

	public TimeRangeQueue() {
		this.ranges = new ArrayList<>();
		this.current = null;
	}

	private void selectCurrent() {
		this.current = null;
		Iterator<QueuedRange> iterator = this.ranges.iterator();
		while (iterator.hasNext()) {
			QueuedRange range = iterator.next();
			if (range.count > 0) {
				this.current = range;
				return;
			}
		}
	}

	/**
	 * A range A with count 2 followed by B with count 1 gives A, A, B, then null. Each call builds
	 * a new LSOTimeRange.
	 */
	public final synchronized LSOTimeRange nextRange() {
		LSOTimeRange range = null;
		this.selectCurrent();
		if (this.current != null) {
			range = new LSOTimeRange(this.current.startUs, this.current.endUs);
			QueuedRange range2 = this.current;
			range2.count--;
			if (this.current.count == 0) {
				this.selectCurrent();
			}
		}
		return range;
	}

	protected final void clear() {
		this.ranges.clear();
		this.current = null;
	}

}
