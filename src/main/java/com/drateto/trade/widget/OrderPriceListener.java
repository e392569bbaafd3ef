/*
 * Contract for a component taking an item with its tick size table, plus a price click hook and
 * close.
 */
package com.drateto.trade.widget;

import android.view.View;

import com.drateto.securities.object.TickSizeTable;
import com.drateto.variable.object.STKItem;

public interface OrderPriceListener {
	public void onPriceSelected(STKItem item, TickSizeTable tick);
	public void setOrderPriceListener(View.OnClickListener listener);
	public void onClose();
}
