/*
 * Shows one news item, a title plus a body, in a fragment whose action bar has back, zoom-out and
 * zoom-in buttons. onCreate reads the item and the saved zoom level. onCreateView builds the
 * action bar and a black container, and loadContent fills that container with either a WebView for
 * HTML or a text view. The zoom buttons resize the title and text views in steps of 4 dip and
 * persist the level under NEWS_FONT_SIZE, which is saved again when the view is destroyed. A
 * WebViewClient asks for a charge confirmation before following unmarked links while a carrier
 * type is set.
 */
package com.drateto.function;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.auth.CarrierSession;
import app.dialog.DialogHelper;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SqliteCacheUtil;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;

public class ZoomableNewsFragment extends BaseStockFragment {
    private final String contentKey = "L_MB_MTK_Content";
    private final boolean debugMode = false;

    private String functionName;
    private String newsContent;
    private String contentType;
    private String detailTitle;
    /**
     * Set when the user accepts the charge dialog, and cleared by the next navigation that reaches
     * shouldOverrideUrlLoading, so one acceptance covers one link.
     */
    private boolean chargeConfirmed;
    private WebView webView;

    private final String mimeType = "text/html";
    private final String encoding = "utf-8";
    private View rootView = null;
    private View actionBarView = null;

    private int baseFontSize;
    private int fontSize;
    private Boolean isTitle = false;
    /**
     * The font size in dip is baseFontSize + zoomLevel * zoomStep. The buttons keep zoomLevel
     * between -3 and 5, which gives sizes from 6 to 38 dip.
     */
    private int zoomLevel = 0;
    private int zoomStep = 4;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.layoutProperties = AppConfigHelper.getMessages(this.activity);
        this.stringProperties = AppConfigHelper.getConfig(this.activity);

        this.functionName = this.configBundle.getString("functionName");
        this.newsContent = this.configBundle.getString("newsContent");
        this.contentType = this.configBundle.getString("contentType");
        this.detailTitle = this.configBundle.getString("detailTitle");
        this.isTitle = this.configBundle.getBoolean("isTitle");

        // Example: a saved level of 2 gives 18 + 2 * 4 = 26 dip. With nothing saved, the size
        // stays at 18 and the level at 0.
        baseFontSize = 18;
        fontSize = baseFontSize;


        String fontSizeStr = SqliteCacheUtil.loadString(this.activity, "NEWS_FONT_SIZE");
        if(fontSizeStr != null) {
            // The saved text is parsed as it is, so the size follows whatever level was stored
            // last.
            this.zoomLevel = Integer.parseInt(fontSizeStr);
            this.fontSize = baseFontSize + this.zoomLevel * this.zoomStep;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View actionBarCustomLeft;

        // Stock index 3 uses a two-button layout whose buttons take their text from resources.
        // Every other value uses the zoom action bar with custom button widgets. Both paths tag
        // the buttons btnSmall and btnBig, and the tag is the only thing zoomClickListener checks.
        if (CommonInfo.stockIndex == 3) {
            this.actionBarView = inflater.inflate(LayoutRes.actionbar_normal_v2_two_button, container, false);
            actionBarCustomLeft = this.actionBarView.findViewById(ViewIds.left);
            actionBarCustomLeft.setBackgroundResource(DrawableRes.btn_back_2);

            TextView customTitleTextView = (TextView) this.actionBarView.findViewById(ViewIds.text);
            Button left = (Button) this.actionBarView.findViewById(ViewIds.button_left);
            Button right = (Button) this.actionBarView.findViewById(ViewIds.button_right);
            left.setTag("btnSmall");
            left.setText(ResourceIds.BtnZoomDown);
            right.setTag("btnBig");
            right.setText(ResourceIds.BtnZoomUp);
            left.setOnClickListener(zoomClickListener);
            right.setOnClickListener(zoomClickListener);
            customTitleTextView.setTextColor(Color.WHITE);
            customTitleTextView.setText(this.functionName);
        } else {
            this.actionBarView = inflater.inflate(LayoutRes.actionbar_style_zoom, container, false);

            actionBarCustomLeft = this.actionBarView.findViewById(ViewIds.actionbar_left);
            ((DratetoActionBarButton) actionBarCustomLeft).setText(layoutProperties.getProperty("BACK", ""));
            DratetoTextView customTitleTextView = (DratetoTextView) actionBarView.findViewById(ViewIds.actionbar_title);

            DratetoActionBarButton left = (DratetoActionBarButton) actionBarView.findViewById(ViewIds.actionbar_zoom_left);
            DratetoActionBarButton right = (DratetoActionBarButton) actionBarView.findViewById(ViewIds.actionbar_zoom_right);
            left.setTag("btnSmall");
            left.setText(this.activity.getResources().getString(ResourceIds.BtnZoomDown));
            right.setTag("btnBig");
            right.setText(this.activity.getResources().getString(ResourceIds.BtnZoomUp));
            left.setOnClickListener(zoomClickListener);
            right.setOnClickListener(zoomClickListener);

            customTitleTextView.setTextSize(DisplayUtil.scaledTextSize(this.activity, 20));
            customTitleTextView.setGravity(android.view.Gravity.CENTER);

            customTitleTextView.setTextSize(DisplayUtil.scaledTextSize(this.activity, 20));
            customTitleTextView.setGravity(android.view.Gravity.CENTER);

        }

        // Back pops this fragment off the parent fragment manager's back stack.
        actionBarCustomLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getParentFragmentManager().popBackStack();
            }
        });


        getActionBar().setDisplayOptions(16);
        getActionBar().setCustomView(this.actionBarView);

        // The container is cast to ViewGroup in loadContent and in onDestroy, so activity_empty
        // must inflate to a ViewGroup.
        this.rootView = inflater.inflate(LayoutRes.activity_empty, container, false);
        this.rootView.setBackgroundColor(Color.BLACK);

        // Needs the rootView field set just above, because loadContent adds the news layout into
        // it.
        loadContent();

        return this.rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the WebView from the container before clearing and destroying it. onDestroyView
        // normally runs first and already sets webView to null, so this block acts only when that
        // has not happened.
        if (this.webView != null) {
            if(this.rootView != null) {
                ((ViewGroup) this.rootView).removeView(this.webView);
            }

            this.webView.removeAllViews();
            this.webView.clearHistory();
            this.webView.clearCache(true);
            this.webView.destroy();
            this.webView = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Persists the current level as text, in the same format that onCreate parses.
        SqliteCacheUtil.saveString(this.activity, "NEWS_FONT_SIZE", Integer.toString(this.zoomLevel));
        if (this.webView != null) {
            this.webView.destroy();
            this.webView = null;
        }
    }

    /**
     * Finds the title and content views through the activity, so they must be attached when the
     * click happens. Only those two TextViews are resized, not the HTML in the WebView.
     */
    private View.OnClickListener zoomClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            String tag = (String) v.getTag();
            if (tag.equals("btnBig")) {
                // The check zoomLevel + 1 < 6 caps the level at 5, which is 18 + 20 = 38 dip. Any
                // press beyond that does nothing.
                if (zoomLevel + 1 < 6) {
                    zoomLevel++;
                    fontSize = baseFontSize + (zoomLevel) * zoomStep;
                    TextView tvTitle = (TextView) activity.findViewById(ViewIds.news_details_title);
                    TextView tvContent = (TextView) activity.findViewById(ViewIds.news_details_content);
                    tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
                    tvContent.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);

                    SqliteCacheUtil.saveString(ZoomableNewsFragment.this.activity, "NEWS_FONT_SIZE", Integer.toString(zoomLevel));
                }
            } else if (tag.equals("btnSmall")) {
                // The check zoomLevel - 1 > -4 stops at -3, which is 18 - 12 = 6 dip.
                if (zoomLevel - 1 > -4) {
                    zoomLevel--;
                    fontSize = baseFontSize + (zoomLevel) * zoomStep;
                    TextView tvTitle = (TextView) activity.findViewById(ViewIds.news_details_title);
                    TextView tvContent = (TextView) activity.findViewById(ViewIds.news_details_content);
                    tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
                    tvContent.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);

                    SqliteCacheUtil.saveString(ZoomableNewsFragment.this.activity, "NEWS_FONT_SIZE", Integer.toString(zoomLevel));
                }
            }
        }
    };



    /**
     * Inflates the news layout without a parent and adds it to the container, filling both
     * dimensions. The local rootView shadows the field, and the field is the container it is added
     * to. Both text views get the current fontSize before any content is set.
     */
    public void loadContent() {
        View rootView = activity.getLayoutInflater().inflate(LayoutRes.news_details, null);

        TextView tv = (TextView) rootView.findViewById(ViewIds.news_details_title);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, this.fontSize);
        tv.setText(this.detailTitle);
        // tv is reused for the content view, which the plain-text branch fills.
        tv = (TextView) rootView.findViewById(ViewIds.news_details_content);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, this.fontSize);

        this.webView = (WebView) rootView.findViewById(ViewIds.news_detail_html);
        // contentType comes from the config bundle; unless it is "W", the plain-text branch runs.
        if(this.contentType != null && this.contentType.equals("W")) {
            this.webView.setVisibility(View.VISIBLE);
            this.webView.setWebViewClient(new ContentWebViewClient());
            this.webView.getSettings().setJavaScriptEnabled(true);
            this.webView.getSettings().setBuiltInZoomControls(true);
            // Build.VERSION.SDK holds the API level as a string. The wide viewport is turned on
            // only when that level is above 8.
            if (Integer.parseInt(android.os.Build.VERSION.SDK) > 8) {
                this.webView.getSettings().setUseWideViewPort(true);
            }
            this.webView.clearCache(true);
            this.webView.clearHistory();

            this.webView.requestFocus();
            // The body string is rendered as HTML in UTF-8, with about:blank as the base URL.
            this.webView.loadDataWithBaseURL("about:blank", this.newsContent, "text/html", "utf-8", null);
        } else {
            rootView.findViewById(ViewIds.news_details_scroll).setVisibility(View.VISIBLE);
            tv.setText(this.newsContent);
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        ((ViewGroup) this.rootView).addView(rootView, params);
    }

    private class ContentWebViewClient extends WebViewClient {
        /**
         * Returns the text after the first "free;", so "abcfree;page.html" becomes "page.html". A
         * URL without the marker comes back unchanged.
         */
        private String stripFreePrefix(String url) {
            if(hasFreeMarker(url) == true) {
                int pos = url.indexOf("free;");
                url = url.substring(pos + "free;".length());
            }
            return url;
        }

        /**
         * The URL must be longer than the five-character marker and contain it somewhere, so the
         * marker on its own does not count.
         */
        private boolean hasFreeMarker(String url) {
            return url.length() > "free;".length() && url.indexOf("free;") > -1;
        }

        // Links without the "free;" marker ask for confirmation once while a carrier type is set;
        // marked links are loaded with the marker removed.
        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            boolean result = false;
            // The charge check applies to URLs longer than five characters that have no marker,
            // while CarrierSession reports a non-zero carrier type.
            if(url.length() > "free;".length() && (url.indexOf("free;") < 0) && (CarrierSession.getCarrierType() != 0)) {
                if(ZoomableNewsFragment.this.chargeConfirmed == false) {
                    // First unmarked link: show the confirm dialog and return true so the WebView
                    // does not load it. OK sets the flag and loads the URL. Cancel only dismisses
                    // the dialog.
                    DialogHelper.showConfirmDialog(ZoomableNewsFragment.this.activity, android.R.drawable.ic_dialog_alert, ZoomableNewsFragment.this.layoutProperties.getProperty("MSG_NOTIFICATION"),
                            ZoomableNewsFragment.this.layoutProperties.getProperty("TO_SAY_CHARGE"),
                            ZoomableNewsFragment.this.layoutProperties.getProperty("OK"),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ZoomableNewsFragment.this.chargeConfirmed = true;
                                    view.loadUrl(stripFreePrefix(url));
                                }
                            },
                            ZoomableNewsFragment.this.layoutProperties.getProperty("CANCEL"),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();

                                }
                            }).show();
                    result = true;
                } else {
                    if(hasFreeMarker(url) == true) {
                        view.loadUrl(stripFreePrefix(url));
                    }
                    // A link that arrives after confirmation goes through because false is
                    // returned. The flag is reset so that the following link asks again.
                    ZoomableNewsFragment.this.chargeConfirmed = false;
                }
            } else {
                if(hasFreeMarker(url) == true) {
                    view.loadUrl(stripFreePrefix(url));
                    result = true;
                }
                // Returning false lets the WebView load the original URL. For marked URLs the
                // stripped URL has already been requested, so true is returned instead.
                ZoomableNewsFragment.this.chargeConfirmed = false;
            }
            return result;
        }
    }
}
