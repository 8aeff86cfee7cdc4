/*
 * Builds the model transform for one textured quad from an offset, a rotation with scale and a
 * shear, and draws it through a CropColorShader. Setters change the transform fields under the
 * object lock and clear dirty. buildMatrix recomputes the shared 16-float matrix only while dirty
 * is false and then sets it true, so repeated draws with unchanged settings reuse the cached
 * matrix. draw combines that matrix with the caller's texture matrix and hands the result to the
 * shader as its projection matrix.
 */
package com.lansosdk.box;

/***
 * 实现矩阵显示和变换. 配套shader:CropColorShader
 * 
 * 同MatrixDrawer.
 */
public final class AdvancedMatrixDrawer {

	private FlipTextureQuad transformHelper;
	private float anchorX = 0.0f;
	private float anchorY = 0.0f;
	private float scale = 1.0f;
	private float shearX = 0;
	private float shearY = 0;
	private float rotation;

	/**
	 * Offsets start at -1, which marks them as not set yet. setDefaultOffset only applies while
	 * both are still -1, and buildMatrix turns a remaining -1 into 0.
	 */
	private float offsetX = -1;
	private float offsetY = -1;

	private float[] drawMatrix;

	private float blurSize = 8.0f;

	protected final float getShearX() {
		return shearX;
	}

	public AdvancedMatrixDrawer() {
		this.transformHelper = new FlipTextureQuad();
		this.drawMatrix = new float[16];
	}

	/**
	 * Steps run in order: identity, translate, optional rotate, shear. Rotation is skipped at 0
	 * degrees, and scale is only passed to rotate, so scale has no effect then.
	 */
	private float[] buildMatrix() {
		synchronized (this) {
			if (!this.dirty) {
				float[] matrix = this.matrix;
				MatrixUtils.setIdentity(matrix);
				if (this.offsetX == -1.0F) {
					this.offsetX = 0f;
				}
				if (this.offsetY == -1.0F) {
					this.offsetY = 0f;
				}
				MatrixUtils.translate(matrix, this.offsetX, this.offsetY);
				if (this.rotation != 0) {
					MatrixUtils.rotate(matrix, this.rotation, this.scale);
				}
				MatrixUtils.shear(matrix, this.shearX, this.shearY);
				this.dirty = true;
			}
			return matrix;
		}
	}

	private float[] matrix = new float[16];

	private boolean dirty = false;

	/**
	 * Normalises into [0, 360): 450 becomes 90 and -30 becomes 330. It also resets scale to 1.
	 */
	protected final void setRotation(float newRotation) {
		synchronized (this) {
			while (newRotation >= 360) {
				newRotation -= 360.0F;
			}
			while (newRotation < 0) {
				newRotation += 360.0F;
			}
			this.rotation = newRotation;
			this.anchorX = 0.0F;
			this.anchorY = 0.0F;
			this.scale = 1.0F;
			this.dirty = false;
		}
	}

	protected final void setShear(float newShearX, float newShearY) {
		synchronized (this) {
			this.shearX = newShearX;
			this.shearY = newShearY;
			this.dirty = false;
		}
	}

	protected final void setFlip(boolean x, boolean y) {
		this.transformHelper.setFlip(x, y);
	}

	protected final void release() {
		this.transformHelper.release();
	}

	protected final void releaseAll() {
		this.transformHelper.releaseAll();
	}

	/**
	 * A texture id of -1 is logged and nothing is drawn. drawMatrix is reused on every call. The
	 * vertex count goes into the shader's firstVertex slot, which the shader forwards to
	 * LayerShader.drawArrays.
	 */
	public final void draw(CropColorShader shader, float[] textureMatrix, int texture) {
		if (texture != -1) {
			float[] builtMatrix = buildMatrix();
			MatrixUtils.multiply(this.drawMatrix, textureMatrix, builtMatrix);
			shader.draw(this.drawMatrix, FlipTextureQuad.getVertexBuffer(), FlipTextureQuad.getVertexCount(), GlUtils2.IDENTITY_MATRIX, transformHelper.texCoordBuffer, texture);
		}
		else{
			LSOLog.e(" draw GPU is error texture id -1;");
		}
	}

	/**
	 * 设置默认的偏移位置 ,只有没有调用setOffset函数,才设置才有效;
	 * 
	 * @param x
	 *            x偏移,在surface上的偏移
	 * @param y
	 *            y偏移,在surface上偏移
	 */
	protected final void setDefaultOffset(float x, float y) {
		synchronized (this) {
			if (this.offsetX == -1 && this.offsetY == -1) {
				this.offsetX = x;
				this.offsetY = y;
				this.dirty = false;// 方便外面调用draw时,能重新生成matrix
			}
		}
	}

	/**
	 * 设置图层的偏移,在fd上的偏移
	 * 
	 * @param offsetX
	 *            x偏移
	 * @param offsetY
	 *            y偏移
	 */
	protected final void setOffset(float offsetX, float offsetY) {
		synchronized (this) {
			this.offsetX = offsetX;
			this.offsetY = offsetY;
			this.dirty = false;// 方便外面调用draw时,能重新生成matrix
		}
	}

}
