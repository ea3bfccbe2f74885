/*
 * Draws a twelve-column abacus and lets the user move its beads by dragging. Each column has one
 * upper bead worth five and four lower beads worth one, and the column's sum is printed above it.
 * onMeasure splits the view into a 12 by 9 grid of unitX by unitY cells, and both onDraw and the
 * touch code convert between pixels and column/row indexes with those units. A touch down records
 * which bead a finger landed on, and a later move of more than half a row changes that bead once,
 * redraws the view and notifies the listener. Up to two fingers are tracked at once.
 */
package telvetro.toolbox.abacus.views;

import abc.toolboxfree.R;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import telvetro.toolbox.abacus.object.LowerBeadProperty;
import telvetro.toolbox.abacus.object.UpperBeadProperty;

public class AbacusBeadsView extends View {

	private final String TAG = getClass().getSimpleName();

	private Paint dotPaint;
	private Paint textPaint;

	private Bitmap post;
	private Bitmap bead;
	private Bitmap frame;
	
	/**
	 * Cell size in pixels: a twelfth of the width and a ninth of the height. Every drawing and
	 * hit-test coordinate is a multiple of these.
	 */
	private float unitX;
	private float unitY;

	/**
	 * Column and row where the first finger (slot 0) and second finger (slot 1) last went down.
	 * ACTION_UP puts both slots back to 0.
	 */
	private int indexX[] = new int[2];
	private int indexY[] = new int[2];

	/**
	 * Index 0 is the rightmost column, so the ones digit sits at the right edge.
	 */
	private UpperBeadProperty uBead[] = new UpperBeadProperty[12];
	private LowerBeadProperty lBead[] = new LowerBeadProperty[12];

	/**
	 * The listener receives the live bead arrays after each change, not copies of them.
	 */
	public static interface OnAbacusBeadsViewChangeListener {
		public void onAbacusBeadsViewChanged(AbacusBeadsView view, UpperBeadProperty[] uBead, LowerBeadProperty[] lBead);
	}

	private OnAbacusBeadsViewChangeListener mOnAbacusBeadsViewChangeListener;

	public void setOnAbacusBeadsViewChangeListener(
			OnAbacusBeadsViewChangeListener listener) {
		this.mOnAbacusBeadsViewChangeListener = listener;
	}

	public AbacusBeadsView(Context context) {
		super(context);
		initAbacusBeadsView(context);
	}

	public AbacusBeadsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAbacusBeadsView(context);
	}

	public AbacusBeadsView(Context context, AttributeSet attrs, int defaultStyle) {
		super(context, attrs, defaultStyle);
		initAbacusBeadsView(context);
	}

	protected void initAbacusBeadsView(Context context) {
		setFocusable(true);

		Resources r = this.getResources();

		dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		dotPaint.setColor(r.getColor(R.color.grey_200));

		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(r.getColor(R.color.grey_100));
		textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		textPaint.setTextAlign(Paint.Align.CENTER);

		this.post = BitmapFactory.decodeResource(r, R.drawable.abacus_post);
		this.bead = BitmapFactory.decodeResource(r, R.drawable.abacus_bead);
		this.frame = BitmapFactory.decodeResource(r, R.drawable.abacus_frame);

		for (int i = 0; i < uBead.length; i++) {
			uBead[i] = new UpperBeadProperty();
			lBead[i] = new LowerBeadProperty();
		}

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int measureWidth = measure(widthMeasureSpec);
		int measureHeight = measure(heightMeasureSpec);

		// For example, a 600 by 450 pixel view gives cells of 50 by 50 pixels.
		unitX = measureWidth / 12f;
		unitY = measureHeight / 9f;

		textPaint.setTextSize(unitY * 0.8f);

		setMeasuredDimension(measureWidth, measureHeight);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (int i = 0; i < 12; i++)
			canvas.drawBitmap(post, null, new RectF(unitX * ((0.37f) + i),
					0f, unitX * ((0.62f) + i), unitY * 9f), null);

		canvas.drawBitmap(frame, null, new RectF(0f, 0f, unitX * 12f, unitY
				* 0.8f), null);

		// Each column shows x5 * 5 + x1, so one upper and three lower beads show 8. Column i is
		// placed at 12 - i - 1 so that index 0 lands at the right.
		for (int i = 0; i < 12; i++)
			canvas.drawText(String.valueOf(uBead[i].x5 * 5 + lBead[i].x1),
					unitX * (12 - i - 1 + 0.5f), unitY * 0.67f, textPaint);
		// Everything after this point is offset below the 0.8-unit digit strip, the same offset
		// putPointDownValue subtracts from touches.
		canvas.translate(0f, unitY * 0.8f);

		for (int i = 0; i < 12; i++) {
			RectF rF;
			// An upper bead with x5 == 0 rests in row 0, away from the bar. With x5 == 1 it sits
			// in row 1, touching the bar drawn at row 2.
			if (uBead[i].x5 == 0)
				rF = new RectF(unitX * (12 - i - 1), 0f, unitX * (12 - i),
						1f * unitY);
			else
				rF = new RectF(unitX * (12 - i - 1), 1f * unitY, unitX
						* (12 - i), 2f * unitY);
			canvas.drawBitmap(bead, null, rF, null);
		}

		for (int i = 0; i < 12; i++)
			for (int j = 0; j < 4; j++) {
				RectF rF;
				// x1 counts the raised beads. Bead j sits against the bar (from 2.4 + j) when j <
				// x1 and one row lower otherwise, so x1 == 2 raises the top two.
				if (lBead[i].x1 <= j)
					rF = new RectF(unitX * (12 - i - 1), unitY * ((3.4f) + j),
							unitX * (12 - i), unitY * ((4.4f) + j));
				else
					rF = new RectF(unitX * (12 - i - 1), unitY * ((2.4f) + j),
							unitX * (12 - i), unitY * ((3.4f) + j));
				canvas.drawBitmap(bead, null, rF, null);
			}

		canvas.drawBitmap(frame, null, new RectF(0f, unitY * 2f, unitX * 12f,
				unitY * 2.4f), null);

		// Marks every third column from the left (columns 0, 3, 6 and 9) with a dot on the bar.
		for (int i = 0; i < 12; i++)
			if ((i % 3) == 0)
				canvas.drawCircle(unitX * (i + 0.5f), unitY * 2.2f, unitY * 0.1f,
						dotPaint);

		canvas.drawBitmap(frame, null, new RectF(0f, unitY * 7.4f, unitX * 12f,
				unitY * 8.2f), null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int pointCount = event.getPointerCount();
		Log.d(TAG, "event.getPointerCount() = " + pointCount);

		// Only two pointers are kept because indexX and indexY have two slots each.
		if (pointCount > 2)
			pointCount = 2;

		float multiTouchX[] = new float[pointCount];
		float multiTouchY[] = new float[pointCount];

		for (int i = 0; i < pointCount; i++) {
			multiTouchX[i] = event.getX(i);
			multiTouchY[i] = event.getY(i);
		}

		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:
			putPointDownValue(event, multiTouchX[0], multiTouchY[0], 0);
			break;

		// Lifting sends both slots back to column 0, row 0.
		case MotionEvent.ACTION_UP:
			for (int i = 0; i < indexX.length; i++)
				indexX[i] = indexY[i] = 0;
			break;

		case MotionEvent.ACTION_MOVE: // Out-of-range columns fall through to the second pointer's down handling, when there is one
			if (indexX[0] >= 0 && indexX[0] < uBead.length && indexX[1] >= 0
					&& indexX[1] < uBead.length) {
				putPointMoveValue(event, pointCount);
				break;
			}

		case MotionEvent.ACTION_POINTER_2_DOWN:
			if (pointCount > 1) putPointDownValue(event, multiTouchX[1], multiTouchY[1], 1);
			break;
		}

		return true;
	}

	/**
	 * EXACTLY and AT_MOST both take the offered size; only UNSPECIFIED falls back to 200 pixels.
	 */
	private int measure(int measureSpec) {
		int mode = MeasureSpec.getMode(measureSpec);
		int size = MeasureSpec.getSize(measureSpec);

		int result = size;

		if (mode == MeasureSpec.UNSPECIFIED)
			result = 200;

		return result;
	}

	/**
	 * Replaces every column with fresh property objects; it neither redraws nor calls the
	 * listener.
	 */
	public void abacusBeadsReset() {
		for (int i = 0; i < uBead.length; i++) {
			uBead[i] = new UpperBeadProperty();
			lBead[i] = new LowerBeadProperty();
		}

	}

	private void putPointMoveValue(MotionEvent event, int pointCount) {
		for (int i = 0; i < pointCount; i++) {
			if (indexY[i] == 0 || indexY[i] == 1) { // Upper bead rows
				if (uBead[indexX[i]].checker) {
					// dY is positive when the finger has moved up from where it went down.
					int dY = (int) (uBead[indexX[i]].startY - event.getY(i));

					// A move counts only after half a row. Clearing checker afterwards means one
					// touch changes a bead at most once, even while the finger keeps moving.
					if (Math.abs(dY) > unitY / 2f) {
						if (uBead[indexX[i]].x5 == 0) {
							if (dY < 0)
								uBead[indexX[i]].x5 = 1;
						} else {
							if (dY > 0)
								uBead[indexX[i]].x5 = 0;
						}
						uBead[indexX[i]].checker = false;
						invalidate();

						if (mOnAbacusBeadsViewChangeListener != null)
							mOnAbacusBeadsViewChangeListener.onAbacusBeadsViewChanged(
									this, uBead, lBead);
					}

				}
			} else {
				if (lBead[indexX[i]].checker) {
					int dY = (int) (lBead[indexX[i]].startY - event.getY(i));

					if (Math.abs(dY) > unitY / 2f) {
						// A downward pull on row r (2 to 5) sets x1 = r - 2, so pulling at row 4
						// leaves two beads raised.
						if (dY <= 0) {
							switch (indexY[i]) {
							case 2:
								lBead[indexX[i]].x1 = 0;
								break;
							case 3:

								lBead[indexX[i]].x1 = 1;
								break;
							case 4:

								lBead[indexX[i]].x1 = 2;
								break;
							case 5:

								lBead[indexX[i]].x1 = 3;
								break;
							}
						}
						else switch (indexY[i]) { // Go to the 1-4 bead range
						// Pushing up on row r (3 to 6) also sets x1 = r - 2, so row 6, the lowest
						// bead position, raises all four.
						case 3:

							lBead[indexX[i]].x1 = 1;
							break;
						case 4:

							lBead[indexX[i]].x1 = 2;
							break;
						case 5:

							lBead[indexX[i]].x1 = 3;
							break;
						case 6:

							lBead[indexX[i]].x1 = 4;
							break;
						}

						lBead[indexX[i]].checker = false;
						invalidate();

						if (mOnAbacusBeadsViewChangeListener != null)
							mOnAbacusBeadsViewChangeListener
									.onAbacusBeadsViewChanged(this, uBead,
											lBead);

					}
				}
			}

		}

	}

	private void putPointDownValue(MotionEvent event, float multiTouchX,
			float multiTouchY, int i) {

		// Columns count from the right. With unitX 50, x = 120 gives 11 - 2 = 9, the column drawn
		// from 100 to 150.
		indexX[i] = 11 - (int) (multiTouchX / unitX);
		// Rows are counted in units below the digit strip. The cast truncates toward zero, so a
		// touch inside the strip (a value between -0.8 and 0) also gives row 0. Below row 2 the
		// rows follow the lower beads, which are drawn 0.4 units lower (from 2.4 + j).
		indexY[i] = (int) ((multiTouchY - unitY * 0.8f) / unitY);
		// With unitY 50, y = 200 gives (200 - 40) / 50 = 3, which is above 2, so it becomes (200 -
		// 60) / 50 = 2: the top lower bead in its raised place.
		if (indexY[i] > 2) indexY[i] = (int) ((multiTouchY - unitY * 1.2f) / unitY);
		Log.d(TAG, "indexX[" + i + "] = " + indexX[i] + "  indexY[" + i
				+ "] = " + indexY[i]);

		// A touch outside the 12 columns records no bead, but indexX keeps the out-of-range value
		// that ACTION_MOVE tests.
		if (indexX[i] >= 0 && indexX[i] < uBead.length) {

			if (indexY[i] == 0 || indexY[i] == 1) { // Upper bead rows
				uBead[indexX[i]].checker = true;
				uBead[indexX[i]].startX = multiTouchX;
				uBead[indexX[i]].startY = multiTouchY;
				Log.i(TAG, "ACTION_DOWN uBead[" + indexX[i] + "]");
			} else {
				lBead[indexX[i]].checker = true;
				lBead[indexX[i]].startX = multiTouchX;
				lBead[indexX[i]].startY = multiTouchY;
				Log.i(TAG, "ACTION_DOWN lBead[" + indexX[i] + "]");
			}

		}
	}

}
