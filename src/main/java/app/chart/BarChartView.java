/*
 * Draws a fixed 13-slot bar chart of percentages, with all geometry taken from the screen size
 * once in init. setdata parses one percentage per row and fixes the Y-axis labels at 100 down to
 * 0. onDraw first paints a full-height background bar in every slot and highlights the selected
 * one. Only when data exists does it then add the axis labels, the value bars scaled against
 * axisY/axisValues, and a triangle under the selected bar. indexAt and setSelectItem both write
 * selectedBar, which the drawing methods read.
 */
package app.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.drateto.variable.utility.DisplayUtil;

public class BarChartView extends View {
	/**
	 * Holds min(rows, 13) entries and stays null until setdata runs, which is what onDraw and
	 * indexAt test.
	 */
	private float[] values; // 点图的柱数据
	private String[] labels; // 每个柱的标识符
	private int barCount; // 柱的总数
	private float barGap; // 柱之间的间距
	private float barWidth; // 柱的宽度
	private float bottomMargin; // 坐标轴的边距
	private float leftMargin; // 坐标轴的边距
	private int baseline = 0;
	private int width ;
	private float chartHeight; // 报表的可用高度
	private float[] barX; // 每个柱的X坐标
	/**
	 * Index 0 is the top line and positions grow downward. axisValues shares the index, so
	 * axisY[0] is labelled 100 and axisY[5] is labelled 0.
	 */
	private float[] axisY = new float[6]; // Y轴上的坐标
	private float[] axisValues = new float[6]; // Y轴上的标识
	private float usableWidth;
	private final int barColor = 0xFF171B1D;
	private final int selectedColor = 0xFF283338;
	/**
	 * -1 means no selection. Any other value indexes barX directly, so it must be 0..12.
	 */
	private int selectedBar = -1;
	private boolean hasData;
	private Context context;

	public BarChartView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	private void drawAxis(Canvas canvas) {
		int textSize = DisplayUtil.dpToPx(context, 12);
		Paint paint = new Paint();
		paint.setColor(0xFFE1E1E1);
		paint.setTextSize(textSize);

		// 显示Y轴数据
		int yOffset = DisplayUtil.dpToPx(context, 10);
		// This overwrites the size set above, so labels use the dpToPx(10) value.
		paint.setTextSize(yOffset);

		for (int i = 0; i < axisY.length; i++) {

			String str = String.valueOf(axisValues[i]);

			// Cuts long decimals to one digit: 33.333332 gives length 9 minus dot index 2, which
			// is 7 > 3, so "33.3". 100.0 gives 5 - 3 = 2 and stays "100.0", while 0.0 falls to the
			// else branch and becomes "0".
			if ((str.length() - str.indexOf(".")) > 3)
				str = str.substring(0, str.indexOf(".") + 2);
			else if (axisValues[i] == 0)
				str = "0";
			// Labels sit just right of the bar area, at each grid line's y.
			canvas.drawText(str, width - leftMargin + 10, axisY[i], paint);
		}
		canvas.drawText("%", width - leftMargin + 10, baseline - yOffset / 2 + 10, paint);
	}

	private void drawBars(Canvas canvas) {

		Paint paint = new Paint();

		// 绘制出前面我们计算好的坐标位置
		paint.setColor(barColor);
		paint.setStyle(Paint.Style.FILL);

		// Background bars run the full chart height from y = 0, so they act as tracks behind the
		// value bars.
		float bottom = 0 + chartHeight;
		for (int i = 0; i < barCount; i++) {
			float left = barX[i];
			float right1 = left + barWidth;
			canvas.drawRoundRect(new RectF((int) barX[i], 0, (int) (right1), (int) bottom), 15, 15, paint);
		}

		// Repainted last in a lighter colour so the selected track shows over the plain one.
		if (selectedBar != -1) {
			paint.setColor(selectedColor);

			float right3 = barX[selectedBar] + barWidth;
			canvas.drawRoundRect(new RectF((int) barX[selectedBar], 0, (int) (right3), (int) bottom), 15, 15, paint);
		}
	
	}

	private void drawPointer(Canvas canvas) {
		// nothing selected, no pointer
		if (selectedBar == -1) return;
		
		//画指针
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0xFFAA204A);
		
		Path path = new Path();
		float left = barX[selectedBar];
		float right = left + barWidth;
		float bottom = baseline;
		path.moveTo(left, bottom);
		path.lineTo(right, bottom);
		// The apex sits barWidth*0.87 - 10 above the baseline, centred on the bar.
		path.lineTo((left + right) / 2, bottom - (float)(barWidth * 0.87) + 10);
		path.close();

		canvas.drawPath(path, paint);
	}
	
	private void drawValueBars(Canvas canvas) {

		// Only paints[0] is used below, so every value bar gets the first colour.
		Paint[] paints = new Paint[barColors.length];
		for (int i = 0; i < barColors.length; i++) {
			paints[i] = new Paint();
			paints[i].setColor(barColors[i]);
			paints[i].setStyle(Paint.Style.FILL);
		}

		float bottom = 0 + chartHeight;
		
		// Value units per pixel between the top and bottom grid lines. For example, axisY 30..530
		// and values 100..0 give 0.2.
		float axisAvg = (axisValues[0] - axisValues[5]) / (axisY[5] - axisY[0]);

		
		for (int i = 0; i < values.length; i++) {
			float left = barX[i];
			float right1 = left + barWidth;
			// 设置圆角
			float radius[] = new float[8];
			Path mPath = new Path();
	 
			for (int j = 0; j < 8; j++) {
				radius[j] = 15;
			}
			// Maps a value linearly so 0 lands on axisY[5] and 100 on axisY[0]. With the numbers
			// above, 50 gives -50/0.2 + 530 = 280, halfway between the lines.
			float topY = -1 * (values[i] - axisValues[5]) / axisAvg + axisY[5];
			// Positive bars under 2% of the chart height are raised to 2% so they stay visible.
			// Zero and negative heights are left alone.
			if ( ((bottom - topY) / chartHeight) < 0.02 && ((bottom - topY) / chartHeight) > 0)  // 最小高度
				topY = (float) (bottom - chartHeight * 0.02);
			// A full 100 reaches y = 0, the top of the background track, instead of axisY[0].
			if ((values[i] - axisValues[5]) == 100)
				topY = 0;

			mPath.addRoundRect(new RectF((int) barX[i], (int) topY, (int) (right1), (int) bottom), radius, Path.Direction.CCW);
			canvas.drawPath(mPath, paints[0]);
		}
	}

	private final int[] barColors = { 0xFF0C8BCF };

	private void init() {
		
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		baseline = (int) DisplayUtil.getScreenHeight(context) / 3 - DisplayUtil.dpToPx(context, 14) * 2;
		width = (int) DisplayUtil.getScreenWidth(context);
		leftMargin = 4 * DisplayUtil.dpToPx(context, 10);
        bottomMargin = 6 + DisplayUtil.dpToPx(context, 12);
        chartHeight = baseline - bottomMargin;
        usableWidth = width - leftMargin * 2;
		barGap = 8;
		barCount = 13;
		// usableWidth is split into 13 equal slots of barWidth + barGap each. For example, 1000 px
		// gives slots of 76.92 and bars of 68.92.
		barWidth = (usableWidth) / barCount - barGap;
        barX = new float[13];
		for (int i = 0; i < barCount; i++) {
			
			// Works out to barX[i] = leftMargin + i * (barWidth + barGap).
			if (i == 0) barX[0] = leftMargin;
			else barX[i] = barX[i-1] + barWidth + barGap;
		}


		// 初始Y轴坐标
		float averageHeight = (chartHeight - DisplayUtil.dpToPx(context, 10)) / 5;
		// The top line is inset by dpToPx(10) and the other five are evenly spaced, so axisY[5]
		// lands exactly on chartHeight.
		for (int i = 0; i < 6; i++) {
			if (i == 0) {
				axisY[i] = 0 + DisplayUtil.dpToPx(context, 10);
			} else {
				axisY[i] = axisY[0] + i * averageHeight;
			}
		}
		
	}
	 
	/**
	 * Truncates the touch offset by the slot width: with 76.92-px slots, x = 200 gives slot 2. A
	 * touch left of the first bar, or past the last value, keeps the previous selection. Returns
	 * -1 without touching the selection when no data is set.
	 */
	public int indexAt(MotionEvent event) {
		float x = event.getX() - barX[0];
		int tempSelected = selectedBar;
		if (values == null) return -1;
		selectedBar = (int) (x /(barWidth + barGap)); 
		if (x <= 0 || selectedBar >= values.length) 
			selectedBar = tempSelected; 
		return selectedBar;
	}
	
	public int getSelectItem() {
		return selectedBar;
	}
 


	@Override
	public void onDraw(Canvas canvas) {
		
		
		drawBars(canvas);
		
		// Without data only the tracks, and any selection highlight, are drawn.
		if (values == null) return; 
		
		drawAxis(canvas);

		drawValueBars(canvas);

		drawPointer(canvas);
		
	}

	public void setSelectItem(int pos) {
		selectedBar = pos; 
	}

	/**
	 * A null argument keeps the previous data. The view is not invalidated here, so a redraw has
	 * to be requested separately.
	 */
	public void setdata(String[][] data) {
		
		if (data == null) return;
		
		hasData = false;
		labels = new String[1];
		labels[0] = "";
		
		// The axis is always 0..100 no matter what the values are.
		axisValues[5] = 0;
		axisValues[4] = 20f;
		axisValues[3] = 40f;
		axisValues[2] = 60f;
		axisValues[1] = 80f;
		axisValues[0] = 100f;
		
		// Rows beyond 13 are ignored.
		values = new float[Math.min(data.length, barCount)];
		for (int i = 0; i < values.length; i++) {
			try {
				// Reads column 3 with "%" stripped, so "45.5%" gives 45.5. "-", a short or null
				// row, or text that won't parse all give 0 through the catch.
				if (data[i][3].equals("-")) values[i] = 0;
				else values[i] = Float.parseFloat(data[i][3].replaceAll("%", ""));
			} catch (Exception e) {
				values[i] = 0;
			}
		}
	}
}
