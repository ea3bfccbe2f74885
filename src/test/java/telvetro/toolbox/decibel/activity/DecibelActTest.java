/*
 * Checks the decibel screen against tones from Microphone and against DecibelAct.getDecibel
 * directly. It also checks that a quick pause and resume leaves a single thread reading the
 * microphone. level builds a fresh activity for each tone, so readings never carry over between
 * calls.
 */
package telvetro.toolbox.decibel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;

import abc.toolboxfree.R;
import telvetro.toolbox.Microphone;
import telvetro.toolbox.Phone;

@RunWith(RobolectricTestRunner.class)
public class DecibelActTest {

	private static float level(double amplitude) throws Exception {
		Microphone.play(1000, amplitude, DecibelAct.SAMPLE_RATE);
		ActivityController<DecibelAct> c = Robolectric.buildActivity(DecibelAct.class).setup();
		// Lets blocks be read, then pauses and runs on 50 ms so the value shown is the last one.
		// The text is then parsed after stripping " dB".
		Phone.runFor(200);
		c.pause();
		Phone.runFor(50);
		String shown = ((TextView) c.get().findViewById(R.id.decibel_act_tv_value)).getText().toString();
		c.stop().destroy();
		return Float.parseFloat(shown.replace(" dB", ""));
	}

	/** A tone shows its level: ten times louder is 20 dB more, and silence is the floor. */
	@Test
	public void levelFromTheMicrophone() throws Exception {
		Phone.setUp();
		float quiet = level(100), loud = level(1000);
		// The expected values follow 20·log10 of the RMS: amplitude 100 has RMS 70.7, which gives
		// about 37 dB, and ten times the amplitude adds 20 dB.
		assertEquals(37, quiet, 1); // RMS 70.7
		assertEquals(quiet + 20, loud, 1);
		assertEquals(0, level(0), 0);
		// An alternating ±1000 block has RMS 1000, and 20·log10(1000) = 60.
		short[] block = { 1000, -1000, 1000, -1000 };
		assertEquals(60f, DecibelAct.getDecibel(block, 4), 0.01f);
		// All-zero samples must give 0, not negative infinity.
		assertTrue(DecibelAct.getDecibel(new short[] { 0, 0 }, 2) == 0);
	}

	/** Paused and resumed at once, one reader goes on reading the microphone. */
	@Test
	public void oneReaderAfterAQuickPauseAndResume() throws Exception {
		Phone.setUp();
		final Set<Thread> readers = Collections.synchronizedSet(new HashSet<Thread>());
		// The source records every thread that reads and takes 50 ms per block, so a reader left
		// over from the first resume would show up as a second thread.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
				readers.add(Thread.currentThread());
				try {
					Thread.sleep(50); // a block's time at the microphone
				} catch (InterruptedException e) {
				}
				return sizeInShorts;
			}
		});
		ActivityController<DecibelAct> c = Robolectric.buildActivity(DecibelAct.class).setup();
		Phone.runFor(100);
		c.pause().resume();
		Phone.runFor(200);
		// Clearing the set once the restart has settled leaves only the threads that read during
		// the last 300 ms.
		readers.clear();
		Phone.runFor(300);
		c.pause();
		assertEquals(1, readers.size());
	}
}
