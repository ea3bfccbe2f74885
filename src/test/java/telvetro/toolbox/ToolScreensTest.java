/*
 * Checks that tools open from the main menu and that the menu's shortcut command sends a launcher
 * install request. tapTool saves a row index, starts MainAct, and lets GLHost draw one frame. It
 * then taps the centre of that row and returns whatever activity the tap started. The tool test
 * builds that activity and checks that it stays open.
 */
package telvetro.toolbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import abc.toolboxfree.R;
import telvetro.helper.Constant;
import telvetro.toolbox.abacus.activity.AbacusAct;
import telvetro.toolbox.calculator.activity.CalculatorAct;
import telvetro.toolbox.magdetector.activity.MagDetectorAct;
import telvetro.toolbox.magnifier.MagnifierAct;
import telvetro.toolbox.measure.activity.MeasureAct;
import telvetro.toolbox.mirror.MirrorAct;
import telvetro.toolbox.protractor.activity.ProtractorAct;
import telvetro.toolbox.timer.activity.TimerListAct;
import telvetro.toolbox.views.MainView3D;

@RunWith(RobolectricTestRunner.class)
public class ToolScreensTest {
	/**
	 * Indexed by rows 0 to 2, top to bottom, as tapTool's row argument.
	 */
	private static final String[] ROW_KEYS = { "pref_main_3d_1st_row_index",
			"pref_main_3d_2nd_row_index", "pref_main_3d_3rd_row_index" };

	/** Starts the main screen with (row, index) in front and taps it; returns the started intent. */
	static Intent tapTool(int row, int index) throws Exception {
		// commit writes synchronously, so the index is stored before MainAct reads it during
		// setup.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt(ROW_KEYS[row], index).commit();
		MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
		MainView3D view = (MainView3D) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
		// Only the frame drawn by the constructor comes before the tap.
		new GLHost(view, 1080, 1920);
		// Splits the 1920 px height into three 640 px bands and taps the middle of one: row 0 at
		// 320, row 1 at 960, row 2 at 1600.
		float y = 1920 / 6f * (2 * row + 1);
		MainActTest.touch(view, MotionEvent.ACTION_DOWN, 540, y);
		MainActTest.touch(view, MotionEvent.ACTION_UP, 540, y);
		// Returns null if the tap started nothing, and the caller's getComponent then throws.
		return shadowOf(main).getNextStartedActivity();
	}

	/** Each of the nine tool screens opens from its icon on the main screen. */
	@Test
	public void nineToolsOpenFromTheMainScreen() throws Exception {
		Phone.setUp();
		// Each entry holds a row, the index put in front, and the activity class expected to open.
		Object[][] tools = { { 0, 2, MeasureAct.class }, { 0, 3, ProtractorAct.class }, { 0, 4, telvetro.toolbox.vibrometer.activity.VibrometerAct.class },
				{ 0, 5, MagDetectorAct.class }, { 1, 2, MagnifierAct.class }, { 1, 3, CalculatorAct.class },
				{ 1, 4, AbacusAct.class }, { 1, 8, MirrorAct.class }, { 2, 1, TimerListAct.class } };
		for (Object[] tool : tools) {
			Intent intent = tapTool((Integer) tool[0], (Integer) tool[1]);
			assertEquals(((Class<?>) tool[2]).getName(), intent.getComponent().getClassName());
			@SuppressWarnings("unchecked")
			ActivityController<? extends Activity> screen = Robolectric.buildActivity(
					(Class<? extends Activity>) tool[2], intent).setup();
			// Runs whatever the new screen posted during setup before checking whether it is
			// finishing.
			ShadowLooper.idleMainLooper();
			// Fails for any screen that finishes itself while starting.
			assertFalse(screen.get().isFinishing());
			screen.pause().stop().destroy();
		}
	}

	/** The menu's shortcut request for a tool names its screen, its title and its icon, as soon as it is sent. */
	@Test
	public void shortcutRequestCarriesTargetNameAndIcon() {
		MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
		String[] tools = { "Abacus", "Timer" };
		Class<?>[] targets = { AbacusAct.class, TimerListAct.class };
		String[] icons = { "ic_mobile_abacus", "ic_mobile_timer" };
		for (int i = 0; i < tools.length; i++) {
			// Each pass opens the picker again, so the latest dialog is the one this pass opened.
			main.onOptionsItemSelected(new RoboMenuItem(Constant.MENU_SHORT_CUT));
			AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
			CharSequence[] names = shadowOf(picker).getItems();
			// Picks the item by its shown title, so this depends on the menu's text.
			int which = java.util.Arrays.asList(names).indexOf(tools[i]);
			shadowOf(picker).clickOnItem(which); // read as sent, before the abacus ad answers

			List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
			// The request is the last broadcast sent; broadcasts from earlier passes stay in the
			// list.
			Intent request = sent.get(sent.size() - 1);
			assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", request.getAction());
			Intent target = request.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
			assertEquals(targets[i].getName(), target.getComponent().getClassName());
			assertEquals(tools[i], request.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
			Intent.ShortcutIconResource icon = request.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
			assertNotNull(icon);
			// The icon is a full resource name made of package, type and entry.
			assertEquals("abc.toolboxfree:drawable/" + icons[i], icon.resourceName);
		}
	}
}
