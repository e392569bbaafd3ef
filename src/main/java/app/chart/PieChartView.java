/*
 * Draws a ring chart of portfolio rates on a dark square whose size comes from the screen in init.
 * setdata copies the rates of the first portfolio item's list plus three display strings. Without
 * rates onDraw draws only a white circle outline. Otherwise each positive rate becomes a wedge,
 * laid clockwise from the top, that sweeps its percentage of 360 degrees. The selected wedge also
 * gets white inset arcs and edge lines. drawCenterText then covers the middle with a dark disc,
 * turning the wedges into a ring, and writes the rate caption inside it and the date and total at
 * the top left.
 */
package app.chart;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

import com.drateto.variable.object.nativeafter.PMPortfolio;
import com.drateto.variable.utility.DisplayUtil;

public class PieChartView extends View {
	private Paint[] slicePaints;
	private float[] rates;

	/**
	 * Slice i takes colour i, so at most 30 slices can be coloured.
	 */
	private final int[] sliceColors = { -20736, -15954993, -1684162, -8761180, -5651437, -43512, -5627830, -16727878, -14894269,
			-10132517, -1516223, -11479785, -15754556, -14266675, -5540864, -3332435, -10587506, -5570560, -4153698,
			-3332514, -2904463, -2918799, -9317441, -4886061, -7573037, -2897039, -2920028, -9317505, -9328173,
			-6571326 };
	private Context context;
	/**
	 * Height of the chart area: a third of the screen height minus twice dpToPx(14).
	 */
	private int size;
	private int width;
	private Paint textPaint = null;
	private String monthAddRate = "";
	private String date = "";
	private String totalMoney = "";
	/**
	 * -1 means no slice is outlined.
	 */
	private int selectedItem = -1;

	public PieChartView(Context context) {
		super(context);
		this.context = context;
		init();
	}


	private void drawCenterText(Canvas canvas, float cx, float cy, float radius) {
		// The centre disc is 3/5 of the outer radius, which leaves a ring 2/5 wide.
		float rr = radius * 3 / 5;

		RectF rect = new RectF(cx - rr, cy - rr, cx + rr, cy + rr);
		Path path = new Path();
		path.addCircle(cx, cy, rr, Path.Direction.CW);
		
        Paint localPaint = new Paint();
        localPaint.setAntiAlias(true);
        localPaint.setDither(true);
        localPaint.setColor(0xFF111416);
        localPaint.setStyle(Paint.Style.FILL);
		localPaint.setStrokeWidth(DisplayUtil.dpToPx(context, 4));
        localPaint.setMaskFilter(new BlurMaskFilter(1, BlurMaskFilter.Blur.INNER));
        // The same circle is filled twice, once as a path and once as a full 360-degree wedge.
        canvas.drawPath(path, localPaint);
		canvas.drawArc(rect, 0, 360, true, localPaint);
		

		// The caption is shifted left of centre by 1.5 times dpToPx(14).
		float xPos = cx - (int) (DisplayUtil.dpToPx(context, 14) * 1.5);

		canvas.drawText("月增率", xPos, cy, textPaint);
		canvas.drawText(monthAddRate, xPos, cy + DisplayUtil.dpToPx(context, 14), textPaint);
		
		
		// The shared textPaint is changed here, but it ends at 14 and white, the init values, so
		// the next frame's caption keeps the same style.
		textPaint.setTextSize(DisplayUtil.dpToPx(context, 10));
		textPaint.setColor(0xFFFFB600);
		// Placed near the top-left corner: x is width/50, y is the integer size/200 plus a
		// dpToPx(10) line height.
		canvas.drawText(date, width / 50 , size / 200 + DisplayUtil.dpToPx(context, 10), textPaint);
		textPaint.setTextSize(DisplayUtil.dpToPx(context, 14));
		textPaint.setColor(0xFFFFFFFF);
		canvas.drawText(totalMoney, width / 50 , size / 200 + DisplayUtil.dpToPx(context, 10) + DisplayUtil.dpToPx(context, 14), textPaint);
		
	}

	private void init() {
		
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		size = (int) DisplayUtil.getScreenHeight(context) / 3 - DisplayUtil.dpToPx(context, 14) * 2;
		width = (int) DisplayUtil.getScreenWidth(context);
		// 设置模糊效果
		BlurMaskFilter blur = new BlurMaskFilter(2, BlurMaskFilter.Blur.INNER);

		// 设置饼图每部分的画笔信息
		slicePaints = new Paint[sliceColors.length];

		for (int i = 0; i < sliceColors.length; i++) {
			slicePaints[i] = new Paint();
			slicePaints[i].setColor(sliceColors[i]);
			slicePaints[i].setStyle(Paint.Style.FILL);
			slicePaints[i].setStrokeWidth(DisplayUtil.dpToPx(context, 2));
			slicePaints[i].setMaskFilter(blur);
		}

		textPaint = new Paint();
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(DisplayUtil.dpToPx(context, 14));
	}
	
	public int getSelectItem() {
		return selectedItem;
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		canvas.drawColor(0xFF111416);
				// 计算半径
		float x = width / 2, y = size / 2;
		// Integer arithmetic throughout. For example, size 600 with dpToPx(14) = 42 gives 240 + 14
		// = 254.
		float radius = size * 4 / 10 + DisplayUtil.dpToPx(context, 14) / 3;
		float left = x - radius;
		float top = y - radius;
		float right = x + radius;
		float bottom = y + radius;

		// Without data only an outline is drawn and the centre text is skipped.
		if (rates == null) {
            Paint localPaint = new Paint();
            localPaint.setAntiAlias(true);
            localPaint.setDither(true);
            localPaint.setColor(Color.WHITE);
            localPaint.setStyle(Paint.Style.STROKE);
            localPaint.setStrokeWidth(DisplayUtil.dpToPx(context, 1));
            
            Path path = new Path();
    		path.addCircle(x, y, radius + 1, Path.Direction.CW);
    		canvas.drawPath(path, localPaint);
            
            return;
        }
		
		RectF oval = new RectF(left, top, right, bottom);
		Path path = new Path();
		path.addCircle(x, y, radius + 1, Path.Direction.CW);
		
		// 画线围成饼图
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(DisplayUtil.dpToPx(context, 1));
		canvas.drawPath(path, paint);

		float start = 270;
		
		// Only the entries before the last one are drawn. A rate of zero or less gets no wedge and
		// does not advance the start angle.
		for (int i = 0; i < rates.length - 1; i++) {
			if (rates[i] <= 0)
                continue;
			// Sweep is rate/100*360 rounded to two decimals. For example, 33.333 gives 119.9988,
			// which rounds to 120.0, and 12.5 gives 45.0.
			float sweep = Math.round(rates[i] / 100 * 360 * 100) / 100f;

			// 填充颜色
			canvas.drawArc(oval, start, sweep, true, slicePaints[i]);
			
			// 画指针
			if (i == selectedItem) {
				// Edge points sit 1.2 degrees inside each side of the wedge. They run from just
				// outside the centre disc (r + 3) to 6 px inside the rim. Canvas angles grow
				// clockwise on screen, matching drawArc.
				float r = radius * 3 / 5;
				float gap = 3;
				float gapArc = 1.2f;
				
				float x1 = (float) ((r + gap) * Math.cos(Math.toRadians(start + gapArc))) + x;
				float y1 = (float) ((r + gap) * Math.sin(Math.toRadians(start + gapArc))) + y;
				float x2 = (float) ((radius - 6) * Math.cos(Math.toRadians(start + gapArc))) + x;
				float y2 = (float) ((radius - 6) * Math.sin(Math.toRadians(start + gapArc))) + y;
				
				float x3 = (float) ((r + gap) * Math.cos(Math.toRadians(start + sweep - gapArc))) + x;
				float y3 = (float) ((r + gap) * Math.sin(Math.toRadians(start + sweep - gapArc))) + y;
				float x4 = (float) ((radius - 6) * Math.cos(Math.toRadians(start + sweep - gapArc))) + x;
				float y4 = (float) ((radius - 6) * Math.sin(Math.toRadians(start + sweep - gapArc))) + y;
				
		        paint.reset();
		        paint.setAntiAlias(true);
		        paint.setDither(true);
		        paint.setColor(Color.WHITE);
		        paint.setStyle(Paint.Style.STROKE);
		        paint.setStrokeWidth(DisplayUtil.dpToPx(context, 2));
				
		        RectF rectInner = new RectF(left + 6, top + 6, right - 6, bottom - 6);
		        RectF rect = new RectF(x - (r + gap), y - (r + gap), x + (r + gap), y + (r + gap));
		        
				Path p = new Path();
				// Two arcs, one inset 6 px from the rim and one just outside the centre disc, each
				// trimmed by gapArc at both ends.
				p.addArc(rectInner, start + gapArc, sweep - 2 * gapArc);
				p.addArc(rect, start + gapArc, sweep - 2 * gapArc);
				
				
				canvas.drawPath(p, paint);
				
		        paint.setStrokeWidth(DisplayUtil.dpToPx(context, 4));
				// p keeps growing, so this stroke and the one after redraw the arcs at the 4-dp
				// width along with each new edge line.
				p.moveTo(x1, y1);
				p.lineTo(x2, y2);
				
				canvas.drawPath(p, paint);
				
				p.moveTo(x3, y3);
				p.lineTo(x4, y4);
				
				canvas.drawPath(p, paint);
			}
			
			// 画线
	        paint.reset();
	        // Reset because the selected branch changed colour and width. The black wedge outline
	        // separates neighbouring slices.
	        paint.setAntiAlias(true);
	        paint.setDither(true);
	        paint.setColor(Color.BLACK);
	        paint.setStyle(Paint.Style.STROKE);
	        paint.setStrokeWidth(DisplayUtil.dpToPx(context, 2));
			canvas.drawArc(oval, start, sweep, true, paint);

			// Angles accumulate so the next slice starts where this one ends.
			start += sweep;
		}

		// Drawn last so the disc hides the inner part of every wedge.
		drawCenterText(canvas, x, y, radius);
	}
	
	public void setSelectItem(int item) {
		selectedItem = item;
	}

    /**
     * Only items.get(0) is read, and the view is not invalidated here.
     */
    public void setdata(PMPortfolio pmp) {
        if (pmp == null) return;
        rates = new float[pmp.items.get(0).list.size()];
        for (int i = 0 ; i < pmp.items.get(0).list.size() ; i++ ) {
            // A "-" rate stays 0 from the new array and is skipped when drawing. Any other text
            // goes straight to Float.parseFloat, so "%" or other non-numeric text throws
            // NumberFormatException out of this method.
            if (!pmp.items.get(0).list.get(i).rate.equals("-")) rates[i] = Float.parseFloat(pmp.items.get(0).list.get(i).rate);
        }
        monthAddRate = pmp.monthAddRate;
        date = pmp.date;
        totalMoney = pmp.totalMoney;
        
    }
}
