/*
 * Draws six on-screen measuring tools on one custom Android View and turns touches into the points
 * they measure. A host sets the mode, dpi, unit, scale factor, theme and sensor values through the
 * setters. onMeasure sizes the paints from the width, onTouchEvent records one or two touch points
 * in mMultiX/mMultiY (a single touch moves the nearer point), and onDraw picks one draw method by
 * mMode; each draw method reads these shared fields. Paints are created once and have their size,
 * colour or alignment changed in place, so any draw method that changes an alignment sets it back
 * afterwards. setUnit must run before drawing any mode except length rate, because the others call
 * mUnit.equals; setMode, onMeasure and a double tap all call reset to reseed the points.
 */
package telvetro.toolbox.measure.views;

import abc.toolboxfree.R;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.text.DecimalFormat;
import java.util.Calendar;

public class MeasureView extends View {
	/**
	 * Used only as the log tag for the theme, view-angle and distance debug lines.
	 */
	private final String TAG = this.getClass().getSimpleName();
	
	/**
	 * Mode values compared in onDraw and reset; any other value makes onDraw draw nothing.
	 */
	public static final int MODE_RULER_LENGTH=0;
	public static final int MODE_CROSS_RULER=1;
	public static final int MODE_MEASURING_TAPE=2;
	public static final int MODE_LENGTH_RATE=3;
	public static final int MODE_SWEEP_LENGTH=4;
	public static final int MODE_ANGLE_DISTANCE=5;
	
	private String mTheme;
	private String mUnit;
	private int mMode;
	/**
	 * Double-tap history: row 0 is the newest down position and row 1 the one before it, shifted
	 * along by isDoubleClick.
	 */
	private float[][] mTouchPoint = new float[2][2];
	/**
	 * Down times in milliseconds, kept in the same newest-first order as mTouchPoint.
	 */
	private long[] mTouchTime = new long[2];
	/**
	 * doubleClickRange is 8% of the width, set in onMeasure; unit is scratch space that the
	 * length-rate, sweep and angle modes each overwrite while drawing.
	 */
	private int doubleClickRange,unit;
	/**
	 * Loop counter for the horizontal ticks in drawCrossRulerMode, kept as a field.
	 */
	private int tickIndex;
	private float lineWidthThin,lineWidthThick;
	private boolean isDoubleClicked=false;
	private boolean mTouchIndex=false;
	private float mCameraViewAngle;
	private float mOrienZ;
	private float mDpiX,mDpiY;
	/**
	 * Calibration multiplier applied to the dpi wherever a physical length becomes pixels.
	 */
	private float mRulerScaleFactor;
	private float mTouchX,mTouchY;
	/**
	 * mMeasuringTapeLength collects vertical drags in pixels. Dragging upward makes it larger;
	 * reset in any mode except length rate sets it to zero.
	 */
	private float mHeight,mMeasuringTapeLength = 0;
	/**
	 * Set by setLength and cleared on each new touch. The sweep mode treats it as centimetres and
	 * divides by 2.54 for inches.
	 */
	private float mLength;
	/**
	 * mY is the last single-touch y and mDY the last move delta; mDY is zeroed on up, so it has no
	 * effect while the finger is lifted.
	 */
	private float mY = 0;
	private float mDY = 0;
	private float mUnitTextSize;
	/**
	 * The two measured points shared by every mode. onTouchEvent swaps in its own per-event arrays
	 * when two or more fingers are down.
	 */
	private float[] mMultiX = new float[2];
	private float[] mMultiY = new float[2];
	/**
	 * True after a one-finger event, which tells searchTouchPoint to move the nearer point to
	 * mTouchX/mTouchY.
	 */
	private boolean mSingleTouch = false;
	/**
	 * False shows the two reset prompt strings in the ruler, cross ruler and tape modes.
	 */
	private boolean mIsRulerCal=false;
	
	/**
	 * Gradient stops for the sweep band. They stay 0, which is fully transparent, until setTheme
	 * runs.
	 */
	private int sweepShadeColorDark,sweepShadeColorLight;
	
	
	/**
	 * df1 shows one or two decimals (3 gives "3.0", 1.25 gives "1.25"); df2 always shows one.
	 */
	private DecimalFormat df1 = new DecimalFormat("#,##0.0#");
	private DecimalFormat df2 = new DecimalFormat("#,##0.0");
	
	private Paint pBack,pArrowText,pLine,pTextLarge,pLineRed,pTextLargeRed,arrowPaint,sweepArrowPaint;
	
	
	public MeasureView(Context context) {
		super(context);
		initMeasureView();
	}
	public MeasureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initMeasureView();
	}
	public MeasureView(Context context, AttributeSet ats, int defaultStyle) {
		super(context,ats,defaultStyle);
		initMeasureView();
	}
	/**
	 * Builds every Paint once with its style, alignment and fixed colours. Sizes are set later in
	 * onMeasure, and the theme colours of pBack, pLine and pTextLarge are set in setTheme.
	 */
	protected void initMeasureView() {	
		setFocusable(true);  
		Resources r = this.getResources();
		
		pBack = new Paint(Paint.ANTI_ALIAS_FLAG);
		pBack.setStyle(Paint.Style.FILL);
		pArrowText = new Paint(Paint.ANTI_ALIAS_FLAG);
		pArrowText.setColor(r.getColor(R.color.grey_200));
		pArrowText.setTextAlign(Paint.Align.CENTER);
		pArrowText.setStyle(Paint.Style.FILL);
		pLine = new Paint(Paint.ANTI_ALIAS_FLAG);
		pLine.setTextAlign(Paint.Align.CENTER);
		pLine.setStyle(Paint.Style.FILL);
		pLineRed = new Paint(Paint.ANTI_ALIAS_FLAG);
		pLineRed.setColor(r.getColor(R.color.red_500));
		pLineRed.setStyle(Paint.Style.FILL);
		pTextLarge = new Paint(Paint.ANTI_ALIAS_FLAG);
		pTextLarge.setTextAlign(Paint.Align.CENTER);
		pTextLarge.setStyle(Paint.Style.FILL);
		pTextLargeRed = new Paint(Paint.ANTI_ALIAS_FLAG);
		pTextLargeRed.setColor(r.getColor(R.color.red_500));
		pTextLargeRed.setTextAlign(Paint.Align.CENTER);
		pTextLargeRed.setStyle(Paint.Style.FILL);
		arrowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		arrowPaint.setColor(r.getColor(R.color.arrow_color_red));
		arrowPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		sweepArrowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		sweepArrowPaint.setColor(r.getColor(R.color.red));
		sweepArrowPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		
	}
	
	/**
	 * Sizes everything from the width spec: at px=1080 the double-tap radius is 86 px, the arrow
	 * text is 108, the line text 43.2 and the large text 64.8. The view reports (smaller side,
	 * larger side), so the width is always the shorter dimension. reset runs after
	 * setMeasuredDimension so that the length-rate seeding reads the new size; every measure pass
	 * therefore also clears the points.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int px = measure(widthMeasureSpec);
		int py = measure(heightMeasureSpec);
		
		int d1 = Math.min(px, py);
		int d2 = Math.max(px, py);
		
		doubleClickRange = (int)(px*0.08f);
		mUnitTextSize = px * 0.01f;
		lineWidthThin = px * 0.0025f;
		lineWidthThick = px * 0.014f;
		
		pArrowText.setTextSize(px*0.1f);
		pLine.setTextSize(px*0.04f);
		pLineRed.setTextSize(px*0.04f);
		pTextLarge.setTextSize(px*0.06f);
		pTextLargeRed.setTextSize(px*0.06f);

		pLine.setStrokeWidth(px*0.0025f);
		pLineRed.setStrokeWidth(px*0.0025f);
		
		setMeasuredDimension(d1, d2);		//set size	
		reset();
	}
	/**
	 * Turns every touch into state: it tracks vertical drag for the tape, double taps for reset,
	 * and the points either from all fingers or from one finger via searchTouchPoint, then
	 * redraws. It always returns true so the view keeps getting the gesture.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event){
		float[] multiTouchX,multiTouchY;
		float singleTouchX,singleTouchY;
		
		singleTouchX = event.getX();
		singleTouchY = event.getY();
		
		// One entry per pointer; when two or more are down, these arrays become mMultiX/mMultiY.
		int P = event.getPointerCount();
		multiTouchX = new float[P];
		multiTouchY = new float[P];

		for(int i=0 ; i<P ; i++){
			multiTouchX[i] = event.getX(i);	
			multiTouchY[i] = event.getY(i);				
		}

		// getAction is compared unmasked, so any action not listed here, such as a secondary
		// pointer going down or up, falls to default and leaves mDY as it was.
		switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
				mY = singleTouchY;
				mTouchIndex = true;
				mLength = 0.0f;
				// A new press also zeroes mLength, so the sweep reading starts over.
				isDoubleClicked = isDoubleClick(singleTouchX, singleTouchY, Calendar.getInstance().getTimeInMillis());
				break;
			case MotionEvent.ACTION_UP:
				mDY = 0.0f;
				mTouchIndex = false;
				break;
			case MotionEvent.ACTION_MOVE:
				mDY = singleTouchY - mY;
				mY = singleTouchY ;
				break;
			default:				
				break;
		}
		// Subtracting the delta makes an upward drag lengthen the tape: a move from y=500 to y=480
		// gives mDY=-20 and adds 20 px.
		mMeasuringTapeLength -= mDY;
		
		if(P>1){
			setMultiTouchValue(multiTouchX,multiTouchY);
		}
		else{
			setTouchValue(singleTouchX,singleTouchY);
		}
		
		// The reset waits for the up that ends the second tap, so the second tap's own position
		// update is cleared along with everything else.
		if(isDoubleClicked){
			if(event.getAction()==MotionEvent.ACTION_UP){
				reset();
				isDoubleClicked =false;
			}
		}

		// Runs after the touch values are stored so that a one-finger event can move the nearer of
		// the two points.
		searchTouchPoint();
		invalidate();
		return true;
	}
	/**
	 * Returns the spec size for EXACTLY and AT_MOST; onMeasure then orders the two results.
	 */
	private int measure(int measureSpec) {
		int result = 0;

		// Decode the measurement specifications.
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		if (specMode == MeasureSpec.UNSPECIFIED) {
			// Return a default size of 200 if no bounds are specified.
			result = 200;
		} else {
			// As you want to fill the available space always return the full
			// available bounds.
			result = specSize;
		}
		return result;
	}

	/**
	 * The draw methods translate and rotate the canvas freely; each call gets a fresh canvas state
	 * from the framework.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		switch(mMode){
		case MODE_RULER_LENGTH:
			drawRulerMode(canvas);
			break;
		case MODE_CROSS_RULER:
			drawCrossRulerMode(canvas);
			break;
		case MODE_MEASURING_TAPE:
			drawMeasuringTapeMode(canvas);
			break;
		case MODE_LENGTH_RATE:
			drawLengthRateMode(canvas);
			break;
		case MODE_SWEEP_LENGTH:
			drawSweepMode(canvas);
			break;
		case MODE_ANGLE_DISTANCE:
			drawAngleDistanceMode(canvas);
			break;
		}
	}
	/**
	 * Draws two mirrored vertical scales down the left and right edges, plus the distance between
	 * the two touch y values. Major ticks carry a label, half ticks are half as long, and every
	 * tenth gets a quarter-length tick.
	 */
	public void drawRulerMode(Canvas canvas) {
		int px = getMeasuredWidth();
		int py = getMeasuredHeight();
		
		canvas.drawRect(0, 0, px,py, pBack);
		// One unscaled centimetre in pixels, used as the major tick length in both units.
		float lineLength=(float)(mDpiY/2.54);
        
        int num;
        float linegap;
		// linegap is the scaled number of pixels per cm (or per inch), and num covers the height
		// plus one. Example: dpiY=440 and factor 1 give 173.2 px/cm, so a 1920 px screen gets
		// num=12.
		if(mUnit.equals("cm")){
			num = (int)(py/((mDpiY*mRulerScaleFactor)/2.54) + 1);
			linegap=(float)(mDpiY*mRulerScaleFactor/2.54);
		}else{
			num = (int)(py/(mDpiY*mRulerScaleFactor) + 1);
			linegap=mDpiY*mRulerScaleFactor;
		}

	    canvas.translate(0, 3);
        // The j=0 and j=5 ticks draw on top of the short tick that every j also gets.
        for (int i = 0; i <= num; i++){
            for (int j = 0; j < 10; j++) {	//next scale number                    	
                if (j == 0 || j == 5) {
	        		switch(j){
					   	case 0:
					   		canvas.drawLine(0, i * linegap + (linegap/10.0f)*j, lineLength, i * linegap + (linegap/10.0f)*j, pLine);
							canvas.drawLine(px-lineLength, i * linegap + (linegap/10.0f)*j, px, i * linegap + (linegap/10.0f)*j, pLine);
							
							canvas.drawText(String.valueOf(i) , lineLength, i * linegap + (linegap/10.0f)*j+pLine.getTextSize(), pLine);
							canvas.drawText(String.valueOf(i) , px-lineLength, i * linegap + (linegap/10.0f)*j+pLine.getTextSize(), pLine);
							break;
					   	case 5:
					   		canvas.drawLine(0, i * linegap + (linegap/10.0f)*j, lineLength/2.0f, i * linegap + (linegap/10.0f)*j, pLine);
							canvas.drawLine(px-lineLength/2.0f, i * linegap + (linegap/10.0f)*j, px, i * linegap + (linegap/10.0f)*j, pLine);
							break;
	        		}
	        	}
	        	canvas.drawLine( 0, i * linegap + (linegap/10)*j, lineLength/4f, i * linegap + (linegap/10)*j, pLine);
	            canvas.drawLine( px-lineLength/4f, i * linegap + (linegap/10)*j, px, i * linegap + (linegap/10)*j, pLine);            
            }
		}
        // Moves x=0 to the centre so that the centred text and the red lines below can use
        // symmetric coordinates.
        canvas.translate(px/2,0);
        
        Resources r = this.getResources();
        
        if(!mIsRulerCal){
    		canvas.drawText(r.getString(R.string.measure_reset_string_1), 0, py/2, pTextLarge);
    		canvas.drawText(r.getString(R.string.measure_reset_string_2), 0, py/2+pTextLarge.getTextSize()*1.5f, pTextLarge);
        }
        
        // Converts the pixel gap to units and rounds it to two decimals: a 346.4 px gap at 173.2
        // px/cm reads 2.0 cm.
        float touchPointGap = Math.abs(mMultiY[1]-mMultiY[0]);
        float rulerValue;
        if(mUnit.equals("cm")){
        	rulerValue = (float)Math.round(touchPointGap/((mDpiY*mRulerScaleFactor)/2.54) * 100)/100;
        }else{
        	rulerValue = (float)Math.round(touchPointGap/((mDpiY*mRulerScaleFactor)) * 100)/100;
        }
        canvas.drawLine(-px/2, mMultiY[0], px/2, mMultiY[0], pLineRed);
        canvas.drawLine(-px/2, mMultiY[1], px/2, mMultiY[1], pLineRed);
        
    	// The arrow sizing unit is one scaled millimetre in pixels in both units, so the
    	// arrowheads stay the same size in cm and in inches.
    	Path pathLeft = setRulerArrowPathV(Math.min(mMultiY[0], mMultiY[1]), Math.max(mMultiY[0], mMultiY[1]), -px/2f+lineLength/4f, (mDpiY*mRulerScaleFactor)/2.54f/10f);
    	Path pathRight = setRulerArrowPathV(Math.min(mMultiY[0], mMultiY[1]), Math.max(mMultiY[0], mMultiY[1]), px/2f-lineLength/4f, (mDpiY*mRulerScaleFactor)/2.54f/10f);
    	
        // Arrows appear only once the gap exceeds half an unscaled centimetre; below that they
        // would overlap.
        if(Math.abs(mMultiY[0]-mMultiY[1]) > lineLength/2){
        	canvas.drawPath(pathLeft, arrowPaint);
    		canvas.drawPath(pathRight, arrowPaint);
        }
        float touchPointMax = Math.max(mMultiY[0],mMultiY[1]);

        // The label sits below the lower line unless fewer than 1.5 text heights remain above the
        // bottom edge; then it moves just above the line.
        if(py-touchPointMax > pTextLargeRed.getTextSize()*1.5f){
        	canvas.drawText(rulerValue+" "+mUnit, 0, touchPointMax+pTextLargeRed.getTextSize(), pTextLargeRed);
        }
        else{
        	canvas.drawText(rulerValue+" "+mUnit, 0, touchPointMax-pTextLargeRed.getTextSize()*0.35f, pTextLargeRed);
        }
        
	}
	/**
	 * Draws a vertical scale on the left edge and a horizontal scale on the top edge, a filled
	 * rectangle between the two points, crosshairs through each point, and their width and height
	 * readings. Width uses mDpiX and height uses mDpiY.
	 */
	public void drawCrossRulerMode(Canvas canvas) {
		int px = getMeasuredWidth();
		int py = getMeasuredHeight();
		float radius = mUnitTextSize*0.5f;
		
		canvas.drawRect(0, 0, px,py, pBack);
		float lineLength=mDpiY/2.54f;
		
        int numH;
        int numV;
        float linegap;
        
		// The tick spacing here is vertical; it is converted to the horizontal dpi before the top
		// scale is drawn.
		if(mUnit.equals("cm")){
			numH = (int)(px/((mDpiX*mRulerScaleFactor)/2.54f) + 1);
			numV = (int)(py/((mDpiY*mRulerScaleFactor)/2.54f) + 1);
			linegap=mDpiY*mRulerScaleFactor/2.54f;
		}else{
			numH = (int)(px/(mDpiX*mRulerScaleFactor) + 1);
			numV = (int)(py/(mDpiY*mRulerScaleFactor) + 1);
			linegap=mDpiY*mRulerScaleFactor;
		}

        for (int i = 0; i <= numV; i++){
            for (int j = 0; j < 10; j++) {	//next scale number                    	
                if (j == 0 || j == 5) {
	        		switch(j){
					   	case 0:
					   		// Label 0 is skipped on the left scale, and labels 0 and 1 on the top
					   		// scale, so the corner where the two scales meet stays clear.
					   		if(i!=0){
					   			canvas.drawLine(0, i * linegap + (linegap/10.0f)*j, lineLength, i * linegap + (linegap/10.0f)*j, pLine);		
								canvas.drawText(String.valueOf(i) , lineLength, i * linegap + (linegap/10.0f)*j+pLine.getTextSize(), pLine);
					   		}
							break;
					   	case 5:
					   		canvas.drawLine(0, i * linegap + (linegap/10.0f)*j, lineLength/2.0f, i * linegap + (linegap/10.0f)*j, pLine);
							break;
	        		}
	        	}
	        	canvas.drawLine( 0, i * linegap + (linegap/10)*j, lineLength/4f, i * linegap + (linegap/10)*j, pLine);
            }
		}

        // The horizontal ticks are spaced by the horizontal dpi, as the width reading is.
        linegap = linegap * mDpiX / mDpiY;
        for (int i = 0; i <= numH; i++){
            for (tickIndex = 0; tickIndex < 10 ; tickIndex++) {	//next scale number                    	
                if (tickIndex == 0 || tickIndex == 5) {
	        		switch(tickIndex){
					   	case 0:
					   		if(i!=0){
					   			canvas.drawLine(i * linegap + (linegap/10.0f)*tickIndex, 0, i * linegap + (linegap/10.0f)*tickIndex, lineLength, pLine);
					   			if(i!=1){
									canvas.drawText(String.valueOf(i) , i * linegap + (linegap/10.0f)*tickIndex, lineLength+pLine.getTextSize(), pLine);
					   			}
					   		}
							break;
					   	case 5:
					   		canvas.drawLine(i * linegap + (linegap/10.0f)*tickIndex, 0, i * linegap + (linegap/10.0f)*tickIndex, lineLength/2.0f, pLine);
							break;
	        		}
	        	}
	        	canvas.drawLine( i * linegap + (linegap/10)*tickIndex, 0, i * linegap + (linegap/10)*tickIndex, lineLength/4f, pLine);
            }
		}
		
        Resources r = this.getResources();
        
        if(!mIsRulerCal){
    		canvas.drawText(r.getString(R.string.measure_reset_string_1), (px+lineLength)/2, py/2, pTextLarge);
    		canvas.drawText(r.getString(R.string.measure_reset_string_2), (px+lineLength)/2, py/2+pTextLarge.getTextSize()*1.5f, pTextLarge);
        }
        // The rectangle spans the two points in whichever order they lie.
        canvas.drawRect(Math.min(mMultiX[0], mMultiX[1]), Math.min(mMultiY[0], mMultiY[1]), Math.max(mMultiX[0], mMultiX[1]), Math.max(mMultiY[0], mMultiY[1]), arrowPaint);

        int i;
        for( i=0 ; i<2 ; i++){
            canvas.drawCircle(mMultiX[i], mMultiY[i], radius, pLineRed);
            canvas.drawLine(0, mMultiY[i], px, mMultiY[i], pLineRed);
            canvas.drawLine(mMultiX[i],  0, mMultiX[i], py, pLineRed);
        }
        
    	Path pathV = setRulerArrowPathV(Math.min(mMultiY[0], mMultiY[1]), Math.max(mMultiY[0], mMultiY[1]), lineLength/4f, (mDpiY*mRulerScaleFactor)/2.54f/10f);
    	Path pathH = setRulerArrowPathH(Math.min(mMultiX[0], mMultiX[1]), Math.max(mMultiX[0], mMultiX[1]), lineLength/4f, (mDpiY*mRulerScaleFactor)/2.54f/10f);
    	
        if(Math.abs(mMultiY[0]-mMultiY[1]) > lineLength/2){
        	canvas.drawPath(pathV, arrowPaint);
        }
        if(Math.abs(mMultiX[0]-mMultiX[1]) > lineLength/2){
        	canvas.drawPath(pathH, arrowPaint);
        }

        float gapV = Math.abs(mMultiY[1] - mMultiY[0]);				//touch gap V
        float gapH = Math.abs(mMultiX[1] - mMultiX[0]);				//touch gap H
        double valueV, valueH;
        
        // pTextLargeRed is shared with other modes, so it is switched to right alignment only for
        // the corner readout and set back to centre afterwards.
        pTextLargeRed.setTextAlign(Paint.Align.RIGHT);
        if(mUnit.equals("cm")){
        	// Each axis divides by its own dpi: a 173.2 px horizontal gap at dpiX=440 and factor 1
        	// reads "1.0".
        	valueV = gapV/((mDpiY*mRulerScaleFactor)/2.54);	//touch point value
        	valueH = gapH/((mDpiX*mRulerScaleFactor)/2.54);	//touch point value
        	
        	canvas.drawText("W "+df1.format(valueH)+" X L "+df1.format(valueV)+" cm", px-0.2f*lineLength, py-0.2f*lineLength, pTextLargeRed);
        }
        else{
        	valueV = gapV/((mDpiY*mRulerScaleFactor));	//touch point value
        	valueH = gapH/((mDpiX*mRulerScaleFactor));	//touch point value
        	canvas.drawText("W "+df1.format(valueH)+" X L "+df1.format(valueV)+" in", px-0.2f*lineLength, py-0.2f*lineLength, pTextLargeRed);
        }
        
        pTextLargeRed.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(df1.format(valueH), Math.min(mMultiX[0], mMultiX[1])+gapH/2, 7f*lineLength/8f, pTextLargeRed);
        // The height label is drawn rotated about its own anchor and the rotation is then undone,
        // so only that label is turned.
        canvas.rotate(-90f, 7f*lineLength/8f, Math.min(mMultiY[0], mMultiY[1])+gapV/2);
        canvas.drawText(df1.format(valueV), 7f*lineLength/8f, Math.min(mMultiY[0], mMultiY[1])+gapV/2, pTextLargeRed);
        canvas.rotate(90f, 7f*lineLength/8f, Math.min(mMultiY[0], mMultiY[1])+gapV/2);
	}
	/**
	 * Draws a scale that scrolls under a fixed red reading line as mMeasuringTapeLength changes,
	 * plus an arrow from that line down to the last one-finger touch.
	 */
	public void drawMeasuringTapeMode(Canvas canvas) {
		int px = getMeasuredWidth();
		int py = getMeasuredHeight();
		
		canvas.drawRect(0, 0, px,py, pBack);
		float lineLength=(float)(mDpiY/2.54);
        
        int num;
        float linegap;
		if(mUnit.equals("cm")){
			num = (int)(py/((mDpiY*mRulerScaleFactor)/2.54) + 1);
			linegap=(float)(mDpiY*mRulerScaleFactor/2.54);
		}else{
			num = (int)(py/(mDpiY*mRulerScaleFactor) + 1);
			linegap=mDpiY*mRulerScaleFactor;
		}
	    // Shifting down by one unit puts the reading line at y=0, one unit below the top edge.
	    canvas.translate(0,linegap);
	    
	    float rulerValue;
        if(mUnit.equals("cm")){
        	rulerValue = (float)Math.round(mMeasuringTapeLength/((mDpiY*mRulerScaleFactor)/2.54) * 100)/100;
        }else{
        	rulerValue = (float)Math.round(mMeasuringTapeLength/((mDpiY*mRulerScaleFactor)) * 100)/100;
        }
        
        // The fractional part of the reading scrolls the ticks. At 3.4 cm and 173.2 px/cm the
        // offset is 69.3 px, so the tick labelled 3 (i=2) sits 69.3 px above the reading line.
        float offset = linegap * (rulerValue%1);
	    
        // The count starts at i-2 so that ticks begin two units above the reading line, and the
        // extra +1 fills the bottom after the shift.
        for (int i = 0; i <= num+1; i++){			// last page +1
            for (int j = 0; j < 10; j++) {						//next scale number  
            	float test = (i-2) * linegap + (linegap/10.0f)*j - offset; 
                if (j == 0 || j == 5) {
	        		switch(j){
					   	case 0:
							canvas.drawLine(0, test, lineLength, test, pLine);
							canvas.drawLine(px-lineLength, test, px, test, pLine);
							// Labels count up downward from the whole part of the reading.
							canvas.drawText(String.valueOf((int)rulerValue + (i-2)) , lineLength, test+pLine.getTextSize(), pLine);
							canvas.drawText(String.valueOf((int)rulerValue + (i-2)), px-lineLength, test+pLine.getTextSize(), pLine);
							break;
					   	case 5:
					   		canvas.drawLine(0,test, lineLength/2.0f, test, pLine);
							canvas.drawLine(px-lineLength/2.0f, test, px, test, pLine);
							break;
	        		}
	        	}
	        	canvas.drawLine( 0, test, lineLength/4f, test, pLine);
	            canvas.drawLine( px-lineLength/4f, test, px, test, pLine);            
            }
		}
        

        Resources r = this.getResources();
        canvas.translate(px/2,0);
        
        canvas.drawLine(-px/2, 0, px/2, 0, pLineRed);
        canvas.drawText(rulerValue+" "+mUnit, 0, pTextLargeRed.getTextSize(), pTextLargeRed);
        
    	// mTouchY is a screen y, so one linegap is subtracted to bring it into the shifted
    	// coordinates.
    	Path pathLeft = setMeasureTapeArrowPath(mTouchY-linegap, -px/2f+lineLength/4f, (mDpiY*mRulerScaleFactor)/2.54f/10f);
    	Path pathRight = setMeasureTapeArrowPath(mTouchY-linegap, px/2f-lineLength/4f, (mDpiY*mRulerScaleFactor)/2.54f/10f);
    	
        // The arrow is drawn only when the touch lies more than a quarter of an unscaled
        // centimetre below the reading line.
        if(mTouchY-linegap>lineLength/4){
        	canvas.drawPath(pathLeft, arrowPaint);
    		canvas.drawPath(pathRight, arrowPaint);
        }
        if(!mIsRulerCal){
    		canvas.drawText(r.getString(R.string.measure_reset_string_1), 0, py/2, pTextLarge);
    		canvas.drawText(r.getString(R.string.measure_reset_string_2), 0, py/2+pTextLarge.getTextSize()*1.5f, pTextLarge);
        }
	}
	/**
	 * Draws a scale in which the vertical gap between the two points equals 1.0, with labels and
	 * subdivisions that thin out or fill in as that gap changes. It also draws crosshairs and
	 * P1/P2 labels at the points and a vertical line at their mean x that carries the scale.
	 */
	public void drawLengthRateMode(Canvas canvas) {
		int px = getMeasuredWidth();
		int py = getMeasuredHeight();
		float radius = mUnitTextSize*0.5f;
		float depth1 = mUnitTextSize*1.5f;
		float depth2 = mUnitTextSize*1.0f;
		float depth3 = mUnitTextSize*0.7f;
		float depth4 = mUnitTextSize*0.4f;

		// The gap is truncated to whole pixels. At 0, multi and minus keep their value of 1 and
		// every tick test below fails, so only the points are drawn.
		unit = (int)(Math.abs(mMultiY[1] - mMultiY[0]));				//touch gap
		int baseY =(int) (Math.min(mMultiY[0], mMultiY[1]) );
        int multi,minus;
        multi = minus =1;
        if(unit!=0){
            multi = py/unit;			//numbers of bigger unit
            // The expression py-(py-baseY) equals baseY, so minus is the number of whole units
            // above the upper point plus one. With py=1920 and points at 640 and 1280: unit 640,
            // multi 3, minus 2, and i=0..4 places values -2..2 at y -640, 0, 640, 1280, 1920.
            minus = ((py-(py-baseY))/unit)+1;
        }
        int i;
        for( i=0 ; i<2 ; i++){
            canvas.drawCircle(mMultiX[i], mMultiY[i], radius, pLineRed);				//point circle
            canvas.drawLine(0, mMultiY[i], px, mMultiY[i], pLineRed);
            canvas.drawLine(mMultiX[i],  0, mMultiX[i], py, pLineRed);
            canvas.drawText("P"+(i+1), mMultiX[i]+depth2, mMultiY[i]-depth4, pLineRed);
        }
        canvas.drawLine((mMultiX[0] + mMultiX[1])/2f,  0, (mMultiX[0] + mMultiX[1])/2f, py, pLineRed);
        
        for(i=0 ; i<=multi+1 ; i++){
            // Label density follows the gap measured in text heights. At text 43.2: gaps of 86.4
            // or more label every value, 43.2 and up every 2nd, 17.28 and up every 5th, 8.64 and
            // up every 10th, and smaller gaps every 20th.
            if(unit >= 2){
            	canvas.drawLine((mMultiX[0] + mMultiX[1])/2f-depth1, (i-minus)*unit+baseY, (mMultiX[0] + mMultiX[1])/2f+depth1, (i-minus)*unit+baseY, pLineRed);	//number scale line
            	if(unit >= pLineRed.getTextSize()*2){																															//number
                    canvas.drawText(df1.format(i-minus), (mMultiX[0]+mMultiX[1])/2f+depth2, (i-minus)*unit+baseY-depth4, pLineRed);
            	}
            	else if(unit >= pLineRed.getTextSize()){
                    if((i-minus)%2==0){
                        canvas.drawText(df1.format(i-minus), (mMultiX[0]+mMultiX[1])/2f+depth2, (i-minus)*unit+baseY-depth4, pLineRed);
                    }
            	}
            	else if(unit >= pLineRed.getTextSize()/2.5){
                    if((i-minus)%5==0){
                        canvas.drawText(df1.format(i-minus), (mMultiX[0]+mMultiX[1])/2f+depth2, (i-minus)*unit+baseY-depth4, pLineRed);
                    }
            	}
            	else if(unit >= pLineRed.getTextSize()/5){
                    if((i-minus)%10==0){
                        canvas.drawText(df1.format(i-minus), (mMultiX[0]+mMultiX[1])/2f+depth2, (i-minus)*unit+baseY-depth4, pLineRed);
                    }
            	}
            	else{
                    if((i-minus)%20==0){
                        canvas.drawText(df1.format(i-minus), (mMultiX[0]+mMultiX[1])/2f+depth2, (i-minus)*unit+baseY-depth4, pLineRed);
                    }
            	}
            }
            
            // The tick positions below use integer division, so unit/2, unit/4 and unit*j/10 are
            // truncated to whole pixels.
            if(unit >= 5){
            	canvas.drawLine((mMultiX[0] + mMultiX[1])/2f-depth2, (i-minus)*unit+baseY+unit/2, (mMultiX[0] + mMultiX[1])/2f+depth2, (i-minus)*unit+baseY+unit/2, pLineRed);
            }
            
            // Quarter ticks appear only from 30 px up to 4 text heights; past that the tenth ticks
            // take over.
            if(unit >= 30){
            	if(unit < pLineRed.getTextSize()*4){
                	canvas.drawLine((mMultiX[0] + mMultiX[1])/2f-depth2, (i-minus)*unit+baseY+unit/4, (mMultiX[0] + mMultiX[1])/2f+depth2, (i-minus)*unit+baseY+unit/4, pLineRed);
                    canvas.drawLine((mMultiX[0] + mMultiX[1])/2f-depth2, (i-minus)*unit+baseY+unit*3/4, (mMultiX[0] + mMultiX[1])/2f+depth2, (i-minus)*unit+baseY+unit*3/4, pLineRed);
            	}            	
            }
            
            // The loop skips j=0 and j=5 because the unit tick and the half tick already occupy
            // those positions.
            if(unit >= pLineRed.getTextSize()*4){
                for(int j=0 ; j<10 ; j++){
                    if(j != 0 && j != 5){									// j=5 half line
                    	canvas.drawLine((mMultiX[0]+mMultiX[1])/2f-depth3, (i-minus)*unit+baseY+(unit*j)/10, (mMultiX[0] + mMultiX[1])/2f+depth3, (i-minus)*unit+baseY+(unit*j)/10, pLineRed);
                    }
                }

                canvas.drawText(df1.format(i-minus+0.5f), (mMultiX[0]+mMultiX[1])/2f+depth2, (i-minus)*unit+baseY-depth4+unit/2, pLineRed);		//0.5 line
            }
            
            // Twentieth ticks use odd j only, which puts them between the tenth ticks. Gaps under
            // 20 text heights label the quarters; larger gaps label every tenth.
            if(unit >= pLineRed.getTextSize()*8){
            	for(int j=0 ; j<20 ; j++){
                    if(j%2 == 1){
                    	canvas.drawLine((mMultiX[0]+mMultiX[1])/2f-depth4, (i-minus)*unit+baseY+(unit*j)/20, (mMultiX[0]+mMultiX[1])/2f+depth4, (i-minus)*unit+baseY+(unit*j)/20, pLineRed);
                    }
                }
            	
            	if(unit < pLineRed.getTextSize()*20){
                	canvas.drawText(df1.format(i-minus+0.25f), (mMultiX[0]+mMultiX[1])/2f+depth2, (i-minus)*unit+baseY-depth4+unit/4, pLineRed);	//0.25 line
                	canvas.drawText(df1.format(i-minus+0.75f), (mMultiX[0]+mMultiX[1])/2f+depth2, (i-minus)*unit+baseY-depth4+unit*3/4, pLineRed);	//0.75 line
            	}
            	else{
                	canvas.drawText(df1.format(i-minus+0.1f), (mMultiX[0]+mMultiX[1])/2f+depth2, (i-minus)*unit+baseY-depth4+unit/10, pLineRed);
                	canvas.drawText(df1.format(i-minus+0.2f), (mMultiX[0]+mMultiX[1])/2f+depth2, (i-minus)*unit+baseY-depth4+unit*2/10, pLineRed);
                	canvas.drawText(df1.format(i-minus+0.3f), (mMultiX[0]+mMultiX[1])/2f+depth2, (i-minus)*unit+baseY-depth4+unit*3/10, pLineRed);
                	canvas.drawText(df1.format(i-minus+0.4f), (mMultiX[0]+mMultiX[1])/2f+depth2, (i-minus)*unit+baseY-depth4+unit*4/10, pLineRed);
                	
                	canvas.drawText(df1.format(i-minus+0.6f), (mMultiX[0]+mMultiX[1])/2f+depth2, (i-minus)*unit+baseY-depth4+unit*6/10, pLineRed);
                	canvas.drawText(df1.format(i-minus+0.7f), (mMultiX[0]+mMultiX[1])/2f+depth2, (i-minus)*unit+baseY-depth4+unit*7/10, pLineRed);
                	canvas.drawText(df1.format(i-minus+0.8f), (mMultiX[0]+mMultiX[1])/2f+depth2, (i-minus)*unit+baseY-depth4+unit*8/10, pLineRed);
                	canvas.drawText(df1.format(i-minus+0.9f), (mMultiX[0]+mMultiX[1])/2f+depth2, (i-minus)*unit+baseY-depth4+unit*9/10, pLineRed);
            	}
            }
        }
	}
	/**
	 * Draws a sweep readout: a large arrow with the mLength value in the middle, guide text below,
	 * and a band near the top whose horizontal ticks scroll with the length. Shaded edges are
	 * drawn over the band.
	 */
	public void drawSweepMode(Canvas canvas) {
		// px and py hold half sizes here, and unit is an eighth of the width, so the band and
		// arrow span from -4 to 4 units.
		int px = getMeasuredWidth()/2;
		int py = getMeasuredHeight()/2;
		unit = getMeasuredWidth()/8;
		
        int num;
        float linegap;
        
		if(mUnit.equals("cm")){
			num = (int)((px*2)/((mDpiX*mRulerScaleFactor)/2.54) + 1);
			linegap=(float)(mDpiX*mRulerScaleFactor/2.54);
		}else{
			num = (int)((px*2)/(mDpiX*mRulerScaleFactor) + 1);
			linegap=mDpiX*mRulerScaleFactor;
		}
		
	    canvas.drawRect(0f, 0f, getMeasuredWidth(),getMeasuredHeight(), pBack);
	    canvas.translate(px, py);
	    // The arrow is shifted down by a third of its text size so that it surrounds the value
	    // text.
	    canvas.drawPath(setSweepPath(unit, (int)pArrowText.getTextSize()/3), sweepArrowPaint);
	    float length;
	    // In cm the value is rounded to a whole number; in inches it is mLength/2.54 rounded to
	    // one decimal.
	    if(mUnit.equals("cm")){
	    	length = mLength;
	    	canvas.drawText(Math.round(length)+" "+mUnit, 0, pArrowText.getTextSize()/1.5f, pArrowText);
	    }
	    else{
	    	length = (float)Math.round(mLength/2.54f*10f)/10f;
	    	canvas.drawText(length+" "+mUnit, 0, pArrowText.getTextSize()/1.5f, pArrowText);
	    }
	    
	    pTextLarge.setTextAlign(Paint.Align.LEFT);
	    canvas.drawText(getResources().getString(R.string.measure_sweep_guide_string_1),unit*-3, 3.5f*unit, pTextLarge);
	    canvas.drawText(getResources().getString(R.string.measure_sweep_guide_string_2),unit*-3, 3.5f*unit+pTextLarge.getTextSize()*1.5f, pTextLarge);
	    canvas.drawText(getResources().getString(R.string.measure_sweep_guide_string_3),unit*-3, 3.5f*unit+pTextLarge.getTextSize()*3, pTextLarge);
	    
	    pTextLarge.setTextAlign(Paint.Align.CENTER);
	    // From the centre this moves to y = 0.2 × width, which becomes the centre line of the
	    // band.
	    canvas.translate(0, -py+px*0.4f);
	    
	    pLine.setStrokeWidth(lineWidthThick);
	    canvas.drawLine(unit*-4, -1.5f*unit, unit*4, -1.5f*unit, pLine);
	    canvas.drawLine(unit*-4, 1.5f*unit, unit*4, 1.5f*unit, pLine);
	    pLine.setStrokeWidth(lineWidthThin);
	    
    	// Two small triangles point inward from the band's top and bottom lines to mark the
    	// reading position at x=0.
    	Path upper = setSweepRulerArrowPath(-1.5f*unit, -1.5f*unit+0.3f*unit, 0, 0.25f*unit);
    	Path lower = setSweepRulerArrowPath(1.5f*unit, 1.5f*unit-0.3f*unit, 0, 0.25f*unit);

	    canvas.drawPath(upper, pLine);
	    canvas.drawPath(lower, pLine);
	    
	    float rulerValue;
	    if(mUnit.equals("cm")){
	    	rulerValue = mLength;
	    }
	    else{
	    	rulerValue = (float)Math.round(mLength/2.54f*100)/100f;
	    }
	    // As in the tape mode, the fractional part of the reading slides the ticks left.
	    float offset = linegap * (rulerValue%1f);

	    for (int i = 0; i <= num; i++){
            for (int j = 0; j < 10; j++) {						//next scale number  
            	// Subtracting num/2 centres the tick run on x=0, and the labels add the whole part
            	// of the displayed length.
            	float test = (i-num/2) * linegap + (linegap/10f)*j - offset;            	
                if (j == 0 || j == 5) {
	        		switch(j){
					   	case 0:
							canvas.drawLine(test, 0.4f*unit, test, 1.2f*unit, pLine);
							canvas.drawLine(test, -0.4f*unit, test, -1.2f*unit, pLine);
							canvas.drawText(String.valueOf(i-num/2+(int)length/1) , test, pTextLarge.getTextSize()/3f, pTextLarge);
							break;
					   	case 5:
							canvas.drawLine(test, 0.75f*unit, test, 1.2f*unit, pLine);
							canvas.drawLine(test, -0.75f*unit, test, -1.2f*unit, pLine);
							break;
	        		}
	        	}
	        	canvas.drawLine( test, 0.95f*unit, test, 1.2f*unit, pLine);
	        	canvas.drawLine( test, -0.95f*unit, test, -1.2f*unit, pLine);            
            }
	    }
	    
	    // The dark stops at both ends and the light stops in the middle, spaced evenly because
	    // positions is null, fade the band edges into the background.
	    int[] colors = new int[4];
	    colors[0]=sweepShadeColorDark;
	    colors[1]=sweepShadeColorLight;
	    colors[2]=sweepShadeColorLight;
	    colors[3]=sweepShadeColorDark;
	    LinearGradient lg     	    =   new LinearGradient(unit*-4,-1.5f*unit,unit*4,-1.5f*unit,colors,null,Shader.TileMode.MIRROR);
	    Paint bottomPaint    	    =   new Paint();
	    bottomPaint.setShader(lg);
	    canvas.drawRect(new RectF(unit*-4,unit*-2,unit*4,unit*2), bottomPaint);
	}
	
	/**
	 * Draws a crosshair, a bar whose height follows the tilt angle mOrienZ, and the angle together
	 * with the distance height/tan(angle), in metres for "cm" and feet for "in". No background is
	 * filled in this mode.
	 */
	public void drawAngleDistanceMode(Canvas canvas) {
		int px = getMeasuredWidth()/2;
		int py = getMeasuredHeight()/2;
		unit = getMeasuredWidth()/8;
		canvas.translate(px, py);
		canvas.drawLine(unit*-3, 0, unit*3, 0, pLine);
		canvas.drawLine(0, unit*5, 0,unit*-5, pLine);
		
		// Pixels per degree: half the height spread over half the camera view angle. With py=960
		// and a 60° view angle this is 32 px, so 15° draws a 480 px bar upward.
		float multiMY = py/(mCameraViewAngle/2f);
		Log.d(TAG,"mCameraViewAngle = " + mCameraViewAngle);
		canvas.drawRect(new RectF(-unit/4, -mOrienZ*multiMY, unit/4, 0), arrowPaint);
		
		pTextLargeRed.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(df2.format(mOrienZ)+"˚", 3.5f*unit, 4*unit+pTextLargeRed.getTextSize()*1.5f, pTextLargeRed);
		
		// The metre and foot conversions treat mHeight as centimetres. Example: height 150 at 45°
		// gives 150, shown as "1.5m" or "4.92ft".
		double distanceCM = mHeight/Math.tan(Math.toRadians((double)mOrienZ));
		double distanceFT = (distanceCM/100)*3.2808;
		Log.d(TAG,"distanceCM = " + distanceCM);
		
		if(mUnit.equals("cm")){
			// Above 50000 in either direction the readout shows ∞. At 0° the tangent is 0 and the
			// distance is infinite, so this case applies.
			canvas.drawText(Math.abs(distanceCM)>50000?"∞ m":df2.format(distanceCM/100)+"m", 3.5f*unit, 4*unit, pTextLargeRed);
		}

		if(mUnit.equals("in")){
			canvas.drawText(Math.abs(distanceCM)>50000?"∞ ft":df2.format(distanceFT)+"ft", 3.5f*unit, 4*unit, pTextLargeRed);
		}
		
		pTextLargeRed.setTextAlign(Paint.Align.CENTER);
	}

	/**
	 * Builds a right-pointing block arrow: the body runs from x=-3u to u with height 2u, and the
	 * head runs from u to the tip at 3u with height 4u. Every point is shifted down by offsetY.
	 */
	public Path setSweepPath(int unit, int offsetY) {
        Path p = new Path();
		p.moveTo(unit*-3, unit+offsetY);
		p.lineTo(unit*-3, -unit+offsetY);
		p.lineTo(unit, -unit+offsetY);
		p.lineTo(unit, -unit*2+offsetY);
		p.lineTo(unit*3, offsetY);
		p.lineTo(unit, unit*2+offsetY);
		p.lineTo(unit, unit+offsetY);
		p.close();
		return p;
	}
	
	/**
	 * Builds a double-headed vertical arrow on x=center from top to bottom. Each head is 4·unit
	 * wide and 2·unit tall, and the shaft is 2·unit wide.
	 */
	public Path setRulerArrowPathV(float top, float bottom, float center, float unit) {
		Path p = new Path();
		p.reset();
		p.moveTo(center, top);				// start point
		p.lineTo(2.0f*unit+center,2.0f*unit+top); 
		p.lineTo(1.0f*unit+center,2.0f*unit+top);
		p.lineTo(1.0f*unit+center,-2.0f*unit+bottom);
		p.lineTo(2.0f*unit+center,-2.0f*unit+bottom);
		p.lineTo(center ,bottom);
		p.lineTo(-2.0f*unit+center,-2.0f*unit+bottom);
		p.lineTo(-1.0f*unit+center,-2.0f*unit+bottom);
		p.lineTo(-1.0f*unit+center,2.0f*unit+top);
		p.lineTo(-2.0f*unit+center,2.0f*unit+top);
		p.close();
		return p;
	}
	
	/**
	 * Horizontal counterpart of setRulerArrowPathV: the heads sit at left and right on the line
	 * y=center, and the shaft is 2·unit tall.
	 */
	public Path setRulerArrowPathH(float left, float right, float center, float unit) {
		Path p = new Path();
		p.reset();
		p.moveTo(left, center);				// start point
		p.lineTo(2.0f*unit+left,-2.0f*unit+center); 
		p.lineTo(2.0f*unit+left,-1.0f*unit+center);
		p.lineTo(-2.0f*unit+right,-1.0f*unit+center);
		p.lineTo(-2.0f*unit+right,-2.0f*unit+center);
		p.lineTo(right, center);
		p.lineTo(-2.0f*unit+right,2.0f*unit+center);
		p.lineTo(-2.0f*unit+right,1.0f*unit+center);
		p.lineTo(2.0f*unit+left,1.0f*unit+center);
		p.lineTo(2.0f*unit+left,2.0f*unit+center);
		p.close();
		return p;
	}

	/**
	 * Builds a triangle with a base 2·unit wide on the line y=top, pointing to (center, tip); tip
	 * above or below top sets the direction.
	 */
	public Path setSweepRulerArrowPath(float top, float tip, float center, float unit) {
		Path p = new Path();	
		p.reset();
		p.moveTo(center,top);				// start point
		p.lineTo(unit+center,top);
		p.lineTo(center,tip);
		p.lineTo(-unit+center,top);
		p.close();
		return p;
	}
	/**
	 * Builds a single-headed arrow whose head points up to (center, 0) and whose shaft runs down
	 * to bottom. It is meant for the tape's shifted coordinates, where 0 is the reading line.
	 */
	public Path setMeasureTapeArrowPath(float bottom, float center, float unit) {
		Path p = new Path();
		p.reset();
		p.moveTo(center ,0);								// start point
		p.lineTo(2.0f*unit+center,2.0f*unit); 
		p.lineTo(1.0f*unit+center,2.0f*unit);
		p.lineTo(1.0f*unit+center,bottom);
		p.lineTo(-1.0f*unit+center,bottom);
		p.lineTo(-1.0f*unit+center,2.0f*unit);
		p.lineTo(-2.0f*unit+center,2.0f*unit);
		p.close();
		return p;
	}
	
	/**
	 * Only the z angle is kept; it drives the angle-distance mode.
	 */
	public void setOrientationValue(float x,float y,float z){
		mOrienZ=z;
	}
	public void setTouchValue(float x,float y){
		mTouchX=x;
		mTouchY=y;
		mSingleTouch = true;
	}
	/**
	 * Stores the event's own arrays by reference, so later resets and single touches write into
	 * them; their length equals the pointer count and is at least 2.
	 */
	public void setMultiTouchValue(float[] x,float[] y){
		mMultiX = x;
		mMultiY = y;
		mSingleTouch = false;
	}
	/**
	 * Switching mode reseeds the points for the new mode.
	 */
	public void setMode(int mode){
		mMode=mode;
		reset();
	}
	public void setHeight(float height){
		mHeight=height;
	}
	public void setLength(float length){
		mLength = length;
	}
	public void setCameraViewAngle(float degree){
		mCameraViewAngle=degree;
	}
	public void setDpi(float x,float y){
		mDpiX=x;
		mDpiY=y;
	}
	public void setUnit(String unit){
		mUnit=unit;
	}
	public void setRulerScaleFactor(float factor){
		mRulerScaleFactor=factor;
	}
	public void setIsRulerCal(boolean status){
		mIsRulerCal=status;
	}
	public boolean isOnTouch(){
		return mTouchIndex;
	}
	/**
	 * Shifts the newest down into history before comparing, so every down counts as a possible
	 * first tap of the next pair. A double tap is a second down within doubleClickRange on both
	 * axes and within 300 ms.
	 */
	public boolean isDoubleClick(float p_x, float p_y, long p_time){
		mTouchPoint[1][0] = mTouchPoint[0][0];
		mTouchPoint[1][1] = mTouchPoint[0][1];
		mTouchPoint[0][0] = p_x;
		mTouchPoint[0][1] = p_y;
		mTouchTime[1] = mTouchTime[0];
		mTouchTime[0] = p_time;

		if( Math.abs(mTouchPoint[0][0] - mTouchPoint[1][0]) >= doubleClickRange  ||
				Math.abs(mTouchPoint[0][1] - mTouchPoint[1][1]) >= doubleClickRange  ){
			return false;
		}
		if( (mTouchTime[0] - mTouchTime[1]) < 300 ){ // 按兩次時間誤差300 ms
			return true;
		}
		return false;
	}
	/**
	 * Length rate seeds its points at the thirds with integer arithmetic: width 1080 and height
	 * 1920 give (720,640) and (360,1280). Every other mode puts both points at the origin and
	 * clears the tape length.
	 */
	public void reset(){
		switch(mMode){
		case MeasureView.MODE_LENGTH_RATE:
			mMultiX[0] = getMeasuredWidth() * 2/3;
			mMultiX[1] = getMeasuredWidth() /3;
			mMultiY[0] = getMeasuredHeight() /3;
			mMultiY[1] = getMeasuredHeight() *2/3;
			break;
		default:
			mMeasuringTapeLength = 0;
			mMultiX[0] = 0;
			mMultiX[1] = 0;
			mMultiY[0] = 0;
			mMultiY[1] = 0;
			break;
		}
		mTouchX = 0;
		mTouchY = 0;
		// The seeded points stay until the next touch moves one.
		mSingleTouch = false;
	}
	/**
	 * Distances are compared using components truncated to ints, and a tie moves point 1. After a
	 * reset, both points sit at the origin, so a first tap at y=500 moves point 1; a second tap at
	 * y=200 is 200 from point 0 and 300 from point 1, so point 0 moves.
	 */
	private void searchTouchPoint(){
		if(mSingleTouch){
			// move the nearer of the two points to the touch position
			if((float)Math.sqrt(Math.pow((int)(mMultiX[0]-mTouchX),2)+Math.pow((int)(mMultiY[0]-mTouchY),2))<(float)Math.sqrt(Math.pow((int)(mMultiX[1]-mTouchX),2)+Math.pow((int)(mMultiY[1]-mTouchY),2))){
				mMultiX[0]=mTouchX;
				mMultiY[0]=mTouchY;
			}else{
				mMultiX[1]=mTouchX;
				mMultiY[1]=mTouchY;
			}
		}
		
	}
	/**
	 * "dark" selects light lines on a dark background; any other value selects the reverse. A null
	 * theme throws on equals.
	 */
	public void setTheme(String theme){
		
		mTheme=theme;
		Resources r=this.getResources();
		
		Log.d(TAG, "mTheme = " + mTheme);
		if(mTheme.equals("dark")){
			pBack.setColor(r.getColor(R.color.grey_800));
			pLine.setColor(r.getColor(R.color.grey_200));
			pTextLarge.setColor(r.getColor(R.color.grey_200));
			sweepShadeColorDark = r.getColor(R.color.grey_800);
			// Subtracting 0xff000000 lowers the alpha byte by 0xff, so an opaque colour becomes
			// the fully transparent colour with the same RGB, which is used as the light gradient
			// stop.
			sweepShadeColorLight =r.getColor(R.color.grey_800)-0xff000000;
		}
		else{
			pBack.setColor(r.getColor(R.color.grey_200));
			pLine.setColor(r.getColor(R.color.grey_800));
			pTextLarge.setColor(r.getColor(R.color.grey_800));
			sweepShadeColorDark = r.getColor(R.color.grey_200);
			sweepShadeColorLight =r.getColor(R.color.grey_200)-0xff000000;
		}
	}
}
