/*
 * Reads the accelerometer through SensorController while the screen is visible and turns each
 * reading into two tilt angles, which are printed and which move the bubble inside its frame. The
 * sensor is chosen in onCreate, and it is started and stopped in onResume and onPause. If no
 * accelerometer is found, a dialog is shown, and its OK button closes the screen. A banner is set
 * up only for some version names; bac stays null otherwise, which every lifecycle method checks.
 */
package telvetro.toolbox.leveler.activity;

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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdSize;

import telvetro.helper.Constant;
import telvetro.helper.Static;
import telvetro.helper.adcontroller.BannerAdController;
import telvetro.helper.sensorcontroller.SensorController;

/**
 * The bubble level: the tilt on the two axes of the screen, in degrees, from the accelerometer,
 * and a bubble that moves to the higher side, reaching the frame's edge at MAX_TILT degrees.
 */
public class LevelerAct extends Activity implements SensorEventListener {
	private static final int DLG_NO_SENSOR = 100;
	/**
	 * This is the tilt in degrees at which the bubble reaches the frame's edge, and larger tilts
	 * are clamped there. For example, 5 degrees moves the bubble half way from its place to the
	 * edge.
	 */
	private static final float MAX_TILT = 10f;

	private SensorController sc;
	private int sensorType;
	private TextView tvX, tvY;
	private View vFrame, vBubble;
	private BannerAdController bac;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.leveler_act);

		if (Static.getVersionName(this).contains("F")) {
			bac = new BannerAdController(this);
			bac.bannerAdInLinearLayout(R.id.bottom_layout, AdSize.SMART_BANNER);
		}

		tvX = (TextView) findViewById(R.id.leveler_act_tv_x);
		tvY = (TextView) findViewById(R.id.leveler_act_tv_y);
		vFrame = findViewById(R.id.leveler_act_fl_frame);
		vBubble = findViewById(R.id.leveler_act_iv_bubble);

		sc = new SensorController(this, (SensorManager) getSystemService(Context.SENSOR_SERVICE));
		// A result of 0 means none of the listed types is available, and that opens the no-sensor
		// dialog.
		sensorType = sc.checkSensorType(new int[] { Sensor.TYPE_ACCELEROMETER });
		if (sensorType == 0) showDialog(DLG_NO_SENSOR);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (bac != null) bac.resumeAd();
		// Listening starts here and stops in onPause, so readings arrive only while the screen is
		// in front.
		sc.startSensor(sensorType, SensorManager.SENSOR_DELAY_UI);
	}

	@Override
	protected void onPause() {
		if (bac != null) bac.pauseAd();
		sc.stopSensor(sensorType);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (bac != null) bac.destroyAd();
		super.onDestroy();
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// These are the accelerometer's values along the device's x, y and z axes. At rest they
		// come from gravity, and the tilts are read from them.
		float x = event.values[0], y = event.values[1], z = event.values[2];
		// The angle of each screen axis from the horizontal plane: positive when its end (right,
		// top) is higher.
		float tiltX = (float) Math.toDegrees(Math.atan2(x, Math.sqrt(y * y + z * z)));
		// For example, lying flat gives x = y = 0 and both tilts are 0. Raised so that x = 1.7 and
		// z = 9.65, tiltX is atan2(1.7, 9.65), about 10 degrees.
		float tiltY = (float) Math.toDegrees(Math.atan2(y, Math.sqrt(x * x + z * z)));
		tvX.setText(String.format("X %.1f°", tiltX));
		tvY.setText(String.format("Y %.1f°", tiltY));
		// This is half the width left over around the bubble in the frame, which is the largest
		// offset it is moved from its laid-out place. Before layout both widths are 0, so the
		// bubble stays put.
		float roomX = (vFrame.getWidth() - vBubble.getWidth()) / 2f;
		float roomY = (vFrame.getHeight() - vBubble.getHeight()) / 2f;
		// The bubble floats to the higher side: right when the right side is higher.
		vBubble.setTranslationX(clamp(tiltX / MAX_TILT) * roomX);
		// The value is negated because screen y grows downward while a positive tiltY means the
		// top is higher. With tiltY 5 and roomY 100, the translation is -50.
		vBubble.setTranslationY(-clamp(tiltY / MAX_TILT) * roomY);
	}

	/**
	 * Keeps a ratio within -1 to 1 so the bubble stops at the edge. A tilt of 20 degrees gives 2,
	 * which is clamped to 1.
	 */
	private static float clamp(float v) {
		return Math.max(-1f, Math.min(1f, v));
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Only the no-sensor dialog is built here, and any other id gets null.
		if (id != DLG_NO_SENSOR) return null;
		return new AlertDialog.Builder(this).setTitle(R.string.leveler_dlg_no_sensor_title)
				.setMessage(R.string.leveler_dlg_no_sensor_message)
				.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// OK closes the screen, since nothing can be measured without the sensor.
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
			startActivity(new Intent(this, LevelerHelpAct.class));
			break;
		}
		// false is returned even when an item was handled, and ids not in the switch do nothing
		// here.
		return false;
	}
}
