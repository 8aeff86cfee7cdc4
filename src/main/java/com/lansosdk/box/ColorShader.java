/*
 * Wraps one GL program that draws a textured quad with per-channel colour and alpha factors.
 * create must run with a GL context current before draw. It looks up the attribute and uniform
 * locations and stores any colour uniform the program lacks as -1, which makes that setter a no-op
 * and skips its upload. Setters and draw share the object lock, so a draw uploads values from one
 * consistent update.
 */
package com.lansosdk.box;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

/***
 * 颜色变换Shader;支持:
 * 
 * <pre>
 * RGB各值的调整#setRed #setGreen #setBlue
 * 透明度调整:#setAlpha
 * </pre>
 */
public final class ColorShader {
	private int program;
	private int pMatrixHandle;
	private int tMatrixHandle;
	private int texCoordHandle;
	private int positionHandle;

	private int alphaHandle = -1;
	private float alpha = 1.0f;

	private int redHandle = -1;
	private float red = 1.0F;

	private int greenHandle = -1;
	private float green = 1.0F;

	private int blueHandle = -1;
	private float blue = 1.0F;

	/**
	 * Only textureUnitIndex selects from this table, and it stays 0 here, so draw always binds to
	 * GL_TEXTURE0.
	 */
	private int textureUnits[] = { GLES20.GL_TEXTURE0, GLES20.GL_TEXTURE1,
			GLES20.GL_TEXTURE2, GLES20.GL_TEXTURE3, GLES20.GL_TEXTURE4,
			GLES20.GL_TEXTURE5, GLES20.GL_TEXTURE6 };
	private int textureUnitIndex = 0;

	public final void create() {
		program = LayerShader.createProgram(0);
		if (program == 0) {
			LSOLog.e("Unable to create program");
			return;
		}

		positionHandle = LayerShader.getPostion(program);
		texCoordHandle = LayerShader.getTexCoord(program);
		pMatrixHandle = LayerShader.getPMatrix(program);
		tMatrixHandle = LayerShader.getTMatrix(program);

		alphaHandle = LayerShader.getAlphaHandler(program);
		if (alphaHandle < 0) {
			alphaHandle = -1;
		}

		redHandle = LayerShader.getRedHandler(program);
		if (redHandle < 0) {
			redHandle = -1;
		}

		greenHandle = LayerShader.getGreenHandler(program);
		if (greenHandle < 0) {
			greenHandle = -1;
		}

		blueHandle = LayerShader.getBlueHandler(program);
		if (blueHandle < 0) {
			blueHandle = -1;
		}
	}

	/**
	 * Writes the same value into red, green and blue too, so per-channel values set earlier are
	 * lost; call setRed, setGreen or setBlue afterwards for them to differ. The whole call does
	 * nothing when the program has no alpha uniform.
	 */
	public final void setAlpha(float newAlpha) {
		if (alphaHandle != -1) {
			synchronized (this) {
				alpha = newAlpha;
				red = newAlpha;
				green = newAlpha;
				blue = newAlpha;
			}
		}
	}

	public final void draw(float[] projectionMatrix, FloatBuffer vertexBuffer,
			int firstVertex, float[] textureMatrix, FloatBuffer texCoordBuffer,
			int texture) {

		GlUtils.useProgram(program);

		// modify alpha
		if (alphaHandle != -1) {
			synchronized (this) {
				GlUtils.uniform1f(alphaHandle, alpha);
				
			}
		}
		if (redHandle != -1) {
			synchronized (this) {
				GlUtils.uniform1f(redHandle, red);
				
			}
		}
		if (greenHandle != -1) {
			synchronized (this) {
				GlUtils.uniform1f(greenHandle, green);
				
			}
		}
		if (blueHandle != -1) {
			synchronized (this) {
				GlUtils.uniform1f(blueHandle, blue);
				
			}
		}
		// Each vertex carries two floats for position and two for texture coordinates, hence the
		// 8-byte stride. After drawing, the attributes, texture and program are unbound so this
		// state does not carry into the next shader's draw.
		GlUtils.activeTexture(textureUnits[textureUnitIndex]);
		GlUtils.bindTexture(GLES20.GL_TEXTURE_2D, texture);
		GlUtils.uniformMatrix4fv(pMatrixHandle, projectionMatrix);
		GlUtils.uniformMatrix4fv(tMatrixHandle, textureMatrix);
		GlUtils.enableVertexAttribArray(positionHandle);
		GlUtils.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT,
				false, 2 * 4, vertexBuffer);
		GlUtils.enableVertexAttribArray(texCoordHandle);
		GlUtils.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false,
				2 * 4, texCoordBuffer);
		LayerShader.drawArrays(firstVertex);
		GlUtils.disableVertexAttribArray(positionHandle);
		GlUtils.disableVertexAttribArray(texCoordHandle);
		GlUtils.bindTexture(GLES20.GL_TEXTURE_2D, 0);
		GlUtils.useProgram(0);
	}

	/**
	 * Setting the program to -1 makes a repeated release skip the delete.
	 */
	public final void release() {
		if (this.program != -1) {
			LayerShader.releaseProgramHandler(program);
		}
		this.program = -1;
	}

	public final void setRed(float red) {
		if (redHandle != -1) {
			synchronized (this) {
				this.red = red;
			}
		}
	}

	public final void setGreen(float green) {
		if (greenHandle != -1) {
			synchronized (this) {
				this.green = green;
			}
		}
	}

	public final void setBlue(float blue) {
		if (blueHandle != -1) {
			synchronized (this) {
				this.blue = blue;
			}
		}
	}
}
