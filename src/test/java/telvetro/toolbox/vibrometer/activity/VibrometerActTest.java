/*
 * Feeds accelerometer readings through Phone.sense into the vibrometer screen and checks its
 * values and graph. The first test lets a steady reading become the origin, then checks that a
 * later reading shows as an offset, that hold stops new points so a touch reads a stored one, and
 * that clear empties the graph. The second builds a VibrometerView directly and reads its private
 * graphScale by reflection; the third opens the screen without Phone.setUp and expects the
 * no-sensor dialog.
 */
package telvetro.toolbox.vibrometer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.hardware.Sensor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import abc.toolboxfree.R;
import telvetro.toolbox.Phone;
import telvetro.toolbox.vibrometer.views.VibrometerView;

@RunWith(RobolectricTestRunner.class)
public class VibrometerActTest {

	private static String value(VibrometerAct act, int llId) {
		// Child 0 of each value layout is the TextView with the number and its unit.
		return ((TextView) ((LinearLayout) act.findViewById(llId)).getChildAt(0)).getText().toString();
	}

	/** Readings relative to the origin are shown and graphed; held, a touch on the graph reads that point; clear empties it. */
	@Test
	public void readingsHoldTouchAndClear() throws Exception {
		Phone.setUp();
		ActivityController<VibrometerAct> c = Robolectric.buildActivity(VibrometerAct.class).setup();
		VibrometerAct act = c.get();
		VibrometerView graph = (VibrometerView) act.findViewById(R.id.vibrimeter_view);
		// The steady reading (0, 0, 9.8) becomes the origin.
		Phone.sense(Sensor.TYPE_ACCELEROMETER, 5, 0f, 0f, 9.8f);
		Phone.runFor(1500); // the origin is taken on the 31st frame, 20 ms apart
		Phone.sense(Sensor.TYPE_ACCELEROMETER, 5, 1f, 2f, 9.8f);
		Phone.runFor(100);
		// Against the origin, the reading (1, 2, 9.8) shows x as -2 and y as -1: each shown axis
		// takes the other axis's offset with its sign flipped, to five decimals.
		assertEquals("-2.00000 m/s²", value(act, R.id.vibrometer_act_ll_value_x));
		assertEquals("-1.00000 m/s²", value(act, R.id.vibrometer_act_ll_value_y));
		assertTrue(graph.aX.size() > 2);
		// The graph's aX keeps +2, the offset without the sign change the text shows.
		assertEquals(2f, graph.aX.get(graph.aX.size() - 1), 1e-4f);

		act.findViewById(R.id.vibrometer_act_btn_hold).performClick();
		// Held, the return to the origin adds no point, so the last point still holds the reading
		// from (1, 2).
		Phone.sense(Sensor.TYPE_ACCELEROMETER, 5, 0f, 0f, 9.8f);
		Phone.runFor(100);
		int[] at = new int[2];
		graph.getLocationInWindow(at);
		int index = graph.aX.size() - 1;
		long t = SystemClock.uptimeMillis();
		// Points are 3 px apart from the graph's left edge, so left + index × 3 + 1 lands on the
		// last one; 10 px below the top stays inside the view.
		act.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + index * 3 + 1, at[1] + 10, 0));
		// The touch reads the stored point back as -2.
		assertEquals("-2.00000 m/s²", value(act, R.id.vibrometer_act_ll_value_x));

		act.findViewById(R.id.vibrometer_act_btn_clear).performClick();
		// Clear empties the graph even while held.
		assertEquals(0, graph.aX.size());
		c.pause().stop().destroy();
	}

	/** Auto scale widens the range to the largest reading; the scale button fits it to the readings shown. */
	@Test
	public void graphScale() throws Exception {
		// The view needs only a context; a plain Activity serves, with no attributes.
		VibrometerView graph = new VibrometerView(Robolectric.setupActivity(android.app.Activity.class), null);
		Field scale = VibrometerView.class.getDeclaredField("graphScale");
		scale.setAccessible(true);
		graph.setSensorValue(new float[] { 0.2f, 3f, -4f });
		// Auto scale takes the largest absolute reading, |-4| = 4.
		assertEquals(4f, scale.getFloat(graph), 0);
		graph.graphClear();
		graph.setSensorValue(new float[] { 0.2f, 0.5f, -0.3f });
		// Refits to the readings since clear: the largest of 0.2, 0.5 and |-0.3| is 0.5.
		graph.setGraphScale();
		assertEquals(0.5f, scale.getFloat(graph), 0);
		graph.setAutoScale(false);
		graph.setSensorValue(new float[] { 9f, 0f, 0f });
		// With auto scale off, a reading of 9 leaves the range at 0.5.
		assertEquals(0.5f, scale.getFloat(graph), 0);
	}

	/** A phone without an accelerometer is told so. */
	@Test
	public void noSensorSaysSo() {
		// Without Phone.setUp the screen finds no accelerometer.
		ActivityController<VibrometerAct> c = Robolectric.buildActivity(VibrometerAct.class).setup();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(c.get().getString(R.string.vibrometer_dlg_no_sensor_title), shadowOf(dialog).getTitle().toString());
		c.pause().stop().destroy();
	}
}
