package app.customlist2;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.drateto.variable.object.STKItem;

import java.util.ArrayList;

/**
 * Common contract for the list, grid and stock-list screens that FinanceListManager swaps between.
 */
public interface FinanceListView {
    View getView();

    int getSelectedPosition();

    void setSelectedPosition(int position);

    /**
     * Shows the page at position as a programmatic change (not reported back to the listener);
     * returns whether the page was taken.
     */
    boolean isPositionValid(int position);

    void restoreState(Bundle state);

    void applyState(Bundle state);

    void saveState(Bundle outState);

    void setTitle(String title);

    void setAlertEnabled(boolean enabled);

    void setRefreshEnabled(boolean enabled);

    void setLoadingIndicator(boolean show);

    boolean isEmpty();

    boolean isSelectionMode();

    void attachToContainer(ViewGroup container);

    void setColumns(String[] columns);

    /**
     * forceUpdate asks for a redraw even when the item looks unchanged.
     */
    void updateItem(int position, STKItem item, boolean forceUpdate);

    void notifyDataChanged();

    void setGridMode(boolean isGrid);

    void setEditable(boolean editable);

    void setSortable(boolean capable);

    void setHeaderVisible(boolean visible);

    void setSortField(String field, String[] sortFields);

    boolean onKeyDown(int keyCode, KeyEvent event);

    void release();

    /**
     * Must run before items are set, and savedState may be null.
     */
    void init(Activity activity, Bundle savedState);

    void appendItems(ArrayList<STKItem> stkItems);

    void setListener(ItemActionListener listener);

    /** The data of a new reply arrived: ends the list's pull-down refresh. */
    void clearData();

    /**
     * Opens a batch (a full reload is on its way): pushed updates (updateItem) are held off until
     * endUpdate closes it.
     */
    void beginUpdate();

    void endUpdate();

    /** Whether pushed ticks update the rows (updateItem); on unless turned off. */
    void setPushEnabled(boolean enabled);

    void refreshView();

    void onPause();

    void setStockItems(ArrayList<STKItem> stkItems);

    void destroy();

    void showEmptyView();

    void setVisible(boolean visible);

    void reload();
}
