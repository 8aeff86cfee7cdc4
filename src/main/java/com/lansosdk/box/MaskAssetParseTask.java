/*
 * Loads mask animation data from the JSON source and, only when parsing succeeds, runs
 * initAfterParse and then onParseCompleted. An IOException leaves animationData null and logs an
 * error.
 */
package com.lansosdk.box;

import com.lansosdk.LanSongAe.JsonSource;

import java.io.IOException;

final class MaskAssetParseTask implements Runnable {
	private LSOMaskAnimation asset;
	private JsonSource path;

	public MaskAssetParseTask(LSOMaskAnimation _asset, JsonSource _path) {
		asset = _asset;
		path = _path;
	}

	@Override
	public final void run() {
		try {
			asset.animationData = LSOMaskAnimation.parseJson(path);
			asset.initAfterParse();
			asset.onParseCompleted();
		} catch (IOException e) {

			e.printStackTrace();
			asset.animationData = null;
			LSOLog.e("LSOMaskAnimation parse json videoPath error.");
		}

	}
}
