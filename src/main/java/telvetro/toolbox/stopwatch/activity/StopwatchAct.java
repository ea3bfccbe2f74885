/*
 * Button clicks drive a small state machine over isRunning and the time counters, while mRefresh
 * repaints the time every 30 ms as long as the watch runs. Measured time comes from
 * elapsedRealtime, which does not jump when the wall clock is changed; wall-clock times are only
 * stamped on laps. Laps go through dbHelper, opened and closed around each call. loadLaps rebuilds
 * the whole list from the database after a lap, a reset, a resume or a broadcast, so the list
 * always mirrors the stored rows.
 */
package telvetro.toolbox.stopwatch.activity;

import abc.toolboxfree.R;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdSize;

import java.util.ArrayList;

import telvetro.helper.Constant;
import telvetro.helper.Static;
import telvetro.helper.adcontroller.BannerAdController;
import telvetro.toolbox.stopwatch.db.StopwatchDBAdapter;
import telvetro.toolbox.stopwatch.object.StopwatchData;

/**
 * The stopwatch: start and stop, laps recorded in stopwatch.db and listed, reset clears both.
 * Laps recorded on a paired watch arrive through the watch service's local broadcast.
 */
public class StopwatchAct extends Activity {
	/**
	 * Action of the local broadcast that makes this screen reload its laps; the receiver listens
	 * only between onResume and onPause.
	 */
	public static final String WEAR_DATA_ACTION = "telvetro.toolbox.stopwatch.WEAR_DATA_ACTION";
	private static final int REFRESH_MILLIS = 30;

	private TextView tvTime;
	private Button btnStart;
	private ArrayAdapter<String> mLapAdapter;
	private StopwatchDBAdapter dbHelper;
	private BannerAdController bac;
	private Handler mHandler = new Handler();
	private boolean isRunning = false;
	/** The time counted before the current run, and when the current run and the lap began. */
	private long mCounted = 0, mRunStart, mLapStartTotal = 0, mLapStartClock;

	/**
	 * Repaints, then reposts itself only while running; after a stop or reset it runs once more,
	 * showing the frozen total, and ends.
	 */
	private Runnable mRefresh = new Runnable() {
		public void run() {
			showTime();
			if (isRunning) mHandler.postDelayed(this, REFRESH_MILLIS);
		}
	};

	private BroadcastReceiver mWearReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			loadLaps();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stopwatch_act);

		if (Static.getVersionName(this).contains("F")) {
			bac = new BannerAdController(this);
			bac.bannerAdInLinearLayout(R.id.bottom_layout, AdSize.SMART_BANNER);
		}
		dbHelper = new StopwatchDBAdapter(this);
		tvTime = (TextView) findViewById(R.id.stopwatch_act_tv_time);
		btnStart = (Button) findViewById(R.id.stopwatch_act_btn_start);
		mLapAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		((ListView) findViewById(R.id.stopwatch_act_lv_laps)).setAdapter(mLapAdapter);

		btnStart.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (isRunning) {
					// Folds the current run into mCounted before clearing isRunning, because
					// total() drops the run part once isRunning is false; 5000 ms counted plus a
					// 2500 ms run leaves 7500.
					mCounted = total();
					isRunning = false;
					btnStart.setText(R.string.stopwatch_act_btn_start);
				} else {
					mRunStart = SystemClock.elapsedRealtime();
					// The lap's wall clock is stamped only on a start from zero, so resuming after
					// a stop keeps the current lap's start time.
					if (mCounted == 0) mLapStartClock = System.currentTimeMillis();
					isRunning = true;
					btnStart.setText(R.string.stopwatch_act_btn_stop);
					mHandler.post(mRefresh);
				}
			}
		});
		findViewById(R.id.stopwatch_act_btn_lap).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Laps are taken only while the watch runs.
				if (!isRunning) return;
				long total = total(), now = System.currentTimeMillis();
				dbHelper.open();
				// A lap's own time is the total since the previous lap: laps at totals 10000 and
				// 25000 store 10000 and 15000.
				dbHelper.insertStopwatchRow(total, mLapStartClock, now, total - mLapStartTotal);
				dbHelper.close();
				mLapStartTotal = total;
				mLapStartClock = now;
				loadLaps();
			}
		});
		findViewById(R.id.stopwatch_act_btn_reset).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// mRunStart and mLapStartClock are left as they are; the next start from zero sets
				// both again.
				isRunning = false;
				mCounted = mLapStartTotal = 0;
				btnStart.setText(R.string.stopwatch_act_btn_start);
				dbHelper.open();
				dbHelper.deleteAllStopwatchRow();
				dbHelper.close();
				loadLaps();
				showTime();
			}
		});
		loadLaps();
		showTime();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (bac != null) bac.resumeAd();
		// Laps stored while this screen was paused are picked up by the reload.
		LocalBroadcastManager.getInstance(this).registerReceiver(mWearReceiver, new IntentFilter(WEAR_DATA_ACTION));
		loadLaps();
	}

	@Override
	protected void onPause() {
		if (bac != null) bac.pauseAd();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mWearReceiver);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (bac != null) bac.destroyAd();
		// Drops a pending repaint so it cannot run after the screen is gone.
		mHandler.removeCallbacks(mRefresh);
		super.onDestroy();
	}

	/**
	 * Counted time plus, while running, the time since the last start.
	 */
	private long total() {
		return mCounted + (isRunning ? SystemClock.elapsedRealtime() - mRunStart : 0);
	}

	/** mm:ss.cc, with the hours in front once there are any. */
	private static String format(long millis) {
		// 3723456 ms gives 3723 s, so 2 minutes, 3 seconds and 45 hundredths; 3723 reaches 3600,
		// so the hour 1 goes in front.
		long seconds = millis / 1000;
		String time = Static.pad((int) (seconds / 60 % 60)) + ":" + Static.pad((int) (seconds % 60)) + "."
				+ Static.pad((int) (millis % 1000 / 10));
		return seconds >= 3600 ? (seconds / 3600) + ":" + time : time;
	}

	private void showTime() {
		tvTime.setText(format(total()));
	}

	private void loadLaps() {
		dbHelper.open();
		ArrayList<StopwatchData> laps = dbHelper.fetchAllStopwatchList();
		dbHelper.close();
		mLapAdapter.clear();
		// Laps are numbered by their position in the fetched list, starting at 1.
		for (int i = 0; i < laps.size(); i++) {
			mLapAdapter.add(getString(R.string.stopwatch_act_lap, i + 1, format(laps.get(i).lapMillis),
					format(laps.get(i).totalMillis)));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (!Static.getVersionName(this).contains("T"))
			menu.add(0, Constant.MENU_MORE_APPS, 0, R.string.menu_more_apps).setIcon(R.drawable.more_apps_icon);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == Constant.MENU_MORE_APPS)
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:ExamplePublisher")));
		// Returns false for every item, including the one it handles.
		return false;
	}
}
