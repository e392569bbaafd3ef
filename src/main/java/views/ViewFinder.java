package views;

import android.view.View;
import android.view.ViewGroup;

/**
 * Looks up the views of a binding class below its root view.
 */
public final class ViewFinder {

	private ViewFinder() {
	}

	/**
	 * Returns the view with the id inside one of root's children, or null when there is none.
	 * The root itself is not matched, so a binding never takes its root for one of its parts.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends View> T findView(View root, int id) {
		if (!(root instanceof ViewGroup)) {
			return null;
		}
		ViewGroup group = (ViewGroup) root;
		for (int i = 0; i < group.getChildCount(); i++) {
			View found = group.getChildAt(i).findViewById(id);
			if (found != null) {
				return (T) found;
			}
		}
		return null;
	}
}
