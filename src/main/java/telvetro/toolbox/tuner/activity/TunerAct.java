/*
 * onResume either starts the microphone or asks for permission, and onRequestPermissionsResult
 * starts it or leaves the screen. Each recorded block goes through getFrequency. A usable
 * frequency is posted through mHandler to showFrequency, which turns it into a note name, octave
 * and cents. onPause stops the microphone, so recording runs only while the screen is in front.
 */
package telvetro.toolbox.tuner.activity;

import abc.toolboxfree.R;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdSize;

import telvetro.helper.Constant;
import telvetro.helper.Static;
import telvetro.helper.adcontroller.BannerAdController;
import telvetro.helper.fft.FFT;
import telvetro.helper.sound.MicReader;

/**
 * The tuner: records the microphone, finds the strongest frequency of each block with the FFT,
 * and shows it with the nearest note (A4 = 440 Hz) and how many cents it is off.
 */
public class TunerAct extends Activity {
	/**
	 * Each FFT bin is 44100 / 8192, about 5.38 Hz wide, and a block covers about 186 ms of sound.
	 */
	public static final int SAMPLE_RATE = 44100, BLOCK = 8192;
	/** The weakest peak taken for a note; quieter blocks leave the last reading. */
	private static final double MIN_MAGNITUDE = 1e5;
	/**
	 * Starts at A because note indexes count semitones from A4.
	 */
	private static final String[] NOTES = { "A", "A#", "B", "C", "C#", "D", "D#", "E", "F", "F#", "G", "G#" };

	private TextView tvFrequency, tvNote, tvCents;
	private BannerAdController bac;
	private Handler mHandler = new Handler();
	private MicReader mMic = new MicReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tuner_act);

		if (Static.getVersionName(this).contains("F")) {
			bac = new BannerAdController(this);
			bac.bannerAdInLinearLayout(R.id.bottom_layout, AdSize.SMART_BANNER);
		}
		tvFrequency = (TextView) findViewById(R.id.tuner_act_tv_frequency);
		tvNote = (TextView) findViewById(R.id.tuner_act_tv_note);
		tvCents = (TextView) findViewById(R.id.tuner_act_tv_cents);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (bac != null) bac.resumeAd();
		// Checked on every resume, since the permission can be withdrawn while the screen is in
		// the background.
		if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
			startRecording();
		} else {
			ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.RECORD_AUDIO }, 1);
		}
	}

	@Override
	protected void onPause() {
		if (bac != null) bac.pauseAd();
		mMic.stop();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (bac != null) bac.destroyAd();
		super.onDestroy();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// An empty result counts as a refusal: the screen explains and closes.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			startRecording();
		} else {
			Toast.makeText(this, R.string.tuner_act_toast_need_record_permission, Toast.LENGTH_LONG).show();
			finish();
		}
	}

	private void startRecording() {
		// One FFT object is reused for every block.
		final FFT fft = new FFT(BLOCK);
		mMic.start(SAMPLE_RATE, BLOCK, new MicReader.OnBlockListener() {
			public void onBlock(short[] block) {
				final double frequency = getFrequency(fft, block);
				// A result of 0 is skipped, so the last reading stays on screen.
				if (frequency <= 0) return;
				// mHandler is created with the activity, so the update runs on the main thread.
				mHandler.post(new Runnable() {
					public void run() {
						showFrequency(frequency);
					}
				});
			}
		});
	}

	/**
	 * The strongest frequency of the block, found between its neighbour bins by a parabola through
	 * the log magnitudes of the Hann-windowed spectrum; 0 when too quiet.
	 */
	public static double getFrequency(FFT fft, short[] block) {
		double[] x = new double[BLOCK], y = new double[BLOCK];
		// A Hann window tapers the block toward its ends before the transform.
		for (int i = 0; i < BLOCK; i++) x[i] = block[i] * (0.5 - 0.5 * Math.cos(2 * Math.PI * i / (BLOCK - 1)));
		fft.fft(x, y);
		// Only the first half of the spectrum is kept, since for a real signal the second half
		// mirrors it; bin 0 is skipped and stays 0.
		double[] mag = new double[BLOCK / 2];
		int peak = 1;
		for (int i = 1; i < BLOCK / 2; i++) {
			mag[i] = Math.hypot(x[i], y[i]);
			if (mag[i] > mag[peak]) peak = i;
		}
		// A peak in the last kept bin has no right neighbour to fit against.
		if (mag[peak] < MIN_MAGNITUDE || peak + 1 >= BLOCK / 2) return 0;
		double a = Math.log(mag[peak - 1]), b = Math.log(mag[peak]), c = Math.log(mag[peak + 1]);
		// Vertex offset of the parabola through the three log magnitudes; peak bin 82 with shift
		// 0.2 gives 82.2 * 44100 / 8192, about 442.5 Hz.
		double shift = (a - c) / (2 * (a - 2 * b + c));
		return (peak + shift) * SAMPLE_RATE / BLOCK;
	}

	private void showFrequency(double frequency) {
		// Semitones from A4: 442.5 Hz gives about 0.098, so the note is A and the offset is +10
		// cents.
		double semitones = 12 * Math.log(frequency / 440) / Math.log(2);
		long nearest = Math.round(semitones);
		// Java's % keeps the sign, so one semitone below A4 gives -1 % 12 = -1, which the +12
		// turns into index 11, G#.
		int index = (int) (((nearest % 12) + 12) % 12);
		// Octaves count from C: A4 is 440 Hz, and C5 is three semitones above it.
		long octave = 4 + Math.floorDiv(nearest + 9, 12);
		tvFrequency.setText(String.format("%.1f Hz", frequency));
		tvNote.setText(NOTES[index] + octave);
		// Rounding to the nearest semitone keeps cents within -50 to +50.
		tvCents.setText(String.format("%+d cents", Math.round(100 * (semitones - nearest))));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (!Static.getVersionName(this).contains("T"))
			menu.add(0, Constant.MENU_MORE_APPS, 0, R.string.menu_more_apps).setIcon(R.drawable.more_apps_icon);
		// The help item is always shown, unlike the more-apps item.
		menu.add(0, Constant.MENU_HELP, 0, R.string.menu_help).setIcon(R.drawable.help_icon);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case Constant.MENU_MORE_APPS:
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:ExamplePublisher")));
			break;
		case Constant.MENU_HELP:
			startActivity(new Intent(this, TunerHelpAct.class));
			break;
		}
		// Returns false for every item, including the ones it handles.
		return false;
	}
}
