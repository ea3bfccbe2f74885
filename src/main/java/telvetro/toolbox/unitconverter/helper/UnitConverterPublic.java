/*
 * Extends the calculator helper with conversions: linear units scale through a shared base unit by
 * their rates, while temperature and fuel use fixed formulas chosen by the unit's place in its
 * list. Exchange rates live in one file under external storage: downLoadExchangeXML writes it
 * through a temporary part file and parseExchangeXML reads it back into Currency objects, so a
 * screen sees fresh rates only if the download finishes before it parses. Both methods catch every
 * exception and report failure as false or as an empty list.
 */
package telvetro.toolbox.unitconverter.helper;

import abc.toolboxfree.R;

import android.os.Environment;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import telvetro.helper.Static;
import telvetro.toolbox.calculator.helper.CalculatorPublic;
import telvetro.toolbox.unitconverter.object.Currency;

/**
 * The converter's arithmetic and keypad entry (the calculator's rules), the conversions, and the
 * day's exchange rates: downloaded from the rate server named by the converter_exchange_rate_url
 * setting to one file that both converter screens read.
 */
public class UnitConverterPublic extends CalculatorPublic {
	/** Where the rate file is kept, under the external storage. */
	public static final String EXCHANGE_DIR = "/ExampleVendor/UnitConverter";
	public static final String EXCHANGE_FILE = "exchange_rate.xml";

	/** Fuel units by their place in fuel_main_unit_list, as km/L per unit. */
	private static final double[] KM_PER_LITRE = { 1, 0, 0.425143707, 0.354006189 };
	private static final int LITRES_PER_100_KM = 1;

	/**
	 * The category is ignored; every category formats the way the calculator's one-argument
	 * version does.
	 */
	public String formatChangeToDecimal(String number, int category) {
		return formatChangeToDecimal(number);
	}

	/**
	 * A rate is how many of the unit make one base unit, so the result is input / inRate * outRate.
	 */
	public double calResult(String input, double inRate, double outRate) {
		// Example: 2 with an in rate of 0.5 and an out rate of 100 gives 2 / 0.5 * 100 = 400. A
		// zero in rate gives infinity or NaN under double division, and text that is not a number
		// throws NumberFormatException.
		return Double.parseDouble(input) / inRate * outRate;
	}

	/** By the place in temp_main_unit_list: Celsius, Fahrenheit, Kelvin, Rankine. */
	public double calTemperatureResult(String input, int inIndex, int outIndex) {
		// Every input is turned into kelvin first and then out again, so four units need only
		// eight formulas; e.g. 212 from Fahrenheit is (212 + 459.67) * 5 / 9 = 373.15 K, which is
		// 100 in Celsius.
		double x = Double.parseDouble(input), kelvin;
		switch (inIndex) {
		case 0: kelvin = x + 273.15; break;
		case 1: kelvin = (x + 459.67) * 5 / 9; break;
		case 2: kelvin = x; break;
		// Any index other than 0, 1 or 2 is taken as Rankine, on the way in and on the way out.
		default: kelvin = x * 5 / 9; break;
		}
		switch (outIndex) {
		case 0: return kelvin - 273.15;
		case 1: return kelvin * 9 / 5 - 459.67;
		case 2: return kelvin;
		default: return kelvin * 9 / 5;
		}
	}

	/** By the place in fuel_main_unit_list: km/L, L/100 km (the reciprocal), mpg (US), mpg (UK). */
	public double calFuelResult(String input, int inIndex, int outIndex) {
		double x = Double.parseDouble(input);
		// L/100 km is inverted: 8 L/100 km gives 100 / 8 = 12.5 km/L. Other units are multiplied
		// by their table factor, so the table's entry at place 1 is never read. An input of zero
		// in L/100 km gives infinity.
		double kmPerLitre = inIndex == LITRES_PER_100_KM ? 100 / x : x * KM_PER_LITRE[inIndex];
		// Leaving km/L runs the same steps in reverse: 12.5 km/L in the unit at place 3 is 12.5 /
		// 0.354006189, about 35.31.
		return outIndex == LITRES_PER_100_KM ? 100 / kmPerLitre : kmPerLitre / KM_PER_LITRE[outIndex];
	}

	public static String getPrefKeyOfCategory(int category) {
		// One preference key per category; e.g. category 301 gives pref_converter_favorite_301.
		return "pref_converter_favorite_" + category;
	}

	private static File exchangeFile() {
		// Built fresh on every call, so the download and the parse always use the same path under
		// the current external storage root.
		return new File(Environment.getExternalStorageDirectory().getPath() + EXCHANGE_DIR, EXCHANGE_FILE);
	}

	/** Fetches the day's rates, with currency names in the language, into the rate file; false on any failure. */
	public boolean downLoadExchangeXML(String language) {
		File file = exchangeFile();
		// Data goes to a .part file first, and only a complete download is renamed onto the rate
		// file, so a failed transfer leaves the earlier rate file untouched.
		File part = new File(file.getPath() + ".part");
		try {
			URL url = new URL(Static.cntx.getString(R.string.converter_exchange_rate_url) + "?lang=" + language);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			// Connecting and each read wait at most 5 seconds; a timeout throws and is caught
			// below as a failure.
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(5000);
			// Any status other than 200 fails before any file is touched.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return false;
			// Creates the rate directory on first use; the parent is never null because
			// EXCHANGE_DIR always sits above the file.
			file.getParentFile().mkdirs();
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(part);
			byte[] buffer = new byte[4096];
			// Copies 4 KB at a time until read returns -1 at the end of the stream.
			for (int n; (n = in.read(buffer)) > 0;) out.write(buffer, 0, n);
			out.close();
			in.close();
			connection.disconnect();
			// The result is the rename's outcome, so true means the rate file now holds this
			// download.
			return part.renameTo(file);
		} catch (Exception e) {
			// Removes a half-written part file so that the next attempt starts clean.
			part.delete();
			return false;
		}
	}

	/**
	 * The currencies of the rate file, in its order: each &lt;currency code name rate&gt; element.
	 * A missing or bad file gives an empty list.
	 */
	public ArrayList<Currency> parseExchangeXML() {
		ArrayList<Currency> currencies = new ArrayList<Currency>();
		try {
			InputStream in = new FileInputStream(exchangeFile());
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			// Walks every event to the end of the document, picking out currency start tags at any
			// depth and skipping everything else.
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG && parser.getName().equals("currency")) {
					Currency currency = new Currency();
					currency.currencyCode = parser.getAttributeValue(null, "code");
					currency.currencyName = parser.getAttributeValue(null, "name");
					// A currency tag whose rate is missing or not a number throws, which empties
					// the whole list instead of skipping that one entry.
					currency.rateWithUSD = Double.parseDouble(parser.getAttributeValue(null, "rate"));
					currencies.add(currency);
				}
			}
			in.close();
		} catch (Exception e) {
			// Clearing drops the currencies read before the error, so a caller gets every currency
			// or none.
			currencies.clear();
		}
		return currencies;
	}
}
