package com.drateto.trade.account;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import app.util.BundleUtils;
import app.util.DebugLog;
import app.util.ParcelHelper;
import app.util.PrefStore;
import com.drateto.securities.accounts.AccountHelper;
import com.drateto.securities.accounts.AccountList;
import com.drateto.securities.accounts.AccountPageController;
import com.drateto.securities.accounts.AccountVariable;
import com.drateto.securities.accounts.AccountWebController;
import com.drateto.securities.accounts.IActiveMessage;
import com.drateto.securities.model.ForwardId;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountFilterHelper;
import com.drateto.securities.object.AccountMenuHelper;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.JSONCollection;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.phone.login.TelegramListener;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.utility.TPParameters;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.widget.BestFiveOrderView;
import app.settings.LayoutIds;
import com.drateto.function.ViewIds;
import java.util.List;
import account.dialog.AccountDialog;
import app.net.Listener;
import app.net.NetworkManager;
import app.net.ResponseHandler;
import app.net.TelegramResponse;

public class AccountsDetail extends BaseFragment implements TelegramListener, AccountPageController.ResultListener, IActiveMessage, AccountPageController.ConfirmListener, AccountPageController.CancelListener, AccountWebController.PageCommandListener, AccountWebController.PageLoadedListener, OrderChangeController.Callback {
	public static boolean popBackStack = false;
	protected UserGroup userGroup;
	protected ACCInfo accInfo;
	private TPLibAdapter tpLibAdapter;
	private PassArguments passArguments;
	private AccountVariable accountVariable;
	private ViewGroup contentContainer;
	protected AccountWebController accountWebView;
	private AccountPageController accountController;
	protected View detailView;
	private AccountsObject accountsObject2;
	protected Parameter parameter;
	private String bindingTitleKey;
	protected String accountKey;
	protected boolean isInitialized;
	protected AccountList.AccountEntry accountSummary;
	private boolean commandSent;
	protected int pageIndex;
	protected View actionBarView;
	private int fexState;
	private int endPosition;
	private BestFiveOrderView bestFiveLeftView;
	protected STKItem stockItem;
	private PopupWindow popupWindow;
	protected AccountPagerAdapter pagerAdapter;
	protected String stockCode;
	protected View changePriceView;
	protected OrderChangeController changeController;
	private boolean allowEdit;
	private String accountNoForQuery;
	private String pendingCommand;
	private String pendingTitle;
	protected String lastCommand;
	protected String pageTitle;
	private AccountsObject accountsObject = null;
	private final int msgHideDetailView;
	private final int msgShowDetailView;
	private final int msgCancelOrderAccept;
	private final int msgAuthorityCheck;
	private final int msgAutoReload;
	protected final int msgUserInterface;
	private final int msgChangePageTitleText;
	private final int msgShowPrivateWindow;
	private final int msgAccountSelect;
	private String accountName;
	private int limitAmount;
	private boolean reloadPending;
	private boolean clearOnDismiss;
	private boolean isTelegramPaused;
	private boolean closing;
	private JSONCollection jsonCollection;
	private boolean isQryGstk;
	private boolean handlerReady;
	private boolean isDialogShown;
	private boolean ignoreNextStop;
	private boolean firstPage;
	protected Handler handler;
	protected ResponseHandler dismissKey;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		userGroup = UserGroup.getInstance();
		accountsObject = userGroup.getACO();
		accInfo = ACCInfo.getInstance();
		tpLibAdapter = TPLibAdapter.getInstanceFor(activity);
		passArguments = new PassArguments();
		// State is restored from three sources in order of priority: the saved instance state,
		// then config "args", then fragment arguments. Only the first source that is present is
		// used.
		if (savedInstanceState != null) {
			passArguments.fromBundle(savedInstanceState.getBundle("args"));
			String userId = savedInstanceState.getString("userId");
			String bid = savedInstanceState.getString("bid");
			String ac = savedInstanceState.getString("ac");
			int accountType = savedInstanceState.getInt("accountType");
			DebugLog.log("RestoreInstance == userId:" + userId + ", bid:" + bid + ", ac:" + ac);
			for (UserInfo user : userGroup.getActiveUsers()) {
				DebugLog.log("user == " + user.getDecodedId());
				List<UserDetailInfo> details = user.getValidAccounts();
				if (details != null) {
					for (UserDetailInfo detail : details) {
						DebugLog.log("-->Account(" + detail.getType() + ") == " + detail.getAccountKey());
					}
				}
			}
			// The current user and account are reselected from the saved type, bid and ac, so the
			// page reopens on the account that was active before recreation.
			userGroup.selectDetailById(accountType, bid, ac);
			DebugLog.log("MapUser == " + userGroup.getCurrentUser().getDecodedId());
			UserDetailInfo account = userGroup.getCurrentDetail(accountType);
			DebugLog.log("MapAccount(" + accountType + ") == " + account.getBid() + "-" + account.getAc());
			DebugLog.log("args.mViewParameter.telegram == " + passArguments.mVewParameter.telegramCmd);
			DebugLog.log("pageCommand == " + accountKey);
			popBackStack = false;
			isDialogShown = true;
		} else if (config.containsKey("args")) {
			if(config.get("args") != null) {
				Object args = config.get("args");
				if (args instanceof PassArguments) {
					passArguments = (PassArguments) args;
				} else if (args instanceof Bundle) {
					passArguments.fromBundle((Bundle) args);
				} else {
					passArguments = config.getParcelable("args");
				}
			}
			// A Bundle under "args" is read again into passArguments. Any other non-null value is
			// cast to PassArguments, which throws if it is neither type.
			if(config.getBundle("args")!=null){
				passArguments.fromBundle(config.getBundle("args"));
			}else if(config.get("args") != null) {
				passArguments = (PassArguments) config.get("args");
			}
		} else if (getArguments() != null && getArguments().containsKey("args")) {
			passArguments = (PassArguments) getArguments().getSerializable("args");
		}

		accountVariable = passArguments.mAccountVariable;
		accountsObject2 = passArguments.mWebViewData;
		parameter = passArguments.mVewParameter;
		accountKey = parameter.telegramCmd;
		bindingTitleKey = parameter.pageTitleText;
		commandSent = false;
		isInitialized = false;
		isTelegramPaused = accInfo.isAccountTradeMenu();
		pageIndex = -1;
		// "@QRYGSTK" pages always use the group-list tab. All others use the saved trade title,
		// and the tab in turn decides getAccountType.
		isQryGstk = parameter.code.equals("@QRYGSTK");
		if (isQryGstk) {
			parameter.tab = AccountHelper.groupListCode;
		} else {
			parameter.tab = getSavedTradeTitle(activity);
		}
		jsonCollection = passArguments.JSCN;

		accountWebView = new AccountWebController(activity, accountVariable, tpLibAdapter.loginHelper, tpLibAdapter, tpLibAdapter.loginCallback);
		// This block runs unless the broker is "CAP" and a JSON collection exists. That is the
		// same condition that picks the web view path in onCreateView2.
		if (!accInfo.getBrokerType().equals("CAP") || jsonCollection == null) {
			if (accountsObject2 != null) bindingTitleKey = accountsObject2.getCap();
			// "@AGREESIGN" pages are forced to funcId 100163, which hides the web view buttons.
			if (parameter.getCode().equals("@AGREESIGN")) parameter.funcId = 100163;
			if (parameter.funcId == 100163) {
				accountWebView.setButtonsVisible(false);
			}
		}

		if (accountsObject2 != null) {
			if (!TextUtils.isEmpty(accountsObject2.getReload())) {
				accountName = accountsObject2.getReload();
			} else {
				accountName = "";
			}
			// The reload period is rounded from a float string; for example, "2499.6" becomes
			// 2500. An empty or unparsable value falls back to 2500.
			String reloadSec = UserGroup.getInstance().getACO().getReloadSec();
			if (!TextUtils.isEmpty(reloadSec)) {
				try {
					limitAmount = Math.round(Float.valueOf(reloadSec));
				} catch (Exception e) {
					e.printStackTrace();
					limitAmount = 2500;
				}
			} else {
				limitAmount = 2500;
			}
		}
		// Missing user or account info is filled from the current UserGroup selection, so later
		// code can rely on both being non-null.
		if (parameter.userInfo == null) {
			parameter.userInfo = UserGroup.getInstance().getCurrentUser();
		}
		if (parameter.userDetailInfo == null) {
			int accountType = getAccountType();
			parameter.userDetailInfo = UserGroup.getInstance().getCurrentDetail(accountType);
		}
		initAccountQuery();
	}

	protected String getDisplayAccountUserName2() {
		int accountType = getAccountType();
		if (userGroup.getCurrentDetail(accountType) == null) return "";
		UserDetailInfo info = userGroup.getCurrentDetail(accountType);
		UserInfo user = userGroup.findUserOfDetail(info);
		String showName = info.getShowName(user.getDisplayName());
		DebugLog.log("getDisplayAccountUserName(" + accountType + ") == user:" + user.getDecodedId() + "; account:" + info.getBid() + "-" + info.getAc());
		return showName;
	}

	@Override
	public void submitPrice(Context ctx, View container, String[] args) {
		submitTrade(activity, container, args);
	}

	/**
	 * Maps the tab label to an account type. Empty or "證券" gives 0, "期權" gives 1, "基金" gives 6,
	 * the group list gives 2 and the electronic list gives 3. Any other value gives 0.
	 */
	protected int getAccountType() {
		int accountType = 0;
		if (!TextUtils.isEmpty(parameter.tab) && !TextUtils.equals(parameter.tab, "證券")) {
			if (TextUtils.equals(parameter.tab, "期權")) accountType = 1;
			else if (TextUtils.equals(parameter.tab, "基金")) accountType = 6;
			else {
				if (TextUtils.equals(parameter.tab, AccountHelper.groupListCode)) accountType = 2;
				else if (TextUtils.equals(parameter.tab, AccountHelper.electronicListCode)) accountType = 3;
			}
		}
		return accountType;
	}

	@Override
	public View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		eventPending = true;
		super.onCreateView2(inflater, container, savedInstanceState);
		contentContainer = (ViewGroup) inflater.inflate(LayoutIds.account_detail, null);
		LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		contentParams.weight = 1;
		if (accInfo.getBrokerType().equals("CAP") && jsonCollection != null) {
			detailView = createTitleBarView();
			jsonCollection.PageCommand = parameter.telegramCmd;
		} else {
			// The user and account carried in parameter are made current before the web view is
			// built, so the page loads for that account.
			if (parameter.userInfo != null && parameter.userDetailInfo != null) {
				userGroup.addOrReplaceUser(parameter.userInfo, 0);
				userGroup.applyCurrentDetail(parameter.userDetailInfo);
			}
			detailView = createDetailWebView();
			accountSummary = accountWebView.currentPageInfo();
			bindingTitleKey = accountSummary.name;
		}
		actionBarView = (View) inflater.inflate(LayoutIds.trade_actionbar_normal, container, false);
		getActionBar().setHomeEnabled(true);
		getActionBar().setTitleShown(false);
		getActionBar().setCustomTitle(null);
		getActionBar().setCustomView(actionBarView);
		initTitleBar();
		ViewGroup contentWrapper = (ViewGroup) contentContainer.findViewById(ViewIds.account_detail_content);
		contentWrapper.addView(detailView, contentParams);
		setTopBarVisible(true);
		((LinearLayout) detailView.findViewById(ViewIds.accounts_detail_header)).addView(createHeaderView(), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		if (popBackStack) {
				DebugLog.log("AccountsDetail:onCreateView() == popbackstack = " + popBackStack);
			// After a back-stack pop, the last page is reopened. The web view's current command is
			// used, or the JSON page command when no web view exists.
			openPage(accountWebView != null ? accountWebView.currentPageInfo().accountNo : jsonCollection.PageCommand, null, false);
		}
		return contentContainer;
	}

	/**
	 * Defaults to true; subclasses may override.
	 */
	protected boolean canSwitchAccount(String brokerId) {
		return true;
	}

	@Override
	public void onPause2() {
		super.onPause2();
		if (accountWebView != null) accountWebView.destroyWebView();
	}

	protected boolean needsCustomBackPress() {
		return false;
	}

	protected void forwardRequest(ForwardId forwardCode, Object extra) {
		if (forwardCode == ForwardId.historyBack || forwardCode == ForwardId.back) {
			onHistoryBack2();
		} else {
			AccountDialog.dispatchOrder(activity, function, forwardCode, extra, parameter.source, isQryGstk);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		int accountType = getAccountType();
		// The current selection is written back into parameter, so a recreated view reopens on the
		// same user and account.
		parameter.userInfo = userGroup.getCurrentUser();
		parameter.userDetailInfo = userGroup.getCurrentDetail(accountType);
		if (accInfo.isWelmeTraMsg()) stopRefresh();
		// ignoreNextStop suppresses the firstPage reset exactly once.
		if (ignoreNextStop) {
			ignoreNextStop = false;
		} else {
			firstPage = true;
		}

		// The push listener is removed only if it is registered. Clearing stockCode and stockItem
		// stops later pushes from being matched to a stale stock.
		if (NetworkManager.getInstance().containsPushListener(dismissKey)) {
			NetworkManager.getInstance().removePushListener(dismissKey);
			stockCode = null;
			stockItem = null;
		}
	}

	protected void goBackOrExit() {
		// With an empty back stack, control is handed to the activity's IFunction. Otherwise the
		// activity's normal back handling runs.
		if (getFragmentManager().getBackStackEntryCount() == 0) {
			IFunction function = (IFunction) this.activity;
			function.attachActivity(activity);
		} else {
			this.activity.onBackPressed();
		}
	}

	/**
	 * Back navigation through the web controller's page history. It restores the popped page's
	 * object, command and title, then reloads it.
	 */
	protected void onHistoryBack2() {
		DebugLog.log("onHistoryBack()");
		AccountList.AccountEntry historyPage = accountWebView.popPageInfo();
		if (accInfo.isWelmeTraMsg()) stopRefresh();
		if (historyPage != null) {
			DebugLog.log("onHistoryBack() == historyPage.command : " + historyPage.accountNo);
			DebugLog.log("onHistoryBack() == pageCommand : " + accountKey);
			// An entry whose command equals the current page is skipped by recursing, so Back
			// never reloads the page already on screen. Recursion ends when the stack empties and
			// goBackOrExit runs.
			if (historyPage.accountNo != null && historyPage.accountNo.equals(accountKey)) onHistoryBack2();
			else {
				accountsObject2 = historyPage.accountsObject;
				accountKey = historyPage.accountNo;
				bindingTitleKey = historyPage.name;
				accountSummary = historyPage;
				accountWebView.setReload(true);
				initTitleBar();
				if (accountsObject2.getStkLst() != null) handlerReady = true;
				if (accountsObject2.getStkLst() != null) {
					handlerReady = true;
				}
				checkRefreshMessages(historyPage);
				// For broker type "CHS", the page is reloaded through the controller's
				// sub-command. All other brokers rebuild the web view from the stored
				// AccountsObject, and the right button group is only added when it is non-empty.
				if (accInfo.getBrokerType().equals("CHS")) {
					accountController.dispatchSubCommand(accountKey, false);
				} else {
					accountWebView.loadPage(accountsObject2, accountKey);
					accountWebView.setupWebViewContent2(accountsObject2.getHtml(), accountsObject2.getWebButtonGroup(), false);
					if (accountsObject2.getWebRBtnGroup().size() > 0) {
						accountWebView.setupWebViewContent2(accountsObject2.getHtml(), accountsObject2.getWebRBtnGroup(), true);
					}
				}
			}
		} else {
			goBackOrExit();
		}
	}

	@Override
	public void onError(String cmd) {
		resetFlags();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onHistoryBack2();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onDialogConfirmed(DialogInterface dialog, String cmd, String req, boolean isLogin) {
		// The query data is cleared once per flagged dismissal, and only when KPPARAM is 1.
		if (clearOnDismiss) {
			clearOnDismiss = false;
			if (TPParameters.getInstance().getKPPARAM() == 1) {
				userGroup.getQueryData().clear();
			}
		}
	}

	@Override
	public void onCancelled(DialogInterface dialog, boolean isLogin) {
		// On cancel, the command and title captured before the dialog are restored.
		isInitialized = false;
		lastCommand = pendingCommand;
		pageTitle = pendingTitle;
	}

	public boolean sendSubPageCommand22(AccountWebController.SubCommand.AccountRequest request) {
		String pageCommand = request.title;
		String message = request.accountCode;
		byte[] params = request.payload;
		boolean priority = request.compress;
		String newPageTitle = request.market;
		// Progress is shown only when a message object exists, even an empty one.
		boolean showProgress = message != null;
		String forwardServer = request.fileName;
		allowEdit = request.cacheable;
		if (accInfo.isWelmeTraMsg()) stopRefresh();
		DebugLog.log("AccountsDetail::sendSubPageCommand2([command=" + pageCommand + "][msg=" + message + "][type=" + newPageTitle + "][forwardServer=" + forwardServer + "])");

		if (!TextUtils.isEmpty(pageCommand)) {
			// A command starting with '[' or '{' goes to executeQuery2 only when the request
			// carries a message. Otherwise it falls through to the normal send path.
			if (pageCommand.startsWith("[") || pageCommand.startsWith("{")) {
				if (!TextUtils.isEmpty(request.message)) {
					executeQuery2(request.message, pageCommand, null, null);
					return true;
				}
			}
			// A width of 0 posts UI message 30 before the command is sent.
			if (accountWebView != null && request.width == 0) handler.sendEmptyMessage(30);
			if (!TextUtils.isEmpty(pageCommand) && (pageCommand.contains("UST=") || pageCommand.contains("TTYPE="))) {
				// Commands containing "UST=" are rewritten by appendUst. Commands with only
				// "TTYPE=" leave the text unchanged but become the accountKey.
				if (pageCommand.contains("UST=")) pageCommand = AccountCommandUtil.appendUst(pageCommand);
				else if (pageCommand.contains("TTYPE=")) accountKey = request.title;
			}

			int idx1 = pageCommand.indexOf("]");
			int idx2 = pageCommand.indexOf("}");
			String sub_temp = pageCommand;
			if (pageCommand.contains("FUN=W3307") && pageCommand.contains("PWD=")) {
				// bracket characters inside the password must not be taken as the command prefix end
				String encryPwd = PrefStore.findPassword(pageCommand, UserGroup.getInstance().getCurrentUser());
				// Replacing every ']' and '}' in the password with '0' means a bracket inside the
				// password cannot be taken as the end of the command prefix. Only the positions
				// found in the masked copy are used; the substring is still cut from the real
				// pageCommand.
				String decryPwd = encryPwd.replaceAll("[]}]", "0");
				String str_temp = pageCommand.replace(encryPwd, decryPwd);
				idx1 = str_temp.indexOf("]");
				idx2 = str_temp.indexOf("}");
				// Text after the first ']' is taken, or else after the first '}'. If neither is
				// present, sub_temp stays the full pageCommand.
				if (idx1 != -1) sub_temp = pageCommand.substring(idx1 + 1);
				else if (idx2 != -1) sub_temp = pageCommand.substring(idx2 + 1);
			} else {
				sub_temp = AccountFilterHelper.stripFunctionPrefix(pageCommand);
			}
			// indexOf(int) searches for the character with code 2, not the digit '2'. The command
			// is only passed through processCommand3 when that control character is present.
			if (pageCommand.indexOf(2) > -1) sub_temp = AccountDialog.processCommand3(activity, sub_temp, null, null);
			// For non-priority requests, a different reload command on the web view makes
			// accountKey follow the newly stripped command. This keeps later reloads and history
			// comparisons aligned with this request.
			if (!priority) {
				String reloadCommand = accountWebView.getReloadCommand2();
				if (!TextUtils.isEmpty(reloadCommand) && (!reloadCommand.equals(sub_temp))) {
					DebugLog.log("AccountsDetail:sendSubPageCommand() == accountWebView.getReloadCommand()=" + reloadCommand + ";; sub_temp=" + sub_temp);
					accountKey = sub_temp;
				}
			}
			// A reload queued earlier under message 16 is dropped, so that it cannot fire after
			// this new request has replaced the page.
			if (reloadPending) {
				reloadPending = false;
				if (handler.hasMessages(16)) handler.removeMessages(16);
			}
			// The progress text only appears when a message was supplied, so showProgress is false
			// for null. The empty-string branch therefore only handles "" and swaps in the default
			// text.
			if (pageIndex != 1 && showProgress) {
				if (TextUtils.isEmpty(message)) tpLibAdapter.loginHelper.showMessage("進入功能頁面中...");
				else tpLibAdapter.loginHelper.showMessage(message);
			}
			// An empty or null fileName falls back to the server key "p".
			String server = TextUtils.isEmpty(request.fileName) ? "p" : request.fileName;
			PublishTelegram.getInstance().sendRequest(server, "TP_SERVER", ACCInfo.getInstance().getBrokerType(), sub_temp, params, new Listener() {
				@Override
				public void onMessage(TelegramResponse response) {
					if (response.isSuccess()) {
						TPTelegramData tpTelegram = TelegramFactory.createTelegram(activity, response);
						if (tpTelegram != null) {
							// The request's width and height are kept as fexState and endPosition
							// only when the reply's funcID is "APPFEX".
							if (!TextUtils.isEmpty(tpTelegram.funcID) && tpTelegram.funcID.equals("APPFEX")) {
								fexState = request.width;
								endPosition = request.height;
							}
							DebugLog.log("AccountsDetail:sendSubPageCommand()::callback()");
							onTelegramReceived(tpTelegram);
						}
					} else {
						// On failure, editing is turned off, refresh is rescheduled and the
						// function host is stopped. The error dialog only appears when the
						// response carries text.
						allowEdit = false;
						sendRefreshMessage();
						function.onStop2();
						if (!TextUtils.isEmpty(response.errorMessage)) {
							showMessageDialog(response.errorMessage);
						}
					}
				}

				@Override
				public void onDisconnect() {
					allowEdit = false;
					// After a disconnect, the user and account saved in parameter are put back as
					// current, so the group matches this page again.
					if (parameter.userInfo != null && parameter.userDetailInfo != null) {
						userGroup.addOrReplaceUser(parameter.userInfo, 0);
						userGroup.applyCurrentDetail(parameter.userDetailInfo);
					}
					sendRefreshMessage();
					IFunction function = AccountsDetail.this.function;
					if (function != null) function.onStop2();
				}
			});

		}
		// The return value is true only when the request took the executeQuery2 shortcut. A
		// telegram send and an empty command both return false.
		return false;
	}

	public boolean sendCommand(String message, String newPageTitle) {
		return sendPageCommand(message, null, newPageTitle, accInfo.getBrokerType());
	}

	@Override
	public void onSubCommand(String extra, final String pageNo) {
		// The pending command and title become current and the pending slots are emptied before
		// the sub page is opened.
		lastCommand = pendingCommand;
		pageTitle = pendingTitle;
		pendingCommand = "";
		pendingTitle = "";
		openPage(extra, "", true);
	}

	public boolean sendSubPageCommandWithSource(String message, String pageCommand, String newPageTitle) {
		AccountWebController.SubCommand.AccountRequest request = new AccountWebController.SubCommand.AccountRequest(pageCommand, newPageTitle, accInfo.getBrokerType());
		request.message = message;
		return sendSubPageCommand22(request);
	}

	/**
	 * newPageTitle is passed on to sendPageCommand; forceOpen is never read.
	 */
	public boolean openPage(String pageCommand, String newPageTitle, boolean forceOpen) {
		return sendPageCommand(pageCommand, null, newPageTitle, accInfo.getBrokerType());
	}

	@Override
	public void submitDelete(String[] params, View view) {
		accountWebView.submitTrade(params, view);
	}
	
	/**
	 * checkFlag is not used; showDialog is passed on to sendAccountRequest.
	 */
	public boolean openPageWithFlag(String pageCommand, String newPageTitle, boolean showDialog, boolean checkFlag) {
		return sendAccountRequest(pageCommand, null, newPageTitle, accInfo.getBrokerType(), showDialog);
	}

	public boolean sendPageCommand(String pageCommand, byte[] params, String newPageTitle, String category) {
		return sendAccountRequest(pageCommand, params, newPageTitle, category, false);
	}

	/**
	 * Page options passed between screens. They can be carried as a Bundle or as a Parcel, and
	 * both forms must keep the same fields in step.
	 */
	public static class Parameter implements Parcelable {
		public String pageTitleText;
		public int funcSelectIndex;
		public int funcId;
		public String[][] funcList;
		public String telegramCmd;
		public String pageSourceCommand;
		public boolean isTlist;
		public boolean isNewQuery;
		public String queryKind;
		public String opType;
		private String code;
		public int source;
		private UserInfo userInfo;
		private UserDetailInfo userDetailInfo;
		public AccountMenuHelper.MenuItem menuItem;
		public String tab;

		public Parameter() {
			funcSelectIndex = -1;
			source = 0;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		public Bundle toBundle() {
			Bundle args = new Bundle();
			args.putString("pageTitle", pageTitleText);
			args.putInt("funcSelectIndex", funcSelectIndex);
			args.putInt("funcID", funcId);
			BundleUtils.putStringArrayMatrix(args, "funcList", funcList);
			args.putString("telegramCmd", telegramCmd);
			args.putString("page_source_command", pageSourceCommand);
			args.putBoolean("isTlist", isTlist);
			args.putBoolean("isNewQuery", isNewQuery);
			args.putString("queryKind", queryKind);
			args.putString("OPTYPE", opType);
			args.putString("code", code);
			// source is always written as 0 here, so a Bundle round trip does not keep its value,
			// while the Parcel form does.
			args.putInt("source", 0);
			args.putParcelable("userInfo", userInfo);
			args.putParcelable("userDetailInfo", userDetailInfo);
			args.putParcelable("menuItem", menuItem);
			args.putString("TAB", tab);
			return args;
		}

		public String getCode() {
			if (TextUtils.isEmpty(pageSourceCommand))
				return "";
			if (TextUtils.isEmpty(code)) {
				// code is the text before the first '=' of pageSourceCommand. For example,
				// "@QRYGSTK=1" gives "@QRYGSTK". A command with no '=' makes indexOf return -1,
				// and substring throws.
				code = pageSourceCommand.substring(0, pageSourceCommand.indexOf("="));
			}
			return code != null ? code : "";
		}

		public void readFromBundle(Bundle bundle) {
			pageTitleText = bundle.getString("pageTitle");
			funcSelectIndex = bundle.getInt("funcSelectIndex");
			funcId = bundle.getInt("funcID");
			funcList = BundleUtils.getStringArrayMatrix(bundle, "funcList");
			telegramCmd = bundle.getString("telegramCmd");
			pageSourceCommand = bundle.getString("page_source_command");
			isTlist = bundle.getBoolean("isTlist");
			isNewQuery = bundle.getBoolean("isNewQuery");
			queryKind = bundle.getString("queryKind");
			opType = bundle.getString("OPTYPE");
			code = bundle.getString("code");
			source = bundle.getInt("source");
			userInfo = bundle.getParcelable("userInfo");
			userDetailInfo = bundle.getParcelable("userDetailInfo");
			menuItem = bundle.getParcelable("menuItem");
			tab = bundle.getString("TAB");
		}

		public void setPageSourceCommand(String command) {
			pageSourceCommand = command;
			queryKind = AccountHelper.extractBracketValue(pageSourceCommand);
			getCode();
		}

		public Parameter(String command) {
			this();
			setPageSourceCommand(command);
			funcList = new String[][]{};
			telegramCmd = "";
			isTlist = false;
			// The command counts as a new query when it contains '{'.
			isNewQuery = !TextUtils.isEmpty(command) && command.indexOf("{") > -1;;
			queryKind = AccountHelper.extractBracketValue(command);
			opType = "";
		}

		public Parameter(Parcel source) {
			this();
			pageTitleText = source.readString();
			funcSelectIndex = source.readInt();
			funcId = source.readInt();
			funcList = ParcelHelper.readStringArrayMatrix(source);
			telegramCmd = source.readString();
			pageSourceCommand = source.readString();
			// The Boolean values are read with readValue to match writeValue in writeToParcel.
			// Every read here must follow the same order as the writes.
			isTlist = (Boolean) source.readValue(Boolean.class.getClassLoader());
			isNewQuery = (Boolean) source.readValue(Boolean.class.getClassLoader());
			queryKind = source.readString();
			opType = source.readString();
			code = source.readString();
			this.source = source.readInt();
			userInfo = source.readParcelable(UserInfo.class.getClassLoader());
			userDetailInfo = source.readParcelable(UserInfo.class.getClassLoader());
			menuItem = source.readParcelable(AccountMenuHelper.MenuItem.class.getClassLoader());
			tab = source.readString();
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(pageTitleText);
			dest.writeInt(funcSelectIndex);
			dest.writeInt(funcId);
			ParcelHelper.writeStringArrayMatrix(dest, funcList);
			dest.writeString(telegramCmd);
			dest.writeString(pageSourceCommand);
			dest.writeValue(isTlist);
			dest.writeValue(isNewQuery);
			dest.writeString(queryKind);
			dest.writeString(opType);
			dest.writeString(code);
			dest.writeInt(source);
			dest.writeParcelable(userInfo, flags);
			dest.writeParcelable(userDetailInfo, flags);
			dest.writeParcelable(menuItem, flags);
			dest.writeString(tab);
		}

		public static final Parcelable.Creator<Parameter> CREATOR = new Parcelable.Creator<Parameter>() {
			@Override
			public Parameter createFromParcel(Parcel source) {
				return new Parameter(source);
			}

			@Override
			public Parameter[] newArray(int size) {
				return new Parameter[size];
			}
		};
	}
}
