/*
 * onCreate loads the timer through TimerDBAdapter, shows its title and full time, and calls
 * startAlarm. startAlarm reads the timer preferences kept under TimerSetupAct's keys. Sound,
 * vibration and the timeout are started independently of each other. stopAlarm undoes all three
 * and is reached from the Stop button, the timeout and onDestroy, so it must tolerate being called
 * more than once.
 */
package telvetro.toolbox.timer.activity;

import abc.toolboxfree.R;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import java.text.DecimalFormat;

import telvetro.toolbox.timer.db.TimerDBAdapter;
import telvetro.toolbox.timer.object.TimerData;

/**
 * The alarm of a timer that reached zero: shows the timer (the "rowId" extra) and rings as the
 * timer settings say, the chosen sound (or the default one of the sound type) at the set volume,
 * and vibration, for the set time or until Stop.
 */
public class AlarmAct extends Activity {
	/**
	 * Wait 0 ms, vibrate 500 ms, pause 500 ms; repeat index 0 in startAlarm loops the whole
	 * pattern until cancelled.
	 */
	private static final long[] VIBRATE_PATTERN = { 0, 500, 500 };
	/**
	 * Indexed by the sound category preference, so "0" means TYPE_RINGTONE and "3" means TYPE_ALL.
	 */
	public static final int[] RINGTONE_TYPES = { RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_ALARM,
			RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALL };

	private MediaPlayer mPlayer;
	private Vibrator mVibrator;
	private Handler mHandler = new Handler();
	private Runnable mTimeout = new Runnable() {
		public void run() {
			stopAlarm();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Shows the alarm over the lock screen and turns the screen on.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		setContentView(R.layout.alarm_act);

		TimerDBAdapter db = new TimerDBAdapter(this).open();
		// A missing "rowId" extra is passed on as -1.
		TimerData timer = db.fetchTimer(getIntent().getLongExtra("rowId", -1));
		db.close();
		DecimalFormat df = new DecimalFormat("00");
		((TextView) findViewById(R.id.alarm_act_tv_title)).setText(timer.title);
		((TextView) findViewById(R.id.alarm_act_tv_time)).setText(df.format(timer.totalSec / 3600) + ":"
				+ df.format(timer.totalSec / 60 % 60) + ":" + df.format(timer.totalSec % 60));
		findViewById(R.id.alarm_act_btn_stop).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				stopAlarm();
				finish();
			}
		});
		startAlarm();
	}

	@Override
	protected void onDestroy() {
		stopAlarm();
		super.onDestroy();
	}

	private void startAlarm() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		if (pref.getBoolean(TimerSetupAct.PREF_TIMER_ALARM_SOUND, true)) {
			String chosen = pref.getString(TimerSetupAct.PREF_TIMER_SELECT_SOUND, "");
			int category = Integer.parseInt(pref.getString(TimerSetupAct.PREF_TIMER_SOUND_CATEGORY, "0"));
			// An empty stored choice falls back to the default sound of the chosen category.
			Uri sound = chosen.equals("") ? RingtoneManager.getDefaultUri(RINGTONE_TYPES[category]) : Uri.parse(chosen);
			// create returns null when the sound can't be prepared; vibration and the timeout
			// still go ahead without sound.
			mPlayer = MediaPlayer.create(this, sound);
			if (mPlayer != null) {
				// The volume is stored as a percent, so the default 80 plays at 0.8.
				float volume = pref.getInt(TimerSetupAct.PREF_TIMER_SET_VOLUME, 80) / 100f;
				mPlayer.setVolume(volume, volume);
				mPlayer.setLooping(true);
				mPlayer.start();
			}
		}
		if (pref.getBoolean(TimerSetupAct.PREF_TIMER_ALARM_VIBRATE, true)) {
			mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			mVibrator.vibrate(VIBRATE_PATTERN, 0);
		}
		// The timeout is stored as a string of seconds; the default "60" stops the alarm after
		// 60000 ms.
		mHandler.postDelayed(mTimeout, Integer.parseInt(pref.getString(TimerSetupAct.PREF_TIMER_TIMEOUT_SEC, "60")) * 1000L);
	}

	private void stopAlarm() {
		// Cancelling the timeout first keeps it from firing after a manual stop; the null checks
		// make repeated calls do nothing more.
		mHandler.removeCallbacks(mTimeout);
		if (mPlayer != null) {
			mPlayer.stop();
			mPlayer.release();
			mPlayer = null;
		}
		if (mVibrator != null) {
			mVibrator.cancel();
			mVibrator = null;
		}
	}
}
