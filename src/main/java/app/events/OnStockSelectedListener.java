/*
 * Callback that receives a selected stock's key, type and item, plus two strings.
 */
package app.events;

import com.drateto.variable.object.STKItem;

public interface OnStockSelectedListener
{
	public void onStockSelected(String key, int type, STKItem stk, String
	        phase, String source);
}
