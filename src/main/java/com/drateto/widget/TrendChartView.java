/*
 * Draws an intraday line chart for a VolumeSeries on an Android View and lets the user pick a
 * point by touch. setData parses the trading sessions and the total number of axis minutes.
 * setDataType and refreshLabels choose the series, the value bounds and the axis label strings.
 * onDraw then lays out the panels, maps each point's hour and minute to an x position and each
 * value to a y position, and draws the grid, hour labels, lines and crosshair. The x positions
 * built in onDraw are shared with the touch handlers, which match touches against them to set
 * selectedIndex and repaint. setData has to run before the first draw or touch, since both read
 * the fields it fills.
 */
package com.drateto.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;
import android.view.View;

import com.drateto.variable.object.TrendPoint;
import com.drateto.variable.object.VolumeSeries;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;

import java.util.ArrayList;
import java.util.Properties;

public class TrendChartView extends View {
	
	/**
	 * Number of axis labels on the upper panel; it sizes labels and also divides the upper panel
	 * height into fifths when onDraw places the upper and lower labels.
	 */
	private final int labelCount = 5;
	
	// 標籤在labels中的位置
	private static int LABEL_TOP = 0;
	private static int LABEL_UPPER = 1;
	private static int LABEL_MIDDLE = 2;
	private static int LABEL_LOWER = 3;
	private static int LABEL_BOTTOM = 4;
	
	/**
	 * Message properties loaded in the constructor; layout and onDraw read the JB_DIFF_TEXT entry
	 * and drop its last character before measuring or drawing it.
	 */
	private Properties config;
	private Context context;
	/**
	 * Called with index 0 the first time a touch lands inside the chart while the crosshair is on;
	 * see armed.
	 */
	private IndexListener listener;
	
	private int textSize;
	// 標籤文字
	private String[] labels = new String[this.labelCount];
	/**
	 * Pixel heights of the upper and lower panels, recomputed by layout on every draw; the lower
	 * one is 0 in single-panel mode.
	 */
	private int topPanelHeight;
	private int bottomPanelHeight;
	/**
	 * Right edge of the label column: each label is drawn starting at labelWidth minus its own
	 * width, so labels are right-aligned.
	 */
	private float labelWidth;
	/**
	 * Indexed as [panel][edge]. Panel 0 is the upper value panel and panel 1 the lower difference
	 * panel. For X, edge 0 is left and 1 is right; for Y, 0 is top and 1 is bottom. Both panels
	 * get the same X bounds.
	 */
	private int[][] panelXBounds = new int[2][2];
	private int[][] panelYBounds = new int[2][2];
	
	// 資料參數
	public int pointCount;
	
	// 最大最下值
	public double priceHigh;
	public double priceLow;
	public double refHigh;
	public double refLow;
	
	// 定義每條線的顏色
	private int[] lineColors = { Color.YELLOW, Color.RED, Color.GREEN, Color.CYAN};
	/**
	 * When true the lower panel has zero height, its frame and vertical grid ticks are skipped,
	 * and the fourth line reuses the third line's y.
	 */
	private boolean singlePanel;
	
	// 資料結構
	//服務器接收到的原始報文資料
	public VolumeSeries data;
	//選擇要顯示的Buy or Sell or Ratio
	public ArrayList<TrendPoint> points;
	
	//買賣量化，買賣筆，量化委買委賣
	private int dataType;
	// 線圖X軸的位置
	private int[] xPositions;
	private boolean dataLoaded = false;
	/**
	 * Set by onTouchEvent to whether the current move has passed the 5-unit drag threshold.
	 */
	private boolean dragged;
	//按下與移動時的X座標
	private double downX = 0;
	/**
	 * downX is set in onDown and lastX on each move and in onDown; onLongPress toggles the
	 * crosshair only when the two are within 5 scaled units, so a drag followed by a hold does not
	 * toggle it.
	 */
	private double lastX = 0;
	//是否已通知過listener
	private boolean armed;

	// 時間間距
	private int totalMinutes;
	//單獨各開市時間
	private int[][] sessions;
	
	//選取點index
    private int selectedIndex;
    //判斷是否有畫選取線
    private boolean crosshairOn;
    /**
     * Receives every touch action except moves, through TouchGestureListener.
     */
    private GestureDetector gestureDetector;
    private boolean dataMode;

    public com.drateto.variable.object.VolumeSeries getData() {
        return this.data;
    }

    /**
     * Builds the time of the last buy record as four digits with no separator, padding a
     * single-digit hour or minute with a leading zero: hour 9 and minute 5 give "0905". It reads
     * buyRecords at data.count - 1, so data needs at least one record.
     */
    public String getLastTime() {
        StringBuffer lastTime = new StringBuffer();
        String hour = Integer.toString( (int) this.data.buyRecords.get( this.data.count - 1 ).hour );
        String minute = Integer.toString( (int) this.data.buyRecords.get( this.data.count - 1 ).minute );
        if ( hour.length() == 1 ) {
            lastTime.append( "0" );
            lastTime.append( hour );
        }
        else {
            lastTime.append( hour );
        }
        
        if( minute.length() == 1 ) {
            lastTime.append( "0" );
            lastTime.append( minute );
        }
        else {
            lastTime.append( minute );
        }
        return lastTime.toString();
    }

    /**
     * Copies the point count and then, by dataType 0, 1 or 2, the record list and the upper and
     * lower bounds of both panels from data; any other type keeps the previous list and bounds. It
     * then fills the five axis label strings, which layout also measures to size the label column.
     */
    public void refreshLabels() {
        this.pointCount = this.data.count;
        
        if( this.dataType == 0 ) {
        	this.points = this.data.buyRecords; 
        	this.priceHigh = this.data.peakValue;
        	this.priceLow = this.data.gapValue;
        	this.refHigh = this.data.maxBuySellDiff;
        	this.refLow = this.data.minBuySellDiff;
        }
        else if( this.dataType == 1 ) {
        	this.points = this.data.sellRecords;
        	this.priceHigh = this.data.peakCount;
        	this.priceLow = this.data.closeValue;
        	this.refHigh = this.data.maxCountDiff;
        	this.refLow = this.data.minCountDiff;
        }
        else if( this.dataType == 2) {
        	this.points = this.data.ratioRecords;
        	this.priceHigh = this.data.peakRatio;
        	this.priceLow = this.data.kValue;
        	this.refHigh = this.data.maxRatioDiff;
        	this.refLow = this.data.minRatioDiff;
        }
        
        // Intermediate labels sit halfway between the middle and each end: with priceHigh 100 and
        // priceLow 0, mid is 50, upper 75 and lower 25. They are rewritten only when priceHigh is
        // positive, and otherwise keep their earlier text.
        if(this.pointCount>0){
        	if(this.dataType==2){
        		labels[LABEL_TOP] = String.format("%1.2f", priceHigh);
        		labels[LABEL_BOTTOM] = String.format("%1.2f", priceLow);
        		if(priceHigh>0){
        			double mid = priceHigh-(priceHigh-priceLow)/2;
        			labels[LABEL_MIDDLE] = String.format("%1.2f", mid);
        			labels[LABEL_UPPER] = String.format("%1.2f", mid-(mid-priceHigh)/2);
        			labels[LABEL_LOWER] = String.format("%1.2f", mid-(mid-priceLow)/2);
        		}
        	}else{
        		// Types 0 and 1 show values divided by 10000 with two decimals, so a high of 25000
        		// shows as 2.50; type 2 shows values unscaled.
        		labels[LABEL_TOP] = String.format("%1.2f", priceHigh/10000);
        		labels[LABEL_BOTTOM] = String.format("%1.2f", priceLow/10000);
        		if(priceHigh>0){
        			double mid = priceHigh-(priceHigh-priceLow)/2;
        			labels[LABEL_MIDDLE] = String.format("%1.2f", mid/10000);
        			labels[LABEL_UPPER] = String.format("%1.2f", (mid-(mid-priceHigh)/2)/10000);
        			labels[LABEL_LOWER] = String.format("%1.2f", (mid-(mid-priceLow)/2)/10000);
        		}
        	}
    		labels[LABEL_BOTTOM] = "0";
        }else{
        	// With no points every label is blanked, so the axis shows no numbers.
        	labels[LABEL_TOP] = "";
    		labels[LABEL_BOTTOM] = "";
    		labels[LABEL_MIDDLE] = "";
    		labels[LABEL_UPPER] = "";
    		labels[LABEL_LOWER] = "";
        }
    }

    /**
     * Redraws everything from the current fields each time, running layout first because the label
     * widths may have changed since refreshLabels. It also rebuilds xPositions, which the touch
     * handlers search.
     */
    @Override
    protected void onDraw( final Canvas canvas ) {
        super.onDraw( canvas );
        //画笔设定
        Paint paint = new Paint();
        paint.setAntiAlias( true );
        paint.setTextAlign( Align.LEFT );
        paint.setColor( Color.WHITE );
        paint.setTextSize( this.textSize );
        paint.setStyle( Style.FILL );
        //画布布置
        this.layout( this.getWidth(), this.getHeight() - (this.textSize*2) - 4);

        // Layout was given the height less two text lines and 4 pixels, leaving room for the hour
        // labels under the lower panel. The top label's baseline is one text height below the
        // panel top; the upper label is one fifth of the panel height lower, and the lower label
        // one fifth above the bottom. Each is drawn one pixel above its line.
        int y = this.panelYBounds[0][0] + this.textSize;
        int margin = ((this.panelYBounds[0][1] - this.panelYBounds[0][0]) / this.labelCount);
        canvas.drawText( labels[LABEL_TOP] , this.labelWidth - DisplayUtil.getTextWidth( labels[LABEL_TOP] , this.textSize), y-1, paint );
        canvas.drawText( labels[LABEL_UPPER] , this.labelWidth - DisplayUtil.getTextWidth( labels[LABEL_UPPER] , this.textSize), y+margin-1, paint );
        int y2 = (this.panelYBounds[0][1]-margin);
        canvas.drawText( labels[LABEL_LOWER] , this.labelWidth - DisplayUtil.getTextWidth( labels[LABEL_LOWER] , this.textSize), y2-1 , paint );
        canvas.drawText( labels[LABEL_BOTTOM] , this.labelWidth - DisplayUtil.getTextWidth( labels[LABEL_BOTTOM] , this.textSize), this.panelYBounds[0][1]-1, paint );
        // The lower panel's caption is the configured text minus its last character, right-aligned
        // at that panel's top.
        String d = this.config.getProperty("JB_DIFF_TEXT");
        d = d.substring(0,d.length()-1);
        canvas.drawText( d , this.labelWidth - DisplayUtil.getTextWidth( d , this.textSize), this.panelYBounds[1][0]+this.textSize, paint );
        // Horizontal rules along the top and bottom of the upper panel, reaching 3 pixels left and
        // 4 right of it to meet the side borders drawn at the end.
        canvas.drawRect(this.panelXBounds[0][0]-3, this.panelYBounds[0][0], this.panelXBounds[0][1]+4,this.panelYBounds[0][0]+1, paint);
        canvas.drawRect(this.panelXBounds[0][0]-3, this.panelYBounds[0][1], this.panelXBounds[0][1]+4,this.panelYBounds[0][1]+1, paint);

        // The upper panel gets three dashed grid lines at its quarters. The middle one (i == 2)
        // also carries the middle label, drawn only when it sits more than one text height below
        // the top label so the two do not overlap.
        int m = ( (this.panelYBounds[0][1] - this.panelYBounds[0][0]) / 4 );
        paint.setColor( 0xFF3A3A3A );
        
        for( int i = 1; i < 4; i++ ) {
        	int y3 = this.panelYBounds[0][0] + ( i * m );
            
            ChartViewUtils.drawDashedLine( canvas, 0xFF3A3A3A,
                this.panelXBounds[0][0],
                y3,
                this.panelXBounds[0][1],
                y3+1);
            
            if ( i == 2 ) {
                if( y3 - y > this.textSize ) {
                	paint.setColor( Color.WHITE );
                    canvas.drawText( labels[LABEL_MIDDLE],
                        this.labelWidth - DisplayUtil.getTextWidth( labels[LABEL_MIDDLE], this.textSize ),
                        y3+this.textSize/2, paint );
                }
            }
        }    

        // The lower panel gets two dashed lines at its thirds.
        m = ( this.panelYBounds[1][1] - this.panelYBounds[1][0] )/3;

        for ( int i = 1; i < 3; i++ ) {
            int y3 = this.panelYBounds[1][0] + ( i * m );
            
            ChartViewUtils.drawDashedLine( canvas, 0xFF3A3A3A,
                this.panelXBounds[1][0],
                y3,
                this.panelXBounds[0][1],
                y3+1);
        }
        paint.setColor(Color.YELLOW);
        paint.setStyle(Style.FILL);
        //時間與x軸關係
        int[] hs = new int[this.sessions.length];
        // Walks every session hour by hour. l counts axis minutes from the left edge, and an hour
        // label is drawn at l for each hour from the session's start hour to its end hour. hs[i]
        // records the axis minute where session i begins; hs[0] stays 0.
        int l = 0;
        for( int i = 0; i < this.sessions.length; i++ ) {
        	int h = this.sessions[i][0];
        	int c = this.sessions[i][2] - this.sessions[i][0];
        	for( int j = 0; j <= c; j++ ) {
        		String timeLabel = Integer.toString(h) + ":00";
        		int x = this.panelXBounds[1][0] + (l * (this.panelXBounds[1][1] - this.panelXBounds[1][0])/this.totalMinutes);
        		// A session's end-hour label is drawn only for the last session, or when that
        		// session ends past the hour. Ending at 11:00 skips the 11:00 label, while ending
        		// at 11:30 draws it. Each drawn label also gets a vertical grid line through the
        		// panels.
        		if( (i ==this.sessions.length-1 ||j!=c)||(j== c&&this.sessions[i][3]!=0)){
        			paint.setColor(Color.WHITE);
        			canvas.drawText( timeLabel,
                        x - DisplayUtil.getTextWidth( timeLabel, this.textSize) / 2,
                        this.panelYBounds[1][1]+textSize, paint );
	        		paint.setColor(0xFF3A3A3A);
		    		paint.setStyle(Style.FILL);
		    		canvas.drawRect(x, this.panelYBounds[0][0]+1, x+1, this.panelYBounds[0][1], paint);
	        		if(!singlePanel)
	        			canvas.drawRect(x, this.panelYBounds[1][0]+1, x+1, this.panelYBounds[1][1], paint);
        		}
        		h++;
        		// l counts axis minutes from the first hour label. The first step of a session
        		// that starts mid-hour advances by the remainder of that hour for session 0. For a
        		// 09:30 start, l becomes 60 - 30 = 30. Later sessions add that remainder to
        		// l.
        		if(j == 0 &&this.sessions[i][1]>0) {
        			if( i == 0 ) l = 60-this.sessions[i][1];
		       		else l+=60-this.sessions[i][1];
        		}
        		else if(j == c){
        			l+=this.sessions[i][3];
        			if(i !=this.sessions.length-1)
        				hs[i+1] = l;
        		}
        		else
        			l+=60;
        	}
        }

        // Points exist only after refreshLabels; xPositions is reallocated here so its length
        // always matches pointCount.
        if(this.pointCount > 0 ) {
        	this.xPositions = new int[ this.pointCount ];

        	for ( int a = 0; a < this.pointCount; a++ ) {
        		int hour,minute;
        		hour = (int) this.points.get(a).hour;
        		minute = (int) this.points.get(a).minute;
        		for(int i2=0;i2<this.sessions.length;i2++){
        			int t1 = hour*60+minute;
        			int st1 = this.sessions[i2][0]*60+ this.sessions[i2][1];
        			int st2 = this.sessions[i2][2]*60+ this.sessions[i2][3];
        			if(st1 > t1||st2 < t1) {
        				continue;
        			}
        			// tO is the session's start offset plus the minutes since that session's
        			// start, scaled across the panel width by totalMinutes. With the sessions
        			// above, 13:15 gives 120 + 0 * 60 + 15 = 135, which lands 135/210 of the way
        			// across.
        			int tO = hs[i2]+ ( hour-this.sessions[i2][0])*60+ (minute-this.sessions[i2][1]);
        			this.xPositions[a] = this.panelXBounds[0][0]
        					+ ((this.panelXBounds[1][1] - this.panelXBounds[1][0]) * tO / this.totalMinutes);
        			// Lines are drawn without anti-aliasing; it is switched back on after all
        			// points.
        			paint.setAntiAlias(false);
        			double max = 0;
        			int h1 = 0;
        			double range = 0;
        			int top = 0;
        			int bottom = 0;
        			int nextY = 0;
        			// The four lines, in lineColors order, plot buyAmount, buyVolume and
        			// sellVolume in the upper panel and diffValue in the lower one; type is i + 2
        			// and picks the field.
        			int type=0;
        			// 單一面板時第4條線沿用上一條線的座標
        			for( int i = 0; i < 4; i++ ) {
        				type=i+2;
        				if( i < 3 ) {
        					max = this.priceHigh;
        					h1 = this.topPanelHeight;
        					range = max - this.priceLow;
		                    top = this.panelYBounds[0][0];
		                    bottom = this.panelYBounds[0][1];
		                } else if ( !this.singlePanel ) {
		                    max = this.refHigh;
		                    h1 = this.bottomPanelHeight;
		                    range = Math.abs( max - this.refLow );
		                    top = this.panelYBounds[1][0];
		                    bottom = this.panelYBounds[1][1];
		                }
		                paint.setColor( this.lineColors[i] );
		                
		                // l is reused here as the current point's y: top + (max - value) * h1 /
		                // range, so max maps to the panel top and the low bound to its bottom.
		                // With max 100, low 0, h1 200, top 4 and a value of 25, y is 4 + 75 * 200
		                // / 100 = 154.
		                if(type==2){
		                	l = (int) (top + ( ( max - this.points.get(a).buyAmount ) * h1 / range ));
		                }
		                if(type==3){
		                	l = (int) (top + ( ( max - this.points.get(a).buyVolume ) * h1 / range ));
		                }
		                if(type==4){
		                	l = (int) (top + ( ( max - this.points.get(a).sellVolume ) * h1 / range ));
		                }
		                if(type==5){
		                	if(!this.singlePanel)
		                		l = (int) (top + ( ( max - this.points.get(a).diffValue ) * h1 / range ));
		                }
		                //最後一點或下一點超出本時段時只畫單點
		                if(this.pointCount !=a+1){
		                	int st3 = (int) this.points.get(a+1).hour*60+ (int) this.points.get(a+1).minute;
		                	if(st2<st3){
		                		// A zero-length line stands in for a dot, and continue skips
		                		// joining it to the next point.
		                		canvas.drawLine(this.xPositions[a], l, this.xPositions[a], l, paint);
		                		continue;
		                	}
		                }
		                else{
		                	canvas.drawLine(this.xPositions[a], l, this.xPositions[a], l, paint);
		                	continue;
		                }
 		                
		                // Before the first point, a line rises from the panel's bottom-left corner
		                // when that point is later than its session's start hour or minute.
		                if(a==0){
		                	if(hour>this.sessions[i2][0] || minute>this.sessions[i2][1]){
		                		canvas.drawLine( this.panelXBounds[0][0], bottom, this.xPositions[a], l, paint );
		                	}
		                }
		                // tO1 is the next point's axis minute, measured from the same session,
		                // since the check above kept the next point inside this session's end.
		                int tO1 = hs[i2]+ ( (int) this.points.get(a+1).hour-this.sessions[i2][0])*60+ (int) this.points.get(a+1).minute-this.sessions[i2][1];

		                if(type==2){
		                    nextY = (int) (top + ( ( max - this.points.get(a+1).buyAmount ) * h1 / range ));
		                }
		                else if(type==3){
		                    nextY = (int) (top + ( ( max - this.points.get(a+1).buyVolume ) * h1 / range ));
		                }
		                else if(type==4){
		                	nextY = (int) (top + ( ( max - this.points.get(a+1).sellVolume) * h1 / range ));
		                }
		                else if(type==5){
		                	if(!this.singlePanel){
			                	nextY = (int) (top + ( ( max - this.points.get(a+1).diffValue ) * h1 / range ));
			                }
		                }
		                int X1 = this.panelXBounds[0][0]
                				+ ((this.panelXBounds[1][1] - this.panelXBounds[1][0]) * tO1 / this.totalMinutes);
		                // Adjacent minutes are joined directly. A longer gap is drawn as a step:
		                // flat at the current value up to the next x, then vertical to the next
		                // value. A gap of zero or less draws nothing.
		                if(tO1 - tO==1)
		                	canvas.drawLine(this.xPositions[a], l, X1, nextY, paint);
		                else if(tO1 - tO >1){
		                	canvas.drawLine(this.xPositions[a], l, X1, l, paint);
		                	canvas.drawLine(X1, l, X1, nextY, paint);
		                }
        			}
        			// Only the first session containing the point is used.
        			break;
        		}
        	}
        	paint.setAntiAlias(true);
        	// With the crosshair on, a one-pixel white vertical line marks the selected point in
        	// each drawn panel; with it off, selectedIndex is reset to the last point.
        	if(this.crosshairOn == true) {
	            paint.setColor( Color.WHITE );
	            canvas.drawRect( this.xPositions[this.selectedIndex], this.panelYBounds[0][0] + 1, 1 + this.xPositions[this.selectedIndex], this.panelYBounds[0][1], paint );

	            if ( !this.singlePanel )
	                canvas.drawRect(this.xPositions[this.selectedIndex], this.panelYBounds[1][0], this.xPositions[this.selectedIndex] + 1, this.panelYBounds[1][1], paint );
	        }
	        else{
	        	this.selectedIndex = this.xPositions.length-1;
	        }

	        String targetTime = this.config.getProperty( "PRODUCT_RT_TIME" ) + "99:9999";
	        DisplayUtil.measureText( targetTime, this.textSize );
			
	        int w = this.getWidth();
	        String hours = Integer.toString( (int) this.points.get(this.selectedIndex).hour );
	        String minutes = Integer.toString( (int) this.points.get(this.selectedIndex).minute );
	        String hours1 = this.config.getProperty( "PRODUCT_RT_TIME" );
	        int h1 = hours.length();
	        int m1 = minutes.length();
	        double d1,d2,d3,d4;
	        
	        if(this.dataType==2){
	        	d1=this.points.get(this.selectedIndex).buyVolume;
	        	d2=this.points.get(this.selectedIndex).sellVolume;
	        	d3=this.points.get(this.selectedIndex).buyAmount;
	        	d4=this.points.get(this.selectedIndex).diffValue;
	        }else{
	        	d1=this.points.get(this.selectedIndex).buyVolume;
	        	d2=this.points.get(this.selectedIndex).sellVolume;
	        	d3=this.points.get(this.selectedIndex).buyAmount;
	        	d4=this.points.get(this.selectedIndex).diffValue;
	        }
        }
        
        // Side borders: the upper panel's left and right edges, and in two-panel mode the lower
        // panel's full frame. Each is one pixel wide and offset like the horizontal rules above.
        paint.setColor( Color.WHITE );
        paint.setStyle( Style.FILL );
        canvas.drawRect( this.panelXBounds[0][0] - 3, this.panelYBounds[0][0], this.panelXBounds[0][0] - 2, this.panelYBounds[0][1] +1, paint );
        canvas.drawRect( this.panelXBounds[0][1] + 3, this.panelYBounds[0][0], this.panelXBounds[0][1] + 4, this.panelYBounds[0][1] +1, paint );
       
        if( !this.singlePanel ) {
            canvas.drawRect(this.panelXBounds[1][0] - 3, this.panelYBounds[1][0], this.panelXBounds[1][1] + 4, this.panelYBounds[1][0] + 1, paint );
            canvas.drawRect(this.panelXBounds[1][1] + 3, this.panelYBounds[1][0], this.panelXBounds[1][1] + 4, this.panelYBounds[1][1] +1, paint );
            canvas.drawRect(this.panelXBounds[1][0] - 3, this.panelYBounds[1][0], this.panelXBounds[1][0] - 2, this.panelYBounds[1][1] +1, paint );
            canvas.drawRect(this.panelXBounds[1][0] - 3, this.panelYBounds[1][1], this.panelXBounds[1][1] + 4,this.panelYBounds[1][1]+1, paint);
        }
    }

    /**
     * Touches are ignored, returning false, until data has at least one record. Moves are handled
     * here and always consumed; every other action goes to gestureDetector.
     */
    @Override
    public boolean onTouchEvent( final MotionEvent event ) {
        if( this.data.count > 0 ) {

            if( event.getAction() == MotionEvent.ACTION_MOVE ) {
                this.lastX = event.getX();
                // A move switches the crosshair on only once the finger is more than 5 scaled
                // units from where it went down. Once on, it stays on until a long press toggles
                // it.
                if(crosshairOn == false)
                {
                	if(Math.abs(downX - event.getX())<=DisplayUtil.scaleSize((Activity)this.context, 5))
                	{
                		this.dragged=false;
                		crosshairOn = false;
                	}
                	else
                	{
                		this.dragged=true;
                		crosshairOn = true;
                	}
                }
                
                if(this.crosshairOn == true) {
                    int x = (int) event.getX();
                    int y = (int) event.getY();

                    // The hit area spans the upper panel's width and the height of both panels.
                    // The first touch inside it only arms selection and reports index 0 to
                    // listener. Later touches select the first point whose x is within one pixel
                    // of the touch, so a touch between widely spaced points leaves the selection
                    // unchanged.
                    if( panelXBounds[0][0] <= x && panelXBounds[0][1] >= x && panelYBounds[0][0] <= y && panelYBounds[1][1] >= y ) {
                    	if(true == this.armed)
                    	{
                    		for ( int i = 0; i < this.xPositions.length; i++ )
		                    {
		                        if( this.xPositions[i] == x || this.xPositions[i] == x + 1 || this.xPositions[i] == x - 1 ) {
		                        	this.selectedIndex = i;
		                            postInvalidate();
		                            break;
		                        }
		                    }
                    	}
                    	else
                    	{
                    		this.armed=true;
                    		listener.onIndexSelected(0);
                    	}
                    }
                }
                invalidate();
                return true;
            }
            else {
                return this.gestureDetector.onTouchEvent( event );
            }
        }
        return false;
    }

    public void setSinglePanel(boolean single) {
        this.singlePanel = single;
    }

    /**
     * Expects data.labels[0] to hold the session count and each following entry to start with
     * eight digits: start hour, start minute, end hour and end minute. totalMinutes sums the
     * session lengths, so 09301130 adds 2 * 60 + 30 - 30 = 120.
     */
    public void setData( VolumeSeries data ) {
        this.data = data;
        int d = Integer.parseInt(data.labels[0]);
        this.sessions = new int[d][4];
        this.totalMinutes = 0;
        for ( int i =0; i< d; i++ ) {
            this.sessions[i][0] = Integer.parseInt( data.labels[i+1].substring(0, 2) );
            this.sessions[i][1] = Integer.parseInt( data.labels[i+1].substring(2, 4) );
            this.sessions[i][2] = Integer.parseInt( data.labels[i+1].substring(4, 6) );
            this.sessions[i][3] = Integer.parseInt( data.labels[i+1].substring(6, 8) );
            this.totalMinutes += ( (this.sessions[i][2] - this.sessions[i][0]) * 60 + this.sessions[i][3] - this.sessions[i][1] );
        }
    }

    public void setDataMode( boolean dataMode ) {
        this.dataMode = dataMode;
    }

    /**
     * The context is cast to Activity for scaling, so anything else throws a ClassCastException.
     * Text size is 14 scaled units.
     */
    public TrendChartView( Context context, IndexListener listener ) {
        super( context );
        this.context = context;
        this.config = AppConfigHelper.getMessages( context );
        this.textSize = (int) DisplayUtil.scaleSize( (Activity) context, 14 );
        this.listener = listener;
        
        this.gestureDetector = new GestureDetector( this.getContext(), new TouchGestureListener() );
    }

    /**
     * Recomputes the panel bounds from the given width and height. The label column is as wide as
     * the widest of the top, bottom and upper labels and the lower panel caption, and the chart
     * starts 10 pixels to its right. The right edge works out to w - 28, reduced further by the
     * width of "10000" when there are two panels.
     */
    private void layout(int w, int h) {
        String s = this.config.getProperty( "JB_DIFF_TEXT" );
        s = s.substring(0, s.length() - 1 );
        float labelWidth3 = Math.max( DisplayUtil.getTextWidth( "10000", this.textSize ), DisplayUtil.getTextWidth( "10000",this.textSize ) );
        float labelWidth2 = Math.max( DisplayUtil.getTextWidth( labels[LABEL_TOP], this.textSize),
            Math.max( DisplayUtil.getTextWidth(labels[LABEL_BOTTOM], this.textSize ),
            Math.max(DisplayUtil.getTextWidth( s, this.textSize ),DisplayUtil.getTextWidth(labels[LABEL_UPPER], this.textSize ) ) ) );
        this.labelWidth = labelWidth2;
			
        // Single panel: the upper panel takes the full height below a text-height top margin, and
        // the lower panel collapses to zero height at its bottom.
        if ( this.singlePanel ) {
            this.topPanelHeight = h * 100 / 100;
            this.bottomPanelHeight = ( 100 - 100 ) * h / 100;

            this.panelXBounds[0][0] = (int) labelWidth2 + 10;
            this.panelXBounds[0][1] = (int) labelWidth2 + 10
            	+ (w - ((int) labelWidth2 + 10) - 28 );
            this.panelYBounds[0][0] = this.textSize + 4;
            this.panelYBounds[0][1] = this.panelYBounds[0][0] + this.topPanelHeight;

            this.panelXBounds[1][0] = this.panelXBounds[0][0];
            this.panelXBounds[1][1] = this.panelXBounds[0][1];
            this.panelYBounds[1][0] = this.panelYBounds[0][1];
            this.panelYBounds[1][1] = this.panelYBounds[1][0] + this.bottomPanelHeight;
        }
        else {
            // Two panels split the height 80/20 with a 10-pixel gap. For h 500 the upper panel
            // spans y 4 to 404 and the lower 414 to 514.
            this.topPanelHeight = h * 80 / 100;
            this.bottomPanelHeight = h * 20 / 100;

            this.panelXBounds[0][0] = (int) labelWidth2 + 10;
            this.panelXBounds[0][1] = (int) labelWidth2 + 10
            	+ (w - ((int) labelWidth2 + 10) - 28 )- (int)labelWidth3;
            this.panelYBounds[0][0] = 4;
            this.panelYBounds[0][1] = this.panelYBounds[0][0] + this.topPanelHeight;

            this.panelXBounds[1][0] = this.panelXBounds[0][0];
            this.panelXBounds[1][1] = this.panelXBounds[0][1];
            this.panelYBounds[1][0] = this.panelYBounds[0][1] + 10;
            this.panelYBounds[1][1] = this.panelYBounds[1][0] + this.bottomPanelHeight;
        }
    }

    /**
     * Takes effect on the next refreshLabels call, which reads it to choose the series.
     */
    public void setDataType( int type ) {
        this.dataType = type;
    }

    /**
     * Handles the non-move touch events forwarded by onTouchEvent, reading and updating the outer
     * view's touch state.
     */
    private class TouchGestureListener extends SimpleOnGestureListener {

        /**
         * Single taps are consumed with no effect.
         */
        @Override
        public boolean onSingleTapConfirmed( final MotionEvent e ) {
            return true;
        }

		@Override
		public boolean onDown(MotionEvent e) {
			// Records the press position for the drag and long-press thresholds. With the
			// crosshair already on, a press inside the chart selects a point the same way a move
			// does.
			downX = (int)e.getX();
			lastX = downX;
			if(crosshairOn)
			{
				double x1 = (int)e.getX();
				downX=x1;
				int x2 = (int) e.getX();
	            int y2 = (int) e.getY();
	            
	            if( panelXBounds[0][0] <= x2 && panelXBounds[0][1] >= x2 && panelYBounds[0][0] <= y2 && panelYBounds[1][1] >= y2 )
	            {
	            	if(true == armed)
	            	{
	            		for ( int i = 0; i < xPositions.length; i++ )
	                    {
	                        if( xPositions[i] == x2 || xPositions[i] == x2 + 1 || xPositions[i] == x2 - 1 ) {
	                        	selectedIndex = i;
	                            postInvalidate();
	                            break;
	                        }
	                    }
	            	}
	            	else
	            	{
	            		armed=true;
	            		listener.onIndexSelected(0);
	            	}
	            }
			}
			// Returning true makes the detector report the press as handled, so the view keeps
			// receiving the later moves of the gesture.
			return true;
		}

        /**
         * A long press without a drag toggles the crosshair. When it ends up on and there are
         * points, it selects the last point at or left of the touch, or the first point when the
         * touch is left of the second. For x positions 10, 20 and 30, a touch at 25 selects index
         * 1 and one at 35 selects index 2.
         */
        @Override
        public void onLongPress( final MotionEvent e ) {
            super.onLongPress(e);
            if(Math.abs(downX - lastX)<=DisplayUtil.scaleSize((Activity)context, 5))
            	crosshairOn = !crosshairOn;

            if( crosshairOn ) {
                int x = (int) e.getX();
                int y = (int) e.getY();
                
                if( pointCount > 0 ) {
                	if( panelXBounds[0][0] <= x && panelXBounds[0][1] >= x && panelYBounds[0][0] <= y && panelYBounds[1][1] >= y )
                	{
                		for ( int i = 0; i < xPositions.length; i++ )
	                    {
	                        if( xPositions[i] == x ) {
	                            selectedIndex = i;
	                            postInvalidate();
	                            break;
	                        }
	                        else if( xPositions[i] > x && i - 1 > -1 ) {
	                        	selectedIndex = i - 1;
	                            postInvalidate();
	                            break;
	                        }
	                    }
                		if( xPositions[xPositions.length - 1] < x ) {
                			selectedIndex = xPositions.length - 1;
                			postInvalidate();
                		}
                	}
                }
                else
                {
                	// Without points the crosshair is forced off.
                	crosshairOn = false;
                }
            }
            invalidate();
        }

    }

}
