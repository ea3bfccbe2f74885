/*
 * Runs the mirror screen under Robolectric and checks its effects through the shadows: the camera
 * that was opened, its parameters and preview, the window flags, the stored zoom, the saved
 * capture file and the started setup screen. Each camera-dependent step first calls Phone.surfaces
 * on the decor view and then idles the main looper, and only after that reads
 * CameraManager.get().camera. A second test registers only a back-facing camera to reach the path
 * that closes the screen.
 */
package telvetro.toolbox.mirror;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import abc.toolboxfree.R;
import telvetro.helper.Constant;
import telvetro.helper.cameraconfig.CameraManager;
import telvetro.toolbox.Phone;

@RunWith(RobolectricTestRunner.class)
public class MirrorActTest {

	/** The front camera previews; effects and white balances cycle; pinch zoom is kept; a frozen frame is saved. */
	@Test
	public void frontPreviewEffectsZoomAndSave() {
		Phone.setUp();
		ActivityController<MirrorAct> c = Robolectric.buildActivity(MirrorAct.class).setup();
		MirrorAct act = c.get();
		Phone.surfaces(act.getWindow().getDecorView());
		ShadowLooper.idleMainLooper();
		// Camera id 1 is expected here; noFrontCamera shows that with only a back camera at id 0
		// the screen finishes instead.
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		Camera cam = CameraManager.get().camera;
		assertTrue(shadowOf(cam).isPreviewing());
		assertTrue((act.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

		// One click on each button moves the effect to "mono" and the white balance to "daylight",
		// and the toast names the new balance in upper case.
		act.findViewById(R.id.mirror_act_btn_effect).performClick();
		assertEquals("mono", cam.getParameters().getColorEffect());
		act.findViewById(R.id.mirror_act_btn_white_balance).performClick();
		assertEquals("daylight", cam.getParameters().getWhiteBalance());
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith("DAYLIGHT"));

		// One zoom level per step of this many pixels, truncated; a screen 800 px high gives 1.2 *
		// 800 / 30 = 32. The second event widens the spread by three steps plus one pixel, so the
		// gain is just over three steps and zoom 3 is expected.
		int step = (int) (1.2f * act.getResources().getDisplayMetrics().heightPixels / 30);
		act.dispatchTouchEvent(Phone.twoFingers(MotionEvent.ACTION_MOVE, 100, 100, 200));
		act.dispatchTouchEvent(Phone.twoFingers(MotionEvent.ACTION_MOVE, 100, 100, 200 + step * 3 + 1));
		assertEquals(3, cam.getParameters().getZoom());
		// Stopping stores the zoom under pref_mirror_last_zoom_level. After restarting, the camera
		// is read again from CameraManager rather than reusing cam.
		c.pause().stop();
		assertEquals(3, PreferenceManager.getDefaultSharedPreferences(act).getInt("pref_mirror_last_zoom_level", 0));
		c.restart().start().resume();
		Phone.surfaces(act.getWindow().getDecorView());
		ShadowLooper.idleMainLooper();
		assertEquals(3, CameraManager.get().camera.getParameters().getZoom());

		// One frame of 640 * 480 * 3 / 2 = 460800 bytes, the YUV 4:2:0 size, is enough to fill the
		// frozen frame. The capture toast carries a file path from its first '/' onward, and that
		// file must not be empty.
		act.findViewById(R.id.mirror_act_btn_pause).performClick();
		shadowOf(CameraManager.get().camera).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
		ShadowLooper.idleMainLooper();
		act.findViewById(R.id.mirror_act_btn_capture).performClick();
		String toast = ShadowToast.getTextOfLatestToast();
		assertTrue(new java.io.File(toast.substring(toast.indexOf('/'))).length() > 0);

		act.onOptionsItemSelected(new RoboMenuItem(Constant.MENU_SETUP));
		assertEquals(MirrorSetupAct.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
	}

	/** A phone with no front camera is told so and the screen closes. */
	@Test
	public void noFrontCamera() {
		Phone.setUp();
		// Clears every registered camera, so the back camera at id 0 is the only one.
		ShadowCamera.clearCameraInfo();
		Phone.addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
		MirrorAct act = Robolectric.buildActivity(MirrorAct.class).setup().get();
		Phone.surfaces(act.getWindow().getDecorView());
		ShadowLooper.idleMainLooper();
		assertEquals(act.getString(R.string.mirror_act_toast_no_facing_cam), ShadowToast.getTextOfLatestToast());
		assertTrue(act.isFinishing());
	}
}
