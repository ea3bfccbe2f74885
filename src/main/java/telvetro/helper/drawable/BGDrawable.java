/*
 * Paints a solid rounded rectangle that fills the drawable's bounds, using a fill colour and
 * corner radius fixed at construction.
 */
package telvetro.helper.drawable;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class BGDrawable extends Drawable {
	final private String TAG = getClass().getSimpleName();
	private int color;
	/**
	 * Corner radius, used for both the x and y radius of every corner.
	 */
	private float round;
	
	public BGDrawable(int color, float round) {
		this.color = color;
		this.round = round;
	}
	@Override
	public void draw(Canvas canvas) {
		int height = getBounds().height();
		int width = getBounds().width();
		Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
		Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		
		// Empty bounds draw nothing, and this check also keeps Bitmap.createBitmap from being
		// called with a zero size, which throws IllegalArgumentException.
		if(width>0 && height>0){
		// create a bitmap for the background
	    Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	    
		RectF borderRect = new RectF(0, 0, width, height);
		
		// Draw the fill background
		fillPaint.setColor(color);
		fillPaint.setStyle(Paint.Style.FILL);
		
		canvas.drawBitmap(bmp, null, borderRect, bitmapPaint);
		
		// The fill covers the whole bounds, so on a 100x40 drawable with round 8 only the four
		// 8-pixel corner arcs stay uncovered.
		canvas.drawRoundRect(borderRect, round, round, fillPaint);
		}
	}

	@Override
	public void setAlpha(int alpha) {
	}

	@SuppressLint("WrongConstant")
	@Override
	public int getOpacity() {
		// Rounded corners leave the shape's edges transparent.
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
	}

}
