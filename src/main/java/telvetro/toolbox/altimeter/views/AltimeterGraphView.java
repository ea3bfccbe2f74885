/*
 * Draws a line graph of altitude samples, taken as meters, inside a dashed grid with labelled
 * axes. setUnit must be called with a non-null unit before setGraphData and before the first draw,
 * because both convert every sample through convertValueByUnit. setGraphData keeps the list, finds
 * its converted minimum and maximum and picks a y step. onMeasure sizes the plot area and the
 * paints, and onDraw derives a rounded bottom label and plots one point per sample. setGraphData
 * does not request a redraw itself.
 */
package telvetro.toolbox.altimeter.views;

import abc.toolboxfree.R;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;

import telvetro.helper.Static;

public class AltimeterGraphView extends View{
	private final String TAG = this.getClass().getSimpleName();
	
	/**
	 * Width and height are split into twentieths; the plot area is graphW by graphH, which is 16.5
	 * by 18 of these units, leaving room for the y labels and the unit text.
	 */
	private float unitW;
	private float unitH;
	private float graphW;
	private float graphH;
	
	private float scale;
	/**
	 * setGraphData replaces this reference with the caller's list rather than copying it.
	 */
	private ArrayList<Float> items = new ArrayList<Float>();
	
	private float maxValue = 0;		// 取得最大的meter值
	private float minValue = 0;		// 取得最小的meter值
	
	private Paint axisPaint;		
	private Paint axisDashPaint;
	private Paint valuePaint;
	private Paint textPaint;
	private String mUnit;
	private String mTheme;
	
	public AltimeterGraphView(Context context) {
		super(context);
		initView();
	}

	public AltimeterGraphView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public AltimeterGraphView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		initView();
	}
	
	private void initView(){
		setFocusable(true);
		
		Resources r = getResources();
		
		axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		axisPaint.setColor(Color.WHITE);
		axisPaint.setStyle(Style.STROKE);
		
		DashPathEffect dashPath = new DashPathEffect(new float[]{5,5}, 2);
		axisDashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		axisDashPaint.setColor(Color.WHITE);
		axisDashPaint.setStyle(Style.STROKE);
		axisDashPaint.setPathEffect(dashPath);
		
		valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		valuePaint.setColor(r.getColor(R.color.red_500));
		valuePaint.setStyle(Style.FILL);
		
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(Color.WHITE);
		textPaint.setStyle(Style.FILL_AND_STROKE);
	}
	
	@Override
	protected void onMeasure(int wMeasureSpec, int hMeasureSpec) {
		int width, height;
		width = measureWidth(wMeasureSpec);
		height = measureHeight(hMeasureSpec);
		
		// Example: a 600 x 400 view gives unitW 30 and unitH 20, so graphW = 600 - 105 = 495 and
		// graphH = 400 - 40 = 360, matching the rectangle drawFrame draws.
		unitW = width/20f;
		unitH = height/20f;
		graphW = width - (unitW*3.5f);
		graphH = height - (unitH*2f);
		
		// width/30 is integer division, so a 600-pixel-wide view gives text size 20.
		textPaint.setTextSize(width/30);
		
		float lineWidth = width*0.0025f;
		valuePaint.setStrokeWidth(width*0.004f);
		axisPaint.setStrokeWidth(lineWidth);
		axisDashPaint.setStrokeWidth(lineWidth);
		
		setMeasuredDimension(width, height);
	}
	
	/**
	 * Both helpers return the spec size whatever its mode, so wrap_content takes all the space the
	 * parent offers.
	 */
	private int measureWidth(int measureSpec) {
        return MeasureSpec.getSize(measureSpec);
    }

    private int measureHeight(int measureSpec) {
        return MeasureSpec.getSize(measureSpec);
    }

	@SuppressLint("DrawAllocation")
	@Override
	public void onDraw(Canvas canvas) {
		float unitX;		// 圖表x軸每單位長度
		float unitY;		// 圖表y軸每單位長度
		float bottomValue;
		float tempScale = scale;
		float graphUnitW = graphW/5f;
		float graphUnitH = graphH/6f;
		// Scale 0 means no data yet or all samples equal; a step of 1 avoids dividing by zero in
		// unitY and calBottomValue.
		if(scale == 0) tempScale = 1;
		
		bottomValue = calBottomValue(minValue, (int)tempScale);
		// Sample i sits at i*graphW/300, so 300 samples span the frame width.
		unitX = graphW/300f;
		// Six steps of tempScale fill the height; with scale 10 each unit of altitude is graphH/60
		// pixels.
		unitY = (graphH/tempScale)/6f;
		
		float pointRadius = unitW/15f;
		
		// Moves the origin to the plot's top-left corner, so later drawing uses plot coordinates
		// with y growing downward.
		canvas.translate(unitW*2.5f, unitH);
		
		drawGraphFrame(canvas, graphUnitH, graphUnitW, bottomValue, tempScale);
		drawGraphData(canvas, unitX, unitY, bottomValue, pointRadius);
	}

	/**
	 * 畫表框
	 * @param canvas
	 * @param graphUnitH
	 * @param graphUnitW
	 * @param bottomValue
	 * @param tempScale
	 */
	private void drawGraphFrame(Canvas canvas, float graphUnitH, float graphUnitW, float bottomValue, float tempScale){
		// 畫矩形
		canvas.drawRect(0, 0, unitW*16.5f, unitH*18f, axisPaint);
		
		// 水平正虛線
		for(int i=0; i<5; i++){
			Path path = new Path();
			path.moveTo(0, (i+1)*graphUnitH);
			path.lineTo(unitW*16.5f, (i+1)*graphUnitH);
			canvas.drawPath(path, axisDashPaint);
		}
		// 垂直正虛線
		for(int i=0; i<4; i++){
			Path path = new Path();
			path.moveTo((i+1)*graphUnitW, unitH*18f);
			path.lineTo((i+1)*graphUnitW, 0);
			canvas.drawPath(path, axisDashPaint);
		}
		
		// y軸文字
		textPaint.setTextAlign(Align.RIGHT);
		// Row i is labelled bottomValue + (6-i)*tempScale, so the top row shows bottomValue +
		// 6*scale; a third of the text size drops each label to sit near its line.
		for(int i=0; i<7; i++)
			canvas.drawText(String.valueOf(Static.formatChangeToDecimal(((6-i)*tempScale)+bottomValue)), 
					-(unitW/4), i*graphUnitH+(textPaint.getTextSize()/3), textPaint);
		
		// x軸單位(min)
		canvas.drawText("(min)", unitW*16.5f, unitH*18f+textPaint.getTextSize(), textPaint);

		// y軸單位
		textPaint.setTextAlign(Align.LEFT);
		// Any unit other than "m" is labelled feet, matching convertValueByUnit.
		if(mUnit.equals("m"))
			canvas.drawText("(m)", 0, -textPaint.getTextSize()/3, textPaint);
		else
			canvas.drawText("(ft)", 0, -textPaint.getTextSize()/3, textPaint);
	}
	
	private void drawGraphData(Canvas canvas, float unitX, float unitY, float bottomValue, float pointRadius){
		textPaint.setTextAlign(Align.CENTER);
		if(items.size()>0){
			// 連點成圖表線
			for(int i=0; i<items.size()-1; i++){
				// Each y is graphH minus the value's height above bottomValue, so a sample equal
				// to bottomValue lies on the bottom edge.
				canvas.drawLine(unitX*(i), graphH-((convertValueByUnit(items.get(i))-bottomValue)*unitY), 
					unitX*(i+1), graphH-((convertValueByUnit(items.get(i+1))-bottomValue)*unitY), valuePaint);
			}
		
			// 畫圓點
			for(int i=0; i<items.size(); i++)
				canvas.drawCircle(unitX*(i), graphH-((convertValueByUnit(items.get(i))-bottomValue)*unitY), pointRadius, valuePaint);
		}
	}
	
	/**
	 * For取得圖表資料時，將受單位影響的資料轉換
	 * 
	 * @param floatValue	
	 */
	private float convertValueByUnit(float floatValue){
		float unit = 1;
		if(!mUnit.equals("m")) unit = 3.28084f;		// m轉feet之單位變換因子為3.28084
		return unit*floatValue;
	}
	
	/**
	 * 最大最小Y軸的meter值
	 */
	private void resetMinMaxValue(){
		for(int i=0; i<items.size(); i++){
			// Min and max are seeded with the first sample in setGraphData, so no value can be
			// both a new max and a new min and the else-if is enough.
			if(convertValueByUnit(items.get(i)) > maxValue)
				maxValue = convertValueByUnit(items.get(i));
			else if(convertValueByUnit(items.get(i)) < minValue)
				minValue = convertValueByUnit(items.get(i));
		}
	}
	
	/**
	 * 算出最小值適合的刻度起始值(看上去美觀)
	 * @param minValue
	 * @param scale
	 */
	private float calBottomValue(float minValue, int scale){
		// Rounds the minimum down to a multiple of scale. Example, 123.7 with scale 10: 123/50*50
		// = 100 plus (123%50)/10*10 = 20 gives 120. A negative minimum goes one step further: -7.3
		// with scale 2 gives -((7%10)/2+1)*2 = -8.
		if(minValue >= 0)
			return ((int)minValue/(scale*5))*(scale*5)+(((int)minValue%(scale*5))/scale*scale);
		else
			return -((int)Math.abs(minValue)/(scale*5))*(scale*5)-(((int)Math.abs(minValue)%(scale*5))/scale+1)*scale;
	}
	
	/**
	 * Y軸標記間隔長度
	 */
	private void resetScale() {
		float lange = maxValue-minValue;
		
		// Example: a range of 30 gives step 10, so the six grid steps cover 60 units above the
		// rounded bottom.
		if(lange == 0)
			scale = 0;
		else if(lange < 5)
			scale = 1;
		else if(lange < 10)
			scale = 2;
		else if(lange < 25)
			scale = 5;
		else if(lange < 50)
			scale = 10;
		else if(lange < 100)
			scale = 20;
		else if(lange < 200)
			scale = 50;
		else if(lange < 500)
			scale = 100;
		else if(lange < 1000)
			scale = 200;
		else if(lange < 2000)
			scale = 500;
		else if(lange < 5000)
			scale = 1000;
		else if(lange < 10000)
			scale = 2000;
		else
			scale = 3000;
	}
	
	public void setGraphData(ArrayList<Float> items){
		this.items = items;
		// An empty list leaves min, max and scale from any earlier data.
		if(this.items.size()>0){
			minValue = convertValueByUnit(this.items.get(0));
			maxValue = convertValueByUnit(this.items.get(0));

			resetMinMaxValue();
			resetScale();
		}
	}
	
	public void setTheme(String theme){
		this.mTheme = theme;
		
		Resources r =getResources();
		Log.d(TAG, "mTheme = " + mTheme);
		// Only "dark" selects the light grey; any other value gets dark grey, and the red data
		// paint keeps its colour in both.
		if(mTheme.equals("dark")){
			axisPaint.setColor(r.getColor(R.color.grey_200));
			axisDashPaint.setColor(r.getColor(R.color.grey_200));
			textPaint.setColor(r.getColor(R.color.grey_200));
		}
		else{
			axisPaint.setColor(r.getColor(R.color.grey_800));
			axisDashPaint.setColor(r.getColor(R.color.grey_800));
			textPaint.setColor(r.getColor(R.color.grey_800));
		}
	}
	
	public void setUnit(String unit){
		this.mUnit = unit;
	}
}
