/*
 * Keeps one process-wide holder, made on first use by init or get, so every screen reaches the
 * same Camera through get().camera. A screen pairs openDriver with closeDriver, and
 * CameraPreviewHandler reads the camera field between the two.
 */
package telvetro.helper.cameraconfig;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Holds the one open camera of the app. openDriver opens the camera with the given id (once),
 * shows its preview on the holder and starts it; a camera that can't be opened is an IOException,
 * and camera stays null. closeDriver stops and releases it and is safe to call when nothing is open.
 */
public class CameraManager {
	private static CameraManager cameraManager;
	public Camera camera;

	private CameraManager() {
	}

	public static void init(Context context) {
		// The context is not used; init only makes sure the single instance exists.
		if (cameraManager == null) cameraManager = new CameraManager();
	}

	public static CameraManager get() {
		if (cameraManager == null) cameraManager = new CameraManager();
		return cameraManager;
	}

	public void openDriver(SurfaceHolder holder, int cameraId) throws IOException {
		if (camera == null) {
			try {
				camera = Camera.open(cameraId);
			} catch (RuntimeException e) {
				// A camera the phone lacks or another app holds: the IOException that callers handle.
				throw new IOException(e);
			}
			// The screens are portrait and the sensor is landscape.
			camera.setDisplayOrientation(90);
		}
		// Runs on every call, so a second openDriver with another holder moves the preview of the
		// already open camera there.
		camera.setPreviewDisplay(holder);
		camera.startPreview();
	}

	public void setCamera(Camera c) {
		// The caller hands over c, and the camera held before is dropped without release.
		camera = c;
	}

	public void closeDriver() {
		if (camera != null) {
			// The callback is cleared before stopping so that no frame arrives during release.
			// camera goes null so that the next openDriver opens the camera again.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}
}
