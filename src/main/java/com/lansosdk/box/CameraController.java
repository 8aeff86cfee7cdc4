/*
 * Adjusts a running camera's zoom, torch and tap-to-focus by reading Camera.Parameters, changing
 * them and writing them back. The constructor only reads the exposure range. configure must run
 * before focusAt, because it builds the FocusAreaCalculator from the preview size and from a
 * rotation derived from the display and sensor orientation. Every camera call is wrapped so that a
 * failure is logged or printed rather than thrown.
 */
package com.lansosdk.box;

import android.content.Context;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.view.WindowManager;

import java.util.List;

/**
 * Controls the camera exposure, flash, and focus settings.
 */
public final class CameraController {
	private Camera camera;
	private Context context;
	private FocusAreaCalculator focusHelper;
	private int minExposure, maxExposure;
	private int previewWidth, previewHeight;
	private boolean focusing = false;
	private boolean frontFacing = false;
	private boolean torchOn = false;  
	private boolean released = false;
	private int zoom;

	static {
		new Matrix();
	}

	public CameraController(Context c, Camera camera, boolean frontFacing) {
		this.camera = camera;
		this.frontFacing = frontFacing;
		this.context = c;

		if (this.camera != null) {
			// If reading the parameters throws, both exposure bounds stay at their default of 0.
			try {
				Camera.Parameters cparam = this.camera.getParameters();
				minExposure = cparam.getMinExposureCompensation();
				maxExposure = cparam.getMaxExposureCompensation();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** Turns the torch/flash on or off. */
	protected final void toggleTorch() { 
		// torchOn picks the direction: when it is on, the flash is switched off, and when it is
		// off, the flash is switched to torch. The mode is written only when the camera lists the
		// target mode. The flag flips only after setParameters returns, so a device without that
		// mode leaves the flag unchanged.
		if (this.torchOn) {
			if (this.camera != null) {
				try {
					Camera.Parameters params = this.camera.getParameters();
					if (params == null) {
						return;
					}

					// 检查是否支持闪光灯
					List<String> flashModes = params.getSupportedFlashModes();
					String flashMode = params.getFlashMode();
					if (flashModes == null) {
						return;
					}

					if (!Camera.Parameters.FLASH_MODE_OFF.equals(flashMode)) {
						// 如果闪光灯未关闭,则关闭
						if (flashModes
								.contains(Camera.Parameters.FLASH_MODE_OFF)) {
							params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
							this.camera.setParameters(params);
							this.torchOn = false;
						}
					}

					return;
				} catch (Exception e) {
					e.printStackTrace();
					LSOLog.e("camera  turn light off error",e);
				}
			}
		} else {
			if (this.camera != null) {
				try {
					Camera.Parameters params = this.camera.getParameters();
					// 检查是否支持闪光灯
					List<String> flashModes = params.getSupportedFlashModes();
					if (flashModes == null) {
						return;
					}

					// 检查闪光灯模式是否为torch
					String flashMode = params.getFlashMode();
					if (!Camera.Parameters.FLASH_MODE_TORCH.equals(flashMode)) {
						if (flashModes
								.contains(Camera.Parameters.FLASH_MODE_TORCH)) {  //支持闪光灯,才可以,并且开闪光灯...
							params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
							this.camera.setParameters(params);
							this.torchOn = true;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public final void setZoom(int zoom) {
		if (this.camera != null) {
			try {
				Camera.Parameters params = this.camera.getParameters();
				if (params == null) {
					return;
				}
				// The request is clamped to 0..getMaxZoom, so 40 with a maximum of 30 becomes 30.
				// Exposure compensation is reset to 0 in the same write, and the stored zoom
				// changes only once the camera accepted it. Without zoom support the call does
				// nothing.
				if (params.isZoomSupported()) {
					int maxZoom = params.getMaxZoom();
					if (zoom > maxZoom) {
						zoom = maxZoom;
					}
					if (zoom < 0) {
						zoom = 0;
					}
					params.setExposureCompensation(0);
					params.setZoom(zoom);
					this.camera.setParameters(params);
					this.zoom = zoom;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public final void configure(int width, int height) {
		// Camera index 1 is queried for the front camera and 0 otherwise.
		int facing = frontFacing ? 1 : 0;
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(facing, info);
		int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
		int displayDegrees = 0;
		// Display rotation 1, 2 and 3 map to 90, 180 and 270 degrees; anything else maps to 0. For
		// the front camera the angle is 360 minus (orientation + display) mod 360, so orientation
		// 270 at display 0 gives 90. For the back camera it is orientation minus display, so 90 at
		// display 90 gives 0. The added 360 and the final mod keep the result in 0..359.
		switch (rotation) {
			case 1:
				displayDegrees = 90;
				break;
			case 2:
				displayDegrees = 180;
				break;
			case 3:
				displayDegrees = 270;
				break;
			default:
				break;
		}
		// 根据屏幕方向和摄像头方向计算旋转角度
		int degrees = (info.facing == 1 ? 360 - (info.orientation + displayDegrees) % 360
				: info.orientation - displayDegrees + 360) % 360;
		previewWidth = width;
		previewHeight = height;

		focusHelper = new FocusAreaCalculator(width, height, frontFacing,
				degrees);
	}

	public final int getZoom() {
		return this.zoom;
	}

	public final void focusAt(int x, int y) {
		if (this.camera != null) {
			try {
				// focusHelper is null until configure has run, and the resulting exception only
				// logs. Focus and metering use the same tapped point, and exposure compensation is
				// reset to 0.
				Camera.Parameters cparam = this.camera.getParameters();
				// 聚焦区域
				cparam.setFocusAreas(focusHelper.getFocusAreas(x, y));
				cparam.setMeteringAreas(focusHelper.getMeteringAreas(x, y));

				cparam.setExposureCompensation(0);
				this.camera.setParameters(cparam);

				this.focusing = false;
			} catch (Exception e) {
				LSOLog.e("doFocus  error!!!");
			}
		} else {
			LSOLog.i("camera do focus...ERROR..." + this.camera
					+ " isFocusing:" + this.focusing);
		}
	}

}
