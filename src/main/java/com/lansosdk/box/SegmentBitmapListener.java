/*
 * Stores the first bitmap of a ready list on the segment bitmap. A null or empty list leaves the
 * previous bitmap unchanged, and later entries are ignored.
 */
package com.lansosdk.box;

import android.graphics.Bitmap;

import java.util.List;

final class SegmentBitmapListener implements BitmapListListener {

	private LSOSegmentBitmap segmentBitmap;

	SegmentBitmapListener(LSOSegmentBitmap recorder) {
		segmentBitmap = recorder;
	}

	@Override
	public final void onBitmapsReady(List<Bitmap> bitmapByTimeList) {
		if (bitmapByTimeList != null && bitmapByTimeList.size() > 0) {
			segmentBitmap.bitmap = bitmapByTimeList.get(0);
		}
	}

}
