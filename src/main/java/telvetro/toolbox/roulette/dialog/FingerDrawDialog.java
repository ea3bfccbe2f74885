/*
 * Shows a finger-drawing canvas inside an alert dialog with the given title. The constructor
 * stores its arguments and runs init, which works out the dp scale, requests a 32-bit RGBA window
 * format and builds the views in setUp. The drawing view therefore exists before the constructor
 * returns, so getBmpImage and setBmpImage can simply forward to it. The view fills a linear layout
 * padded by 5 dp, takes the given background colour and draws in that colour's complement.
 */
package telvetro.toolbox.roulette.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import telvetro.helper.Static;
import telvetro.toolbox.roulette.views.FingerDrawView;

public class FingerDrawDialog extends AlertDialog {
	private final String TAG = this.getClass().getSimpleName();	
	
	private Context mCtx;
	private FingerDrawView fdv;
	private float dp;
	private Bitmap mBitmap;
	private String mTitle;
	private int mBColor;
	
	public FingerDrawDialog(Context context, Bitmap bmp, String title, int backgroundColor) {
		super(context);
		mCtx = context;
		mBitmap = bmp;
		mTitle = title;
		mBColor = backgroundColor;
		
		init();
	}
	
	private void init() {
		// Pixels per density-independent pixel, e.g. 2.0 on a density of 2, so the 5 dp padding
		// below becomes 10 px on each side.
		dp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, mCtx.getResources().getDisplayMetrics());
		getWindow().setFormat(PixelFormat.RGBA_8888);
		setUp();
	}
	
	private void setUp() {
		fdv = new FingerDrawView(mCtx);
		
		fdv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		fdv.setBackgroundColor(mBColor);
		fdv.setDrawColor(Static.complementaryColor(mBColor));
		
		LinearLayout ll = new LinearLayout(mCtx);
		ll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		ll.setPadding((int) (dp * 5), (int) (dp * 5), (int) (dp * 5), (int) (dp * 5));
		ll.addView(fdv);
		
		this.setView(ll);
		
		this.setTitle(mTitle);
		
		if (mBitmap != null) fdv.setBmpImage(mBitmap);
	}
	
	public Bitmap getBmpImage() {
		return fdv.getBmpImage();
	}
	
	public void setBmpImage(Bitmap bmp) {
		fdv.setBmpImage(bmp);
	}
}
