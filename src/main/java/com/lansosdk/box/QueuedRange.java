/*
 * One range of a TimeRangeQueue with its remaining repeat count. nextRange decrements count, while
 * initialCount keeps the value given at construction.
 */
package com.lansosdk.box;

/**
 * TimeRangeQueue中的一个时间段, 以及它剩余的次数.
 */
final class QueuedRange {
	private TimeRangeQueue owner;

	private int initialCount = 1; 
	
	int count = 1; 
	long startUs;
	long endUs;

	public QueuedRange(TimeRangeQueue own, long startUs, long endUs, int count) {
		this.owner = own;
		this.initialCount = 1;
		this.count = 1;
		this.startUs = startUs;
		this.endUs = endUs;
		this.initialCount = count;
		this.count = count;
	}
}
