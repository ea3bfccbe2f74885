/*
 * Device setup and input helpers shared by the Robolectric tests. setUp must run before an
 * activity is built, so permissions, cameras, sensors, bound services and media info are in place
 * when the screen asks for them. The other helpers act on a screen that is running: surfaces fires
 * SurfaceHolder callbacks, twoFingers and sense build input, and runFor lets background timers
 * post their work. toolIntent maps a tool name to the intent a launcher would start.
 */
package telvetro.toolbox;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.MotionEvent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowSensor;

import telvetro.helper.Static;
import telvetro.helper.cameraconfig.CameraManager;

/** What a phone has, given to the host's shadows, and how a tool is opened by its name. */
public class Phone {
	/**
	 * sense looks its sensor up by type with getDefaultSensor, so the types it is given should be
	 * among these.
	 */
	public static final int[] SENSORS = { Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD,
			Sensor.TYPE_ORIENTATION, Sensor.TYPE_PRESSURE };

	/** Permissions granted, a back and a front camera, the sensors of SENSORS, bound services, and sound. */
	public static void setUp() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		CameraManager.get().closeDriver(); // the app's camera holder outlives a test in this JVM
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
		addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
		SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		for (int type : SENSORS) shadowOf(sm).addSensor(ShadowSensor.newInstance(type));
		// Each bound service of the manifest answers bindService with its own binder.
		try {
			// Walks every service the manifest declares, creates each one through Robolectric, and
			// registers its onBind result, so a later bindService for that class connects to it.
			for (android.content.pm.ServiceInfo si : app.getPackageManager().getPackageInfo(app.getPackageName(),
					android.content.pm.PackageManager.GET_SERVICES).services) {
				@SuppressWarnings("unchecked")
				Class<? extends android.app.Service> cls = (Class<? extends android.app.Service>) Class.forName(si.name);
				// onBind gets an empty intent, so each binder is the one made for an intent
				// without extras.
				android.os.IBinder binder = org.robolectric.Robolectric.setupService(cls).onBind(new Intent());
				shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, cls),
						new android.content.ComponentName(app, cls), binder);
			}
		} catch (Exception e) {
			// Any failure, such as a class that is not found or a service that throws on create,
			// aborts setup unchecked.
			throw new RuntimeException(e);
		}
		// Every sound the app plays is a short clip.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
	}

	/** Gives each visible SurfaceView of the screen its surface, as the window system does. */
	public static void surfaces(android.view.View v) {
		// isShown checks the whole parent chain, so a view inside a hidden parent is skipped too.
		if (v instanceof android.view.SurfaceView && v.isShown()) {
			ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((android.view.SurfaceView) v).getFakeSurfaceHolder();
			// Iterates over a copy of the callbacks, so a callback that registers or removes
			// callbacks does not disturb the loop.
			for (android.view.SurfaceHolder.Callback cb : new java.util.ArrayList<>(holder.getCallbacks())) {
				cb.surfaceCreated(holder);
				// Passes the view's laid-out size, so this must run after layout; before layout
				// both sizes are 0.
				cb.surfaceChanged(holder, android.graphics.PixelFormat.OPAQUE, v.getWidth(), v.getHeight());
			}
		}
		if (v instanceof android.view.ViewGroup) {
			// Recurses depth-first, so nested SurfaceViews get their surfaces as well.
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) surfaces(((android.view.ViewGroup) v).getChildAt(i));
		}
	}

	/** Two fingers on the screen at (x, y0) and (x, y1). */
	public static MotionEvent twoFingers(int action, float x, float y0, float y1) {
		MotionEvent.PointerProperties[] props = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		// Pointer ids are 0 and 1; the first pointer keeps the default id 0.
		props[1].id = 1;
		coords[0].x = coords[1].x = x;
		coords[0].y = y0;
		coords[1].y = y1;
		long t = android.os.SystemClock.uptimeMillis();
		// Builds a two-pointer event with no meta or button state, precision 1 on both axes,
		// device 0, no edge flags, and source and flags 0.
		return MotionEvent.obtain(t, t, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/** Delivers count readings of the sensor of that type to its listeners. */
	public static void sense(int type, int count, float... values) {
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor sensor = sm.getDefaultSensor(type);
		for (int i = 0; i < count; i++) {
			// Clones the values for each event, so a listener that keeps or changes the array
			// cannot alter later readings.
			shadowOf(sm).sendSensorEventToListeners(
					SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values.clone()).build(), sensor);
		}
	}

	/** Lets a screen's own timer threads run for millis of real time, then runs what they posted. */
	public static void runFor(long millis) throws InterruptedException {
		// Sleeps in real time, because the timer threads run on the wall clock rather than
		// Robolectric's clock. What they post waits on the main looper until this idle runs it.
		Thread.sleep(millis);
		ShadowLooper.idleMainLooper();
	}

	/** A camera with zoom (0 to 30); the back one has a torch, the front one colour effects and white balances. */
	public static void addCamera(int id, int facing) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = facing;
		// The back camera is mounted at 90 degrees and the front at 270.
		info.orientation = facing == Camera.CameraInfo.CAMERA_FACING_BACK ? 90 : 270;
		ShadowCamera.addCameraInfo(id, info);
		Camera camera = Camera.open(id);
		Camera.Parameters p = camera.getParameters(); // kept for this id by the host
		p.set("zoom-supported", "true");
		p.set("max-zoom", "30");
		if (facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
			p.set("flash-mode-values", "off,torch");
		} else {
			// Removes the flash modes, so the front camera lists none.
			p.remove("flash-mode-values");
			p.set("effect-values", "none,mono,sepia");
			p.set("whitebalance-values", "auto,daylight,fluorescent");
		}
		// Released so the app can open this id again later.
		camera.release();
	}

	/**
	 * The intent that a tool's launcher shortcut carries: NAME is the tool's title key (abacus,
	 * mag_detector, ...) as Static names it, or the simple name of an activity of the manifest.
	 */
	public static Intent toolIntent(String tool) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Yields 0 when no string resource has that name, which sends the lookup straight to the
		// activity scan.
		int title = app.getResources().getIdentifier(tool + "_icon_title", "string", app.getPackageName());
		if (title != 0) {
			Static.getVersionName(app);
			Intent request = Static.makeShortcutIntent(title, app, app.getResources());
			// Runs anything queued on the main looper before the extra is read.
			ShadowLooper.idleMainLooper();
			Intent shortcut = request.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
			// A shortcut with no component falls through to the activity scan.
			if (shortcut.getComponent() != null) return shortcut;
		}
		for (android.content.pm.ActivityInfo a : app.getPackageManager().getPackageInfo(app.getPackageName(),
				android.content.pm.PackageManager.GET_ACTIVITIES).activities) {
			// Matches the class name after its last dot, case-sensitively and in manifest order;
			// for example, MainAct matches telvetro.toolbox.MainAct.
			if (a.name.endsWith("." + tool)) return new Intent(Intent.ACTION_MAIN).setClassName(app, a.name);
		}
		throw new IllegalArgumentException("No tool named " + tool);
	}
}
