/*
 * Shows live accelerometer readings as a graph and three per-axis texts, measured against an
 * origin taken shortly after start or after a reset. Sensor events feed sensorAverage, which keeps
 * a moving window per axis and leaves the latest average in mAverage. A SensorValueThread started
 * on each resume posts a message every 20 ms, and the main-thread handler turns that average into
 * an offset from the origin through drawVibrometerView and shows it. onResume must read the
 * preferences before the thread and sensor start, because the window size and buffer come from
 * them. Hold freezes the display and lets touches read back stored graph points.
 */
package telvetro.toolbox.vibrometer.activity;

import abc.toolboxfree.R;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdSize;

import java.text.DecimalFormat;

import telvetro.helper.Constant;
import telvetro.helper.Static;
import telvetro.helper.adcontroller.BannerAdController;
import telvetro.helper.sensorcontroller.SensorController;
import telvetro.toolbox.vibrometer.views.VibrometerView;

public class VibrometerAct extends Activity implements SensorEventListener {
	/**
	 * Id passed to showDialog when no accelerometer is found; onCreateDialog maps it to a dialog
	 * whose OK button finishes the activity.
	 */
	private final int DLG_NO_SENSOR = 100;

	/**
	 * Request code for the setup screen started from the menu.
	 */
	private final int INTENT_ID = 0;

	private final String TAG = this.getClass().getSimpleName();

	/**
	 * Formats with five decimals and a literal unit suffix, using default-locale separators; e.g.
	 * 1234.5 becomes "1,234.50000 m/s²" in an English locale.
	 */
	private DecimalFormat df = new DecimalFormat("#,##0.00000 m/s²");

	private BannerAdController bac;

	private SensorController sc;

	private Button resetScale;
	private Button resetOrigin;
	private Button hold;
	private Button clear;

	private TextView tvIndexX;
	private TextView tvIndexY;
	private TextView tvIndexZ;
	private TextView tvValueX;
	private TextView tvValueY;
	private TextView tvValueZ;

	private RelativeLayout rl;
	private VibrometerView vibView;

	private boolean mAutoScale;
	private boolean mHold;

	/**
	 * Latest moving average per axis, replaced with a new array by each accelerometer event and
	 * read by the handler on the next tick.
	 */
	private float[] mAverage = { 0, 0, 0 };
	/**
	 * Sliding window indexed [axis][sample], oldest sample first; it is resized and zeroed on
	 * every resume, so averages restart from zero then.
	 */
	private float[][] mAverageTemp;

	private boolean mKeepScreenOn;
	/**
	 * Counts redraw ticks up to 31: 30 ticks are skipped, then the origin is captured. Setting it
	 * back to 0 takes a new origin.
	 */
	private int mSensorStartIndex;
	private int mSensorSensitivity;
	private int sensorType;
	private String mTheme;

	/**
	 * The no-argument Handler binds to the looper of the thread that creates the activity, the
	 * main thread, so the view updates here run on the UI thread while the worker thread only
	 * posts messages.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!mHold) {
				drawVibrometerView(mAverage);
				// The X text gets the second axis and the Y text the first; setValueText then
				// negates each value.
				setValueText(mValue[1], mValue[0], mValue[2]);
			}
		}
	};

	/**
	 * The worker loop runs only while this is true; onResume sets it and onPause clears it.
	 */
	private volatile boolean mQuit = true;
	/** The thread of the latest resume; one from before a quick pause and resume ends too. */
	private volatile SensorValueThread mSensorValueThread;

	/**
	 * Origin captured on the 31st tick; later readings are shown as offsets from it.
	 */
	private float[] mReviseValue = { 0, 0, 0 };
	/**
	 * Current offset from the origin; the same array is handed to the view on every redraw.
	 */
	private float[] mValue = { 0, 0, 0 };

	private int screenH;
	private int valueTvWidth;

	private float btnTextSize;
	private float valueTextSize;

	@SuppressLint("WrongConstant")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.vibrometer_act);

		// The sizes set below scale with the screen height in pixels.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenH = dm.heightPixels;

		sc = new SensorController(this,
				(SensorManager) getSystemService(Context.SENSOR_SERVICE));
		// A result of 0 is treated as no accelerometer, and the dialog then lets the user close
		// the activity.
		sensorType = sc.checkSensorType(new int[] { Sensor.TYPE_ACCELEROMETER });
		if (sensorType == 0)
			showDialog(DLG_NO_SENSOR);

		// The banner is set up only when the version name contains "F"; bac stays null otherwise,
		// which the lifecycle methods check.
		if (Static.getVersionName(this).contains("F")) {
			bac = new BannerAdController(this);

			bac.bannerAdInLinearLayout(R.id.vibrometer_act_ll_ad,
					AdSize.BANNER);
		}

		// Must run before the value TextViews are built, since their width comes from
		// valueTvWidth.
		setSizeMembers();

		rl = (RelativeLayout) findViewById(R.id.vibrometer_act_rl_main);

		LinearLayout llx = (LinearLayout) findViewById(R.id.vibrometer_act_ll_value_x);
		LinearLayout lly = (LinearLayout) findViewById(R.id.vibrometer_act_ll_value_y);
		LinearLayout llz = (LinearLayout) findViewById(R.id.vibrometer_act_ll_value_z);

		tvIndexX = (TextView) findViewById(R.id.vibrometer_act_tv_index_x);
		tvIndexY = (TextView) findViewById(R.id.vibrometer_act_tv_index_y);
		tvIndexZ = (TextView) findViewById(R.id.vibrometer_act_tv_index_z);

		tvValueX = new TextView(this);
		tvValueX.setLayoutParams(new LayoutParams(valueTvWidth,
				LayoutParams.MATCH_PARENT));
		tvValueX.setTextColor(getResources().getColor(R.color.red_500));
		tvValueX.setGravity(Gravity.RIGHT);

		tvValueY = new TextView(this);
		tvValueY.setLayoutParams(new LayoutParams(valueTvWidth,
				LayoutParams.MATCH_PARENT));
		tvValueY.setTextColor(getResources().getColor(R.color.green_500));
		tvValueY.setGravity(Gravity.RIGHT);

		tvValueZ = new TextView(this);
		tvValueZ.setLayoutParams(new LayoutParams(valueTvWidth,
				LayoutParams.MATCH_PARENT));
		tvValueZ.setTextColor(getResources().getColor(R.color.blue_500));
		tvValueZ.setGravity(Gravity.RIGHT);

		resetScale = (Button) findViewById(R.id.vibrometer_act_btn_reset_scale);
		resetOrigin = (Button) findViewById(R.id.vibrometer_act_btn_reset_origin);
		hold = (Button) findViewById(R.id.vibrometer_act_btn_hold);
		clear = (Button) findViewById(R.id.vibrometer_act_btn_clear);

		vibView = (VibrometerView) findViewById(R.id.vibrimeter_view);

		llx.addView(tvValueX);
		lly.addView(tvValueY);
		llz.addView(tvValueZ);

		resetScale.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				vibView.setGraphScale();
				vibView.invalidate();
			}
		});

		resetOrigin.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The next 30 ticks are skipped again and the 31st average becomes the new origin.
				mSensorStartIndex = 0;
			}
		});

		hold.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// While held, the handler stops drawing and onTouchEvent reads stored points
				// instead.
				if (mHold) {
					mHold = false;
				} else {
					mHold = true;
				}
				vibView.setHold(mHold);
			}
		});

		clear.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				vibView.graphClear();
				vibView.invalidate();
			}
		});
	}

	public void onStart() {
		super.onStart();
		Log.i(TAG, "onStart");
	}

	public void onResume() {
		if (null != bac)
			bac.resumeAd();

		super.onResume();

		// Must come before the thread and sensor start: it sets mSensorSensitivity and allocates
		// the window that sensorAverage writes.
		resetPreference();
		resetBackColorState();
		setTextSize();
		vibView.setTheme(mTheme);
		mQuit = true;
		// Each resume starts a new thread. The previous one stops because onPause cleared mQuit,
		// or, if it has not seen that yet, because it is no longer the current thread.
		mSensorValueThread = new SensorValueThread();
		mSensorValueThread.start();

		// Events only update mAverage; drawing waits for the next handler tick.
		sc.startSensor(sensorType, SensorManager.SENSOR_DELAY_GAME);

		Log.i(TAG, "onResume");
	}

	public void onRestart() {
		super.onRestart();
		Log.i(TAG, "onRestart");
	}

	public void onPause() {
		if (null != bac)
			bac.pauseAd();

		super.onPause();
		// Stops the worker loop; the sensor keeps running until onStop, so mAverage can still
		// change while nothing is drawn.
		mQuit = false;
		Log.i(TAG, "onPause");
	}

	public void onStop() {
		super.onStop();
		sc.stopSensor(sensorType);
		Log.i(TAG, "onStop");
	}

	public void onDestroy() {
		if (null != bac)
			bac.destroyAd();

		super.onDestroy();
		sc.stopSensor(sensorType);
		Log.i(TAG, "onDestroy");
	}

	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		int index;

		// Touches matter only while held: the view maps the touch to a graph column and the stored
		// sample there is shown, unless the index is 0 or outside the stored list.
		if (mHold) {
			vibView.setTouchPoint((int) x, (int) y);
			vibView.invalidate();
			index = vibView.getGraphPositionX();

			if (index > 0 && index < vibView.aX.size()) {
				setValueText(vibView.aX.get(index), vibView.aY.get(index),
						vibView.aZ.get(index));
			}
		}
		// Always consumes the event.
		return true;
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = super.onCreateOptionsMenu(menu);

		menu.add(Menu.NONE, Constant.MENU_SETUP, Menu.NONE, R.string.menu_setup)
				.setIcon(R.drawable.setup_icon);

		// The "more apps" item is left out when the version name contains "T".
		if (!Static.getVersionName(this).contains("T"))
			menu.add(Menu.NONE, Constant.MENU_MORE_APPS, Menu.NONE,
					R.string.menu_more_apps).setIcon(R.drawable.more_apps_icon);

		menu.add(Menu.NONE, Constant.MENU_HELP, Menu.NONE, R.string.menu_help)
				.setIcon(R.drawable.help_icon);

		return result;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case Constant.MENU_SETUP:
			startActivityForResult(new Intent(this, VibrometerSetupAct.class),
					INTENT_ID);
			break;
		case Constant.MENU_MORE_APPS:
			// Opens a store search URI through ACTION_VIEW.
			startActivity(new Intent(
					android.content.Intent.ACTION_VIEW,
					Uri.parse("market://search?q=pub:Telvetro")));
			break;
		case Constant.MENU_HELP:
			startActivity(new Intent(this, VibrometerHelpAct.class));
			break;
		}
		// Returns false for every item, after starting the chosen screen.
		return false;
	}

	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DLG_NO_SENSOR:
			// OK finishes the activity, since nothing can be measured without the sensor.
			DialogInterface.OnClickListener dListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					finish();
				}
			};
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.vibrometer_dlg_no_sensor_title)
					.setMessage(R.string.vibrometer_dlg_no_sensor_message)
					.setPositiveButton(R.string.btn_ok, dListener).create();
			break;
		default:
			// Any other id yields no dialog.
			dialog = null;
			break;
		}
		return dialog;
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public void onSensorChanged(SensorEvent event) {
		// Only accelerometer events update the average; other sensor types are ignored.
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			mAverage = sensorAverage(event.values[0], event.values[1],
					event.values[2]);
		}
	}

	// The first 30 frames are skipped, the 31st becomes the origin the
	// following values are measured against.
	public void drawVibrometerView(float[] average) {
		// Counting happens only on handler ticks while not held, so hold also pauses the
		// countdown.
		if (mSensorStartIndex < 30) {
			mSensorStartIndex++;
		} else if (mSensorStartIndex == 30) {
			mSensorStartIndex++;
			// Keeps the array reference; this works because sensorAverage returns a fresh array
			// each time rather than changing the old one.
			mReviseValue = average;
		} else {
			// E.g. an average x of 0.30 against an origin x of 0.10 gives an offset of 0.20.
			for (int i = 0; i < 3; i++)
				mValue[i] = average[i] - mReviseValue[i];

			vibView.setSensorValue(mValue);
			vibView.invalidate();
		}
	}

	public void setValueText(float x, float y, float z) {
		// Values are shown negated: an offset of 1.5 prints as "-1.50000 m/s²".
		tvValueX.setText(df.format(-x));
		tvValueY.setText(df.format(-y));
		tvValueZ.setText(df.format(-z));
	}

	public void resetPreference() {
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(this);
		mKeepScreenOn = pref.getBoolean("pref_vibrometer_keep_screen_on", true);
		mAutoScale = pref.getBoolean("pref_vibrometer_auto_scale", true);
		// The stored string must parse as an integer of at least 1: parseInt throws otherwise, and
		// 0 leaves the window empty so the write at index sensitivity-1 in sensorAverage fails.
		mSensorSensitivity = Integer.parseInt(pref.getString(
				"pref_vibrometer_sensor_sensitivity", "5"));
		mTheme = pref.getString("pref_vibrometer_theme", "light");

		if (mKeepScreenOn) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		vibView.setAutoScale(mAutoScale);

		// A new zeroed window is made on every call, dropping older samples.
		mAverageTemp = new float[3][mSensorSensitivity];
	}

	private void resetBackColorState() {
		// Any theme other than "dark" gets the light background.
		if (mTheme.equals("dark")) {
			rl.setBackgroundColor(getResources().getColor(R.color.grey_800));
		} else {
			rl.setBackgroundColor(getResources().getColor(R.color.grey_200));
		}
	}

	// Moving average over the last mSensorSensitivity samples per axis.
	public float[] sensorAverage(float x, float y, float z) {
		// The window is copied first so the shift reads old values. E.g. size 3, x window [1, 2,
		// 3] and new x 6: it shifts to [2, 3, 6] and averages 11/3 ≈ 3.67. Right after a resume
		// the window holds zeros, so with size 5 a first reading of 9.8 averages to 1.96.
		float[][] swap = new float[3][mSensorSensitivity];
		float[] sum = { 0, 0, 0 };
		float[] average = { 0, 0, 0 };

		for (int i = 0; i < mSensorSensitivity; i++) {
			swap[0][i] = mAverageTemp[0][i];
			swap[1][i] = mAverageTemp[1][i];
			swap[2][i] = mAverageTemp[2][i];
		}

		for (int i = 0; i < mSensorSensitivity - 1; i++) {
			mAverageTemp[0][i] = swap[0][i + 1];
			mAverageTemp[1][i] = swap[1][i + 1];
			mAverageTemp[2][i] = swap[2][i + 1];
		}

		mAverageTemp[0][mSensorSensitivity - 1] = x;
		mAverageTemp[1][mSensorSensitivity - 1] = y;
		mAverageTemp[2][mSensorSensitivity - 1] = z;

		for (int i = 0; i < mSensorSensitivity; i++) {
			sum[0] = sum[0] + mAverageTemp[0][i];
			sum[1] = sum[1] + mAverageTemp[1][i];
			sum[2] = sum[2] + mAverageTemp[2][i];
		}

		average[0] = sum[0] / mSensorSensitivity;
		average[1] = sum[1] / mSensorSensitivity;
		average[2] = sum[2] / mSensorSensitivity;

		return average;
	}

	class SensorValueThread extends Thread {
		public void run() {
			Log.i(TAG, "SensorValueThread is run()");

			// Ends when onPause clears mQuit or when a later resume has replaced this thread.
			while (mQuit && mSensorValueThread == this) {
				try {
					// An interrupt only cuts the sleep short; the loop carries on.
					Thread.sleep(20);
				} catch (InterruptedException e) {
				}
				// Each tick asks the handler for one redraw, about every 20 ms.
				mHandler.sendMessage(mHandler.obtainMessage());
			}
		}
	}

	private void setSizeMembers() {
		// E.g. a 1280 px height gives a 358 px value width, 46.08 px value text and 71.68 px
		// button text.
		valueTvWidth = (int) (screenH * 0.280f);
		valueTextSize = screenH * 0.036f;
		btnTextSize = screenH * 0.056f;
	}

	private void setTextSize() {
		// COMPLEX_UNIT_PX uses the sizes as raw pixels, so text follows screen height rather than
		// density.
		tvIndexX.setTextSize(TypedValue.COMPLEX_UNIT_PX, valueTextSize);
		tvIndexY.setTextSize(TypedValue.COMPLEX_UNIT_PX, valueTextSize);
		tvIndexZ.setTextSize(TypedValue.COMPLEX_UNIT_PX, valueTextSize);
		tvValueX.setTextSize(TypedValue.COMPLEX_UNIT_PX, valueTextSize);
		tvValueY.setTextSize(TypedValue.COMPLEX_UNIT_PX, valueTextSize);
		tvValueZ.setTextSize(TypedValue.COMPLEX_UNIT_PX, valueTextSize);

		resetScale.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnTextSize);
		resetOrigin.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnTextSize);
		hold.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnTextSize);
		clear.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnTextSize);
	}
}
