/*
 * Shows a configured web page, reached by GET or by POST, inside a DratetoWebView that has a
 * script bridge, file-upload support and its own link routing. onAttach reads the URL, title and
 * POST body from the fragment config. onCreateView sets up the action bar and then has
 * createWebView build the view, attach the clients and bridge, and start the load.
 * InterceptingWebViewClient routes each navigation: phone links, stock links, links the view
 * handles itself, other hosts, and same-host pages. FileChooserChromeClient opens the system
 * picker, and onActivityResult hands the chosen file back through the pending callback. Protected
 * hooks let subclasses replace the action-bar layout, the encoding and the link overrides.
 */
package com.drateto.trade.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.settings.LayoutIds;

import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.widget.DratetoWebBridge;
import com.drateto.securities.widget.DratetoWebView;
import com.drateto.securities.widget.DratetoWebViewExt;
import com.drateto.trade.account.BaseFragment;
import com.drateto.trade.widget.WebViewInterceptor;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.DeviceConfig;
import com.drateto.variable.utility.DisplayUtil;

import java.util.ArrayList;

import org.apache.http.util.EncodingUtils;

public class WebPageFragment extends BaseFragment {

    protected DratetoWebView webView;
    protected View actionBarView;
    private TextView titleView;
    private LinearLayout container;
    /**
     * Both are filled from the config in onAttach; getUrl also serves as the base host in
     * isSameHost.
     */
    private String url, title;
    private boolean usePostMethod;
    private String postData;
    private FileChooserChromeClient chromeClient;
    /**
     * The upload request still waiting for an answer from the page. At most one is held, and it is
     * cleared once answered.
     */
    private ValueCallback<Uri[]> filePathCallback;

    @Override
    public void onResume() {
        super.onResume();
        // Back is consumed only while history exists. Both the down and the up events are
        // swallowed, but navigation happens on the up event only, so one press goes back one page.
        getView().setFocusableInTouchMode(true);
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && WebPageFragment.this.webView.canGoBack()) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        WebPageFragment.this.webView.goBack();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Subclasses override this to use a different action-bar layout; initActionBarViews still
     * looks for the Text, BtnLeft and BtnRight tags in the result.
     */
    protected View inflateActionBar(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(LayoutIds.trade_actionbar_normal, container, false);
    }

    /**
     * Passed as the charset name to EncodingUtils.getBytes when createWebView converts the POST
     * body; subclasses may override it.
     */
    public String getEncoding(){
        return "base64";
    }

    public String getPostData(){
        return postData;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A successful pick is passed on as a one-element array; any other result sends an empty
        // array. In both cases the callback is cleared so it is answered only once.
        if (requestCode == FILE_CHOOSER_RESULT_CODE) {

            if (resultCode == Activity.RESULT_OK) {
                Uri uri = data.getData();
                Uri[] uris = new Uri[1];
                uris[0] = uri;
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(uris);
                    filePathCallback = null;
                }
            } else if (filePathCallback != null) {
                filePathCallback.onReceiveValue(new Uri[]{});
                filePathCallback = null;
            }
        }
    }

    private class FileChooserChromeClient extends WebChromeClient {

        @Override
        public boolean onCreateWindow(WebView webview, boolean isDialog, boolean isUserGesture, Message resultMsg) {

            // Window creation is delegated to the custom web view with this client passed along.
            return webView.handleCreateWindow(this, webview, isDialog, isUserGesture, resultMsg);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {

            // A new chooser request while one is still pending answers the old one with null
            // first, so no callback is left unanswered.
            if (WebPageFragment.this.filePathCallback != null) {
                WebPageFragment.this.filePathCallback.onReceiveValue(null);
                WebPageFragment.this.filePathCallback = null;
            }

            WebPageFragment.this.filePathCallback = filePathCallback;
            StringBuilder fileTypes = new StringBuilder();

            String[] accept = fileChooserParams.getAcceptTypes();

            if (accept.length > 0) {
                // 對於 input 有指定 accept 的欄位，限制使用者只能選取要求的檔案，否則開放全部
                for (String aAccept : accept) {
                    if (TextUtils.isEmpty(aAccept)) {
                        continue;
                    }
                    fileTypes.append(aAccept);
                    fileTypes.append(';');
                }
            }

            String mimeType;

            if (fileTypes.length() > 0) {
                mimeType = fileTypes.toString();
                mimeType = mimeType.substring(0, mimeType.length() - 1);
            } else {
                // With no usable accept type, any file may be chosen.
                mimeType = "*/*";
            }

            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            String[] mimeTypes = mimeType.split(";");
            if (mimeTypes.length > 1) {
                i.setType("*/*");
                i.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
            } else {
                i.setType(mimeType);
            }

            Intent chooser = new Intent(Intent.ACTION_CHOOSER);
            chooser.putExtra(Intent.EXTRA_INTENT, i);
            chooser.putExtra(Intent.EXTRA_TITLE, "請選擇上傳的照片:");

            // Started on the host activity, so the result reaches the activity first and is
            // matched here by FILE_CHOOSER_RESULT_CODE.
            WebPageFragment.this.activity.startActivityForResult(chooser, FILE_CHOOSER_RESULT_CODE);
            return true;
        }
    }

    private static final int FILE_CHOOSER_RESULT_CODE = 998;

    public String getUrl() {
        return url;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The POST body defaults to an empty string. usePostMethod is true when the config flag is
        // set or the body is non-empty.
        this.url = config.getString("webviewrul");
        this.title = config.getString("webviewtitle");
        this.postData = config.getString("postData", "");
        this.usePostMethod = config.getBoolean("UsePostMethod") || !TextUtils.isEmpty(this.postData);
    }

    /**
     * Shows the support action bar with a custom view, resets the shared function state and hides
     * its menu. It then inflates through the overridable inflateActionBar and fills the views in
     * through initActionBarViews.
     */
    protected ActionBar setupActionBar(LayoutInflater inflator, ViewGroup container) {
        ActionBar actionBar = ((AppCompatActivity) this.activity).getSupportActionBar();
        actionBar.show();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setBackgroundDrawable(null);
        actionBar.setShowHideAnimationEnabled(false);
        this.function.resetState();
        this.function.setMenuVisible(false);
        this.function.updateView();
        this.actionBarView = inflateActionBar(inflator, container);
        this.initActionBarViews(this.actionBarView);
        actionBar.setCustomView(this.actionBarView);
        return actionBar;
    }

    protected DratetoWebView createWebView(Context context, String url, String postData) {
        DratetoWebView webView = new DratetoWebView(context);
        webView.setWebViewClient(new InterceptingWebViewClient());
        chromeClient = new FileChooserChromeClient();
        webView.setWebChromeClient(chromeClient);

        // The script bridge, exposed to the page as "external", is added only when a first user
        // exists, and it carries that user's decoded id.
        if (UserGroup.getInstance().getUserAt(0) != null) {
            String userId = UserGroup.getInstance().getUserAt(0).getDecodedId();
            DratetoWebBridge bridge = new WebViewBridge(this.getActivity(), webView);
            webView.addJavascriptInterface(new DratetoWebViewExt.JsBridge(this.getActivity(), userId, bridge), "external");
        }

        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setAllowFileAccess(true);
        String encoding = getEncoding();

        // A non-empty body is POSTed as bytes from getEncoding; otherwise the URL is loaded with
        // GET.
        if (!TextUtils.isEmpty(postData))
            webView.postUrl(url, EncodingUtils.getBytes(postData, encoding));
        else
        webView.loadUrl(url);
        return webView;
    }

    /**
     * A subclass returning true claims the URL before any other routing rule is tried.
     */
    protected boolean shouldOverrideLoad(WebView view, String url){
        return false;
    }

    /** The script bridge of a trade web page (also the account pages' one). */
    public static class WebViewBridge extends DratetoWebBridge {
        public WebViewBridge(Context context, WebView webView) {
            super(context, webView);
        }

        @Override
        public String getAppVersion() {
            return CommonInfo.getDeviceId();
        }

        /**
         * Each override below that casts webView needs the bridge's view to be a
         * DratetoWebViewExt, or the cast throws.
         */
        @Override
        public void onConfirm(String title, boolean isError) {
            if (isError) {
                ((DratetoWebViewExt) webView).onSslErrorMessage(title);
            } else {
                ((DratetoWebViewExt) webView).onNotice(title);
            }
        }

        @Override
        public void dispatchSendTo(String op, String data, String full) {
            ((DratetoWebViewExt) webView).onDataSent(op, data, full);
        }

        @Override
        public String getExtra2Json(String key) {
            return ((DratetoWebViewExt) webView).getExternalParam(key);
        }

        @Override
        public String getExtraJson() {
            return ((DratetoWebViewExt) webView).getExtra();
        }

        @Override
        public long getServerTime2() {
            return ((DratetoWebViewExt) webView).getServerTime();
        }

        @Override
        public String getSavedPassword(UserInfo userInfo) {
            return ((DratetoWebViewExt) webView).getUserSite(userInfo);
        }

        @Override
        public void onEvent(String type, String event) {
            ((DratetoWebViewExt) webView).onSecurityCall(type, event);
        }

        @Override
        public void onFilterChanged(boolean enable) {
            ((DratetoWebViewExt) webView).onLoadingState(enable);
        }

        @Override
        public void openView(String viewName, String title, String params) {
        }

        @Override
        public String getStoreVersion() {
            return CommonInfo.getServerUrl();
        }

        @Override
        public void showError(String title) {
            ((DratetoWebViewExt) webView).onSiteChanged(title);
        }

        @Override
        public String getProductName() {
            // getContext2 is defined outside this class; its package name is returned as the
            // product name.
            return getContext2().getPackageName();
        }

        @Override
        public String getHardwareId() {
            return DeviceConfig.setting11;
        }
    }

    /**
     * Binds the title and the back button by tag and hides the right button. The title is fitted
     * into half the screen width less 30 dp, with 16 dp as the last size argument. For example, on
     * a 1080 px screen where 30 dp is 90 px, the width limit is 540 - 90 = 450 px.
     */
    protected void initActionBarViews(View actionBarView) {
        this.titleView = (TextView) actionBarView.findViewWithTag("Text");
        this.titleView.setText(this.title);
        Button leftButton = (Button) actionBarView.findViewWithTag("BtnLeft");
        leftButton.setText(this.layoutProps.getProperty("BACK", ""));
        leftButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramView) {
                // The action-bar back button leaves the screen directly; only the hardware back
                // key walks the web history.
                WebPageFragment.this.activity.onBackPressed();
            }
        });
        Button rightButton = (Button) actionBarView.findViewWithTag("BtnRight");
        rightButton.setVisibility(View.INVISIBLE);

        int size = (int) (DisplayUtil.getScreenWidth(this.activity) / 2.0F);
        DisplayUtil.fitTextSize(titleView, this.title, size - DisplayUtil.dpToPx(this.activity, 30), DisplayUtil.dpToPx(this.activity, 16));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The action bar is set up before the view is built. createWebView reads getUrl and
        // getPostData, so subclasses that override those change what loads.
        this.setupActionBar(inflater, container);
        this.container = new LinearLayout(this.activity);
        this.container.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        this.container.setLayoutParams(params);
        this.webView = createWebView(this.activity, this.getUrl(), this.getPostData());
        // Height 0 with weight 1 makes the web view fill the space left in the vertical container.
        params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                0, 1.0f);
        this.container.addView(this.webView, params);
        return this.container;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.webView != null) {

            if (this.container != null) {
                this.container.removeView(this.webView);
            }

            this.webView.removeAllViews();
            this.webView.destroy();
            this.webView = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only ACTION_DOWN is handled here; the up event goes to the superclass.
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return super.onKeyDown(keyCode, event);
        }

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (this.webView.canGoBack()) {
                    this.webView.goBack();
                    return true;
                } else {
                    return super.onKeyDown(keyCode, event);
                }
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    private class InterceptingWebViewClient extends WebViewClient {

        /**
         * Compares the target host with the host of getUrl, ignoring letter case. An empty base or
         * a base without a host returns false, which makes every http link count as another host.
         */
        private boolean isSameHost(String target) {
            String base = WebPageFragment.this.getUrl();
            if (TextUtils.isEmpty(base)) {
                return false;
            }
            String host = Uri.parse(base).getHost();
            return host != null && host.equalsIgnoreCase(Uri.parse(target).getHost());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Order matters: the subclass hook, then tel:, then stock links, then the view's own
            // handleUrl, then other hosts, and last an in-view load. Every path reports the URL as
            // handled, so the web view never navigates by itself.
            if (shouldOverrideLoad(view, url))
                return true;

            else if (url.startsWith("tel:")){
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                WebPageFragment.this.getActivity().startActivity(intent);
            } else if (url.startsWith("http") && url.toLowerCase().contains("stockdog")) {

                // Drops everything before $STOCK and strips "$STOCK(" and every ')'. For example,
                // .../$STOCK(2330) yields code 2330, which opens the native StockDetail screen
                // with a one-item list at position 0. A stockdog link without $STOCK loads in this
                // view.
                int start = url.indexOf("$STOCK");
                if (start != -1) {

                    url = url.substring(start);
                    url = url.replace("$STOCK(", "");
                    url = url.replace(")", "");
                    STKItem item = new STKItem();
                    item.itemCode = url;
                    Bundle path = new Bundle();
                    Bundle config = new Bundle();
                    ArrayList<STKItem> stockList = new ArrayList<>();
                    stockList.add(item);
                    path.putString("FunctionType", "EventManager");
                    path.putString("FunctionEvent", "StockDetail");
                    config.putParcelableArrayList("ItemSet", stockList);
                    config.putInt("ItemPosition", 0);
                    path.putBundle("Config", config);
                    WebPageFragment.this.function.loadState(path);
                } else {
                    view.loadUrl(url);
                }
            } else if (((DratetoWebView) view).handleUrl(url)) {
                return true;
            } else if (url.startsWith("http") && !isSameHost(url)) {
                WebPageFragment.this.getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            } else {
                view.loadUrl(url);
                return true;
            }

            return true;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // A fresh interceptor is made for each request while showVolume is set. A null
            // response falls back to the default behaviour, which fetches the request normally.
            if (CommonInfo.showVolume) {
                WebViewInterceptor interceptor = new WebViewInterceptor(activity);
                interceptor.setWebView(webView);
                WebResourceResponse response = interceptor.intercept(view, request);
                if (response != null) {
                    return response;
                }
            }
            return super.shouldInterceptRequest(view, request);
        }
    }
}
