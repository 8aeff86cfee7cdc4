/*
 * Draws a textured quad with a LayerShader program and uploads opacity, RGB multipliers and the
 * circle/rectangle uniforms before each draw. setSize is the only setter and updates just ratio
 * and scaledSize. draw() therefore always sends alpha and colors of 1, circle center (0.5, 0.5)
 * with radius 0.2, the 0.25..0.75 rectangle and both mask flags at 0. It must run in the GL
 * context where the constructor ran.
 */
package com.lansosdk.box;

import android.graphics.PointF;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

/**
 * 对一张图做普通的平面渲染,不设置遮罩边沿等信息.<br>
 */
public final class PlainLayerRenderer {

	private int inputWidth;
	private int inputHeight;
	private final String fragmentSource = "precision mediump float;\n"
			+ "uniform sampler2D inputImageTexture;\n";
	private int alphaHandle = -1;
	private float alpha = 1f;
	private int redHandle = -1;
	private float red = 1f;
	private int greenHandle = -1;
	private float green = 1f;
	private int blueHandle = -1;
	private float blue = 1f;

	private int frameOffset;

	private PointF circleCenter = new PointF(0.5f, 0.5f);
	private float circleRadius = 0.2f;
	private float ratio = 1f;

	private float rectLeft = 0.25f;
	private float rectRight = 0.75f;
	private float rectTop = 0.25f;
	private float rectBottom = 0.75f;

	private float rectFlag = 0f;
	private float circleFlag = 0f;
	private int circleCenterHandle = -1;
	private int circleRadiusHandle = -1;
	private int ratioHandle = -1;
	private int rectLeftHandle = -1;
	private int rectRightHandle = -1;
	private int rectTopHandle = -1;
	private int rectBottomHandle = -1;
	private int rectFlagHandle = -1;
	private int circleFlagHandle = -1;

	private int baseSizeHandle = -1;
	private int scaledSizeHandle = -1;
	private int featherHandle = -1;
	private int offsetXHandle = -1;
	private int offsetYHandle = -1;
	private int scaleHandle = -1;
	private int alphaRangeHandle = -1;

	private float baseSize = 0.02f;
	private float scaledSize = 0.01f;
	private float feather = 0.01f;

	private float offsetX = 1f;
	private float offsetY = 0f;
	private float scale = 0f;
	private float alphaRange = 1f;

	private int programHandle; // 着色器句柄
	private int positionHandle;
	private int texCoordHandle;
	private int projectionHandle;
	private int textureMatrixHandle;
	private int uTexMatrix2Handle;

	public PlainLayerRenderer() {
		// 0 means the program could not be built; all handles then keep their initial values.
		this.programHandle = LayerShader.createProgram(0);
		if (this.programHandle == 0) {
			LSOLog.e( "Unable to create program");
		} else {
			this.positionHandle = LayerShader.getPostion(this.programHandle);
			this.texCoordHandle = LayerShader.getTexCoord(this.programHandle);
			this.projectionHandle = LayerShader.getPMatrix(this.programHandle);
			this.textureMatrixHandle = LayerShader.getTMatrix(this.programHandle);
			this.uTexMatrix2Handle = GlUtils.glGetUniformLocation(this.programHandle,
					"uTexMatrix2");
			this.alphaHandle = LayerShader.getAlphaHandler(this.programHandle);
			// Normalized to -1 because draw() skips a uniform only when its handle is exactly -1.
			if (this.alphaHandle < 0) {
				this.alphaHandle = -1;
			}

			this.redHandle = LayerShader.getRedHandler(this.programHandle);
			if (this.redHandle < 0) {
				this.redHandle = -1;
			}

			this.greenHandle = LayerShader.getGreenHandler(this.programHandle);
			if (this.greenHandle < 0) {
				this.greenHandle = -1;
			}

			this.blueHandle = LayerShader.getBlueHandler(this.programHandle);
			if (this.blueHandle < 0) {
				this.blueHandle = -1;
			}

			this.circleCenterHandle = LayerShader.cen1(this.programHandle);
			this.circleRadiusHandle = LayerShader.cen2(this.programHandle);
			this.ratioHandle = LayerShader.cen3(this.programHandle);
			this.rectLeftHandle = LayerShader.cen4(this.programHandle);
			this.rectRightHandle = LayerShader.cen5(this.programHandle);
			this.rectTopHandle = LayerShader.cen6(this.programHandle);
			this.rectBottomHandle = LayerShader.cen7(this.programHandle);
			this.rectFlagHandle = LayerShader.cen8(this.programHandle);
			this.circleFlagHandle = LayerShader.cen9(this.programHandle);
			this.baseSizeHandle = LayerShader.cen10(this.programHandle);
			this.scaledSizeHandle = LayerShader.cen11(this.programHandle);
			this.featherHandle = LayerShader.cen12(this.programHandle);
			this.offsetXHandle = LayerShader.cen13(this.programHandle);
			this.offsetYHandle = LayerShader.cen14(this.programHandle);
			this.scaleHandle = LayerShader.cen15(this.programHandle);
			this.alphaRangeHandle = LayerShader.cen16(this.programHandle);
		}

	}

	public final void release() {
		// Setting -1 keeps a repeated release() from releasing the program again.
		if (this.programHandle != -1) {
			LayerShader.releaseProgramHandler(this.programHandle);
		}
		this.programHandle = -1;
	}

	/**
	 * Example: 1920x1080 gives ratio 1080 / 1920 = 0.5625 and scaledSize 0.02 * 1920 / 1080 ≈
	 * 0.0356. Zero or negative sizes are stored but change nothing else.
	 */
	protected final void setSize(int width, int height) {
		this.inputWidth = width;
		this.inputHeight = height;
		if (this.inputHeight > 0 && this.inputWidth > 0) {
			this.frameOffset = 0;
			this.ratio = (float) this.inputHeight / (float) this.inputWidth;
			this.scaledSize = this.baseSize
					* ((float) this.inputWidth / (float) this.inputHeight);
		}
	}

	/**
	 * 开始渲染.<br>
	 * @param mvpMatrix 投影矩阵
	 * @param positionBuffer 顶点坐标
	 * @param indexCount 顶点数目
	 * @param coordsPerVertex 每个顶点的坐标数
	 * @param vertexStride 顶点stride
	 * @param tMatrix 纹理矩阵
	 * @param texCoordBuffer 纹理坐标
	 * @param texId 纹理id
	 * @param texStride 纹理stride
	 */
	public final void draw(float[] mvpMatrix, FloatBuffer positionBuffer,
			int indexCount, int coordsPerVertex, int vertexStride, float[] tMatrix,
			FloatBuffer texCoordBuffer, int texId, int texStride) {
		// Alpha and each color multiplier are sent only when the shader declares them, each read
		// under the object lock.
		GlUtils.glUseProgram(this.programHandle);
		if (this.alphaHandle != -1) {
			synchronized (this) {
				GlUtils.glUniform1f(this.alphaHandle, this.alpha);
			}
		}

		if (this.redHandle != -1) {
			synchronized (this) {
				GlUtils.glUniform1f(this.redHandle, this.red);
			}
		}

		if (this.greenHandle != -1) {
			synchronized (this) {
				GlUtils.glUniform1f(this.greenHandle, this.green);
			}
		}

		if (this.blueHandle != -1) {
			synchronized (this) {
				GlUtils.glUniform1f(this.blueHandle, this.blue);
			}
		}

		// Ratio and rectangle values are sent whenever the circle handles exist; GL ignores any of
		// them whose location is -1.
		if (this.circleCenterHandle != -1 && this.circleRadiusHandle != -1) {
			synchronized (this) {
				float[] params = new float[] { this.circleCenter.x,
						this.circleCenter.y };
				GlUtils.glUniform2fv(this.circleCenterHandle, params);
				GlUtils.glUniform1f(this.circleRadiusHandle, this.circleRadius);
				GlUtils.glUniform1f(this.ratioHandle, this.ratio);
				GlUtils.glUniform1f(this.rectLeftHandle, this.rectLeft);
				GlUtils.glUniform1f(this.rectRightHandle, this.rectRight);
				GlUtils.glUniform1f(this.rectTopHandle, this.rectTop);
				GlUtils.glUniform1f(this.rectBottomHandle, this.rectBottom);
				GlUtils.glUniform1f(this.rectFlagHandle, this.rectFlag);
				GlUtils.glUniform1f(this.circleFlagHandle, this.circleFlag);
			}
		}

		// 对于非遮罩,不需要定义边沿.
		synchronized (this) {
		}
		// Binds the input on texture unit 0 (33984 is GL_TEXTURE0, 3553 is GL_TEXTURE_2D).
		GlUtils.glActiveTexture(33984);
		GlUtils.glBindTexture(3553, texId);
		
		GlUtils.glUniformMatrix4fv(this.projectionHandle, mvpMatrix);
		GlUtils.glUniformMatrix4fv(this.textureMatrixHandle, tMatrix);
		GlUtils.glEnableVertexAttribArray(this.positionHandle);
		
		GlUtils.glVertexAttribPointer(this.positionHandle, coordsPerVertex, GLES20.GL_FLOAT,
				false, vertexStride, positionBuffer);
		
		
		GlUtils.glEnableVertexAttribArray(this.texCoordHandle);
		
		// Texture coordinates are always two floats per vertex, while positions use
		// coordsPerVertex.
		GlUtils.glVertexAttribPointer(this.texCoordHandle, 2,  GLES20.GL_FLOAT, false,
				texStride, texCoordBuffer);
		
		LayerShader.drawArrays(indexCount);
		// Disables both attributes and unbinds the texture and program, so later GL code starts
		// with none of them bound.
		GlUtils.glDisableVertexAttribArray(this.positionHandle);
		GlUtils.glDisableVertexAttribArray(this.texCoordHandle);
		
		GlUtils.glBindTexture(3553, 0);
		GlUtils.glUseProgram(0);
	}

}
