package com.lansosdk.box;

/**
 * Holds a start and end time for LSOSegmentPlayerRunnable; a new segment starts enabled and not paused.
 */
final class RenderTimeSegment {
	
	private LSOSegmentPlayerRunnable renderer;

	protected boolean enabled;
	protected boolean paused;
	protected long startTime;
	protected long endTime;
	RenderTimeSegment(LSOSegmentPlayerRunnable _renderer , long _startTime,long _endTime ){
		renderer = _renderer;
		
		startTime = _startTime;
		endTime = _endTime;
		
		enabled = true;
		paused = false;
		
	}

}
