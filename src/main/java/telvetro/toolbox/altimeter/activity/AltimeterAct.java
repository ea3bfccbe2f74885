/*
 * Turns each pressure reading into an altitude at once for the text. A handler loop copies the
 * latest altitude into a list once a second and redraws the graph from that list. The loop, the
 * sensor and the ad all run from onResume to onPause, and the list keeps the newest 300 values.
 * Without a pressure sensor, a dialog offers only to close the screen.
 */
package telvetro.toolbox.altimeter.activity;

import abc.toolboxfree.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.google.android.gms.ads.AdSize;

import java.util.ArrayList;

import telvetro.helper.Constant;
import telvetro.helper.Static;
import telvetro.helper.adcontroller.BannerAdController;
import telvetro.helper.sensorcontroller.SensorController;
import telvetro.toolbox.altimeter.views.AltimeterGraphView;

/**
 * The altimeter: the altitude from the air pressure at standard sea-level pressure, shown now and
 * graphed with one sample a second, the last five minutes (300 samples) as the graph's time axis
 * shows them.
 */
public class AltimeterAct extends Activity implements SensorEventListener {
	private static final int DLG_NO_SENSOR = 100;
	/**
	 * MAX_SAMPLES is a count, not a time, so changing SAMPLE_MILLIS changes how long a span the
	 * graph covers.
	 */
	private static final int SAMPLE_MILLIS = 1000, MAX_SAMPLES = 300;

	private SensorController sc;
	private int sensorType;
	private TextView tvAltitude;
	private AltimeterGraphView graph;
	private BannerAdController bac;
	private Handler mHandler = new Handler();
	private ArrayList<Float> mAltitudes = new ArrayList<Float>();
	/**
	 * Null until the first sensor reading, so the loop skips sampling rather than graphing a value
	 * that was never measured.
	 */
	private Float mAltitude;

	private Runnable mSample = new Runnable() {
		public void run() {
			if (mAltitude != null) {
				mAltitudes.add(mAltitude);
				// Drops the oldest value: the 301st sample pushes out the first, so the list never
				// holds more than 300.
				if (mAltitudes.size() > MAX_SAMPLES) mAltitudes.remove(0);
				graph.setGraphData(mAltitudes);
				graph.invalidate();
			}
			// Reposts itself every time, even before any reading, so the loop keeps going until
			// onPause removes it.
			mHandler.postDelayed(this, SAMPLE_MILLIS);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.altimeter_act);

		// Version names containing F get a banner. Otherwise bac stays null, which is why the
		// lifecycle methods check it.
		if (Static.getVersionName(this).contains("F")) {
			bac = new BannerAdController(this);
			bac.bannerAdInLinearLayout(R.id.bottom_layout, AdSize.SMART_BANNER);
		}

		tvAltitude = (TextView) findViewById(R.id.altimeter_act_tv_altitude);
		graph = (AltimeterGraphView) findViewById(R.id.altimeter_act_graph_view);
		graph.setUnit("m");
		graph.setTheme("light");

		sc = new SensorController(this, (SensorManager) getSystemService(Context.SENSOR_SERVICE));
		sensorType = sc.checkSensorType(new int[] { Sensor.TYPE_PRESSURE });
		// 0 means no pressure sensor was found; the dialog's OK button closes the screen.
		if (sensorType == 0) showDialog(DLG_NO_SENSOR);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (bac != null) bac.resumeAd();
		sc.startSensor(sensorType, SensorManager.SENSOR_DELAY_UI);
		// Paired with removeCallbacks in onPause, so each resume runs a single loop.
		mHandler.postDelayed(mSample, SAMPLE_MILLIS);
	}

	@Override
	protected void onPause() {
		if (bac != null) bac.pauseAd();
		sc.stopSensor(sensorType);
		mHandler.removeCallbacks(mSample);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (bac != null) bac.destroyAd();
		super.onDestroy();
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Uses standard sea-level pressure rather than the local one, so weather moves the result:
		// 1013.25 hPa gives 0 m, and 900 hPa gives about 990 m.
		mAltitude = SensorManager.getAltitude(SensorManager.PRESSURE_STANDARD_ATMOSPHERE, event.values[0]);
		// One decimal in the default locale, for example 988.4 m.
		tvAltitude.setText(String.format("%.1f m", mAltitude));
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		if (id != DLG_NO_SENSOR) return null;
		return new AlertDialog.Builder(this).setTitle(R.string.altimeter_dlg_no_sensor_title)
				.setMessage(R.string.altimeter_dlg_no_sensor_message)
				.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).create();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (!Static.getVersionName(this).contains("T"))
			menu.add(0, Constant.MENU_MORE_APPS, 0, R.string.menu_more_apps).setIcon(R.drawable.more_apps_icon);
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
			startActivity(new Intent(this, AltimeterHelpAct.class));
			break;
		}
		return false;
	}
}
