/*
 * Contract for a panel showing a selected item at a width and mode, with buy, sell and close
 * hooks.
 */
package com.drateto.trade.widget;

import android.view.View;

import com.drateto.variable.object.STKItem;

public interface OrderPanelListener {
	public void onItemSelected(STKItem item, int panelWidth, int panelMode);
	public void setOrderBuyListener(View.OnClickListener listener);
	public void setOrderSellListener(View.OnClickListener listener);
	public void onClose();
}
