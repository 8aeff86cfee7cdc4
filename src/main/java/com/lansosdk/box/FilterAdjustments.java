/*
 * Keeps nine pixel adjustment filters in a fixed chain and turns level values into filter
 * parameters. applyFilters passes one pixel value through every node in list order. Each level
 * treats 1 as neutral: exactly 1 disables the filter, levels from 0 to 1 move its parameter from a
 * minimum up to a default, and levels above 1 up to 2 move it from the default to a maximum.
 * Levels outside 0..2 are stored but leave the filter as it was, except for vignette, which
 * accepts any value other than 1.
 */
package com.lansosdk.box;

import com.lansosdk.LanSongFilter.LanSongBrightnessFilter;
import com.lansosdk.LanSongFilter.LanSongContrastFilter;
import com.lansosdk.LanSongFilter.LanSongExposureFilter;
import com.lansosdk.LanSongFilter.LanSongHueFilter;
import com.lansosdk.LanSongFilter.LanSongSaturationFilter;
import com.lansosdk.LanSongFilter.LanSongSharpenFilter;
import com.lansosdk.LanSongFilter.LanSongVignetteFilter;
import com.lansosdk.LanSongFilter.LanSongWhiteBalanceFilter;

import java.util.ArrayList;
import java.util.List;

public final class FilterAdjustments {

	/**
	 * Nodes wrap the filter objects below, and the setters change those same objects in place, so
	 * the list never needs rebuilding.
	 */
	private List<FilterNode> filters;	
	
	/**
	 * Every level starts at 1, matching the filters being created disabled.
	 */
	private float brightnessLevel = 1;
	private float contrastLevel = 1;
	private float saturationLevel = 1;
	private float temperatureLevel = 1;
	private float hueLevel = 1;
	private float exposureLevel = 1;
	private float sharpnessLevel = 1;
	private float vignetteLevel = 1;
	private float secondBrightnessLevel = 1;
	
	/**
	 * Two separate brightness instances: brightnessFilter runs first in the chain and
	 * secondBrightnessFilter last, each with its own level.
	 */
	private LanSongBrightnessFilter brightnessFilter;
	private LanSongContrastFilter contrastFilter;
	private LanSongSaturationFilter saturationFilter;
	private LanSongWhiteBalanceFilter whiteBalanceFilter;
	private LanSongHueFilter hueFilter;
	private LanSongExposureFilter exposureFilter;
	private LanSongVignetteFilter vignetteFilter;
	private LanSongBrightnessFilter secondBrightnessFilter;
	private LanSongSharpenFilter sharpenFilter;

	public FilterAdjustments() {
		filters = new ArrayList<FilterNode>();
		
		brightnessFilter = new LanSongBrightnessFilter();
		contrastFilter = new LanSongContrastFilter();
		saturationFilter = new LanSongSaturationFilter();
		
		whiteBalanceFilter = new LanSongWhiteBalanceFilter();
		hueFilter = new LanSongHueFilter();
		
		exposureFilter = new LanSongExposureFilter();
		vignetteFilter = new LanSongVignetteFilter();
		secondBrightnessFilter = new LanSongBrightnessFilter();
		sharpenFilter  = new LanSongSharpenFilter();
		
		// Every filter stays disabled until a setter enables it.
		brightnessFilter.disableFilter = true;
		contrastFilter.disableFilter = true;
		saturationFilter.disableFilter = true;
		whiteBalanceFilter.disableFilter = true;
		hueFilter.disableFilter = true;
		exposureFilter.disableFilter = true;
		vignetteFilter.disableFilter = true;
		secondBrightnessFilter.disableFilter = true;
		sharpenFilter.disableFilter = true;

		// List order is the order of application: sharpen runs before vignette, and the second
		// brightness filter runs last.
		filters.add(new FilterNode(brightnessFilter));
		filters.add(new FilterNode(contrastFilter));
		filters.add(new FilterNode(saturationFilter));
		filters.add(new FilterNode(whiteBalanceFilter));
		filters.add(new FilterNode(hueFilter));
		filters.add(new FilterNode(exposureFilter));
		filters.add(new FilterNode(sharpenFilter));
		filters.add(new FilterNode(vignetteFilter));
		filters.add(new FilterNode(secondBrightnessFilter));
	}

	public final float getBrightnessLevel() {
		return brightnessLevel;
	}

	/**
	 * Each node receives the previous node's output, so the result depends on the list order set
	 * in the constructor.
	 */
	protected final int applyFilters(int x, int y, int rgba, long timeUs) {
		for (FilterNode node : filters) {
			rgba = node.apply(x, y, rgba, timeUs);
		}
		return rgba;
	}

	protected final void setBrightnessLevel(float brightnessLevel) {
		// The field accepts any value, but only 1, 0..1 and 1..2 change the filter; 2.5, for
		// example, leaves the previous setting and enabled state.
		this.brightnessLevel = brightnessLevel;

		// Exact float compare: 0.999 is not treated as neutral, and it enables the filter with a
		// value just below the default.
		if (this.brightnessLevel == 1f) {  //设置1的时候. 因为原始值是1
			brightnessFilter.disableFilter = true;
		} else if (this.brightnessLevel < 1.0f && this.brightnessLevel >= 0f) { //设置0-1之间.
			// Linear from minimum to default: level 0 gives minValue, 0.5 the midpoint, and values
			// approach defaultValue as the level nears 1.
			brightnessFilter.setBrightness(brightnessFilter.minValue + (brightnessFilter.defaultValue - brightnessFilter.minValue) * brightnessLevel);
			brightnessFilter.disableFilter = false;
		} else if(this.brightnessLevel > 1.0f && this.brightnessLevel <= 2f) { //亮度设置1-2时.
			// Level 1.5 lands halfway between defaultValue and maxValue, and 2 gives maxValue.
			brightnessFilter.setBrightness(brightnessFilter.defaultValue + (brightnessFilter.maxValue - brightnessFilter.defaultValue) * (brightnessLevel-1.0f));
			brightnessFilter.disableFilter = false;
		}
	}

	public final float getContrastLevel() {
		return contrastLevel;
	}

	protected final void setContrastLevel(float contrastLevel) {
		this.contrastLevel = contrastLevel;

		if (this.contrastLevel == 1f) {
			contrastFilter.disableFilter = true;
		} else if (this.contrastLevel < 1.0f && this.contrastLevel>=0) {
			// Same mapping as brightness, over the contrast filter's own minimum, default and
			// maximum.
			contrastFilter.setContrast(contrastFilter.minValue + (contrastFilter.defaultValue - contrastFilter.minValue) * contrastLevel);
			contrastFilter.disableFilter = false;
		} else if (this.contrastLevel > 1.0f && this.contrastLevel<=2f) {
			contrastFilter.setContrast(contrastFilter.defaultValue + (contrastFilter.maxValue - contrastFilter.defaultValue) * (contrastLevel-1.0f));
			contrastFilter.disableFilter = false;
		}
	}

	public final float getSaturationLevel() {
		return saturationLevel;
	}

	protected final void setSaturationLevel(float saturationLevel) {
		this.saturationLevel = saturationLevel;
		if (this.saturationLevel == 1f) {
			saturationFilter.disableFilter = true;
		} else if (this.saturationLevel < 1.0f && this.saturationLevel >= 0) {
			// Level 0 gives the saturation filter's minValue, and 0.25 moves a quarter of the way
			// toward its default.
			saturationFilter.setSaturation(saturationFilter.minValue + (saturationFilter.defaultValue - saturationFilter.minValue) * saturationLevel);
			saturationFilter.disableFilter = false;
		} else if (this.saturationLevel > 1.0f && this.saturationLevel <= 2 ) {
			saturationFilter.setSaturation(saturationFilter.defaultValue + (saturationFilter.maxValue - saturationFilter.defaultValue) * (saturationLevel-1.0f));
			saturationFilter.disableFilter = false;
		}
	}

	public final float getTemperatureLevel() {
		return temperatureLevel;
	}

	protected final void setTemperatureLevel(float temperatureLevel) {
		this.temperatureLevel = temperatureLevel;
		if (this.temperatureLevel == 1f) {
			whiteBalanceFilter.disableFilter = true;
		} else if(this.temperatureLevel < 1.0f && this.temperatureLevel >= 0) {
			// Uses the white balance filter's temperature range only; its other settings are not
			// touched here.
			whiteBalanceFilter.setTemperature(whiteBalanceFilter.minTemperatureValue+ (whiteBalanceFilter.defaultTemperatureValue-whiteBalanceFilter.minTemperatureValue) * temperatureLevel);
			whiteBalanceFilter.disableFilter = false;
		} else if (this.temperatureLevel > 1.0f && this.temperatureLevel <= 2) {
			whiteBalanceFilter.setTemperature(whiteBalanceFilter.defaultTemperatureValue+ (whiteBalanceFilter.maxTemperatureValue-whiteBalanceFilter.defaultTemperatureValue) * (temperatureLevel-1.0f));
			whiteBalanceFilter.disableFilter = false;
		}
	}

	public final float getHueLevel() {
		return hueLevel;
	}

	protected final void setHueLevel(float hueLevel) {
		this.hueLevel = hueLevel;
		if (this.hueLevel == 1f) {
			hueFilter.disableFilter = true;
		} else if (this.hueLevel < 1.0f && this.hueLevel >= 0) {
			hueFilter.setHue(exposureFilter.minValue + (exposureFilter.defaultValue - exposureFilter.minValue) * hueLevel);
			hueFilter.disableFilter = false;
		} else if (this.hueLevel > 1.0f && this.hueLevel <= 2) {
			hueFilter.setHue(exposureFilter.defaultValue + (exposureFilter.maxValue - exposureFilter.defaultValue) * (hueLevel-1.0f));
			hueFilter.disableFilter = false;
		}
	}

	public final float getExposureLevel() {
		return exposureLevel;
	}

	protected final void setExposureLevel(float exposureLevel) {
		this.exposureLevel = exposureLevel;
		if (this.exposureLevel == 1f) {
			exposureFilter.disableFilter = true;
		} else if (this.exposureLevel < 1.0f && this.exposureLevel >= 0) {
			// Level 0.5 sets exposure halfway between its minValue and defaultValue.
			exposureFilter.setExposure(exposureFilter.minValue + (exposureFilter.defaultValue - exposureFilter.minValue) * exposureLevel);
			exposureFilter.disableFilter = false;
		} else if (this.exposureLevel > 1.0f && this.exposureLevel <= 2) {
			exposureFilter.setExposure(exposureFilter.defaultValue + (exposureFilter.maxValue - exposureFilter.defaultValue) * (exposureLevel-1.0f));
			exposureFilter.disableFilter = false;
		}
	}

	public final float getSharpnessLevel() {
		return sharpnessLevel;
	}

	protected final void setSharpnessLevel(float sharpnessLevel) {
		this.sharpnessLevel = sharpnessLevel;
		if (this.sharpnessLevel == 1f) {
			sharpenFilter.disableFilter = true;
		} else if (this.sharpnessLevel<1.0f && this.sharpnessLevel >=0) {
			sharpenFilter.setSharpness(sharpenFilter.minValue + (sharpenFilter.defaultValue - sharpenFilter.minValue) * sharpnessLevel);
			sharpenFilter.disableFilter = false;
		} else if(this.sharpnessLevel>1.0f && this.sharpnessLevel<=2) {
			// Level 1.2 sets sharpness a fifth of the way from its default to its maximum.
			sharpenFilter.setSharpness(sharpenFilter.defaultValue + (sharpenFilter.maxValue - sharpenFilter.defaultValue) * (sharpnessLevel-1.0f));
			sharpenFilter.disableFilter = false;
		}
	}

	public final float getVignetteLevel() {
		return vignetteLevel;
	}

	protected final void setVignetteLevel(float vignetteLevel) { //这么写,默认时是1.
		this.vignetteLevel = vignetteLevel;
		// Exactly 1 disables the vignette; every other value, including 0 or 5, enables it.
		if (this.vignetteLevel == 1.0f) {
			vignetteFilter.disableFilter = true;
		} else {
			// Truncates to two decimals, so 0.756 becomes 0.75; the level is used directly as the
			// vignette start, with no 0..2 check.
			float value=(int) (this.vignetteLevel * 100)*1.0f/100+0.0f;
			vignetteFilter.setVignetteStart(value);
			vignetteFilter.disableFilter = false;
		}
	}


	public final float getSecondBrightnessLevel() {
		return secondBrightnessLevel;
	}

	public final void setSecondBrightnessLevel(float secondBrightnessLevel) {
		this.secondBrightnessLevel = secondBrightnessLevel;
		if (this.secondBrightnessLevel == 1f) {
			secondBrightnessFilter.disableFilter = true;
		} else if (this.secondBrightnessLevel < 1.0f && this.secondBrightnessLevel >= 0) {
			// Below 1 the factor is 0.8 plus 0.03 times the level: level 0 gives 0.8 and 0.5 gives
			// 0.815 of the way from minimum to default.
			secondBrightnessFilter.setBrightness(secondBrightnessFilter.minValue + (secondBrightnessFilter.defaultValue - secondBrightnessFilter.minValue) * (0.8f + 0.03f*secondBrightnessLevel));
			secondBrightnessFilter.disableFilter = false;
		} else if(this.secondBrightnessLevel > 1.0f && this.secondBrightnessLevel <= 2f) {
			// Above 1 the factor is 0.03 times the level: 1.5 gives 0.045 and 2 gives 0.06 of the
			// way from default to maximum.
			secondBrightnessFilter.setBrightness(secondBrightnessFilter.defaultValue + (secondBrightnessFilter.maxValue - secondBrightnessFilter.defaultValue) * (1.0f+0.03f*secondBrightnessLevel-1.0f));
			secondBrightnessFilter.disableFilter = false;
		}
	}


	public final void release(){
		// After release, filters is null, so applyFilters must not be called again.
		if(filters!=null){
			for(FilterNode node:filters){
				node.release();
			}
			filters.clear();
			filters =null;
		}
	}
}
