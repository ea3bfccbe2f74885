/*
 * Keeps three parallel lists of readings, one per axis, which setSensorValue appends to together
 * and trims from the front to as many samples as the current width shows STEP pixels apart. onDraw
 * scales each list against graphScale, so a reading equal to graphScale touches the top edge. The
 * hold flag and the touch point together decide whether a vertical cursor is drawn. None of the
 * setters redraws the view, so a caller must invalidate it after a change.
 */
package telvetro.toolbox.vibrometer.views;

import abc.toolboxfree.R;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/**
 * The vibrometer's graph: the three axes over time, newest on the right, around a zero line in
 * the middle. The vertical range is graphScale m/s² each way: with auto scale it grows to the
 * largest reading; setGraphScale fits it to the readings shown. While held, a touch puts a cursor
 * on one sample, whose index getGraphPositionX gives.
 */
public class VibrometerView extends View {
	/** Pixels between two samples. */
	private static final int STEP = 3;
	/**
	 * Floor for setGraphScale, so an empty or all-zero history never makes the range zero and the
	 * division in onDraw stays finite.
	 */
	private static final float MIN_SCALE = 0.1f;

	/**
	 * Public, so callers can read the sample at the index getGraphPositionX gives; setSensorValue
	 * and graphClear keep the three lists the same length.
	 */
	public ArrayList<Float> aX = new ArrayList<Float>();
	public ArrayList<Float> aY = new ArrayList<Float>();
	public ArrayList<Float> aZ = new ArrayList<Float>();

	/**
	 * Starts at 1; with auto scale on it only grows, until setGraphScale sets it again.
	 */
	private float graphScale = 1f;
	private boolean isAutoScale = true;
	private boolean isHold = false;
	private boolean isDark = false;
	private int touchX = -1;
	private Paint paint = new Paint();

	public VibrometerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setAntiAlias(true);
		paint.setStrokeWidth(2);
	}

	/** Appends one reading; the view keeps its own copy of the values. */
	public void setSensorValue(float[] value) {
		// The texts show axis 1 as X and axis 0 as Y; the graph keeps the same order.
		aX.add(value[1]);
		aY.add(value[0]);
		aZ.add(value[2]);
		// E.g. a 300 px wide view keeps the last 100 samples; before layout the width is 0, so
		// only the newest sample is kept.
		int capacity = Math.max(1, getWidth() / STEP);
		// Drops the oldest samples from all three lists together, so one index still names one
		// reading on every axis; a view that got narrower loses several at once.
		while (aX.size() > capacity) {
			aX.remove(0);
			aY.remove(0);
			aZ.remove(0);
		}
		if (isAutoScale) {
			// Only grows: a spike of 5 raises the range to 5, and it stays there after the spike
			// has scrolled off.
			graphScale = Math.max(graphScale, Math.max(Math.abs(value[0]), Math.max(Math.abs(value[1]), Math.abs(value[2]))));
		}
	}

	/** Fits the range to the largest reading shown. */
	public void setGraphScale() {
		// E.g. samples peaking at 2.4 on any axis give a range of 2.4, which shrinks the range if
		// auto scale had grown it past that.
		float max = MIN_SCALE;
		for (int i = 0; i < aX.size(); i++) {
			max = Math.max(max, Math.max(Math.abs(aX.get(i)), Math.max(Math.abs(aY.get(i)), Math.abs(aZ.get(i)))));
		}
		graphScale = max;
	}

	public void setAutoScale(boolean autoScale) {
		isAutoScale = autoScale;
	}

	public void setHold(boolean hold) {
		isHold = hold;
		// Leaving hold removes the cursor, so the next hold starts with none until a new touch.
		if (!hold) touchX = -1;
	}

	public void graphClear() {
		aX.clear();
		aY.clear();
		aZ.clear();
	}

	public void setTheme(String theme) {
		isDark = "dark".equals(theme);
	}

	/** x and y are window coordinates, as the screen's touch events give them. */
	public void setTouchPoint(int x, int y) {
		int[] loc = new int[2];
		getLocationInWindow(loc);
		// Converts to view coordinates and clamps to 0..width: a touch at x 250 on a view placed
		// at x 50 gives 200, which is sample 66.
		touchX = Math.max(0, Math.min(x - loc[0], getWidth()));
	}

	/** The index of the sample under the touch cursor, or -1 with no cursor. */
	public int getGraphPositionX() {
		// Integer division maps a pixel column to the sample drawn at or left of it (columns 0 to
		// 2 are sample 0); with fewer samples than the width holds, the index can lie past the
		// last sample.
		return touchX < 0 ? -1 : touchX / STEP;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float midY = getHeight() / 2f;
		// Pixels per unit of reading: on a 400 px tall view with a range of 2, midY is 200 and one
		// unit is 100 px, so +2 reaches the top.
		float unit = midY / graphScale;
		paint.setColor(getResources().getColor(isDark ? R.color.grey_200 : R.color.grey_800));
		canvas.drawLine(0, midY, getWidth(), midY, paint);
		paint.setTextSize(getHeight() / 16f);
		// Labels the top edge with the current range, placed one text height down so that it sits
		// inside the view.
		canvas.drawText("+" + graphScale, 4, paint.getTextSize(), paint);
		// Drawn in the order X, Y, Z, so Z lies on top where the lines cross.
		drawLine(canvas, aX, R.color.red_500, midY, unit);
		drawLine(canvas, aY, R.color.green_500, midY, unit);
		drawLine(canvas, aZ, R.color.blue_500, midY, unit);
		if (isHold && touchX >= 0) {
			paint.setColor(getResources().getColor(isDark ? R.color.grey_200 : R.color.grey_800));
			canvas.drawLine(touchX, 0, touchX, getHeight(), paint);
		}
	}

	private void drawLine(Canvas canvas, ArrayList<Float> values, int colorId, float midY, float unit) {
		paint.setColor(getResources().getColor(colorId));
		// Starts at 1 so that each sample is joined to the one before it; fewer than two samples
		// draw nothing.
		for (int i = 1; i < values.size(); i++) {
			// Subtracting from midY puts positive readings above the zero line, since canvas y
			// grows downward.
			canvas.drawLine((i - 1) * STEP, midY - values.get(i - 1) * unit, i * STEP, midY - values.get(i) * unit, paint);
		}
	}
}
