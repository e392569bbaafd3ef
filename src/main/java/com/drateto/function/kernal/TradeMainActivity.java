package com.drateto.function.kernal;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;

import com.drateto.function.R;
import com.drateto.loginflow.FlowManager;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.widget.MenuView;

import app.navigation.StockAppUtils;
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
     * After a login: false, so the login's own after-login steps run; a sub-brokerage order link
     * that waited for the login opens over the menu they open (StockAppUtils.goToMainMenu).
     */
    @Override
    public boolean isInitialized() {
        return false;
    }

    /**
     * After a login: true when a function brought in by a widget or another app has been opened.
     */
    @Override
    public boolean isEnabled() {
        return dispatchPendingEvent();
    }

    /**
     * Hides what the host shows over the page: the progress bars and the soft keyboard.
     */
    @Override
    public void hideAll() {
        onStop2();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View progress = findViewById(R.id.activity_full_screen_progress_bar);
                if (progress != null)
                    progress.setVisibility(View.GONE);
                InputMethodManager input = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (input != null)
                    input.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
            }
        });
    }

    /**
     * Tells the current page that the host pauses (lifecycle code 4).
     */
    @Override
    public void onPause3() {
        notifyFragmentLifecycle(4);
    }

    /**
     * Lets go of the Wi-Fi lock the host holds while it runs.
     */
    @Override
    public void release() {
        StockAppUtils.setWifiLock(this, false);
    }

    /**
     * Shows the activity's progress bar.
     */
    @Override
    public void showLoading() {
        start2();
    }

    /**
     * Hides the activity's progress bar.
     */
    @Override
    public void dismissProgress() {
        onStop2();
    }

    /**
     * Hides the full-screen progress that showFullScreenProgress put up.
     */
    @Override
    public void dismissProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View progress = findViewById(R.id.activity_full_screen_progress_bar);
                if (progress != null)
                    progress.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Switches the window between full screen (no status bar, no action bar) and normal.
     */
    @Override
    public void toggleFullScreen() {
        boolean full = (getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
        if (full) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (getSupportActionBar() != null)
                getSupportActionBar().show();
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (getSupportActionBar() != null)
                getSupportActionBar().hide();
        }
    }

    /**
     * The pages' word on sliding the side menu open with a finger: true on the pages with 選單,
     * false on the stock, chart, landscape and edit pages, whose own swipes page between stocks or
     * charts. The side menu here opens only from its buttons, so there is no slide to switch; the
     * open menu's tap beside its panel closes it on every page.
     */
    @Override
    public void setMenuEnabled(boolean enabled) {
    }

    /**
     * Enables or disables the order entries of the stock page's bottom bar (the entries whose
     * function code names an order), e.g. for a market that can't be traded.
     */
    @Override
    public void setOrderEnabled(boolean enabled) {
        if (bottomFrame == null)
            return;
        for (int i = 0; i < bottomFrame.getChildCount(); i++) {
            View item = bottomFrame.getChildAt(i);
            CharSequence code = item.getContentDescription();
            if (code != null && code.toString().toLowerCase().contains("order")) {
                item.setEnabled(enabled);
                item.setAlpha(enabled ? 1f : 0.4f);
            }
        }
    }

    @Override
    public boolean isCustomBottomMenu() {
        View bar = getButtonBar();
        return bar != null && bar.getVisibility() == View.VISIBLE;
    }

    /** Shows or hides the bottom menu bar (setCancelable's bar), e.g. for a landscape page. */
    @Override
    public void setBottomMenuVisible(boolean visible) {
        setCancelable(visible);
    }

    /** Shows the side menu (選單), as a page's 選單 button does, or closes it. */
    @Override
    public void setMenuVisible(boolean visible) {
        if (visible)
            showMenu();
        else
            ((MenuView) getTitleView()).closeMenu();
    }

    /** The 功能 menu a stock page's action bar opens stands in the same menu layer as 選單. */
    @Override
    public void setActionMenuVisible(boolean visible) {
        setMenuVisible(visible);
    }

    /** Ends the loading a landscape page's request put up (showLoading): a chart calls it as its data arrives. */
    @Override
    public void switchToPortrait() {
        dismissProgress();
    }

    @Override
    public void sendRequest(String action, int type, String message) {
        openTradeFunction(action, type, message);
    }

    /**
     * Opens the quote page (stock detail) of the stock with this code and name.
     */
    @Override
    public void showStockMenu(String code, String name, Activity activity) {
        STKItem item = new STKItem(code);
        item.name = name;
        ArrayList<STKItem> items = new ArrayList<STKItem>();
        items.add(item);
        Bundle config = new Bundle();
        config.putParcelableArrayList("ItemSet", items);
        config.putInt("ItemPosition", 0);
        Bundle bundle = new Bundle();
        bundle.putString("FunctionType", "EventManager");
        bundle.putString("FunctionEvent", "StockDetail");
        bundle.putBundle("Config", config);
        loadState(bundle);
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
