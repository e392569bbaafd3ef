/*
 * Callback told through one flag whether loading is shown or hidden.
 */
package com.drateto.trade.widget;

public interface LoadingListener {
	public void onLoading(boolean show);
}
