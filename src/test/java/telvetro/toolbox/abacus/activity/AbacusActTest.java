/*
 * Tests the abacus screen through real touch events on its beads view. open measures the laid-out
 * view as a 12 by 9 grid of units, and x and y turn a column and a row of units into pixels. touch
 * builds events with one or more pointers, and drag makes a down, move and up on one column.
 * Digits are read back from the view's private bead arrays by reflection, so the assertions check
 * the state the view holds, not what it draws.
 */
package telvetro.toolbox.abacus.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.SensorEventBuilder;

import abc.toolboxfree.R;
import telvetro.helper.Constant;
import telvetro.toolbox.Phone;
import telvetro.toolbox.abacus.object.LowerBeadProperty;
import telvetro.toolbox.abacus.object.UpperBeadProperty;
import telvetro.toolbox.abacus.views.AbacusBeadsView;

@RunWith(RobolectricTestRunner.class)
public class AbacusActTest {
	private ActivityController<AbacusAct> controller;
	private AbacusAct act;
	private AbacusBeadsView beads;
	/**
	 * One grid unit in pixels: the width over 12 and the height over 9, read after setup has laid
	 * the view out.
	 */
	private float unitX, unitY;

	@Before
	public void open() {
		Phone.setUp();
		controller = Robolectric.buildActivity(AbacusAct.class).setup();
		act = controller.get();
		beads = (AbacusBeadsView) act.findViewById(R.id.abacus_act_abacus_beads_view);
		unitX = beads.getWidth() / 12f;
		unitY = beads.getHeight() / 9f;
	}

	/** The digit of a column (0 is the rightmost), as the view shows it. */
	private int digit(int column) throws Exception {
		Field u = AbacusBeadsView.class.getDeclaredField("uBead"), l = AbacusBeadsView.class.getDeclaredField("lBead");
		u.setAccessible(true);
		l.setAccessible(true);
		// Counts x5 five times and x1 once; for example, x5 of 1 with x1 of 2 gives 7.
		return ((UpperBeadProperty[]) u.get(beads))[column].x5 * 5 + ((LowerBeadProperty[]) l.get(beads))[column].x1;
	}

	private float x(int column) {
		// Centre of column c at (11 − c + 0.5) units from the left: column 0 at 11.5 units, column
		// 1 at 10.5.
		return unitX * (11 - column + 0.5f);
	}

	/** y of the middle of a row, counted in units below the digit strip. */
	private float y(float row) {
		// Row 0's middle lies 1.3 units down, a 0.8-unit strip plus half a row; row 4 lies at 5.3
		// units.
		return unitY * (0.8f + row + 0.5f);
	}

	private void touch(int action, float[] xs, float[] ys) {
		int n = xs.length;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			// Pointer ids equal their array index, so each finger keeps its id only while the
			// fingers before it stay down.
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xs[i];
			coords[i].y = ys[i];
		}
		long t = SystemClock.uptimeMillis();
		beads.dispatchTouchEvent(MotionEvent.obtain(t, t, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	private void drag(int column, float row, float dRows) {
		touch(MotionEvent.ACTION_DOWN, new float[] { x(column) }, new float[] { y(row) });
		// The move jumps straight to the end point with no steps in between, and the up repeats
		// that end point.
		touch(MotionEvent.ACTION_MOVE, new float[] { x(column) }, new float[] { y(row + dRows) });
		touch(MotionEvent.ACTION_UP, new float[] { x(column) }, new float[] { y(row + dRows) });
	}

	/** Dragging beads sets each column's digit, with a tick and a buzz; Reset clears every column. */
	@Test
	public void beadsByOneFingerAndReset() throws Exception {
		drag(0, 0, 0.7f); // upper bead down: five
		drag(0, 4, -0.7f); // lower beads up to the third: two more
		drag(1, 3, -0.7f); // one
		assertEquals(7, digit(0));
		assertEquals(1, digit(1));
		// Checked after all the drags, so a buzz from any one of them passes.
		assertTrue(shadowOf((Vibrator) act.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
		drag(0, 1, -0.7f); // upper bead back up
		assertEquals(2, digit(0));

		act.findViewById(R.id.abacus_act_btn_reset).performClick();
		assertEquals(0, digit(0));
		assertEquals(0, digit(1));
	}

	/** A second finger's drag is measured from its own start point. */
	@Test
	public void secondFingerMovesItsOwnColumn() throws Exception {
		touch(MotionEvent.ACTION_DOWN, new float[] { x(2) }, new float[] { y(1) });
		// Sets pointer index 1 in the action's index bits: the second finger goes down on column
		// 3, 0.3 units above the middle of row 0.
		touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
				new float[] { x(2), x(3) }, new float[] { y(1), y(0) - unitY * 0.3f });
		// The first finger stays put while the second moves 0.6 units down, across row 0's middle.
		touch(MotionEvent.ACTION_MOVE, new float[] { x(2), x(3) }, new float[] { y(1), y(0) + unitY * 0.3f });
		assertEquals(5, digit(3));
		assertEquals(0, digit(2));
	}

	/** A downward drag on the lowest row never raises beads, and a touch off the columns throws nothing. */
	@Test
	public void downDragOnLowestRowAndTouchOffColumns() throws Exception {
		// Raises two lower beads on column 4, then drags down from row 6, at 7.3 units, which must
		// leave the digit at 2.
		drag(4, 4, -0.7f);
		assertEquals(2, digit(4));
		drag(4, 6, 0.7f);
		assertEquals(2, digit(4));

		// One pixel right of the view, outside every column; the test passes if neither event
		// throws.
		touch(MotionEvent.ACTION_DOWN, new float[] { beads.getWidth() + 1 }, new float[] { y(0) });
		touch(MotionEvent.ACTION_MOVE, new float[] { beads.getWidth() + 1 }, new float[] { y(1) });
	}

	/** A push on the lower part of a column's first lower bead moves that bead only. */
	@Test
	public void lowerPartOfALowerBead() throws Exception {
		drag(5, 3.7f, -1f); // 4.2 units below the strip: the bead drawn from 3.4 to 4.4
		assertEquals(1, digit(5));
	}

	/** Shaking resets when set; the settings take effect on return, and help opens from the menu. */
	@Test
	public void shakeSettingsAndHelp() throws Exception {
		SensorManager sm = (SensorManager) act.getSystemService(Context.SENSOR_SERVICE);
		Sensor acc = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		drag(0, 0, 0.7f);
		// Sends ten strong sideways readings with gravity on z; the digit is checked only after
		// all of them.
		for (int i = 0; i < 10; i++) {
			shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(acc)
					.setValues(new float[] { 15f, 0f, 9.8f }).build(), acc);
		}
		assertEquals(0, digit(0));

		act.onOptionsItemSelected(new RoboMenuItem(Constant.MENU_SETUP));
		assertEquals(AbacusSetupAct.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		// Written as the settings screen would write it, since that screen is only requested here
		// and never started.
		PreferenceManager.getDefaultSharedPreferences(act).edit().putBoolean("pref_abacus_shake_reset", false).commit();
		// The pause, stop, restart, start and resume sequence mirrors coming back from the
		// settings screen, so the screen reads the new value.
		controller.pause().stop().restart().start().resume();
		drag(0, 0, 0.7f);
		for (int i = 0; i < 10; i++) {
			shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(acc)
					.setValues(new float[] { 15f, 0f, 9.8f }).build(), acc);
		}
		// Still 5: with shake reset off, the same readings leave the digit alone.
		assertEquals(5, digit(0));

		act.onOptionsItemSelected(new RoboMenuItem(Constant.MENU_HELP));
		AbacusHelpAct help = Robolectric.buildActivity(AbacusHelpAct.class,
				shadowOf(act).getNextStartedActivity()).setup().get();
		TextView title = (TextView) help.findViewById(R.id.abacus_help_tv_title_instruction);
		View body = help.findViewById(R.id.abacus_help_ll_cont_instruction);
		// The instruction body starts collapsed, and a click on its title shows it.
		assertFalse(body.isShown());
		title.performClick();
		assertTrue(body.isShown());
		assertEquals(help.getString(R.string.help_title_instruction), title.getText().toString());
	}
}
