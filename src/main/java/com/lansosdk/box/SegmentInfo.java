/*
 * Holds a segment video with a time in microseconds and an index; of the three, only timeUs is
 * readable from other classes.
 */
package com.lansosdk.box;

final class SegmentInfo {
	
    private LSOSegmentVideo segmentVideo;
    
    long timeUs;
    private int index;
    
	public SegmentInfo(LSOSegmentVideo _segmentVideo,long _timeUs,int _index) {
		
        this.segmentVideo = _segmentVideo;
        this.timeUs = _timeUs;
        this.index = _index;
	}
    
}
