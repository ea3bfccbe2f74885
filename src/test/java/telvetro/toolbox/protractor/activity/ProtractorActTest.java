/*
 * Opens the protractor screen with a mode already stored in preferences, then feeds it sensor
 * readings or touches. It checks the angle texts and the dial path that ProtractorView draws, as
 * recorded by Drawn. Modes are switched through the menu's list dialog and calibrated through its
 * confirm dialog, so calibration applies to whatever mode and readings come just before it. The
 * touch test also drives the camera behind the dial.
 */
package telvetro.toolbox.protractor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Path;
import android.graphics.Region;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import abc.toolboxfree.R;
import telvetro.helper.Constant;
import telvetro.helper.cameraconfig.CameraManager;
import telvetro.toolbox.Drawn;
import telvetro.toolbox.Phone;
import telvetro.toolbox.protractor.views.ProtractorView;

@RunWith(RobolectricTestRunner.class)
public class ProtractorActTest {

	private static ProtractorAct open(int mode) {
		Phone.setUp();
		// commit writes the mode before the activity is built, so the screen starts in that mode.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt("pref_protractor_mode", mode).commit();
		return Robolectric.buildActivity(ProtractorAct.class).setup().get();
	}

	private static void chooseMode(ProtractorAct act, int mode) {
		act.onOptionsItemSelected(new RoboMenuItem(Constant.MENU_MODE));
		// The mode constant is passed as the list position, so each mode's value must match its
		// index in the dialog.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(mode);
	}

	private static void calibrate(ProtractorAct act) {
		act.onOptionsItemSelected(new RoboMenuItem(Constant.MENU_CALIBRATE));
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling after the confirm click lets any work posted by the calibration run before the
		// next reading.
		ShadowLooper.idleMainLooper();
	}

	private static java.util.List<String> shown(ProtractorAct act) {
		// Built again on every call, so each call reflects only the view's latest drawing.
		return new Drawn(act.findViewById(R.id.protractor_view)).texts;
	}

	/** Plumb and frame read the tilt from the accelerometer, drawn below the action bar; calibrating in an orientation mode leaves their offset alone. */
	@Test
	public void plumbAndFrame() {
		ProtractorAct act = open(ProtractorView.MODE_PLUMB);
		int[] at = new int[2];
		act.findViewById(R.id.protractor_view).getLocationInWindow(at);
		// The dial's top in the window must lie at or below the action bar's height, so the bar
		// does not cover it.
		assertTrue(act.getActionBar().getHeight() > 0 && at[1] >= act.getActionBar().getHeight());
		// 4.9 / 8.487 is about 0.5774, tan 30°, and the two values make a vector of length 9.8.
		// Plumb mode shows both the tilt and its complement, 60°.
		Phone.sense(Sensor.TYPE_ACCELEROMETER, 5, 4.9f, 8.487f, 0f); // tilted 30°
		assertTrue(shown(act).contains("30.0˚"));
		assertTrue(shown(act).contains("60.0˚"));
		chooseMode(act, ProtractorView.MODE_FRAME);
		Phone.sense(Sensor.TYPE_ACCELEROMETER, 5, 4.9f, 8.487f, 0f);
		assertTrue(shown(act).contains("30.0˚"));

		// Calibrating while in inclination mode must not shift the plumb reading, which still
		// shows 30° afterwards.
		chooseMode(act, ProtractorView.MODE_INCLINATION);
		Phone.sense(Sensor.TYPE_ORIENTATION, 5, 0f, 0f, 0f);
		calibrate(act);
		chooseMode(act, ProtractorView.MODE_PLUMB);
		Phone.sense(Sensor.TYPE_ACCELEROMETER, 5, 4.9f, 8.487f, 0f);
		assertTrue(shown(act).contains("30.0˚"));
	}

	/** Inclination and plane angles read the orientation sensor; calibration sets the zero, facing north too. */
	@Test
	public void inclinationAndPlaneAngles() {
		ProtractorAct act = open(ProtractorView.MODE_INCLINATION);
		// Orientation values are azimuth, pitch and roll, so this is a pitch of 20°.
		Phone.sense(Sensor.TYPE_ORIENTATION, 5, 0f, 20f, 0f);
		assertTrue(shown(act).contains("20.0˚"));
		chooseMode(act, ProtractorView.MODE_PLANE_ANGLE_180);
		// The zero is taken at heading 40, and heading 10 then reads 30° in the 360 mode too.
		Phone.sense(Sensor.TYPE_ORIENTATION, 5, 40f, 0f, 0f);
		calibrate(act);
		chooseMode(act, ProtractorView.MODE_PLANE_ANGLE_360);
		Phone.sense(Sensor.TYPE_ORIENTATION, 5, 10f, 0f, 0f); // 30° back from the calibrated heading
		assertTrue(shown(act).contains("30.0˚"));
		// The last readings before calibrating straddle the 0/360 wrap, so the zero at north has
		// to be taken across it. Heading 330 then reads 30° from that zero.
		for (float heading : new float[] { 358, 359, 1, 2, 0 }) Phone.sense(Sensor.TYPE_ORIENTATION, 1, heading, 0f, 0f);
		calibrate(act); // facing north
		Phone.sense(Sensor.TYPE_ORIENTATION, 5, 330f, 0f, 0f);
		assertTrue(shown(act).contains("30.0˚"));
	}

	/** Touch modes measure the angle of the dragged arm; the camera shows behind the dial with freeze and torch; another mode drops the frozen frame. */
	@Test
	public void touchModesAndCamera() {
		ProtractorAct act = open(ProtractorView.MODE_TOUCH_360);
		ProtractorView dial = (ProtractorView) act.findViewById(R.id.protractor_view);
		long t = SystemClock.uptimeMillis();
		float cx = dial.getWidth() / 2f, cy = dial.getHeight() / 2f;
		// The arm is pressed 100 px right of centre and dragged to 100 px below it, a quarter
		// turn, so the drawn texts must change.
		dial.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cx + 100, cy, 0));
		String before = shown(act).toString();
		dial.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, cx, cy + 100, 0));
		assertFalse(before.equals(shown(act).toString()));

		act.findViewById(R.id.protractor_act_ib_vertical_cam).performClick();
		Phone.surfaces(act.getWindow().getDecorView());
		ShadowLooper.idleMainLooper();
		Camera cam = CameraManager.get().camera;
		assertTrue(shadowOf(cam).isPreviewing());
		act.findViewById(R.id.protractor_act_ib_vertical_flash).performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, CameraManager.get().camera.getParameters().getFlashMode());
		// Freezing and then feeding one preview frame shows the captured image; choosing another
		// mode hides it again.
		act.findViewById(R.id.protractor_act_ib_vertical_freeze).performClick();
		shadowOf(CameraManager.get().camera).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, act.findViewById(R.id.protractor_act_iv_capture).getVisibility());
		chooseMode(act, ProtractorView.MODE_TOUCH_180);
		assertEquals(View.GONE, act.findViewById(R.id.protractor_act_iv_capture).getVisibility());
	}

	/** The plumb dial is banded like the others: the ring between the small and middle arcs is left open. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void plumbDialIsBanded() {
		// Drawn in native graphics mode so the recorded path has real geometry for Region.
		ProtractorAct act = open(ProtractorView.MODE_PLUMB);
		ProtractorView dial = (ProtractorView) act.findViewById(R.id.protractor_view);
		Path dialPath = new Drawn(dial).paths.get(0);
		Region region = new Region();
		region.setPath(dialPath, new Region(-5000, -5000, 5000, 5000));
		// The radius is computed the way the view is expected to compute it; for a 480 x 800 view
		// that is round(min(480, 400) * 0.95) = 380. The point at half the radius, -190, must fall
		// in the open ring, and the one at 0.95 of it, -361, in the drawn band. Both lie on the
		// path's negative x axis.
		float radius = Math.round(Math.min(dial.getWidth(), dial.getHeight() / 2) * 0.95);
		assertFalse(region.contains((int) (-radius / 2), 0));
		assertTrue(region.contains((int) (-radius * 0.95f), 0));
	}
}
