/*
 * Shows a quote panel in a PopupWindow anchored below a view. The constructor inflates the layout,
 * finds the panel that implements OrderPanelListener, wraps it in the window and caches the screen
 * width. Subclasses swap the layout and the panel through the two protected factory methods, which
 * run inside this constructor before any subclass field is set. updateItem feeds the panel and
 * records the mode, and show installs handleTouch as the window's touch interceptor.
 */
package com.drateto.trade.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.drateto.variable.object.STKItem;

import app.ca.res.DimenIds;
import app.settings.LayoutIds;
import app.settings.ResStyle;
import com.drateto.function.ViewIds;

public class BestFivePopup {
	private Context context;
	protected PopupWindow popupWindow;
	View contentView;
	int screenWidth = 0;
	public OrderPanelListener bestFive = null;
	protected ImageView dimView = null;
	/**
	 * Mode last passed to updateItem; handleTouch compares it with the panel's four mode
	 * constants.
	 */
	protected int selectedType = 0;

	public BestFivePopup(Context context) {
		this.context = context;
		contentView = createContentView(context);

		bestFive = findBestFive(contentView);

		popupWindow = createPopupWindow(contentView);

		initScreenWidth();

	}

	protected View createContentView(Context context) {
		return LayoutInflater.from(context).inflate(LayoutIds.popmenufive, null);
	}

	protected PopupWindow createPopupWindow(View contentView) {
		// WRAP_CONTENT makes getWidth return a negative constant, which show relies on to measure
		// the content instead.
		PopupWindow p = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		p.setAnimationStyle(ResStyle.PopupAnimation_Right);
		// An empty background drawable gives the window a background, so touches outside it reach
		// the window.
		p.setBackgroundDrawable(new BitmapDrawable());
		return p;
	}

	public void dismiss() {
		restoreAlpha();
		popupWindow.dismiss();
	}

	protected OrderPanelListener findBestFive(View contentView) {
		// Reuses a panel already found; the field initializer has set it to null before the
		// constructor calls this.
		if (bestFive == null) {
			bestFive = (OrderPanelListener) contentView.findViewById(ViewIds.BestFive);
		}

		return bestFive;
	}

	public void dimDown() {

		if (dimView != null) {
			// ImageView alpha runs from 0 to 255, so 50 leaves the view mostly transparent until
			// restoreAlpha sets 255 again.
			dimView.setAlpha(50);
		}
	}

	void initScreenWidth() {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		screenWidth = metrics.widthPixels;
	}

	/**
	 * 處理觸控事件
	 * 
	 * @param v
	 *            觸控元件
	 * @param event
	 *            事件
	 */
	boolean handleTouch(View v, MotionEvent event) {
		// A touch outside the popup closes it and consumes the event.
		if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
			dismiss();
			return true;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			int f = selectedType;

			// In one of the four panel modes a press goes through to the panel; in any other mode
			// a press closes the popup.
			if ((f == ((BestFive) bestFive).modeNormal || f == ((BestFive) bestFive).modeSecond
					|| f == ((BestFive) bestFive).modeOption || f == ((BestFive) bestFive).modeThird)) {

				restoreAlpha();
				return false;
			}

			dismiss();
			return true;
		}

		return false;
	}

	public void updateItem(STKItem item, int f) {
		selectedType = f;
		bestFive.onItemSelected(item, screenWidth, f);
		popupWindow.update();
	}

	public void show(View v) {
		dimDown();
		int width = popupWindow.getWidth();
		if (width < 0) {
			View content = popupWindow.getContentView();
			content.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			width = content.getMeasuredWidth();
		}
		// Shifts the popup left by three quarters of the unused width: screen 1080 and popup 600
		// give -(480) * 3 / 4 = -360.
		final int offsetX = -(screenWidth - width) * 3 / 4;
		// With a screen width of 1080 the popup rises 360 pixels above the dimension offset.
		final int offsetY = context.getResources().getDimensionPixelSize(DimenIds.popmenu_yoff) - screenWidth / 3;

		popupWindow.showAsDropDown(v, offsetX, offsetY);
		// These flags are set after showing, so the update call below is what applies them to the
		// open window.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return handleTouch(v, event);
			}
		});
		popupWindow.update();
	}

	/**
	 * 回復背景透明度
	 */
	public void restoreAlpha() {

		if (dimView != null) {
			dimView.setAlpha(255);
		}
	}
}
