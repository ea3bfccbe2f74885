/*
 * Feeds one accelerometer reading for a known tilt and checks the angle texts and where the bubble
 * sits in its frame.
 */
package telvetro.toolbox.leveler.activity;

import static org.junit.Assert.assertEquals;

import android.hardware.Sensor;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import abc.toolboxfree.R;
import telvetro.toolbox.Phone;

@RunWith(RobolectricTestRunner.class)
public class LevelerActTest {

	/** The right end raised 5° and the top 20°: the angles show and the bubble moves right and up, stopping at the edge. */
	@Test
	public void tiltAnglesAndBubble() {
		Phone.setUp();
		LevelerAct act = Robolectric.setupActivity(LevelerAct.class);
		double x = Math.toRadians(5), y = Math.toRadians(20);
		// Each tilt puts 9.81·sin of its angle on its axis, and gz takes the rest so the vector
		// still has length 9.81.
		float gx = (float) (9.81 * Math.sin(x)), gy = (float) (9.81 * Math.sin(y));
		float gz = (float) Math.sqrt(9.81 * 9.81 - gx * gx - gy * gy);
		Phone.sense(Sensor.TYPE_ACCELEROMETER, 1, gx, gy, gz);
		assertEquals("X 5.0°", ((TextView) act.findViewById(R.id.leveler_act_tv_x)).getText().toString());
		assertEquals("Y 20.0°", ((TextView) act.findViewById(R.id.leveler_act_tv_y)).getText().toString());
		View frame = act.findViewById(R.id.leveler_act_fl_frame), bubble = act.findViewById(R.id.leveler_act_iv_bubble);
		// The free travel each way is (frame - bubble) / 2. The 5° tilt expects half of it to the
		// right. The 20° tilt expects all of it upward, negative because screen y grows downward.
		assertEquals(0.5f * (frame.getWidth() - bubble.getWidth()) / 2f, bubble.getTranslationX(), 0.5f);
		assertEquals(-(frame.getHeight() - bubble.getHeight()) / 2f, bubble.getTranslationY(), 0.5f);
	}
}
