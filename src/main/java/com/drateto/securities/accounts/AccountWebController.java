package com.drateto.securities.accounts;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.Uri;
import android.text.InputType;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import app.account.command.CommandParser;
import app.ca.ui.CommandCallback;
import app.ca.ui.ServiceCallback;
import app.net.Listener;
import app.prefs2.FileStorage;
import app.settings.LayoutIds;
import app.util.CertHelper;
import app.util.CertSignFacade;
import app.util.PrefStore;
import app.util.CertificateUtils;
import com.drateto.function.ViewIds;
import com.drateto.securities.model.AccountWebCommand;
import com.drateto.securities.model.ForwardId;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.AccountFilterHelper;
import com.drateto.securities.object.FingerprintAuthenticator;
import com.drateto.securities.object.TradeRequestBuilder;
import com.drateto.securities.object.UserInfo;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.DeviceConfig;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.WebButton;
import com.drateto.securities.phone.login.ITPLoginHelper;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.widget.DratetoWebViewExt;
import com.drateto.securities.widget.UrlCommandClient;
import com.drateto.trade.view.TradeWebView;

/**
 * The account pages' web controller: one account page (the HTML an account query returns, with
 * its button groups) shown in a web view, the history of the pages opened (commandHandler), and
 * the hooks through which the page's links and buttons reach the screen that shows it
 * (AccountViewCallback, PageCommandListener, PageLoadedListener). Also how the account checks'
 * dialogs are built and the request that a page command sends to the account screen.
 */
public class AccountWebController implements ServiceCallback {

    /** Page hooks that the screen showing the controller's pages implements. */
    public interface PageCommandListener {
        /** A $CALENDAR(stock) link: opens the stock's corporate event calendar. */
        void openCorporateEvent(String stockId);

        /** The page's command changed (account, new command). */
        void onCommandChanged(String account, String command);
    }

    /** Told when a page has finished loading in the web view. */
    public interface PageLoadedListener {
        void onPageLoaded();
    }

    private final Activity activity;
    private final AccountVariable accountVariable;
    private final ITPLoginHelper loginHelper;
    /** Takes the page commands when no page callback is set (the trade library's adapter). */
    private final AccountDialog.ResultListener resultListener;

    /** The pages opened, the current one last. */
    public AccountList commandHandler = new AccountList();
    /** The last web order command ($SS, $FS ...) that the page sent, with its arguments. */
    public AccountWebCommand webCommand;

    private AccountViewCallback callback;
    private PageCommandListener commandListener;
    private PageLoadedListener loadedListener;

    private TradeWebView webView;
    private SwipeRefreshLayout refreshLayout;
    private LinearLayout buttonBar;
    private LinearLayout rightButtonBar;
    private ProgressBar progressBar;
    private boolean buttonsVisible = true;
    /** Set when the next page replaces the current one instead of adding to the history. */
    private boolean reload;
    private boolean contentReady;

    public AccountWebController(Activity activity, AccountVariable accountVariable, ITPLoginHelper loginHelper,
                                AccountDialog.ResultListener resultListener, FingerprintAuthenticator authenticator) {
        this.activity = activity;
        this.accountVariable = accountVariable;
        this.loginHelper = loginHelper;
        this.resultListener = resultListener;
        // The fingerprint authenticator of the login library is not used by the page itself.
    }

    public AccountWebController(Activity activity, AccountVariable accountVariable, ITPLoginHelper loginHelper,
                                AccountDialog.ResultListener resultListener) {
        this(activity, accountVariable, loginHelper, resultListener, null);
    }

    public AccountList getCommandHandler() {
        return this.commandHandler;
    }

    public void setCallback(AccountViewCallback callback) {
        this.callback = callback;
    }

    public void setCommandListener(PageCommandListener listener) {
        this.commandListener = listener;
    }

    public void setRefreshListener(PageLoadedListener listener) {
        this.loadedListener = listener;
    }

    /**
     * The page's view: a header (accounts_detail_header, filled by the screen), the button group,
     * the web view under a pull-to-refresh layout with the right button group beside it, and a
     * progress bar.
     */
    public View createDetailView() {
        LinearLayout root = new LinearLayout(this.activity);
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout header = new LinearLayout(this.activity);
        header.setId(ViewIds.accounts_detail_header);
        header.setOrientation(LinearLayout.VERTICAL);
        root.addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        this.buttonBar = new LinearLayout(this.activity);
        this.buttonBar.setOrientation(LinearLayout.HORIZONTAL);
        root.addView(this.buttonBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        this.progressBar = new ProgressBar(this.activity, null, android.R.attr.progressBarStyleHorizontal);
        this.progressBar.setVisibility(View.GONE);
        root.addView(this.progressBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout body = new LinearLayout(this.activity);
        body.setOrientation(LinearLayout.HORIZONTAL);
        this.refreshLayout = new SwipeRefreshLayout(this.activity);
        this.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                AccountWebController.this.refresh();
            }
        });
        if (this.webView == null) {
            this.webView = createWebView();
        } else if (this.webView.getParent() != null) {
            ((ViewGroup) this.webView.getParent()).removeView(this.webView);
        }
        this.refreshLayout.addView(this.webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        body.addView(this.refreshLayout, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        this.rightButtonBar = new LinearLayout(this.activity);
        this.rightButtonBar.setOrientation(LinearLayout.VERTICAL);
        this.rightButtonBar.setVisibility(View.GONE);
        body.addView(this.rightButtonBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(body, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setButtonsVisible(this.buttonsVisible);
        return root;
    }

    private TradeWebView createWebView() {
        TradeWebView view = new TradeWebView(this.activity);
        view.setTpCommandAction(this);
        view.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView v, String url) {
                if (UrlCommandClient.handleUrl(AccountWebController.this.webView, url, AccountWebController.this)) {
                    return true;
                }
                if (url.contains("/$")) {
                    doAction(Uri.decode(url.substring(url.indexOf("/$") + 1)), false);
                    return true;
                }
                if (!url.startsWith("http") && !url.startsWith("file:")) {
                    doAction(url, false);
                    return true;
                }
                return false;
            }

            @Override
            public void onPageFinished(WebView v, String url) {
                AccountWebController.this.contentReady = true;
                hideLoading();
                if (AccountWebController.this.loadedListener != null) {
                    AccountWebController.this.loadedListener.onPageLoaded();
                }
            }
        });
        return view;
    }

    public TradeWebView getWebView() {
        if (this.webView == null) {
            this.webView = createWebView();
        }
        return this.webView;
    }

    /** Replaces the page's script bridge ("external") with the one the screen builds. */
    public void addJavascriptBridge(DratetoWebViewExt.JsBridge bridge) {
        getWebView().addJavascriptInterface(bridge, "external");
    }

    /** Puts a page on the history without showing it (a page restored from the back stack). */
    public void enqueuePage(AccountsObject page, String command) {
        AccountList.AccountEntry last = this.commandHandler.getLast();
        if (last == null || !TextUtils.equals(last.accountNo, command)) {
            this.commandHandler.addAccount(new AccountList.AccountEntry(page, command));
        }
    }

    /**
     * Makes page the current one: the first page starts a new history, a reload (setReload)
     * replaces the current page, any other page is added to the history. The page's command goes
     * to the command listener.
     */
    public void loadPageData(AccountsObject page, String command, boolean firstPage) {
        if (page == null) {
            return;
        }
        if (firstPage) {
            this.commandHandler.clearAccounts();
        }
        AccountList.AccountEntry entry = new AccountList.AccountEntry(page, command);
        AccountList.AccountEntry last = this.commandHandler.getLast();
        if (last != null && (this.reload || TextUtils.equals(last.accountNo, command))) {
            this.commandHandler.setLast(entry);
        } else {
            this.commandHandler.addAccount(entry);
        }
        this.reload = false;
        this.contentReady = false;
        if (this.commandListener != null) {
            this.commandListener.onCommandChanged(this.accountVariable != null ? this.accountVariable.accountName : null, command);
        }
    }

    /**
     * Shows the page's HTML with the css of the current page, and its buttons: the button group
     * above the page, or the right group (right = true) beside it.
     */
    public void setupWebViewContent(String html, List<WebButton> buttons, boolean right) {
        if (!right) {
            AccountList.AccountEntry entry = this.commandHandler.getLast();
            String css = entry != null ? entry.cssFile : "ACCOUNTS.css";
            String page = html == null ? "" : html;
            if (!page.contains("<link")) {
                page = "<link rel=\"stylesheet\" type=\"text/css\" href=\"" + css + "\"/>" + page;
            }
            this.contentReady = false;
            getWebView().loadDataWithBaseURL("file://" + this.activity.getFilesDir().getPath() + "/", page, "text/html", "utf-8", null);
        }
        LinearLayout bar = right ? this.rightButtonBar : this.buttonBar;
        if (bar == null) {
            return;
        }
        bar.removeAllViews();
        if (buttons != null) {
            for (final WebButton button : buttons) {
                Button view = new Button(this.activity);
                view.setText(button.text);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        doAction(TextUtils.isEmpty(button.command) ? button.linkFunction : button.command, false);
                    }
                });
                bar.addView(view);
            }
        }
        bar.setVisibility(this.buttonsVisible && bar.getChildCount() > 0 ? View.VISIBLE : View.GONE);
    }

    public void setButtonsVisible(boolean visible) {
        this.buttonsVisible = visible;
        if (this.buttonBar != null) {
            this.buttonBar.setVisibility(visible && this.buttonBar.getChildCount() > 0 ? View.VISIBLE : View.GONE);
        }
        if (this.rightButtonBar != null) {
            this.rightButtonBar.setVisibility(visible && this.rightButtonBar.getChildCount() > 0 ? View.VISIBLE : View.GONE);
        }
    }

    /** Whether the current page has finished loading in the web view. */
    public boolean isContentReady() {
        return this.contentReady;
    }

    public AccountList.AccountEntry currentPageInfo() {
        return this.commandHandler.getLast();
    }

    /** The current page's command (the one a reload sends again), or "" without a page. */
    public String getCommand() {
        AccountList.AccountEntry entry = this.commandHandler.getLast();
        return entry == null || entry.accountNo == null ? "" : entry.accountNo;
    }

    /** Drops the current page and returns the one before it, or null when none is left. */
    public AccountList.AccountEntry popPageInfo() {
        this.commandHandler.removeLast();
        return this.commandHandler.getLast();
    }

    public void setReload(boolean reload) {
        this.reload = reload;
    }

    /** Whether a reload of the current page was asked for and its page has not come yet. */
    public boolean isPendingLoad() {
        return this.reload;
    }

    public void loadUrl(String url) {
        getWebView().loadUrl(url);
    }

    /** Hands an automatic reload's data to the page's reload script: script('data'). */
    public void callJavascript(String data, String script) {
        if (TextUtils.isEmpty(script)) {
            return;
        }
        String arg = data == null ? "" : data.replace("\\", "\\\\").replace("'", "\\'");
        getWebView().loadUrl("javascript:" + script + "('" + arg + "')");
    }

    /** Steps the web view back one page inside the current account page. */
    public void goBack() {
        if (this.webView != null && this.webView.canGoBack()) {
            this.webView.goBack();
        }
    }

    /**
     * Runs a page action (a button, a title tab, a confirmed link): the web view's own links
     * ($SO, STOCK, $URL ...) are handled there, "javascript:" runs on the page, a web order
     * command ($SS, $FS ...) is kept as webCommand, and any other action is the command of the
     * page to open. With showProgress the page callback shows its progress text.
     */
    public void doAction(String action, boolean showProgress) {
        if (TextUtils.isEmpty(action)) {
            return;
        }
        if (action.startsWith("javascript:")) {
            loadUrl(action);
            return;
        }
        if (UrlCommandClient.handleUrl(getWebView(), action, this)) {
            return;
        }
        if (action.startsWith("$") && action.contains("(")) {
            this.webCommand = CommandParser.parse(action);
            if (this.webCommand != null) {
                if (action.startsWith("$SS") && this.callback != null) {
                    showOrderActions(action);
                }
                return;
            }
        }
        if (this.callback != null) {
            this.callback.checkCredentials(action, showProgress ? "" : null);
        } else if (this.resultListener != null) {
            this.resultListener.onSubCommand(action, null);
        }
    }

    /**
     * An order row's command $SS(text, order, stock, quantity, unit, cancel only Y/N, ...): its
     * cancel page (and change-quantity page unless cancel only) go to the page callback to lay out.
     */
    private void showOrderActions(String action) {
        String[] fields = action.substring(action.indexOf("(") + 1, action.lastIndexOf(")")).split(",", -1);
        String[] row = Arrays.copyOf(fields, Math.max(fields.length, 8));
        String[] titles = "Y".equals(row[5]) ? new String[]{"刪單"} : new String[]{"刪單", "改量"};
        List<View> views = new ArrayList<>();
        for (String title : titles) {
            // the pages stand on the pop-up's black ground (AccountsDetail.showActionPopup): the dark theme's text
            View page = LayoutInflater.from(new ContextThemeWrapper(this.activity, androidx.appcompat.R.style.Theme_AppCompat)).inflate(title.equals("刪單")
                    ? LayoutIds.accounts_web_check : LayoutIds.accounts_web_alter, null);
            ((TextView) page.findViewById(ViewIds.TV_Data)).setText(row[0]);
            // set up as OrderConfirmView's createCheckView/createModifyQuantityView do: the password row readPassword reads
            // (titled, or gone when none is asked), and 改量's count titled by SUBVOL (2 and 3 by the unit, opposite ways)
            // with the unit submitOrder counts it in
            setupPasswordFields(page, PrefStore.buildKey("TWPD", UserGroup.getInstance().getCurrentUser().getUid()), true);
            if (title.equals("改量")) {
                boolean oddLot = Integer.parseInt(row[3]) < Integer.parseInt(row[4]);
                int subvol = TPParameters.getInstance().getSUBVOL();
                ((TextView) page.findViewById(ViewIds.TV_AlterTitle)).setText(subvol == 0 || subvol == (oddLot ? 3 : 2) ? "保留量"
                        : subvol >= 1 && subvol <= 3 ? "欲減量" : "");
                ((TextView) page.findViewById(ViewIds.TV_Unit)).setText(!oddLot && TPParameters.getInstance().getUNIT() == 0 ? "張" : "股");
            }
            views.add(page);
        }
        this.callback.buildLayout(titles, views, row, Boolean.FALSE);
    }

    /**
     * A page command from a section "[command]text": opens the page of command, or sends the
     * section itself when it names none.
     */
    public void handleCommand(String command, String section) {
        if (this.callback != null) {
            this.callback.checkCredentials(section, command);
        } else if (this.resultListener != null) {
            this.resultListener.onSubCommand(TextUtils.isEmpty(command) ? section : command, section);
        }
    }

    /** A reply that names another page: data is {newPage (Y/N), urlMode, title, url}. */
    public void handleRedirect(String[] data) {
        if (this.callback != null) {
            this.callback.handleResult(data);
        } else if (data.length > 3 && !TextUtils.isEmpty(data[3])) {
            loadUrl(data[3]);
        }
    }

    /** Sends the current page's command again (the pop messages changed the orders). */
    public void reloadPopMessage() {
        String command = getCommand();
        if (TextUtils.isEmpty(command) || this.callback == null) {
            return;
        }
        this.reload = true;
        this.callback.submitRequest(new AccountViewCallback.AccountRequest(command, null, ACCInfo.getInstance().getBrokerType()));
    }

    public void showLoading() {
        if (this.progressBar != null) {
            this.progressBar.setIndeterminate(true);
            this.progressBar.setVisibility(View.VISIBLE);
        }
        if (this.callback != null) {
            this.callback.setLoading(true);
        }
    }

    public void hideLoading() {
        if (this.progressBar != null) {
            this.progressBar.setVisibility(View.GONE);
        }
        if (this.callback != null) {
            this.callback.setLoading(false);
        }
    }

    /** Shows how far a file exchange (APPFEX) has come: done of total. */
    public void updateProgress(int done, int total) {
        if (this.progressBar == null) {
            return;
        }
        if (total <= 0 || done >= total) {
            this.progressBar.setVisibility(View.GONE);
            return;
        }
        this.progressBar.setIndeterminate(false);
        this.progressBar.setMax(total);
        this.progressBar.setProgress(done);
        this.progressBar.setVisibility(View.VISIBLE);
    }

    public void setRefreshing(boolean refreshing) {
        if (this.refreshLayout != null) {
            this.refreshLayout.setRefreshing(refreshing);
        }
    }

    public void destroyWebView() {
        if (this.webView != null) {
            if (this.webView.getParent() != null) {
                ((ViewGroup) this.webView.getParent()).removeView(this.webView);
            }
            this.webView.destroy();
            this.webView = null;
        }
        this.contentReady = false;
    }

    /** The password field of an order form: the eye field in long-touch mode, else ET_TPWD. */
    public EditText getPasswordEditText(View view) {
        return ACCInfo.getInstance().isLongTouchShowPw
                ? (EditText) view.findViewById(ViewIds.et_show_mp)
                : (EditText) view.findViewById(ViewIds.ET_TPWD);
    }

    /** The eye of the long-touch password field shows the password while it is held down. */
    public void bindPasswordToggle(View view) {
        final ImageView eye = (ImageView) view.findViewById(ViewIds.imv_show_mp);
        final EditText input = (EditText) view.findViewById(ViewIds.et_show_mp);
        eye.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int cursor = input.getSelectionStart();
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                input.setSelection(cursor);
                return true;
            }
        });
    }

    /**
     * Sets up an order form's password row: the trade password (shown when showPassword and the
     * settings ask for one; prefilled from the bytes stored under passwordKey) or else the CA
     * password; the row goes when neither applies.
     */
    public void setupPasswordFields(View view, String passwordKey, boolean showPassword) {
        TPParameters parameters = TPParameters.getInstance();
        String uid = UserGroup.getInstance().getCurrentUser().getUid();
        boolean dialogHidden = CertificateUtils.isTradeDialogHidden(this.activity, uid);
        boolean hideTrade = !showPassword || parameters.getTPWD() == 0 || dialogHidden;
        boolean hideCa = parameters.getCAPWD() == 0;
        EditText input;
        if (ACCInfo.getInstance().isLongTouchShowPw) {
            view.findViewById(ViewIds.ET_TPWD).setVisibility(View.GONE);
            view.findViewById(ViewIds.et_show_mp_eye).setVisibility(View.VISIBLE);
            input = (EditText) view.findViewById(ViewIds.et_show_mp);
            bindPasswordToggle(view);
        } else {
            input = (EditText) view.findViewById(ViewIds.ET_TPWD);
        }
        View row = view.findViewById(ViewIds.LinearLayout02);
        if (hideTrade && hideCa) {
            ((ViewGroup) row.getParent()).removeView(row);
            return;
        }
        TextView title = (TextView) view.findViewById(ViewIds.TV_TPWD);
        if (hideTrade) {
            title.setText(ACCInfo.getMessage("CAPWD_TITLE"));
            input.setHint(ACCInfo.getMessage("CA_MP"));
            String saved = UserGroup.getInstance().getCurrentUser().getCaPassword();
            if (!TextUtils.isEmpty(saved)) {
                input.setText(saved);
                ((CheckBox) view.findViewById(ViewIds.CB_TPWD)).setChecked(true);
                if (parameters.getCAPWD() == 2) {
                    row.setVisibility(View.GONE);
                }
            }
        } else if (parameters.getKPTPWD() == 0) {
            View checkBox = view.findViewById(ViewIds.CB_TPWD);
            ((ViewGroup) checkBox.getParent()).removeView(checkBox);
        } else if (parameters.getKPTPWD() == 1) {
            title.setText(ACCInfo.getMessage("TPWD_TITLE"));
            byte[] stored = CertificateUtils.loadCertBytes(this.activity, passwordKey);
            if (stored != null) {
                input.setText(FileStorage.decodeUtf8Trimmed(stored));
                ((CheckBox) view.findViewById(ViewIds.CB_TPWD)).setChecked(true);
            }
        }
    }

    /**
     * Signs an order's sign data with the user's (uid) certificate and puts the signature on the
     * order: the data the configured sign parameters give (TPParameters' sign or token parameters,
     * filled from the order), as the account page's local signing does with request "13".
     */
    public boolean signOrder(TradeInfo order, String data, String uid) {
        if (TextUtils.isEmpty(data)) {
            return false;
        }
        String pid = ACCInfo.getInstance().getProductId();
        try {
            String toSign = app.util.BaseFragment.decodeSingle(order,
                    TPParameters.getInstance().getAppendNull() != 0 ? data + "\0" : data);
            order.setCertSerial(CertSignFacade.getCertSerial(this.activity, pid, uid));
            order.setSignature(CertSignFacade.signData(this.activity, pid, uid, toSign,
                    TPParameters.getInstance().getSignType() == 1));
            return true;
        } catch (Exception e) {
            showError(ACCInfo.getMessage("SNP_CASIGN_MSG"));
            return false;
        }
    }

    /**
     * Cancels the order of a page row (order: the row's fields, 1 order number, 2 stock,
     * 3 quantity) with the password typed in page: the password rules of the trade and CA
     * passwords, the signature when the account needs CA, then the delete request of the account's
     * market goes to the page callback as the page's next command.
     */
    public void submitTrade(String[] order, View page) {
        UserInfo user = UserGroup.getInstance().getCurrentUser();
        TradeInfo trade = new TradeInfo();
        trade.setOrderNo(order[1]);
        trade.setStockId(order[2]);
        trade.setOrderQty(order[3]);
        sendChange(page, user, trade, true);
    }

    /**
     * Reduces the volume of the order of a page row (order: 1 hid, 2 stock, 3 quantity held,
     * 4 share unit, 6 and 7 the order's dates) by the count typed in page (ET_Alter): above 0 and
     * within what the order holds (the limit rule of the order pages); below one unit the count is
     * shares, else lots (turned into shares when TPParameters' UNIT is 0).
     */
    public void submitOrder(View page, String[] order) {
        int unit = Integer.parseInt(order[4]);
        int held = Integer.parseInt(order[3]);
        boolean oddLot = held < unit;
        EditText countInput = (EditText) page.findViewById(ViewIds.ET_Alter);
        String text = countInput == null ? "" : countInput.getText().toString().trim();
        int count = TextUtils.isEmpty(text) ? 0 : Integer.parseInt(text);
        if (count <= 0 || count > reduceLimit(held, unit)) {
            showError(ACCInfo.getMessage("A_FIX_Q_OUT_OF_RANGE"));
            return;
        }
        int quantity = !oddLot && TPParameters.getInstance().getUNIT() == 0 ? count * unit : count;
        UserInfo user = UserGroup.getInstance().getCurrentUser();
        TradeInfo trade = new TradeInfo();
        trade.setHid(order[1]);
        trade.setStockId(order[2]);
        trade.setOrderQty(order[3]);
        trade.setShareUnit(order[4]);
        trade.setDt(order[6]);
        trade.setDb(order[7]);
        trade.setQuantity(String.valueOf(quantity));
        trade.setClientQty(String.valueOf(quantity));
        trade.setAlterQty(String.valueOf(quantity));
        sendChange(page, user, trade, false);
    }

    /**
     * How much of an order may be taken off, by the brokers' rule: with a unit above what is held
     * TSS allows all of it and the others all but one share; else TSS, SUN and MLS allow every
     * whole lot and the others all but one lot.
     */
    private static int reduceLimit(int held, int unit) {
        String broker = ACCInfo.getInstance().getBrokerCode().toUpperCase(java.util.Locale.US);
        if (unit > 0 && held < unit) {
            return broker.equals("TSS") ? held : held - 1;
        }
        int lots = held / (unit > 0 ? unit : 1);
        return broker.equals("TSS") || broker.equals("SUN") || broker.equals("MLS") ? lots : lots - 1;
    }

    /**
     * Password, certificate and signature of an order change, then its request (W2001/W2002 stock,
     * W2011/W2012 futures, W2601/W2602 gold, W2701/W2702 options, delete/reduce) goes to the page
     * callback.
     */
    private void sendChange(View page, UserInfo user, TradeInfo trade, boolean delete) {
        if (!readPassword(page, user, trade)) {
            return;
        }
        String pid = ACCInfo.getInstance().getBrokerId();
        if (TPParameters.getInstance().isCERT64()) {
            trade.setCertificate(AccountFilterHelper.fetchCertificate(this.activity, user));
        }
        trade.setCertOu(CertHelper.getOu(this.activity, pid, user.getUid()));
        String market = user.getCurrentDetail().getType();
        if (user.getCurrentDetail().isNeedCA() && !sign(user, trade, market, delete)) {
            return;
        }
        String ver = CommonInfo.buildKey();
        String ucode = DeviceConfig.deviceSetting;
        long time = AppConfigHelper.getServerTime();
        String gpid = "G:" + pid;
        String request;
        if ("F".equals(market)) {
            request = delete ? TradeRequestBuilder.buildW2011Request(user, trade, ver, ucode, time, gpid)
                    : TradeRequestBuilder.buildW2012Request(user, trade, ver, ucode, time, gpid);
        } else if ("G".equals(market)) {
            request = delete ? TradeRequestBuilder.buildW2601Request(user, trade, ver, ucode, time, gpid)
                    : TradeRequestBuilder.buildW2602Request(user, trade, ver, ucode, time, gpid);
        } else if ("E".equals(market)) {
            request = delete ? TradeRequestBuilder.buildW2701Request(user, trade, ver, ucode, time, gpid)
                    : TradeRequestBuilder.buildW2702Request(user, trade, ver, ucode, time, gpid);
        } else {
            request = delete ? TradeRequestBuilder.buildW2001Request(user, trade, ver, ucode, time, gpid)
                    : TradeRequestBuilder.buildW2002Request(user, trade, ver, ucode, time, gpid);
        }
        if (this.callback != null) {
            this.callback.submitRequest(new AccountViewCallback.AccountRequest(AccountFilterHelper.stripFunctionPrefix(request), null));
        }
    }

    /**
     * The password of an order dialog: required when the trade password (its dialog not hidden)
     * or the CA password is on; a checked box keeps the trade password, a CA password must match
     * the stored one. The password goes on trade.
     */
    private boolean readPassword(View page, UserInfo user, TradeInfo trade) {
        TPParameters parameters = TPParameters.getInstance();
        String key = PrefStore.buildKey("TWPD", user.getUid());
        CheckBox remember = (CheckBox) page.findViewById(ViewIds.CB_TPWD);
        EditText input = getPasswordEditText(page);
        boolean hidden = CertificateUtils.isTradeDialogHidden(this.activity, user.getUid());
        String typed = input == null ? "" : input.getText().toString();
        if ((parameters.getTPWD() != 0 && !hidden || parameters.getCAPWD() != 0) && typed.length() <= 0) {
            showError(ACCInfo.getMessage("A_TPPWD_W"));
            return false;
        }
        if (parameters.getTPWD() != 0 && !hidden) {
            if (remember != null && remember.isChecked()) {
                CertificateUtils.saveCertData(this.activity, key, typed.getBytes());
            } else {
                CertificateUtils.clearCertData(this.activity, key);
            }
        } else if (parameters.getCAPWD() != 0) {
            if (!typed.equals(CertificateUtils.getCertId(this.activity, ACCInfo.getInstance().getBrokerId(), user.getUid()))) {
                showError(ACCInfo.getMessage("A_CAPWD_W"));
                return false;
            }
            if (remember != null && remember.isChecked()) {
                user.setCaPassword(typed);
            }
        }
        trade.setTradePassword(hidden ? FileStorage.decodeUtf8Trimmed(CertificateUtils.loadCertBytes(this.activity, key)) : typed.trim());
        return true;
    }

    /**
     * Signs the order's raw data with the user's certificate: the RAW template of the market and
     * action (SD/SS stock, FD/FS futures, GD/GS gold, ED/ES options, delete/reduce) filled from the
     * order; no template, no signature. False when signing fails.
     */
    private boolean sign(UserInfo user, TradeInfo trade, String market, boolean delete) {
        TPParameters parameters = TPParameters.getInstance();
        Hashtable<String, String> template;
        if ("F".equals(market)) {
            template = delete ? parameters.getRAWFD() : parameters.getRAWFS();
        } else if ("G".equals(market)) {
            template = delete ? parameters.getRAWGD() : parameters.getRAWGS();
        } else if ("E".equals(market)) {
            template = delete ? parameters.getRAWED() : parameters.getRAWES();
        } else {
            template = delete ? parameters.getRAWSD() : parameters.getRAWSS();
        }
        if (template == null || template.isEmpty()) {
            return true;
        }
        String pid = ACCInfo.getInstance().getBrokerId();
        Hashtable<String, String> fields = PrefStore.fillRawMap(this.activity, template, trade, user, pid, pid,
                CommonInfo.getDeviceId(), "G:" + CommonInfo.getVersion(), DeviceConfig.setting11, CommonInfo.lastUpdate);
        String data;
        if ("F".equals(market)) {
            data = delete ? parameters.formatRAWFD(fields) : parameters.formatRAWFS(fields);
        } else if ("G".equals(market)) {
            data = delete ? parameters.formatRAWGD(fields) : parameters.formatRAWGS(fields);
        } else if ("E".equals(market)) {
            data = delete ? parameters.formatRAWED(fields) : parameters.formatRAWES(fields);
        } else {
            data = delete ? parameters.formatRAWSD(fields) : parameters.formatRAWSS(fields);
        }
        try {
            String toSign = app.util.BaseFragment.decodeSingle(trade, parameters.getAppendNull() != 0 ? data + "\0" : data);
            trade.setCertSerial(CertSignFacade.getCertSerial(this.activity, pid, user.getUid()));
            trade.setSignature(CertSignFacade.signData(this.activity, pid, user.getUid(), toSign, parameters.getP7() == 1));
            return true;
        } catch (Exception e) {
            showError(ACCInfo.getMessage("SNP_CASIGN_MSG"));
            return false;
        }
    }

    // ServiceCallback: what the page's links ask for goes to the page callback.

    @Override
    public void onAccountChanged(AccountViewCallback.AccountRequest request) {
        if (this.callback != null) {
            this.callback.submitRequest(request);
        }
    }

    @Override
    public void onForward(ForwardId id, Object data) {
        if (this.callback != null) {
            this.callback.onForward(id, data);
        }
    }

    @Override
    public void onLogin(String session) {
        if (this.callback != null) {
            this.callback.onLogin(session);
        }
    }

    @Override
    public void onNotice(String notice) {
        if (this.callback != null) {
            this.callback.onNotice(notice);
        }
    }

    /** Pull to refresh: the current page again. */
    @Override
    public void refresh() {
        reloadPopMessage();
        setRefreshing(false);
    }

    @Override
    public void requestData(String url, CommandCallback callback) {
        if (this.callback != null) {
            this.callback.requestData(url, callback);
        }
    }

    @Override
    public void requestDataAsync(String url, CommandCallback callback) {
        if (this.callback != null) {
            this.callback.requestDataAsync(url, callback);
        }
    }

    @Override
    public void setSymbols(String[] symbols) {
        if (this.callback != null) {
            this.callback.setSymbols(symbols);
        }
    }

    @Override
    public void showError(String message) {
        if (this.callback != null) {
            this.callback.showError2(message);
        } else if (this.loginHelper != null) {
            this.loginHelper.showLoginMessage(message);
        }
    }


    /** Builds the dialogs of the account checks (AccountHelper.showCaMissingDialog) in a page's style. */
    public interface DialogBuilderFactory {
        AlertDialog.Builder createBuilder(Context context);
    }

    /**
     * Receives the account screen's requests; as a telegram listener it also gets the answers of
     * the commands it sends.
     */
    public interface AccountViewCallback extends Listener {

        /** Lays out the page's tabs: one view per title, tagged with the page's tags. */
        void buildLayout(String[] titles, List<View> views, String[] tags, Boolean suppressTabs);

        void onRequest(AccountRequest request);

        void setSymbols(String[] symbols);

        void requestData(String command, CommandCallback cb);

        void requestDataAsync(String command, CommandCallback cb);

        View createView(String[] data);

        void onBack();

        void onNotice(String message);

        boolean checkCredentials(String command, String accountNumber);

        void onLogin(String command);

        void openPage(String url, String backUrl, String menuId, String title);

        void onUrlChanged(String name);

        void setLoading(boolean status);

        boolean submitRequest(AccountRequest request);

        void handleResult(String[] data);

        void showError2(String content);

        void onForward(ForwardId target, Object data);

        void runCommand(String[] fields);

        /**
         * One page command for the account screen: its title (the command), the account code
         * (the message it carries) and the market, with the telegram data to send.
         */
        class AccountRequest {
            public String title;
            public String accountCode;
            public String market;
            /** The answer already at hand, shown without sending the command. */
            public String message;
            public byte[] payload;
            /** Whether the payload goes out compressed. */
            public boolean compress;
            /** The subsystem that serves the command ("p" when empty). */
            public String fileName;

            /** Whether the page opened by the request lets the user query again (its query button). */
            public boolean cacheable;
            /** A file exchange (APPFEX) request's progress: parts done (width) of all (height). */
            public int width;
            public int height;
            /** Set when the order page refreshes itself after the request. */
            public boolean autoFill;

            public AccountRequest(String title, String accountCode, String market) {
                this.title = title;
                this.accountCode = accountCode;
                this.market = market;
            }

            public AccountRequest(String title, String accountCode) {
                this(title, accountCode, null);
            }
        }
    }
}
