/*
 * Picks the FinanceListView implementation for the finance list from a mode stored in
 * EncryptedPreferences: 0 is the plain list, 3 the grid, 4 the stock list. Before use, the stored
 * mode may be changed according to CommonInfo values and written back. Without force the plain
 * list is used, though the mode that was read is still recorded. The remaining calls pass straight
 * to the current view.
 */
package app.customlist2;

import android.content.Context;

import app.prefs2.EncryptedPreferences;

import com.drateto.variable.object.CommonInfo;

public class FinanceListManager {

    private Context context;
    protected FinanceListView view;
    protected int mode;

    public FinanceListManager(Context context, boolean force) {
        this.context = context;
        EncryptedPreferences encryptedPreferences = new EncryptedPreferences(context);
        // Defaults are set up before the mode is read.
        encryptedPreferences.initDefault();
        // modes: 0 normal list, 3 grid, 4 stock list
        int listMode = encryptedPreferences.getInt("FinanceListMode", 0);
        // Mode 3 becomes 4 when CommonInfo.timeout is not 100003 and refreshInterval is 4. Mode 4
        // falls back to 0 when refreshInterval is 3. Either change is written back to preferences.
        if (listMode == 3) {
            if (CommonInfo.timeout != 100003 && CommonInfo.refreshInterval == 4) {
                listMode = 4;
                encryptedPreferences.putInt("FinanceListMode", listMode);
            }
        } else if (listMode == 4) {
            if (CommonInfo.refreshInterval == 3) {
                listMode = 0;
                encryptedPreferences.putInt("FinanceListMode", listMode);
            }
        }
        if (force) {
            if (listMode == 0) {
                view = new FinanceListImpl();
            } else if (listMode == 3) {
                FinanceGridFragment gridFragment = new FinanceGridFragment();
                view = gridFragment;
            } else if (listMode == 4) {
                StockListFragment stockFragment = new StockListFragment();
                view = stockFragment;
            } else {
                // An unrecognised mode gets the plain list, and the stored preference is reset to
                // 0.
                view = new FinanceListImpl();
                encryptedPreferences.putInt("FinanceListMode", 0);

            }
        } else {
            view = new FinanceListImpl();
        }
        mode = listMode;
    }

    /**
     * True when the view reports selection mode and is not empty, as read through isVisible and
     * isEditing.
     */
    public boolean isPureMode() {
        return isVisible() && !isEditing();
    }

    public boolean isVisible() {
        return view.isSelectionMode();
    }

    public boolean isEditing() {
        return view.isEmpty();
    }


    public FinanceListView getView() {
        return view;
    }

    public int getMode() {
        return mode;
    }

    public void setAlertEnabled(boolean alerted) {
        view.setAlertEnabled(alerted);
    }

    public void setRefreshEnabled(boolean refreshEnabled) {
        view.setRefreshEnabled(refreshEnabled);
    }

    public void setGridMode(boolean isGrid) {
        view.setGridMode(isGrid);
    }

    public void setMode(int listMode) {
        // Choosing the current mode does nothing. Otherwise a new view replaces the old one; the
        // new view is not initialised here and is not saved to preferences.
        if (this.mode == listMode) {
            return;
        }
        if (listMode == 0) {
            view = new FinanceListImpl();
        } else if (listMode == 3) {
            view = new FinanceGridFragment();
        } else if (listMode == 4) {
            view = new StockListFragment();
        } else {
            view = new FinanceListImpl();
        }
        mode = listMode;
    }
}
