/*
 * Layer fed with YUV frames from a ConvertMeta and turned into a texture by a FrameConverter.
 * clampTransitionDuration creates the converter and a buffer of the output size on first use,
 * fills the buffer for the given time, converts it and stores the resulting texture id, which
 * ensureAdjustFilter returns. releaseResources frees the converter and drops the source.
 */
package com.lansosdk.box;

public final class YuvDataLayer extends LSOLayer {
    
	private Object lock = new Object();
	private  ConvertMeta source;
	private volatile boolean ready = false;

	private FrameConverter converter = null;
	private byte[] buffer = null;
	private int textureId = -1;

	private int rotation2 = 0;
	public YuvDataLayer(ConvertMeta convertMeta) {
		super(1);
		source=convertMeta;
		setAssetInfo(null,source.getWidth(), source.getHeight(),source.getDurationUs());
		setViewSize(source.getWidth(), source.getHeight(),source.getWidth(),source.getHeight());
		displayDurationUs= source.getDurationUs();
	}


	@Override
	protected  final void releaseResources() {
		super.releaseResources();
		if (converter != null) {
			converter.release();
			converter = null;
		}
		source=null;
	}


	@Override
	protected final int startRender() {
		super.startRender();
	    setScaleType(LSOScaleType.FILL_COMPOSITION);
	    return 0;
	}

	protected final void clampTransitionDuration(long getTime) {

		if (converter==null){
			                 
			int outWidth=source.getOutputWidth();
			int outHeight=source.getOutputHeight();
			converter=new FrameConverter(originalWidth,originalHeight,outWidth,outHeight);
			// One and a half bytes per pixel, as 4:2:0 YUV uses: 640x480 gives 640*480*3/2 =
			// 460800 bytes.
			buffer=MediaUtils.allocateBytes(outWidth*outHeight * 3 / 2);
			rotation2=source.getRotationAngle();   
			MediaUtils.clearYuvBuffer(buffer, outWidth, outHeight);
		}
		source.fillFrameAt(buffer,getTime);
		
		// The converter is given 360 minus the source rotation, so 90 becomes 270.
		converter.setYuvData(buffer,360-rotation2,true);
		converter.render();
		textureId=converter.getTextureId();
	}
	
    public final int ensureAdjustFilter(){
        return textureId;
    }

	

}
