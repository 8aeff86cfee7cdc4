/*
 * Plays a video through PreviewPlayer into an external texture and copies each frame into a
 * FrameBuffer the size of the source. It returns that buffer's texture id for compositing. init
 * runs lazily on the first renderFrame and creates the texture that the player's SurfaceTexture is
 * bound to. renderFrame drives the player from the caller's clock: a repeated time pauses it, and
 * a new time resumes it and re-seeks if the player has drifted.
 */
package com.lansosdk.box;

import android.content.Context;

/**
 * 预览时显示的视频层, 把视频帧渲染到FBO中.
 */
public final class FrameRenderer {
	private  AudioSource2 source; 

	private final GlVertexBuffer program = new GlVertexBuffer(
			GlConstants.EXTERNAL_TEXTURE);
	private int[] textureIds = new int[1];
	private int width;
	private int height;

	private float[] matrix;
	private FrameBuffer framebuffer = null;
	private GeometryBuffer geometry = null;
	private PreviewPlayer player = null;
	private GlFilterRenderer programRenderer = null;
	private boolean ready = false;  //播放器是否已开始播放
	private long lastPosition = -1;

	/**
	 * 给一个asset,构造一个支持RGBA预览的播放器类.
	 * @param context
	 * @param video
	 * @param volume
	 */
	public FrameRenderer(  Context context,AudioSource2 video,float volume)
	{
		this.source=video;
		player = new PreviewPlayer( context,source, volume);
		programRenderer = new GlFilterRenderer(program);
	}

	public final int init()
	{
		geometry = new GeometryBuffer();
		matrix = new float[16];
		textureIds[0] = TextureFactory.createTexture();
		player.setTexture(textureIds[0]);

		width = source.getWidth();
		height = source.getHeight();
		framebuffer = new FrameBuffer(width, height);
		programRenderer.setScale(1.0F, 1.0F);
		programRenderer.setPosition(width / 2.0F, height / 2.0F);
		programRenderer.setSize(width, height);

		return 0;
	}

	/**
	 * 渲染当前帧<br>
	 * @param  currentPosition 当前预览图层的显示时间.
	 * @return 返回预览图层渲染完成当前帧的FBO纹理ID
	 */
	public final int renderFrame(long currentPosition )
	{
		if (framebuffer == null) {
			init();
		}
		
		// A repeated non-negative time draws nothing new and returns the texture from the last
		// draw.
		if ((currentPosition == lastPosition) && (currentPosition >= 0L)) {
			player.pause();
		}else{
			
			lastPosition = currentPosition;
			if (ready == false) { //如果还没有播放
				player.play();
				ready = true;
			}
			if (player.isFinished()) {
				// Seeks only if the caller is behind the player or at least 1 s ahead of it;
				// example: with the player at 3,000,000 us and the caller at 4,200,000 us,
				// 4,200,000 >= 4,000,000, so it seeks.
				if ((currentPosition < player.getPosition()) //
						|| (currentPosition >= player.getPosition() + 1000000)) {
					LSOLog.d("json body preview player seek to :"+currentPosition);
					player.seekTo(currentPosition);
				}
				player.play();
			}

			GlViewport.apply(width, height);
			framebuffer.bind();
			player.updateTexture(matrix);
			programRenderer.draw(geometry, textureIds[0], matrix);
			// Binding 0 restores the default framebuffer, so later drawing does not land in this
			// FBO.
			GlUtils.bindFramebuffer(0);
		}
		return framebuffer.getTextureId();
	}

	public final void pausePlayer()
	{
		if (player != null) {
			player.pause();
		}
	}

	public final void release()
	{
		if (textureIds[0] > 0) {
			GlUtils.deleteTextures(1, textureIds);
			textureIds[0] = 0;
		}
		if (player != null) {
			player.release();
			player = null;
		}

		if (programRenderer != null) {
			programRenderer = null;
		}
		if (framebuffer != null) {
			framebuffer.release();;
			framebuffer = null;
		}
	}
 
}
