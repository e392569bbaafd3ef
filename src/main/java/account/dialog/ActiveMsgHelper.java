/*
 * Routes order and deal notifications, whether active messages or push payloads, to screens.
 * Messages arrive through showActiveMessage, handlePush or onMsgClick. Each path picks a function
 * code from the market and report type: the report command from TPParameters when the market's
 * menu group has items, otherwise a configured default. It then hands that code to openFunction.
 * openFunction either loads an event-manager state on the activity, or resolves the code through
 * the account menu and sends it to the current fragment or an AccountDialog. The static
 * AccountsDetail.activeListType set there is read later by sendMenuCommand.
 */
package account.dialog;

import app.util.DebugLog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.drateto.securities.accounts.IActiveMessage;
import com.drateto.securities.accounts.IActiveMessage.ActiveType;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountMenuHelper;
import com.drateto.securities.object.AccountMenuHelper.MenuItem;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.ActiveMessage;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.utility.TPParameters;
import com.drateto.trade.account.AccountsDetail;
import com.drateto.trade.account.AccountsDetail.Parameter;
import com.drateto.trade.order.NewOrderFrame;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.IFunction;

import com.drateto.function.ViewIds;
import app.settings.LayoutIds;

import app.dialog.DialogHelper;

import app.prefs2.EncryptedPreferences;

import welmetra.WelmeTraMsgListener;
import welmetra.WelmeTraMsgManager;
import welmetra.WelmeTraMsgPopup;

import activemessage.ActiveMessageManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helper with no fields of its own. All shared state lives in singletons such as ACCInfo,
 * UserGroup, TPParameters and the message managers, and in static fields of AccountsDetail.
 */
public class ActiveMsgHelper {

    /**
     * Opens the screen for a function code. Here type is a list group name such as LIST, FOLIST,
     * GLIST or ELIST, not a report type. An empty func or group ends the call before any state
     * changes, so an unknown market, whose group is "", never navigates. On the event path mkt
     * must be non-null because equals is called on it.
     */
    private static void openFunction(Activity activity, ActiveMessage bean, String func, String type,
                                 String mkt, String subdataTmp, boolean isEvent) {
        if (func == null || func.length() <= 0) return;
        if (type == null || type.length() <= 0) return;

        // Maps the list group to AccountsDetail.activeListType: LIST 0, FOLIST 1, GLIST 2, ELIST
        // 3, anything else 0. sendMenuCommand later reads this value to pick the current user's
        // detail record.
        if(type.equals("LIST")) {
            AccountsDetail.activeListType = 0;
        } else if(type.equals("FOLIST")) {
            AccountsDetail.activeListType = 1;
        } else if(type.equals("GLIST")) {
            AccountsDetail.activeListType = 2;
        } else if(type.equals("ELIST")) {
            AccountsDetail.activeListType = 3;
        } else {
            AccountsDetail.activeListType = 0;
        }

        // The event path runs only when the caller marks the message as an event and the event
        // manager is enabled. Only the market decides FunctionEvent; the code itself is not passed
        // on. A market outside S, F, G and E leaves FunctionEvent unset.
        if(isEvent && CommonInfo.eventManagerEnabled){

            Bundle b = new Bundle();
            b.putString("FunctionType", "EventManager");

            if(mkt.equals("S")) {
                b.putString("FunctionEvent", "SO_Order");
            }else if(mkt.equals("F")) {
                b.putString("FunctionEvent", "FO_Order_Future");
            }else if(mkt.equals("G")) {
                b.putString("FunctionEvent", "GO_Order");
            }else if(mkt.equals("E")) {

                // For market E the order screen chosen depends on the eoFutureOrderEnabled flag.
                if(CommonInfo.eoFutureOrderEnabled) {
                    b.putString("FunctionEvent", "EO_Order_Future");
                } else {
                    b.putString("FunctionEvent", "EO_Order");
                }
            }

            // The message travels nested under Config; bean is null when the call comes from
            // handlePush.
            Bundle b2 = new Bundle();
            b2.putParcelable("ActiveMessage", bean);
            b.putBundle("Config", b2);
            ((IFunction) activity).loadState(b);

        } else {

            // Cuts the code at its first underscore and adds a leading @, so "R01_X" becomes
            // "@R01" and "@R01" stays unchanged. The result is also stored as the accounts page
            // title.
            if (func.contains("_"))
                func = func.split("_")[0];
            if (!func.startsWith("@"))
                func = "@" + func;
            AccountsDetail.accountTitle = func;

            final IFunction ifunction = (IFunction) activity;
            final Fragment fragment = ifunction.getCurrentFragment();
            // The menu command goes straight to the current fragment only when that fragment is an
            // active IActiveMessage and not a NewOrderFrame. Every other case, including an
            // inactive fragment, opens it through AccountDialog with function id 100001.
            if (fragment instanceof IActiveMessage) {
                if (((IActiveMessage) fragment).isActive()) {
                    boolean sendMsg = true;

                    if (fragment instanceof NewOrderFrame) {
                        sendMsg = false;
                    }

                    if (sendMsg) {
                        sendMenuCommand(activity, 100001, func, subdataTmp);
                    } else {
                        AccountDialog.create(ifunction).openMenuCommand(100001, func, subdataTmp);
                    }
                } else {
                    AccountDialog.create(ifunction).openMenuCommand(100001, func, subdataTmp);
                }
            } else {
                AccountDialog.create(ifunction).openMenuCommand(100001, func, subdataTmp);
            }
        }
    }

    /**
     * 啟動提醒
     *
     * @param activity activity
     * @param root     用來定錨
     * @param bean     收到的新的啟動提醒
     */
    public static void showActiveMessage(Activity activity, View root, ActiveMessage bean) {
        // A message with empty content is dropped before either display path runs.
        if (TextUtils.isEmpty(bean.content)) return;

        // The new-style path updates the message manager first, then tells the visible fragment.
        // The old path attaches the popup at offset 45 and requires the activity to implement
        // WelmeTraMsgListener.
        if (ACCInfo.getInstance().isNewActiveMessage()) {
            // The fragment is read before the manager is updated. Only a fragment implementing
            // IActiveMessage is told, and through onMessageChanged rather than onMessageAdded.
            Fragment fragment = ((IFunction) activity).getCurrentFragment();
            ActiveMessageManager.getInstance().showMessage(bean);

            if (fragment instanceof IActiveMessage) {
                notifyMessageChanged((IActiveMessage) fragment, bean);
            }
        } else {
            WelmeTraMsgPopup popup = WelmeTraMsgManager.getInstance();
            popup.attach(activity, root, 45);
            popup.setListener((WelmeTraMsgListener) activity);
            popup.addMessage(bean);
        }
    }

    /**
     * Dispatches by message kind. ORDER is checked first, so a message that reports both counts as
     * an order, and one that is neither is ignored.
     */
    private static void notifyMessageChanged(IActiveMessage im, ActiveMessage bean) {
        if (bean.isOrder()) {
            im.onMessageChanged(ActiveType.ORDER, bean);
        } else if (bean.isDeal()) {
            im.onMessageChanged(ActiveType.DEAL, bean);
        }
    }

    /**
     * Public counterpart of notifyMessageChanged with the same order-first dispatch, calling
     * onMessageAdded instead.
     */
    public static void notifyMessageAdded(IActiveMessage im, ActiveMessage bean) {
        if (bean.isOrder()) {
            im.onMessageAdded(ActiveType.ORDER, bean);
        } else if (bean.isDeal()) {
            im.onMessageAdded(ActiveType.DEAL, bean);
        }
    }

    /**
     * Reads the configured default function for a market and report type. Any type other than
     * ORDER selects the DEAL key, so mkt F with type X reads WelmeTraMsg_F_DEAL. An empty
     * argument, or a market outside S, F, E and G, yields "". The parameters come in (type, mkt)
     * order, the reverse of getReportCommand.
     */
    private static String getDefaultFunction(final String type, final String mkt) {
        if (TextUtils.isEmpty(mkt) || TextUtils.isEmpty(type)) return "";
        String pref_key = null;

        if (mkt.equals("S")) {
            if (type.equals("ORDER")) {
                pref_key = "WelmeTraMsg_S_ORDER";
            } else {
                pref_key = "WelmeTraMsg_S_DEAL";
            }
        } else if (mkt.equals("F")) {
            if (type.equals("ORDER")) {
                pref_key = "WelmeTraMsg_F_ORDER";
            } else {
                pref_key = "WelmeTraMsg_F_DEAL";
            }
        } else if (mkt.equals("E")) {
            if (type.equals("ORDER")) {
                pref_key = "WelmeTraMsg_E_ORDER";
            } else {
                pref_key = "WelmeTraMsg_E_DEAL";
            }
        }else if (mkt.equals("G")) {
            if (type.equals("ORDER")) {
                pref_key = "WelmeTraMsg_G_ORDER";
            } else {
                pref_key = "WelmeTraMsg_G_DEAL";
            }
        }

        if (TextUtils.isEmpty(pref_key)) return "";
        return ACCInfo.getInstance().getConfigValue(pref_key);
    }

    /**
     * Case-sensitive market-to-list-group mapping, and mkt must be non-null. An unknown market
     * gives "", which makes openFunction return without navigating.
     */
    private static String getListGroup(final String mkt) {
        if (mkt.equals("S"))
            return "LIST";
        else if (mkt.equals("F"))
            return "FOLIST";
        else if (mkt.equals("E"))
            return "ELIST";
        else if (mkt.equals("G"))
            return "GLIST";
        else
            return "";
    }

    /**
     * Returns the account menu items of the market's N-prefixed group, so F reads NFOLIST. Unlike
     * the other lookups this match ignores case: "s" finds items while getListGroup("s") returns
     * "". An empty or unknown market gives a new empty list.
     */
    private static List<MenuItem> getMenuItems(final String mkt) {
        if (TextUtils.isEmpty(mkt))
            return new ArrayList<MenuItem>();

        AccountsObject aco = UserGroup.getInstance().getACO();
        if (mkt.equalsIgnoreCase("S"))
            return aco.getAccountMenuHelper().getItemsInGroup("NLIST");
        else if (mkt.equalsIgnoreCase("F"))
            return aco.getAccountMenuHelper().getItemsInGroup("NFOLIST");
        else if (mkt.equalsIgnoreCase("E"))
            return aco.getAccountMenuHelper().getItemsInGroup("NELIST");
        else if (mkt.equalsIgnoreCase("G"))
            return aco.getAccountMenuHelper().getItemsInGroup("NGLIST");

        return new ArrayList<MenuItem>();
    }

    /**
     * Returns the report command from TPParameters for a market and type. Only exact ORDER and
     * DEAL match, so a null type from an unrecognised push page, or any other type, yields "". S
     * and F come from getters, E and G from fields.
     */
    private static String getReportCommand(final String mkt, final String type) {
        if (TextUtils.isEmpty(mkt) || TextUtils.isEmpty(type))
            return "";

        String cmd = "";

        if (mkt.equals("S")) {
            if (type.equals("ORDER")) {
                cmd = TPParameters.getInstance().getSOCMD();
            } else if (type.equals("DEAL")) {
               cmd = TPParameters.getInstance().getSDCMD();
            }
        } else if (mkt.equals("F")) {
            if (type.equals("ORDER")) {
                cmd = TPParameters.getInstance().getFOCMD();
            } else if (type.equals("DEAL")) {
               cmd = TPParameters.getInstance().getFDCMD();
            }
        } else if (mkt.equals("E")) {
            if (type.equals("ORDER")) {
                cmd = TPParameters.getInstance().EOCMD;
            } else if (type.equals("DEAL")) {
                cmd = TPParameters.getInstance().EDCMD;
            }
        } else if (mkt.equals("G")) {
            if (type.equals("ORDER")) {
                cmd = TPParameters.getInstance().GOCMD;
            } else if (type.equals("DEAL")) {
                cmd = TPParameters.getInstance().GDCMD;
            }
        }

        return cmd;
    }

    /**
     * Opens the normal, non-event screen for a message. It uses the report command when the
     * market's menu group has items and the configured default function otherwise. A null market
     * or type skips it.
     */
    private static void openDefaultFunction(Activity activity, ActiveMessage bean) {
        String mkt = bean.market;
        String type = bean.type;
        if (mkt == null || type == null) return;
        String defaultFunc = getDefaultFunction(type, mkt);
        String subdataTmp = bean.getSubdata();
        openFunction(activity, bean, hasMenuItems(mkt) ? getReportCommand(mkt, type) : defaultFunc,
                getListGroup(bean.market), bean.market, subdataTmp, false);
    }

    /**
     * True only when the market's menu group is non-empty. This decides between the report command
     * and the configured default on every path.
     */
    private static boolean hasMenuItems(final String mkt) {
        if (TextUtils.isEmpty(mkt))
            return false;

        List<MenuItem> itemList = getMenuItems(mkt);

        return itemList != null && !itemList.isEmpty();
    }

    /**
     * 解析push
     *
     * @param activity activity
     * @param message  推播訊息
     */
    public static void handlePush(Activity activity, String message) {
        JSONObject json;
        try {
            // Malformed JSON is ignored silently, with no navigation.
            json = new JSONObject(message);
        } catch (JSONException e) {
            return;
        }
        // optString returns "" for a missing key. A push without a market therefore makes every
        // lookup below return "", and openFunction stops at its empty-code check.
        String pid = json.optString("pid");
        String subdataTmp = json.optString("subdata");
        String mkt = json.optString("market");
        String pageId = json.optString("page");
        String type = null;

        // Only the orderReport and dealReport pages set a type. Any other page leaves it null,
        // which yields an empty report command and an empty default function.
        if ("orderReport".equals(pageId)) {
            type = "ORDER";
        } else if ("dealReport".equals(pageId)) {
            type = "DEAL";
        }

        // For market G a flag is written to the encrypted preferences before navigation is
        // attempted, whether or not navigation then happens.
        if(mkt.equals("G")) {
            EncryptedPreferences preferences = new EncryptedPreferences(activity);
            preferences.initDefault();
            preferences.putBoolean("isSubBrokerageActiveMessage", true);
        }

        boolean isValid = hasMenuItems(mkt);
        boolean isBilling = false;
        String func = getReportCommand(mkt, type);

        if (!TextUtils.isEmpty(func) && func.contains("billing")) {
            isBilling = true;
        }
        String groupId = getListGroup(mkt);
        // An event needs both a billing command and menu items, so isEvent || isValid reduces to
        // isValid. For example, market S, page dealReport, a non-empty NLIST group and an SDCMD
        // containing billing lead to FunctionEvent SO_Order when the event manager is enabled.
        // With no menu items, the configured default opens through the menu path.
        boolean isEvent = (isBilling && isValid);
        openFunction(activity, null, isEvent || isValid ? func : getDefaultFunction(type, mkt), groupId, mkt,
                subdataTmp, isEvent);
    }

    /**
     * 點擊對話方塊
     *
     * @param activity activity
     * @param bean     收到的新的啟動提醒
     */
    public static void onMsgClick(Activity activity, ActiveMessage bean) {
        DebugLog.log("WelmeTraMsgHelper.onMsgClick() == " + bean.toString());
        IFunction ifunction = (IFunction) activity;
        Fragment fragment = ifunction.getCurrentFragment();

        // Here isEvent only means the command mentions billing; the event path below still also
        // requires isValid.
        boolean isValid = hasMenuItems(bean.market);
        boolean isEvent = false;

        String func = getReportCommand(bean.market, bean.type);

        if (!TextUtils.isEmpty(func) && func.contains("billing")) {
            isEvent = true;
        }

        // A navigable message opens the event screen when it has both menu items and a billing
        // command, and the default function otherwise. A non-navigable message only refreshes the
        // current fragment, and does nothing when that fragment is not an IActiveMessage.
        if (fragment instanceof IActiveMessage) {
            if(isValid){
                if(isEvent){
                    if(bean.canNavigate()){
                        openFunction(activity, bean, func, getListGroup(bean.market), bean.market,
                                bean.getSubdata(), true);
                    }else{
                        notifyMessageChanged((IActiveMessage) fragment, bean);
                    }
                }else{
                    if(bean.canNavigate()){
                        openDefaultFunction(activity, bean);
                    }else{
                        notifyMessageChanged((IActiveMessage) fragment, bean);
                    }
                }
            }else{
                if(bean.canNavigate()){
                    openDefaultFunction(activity, bean);
                }else{
                    notifyMessageChanged((IActiveMessage) fragment, bean);
                }
            }
        } else {
            if(bean.canNavigate()){
                if(isValid && isEvent){
                    openFunction(activity, bean, func, getListGroup(bean.market), bean.market,
                            bean.getSubdata(), true);
                }else{
                    openDefaultFunction(activity, bean);
                }
            }
        }
    }

    /**
     * Resolves a function code to a menu command and runs it. It first tries a menu item by
     * command code, then the account's link-function map. If the command is still empty, it tries
     * a menu item by the name from the first step; that name stays null when no item matched.
     */
    private static void sendMenuCommand(Activity activity, int fun, String code, String subdata) {
        final AccountsObject aco = UserGroup.getInstance().getACO();
        final AccountMenuHelper helper = aco.getAccountMenuHelper();
        String name = null;
        String command = null;

        if (!TextUtils.isEmpty(code)) {
            MenuItem item = helper.findItemByCommandCode(code);
            if (item != null) {
                command = item.itemCommand;
                name = item.itemName;
            } else {
                command = aco.getLinkFunc().get(code);
            }
        }

        if (TextUtils.isEmpty(command)) {
            MenuItem item = helper.findItemByName(name);
            if (item != null) {
                code = item.itemCommandCode;
                command = item.itemCommand;
            }
        }

        // The Parameter carries "code=command" both as its constructor value and as its page
        // source, plus the item name as title and the user detail for activeListType. For example,
        // code @R01 with command cmdA gives "@R01=cmdA".
        if (!TextUtils.isEmpty(command)) {
            Parameter p = new Parameter(code + "=" + command);
            p.pageTitleText = name;
            p.funcId = fun;
            p.setPageSourceCommand(code + "=" + command);
            p.userInfo = UserGroup.getInstance().getCurrentUser();
            p.userDetailInfo = UserGroup.getInstance().getCurrentDetail(AccountsDetail.activeListType);
            // Codes starting with % name a submenu group and open a chooser dialog. Other codes go
            // to the current fragment, which must implement IActiveMessage; openFunction checks
            // this before calling.
            if (code.startsWith("%")) {
                ((IFunction) activity).start2();
                showSubMenuDialog(activity, code, name, subdata, p);
            } else {
                ((IActiveMessage) ((IFunction) activity).getCurrentFragment()).sendMessage2(
                        code, command, subdata, p);
            }
        }

        // For function 100250 with no command the submenu is shown with a fresh Parameter. This
        // throws if code is null.
        if ((fun == 100250) && TextUtils.isEmpty(command) && (code.startsWith("%"))) {
            showSubMenuDialog(activity, code, name, subdata, new Parameter(code + "=" + command));
        }
    }

    /**
     * Shows a titled dialog with one button per submenu row; if the group has no sub-list, nothing
     * is shown. Each row is read as label, code and command at indexes 0, 1 and 2.
     */
    private static void showSubMenuDialog(
            final Activity activity, final String groupCode, final String name, final String subdata, final Parameter p) {
        final AccountsObject aco = UserGroup.getInstance().getACO();
        String[][] list = aco.getSubList(groupCode);
        if (list == null) return;

        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(LayoutIds.androidcht_ui_account_bottom_dialog,
                null);
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.setCancelable(true);

        TextView title = (TextView) dialog.findViewById(ViewIds.androidcht_ui_account_bottom_dialog_titleTextView);
        title.setText(name);

        LinearLayout layout = (LinearLayout) dialog.findViewById(
                ViewIds.androidcht_ui_account_bottom_dialog_button_view);
        for (String[] i : list) {
            final Button button = (Button) inflater.inflate(LayoutIds.androidcht_ui_account_button, null);
            button.setText(i[0]);
            // The row is stored as the button tag so the click handler reads it back from the
            // clicked view.
            button.setTag(i);
            button.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    String[] tag = (String[]) v.getTag();
                    String command = tag[2];
                    String code = tag[1];
                    String table = tag[0];
                    // The target fragment is looked up at click time, not when the dialog is
                    // built. Every row sends the same Parameter p and subdata.
                    IActiveMessage target
                            = (IActiveMessage) ((IFunction) activity).getCurrentFragment();
                    target.sendMessage2(code, command, subdata, p);
                    dialog.dismiss();
                }
            });
            layout.addView(button);
        }

        // The close button only dismisses; because the dialog is cancelable, back also closes it.
        Button close = (Button) dialog.findViewById(ViewIds.androidcht_ui_account_bottom_dialog_button);
        close.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        DialogHelper.show(dialog, null);
    }

    /**
     * Builds a synthetic ORDER message whose content, the text the popup shows, is the given text. It is shown for the
     * account's configured duration using the legacy popup.
     */
    public static void showOrderMessage(Activity activity, View root, String bestPrice) {
        ActiveMessage bean = new ActiveMessage();
        bean.type = "ORDER";
        bean.content = bean.text = bestPrice;

        // Unlike showActiveMessage, this ignores the new-message setting and always uses the popup
        // manager. It sets the popup's display duration from ACCInfo before attaching.
        WelmeTraMsgManager popup = WelmeTraMsgManager.getInstance();
        popup.setDuration(ACCInfo.getInstance().getActiveMessageDuration());
        popup.attach(activity, root, 45);
        popup.setListener((WelmeTraMsgListener) activity);
        popup.addMessage(bean);
    }
}
