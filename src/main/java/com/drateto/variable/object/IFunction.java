package com.drateto.variable.object;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import app.customlist.CustomListService;
import app.customlist.CustomStockStore;

/**
 * A contract bundling lifecycle, view, fragment, dialog and security-listener calls. Nothing here
 * fixes the order in which they are called.
 */
public interface IFunction {
    void onPause3();

    void onStop2();

    void start2();

    void updateView();

    EnumSet.EventType parseEvent(String str);

    boolean setActive(boolean z);

    void showError(int i, String str);

    void reload();
    boolean isRunning();

    void release();

    CustomStockStore getModel();
    boolean isInitialized();

    void init();

    void resetState();

    void setLoading(boolean loading);

    boolean isLoading();

    void attachActivity(Activity activity);

    void bindActivity(Activity activity, BundleListener listener);

    View getContentView();

    Bundle getArguments();

    boolean validate(String str, String str2, String str3);

    /**
     * The fragment manager parameter is of type androidx.fragment.app.FragmentManager, used as declared.
     */
    void replaceFragment(Bundle bundle, androidx.fragment.app.FragmentManager fragmentManager, int i);

    void transactFragment(Bundle bundle, androidx.fragment.app.FragmentManager fragmentManager, int i, int i2, Fragment fragment);

    /**
     * The target fragment a page opened with the host's default transition gets: none, since the
     * opener may stand in another fragment manager than the page (a tab of a pager).
     */
    default Fragment getDefaultTransition() {
        return null;
    }

    void attachFragment(Bundle bundle, int i, Fragment fragment);

    View getView();

    void setViewAt(int i, View view);

    void setTexts(String str, String str2, String str3);

    void setTitle(CharSequence charSequence);

    void setMessage(String str);

    void addRow(LinearLayout linearLayout, String str);

    void selectTab(String str);

    RelativeLayout getContainer();

    void setShowing(boolean z);

    boolean isShowing();

    void hideAll();

    View getHeaderView();

    View getTitleView();

    LinearLayout getButtonBar();

    void setFullScreen(boolean z);

    CustomListService getPresenter();

    boolean isSecure();
    /**
     * The boolean results of add, remove, has and contains are defined by implementations, not by
     * this interface.
     */
    boolean addSecurityListener(OnSecurityCheckListener onSecurityCheckListener);

    boolean removeSecurityListener(OnSecurityCheckListener onSecurityCheckListener);

    void showDialog(StockSelectListener stockSelectListener, String str, int i);

    void dismiss();

    void close();

    boolean isReady();

    void restoreState(Bundle bundle);

    void selectItem(String str);

    void hideContent();

    void setCanceledOnTouchOutside(boolean z);

    void setCancelable(boolean z);

    void dismissAll();

    boolean isEnabled();

    Fragment getFragmentFor(EnumSet.EventType eventType);

    Fragment getFragment();

    void goBack();

    boolean handleArguments(Bundle bundle);

    void setVisible(boolean z);

    void showAlert(Activity activity, String str);

    Fragment createFragment(String str, Bundle bundle);

    Fragment findFragment(String str);

    void addItem(Titled titled, String str);

    void showPage(int i, Bundle bundle);

    Fragment getCurrentFragment();

    boolean handleEvent(String str, String str2, Bundle bundle);

    void loadState(Bundle bundle);

    /** Starts the login flow again with these arguments (its page, LoginManager, replaces the current one). */
    void startFlow(Bundle bundle);

    boolean hasSecurityListener(OnSecurityCheckListener onSecurityCheckListener);

    boolean containsSecurityListener(OnSecurityCheckListener onSecurityCheckListener);

    void toggleFullScreen();

    void showLoading();

    void dismissProgress();

    void dismissProgressDialog();

    void setOrderEnabled(boolean enabled);

    void setMenuEnabled(boolean enabled);

    void showMenu();

    /** The side menu (選單) over the page shown or not. */
    void setMenuVisible(boolean visible);

    /** The menu of the action bar's 功能 shown or not. */
    void setActionMenuVisible(boolean visible);

    /** The host's bottom menu bar shown or not. */
    void setBottomMenuVisible(boolean visible);

    void showFullScreenProgress(CharSequence message);

    void showExitDialog();

    boolean dispatchSubBrokerageOrder();

    boolean dispatchPendingEvent();

    /** True while the host's own bottom menu is shown, so a page hides its own bottom bar. */
    boolean isCustomBottomMenu();

    /** The pair of showLoading for a landscape page (PanelChartFragment.toggleOrientation, run as its data arrives). */
    void switchToPortrait();

    /** The screen capture check, under the name LoginManager calls. */
    default boolean isReady2(OnSecurityCheckListener onSecurityCheckListener) {
        return addSecurityListener(onSecurityCheckListener);
    }

    /** The root check, under the name LoginManager calls. */
    default boolean isRunning(OnSecurityCheckListener onSecurityCheckListener) {
        return hasSecurityListener(onSecurityCheckListener);
    }

    /**
     * Callback for device security checks. Each check reports by calling one of the two methods
     * with its Type.
     */
    public interface OnSecurityCheckListener {

        /**
         * The four checks that can be reported: screen capture, emulator, root and USB debugging.
         */
        public enum Type {
            screenCaptureCheck,
            emulatorCheck,
            rootCheck,
            usbDebugCheck
        }

        /**
         * The Type says which check failed, so one listener can tell the four cases apart.
         */
        void onCheckFailed(Type type);

        void onCheckPassed(Type type);
    }
}
