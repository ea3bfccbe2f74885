/*
 * Runs a full-screen abacus: touches on the AbacusBeadsView, the reset button or a shake of the
 * device return the beads to their start and, if enabled, play a sound and a short vibration.
 * Settings are reread from the default SharedPreferences on every onResume, so changes made in
 * AbacusSetupAct apply once this activity is back in front. The sound players and vibrator are
 * created in onResume and released in onStop, and the bead and reset handlers null-check them for
 * that reason. Accelerometer samples feed a ten-sample moving average per axis that drives the
 * shake reset.
 */
package telvetro.toolbox.abacus.activity;

import abc.toolboxfree.R;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.google.android.gms.ads.AdSize;

import telvetro.helper.Constant;
import telvetro.helper.Static;
import telvetro.helper.adcontroller.BannerAdController;
import telvetro.helper.drawable.BGDrawable;
import telvetro.toolbox.abacus.object.LowerBeadProperty;
import telvetro.toolbox.abacus.object.UpperBeadProperty;
import telvetro.toolbox.abacus.views.AbacusBeadsView;

public class AbacusAct extends Activity implements SensorEventListener {
	private final String TAG = this.getClass().getSimpleName();

	/**
	 * Vibrator pattern: no initial delay, then 25 ms on; it is passed with repeat index -1 so it
	 * plays once.
	 */
	private static final long[] sVibratePattern = new long[] { 0, 25 };
	private static final int INTENT_ID = 0;
	// AdController
	private BannerAdController bac;

	private Button btnReset;
	private AbacusBeadsView beads;

	private MediaPlayer mTicSoundPlayer;
	private MediaPlayer mResetSoundPlayer;
	private Vibrator mVibrator;
	private boolean mOnSound;
	private boolean mOnVibrate;
	private boolean mOnShakeReset;
	/**
	 * Like the other three flags, overwritten by resetPreference on each resume.
	 */
	private boolean mKeepScreenOn = false;

	// Sensor
	private SensorManager sensorManager;
	/**
	 * Last ten accelerometer readings per axis (x, y, z), oldest at index 0; starts as zeros, so
	 * the first few averages are damped toward zero.
	 */
	private float[][] mAverage = new float[3][10];

	// Button drawable
	private Drawable bdBlueReset, bdGrayReset;
	/**
	 * pad is 1% of the screen height and sizes the button corners and padding.
	 */
	private int screenH, pad;

	@SuppressLint("WrongConstant")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.abacus_act);

		// init AdController
		if ((Static.getVersionName(this)).contains("F")) {
			// The banner exists only when the version name contains "F"; otherwise bac stays null,
			// which is why every ad call below is null-checked.
			bac = new BannerAdController(this);
			bac.bannerAdInFrameLayout(R.id.abacus_act_top_layout, AdSize.BANNER);
		}

		screenH = getResources().getDisplayMetrics().heightPixels;
		// Example: a 1920 px tall screen gives pad 19, text size 124.8 px and 152 px horizontal
		// padding.
		pad = (int)(screenH * 0.01f);
		// Initial button drawable
		bdBlueReset = new BGDrawable(getResources().getColor(R.color.blue_400), pad);
		bdGrayReset = new BGDrawable(getResources().getColor(R.color.grey_400), pad);

		StateListDrawable sldReset = new StateListDrawable();
		// Order matters: the first matching state wins, and the empty state set matches
		// everything, so it must come last.
		sldReset.addState(new int[] { android.R.attr.state_pressed }, bdGrayReset);
		sldReset.addState(new int[] {}, bdBlueReset);

		// Create Sensor Manager
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

		// findViewById
		btnReset = (Button) findViewById(R.id.abacus_act_btn_reset);
		beads = (AbacusBeadsView) findViewById(R.id.abacus_act_abacus_beads_view);

		// Set button drawable
		btnReset.setBackgroundDrawable(sldReset);

		// Set button text size
		btnReset.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenH * 0.065f);
		btnReset.setPadding(pad * 8, pad, pad * 8, pad);

		btnReset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetBeads();
			}
		});

		beads.setOnAbacusBeadsViewChangeListener(new AbacusBeadsView.OnAbacusBeadsViewChangeListener() {

			@Override
			public void onAbacusBeadsViewChanged(AbacusBeadsView abacusBeadsView, UpperBeadProperty[] uBead,
					LowerBeadProperty[] lBead) {
				// Plays a tick and a buzz on every bead change; the players are null between
				// onStop and the next onResume.
				if (mOnSound && mTicSoundPlayer != null)
					mTicSoundPlayer.start();

				if (mOnVibrate && mVibrator != null)
					mVibrator.vibrate(sVibratePattern, -1);
			}
		});
	}

	@Override
	protected void onResume() {
		if (bac != null)
			bac.resumeAd();

		super.onResume();

		// Preferences are loaded before the players are created so the flags are current when the
		// first event arrives.
		resetPreference();
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_FASTEST);
		// Players are created here and released in onStop, so each visible period gets fresh ones;
		// initSoundVibe first releases the ones of a pause that did not stop.
		initSoundVibe();

		Log.i(TAG, "onResume()");
	}

	@Override
	public void onPause() {
		if (bac != null)
			bac.pauseAd();

		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Releases both MediaPlayers and cancels the vibrator while the activity is not visible.
		stop();
		sensorManager.unregisterListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER));

		Log.i(TAG, "onStop()");
	}

	@Override
	protected void onDestroy() {
		if (bac != null)
			bac.destroyAd();

		super.onDestroy();
		sensorManager.unregisterListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER));

		Log.i(TAG, "onDestroy()");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = super.onCreateOptionsMenu(menu);

		// The "more apps" item is added only when the version name does not contain "T".
		menu.add(0, Constant.MENU_SETUP, 0, R.string.menu_setup).setIcon(R.drawable.setup_icon);

		if (!(Static.getVersionName(this)).contains("T"))
			menu.add(0, Constant.MENU_MORE_APPS, 0, R.string.menu_more_apps).setIcon(R.drawable.more_apps_icon);

		menu.add(0, Constant.MENU_HELP, 0, R.string.menu_help).setIcon(R.drawable.help_icon);

		return result;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent = null;
		Uri uri = null;

		switch (item.getItemId()) {

		case Constant.MENU_SETUP:
			intent = new Intent(this, AbacusSetupAct.class);
			// Setup stores its values in shared preferences, and they are read in onResume when
			// this activity returns to front.
			startActivityForResult(intent, INTENT_ID);
			break;

		case Constant.MENU_MORE_APPS:
			uri = Uri.parse("market://search?q=pub:ExamplePublisher");
			intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
			startActivity(intent);
			break;

		case Constant.MENU_HELP:
			intent = new Intent(this, AbacusHelpAct.class);
			startActivity(intent);
			break;
		}
		return false;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float[] sensorAverage = new float[3];
		// Pushes the new sample into the moving window and gets the per-axis averages back.
		sensorAverage = sensorAverage(event.values[0], event.values[1], event.values[2]);
		int count = 0;

		for (int i = 0; i < sensorAverage.length; i++) {

			// At rest gravity adds about 9.8 to one axis, just under this limit; nine samples of
			// 9.8 and one of 20 average 10.82, which counts. While the average stays above 10,
			// every event triggers another reset.
			if (Math.abs(sensorAverage[i]) > 10.0f) {
				count++;
				Log.d(TAG, "Sensor value = " + sensorAverage[i]);
			}
		}

		if (count > 0) {
			if (mOnShakeReset) // shake
				resetBeads();
		}
	}

	@SuppressLint("WrongConstant")
	private void initSoundVibe() {
		// Releases any players left from a pause that did not reach onStop, so none leak.
		stop();
		mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		mTicSoundPlayer = MediaPlayer.create(this, R.raw.sound_abacus_tic);
		mResetSoundPlayer = MediaPlayer.create(this, R.raw.sound_abacus_reset);
	}

	private void stop() {
		if (mTicSoundPlayer != null) {
			mTicSoundPlayer.stop();
			mTicSoundPlayer.release();
			mTicSoundPlayer = null;
		}

		if (mResetSoundPlayer != null) {
			mResetSoundPlayer.stop();
			mResetSoundPlayer.release();
			mResetSoundPlayer = null;
		}

		if (mVibrator != null) {
			mVibrator.cancel();
			mVibrator = null;
		}
	}

	private void resetBeads() {

		// Reset feedback uses the separate reset sound, with the same vibration pattern as a bead
		// move.
		if (mOnSound && mResetSoundPlayer != null)
			mResetSoundPlayer.start();

		if (mOnVibrate && mVibrator != null)
			mVibrator.vibrate(sVibratePattern, -1);

		// Invalidate forces the view to redraw with the beads back in place.
		beads.abacusBeadsReset();
		beads.invalidate();

		Log.i(TAG, "Reset Beads!!!");
	}

	private void resetPreference() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		// All four options default to true when the user has never opened setup.
		mKeepScreenOn = pref.getBoolean(AbacusSetupAct.PREF_ABACUS_KEEP_SCREEN_ON, true);
		mOnShakeReset = pref.getBoolean(AbacusSetupAct.PREF_ABACUS_SHAKE_RESET, true);
		mOnSound = pref.getBoolean(AbacusSetupAct.PREF_ABACUS_MAKE_SOUND, true);
		mOnVibrate = pref.getBoolean(AbacusSetupAct.PREF_ABACUS_MAKE_VIBRATE, true);

		// The flag is cleared as well as added, so turning the option off takes effect on the next
		// resume.
		if (mKeepScreenOn)
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		else
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	private float[] sensorAverage(float ax, float ay, float az) {
		// Snapshot of the window, so the shift reads old values rather than ones just overwritten.
		float[][] tempA = new float[3][10];
		float average[] = new float[3];
		float sum[] = new float[3];

		for (int i = 0; i < 10; i++) {
			tempA[0][i] = mAverage[0][i];
			tempA[1][i] = mAverage[1][i];
			tempA[2][i] = mAverage[2][i];
		}

		// Shifts every sample one slot left, dropping the oldest at index 0.
		for (int i = 0; i < 9; i++) {
			mAverage[0][i] = tempA[0][i + 1];
			mAverage[1][i] = tempA[1][i + 1];
			mAverage[2][i] = tempA[2][i + 1];
		}

		// The newest reading goes into the freed last slot.
		mAverage[0][9] = ax;
		mAverage[1][9] = ay;
		mAverage[2][9] = az;

		for (int i = 0; i < 10; i++) {
			sum[0] += mAverage[0][i];
			sum[1] += mAverage[1][i];
			sum[2] += mAverage[2][i];
		}

		// Divides by the fixed window size, including slots still zero from start-up.
		average[0] = sum[0] / 10;
		average[1] = sum[1] / 10;
		average[2] = sum[2] / 10;

		return average;
	}
}
