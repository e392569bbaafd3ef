/*
 * Builds, positions and shows the app's PopupWindow screens: stock long-press menus, add-to-list
 * panels, search and trade screens, pickers, financial report viewers and onboarding guides. Each
 * show method builds a content view from a helper view class, sizes and places the window, wires
 * the header, footer and list clicks, and returns the window. Several values live in static
 * fields: the last content views, currentPopup, the close callbacks, the menu code list and the
 * guide popup. A later call overwrites what an earlier popup's listeners read when they fire. Menu
 * rows map to codes read from comma-separated config properties, and a click either reports the
 * code to a listener or calls function.loadState with a Bundle naming an event. Moving between
 * stock menus means dismissing one popup and opening the next, so each window is built fresh.
 */
package app.navigation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import com.drateto.function.BalanceSheetFrame;
import com.drateto.function.CashFlowTable;
import com.drateto.function.CmChipTrendPage;
import com.drateto.function.CmPointFragment;
import com.drateto.function.DrawableRes;
import com.drateto.function.FinanceManageTable;
import com.drateto.function.FinancialRatioFragment;
import com.drateto.function.IncomeStatementPage;
import app.settings.LayoutIds;
import com.drateto.function.MonthlyIncomeFragment;
import com.drateto.function.ProfitabilityPage;
import com.drateto.function.BaseFinancialFrame;
import com.drateto.function.BaseFinancialFrame.ColumnClickListener;
import com.drateto.function.StyleRes;
import com.drateto.function.ViewIds;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.StockSelectListener;
import com.drateto.variable.object.nativeafter.ADJornal;
import com.drateto.variable.object.nativeafter.NativeProfitLossItem;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import app.util.PhoneDialer;
import com.drateto.variable.utility.SqliteCacheUtil;
import com.drateto.widget.CustomDialog;
import com.drateto.widget.DratetoButton;

import app.customlist2.AddCustomViewV2;
import app.customlist2.AddCustomViewV4;
import app.customlist2.BaseCommonInterrelatedView;
import app.customlist2.CommonMenuView;
import app.customlist2.JornalView;
import app.customlist2.MenuViewV2;
import app.customlist2.MenuViewV3;
import app.customlist2.OddLotMenuView;
import app.customlist2.QuarterPickerView;
import app.customview.TypeListView;
import app.dialog.DialogHelper;
import app.events.FunctionListener;
import app.events.OnIntArrayListener;
import app.events.OnValueChangedListener;
import app.events.SettingsStore;
import app.plugin.PluginRegistry;
import app.search.CommonInterrelatedView;
import app.search.CommonSearchView;

import java.util.ArrayList;

/**
 * All callers go through the static show methods. They never touch an instance, so the PopupWindow
 * superclass adds no state that these methods use.
 */
public class PopupHelper extends PopupWindow {

    /**
     * Holds the window opened by showJornal, showProfitLossPopup or showSelectPopup, whichever ran
     * last. dismissAll and the journal and select-list click handlers dismiss whatever this field
     * holds when they run.
     */
    private static PopupWindow currentPopup;
    /**
     * Set by showFinanceMenu, showStockActions and showDetailPopup. Their dismiss listeners read
     * this field at dismiss time, not the view they built.
     */
    private static View orderView;

    /**
     * Replaced by each search popup (main, sub, tab). Back and close buttons in other popups call
     * it, as does dismissAll, so one close action can also shut the search screen that registered
     * it.
     */
    private static FunctionListener closeCallback;
    /**
     * Registered by showSelectPopup and run by dismissAll after closeCallback.
     */
    private static FunctionListener alternateCloseCallback;
    /**
     * Non-null while a hint pager exists. The last-page button clears it, so the next
     * showGuidePager call builds a new pager instead of re-showing the old one.
     */
    public static PopupWindow guidePopup;

    /**
     * Written by showStockLongPressMenu and read again when a row is tapped. A second call before
     * the tap changes which code that row reports.
     */
    private static String[] menuCodes;
    /**
     * Only setItemClickListener assigns this. showStockLongPressMenu reports row codes through it
     * and skips reporting while it is null.
     */
    private static OnValueChangedListener itemClickListener;

    private static View mainView;
    private static View tradeView;
    private static View stockView;
    private static View guideView;
    private static View jornalView;

    /**
     * Copied from the isStock flag on each showStockLongPressMenu call and passed to MenuViewV2.
     */
    private static boolean isStockItem = false;
    /**
     * Kept in a field so the row handler inside the order dialog can cancel the dialog that
     * contains it.
     */
    private static CustomDialog menuDialog;

    private static View subscriptionMenuView;

    /**
     * Shows the long-press menu for an odd-lot list row. The codes come from the error-code list
     * when stkItem.error is set and from the odd-finance list otherwise. A true isOtherGroup flag
     * replaces both with the general long-press list. Unlike showStockLongPressMenu, this method
     * uses the listener argument and a local code array, so it does not touch the static menuCodes
     * or itemClickListener.
     */
    public static PopupWindow showOddFinanceMenu(final Activity activity, final STKItem stkItem,
                                                 final IFunction function, final Bundle config, final OnValueChangedListener itemClickListener) {
        String[] menuCodes;
        if (stkItem.error != null) {
            menuCodes = AppConfigHelper.getConfig(activity).getProperty("FINANCE_LIST_MANAGER_LONG_CLICK_CUSTOM_ERROR_CODE", "").split(",");
        } else {
            menuCodes = AppConfigHelper.getConfig(activity).getProperty("ODD_FINANCE_LIST_MANAGER_LONG_CLICK_CUSTOM_MENU_CODE", "").split(",");
        }
        // Only an explicit true isOtherGroup swaps lists. For example, config {isOtherGroup=true}
        // for a row with an error still gets FINANCE_LIST_MANAGER_LONG_CLICK_MENU_CODE, and a
        // missing key keeps the error or odd-finance list chosen above.
        final String[] itemCodes = ((config.containsKey("isOtherGroup") && config.getBoolean("isOtherGroup")) ? AppConfigHelper.getConfig(activity).getProperty("FINANCE_LIST_MANAGER_LONG_CLICK_MENU_CODE", "").split(",") : menuCodes);
        final PopupWindow popupWindow = new PopupWindow(activity);

        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);

        final View currentView = (new OddLotMenuView(activity, stkItem, function, config, false)).getView();

        // When CommonInfo.stockIndex is 3 the menu is a full-width bottom sheet. Otherwise it is
        // inset and centered. For example, a 1080 px screen with spToPx(20) returning 60 gives a
        // 1020 px wide window.
        if (CommonInfo.stockIndex == 3) {
            popupWindow.setWidth((int) DisplayUtil.getScreenWidth(activity));
        } else {
            popupWindow.setWidth((int) (DisplayUtil.getScreenWidth(activity) - DisplayUtil.spToPx(activity, 20)));
        }
        popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(currentView);

        // Only the bottom-sheet layout gets the slide-in animation style. The centered window
        // keeps the default animation.
        if (CommonInfo.stockIndex == 3) {
            popupWindow.setAnimationStyle(StyleRes.phone_Animation_Dialog_BottomIn300);
            popupWindow.showAtLocation(currentView, Gravity.BOTTOM, 0, 0);
        } else {
            popupWindow.showAtLocation(currentView, Gravity.CENTER_HORIZONTAL
                    | Gravity.CENTER_VERTICAL, 0, 0);
        }

        currentView.setFocusable(true);
        currentView.requestFocus();

        // Every way of closing (close button, row tap, add-custom hand-off) ends in dismiss, so
        // hiding the soft keyboard here covers all of them.
        popupWindow.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                AppConfigHelper.hideKeyboardFor(activity, currentView);
            }

        });
        currentView.findViewById(ViewIds.head_close_button).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }

        });
        // Hands off to the add-custom panel with isSelfSelected true. That panel's back button
        // returns here when config has isOddFinanceList true.
        currentView.findViewById(ViewIds.head_add_custom).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                showFinanceMenu(activity, function, config, stkItem, itemClickListener, true);
            }

        });

        ((ListView) currentView.findViewById(ViewIds.listview)).setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position is the index into itemCodes, so row n reports itemCodes[n].
                // With a null listener the tap only closes the menu.
                if (itemClickListener != null) {
                    itemClickListener.onValueChanged(itemCodes[position], position);
                }
                popupWindow.dismiss();
            }

        });

        return popupWindow;
    }

    /**
     * Shows the add-to-custom-list panel for stkItem. It uses AddCustomViewV4 when stockIndex is 3
     * and AddCustomViewV2 otherwise, always inset and centered. Both the header and footer close
     * buttons dismiss. isSelfSelected decides whether a back button returns to the menu that
     * opened this panel.
     */
    public static PopupWindow showFinanceMenu(final Activity activity, final IFunction function, final Bundle config, final STKItem stkItem, final OnValueChangedListener itemClickListener, boolean isSelfSelected) {
        final PopupWindow popupWindow = new PopupWindow(activity);

        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);

        // orderView is static. The dismiss listener below reads the field when the window closes,
        // so if another panel has replaced it by then, the keyboard is hidden for the newer view.
        orderView = null;
        if (CommonInfo.stockIndex == 3) {
            orderView = (new AddCustomViewV4(activity, function, config, stkItem)).getView();
        } else {
            orderView = (new AddCustomViewV2(activity, function, config, stkItem)).getView();
        }
        popupWindow.setWidth((int) (DisplayUtil.getScreenWidth(activity) - DisplayUtil.spToPx(activity, 20)));
        popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(orderView);

        orderView.setFocusable(true);
        orderView.requestFocus();

        popupWindow.showAtLocation(orderView, Gravity.CENTER_HORIZONTAL
                | Gravity.CENTER_VERTICAL, 0, 0);

        popupWindow.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                AppConfigHelper.hideKeyboardFor(activity, orderView);
            }
        });

        orderView.findViewById(ViewIds.head_close_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        orderView.findViewById(ViewIds.bottom_close_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // true means this panel was opened from a long-press menu, so the back button is shown and
        // wired. false removes the button with GONE so it takes no header space.
        if (isSelfSelected) {
            orderView.findViewById(ViewIds.head_back_button).setVisibility(View.VISIBLE);
            orderView.findViewById(ViewIds.head_back_button).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();

                    // isOddFinanceList (default false) picks the way back. true reopens the
                    // odd-lot menu with the same listener. Otherwise the stock long-press menu
                    // opens, which reports through the static itemClickListener.
                    if (config.getBoolean("isOddFinanceList", false)) {
                        showOddFinanceMenu(activity, stkItem, function, config, itemClickListener);
                    } else {
                        showStockLongPressMenu(activity, stkItem, function, config);
                    }
                }
            });
        } else {
            orderView.findViewById(ViewIds.head_back_button).setVisibility(View.GONE);
        }

        return popupWindow;
    }

    /**
     * Same content, size, placement and close wiring as showFinanceMenu. The only difference is
     * that the back button always reopens showStockLongPressMenu with the same arguments, which
     * makes a round trip with that menu's add-custom button.
     */
    public static PopupWindow showStockActions(final Activity activity, final IFunction function, final Bundle config, final STKItem stkItem, boolean isSelfSelected) {
        final PopupWindow popupWindow = new PopupWindow(activity);

        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);

        orderView = null;
        if (CommonInfo.stockIndex == 3) {
            orderView = (new AddCustomViewV4(activity, function, config, stkItem)).getView();
        } else {
            orderView = (new AddCustomViewV2(activity, function, config, stkItem)).getView();
        }
        popupWindow.setWidth((int) (DisplayUtil.getScreenWidth(activity) - DisplayUtil.spToPx(activity, 20)));
        popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(orderView);

        orderView.setFocusable(true);
        orderView.requestFocus();

        popupWindow.showAtLocation(orderView, Gravity.CENTER_HORIZONTAL
                | Gravity.CENTER_VERTICAL, 0, 0);

        popupWindow.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                AppConfigHelper.hideKeyboardFor(activity, orderView);
            }
        });

        orderView.findViewById(ViewIds.head_close_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        orderView.findViewById(ViewIds.bottom_close_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        // false hides the back button with GONE, so nothing leads back to a menu.
        if (isSelfSelected == true) {
            orderView.findViewById(ViewIds.head_back_button).setVisibility(View.VISIBLE);
            orderView.findViewById(ViewIds.head_back_button).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    showStockLongPressMenu(activity, stkItem, function, config);
                }
            });
        } else {
            orderView.findViewById(ViewIds.head_back_button).setVisibility(View.GONE);
        }
        return popupWindow;
    }

    /**
     * Always uses AddCustomViewV2, whatever stockIndex is, and never offers a way back. It sets no
     * focus on the content, unlike the two panels above.
     */
    public static PopupWindow showDetailPopup(final Activity activity, final IFunction function, final Bundle config, final STKItem stkItem, boolean isSelfSelected) {
        final PopupWindow popupWindow = new PopupWindow(activity);

        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);

        orderView = null;
        orderView = (new AddCustomViewV2(activity, function, config, stkItem)).getView();
        popupWindow.setWidth((int) (DisplayUtil.getScreenWidth(activity) - DisplayUtil.spToPx(activity, 20)));
        popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(orderView);
        popupWindow.showAtLocation(orderView, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);

        popupWindow.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                AppConfigHelper.hideKeyboardFor(activity, orderView);
            }
        });

        orderView.findViewById(ViewIds.head_close_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        orderView.findViewById(ViewIds.bottom_close_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // INVISIBLE hides the back button but keeps its space in the header, unlike the GONE used
        // by the other panels.
        orderView.findViewById(ViewIds.head_back_button).setVisibility(View.INVISIBLE);
        return popupWindow;
    }

    /**
     * Shows the stock row long-press menu. It chooses a code list from config flags (isDelay,
     * isStock, Custom, isSmart, isOtherGroup), the row's error state and alert support. The list
     * goes into the static menuCodes, which the row handler reads later. It uses MenuViewV3 as a
     * full-width bottom sheet when stockIndex is 3, and otherwise MenuViewV2 centered.
     */
    public static PopupWindow showStockLongPressMenu(final Activity activity, final STKItem stkItem, final IFunction function, final Bundle config) {
        boolean isDelay = config.getBoolean("isDelay");
        isStockItem = config.getBoolean("isStock");
        boolean isAlertSupport = StockAppUtils.isAlertSupported(activity, stkItem);

        // Non-custom rows and stock rows use the general lists. Alert support counts only when
        // CommonInfo.timeout is not 100003, and each branch has a _DELAY variant. Example:
        // Custom=false, isDelay=true, alerts supported, timeout 0 gives
        // FINANCE_LIST_MANAGER_LONG_CLICK_MENU_CODE_DELAY.
        if (!config.getBoolean("Custom") || isStockItem) {
            if (isAlertSupport && CommonInfo.timeout != 100003) {
                if (isDelay) {
                    menuCodes = AppConfigHelper.getConfig(activity).getProperty("FINANCE_LIST_MANAGER_LONG_CLICK_MENU_CODE_DELAY", "").split(",");
                } else {
                    menuCodes = AppConfigHelper.getConfig(activity).getProperty("FINANCE_LIST_MANAGER_LONG_CLICK_MENU_CODE", "").split(",");
                }
            } else {
                if (isDelay) {
                    menuCodes = AppConfigHelper.getConfig(activity).getProperty("FINANCE_LIST_MANAGER_LONG_CLICK_MENU_NO_ALERM_CODE_DELAY", "").split(",");
                } else {
                    menuCodes = AppConfigHelper.getConfig(activity).getProperty("FINANCE_LIST_MANAGER_LONG_CLICK_MENU_NO_ALERM_CODE", "").split(",");
                }
            }
        } else {
            // For custom rows the error list comes first and ignores alert support. Next comes
            // isSmart, whose lists have no delay variants. Last come the alert and no-alert lists
            // with delay variants. Example: Custom=true, isStock=false, no error, isSmart=true,
            // alerts unsupported gives
            // SMART_FINANCE_LIST_MANAGER_LONG_CLICK_CUSTOM_MENU_NO_ALERM_CODE.
            if (stkItem.error != null) {
                if (isDelay) {
                    menuCodes = AppConfigHelper.getConfig(activity).getProperty("FINANCE_LIST_MANAGER_LONG_CLICK_CUSTOM_ERROR_CODE_DELAY", "").split(",");
                } else {
                    menuCodes = AppConfigHelper.getConfig(activity).getProperty("FINANCE_LIST_MANAGER_LONG_CLICK_CUSTOM_ERROR_CODE", "").split(",");
                }
            } else if (config.getBoolean("isSmart")) {
                if (isAlertSupport && CommonInfo.timeout != 100003) {
                    menuCodes = AppConfigHelper.getConfig(activity).getProperty("SMART_FINANCE_LIST_MANAGER_LONG_CLICK_CUSTOM_MENU_CODE", "").split(",");
                } else {
                    menuCodes = AppConfigHelper.getConfig(activity).getProperty("SMART_FINANCE_LIST_MANAGER_LONG_CLICK_CUSTOM_MENU_NO_ALERM_CODE", "").split(",");
                }
            } else if (isAlertSupport && CommonInfo.timeout != 100003) {
                if (isDelay) {
                    menuCodes = AppConfigHelper.getConfig(activity).getProperty("FINANCE_LIST_MANAGER_LONG_CLICK_CUSTOM_MENU_CODE_DELAY", "").split(",");
                } else {
                    menuCodes = AppConfigHelper.getConfig(activity).getProperty("FINANCE_LIST_MANAGER_LONG_CLICK_CUSTOM_MENU_CODE", "").split(",");
                }
            } else {
                if (isDelay) {
                    menuCodes = AppConfigHelper.getConfig(activity).getProperty("FINANCE_LIST_MANAGER_LONG_CLICK_CUSTOM_MENU_NO_ALERM_CODE_DELAY", "").split(",");
                } else {
                    menuCodes = AppConfigHelper.getConfig(activity).getProperty("FINANCE_LIST_MANAGER_LONG_CLICK_CUSTOM_MENU_NO_ALERM_CODE", "").split(",");
                }
            }
        }
        // Applied after all branches above, so a true isOtherGroup overrides even the delay, error
        // and smart choices.
        if ((config.containsKey("isOtherGroup") && config.getBoolean("isOtherGroup"))) {
            menuCodes = AppConfigHelper.getConfig(activity).getProperty("FINANCE_LIST_MANAGER_LONG_CLICK_MENU_CODE", "").split(",");
        }

        // Hong Kong and US items lose the VOCAL_SETTING entry while the order of the rest is kept.
        // For example, [A, VOCAL_SETTING, B] becomes [A, B], and list position 1 then maps to B.
        if (STKItem.isHkItem(stkItem) || STKItem.isUSItem(stkItem)) {
            ArrayList<String> codeList = new ArrayList<String>();
            for (String code : menuCodes) {
                if (code.equals("VOCAL_SETTING")) {
                    continue;
                }
                codeList.add(code);
            }

            menuCodes = codeList.toArray(new String[codeList.size()]);
        }

        final PopupWindow popupWindow = new PopupWindow(activity);

        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);

        // MenuViewV3 gets no isStockItem flag. Only MenuViewV2 receives it.
        stockView = null;
        if (CommonInfo.stockIndex == 3) {
            stockView = (new MenuViewV3(activity, stkItem, function, config)).getView();
        } else {
            stockView = (new MenuViewV2(activity, stkItem, function, config, isStockItem)).getView();
        }
        if (CommonInfo.stockIndex == 3) {
            popupWindow.setWidth((int) DisplayUtil.getScreenWidth(activity));
        } else {
            popupWindow.setWidth((int) (DisplayUtil.getScreenWidth(activity) - DisplayUtil.spToPx(activity, 20)));
        }
        popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(stockView);

        if (CommonInfo.stockIndex == 3) {
            popupWindow.setAnimationStyle(StyleRes.phone_Animation_Dialog_BottomIn300);
            popupWindow.showAtLocation(stockView, Gravity.BOTTOM, 0, 0);
        } else {
            popupWindow.showAtLocation(stockView, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
        }

        stockView.setFocusable(true);
        stockView.requestFocus();

        // The listener reads the static stockView when it runs, so it hides the keyboard for the
        // most recently built long-press menu.
        popupWindow.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                AppConfigHelper.hideKeyboardFor(activity, stockView);
            }

        });

        stockView.findViewById(ViewIds.head_close_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // Opens the add-custom panel with a back button. That panel's back button calls this
        // method again with the same arguments, rebuilding the menu and the code list.
        stockView.findViewById(ViewIds.head_add_custom).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                showStockActions(activity, function, config, stkItem, true);

            }
        });

        ((ListView) stockView.findViewById(ViewIds.listview)).setOnItemClickListener(new OnItemClickListener() {
            // position indexes the static menuCodes as it stands at tap time. The code goes to the
            // static itemClickListener, so setItemClickListener must be called before the tap for
            // the code to reach anyone.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (itemClickListener != null) {
                    itemClickListener.onValueChanged(menuCodes[position], position);
                }
                popupWindow.dismiss();
            }

        });
        return popupWindow;
    }

    /**
     * Shows a full-width bottom-sheet menu for stkItem, with buy and sell buttons and a list. The
     * list codes come from SUBSCRIPTION_PREFECTURE_MENU_CODE into a local array, so this method
     * leaves the static menuCodes alone. The buy and sell handlers differ only in the side code of
     * the direct order.
     */
    public static PopupWindow showSubscriptionMenu(final Activity activity, final STKItem stkItem, final IFunction function, final Bundle config) {
        final String[] menuCodes = AppConfigHelper.getConfig(activity).getProperty("SUBSCRIPTION_PREFECTURE_MENU_CODE", "").split(",");

        final PopupWindow popupWindow = new PopupWindow(activity);

        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);

        subscriptionMenuView = null;
        subscriptionMenuView = (new CommonMenuView(activity, stkItem, function, config)).getView();

        popupWindow.setWidth((int) DisplayUtil.getScreenWidth(activity));
        popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(subscriptionMenuView);
        popupWindow.setAnimationStyle(StyleRes.phone_Animation_Dialog_BottomIn300);
        popupWindow.showAtLocation(subscriptionMenuView, Gravity.BOTTOM, 0, 0);

        subscriptionMenuView.setFocusable(true);
        subscriptionMenuView.requestFocus();

        popupWindow.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                AppConfigHelper.hideKeyboardFor(activity, subscriptionMenuView);
            }
        });

        subscriptionMenuView.findViewById(ViewIds.bottom_close_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        // Buy dismisses the sheet first, then takes the first route that applies. It shows the
        // order-type dialog if the stock service name matches the literal tested. Otherwise it
        // dispatches BUTTOM_B51 when timeout is 100003 without a proxy. Otherwise it places a
        // direct SO_Order when plugin callbacks report entries at index 0. If none apply it shows
        // an alert that no account is available.
        subscriptionMenuView.findViewById(ViewIds.head_buy_in).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                if (PluginRegistry.stockService.getServiceName().equals("MTK")) {
                    // This new Bundle hides the method's config parameter, so the order events
                    // carry none of the caller's settings, only the two keys set below.
                    final Bundle config = new Bundle();
                    String title = AppConfigHelper.getMessages(activity).getProperty("ORDER_DIALOG_TITLE", "下單選擇");
                    final String[] orderItems = PluginRegistry.stockActionHandler.getOrderMenuItems(activity);
                    // Each dialog row is matched by comparing its text with localized message
                    // strings, in the order below. A row that matches none of them only cancels
                    // the dialog.
                    menuDialog = DialogHelper.showListDialog(activity, orderItems, title, true, new OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The voice and sales rows dial a number stored under OrderTel or
                            // SaleTel. A null or empty value shows an alert instead of dialing.
                            if (orderItems[position].equals(AppConfigHelper.getMessages(activity).getProperty("ORDER_VOICE", "語音下單"))) {
                                String OrderTel = SqliteCacheUtil.loadString(activity, "OrderTel");
                                if (OrderTel != null && !OrderTel.equals("")) {
                                    PhoneDialer.dial(activity, OrderTel);
                                } else {
                                    StockAppUtils.showAlertDialog(activity, AppConfigHelper.getMessages(activity).getProperty("ORDER_VOICE_ALERT_MSG", "請輸入電話號碼!!"));
                                }
                            } else if (orderItems[position].equals(AppConfigHelper.getMessages(activity).getProperty("ORDER_SALES", "營業員電話下單"))) {
                                String SaleTel = SqliteCacheUtil.loadString(activity, "SaleTel");
                                if (SaleTel != null && !SaleTel.equals("")) {
                                    PhoneDialer.dial(activity, SaleTel);
                                } else {
                                    StockAppUtils.showAlertDialog(activity, AppConfigHelper.getMessages(activity).getProperty("ORDER_SALES_ALERT_MSG", "請輸入電話號碼!!"));
                                }
                            } else if (orderItems[position].equals(AppConfigHelper.getMessages(activity).getProperty("SO_ORDER"))) {//下單選擇--證券下單
                                config.putString("FunctionType", "EventManager");
                                config.putString("FunctionEvent", "SO_Order");
                                function.loadState(config);
                            } else if (orderItems[position].equals(AppConfigHelper.getMessages(activity).getProperty("ODDLOT_Order"))) {//下單選擇--零股下單
                                config.putString("FunctionType", "EventManager");
                                config.putString("FunctionEvent", "ODDLOT_Order");
                                function.loadState(config);
                            } else if (orderItems[position].equals(AppConfigHelper.getMessages(activity).getProperty("FO_ORDER_FUTURE"))) {//下單選擇--客戶下單--國內期貨下單
                                config.putString("FunctionType", "EventManager");
                                config.putString("FunctionEvent", "FO_Order_Future");
                                function.loadState(config);
                            } else if (orderItems[position].equals(AppConfigHelper.getMessages(activity).getProperty("FO_ORDER_OPTION"))) {//下單選擇--客戶下單--國內選擇權單
                                config.putString("FunctionType", "EventManager");
                                config.putString("FunctionEvent", "FO_Order_Option");
                                function.loadState(config);
                            } else if (orderItems[position].equals(AppConfigHelper.getMessages(activity).getProperty("FO_ORDER_STOP"))) {//下單選擇--客戶下單--國內停損單
                                config.putString("FunctionType", "EventManager");
                                config.putString("FunctionEvent", "FO_Order_Stop");
                                function.loadState(config);
                            } else if (orderItems[position].equals(AppConfigHelper.getMessages(activity).getProperty("FO_ORDER_TOUCH", "期權條件下單"))) {//下單選擇--客戶下單--期權條件下單
                                Bundle bundle = new Bundle();
                                bundle.putString("FunctionType", "EventManager");
                                bundle.putString("FunctionEvent", "FO_Order_Touch");
                                function.loadState(bundle);
                            } else if (orderItems[position].equals(AppConfigHelper.getMessages(activity).getProperty("GO_ORDER"))) {
                                config.putString("FunctionType", "EventManager");
                                config.putString("FunctionEvent", "GO_Order");
                                function.loadState(config);
                            } else if (orderItems[position].equals(AppConfigHelper.getMessages(activity).getProperty("OVERSEAS_FUTURES_NAME") + "下單")) {
                                config.putString("FunctionType", "EventManager");
                                if (CommonInfo.showLimit) {
                                    config.putString("FunctionEvent", "EO_Order_Future");
                                } else {
                                    config.putString("FunctionEvent", "EO_Order");
                                }
                                function.loadState(config);
                            } else if (orderItems[position].equals(AppConfigHelper.getMessages(activity).getProperty("OVERSEAS_OPTION_NAME") + "下單")) {
                                config.putString("FunctionType", "EventManager");
                                config.putString("FunctionEvent", "EO_Order_Option");
                                function.loadState(config);
                            }
                            // Every tap, matched or not, closes the dialog through the static
                            // menuDialog.
                            menuDialog.cancel();
                        }
                    });
                    menuDialog.show();
                } else if (CommonInfo.timeout == 100003 && !CommonInfo.useProxy) {
                    FunctionRouter.dispatchMenuFunction(activity, "BUTTOM_B51", null, function, null);
                } else if (PluginRegistry.pluginCallbacks.getDetailCount(0) > 0) {
                    Bundle config = new Bundle();
                    Bundle config2 = new Bundle();
                    config.putString("FunctionType", "EventManager");
                    config.putString("FunctionEvent", "SO_Order");
                    config2.putStringArray("SODATA", new String[]{stkItem.code, "", "", "", "B", ""});
                    config.putBundle("Config", config2);
                    function.loadState(config);
                } else {
                    StockAppUtils.showAlertDialog(activity, PluginRegistry.stockService.getLocalized("NO_ACCOUNT_ERROR_MESSAGE"));
                }
            }
        });

        // Mirrors the buy handler branch for branch. The only difference is the side "S" at index
        // 4 of SODATA on the direct-order route.
        subscriptionMenuView.findViewById(ViewIds.head_sell_out).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                if (PluginRegistry.stockService.getServiceName().equals("MTK")) {
                    final Bundle config = new Bundle();
                    String title = AppConfigHelper.getMessages(activity).getProperty("ORDER_DIALOG_TITLE", "下單選擇");
                    final String[] orderItems = PluginRegistry.stockActionHandler.getOrderMenuItems(activity);
                    // Reassigning the static menuDialog lets this dialog's row handler cancel it,
                    // just as in the buy handler.
                    menuDialog = DialogHelper.showListDialog(activity, orderItems, title, true, new OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (orderItems[position].equals(AppConfigHelper.getMessages(activity).getProperty("ORDER_VOICE", "語音下單"))) {
                                String OrderTel = SqliteCacheUtil.loadString(activity, "OrderTel");
                                if (OrderTel != null && !OrderTel.equals("")) {
                                    PhoneDialer.dial(activity, OrderTel);
                                } else {
                                    StockAppUtils.showAlertDialog(activity, AppConfigHelper.getMessages(activity).getProperty("ORDER_VOICE_ALERT_MSG", "請輸入電話號碼!!"));
                                }
                            } else if (orderItems[position].equals(AppConfigHelper.getMessages(activity).getProperty("ORDER_SALES", "營業員電話下單"))) {
                                String SaleTel = SqliteCacheUtil.loadString(activity, "SaleTel");
                                if (SaleTel != null && !SaleTel.equals("")) {
                                    PhoneDialer.dial(activity, SaleTel);
                                } else {
                                    StockAppUtils.showAlertDialog(activity, AppConfigHelper.getMessages(activity).getProperty("ORDER_SALES_ALERT_MSG", "請輸入電話號碼!!"));
                                }
                            } else if (orderItems[position].equals(AppConfigHelper.getMessages(activity).getProperty("SO_ORDER"))) {//下單選擇--證券下單
                                config.putString("FunctionType", "EventManager");
                                config.putString("FunctionEvent", "SO_Order");
                                function.loadState(config);
                            } else if (orderItems[position].equals(AppConfigHelper.getMessages(activity).getProperty("ODDLOT_Order"))) {//下單選擇--零股下單
                                config.putString("FunctionType", "EventManager");
                                config.putString("FunctionEvent", "ODDLOT_Order");
                                function.loadState(config);
                            } else if (orderItems[position].equals(AppConfigHelper.getMessages(activity).getProperty("FO_ORDER_FUTURE"))) {//下單選擇--客戶下單--國內期貨下單
                                config.putString("FunctionType", "EventManager");
                                config.putString("FunctionEvent", "FO_Order_Future");
                                function.loadState(config);
                            } else if (orderItems[position].equals(AppConfigHelper.getMessages(activity).getProperty("FO_ORDER_OPTION"))) {//下單選擇--客戶下單--國內選擇權單
                                config.putString("FunctionType", "EventManager");
                                config.putString("FunctionEvent", "FO_Order_Option");
                                function.loadState(config);
                            } else if (orderItems[position].equals(AppConfigHelper.getMessages(activity).getProperty("FO_ORDER_STOP"))) {//下單選擇--客戶下單--國內停損單
                                config.putString("FunctionType", "EventManager");
                                config.putString("FunctionEvent", "FO_Order_Stop");
                                function.loadState(config);
                            } else if (orderItems[position].equals(AppConfigHelper.getMessages(activity).getProperty("FO_ORDER_TOUCH", "期權條件下單"))) {//下單選擇--客戶下單--期權條件下單
                                Bundle bundle = new Bundle();
                                bundle.putString("FunctionType", "EventManager");
                                bundle.putString("FunctionEvent", "FO_Order_Touch");
                                function.loadState(bundle);
                            } else if (orderItems[position].equals(AppConfigHelper.getMessages(activity).getProperty("GO_ORDER"))) {
                                config.putString("FunctionType", "EventManager");
                                config.putString("FunctionEvent", "GO_Order");
                                function.loadState(config);
                            } else if (orderItems[position].equals(AppConfigHelper.getMessages(activity).getProperty("OVERSEAS_FUTURES_NAME") + "下單")) {
                                config.putString("FunctionType", "EventManager");
                                if (CommonInfo.showLimit) {
                                    config.putString("FunctionEvent", "EO_Order_Future");
                                } else {
                                    config.putString("FunctionEvent", "EO_Order");
                                }
                                function.loadState(config);
                            } else if (orderItems[position].equals(AppConfigHelper.getMessages(activity).getProperty("OVERSEAS_OPTION_NAME") + "下單")) {
                                config.putString("FunctionType", "EventManager");
                                config.putString("FunctionEvent", "EO_Order_Option");
                                function.loadState(config);
                            }
                            menuDialog.cancel();
                        }
                    });
                    menuDialog.show();
                } else if (CommonInfo.timeout == 100003 && !CommonInfo.useProxy) {
                    FunctionRouter.dispatchMenuFunction(activity, "BUTTOM_B51", null, function, null);
                } else if (PluginRegistry.pluginCallbacks.getDetailCount(0) > 0) {
                    Bundle config = new Bundle();
                    Bundle config2 = new Bundle();
                    config.putString("FunctionType", "EventManager");
                    config.putString("FunctionEvent", "SO_Order");
                    config2.putStringArray("SODATA", new String[]{stkItem.code, "", "", "", "S", ""});
                    config.putBundle("Config", config2);
                    function.loadState(config);
                } else {
                    StockAppUtils.showAlertDialog(activity, PluginRegistry.stockService.getLocalized("NO_ACCOUNT_ERROR_MESSAGE"));
                }
            }
        });

        ((ListView) subscriptionMenuView.findViewById(ViewIds.listview)).setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ADD_CUSTOM opens the add-custom panel without a back button. Any other code
                // opens StockDetail for a one-item ItemSet at position 0. The sheet is dismissed
                // after either action has started.
                if (menuCodes[position].equals("ADD_CUSTOM")) {
                    showStockActions(activity, function, config, stkItem, false);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("FunctionType", "EventManager");
                    bundle.putString("FunctionEvent", "StockDetail");

                    Bundle config2 = new Bundle();
                    ArrayList<STKItem> array = new ArrayList<STKItem>();
                    array.add(stkItem);
                    config2.putParcelableArrayList("ItemSet", array);
                    config2.putInt("ItemPosition", 0);

                    bundle.putBundle("Config", config2);
                    function.loadState(bundle);
                }
                popupWindow.dismiss();
            }
        });

        // invalidate asks the sheet's content to redraw now that all handlers are attached.
        popupWindow.getContentView().invalidate();
        return popupWindow;
    }

    /**
     * Shows the trade screen under the status bar, with the content kept in the static tradeView.
     * The height is the screen height minus the status bar: for example 2000 − 80 = 1920 px placed
     * at y = 80, so it ends at the screen's bottom edge.
     */
    public static PopupWindow showTradeView(final Activity activity, final IFunction function, final Bundle config, final StockSelectListener itemListener) {
        tradeView = (new BaseCommonInterrelatedView(activity, function, config, itemListener)).getView();
        final int height = (int) (DisplayUtil.getScreenHeight(activity) - DisplayUtil.getStatusBarHeight(activity));
        final PopupWindow popupWindow = new PopupWindow(tradeView, LayoutParams.MATCH_PARENT, height, true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
        // ADJUST_NOTHING keeps the window size fixed when the soft keyboard opens.
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        // A 1×1 bitmap from createBitmap starts fully transparent. It gives the window a non-null
        // background without drawing anything, which PopupWindow relies on for back-key and
        // outside-touch handling on older platform versions.
        popupWindow.setBackgroundDrawable(new BitmapDrawable(activity.getResources(), Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        popupWindow.setContentView(tradeView);
        popupWindow.showAtLocation(tradeView, Gravity.NO_GRAVITY, 0, DisplayUtil.getStatusBarHeight(activity));
        ((DratetoButton) tradeView.findViewById(ViewIds.actionbar_back)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back only closes this screen. The close button below also runs the static
                // closeCallback first, which may shut a search popup that registered it.
                popupWindow.dismiss();
                AppConfigHelper.hideKeyboardFor(activity, tradeView);

            }
        });
        ((DratetoButton) tradeView.findViewById(ViewIds.actionbar_close)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeCallback != null) {
                    closeCallback.onClose();
                }
                popupWindow.dismiss();
                AppConfigHelper.hideKeyboardFor(activity, tradeView);

            }
        });
        return popupWindow;
    }

    /**
     * Shows a journal view full-screen and centered. The window goes into currentPopup and the
     * content into jornalView, so dismissAll and the close image can reach them.
     */
    public static PopupWindow showJornal(final Activity activity, final IFunction function, final Bundle config, final ADJornal adjornal) {
        currentPopup = new PopupWindow(activity);
        currentPopup.setFocusable(true);
        currentPopup.setOutsideTouchable(false);
        jornalView = new JornalView(activity, function, config, adjornal).getView();

        DisplayUtil.getScreenHeight(activity);
        DisplayUtil.spToPx(activity, 20);

        // The constructor receives tradeView, but setContentView below replaces the content, so
        // jornalView is what appears.
        currentPopup = new PopupWindow(tradeView, (int) DisplayUtil.getScreenWidth(activity), (int) DisplayUtil.getScreenHeight(activity), true);
        currentPopup.setBackgroundDrawable(new BitmapDrawable(activity.getResources(), Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        currentPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        currentPopup.setContentView(jornalView);
        currentPopup.showAtLocation(jornalView, Gravity.CENTER, 0, 0);
        jornalView.findViewById(ViewIds.img_close).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The close image runs closeCallback before dismissing the window. It reads
                // currentPopup at tap time, so it closes the latest window stored there.
                if (closeCallback != null) {
                    closeCallback.onClose();
                }
                currentPopup.dismiss();
                AppConfigHelper.hideKeyboardFor(activity, jornalView);

            }
        });
        return currentPopup;
    }

    /**
     * Shows a quarter picker in the lower part of the screen. A null or empty DataList returns
     * null without showing anything. data, type and itemListener go straight to QuarterPickerView.
     */
    public static PopupWindow showProfitLossPopup(final Activity activity, final IFunction function, final Bundle config,
                                                  final ArrayList<NativeProfitLossItem> DataList, int[] data,
                                                  int type, final OnIntArrayListener itemListener) {
        if (DataList == null || DataList.size() == 0) {
            return null;
        }
        currentPopup = new PopupWindow(activity);
        currentPopup.setFocusable(true);
        currentPopup.setOutsideTouchable(false);
        DisplayUtil.getScreenHeight(activity);
        // The height is 2/5 of the screen: for example 2000 × 2 / 5 = 800 px. The window is built
        // before the picker because the picker's constructor takes currentPopup.
        currentPopup = new PopupWindow(tradeView, (int) DisplayUtil.getScreenWidth(activity), (int) (DisplayUtil.getScreenHeight(activity) * 2f / 5), true);
        jornalView = new QuarterPickerView(activity, function, config, DataList, data, type, currentPopup, itemListener).getView();
        currentPopup.setBackgroundDrawable(new BitmapDrawable(activity.getResources(), Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        currentPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        currentPopup.setContentView(jornalView);
        currentPopup.showAtLocation(jornalView, Gravity.BOTTOM, 0, 0);

        return currentPopup;
    }

    /**
     * Same as showMainPopup with the same arguments.
     */
    public static PopupWindow showDefaultPopup(final Activity activity, final IFunction function, final Bundle config, final StockSelectListener itemListener) {
        return showMainPopup(activity, function, config, itemListener);
    }

    /**
     * stockType 0 opens the main search screen. 6 opens the tabbed search with type fixed to 1 and
     * searchType as its title. Any other value opens the sub search with that type. For example,
     * stockType 4 gives showSubPopup(..., searchType, 4, view).
     */
    public static PopupWindow showByType(final Activity activity, final IFunction function, final Bundle config, final StockSelectListener itemListener, String searchType, int stockType, View view) {
        if (stockType == 0) {
            return showMainPopup(activity, function, config, itemListener);
        } else if (stockType == 6) {
            return showTabPopup(activity, function, config, itemListener, searchType, 1, view);
        } else {
            return showSubPopup(activity, function, config, itemListener, searchType, stockType, view);
        }
    }

    /**
     * Shows the full-screen search view, kept in the static mainView, over an opaque dark
     * background placed below the status bar. It then registers itself as closeCallback, so other
     * popups' close actions and dismissAll also close it.
     */
    public static PopupWindow showMainPopup(final Activity activity, final IFunction function, final Bundle config, final StockSelectListener itemListener) {
        mainView = new app.customlist2.CommonSearchView(activity, function, config, itemListener).getView();

        mainView.setFocusable(true);
        mainView.requestFocus();

        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getRealSize(new Point());

        DisplayUtil.getNavigationBarHeight(activity);
        DisplayUtil.getStatusBarHeight(activity);

        // As in showJornal, the window is constructed around tradeView, and setContentView below
        // swaps in mainView.
        final PopupWindow popupWindow = new PopupWindow(tradeView,
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0xff111416));
        popupWindow.setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        popupWindow.setContentView(mainView);
        popupWindow.showAtLocation(mainView, Gravity.NO_GRAVITY, 0, DisplayUtil.getStatusBarHeight(activity));

        ((DratetoButton) mainView.findViewById(ViewIds.actionbar_back)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back dismisses this window, then runs whatever closeCallback holds at that
                // moment. Usually that is the callback registered below, which clears
                // SettingsStore.isSearchShowing; calling dismiss again on a closed window has no
                // effect.
                popupWindow.dismiss();
                AppConfigHelper.hideKeyboardFor(activity, mainView);
                if (closeCallback != null) {
                    closeCallback.onClose();
                }
            }
        });

        // Registering after showing replaces any earlier closeCallback. From here on, the trade
        // screen's close button, the journal's close image, the select list's back button and
        // dismissAll all close this search screen.
        setCloseCallback(new FunctionListener() {
            @Override
            public void onClose() {
                SettingsStore.isSearchShowing = false;
                popupWindow.dismiss();
                AppConfigHelper.hideKeyboardFor(activity, mainView);
            }
        });
        return popupWindow;
    }

    /**
     * Shows the search view with a title and type, sized to the screen height minus the status
     * bar. It uses the same back handling and closeCallback registration as showMainPopup.
     */
    public static PopupWindow showSubPopup(final Activity activity, final IFunction function, final Bundle config, final StockSelectListener itemListener, String title, int type, View view) {
        mainView = new app.customlist2.CommonSearchView(activity, function, config, itemListener, title, type).getView();

        int height = (int) (DisplayUtil.getScreenHeight(activity) - DisplayUtil.getStatusBarHeight(activity));

        final PopupWindow popupWindow = new PopupWindow(tradeView,
                LayoutParams.MATCH_PARENT,
                height, true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setBackgroundDrawable(new BitmapDrawable(activity.getResources(), Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        popupWindow.setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        popupWindow.setContentView(mainView);
        // The anchor only gives showAtLocation a window token. With NO_GRAVITY the window always
        // sits at (0, status bar height), whichever anchor is used.
        if (view == null) {
            popupWindow.showAtLocation(mainView, Gravity.NO_GRAVITY, 0, DisplayUtil.getStatusBarHeight(activity));
        } else {
            popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, 0, DisplayUtil.getStatusBarHeight(activity));
        }
        ((DratetoButton) mainView.findViewById(ViewIds.actionbar_back)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                AppConfigHelper.hideKeyboardFor(activity, mainView);
                if (closeCallback != null) {
                    closeCallback.onClose();
                }
            }
        });
        setCloseCallback(new FunctionListener() {
            @Override
            public void onClose() {
                SettingsStore.isSearchShowing = false;
                popupWindow.dismiss();
                AppConfigHelper.hideKeyboardFor(activity, mainView);
            }
        });
        return popupWindow;
    }

    /**
     * Uses the app.search CommonSearchView rather than the customlist2 one, and hands it the
     * parent view before building its content. It is sized MATCH_PARENT in both directions and
     * does not set mainView, while its back and close handlers hide the keyboard for the shared
     * mainView.
     */
    public static PopupWindow showTabPopup(final Activity activity, final IFunction function, final Bundle config, final StockSelectListener itemListener, String title, int type, View view) {
        CommonSearchView commonSearchView = new CommonSearchView(activity, function, config, itemListener, title, type);
        commonSearchView.setParentView(view);
        View tabView = commonSearchView.getView();
        DisplayUtil.getScreenHeight(activity);
        DisplayUtil.getStatusBarHeight(activity);

        final PopupWindow popupWindow = new PopupWindow(tabView,
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setBackgroundDrawable(new BitmapDrawable(activity.getResources(), Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        popupWindow.setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        popupWindow.setContentView(tabView);
        if (view == null) {
            popupWindow.showAtLocation(tabView, Gravity.NO_GRAVITY, 0, DisplayUtil.getStatusBarHeight(activity));
        } else {
            popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, 0, DisplayUtil.getStatusBarHeight(activity));
        }
        ((DratetoButton) tabView.findViewById(ViewIds.actionbar_back)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                AppConfigHelper.hideKeyboardFor(activity, mainView);
                if (closeCallback != null) {
                    closeCallback.onClose();
                }
            }
        });
        setCloseCallback(new FunctionListener() {
            @Override
            public void onClose() {
                SettingsStore.isSearchShowing = false;
                popupWindow.dismiss();
                AppConfigHelper.hideKeyboardFor(activity, mainView);
            }
        });
        return popupWindow;
    }

    /**
     * Returns the callback most recently set, which may belong to an already dismissed popup.
     */
    public static FunctionListener getCloseCallback() {
        return closeCallback;
    }

    /**
     * This is the only place the static itemClickListener gets its value, and
     * showStockLongPressMenu reports row codes through it.
     */
    public static void setItemClickListener(OnValueChangedListener listener) {
        itemClickListener = listener;
    }

    /**
     * Replaces, never chains: only the latest callback runs.
     */
    public static void setCloseCallback(FunctionListener callback) {
        closeCallback = callback;
    }

    /**
     * Shows a full-height typed list under the status bar, with the window in currentPopup and the
     * list in jornalView. Back and the action-bar icon close the window only when
     * TypeListView.handleBack() returns true. Only back also runs closeCallback.
     */
    public static PopupWindow showSelectPopup(final Activity activity, final IFunction function, final Bundle config,
                                              final String[] items, String[] itemTypes, int selectId, boolean showMessageIcon) {
        int height = (int) (DisplayUtil.getScreenHeight(activity) - DisplayUtil.getStatusBarHeight(activity));
        currentPopup = new PopupWindow(tradeView, LayoutParams.MATCH_PARENT, height, true);
        currentPopup.setFocusable(true);
        currentPopup.setOutsideTouchable(false);

        jornalView = new TypeListView(activity, function, config, items, itemTypes, selectId, showMessageIcon).getView();

        currentPopup.setBackgroundDrawable(new BitmapDrawable(activity.getResources(), Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        currentPopup.setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        currentPopup.setContentView(jornalView);
        currentPopup.showAtLocation(jornalView, Gravity.NO_GRAVITY, 0, DisplayUtil.getStatusBarHeight(activity));

        jornalView.findViewById(ViewIds.actionbar_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // handleBack returning false leaves the window open, so a back press can step
                // within the list before closing it.
                if (TypeListView.handleBack()) {
                    if (closeCallback != null) {
                        closeCallback.onClose();
                    }
                    currentPopup.dismiss();
                    AppConfigHelper.hideKeyboardFor(activity, jornalView);
                }
            }
        });
        jornalView.findViewById(ViewIds.actionbar_icon).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (TypeListView.handleBack()) {
                    currentPopup.dismiss();
                    AppConfigHelper.hideKeyboardFor(activity, jornalView);
                }
            }
        });
        // Registers a closer that reads currentPopup and jornalView when it runs. If a journal or
        // profit/loss popup was opened since, those are what it dismisses.
        setAlternateCloseCallback(new FunctionListener() {
            @Override
            public void onClose() {
                currentPopup.dismiss();
                AppConfigHelper.hideKeyboardFor(activity, jornalView);

            }
        });
        return currentPopup;
    }

    /**
     * Closes currentPopup, then runs closeCallback, then alternateCloseCallback. Nothing is
     * cleared afterwards, so a second call runs both callbacks again.
     */
    public static void dismissAll() {

        if (currentPopup != null) {
            currentPopup.dismiss();
        }
        if (closeCallback != null) {
            closeCallback.onClose();
        }
        if (alternateCloseCallback != null) {
            alternateCloseCallback.onClose();
        }
    }

    public static void setAlternateCloseCallback(FunctionListener callback) {
        alternateCloseCallback = callback;
    }

    /**
     * Shows a full-screen related-info view below the status bar. Close notifies the closeListener
     * argument rather than the static closeCallback. Back only dismisses, and no static field is
     * changed.
     */
    public static PopupWindow showInfoPopup(final Activity activity, final IFunction function, final Bundle config, final StockSelectListener stockListener, final FunctionListener closeListener) {
        final View popupView = new CommonInterrelatedView(activity, function, config, stockListener).getView();

        DisplayUtil.getScreenHeight(activity);
        DisplayUtil.getStatusBarHeight(activity);
        final PopupWindow popupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        popupWindow.setBackgroundDrawable(new BitmapDrawable(activity.getResources(), Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        popupWindow.setContentView(popupView);
        popupWindow.showAtLocation(popupView, Gravity.NO_GRAVITY, 0, DisplayUtil.getStatusBarHeight(activity));
        ((DratetoButton) popupView.findViewById(ViewIds.actionbar_back)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                AppConfigHelper.hideKeyboardFor(activity, popupView);
            }
        });
        ((DratetoButton) popupView.findViewById(ViewIds.actionbar_close)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeListener != null) {
                    closeListener.onClose();
                }
                popupWindow.dismiss();
                AppConfigHelper.hideKeyboardFor(activity, popupView);
            }
        });
        return popupWindow;
    }

    /**
     * Opens a report with no stock item, column listener or intent.
     */
    public static PopupWindow showFinancialReportSimple(Activity act, String stocks, String type) {
        return showFinancialReportWithCallback(act, stocks, type, null, null);
    }

    /**
     * Opens a report with no stock item. listener and intent go through unchanged.
     */
    public static PopupWindow showFinancialReportWithCallback(Activity act, String stocks,
                                                              String type, ColumnClickListener listener,
                                                              Intent intent) {
        return showFinancialReportDetail(act, null, stocks, type, listener, intent);
    }

    /**
     * Picks a report frame class by the type string; only the cm-point frame receives the STKItem,
     * and only the cm-point and cm-chip-trend frames receive the intent. The listener is installed
     * only when non-null, and an intent without CompositeKey yields -1.
     */
    public static PopupWindow showFinancialReportDetail(final Activity act,
                                                        final STKItem stock, String stocks, String type,
                                                        ColumnClickListener listener, final Intent intent) {
        BaseFinancialFrame detailView = null;
        if (type.equals("Stockinfo_financial_monthincome")) {
            detailView = new MonthlyIncomeFragment(act, stocks);
        } else if (type.equals("Stockinfo_financial_income_statement")) {
            detailView = new IncomeStatementPage(act, stocks);
        } else if (type.equals("Stockinfo_financial_balance_sheet")) {
            detailView = new BalanceSheetFrame(act, stocks);
        } else if (type.equals("Stockinfo_financial_cashflow_sheet")) {
            detailView = new CashFlowTable(act, stocks);
        } else if (type.equals("Stockinfo_financial_profitablity")) {
            detailView = new ProfitabilityPage(act, stocks);
        } else if (type.equals("Stockinfo_financial_solvency")) {
            detailView = new FinancialRatioFragment(act, stocks);
        } else if (type.equals("Stockinfo_financial_management_capacity")) {
            detailView = new FinanceManageTable(act, stocks);
        } else if (type.equals("Stockinfo_financial_cm_point")) {
            detailView = new CmPointFragment(act, stock, stocks, intent);
        } else if (type.equals("Stockinfo_financial_cm_chip_trend")) {
            detailView = new CmChipTrendPage(act, stocks, intent);
        }

        if (listener != null) {
            detailView.setCustomOnClickListener(listener);
        }
        if (intent != null) {
            detailView.setCompositeKey(intent.getIntExtra("CompositeKey", -1));
        }

        View view = detailView.getView();
        // Full-screen and focusable. No background drawable is set here, unlike the search and
        // trade screens.
        final PopupWindow popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setContentView(view);
        // Only the exact SCREEN_ORIENTATION_LANDSCAPE request is turned back into portrait. Other
        // requests, such as sensor landscape, are left as they are.
        popupWindow.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                //reset to Vertical
                if (act.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        });

        // setParentPopup runs before loadData, so the frame already holds its window when loading
        // begins.
        detailView.setParentPopup(popupWindow);
        detailView.loadData();

        ((DratetoButton) view.findViewById(ViewIds.BtnRight)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // The window is shown last, after loading has started and the close button is wired.
        popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);

        return popupWindow;
    }

    /**
     * Shows the static guide pages without page dots.
     */
    public static PopupWindow showGuide(Activity activity, final int[] res) {
        return showGuideWithDots(activity, res, false);
    }

    /**
     * Keeps a single hint pager in guidePopup. The first call builds a white ViewPager with
     * HintPagerAdapter. While guidePopup is non-null, later calls only re-show it at the bottom,
     * ignoring new res, startClick and showDot.
     */
    public static PopupWindow showGuidePager(final Activity activity, final int[] res, View parent, final OnClickListener startClick, boolean showDot) {
        if (guidePopup == null) {
            final ViewPager view = new ViewPager(activity);
            view.setBackgroundColor(Color.parseColor("#FFFFFF"));
            view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            HintPagerAdapter adapter = new HintPagerAdapter(activity, res, startClick, showDot);
            view.setAdapter(adapter);
            // This constructor sets no focus, and the code never calls setFocusable, so the pager
            // window does not take key focus.
            guidePopup = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

            guidePopup.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            guidePopup.showAtLocation(parent, Gravity.BOTTOM, 0, 0);

        } else {
            guidePopup.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        }
        return guidePopup;
    }

    /**
     * Shows all res images stacked in one layout under a title bar. It sizes the title bar to 36
     * dp, the close button to 20 dp square and the title to 17 dp high with 14 sp text.
     */
    public static PopupWindow showScrollGuide(final Activity activity, int[] res, String title) {
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(LayoutIds.guide_scroll_view, null);
        final PopupWindow popupWindow = new PopupWindow(view,
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);

        ((RelativeLayout) view.findViewById(ViewIds.title_layout)).getLayoutParams().height = DisplayUtil.dpToPx(activity, 36);
        ImageView closeButton = (ImageView) view.findViewById(ViewIds.close_btn);
        RelativeLayout.LayoutParams closeParams = (RelativeLayout.LayoutParams) closeButton.getLayoutParams();
        closeParams.width = DisplayUtil.dpToPx(activity, 20);
        closeParams.height = DisplayUtil.dpToPx(activity, 20);
        closeButton.setLayoutParams(closeParams);
        closeButton.setImageResource(DrawableRes.b_btn_clear_n);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    try {
                        // Before dismissing, each child of guide_layout has its drawable cleared.
                        // The loop casts every child to ImageView, and any exception is printed so
                        // the popup is still dismissed.
                        if (view.findViewById(ViewIds.guide_layout) != null) {
                            // release the guide images before closing
                            LinearLayout layout = (LinearLayout) view.findViewById(ViewIds.guide_layout);
                            for (int i = 0; i < layout.getChildCount(); i++) {
                                ((ImageView) layout.getChildAt(i)).setImageDrawable(null);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    popupWindow.dismiss();
                }
            }
        });

        TextView titleView = (TextView) view.findViewById(ViewIds.title);
        RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
        titleParams.height = DisplayUtil.dpToPx(activity, 17);
        titleView.setLayoutParams(titleParams);
        // Unit 0 is TypedValue.COMPLEX_UNIT_PX, so the size passed is in pixels, already converted
        // by spToPx.
        titleView.setTextSize(0, (int) DisplayUtil.spToPx(activity, 14));
        titleView.setText(title);

        LinearLayout guideLayout = (LinearLayout) view.findViewById(ViewIds.guide_layout);
        // One full-width ImageView per resource. FIT_CENTER with adjustViewBounds lets each image
        // take the height that keeps its aspect ratio.
        for (int i = 0; i < res.length; i++) {
            ImageView page = new ImageView(activity);
            page.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            page.setScaleType(ImageView.ScaleType.FIT_CENTER);
            page.setAdjustViewBounds(true);
            page.setImageResource(res[i]);
            guideLayout.addView(page);
        }

        popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);

        return popupWindow;
    }

    /**
     * Serves the hint pages for showGuidePager. Every page before the last shows one image,
     * optionally with a row of dots. The last page adds a button that closes guidePopup and then
     * runs the start listener.
     */
    private static class HintPagerAdapter extends PagerAdapter {
        private Activity activity;
        private int count = 0;
        private int[] images;
        private OnClickListener lastPageClickListener;
        private boolean showDots = false;

        /**
         * count is fixed here as the array length, or 0 for a null array.
         */
        public HintPagerAdapter(Activity activity, int[] images, OnClickListener startClick, boolean showDot) {
            this.activity = activity;
            this.images = images;
            if (images != null)
                count = images.length;
            this.lastPageClickListener = startClick;
            this.showDots = showDot;
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object returned by instantiateItem is the page view itself.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // With count 3, positions 0 and 1 are ordinary pages and position 2 is the last page
            // with the button. Any position outside 0 to count − 1 gets a blank view.
            if (position < count - 1) {
                if (showDots) {
                    View view = LayoutInflater.from(activity).inflate(LayoutIds.stock_detail_hint_page, null);
                    ((ImageView) view.findViewById(ViewIds.hint_img)).setImageResource(images[position]);

                    LinearLayout dotLayout = (LinearLayout) view.findViewById(ViewIds.hint_dot_layout);
                    // Each ordinary page builds its own row of count dots, with the white one at
                    // its own position. For example, page 1 of 3 shows gray, white, gray. Each dot
                    // is 8 sp square with 2 sp margins on the left, right and top.
                    for (int i = 0; i < count; i++) {
                        ImageView dot = new ImageView(activity);
                        if (i == position) {
                            dot.setBackgroundResource(DrawableRes.ic_dot_white);
                        } else {
                            dot.setBackgroundResource(DrawableRes.ic_dot_gray);
                        }
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) DisplayUtil.spToPx(activity, 8), (int) DisplayUtil.spToPx(activity, 8));
                        params.leftMargin = (int) DisplayUtil.spToPx(activity, 2);
                        params.rightMargin = (int) DisplayUtil.spToPx(activity, 2);
                        params.topMargin = (int) DisplayUtil.spToPx(activity, 2);
                        dotLayout.addView(dot, params);
                    }
                    container.addView(view, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                    return view;
                } else {
                    ImageView page = new ImageView(activity);
                    page.setScaleType(ImageView.ScaleType.FIT_XY);
                    page.setImageResource(images[position]);
                    container.addView(page, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                    return page;
                }
            } else if (position == count - 1) {
                View view = LayoutInflater.from(activity).inflate(LayoutIds.stock_detail_hint_page_last, null);
                ((ImageView) view.findViewById(ViewIds.hint_img)).setImageResource(images[position]);
                Button button = (Button) view.findViewById(ViewIds.stock_detail_hint_button);
                button.getLayoutParams().height = (int) DisplayUtil.spToPx(activity, 30);
                // The button is 30 sp high and a quarter of the screen wide, for example 1080 / 4
                // = 270 px.
                button.getLayoutParams().width = (int) DisplayUtil.getScreenWidth(activity) / 4;
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clearing guidePopup after dismissing lets the next showGuidePager call
                        // build a new pager. The start listener runs only when guidePopup was
                        // still set.
                        if (guidePopup != null) {
                            guidePopup.dismiss();
                            guidePopup = null;
                            if (lastPageClickListener != null) {
                                lastPageClickListener.onClick(v);
                            }
                        }
                    }
                });
                container.addView(view, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                return view;
            } else {
                View view = new View(activity);
                container.addView(view, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                return view;
            }

        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            try {
                // Only plain ImageView pages, used when dots are off, have their drawable cleared.
                // Inflated pages are simply removed from the container.
                if (object != null && object instanceof ImageView)
                    ((ImageView) object).setImageDrawable(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            container.removeView((View) object);
        }

    }

    /**
     * Shows one bitmap full-screen with a confirm label that closes the window. The label is a
     * quarter of the screen wide and sits height/16 above the bottom, for example 1920 / 16 = 120
     * px.
     */
    public static PopupWindow showGuideBitmap(final Activity activity,
                                              Bitmap data) {
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(LayoutIds.guide_view, null);
        final PopupWindow popupWindow = new PopupWindow(view,
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);

        ImageView content = (ImageView) view.findViewById(ViewIds.content);
        content.setImageBitmap(data);
        TextView guideTv = (TextView) view.findViewById(ViewIds.guide_tv);
        guideTv.setTextSize(0, (int) DisplayUtil.spToPx(activity, 18));
        RelativeLayout.LayoutParams l = (RelativeLayout.LayoutParams) guideTv.getLayoutParams();
        l.width = (int) DisplayUtil.getScreenWidth(activity) / 4;
        l.bottomMargin = (int) DisplayUtil.getScreenHeight(activity) / 16;
        guideTv.setText(AppConfigHelper.getMessages(activity).getProperty("OK"));
        guideTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);

        return popupWindow;
    }

    /**
     * With more than one image, shows a pager whose confirm label appears only on the last page,
     * with optional page dots. With one image it shows that image directly and keeps the label
     * visible. res[0] is read in that case, so res needs at least one entry.
     */
    public static PopupWindow showGuideWithDots(final Activity activity, final int[] res, boolean showDot) {
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(LayoutIds.guide_view, null);
        final PopupWindow popupWindow = new PopupWindow(v,
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);

        final TextView guideTv = (TextView) v.findViewById(ViewIds.guide_tv);
        final ImageView img = (ImageView) v.findViewById(ViewIds.content);
        final ViewPager viewpager = (ViewPager) v.findViewById(ViewIds.viewpager);

        GuidePagerAdapter adapter;
        // The single ImageView and the label are hidden while the pager is in use, and the page
        // listener shows the label again on the last page.
        if (res.length > 1) {

            if (showDot == true) {
                LinearLayout mRl = (LinearLayout) v.findViewById(ViewIds.ll_point_root);
                mRl.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mRl.getLayoutParams();
                layoutParams.setMargins(0, 0, 0, DisplayUtil.dpToPx(activity, 5));

                // The first dot starts as the focused style. Each dot is 8 dp square with 5 dp
                // side margins. It is added before sizing because a new View has no LayoutParams
                // until addView gives it defaults.
                for (int i = 0; i < res.length; i++) {
                    View mPointView = new View(activity);
                    if (i == 0) {
                        mPointView.setBackgroundResource(DrawableRes.page_dot_f_dark);
                    } else {
                        mPointView.setBackgroundResource(DrawableRes.page_dot_n_dark);
                    }

                    mRl.addView(mPointView);
                    // 控制大小
                    mPointView.getLayoutParams().width = DisplayUtil.dpToPx(activity, 8);
                    mPointView.getLayoutParams().height = DisplayUtil.dpToPx(activity, 8);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mPointView.getLayoutParams();
                    params.setMargins(DisplayUtil.dpToPx(activity, 5), 0, DisplayUtil.dpToPx(activity, 5), 0);
                }
            } else {
                LinearLayout mRl = (LinearLayout) v.findViewById(ViewIds.ll_point_root);
                mRl.setVisibility(View.GONE);
            }

            viewpager.setVisibility(View.VISIBLE);

            adapter = new GuidePagerAdapter(activity, res);
            viewpager.setAdapter(adapter);
            img.setVisibility(View.GONE);
            guideTv.setVisibility(View.GONE);

            viewpager.addOnPageChangeListener(new OnPageChangeListener() {
                @Override
                public void onPageScrolled(int arg0,
                                           float arg1, int arg2) {
                }

                @Override
                public void onPageScrollStateChanged(int arg0) {

                }

                @Override
                public void onPageSelected(int arg0) {

                    // With 4 images the label appears only when page 3 is selected, and it hides
                    // again if the user swipes back.
                    if (arg0 == res.length - 1) {
                        guideTv.setVisibility(View.VISIBLE);
                    } else {
                        guideTv.setVisibility(View.GONE);
                    }


                    if (showDot) {
                        LinearLayout mRl = (LinearLayout) v.findViewById(ViewIds.ll_point_root);
                        // Child i of ll_point_root is treated as the dot for page i, and only the
                        // selected one gets the focused style.
                        for (int i = 0; i < res.length; i++) {
                            if (arg0 == i) {
                                mRl.getChildAt(i).setBackgroundResource(DrawableRes.page_dot_f_dark);
                            } else {
                                mRl.getChildAt(i).setBackgroundResource(DrawableRes.page_dot_n_dark);
                            }
                        }
                    }
                }
            });
        } else {
            // Single-image case: the pager is hidden and the label keeps its layout visibility, so
            // it is shown from the start.
            img.setVisibility(View.VISIBLE);
            viewpager.setVisibility(View.GONE);
            img.setImageResource(res[0]);
        }
        guideTv.setTextSize(0, (int) DisplayUtil.spToPx(activity, 18));
        RelativeLayout.LayoutParams l = (RelativeLayout.LayoutParams) guideTv.getLayoutParams();
        l.width = (int) DisplayUtil.getScreenWidth(activity) / 4;
        // The bottom margin here is height/24, for example 2400 / 24 = 100 px, closer to the edge
        // than showGuideBitmap's height/16.
        l.bottomMargin = (int) DisplayUtil.getScreenHeight(activity) / 24;
        guideTv.setText(AppConfigHelper.getMessages(activity).getProperty("OK"));
        guideTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, 0, 0);

        return popupWindow;
    }

    /**
     * Pages for showGuideWithDots: one ImageView per resource, stretched with FIT_XY, and 0 pages
     * for a null array.
     */
    private static class GuidePagerAdapter extends PagerAdapter {
        Context context;
        int[] images;


        public GuidePagerAdapter(Context context, int[] images) {
            this.context = context;
            this.images = images;
        }

        @Override
        public int getCount() {
            return images == null ? 0 : images.length;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages are only removed. Their drawables are not cleared, unlike in HintPagerAdapter.
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView view = new ImageView(context);
            view.setScaleType(ImageView.ScaleType.FIT_XY);
            view.setImageResource(images[position]);
            // Each page is added to the container with MATCH_PARENT width and height.
            container.addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            return view;
        }

    }

}
