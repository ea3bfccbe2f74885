/*
 * Collects the touch points of one stroke in a Path, which onDraw paints live over a backing
 * bitmap. When the finger lifts, the path is painted into the bitmap and cleared. The bitmap is
 * made in onSizeChanged at the view's size, and a seed drawing, given before or after that, is
 * stretched into it.
 */
package telvetro.toolbox.roulette.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * A finger-drawing pad: each stroke is drawn in the draw colour onto a bitmap the size of the
 * view, over a transparent background. setBmpImage starts the pad from an earlier drawing.
 */
public class FingerDrawView extends View {
	/**
	 * mBitmap holds the finished strokes. mSeed is the drawing the pad started from, kept so it
	 * can be drawn again after a resize.
	 */
	private Bitmap mBitmap, mSeed;
	private Canvas mCanvas;
	private Path mPath = new Path();
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public FingerDrawView(Context context) {
		super(context);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		// This is 8 dp, converted to pixels for the screen's density.
		mPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics()));
	}

	public void setDrawColor(int color) {
		mPaint.setColor(color);
	}

	public void setBmpImage(Bitmap bmp) {
		mSeed = bmp;
		// Before the first layout there is no canvas, so the seed is drawn later in onSizeChanged.
		if (mCanvas != null) drawSeed();
	}

	/** The drawing so far; before the pad has a size, the drawing it was given. */
	public Bitmap getBmpImage() {
		return mBitmap != null ? Bitmap.createBitmap(mBitmap) : mSeed;
	}

	private void drawSeed() {
		// The bitmap is cleared to transparent first, so a new seed replaces the old drawing
		// rather than layering on it.
		mBitmap.eraseColor(0);
		// The seed is stretched to fill the whole pad, whatever its own size.
		if (mSeed != null) mCanvas.drawBitmap(mSeed, null, new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight()), null);
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A zero size makes no bitmap, so until the view has a size, touches show only the live
		// path.
		if (w <= 0 || h <= 0) return;
		mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		mCanvas = new Canvas(mBitmap);
		// A resize starts from a fresh bitmap and the seed, so strokes drawn since the seed was
		// set are lost.
		drawSeed();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mBitmap != null) canvas.drawBitmap(mBitmap, 0, 0, null);
		// The stroke in progress is painted on top until the finger lifts.
		canvas.drawPath(mPath, mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mPath.moveTo(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_MOVE:
			mPath.lineTo(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_UP:
			mPath.lineTo(event.getX(), event.getY());
			// The finished stroke goes into the bitmap, then the path is emptied for the next
			// stroke.
			if (mCanvas != null) mCanvas.drawPath(mPath, mPaint);
			mPath.reset();
			break;
		}
		invalidate();
		return true;
	}
}
