/*
 * Runs the magnifier screen against Robolectric's camera. open builds the activity, hands its view
 * tree to Phone.surfaces and idles the main looper, after which CameraManager.get().camera is
 * checked for preview, zoom, focus and flash. Zoom is set through the seek bar's listener and
 * through two-finger moves, and is expected back from pref_magnifier_last_zoom_level after a stop
 * and restart. The other tests cover freezing and saving a frame, a denied camera permission with
 * the menu, and a camera whose open throws under the HeldCamera shadow.
 */
package telvetro.toolbox.magnifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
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
public class MagnifierActTest {

	private static ActivityController<MagnifierAct> open() {
		ActivityController<MagnifierAct> c = Robolectric.buildActivity(MagnifierAct.class).setup();
		// open returns only after the main looper is idle, so the checks that follow see the
		// camera as it stands then.
		Phone.surfaces(c.get().getWindow().getDecorView());
		ShadowLooper.idleMainLooper();
		return c;
	}

	/** The back camera previews; slider and pinch zoom, kept across leaving; focus by button; torch on and off. */
	@Test
	public void previewZoomFocusAndTorch() {
		Phone.setUp();
		ActivityController<MagnifierAct> c = open();
		MagnifierAct act = c.get();
		Camera cam = CameraManager.get().camera;
		assertTrue(shadowOf(cam).isPreviewing());
		assertEquals(0, org.robolectric.shadows.ShadowCamera.getLastOpenedCameraId());

		SeekBar zoom = (SeekBar) act.findViewById(R.id.magnifier_act_sb_zoom_control);
		// Calls the listener directly, as if the user had dragged to 5, and the camera zoom is
		// expected to follow the progress.
		shadowOf(zoom).getOnSeekBarChangeListener().onProgressChanged(zoom, 5, true);
		assertEquals(5, cam.getParameters().getZoom());
		// step is 1.2 × the screen height / 30 pixels; an 800 px high screen gives 32. The second
		// move spreads the fingers 2 × step + 1 more than the first, just over two steps, so zoom
		// is expected to go from 5 to 7.
		int step = (int) (1.2f * act.getResources().getDisplayMetrics().heightPixels / 30);
		act.dispatchTouchEvent(Phone.twoFingers(MotionEvent.ACTION_MOVE, 100, 100, 200));
		act.dispatchTouchEvent(Phone.twoFingers(MotionEvent.ACTION_MOVE, 100, 100, 200 + step * 2 + 1));
		assertEquals(7, cam.getParameters().getZoom());
		c.pause().stop();
		assertEquals(7, PreferenceManager.getDefaultSharedPreferences(act).getInt("pref_magnifier_last_zoom_level", 0));
		// After the restart, Phone.surfaces and idling are repeated as in open. Zoom 7 then has to
		// come from the saved preference.
		c.restart().start().resume();
		Phone.surfaces(act.getWindow().getDecorView());
		ShadowLooper.idleMainLooper();
		assertEquals(7, CameraManager.get().camera.getParameters().getZoom());

		act.findViewById(R.id.magnifier_act_btn_auto_focus).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(shadowOf(CameraManager.get().camera).hasRequestedAutoFocus());
		View torch = act.findViewById(R.id.magnifier_act_btn_flash);
		torch.performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, CameraManager.get().camera.getParameters().getFlashMode());
		torch.performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, CameraManager.get().camera.getParameters().getFlashMode());
	}

	/** Freeze shows the next frame; save writes it as a JPEG and names the file; unfreezing shows only the controls in use. */
	@Test
	public void freezeAndSave() {
		Phone.setUp();
		// The external flash is switched off in the settings, which is why the flash button is
		// expected to be hidden after unfreezing.
		PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication()).edit()
				.putBoolean("pref_magnifier_use_exflash", false).commit();
		MagnifierAct act = open().get();
		act.findViewById(R.id.magnifier_act_btn_pause).performClick();
		// Delivers one 640×480 frame of 1.5 bytes a pixel (460800 bytes) through the preview
		// callback. The frozen image is expected to show only after it arrives.
		shadowOf(CameraManager.get().camera).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, act.findViewById(R.id.magnifier_act_iv_capture).getVisibility());
		act.findViewById(R.id.magnifier_act_btn_capture).performClick();
		String toast = ShadowToast.getTextOfLatestToast();
		// The toast carries the saved file's path from its first '/' onward.
		File saved = new File(toast.substring(toast.indexOf('/')));
		assertTrue(saved.getName().endsWith(".jpg") && saved.length() > 0);

		act.findViewById(R.id.magnifier_act_btn_pause).performClick();
		assertEquals(View.GONE, act.findViewById(R.id.magnifier_act_iv_capture).getVisibility());
		assertEquals(View.GONE, act.findViewById(R.id.magnifier_act_btn_flash).getVisibility());
		assertEquals(View.VISIBLE, act.findViewById(R.id.magnifier_act_sb_zoom_control).getVisibility());
	}

	/** A refused camera says so and closes; settings and help open from the menu. */
	@Test
	public void refusedCameraAndMenu() {
		Phone.setUp();
		// The camera permission is refused, yet the menu items still start their screens.
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
		MagnifierAct act = Robolectric.buildActivity(MagnifierAct.class).setup().get();
		act.onOptionsItemSelected(new RoboMenuItem(Constant.MENU_SETUP));
		assertEquals(MagnifierSetupAct.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		act.onOptionsItemSelected(new RoboMenuItem(Constant.MENU_HELP));
		assertEquals(MagnifierHelpAct.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		// Delivers the denial as the permission result; the screen must show the toast and finish.
		act.onRequestPermissionsResult(1, new String[] { Manifest.permission.CAMERA },
				new int[] { PackageManager.PERMISSION_DENIED });
		assertEquals(act.getString(R.string.magnifier_act_toast_need_camera_permission), ShadowToast.getTextOfLatestToast());
		assertTrue(act.isFinishing());
	}

	/** A camera that another app holds: Camera.open throws, as a phone's does. */
	@Implements(Camera.class)
	public static class HeldCamera extends ShadowCamera {
		@Implementation
		protected static Camera open(int cameraId) {
			throw new RuntimeException("Camera initialization failed");
		}
	}

	/** A camera that fails to open gives the message, and the magnifier closes instead of crashing. */
	@Test
	@Config(shadows = HeldCamera.class)
	public void cameraThatFailsToOpen() {
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// The instance returned by CameraManager.get() is shared. Closing its driver first makes
		// the activity go through the throwing open.
		CameraManager.get().closeDriver();
		// Gives every media source a 200 ms duration and no preparation delay, so any MediaPlayer
		// the activity sets up finds media info under Robolectric.
		org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(200, 0));
		MagnifierAct act = open().get();
		assertEquals(act.getString(R.string.toast_camera_fail), ShadowToast.getTextOfLatestToast());
		assertTrue(act.isFinishing());
	}
}
