package financelist;

import android.app.Activity;

import app.customlist2.FinanceListManager;
import app.customlist2.FinanceListView;

/**
 * The list part of a quote list page: the FinanceListManager that picked the list view for the
 * stored list mode (0 list, 3 grid pages, 4 stock pages), and the kind of list the page shows.
 */
public class FinanceListController extends FinanceListManager {
    private boolean customList;
    private boolean myStockList;
    private boolean extraCloudGroup;

    /**
     * With force false the plain list is always used (see FinanceListManager).
     */
    public FinanceListController(Activity activity, boolean force) {
        super(activity, force);
    }

    public FinanceListView getListView() {
        return getView();
    }

    /**
     * The list mode: 3 for the grid pages, 4 for the stock pages, else the plain list.
     */
    public int getListType() {
        return getMode();
    }

    /**
     * Pushes and sounds are handled only while the list is shown and not edited.
     */
    public boolean isActive() {
        return isPureMode();
    }

    public boolean isCustomList() {
        return customList;
    }

    public void setCustomList(boolean customList) {
        this.customList = customList;
    }

    public boolean isMyStockList() {
        return myStockList;
    }

    public void setMyStockList(boolean myStockList) {
        this.myStockList = myStockList;
    }

    public boolean isExtraCloudGroup() {
        return extraCloudGroup;
    }

    public void setExtraCloudGroup(boolean extraCloudGroup) {
        this.extraCloudGroup = extraCloudGroup;
    }
}
