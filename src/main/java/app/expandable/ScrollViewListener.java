/*
 * Receives scroll changes with the new and old x and y, with one overload per scroll view class.
 */
package app.expandable;

import com.drateto.widget.ObservableScrollView;
import com.drateto.widget.ObservableScrollView2;

public interface ScrollViewListener {

	void onScrollChanged(ObservableScrollView scrollView,
			int x, int y, int oldx, int oldy);
	
	void onScrollChanged(ObservableScrollView2 scrollView,
			int x, int y, int oldx, int oldy);

}
