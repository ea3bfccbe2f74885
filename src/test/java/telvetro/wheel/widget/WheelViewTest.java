/*
 * Checks WheelView's index handling with a ten-item text adapter showing three rows. The wheel
 * helper builds a cyclic or plain wheel whose changing listener appends each old and new index
 * pair to the given list, so a test can count and read the changes. One test covers wrap-around
 * and out-of-range indexes, the other an animated change that lands only once the main looper
 * runs.
 */
package telvetro.wheel.widget;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import telvetro.wheel.widget.adapters.AbstractWheelTextAdapter;

@RunWith(RobolectricTestRunner.class)
public class WheelViewTest {

	private WheelView wheel(boolean cyclic, List<int[]> changes) {
		WheelView wheel = new WheelView(RuntimeEnvironment.getApplication());
		wheel.setViewAdapter(new AbstractWheelTextAdapter(RuntimeEnvironment.getApplication()) {
			@Override
			protected CharSequence getItemText(int index) {
				return "item " + index;
			}

			public int getItemsCount() {
				// Ten items, so valid indexes are 0 to 9.
				return 10;
			}
		});
		wheel.setCyclic(cyclic);
		// Three visible rows, which is why a plain wheel has three children below.
		wheel.setVisibleItems(3);
		wheel.addChangingListener((w, oldValue, newValue) -> changes.add(new int[] { oldValue, newValue }));
		return wheel;
	}

	/** A cyclic wheel wraps at both ends and tells each change; another ignores indexes outside its items. */
	@Test
	public void wrapAroundAndRange() {
		List<int[]> changes = new ArrayList<>();
		WheelView cyclic = wheel(true, changes);
		// -1 wraps to the last index, 9, and then 10 wraps to 0; the second recorded change
		// therefore runs from 9 to 0.
		cyclic.setCurrentItem(-1);
		assertEquals(9, cyclic.getCurrentItem());
		cyclic.setCurrentItem(10);
		assertEquals(0, cyclic.getCurrentItem());
		assertEquals(2, changes.size());
		assertEquals(9, changes.get(1)[0]);

		WheelView plain = wheel(false, new ArrayList<>());
		plain.setCurrentItem(4);
		// 10 and -1 lie outside 0 to 9 on a plain wheel, so it stays at 4.
		plain.setCurrentItem(10);
		plain.setCurrentItem(-1);
		assertEquals(4, plain.getCurrentItem());
		assertEquals(3, plain.getChildCount());
	}

	/** An animated change applies after the call returns, so two wheels can swap their items. */
	@Test
	public void animatedChangeIsDeferred() {
		List<int[]> changes = new ArrayList<>();
		WheelView wheel = wheel(true, changes);
		wheel.setCurrentItem(3, true);
		// Right after an animated call the wheel still sits at 0.
		assertEquals(0, wheel.getCurrentItem());
		// Idling the main looper runs what the call posted, landing on 3 with one change reported.
		ShadowLooper.idleMainLooper();
		assertEquals(3, wheel.getCurrentItem());
		assertEquals(1, changes.size());
	}
}
