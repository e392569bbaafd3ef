/*
 * Carries a chosen account-menu item's state from TradeOrderBridge.handleOrderItem into the query
 * flow. When the account dialog yields a sub-command, it calls function.start2() and sends a
 * query. The reply goes to an AccountsDetailCallback that holds this object, calls onStop2 and
 * reads these fields to build the detail page.
 */
package app.mirirex;

import android.app.Activity;
import android.text.TextUtils;

import app.dialog.DialogHelper;
import app.prefs2.DebugLog;

import com.drateto.securities.accounts.AccountDialog;
import com.drateto.securities.object.AccountFilterHelper;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountMenuHelper.MenuItem;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.IFunction;

/**
 * Callback for AccountDialog menu-command results.
 */
class MenuCommandCallback implements AccountDialog.ResultListener {
    final TradeOrderBridge bridge;
    final IFunction function;
    final Activity activity;
    final String commandCode;
    final String command;
    final MenuItem menuItem;
    final int index;
    final String[][] rows;

    MenuCommandCallback(TradeOrderBridge bridge, IFunction function, Activity activity, String commandCode, String command, MenuItem menuItem, int index, String[][] rows) {
        this.bridge = bridge;
        this.function = function;
        this.activity = activity;
        this.commandCode = commandCode;
        this.command = command;
        this.menuItem = menuItem;
        this.index = index;
        this.rows = rows;
    }

    @Override
    public void onSubCommand(String subCommand, String requestCommand) {
        // An empty or null sub-command sends nothing and does not call start2().
        if (!TextUtils.isEmpty(subCommand)) {
            // Only the stripped form is sent in the query; the callback keeps the full subCommand
            // for its telegramCmd.
            String strippedCommand = AccountFilterHelper.stripFunctionPrefix(subCommand);
            function.start2();
            PublishTelegram sender = PublishTelegram.getInstance();
            sender.sendQueryRequest("p", "TP_SERVER", ACCInfo.getInstance().getAppId(), strippedCommand, new AccountsDetailCallback(this, subCommand));
        }
    }

    @Override
    public void onCommandProcessed(String original, String processed) {
        // Only logs the replacement; nothing else reacts to it.
        DebugLog.log("MainUtility.doMenuAction()::onCommandReplaced(" + original + "," + processed + ")");
    }

    @Override
    public void onError(String msg) {
        DialogHelper.createAlert(activity, msg).show();
    }
}
