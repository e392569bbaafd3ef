/*
 * Handles the reply to the account query sent from MenuCommandCallback.onSubCommand, and calls
 * function.onStop2() on every reply or disconnect to match the start2() made before sending. On
 * success it builds an account telegram from the reply. It packs that telegram with session values
 * and the menu selection held by the parent callback into nested bundles, and passes them to the
 * function's loadState. A failed reply shows its message in an alert on the UI thread, and a
 * disconnect shows the WITH_SERVER_EXCHANGE_DATA_TIMEOUT message as a toast.
 */
package app.mirirex;

import android.os.Bundle;

import app.net.Listener;
import app.net.TelegramResponse;

import com.drateto.securities.accounts.AccountVariable;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.trade.account.AccountsDetail;
import com.drateto.trade.account.PassArguments;
import com.drateto.trade.account.TelegramFactory;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.DeviceConfig;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.ToastUtil;

/**
 * Callback for the AccountsDetail query request.
 */
class AccountsDetailCallback implements Listener {
    final MenuCommandCallback parent;
    final String subCommand;

    AccountsDetailCallback(MenuCommandCallback parent, String subCommand) {
        this.parent = parent;
        this.subCommand = subCommand;
    }

    @Override
    public void onMessage(TelegramResponse response) {

        // Called before the success check so the start2() call is matched whether the reply
        // succeeds or fails.
        parent.function.onStop2();

        // Success needs both the reply and the function codes to be 0.
        if (response.isSuccess()) {//成功
            TelegramFactory creator = new TelegramFactory();
            TPTelegramData telegram = creator.createTelegram(parent.activity, response);

            Bundle bundle = new Bundle();
            bundle.putString("FunctionType", "EventManager");
            bundle.putString("FunctionEvent", "AccountsDetail");

            AccountVariable tpConfig = new AccountVariable(
                    ACCInfo.getInstance().getAppId(),
                    ACCInfo.getInstance().getAppId(),
                    CommonInfo.buildKey(),
                    CommonInfo.lastUpdate,
                    DeviceConfig.deviceId,
                    "G:" + CommonInfo.getAccountName(),
                    ACCInfo.getInstance().getBrokerId(),
                    CommonInfo.timeout == 100001
            );
            // The page opens with the menu's own command and later queries use the sub-command:
            // commandCode "C1", command "Q" and subCommand "S" give "C1=Q" here and "C1=S" as
            // telegramCmd.
            AccountsDetail.Parameter parameter = new AccountsDetail.Parameter(parent.commandCode + "=" + parent.command);
            parameter.isTlist = true;
            parameter.pageTitleText = parent.menuItem.itemName;
            parameter.funcSelectIndex = parent.index;
            parameter.funcList = parent.rows;
            parameter.telegramCmd = parent.commandCode + "=" + subCommand;

            PassArguments passParam = new PassArguments(
                    (AccountsObject) telegram.tp,
                    tpConfig,
                    parameter
            );

            // The args bundle goes inside Config, and Config goes inside the outer bundle next to
            // the FunctionType and FunctionEvent keys.
            Bundle config = new Bundle();
            config.putBundle("args", passParam.toBundle());
            bundle.putBundle("Config", config);
            parent.function.loadState(bundle);
        } else {
            // runOnUiThread puts the alert on the UI thread, whatever thread delivers the reply.
            parent.activity.runOnUiThread(new ErrorToastRunnable(this, response));
        }
    }

    @Override
    public void onDisconnect() {
        ToastUtil.showMessage(parent.activity, AppConfigHelper.getMessages(parent.activity).getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
        parent.function.onStop2();
    }
}
