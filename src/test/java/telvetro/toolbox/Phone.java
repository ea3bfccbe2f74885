package telvetro.toolbox;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

import telvetro.helper.Static;

/** What a phone has, given to the host's shadows, and how a tool is opened by its name. */
public class Phone {
	public static final int[] SENSORS = { Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD,
			Sensor.TYPE_ORIENTATION, Sensor.TYPE_PRESSURE };

	/** Permissions granted, a back and a front camera, the sensors of SENSORS, and sound. */
	public static void setUp() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
		addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
		SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		for (int type : SENSORS) shadowOf(sm).addSensor(ShadowSensor.newInstance(type));
		// Every sound the app plays is a short clip.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
	}

	/** Delivers count readings of the sensor of that type to its listeners. */
	public static void sense(int type, int count, float... values) {
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor sensor = sm.getDefaultSensor(type);
		for (int i = 0; i < count; i++) {
			shadowOf(sm).sendSensorEventToListeners(
					SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values.clone()).build(), sensor);
		}
	}

	/** Lets a screen's own timer threads run for millis of real time, then runs what they posted. */
	public static void runFor(long millis) throws InterruptedException {
		Thread.sleep(millis);
		ShadowLooper.idleMainLooper();
	}

	public static void addCamera(int id, int facing) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = facing;
		info.orientation = 90;
		ShadowCamera.addCameraInfo(id, info);
	}

	/**
	 * The intent that a tool's launcher shortcut carries: NAME is the tool's title key (abacus,
	 * mag_detector, ...) as Static names it, or the simple name of an activity of the manifest.
	 */
	public static Intent toolIntent(String tool) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		int title = app.getResources().getIdentifier(tool + "_icon_title", "string", app.getPackageName());
		if (title != 0) {
			Static.getVersionName(app);
			Intent request = Static.makeShortcutIntent(title, app, app.getResources());
			ShadowLooper.idleMainLooper();
			Intent shortcut = request.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
			if (shortcut.getComponent() != null) return shortcut;
		}
		for (android.content.pm.ActivityInfo a : app.getPackageManager().getPackageInfo(app.getPackageName(),
				android.content.pm.PackageManager.GET_ACTIVITIES).activities) {
			if (a.name.endsWith("." + tool)) return new Intent(Intent.ACTION_MAIN).setClassName(app, a.name);
		}
		throw new IllegalArgumentException("No tool named " + tool);
	}
}
