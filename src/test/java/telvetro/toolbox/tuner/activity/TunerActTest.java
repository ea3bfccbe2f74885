/*
 * Plays tones into the tuner screen and checks the note, cents and frequency it shows. hear plays
 * a tone through Microphone, builds and starts a new TunerAct, lets it run, pauses it and reads
 * the three text views, then stops and destroys the activity so the next call starts from a new
 * screen.
 */
package telvetro.toolbox.tuner.activity;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import abc.toolboxfree.R;
import telvetro.toolbox.Microphone;
import telvetro.toolbox.Phone;

@RunWith(RobolectricTestRunner.class)
public class TunerActTest {

	/**
	 * Returns the note, cents and frequency texts, in that order, as the callers read them at
	 * indexes 0, 1 and 2.
	 */
	private static String[] hear(double frequency) throws Exception {
		Microphone.play(frequency, 8000, TunerAct.SAMPLE_RATE);
		ActivityController<TunerAct> c = Robolectric.buildActivity(TunerAct.class).setup();
		Phone.runFor(400);
		// The views are read only after pause and a further short run.
		c.pause();
		Phone.runFor(50);
		TunerAct act = c.get();
		String[] shown = { ((TextView) act.findViewById(R.id.tuner_act_tv_note)).getText().toString(),
				((TextView) act.findViewById(R.id.tuner_act_tv_cents)).getText().toString(),
				((TextView) act.findViewById(R.id.tuner_act_tv_frequency)).getText().toString() };
		// Stopping and destroying the controller here means each hear call works on a new
		// activity.
		c.stop().destroy();
		return shown;
	}

	/** A 440 Hz tone is A4 in tune; a C a little sharp shows its octave and cents. */
	@Test
	public void noteAndCentsFromTheMicrophone() throws Exception {
		Phone.setUp();
		String[] a = hear(440);
		assertEquals("A4", a[0]);
		assertEquals("+0 cents", a[1]);
		// The frequency text ends in " Hz", which is stripped before parsing, and the check allows
		// 0.5 Hz either way.
		assertEquals(440, Double.parseDouble(a[2].replace(" Hz", "")), 0.5);
		// The tone is 261.63 × 2^(20/1200) ≈ 261.63 × 1.011619 ≈ 264.67 Hz.
		String[] c = hear(261.63 * Math.pow(2, 20 / 1200.0)); // C4, 20 cents sharp
		assertEquals("C4", c[0]);
		assertEquals("+20 cents", c[1]);
		assertEquals("--", hear(0)[0]); // silence leaves no note
	}
}
