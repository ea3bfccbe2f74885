/*
 * Runs the stopwatch for 1.5 s and then 2 s more, taking a lap at each point, and stops it. A new
 * screen must still list both laps after the first is destroyed, and reset must clear the list and
 * the time.
 */
package telvetro.toolbox.stopwatch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import abc.toolboxfree.R;

@RunWith(RobolectricTestRunner.class)
public class StopwatchActTest {

	/** The running time shows; laps are recorded, still listed when the screen opens again, and reset clears them. */
	@Test
	public void lapsRecordedListedAndCleared() {
		ActivityController<StopwatchAct> c = Robolectric.buildActivity(StopwatchAct.class).setup();
		StopwatchAct act = c.get();
		act.findViewById(R.id.stopwatch_act_btn_start).performClick();
		ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
		act.findViewById(R.id.stopwatch_act_btn_lap).performClick();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		act.findViewById(R.id.stopwatch_act_btn_lap).performClick();
		act.findViewById(R.id.stopwatch_act_btn_start).performClick(); // stop
		// 1.5 s + 2 s gives a total time beginning with 00:03.5.
		assertTrue(((TextView) act.findViewById(R.id.stopwatch_act_tv_time)).getText().toString().startsWith("00:03.5"));
		c.pause().stop().destroy();

		StopwatchAct again = Robolectric.setupActivity(StopwatchAct.class);
		ListView laps = (ListView) again.findViewById(R.id.stopwatch_act_lv_laps);
		assertEquals(2, laps.getAdapter().getCount());
		// Each row holds the lap's own time and then the running total, so lap 2 reads about
		// 00:02.0 and then 00:03.5.
		assertTrue(((String) laps.getAdapter().getItem(1)).matches("Lap 2 +00:02\\.0\\d +00:03\\.5\\d"));
		again.findViewById(R.id.stopwatch_act_btn_reset).performClick();
		assertEquals(0, laps.getAdapter().getCount());
		assertEquals("00:00.00", ((TextView) again.findViewById(R.id.stopwatch_act_tv_time)).getText().toString());
	}
}
