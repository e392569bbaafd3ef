/*
 * Hosts a web view for one channel, set up from the fragment's config bundle. onCreate parses the
 * "code" entry into the channel code and two flags. onCreateView builds the web view once per view
 * lifetime and loads its start page. onViewCreated then either shows a custom action bar with a
 * back button and title or hides the bar. The anonymous TradeWebView reads channelCode and
 * includeExtra from this fragment on every call, and onDestroyView drops the cached views so the
 * next onCreateView rebuilds them.
 */
package com.drateto.trade.view;

import com.drateto.function.DrawableRes;
import app.settings.LayoutIds;
import com.drateto.function.ViewIds;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.securities.object.UserGroup;
import com.drateto.securities.widget.DratetoWebViewExt;
import com.drateto.trade.account.BaseFragment;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;

public class BaseWebViewFragment extends BaseFragment {
    /**
     * Created in onCreateView and set to null in onDestroyView; onActivityResult forwards file
     * chooser results to it.
     */
    protected DratetoWebViewExt webView;

    /**
     * Kept from onCreateView so that onViewCreated can pass it to createActionBarView as the
     * parent for inflation.
     */
    private ViewGroup container;

    protected String channelCode;
    protected String title;
    private STKItem stkItem;

    protected View rootView;
    protected View backButton;

    /**
     * Both flags default to true in onCreate and change only through the "@" parts of the "code"
     * entry.
     */
    protected boolean actionBarEnabled;
    protected boolean includeExtra;

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (this.actionBarEnabled) {
            this.createActionBarView(LayoutInflater.from(this.activity), this.container);
        } else {
            this.getActionBar().hide();
        }
    }

    /**
     * Subclasses can override this to supply their own web view; getPrevious always returns null
     * here.
     */
    protected DratetoWebViewExt createWebView() {
        // Channel and extra are read on each call, so they reflect the values parsed in
        // onCreate.
        return new TradeWebView(this, true) {
            @Override
            public String getChannel() {
                return BaseWebViewFragment.this.channelCode;
            }

            @Override
            public String getExtra() {
                // With includeExtra off, the web view gets an empty string instead of the user
                // group's extra info.
                String result = "";
                if (BaseWebViewFragment.this.includeExtra) {
                    result = UserGroup.getInstance().getExtraInfo().toString();
                }
                return result;
            }

            @Override
            public Object getPrevious() {
                return null;
            }

            @Override
            protected WebResourceResponse interceptRequest(WebView view, WebResourceRequest request) {
                // When the global intercept switch is off, this returns null without consulting
                // either the interceptor or the parent class.
                if (CommonInfo.interceptRequest) {
                    // The interceptor is pointed at the fragment's current web view on each
                    // request; a non-null response from it wins, otherwise the parent class
                    // decides.
                    this.requestInterceptor.setWebView(BaseWebViewFragment.this.webView);
                    final WebResourceResponse response = this.requestInterceptor.intercept(view, request);
                    if (response != null) {
                        return response;
                    }
                    return super.interceptRequest(view, request);
                } else {
                    return null;
                }
            }
        };
    }

    /**
     * Stores the action bar in the actionBar field and installs the inflated view as its custom
     * view; onViewCreated ignores the returned view.
     */
    protected View createActionBarView(final LayoutInflater inflater, final ViewGroup container) {
        (this.actionBar = this.getActionBar()).setDisplayShowCustomEnabled(true);
        this.actionBar.show();
        this.actionBar.setDisplayShowHomeEnabled(false);
        this.actionBar.setBackgroundDrawable(null);
        this.actionBar.setShowHideAnimationEnabled(false);
        final View view = inflater.inflate(LayoutIds.trade_actionbar_normal, container, false);
        this.backButton = view.findViewWithTag("BtnLeft");
        // The instanceof check guards only the text change; the calls below use backButton without
        // a null check.
        if (this.backButton instanceof Button) {
            ((Button)this.backButton).setText(this.layoutProps.getProperty("BACK", ""));
        }
        if (CommonInfo.deviceType == 0) {
            this.backButton.setBackgroundResource(DrawableRes.phn_btn_selector_transparent);
        }
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                BaseWebViewFragment.this.getFragmentManager().popBackStack();
            }
        });
        final Button rightButton = (Button)view.findViewWithTag("BtnRight");
        // 4 is View.INVISIBLE, so the right button is not shown but still takes up its space in
        // the layout.
        rightButton.setVisibility(4);
        final TextView textView = (TextView)view.findViewWithTag("Text");
        // -1 is 0xFFFFFFFF, opaque white.
        textView.setTextColor(-1);
        textView.setText(this.title);
        this.actionBar.setCustomView(view);
        return view;
    }

    /**
     * Empty hook, called after the Features props are applied and before the first loadStartPage,
     * so an override can adjust the web view before anything loads.
     */
    protected void configureWebView() {
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        this.webView.onFileChooserResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The defaults below are reset on every onCreate, before the "code" entry can override
        // them.
        final String channel = this.config.getString("code", "");
        this.title = this.config.getString("name", "\u52b5\u5546\u529f\u80fd");
        this.stkItem = (STKItem)this.config.getParcelable("stkitem");
        this.channelCode = "";
        this.actionBarEnabled = true;
        this.includeExtra = true;
        // code format: channel@showActionBar(Y/N)@includeExtra(Y/N)
        if (!TextUtils.isEmpty(channel)) {
            // Example: "abc@N" gives channelCode "abc", actionBarEnabled false, and includeExtra
            // still true. "abc@@n" gives items ["abc", "", "n"]; the empty second part leaves the
            // action bar on and includeExtra becomes false. String.split drops trailing empty
            // parts, so "abc@" gives only ["abc"].
            final String[] items = channel.split("@");
            this.channelCode = items[0];
            if (items.length > 1 && !TextUtils.isEmpty(items[1])) {
                // Any non-empty value other than "Y" or "y" turns the flag off, so "x" behaves
                // like "N".
                this.actionBarEnabled = items[1].equalsIgnoreCase("Y");
            }
            if (items.length > 2 && !TextUtils.isEmpty(items[2])) {
                this.includeExtra = items[2].equalsIgnoreCase("Y");
            }
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        this.container = container;
        // While rootView is cached, the same web view is reused and the start page is not loaded
        // again.
        if (this.rootView == null) {
            // Inflated without a parent; the web view's layout params come from the addView call
            // below.
            this.rootView = inflater.inflate(LayoutIds.drateto_channel_webview, null);
            final ViewGroup content = (ViewGroup)this.rootView.findViewById(ViewIds.content);
            this.webView = this.createWebView();
            final String props = this.config.getString("Features", "");
            if (!TextUtils.isEmpty(props)) {
                this.webView.setWvprops(props);
            }
            this.configureWebView();
            this.webView.loadStartPage(true);
            // -1 is MATCH_PARENT in both directions, and weight 1 makes the web view take the
            // content layout's remaining space.
            final LinearLayout.LayoutParams wvlp = new LinearLayout.LayoutParams(-1, -1);
            wvlp.weight = 1.0f;
            content.addView(this.webView, wvlp);
        }
        // Runs even when the cached root view is reused, so the menu is hidden each time the view
        // is created.
        this.function.setMenuVisible(false);
        return this.rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing rootView makes the next onCreateView inflate a new layout and create a new web
        // view.
        this.rootView = null;
        this.webView = null;
        this.backButton = null;
    }
}
