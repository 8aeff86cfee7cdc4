/*
 * Holds a video path and, when its CompletionCallback fires, passes that path to the render's
 * loadEndTextJson.
 */
package com.lansosdk.box;

/**
 * LSOVLogPlayerRender 的完成回调, 开始播放指定的视频;
 */
final class PlayerFileCallback implements CompletionCallback {

	private LSOVLogPlayerRender render;
	private String videoPath;

	PlayerFileCallback(LSOVLogPlayerRender render,String videoPath) {
		this.render = render;
		this.videoPath=videoPath;
	}

	@Override
	public final void onCompleted() {
		render.loadEndTextJson(videoPath);
	}
}
