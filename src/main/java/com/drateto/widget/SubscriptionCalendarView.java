/*
 * A disabled, non-clickable Button used as a date block that shows styled text over one of three
 * backgrounds chosen by a state code. The constructor needs an Activity as its context, which is
 * used for every dp-to-pixel conversion. updateLayout sets size, text, background and top padding
 * in one call and records the pixel width that later text changes reuse. The other setters each
 * change one aspect and then request layout and a redraw.
 */
package com.drateto.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.Button;

import com.drateto.variable.utility.DisplayUtil;

public class SubscriptionCalendarView extends Button {
	
	private final String tag = "SubscriptionCalenderView";
	private final boolean flag = false;
	private Activity activity;
	/**
	 * State codes read by updateLayout and setCalendarBackground; any value other than STATE_START
	 * or STATE_PURCHASE selects the end background.
	 */
	public static int STATE_START = 0;
	public static int STATE_PURCHASE = 1;
	public static int STATE_END = 2;
	private int textWidth;
	private final int defaultTextSize = 16;

	public SubscriptionCalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		activity = (Activity) context;
		this.init();
	}
	
	/***
	 * 初始化 Button
	 */
	private void init() {
		this.setBackgroundResource(DrawableId.start);
		this.setText("default");
		this.setClickable(false);
		this.setEnabled(false);
	}
	
	/**
	 * 更新日期方塊的 Layout
	 * @param textWidth
	 * @param textHeight
	 * @param calendarText 要顯示的文字
	 * @param textSize 文字大小
	 * @param textColor 文字顏色
	 * @param dateTopPadding 日期距上面間距
	 * @param State 狀態型態：STATE_START：欲發行，STATE_PURCHASE：開放申購，
	 * STATE_END：截止
	 */
	public void updateLayout(int textWidth, int textHeight, String calendarText, int textSize, int textColor, int dateTopPadding, int State) {
		
		// The view must already have layout params, as it does once inflated into a parent; sizes
		// arrive in dp and are stored in pixels.
		this.getLayoutParams().width = DisplayUtil.dpToPx(activity, textWidth);
		this.textWidth = this.getLayoutParams().width;
		this.getLayoutParams().height = DisplayUtil.dpToPx(activity, textHeight);
		DisplayUtil.setStyledText(this, calendarText, DisplayUtil.dpToPx(activity,textWidth), 
			DisplayUtil.dpToPx(activity, textSize), textColor);
		
		if (State == STATE_START) {
			this.setBackgroundResource(DrawableId.start);
		} else if (State == STATE_PURCHASE) {
			this.setBackgroundResource(DrawableId.puchase);
		} else {
			this.setBackgroundResource(DrawableId.end);
		}
		// Only the top padding is set; left, right and bottom become 0.
		this.setPadding(0, DisplayUtil.dpToPx(activity, dateTopPadding), 0, 0);
		requestLayout();
		invalidate();
	}
	
	/**
	 * 在日期方塊顯示文字
	 * @param CalendarText 要顯示的文字
	 */	
	public void showText(String CalendarText, int textSize) {
		// Text shown this way is black.
		this.showTextWithColor(CalendarText, textSize, Color.BLACK);
	}
	
	/**
	 * 在日期方塊顯示文字並指定顏色
	 * @param CalendarText 要顯示的文字
	 */
	public void showTextWithColor(String CalendarText, int textSize, int color) {

		// textWidth is assigned by updateLayout; until then the styled text is laid out with a
		// width of 0.
		DisplayUtil.setStyledText(this, CalendarText, this.textWidth, DisplayUtil.dpToPx(activity, textSize), color);
		requestLayout();
		invalidate();
	}
	
	/**
	 * 改變日期方塊的背景圖片
	 * @param BackgroundResource 狀態型態
	 */
	public void setCalendarBackground(int BackgroundResource) {
		
		if (BackgroundResource == STATE_START) {
			this.setBackgroundResource(DrawableId.start);
		} else if (BackgroundResource == STATE_PURCHASE) {
			this.setBackgroundResource(DrawableId.puchase);
		} else {
			this.setBackgroundResource(DrawableId.end);
		}
		requestLayout();
		invalidate();
	}
	
	/**
	 * 變更日期方塊上方的日期文字
	 * @param text 要顯示的文字
	 */
	
	public void setCalendarText(String text) {
		// Uses the fixed 16dp size, and through showText the text is black.
		this.showText(text, defaultTextSize);
		requestLayout();
		invalidate();
	}
	
	/**
	 * 變更日期方塊上方的日期文字顏色
	 * @param color 要更改的顏色
	 */
	
	public void setCalendarTextColor(int color) {
		// Sets the Button's own text color directly rather than rebuilding the styled text.
		this.setTextColor(color);
		requestLayout();
		invalidate();
	}
	
	/**
	 * 變更日期文字距上面間距
	 * @param dateUpSpacing 日期距上面間距
	 */
	
	public void setTextUpSpacing(int dateUpSpacing) {
		// Like updateLayout, sets only the top padding, from a dp value converted to pixels.
		this.setPadding(0, (int) DisplayUtil.dpToPixels(activity, dateUpSpacing), 0, 0);
		requestLayout();
		invalidate();
	}	


}
