/*
 * Shows one news article at a time from a list passed in the fragment's config bundle: it loads
 * the article URL into a WebView, fetches the article's related stocks, and lets the user move to
 * the previous or next article with title-bar buttons or a horizontal fling. onCreate restores the
 * list and position, onCreateView builds the title bar, web view, font popup, "more" menu and
 * stock list, and onViewCreated starts the first detail request. Network listeners hand the
 * related text, quote lists, stock-action items and error messages to uiHandler as message codes,
 * and the handler updates the views; some toasts are shown straight from the listeners. In
 * composite mode (isComposite) the title text is hidden and the "more" and stock-list controls are
 * not set up, and results are reported to the parent fragment. The state shared across these paths
 * is newsPosition, relatedData, stockListExpanded and lastQuoteSeq.
 */
package com.drateto.function.news;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.drateto.function.BaseStockFragment;
import com.drateto.function.DrawableRes;
import com.drateto.function.LayoutRes;
import com.drateto.function.StockItemActionBinder;
import com.drateto.function.ViewIds;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.ErrorListener;
import app.prefs.PrefKeys;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.news.GetNewsData;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.StockItemHelper;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.BottomWarrantDialog;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoScrollView;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.SwitchButton;

import app.dialog.DialogHelper;
import app.finance.StockBatch;
import app.navigation.BehaviorUtility;
import app.navigation.StockAppUtils;
import app.net.Listener;
import app.net.TelegramResponse;
import app.plugin.PluginRegistry;
import app.prefs2.DebugLog;
import app.prefs2.EncryptedPreferences;
import app.telegram.QueryBuilder;
import news.NewsInfoRequest;
import news.model.NewsResponse;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsDetailFragment extends BaseStockFragment {
    /**
     * Opened on the "NewChannel" store in onCreateView and holds the theme flag, the text zoom
     * index and a boolean flag stored under each shown news id.
     */
    private EncryptedPreferences preferences;
    private View contentView;
    private View titleBar;
    private DratetoActionBarButton backButton;
    private TextView titleText;
    private View fontButton;
    private PopupWindow fontPopup;
    private GestureDetector gestureDetector;

    private View previousButton;
    private View nextButton;

    private TextView relatedText;

    private WebView webView;
    /**
     * URL of the article most recently selected by showCurrentNews; NewsWebViewClient clears the
     * web history once this exact URL finishes loading, then resets it to null.
     */
    private String pendingUrl;

    /**
     * Label shown in relatedText before the related spans arrive; it is saved in and restored from
     * instance state under "RelativeText".
     */
    private String relatedLabel;
    private ArrayList<GetNewsData> newsList;
    /**
     * Parsed first element of the news-info response; it is set to null when the JSON cannot be
     * parsed, and buildRelatedSpans and requestRelatedStocks both accept null.
     */
    private NewsResponse relatedData;

    /**
     * Index into newsList of the article on screen; the previous/next buttons wrap it around both
     * ends, while flings stop at the ends.
     */
    private int newsPosition;

    private TextView moreButton;
    private ListPopupWindow moreMenu;

    private TextView stockToggleButton;
    private RecyclerView stockRecyclerView;

    private StockListAdapter stockAdapter;
    /**
     * True only when the fragment is created without saved state, so onViewCreated toasts the
     * title once and not again after a restore.
     */
    private boolean needsInitialLoad;

    private int titleBarHeight;
    /**
     * Whether the related-stock list is open; showCurrentNews resets it to false on each article
     * change, and requestNewsDetail refreshes quotes only while it is true.
     */
    private boolean stockListExpanded;

    private Drawable collapsedIcon;
    private Drawable expandedIcon;

    /**
     * Index into textZoomLevels; it is loaded from "WebViewSize" and kept between 0 and 4 by the
     * reset in onCreateView and the clamps in the plus/minus handlers.
     */
    private int textZoomIndex = 0;
    /**
     * Percentages passed to WebSettings.setTextZoom, so index 2 renders the page text at 130% of
     * normal size.
     */
    private final int[] textZoomLevels = {100, 115, 130, 145, 160};
    /**
     * Entries of the "more" menu; the item click handler acts on positions 0 to 2, and the last
     * entry only dismisses the menu.
     */
    private final String[] fontMenuItems = {"分享", "使用瀏覽器開啟", "複製連結", "取消"};

    /**
     * Highest quote requestId accepted so far; quote responses with an id at or below it are
     * dropped, so an older reply arriving late cannot overwrite newer quotes.
     */
    private int lastQuoteSeq = 0;

    /**
     * Updates the displayed news item to match the current newsPosition.
     */
    private void showCurrentNews() {
        // Blanks the web view first so the previous article is not left on screen while the next
        // one loads.
        webView.loadUrl("about:blank");

        // In standalone mode the stock list is collapsed and emptied, so quotes for the previous
        // article's stocks are not shown; an adapter with null items reports a single header row.
        if (!isComposite) {
            if (stockListExpanded) {
                stockListExpanded = false;
                stockRecyclerView.setVisibility(View.GONE);
                stockToggleButton.setTextColor(0xffe1e1e1);
                stockToggleButton.setCompoundDrawables(collapsedIcon, null, null, null);
            }
            titleText.setText(URLDecoder.decode(newsList.get(newsPosition).title));
            stockAdapter.setItems(null);
            stockAdapter.notifyDataSetChanged();
        }

        if (newsList.size() > 0) {
            // The title toast is skipped only in composite mode with a nonzero stockIndex, the
            // same condition onViewCreated uses for its toast.
            if (!isComposite || CommonInfo.stockIndex == 0) {
                ToastUtil.show(activity, URLDecoder.decode(newsList.get(newsPosition).title));
            }

            // applyTheme also starts loading the themed article URL, so the blank page from above
            // is replaced here.
            applyTheme();

            // pendingUrl is built by the same buildNewsUrl call applyTheme used, so it matches the
            // URL onPageFinished later receives for this article.
            pendingUrl = buildNewsUrl(newsList.get(newsPosition).url);

            // Resets the related label until requestNewsDetail posts the spans for the new
            // article.
            relatedLabel = "相關：";
            relatedText.setText("相關：");

            requestNewsDetail();
        }
    }

    /**
     * Enables or disables the prev/next buttons based on the current position.
     */
    private void updateNavButtons() {
        // Both buttons are re-enabled first so only the edge case below leaves one disabled.
        previousButton.setEnabled(true);
        nextButton.setEnabled(true);

        // With five items, position 0 disables previous and position 4 disables next; with one
        // item only the first branch runs, so previous is disabled and next stays enabled.
        if (newsPosition == 0) {
            previousButton.setEnabled(false);
        } else if (newsPosition == newsList.size() - 1) {
            nextButton.setEnabled(false);
        }
    }

    /**
     * Appends ?theme=light or ?theme=dark to the URL for specific news types.
     */
    private String buildNewsUrl(String url) {
        // Only news types 2 and 3 get a theme parameter; for example "…/a" becomes
        // "…/a?theme=dark" when the stored theme flag is false, and a missing flag counts as
        // light.
        if (newsList.get(newsPosition).type == 2 || newsList.get(newsPosition).type == 3) {
            boolean isLightTheme = preferences.getBoolean(PrefKeys.THEME_KEY, true);
            if (isLightTheme) {
                url = url + "?theme=light";
            } else {
                url = url + "?theme=dark";
            }
        }
        return url;
    }

    /**
     * Handler for the stock link shown in the related text.
     */
    private class StockSpan extends ClickableSpan {
        /**
         * Key of the related entry, passed as the stock code in the quote query when the span is
         * tapped.
         */
        private String stockCode;

        public StockSpan(String code) {
            stockCode = code;
        }

        @Override
        public void updateDrawState(TextPaint drawState) {
            super.updateDrawState(drawState);

            // Draws the stock name in a fixed blue without underline, unlike the default link
            // style.
            drawState.setColor(0xff24adf6);
            drawState.setUnderlineText(false);
        }

        @Override
        public void onClick(View v) {
            // Sends a single-stock quote query; on success the first parsed item is posted as
            // msgShowStockAction, and the handler opens the trade/action dialog or an error
            // dialog.
            PublishTelegram.getInstance().sendStockQuery("S", QueryBuilder.getInstance().buildCommonStockQuery(stockCode, null), new Listener() {
                @Override
                public void onMessage(TelegramResponse rspn) {
                    if (rspn.errorCode == 0 && rspn.resultCode == 0) {
                        StockBatch stockBatch = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, AppConfigHelper.copyAll(rspn.rawData));
                        ArrayList<STKItem> items = stockBatch.items;

                        STKItem resultItem = null;
                        if (items != null && !items.isEmpty()) {
                            // Only the first parsed item is used; a null or empty list sends null,
                            // which the handler reports as an item error.
                            resultItem = items.get(0);
                        }

                        uiHandler.obtainMessage(msgShowStockAction, resultItem).sendToTarget();
                    } else {
                        // On a server error the message is toasted and the host's progress
                        // indicator is dismissed.
                        ToastUtil.show(activity, rspn.message);
                        functionHost.dismissProgress();
                    }
                }

                @Override
                public void onDisconnect() {
                    ToastUtil.show(activity, getLayoutProperties(activity).getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                    functionHost.dismissProgress();
                }
            });
        }
    }

    /**
     * Intercepts taps on StockSpans in the TextView instead of navigating to a URL.
     */
    private class SpanLinkMovement extends LinkMovementMethod {
        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            int action = event.getAction();

            // ACTION_DOWN is consumed without acting so that the matching ACTION_UP is delivered
            // here, and only the UP over a span fires its click.
            if ((action == MotionEvent.ACTION_UP) || (action == MotionEvent.ACTION_DOWN)) {
                int x = (int) event.getX();
                int y = (int) event.getY();

                // Converts the touch point from view coordinates to layout coordinates: for
                // example a tap at x=50 with 10px left padding and no scroll becomes layout x=40.
                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();

                x += widget.getScrollX();
                y += widget.getScrollY();

                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);

                // Looks up the span covering the character at the touched offset; if several
                // overlap, only the first is clicked.
                ClickableSpan[] link = buffer.getSpans(off, off + 1, ClickableSpan.class);

                if (link.length != 0) {
                    if (action == MotionEvent.ACTION_UP) {
                        link[0].onClick(widget);
                    }
                }

                // Down and up events are consumed even when no span is hit, so the TextView's
                // default link and selection handling never runs for them.
                return true;
            } else {
                // Any other action, such as a move or cancel, clears the text selection and is
                // consumed.
                Selection.removeSelection(buffer);
                return true;
            }
        }
    }

    /**
     * Builds the related-stock text with clickable spans and hands it to the UI handler.
     */
    private void buildRelatedSpans() {
        SpannableStringBuilder text = new SpannableStringBuilder();

        text.append("相關：");
        // offset always equals the text length before the next name is appended, marking where
        // that name's span starts.
        int offset = text.length();
        String stockName;
        if (relatedData != null && relatedData.entries != null) {
            for (int i = 0; i < relatedData.entries.length; ++i) {
                stockName = URLDecoder.decode(relatedData.entries[i].value);
                text.append(stockName);
                // The span covers only the stock name and not the separator; for example with
                // "相關：" (length 3) the first name "台積電" gets span 3 to 6, the comma takes index 6,
                // and offset becomes 7.
                text.setSpan(new StockSpan(relatedData.entries[i].key), offset, text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                offset += stockName.length();

                if (i != relatedData.entries.length - 1) {
                    text.append("，");
                    offset += 1;
                }
            }
        }

        // The built text is posted as msgSetRelatedText, so relatedText is updated from
        // uiHandler's looper instead of from the network listener.
        Message message = new Message();
        message.what = msgSetRelatedText;
        message.obj = text;
        uiHandler.sendMessage(message);
    }

    /**
     * Stores the news id in preferences, requests the news info and builds the related text from it.
     */
    private void requestNewsDetail() {
        // Captured as final so the listener below reports the id of the article that was
        // requested, even if newsPosition has changed by the time the reply arrives.
        final String newsId = newsList.get(newsPosition).id;

        // Stores true under the news id in the "NewChannel" store, before the request is sent.
        preferences.putBoolean(newsId, true);

        new NewsInfoRequest(activity).requestNewsInfo(newsId, BehaviorUtility.getInstance().getUid(), new Listener() {
            @Override
            public void onMessage(TelegramResponse rspn) {
                if (rspn.errorCode == 0 && rspn.resultCode == 0) {
                    // Decodes the raw bytes with the platform default charset before JSON parsing.
                    String body = new String(rspn.rawData);
                    Gson gson = new Gson();

                    try {
                        JSONObject jsonObject = new JSONObject(body);
                        // Only the first element of root.item is parsed; if root or item is
                        // missing or empty, this line throws JSONException, handled below.
                        body = jsonObject.getJSONObject("root").getJSONArray("item").getJSONObject(0).toString();
                        relatedData = gson.fromJson(body, NewsResponse.class);
                    } catch (JSONException e) {
                        relatedData = null;
                    }

                    // Composite mode always notifies the parent fragment with request code 10000
                    // and the news id; standalone mode notifies the target fragment only when it
                    // was registered with that same code.
                    if (isComposite) {
                        Intent intent = new Intent();
                        intent.putExtra("NewsID", newsId);
                        getParentFragment().onActivityResult(10000, 0, intent);
                    } else if (getTargetFragment() != null && getTargetRequestCode() == 10000) {
                        Intent intent = new Intent();
                        intent.putExtra("NewsID", newsId);
                        getTargetFragment().onActivityResult(10000, 0, intent);
                    }

                    // Runs even when parsing failed; with relatedData null the spans contain only
                    // the "相關：" prefix.
                    buildRelatedSpans();

                    // Quotes are fetched here only when the stock list is already open; otherwise
                    // the toggle button triggers the fetch.
                    if (!isComposite && stockListExpanded) {
                        requestRelatedStocks();
                    }
                } else {
                    // Server errors are posted as msgShowError and shown in a dialog by the
                    // handler.
                    Message message = new Message();
                    message.what = msgShowError;
                    message.obj = rspn.message;
                    uiHandler.sendMessage(message);
                }
            }

            @Override
            public void onDisconnect() {
                ToastUtil.show(activity, getLayoutProperties(activity).getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            }
        });
    }

    /**
     * Fetches real-time quotes for all related stocks to populate the stock list.
     */
    private void requestRelatedStocks() {
        // The header timestamp is refreshed before the early return, so a refresh with no related
        // stocks still updates the shown time.
        if (stockAdapter != null) {
            stockAdapter.refreshTime();
        }

        // With no related entries no query is sent and the adapter keeps whatever items it already
        // has.
        if (relatedData == null || relatedData.entries == null || relatedData.entries.length == 0) {
            return;
        }

        // Joins all entry keys with commas; keys "2330" and "2317" become "2330,2317".
        StringBuilder stockBuilder = new StringBuilder();
        for (int i = 0; i < relatedData.entries.length; ++i) {
            stockBuilder.append(relatedData.entries[i].key);
            if (i != relatedData.entries.length - 1) {
                stockBuilder.append(",");
            }
        }

        PublishTelegram.getInstance().sendStockQuery("S", QueryBuilder.getInstance().buildCommonStockQuery(String.valueOf(stockBuilder), null), new Listener() {
            @Override
            public void onMessage(TelegramResponse rspn) {
                // Replies that arrive while the fragment is paused are dropped without updating
                // lastQuoteSeq.
                if (paused) {
                    return;
                }

                // Only successful replies with a requestId higher than any accepted before are
                // used; duplicates and out-of-order older replies are ignored.
                if (rspn.requestId > lastQuoteSeq && rspn.errorCode == 0 && rspn.resultCode == 0) {
                    lastQuoteSeq = rspn.requestId;
                    StockBatch stockBatch = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, AppConfigHelper.copyAll(rspn.rawData));
                    Message message = new Message();
                    message.what = msgSetStockList;
                    message.obj = stockBatch.items;
                    uiHandler.sendMessage(message);
                }
            }

            @Override
            public void onDisconnect() {
                // No-op.
            }
        });
    }

    /**
     * Applies the light or dark theme to the news web view and its text overlay based on the user's preference.
     */
    private void applyTheme() {
        boolean isLightTheme;
        // This is the same ViewIds.text view that onCreateView stores in relatedText.
        TextView textView = (TextView) contentView.findViewById(ViewIds.text);

        // For types 2 and 3 the theme colours the web view and the whole content; for other types
        // it colours only the related-text bar, and the page area stays white.
        if (newsList.get(newsPosition).type == 2 || newsList.get(newsPosition).type == 3) {
            isLightTheme = preferences.getBoolean(PrefKeys.THEME_KEY, true);
            if (isLightTheme) {
                textView.setBackgroundColor(0xfff2f2f2);
                textView.setTextColor(0xff1a2125);
                webView.setBackgroundColor(0xffffffff);
                contentView.setBackgroundColor(0xffffffff);
            } else {
                textView.setBackgroundColor(0xff131719);
                textView.setTextColor(0xffc8c8c8);
                webView.setBackgroundColor(0xff131719);
                contentView.setBackgroundColor(0xff131719);
            }
        } else {
            isLightTheme = preferences.getBoolean(PrefKeys.THEME_KEY, true);
            if (isLightTheme) {
                textView.setBackgroundColor(0xfff2f2f2);
                textView.setTextColor(0xff1a2125);
            } else {
                textView.setBackgroundColor(0xff131719);
                textView.setTextColor(0xffc8c8c8);
            }
            webView.setBackgroundColor(0xffffffff);
            contentView.setBackgroundColor(0xffffffff);
        }

        // Reloads the article so the theme query added by buildNewsUrl matches the new setting;
        // the theme switch depends on this reload.
        webView.loadUrl(buildNewsUrl(newsList.get(newsPosition).url));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones onCreate reads back from savedInstanceState.
        outState.putParcelableArrayList("NewsData", newsList);
        outState.putInt("NewsPosition", newsPosition);
        outState.putString("RelativeText", relatedLabel);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // In composite mode on stockIndex 0 the title bar is shifted toward the left edge through
        // its constraint bias.
        if (CommonInfo.stockIndex == 0 && isComposite) {
            ConstraintLayout.LayoutParams compositeTitleLayoutParam = (ConstraintLayout.LayoutParams) titleBar.getLayoutParams();
            compositeTitleLayoutParam.horizontalBias = 0.1F;
        }

        // The flag is cleared before the toast so the title is announced only once per fresh
        // creation.
        if (needsInitialLoad) {
            needsInitialLoad = false;
            if (!(isComposite && CommonInfo.stockIndex != 0)) {
                ToastUtil.show(activity, URLDecoder.decode(newsList.get(newsPosition).title));
            }
        }

        // Requests the detail each time the view is created, which also records the news id and
        // refreshes the related text.
        requestNewsDetail();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Composite mode shows the action bar only for stockIndex 0; standalone mode hides it,
        // since the title bar is set as the action bar's custom view, and makes the host
        // non-cancelable.
        if (isComposite) {
            if (CommonInfo.stockIndex == 0) {
                getActionBar().show();
            }
        } else {
            getActionBar().hide();
            functionHost.setCancelable(false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A fresh start reads the list and position from configBundle; a restore reads them from
        // the saved state along with the last label.
        if (null == savedInstanceState) {
            needsInitialLoad = true;
            newsList = configBundle.getParcelableArrayList("NewsData");
            newsPosition = configBundle.getInt("NewsPosition");
            relatedLabel = "相關：";
        } else {
            newsList = savedInstanceState.getParcelableArrayList("NewsData");
            newsPosition = savedInstanceState.getInt("NewsPosition");
            relatedLabel = savedInstanceState.getString("RelativeText");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        shouldRegister = true;

        super.onCreateView(inflater, container, savedInstanceState);

        // The preference store must be opened on "NewChannel" before any read, because every later
        // get and put uses it.
        preferences = new EncryptedPreferences(activity);
        preferences.openPreferences("NewChannel");
        textZoomIndex = preferences.getInt("WebViewSize", 0);

        collapsedIcon = activity.getResources().getDrawable(DrawableRes.bk_icon_tab_relatedprice_normal);
        collapsedIcon.setBounds(0, 0, DisplayUtil.dpToPx(activity, 36), DisplayUtil.dpToPx(activity, 36));

        expandedIcon = activity.getResources().getDrawable(DrawableRes.bk_icon_tab_relatedprice_pressed);
        expandedIcon.setBounds(0, 0, DisplayUtil.dpToPx(activity, 36), DisplayUtil.dpToPx(activity, 36));

        // A stored index of 5 or more would overrun textZoomLevels, so it is reset to 0 and
        // written back.
        if (textZoomIndex >= 5) {
            textZoomIndex = 0;
            preferences.putInt("WebViewSize", 0);
        }

        // Composite mode takes the title bar from the content layout at a fixed 36dp; standalone
        // mode inflates it separately and installs it as the action bar's custom view.
        if (isComposite) {
            contentView = inflater.inflate(LayoutRes.fragment_news_channel_detail_composite, container, false);
            titleBar = contentView.findViewById(ViewIds.root_title);
            titleBarHeight = getSavedMode();

            titleBar.getLayoutParams().height = DisplayUtil.dpToPx(activity, 36);

            titleBar.setBackgroundColor(0xff000000);
        } else {
            titleBar = inflater.inflate(LayoutRes.actionbar_news_channel_detail, container, false);
            getActionBar().setCustomView(titleBar);
            // Display option 16 is ActionBar.DISPLAY_SHOW_CUSTOM, so only the custom title view is
            // shown.
            getActionBar().setDisplayOptions(16);

            contentView = inflater.inflate(LayoutRes.fragment_news_channel_detail, container, false);
            StockAppUtils.setViewBackgroundDefault(titleBar);
        }

        backButton = titleBar.findViewById(ViewIds.back);
        titleText = titleBar.findViewById(ViewIds.title);
        fontButton = titleBar.findViewById(ViewIds.font);
        previousButton = titleBar.findViewById(ViewIds.previous);
        nextButton = titleBar.findViewById(ViewIds.next);

        // INVISIBLE hides the title in composite mode while keeping its space in the layout.
        if (isComposite) {
            titleText.setVisibility(View.INVISIBLE);
        }

        // Falls back to "返回" when the layout properties have no "BACK" entry.
        backButton.setText(layoutProperties.getProperty("BACK", "返回"));
        ((ErrorListener) activity).onSuccess(backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In composite mode the parent is told with request code 100 before the back stack
                // is popped.
                if (isComposite) {
                    getParentFragment().onActivityResult(100, 0, null);
                }
                getFragmentManager().popBackStack();
            }
        });

        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 14));
        titleText.setText(URLDecoder.decode(newsList.get(newsPosition).title));

        fontButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ImageView) fontButton).setImageResource(DrawableRes.bk_navibar_font_pressed);

                final GetNewsData newsData = newsList.get(newsPosition);

                // The popup is built once and reused; its dismiss listener puts back the normal
                // font icon that the click replaced with the pressed one.
                if (fontPopup == null) {
                    fontPopup = new PopupWindow();

                    LayoutInflater inflater = LayoutInflater.from(activity);
                    View popupWindow = inflater.inflate(LayoutRes.popupwindow_news_channel_font, null);
                    fontPopup.setContentView(popupWindow);
                    fontPopup.setOutsideTouchable(true);
                    fontPopup.setFocusable(true);
                    // A non-null background drawable lets the outside-touchable popup close when
                    // tapped outside.
                    fontPopup.setBackgroundDrawable(new BitmapDrawable());

                    // The popup is half the screen width.
                    float LEN_POPLAYOUT = 1f / 2f * DisplayUtil.getScreenWidth(activity);
                    fontPopup.setWidth((int) LEN_POPLAYOUT);

                    fontPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            ((ImageView) fontButton).setImageResource(DrawableRes.bk_navibar_font_normal);
                        }
                    });
                }

                // For types 2 and 3 the popup is 80dp tall with the guideline at the middle,
                // making room for the theme switch group; other types get 40dp with the guideline
                // at the bottom and the group hidden.
                if (newsData.type == 2 || newsData.type == 3) {
                    fontPopup.setHeight(DisplayUtil.dpToPx(activity, 80));
                    Guideline guideline1 = fontPopup.getContentView().findViewById(ViewIds.guideline_h1);
                    guideline1.setGuidelinePercent(0.5f);
                } else {
                    fontPopup.setHeight(DisplayUtil.dpToPx(activity, 40));
                    Guideline guideline1 = fontPopup.getContentView().findViewById(ViewIds.guideline_h1);
                    guideline1.setGuidelinePercent(1.0f);
                }

                Group group1 = fontPopup.getContentView().findViewById(ViewIds.group1);
                if (newsData.type == 2 || newsData.type == 3) {
                    group1.setVisibility(View.VISIBLE);
                } else {
                    group1.setVisibility(View.GONE);
                }

                // The store is reopened before reading the theme so the switch shows the current
                // stored value.
                preferences.openPreferences("NewChannel");
                boolean isLightTheme = preferences.getBoolean(PrefKeys.THEME_KEY, true);
                SwitchButton switchButton = fontPopup.getContentView().findViewById(ViewIds.switch_btn);
                // The listener is removed while the switch is set from the stored value, so this
                // setup does not write the preference or reload the page.
                switchButton.setOnCheckedChangeListener(null);
                if (isLightTheme) {
                    switchButton.switchOn();
                } else {
                    switchButton.switchOff();
                }
                // Toggling stores the new theme and calls applyTheme, which recolours the views
                // and reloads the article.
                switchButton.setOnCheckedChangeListener(new SwitchButton.CheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(boolean isChecked) {
                        preferences.openPreferences("NewChannel");
                        preferences.putBoolean(PrefKeys.THEME_KEY, isChecked);
                        applyTheme();
                    }
                });

                // These listeners are set again each time the popup opens and replace the previous
                // ones; each change is stored and applied at once.
                fontPopup.getContentView().findViewById(ViewIds.font_minus).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        --textZoomIndex;

                        // Clamped at the smallest level: pressing minus at index 0 keeps 100%.
                        if (textZoomIndex < 0) {
                            textZoomIndex = 0;
                        }

                        preferences.putInt("WebViewSize", textZoomIndex);
                        webView.getSettings().setTextZoom(textZoomLevels[textZoomIndex]);
                    }
                });

                fontPopup.getContentView().findViewById(ViewIds.font_plus).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ++textZoomIndex;

                        // Clamped at the largest level: pressing plus at index 4 keeps 160%.
                        if (textZoomIndex >= 5) {
                            textZoomIndex = 4;
                        }

                        preferences.putInt("WebViewSize", textZoomIndex);
                        webView.getSettings().setTextZoom(textZoomLevels[textZoomIndex]);
                    }
                });

                // Drops the popup below the font button, shifted 70dp to the left.
                fontPopup.showAsDropDown(fontButton, -DisplayUtil.dpToPx(activity, 70), 0);
            }
        });

        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Previous wraps from the first article to the last.
                if (newsPosition == 0) {
                    newsPosition = newsList.size() - 1;
                } else {
                    --newsPosition;
                }

                updateNavButtons();
                showCurrentNews();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Next wraps from the last article to the first.
                if (newsPosition == newsList.size() - 1) {
                    newsPosition = 0;
                } else {
                    ++newsPosition;
                }

                updateNavButtons();
                showCurrentNews();
            }
        });

        // Sets the initial enabled state for the restored or passed position.
        updateNavButtons();

        relatedText = (TextView) contentView.findViewById(ViewIds.text);
        // The custom movement method turns taps on stock names into StockSpan clicks instead of
        // default link handling.
        relatedText.setMovementMethod(new SpanLinkMovement());
        relatedText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 14));
        relatedText.setText(relatedLabel);

        webView = (WebView) contentView.findViewById(ViewIds.webview);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDisplayZoomControls(false);
        // The zoom index loaded above is applied before the first page load.
        webView.getSettings().setTextZoom(textZoomLevels[textZoomIndex]);

        webView.setWebViewClient(new NewsWebViewClient());
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setAllowFileAccess(true);
        // applyTheme also performs the first load of the article URL; pendingUrl is still null
        // then, so this load leaves the history as it is.
        applyTheme();
        // The web view is not focusable.
        webView.setFocusable(false);

        // Flings on the scroll view are handed to FlingListener, which drives previous/next
        // navigation.
        gestureDetector = new GestureDetector(activity, new FlingListener());
        DratetoScrollView scrollView = contentView.findViewById(ViewIds.scroll_view);
        scrollView.setGestureDetector(gestureDetector);

        if (!isComposite) {
            moreButton = contentView.findViewById(ViewIds.more);
            moreButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 14));
            moreButton.setTextColor(0xffe1e1e1);
            moreButton.setText("更多功能");

            Drawable drawable = activity.getResources().getDrawable(DrawableRes.bk_icon_tab_more_normal);
            drawable.setBounds(0, 0, DisplayUtil.dpToPx(activity, 36), DisplayUtil.dpToPx(activity, 36));
            moreButton.setCompoundDrawables(drawable, null, null, null);
            moreButton.setCompoundDrawablePadding(DisplayUtil.dpToPx(activity, 16));
            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The menu is created once on first tap and reused afterwards.
                    if (moreMenu == null) {
                        moreMenu = new ListPopupWindow(activity);
                        moreMenu.setAdapter(new MoreMenuAdapter());
                        moreMenu.setAnchorView(functionHost.getView());
                        moreMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // The link is rebuilt at click time from newsPosition, so it
                                // always matches the article on screen, including its theme query.
                                String linkUrl = buildNewsUrl(newsList.get(newsPosition).url);

                                // Position 0 shares the URL as plain text, 1 opens it through a
                                // chooser, and 2 copies it; position 3 only dismisses the menu.
                                if (position == 0) {
                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_SEND);
                                    intent.putExtra(Intent.EXTRA_TEXT, linkUrl);
                                    intent.setType("text/plain");
                                    startActivity(Intent.createChooser(intent, null));
                                } else if (position == 1) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl));
                                    startActivity(Intent.createChooser(intent, null));
                                } else if (position == 2) {
                                    ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                                    ClipData clip = ClipData.newPlainText("URL", linkUrl);
                                    // A missing clipboard service is reported with a failure toast
                                    // instead of copying.
                                    if (clipboardManager == null) {
                                        ToastUtil.show(activity, "複製連結失敗");
                                    } else {
                                        clipboardManager.setPrimaryClip(clip);
                                        ToastUtil.show(activity, "已複製連結");
                                    }
                                }

                                moreMenu.dismiss();
                            }
                        });
                    }

                    // The list view is only available once the menu is shown, so its styling is
                    // applied after show().
                    moreMenu.show();

                    if (moreMenu.getListView() != null) {
                        moreMenu.setHeight(ListPopupWindow.WRAP_CONTENT);
                        moreMenu.getListView().setVerticalFadingEdgeEnabled(false);
                        moreMenu.getListView().setFadingEdgeLength(0);
                        moreMenu.getListView().setDivider(new ColorDrawable(0xffc1c1c1));
                        moreMenu.getListView().setDividerHeight(DisplayUtil.dpToPx(activity, 1));
                    }
                }
            });

            View line2 = contentView.findViewById(ViewIds.line2);
            line2.getLayoutParams().height = DisplayUtil.dpToPx(activity, 1);

            stockToggleButton = contentView.findViewById(ViewIds.stock);
            stockToggleButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 14));
            stockToggleButton.setText("相關個股");
            stockToggleButton.setTextColor(0xffe1e1e1);
            stockToggleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap flips the list open or closed and requests quotes in both cases, so
                    // closing also sends a query.
                    stockListExpanded = !stockListExpanded;
                    if (stockListExpanded) {
                        stockRecyclerView.setVisibility(View.VISIBLE);
                        stockToggleButton.setTextColor(0xff0c8bcf);
                        stockToggleButton.setCompoundDrawables(expandedIcon, null, null, null);
                    } else {
                        stockRecyclerView.setVisibility(View.GONE);
                        stockToggleButton.setTextColor(0xffe1e1e1);
                        stockToggleButton.setCompoundDrawables(collapsedIcon, null, null, null);
                    }

                    requestRelatedStocks();
                }
            });

            stockToggleButton.setCompoundDrawablePadding(DisplayUtil.dpToPx(activity, 16));
            stockRecyclerView = contentView.findViewById(ViewIds.recycler_view);

            // The adapter is a fragment field, so it and its items survive the view being
            // recreated.
            if (stockAdapter == null) {
                stockAdapter = new StockListAdapter();
            }

            stockRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
            stockRecyclerView.setAdapter(stockAdapter);

            // Re-applies the open/closed look after the view is recreated, since stockListExpanded
            // outlives the views.
            if (stockListExpanded) {
                stockRecyclerView.setVisibility(View.VISIBLE);
                stockToggleButton.setTextColor(0xff0c8bcf);
                stockToggleButton.setCompoundDrawables(expandedIcon, null, null, null);
            } else {
                stockRecyclerView.setVisibility(View.GONE);
                stockToggleButton.setTextColor(0xffe1e1e1);
                stockToggleButton.setCompoundDrawables(collapsedIcon, null, null, null);
            }
        }

        return contentView;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In standalone mode back first closes the "more" menu, then goes back in the web history,
        // and only then falls through to the default handling.
        if (!isComposite) {
            if (keyCode == KeyEvent.KEYCODE_BACK && moreMenu != null && moreMenu.isShowing()) {
                moreMenu.dismiss();
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
                webView.goBack();
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    private class NewsWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            // Once the article URL set by showCurrentNews has loaded, clear the history
            // so that back navigation inside the web view does not reach earlier pages.
            if(pendingUrl != null && pendingUrl.equals(url)){
                pendingUrl = null;
                view.clearHistory();
            }
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The default WebViewClient handling cancels the load on an SSL error; the error is
            // also logged.
            super.onReceivedSslError(view, handler, error);
            DebugLog.log(error.toString());
        }
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    private class FlingListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * Thresholds scale with screen width: on a 1080px screen a fling needs more than 270px of
         * horizontal travel, at most 180px of vertical drift, and a horizontal speed above 5dp
         * converted to pixels.
         */
        private float minSwipeX = DisplayUtil.getScreenWidth(activity) / 4f;
        private float maxSwipeY = DisplayUtil.getScreenWidth(activity) / 6f;
        private float minSwipeVelocity = DisplayUtil.dpToPx(activity, 5);

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // A right-to-left fling goes to the next article and a left-to-right one to the
            // previous, each only when not already at that end, so flings never wrap like the
            // buttons do.
            if (e1.getX() - e2.getX() > minSwipeX
                    && !(Math.abs(e1.getY() - e2.getY()) > maxSwipeY)
                    && Math.abs(velocityX) > minSwipeVelocity) {
                if (newsPosition < newsList.size() - 1) {
                    nextButton.performClick();
                    return true;
                }
            } else if (e2.getX() - e1.getX() > minSwipeX
                    && !(Math.abs(e1.getY() - e2.getY()) > maxSwipeY)
                    && Math.abs(velocityX) > minSwipeVelocity
                    && newsPosition > 0) {
                previousButton.performClick();
                return true;
            }

            return false;
        }
    }

    private class StockViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private ImageView refreshView;
        private TextView timeView;
        private DratetoTextView nameView;
        private DratetoTextView priceView;
        private DratetoTextView changeView;
        private DratetoTextView rangeView;
        private ImageView arrowView;
        private TextView errorView;

        public StockViewHolder(View itemView, int viewType) {
            super(itemView);

            // View type 1 is the header row with title, refresh icon and timestamp; any other type
            // is a quote row.
            if (viewType == 1) {
                titleView = itemView.findViewById(ViewIds.title);
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 12));
                refreshView = itemView.findViewById(ViewIds.refresh);
                refreshView.getLayoutParams().width = DisplayUtil.dpToPx(activity, 16);
                refreshView.getLayoutParams().height = DisplayUtil.dpToPx(activity, 16);
                refreshView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The header's refresh icon re-sends the quote query for all related
                        // stocks.
                        requestRelatedStocks();
                    }
                });

                timeView = itemView.findViewById(ViewIds.time);
                timeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 12));
                itemView.setOnClickListener(null);
            } else {
                nameView = itemView.findViewById(ViewIds.name);
                priceView = itemView.findViewById(ViewIds.price);
                changeView = itemView.findViewById(ViewIds.up_down_value);
                rangeView = itemView.findViewById(ViewIds.range);
                arrowView = itemView.findViewById(ViewIds.arrow);
                errorView = itemView.findViewById(ViewIds.error);

                // Each DratetoTextView is given the STKItem field it displays: name, deal price,
                // change and range.
                nameView.setStkItemKey("NAME");
                nameView.setGravity(Gravity.LEFT);
                nameView.setTextSize(DisplayUtil.dpToPx(activity, 14));
                priceView.setStkItemKey("DEAL");
                priceView.setTextSize(DisplayUtil.dpToPx(activity, 14));
                changeView.setStkItemKey("UPDN_PRICE");
                changeView.setTextSize(DisplayUtil.dpToPx(activity, 14));
                rangeView.setStkItemKey("RANGE");
                rangeView.setTextSize(DisplayUtil.dpToPx(activity, 14));
                arrowView.getLayoutParams().width = DisplayUtil.dpToPx(activity, 16);
                arrowView.getLayoutParams().height = DisplayUtil.dpToPx(activity, 16);

                errorView.setVisibility(View.INVISIBLE);
                errorView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 14));
                errorView.setTextColor(0xffff0000);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Adapter positions are offset by one for the header, so position 1 maps
                        // to item 0.
                        int position = getAdapterPosition() - 1;
                        STKItem selectedStock = stockAdapter.getItems().get(position);

                        // Rows whose item has an error do nothing on tap; other rows open the
                        // stock detail with the full list and the tapped index.
                        if (selectedStock.error == null) {
                            Bundle bundle = new Bundle();
                            bundle.putString("FunctionType", "EventManager");
                            bundle.putString("FunctionEvent", "StockDetail");
                            Bundle config = new Bundle();
                            config.putParcelableArrayList("ItemSet", stockAdapter.getItems());
                            config.putInt("ItemPosition", position);
                            bundle.putBundle("Config", config);
                            functionHost.loadState(bundle);
                        }
                    }
                });
            }
        }
    }

    private class StockListAdapter extends RecyclerView.Adapter<StockViewHolder> {
        private Calendar calendar;
        /**
         * Timestamps are computed and formatted in fixed GMT+8 regardless of the device zone.
         */
        private TimeZone timeZone = TimeZone.getTimeZone("GMT+08:00");
        private SimpleDateFormat dateFormat;
        /**
         * Snapshot time shown in the header; it changes only when refreshTime is called.
         */
        private Date date;
        private ArrayList<STKItem> items;

        public StockListAdapter() {
            calendar = Calendar.getInstance(timeZone, Locale.TAIWAN);
            dateFormat = new SimpleDateFormat("MM/dd HH:mm:ss", Locale.TAIWAN);
            dateFormat.setTimeZone(timeZone);
            date = calendar.getTime();
        }

        public ArrayList<STKItem> getItems() {
            return items;
        }

        @Override
        public StockViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView;

            if (viewType == 1) {
                itemView = LayoutInflater.from(activity).inflate(LayoutRes.item_news_channel_detail_title, parent, false);
                itemView.getLayoutParams().height = DisplayUtil.dpToPx(activity, 28);
            } else {
                itemView = LayoutInflater.from(activity).inflate(LayoutRes.item_news_channel_detail_stock, parent, false);
                itemView.getLayoutParams().height = DisplayUtil.dpToPx(activity, 32);
            }

            return new StockViewHolder(itemView, viewType);
        }

        @Override
        public void onBindViewHolder(StockViewHolder holder, int position) {
            // The header is black and quote rows alternate between two dark greys by position
            // parity.
            if (position == 0) {
                holder.itemView.setBackgroundColor(0xff000000);
            } else {
                holder.itemView.setBackgroundColor(position % 2 == 0 ? 0xff191919 : 0xff131313);
            }

            // The header shows the time of the last refreshTime call and skips the item binding.
            if (getItemViewType(position) == 1) {
                holder.timeView.setText(dateFormat.format(date));
                return;
            }

            STKItem item = items.get(position - 1);

            holder.nameView.setSTKItem(item);

            // A row with an error shows only the name and the red error text; the quote views are
            // hidden but keep their space.
            if (item.error == null) {
                holder.errorView.setVisibility(View.INVISIBLE);
                holder.priceView.setVisibility(View.VISIBLE);
                holder.changeView.setVisibility(View.VISIBLE);
                holder.rangeView.setVisibility(View.VISIBLE);
                holder.arrowView.setVisibility(View.VISIBLE);

                holder.priceView.setSTKItem(item);
                holder.changeView.setSTKItem(item);
                holder.rangeView.setSTKItem(item);
            } else {
                holder.errorView.setText(item.error);
                holder.errorView.setVisibility(View.VISIBLE);
                holder.priceView.setVisibility(View.INVISIBLE);
                holder.changeView.setVisibility(View.INVISIBLE);
                holder.rangeView.setVisibility(View.INVISIBLE);
                holder.arrowView.setVisibility(View.INVISIBLE);
            }

            // The custom text views are invalidated so they redraw with the item just set.
            holder.nameView.invalidate();
            holder.priceView.invalidate();
            holder.changeView.invalidate();
            holder.rangeView.invalidate();
        }

        public void refreshTime() {
            calendar = Calendar.getInstance(timeZone, Locale.TAIWAN);
            date = calendar.getTime();
        }

        /**
         * Each incoming item is copied into a new STKItem with StockItemHelper.copyItem, so the
         * adapter holds its own objects rather than the parsed ones; null clears the list.
         */
        public void setItems(ArrayList<STKItem> items) {
            if (items == null) {
                this.items = null;
            } else {
                this.items = new ArrayList<>();
                for (int i = 0; i < items.size(); ++i) {
                    STKItem item = new STKItem();
                    StockItemHelper.copyItem(item, items.get(i));

                    this.items.add(item);
                }
            }
        }

        @Override
        public int getItemCount() {
            // One header row plus at most five quote rows: null or empty gives 1, three items give
            // 4, and eight items give 6, showing only the first five.
            if (items == null || items.isEmpty()) {
                return 1;
            } else if (items.size() > 5){
                return 6;
            } else {
                return items.size() + 1;
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Only position 0 is the header type; every later position is a quote row.
            if (position == 0) {
                return 1;
            } else {
                return 2;
            }
        }

    }

    private class MoreMenuAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // One row per entry in fontMenuItems.
            return fontMenuItems.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView;
            // Recycled views are reused as they are and only their colour and text are reset
            // below.
            if (convertView == null) {
                textView = new TextView(activity);
                textView.setGravity(Gravity.CENTER);
                textView.setBackgroundColor(0xffd5d6d7);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 16));
                textView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(activity, 48)));
            } else {
                textView = (TextView) convertView;
            }

            // The last entry, the cancel item, is drawn in blue, and the others in dark text.
            if (position == fontMenuItems.length - 1) {
                textView.setTextColor(0xff0c8bcf);
            } else {
                textView.setTextColor(0xff1a2125);
            }

            textView.setText(fontMenuItems[position]);

            return textView;
        }

    }

    private final int msgSetRelatedText = 1;
    private final int msgSetStockList = 2;
    /**
     * These aliases share their values with the two codes above, so the handler's cases for
     * msgSetRelatedText and msgSetStockList also cover them.
     */
    private final int msgShowRelatedText = msgSetRelatedText;
    private final int msgRefreshStockList = msgSetStockList;
    private final int msgSetTitleHeight = 3;
    private final int msgShowStockAction = 4;
    private final int msgShowError = 5;

    private Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case msgSetRelatedText:
                    // The related text is set only if onCreateView has already assigned the view.
                    if (relatedText != null) {
                        relatedText.setText((SpannableStringBuilder) msg.obj);
                    }
                    return true;

                case msgSetStockList:
                    // Replaces the adapter's copied items and redraws the whole list.
                    stockAdapter.setItems((ArrayList<STKItem>) msg.obj);
                    stockAdapter.notifyDataSetChanged();
                    return true;

                case msgShowStockAction:
                    final STKItem stockItem = (STKItem) msg.obj;
                    // An item that is null, carries an error, or lacks marketType or type opens an
                    // error dialog instead: the item's own error text if present, otherwise the
                    // "ERROR_ITEM" property.
                    if (stockItem == null || stockItem.error != null || stockItem.marketType == null || stockItem.type == null) {
                        if (stockItem != null && stockItem.error != null) {
                            DialogHelper.createDialog(activity, stockItem.error).show();
                        } else {
                            DialogHelper.createDialog(activity, layoutProperties.getProperty("ERROR_ITEM"))
                                    .show();
                        }

                        return true;
                    }

                    String[] stockData = new String[] { stockItem.code, stockItem.name, stockItem.marketType };

                    // Whether the item is tradable decides if the bottom dialog gets the two trade
                    // actions or only the plain item actions.
                    boolean stockTradable = PluginRegistry.stockActionHandler.isTradable(stockItem);
                    final BottomWarrantDialog dialog = new BottomWarrantDialog(activity, stockData, stockTradable);

                    final StockItemActionBinder bottomDialogBinder = new StockItemActionBinder(
                            activity, functionHost, contentView);

                    if (stockTradable) {
                        bottomDialogBinder.setupActions(dialog, stockItem.name, stockItem.code,
                                stockItem.marketType, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The two trade buttons call performAction with codes 2
                                        // and 3 and the item's deal price, then hide the action
                                        // bar and close the dialog.
                                        PluginRegistry.stockActionHandler.performAction(activity, stockItem,
                                                2, stockItem.deal, false);
                                        getActionBar().hide();
                                        dialog.dismiss();
                                    }
                                }, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        PluginRegistry.stockActionHandler.performAction(activity, stockItem,
                                                3, stockItem.deal, false);
                                        getActionBar().hide();
                                        dialog.dismiss();
                                    }
                                });
                    } else {
                        bottomDialogBinder.setupItemActions(dialog, stockItem.name, stockItem.code,
                                stockItem.marketType);
                    }

                    dialog.showAtBottom();
                    return true;

                case msgShowError:
                    DialogHelper.createDialog(activity, (String) msg.obj).show();
                    return true;

                // Sets the title bar height to 36dp through its ConstraintLayout parameters.
                case msgSetTitleHeight:
                    ConstraintLayout.LayoutParams normalTitleLayoutParam = (ConstraintLayout.LayoutParams) titleBar.getLayoutParams();
                    normalTitleLayoutParam.height = DisplayUtil.dpToPx(activity, 36);
                    return true;

                default:
                    return false;

            }
        }
    });
}
