/*
 * Holds one offscreen render target: a framebuffer whose color goes to an RGBA texture, with a
 * renderbuffer of the same size, all created once in the constructor. Callers bind() to draw into
 * it, read the result through getTexture(), and call release() to free the three GL objects. Every
 * call needs the GL context that created them.
 */
package com.lansosdk.box;

/**
 * 离屏帧缓冲: 颜色纹理 + 渲染缓冲.
 */
public final class FrameBufferTarget {
	private int[] framebufferIds;
	private int[] textureIds;
	private int[] renderbufferIds;
	private int width;
	private int height;
	private float paddingLeft = 0F;
	private float paddingTop = 0F;
	private float paddingRight = 0F;
	private float paddingBottom = 0F;

	protected FrameBufferTarget(int width, int height) {
		this.width = width;
		this.height = height;
		int[] ids;
		if (this.framebufferIds != null) {
			ids = this.framebufferIds;
			GlUtils.glDeleteFramebuffers(1, ids, 0);
			this.framebufferIds = null;
		}

		if (this.textureIds != null) {
			ids = this.textureIds;
			GlUtils.glDeleteTextures(1, ids);
			this.textureIds = null;
		}

		if (this.renderbufferIds != null) {
			ids = this.renderbufferIds;
			GlUtils.glDeleteRenderbuffers(1, ids, 0);
			this.renderbufferIds = null;
		}

		this.framebufferIds = new int[1];
		this.textureIds = new int[1];
		this.renderbufferIds = new int[1];
		ids = this.framebufferIds;
		GlUtils.glGenFramebuffers(ids, 0);
		ids = this.renderbufferIds;
		GlUtils.glGenRenderbuffers(ids);
		GlUtils.glActiveTexture(33984);
		ids = this.textureIds;
		GlUtils.glGenTextures(1, ids, 0);
		GlUtils.glBindTexture(3553, this.textureIds[0]);
		// Allocates width x height RGBA storage of unsigned bytes with no initial pixels. The
		// lines below set clamp-to-edge wrapping and linear filtering.
		GlUtils.glTexImage2D(6408, this.width, this.height, 6408, 5121, null);
		GlUtils.glTexParameteri(3553, 10242, 33071);
		GlUtils.glTexParameteri(3553, 10243, 33071);
		GlUtils.glTexParameteri(3553, 10240, 9729);
		GlUtils.glTexParameteri(3553, 10241, 9729);
		GlUtils.glBindRenderbuffer(this.renderbufferIds[0]);
		GlUtils.glRenderbufferStorage(this.width, this.height);
		GlUtils.glFramebufferRenderbuffer(this.renderbufferIds[0]);
		GlUtils.glBindFramebuffer(this.framebufferIds[0]);
		GlUtils.glFramebufferTexture2D(this.textureIds[0]);
		int status = GlUtils.glCheckFramebufferStatus();
		// 36053 is GL_FRAMEBUFFER_COMPLETE; any other status is only logged and the object is
		// still constructed.
		if (status != 36053) {
			LSOLog.e( ": Failed to set up render buffer with status " + status);
		}

		// Unbinds the texture and the framebuffer so the caller's later draws go to the default
		// framebuffer.
		GlUtils.glBindTexture(3553, 0);
		GlUtils.glBindFramebuffer(0);
	}

	protected final void bind() {
		GlUtils.glBindFramebuffer(this.framebufferIds[0]);
		// Each bind also clears color and depth to fully transparent black, discarding what was
		// drawn before.
		GlUtils.glClearColor(0.0F, 0.0F, 0.0F, 0.0F);
		GlUtils.glClear(16640);
	}

	/**
	 * Must not be called after release(), which sets the array to null.
	 */
	protected final int getTexture() {
		return this.textureIds[0];
	}

	/**
	 * Each object is deleted at most once: its array is nulled afterwards, so a second call does
	 * nothing.
	 */
	protected final void release() {
		int[] ids;
		if (this.framebufferIds != null) {
			ids = this.framebufferIds;
			GlUtils.glDeleteFramebuffers(1, ids, 0);
			this.framebufferIds = null;
		}

		if (this.textureIds != null) {
			ids = this.textureIds;
			GlUtils.glDeleteTextures(1, ids);
			this.textureIds = null;
		}

		if (this.renderbufferIds != null) {
			ids = this.renderbufferIds;
			GlUtils.glDeleteRenderbuffers(1, ids, 0);
			this.renderbufferIds = null;
		}

	}
}
