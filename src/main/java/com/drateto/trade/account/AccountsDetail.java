/*
 * Shows one account query page in a web view and runs its request cycle: commands from links,
 * buttons and the query dialog go out through sendSubPageCommand22, and successful replies reach
 * onTelegramReceived. That method either posts a dialog, toast or redirect, or stores the page in
 * accountsObject2 and posts message 1 so the handler rebuilds the view, header and title bar. Most
 * view work is posted to the handler by message code. Order rows open a pager popup for delete,
 * change quantity and change price, and its best-five views follow pushed quotes. onCreate must
 * run first, because it restores the Parameter, controller and query dialog that later steps read.
 */
package com.drateto.trade.account;

import com.drateto.widget.DratetoViewPager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import com.google.android.material.tabs.TabLayout;
import com.drateto.securities.accounts.AccountDialog;
import com.drateto.securities.accounts.AccountHelper;
import com.drateto.securities.accounts.AccountVariable;
import com.drateto.securities.accounts.AccountWebController;
import com.drateto.securities.accounts.IActiveMessage;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountFilterHelper;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.JSONCollection;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.phone.login.TelegramListener;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.widget.BestFiveOrderView;
import app.account.command.CommandRequest;
import app.net.NetworkManager;
import app.net.ResponseHandler;
import app.prefs2.FileStorage;
import com.drateto.function.ViewIds;
import app.util.DebugLog;
import app.util.PrefStore;
import welmetra.WelmeTraMsgListener;
import java.util.ArrayList;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import com.drateto.securities.accounts.AccountList;
import com.drateto.securities.object.EoItem;
import com.drateto.securities.object.OrderParams;
import com.drateto.securities.object.OrderRequestBuilder;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.TradeRequestBuilder;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.phone.login.TPLoginDialog;
import com.drateto.securities.utility.TPParameters;
import com.drateto.widget.DratetoDialog;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.DeviceConfig;
import com.drateto.variable.utility.AppConfigHelper;
import app.settings.LayoutIds;
import app.util.Base64Codec;
import app.util.CertHelper;
import app.util.CertSignFacade;
import app.dialog.DialogHelper;
import java.util.Hashtable;
import java.util.Locale;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.CheckBox;
import com.drateto.securities.object.AccountMenuHelper;
import com.drateto.securities.object.ActiveMessage;
import com.drateto.securities.widget.DratetoWebViewExt;
import com.drateto.widget.InfoPopup;
import app.stock.util.NumberUtil;
import com.drateto.variable.utility.SkinUtility;
import app.ui.colors.ThemeColors;
import app.util.CertificateUtils;
import android.util.TypedValue;
import android.view.WindowManager;
import com.drateto.variable.utility.StockItemHelper;
import com.drateto.variable.utility.ToastUtil;
import app.finance.StockBatch;
import app.net.Listener;
import app.net.Record;
import app.net.TelegramResponse;
import app.prefs2.EncryptedPreferences;
import com.drateto.function.DrawableRes;
import app.telegram.QueryBuilder;
import java.util.List;
import android.text.InputFilter;
import com.drateto.securities.model.AccountWebCommand;
import com.drateto.securities.object.TickInfo;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.utility.TickInfoUtil;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.KeyEvent;
import app.util.BundleUtils;
import app.util.ParcelHelper;
import com.drateto.securities.model.ForwardId;
import com.drateto.variable.object.IFunction;
import androidx.viewpager.widget.PagerAdapter;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.variable.utility.PriceFormatUtils;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * The fragment is its own listener for the query dialog (result, confirm, cancel), the web
 * controller (page commands, page loaded), the order action dialog and active messages, so all of
 * their callbacks land on the shared fields below.
 */
public class AccountsDetail extends BaseFragment implements TelegramListener, AccountDialog.ResultListener, IActiveMessage, AccountDialog.ConfirmListener, AccountDialog.CancelListener, AccountWebController.PageCommandListener, AccountWebController.PageLoadedListener, OrderActionDialog.OrderActionListener {

    /**
     * Which active-message list was opened last: handleActiveMessage sets 0 to 3 from the list
     * code, and the back-pressed message resets it to 2. Because it is static, it outlives each
     * instance.
     */
    public static int activeListType = 2;
    public static String savedFunctionCode;
	/**
	 * When set, message 1 feeds the saved page into the existing web view instead of building a
	 * new detail view, and onCreateView reopens the current page. Message 1 clears it again, and
	 * so does a restore from saved state in onCreate.
	 */
	public static boolean popBackStack = false;

    /**
     * The constants below are the handler's msg.what codes. Other methods also post several of
     * them as bare numbers (1, 11, 15, 16, 17, 20, 22, 24, 25, 26, 28, 30, 31, 32, 33, 34), so a
     * value must stay the same wherever it is posted. The handler branch, not the constant's name,
     * decides what a code does.
     */
    private final int dialogRequestCode = 1;
    /**
     * Leaves the screen through the activity's back press only while the controller's page stack
     * holds one page or none.
     */
    private final int msgBackPressed = 2;
    /**
     * Carries a "key=value" string that the handler splits at the first '=' and runs through the
     * query dialog.
     */
    protected final int msgShowResult = 3;
    private final int deleteRequestCode = 4;
    /**
     * Codes 5, 6, 13 and 14 each show one fixed ACCInfo message as a long toast.
     */
    private final int msgCapwdWarning = 5;
    private final int msgOmpwdWarning = 6;
    /**
     * Shows the object string in an OK dialog; both OK and cancel then post the back-pressed
     * message.
     */
    private final int msgNotificationWithReturn = 7;
    private final int msgCode8 = 8;
    private final int msgCode9 = 9;
    private final int msgCode10 = 10;
    /**
     * Carries a stock list string "script;kind;codes" for queryPublishedQuotes. Message 1's
     * back-stack path and onPageLoaded post it.
     */
    private final int msgCode11 = 11;
    /**
     * Carries a command that is loaded into the web view as a URL when it is not empty.
     */
    private final int msgCode12 = 12;
    private final int msgEmptyOrderWarning = 13;
    private final int msgAlertPriceWarning = 14;
    /**
     * Calls the page script with lastRecordId and lastOrderStatus. It is posted when a reply to a
     * pending timed reload carries no new reload settings.
     */
    private final int msgRefreshData = 15;
    /**
     * Timed reload of the current page: marks reloadPending and sends lastOrderId again through
     * the login helper. onTelegramReceived queues it after refreshDelayMillis, and scheduleReload
     * queues it after reloadDelay.
     */
    private final int msgLoginRequired = 16;
    /**
     * Carries an AccountsObject whose dialog text showActiveDialog turns into buttons.
     */
    private final int alterRequestCode = 17;
    private final int headerTextId = 18;
    /**
     * Re-queries the current page. checkRefreshMessages posts it, and so does a reply that arrives
     * while the controller has a pending load.
     */
    private final int cancelRequestCode = 20;
    private final int headerIconId = 21;
    /**
     * Carries a CommandRequest for showNoticeDialog; a null object is ignored.
     */
    private final int confirmRequestCode = 22;
    private final int buttonId = 23;
    private final int footerId = 24;
    /**
     * Carries a CommandRequest that is opened without a notice dialog. It is used when
     * reloadAccount allows a direct reload.
     */
    private final int msgCode25 = 25;
    /**
     * Shows the object string in an OK dialog that only dismisses. Signing and formatting failures
     * post it as 26.
     */
    protected final int msgDismissDialog = 26;
    /**
     * Carries a list {String[] order fields, STKItem} for setupChangePriceView.
     */
    protected final int columnCount = 27;
    /**
     * Shows the object string as a long toast; warnings and empty replies post it as 28.
     */
    protected final int msgShowToast = 28;
    /**
     * Carries the same {String[], STKItem} list, this time for showPriceEditDialog.
     */
    private final int errorTextId = 29;
    /**
     * Shows the controller's loading indicator. sendSubPageCommand22 posts it as 30 when the
     * request width is 0.
     */
    private final int minQuantity = 30;
    /**
     * Hides the loading indicator; sendRefreshMessage posts it as 31.
     */
    private final int emptyViewId = 31;
    /**
     * Passes fexState and endPosition, captured from an APPFEX reply, to the controller's
     * progress.
     */
    private final int msgClose = 32;
    /**
     * Carries an AccountsObject whose new page, URL mode and URL go to handleRedirect.
     */
    private final int msgShowDialog = 33;
    /**
     * Redraws all best-five views. updateStockItem posts it as 34 after a pushed quote.
     */
    private final int msgHideStatus = 34;
    /**
     * Shows the action popup once the row's stock quote has arrived, then subscribes to that
     * stock's pushed quotes.
     */
    protected final int msgPublishTelegram = 35;

    /**
     * Action popup built by showActionPopup; its dismiss listener ends the quote subscription.
     */
    private PopupWindow popupWindow;
    private BestFiveOrderView bestFiveMarketView;
    private BestFiveOrderView bestFiveLeftView;
    protected BestFiveOrderView bestFiveBuyView;
    protected Button confirmButton;
    protected AccountsDetail.AccountPagerAdapter pagerAdapter;
    protected TabLayout tabLayout;
    /**
     * Quote of the stock in the open action popup; it is cleared when the subscription ends.
     */
    protected STKItem stockItem;
    /**
     * Stock code whose pushed quotes are applied. It is set from the popup's notes[1] or from the
     * page's first symbol.
     */
    protected String stockCode;
    /**
     * One-shot permission to keep the query button. sendSubPageCommand22 takes it from
     * request.cacheable, and message 1 clears it after each rebuild.
     */
    private boolean allowEdit;
    protected String pageTitle;
    protected String accountNoForQuery;
    /**
     * Reload name of the current page's reply. onMessageChanged compares it with the active
     * message's account to choose between refreshing this page and opening another.
     */
    private String accountName = "";

    private String negativeButtonText;
    private String pendingTitle;
    private String pendingMessage;
    private String negativeCommandKey;
    /**
     * Delay in milliseconds for scheduleRefresh. onCreate takes it from the rounded reload setting
     * and falls back to 2500 when the setting is empty or does not parse.
     */
    private int limitAmount = 2500;
    /**
     * Reload command from the last reply's areload data; message 16 sends it again.
     */
    private String lastOrderId = "";
    private String pendingCommandBackup;
    /**
     * Data value of a reply received while a timed reload is pending; message 15 passes it to the
     * page script.
     */
    private String lastRecordId = "";
    private String lastCommand;
    /**
     * Time between timed reloads: the reply's areload seconds times 1000, so "5" gives 5000 ms. A
     * value of zero queues nothing.
     */
    private int refreshDelayMillis = 0;
    /**
     * Name of the page script that message 15 calls, taken from the reply's areload script.
     */
    private String lastOrderStatus = "";
    /**
     * True between sending a timed reload (message 16) and receiving its answer. A RELOAD message
     * action clears it, and so does any new sub page command, which also drops the queued reload.
     */
    private boolean reloadPending = false;
    /**
     * Script name parsed by queryPublishedQuotes; QuoteLoadTask calls it once per quoted stock.
     */
    private String currentCommand = null;
    /**
     * List kind parsed by queryPublishedQuotes. onCancelled and onSubCommand also copy it into
     * lastCommand.
     */
    private String pendingCommand = null;
    /**
     * Extra data flag from a W3093 reply. It is kept only while extra data is enabled and a detail
     * view exists.
     */
    private boolean hasExtraData = false;
    private String extraData = "";

    protected String displayName = "";
    protected String accountLabel = "";

    /**
     * One-shot flag: when set, the next dialog confirm clears the stored query data if the KPPARAM
     * setting is 1.
     */
    private boolean clearOnDismiss = false;
    private boolean isVisible = true;
    private boolean dataLoaded = false;
    /**
     * Set when a reply arrives after checkOrderResponse sent a command. The next notice dialog's
     * OK then only dismisses and clears it.
     */
    private boolean closing = false;
    private FixedTitleBarLayout titleBar;
    protected ACCInfo accInfo;
    protected UserGroup userGroup;
    private TPLibAdapter tpLibAdapter;

    /**
     * Column data used instead of the web view for one broker type; onCreateView then builds the
     * fixed title bar table from it.
     */
    private JSONCollection jsonCollection = null;
    private boolean isQryGstk = false;
    /**
     * Becomes true once QuoteLoadTask has pushed quotes, or when history back restores a page with
     * a stock list. From then on, onPageLoaded re-queries the quotes after each page load.
     */
    private boolean handlerReady = false;
    private boolean isOrderPending = false;
    /**
     * Set when the fragment is restored from saved state, so onEventReceived skips the first "p"
     * event once.
     */
    private boolean isDialogShown = false;
    private boolean isTelegramPaused = false;

    protected AccountWebController accountView;
    protected OrderActionDialog changeController;
    protected View changePriceView;

    protected View detailView;
    private ViewGroup contentContainer;
    protected TextView accountNoLabel;
    protected View actionBarView;
    protected int pageIndex;
    private boolean firstPage = false;
    private boolean pageLoaded;
    /**
     * Request width and height captured from an APPFEX reply, used for the progress update of
     * message 32.
     */
    private int fexState;
    private int endPosition;

    /**
     * Command of the page on screen. History back skips saved entries with the same command, and
     * sendSubPageCommand22 replaces it when a new command differs.
     */
    protected String accountKey;
    private String bindingTitleKey;
    /**
     * Entry of the page on screen. Its name supplies the title, and resolveTitle writes the chosen
     * name back into it.
     */
    protected AccountList.AccountEntry accountSummary;

    protected boolean isInitialized;
    /**
     * Arguments restored in onCreate. Message 1 writes the current page and user back into them,
     * so onSaveInstanceState saves the page on screen.
     */
    private PassArguments passArguments;
    private AccountVariable accountVariable;
    protected Parameter parameter;
    private AccountsObject accountsObject = null;
    /**
     * Data of the page on screen. It starts from the arguments and is replaced by each stored
     * reply in onTelegramReceived and by history back.
     */
    private AccountsObject accountsObject2;

    // Runs the UI work that callbacks post by message code.
    protected Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Messages are handled one at a time on the handler's thread, so network callbacks
            // post here instead of touching views.
            super.handleMessage(msg);

            // Every message is dropped while the base fragment's resumed flag is set.
            if (AccountsDetail.this.resumed) {
                return;
            }

            // Message 1 is posted after a successful reply has been stored in accountsObject2, and
            // it rebuilds the page from that data.
            if (msg.what == dialogRequestCode) {
                DebugLog.log("AccountsDetail::handler(GET_VIEW)");

                // The login helper is released before the view checks, so it is released even when
                // the fragment or its view is already gone.
                AccountsDetail.this.tpLibAdapter.loginHelper.release();

                if (AccountsDetail.this.fragment == null) {
                    return;
                } else if (AccountsDetail.this.getView() == null) {
                    return;
                }

                DebugLog.log("popbackstackTag == " + AccountsDetail.popBackStack + ", mIsRestoredFromBackstack == " + AccountsDetail.this.firstPage);

                // Back-stack path: the existing web view is fed the saved page again (queue entry,
                // page data, left and right button groups) rather than rebuilt. Its stock list is
                // then re-quoted through message 11.
                if (AccountsDetail.popBackStack) {
                    AccountsDetail.popBackStack = false;

                    AccountsDetail.this.accountView.getCommandHandler();

                    AccountsDetail.this.accountView.enqueuePage(AccountsDetail.this.accountsObject2, AccountsDetail.this.accountKey);

                    AccountsDetail.this.accountView.loadPageData(AccountsDetail.this.accountsObject2, AccountsDetail.this.accountKey, AccountsDetail.this.firstPage);

                    AccountsDetail.this.accountView.setupWebViewContent(AccountsDetail.this.accountsObject2.getHtml(), AccountsDetail.this.accountsObject2.getWebButtonGroup(), false);
                    // The right-hand button group is set up only when it has entries.
                    if (AccountsDetail.this.accountsObject2.getWebRBtnGroup().size() > 0) {
                        AccountsDetail.this.accountView.setupWebViewContent(AccountsDetail.this.accountsObject2.getHtml(), AccountsDetail.this.accountsObject2.getWebRBtnGroup(), true);
                    }

                    if (AccountsDetail.this.accountsObject2.getStkLst() != null) {
                        AccountsDetail.this.handler.sendMessage(AccountsDetail.this.handler.obtainMessage(msgCode11, AccountsDetail.this.accountsObject2.getStkLst()));
                    }

                } else {
                    // Read before the new view replaces the old one, so the query-button check
                    // below uses the controller's state from before the rebuild.
                    boolean shouldPush = AccountsDetail.this.accountView.isContentReady();

                    // Fresh path: a new web view and header are built and replace everything the
                    // content area held, so it never shows two detail views.
                    AccountsDetail.this.detailView = AccountsDetail.this.createDetailWebView();

                    AccountsDetail.this.accountSummary = AccountsDetail.this.accountView.currentPageInfo();

                    ((LinearLayout) AccountsDetail.this.detailView.findViewById(ViewIds.accounts_detail_header))
                            .addView(AccountsDetail.this.createHeaderView(), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT));

                    ((ViewGroup) AccountsDetail.this.contentContainer.findViewById(ViewIds.account_detail_content)).removeAllViews();
                    ((ViewGroup) AccountsDetail.this.contentContainer.findViewById(ViewIds.account_detail_content))
                            .addView(AccountsDetail.this.detailView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT));

                    // The query button is configured here only when the content was not ready and
                    // a page title is set; otherwise initTitleBar's setting stays.
                    if (!shouldPush && !TextUtils.isEmpty(AccountsDetail.this.pageTitle)) {

                        // The password hint follows a '{' in the title: "{A}W3001" gives true and
                        // "[A]W3001" gives false.
                        boolean hasPasswordHint = (AccountsDetail.this.pageTitle.contains("[") || AccountsDetail.this.pageTitle.contains("{"))
                                && AccountsDetail.this.pageTitle.contains("{");

                        // Account number taken from the title's bracket value.
                        String tempAccountNo = AccountHelper.extractBracketValue(AccountsDetail.this.pageTitle);

                        boolean pushedU600200 = AccountsDetail.this.needsPasswordCheck(AccountsDetail.this.accountKey, tempAccountNo, hasPasswordHint);
                        // The button stays only when editing is allowed for this page, or when
                        // needsPasswordCheck says the account still needs its query conditions.
                        if (!AccountsDetail.this.allowEdit && !pushedU600200) {
                            AccountsDetail.this.confirmButton.setVisibility(View.INVISIBLE);
                        } else {
                            AccountsDetail.this.confirmButton.setVisibility(View.VISIBLE);
                            AccountsDetail.this.setTextValue(AccountsDetail.this.confirmButton, ACCInfo.getMessage("QUERY"));
                            AccountsDetail.this.confirmButton.setOnClickListener(new AccountsDetail.ActionClickListener(AccountsDetail.this.accountView, AccountsDetail.this.accountNoForQuery,
                                    AccountsDetail.this.pageTitle, AccountsDetail.this.allowEdit));
                        }
                    }
                }

                // Saving the page and the current user and detail here lets onSaveInstanceState
                // restore exactly this page.
                AccountsDetail.this.passArguments.mWebViewData = AccountsDetail.this.accountsObject2;
                AccountsDetail.this.passArguments.mVewParameter.userInfo = AccountsDetail.this.userGroup.getCurrentUser();
                AccountsDetail.this.passArguments.mVewParameter.userDetailInfo = AccountsDetail.this.userGroup.getCurrentDetail(AccountsDetail.this.getAccountType());

                // allowEdit serves only the page it arrived with.
                AccountsDetail.this.allowEdit = false;
                // @QRYGSTK pages keep the group list tab, so getAccountType maps them to type 2.
                if (AccountsDetail.this.isQryGstk) {
                    AccountsDetail.this.parameter.tab = AccountHelper.groupListCode;
                }

                // The label is recomputed before it is shown, because the reply may have changed
                // the current account.
                AccountsDetail.this.resolveTradeType();

                if (!TextUtils.isEmpty(AccountsDetail.this.accountLabel)) {
                    DisplayUtil.setAutoSizeText(AccountsDetail.this.accountNoLabel, "帳號：" + AccountsDetail.this.accountLabel, (int) DisplayUtil.getScreenWidth(AccountsDetail.this.activity), DisplayUtil.dpToPx(AccountsDetail.this.activity, 16));
                }

                AccountsDetail.this.onReset();

                // initTitleBar runs last so the title and query button reflect the new
                // accountSummary.
                AccountsDetail.this.initTitleBar();

            } else if (msg.what == msgCode11) {
                // The object is a "script;kind;codes" string.
                AccountsDetail.this.queryPublishedQuotes((String) msg.obj);
            } else if (msg.what == msgCode12) {
                String tempCmd = (String) msg.obj;
                if (!TextUtils.isEmpty(tempCmd)) {
                    AccountsDetail.this.accountView.loadUrl(tempCmd);
                }
            } else if (msg.what == alterRequestCode) {
                AccountsDetail.this.showActiveDialog((AccountsObject) msg.obj);
            } else if (msg.what == msgRefreshData) {
                AccountsDetail.this.accountView.callJavascript(AccountsDetail.this.lastRecordId, AccountsDetail.this.lastOrderStatus);
            } else if (msg.what == msgBackPressed) {
                // Any back press resets the active list type to 2, even when the page stack keeps
                // the screen open.
                AccountsDetail.activeListType = 2;

                // With more than one page on the stack, this branch does nothing further.
                if (AccountsDetail.this.accountView.commandHandler.size() <= 1) {
                    if (AccountsDetail.this.accInfo.isWelmeTraMsg()) {
                        AccountsDetail.this.stopRefresh();
                    }

                    AccountsDetail.this.activity.onBackPressed();
                    return;
                }

            } else if (msg.what == cancelRequestCode) {

                // Re-query: the page command is copied into accountKey and its function prefix is
                // stripped. The bare command is then sent through the login helper with a waiting
                // message, and the reload flag makes the answer replace the page.
                String funcIdForQuery = AccountsDetail.this.accountSummary.accountNo;

                AccountsDetail.this.accountKey = new String(funcIdForQuery);

                String queryFuncId = AccountFilterHelper.stripFunctionPrefix(funcIdForQuery);
                AccountsDetail.this.accountView.setReload(true);
                AccountsDetail.this.tpLibAdapter.loginHelper.updateUserData(AccountsDetail.this, queryFuncId);
                AccountsDetail.this.tpLibAdapter.loginHelper.showStatus("重新查詢中請稍候...");

            } else if (msg.what == msgShowResult) {

                String parmNameResult = (String) msg.obj;
                // The string must contain '='; for example, "@Q1=[A]W3001" runs key "@Q1" with
                // value "[A]W3001".
                int separatorIndex = parmNameResult.indexOf("=");
                String parmKeyResult = parmNameResult.substring(0, separatorIndex);
                String parmValueResult = parmNameResult.substring(separatorIndex + 1);
                // The dialog is told not to pick the saved market before the query runs.
                AccountDialog.autoSelectSavedMarket = false;
                AccountsDetail.this.executeQuery2(parmKeyResult, parmValueResult, null, null);

            } else if (msg.what == msgEmptyOrderWarning) {
                Toast.makeText(AccountsDetail.this.activity, ACCInfo.getMessage("FO_EMPTY_DO"), Toast.LENGTH_LONG).show();
            } else if (msg.what == msgAlertPriceWarning) {
                Toast.makeText(AccountsDetail.this.activity, ACCInfo.getMessage("FO_ALERTPRICE_W"), Toast.LENGTH_LONG).show();
            } else if (msg.what == msgOmpwdWarning) {
                Toast.makeText(AccountsDetail.this.activity, ACCInfo.getMessage("FO_OMPWD_W"), Toast.LENGTH_LONG).show();
            } else if (msg.what == msgCapwdWarning) {
                Toast.makeText(AccountsDetail.this.activity, ACCInfo.getMessage("A_CAPWD_W"), Toast.LENGTH_LONG).show();
            } else if (msg.what == msgNotificationWithReturn) {
                new AlertDialog.Builder(AccountsDetail.this.activity).setTitle(ACCInfo.getMessage("MSG_NOTIFICATION")).setMessage((String) msg.obj).setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AccountsDetail.this.handler.sendEmptyMessage(AccountsDetail.this.msgBackPressed);
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        AccountsDetail.this.handler.sendEmptyMessage(AccountsDetail.this.msgBackPressed);
                    }
                }).show();
            } else if (msg.what == AccountsDetail.this.msgLoginRequired) {
                // reloadPending tells onTelegramReceived that the next reply answers this timed
                // reload.
                AccountsDetail.this.reloadPending = true;
                AccountsDetail.this.tpLibAdapter.loginHelper.updateUserData(AccountsDetail.this, AccountsDetail.this.lastOrderId);
            } else if (msg.what == msgClose) {
                AccountsDetail.this.accountView.updateProgress(AccountsDetail.this.fexState, AccountsDetail.this.endPosition);
            } else if (msg.what == AccountsDetail.this.msgShowDialog) {
                // The login helper is released before redirecting, as in message 1.
                AccountsDetail.this.tpLibAdapter.loginHelper.release();
                AccountsObject redirectObject = (AccountsObject) msg.obj;
                AccountsDetail.this.accountView.handleRedirect(new String[]{
                        redirectObject.getNewPage(),
                        redirectObject.getUrlMode(),
                        "",
                        redirectObject.getUrl()
                });
            } else if (msg.what == AccountsDetail.this.confirmRequestCode) {
                CommandRequest capacity = (CommandRequest) msg.obj;
                if (capacity != null)
                    showNoticeDialog(capacity);
            } else if (msg.what == msgDismissDialog) {
                new AlertDialog.Builder(AccountsDetail.this.activity).setTitle(ACCInfo.getMessage("MSG_NOTIFICATION")).setMessage((String) msg.obj).setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                }).show();
            } else if (msg.what == msgCode25) {
                CommandRequest request = (CommandRequest) msg.obj;
                // The activity learns the request's name only if it listens for these messages.
                if (AccountsDetail.this.activity instanceof WelmeTraMsgListener) {
                    ((WelmeTraMsgListener) AccountsDetail.this.activity).onSymbolClick(request.name);
                }

                if (AccountsDetail.this.accInfo.isWelmeTraMsg()) {
                    AccountsDetail.this.stopRefresh();
                }

                // The request's ready flag decides whether the opened page replaces the current
                // one.
                AccountsDetail.this.accountView.setReload(request.ready);
                AccountsDetail.this.openPage(request.argument, null, false);
            } else if (msg.what == columnCount) {
                // The sender builds the list as {order fields, stock quote}.
                ArrayList<Object> arrList = (ArrayList<Object>) msg.obj;
                AccountsDetail.this.setupChangePriceView((String[]) arrList.get(0), (STKItem) arrList.get(1));
            } else if (msg.what == msgShowToast) {
                Toast.makeText(AccountsDetail.this.activity, (String) msg.obj, Toast.LENGTH_LONG).show();
            } else if (msg.what == errorTextId) {
                ArrayList<Object> arrList = (ArrayList<Object>) msg.obj;
                AccountsDetail.this.showPriceEditDialog((String[]) arrList.get(0), (STKItem) arrList.get(1));
            } else if (msg.what == footerId) {
                AccountsDetail.this.checkOrderResponse();
            } else if (msg.what == AccountsDetail.this.minQuantity) {
                AccountsDetail.this.accountView.showLoading();
            } else if (msg.what == AccountsDetail.this.emptyViewId) {
                AccountsDetail.this.accountView.hideLoading();
            } else if (msg.what == msgHideStatus) {
                AccountsDetail.this.refreshBestFiveViews();
            } else if (msg.what == msgPublishTelegram) {
                // The popup is shown over the content at the window origin and filled with the
                // quote that arrived.
                AccountsDetail.this.popupWindow.showAtLocation(AccountsDetail.this.contentContainer, Gravity.NO_GRAVITY, 0, 0);
                AccountsDetail.this.refreshBestFiveViews();

                // The push listener is removed before the subscription is sent and added again
                // after it, so it is registered exactly once however often the popup opens.
                if (NetworkManager.getInstance().containsPushListener(AccountsDetail.this.dismissKey)) {
                    NetworkManager.getInstance().removePushListener(AccountsDetail.this.dismissKey);
                }
                PublishTelegram.getInstance().sendStocksByList("P", AccountsDetail.this.stockItem.code);
                if (!NetworkManager.getInstance().containsPushListener(AccountsDetail.this.dismissKey)) {
                    NetworkManager.getInstance().addPushListener(AccountsDetail.this.dismissKey);
                }
            }
        }
    };

    /**
     * Runs refreshRunnable on the thread that created the fragment, either after limitAmount ms or
     * at once.
     */
    private Handler backgroundHandler = new Handler();
    /**
     * True while a refresh is queued, so scheduleRefresh queues at most one.
     */
    private boolean hasPendingOrder = false;
    private final Runnable refreshRunnable = new Runnable() {

        @Override
        public void run() {
            // Clearing the flag before reloading lets the next active message queue another
            // refresh.
            if (AccountsDetail.this.hasPendingOrder) {
                AccountsDetail.this.hasPendingOrder = false;
                AccountsDetail.this.accountView.reloadPopMessage();
            }
        }
    };

    // Receives pushed quotes and refreshes the order view when they belong to the current stock.
    protected ResponseHandler dismissKey = new ResponseHandler() {

        @Override
        public void onNotice(String messageTitle, String message) {
        }

        // Only the first item of a pushed payload is used, and it updates the order views only
        // when it is the stock in the open popup.
        @Override
        public void onPayload(String dstSubName, String dstTable, byte[] msg) {

            // The raw payload is logged only when debug logging is on.
            if (DebugLog.getLevel() > 0) {
                DebugLog.log(FileStorage.decodeUtf8Trimmed(msg));
            }

            STKItem stockItem = ParserTelegram.parse(ParserTelegram.ParserType.PUSH, msg).items.get(0);
            if (!TextUtils.isEmpty(AccountsDetail.this.stockCode) && stockItem != null && AccountsDetail.this.stockCode.equals(stockItem.code)) {
                AccountsDetail.this.updateStockItem(stockItem);
            }
        }
    };

    /**
     * Builds the page header: an empty horizontal row and, when an account label exists, the
     * account line below it.
     */
    private View createHeaderView() {

        // resolveTradeType runs first so the label matches the current function and tab.
        this.resolveTradeType();

        LinearLayout accountsLayout = new LinearLayout(this.activity);
        accountsLayout.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams spacerParams = new LinearLayout.LayoutParams(50, LinearLayout.LayoutParams.WRAP_CONTENT);
        spacerParams.gravity = Gravity.CENTER;

        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        contentParams.weight = 1;

        LinearLayout headerLayout = new LinearLayout(this.activity);
        headerLayout.setOrientation(LinearLayout.VERTICAL);
        headerLayout.addView(accountsLayout);

        // Without a label, the header holds only the empty row and accountNoLabel keeps its
        // previous view.
        if (!TextUtils.isEmpty(this.accountLabel)) {
            this.accountNoLabel = new TextView(this.activity);
            this.accountNoLabel.setGravity(Gravity.LEFT);

            DisplayUtil.setAutoSizeText(
                    this.accountNoLabel,
                    "帳號：" + this.accountLabel,
                    (int) DisplayUtil.getScreenWidth(this.activity),
                    DisplayUtil.dpToPx(this.activity, 16));

            AccountFilterHelper.applyCustomFont(this.activity, this.accountNoLabel);

            // For query kinds starting with "9" whose label is the logged-in user id, the line
            // shows the login title and the id, masked when personal ids are hidden.
            if (this.parameter.queryKind.startsWith("9") && this.accountLabel.equals(this.userGroup.getCurrentUser().getUserId())) {

                String maskedId = this.accInfo.isHidePersonalId()
                        ? PrefStore.maskId(this.accountLabel)
                        : this.accountLabel;

                this.accountNoLabel.setText(ACCInfo.getMessage("LOGIN_TITLE1") + maskedId);
            }

            this.onReset();

            int functionId = this.parameter.funcId;
            // Three function ids build the label but leave it out of the header.
            if (functionId != 100162 &&
                    functionId != 100057 &&
                    functionId != 100163) {
                headerLayout.addView(this.accountNoLabel);
            }
        }

        return headerLayout;
    }

    /**
     * Prepares the best-five quote view of the change-quantity page. showActionPopup calls it
     * after the pager adapter exists, which this check requires.
     */
    private void setupBestFiveMain(View rootView) {
        if (this.pagerAdapter != null) {

            rootView.findViewById(ViewIds.bestFive_layout).setVisibility(View.VISIBLE);

            this.bestFiveMarketView = (BestFiveOrderView) rootView.findViewById(ViewIds.BestFive);

            // Same settings as setupBestFiveSide and initBestFiveView: order-page mode, real data,
            // and sizes given in dp and converted to pixels.
            this.bestFiveMarketView.setStageMode(2);
            this.bestFiveMarketView.setItemData(this.stockItem);
            this.bestFiveMarketView.setVirtual(false);
            this.bestFiveMarketView.setIsOrderPage(true);
            this.bestFiveMarketView.setVisibility(View.VISIBLE);

            this.bestFiveMarketView.setTextSize(DisplayUtil.dpToPx(this.activity, 20));
            this.bestFiveMarketView.setTopTextSize(DisplayUtil.dpToPx(this.activity, 18));
            this.bestFiveMarketView.setTopHeight(DisplayUtil.dpToPx(this.activity, 20));

            this.bestFiveMarketView.invalidate();
        }
    }

    /**
     * Prepares the best-five view of the delete page. Like setupBestFiveMain, it needs the pager
     * adapter and fills the view from stockItem.
     */
    private void setupBestFiveSide(View rootView) {
        if (this.pagerAdapter != null) {
            rootView.findViewById(ViewIds.bestFive_layout).setVisibility(View.VISIBLE);

            this.bestFiveLeftView = (BestFiveOrderView) rootView.findViewById(ViewIds.BestFive);

            this.bestFiveLeftView.setStageMode(2);
            this.bestFiveLeftView.setItemData(this.stockItem);
            this.bestFiveLeftView.setVirtual(false);
            this.bestFiveLeftView.setIsOrderPage(true);
            this.bestFiveLeftView.setVisibility(View.VISIBLE);

            this.bestFiveLeftView.setTextSize(DisplayUtil.dpToPx(this.activity, 20));
            this.bestFiveLeftView.setTopTextSize(DisplayUtil.dpToPx(this.activity, 18));
            this.bestFiveLeftView.setTopHeight(DisplayUtil.dpToPx(this.activity, 20));

            this.bestFiveLeftView.invalidate();
        }
    }
    public static String sharedString;
    /**
     * Set when checkOrderResponse dispatches a command. The reply then forces a reload and sets
     * closing, and onMessageChanged waits 5 seconds while it is set.
     */
    private boolean commandSent;
    /**
     * Group command: "@" plus the first part of the active message text, set by
     * handleActiveMessage.
     */
    public static String accountTitle;

    /**
     * Shows the prepared price-change view. OK turns the edited prices into a TradeInfo, signs it
     * when the account needs a certificate, and opens a W2703 request built from it.
     */
    private void showPriceChangeDialog(final Context context, final View footerView, final EoItem stockInfo, final String[] orderSplit, final int mSelection) {
        new AlertDialog.Builder(this.activity)
                .setTitle("改價資訊")
                .setView(footerView)
                .setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The signing key is the option detail's CA personal id, or the decoded
                        // user id when that is empty.
                        String key = "";
                        UserInfo u1 = AccountsDetail.this.userGroup.getCurrentUser();
                        UserDetailInfo userDetailInfo = u1.getOptionDetail();

                        if (TextUtils.isEmpty(userDetailInfo.getCaPersonalId())) {
                            key = u1.getDecodedId();
                        } else {
                            key = userDetailInfo.getCaPersonalId();
                        }

                        // Order fields used: 1 is the stock id, 2 the side, 15 the order number
                        // and 16 the order date.
                        TradeInfo order = new TradeInfo();
                        order.setStockId(orderSplit[1]);
                        order.setOrderSide(orderSplit[2]);
                        order.setOrderNo(orderSplit[15]);
                        order.setOrderDate(orderSplit[16]);

                        String price = "";
                        String Touchprice = "";
                        String orderStockCode = "";
                        // The touch denominator defaults to the stock's denominator for every
                        // selection.
                        String orderTouchStockCode = stockInfo.denominator;
                        String ot = "";
                        String ott = "";

                        // Fraction-priced stocks carry a numerator next to the whole price.
                        boolean isDT = AppConfigHelper.isFraction(stockInfo.denominator);
                        EditText et_price = (EditText) footerView.findViewById(ViewIds.eo_et_price);
                        EditText et_price_member = (EditText) footerView.findViewById(ViewIds.eo_et_price_member);
                        EditText et_touch_price = (EditText) footerView.findViewById(ViewIds.eo_et_touch_price);
                        EditText et_touch_price_member = (EditText) footerView.findViewById(ViewIds.eo_et_touch_price_member);
                        orderStockCode = stockInfo.denominator;
                        // 0: limit, 1: market, 2: stop-loss limit, 3: stop-loss market
                        switch (mSelection) {
                            // Cases follow the spinner order set in showPriceEditDialog. Market
                            // prices are sent as "M", and the touch fields are read only for the
                            // stop-loss cases.
                            case 0:
                                price = et_price.getText().toString().trim();
                                if (isDT) {
                                    ot = et_price_member.getText().toString().trim();
                                }
                                break;

                            case 1:
                                price = "M";
                                break;

                            case 2:
                                price = et_price.getText().toString().trim();
                                if (isDT) {
                                    orderStockCode = stockInfo.denominator;
                                    ot = et_price_member.getText().toString().trim();
                                    Touchprice = et_touch_price.getText().toString().trim();
                                    ott = et_touch_price_member.getText().toString().trim();
                                    break;
                                }
                                orderStockCode = stockInfo.denominator;
                                Touchprice = et_touch_price.getText().toString().trim();
                                break;

                            case 3:
                                price = "M";
                                if (isDT) {
                                    Touchprice = et_touch_price.getText().toString().trim();
                                    orderTouchStockCode = stockInfo.denominator;
                                    ott = et_touch_price_member.getText().toString().trim();
                                    break;
                                }
                                Touchprice = et_touch_price.getText().toString().trim();
                                break;
                        }

                        order.setPrice(price);
                        order.setPriceDenominator(orderStockCode);
                        order.setPriceNumerator(ot);
                        order.setTouchPrice(Touchprice);
                        order.setTouchPriceDenominator(orderTouchStockCode);
                        order.setTouchPriceNumerator(ott);

                        // The base64 certificate is attached only when CERT64 is set.
                        if (TPParameters.getInstance().isCERT64()) {
                            String cntNo = AccountFilterHelper.fetchCertificate(context, u1);
                            order.setCertificate(cntNo);
                        }

                        String certSN = app.util.CertSignFacade.getCertSerial(context, AccountsDetail.this.accInfo.getProductId(), key);
                        order.setCertSerial(certSN);

                        // Signing happens only when the account needs a certificate; otherwise the
                        // order goes out unsigned.
                        if (u1.getCurrentDetail().isNeedCA()) {
                            String postData = "";

                            // Without a raw sign table, the request is signed on the device. With
                            // one, the table is filled and handed to the controller's signOrder.
                            if (TPParameters.getInstance().getRAWDO() == null || TPParameters.getInstance().getRAWDO().isEmpty()) {
                                OrderParams paramsO = new OrderParams();

                                paramsO.setAccountNo(userDetailInfo.getAccountNo());
                                paramsO.setBrokerId(userDetailInfo.getBrokerId());
                                paramsO.setBranchId(userDetailInfo.getBranchId());

                                paramsO.setUserId(u1.getDecodedId());

                                // One product id also needs the user name, order field 17, the
                                // user key and the market type.
                                if (AccountsDetail.this.accInfo.getProductId().toUpperCase(Locale.US).equals("MLS")) {
                                    paramsO.setUserName(u1.getUserName());
                                    paramsO.setOrderNo(orderSplit[17]);
                                    paramsO.setUserKey(u1.getUserKey());
                                    paramsO.setMarketType(order.getMarketType());
                                }

                                // The builder takes its order parameters from the static
                                // currentOrder field, so that field is set just before
                                // buildRequests.
                                OrderRequestBuilder.currentOrder = paramsO;

                                String[] dataForSignature = OrderRequestBuilder.buildRequests(context, AccountsDetail.this.accInfo.getProductId(), "13", CommonInfo.lastUpdate);

                                String algorithm = null;

                                String base64, specURL = null;

                                Base64Codec b64c = new Base64Codec();

                                base64 = app.util.CertHelper.getCertBase64(context, AccountsDetail.this.accInfo.getProductId(), key);

                                order.setCert(base64);

                                specURL = CertSignFacade.getSpecUrl(context, AccountsDetail.this.accInfo.getProductId(), key);

                                order.setSpecUrl(specURL);

                                certSN = app.util.CertSignFacade.getCertSerial(context, AccountsDetail.this.accInfo.getProductId(), key);
                                order.setCertSerial(certSN);

                                // The first request string is replaced by the decoded raw data,
                                // and that text is what gets signed.
                                dataForSignature[0] = app.util.BaseFragment.applyRawDecode(order, dataForSignature);

                                // The certificate is loaded before signData reads it.
                                CertHelper.loadCert(context, AccountsDetail.this.accInfo.getProductId(), key);

                                try {
                                    // The boolean argument is true only when the sign type is 1.
                                    algorithm = app.util.CertSignFacade.signData(context, AccountsDetail.this.accInfo.getProductId(), key, dataForSignature[0], (TPParameters.getInstance().getSignType() == 1));
                                } catch (Exception e) {
                                    e.printStackTrace();

                                    DebugLog.log("S2=pid==" + AccountsDetail.this.accInfo.getProductId() + "\nuid==" + key + "\ndata==" + dataForSignature[0] + "\n" + CommonInfo.lastUpdate + "\n" + e.getMessage());
                                    // On a signing error, an OK dialog (code 26) shows the sign
                                    // message and nothing is sent.
                                    AccountsDetail.this.handler.sendMessage(AccountsDetail.this.handler.obtainMessage(26, ACCInfo.getMessage("SNP_CASIGN_MSG")));
                                    return;
                                }
                                order.setSignature(algorithm);
                            } else {
                                Hashtable<String, String> h = TPParameters.getInstance().getRAWDO();
                                Hashtable<String, String> params = app.util.PrefStore.fillRawMap(context, h, order, AccountsDetail.this.userGroup.getCurrentUser(), AccountsDetail.this.accInfo.getProductId(), AccountsDetail.this.accInfo.getProductId(), CommonInfo.getDeviceId(), "G:" + CommonInfo.getVersion(), DeviceConfig.setting11, CommonInfo.lastUpdate);

                                try {
                                    // A formatting error shows its message and stops the change.
                                    postData = TPParameters.getInstance().formatRAWDO(params);
                                } catch (Exception e) {
                                    AccountsDetail.this.handler.sendMessage(AccountsDetail.this.handler.obtainMessage(26, e.getMessage()));
                                    e.printStackTrace();
                                    return;
                                }

                                AccountsDetail.this.accountView.signOrder(order, postData, key);
                            }
                        }
                        // The change request is always built and opened, whichever signing path
                        // ran, unless local signing or formatting the sign parameters threw.
                        String c = TradeRequestBuilder.buildW2703Request(u1, order, CommonInfo.getDeviceId(), DeviceConfig.setting11, CommonInfo.lastUpdate, "G:" + AccountsDetail.this.accInfo.getProductId());

                        // Opened with the dialog flag, which sendAccountRequest passes on as
                        // request.cacheable.
                        AccountsDetail.this.openPageWithFlag(c, null, true, false);
                    }
                })
                .setNegativeButton(ACCInfo.getMessage("CANCEL"), null)
                .show();
    }

    /**
     * True when editing is allowed. Otherwise it is true when the account status is "MULTI" or the
     * page is a web view page, and the account command is not stored yet. For example, a stored
     * key with status MULTI gives false unless editing is allowed.
     */
    private boolean needsPasswordCheck(String accountNo, String twres, boolean isWebViewPage) {
        return (((AccountHelper.getAccountStatus(twres, isWebViewPage).equals("MULTI") || isWebViewPage) && !AccountHelper.containsAccountKey(accountNo)) || this.allowEdit);
    }

    /**
     * Dialogs are posted to the UI thread because network callbacks call this method.
     */
    private void showMessageDialog(final String message) {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogHelper.createMessage(AccountsDetail.this.activity, message)
                        .show();
            }
        });
    }

    /**
     * Confirm dialog for the popup actions. The command string picks delete, change quantity or
     * the change-price menu, and index selects the pager page holding that action's input fields.
     */
    private void showConfirmDialog(String title, String message, final String[] order, final int index, final String command) {
        DratetoDialog.Builder builder = new DratetoDialog.Builder(this.activity);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A confirm while the login dialog is busy is ignored.
                if (TPLoginDialog.isBusy())
                    return;
                if ("刪單".equals(command)) {
                    AccountsDetail.this.accountView.submitTrade(order, AccountsDetail.this.pagerAdapter.pageViews.get(index));
                } else if ("改量".equals(command)) {
                    AccountsDetail.this.accountView.submitOrder(AccountsDetail.this.pagerAdapter.pageViews.get(index), order);
                } else if (ACCInfo.getMessage("ORDER_ALERTPRICE_MENU").equals(command)) {
                    AccountsDetail.this.submitTrade(AccountsDetail.this.activity, AccountsDetail.this.pagerAdapter.pageViews.get(index), order);
                }
            }
        });

        builder.setNegativeButton(ACCInfo.getMessage("CANCEL"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Queues one refresh after limitAmount ms; a second call before it runs does nothing.
     */
    private void scheduleRefresh() {
        if (this.hasPendingOrder) {
            return;
        }
        this.hasPendingOrder = true;
        this.backgroundHandler.postDelayed(this.refreshRunnable, this.limitAmount);
    }

    /**
     * Posts code 31, which hides the loading indicator.
     */
    private void sendRefreshMessage() {
        this.handler.sendEmptyMessage(31);
    }

    /**
     * Shows a reply's message as plain text with the HTML tags removed. Its only button, labelled
     * OK, continues with the request's command.
     */
    private void showNoticeDialog(final CommandRequest request) {
        DratetoDialog.Builder builder = new DratetoDialog.Builder(this.activity);
        builder.setTitle(ACCInfo.getMessage("MSG_NOTIFICATION"));
        builder.setMessage(Html.fromHtml(request.name).toString());
        builder.setNegativeButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // While the fragment is closing, OK only dismisses the dialog and clears the flag.
                if (!AccountsDetail.this.closing) {
                    AccountsDetail.this.closing = false;

                    if (AccountsDetail.this.accInfo.isWelmeTraMsg()) {
                        AccountsDetail.this.stopRefresh();
                    }

                    // Reload or ready requests send the command again and replace the page.
                    if (request.isReload() || request.ready) {
                        AccountsDetail.this.accountView.setReload(true);
                        AccountsDetail.this.sendCommand(request.argument, null);
                    } else {
                        // Commands starting with '$' are page actions that the controller runs.
                        if (request.argument.startsWith("$")) {
                            AccountsDetail.this.accountView.doAction(request.argument, false);
                        } else {
                            AccountsDetail.this.accountView.setReload(request.ready);
                            // A request with a result key sends the command with that key as its
                            // source.
                            if (!TextUtils.isEmpty(request.result)) {
                                AccountsDetail.this.sendSubPageCommandWithSource(request.result, request.argument, null);
                            } else {
                                AccountsDetail.this.sendCommand(request.argument, null);
                            }
                        }
                    }
                } else {
                    AccountsDetail.this.closing = false;
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * Builds the price-change view for an order row and preselects its price type. Order field 18
     * is the price, 21 the touch price and 20 a numerator.
     */
    private void showPriceEditDialog(String[] order, STKItem stock) {
        LayoutInflater inflater = LayoutInflater.from(this.activity);
        View footerView = inflater.inflate(LayoutIds.accounts_web_eo_change, null);

        EoItem stockInfo = buildStockInfo(stock);

        // Trailing zeros are cut before the fields are split; for example, "101.500" becomes
        // "101.5".
        String beforePrice = trimTrailingZeros(order[18]);
        String Touchprice = trimTrailingZeros(order[21]);
        String touchStockCode = trimTrailingZeros(order[20]);
        boolean beforeIsMarketPrice = order[18].equals("M");
        boolean afterHasTouchPrice = (Touchprice.length() > 0 && !Touchprice.equals("0"));
        boolean isDT = AppConfigHelper.isFraction(stockInfo.denominator);
        // The selection comes from the original order. Price "M" with a touch price gives 3
        // (stop-loss market) and "M" alone gives 1. A price with a touch price gives 2, and
        // anything else 0. A touch price of "0" counts as none.
        int mSelection = 0;
        if (beforeIsMarketPrice) {
            mSelection = (afterHasTouchPrice == true) ? 3 : 1;
        } else {
            mSelection = (afterHasTouchPrice == true) ? 2 : 0;
        }

        Spinner mSpinnerPrice = (Spinner) footerView.findViewById(ViewIds.SP_MPrice);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this.activity, android.R.layout.simple_spinner_item, new String[] { "限價", "市價", "停損限價", "停損市價" });

        adapter.setDropDownViewResource(LayoutIds.simple_spinner_dropdown_item);
        mSpinnerPrice.setAdapter(adapter);
        // The type spinner is disabled, so only the prices can change, not the order type.
        mSpinnerPrice.setEnabled(false);
        mSpinnerPrice.setSelection(mSelection);

        LinearLayout layout_et_price_member = (LinearLayout) footerView.findViewById(ViewIds.eo_layout_price_member);
        LinearLayout layout_et_touch__price_member = (LinearLayout) footerView.findViewById(ViewIds.eo_layout_touch_price_member);
        EditText et_price = (EditText) footerView.findViewById(ViewIds.eo_et_price);
        EditText et_price_member = (EditText) footerView.findViewById(ViewIds.eo_et_price_member);
        EditText et_touch_price = (EditText) footerView.findViewById(ViewIds.eo_et_touch_price);
        EditText et_touch_price_member = (EditText) footerView.findViewById(ViewIds.eo_et_touch_price_member);

        // For fraction-priced stocks, each price is split into a whole part and a numerator over
        // the denominator.
        if (isDT) {
            if (beforeIsMarketPrice) {
                et_price.setText("市價");
                et_price.setEnabled(false);
                TextView tv_data = (TextView) footerView.findViewById(ViewIds.TV_Data);
                tv_data.setText("原委託價：市價");
            } else {
                layout_et_price_member.setVisibility(0);

                // The whole part is the text before '.', or the whole price when there is no '.'.
                int point = beforePrice.indexOf(".");
                String memberBeforePrice = (point > 0) ? beforePrice.substring(0, point) : beforePrice;

                et_price.setText(memberBeforePrice);

                String decimalBeforeStockCode = (point > 0) ? beforePrice.substring(point + 1, beforePrice.length()) : "0";

                if (point > 0) {
                    // For denominators shorter than four digits, the decimal part is padded to the
                    // denominator's length before parsing: "101.5" with denominator "32" gives
                    // "50". Longer denominators parse the decimal part and put '.' before its last
                    // digit, so "0125" becomes "12.5".
                    if (stockInfo.denominator.length() < 4) {
                        // pad the decimal part to the denominator's length before reading it as a numerator
                        for (int j = decimalBeforeStockCode.length(); j < stockInfo.denominator.length(); j++) {
                            decimalBeforeStockCode = decimalBeforeStockCode + "0";
                        }
                        decimalBeforeStockCode = String.valueOf(Integer.parseInt(decimalBeforeStockCode));
                    } else {
                        decimalBeforeStockCode = String.valueOf(Integer.parseInt(decimalBeforeStockCode));
                        decimalBeforeStockCode = (new StringBuilder(decimalBeforeStockCode)).insert(decimalBeforeStockCode.length() - 1, ".").toString();
                    }
                }

                et_price_member.setText(decimalBeforeStockCode);

                TextView tvPriceMemberOrderCode = (TextView) footerView.findViewById(ViewIds.eo_tv_price_member);

                tvPriceMemberOrderCode.setText(stockInfo.denominator);

                // A numerator in field 20 replaces the computed one, both in the field and in the
                // original-price text.
                if (!touchStockCode.isEmpty()) {
                    et_price_member.setText(touchStockCode);
                    TextView tv_data = (TextView) footerView.findViewById(ViewIds.TV_Data);
                    tv_data.setText("原委託價：" + memberBeforePrice + " " + touchStockCode + "/" + stockInfo.denominator);
                } else {
                    TextView tv_data = (TextView) footerView.findViewById(ViewIds.TV_Data);
                    tv_data.setText("原委託價：" + memberBeforePrice + " " + decimalBeforeStockCode + "/" + stockInfo.denominator);
                }
            }

            // The touch price is split the same way, with padding only. Its section is shown only
            // when the order had a touch price.
            if (afterHasTouchPrice) {
                footerView.findViewById(ViewIds.TV_Data2).setVisibility(0);
                footerView.findViewById(ViewIds.eo_layout_touch_price).setVisibility(0);
                layout_et_touch__price_member.setVisibility(0);
                int point = Touchprice.indexOf(".");
                String touchBeforePrice = (point > 0) ? Touchprice.substring(0, point) : Touchprice;
                et_touch_price.setText(touchBeforePrice);

                String decimalTouchBeforeStockCode = (point > 0) ? Touchprice.substring(point + 1, Touchprice.length()) : "0";

                if (point > 0) {
                    for (int j = decimalTouchBeforeStockCode.length(); j < stockInfo.denominator.length(); j++) {
                        decimalTouchBeforeStockCode = decimalTouchBeforeStockCode + "0";
                    }
                    decimalTouchBeforeStockCode = String.valueOf(Integer.parseInt(decimalTouchBeforeStockCode));
                }
                et_touch_price_member.setText(decimalTouchBeforeStockCode);

                TextView tvTouchPriceMemberOrderCode = (TextView) footerView.findViewById(ViewIds.eo_tv_touch_price_member);

                tvTouchPriceMemberOrderCode.setText(stockInfo.denominator);

                TextView tv_data = (TextView) footerView.findViewById(ViewIds.TV_Data2);
                tv_data.setText("原停損價：" + touchBeforePrice + " " + decimalTouchBeforeStockCode + "/" + stockInfo.denominator);
            }
        } else {
            if (beforeIsMarketPrice) {
                et_price.setText("市價");
                et_price.setEnabled(false);
                TextView tv_data = (TextView) footerView.findViewById(ViewIds.TV_Data);
                tv_data.setText("原委託價：市價");
            } else {
                et_price.setText(beforePrice);
                TextView tv_data = (TextView) footerView.findViewById(ViewIds.TV_Data);
                tv_data.setText("原委託價：" + beforePrice);
            }

            if (afterHasTouchPrice) {
                footerView.findViewById(ViewIds.TV_Data2).setVisibility(0);
                footerView.findViewById(ViewIds.eo_layout_touch_price).setVisibility(0);
                et_touch_price.setText(Touchprice);
                TextView tv_data = (TextView) footerView.findViewById(ViewIds.TV_Data2);
                tv_data.setText("原停損價：" + Touchprice);
            }
        }

        // Market-price orders hide the price step buttons. Otherwise the steppers get the
        // whole-part field first and the numerator field second.
        if (beforeIsMarketPrice) {
            footerView.findViewById(ViewIds.eo_btn_price_dec).setVisibility(8);
            footerView.findViewById(ViewIds.eo_btn_price_add).setVisibility(8);
        } else {
            if (!touchStockCode.isEmpty()) {
                et_price_member.setText(touchStockCode);
            }

            PriceStepListener priceStepListener = new PriceStepListener(stockInfo, isDT, et_price, et_price_member);

            footerView.findViewById(ViewIds.eo_btn_price_dec).setOnClickListener(priceStepListener.minusClickListener);
            footerView.findViewById(ViewIds.eo_btn_price_add).setOnClickListener(priceStepListener.plusClickListener);
        }

        // Touch-price steppers are wired only when the order has a touch price.
        if (afterHasTouchPrice) {
            PriceStepListener priceStepListener = new PriceStepListener(stockInfo, isDT, et_touch_price, et_touch_price_member);

            footerView.findViewById(ViewIds.eo_btn_touch_price_dec).setOnClickListener(priceStepListener.minusClickListener);
            footerView.findViewById(ViewIds.eo_btn_touch_price_add).setOnClickListener(priceStepListener.plusClickListener);
        }

        showPriceChangeDialog(this.activity, footerView, stockInfo, order, mSelection);
    }

    /**
     * Example: "[W3001]ABC" hands "W3001" and the full section to handleCommand. A section without
     * a leading bracket hands null instead.
     */
    private void handleSectionResponse(String section) {
        String pageurlWithCmd = null;

        // the page command is the text inside the leading [...] or {...}
        if (section.startsWith("[") || section.startsWith("{")) {
            if (section.startsWith("[")) {
                pageurlWithCmd = section.substring(section.indexOf("[") + 1, section.indexOf("]"));
            } else {
                pageurlWithCmd = section.substring(section.indexOf("{") + 1, section.indexOf("}"));
            }
        } else {
            pageurlWithCmd = null;
        }
        this.accountView.handleCommand(pageurlWithCmd, section);
    }

    /**
     * Sends the current page's command again so an order list shows the latest state, and sets
     * commandSent for each dispatch.
     */
    private void checkOrderResponse() {
        AccountWebController controller = this.accountView;
        // Without controller pages, the column layout's page command is sent instead.
        if (controller != null && !controller.commandHandler.isEmpty()) {
            AccountList.AccountEntry entry = this.accountView.currentPageInfo();
            if (entry == null) {
                return;
            }

            String pageurlWithCmd = this.accountView.currentPageInfo().accountNo;
            // A template page is sent again when its value is empty, the branch account or the
            // user's decoded id.
            if (entry.hasTemplate) {
                String accID = "";

                UserInfo currentUser = UserGroup.getInstance().getCurrentUser();

                accID = getBranchAccount();

                if (TextUtils.isEmpty(entry.value) || entry.value.equals(accID)
                        || entry.value.equals(currentUser.getDecodedId())) {
                    this.commandSent = true;
                    this.accountDialog.dispatchSubCommand(pageurlWithCmd, false);
                    return;
                }
            }

            pageurlWithCmd = this.accountView.currentPageInfo().accountNo;
            // Other pages are sent again only for these order and deal function codes.
            if (pageurlWithCmd.contains("W3005") || pageurlWithCmd.contains("W3001") || pageurlWithCmd.contains("W3102") || pageurlWithCmd.contains("W3101") || pageurlWithCmd.contains("W3031") || pageurlWithCmd.contains("W3035")) {
                this.commandSent = true;
                this.accountDialog.dispatchSubCommand(pageurlWithCmd, false);
            }
        } else {
            String pageurlWithCmd = this.jsonCollection.PageCommand;
            this.commandSent = true;
            this.accountDialog.dispatchSubCommand(pageurlWithCmd, false);
        }
    }

    /**
     * Sets accountLabel from the function id and then from the tab; for function 100122 it also
     * selects the function.
     */
    private void resolveTradeType() {
        UserInfo user = this.userGroup.getCurrentUser();
        if (this.parameter.funcId == 100122) {
            // Function 100122 reads the page command as comma-separated fields:
            // "BID=9A,AC=123,FUN=W3001" gives the label "9A-123" and selects the function whose
            // command contains "W3001".
            String[] alias = this.accountKey.split(",");
            String activeBroker = "";
            String accountNo = "";
            String selectedFunction = "";
            int i;
            for (i = 0; i < alias.length; i++) {
                if (alias[i].startsWith("BID")) {
                    activeBroker = alias[i].replace("BID=", "");
                } else if (alias[i].startsWith("AC")) {
                    accountNo = alias[i].replace("AC=", "");
                } else if (alias[i].startsWith("FUN")) {
                    selectedFunction = alias[i].replace("FUN=", "");
                }
            }
            this.parameter.funcList = this.accountsObject.getList();
            for (i = 0; i < (this.parameter.funcList).length; i++) {
                // When several entries match, the last one wins.
                if ((this.parameter.funcList[i][1]).indexOf(selectedFunction) > -1) {
                    this.parameter.funcSelectIndex = i;
                }
            }

            this.accountLabel = activeBroker + "-" + accountNo;

            return;
        }
        // New queries, and tabs starting with 0, 1, 2, 3, 6, 7 or 8, use the account's show name.
        // Tabs starting with "9" use the decoded user id.
        if (this.parameter.isNewQuery) {
            this.accountLabel = getDisplayAccountUserName2();
        } else if (this.parameter.tab.startsWith("0") || this.parameter.tab
                .startsWith("2") || this.parameter.tab
                .startsWith("6") || this.parameter.tab
                .startsWith("7")) {
            this.accountLabel = getDisplayAccountUserName2();
        } else if (this.parameter.tab.startsWith("1") || this.parameter.tab
                .startsWith("3") || this.parameter.tab
                .startsWith("8")) {
            this.accountLabel = getDisplayAccountUserName2();
        } else if (this.parameter.tab.startsWith("9")) {
            this.accountLabel = user.getDecodedId();
        } else if (!this.parameter.tab.equals("15")) {
            // type "15" keeps the current label
            this.accountLabel = getDisplayAccountUserName2();
        }
    }

    /**
     * Drops a queued refresh and posts a new one at once, so the page reloads now rather than
     * after the delay.
     */
    private void restartRefreshTimer() {
        if (this.hasPendingOrder) {
            this.hasPendingOrder = false;
            this.backgroundHandler.removeCallbacks(this.refreshRunnable);
        }

        this.hasPendingOrder = true;
        this.backgroundHandler.post(this.refreshRunnable);
    }
	private FixedTitleBarLayout layout;
	protected TextView TextView_AccountNo;
	private String lastMessage;
	/**
	 * When reloading is set, scheduleReload posts message 16 after reloadDelay ms instead of
	 * showing the failure.
	 */
	private int reloadDelay;
	private boolean reloading;
	/**
	 * Text shown in the fixed title bar's account view.
	 */
	protected String Title_AccountNo;
	private boolean isCustomWeb;
	private boolean initSocket;
	/**
	 * True until the first createDetailWebView call, which passes it to loadPageData.
	 */
	private boolean firstTag;

	// 對話框內容格式: 訊息:確定文字,確定指令;取消文字,取消指令
	private void showActiveDialog(final AccountsObject accountsObject)
	{
		// The four dialog fields are cleared first, so values from an earlier dialog never carry
		// into this one.
		pendingTitle = null;
		negativeButtonText = null;
		pendingMessage = null;
		negativeCommandKey = null;
		
		// Only the first dialog entry is shown. Example: "Continue?:OK,@A1;Back,CANCEL" gives text
		// "Continue?", positive label "OK" with key "@A1", and negative label "Back" with key
		// "CANCEL".
		String[] strArray = accountsObject.getDlg()[0].split(":");
		String text = strArray[0];
		if(strArray.length > 1)
		{
			strArray = strArray[1].split(";");
			String[] strArray2 = strArray[0].split(",");
			pendingTitle = strArray2[0];
			if(strArray2.length > 1)
				pendingMessage = strArray2[1];
			if(strArray.length > 1)
			{
				strArray2 = strArray[1].split(",");
				negativeButtonText = strArray2[0];
				if(strArray2.length > 1)
					negativeCommandKey = strArray2[1];
			}
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity)
		.setTitle("")
		.setMessage(text);
		if(pendingTitle == null)
			pendingTitle = !TextUtils.isEmpty(pendingMessage)?pendingMessage:"";
		builder.setPositiveButton(pendingTitle, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int paramInt) {
				// The positive key runs its linked function only if the reply defines one.
				if(!TextUtils.isEmpty(pendingMessage))
				{
					if(accountsObject.hasLinkFunc(pendingMessage))
					{						
						String fcData = accountsObject.getLinkFunc().get(pendingMessage);
						handleSectionResponse(fcData);
					}
				}
			}
		});		
		if(!TextUtils.isEmpty(negativeButtonText))
		{
			builder.setNegativeButton(negativeButtonText, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int paramInt) {
					if(!TextUtils.isEmpty(negativeCommandKey))
					{
						// A key containing CANCEL closes the progress; any other key runs its
						// linked function.
						if(negativeCommandKey.contains("CANCEL"))
						{		
							tpLibAdapter.loginHelper.dismissProgress();
						}
						else
						{
							if(accountsObject.hasLinkFunc(negativeCommandKey))
							{						
								String fcData = accountsObject.getLinkFunc().get(negativeCommandKey);
								handleSectionResponse(fcData);
							}
						}
					}
				}
			});
		}
		builder.show();
	}
	
	/**
	 * Opens the page that matches a clicked active message. The list code picks a message key,
	 * whose text gives the group command; that command is looked up in the menu and sent through
	 * sendMessage2.
	 */
	private void handleActiveMessage(ActiveMessage msg) {
		String sActResult = msg.marketType;
		String sActMmmet = msg.type;
		String sActBlst = "";
		String sCMsgSrc = "";
		if (sActResult != null && sActMmmet != null) {
			if ((sActResult).equals("")){
				if (sActMmmet.equals("ORDER"))
					sCMsgSrc = "WelmeTraMsg_S_ORDER";
				else
					sCMsgSrc = "WelmeTraMsg_S_DEAL";
				sActBlst = "LIST";
			} else if ((sActResult).equals("")) {
				if (sActMmmet.equals("ORDER"))
					sCMsgSrc = "WelmeTraMsg_F_ORDER";
				else
					sCMsgSrc = "WelmeTraMsg_F_DEAL";
				sActBlst = "FOLIST";
			} else if ((sActResult).equals("")) {
				if (sActMmmet.equals("ORDER"))
					sCMsgSrc = "WelmeTraMsg_E_ORDER";
				else
					sCMsgSrc = "WelmeTraMsg_E_DEAL";
				sActBlst = "ELIST";
			} else if ((sActResult).equals("")){
				if (sActMmmet.equals("ORDER"))
					sCMsgSrc = "WelmeTraMsg_G_ORDER";
				else
					sCMsgSrc = "WelmeTraMsg_G_DEAL";
				sActBlst = "GLIST";
			}

			// The list code becomes activeListType: LIST is 0, FOLIST 1, GLIST 2 and ELIST 3.
			if (!TextUtils.isEmpty(sCMsgSrc) && !TextUtils.isEmpty(sActBlst)){
				if (sActBlst.equals("LIST")){
					activeListType = 0;
				} else if (sActBlst.equals("FOLIST")){
					activeListType = 1;
				} else if (sActBlst.equals("GLIST")){
					activeListType = 2;
				} else if (sActBlst.equals("ELIST")){
					activeListType = 3;
				} else {
					activeListType = 0;
				}

				ACCInfo.getInstance();
				// The first '_' part of the message text is the group number; for example,
				// "A10_B20" gives "@A10".
				String[] GroupNoSet = ACCInfo.getMessage(sCMsgSrc).split("_");
				accountTitle = "@" + GroupNoSet[0];
				// isInitialized makes the reply pop the controller back one page before the new
				// page is shown.
				isInitialized = true;
				pageIndex = 0;
				accountDialog.setSearchText(msg.content);

				String groupNo = "@" + GroupNoSet[0];
				String pagecommand = null;
				String pageTitle = null;
				String pagecommandkey = groupNo;

				AccountsObject accData = UserGroup.getInstance().getACO();

				AccountMenuHelper menuHelper = accData.getAccountMenuHelper();
				
				// 先用 GroupNo 查找，找不到再用名稱
				if (!TextUtils.isEmpty(pagecommandkey)) {
					// The command code is looked up in the menu first, then in the account data's
					// linked functions.
					AccountMenuHelper.MenuItem item = 
						menuHelper.findItemByCommandCode(pagecommandkey);
					
					if (item != null) {
						pagecommand = item.itemCommand;
						pageTitle = item.itemName;
					} else {
						pagecommand = accData.getLinkFunc().get(pagecommandkey);
					}
				}

				// Without a command, the menu is searched by name, and the found item's code
				// replaces the key.
				if (TextUtils.isEmpty(pagecommand)) {
					AccountMenuHelper.MenuItem item = 
						menuHelper.findItemByName(pageTitle);
					if (item != null) {
						pagecommand = item.itemCommand;
						pagecommandkey = item.itemCommandCode;
					}
				}
				
				parameter.pageTitleText = pageTitle;
				// Function 100001 and "key=command" as the source command make the Parameter
				// describe the opened page.
				parameter.funcId = 100001;
				parameter.setPageSourceCommand((pagecommandkey + "=" + pagecommand));
				sendMessage2(pagecommandkey, pagecommand, msg.content, parameter);
			}
		}
	}
	
	/**
	 * Copies the quote's deal, sell and buy texts into the price-change item.
	 */
	private EoItem buildStockInfo(STKItem stkItem){
		EoItem eoItem = new EoItem();

		eoItem.dealText = stkItem.deal;
		eoItem.sellText = stkItem.cSell;
		eoItem.buyText = stkItem.cBuy;

		// When the buy text passes isTradable, the sell text becomes the sell value times the buy
		// text. Trailing zeros are then cut.
		if (AppConfigHelper.isTradable(eoItem.buyText)) {
			eoItem.sellText = NumberUtil.multiply(stkItem.cSell, eoItem.buyText);
		}

		eoItem.sellText = trimTrailingZeros(eoItem.sellText);
		eoItem.tagE0 = (String)stkItem.specialTag.get("");
		eoItem.tagE1 = (String)stkItem.specialTag.get("");
		eoItem.tagI0 = (String)stkItem.specialTag.get("");

		return eoItem;
	}

	/**
	 * Handles a failed reply. It clears the stored query data, then either queues the timed reload
	 * again or shows the message and, for the active-message function, returns to the menu.
	 */
	private void scheduleReload(String message){
		userGroup.getQueryData().clear();
		
		if (reloading) {
			// Any queued reload is removed first, so only one is pending.
			if(handler.hasMessages(16))
				handler.removeMessages(16);
			
			Message msg = handler.obtainMessage(16);
			handler.sendMessageDelayed(msg, reloadDelay);
		} 
		else {
			tpLibAdapter.loginHelper.dismissProgress();
			showMessageDialog(message);
			
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// 主動回報進入的頁面返回選單
					if(parameter.funcId == 100121) {
						Bundle bundle = new Bundle();
						bundle.putString("FunctionType", "EventManager");
						bundle.putString("FunctionEvent", "Menu");
						bundle.putBundle("Config", new Bundle());
						function.loadState(bundle);
					}
				}
			});
		}
	}

	private String trimTrailingZeros(String value){
		if(value.matches(""))
			value = value.substring(0, value.indexOf("."));

		// Values with a '.' lose their trailing zeros, so "12.500" becomes "12.5"; values without
		// '.' come back unchanged.
		if(value.indexOf(".") >= 0){
			for (int i=value.length()-1; i>=0; i--){
				if (value.charAt(i) != '0'){
					if (i != value.length() - 1) {
						value = value.substring(0,i+1);
					}
					break;
				}
			}
		}

		return value;
	}

	/**
	 * queryPublishedQuotes treats a true result, such as for "NOUS", as having no server to ask.
	 */
	private boolean isEmptyOrNous(String value){
		return value.equals("") || value.equals("") || value.equals("NOUS");
	}

	/**
	 * Clears the follow-up state after a failed request, so the next reply is not handled as an
	 * answer to checkOrderResponse or to an active message.
	 */
	private void resetFlags(){
		isInitialized = false;
		commandSent = false;
		accountView.setRefreshing(false);
	}

	/**
	 * Creates the web view for accountsObject2 and wires the controller's listeners, JavaScript
	 * bridge and callback. onCreateView and message 1 both build the view through this method.
	 */
	private View createDetailWebView() {
		DebugLog.log("AccountsDetail:createAccountDetailWebView()");

		View view = accountView.createDetailView();

		// firstTag is true only for the first page loaded by this fragment.
		accountView.loadPageData(accountsObject2, accountKey, firstTag);

		accountView.setCommandListener(this);
		accountView.setRefreshListener(this);

		// 設定第一次進入為false
		firstTag = false;
		String uid = userGroup.getCurrentUser().getAccount();

		// The bridge gets the current user's account id, so the page script works on the account
		// on screen.
		accountView.addJavascriptBridge(new DratetoWebViewExt.JsBridge(activity, uid,
				new com.drateto.trade.view.WebPageFragment.WebViewBridge(activity, accountView.getWebView())));
		
		accountView.setCallback(new TradeCallback(activity, function));
		
		// initSocket is set only for pages with a stock list, and it is false on the back-stack
		// path.
		if(accountsObject2.getStkLst() != null){
			initSocket = !popBackStack;
		}

		accountView.setupWebViewContent(accountsObject2.getHtml(), accountsObject2.getWebButtonGroup(), false);
		
		// 右側Webview
		if (accountsObject2.getWebRBtnGroup().size() > 0)
			accountView.setupWebViewContent(accountsObject2.getHtml(), accountsObject2.getWebRBtnGroup(), true);

		return view;
	}

	/**
	 * Builds the fixed title bar and column table for the column layout: the count text, reload
	 * and command buttons, and a page table whose title taps run page actions.
	 */
	private View createTitleBarView(){
		View titleView = ((LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(LayoutIds.fixed_title_bar, null);
	
		titleView.setBackgroundColor(Color.BLACK);

		TextView_AccountNo = new TextView(activity);
		TextView_AccountNo.setGravity(Gravity.LEFT);
		DisplayUtil.fitText(TextView_AccountNo, "" + Title_AccountNo 
				, (int) DisplayUtil.getScreenWidth(activity), DisplayUtil.scaleSize(activity, 14));
				
		AccountFilterHelper.applyCustomFont(activity, TextView_AccountNo);

		TextView totalCount = (TextView)titleView.findViewById(ViewIds.tv_total_qty);

		// The count view is hidden when the data has no count object. Its colors go through
		// Color.parseColor, which throws on text that is not a color.
		if(jsonCollection.mCountObject != null) {
			totalCount.setTextColor(Color.parseColor(jsonCollection.mCountObject.optString("color")));
			totalCount.setBackgroundColor(Color.parseColor(jsonCollection.mCountObject.optString("bgcolor")));
			DisplayUtil.fitText(totalCount, "" + jsonCollection.mCountObject.optString("totalcount")
							+ "" + jsonCollection.mCountObject.optString("currentpage") + "/"
							+ jsonCollection.mCountObject.optString("totalpage")+"" +")"
					, (int) DisplayUtil.getScreenWidth(activity), DisplayUtil.scaleSize(activity, 14));
		}
		else
 			totalCount.setVisibility(View.GONE);

		//--- 刷新按鈕/選單 -------------------------------------------------------------------------
		final Button reloadButton = (Button)titleView.findViewById(ViewIds.reloadButton);

		if(jsonCollection.mButtonArray != null) {
			for (int i = 0; i < jsonCollection.mButtonArray.length(); i++) {
				if (jsonCollection.mButtonArray.optJSONObject(i).optString("text").equals("")) {
					reloadButton.setVisibility(View.VISIBLE);
					reloadButton.setTextColor(Color.parseColor(jsonCollection.mButtonArray.optJSONObject(i).optString("color")));
					reloadButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							openPage(jsonCollection.PageCommand, null, true);
						}
					});
				} else {
					// Each other button with a command gets a new Button that opens that command.
					LinearLayout linearLayout_button = (LinearLayout) titleView.findViewById(ViewIds.linearlayout_button);
					linearLayout_button.setBackgroundColor(SkinUtility.getColor(ThemeColors.buttonBarBackground));
					String command = jsonCollection.mButtonArray.optJSONObject(i).optString("command");
					if (!TextUtils.isEmpty(command)) {
						final String buttonCommand = command.replace("", userGroup.getUserAt(0)
								.getSubAccount()).replace("", PrefStore.encode(com.drateto.variable.object.CommonInfo.getClientInfo()));
						Button button = new Button(activity);
						button.setText(jsonCollection.mButtonArray.optJSONObject(i).optString("text"));
						button.setTextColor(Color.parseColor(jsonCollection.mButtonArray.optJSONObject(i).optString("color")));
						linearLayout_button.addView(button);
						button.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								openPage(buttonCommand, null, true);
							}
						});
					}
				}
			}
		}

		accountView.setCallback(new TradeCallback(activity, function));
		
		layout = (FixedTitleBarLayout) titleView.findViewById(ViewIds.tablemainlayout);
		layout.setJSONCollection(jsonCollection);
		// The table gets its page count and the title view before its callback is set and
		// initTable runs.
		layout.initPages(jsonCollection.PAGECOUNT, titleView);		
		layout.setCallback(new FixedTitleBarLayout.TitleCallback() {
			@Override
			public void onTitleSelected(String webTrxType) {
				accountView.doAction(webTrxType, false);							
			}
		});
		
		layout.initTable();
		layout.invalidate();

		return titleView;
	}

	/**
	 * Sends a change-price request for an order row. It checks and stores the trade or CA
	 * password, reads the new price, and fills a TradeInfo from the row. It then signs the order
	 * when the account needs a certificate and opens a W2003 request.
	 */
	private void submitTrade(Context context, View view, String[] strArray){
		String uid = PrefStore.buildKey("", userGroup.getCurrentUser().getAccount());
		CheckBox cb = (CheckBox)view.findViewById(ViewIds.CB_TPWD);
		EditText tpwdEt = accountView.getPasswordEditText(view);
        // When this returns true, the trade password field is not required, and the stored
        // password bytes are sent instead.
        boolean fidoCompatible = CertificateUtils.isTradeDialogHidden
                (context, userGroup.getCurrentUser().getAccount());

        // An empty password stops the change with a toast (code 28) whenever a CA password is
        // required, or a trade password is required and not hidden.
        if((TPParameters.getInstance().getTPWD() != 0 && !fidoCompatible) || TPParameters.getInstance().getCAPWD() != 0) {
            if(tpwdEt.getText().length() <= 0) {
                handler.sendMessage(handler.obtainMessage(28,
                        ACCInfo.getMessage("")));
                return;
            }
        }

		// The checkbox decides whether the entered trade password is stored for next time or
		// cleared.
		if(TPParameters.getInstance().getTPWD() != 0 && !fidoCompatible){
			if(cb != null && cb.isChecked())
				CertificateUtils.saveCertData(activity, uid, tpwdEt.getText().toString().getBytes());
			else
				CertificateUtils.clearCertData(activity, uid);
		}
		else if(TPParameters.getInstance().getCAPWD() != 0){
			String certid = CertificateUtils.getCertId(activity, accInfo.getProductId(), userGroup.getCurrentUser().getAccount());

			// The CA password must equal the stored certificate id.
			if(!tpwdEt.getText().toString().equals(certid)){
				handler.sendMessage(handler.obtainMessage(28,
						ACCInfo.getMessage("A_CAPWD_W")));
				return;
			}
			if(cb != null && cb.isChecked()){
				userGroup.getCurrentUser().setCaPassword(tpwdEt.getText().toString());
			}
		}

		EditText price = (EditText)view.findViewById(ViewIds.ET_ChangePrice);
		String tpC = price.getText().toString().trim();

		// 價格下拉項目
		if(tpC.equals("")){
			tpC = "";
		}
		else if(tpC.equals("")){
			tpC = "";
		}
		else if(tpC.equals("")){
			tpC = "#1";
		}
		else if(tpC.equals("")){
			tpC = "#5";
		}
		else if(tpC.equals("")){
			tpC = "#9";
		}
		else if(tpC.length() <= 0 || Double.parseDouble(tpC) < 0.0){
            // A negative price stops the change with the price warning.
            handler.sendMessage(handler.obtainMessage(28,
                    ACCInfo.getMessage("FO_ALERTPRICE_W")));
            return;
		}

		if(tpC.equals("")){
			handler.sendMessage(handler.obtainMessage(28,
					ACCInfo.getMessage("FO_ALERTPRICE_W")));
			return;		
		}

		String token = "";

		TradeInfo tradeinfo = new TradeInfo();

        // Row fields used: 1 is the market, 2 the stock id, 3 the name, 4 the order number, 8 the
        // order date, 9 the side and 10 the segment.
        tradeinfo.setMarketCode(strArray[1]);
		tradeinfo.setStockId(strArray[2]);
		tradeinfo.setStockName(strArray[3]);// 商品名稱
		tradeinfo.setOrderNo(strArray[4]);
		tradeinfo.setOrderDate(strArray[8]);
		tradeinfo.setBuySell(strArray[9]);
		tradeinfo.setSegment(strArray[10]);
		tradeinfo.setPrice(tpC);

		if(tpwdEt != null)
            tradeinfo.setTradePassword(tpwdEt.getText().toString().trim());

		if(fidoCompatible){
			tradeinfo.setTradePassword(FileStorage.decodeUtf8Trimmed(CertificateUtils.loadCertBytes(activity,
					PrefStore.buildKey("", userGroup.getCurrentUser().getAccount()))));
		}

		if(TPParameters.getInstance().isCERT64())
			tradeinfo.setCert(AccountFilterHelper.fetchCertificate(activity, userGroup.getCurrentUser()));

		String uid2 = "";
		
		// Certificate key: the detail's CA personal id, or the account when that is empty.
		UserDetailInfo detailinfo = userGroup.getCurrentUser().getDetailInfo();
		if(TextUtils.isEmpty(detailinfo.getCaPersonalId()))
			uid2 = userGroup.getCurrentUser().getAccount();
		else
			uid2 = detailinfo.getCaPersonalId();

		tradeinfo.setCertSerial(app.util.CertSignFacade.getCertSerial(activity, accInfo.getProductId(), uid2));
		String dt = "" + ACCInfo.getInstance().getProductId() + app.util.PrefStore.getDateTime();

        if(detailinfo.isNeedCA()) {
            // With a raw sign table, the controller's signOrder gets the filled table. Otherwise
            // the order parameters are built per product id and signed on the device.
            if(TPParameters.getInstance().getRAWDS() != null && !TPParameters.getInstance().getRAWDS().isEmpty()){
                // 由參數表向伺服器取得簽章用 token
                Hashtable tokenParams = TPParameters.getInstance().getRAWDS();
                Hashtable<String, String> requestParams = PrefStore.fillRawMap(activity, tokenParams, tradeinfo,
                        userGroup.getCurrentUser(), accInfo.getProductId(), "" + accInfo.getProductId(), dt,
                        DeviceConfig.deviceInfo, com.drateto.variable.object.CommonInfo.getAppVersion(), com.drateto.variable.object.CommonInfo.getClientInfo());
                try {
                    token = TPParameters.getInstance().formatRAWDS(requestParams);
                } catch (Exception e) {
                    handler.sendMessage(handler.obtainMessage(26, e.getMessage()));
                    e.printStackTrace();
                }
                accountView.signOrder(tradeinfo, token, uid2);
            } else {
                OrderParams params = new OrderParams();
                params.setBankCode(userGroup.getCurrentUser().getDetailInfo().getBankCode());
                params.setBankAccount(userGroup.getCurrentUser().getDetailInfo().getBankAccount());   // 下單帳號
                params.setBankAccCode(userGroup.getCurrentUser().getDetailInfo().getBankAccCode());   // 下單子帳號
                params.setAccountNo(userGroup.getCurrentUser().getAccount());                        // 交易帳號
                params.setSubAccount(userGroup.getCurrentUser().getSubAccount());                  // 交易子帳號
                params.setBuySell(strArray[9]);
                params.setSegmentCode(strArray[10]);
                params.setPrice(tpC);
                params.setTxBankId(userGroup.getCurrentUser().getTxBankId());

                if (accInfo.getProductId().equals("")) {
                    params.setMidRcp1(strArray[11]);
                    params.setMidRcp2(strArray[12]);
                    params.setMidRcp3(strArray[13]);
                    if (strArray.length > 15) {
                        if (strArray[15].equals("3")) {
                            params.setOrderTypeCode("06");
                        } else {
                            params.setOrderTypeCode("01");
                        }
                    }
                    if (strArray.length > 16) {
                        if (strArray[16].equals("1")) {
                            params.setMarketCode("S_MARKET_NORMAL");
                        } else if (strArray[16].equals("2")) {
                            params.setMarketCode("S_MARKET_SHARE");
                        } else if (strArray[16].equals("3")) {
                            params.setMarketCode("S_MARKET_AFTER");
                        }
                    }
                } else if (accInfo.getProductId().equals("SKIS")) {
                    // One product id takes the segment and market from fields 11 and 12.
                    params.setBuySell(strArray[9]);
                    params.setSegmentCode(strArray[11]);
                    params.setMarketCode(strArray[12]);
                } else if (accInfo.getProductId().equals("")) {
                    params.setMarketCode(strArray[11]);
                    params.setOrderNo(strArray[4]);
                    params.setPrice(tpC);
                    params.setBatchNo(userGroup.getCurrentUser().getDetailInfo().getBatchNo()); // 批次下單單號
                } else if (accInfo.getProductId().equals("")) {
                    params.setMarketCode(strArray[11]);
                    params.setOrderTypeMark(strArray[12]);
                    params.setSegmentCode(strArray[13]);
                    params.setBuySell(strArray[14]);
                    params.setPrice(tpC);
                }
                else if (accInfo.getProductId().equals("ESUN")) {
                    // One product id sends the typed price, the stock id without leading zeros
                    // ("0050" becomes "50"), and order details from fields 11 to 19. Fields 12 and
                    // 14 are parsed as integers.
                    params.setInputPrice(((EditText) view.findViewById(ViewIds.ET_ChangePrice)).getText().toString().trim());
                    params.setExchange(strArray[1]);
                    params.setStockId(String.valueOf(Integer.valueOf(strArray[2])));
                    params.setOrderNo(strArray[4]);
                    params.setBuySell(strArray[19]);
                    params.setOrderTypeMark(strArray[11]);
                    params.setOrderCondition(String.valueOf(Integer.parseInt(strArray[12])));
                    params.setMarketCode(strArray[13]);
                    params.setPriceType(String.valueOf(Integer.parseInt(strArray[14])));
                    params.setDayTrade(strArray[15].equals(""));
                    params.setOrderKind(strArray[16]);
                    params.setOrderSource(strArray[17]);
                    params.setOrderTime(strArray[18]);
                }
                else if(accInfo.getProductId().equals("")) {
                    params.setMarketCode(strArray[11]);
                    if(params.getMarketCode().equals("0")) {
                        params.setMarketCode("S_MARKET_NORMAL");
                    }
                    if(params.getMarketCode().equals("2")) {
                        params.setMarketCode("S_MARKET_SHARE");
                    }
                    params.setOrderTypeMark(strArray[12]);
                    params.setSegmentCode(strArray[13]);
                    params.setBuySell(strArray[14]);
                }

                // As in showPriceChangeDialog, the builder reads currentOrder, so it is set before
                // buildRequests.
                OrderRequestBuilder.currentOrder = params;
                String[] datas2 = OrderRequestBuilder.buildRequests(activity, accInfo.getProductId(), "A", AppConfigHelper.getServerTime());
                new Base64Codec();
                tradeinfo.setCertSubject(CertSignFacade.getCertSubject(activity, accInfo.getProductId(), uid2));
                tradeinfo.setCaCommonName(app.util.CertHelper.getCertIssuer(activity, accInfo.getProductId(), uid2));
                tradeinfo.setCertSerial(app.util.CertSignFacade.getCertSerial(activity, accInfo.getProductId(), uid2));
                // The first request string is replaced by the raw data with the certificate
                // details attached, and that text is what gets signed.
                datas2[0] = app.util.BaseFragment.attachRawData(tradeinfo, datas2);

                CertHelper.loadCert(activity, accInfo.getProductId(), uid2);

                try {
                    tradeinfo.setSignature(app.util.CertSignFacade.signData
                            (activity, accInfo.getProductId(), uid2, datas2[0], TPParameters.getInstance().getSignType() == 1));
                    DebugLog.log("S2=pid==" + accInfo.getProductId() + "\nuid==" + uid2 + "\ndata==" + datas2[0]
                            + "\nsign==" + tradeinfo.getSignature() + "\r\n" + com.drateto.variable.object.CommonInfo.getClientInfo());
                } catch (Exception e) {
                    e.printStackTrace();
                    DebugLog.log("S2=pid==" + accInfo.getProductId() + "\nuid==" + uid2 + "\ndata==" + datas2[0]
                            + "\r\n" + accountVariable.errorMessage + "\r\n" + e.getMessage());
                    // A signing error shows the sign message in an OK dialog and sends nothing.
                    handler.sendMessage(handler.obtainMessage(26, ACCInfo.getMessage("SNP_CASIGN_MSG")));
                    return;
                }
            }
        }

		// The request is opened with the dialog flag, as in showPriceChangeDialog.
		openPageWithFlag(TradeRequestBuilder.buildW2003Request(userGroup.getCurrentUser(), tradeinfo, com.drateto.variable.object.CommonInfo.getAppVersion(),
				com.drateto.variable.object.CommonInfo.getClientInfo(), AppConfigHelper.getServerTime(), "" + accInfo.getProductId(), userGroup.getUserAt(0).getAccount()), null, true, false);
	}
	
	/**
	 * True only for replies whose message action contains RELOAD, and only when WelmeTraMsg is on
	 * and the code is not "-1". onTelegramReceived then reopens the page directly (code 25)
	 * instead of asking through a notice (code 22).
	 */
	private boolean reloadAccount(AccountsObject data) {
		if(data != null && !TextUtils.isEmpty(data.getMsgAct()) && ACCInfo.getInstance().isWelmeTraMsg()) {
			String code = data.getCode();
			if(!TextUtils.isEmpty(code) && code.equals("-1"))
				return false;
			return data.getMsgAct().contains("RELOAD");
		}
		return false;
	}

    public static String sharedText;
    /**
     * Query dialog created by initAccountQuery; sendMessage2 replaces it with a new one.
     */
    private AccountDialog accountDialog;
    /**
     * While set, the back button walks the page history instead of leaving.
     */
    protected View subPageView;
    private String summaryTitle;
    /**
     * Current page command from onCommandChanged; initTitleBar checks it for the query button.
     */
    protected String telegramCommand;
    /**
     * Set when an active message opens a page whose code the controller's command does not
     * contain.
     */
    protected boolean commandChanged;
    protected BestFiveOrderView bestFiveView;
    private BestFiveOrderView alterBestFiveView;
    private BestFiveOrderView cancelBestFiveView;
    private String savedText;
    private String queryText;
    private boolean overlayEnabled;
    private String infoText;
    private Handler auxHandler;
    private boolean refreshing;

    /**
     * Returns the branch id and account number of the detail that matches the tab, joined without
     * a separator: "9A" and "123" give "9A123". checkOrderResponse compares the result with a
     * template page's value.
     */
    private String getBranchAccount() {
        UserInfo info = UserGroup.getInstance().getCurrentUser();
        // The securities detail (type 0) is the default. The "期權" tab uses type 1, the electronic
        // list type 3, and the "港股" tab and group list type 2.
        UserDetailInfo detail = info.getDetailByType(0);
        if (parameter.tab.equals("期權")) {
            detail = info.getDetailByType(1);
        } else if (parameter.tab.equals(AccountHelper.electronicListCode)) {
            detail = info.getDetailByType(3);
        } else if (parameter.tab.equals("港股") || parameter.tab.equals(AccountHelper.groupListCode)) {
            detail = info.getDetailByType(2);
        }
        return detail.getBid() + detail.getAc();
    }

    public static String getStoredTitle(Context context) {
        EncryptedPreferences preferences = new EncryptedPreferences(context);
        preferences.open("thi", 0);
        return preferences.getString("thi", "證券");
    }

    /**
     * Builds the query dialog with this device's identity and makes the fragment its result,
     * confirm and cancel listener. It needs accountsObject and tpLibAdapter, so onCreate calls it
     * last.
     */
    private void initAccountQuery() {
        AccountVariable variable = new AccountVariable();
        variable.productId = "G:" + ACCInfo.getInstance().getBrokerId() + CommonInfo.getProductId();
        variable.appCode = "G:" + com.drateto.variable.object.CommonInfo.getProductId();
        variable.deviceId = DeviceConfig.deviceId;
        variable.platform = com.drateto.variable.object.CommonInfo.getPlatform();
        variable.setClientVersion(CommonInfo.clientVersion);
        variable.setOsVersion(CommonInfo.osVersion);
        variable.setDeviceModel(CommonInfo.deviceModel);
        accountDialog = new AccountDialog(tpLibAdapter.loginHelper, accountsObject, variable);
        accountDialog.setResultListener(this);
        accountDialog.setConfirmListener(this);
        accountDialog.setCancelListener(this);
    }

    /**
     * Merges a pushed quote into stockItem, creating one if the popup has none, and posts code 34
     * so the views redraw through the handler.
     */
    private void updateStockItem(STKItem item) {
        if (stockItem == null) {
            stockItem = new STKItem();
        }
        StockItemHelper.updateItem(stockItem, item);
        handler.sendEmptyMessage(34);
    }

    // 參數格式：指令;種類;代碼清單(以逗號分隔)
    private void queryPublishedQuotes(String queryKey) {
        // handlerReady stays false until QuoteLoadTask has pushed these quotes.
        handlerReady = false;
        String[] params = queryKey.split(";");
        // Example: "setQuote;1;2330,2317" sets script "setQuote" and kind "1" and queries both
        // codes. A string with fewer than three parts does nothing.
        if (params.length > 2) {
            currentCommand = params[0];
            String queryKind = params[1];
            String codeList = params[2];
            pendingCommand = queryKind;
            if (!TextUtils.isEmpty(codeList)) {
                String[] codes = codeList.split(",");
                List<String> validList = new ArrayList<>();
                for (String c : codes)
                    if (!TextUtils.isEmpty(c))
                        validList.add(c);
                if (validList.size() > 0) {
                    String firstCode = validList.get(0);
                    PublishTelegram telegram = PublishTelegram.getInstance();
                    // The server is chosen from the first non-empty code, but the query sends the
                    // full code list.
                    String serverId = telegram.getExchangeServiceType(firstCode, true);
                    if (!isEmptyOrNous(serverId)) {
                        String queryTelegram = QueryBuilder.getInstance().buildDefaultStockQuery(codeList);
                        telegram.sendStockQuery(serverId, queryTelegram, new Listener() {
                            @Override
                            public void onMessage(TelegramResponse response) {
                                // Only error-free replies with at least one item start the load.
                                if (response.resultCode == 0 && response.errorCode == 0) {
                                    STKItem item = new STKItem();
                                    StockBatch batch = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, AppConfigHelper.copyAll(response.rawData));
                                    if (batch.totalCount > 0) {
                                        startDataLoad(batch, currentCommand, pendingCommand);
                                    }
                                }
                            }

                            @Override
                            public void onDisconnect() {
                                ToastUtil.showMessage(activity, ACCInfo.getMessage("ERROR_PUBLISH_TIMEOUT"));
                                // A disconnect also drops every pending handler message, including
                                // a queued timed reload.
                                handler.removeCallbacksAndMessages(null);
                            }
                        });
                    } else {
                        Toast.makeText(activity, "無連線查詢報價資料", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    /**
     * Points each existing best-five view at the current stockItem and redraws it.
     */
    private void refreshBestFiveViews() {
        if (alterBestFiveView != null) {
            alterBestFiveView.setItemData(stockItem);
            alterBestFiveView.invalidate();
        }
        if (cancelBestFiveView != null) {
            cancelBestFiveView.setItemData(stockItem);
            cancelBestFiveView.invalidate();
        }
        if (bestFiveView != null) {
            bestFiveView.setItemData(stockItem);
            bestFiveView.invalidate();
        }
        if (bestFiveMarketView != null) {
            bestFiveMarketView.setItemData(stockItem);
            bestFiveMarketView.invalidate();
        }
        if (bestFiveLeftView != null) {
            bestFiveLeftView.setItemData(stockItem);
            bestFiveLeftView.invalidate();
        }
    }

    /**
     * Posts a re-query (code 20) when the restored page's HTML contains the re-query function or
     * any of the auto re-query codes. Each match posts its own message.
     */
    private void checkRefreshMessages(AccountList.AccountEntry entry) {
        if (!accInfo.getReQueryFunc().equals("")) {
            if (entry.accountsObject.getHtml().contains(accInfo.getReQueryFunc())) {
                handler.sendEmptyMessage(20);
            }
        }
        if (accInfo.getAccountAutoRequery() != null) {
            String phoneNo = entry.accountsObject.getHtml();
            String[] numbers = accInfo.getAccountAutoRequery();
            for (int j = 0; j < numbers.length; j++)
                if (phoneNo.contains(numbers[j])) {
                    handler.sendEmptyMessage(20);
                }
        }
    }

    /**
     * Sends a request with a body; W2003 requests are always compressed.
     */
    public boolean Alter(String key, byte[] body, String command, String code, boolean needEncrypt) {
        AccountWebController.AccountViewCallback.AccountRequest request = new AccountWebController.AccountViewCallback.AccountRequest(key, command, code);
        request.compress = needEncrypt;
        if (key.contains("W2003"))
            request.compress = true;
        request.payload = body;
        return this.sendRequest(request);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The info overlay is shown again each time the fragment starts, if it is enabled.
        if (overlayEnabled) {
            this.showOverlay();
        }
    }

    protected void setTextValue(TextView textView, String message) {
        textView.setText(message);
    }

    @Override
    public void bindAccount(View screen, String tag, boolean lock) {
        this.accountView.setupPasswordFields(screen, tag, lock);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The user id, branch id, account and type let onCreate select the same account detail
        // again after a restore.
        outState.putBundle("args", passArguments.toBundle());
        outState.putString("userId", UserGroup.getInstance().getCurrentUser().getDecodedId());
        UserDetailInfo info = UserGroup.getInstance().getCurrentDetail(getAccountType());
        outState.putString("bid", info.getBid());
        outState.putString("ac", info.getAc());
        outState.putInt("accountType", getAccountType());
    }

    /**
     * Opens the corporate-events function for the given stock through the event system.
     */
    @Override
    public void openCorporateEvent(String tag) {
        Bundle bundle = new Bundle();
        String functionItem = "N24";
        String functionCode = "n24";
        String name = "重大行事曆";
        String event = "WebAfterViewV2";
        bundle.putString("functionItem", functionItem);
        bundle.putString("functionID", functionCode);
        bundle.putString("functionName", name);
        bundle.putString("stkID", tag);
        bundle.putString("eventFrom", "AccountsDetail");
        this.sendEvent(event, bundle);
    }

    /**
     * Sets the back button, the query button and the title text. It is called after each rebuild
     * and each history step.
     */
    protected void initTitleBar() {
        TextView tv = actionBarView.findViewWithTag("Text");
        // 設定返回按鈕
        Button left_btn = actionBarView.findViewWithTag("BtnLeft");
        left_btn.setText(layoutProps.getProperty("BACK", "返回"));
        actionBarView.findViewWithTag("BtnLeft").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a sub page open, the back button walks the page history; otherwise it
                // leaves.
                if (AccountsDetail.this.accountView != null && AccountsDetail.this.subPageView != null) {
                    AccountsDetail.this.onHistoryBack2();
                } else {
                    AccountsDetail.this.goBackOrExit();
                }
            }
        });
        confirmButton = (Button) actionBarView.findViewWithTag("BtnRight");
        AccountHelper.getAccountStatus(this.parameter.queryKind, this.parameter.isNewQuery);
        // Decides whether the query button is shown for the current command and query kind.
        boolean isOn = needsPasswordCheck(this.telegramCommand, this.parameter.queryKind, this.parameter.isNewQuery);
        String buttonText = ACCInfo.getMessage("QUERY");
        // Function 100163 shows the button, labelled for switching accounts, only while the
        // controller has pages.
        if (parameter.funcId == 100163) {
            if (this.accountView.commandHandler.isEmpty()) {
                confirmButton.setVisibility(View.INVISIBLE);
            } else {
                confirmButton.setVisibility(View.VISIBLE);
            }
            buttonText = "切換帳號";
        }
        // One broker id labels the button as query conditions.
        if (accInfo.getBrokerId().equals("CAP"))
            buttonText = "查詢條件";
        if (isOn) {
            setTextValue(confirmButton, buttonText);
            ActionClickListener listener = new ActionClickListener(this.accountView, this.parameter.code, this.parameter.pageSourceCommand, this.allowEdit);
            // The listener is active, so a tap always reopens the query dialog for the page code.
            listener.setActive(true);
            confirmButton.setOnClickListener(listener);
        } else {
            confirmButton.setVisibility(View.INVISIBLE);
        }
        // Title order: the page entry's name first, then the parameter's title, then resolveTitle.
        if (accountSummary != null && !TextUtils.isEmpty(accountSummary.name)) {
            this.displayName = accountSummary.name;
        } else if (this.parameter != null && !TextUtils.isEmpty(this.parameter.pageTitleText)) {
            this.displayName = this.parameter.pageTitleText;
        } else {
            resolveTitle();
        }
        // The title may take half the screen width, less 30 dp.
        DisplayUtil.fitText(tv, displayName, (int) (DisplayUtil.getScreenWidth(this.activity) / 2.0F) - DisplayUtil.dpToPx(activity, 30), DisplayUtil.dpToPx(activity, 16));
    }

    /**
     * Reloads the screen for a page opened by an active message. It takes the new Parameter and
     * rebuilds the query dialog, with the account as search text and the query kind as selection.
     * It then updates the label and runs the command.
     */
    @Override
    public void sendMessage2(String code, String command, String account, Object data) {
        DebugLog.log("AccountsDetail:onActiveMessageReload() == {code:" + code + ",command:" + command + ",acc:" + account + "}");
        this.parameter = (Parameter) data;
        TextView tv = actionBarView.findViewWithTag("Text");
        tv.setText(parameter.pageTitleText);

        accountView.setReload(true);
        // commandChanged records that the new code is not part of the controller's current
        // command.
        if (!accountView.getCommand().contains(code)) {
            DebugLog.log("AccountsDetail:onActiveMessageReload() == currentPageCommand:" + accountView.getCommand());
            this.commandChanged = true;
        }
        initAccountQuery();
        accountDialog.setSearchText(account);
        // The query kind is used without its decimal part when selecting the item.
        String text = AccountHelper.removeDecimalPart(parameter.queryKind);
        accountDialog.selectMatchingItem(text);
        accountDialog.saveDefaultQueryType(text);
        resolveTradeType();

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(accountLabel)) {
                    String acc = "帳號：" + accountLabel;
                    DisplayUtil.fitText(accountNoLabel, acc, (int) DisplayUtil.getScreenWidth(activity), DisplayUtil.dpToPx(activity, 16));
                }
            }
        });

        accountDialog.executeCommand(code, command, null, null);
    }

    /**
     * Best-five view of the change-price page; tapping a buy or sell price copies it into the
     * new-price field.
     */
    protected void initBestFiveView(View rootView) {
        if (pagerAdapter != null) {
            rootView.findViewById(ViewIds.bestFive_layout).setVisibility(View.VISIBLE);
            bestFiveView = (BestFiveOrderView) rootView.findViewById(ViewIds.BestFive);
            bestFiveView.setStageMode(2);
            bestFiveView.setItemData(stockItem);
            bestFiveView.setVirtual(false);
            bestFiveView.setIsOrderPage(true);
            bestFiveView.setVisibility(View.VISIBLE);
            bestFiveView.setTextSize(DisplayUtil.dpToPx(activity, 20));
            bestFiveView.setTopTextSize(DisplayUtil.dpToPx(activity, 18));
            bestFiveView.setTopHeight(DisplayUtil.dpToPx(activity, 20));
            bestFiveView.invalidate();

            bestFiveView.setOnBuySellClick(new BestFiveOrderView.OnBuySellClickListener() {
                @Override
                public void onBuyClick(STKItem item, int count, String price) {
                    // Placeholder prices are not copied: empty, "99999.9999", market, "--" and
                    // "0".
                    if (!TextUtils.isEmpty(price) && !price.equals("99999.9999") && !price.contains("市價") && !price.equals("--") && !price.equals("0")) {
                        EditText et_changePrice = (EditText) rootView.findViewById(ViewIds.ET_ChangePrice);
                        et_changePrice.setText(price);
                    }
                }

                @Override
                public void onSellClick(STKItem item, int count, String price) {
                    if (!TextUtils.isEmpty(price) && !price.equals("99999.9999") && !price.contains("市價") && !price.equals("--") && !price.equals("0")) {
                        EditText et_changePrice = (EditText) rootView.findViewById(ViewIds.ET_ChangePrice);
                        et_changePrice.setText(price);
                    }

                }
            });
        }
    }

    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public void onCommandChanged(String account, String command) {
        // The command is kept both in the Parameter, which is saved with the fragment, and in
        // telegramCommand for the query button.
        this.parameter.telegramCmd = command;
        this.telegramCommand = command;
    }

    @Override
    protected void onOverlayCreated() {
        overlayView.setImageResource(DrawableRes.tendy_info);
        overlayView.setAlpha(120);
        // Tapping the overlay shows infoText in an info popup.
        overlayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = AccountsDetail.this.infoText;
                InfoPopup popup = new InfoPopup();
                popup.init(AccountsDetail.this.activity, 2, text);
                popup.show();
            }
        });
        WindowManager.LayoutParams params = this.overlayParams;
        params.gravity = 53;
        params.y = 960;
    }

    @Override
    public void onMessageAdded(IActiveMessage.ActiveType type, Object message) {

    }

    /**
     * Chooses displayName from the function id and query kind and writes it back into
     * accountSummary, which must be set.
     */
    protected void resolveTitle() {
        this.summaryTitle = accountSummary.name;

        if (parameter.funcId == 100122) {
            displayName = summaryTitle;
        } else if (parameter.isNewQuery) {
            // funcList rows are {name, command}. A command starting with '%' uses the parameter's
            // title instead, so {"Balance", "%X"} shows pageTitleText.
            if (parameter.funcList != null && parameter.funcList.length > 0)
                displayName = parameter.funcList[parameter.funcSelectIndex][1].startsWith("%") ? parameter.pageTitleText : parameter.funcList[parameter.funcSelectIndex][0];
        } else if (parameter.queryKind.startsWith("0") || parameter.queryKind.startsWith("2") || parameter.queryKind.startsWith("6") || parameter.queryKind.startsWith("7")) {
            // Three function ids have fixed titles.
            if (parameter.funcId == 100163) {
                displayName = "線上簽署";
            } else if (parameter.funcId == 100179) {
                displayName = "承銷申購";
            } else if (parameter.funcId == 100187) {
                displayName = "個人資料";
            } else if (parameter.isTlist) {
                displayName = accountsObject.getTList()[0][0];
            } else {
                if (parameter.funcList != null && parameter.funcList.length > 0)
                    displayName = parameter.funcList[parameter.funcSelectIndex][1].startsWith("%") ? parameter.pageTitleText : parameter.funcList[parameter.funcSelectIndex][0];
            }
        } else if (parameter.queryKind.startsWith("1") || parameter.queryKind.startsWith("3") || parameter.queryKind.startsWith("8")) {
            if (parameter.funcList != null && parameter.funcList.length > 0) {
                displayName = parameter.funcList[parameter.funcSelectIndex][1].startsWith("%") ? parameter.pageTitleText : parameter.funcList[parameter.funcSelectIndex][0];
            }
        } else if (parameter.queryKind.startsWith("9")) {
            displayName = this.summaryTitle;
        } else if (parameter.queryKind.startsWith("9")) {
            if (parameter.isTlist) {
                displayName = accountsObject.getTList()[0][0];
            } else {
                displayName = parameter.funcList[parameter.funcSelectIndex][0];
            }
        } else {
            if (parameter.funcList != null && parameter.funcList.length > 0) {
                displayName = parameter.funcList[parameter.funcSelectIndex][1].startsWith("%") ? parameter.pageTitleText : parameter.funcList[parameter.funcSelectIndex][0];
            }
        }
        // A missing name becomes empty, so the title text is never null.
        if (displayName == null)
            displayName = "";
        accountSummary.name = displayName;
    }

    /**
     * Reopens the current page after a server event. Only error-free events named "p" or matching
     * the IP pattern count.
     */
    @Override
    protected void onEventReceived(Record record) {
        boolean isOK = record.count == 0;
        boolean isPush = record.name.equals("p");
        // matches needs the whole name to fit, so only three-character names such as "IPA"
        // qualify.
        boolean isIP = record.name.matches("^IP[A-Za-z0-9]");
        if (!isOK || !(isPush || isIP)) {
            return;
        }
        // The first "p" event after a restore is skipped once.
        if (isPush && isDialogShown) {
            isDialogShown = false;
            return;
        }
        if (parameter == null || parameter.code == null) {
            return;
        }
        // The page code without '@' looks up a redirect server. When one exists, only events from
        // that server reopen the page.
        String serverKey = parameter.code.replace("@", "");
        String server = NetworkManager.getInstance().getRedirectServer(serverKey);
        // 未指定伺服器時只處理 "p" 的事件
        boolean onMatch = isPush;
        if (!TextUtils.isEmpty(server)) {
            onMatch = record.name.equals(server);
        }
        if (onMatch) {
            openPage(parameter.telegramCmd, null, false);
        }
    }

    /**
     * Builds the order action popup: one pager page per action with tabs, the row's account and
     * notice, and OK and cancel buttons. Message 35 shows the popup later, once the stock quote
     * arrives.
     */
    protected void showActionPopup(String[] buttonList, final List<View> views, String[] notes, final Boolean single) {
        View pv = LayoutInflater.from(activity).inflate(LayoutIds.accounts_web_action_popup, null);
        pv.setBackgroundColor(Color.BLACK);
        DratetoViewPager mViewPager = (DratetoViewPager) pv.findViewById(ViewIds.action_viewpager);
        pagerAdapter = new AccountPagerAdapter(activity, buttonList, views, notes);
        mViewPager.setAdapter(pagerAdapter);
        // Swiping is off, so pages change only through the tabs.
        mViewPager.setPagingEnabled(false);
        int tabCount = pagerAdapter.getCount();
        // When enabled, best-five views are added to the delete and change-quantity pages.
        if (accInfo.isBestFiveEnabled()) {
            for (int i = 0; i < tabCount; i++) {
                if (pagerAdapter.getPageTitle(i).equals("刪單")) {
                    setupBestFiveSide(pagerAdapter.getPageViews().get(i));
                } else if (pagerAdapter.getPageTitle(i).equals("改量")) {
                    setupBestFiveMain(pagerAdapter.getPageViews().get(i));
                }
            }
        }
        // notes[1] is the row's stock code, used for the quote query and for pushed quotes.
        stockCode = notes[1];
        tabLayout = (TabLayout) pv.findViewById(ViewIds.tabs);
        tabLayout.setupWithViewPager(mViewPager);
        TextView tv_title = (TextView) pv.findViewById(ViewIds.tv_title);
        tv_title.setText(displayName);
        TextView tv_acc = (TextView) pv.findViewById(ViewIds.tv_acc);
        String account = "帳號：" + accountLabel;
        tv_acc.setText(account);
        // The notice copies the first page's original-price text.
        String notice = ((TextView) pagerAdapter.getPageViews().get(0).findViewById(ViewIds.TV_Data)).getText().toString();
        ((TextView) pv.findViewById(ViewIds.TV_Notice)).setText(notice);
        LinearLayout ll_bottomLayout = (LinearLayout) pv.findViewById(ViewIds.bottomLayout);
        ll_bottomLayout.setVisibility(View.VISIBLE);

        float fontSize = DisplayUtil.dpToPx(activity, 18);
        tv_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        tv_acc.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        ((TextView) pv.findViewById(ViewIds.TV_Notice)).setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);

        Button btnOK = (Button) pv.findViewById(ViewIds.btn_ok);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK acts on the selected tab, passing the price typed on that page, or null when
                // the page has no price field.
                int selectedTabIndex = tabLayout.getSelectedTabPosition();
                View contentView = pagerAdapter.getPageViews().get(selectedTabIndex);
                EditText et_changePrice = (EditText) contentView.findViewById(ViewIds.ET_ChangePrice);
                String price = et_changePrice != null ? et_changePrice.getText().toString() : null;
                pagerAdapter.handleMenuAction(selectedTabIndex, price, single);
            }
        });

        Button btnCancel = (Button) pv.findViewById(ViewIds.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        popupWindow = new PopupWindow(activity);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        popupWindow.setContentView(pv);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);
        // Dismissing ends the quote subscription and forgets the stock, but only if the listener
        // is still registered.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                boolean isSend = NetworkManager.getInstance().containsPushListener(dismissKey);
                if (isSend) {
                    NetworkManager.getInstance().removePushListener(dismissKey);
                    stockCode = null;
                    stockItem = null;
                }
            }
        });

    }

    /**
     * Whatever the login result, the progress and loading indicator are hidden and the timeout
     * message is shown. Nothing happens once the view is destroyed.
     */
    @Override
    public void onLoginResult(String rspCode, String rspMsg) {
        if (viewDestroyed) {
            return;
        }
        tpLibAdapter.loginHelper.hideLoginProgress();
        sendRefreshMessage();
        String message = ACCInfo.getMessage("WITH_SERVER_EXCHANGE_DATA_TIMEOUT");
        showMessageDialog(message);
    }

    /**
     * QuoteLoadTask runs on a new thread and posts each script call back to the UI thread.
     */
    public void startDataLoad(StockBatch batch, String command, String pending) {
        if (accountView != null && batch != null) {
            new Thread(new QuoteLoadTask(batch, command, pending)).start();
        }
    }

    /**
     * Hook for row actions from the page; empty here.
     */
    protected void onActionSelected(String[] values) {
    }

    /**
     * Cancels any queued refresh and clears its flags.
     */
    protected void stopRefresh() {
        refreshing = false;
        hasPendingOrder = false;
        backgroundHandler.removeCallbacks(refreshRunnable);
    }

    @Override
    public void submitAlter(View contentView, String[] body) {
        accountView.submitOrder(contentView, body);
    }

    // 接收解析完成的電文
    @Override
    public void onTelegramReceived(TPTelegramData tpTelegramData) {
        // Replies that arrive after the view is destroyed are ignored.
        if (viewDestroyed) {
            return;
        }
        // Success needs both the gateway code and the peter code to be 0; anything else goes to
        // the failure path at the end.
        if (tpTelegramData.gatewayCode == 0 && tpTelegramData.peterCode == 0) {
            tpLibAdapter.loginHelper.finishLoginFlow();
            // For one broker code with column data, the reply only replaces the column data before
            // message 1.
            if (this.accInfo.getBrokerCode().equals("CAP") && this.jsonCollection != null) {
                this.jsonCollection = (JSONCollection) tpTelegramData.tp;
            } else {
                AccountsObject accountsObject = (AccountsObject) tpTelegramData.tp;
                // A reply without reload settings while a timed reload is pending is that reload's
                // answer. Its data id goes to the page script (code 15), and the next reload is
                // queued after refreshDelayMillis.
                if (accountsObject == null || accountsObject.getAreload() == null) {
                    if (this.reloadPending) {
                        if (accountsObject != null) {
                            this.lastRecordId = accountsObject.getData();
                        }
                        this.handler.sendEmptyMessage(15);
                        Message obtainMessage = this.handler.obtainMessage(16);
                        Handler handler = this.handler;
                        handler.sendMessageDelayed(obtainMessage, this.refreshDelayMillis);
                        return;
                    }
                } else {
                    // A reply with reload settings replaces any queued reload. For example,
                    // areload "10" queues message 16 after 10000 ms, using the reply's URL and
                    // script.
                    this.refreshDelayMillis = Integer.parseInt(accountsObject.getAreload()) * 1000;
                    this.lastOrderId = accountsObject.getAreloadUrl();
                    this.lastOrderStatus = accountsObject.getAreloadScript();
                    if (this.handler.hasMessages(16)) {
                        this.handler.removeMessages(16);
                    }
                    if (this.refreshDelayMillis > 0) {
                        Message obtainMessage2 = this.handler.obtainMessage(16);
                        Handler handler2 = this.handler;
                        handler2.sendMessageDelayed(obtainMessage2, this.refreshDelayMillis);
                    }
                }

                // Without page data, the reply's message is toasted, or a no-data toast is shown
                // instead. APPFEX replies only update the progress.
                if (accountsObject == null) {
                    if (TextUtils.isEmpty(tpTelegramData.message)) {
                        String funcID = tpTelegramData.funcID;
                        if (!funcID.equals("APPFEX")) {
                            Handler handler3 = this.handler;
                            handler3.sendMessage(handler3.obtainMessage(28, "無資料回傳!!"));
                        } else {
                            this.handler.sendEmptyMessage(32);
                        }
                    } else {
                        Handler handler4 = this.handler;
                        handler4.sendMessage(handler4.obtainMessage(28, tpTelegramData.message));
                    }
                    return;
                } else {
                    // The reload name is kept for onMessageChanged's account comparison.
                    if (!TextUtils.isEmpty(accountsObject.getReload())) {
                        this.accountName = accountsObject.getReload();
                    } else {
                        this.accountName = "";
                    }

                    if (!TextUtils.isEmpty(accountsObject.getMsg())) {
                        // W8001 / WBNK refresh right after their message is shown
                        boolean refreshAfterMessage = tpTelegramData.parse_funcID.startsWith("W8001") || tpTelegramData.parse_funcID.startsWith("WBNK");
                        String msgAct = accountsObject.getMsgAct();
                        // Without a message action, the message is shown. W2801 replies also
                        // reopen the current page; others only hide the loading indicator.
                        if (msgAct == null) {
                            if (tpTelegramData.parse_funcID.startsWith("W2801")) {
                                showMessageDialog(accountsObject.getMsg());
                                openPage(this.accountView.currentPageInfo().accountNo, null, false);
                                return;
                            }
                            showMessageDialog(accountsObject.getMsg());
                            sendRefreshMessage();
                            return;
                        } else if (accountsObject.getMsgAct().endsWith("RELOAD")) {
                            this.reloadPending = false;
                            String command = this.accountView != null ? this.accountView.currentPageInfo().accountNo : this.jsonCollection.PageCommand;
                            DebugLog.log("AccountsDetail:callback() == RELOAD,command=" + command);
                            CommandRequest commandRequest = new CommandRequest(accountsObject.getMsg(), command);
                            commandRequest.ready = true;
                            this.accountView.setReload(true);
                            if (reloadAccount(accountsObject)) {
                                Handler reloadHandler = this.handler;
                                reloadHandler.sendMessage(reloadHandler.obtainMessage(25, commandRequest));
                            } else {
                                Handler messageHandler = this.handler;
                                messageHandler.sendMessage(messageHandler.obtainMessage(22, commandRequest));
                            }
                            return;
                        } else {
                            String act = null;
                            String command2 = null;

                            // An action starting with '@' is looked up in the reply's linked
                            // functions and kept as the result key; any other action is the
                            // command itself.
                            if (accountsObject.getMsgAct().startsWith("@")) {
                                command2 = accountsObject.getMsgAct();
                                act = accountsObject.getLinkFunc().get(command2);
                            } else {
                                act = accountsObject.getMsgAct();
                            }
                            CommandRequest commandRequest2 = new CommandRequest(accountsObject.getMsg(), act);
                            if (!TextUtils.isEmpty(command2)) {
                                commandRequest2.result = command2;
                            }
                            commandRequest2.command = accountsObject.getMsgAct();
                            Handler handler5 = this.handler;
                            handler5.sendMessage(handler5.obtainMessage(22, commandRequest2));
                            if (refreshAfterMessage) {
                                sendRefreshMessage();
                                return;
                            }
                        }
                    }

                    // A dialog reply shows the active dialog instead of the page.
                    if (accountsObject.getDlg() != null) {
                        Handler handler6 = this.handler;
                        handler6.sendMessage(handler6.obtainMessage(17, accountsObject));
                        sendRefreshMessage();
                        return;
                    }

                    // After handleActiveMessage, the controller first goes back one page.
                    if (isInitialized) {
                        this.accountView.goBack();
                        isInitialized = false;
                    }
                    if (this.accInfo.isExtraDataEnabled() && this.detailView != null) {
                        if (tpTelegramData.parse_funcID.equals("W3093") && accountsObject.getIbt().length() > 0) {
                            hasExtraData = true;
                            extraData = accountsObject.getIbt();
                        } else {
                            hasExtraData = false;
                        }
                    }

                    // A reply to checkOrderResponse forces a reload and sets closing.
                    if (commandSent) {
                        this.accountView.setReload(true);
                        commandSent = false;
                        closing = true;
                    }

                    // These order functions show a done message when the reply has no message of
                    // its own.
                    if ((tpTelegramData.parse_funcID.startsWith("W2001") || tpTelegramData.parse_funcID.startsWith("W2002") || tpTelegramData.parse_funcID.startsWith("W2011") || tpTelegramData.parse_funcID.startsWith("W2012") || tpTelegramData.parse_funcID.startsWith("W1801") || tpTelegramData.parse_funcID.startsWith("W2801")) && accountsObject.getMsg() == null) {
                        showMessageDialog(ACCInfo.getMessage("A_DONE"));
                    }

                    if (tpTelegramData.parse_funcID.startsWith("W2012") || tpTelegramData.parse_funcID.startsWith("W2011") || tpTelegramData.parse_funcID.startsWith("W2001") || tpTelegramData.parse_funcID.startsWith("W2002")) {
                        this.accountView.setReload(true);
                    }

                    // The reply becomes the current page before the re-query and redirect checks.
                    this.accountsObject2 = accountsObject;

                    if (this.accountView.isPendingLoad()) {
                        this.handler.sendEmptyMessage(20);
                    }
                    // A reply with a URL is opened as a redirect and not rendered.
                    if (!TextUtils.isEmpty(accountsObject.getUrl())) {
                        Handler handler7 = this.handler;
                        handler7.sendMessage(handler7.obtainMessage(33, accountsObject));
                        return;
                    }
                }
            }
            this.handler.sendEmptyMessage(1);
        } else {
            // On failure, the saved user and detail are restored before the flags are reset and
            // the message is shown.
            if (this.parameter.userInfo != null && this.parameter.userDetailInfo != null) {
                this.userGroup.addOrReplaceUser(this.parameter.userInfo, 0);
                this.userGroup.applyCurrentDetail(this.parameter.userDetailInfo);
            }
            resetFlags();
            scheduleReload(tpTelegramData.message);
        }

        // Every path that reaches this line ends by hiding the loading indicator.
        sendRefreshMessage();
    }

    @Override
    public void recordArgs(String[] strArr) {
        // Stores the row fields on the controller's trade result, when a web command exists.
        AccountWebCommand accountWebCommand = this.accountView.webCommand;
        if (accountWebCommand != null) {
            accountWebCommand.getTradeResult().args = strArr;
        }
    }

    // 初始化改價專用的介面，若是MEGA的話要多處理Notice的文字
    protected void setupChangePriceView(final String[] parentArgs, final STKItem stkItem) {
        // The change-price page is the last pager page titled "改價", and the method needs one.
        View oldView = null;
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            if (pagerAdapter.getPageTitle(i).equals("改價")) {
                oldView = pagerAdapter.getPageViews().get(i);
            }
        }

        this.changePriceView = oldView;

        TextView tvPriceTitle = oldView.findViewById(ViewIds.TV_ChangePrice);
        tvPriceTitle.setText(ACCInfo.getMessage("ORDER_ALERTPRICE_TEXTVIEW"));
        TextView tvMsg1 = oldView.findViewById(ViewIds.TV_change_msg1);
        tvMsg1.setText(ACCInfo.getMessage("ORDER_ALERTPRICE_MSG1"));
        TextView tvMsg2 = oldView.findViewById(ViewIds.TV_change_msg2);
        tvMsg2.setText(ACCInfo.getMessage("ORDER_ALERTPRICE_MSG2"));
        TextView tvMsg4 = oldView.findViewById(ViewIds.TV_change_msg4);
        tvMsg4.setText(ACCInfo.getMessage("ORDER_ALERTPRICE_MSG4"));

        float textPixelSizeN = DisplayUtil.scaleSize(this.activity, 18);

        tvPriceTitle.setTextSize(0, textPixelSizeN);
        tvMsg1.setTextSize(0, textPixelSizeN);
        tvMsg2.setTextSize(0, textPixelSizeN);
        TextView tvMsg3 = oldView.findViewById(ViewIds.TV_change_msg3);
        tvMsg3.setTextSize(0, textPixelSizeN);
        tvMsg4.setTextSize(0, textPixelSizeN);

        // The third and fourth messages are hidden.
        final TextView textViewMsg3 = tvMsg3;
        textViewMsg3.setVisibility(View.GONE);
        final TextView textViewMsg4 = tvMsg4;
        textViewMsg4.setVisibility(View.GONE);

        // One broker code shows parentArgs[0] as the notice, or hides the notice when that field
        // is empty.
        if (this.accInfo.getBrokerCode().equals("MEGA")) {
            String text = parentArgs[0];
            if (text != null && text.length() > 0) {
                final TextView noticeView = oldView.findViewById(ViewIds.TV_Notice);
                noticeView.setText(parentArgs[0]);
                noticeView.setVisibility(View.VISIBLE);
            } else {
                final TextView noticeView = oldView.findViewById(ViewIds.TV_Notice);
                noticeView.setText("");
                noticeView.setVisibility(View.GONE);
            }
        }

        final TextView noticeView2 = oldView.findViewById(ViewIds.TV_Notice);
        noticeView2.setTextSize(0, textPixelSizeN);

        TextView textViewPWD = this.accountView.getPasswordEditText(oldView);

        // With long-touch password display, the password field is replaced by an eye toggle that
        // the controller binds.
        if (this.accInfo.isLongTouchShowPw) {
            if (oldView.findViewById(ViewIds.ET_TPWD) != null) {
                View viewById = oldView.findViewById(ViewIds.ET_TPWD);
                viewById.setVisibility(View.GONE);
                oldView.findViewById(ViewIds.et_show_mp_eye).setVisibility(View.VISIBLE);
                this.accountView.bindPasswordToggle(oldView);
            }
        }

        // Field 8 is the original price. The codes #1, #3, #5 and #9 are shown by name and filled
        // with the down limit, the last deal, the previous close or the up limit.
        EditText editText = (EditText) oldView.findViewById(ViewIds.ET_ChangePrice);

        // Handle price text based on parentArgs[8]
        if (parentArgs[8].equals("#1")) {
            ((TextView) oldView.findViewById(ViewIds.TV_Data)).setText("原委託價：跌停");
            editText.setText(stkItem.downPrice);
        } else if (parentArgs[8].equals("#3")) {
            ((TextView) oldView.findViewById(ViewIds.TV_Data)).setText("原委託價：盤後定價");
            editText.setText(stkItem.deal);
        } else if (parentArgs[8].equals("#5")) {
            ((TextView) oldView.findViewById(ViewIds.TV_Data)).setText("原委託價：平盤");
            editText.setText(stkItem.yClose);
        } else if (parentArgs[8].equals("#9")) {
            ((TextView) oldView.findViewById(ViewIds.TV_Data)).setText("原委託價：漲停");
            editText.setText(stkItem.upPrice);
        } else {
            TextView tvData = (TextView) oldView.findViewById(ViewIds.TV_Data);
            tvData.setText("原委託價：" + parentArgs[8]);
            editText.setText(parentArgs[8]);
        }
        editText.setTextSize(0, textPixelSizeN);

        TextView tvData = (TextView) oldView.findViewById(ViewIds.TV_Data);
        // The original-price line is hidden after it has been filled.
        tvData.setVisibility(View.GONE);
        tvData.setTextSize(0, textPixelSizeN);
        TextView tvChangeValue = (TextView) oldView.findViewById(ViewIds.TV_change_value);
        tvChangeValue.setTextSize(0, textPixelSizeN);
        TextView btnPriceDown = (TextView) oldView.findViewById(ViewIds.btn_price_down);
        btnPriceDown.setTextSize(0, textPixelSizeN);
        TextView btnPriceUp = (TextView) oldView.findViewById(ViewIds.btn_price_up);
        btnPriceUp.setTextSize(0, textPixelSizeN);

        String unitLabel = "";
        String unitLabel2 = "";
        // Items of type GD count in 台錢 and 台兩; others count in 張 and 股.
        if (stkItem.type.toUpperCase().equals("GD")) {
            unitLabel = "台錢";
            unitLabel2 = "台兩";
        } else {
            unitLabel = "張";
            unitLabel2 = "股";
        }

        // Calculate change value
        if (Integer.valueOf(parentArgs[2]).intValue() >= Integer.valueOf(parentArgs[4]).intValue()) {
            // When field 2 is at least the lot size in field 4, the lot count is field 2 (or field
            // 3 when they differ) divided by field 4 with integer division: 3000/1000 gives "3張"
            // and 2500/1000 gives "2張". Smaller quantities are shown as shares.
            if (parentArgs[2].equals(parentArgs[3])) {
                tvChangeValue.setText(String.valueOf(Integer.valueOf(parentArgs[2]).intValue() / Integer.valueOf(parentArgs[4]).intValue()) + unitLabel);
            } else {
                tvChangeValue.setText(String.valueOf(Integer.valueOf(parentArgs[3]).intValue() / Integer.valueOf(parentArgs[4]).intValue()) + unitLabel);
            }
        } else {
            if (parentArgs[2].equals(parentArgs[3])) {
                tvChangeValue.setText(parentArgs[2] + unitLabel2);
            } else {
                tvChangeValue.setText(parentArgs[3] + unitLabel2);
            }
        }

        // Down step: limit names are replaced by their prices, and other codes or an empty field
        // do nothing. The price then moves down one tick within the limits. With limits 90 to 110,
        // a tick of 0.5 and price 100, it gives 99.5; a price at or under 90 becomes 90.
        btnPriceDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String string = editText.getText().toString();
                if (TextUtils.isEmpty(string) || string.equals("#1") || string.equals("#3") || string.equals("#5") || string.equals("#9") || string.equals("跌停") || string.equals("漲停")) {
                    if (TextUtils.isEmpty(string)) {
                        return;
                    }
                    if (string.equals("#1") || string.equals("跌停")) {
                        string = stkItem.downPrice;
                    } else if (string.equals("#9") || string.equals("漲停")) {
                        string = stkItem.upPrice;
                    } else {
                        return;
                    }
                }

                // The tick is looked up for the current price and direction before the limit
                // check.
                TickInfo findTickInfo = TickInfoUtil.getInstance().findTickInfo(stkItem.code, stkItem.marketType, stkItem.marketType + stkItem.type, string, false);
                if (TextUtils.isEmpty(stkItem.downPrice)) {
                    return;
                }

                double limitUpDouble = Double.parseDouble(stkItem.upPrice);
                double limitDownDouble = Double.parseDouble(stkItem.downPrice);
                double currentPrice = Double.parseDouble(string);

                if (currentPrice <= limitDownDouble) {
                    editText.setText(String.valueOf(limitDownDouble));
                } else if (currentPrice <= limitUpDouble) {
                    double nextPrice = Double.parseDouble(PrefStore.subtractTick(string, findTickInfo.tick));
                    if (nextPrice < limitDownDouble) {
                        nextPrice = limitDownDouble;
                    }
                    editText.setText(String.valueOf(nextPrice));
                } else if (currentPrice > limitUpDouble) {
                    editText.setText(String.valueOf(limitUpDouble));
                }
            }
        });

        // The up step mirrors the down step: one tick up, capped at the up limit. A price under
        // the down limit becomes the down limit.
        btnPriceUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String string = editText.getText().toString();
                if (TextUtils.isEmpty(string) || string.equals("#1") || string.equals("#3") || string.equals("#5") || string.equals("#9") || string.equals("跌停") || string.equals("漲停")) {
                    if (TextUtils.isEmpty(string)) {
                        return;
                    }
                    if (string.equals("#1") || string.equals("跌停")) {
                        string = stkItem.downPrice;
                    } else if (string.equals("#9") || string.equals("漲停")) {
                        string = stkItem.upPrice;
                    } else {
                        return;
                    }
                }

                TickInfo findTickInfo = TickInfoUtil.getInstance().findTickInfo(stkItem.code, stkItem.marketType, stkItem.marketType + stkItem.type, string, true);
                if (TextUtils.isEmpty(stkItem.upPrice)) {
                    return;
                }

                double limitUpDouble = Double.parseDouble(stkItem.upPrice);
                double limitDownDouble = Double.parseDouble(stkItem.downPrice);
                double currentPrice = Double.parseDouble(string);

                if (currentPrice >= limitUpDouble) {
                    editText.setText(String.valueOf(limitUpDouble));
                } else if (currentPrice >= limitDownDouble) {
                    double nextPrice = Double.parseDouble(PrefStore.addTick(string, findTickInfo.tick));
                    if (nextPrice > limitUpDouble) {
                        nextPrice = limitUpDouble;
                    }
                    editText.setText(String.valueOf(nextPrice));
                } else if (currentPrice < limitDownDouble) {
                    editText.setText(String.valueOf(limitDownDouble));
                }
            }
        });

        // The stored password for this user pre-fills the password fields.
        String passwd = PrefStore.getString("TWPD", this.userGroup.getCurrentUser().getID());
        // One broker code limits the password to 10 characters.
        if (ACCInfo.getInstance().getBrokerCode().equals("ESUN")) {
            textViewPWD.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        }
        this.accountView.setupPasswordFields(oldView, passwd, true);

        if (this.pagerAdapter != null) {
            noticeView2.setVisibility(View.GONE);
            if (this.accInfo.isShowBestFive()) {
                initBestFiveView(oldView);
            }
            this.pagerAdapter.notifyDataSetChanged();
        }
        // A visible price field is limited to the order's maximum price length.
        if (editText.getVisibility() == View.VISIBLE) {
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(TradeInfo.PRICE_MAX_LENGTH)});
        }
    }

    @Override
    public void onPageLoaded() {
        // Once quotes have been pushed, each page load re-queries the page's stock list through
        // message 11.
        if (this.handlerReady) {
            Handler handler = this.handler;
            handler.sendMessage(handler.obtainMessage(11, this.accountsObject2.getStkLst()));
        }
    }

    /**
     * Reacts to an active order or deal message by refreshing, rescheduling or navigating. The
     * choice depends on whether the page on screen lists such messages and belongs to the
     * message's account.
     */
    @Override
    public void onMessageChanged(IActiveMessage.ActiveType activeType, Object object) {
        // Nothing happens until the controller has a page.
        if (this.accountView == null || this.accountView.commandHandler == null || this.accountView.commandHandler.isEmpty()) {
            return;
        }
        if (this.accInfo.isWelmeTraMsg() || this.accInfo.isNewActiveMessage()) {
            ActiveMessage activeMessage = (ActiveMessage) object;
            String curControllerKey = activeMessage.type;
            String statusCode = activeMessage.market;
            String messageType = activeMessage.getAccount();
            String currentPage = this.accountView.currentPageInfo().accountNo;
            if (TextUtils.isEmpty(messageType) || TextUtils.isEmpty(statusCode)) {
                return;
            }
            if (TextUtils.isEmpty(curControllerKey)) {
                return;
            }
            boolean isOrderPage = false;
            UserGroup.getInstance().getCurrentUser();
            // The message key for the type and market lists, separated by '_', the page codes that
            // show this kind of message. isOrderPage is true when the current command contains any
            // of them.
            String[] popMsgPages = new String[0];
            if ("ORDER".equals(curControllerKey)) {
                if ("S".equals(statusCode)) {
                    popMsgPages = ACCInfo.getMessage("WelmeTraMsg_S_ORDER").split("_");
                } else if ("F".equals(statusCode)) {
                    popMsgPages = ACCInfo.getMessage("WelmeTraMsg_F_ORDER").split("_");
                } else if ("E".equals(statusCode)) {
                    popMsgPages = ACCInfo.getMessage("WelmeTraMsg_E_ORDER").split("_");
                } else if ("G".equals(statusCode)) {
                    popMsgPages = ACCInfo.getMessage("WelmeTraMsg_G_ORDER").split("_");
                }
            } else if ("DEAL".equals(curControllerKey)) {
                if ("S".equals(statusCode)) {
                    popMsgPages = ACCInfo.getMessage("WelmeTraMsg_S_DEAL").split("_");
                } else if ("F".equals(statusCode)) {
                    popMsgPages = ACCInfo.getMessage("WelmeTraMsg_F_DEAL").split("_");
                } else if ("E".equals(statusCode)) {
                    popMsgPages = ACCInfo.getMessage("WelmeTraMsg_E_DEAL").split("_");
                } else if ("G".equals(statusCode)) {
                    popMsgPages = ACCInfo.getMessage("WelmeTraMsg_G_DEAL").split("_");
                }
            }
            if (popMsgPages.length > 0) {
                for (int i = 0; i < popMsgPages.length; i++) {
                    if (currentPage.contains(popMsgPages[i])) {
                        isOrderPage = true;
                    }
                }
            }
            // A clicked message opens its page. The exception is a listed page of the same
            // account, which reloads at once instead.
            if (activeMessage.isClicked()) {
                stopRefresh();
                if (TextUtils.isEmpty(this.accountName) || !this.accountName.equals(messageType)) {
                    handleActiveMessage(activeMessage);
                } else if (isOrderPage) {
                    restartRefreshTimer();
                } else {
                    handleActiveMessage(activeMessage);
                }
            } else if (isOrderPage) {
                // On a listed page of another account, refreshing stops. Closed messages reload at
                // once, and others queue a delayed refresh.
                if (TextUtils.isEmpty(this.accountName) || !this.accountName.equals(messageType)) {
                    stopRefresh();
                } else if (activeMessage.isClicked() || activeMessage.isAutoClosed() || activeMessage.isSwipeClosed()) {
                    restartRefreshTimer();
                } else {
                    scheduleRefresh();
                }
            } else if ("DEAL".equals(curControllerKey)) {
                // Deal messages on a page outside the deal list are checked against the order list
                // in the same way.
                if ("S".equals(statusCode)) {
                    popMsgPages = ACCInfo.getMessage("WelmeTraMsg_S_ORDER").split("_");
                } else if ("F".equals(statusCode)) {
                    popMsgPages = ACCInfo.getMessage("WelmeTraMsg_F_ORDER").split("_");
                } else if ("E".equals(statusCode)) {
                    popMsgPages = ACCInfo.getMessage("WelmeTraMsg_E_ORDER").split("_");
                } else if ("G".equals(statusCode)) {
                    popMsgPages = ACCInfo.getMessage("WelmeTraMsg_G_ORDER").split("_");
                }
                if (popMsgPages.length > 0) {
                    for (int i = 0; i < popMsgPages.length; i++) {
                        if (currentPage.contains(popMsgPages[i])) {
                            if (TextUtils.isEmpty(this.accountName) || !this.accountName.equals(messageType)) {
                                stopRefresh();
                            } else if (activeMessage.isClicked() || activeMessage.isAutoClosed() || activeMessage.isSwipeClosed()) {
                                restartRefreshTimer();
                            } else {
                                scheduleRefresh();
                            }
                        }
                    }
                }
            }
        } else {
            // Without active messages, the order list is checked again. While a command is still
            // outstanding, the check is retried in 5 seconds, with at most one delayed check
            // queued.
            if (!handler.hasMessages(24)) {
                if (!this.commandSent) {
                    checkOrderResponse();
                } else {
                    handler.sendEmptyMessageDelayed(24, 5000L);
                }
            }
        }
    }

    /**
     * Hook run after each rebuild and each header creation; empty here.
     */
    protected void onReset() {
    }

    /**
     * Opens the query dialog for a command. The page title and account number are cleared so the
     * next rebuild sets them from the new page.
     */
    protected void executeQuery2(String str, String str2, String str3, String str4) {
        DebugLog.log("AccountsDetail::executeQuery == " + str + " = " + str2);
        this.pageTitle = "";
        this.accountNoForQuery = "";
        this.pendingCommandBackup = str2;
        this.lastCommand = str;
        this.accountDialog.executeCommand(str, str2, str3, str4);
    }

    private String extraData2;
	/**
	 * When set, firstPage stays unchanged for one view destruction.
	 */
	private boolean ignoreNextStop;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The shared user group, account data, settings and login adapter are read first, since
		// everything below uses them.
		userGroup = UserGroup.getInstance();
		accountsObject = userGroup.getACO();
		accInfo = ACCInfo.getInstance();
		tpLibAdapter = TPLibAdapter.getInstanceFor(activity);
		passArguments = new PassArguments();
		// Restore path: the arguments come from the saved bundle, and the saved branch id, account
		// and type select the same account detail.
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
			userGroup.selectDetailById(accountType, bid, ac);
			DebugLog.log("MapUser == " + userGroup.getCurrentUser().getDecodedId());
			UserDetailInfo account = userGroup.getCurrentDetail(accountType);
			DebugLog.log("MapAccount(" + accountType + ") == " + account.getBid() + "-" + account.getAc());
			DebugLog.log("args.mViewParameter.telegram == " + passArguments.mVewParameter.telegramCmd);
			DebugLog.log("pageCommand == " + accountKey);
			// A restored fragment never takes the back-stack path, and its first "p" event is
			// skipped.
			popBackStack = false;
			isDialogShown = true;
		} else if (config.containsKey("args")) {
			// Arguments given in the config may be a PassArguments object, a Bundle or a
			// parcelable.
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
			if(config.getBundle("args")!=null){
				passArguments.fromBundle(config.getBundle("args"));
			}else if(config.get("args") != null) {
				passArguments = (PassArguments) config.get("args");
			}
		} else if (getArguments() != null && getArguments().containsKey("args")) {
			// Otherwise the fragment arguments hold a serialized PassArguments.
			passArguments = (PassArguments) getArguments().getSerializable("args");
		}

		accountVariable = passArguments.mAccountVariable;
		accountsObject2 = passArguments.mWebViewData;
		parameter = passArguments.mVewParameter;
		// The page command on screen starts as the Parameter's telegram command.
		accountKey = parameter.telegramCmd;
		bindingTitleKey = parameter.pageTitleText;
		commandSent = false;
		isInitialized = false;
		isTelegramPaused = accInfo.isAccountTradeMenu();
		pageIndex = -1;
		// @QRYGSTK pages use the group list tab; all others use the tab saved in preferences.
		isQryGstk = parameter.code.equals("@QRYGSTK");
		if (isQryGstk) {
			parameter.tab = AccountHelper.groupListCode;
		} else {
			parameter.tab = getStoredTitle(activity);
		}
		jsonCollection = passArguments.JSCN;

		accountView = new AccountWebController(activity, accountVariable, tpLibAdapter.loginHelper, tpLibAdapter, tpLibAdapter.loginCallback);
		// For web view pages, the title key comes from the page data. @AGREESIGN pages become
		// function 100163 with the controller's buttons hidden.
		if (!accInfo.getBrokerType().equals("CAP") || jsonCollection == null) {
			if (accountsObject2 != null) bindingTitleKey = accountsObject2.getCap();
			if (parameter.getCode().equals("@AGREESIGN")) parameter.funcId = 100163;
			if (parameter.funcId == 100163) {
				accountView.setButtonsVisible(false);
			}
		}

		if (accountsObject2 != null) {
			if (!TextUtils.isEmpty(accountsObject2.getReload())) {
				accountName = accountsObject2.getReload();
			} else {
				accountName = "";
			}
			// The refresh delay is read only when page data was passed, and the setting is
			// rounded: "2500.4" gives 2500.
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
		// A missing user or detail defaults to the current one, so onCreateView can always apply
		// them again.
		if (parameter.userInfo == null) {
			parameter.userInfo = UserGroup.getInstance().getCurrentUser();
		}
		if (parameter.userDetailInfo == null) {
			int accountType = getAccountType();
			parameter.userDetailInfo = UserGroup.getInstance().getCurrentDetail(accountType);
		}
		initAccountQuery();
	}

	/**
	 * Show name of the current account detail for this tab's type, built with its owner's display
	 * name; empty when there is no such detail.
	 */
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
	 * Maps the tab to an account detail type: empty or "證券" is 0, "期權" 1, the group list 2, the
	 * electronic list 3 and "基金" 6. Anything else is 0.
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
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// eventPending is set before the base view is created.
		eventPending = true;
		super.onCreateView(inflater, container, savedInstanceState);
		contentContainer = (ViewGroup) inflater.inflate(LayoutIds.account_detail, null);
		LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		contentParams.weight = 1;
		// One broker type with column data gets the fixed title bar. Every other page gets the web
		// view, after the saved user and detail are applied again.
		if (accInfo.getBrokerType().equals("CAP") && jsonCollection != null) {
			detailView = createTitleBarView();
			jsonCollection.PageCommand = parameter.telegramCmd;
		} else {
			if (parameter.userInfo != null && parameter.userDetailInfo != null) {
				userGroup.addOrReplaceUser(parameter.userInfo, 0);
				userGroup.applyCurrentDetail(parameter.userDetailInfo);
			}
			detailView = createDetailWebView();
			accountSummary = accountView.currentPageInfo();
			bindingTitleKey = accountSummary.name;
		}
		actionBarView = inflater.inflate(LayoutIds.trade_actionbar_normal, container, false);
		getActionBar().setDisplayShowHomeEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setTitle(null);
		getActionBar().setCustomView(actionBarView);
		// initTitleBar runs before the header is added, so the title uses the page entry just
		// read.
		initTitleBar();
		ViewGroup contentWrapper = (ViewGroup) contentContainer.findViewById(ViewIds.account_detail_content);
		contentWrapper.addView(detailView, contentParams);
		setTopBarVisible(true);
		((LinearLayout) detailView.findViewById(ViewIds.accounts_detail_header)).addView(createHeaderView(), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		// After a back-stack return, the current page command is sent again.
		if (popBackStack) {
				DebugLog.log("AccountsDetail:onCreateView() == popbackstack = " + popBackStack);
			openPage(accountView != null ? accountView.currentPageInfo().accountNo : jsonCollection.PageCommand, null, false);
		}
		return contentContainer;
	}

	/**
	 * Defaults to true; subclasses may override.
	 */
	protected boolean canSwitchAccount(String brokerId) {
		// handleMenuAction calls this with the new price and stops the change when it returns
		// false.
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
		// The controller's web view is destroyed on every pause.
		if (accountView != null) accountView.destroyWebView();
	}

	/**
	 * handleMenuAction uses this to choose the lot unit "張" over "單位"; it returns false here.
	 */
	protected boolean needsCustomBackPress() {
		return false;
	}

	protected void forwardRequest(ForwardId forwardCode, Object extra) {
		// Back targets walk the page history; every other target is dispatched by the account
		// dialog with the page source and group flag.
		if (forwardCode == ForwardId.historyBack || forwardCode == ForwardId.back) {
			onHistoryBack2();
		} else {
			account.dialog.AccountDialog.dispatchOrder(activity, function, forwardCode, extra, parameter.source, isQryGstk);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		int accountType = getAccountType();
		// The current user and detail are saved in the Parameter, so onCreateView and failed
		// replies can apply them again.
		parameter.userInfo = userGroup.getCurrentUser();
		parameter.userDetailInfo = userGroup.getCurrentDetail(accountType);
		if (accInfo.isWelmeTraMsg()) stopRefresh();
		// firstPage is set on each view destruction unless ignoreNextStop skips one.
		if (ignoreNextStop) {
			ignoreNextStop = false;
		} else {
			firstPage = true;
		}

		// The quote subscription ends with the view.
		if (NetworkManager.getInstance().containsPushListener(dismissKey)) {
			NetworkManager.getInstance().removePushListener(dismissKey);
			stockCode = null;
			stockItem = null;
		}
	}

	protected void goBackOrExit() {
		// With an empty back stack, the function host is attached instead of pressing back.
		if (getFragmentManager().getBackStackEntryCount() == 0) {
			IFunction function = (IFunction) this.activity;
			function.attachActivity(activity);
		} else {
			this.activity.onBackPressed();
		}
	}

	/**
	 * Restores the previous page from the controller's history. Entries with the same command as
	 * the page on screen are skipped by popping again, and an empty history leaves the screen.
	 */
	protected void onHistoryBack2() {
		DebugLog.log("onHistoryBack()");
		AccountList.AccountEntry historyPage = accountView.popPageInfo();
		if (accInfo.isWelmeTraMsg()) stopRefresh();
		if (historyPage != null) {
			DebugLog.log("onHistoryBack() == historyPage.command : " + historyPage.accountNo);
			DebugLog.log("onHistoryBack() == pageCommand : " + accountKey);
			if (historyPage.accountNo != null && historyPage.accountNo.equals(accountKey)) onHistoryBack2();
			else {
				accountsObject2 = historyPage.accountsObject;
				accountKey = historyPage.accountNo;
				bindingTitleKey = historyPage.name;
				accountSummary = historyPage;
				// The restored page replaces the current one, and the title bar follows it.
				accountView.setReload(true);
				initTitleBar();
				if (accountsObject2.getStkLst() != null) handlerReady = true;
				if (accountsObject2.getStkLst() != null) {
					handlerReady = true;
				}
				// A restored page may trigger an immediate re-query.
				checkRefreshMessages(historyPage);
				// One broker type asks the server for the page again; others render the saved data
				// with its button groups.
				if (accInfo.getBrokerType().equals("CHS")) {
					accountDialog.dispatchSubCommand(accountKey, false);
				} else {
					accountView.loadPageData(accountsObject2, accountKey, false);
					accountView.setupWebViewContent(accountsObject2.getHtml(), accountsObject2.getWebButtonGroup(), false);
					if (accountsObject2.getWebRBtnGroup().size() > 0) {
						accountView.setupWebViewContent(accountsObject2.getHtml(), accountsObject2.getWebRBtnGroup(), true);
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
		if (clearOnDismiss) {
			clearOnDismiss = false;
			if (TPParameters.getInstance().getKPPARAM() == 1) {
				userGroup.getQueryData().clear();
			}
		}
	}

	@Override
	public void onCancelled(DialogInterface dialog, boolean isLogin) {
		// Cancelling the query copies the pending command and title back into the current ones.
		isInitialized = false;
		lastCommand = pendingCommand;
		pageTitle = pendingTitle;
	}

	/**
	 * Central sender for page commands. It normalises the command and updates the page key and
	 * progress, then sends the command to the server and hands a successful reply to
	 * onTelegramReceived. It returns true only when the command was handed to the query dialog
	 * instead.
	 */
	public boolean sendSubPageCommand22(AccountWebController.AccountViewCallback.AccountRequest request) {
		// The request's fields carry the command (title), progress message (accountCode), body
		// (payload), priority flag (compress), new page title (market) and server (fileName).
		String pageCommand = request.title;
		String message = request.accountCode;
		byte[] params = request.payload;
		boolean priority = request.compress;
		String newPageTitle = request.market;
		boolean showProgress = message != null;
		String forwardServer = request.fileName;
		// allowEdit comes from this request and lasts until the next rebuild.
		allowEdit = request.cacheable;
		if (accInfo.isWelmeTraMsg()) stopRefresh();
		DebugLog.log("AccountsDetail::sendSubPageCommand2([command=" + pageCommand + "][msg=" + message + "][type=" + newPageTitle + "][forwardServer=" + forwardServer + "])");

		if (!TextUtils.isEmpty(pageCommand)) {
			// A bracketed command with a query message opens the query dialog instead of being
			// sent.
			if (pageCommand.startsWith("[") || pageCommand.startsWith("{")) {
				if (!TextUtils.isEmpty(request.message)) {
					executeQuery2(request.message, pageCommand, null, null);
					return true;
				}
			}
			// Requests with width 0 show the loading indicator (code 30).
			if (accountView != null && request.width == 0) handler.sendEmptyMessage(30);
			// UST commands get the UST value appended; TTYPE commands become the page key as
			// given.
			if (!TextUtils.isEmpty(pageCommand) && (pageCommand.contains("UST=") || pageCommand.contains("TTYPE="))) {
				if (pageCommand.contains("UST=")) pageCommand = AccountsFragment.appendUst(pageCommand);
				else if (pageCommand.contains("TTYPE=")) accountKey = request.title;
			}

			int idx1 = pageCommand.indexOf("]");
			int idx2 = pageCommand.indexOf("}");
			String sub_temp = pageCommand;
			if (pageCommand.contains("FUN=W3307") && pageCommand.contains("PWD=")) {
				// bracket characters inside the password must not be taken as the command prefix end
				String encryPwd = PrefStore.findPassword(pageCommand, UserGroup.getInstance().getCurrentUser());
				String decryPwd = encryPwd.replaceAll("[]}]", "0");
				String str_temp = pageCommand.replace(encryPwd, decryPwd);
				idx1 = str_temp.indexOf("]");
				idx2 = str_temp.indexOf("}");
				if (idx1 != -1) sub_temp = pageCommand.substring(idx1 + 1);
				else if (idx2 != -1) sub_temp = pageCommand.substring(idx2 + 1);
			} else {
				// Otherwise the text sent is the command without its function prefix.
				sub_temp = AccountFilterHelper.stripFunctionPrefix(pageCommand);
			}
			if (pageCommand.indexOf(2) > -1) sub_temp = account.dialog.AccountDialog.processCommand3(activity, sub_temp, null, null);
			// Unless the request has priority, a command that differs from the controller's
			// becomes the page key.
			if (!priority) {
				String reloadCommand = accountView.getCommand();
				if (!TextUtils.isEmpty(reloadCommand) && (!reloadCommand.equals(sub_temp))) {
					DebugLog.log("AccountsDetail:sendSubPageCommand() == accountView.getReloadCommand()=" + reloadCommand + ";; sub_temp=" + sub_temp);
					accountKey = sub_temp;
				}
			}
			// A new command cancels any timed reload in flight.
			if (reloadPending) {
				reloadPending = false;
				if (handler.hasMessages(16)) handler.removeMessages(16);
			}
			// The progress message is shown unless the page index is 1 or the request has no
			// message.
			if (pageIndex != 1 && showProgress) {
				if (TextUtils.isEmpty(message)) tpLibAdapter.loginHelper.showMessage("進入功能頁面中...");
				else tpLibAdapter.loginHelper.showMessage(message);
			}
			// Requests without a server go to "p".
			String server = TextUtils.isEmpty(request.fileName) ? "p" : request.fileName;
			PublishTelegram.getInstance().sendRequest(server, "TP_SERVER", ACCInfo.getInstance().getBrokerType(), sub_temp, params, new Listener() {
				@Override
				public void onMessage(TelegramResponse response) {
					if (response.isSuccess()) {
						TPTelegramData tpTelegram = TelegramFactory.createTelegram(activity, response);
						if (tpTelegram != null) {
							// APPFEX replies keep the request's width and height for the progress
							// message.
							if (!TextUtils.isEmpty(tpTelegram.funcID) && tpTelegram.funcID.equals("APPFEX")) {
								fexState = request.width;
								endPosition = request.height;
							}
							DebugLog.log("AccountsDetail:sendSubPageCommand()::callback()");
							onTelegramReceived(tpTelegram);
						}
					} else {
						// A failed reply hides the loading indicator, stops the function's
						// activity and shows the server's message if there is one.
						allowEdit = false;
						sendRefreshMessage();
						function.onStop2();
						if (!TextUtils.isEmpty(response.message)) {
							showMessageDialog(response.message);
						}
					}
				}

				@Override
				public void onDisconnect() {
					// On disconnect, the saved user and detail are applied again.
					allowEdit = false;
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
		return false;
	}

	/**
	 * Sends a command with no payload as a request that does not keep the query button.
	 */
	public boolean sendCommand(String message, String newPageTitle) {
		return sendPageCommand(message, null, newPageTitle, accInfo.getBrokerType());
	}

	@Override
	public void onSubCommand(String extra, final String pageNo) {
		// The pending command and title become current, and are cleared before the sub command
		// opens.
		lastCommand = pendingCommand;
		pageTitle = pendingTitle;
		pendingCommand = "";
		pendingTitle = "";
		openPage(extra, "", true);
	}

	public boolean sendSubPageCommandWithSource(String message, String pageCommand, String newPageTitle) {
		AccountWebController.AccountViewCallback.AccountRequest request = new AccountWebController.AccountViewCallback.AccountRequest(pageCommand, newPageTitle, accInfo.getBrokerType());
		// The message becomes the query key, so a bracketed command opens the query dialog.
		request.message = message;
		return sendSubPageCommand22(request);
	}

	/**
	 * Same as sendCommand: no payload, and the query button is not kept.
	 */
	public boolean openPage(String pageCommand, String newPageTitle, boolean forceOpen) {
		return sendPageCommand(pageCommand, null, newPageTitle, accInfo.getBrokerType());
	}

	@Override
	public void submitDelete(String[] params, View view) {
		accountView.submitTrade(params, view);
	}
	
	public boolean openPageWithFlag(String pageCommand, String newPageTitle, boolean showDialog, boolean checkFlag) {
		// showDialog becomes the request's cacheable flag, which keeps the query button.
		return sendAccountRequest(pageCommand, null, newPageTitle, accInfo.getBrokerType(), showDialog);
	}

	public boolean sendPageCommand(String pageCommand, byte[] params, String newPageTitle, String category) {
		return sendAccountRequest(pageCommand, params, newPageTitle, category, false);
	}

	/**
	 * Sends a page command: the request carries the command, the page title (shown as the progress
	 * text), the broker category and the payload; flag lets the opened page query again.
	 */
	public boolean sendAccountRequest(String pageCommand, byte[] payload, String newPageTitle, String category, boolean flag) {
		AccountWebController.AccountViewCallback.AccountRequest request = new AccountWebController.AccountViewCallback.AccountRequest(pageCommand, newPageTitle, category);
		request.payload = payload;
		request.cacheable = flag;
		return sendSubPageCommand22(request);
	}

	public boolean sendRequest(AccountWebController.AccountViewCallback.AccountRequest request) {
		return sendSubPageCommand22(request);
	}

	/** The query dialog expanded a command's parameters: the result is the page's command now. */
	@Override
	public void onCommandProcessed(String command, String result) {
		onCommandChanged(null, result);
	}

	/**
	 * The page's query button: asks the query conditions of the page's code again (active, or while
	 * editing is allowed), otherwise sends the current page's command again. Either way the answer
	 * replaces the current page.
	 */
	protected class ActionClickListener implements View.OnClickListener {
		private final AccountWebController controller;
		private final String code;
		private final String command;
		private final boolean editable;
		private boolean active;

		public ActionClickListener(AccountWebController controller, String code, String command, boolean editable) {
			this.controller = controller;
			this.code = code;
			this.command = command;
			this.editable = editable;
		}

		public void setActive(boolean active) {
			this.active = active;
		}

		@Override
		public void onClick(View v) {
			if (this.controller != null) {
				// The reload flag is set first, so the answer replaces the current page on both
				// paths.
				this.controller.setReload(true);
			}
			if (this.active || this.editable || this.controller == null) {
				executeQuery2(this.code, this.command, null, null);
			} else {
				openPage(this.controller.getCommand(), null, false);
			}
		}
	}

	/**
	 * Puts the quotes of the page's stock list into the page: the list's script function gets each
	 * stock's code, price, the list's kind and the previous close, as the push pages do.
	 */
	private class QuoteLoadTask implements Runnable {
		private final StockBatch batch;
		private final String script;
		private final String kind;

		QuoteLoadTask(StockBatch batch, String script, String kind) {
			this.batch = batch;
			this.script = script;
			this.kind = kind;
		}

		@Override
		public void run() {
			// Nothing is sent without a script or items, and handlerReady then stays false.
			if (TextUtils.isEmpty(this.script) || this.batch.items == null) {
				return;
			}
			for (final STKItem item : this.batch.items) {
				// Each stock becomes one script call, such as
				// javascript:setQuote('2330','600.0','1','598.0'), with an empty kind when none
				// was given.
				final String call = "javascript:" + this.script + "('" + item.code + "','" + item.deal + "','"
						+ (this.kind == null ? "" : this.kind) + "','" + item.yClose + "')";
				// Web view calls are posted to the UI thread, and the controller is checked when
				// each call runs.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (accountView != null) {
							accountView.loadUrl(call);
						}
					}
				});
			}
			// Set after all calls are posted, not after they have run.
			handlerReady = true;
		}
	}

	/** What the account page's links and buttons ask of this screen. */
	public class TradeCallback implements AccountWebController.AccountViewCallback {
		private final android.app.Activity ownerActivity;
		private final IFunction eventFunction;

		public TradeCallback(android.app.Activity activity, IFunction function) {
			this.ownerActivity = activity;
			this.eventFunction = function;
		}

		@Override
		public void buildLayout(String[] titles, List<View> views, String[] tags, Boolean suppressTabs) {
			showActionPopup(titles, views, tags, suppressTabs);
			// the row's stock is quoted first: its reply shows the popup (msgPublishTelegram)
			PublishTelegram telegram = PublishTelegram.getInstance();
			telegram.sendStockQuery(telegram.getExchangeServiceType(stockCode, true), QueryBuilder.getInstance().buildDefaultStockQuery(stockCode), new Listener() {
				@Override
				public void onMessage(TelegramResponse response) {
					if (response.resultCode == 0 && response.errorCode == 0) {
						StockBatch batch = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, AppConfigHelper.copyAll(response.rawData));
						if (batch.totalCount > 0) {
							// The first quoted item becomes the popup's stock.
							stockItem = batch.items.get(0);
							handler.sendEmptyMessage(msgPublishTelegram);
						}
					}
				}

				@Override
				public void onDisconnect() {
					ToastUtil.showMessage(activity, ACCInfo.getMessage("ERROR_PUBLISH_TIMEOUT"));
				}
			});
		}

		@Override
		public void onRequest(AccountWebController.AccountViewCallback.AccountRequest request) {
			// Both request callbacks go through sendSubPageCommand22.
			sendSubPageCommand22(request);
		}

		@Override
		public boolean submitRequest(AccountWebController.AccountViewCallback.AccountRequest request) {
			return sendSubPageCommand22(request);
		}

		/** The page's stocks: the first one is the stock whose pushed quotes the page follows. */
		@Override
		public void setSymbols(String[] symbols) {
			if (symbols != null && symbols.length > 0) {
				stockCode = symbols[0];
			}
		}

		@Override
		public void requestData(String command, app.ca.ui.CommandCallback cb) {
			// Data requests open the command as a page, and the answer arrives through
			// onTelegramReceived.
			AccountsDetail.this.openPage(command, null, false);
		}

		@Override
		public void requestDataAsync(String command, app.ca.ui.CommandCallback cb) {
			AccountsDetail.this.openPage(command, null, false);
		}

		/** A plain view of one row of the page (its fields one per line). */
		@Override
		public View createView(String[] data) {
			TextView view = new TextView(this.ownerActivity);
			view.setText(TextUtils.join("\n", data));
			return view;
		}

		@Override
		public void onBack() {
			onHistoryBack2();
		}

		@Override
		public void onNotice(String message) {
			showMessageDialog(message);
		}

		@Override
		public boolean checkCredentials(String command, String message) {
			// Without a message, the command opens normally; with one, it opens with the dialog
			// flag and the message as the page title.
			if (message == null) {
				return AccountsDetail.this.openPage(command, null, false);
			}
			return openPageWithFlag(command, message, true, false);
		}

		/** A page link that needs the login: its command goes out through the login library. */
		@Override
		public void onLogin(String command) {
			tpLibAdapter.openUrl(command, true);
		}

		@Override
		public void openPage(String url, String message, String market, String server) {
			// The server name goes into fileName, which sendSubPageCommand22 uses as the target
			// server.
			AccountWebController.AccountViewCallback.AccountRequest request = new AccountWebController.AccountViewCallback.AccountRequest(url, message, market);
			request.fileName = server;
			sendSubPageCommand22(request);
		}

		@Override
		public void onUrlChanged(String name) {
			// The title changes only for a non-empty name and an existing action bar.
			TextView title = actionBarView != null ? (TextView) actionBarView.findViewWithTag("Text") : null;
			if (title != null && !TextUtils.isEmpty(name)) {
				title.setText(name);
			}
		}

		@Override
		public void setLoading(boolean status) {
			if (this.eventFunction == null) {
				return;
			}
			if (status) {
				this.eventFunction.start2();
			} else {
				this.eventFunction.onStop2();
			}
		}

		/**
		 * A page that names another one: data is {in app (not "N"), open type, title, url[, post
		 * data]}. Types 0 and 1 open the browser (1 also closes the app's page), 2 and 3 the trade web
		 * page inside the app.
		 */
		@Override
		public void handleResult(String[] data) {
			boolean inApp = !"N".equals(data[0]);
			// The open type is parsed after toNumberString, and a missing type counts as 0.
			int openType = TextUtils.isEmpty(data[1]) ? 0 : Integer.parseInt(app.util.PrefStore.toNumberString(data[1]));
			String url = data.length > 3 ? data[3] : "";
			// Without a URL nothing opens.
			if (TextUtils.isEmpty(url)) {
				return;
			}
			// Types 2 and 3 open the trade web page only when in-app and a function host exists;
			// otherwise they fall through to the browser.
			if ((openType == 2 || openType == 3) && inApp && this.eventFunction != null) {
				Bundle bundle = new Bundle();
				bundle.putString("FunctionType", "EventManager");
				bundle.putString("FunctionEvent", "ShowTradeWebUrl");
				Bundle config = new Bundle();
				config.putString("webviewtitle", data[2]);
				config.putString("webviewrul", url);
				if (data.length > 4) {
					config.putString("postData", data[4]);
				}
				bundle.putBundle("Config", config);
				this.eventFunction.loadState(bundle);
				return;
			}
			this.ownerActivity.startActivity(new android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(url)));
			if (openType == 1) {
				this.ownerActivity.finish();
			}
		}

		@Override
		public void showError2(String content) {
			showMessageDialog(content);
		}

		@Override
		public void onForward(ForwardId target, Object data) {
			forwardRequest(target, data);
		}

		@Override
		public void runCommand(String[] fields) {
			onActionSelected(fields);
		}

		@Override
		public void onMessage(TelegramResponse response) {
			// Raw responses from the page are parsed and handled like any other server reply.
			onTelegramReceived(TelegramFactory.createTelegram(this.ownerActivity, response));
		}

		@Override
		public void onDisconnect() {
			showMessageDialog(ACCInfo.getMessage("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
		}
	}

	/**
	 * Describes the page the fragment shows: title, function id and list, command, query kind, tab
	 * and account. It is saved through toBundle and readFromBundle, and through the parcel in the
	 * same field order.
	 */
	public static class Parameter implements Parcelable {
		public String pageTitleText;
		/**
		 * Row of funcList chosen for the title; -1 until set.
		 */
		public int funcSelectIndex;
		public int funcId;
		/**
		 * Rows of {name, command}, as resolveTitle reads them.
		 */
		public String[][] funcList;
		public String telegramCmd;
		public String pageSourceCommand;
		public boolean isTlist;
		public boolean isNewQuery;
		/**
		 * Bracket value of the source command; setPageSourceCommand keeps the two in step.
		 */
		public String queryKind;
		public String opType;
		private String code;
		public int source;
		public UserInfo userInfo;
		public UserDetailInfo userDetailInfo;
		public AccountMenuHelper.MenuItem menuItem;
		/**
		 * Tab name that getAccountType maps to an account detail type.
		 */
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
			// The code is derived once, from the source command's text before '=': "@W3001=[A]X"
			// gives "@W3001". The command must contain '='.
			if (TextUtils.isEmpty(code)) {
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
			// queryKind is derived from the new command so the two always agree.
			queryKind = AccountHelper.extractBracketValue(pageSourceCommand);
			getCode();
		}

		public Parameter(String command) {
			this();
			setPageSourceCommand(command);
			funcList = new String[][]{};
			telegramCmd = "";
			isTlist = false;
			// A command containing '{' marks a new query.
			isNewQuery = !TextUtils.isEmpty(command) && command.indexOf("{") > -1;;
			queryKind = AccountHelper.extractBracketValue(command);
			opType = "";
		}

		/**
		 * Reads the fields in the order writeToParcel writes them, so the two must change
		 * together.
		 */
		public Parameter(Parcel source) {
			this();
			pageTitleText = source.readString();
			funcSelectIndex = source.readInt();
			funcId = source.readInt();
			funcList = ParcelHelper.readStringArrayMatrix(source);
			telegramCmd = source.readString();
			pageSourceCommand = source.readString();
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


	/**
	 * Step buttons for a pair of price fields. In fraction mode, the first field holds the whole
	 * part and the second the numerator, and a step carries or borrows between them. Otherwise the
	 * first field alone moves by one tick.
	 */
	private class PriceStepListener {
		private EoItem priceInfo;
		private boolean isQuantityMode = false;
		private EditText priceEdit;
		private EditText quantityEdit;

		/**
		 * Callers pass the whole-part field third and the numerator field fourth.
		 */
		public PriceStepListener(EoItem eoItem, boolean isQuantityMode,
				EditText quantityEdit, EditText priceEdit) {
			this.priceInfo = eoItem;
			this.isQuantityMode = isQuantityMode;
			this.quantityEdit = quantityEdit;
			this.priceEdit = priceEdit;
		}

		public View.OnClickListener plusClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String newPriceString = "";

				TradeUtility tu = TradeUtility.getInstance();
				if (isQuantityMode) {
					if (quantityEdit.getText() != null) {
						// An empty whole part is set to 1, and nothing else changes.
						if (quantityEdit.getText().toString().trim()
								.equals("")) {
							quantityEdit.setText("1");
						} else {
							String carriedPrice = "0";
							// An empty numerator counts as 0.
							if (priceEdit.getText().toString().equals("")) {
								priceEdit.setText("0");
							}

							long priceScaled = PriceFormatUtils.parseScaled(priceEdit.getText().toString());
							// Display scale from the tick's scaled size: under 10 gives 4
							// decimals, under 10000 gives 3, and otherwise 2.
							int scale = 2;
							if (priceScaled >= 0L) {
								if (priceInfo.tick != null) {
									long stepScaled = PriceFormatUtils.parseScaled(priceInfo.tick);
									if (stepScaled < 10L) {
										scale = 4;
									} else if (stepScaled < 10000L) {
										scale = 3;
									}
									long newPriceScaled = priceScaled + stepScaled;
									// a full unit is carried over into the quantity
									if (newPriceScaled == PriceFormatUtils.parseScaled(priceInfo.unit)) {
										// Reaching the unit carries over: the whole part, with its
										// decimals cut, goes up by one and the numerator restarts
										// at 0.
										String quantityString = quantityEdit.getText()
												.toString().trim();
										if (quantityString.contains(".")) {
											quantityEdit.setText(quantityString
													.substring(0, quantityString
															.indexOf(".")));
										}

										int quantity = Integer.parseInt(quantityEdit
												.getText().toString().trim());
										quantity = quantity + 1;
										quantityEdit.setText(String.valueOf(quantity));
									} else {
										carriedPrice = PriceFormatUtils.formatScaled(newPriceScaled);
									}
									newPriceString = carriedPrice;
								} else {
									// Without a tick, the scaled value is raised by 1.
									newPriceString = String.valueOf(priceScaled + 1L);
								}
							}

							newPriceString = tu.formatSlot(scale,
									newPriceString);
							// A result with only zero decimals is cut to its whole number, so
							// "5.000" becomes "5".
							if (newPriceString.matches("^\\d+\\.[0]+$")) {
								int dotIndex = newPriceString.indexOf(".");
								newPriceString = newPriceString.substring(0,
										dotIndex);
							}
							priceEdit.setText(newPriceString);
						}
					}

				} else {
					if (quantityEdit.getText() != null) {
						if (quantityEdit.getText().toString().trim().equals("")) {
							quantityEdit.setText("1");
						} else {
							// Non-fraction mode adds the tick to the value and normalises the
							// number.
							String quantityStr = quantityEdit.getText().toString();
							quantityStr = PrefStore.normalizeNumber(priceInfo != null
									? tu.joinThree("+", quantityStr, priceInfo.tick)
									: quantityStr);
							quantityEdit.setText(quantityStr);
						}
					}
				}

			}
		};

		public View.OnClickListener minusClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String newPriceString = "";

				TradeUtility tu = TradeUtility.getInstance();
				if (isQuantityMode) {
					if (quantityEdit.getText() != null) {
						if (quantityEdit.getText().toString().trim()
								.equals("")) {
							quantityEdit.setText("1");
						} else {
							if (priceEdit.getText().toString().equals("")) {
								priceEdit.setText("0");
							}

							long priceScaled = PriceFormatUtils.parseScaled(priceEdit.getText().toString());
							int scale = 2;
							if (priceScaled >= 0L) {
								if (priceInfo.tick != null) {
									long stepScaled = PriceFormatUtils.parseScaled(priceInfo.tick);
									if (stepScaled < 10L) {
										scale = 4;
									} else if (stepScaled < 10000L) {
										scale = 3;
									}
									// at zero, one unit is borrowed from the quantity
									long newPriceScaled = (priceScaled == 0L
											? PriceFormatUtils.parseScaled(priceInfo.unit)
											: priceScaled) - stepScaled;
									// At numerator 0, one unit is borrowed: the whole part drops
									// by one and the numerator becomes the unit minus the tick.
									if (priceScaled == 0L) {
										String quantityString = quantityEdit.getText()
												.toString().trim();
										if (quantityString.contains(".")) {
											quantityEdit.setText(quantityString
													.substring(0, quantityString
															.indexOf(".")));
										}

										int quantity = Integer.parseInt(quantityEdit.getText().toString().trim());
										quantity = quantity - 1;

										newPriceString = PriceFormatUtils.formatScaled(newPriceScaled);
										quantityEdit.setText(String.valueOf(quantity));
									} else {
										newPriceString = PriceFormatUtils.formatScaled(newPriceScaled);
									}
								} else {
									// Without a tick, the scaled value drops by 1.
									newPriceString = String.valueOf(priceScaled - 1L);
								}
							}

							newPriceString = tu.formatSlot(scale,
									newPriceString);
							if (newPriceString.matches("^\\d+\\.[0]+$")) {
								int dotIndex = newPriceString.indexOf(".");
								newPriceString = newPriceString.substring(0,
										dotIndex);
							}

							priceEdit.setText(newPriceString);
						}
					}

				} else {
					if (quantityEdit.getText() != null) {
						if (quantityEdit.getText().toString().trim().equals("")) {
							quantityEdit.setText("1");
						} else {
							// Non-fraction mode subtracts the tick and normalises the number.
							String quantityStr = quantityEdit.getText().toString();
							quantityStr = PrefStore.normalizeNumber(priceInfo != null
									? tu.joinThree("-", quantityStr, priceInfo.tick)
									: quantityStr);
							quantityEdit.setText(quantityStr);
						}
					}
				}

			}
		};

	}

	/**
	 * Pager over a fixed list of prepared action pages. The page titles are the menu titles, and
	 * handleMenuAction runs the chosen action with the row's fields.
	 */
	public class AccountPagerAdapter extends PagerAdapter {
		private Context context;
		private String[] menuTitles;
		private List<View> pageViews;
		private String[] itemData;

		public AccountPagerAdapter(Context context,
				String[] menuTitles, List<View> views, String[] itemData) {
			this.context = context;
			this.menuTitles = menuTitles;
			pageViews = views;
			this.itemData = itemData;
		}

		public String[] getMenuTitles() {
			return menuTitles;
		}

		public List<View> getPageViews() {
			return pageViews;
		}

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		/**
		 * The same view instance is added each time, so a page view must not already be in another
		 * parent.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(pageViews.get(position));
			return pageViews.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return menuTitles[position];
		}

		public void handleMenuAction(int position, String priceSelect,
				boolean isMarketSession) {

			// For market-session delete and change-quantity actions, rows with more than 10 fields
			// are trimmed, and the fields go to the controller's trade result. Change price keeps
			// the full row.
			String[] shortData = itemData;
			if (itemData.length > 10) {
				if (!ACCInfo.getMessage("ORDER_ALERTPRICE_MENU")
						.equals(menuTitles[position])) {
					if (isMarketSession) {
						shortData = com.drateto.trade.view.OrderConfirmView.trimOrderFields(itemData);
					}
					if (accountView.webCommand != null)
						accountView.webCommand.getTradeResult().args = shortData;
				}
			}

			if ("刪單".equals(menuTitles[position])) {
				// Delete closes the popup and asks for confirmation, using the row's first field
				// as the message.
				popupWindow.dismiss();
				showConfirmDialog(ACCInfo.getMessage("DIALOG_DELETEVOL_TITLE"),
						shortData[0], shortData, position, menuTitles[position]);

			} else if ("改量".equals(menuTitles[position])) {
				// Field 4 is the original quantity and field 3 the current one; a current quantity
				// below the original means a decrease.
				int lastSize = Integer.parseInt(shortData[4]);
				int currentSize = Integer.parseInt(shortData[3]);
				boolean isDecrease = (currentSize < lastSize);
				String actionHint = "";
				// SUBVOL decides whether the entered value is read as the quantity kept or the
				// quantity removed; modes 2 and 3 choose by direction.
				if (TPParameters.getInstance().getSUBVOL() == 0) {
					actionHint = "保留量:";
				} else if (TPParameters.getInstance().getSUBVOL() == 1) {
					actionHint = "欲減量:";
				} else if (TPParameters.getInstance().getSUBVOL() == 2) {
					if (isDecrease) {
						actionHint = "欲減量:";
					} else {
						actionHint = "保留量:";
					}
				} else if (TPParameters.getInstance().getSUBVOL() == 3) {
					if (isDecrease) {
						actionHint = "保留量:";
					} else {
						actionHint = "欲減量:";
					}
				}

				boolean useSheetUnit = needsCustomBackPress();
				String unit;
				// Decreases are shown in 股. Increases are shown in 張 or 單位, depending on
				// needsCustomBackPress.
				if (isDecrease) {
					unit = "股";
				} else {
					unit = useSheetUnit ? "張" : "單位";
				}

				EditText modifyQuantityInput = ((EditText) pagerAdapter.pageViews
						.get(position).findViewById(
								ViewIds.ET_Alter));
				String lotSize = modifyQuantityInput.getText().toString().trim();

				// An empty or zero quantity shows the range warning and keeps the popup open.
				if (TextUtils.isEmpty(lotSize) || lotSize.equals("0")) {
					Toast.makeText(
							activity,
							ACCInfo.getMessage("A_FIX_Q_OUT_OF_RANGE"),
							Toast.LENGTH_SHORT).show();
				} else {
					popupWindow.dismiss();
					showConfirmDialog(
							ACCInfo.getMessage("DIALOG_ALTER_TITLE"),
							shortData[0]
									+ "\n"
									+ actionHint + lotSize
									+ unit + "\n" + "確定修改此筆委託?",
							shortData, position, menuTitles[position]);
				}
			} else if (ACCInfo.getMessage("ORDER_ALERTPRICE_MENU").equals(menuTitles[position])) {
				StringBuilder showMsg = new StringBuilder();
				String msg = "";
				priceSelect = priceSelect == null ? "" : priceSelect;
				// An empty price or a lone '.' shows the price warning and keeps the popup open.
				if (TextUtils.isEmpty(priceSelect) || priceSelect.equals(".")) {
					handler.sendMessage(handler.obtainMessage(
							28,
							ACCInfo.getMessage("FO_ALERTPRICE_W")));
				} else {
					if(!canSwitchAccount( priceSelect )){
						return;
					}
					// Named prices map to the stock's limits and previous close, and the change
					// check needs a previous close.
					if (stockItem != null && !TextUtils.isEmpty(stockItem.yClose)) {
						if (priceSelect.equals("跌停")) {
							priceSelect = stockItem.downPrice;
						} else if (priceSelect.equals("漲停")) {
							priceSelect = stockItem.upPrice;
						} else if (priceSelect.equals("平盤")) {
							priceSelect = stockItem.yClose;
						}


						// The change from the previous close is rounded down to a whole percent.
						// At 10 or more, the confirm adds a signed warning; for example, a close
						// of 100 and a new price of 112 give "+12".
						float alterPrice = Float.parseFloat(NumberUtil.subtract(priceSelect, stockItem.yClose));
						// 改價結果跟昨收比較取結算幅度大小
						String closePrice = String.valueOf(Math.abs(alterPrice));
						// 收盤價不為空值或0的時候，計算改價幅度
						if (stockItem.yClose != null
								&& !stockItem.yClose.isEmpty()
								&& !stockItem.yClose.equals("0")) {
							BigDecimal alterPriceDecimal = new BigDecimal(
									NumberUtil.divide(closePrice,
											stockItem.yClose, 2));
							BigDecimal percentage = NumberUtil.multiply(
									alterPriceDecimal, new BigDecimal("100"), 0,
									RoundingMode.DOWN);
							if (percentage.floatValue() >= 10.0f) {
								if (alterPrice < 0) {
									msg = ACCInfo.formatMessage(
											"ALTER_PRICE_OUT_OF_RANGE", "-"
													+ percentage.toPlainString());
								} else {
									msg = ACCInfo.formatMessage(
											"ALTER_PRICE_OUT_OF_RANGE", "+"
													+ percentage.toPlainString());
								}
							}
						}
					}
					popupWindow.dismiss();
					// The confirm text is the row's first field, the new price and the question,
					// plus the warning when there is one.
					showMsg.append(itemData[0]).append("\n");
					showMsg.append("改後價:").append(priceSelect).append("\n")
							.append("確定修改此筆委託?");
					if (!TextUtils.isEmpty(msg)) {
						showMsg.append("\n").append(msg);
					}
					String tt = ACCInfo.formatMessage(
							"DIALOG_CHANGE_PRICE_TITLE", "改價確認");
					showConfirmDialog(tt, showMsg.toString(),
							itemData, position, menuTitles[position]);
				}
			}
		}
	}
}
