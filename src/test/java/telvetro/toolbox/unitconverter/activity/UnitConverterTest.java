/*
 * Drives the unit converter's screens under Robolectric: the launcher that forwards to wheel or
 * list mode, conversions on both screens, changing category, and currency rates loaded either from
 * a local RateServer or from the rate file saved on external storage. Preferences are written
 * straight into the default SharedPreferences before a screen opens, so each test chooses its
 * category, wheel positions and mode. The helpers find views by id name, click keypad keys and
 * poll the looper until a condition holds. The @After hook stops whatever server a test left in
 * the field.
 */
package telvetro.toolbox.unitconverter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import abc.toolboxfree.R;
import telvetro.helper.Constant;
import exchangerate.RateServer;
import telvetro.toolbox.Phone;
import telvetro.wheel.widget.WheelView;

@RunWith(RobolectricTestRunner.class)
public class UnitConverterTest {
	/**
	 * Id name prefixes of the wheel and list screens: W + "tv_output_text" gives
	 * converter_act_wheel_mode_tv_output_text.
	 */
	private static final String W = "converter_act_wheel_mode_", L = "converter_act_list_mode_";
	/**
	 * Tests that stop the server themselves set this back to null, so stopServer skips it.
	 */
	private HttpServer server;

	@After
	public void stopServer() {
		if (server != null) server.stop(0);
	}

	/**
	 * Takes key, value pairs: an Integer value goes in with putInt and any other value is cast to
	 * String, so a Boolean would throw ClassCastException, and an odd count throws on the last
	 * key.
	 */
	private static void prefs(Object... kv) {
		android.content.SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
		for (int i = 0; i < kv.length; i += 2) {
			if (kv[i + 1] instanceof Integer) e.putInt((String) kv[i], (Integer) kv[i + 1]);
			else e.putString((String) kv[i], (String) kv[i + 1]);
		}
		// commit writes synchronously, so the screen opened next already reads these values.
		e.commit();
	}

	/**
	 * Checks up to 200 times with Phone.runFor(20) between checks, then fails the test if the
	 * condition still does not hold.
	 */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) Phone.runFor(20);
		assertTrue(done.getAsBoolean());
	}

	private static View view(Activity act, String name) {
		// getIdentifier gives 0 for a name that has no id.
		return act.findViewById(act.getResources().getIdentifier(name, "id", act.getPackageName()));
	}

	private static String text(Activity act, String name) {
		return ((TextView) view(act, name)).getText().toString();
	}

	/**
	 * keys(act, W, "1", "0") clicks converter_act_wheel_mode_tv_1 and then ..._tv_0, typing 10.
	 */
	private static void keys(Activity act, String prefix, String... names) {
		for (String name : names) view(act, prefix + "tv_" + name).performClick();
	}

	/**
	 * The screen fills ll_wheel only after setup returns, so this waits for both wheels before a
	 * test reads or turns them.
	 */
	private static UnitConverterActWheelMode openWheel() throws InterruptedException {
		final UnitConverterActWheelMode act = Robolectric.setupActivity(UnitConverterActWheelMode.class);
		waitFor(() -> ((ViewGroup) view(act, W + "ll_wheel")).getChildCount() == 2);
		return act;
	}

	/**
	 * Child 0 is the input wheel and child 1 the output wheel.
	 */
	private static WheelView wheel(Activity act, int i) {
		return (WheelView) ((ViewGroup) view(act, W + "ll_wheel")).getChildAt(i);
	}

	/** The converter opens in the mode chosen last: the wheel screen, or the list screen. */
	@Test
	public void opensTheChosenMode() {
		Activity act = Robolectric.setupActivity(UnitConverterAct.class);
		// With no saved mode, the launcher starts the wheel screen.
		assertEquals(UnitConverterActWheelMode.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		prefs("pref_converter_mode", 1);
		act = Robolectric.setupActivity(UnitConverterAct.class);
		assertEquals(UnitConverterActListMode.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
	}

	/** The wheels choose the units, the first unit's row drawn; swap exchanges them; exact ratios convert exactly; another category comes from the category list; temperature converts by its formula. */
	@Test
	public void wheelConvertsSwapsAndChangesCategory() throws Exception {
		Phone.setUp();
		UnitConverterActWheelMode act = openWheel();
		WheelView out = wheel(act, 1);
		// The middle child of the output wheel is the row of its current unit, which must have a
		// height and lie within the wheel.
		View km = out.getChildAt(out.getChildCount() / 2);
		assertTrue(km.getHeight() > 0 && km.getBottom() <= out.getHeight());
		keys(act, W, "5");
		// 5 km in metres: 5 / 0.001 × 1 = 5000, shown with grouping as 5,000.
		wheel(act, 1).setCurrentItem(1); // meter
		assertEquals("5,000", text(act, W + "tv_output_text"));
		keys(act, W, "swap");
		// Time is let pass before the labels are read; WheelViewTest shows that an animated change
		// lands only after the call returns.
		Phone.runFor(20);
		assertEquals("Meter", text(act, W + "tv_input_main_unit"));
		assertEquals("0.005", text(act, W + "tv_output_text"));
		// Input mile, output still kilometre: 5 × 1.609344 = 8.04672.
		wheel(act, 0).setCurrentItem(6); // mile
		assertEquals("8.04672", text(act, W + "tv_output_text"));

		view(act, W + "ll_category").performClick();
		Phone.runFor(20);
		AlertDialog categories = ShadowAlertDialog.getLatestAlertDialog();
		// findList walks the dialog's decor view for its first ListView.
		ListView list = findList(categories.getWindow().getDecorView());
		// Clicking the row view triggers the list's item click.
		list.getChildAt(4).performClick(); // Temperature
		// The category label changes asynchronously, so this polls instead of asserting at once.
		waitFor(() -> text(act, W + "tv_unit_category").equals("Temperature"));
		wheel(act, 1).setCurrentItem(1);
		// ac clears the earlier input first; 100 °C into output unit 1 is 100 × 9/5 + 32 = 212 °F.
		keys(act, W, "ac", "1", "0", "0");
		assertEquals("212", text(act, W + "tv_output_text"));
	}

	/** Exchange rate picked but the storage permission refused: the favourites then reload the category shown. */
	@Test
	public void refusedPermissionKeepsTheCategory() throws Exception {
		Phone.setUp();
		// The app's rate downloads go to this fixed port.
		server = RateServer.start(RateServer.PORT);
		UnitConverterActWheelMode act = openWheel();
		// Denied before Exchange rate is picked, so the app's request for this permission cannot
		// succeed.
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		view(act, W + "ll_category").performClick();
		Phone.runFor(20);
		View categories = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
		// Switches the category dialog to the group whose button text is the living-category
		// string.
		findButton(categories, act.getString(R.string.converter_category_living)).performClick();
		Phone.runFor(20);
		findList(categories).getChildAt(0).performClick(); // Exchange rate
		// Hands the permission result in directly with request code 1 and empty arrays, so nothing
		// counts as granted.
		act.onRequestPermissionsResult(1, new String[0], new int[0]);

		view(act, W + "iv_favorite").performClick();
		// Confirming the favourites dialog reloads the category; it must still be Length, the one
		// shown before Exchange rate was picked.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Fifty fixed runs with no early exit, unlike waitFor.
		for (int i = 0; i < 50; i++) Phone.runFor(20);
		assertEquals("Length", text(act, W + "tv_unit_category"));
	}

	/** Left while its first rates still load from a slow server, each screen stops without a crash. */
	@Test
	public void leftWhileTheFirstRatesLoad() throws Exception {
		Phone.setUp();
		// Category 301 opens on currencies; currencyFromTheRateServer sees USD and EUR in it.
		prefs("pref_converter_category", 301);
		final UnitConverterActListMode list;
		// A bare ServerSocket with backlog 1 on the rate port takes connections into its backlog
		// but never answers them, so the first rate download is still pending while both screens
		// open, pause and stop.
		try (java.net.ServerSocket slow = new java.net.ServerSocket(RateServer.PORT, 1, java.net.InetAddress.getLoopbackAddress())) {
			Robolectric.buildActivity(UnitConverterActWheelMode.class).setup().pause().stop();
			// Only the list screen is kept, for the wait below.
			list = Robolectric.buildActivity(UnitConverterActListMode.class).setup().pause().stop().get();
		}
		// The stopped list screen must still fill its results once the socket is closed.
		waitFor(() -> ((ListView) view(list, L + "lv_result")).getAdapter().getCount() > 0); // then Length
	}

	/** The first view in v's tree, v included, that passes the test. */
	static View find(View v, java.util.function.Predicate<View> test) {
		if (test.test(v)) return v;
		// Depth-first, children in index order; null when nothing in the tree matches.
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), test);
				if (found != null) return found;
			}
		}
		return null;
	}

	static View findButton(View v, String text) {
		// Matches Button and its subclasses whose text equals the string exactly; null if none
		// does.
		return find(v, b -> b instanceof android.widget.Button && text.equals(((TextView) b).getText().toString()));
	}

	static ListView findList(View v) {
		// null when the tree has no ListView, which the cast passes through.
		return (ListView) find(v, l -> l instanceof ListView);
	}

	/** The list screen shows the value in each favourite unit; fuel, with a unit unticked, still converts the units shown. */
	@Test
	public void listConvertsFavouriteFuelUnits() throws Exception {
		Phone.setUp();
		// Category 302 keeps one flag per unit, the first unticked, so the list shows three units,
		// hence the count of 3 below.
		prefs("pref_converter_category", 302, "pref_converter_favorite_302", "false:true:true:true",
				"pref_converter_category_wheelin_302", 1); // of the units shown, mpg (US)
		final UnitConverterActListMode act = Robolectric.setupActivity(UnitConverterActListMode.class);
		final ListView results = (ListView) view(act, L + "lv_result");
		waitFor(() -> results.getAdapter().getCount() == 3);
		// Types 10 in mpg (US).
		keys(act, L, "1", "0");
		Phone.runFor(20);
		// Builds a new row for position 0: 10 mpg (US) is 100 / 4.25144 km/L ≈ 23.5215 L/100 km.
		View row = results.getAdapter().getView(0, null, results); // liter per 100 km
		assertTrue(rowTexts(row).contains("23.521458357"));
		// Position 2 is mpg (UK): 10 × 1.2009499 ≈ 12.009499.
		assertTrue(rowTexts(results.getAdapter().getView(2, null, results)).contains("12.00949927"));

		act.onOptionsItemSelected(new RoboMenuItem(Constant.MENU_MODE));
		// Item 0 of the mode chooser starts the wheel screen.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(UnitConverterActWheelMode.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		// The -1 default would show only if the choice had not been saved.
		assertEquals(0, PreferenceManager.getDefaultSharedPreferences(act).getInt("pref_converter_mode", -1));
	}

	static String rowTexts(View v) {
		// Each TextView's text gets a trailing space; a view that is neither a TextView nor a
		// ViewGroup gives "".
		if (v instanceof TextView) return ((TextView) v).getText() + " ";
		StringBuilder s = new StringBuilder();
		// Depth-first over all children, so contains() finds a value anywhere in a row.
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s.append(rowTexts(((ViewGroup) v).getChildAt(i)));
		return s.toString();
	}

	/** Currency rates come from the rate server once a day into one file that both screens read. */
	@Test
	public void currencyFromTheRateServer() throws Exception {
		Phone.setUp();
		server = RateServer.start(RateServer.PORT);
		// Input wheel 0 and output wheel 1 of category 301.
		prefs("pref_converter_category", 301, "pref_converter_category_wheelin_301", 0, "pref_converter_category_wheelout_301", 1);
		UnitConverterActWheelMode act = openWheel();
		assertEquals("USD", text(act, W + "tv_input_sub_unit"));
		assertEquals("EUR", text(act, W + "tv_output_sub_unit"));
		keys(act, W, "1", "0");
		assertEquals("9.52", text(act, W + "tv_output_text"));
		// The download is kept on external storage, where the list screen reads it later.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "ExampleVendor/UnitConverter/exchange_rate.xml").exists());

		server.stop(0);
		// Cleared so stopServer does not stop it again.
		server = null;
		final UnitConverterActListMode list = Robolectric.setupActivity(UnitConverterActListMode.class);
		final ListView results = (ListView) view(list, L + "lv_result");
		// With the server gone, the 22 rows can only come from the saved file.
		waitFor(() -> results.getAdapter().getCount() == 22); // from the file of today, with no server
	}

	/** Reopened on Exchange rate on a later day with no server: the rates stored earlier show and convert; with no rate file either, the first category does. */
	@Test
	public void failedDownloadOnALaterDay() throws Exception {
		Phone.setUp();
		server = RateServer.start(RateServer.PORT);
		prefs("pref_converter_category", 301, "pref_converter_category_wheelin_301", 0, "pref_converter_category_wheelout_301", 1);
		openWheel(); // today's rates, downloaded
		server.stop(0);
		server = null;
		// An old last download date makes the next open try to download again, and that try fails
		// with the server down.
		prefs("pref_converter_last_download_date", "2000-01-01");
		UnitConverterActWheelMode act = openWheel();
		// The failure is shown as a toast, yet the saved file still gives the same 10 USD → 9.52.
		assertEquals(act.getString(R.string.converter_toast_download_fail), ShadowToast.getTextOfLatestToast());
		assertEquals("EUR", text(act, W + "tv_output_sub_unit"));
		keys(act, W, "1", "0");
		assertEquals("9.52", text(act, W + "tv_output_text"));

		// With the rate file gone as well, the screen falls back to Length, where 2 km in metres
		// is 2,000.
		new File(Environment.getExternalStorageDirectory(), "ExampleVendor/UnitConverter/exchange_rate.xml").delete();
		act = openWheel();
		assertEquals("Length", text(act, W + "tv_unit_category"));
		keys(act, W, "2");
		wheel(act, 1).setCurrentItem(1);
		assertEquals("2,000", text(act, W + "tv_output_text"));
	}
}
