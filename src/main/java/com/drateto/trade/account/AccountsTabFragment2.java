/*
 * Shows the signed-in user's trading accounts as tabs, one per account type, where each tab is an
 * expandable list with an optional order-menu group and a group of account-query rows. onCreate
 * gathers the shared singletons and builds the command dialog, and onCreateView then builds the
 * tabs from accountsData, so onCreate must run first. A click on a row or menu item fills
 * detailParameter and sends a command through accountsManager or the login helper. The server
 * reply comes back through onTelegramReceived, which posts to messageHandler. The handler then
 * opens the detail page through function.loadState, passing the detailParameter left by the most
 * recent click.
 */
package com.drateto.trade.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drateto.securities.accounts.AccountDialog;
import com.drateto.securities.accounts.AccountHelper;
import com.drateto.securities.accounts.AccountVariable;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountMenuHelper;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.JSONCollection;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.phone.login.TelegramListener;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.utility.TPParameters;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.DeviceConfig;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.widget.TabHost;
import app.account.command.CommandRequest;
import app.account.command.ImageLoader;
import app.dialog.DialogHelper;
import app.prefs2.EncryptedPreferences;
import com.drateto.function.DrawableRes;
import app.settings.LayoutIds;
import com.drateto.function.ViewIds;
import app.util.PrefStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

public class AccountsTabFragment2 extends BaseFragment implements
        TelegramListener,
        TabHost.OnTabChangedListener,
        TabHost.TabChangeListener,
        AccountDialog.ResultListener,
        AccountDialog.CancelListener
{

    /**
     * Set from getActivity() in onCreate. Dialogs, inflation, preferences and UI-thread posting
     * all go through it, so it is null before onCreate.
     */
    private Activity activity8;
	/**
	 * Built in onCreate around the login helper and accountsData, with this fragment as both its
	 * result and cancel listener. It turns row commands into requests.
	 */
	private AccountDialog accountsManager;
	/**
	 * Passed with every reply to the detail page through PassArguments; its last flag is true only
	 * when CommonInfo.timeout equals 100001 at creation.
	 */
	public AccountVariable accountVariable;
	private TPLibAdapter tpLibAdapter;

	private UserGroup userGroup;
	private ACCInfo accInfo;
	private AccountsObject accountsData;
	private TPParameters tpParameters;
	
	private View tabRootView;

	private int productType;

	/**
	 * Created fresh by each row or sub-menu click and then updated by sendDetailRequest and
	 * onSubCommand. messageHandler reads it when the reply arrives, so a second click before the
	 * first reply replaces what the detail page receives.
	 */
	AccountsDetail.Parameter detailParameter;

    /**
     * 主要連線用的handler訊息
     */
	private final int msgDataLoaded = 1;
	private final int msgJsonLoaded = 2;
	private final int msgShowText = 3;
	private final int msgTelegramOk = 4;
	private final int msgNotify = 5;// 顯示需要回覆SubCommand的提醒視窗
	private final int msgShowDialog = 7;
	private final int msgEnableBack = 16;
	private final int msgTabSwitch = 24;

	/**
	 * Reset to false in every onCreateView. handleServerError leaves the screen only when this is
	 * true and productType is 100121.
	 */
	private boolean finishOnError;

	/**
	 * Copied from accInfo.isAccountTradeMenu() in onCreate. When true, createTabContent adds the
	 * order-menu group above the account rows.
	 */
	private boolean hasGroupedRows = false;
	
	/**
	 * Maps a tab label to its rows. Each row is read as [0] display text, [1] key (an "@" or "%"
	 * prefix matters), [2] command. getChildView and openAccountRow index into it by child
	 * position.
	 */
	private Hashtable<String, String[][]> accountRowsByType = new Hashtable<>();
	/**
	 * Measured once in onCreateView from an 18-unit ratio width and reused for every account row's
	 * label.
	 */
	private float textSize;
	private int textWidth = 0;

    private ImageLoader menuImageLoader;
    protected View actionBarView;
    /**
     * Rows of the "%" sub-list shown in the bottom dialog, with the same three-column layout as
     * accountRowsByType rows.
     */
    private String[][] dialogItems;
    /**
     * Kept in a field so each button listener built in showSelectionDialog can dismiss the same
     * dialog.
     */
    private Dialog bottomDialog;

	private void showAlert(String message) {
        // Runs on the UI thread, so telegram callbacks and onError can call this from any thread.
        activity8.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogHelper.createMessageDialog(activity8, message).show();
            }
        });
	}

	private void showHtmlConfirm(final String message, final String subCommand) {
		// The message is parsed as HTML. The dialog has only an OK button, which re-sends
		// subCommand through onSubCommand with a null key; dismissing it any other way sends
		// nothing.
		new AlertDialog.Builder(activity8)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setTitle(ACCInfo.getMessage("MSG_NOTIFICATION"))
		.setMessage(Html.fromHtml(message))
		.setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which) {
				onSubCommand(null, subCommand);
			}
		}).show();
	}

	/**
	 * Takes a tab label and checks UserGroup for details of the type index paired with it: 證券 0,
	 * 期權 1, 複委託 2, the electronic list label 3, 基金 6. For an empty list it shows that type's error
	 * and returns false. Example: "期權" with no type-1 details alerts ERR_FULIST_NULL and returns
	 * false. Any other label returns true.
	 */
	private boolean hasRecordsFor(String detailText) {
        boolean hasRecords = false;

        if (detailText.equals("證券") && userGroup.getDetailsOfTypeAll(0).size() == 0) {
            showAlert(ACCInfo.getMessage("ERR_SULIST_NULL"));
        } else if (detailText.equals("期權") && userGroup.getDetailsOfTypeAll(1).size() == 0) {
            showAlert(ACCInfo.getMessage("ERR_FULIST_NULL"));
        } else if (detailText.equals("複委託") && userGroup.getDetailsOfTypeAll(2).size() == 0) {
            showAlert(ACCInfo.getMessage("ERR_GULIST_NULL"));
        } else if (detailText.equals(AccountHelper.electronicListCode) && userGroup.getDetailsOfTypeAll(3).size() == 0) {
            showAlert(ACCInfo.getMessage("ERR_EULIST_NULL"));
        } else if (detailText.equals("基金") && userGroup.getDetailsOfTypeAll(6).size() == 0) {
            showAlert(ACCInfo.getMessage("ERR_IULIST_NULL"));
        } else {
            hasRecords = true;
        }

        return hasRecords;
    }

    private boolean showUserDetailError()
    {
        // Reads the singleton directly rather than the field, so this works even when called from
        // a click listener before the field is touched.
        UserGroup userGroup = UserGroup.getInstance();
        // Only the case of exactly one type-1 detail is checked. With zero or several details the
        // method returns false and the order action goes ahead.
        if(userGroup.getDetailsOfTypeAll(1).size() == 1)
        {
            String touchStr = userGroup.getDetailsOfTypeAll(1).get(0).getTouchStr();
            // A non-empty touch string is shown as the alert, and true tells the caller to stop
            // the order action.
            if(!touchStr.equals(""))
            {
                showAlert(touchStr);
                return true;
            }
        }
        return false;
    }

    private void handleServerError(String detailText) {
		// Clears the pending query data before anything else, so no later step sees the results of
		// the failed request.
		userGroup.getQueryData().clear();

        tpLibAdapter.loginHelper.dismissProgress();

        showAlert(detailText);

		// The back navigation is posted to the UI thread because this runs from
		// onTelegramReceived.
		if (finishOnError && productType == 100121) {
            activity8.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    activity8.onBackPressed();
                }
            });
		}
	}

	private void updateRightButton() {
		// Called on each tab change. It can only hide the button; nothing here shows it again.
		View rightButton = actionBarView.findViewWithTag("BtnRight");
		
		// MENU_I26 in the setting codes hides the button unconditionally. Otherwise it is hidden
		// only in CA input mode 4 when CommonInfo.timeout is not 100003, the same rule
		// createActionBar applies.
		if (hasMenuI26()) {
			rightButton.setVisibility(View.INVISIBLE);
		}
		else if (4 == accInfo.getCaGenkeyInputMode())
		{
			if(CommonInfo.timeout != 100003)
			{
				rightButton.setVisibility(View.INVISIBLE);
			}
		}
	}

	private void setupTabs() {
		TabHost tabHost = (TabHost) tabRootView.findViewById(ViewIds.tabhost);
		// tabRootView is inflated fresh in each onCreateView, so clearing matters only if this is
		// called again on the same view.
		tabHost.clearAllTabs();

		// Read before any tab exists, from the saved preference or from which lists accountsData
		// holds.
		String currentTab = getDefaultTab();

		// Product types 100057 and 100058 each get a single tab, and the general branch below is
		// skipped for both.
		if (productType == 100057) {
			accountRowsByType.put("基金", accountsData.getFund());

			// setContent(this) makes the TabHost call createTabContent with this tag. The rows
			// must therefore be stored in accountRowsByType first, because the adapter looks them
			// up by the same label.
			tabHost.addTab(tabHost.newTabSpec("基金")
					.setIndicator(createTabIndicator("基金"))
					.setContent(this));
		}

		if (productType == 100058) {
			accountRowsByType.put("港股", accountsData.getHkStk());

			tabHost.addTab(tabHost.newTabSpec("港股")
					.setIndicator(createTabIndicator("港股"))
					.setContent(this));
		}

		if (productType != 100057 && productType != 100058) {
	        if (accountsData.getList() != null) {
	        	accountRowsByType.put("證券", accountsData.getList());

	        	tabHost.addTab(tabHost.newTabSpec("證券")
						.setIndicator(createTabIndicator("證券"))
						.setContent(this));
	        }

	        if (accountsData.getFoList() != null) {
	        	accountRowsByType.put("期權", accountsData.getFoList());

	        	tabHost.addTab(tabHost.newTabSpec("期權")
	        			.setIndicator(createTabIndicator("期權"))
	        			.setContent(this));
	        }

	        if (accountsData.getGList() != null) {
	        	// The group and electronic tabs are left out in multi-securities mode even when
	        	// their lists exist.
	        	if(!accInfo.isMultiSecurities()) {
                    accountRowsByType.put(AccountHelper.groupListCode, accountsData.getGList());

                    tabHost.addTab(tabHost.newTabSpec(AccountHelper.groupListCode)
                            .setIndicator(createTabIndicator(AccountHelper.groupListCode))
                            .setContent(this));
                }
	        }

	        if (accountsData.getEList() != null) {
	        	if(!accInfo.isMultiSecurities()) {
                    accountRowsByType.put(AccountHelper.electronicListCode, accountsData.getEList());

                    tabHost.addTab(tabHost.newTabSpec(AccountHelper.electronicListCode)
                            .setIndicator(createTabIndicator(AccountHelper.electronicListCode))
                            .setContent(this));
                }
	        }

	        // One 基金 tab is built from IList when present, otherwise from TiList.
	        if (accountsData.getIList() != null || accountsData.getTiList() != null) {
	        	if (accountsData.getIList() != null) {
	        		accountRowsByType.put("基金", accountsData.getIList());
	        	} else {
					accountRowsByType.put("基金", accountsData.getTiList());
	        	}
	        	tabHost.addTab(tabHost.newTabSpec("基金")
	        			.setIndicator(createTabIndicator("基金"))
	        			.setContent(this));
	        }
		}

		// The saved tab is selected only when it is one of the known labels. Any other stored
		// value leaves the TabHost on its first tab.
		if (currentTab.equals("證券") ||
                currentTab.equals("期權")  ||
                currentTab.equals("港股") ||
                currentTab.equals(AccountHelper.groupListCode)  ||
                currentTab.equals(AccountHelper.electronicListCode)  ||
                currentTab.equals("基金") ||
                currentTab.equals("基金") ||
                currentTab.equals("基金")) {
            tabHost.setCurrentTabByTag(currentTab);
        }

    	// Registered after the initial selection, so restoring the saved tab neither re-saves it
    	// nor calls updateRightButton.
    	tabHost.setOnTabChangedListener(this);
	}

	/**
	 * Works in two modes over the same ordered sequence of entries. With a null holder it appends
	 * every enabled entry label to groupItems, building the menu list. With a holder it walks the
	 * sequence until the label equals targetString, binds that entry's icon, text and click action
	 * to the holder, and returns. Both modes must compute labels the same way, or a menu row would
	 * bind to nothing.
	 */
	private void addMenuEntries(final String accountType, final ImageLoader.ImageViewHolder holder, final ArrayList<String> groupItems, String targetString) {

        // Default label is the type plus 下單. For example, "證券" becomes "證券下單".
        String entryText = accountType + "下單";

        if (accountType.equals("期權")) {

            entryText = ACCInfo.getInstance().getMessageOrDefault("FUTURES_ORDER_NAME", "期貨下單");

            // A label set in the app config messages overrides the ACCInfo message or its built-in
            // default.
            if (AppConfigHelper.getMessages(activity8).containsKey("OPTION_ORDER_NAME")) {
                entryText = AppConfigHelper.getMessages(activity8).getProperty("OPTION_ORDER_NAME");
            }

        } else if (accountType.equals(AccountHelper.electronicListCode)) {

            entryText = ACCInfo.getInstance().getMessageOrDefault("OVERSEA_FUTURES_ORDER_NAME", "海外期貨下單");

            // With showLimit on, the EO_ORDER_FUTURE message wins when it exists. Otherwise the
            // config label is used when present.
            if (CommonInfo.showLimit == true && ACCInfo.getInstance().hasMessage("EO_ORDER_FUTURE")) {
                entryText = ACCInfo.getInstance().getMessage("EO_ORDER_FUTURE");
            } else if (AppConfigHelper.getMessages(activity8).containsKey("OVERSEA_OPTION_ORDER_NAME")) {
                entryText = AppConfigHelper.getMessages(activity8).getProperty("OVERSEA_OPTION_ORDER_NAME");
            }
        }

        // In binding mode the first entry matches only its own label. A match returns at once, so
        // later entries are not examined.
        if (holder != null && targetString.equals(entryText)) {
            bindMenuItem(entryText, "W1001", new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Every order action first requires an account of this type. Without one, the
                    // notice is posted to messageHandler rather than shown directly.
                    if (!AccountHelper.hasAccount(accountType)) {
                        messageHandler.sendMessage(messageHandler.obtainMessage(msgShowDialog, accInfo.getMessage("NO_ACCOUNT_ERROR_MESSAGE")));
                        return;
                    }

                    Bundle eventBundle = new Bundle();
                    eventBundle.putString("FunctionType", "EventManager");

                    if (accountType.equals("證券")) {
                        eventBundle.putString("FunctionEvent", "SO_Order");
                    }

                    else if (accountType.equals("期權")) {
                        eventBundle.putString("FunctionEvent", "FO_Order_Future");
                    }

                    else if (accountType.equals(AccountHelper.groupListCode)) {
                        eventBundle.putString("FunctionEvent", "GO_Order");
                    }

                    else if (accountType.equals(AccountHelper.electronicListCode)) {

                        // The electronic type opens the future order screen when showLimit is on
                        // and the general EO order screen otherwise.
                        if(CommonInfo.showLimit == true) {
                            eventBundle.putString("FunctionEvent", "EO_Order_Future");
                        }
                        else {
                            eventBundle.putString("FunctionEvent", "EO_Order");
                        }
                    }

                    // Every event carries a Config bundle, empty here, because the receiving
                    // screens read options from it.
                    Bundle config = new Bundle();
                    eventBundle.putBundle("Config", config);
                    function.loadState(eventBundle);
                }
            }, holder);
            return;
        }

        groupItems.add(entryText);

		// The stop-order entry exists only for 期權 and only when accInfo enables stop orders.
		if (accountType.equals("期權") && accInfo.isStopOrderEnabled()) {

		    if (holder != null && targetString.equals("期權停損下單")) {
		        bindMenuItem("期權停損下單", "StopOrder", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (!AccountHelper.hasAccount(accountType)) {
                            messageHandler.sendMessage(messageHandler.obtainMessage(msgShowDialog, accInfo.getMessage("NO_ACCOUNT_ERROR_MESSAGE")));
                            return;
                        }

                        // Stop, option and conditional orders also stop when showUserDetailError
                        // shows a pending notice.
                        if(showUserDetailError())
                        {
                            return;
                        }

                        Bundle event = new Bundle();
                        event.putString("FunctionType", "EventManager");
                        event.putString("FunctionEvent", "FO_Order_Stop");
                        Bundle config = new Bundle();
                        event.putBundle("Config", config);
                        function.loadState(event);
                    }
                }, holder);
                return;
            }

            groupItems.add("期權停損下單");
		}

		// The option entry is always offered for 期權, with no feature flag.
		if (accountType.equals("期權")) {
            if (holder != null && targetString.equals("選擇權下單")) {
                bindMenuItem("選擇權下單", "Option", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (!AccountHelper.hasAccount(accountType)) {
                            messageHandler.sendMessage(messageHandler.obtainMessage(msgShowDialog, accInfo.getMessage("NO_ACCOUNT_ERROR_MESSAGE")));
                            return;
                        }

                        if(showUserDetailError())
                        {
                            return;
                        }

                        Bundle event = new Bundle();
                        event.putString("FunctionType", "EventManager");
                        event.putString("FunctionEvent", "FO_Order_Option");
                        Bundle config = new Bundle();
                        event.putBundle("Config", config);
                        function.loadState(event);
                    }
                }, holder);
                return;
            }

			groupItems.add("選擇權下單");
		}

		if (accountType.equals("期權") && accInfo.isConditionOrderEnabled()) {

			if(holder != null && targetString.equals("期權條件下單"))
            {
                bindMenuItem("期權條件下單", "ConditionOrder", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (!AccountHelper.hasAccount(accountType)) {
                            messageHandler.sendMessage(messageHandler.obtainMessage(msgShowDialog, accInfo.getMessage("NO_ACCOUNT_ERROR_MESSAGE")));
                            return;
                        }

                        if(showUserDetailError())
                        {
                            return;
                        }

                        Bundle event = new Bundle();
                        event.putString("FunctionType", "EventManager");
                        event.putString("FunctionEvent", "FO_Order_Touch");
                        Bundle config = new Bundle();
                        event.putBundle("Config", config);
                        function.loadState(event);
                    }
                }, holder);
				return;
			}

			groupItems.add("期權條件下單");
		}

		if (accountType.equals(AccountHelper.electronicListCode)) {
			// The config code list is tested by substring, unlike the exact token match in
			// hasMenuI26.
			if (AppConfigHelper.getConfig(activity8).getProperty("MENU_Code").contains("MENU_I204")) {

				if(holder != null && targetString.equals("海外選擇權下單"))
                {
                    bindMenuItem("海外選擇權下單", "Option", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!AccountHelper.hasAccount(accountType)) {
                                messageHandler.sendMessage(messageHandler.obtainMessage(msgShowDialog, accInfo.getMessage("NO_ACCOUNT_ERROR_MESSAGE")));
                                return;
                            }

                            if(showUserDetailError())
                            {
                                return;
                            }

                            Bundle event = new Bundle();
                            event.putString("FunctionType", "EventManager");

                            Bundle config = new Bundle();
                            // Without showLimit, the general EO order screen is opened with the
                            // OverSeasOptionOrder flag set instead of a dedicated option event.
                            if(CommonInfo.showLimit == true) {
                                event.putString("FunctionEvent", "EO_Order_Option");
                            }
                            else
                            {
                                event.putString("FunctionEvent", "EO_Order");
                                config.putBoolean("OverSeasOptionOrder", true);
                            }

                            event.putBundle("Config", config);
                            function.loadState(event);
                        }
                    }, holder);
                    return;
                }

				groupItems.add("海外選擇權下單");
			}
		}

		// Extra entries come from the menu helper's group for this type's trade list name. Types
		// with no list name get none.
		String listType = AccountHelper.getTradeListName(accountType);
		if (listType != null) {

			List<AccountMenuHelper.MenuItem> itemList = accountsData.getMenuHelper()
					.getItemsInGroup(listType);

			if (itemList != null && !itemList.isEmpty()) {
				for (int i = 0; i < itemList.size(); i++) {

                    AccountMenuHelper.MenuItem activeItem = itemList.get(i);
                    String subName = activeItem.itemName;

                    // The loop index is handed to bindSubMenuItem, which uses it as a row index
                    // into the matching T*LIST array, so the helper's group order must match that
                    // array.
                    if (holder != null && targetString.equals(subName)) {
                        bindSubMenuItem(activeItem, i, holder);
                        return;
                    }

					groupItems.add(subName);

				}
			}
		}
	}

    /**
     * Handles clicks on server-defined menu items. It records the menu item, its list and its
     * index in detailParameter, marks the request as a T-list query from source 1, and sends the
     * command. The reply reaches the detail page through onTelegramReceived and messageHandler.
     */
    private class MenuItemClickListener implements View.OnClickListener
    {
	    AccountMenuHelper.MenuItem menuItem;
	    int position;

        @Override
        public void onClick(View view) {

            String subCommand = menuItem.itemCommand;
            String key = menuItem.itemCommandCode;

            // The page source is "code=command", the same form openAccountRow builds from a row.
            detailParameter = new AccountsDetail.Parameter(key + "=" + subCommand);
            detailParameter.isTlist = true;
            detailParameter.pageTitleText = menuItem.itemName;
            detailParameter.funcSelectIndex = position;
            detailParameter.menuItem = menuItem;
            detailParameter.funcList = UserGroup.getInstance().getACO().getListByName(menuItem.menuType);
            detailParameter.source = 1;

            accountsManager.executeCommand(key, subCommand, null, null);
        }

        private MenuItemClickListener(AccountMenuHelper.MenuItem menuItem, int position)
        {
            this.menuItem = menuItem;
            this.position = position;
        }
    }

	private void bindMenuItem(String detailText, String imageCode, View.OnClickListener listener, ImageLoader.ImageViewHolder holder)
    {
        // resourceProps maps the image code to a file name, and the icon loads as that name plus
        // ".png".
        menuImageLoader.setImage(resourceProps.getProperty(imageCode) + ".png", holder.imageView);
        DisplayUtil.setAutoSizeText(holder.subtitleView, detailText, (int)DisplayUtil.getScreenWidth(activity8), DisplayUtil.getRatioWidth(activity8, 18));

        holder.container.setOnClickListener(listener);
    }

    private void bindSubMenuItem(AccountMenuHelper.MenuItem menuItem, int index, ImageLoader.ImageViewHolder holder)
    {
        String[][] subList = null;

        if(menuItem.menuType.equals("TLIST"))
        {
            subList = accountsData.getTList();
        }
        else if(menuItem.menuType.equals("TILIST"))
        {
            subList = accountsData.getTiList();
        }
        else if(menuItem.menuType.equals("TFOLIST"))
        {
            subList = accountsData.getTfoList();
        }
        else if(menuItem.menuType.equals("TGLIST"))
        {
            subList = accountsData.getTgList();
        }
        else if(menuItem.menuType.equals("TELIST"))
        {
            subList = accountsData.getTeList();
        }

        if(subList != null)
        {
            String subIcon = resourceProps.getProperty(subList[index][1].replace("@", ""));

            menuImageLoader.setImage(subIcon + ".png", holder.imageView);
            DisplayUtil.setAutoSizeText(holder.subtitleView, menuItem.itemName, (int)DisplayUtil.getScreenWidth(activity8), DisplayUtil.getRatioWidth(activity8, 18));
        }

        MenuItemClickListener menuItemClickListener = new MenuItemClickListener(menuItem, index);
        // Attached to the container, so the whole row area opens the item.
        holder.container.setOnClickListener(menuItemClickListener);
    }

	/**
	 * Reads row position of the tab's rows and builds detailParameter from "key=command". A key
	 * starting with "%" opens a chooser of sub-rows first. Any other key sends the request
	 * directly.
	 */
	private void openAccountRow(int position, String accountType) {
		String subCommand = accountRowsByType.get(accountType)[position][2];
		String sub_key = accountRowsByType.get(accountType)[position][1];
		String sub_text = accountRowsByType.get(accountType)[position][0];
		detailParameter = new AccountsDetail.Parameter(sub_key + "=" + subCommand);
		detailParameter.funcSelectIndex = position;
		detailParameter.funcList = accountRowsByType.get(accountType);
		detailParameter.pageTitleText = sub_text;

		if (sub_key.startsWith("%")) {
			showSelectionDialog(sub_key, sub_text);
		} else {
			// Passes the key first and the display text second. sendDetailRequest stores the
			// second argument as the page title.
			sendDetailRequest(sub_key, sub_text, subCommand);
		}
	}
    
    /**
     * Overwrites the page source command and title on the current detailParameter. A command
     * starting with "[" or "{" goes straight to executeQueryWithKind. Any other command is first
     * converted by processCommand2, and the result is stored as the telegram command and
     * dispatched.
     */
    private void sendDetailRequest(String title, String key, String subCommand)
    {
    	detailParameter.setPageSourceCommand(title+"="+ subCommand);
    	detailParameter.pageTitleText = key;
    	if(subCommand.startsWith("[") || subCommand.startsWith("{"))
    	{
    		accountsManager.executeQueryWithKind(title, subCommand, null);
    	}
    	else
    	{
    		HashMap<String, String> links = new HashMap<>();
    		detailParameter.telegramCmd = this.accountsManager.processCommand2(subCommand, links);
    		this.accountsManager.dispatchSubCommand(detailParameter.telegramCmd, true);
    	}
    }
    /**
     * 當點到參數key="%"開頭時,彈出選單用
     */
    private void showSelectionDialog(String title, String key) {

        // The sub-list is looked up by the "%" key itself. When none exists the method returns and
        // the click does nothing visible.
        dialogItems = accountsData.getSubList(title);
        if (dialogItems == null)
            return;

        LayoutInflater layoutInflater = (LayoutInflater) activity8.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View vDialog = layoutInflater.inflate(LayoutIds.androidcht_ui_account_bottom_dialog, null);

        // Built anew on each call, replacing the previous reference in bottomDialog.
        bottomDialog = new Dialog(activity8);
        bottomDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        bottomDialog.setContentView(vDialog);
        bottomDialog.setCancelable(true);

        final TextView titleTextView = (TextView)bottomDialog.findViewById(ViewIds.androidcht_ui_account_bottom_dialog_titleTextView);
        titleTextView.setText(key);

        LinearLayout buttonLayout = (LinearLayout)bottomDialog.findViewById(ViewIds.androidcht_ui_account_bottom_dialog_button_view);
        for(String[] dialogItem : dialogItems)
        {
            Button button = (Button)layoutInflater.inflate(LayoutIds.androidcht_ui_account_button, null);
            button.setText(dialogItem[0]);
            // The whole row is kept in the tag, so the shared listener can read key, name and
            // command from whichever button was pressed.
            button.setTag(dialogItem);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String[] dialogItem = (String[])v.getTag();
                    String subCommand = dialogItem[2];
                    String subKey = dialogItem[1];
                    String subName = dialogItem[0];

                    // Reuses the detailParameter built by openAccountRow and replaces only its
                    // source command and title with the chosen sub-row's values.
                    sendDetailRequest(subKey, subName, subCommand);

                    bottomDialog.dismiss();
                }
            });

            buttonLayout.addView(button);
        }

        View button = bottomDialog.findViewById(ViewIds.androidcht_ui_account_bottom_dialog_button);
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                bottomDialog.dismiss();
            }
        });

        bottomDialog.show();
    }
    
	@Override
	public void onCancelled(DialogInterface dialog, boolean isOnback) {
	}

	@Override
	public void onCommandProcessed(String resultHtml, String subCommand) {
	}

	/**
	 * Only onError reaches the user. The two result callbacks above are left without action.
	 */
	@Override
	public void onError(String message) {
		showAlert(message);
	}

	/**
	 * Falls back in the order 證券, 期權, group list, electronic list, 基金, taking the first list
	 * accountsData holds. A tab saved by saveCurrentTab overrides that fallback.
	 */
	public String getDefaultTab() {
		String defaultTab;
		if(accountsData.getList() == null) {
			if(accountsData.getFoList() != null) {
				defaultTab = "期權";
			}else if(accountsData.getGList() != null) {
				defaultTab = AccountHelper.groupListCode;
			}else if(accountsData.getEList() != null) {
				defaultTab = AccountHelper.electronicListCode;
			}else {
				accountsData.getFund();
				defaultTab = "基金";
			}
		} else {
			defaultTab = "證券";
		}

		EncryptedPreferences preferences = new EncryptedPreferences(activity8);
		// The same name "thi" serves as both the preference file and the key inside it.
		preferences.openPreferencesWithMode("thi", 0);

		return preferences.getString("thi", defaultTab);
	}

	/**
	 * Called from onTabChanged, so the last tab the user opened is restored by the next setupTabs.
	 */
	public void saveCurrentTab(String tabID) {
		EncryptedPreferences preferences = new EncryptedPreferences(activity8);
		preferences.openPreferencesWithMode("thi", 0);
		preferences.putString("thi", tabID);
	}

	private boolean hasMenuI26() {

		// Splits the comma-separated codes and needs an exact match. A code such as "MENU_I260"
		// does not count.
		String[] code = settingProps.getProperty(
				"MENU_Code").split(",");

		if (code == null || code.length == 0) {
			return false;
		}

		for (String codeInTable : code) {
			if (codeInTable.equals("MENU_I26")) {
				return true;

			}
		}

		return false;
	}

	protected View createActionBar(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(LayoutIds.trade_actionbar_normal, container, false);
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setBackgroundDrawable(null);
		getActionBar().setCustomView(view);

		// In multi-securities mode the title is prefixed with the securities name. The title fits
		// half the screen width at an 18-unit ratio size.
		if(ACCInfo.getInstance().isMultiSecurities())
		{
			DisplayUtil.setAutoSizeTextWithColor((TextView) view.findViewWithTag("Text"),
                    ACCInfo.getInstance().getSecuritiesName() + layoutProps.getProperty("TRADE_TOP_NAME"), (int)(DisplayUtil.getScreenWidth(activity8) / 2f), (int) DisplayUtil.getRatioWidth(activity8, 18),
                    Color.WHITE);
		}
		else
		{
			DisplayUtil.setAutoSizeTextWithColor((TextView) view.findViewWithTag("Text"),
                    layoutProps.getProperty("TRADE_TOP_NAME"), (int)(DisplayUtil.getScreenWidth(activity8) / 2f), (int) DisplayUtil.getRatioWidth(activity8, 18),
                    Color.WHITE);
		}

		((Button) view.findViewWithTag("BtnLeft")).setText(
                layoutProps.getProperty("BACK", "返回"));
		// With stockIndex 0 both bar buttons get the transparent selector background.
		if(CommonInfo.stockIndex == 0)
		{
			view.findViewWithTag("BtnLeft").setBackgroundResource(DrawableRes.phn_btn_selector_transparent);
		}

		view.findViewWithTag("BtnLeft").setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				activity8.onBackPressed();
			}
		});

		((Button) view.findViewWithTag("BtnRight")).setText(
                layoutProps.getProperty("ACCOUNT_MANAGER", "帳戶管理"));
		if(CommonInfo.stockIndex == 0)
		{
			view.findViewWithTag("BtnRight").setBackgroundResource(DrawableRes.phn_btn_selector_transparent);
		}

		view.findViewWithTag("BtnRight").setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
                // When accounts link to personal info, the current user is passed as a
                // Serializable to the PersonalInfo screen. Otherwise the account manager opens
                // with an empty config.
                if(accInfo.isAccountsToPersonalInfo) {
                    Bundle event = new Bundle();
                    event.putString("FunctionType", "EventManager");
                    event.putString("FunctionEvent", "PersonalInfo");

                    Bundle config = new Bundle();
                    config.putSerializable("user", UserGroup.getInstance().getCurrentUser());
                    event.putBundle("Config", config);
                    function.loadState(event);
                }
                else {
                    Bundle event = new Bundle();
                    event.putString("FunctionType", "EventManager");
                    event.putString("FunctionEvent", "AccountManager");

                    Bundle config = new Bundle();
                    event.putBundle("Config", config);
                    function.loadState(event);
                }
			}
		});

		if (4 == accInfo.getCaGenkeyInputMode())
		{
			if(CommonInfo.timeout != 100003)
			{
				view.findViewWithTag("BtnRight").setVisibility(View.INVISIBLE);
			}
		}

		return view;
	}

    /**
     * Created with the no-argument constructor during fragment construction, so it runs on that
     * thread's looper. Telegram callbacks post here so dialogs and navigation run there.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // An HTML reply: progress is dismissed and the detail page opens with the data,
                // accountVariable and the current detailParameter.
                case msgDataLoaded:
                    tpLibAdapter.loginHelper.dismissProgress();
                    AccountsObject data = (AccountsObject) msg.obj;
                    PassArguments arg = new PassArguments(data, accountVariable, detailParameter);
                    Bundle event = new Bundle();
                    event.putString("FunctionType", "EventManager");
                    event.putString("FunctionEvent", "AccountsDetail");

                    Bundle args = new Bundle();
                    args.putBundle("args", arg.toBundle());
                    event.putBundle("Config", args);
                    function.loadState(event);
                    break;

                // A JSON reply follows the same path as msgDataLoaded, with the collection as
                // payload.
                case msgJsonLoaded:
                    tpLibAdapter.loginHelper.dismissProgress();
                    JSONCollection jsonCMDs = (JSONCollection) msg.obj;
                    PassArguments arg2 = new PassArguments(jsonCMDs, accountVariable, detailParameter);

                    Bundle event2 = new Bundle();
                    event2.putString("FunctionType", "EventManager");
                    event2.putString("FunctionEvent", "AccountsDetail");

                    Bundle args2 = new Bundle();

                    args2.putBundle("args", arg2.toBundle());
                    event2.putBundle("Config", args2);
                    function.loadState(event2);
                    break;

                case msgShowText:
                    showAlert((String) msg.obj);
                    break;

                // A plain notice dialog. Both OK and cancel only dismiss it.
                case msgShowDialog:
                    String message = (String) msg.obj;
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity8);
                    alertDialogBuilder
                            .setTitle(accInfo.getMessage("MSG_NOTIFICATION"))
                            .setMessage(message)
                            .setPositiveButton(accInfo.getMessage("OK"),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                        }
                                    })
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    dialog.dismiss();
                                }
                            }).show();

                    break;
                case msgNotify:
                    // The request's name is the HTML text to show and its argument is the
                    // sub-command sent when OK is pressed.
                    final CommandRequest commandRequest = (CommandRequest) msg.obj;
                    if (commandRequest != null) {
                        showHtmlConfirm(commandRequest.name, commandRequest.argument);
                    }
                    break;
                case msgTabSwitch:
                    // Sends with this fragment as listener, so the reply returns to
                    // onTelegramReceived.
                    tpLibAdapter.loginHelper.sendSubCommand(AccountsTabFragment2.this, (String) msg.obj);
                    break;
            }
        }
    };

    public View createTabIndicator(String label)
    {
        // A plain white centered label on the tab indicator background, sized to fit the screen
        // width.
        TextView txtView = new TextView(activity8);
        txtView.setTextColor(Color.WHITE);

        DisplayUtil.setAutoSizeText(txtView, label, (int)DisplayUtil.getScreenWidth(activity8), DisplayUtil.getRatioWidth(activity8, 18));
        txtView.setGravity(Gravity.CENTER);
        txtView.setBackgroundResource(DrawableRes.cht_tab_indicator_background);

        return txtView;
    }

	private ArrayList<String> buildMenuList(String accountType)
    {
        ArrayList<String> groupItems = new ArrayList<>();
        // Runs addMenuEntries in collect mode. The empty target never matches a real label, so
        // every entry is appended.
        addMenuEntries(accountType, null, groupItems, "");
        return groupItems;
    }

    @Override
	public void onLoginResult(String s, String s1) {
		// Any login result reaching this fragment is treated as a data-exchange timeout.
		this.tpLibAdapter.loginHelper.dismissProgress();
		showAlert(ACCInfo.getMessage("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
	}

    @Override
    public void onTelegramReceived(TPTelegramData m)
    {
        // A non-zero code from either side counts as a server error, and m.message is shown
        // through handleServerError.
        if ((m.peterCode != 0) || (m.gatewayCode != 0)) {
            handleServerError(m.message);
            return;
        }

        // For CAP securities, a WJIP reply carries a JSON collection. Every other reply is read as
        // an AccountsObject, and a null payload ends handling silently.
        if ((this.accInfo.getSecuritiesCode().equals("CAP")) && (m.funcID.equals("WJIP")))
        {
            JSONCollection jsonCMDs = (JSONCollection)m.tp;
            if (jsonCMDs == null) {
                return;
            }
            messageHandler.sendMessage(messageHandler.obtainMessage(msgJsonLoaded, jsonCMDs));
        }
        else
        {
            AccountsObject accountsObject = (AccountsObject)m.tp;
            if (accountsObject == null) {
                return;
            }
            if (!TextUtils.isEmpty(accountsObject.getMsg()))
            {
            	if(accountsObject.getMsgAct() != null)
            	{
            		// An action starting with "@" is a key into the reply's link functions. The
            		// matching sub-command is offered through the HTML confirm dialog, and
            		// handling continues.
            		if(accountsObject.getMsgAct().startsWith("@"))
					{
						    String tempstr = accountsObject.getMsgAct();
                            String subCommand = accountsObject.getLinkFunc().get(tempstr);
                            CommandRequest commandRequest = new CommandRequest(accountsObject.getMsg(), subCommand);
                            messageHandler.sendMessage(messageHandler.obtainMessage(msgNotify, commandRequest));

						function.dismissProgress();
					}
            	}
            	else
            	{
            	    // With no action the message is shown as a notice. Replies whose function ID
            	    // starts with W8001 or WBNK stop after the notice. An action that does not
            	    // start with "@" leaves the message unshown.
            	    messageHandler.sendMessage(messageHandler.obtainMessage(msgShowText, accountsObject.getMsg()));
            	    function.dismissProgress();
            	    if(m.parse_funcID.startsWith("W8001") || m.parse_funcID.startsWith("WBNK"))
                    {
                        return;
                    }
            	}
            }

            // W3333 replies are posted as msgTelegramOk and go no further.
            if(m.parse_funcID.startsWith("W3333"))
            {
            	function.dismissProgress();
            	Message msg = new Message();
            	msg.what = msgTelegramOk;
            	msg.obj = accountsObject;
            	messageHandler.sendMessage(msg);
            	return;
            }
            else if (!TextUtils.isEmpty(accountsObject.getHtml())) {
                messageHandler.sendMessage(messageHandler.obtainMessage(msgDataLoaded, accountsObject));
            }
            else {
                function.dismissProgress();
            }
        }

    }

	/**
	 * The key is not used. The command is stored on detailParameter before sending, so the detail
	 * page opened by the reply carries it.
	 */
	@Override
	public void onSubCommand(String key, String subCommand) {
		tpLibAdapter.loginHelper.showProgress(ACCInfo.getMessage("A_PAGE_DATA_LOADING"));
		detailParameter.telegramCmd = subCommand;
		// Sending is deferred to messageHandler, so calls from dialog buttons or other threads all
		// send from the handler's thread.
		messageHandler.sendMessage(messageHandler
				.obtainMessage(msgTabSwitch, subCommand));
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated without a parent, and returned as the fragment's view.
        tabRootView = LayoutInflater.from(activity8).inflate(LayoutIds.accounts_tab_list_v2, null);

        finishOnError = false;
        // Measured before setupTabs, because the row adapters created by the tabs read these
        // values.
        textWidth = (int)DisplayUtil.getScreenWidth(activity8);
        textSize = DisplayUtil.getRatioWidth(activity8, 18);

        this.setupTabs();

        // Built after the tabs. updateRightButton reads actionBarView, but it runs only on tab
        // changes, which the listener reports only after setupTabs returns.
        actionBarView = createActionBar(inflater, container, savedInstanceState);
        this.setMenuVisibility(true);

        // Clears any pending msgEnableBack from an earlier view.
        if(messageHandler.hasMessages(msgEnableBack))
        {
            messageHandler.removeMessages(msgEnableBack);
        }

        return tabRootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        activity8 = getActivity();

        tpLibAdapter = TPLibAdapter.getInstanceFor(activity8);

        userGroup = UserGroup.getInstance();
        accInfo = ACCInfo.getInstance();
        tpParameters = TPParameters.getInstance();
        menuImageLoader = new ImageLoader(activity8);
        accountsData = userGroup.getACO();

        // Sets a shared static that setupTabs, addMenuEntries and hasRecordsFor compare tab labels
        // against, so it must be set before onCreateView.
        AccountHelper.electronicListCode = ACCInfo.getInstance().getMessage("ACCOUNT_TAB_OSF_NAME");
        AccountVariable managerVariable = new AccountVariable();
        // Keys for the command dialog are prefixed "G:"; the session key joins the securities code
        // and the session ID.
        managerVariable.sessionKey = "G:" + ACCInfo.getInstance().getSecuritiesCode() + CommonInfo.getSessionId();
        managerVariable.userKey = "G:" + CommonInfo.getAccountName();
        managerVariable.deviceCode = DeviceConfig.setting11;
        managerVariable.lastUpdate = CommonInfo.lastUpdate;
        accountsManager = new AccountDialog(tpLibAdapter.loginHelper, accountsData, managerVariable);
        accountsManager.setResultListener(this);
        accountsManager.setCancelListener(this);

        accountVariable = new AccountVariable(
                accInfo.getSecuritiesCode(),
                accInfo.getSecuritiesCode(),
                CommonInfo.buildKey(),
                CommonInfo.lastUpdate,
                DeviceConfig.setting11,
                "G:" + CommonInfo.getAccountName(),
                accInfo.getTradeServerCode(),
                CommonInfo.timeout == 100001);

        // Read once. Changes in accInfo take effect only when the fragment is created again.
        hasGroupedRows = accInfo.isAccountTradeMenu();
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		// Back is always forwarded to the activity and reported as handled.
		case KeyEvent.KEYCODE_BACK:
			activity8.onBackPressed();
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onTabChanged(final String tabId) {

		updateRightButton();
		saveCurrentTab(tabId);
	}

    /**
     * Feeds one tab's list. With more than one group, group 0 holds the order-menu labels and the
     * last group holds the account rows. With one group, only the account rows are shown. Children
     * are built directly in getChildView, so getChild and getGroup return null.
     */
    private class AccountsListAdapter extends BaseExpandableListAdapter
    {
        private int groupCount;
        private int childCount;
        private String accountType;
        private ArrayList<String> groupItems;

        public AccountsListAdapter(int groupCount, int childCount, String accountType, ArrayList<String> groupItems)
        {
            this.groupCount = groupCount;
            this.accountType = accountType;
            this.childCount = childCount;
            this.groupItems = groupItems;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition)
        {
            return null;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition)
        {
            return 0;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
        {
            View itemview;
            ImageLoader.ImageViewHolder holder;

            // Reuses the holder stored in the view's tag, so a recycled row gets new content and
            // listeners on the same widgets.
            if(convertView == null)
            {
                holder = new ImageLoader.ImageViewHolder();
                itemview = activity8.getLayoutInflater().inflate(LayoutIds.account_list_item, parent, false);
                holder.container = (LinearLayout) itemview.findViewById(ViewIds.frame);
                holder.imageView = (ImageView) itemview.findViewById(ViewIds.imgView);
                holder.subtitleView = (TextView) itemview.findViewById(ViewIds.txtView);

                itemview.setTag(holder);
            }
            else {
                itemview = convertView;
                holder = (ImageLoader.ImageViewHolder) itemview.getTag();
            }

            holder.position = childPosition;

            // Menu rows bind through addMenuEntries in binding mode, looked up by the label at
            // this position.
            if(groupCount > 1 && groupPosition == 0) {

                itemview.setVisibility(View.VISIBLE);
                // Removes any account-row listener left on a recycled view. Menu clicks are set on
                // the container instead.
                itemview.setOnClickListener(null);
                String menuName = groupItems.get(childPosition);
                addMenuEntries(accountType, holder, groupItems, menuName);

            }
            else {

                // In multi-securities mode, rows keyed @SKIS or @FTSINC are hidden, though they
                // still count as children.
                if (accInfo.isMultiSecurities() && accountRowsByType.get(accountType)[childPosition][1].equals(
                        "@SKIS")) {

                    itemview.setVisibility(View.GONE);
                    return itemview;
                }

                if (accInfo.isMultiSecurities() && accountRowsByType.get(accountType)[childPosition][1].equals(
                        "@FTSINC"))
                {
                    itemview.setVisibility(View.GONE);
                    return itemview;
                } else {

                    itemview.setVisibility(View.VISIBLE);
                    // Clears a menu listener left on a recycled container and makes it
                    // non-clickable, so the item view's own listener takes the tap.
                    holder.container.setOnClickListener(null);
                    holder.container.setClickable(false);
                    // Column 1 minus its "@" is the resourceProps key for the icon file name. The
                    // image loads asynchronously against this position so that a recycled holder
                    // is not given a stale image.
                    String imageTarget = resourceProps.getProperty(accountRowsByType.get(accountType)[childPosition][1].replace("@", ""));

                    menuImageLoader.setImageAsyncHolder(imageTarget + ".png", holder, childPosition);
                    DisplayUtil.setAutoSizeText(holder.subtitleView, accountRowsByType.get(accountType)[childPosition][0].trim(), textWidth, textSize);

                    itemview.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Without a network, a toast explains that account functions are
                            // unavailable and no request is sent.
                            if (!PrefStore.isNetworkAvailable(activity8)) {
                                Toast.makeText(activity8, "無可用網路或交易主機連線異常，暫時無法使用帳務功能。", Toast.LENGTH_LONG).show();
                                return;
                            }

                            // Records are checked at click time, so an empty type shows its error
                            // instead of opening the row.
                            if (hasRecordsFor(accountType)) {
                                openAccountRow(childPosition, accountType);
                            }
                        }
                    });
                }
            }

            return itemview;
        }

        @Override
        public int getChildrenCount(int groupPosition)
        {
            // Only group 0 of a two-group list uses the menu count. Any other group reports the
            // tab's row count, or 0 when the tab has no rows.
            if(groupCount > 1) {
                if (groupPosition == 0) {
                    return childCount;
                }
            }

            if(accountRowsByType.get(accountType) != null)
            {
                return accountRowsByType.get(accountType).length;
            }

            return 0;
        }

        @Override
        public Object getGroup(int groupPosition)
        {
            return null;
        }

        @Override
        public int getGroupCount()
        {
            return groupCount;
        }

        @Override
        public long getGroupId(int groupPosition)
        {
            return 0;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
        {
            // A new label on every call. Group 0 of two is 下單 (orders); otherwise it is 帳務
            // (accounts).
            TextView textView = new TextView(activity8);

            if(groupCount > 1) {
                if (groupPosition == 0) {

                    DisplayUtil.setAutoSizeText(textView, "下單", (int)DisplayUtil.getScreenWidth(activity8), DisplayUtil.getRatioWidth(activity8, 18));
                }
                else {
                    DisplayUtil.setAutoSizeText(textView, "帳務", (int)DisplayUtil.getScreenWidth(activity8), DisplayUtil.getRatioWidth(activity8, 18));
                }
            }
            else{

                DisplayUtil.setAutoSizeText(textView, "帳務", (int)DisplayUtil.getScreenWidth(activity8), DisplayUtil.getRatioWidth(activity8, 18));
            }

            return textView;
        }

        @Override
        public boolean hasStableIds()
        {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition)
        {
            // Children are not selectable through the list. Taps reach the click listeners set on
            // the row views.
            return false;
        }
    }

    @Override
    public View createTabContent(String detailText)
    {

        // Called by the TabHost with the tab's label, and returns that tab's list.
        ExpandableListView listView = new ExpandableListView(activity8);
        listView.setGroupIndicator(null);
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Consuming group clicks keeps groups from collapsing, since all are expanded
                // below.
                return true;
            }
        });

        // Two groups unless the app is neither multi-securities nor using the trade menu. In
        // multi-securities mode without the menu, group 0 is present but has no children.
        int groupCount = 2;

        if(!accInfo.isMultiSecurities() && !hasGroupedRows)
        {
            groupCount = 1;
        }

        ArrayList<String> groupItems = new ArrayList<>();
        if(hasGroupedRows) {
            // The menu labels are built only with the trade menu on. Their count sets group 0's
            // size, and the same list is used to look up each menu row's label.
            groupItems = buildMenuList(detailText);
        }

        listView.setAdapter(new AccountsListAdapter(groupCount, groupItems.size(), detailText, groupItems));
        for(int i = 0; i < groupCount; ++i)
        {
            listView.expandGroup(i);
        }

        return listView;
    }
}
