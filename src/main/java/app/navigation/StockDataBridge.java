/*
 * Serves the custom-group store and the update callback by forwarding each call to a static
 * CustomGroupManager method, adding only the user lookup in getUserInfo and the action filter in
 * onUpdate. The constructor registers the new instance through CustomGroupManager.setUrlBuilder,
 * so creating a bridge is what connects it to the manager. Each method works on the context it is
 * passed, not on the stored one.
 */
package app.navigation;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import app.customlist.CustomGroupManager;
import app.customlist.CustomStockStore;
import app.customlist.UpdateCallback;

import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.portfolio.CustomStockData;

import java.util.ArrayList;

/** Thin navigation-layer facade over {@link CustomGroupManager} for custom-group reads and writes. */
public class StockDataBridge implements CustomStockStore, UpdateCallback {

    protected Context context;
    protected IFunction function;

    /**
     * @param context context kept by this bridge
     * @param function function handler kept by this bridge
     */
    public StockDataBridge(Context context, IFunction function) {
        this.context = context;
        this.function = function;
        // Runs after both fields are set, so the registered instance is complete when it is handed
        // over.
        CustomGroupManager.setUrlBuilder(this);
    }

    @Override
    public CustomStockData getStockData(Context context) {
        return CustomGroupManager.getCustomStockData(context);
    }

    @Override
    public void setStockData(CustomStockData customStockData) {
        CustomGroupManager.setCustomStockData(customStockData);
    }

    @Override
    public CustomStockData loadStockData(Context context) {
        // Unlike getStockData, which asks getCustomStockData, this returns the manager's cached
        // copy through getCachedData.
        return CustomGroupManager.getCachedData(context);
    }

    @Override
    public int countGroupStocks(String groupName) {
        return CustomGroupManager.countStocksInGroup(groupName);
    }

    @Override
    public String insertStockEntry(Context context, String group, String stock) {
        // Forwards to buildGroupString, not addStockToGroup; buildGroupLine below is the method
        // that reaches addStockToGroup.
        return CustomGroupManager.buildGroupString(context, group, stock);
    }

    @Override
    public boolean isGroupEditable(Context context) {
        return CustomGroupManager.shouldEditGroupName(context);
    }

    @Override
    public String buildGroupLine(Context context, String groupName, String stockCodes) {
        return CustomGroupManager.addStockToGroup(context, groupName, stockCodes);
    }

    @Override
    public String formatEntry(Context context, String groupName, String value) {
        // Forwards to filterUnusedCodes with the group name and value passed unchanged.
        return CustomGroupManager.filterUnusedCodes(context, groupName, value);
    }

    @Override
    public ArrayList<String> getGroupNameList(Context context) {
        return CustomGroupManager.getGroupNames(context);
    }

    @Override
    public String[] getGroupStrings(Context context, String groupIndex) {
        return CustomGroupManager.getGroupStringArray(context, groupIndex);
    }

    @Override
    public int countMatches(Context context, String target, String entry) {
        return CustomGroupManager.countStockInGroup(context, target, entry);
    }

    @Override
    public void openGroupEditor(Activity activity) {
        CustomGroupManager.loadCustomLists(activity);
    }

    @Override
    public void saveGroup(Context context, String groupName, String customSeparator, String outputSeparator) {
        CustomGroupManager.updateGroup(context, groupName, customSeparator, outputSeparator);
    }

    @Override
    public Bundle getGroupBundle(Context context) {
        return CustomGroupManager.getGroupBundle(context);
    }

    @Override
    public void refreshStore(Context context) {
        // Refresh is done by clearStorage alone; no reload follows here.
        CustomGroupManager.clearStorage(context);
    }

    @Override
    public void save(Context context) {
        // Saves the data that getCustomStockData returns at the moment of the call by passing it
        // back into saveData.
        CustomGroupManager.saveData(context, CustomGroupManager.getCustomStockData(context));
    }

    @Override
    public UserAccount getUserInfo(Context context) {
        // The logged-in trade user's login account and branch (none before a trade login).
        UserAccount account = new UserAccount();
        UserInfo user = UserGroup.getInstance().getCurrentUser();
        if (user != null) {
            account.accountNo = user.getLoginAc();
            account.branchNo = user.getLoginBid();
        }
        return account;
    }

    @Override
    public void onUpdate(Context context, String action, Bundle appendParams, Object appendData) {
        // Only the updateAndSaveData action is handled and all other actions are ignored; action
        // must be non-null, since equals is called on it.
        if (action.equals("updateAndSaveData")) {
            String org = "";
            String memory = "";
            // GSTK.MEMORY and GSTK.ORG stay empty strings when they are absent or empty, or when
            // appendParams is null, so addEditCustomList always receives non-null text, memory
            // first and org second.
            if (appendParams != null) {
                if (!appendParams.getString("GSTK.MEMORY", "").equals("")) {
                    memory = appendParams.getString("GSTK.MEMORY");
                }
                if (!appendParams.getString("GSTK.ORG", "").equals("")) {
                    org = appendParams.getString("GSTK.ORG");
                }
            }
            BehaviorUtility.getInstance().addEditCustomList(memory, org);
        }
    }
}
