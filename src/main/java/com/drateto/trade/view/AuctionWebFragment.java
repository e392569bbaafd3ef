/*
 * Opens an auction login page in a signing-capable web view for the current user and broker, then
 * answers the page's signing requests by loading JavaScript calls back into it. onCreate resolves
 * the user id, certificate and broker code. onCreateView builds the action bar and the web view
 * and then calls checkCertificate. If no usable certificate exists, a dialog sends the user back;
 * otherwise confirmAndOpen may ask for consent on a metered connection before openAuctionUrl loads
 * the page. The page calls back through the WebPageCallback methods, which build JSON from the
 * certificate and queue loads on the web view.
 */
package com.drateto.trade.view;

import app.util.AccountEvent;
import app.util.AuctionUrlBuilder;
import app.util.CertSignFacade;
import app.util.DebugLog;
import app.ca.model.CertificateInfo;
import app.ca.ui.WebPageCallback;
import app.auth.CarrierSession;
import app.dialog.DialogHelper;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import app.settings.LayoutIds;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.vote.util.DownloadFile;
import com.drateto.securities.vote.util.DownloadPDF;
import com.drateto.securities.widget.SignWebView;
import com.drateto.trade.account.BaseFragment;
import com.drateto.trade.account.TPLibAdapter;
import com.drateto.trade.widget.WebViewInterceptor;
import com.drateto.variable.object.CommonInfo;

import org.greenrobot.eventbus.ThreadMode;

public class AuctionWebFragment extends BaseFragment implements WebPageCallback {
    /**
     * Both bases go to AuctionUrlBuilder.resolveUrl as the test and production candidates;
     * openAuctionUrl appends its query parameters after whichever string comes back.
     */
    final String testUrl = "https://scastest.twse.com.tw/SCAS/Account/Login?";
    final String prodUrl = "https://scas.twse.com.tw/SCAS/Account/Login?";
    private SignWebView webView;
    private WebViewInterceptor interceptor;
    private CertificateInfo certInfo;

    boolean testMode = false;
    private String brokerId = "";
    private String userId;
    /**
     * Static, so it is shared by every instance: onCreateView creates it, the download listener
     * shows and hides it, and onDestroy dismisses it and clears it.
     */
    private static ProgressDialog progressDialog;

    LinearLayout container;
    /**
     * Called once from onCreateView after the web view exists, because the success path can load
     * the page at once.
     */
    private void checkCertificate() {
        if (CertSignFacade.checkCertAvailable(getActivity(), ACCInfo.getInstance().getProductId(), userId)) {
            confirmAndOpen();
        } else {
            DialogHelper.createAlertDialog(activity,
                    android.R.drawable.ic_dialog_alert,
                    layoutProps.getProperty("MSG_NOTIFICATION"),
                    ACCInfo.getInstance().getMessage("CA_NOT_EXIT2"),
                    layoutProps.getProperty("OK"),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            activity.onBackPressed();
                        }
                    }, false).show();
        }
    }

    private void confirmAndOpen() {
        // A non-zero charge type without Wi-Fi asks for consent first; charge type 0, or any Wi-Fi
        // connection, loads directly. Cancelling both dismisses the dialog and leaves the screen.
        if (CarrierSession.getChargeType() != 0 && !isWifiConnected()) {
            DialogHelper.createConfirmDialog(activity,
                    android.R.drawable.ic_dialog_alert,
                    layoutProps.getProperty("MSG_NOTIFICATION"),
                    "此功能會產生額外的資費費用,您是否確定要繼續使用?",
                    layoutProps.getProperty("OK"),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            openAuctionUrl();
                        }
                    },
                    layoutProps.getProperty("CANCEL"),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            activity.onBackPressed();
                        }
                    }, true).show();
        } else {
            openAuctionUrl();
        }
    }

    /**
     * Builds a javascript: URL that calls the named page function with a fixed '0' and two empty
     * strings before the JSON. For example, callback cb and JSON {"a":1} give
     * javascript:cb('0','','','{"a":1}').
     */
    private String buildJsCall(String json, String callback) {
        return "javascript:" + callback + "('0','','','" + json + "')";
    }

    private boolean isWifiConnected() {
        ConnectivityManager conMan = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network this returns false, so a non-zero charge type still shows the
        // consent dialog while offline.
        NetworkInfo networkInfo = conMan.getActiveNetworkInfo();
        if (networkInfo == null) {
            return false;
        }
        int type = networkInfo.getType();
        return ConnectivityManager.TYPE_WIFI == type;
    }

    private void openAuctionUrl() {
        String auctionUrl = AuctionUrlBuilder.resolveUrl(
                getContext(),
                TPLibAdapter.getInstanceFor(activity), "auction",
                testUrl, prodUrl);
        // Picks the separator before the parameters: a base without '?' gets '?', a base holding
        // '?' gets '&', and a base that is exactly "?" gets nothing. For example, a base ending in
        // /Login with broker B and user U ends as /Login?Brkid=B&ID=U.
        if (!auctionUrl.contains("?")) {
            auctionUrl += '?';
        } else if (!auctionUrl.equals("?")) {
            auctionUrl += '&';
        }
        // The broker code and user id are appended exactly as stored.
        auctionUrl = auctionUrl + "Brkid=" + brokerId + '&' + "ID=" + userId;
        DebugLog.log("WebAcution url == " + auctionUrl);
        webView.loadUrl(auctionUrl);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void openPage(final String url) {
        // Posting puts the load on the view's message queue, so a caller on another thread, such
        // as a script interface call, can still drive the view.
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(url);
            }
        });
    }

    @Override
    public void submitOrder(final String url) {
        webView.post(new Runnable() {
            @Override
            public void run() {

                // Installed before the load so a download from this URL passes through it; it
                // stays in place for later downloads in the same view.
                webView.setDownloadListener(new DownloadListener() {
                    @Override
                    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

                        // The dialog is shown and dismissed within this one callback, around
                        // starting the download task.
                        progressDialog.setMessage( "資料傳送中，請稍候...");
                        progressDialog.setCancelable(false);
                        progressDialog.show();;
                        try {
                            // Splitting on '/' and testing each part means a type such as
                            // application/pdf picks DownloadPDF, and any other type picks
                            // DownloadFile.
                            String[] mTy = mimetype.split("/");
                            boolean isPdf = false;
                            for (String mt : mTy) {
                                if (mt.equals("pdf")) {
                                    isPdf = true;
                                }
                            }
                            if (isPdf) {
                                new DownloadPDF(getContext(), activity).execute(new String[]{url, userAgent, contentDisposition});
                            } else {
                                new DownloadFile(getContext(), activity).execute(new String[]{url, userAgent, contentDisposition});
                            }
                        } catch (Exception e) {
                            Toast.makeText(getContext(), "檔案下載異常 : " + e.toString(), Toast.LENGTH_SHORT).show();
                        }
                        progressDialog.dismiss();
                    }
                });

                webView.loadUrl(url);

            }
        });

    }

    @Override
    public void submitCancel(final String callbackName) {
        // Builds the signer JSON from the certificate alone and passes it to the page's named
        // callback.
        String json = webView.buildSignerJson(getActivity(), certInfo);
        openPage(buildJsCall(json, callbackName));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void setParam(final String xml, final String callbackName) {

        // Signs the page-supplied XML with the loaded certificate and hands the resulting JSON to
        // the named callback.
        String json = webView.buildSignatureJson(getActivity(),certInfo, xml);
        openPage(buildJsCall(json, callbackName));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The subscriber is sticky, so registering first lets a pending AccountEvent set userId
        // right away; the current user's decoded id is used only when no event has set it.
        EventBus.getDefault().register(this);

        if (TextUtils.isEmpty(userId)) {
            userId = UserGroup.getInstance().getCurrentUser().getDecodedId();
        }
        // Loaded once per instance with the user id resolved above.
        if (certInfo == null) {
            certInfo = CertificateInfo.loadCertificate(getActivity(), ACCInfo.getInstance().getProductId(), userId);
        }
        // The broker code for the current product, later sent as the Brkid parameter.
        brokerId = ACCInfo.getInstance().getAuctionCode(ACCInfo.getInstance().getProductId());

        // Test mode turns on only when the setting is exactly "Y".
        if (settingProps.containsKey("WebAuction_TestMode") && settingProps.getProperty("WebAuction_TestMode").equals("Y")) {
            testMode = true;
        }

        // Used by interceptRequest while CommonInfo.showVolume is set.
        interceptor = new WebViewInterceptor(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        this.container = new LinearLayout(activity);
        this.container.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams containerLayout = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        this.container.setLayoutParams(containerLayout);

        View actionBarView = inflater.inflate(LayoutIds.trade_actionbar_normal, container, false);
        ((TextView) actionBarView.findViewWithTag("Text")).setText(ACCInfo.getInstance().getMessage("WEB_AUCTION_TITLE_TEXT"));
        Button leftButton = (Button) actionBarView.findViewWithTag("BtnLeft");
        leftButton.setText(this.layoutProps.getProperty("BACK", ""));
        leftButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramView) {
                // The action-bar back button walks the web history first and leaves the screen
                // only when no history remains.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    activity.onBackPressed();
                }
            }
        });
        Button rightButton = (Button) actionBarView.findViewWithTag("BtnRight");
        rightButton.setVisibility(View.INVISIBLE);

        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setBackgroundDrawable(null);
        getActionBar().setCustomView(actionBarView);

        webView = new SignWebView(this.activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        params.weight = 1;
        // Routes the web view's page callbacks, such as signing and interception, to this
        // fragment.
        webView.listener = this;
        // For example, release 13 gives the agent "Android Android13 inAPP".
        String ua = "Android Android" + Build.VERSION.RELEASE + " inAPP";
        webView.getSettings().setUserAgentString(ua);



        // Created before checkCertificate because a download can start as soon as the page loads;
        // the web view is added to the container only after the load has been started.
        progressDialog = new ProgressDialog(this.activity);
        checkCertificate();
        this.container.addView(webView, params);
        return this.container;
    }

    @Override
    public WebResourceResponse interceptRequest(WebView view, WebResourceRequest request) {
        // Returning null lets the web view fetch the request normally.
        if (CommonInfo.showVolume) {
            return interceptor.intercept(view, request);
        }
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The view is detached from its parent before it is destroyed, then dropped so nothing
        // later touches a destroyed view.
        if (this.webView != null) {

            if (this.container != null) {
                this.container.removeView(this.webView);
            }

            this.webView.removeAllViews();
            this.webView.destroy();
            this.webView = null;
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        // Unregistering stops the bus from holding this fragment and sending it further events.
        EventBus.getDefault().unregister(this);
        interceptor = null;
    }

    @Override
    public void goBack(String callback) {
        // Calls the page function with empty JSON, using the same argument layout as the signing
        // replies.
        openPage(buildJsCall("", callback));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Delivered on the main thread; being sticky, the last posted event also reaches a newly
     * registered fragment.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(AccountEvent event) {
        userId = event.getValue();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key leaves the screen at once, unlike the action-bar button, which
        // walks the history first.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            activity.onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
