/*
 * Draws a wheel of up to 16 coloured sectors that turns by a spin angle under a fixed arrow at the
 * top, and reports which sector the user taps. onMeasure derives the centre, radius and a size
 * unit from the width, then rebuilds the drawing rectangles through setScaleFactor, which setCount
 * also calls. onDraw moves the origin to the wheel centre, and drawRoulette paints the sectors,
 * the labels or per-sector images, the rim and the arrow. onTouchEvent turns a touch point into
 * the same sector numbering that drawing uses and notifies the listener when press and release
 * fall in one sector.
 */
package telvetro.toolbox.roulette.views;

import abc.toolboxfree.R;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import telvetro.helper.Static;

public class RouletteView extends View {
	public interface OnRouletteSelectListener {
		public void onRouletteSelectListener(int rouletteId);
	}
	
	private final String TAG = this.getClass().getSimpleName();	
	
	/**
	 * Wheel centre in view coordinates, before the half-unit downward shift applied in onDraw and
	 * onTouchEvent.
	 */
	private int px, py;
	/**
	 * mAngle is the sweep of one sector in degrees; mSpinAngle is the clockwise wheel rotation
	 * that drawing applies and hit testing subtracts.
	 */
	private float mAngle, mSpinAngle, mAccentStrokeWidth, mScaleFactor;
	private int radius, unit;
	/**
	 * mRouletteIdDown holds the sector pressed at ACTION_DOWN, or -1 when no press is pending.
	 */
	private int mCount, mRouletteIdDown = -1;
	private int[] mRouletteColors = new int[16];
	private int[] mTextColors = new int[16];
	private RectF mArc, mBmpRect;
	private Paint rouletteTextPaint, roulettePaint, linePaint, edge1Paint, edge2Paint, mBitmapPaint;
	private Bitmap[] mBitmap = new Bitmap[16];
	private Drawable arrow;
	private Canvas canvas2;
	private boolean mSpin = true;
	private OnRouletteSelectListener mOnRouletteSelectListener;
	
	public void setOnRouletteSelectListener(OnRouletteSelectListener l) {
		mOnRouletteSelectListener = l;
	}

	public RouletteView(Context context) {
		super(context);
		initView();
	}

	public RouletteView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public RouletteView(Context context, AttributeSet ats, int defaultStyle) {
		super(context, ats, defaultStyle);
		initView();
	}

	protected void initView() {
		setFocusable(true);
		Resources r = this.getResources();
		// the roulette colours are consecutive colour resources
		for (int i = 0 ; i < mRouletteColors.length ; i++) {
			mRouletteColors[i] = r.getColor(R.color.roulette_color_00 + i);
			mTextColors[i] = Static.complementaryColor(mRouletteColors[i]);
		}

		rouletteTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		rouletteTextPaint.setTextAlign(Paint.Align.CENTER);
		rouletteTextPaint.setColor(r.getColor(R.color.basic_text));
		rouletteTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);

		roulettePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		roulettePaint.setTextAlign(Paint.Align.CENTER);
		roulettePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		
		linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		linePaint.setTextAlign(Paint.Align.CENTER);
		linePaint.setColor(r.getColor(R.color.grey_800));
		linePaint.setStyle(Paint.Style.STROKE);
		
		edge1Paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		edge1Paint.setColor(r.getColor(R.color.grey_700));
		edge1Paint.setStyle(Paint.Style.STROKE);
		
		edge2Paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		edge2Paint.setColor(r.getColor(R.color.grey_50));
		edge2Paint.setStyle(Paint.Style.STROKE);
		
		mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
		
		arrow = r.getDrawable(R.drawable.roulette_arrow);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int measureWidth = measure(widthMeasureSpec);
		int measureHeight = measure(heightMeasureSpec);

		rouletteTextPaint.setTextSize(measureWidth / 10f);
		// The view is as wide as the smaller side and 10% taller than that, e.g. 400 by 600
		// available gives 400 by 440 with px 200 and py 220; the extra height makes room for the
		// arrow above the rim.
		int d1 = Math.min(measureWidth, measureHeight);
		int d2 = (int) (d1 * 1.1f);
		px = d1 / 2;
		py = d2 / 2;

		// px is never larger than py, so the radius is 95% of half the width (190 in the example),
		// and unit is a fifth of it (38), the base size for strokes, arrow and images.
		radius = (int) Math.round(Math.min(px, py) * .95);
		unit = radius / 5;
		mAccentStrokeWidth = unit / 10.0f;
		// Bounds are relative to the wheel centre: the arrow is one unit wide and reaches from
		// three quarters of a unit outside the rim to half a unit inside it.
		arrow.setBounds(- unit / 2, - radius - unit * 3 / 4, unit / 2, - radius + unit / 2);
		
		edge1Paint.setStrokeWidth(unit / 4.0f);
		edge2Paint.setStrokeWidth(unit / 8.0f);
		// Radius and unit have changed, so the arc and image rectangles must be rebuilt.
		setScaleFactor();
		
		setMeasuredDimension(d1, d2);
	}

	private int measure(int measureSpec) {
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		// With no size constraint a default of 200 px is used.
		return specMode == MeasureSpec.UNSPECIFIED ? 200 : specSize;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The centre moves down half a unit, the same offset onTouchEvent subtracts from touch
		// points.
		canvas.translate(px, py + unit / 2);

		drawRoulette(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x, y, an;
		x = event.getX() - px;
		y = event.getY() - (py + unit / 2);
		// asin yields -90 to 90 degrees; the branches below unfold this to 0 to 360, measured
		// clockwise from the positive x axis as Canvas.drawArc does. Example: a touch at x -10, y
		// -10 gives -45, so an is 225.
		float angle = (float) Math.toDegrees(Math.asin(y / Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2))));
		if (x < 0) {
			an = 180 - angle;
		} else {
			an = 0 <= y ? angle : 360 + angle;
		}

		// Moves into the wheel's own frame, and one added 360 wraps a negative result. With spin
		// 30 the example becomes 195, which with 6 sectors of 60 degrees is sector 3.
		an -= mSpinAngle;
		an = 0 <= an ? an : 360 + an;

		int roulette = (int) (an / mAngle);

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mRouletteIdDown = roulette;
			break;
		// A selection fires only when the release lands in the pressed sector, so a drag across
		// sectors selects nothing; the listener must already be set.
		case MotionEvent.ACTION_UP:
			if (mRouletteIdDown == roulette)
				mOnRouletteSelectListener.onRouletteSelectListener(mRouletteIdDown);
			mRouletteIdDown = -1;
			break;
		default:
			break;
		}

		// Consuming every event keeps the rest of the gesture, including the UP event, coming to
		// this view.
		return true;
	}

	public void drawRoulette(Canvas canvas) {
		// Sectors are drawn in the rotated wheel frame, so sector i spans i*mAngle to (i+1)*mAngle
		// there, the numbering onTouchEvent uses.
		canvas.rotate(mSpinAngle, 0, 0);
		for (int i = 0 ; i < mCount ; i++) {
			roulettePaint.setColor(mRouletteColors[i % 16]);
			// Filled wedge first, then a thin outline over the same wedge; colours repeat every 16
			// sectors.
			canvas.drawArc(mArc, i * mAngle, mAngle, true, roulettePaint);
			linePaint.setStrokeWidth(mAccentStrokeWidth / 4);
			canvas.drawArc(mArc, i * mAngle, mAngle, true, linePaint);
		}
		// Once spinning stops, the sector under the top arrow gets a thick outline.
		if (!mSpin) {
			linePaint.setStrokeWidth(mAccentStrokeWidth);
			float temp;
			if ((mSpinAngle + 90) > 360) temp = mSpinAngle + 90 - 360;
			else temp = mSpinAngle + 90;
			// The arrow points at canvas angle 270, which is 270 - spin in the wheel frame, and
			// count - (spin + 90) / mAngle is that angle divided by mAngle. Example: 6 sectors and
			// spin 45 give 6 - 2.25 = 3.75, truncated to sector 3, which spans 180 to 240 and
			// contains 225.
			int pos = (int) ((mCount) - (temp/mAngle));
			canvas2 = canvas;
			canvas2.drawArc(mArc, pos * mAngle, mAngle, true, linePaint);
		}

		// Each loop step rotates one more sector before drawing upward from the centre, so label i
		// lands at i*mAngle + mAngle/2 in the wheel frame, the middle of sector i.
		canvas.rotate(90 - (mAngle / 2), 0, 0);
		for (int i = 0 ; i < mCount ; i++) {
			canvas.rotate(mAngle, 0, 0);
			// Without an image the sector shows its index two units inside the rim in its
			// complementary text colour; otherwise the image fills mBmpRect.
			if (mBitmap[i] == null) {
				rouletteTextPaint.setColor(mTextColors[i]);
				canvas.drawText(String.valueOf(i), 0, -radius + unit * 2, rouletteTextPaint);
			} else {
				canvas.drawBitmap(mBitmap[i], null, mBmpRect, mBitmapPaint);
			}
		}

		canvas.drawCircle(0, 0, radius, edge1Paint);
		canvas.drawCircle(0, 0, radius, edge2Paint);
		// The loop added a full 360, so this undoes every rotation so far, leaving the arrow
		// upright at the top whatever the spin.
		canvas.rotate(mAngle / 2 - 90 - mSpinAngle, 0, 0);
		arrow.draw(canvas);
	}

	private void setScaleFactor() {
		// Wedges narrow as the count grows, so images shrink from factor 1 for 2 or 3 sectors to
		// .38 for 16; any other count keeps the previous factor.
		switch (mCount) {
		case 16:
			mScaleFactor = .38f;
			break;
		case 15:
			mScaleFactor = .4f;
			break;
		case 14:
			mScaleFactor = .42f;
			break;
		case 13:
			mScaleFactor = .45f;
			break;
		case 12:
			mScaleFactor = .48f;
			break;
		case 11:
			mScaleFactor = .5f;
			break;
		case 10:
			mScaleFactor = .54f;
			break;
		case 9:
			mScaleFactor = .58f;
			break;
		case 8:
			mScaleFactor = .62f;
			break;
		case 7:
			mScaleFactor = .67f;
			break;
		case 6:
			mScaleFactor = .725f;
			break;
		case 5:
			mScaleFactor = .79f;
			break;
		case 4:
			mScaleFactor = .88f;
			break;
		case 3:
			mScaleFactor = 1;
			break;
		case 2:
			mScaleFactor = 1;
			break;
		}
		// Wedges sit a quarter unit inside the radius, so the rim circles cover their outer edges.
		mArc = new RectF(-radius + (unit / 4), -radius + (unit / 4), radius - (unit / 4), radius - (unit / 4));
		// Image box centred on the vertical axis, starting about half a unit inside the rim, 3
		// units wide and 3.6 tall before scaling; e.g. unit 38 with 8 sectors gives about 70.7 by
		// 84.8 px.
		mBmpRect = new RectF(- 1.5f * unit * mScaleFactor, -4.5f * unit,
				1.5f * unit * mScaleFactor, - 4.5f * unit + 3 * unit * 1.2f * mScaleFactor);
	}

	public void setSpinAngle(float angle) {
		mSpinAngle = angle;
		invalidate();
	}

	public void setCount(int count) {
		mCount = count;
		// The count must stay at most 16, since label colours and images are read at index i
		// without wrapping; a count of 0 would make mAngle infinite.
		mAngle = 360f / mCount;
		setScaleFactor();
		invalidate();
	}
	
	public void setIsSpin(boolean isSpin) {
		mSpin = isSpin;
	}

	public void setBmpImage(Bitmap bmp, int rouletteId) {
		// Stores a quarter-size copy, e.g. 400x400 becomes 100x100; null returns the sector to
		// showing its number.
		mBitmap[rouletteId] = bmp;
		if (bmp != null) {
			mBitmap[rouletteId] = Bitmap.createScaledBitmap(bmp, bmp.getWidth() / 4, bmp.getHeight() / 4, true);
		}
		invalidate();
	}

	public void setBmpImage(Bitmap[] bmp) {
		// The caller's array becomes the view's own array, and its non-null entries are replaced
		// in place with quarter-size copies.
		mBitmap = bmp;
		for (int i = 0 ; i < bmp.length ; i++) {
			if (bmp[i] == null) continue;
			mBitmap[i] = Bitmap.createScaledBitmap(bmp[i], bmp[i].getWidth() / 4, bmp[i].getHeight() / 4, true);
		}
		invalidate();
	}
	
	public Bitmap getBmpImage(int rouletteId) {
		// Returns the scaled copy, not the bitmap originally passed in.
		return mBitmap[rouletteId];
	}
}
