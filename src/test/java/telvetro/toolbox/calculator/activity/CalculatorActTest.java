/*
 * Drives the calculator screen by clicking its key views by id and reading the display after each
 * sequence. The activity is shared across the calls within a test, so each sequence after the
 * first starts with ac unless it means to build on the last result.
 */
package telvetro.toolbox.calculator.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import abc.toolboxfree.R;
import telvetro.helper.Constant;

@RunWith(RobolectricTestRunner.class)
public class CalculatorActTest {
	private ActivityController<CalculatorAct> controller;
	private CalculatorAct act;

	@Before
	public void open() {
		controller = Robolectric.buildActivity(CalculatorAct.class).setup();
		act = controller.get();
	}

	/** Presses the keys named by their id suffixes, then returns the display. */
	private String keys(String... names) {
		for (String name : names) {
			// Key names map to ids of the form calculator_act_tv_<name>; for example, plus maps to
			// calculator_act_tv_plus.
			int id = act.getResources().getIdentifier("calculator_act_tv_" + name, "id", act.getPackageName());
			act.findViewById(id).performClick();
		}
		// Returns the display text as shown, grouping commas included.
		return ((TextView) act.findViewById(R.id.calculator_tv_lcd_num)).getText().toString();
	}

	/** The four operations with =, repeated =, and chaining, each pending step applied once. */
	@Test
	public void operationsAndRepeatedEquals() {
		assertEquals("5", keys("2", "plus", "3", "eq"));
		// A repeated = applies the last + 3 again: 5 + 3 gives 8.
		assertEquals("8", keys("eq"));
		// left to right, as a pocket calculator works
		assertEquals("10", keys("ac", "2", "plus", "3", "times", "2", "eq"));
		assertEquals("2.5", keys("ac", "1", "0", "div", "4", "eq"));
		// Division by zero shows Infinity rather than an error.
		assertEquals("Infinity", keys("ac", "1", "div", "0", "eq"));
		assertEquals("1,234,567", keys("ac", "1", "2", "3", "4", "5", "6", "7"));
	}

	/** ± on the number being typed leaves the pending step's running result alone. */
	@Test
	public void signWhileAnOperationIsPending() {
		// 5 +, then 3 turned to -3, gives 2, so ± changed only the operand and not the pending 5.
		assertEquals("2", keys("5", "plus", "3", "sign", "eq"));
		// ± before any digit gives -0, and the digits that follow keep the sign.
		assertEquals("-0.5", keys("ac", "sign", "dot", "5"));
		assertEquals("-7", keys("ac", "7", "sign"));
	}

	/** Square root, square, memory and clear keys. */
	@Test
	public void rootSquareMemoryAndClear() {
		assertEquals("3", keys("9", "root"));
		assertEquals("16", keys("ac", "4", "square"));
		keys("ac", "5", "madd", "ac");
		assertEquals("5", keys("mr"));
		// The recalled 5 becomes the left operand of + 3.
		assertEquals("8", keys("plus", "3", "eq"));
		// back removes the last digit: 12 becomes 1.
		assertEquals("1", keys("ac", "1", "2", "back"));
		assertEquals("0", keys("c"));
	}

	/** Memory recall as the pending step's operand, a number then =, and 0 after = starting afresh. */
	@Test
	public void recallNumberEqualsAndZeroAfterEquals() {
		keys("7", "madd");
		// mr serves as the second operand: 4 + 7 gives 11.
		assertEquals("11", keys("ac", "4", "plus", "mr", "eq"));
		assertEquals("50", keys("ac", "5", "0", "eq"));
		// A digit typed after = starts a new number, so 0 × 5 gives 0 rather than 5 × 5.
		assertEquals("0", keys("ac", "2", "plus", "3", "eq", "0", "times", "5", "eq"));
	}

	/** Keep screen on is read on return from the settings, which open from the menu like the help screen. */
	@Test
	public void settingsAndHelpFromTheMenu() {
		act.onOptionsItemSelected(new RoboMenuItem(Constant.MENU_SETUP));
		assertEquals(CalculatorSetupAct.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		PreferenceManager.getDefaultSharedPreferences(act).edit().putBoolean("pref_calculator_keep_screen_on", true).commit();
		// Only pause and resume run, so the keep-screen-on preference must be read on resume.
		controller.pause().resume();
		assertTrue((act.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		act.onOptionsItemSelected(new RoboMenuItem(Constant.MENU_HELP));
		assertEquals(CalculatorHelpAct.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
	}
}
