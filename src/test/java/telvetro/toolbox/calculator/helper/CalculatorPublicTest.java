/*
 * Unit-tests the calculator helper directly: building keypad text, formatting the display, reading
 * the display back as a number, and the arithmetic for division, root and square.
 */
package telvetro.toolbox.calculator.helper;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CalculatorPublicTest {
	private final CalculatorPublic cp = new CalculatorPublic();

	/** A lone 0 is replaced by the key, and "-0" keeps only its sign before a digit. */
	@Test
	public void keypadEntry() {
		assertEquals("7", cp.addText("0", "7"));
		assertEquals("0.", cp.addText("0", "0."));
		assertEquals("-7", cp.addText("-0", "7"));
		assertEquals("-0.", cp.addText("-0", "."));
		assertEquals("12.5", cp.addText("12.", "5"));
	}

	/** Grouped with ',' and a '.' mark whatever the locale; negative zero shows as 0; past twelve digits it turns scientific. */
	@Test
	public void displayFormat() {
		// Sets a default locale whose decimal mark is ',', so these checks show that formatting
		// does not follow it.
		java.util.Locale.setDefault(java.util.Locale.GERMANY);
		assertEquals("1,234,567.5", cp.formatChangeToDecimal("1234567.5"));
		assertEquals("0", cp.formatChangeToDecimal("-0"));
		assertEquals("-12.25", cp.formatChangeToDecimal("-12.25"));
		// 1/3 is cut to twelve decimal places.
		assertEquals("0.333333333333", cp.formatChangeToDecimal(String.valueOf(1.0 / 3)));
		// A number already in exponent form passes through unchanged.
		assertEquals("2E15", cp.formatChangeToDecimal("2E15"));
		assertEquals("Infinity", cp.formatChangeToDecimal("Infinity"));

		TextView lcd = new TextView(RuntimeEnvironment.getApplication());
		lcd.setText("1,234.5");
		// The grouping commas are dropped before parsing.
		assertEquals(1234.5, cp.getLcdNum(lcd), 0);
	}

	/** Division by zero gives the infinity the screen shows, not an exception. */
	@Test
	public void divisionByZero() {
		assertEquals(Double.POSITIVE_INFINITY, cp.division(5, 0), 0);
		assertEquals(Double.NEGATIVE_INFINITY, cp.division(-5, 0), 0);
		assertEquals(3.0, cp.root(9), 0);
		// sqare squares its argument: -3 gives 9.
		assertEquals(9.0, cp.sqare(-3), 0);
	}
}
