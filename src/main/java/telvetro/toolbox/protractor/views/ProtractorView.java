/*
 * Draws an on-screen protractor with seven modes, chosen through setMode, and reads angles either
 * from sensor values passed to setSensorValue or from the last touch point. onDraw dispatches on
 * mMode to one mode renderer, and each renderer paints the background, writes a clockwise and a
 * counter-clockwise readout, moves the canvas origin to the dial centre and draws a scale and a
 * pointer. The 180 and 360 degree scales are shared helpers that turn the canvas one degree per
 * tick, so what the caller draws afterwards depends on how many degrees the helper leaves applied.
 * Paint colours come from setTheme and setCameraOn, while text sizes and stroke widths are set in
 * onMeasure from the measured width.
 */
package telvetro.toolbox.protractor.views;

import abc.toolboxfree.R;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.text.DecimalFormat;

public class ProtractorView extends View {
    /**
     * Values accepted by setMode and dispatched in onDraw; any other value makes onDraw draw
     * nothing.
     */
    public static final int MODE_PLUMB = 0;
    public static final int MODE_FRAME = 1;
    public static final int MODE_INCLINATION = 2;
    public static final int MODE_TOUCH_180 = 3;
    public static final int MODE_TOUCH_360 = 4;
    public static final int MODE_PLANE_ANGLE_180 = 5;
    public static final int MODE_PLANE_ANGLE_360 = 6;

    private final String TAG = this.getClass().getSimpleName();

    /**
     * Compared with "dark" in applyThemeColor; any other value picks the light colours.
     */
    private String mTheme;
    private int mMode;
    private boolean mCameraOn;

    /**
     * Last touch position in view pixels; only the two touch modes read or update it.
     */
    private float mTouchX, mTouchY;
    /**
     * Touch position shifted to the dial's reference point, reused as the marker position after
     * the canvas is translated.
     */
    private float mReX, mReY;
    /**
     * Sensor readings as stored by setSensorValue, already converted to a 0..360 angle for mX in
     * the inclination and plane-angle modes.
     */
    private float mX, mY, mZ;

    private Paint pBack, pBitmap, pLine, pFrame, pFrameRed, pTextSmall,
            pTransRed, pProBack, pTextRedBig, pTextRedSmall;
    /**
     * Decoded while the fields are initialised, which runs after the View constructor, so
     * getResources() is already usable here.
     */
    private Bitmap bmpPlumb = BitmapFactory.decodeResource(getResources(), R.drawable.img_pendulum);
    /**
     * One decimal place, thousands grouping and a degree sign; the percent pattern also multiplies
     * by 100, so 0.5 prints as 50.0%.
     */
    private DecimalFormat df = new DecimalFormat("#,##0.0˚");
    private DecimalFormat dfp = new DecimalFormat("#,##0.0%");

    private Path mPathArrow = new Path();

    //constructor*************************************************************

    //called by xml
    public ProtractorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initProtractorView();
    }

    public ProtractorView(Context context) {
        super(context);
        initProtractorView();
    }

    public ProtractorView(Context context, AttributeSet ats, int defaultStyle) {
        super(context, ats, defaultStyle);
        initProtractorView();
    }

    /**
     * Creates every Paint once so the draw methods only change colours, sizes and path effects;
     * colours that depend on theme are filled in later by applyThemeColor.
     */
    protected void initProtractorView() {
        setFocusable(true);
        //getResources() == context.getResources()
        //getResources() of View (methode getResources in Class View)
        Resources r = this.getResources();

        pBack = new Paint(Paint.ANTI_ALIAS_FLAG);
        pBack.setStyle(Paint.Style.FILL);

        pLine = new Paint(Paint.ANTI_ALIAS_FLAG);
        pLine.setStyle(Paint.Style.STROKE);

        pTextSmall = new Paint(Paint.ANTI_ALIAS_FLAG);
        pTextSmall.setTextAlign(Paint.Align.CENTER);
        pTextSmall.setStyle(Paint.Style.FILL);

        pProBack = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Subtracting 0x99000000 lowers the alpha byte, so an opaque grey becomes alpha 0x66 and
        // the scale background stays see-through.
        pProBack.setColor(r.getColor(R.color.grey_500) - 0x99000000);
        pProBack.setStyle(Paint.Style.FILL);

        pTextRedBig = new Paint(Paint.ANTI_ALIAS_FLAG);
        pTextRedBig.setColor(r.getColor(R.color.red_500));
        pTextRedBig.setTextAlign(Paint.Align.RIGHT);
        pTextRedBig.setStyle(Paint.Style.FILL);

        pTextRedSmall = new Paint(Paint.ANTI_ALIAS_FLAG);
        pTextRedSmall.setColor(r.getColor(R.color.red_500));
        pTextRedSmall.setTextAlign(Paint.Align.RIGHT);
        pTextRedSmall.setStyle(Paint.Style.FILL);

        pTransRed = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Same red with 0x44 taken off the alpha, used for the arrow, touch marker and inclination
        // shapes.
        pTransRed.setColor(r.getColor(R.color.red_500) - 0x44000000);
        pTransRed.setStyle(Paint.Style.FILL_AND_STROKE);

        pFrameRed = new Paint(Paint.ANTI_ALIAS_FLAG);
        pFrameRed.setColor(r.getColor(R.color.red_500));
        pFrameRed.setStyle(Paint.Style.STROKE);

        pFrame = new Paint(Paint.ANTI_ALIAS_FLAG);
        pFrame.setColor(r.getColor(R.color.grey_200));
        pFrame.setStyle(Paint.Style.STROKE);

        pBitmap = new Paint(Paint.FILTER_BITMAP_FLAG);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // measure gives the spec size, or 200 when the parent leaves the size unspecified.
        int measureWidth = measure(widthMeasureSpec);
        int measureHeight = measure(heightMeasureSpec);

        // The smaller size becomes the width and the larger the height, so the view is always laid
        // out taller than wide.
        int d1 = Math.min(measureWidth, measureHeight);
        int d2 = Math.max(measureWidth, measureHeight);

        //getMeasuredWidth()是针对parent而言的 和屏幕无关
        Log.d(TAG, "getMeasuredWidth() = " + getMeasuredWidth());

        // Sizes scale with the width spec, not the final measured width; with a 1080 px spec,
        // small text is 30.24 px and big red text 75.6 px.
        pTextSmall.setTextSize(measureWidth * 0.028f);
        pTextRedBig.setTextSize(measureWidth * 0.07f);
        pTextRedSmall.setTextSize(measureWidth * 0.05f);
        pLine.setStrokeWidth(measureWidth * 0.0025f);
        pFrameRed.setStrokeWidth(measureWidth * 0.005f);
        pFrame.setStrokeWidth(measureWidth * 0.005f);
        pTransRed.setStrokeWidth(measureWidth * 0.0036f);

        setMeasuredDimension(d1, d2);
    }

    /**
     * AT_MOST and EXACTLY are both treated as taking the full spec size.
     */
    private int measure(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.UNSPECIFIED) {
            result = 200;
        } else {
            result = specSize;
        }
        return result;
    }

    /**
     * onDraw is called 1.at startup,
     * 2.when View.invalidate() is called by code,
     * 3.when OS think it's necessary
     *
     * @param canvas Canvas
     */
    @Override
    protected void onDraw(Canvas canvas) {

        // Each renderer assumes an unrotated, untranslated canvas at entry, which holds because
        // Android gives onDraw a fresh canvas state.
        switch (mMode) {
            case MODE_PLUMB:
                drawPlumbMode(canvas);
                break;
            case MODE_FRAME:
                drawFrameMode(canvas);
                break;
            case MODE_INCLINATION:
                drawInclinationMode(canvas);
                break;
            case MODE_TOUCH_180:
                drawTouch180Mode(canvas);
                break;
            case MODE_TOUCH_360:
                drawTouch360Mode(canvas);
                break;
            case MODE_PLANE_ANGLE_180:
                drawPlaneAngle180Mode(canvas);
                break;
            case MODE_PLANE_ANGLE_360:
                drawPlaneAngle360Mode(canvas);
                break;
            default:
                break;
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches in other modes are still consumed but do not move the pointer or redraw.
        if (mMode == MODE_TOUCH_180 || mMode == MODE_TOUCH_360) {
            mTouchX = event.getX();
            mTouchY = event.getY();
            invalidate();
        }
        // Returning true for ACTION_DOWN is what keeps the following move events coming, so
        // dragging updates the arrow continuously.
        return true;  //消耗掉这个触摸事件，不再传递
    }

    /**
     * Pendulum view: a left-facing half-dial with a hanging bob that follows the tilt from mX and
     * mY.
     */
    public void drawPlumbMode(Canvas canvas) {

        int tx = getMeasuredWidth();
        int ty_new = getMeasuredHeight() / 2;

        // Radius is 95% of the smaller of the width and half the height; lap is one sixth of it
        // and sets tick lengths and ring spacing.
        float radius = (int) Math.round(Math.min(tx, ty_new) * 0.95);
        float lap = (int) radius / 6;     //距中央间隔6等份

        canvas.drawRect(0, 0, tx, getMeasuredHeight(), pBack);

        float angle;
        // getAngle loses the sign of x, so the two branches rebuild it: angle stays in -90..90 for
        // mX >= 0 and in -270..-90 otherwise.
        if (mX >= 0) {
            angle = getAngle(mX, mY) - 90;
        } else {
            angle = -(getAngle(mX, mY) + 90);
        }

        //when the sensor vector is close to zero
        if (Math.abs(Math.sqrt(Math.pow(mX, 2) + Math.pow(mY, 2))) < 0.3f) {
            angle = 0;
        }

        String angleCW;
        // Example: mX = -1, mY = -9.8 gives getAngle about 174, angle about -264, so angleCW is 96
        // after adding 360.
        if (angle < -180) {
            angleCW = df.format(Math.abs(angle + 360));
        } else {
            angleCW = df.format(Math.abs(angle));
        }

        String angleCCW;
        // Continuing the example, angleCCW is 270 - 264 = 6, so the two readouts add up to 90.
        if (angle < -180) {
            angleCCW = df.format(270 - (Math.abs(angle)));
        } else {
            angleCCW = df.format(90 - (Math.abs(angle)));
        }

        // Rotating 90 degrees turns the readout text sideways; the rotation is undone before the
        // dial is placed.
        canvas.rotate(90, 0, 0);
        //canvas draw direction : left to right
        canvas.drawText(angleCW, tx * 0.25f, -tx * 0.02f - pTextRedSmall.getTextSize(), pTextRedBig);
        canvas.drawText(angleCCW, tx * 0.25f, -tx * 0.02f, pTextRedSmall);
        canvas.rotate(-90, 0, 0);

        // Centre sits right of the middle by half the radius so the left half-dial fits on screen.
        canvas.translate(tx / 2 + radius / 2, ty_new);

        RectF bigArc = new RectF(-radius, -radius, radius, radius);
        RectF middleArc = new RectF(-radius + lap, -radius + lap, radius - lap, radius - lap);
        RectF smallArc = new RectF(-lap, -lap, lap, lap);
        // Thin strip along the straight edge of the half-dial; EVEN_ODD fill then shades only the
        // bands between the outlines.
        RectF bottomRect = new RectF(0, -radius, lap / 2, radius);
        Path p = new Path();
        p.addArc(bigArc, 90, 180);
        p.addArc(middleArc, 90, 180);
        p.addArc(smallArc, 90, 180);
        p.addRoundRect(bottomRect, new float[]{0, 0, lap / 4, lap / 4, lap / 4, lap / 4, 0, 0}, Path.Direction.CW);
        p.setFillType(Path.FillType.EVEN_ODD);
        canvas.drawPath(p, pProBack);

        canvas.drawArc(bigArc, 90, 180, false, pLine);
        canvas.drawArc(smallArc, 90, 180, false, pLine);

        // Starts with the tick pointing straight down and turns 1 degree clockwise per tick;
        // Java's remainder is negative for negative i, which is why -5 is tested as well as 5.
        for (int i = -90; i <= 90; i++) {
            if (i % 10 == 0) {
                if (i % 90 == 0) {
                    canvas.drawLine(0, radius - 2 * lap, 0, 0, pLine);
                }
                canvas.drawLine(0, radius, 0, radius - lap, pLine);
                canvas.drawText(String.valueOf(Math.abs(i)), 0, pTextSmall.getTextSize() + radius, pTextSmall);
                canvas.drawText(String.valueOf(90 - Math.abs(i)), 0, radius - lap - pTextSmall.getTextSize() / 4, pTextSmall);
            } else if (i % 10 == 5 || i % 10 == -5) {
                canvas.drawLine(0, radius, 0, radius - lap / 1.5f, pLine);
            } else {
                canvas.drawLine(0, radius, 0, radius - lap / 2, pLine);
            }
            canvas.rotate(1, 0, 0);
        }

        // The loop turns 181 times; taking one back leaves 180, so the extra angle - 90 gives a
        // net angle + 90.
        canvas.rotate(-1, 0, 0);
        // With net angle + 90 the plumb line lies on the tick drawn for i equal to angle, whose
        // outer label is |angle| for angle in -90..90.
        canvas.rotate(angle - 90);

        canvas.drawLine(0, 0, 0, radius - lap, pLine);
        // The bob bitmap is stretched to a lap-wide box at the outer end of the line.
        canvas.drawBitmap(bmpPlumb, null, new RectF(-lap / 2, radius - 2 * lap, lap / 2, radius), pBitmap);
    }

    /**
     * Frame view: a fixed dashed crosshair and a rectangle plus red crosshair that turn with the
     * tilt.
     */
    public void drawFrameMode(Canvas canvas) {

        float tx_new = getMeasuredWidth() / 2f;
        float ty_new = getMeasuredHeight() / 2f;

        float lapX_new = tx_new / 3;
        float lapY_new = ty_new / 3;
        float gapX = getMeasuredWidth() / 30f;
        float gapY = getMeasuredHeight() / 50f;

        canvas.drawRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), pBack);

        float angle;
        if (mX >= 0) {
            angle = getAngle(mX, mY) - 90;
        } else {
            angle = -(getAngle(mX, mY) + 90);
        }

        //when the sensor vector is close to zero
        if (Math.abs(Math.sqrt(Math.pow(mX, 2) + Math.pow(mY, 2))) < 0.3f) {
            angle = 0;
        }

        String angleCW;
        if (angle < -180) {
            angleCW = df.format(Math.abs(angle + 360));
        } else {
            angleCW = df.format(Math.abs(angle));
        }

        String angleCCW;
        if (angle < -180) {
            angleCCW = df.format(270 - (Math.abs(angle)));
        } else {
            angleCCW = df.format(90 - (Math.abs(angle)));
        }

        canvas.rotate(90, 0, 0);
        //canvas draw direction : left to right
        canvas.drawText(angleCW, tx_new * 0.5f, pTextRedBig.getTextSize() - tx_new * 2, pTextRedBig);
        canvas.drawText(angleCCW, tx_new * 0.5f, pTextRedBig.getTextSize() + pTextRedSmall.getTextSize() - tx_new * 2, pTextRedSmall);
        canvas.rotate(-90, 0, 0);

        // Origin moves to the view centre so the crosshair and the rectangle rotate about it.
        canvas.translate(tx_new, ty_new);

        float[] intervalX = new float[]{gapX, gapX};
        // A phase of half a dash shifts the pattern by half a dash along the line.
        DashPathEffect frameDashPathX = new DashPathEffect(intervalX, gapX / 2);
        float[] intervalY = new float[]{gapY, gapY};
        DashPathEffect frameDashPathY = new DashPathEffect(intervalY, gapY / 2);

        // Path effects stay on the Paint after this method, and each draw below sets its own
        // before use.
        pFrame.setPathEffect(frameDashPathX);
        Path path1 = new Path();
        path1.moveTo(-tx_new, 0);
        path1.lineTo(tx_new, 0);
        canvas.drawPath(path1, pFrame);

        pFrame.setPathEffect(frameDashPathY);
        Path path2 = new Path();
        path2.moveTo(0, -ty_new);
        path2.lineTo(0, ty_new);
        canvas.drawPath(path2, pFrame);

        // Uses the same angle as the pendulum view, turned back 90 degrees.
        canvas.rotate(angle - 90);

        // Width comes from the half height and height from the half width, so after the -90 degree
        // turn at angle 0 the rectangle lines up with the screen's proportions at two thirds of
        // its size.
        RectF middleRect = new RectF(-ty_new + lapY_new, tx_new - lapX_new, ty_new - lapY_new, -tx_new + lapX_new);
        Path p = new Path();
        p.addRect(middleRect, Path.Direction.CCW);
        // INVERSE_WINDING fills everything outside the rectangle, shading the area around it
        // rather than inside.
        p.setFillType(Path.FillType.INVERSE_WINDING);
        canvas.drawPath(p, pProBack);
        canvas.drawRect(middleRect, pLine);

        float[] intervalXRed = new float[]{gapX, gapX};   //{线段长,间隔长,}
        DashPathEffect frameDashPathXRed = new DashPathEffect(intervalXRed, 0);  //起点
        float[] intervalYRed = new float[]{gapY, gapY};
        DashPathEffect frameDashPathYRed = new DashPathEffect(intervalYRed, gapY);

        // The horizontal red line uses the Y dash length because at angle 0 it has been turned
        // onto the screen's vertical.
        pFrameRed.setPathEffect(frameDashPathYRed);
        Path path3 = new Path();
        // Red lines run 1.5 times the half size so they still cross the screen when tilted.
        path3.moveTo(-ty_new * 1.5f, 0);
        path3.lineTo(ty_new * 1.5f, 0);
        canvas.drawPath(path3, pFrameRed);

        pFrameRed.setPathEffect(frameDashPathXRed);
        Path path4 = new Path();
        path4.moveTo(0, -tx_new * 1.5f);
        path4.lineTo(0, tx_new * 1.5f);
        canvas.drawPath(path4, pFrameRed);

    }

    /**
     * Inclination view: shows mY as degrees and as a grade, with red shapes whose outline changes
     * with the slope.
     */
    public void drawInclinationMode(Canvas canvas) {

        float tx_new = getMeasuredWidth() / 2f;
        float ty_new = getMeasuredHeight() / 2f;
        float length = Math.min(tx_new, ty_new) * 0.7f;

        canvas.drawRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), pBack);

        // Only mY is used here even though setSensorValue also rewrites mX in this mode.
        String angle = df.format(mY);
        // Grade is tan of the angle; 45 degrees gives tan 1 and prints as 100.0%.
        String percent = dfp.format(Math.tan(Math.toRadians(mY)));

        canvas.rotate(90, 0, 0);
        //canvas draw direction : left to right
        canvas.drawText(angle, tx_new * 0.5f, pTextRedBig.getTextSize() - tx_new * 2, pTextRedBig);
        canvas.drawText(percent, tx_new * 0.5f, pTextRedBig.getTextSize() + pTextRedSmall.getTextSize() - tx_new * 2, pTextRedSmall);
        canvas.rotate(-90, 0, 0);

        canvas.translate(tx_new, ty_new);

        // Both returned paths are drawn with the same translucent red.
        Path[] p = setInclineDirectionPath(mY, length);
        canvas.drawPath(p[0], pTransRed);
        canvas.drawPath(p[1], pTransRed);
    }

    /**
     * Half-dial reading the direction from a reference point to the last touch.
     */
    private void drawTouch180Mode(Canvas canvas) {

        int tx = getMeasuredWidth();
        int ty_new = getMeasuredHeight() / 2;

        float radius = (int) Math.round(Math.min(tx, ty_new) * 0.95);
        float lap = (int) radius / 6;     //距中央间隔6等份

        /**
         * redrawn The Point(touchX, touchY) move to the middle of the most right point of protractor
         */
        mReX = mTouchX - lap;
        // mReX is measured from x = lap and mReY from the vertical middle, before any canvas
        // transform.
        mReY = mTouchY - ty_new;

        canvas.drawRect(0, 0, tx, getMeasuredHeight(), pBack);

        // getAngle measures from the +y axis (down on screen); the sign is flipped for touches on
        // or left of the reference so it runs -180..180.
        float angle = getAngle(mReX, mReY);
        if (mReX <= 0) angle = -angle;

        String angleCW, angleCCW;

        // Values are rounded to one decimal with round(v*10)/10; mReX = 100, mReY = -100 gives
        // angle 135, so angleCW is 45 and angleCCW is 135.
        angleCW = Math.round((180 - angle) * 10) / 10f + "˚";
        if (angle < 0) {
            angleCCW = Math.round((360 + angle) * 10) / 10f + "˚";
        } else {
            angleCCW = Math.round(angle * 10) / 10f + "˚";
        }

        canvas.rotate(90, 0, 0);
        // In the rotated frame, y = textSize - width lands the text near the right edge of the
        // screen.
        canvas.drawText(angleCW, tx * 0.25f, pTextRedBig.getTextSize() - tx, pTextRedBig);
        canvas.drawText(angleCCW, tx * 0.25f, pTextRedBig.getTextSize() + pTextRedSmall.getTextSize() - tx, pTextRedSmall);
        canvas.rotate(-90, 0, 0);

        canvas.translate(tx / 2 - radius / 2, ty_new);

        // The marker is drawn after the translate, so it sits at the touch offsets from the
        // translated origin.
        canvas.drawCircle(mReX, mReY, lap / 4, pTransRed);

        // drawProtractor180 returns with the canvas turned 180 degrees.
        drawProtractor180(canvas, radius, lap);

        // Net turn is 360 - angle, which swings the arrow tip at (0, radius) toward (mReX, mReY).
        canvas.rotate(180 - angle, 0, 0);
        drawArrow(canvas, lap, radius);

    }

    /**
     * Full-circle dial centred on the view, pointing at the last touch.
     */
    private void drawTouch360Mode(Canvas canvas) {
        int tx = getMeasuredWidth();
        int ty = getMeasuredHeight() / 2;    // /2 is important!

        // tx / 2 is integer division before scaling, so odd widths lose half a pixel.
        float d = (int) Math.round(tx / 2 * 0.95);
        float lap = (int) d / 6;        // separate into  6 segments

        // Touch offsets are relative to the dial centre.
        mReX = mTouchX - tx / 2;
        mReY = mTouchY - ty;

        canvas.drawRect(0, 0, tx, getMeasuredHeight(), pBack);

        // Flipping for touches on the right makes angle -180..180, with -180 meaning straight up.
        float angle = getAngle(mReX, mReY);
        if (mReX >= 0) angle = -angle;

        // Touch straight above gives 0 and 360; touch to the right gives angle -90, so angleCW is
        // 90 and angleCCW is 270.
        String angleCW = df.format(180 + angle);
        String angleCCW = df.format(180 - angle);

        // No rotation here: the readouts are drawn upright in the top-left area.
        canvas.drawText(angleCW, tx * 0.25f, pTextRedBig.getTextSize(), pTextRedBig);
        canvas.drawText(angleCCW, tx * 0.25f, pTextRedBig.getTextSize() + pTextRedSmall.getTextSize(), pTextRedSmall);

        canvas.translate(tx / 2, ty);

        canvas.drawCircle(mReX, mReY, lap / 4, pTransRed);

        drawProtractor360(canvas, d, lap);
        // drawProtractor360 leaves a full 360 degree turn, so only angle remains and the arrow
        // points at the touch.
        canvas.rotate(angle, 0, 0);

        drawArrow(canvas, lap, d);
    }

    /**
     * Half-dial whose arrow follows mX, which setSensorValue has mapped into 0..360 for this mode.
     */
    private void drawPlaneAngle180Mode(Canvas canvas) {

        int tx = getMeasuredWidth();
        int ty_new = getMeasuredHeight() / 2;

        float radius = (int) Math.round(Math.min(tx, ty_new) * 0.95);
        float lap = (int) radius / 6;     //距中央间隔6等份

        canvas.drawRect(0, 0, tx, getMeasuredHeight(), pBack);

        float angle = mX;

        // angleCW is mX rounded to one decimal.
        String angleCW = Math.round(mX * 10) / 10f + "˚";
        String angleCCW;

        // Past 180 the counter reading wraps: mX = 330 gives 540 - 330 = 210.
        if (angle <= 180) {
            angleCCW = Math.round((180 - mX) * 10) / 10f + "˚";
        } else {
            angleCCW = Math.round((540 - mX) * 10) / 10f + "˚";
        }

        canvas.rotate(90, 0, 0);
        //canvas draw direction : left to right
        canvas.drawText(angleCW, tx * 0.25f, pTextRedBig.getTextSize() - tx, pTextRedBig);
        canvas.drawText(angleCCW, tx * 0.25f, pTextRedBig.getTextSize() + pTextRedSmall.getTextSize() - tx, pTextRedSmall);
        canvas.rotate(-90, 0, 0);

        canvas.translate(tx / 2 - radius / 2, ty_new);

        drawProtractor180(canvas, radius, lap);
        // Together with the 180 left by drawProtractor180, the arrow lands on the tick numbered mX
        // counted clockwise from the top.
        canvas.rotate(mX, 0, 0);
        drawArrow(canvas, lap, radius);
    }

    /**
     * Full-circle dial driven by mX instead of touch; d and lap are integers here, so lap is
     * rounded down.
     */
    private void drawPlaneAngle360Mode(Canvas canvas) {

        int tx = getMeasuredWidth();
        int ty = getMeasuredHeight() / 2;    // /2 is important!

        int d = (int) Math.round(tx / 2 * 0.95);
        int lap = d / 6;        // separate into  6 segments

        canvas.drawRect(0, 0, tx, getMeasuredHeight(), pBack);

        float angle;
        // Maps mX into -360..0; mX = 90 becomes -270, so angleCW is 90 and angleCCW is 270.
        if (mX > 0) {
            //if positive, subtract 360 degree
            angle = mX - 360;
        } else {
            angle = mX;
        }

        String angleCW = df.format(360 + angle);
        String angleCCW = df.format(-angle);

        canvas.drawText(angleCW, tx * 0.25f, pTextRedBig.getTextSize(), pTextRedBig);
        canvas.drawText(angleCCW, tx * 0.25f, pTextRedBig.getTextSize() + pTextRedSmall.getTextSize(), pTextRedSmall);

        canvas.translate(tx / 2, ty);

        drawProtractor360(canvas, d, lap);
        // The 360 degree turn from the scale cancels out, and mX - 180 puts the arrow on the
        // clockwise tick for mX since the tip points down at rotation 0.
        canvas.rotate(mX - 180, 0, 0);

        drawArrow(canvas, lap, d);
    }

    /**
     * Appends a kite with its tip at (0, d) and a small base of size lap/6 around the origin; it
     * adds to mPathArrow, so the path must be reset between arrows.
     */
    public void setArrowPath(float lap, float d) {
        mPathArrow.moveTo(0, d);
        mPathArrow.lineTo(lap / 6, 0);
        mPathArrow.lineTo(0, -lap / 6);
        mPathArrow.lineTo(-lap / 6, 0);
        mPathArrow.close();
    }

    /**
     * Builds two quadrilaterals of half-size length, offset up and down by temp_Y, whose top
     * (angle >= 0) or bottom (angle < 0) edge narrows as the slope grows.
     */
    public Path[] setInclineDirectionPath(float angle, float length) {

        Path p[] = new Path[]{
                new Path(),
                new Path()};

        float temp_x;
        // Narrowing grows linearly up to 30 degrees, where the narrowed edge meets at a point.
        if (Math.abs(angle) <= 30) {
            temp_x = Math.abs(angle) * length / 30;
        } else {
            temp_x = length;
        }

        // Vertical spread grows from 0 at 30 degrees to length/2 at 60 degrees; with length 100
        // and angle 45, temp_x is 100 and temp_Y is 25.
        float temp_Y = 0;
        if (Math.abs(angle) > 30 && Math.abs(angle) <= 60) {
            temp_Y = length / 2 * (Math.abs(angle) - 30) / 30;
        } else if (Math.abs(angle) <= 30) {
            temp_Y = 0;
        } else if (Math.abs(angle) > 60) {
            temp_Y = length / 2;
        }

        // Positive slopes narrow the top edge and negative slopes the bottom; p[0] is shifted down
        // by temp_Y and p[1] up.
        if (angle >= 0) {
            p[0].moveTo(length - temp_x, -length + temp_Y);
            p[0].lineTo(-length + temp_x, -length + temp_Y);
            p[0].lineTo(-length, length + temp_Y);
            p[0].lineTo(length, length + temp_Y);
            p[0].close();

            p[1].moveTo(length - temp_x, -length - temp_Y);
            p[1].lineTo(-length + temp_x, -length - temp_Y);
            p[1].lineTo(-length, length - temp_Y);
            p[1].lineTo(length, length - temp_Y);
            p[1].close();
        } else if (angle < 0) {
            p[0].moveTo(length, -length + temp_Y);
            p[0].lineTo(-length, -length + temp_Y);
            p[0].lineTo(-length + temp_x, length + temp_Y);
            p[0].lineTo(length - temp_x, length + temp_Y);
            p[0].close();

            p[1].moveTo(length, -length - temp_Y);
            p[1].lineTo(-length, -length - temp_Y);
            p[1].lineTo(-length + temp_x, length - temp_Y);
            p[1].lineTo(length - temp_x, length - temp_Y);
            p[1].close();
        }
        return p;
    }

    /**
     * Builds, draws and then resets the shared arrow path, so each call draws one arrow in the
     * canvas's current rotation.
     */
    public void drawArrow(Canvas canvas, float lap, float d) {
        setArrowPath(lap, d);
        canvas.drawPath(mPathArrow, pTransRed);
        mPathArrow.reset();
    }

    /**
     * get the angle between point(X, Y) and axis Y,
     * in degrees from 0 to 180
     */
    public float getAngle(float x, float y) {
        // acos of y over the vector length gives 0 for a vector along +y and 180 along -y; the
        // sign of x is dropped, so callers restore it.
        return (float) (Math.toDegrees(Math.acos(y / (float) Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2)))));
    }

    /**
     * Stores values only; it does not invalidate, so the view shows them on its next draw. In
     * touch modes the values are ignored.
     */
    public void setSensorValue(float x, float y, float z) {

        /**
         * in MODE_INCLINATION, MODE_PLANE_ANGLE_180 and MODE_PLANE_ANGLE_360
         * x is converted to a positive angle
         */
       if (mMode == MODE_INCLINATION || mMode == MODE_PLANE_ANGLE_180 || mMode == MODE_PLANE_ANGLE_360) {
            // Maps x to 0..360: x = 30 becomes 330 and x = -30 becomes 30.
            if (x >= 0) {
                mX = 360 - x;
            } else {
                mX = -x;
            }
            mY = y;
            mZ = z;
        } else if (mMode == MODE_PLUMB || mMode == MODE_FRAME) {
            mX = x;
            mY = y;
            mZ = z;
        }

    }

    /**
     * Switching to a touch mode sets a starting touch point from the current size, so it is only
     * placed as intended once the view has been laid out.
     */
    public void setMode(int mode) {
        this.mMode = mode;

        // Start at 85% of the width on the vertical middle.
        if (mMode == MODE_TOUCH_180) {
            mTouchX = getWidth() - getWidth() * 0.15f;
            mTouchY = getHeight() / 2f;
        } else if (mMode == MODE_TOUCH_360) {
            // Start half a width above the centre, straight up from the 360 dial's centre, which
            // reads 0.
            mTouchX = getWidth() / 2f;
            mTouchY = getHeight() / 2f - getWidth() / 2f;
        }

    }

    /**
     * Colours are applied right away; they show on the next draw.
     */
    public void setTheme(String theme) {
        mTheme = theme;
        applyThemeColor();
    }

    public void setCameraOn (boolean cameraOn) {
        mCameraOn = cameraOn;
        applyThemeColor();
    }

    /**
     * Reads mTheme with equals, so setTheme must have been given a non-null value before this runs
     * from either setter.
     */
    private void applyThemeColor() {

        Resources r = this.getResources();

        // With the camera on, the background takes the trance colour while lines and text still
        // follow the theme.
        if (mCameraOn) {
            pBack.setColor(r.getColor(R.color.trance));
            if (mTheme.equals("dark")) {
                pLine.setColor(r.getColor(R.color.grey_200));
                pTextSmall.setColor(r.getColor(R.color.grey_200));
                pFrame.setColor(r.getColor(R.color.grey_200));
            } else {
                pLine.setColor(r.getColor(R.color.grey_800));
                pTextSmall.setColor(r.getColor(R.color.grey_800));
                pFrame.setColor(r.getColor(R.color.grey_800));
            }
        } else {
            if (mTheme.equals("dark")) {
                pBack.setColor(r.getColor(R.color.grey_800));
                pLine.setColor(r.getColor(R.color.grey_200));
                pTextSmall.setColor(r.getColor(R.color.grey_200));
                pFrame.setColor(r.getColor(R.color.grey_200));
            } else {
                pBack.setColor(r.getColor(R.color.grey_200));
                pLine.setColor(r.getColor(R.color.grey_800));
                pTextSmall.setColor(r.getColor(R.color.grey_800));
                pFrame.setColor(r.getColor(R.color.grey_800));
            }
        }
    }

    /**
     * Right-facing half-dial of 181 ticks; it leaves the canvas turned 180 degrees for the caller.
     */
    private void drawProtractor180(Canvas canvas, float radius, float lap) {
        RectF bigArc = new RectF(-radius, -radius, radius, radius);
        RectF middleArc = new RectF(-radius + 1.5f * lap, -radius + 1.5f * lap, radius - 1.5f * lap, radius - 1.5f * lap);
        RectF smallArc = new RectF(-lap, -lap, lap, lap);
        RectF bottomRect = new RectF(-lap / 2, -radius, 0, radius);
        Path p = new Path();
        // Arcs from -90 with a 180 sweep cover the right half; the strip on the straight edge
        // closes the shaded shape.
        p.addArc(bigArc, -90, 180);
        p.addArc(middleArc, -90, 180);
        p.addArc(smallArc, -90, 180);
        p.addRoundRect(bottomRect, new float[]{lap / 4, lap / 4, 0, 0, 0, 0, lap / 4, lap / 4}, Path.Direction.CW);
        p.setFillType(Path.FillType.EVEN_ODD);

        canvas.drawPath(p, pProBack);
        canvas.drawArc(bigArc, -90, 180, false, pLine);
        canvas.drawArc(smallArc, -90, 180, false, pLine);

        // The first tick points straight up and each step turns 1 degree clockwise, so tick i sits
        // i degrees clockwise from the top.
        for (int i = 0; i <= 180; i++) {
            if (i % 10 == 0) {
                if (i % 90 == 0) {
                    canvas.drawLine(0, 0, 0, 2 * lap - radius, pLine);
                    canvas.drawLine(0, -radius, 0, -radius + lap - pTextSmall.getTextSize(), pLine);
                    // At 90 only one label fits, since both scales read 90 there.
                    if (i == 90) {
                        canvas.drawText(String.valueOf(i), 0, -radius + lap + pTextSmall.getTextSize() * 1, pTextSmall);
                    } else {
                        canvas.drawText(String.valueOf(i), 0, -radius + lap + pTextSmall.getTextSize() * 0.5f, pTextSmall);
                        canvas.drawText(String.valueOf(180 - i), 0, -radius + lap + pTextSmall.getTextSize() * 1.5f, pTextSmall);
                    }
                } else {
                    canvas.drawLine(0, -radius, 0, -radius + lap - pTextSmall.getTextSize(), pLine);
                    canvas.drawText(String.valueOf(i), 0, -radius + lap + pTextSmall.getTextSize() * 0.5f, pTextSmall);
                    canvas.drawText(String.valueOf(180 - i), 0, -radius + lap + pTextSmall.getTextSize() * 1.5f, pTextSmall);
                }
            } else if (i % 10 == 5) {
                canvas.drawLine(0, -radius, 0, -radius + lap / 2, pLine);
            } else {
                canvas.drawLine(0, -radius, 0, -radius + lap / 4, pLine);
            }

            // Rotation accumulates across iterations, 181 in all.
            canvas.rotate(1, 0, 0);
        }
        // Undoes the extra turn after the last tick, leaving a net 180 degrees.
        canvas.rotate(-1, 0, 0);
    }

    /**
     * Full dial with 360 ticks and two labels per 10 degrees; it leaves a net 360 degree turn, so
     * callers need not undo it.
     */
    private void drawProtractor360(Canvas canvas, float d, float lap) {
        RectF bigArc = new RectF(-d, -d, d, d);
        RectF middleArc = new RectF(-d + 1.7f * lap, -d + 1.7f * lap, d - 1.7f * lap, d - 1.7f * lap);
        RectF smallArc = new RectF(-lap, -lap, lap, lap);
        Path p = new Path();
        p.addArc(bigArc, -90, 360);
        p.addArc(middleArc, -90, 360);
        p.addArc(smallArc, -90, 360);
        p.setFillType(Path.FillType.EVEN_ODD);

        canvas.drawPath(p, pProBack);
        canvas.drawArc(bigArc, -90, 360, false, pLine);
        canvas.drawArc(smallArc, -90, 360, false, pLine);

        // Each tick is drawn straight up and then the canvas turns 1 degree clockwise, so tick i
        // is i degrees clockwise from the top.
        for (int i = 0; i < 360; i++) {
            if (i % 10 == 0) {     //every 10 degree
                if (i % 90 == 0) {    //every 90 degree
                    canvas.drawLine(0, 0, 0, 2.5f * lap - d, pLine);
                    canvas.drawLine(0, -d, 0, -d + lap - pTextSmall.getTextSize(), pLine);

                    // At 0 and 180 both scales read the same, so a single label is drawn one text
                    // height lower.
                    if (i == 0 || i == 180) {
                        canvas.drawText(String.valueOf(i), 0, -d + lap + pTextSmall.getTextSize() * 1, pTextSmall); // 0° 180° one line
                    } else {
                        canvas.drawText(String.valueOf(i), 0, -d + lap + pTextSmall.getTextSize() * 0.5f, pTextSmall);
                        canvas.drawText(String.valueOf(360 - i), 0, -d + lap + pTextSmall.getTextSize() * 1.5f, pTextSmall);
                    }
                } else {
                    canvas.drawLine(0, -d, 0, -d + lap - pTextSmall.getTextSize(), pLine);
                    canvas.drawText(String.valueOf(i), 0, -d + lap + pTextSmall.getTextSize() * 0.5f, pTextSmall);
                    canvas.drawText(String.valueOf(360 - i), 0, -d + lap + pTextSmall.getTextSize() * 1.5f, pTextSmall);
                }
            } else if (i % 10 == 5) {   //every 5 degree
                canvas.drawLine(0, -d, 0, -d + lap / 2, pLine);
            } else {   //every 1 degree
                canvas.drawLine(0, -d, 0, -d + lap / 4, pLine);
            }

            // After 360 turns the orientation matches the state before the loop.
            canvas.rotate(1, 0, 0);
        }
    }
}
