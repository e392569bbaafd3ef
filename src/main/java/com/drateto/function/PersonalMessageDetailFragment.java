/*
 * Shows one personal message as an HTML page in a web view, and handles the page's link commands
 * and stock selections. When the activity is created it fetches the page. VIP users get a
 * serial-number and phone-number query, everyone else a mail query. Both callbacks post the text
 * as handler message 0, which stores it in webContent and loads it against a files-directory base
 * URL. webContent is kept across recreation through the saved state. A request that the sender
 * holds back is marked in pendingRefresh and sent again when data from the "S" server arrives.
 */
package com.drateto.function;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import app.auth.CarrierSession;
import app.auth.PhoneStore;
import app.telegram.QueryBuilder;
import ads.AdReporter;
import theme.ThemeColor;

import com.drateto.function.util.OnFinishService;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.BottomWarrantDialog;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.DratetoWebView;

import java.util.ArrayList;

public class PersonalMessageDetailFragment extends BaseStockFragment implements UrlWebViewClient.WebActionListener {
    private DratetoWebView webView;
    private View titleView;

    private UrlWebViewClient webViewClient;
    private String actionType, serialNumber;
    /**
     * backToMessageList comes from the "BackToMessageList" config entry, defaults to false, and
     * decides in goBack whether the back stack is popped or the message list is opened again.
     */
    private boolean isLoggedIn, backToMessageList;

    private String pushListKey;

    /**
     * Set once in onCreate; it is used both for the first load in onCreateView and for every later
     * content load in the handler.
     */
    private String baseUrl;
    /**
     * Holds the last page text received, never null after onCreate on a fresh start. It outlives
     * the web view, so content that arrives after onDestroyView is shown by the next onCreateView.
     */
    private String webContent;

    private View rootView;
    /**
     * Set in onCreateView from the display height and passed to each bottom stock dialog built in
     * handler message 1.
     */
    private float screenScale;
    /**
     * True only while the last requestDetail send returned -3. It is cleared before the resend, so
     * one "S" arrival triggers at most one new request.
     */
    private boolean pendingRefresh;

    /**
     * Loads a URL taken from a page command, asking for confirmation first when the load could be
     * charged as mobile data.
     */
    private void loadPageWithChargeCheck(String url) {
        // a "free;" prefix skips the mobile data charge warning
        boolean isFreeProtocol = false;
        // The marker may appear anywhere in the URL, and everything up to and including its first
        // occurrence is dropped. For example, "x free;page.html" becomes "page.html". A URL that
        // is exactly "free;" (length 5) is left as is and goes through the charge check.
        if (url.length() > 5 && url.indexOf("free;") > -1) {
            url = url.substring(url.indexOf("free;") + "free;".length());
            isFreeProtocol = true;
        }

        int netType = CarrierSession.getCarrierType();

        // The dialog appears only when all three hold: the URL had no marker, the carrier type is
        // non-zero, and the active network is not Wi-Fi. Otherwise the page loads at once.
        if (!isFreeProtocol && netType != 0 && !isWifiConnected()) {
            // A final copy is needed because url was reassigned above and the anonymous listener
            // can only capture an effectively final local.
            final String targetUrl = url;
            app.dialog.DialogHelper.createConfirmDialog(activity,
                            android.R.drawable.ic_dialog_alert,
                            layoutProperties.getProperty("MSG_NOTIFICATION"),
                            layoutProperties.getProperty("TO_SAY_CHARGE"),
                            layoutProperties.getProperty("OK"),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    webView.loadUrl(targetUrl);
                                }
                            },
                            layoutProperties.getProperty("CANCEL"),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            },
                            true)
                    .show();
        }else{
            // Reached for marked URLs, a carrier type of 0, or an active Wi-Fi connection.
            webView.loadUrl(url);
        }
    }

    private void goBack() {
        // Without login the activity's own back handling runs. When the orientation value is 3 or
        // more and the screen was not opened from the message list, getFragmentManager().popBackStack() is used. Otherwise
        // the fragment returns to the message list, flagged so that list knows it was reached from
        // here.
        if (!isLoggedIn) {
            activity.onBackPressed();
        } else if (CommonInfo.getOrientation() >= 3 && true != backToMessageList) {
            this.getFragmentManager().popBackStack();
        } else {
            Bundle bundle = new Bundle();
            bundle.putBoolean("Back", false);
            bundle.putString("Act", actionType);
            bundle.putBoolean("BackToMessageList", true);
            this.sendEventManagerEvent("PersonalMessageList", bundle);
        }
    }

    /**
     * Returns false when there is no active network at all, so being offline counts as not Wi-Fi
     * and can still lead to the charge dialog.
     */
    private boolean isWifiConnected() {
        ConnectivityManager connectivityManager;
        NetworkInfo info;

        boolean isWifi = false;
        connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        info = connectivityManager.getActiveNetworkInfo();

        if (info != null && ConnectivityManager.TYPE_WIFI == info.getType()) {
            isWifi = true;
        }
        return isWifi;
    }

    /**
     * Sends the serial-number query for VIP users. The result reaches the web view only through
     * handler message 0.
     */
    public void requestDetailSecure() {
        app.net.Listener callback = new app.net.Listener() {
            @Override
            public void onMessage(app.net.TelegramResponse data) {
                String response = ParserTelegram.parseReturnCode(ParserTelegram.decodeText(data.rawData));

                // Success needs all three checks to pass: transport result 0, error 0, and a
                // parsed return code of "000". The raw data is decoded again here for the message,
                // because the first decode was only used to read the code.
                if (data.resultCode == 0 && data.errorCode == 0 && response.equals("000")) {
                    messageHandler.obtainMessage(0, ParserTelegram.decodeText(data.rawData)).sendToTarget();
                    Bundle pushData = app.events.SettingsStore.extras.getBundle("PUSH_DATA");
                    if (pushData != null && pushData.containsKey(pushListKey)) {
                        ArrayList<Bundle> pushMessageList = pushData.getParcelableArrayList(pushListKey);
                        // Removes only the first push entry whose TYPE equals this screen's action
                        // type, then stops. The break also avoids stepping over an element after
                        // the list shifts.
                        for (int i = 0; i < pushMessageList.size(); i++) {
                            Bundle pushMessage = pushMessageList.get(i);
                            if (pushMessage.getString("TYPE").equals(actionType)) {
                                pushMessageList.remove(i);
                                break;
                            }
                        }
                    }
                } else {
                    // A "005" return code fails without a toast, but the progress indicator is
                    // still dismissed.
                    if(!response.equals("005"))
                        ToastUtil.show(activity, data.message);
                    functionHost.dismissProgress();
                }
            }

            @Override
            public void onDisconnect() {
                ToastUtil.show(activity, layoutProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                functionHost.dismissProgress();
            }
        };

        QueryBuilder builder = QueryBuilder.getInstance();
        String query = builder.buildSerialNoQuery(serialNumber, PhoneStore.phoneNumber);

        int error = PublishTelegram.getInstance().sendRdxGetQuery(query, callback);
        // The send call's own status goes to handleResultCode, separately from the asynchronous
        // callback above.
        handleResultCode(error);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Restored in onCreate, so a recreated fragment shows the same page before any new
        // response arrives.
        outState.putString("WebContent", webContent);
    }

    @Override
    public void onUrlCommand(String[] command, String fullUrl) {
        if (true == command[1].equalsIgnoreCase("2") || true == command[1].equalsIgnoreCase("3")) {
            // With stockIndex 3 the title is treated as a plain TextView; otherwise it is treated
            // as a DratetoTextView.
            if (CommonInfo.stockIndex == 3)
                ((TextView) titleView).setText(fullUrl);
            else
                ((DratetoTextView) titleView).setText(fullUrl);
        }

        // Every command ends in a load, whether or not the title changed, and that load goes
        // through the free marker and charge check.
        loadPageWithChargeCheck(command[3]);
    }

    @Override
    public void onAction(String action, Bundle data) {
        // Forwards page-triggered actions unchanged to the event manager.
        sendEventManagerEvent(action, data);
    }

    /**
     * Runs both response handling and stock dialogs on the handler's looper. Message 0 carries
     * page text and message 1 carries an STKItem.
     */
    private final Handler.Callback handlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // While paused, messages other than the content message 0 are reported as unhandled
            // and dropped. They are not queued for later.
            if (paused && msg.what != 0) {
                // Returning false hands the message to Handler.handleMessage, which by default
                // does nothing, so the stock dialog for a paused screen is lost.
                return false;
            }

            switch (msg.what) {
                case 1: {
                    STKItem stock = (STKItem) msg.obj;
                    // An item without market type or type is rejected like an error item. Its own
                    // error text is shown when present, and otherwise the generic ERROR_ITEM text.
                    if (stock == null || stock.error != null || stock.marketType == null
                            || stock.type == null) {
                        if (stock != null && stock.error != null) {
                            app.dialog.DialogHelper.createAlertDialog(activity, stock.error).show();
                        } else {
                            app.dialog.DialogHelper.createAlertDialog(activity, layoutProperties
                                    .getProperty("ERROR_ITEM")).show();
                        }
                    } else {
                        // The dialog receives code, name and market type in this order.
                        String[] infos = {stock.code, stock.name, stock.marketType};
                        final boolean enableActionButton = app.plugin.PluginRegistry.stockActionHandler
                                .isTradable(stock);
                        final BottomWarrantDialog dialog = new BottomWarrantDialog(
                                activity, infos, enableActionButton);
                        dialog.setScale(screenScale);

                        StockItemActionBinder actionBinder = new StockItemActionBinder(
                                activity, functionHost, rootView);
                        // When not logged in, the dialog still opens but its item clicks are
                        // disabled.
                        if (!isLoggedIn) {
                            actionBinder.setClickEnabled(false);
                        }
                        // Tradable items get two action listeners that call performAction with 2
                        // and 3, and each closes the dialog afterwards. Other items only get the
                        // item actions.
                        if (enableActionButton) {
                            actionBinder.setupActions(dialog, stock.name, stock.code,
                                    stock.marketType, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            app.plugin.PluginRegistry.stockActionHandler.performAction(activity,
                                                    stock,
                                                    2,
                                                    stock.deal, false);
                                            dialog.dismiss();
                                        }
                                    }, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            app.plugin.PluginRegistry.stockActionHandler.performAction(activity,
                                                    stock,
                                                    3,
                                                    stock.deal, false);
                                            dialog.dismiss();
                                        }
                                    });
                        } else {
                            actionBinder.setupItemActions(dialog, stock.name, stock.code,
                                    stock.marketType);
                        }
                        dialog.showAtBottom();
                    }
                }
                break;

                case 0: {
                    webContent = (String) msg.obj;
                    // A null payload becomes an empty page, so the web view load and the saved
                    // state always get a string.
                    if (webContent == null) {
                        webContent = "";
                    }

                    // webView is null after onDestroyView. The text is still kept in webContent
                    // and shown by the next onCreateView.
                    if (webView != null) {
                        webView.loadDataWithBaseURL(baseUrl, webContent, "text/html",
                                "utf-8", "root");
                    }
                }
                break;

                default:
                    return false;
            }
            return true;
        }
    };

    /**
     * Built with the thread that constructs the fragment, so callbacks that post here run their UI
     * work on that thread's looper.
     */
    private Handler messageHandler = new Handler(handlerCallback);

    @Override
    protected void onDataReceived(app.net.Record data) {
        super.onDataReceived(data);
        // a request suspended earlier is sent again once the "S" server answers
        if (data.count == 0 && data.name.equals("S")) {
            if (pendingRefresh) {
                pendingRefresh = false;
                requestDetail();
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle configBundle) {
        super.onActivityCreated(configBundle);
        // VIP users use the serial-number path, and all others use the mail query. Both report
        // back through handler message 0.
        if (CommonInfo.isVip()) {
            requestDetailSecure();
        } else {
            requestDetail();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionType = configBundle.getString("Act");
        serialNumber = configBundle.getString("Sn");
        // A missing "isLogin" flag counts as logged in, which hides the exit button and enables
        // dialog item clicks.
        isLoggedIn = configBundle.getBoolean("isLogin", true);
        backToMessageList = configBundle.getBoolean("BackToMessageList", false);

        baseUrl = "file://" + activity.getFilesDir().getPath() + "/";
        if (savedInstanceState == null) {
            webContent = "";
        } else {
            webContent = savedInstanceState.getString("WebContent");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CommonInfo.showPriceAxis = false;

        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The screen height in inches, divided by scaleFactor. For example, 1920 px at density 3.0
        // gives 1920 / (3.0 × 160) = 4, and 4 / 3 ≈ 1.33.
        screenScale = (metrics.heightPixels / (metrics.density * DisplayMetrics.DENSITY_DEFAULT)) / scaleFactor;

        getActionBar().show();
        functionHost.resetState();
        if (isLoggedIn) {
            functionHost.setMenuVisible(false);
        } else {
            functionHost.setMenuVisible(false);
        }
        // Reloaded here before any text below is looked up, so the action bar and dialogs use the
        // current messages.
        layoutProperties = AppConfigHelper.getMessages(activity);

        View actionbar = inflater.inflate(LayoutRes.actionbar_style_simple, container, false);
        // Kept in a field so onUrlCommand can replace the title later.
        titleView = actionbar.findViewById(ViewIds.actionbar_title);
        View actionbar_left = actionbar.findViewById(ViewIds.actionbar_left);
        ((DratetoActionBarButton) actionbar_left).setText(layoutProperties.getProperty("BACK", ""));

        View actionbar_right = actionbar.findViewById(ViewIds.actionbar_right);
        actionbar_right.setVisibility(View.INVISIBLE);

        ((DratetoTextView) titleView).setText(layoutProperties.getProperty("PERSONAL_MESSAGE_TITLE", ""));
        ((DratetoTextView) titleView).setTextSize(DisplayUtil.dpToPx(activity, 20));
        ((DratetoTextView) titleView).setGravity(Gravity.CENTER);
        actionbar_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        // For users who are not logged in, the hidden right button becomes an exit button. It
        // saves behavior data, cancels ad reporting, starts OnFinishService when showPinned is
        // set, then finishes the activity and ends the process.
        if (!isLoggedIn) {
            actionbar_right.setVisibility(View.VISIBLE);
            if (CommonInfo.stockIndex == 3)
                ((Button) actionbar_right).setText(layoutProperties.getProperty("EXIT", ""));
            else
                ((DratetoActionBarButton) actionbar_right).setText(layoutProperties.getProperty("EXIT", ""));
            actionbar_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    app.navigation.BehaviorUtility.getInstance().saveToDb();
                    AdReporter.getInstance().cancel();

                    if(CommonInfo.showPinned) {
                        activity.startService(new Intent(activity, OnFinishService.class));
                    }

                    activity.finish();

                    System.exit(0);
                }
            });
        }
        getActionBar().setDisplayOptions(16);
        getActionBar().setCustomView(actionbar);

        rootView = inflater.inflate(LayoutRes.fragment_personal_message_detail, container, false);

        ((ViewGroup.MarginLayoutParams) rootView.findViewById(ViewIds.notification_setting).getLayoutParams()).leftMargin = DisplayUtil.dpToPx(activity, 5);
        ((ViewGroup.MarginLayoutParams) rootView.findViewById(ViewIds.notification_setting).getLayoutParams()).rightMargin = DisplayUtil.dpToPx(activity, 5);
        ((ViewGroup.MarginLayoutParams) rootView.findViewById(ViewIds.notification_setting).getLayoutParams()).bottomMargin = DisplayUtil.dpToPx(activity, 5);
        ((ViewGroup.MarginLayoutParams) rootView.findViewById(ViewIds.notification_setting).getLayoutParams()).topMargin = DisplayUtil.dpToPx(activity, 5);
        // The margins were changed in place on the existing params object. Setting it again makes
        // the view apply the 5 dp margins on every side.
        rootView.findViewById(ViewIds.notification_setting).setLayoutParams(
                rootView.findViewById(ViewIds.notification_setting).getLayoutParams());

        rootView.findViewById(ViewIds.notification_setting).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        sendEventManagerEvent("PushMessageSetting", bundle);
                    }
                });
        rootView.findViewById(ViewIds.notification_patent_layout).setBackgroundColor(
                SkinUtility.getSkinColor(ThemeColor.patentBackground));
        TextView patent = ((TextView) rootView.findViewById(ViewIds.notification_patent_text));
        patent.setText(getLayoutProperties(activity).getProperty("PERSONAL_MESSAGE_PATENT", ""));
        patent.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 12));
        rootView.findViewById(ViewIds.notification_setting_layout).setBackgroundResource(
                SkinUtility.getSkinColor(ThemeColor.settingBackground));
        TextView setting = ((TextView) rootView.findViewById(ViewIds.notification_setting_text));
        setting.setText(getLayoutProperties(activity).getProperty("PERSONAL_MESSAGE_NOTIFICATION", ""));
        setting.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 16));
        Drawable drawable;
        // The overload that takes a theme is used only above LOLLIPOP, so API level 21 itself
        // still takes the older single-argument call.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            drawable = activity.getResources().getDrawable(DrawableRes.btn_actionbar_setting,
                    null);
        } else {
            drawable = activity.getResources().getDrawable(DrawableRes.btn_actionbar_setting);
        }
        if (null != drawable) {
            int pixelsizeW = DisplayUtil.dpToPx(activity,
                                    30);
            int pixelsizeH = DisplayUtil.dpToPx(activity,
                                    30);

            // setCompoundDrawables uses the drawable's own bounds, so without this 30 dp square
            // the icon would not get a usable size.
            drawable.setBounds(0, 0, pixelsizeW, pixelsizeH);
            setting.setCompoundDrawables(drawable, null, null, null);
        }

        webView = (DratetoWebView) rootView.findViewById(ViewIds.webView);
        WebSettings settings = webView.getSettings();
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        webView.setBackgroundColor(0xff000000);

        webViewClient = new UrlWebViewClient(activity, functionHost, layoutProperties);
        webViewClient.setScale(activity.getResources().getDisplayMetrics().density);
        // Routes page link commands to onUrlCommand and page actions to onAction.
        webViewClient.setListener(this);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(new ProgressWebChromeClient());

        webView.setVerticalScrollBarEnabled(false);

        // On a fresh start this shows an empty page until message 0 arrives. After recreation it
        // shows the saved text at once.
        webView.loadDataWithBaseURL(baseUrl, webContent, "text/html", "utf-8", "root");

        return rootView;
    }

    /**
     * Shows the loading indicator while a page is below 100 percent and dismisses it at 100, so it
     * follows each page load.
     */
    private class ProgressWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (newProgress < 100) {
                functionHost.showLoading();
            } else if (newProgress >= 100) {
                functionHost.dismissProgress();
            }
            super.onProgressChanged(view, newProgress);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view is detached from rootView before destroy and then set to null, so a late
        // message 0 skips the load instead of using a destroyed view.
        if (webView != null) {
            if (rootView != null) {
                ((ViewGroup) rootView).removeView(webView);
            }
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key is consumed and follows the same goBack rules as the action bar
        // back button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onStockSelected(STKItem stock) {
        // Goes through the handler so the dialog is built on the handler's thread and follows its
        // paused rule.
        messageHandler.obtainMessage(1, stock).sendToTarget();
    }

    @Override
    public String getErrorMessage(int code) {
        return super.getErrorMessage2(code);
    }

    /**
     * Sends the mail query under header "S". It is keyed by the app version string, the action
     * type and the serial number.
     */
    public void requestDetail() {
        String tele_head = "S";
        final String uniqueId = CommonInfo.appVersion;
        app.net.Listener callback = new app.net.Listener() {
            @Override
            public void onMessage(app.net.TelegramResponse data) {
                // Unlike the VIP path, success here depends only on transport result and error
                // code, with no return-code check. Every failure shows the message toast.
                if (data.resultCode == 0 && data.errorCode == 0) {
                    // The raw bytes are copied before conversion, and the resulting text goes to
                    // handler message 0.
                    messageHandler.obtainMessage(0, AppConfigHelper.bytesToString(AppConfigHelper.copyAll(data.rawData))).sendToTarget();
                    Bundle pushMessages = app.events.SettingsStore.extras.getBundle("PUSH_DATA");
                    if (pushMessages != null && pushMessages.containsKey(pushListKey)) {
                        ArrayList<Bundle> pushMessageList = pushMessages.getParcelableArrayList(pushListKey);
                        for (int i = 0; i < pushMessageList.size(); i++) {
                            Bundle pushMessage = pushMessageList.get(i);
                            if (pushMessage.getString("TYPE").equals(actionType)) {
                                pushMessageList.remove(i);
                                break;
                            }
                        }
                    }
                } else {
                    ToastUtil.show(activity, data.message);
                    functionHost.dismissProgress();
                }
            }

            @Override
            public void onDisconnect() {
                ToastUtil.show(activity, layoutProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                functionHost.dismissProgress();
            }
        };

        QueryBuilder builder = QueryBuilder.getInstance();
        String query = builder.buildMailDcQuery(uniqueId, actionType, serialNumber);
        int error = PublishTelegram.getInstance().sendStockQuery(tele_head, query, callback);
        // -3: the request was held back and is resent from onDataReceived
        pendingRefresh = error == -3;
        handleResultCode(error);
    }

    private final String pageName = "PersonalMessageDetail";
    private final boolean useLocalCache = false;

    private final int STATE_IDLE = 0;
    private final int STATE_ACTIVE = 1;

    /**
     * Divides the screen height in inches to give screenScale in onCreateView.
     */
    private final float scaleFactor = 3.0f;
}
