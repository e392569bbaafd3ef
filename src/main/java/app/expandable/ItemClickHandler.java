/*
 * Handles taps on rows, given the view, holder, item and position; the nested callback also has
 * clear().
 */
package app.expandable;

import android.view.View;

public interface ItemClickHandler {
	public interface ItemClickCallback {
	  void clear();
	  void onItemClick(View v, ExpandableView holder, Object item, int position);
	}
	
	public void onItemClick(View v, ExpandableView holder, Object item, int position);
}
