/*
 * Callback interface that is handed a View through onViewClick.
 */
package xlistview;

import android.view.View;

public interface ViewClickCallback {
    public void onViewClick(View v);
}
