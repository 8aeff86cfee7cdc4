package com.lansosdk.box;

/**
 * Holds a start and end time for LSOEditPlayerRender; a new segment starts enabled and not paused.
 */
final class RenderTimeSegment {
	
	private LSOEditPlayerRender renderer;

	protected boolean enabled;
	protected boolean paused;
	protected long startTime;
	protected long endTime;
	RenderTimeSegment(LSOEditPlayerRender _renderer , long _startTime,long _endTime ){
		renderer = _renderer;
		
		startTime = _startTime;
		endTime = _endTime;
		
		enabled = true;
		paused = false;
		
	}

}
