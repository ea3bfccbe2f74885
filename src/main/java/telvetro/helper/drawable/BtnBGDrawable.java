/*
 * Paints a button background in two layers. First comes a rounded rectangle in the border colour
 * over the whole bounds, then a square-cornered rectangle inset by the border width and filled
 * with a vertical three-colour gradient. The border width also serves as the outer corner radius.
 * The public preset arrays can be passed straight to the array constructor.
 */
package telvetro.helper.drawable;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

public class BtnBGDrawable extends Drawable {
	final private String TAG = getClass().getSimpleName();
	/**
	 * Each preset is a lighter colour followed by a darker one given twice. With null positions
	 * the gradient spaces colours at 0, 0.5 and 1, so it darkens down to the middle of the height
	 * and stays flat below.
	 */
	public static int[] GRADIENT_ORANGE = {0xFFF39700, 0xFFAC6A00, 0xFFAC6A00},
			GRADIENT_BLUE = {0xFF00A0E9, 0xFF0075A9, 0xFF0075A9},
			GRADIENT_GREEN = {0xFF009944, 0xFF007130, 0xFF007130},
			GRADIENT_YELLOW_GREEN = {0xFF8FC31F, 0xFF638C0B, 0xFF638C0B},
			GRADIENT_DARK_BLUE = {0xFF00469D, 0xFF002E73, 0xFF002E73},
			GRADIENT_RED = {0xFFE60011, 0xFFA40000, 0xFFA40000},
			GRADIENT_GRAY = {0xFFEEEEEE, 0xFFBBBBBB, 0xFFBBBBBB};
	private float bWidth;
	private int bColor;
	private int[] colors;
	public BtnBGDrawable(int c1,int c2,int c3,int borderColor,float borderSize){
		colors = new int[]{c1,c2,c3};
		bColor = borderColor;
		bWidth = borderSize;
	}
	/**
	 * The array is kept by reference, so later writes to it, including to a shared preset, change
	 * what is drawn. LinearGradient throws if it gets fewer than two colours.
	 */
	public BtnBGDrawable(int[] c,int borderColor,float borderSize){
		colors = c;
		bColor = borderColor;
		bWidth = borderSize;
	}

	@Override
	public void draw(Canvas canvas) {
		int height = getBounds().height();
		int width = getBounds().width();
		// nothing to draw while the bounds are empty
		if (width <= 0 || height <= 0) {
			return;
		}
		// The gradient spans the full bounds height, not the inset rectangle, so its stops fall at
		// fixed fractions of the whole drawable.
		LinearGradient lg = new LinearGradient(0, 0, 0,
				height, colors,null,
				Shader.TileMode.MIRROR);
		Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
		Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Paint shaderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// create a bitmap for the background
	    Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	    
		RectF borderRect = new RectF(0, 0, width, height);
		// Inset by the border width on every side: 200x60 bounds with a border of 4 give (4,4) to
		// (196,56).
		RectF shaderRect = new RectF(bWidth, bWidth, width - bWidth, height
				- bWidth);
		
		// Draw the border
		strokePaint.setColor(bColor);
		strokePaint.setStyle(Paint.Style.FILL);

		shaderPaint.setShader(lg);
		
		canvas.drawBitmap(bmp, null, borderRect, bitmapPaint);
		
		// The border shape goes first so the gradient drawn next covers its interior, leaving only
		// a band of width bWidth showing around the edge.
		canvas.drawRoundRect(borderRect, bWidth, bWidth, strokePaint);
		canvas.drawRoundRect(shaderRect, 0, 0, shaderPaint);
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
