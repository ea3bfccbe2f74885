/*
 * Checks the altimeter with a single pressure reading. The altitude text must match Android's
 * standard-atmosphere formula. The graph's private items list is read by reflection after
 * advancing the main looper's clock.
 */
package telvetro.toolbox.altimeter.activity;

import static org.junit.Assert.assertEquals;

import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import abc.toolboxfree.R;
import telvetro.toolbox.Phone;
import telvetro.toolbox.altimeter.views.AltimeterGraphView;

@RunWith(RobolectricTestRunner.class)
public class AltimeterActTest {

	/** A pressure reading shows as altitude and reaches the graph once a second, the last 300 kept. */
	@Test
	public void altitudeFromPressureReachesTheGraph() throws Exception {
		Phone.setUp();
		AltimeterAct act = Robolectric.setupActivity(AltimeterAct.class);
		Phone.sense(Sensor.TYPE_PRESSURE, 1, 900f);
		// The expected value uses the same formula against the standard 1013.25 hPa, so the check
		// covers only the display: one decimal place and " m".
		float metres = SensorManager.getAltitude(SensorManager.PRESSURE_STANDARD_ATMOSPHERE, 900f);
		assertEquals(String.format("%.1f m", metres), ((TextView) act.findViewById(R.id.altimeter_act_tv_altitude)).getText().toString());
		AltimeterGraphView graph = (AltimeterGraphView) act.findViewById(R.id.altimeter_act_graph_view);
		Field items = AltimeterGraphView.class.getDeclaredField("items");
		items.setAccessible(true);
		// Advances the paused main-looper clock by three seconds, which fires three posts at
		// one-second intervals.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals(3, ((List<?>) items.get(graph)).size());
		// An exact match: the first sample is the altitude of the reading itself.
		assertEquals(metres, (Float) ((List<?>) items.get(graph)).get(0), 0);
		// 400 more seconds would add 400 samples, but the list size stays capped at 300.
		ShadowLooper.idleMainLooper(400, TimeUnit.SECONDS);
		assertEquals(300, ((List<?>) items.get(graph)).size());
	}
}
