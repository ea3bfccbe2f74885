/*
 * start spawns one reader thread that records until stop clears the reader field. Each thread
 * compares the field with itself, so a stopped thread finishes its current read, then stops and
 * releases its recorder on its own.
 */
package telvetro.helper.sound;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * Reads the microphone (16-bit mono) on its own thread and hands each full block of samples to
 * the listener, on that thread, until stop or a read error.
 */
public class MicReader {
	public interface OnBlockListener {
		void onBlock(short[] block);
	}

	/** The thread of the current start; each thread reads while it is the current one. */
	private volatile Thread reader;

	public void start(final int sampleRate, final int blockSize, final OnBlockListener listener) {
		// While a reader is set this call does nothing, so the first thread and listener stay.
		if (reader != null) return;
		reader = new Thread() {
			public void run() {
				// Counted in bytes, two per 16-bit sample: blockSize 1024 asks for 2048 unless the
				// device minimum is larger.
				int bufferSize = Math.max(blockSize * 2, AudioRecord.getMinBufferSize(sampleRate,
						AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT));
				AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate,
						AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
				short[] block = new short[blockSize];
				record.startRecording();
				// A read error ends the reading.
				reading: while (reader == this) {
					int read = 0;
					while (reader == this && read < blockSize) {
						int n = record.read(block, read, blockSize - read);
						if (n <= 0) break reading;
						read += n;
					}
					// A block cut short by stop is never delivered. The same array is refilled
					// each time, so a listener that keeps samples must copy them.
					if (read == blockSize) listener.onBlock(block);
				}
				record.stop();
				record.release();
			}
		};
		reader.start();
	}

	public void stop() {
		reader = null;
	}
}
