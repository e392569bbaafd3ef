package com.drateto.variable.object;

/**
 * Told which stock the user picked in a search or list popup. onStockSelected hears the pick;
 * checkItem hears a pick that comes with its alert item and answers whether it was taken (the
 * popup then releases the listener). A listener overrides the one it needs; the other ignores
 * the pick. The other methods are the names callers use for these two.
 */
public interface StockSelectListener {

	default void onStockSelected(STKItem item, int mode) {
	}

	default boolean checkItem(STKItem item, AlertItemInfo info, int mode) {
		return false;
	}

	default void onItemSelected(STKItem item, int mode) {
		onStockSelected(item, mode);
	}

	default void onStockPicked(STKItem item, int mode) {
		onStockSelected(item, mode);
	}

	default void onAction(STKItem item, int mode) {
		onStockSelected(item, mode);
	}

	default boolean onItemSelected(STKItem item, AlertItemInfo info, int mode) {
		return checkItem(item, info, mode);
	}

	default boolean onItemPicked(STKItem item, AlertItemInfo info, int mode) {
		return checkItem(item, info, mode);
	}

	default boolean onStockPicked(STKItem item, AlertItemInfo info, int mode) {
		return checkItem(item, info, mode);
	}

	default boolean onSelect(STKItem item, AlertItemInfo info, int mode) {
		return checkItem(item, info, mode);
	}

	default void onStockClicked(STKItem item, int mode) {
		onStockSelected(item, mode);
	}

	default boolean onStockSelected(STKItem item, AlertItemInfo info, int mode) {
		return checkItem(item, info, mode);
	}
}
