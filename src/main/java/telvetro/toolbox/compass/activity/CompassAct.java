/*
 * Turns accelerometer and magnetometer readings into a compass heading, shown as text and as a
 * rotated needle or dial. onResume reloads the settings through resetPreference, reads the
 * location when true north or the address is wanted, and starts both sensors, which onPause stops.
 * Each sensor event stores the latest gravity or field vector. Once both exist, it builds the
 * rotation matrix, adds the declination and updates the views.
 */
package telvetro.toolbox.compass.activity;

import abc.toolboxfree.R;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdSize;

import java.io.IOException;
import java.util.List;

import telvetro.helper.Constant;
import telvetro.helper.Static;
import telvetro.helper.adcontroller.BannerAdController;
import telvetro.helper.sensorcontroller.SensorController;

/**
 * The compass: the heading from the magnetic field and gravity, as degrees with a direction and
 * as a needle (or dial) turned to north. Settings choose magnetic or true north, the info and
 * address texts, day or night colours and keep screen on.
 */
public class CompassAct extends Activity implements SensorEventListener {
	private static final int DLG_NO_SENSOR = 100, DLG_LOCATION_OFF = 101;
	/**
	 * Either permission is enough for checkLocationPermission; both are requested together when
	 * neither is held.
	 */
	private static final String[] LOCATION_PERMISSIONS = { Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_COARSE_LOCATION };

	private SensorController sc;
	private int magSensorType, accSensorType;
	/**
	 * Latest vectors, cloned from each event. Both stay null until each sensor has reported once,
	 * and no heading is drawn before that.
	 */
	private float[] mGravity, mGeomagnetic;
	private float[] mRotation = new float[9];
	/**
	 * Degrees added to the heading. It is zero for magnetic north, reset on every resume, and set
	 * by readLocation only in true-north mode.
	 */
	private float mDeclination = 0;
	private String[] mDirections;
	private View llMain;
	private ImageView ivDial, ivNeedle;
	private TextView tvInfo, tvAddress;
	private BannerAdController bac;
	private Geocoder mGeocoder;
	/**
	 * Copied from preferences on each resume, so changes made in CompassSetupAct apply on return.
	 */
	private boolean mRotateNeedle, mTrueNorth, mShowInfo, mShowAddress, mLocationConfirm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.compass_act);

		// Ads are made only when the version name contains "F"; otherwise bac stays null, so every
		// lifecycle call checks it.
		if (Static.getVersionName(this).contains("F")) {
			bac = new BannerAdController(this);
			bac.bannerAdInLinearLayout(R.id.bottom_layout, AdSize.SMART_BANNER);
		}

		llMain = findViewById(R.id.compass_act_ll_main);
		ivDial = (ImageView) findViewById(R.id.compass_act_iv_dial);
		ivNeedle = (ImageView) findViewById(R.id.compass_act_iv_needle);
		tvInfo = (TextView) findViewById(R.id.compass_act_tv_info);
		tvAddress = (TextView) findViewById(R.id.compass_act_tv_address);
		mDirections = getResources().getStringArray(R.array.compass_direction_list);
		mGeocoder = new Geocoder(this);

		sc = new SensorController(this, (SensorManager) getSystemService(Context.SENSOR_SERVICE));
		magSensorType = sc.checkSensorType(new int[] { Sensor.TYPE_MAGNETIC_FIELD });
		accSensorType = sc.checkSensorType(new int[] { Sensor.TYPE_ACCELEROMETER });
		if (magSensorType == 0 || accSensorType == 0) showDialog(DLG_NO_SENSOR);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (bac != null) bac.resumeAd();
		resetPreference();
		// Without permission, checkLocationPermission starts a request and
		// onRequestPermissionsResult reads the location after a grant.
		if ((mTrueNorth || mShowAddress) && checkLocationPermission()) readLocation();
		sc.startSensor(magSensorType, SensorManager.SENSOR_DELAY_UI);
		sc.startSensor(accSensorType, SensorManager.SENSOR_DELAY_UI);
	}

	@Override
	protected void onPause() {
		if (bac != null) bac.pauseAd();
		sc.stopSensor(magSensorType);
		sc.stopSensor(accSensorType);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (bac != null) bac.destroyAd();
		super.onDestroy();
	}

	/**
	 * Reapplies every compass setting from the default shared preferences. The north mode is a
	 * string, and only the value "true" selects true north; anything else, including the
	 * "magnetic" default, keeps magnetic north.
	 */
	private void resetPreference() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		mRotateNeedle = pref.getBoolean(CompassSetupAct.PREF_COMPASS_ROTATE_NEEDLE, true);
		mTrueNorth = pref.getString(CompassSetupAct.PREF_COMPASS_NORTH_MODE, "magnetic").equals("true");
		mShowInfo = pref.getBoolean(CompassSetupAct.PREF_COMPASS_SHOW_INFO, true);
		mShowAddress = pref.getBoolean(CompassSetupAct.PREF_COMPASS_SHOW_ADDRESS, false);
		mLocationConfirm = pref.getBoolean(CompassSetupAct.PREF_COMPASS_LOCATION_CONFIRM, true);
		if (pref.getBoolean(CompassSetupAct.PREF_COMPASS_KEEP_SCREEN_ON, false))
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		else
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		boolean night = pref.getString(CompassSetupAct.PREF_COMPASS_MODE, "day").equals("night");
		int textColor = night ? Color.parseColor(pref.getString(CompassSetupAct.PREF_COMPASS_MODE_NIGHT_COLOR, "#FFF44336"))
				: getResources().getColor(R.color.grey_800);
		llMain.setBackgroundColor(night ? Color.BLACK : getResources().getColor(R.color.grey_200));
		tvInfo.setTextColor(textColor);
		tvAddress.setTextColor(textColor);

		tvInfo.setVisibility(mShowInfo ? View.VISIBLE : View.GONE);
		tvAddress.setVisibility(mShowAddress ? View.VISIBLE : View.GONE);
		// Cleared so that a switch back to magnetic north takes effect; readLocation sets it again
		// if true north is still on and a location is known.
		mDeclination = 0;
	}

	/**
	 * Returns true when either permission is already granted. Otherwise it starts the request and
	 * returns false.
	 */
	private boolean checkLocationPermission() {
		if (checkSelfPermission(LOCATION_PERMISSIONS[0]) == PackageManager.PERMISSION_GRANTED
				|| checkSelfPermission(LOCATION_PERMISSIONS[1]) == PackageManager.PERMISSION_GRANTED)
			return true;
		ActivityCompat.requestPermissions(this, LOCATION_PERMISSIONS, 1);
		return false;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) readLocation();
	}

	/** The declination and the address at the last known location; asks to turn location on when it is off. */
	private void readLocation() {
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// The dialog shows only when confirming is on and neither provider is enabled. Reading
		// still goes on with any last known location.
		if (mLocationConfirm && !lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
				&& !lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			showDialog(DLG_LOCATION_OFF);
		}
		// The last GPS fix is preferred and the network's is the fallback. With neither,
		// declination stays zero and the address text is left unchanged.
		Location location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (location == null) location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if (location == null) return;
		if (mTrueNorth) {
			// The declination in degrees east of true north at this place and time; adding it
			// turns a magnetic heading into a true one.
			mDeclination = new GeomagneticField((float) location.getLatitude(), (float) location.getLongitude(),
					(float) location.getAltitude(), System.currentTimeMillis()).getDeclination();
		}
		if (mShowAddress) {
			try {
				// Only one address is asked for and its first line shown. An empty result changes
				// nothing, and an IOException is only logged.
				List<Address> addresses = mGeocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
				if (addresses != null && !addresses.isEmpty()) tvAddress.setText(addresses.get(0).getAddressLine(0));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Cloned because the framework may reuse the event's array.
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) mGravity = event.values.clone();
		else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) mGeomagnetic = event.values.clone();
		// getRotationMatrix gives false when the readings can't make a matrix, as in free fall,
		// and the last heading then stays.
		if (mGravity == null || mGeomagnetic == null
				|| !SensorManager.getRotationMatrix(mRotation, null, mGravity, mGeomagnetic)) return;
		// The azimuth, as SensorManager.getOrientation gives it: the angle of the device's y axis
		// from magnetic north, clockwise.
		float heading = (Static.getDegree(mRotation[1], mRotation[4]) + mDeclination + 360) % 360;
		// Rounds to the nearest 45-degree sector and wraps. For example, 350 / 45 = 7.78 rounds to
		// 8, and 8 % 8 = 0, the sector of 0 degrees. The text wraps too: 359.6 shows as 0.
		int direction = Math.round(heading / 45) % 8;
		tvInfo.setText(String.format("%d° %s", Math.round(heading) % 360, mDirections[direction]));
		// Turning by minus the heading keeps the image's north on real north. The rotate-needle
		// setting decides whether the needle or the dial turns.
		ivNeedle.setRotation(mRotateNeedle ? -heading : 0);
		ivDial.setRotation(mRotateNeedle ? 0 : -heading);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DLG_NO_SENSOR:
			return new AlertDialog.Builder(this).setTitle(R.string.compass_dlg_no_sensor_title)
					.setMessage(R.string.compass_dlg_no_sensor_message)
					.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					}).create();
		case DLG_LOCATION_OFF:
			return new AlertDialog.Builder(this).setTitle(R.string.compass_dlg_location_title)
					.setMessage(R.string.compass_dlg_location_message)
					.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
						}
					}).setNegativeButton(R.string.btn_cancel, null).create();
		}
		return null;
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
			// No result is read back; resetPreference applies the new settings when this activity
			// resumes.
			startActivityForResult(new Intent(this, CompassSetupAct.class), 0);
			break;
		case Constant.MENU_MORE_APPS:
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:ExamplePublisher")));
			break;
		case Constant.MENU_HELP:
			startActivity(new Intent(this, CompassHelpAct.class));
			break;
		}
		return false;
	}
}
