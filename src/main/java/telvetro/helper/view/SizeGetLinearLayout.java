/*
 * A LinearLayout that logs each size change the framework reports in onSizeChanged and passes the
 * new and old width and height to at most one registered listener.
 */
package telvetro.helper.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.LinearLayout;

public class SizeGetLinearLayout extends LinearLayout {
	private final String TAG = getClass().getSimpleName();
	public SizeGetLinearLayout(Context context) {
		super(context);
	}
	public SizeGetLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public SizeGetLinearLayout(Context context, AttributeSet attrs,
	        int defStyleAttr) {
	    super(context, attrs, defStyleAttr);
	}
	
	/**
	 * Only one listener is held; setting another replaces it, and setting null stops the
	 * forwarding.
	 */
	private OnSizeChangeListener mOnSizeChangeListener;
    public interface OnSizeChangeListener{
        public void onSizeChangeListener(int w, int h, int oldw, int oldh);
    }
    public void setOnSizeChangeListener(OnSizeChangeListener l) {
        mOnSizeChangeListener = l;
    }
    
	/**
	 * The framework calls this after layout whenever the size differs, including the first layout,
	 * where oldw and oldh are 0.
	 */
	@Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {  
		Log.i(TAG, "onSizeChanged()");
        if(mOnSizeChangeListener != null) {
            mOnSizeChangeListener.onSizeChangeListener(w, h, oldw, oldh);
        }
    }
}
