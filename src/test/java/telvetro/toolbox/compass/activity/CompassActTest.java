/*
 * Drives the compass screen under Robolectric with readings passed through Phone.sense, and checks
 * the heading text, the needle and dial rotations and what the setup preferences change. flat
 * keeps the same accelerometer reading and varies only the two horizontal magnetic components, so
 * each call moves only the heading. The second test writes the preferences, the location shadows
 * and the geocoder reply before the pause and resume that read them.
 */
package telvetro.toolbox.compass.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import java.util.Collections;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import abc.toolboxfree.R;
import telvetro.toolbox.Phone;

@RunWith(RobolectricTestRunner.class)
public class CompassActTest {

	/**
	 * Gravity straight out of the screen means the phone is lying flat. The two arguments are the
	 * field's x and y: (0, 20) is expected to read 0° N and (-20, 0) to read 90° E.
	 */
	private static void flat(float fieldX, float fieldY) {
		Phone.sense(Sensor.TYPE_ACCELEROMETER, 1, 0f, 0f, 9.81f);
		Phone.sense(Sensor.TYPE_MAGNETIC_FIELD, 1, fieldX, fieldY, -40f);
	}

	/** Lying flat, the heading follows the field: top to the north reads 0° N, to the east 90° E; the needle turns to north; 359.7° reads 0° N. */
	@Test
	public void headingFromFieldAndGravity() {
		Phone.setUp();
		CompassAct act = Robolectric.setupActivity(CompassAct.class);
		TextView info = (TextView) act.findViewById(R.id.compass_act_tv_info);
		flat(0f, 20f);
		assertEquals("0° N", info.getText().toString());
		flat(-20f, 0f);
		assertEquals("90° E", info.getText().toString());
		// With the needle turning, it is rotated opposite the heading, so 90° E gives -90, while
		// the dial stays at 0.
		assertEquals(-90f, act.findViewById(R.id.compass_act_iv_needle).getRotation(), 0.5f);
		assertEquals(0f, act.findViewById(R.id.compass_act_iv_dial).getRotation(), 0f);
		// Builds a field 0.3° west of north. 359.7 rounds to 360, and the text must wrap that to
		// 0° N rather than show 360°.
		double a = Math.toRadians(359.7);
		flat((float) (-20 * Math.sin(a)), (float) (20 * Math.cos(a)));
		assertEquals("0° N", info.getText().toString());
	}

	/** The setup keys: true north adds the declination where the phone is, the address is shown, the dial turns instead, night colours, and location off is asked about. */
	@Test
	public void setupKeysChangeTheScreen() throws Exception {
		Phone.setUp();
		Context app = RuntimeEnvironment.getApplication();
		// Permission is granted and a last known fix is given, but both providers are off. The
		// test expects the resume below to ask about location.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(40);
		here.setLongitude(-105);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		Address address = new Address(Locale.US);
		address.setAddressLine(0, "1 Main Street");
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString(CompassSetupAct.PREF_COMPASS_NORTH_MODE, "true")
				.putBoolean(CompassSetupAct.PREF_COMPASS_SHOW_ADDRESS, true)
				.putBoolean(CompassSetupAct.PREF_COMPASS_ROTATE_NEEDLE, false)
				.putString(CompassSetupAct.PREF_COMPASS_MODE, "night").commit();

		org.robolectric.android.controller.ActivityController<CompassAct> c = Robolectric.buildActivity(CompassAct.class).setup();
		CompassAct act = c.get();
		// mGeocoder is read by reflection so its shadow can return the one address. This must come
		// after setup creates it and before the resume that looks the address up.
		java.lang.reflect.Field geocoder = CompassAct.class.getDeclaredField("mGeocoder");
		geocoder.setAccessible(true);
		shadowOf((android.location.Geocoder) geocoder.get(act)).setFromLocation(Collections.singletonList(address));
		// The pause and resume make the activity read the stubbed location, the address and the
		// preferences again.
		c.pause().resume();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(ask);
		assertEquals(act.getString(R.string.compass_dlg_location_title), shadowOf(ask).getTitle().toString());
		flat(0f, 20f);
		// The expected true heading is magnetic 0° plus the declination at that fix, brought into
		// 0..360. For example, a declination of -3.2 gives 356.8, shown as 357°.
		float declination = new GeomagneticField(40, -105, 0, System.currentTimeMillis()).getDeclination();
		int heading = Math.round((declination + 360) % 360);
		assertEquals(heading + "°", ((TextView) act.findViewById(R.id.compass_act_tv_info)).getText().toString().split(" ")[0]);
		assertEquals("1 Main Street", ((TextView) act.findViewById(R.id.compass_act_tv_address)).getText().toString());
		// With the needle fixed, the dial turns by minus the true heading instead.
		assertEquals(-((declination + 360) % 360), act.findViewById(R.id.compass_act_iv_dial).getRotation(), 0.01f);
		assertEquals(Color.BLACK, ((ColorDrawable) act.findViewById(R.id.compass_act_ll_main).getBackground()).getColor());

		// Hiding the info line only takes effect on the next resume.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(CompassSetupAct.PREF_COMPASS_SHOW_INFO, false).commit();
		c.pause().resume();
		assertEquals(View.GONE, act.findViewById(R.id.compass_act_tv_info).getVisibility());
	}
}
