/*
 * Builds a tabbed screen of account functions, one tab per account category, from the shared
 * AccountsObject held by UserGroup. Tapping a row either opens a sub-menu dialog or sends a query
 * through the AccountDialog helper. Replies come back to onTelegramReceived, which posts to
 * messageHandler, and messageHandler opens the detail, HTML or dialog screens through
 * function.loadState. The selected tab is kept in encrypted preferences under the store and key
 * "thi", so the tab list, the order buttons and validateTabData all read the same saved value.
 * onCreate must run before onCreateView, because it assigns activity7, the helpers and
 * AccountHelper.electronicListCode, which buildTabs and every click handler use.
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.alert.AlertDialogUtil;
import app.account.command.CommandRequest;
import app.account.command.ImageLoader;
import app.account.command.ImageLoader.ImageViewHolder;
import app.dialog.DialogHelper;
import app.prefs2.EncryptedPreferences;
import com.drateto.function.DrawableRes;
import app.settings.LayoutIds;
import com.drateto.function.ViewIds;
import app.util.PrefStore;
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

import java.util.HashMap;
import java.util.List;

/**
 * Fragment that supplies TabHost content, reacts to tab switches and receives query replies and
 * dialog callbacks. All user-visible work is driven from the tab list rows, the order buttons
 * built for the current tab, and the replies routed through messageHandler.
 */
public class AccountsTabFragment extends BaseFragment implements TelegramListener, TabHost.OnTabChangedListener, TabHost.TabChangeListener, AccountDialog.ResultListener, AccountDialog.CancelListener
{  
	private UserGroup userGroup;
    private ACCInfo accInfo;
	private AccountsObject accountsObject;
    private TPParameters tpParameters;
    /**
     * Reset to false in every onCreateView; showErrorAndReset reads it to decide whether a failed
     * reply also leaves the screen.
     */
    private boolean exitOnError;
    private TPLibAdapter tpLibAdapter;

    /**
     * Host activity, assigned in onCreate and used for every inflater, toast, dialog and
     * preference call, so nothing here works before onCreate.
     */
    private Activity activity7;
        
    /**
     * Built in onCreate and packed, together with detailParameter, into the PassArguments bundle
     * handed to the detail screen.
     */
    public AccountVariable accountVariable;
        
    // 查詢小幫手
    private AccountDialog tradeHelper;
            
    /**
     * Inflated by buildTabs; every findViewById in this class and the view returned from
     * onCreateView go through it.
     */
    private View rootView;
        
    /**
     * Compared with fixed codes (100057, 100058, 100121) to choose the tabs, the title, the right
     * button and whether an error exits the screen.
     */
    private int accountType;
    
    /**
     * Rows of the list shown in the current tab; each row is read as [0] title, [1] function id,
     * [2] telegram text.
     */
    private String[][] accountList;
    
    /**
     * Parameters of the most recent request. Each open overwrites it, and messageHandler reads it
     * when a reply arrives, so a reply is always paired with the latest request.
     */
    AccountsDetail.Parameter detailParameter;
    
    /**
     * Base text size in pixels, computed in onCreateView and used by the adapter when fitting row
     * titles.
     */
    private float textSize;
            
    private ImageLoader imageLoader;
    
    private Dialog bottomDialog;
    
    /**
     * Sub-menu rows for the dialog opened by showBottomDialog, in the same [title, function id,
     * telegram] layout as accountList.
     */
    private String[][] bottomDialogItems;
    
    /**
     * Single reference reassigned by createTabContent to the ListView of whichever tab was built
     * last.
     */
    ListView listView = null;
    
    /**
     * Screen width in pixels, set in onCreateView before buildTabs so the row text can be fitted
     * to it.
     */
    private int screenWidth = 0;
        
    public AccountsTabFragment()
    {
        super();
    }
    
    /**
     * Message codes used as Message.what by messageHandler; each value must stay distinct so the
     * switch picks the right case.
     */
    private final int MSG_ACCOUNT_DETAIL       = 1;
    private final int MSG_JSON_DETAIL          = 2;
    private final int MSG_SHOW_TOAST           = 3;
    private final int MSG_HTML_PAGE            = 4;
    private final int MSG_NOTIFY_DIALOG        = 5;
    private final int MSG_ALERT                = 7;
    private final int MSG_CLEAR_PENDING        = 16;
    private final int MSG_TAB_REFRESH          = 24;
    
	/**
	 * TabHost content factory, also called again from onTabChanged. It maps the tab tag to an
	 * AccountsObject list and its ListView. The "基金" check with broker "SNP" must stay ahead of
	 * the plain "基金" check; for example, tag "基金" with broker "SNP" gives getFund() and
	 * ListView_fund, while any other broker falls through to getIList() and ListView_istock.
	 */
	@Override
    public View createTabContent(String tag)
    {
		if (tag.equals("證券")) {
			accountList = accountsObject.getList();
			listView = (ListView) rootView.findViewById(ViewIds.ListView_securities);
		} else if (tag.equals("期權")) {
			accountList = accountsObject.getFoList();
			listView = (ListView) rootView.findViewById(ViewIds.ListView_futures);
		} else if (tag.equals(AccountHelper.groupListCode)) {
			accountList = accountsObject.getGList();
			listView = (ListView) rootView.findViewById(ViewIds.ListView_ostock);
		} else if (tag.equals(AccountHelper.electronicListCode)) {
			accountList = accountsObject.getEList();
			listView = (ListView) rootView.findViewById(ViewIds.ListView_estock);
		} else if (tag.equals("基金") && accInfo.getBrokerId().equals("SNP")) {
			accountList = accountsObject.getFund();
			listView = (ListView) rootView.findViewById(ViewIds.ListView_fund);
		} else if (tag.equals("港股")) {
			accountList = accountsObject.getHkStk();
			listView = (ListView) rootView.findViewById(ViewIds.ListView_hkstk);
		} else if (tag.equals("基金")) {
			accountList = accountsObject.getIList();
			listView = (ListView) rootView.findViewById(ViewIds.ListView_istock);
		}
		// The adapter reads the outer accountList field rather than a copy, so it shows whichever
		// list the latest createTabContent call stored.
		listView.setAdapter(new AccountListAdapter());
		return listView;
    }

	/**
	 * Adapter over accountList, one row per entry, with a click handler on each row that opens
	 * that account function.
	 */
	private class AccountListAdapter extends BaseAdapter {
        
        @Override
        public int getCount() {
            // A tab whose list is null shows an empty list instead of failing.
            if(accountList != null)
                return accountList.length;
            else
                return 0;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when one is given; the ImageViewHolder stored as the view tag
            // avoids repeating findViewById for the image and text views.
            ImageViewHolder holder;
            final View v;
            if (convertView == null) {
                holder = new ImageViewHolder();
                v = activity7.getLayoutInflater().inflate(LayoutIds.account_list_item, parent, false);
                holder.imageView = (ImageView) v.findViewById(ViewIds.imgView);
                holder.subtitleView = (TextView) v.findViewById(ViewIds.txtView);
                v.setTag(holder);
            } else {
                holder = (ImageViewHolder) convertView.getTag();
                v = convertView;
            }
            
            // Records which row the holder now serves, since a recycled holder may have belonged
            // to a different position.
            holder.position = position;
            
            // With multi-securities, rows whose function id is "@SKIS" or "@FTSINC" are hidden.
            // Every other row is set VISIBLE again, because a recycled view may come from a row
            // that was hidden earlier.
            if (accInfo.isMultiSecurities() && accountList[position][1].equals("@SKIS")) {
            	v.setVisibility(View.GONE);
            } else if (accInfo.isMultiSecurities() && accountList[position][1].equals("@FTSINC")) {
            	v.setVisibility(View.GONE);
            }
            else {
            	v.setVisibility(View.VISIBLE);
                // The icon file name comes from resourceProps, keyed by the function id with every
                // "@" removed, plus ".png"; for example id "@W1001" looks up key "W1001" and
                // appends ".png".
                final String imgName = resourceProps.getProperty(accountList[position][1].replace("@", "")) + ".png";
                imageLoader.setImageAsyncHolder(imgName, holder, position);
                
                // Fits the trimmed title into the screen width, starting from the base textSize.
                DisplayUtil.setAutoTextSize(holder.subtitleView, accountList[position][0].trim(),
                        screenWidth, textSize);
                
                // A new listener is set on each bind, so a recycled view always opens the position
                // it now shows and not the one it served before.
                v.setOnClickListener(new View.OnClickListener() {   
                    @Override
                    public void onClick(View mView) 
                    {
	                  	// No network means no query is sent at all; the user only gets a long
	                  	// toast.
	                  	if(!PrefStore.isNetworkAvailable(activity7)){
    	                	// 如果網路無法使用時則取消進入
    	                    Toast.makeText(activity7, "無可用網路或交易主機連線異常，暫時無法使用帳務功能。", Toast.LENGTH_LONG).show();
    	                    return;
    	                }
                    	
                        // Stops when the current tab type has no bound user details;
                        // validateTabData shows its own toast in that case.
                        if(validateTabData())
                        {	
                            openAccount(position);                                                
                        }
                    }
                });
            }

            return v;

        }

        /**
         * Stores the row's command as "funcID=telegram" together with its index, list and title in
         * detailParameter before anything is sent. Function ids starting with "%" name a sub-menu,
         * so for example id "%A1" opens the bottom dialog instead of querying; every other id goes
         * straight to openDetail.
         */
        private void openAccount(int position2)
        {
            String telegram = accountList[position2][2];
            
            String funcID = accountList[position2][1];
            String title = accountList[position2][0];
            
            detailParameter = new AccountsDetail.Parameter(funcID + "=" + telegram);
            
            detailParameter.funcSelectIndex = position2;
            detailParameter.funcList = accountList;
            detailParameter.pageTitleText = title;
            
            if(funcID.startsWith("%"))
            {
            	showBottomDialog(funcID, title);
            }
            else
            {
            	openDetail(funcID, title, telegram);
            }
        }
    }
    
    /**
     * The message is rendered as HTML. OK passes the linked argument to onSubCommand, which sends
     * it as a new request; dismissing any other way sends nothing.
     */
    private void showNotifyDialog(String message, final String argument)
    {
    	new AlertDialog.Builder(activity7)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setTitle(ACCInfo.getMessage("MSG_NOTIFICATION"))	   	
		.setMessage(Html.fromHtml(message))
		.setPositiveButton(ACCInfo.getMessage("OK"), 
		new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton)
			{
				onSubCommand(null, argument);
			}
		}).show();
    }
    
    /**
     * Checks the saved tab type, not the tapped row, against the user details of a matching type
     * index: "證券" uses 0, "期權" 1, "複委託" 2, the electronic list code 3 and "基金" 6. An empty result
     * shows the matching error toast and returns false. Any other tab type, such as "港股", always
     * passes.
     */
    private boolean validateTabData( )
    {      	
    	boolean isSuccess = false;
    	if ( getCurrentTabType().equals("證券") && userGroup.getDetailsOfTypeAll(0).size() == 0)
    	{
    		showToast(ACCInfo.getMessage("ERR_SULIST_NULL"));
    	}
    	else if ( getCurrentTabType().equals("期權") && userGroup.getDetailsOfTypeAll(1).size() == 0)
    	{
    		showToast(ACCInfo.getMessage("ERR_FULIST_NULL"));
    	}
    	else if ( getCurrentTabType().equals("複委託") && userGroup.getDetailsOfTypeAll(2).size() == 0)
    	{
    		showToast(ACCInfo.getMessage("ERR_GULIST_NULL"));
    	}
    	else if ( getCurrentTabType().equals(AccountHelper.electronicListCode) && userGroup.getDetailsOfTypeAll(3).size() == 0)
    	{
    		showToast(ACCInfo.getMessage("ERR_EULIST_NULL"));
    	}
    	else if ( getCurrentTabType().equals("基金") && userGroup.getDetailsOfTypeAll(6).size() == 0)
    	{
    		showToast(ACCInfo.getMessage("ERR_IULIST_NULL"));
    	}
    	else
    	{
    		isSuccess = true; //沒有任何錯誤，不顯示任何訊息
    	}
    	return isSuccess;
    }
     
    /**
     * Reports an error only when the type-1 detail list has exactly one entry and that entry's
     * touch string is non-empty; the string is then shown as a toast. With zero or several entries
     * it returns false.
     */
    private boolean hasOrderError()
    { 
    	boolean hasError = true;
    	
    	UserGroup userGroup = UserGroup.getInstance();
    	if (userGroup.getDetailsOfTypeAll(1).size() == 1) 
    	{
			UserDetailInfo userDetailInfo = userGroup.getDetailsOfTypeAll(1).get(0);
    		String errorMsg = userDetailInfo.getTouchStr();
    		if (!errorMsg.equals("")) {
    			showToast(errorMsg);
    			return hasError;
    		}
    	}
    	
    	hasError = false;
    	return hasError;
    }
    
    /**
     * Clears all cached query data, closes the progress dialog and shows the message. It also goes
     * back only when exitOnError is set and accountType is 100121; the back press is posted to the
     * UI thread because this can run from the reply callback.
     */
    private void showErrorAndReset(String errMsg) {
    	// 錯誤重置所有先query的資料
        userGroup.getQueryData().clear();
        tpLibAdapter.loginHelper.dismissProgressDialog();
        showToast(errMsg);
        if(exitOnError && (this.accountType == 100121))
            activity7.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity7.onBackPressed();
                }
            });
    }
   
    /**
     * Empties the "thi" preference store, so the next getCurrentTabType call falls back to its
     * list-based default.
     */
    public static void resetTabPreference(Context context)
    {
    	EncryptedPreferences prefs = new EncryptedPreferences(context);
        prefs.openPreferencesWithMode("thi", Activity.MODE_PRIVATE);
        prefs.clearAll();
    }
    /**
     * Set in onCreate from isAccountTradeMenu; together with multi-securities it is the only way
     * buildOrderButtons draws the order buttons.
     */
    private boolean isSpecialMode = false;
    
    /**
     * Inflates rootView and adds tabs in display order, each only when its list is non-null.
     * Account types 100057 and 100058 get a single tab and skip the saved-tab restore and the
     * change listener. Brokers "MLS" and "HNS" put the electronic tab before the group tab and get
     * no fund tab and no order buttons. Other brokers get group, electronic and fund tabs and then
     * build the order buttons.
     */
    private void buildTabs()
    {
        rootView = LayoutInflater.from(activity7).inflate(LayoutIds.accounts_tab_list, null);

        DisplayUtil.setAutoTextSize((TextView) rootView.findViewById(ViewIds.tabaccount), 
        		((TextView) rootView.findViewById(ViewIds.tabaccount)).getText().toString(),
        		(int)DisplayUtil.getScreenWidth(activity7),
        		DisplayUtil.getResPixel(activity7, 18));
            
        // 建立元件
        TabHost tab = (TabHost) rootView.findViewById(ViewIds.tabhost);
        tab.setup();
        // 建立Tab
    	if(accountType == 100057 || accountType == 100058){
        	if(accountType == 100057)
        	{
        		tab.addTab(tab.newTabSpec("基金").setIndicator(createTabIndicator("基金")).setContent(this));	
        	}
        	if(accountType == 100058)
        	{
        		tab.addTab(tab.newTabSpec("港股").setIndicator(createTabIndicator("港股")).setContent(this));	
        	}
        }else{
        	// Tabs whose list is null are skipped, so the tab count depends on what the account
        	// object holds.
        	if( accountsObject.getList() != null)
        	{
        		tab.addTab(tab.newTabSpec("證券").setIndicator(createTabIndicator("證券")).setContent(this));	
        	}
        	
        	if( accountsObject.getFoList() != null)
        	{
        		tab.addTab(tab.newTabSpec("期權").setIndicator(createTabIndicator("期權")).setContent(this));	
        	}
            	
            	if(accInfo.getBrokerId().equals("MLS") || accInfo.getBrokerId().equals("HNS")){
            		// Multi-securities users never get the electronic or group tabs in either
            		// broker branch.
            		if( accountsObject.getEList() != null && !accInfo.isMultiSecurities())
                	{
                		tab.addTab(tab.newTabSpec(AccountHelper.electronicListCode).setIndicator(createTabIndicator(AccountHelper.electronicListCode)).setContent(this));	
                	}
            		
                	if( accountsObject.getGList() != null && !accInfo.isMultiSecurities())
                	{
                		tab.addTab(tab.newTabSpec(AccountHelper.groupListCode).setIndicator(createTabIndicator(AccountHelper.groupListCode)).setContent(this));	
                	}
                }
                else{
                	if( accountsObject.getGList() != null && !accInfo.isMultiSecurities())
                	{
                		tab.addTab(tab.newTabSpec(AccountHelper.groupListCode).setIndicator(createTabIndicator(AccountHelper.groupListCode)).setContent(this));	
                	}
                	
                	if( accountsObject.getEList() != null && !accInfo.isMultiSecurities())
                	{
                		tab.addTab(tab.newTabSpec(AccountHelper.electronicListCode).setIndicator(createTabIndicator(AccountHelper.electronicListCode)).setContent(this));	
                	}                

            		// The fund tab appears when either the IList or the TiList exists, even though
            		// createTabContent only reads IList or the fund list for it.
            		if( (accountsObject.getIList() != null || accountsObject.getTiList() != null) && !accInfo.isMultiSecurities())
            		{
            			tab.addTab(tab.newTabSpec("基金").setIndicator(createTabIndicator("基金")).setContent(this));	
            		}
            		
            		// Builds the buttons for the saved tab type, which may differ from the tab
            		// shown first if that tab was not added.
            		buildOrderButtons(getCurrentTabType());
                }

            //撈出預設選中Tab, 最後步驟在選中
            String prefFocusTabTag = getCurrentTabType();

            // Only a saved value that is one of the known tab tags is restored; otherwise the
            // TabHost keeps its first tab.
            if( prefFocusTabTag.equals("證券")
            		|| prefFocusTabTag.equals("期權")
            		|| prefFocusTabTag.equals("港股")
					|| prefFocusTabTag.equals(AccountHelper.groupListCode)
					|| prefFocusTabTag.equals(AccountHelper.electronicListCode)
					|| prefFocusTabTag.equals("基金")
					|| prefFocusTabTag.equals("基金")
					|| prefFocusTabTag.equals("基金")
					)
            {

            	tab.setCurrentTabByTag(prefFocusTabTag);
            }
            // The listener is attached only after the saved tab is selected, so restoring the
            // selection does not reach onTabChanged and does not save it again.
            tab.setOnTabChangedListener(this);
        }
    }
    
    /**
     * Does nothing unless multi-securities or special mode is on. It then shows the account
     * headers, sets the main order button's title and event for tabType, and shows or hides the
     * stop, option, touch and overseas option buttons. It finally rebuilds the floating menu.
     * Every order click first checks that an account of this type is bound; most also require
     * hasOrderError to be false.
     */
    private void buildOrderButtons(final String tabType)
    {
		if(accInfo.isMultiSecurities() || this.isSpecialMode) {
	        // Layout failures in the header are only logged, so the buttons below are still built.
	        try
	        {
	        	((TextView)rootView.findViewById(ViewIds.tabaccount)).setVisibility(View.VISIBLE);
		        	DisplayUtil.setAutoTextSize((TextView) rootView.findViewById(ViewIds.tabaccount), 
		        		((TextView) rootView.findViewById(ViewIds.tabaccount)).getText().toString(),
		        		(int)DisplayUtil.getScreenWidth(activity7),
		        		DisplayUtil.getResPixel(activity7, 18));
		        	((TextView)rootView.findViewById(ViewIds.tabaccount)).setGravity(Gravity.CENTER);
	        }
	        catch(Exception ex)
	        {
	        	ex.printStackTrace();
	        }
	
	        // The trade header text appears only when more than one valid account exists for this
	        // accountType.
	        if(AccountHelper.countValidAccounts(accountType, accountsObject) > 1) {
	        	((TextView)rootView.findViewById(ViewIds.tabaccount_tradetext)).setVisibility(View.VISIBLE);
				DisplayUtil.setAutoTextSize((TextView) rootView.findViewById(ViewIds.tabaccount_tradetext), 
						((TextView) rootView.findViewById(ViewIds.tabaccount_tradetext)).getText().toString(),
						(int)DisplayUtil.getScreenWidth(activity7),
						DisplayUtil.getResPixel(activity7, 18));
				((TextView) rootView.findViewById(ViewIds.tabaccount_tradetext)).setGravity(Gravity.CENTER);
			}
	        
	        // 加入下單的功能按鈕---------------------------------------------------------
	        String title = tabType + "下單";
	        
	        // The default title is the tab type plus "下單", e.g. "證券" gives "證券下單". The "期權" tab
	        // uses OPTION_ORDER_NAME when that key is configured. The electronic tab uses
	        // OVERSEA_OPTION_ORDER_NAME when present; otherwise it uses EO_ORDER_FUTURE when
	        // showLimit is set.
	        if(tabType.equals("期權") && AppConfigHelper.getMessages(activity7).containsKey("OPTION_ORDER_NAME"))
	            title = AppConfigHelper.getMessages(activity7).getProperty("OPTION_ORDER_NAME");
	        else if(tabType.equals(AccountHelper.electronicListCode) && AppConfigHelper.getMessages(activity7).containsKey("OVERSEA_OPTION_ORDER_NAME"))
	            title = AppConfigHelper.getMessages(activity7).getProperty("OVERSEA_OPTION_ORDER_NAME");
	        else if(tabType.equals(AccountHelper.electronicListCode) && CommonInfo.showLimit)
	            title = AppConfigHelper.getMessages(activity7).getProperty("EO_ORDER_FUTURE");
	        ((TextView)rootView.findViewById(ViewIds.taborder)).setText(title);
	        // The main order icon always uses the "W1001" resource entry, whatever the tab.
	        imageLoader.setImage(resourceProps.getProperty("W1001")+".png", (ImageView) rootView.findViewById(ViewIds.taborderImgView));
	        // The fund tab has no main order button.
	        if(!tabType.equals("基金"))
	            ((LinearLayout)rootView.findViewById(ViewIds.taborderView)).setVisibility(View.VISIBLE);
	        else
	            ((LinearLayout)rootView.findViewById(ViewIds.taborderView)).setVisibility(View.GONE);
	        
	        DisplayUtil.setAutoTextSize((TextView) rootView.findViewById(ViewIds.taborder), 
	        		title,
	        		(int)DisplayUtil.getScreenWidth(activity7),
	        		DisplayUtil.getResPixel(activity7, 18));
	        
	        ((LinearLayout)rootView.findViewById(ViewIds.taborderView)).setOnClickListener(
	            new View.OnClickListener()
	            {
	                @Override
	                public void onClick(View v) {
		               	// 檢查有無綁定該帳號
			            if(!AccountHelper.hasAccount(tabType)){
			            	// Alerts go through messageHandler so the dialog is built by the
			            	// handler's MSG_ALERT case.
			            	messageHandler.sendMessage(messageHandler.obtainMessage(MSG_ALERT, ACCInfo.getMessage("NO_ACCOUNT_ERROR_MESSAGE")));
			                return;
			            }
	                    
	                    Bundle extra = new Bundle();
	                    extra.putString("FunctionType", "EventManager");
	                    
	                    // Maps the tab to the order event; the electronic tab picks the future
	                    // variant when showLimit is set, mirroring the title choice above.
	                    if(tabType.equals("證券"))
	                        extra.putString("FunctionEvent", "SO_Order");
	                    else if(tabType.equals("期權"))
	                        extra.putString("FunctionEvent", "FO_Order_Future");
	                    else if(tabType.equals(AccountHelper.groupListCode))
	                        extra.putString("FunctionEvent", "GO_Order");
	                    else if(tabType.equals(AccountHelper.electronicListCode))
	                    {
	                        if(CommonInfo.showLimit)
	                            extra.putString("FunctionEvent", "EO_Order_Future");
	                        else
	                            extra.putString("FunctionEvent", "EO_Order");
	                    }
	                    
	                    // An empty Config bundle is still attached, as with every other event
	                    // launched here.
	                    extra.putBundle("Config", new Bundle());

	                    function.loadState(extra);
	                }
	            }
	        );
	        
	        // 是期權的帳號, 才有 stop order
	        if(tabType.equals("期權") && true == accInfo.isStopOrderEnabled()){
		            ((LinearLayout)rootView.findViewById(ViewIds.tabstoporderView)).setVisibility(View.VISIBLE);
		            imageLoader.setImage(resourceProps.getProperty("StopOrder")+".png", (ImageView) rootView.findViewById(ViewIds.tabstoporderImgView));                
		            DisplayUtil.setAutoTextSize((TextView) rootView.findViewById(ViewIds.tabstoporder), 
			        		AppConfigHelper.getMessages(activity7).getProperty("FO_ORDER_STOP"),
			        		(int)DisplayUtil.getScreenWidth(activity7),
			        		DisplayUtil.getResPixel(activity7, 18));
		            ((LinearLayout)rootView.findViewById(ViewIds.tabstoporderView)).setOnClickListener(
		                new View.OnClickListener()
		                {
		                    @Override
		                    public void onClick(View v) 
		                    {
		                    	//檢查是否為PSC版本，非PSC版本才需要檢查帳號
		                    	if(!CommonInfo.getAppVersion().equals("PSC")){
		                    		// 檢查有無綁定該帳號
	                                if(!AccountHelper.hasAccount(tabType)){
	                                	messageHandler.sendMessage(messageHandler.obtainMessage(MSG_ALERT, ACCInfo.getMessage("NO_ACCOUNT_ERROR_MESSAGE")));
		                                return;
		                            }
		                    	}
                                
		                        if(hasOrderError() == false)
		                        {
			                        Bundle extra = new Bundle();
			                        extra.putString("FunctionType", "EventManager");
			                        extra.putString("FunctionEvent", "FO_Order_Stop");
			                        
			                        Bundle config = new Bundle();
			                        extra.putBundle("Config", config);
			                        
			                        function.loadState(extra);
		                        }
		                    }
		                }
		            );
            	}
	            else{
	                ((LinearLayout)rootView.findViewById(ViewIds.tabstoporderView)).setVisibility(View.GONE);
	            }
	        
	        // 期權下單功能
	        if(tabType.equals("期權"))
	        {
		        ((LinearLayout)rootView.findViewById(ViewIds.tabOptionorderView)).setVisibility(View.VISIBLE);            
		        // The option order button is shown only on the "期權" tab and is hidden on every
		        // other tab.
		        imageLoader.setImage(resourceProps.getProperty("Option")+".png", (ImageView) rootView.findViewById(ViewIds.tabOptionorderImgView));
		        DisplayUtil.setAutoTextSize((TextView) rootView.findViewById(ViewIds.tabOptionorder), 
		        		"選擇權下單",
		        		(int)DisplayUtil.getScreenWidth(activity7),
		        		DisplayUtil.getResPixel(activity7, 18));
                ((LinearLayout) rootView.findViewById(ViewIds.tabOptionorderView)).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
								
								// 檢查有無綁定該帳號
                                if(!AccountHelper.hasAccount(tabType)){
                                	messageHandler.sendMessage(messageHandler.obtainMessage(MSG_ALERT, ACCInfo.getMessage("NO_ACCOUNT_ERROR_MESSAGE")));
                                    return;
                                }
                                
			                    // An error string on the single futures detail blocks the launch
			                    // after a toast.
			                    if(hasOrderError() == false)
			                    {
	                                Bundle extra = new Bundle();
	                                extra.putString("FunctionType", "EventManager");
	                                extra.putString("FunctionEvent", "FO_Order_Option");

	                                Bundle config = new Bundle();
	                                extra.putBundle("Config", config);

	                                function.loadState(extra);
			                   	}
                            }
                        }
                );
	        }
	        else
	        {
	        	((LinearLayout)rootView.findViewById(ViewIds.tabOptionorderView)).setVisibility(View.GONE);
	        }
	        
	        //======================期權觸價委託屬性下單======================================
	        if (getCurrentTabType().equals("期權") && true == accInfo.isTouchOrderEnabled())
	        {
		           ((LinearLayout)rootView.findViewById(ViewIds.tabtouchorderView)).setVisibility(View.VISIBLE);            
		           // Uses the saved tab type rather than tabType; both agree when called from
		           // onTabChanged, because that method saves the new tab first.
		           imageLoader.setImage(resourceProps.getProperty("ConditionOrder")+".png", (ImageView) rootView.findViewById(ViewIds.tabtouchorderImgView));
		           DisplayUtil.setAutoTextSize((TextView) rootView.findViewById(ViewIds.tabtouchorder),
		        		"期權條件下單",
		        		(int)DisplayUtil.getScreenWidth(activity7),
		        		DisplayUtil.getResPixel(activity7, 18));
		           ((LinearLayout)rootView.findViewById(ViewIds.tabtouchorderView)).setOnClickListener(
		               new View.OnClickListener()
		               {
		                   @Override
		                   public void onClick(View v) {
		                	   // 檢查有無綁定該帳號
		                       if(!AccountHelper.hasAccount(tabType)){
		                           messageHandler.sendMessage(messageHandler.obtainMessage(MSG_ALERT, ACCInfo.getMessage("NO_ACCOUNT_ERROR_MESSAGE")));
		                           return;
		                       }
                            
			                   if(hasOrderError() == false)
			                   {		                	   
				                   Bundle extra = new Bundle();
				                   extra.putString("FunctionType", "EventManager");
				                   extra.putString("FunctionEvent", "FO_Order_Touch");
				              
				                   Bundle config = new Bundle();
				                   extra.putBundle("Config", config);
				              
				                   function.loadState(extra);				
			                   }
		                   }
		               }
		           );
	        }
	        else
	        {
	        	((LinearLayout)rootView.findViewById(ViewIds.tabtouchorderView)).setVisibility(View.GONE);
	        }
	        //======================海外選擇權下單======================================
	        if (getCurrentTabType().equals(AccountHelper.electronicListCode))
	        {
	        	// The overseas option button also needs "MENU_I204" inside the configured
	        	// MENU_Code value.
	        	if (AppConfigHelper.getConfig(activity7).getProperty("MENU_Code").contains("MENU_I204")) {
	        		rootView.findViewById(ViewIds.layout_TabEoOrderOption).setVisibility(View.VISIBLE);
		    		imageLoader.setImage(resourceProps.getProperty("Option")+".png", (ImageView) rootView.findViewById(ViewIds.tabEoOrderOptionImgView));
			        DisplayUtil.setAutoTextSize((TextView) rootView.findViewById(ViewIds.TabEoOrderOption), 
                    "海外選擇權下單", 
                    (int)DisplayUtil.getScreenWidth(activity7),
                    DisplayUtil.getResPixel(activity7, 18));
	        		rootView.findViewById(ViewIds.layout_TabEoOrderOption).setOnClickListener(
        	            new View.OnClickListener()
        	            {
        	                @Override
        	                public void onClick(View v) {
        	                	// 檢查有無綁定該帳號
                                if(!AccountHelper.hasAccount(tabType)){
                                	messageHandler.sendMessage(messageHandler.obtainMessage(MSG_ALERT, ACCInfo.getMessage("NO_ACCOUNT_ERROR_MESSAGE")));
                                    return;
                                }

			                    if(hasOrderError() == false)
			                    {
	        	                    Bundle extra = new Bundle();
	        	                    extra.putString("FunctionType", "EventManager");
	        	                    

	        	                    Bundle config = new Bundle();
	        	                    //海外選擇權下單
	        	                    if(CommonInfo.showLimit) {
	        	                        // With showLimit a dedicated event is used. Otherwise the
	        	                        // plain overseas event is reused and the
	        	                        // OverSeasOptionOrder flag in Config marks it as an option
	        	                        // order.
	        	                        extra.putString("FunctionEvent", "EO_Order_Option");
	        	                    }
	        	                    else {
	        	                    	extra.putString("FunctionEvent", "EO_Order");
	        	                        config.putBoolean("OverSeasOptionOrder", true);
	        	                    }	      

	        	                    extra.putBundle("Config", config);

	        	                    function.loadState(extra);
			                    }
        	                }
        	            }
        	        );
	        	}
	        } else {
	        	// Hidden on every tab other than the electronic one, so a switch away removes it.
	        	rootView.findViewById(ViewIds.layout_TabEoOrderOption).setVisibility(View.GONE);
	        }
	        
	        // 取得該Tab對應的浮動選單
	        String tradeListName = AccountHelper.getTradeListName(tabType);
	        // A null list name leaves the floating layout as it was. A non-empty menu replaces all
	        // earlier item views, so repeated tab switches do not pile up items, and an empty or
	        // null menu hides the layout.
	        if(tradeListName != null)
	        {
	            List<AccountMenuHelper.MenuItem> menuItemList = accountsObject.getAccountMenuHelper().getItemsInGroup(tradeListName);
	            
	            LinearLayout floatingLayout = (LinearLayout)rootView.findViewById(ViewIds.tabFloatingLayout);
	            
	            if(menuItemList != null && !menuItemList.isEmpty())
	            {
	                floatingLayout.setVisibility(View.VISIBLE);
	                floatingLayout.removeAllViews();
	                
	                for(int i = 0; i < menuItemList.size(); i++)
	                {
	                	// The loop index is passed as the item's position; createMenuItemView uses
	                	// it as the row index into TList or TiList.
	                	floatingLayout.addView(createMenuItemView(menuItemList.get(i), i));
	                }
	            }
	            else
	            	floatingLayout.setVisibility(View.GONE);
	        }
	        
	        ((TextView) rootView.findViewById(ViewIds.tabaccount)).setVisibility(View.VISIBLE);
		}
    }
    
    /**
     * Builds one floating-menu row. Menu item i is tied to row i of TList for type "TLIST" or of
     * TiList for "TILIST", which supply its icon and click action; its text comes from the menu
     * item name. Any other menu type gives a blank row whose click does nothing.
     */
    private View createMenuItemView(AccountMenuHelper.MenuItem menuItem, int position)
    {
    	ImageViewHolder holder = new ImageViewHolder();
    	
    	LayoutInflater layoutInflater = activity7.getLayoutInflater();
    	View view = layoutInflater.inflate(LayoutIds.account_list_item, null, false);

    	holder.imageView = (ImageView)view.findViewById(ViewIds.imgView);
    	holder.subtitleView = (TextView)view.findViewById(ViewIds.txtView);
    	// Text starts empty, so a row whose list is missing shows no title.
    	holder.subtitleView.setText("");

    	holder.position = position;
		
		String[][] tmpAccountList = null;
		
		if(menuItem.menuType.equals("TLIST"))
			tmpAccountList = this.accountsObject.getTList();
		else if(menuItem.menuType.equals("TILIST"))
			tmpAccountList = this.accountsObject.getTiList();
		
		if(tmpAccountList != null)
		{
    		final String imgName = resourceProps.getProperty(tmpAccountList[position][1].replace("@", "")) + ".png";
            imageLoader.setImageAsyncHolder(imgName, holder, position);
    	  
    	    DisplayUtil.setAutoTextSize(holder.subtitleView, 
    	    		menuItem.itemName,
    	    		(int) DisplayUtil.getScreenWidth(activity7),
    	    		DisplayUtil.getResPixel(activity7, 18));
		}
    	
    	view.setOnClickListener(new View.OnClickListener()
    	{
			@Override
			public void onClick(View v) 
			{
				if(menuItem.menuType.equals("TLIST"))
					openStockItem(position);
				else if(menuItem.menuType.equals("TILIST"))
					openOptionItem(position);
			}
		});
    	  
        return view;
    }
    
    /**
     * Needs detailParameter already created by openAccount or openStockItem; it updates only the
     * command and title. A telegram starting with "[" or "{" goes to executeQueryWithKind. Any
     * other telegram is converted by processCommand2, kept in telegramCmd, and then dispatched.
     */
    private void openDetail(String funcID, String title, String telegram)
    {
	    detailParameter.setPageSourceCommand(funcID + "=" + telegram);
       	detailParameter.pageTitleText = title;

		if(telegram.startsWith("[") || telegram.startsWith("{"))
			tradeHelper.executeQueryWithKind(funcID, telegram, null);
		else
		{
            HashMap<String, String> warningsOut = new HashMap<String, String>();
	    	detailParameter.telegramCmd = tradeHelper.processCommand2(telegram, warningsOut); 
			tradeHelper.dispatchSubCommand(detailParameter.telegramCmd, true);
	    }
    }
    /**
     * Opens a titled dialog with one button per sub-menu row of f_id; a null sub-list opens
     * nothing. Each button carries its own row array as its tag, so the shared click handler knows
     * which row to open.
     */
    private void showBottomDialog(String f_id, String title){
		this.bottomDialogItems = accountsObject.getSubList(f_id);
		
		if(this.bottomDialogItems == null)
			return;
		
		LayoutInflater inflater = (LayoutInflater) activity7.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogView = inflater.inflate(LayoutIds.androidcht_ui_account_bottom_dialog, null);

		bottomDialog = new Dialog(activity7);
		bottomDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		bottomDialog.setContentView(dialogView);
		bottomDialog.setCancelable(true);
		((TextView)bottomDialog.findViewById(ViewIds.androidcht_ui_account_bottom_dialog_titleTextView)).setText(title);
		LinearLayout buttonView = (LinearLayout)bottomDialog.findViewById(ViewIds.androidcht_ui_account_bottom_dialog_button_view);
		
		for(String[] accountItem: this.bottomDialogItems)
		{
			Button button = (Button)inflater.inflate(LayoutIds.androidcht_ui_account_button, null);
			
			button.setText(accountItem[0]);
			button.setTag(accountItem);
			button.setOnClickListener(
				new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						String[] accountItem = ((String[])v.getTag());
						String telegram = accountItem[2];
						String funcID = accountItem[1];
						String title = accountItem[0];
						
						openDetail(funcID, title, telegram);
						
						
						// The dialog closes after the request starts; the reply is still handled
						// by onTelegramReceived.
						bottomDialog.dismiss();
					}
				}
			);
			
			buttonView.addView(button);
		}
        
		((Button)bottomDialog.findViewById(ViewIds.androidcht_ui_account_bottom_dialog_button)).setOnClickListener(
			new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					bottomDialog.dismiss();
				}
			}
		);
		
        // Display a Dialog.
        AlertDialogUtil.show(bottomDialog);
    }
    
    /**
     * Posts to the UI thread, so it can be called from reply callbacks as well as from click
     * handlers.
     */
    private void showToast(final String message) {   
    	activity7.runOnUiThread(
            new Runnable() {
                @Override
                public void run() {
                    DialogHelper.makeToast(activity7, message).show();
                }
            }
        );
    }
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment; each
     * case below runs there.
     */
    private Handler messageHandler = new Handler()
    { 
        @Override
        public void handleMessage(Message msg) 
        {
            super.handleMessage(msg);
             
            switch(msg.what)
            {
                // Closes the progress dialog and opens the detail screen. The reply object,
                // accountVariable and the current detailParameter travel in PassArguments, stored
                // under "args" inside Config.
                case MSG_ACCOUNT_DETAIL:
                    tpLibAdapter.loginHelper.dismissProgressDialog();
                    Bundle dataObj = new PassArguments(((AccountsObject)msg.obj), accountVariable, detailParameter).toBundle();
                    Bundle extra = new Bundle();
                    extra.putString("FunctionType", "EventManager");
                    extra.putString("FunctionEvent", "AccountsDetail");
                    
                    Bundle config = new Bundle();
                    config.putBundle("args", dataObj);
                    
                    extra.putBundle("Config", config);
                    
                    function.loadState(extra);
                    break;
                    
                case MSG_ALERT:
                    new AlertDialog.Builder(activity7)
                        .setTitle(ACCInfo.getMessage("MSG_NOTIFICATION"))
                        .setMessage((String)msg.obj)
                        .setPositiveButton(ACCInfo.getMessage("OK"), 
                            new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton)
                                {
                                    dialog.dismiss();
                                }
                            }
                        )
                        .setOnCancelListener(
                            new DialogInterface.OnCancelListener()
                            {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    dialog.dismiss();
                                }     
                            }
                        )
                        .show();
                    break;
                    
                case MSG_TAB_REFRESH:
                    // Sends the telegram with this fragment as listener, so its reply comes back
                    // through onTelegramReceived.
                    tpLibAdapter.loginHelper.sendTelegram(AccountsTabFragment.this, (String)msg.obj);
                    break;

                // Same route to the detail screen as MSG_ACCOUNT_DETAIL, but with a JSONCollection
                // reply in place of an AccountsObject.
                case MSG_JSON_DETAIL:
                    tpLibAdapter.loginHelper.dismissProgressDialog();
                    Bundle jsonObj = new PassArguments(((JSONCollection)msg.obj), accountVariable, detailParameter).toBundle();
                    Bundle json = new Bundle();
                    json.putString("FunctionType", "EventManager");
                    json.putString("FunctionEvent", "AccountsDetail");

                    Bundle jsonExtra = new Bundle();
                    jsonExtra.putBundle("args", jsonObj);

                    json.putBundle("Config", jsonExtra);

                    function.loadState(json);
                    break;

                case MSG_SHOW_TOAST:
                	showToast((String)msg.obj);
                    break;
                    
                case MSG_HTML_PAGE:
                    Bundle dataNode = new Bundle();
                    dataNode.putString("FunctionType", "EventManager");
                    dataNode.putString("FunctionEvent", "ShowHtmlPage");
                    
                    Bundle configNode = new Bundle();
                    // For broker "SKIS" the URL is split at its first "?" and posted. For example
                    // "x/p?a=1" gives webUrl "x/p" and postData "@POSTDATA@a=1". Without a "?",
                    // webUrl stays empty and the whole URL is sent as postData.
                    if("SKIS".equals(ACCInfo.getInstance().getBrokerId()))
                    {
                        String tempUrl = ((AccountsObject)msg.obj).getUrl();
                        
                        String webUrl = "";
                        String postData = tempUrl;
                        
                        if (tempUrl != null && tempUrl.indexOf("?") != -1){
	                        webUrl = tempUrl.substring(0, tempUrl.indexOf("?"));
	                        postData = "@POSTDATA@" + tempUrl.substring(tempUrl.indexOf("?")+1);
                        }
                        configNode.putString("webviewtitle", detailParameter.pageTitleText);
                        configNode.putString("webviewrul", webUrl);
                        configNode.putBoolean("UsePostMethod", true);
                        configNode.putString("postData", postData);
                    }
                    else
                    {
                        configNode.putString("webviewtitle", detailParameter.pageTitleText);
                        configNode.putString("webviewrul", ((AccountsObject)msg.obj).getUrl());
                    }
                    
                    dataNode.putBundle("Config", configNode);
                    
                    function.loadState(dataNode);
                    break;
                 
                case MSG_NOTIFY_DIALOG:
                	// A null request is ignored rather than opening an empty dialog.
                	CommandRequest request = (CommandRequest) msg.obj;
                	if(request != null){
                		showNotifyDialog(request.name, request.argument);
                	}
                	break;
            }
        }  
    };
    
	@Override
	public void onCommandProcessed(String mapKey, String command) {

	}

    /**
     * Routes each reply. A non-zero peterCode or gatewayCode shows the error and resets. Broker
     * "CAP" with funcID "WJIP" casts the tp field to a JSONCollection; every other reply casts it
     * to an AccountsObject and checks its message, page id and HTML. A null payload returns
     * without closing the progress dialog.
     */
    @Override
    public void onTelegramReceived(TPTelegramData tp)
    {       
        if(tp.peterCode != 0 || tp.gatewayCode != 0)
        {
        	showErrorAndReset(tp.message);
        }
        else
        {
            if(accInfo.getBrokerId().equals("CAP") && tp.funcID.equals("WJIP"))
            {
                JSONCollection obj = (JSONCollection) tp.tp;
                if( obj == null )
                	return;
	        	
                messageHandler.sendMessage(messageHandler.obtainMessage(MSG_JSON_DETAIL, obj));
            }
            else
            {
                AccountsObject obj = (AccountsObject)tp.tp;
                
                if( obj == null )
                	return;
                
                // A message whose action starts with "@" becomes a notify dialog whose argument is
                // the action's entry in the link map. A message with no action is shown as a toast
                // and ends the flow for page ids starting with "W8001" or "WBNK". An action that
                // does not start with "@" shows nothing.
                if(!TextUtils.isEmpty(obj.getMsg())==true)
                {
                	if(obj.getMsgAct() != null)
                	{
                		if(obj.getMsgAct().startsWith("@"))
	                	{
                			String key = obj.getMsgAct();
                    		String lindFuncValue = obj.getLinkFunc().get(key);
                    		CommandRequest command = new CommandRequest(obj.getMsg(), lindFuncValue);
                    		messageHandler.sendMessage(messageHandler.obtainMessage(MSG_NOTIFY_DIALOG, command));
                    		function.dismissProgressDialog();
	                	}
                	}
                	else
                	{
	                    messageHandler.sendMessage(messageHandler.obtainMessage(MSG_SHOW_TOAST, obj.getMsg()));
	                    function.dismissProgressDialog();
	                    
	                    if(tp.parse_funcID.startsWith("W8001") || tp.parse_funcID.startsWith("WBNK"))
	                    	return;
                	}
                }
                    
                // After any message step, page ids starting with "W3333" open an HTML page.
                // Otherwise a non-empty HTML body opens the detail screen, and a reply with
                // neither only closes the progress dialog.
                if(tp.parse_funcID.startsWith("W3333")) 
                {
                	function.dismissProgressDialog();
                	Message msg = new Message();
                	msg.what = MSG_HTML_PAGE;
                	msg.obj = obj;
                    messageHandler.sendMessage(msg);
				}
                else if(!TextUtils.isEmpty(obj.getHtml())==true)
                    messageHandler.sendMessage(messageHandler.obtainMessage(MSG_ACCOUNT_DETAIL, obj));
                else
                    function.dismissProgressDialog();
            }
        }
    }

    /**
     * Opens row position of TiList with source 1. Unlike openStockItem it has no "%" sub-menu
     * check and always sends the command; a null object or list does nothing.
     */
    public void openOptionItem(int position)
    {
        if(accountsObject == null || accountsObject.getTiList() == null)
            return;
        
        String[][] reqTiList = accountsObject.getTiList();
        
        final String telegram = reqTiList[position][2];
        final String funcID = reqTiList[position][1];
        
        detailParameter = new AccountsDetail.Parameter(funcID + "=" + telegram);
        detailParameter.pageTitleText = reqTiList[position][0];
        detailParameter.funcSelectIndex = position;
        detailParameter.funcList = reqTiList;
        detailParameter.source = 1;
        
        tradeHelper.executeCommand(funcID, telegram, null, null);
    }
    
    /**
     * Opens row position of TList, marks the request with isTlist and source 1, and sends "%" ids
     * to the sub-menu dialog. A null object or list does nothing.
     */
    public void openStockItem(int position)
    {
        if(accountsObject == null || accountsObject.getTList() == null)
            return;
        
        String[][] reqTList = accountsObject.getTList();
        
        final String telegram = reqTList[position][2];
        final String funcID = reqTList[position][1];
        
        detailParameter = new AccountsDetail.Parameter(funcID + "=" + telegram);
        detailParameter.isTlist = true;
        detailParameter.pageTitleText = reqTList[position][0];
        detailParameter.funcSelectIndex = position;
        detailParameter.funcList = reqTList;
        detailParameter.source = 1;
        
        if(funcID.startsWith("%"))
        {
        	showBottomDialog(funcID, reqTList[position][0]);
        }
        else
        {
        	tradeHelper.executeCommand(funcID, telegram, null, null);
        }
    }
    
    @Override
    public void onError(String errMsg) {
        showToast(errMsg);
    }
    
	/**
	 * Whatever result is passed, the progress dialog is closed and the timeout message is shown.
	 */
	@Override
	public void onLoginResult(String result, String errMsg) {
        tpLibAdapter.loginHelper.dismissProgressDialog();
        showToast( ACCInfo.getMessage("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
	}
    
	/**
	 * Collects the shared singletons and builds the helpers in the order they depend on each
	 * other. activity7 is assigned inside the getInstanceFor argument, so it is set before
	 * ImageLoader and AccountDialog use it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		tpLibAdapter = TPLibAdapter.getInstanceFor(activity7 = getActivity());
        userGroup = UserGroup.getInstance();
        accInfo = ACCInfo.getInstance();
		tpParameters = TPParameters.getInstance();
		imageLoader = new ImageLoader(activity7);

		accountsObject = userGroup.getACO();

		// Assigned through the class, so every user of electronicListCode sees this label;
		// buildTabs and the tab checks compare tags against it.
		AccountHelper.electronicListCode = ACCInfo.getInstance().getMessage("ACCOUNT_TAB_OSF_NAME");
		
        AccountVariable v = new AccountVariable();
        v.productId = "G:" + ACCInfo.getInstance().getBrokerId()+CommonInfo.getSessionId();
        v.groupId = "G:" + CommonInfo.getAccountName();
        v.appSetting = DeviceConfig.setting11;
        v.telegramList = CommonInfo.lastUpdate;
        
        //建立查詢小幫手
        tradeHelper = new AccountDialog(tpLibAdapter.loginHelper, accountsObject, v);
        // This fragment receives both the helper's results and its cancellations.
        tradeHelper.setResultListener(this);
        tradeHelper.setCancelListener(this);
        
        // Built separately from the helper's variable; this one is what the detail screen
        // receives.
        accountVariable = new AccountVariable(
        		accInfo.getBrokerId(), 
        		accInfo.getBrokerId(), 
        		CommonInfo.buildKey(), 
        		CommonInfo.lastUpdate,
        		DeviceConfig.setting11, 
        		"G:" + CommonInfo.getAccountName(), 
        		accInfo.getServerName(),
        		CommonInfo.timeout == 100001);
        
        isSpecialMode = accInfo.isAccountTradeMenu();
        
	}
    
	/**
	 * Reads screen metrics before buildTabs, because the row and header text fitting depend on
	 * them. It then replaces the action bar with a custom title bar and returns rootView as the
	 * fragment's content.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		this.exitOnError = false;
        
        screenWidth = (int) DisplayUtil.getScreenWidth(activity7);
        textSize = DisplayUtil.getResPixel(activity7, 18);
        
        // set tabhost
        buildTabs();    
        
        //==========Title Bar 開始===========
        View v3 = inflater.inflate(LayoutIds.trade_actionbar_normal, container, false);
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setBackgroundDrawable(null);
        getActionBar().setCustomView(v3);

        //==========Title Bar 結束===========
        { 
			// Title choice: multi-securities prefixes the securities name; account type 100057
			// uses a fixed fund-quote title; all others use TRADE_TOP_NAME. Each is fitted to half
			// the screen width.
			if(ACCInfo.getInstance().isMultiSecurities()){
				DisplayUtil.setTitleText((TextView) v3.findViewWithTag("Text"), ACCInfo.getInstance().getSecuritiesName() + layoutProps.getProperty("TRADE_TOP_NAME"),
				(int) (DisplayUtil.getScreenWidth(activity7) / 2.0F),
				(int) DisplayUtil.getResPixel(activity7, 18),-1);
			} else if(this.accountType == 100057) {
                DisplayUtil.setTitleText((TextView) v3.findViewWithTag("Text"), "基金報價",
                        (int) (DisplayUtil.getScreenWidth(activity7) / 2.0F),
                        (int) DisplayUtil.getResPixel(activity7, 18),-1);
	        } else {
	        	DisplayUtil.setTitleText((TextView) v3.findViewWithTag("Text"), layoutProps.getProperty("TRADE_TOP_NAME"),
				(int) (DisplayUtil.getScreenWidth(activity7) / 2.0F),
				(int) DisplayUtil.getResPixel(activity7, 18),-1);
			}
        }
        
        ((Button)v3.findViewWithTag("BtnLeft")).setText(layoutProps.getProperty("BACK", "返回"));
		// With stockIndex 0 both title buttons get the transparent selector background.
		if (CommonInfo.stockIndex==0)
			 ((Button)v3.findViewWithTag("BtnLeft")).setBackgroundResource(DrawableRes.phn_btn_selector_transparent);
        v3.findViewWithTag("BtnLeft").setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        activity7.onBackPressed();
                    }
                });

        ((Button)v3.findViewWithTag("BtnRight")).setText(layoutProps.getProperty("ACCOUNT_MANAGER", "帳戶管理"));
        if (CommonInfo.stockIndex==0)
        	((Button)v3.findViewWithTag("BtnRight")).setBackgroundResource(DrawableRes.phn_btn_selector_transparent);
        v3.findViewWithTag("BtnRight").setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        
                        // Opens personal info with the current user serialized into Config when
                        // that flag is set; otherwise opens account management.
                        if(accInfo.isAccountsToPersonalInfo)
                        {
                            Bundle dataObj = new Bundle();
                            dataObj.putString("FunctionType", "EventManager");
                            dataObj.putString("FunctionEvent", "PersonalInfo");

                            Bundle config = new Bundle();
                            config.putSerializable("user", UserGroup.getInstance().getCurrentUser());
                            dataObj.putBundle("Config", config);

                            function.loadState(dataObj);
                        }
                        else
                        {
    							Bundle dataObj = new Bundle();
    							dataObj.putString("FunctionType", "EventManager");
    							dataObj.putString("FunctionEvent", "AccountManager");

    							Bundle config = new Bundle();
    							dataObj.putBundle("Config", config);

    							function.loadState(dataObj);
                        }
                    }
                });
     
       // The right button is made INVISIBLE, keeping its space, for input mode 4 unless timeout is
       // 100003, and for account type 100057.
       if ( (4 == accInfo.getCaGenkeyInputMode() && CommonInfo.timeout != 100003) 
    		   || this.accountType == 100057
    			)
           ((Button) v3.findViewWithTag("BtnRight")).setVisibility(View.INVISIBLE);

        setTopBarVisible(true);
        
		// Drops any pending MSG_CLEAR_PENDING message so it cannot fire after the view is rebuilt.
		if(this.messageHandler.hasMessages(MSG_CLEAR_PENDING))
		    this.messageHandler.removeMessages(MSG_CLEAR_PENDING);
		
        return rootView;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch (keyCode) {
        // Back is always consumed here and forwarded to the activity.
        case KeyEvent.KEYCODE_BACK:
            activity7.onBackPressed();
            return true;
        }

        return super.onKeyDown(keyCode, event);
	}

	/**
	 * Saves the tab first, because buildOrderButtons and validateTabData read the saved value
	 * through getCurrentTabType. It then rebuilds the buttons and rebinds the list; the view
	 * returned by createTabContent is not used here.
	 */
	@Override
	public void onTabChanged(String tabID) {
		saveCurrentTab(tabID);
        buildOrderButtons(tabID);
        createTabContent(tabID);
	}
	
	//取得目前選中tab，尚未儲存時依帳號清單決定預設值
	public String getCurrentTabType() {
        // The default is the first non-null list in the order securities, futures, group,
        // electronic, else "基金"; a value saved under "thi" overrides it. For example, with nothing
        // saved, a null getList and a non-null getFoList, the result is "期權". The preferences are
        // reopened on every call.
        String tabType;
    	if(accountsObject.getList() != null )
    		tabType = "證券";
    	else if( accountsObject.getFoList() != null )
    		tabType = "期權";
        else if( accountsObject.getGList() != null )
    		tabType = AccountHelper.groupListCode;
        else if( accountsObject.getEList() != null )
    		tabType = AccountHelper.electronicListCode;
        else
        {
        	accountsObject.getFund();
    		tabType = "基金";
        }
        
        EncryptedPreferences prefs = new EncryptedPreferences(activity7);
        prefs.openPreferencesWithMode("thi", Activity.MODE_PRIVATE);
        String currentTabType = prefs.getString("thi", tabType);
        return currentTabType;
    }
	
	@Override
	public void onCancelled(DialogInterface arg0, boolean arg1) {
		
	}
    
	public View createTabIndicator(String title){
		// Tab label drawn as white centered text on the tab indicator background, fitted to the
		// screen width.
		TextView tabIndicator = new TextView(activity7);
        tabIndicator.setTextColor(Color.WHITE);
        
        DisplayUtil.setAutoTextSize(tabIndicator, 
        		title, 
        		(int)DisplayUtil.getScreenWidth(activity7),
        		DisplayUtil.getResPixel(activity7, 18));
        
        tabIndicator.setGravity(Gravity.CENTER);
        tabIndicator.setBackgroundResource(DrawableRes.cht_tab_indicator_background);
        return tabIndicator;
	}
	
	//儲存當前選中tab
	public void saveCurrentTab(String tabID) {
		// Writes to the same store and key, "thi", that getCurrentTabType reads and
		// resetTabPreference clears.
		EncryptedPreferences prefs = new EncryptedPreferences(activity7);
        prefs.openPreferencesWithMode("thi", Activity.MODE_PRIVATE);
        prefs.putString("thi", tabID);
	}
	
	/**
	 * cmd is not used. It shows the loading dialog, stores the telegram as the current command,
	 * and posts MSG_TAB_REFRESH so the handler sends it. It needs detailParameter from an earlier
	 * open, which holds when it comes from a notify dialog raised by that open's reply.
	 */
	@Override
	public void onSubCommand(String cmd, String telegram) {
		tpLibAdapter.loginHelper.showProgressDialog(ACCInfo.getMessage("A_PAGE_DATA_LOADING"));
        detailParameter.telegramCmd = telegram;
        messageHandler.sendMessage(messageHandler.obtainMessage(MSG_TAB_REFRESH, telegram));		
	}
}
