/*
 * Adds timers through the list screen's add dialog, whose private fields are set by reflection.
 * One test runs a one-second timer to zero with wall-clock and looper time, then builds the alarm
 * screen from the intent that was started, to check its title, sound, volume, vibration and
 * timeout. The other checks that a saved timer is listed again after the list screen is rebuilt.
 */
package telvetro.toolbox.timer.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.NumberPicker;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import abc.toolboxfree.R;
import telvetro.helper.Constant;
import telvetro.toolbox.Phone;
import telvetro.toolbox.timer.dialog.TimerAddDialog;

@RunWith(RobolectricTestRunner.class)
public class TimerListActTest {

	/**
	 * Reads any private field declared on the object's own class, so a superclass field would not
	 * be found.
	 */
	private static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** Fills the add dialog and presses one of its buttons. */
	private static void add(TimerListAct act, String title, int seconds, int button) throws Exception {
		act.onOptionsItemSelected(new RoboMenuItem(Constant.MENU_ADD));
		// The latest dialog must be a TimerAddDialog, or the cast fails.
		TimerAddDialog dialog = (TimerAddDialog) ShadowAlertDialog.getLatestAlertDialog();
		((EditText) field(dialog, "etTitle")).setText(title);
		((NumberPicker) field(dialog, "npSec")).setValue(seconds);
		dialog.getButton(button).performClick();
		// Idling lets whatever the button posts run before the caller checks the list or dialogs.
		ShadowLooper.idleMainLooper();
	}

	/** A timer started from the add dialog counts down on the service's ticks; at zero its alarm opens, rings and vibrates per the settings. Zero seconds is refused. */
	@Test
	public void timerRunsToZeroAndRings() throws Exception {
		Phone.setUp();
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt(TimerSetupAct.PREF_TIMER_SET_VOLUME, 30).putString(TimerSetupAct.PREF_TIMER_TIMEOUT_SEC, "10").commit();
		TimerListAct act = Robolectric.setupActivity(TimerListAct.class);
		// OK with zero seconds opens a refusal dialog and adds nothing to the list.
		add(act, "Nothing", 0, DialogInterface.BUTTON_POSITIVE);
		AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(act.getString(R.string.timer_act_dlg_0_sec_title), shadowOf(refused).getTitle().toString());
		assertEquals(0, act.getListAdapter().getCount());

		// The neutral button adds the timer and starts it, unlike OK in the other test.
		add(act, "Tea", 1, DialogInterface.BUTTON_NEUTRAL);
		Phone.runFor(200); // the service starts ticking
		Phone.runFor(1200); // the list counts wall-clock time between ticks
		Intent alarm = shadowOf(act).getNextStartedActivity();
		assertEquals(AlarmAct.class.getName(), alarm.getComponent().getClassName());

		final List<ShadowMediaPlayer> players = new ArrayList<>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		// A ten-minute media length keeps the sound from ending by itself, so END below can only
		// come from the ten-second timeout.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0)); // a long ringtone
		// Built from the started intent, so the alarm screen gets the title "Tea".
		AlarmAct ring = Robolectric.buildActivity(AlarmAct.class, alarm).setup().get();
		assertEquals("Tea", ((android.widget.TextView) ring.findViewById(R.id.alarm_act_tv_title)).getText().toString());
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
		// Volume 30 becomes 0.3. The pattern waits 0 ms, vibrates 500 ms and pauses 500 ms.
		assertEquals(0.3f, players.get(0).getLeftVolume(), 0);
		Vibrator vibrator = (Vibrator) ring.getSystemService(Context.VIBRATOR_SERVICE);
		assertArrayEquals(new long[] { 0, 500, 500 }, shadowOf(vibrator).getPattern());
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS); // rings for the set time
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
	}

	/** Saved timers are listed when the list opens again. */
	@Test
	@SuppressWarnings("unchecked")
	public void savedTimersListedAfterReopening() throws Exception {
		Phone.setUp();
		ActivityController<TimerListAct> c = Robolectric.buildActivity(TimerListAct.class).setup();
		// OK saves the timer without starting it; after the screen is destroyed, the new screen
		// must load it back.
		add(c.get(), "Eggs", 30, DialogInterface.BUTTON_POSITIVE);
		c.pause().stop().destroy();
		TimerListAct again = Robolectric.setupActivity(TimerListAct.class);
		assertEquals(1, again.getListAdapter().getCount());
		assertEquals("Eggs", ((java.util.List<telvetro.toolbox.timer.object.TimerData>) field(again, "aTimers")).get(0).title);
	}
}
