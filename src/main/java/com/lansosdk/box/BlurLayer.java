/*
 * Background layer that crops to fill the composition, is sized to 1.4 times the view (e.g.
 * 1080x1920 becomes 1512x2688), and runs its frames through a blur filter whose strength
 * setBlurFactor sets.
 */
package com.lansosdk.box;

import com.lansosdk.LanSongFilter.LanSongBlurFilter;

/**
 * 背景模糊层.
 */
final class BlurLayer extends BaseFilterLayer{
	
	private LanSongBlurFilter blurFilter=new LanSongBlurFilter();
	private float blurFactor=0.0f;

	public BlurLayer() {
		super(9);
	}
	
	@Override
	protected final int initialize(){
		this.setScaleType(LSOScaleType.CROP_FILL_COMPOSITION);
		
		//如果背景模糊, 则要把这个背景图片适当的放大一些
		this.setSize((float) getViewWidth()*1.4f, (float) getViewHeight()*1.4f);		
		addFilter(this.blurFilter);
		return super.initialize();
	}
	
	/**
	 * 设置背景模糊的因子
	 * 默认0
	 */
	public final void setBlurFactor(float factor){
		this.blurFactor=factor;
		blurFilter.setBlurFactor(factor);
	}
	public final float getBlurFactor(){
		return this.blurFactor;
	}

}
