/*
 * Lets a screen post autofocus requests that run on the handler's thread against whatever camera
 * CameraManager holds at that moment, so a request arriving after closeDriver does nothing.
 */
package telvetro.helper.cameraconfig;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;

/**
 * Runs camera requests of a preview screen on the main thread: what == 10 asks the open camera
 * to focus. quitSynchronously drops what is still pending before the camera closes.
 */
public class CameraPreviewHandler extends Handler {
	public static final int AUTO_FOCUS = 10;

	@Override
	public void handleMessage(Message msg) {
		Camera camera = CameraManager.get().camera;
		if (msg.what == AUTO_FOCUS && camera != null) {
			try {
				camera.autoFocus(null);
			} catch (RuntimeException e) {
				// not previewing, or the camera has no autofocus
			}
		}
	}

	public void quitSynchronously() {
		// A null token matches every pending callback and message.
		removeCallbacksAndMessages(null);
	}
}
