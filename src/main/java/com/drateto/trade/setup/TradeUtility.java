/*
 * Gathers helpers used around order entry. It builds the order type list shown in the order
 * chooser, moves prices one tick up or down with exact BigDecimal arithmetic, checks for a CA
 * certificate before trading, and runs account functions through AccountDialog and a TP_SERVER
 * query. Most of the price, date and contract formatting methods only forward to BaseFragment.
 * Static methods share the last list dialog, while executeFunction keeps its request parameter on
 * the singleton from getInstance. Order type labels come from the message properties, and
 * showOrderDialog matches clicks against the same keys and defaults that addExtraOrderTypes uses.
 */
package com.drateto.trade.setup;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import app.dialog.DialogHelper;

import com.drateto.securities.accounts.AccountDialog;
import com.drateto.securities.accounts.AccountVariable;
import com.drateto.securities.object.AccountFilterHelper;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountMenuHelper;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.OrderSettings;
import com.drateto.securities.object.TickInfo;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.phone.login.LoginController;
import com.drateto.securities.phone.login.TPLoginInfo;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TickInfoUtil;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.account.AccountsDetail;
import com.drateto.trade.account.PassArguments;
import com.drateto.trade.account.TPLibAdapter;
import com.drateto.trade.account.TelegramFactory;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.DeviceConfig;
import com.drateto.variable.utility.AppConfigHelper;
import app.util.PhoneDialer;
import com.drateto.variable.utility.SqliteCacheUtil;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.CustomDialog;

import app.mirirex.LoginHost;

import app.net.Listener;
import app.net.NetworkManager;
import app.net.TelegramResponse;

import app.prefs2.EncryptedPreferences;


import app.util.CertSignFacade;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Has only a private constructor; the instance methods are reached through getInstance, though
 * most of them use no instance state.
 */
public class TradeUtility {

    private boolean ready = false;
    /**
     * Created lazily by getInstance, then reused by every later call.
     */
    private static TradeUtility instance;
    /**
     * Holds the list dialog last built by showOrderDialog; its item listener dismisses through
     * this field rather than through a local reference.
     */
    private static CustomDialog dialog;
    /**
     * Returned by both getRequestCode and getBuyColor; nothing in this class assigns it again.
     */
    private static int requestCode = -72989;
    /**
     * Returned by both getResultCode and getSellColor; nothing in this class assigns it again.
     */
    private static int resultCode = -1835054;
    /**
     * Rebuilt on each executeFunction call; the response handler works on the reference it
     * captured in requestParameter.
     */
    private AccountsDetail.Parameter parameter;

    private TradeUtility() {
    }

    public static int getResultCode() {
        return TradeUtility.resultCode;
    }

    /**
     * Returns the account list of a LoginHost context as an array. It returns null when the
     * context is not a LoginHost or the list is null or empty, so callers only need to test for
     * null, and getOrderTypeNames then falls back to the built list.
     */
    public static String[] getFunctionNames(Context context) {
        if (context instanceof LoginHost) {
            LoginHost handler = (LoginHost) context;
            List list = handler.getAccountList();
            return (list == null || list.isEmpty()) ? null : (String[]) list.toArray(new String[0]);
        }
        return null;
    }

    /**
     * Moves a price one tick down on the grid that TickInfoUtil gives for the item and price; a
     * price with no tick info comes back unchanged. Example with tick 0.05: 10.05 has remainder 0
     * and becomes "10", while 10.03 has remainder 0.03 and only drops to "10", the grid point
     * below it.
     */
    private static String subtractTick(String value, STKItem item) {
        TickInfo tick = TickInfoUtil.getInstance().getTickInfoFor(item.code, item.marketType, item.type, value);
        if (tick == null) {
            return value;
        }
        // The remainder comes back as a plain string, so a zero may read "0" or "0.00"; the
        // pattern below treats any such all-zero form as on the grid.
        String remainder = remainderByTick(value, tick);
        BigDecimal result = new BigDecimal(value);
        // Off the tick grid: round down to the grid instead of stepping a full tick
        if (!remainder.matches("^[0]+(\\.[0]+)?$")) {
            BigDecimal dec = new BigDecimal(remainder);
            return result.subtract(dec).stripTrailingZeros().toPlainString();
        }
        // Reached only for on-grid prices; the tick string is parsed to BigDecimal so the step
        // stays exact in decimal.
        BigDecimal step = new BigDecimal(tick.tick);
        // stripTrailingZeros plus toPlainString turns a result like 10.00 into "10", without
        // exponent notation.
        return result.subtract(step).stripTrailingZeros().toPlainString().toString();
    }


    /**
     * BigDecimal remainder keeps the sign of the price, and the result is stripped of trailing
     * zeros; for example, 10.30 by 0.05 gives "0" and 10.32 gives "0.02". A tick of zero makes
     * remainder throw ArithmeticException.
     */
    private static String remainderByTick(String value, TickInfo tick) {
        BigDecimal step = new BigDecimal(tick.tick);
        BigDecimal current = new BigDecimal(value);
        BigDecimal remainder = current.remainder(step);
        return remainder.stripTrailingZeros().toPlainString();
    }

    /**
     * Same as createHandler with a null key and mode 0.
     */
    public static EncryptedPreferences createDefaultHandler(Context context) {
        return createHandler(context, null, 0);
    }

    /**
     * Key and mode are passed to BaseFragment.openCache as given.
     */
    public static EncryptedPreferences createHandler(Context context, String key, int mode) {
        return app.util.BaseFragment.openCache(context, key, mode);
    }

    /**
     * True only when the market type is exactly "01", "02" or "06" and UserGroup lists at least
     * one detail of type 0. The item and its marketType must be non-null.
     */
    public static boolean isOrderable(STKItem item) {
        boolean marketAvailable = item.marketType.equals("01") || item.marketType.equals("02") || item.marketType.equals("06");
        boolean hasAccount = UserGroup.getInstance().getDetailsOfTypeAll(0).size() > 0;
        return marketAvailable && hasAccount;
    }

    public static boolean isAvailable() {
        return app.util.BaseFragment.isThrottled();
    }

    /**
     * Builds order entries in a fixed order: the SO_ORDER entry is always first, then
     * ODDLOT_Order, FO_ORDER_FUTURE, FO_ORDER_OPTION, FO_ORDER_TOUCH, FO_ORDER_STOP, GO_ORDER and
     * the overseas entries. Each later entry is added only when its ACCInfo flag or its trade list
     * code in TPParameters allows it. Labels come from the message properties, with the Chinese
     * text as fallback.
     */
    public static ArrayList<String> getOrderMenuItems(Context context) {
        ArrayList<String> list = new ArrayList<String>();
        Set<String> set = TPParameters.getInstance().getTradeList();
        list.add(AppConfigHelper.getMessages(context).getProperty("SO_ORDER", "證券下單"));
        if (ACCInfo.getInstance().isOddLotOrderEnabled()) {
            list.add(AppConfigHelper.getMessages(context).getProperty("ODDLOT_Order", "零股下單"));
        }
        // Trade list codes are matched as exact strings, so "03" and "3" are different.
        if (set.contains("03")) {
            list.add(AppConfigHelper.getMessages(context).getProperty("FO_ORDER_FUTURE", "期貨下單"));
        }
        if (set.contains("04")) {
            list.add(AppConfigHelper.getMessages(context).getProperty("FO_ORDER_OPTION", "選擇權下單"));
        }
        if (ACCInfo.getInstance().isTouchOrderEnabled()) {
            list.add(AppConfigHelper.getMessages(context).getProperty("FO_ORDER_TOUCH", "期權條件下單"));
        }
        if (ACCInfo.getInstance().isStopOrderEnabled()) {
            list.add(AppConfigHelper.getMessages(context).getProperty("FO_ORDER_STOP", "期權停損下單"));
        }
        // Any one of the codes 09, 11, 12 or 13 is enough. The entry is still withheld when
        // CommonInfo.timeout equals 100003, the same value that hides the overseas entries and the
        // TILIST rows.
        if ((set.contains("09") || set.contains("11") || set.contains("12") || set.contains("13")) && CommonInfo.timeout != 100003) {
            list.add(AppConfigHelper.getMessages(context).getProperty("GO_ORDER", "複委託下單"));
        }
        if (CommonInfo.timeout != 100003 && set.contains("10")) {
            // The overseas futures label is the message text with "下單" appended; the option entry
            // is nested inside this branch, so it can only appear right after the futures entry.
            list.add(AppConfigHelper.getMessages(context).getProperty("OVERSEAS_FUTURES_NAME") + "下單");
            // A config without a MENU_Code property leaves the overseas option entry out.
            String configSno2 = AppConfigHelper.getConfig(context).getProperty("MENU_Code");
            // contains is a substring test, so MENU_I204 anywhere in the MENU_Code value counts.
            boolean isAvailable01 = configSno2 != null && configSno2.contains("MENU_I204");
            if (CommonInfo.overseasOptionEnabled && isAvailable01) {
                list.add(AppConfigHelper.getMessages(context).getProperty("OVERSEAS_OPTION_NAME") + "下單");
            }
        }
        return list;
    }

    public static final String joinValues(String value, String other) {
        return app.util.BaseFragment.computeFractionProduct(value, other);
    }

    public static String formatValue(String value) {
        return app.util.BaseFragment.optionMonthToNumber(value);
    }

    public static String formatWithFlag(String value, boolean flag) {
        return app.util.BaseFragment.monthCodeToLetter(value, flag);
    }

    public static String transformString(String value) {
        return app.util.BaseFragment.resolveYearSuffix(value);
    }

    /**
     * applyPriceChange switches on the ordinal, so increase must stay first and decrease second.
     */
    public enum PriceChangeType {
        increase, decrease
    }

    /**
     * Moves a price one tick up. An off-grid price is first cut back to the grid point below, so
     * with tick 0.05, 10.03 becomes 10.00 and then "10.05", while 10.05 becomes "10.1". With no
     * tick info, the price comes back unchanged.
     */
    private static String addTick(String value, STKItem item) {
        // As in subtractTick, tick info is looked up for the starting price, so the step used is
        // the one for the band the price starts in.
        TickInfo tick = TickInfoUtil.getInstance().getTickInfoFor(item.code, item.marketType, item.type, value);
        if (tick == null) {
            return value;
        }
        String remainder = remainderByTick(value, tick);
        BigDecimal result = new BigDecimal(value);
        // Off the tick grid: round down to the grid before adding one tick
        if (!remainder.matches("^[0]+(\\.[0]+)?$")) {
            BigDecimal dec = new BigDecimal(remainder);
            // result is reassigned here so that the single add below serves both on-grid and
            // off-grid prices.
            result = result.subtract(dec).stripTrailingZeros();
        }
        BigDecimal step = new BigDecimal(tick.tick);
        return result.add(step).stripTrailingZeros().toPlainString().toString();
    }

    /**
     * synchronized so that concurrent first calls cannot create two instances.
     */
    public static synchronized TradeUtility getInstance() {
        if (TradeUtility.instance == null) {
            TradeUtility.instance = new TradeUtility();
        }
        return TradeUtility.instance;
    }

    /**
     * Returns the value unchanged when it is null or empty or the item is null; otherwise it
     * applies addTick for increase and subtractTick for decrease. When tick info is found, a
     * non-numeric value makes new BigDecimal throw NumberFormatException.
     */
    public static String applyPriceChange(String value, STKItem item, PriceChangeType type) {
        if (!TextUtils.isEmpty(value) && item != null) {
            switch (type.ordinal()) {
                case 0: {
                    value = addTick(value, item);
                    break;
                }
                case 1: {
                    value = subtractTick(value, item);
                    break;
                }
            }
        }
        return value;
    }

    /**
     * The menu items and the TLIST and TILIST account entries are included only when
     * showVolumeLine is set and either timeout is not 100003 or useProxy is set. The voice and
     * sales entries are appended in every case, so the array may hold only those entries or be
     * empty.
     */
    public static String[] getAllOrderTypes(Context context) {
        ArrayList<String> list = new ArrayList<String>();
        if (CommonInfo.showVolumeLine && (CommonInfo.timeout != 100003 || CommonInfo.useProxy)) {
            list = getOrderMenuItems(context);
            list = addAccountOrderTypes(context, list);
        }
        list = addExtraOrderTypes(context, list);
        return list.toArray(new String[0]);
    }

    /**
     * Prefers the LoginHost account list; a null or empty list falls back to getAllOrderTypes.
     */
    public static String[] getOrderTypeNames(Context context) {
        String[] list = getFunctionNames(context);
        if (list == null || list.length == 0) {
            list = getAllOrderTypes(context);
        }
        return list;
    }

    public static String convertValue(String value) {
        return app.util.BaseFragment.toContractId(value);
    }

    /**
     * Shows an alert whose only button dismisses it.
     */
    public static void showAlert(Activity activity, String message) {
        DialogHelper.createAlert(
                activity,
                message,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                },
                false
        ).show();
    }

    /**
     * Appends to the given list and returns it, creating a new list when given null; voice comes
     * before sales when both are enabled. showOrderDialog compares clicked labels against these
     * same keys and defaults.
     */
    public static ArrayList<String> addExtraOrderTypes(Context context, ArrayList<String> list) {
        if (list == null) {
            list = new ArrayList<String>();
        }
        if (ACCInfo.getInstance().isVoiceOrderEnabled()) {
            list.add(AppConfigHelper.getMessages(context).getProperty("ORDER_VOICE", "語音下單"));
        }
        if (ACCInfo.getInstance().isSalesOrderEnabled()) {
            list.add(AppConfigHelper.getMessages(context).getProperty("ORDER_SALES", "營業員電話下單"));
        }
        return list;
    }

    /**
     * Adds the first column of each TLIST row, then of each TILIST row, from the UserGroup
     * accounts object; with no accounts object, the list comes back as given. TILIST rows are
     * skipped when timeout equals 100003.
     */
    public static ArrayList<String> addAccountOrderTypes(Context context, ArrayList<String> list) {
        if (list == null) {
            list = new ArrayList<String>();
        }
        AccountsObject aco = UserGroup.getInstance().getACO();
        if (aco != null) {
            String[][] arr0 = aco.getListByName("TLIST");
            if (arr0 != null) {
                for (int i = 0; i < arr0.length; ++i) {
                    String[] region = arr0[i];
                    list.add(region[0]);
                }
            }
            String[][] arr = aco.getListByName("TILIST");
            if (arr != null && CommonInfo.timeout != 100003) {
                for (int i = 0; i < arr.length; ++i) {
                    String[] region = arr[i];
                    list.add(region[0]);
                }
            }
        }
        return list;
    }

    public static String normalizeValue(String value) {
        return app.util.BaseFragment.stripLeadingAsterisk(value);
    }

    public final String formatTimestamp(long value) {
        return app.util.BaseFragment.formatDateCompact(value);
    }

    public String formatMoney(long value) {
        return app.util.BaseFragment.formatDateSlashed(value);
    }

    public static boolean isValid(String value) {
        return app.util.BaseFragment.isNotPowerOfTen(value);
    }

    public static String formatAmount(String value) {
        return app.util.BaseFragment.stripTrailingZeros2(value);
    }

    /**
     * Returns whether a certificate exists for the current service and the user's decoded ID. When
     * none exists, the method still returns false right away, but it also starts recovery. A
     * REDIRECT_CAAPPLY parameter whose first value is "Y" starts a LoginController login; anything
     * else shows a notice whose button, through CertNoticeListener, can offer the download.
     */
    public static boolean checkCaCertificate(Context context, UserInfo user, TPLibAdapter adapter) {
        ACCInfo accountInfo = ACCInfo.getInstance();
        boolean exists = CertSignFacade.checkCertAvailable(context, accountInfo.getServiceId(), user.getDecodedId());
        if (!exists) {
            String strRedirect = null;
            // hasParameter is tested first, so getParameter is only cast and indexed when the
            // parameter exists.
            if (true == adapter.loginHelper.hasParameter("REDIRECT_CAAPPLY")) {
                String[] value = (String[]) adapter.loginHelper.getParameter("REDIRECT_CAAPPLY");
                strRedirect = value[0];
            }
            // Only the exact value "Y" redirects; null, "y" or "N" all fall through to the notice
            // dialog.
            if (strRedirect != null && strRedirect.equals("Y")) {
                TPLoginInfo info = new TPLoginInfo();
                // Same SN layout as in createAccountVariable and executeFunction: "G:", then the
                // service ID, then the session ID.
                info.SN = "G:" + accountInfo.getServiceId() + CommonInfo.getSessionId();
                info.TimeMargin = AppConfigHelper.getServerTime();
                info.PhoneModel = DeviceConfig.deviceModel;
                info.PhoneIMEI = DeviceConfig.setting11;
                LoginController lc = new LoginController(adapter.loginHelper, info, adapter.loginCallback);
                lc.start();
            } else {
                DialogHelper.createNoticeDialog(
                        context,
                        -999,
                        ACCInfo.getMessage("MSG_NOTIFICATION"),
                        ACCInfo.getMessage("CA_NOT_EXIT"),
                        ACCInfo.getMessage("OK"),
                        new CertNoticeListener(context, accountInfo, adapter, user),
                        true
                ).show();
            }
        }
        return exists;
    }

    /**
     * Fills the device and session fields that the constructor does not take; sn is built as in
     * checkCaCertificate.
     */
    public static AccountVariable createAccountVariable() {
        AccountVariable var = new AccountVariable(CommonInfo.appVersion, ACCInfo.getInstance().getServiceId(), CommonInfo.token, CommonInfo.showVolumeLine);
        var.sn = "G:" + ACCInfo.getInstance().getServiceId() + CommonInfo.getSessionId();
        var.imei = DeviceConfig.setting11;
        var.accountName = CommonInfo.getAccountName();
        var.lastUpdate = CommonInfo.lastUpdate;
        return var;
    }

    /**
     * Lists order types from getOrderTypeNames and acts only on the voice and sales entries. It
     * dials the number saved under OrderTel or SaleTel, or shows an alert when none is stored. Any
     * click, acted on or not, dismisses the dialog.
     */
    public static void showOrderDialog(Activity activity) {
        String orderTitle = AppConfigHelper.getMessages(activity).getProperty("ORDER_DIALOG_TITLE", "下單選擇");
        final String[] items = getOrderTypeNames(activity);
        dialog = DialogHelper.createListDialog(activity, items, orderTitle, true, new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> p1, View p2, int p3, long p4) {
                String num = null;
                // Matching is by label text, so this key and default must stay the same as in
                // addExtraOrderTypes or the click does nothing.
                if (items[p3].equals(AppConfigHelper.getMessages(activity).getProperty("ORDER_VOICE", "語音下單"))) {
                    num = SqliteCacheUtil.load(activity, "OrderTel");
                    // A stored empty string counts as no number, the same as null.
                    if (num != null && !num.equals("")) {
                        if (PhoneDialer.canCall(activity)) {
                            PhoneDialer.call(activity, num);
                        } else {
                            String noTelDef = "您目前的裝置無法使用此功能。";
                            ToastUtil.show(activity, AppConfigHelper.getMessages(activity).getProperty("NO_TEL_MSG", noTelDef));
                        }
                    } else {
                        String alertMsg = "請輸入電話號碼!!";
                        String alertMsgIndex = "ORDER_VOICE_ALERT_MSG";
                        showAlert(activity, AppConfigHelper.getMessages(activity).getProperty(alertMsgIndex, alertMsg));
                    }
                } else if (items[p3].equals(AppConfigHelper.getMessages(activity).getProperty("ORDER_SALES", "營業員電話下單"))) {
                    num = SqliteCacheUtil.load(activity, "SaleTel");
                    if (num != null && !num.equals("")) {
                        // Unlike the voice branch, this one calls without first checking
                        // PhoneDialer.canCall.
                        PhoneDialer.call(activity, num);
                    } else {
                        String alertMsg = "請輸入電話號碼!!";
                        String alertMsgIndex = "ORDER_SALES_ALERT_MSG";
                        showAlert(activity, AppConfigHelper.getMessages(activity).getProperty(alertMsgIndex, alertMsg));
                    }
                }
                // Dismissal goes through the static field, which showOrderDialog assigns just
                // before calling show.
                TradeUtility.dialog.dismiss();
            }
        });
        dialog.show();
    }

    public static int getRequestCode() {
        return TradeUtility.requestCode;
    }

    /**
     * Posts the dialog to the activity's UI thread so this can be called from the query listener
     * in executeFunction.
     */
    private static void showAlertOnMainThread(Activity activity, String message) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                DialogHelper.createMessageDialog(activity, message).show();
            }
        });
    }

    /**
     * Gathers the key from CommonInfo.buildKey, the account name, DeviceConfig.setting11 and the
     * server time difference, then lets BaseFragment.fetchRawData build the request; any exception
     * it throws reaches the caller.
     */
    public static String buildRequest(Context context, String account, UserInfo user, TradeInfo trade) throws Exception {
        return app.util.BaseFragment.fetchRawData(
                context,
                user,
                trade,
                CommonInfo.buildKey(),
                CommonInfo.getAccountName(),
                DeviceConfig.setting11,
                account,
                NetworkManager.getInstance().getServerTimeDiff()
        );
    }

    public static String getAccountKey(Activity activity, UserInfo user) {
        return app.util.BaseFragment.selectCertificate(activity, user);
    }

    public final String formatSymbol(String value) {
        return app.util.BaseFragment.resolveFullYear(value);
    }

    public final String formatCode(String value) {
        return app.util.BaseFragment.resolveYearPrefix(value);
    }

    public final String toMonthNumber(String value) {
        return app.util.BaseFragment.futuresMonthToNumber(value);
    }

    public final String formatQuantity(String value) {
        return app.util.BaseFragment.toExpiryCode(value);
    }

    public final String formatDate(String value) {
        return app.util.BaseFragment.toProductPrefix(value);
    }

    public final String formatDelivery(String value) {
        return app.util.BaseFragment.toDeliveryCode(value);
    }

    public final String formatTotal(String value) {
        return app.util.BaseFragment.normalizeProductCode(value);
    }

    public String formatIndexed(int index, String value) {
        return app.util.BaseFragment.decodeRawData(index, value);
    }

    public String formatPair(String first, String second) {
        return app.util.BaseFragment.buildCacheKey(first, second);
    }

    public String concatPair(String first, String second) {
        return app.util.BaseFragment.addDecimal(first, second);
    }

    public String joinThree(String first, String second, String third) {
        return app.util.BaseFragment.calculateDecimal(first, second, third);
    }

    public String formatWithCode(int code, String first, String second) {
        return app.util.BaseFragment.divideDecimal(code, first, second);
    }

    public String formatWithSuffix(int suffix, String first, String second) {
        return app.util.BaseFragment.multiplyDecimal(suffix, first, second);
    }

    public boolean isReady() {
        return ready;
    }

    public String formatPairAlt(String first, String second) {
        return app.util.BaseFragment.subtractDecimal(first, second);
    }

    public String formatLabel(String first, String second) {
        return app.util.BaseFragment.resolveContractCode(first, second);
    }

    public String buildMessage(String first, String second, String third, String fourth, OrderSettings settings) {
        return app.util.BaseFragment.selectPrice(first, second, third, fourth, settings);
    }

    public final String formatName(String value) {
        return app.util.BaseFragment.toSettleText(value);
    }

    public final String formatInt(int value) {
        return app.util.BaseFragment.monthToLetter(value);
    }

    /**
     * Makes the same call as splitItems, so both return the same result for the same input.
     */
    public String[] splitValues(String first, String delimiter) {
        return app.util.BaseFragment.parseContractMonth(first, delimiter);
    }

    public final String formatKey(String first, String second) {
        return app.util.BaseFragment.subtractNonNegative(first, second);
    }

    /**
     * Runs executeFunction with mode 0, no progress callback and code -1, so the market index is
     * left as it is.
     */
    public void showFunction(Activity activity, String command, IFunction function) {
        showFunctionWithFlag(activity, command, function, 0);
    }

    /**
     * executeFunction calls showProgress before a sub command query is sent and hideProgress when
     * the query times out or answers, then calls the inherited onTimeout or onFailure.
     */
    public interface ProgressCallback extends account.dialog.AccountDialog.Callback {
        void hideProgress();

        void showProgress();
    }

    /**
     * Same call as splitValues.
     */
    public String[] splitItems(String first, String delimiter) {
        return app.util.BaseFragment.parseContractMonth(first, delimiter);
    }

    /**
     * Like showFunction, but passes options as the mode; a mode of 2 makes bracketed commands go
     * through executeCommand.
     */
    public void showFunctionWithFlag(Activity activity, String command, IFunction function, int options) {
        executeFunction(activity, command, function, options, null, -1);
    }

    public String splitByChar(String value, char delimiter) {
        return app.util.BaseFragment.stripLeadingChar(value, delimiter);
    }

    /**
     * Passes code on as the market index unless it is -1.
     */
    public void showFunctionWithCode(Activity activity, String command, IFunction function, int mode, int code) {
        executeFunction(activity, command, function, mode, null, code);
    }

    /**
     * Resolves a command code to the command to run, through the account menu or else the link
     * function map, and hands it to an AccountDialog. Bracketed commands run directly. Other
     * commands are first turned into a sub command; for that sub command, onSubCommand queries
     * TP_SERVER and, on success, loads an AccountsDetail page into function. Requires an accounts
     * object in UserGroup.
     */
    public void executeFunction(Activity activity, String command, IFunction function, int mode, ProgressCallback callback, int code) {
        AccountsObject aco = UserGroup.getInstance().getACO();
        AccountVariable var = new AccountVariable();
        var.sn = "G:" + ACCInfo.getInstance().getServiceId() + CommonInfo.getSessionId();
        // Here the account name also gets the "G:" prefix, unlike in createAccountVariable.
        var.accountName = "G:" + CommonInfo.getAccountName();
        var.imei = DeviceConfig.setting11;
        var.lastUpdate = CommonInfo.lastUpdate;
        TPLibAdapter tpAdapter = TPLibAdapter.getInstanceFor(activity);
        String title = null;
        String commandToSend = null;
        AccountMenuHelper menuHelper = aco.getAccountMenuHelper();
        AccountMenuHelper.MenuItem menuItem = menuHelper.findItemByCommandCode(command);
        // A menu match also supplies the page title; when the command comes from the link map, the
        // title stays null.
        if (menuItem != null) {
            commandToSend = menuItem.itemCommand;
            title = menuItem.itemName;
        } else {
            commandToSend = aco.getLinkFunc().get(command);
        }
        // The parameter is stored on the singleton; the response callback completes its own
        // copy of the reference, so a later call does not change it.
        parameter = new AccountsDetail.Parameter(command + "=" + commandToSend);
        // source records the mode; the dispatch below picks executeCommand when it equals 2.
        parameter.source = mode;
        final AccountsDetail.Parameter requestParameter = parameter;
        final AccountDialog dialog = new AccountDialog(tpAdapter.loginHelper, aco, var);
        // -1 means keep whatever market index AccountDialog already holds; setMarketIndex is
        // called on the class, not on this dialog.
        if (code != -1) {
            AccountDialog.setMarketIndex(code);
        }
        // Copied to a final local because title is reassigned above and the listener needs an
        // effectively final value.
        final String pageTitle = title;
        dialog.setResultListener(new AccountDialog.ResultListener() {
            @Override
            public void onError(String error) {
            }

            @Override
            public void onSubCommand(String subCommand, String subCommandType) {
                // Empty sub commands are ignored, so neither progress nor a query starts.
                if (!TextUtils.isEmpty(subCommand)) {
                    if (callback != null) {
                        callback.showProgress();
                    }
                    String telegramCommand = AccountFilterHelper.stripFunctionPrefix(subCommand);
                    // start2 is called before the query, and onStop2 is called in both listener
                    // paths, keeping them paired.
                    function.start2();
                    PublishTelegram.getInstance().sendQueryRequest("p", "TP_SERVER", ACCInfo.getInstance().getServiceId(), telegramCommand, new Listener() {
                        @Override
                        public void onDisconnect() {
                            if (callback != null) {
                                callback.hideProgress();
                            }
                            if (callback != null && callback instanceof account.dialog.AccountDialog.Callback) {
                                callback.onTimeout();
                            }
                            ToastUtil.show(activity, AppConfigHelper.getMessages(activity).getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                            function.onStop2();

                        }

                        @Override
                        public void onMessage(TelegramResponse response) {
                            // onStop2 and hideProgress run before the result is checked, so they
                            // happen on success and failure alike.
                            function.onStop2();
                            if (callback != null) {
                                callback.hideProgress();
                            }
                            // Either a nonzero error code or a nonzero result code counts as
                            // failure; the server message is then shown on the UI thread.
                            if (response.errorCode != 0 || response.resultCode != 0) {
                                if (callback != null && callback instanceof account.dialog.AccountDialog.Callback) {
                                    callback.onFailure(response);
                                }
                                activity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        DialogHelper.createMessageDialog(activity, response.message).show();
                                    }
                                });

                            } else {
                                TPTelegramData tp = null;
                                com.drateto.trade.account.TelegramFactory factory = new com.drateto.trade.account.TelegramFactory();
                                tp = factory.createTelegram(activity, response);
                                // A W6601 reply for another sub telegram without data is treated as a bad response
                                if (response.func.equals("W6601") && !response.func.equals(response.funcId) && tp.tp == null) {
                                    showAlertOnMainThread(activity, "接收錯誤資料 :" + response.funcId + "請重新嘗試");
                                } else {
                                    // The last argument is true only when timeout equals 100001.
                                    AccountVariable variable = new AccountVariable(ACCInfo.getInstance().getServiceId(),
                                            ACCInfo.getInstance().getServiceId(), "G:" +
                                            ACCInfo.getInstance().getServiceId() + CommonInfo.getSessionId(), CommonInfo.lastUpdate,
                                            DeviceConfig.setting11, "G:" + CommonInfo.getAccountName(),
                                            ACCInfo.getInstance().getAccountData(), (CommonInfo.timeout == 100001));
                                    // Set on the captured requestParameter just before it is
                                    // wrapped, so it carries the sub command and title of this
                                    // response.
                                    requestParameter.telegramCmd = subCommand;
                                    requestParameter.pageTitleText = pageTitle;
                                    PassArguments data = new PassArguments((AccountsObject) tp.tp, variable, requestParameter);
                                    Bundle fromBundle = new Bundle();
                                    // The outer bundle names the event and nests the arguments
                                    // under Config, with the PassArguments stored under args;
                                    // function.loadState receives this layout.
                                    fromBundle.putString("FunctionType", "EventManager");
                                    fromBundle.putString("FunctionEvent", "AccountsDetail");
                                    Bundle toBundle = new Bundle();
                                    toBundle.putSerializable("args", data);
                                    fromBundle.putBundle("Config", toBundle);
                                    function.loadState(fromBundle);
                                }
                            }
                        }
                    });

                }
            }

            @Override
            public void onCommandProcessed(String processedCommand, String command) {
            }
        });
        // Bracketed commands are executed directly; others are resolved into a sub command first
        boolean needAsynCall = commandToSend.startsWith("[") || commandToSend.startsWith("{");
        if (needAsynCall) {
            // Mode 2 runs the command through executeCommand; any other mode runs it through
            // executeQueryWithKind.
            if (parameter.source == 2) {
                dialog.executeCommand(command, commandToSend, null, null);
            } else {
                dialog.executeQueryWithKind(command, commandToSend, null);
            }
        } else {
            // A fresh empty map is passed, and the returned string goes to dispatchSubCommand with
            // true.
            String ret = dialog.processCommand2(commandToSend, new HashMap<>());
            dialog.dispatchSubCommand(ret, true);
        }
    }

    /**
     * Makes the same call as formatRank.
     */
    public String formatLevel(int level, String value) {
        return app.util.BaseFragment.formatDecimal(level, value);
    }

    public float parseFloatValue(String value) {
        return app.util.BaseFragment.toScaledFloat(value);
    }

    public String formatRank(int rank, String value) {
        return app.util.BaseFragment.formatDecimal(rank, value);
    }

    public String formatSlot(int slot, String value) {
        return app.util.BaseFragment.roundFloatString(slot, value);
    }

    /**
     * Background of buy-side order confirmations, under their black text: the light buy ground the
     * other confirmations use (requestCode).
     */
    public static int getBuyColor() {
        // Returns the same field as getRequestCode.
        return requestCode;
    }

    /** Background of sell-side order confirmations: the light sell ground (resultCode). */
    public static int getSellColor() {
        // Returns the same field as getResultCode.
        return resultCode;
    }

    /**
     * Whether the saved trade password may be used instead of asking: the trade parameters keep
     * the password (KPTPWD 1) and the broker allows saving it.
     */
    public boolean isSavedPasswordEnabled() {
        // Any KPTPWD other than 1 gives false before the ACCInfo flag is read.
        return TPParameters.getInstance().getKPTPWD() == 1 && ACCInfo.getInstance().isSavedPasswordEnabled();
    }
}
