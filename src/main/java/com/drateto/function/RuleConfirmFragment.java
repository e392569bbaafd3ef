/*
 * Shows a full-screen agreement page in a WebView, with a Back button that quits the app and an
 * agree button. In declaration mode, setupViews asks getAgreementFileName for the first page this
 * user has not yet agreed to, found through a map file and per-user flags in the SQLite cache.
 * onAgree then saves that flag and fires a GET to the page's URL. After that it either reruns
 * setupViews for the next unread page, opens the HTML page or login flow, or goes back. In the
 * other mode a fixed precautions file is shown, and agreeing sends a MobileAuthorizeChangeNumber
 * event. ruleParts, hasMoreRules and title carry state between these steps.
 */
package com.drateto.function;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.Button;

import app.events.SettingsStore;
import app.navigation.BehaviorUtility;
import app.navigation.StockAppUtils;
import app.net.Callback;
import app.net.HttpRequest;
import app.net.OkHttpGetTask;
import app.net.Reply;
import app.net.ThreadPool;
import app.plugin.PluginRegistry;
import ads.AdReporter;
import theme.ThemeColor;
import com.drateto.function.util.OnFinishService;
import com.drateto.loginflow.FlowManager;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.DeviceConfig;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.SqliteCacheUtil;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.DratetoWebView;

public class RuleConfirmFragment extends BaseStockFragment {
    protected final String pageTag = "RuleConfirmFragment";
    protected final boolean enabled = false;

    /**
     * Read from the Declaration argument in onCreate; it selects the layout, the file shown and
     * what the agree button does.
     */
    protected boolean isDeclaration;

    private String title;
    /**
     * Fields of the first unread map-table line: [0] title, [1] page key, [2] URL template. Null
     * when nothing is pending or after onAgree clears it.
     */
    private String[] ruleParts;
    /**
     * True when more than one page was unread at the last scan, so another page remains after the
     * current one.
     */
    private boolean hasMoreRules;
    private boolean directToMainMenu;

    private View contentView;

    /**
     * Opaque ARGB colour used as the background of the non-declaration layout.
     */
    private final int dividerColor = 0xFFBED6FF;
    protected View actionBarView;
    protected DratetoWebView webView;
    protected String htmlContent;
    protected Button agreeButton;
    protected Button backButton;
    private final String mimeType = "text/html";
    private final String encoding = "utf-8";

    /**
     * Returns the service's language value when it is non-empty, otherwise null; onAgree only
     * tests the result for emptiness.
     */
    private String getHtmlUrl() {
        if (!TextUtils.isEmpty(PluginRegistry.stockService.getLanguage())) {
            return PluginRegistry.stockService.getLanguage();
        }

        return null;
    }

    /**
     * Reads agree_<appVersion>_MapTable.txt, splitting it into lines on CRLF and into fields on
     * ';'. Lines starting with # or with fewer than three fields are skipped. A line counts as
     * unread unless cache key agree_<appVersion>_<userId>_<field 1> holds "1". Example: with two
     * unread lines, unreadedPages is 2, hasMoreRules becomes true and the result is
     * agree_<appVersion>_ plus field 1 of the first one.
     */
    private String getAgreementFileName() {
        String fileName = "agree_" + CommonInfo.appVersion + "_";
        byte[] buffer = AppConfigHelper.readFileBytes(activity, fileName + "MapTable.txt");
        int unreadedPages = 0;

        if (buffer != null) {
            String[] tokenList = AppConfigHelper.bytesToString(buffer).split("\r\n");

            for (int i = 0; i < tokenList.length; i++) {
                if (tokenList[i].startsWith("#"))
                    continue;

                String[] tokens = tokenList[i].split(";");

                if (tokens.length < 3)
                    continue;

                String id = fileName + PluginRegistry.stockService.getUserId() + "_" + tokens[1];
                String pageAgreed = SqliteCacheUtil.loadString(activity, id);

                if (pageAgreed == null || !pageAgreed.equals("1")) {
                    unreadedPages++;

                    // Keeps only the first unread line. onAgree sets ruleParts to null before
                    // rescanning, so a rescan picks the next unread page.
                    if (ruleParts == null) {
                        ruleParts = tokens;
                    }
                }
            }
            // Counted over the whole table, so pages listed before the chosen one also count
            // toward more remaining.
            hasMoreRules = unreadedPages > 1;

            // When every page is already agreed, ruleParts stays null and the declaration file is shown.
            if (ruleParts != null) {
                // The map line's title replaces the one set in onCreateView, because setupViews
                // calls this before writing the title.
                title = ruleParts[0];
                fileName += ruleParts[1];
            } else {
                fileName = "declaration.txt";
            }
        } else {
            // A missing map table also falls back to the declaration file.
            fileName = "declaration.txt";
        }

        return fileName;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // DirectIntoMainMenu decides where onAgree goes once the last unread page has been agreed.
        isDeclaration = configBundle.getBoolean("Declaration", false);
        directToMainMenu = configBundle.getBoolean("DirectIntoMainMenu", false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActionBar().show();
        getActionBar().setDisplayOptions(Gravity.CENTER_VERTICAL);

        // Header view init
        actionBarView = inflater.inflate(LayoutRes.actionbar_style_simple, container, false);
        actionBarView.setBackgroundResource(DrawableRes.background_black);
        // Default title when the property is missing; in declaration mode getAgreementFileName may
        // replace it.
        title = layoutProperties.getProperty(isDeclaration ? "DECLARATION_TITLE" : "RULE_CONFIRM_TITLE", "注意事項");

        // INVISIBLE hides the left button but keeps its space; leaving this screen is only through
        // Back or the back key, and both exit the app.
        actionBarView.findViewById(ViewIds.actionbar_left).setVisibility(View.INVISIBLE);

        getActionBar().setCustomView(actionBarView);
        // Header view init end

        if (isDeclaration) {
            contentView = inflater.inflate(LayoutRes.fragment_rule_confirm, container, false);
        } else {
            contentView = inflater.inflate(LayoutRes.fragment_mobile_authorize_precautions, container, false);
            contentView.setBackgroundColor(dividerColor);
        }

        // onAgree calls setupViews again on this same contentView to show the next unread page.
        setupViews(contentView);
        return contentView;
    }

    /**
     * Hook for subclasses; returning true sends the loaded HTML through filterHtml before it is
     * shown.
     */
    protected boolean hasCustomContent() {
        return false;
    }

    protected String filterHtml(String htmlSource) {
        return htmlSource;
    }

    /**
     * Does nothing when ruleParts is null, which is the case while declaration.txt is shown.
     */
    protected void onAgree() {
        if (ruleParts != null) {
            String appVersion = CommonInfo.appVersion;
            String identityHash = PluginRegistry.stockService.getUserId();
            // Same key format that getAgreementFileName reads, so this page counts as agreed on
            // the next scan.
            String id = "agree_" + appVersion + "_" + identityHash + "_" + ruleParts[1];
            SqliteCacheUtil.saveString(activity, id, "1");
            // Fills the URL template's placeholders: {SERVER} with the host, {PID} with the app
            // version, {ID} with the user id, {ORG} with a fixed value and {HID} with
            // DeviceConfig.hid.
            String ruleUrl = ruleParts[2].replace("{SERVER}", FlowManager.getInstance().getServerHost()).replace("{PID}", appVersion).replace("{ID}", identityHash).replace("{ORG}", "GPHONE").replace("{HID}", DeviceConfig.hid);

            HttpRequest httpRequest = new HttpRequest();
            httpRequest.url = ruleUrl;
            httpRequest.userAgent = CommonInfo.getAccountName();
            // Both the reply and any error are ignored; the agreement is already saved locally
            // before the request is sent.
            httpRequest.callback = new Callback() {
                @Override
                public void callback(Reply reply) {
                    // XXX ignore
                }

                @Override
                public void exception(int whichError, String errorDesc) {
                    // XXX ignore
                }
            };

            // The request runs on the thread pool, so the screen moves on without waiting for it.
            ThreadPool.execute(new OkHttpGetTask(httpRequest));

            // still have unread regulations?
            if (hasMoreRules) {
                // Clearing both makes setupViews rescan the table; the page just saved is now
                // skipped, so the next unread page loads.
                hasMoreRules = false;
                ruleParts = null;
                setupViews(contentView);
            } else if (directToMainMenu) {
                String url = getHtmlUrl();

                if (!TextUtils.isEmpty(url)) {
                    // The flag is set before the host loads the EventManager ShowHtmlPage state.
                    SettingsStore.showHtmlPage = true;
                    Bundle param = new Bundle();
                    param.putString("FunctionType", "EventManager");
                    param.putString("FunctionEvent", "ShowHtmlPage");
                    param.putBundle("Config", new Bundle());
                    functionHost.loadState(param);
                } else {
                    SettingsStore.showHtmlPage = false;
                    // Without a language value, control passes to StockAppUtils.checkMiriRexLogin.
                    StockAppUtils.checkMiriRexLogin(activity, functionHost);
                }
            } else {
                // With no more pages and no DirectIntoMainMenu, the user returns to the previous
                // screen.
                activity.onBackPressed();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and exits the app, the same as the Back button; all other keys
        // go to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitApp();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    protected void setupViews(View container) {
        webView = (DratetoWebView) container.findViewById(ViewIds.content);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.setWebViewClient(new WebViewClient());

        // In declaration mode this call also sets title, ruleParts and hasMoreRules, so it has to
        // run before the title view is filled in below.
        String filename = (isDeclaration) ? getAgreementFileName() : "precautions.txt";
        // Load text from file then show
        byte[] buffer = AppConfigHelper.readFileBytes(activity, filename);
        htmlContent = StockAppUtils.bytesToString(buffer);

        if (hasCustomContent()) {
            htmlContent = filterHtml(htmlContent);
        }

        // The HTML is loaded inline against an about:blank base, with no history URL.
        webView.loadDataWithBaseURL("about:blank", htmlContent, mimeType, encoding, null);

        ((DratetoTextView) actionBarView.findViewById(ViewIds.actionbar_title)).setText(title);
        ((DratetoTextView) actionBarView.findViewById(ViewIds.actionbar_title)).setTextSize(DisplayUtil.dpToPx(activity, 20));
        ((DratetoTextView) actionBarView.findViewById(ViewIds.actionbar_title)).setGravity(Gravity.CENTER);

        // Back button
        backButton = (Button) container.findViewById(ViewIds.back);
        backButton.setBackgroundResource(SkinUtility.getSkinColor(ThemeColor.backButtonBackground));
        backButton.setTextColor(SkinUtility.getSkinColor(ThemeColor.primaryColor));
        // Each button's label is fitted to half the screen width, starting from 18 dp.
        DisplayUtil.setTextFitWidth(backButton, layoutProperties.getProperty("BACK", ""), (int) (DisplayUtil.getScreenWidth(activity) / 2), DisplayUtil.dpToPx(activity, 18));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitApp();
            }
        });
        // Agree button
        agreeButton = (Button) container.findViewById(ViewIds.agree);
        agreeButton.setContentDescription("閱讀並同意");
        agreeButton.setBackgroundResource(SkinUtility.getSkinColor(ThemeColor.confirmButtonBackground));
        agreeButton.setTextColor(Color.WHITE);
        DisplayUtil.setTextFitWidth(agreeButton, layoutProperties.getProperty("READANDAGREE", ""), (int) (DisplayUtil.getScreenWidth(activity) / 2), DisplayUtil.dpToPx(activity, 18));
        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isDeclaration) {
                    // Declaration mode saves the agreement and moves on. The other mode sends an
                    // event with Back set to false and AUTHORIZE_MOBILE_TITLE as functionName.
                    onAgree();
                } else {
                    Bundle param = new Bundle();
                    param.putBoolean("Back", false);
                    param.putString("functionName", layoutProperties.getProperty("AUTHORIZE_MOBILE_TITLE"));
                    sendEventManagerEvent("MobileAuthorizeChangeNumber", param);
                }
            }
        });
    }

    /**
     * Saves behaviour data, cancels the ad reporter and, when showPinned is set, starts
     * OnFinishService. It then finishes the activity and ends the process with System.exit(0), so
     * all the earlier steps must come first.
     */
    protected void exitApp() {
        BehaviorUtility.getInstance().saveToDb();
        AdReporter.getInstance().cancel();

        if (CommonInfo.showPinned) {
            activity.startService(new Intent(activity, OnFinishService.class));
        }

        activity.finish();
        System.exit(0);
    }
}
