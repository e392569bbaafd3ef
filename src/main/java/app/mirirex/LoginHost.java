/*
 * Declares the callbacks a login host must supply. There are boolean checks on keys, actions,
 * stock-item clicks, account edits and results, and getters that hand back the trade library's
 * account view, order callbacks, trade objects, login action and login dialogs. Further members
 * cover key/value saving, an action listener, login reset, messages, dialogs, bundles, account
 * lists and drawables looked up by event string. The interface holds no state and fixes no call
 * order, so every rule comes from the implementing class.
 */
package app.mirirex;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import app.ca.ui.ActionListener;

import com.drateto.securities.certificate.ICAOrder;
import com.drateto.securities.model.TPLoginAction;
import com.drateto.securities.object.FingerprintAuthenticator;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.phone.login.ITPLoginHelper;
import com.drateto.securities.phone.login.ITPNotification;
import com.drateto.securities.phone.login.LoginStateListener;
import com.drateto.securities.phone.login.TPLoginCallback;
import com.drateto.securities.phone.login.TPLoginDialog;
import com.drateto.securities.phone.login.TPLoginInfo;
import com.drateto.trade.account.AccountEditFragment;
import com.drateto.trade.account.ActiveBackManager;
import com.drateto.trade.order.BaseTrade;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.STKItem;

import java.util.List;

public interface LoginHost {

    boolean isEnabledFlag();
    boolean isAltEnabled();
    boolean isValidKey(String key);
    boolean isStored(String key);
    boolean handleAction(Context context, String param, int flags, Bundle extras);
    boolean onStockItemClick(View view, String[] args, STKItem stkItem, Object dataArray, int state);
    boolean checkAccount(AccountEditFragment dataMap);
    boolean handleResult(String requestCode, String resultCode, Object data);

    ActiveBackManager getAccountView(Activity activity);
    ICAOrder.StatusCallback getOrderOption();
    ICAOrder.OrderCallback getAuthOrder();
    BaseTrade getTrade(EnumSet.EventType eventType);
    /**
     * Receives the library's login helper, login info, user and fingerprint authenticator and
     * returns a TPLoginCallback built from them by the implementor.
     */
    TPLoginCallback createLoginHelper(ITPLoginHelper loginHelper, TPLoginInfo setFragment, UserInfo user, FingerprintAuthenticator fingerprintAuthenticator);
    /**
     * Takes the helper, state listener, notification target, login info and fingerprint
     * authenticator that a TPLoginDialog works with.
     */
    TPLoginDialog createLoginDialog(ITPLoginHelper stockView, LoginStateListener autoLoginManager, ITPNotification userGroup, TPLoginInfo infoMap, FingerprintAuthenticator fingerprintAuthenticator);
    TPLoginAction getLoginAction();

    void saveValue(String key, String value);

    void setListener(ActionListener actionListener);

    void resetLogin();
    void showMessage(String message);

    /**
     * Takes the activity as its only input, so any count it reports is worked out per activity by
     * the implementor.
     */
    int getDialogCount(Activity activity);

    List<String> getAccountList();

    Dialog getDialog();

    Bundle buildBundle(String id);

    Drawable getDrawable2(String event);
    Drawable getIcon(String event);
}
