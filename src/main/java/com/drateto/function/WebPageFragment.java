/*
 * Shows a web page or a block of HTML under a custom action bar with a back button. onAttach reads
 * the URL, title and HTML from configBundle. onCreateView builds a vertical container, installs
 * the action bar, creates a DratetoWebView, and loads the HTML through loadHtml when it is
 * non-empty, otherwise the URL. The action bar's back button and onKeyDown both clear
 * SettingsStore.inWebPage and call functionHost.goBack, while onResume makes the hardware back key
 * step back through web history. onDestroy detaches and destroys the web view.
 */
package com.drateto.function;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.events.SettingsStore;
import app.navigation.StockAppUtils;
import com.drateto.variable.object.CommonInfo;
import com.drateto.widget.DratetoWebView;

public class WebPageFragment extends BaseStockFragment {
    private DratetoWebView webView;
    private String url;
    private String title;
    private String html;
    private LinearLayout container;
    private TextView titleView;

    /**
     * Returning false lets the WebView load each clicked link itself instead of handing it to
     * another app.
     */
    private class WebClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return false;
        }
    }

    /**
     * Only passes progress on to the base class.
     */
    private class ChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }
    }

    /**
     * Wraps an HTML fragment in html and body tags when they are missing, then loads it with the
     * app's files directory as base URL so that relative paths resolve there. Example: "<p>Hi</p>"
     * becomes "<html><body><p>Hi</p></body></html>". hasHead marks that the html wrapper was
     * added. Only the listed spellings count as present, and null input loads nothing.
     */
    private void loadHtml(String html) {
        boolean hasHead = false, hasBody = false;

        if (html != null) {
            StringBuffer htmlSB = new StringBuffer();

            if (html.contains("<html>") || html.contains("<Html") || html.contains("<HTML>")) {
            } else {
                htmlSB.append("<html>");
                hasHead = true;
            }

            if (html.contains("<body>") || html.contains("<Body") || html.contains("<BODY>")) {
            } else {
                htmlSB.append("<body>");
                hasBody = true;
            }

            htmlSB.append(html);

            // Closing tags go in reverse order of the opening ones: body before html.
            if (hasBody) {
                htmlSB.append("</body>");
            }

            if (hasHead) {
                htmlSB.append("</html>");
            }

            String path = activity.getFilesDir().getPath() + "/";
            webView.loadDataWithBaseURL("file://" + path,
                    htmlSB.toString(), "text/html", "utf-8", null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The view must be focusable in touch mode to receive key events through this listener.
        getView().setFocusableInTouchMode(true);
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        // Steps back in web history on key release only. Every back event, down or
                        // up, returns true and is consumed here, even when there is no history.
                        if (event.getAction() == KeyEvent.ACTION_UP && webView.canGoBack()) {
                            webView.goBack();
                        }
                        return true;
                    default:
                        return false;
                }
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The keys webviewrul, webviewtitle and webviewhtml must match those the caller put in
        // configBundle.
        url = configBundle.getString("webviewrul");
        title = configBundle.getString("webviewtitle");
        html = configBundle.getString("webviewhtml");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.container = new LinearLayout(activity);
        this.container.setOrientation(LinearLayout.VERTICAL);
        // -1, -1 is MATCH_PARENT for both width and height.
        this.container.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));

        View actionBar = inflater.inflate(R.layout.actionbar_normal, container, false);

        if (CommonInfo.uiVersion == 3) {
            // For uiVersion 3 the v3 layout replaces the bar inflated above.
            actionBar = inflater.inflate(R.layout.actionbar_normal_v3, container, false);
        }

        TextView txtTitle = (TextView) actionBar.findViewWithTag("Text");
        titleView = txtTitle;
        titleView.setText(this.title);

        Button btn = (Button) actionBar.findViewWithTag("BtnLeft");
        btn.setText(this.layoutProperties.getProperty("BACK", ""));
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The inWebPage flag is cleared before going back, here and in onKeyDown.
                SettingsStore.inWebPage = false;
                functionHost.goBack();
            }
        });

        btn = (Button) actionBar.findViewWithTag("BtnRight");
        btn.setVisibility(View.INVISIBLE);

        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setBackgroundDrawable(null);
        getActionBar().setCustomView(actionBar);

        webView = new DratetoWebView(activity);
        webView.setWebViewClient(new WebClient());
        webView.setWebChromeClient(new ChromeClient());

        // Non-empty html takes precedence over url.
        if (!TextUtils.isEmpty(html)) {
            loadHtml(html);
        } else {
            webView.loadUrl(url);
        }

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -1);
        // Weight 1 lets the web view fill the space left in the vertical container.
        lp.weight = 1;
        this.container.addView(webView, lp);
        return this.container;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both references are checked and container is nulled afterwards, so the teardown runs at
        // most once. The web view is removed from its parent before it is destroyed.
        if (webView != null && this.container != null) {
            this.container.removeView(webView);
            webView.removeAllViews();
            webView.destroy();
            this.container = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 4 is KeyEvent.KEYCODE_BACK; any other key goes to the base class.
        if (keyCode == 4) {
            SettingsStore.inWebPage = false;
            functionHost.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
