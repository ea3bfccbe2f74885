/*
 * Runs a metronome from a Handler loop on the main thread. start posts a runnable that plays one
 * tick, advances a counter and posts itself again at the start time plus the counter times the
 * tick length. The counter alone decides whether a tick is a sub-tick, a plain beat or the
 * accented first beat. Settings are read on every resume and playing always stops on pause, so new
 * settings apply at the next start.
 */
package telvetro.toolbox.metronome;

import abc.toolboxfree.R;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.AdSize;

import telvetro.helper.Constant;
import telvetro.helper.Static;
import telvetro.helper.adcontroller.BannerAdController;
import telvetro.helper.sound.SoundManager;

/**
 * The metronome: ticks at the set tempo, beats to the bar from the time signature, each beat
 * divided into the set number of sub-ticks, with the first beat of the bar accented when set.
 */
public class MetronomeAct extends Activity {
	private SoundManager mSoundManager;
	private int mAccentSound, mBeatSound, mSubSound;
	/**
	 * These are the tempo in beats per minute, the beats per bar, the note value shown with them
	 * and the sub-ticks per beat, all read in resetPreference.
	 */
	private int mBpm, mBeatNum, mBeatDe, mSubBeat;
	private boolean isAccent, isPlaying = false;
	/**
	 * Counts the ticks played since start, sub-ticks included, and sets both the next sound and
	 * the next time.
	 */
	private int mTick;
	private long mStartTime;
	private TextView tvTempo, tvBeat;
	private Button btnStart;
	private BannerAdController bac;
	private Handler mHandler = new Handler();

	private Runnable mTickRunnable = new Runnable() {
		public void run() {
			// With 2 sub-ticks and 4 beats, tick 5 gives sub 1, a sub-tick. Tick 6 gives sub 0 and
			// beat (6 / 2) % 4 = 3, shown as 4 / 4.
			int sub = mTick % mSubBeat;
			int beat = (mTick / mSubBeat) % mBeatNum;
			if (sub != 0) {
				mSoundManager.play(mSubSound);
			} else {
				mSoundManager.play(beat == 0 && isAccent ? mAccentSound : mBeatSound);
				tvBeat.setText((beat + 1) + " / " + mBeatNum);
			}
			// mTick is raised before the next time is worked out, so at 120 bpm with 1 sub-tick
			// the tick after tick 0 is due at start + 500 ms.
			mTick++;
			// Scheduled from the start time, so the ticks do not drift.
			mHandler.postAtTime(this, mStartTime + mTick * tickMillis());
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.metronome_act);

		if (Static.getVersionName(this).contains("F")) {
			bac = new BannerAdController(this);
			bac.bannerAdInLinearLayout(R.id.bottom_layout, AdSize.SMART_BANNER);
		}
		tvTempo = (TextView) findViewById(R.id.metronome_act_tv_tempo);
		tvBeat = (TextView) findViewById(R.id.metronome_act_tv_beat);
		btnStart = (Button) findViewById(R.id.metronome_act_btn_start);
		btnStart.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (isPlaying) stop();
				else start();
			}
		});

		// The three sounds are loaded once and kept by their ids for the life of the screen.
		mSoundManager = new SoundManager(this);
		mAccentSound = mSoundManager.load(R.raw.sound_metronome_accent);
		mBeatSound = mSoundManager.load(R.raw.sound_metronome_beat);
		mSubSound = mSoundManager.load(R.raw.sound_metronome_sub);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (bac != null) bac.resumeAd();
		// Settings may have changed in MetronomeSetupAct, so they are read again each time the
		// screen comes back.
		resetPreference();
	}

	@Override
	protected void onPause() {
		if (bac != null) bac.pauseAd();
		// Stopping here ends the tick loop, so no sound plays while the screen is hidden.
		stop();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (bac != null) bac.destroyAd();
		mSoundManager.release();
		super.onDestroy();
	}

	private void resetPreference() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		// The list settings are stored as strings and parsed here. The defaults give 120 bpm in
		// 4/4 with one tick per beat.
		mBpm = Integer.parseInt(pref.getString(MetronomeSetupAct.PREF_METRONOME_BPM, "120"));
		mBeatNum = Integer.parseInt(pref.getString(MetronomeSetupAct.PREF_METRONOME_MAIN_BEAT_NUM, "4"));
		mBeatDe = Integer.parseInt(pref.getString(MetronomeSetupAct.PREF_METRONOME_MAIN_BEAT_DE, "4"));
		mSubBeat = Integer.parseInt(pref.getString(MetronomeSetupAct.PREF_METRONOME_SUB_BEAT, "1"));
		isAccent = pref.getBoolean(MetronomeSetupAct.PREF_METRONOME_1ST_ACCENT, true);
		// The stored volume is divided by 100, so the default 80 becomes 0.8.
		mSoundManager.setVolume(pref.getInt(MetronomeSetupAct.PREF_METRONOME_VOLUME, 80) / 100f);
		// The flag is both set and cleared here, so turning the setting off takes effect at the
		// next resume.
		if (pref.getBoolean(MetronomeSetupAct.PREF_METRONOME_KEEP_SCREEN_ON, false))
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		else
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		tvTempo.setText(getString(R.string.metronome_act_tv_tempo, mBpm, mBeatNum, mBeatDe));
	}

	/** The time between two ticks: one beat at the tempo, divided into the sub-ticks. */
	private long tickMillis() {
		// This uses integer division: at 120 bpm with 3 sub-ticks, 60000 / 120 = 500 and 500 / 3 =
		// 166 ms per tick.
		return 60000L / mBpm / mSubBeat;
	}

	private void start() {
		isPlaying = true;
		// Each start counts from tick 0, so the bar always begins on its first beat.
		mTick = 0;
		// uptimeMillis is the clock that postAtTime uses, so the base time and the schedule agree.
		mStartTime = SystemClock.uptimeMillis();
		mHandler.post(mTickRunnable);
		btnStart.setText(R.string.metronome_act_btn_stop);
	}

	private void stop() {
		isPlaying = false;
		// Removing the pending run ends the loop, since a run is only ever scheduled by the one
		// before it or by start.
		mHandler.removeCallbacks(mTickRunnable);
		btnStart.setText(R.string.metronome_act_btn_start);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, Constant.MENU_SETUP, 0, R.string.menu_setup).setIcon(R.drawable.setup_icon);
		if (!Static.getVersionName(this).contains("T"))
			menu.add(0, Constant.MENU_MORE_APPS, 0, R.string.menu_more_apps).setIcon(R.drawable.more_apps_icon);
		menu.add(0, Constant.MENU_HELP, 0, R.string.menu_help).setIcon(R.drawable.help_icon);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case Constant.MENU_SETUP:
			// When this screen comes back, onResume picks up the new settings.
			startActivityForResult(new Intent(this, MetronomeSetupAct.class), 0);
			break;
		case Constant.MENU_MORE_APPS:
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:ExamplePublisher")));
			break;
		case Constant.MENU_HELP:
			startActivity(new Intent(this, MetronomeHelpAct.class));
			break;
		}
		return false;
	}
}
