/*
 * Installs a Robolectric AudioRecord source that fills every read with one continuous sine tone.
 * Its sample counter n carries the phase from one read to the next.
 */
package telvetro.toolbox;

import org.robolectric.shadows.ShadowAudioRecord;

/** Feeds the host's microphone a sine tone of the given frequency and amplitude (0 for silence). */
public class Microphone {
	public static void play(final double frequency, final double amplitude, final int sampleRate) {
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			long n = 0;

			@Override
			public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
				for (int i = 0; i < sizeInShorts; i++, n++) {
					// Sample n is amplitude·sin(2π·f·n/rate); for example, 1000 Hz at 8000 Hz
					// repeats every 8 samples. Amplitudes beyond the short range wrap when cast.
					audioData[offsetInShorts + i] = (short) (amplitude * Math.sin(2 * Math.PI * frequency * n / sampleRate));
				}
				// Always reports the whole request as filled.
				return sizeInShorts;
			}
		});
	}
}
