/*
 * Plays the metronome from its start button and counts SoundPool playbacks per sound through the
 * shadow of the pool held by mSoundManager. Both are reached by reflection through field. Tempo,
 * beats per bar, sub-beats and volume come from the default preferences, written before setup, and
 * a later change is picked up by a pause and resume before the next start.
 */
package telvetro.toolbox.metronome;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.media.SoundPool;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSoundPool;

import abc.toolboxfree.R;
import telvetro.helper.sound.SoundManager;

@RunWith(RobolectricTestRunner.class)
public class MetronomeActTest {

	private static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** At 120 BPM in 3/4 with two ticks a beat, one bar is six ticks in 1.5 s: an accent, two beats, three sub-ticks, at the set volume on both sides. */
	@Test
	public void ticksPerBarAndAccent() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString(MetronomeSetupAct.PREF_METRONOME_BPM, "120")
				.putString(MetronomeSetupAct.PREF_METRONOME_MAIN_BEAT_NUM, "3")
				.putString(MetronomeSetupAct.PREF_METRONOME_SUB_BEAT, "2")
				.putInt(MetronomeSetupAct.PREF_METRONOME_VOLUME, 50).commit();
		ActivityController<MetronomeAct> c = Robolectric.buildActivity(MetronomeAct.class).setup();
		MetronomeAct act = c.get();
		// field is applied twice: first to get the SoundManager, then its sndPool.
		ShadowSoundPool pool = shadowOf((SoundPool) field(field(act, "mSoundManager"), "sndPool"));
		act.findViewById(R.id.metronome_act_btn_start).performClick();
		// 120 BPM is 500 ms a beat, so a 3-beat bar lasts 1500 ms. Idling for 1499 ms stops just
		// before the next bar's first tick.
		ShadowLooper.idleMainLooper(1499, TimeUnit.MILLISECONDS);
		// Six ticks in all: the bar's first beat as the accent, the other two beats, and one
		// sub-tick after each of the three beats.
		assertEquals(1, pool.getResourcePlaybacks(R.raw.sound_metronome_accent).size());
		assertEquals(2, pool.getResourcePlaybacks(R.raw.sound_metronome_beat).size());
		assertEquals(3, pool.getResourcePlaybacks(R.raw.sound_metronome_sub).size());
		// Volume 50 is played as 0.5 on each side.
		assertEquals(0.5f, pool.getResourcePlaybacks(R.raw.sound_metronome_beat).get(0).leftVolume, 0);
		assertEquals(0.5f, pool.getResourcePlaybacks(R.raw.sound_metronome_beat).get(0).rightVolume, 0);
		assertEquals("3 / 3", ((TextView) act.findViewById(R.id.metronome_act_tv_beat)).getText().toString());

		act.findViewById(R.id.metronome_act_btn_start).performClick(); // stop
		// Clearing the recorded playbacks lets the second bar be counted on its own.
		pool.clearPlayed();
		PreferenceManager.getDefaultSharedPreferences(act).edit().putBoolean(MetronomeSetupAct.PREF_METRONOME_1ST_ACCENT, false).commit();
		c.pause().resume();
		act.findViewById(R.id.metronome_act_btn_start).performClick();
		ShadowLooper.idleMainLooper(1499, TimeUnit.MILLISECONDS);
		assertEquals(0, pool.getResourcePlaybacks(R.raw.sound_metronome_accent).size());
		// With the accent off, the first beat plays the ordinary beat sound, which makes three.
		assertEquals(3, pool.getResourcePlaybacks(R.raw.sound_metronome_beat).size());
	}

	/** A cleared or zero tempo is refused in the settings: the screen opens and plays at the tempo kept. */
	@Test
	public void clearedOrZeroTempoIsRefused() throws Exception {
		EditTextPreference bpm = (EditTextPreference) Robolectric.setupActivity(MetronomeSetupAct.class)
				.findPreference(MetronomeSetupAct.PREF_METRONOME_BPM);
		for (String typed : new String[] { "", "0" }) {
			// Each entry goes through the dialog's edit text, OK and dismiss. DialogPreference
			// applies the result only on dismiss, so both calls are needed.
			bpm.getEditText().setText(typed);
			bpm.onClick(null, DialogInterface.BUTTON_POSITIVE); // OK
			bpm.onDismiss(null);
		}
		// The activity then starts with whatever tempo the preference still holds.
		MetronomeAct act = Robolectric.setupActivity(MetronomeAct.class);
		act.findViewById(R.id.metronome_act_btn_start).performClick();
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		// After 600 ms the count must be on the second of four beats.
		assertEquals("2 / 4", ((TextView) act.findViewById(R.id.metronome_act_tv_beat)).getText().toString());
	}
}
