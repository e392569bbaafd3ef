/*
 * Lets a row holder show its view as checked or unchecked.
 */
package app.expandable;

import android.view.View;

public interface ExpandableView {

	public void setChecked(final View convertView, final boolean checked);
}
