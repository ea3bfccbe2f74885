/*
 * Opens the scoreboard with chosen preferences and taps its buttons to check the point and set
 * rules, the clock and the end-of-period alarm. The clock advances through looper time plus
 * Phone.runFor, and both are needed before the time text is read. Media players are caught through
 * ShadowMediaPlayer's create listener, and vibration is read from the vibrator's shadow.
 */
package telvetro.toolbox.scoreboard.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.RingtoneManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import abc.toolboxfree.R;
import telvetro.toolbox.Phone;
import telvetro.toolbox.scoreboard.views.SetScoreView;

@RunWith(RobolectricTestRunner.class)
public class ScoreActTest {

	/**
	 * Takes key, value pairs and picks the editor method from the value's class: Boolean, Integer,
	 * otherwise String, so any other type fails the cast. An odd count runs past the end of the
	 * array. Only the given keys are written, and the second open in the alarm test depends on the
	 * period, volume and sound from its first open still being stored.
	 */
	private static ScoreAct open(Object... prefs) {
		Phone.setUp();
		android.content.SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
		for (int i = 0; i < prefs.length; i += 2) {
			if (prefs[i + 1] instanceof Boolean) e.putBoolean((String) prefs[i], (Boolean) prefs[i + 1]);
			else if (prefs[i + 1] instanceof Integer) e.putInt((String) prefs[i], (Integer) prefs[i + 1]);
			else e.putString((String) prefs[i], (String) prefs[i + 1]);
		}
		e.commit();
		ScoreAct act = Robolectric.setupActivity(ScoreAct.class);
		ShadowLooper.idleMainLooper(); // the clock service connects
		return act;
	}

	private static void tap(ScoreAct act, int id, int times) {
		for (int i = 0; i < times; i++) act.findViewById(id).performClick();
	}

	private static String text(ScoreAct act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	private static int sets(ScoreAct act, int id) throws Exception {
		Field f = SetScoreView.class.getDeclaredField("mSetScore");
		f.setAccessible(true);
		return f.getInt(act.findViewById(id));
	}

	/** A set is won at the set point, by two at deuce; points never go below 0; the match ends with most sets. */
	@Test
	public void pointsAndSets() throws Exception {
		ScoreAct act = open(ScoreSetupAct.PREF_SCORE_SET_POINT, "5", ScoreSetupAct.PREF_SCORE_NUMBER_OF_SETS, "3");
		// At zero points a minus tap leaves the score at "0".
		tap(act, R.id.score_act_btn_minus_b, 1);
		assertEquals("0", text(act, R.id.score_act_tv_point_b));
		// With set point 5, five taps win a set for A and reset A's points to "0".
		tap(act, R.id.score_act_btn_plus_a, 5);
		assertEquals(1, sets(act, R.id.score_act_ssv_a));
		assertEquals("0", text(act, R.id.score_act_tv_point_a));
		tap(act, R.id.score_act_btn_plus_a, 4);
		tap(act, R.id.score_act_btn_plus_b, 4);
		tap(act, R.id.score_act_btn_plus_a, 1); // 5 - 4: not by two
		assertEquals("5", text(act, R.id.score_act_tv_point_a));
		tap(act, R.id.score_act_btn_plus_b, 3); // 5 - 7
		assertEquals(1, sets(act, R.id.score_act_ssv_b));
		tap(act, R.id.score_act_btn_plus_a, 5);
		assertEquals(2, sets(act, R.id.score_act_ssv_a)); // two of three: the match is won
		// Once the match is over, a further point is not counted.
		tap(act, R.id.score_act_btn_plus_b, 1);
		assertEquals("0", text(act, R.id.score_act_tv_point_b));
	}

	/** The clock runs on the service's ticks, forward, or down from the period; pausing stops it. */
	@Test
	public void clockForwardAndBackward() throws Exception {
		// A period of "1" is one minute, as the backward clock's "01:00" start shows.
		ScoreAct act = open(ScoreSetupAct.PREF_SCORE_PERIOD_TIME, "1");
		tap(act, R.id.score_act_btn_clock, 1);
		// Five seconds of looper time plus the 250 ms run moves the forward clock to 00:05; after
		// the pause the same wait leaves it unchanged.
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		Phone.runFor(250);
		assertEquals("00:05", text(act, R.id.score_act_tv_time));
		tap(act, R.id.score_act_btn_clock, 1); // pause
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		Phone.runFor(250);
		assertEquals("00:05", text(act, R.id.score_act_tv_time));

		act = open(ScoreSetupAct.PREF_SCORE_PERIOD_TIME, "1", ScoreSetupAct.PREF_SCORE_TIME_COUNT_BACKWARD, true);
		assertEquals("01:00", text(act, R.id.score_act_tv_time));
		tap(act, R.id.score_act_btn_clock, 1);
		// Counting down from 01:00, twenty seconds leave 00:40.
		ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
		Phone.runFor(250);
		assertEquals("00:40", text(act, R.id.score_act_tv_time));
		tap(act, R.id.score_act_btn_clock, 1); // paused: the service's ticks must not reach the next test
	}

	/** When the period's time is up the chosen sound plays at the set volume and the phone vibrates; with both off, neither. */
	@Test
	public void timeUpSoundsAndVibrates() throws Exception {
		final List<ShadowMediaPlayer> players = new ArrayList<>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		ScoreAct act = open(ScoreSetupAct.PREF_SCORE_PERIOD_TIME, "1", ScoreSetupAct.PREF_SCORE_SET_VOLUME, 40,
				ScoreSetupAct.PREF_SCORE_SELECT_SOUND, "content://settings/system/alarm_alert",
				ScoreSetupAct.PREF_SCORE_ALARM_SOUND, false, ScoreSetupAct.PREF_SCORE_ALARM_VIBRATE, false);
		Vibrator vibrator = (Vibrator) act.getSystemService(Context.VIBRATOR_SERVICE);
		tap(act, R.id.score_act_btn_clock, 1);
		// After 61 seconds the clock shows 01:00, the end of the period. With sound and vibration
		// off, no player is created and no pattern is set.
		ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
		Phone.runFor(250);
		assertEquals("01:00", text(act, R.id.score_act_tv_time));
		assertEquals(0, players.size());
		assertNull(shadowOf(vibrator).getPattern());

		act = open(ScoreSetupAct.PREF_SCORE_ALARM_SOUND, true, ScoreSetupAct.PREF_SCORE_ALARM_VIBRATE, true);
		tap(act, R.id.score_act_btn_clock, 1);
		ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
		Phone.runFor(250);
		assertEquals(1, players.size());
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
		// Volume 40 becomes 0.4. The pattern waits 0 ms, vibrates 500, pauses 300 and vibrates 500
		// again.
		assertEquals(0.4f, players.get(0).getLeftVolume(), 0);
		assertArrayEquals(new long[] { 0, 500, 300, 500 }, shadowOf(vibrator).getPattern());
	}

	/** With the default settings no sound is picked: the default period's end plays the default sound of the type. */
	@Test
	public void timeUpWithNoSoundPickedPlaysTheTypesDefault() throws Exception {
		final List<ShadowMediaPlayer> players = new ArrayList<>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		ScoreAct act = open();
		tap(act, R.id.score_act_btn_clock, 1);
		// 601 seconds is just past a ten-minute default period; the sound played is the default
		// ringtone URI.
		ShadowLooper.idleMainLooper(601, TimeUnit.SECONDS);
		Phone.runFor(250);
		assertEquals(1, players.size());
		assertEquals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE), players.get(0).getSourceUri());
	}
}
