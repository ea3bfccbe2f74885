/*
 * Checks the measure screen's modes. open writes pref_measure_mode before setup; the tests then
 * touch MeasureView or feed sensor readings, and read back what the view drew through Drawn or its
 * private fields through field. The tests cover the rulers and units, the calibration wheel and
 * buttons, and the camera distance and sweep modes. The distance mode also reads the height saved
 * by MeasureSetupAct.
 */
package telvetro.toolbox.measure.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Paint;
import android.hardware.Sensor;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import java.lang.reflect.Field;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import abc.toolboxfree.R;
import telvetro.helper.Constant;
import telvetro.helper.cameraconfig.CameraManager;
import telvetro.toolbox.Drawn;
import telvetro.toolbox.Phone;
import telvetro.toolbox.measure.views.MeasureView;
import telvetro.wheel.widget.WheelView;

@RunWith(RobolectricTestRunner.class)
public class MeasureActTest {

	private static ActivityController<MeasureAct> open(int mode) {
		// The preference is written before the activity is built so the mode is in place at
		// create.
		Phone.setUp();
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt("pref_measure_mode", mode).commit();
		return Robolectric.buildActivity(MeasureAct.class).setup();
	}

	private static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** Two fingers on the ruler read the gap in cm or in; the cross ruler draws each arrow only for its own gap; the tape follows a drag; a double tap on the length rate keeps both seeded points. */
	@Test
	public void rulersAndUnits() throws Exception {
		ActivityController<MeasureAct> c = open(MeasureView.MODE_RULER_LENGTH);
		MeasureView view = (MeasureView) c.get().findViewById(R.id.measure_view);
		// Pixels per centimetre from the vertical density: ydpi dots per inch divided by 2.54 cm.
		float cm = c.get().getResources().getDisplayMetrics().ydpi / 2.54f;
		// Fingers 3 cm apart along y must read "3.0 cm".
		view.dispatchTouchEvent(Phone.twoFingers(MotionEvent.ACTION_MOVE, 100, 100, 100 + 3 * cm));
		assertTrue(new Drawn(view).texts.contains("3.0 cm"));
		PreferenceManager.getDefaultSharedPreferences(c.get()).edit().putString("pref_measure_unit", "in").commit();
		// The unit preference is read again on resume; after that, a gap of 2.54 cm must read "1.0
		// in".
		c.pause().resume();
		view.dispatchTouchEvent(Phone.twoFingers(MotionEvent.ACTION_MOVE, 100, 100, 100 + 2.54f * cm));
		assertTrue(new Drawn(view).texts.contains("1.0 in"));

		view.setMode(MeasureView.MODE_CROSS_RULER);
		// The points are 5 cm apart in x but only 5 px apart in y, and exactly one path is
		// expected to be drawn with arrowPaint.
		float[] xs = { 50, 50 + 5 * cm }, ys = { 300, 305 };
		view.setMultiTouchValue(xs, ys);
		Drawn cross = new Drawn(view);
		assertEquals(1, Collections.frequency(cross.pathPaints, (Paint) field(view, "arrowPaint")));

		view.setMode(MeasureView.MODE_MEASURING_TAPE);
		String before = new Drawn(view).texts.toString();
		long t = android.os.SystemClock.uptimeMillis();
		// The drag moves 200 px up; the test only checks that the drawn texts change.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 200, 0));
		assertTrue(!before.equals(new Drawn(view).texts.toString()));

		view.setMode(MeasureView.MODE_LENGTH_RATE); // a double tap seeds the two points again
		// Two down-and-up pairs at the same time and place count as a double tap.
		for (int i = 0; i < 2; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 500, 0));
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 500, 500, 0));
		}
		int w = view.getMeasuredWidth(), h = view.getMeasuredHeight();
		float[] x = (float[]) field(view, "mMultiX"), y = (float[]) field(view, "mMultiY");
		// The expected seeds use int division. For a 480×800 view they are (320, 266) and (160,
		// 533).
		assertEquals(java.util.Arrays.toString(new float[] { w * 2 / 3, h / 3, w / 3, h * 2 / 3 }),
				java.util.Arrays.toString(new float[] { x[0], y[0], x[1], y[1] }));
	}

	/** The wheel and the buttons scale the ruler, forward across the 99-0 wrap too; OK saves; returning shows the saved scale. */
	@Test
	public void rulerCalibration() throws Exception {
		ActivityController<MeasureAct> c = open(MeasureView.MODE_RULER_LENGTH);
		MeasureAct act = c.get();
		MeasureView view = (MeasureView) act.findViewById(R.id.measure_view);
		act.onOptionsItemSelected(new RoboMenuItem(Constant.MENU_CALIBRATE));
		assertEquals(View.VISIBLE, act.findViewById(R.id.measure_act_ll_scale_control).getVisibility());
		WheelView wheel = (WheelView) act.findViewById(R.id.measure_act_wheel_calibrate);
		// Moving from 99 to 0 must count as one step forward, not 99 steps back, and scales the
		// factor by 0.999.
		wheel.setCurrentItem(99);
		float before = (Float) field(act, "mRulerScaleFactor");
		wheel.setCurrentItem(0); // one step forward
		assertEquals(before * 0.999f, (Float) field(act, "mRulerScaleFactor"), 1e-6f);
		// OK writes the live factor to pref_measure_ruler_scale_factor.
		act.findViewById(R.id.measure_act_btn_calibrate_ok).performClick();
		float saved = PreferenceManager.getDefaultSharedPreferences(act).getFloat("pref_measure_ruler_scale_factor", 0);
		assertEquals(before * 0.999f, saved, 1e-6f);

		act.onOptionsItemSelected(new RoboMenuItem(Constant.MENU_CALIBRATE));
		// The increase button is expected to lower the view's mRulerScaleFactor below the saved
		// value.
		act.findViewById(R.id.measure_act_btn_calibrate_increase).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue((Float) field(view, "mRulerScaleFactor") < saved);
		c.pause().resume(); // left without OK
		// Leaving without OK drops the unsaved change, so the view has the saved factor again.
		assertEquals(saved, (Float) field(view, "mRulerScaleFactor"), 0);
	}

	/** The camera modes preview; the distance mode reads the tilt with the height from the settings, stored as a float; the sweep integrates the push, and not the time held still. */
	@Test
	public void cameraAndSensorModes() throws Exception {
		EditTextPreference height = (EditTextPreference) Robolectric.setupActivity(MeasureSetupAct.class)
				.findPreference("pref_measure_input_height");
		// setText stores the height. Reading it back with getFloat shows it is kept as a float,
		// because a stored string would make getFloat throw.
		height.setText("150");
		assertEquals(150f, PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.getFloat("pref_measure_input_height", 0), 0);

		ActivityController<MeasureAct> c = open(MeasureView.MODE_ANGLE_DISTANCE);
		MeasureAct act = c.get();
		Phone.surfaces(act.getWindow().getDecorView());
		ShadowLooper.idleMainLooper();
		assertTrue(shadowOf(CameraManager.get().camera).isPreviewing());
		// y 8.487 and z 4.9 make a vector of about 9.8. With the 1.5 m height, the expected "2.6m"
		// matches 1.5 m × tan 60° ≈ 2.598.
		Phone.sense(Sensor.TYPE_ACCELEROMETER, 10, 0f, 8.487f, 4.9f); // 30° up from level
		assertTrue(new Drawn(act.findViewById(R.id.measure_view)).texts.contains("2.6m"));
		c.pause().stop().destroy();

		// The sweep: held on the screen, the phone is pushed sideways and the distance integrated.
		act = open(MeasureView.MODE_SWEEP_LENGTH).get();
		MeasureView view = (MeasureView) act.findViewById(R.id.measure_view);
		long t = android.os.SystemClock.uptimeMillis();
		// The sweep starts with this touch down. Thread.sleep spaces the following readings 100 ms
		// apart in real time.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		for (int i = 0; i < 3; i++) {
			Phone.sense(Sensor.TYPE_ACCELEROMETER, 1, 20f, 0f, 9.8f);
			Thread.sleep(100);
		}
		String swept = new Drawn(view).texts.get(0);
		// Three pushes of 20 on x must add up to at least 20 cm.
		assertTrue(swept, swept.endsWith(" cm") && Integer.parseInt(swept.replace(" cm", "")) >= 20);
		// Held still a while, then pushed once more: the push counts from the last still sample.
		for (int i = 0; i < 6; i++) {
			// The first five readings are still (x = 0) and the sixth is a push.
			Phone.sense(Sensor.TYPE_ACCELEROMETER, 1, i < 5 ? 0f : 20f, 0f, 9.8f);
			Thread.sleep(100);
		}
		int first = Integer.parseInt(swept.replace(" cm", ""));
		int more = Integer.parseInt(new Drawn(view).texts.get(0).replace(" cm", "")) - first;
		// The gain from the last push must stay under four times the first sweep, so the still
		// stretch is not counted as motion.
		assertTrue(more + " after " + first, more < 4 * first);
	}
}
