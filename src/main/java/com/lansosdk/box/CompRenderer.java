/*
 * Turns Canvas drawing into a GL texture. setup creates an external OES texture, wraps it in a
 * SurfaceTexture and a Surface, and prepares a filter that fills a width x height orthographic
 * space. A frame is made by calling beginDraw, drawing on the returned Canvas, and calling endDraw
 * to post it. updateFrame then latches the posted buffer and its transform, and drawFrame renders
 * the texture. release frees the Surface, the SurfaceTexture and the texture.
 */
package com.lansosdk.box;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.view.Surface;

public final class CompRenderer implements SurfaceTexture.OnFrameAvailableListener{
	private final GlVertexBuffer vertexData = new GlVertexBuffer(GlConstants.FULL_RECTANGLE); // 顶点ByteBuffer数据
	private int[] textureIds = new int[1];  		       // Texture ID

	private float[] projectionMatrix = new float[16];	   // 投影矩阵
	private GeometryBuffer overlay = null;			       // 画布的几何数据
	private float[] transformMatrix;			
	private volatile boolean initialized = false;
	
	private int width = 0;
	private int height = 0;

	private Canvas canvas;
	private Surface surface;
	private GlFilterRenderer filter;
	private SurfaceTexture surfaceTexture;
	
	public CompRenderer(int width, int height){
		this.width = width;
		this.height = height;
	}

	/**
	 * Setups the renderer by creating various objects needed.
	 */
	protected final int setup()
	{
		// After the first call, setup returns 0 without creating anything.
		if(initialized) return 0;
		initialized = true;	

		filter = new GlFilterRenderer(vertexData);
		// 设置原始贴图宽高比例	
		filter.setTextureScale(1.0f, 1.0f);
		overlay = new GeometryBuffer();
	
		// 获得矩阵
		transformMatrix = new float[16];	
		
		// 创建纹理对象
		int[] mTextureID = textureIds;
		int[] tex = new int[1];
		GlUtils.activeTexture(GLES20.GL_TEXTURE0);
		GlUtils.genTextures(1, tex, 0);
		GlUtils.bindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, tex[0]);
		GlUtils.texParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,  GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GlUtils.texParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,  GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GlUtils.texParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,  GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GlUtils.texParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,  GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		mTextureID[0] = tex[0];
		// The Surface exists only when texture generation returned a nonzero name; otherwise
		// beginDraw returns null. The default buffer size makes the Canvas match width x height.
		if (mTextureID[0] > 0){
			surfaceTexture = new SurfaceTexture(mTextureID[0]);
			surfaceTexture.setDefaultBufferSize(width, height);
			surface = new Surface(surfaceTexture);
		}
		MatrixUtils.ortho(projectionMatrix, 0.0f, width, 0.0f, height);		
		// The quad is centred and scaled by half the size, so it spans the whole projection:
		// 720x1280 gives centre (360, 640) and half extents (360, 640).
		filter.setPosition(width / 2.0f, height / 2.0f);
		filter.setScale(width / 2.0f, height / 2.0f);
		
		return 0;
	}
	
    /**
     * Releases any currently allocated resources.
     */
    protected final void release()
    {
        if(surface!=null)
        	surface.release();
        if(surfaceTexture!=null)
        	surfaceTexture.release();  
        surface=null;
        surfaceTexture=null;
		if (textureIds[0] > 0)
		{
			GlUtils.deleteTextures(1, textureIds);
			textureIds[0] = 0;
		}
    }

	/**
	 * Begins drawing a frame.
	 */
   protected final Canvas beginDraw()
	{
		canvas = null;
		if(surface!=null){
			try{
				// Lock the buffer and get the canvas
				canvas = surface.lockCanvas(null);

				// Clear everything
				Paint paint = new Paint();
				// CLEAR mode wipes the locked buffer to transparent before the caller draws.
				// Returns null when there is no Surface or locking fails, and endDraw then posts
				// nothing.
				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
				canvas.drawPaint(paint);
			}catch (Exception e){
				LSOLog.e("error while rendering view to gl: ", e);
			}
		}
		return canvas;
   	}
	
	protected final void endDraw()
	{
		if (canvas != null && surface != null) {
			surface.unlockCanvasAndPost(canvas);
		}
		canvas = null;	
	}
	

	/**
	 * Updates the frame.
	 */
	protected final void updateFrame()
	{
        // updateTexImage needs the GL context that owns the texture to be current; the transform
        // matrix it yields is used by drawFrame.
        synchronized (surfaceTexture) {
        	surfaceTexture.updateTexImage();
        	surfaceTexture.getTransformMatrix(transformMatrix);
		}
	}

	protected final void drawFrame()
	{
		filter.draw(overlay, textureIds[0], projectionMatrix, transformMatrix);		
	}
	/**
	 * Does nothing, so the buffer is latched only when updateFrame is called.
	 */
	@Override
	public final void onFrameAvailable(SurfaceTexture arg0) {
		
	}

}
