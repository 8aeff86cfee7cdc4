/*
 * Renders an input texture through a LanSongFilter's shader into an offscreen framebuffer whose
 * color attachment is a frameWidth×frameHeight texture, which getTextureId hands to later stages.
 * The constructors need a current GL context and create the framebuffer, texture and renderbuffer.
 * setupProgram then picks or compiles a program for the filter and looks up its attribute and
 * uniform locations. renderTexture uses those to draw a full-screen quad into the framebuffer,
 * then unbinds it and resets the viewport to the view size when the sizes differ. release deletes
 * the GL objects and destroys the filter when it allows it.
 */
package com.lansosdk.box;

import com.lansosdk.LanSongFilter.LSOXMaskBlendFilter;
import com.lansosdk.LanSongFilter.LanSongBeautyFilter;
import com.lansosdk.LanSongFilter.LanSongBeautyWhiteFilter;
import com.lansosdk.LanSongFilter.LanSongFilter;
import com.lansosdk.LanSongFilter.LanSongMaskBlendFilter;
import com.lansosdk.LanSongFilter.LanSongTransformFilter;
import com.lansosdk.box.filter.BitmapTexture;
import com.lansosdk.box.filter.GreenMattingBlendFilter;
import com.lansosdk.box.filter.GreenMattingFilter;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * 把输入纹理经过滤镜绘制到离屏的FBO中.
 */
public final class FilterFramebuffer {

	/**
	 * Four (x, y) corners covering clip space in the order lower-left, lower-right, upper-left,
	 * upper-right; TEXTURE_COORDS pairs each one with the matching texture corner.
	 */
	private static final float[] VERTEX_COORDS = { -1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f };
	private static final float[] TEXTURE_COORDS = { 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f };

	/**
	 * Static buffers shared by every instance; renderTexture reads VERTEX_BUFFER through
	 * vertexBuffer and resets its position to 0 afterwards, so other instances still start at the
	 * first vertex.
	 */
	private static final FloatBuffer VERTEX_BUFFER = GlUtils2.toFloatBuffer(VERTEX_COORDS);
	private static final FloatBuffer TEXTURE_BUFFER = GlUtils2.toFloatBuffer(TEXTURE_COORDS);
	/**
	 * Prepended to the generic and custom fragment shaders, which therefore get their precision
	 * and the inputImageTexture sampler from here.
	 */
	private final String header = "precision mediump float;\nuniform sampler2D inputImageTexture;\n";
	/**
	 * -1 means no program is held; setupProgram, renderTexture and release test for it before
	 * deleting.
	 */
	private int programId;
	private int positionLocation;
	private int textureCoordLocation;
	/**
	 * Each location stays -1 when the program lacks that uniform, and renderTexture then skips it;
	 * the percent values stay 1.0 because nothing in this class changes them.
	 */
	private int alphaPercentLocation;
	private float alphaPercent;
	private int redPercentLocation;
	private float redPercent;
	private int greenPercentLocation;
	private float greenPercent;
	private int bluePercentLocation;
	private float bluePercent;
	/**
	 * Frame size is the framebuffer and texture size; view size is only the viewport restored
	 * after drawing.
	 */
	private int frameWidth;
	private int frameHeight;
	private int viewWidth;
	private int viewHeight;
	/**
	 * Single-element arrays holding GL object names; release sets them to null.
	 */
	private int[] framebufferIds;
	private int[] textureIds;
	private int[] renderbufferIds;

	private LanSongFilter filter;

	public FilterFramebuffer(int frameW, int frameH, int viewW, int viewH) {

		this.programId = -1;
		this.alphaPercentLocation = -1;
		this.alphaPercent = 1.0F;
		this.redPercentLocation = -1;
		this.redPercent = 1.0F;
		this.greenPercentLocation = -1;
		this.greenPercent = 1.0F;
		this.bluePercentLocation = -1;
		this.bluePercent = 1.0F;

		this.filter = null;

		this.frameWidth = frameW;
		this.frameHeight = frameH;
		this.viewWidth = viewW;
		this.viewHeight = viewH;

		int width = this.frameWidth;
		int height = this.frameHeight;

		if (this.framebufferIds != null) {
			GlUtils.glDeleteFramebuffers(1, this.framebufferIds, 0);
			this.framebufferIds = null;
		}

		if (this.textureIds != null) {
			GlUtils.deleteTextures(1, this.textureIds);
			this.textureIds = null;
		}

		if (this.renderbufferIds != null) {
			GlUtils.glDeleteRenderbuffers(1, this.renderbufferIds, 0);
			this.renderbufferIds = null;
		}
		this.framebufferIds = new int[1];
		this.textureIds = new int[1];
		this.renderbufferIds = new int[1];
		GlUtils.genFramebuffers(this.framebufferIds, 0);

		GlUtils.genRenderbuffers(this.renderbufferIds);

		GlUtils.genTextures(1, this.textureIds, 0);

		GlUtils.bindFramebuffer(this.framebufferIds[0]);

		GlUtils.activeTexture(33984);

		GlUtils.bindTexture(3553, this.textureIds[0]);

		// Passing null allocates storage without uploading pixels, so the texture content is
		// undefined until the first render.
		GlUtils.texImage2D(6408, width, height, 6408, 5121, null);

		GlViewport.attachFramebuffer(width, height, this.textureIds[0], this.renderbufferIds[0]);
		initBuffers();
	}

	/**
	 * The byte argument only selects this overload and its value is not read. Unlike the public
	 * constructor, it binds on another texture unit, sets four texture parameters, attaches the
	 * texture and renderbuffer itself and checks framebuffer completeness.
	 */
	protected FilterFramebuffer(int frameW, int frameH, int viewW, int viewH, byte marker) {

		this.programId = -1;
		this.alphaPercentLocation = -1;
		this.alphaPercent = 1.0F;
		this.redPercentLocation = -1;
		this.redPercent = 1.0F;
		this.greenPercentLocation = -1;
		this.greenPercent = 1.0F;
		this.bluePercentLocation = -1;
		this.bluePercent = 1.0F;

		this.filter = null;

		this.frameWidth = frameW;
		this.frameHeight = frameH;
		this.viewWidth = viewW;
		this.viewHeight = viewH;

		int width = this.frameWidth;
		int height = this.frameHeight;

		if (this.framebufferIds != null) {
			GlUtils.glDeleteFramebuffers(1, this.framebufferIds, 0);
			this.framebufferIds = null;
		}
		if (this.textureIds != null) {
			GlUtils.deleteTextures(1, this.textureIds);
			this.textureIds = null;
		}

		if (this.renderbufferIds != null) {
			GlUtils.glDeleteRenderbuffers(1, this.renderbufferIds, 0);
			this.renderbufferIds = null;
		}

		this.framebufferIds = new int[1];
		this.textureIds = new int[1];
		this.renderbufferIds = new int[1];
		GlUtils.genFramebuffers(this.framebufferIds, 0);

		GlUtils.genRenderbuffers(this.renderbufferIds);

		GlUtils.genTextures(1, this.textureIds, 0);
		GlUtils.bindFramebuffer(this.framebufferIds[0]);

		GlUtils.activeTexture(33987);
		GlUtils.bindTexture(3553, this.textureIds[0]);

		GlUtils.texImage2D(6408, width, height, 6408, 5121, null);

		GlUtils.texParameteri(3553, 10242, 33071);
		GlUtils.texParameteri(3553, 10243, 33071);

		GlUtils.texParameteri(3553, 10240, 9729);
		GlUtils.texParameteri(3553, 10241, 9729);

		GlUtils.framebufferTexture2D(this.textureIds[0]);

		GlUtils.bindRenderbuffer(this.renderbufferIds[0]);
		GlUtils.renderbufferStorage(width, height);
		GlUtils.framebufferRenderbuffer(this.renderbufferIds[0]);

		// A status other than the expected value is only logged; construction still finishes and
		// initBuffers runs.
		int status = GlUtils.checkFramebufferStatus();
		if (status != 36053) {
			LSOLog.e(": Failed to set up render buffer with status " + status + " and OpenGLES error " + GlUtils.getError());
		}
		initBuffers();
	}

	/**
	 * Valid only before release, which nulls textureIds.
	 */
	protected final int getTextureId() {
		return this.textureIds[0];
	}

	/**
	 * Stride is 2 floats × 4 bytes = 8 bytes, and vertexCount is 8 coordinates / 2 = 4 vertices.
	 */
	private void initBuffers() {

		this.vertexBuffer = VERTEX_BUFFER;
		this.textureBuffer = TEXTURE_BUFFER;
		this.coordsPerVertex = 2;
		this.vertexStride = (this.coordsPerVertex << 2);
		this.vertexCount = (8 / this.coordsPerVertex);
		this.textureStride = 8;
	}

	/**
	 * A null filter is replaced by a plain LanSongFilter. While a program is held and the current
	 * filter has exactly the same class, the held id is returned without re-reading locations, so
	 * a second instance of that class is not adopted as this.filter. Otherwise the held program is
	 * deleted. An uninitialised filter gets a program from the first matching instanceof branch,
	 * so the branch order matters if these types extend one another. An already initialised filter
	 * keeps its own program.
	 */
	protected final int setupProgram(LanSongFilter newFilter) {
		LanSongFilter target = newFilter;
		if (newFilter == null) {
			target = new LanSongFilter();
		}
		if ((this.programId != -1) && (this.filter != null) && (this.filter.getClass().equals(target.getClass()))) {
			return this.programId;
		}
		if (this.programId != -1) {
			GlUtils.glDeleteProgram(this.programId);
			this.programId = -1;
		}
		this.filter = target;
		if (!this.filter.isInited()) {
			if ((this.filter instanceof LanSongBeautyWhiteFilter)) {
				this.programId = GlViewport.createBeautyWhiteProgram(0);
			} else if ((this.filter instanceof LanSongBeautyFilter)) {
				this.programId = GlViewport.createBeautyProgram(0);
			} else if ((this.filter instanceof Gxo8Filter)) {
				this.programId = LayerShader.gxo8();
			} else if ((this.filter instanceof Vxo1Filter)) {
				this.programId = LayerShader.vxo1();
			} else if ((this.filter instanceof Vxo2Filter)) {
				this.programId = LayerShader.vxo2();
			} else if ((this.filter instanceof GreenMattingFilter)) {
				this.programId = MediaUtils.createGreenMattingProgram();
			} else if ((this.filter instanceof GreenMattingBlendFilter)) {
				this.programId = MediaUtils.createGreenMattingBlendProgram();
			} else if ((this.filter instanceof BitmapTexture)) {
				this.programId = MediaUtils.createBitmapTextureProgram();
			} else if (((this.filter instanceof LanSongMaskBlendFilter)) || ((this.filter instanceof LSOXMaskBlendFilter))) {
				this.programId = LayerShader.vf1();
			} else if ((this.filter instanceof Vf2Filter)) {
				this.programId = LayerShader.vf2();
			} else {
				// Generic case: the shared header plus the filter's fragment body, compiled with
				// the filter's own vertex shader.
				String fragmentShader = this.header + this.filter.getFragmentShader();
				int program = GlUtils2.createProgram(this.filter.getVertexShader(), fragmentShader);

				this.programId = program;
			}

			// init ties the filter to the chosen program, and the output size is then set to the
			// frame size, not the view size.
			this.filter.init(this.programId);

			this.filter.onOutputSizeChanged(this.frameWidth, this.frameHeight);

		} else {

			this.programId = this.filter.getProgramId();
		}

		// The locations are read from whichever program was chosen; names the program lacks give
		// -1.
		this.positionLocation = GlUtils.getAttribLocation(this.programId, "position");

		this.textureCoordLocation = GlUtils.getAttribLocation(this.programId, "inputTextureCoordinate");

		this.alphaPercentLocation = GlUtils.glGetUniformLocation(this.programId, "alphaPercent");

		this.redPercentLocation = GlUtils.glGetUniformLocation(this.programId, "redPercent");

		this.greenPercentLocation = GlUtils.glGetUniformLocation(this.programId, "greenPercent");

		this.bluePercentLocation = GlUtils.glGetUniformLocation(this.programId, "bluePercent");

		return this.programId;
	}

	private FloatBuffer vertexBuffer;
	private FloatBuffer textureBuffer;
	private int vertexCount;
	private int coordsPerVertex;
	private int vertexStride;
	private int textureStride;

	/**
	 * Draws textureId, sampled on unit 0, into this framebuffer. Call setupProgram first, since it
	 * alone sets the attribute and uniform locations used here. A non-custom filter draws with its
	 * own getProgramId; a custom or null filter uses this.programId.
	 */
	protected final void renderTexture(int textureId) {
		GlViewport.bindFramebuffer(this.framebufferIds[0]);
		GlViewport.setViewport(this.frameWidth, this.frameHeight);

		FloatBuffer positionBuffer = VERTEX_BUFFER;
		// For a transform filter, the y coordinates are scaled by height/width. For a 720×1280
		// frame the ratio is 1.778, so the y corners ±1 become ±1.778. A new 32-byte direct buffer
		// of 8 floats holds the result on each call.
		if ((this.filter != null) && ((this.filter instanceof LanSongTransformFilter))) {
			float[] coords = new float[8];
			this.vertexBuffer.position(0);
			this.vertexBuffer.get(coords);
			this.vertexBuffer.position(0);
			float ratio = (float) this.frameHeight / this.frameWidth;
			coords[1] *= ratio;
			coords[3] *= ratio;
			coords[5] *= ratio;
			coords[7] *= ratio;
			positionBuffer = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer();
			positionBuffer.put(coords).position(0);
		}
		int count = vertexCount;
		int coordsSize = coordsPerVertex;
		int stride = vertexStride;

		FloatBuffer texCoords = textureBuffer;
		int texStride = textureStride;

		// For a custom shader filter, the held program is deleted and a new one compiled only
		// when the shader changed. If none is held, programId stays -1 and the draw below
		// is skipped with warning 601.
		if ((this.filter instanceof CustomShaderFilter)) {
			CustomShaderFilter customFilter = (CustomShaderFilter) this.filter;
			if (customFilter.isShaderChanged()) {
				if (this.programId != -1) {
					GlUtils.glDeleteProgram(this.programId);
					this.programId = -1;
				}
				String fragmentShader = this.header + customFilter.getCustomFragmentShader();
				String vertexShader = customFilter.getCustomVertexShader();
				if ((fragmentShader != null) && (vertexShader != null)) {
					int program = GlUtils2.createProgram(customFilter.getCustomVertexShader(), fragmentShader);

					this.programId = program;
				}

				customFilter.onShaderApplied();
			}
		}
		// The labeled block lets the missing-program case skip the draw but still reach the unbind
		// and viewport reset below.
		render: {
			int program;
			if ((this.filter != null) && (!(this.filter instanceof CustomShaderFilter))) {
				program = this.filter.getProgramId();
			} else {
				if (this.programId == -1) {
					LSOLog.w("opengl render error code 601");
					break render;
				}
				program = this.programId;
			}
			// The uniforms are set after useProgram because uniform calls apply to the program in
			// use.
			GlUtils.useProgram(program);
			if (this.alphaPercentLocation != -1) {
				GlUtils.uniform1f(this.alphaPercentLocation, this.alphaPercent);
			}

			if (this.redPercentLocation != -1) {
				GlUtils.uniform1f(this.redPercentLocation, this.redPercent);
			}
			if (this.greenPercentLocation != -1) {
				GlUtils.uniform1f(this.greenPercentLocation, this.greenPercent);
			}
			if (this.bluePercentLocation != -1) {
				GlUtils.uniform1f(this.bluePercentLocation, this.bluePercent);
			}

			// The filter's queued draw tasks run with its program in use, before the input texture
			// and attributes are bound.
			if (this.filter != null) {
				this.filter.runLayerdingOnDrawTasks();
			}

			GlUtils.activeTexture(33984);
			GlUtils.bindTexture(3553, textureId);

			GlUtils.enableVertexAttribArray(this.positionLocation);

			GlUtils.glVertexAttribPointer(this.positionLocation, coordsSize, 5126, false, stride, positionBuffer);

			GlUtils.enableVertexAttribArray(this.textureCoordLocation);

			GlUtils.glVertexAttribPointer(this.textureCoordLocation, 2, 5126, false, texStride, texCoords);
			// The output size is pushed on every draw, and the filter's pre and after hooks
			// bracket the draw call.
			if (this.filter != null) {
				this.filter.onOutputSizeChanged(this.frameWidth, this.frameHeight);
				this.filter.onDrawArraysPre();
			}
			LayerShader.drawArrays(count);
			if (this.filter != null) {
				this.filter.onDrawArraysAfter();
			}
			// Attributes, texture and program are unbound so later GL work does not inherit this
			// draw's state.
			GlUtils.disableVertexAttribArray(this.positionLocation);
			GlUtils.disableVertexAttribArray(this.textureCoordLocation);
			GlUtils.bindTexture(3553, 0);
			GlUtils.useProgram(0);
		}
		GlViewport.unbindFramebuffer();
		// The viewport is reset only when the sizes differ; when they are equal, the frame
		// viewport already matches.
		if ((this.frameWidth != this.viewWidth) || (this.frameHeight != this.viewHeight)) {
			GlViewport.setViewport(this.viewWidth, this.viewHeight);
		}
	}

	/**
	 * This changes only the viewport restored after renderTexture; the framebuffer keeps its
	 * construction size.
	 */
	protected final void setOutputSize(int width, int height) {
		this.viewWidth = width;
		this.viewHeight = height;
	}

	/**
	 * Each handle is checked before it is deleted and then cleared, so a second call finds nothing
	 * to delete. The filter is dropped even when canDestroy is false.
	 */
	protected final void release() {
		if (this.programId != -1) {
			GlUtils.glDeleteProgram(this.programId);
			this.programId = -1;
		}
		if (this.framebufferIds != null) {
			GlUtils.glDeleteFramebuffers(1, this.framebufferIds, 0);
			this.framebufferIds = null;
		}
		if (this.textureIds != null) {
			GlUtils.deleteTextures(1, this.textureIds);
			this.textureIds = null;
		}
		if (this.renderbufferIds != null) {
			GlUtils.glDeleteRenderbuffers(1, this.renderbufferIds, 0);
			this.renderbufferIds = null;
		}
		if ((this.filter != null) && (this.filter.canDestroy())) {
			this.filter.onDestroy();
		}
		this.filter = null;
	}
}
