/*
 * Same textured-quad program as the colour shader, plus uniforms for a crop rectangle and for edge
 * and tint parameters. create looks up all locations. setCrop stores a rectangle and enables it by
 * setting cropAlpha to 1, while an invalid rectangle disables cropping. draw uploads colour and
 * crop values on every call, but uploads the edge and tint values only on the first draw after a
 * valid setCrop; it relies on GL uniforms keeping their value in the program between draws.
 * Setters and draw share the object lock.
 */
package com.lansosdk.box;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

/***
 * 在此基础上增加一些参数的处理.
 * 
 */
public final class CropColorShader {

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

	private int centerHandle1 = -1;
	private int centerHandle2 = -1;
	private int centerHandle3 = -1;
	private int centerHandle4 = -1;
	private int centerHandle5 = -1;
	private int centerHandle6 = -1;
	private int centerHandle7 = -1;
	private int centerHandle8 = -1;
	private int centerHandle9 = -1;
	

	/**
	 * Default crop rectangle; it has no effect until setCrop succeeds, because cropAlpha starts at
	 * 0.
	 */
	private float cropLeft = 0.05f;
	private float cropRight = 0.95f;
	private float cropBottom =0.05f;
	private float cropTop = 0.95f;
	private float cropAlpha=0.0f;
	private float cropOffset = 0;

	private int extraHandle10 = -1;
	private int extraHandle11 = -1;
	private int extraHandle12 = -1;
	//下面是颜色滤镜处理使用的参数句柄
	private int extraHandle13 = -1;
	private int extraHandle14 = -1;
	private int extraHandle15 = -1;
	private int extraHandle16 = -1;
	

	/**
	 * These edge and tint values reach the shader only through the one-time upload in draw.
	 */
	private float edgeWidth = 0.02f;
	private float edgeSoftness = 0.01f;
	
	private float edgeStrength = 0.01f;
	private float tintRed = 1.0F;
	private float tintGreen = 0.0F;
	private float tintBlue = 0.0F;
	private float tintAlpha = 1.0F;

	
	/**
	 * Set by a valid setCrop and cleared once draw has handled the edge and tint upload.
	 */
	private boolean needsUpdate=false;
	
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
		
		// Unlike the colour handles, these locations are stored exactly as returned, without
		// turning negatives into -1.
		centerHandle1 = LayerShader.cen1(program);
		centerHandle2 = LayerShader.cen2(program);
		centerHandle3 = LayerShader.cen3(program);
		centerHandle4 = LayerShader.cen4(program);
		centerHandle5 = LayerShader.cen5(program);
		centerHandle6 = LayerShader.cen6(program);
		centerHandle7 = LayerShader.cen7(program);
		centerHandle8 = LayerShader.cen8(program);
		centerHandle9 = LayerShader.cen9(program);
		
		extraHandle10 = LayerShader.cen10(program);
		extraHandle11 = LayerShader.cen11(program);
		extraHandle12 = LayerShader.cen12(program);
		extraHandle13 = LayerShader.cen13(program);
		extraHandle14 = LayerShader.cen14(program);
		extraHandle15 = LayerShader.cen15(program);
		extraHandle16 = LayerShader.cen16(program);
	}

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

	/**
	 * 设置裁剪区域; 区域无效时关闭裁剪.
	 */
	protected final void setCrop(float left,float right, float top, float bottom) {
		// A rectangle counts as valid only when right > left, bottom > top, and both crop uniforms
		// exist. setCrop(0.1, 0.9, 0.2, 0.8) enables cropping, while setCrop(0.5, 0.5, 0.2, 0.8)
		// turns it off. The top argument is stored in cropBottom and bottom in cropTop, and draw
		// sends those to centerHandle6 and centerHandle7.
		if((centerHandle4 != -1)
				&&(centerHandle7 != -1)
				&&( (right>left) && (bottom>top) ) ){
			
			synchronized (this) {
				
				cropLeft=left;
				cropRight=right;
				cropBottom=top;
				cropTop=bottom;
				cropAlpha=1.0f;
				needsUpdate=true;
				cropOffset=0.0f;
			}
		}else{
			needsUpdate=false;
			cropAlpha = 0.0f;
			cropOffset=0;
		}
}

	
	public final void draw(float[] projectionMatrix, FloatBuffer vertexBuffer,
			int firstVertex, float[] textureMatrix, FloatBuffer texCoordBuffer,
			int texture) {
		GlUtils.useProgram(program);

		// modify alpha
		if (alphaHandle != -1) {
			// Only alphaHandle is checked here. The other three colour locations may be -1, and GL
			// ignores uniform calls at location -1.
			synchronized (this) {
				GlUtils.uniform1f(alphaHandle, alpha);
				GlUtils.uniform1f(greenHandle, green);
				GlUtils.uniform1f(blueHandle, blue);
				GlUtils.uniform1f(redHandle, red);
			}
		}


		
		// Gated on centerHandle1 and centerHandle2, yet it writes to centerHandle4 through
		// centerHandle9; the last always receives 0.
		if (centerHandle1 != -1 && centerHandle2!=-1) {
			synchronized (this) {
				GlUtils.uniform1f(centerHandle4, cropLeft);
				GlUtils.uniform1f(centerHandle5, cropRight);
				GlUtils.uniform1f(centerHandle6, cropBottom);
				GlUtils.uniform1f(centerHandle7, cropTop);
				GlUtils.uniform1f(centerHandle8, cropAlpha);
				GlUtils.uniform1f(centerHandle9, 0f);
			}
		}
		
		// 只在裁剪区域设置后更新一次
			synchronized (this) {
				// Because needsUpdate is cleared here, a later setColorParams reaches the GPU only
				// at the first draw after the next valid setCrop.
				if(needsUpdate){
					// The writes happen only if both extraHandle12 and extraHandle13 exist.
					// Otherwise the flag is still cleared, and the values wait for the next valid
					// setCrop.
					if(extraHandle12 !=-1 && extraHandle13 != -1){
						GlUtils.uniform1f(extraHandle12, edgeStrength);
						
						GlUtils.uniform1f(extraHandle10, edgeWidth);
						GlUtils.uniform1f(extraHandle11, edgeSoftness);
						
						GlUtils.uniform1f(extraHandle13,tintRed);
						GlUtils.uniform1f(extraHandle14,tintGreen);
						GlUtils.uniform1f(extraHandle15,tintBlue);
						GlUtils.uniform1f(extraHandle16,tintAlpha);
					}
					needsUpdate=false;
				}
			}
	
		// Always binds to GL_TEXTURE0, with two floats per vertex for both position and texture
		// coordinate.
		GlUtils.activeTexture(GLES20.GL_TEXTURE0);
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
	

	/**
	 * 调整颜色的滤镜,色调调整参数
	 */
	protected final void setColorParams(float r,float g,float b,float x) {

				this.tintRed=r;
				this.tintGreen=g;
				this.tintBlue=b;
				this.tintAlpha=x;
			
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
