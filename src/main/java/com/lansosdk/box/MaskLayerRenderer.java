/*
 * Draws a textured quad with a LayerShader program and feeds it per-layer uniforms: opacity and
 * RGB multipliers, a circle or rectangle region chosen by two flags, and edge/feather parameters.
 * Setters may run on another thread and write fields under the object lock; draw() reads them
 * under the same lock while uploading, so changes show on the next draw. setSize derives the
 * aspect ratio and the scaled size from the input dimensions. A uniform handle of -1 means the
 * shader lacks that uniform, and setters guarded by such a handle ignore their input.
 */
package com.lansosdk.box;

import android.graphics.PointF;

import java.nio.FloatBuffer;

/**
 *
 *蒙版
 */

public final class MaskLayerRenderer {

    private int inputWidth;
    private int inputHeight;
    /**
     * Set by setFeather and setEdge. draw() uploads the feather, size, offset, scale and
     * alpha-range uniforms only while this is true and then clears it, so none of them is sent
     * before one of those setters runs.
     */
    private boolean dirty;
    private final String fragmentSource = "precision mediump float;\nuniform sampler2D inputImageTexture;\n";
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
    /**
     * Input height divided by width, set by setSize; stays 1 until positive sizes are given.
     */
    private float ratio = 1f;
    private float rectLeft = 0.25f;
    private float rectRight = 0.75f;
    private float rectTop = 0.25f;
    private float rectBottom = 0.75f;
    /**
     * After a successful setRect or setCircle exactly one of rectFlag and circleFlag is 1; both
     * start at 0 and a rejected setRect sets both back to 0.
     */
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
    /**
     * baseSize multiplied by width / height, kept in step by setFeather and setSize.
     */
    private float scaledSize = 0.01f;
    private float feather = 0.01f;
    private float offsetX = 1f;
    private float offsetY = 0f;
    private float scale = 0f;
    private float alphaRange = 1f;
    private int programHandle;
    private int positionHandle;
    private int texCoordHandle;
    private int projectionHandle;
    private int textureMatrixHandle;
    private int uTexMatrix2Handle;

    public MaskLayerRenderer() {
        this.dirty = false;
        // A result of 0 means the program could not be built; every handle then keeps its initial
        // value.
        this.programHandle = LayerShader.createProgram(0);

        if (this.programHandle == 0) {
            LSOLog.e( "Unable to create program");
        } else {
            this.positionHandle = LayerShader.getPostion(this.programHandle);
            this.texCoordHandle = LayerShader.getTexCoord(this.programHandle);
            this.projectionHandle = LayerShader.getPMatrix(this.programHandle);
            this.textureMatrixHandle = LayerShader.getTMatrix(this.programHandle);
            this.uTexMatrix2Handle = GlUtils.glGetUniformLocation(this.programHandle, "uTexMatrix2");
            this.alphaHandle = LayerShader.getAlphaHandler(this.programHandle);
            // Negative locations become -1 because the setters and draw() skip a uniform only when
            // its handle is exactly -1.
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
     * Sets alpha and all three color multipliers to one value, overwriting earlier setRed,
     * setGreen or setBlue calls. For example, setRed(0.5f) followed by setOpacity(0.8f) leaves red
     * at 0.8. The call is ignored when the shader has no alpha uniform.
     */
    public final void setOpacity(float opacity) {
        if (this.alphaHandle != -1) {
            synchronized (this) {
                this.alpha = opacity;
                this.red = opacity;
                this.green = opacity;
                this.blue = opacity;
            }
        }

    }

    /**
     * Takes coordinates in the same units as the 0.25..0.75 defaults. A valid rectangle turns the
     * rectangle mask on and the circle off. A missing handle, right < left or bottom < top (for
     * example left 0.6 with right 0.4) turns both masks off and logs.
     */
    protected final void setRect(float left, float right, float top, float bottom) {
        if (this.rectLeftHandle != -1 && this.rectBottomHandle != -1 && right >= left && bottom >= top) {
            synchronized (this) {
                this.rectLeft = left;
                this.rectRight = right;
                this.rectTop = top;
                this.rectBottom = bottom;
                this.rectFlag = 1f;
                this.circleFlag = 0f;
            }
        } else {
            this.rectFlag = 0f;
            this.circleFlag = 0f;
            LSOLog.e("set rect image error!");
        }

    }

    /**
     * Unlike setEdge, this sets baseSize and recomputes scaledSize = baseSize * width / height;
     * for example 0.02 on 1280x720 gives about 0.0356. Without positive dimensions from setSize,
     * scaledSize keeps its old value until setSize recomputes it. The feather field is not
     * changed.
     */
    protected final void setFeather(float baseSize, float offsetX, float offsetY, float scale, float alphaRange) {
        synchronized (this) {
            this.baseSize = baseSize;
            if (this.inputHeight > 0 && this.inputWidth > 0) {
                float ratio = (float) this.inputWidth / (float) this.inputHeight;
                this.scaledSize = baseSize * ratio;
            }

            this.offsetX = offsetX;
            this.offsetY = offsetY;
            this.scale = scale;
            this.alphaRange = alphaRange;
            this.dirty = true;
        }
    }

    /**
     * Requires a radius >= 0 and a center with x and y strictly above 0, so a center on the left
     * or top edge is rejected. A rejected call only logs and, unlike setRect, leaves both flags
     * unchanged. The point is copied, so later changes to the caller's PointF have no effect.
     */
    protected final void setCircle(float circleRadius, PointF circleCenter) {
        if (this.circleCenterHandle != -1 && (double)circleRadius >= 0.0D && circleCenter != null && (double)circleCenter.x > 0.0D && (double)circleCenter.y > 0.0D) {
            synchronized (this) {
                this.circleCenter = new PointF(circleCenter.x, circleCenter.y);
                this.circleRadius = circleRadius;
                this.circleFlag = 1f;
                this.rectFlag = 0f;
            }
        } else {
            LSOLog.e("set circle image error!");
        }
    }

    /**
     * Example: 1280x720 gives ratio 720 / 1280 = 0.5625 and, with the default baseSize, scaledSize
     * 0.02 * 1280 / 720 ≈ 0.0356. Zero or negative sizes are stored but leave ratio and scaledSize
     * unchanged.
     */
    protected final void setSize(int inputWidth, int inputHeight) {
        this.inputWidth = inputWidth;
        this.inputHeight = inputHeight;
        if(this.inputHeight > 0 && this.inputWidth > 0){
            this.frameOffset = 0;
            this.ratio = (float) this.inputHeight / (float)this.inputWidth;
            this.scaledSize = this.baseSize * ((float) this.inputWidth / (float) this.inputHeight);
        }
    }

    /**
     * Uploads the current uniforms, binds the texture on unit 0, points the position and
     * texture-coordinate attributes at the given float buffers and draws vertexCount vertices.
     * Afterwards it disables the attributes and unbinds the texture and program, so no bindings
     * carry into the next GL user. Needs the context the program was created in.
     */
    public final void draw(float[] projectionM, FloatBuffer vertexBuffer, int vertexCount, int coordsPerVertex, int vertexStride, float[] textureMatrix, FloatBuffer texBuffer, int texture, int texStride) {
        GlUtils.glUseProgram(this.programHandle);
        // Each group of fields is read under the object lock, so a setter on another thread cannot
        // be seen half-applied within that group.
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

        // Only the circle handles are checked here, but the ratio and rectangle uniforms go out in
        // the same block; GL ignores uploads to location -1.
        if (this.circleCenterHandle != -1 && this.circleRadiusHandle != -1) {
            synchronized (this) {
                float[] centerLocation = new float[]{this.circleCenter.x, this.circleCenter.y};
                GlUtils.glUniform2fv(this.circleCenterHandle, centerLocation);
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

        synchronized (this) {
            // Uniform values stay in the program between draws, so uploading them only after a
            // change keeps them current unless other code changes them.
            if (this.dirty) {
                if (this.featherHandle != -1 && this.offsetXHandle != -1) {
                    GlUtils.glUniform1f(this.featherHandle, this.feather);
                    GlUtils.glUniform1f(this.baseSizeHandle, this.baseSize);
                    GlUtils.glUniform1f(this.scaledSizeHandle, this.scaledSize);
                    GlUtils.glUniform1f(this.offsetXHandle, this.offsetX);
                    GlUtils.glUniform1f(this.offsetYHandle, this.offsetY);
                    GlUtils.glUniform1f(this.scaleHandle, this.scale);
                    GlUtils.glUniform1f(this.alphaRangeHandle, this.alphaRange);
                }
                this.dirty = false;
            }
        }

        // 33984 is GL_TEXTURE0 and 3553 is GL_TEXTURE_2D, so the input is sampled from texture
        // unit 0.
        GlUtils.glActiveTexture(33984);
        GlUtils.glBindTexture(3553, texture);
        GlUtils.glUniformMatrix4fv(this.projectionHandle, projectionM);
        GlUtils.glUniformMatrix4fv(this.textureMatrixHandle, textureMatrix);
        GlUtils.glEnableVertexAttribArray(this.positionHandle);
        // 5126 is GL_FLOAT; positions use coordsPerVertex floats and texture coordinates two
        // floats per vertex.
        GlUtils.glVertexAttribPointer(this.positionHandle, coordsPerVertex, 5126, false, vertexStride, vertexBuffer);
        GlUtils.glEnableVertexAttribArray(this.texCoordHandle);
        GlUtils.glVertexAttribPointer(this.texCoordHandle, 2, 5126, false, texStride, texBuffer);
        LayerShader.drawArrays(vertexCount);
        GlUtils.glDisableVertexAttribArray(this.positionHandle);
        GlUtils.glDisableVertexAttribArray(this.texCoordHandle);
        GlUtils.glBindTexture(3553, 0);
        GlUtils.glUseProgram(0);
    }


     /**
      * Works like setFeather but sets the feather width instead of baseSize and leaves scaledSize
      * alone. Both mark the edge uniforms for upload on the next draw.
      */
     protected final void setEdge(float feather, float offsetX, float offsetY, float scale, float alphaRange) {
        synchronized (this) {
            this.feather = feather;
            this.offsetX = offsetX;
            this.offsetY = offsetY;
            this.scale = scale;
            this.alphaRange = alphaRange;
            this.dirty = true;
        }
    }

    /**
     * Ignored when the shader has no red uniform; a later setOpacity overwrites it. setGreen and
     * setBlue below follow the same rule.
     */
    public final void setRed(float red) {
        if (this.redHandle != -1) {
            synchronized (this) {
                this.red = red;
            }
        }

    }

    public final void setGreen(float green) {
        if (this.greenHandle != -1) {
            synchronized (this) {
                this.green = green;
            }
        }

    }

    public final void setBlue(float blue) {
        if (this.blueHandle != -1) {
            synchronized (this) {
                this.blue = blue;
            }
        }
    }
    
}
