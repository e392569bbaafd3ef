/*
 * Routes menu and bottom-bar function ids to screens, dialogs and login flows, and prepares push
 * registration and the first server connection at start-up. dispatchMenuFunction first offers each
 * id to the IFunction itself and then to the page plugin. Only when both decline does it pick a
 * branch that fills a Bundle with FunctionType "EventManager", a FunctionEvent name and an
 * optional Config bundle, and hands that Bundle to IFunction.loadState. Order ids either switch to
 * a broker code kept in encrypted preferences and restart login, or open a list dialog, kept in
 * the shared static orderDialog field, whose item clicks dial a saved phone number or load an
 * order screen. canAddToCustomList and putFuturesOptionFlags gate and tag additions to the custom
 * list, and connectToServer sets the push state, calls registerGcm when push is on, and then shows
 * the login manager fragment.
 */
package app.navigation;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.alert.ClassicalQuotedMainFragment;
import app.auth.CarrierSession;
import app.customlist.CustomListService;
import app.dialog.DialogHelper;
import app.events.SettingsStore;
import app.net.NetworkManager;
import app.plugin.PluginRegistry;
import app.plugin.StatusQuery;
import app.prefs2.EncryptedPreferences;

import com.google.android.gcm.GCMRegistrar;
import com.drateto.function.BaseStockFragment;
import com.drateto.function.FragmentNavigator;
import com.drateto.function.ResourceIds;
import com.drateto.function.StockDetailFrame;
import com.drateto.function.StockDetailFrameDouble;
import com.drateto.function.ViewIds;
import com.drateto.loginflow.FlowManager;
import com.drateto.variable.object.AlertCache;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet.EventType;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.IFunction;
import app.prefs.PrefKeys;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.AppConfigHelper;
import app.util.PhoneDialer;
import com.drateto.variable.utility.SqliteCacheUtil;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.CustomDialog;

import java.util.ArrayList;

/**
 * Every member is static, so callers never create an instance. The only state the class keeps
 * itself is orderDialog; everything else it reads or changes lives in global singletons and static
 * fields such as CommonInfo, PluginRegistry, NetworkManager and SettingsStore.
 */
public class FunctionRouter {
    /**
     * Holds the most recently built order list dialog. Each item click handler dismisses the
     * dialog through this field, not through a reference of its own, so each order branch assigns
     * the field before calling show, and the handler closes whatever dialog the field holds when
     * the click arrives.
     */
    private static CustomDialog orderDialog;

    /**
     * Adds at most one flag to args: isFutures when the fragment reports futures, otherwise
     * isOption when it reports overseas. When both are true, futures wins and isOption is not
     * written. A fragment that is not a StatusQuery, including null because instanceof is false
     * for null, leaves args untouched. The add-to-custom-list callbacks call this on their fresh
     * Config bundle, so the AddCustomList request carries the market kind of the fragment the
     * items were picked from.
     */
    public static void putFuturesOptionFlags(Bundle args, Fragment fragment) {
        if (fragment instanceof StatusQuery) {
            StatusQuery sq = (StatusQuery) fragment;
            if (sq.isFutures()) {
                args.putBoolean("isFutures", true);
            } else if (sq.isOverSea()) {
                args.putBoolean("isOption", true);
            }
        }
    }

    /**
     * Decides whether a target may go into the custom list, and shows a toast itself when it may
     * not, so callers only need to stop on false. The result starts as true and only two shapes
     * turn it false: a StatusQuery fragment on a letter market that is futures or overseas, or an
     * STKItem classed as futures or option. In both cases isListEnabled must also return false.
     * Any other target, including a fragment that is not a StatusQuery, another object type or
     * null, is allowed.
     */
    public static boolean canAddToCustomList(Context context, Object target) {
        // The presenter comes from the context only when the context implements IFunction; for any
        // other context the variable is null.
        CustomListService customListService = context instanceof IFunction ?
                ((IFunction) context).getPresenter() : null;
        boolean canAdd = true;
        if (target instanceof Fragment) {
            if (target instanceof StatusQuery) {
                StatusQuery sq = (StatusQuery) target;
                boolean isStockCategory = sq.isLetterMarket();
                boolean isFutures = sq.isFutures();
                boolean isOption = sq.isOverSea();
                // All three parts must hold before the target is blocked. For example, a
                // letter-market fragment reporting futures while the list is disabled is blocked.
                // The same fragment with isLetterMarket false is allowed whatever the list state,
                // and so is a letter-market fragment that is neither futures nor overseas.
                if (isStockCategory && (isFutures || isOption) && !customListService.isListEnabled(context)) {
                    canAdd = false;
                }
            }
        } else if (target instanceof STKItem) {
            STKItem item = (STKItem) target;
            // marketType takes priority over the code suffix. An item with marketType "10" counts;
            // any other non-null marketType does not count, even if the code ends in IF or IO.
            // Only when marketType is null is the code checked. Example: marketType null and code
            // "TXIF" gives true; marketType "07" and the same code gives false.
            boolean isFuturesOrOption = item.marketType != null
                    ? item.marketType.equals("10")
                    : item.code.endsWith("IF") || item.code.endsWith("IO");
            if (isFuturesOrOption && !customListService.isListEnabled(context)) {
                canAdd = false;
            }
        }
        if (!canAdd) {
            // The toast text comes from stockService.getMessage with the key ERROR_OSF_NOT_ADDABLE
            // and the group label passed as its second argument. It is shown only on the blocked
            // path, before the false result is returned.
            ToastUtil.show(context,
                    PluginRegistry.stockService.getMessage("ERROR_OSF_NOT_ADDABLE", "雲端/劵商自選群組"));
        }
        return canAdd;
    }

    /**
     * Dispatches one function id. The id goes first to function.handleEvent and then to
     * pagePlugin.handleFunction, both with the same config; if either returns true, the method
     * returns at once. Otherwise the if/else chain compares id by exact string match, except
     * BUTTOM_B201 which ignores case, and runs the first matching branch only. An id that matches
     * no branch does nothing. Branches that open a dialog or start a login return, or end, without
     * calling loadState.
     */
    public static void dispatchMenuFunction(Activity context, String id, String name,
                                            IFunction function, Bundle extras) {
        // outerBundle is the request later given to loadState. config is never null for the
        // handlers, but outerBundle carries it as Config only when extras was supplied. Branches
        // that add keys to config therefore put it back into outerBundle, so that a call with null
        // extras still passes those keys on.
        Bundle outerBundle = new Bundle();
        Bundle config = extras;
        if (config == null) {
            config = new Bundle();
        } else {
            outerBundle.putBundle("Config", config);
        }

        // handleEvent sees an empty bundle rather than null when no extras were given, because
        // config was replaced above.
        if (function.handleEvent(id, name, config)) {
            return;
        }
        if (PluginRegistry.pagePlugin.handleFunction(context, id, name, function, config)) {
            return;
        }

        // Most branches below follow this pattern: set FunctionType and FunctionEvent on
        // outerBundle, then call loadState. Any Config that extras supplied travels along
        // unchanged.
        if (id.equals("MENU_I1") || id.equals("BUTTOM_I1")) {
            outerBundle.putString("FunctionType", "EventManager");
            outerBundle.putString("FunctionEvent", "IndexQuoteFrame");
            function.loadState(outerBundle);

        } else if (id.equals("MENU_I2") || id.equals("BUTTOM_B12")) {
            outerBundle.putString("FunctionType", "EventManager");
            outerBundle.putString("FunctionEvent", "TypeQuoteFrame");
            function.loadState(outerBundle);

        } else if (id.equals("MENU_I3")) {
            outerBundle.putString("FunctionType", "EventManager");
            outerBundle.putString("FunctionEvent", "FinanceListManager");
            // The Custom flag is written into config, which may be the caller's extras bundle
            // itself, so the caller's bundle is changed too.
            config.putBoolean("Custom", true);
            // Putting config again is what makes the Custom flag reach loadState when extras was
            // null, because outerBundle had no Config in that case.
            outerBundle.putBundle("Config", config);
            function.loadState(outerBundle);

        } else if (id.equals("MENU_I4")) {
            outerBundle.putString("FunctionType", "EventManager");
            outerBundle.putString("FunctionEvent", "FutureFrame");
            function.loadState(outerBundle);

        } else if (id.equals("MENU_I5")) {
            outerBundle.putString("FunctionType", "EventManager");
            outerBundle.putString("FunctionEvent", "OptionFrameList");
            function.loadState(outerBundle);

        } else if (id.equals("MENU_I6")) {
            outerBundle.putString("FunctionType", "EventManager");
            outerBundle.putString("FunctionEvent", "InternationalFrame");
            // Same re-put as the Custom case above: the Internation flag is only carried when
            // config is attached again here.
            config.putBoolean("Internation", true);
            outerBundle.putBundle("Config", config);
            function.loadState(outerBundle);

        } else if (id.equals("MENU_I7")) {
            outerBundle.putString("FunctionType", "EventManager");
            // The NewNews config property chooses the screen. Only the exact value "Y" opens
            // NewsChannel; a missing property falls back to the default "N" and opens NewsFrame.
            if (AppConfigHelper.getConfig(context).getProperty("NewNews", "N").equals("Y")) {
                outerBundle.putString("FunctionEvent", "NewsChannel");
                EncryptedPreferences pref = new EncryptedPreferences(context);
                pref.initDefault();
                // The click counter rises only until it reaches 2, and after that each click
                // clears the icon flag instead. Trace: the stored count is 0 and the first click
                // saves 1; the second click saves 2; the third click reads 2, which is at least 2,
                // so NewsChannel_icon becomes false and the count stays 2.
                int clickCount = pref.getInt("NewsChannelClickCount", 0);
                if (clickCount >= 2) {
                    pref.putBoolean("NewsChannel_icon", false);
                } else {
                    pref.putInt("NewsChannelClickCount", clickCount + 1);
                }
            } else {
                outerBundle.putString("FunctionEvent", "NewsFrame");
            }
            function.loadState(outerBundle);

        } else if (id.equals("MENU_I8")) {
            // Intentionally empty

        } else if (id.equals("MENU_I9")) {
            outerBundle.putString("FunctionType", "EventManager");
            outerBundle.putString("FunctionEvent", "AfterMarketInfoFrame");
            function.loadState(outerBundle);

        } else if (id.equals("MENU_I10")) {
            // codes stays null unless CommonInfo.timeout equals 100003. In that case the stored
            // broker codes string is split on commas. Even an empty stored value splits to a
            // one-element array holding "", so codes[0] can always be read once codes is non-null.
            String[] codes = null;
            if (CommonInfo.timeout == 100003) {
                EncryptedPreferences pref = new EncryptedPreferences(context);
                pref.initDefault();
                codes = pref.getString(PrefKeys.brokerCodes, "").split(",");
            }

            // When CarrierSession.isTeleEnabled() is true, the stored code is kept only if it
            // appears in the SECURITIES_Code_HAMI list; otherwise codes[0] is set to null. Trace
            // with list "A,B" and stored "C": at i=0 there is no match and it is not the last
            // index; at i=1 there is no match and it is the last index, so codes[0] becomes null.
            // With stored "B", the break runs before the last-index check, so the code survives.
            if (CarrierSession.isTeleEnabled() && codes != null) {
                String[] hamiCodes = AppConfigHelper.getConfig(context)
                        .getProperty("SECURITIES_Code_HAMI").split(",");
                for (int i = 0; i < hamiCodes.length; i++) {
                    if (hamiCodes[i].equals(codes[0])) {
                        break;
                    }
                    if (i == hamiCodes.length - 1) {
                        codes[0] = null;
                    }
                }
            }

            // A broker switch happens only when timeout is 100003, no account is logged in, and a
            // non-empty stored code survived the filter above. The switch ends with return, so no
            // order dialog opens on that path.
            if (CommonInfo.timeout == 100003 && !PluginRegistry.pluginCallbacks.isAccountLogin() && codes != null) {
                String code = codes[0];
                if (code != null && code.length() > 0) {
                    // Switch to the stored broker code and reload
                    NetworkManager.getInstance().disconnectedAll = true;
                    // The order matters here. The tab preference and config cache are reset before
                    // loadMainConfig reads the stored code's config, and the SECURITIES lookups
                    // below run after that load.
                    PluginRegistry.pluginCallbacks.resetTabPreference(context);
                    AppConfigHelper.clearConfigCache();
                    AppConfigHelper.loadMainConfig(context, codes[0]);

                    PluginRegistry.stockService.setBrokerSelected(true);
                    PluginRegistry.stockService.setBrokerCode(codes[0]);
                    PluginRegistry.stockService.setSession(CommonInfo.getSessionId());
                    // The group key is the code with a "G:" prefix; stored code "ABC" gives
                    // "G:ABC".
                    FlowManager.getInstance().getSettings().groupKey = "G:" + codes[0];

                    // SECURITIES_Code and SECURITIES_Name are read as parallel lists: the name at
                    // the index of the matching code becomes the account suffix, with 證券 appended.
                    // Example: codes "A,B", names "X,Y" and stored "B" give suffix "Y證券". If no
                    // code matches, the suffix is left as it was. nameList must have an entry at
                    // the matched index.
                    String[] codeList = AppConfigHelper.getConfig(context)
                            .getProperty("SECURITIES_Code").split(",");
                    String[] nameList = AppConfigHelper.getConfig(context)
                            .getProperty("SECURITIES_Name").split(",");
                    for (int i = 0; i < codeList.length; i++) {
                        if (codeList[i].equals(codes[0])) {
                            PluginRegistry.stockService.setAccountSuffix(nameList[i] + "證券");
                            break;
                        }
                    }
                    // restartLogin is called last, after the broker code, session, group key and
                    // suffix have all been set.
                    PluginRegistry.settingsProvider.restartLogin(context);
                    return;
                }
            }

            // The outer test opens the order paths below unless all of these hold: the current
            // fragment is a BaseStockFragment that allows a popup, showVolumeLine is true, and
            // timeout is not 100003. When all of them hold, the else branch instead sends result
            // code 0 to the fragment.
            Fragment currentFragment = function.getCurrentFragment();
            if ((!(currentFragment instanceof BaseStockFragment)
                    || !((BaseStockFragment) currentFragment).isPopupAllowed())
                    || !CommonInfo.showVolumeLine
                    || CommonInfo.timeout == 100003) {
                // Inside the order paths, the dialog is built unless showVolumeLine is true, the
                // current fragment is a ClassicalQuotedMainFragment and an account is logged in.
                // That one combination skips the dialog and signals the fragment with result code
                // 102.
                if (!(CommonInfo.showVolumeLine
                        && function.getCurrentFragment() instanceof ClassicalQuotedMainFragment)
                        || !PluginRegistry.pluginCallbacks.isAccountLogin()) {
                    // The dialog title comes from ORDER_DIALOG_TITLE, with a built-in default. The
                    // item labels come from stockActionHandler.getOrderMenuItems. The final copies
                    // let the anonymous listener use the activity and function.
                    String t = AppConfigHelper.getMessages(context)
                            .getProperty("ORDER_DIALOG_TITLE", "下單選擇");
                    final String[] names = PluginRegistry.stockActionHandler.getOrderMenuItems(context);
                    final Activity ctx = context;
                    final IFunction fn = function;
                    orderDialog = DialogHelper.createListDialog(context, names, t, true, new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
                            // Items are matched by their displayed label against localized message
                            // values, not by position. The voice item records an ORDER_VOICE
                            // behavior event, then dials the OrderTel number cached through
                            // SqliteCacheUtil; when that number is null or empty, it shows an
                            // alert instead of dialing.
                            if (names[pos].equals(AppConfigHelper.getMessages(ctx).getProperty("ORDER_VOICE", "語音下單"))) {
                                BehaviorUtility.getInstance().addEventByKey("ORDER_VOICE");
                                String tel = SqliteCacheUtil.loadString(ctx, "OrderTel");
                                if (tel != null && !tel.equals("")) {
                                    PhoneDialer.dial(ctx, tel);
                                } else {
                                    StockAppUtils.showAlertDialog(ctx,
                                            AppConfigHelper.getMessages(ctx).getProperty("ORDER_VOICE_ALERT_MSG", "請輸入電話號碼!!"));
                                }
                            } else if (names[pos].equals(AppConfigHelper.getMessages(ctx).getProperty("ORDER_SALES", "營業員電話下單"))) {
                                // The sales item works the same way with the SaleTel number and
                                // its own alert text, but records no behavior event.
                                String tel = SqliteCacheUtil.loadString(ctx, "SaleTel");
                                if (tel != null && !tel.equals("")) {
                                    PhoneDialer.dial(ctx, tel);
                                } else {
                                    StockAppUtils.showAlertDialog(ctx,
                                            AppConfigHelper.getMessages(ctx).getProperty("ORDER_SALES_ALERT_MSG", "請輸入電話號碼!!"));
                                }
                            } else {
                                // Any label that matches neither phone item is handed over by its
                                // list position, so the order of labels from getOrderMenuItems
                                // must line up with what handleOrderItem expects.
                                PluginRegistry.stockActionHandler.handleOrderItem(fn, ctx, pos);
                            }
                            // The dialog is dismissed after every click, whichever action ran,
                            // including the alert paths.
                            orderDialog.dismiss();
                        }
                    });
                    // The title key is set before show. The return then skips the fragment signal
                    // that follows the dialog block.
                    orderDialog.setTitleKey("MENU_I10_Title");
                    orderDialog.show();
                    return;
                }
                // Reached only when showVolumeLine is true, the current fragment is a
                // ClassicalQuotedMainFragment and an account is logged in; the fragment receives
                // request and result code 102 with no intent.
                function.getCurrentFragment().onActivityResult(102, 102, null);
            } else {
                // Reached for a popup-capable BaseStockFragment while showVolumeLine is true and
                // timeout is not 100003; the request code is 102, as above, but the result code is
                // 0.
                currentFragment.onActivityResult(102, 0, null);
            }

        } else if (id.equals("MENU_I12")) {
            outerBundle.putString("FunctionType", "EventManager");
            outerBundle.putString("FunctionEvent", "SystemSettingCustom");
            function.loadState(outerBundle);

        } else if (id.equals("MENU_I13")) {
            outerBundle.putString("FunctionType", "EventManager");
            outerBundle.putString("FunctionEvent", "SystemInfoFrame");
            function.loadState(outerBundle);

        } else if (id.equals("MENU_I14")) {
            // Exit confirmation. The title, message and both button labels come from localized
            // messages with built-in defaults.
            DialogHelper.createConfirmDialog(context, android.R.drawable.ic_dialog_alert,
                    AppConfigHelper.getMessages(context).getProperty("MSG_NOTIFICATION", "訊息通知"),
                    AppConfigHelper.getMessages(context).getProperty("EXIT_APPLICATION", "請確定是否離開程式?"),
                    AppConfigHelper.getMessages(context).getProperty("CONFIRM", "確定"),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // System.exit ends the whole process right after the dialog is
                            // dismissed; no further navigation runs.
                            System.exit(0);
                        }
                    },
                    AppConfigHelper.getMessages(context).getProperty("CANCEL", "取消"),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel only closes the dialog and leaves the app where it was.
                            dialog.dismiss();
                        }
                    }).show();

        } else if (id.equals("MENU_I15")) {
            outerBundle.putString("FunctionType", "EventManager");
            outerBundle.putString("FunctionEvent", "DecisionFrame");
            function.loadState(outerBundle);

        } else if (id.equals("MENU_I16")) {
            outerBundle.putString("FunctionType", "EventManager");
            outerBundle.putString("FunctionEvent", "FundationInfoFrame");
            function.loadState(outerBundle);

        } else if (id.equals("MENU_I18")) {
            outerBundle.putString("FunctionType", "EventManager");
            outerBundle.putString("FunctionEvent", "StockOption");
            function.loadState(outerBundle);

        } else if (id.equals("MENU_I19") || id.equals("BUTTOM_B6")) {
            outerBundle.putString("FunctionType", "EventManager");
            outerBundle.putString("FunctionEvent", "AlertConditionSetting");
            function.loadState(outerBundle);

        } else if (id.equals("BUTTOM_B11")) {
            // With no trade user (the broker's logout reset the group) it asks for the trade login as the start asks
            // before the first one (LoginManager, 56002: the server address saved at step 68001).
            if (!PluginRegistry.settingsProvider.hasUser()) {
                // The saved server data is looked up under the company code followed by
                // "_GetServerData". When bytes are found they are decoded as UTF-8 and passed to
                // startLogin; otherwise startLogin receives null. The branch returns, so the
                // Accounts screen opens only when a user exists.
                byte[] saved = app.prefs2.DatabaseMigration.loadBytes(context, PluginRegistry.stockService.getCompanyCode() + "_GetServerData");
                NetworkManager.getInstance().tpRemoved = false; // the logout's mark, cleared as the row's 登入 does
                PluginRegistry.pluginCallbacks.startLogin(0, saved == null ? null : app.prefs2.FileStorage.decodeUtf8(saved));
                return;
            }
            outerBundle.putString("FunctionType", "EventManager");
            outerBundle.putString("FunctionEvent", "Accounts");
            function.loadState(outerBundle);

        } else if (id.equals("MENU_I22")) {
            outerBundle.putString("FunctionType", "EventManager");
            outerBundle.putString("FunctionEvent", "FinanceInvestment");
            function.loadState(outerBundle);

        } else if (id.equals("MENU_I25")) {
            outerBundle.putString("FunctionType", "EventManager");
            outerBundle.putString("FunctionEvent", "SmartChooseStock");
            function.loadState(outerBundle);

        } else if (id.equals("MENU_I28")) {
            outerBundle.putString("FunctionType", "EventManager");
            outerBundle.putString("FunctionEvent", "SecretiesManage");
            function.loadState(outerBundle);

        } else if (id.equals("MENU_I282")) {
            outerBundle.putString("FunctionType", "EventManager");
            outerBundle.putString("FunctionEvent", "SecretiesManageVoice");
            function.loadState(outerBundle);

        } else if (id.equals("MENU_I29")) {
            outerBundle.putString("FunctionType", "EventManager");
            outerBundle.putString("FunctionEvent", "SubscriptionPrefecture");
            function.loadState(outerBundle);

        } else if (id.equals("MENU_I30")) {
            outerBundle.putString("FunctionType", "EventManager");
            outerBundle.putString("FunctionEvent", "PersonalMessageList");
            function.loadState(outerBundle);

        } else if (id.equals("MENU_I32") || id.equals("MENU_I33") || id.equals("MENU_I35")) {
            // Intentionally empty

        } else if (id.equals("MENU_I36")) {
            outerBundle.putString("FunctionType", "EventManager");
            outerBundle.putString("FunctionEvent", "VideoPlatform");
            function.loadState(outerBundle);

        } else if (id.equals("MENU_I40")) {
            outerBundle.putString("FunctionType", "EventManager");
            outerBundle.putString("FunctionEvent", "OfficialAccount");
            function.loadState(outerBundle);

        } else if (id.equals("MENU_I201")) {
            // Overseas menus open only when getDetailNames(3) returns non-null. Otherwise a toast
            // is shown, built by String.format from OSF_FUNCTION_DISABLE with the OVERSEAS_FUTURES
            // label, which defaults to "".
            if (PluginRegistry.pluginCallbacks.getDetailNames(3) != null) {
                outerBundle.putString("FunctionType", "EventManager");
                outerBundle.putString("FunctionEvent", "OverSeaMenu");
                function.loadState(outerBundle);
            } else {
                ToastUtil.show(context,
                        String.format(AppConfigHelper.getMessages(context).getProperty("OSF_FUNCTION_DISABLE"),
                                AppConfigHelper.getMessages(context).getProperty("OVERSEAS_FUTURES", "")));
            }

        } else if (id.equals("MENU_I204")) {
            // Same gate and toast as the overseas menu above, only the target event differs.
            if (PluginRegistry.pluginCallbacks.getDetailNames(3) != null) {
                outerBundle.putString("FunctionType", "EventManager");
                outerBundle.putString("FunctionEvent", "OverSeaOptionMenu");
                function.loadState(outerBundle);
            } else {
                ToastUtil.show(context,
                        String.format(AppConfigHelper.getMessages(context).getProperty("OSF_FUNCTION_DISABLE"),
                                AppConfigHelper.getMessages(context).getProperty("OVERSEAS_FUTURES", "")));
            }

        } else if (id.equals("MENU_I205")) {
            outerBundle.putString("FunctionType", "EventManager");
            outerBundle.putString("FunctionEvent", "TypeQuoteFrameStageThree");
            function.loadState(outerBundle);

        } else if (id.equals("C_MENU_1")) {
            // Opens StockDetail with a fixed two-item set instead of a caller-chosen one.
            outerBundle.putString("FunctionType", "EventManager");
            outerBundle.putString("FunctionEvent", "StockDetail");
            config.putString("FunctionName", "上证指数");
            // The items are 000001.SH with marketType 07 and 399001.SZ with marketType 08, both of
            // type ZZ, in that order; FunctionName is set to the first item's name.
            ArrayList<STKItem> itemSet = new ArrayList<>();
            STKItem item = new STKItem();
            item.code = "000001.SH";
            item.name = "上证指数";
            item.marketType = "07";
            item.type = "ZZ";
            itemSet.add(item);
            STKItem item1 = new STKItem();
            item1.code = "399001.SZ";
            item1.name = "深证成指";
            item1.marketType = "08";
            item1.type = "ZZ";
            itemSet.add(item1);
            // The list goes in as a parcelable ArrayList under ItemSet. The isCMENU1 flag lets the
            // detail screen tell this entry point apart, and config is put again so all of it
            // reaches loadState even with null extras.
            config.putParcelableArrayList("ItemSet", itemSet);
            config.putBoolean("isCMENU1", true);
            outerBundle.putBundle("Config", config);
            function.loadState(outerBundle);

        } else if (id.equals("C_MENU_3")) {
            outerBundle.putString("FunctionType", "EventManager");
            outerBundle.putString("FunctionEvent", "TypeQuoteFrame");
            // C_MENU_3 and C_MENU_5 open the same TypeQuoteFrame event and differ only by TypeKey;
            // each title comes from the message property named after its id.
            config.putString("TypeKey", "ChinaHot");
            config.putString("TitleName", AppConfigHelper.getMessages(context).getProperty("C_MENU_3"));
            outerBundle.putBundle("Config", config);
            function.loadState(outerBundle);

        } else if (id.equals("C_MENU_2")) {
            outerBundle.putString("FunctionType", "EventManager");
            outerBundle.putString("FunctionEvent", "NewsFrame");
            config.putString("TitleName", AppConfigHelper.getMessages(context).getProperty("C_MENU_2"));
            // C_MENU_2 and C_MENU_4 both open NewsFrame and differ only by NewsKey and title.
            config.putString("NewsKey", "CHARATERISTIC");
            outerBundle.putBundle("Config", config);
            function.loadState(outerBundle);

        } else if (id.equals("C_MENU_4")) {
            outerBundle.putString("FunctionType", "EventManager");
            outerBundle.putString("FunctionEvent", "NewsFrame");
            config.putString("TitleName", AppConfigHelper.getMessages(context).getProperty("C_MENU_4"));
            config.putString("NewsKey", "MESSAGE");
            outerBundle.putBundle("Config", config);
            function.loadState(outerBundle);

        } else if (id.equals("C_MENU_5")) {
            outerBundle.putString("FunctionType", "EventManager");
            outerBundle.putString("FunctionEvent", "TypeQuoteFrame");
            config.putString("TypeKey", "CNMarket");
            config.putString("TitleName", AppConfigHelper.getMessages(context).getProperty("C_MENU_5"));
            outerBundle.putBundle("Config", config);
            function.loadState(outerBundle);

        } else if (id.equals("MENU_I203")) {
            // The US, HK and CN quote menus share one gate: the matching CommonInfo mode must be
            // non-null and not "0". Otherwise an alert dialog with a localized "not open" message
            // is shown and nothing loads.
            String marketMenu = CommonInfo.usStockMode;
            if (marketMenu != null && !marketMenu.equals("0")) {
                outerBundle.putString("FunctionType", "EventManager");
                outerBundle.putString("FunctionEvent", "TypeQuoteUS");
                function.loadState(outerBundle);
            } else {
                DialogHelper.createAlertDialog(context,
                        AppConfigHelper.getMessages(context).getProperty("US_MARKET_DISABLE", "很抱歉，美股報價暫不開放。")).show();
            }

        } else if (id.equals("MENU_I202")) {
            String marketMenu = CommonInfo.hkStockMode;
            if (marketMenu != null && !marketMenu.equals("0")) {
                outerBundle.putString("FunctionType", "EventManager");
                outerBundle.putString("FunctionEvent", "TypeQuoteHK");
                function.loadState(outerBundle);
            } else {
                DialogHelper.createAlertDialog(context,
                        AppConfigHelper.getMessages(context).getProperty("HK_MARKET_DISABLE", "很抱歉，港股報價暫不開放。")).show();
            }

        } else if (id.equals("MENU_VOTE")) {
            outerBundle.putString("FunctionType", "EventManager");
            outerBundle.putString("FunctionEvent", "ElecVote");
            function.loadState(outerBundle);

        } else if (id.equals("WEB_AUCTION")) {
            outerBundle.putString("FunctionType", "EventManager");
            outerBundle.putString("FunctionEvent", "WebAuction");
            function.loadState(outerBundle);

        } else if (id.equals("MENU_I206")) {
            String marketMenu = CommonInfo.chinaStockMode;
            if (marketMenu != null && !marketMenu.equals("0")) {
                outerBundle.putString("FunctionType", "EventManager");
                outerBundle.putString("FunctionEvent", "TypeQuoteCN");
                function.loadState(outerBundle);
            } else {
                DialogHelper.createAlertDialog(context,
                        AppConfigHelper.getMessages(context).getProperty("CN_MARKET_DISABLE", "很抱歉，陸股報價暫不開放。")).show();
            }

        } else if (id.equals("MENU_I37")) {
            outerBundle.putString("FunctionType", "EventManager");
            outerBundle.putString("FunctionEvent", "ShowMode");
            function.loadState(outerBundle);

        } else if (id.equals("MENU_I38")) {
            outerBundle.putString("FunctionType", "EventManager");
            // This branch builds its own Config with MarketType STK4425 and FunctionName ETF,
            // replacing any Config that extras supplied.
            Bundle etfBundle = new Bundle();
            etfBundle.putString("MarketType", "STK4425");
            etfBundle.putString("FunctionName", "ETF");
            outerBundle.putString("FunctionEvent", "FinanceListManager");
            outerBundle.putBundle("Config", etfBundle);
            function.loadState(outerBundle);

        } else if (id.equals("MENU_I39")) {
            outerBundle.putString("FunctionType", "EventManager");
            outerBundle.putString("FunctionEvent", "CooperationAreaMenu");
            function.loadState(outerBundle);

        } else if (id.equals("MENU_I40")) {
            outerBundle.putString("FunctionType", "EventManager");
            outerBundle.putString("FunctionEvent", "Gubahome");
            function.loadState(outerBundle);

        } else if (id.equals("MENU_I41")) {
            outerBundle.putString("FunctionType", "EventManager");
            outerBundle.putString("FunctionEvent", "NewSystemSetting");
            function.loadState(outerBundle);

        } else if (id.equals("MENU_I42")) {
            outerBundle.putString("FunctionType", "EventManager");
            outerBundle.putString("FunctionEvent", "Promotion_area");
            function.loadState(outerBundle);

        } else if (id.equals("MENU_I87")) {
            outerBundle.putString("FunctionType", "EventManager");
            outerBundle.putString("FunctionEvent", "SmartHomePage");
            function.loadState(outerBundle);

        } else if (id.equals("MENU_I206")) {
            outerBundle.putString("FunctionType", "EventManager");
            outerBundle.putString("FunctionEvent", "TypeQuoteCN");
            function.loadState(outerBundle);

        } else if (id.equals("MENU_STOCKDOG")) {
            outerBundle.putString("FunctionType", "EventManager");
            outerBundle.putString("FunctionEvent", "StockDog");
            // The menu name passed in becomes the Title, and the Code is fixed to STOCK_DOG.
            config.putString("Title", name);
            config.putString("Code", "STOCK_DOG");
            outerBundle.putBundle("Config", config);
            function.loadState(outerBundle);

        } else if (id.equalsIgnoreCase("BUTTOM_B201")) {
            if (PluginRegistry.pluginCallbacks.getDetailNames(3) != null) {
                outerBundle.putString("FunctionType", "EventManager");
                outerBundle.putString("FunctionEvent", "OverSeaMenu");
                function.loadState(outerBundle);
            } else {
                ToastUtil.show(context,
                        String.format(AppConfigHelper.getMessages(context).getProperty("OSF_FUNCTION_DISABLE"),
                                AppConfigHelper.getMessages(context).getProperty("OVERSEAS_FUTURES", "")));
            }

        } else if (id.equals("BUTTOM_B1")) {
            outerBundle.putString("FunctionType", "EventManager");
            outerBundle.putString("FunctionEvent", "Menu");
            function.loadState(outerBundle);

        } else if (id.equals("BUTTOM_B2")) {
            // customConfig always replaces any Config from extras, so this branch sends only
            // Custom and, when stockIndex is 3, Back set to false.
            Bundle customConfig = new Bundle();
            if (CommonInfo.stockIndex == 3) {
                // The cast requires the activity to be an AppCompatActivity, otherwise it throws
                // ClassCastException.
                AppCompatActivity act = (AppCompatActivity) context;
                if (act.getSupportFragmentManager().getBackStackEntryCount() > 1) {
                    // The flag value 1 is FragmentManager.POP_BACK_STACK_INCLUSIVE, so the entry
                    // named Menu and every entry above it are popped at once, before loadState
                    // runs. The pop only happens when the back stack holds more than one entry.
                    act.getSupportFragmentManager().popBackStackImmediate("Menu", 1);
                }
                customConfig.putBoolean("Back", false);
            }
            outerBundle.putString("FunctionType", "EventManager");
            outerBundle.putString("FunctionEvent", "FinanceListManager");
            customConfig.putBoolean("Custom", true);
            outerBundle.putBundle("Config", customConfig);
            function.loadState(outerBundle);

        } else if (id.equals("BUTTOM_B3")) {
            if (CommonInfo.stockIndex == 3) {
                Bundle backConfig = new Bundle();
                AppCompatActivity act = (AppCompatActivity) context;
                if (act.getSupportFragmentManager().getBackStackEntryCount() > 1) {
                    act.getSupportFragmentManager().popBackStackImmediate("Menu", 1);
                }
                backConfig.putBoolean("Back", false);
                outerBundle.putBundle("Config", backConfig);
            }
            outerBundle.putString("FunctionType", "EventManager");
            outerBundle.putString("FunctionEvent", "InternationalFrame");
            // When stockIndex is 3, this reads back the backConfig put above; otherwise it uses a
            // fresh bundle. Either way the extras Config is replaced, and Internation is the only
            // key common to both cases.
            Bundle internationationConfig = CommonInfo.stockIndex == 3 ? outerBundle.getBundle("Config") : new Bundle();
            internationationConfig.putBoolean("Internation", true);
            outerBundle.putBundle("Config", internationationConfig);
            function.loadState(outerBundle);

        } else if (id.equals("BUTTOM_B4")) {
            // The fragment is captured once, so the dialog callbacks later tag the fragment that
            // was current at tap time, not one shown afterwards.
            final Fragment currentFragment = function.getCurrentFragment();
            // canAddToCustomList already shows the toast, so a false result only needs to stop
            // here.
            if (!canAddToCustomList(context, currentFragment)) {
                return;
            }
            // The Menu screen is recognised by its simple class name "Menu", not by type. It gets
            // show2 with a 0.55 size factor, and its result carries only ItemSet, without futures
            // or option flags.
            if (currentFragment.getClass().getSimpleName().equals("Menu")) {
                AddCustomDialog.show2(context, new AddCustomDialog.Callback() {
                    @Override
                    public void onDismiss() {
                        // Dismissing the dialog calls onStop2 on the function, and an error calls
                        // start2. Each of the three dialog variants wires these two callbacks the
                        // same way.
                        function.onStop2();
                    }

                    @Override
                    public void onError() {
                        function.start2();
                    }

                    @Override
                    public void onResult(ArrayList<STKItem> itemSet) {
                        // A result loads AddCustomList with the chosen items as a parcelable
                        // ItemSet inside a fresh Config.
                        Bundle dlgBundle = new Bundle();
                        dlgBundle.putString("FunctionType", "EventManager");
                        dlgBundle.putString("FunctionEvent", "AddCustomList");
                        Bundle b = new Bundle();
                        b.putParcelableArrayList("ItemSet", itemSet);
                        dlgBundle.putBundle("Config", b);
                        function.loadState(dlgBundle);
                    }
                }, 0.55f);
            } else if (currentFragment instanceof BaseStockFragment) {
                // A BaseStockFragment that can show tips gets request and result code 101 instead
                // of the add dialog.
                if (((BaseStockFragment) currentFragment).canShowTips()) {
                    currentFragment.onActivityResult(101, 101, null);
                } else {
                    AddCustomDialog.show3(context, new AddCustomDialog.Callback() {
                        @Override
                        public void onDismiss() {
                            function.onStop2();
                        }

                        @Override
                        public void onError() {
                            function.start2();
                        }

                        @Override
                        public void onResult(ArrayList<STKItem> itemSet) {
                            Bundle dlgBundle = new Bundle();
                            dlgBundle.putString("FunctionType", "EventManager");
                            dlgBundle.putString("FunctionEvent", "AddCustomList");
                            Bundle b = new Bundle();
                            // The futures or option flag from the captured fragment is written
                            // first, then the chosen items, all into the same fresh Config.
                            putFuturesOptionFlags(b, currentFragment);
                            b.putParcelableArrayList("ItemSet", itemSet);
                            dlgBundle.putBundle("Config", b);
                            function.loadState(dlgBundle);
                        }
                    });
                }
            } else {
                AddCustomDialog.show3(context, new AddCustomDialog.Callback() {
                    @Override
                    public void onDismiss() {
                        function.onStop2();
                    }

                    @Override
                    public void onError() {
                        function.start2();
                    }

                    @Override
                    public void onResult(ArrayList<STKItem> itemSet) {
                        Bundle dlgBundle = new Bundle();
                        dlgBundle.putString("FunctionType", "EventManager");
                        dlgBundle.putString("FunctionEvent", "AddCustomList");
                        Bundle b = new Bundle();
                        putFuturesOptionFlags(b, currentFragment);
                        b.putParcelableArrayList("ItemSet", itemSet);
                        dlgBundle.putBundle("Config", b);
                        function.loadState(dlgBundle);
                    }
                });
            }

        } else if (id.equals("BUTTOM_B51") || id.equals("BUTTOM_B52")) {
            // The stored broker code is read and filtered exactly as in the MENU_I10 branch: only
            // when timeout is 100003, and cleared when the carrier list does not contain it.
            String[] codes = null;
            if (CommonInfo.timeout == 100003) {
                EncryptedPreferences pref = new EncryptedPreferences(context);
                pref.initDefault();
                codes = pref.getString(PrefKeys.brokerCodes, "").split(",");
            }

            if (CarrierSession.isTeleEnabled() && codes != null) {
                String[] hamiCodes = AppConfigHelper.getConfig(context)
                        .getProperty("SECURITIES_Code_HAMI").split(",");
                for (int i = 0; i < hamiCodes.length; i++) {
                    if (hamiCodes[i].equals(codes[0])) {
                        break;
                    }
                    if (i == hamiCodes.length - 1) {
                        codes[0] = null;
                    }
                }
            }

            // The order paths run unless a broker switch is due. A switch needs timeout 100003, no
            // account login, and a non-null, non-empty first code, so the else branch can use
            // codes[0] without further checks.
            if (CommonInfo.timeout != 100003
                    || PluginRegistry.pluginCallbacks.isAccountLogin()
                    || codes == null
                    || codes[0] == null
                    || codes[0].length() <= 0) {
                Fragment currentFragment = function.getCurrentFragment();
                // The first match wins: a popup-capable BaseStockFragment while showVolumeLine is
                // true and timeout is not 100003 gets result code 0.
                if ((currentFragment instanceof BaseStockFragment)
                        && ((BaseStockFragment) currentFragment).isPopupAllowed()
                        && CommonInfo.showVolumeLine
                        && CommonInfo.timeout != 100003) {
                    currentFragment.onActivityResult(102, 0, null);
                } else if (CommonInfo.showVolumeLine
                        && (function.getCurrentFragment() instanceof StockDetailFrame
                        || function.getCurrentFragment() instanceof StockDetailFrameDouble)
                        && PluginRegistry.pluginCallbacks.isAccountLogin()) {
                    currentFragment.onActivityResult(102, 0, null);
                } else if (CommonInfo.showVolumeLine
                        && (function.getCurrentFragment() instanceof ClassicalQuotedMainFragment)
                        && PluginRegistry.pluginCallbacks.isAccountLogin()) {
                    // A ClassicalQuotedMainFragment under the same two conditions gets result code
                    // 102 instead.
                    function.getCurrentFragment().onActivityResult(102, 102, null);
                } else {
                    // Any other case opens the order dialog. It has more entries than the MENU_I10
                    // one and no title key.
                    String t = AppConfigHelper.getMessages(context)
                            .getProperty("ORDER_DIALOG_TITLE", "下單選擇");
                    final String[] names = PluginRegistry.stockActionHandler.getOrderMenuItems(context);
                    final Activity ctx = context;
                    final IFunction fn = function;
                    orderDialog = DialogHelper.createListDialog(context, names, t, true, new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
                            if (names[pos].equals(AppConfigHelper.getMessages(ctx).getProperty("ORDER_VOICE", "語音下單"))) {
                                String tel = SqliteCacheUtil.loadString(ctx, "OrderTel");
                                if (tel != null && !tel.equals("")) {
                                    PhoneDialer.dial(ctx, tel);
                                } else {
                                    StockAppUtils.showAlertDialog(ctx,
                                            AppConfigHelper.getMessages(ctx).getProperty("ORDER_VOICE_ALERT_MSG", "請輸入電話號碼!!"));
                                }
                            } else if (names[pos].equals(AppConfigHelper.getMessages(ctx).getProperty("ORDER_SALES", "營業員電話下單"))) {
                                String tel = SqliteCacheUtil.loadString(ctx, "SaleTel");
                                if (tel != null && !tel.equals("")) {
                                    PhoneDialer.dial(ctx, tel);
                                } else {
                                    StockAppUtils.showAlertDialog(ctx,
                                            AppConfigHelper.getMessages(ctx).getProperty("ORDER_SALES_ALERT_MSG", "請輸入電話號碼!!"));
                                }
                            } else if (names[pos].equals(AppConfigHelper.getMessages(ctx).getProperty("SO_ORDER"))) {
                                // Each order item first checks getDetailCount with its own index:
                                // 0 for the SO and odd-lot items, 1 for the FO items, 2 for GO and
                                // 3 for the overseas items. It loads its event only when the count
                                // is above 0; otherwise it shows the localized
                                // NO_ACCOUNT_ERROR_MESSAGE.
                                if (PluginRegistry.pluginCallbacks.getDetailCount(0) > 0) {
                                    Bundle b = new Bundle();
                                    b.putString("FunctionType", "EventManager");
                                    b.putString("FunctionEvent", "SO_Order");
                                    fn.loadState(b);
                                } else {
                                    StockAppUtils.showAlertDialog(ctx, PluginRegistry.stockService.getLocalized("NO_ACCOUNT_ERROR_MESSAGE"));
                                }
                            } else if (names[pos].equals(AppConfigHelper.getMessages(ctx).getProperty("ODDLOT_ORDER"))) {
                                if (PluginRegistry.pluginCallbacks.getDetailCount(0) > 0) {
                                    Bundle b = new Bundle();
                                    b.putString("FunctionType", "EventManager");
                                    b.putString("FunctionEvent", "ODDLOT_Order");
                                    fn.loadState(b);
                                } else {
                                    StockAppUtils.showAlertDialog(ctx, PluginRegistry.stockService.getLocalized("NO_ACCOUNT_ERROR_MESSAGE"));
                                }
                            } else if (names[pos].equals(AppConfigHelper.getMessages(ctx).getProperty("FO_ORDER_FUTURE"))) {
                                if (PluginRegistry.pluginCallbacks.getDetailCount(1) > 0) {
                                    Bundle b = new Bundle();
                                    b.putString("FunctionType", "EventManager");
                                    b.putString("FunctionEvent", "FO_Order_Future");
                                    fn.loadState(b);
                                } else {
                                    StockAppUtils.showAlertDialog(ctx, PluginRegistry.stockService.getLocalized("NO_ACCOUNT_ERROR_MESSAGE"));
                                }
                            } else if (names[pos].equals(AppConfigHelper.getMessages(ctx).getProperty("FO_ORDER_OPTION"))) {
                                if (PluginRegistry.pluginCallbacks.getDetailCount(1) > 0) {
                                    Bundle b = new Bundle();
                                    b.putString("FunctionType", "EventManager");
                                    b.putString("FunctionEvent", "FO_Order_Option");
                                    fn.loadState(b);
                                } else {
                                    StockAppUtils.showAlertDialog(ctx, PluginRegistry.stockService.getLocalized("NO_ACCOUNT_ERROR_MESSAGE"));
                                }
                            } else if (names[pos].equals(AppConfigHelper.getMessages(ctx).getProperty("FO_ORDER_STOP"))) {
                                if (PluginRegistry.pluginCallbacks.getDetailCount(1) > 0) {
                                    Bundle b = new Bundle();
                                    b.putString("FunctionType", "EventManager");
                                    b.putString("FunctionEvent", "FO_Order_Stop");
                                    fn.loadState(b);
                                } else {
                                    StockAppUtils.showAlertDialog(ctx, PluginRegistry.stockService.getLocalized("NO_ACCOUNT_ERROR_MESSAGE"));
                                }
                            } else if (names[pos].equals(AppConfigHelper.getMessages(ctx).getProperty("FO_ORDER_TOUCH"))) {
                                if (PluginRegistry.pluginCallbacks.getDetailCount(1) > 0) {
                                    Bundle b = new Bundle();
                                    b.putString("FunctionType", "EventManager");
                                    b.putString("FunctionEvent", "FO_Order_Touch");
                                    fn.loadState(b);
                                } else {
                                    StockAppUtils.showAlertDialog(ctx, PluginRegistry.stockService.getLocalized("NO_ACCOUNT_ERROR_MESSAGE"));
                                }
                            } else if (names[pos].equals(AppConfigHelper.getMessages(ctx).getProperty("GO_ORDER"))) {
                                if (PluginRegistry.pluginCallbacks.getDetailCount(2) > 0) {
                                    Bundle b = new Bundle();
                                    b.putString("FunctionType", "EventManager");
                                    b.putString("FunctionEvent", "GO_Order");
                                    fn.loadState(b);
                                } else {
                                    StockAppUtils.showAlertDialog(ctx, PluginRegistry.stockService.getLocalized("NO_ACCOUNT_ERROR_MESSAGE"));
                                }
                            } else if (names[pos].equals(AppConfigHelper.getMessages(ctx).getProperty("OVERSEAS_FUTURES_NAME") + "下單")) {
                                if (PluginRegistry.pluginCallbacks.getDetailCount(3) > 0) {
                                    Bundle b = new Bundle();
                                    b.putString("FunctionType", "EventManager");
                                    if (CommonInfo.showLimit) {
                                        b.putString("FunctionEvent", "EO_Order_Future");
                                    } else {
                                        b.putString("FunctionEvent", "EO_Order");
                                    }
                                    fn.loadState(b);
                                } else {
                                    StockAppUtils.showAlertDialog(ctx, PluginRegistry.stockService.getLocalized("NO_ACCOUNT_ERROR_MESSAGE"));
                                }
                            } else if (names[pos].equals(AppConfigHelper.getMessages(ctx).getProperty("OVERSEAS_OPTION_NAME") + "下單")) {
                                if (PluginRegistry.pluginCallbacks.getDetailCount(3) > 0) {
                                    // This item reuses outerBundle instead of a fresh bundle, so
                                    // any Config from extras goes along with the EO_Order_Option
                                    // request.
                                    outerBundle.putString("FunctionType", "EventManager");
                                    outerBundle.putString("FunctionEvent", "EO_Order_Option");
                                    fn.loadState(outerBundle);
                                } else {
                                    StockAppUtils.showAlertDialog(ctx, PluginRegistry.stockService.getLocalized("NO_ACCOUNT_ERROR_MESSAGE"));
                                }
                            } else if (names[pos].equals(AppConfigHelper.getMessages(ctx).getProperty("FO_ORDER_TOUCH_FUTURES"))) {
                                if (PluginRegistry.pluginCallbacks.getDetailCount(1) > 0) {
                                    Bundle b = new Bundle();
                                    b.putString("FunctionType", "EventManager");
                                    b.putString("FunctionEvent", "FO_Order_Touch_Futures");
                                    fn.loadState(b);
                                } else {
                                    StockAppUtils.showAlertDialog(ctx, PluginRegistry.stockService.getLocalized("NO_ACCOUNT_ERROR_MESSAGE"));
                                }
                            } else if (names[pos].equals(AppConfigHelper.getMessages(ctx).getProperty("FO_ORDER_TOUCH_OPTION"))) {
                                if (PluginRegistry.pluginCallbacks.getDetailCount(1) > 0) {
                                    Bundle b = new Bundle();
                                    b.putString("FunctionType", "EventManager");
                                    b.putString("FunctionEvent", "FO_Order_Touch_Option");
                                    fn.loadState(b);
                                } else {
                                    StockAppUtils.showAlertDialog(ctx, PluginRegistry.stockService.getLocalized("NO_ACCOUNT_ERROR_MESSAGE"));
                                }
                            } else if (names[pos].equals(AppConfigHelper.getMessages(ctx).getProperty("FBS_WEBACUTION"))) {
                                // The web auction item also reuses outerBundle, and adds a fixed
                                // HeaderName before loading.
                                outerBundle.putString("FunctionType", "EventManager");
                                outerBundle.putString("FunctionEvent", "WebAuction");
                                outerBundle.putString("HeaderName", "有價證券競拍");
                                fn.loadState(outerBundle);
                            } else {
                                // Labels not matched above are handed over by position, as in the
                                // MENU_I10 dialog.
                                PluginRegistry.stockActionHandler.handleOrderItem(fn, ctx, pos);
                            }
                            orderDialog.dismiss();
                        }
                    });
                    orderDialog.show();
                }
            } else {
                // Switch to the stored broker code and reload
                String lastCode = codes[0];
                // The switch runs the same steps in the same order as in MENU_I10: mark all
                // connections, reset tabs, clear and reload config, set the broker state, set the
                // group key, look up the name suffix, then restart login last.
                NetworkManager.getInstance().disconnectedAll = true;
                PluginRegistry.pluginCallbacks.resetTabPreference(context);
                AppConfigHelper.clearConfigCache();
                AppConfigHelper.loadMainConfig(context, lastCode);

                PluginRegistry.stockService.setBrokerSelected(true);
                PluginRegistry.stockService.setBrokerCode(lastCode);
                PluginRegistry.stockService.setSession(CommonInfo.getSessionId());
                FlowManager.getInstance().getSettings().groupKey = "G:" + lastCode;

                String[] codeList = AppConfigHelper.getConfig(context)
                        .getProperty("SECURITIES_Code").split(",");
                String[] nameList = AppConfigHelper.getConfig(context)
                        .getProperty("SECURITIES_Name").split(",");
                for (int i = 0; i < codeList.length; i++) {
                    if (codeList[i].equals(lastCode)) {
                        PluginRegistry.stockService.setAccountSuffix(nameList[i] + "證券");
                        break;
                    }
                }
                PluginRegistry.settingsProvider.restartLogin(context);
            }

        } else if (id.equals("BUTTOM_CHANNEL_SMARTORDER")) {
            // The page plugin is called again with the same arguments; its return value is not
            // used here.
            PluginRegistry.pagePlugin.handleFunction(context, id, name, function, config);

        } else if (id.equals("ORDER_VOICE_DIALOG")) {
            // Opens the order dialog without any of the broker-switch or fragment checks used by
            // the other order ids. It has the same item handling as the BUTTOM_B51 dialog except
            // for the web auction entry.
            String t = AppConfigHelper.getMessages(context)
                    .getProperty("ORDER_DIALOG_TITLE", "下單選擇");
            final String[] names = PluginRegistry.stockActionHandler.getOrderMenuItems(context);
            final Activity ctx = context;
            final IFunction fn = function;
            orderDialog = DialogHelper.createListDialog(context, names, t, true, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
                    // Same label matching as above: phone items dial cached numbers or show an
                    // alert, account-backed items check getDetailCount, and anything else goes to
                    // handleOrderItem by position.
                    if (names[pos].equals(AppConfigHelper.getMessages(ctx).getProperty("ORDER_VOICE", "語音下單"))) {
                        String tel = SqliteCacheUtil.loadString(ctx, "OrderTel");
                        if (tel != null && !tel.equals("")) {
                            PhoneDialer.dial(ctx, tel);
                        } else {
                            StockAppUtils.showAlertDialog(ctx,
                                    AppConfigHelper.getMessages(ctx).getProperty("ORDER_VOICE_ALERT_MSG", "請輸入電話號碼!!"));
                        }
                    } else if (names[pos].equals(AppConfigHelper.getMessages(ctx).getProperty("ORDER_SALES", "營業員電話下單"))) {
                        String tel = SqliteCacheUtil.loadString(ctx, "SaleTel");
                        if (tel != null && !tel.equals("")) {
                            PhoneDialer.dial(ctx, tel);
                        } else {
                            StockAppUtils.showAlertDialog(ctx,
                                    AppConfigHelper.getMessages(ctx).getProperty("ORDER_SALES_ALERT_MSG", "請輸入電話號碼!!"));
                        }
                    } else if (names[pos].equals(AppConfigHelper.getMessages(ctx).getProperty("SO_ORDER"))) {
                        if (PluginRegistry.pluginCallbacks.getDetailCount(0) > 0) {
                            Bundle b = new Bundle();
                            b.putString("FunctionType", "EventManager");
                            b.putString("FunctionEvent", "SO_Order");
                            fn.loadState(b);
                        } else {
                            StockAppUtils.showAlertDialog(ctx, PluginRegistry.stockService.getLocalized("NO_ACCOUNT_ERROR_MESSAGE"));
                        }
                    } else if (names[pos].equals(AppConfigHelper.getMessages(ctx).getProperty("ODDLOT_ORDER"))) {
                        if (PluginRegistry.pluginCallbacks.getDetailCount(0) > 0) {
                            Bundle b = new Bundle();
                            b.putString("FunctionType", "EventManager");
                            b.putString("FunctionEvent", "ODDLOT_Order");
                            fn.loadState(b);
                        } else {
                            StockAppUtils.showAlertDialog(ctx, PluginRegistry.stockService.getLocalized("NO_ACCOUNT_ERROR_MESSAGE"));
                        }
                    } else if (names[pos].equals(AppConfigHelper.getMessages(ctx).getProperty("FO_ORDER_FUTURE"))) {
                        if (PluginRegistry.pluginCallbacks.getDetailCount(1) > 0) {
                            Bundle b = new Bundle();
                            b.putString("FunctionType", "EventManager");
                            b.putString("FunctionEvent", "FO_Order_Future");
                            fn.loadState(b);
                        } else {
                            StockAppUtils.showAlertDialog(ctx, PluginRegistry.stockService.getLocalized("NO_ACCOUNT_ERROR_MESSAGE"));
                        }
                    } else if (names[pos].equals(AppConfigHelper.getMessages(ctx).getProperty("FO_ORDER_OPTION"))) {
                        if (PluginRegistry.pluginCallbacks.getDetailCount(1) > 0) {
                            Bundle b = new Bundle();
                            b.putString("FunctionType", "EventManager");
                            b.putString("FunctionEvent", "FO_Order_Option");
                            fn.loadState(b);
                        } else {
                            StockAppUtils.showAlertDialog(ctx, PluginRegistry.stockService.getLocalized("NO_ACCOUNT_ERROR_MESSAGE"));
                        }
                    } else if (names[pos].equals(AppConfigHelper.getMessages(ctx).getProperty("FO_ORDER_STOP"))) {
                        if (PluginRegistry.pluginCallbacks.getDetailCount(1) > 0) {
                            Bundle b = new Bundle();
                            b.putString("FunctionType", "EventManager");
                            b.putString("FunctionEvent", "FO_Order_Stop");
                            fn.loadState(b);
                        } else {
                            StockAppUtils.showAlertDialog(ctx, PluginRegistry.stockService.getLocalized("NO_ACCOUNT_ERROR_MESSAGE"));
                        }
                    } else if (names[pos].equals(AppConfigHelper.getMessages(ctx).getProperty("FO_ORDER_TOUCH"))) {
                        if (PluginRegistry.pluginCallbacks.getDetailCount(1) > 0) {
                            Bundle b = new Bundle();
                            b.putString("FunctionType", "EventManager");
                            b.putString("FunctionEvent", "FO_Order_Touch");
                            fn.loadState(b);
                        } else {
                            StockAppUtils.showAlertDialog(ctx, PluginRegistry.stockService.getLocalized("NO_ACCOUNT_ERROR_MESSAGE"));
                        }
                    } else if (names[pos].equals(AppConfigHelper.getMessages(ctx).getProperty("GO_ORDER"))) {
                        if (PluginRegistry.pluginCallbacks.getDetailCount(2) > 0) {
                            Bundle b = new Bundle();
                            b.putString("FunctionType", "EventManager");
                            b.putString("FunctionEvent", "GO_Order");
                            fn.loadState(b);
                        } else {
                            StockAppUtils.showAlertDialog(ctx, PluginRegistry.stockService.getLocalized("NO_ACCOUNT_ERROR_MESSAGE"));
                        }
                    } else if (names[pos].equals(AppConfigHelper.getMessages(ctx).getProperty("OVERSEAS_FUTURES_NAME") + "下單")) {
                        if (PluginRegistry.pluginCallbacks.getDetailCount(3) > 0) {
                            Bundle b = new Bundle();
                            b.putString("FunctionType", "EventManager");
                            if (CommonInfo.showLimit) {
                                b.putString("FunctionEvent", "EO_Order_Future");
                            } else {
                                b.putString("FunctionEvent", "EO_Order");
                            }
                            fn.loadState(b);
                        } else {
                            StockAppUtils.showAlertDialog(ctx, PluginRegistry.stockService.getLocalized("NO_ACCOUNT_ERROR_MESSAGE"));
                        }
                    } else if (names[pos].equals(AppConfigHelper.getMessages(ctx).getProperty("OVERSEAS_OPTION_NAME") + "下單")) {
                        if (PluginRegistry.pluginCallbacks.getDetailCount(3) > 0) {
                            outerBundle.putString("FunctionType", "EventManager");
                            outerBundle.putString("FunctionEvent", "EO_Order_Option");
                            fn.loadState(outerBundle);
                        } else {
                            StockAppUtils.showAlertDialog(ctx, PluginRegistry.stockService.getLocalized("NO_ACCOUNT_ERROR_MESSAGE"));
                        }
                    } else if (names[pos].equals(AppConfigHelper.getMessages(ctx).getProperty("FO_ORDER_TOUCH_FUTURES"))) {
                        if (PluginRegistry.pluginCallbacks.getDetailCount(1) > 0) {
                            Bundle b = new Bundle();
                            b.putString("FunctionType", "EventManager");
                            b.putString("FunctionEvent", "FO_Order_Touch_Futures");
                            fn.loadState(b);
                        } else {
                            StockAppUtils.showAlertDialog(ctx, PluginRegistry.stockService.getLocalized("NO_ACCOUNT_ERROR_MESSAGE"));
                        }
                    } else if (names[pos].equals(AppConfigHelper.getMessages(ctx).getProperty("FO_ORDER_TOUCH_OPTION"))) {
                        if (PluginRegistry.pluginCallbacks.getDetailCount(1) > 0) {
                            Bundle b = new Bundle();
                            b.putString("FunctionType", "EventManager");
                            b.putString("FunctionEvent", "FO_Order_Touch_Option");
                            fn.loadState(b);
                        } else {
                            StockAppUtils.showAlertDialog(ctx, PluginRegistry.stockService.getLocalized("NO_ACCOUNT_ERROR_MESSAGE"));
                        }
                    } else {
                        PluginRegistry.stockActionHandler.handleOrderItem(fn, ctx, pos);
                    }
                    // As in the other order dialogs, it dismisses through the static field after
                    // every click.
                    orderDialog.dismiss();
                }
            });
            orderDialog.show();

        } else if (id.equals("CUSTOM_ORDER_DLALOG")) {
            PluginRegistry.stockActionHandler.getOrderMenuItems(context);
        }
    }

    /**
     * Startup step that sets the push state, records package details into CommonInfo, and then
     * shows the login manager fragment to connect to the server. Push setup always runs before the
     * fragment is shown.
     */
    public static void connectToServer(final FragmentActivity context) {
        String unique_id = context.getString(ResourceIds.unique_id);
        // For these five unique_id values push is always off and registerGcm is never called. For
        // all other values, push starts on and is turned off only by the cached string "false".
        if (unique_id.equals("FE1") || unique_id.equals("FEA") || unique_id.equals("QMA")
                || unique_id.equals("FED") || unique_id.equals("TCC")) {
            AlertCache.getInstance().setPushEnabled(false);
        } else {
            AlertCache.getInstance().setPushEnabled(true);
            String property = SqliteCacheUtil.loadString(context, "offlinePushStatus");
            // Only the exact cached value "false" disables push; null, any other text or a
            // different case keeps it enabled.
            if (property != null && property.equals("false")) {
                AlertCache.getInstance().setPushEnabled(false);
            }
            // registerGcm runs only while push is still enabled after the cached-status check.
            if (AlertCache.getInstance().isPushEnabled()) {
                registerGcm(context);
            }
        }
        try {
            // The package name, version name and version code of this app are passed to
            // CommonInfo.setRegion, setServerUrl and setScreenWidth, in that order. A
            // NameNotFoundException is swallowed, leaving those fields as they were, and the
            // connection still proceeds.
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            CommonInfo.setRegion(pi.packageName);
            CommonInfo.setServerUrl(pi.versionName);
            CommonInfo.setScreenWidth(pi.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
        }
        // Back set to false and LoginManagerEvent set to ConnetServer are handed to the
        // LOGIN_MANAGER fragment, which is shown in the content frame.
        Bundle bundle = new Bundle();
        bundle.putBoolean("Back", false);
        bundle.putString("LoginManagerEvent", "ConnetServer");
        FragmentNavigator.showFragment(context, context.getSupportFragmentManager(),
                EnumSet.EventType.LOGIN_MANAGER, bundle, ViewIds.content_frame);
    }

    /**
     * Runs the GCMRegistrar calls in a fixed order and records the outcome in SettingsStore.
     * registrationId holds whatever GCMRegistrar.i returns; when that is null or empty,
     * GCMRegistrar.m is called with the primary and secondary sender ids. errorMessage is cleared
     * when no exception occurs.
     */
    public static void registerGcm(Context ctx) {
        try {
            GCMRegistrar.a(ctx);
            GCMRegistrar.b(ctx);
            SettingsStore.registrationId = GCMRegistrar.i(ctx);
            // An empty string counts the same as null, so a blank stored id also leads to the
            // GCMRegistrar.m call with the two sender ids.
            if (SettingsStore.registrationId == null || SettingsStore.registrationId.length() < 1) {
                GCMRegistrar.m(ctx, SettingsStore.primarySenderId, SettingsStore.secondarySenderId);
            }
            SettingsStore.errorMessage = null;
        } catch (UnsupportedOperationException e) {
            SettingsStore.errorMessage = "此裝置不支援GCM服務!";
        } catch (IllegalStateException e2) {
            SettingsStore.errorMessage = "Android_Manifest設定GCM服務有誤!";
        }
    }
}
