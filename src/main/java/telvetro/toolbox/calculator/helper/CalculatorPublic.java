/*
 * Stateless helpers for the calculator: the four operations, root and square on doubles, building
 * the typed number one key at a time, and converting between doubles and the grouped text on the
 * display. getLcdString and getLcdNum read the display back by stripping the grouping commas that
 * formatChangeToDecimal puts in.
 */
package telvetro.toolbox.calculator.helper;

import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * The calculator's arithmetic, keypad entry and display formatting. The display groups
 * thousands with ',' and always uses '.' as the decimal mark.
 */
public class CalculatorPublic {
	/**
	 * Fixed to US symbols so the output uses '.' and ',' whatever the device locale, which
	 * getLcdString relies on when it strips commas.
	 */
	private static final DecimalFormatSymbols SYMBOLS = new DecimalFormatSymbols(Locale.US);

	public double plus(double a, double b) {
		return a + b;
	}

	public double minus(double a, double b) {
		return a - b;
	}

	public double times(double a, double b) {
		return a * b;
	}

	/** Division by zero gives an infinity (or NaN for 0 / 0), as the screen shows it. */
	public double division(double a, double b) {
		return a / b;
	}

	public double root(double a) {
		return Math.sqrt(a);
	}

	public double sqare(double a) {
		return a * a;
	}

	/**
	 * Appends a key to the typed number. A lone "0" is replaced by the key, and "-0" followed by
	 * a digit keeps only the sign: "0" + "7" is "7", "-0" + "7" is "-7", "-0" + "." is "-0.".
	 */
	public String addText(String current, String add) {
		if (current.equals("0")) return add;
		if (current.equals("-0") && !add.startsWith(".")) return "-" + add;
		return current + add;
	}

	/**
	 * Formats a number for the display, with the digit limits of Static.formatChangeToDecimal:
	 * about twelve significant digits, and scientific notation past them. A negative zero shows
	 * as "0"; NaN and the infinities show as Java prints them.
	 */
	public String formatChangeToDecimal(String number) {
		double value = Double.parseDouble(number);
		if (Double.isNaN(value) || Double.isInfinite(value)) return String.valueOf(value);
		if (value == 0) value = 0; // drops the sign of -0.0
		// count is the number of digits before the point minus one, and 0 for values below 10. For
		// example, 12345 gives 4, so a positive value keeps 12 - 4 = 8 fraction digits and
		// 12345.678 shows as "12,345.678". Both 1 and 10 give 0.
		int count = 0;
		for (double temp = Math.abs(value); temp / 10 > 1; temp /= 10) count++;
		DecimalFormat fmt;
		if (value < 10000000000000L && value > 0.000000000001
				|| value < -0.00000000001 && value > -1000000000000L || value == 0) {
			fmt = new DecimalFormat("#,##0.###", SYMBOLS);
			fmt.setMaximumFractionDigits((value < 0 ? 11 : 12) - count);
		} else {
			// Outside the plain range the mantissa keeps up to nine fraction digits, or eight for
			// negatives.
			fmt = new DecimalFormat(value > 0 ? "0.#########E0" : "0.########E0", SYMBOLS);
		}
		return fmt.format(value);
	}

	/** The display's text without its grouping, so that Double.parseDouble reads it. */
	public String getLcdString(TextView tv) {
		return tv.getText().toString().replace(",", "");
	}

	public double getLcdNum(TextView tv) {
		return Double.parseDouble(getLcdString(tv));
	}
}
