/*
 * Handles the plugin layer's order actions. handleOrderItem maps a position in the order-type
 * names to a menu item and builds a table of that item's menu group. A command code starting with
 * "%" is forwarded to the host; any other command runs through an AccountDialog whose results go
 * to MenuCommandCallback. The other methods delegate to the adapter's account helper, OrderRouter
 * or OrderSetupPopup, and the two order entry points turn any exception into a toast and a false
 * result.
 */
package app.mirirex;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import app.dialog.DialogHelper;
import app.plugin.DefaultStockActionHandler;
import app.plugin.PluginHost;
import app.plugin.StockActionHandler;
import app.prefs2.EncryptedPreferences;
import app.trade.OrderSetupPopup;

import com.drateto.securities.accounts.AccountDialog;
import com.drateto.securities.accounts.AccountVariable;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountMenuHelper.MenuItem;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.UserGroup;
import com.drateto.trade.account.OrderRouter;
import com.drateto.trade.account.TPLibAdapter;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.DeviceConfig;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.DratetoTextView;

import java.util.HashMap;
import java.util.List;

public class TradeOrderBridge extends DefaultStockActionHandler {
    Context context;

    public TradeOrderBridge(Context context) {
        this.context = context;
    }


    @Override
    public void handleOrderItem(final IFunction function, final Activity activity, int position) {
        AccountsObject accObject = UserGroup.getInstance().getACO();

        AccountVariable accVar = new AccountVariable();
        accVar.serialNumber = "G:" + ACCInfo.getInstance().getAppId() + CommonInfo.getSessionId();
        accVar.accountName = "G:" + CommonInfo.getAccountName();
        accVar.deviceId = DeviceConfig.deviceId;
        accVar.timeMargin = CommonInfo.lastUpdate;
        TPLibAdapter tpLibAdapterNew = TPLibAdapter.getInstanceFor((Activity) context);

        String[] functionNames = TradeUtility.getOrderTypeNames(activity);
        int selectCommand = -1;
        String[][] funcList = null;
        // position indexes the order-type names and must lie within them; the name at that index
        // is looked up in the account menu.
        MenuItem menuItem = accObject.getAccountMenuHelper().findItemByName(functionNames[position]);
        if (menuItem != null) {
            List<MenuItem> menuItems = accObject.getAccountMenuHelper().getItemsInGroup(menuItem.menuType);
            if (menuItems != null) {
                // Each row holds the item's name, command code and command, in that order, for
                // every item in the matched item's group.
                funcList = new String[menuItems.size()][3];
                for (int i = 0; i < menuItems.size(); i++) {
                    MenuItem item = menuItems.get(i);
                    // Picks the first row whose name contains the chosen type name: for the name
                    // "X" and the items "A", "X list", "X more", selectCommand becomes 1.
                    if (selectCommand == -1 && item.itemName.contains(functionNames[position]))
                        selectCommand = i;
                    funcList[i][0] = item.itemName;
                    funcList[i][1] = item.itemCommandCode;
                    funcList[i][2] = item.itemCommand;
                }
            }
            // Items whose stock type is SO also store a fixed string through saveStringPreference.
            if (menuItem.menuStockType.name().equals("SO")) {
                saveStringPreference("證券", activity);
            }
        }

        // selectCommand stays -1 when the name, its group or a row containing the name is not
        // found.
        if (-1 != selectCommand) {
            final int index = selectCommand;
            final String commandCode = funcList[index][1];
            final String command = funcList[index][2];
            final String[][] rows = funcList;
            // A command code starting with "%" goes to the host as a MENU_SUB_FUNCTION request
            // with code 100250; nothing happens when the activity is not a PluginHost.
            if(rows[index][1].startsWith("%")) {
                if(activity instanceof PluginHost) {
                    ((PluginHost) activity).sendRequest("MENU_SUB_FUNCTION", 100250, rows[index][1]);
                }
            }else {
                AccountDialog accountDialog = new AccountDialog(tpLibAdapterNew.loginHelper, accObject, accVar);
                accountDialog.setResultListener(new MenuCommandCallback(this, function, activity, commandCode, command, menuItem, index, rows));
                // Plain commands are processed with an empty map and then dispatched; commands
                // starting with "[" or "{" run as a query on the command code instead.
                if (!command.startsWith("[") && !command.startsWith("{")) {
                    String processedCommand = accountDialog.processCommand2(command, new HashMap<>());
                    accountDialog.dispatchSubCommand(processedCommand, true);
                } else {
                    accountDialog.executeQueryWithKind(commandCode, command, null);
                }
            }
        }else{
            // With no selection, an activity that is itself a StockActionHandler handles the item;
            // otherwise an alert is shown.
            if(activity instanceof StockActionHandler)
                ((StockActionHandler) activity).handleOrderItem(function, activity, position);
            else{
                DialogHelper.createAlert(activity, "無可用帳號可操作功能。").show();
            }
        }
    }

    /**
     * Writes str under the key "thi" in the preferences opened as "thi" with mode 0.
     */
    public void saveStringPreference(String str, Activity activity) {
        EncryptedPreferences sharedPref = new EncryptedPreferences(activity);
        sharedPref.openPreferencesWithMode("thi", 0);
        sharedPref.putString("thi",str);
    }

    @Override
    public String[] getOrderMenuItems(Context context) {
        return TradeUtility.getOrderTypeNames(context);
    }

    @Override
    public String[] buildOrderData(STKItem item, String zhengquan, String market, String action) {
        return new OrderRouter(context).buildGoOrderData(item, zhengquan, market, action);
    }

    @Override
    public void showOrderSetup(Activity context, View view) {
        new OrderSetupPopup(context, 0).showAt(view);
    }

    @Override
    public boolean isTradable(STKItem item) {
        // Uses the adapter for the context given at construction, while placeOrder and
        // performAction use the context passed to them.
        return TPLibAdapter.getInstanceFor((Activity) context).getAccountHelper().isOrderAllowed(item);
    }

    @Override
    public void bindQuickOrderClick(View view, STKItem item, String market, int screenId) {
        TPLibAdapter.getInstanceFor((Activity) context).getAccountHelper().bindQuickOrderClick((DratetoTextView) view, item, market, screenId);
    }

    @Override
    public boolean placeOrder(Context ctx, STKItem stock, int screenId, String action) {
        // Any exception becomes a toast with its message and a false result, so the caller sees a
        // failed order and nothing is thrown.
        try {
            return TPLibAdapter.getInstanceFor((Activity) ctx).getAccountHelper().placeOrder(ctx, stock, screenId, action);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showMessage(ctx, "轉下單流程異常。\n" + e.getMessage());
            return false;
        }
    }

    @Override
    public boolean performAction(Context ctx, STKItem stock, int screenId, String buySell, boolean dirty) {
        try {
            return TPLibAdapter.getInstanceFor((Activity) ctx).getAccountHelper().sendOrder(ctx, stock, screenId, buySell, dirty);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showMessage(ctx, "轉下單流程異常。\n" + e.getMessage());
            return false;
        }
    }
}
