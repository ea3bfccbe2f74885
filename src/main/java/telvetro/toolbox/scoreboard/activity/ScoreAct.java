/*
 * Counts points and sets for two sides and runs a period clock whose ticks come from ScoreService
 * over Messengers. onCreate binds to the service. startClock and stopClock send MSG_START and
 * MSG_STOP, and each MSG_CHECK that comes back adds the real time since the last one. When a
 * period's time is reached, the clock stops and the alarm plays, and the next start moves on to
 * the following period, up to the set number. Settings are read on every resume, while scores and
 * the clock live only in fields and are drawn by showScore and showClock.
 */
package telvetro.toolbox.scoreboard.activity;

import abc.toolboxfree.R;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.SystemClock;
import android.os.Vibrator;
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
import telvetro.toolbox.scoreboard.service.ScoreService;
import telvetro.toolbox.timer.activity.AlarmAct;
import telvetro.toolbox.scoreboard.views.SetScoreView;

/**
 * The scoreboard: two sides' points and sets won, by the rules of the settings (points to win a
 * set, win by two, the highest count, sets or points only, the number of sets), and a game clock
 * of periods that ScoreService ticks, counting up or down, which sounds and vibrates when a
 * period's time is up.
 */
public class ScoreAct extends Activity {
	/**
	 * The vibration pattern is in ms: no wait, 500 on, 300 off, 500 on. It plays once because the
	 * repeat index passed with it is -1.
	 */
	private static final long[] VIBRATE_PATTERN = { 0, 500, 300, 500 };

	/**
	 * Index 0 is side A and 1 is side B in each two-element array here, and 1 - side is the other
	 * side.
	 */
	private int[] mPoints = new int[2], mSets = new int[2];
	private TextView[] tvPoints = new TextView[2];
	private SetScoreView[] ssvSets = new SetScoreView[2];
	private TextView tvTime, tvPeriod;
	private Button btnClock;
	private BannerAdController bac;

	/**
	 * These settings are read in resetPreference: the points needed to win a set, the most points
	 * a side can reach, the sets in a match and the periods in a game.
	 */
	private int mSetPoint, mCountingRange, mNumberOfSets, mNumberOfPeriod;
	private boolean isDeuce, isSetMode, isBackward, isAlarmSound, isAlarmVibrate;
	private long mPeriodMillis;
	private String mAlarmUri;
	private int mVolume;

	/**
	 * mPeriod counts from 1. mElapsed is the time run in the current period, in ms. mLastTick is
	 * the uptime at which time was last added.
	 */
	private int mPeriod = 1;
	private long mElapsed = 0, mLastTick;
	private boolean isRunning = false;
	/**
	 * This is null until the service connects and again after it disconnects; send does nothing
	 * while it is null.
	 */
	private Messenger mService;
	/**
	 * This Messenger goes to the service as replyTo, so its MSG_CHECK replies reach
	 * IncomingHandler.
	 */
	private final Messenger mMessenger = new Messenger(new IncomingHandler());

	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			mService = new Messenger(service);
			// If the clock was started before the binding finished, send dropped the start
			// message, so it is sent now.
			if (isRunning) send(ScoreService.MSG_START);
		}

		public void onServiceDisconnected(ComponentName className) {
			mService = null;
		}
	};

	/** Each MSG_CHECK adds the time since the last one, so the clock keeps time however the ticks come. */
	class IncomingHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Ticks that arrive after a stop are ignored, so no time is added while the clock is
			// paused.
			if (msg.what != ScoreService.MSG_CHECK || !isRunning) return;
			long now = SystemClock.uptimeMillis();
			// With mLastTick at 1000 and now at 1250, 250 ms is added, however late the tick came.
			mElapsed += now - mLastTick;
			mLastTick = now;
			// The elapsed time is capped at the period length, so the display ends on exactly
			// 00:00 or the full time. stopClock clears isRunning, so the alarm fires only once.
			if (mElapsed >= mPeriodMillis) {
				mElapsed = mPeriodMillis;
				stopClock();
				timeUp();
			}
			showClock();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.score_act);

		if (Static.getVersionName(this).contains("F")) {
			bac = new BannerAdController(this);
			bac.bannerAdInLinearLayout(R.id.bottom_layout, AdSize.SMART_BANNER);
		}

		int[] pointIds = { R.id.score_act_tv_point_a, R.id.score_act_tv_point_b };
		int[] setIds = { R.id.score_act_ssv_a, R.id.score_act_ssv_b };
		int[] plusIds = { R.id.score_act_btn_plus_a, R.id.score_act_btn_plus_b };
		int[] minusIds = { R.id.score_act_btn_minus_a, R.id.score_act_btn_minus_b };
		for (int i = 0; i < 2; i++) {
			// This is a final copy of the loop index, so each listener keeps its own side.
			final int side = i;
			tvPoints[i] = (TextView) findViewById(pointIds[i]);
			ssvSets[i] = (SetScoreView) findViewById(setIds[i]);
			findViewById(plusIds[i]).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					addPoint(side);
				}
			});
			findViewById(minusIds[i]).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Points never go below 0, and taking a point away never undoes a won set.
					if (mPoints[side] > 0) mPoints[side]--;
					showScore();
				}
			});
		}
		tvTime = (TextView) findViewById(R.id.score_act_tv_time);
		tvPeriod = (TextView) findViewById(R.id.score_act_tv_period);
		btnClock = (Button) findViewById(R.id.score_act_btn_clock);
		btnClock.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (isRunning) stopClock();
				else startClock();
			}
		});
		findViewById(R.id.score_act_btn_reset).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The clock is stopped before the counts are cleared, so the service is told to
				// stop ticking.
				stopClock();
				mPoints = new int[2];
				mSets = new int[2];
				mPeriod = 1;
				mElapsed = 0;
				showScore();
				showClock();
			}
		});
		// BIND_AUTO_CREATE creates the service if needed. Messages go out only after
		// onServiceConnected has set mService.
		bindService(new Intent(this, ScoreService.class), mConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (bac != null) bac.resumeAd();
		// Settings may have changed in ScoreSetupAct, so they are read before the score and the
		// clock are drawn.
		resetPreference();
		showScore();
		showClock();
	}

	@Override
	protected void onPause() {
		if (bac != null) bac.pauseAd();
		// The clock is not stopped on pause and keeps counting while the screen is hidden; only
		// onDestroy and the buttons stop it.
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (bac != null) bac.destroyAd();
		stopClock();
		// The stop message is sent before unbinding, while the connection still exists.
		unbindService(mConnection);
		super.onDestroy();
	}

	private void resetPreference() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		mSetPoint = Integer.parseInt(pref.getString(ScoreSetupAct.PREF_SCORE_SET_POINT, "11"));
		isDeuce = pref.getBoolean(ScoreSetupAct.PREF_SCORE_USE_DEUCE, true);
		// This is the most points a side can reach, and addPoint stops counting there.
		mCountingRange = Integer.parseInt(pref.getString(ScoreSetupAct.PREF_SCORE_COUNTING_RANGE, "99"));
		// Any stored mode other than "sets" means points only.
		isSetMode = pref.getString(ScoreSetupAct.PREF_SCORE_BOARD_MODE, "sets").equals("sets");
		mNumberOfSets = Integer.parseInt(pref.getString(ScoreSetupAct.PREF_SCORE_NUMBER_OF_SETS, "1"));
		isBackward = pref.getBoolean(ScoreSetupAct.PREF_SCORE_TIME_COUNT_BACKWARD, false);
		// The setting is in minutes, so the default 10 gives 600000 ms.
		mPeriodMillis = Integer.parseInt(pref.getString(ScoreSetupAct.PREF_SCORE_PERIOD_TIME, "10")) * 60000L;
		mNumberOfPeriod = Integer.parseInt(pref.getString(ScoreSetupAct.PREF_SCORE_NUMBER_OF_PERIOD, "2"));
		isAlarmSound = pref.getBoolean(ScoreSetupAct.PREF_SCORE_ALARM_SOUND, true);
		// Until a sound is picked, the default sound of the chosen type; "" is the silent pick.
		mAlarmUri = pref.getString(ScoreSetupAct.PREF_SCORE_SELECT_SOUND, RingtoneManager.getDefaultUri(
				AlarmAct.RINGTONE_TYPES[Integer.parseInt(pref.getString(ScoreSetupAct.PREF_SCORE_SOUND_CATEGORY, "0"))]).toString());
		mVolume = pref.getInt(ScoreSetupAct.PREF_SCORE_SET_VOLUME, 80);
		isAlarmVibrate = pref.getBoolean(ScoreSetupAct.PREF_SCORE_ALARM_VIBRATE, true);
		if (pref.getBoolean(ScoreSetupAct.PREF_SCORE_KEEP_SCREEN_ON, false))
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		else
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		for (SetScoreView ssv : ssvSets) {
			// In points-only mode the set views are hidden, but showScore still updates them.
			ssv.setVisibility(isSetMode ? View.VISIBLE : View.GONE);
			ssv.setNumberOfSets(mNumberOfSets);
		}
	}

	/**
	 * A point, up to the counting range. In sets mode a side wins the set at the set point (two
	 * ahead with win by two); the set starts again at 0 - 0, until one side has won most of the sets.
	 */
	private void addPoint(int side) {
		// In sets mode, once a side has won most of the sets, no more points are counted.
		if (isSetMode && isMatchOver()) return;
		if (mPoints[side] < mCountingRange) mPoints[side]++;
		// With a set point of 11 and win by two, 11 - 10 is not a win and play goes on, while 12 -
		// 10 wins. Without win by two, 11 - 10 wins.
		if (isSetMode && mPoints[side] >= mSetPoint && (!isDeuce || mPoints[side] - mPoints[1 - side] >= 2)) {
			mSets[side]++;
			// Both sides start the next set at 0.
			mPoints = new int[2];
		}
		showScore();
	}

	private boolean isMatchOver() {
		// This uses integer division: with 3 sets, 3 / 2 = 1, so a side with 2 sets has won. With
		// 1 set the result is 0, so the first set won ends the match.
		return Math.max(mSets[0], mSets[1]) > mNumberOfSets / 2;
	}

	private void showScore() {
		for (int i = 0; i < 2; i++) {
			tvPoints[i].setText(String.valueOf(mPoints[i]));
			ssvSets[i].setSetScore(mSets[i]);
			ssvSets[i].invalidate();
		}
	}

	private void startClock() {
		if (isRunning) return;
		// A period that has run to its end moves the clock on to the next one at this start.
		if (mElapsed >= mPeriodMillis) { // the next period
			// After the last period the clock will not start again until a reset.
			if (mPeriod >= mNumberOfPeriod) return;
			mPeriod++;
			mElapsed = 0;
		}
		isRunning = true;
		// The time base is restarted here, so time spent paused is never counted.
		mLastTick = SystemClock.uptimeMillis();
		send(ScoreService.MSG_START);
		btnClock.setText(R.string.score_act_btn_pause);
		showClock();
	}

	private void stopClock() {
		if (!isRunning) return;
		isRunning = false;
		send(ScoreService.MSG_STOP);
		btnClock.setText(R.string.score_act_btn_start);
	}

	private void send(int what) {
		// Before the service connects, the message is simply not sent, and onServiceConnected
		// sends a start that was missed.
		if (mService == null) return;
		try {
			Message msg = Message.obtain(null, what);
			// replyTo tells the service where to send its ticks. A failed send is only printed.
			msg.replyTo = mMessenger;
			mService.send(msg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	private void showClock() {
		// Counting down shows the time left, and counting up shows the time run.
		long shown = isBackward ? mPeriodMillis - mElapsed : mElapsed;
		// Counting down rounds up, so 59.2 s left shows 01:00 and 00:00 appears only when time is
		// up. Counting up rounds down.
		long seconds = (shown + (isBackward ? 999 : 0)) / 1000;
		tvTime.setText(Static.pad((int) (seconds / 60)) + ":" + Static.pad((int) (seconds % 60)));
		tvPeriod.setText(getString(R.string.score_act_tv_period, mPeriod, mNumberOfPeriod));
	}

	/** The chosen sound at the set volume, and the vibration, as the settings say. */
	private void timeUp() {
		// An empty URI is skipped, so no player is made for it.
		if (isAlarmSound && !mAlarmUri.equals("")) {
			// If the player cannot be made, only the vibration happens.
			MediaPlayer player = MediaPlayer.create(this, Uri.parse(mAlarmUri));
			if (player != null) {
				player.setVolume(mVolume / 100f, mVolume / 100f);
				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) {
						// Each alarm's player releases itself when its sound ends.
						mp.release();
					}
				});
				player.start();
			}
		}
		if (isAlarmVibrate) ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(VIBRATE_PATTERN, -1);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, Constant.MENU_SETUP, 0, R.string.menu_setup).setIcon(R.drawable.setup_icon);
		if (!Static.getVersionName(this).contains("T"))
			menu.add(0, Constant.MENU_MORE_APPS, 0, R.string.menu_more_apps).setIcon(R.drawable.more_apps_icon);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case Constant.MENU_SETUP:
			// When this screen returns, onResume reads the new settings and redraws the score and
			// the clock.
			startActivityForResult(new Intent(this, ScoreSetupAct.class), 0);
			break;
		case Constant.MENU_MORE_APPS:
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:ExamplePublisher")));
			break;
		}
		return false;
	}
}
