/*
 * Builds the model transform for a textured quad from an offset, a rotation with scale and a
 * shear, and draws it through a ColorShader. Setters write under the object lock and clear dirty.
 * buildMatrix rebuilds the cached 16-float matrix only while dirty is false and then sets it true,
 * so unchanged settings add no work per frame. draw multiplies the caller's texture matrix with
 * that cached matrix into drawMatrix, then passes it to the shader as the projection matrix with
 * the identity matrix as texture matrix.
 */
package com.lansosdk.box;

import android.opengl.Matrix;

/***
 * 使用在使用颜色着色器，渲染画面时的一些基础矩阵控制;<br>
 * , 调整位置,旋转角度等等;
 * 
 */
public final class MatrixDrawer {
    /**
     * Supplies the texture coordinate buffer; the vertex data comes from FlipTextureQuad's static
     * methods.
     */
    private FlipTextureQuad transformHelper;

    private float anchorX = 0.0f;
    private float anchorY = 0.0f;

    private float scale = 1.0f;
    private float shearX = 0;
    private float shearY = 0;
    private float rotation;

    /**
     * -1 means no offset has been set yet. setDefaultOffset applies only while both are -1, and
     * the first build replaces -1 with 0, so setDefaultOffset has no effect after the first draw.
     * A call to setOffset(-1, -1) is likewise treated as unset.
     */
    private float offsetX = -1;
    private float offsetY = -1;

    private float[] drawMatrix;

    public MatrixDrawer() {
        transformHelper = new FlipTextureQuad();
        drawMatrix = new float[16];
    }

    private float[] matrix = new float[16];
    private boolean dirty = false;

    /**
     * Order matters: identity, translation with z 0, rotation only when non-zero, then shear. At
     * rotation 0 the scale value is never applied.
     */
    private float[] buildMatrix() {
        synchronized (this) {
            if (!dirty) {
                float[] matrix = this.matrix;
                MatrixUtils.setIdentity(matrix);
                if (offsetX == -1) {
                    offsetX = 0;
                }
                if (offsetY == -1) {
                    offsetY = 0;
                }
                Matrix.translateM(matrix, 0, offsetX, offsetY, 0.0f);
                if (rotation != 0) {
                    MatrixUtils.rotate(matrix, rotation, scale);
                }
                MatrixUtils.shear(matrix, shearX, shearY);
                dirty = true;
            }
            return matrix;
        }
    }

    protected final void release() {
        transformHelper.release();
    }

    /**
     * 注意:旋转的角度 ,这里使用的角度是: <br>
     * <pre>
     * 度数; 范围是:0-360;当然其中还有360+N;90+N...这种情况...
     * </pre>
     * 
     * @param newRotation
     *            旋转的角度,度数;范围是:0-360;当然其中还有360+N;90+N...这种情况...
     */
    protected final void setRotation(float newRotation) {
        // Normalises into [0, 360): 725 becomes 5 and -90 becomes 270. Every rotation change also
        // resets scale to 1.
        synchronized (this) {
            while (newRotation >= 360) {
                newRotation -= 360;
            }
            while (newRotation < 0) {
                newRotation += 360;
            }
            this.rotation = newRotation;
            this.anchorX = 0;
            this.anchorY = 0;
            this.scale = 1.0f;
            this.dirty = false;// 方便外面调用draw时,能重新生成matrix
        }
    }

    protected final void setShear(float newShear, float newShear2) {
        synchronized (this) {
            this.shearX = newShear;
            this.shearY = newShear2;
            this.dirty = false;// 方便外面调用draw时,能重新生成matrix
        }
    }

    /**
     * A texture id of -1 is logged and the draw is skipped. The vertex count goes into the
     * shader's firstVertex parameter, which passes it to LayerShader.drawArrays.
     */
    public final void draw(ColorShader colorShader, float[] textureMatrix, int texture) {
        if(texture == -1){
            LSOLog.e(" draw GPU is error texture id -1;");
            return ;
        }
        
        float[] matrix = buildMatrix();

        MatrixUtils.multiply(drawMatrix, textureMatrix, matrix);
        colorShader.draw(drawMatrix, FlipTextureQuad.getVertexBuffer(), FlipTextureQuad.getVertexCount(), GlUtils2.IDENTITY_MATRIX, transformHelper.texCoordBuffer, texture);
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
            if (offsetX == -1 && offsetY == -1) {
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
