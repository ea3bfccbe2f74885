/*
 * Lists stored heart-rate readings from HeartrateDBAdapter, in the order fetchAllHeartrateList
 * returns them, each formatted through the heartrate_act_reading string. loadReadings rebuilds
 * mReadings and the adapter together, so a list position maps to the reading at the same index.
 * The list reloads on every resume and, while resumed, whenever a local broadcast with
 * WEAR_DATA_ACTION arrives.
 */
package telvetro.toolbox.heartrate.activity;

import abc.toolboxfree.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.android.gms.ads.AdSize;

import java.util.ArrayList;

import telvetro.helper.Constant;
import telvetro.helper.Static;
import telvetro.helper.adcontroller.BannerAdController;
import telvetro.toolbox.heartrate.db.HeartrateDBAdapter;
import telvetro.toolbox.heartrate.object.BpmData;

/**
 * The heart-rate readings that the watch sent, newest first, each with its time and beats per
 * minute. Tapping one offers to delete it. New readings appear as the watch service stores them.
 */
public class HeartrateAct extends Activity {
	/**
	 * Action of the in-process broadcast that triggers a reload; LocalBroadcastManager delivers it
	 * only within this app.
	 */
	public static final String WEAR_DATA_ACTION = "telvetro.toolbox.heartrate.WEAR_DATA_ACTION";

	private HeartrateDBAdapter dbHelper;
	/**
	 * Replaced, not changed, on each load; its indexes match the adapter's rows.
	 */
	private ArrayList<BpmData> mReadings = new ArrayList<BpmData>();
	private ArrayAdapter<String> mAdapter;
	private BannerAdController bac;

	private BroadcastReceiver mWearReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			loadReadings();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.heartrate_act);

		if (Static.getVersionName(this).contains("F")) {
			bac = new BannerAdController(this);
			bac.bannerAdInLinearLayout(R.id.bottom_layout, AdSize.SMART_BANNER);
		}
		dbHelper = new HeartrateDBAdapter(this);
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		ListView list = (ListView) findViewById(R.id.heartrate_act_lv_readings);
		list.setAdapter(mAdapter);
		// Shown in place of the list when no readings are stored.
		list.setEmptyView(findViewById(R.id.heartrate_act_tv_empty));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// The reading shown, even if a new one from the watch reloads the list meanwhile.
				final long rowId = mReadings.get(position).rowId;
				new AlertDialog.Builder(HeartrateAct.this).setTitle(R.string.heartrate_act_dlg_del_title)
						.setMessage(mAdapter.getItem(position))
						.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// The database is opened only around each access and closed right
								// after, here and in loadReadings.
								dbHelper.open();
								dbHelper.deleteHeartrateRow(rowId);
								dbHelper.close();
								// The reload drops the deleted row from both mReadings and the
								// adapter.
								loadReadings();
							}
						}).setNegativeButton(R.string.btn_cancel, null).show();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (bac != null) bac.resumeAd();
		// Registered only while resumed; the load that follows picks up readings stored while the
		// screen was paused.
		LocalBroadcastManager.getInstance(this).registerReceiver(mWearReceiver, new IntentFilter(WEAR_DATA_ACTION));
		loadReadings();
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
		super.onDestroy();
	}

	/**
	 * Fetches every stored reading, replaces mReadings, then refills the adapter in the same
	 * order, one line per reading with its time and bpm.
	 */
	private void loadReadings() {
		dbHelper.open();
		mReadings = dbHelper.fetchAllHeartrateList();
		dbHelper.close();
		// ArrayAdapter's clear and add notify the list by default, so it redraws without an
		// explicit call.
		mAdapter.clear();
		for (BpmData reading : mReadings) {
			mAdapter.add(getString(R.string.heartrate_act_reading,
					DateFormat.format("yyyy-MM-dd kk:mm:ss", reading.millis), reading.bpm));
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
		return false;
	}
}
