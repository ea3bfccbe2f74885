/*
 * Presses the counter screen's plus, minus and reset buttons and checks the count shown.
 */
package telvetro.toolbox.counter;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import abc.toolboxfree.R;

@RunWith(RobolectricTestRunner.class)
public class CounterActTest {

	/** Counts up, down to no lower than zero, and resets. */
	@Test
	public void countUpDownAndReset() {
		CounterAct act = Robolectric.setupActivity(CounterAct.class);
		TextView count = (TextView) act.findViewById(R.id.counter_act_tv_count);
		for (int i = 0; i < 3; i++) act.findViewById(R.id.counter_act_btn_plus).performClick();
		assertEquals("3", count.getText().toString());
		// Five presses down from 3 would give -2; the count must stop at 0.
		for (int i = 0; i < 5; i++) act.findViewById(R.id.counter_act_btn_minus).performClick();
		assertEquals("0", count.getText().toString());
		act.findViewById(R.id.counter_act_btn_plus).performClick();
		// One press up comes first, so reset has a non-zero count to clear.
		act.findViewById(R.id.counter_act_btn_reset).performClick();
		assertEquals("0", count.getText().toString());
	}
}
