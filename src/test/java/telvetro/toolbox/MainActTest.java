/*
 * Checks the main menu end to end. It confirms that the manifest's launcher entry is MainAct and
 * starts that activity. It lets GLHost stand in for the GL thread, sends a drag and then a tap to
 * the 3D view, and reads the row position saved to the default preferences.
 */
package telvetro.toolbox;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.ViewGroup;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import telvetro.toolbox.views.MainView3D;

@RunWith(RobolectricTestRunner.class)
public class MainActTest {

	/**
	 * The down time and the event time are both now. The event is recycled straight after
	 * dispatch, so a view must not keep a reference to it.
	 */
	static void touch(MainView3D v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** A drag turns the middle row one step; a tap on its front icon reaches the listener and is kept. */
	@Test
	public void dragTurnsRowAndTapOpensFrontIcon() throws Exception {
		android.content.Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(MainAct.class.getName(), launch.getComponent().getClassName());
		MainAct act = Robolectric.buildActivity(MainAct.class, launch).setup().get();
		MainView3D view = (MainView3D) ((ViewGroup) act.findViewById(android.R.id.content)).getChildAt(0);
		GLHost host = new GLHost(view, 1080, 1920);

		// The drag runs 140 px leftward from the centre of the 1080x1920 surface, on the middle
		// row's band.
		touch(view, MotionEvent.ACTION_DOWN, 540, 960);
		touch(view, MotionEvent.ACTION_MOVE, 400, 960);
		touch(view, MotionEvent.ACTION_UP, 400, 960);
		// Draws frames between the drag and the tap, so the renderer advances before the tap is
		// read.
		host.frames(25);
		touch(view, MotionEvent.ACTION_DOWN, 540, 960);
		touch(view, MotionEvent.ACTION_UP, 540, 960);

		// The -1 default makes a key that was never written fail the check, instead of reading as
		// 0.
		assertEquals(1, PreferenceManager.getDefaultSharedPreferences(act).getInt("pref_main_3d_2nd_row_index", -1));
	}
}
