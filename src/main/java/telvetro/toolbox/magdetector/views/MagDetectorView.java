/*
 * Draws a live magnetometer readout in one of two modes: a dial gauge with a needle, or a
 * crosshair with concentric rings and a pointer whose colour shifts toward red as the field moves
 * away from a baseline. setSensorValue computes each reading's magnitude and appends it to a
 * rolling history. onDraw then derives its geometry from the measured size, picks a vertical scale
 * for that history, and draws the mode's face followed by the shared lower graph. setTheme
 * supplies the theme string and the neutral paint colours that drawing reads, and setScaleFactor
 * uses the unit computed by the latest onDraw.
 */
package telvetro.toolbox.magdetector.views;

import abc.toolboxfree.R;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;

public class MagDetectorView extends View {
	// MODE
	public static final int MAGNET_MODE_MAGFIELD_TESTER = 0;
	public static final int MAGNET_MODE_METAL_DETECTOR = 1;

	// System
	private final String TAG = this.getClass().getSimpleName();

	// for Main Canvas
	private int graphWidth;
	private float mGraphScale;

	// Graph
	private ArrayList<Float> aValue = new ArrayList<Float>();

	// View scaler
	private float mScale;
	/**
	 * Magnitude of the baseline vector given to setScaleFactor; getPrecentOfMetalDetector measures
	 * deviation against it.
	 */
	private float mValueBase;
	private float mValueCurrent;
	private int radius;
	private int unit;
	private float smallTextHeight;

	// Mag Field Tester
	private int mMgFieldScale = 1;

	// Paint
	private Paint pValueLine;
	private Paint pLineC;
	private Paint pDashLineC;
	private Paint pLine;
	private Paint pTextBig;
	private Paint pTextSmall;
	private Paint pDashLine;

	// Values
	private float[] mValue = { 0f, 0f, 0f };
	
	// Theme
	private String mTheme;
	
	// Mode
	private int mMode;

	public MagDetectorView(Context context) {
		super(context);
		init();
	}

	public MagDetectorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
    public MagDetectorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
    
	protected void init() {
		setFocusable(true);
		
		Resources r = getResources();

		pValueLine = new Paint(Paint.ANTI_ALIAS_FLAG);
		pValueLine.setColor(r.getColor(R.color.red_500));

		pLineC = new Paint(Paint.ANTI_ALIAS_FLAG);
		pDashLineC = new Paint(Paint.ANTI_ALIAS_FLAG);
		pDashLineC.setStyle(Style.STROKE);

		pLine = new Paint(Paint.ANTI_ALIAS_FLAG);
		pDashLine = new Paint(Paint.ANTI_ALIAS_FLAG);
		pDashLine.setStyle(Style.STROKE);

		pTextBig = new Paint(Paint.ANTI_ALIAS_FLAG);
		pTextBig.setTextAlign(Align.RIGHT);

		pTextSmall = new Paint(Paint.ANTI_ALIAS_FLAG);

		// Dashes are 5 px on and 5 px off, starting 2 px into the pattern.
		DashPathEffect dashPath = new DashPathEffect(new float[] { 5, 5 }, 2);
		pDashLineC.setPathEffect(dashPath);
		pDashLine.setPathEffect(dashPath);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int measureWidth = measure(widthMeasureSpec);
		int measureHeight = measure(heightMeasureSpec);

		// Text sizes follow the width, so at 1000 px wide the big text is 60 px and the small text
		// 34 px.
		pTextBig.setTextSize(measureWidth * (float) 0.06);
		pTextSmall.setTextSize(measureWidth * (float) 0.034);
		smallTextHeight = pTextSmall.getTextSize();

		float lineWidth = measureWidth * 0.0025f;

		pValueLine.setStrokeWidth(measureWidth * 0.004f);

		pLineC.setStrokeWidth(lineWidth);
		pLine.setStrokeWidth(lineWidth);
		pDashLineC.setStrokeWidth(lineWidth);
		pDashLine.setStrokeWidth(lineWidth);

		setMeasuredDimension(measureWidth, measureHeight);
	}

	private int measure(int measureSpec) {
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		if (specMode == MeasureSpec.UNSPECIFIED) {
			// With no constraint from the parent the view falls back to 200 px; any other spec
			// mode uses the given size as it is.
			specSize = 200;
		}
		return specSize;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int px = 0, py = 0;
		
		switch (mMode) {
		case MAGNET_MODE_MAGFIELD_TESTER:
			px = getMeasuredWidth() / 2;
			py = (int) (getMeasuredHeight() / 1.7f);
			// At 1000 px wide, px is 500, radius 400 and unit 80; every later drawing distance is
			// a multiple of unit.
			radius = (int) (px * 0.8f);
			break;

		case MAGNET_MODE_METAL_DETECTOR:
			radius = (int) (Math.min(getMeasuredWidth() / 2f,
					getMeasuredHeight() / 2.5f) * 0.8f);
			px = getMeasuredWidth() / 2;
			py = (int) (getMeasuredHeight() / 2.6f);
			break;
		default:
			break;
		}

		unit = radius / 5;

		// graphWidth is set once, at the first draw, to unit * 20 samples. Later size changes keep
		// it, and before that first draw it is 0, so setSensorValue records nothing.
		if (graphWidth == 0)
			graphWidth = unit * 20;

		// All later coordinates are relative to this centre point of the dial or crosshair.
		canvas.translate(px, py);

		setGraphScale();

		switch (mMode) {
		case MAGNET_MODE_MAGFIELD_TESTER:
			drawMagFieldTester(canvas);
			break;
		case MAGNET_MODE_METAL_DETECTOR:
			drawMatalDetector(canvas);
			break;
		default:
			break;
		}
	}

	private void drawMatalDetector(Canvas canvas) {
		// Draw Compass
		int percentage = Math.round(getPrecentOfMetalDetector());
		if (percentage > 100)
			percentage = 100;

		// Maps 0..100 % onto 0..255, so 50 % gives 127. The dark theme fades from white to red and
		// the light theme from black to red.
		int r = (int) (((float) percentage * 255) * 0.01f);
		if (r >= 255)
			r = 255;

		if(mTheme.equals("dark")){
			pLineC.setColor(Color.argb(255, 255, 255 - r, 255 - r));
			pDashLineC.setColor(Color.argb(255, 255, 255 - r, 255 - r));
		} else {
			pLineC.setColor(Color.argb(255, r, 0, 0));
			pDashLineC.setColor(Color.argb(255, r, 0, 0));
		}

		// Draw Text
		canvas.drawText(
				((float) Math.round(mValueCurrent * 100) / 100) + " \u03bcT",
				5 * unit, unit * 6f, pTextBig);

		// pTextBig is right-aligned, so each label ends at its x position.
		canvas.drawText(percentage + " %", -3 * unit, unit * 6f, pTextBig);

		// Draw Lines
		canvas.drawLine(-radius * 1.1f, 0, radius * 1.1f, 0, pLineC);
		canvas.drawLine(0, -radius * 1.1f, 0, radius * 1.1f, pLineC);

		// Draw Concentric circles
		for (int i = 1; i <= 5; i++) {
			canvas.drawCircle(0, 0, unit * i, pDashLineC);
		}

		// Draw Pointer
		canvas.drawLine(0, 0, mValue[0] * mScale, -mValue[1] * mScale, pLineC);
		// The tip sits at the x and y components times mScale, with y negated because canvas y
		// grows downward. A horizontal reading equal to the baseline lands on the second ring,
		// since mScale = 2 * unit / baseline.
		canvas.drawCircle(mValue[0] * mScale, -mValue[1] * mScale, unit / 7f,
				pLineC);

		// Moves the origin to the left end of the graph's baseline, below the rings.
		canvas.translate(-5 * unit, 8.5f * unit);
		/* draw lower graph */
		drawLowerGraph(canvas);
	}

	private void drawMagFieldTester(Canvas canvas) {
		// text
		canvas.drawText(
				((float) Math.round(mValueCurrent * 100) / 100) + " \u03bcT",
				5 * unit, unit, pTextBig);

		// draw ruler
		canvas.rotate(-60);

		pTextSmall.setTextAlign(Align.CENTER);
		// Starting from -60 degrees, 121 ticks one degree apart span -60 to +60. The labels at 0,
		// 60 and 120 are multiplied by mMgFieldScale, and their ticks extend inward to the hub.
		for (int i = 0; i < 121; i++) {
			if (i % 60 == 0) {
				// every 60 mark
				canvas.drawLine(0, -radius * 1.4f, 0,
						-radius * 1.4f + unit / 2, pLine);
				canvas.drawLine(0, -radius * 1.4f + unit, 0, -unit, pLine);
				canvas.drawText(String.valueOf(i * mMgFieldScale), 0, -radius
						* 1.4f + (unit * 4 / 5) + (smallTextHeight / 3f),
						pTextSmall);
			} else if (i % 10 == 0) {
				// every 10 mark
				canvas.drawLine(0, -radius * 1.4f, 0, -radius * 1.4f + unit
						* 3 / 4, pLine);
			} else if (i % 10 == 5) {
				// every 5 mark
				canvas.drawLine(0, -radius * 1.4f, 0,
						-radius * 1.4f + unit / 2, pLine);
			} else {
				// nomal mark
				canvas.drawLine(0, -radius * 1.4f, 0,
						-radius * 1.4f + unit / 4, pLine);
			}
			canvas.rotate(1);
		}
		// The loop leaves the canvas at +61 degrees, and this brings it back to +60.
		canvas.rotate(-1);

		// draw sector
		float rotate = mValueCurrent / mMgFieldScale;
		// One degree of needle per mMgFieldScale of field. The cap lets the needle pass the last
		// mark (120) by at most 10 degrees.
		if (rotate >= 130)
			rotate = 130;

		RectF rectF = new RectF(-unit, -unit, unit, unit);

		// In this +60 frame the needle points at drawArc angle rotate + 150, so this 30-degree
		// wedge is centred on the needle.
		canvas.drawArc(rectF, 135 + rotate, 30, true, pLine);
		canvas.rotate(rotate - 120);
		canvas.drawLine(0, -radius * 1.4f, 0, -unit / 2f, pValueLine);

		// Net rotation returns to 0, because 60 + (rotate - 120) + (60 - rotate) = 0.
		canvas.rotate(60 - rotate);
		canvas.translate(-5 * unit, 5 * unit);

		/* draw lower graph */
		drawLowerGraph(canvas);
	}

	private void drawLowerGraph(Canvas canvas) {
		// draw Graph

		canvas.drawLine(0, 0, unit * 10, 0, pLine);
		// The graph box is 10 units wide and 2.2 units tall, with dashed gridlines at 1 and 2
		// units.
		canvas.drawLine(0, 0, 0, -unit * 2.2f, pLine);

		pTextSmall.setTextAlign(Align.RIGHT);
		canvas.drawText("0", -unit / 5f, (smallTextHeight / 3f), pTextSmall);

		for (int i = 1; i < 3; i++) {
			// Each label is the value that maps to i units of height; with mGraphScale = unit / 10
			// the labels read 10 and 20.
			canvas.drawText(String.valueOf(Math.round((unit * i) / mGraphScale)), -unit / 5f,
					-unit * i + (smallTextHeight / 3f), pTextSmall);
			Path path = new Path();
			path.moveTo(0, -unit * i);
			path.lineTo(unit * 10, -unit * i);
			canvas.drawPath(path, pDashLine);
		}

		// graphWidth / 10 unit
		float f = graphWidth / (10f * unit);
		// f is samples per pixel; with graphWidth = 20 * unit it is 2, so a full history spans
		// exactly 10 units.
		for (int i = 1; i < aValue.size(); i++) {
			canvas.drawLine((i - 1) / f, -mGraphScale * aValue.get(i - 1), i / f, -mGraphScale
					* aValue.get(i), pValueLine);
		}
	}

	private void setGraphScale() {
		float max = 0f;
		for (int i = 0; i < aValue.size(); i++) {
			max = Math.max(max, Math.abs(aValue.get(i)));
		}
		// Each band doubles the value range so the peak stays within about 2 units of height. For
		// example, a max of 50 picks unit / 40, which with unit 80 is 2 px per unit of value,
		// putting 50 at 100 px.
		if (max >= 0 && max < 20) {
			mGraphScale = unit / 10f;
		}
		if (max >= 20 && max < 40) {
			mGraphScale = unit / 20f;
		}
		if (max >= 40 && max < 80) {
			mGraphScale = unit / 40f;
		}
		if (max >= 80 && max < 160) {
			mGraphScale = unit / 80f;
		}
		if (max >= 160 && max < 320) {
			mGraphScale = unit / 160f;
		}
		if (max >= 320 && max < 640) {
			mGraphScale = unit / 320f;
		}
		if (max >= 640) {
			mGraphScale = unit / 640f;
		}
	}

	public void setMode(int mode) {
		this.mMode = mode;
	}
	
    // for metal detector
	public void setScaleFactor(float[] fltValue) {
		// baseValue is the horizontal (x, y) magnitude, which sets the pointer scale. mValueBase
		// below adds z to give the full magnitude.
		float baseValue = (float) Math.sqrt(Math.pow(fltValue[0], 2)
				+ Math.pow(fltValue[1], 2));

		// unit comes from the latest onDraw, so before any draw mScale is 0.
		mScale = 2 * unit / baseValue;

		mValueBase = (float) Math.sqrt(Math.pow(baseValue, 2)
				+ Math.pow(fltValue[2], 2));
	}

	public void setSensorValue(float[] value) {
		// Keeps the caller's array itself, so the pointer reads whatever that array holds at draw
		// time.
		mValue = value;

		mValueCurrent = (float) Math.sqrt(Math.pow(mValue[0], 2)
				+ Math.pow(mValue[1], 2) + Math.pow(mValue[2], 2));

		// Graph
		if (aValue.size() < graphWidth) {
			aValue.add(mValueCurrent);
		} else {
			// Once the history is full, the oldest sample is dropped for each new one, giving a
			// fixed-length window.
			if (graphWidth > 0) {
				aValue.remove(0);
				aValue.add(mValueCurrent);
			}
		}
	}
	
	// for mag field tester
	public void setMgFieldTesterScale(int mgFieldScale) {
		mMgFieldScale = mgFieldScale;
	}
	
	// common method
	public void setClearArrayList() {
		// Only the samples are cleared; graphWidth keeps its value.
		aValue.clear();
	}

	public void setTheme(String theme) {
		mTheme = theme;
		
		Resources r = getResources();

		Log.d(TAG, "mTheme = " + mTheme);
		// "dark" selects light grey for lines and text, and any other value selects dark grey.
		if (mTheme.equals("dark")) {
			pLine.setColor(r.getColor(R.color.grey_200));
			pTextBig.setColor(r.getColor(R.color.grey_200));
			pTextSmall.setColor(r.getColor(R.color.grey_200));
			pDashLine.setColor(r.getColor(R.color.grey_200));
		} else {
			pLine.setColor(r.getColor(R.color.grey_800));
			pTextBig.setColor(r.getColor(R.color.grey_800));
			pTextSmall.setColor(r.getColor(R.color.grey_800));
			pDashLine.setColor(r.getColor(R.color.grey_800));
		}
	}

	/*
	 * Getter Methods
	 */
	public float getPrecentOfMetalDetector() {
		// Percent deviation of the current magnitude from the baseline, e.g. a baseline of 50 and
		// a current value of 60 give 20; drawMatalDetector caps it at 100.
		return (((Math.abs(mValueBase - mValueCurrent)) / mValueBase) * 100);
	}
}
