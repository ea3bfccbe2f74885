/*
 * Draws a vertical decibel meter and a history graph from a list of samples plus the max, min and
 * average values it is given. onMeasure derives every size from the width, using a unit of one
 * twentieth, and sizes the paints. onDraw paints the meter, then the graph further right, both
 * mapping 0 to 120 dB onto the graph height with 120 at the top. setValue swaps in the data and
 * requests a redraw; setTheme recolors the axis, text and fill paints.
 */
package telvetro.toolbox.decibel.views;

import abc.toolboxfree.R;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.text.DecimalFormat;
import java.util.ArrayList;

import telvetro.toolbox.decibel.object.DecibelData;

public class DecibelView extends View {

	private final String TAG = this.getClass().getSimpleName(); 
	private float levelW,levelH;
	private float graphW,graphH,graphUnitW,graphUnitH;
	private Paint axisPaint,axisDashPaint,valuePaint,textPaint,avgPaint,maxPaint,minPaint;
	private Paint graphBgPaint;
	/**
	 * Element 0 drives the meter and the left edge of the graph. While the list is empty, both
	 * areas are covered entirely by valuePaint.
	 */
	private ArrayList<DecibelData> aValues = new ArrayList<DecibelData>();
	/**
	 * Rounds to a whole number with grouping: 65.4 gives "65 dB", 1234 gives "1,234 dB".
	 */
	private DecimalFormat df = new DecimalFormat("#,##0 dB");
	private float maxValue,avgValue,minValue,mainUnit;
	private String mTheme;
	
// constructor
	public DecibelView(Context context) {
		super(context);
		initView();
	}
	public DecibelView(Context context, AttributeSet attrs)	{
	    super(context, attrs);
	    initView();
	}
	public DecibelView(Context context, AttributeSet ats, int defStyle) {
	    super(context, ats, defStyle);
	   initView();
	}
	/**
	 * Axis, dash and text colors stay at the Paint default until setTheme runs, which also
	 * replaces valuePaint's initial color.
	 */
	private void initView() {
        setFocusable(true);
		Resources r = this.getResources();
        axisPaint = new  Paint(Paint.ANTI_ALIAS_FLAG);
        axisPaint.setStyle(Paint.Style.STROKE);
        
        DashPathEffect dashPath = new DashPathEffect(new float[]{5,5}, 2);
        axisDashPaint = new  Paint(Paint.ANTI_ALIAS_FLAG);
        axisDashPaint.setStyle(Paint.Style.STROKE);
        axisDashPaint.setPathEffect(dashPath);
        
        valuePaint = new  Paint(Paint.ANTI_ALIAS_FLAG);
		valuePaint.setColor(r.getColor(R.color.red_500));
        valuePaint.setStyle(Paint.Style.FILL);
        
        textPaint = new  Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.RIGHT);
        
        maxPaint = new  Paint(Paint.ANTI_ALIAS_FLAG);
		maxPaint.setColor(r.getColor(R.color.red_500));
        maxPaint.setStyle(Paint.Style.FILL);
        maxPaint.setTextAlign(Paint.Align.RIGHT);
		
        minPaint = new  Paint(Paint.ANTI_ALIAS_FLAG);
        minPaint.setColor(r.getColor(R.color.indigo_500));
        minPaint.setStyle(Paint.Style.FILL);
        minPaint.setTextAlign(Paint.Align.RIGHT);
		
        avgPaint = new  Paint(Paint.ANTI_ALIAS_FLAG);
        avgPaint.setColor(r.getColor(R.color.orange_500));
        avgPaint.setStyle(Paint.Style.FILL);
        avgPaint.setTextAlign(Paint.Align.RIGHT);
		
        graphBgPaint = new  Paint(Paint.ANTI_ALIAS_FLAG);
        graphBgPaint.setStyle(Paint.Style.FILL);
	}
  
//measure view
    @Override 
    protected void onMeasure(int wMeasureSpec, int hMeasureSpec) { 
        int w = measureWidth(wMeasureSpec);
        int h = measureHeight(hMeasureSpec);
        
        // With w = 400 and h = 300: mainUnit is 20, the meter is 20 by 260, the graph 300 by 260,
        // and grid cells 60 by about 43.3.
        mainUnit = (float)w/20f;
        levelW = mainUnit;
        levelH = h-(mainUnit*2f);
        
        graphW = w-(mainUnit*5f);
        graphH = h-(mainUnit*2f);
        graphUnitW = graphW/5f;
        graphUnitH = graphH/6f;          
        
        textPaint.setTextSize(w/30);
        maxPaint.setTextSize(w/30);
        minPaint.setTextSize(w/30);
        avgPaint.setTextSize(w/30);
        
        float lineWidth = (float)w*0.0025f; 
        float lineWidth2 = (float)w*0.004f; 
        maxPaint.setStrokeWidth(lineWidth2);
        minPaint.setStrokeWidth(lineWidth2);
        avgPaint.setStrokeWidth(lineWidth2);
        
        valuePaint.setStrokeWidth(lineWidth);
        axisPaint.setStrokeWidth(lineWidth);
        axisDashPaint.setStrokeWidth(lineWidth);
        
		// The gradient spans y 0 to graphH in local coordinates. Both translated rectangles start
		// at that y, so they share it, with the first color at the top.
		graphBgPaint.setShader(new LinearGradient(0, 0, 0, graphH,
					new int[] { 0xFFF44336 , 0xFF76FF03 },
					null, Shader.TileMode.MIRROR));        

        setMeasuredDimension(w, h); 
    }
    
	private int measureWidth(int measureSpec) { 
	    return MeasureSpec.getSize(measureSpec); 
	} 
	private int measureHeight(int measureSpec) { 
	    return MeasureSpec.getSize(measureSpec); 
	} 

// draw view
    @Override 
     public void onDraw(Canvas canvas) { 
    	// Order matters: drawLevelMeter shifts the canvas two units right and one down without
    	// restoring it, and drawGraph adds two more units. At w = 400 the meter spans x 40 to 60
    	// and the graph 80 to 380.
    	drawLevelMeter(canvas);    	
    	drawGraph(canvas);
     }
     private void drawLevelMeter(Canvas canvas){
    	 
    	 canvas.translate(mainUnit*2.0f, mainUnit);
    	 
    	 RectF levelRect = new RectF(0,0,levelW,levelH);
    	 canvas.drawRect(levelRect,graphBgPaint);
    	 
    	 // draw level meter
    	 if (aValues.size()>0) canvas.drawRect(0,0, levelW, ((120-aValues.get(0).decibel)*graphH)/120, valuePaint);
    	 else canvas.drawRect(levelRect, valuePaint);
    	 canvas.drawRect(levelRect, axisPaint);
    	 
    	 // axis line
    	 for (int i=0; i<=6; i++){
    		 if(!(i==0 || i==6)){
    			 Path p = new Path();
        		 p.moveTo(0, i*graphUnitH);
    			 p.lineTo(mainUnit, i*graphUnitH);
    			 canvas.drawPath(p, axisDashPaint);
    		 }
    		 // y axis
    		 canvas.drawText(String.valueOf(120-(i*20)),((mainUnit*(-0.3f))),((i*graphUnitH)+(textPaint.getTextSize()*0.35f)),textPaint);
    	 } 
     }
     private void drawGraph(Canvas canvas){
    	 canvas.translate(mainUnit*2.0f, 0);
    	 // draw Gradient background
    	 RectF graphRect = new RectF(0,0, graphW, graphH);
    	 canvas.drawRect(graphRect, graphBgPaint);

    	 // draw graph
    	 if (aValues.size()>0){
    		 
    		 // The outline starts top-left, traces samples graphW / 50 apart, returns up the right
    		 // edge and closes. The fill therefore covers the area above the curve.
    		 Path p = new Path();
    		 p.moveTo(0, 0);
    		 // With fewer than 51 samples the outline then drops to the bottom and runs to the
    		 // right edge. With 10 samples the drop is at x = 10 * graphW / 50, and everything
    		 // right of it is covered.
    		 if (aValues.size()<51){
    			 for (int i=0; i<aValues.size(); i++){
        			 p.lineTo(i*graphW/50f,((120-aValues.get(i).decibel)*graphH)/120 );
        		 }
    			 p.lineTo((aValues.size()*graphW)/50f, graphH);
    			 p.lineTo(graphW, graphH);
    		 }else {
    			 // Only indexes 0 to 50 are drawn; index 50 falls exactly on the right edge.
    			 for (int i=0; i<51; i++){
        			 p.lineTo(i*graphW/50f,((120-aValues.get(i).decibel)*graphH)/120 );
        		 }
    		 }
    		 p.lineTo(graphW, 0);
    		 p.close();
    		 
        	 canvas.drawPath(p, valuePaint);
    	 }
    	 else canvas.drawRect(graphRect, valuePaint);
    	 
    	 // draw rect
    	 canvas.drawRect(graphRect, axisPaint);
    	 drawHAxis(canvas);
    	 // Five dashed rows line up with the 100 to 20 dB labels. Four verticals make five columns
    	 // of ten sample steps each.
    	 drawVAxis(canvas);
    	 
    	 // draw max avg and min line
    	 if (aValues.size()>0){
    		 // draw line
    		 canvas.drawLine(0, ((120-maxValue)*graphH)/120, graphW, ((120-maxValue)*graphH)/120, maxPaint);
        	 canvas.drawLine(0, ((120-avgValue)*graphH)/120, graphW, ((120-avgValue)*graphH)/120, avgPaint);
        	 canvas.drawLine(0, ((120-minValue)*graphH)/120, graphW, ((120-minValue)*graphH)/120, minPaint);
        	 
        	 // draw text
        	 canvas.drawText((this.getResources().getString(R.string.decibel_act_max_title))+" : "+df.format(maxValue),graphW, (((120-maxValue)*graphH)/120)-(maxPaint.getTextSize()*0.2f), maxPaint);
        	 canvas.drawText((this.getResources().getString(R.string.decibel_act_avg_title))+" : "+df.format(avgValue),graphW, (((120-avgValue)*graphH)/120)-(avgPaint.getTextSize()*0.2f), avgPaint);
        	 canvas.drawText((this.getResources().getString(R.string.decibel_act_min_title))+" : "+df.format(minValue),graphW, (((120-minValue)*graphH)/120)-(avgPaint.getTextSize()*0.2f), minPaint);
    	 }
     }   
     
     private void drawHAxis(Canvas canvas){
    	 
    	 for(int i=0; i<5;i++){
    		 // Draw dash line 
    		 Path p = new Path();
    		 p.moveTo(0, ((i+1)*graphUnitH));
    		 p.lineTo(graphW, ((i+1)*graphUnitH));
    		 canvas.drawPath(p, axisDashPaint);
    	 }
     }
     private void drawVAxis(Canvas canvas){
    	 
    	 for(int i=0; i<4;i++){
    		 // Draw dash line 
    		 Path p = new Path();
    		 p.moveTo(((i+1)*graphUnitW), 0);
    		 p.lineTo(((i+1)*graphUnitW), graphH);
    		 canvas.drawPath(p, axisDashPaint);
    	 }
     }
     
     /**
      * Set show value
      * @param aValues ArrayList of decibel value
      * @param maxv max value
      * @param minv min value
      * @param avgv avg value
      */
     public void setValue(ArrayList<DecibelData> aValues,float maxv,float minv, float avgv){
    	 // The caller's list itself is kept, so its later changes appear on the next redraw, which
    	 // invalidate() requests.
    	 this.aValues = aValues;
    	 this.maxValue = maxv;
    	 this.minValue = minv;
    	 this.avgValue = avgv;
    	 invalidate();
     }
     
     /**
      * Set view theme
      * @param theme Name of theme. "dark" selects the dark colors, anything else the light ones
      */
     public void setTheme(String theme){
    	 // theme must not be null, since equals is called on it. Nothing is invalidated here, so
    	 // the new colors show on the next draw.
    	 this.mTheme = theme;
    	 Resources r = this.getResources();
		 
		 Log.d(TAG, "mTheme = "+this.mTheme);
		 
    	 if (this.mTheme.equals("dark")){
    		 this.axisPaint.setColor(r.getColor(R.color.grey_200));
    		 this.axisDashPaint.setColor(r.getColor(R.color.grey_200));
    		 this.textPaint.setColor(r.getColor(R.color.grey_200));
    		 	    		 
    		 this.valuePaint.setColor(r.getColor(R.color.grey_800));
    	 }else {
    		 this.axisPaint.setColor(r.getColor(R.color.grey_800));
    		 this.axisDashPaint.setColor(r.getColor(R.color.grey_800));
    		 this.textPaint.setColor(r.getColor(R.color.grey_800));
    		 
    		 this.valuePaint.setColor(r.getColor(R.color.grey_200));
    	 }
     }
}
