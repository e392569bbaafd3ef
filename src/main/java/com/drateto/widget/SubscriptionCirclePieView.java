/*
 * Draws a round gauge: a frame disc, an inner disc, a filled arc for a percentage, a center disc
 * on top and two lines of text. init fills in defaults from dp sizes and a message property;
 * update replaces text and colors and turns a percentage string into the arc's sweep angle;
 * setSize sets the layout size and the drawing size together. onDraw works from the stored
 * viewWidth and viewHeight rather than the measured size, painting each layer over the one before,
 * so the center disc leaves only an outer band of the arc visible.
 */
package com.drateto.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;

public class SubscriptionCirclePieView extends View{

	private final String tag = "SubscriptionCirclePieView";
	private final boolean flag = false;
	/**
	 * Cast from the constructor's context, so the view must be created with an Activity; used for
	 * every dp-to-pixel conversion and the message lookup.
	 */
	private Activity activity;
	
	// Default input parameter
	public static final int COLOR_WHITE = Color.parseColor("#ffffff");
	public static final int COLOR_GREEN = Color.parseColor("#008400");
	public static final int COLOR_BLUE = Color.parseColor("#045da0");
	public static final int COLOR_RED = Color.parseColor("#ff0000");
	/** The colors the pages pass to update: the frame, the inner circle, and the inner circle when up. */
	public static final int BASE_COLOR = COLOR_WHITE;
	public static final int PIE_COLOR_NORMAL = COLOR_GREEN;
	public static final int PIE_COLOR_UP = COLOR_RED;
	public static final int COLOR_BLACK = Color.parseColor("#000000");
	public static final int COLOR_WHITE_LIGHT = Color.parseColor("#ffffff");

	private final int defaultTextSize = 10;
	private final int defaultStrokeWidth = 6;
	private final int defaultPadding = 5;
	private final int defaultRadius = 10;
	private final int defaultEdgeWidth = 1;
	private final int defaultSize = 47;
	private final int	defaultArcSize = 47;
	
	
	// Setting Parameter
	private Paint paint;	
	/**
	 * Reused by every draw; its edges are set each time from the stored view size.
	 */
	private RectF arcBounds;
	private String centerText;
	private int centerTextSize;
	private int centerTextColor;
	private String subText;
	private int subTextSize;
	private int subTextColor;
	private int frameCircleColor;
	private int innerCircleColor;
	private int centerColor;
	private int innerCircleWidth;
	private int subTextOffset;
	private int edgeFrameWidth;
	/**
	 * Degrees in Android's convention, 0 at three o'clock and growing clockwise, so the default
	 * 270 is twelve o'clock.
	 */
	private int arcStart;
	private int fillColor;
	
	private float viewWidth;
	private float viewHeight;
	/**
	 * Sweep in degrees, 0 to 360 for 0 to 100 percent.
	 */
	private float arcSweep;

	
	/**
	 * 建構子
	 * @param context:Activity
	 * @param attrs:AttributeSet
	 */
	public SubscriptionCirclePieView(Context context, AttributeSet attrs) {
		super(context, attrs);
		activity = (Activity) context;
		this.init();
	}
	
	/**
	 * 初始化程式參數
	 */
	private void init() {
		this.paint = new Paint();
		this.arcBounds = new RectF();
		this.centerText = "-";
		this.centerTextSize = DisplayUtil.dpToPx(activity, this.defaultTextSize);
		this.centerTextColor = SubscriptionCirclePieView.COLOR_WHITE;
		this.subText = AppConfigHelper.getMessages(activity).getProperty("SUBSCRIPTION_PREFECTURE_PREMIUM");
		this.subTextSize = DisplayUtil.dpToPx(activity, 6);
		this.subTextColor = SubscriptionCirclePieView.COLOR_WHITE;
		this.innerCircleColor = SubscriptionCirclePieView.COLOR_GREEN;
		this.frameCircleColor = SubscriptionCirclePieView.COLOR_WHITE;
		this.centerColor = SubscriptionCirclePieView.COLOR_BLACK;
		this.innerCircleWidth = DisplayUtil.dpToPx(activity, 5);
		// The sub text's baseline sits this far below the center.
		this.subTextOffset = DisplayUtil.dpToPx(activity, defaultRadius);
		this.edgeFrameWidth = DisplayUtil.dpToPx(activity, this.defaultEdgeWidth);
		this.viewWidth = DisplayUtil.dpToPx(activity, defaultSize);
		this.viewHeight = DisplayUtil.dpToPx(activity, defaultSize);
		this.arcStart = 270;
		this.arcSweep = 0;
		this.fillColor = SubscriptionCirclePieView.COLOR_RED;
	}
	
	/**
	 * 更新介面參數，
	 * @param centerText
	 * @param centerTextSIze
	 * @param centerTextColor
	 * @param subText
	 * @param subTextSize
	 * @param subTextColor
	 * @param frameCircleColor
	 * @param innerCircleColor
	 * @param centerColor
	 * @param arcSweep
	 */
	public void update(String centerText, int centerTextSIze, int centerTextColor, String subText, int subTextSize ,int subTextColor, int frameCircleColor, int innerCircleColor, int centerColor, String arcSweep) {
		this.centerText = centerText;
		this.centerTextSize = DisplayUtil.dpToPx(activity, centerTextSIze);
		this.centerTextColor = centerTextColor;
		this.subText = subText;
		this.subTextSize = DisplayUtil.dpToPx(activity, subTextSize);
		this.subTextColor = subTextColor;
		this.frameCircleColor = frameCircleColor;
		this.innerCircleColor = innerCircleColor;
		this.centerColor = centerColor;
		// "--" gives no arc; otherwise "%" and anything after it are dropped and the number scaled
		// from percent to degrees, so "37.5%" becomes 37.5 and then 135. Text that is not a number
		// makes Float.parseFloat throw NumberFormatException after the text and color fields above
		// are already set.
		if (!arcSweep.equals("--")) {
			if (arcSweep.indexOf("%") > -1) {
				this.arcSweep = Float.parseFloat(arcSweep.substring(0, arcSweep.indexOf("%")));
			} else {
				this.arcSweep = Float.parseFloat(arcSweep);
			}
			this.arcSweep = this.arcSweep * 360 / 100;
		} else {
			this.arcSweep = 0.0f;
		}
		
		requestLayout();
		invalidate();
	}
	
	/**
	 * 設定 circlePieView 大小
	 * @param width int,circlePieView 實際寬度
	 * @param height int,circlePieView 實際高度
	 */
	public void setSize(int width, int height) {
		// Needs existing layout params; the pixel size drives both layout and onDraw's geometry,
		// which otherwise keeps the 47dp default.
		this.getLayoutParams().width = width;
		this.getLayoutParams().height = height;
		this.viewWidth = (float) width;
		this.viewHeight = (float) height;
		
		requestLayout();
		invalidate();
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float viewRadius;
		// The radius is half the shorter side so the circles fit a non-square view; the center is
		// the middle of viewWidth by viewHeight.
		if (this.viewWidth > this.viewHeight) {
			viewRadius = this.viewHeight / 2;
		} else {
			viewRadius = this.viewWidth / 2;
		}
		float viewCenterX = this.viewWidth / 2;
		float viewCenterY = this.viewHeight / 2;
		
		// 畫 Frame 底色
		this.paint.setColor(this.frameCircleColor);
		this.paint.setStyle(Paint.Style.FILL);
		this.paint.setAntiAlias(true);
		canvas.drawCircle(viewCenterX, viewCenterY, viewRadius, paint);
		
		this.paint.setColor(this.innerCircleColor);
		this.paint.setStyle(Paint.Style.FILL);
		this.paint.setAntiAlias(true);
		// The inner disc is smaller by edgeFrameWidth, leaving a frame ring of that width in
		// frameCircleColor.
		canvas.drawCircle(viewCenterX, viewCenterY, viewRadius - this.edgeFrameWidth, paint);

		// 圓弧部分(外線)
		canvas.drawColor(Color.TRANSPARENT);
		// reset() clears the color and fill style left from the discs so the arc paint starts from
		// defaults.
		this.paint.reset();
		this.paint.setAntiAlias(true);
		this.paint.setStyle(Paint.Style.FILL_AND_STROKE);
		this.paint.setStrokeWidth(this.innerCircleWidth);
		// The arc's box is inset by four edge widths on each side: with a 47dp view and a 1dp edge
		// it runs from 4dp to 43dp.
		this.arcBounds.left = 4 * this.edgeFrameWidth;
		this.arcBounds.top = 4 * this.edgeFrameWidth;
		this.arcBounds.right = this.viewWidth - 4 * this.edgeFrameWidth;
		this.arcBounds.bottom = this.viewHeight - 4 * this.edgeFrameWidth;

		this.paint.setColor(this.fillColor);
		// Starting at arcStart - arcSweep and sweeping arcSweep clockwise makes the arc end at
		// arcStart: with start 270 and 25 percent (90 degrees) it runs from 180, the nine o'clock
		// point, up to twelve o'clock.
		canvas.drawArc(arcBounds, this.arcStart - this.arcSweep, this.arcSweep, false, this.paint);

		
		// 中心圓圈（內部圓圈）
		this.paint.reset();
		this.paint.setColor(this.centerColor);
		this.paint.setStyle(Paint.Style.FILL);
		this.paint.setAntiAlias(true);
		// Drawn over the arc with the radius reduced by innerCircleWidth + edgeFrameWidth; with
		// the defaults 23.5dp - 6dp leaves 17.5dp, so only the outer part of the arc shows.
		canvas.drawCircle(viewCenterX, viewCenterY, viewRadius - (this.innerCircleWidth + this.edgeFrameWidth), paint);
		
		// draw Center Text
		this.paint.reset();
		this.paint.setAntiAlias(true);
		this.paint.setTextSize(this.centerTextSize);
		this.paint.setTextAlign(Paint.Align.CENTER);
		this.paint.setColor(this.centerTextColor);
		// Align.CENTER centers the text horizontally, and the y is its baseline, so the text sits
		// just above the middle.
		canvas.drawText(this.centerText, viewCenterX, viewCenterY, this.paint);
		
		// draw Sub Text
		this.paint.setTextSize(this.subTextSize);
		this.paint.setTextAlign(Paint.Align.CENTER);
		this.paint.setColor(this.subTextColor);
		// Keeps the center text's paint and changes only size and color; the baseline is
		// subTextOffset below the center.
		canvas.drawText(this.subText, viewCenterX, viewCenterY + this.subTextOffset, paint);
	}
	
	public void setArc(STKItem stock) {
		this.requestLayout();
		this.invalidate();
	}
	
	/**
	 * Only changes state read by onDraw, then asks for layout and a redraw, as the other setters
	 * below do.
	 */
	public void setArcStart(int startAngle) {
		this.arcStart = startAngle;
		requestLayout();
		invalidate();
	}
	
	public void setCenterColor(int color) {
		this.centerColor = color;
		requestLayout();
		invalidate();
	}
	
	/**
	 * The width is given in dp and converted to pixels, the same as setInnerCircleWidth.
	 */
	public void setEdgeFrameWidth(int dpWidth) {
		this.edgeFrameWidth = DisplayUtil.dpToPx(activity, dpWidth);
		requestLayout();
		invalidate();
	}
	
	public void setFillColor(int color) {
		this.fillColor = color;
		requestLayout();
		invalidate();
	}
	
	public void setFrameCircleColor(int color) {
		this.frameCircleColor = color;
		requestLayout();
		invalidate();
	}
	
	public void setInnerCircleColor(int color) {
		this.innerCircleColor = color;
		requestLayout();
		invalidate();
	}
	
	public void setInnerCircleWidth(int dpWidth) {
		this.innerCircleWidth = DisplayUtil.dpToPx(activity, dpWidth);
		requestLayout();
		invalidate();
	}

}
