/*
 * Animates a layer linearly from the position, scale and rotation it has on the first frame inside
 * the animation's time window toward set end values, and moves its alpha and color percents from 1
 * toward the alpha end value. The start values are captured again whenever the layer leaves the
 * window and comes back.
 */
package com.lansosdk.box;

/**
 * 变换两个属性值实现动画效果; 包括透明,缩放,位移和旋转;
 * @hide
 */
public class LSOTransformAnimation extends LSOAnimationOld {
	private float alphaEnd=0.0f;
	private float scaleWidthEnd=0.0f;
	private float scaleHeightEnd=0.0f;
	private float moveXEnd=0.0f;
	private float moveYEnd=0.0f;
	/**
	 * Unlike the other end values, rotation defaults to a full turn.
	 */
	private float rotateEnd=360.0f;

	private int viewWidth;
	private int viewHeight;
	private int viewExtLeft;
	private int viewExtRight;

	private boolean needsSnapshot=true;
	private float startAlpha =1.0f;
	private float startPosX;
	private float startPosY;
	private float startScaleX;
	private float startScaleY;
	private float startRotation;

	private boolean finished=false;

	/**
	 * A non-positive time keeps the inherited duration.
	 */
	public LSOTransformAnimation(long time){
		if(time>0){
			durationUs=time;
		}
	}

	/**
	 *  设置透明结束时的值.
	 * @param endValue
	 */
	public void setAlphaEndValue(float endValue){
		alphaEnd=endValue;
	}
	public void setScaleWidthEndValue(float endValue){
		scaleWidthEnd=endValue;
	}
	public void setScaleHeightEndValue(float endValue){
		scaleHeightEnd=endValue;
	}

	public void setMoveXEndValue(float endValue){
		moveXEnd=endValue;
	}
	public void setMoveYEndValue(float endValue){
		moveYEnd=endValue;
	}
	public void setRotateEndValue(float endValue){
		rotateEnd=endValue;
	}


	@Override
	protected final void onSizeChanged(int width, int height, int extLeft, int extRight) {
		viewWidth=width;
		viewHeight=height;
		viewExtLeft=extLeft;
		viewExtRight=extRight;
	}

	@Override
	public int draw(int inputTexId, Layer filter, long presentTimeUS) {

		if(isActive(presentTimeUS)){
			if(needsSnapshot){
				startPosX=filter.getPositionX();
				startPosY=filter.getPositionY();
				startScaleX=filter.getScaleX();
				startScaleY=filter.getScaleY();
				startRotation=filter.getRotation();
				needsSnapshot=false;
			}
		}else{
			//不在动画时间内, 直接返回.
			needsSnapshot=true;
			finished=false;
			return inputTexId;
		}

		float newAlpha,newPosX,newPosY,newScaleX,newScaleY,newRotation;

		float percent=0;
		// Frames in the last 40 ms of the window set finished, which holds until the window is
		// left. Otherwise percent is elapsed over duration, snapped to 1 above 0.99; 1,000,000 us
		// into 2,000,000 us gives 0.5.
		if(finished || presentTimeUS > startTimeUs+durationUs-40*1000){
			finished=true;
			percent=0;
		}else{
			percent=(presentTimeUS - startTimeUs)/(float)durationUs;
			if(percent >0.99){ //在结束点时,一些严谨的插值可能取不到那个值;
				percent=1.0f;
			}
		}

		// Both branches of each pair below compute start plus (end minus start) times percent.
		// With alpha end 0 and percent 0.5, alpha is 0.5.
		newAlpha=1.0f-(startAlpha-alphaEnd)*percent;

		if(moveYEnd>startPosY){
			newPosY=startPosY+(moveYEnd-startPosY)*percent;
		}else{
			newPosY=startPosY -(startPosY -moveYEnd)*percent;
		}

		if(moveXEnd>startPosX){
			newPosX=startPosX+(moveXEnd-startPosX)*percent;
		}else{
			newPosX=startPosX -(startPosX -moveXEnd)*percent;
		}

		if(scaleWidthEnd>startScaleX){
			newScaleX=startScaleX+(scaleWidthEnd-startScaleX)*percent;
		}else{
			newScaleX=startScaleX -(startScaleX -scaleWidthEnd)*percent;
		}

		if(scaleHeightEnd>startScaleY){
			newScaleY=startScaleY+(scaleHeightEnd-startScaleY)*percent;
		}else{
			newScaleY=startScaleY -(startScaleY -scaleHeightEnd)*percent;
		}

		if(rotateEnd>startRotation){
			newRotation=startRotation+(rotateEnd-startRotation)*percent;
		}else{
			newRotation=startRotation -(startRotation -rotateEnd)*percent;
		}

		filter.setPosition(newPosX,newPosY);
		filter.setScale(newScaleX,newScaleY);
		filter.setRotate(newRotation);

		// Alpha exceeds 1 only when the alpha end value is above 1; it is then clamped to 1.
		if(newAlpha>1.0f){
			newAlpha=1.0f;
		}
		filter.setAlphaPercent(newAlpha);

		filter.setRedPercent(newAlpha);
		filter.setGreenPercent(newAlpha);
		filter.setBluePercent(newAlpha);

		return inputTexId;
	}

	@Override
	protected final void onReset() {

	}
}
