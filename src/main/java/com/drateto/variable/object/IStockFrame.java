package com.drateto.variable.object;

import androidx.fragment.app.Fragment;

/**
 * A page of the stock detail that shows one stock: it is handed the stock, refreshed, cleared and
 * told of pushed quotes; createFragment gives the fragment that shows it.
 */
public interface IStockFrame {

	void setStkItem(STKItem item);

	void refreshData();

	void clearData();

	void onPushData(STKItem item, STKItem pushItem);

	Fragment createFragment();
}
