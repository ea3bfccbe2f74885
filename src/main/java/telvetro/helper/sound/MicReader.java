package telvetro.helper.sound;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * Reads the microphone (16-bit mono) on its own thread and hands each full block of samples to
 * the listener, on that thread, until stop.
 */
public class MicReader {
	public interface OnBlockListener {
		void onBlock(short[] block);
	}

	private volatile boolean isReading = false;

	public void start(final int sampleRate, final int blockSize, final OnBlockListener listener) {
		if (isReading) return;
		isReading = true;
		new Thread() {
			public void run() {
				int bufferSize = Math.max(blockSize * 2, AudioRecord.getMinBufferSize(sampleRate,
						AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT));
				AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate,
						AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
				short[] block = new short[blockSize];
				record.startRecording();
				while (isReading) {
					int read = 0;
					while (isReading && read < blockSize) {
						int n = record.read(block, read, blockSize - read);
						if (n <= 0) break;
						read += n;
					}
					if (read == blockSize) listener.onBlock(block);
				}
				record.stop();
				record.release();
			}
		}.start();
	}

	public void stop() {
		isReading = false;
	}
}
