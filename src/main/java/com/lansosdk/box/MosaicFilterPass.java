/*
 * Runs a LanSongMosaicRectFilter over an input texture, drawing a quad over the whole viewport
 * into an offscreen texture and returning that texture's id. When the pass is off, the input id
 * comes back unchanged. The GL program is built on the first enabled draw. The framebuffer,
 * texture and renderbuffer are rebuilt whenever the input size changes, so calls must come from
 * the thread that owns the GL context. Pixel width and mosaic rectangle go straight to the filter.
 * release deletes the GL objects and destroys the filter, leaving mosaicFilter null.
 */
package com.lansosdk.box;

import android.opengl.GLES30;

import com.lansosdk.LanSongFilter.LanSongMosaicRectFilter;

import java.nio.FloatBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

public final class MosaicFilterPass{

    /**
     * Corners of clip space in bottom-left, bottom-right, top-left, top-right order; textureCoords
     * lists the matching texture corners in the same order.
     */
    private static final float[] vertexCoords = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,
    };

    private static final float[] textureCoords = {
            0.0f, 0.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f,
    };

    private static final FloatBuffer vertexBuffer = GlUtils2.toFloatBuffer(vertexCoords);
    private static final FloatBuffer textureBuffer = GlUtils2.toFloatBuffer(textureCoords);
    private int[] framebuffers;
    private int[] textures;
    private int[] renderbuffers;

    private final String fragmentHeader =
            "precision mediump float;\n" +
                    "uniform sampler2D inputImageTexture;\n";

     private int    programId = -1;
    private int positionHandle;
    private int texCoordHandle;

    private LanSongMosaicRectFilter mosaicFilter=new LanSongMosaicRectFilter();
      /**
       * The pass draws only while this is true and the filter's disableFilter flag is false;
       * otherwise drawTexture returns its input.
       */
      public AtomicBoolean enabled =new AtomicBoolean(false);


    private FloatBuffer vertexBufferRef = vertexBuffer;
    private int coordsPerVertex = 2;
    /**
     * Two floats of 4 bytes give an 8-byte stride, and 8 coordinates give 4 vertices.
     */
    private int vertexStride = coordsPerVertex << 2;
    private int vertexCount = vertexCoords.length
            / coordsPerVertex;

    private int texStride  =4 * 2;

    public final float getPixelWidth() {
        return mosaicFilter.getPixelWidth();
    }

    /**
     * These start at -1, so the first draw never matches the input size and always allocates
     * buffers.
     */
    private int width=-1;
    private int height=-1;

    private void deleteBuffers() {
        if (this.framebuffers != null) {
            GlUtils.glDeleteFramebuffers(1, this.framebuffers, 0);
            this.framebuffers = null;
        }
        if (this.textures != null) {
            GlUtils.deleteTextures(1, this.textures);
            this.textures = null;
        }
        if (this.renderbuffers != null) {
            GlUtils.glDeleteRenderbuffers(1, this.renderbuffers, 0);
            this.renderbuffers = null;
        }
    }
    protected final int drawTexture( int   inputWidth,int inputHeight,int inputTexture){

        if(mosaicFilter!=null && mosaicFilter.disableFilter){
            return inputTexture;
        }
        if(enabled.get()==false){
            return inputTexture;    
        }

        // The program is built once. A filter not yet initialised gets a program compiled from its
        // vertex shader and from fragmentHeader followed by its fragment body. An initialised
        // filter lends its existing program id.
        if(programId==-1 && mosaicFilter.disableFilter==false){

            if(mosaicFilter.isInited()==false){

                String frag= fragmentHeader+mosaicFilter.getFragmentShader();

                programId = GlUtils2.createProgram(mosaicFilter.getVertexShader(),frag);

                mosaicFilter.init(programId);
                // On the first draw the size may still be -1; the size call made on every draw
                // below corrects it.
                mosaicFilter.onOutputSizeChanged(this.width,this.height);
            }else{
                programId =mosaicFilter.getProgramId();
            }
            positionHandle = GlUtils.getAttribLocation(this.programId, "position");
            texCoordHandle = GlUtils.getAttribLocation(this.programId, "inputTextureCoordinate");
        }
        // A size change frees the old objects and allocates a new RGBA texture at the new size
        // with no initial data, so texture ids returned earlier become invalid.
        if(inputWidth!=this.width || inputHeight!=this.height ){
            this.width  = inputWidth;
            this.height = inputHeight;
            this.deleteBuffers();

            final int _width = this.width;
            final int _height = this.height;

            if (this.framebuffers != null) {
                GlUtils.glDeleteFramebuffers(1, this.framebuffers, 0);
                this.framebuffers = null;
            }
            if (this.textures != null) {
                GlUtils.deleteTextures(1, this.textures);
                this.textures = null;
            }
            if (this.renderbuffers != null) {
                GlUtils.glDeleteRenderbuffers(1, this.renderbuffers, 0);
                this.renderbuffers = null;
            }

            this.framebuffers = new int[1];
            this.textures = new int[1];
            this.renderbuffers = new int[1];

            GlUtils.genFramebuffers(this.framebuffers, 0);
            GlUtils.genRenderbuffers(this.renderbuffers);

            GlUtils.genTextures(1, this.textures, 0);
            GlUtils.bindFramebuffer(this.framebuffers[0]);
            GlUtils.activeTexture( GLES30.GL_TEXTURE0);

            GlUtils.bindTexture( GLES30.GL_TEXTURE_2D, this.textures[0]);
            GlUtils.uploadTexture( GLES30.GL_RGBA, _width, _height, GLES30.GL_RGBA, GLES30.GL_UNSIGNED_BYTE, null);

            GlViewport.attachTarget( _width, _height, this.textures[0], this.renderbuffers[0]);
        }

        // Rendering goes into the pass's own framebuffer at its own size, and GlViewport.reset is
        // called once the draw is done.
        GlViewport.bindFramebuffer( this.framebuffers[0] );
        GlViewport.setSize(this.width ,this.height);

        FloatBuffer vertex_buffer_ref = vertexBuffer;
        int vertext_count = this.vertexCount;
        int coordPerVertex = this.coordsPerVertex;
        int vertex_stride = this.vertexStride;

        FloatBuffer texture_buffer_ref = textureBuffer;
        int texture_stride = this.texStride;

        GlUtils.useProgram(programId);

//        uniform
        if (mosaicFilter != null) {
            // Runs after useProgram, so the filter's queued uniform updates target this program.
            mosaicFilter.runLayerdingOnDrawTasks();
        }
//      set texture
        GlUtils.activeTexture( GLES30.GL_TEXTURE0);
        // The input is sampled from texture unit 0.
        GlUtils.bindTexture( GLES30.GL_TEXTURE_2D, inputTexture);
//      set attribute
        GlUtils.enableVertexAttribArray(positionHandle);
        GlUtils.glVertexAttribPointer(positionHandle, coordPerVertex,  GLES30.GL_FLOAT, false, vertex_stride, vertex_buffer_ref);

        GlUtils.enableVertexAttribArray(texCoordHandle);
        GlUtils.glVertexAttribPointer(texCoordHandle, 2,  GLES30.GL_FLOAT, false, texture_stride, texture_buffer_ref);

//      onOutputSizeChanged
        if(mosaicFilter !=null){
            // The size is pushed on every draw, before the filter's pre-draw hook and the draw
            // call.
            mosaicFilter.onOutputSizeChanged(this.width, this.height);

            mosaicFilter.onDrawArraysPre();
        }
        LayerShader.drawArrays(vertext_count);
        if(mosaicFilter!=null){
            mosaicFilter.onDrawArraysAfter();
        }

//      disable
        GlUtils.disableVertexAttribArray(positionHandle);
        GlUtils.disableVertexAttribArray(texCoordHandle);

        GlUtils.bindTexture( GLES30.GL_TEXTURE_2D, 0);
        GlUtils.useProgram(0);
        GlViewport.reset();
        // The caller gets the pass's own texture, which the next draw reuses and which is freed on
        // a resize or on release.
        return this.textures[0];
    }
    public MosaicFilterPass(){

    }
    public final void setPixelWidth(float pixelWidth){
        mosaicFilter.setPixelWidth(pixelWidth);
    }
    public final void setMosaicRect(final float x, final float y, final float width, final float height){
        mosaicFilter.setMosaicRect(x, y, width, height);
    }

    public final LanSongMosaicRectFilter getFilter(){
        return mosaicFilter;
    }

    /**
     * Must run on the GL thread; afterwards the filter reference is null.
     */
    protected final void release(){
        if (this.programId != -1) {
            GlUtils.glDeleteProgram(this.programId);
            this.programId = -1;
        }
        this.deleteBuffers();
        if(mosaicFilter!=null){
            mosaicFilter.onDestroy();
        }
        mosaicFilter=null;
    }
}
