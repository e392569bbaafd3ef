/*
 * Shows one news item picked from a table of rows passed in the fragment arguments, fetches its
 * body over the "S" connection, and lets the user step through neighbouring rows and change the
 * text size. When a response succeeds, requestNewsContent stores the decoded text in newsBody and
 * posts message 4096 to uiHandler, which renders it. The fragment has two layouts chosen by
 * CommonInfo.stockIndex. When it is 3, a WebView loads news_content.htm from the app files
 * directory, and NewsBodyWebViewClient then passes title, time, body and size to the page's execjs
 * function. Otherwise, header TextViews are shown above either a WebView built from CSS plus body
 * HTML or a plain TextView. onCreate must run before onCreateView because both layouts index
 * newsRows with newsIndex.
 */
package com.drateto.function;

import app.resources3.DimenRes;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.dialog.DialogHelper;
import app.navigation.StockAppUtils;
import app.net.Listener;
import app.net.NetworkManager;
import app.net.Record;
import app.net.TelegramResponse;
import app.plugin.PluginRegistry;
import app.prefs2.EncryptedPreferences;
import app.telegram.QueryBuilder;

import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.SqliteCacheUtil;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.BottomWarrantDialog;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.NewsDetailWebView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsDetailFragment extends BaseStockFragment implements UrlWebViewClient.WebActionListener {

    /**
     * Static switch for every Log.d call in this class; while it is false, nothing is logged.
     */
    private static boolean debugLog = false;
    private final String logTag = "FinanceNewsDetail";

    /**
     * Rows parsed from the "rawData" argument. Column 0 is a timestamp cut by fixed substrings as
     * yyyyMMddHHmm, column 1 is the news id sent in the query and returned to the target fragment,
     * and column 4 is the title.
     */
    private String[][] newsRows;
    /**
     * Position of the shown row in newsRows. The navigation code disables or hides its buttons at
     * index 0 and at length - 1.
     */
    private int newsIndex;
    /**
     * Decoded body of the current row. It is null until the first successful response and is read
     * by loadContent, buildBodyJson and the share button.
     */
    private String newsBody;
    private JSONObject bodyJson;
    /**
     * Holds the last font-size command sent to the stage-3 page.
     */
    private JSONObject fontSizeJson;

    private View contentView;

    private TextView dateText;
    private TextView pageText;
    private TextView titleText;
    private TextView plainContentText;
    private UrlWebViewClient urlClient;
    private NewsDetailWebView newsWebView;
    private List<TextView> textViews;
    private View actionBarTitle;
    private View zoomInButton;
    private View zoomOutButton;
    private View pageUpButton;
    private View pageDownButton;
    private ImageButton webLeftButton;
    private ImageButton webRightButton;
    private ImageButton stage3ZoomButton;
    private ImageButton stage3ShareButton;

    /**
     * Offset in dip added to the base text sizes of the regular layout. It moves in steps of 2, is
     * persisted under NEWS_FONT_SIZE, and is restored in onCreateView.
     */
    private int fontZoomLevel = 0;
    /**
     * Bounds read from config, with defaults 10 and -10. The zoom buttons are disabled only when
     * the level equals a bound exactly. Starting from 0 in steps of 2, the default bounds are
     * reached after five taps.
     */
    private int maxZoomLevel;
    private int minZoomLevel;

    private String[] functionIds;

    protected final String mimeType = "text/html";
    protected final String encoding = "utf-8";

    /**
     * WebView default font size for the regular layout. onCreateView replaces the initial 3 with
     * the WebView's own default plus fontZoomLevel, and the zoom listeners then move it by the
     * same 2 as fontZoomLevel.
     */
    private int defaultFontSize=3;
    /**
     * Stage-3 text size level, cycling from 1 to 5. It defaults to 3 and is persisted as
     * NewsDetailStage3Textsize.
     */
    private int stage3FontSize=3;

    /**
     * Screen height in inches divided by heightDivisor, used as the scale of the stock dialog. It
     * is computed only in the non-3 branch of onCreateView and stays 0 otherwise.
     */
    private float screenHeightRatio;
    private final int defaultStage = 1;

    private final float heightDivisor = 3.0f;

    /**
     * When false, the dialog binder gets setClickEnabled(false). Nothing in this class sets it to
     * false.
     */
    private boolean showDialogAnimation = true;

    // 收到內文後更新畫面
    @SuppressLint("HandlerLeak")
    private Handler uiHandler = new Handler() {
        // Renders a received body. Every render goes through this handler after requestNewsContent
        // posts message 4096.
        @SuppressLint("SetJavaScriptEnabled")
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 4096) {
                // The stage-3 page is only loaded here. Its content is pushed afterwards by
                // NewsBodyWebViewClient.onPageFinished, so each navigation reloads the page and
                // resends the JSON.
                if (CommonInfo.stockIndex == 3) {
                    if (debugLog)
                        Log.d(logTag, "handle start");

                    // Any exception while building the path or loading the page is swallowed, and
                    // the previous page stays on screen.
                    try {
                        String filePath = activity.getFilesDir().getPath();
                        newsWebView.loadUrl("file://" + filePath + "/news_content.htm");
                    } catch (Exception e) {
                        if (debugLog)
                            Log.d(logTag, "news_content.htm handleMessage Exception");

                    }
                } else {
                    // The header is refreshed from the current row before the body is rendered.
                    updateHeader();
                    loadContent();
                }
            }
        }
    };


    private View.OnClickListener zoomInListener = new View.OnClickListener() {
        @SuppressLint("SetJavaScriptEnabled")
        @Override
        public void onClick(View v) {
            // The level and the WebView size grow together. For example, with the level at 8 and
            // max 10, a tap gives 10, which disables zoom-in. Zoom-out is re-enabled because the
            // level has just moved off the minimum.
            fontZoomLevel += 2;

            defaultFontSize+= 2;

            if (fontZoomLevel == maxZoomLevel) {
                zoomInButton.setEnabled(false);
            }
            zoomOutButton.setEnabled(true);
            // The level is saved immediately, so the next opening of this fragment restores it in
            // onCreateView.
            SqliteCacheUtil.saveString(activity, "NEWS_FONT_SIZE", String.valueOf(fontZoomLevel));
            applyFontSize();
        }
    };

    private View.OnClickListener zoomOutListener = new View.OnClickListener() {
        @SuppressLint("SetJavaScriptEnabled")
        @Override
        public void onClick(View v) {
            // Mirror of zoom-in. For example, with the level at -8 and min -10, a tap gives -10
            // and disables zoom-out.
            fontZoomLevel -= 2;

            defaultFontSize-= 2;

            if (fontZoomLevel == minZoomLevel) {
                zoomOutButton.setEnabled(false);
            }
            zoomInButton.setEnabled(true);
            SqliteCacheUtil.saveString(activity, "NEWS_FONT_SIZE", String.valueOf(fontZoomLevel));
            applyFontSize();
        }
    };

    private View.OnClickListener pageUpListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The page-up button is disabled at index 0, which keeps the decrement in range. The
            // header and body change only once the new response reaches uiHandler.
            newsIndex--;
            updatePageButtons();
            pageDownButton.setEnabled(true);
            requestNewsContent();
        }
    };
    private View.OnClickListener pageDownListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The page-down button is disabled on the last row, which keeps the increment within
            // newsRows.
            newsIndex++;
            updatePageButtons();
            pageUpButton.setEnabled(true);
            requestNewsContent();
        }
    };

    private View.OnClickListener webLeftListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Bounds checking and arrow visibility are handled inside showPreviousNews, so the
            // arrow and swipe paths behave alike.
            showPreviousNews();
        }
    };

    private View.OnClickListener webRightListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showNextNews();
        }
    };

    // 字體大小在1到5之間循環，並通知網頁更新
    private View.OnClickListener stage3ZoomListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Cycles the level, for example 3 to 4, then 5 wraps back to 1.
            if (stage3FontSize < 5) {
                stage3FontSize += 1;
            } else {
                stage3FontSize = 1;
            }

            // The level is saved before the page is told, so onCreateView restores it on the next
            // opening.
            EncryptedPreferences encryptedPreferences=new EncryptedPreferences(activity);
            encryptedPreferences.initDefault();
            encryptedPreferences.putInt("NewsDetailStage3Textsize",stage3FontSize);

            // Builds {"cmd":"newsbody.setfontsize","size":n} and passes it to the page's execjs
            // function through a javascript: URL, which resizes the text without reloading the
            // page.
            fontSizeJson = new JSONObject();
            try {
                fontSizeJson.put("cmd", "newsbody.setfontsize");
                fontSizeJson.put("size", stage3FontSize);
                if (debugLog)
                    Log.d(logTag, "size "+stage3FontSize);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            newsWebView.loadUrl("javascript: execjs(" + String.valueOf(fontSizeJson)+")");

        }
    };

    public NewsDetailFragment() {

    }

    @Override
    protected void onDataReceived(Record record) {
        super.onDataReceived(record);
        // When a record named "S" arrives with count 0, the current body is requested again. This
        // lets a connection that comes up after onResume still load the content.
        if (record.count == 0) {
            if (record.name.equals("S"))
                requestNewsContent();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "functionID" argument is split on underscores. Index 1 is sent in every query, so
        // the string needs at least one underscore; for example "A_B" gives ["A","B"].
        functionIds = configBundle.getString("functionID").split("_");
        newsIndex = configBundle.getInt("newsIndex");
        // The row table is parsed once here, and all navigation indexes into it.
        newsRows = ParserTelegram.parseRecordTable(configBundle.getByteArray("rawData"));

        layoutProperties = AppConfigHelper.getMessages(activity);
        stringProperties = AppConfigHelper.getConfig(activity);

        // Integer.parseInt throws NumberFormatException if the configured bound is not a number.
        maxZoomLevel = Integer.parseInt(stringProperties.getProperty("NEWS_LIST_ZOOM_MAX", "10"));
        minZoomLevel = Integer.parseInt(stringProperties.getProperty("NEWS_LIST_ZOOM_MIN", "-10"));
    }


    @SuppressLint("Range")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        shouldRegister = true;
        super.onCreateView(inflater, container, savedInstanceState);

        View actionBarView;

        // When stockIndex is 3, the plain action bar is used with a resized back button and the
        // right button hidden. Otherwise, the finance news bar is used with a text back button.
        if (CommonInfo.stockIndex == 3){
            actionBarView = inflater.inflate(LayoutRes.actionbar_normal,container,false);
            actionBarTitle = actionBarView.findViewWithTag("Text");
            actionBarTitle.setVisibility(View.GONE);
            Button btnLeft = (Button)actionBarView.findViewWithTag("BtnLeft");
            btnLeft.setBackgroundResource(DrawableRes.btn_back_2);
            ViewGroup.MarginLayoutParams buttonLayoutParams = (ViewGroup.MarginLayoutParams)btnLeft.getLayoutParams();
            buttonLayoutParams.width = activity.getResources().getDimensionPixelSize(DimenRes.actionbar_button_width);
            buttonLayoutParams.height = activity.getResources().getDimensionPixelSize(DimenRes.actionbar_button_height);
            btnLeft.setLayoutParams(buttonLayoutParams);
            btnLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // On back, the current row's news id goes to the target fragment through
                    // onActivityResult, with 100 as the request code and NewsListPage.requestCode
                    // as the result code. The back stack is popped even when there is no target.
                    Fragment targetFragment  = getTargetFragment();
                    if(targetFragment!=null){
                        Intent intent = new Intent();
                        intent.putExtra("NEWS_ID",newsRows[newsIndex][1]);
                        targetFragment.onActivityResult(100,NewsListPage.requestCode,intent);
                    }
                    getFragmentManager().popBackStack();
                }
            });
            View btnRight = actionBarView.findViewWithTag("BtnRight");
            btnRight.setVisibility(View.GONE);


        }else {

            actionBarView = inflater.inflate(LayoutRes.actionbar_finance_news_detail, container, false);

            DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            //根據螢幕的高度與螢幕dpi來決定App縮放比例
            float dpi = 160.0f;

            // Height in pixels divided by density times 160 gives inches. For example, 1920 / (3 ×
            // 160) = 4 inches, and 4 / 3 ≈ 1.33.
            screenHeightRatio = displayMetrics.heightPixels / (displayMetrics.density * dpi) / heightDivisor;
            //左上功能鍵

            DratetoActionBarButton actionBarLeft = (DratetoActionBarButton) actionBarView.findViewById(ViewIds.actionbar_left);
            actionBarLeft.setText(layoutProperties.getProperty("BACK", ""));
            actionBarLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Fragment targetFragment  = getTargetFragment();
                    if(targetFragment!=null){
                        Intent intent = new Intent();
                        intent.putExtra("NEWS_ID",newsRows[newsIndex][1]);
                        targetFragment.onActivityResult(100,NewsListPage.requestCode,intent);
                    }
                    getFragmentManager().popBackStack();
                }
            });

        }

        // A second check on the same flag fills the right side of whichever action bar was
        // inflated above.
        if (CommonInfo.stockIndex == 3) {

            View stage3ZoomRightActionBar = actionBarView.findViewWithTag("ZoomBtnStage3Right");
            stage3ZoomRightActionBar.setVisibility(View.VISIBLE);
            actionBarTitle.setVisibility(View.VISIBLE);
            ((TextView)actionBarTitle).setGravity(Gravity.LEFT);
            ((TextView)actionBarTitle).setTextColor(Color.WHITE);
            ((TextView)actionBarTitle).setText(configBundle.getString("TitleName"));
            RelativeLayout textlayout = (RelativeLayout) actionBarView.findViewWithTag("TextLayout");
            RelativeLayout.LayoutParams textTitleParam = (RelativeLayout.LayoutParams)actionBarTitle.getLayoutParams();
            textTitleParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            actionBarTitle.setLayoutParams(textTitleParam);
            RelativeLayout.LayoutParams textlayoutParam = (RelativeLayout.LayoutParams) textlayout.getLayoutParams();
            // Places the title block to the right of the back button, with the title left-aligned
            // inside it.
            textlayoutParam.addRule(RelativeLayout.RIGHT_OF, ViewIds.BtnLeft);
            textlayout.setLayoutParams(textlayoutParam);


            EncryptedPreferences encryptedPreferences=new EncryptedPreferences(activity);
            encryptedPreferences.initDefault();
            // Restores the saved stage-3 size, falling back to 3 when nothing is stored.
            stage3FontSize=encryptedPreferences.getInt("NewsDetailStage3Textsize",3);


            stage3ZoomButton = actionBarView.findViewById(ViewIds.stage3_zoom_button);
            stage3ZoomButton.setOnClickListener(stage3ZoomListener);
            stage3ShareButton = actionBarView.findViewById(ViewIds.stage3_share_button);
            // shareListener is already set by the instance initializer at the end of the class, so
            // it is non-null here.
            stage3ShareButton.setOnClickListener(shareListener);


        } else {
            // 右上上一頁
            pageUpButton = actionBarView.findViewById(ViewIds.actionbar_page_left);
            ((DratetoActionBarButton) pageUpButton).setText(activity.getResources().getString(ResourceIds.BtnPageUp));
            // 右上下一頁
            pageDownButton = actionBarView.findViewById(ViewIds.actionbar_page_right);
            ((DratetoActionBarButton) pageDownButton).setText(activity.getResources().getString(ResourceIds.BtnPageDown));
            pageUpButton.setOnClickListener(pageUpListener);
            pageDownButton.setOnClickListener(pageDownListener);

            //newsIndex第一篇,上一頁鈕不可用
            if (newsIndex == 0) {
                pageUpButton.setEnabled(false);
            }
            if (newsIndex == newsRows.length - 1) {//最後一篇，下一頁按鈕不可用
                pageDownButton.setEnabled(false);
            }
            //右上放大
            DratetoActionBarButton btnZoomUp = (DratetoActionBarButton) actionBarView.findViewById(ViewIds.actionbar_zoom_right);
            // 右上縮小
            DratetoActionBarButton btnZoomDown = (DratetoActionBarButton) actionBarView.findViewById(ViewIds.actionbar_zoom_left);
            btnZoomDown.setText(activity.getResources().getString(ResourceIds.BtnZoomDown));
            btnZoomUp.setText(activity.getResources().getString(ResourceIds.BtnZoomUp));
            // These fields are what the zoom listeners enable and disable.
            zoomOutButton = btnZoomDown;
            zoomInButton = btnZoomUp;
            zoomOutButton.setOnClickListener(zoomOutListener);
            zoomInButton.setOnClickListener(zoomInListener);
            //取出上次使用的字體大小fontZoomLevel
            String fontZoomLevelString = SqliteCacheUtil.loadString(activity, "NEWS_FONT_SIZE");
            // A missing or non-numeric stored value makes parseInt throw, and the level falls back
            // to 0.
            try {
                fontZoomLevel = Integer.parseInt(fontZoomLevelString);
            } catch (Exception e) {
                fontZoomLevel = 0;
            }
            //沒有fontZoomLevel記錄時預設為0；到達上下限時停用對應按鈕
            zoomInButton.setEnabled(true);
            zoomOutButton.setEnabled(true);
            // Both buttons are enabled first, then the one at a reached bound is turned off. A
            // stored value outside the bounds leaves both enabled.
            if(fontZoomLevel==minZoomLevel){
                zoomOutButton.setEnabled(false);
            }
            if(fontZoomLevel==maxZoomLevel){
                zoomInButton.setEnabled(false);
            }
        }
        getActionBar().setDisplayOptions(16);
        // Replaces the action bar content with the view built above.
        getActionBar().setCustomView(actionBarView);

        layoutProperties = AppConfigHelper.getMessages(activity);
        contentView = inflater.inflate(LayoutRes.fragment_news_detail, container, false);

        ScrollView sv = (ScrollView) contentView.findViewById(ViewIds.scroll_view);
        // The scroll view is made focusable and takes focus before its children, so focus requests
        // land on it rather than on a descendant such as the WebView.
        sv.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        sv.setFocusable(true);
        sv.setFocusableInTouchMode(true);


        if (CommonInfo.stockIndex == 3) {

            // The header views and the regular WebView are hidden, and the dedicated stage-3
            // WebView layout is shown instead.
            View newsTitleView = contentView.findViewWithTag("ViewNewsTitle");
            newsTitleView.setVisibility(View.GONE);
            View dataLayoutView = contentView.findViewWithTag("DateLayout");
            dataLayoutView.setVisibility(View.GONE);
            View textTitleView = contentView.findViewWithTag("TextTitle");
            textTitleView.setVisibility(View.GONE);
            View webViewGone = contentView.findViewWithTag("Webview");
            webViewGone.setVisibility(View.GONE);

            View webViewStage3Layout = contentView.findViewById(ViewIds.webview_stage3_layout);
            webViewStage3Layout.setVisibility(View.VISIBLE);

            newsWebView = (NewsDetailWebView) contentView.findViewById(ViewIds.stage3_webview);

            // JavaScript must be enabled because the content and size commands are delivered
            // through execjs.
            newsWebView.setBackgroundColor(0xFF313131);
            newsWebView.getSettings().setJavaScriptEnabled(true);
            newsWebView.setWebViewClient(new NewsBodyWebViewClient());

            // A right swipe shows the next row and a left swipe the previous one. The key
            // callbacks do nothing.
            newsWebView.setSwipeListener(activity, new NewsDetailWebView.SwipeListener() {
                @Override
                public void onSwipeRight() {
                    showNextNews();
                }

                @Override
                public void onSwipeLeft() {
                    showPreviousNews();
                }


                @Override
                public void onKeyRight() {
                }

                @Override
                public void onKeyLeft() {
                }
            });

            webLeftButton = contentView.findViewById(ViewIds.stage3_webview_left_button);
            webLeftButton.setOnClickListener(webLeftListener);

            // Arrows are hidden, not just disabled, on the first row and on the last row.
            // showPreviousNews and showNextNews recompute this after each move.
            if (newsIndex == 0) {
                webLeftButton.setEnabled(false);
                webLeftButton.setVisibility(View.INVISIBLE);
            }

            webRightButton = contentView.findViewById(ViewIds.stage3_webview_right_button);
            webRightButton.setOnClickListener(webRightListener);

            if (newsIndex == newsRows.length - 1) {
                webRightButton.setEnabled(false);
                webRightButton.setVisibility(View.INVISIBLE);
            }


        } else {

            View newsTitleView = contentView.findViewWithTag("ViewNewsTitle");
            newsTitleView.setVisibility(View.GONE);
            textViews = new ArrayList<TextView>();
            // 日期
            dateText = (TextView) contentView.findViewWithTag("TextDate");
            // Base sizes are 14 for date and page and 18 for the title, plus the zoom offset.
            // applyFontSize repeats the same sums, so the two places must change together.
            dateText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (fontZoomLevel) + 14);
            textViews.add(dateText);
            //頁數
            pageText = (TextView) contentView.findViewWithTag("TextPage");
            pageText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (fontZoomLevel) + 14);
            textViews.add(pageText);
            //標題
            titleText = (TextView) contentView.findViewWithTag("TextTitle");
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (fontZoomLevel) + 18);
            textViews.add(titleText);


            newsWebView = (NewsDetailWebView) contentView.findViewWithTag("Webview");
            newsWebView.setBackgroundColor(0x313131);

            // 內文 WebView
            urlClient = new UrlWebViewClient(activity, functionHost, layoutProperties);
            urlClient.setListener(this);
            newsWebView.setWebViewClient(urlClient);
            // 內文字型大小
            defaultFontSize = newsWebView.getSettings().getDefaultFontSize() + (fontZoomLevel);


            newsWebView.getSettings().setDefaultFontSize(defaultFontSize);
        }
        return contentView;
    }


    private void requestNewsContent() {
        // The query is keyed by functionIds[1] and the current row's id, and handleResultCode
        // processes the send result. On success, the body is stored and message 4096 is posted. On
        // an error code, the response message is toasted and the progress indicator dismissed. On
        // disconnect, the timeout text is shown instead.
        handleResultCode(PublishTelegram.getInstance().sendStockQuery("S", QueryBuilder.getInstance().buildWebKeyQuery(functionIds[1], newsRows[newsIndex][1]), new Listener() {
            @Override
            public void onMessage(TelegramResponse response) {
                if (response.errorCode == 0 && response.resultCode == 0) {
                    if (functionIds[0] != null) {
                        // The raw bytes are decoded into newsBody before the handler is signalled,
                        // so the render reads the new text.
                        newsBody = StockAppUtils.bytesToString(response.rawData);
                    } else {
                        newsBody = StockAppUtils.bytesToString(response.rawData);
                        newsBody.replaceAll("\r", "");
                    }
                    // View work is left to uiHandler.handleMessage instead of being done in this
                    // listener.
                    uiHandler.sendEmptyMessage(4096);
                } else {
                    ToastUtil.showMessage(activity, response.message);
                    functionHost.dismissProgress();
                }
            }

            @Override
            public void onDisconnect() {
                ToastUtil.showMessage(activity, layoutProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                functionHost.dismissProgress();
            }
        }));
    }

    /**
     * Called only from the zoom listeners, which exist only in the regular layout, where the
     * header TextViews are set.
     */
    private void applyFontSize() {

        dateText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (fontZoomLevel) + 14);
        pageText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (fontZoomLevel) + 14);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (fontZoomLevel) + 18);
        newsWebView.getSettings().setDefaultFontSize(defaultFontSize);

    }

    private void loadContent() {
        // A non-null first function id renders the body as HTML in the WebView. Otherwise, the
        // WebView is hidden and the text goes into a plain TextView.
        if (functionIds[0] != null) {
            newsWebView.setVisibility(View.VISIBLE);
            // The CSS file is optional. When it cannot be read, an empty string is used and the
            // body is rendered unstyled.
            byte[] newsContentCSSFile = AppConfigHelper.readFileBytes(activity, "news_content.css");
            String newsContentCSS = "";
            if (newsContentCSSFile != null)
                newsContentCSS = new String(newsContentCSSFile);
            else {
                if (debugLog)
                    Log.d(logTag, "找不到news_content.css");
            }

            // The CSS text goes straight after the opening html tag, followed by the body markup
            // as received.
            StringBuffer html = new StringBuffer()

                    .append("<html>")
                    .append(newsContentCSS)
                    .append(newsBody)
                    .append("</body>")
                    .append("</html>");


            String filePath = activity.getFilesDir().getPath();
            // The files directory is the base URL, so relative references in the CSS or body
            // resolve to local files.
            newsWebView.loadDataWithBaseURL("file://" + filePath + "/", html.toString(), "text/html", "UTF-8", null);
        } else {
            newsWebView.setVisibility(View.GONE);

            plainContentText = (TextView) contentView.findViewById(ViewIds.news_details_content);
            // 內文字型大小
            plainContentText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (fontZoomLevel) + 16);
            plainContentText.setText(newsBody);
            textViews.add(plainContentText);
        }
    }

    /**
     * Builds the newsbody.init command for the stage-3 page from the current row, the body and the
     * stage-3 size. The time column is reformatted from yyyyMMddHHmm to "yyyy/MM/dd HH:mm". A
     * value shorter than 12 characters throws StringIndexOutOfBoundsException, which the
     * JSONException handler does not catch.
     */
    private void buildBodyJson() {
        bodyJson = new JSONObject();

        if (debugLog)
            Log.d(logTag, "initJobject");
        try {
            // 日期
            StringBuffer sb = new StringBuffer();

            if (debugLog)
                Log.d(logTag, newsRows[newsIndex][0]);
            sb.append(newsRows[newsIndex][0].substring(0, 4)).append("/");
            sb.append(newsRows[newsIndex][0].substring(4, 6)).append("/");
            sb.append(newsRows[newsIndex][0].substring(6, 8)).append(" ");
            sb.append(newsRows[newsIndex][0].substring(8, 10)).append(":");
            sb.append(newsRows[newsIndex][0].substring(10, 12));

            // The page receives cmd, title (column 4), time, body and size in one object.
            bodyJson.put("cmd", "newsbody.init");
            bodyJson.put("title", newsRows[newsIndex][4]);
            bodyJson.put("time", sb.toString());
            bodyJson.put("body", newsBody);
            bodyJson.put("size", stage3FontSize);

            if (debugLog) {
                Log.d(logTag, "initialNewsObject=\n" + bodyJson.toString());

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the regular header: the date without the year as "MM/dd HH:mm", a 1-based page count
     * such as "3/10" for index 2 of 10 rows, and the title from column 4.
     */
    private void updateHeader() {
        StringBuffer newsDate = new StringBuffer();
        // 日期-MM/dd HH:mm
        newsDate.append(newsRows[newsIndex][0].substring(4, 6)).append("/");
        newsDate.append(newsRows[newsIndex][0].substring(6, 8)).append(" ");
        newsDate.append(newsRows[newsIndex][0].substring(8, 10)).append(":");
        newsDate.append(newsRows[newsIndex][0].substring(10, 12));
        dateText.setText(newsDate.toString());
        // 頁數
        pageText.setText((newsIndex + 1) + "/" + newsRows.length);
        // 標題
        titleText.setText(newsRows[newsIndex][4]);
    }

    /**
     * Moves back and requests content only when not on the first row. Both arrows are then shown,
     * and each is hidden again if it sits at an end. A one-row list hides both.
     */
    private void showPreviousNews() {
        if (newsIndex > 0) {
            newsIndex--;
            requestNewsContent();
        }

        webLeftButton.setEnabled(true);
        webLeftButton.setVisibility(View.VISIBLE);
        webRightButton.setEnabled(true);
        webRightButton.setVisibility(View.VISIBLE);

        if (newsIndex == 0) {
            webLeftButton.setEnabled(false);
            webLeftButton.setVisibility(View.INVISIBLE);
        }
        if (newsIndex == newsRows.length - 1) {
            webRightButton.setEnabled(false);
            webRightButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Mirror of showPreviousNews. It advances only while a later row exists, then recomputes both
     * arrows the same way.
     */
    private void showNextNews() {
        if (newsIndex < newsRows.length - 1) {
            newsIndex++;
            requestNewsContent();
        }

        webLeftButton.setEnabled(true);
        webLeftButton.setVisibility(View.VISIBLE);
        webRightButton.setEnabled(true);
        webRightButton.setVisibility(View.VISIBLE);

        if (newsIndex == 0) {
            webLeftButton.setEnabled(false);
            webLeftButton.setVisibility(View.INVISIBLE);
        }
        if (newsIndex == newsRows.length - 1) {
            webRightButton.setEnabled(false);
            webRightButton.setVisibility(View.INVISIBLE);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Content is fetched on resume only if the "S" connection is up. onDataReceived covers a
        // later "S" record with count 0.
        if (NetworkManager.getInstance().isConnected("S"))
            requestNewsContent();
    }

    /**
     * URL commands from the page are ignored here.
     */
    @Override
    public void onUrlCommand(String[] args, String url) {

    }

    @Override
    public void onAction(String action, Bundle info) {
        // Actions raised by the page's URL client are forwarded as event-manager events.
        sendEventManagerEvent(action, info);
    }

    /**
     * Sets the page buttons from newsIndex. The first row disables page-up, the last row disables
     * page-down, and any other row enables both.
     */
    protected void updatePageButtons() {
        if (newsIndex == 0) {
            pageUpButton.setEnabled(false);
            pageDownButton.setEnabled(true);
        } else if (newsIndex == newsRows.length - 1) {
            pageUpButton.setEnabled(true);
            pageDownButton.setEnabled(false);
        } else {
            pageUpButton.setEnabled(true);
            pageDownButton.setEnabled(true);
        }
    }

    @Override
    public void onDestroyView() {

        // In the stage-3 layout, the title is made visible again and the zoom button hidden before
        // the base class tears the view down.
        if (CommonInfo.stockIndex == 3){
            actionBarTitle.setVisibility(View.VISIBLE);
            stage3ZoomButton.setVisibility(View.GONE);
        }

        super.onDestroyView();

    }


    // 頁面載入完成後，把新聞內容交給網頁的 execjs 顯示
    private class NewsBodyWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (debugLog)
                Log.d(logTag, "PageFinished");
            // The JSON is rebuilt on every page finish, so it reflects the newsIndex and newsBody
            // current when the reload completes.
            buildBodyJson();
            String jsonWebView = bodyJson.toString();

            // The command runs through evaluateJavascript with a null callback, so its return
            // value is ignored.
            newsWebView.evaluateJavascript("execjs(" + jsonWebView + ")", null);

            if (debugLog)
                Log.d(logTag, bodyJson.toString());
        }
    }

    @Override
    public void onStockSelected(STKItem stkItem) {
        // Selection is handed to stockHandler as message 1, and the dialog is built in
        // handleMessage.
        stockHandler.obtainMessage(1, stkItem).sendToTarget();
    }

    private Handler stockHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Only message 1 is handled; any other what value returns false so it is left
            // unhandled.
            if (msg.what != 1) {
                return false;
            }

            STKItem stk = (STKItem) msg.obj;
            //判斷stkItem null
            if (stk != null && stk.error == null && null != stk.marketType && null != stk.type) {
                // 選到商品後, 顯示下單Dialog
                String[] keys = {stk.code, stk.name, stk.marketType};
                // Tradability decides the dialog content. A tradable item gets two extra action
                // buttons, and any other item gets the plain item actions.
                boolean hasWarrantPermission = PluginRegistry.stockActionHandler.isTradable(stk);
                BottomWarrantDialog dialog = new BottomWarrantDialog(activity, keys, hasWarrantPermission);
                // Uses the ratio from onCreateView, which is 0 when the stage-3 layout skipped
                // that computation.
                dialog.setScale(screenHeightRatio);

                StockItemActionBinder binder = new StockItemActionBinder(activity, functionHost, contentView);
                if (!showDialogAnimation) {
                    binder.setClickEnabled(false);
                }
                // 判斷是否有權證權限
                if (hasWarrantPermission) {
                    // Each extra button calls performAction with its own action code and the
                    // item's deal value, then closes the dialog.
                    binder.setupActions(dialog, stk.name, stk.code, stk.marketType,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    PluginRegistry.stockActionHandler.performAction(activity, stk, 2, stk.deal, false);
                                    dialog.dismiss();
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    PluginRegistry.stockActionHandler.performAction(activity, stk, 3, stk.deal, false);
                                    dialog.dismiss();
                                }
                            }
                    );
                } else {
                    binder.setupItemActions(dialog, stk.name, stk.code, stk.marketType);
                }

                dialog.showDialog();
                return true;
            } else if (stk != null && stk.error != null) {
                DialogHelper.createMessageDialog(activity, stk.error).show();
            } else {
                // A null item, or one missing marketType or type, shows the ERROR_ITEM message.
                DialogHelper.createMessageDialog(activity, layoutProperties.getProperty("ERROR_ITEM")).show();
            }
            return true;
        }
    });

    @Override
    public String getErrorMessage(int errorCode) {
        // Error text lookup is delegated to getErrorMessage2.
        return getErrorMessage2(errorCode);
    }

    private View.OnClickListener shareListener;

    {
        // Built in an instance initializer, so the listener exists before onCreateView attaches it
        // to the share button.
        shareListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares newsBody with the SHARE_DIALOG_TITLE text. Before the first response,
                // newsBody is still null.
                StockAppUtils.shareText(activity,
                        layoutProperties.getProperty("SHARE_DIALOG_TITLE"),
                        newsBody);
            }
        };
    }
}
