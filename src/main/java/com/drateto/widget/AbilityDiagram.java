/*
 * Draws an eight-axis radar chart as a custom View. onLayout fixes the center and a radius that
 * leaves room for labels. onDraw then draws the outer octagon with labels, a half-size inner
 * octagon, a center dot and finally the value polygon, reusing one linePaint that is reset and
 * restyled before each step. The outer frame pass stores its vertices in outlineX/outlineY, which
 * drawValuePolygon reads, so the frame has to be drawn before the values. Colors, sizes and labels
 * start from skin colors and a config property and can be replaced through configure and the
 * setters.
 */
package com.drateto.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.drateto.variable.object.BlockInfo;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;

import resource.ColorResource;

public class AbilityDiagram extends View
{
	/**
	 * Shared by the frames, the center dot and the value polygon; every user resets it first, so a
	 * color set on it elsewhere does not carry over to the next draw.
	 */
	private Paint linePaint;
	private Paint textPaint;
	private Paint pointPaint;
	
	//圓心x
	//圓心y
	private float centerX, centerY;
	//半徑
	private float radius;
	//元件的長、寬
	private float viewWidth, viewHeight;
	
	//私有變數
	//日誌TAG
	private final String logTag = "AbilityDiagram";
	//陰影flag
	private final boolean useShadow = false;
	//預設大小
	private final int defaultSize = 480;
	//預設線寬
	private final int defaultLineWidth = 1;
	//預設圓大小
	private final int defaultPointWidth = 2;
	//預設標籤文字間隔
	private final int defaultLabelPadding = 20;
	//預設文字大小
	private final int defaultTextSize = 14;
	//外圍八邊形頂點的座標
	private float polygonX[], polygonY[];

	private Activity activity;
	
	//基本建構函式
	public AbilityDiagram(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		// The context must be an Activity or this cast throws ClassCastException; the Activity is
		// later used for dp conversion and config lookup.
		activity = (Activity) context;

		//初始化畫筆
		initPaints();
	}
	
	//初始化畫筆
	private void initPaints()
	{
		//畫線條與圖形
		linePaint = new Paint();
		linePaint.setAntiAlias(true);
		outerLineColor = SkinUtility.getColor(ColorResource.diagramOuterLine);
		outerLineWidth = (int) DisplayUtil.dpToPixel(activity, defaultLineWidth);
		innerLineColor = SkinUtility.getColor(ColorResource.diagramInnerLine);
		innerLineWidth = (int) DisplayUtil.dpToPixel(activity, defaultLineWidth);
		centerCircleColor = SkinUtility.getColor(ColorResource.diagramCenter);
		pointRadius = (int) DisplayUtil.dpToPixel(activity, defaultPointWidth);
		valueLineColor = SkinUtility.getColor(ColorResource.diagramValue);
		pointColor = SkinUtility.getColor(ColorResource.diagramValue);
		// A fixed ARGB literal rather than a skin color; its alpha byte below 0xFF makes the value
		// fill translucent.
		valueFillColor = 0x77FFFF00;
		labelPadding = defaultLabelPadding;
		textColor = SkinUtility.getColor(ColorResource.diagramText);
		textSize = (int) DisplayUtil.dpToPixel(activity, defaultTextSize);
		//文字
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setColor(textColor);
		textPaint.setTextSize(textSize);
		//圓點
		pointPaint = new Paint();
		pointPaint.setAntiAlias(true);
		pointPaint.setColor(pointColor);
		
		// The labels come from a comma-separated config property; drawAbilityFrame reads indices 0
		// to 7, so the property needs at least eight entries.
		labels = AppConfigHelper.getConfigProperties(activity).getProperty("ABILITY_DIAGRAM_SHOW_TEXT").split(",");
	}
	
	 //外圍線
	private int outerLineColor;
	//外圍線條寬
	private int outerLineWidth;
	//內圍線
	private int innerLineColor;
	//內圍線條寬
	private int innerLineWidth;
	//中心點顏色
	private int centerCircleColor;
	//圓點半徑
	private int pointRadius;
	//指數線
	private int valueLineColor;
	//圓點顏色
	private int pointColor;
	
	//填充顏色
	private int valueFillColor;
	//空間
	private int spareValue;
	//標籤文字間隔
	private int labelPadding;
	//文字顏色
	private int textColor;
	//文字大小
	private int textSize;
	//文字顯示
	private String[] labels;
	//外圍點
	private float outlineX[];
	private float outlineY[];
	//值顯示位置
	private float valueX[];
	private float valueY[];
	//比例線資料
	private BlockInfo abilityData;
	
	public void configure(
			int outerLineColor, int outerLineWidth, 
			int innerLineColor, int innerLineWidth, 
			int centerCircleColor, int pointRadius, 
			int valueLineColor, int spareValue, 
			int pointColor, int valueFillColor, 
			String[] labels, 
			int textSize, int textColor, 
			BlockInfo _abilityData) {
		
		this.outerLineColor = outerLineColor;
		this.outerLineWidth = outerLineWidth;
		this.innerLineColor = innerLineColor;
		this.innerLineWidth = innerLineWidth;
		this.centerCircleColor = centerCircleColor;
		this.pointRadius = pointRadius;
		this.valueLineColor = valueLineColor;
		this.spareValue = spareValue;
		this.pointColor = pointColor;
		this.valueFillColor = valueFillColor;
		this.labels = labels;
		this.textSize = textSize;
		this.textColor = textColor;
		// The text and point paints are created only once in initPaints, so new colors and sizes
		// must be pushed into them here; linePaint needs no such step because onDraw restyles it
		// from the fields on every pass.
		textPaint.setAntiAlias(true);
		textPaint.setColor(textColor);
		textPaint.setTextSize(textSize);
		
		this.abilityData = _abilityData;
		pointPaint.setAntiAlias(true);
		pointPaint.setColor(pointColor);
		pointPaint.setTextSize(pointRadius);
		// requestLayout makes onLayout recompute the center and radius, and postInvalidate
		// schedules onDraw with the new settings.
		this.requestLayout();
		this.postInvalidate();
	}
	
	//重設畫筆
	private void resetLinePaint()
	{
		linePaint.reset();
		linePaint.setAntiAlias(true);
	}
	
	//繪製能力圖參考線(八邊形)
	//radiusPrecent : 計算半徑百分比
	//showLabels : 是否繪製標籤
	private void drawAbilityFrame(float radiusPrecent, boolean showLabels, Canvas canvas)
	{
		//包圍圈點位置
		polygonX = new float[8];
		polygonY = new float[8];
		// Corners of the square that bounds the octagon, scaled by radiusPrecent (1.0 for the
		// outer frame, 0.5 for the inner one).
		float l = centerX - radius*radiusPrecent;
		float t = centerY - radius*radiusPrecent;
		float r = centerX + radius*radiusPrecent;
		float b = centerY + radius*radiusPrecent;
		float deg, degEx;

		//邊長切成 1 : sqrt(2) : 1，得到八邊形的角與邊長
		deg = (r - l) / (float) (Math.sqrt(2)+1+1);
		degEx = (float) Math.sqrt(2) * deg;
		
		// Vertices run clockwise on screen starting at the right end of the top edge: 0–1
		// top-right, 2–3 right/bottom-right, 4–5 bottom-left/left, 6–7 left/top-left.
		polygonX[0] = l+deg+degEx;
		polygonY[0] = t;
		polygonX[1] = r;
		polygonY[1] = t+deg;
		polygonX[2] = r;
		polygonY[2] = t+deg+degEx;
		polygonX[3] = r-deg;
		polygonY[3] = b;
		polygonX[4] = r-deg-degEx;
		polygonY[4] = b;
		polygonX[5] = l;
		polygonY[5] = b-deg;
		polygonX[6] = l;
		polygonY[6] = b-deg-degEx;
		polygonX[7] = l+deg;
		polygonY[7] = t;
		
		//包圍圈
		for (int i = 0; i < 8; i++)
		{
			// The last vertex joins back to vertex 0 to close the outline.
			if (i == 7)
			{
				canvas.drawLine(polygonX[i], polygonY[i], polygonX[0], polygonY[0], linePaint);
			}
			else
			{
				canvas.drawLine(polygonX[i], polygonY[i], polygonX[i+1], polygonY[i+1], linePaint);
			}
		}
		
		// w estimates the width of a label as textSize per character of labels[0], and interval
		// works out to textSize again; every label is offset by the width of labels[0], not by its
		// own length.
		float w = textSize * labels[0].length();
		float interval = w/labels[0].length();
		//繪製標籤
		if (showLabels == true)
		{
			// Only the outer pass saves its vertices here, and drawValuePolygon measures against
			// these, so the inner pass (showLabels false) must not replace them.
			outlineX = new float[8];
			outlineY = new float[8];
			outlineX[0] = polygonX[0];
			outlineX[1] = polygonX[1];
			outlineX[2] = polygonX[2];
			outlineX[3] = polygonX[3];
			outlineX[4] = polygonX[4];
			outlineX[5] = polygonX[5];
			outlineX[6] = polygonX[6];
			outlineX[7] = polygonX[7];
			outlineY[0] = polygonY[0];
			outlineY[1] = polygonY[1];
			outlineY[2] = polygonY[2];
			outlineY[3] = polygonY[3];
			outlineY[4] = polygonY[4];
			outlineY[5] = polygonY[5];
			outlineY[6] = polygonY[6];
			outlineY[7] = polygonY[7];
			
			// Labels at vertices 0–3 start at the vertex and extend right; those at 4–7 are
			// shifted left by w so they end near the vertex. Labels on the top edge (0 and 7) keep
			// the vertex as the baseline, the others are dropped by half a text height.
			canvas.drawText(labels[0], polygonX[0], polygonY[0], textPaint);
			canvas.drawText(labels[1], polygonX[1], polygonY[1]+interval/2, textPaint);
			canvas.drawText(labels[2], polygonX[2], polygonY[2]+interval/2, textPaint);
			canvas.drawText(labels[3], polygonX[3], polygonY[3]+interval/2, textPaint);
			canvas.drawText(labels[4], polygonX[4]-w, polygonY[4]+interval/2, textPaint);
			canvas.drawText(labels[5], polygonX[5]-w, polygonY[5]+interval/2, textPaint);
			canvas.drawText(labels[6], polygonX[6]-w, polygonY[6]+interval/2, textPaint);
			canvas.drawText(labels[7], polygonX[7]-w, polygonY[7], textPaint);
		}
	}
	
	//繪製中心圓
	private void drawCenterCircle(Canvas canvas)
	{
		// Draws with the FILL style and centerCircleColor that onDraw set on linePaint just before
		// the call.
		canvas.drawCircle(centerX, centerY, pointRadius, linePaint);
	}
	
	//繪製百分比線
	private void drawValuePolygon(Canvas canvas)
	{
		BlockInfo blockInfo = abilityData;
		// Without data only the frames and the center dot are drawn.
		if (blockInfo == null)
		{
			return;
		}
		valueX = new float[8];
		valueY = new float[8];
		
		try{
			float tmpVal;
			// The stored value is shifted by 5, so a value of -5 maps to the center, 0 to the half
			// frame and 5 to the outer vertex. Other values are scaled by tmpVal/10 of the
			// center-to-vertex distance, e.g. 3 gives 8/10, or 0.8. A non-numeric value throws
			// NumberFormatException, which the catch below logs, and the value polygon is then not
			// drawn.
			tmpVal = Integer.parseInt(blockInfo.items.get(0).topRightValue)+5;
			if (tmpVal==0)
			{
				valueX[0] = centerX;
				valueY[0] = centerY;
			}
			else if (tmpVal == 5)
			{
				valueX[0] = centerX + Math.abs(outlineX[0] - centerX)/2;
				valueY[0] = centerY - Math.abs(outlineY[0] - centerY)/2;
			}
			else if (tmpVal == 10)
			{
				valueX[0] = outlineX[0];
				valueY[0] = outlineY[0];
			}
			else
			{
				// The fallback divides by 10, the same scale as the exact cases of 5 and 10, so
				// every input value lands at its linear share of the center-to-vertex distance.
				valueX[0] = centerX + Math.abs(outlineX[0] - centerX) * tmpVal/10;
				valueY[0] = centerY - Math.abs(outlineY[0] - centerY) * tmpVal/10;
			}
			// Same mapping for vertex 1. For each vertex the signs of the x and y offsets match
			// the vertex's side of the center (right side adds to x, upper side subtracts from y),
			// so values between -5 and 5 stay on the segment from the center to that vertex.
			tmpVal = Integer.parseInt(blockInfo.items.get(0).rightTopValue)+5;
			if (tmpVal==0)
			{
				valueX[1] = centerX;
				valueY[1] = centerY;
			}
			else if (tmpVal == 5)
			{
				valueX[1] = centerX + Math.abs(outlineX[1] - centerX)/2;
				valueY[1] = centerY - Math.abs(outlineY[1] - centerY)/2;
			}
			else if (tmpVal == 10)
			{
				valueX[1] = outlineX[1];
				valueY[1] = outlineY[1];
			}
			else
			{
				valueX[1] = centerX + Math.abs(outlineX[1] - centerX) * tmpVal/10;
				valueY[1] = centerY - Math.abs(outlineY[1] - centerY) * tmpVal/10;
			}
			tmpVal = Integer.parseInt(blockInfo.items.get(0).rightBottomValue)+5;
			if (tmpVal==0)
			{
				valueX[2] = centerX;
				valueY[2] = centerY;
			}
			else if (tmpVal == 5)
			{
				valueX[2] = centerX + Math.abs(outlineX[2] - centerX)/2;
				valueY[2] = centerY + Math.abs(outlineY[2] - centerY)/2;
			}
			else if (tmpVal == 10)
			{
				valueX[2] = outlineX[2];
				valueY[2] = outlineY[2];
			}
			else
			{
				valueX[2] = centerX + Math.abs(outlineX[2] - centerX) * tmpVal/10;
				valueY[2] = centerY + Math.abs(outlineY[2] - centerY) * tmpVal/10;
			}
			tmpVal = Integer.parseInt(blockInfo.items.get(0).bottomRightValue)+5;
			if (tmpVal==0)
			{
				valueX[3] = centerX;
				valueY[3] = centerY;
			}
			else if (tmpVal == 5)
			{
				valueX[3] = centerX + Math.abs(outlineX[3] - centerX)/2;
				valueY[3] = centerY + Math.abs(outlineY[3] - centerY)/2;
			}
			else if (tmpVal == 10)
			{
				valueX[3] = outlineX[3];
				valueY[3] = outlineY[3];
			}
			else
			{
				valueX[3] = centerX + Math.abs(outlineX[3] - centerX) * tmpVal/10;
				valueY[3] = centerY + Math.abs(outlineY[3] - centerY) * tmpVal/10;
			}
			// From vertex 4 on the vertices lie left of the center, so the x offset is subtracted;
			// a value below -5 gives a negative tmpVal and throws the point across the center to
			// the opposite side.
			tmpVal = Integer.parseInt(blockInfo.items.get(0).bottomLeftValue)+5;
			if (tmpVal==0)
			{
				valueX[4] = centerX;
				valueY[4] = centerY;
			}
			else if (tmpVal == 5)
			{
				valueX[4] = centerX - Math.abs(outlineX[4] - centerX)/2;
				valueY[4] = centerY + Math.abs(outlineY[4] - centerY)/2;
			}
			else if (tmpVal == 10)
			{
				valueX[4] = outlineX[4];
				valueY[4] = outlineY[4];
			}
			else
			{
				valueX[4] = centerX - Math.abs(outlineX[4] - centerX) * tmpVal/10;
				valueY[4] = centerY + Math.abs(outlineY[4] - centerY) * tmpVal/10;
			}
			tmpVal = Integer.parseInt(blockInfo.items.get(0).leftBottomValue)+5;
			if (tmpVal==0)
			{
				valueX[5] = centerX;
				valueY[5] = centerY;
			}
			else if (tmpVal == 5)
			{
				valueX[5] = centerX - Math.abs(outlineX[5] - centerX)/2;
				valueY[5] = centerY + Math.abs(outlineY[5] - centerY)/2;
			}
			else if (tmpVal == 10)
			{
				valueX[5] = outlineX[5];
				valueY[5] = outlineY[5];
			}
			else
			{
				valueX[5] = centerX - Math.abs(outlineX[5] - centerX) * tmpVal/10;
				valueY[5] = centerY + Math.abs(outlineY[5] - centerY) * tmpVal/10;
			}
			tmpVal = Integer.parseInt(blockInfo.items.get(0).leftTopValue)+5;
			if (tmpVal==0)
			{
				valueX[6] = centerX;
				valueY[6] = centerY;
			}
			else if (tmpVal == 5)
			{
				valueX[6] = centerX - Math.abs(outlineX[6] - centerX)/2;
				valueY[6] = centerY - Math.abs(outlineY[6] - centerY)/2;
			}
			else if (tmpVal == 10)
			{
				valueX[6] = outlineX[6];
				valueY[6] = outlineY[6];
			}
			else
			{
				valueX[6] = centerX - Math.abs(outlineX[6] - centerX) * tmpVal/10;
				valueY[6] = centerY - Math.abs(outlineY[6] - centerY) * tmpVal/10;
			}
			tmpVal = Integer.parseInt(blockInfo.items.get(0).topLeftValue)+5;
			if (tmpVal==0)
			{
				valueX[7] = centerX;
				valueY[7] = centerY;
			}
			else if (tmpVal == 5)
			{
				valueX[7] = centerX - Math.abs(outlineX[7] - centerX)/2;
				valueY[7] = centerY - Math.abs(outlineY[7] - centerY)/2;
			}
			else if (tmpVal == 10)
			{
				valueX[7] = outlineX[7];
				valueY[7] = outlineY[7];
			}
			else
			{
				valueX[7] = centerX - Math.abs(outlineX[7] - centerX) * tmpVal/10;
				valueY[7] = centerY - Math.abs(outlineY[7] - centerY) * tmpVal/10;
			}
			//外框
			resetLinePaint();
			linePaint.setColor(valueLineColor);
			linePaint.setStyle(Paint.Style.STROKE);
			Path path = new Path();
			int mySize = valueX.length;
			// moveTo starts at vertex 0, lineTo visits vertices 1 to 7, and the final lineTo
			// returns to vertex 0 to close the shape.
			for (int i = 0; i < mySize; i++)
			{
				if (i == 0)
				{
					path.moveTo(valueX[i], valueY[i]);
				}
				else
				{
					path.lineTo(valueX[i], valueY[i]);
					if (i==mySize-1)
					{
						path.lineTo(valueX[0], valueY[0]);
					}
				}
			}
			canvas.drawPath(path, linePaint);//边框
			//框內填充
			resetLinePaint();
			linePaint.setColor(valueFillColor);
			linePaint.setStyle(Paint.Style.FILL);
			Path path0 = new Path();
			for (int i = 0; i < mySize; i++)
			{
				if (i == 0)
				{
					path0.moveTo(valueX[i], valueY[i]);
				}
				else
				{
					path0.lineTo(valueX[i], valueY[i]);
					if (i==mySize-1)
					{
						path0.lineTo(valueX[0], valueY[0]);
					}
				}
			}
			canvas.drawPath(path, linePaint);
			//圓圈
			canvas.drawCircle(valueX[0], valueY[0], pointRadius, pointPaint);
			canvas.drawCircle(valueX[1], valueY[1], pointRadius, pointPaint);
			canvas.drawCircle(valueX[2], valueY[2], pointRadius, pointPaint);
			canvas.drawCircle(valueX[3], valueY[3], pointRadius, pointPaint);
			canvas.drawCircle(valueX[4], valueY[4], pointRadius, pointPaint);
			canvas.drawCircle(valueX[5], valueY[5], pointRadius, pointPaint);
			canvas.drawCircle(valueX[6], valueY[6], pointRadius, pointPaint);
			canvas.drawCircle(valueX[7], valueY[7], pointRadius, pointPaint);
		}catch(Exception e){
			// Any failure, such as a non-numeric value, an empty items list or outline arrays not
			// yet filled, is only logged; the frames drawn earlier stay on screen.
			e.printStackTrace();
		}		
	}
	
	//繪製元件
	@Override
	protected void onDraw(Canvas canvas)
	{
		// Layers are painted back to front: outer frame, inner frame, center dot, values.
		super.onDraw(canvas);//父類繪製繪圖背景

		//繪製外層參考線及文字(100%)
		resetLinePaint();
		linePaint.setColor(outerLineColor);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(outerLineWidth); 
		// This pass must come first because it fills outlineX/outlineY for drawValuePolygon.
		drawAbilityFrame(1.0f, true, canvas);
		
		//繪製內層參考線(1/2)
		resetLinePaint();
		linePaint.setColor(innerLineColor);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(innerLineWidth); 
		drawAbilityFrame(0.5f, false, canvas);
		
		//繪製中心圖點
		resetLinePaint();
		linePaint.setColor(centerCircleColor);
		linePaint.setStyle(Paint.Style.FILL);
		// The circle is filled, so this stroke width does not change the size of the dot; its size
		// comes from pointRadius.
		linePaint.setStrokeWidth(pointRadius); 
		drawCenterCircle(canvas);
		
		//繪製百分比線
		drawValuePolygon(canvas);
	}
	
	//元件的位置與大小資訊
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
		
		//取出元件的長、寬
		viewHeight = bottom - top;
		// Size in pixels from the layout bounds; the center is taken relative to the view, not the
		// parent.
		viewWidth = right - left;

		//中心X
		centerX = viewWidth/2;
		//中心Y
		centerY = viewHeight/2;
		
		//定義圖片的半徑，保留標籤文字的空間
		if(viewWidth>=viewHeight)
		{
			// The radius is half of the shorter side minus 1.25 times the pixel value returned for
			// 14 dp, leaving room for label text. For a 480×480 view where that value is 14, the
			// radius is 240 − 17.5 = 222.5.
			radius = (float) (viewHeight/2.0 - DisplayUtil.dpToPixel(activity, 14)*1.25);
		}
		else
		{
			radius = (float) (viewWidth/2.0 - DisplayUtil.dpToPixel(activity, 14)*1.25);
		}
	}
	
	public void setCircleColor(int color){
		   // onDraw resets linePaint before every pass and takes the center circle color from
		   // centerCircleColor.
		   centerCircleColor = color;
		   linePaint.setColor(color);
           this.requestLayout();
           this.postInvalidate();
	}
	
	public void setLineColor(int color){
		// Both frames get the same color; the fields are what onDraw reads, since linePaint is
		// reset before each pass.
		outerLineColor = color;
		innerLineColor = color;
		linePaint.setColor(color);
        this.requestLayout();
        this.postInvalidate();
	}
	
	public void setShowText(String[] str)
	{
		// No redraw is requested here, so the new labels appear only at the next draw; the array
		// still needs at least eight entries.
		labels = str;
	}
}
