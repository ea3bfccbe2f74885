/*
 * Checks the magnetic screen in its two modes through the private mThreadInterval, the vibrator
 * shadow, the mode dialog and the saved preferences. With pref_mag_mode at 1, the reset button
 * shows and the beep interval shrinks as the field rises over the first readings. The scale test
 * clicks through the scale and switches modes from the menu dialog. The last test skips
 * Phone.setUp and expects the no-sensor dialog.
 */
package telvetro.toolbox.magdetector.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.hardware.Sensor;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.View;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import abc.toolboxfree.R;
import telvetro.helper.Constant;
import telvetro.toolbox.Phone;

@RunWith(RobolectricTestRunner.class)
public class MagDetectorActTest {

	private static long interval(MagDetectorAct act) throws Exception {
		Field f = MagDetectorAct.class.getDeclaredField("mThreadInterval");
		f.setAccessible(true);
		return f.getLong(act);
	}

	/** In metal-detector mode the beeps come faster as the field rises over the baseline, with a buzz each. */
	@Test
	public void detectorBeepsFasterAsFieldRises() throws Exception {
		Phone.setUp();
		// Mode 1 is written before setup so the activity starts in the detector mode.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("pref_mag_mode", 1).commit();
		ActivityController<MagDetectorAct> c = Robolectric.buildActivity(MagDetectorAct.class).setup();
		MagDetectorAct act = c.get();
		assertEquals(View.VISIBLE, act.findViewById(R.id.mag_act_btn_reset).getVisibility());
		Phone.runFor(60);
		assertEquals(1500, interval(act)); // no baseline yet: the slowest rate, not a spin

		Phone.sense(Sensor.TYPE_MAGNETIC_FIELD, 11, 30f, 0f, 0f); // baseline 30 µT
		// 45 µT is 50 % over the 30 µT baseline and 60 µT is 100 %. Through these steps the
		// interval goes from 1500 to 1000 to 300 ms.
		Phone.sense(Sensor.TYPE_MAGNETIC_FIELD, 5, 45f, 0f, 0f);
		Phone.runFor(60);
		assertEquals(1000, interval(act)); // 50 %
		Phone.sense(Sensor.TYPE_MAGNETIC_FIELD, 5, 60f, 0f, 0f);
		Phone.runFor(60);
		assertEquals(300, interval(act)); // 100 %
		Phone.runFor(2100); // the beep loop's first wait is 2 s
		// A vibration pattern is present once the loop has beeped, showing that a beep also
		// buzzes.
		assertNotNull(shadowOf((Vibrator) act.getSystemService(Context.VIBRATOR_SERVICE)).getPattern());
		c.pause().stop().destroy();
	}

	/** The field tester's scale cycles 1, 2, 4, 8; the mode list switches modes; both are kept. */
	@Test
	public void scaleAndModeAreKept() throws Exception {
		Phone.setUp();
		ActivityController<MagDetectorAct> c = Robolectric.buildActivity(MagDetectorAct.class).setup();
		MagDetectorAct act = c.get();
		View scale = act.findViewById(R.id.mag_act_btn_scale);
		// Three clicks from 1 step the scale to 2, 4 and then 8.
		for (int i = 0; i < 3; i++) scale.performClick();
		act.onOptionsItemSelected(new RoboMenuItem(Constant.MENU_MODE));
		AlertDialog modes = ShadowAlertDialog.getLatestAlertDialog();
		// Item 1 is the detector mode, which hides the scale button.
		shadowOf(modes).clickOnItem(1);
		assertEquals(View.GONE, scale.getVisibility());
		// Both values are read back only after pause and stop, when the screen is expected to have
		// written them.
		c.pause().stop();
		assertEquals(8, PreferenceManager.getDefaultSharedPreferences(act).getInt("pref_mag_field_scale", 0));
		assertEquals(1, PreferenceManager.getDefaultSharedPreferences(act).getInt("pref_mag_mode", 0));
		c.destroy();
	}

	/** A phone without a magnetic sensor is told so. */
	@Test
	public void noSensorSaysSo() {
		// Unlike the other tests, this one does not call Phone.setUp, and the dialog is expected
		// right after setup.
		ActivityController<MagDetectorAct> c = Robolectric.buildActivity(MagDetectorAct.class).setup();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(c.get().getString(R.string.mag_dlg_no_sensor_title), shadowOf(dialog).getTitle().toString());
		c.pause().stop().destroy();
	}
}
