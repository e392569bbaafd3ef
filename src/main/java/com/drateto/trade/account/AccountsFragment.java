/*
 * Shows the trading account screen as a set of tabs, one for each menu list the shared accounts
 * object holds, each tab an expandable list with a trading-functions group and an
 * account-functions group. onCreate collects the singletons, builds the command dialog and two
 * AccountVariable objects, and sets initialized before onCreateView builds the tabs. Menu taps
 * either launch an order screen by passing an event bundle to function.loadState, or turn a menu
 * command into a telegram sent through accountsManager, the login helper or PublishTelegram.
 * Replies come back through onTelegramReceived, which posts numbered messages to messageHandler to
 * open detail pages, web pages, alerts and confirm dialogs. The header shows the selected
 * sub-account of the current account type and opens a picker when more than one exists.
 */
package com.drateto.trade.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.account.command.CommandRequest;
import app.account.command.ImageLoader;
import accountcolor.HashUtil;
import app.dialog.DialogHelper;
import app.net.Listener;
import app.net.NetworkManager;
import app.net.TelegramResponse;
import app.ca.ui.CommandCallback;
import app.prefs2.EncryptedPreferences;
import com.drateto.function.DrawableRes;
import app.settings.LayoutIds;
import app.settings.ResStyle;
import com.drateto.function.ViewIds;
import app.net.Listener;
import app.util.DebugLog;
import app.util.PrefStore;

import com.drateto.securities.accounts.AccountDialog;
import com.drateto.securities.accounts.AccountHelper;
import com.drateto.securities.accounts.AccountVariable;
import com.drateto.securities.accounts.AccountWebController;
import com.drateto.securities.model.ForwardId;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountFilterHelper;
import com.drateto.securities.object.AccountMenuHelper;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.JSONCollection;
import com.drateto.securities.object.Properties;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.phone.login.TPLoginDialog;
import com.drateto.securities.phone.login.TelegramListener;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.utility.TPParameters;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.securities.widget.textview.AutoResizeTextView;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.DeviceConfig;
import com.drateto.variable.object.trade.SeldaRexMarket;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.DratetoDialog2;
import com.drateto.widget.PagerSlidingTabStrip;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.apache.http.util.EncodingUtils;

/**
 * Acts as the telegram listener for account queries and as the result and cancel listener of the
 * AccountDialog it creates in onCreate, so replies to commands started from any menu row come back
 * into this fragment.
 */
public class AccountsFragment extends BaseFragment implements TelegramListener, AccountDialog.ResultListener, AccountDialog.CancelListener
{
    private ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;
    protected ArrayList<View> views;
    protected ArrayList<String> tabTitles;
    /**
     * Position of the selected tab in views and tabTitles. It is read from and written back to
     * tradeUtil under "AccountsV2_TAB", and buildTabs resets it to 0 when it points past the last
     * tab that was built.
     */
    protected int tabIndex = 0;
    protected ACCInfo accInfo;
    protected AccountDialog accountsManager;
    /**
     * Describes the menu item the user last opened. It is rebuilt on each menu tap, its
     * telegramCmd is overwritten by onSubCommand, and messageHandler hands it to the detail or web
     * page. Code that reads it assumes a menu tap has already happened.
     */
    protected AccountsDetail.Parameter currentParameter;
    private TPLibAdapter tpLibAdapter;
    protected DratetoDialog2 optionsDialog;
    protected UserGroup userGroup;
    protected AccountsObject accountsObject;
    private TPParameters tpParameters;
    protected AutoResizeTextView accountInfoText;
    private View multiAccountIcon;
    private DratetoButton accountManagerBtn;
    protected int selectedAccountIndex;
    protected UserInfo userInfo;
    /**
     * Sorted detail list for the current account type. itemClickListener reads it by the picker
     * position, so it must stay index-aligned with subAccountCodes and subAccountNames;
     * updateHeader refreshes all three together.
     */
    protected List<UserDetailInfo> userDetails;
    protected ImageLoader listItemCache;
    protected float textSize;
    protected View actionBarView;
    protected TextView accountTypeText;
    TextView orderMenuView;
    /**
     * Rows of the sub-menu last shown by showAccountPickerDialog, each read as [name, code,
     * command].
     */
    private String[][] bottomButtons;
    protected final String pageTag = "AccountsV2";
    /**
     * Menu rows per tab, keyed by the tab title, each row read as [name, code, command].
     * onCreateView replaces the table so a rebuilt view starts empty, and buildTabs must fill an
     * entry before it creates the list view that reads it.
     */
    protected Hashtable<String, String[][]> cachedMenus = new Hashtable<String, String[][]>();
    /**
     * Set at the end of onCreate. createAccountListView only adds the trading-functions group and
     * its names once this is true.
     */
    protected boolean initialized = false;
    /**
     * Numeric account type of the selected tab: 0, 1, 2, 3 or 6, chosen by setAccountTypeFromName
     * and passed to the UserGroup lookups.
     */
    protected int accountType = 0;
    /**
     * Sub-account codes for the current type. The picker splits each one at "-" and uses the first
     * two parts, so every code must contain a hyphen. The one-element default keeps length checks
     * in updateHeader meaningful before the first refresh.
     */
    protected String[] subAccountCodes = new String[]{""};
    protected String[] subAccountNames = new String[]{""};
    protected int screenWidth = 0;
    public AccountVariable accountVariable;

    /**
     * Handles a pick from the sub-account selector. The position indexes subAccountCodes and
     * userDetails in parallel, so both arrays must come from the same updateHeader call as the
     * names shown in the dialog.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            selectedAccountIndex = position;
            String[] codes = subAccountCodes[position].split("-");
            // Records the choice in the shared UserGroup, both by code pair and by detail object,
            // so other screens that read the current detail see the same account.
            userGroup.selectAccount(accountType, codes[0], codes[1]);
            UserDetailInfo detail = userDetails.get(position);
            userGroup.setCurrentDetail(accountType, detail);
            userInfo.setSelectedDetail(detail);
            String showName = detail.getShowName(detail.getMaskedName());
            // The smaller of the laid-out and measured widths is used, so the text never fits to a
            // width the action bar does not really have.
            int maxWidth = Math.min(actionBarView.getWidth(), actionBarView.getMeasuredWidth());
            DisplayUtil.setFitText(accountInfoText, showName, maxWidth, DisplayUtil.dpToPx(activity, 16));
            accountInfoText.setText(showName);
            // When account colours are on, the header text takes the colour HashUtil derives from
            // the account key and type, so each account keeps its own colour across screens.
            if (accInfo.isAccountColorEnabled())
            {
                accountInfoText.setTextColor(Color.parseColor(HashUtil.getAccountColor(activity, detail.getAccountKey(), detail.getType())));
            }
            DisplayUtil.setFitText(accountTypeText, tabTitles.get(tabIndex), maxWidth, DisplayUtil.dpToPx(activity, 12));
            // The dialog field is null until the selector has been opened once, so the dismiss is
            // guarded.
            if (optionsDialog != null)
            {
                optionsDialog.dismiss();
            }
        }
    };

    /**
     * What messageHandler does for each value of what. Senders pass the same numbers as literals
     * (for example 2, 7, 17, 24), so changing a constant here also means changing every
     * obtainMessage call that uses it.
     */
    protected final int msgDetail = 1;
    protected final int msgJsonDetail = 2;
    protected final int msgShowMessage = 3;
    protected final int msgWebUrl = 4;
    protected final int msgAlertDialog = 5;
    protected final int msgRefreshAccounts = 17;
    protected final int msgAlert = 7;
    protected final int msgUpdate = 16;
    protected final int msgPageData = 24;

    public AccountsFragment()
    {
    }

    /**
     * Extension point for subclasses. Returning null or an empty list means the tab keeps only its
     * own rows; mergeMenuItems handles both.
     */
    protected List<AccountMenuHelper.MenuItem> getExtraMenuItems(String type) {
        return null;
    }

    /**
     * Runs addMenuItems with no holder, so each add helper only appends display names without
     * binding anything. The result is the ordered list of trading-function rows for one tab; index
     * -1 is passed because no row is being bound.
     */
    protected ArrayList<String> collectMenuNames(String type) {
        ArrayList<String> menuNames = new ArrayList<String>();
        addMenuItems(type, null, menuNames, "", -1);
        return menuNames;
    }

    @Override
    public void onCommandProcessed(String orderTitle, String detailCmd) {
    }

    /**
     * Hands an event bundle to the hosting function, which opens the screen named by its
     * FunctionEvent.
     */
    protected void executeBundleEvent(Bundle bundle) {
        function.loadState(bundle);
    }

    private void onSubPageResult(String command, String msg, String type, String forwardServer)
    {

    }

    /**
     * Whatever arguments arrive, the only reaction is to hide the progress indicator and show the
     * server timeout message.
     */
    @Override
    public void onLoginResult(String funcID, String telegramCmd) {
        tpLibAdapter.loginHelper.hideProgress();
        showErrorMessage(ACCInfo.getMessage("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
    }

    /**
     * Sends one request from the web account controller. A command beginning with "[" or "{" that
     * comes with a non-empty request.message is passed to onSubPageResult and reports true. Any
     * other non-empty command is sent as a telegram, and the method reports false whether or not
     * anything was sent.
     */
    public boolean sendSubPageCommand3(AccountWebController.AccountViewCallback.AccountRequest request) {
        String command = request.title;
        String msg = request.accountCode;
        byte[] data = request.payload;
        DebugLog.log("AccountsV2UsingOneListView::sendSubPageCommand([command=" + command + "][msg=" + msg + "][type=" + request.market + "][forwardServer=" + request.fileName + "])");
        if (!TextUtils.isEmpty(command)) {
            if ((command.startsWith("[") || command.startsWith("{")) && !TextUtils.isEmpty(request.message)) {
                onSubPageResult(request.message, command, null, null);
                return true;
            }
            String body;
            // The text after the first "]" (or, if none, after the first "}") is the telegram
            // body. For example "[X]W1234" sends "W1234". The search covers the whole string, not
            // only a leading prefix.
            if (command.indexOf("]") != -1) {
                body = command.substring(command.indexOf("]") + 1);
            } else if (command.indexOf("}") != -1) {
                body = command.substring(command.indexOf("}") + 1);
            } else {
                body = command;
            }
            // character 2 marks a command that still needs its parameters filled in
            String telegram = command.indexOf(2) > -1 ? account.dialog.AccountDialog.processCommand3(getActivity(), body, null, null) : body;
            // Requests without a file name go to the "p" subsystem, the same connection the list
            // rows check before opening an account function.
            String subsystem = TextUtils.isEmpty(request.fileName) ? "p" : request.fileName;
            PublishTelegram.getInstance().sendRequest(subsystem, "TP_SERVER", ACCInfo.getInstance().getBrokerId(), telegram, data, new Listener() {

                @Override
                public void onMessage(TelegramResponse telegramResponse) {
                    // The raw response is parsed into telegram data. Only non-null results are
                    // passed on, so a reply that cannot be parsed is dropped without a message.
                    TPTelegramData telegramData = TelegramFactory.createTelegram(activity, telegramResponse);
                    if (telegramData != null) {
                        onTelegramReceived(telegramData);
                    }
                }

                @Override
                public void onDisconnect() {

                }
            });
        }
        return false;
    }

    /**
     * Ignores executeSubCommand and sends detailCmd as the message with the broker id as type.
     * AccountCallback.checkCredentials reaches the server through this path.
     */
    public boolean sendCommand(String orderTitle, String detailCmd, boolean executeSubCommand) {
        return this.sendCommandWithData(orderTitle, null, detailCmd, accInfo.getBrokerId());
    }

    /**
     * Wraps the three strings in an AccountRequest, attaches the optional byte payload and sends
     * it through sendSubPageCommand3, returning that method's result.
     */
    public boolean sendCommandWithData (String command, byte[] data, String msg, String type) {
        AccountWebController.AccountViewCallback.AccountRequest accountRequest = new AccountWebController.AccountViewCallback.AccountRequest(command, msg, type);
        accountRequest.payload = data;
        return this.sendSubPageCommand3(accountRequest);
    }

    protected void initAccountData() {
    }

    /**
     * Refreshes the header for the current accountType. It reloads the codes, names and sorted
     * details from UserGroup, fits the type label and account name into the action bar width, and
     * wires the selector clicks only when there is more than one sub-account.
     */
    protected void updateHeader() {
        int maxWidth2;
        UserDetailInfo currentDetail;
        currentDetail = this.userGroup.getCurrentDetailWithContext(this.activity, this.accountType);
        this.subAccountCodes = this.userGroup.getDetailNamesWithContext(this.activity, this.accountType);
        this.subAccountNames = this.userGroup.getDetailNamesArray(this.activity, this.accountType);
        this.userDetails = this.userGroup.getSortedDetailsByType(this.activity, this.accountType);
        maxWidth2 = Math.min(this.actionBarView.getWidth(), this.actionBarView.getMeasuredWidth());
        // Unit 1 is density-independent pixels. The sizes are reset to their full values first
        // because setFitText may have shrunk them on an earlier call.
        this.accountInfoText.setTextSize(1, 16.0f);
        this.accountTypeText.setTextSize(1, 12.0f);
        DisplayUtil.setFitText(this.accountTypeText, this.tabTitles.get(this.tabIndex), maxWidth2, DisplayUtil.dpToPx(this.activity, 12));
        if (currentDetail != null) {
            DisplayUtil.setFitText(this.accountInfoText, currentDetail.getShowName(currentDetail.getMaskedName()), maxWidth2, DisplayUtil.dpToPx(this.activity, 16));

            if(this.accInfo.isAccountColorEnabled()){
                this.accountInfoText.setTextColor(android.graphics.Color.parseColor(HashUtil.getAccountColor(
                        this.activity, currentDetail.getAccountKey(),
                        currentDetail.getType()
                )));
            }


        } else {
            // With no detail for this type, a fixed message is shown in white (-1 is opaque white
            // as an ARGB int).
            DisplayUtil.setFitText(this.accountInfoText, "\u7121\u6b64\u985e\u578b\u5e33\u865f", maxWidth2, DisplayUtil.dpToPx(this.activity, 16));
            this.accountInfoText.setTextColor(-1);
        }
        // Selector clicks are only useful with two or more codes. With zero or one code the
        // listeners are removed, which also removes those set in createActionBar.
        if (this.subAccountCodes != null && this.subAccountCodes.length > 1) {
            this.accountInfoText.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View view) {
                    AccountsFragment.this.showAccountSelector();
                }

            });
            this.accountTypeText.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View view) {
                    AccountsFragment.this.showAccountSelector();
                }

            });
        } else {
            this.accountTypeText.setOnClickListener(null);
            this.accountInfoText.setOnClickListener(null);
        }
        // The multi-account icon is hidden when there is no code array or exactly one code. In
        // every other case, a zero-length array included, it is shown.
        if ((this.subAccountCodes == null || this.subAccountCodes.length == 1) && this.multiAccountIcon != null) {
            this.multiAccountIcon.setVisibility(8);
            return;
        }
        if (this.multiAccountIcon != null) {

            this.multiAccountIcon.setVisibility(0);
            return;


        }
    }

    /**
     * Builds one tab page. There are two groups when simple mode is on or onCreate has finished,
     * otherwise one. With two groups, group 0 lists trading-function names from collectMenuNames
     * and group 1 lists the tab's cached account rows. Names are only collected once initialized
     * is true, so an uninitialized simple-mode page has an empty first group.
     */
    protected View createAccountListView(String clickType) {
        View viw = this.activity.getLayoutInflater().inflate(LayoutIds.accounts_v2_with_expandablelistview, null);
        ExpandableListView list = (ExpandableListView)viw.findViewById(ViewIds.expandableListView);
        list.setGroupIndicator(null);
        // Group clicks are consumed, so the user cannot collapse a group.
        list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener(){

            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int position, long id) {
                return true;
            }

        });
        int minimumCount = (this.accInfo.isSimpleMode() || this.initialized ? 2 : 1);
        ArrayList menuItemArr = new ArrayList();
        if (this.initialized) {
            menuItemArr = this.collectMenuNames(clickType);
        }
        list.setAdapter(new AccountListAdapter(minimumCount, menuItemArr.size(), clickType, menuItemArr));
        // Every group is expanded once here, and because group clicks are blocked they stay
        // expanded.
        for (int i = 0; i < minimumCount; ++i) {
            list.expandGroup(i);
        }
        return viw;
    }

    /**
     * Stores the title of the selected tab in the encrypted preferences file "thi" under the key
     * "thi", opened with mode 0.
     */
    public void saveSelectedTab (String selectedTabTitle) {
        EncryptedPreferences encryptedPreferences = new EncryptedPreferences(this.activity);
        encryptedPreferences.openPreferencesWithMode("thi", 0);
        encryptedPreferences.putString("thi", selectedTabTitle);
    }

    /**
     * The order matters: the account type, and through it the header, is updated before the button
     * state is checked and the title is saved.
     */
    public void onTabSelected(String selectedTabTitle) {
        this.setAccountTypeFromName(selectedTabTitle);
        this.updateOrderButtonVisibility();
        this.saveSelectedTab(selectedTabTitle);
    }

    /**
     * Only hides the account manager button (4 is INVISIBLE): when MENU_I26 is configured, or when
     * the account mode is 4 and CommonInfo.timeout is not 100003. The button is made visible in
     * createActionBar, not here.
     */
    private void updateOrderButtonVisibility()
    {
        if (hasMenuI26())
        {
            this.accountManagerBtn.setVisibility(4);
        }
        else if (4 == this.accInfo.getAccountMode() && CommonInfo.timeout != 100003)
        {
            this.accountManagerBtn.setVisibility(4);
        }
    }

    /**
     * Blocks an account function when the tab's account type has no details. Each tab title is
     * checked against the numeric type that setAccountTypeFromName gives it (0, 1, 2, 3, 6); an
     * empty list shows the matching error and returns false. A title that matches none of the
     * branches returns true.
     */
    protected boolean checkAccountListNotEmpty(String type) {
        boolean notEmpty = false;
        if (type.equals("\u8b49\u5238") && this.userGroup.getDetailsOfTypeAll(0).size() == 0) {
            this.showErrorMessage(ACCInfo.getMessage("ERR_SULIST_NULL"));
        } else if (type.equals("\u671f\u6b0a") && this.userGroup.getDetailsOfTypeAll(1).size() == 0) {
            this.showErrorMessage(ACCInfo.getMessage("ERR_FULIST_NULL"));
        } else if (type.equals("\u8907\u59d4\u8a17") && this.userGroup.getDetailsOfTypeAll(2).size() == 0) {
            this.showErrorMessage(ACCInfo.getMessage("ERR_GULIST_NULL"));
        } else if (type.equals(AccountHelper.electronicListCode) && this.userGroup.getDetailsOfTypeAll(3).size() == 0) {
            this.showErrorMessage(ACCInfo.getMessage("ERR_EULIST_NULL"));
        } else if (type.equals("\u57fa\u91d1") && this.userGroup.getDetailsOfTypeAll(6).size() == 0) {
            this.showErrorMessage(ACCInfo.getMessage("ERR_IULIST_NULL"));
        } else {
            notEmpty = true;
        }
        return notEmpty;
    }

    /**
     * Loads the row icon from the image cache under "trade" plus the given number. Callers pass a
     * number that counts past the trading rows, so account rows do not share keys with them.
     */
    protected void bindItemView(ImageLoader.ImageViewHolder holder, int max, int position) {
        this.listItemCache.setImageAsyncHolder("trade" + max, holder, position);
    }

    /**
     * Checks only account type 1. When it has exactly one detail whose touch string is not empty,
     * that string is shown as a message and true is returned, which stops OrderClickListener from
     * opening the order screen. The bundle argument is not read.
     */
    protected boolean hasSingleSubAccount(Bundle bundle) {
        UserGroup userGroup = UserGroup.getInstance();
        if (userGroup.getDetailsOfTypeAll(1).size() == 1) {
            String accountName = userGroup.getDetailsOfTypeAll(1).get(0).getTouchStr();
            if (!accountName.equals("")) {
                this.showErrorMessage(accountName);
                return true;
            }
        }
        return false;
    }

    /**
     * Inflates the custom action bar, keeps references to the header views, wires back, selector
     * and account-manager clicks, and installs the view. Display option 16 is DISPLAY_SHOW_CUSTOM,
     * so only the custom view is shown.
     */
    protected View createActionBar(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View actionBarView = inflater.inflate(LayoutIds.fragment_accounts_actionbar_v2, container, false);
        ImageView actionBarBackIcon = (ImageView)actionBarView.findViewById(ViewIds.backBtn);
        actionBarBackIcon.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                AccountsFragment.this.getFragmentManager().popBackStack();
            }

        });
        this.orderMenuView = (TextView)actionBarView.findViewById(ViewIds.iv_order_menu);
        // 8 is View.GONE; the order menu view is kept hidden on this screen.
        this.orderMenuView.setVisibility(8);
        this.accountTypeText = (TextView)actionBarView.findViewById(ViewIds.accountInfo_type);
        this.accountTypeText.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                AccountsFragment.this.showAccountSelector();
            }

        });
        this.accountInfoText = (AutoResizeTextView)actionBarView.findViewById(ViewIds.accountInfo);
        this.accountInfoText.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                AccountsFragment.this.showAccountSelector();
            }

        });

        AccountFilterHelper.applyCustomFont(this.activity, this.accountTypeText);
        AccountFilterHelper.applyCustomFont(this.activity, this.accountInfoText);
        this.accountManagerBtn = (DratetoButton)actionBarView.findViewById(ViewIds.account_manager_btn);
        this.accountManagerBtn.setVisibility(View.VISIBLE);
        this.accountManagerBtn.setText(layoutProps.getProperty("ACCOUNT_MANAGER", "\u5e33\u6236\u7ba1\u7406"));
        this.accountManagerBtn.setCustomTextColor(-14373386);
        this.accountManagerBtn.setCustomBackgroundResource(DrawableRes.bg_order_setting_button);
        this.accountManagerBtn.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                // With isAccountsToPersonalInfo on, the current user goes to the personal info
                // event in its Config. Otherwise the host switches to the AccountManager tab and
                // then the AccountManager event opens with an empty Config.
                if (AccountsFragment.this.accInfo.isAccountsToPersonalInfo) {
                    Bundle bundle = new Bundle();
                    bundle.putString("FunctionType", "EventManager");
                    bundle.putString("FunctionEvent", "PersonalInfo");
                    Bundle configBundle = new Bundle();
                    configBundle.putSerializable("user", UserGroup.getInstance().getCurrentUser());
                    bundle.putBundle("Config", configBundle);
                    AccountsFragment.this.function.loadState(bundle);
                } else {
                    ((IFunction)AccountsFragment.this.activity).selectTab("AccountManager");
                    Bundle bundle = new Bundle();
                    bundle.putString("FunctionType", "EventManager");
                    bundle.putString("FunctionEvent", "AccountManager");
                    bundle.putBundle("Config", new Bundle());
                    AccountsFragment.this.function.loadState(bundle);
                }
            }

        });
        // A user with no account details at all gets no account manager button.
        if (this.userGroup.getAllDetails().size() == 0) {
            this.accountManagerBtn.setVisibility(8);
        }
        this.multiAccountIcon = actionBarView.findViewById(ViewIds.ic_multi_account);
        // Sets only DISPLAY_SHOW_CUSTOM, so the custom view replaces the standard action bar
        // title.
        this.getActionBar().setDisplayOptions(16);
        this.getActionBar().setCustomView(actionBarView);
        return actionBarView;
    }

    /**
     * Loads the icon for a trading row under "order" plus the given code; getChildView passes the
     * 1-based row number.
     */
    protected void reportOrderEvent(String homeCode, ImageLoader.ImageViewHolder holder) {
        this.listItemCache.setImageAsync("order" + homeCode, holder.imageView);
    }

    /**
     * Posts message 7 (msgAlert) so the alert is built on the handler's thread. The type argument
     * is not read.
     */
    protected void sendAlertMessage(String type, String alertMsg) {
        this.messageHandler.sendMessage(this.messageHandler.obtainMessage(7, alertMsg));
    }

    /**
     * Lists subAccountNames, while itemClickListener reads subAccountCodes and userDetails by the
     * same position. The dialog is kept in optionsDialog so the listener can dismiss it after a
     * pick.
     */
    protected void showAccountSelector() {
        DratetoDialog2.Builder builder = new DratetoDialog2.Builder(this.activity);
        if(ACCInfo.getInstance().isCustomFontEnabled()) {
            builder.setUseCustomFont(true);
        }
        builder.setTitle("\u8acb\u9078\u64c7");
        builder.setItems(this.subAccountNames, this.itemClickListener);
        this.optionsDialog = (DratetoDialog2)builder.create();
        this.optionsDialog.show();
    }

    /**
     * Builds the event bundle shape used throughout this class: FunctionType "EventManager", the
     * given FunctionEvent, and an empty Config bundle.
     */
    private Bundle createEventBundle(String eventName)
    {
        Bundle bundle = new Bundle();
        bundle.putString("FunctionType", "EventManager");
        bundle.putString("FunctionEvent", eventName);
        bundle.putBundle("Config", new Bundle());

        return bundle;
    }

    private String[][] filterHiddenMenus(String[][] menuItems)
    {
        String[] hiddenKeys = {"@SKIS", "@MLSBB", "@FTSINC", "@HOSOPTDAA"};
        int count = 0;
        for (int i = 0; i < menuItems.length; i++)
        {
            count++;
            for (int j = 0; j < hiddenKeys.length; j++)
            {
                if (menuItems[i][1].equals(hiddenKeys[j]))
                {
                    count--;
                }
            }
        }
        if (count == menuItems.length)
        {
            return menuItems;
        }
        String[][] newItems = new String[count][];
        int index = 0;
        for (int i = 0; i < menuItems.length; i++)
        {
            String key = menuItems[i][1];
            for (int j = 0; j < hiddenKeys.length; j++)
            {
                if (key.equals(hiddenKeys[j]))
                {
                    // Blanking the key marks the row as hidden for the check below; rows whose own
                    // code is already empty are dropped the same way.
                    key = "";
                    break;
                }
            }
            if (!key.equals(""))
            {
                newItems[index++] = menuItems[i];
            }
        }
        return newItems;
    }

    /**
     * Shortcut for an item that needs an account but no single-account check.
     */
    private void addMenuItem(String type, ImageLoader.ImageViewHolder holder, ArrayList<String> menuNames, String target, String name, String command, Bundle bundle)
    {
        addMenuItemFull(type, holder, menuNames, target, name, command, bundle, true, false);
    }

    /**
     * Same as addMenuItem, but needTelegram decides whether OrderClickListener also runs the
     * hasSingleSubAccount check.
     */
    private void addMenuItemWithFlag(String type, ImageLoader.ImageViewHolder holder, ArrayList<String> menuNames, String target, String name, String command, Bundle bundle, boolean needTelegram)
    {
        addMenuItemFull(type, holder, menuNames, target, name, command, bundle, true, needTelegram);
    }

    /**
     * Serves both passes over the menu. With a holder and a target equal to this name, it binds
     * the row's click to an OrderClickListener. Otherwise it appends the name to menuNames unless
     * it is already there, so building the menu again never duplicates names.
     */
    private void addMenuItemFull(String type, ImageLoader.ImageViewHolder holder, ArrayList<String> menuNames, String target, String name, String command, Bundle bundle, boolean requireAccount, boolean needTelegram)
    {
        if ((holder != null) && target.equals(name))
        {
            OrderClickListener listener = new OrderClickListener(type, bundle, requireAccount, needTelegram);
            if (TextUtils.isEmpty(command))
            {
                // An empty command becomes "W9999" before it is passed on as the row id.
                command = "W9999";
            }
            bindMenuItem(name, command, listener, holder);
        }
        else if (!menuNames.contains(name))
        {
            menuNames.add(name);
        }
    }

    /**
     * Opens the screen for one trading item. A missing account of the item's type raises the
     * no-account alert when requireAccount is set. With needTelegram set, hasSingleSubAccount may
     * show its message and stop the event.
     */
    class OrderClickListener implements View.OnClickListener
    {
        String type;
        Bundle bundle;
        boolean requireAccount;
        boolean needTelegram;

        public OrderClickListener(String orderType, Bundle eventBundle, boolean requireAccount, boolean needTelegram)
        {
            this.type = orderType;
            this.bundle = eventBundle;
            this.requireAccount = requireAccount;
            this.needTelegram = needTelegram;
        }

        @Override
        public void onClick(View v)
        {
            boolean hasAccount = AccountHelper.hasAccount(type);
            if (requireAccount && !hasAccount)
            {
                sendAlertMessage(type, ACCInfo.getMessage("NO_ACCOUNT_ERROR_MESSAGE"));
            }
            else if (!needTelegram || !hasSingleSubAccount(bundle))
            {
                executeBundleEvent(bundle);
            }
        }
    }

    /**
     * Looks for the exact entry "MENU_I26" in the comma-separated MENU_Code setting. Entries are
     * not trimmed, so "MENU_A, MENU_I26" yields " MENU_I26" and does not match. A missing setting
     * returns false.
     */
    private boolean hasMenuI26()
    {
        String menuCode = null;
        if (settingProps.getProperty("MENU_Code") != null)
        {
            menuCode = settingProps.getProperty("MENU_Code");
        }
        String[] tmp = null;
        if (menuCode != null)
        {
            tmp = menuCode.split(",");
        }
        if (tmp == null || tmp.length == 0)
        {
            return false;
        }
        for (String n:tmp)
        {

            if (n.equals("MENU_I26"))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Shows a server message as HTML. OK expands the linked command with an empty parameter map
     * and runs it through onSubCommand, which needs currentParameter already set by a menu tap.
     */
    private void showAlertDialog(String message, final String command)
    {
        new AlertDialog.Builder(activity)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(ACCInfo.getMessage("MSG_NOTIFICATION"))
                .setMessage(Html.fromHtml(message))
                .setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        String detailCmd = accountsManager.processCommand2(command, new HashMap<String, String>());
                        onSubCommand(null, detailCmd);
                    }
                })
                .show();
    }

    /**
     * Click handler for trade-group rows from the menu helper. Codes starting with "%" open a
     * sub-menu dialog under key 100250. Any other code becomes a detail parameter "code=command",
     * marked as a list with query kind "1", and is then executed through accountsManager.
     */
    private class MenuItemClickListener implements View.OnClickListener
    {
        AccountMenuHelper.MenuItem menuItem;
        int position;

        protected MenuItemClickListener(AccountMenuHelper.MenuItem menuItem, int pos)
        {
            this.menuItem = menuItem;
            this.position = pos;
        }

        @Override
        public void onClick(View v)
        {
            String itemCmd = menuItem.itemCommand;
            String itemCode = menuItem.itemCommandCode;
            if (itemCode.startsWith("%"))
            {
                account.dialog.AccountDialog.create((IFunction) activity).openWithKey("AccountsV2", 100250, itemCode);
            }
            else
            {
                currentParameter = new AccountsDetail.Parameter(itemCode + "=" + itemCmd);
                currentParameter.isTlist = true;
                currentParameter.pageTitleText = menuItem.itemName;
                currentParameter.funcSelectIndex = position;
                currentParameter.menuItem = menuItem;
                // The function list is looked up by the item's menu type in the shared accounts
                // object, not in cachedMenus.
                currentParameter.funcList = UserGroup.getInstance().getACO().getListByName(menuItem.menuType);
                currentParameter.queryKind = "1";
                accountsManager.executeCommand(itemCode, itemCmd, null, null);
            }
        }
    }

    /**
     * Maps a tab title to its account type. A title that matches none of the branches leaves
     * accountType unchanged, but the header is still refreshed.
     */
    private void setAccountTypeFromName(String selectedTabTitle)
    {
        if (selectedTabTitle.equals("\u8b49\u5238"))
        {
            this.accountType = 0;
        }
        else if (selectedTabTitle.equals("\u671f\u6b0a"))
        {
            this.accountType = 1;
        }
        else if (selectedTabTitle.equals(AccountHelper.groupListCode))
        {
            this.accountType = 2;
        }
        else if (selectedTabTitle.equals(AccountHelper.electronicListCode))
        {
            this.accountType = 3;
        }
        else if (selectedTabTitle.equals("\u57fa\u91d1"))
        {
            this.accountType = 6;
        }
        updateHeader();
    }

    /**
     * Opens a full-screen dialog whose WebView posts data[4], encoded as UTF-8, to the URL in
     * data[3], so data must hold at least five entries. The back key steps through the WebView
     * history instead of closing the dialog while there is history.
     */
    private void showWebDialog(final String[] data)
    {
        final Dialog dialog = new Dialog(activity, ResStyle.Dialog_Fullscreen);

        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(LayoutIds.account_web_view_dialog, null);
        Button button = (Button) view.findViewById(ViewIds.close_btn);
        button.setBackgroundResource(DrawableRes.phn_btn_selector_transparent);
        button.setTextColor(Color.WHITE);
        button.setText("  " + ACCInfo.getMessage("BACK") + "  ");
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });
        final WebView webView = (WebView) view.findViewById(ViewIds.url_webview);
        webView.postUrl(data[3], EncodingUtils.getBytes(data[4], "UTF-8"));
        dialog.setContentView(view);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
        {
            @Override
            public boolean onKey(DialogInterface dialog1, int keyCode, KeyEvent event)
            {
                // Only the key-up of BACK is handled, so each press is processed once; anything
                // else falls through to the dialog's default handling.
                if (keyCode != KeyEvent.KEYCODE_BACK || event.getAction() != KeyEvent.ACTION_UP)
                {
                    return false;
                }
                if (webView.canGoBack())
                {
                    WebBackForwardList mWebBackForwardList = webView.copyBackForwardList();
                    // At history index 1, if the WebView is on the first posted URL the key is
                    // consumed. If not, the form is posted again and the history cleared, so the
                    // user returns to a fresh start page rather than to an earlier entry.
                    if (mWebBackForwardList.getCurrentIndex() == 1)
                    {
                        String url = webView.getUrl();
                        if (url.equals(data[3]))
                        {
                            return true;
                        }
                        else
                        {
                            webView.postUrl(data[3], EncodingUtils.getBytes(data[4], "UTF-8"));
                            webView.clearHistory();
                            return true;
                        }
                    }
                    else if (mWebBackForwardList.getCurrentIndex() == 0)
                    {
                        return true;
                    }
                    webView.goBack();
                    // Returning true after goBack keeps the dialog open.
                    return true;
                }
                // With no history left, false lets the dialog's default back handling run.
                return false;
            }
        });
        dialog.show();
    }

    /**
     * Parsed parts of the last confirm message. showConfirmDialog resets them on each call.
     */
    private String positiveLabel;
    private String negativeLabel;
    private String positiveAction;
    private String negativeAction;
    private void showConfirmDialog(final AccountsObject object)
    {
        positiveLabel = null;
        negativeLabel = null;
        positiveAction = null;
        negativeAction = null;
        // format: message:positiveLabel,positiveAction;negativeLabel,negativeAction
        String[] inputList = object.getDlg()[0].split(":");
        String message = inputList[0];
        if (inputList.length > 1)
        {
            inputList = inputList[1].split(";");
            String[] sub1 = inputList[0].split(",");
            positiveLabel = sub1[0];
            if (sub1.length > 1)
            {
                positiveAction = sub1[1];
            }
            if (inputList.length > 1)
            {
                inputList = inputList[1].split(",");
                negativeLabel = inputList[0];
                if (inputList.length > 1)
                {
                    negativeAction = inputList[1];
                }
            }
        }
        // The actions are copied to final locals so each button keeps the action from this call
        // even if a later call overwrites the fields.
        final String confirmPositiveAction = positiveAction;
        final String confirmNegativeAction = negativeAction;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle("\u78ba\u8a8d\u8a0a\u606f").setMessage(message);
        // The positive label is null only when the text has no ":" part, in which case
        // positiveAction is null too, so the fixed default label is used.
        if (positiveLabel == null)
        {
            positiveLabel = !TextUtils.isEmpty(positiveAction) ? positiveAction : "\u78ba\u5b9a";
        }
        builder.setPositiveButton(positiveLabel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                handleConfirmAction(object, which, confirmPositiveAction);
            }
        });
        // The negative button appears only when the text gives a label for it.
        if (!TextUtils.isEmpty(negativeLabel))
        {
            builder.setNegativeButton(negativeLabel, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    handleConfirmAction(object, which, confirmNegativeAction);
                }
            });
        }
        builder.show();
    }

    /**
     * Routes every account reply. Non-zero peter or gateway codes go to handleResponseError.
     * Replies that need views are posted to messageHandler instead of being handled here.
     */
    @Override
    public void onTelegramReceived(TPTelegramData tpTelegramData)
    {
        if (tpTelegramData.peterCode == 0 && tpTelegramData.gatewayCode == 0)
        {
            // For one specific broker id, WJIP replies carry a JSON collection and go straight to
            // the JSON detail page (message 2). A null collection is dropped without a message.
            if (accInfo.getBrokerId().equals("CAP") && tpTelegramData.funcID.equals("WJIP"))
            {
                JSONCollection result = (JSONCollection) tpTelegramData.tp;
                if (result == null)
                {
                    return;
                }
                this.messageHandler.sendMessage(this.messageHandler.obtainMessage(2, result));
            }
            else
            {
                AccountsObject result = (AccountsObject) tpTelegramData.tp;
                if (result == null)
                {
                    handleResponseError(tpTelegramData.message);
                    return;
                }

                // A reply message with an action key starting with "@" opens an alert whose OK
                // runs the linked command (message 5). An action that does not start with "@"
                // shows nothing here. With no action the message is shown (message 3), and W8001
                // and WBNK replies stop after that.
                if (!TextUtils.isEmpty(result.getMsg()))
                {
                    if (result.getMsgAct() != null)
                    {
                        if (result.getMsgAct().startsWith("@"))
                        {
                            String key = result.getMsgAct();
                            String cmd = result.getLinkFunc().get(key);
                            CommandRequest request = new CommandRequest(result.getMsg(), cmd);
                            this.messageHandler.sendMessage(this.messageHandler.obtainMessage(5, request));
                            function.onStop2();
                        }
                    }
                    else
                    {
                        this.messageHandler.sendMessage(this.messageHandler.obtainMessage(3, result.getMsg()));
                        function.onStop2();
                        if (tpTelegramData.parse_funcID.startsWith("W8001") || tpTelegramData.parse_funcID.startsWith("WBNK"))
                        {
                            return;
                        }
                    }
                }

                // W3333 replies, and WKYC replies for one specific broker id, always open as a web
                // page (message 4) and skip the checks below.
                if (tpTelegramData.parse_funcID.startsWith("W3333") || (this.accInfo.getBrokerId().equals("MEGA") && tpTelegramData.parse_funcID.startsWith("WKYC")))
                {
                    function.onStop2();
                    Message message = new Message();
                    message.what = 4;
                    message.obj = result;
                    this.messageHandler.sendMessage(message);
                    return;
                }
                // These checks are independent, so one reply can post several messages. For
                // example, a reply with HTML and a dialog text opens the detail page and also the
                // confirm dialog. A URL opens a web page only when there is no HTML.
                if (!TextUtils.isEmpty(result.getHtml()))
                {
                    this.messageHandler.sendMessage(this.messageHandler.obtainMessage(1, result));
                }
                if (!TextUtils.isEmpty(result.getUrl()) && TextUtils.isEmpty(result.getHtml()))
                {
                    this.messageHandler.sendMessage(this.messageHandler.obtainMessage(4, result));
                }
                if (result.getDlg() != null && result.getDlg().length != 0 && !TextUtils.isEmpty(result.getDlg()[0]))
                {
                    this.messageHandler.sendMessage(this.messageHandler.obtainMessage(17, result));
                }
            }
        }
        else
        {
            handleResponseError(tpTelegramData.message);
        }
    }

    /**
     * Wraps the dialog in runOnUiThread because telegram callbacks may run off the UI thread.
     */
    private void showErrorMessage(final String msg) {
        this.activity.runOnUiThread(new Runnable(){

            @Override
            public void run() {
                DialogHelper.createMessageDialog(AccountsFragment.this.activity, msg).show();
            }

        });
    }

    @Override
    public void onError(final String errorMessage) {
        this.showErrorMessage(errorMessage);
    }

    // replaces the character right after "UST=" with the current US stock mode
    public static String appendUst(String cmd)
    {
        // Only the first "UST=" is used, and at least one character must follow it. Example:
        // "A=1&UST=0&B=2" with usStockMode M gives "A=1&UST=M&B=2".
        String ust = cmd.substring(0, cmd.indexOf("UST=") + 4) + CommonInfo.usStockMode + cmd.substring(cmd.indexOf("UST=") + 5, cmd.length());
        return ust;
    }

    /**
     * Passes a linked command to a new AccountWebController. The text inside a leading "[...]" or
     * "{...}" becomes the first argument (for example "[ABC]rest" gives "ABC"); a command without
     * a bracket gives null. The full command is always passed too. Results come back through
     * AccountCallback.
     */
    private void sendForwardRequest(String cmd)
    {
        String tmpCmd = null;
        if (cmd.startsWith("[") || cmd.startsWith("{"))
        {
            if (cmd.startsWith("["))
            {
                tmpCmd = cmd.substring(cmd.indexOf("[") + 1, cmd.indexOf("]"));
            }
            else
            {
                tmpCmd = cmd.substring(cmd.indexOf("{") + 1, cmd.indexOf("}"));
            }
        }
        AccountWebController controller = new AccountWebController(activity, accountVariable, tpLibAdapter.loginHelper, tpLibAdapter);
        controller.setCallback(new AccountCallback(activity, function));
        controller.handleCommand(tmpCmd, cmd);
    }

    @Override
    public void onCancelled(DialogInterface dialog, boolean dialogExists)
    {
    }

    /**
     * Tab clicks and page swipes both end here. The index is saved, the pager is moved and
     * onTabSelected refreshes the type, header, button and saved title.
     */
    private void selectTab(int position)
    {
        this.tabIndex = position;
        tradeUtil.putInt("AccountsV2_TAB", position);
        this.viewPager.setCurrentItem(position);
        this.onTabSelected(this.tabTitles.get(position));
    }

    /**
     * Backs one tab's expandable list. When groupCount is above 1, group 0 holds childCount
     * trading-function names taken from menuNames. Any other group holds the tab's cached account
     * rows, keyed by the tab title held in accountType.
     */
    private class AccountListAdapter extends BaseExpandableListAdapter {
        private int groupCount;
        private String accountType;
        private int childCount;
        private ArrayList<String> menuNames;

        public AccountListAdapter(int groupCount, int childCount, String type, ArrayList<String> menuNames) {
            this.groupCount = groupCount;
            this.accountType = type;
            this.childCount = childCount;
            this.menuNames = menuNames;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return null;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0L;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ImageLoader.ImageViewHolder holder;
            String menuCode;
            String menuName;
            // Holders are created once per inflated row and reused through the view tag.
            if (convertView == null) {
                holder = new ImageLoader.ImageViewHolder();
                convertView = AccountsFragment.this.activity.getLayoutInflater().inflate(LayoutIds.account_list_item, parent, false);
                holder.container = (LinearLayout)convertView.findViewById(ViewIds.frame);
                holder.imageView = (ImageView)convertView.findViewById(ViewIds.imgView);
                holder.subtitleView = (TextView)convertView.findViewById(ViewIds.txtView);
                holder.rootView = convertView.findViewById(ViewIds.divider);
                holder.titleView = (TextView)convertView.findViewById(ViewIds.textview_circle_number);
                convertView.setTag(holder);
            } else {
                holder = (ImageLoader.ImageViewHolder)convertView.getTag();
            }

            // Recycled rows may have been hidden or shown in another mode, so the image, the
            // number view and the size are reset on every bind.
            holder.imageView.setVisibility(0);
            holder.titleView.setVisibility(8);

            holder.imageView.getLayoutParams().width = DisplayUtil.dpToPx(AccountsFragment.this.activity, 40);
            holder.imageView.getLayoutParams().height = DisplayUtil.dpToPx(AccountsFragment.this.activity, 40);

            holder.position = childPosition;

            // Trading rows: addMenuItems is called again with this row's name as the target, so
            // only the matching helper binds a click on the container. The 1-based position is the
            // row code and the icon key.
            if (this.groupCount > 1 && groupPosition == 0) {
                convertView.setVisibility(0);
                // The row itself gets no click here; for trading rows the click lives on the
                // container bound above.
                convertView.setOnClickListener(null);
                menuName = this.menuNames.get(childPosition);
                AccountsFragment.this.addMenuItems(this.accountType, holder, this.menuNames, menuName, childPosition + 1);


                AccountsFragment.this.reportOrderEvent(String.valueOf(childPosition + 1), holder);
            } else {
                menuCode = AccountHelper.getGroupListName(this.accountType);
                List<AccountMenuHelper.MenuItem> itemList = AccountsFragment.this.accountsObject.getAccountMenuHelper().getItemsInGroup(menuCode);
                String[][] cachedRows = AccountsFragment.this.cachedMenus.get(this.accountType);
                // In simple mode a cached list whose length differs from the helper list has been
                // filtered, so positions follow the cached rows and not the helper items.
                if (AccountsFragment.this.accInfo.isSimpleMode() && itemList.size() != cachedRows.length) {
                    menuName = cachedRows[childPosition][0];
                    menuCode = cachedRows[childPosition][1];
                } else {
                    AccountMenuHelper.MenuItem menuItem = itemList.get(childPosition);
                    menuName = menuItem.itemName;
                    menuCode = menuItem.itemCommandCode;
                }
                // In simple mode rows with these codes are hidden, which covers items still read
                // from the helper list when no filtering changed its length.
                if(AccountsFragment.this.accInfo.isSimpleMode() && (menuCode.equals("@SKIS")))
                {
                    convertView.setVisibility(8);
                    return convertView;
                }
                if(AccountsFragment.this.accInfo.isSimpleMode() && (menuCode.equals("@FTSINC")))
                {
                    convertView.setVisibility(8);
                    return convertView;
                }
                convertView.setVisibility(0);
                // A recycled trading row may carry a container click, so it is cleared and the
                // click for account rows is set on the whole row instead.
                holder.container.setOnClickListener(null);
                holder.container.setClickable(false);
                // The icon number counts past the trading rows. Example: with 3 trading names,
                // account row 0 uses key "trade4".
                AccountsFragment.this.bindItemView(holder, this.menuNames.size() + childPosition + 1, childPosition);
                DisplayUtil.setScaledText(holder.subtitleView, menuName.trim(), AccountsFragment.this.screenWidth, AccountsFragment.this.textSize);
                convertView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // A tap does nothing while the login dialog is busy. It needs a network
                        // and a live "p" connection, and checkAccountListNotEmpty must allow the
                        // tab, before openMenuItem runs.
                        if (TPLoginDialog.isBusy()) {
                            return;
                        }
                        if (PrefStore.isNetworkAvailable(AccountsFragment.this.activity)) {
                            if (!NetworkManager.getInstance().isConnected("p")) {
                                AccountsFragment.this.showErrorMessage(ACCInfo.getMessageOrDefault("TP_ DISCONNECT_ERR_MSG", "\u8207\u5e33\u52d9\u4e3b\u6a5f\u65b7\u7dda\u4e2d\uff0c\u8acb\u91cd\u65b0\u9023\u7dda"));
                                return;
                            }
                            if (AccountsFragment.this.checkAccountListNotEmpty(accountType)) {
                                AccountsFragment.this.openMenuItem(childPosition, accountType);
                            }
                        } else {
                            Toast.makeText(AccountsFragment.this.activity, "\u7121\u53ef\u7528\u7db2\u8def\u6216\u4ea4\u6613\u4e3b\u6a5f\u9023\u7dda\u7570\u5e38\uff0c\u66ab\u6642\u7121\u6cd5\u4f7f\u7528\u5e33\u52d9\u529f\u80fd\u3002", 1).show();
                        }
                    }

                });
            }
            return convertView;
        }

        /**
         * A tab with no cached rows shows an empty account group instead of failing.
         */
        @Override
        public int getChildrenCount(int groupPosition) {
            if (this.groupCount > 1 && groupPosition == 0) {
                return this.childCount;
            }
            return AccountsFragment.this.cachedMenus.get(this.accountType) != null ? AccountsFragment.this.cachedMenus.get(this.accountType).length : 0;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return null;
        }

        @Override
        public int getGroupCount() {
            return this.groupCount;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0L;
        }

        /**
         * Builds a fresh header view on each call, with different background colours for the
         * trading and account groups. Group 0 only gets the trading title when there are two
         * groups.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            TextView mainTitleView = new TextView(AccountsFragment.this.activity);
            mainTitleView.setTextColor(-1);
            if (this.groupCount > 1 && groupPosition == 0) {
                mainTitleView.setBackgroundColor(-16764343);
                mainTitleView.setPadding(10, 10, 0, 10);
                DisplayUtil.setScaledText(mainTitleView, "\u4ea4\u6613\u529f\u80fd", (int)DisplayUtil.getScreenWidth(AccountsFragment.this.activity), DisplayUtil.dpToPx(AccountsFragment.this.activity, 18));
            } else {
                mainTitleView.setBackgroundColor(-12378368);
                mainTitleView.setPadding(10, 10, 0, 10);
                DisplayUtil.setScaledText(mainTitleView, "\u5e33\u52d9", (int)DisplayUtil.getScreenWidth(AccountsFragment.this.activity), DisplayUtil.dpToPx(AccountsFragment.this.activity, 18));
            }
            return mainTitleView;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        /**
         * Children are never selectable; taps are handled by listeners set on the row views in
         * getChildView.
         */
        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }
    }

    /**
     * The action bar is built first because selectTab at the end calls updateHeader, which needs
     * the header views and the bar width. Tabs are rebuilt into new lists each time the view is
     * created.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle)
    {
        super.onCreateView(inflater, container, bundle);
        this.function.setCancelable(true);
        this.screenWidth = (int)DisplayUtil.getScreenWidth(activity);
        this.textSize = DisplayUtil.dpToPx(activity, 18);
        this.actionBarView = this.createActionBar(inflater, container, bundle);
        View view = inflater.inflate(LayoutIds.fragment_accounts, container, false);
        this.viewPager = (ViewPager) view.findViewById(ViewIds.viewpager);
        this.views = new ArrayList<View>();
        this.tabTitles = new ArrayList<String>();
        this.cachedMenus = new Hashtable<String, String[][]>();
        this.buildTabs();

        this.pagerAdapter = new TabPagerAdapter(views, tabTitles);
        this.viewPager.setAdapter(this.pagerAdapter);

        final PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) view.findViewById(ViewIds.tabs);
        tabs.setOnTabListener(new PagerSlidingTabStrip.OnTabListener()
        {
            @Override
            public void onTabClick(int position)
            {
                PrefStore.hideKeyboard(activity);
                selectTab(position);
            }
        });
        tabs.setViewPager(viewPager);
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {}

            @Override
            public void onPageSelected(int position) {
                PrefStore.hideKeyboard(activity);
                selectTab(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
        });
        this.selectTab(this.tabIndex);
        return view;
    }

    /**
     * Pages are the views buildTabs already made, in the same list the fragment holds.
     * Instantiating adds the stored view to the container and destroying removes it, so nothing is
     * inflated here.
     */
    private class TabPagerAdapter extends PagerAdapter
    {
        private ArrayList<View> views;
        private ArrayList<String> titles;

        public TabPagerAdapter(ArrayList<View> views, ArrayList<String> titles)
        {
            this.views = views;
            this.titles = titles;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            container.removeView(this.views.get(position));
        }

        @Override
        public int getCount()
        {
            if (views == null)
            {
                return 0;
            }
            return this.views.size();
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            return this.titles.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            container.addView(this.views.get(position), 0);
            return this.views.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            return view == object;
        }
    }


    /**
     * Clears the pending query data and hides the progress indicator on every error. A message is
     * shown only when there is text.
     */
    protected void handleResponseError(String msg) {
        this.userGroup.getQueryData().clear();
        this.tpLibAdapter.loginHelper.hideProgress();
        if (!TextUtils.isEmpty(msg)) {
            this.showErrorMessage(msg);
        }
    }



    /**
     * Builds up to five tabs in a fixed order. Each present list adds its cached rows, its page
     * and its title in that order, so position i in views and tabTitles is the same tab. The group
     * and electronic tabs are left out in simple mode, and the other lists are filtered in simple
     * mode or merged with extra items otherwise.
     */
    protected void buildTabs()
    {
        // Falls back to the shared accounts object when none was set in onCreate.
        if (accountsObject == null)
        {
            DebugLog.log("AccountsObject instance is NULL ==> " + userGroup.getACO());
            accountsObject = userGroup.getACO();
        }

        if (accountsObject.getList() != null)
        {
            if(accInfo.isSimpleMode()){
                cachedMenus.put("\u8b49\u5238", this.filterHiddenMenus(accountsObject.getList()));
            }else {
                cachedMenus.put("\u8b49\u5238", accountsObject.getList());
                mergeMenuItems("\u8b49\u5238", cachedMenus, "LIST");
            }

            views.add(this.createAccountListView("\u8b49\u5238"));

            tabTitles.add("\u8b49\u5238");
        }

        if(accountsObject.getFoList() != null)
        {
            if(accInfo.isSimpleMode())
            {
                cachedMenus.put("\u671f\u6b0a", this.filterHiddenMenus(accountsObject.getFoList()));
            }
            else
            {
                cachedMenus.put("\u671f\u6b0a", accountsObject.getFoList());
                mergeMenuItems("\u671f\u6b0a", cachedMenus, "FOLIST");
            }

            views.add(this.createAccountListView("\u671f\u6b0a"));
            tabTitles.add("\u671f\u6b0a");
        }

        if (accountsObject.getGList() != null && !(accInfo.isSimpleMode()))
        {

            if(accInfo.isSimpleMode()){
                cachedMenus.put(AccountHelper.groupListCode, this.filterHiddenMenus(accountsObject.getGList()));
            }else {
                cachedMenus.put(AccountHelper.groupListCode, accountsObject.getGList());
                mergeMenuItems(AccountHelper.groupListCode, cachedMenus, "GLIST");
            }

            views.add(this.createAccountListView(AccountHelper.groupListCode));

            tabTitles.add(AccountHelper.groupListCode);
        }
        if (accountsObject.getEList() != null && !(accInfo.isSimpleMode()))
        {

            if(accInfo.isSimpleMode()){
                cachedMenus.put(AccountHelper.electronicListCode, this.filterHiddenMenus(accountsObject.getEList()));
            }else {
                cachedMenus.put(AccountHelper.electronicListCode, accountsObject.getEList());
                mergeMenuItems(AccountHelper.electronicListCode, cachedMenus, "ELIST");
            }

            views.add(this.createAccountListView(AccountHelper.electronicListCode));

            tabTitles.add(AccountHelper.electronicListCode);
        }

        if(accountsObject.getIList() != null)
        {
            if(accInfo.isSimpleMode())
            {
                cachedMenus.put("\u57fa\u91d1", this.filterHiddenMenus(accountsObject.getIList()));
            }
            else
            {
                cachedMenus.put("\u57fa\u91d1", accountsObject.getIList());
                mergeMenuItems("\u57fa\u91d1", cachedMenus, "ILIST");
            }

            views.add(this.createAccountListView("\u57fa\u91d1"));
            tabTitles.add("\u57fa\u91d1");
        }

        // The saved tab index may come from a session with more tabs, so it is clamped to the
        // first tab.
        if (tabIndex >= this.tabTitles.size()) tabIndex = 0;
    }

    /**
     * Adds a subclass's extra items after the cached rows of a tab. Helper items for the named
     * group plus extras are counted; when that total differs from the cached length, a new array
     * of the total size is built. Example: 4 cached rows, 4 helper items and 2 extras give a 6-row
     * array, 4 base rows followed by 2 extras.
     */
    protected void mergeMenuItems(String type, Hashtable<String, String[][]> menuItems, String name) {
        List accountItemList = this.accountsObject.getAccountMenuHelper().getItemsInGroup(name);
        List<AccountMenuHelper.MenuItem> extraItemList = this.getExtraMenuItems(type);
        String[][] menuItemArray = menuItems.get(type);
        if (extraItemList != null && !extraItemList.isEmpty()) {
            accountItemList.addAll(extraItemList);
        }
        if (accountItemList.size() != menuItemArray.length) {
            // Array.newInstance with dimensions [size, 3] creates every row as a String[3] of
            // nulls. The copy loop then replaces the leading rows by reference.
            String[][] mergedArray = (String[][])Array.newInstance(String.class, new int[]{accountItemList.size(), 3});
            int defineSize = menuItemArray.length;
            // Base rows are copied first. The extra items below are then written after them.
            for (int i = 0; i < menuItemArray.length; ++i) {
                mergedArray[i] = menuItemArray[i];
            }
            Iterator<AccountMenuHelper.MenuItem> iterator = extraItemList != null ? extraItemList.iterator() : new ArrayList<AccountMenuHelper.MenuItem>().iterator();
            while (iterator.hasNext()) {
                AccountMenuHelper.MenuItem item = iterator.next();
                mergedArray[defineSize] = new String[]{item.itemName, item.itemCommandCode, item.itemCommand};
                ++defineSize;
            }
            menuItems.put(type, mergedArray);
        }
    }

    /**
     * Adds the odd-lot order item for the tab mapped to type 0 when odd-lot trading is enabled,
     * then each item of the tab's trade-list group. In the binding pass, the item whose name
     * equals the target gets its click; other names are appended only if missing.
     */
    protected void addOddLotMenu(final String accountType, ImageLoader.ImageViewHolder holder, ArrayList<String> menuNames, String target)
    {
        String name = AccountHelper.getTradeListName(accountType);
        if ((AccountsFragment.this.accInfo.isOddLotEnabled()) && (accountType.equals("\u8b49\u5238")))
        {
            String nameOddLot = AppConfigHelper.getMessages(activity).getProperty("ODDLOT_ORDER");
            String code = "";
            // The odd-lot code is the 1-based position of its name in menuNames; if the name
            // appears more than once, the last position is used.
            for (int i = 0; i < menuNames.size(); i++) {
                if (nameOddLot.equals(menuNames.get(i))) {
                    code = String.valueOf(i + 1);
                }
            }
            if ((holder != null) && target.equals(nameOddLot))
            {
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The no-account alert goes through message 7 instead of opening the
                        // odd-lot screen.
                        if (!AccountHelper.hasAccount(accountType))
                        {
                            messageHandler.sendMessage(messageHandler.obtainMessage(7, ACCInfo.getMessage("NO_ACCOUNT_ERROR_MESSAGE")));
                        }
                        else
                        {
                            Bundle bundle = new Bundle();
                            bundle.putString("FunctionType", "EventManager");
                            bundle.putString("FunctionEvent", "ODDLOT_Order");
                            bundle.putBundle("Config", new Bundle());
                            function.loadState(bundle);
                        }
                    }
                };
                bindMenuItem(nameOddLot, code, listener, holder);
            } else if (!menuNames.contains(target)) {
                menuNames.add(nameOddLot);
            }
        }
        if (name != null) {
            List<AccountMenuHelper.MenuItem> tradeItems = this.accountsObject.getAccountMenuHelper().getItemsInGroup(name);
            if (tradeItems != null && !tradeItems.isEmpty()) {
                for (int i = 0; i < tradeItems.size(); ++i) {
                    AccountMenuHelper.MenuItem tradeItem = tradeItems.get(i);
                    String itemName = tradeItem.itemName;
                    // Once the target item is bound the loop stops, so later items are not checked
                    // for that row.
                    if (holder != null && target.equals(itemName)) {
                        this.bindMenuItemClick(tradeItem, i, holder);
                        break;
                    }
                    if (menuNames.contains(itemName)) continue;
                    menuNames.add(itemName);
                }
            }
        }
    }

    /**
     * Binds a trade-list item to a MenuItemClickListener with its position. The label is set only
     * when the accounts object has a list for the item's menu type.
     */
    protected void bindMenuItemClick(AccountMenuHelper.MenuItem menuItem, int position, ImageLoader.ImageViewHolder holder) {
        String menuText = menuItem.itemName;
        if (this.accountsObject.getListByName(menuItem.menuType) != null) {
            DisplayUtil.setScaledText(holder.subtitleView, menuText, (int)DisplayUtil.getScreenWidth(this.activity), DisplayUtil.dpToPx(this.activity, 18));
        }
        holder.container.setOnClickListener(new MenuItemClickListener(menuItem, position));
    }

    /**
     * Adds the overseas option order only for the electronic tab and only when MENU_Code contains
     * MENU_I204. With showLimit on it opens the option event; otherwise the plain order event
     * opens with OverSeasOptionOrder set in its Config.
     */
    protected void addOverseasOptionMenu(String accountType, ImageLoader.ImageViewHolder holder, ArrayList<String> menuNames, String target)
    {
        if ((accountType.equals(AccountHelper.electronicListCode)) &&
                (AppConfigHelper.getConfig(activity).getProperty("MENU_Code").contains("MENU_I204")))
        {
            Bundle bundle = new Bundle();
            bundle.putString("FunctionType", "EventManager");
            Bundle config = new Bundle();
            if (CommonInfo.showLimit)
            {
                bundle.putString("FunctionEvent", "EO_Order_Option");
            }
            else
            {
                bundle.putString("FunctionEvent", "EO_Order");
                config.putBoolean("OverSeasOptionOrder", true);
            }
            bundle.putBundle("Config", config);
            addMenuItemWithFlag(accountType, holder, menuNames, target, "海外選擇權下單", "Option", bundle, true);
        }
    }

    /**
     * Adds the option order and any enabled stop, touch, futures-condition and option-condition
     * orders to the tab mapped to type 1. The calls run in a fixed order, and that order becomes
     * the order of the rows.
     */
    protected void addOptionMenus(String accountType, ImageLoader.ImageViewHolder holder, ArrayList<String> menuNames, String target) {

        if (accountType.equals("\u671f\u6b0a"))
        {
            Bundle bundle = createEventBundle("FO_Order_Option");
            addMenuItem(accountType, holder, menuNames, target, ACCInfo.getMessageOrDefault("OPTIONS_ORDER", "\u9078\u64c7\u6b0a\u4e0b\u55ae"), "Option", bundle);

            // 停損單
            if (accInfo.isStopOrderEnabled())
            {
                bundle = createEventBundle("FO_Order_Stop");
                // For one specific broker id the stop order does not require an account of this
                // type; every other broker does.
                addMenuItemFull(accountType, holder, menuNames, target, ACCInfo.getMessageOrDefault("FO_ORDER_STOP", "\u671f\u6b0a\u505c\u640d\u4e0b\u55ae"), "StopOrder", bundle, !(ACCInfo.getInstance().getBrokerId().equals("PSC")), true);
            }
            if (accInfo.isFoTouchOrderEnabled())
            {
                bundle = createEventBundle("FO_Order_Touch");
                addMenuItemWithFlag(accountType, holder, menuNames, target, ACCInfo.getMessageOrDefault("FO_ORDER_TOUCH", "\u671f\u6b0a\u689d\u4ef6\u4e0b\u55ae"), "ConditionOrder", bundle, true);
            }
            if(accInfo.isFuturesTouchOrderEnabled())
            {
                bundle = createEventBundle("FO_Order_Touch_Futures");
                addMenuItemWithFlag(accountType, holder, menuNames, target, ACCInfo.getMessageOrDefault("FUTURES_CONDITION_ORDER", "\u671f\u8ca8\u689d\u4ef6\u4e0b\u55ae"), "W1001", bundle, true);
            }
            if(accInfo.isOptionTouchOrderEnabled())
            {
                bundle = createEventBundle("FO_Order_Touch_Option");
                addMenuItemWithFlag(accountType, holder, menuNames, target, ACCInfo.getMessageOrDefault("FUTURES_CONDITION_ORDER", "\u9078\u64c7\u6b0a\u689d\u4ef6\u4e0b\u55ae"), "Option", bundle, true);
            }
        }
    }

    /**
     * Adds fast-order items when Properties marks the session secure. The type-0, type-2 and
     * electronic tabs each add at most one item through the shared bundle, and only when their
     * market bit is enabled. The type-1 tab adds separate futures and options items directly and
     * then returns, because support stays false.
     */
    protected void addSeldaRexMenus(String accountType, ImageLoader.ImageViewHolder holder, final ArrayList<String> menuNames, String target)
    {
        if (!(Properties.getInstance().secure))
        {
            return ;
        }
        Bundle bundle = new Bundle();
        bundle.putString("FunctionType", "EventManager");
        boolean support = false;
        Bundle config = new Bundle();
        String name = null;
        String code = null;
        if ((accountType.equals("\u8b49\u5238")) && (isSeldaRexEnabled(SeldaRexMarket.STOCK)))
        {
            support = true;
            name = ACCInfo.getInstance().getMessageOrDefault("STOCK_SELDAREX_TEXT", accountType + "\u9583\u96fb\u4e0b\u55ae");
            code = "W1001S";
            bundle.putString("FunctionEvent", "StockSeldaRex");
            config.putParcelable("marketType", SeldaRexMarket.STOCK);
        }
        else if (accountType.equals("\u671f\u6b0a"))
        {
            if (isSeldaRexEnabled(SeldaRexMarket.TW_FUTURES))
            {
                Bundle fBundle = new Bundle();
                fBundle.putString("FunctionType", "EventManager");
                fBundle.putString("FunctionEvent", "FuturesSeldaRex");
                Bundle fConfig = new Bundle();
                String fName = ACCInfo.getInstance().getMessageOrDefault("FUTURES_SELDAREX_TEXT", "\u671f\u8ca8\u9583\u96fb\u4e0b\u55ae");
                fConfig.putParcelable("marketType", SeldaRexMarket.TW_FUTURES);
                fBundle.putBundle("Config", fConfig);
                addMenuItem(accountType, holder, menuNames, target, fName, "W1011S", fBundle);
            }
            if (isSeldaRexEnabled(SeldaRexMarket.TW_OPTIONS))
            {
                Bundle oBundle = new Bundle();
                oBundle.putString("FunctionType", "EventManager");
                oBundle.putString("FunctionEvent", "OptionSeldaRex");
                Bundle oConfig = new Bundle();
                String oName = ACCInfo.getInstance().getMessageOrDefault("OPTIONS_SELDAREX_TEXT", "\u9078\u64c7\u6b0a\u9583\u96fb\u4e0b\u55ae");
                oConfig.putParcelable("marketType", SeldaRexMarket.TW_OPTIONS);
                oBundle.putBundle("Config", oConfig);
                addMenuItem(accountType, holder, menuNames, target, oName, "optionSeldaRex", oBundle);
            }
        }
        else if (accountType.equals(AccountHelper.groupListCode) && isSeldaRexEnabled(SeldaRexMarket.OSTOCK))
        {
            support = true;
            name = ACCInfo.getInstance().getMessageOrDefault("OSTOCK_SELDAREX_TEXT", accountType + "\u9583\u96fb\u4e0b\u55ae");
            code = "W1601S";
            bundle.putString("FunctionEvent", "SubBrokerageSeldaRex");
            config.putParcelable("marketType", SeldaRexMarket.OSTOCK);
        }
        else if ( (accountType.equals(AccountHelper.electronicListCode)) && (isSeldaRexEnabled(SeldaRexMarket.OVERSEAS_FUTURES)))
        {
            support = true;
            name = ACCInfo.getInstance().getMessageOrDefault("OVERSEAS_FUTURES_SELDAREX_TEXT", accountType + "\u9583\u96fb\u4e0b\u55ae");
            code = "W1701S";
            bundle.putString("FunctionEvent", "OverSeasSeldaRex");
            config.putParcelable("marketType", SeldaRexMarket.OVERSEAS_FUTURES);
        }
        if (!support)
        {
            return;
        }
        bundle.putBundle("Config", config);
        if (!TextUtils.isEmpty(name))
        {
            addMenuItem(accountType, holder, menuNames, target, name, code, bundle);
        }
    }

    /**
     * Tests the market's bit against the configured mode mask. Example: a market value of 4 with
     * mode 6 gives 4 and is enabled; with mode 2 it gives 0 and is not.
     */
    public static boolean isSeldaRexEnabled(SeldaRexMarket targetMarket)
    {
        int enabled = targetMarket.getValue() & Properties.getInstance().mode;

        return enabled > 0;
    }

    /**
     * Sets the row label scaled to the screen width at 18 dp and puts the listener on the row
     * container.
     */
    protected void bindMenuItem(String name, String id, View.OnClickListener listener, ImageLoader.ImageViewHolder holder)
    {
        DisplayUtil.setScaledText(holder.subtitleView, name, (int)DisplayUtil.getScreenWidth(activity), DisplayUtil.dpToPx(activity, 18));
        holder.container.setOnClickListener(listener);
    }

    /**
     * Shows the loading indicator and records the command on currentParameter, with the UST value
     * replaced when present. The send itself is posted as message 24, where the login helper sends
     * it with this fragment as listener.
     */
    @Override
    public void onSubCommand(String result, String telegramCmd)
    {
        tpLibAdapter.loginHelper.showProgress(ACCInfo.getMessage("A_PAGE_DATA_LOADING"));
        this.currentParameter.telegramCmd = telegramCmd;

        if (!TextUtils.isEmpty(telegramCmd) && telegramCmd.contains("UST="))
        {
            telegramCmd = appendUst(telegramCmd);
            this.currentParameter.telegramCmd = telegramCmd;
        }
        this.messageHandler.sendMessage(this.messageHandler.obtainMessage(24, telegramCmd));
    }

    /**
     * Resolves the tapped account row to a code, command and title, stores them in
     * currentParameter and runs the item. Example: with 4 helper items and 6 cached rows, position
     * 5 comes from cached row 5, one of the extras mergeMenuItems appended. menuItem stays null
     * for rows read from the cache.
     */
    protected void openMenuItem(int position, String type) {
        String name = AccountHelper.getGroupListName(type);
        String command = null;
        String code = null;
        String menuText = null;
        List<AccountMenuHelper.MenuItem> menuItems = this.accountsObject.getAccountMenuHelper().getItemsInGroup(name);
        AccountMenuHelper.MenuItem menuItem = null;
        if (this.accInfo.isSimpleMode() && menuItems.size() != this.cachedMenus.get(type).length) {
            command = this.cachedMenus.get(type)[position][2];
            code = this.cachedMenus.get(type)[position][1];
            menuText = this.cachedMenus.get(type)[position][0];
        } else if (position < menuItems.size()) {
            menuItem = menuItems.get(position);
            command = menuItem.itemCommand;
            code = menuItem.itemCommandCode;
            menuText = menuItem.itemName;
        } else {
            command = this.cachedMenus.get(type)[position][2];
            code = this.cachedMenus.get(type)[position][1];
            menuText = this.cachedMenus.get(type)[position][0];
        }
        this.currentParameter = new AccountsDetail.Parameter(code + "=" + command);
        this.currentParameter.funcSelectIndex = position;
        this.currentParameter.funcList = this.cachedMenus.get(type);
        this.currentParameter.pageTitleText = menuText;
        this.currentParameter.menuItem = menuItem;
        // Commands with a UST parameter need the current US stock mode in both the fragment's
        // variable and the command dialog's variable before they are expanded.
        if (!TextUtils.isEmpty(command) && command.contains("UST=")) {
            this.accountVariable.setUsStockMode(CommonInfo.usStockMode);
            AccountVariable variable = this.accountsManager.getAccountVariable();
            variable.setUsStockMode(CommonInfo.usStockMode);
            this.accountsManager.setAccountVariable(variable);
        }
        // Only rows with an empty command are offered to the skip hook.
        if ("".equals(command) && this.shouldSkipMenuItem(menuText, code)) {
            return;
        }
        this.handleMenuItemClick(code, menuText, command);
    }

    protected boolean shouldSkipMenuItem(String menuText, String menuCode) {
        return false;
    }

    /**
     * The first argument is the item code and the second its display text, as openMenuItem passes
     * them. A "%" code selects the tab "FORWARD_SUB_MENU_SUB" plus the code without "%SUB" (for
     * example "%SUB12" selects "FORWARD_SUB_MENU_SUB12") and then shows its sub-menu. Any other
     * code is sent as an order.
     */
    protected void handleMenuItemClick(String itemName, String url, String command) {
        if (itemName.startsWith("%")) {
            String tmp = itemName.replace("%SUB", "");
            ((IFunction)this.getActivity()).selectTab("FORWARD_SUB_MENU_SUB" + tmp);
            this.showAccountPickerDialog(itemName, url);
        } else {
            this.sendOrder(itemName, url, command);
        }
    }

    /**
     * Arguments are the code, the title and the command. A plain command is expanded with an empty
     * parameter map, kept as telegramCmd and dispatched; a command starting with "[" or "{" goes
     * to executeQueryWithKind instead.
     */
    protected void sendOrder(String itemName, String url, String content) {
        this.currentParameter.setPageSourceCommand(itemName + "=" + content);
        this.currentParameter.pageTitleText = url;
        if (!content.startsWith("[") && !content.startsWith("{")) {
            HashMap<String, String> cmdMap = new HashMap<String, String>();
            this.currentParameter.telegramCmd = this.accountsManager.processCommand2(content, cmdMap);
            this.accountsManager.dispatchSubCommand(this.currentParameter.telegramCmd, true);
        } else {
            this.accountsManager.executeQueryWithKind(itemName, content, null);
        }
    }

    protected void addExtraMenuItems(String type, ImageLoader.ImageViewHolder holder, ArrayList<String> menuNames, String target) {
    }

    /**
     * Builds or binds the trading-function rows for a tab. The main order name is the tab title
     * plus a fixed suffix, blank for the fund tab, or a configured name for the type-1 and
     * electronic tabs. With a holder and a matching target the main row is bound. Otherwise the
     * name is added and the five helpers run in a fixed order, which sets the row order.
     */
    protected void addMenuItems(final String accountType, ImageLoader.ImageViewHolder holder, ArrayList<String> menuNames, String target, int index) {
        String name = "";
        if (!accountType.equals("\u57fa\u91d1")) {
            name = accountType + "\u4e0b\u55ae";
        }
        if (accountType.equals("\u671f\u6b0a")) {
            name = ACCInfo.getInstance().getMessageOrDefault("FUTURES_ORDER_NAME", "\u671f\u8ca8\u4e0b\u55ae");
            if (AppConfigHelper.getMessages(this.activity).containsKey("OPTION_ORDER_NAME")) {
                name = AppConfigHelper.getMessages(this.activity).getProperty("OPTION_ORDER_NAME");
            }
        } else if (accountType.equals(AccountHelper.electronicListCode)) {
            name = ACCInfo.getInstance().getMessageOrDefault("OVERSEA_FUTURES_ORDER_NAME", "\u6d77\u5916\u671f\u8ca8\u4e0b\u55ae");
            // For the electronic tab with showLimit on and an EO_ORDER_FUTURE message, that
            // message wins over the configured overseas option name.
            if (CommonInfo.showLimit && ACCInfo.getInstance().hasMessage("EO_ORDER_FUTURE")) {
                name = ACCInfo.getInstance().getMessage("EO_ORDER_FUTURE");
            } else if (AppConfigHelper.getMessages(this.activity).containsKey("OVERSEA_OPTION_ORDER_NAME")) {
                name = AppConfigHelper.getMessages(this.activity).getProperty("OVERSEA_OPTION_ORDER_NAME");
            }
        }
        if (holder != null && target.equals(name)) {
            String code = String.valueOf(index);
            View.OnClickListener listener = new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    // The event opened depends on the tab; for the electronic tab showLimit
                    // chooses between two order events.
                    if (!AccountHelper.hasAccount(accountType)) {
                        AccountsFragment.this.sendAlertMessage(accountType, ACCInfo.getMessage("NO_ACCOUNT_ERROR_MESSAGE"));
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("FunctionType", "EventManager");
                        if (accountType.equals("\u8b49\u5238")) {
                            bundle.putString("FunctionEvent", "SO_Order");
                        } else if (accountType.equals("\u671f\u6b0a")) {
                            bundle.putString("FunctionEvent", "FO_Order_Future");
                        } else if (accountType.equals(AccountHelper.groupListCode)) {
                            bundle.putString("FunctionEvent", "GO_Order");
                        } else if (accountType.equals(AccountHelper.electronicListCode)) {
                            if (CommonInfo.showLimit) {
                                bundle.putString("FunctionEvent", "EO_Order_Future");
                            } else {
                                bundle.putString("FunctionEvent", "EO_Order");
                            }
                        }
                        bundle.putBundle("Config", new Bundle());
                        AccountsFragment.this.function.loadState(bundle);
                    }
                }

            };
            this.bindMenuItem(name, code, listener, holder);
        } else {
            if (!TextUtils.isEmpty(name) && !menuNames.contains(name)) {
                menuNames.add(name);
            }
            this.addOptionMenus(accountType, holder, menuNames, target);
            this.addOverseasOptionMenu(accountType, holder, menuNames, target);
            this.addSeldaRexMenus(accountType, holder, menuNames, target);
            this.addOddLotMenu(accountType, holder, menuNames, target);
            this.addExtraMenuItems(accountType, holder, menuNames, target);
        }
    }

    /**
     * Shows a bottom dialog with one button per sub-menu row. Each button's tag holds its row, so
     * the click sends that row's code, name and command through sendOrder and then closes the
     * dialog. With no sub-list for the code nothing is shown.
     */
    private void showAccountPickerDialog(String code, String name)
    {
        this.bottomButtons = this.accountsObject.getSubList(code);
        if (this.bottomButtons == null)
        {
            return;
        }
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(LayoutIds.androidcht_ui_account_bottom_dialog, null);
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogView);
        dialog.setCancelable(true);
        TextView title = (TextView) dialog.findViewById(ViewIds.androidcht_ui_account_bottom_dialog_titleTextView);
        title.setText(name);
        LinearLayout buttonLayout = (LinearLayout) dialog.findViewById(ViewIds.androidcht_ui_account_bottom_dialog_button_view);
        for (String[] sbs : this.bottomButtons)
        {
            Button button = (Button) inflater.inflate(LayoutIds.androidcht_ui_account_button, null);
            button.setText(sbs[0]);
            button.setTag(sbs);
            button.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    String[] sbs2 = (String[]) v.getTag();
                    String sbTitle = sbs2[2];
                    String sbCode2 = sbs2[1];
                    String sbName = sbs2[0];
                    currentParameter.pageTitleText = sbName;
                    sendOrder(sbCode2, sbName, sbTitle);
                    dialog.dismiss();
                }
            });
            buttonLayout.addView(button);
        }
        Button okButton = (Button) dialog.findViewById(ViewIds.androidcht_ui_account_bottom_dialog_button);
        okButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });
        DialogHelper.showDialog(dialog, null);
    }

    /**
     * Runs the action linked to a confirm button. Nothing happens for an empty or unknown key or
     * an empty linked value. A value containing "CANCEL" stops the function; any other value is
     * forwarded through a web controller.
     */
    private void handleConfirmAction(AccountsObject accountsObject, int which, String key)
    {
        if (!(TextUtils.isEmpty(key)) && accountsObject.hasLinkFunc(key))
        {
            String value = accountsObject.getLinkFunc().get(key);
            if (TextUtils.isEmpty(value))
            {
                return;
            }
            if (value.contains("CANCEL"))
            {
                function.onStop2();
                return;
            }
            sendForwardRequest(value);
        }
    }

    /**
     * Gathers the shared singletons, sets the start tab from the action code SA, FA or GA (other
     * codes leave the index as it was), and builds the command dialog and the account variables.
     * initialized is set last, after all of these exist.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.userGroup = UserGroup.getInstance();
        this.accInfo = ACCInfo.getInstance();
        this.accountsObject = this.userGroup.getACO();
        this.userInfo = this.userGroup.getCurrentUser();
        this.tpParameters = TPParameters.getInstance();

        tpLibAdapter = TPLibAdapter.getInstanceFor(activity);

        if (getArguments() != null && !TextUtils.isEmpty(getArguments().getString("DratetoActionCode")))
        {
            String code = getArguments().getString("DratetoActionCode");

            if (code.equals("SA"))
            {
                tabIndex = 0;
            }
            else if (code.equals("FA"))
            {
                tabIndex = 1;
            }
            else if (code.equals("GA"))
            {
                tabIndex = 2;
            }
            tradeUtil.putInt("AccountsV2_TAB", tabIndex);
        }
        else
        {
            tabIndex = tradeUtil.getInt("AccountsV2_TAB", 0);
        }
        // The saved index is read back in both branches, so tabIndex ends up as the stored value.
        tabIndex = tradeUtil.getInt("AccountsV2_TAB", 0);

        this.listItemCache = new ImageLoader(activity);
        // The electronic tab title is a shared static taken from the messages. It must be set
        // before buildTabs and the title comparisons in this class use it.
        AccountHelper.electronicListCode = ACCInfo.getInstance().getMessage("ACCOUNT_TAB_OSF_NAME");
        AccountVariable variable = new AccountVariable();
        // This variable, keyed by broker id plus session id, belongs to the command dialog; the
        // separate accountVariable below is handed to detail pages and web controllers.
        variable.userKey = "G:" + ACCInfo.getInstance().getBrokerId() + CommonInfo.getSessionId();
        variable.accountKey = "G:" + CommonInfo.getAccountName();
        variable.appCode = DeviceConfig.appCode;
        variable.lastUpdate = CommonInfo.lastUpdate;
        variable.setHkStockMode(CommonInfo.hkStockMode);
        variable.setChinaStockMode(CommonInfo.chinaStockMode);
        variable.setUsStockMode(CommonInfo.usStockMode);
        this.initAccountData();
        this.accountsManager = new AccountDialog(tpLibAdapter.loginHelper, this.accountsObject, variable);
        this.accountsManager.setResultListener(this);
        this.accountsManager.setCancelListener(this);

        // The last constructor flag is true only when CommonInfo.timeout is 100001.
        AccountVariable accountVariable2 = new AccountVariable(accInfo.getBrokerId(), accInfo.getBrokerId(), CommonInfo.getClientId(), CommonInfo.lastUpdate, DeviceConfig.appCode, "G:" + CommonInfo.getAccountName(), accInfo.getBrokerType(), (CommonInfo.timeout == 100001));
        this.accountVariable = accountVariable2;
        accountVariable2.setHkStockMode(CommonInfo.hkStockMode);
        this.accountVariable.setChinaStockMode(CommonInfo.chinaStockMode);
        this.accountVariable.setUsStockMode(CommonInfo.usStockMode);


        this.initialized = true;
    }

    /**
     * Runs view work posted from telegram callbacks. A Handler built with no arguments uses the
     * looper of the thread that creates the fragment, so dialogs and loadState run there.
     */
    protected Handler messageHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case msgPageData:
                    // Sends the expanded command with this fragment as telegram listener, so the
                    // reply returns to onTelegramReceived.
                    tpLibAdapter.loginHelper.sendTelegram(AccountsFragment.this, (String) msg.obj);
                    break;
                case msgRefreshAccounts:
                    // The function is stopped before the confirm dialog appears, so the dialog is
                    // the only thing left waiting for the user.
                    function.onStop2();
                    showConfirmDialog((AccountsObject) msg.obj);
                    break;
                case msgShowMessage:
                    showErrorMessage((String) msg.obj);
                    break;
                case msgJsonDetail:
                    tpLibAdapter.loginHelper.hideProgress();
                    // JSON replies and object replies open the same AccountsDetail event; only the
                    // payload wrapped by PassArguments differs, and both carry the current
                    // parameter and account variable.
                    PassArguments arguments2 = new PassArguments((JSONCollection) msg.obj, accountVariable, currentParameter);
                    Bundle bundle2 = new Bundle();
                    bundle2.putString("FunctionType", "EventManager");
                    bundle2.putString("FunctionEvent", "AccountsDetail");
                    Bundle config2 = new Bundle();
                    config2.putBundle("args", arguments2.toBundle());
                    bundle2.putBundle("Config", config2);
                    function.loadState(bundle2);
                    break;
                case msgDetail:
                    tpLibAdapter.loginHelper.hideProgress();
                    PassArguments arguments = new PassArguments((AccountsObject) msg.obj, accountVariable, currentParameter);
                    Bundle bundle1 = new Bundle();
                    bundle1.putString("FunctionType", "EventManager");
                    bundle1.putString("FunctionEvent", "AccountsDetail");
                    Bundle config1 = new Bundle();
                    config1.putBundle("args", arguments.toBundle());
                    bundle1.putBundle("Config", config1);
                    function.loadState(bundle1);
                    break;
                // Both OK and cancel just dismiss; this alert runs no command.
                case msgAlert:
                    new AlertDialog.Builder(activity)
                            .setTitle(ACCInfo.getMessage("MSG_NOTIFICATION"))
                            .setMessage((String) msg.obj)
                            .setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    dialog.dismiss();
                                }
                            })
                            .setOnCancelListener(new DialogInterface.OnCancelListener()
                            {
                                @Override
                                public void onCancel(DialogInterface dialog)
                                {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                    break;
                case msgWebUrl:
                    Bundle bundle = new Bundle();
                    bundle.putString("FunctionType", "EventManager");
                    bundle.putString("FunctionEvent", "ShowTradeWebUrl");
                    Bundle config = new Bundle();
                    config.putString("webviewtitle", currentParameter.pageTitleText);
                    config.putString("webviewrul", ((AccountsObject) msg.obj).getUrl());
                    // For one specific broker id, a URL with a query string is split into a base
                    // URL and POST data. Example: "path?a=1" becomes url "path" with postData
                    // "a=1", and the page is loaded with POST.
                    if ("SKIS".equals(accInfo.getBrokerId()))
                    {
                        String text = ((AccountsObject) msg.obj).getUrl();
                        if (text != null && text.indexOf("?") != -1)
                        {
                            String url = text.substring(0, text.indexOf("?"));
                            String data = text.substring(text.indexOf("?") + 1);
                            config.putBoolean("UsePostMethod", true);
                            config.putString("postData", data);
                            config.putString("webviewrul", url);
                        }
                    }
                    bundle.putBundle("Config", config);
                    function.loadState(bundle);
                    break;
                // The alert shows the request name as HTML and runs its argument as a command when
                // OK is pressed.
                case msgAlertDialog:
                    CommandRequest commandRequest = (CommandRequest) msg.obj;
                    if (commandRequest != null)
                    {
                        showAlertDialog(commandRequest.name, commandRequest.argument);
                    }
                    break;
            }
        }
    };

    /**
     * Links an AccountWebController back to this fragment. Most callbacks do nothing; credential
     * checks and submissions go to the fragment's send methods, back pops the fragment, and
     * replies and disconnects are handled like the fragment's own.
     */
    public class AccountCallback implements AccountWebController.AccountViewCallback
    {
        private Activity ownerActivity;
        private IFunction eventFunction;

        public AccountCallback(Activity activity, IFunction function)
        {
            this.ownerActivity = activity;
            this.eventFunction = function;
        }

        @Override
        public void onLogin(String status)
        {
        }

        @Override
        public void openPage(String command, String msg, String type, String forwardServer)
        {
            AccountsFragment.this.onSubPageResult(command, msg, type, forwardServer);
        }

        @Override
        public void buildLayout(String[] titles, List<View> views, String[] codes, Boolean refresh)
        {
        }

        @Override
        public View createView(String[] data)
        {
            return null;
        }

        @Override
        public void setSymbols(String[] data)
        {
        }

        @Override
        public void onRequest(AccountWebController.AccountViewCallback.AccountRequest request)
        {
        }

        @Override
        public boolean checkCredentials(String command, String msg)
        {
            // A null message and a non-null message both reach sendCommand, which sends the
            // command with the message and the broker id.
            if (msg == null)
            {
                return AccountsFragment.this.sendCommand(command, null, false);
            }
            return AccountsFragment.this.sendCommand(command, msg, true);
        }

        @Override
        public void onForward(ForwardId id, Object data)
        {
        }

        @Override
        public void onBack()
        {
            AccountsFragment.this.getFragmentManager().popBackStack();
        }

        @Override
        public void onUrlChanged(String title)
        {
        }

        @Override
        public void showError2(String message)
        {
        }

        @Override
        public void setLoading(boolean loading)
        {
        }

        @Override
        public void requestData(String command, CommandCallback callback)
        {
        }

        @Override
        public void requestDataAsync(String command, CommandCallback callback)
        {
        }

        @Override
        public boolean submitRequest(AccountWebController.AccountViewCallback.AccountRequest request)
        {
            return AccountsFragment.this.sendSubPageCommand3(request);
        }

        @Override
        public void onNotice(String message)
        {
        }

        // data: [in-app flag, open type, title, url, optional post data]
        @Override
        public void handleResult(String[] data)
        {
            // Only "N" in the first entry means outside the app. The open type is parsed from the
            // cleaned-up second entry, and any exception while parsing or launching is caught and
            // printed.
            boolean inApp = !data[0].equals("N");
            int openType = Integer.parseInt(app.util.PrefStore.toNumberString(data[1]));
            String title = data[2];
            String url = data[3];
            try
            {
                switch (openType)
                {
                    // Type 0 opens the posted-form dialog when post data is present, and the URL
                    // in an external viewer when it is not.
                    case 0:
                        if (data.length > 4)
                        {
                            AccountsFragment.this.showWebDialog(data);
                            return;
                        }
                        ownerActivity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                        return;
                    // Type 1 opens the URL externally and finishes the host activity.
                    case 1:
                        ownerActivity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                        ownerActivity.finish();
                        return;
                    case 2:
                    case 3:
                        // Types 2 and 3 open the built-in trade web page when in-app, passing post
                        // data when there is some; otherwise they use the posted-form dialog.
                        if (inApp)
                        {
                            Bundle bundle = new Bundle();
                            bundle.putString("FunctionType", "EventManager");
                            bundle.putString("FunctionEvent", "ShowTradeWebUrl");
                            Bundle config = new Bundle();
                            config.putString("webviewtitle", title);
                            config.putString("webviewrul", url);
                            if (data.length > 4)
                            {
                                config.putString("postData", data[4]);
                            }
                            bundle.putBundle("Config", config);
                            eventFunction.loadState(bundle);
                            return;
                        }
                        AccountsFragment.this.showWebDialog(data);
                        return;
                    default:
                        return;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        @Override
        public void runCommand(String[] data)
        {
        }

        // The account controller's telegram replies are handled as the page's own.
        @Override
        public void onMessage(TelegramResponse response)
        {
            AccountsFragment.this.onTelegramReceived(TelegramFactory.createTelegram(ownerActivity, response));
        }

        @Override
        public void onDisconnect()
        {
            // A dropped connection is reported with the same timeout message as onLoginResult.
            AccountsFragment.this.showErrorMessage(ACCInfo.getMessage("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
        }
    }

}
