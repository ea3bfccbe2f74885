/*
 * Spins the roulette wheel and then draws a label for the sector under the arrow. The wheel's
 * drawing is recorded through Drawn to find the thickest stroked arcs, and private float fields of
 * the view are read by reflection to work out the stop angle and centre. The label is drawn on the
 * FingerDrawView inside the pad dialog that a tap on the wheel opens.
 */
package telvetro.toolbox.roulette.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import abc.toolboxfree.R;
import telvetro.toolbox.Drawn;
import telvetro.toolbox.roulette.views.FingerDrawView;
import telvetro.toolbox.roulette.views.RouletteView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RouletteActTest {

	/** Records the start angle of the sector outlines drawn with the thickest line. */
	static class Arcs extends Drawn {
		// Filled while the super constructor draws, so no field initializers here.
		List<Float> thick;
		float width;

		Arcs(View v) {
			super(v);
		}

		@Override
		public void drawArc(RectF oval, float start, float sweep, boolean center, Paint paint) {
			if (paint.getStyle() != Paint.Style.STROKE) return;
			if (thick == null) thick = new ArrayList<>();
			if (paint.getStrokeWidth() > width) thick.clear();
			if (paint.getStrokeWidth() >= width) thick.add(start);
			width = Math.max(width, paint.getStrokeWidth());
		}
	}

	/**
	 * getDeclaredField searches only the object's own class, so a field declared in a superclass
	 * would throw NoSuchFieldException.
	 */
	private static float field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.getFloat(o);
	}

	/** A spin stops at some angle with the sector under the arrow marked; a sector's drawn label lands in that sector. */
	@Test
	public void spinMarksSectorAndDrawnLabelLands() throws Exception {
		RouletteAct act = Robolectric.setupActivity(RouletteAct.class);
		RouletteView wheel = (RouletteView) act.findViewById(R.id.roulette_act_roulette_view);
		SeekBar count = (SeekBar) act.findViewById(R.id.roulette_act_sb_count);
		count.setProgress(6); // 8 sectors
		act.findViewById(R.id.roulette_act_btn_spin).performClick();
		ShadowLooper.idleMainLooper();
		// Sixty seconds of looper time lets the spin animation run to its end.
		ShadowLooper.idleMainLooper(60, java.util.concurrent.TimeUnit.SECONDS);
		float spin = field(wheel, "mSpinAngle");
		// The arrow sits at 270°, and sector i spans 45 * i to 45 * (i + 1) past the spin angle.
		// For spin 100 this gives 170 / 45 = 3.77, so sector 3. The double modulo keeps the value
		// non-negative: spin 400 gives -130 + 360 = 230, so sector 5.
		int under = (int) (((270 - spin) % 360 + 360) % 360 / 45f);
		List<Float> marked = new Arcs(wheel).thick;
		assertEquals(1, marked.size());
		// Exactly one arc is stroked thickest, and its start angle is that sector's start, without
		// the spin added.
		assertEquals(under * 45f, marked.get(0), 0.01f);

		// The centre's y is py plus half of unit. The tap lands 50 px from it along the middle of
		// the marked sector, 22.5° past its start.
		float cx = wheel.getWidth() / 2f, cy = field(wheel, "py") + field(wheel, "unit") / 2;
		double mid = Math.toRadians(spin + under * 45 + 22.5);
		float x = cx + (float) Math.cos(mid) * 50, y = cy + (float) Math.sin(mid) * 50;
		long t = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
		ShadowLooper.idleMainLooper(); // the pad's window lays it out
		AlertDialog pad = ShadowAlertDialog.getLatestAlertDialog();
		FingerDrawView drawView = (FingerDrawView) ((ViewGroup) shadowOf(pad).getView()).getChildAt(0);
		// The stroke runs diagonally through (100, 100), so that pixel must have non-zero alpha.
		drawView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
		drawView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 180, 180, 0));
		drawView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 180, 180, 0));
		assertTrue(android.graphics.Color.alpha(drawView.getBmpImage().getPixel(100, 100)) > 0); // the stroke
		// OK stores the drawing for the sector under the arrow, scaled to a quarter of the pad
		// view's width.
		pad.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertNotNull(wheel.getBmpImage(under));
		assertEquals(drawView.getWidth() / 4, wheel.getBmpImage(under).getWidth());
	}
}
