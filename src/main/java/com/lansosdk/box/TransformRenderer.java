/*
 * Draws a texture into its own FrameBuffer through an AdvancedMatrixDrawer and a CropColorShader,
 * using a projection that spans the target's width and height. Center, rotation, flip and canvas
 * size go to the drawer, and colour settings go to the shader. The FrameBuffer exists only after
 * resize or reinitialize, and renderTexture returns -1 until then. resize keeps the center at the
 * same fraction of the new size.
 */
package com.lansosdk.box;

public final class TransformRenderer {
	
	private float[] mvpMatrix = new float[16];
	
	private AdvancedMatrixDrawer scene = null;
	
	private CropColorShader effect=null;
	
	private FrameBuffer fbo = null;
	
	private float canvasWidth,canvasHeight;
	
	private int width, height;
	
	/**
	 * Center in pixels, with y measured from the top; setCenter flips y before passing it on.
	 */
	private float centerX,centePxY;

	private float rotation = 0f;
	
	/**
	 * Also read by setSize, which reapplies the crop when the canvas size changes.
	 */
	private boolean cropping = false;
	
	/**
	 * exposure, contrast, gamma and sharpness are stored by their setters and forwarded to the
	 * shader's setAlpha, setRed, setGreen and setBlue respectively.
	 */
	private float exposure = 1f;
	
	private float contrast = 1f;
	
	private float gamma = 1f;
	
	private float sharpness = 1f;
	

	public TransformRenderer(int viewWidth,int viewHeight,int width, int height) {
		this.canvasWidth=viewWidth;
		this.canvasHeight=viewHeight;
		this.width = width;
		this.height = height;

		
		MatrixUtils.orthoMatrix(this.mvpMatrix, 0.0f, (float) width, 0.0f, (float) height);
		
		this.scene = new AdvancedMatrixDrawer();
		
		this.centerX=width/2.0f;
		this.centePxY=height/2.0f;
		this.rotation=0f;
		this.scene.setDefaultOffset(this.centerX, this.centePxY);
		this.scene.setShear(this.canvasWidth, this.canvasHeight);

		this.effect=new CropColorShader();
	}
	
	
	
	public final int getWidth() { return this.width; }

	protected final int renderTexture(int textureID) {
		if (this.fbo != null) {
			// After drawing, framebuffer 0 is rebound so later drawing goes to the default target.
			this.fbo.bind();
			this.scene.draw(this.effect, this.mvpMatrix, textureID);
			GlUtils.bindFrameBuffer(0);
			return this.fbo.getTextureId();
		} else {
			return -1;
		}
	}

	public final void setRotation(float r) {
		this.rotation = r;
		
		// Normalises to the range 0 up to but not including 360 for the drawer; for example, -30
		// becomes 330 and 725 becomes 5. The field keeps the raw value.
		while(r>=360){
			r=r-360;
		}
		while(r<0){
			r=r+360;
		}
		this.scene.setRotation(r);
		
	}

	public final void setSize(float width, float height) {
		
		this.canvasWidth=width;
		this.canvasHeight=height;
		     
		this.scene.setShear(this.canvasWidth, this.canvasHeight);
		    
		if(cropping){
		    // The width cancels out, so tempdim is 8/1280 = 0.00625 and the crop is (0.00625,
		    // 0.99375, 0.00625, 0.99375).
		    float tempdim = 8.0f *this.canvasWidth / 1280.0f/this.canvasWidth;
		    float tempdim2 =  1.0f-tempdim;
		    float tempdim3 = (1.0f-(1.0f-tempdim-tempdim)) / 2.0f;
		    float tempdim4 =  tempdim3+(1.0f-tempdim-tempdim);
			this.effect.setCrop(tempdim, tempdim2, tempdim3,tempdim4); 
		}
	}

	public final void setBackgroundColor(float r, float g, float b) {
		if (this.effect != null) { this.effect.setColorParams(r, g, b,1.0f);  }
	}

	public final void setColorRange(float fromR, float fromG, float fromB, float toR) {
		if (this.fbo != null) this.fbo.setColorRange(fromR, fromG, fromB, toR);
	}

	protected final void resize(int width, int height) {
		if (this.fbo != null) {
			this.fbo.release();
			this.fbo = null;
		}
		
		// Center as a fraction of the old size; for example, 320 of 640 gives 0.5, which becomes
		// 640 at a new width of 1280.
		float dx = this.centerX / (float) this.width;
		float dy = this.centePxY / (float) this.height;

		this.width = width;
		this.height= height;
		this.centerX=this.width*dx;
		this.centePxY=this.height*dy;	
	
		// Recomputes the drawer offset, since the y flip depends on the new height.
		this.setCenter(this.centerX, this.centePxY);
		
		MatrixUtils.orthoMatrix(this.mvpMatrix, 0.0f, (float) this.width, 0.0f, (float) this.height);

		this.fbo =new FrameBuffer(width, height);
	}

	public final void setCropping(boolean cropping) {
		this.cropping = cropping;
		if(cropping){
		    // Same arithmetic as setSize, with the drawer's shear width cancelling out, so the
		    // crop is again (0.00625, 0.99375, 0.00625, 0.99375).
		    float tempdim = 8.0f * this.scene.getShearX() / 1280.0f/this.scene.getShearX();
		    float tempdim2 =  1.0f-tempdim;
		    float tempdim3 = (1.0f-(1.0f-tempdim-tempdim)) / 2.0f;
		    float tempdim4 =  tempdim3+(1.0f-tempdim-tempdim);
			this.effect.setCrop(tempdim, tempdim2, tempdim3,tempdim4); 
		}else{
			this.effect.setCrop(0f, 0f, 0f, 0f);
		}
	}

	protected final void setFlip(boolean h,boolean v) {
		this.scene.setFlip(h,v);
	}

	public final int getHeight() {
		return this.height;
	}

	public final void setExposure(float exposure) {
		this.exposure = exposure;
		if (this.effect != null) { this.effect.setAlpha(exposure); }
	}

	public final void setCenter(float x, float y) {
		this.centerX = x;
		this.centePxY = y;
		// Flips y against the height; for example, with a height of 720, y = 100 becomes 620.
		float yScale =this.height;
		
		float real_x=x;
		float real_y=yScale-y;
		 
		 this.scene.setOffset(real_x, real_y);
	}

	public final void setClearColor(float r, float g, float b, float a) {
		if (this.effect != null) {
			// Overwrites any crop set by setCropping or setSize with these four values.
			this.effect.setCrop(r, g, b, a);
			this.effect.setColorParams(0.0f, 0.0f, 0.0f, 0f);
		}
	}

	public final void reinitialize() {
		this.effect.create();
		this.fbo =new FrameBuffer(this.width, this.height);
	}

	public final void setContrast(float contrast) {
		this.contrast = contrast;
		if (this.effect != null) { this.effect.setRed(contrast); }
	}

	public final void draw() {
		this.scene.release();
	}

	public final void setGamma(float gamma) {
		this.gamma = gamma;
		if (this.effect != null) { this.effect.setGreen(gamma); }
	}

	protected final void flush() {		
		this.scene.releaseAll();
	}

	public final void setSharpness(float sharpness) {
		this.sharpness = sharpness;
		if (this.effect != null) { this.effect.setBlue(sharpness); }
	}


	public final float getCenterX() {
		return this.centerX;
	}

	public final float getCenterY() {
		return this.centePxY;
	}

	
	public final void release() {
		if (this.fbo != null) {
			this.fbo.destroy();
			this.fbo = null;
		}
		if (this.effect != null) {
			this.effect.release();
			this.effect = null;
		}
	}
}
