package com.drateto.function.kernal;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;

import androidx.fragment.app.FragmentManager;

import com.drateto.loginflow.FlowManager;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.variable.object.IFunction;

import app.plugin.PluginHost;

/**
 * The trade layer of the main activity, between MainActivity and the product's own activity.
 * It runs the device checks that the login flow asks the host for (emulator, root, USB
 * debugging) through the warning dialogs the subclass builds, hands the subclass's main intent
 * to the notification code, and opens trade functions by menu code through the subclass's
 * account dialog.
 */
public abstract class TradeMainActivity extends MainActivity implements PluginHost {

    /**
     * The order chooser of the subclass; built on first use and kept while the activity lives.
     */
    protected Dialog loadingView;

    /**
     * Shows the root warning; its only button ends the process.
     */
    protected abstract Dialog createRootWarningDialog(IFunction.OnSecurityCheckListener listener);

    /**
     * Builds, without showing, the USB debugging warning. Returns null when the check is already
     * passed (the listener has been told).
     */
    protected abstract Dialog createUsbDebugWarningDialog(IFunction.OnSecurityCheckListener listener);

    /**
     * Runs the emulator check. Returns true when the listener is told the outcome.
     */
    public abstract boolean checkEmulator(IFunction.OnSecurityCheckListener listener);

    /**
     * The intent that brings the product's activity back, for notifications and restarts.
     */
    public abstract Intent getMainIntent();

    /**
     * Opens a trade function by key, function id and menu command.
     */
    public abstract void openAccountDialog(String key, int functionId, String command);

    @Override
    public Intent createMainIntent() {
        return getMainIntent();
    }

    public FragmentManager getMainFragmentManager() {
        return getSupportFragmentManager();
    }

    /**
     * Opens the trade menu entry menuCode (function id functionId, command command).
     */
    public void openTradeFunction(String menuCode, int functionId, String command) {
        openAccountDialog(menuCode, functionId, command);
    }

    /**
     * After a login: true when a sub-brokerage order link that waited for the login has been
     * opened.
     */
    @Override
    public boolean isInitialized() {
        return dispatchSubBrokerageOrder();
    }

    /**
     * After a login: true when a function brought in by a widget or another app has been opened.
     */
    @Override
    public boolean isEnabled() {
        return dispatchPendingEvent();
    }

    @Override
    public void sendRequest(String action, int type, String message) {
        openTradeFunction(action, type, message);
    }

    /**
     * The decoded id of the trade user logged in now, or "" when nobody is.
     */
    @Override
    public String getCurrentUser() {
        UserInfo user = UserGroup.getInstance().getCurrentUser();
        return user == null ? "" : user.getDecodedId();
    }

    /* ========== Device checks, in the order the login flow runs them ========== */

    /**
     * Emulator check. True when a result reaches the listener later or now.
     */
    @Override
    public boolean containsSecurityListener(IFunction.OnSecurityCheckListener listener) {
        return checkEmulator(listener);
    }

    /**
     * Root check: on a rooted device the warning ends the process. False on a clean device, so
     * the flow goes on.
     */
    @Override
    public boolean hasSecurityListener(IFunction.OnSecurityCheckListener listener) {
        if (!FlowManager.isDeviceRooted())
            return false;
        createRootWarningDialog(listener);
        return true;
    }

    /**
     * USB debugging check: with debugging on, the warning is shown (or the listener is told the
     * check passed, after a matching unlock code). False when debugging is off.
     */
    @Override
    public boolean removeSecurityListener(IFunction.OnSecurityCheckListener listener) {
        if (Settings.Global.getInt(getContentResolver(), Settings.Global.ADB_ENABLED, 0) == 0)
            return false;
        Dialog dialog = createUsbDebugWarningDialog(listener);
        if (dialog != null) {
            dialog.setCancelable(false);
            dialog.show();
        }
        return true;
    }
}
