/*
 * Variant of the quote popup that inflates a larger layout and looks up its panel by another view
 * id. A touch outside closes it, while a press inside only restores the dim view and passes
 * through.
 */
package com.drateto.trade.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.drateto.variable.object.STKItem;

import app.settings.LayoutIds;
import com.drateto.function.ViewIds;

public class BestTenPopup extends BestFivePopup {

	public BestTenPopup(Context context) {
		super(context);
	}

	@Override
	protected View createContentView(Context context) {
		return LayoutInflater.from(context).inflate(LayoutIds.popmenuten, null);
	}

	@Override
	protected OrderPanelListener findBestFive(View contentView) {

		if (bestFive == null) {
			bestFive = (OrderPanelListener) contentView.findViewById(ViewIds.BestTen);
		}

		return bestFive;
	}

	@Override
	public boolean handleTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
			this.dismiss();
			return true;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			restoreAlpha();
		}

		return false;
	}

	/**
	 * Always sends mode 0 and leaves selectedType unchanged.
	 */
	public void updateTenItem(STKItem item) {
		bestFive.onItemSelected(item, screenWidth, 0);
		popupWindow.update();
	}
}
