/*
 * Turns the camera torch on or off through camera2's CameraManager on Marshmallow and later. The
 * constructor picks the first camera id. setTorch reports a failure both by returning false and by
 * posting a FlashlightErrorEvent to the given Otto bus on the main thread.
 */
package com.belvevo.powercleaner.booster.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

class FlashlightController {
	private static final String TAG = FlashlightManager.class.getSimpleName();
	private CameraManager cameraManager;
	private Context context;
	private String cameraId;
	
	@TargetApi(Build.VERSION_CODES.M)
	FlashlightController(Context context) {
		this.context = context;
		cameraManager = ((CameraManager) context.getSystemService(Context.CAMERA_SERVICE));
		try {
			// If listing cameras fails, cameraId stays null.
			cameraId = cameraManager.getCameraIdList()[0];
		} catch (CameraAccessException ignored) {}
	}
	
	/**
	 * Returns whether the camera took the switch.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	boolean setTorch(final com.squareup.otto.Bus bus, boolean turnOn) {
		try {
			cameraManager.setTorchMode(cameraId, turnOn);
			return true;
		} catch (CameraAccessException | IllegalArgumentException e) {
			Log.e(TAG, "toggle marshmallow flashlight " + e.getMessage());
			Runnable runOnUiThread = new Runnable() {

				@Override
				public void run() {
					bus.post(new Events.FlashlightErrorEvent());
				}
			};
			// Posting through the main looper delivers the event on the UI thread, whichever
			// thread called setTorch.
			new Handler(context.getMainLooper()).post(runOnUiThread);
			return false;
		}
	}
}
