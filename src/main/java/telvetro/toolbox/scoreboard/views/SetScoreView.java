/*
 * A view that draws a horizontally centered row of grey discs, one per set, with smaller red discs
 * laid over the first mSetScore of them. onMeasure stores the size and recomputes the disc radius
 * through setNumberOfSets, and onDraw uses that radius to lay out the row.
 */
package telvetro.toolbox.scoreboard.views;

import abc.toolboxfree.R;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class SetScoreView extends View {

    private final String TAG = getClass().getSimpleName();
    
    private Paint offPaint;
    private Paint onPaint;
    private float mRadius;
    private int mWidth;
    private int mHeight;
    private int mNumberOfSets = 1;
    private int mSetScore = 0;
    
    public SetScoreView(Context context) {
        super(context);
        initSetScoreView();
    }
    public SetScoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSetScoreView();
    }
    public SetScoreView(Context context, AttributeSet ats, int defaultStyle) {
        super(context, ats, defaultStyle);
        initSetScoreView();
    }

    private void initSetScoreView() {
        setFocusable(true);

        Resources r = this.getResources();

        offPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        offPaint.setStyle(Paint.Style.FILL);
        offPaint.setColor(r.getColor(R.color.grey_600));

        onPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        onPaint.setStyle(Paint.Style.FILL);
        onPaint.setColor(r.getColor(R.color.red_500));
    }

    @Override
    protected void onMeasure(int wMeasureSpec, int hMeasureSpec) {
        // Both dimensions take the spec size whatever the mode, so the view fills the space its
        // parent offers.
        int measuredHeight = measureHeight(hMeasureSpec);
        int measuredWidth = measureWidth(wMeasureSpec);

        mWidth = measuredWidth;
        mHeight = measuredHeight;
        setNumberOfSets(mNumberOfSets);
        
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    private int measureHeight(int measureSpec) {
        return MeasureSpec.getSize(measureSpec);
    }

    private int measureWidth(int measureSpec) {
        return MeasureSpec.getSize(measureSpec);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Moving the origin to the left end of a row 2·r·n wide, at mid height, centers the row.
        // For example, width 600, height 100 and three sets give r = 50 and origin x = 150, with
        // disc centers at 200, 300 and 400.
        canvas.translate(mWidth/2-mRadius*mNumberOfSets, mHeight/2);
        
        for(int i=0; i<mNumberOfSets; i++) {
            // Grey discs use 0.8 of the slot radius and red ones 0.6, so each red dot sits inside
            // its grey disc with a margin.
            canvas.drawCircle(2*mRadius*i+mRadius, 0, mRadius*0.8f, offPaint); }
        for(int i=0; i<mSetScore; i++) {
            canvas.drawCircle(2*mRadius*i+mRadius, 0, mRadius*0.6f, onPaint); }
    }

    public void setNumberOfSets(int numberOfSets) {
        mNumberOfSets = numberOfSets;
        // Each set gets a square slot: the radius is half the smaller of height and the width
        // divided by the set count (integer division). numberOfSets must be at least 1.
        mRadius = (float) Math.min(mWidth/mNumberOfSets, mHeight)/2;
    }

    public void setSetScore(int setScore) {
        mSetScore = setScore;
    }
}
