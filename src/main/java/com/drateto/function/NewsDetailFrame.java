/*
 * Shows a list of news items for one function and, when a row is tapped, fetches that item's body
 * and hands it on. onCreate splits the function id into view type, request type and request code.
 * onCreateView sends the list query, builds an action bar with zoom buttons and returns an empty
 * vertical root. Network callbacks store results in fields (newsRows, newsContent, detailTitle)
 * and post to the handler, which either draws the list through showNews or passes the content to
 * the host as an event bundle. The zoom level is shared by the list adapter and the detail views,
 * and is saved under NEWS_FONT_SIZE on each change and on pause.
 */
package com.drateto.function;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SqliteCacheUtil;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;

import app.auth.CarrierSession;
import app.dialog.DialogHelper;
import app.navigation.StockAppUtils;
import app.events.NewsViewHolder;
import app.net.Listener;
import app.net.TelegramResponse;
import app.telegram.QueryBuilder;

public class NewsDetailFrame extends BaseStockFragment {
    private final String TAG = "L_MB_MTK";
    private final boolean useNativeLayout = false;
    private final String mimeType = "text/html";
    private final String encoding = "utf-8";

    private String functionName;
    private String functionId;
    private String viewType;
    private String requestType;
    private String requestCode;

    private View rootLayout = null;
    private ViewGroup detailView;
    private View actionBarView = null;
    private WebView webView;

    private int baseFontSize;
    private int fontSize;
    /**
     * The zoom listener keeps zoomLevel between -2 and 5. With a zoomStep of 4 and a base of 18,
     * the font runs from 10 to 38 dip.
     */
    private int zoomLevel = 0;
    private int zoomStep = 4;

    private String detailTitle = null;
    private String newsContent = null;
    /**
     * Set when the user accepts the charge dialog. It is cleared again by the next navigation that
     * gets past the dialog check.
     */
    private boolean chargeConfirmed;
    /**
     * Parsed record table from the list reply. Column 0 is cut into each row's date text, column 1
     * is the key sent for the detail query, and column 4 is the title.
     */
    private String[][] newsRows;
    private int scrollPosition;
    /**
     * True while the list is being requested or shown, and set to false only when detail content
     * arrives. It decides which views showNews builds and which views the zoom buttons resize.
     */
    private boolean isListMode = true;

    private final int MSG_LIST_LOADED = 1;
    private final int MSG_CONTENT_LOADED = 2;

    /**
     * Network callbacks post here, so view work runs on the Looper of the thread that constructs
     * the fragment rather than on the callback's thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LIST_LOADED: {
                    showNews();
                    return true;
                }
                case MSG_CONTENT_LOADED: {
                    // Content is not drawn here: the host receives an EventManager state with the
                    // body, view type, title and name. isTitle is false at this point because
                    // onMessage cleared isListMode before posting.
                    Bundle bundle = new Bundle();
                    bundle.putString("FunctionType", "EventManager");
                    bundle.putString("FunctionEvent", "L_MB_MTK_CONTENT");
                    Bundle configBundle = new Bundle();
                    configBundle.putString("newsContent", newsContent);
                    configBundle.putString("contentType", viewType);
                    configBundle.putString("detailTitle", detailTitle);
                    configBundle.putString("functionName", functionName);
                    configBundle.putBoolean("isTitle", isListMode);
                    bundle.putBundle("Config", configBundle);
                    functionHost.loadState(bundle);
                    functionHost.dismissProgress();
                    return true;
                }
            }
            // Unknown message codes return false, so the Handler falls back to its own
            // handleMessage.
            return false;
        }
    });

    private View.OnClickListener zoomClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Buttons are told apart by the String tag set in onCreateView, so every button given
            // to this listener must carry such a tag.
            String tag = (String) v.getTag();
            if (tag.equals("btnBig")) {
                // Raising stops at level 5, because from 5 the test 5 + 1 < 6 fails and nothing
                // changes.
                if ((zoomLevel + 1) < 6) {
                    zoomLevel++;

                    // For example, level 2 gives 18 + 2 * 4 = 26 dip.
                    fontSize = baseFontSize + zoomLevel * zoomStep;
                    if (isListMode) {
                        // Finds the list by the id 1980 that showNews gives it. This is null if
                        // the list has not been added yet.
                        ListView listView = (ListView) activity.findViewById(1980);
                        if (listView != null) {
                            NewsListAdapter adapter = (NewsListAdapter) listView.getAdapter();
                            adapter.setFontSize(fontSize);
                            adapter.notifyDataSetChanged();
                            // Setting the same adapter again makes the ListView rebuild its rows,
                            // so rows already on screen also take the new size.
                            listView.setAdapter(adapter);
                        }
                    } else {
                        // Detail mode resizes only the title and plain-text views; the WebView is
                        // not touched.
                        TextView titleView = (TextView) activity.findViewById(ViewIds.news_details_title);
                        TextView contextView = (TextView) activity.findViewById(ViewIds.news_details_content);
                        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
                        contextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
                    }

                    // The level is stored, not the dip size, and loadFontSize turns it back into a
                    // size.
                    SqliteCacheUtil.saveString(activity, "NEWS_FONT_SIZE", Integer.toString(zoomLevel));
                }
            } else if (tag.equals("btnSmall")) {
                // Lowering stops at -2, because from -2 the test -3 > -3 fails.
                if ((zoomLevel - 1) > -3) {
                    zoomLevel--;

                    // For example, level -2 gives 18 - 8 = 10 dip.
                    fontSize = baseFontSize + zoomLevel * zoomStep;
                    if (isListMode) {
                        ListView listView = (ListView) activity.findViewById(1980);
                        if (listView != null) {
                            NewsListAdapter adapter = (NewsListAdapter) listView.getAdapter();
                            adapter.setFontSize(fontSize);
                            adapter.notifyDataSetChanged();
                            listView.setAdapter(adapter);
                        }
                    } else {
                        TextView titleView = (TextView) activity.findViewById(ViewIds.news_details_title);
                        TextView contextView = (TextView) activity.findViewById(ViewIds.news_details_content);
                        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
                        contextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
                    }

                    SqliteCacheUtil.saveString(activity, "NEWS_FONT_SIZE", Integer.toString(zoomLevel));
                }
            }
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
            // The tapped row's title is kept for the detail screen before the request goes out.
            detailTitle = newsRows[index][4];

            functionHost.showLoading();

            // Column 1 of the tapped row keys the detail query. The reply body is decoded as UTF-8
            // over its full length.
            int res = PublishTelegram.getInstance().sendStockQuery(
                    "S", QueryBuilder.getInstance().buildWebKeyQuery(requestType, newsRows[index][1]),
                    new Listener() {
                        @Override
                        public void onMessage(TelegramResponse resp) {
                            if (resp.errorCode == 0 && resp.resultCode == 0) {
                                // isListMode is cleared before posting, so the handler reports
                                // isTitle as false.
                                isListMode = false;
                                newsContent = StockAppUtils.decodeUtf8(resp.rawData, 0, resp.rawData.length);
                                handler.sendEmptyMessage(MSG_CONTENT_LOADED);
                            } else {
                                ToastUtil.showToast(activity, resp.message);
                            }
                            functionHost.dismissProgress();
                        }

                        @Override
                        public void onDisconnect() {
                            ToastUtil.showToast(activity, layoutProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                            functionHost.dismissProgress();
                        }
                    });
            // The immediate send result goes to handleResultCode; the reply itself arrives later
            // through the listener.
            handleResultCode(res);
        }
    };

    private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int item, long id) {
            // Returning false leaves the long press unconsumed.
            return false;
        }
    };

    /**
     * The base and default size are 18 dip. A saved level replaces the default through the same
     * formula the zoom buttons use, so a stored 3 gives 18 + 12 = 30. A stored value that is not
     * an integer makes parseInt throw.
     */
    private void loadFontSize() {
        baseFontSize = 18;
        fontSize = 18;

        String fontSizeString = SqliteCacheUtil.loadString(activity, "NEWS_FONT_SIZE");
        if (fontSizeString != null) {
            zoomLevel = Integer.parseInt(fontSizeString);
            fontSize = baseFontSize + zoomLevel * zoomStep;
        }
    }

    @Override
    public void onCreate(Bundle args) {
        super.onCreate(args);
        layoutProperties = AppConfigHelper.getMessages(activity);
        stringProperties = AppConfigHelper.getConfig(activity);
        functionName = configBundle.getString("functionName");
        functionId = configBundle.getString("functionID");
        // functionID must have at least three underscore-separated parts, or the indexes below
        // throw. For example, W_A_B gives view type W, request type A and request code B.
        String[] value = functionId.split("_");
        viewType = value[0];
        requestType = value[1];
        requestCode = value[2];
    }

    /**
     * Shows loading, marks list mode and sends the news query built from the request type and
     * code. On success the record table is parsed into newsRows and the handler draws the list; on
     * an error or a disconnect a toast is shown instead.
     */
    public void requestNews() {
        functionHost.showLoading();
        isListMode = true;
        int res = PublishTelegram.getInstance().sendStockQuery(
                "S", QueryBuilder.getInstance().buildNewsQuery(requestType, requestCode, "50"),
                new Listener() {
                    @Override
                    public void onMessage(TelegramResponse resp) {
                        if (resp.errorCode == 0 && resp.resultCode == 0) {
                            newsRows = ParserTelegram.parseRecordTable(AppConfigHelper.copyAll(resp.rawData));
                            handler.sendEmptyMessage(MSG_LIST_LOADED);
                        } else {
                            ToastUtil.showToast(activity, resp.message);
                        }
                        functionHost.dismissProgress();
                    }

                    @Override
                    public void onDisconnect() {
                        ToastUtil.showToast(activity, layoutProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                        functionHost.dismissProgress();
                    }
                });
        // A negative send result is shown as an error message, and the loading indicator is
        // dismissed here as well.
        if (res < 0) {
            ToastUtil.showToast(activity, getErrorMessage2(res));
            functionHost.dismissProgress();
        }

    }

    /**
     * Builds the view for the current mode and appends it to rootLayout, so it needs onCreateView
     * to have set that field first.
     */
    public void showNews() {
        if (isListMode) {
            ListView listView = new ListView(activity);
            listView.setCacheColorHint(Color.TRANSPARENT);
            // The fixed id 1980 lets the zoom listener find this list later.
            listView.setId(1980);
            // The adapter reads newsRows directly, so it shows whatever the latest list reply
            // stored.
            listView.setAdapter(new NewsListAdapter((float) fontSize));
            listView.setOnItemClickListener(itemClickListener);
            listView.setOnItemLongClickListener(itemLongClickListener);
            listView.requestFocus();
            ((ViewGroup) rootLayout).addView(listView);
            // Scrolls to the row held in scrollPosition.
            listView.setSelection(scrollPosition);
        } else {
            // Detail mode inflates news_details and makes either the WebView or the scroll view
            // visible, depending on viewType.
            detailView = ((ViewGroup) activity.getLayoutInflater().inflate(LayoutRes.news_details, null));
            TextView titleView = (TextView) detailView.findViewById(ViewIds.news_details_title);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
            titleView.setText(detailTitle);

            TextView contextView = (TextView) detailView.findViewById(ViewIds.news_details_content);
            webView = (WebView) detailView.findViewById(ViewIds.news_detail_html);
            // Only view type W renders the content as HTML; any other type, including null, lays
            // it out as plain text.
            if (viewType != null && viewType.equals("W")) {
                webView.setVisibility(View.VISIBLE);
                webView.setWebViewClient(new NewsWebViewClient());
                webView.getSettings().setJavaScriptEnabled(true);
                webView.getSettings().setBuiltInZoomControls(true);
                // Build.VERSION.SDK is the API level as a string, and wide viewport is turned on
                // only above level 8.
                if (Integer.parseInt(Build.VERSION.SDK) > 8) {
                    webView.getSettings().setUseWideViewPort(true);
                }
                webView.clearHistory();
                webView.clearCache(true);
                webView.requestFocus();
                webView.loadDataWithBaseURL("about:blank", newsContent, mimeType, encoding, null);
            } else {
                detailView.findViewById(ViewIds.news_details_scroll).setVisibility(View.VISIBLE);
                // Plain text is laid out for the full screen width at the current font size,
                // scaled for the display.
                DisplayUtil.applyTextLayout(contextView, newsContent, (int) DisplayUtil.getScreenWidth(activity), DisplayUtil.getScaledSize(activity, fontSize));
            }


            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            ((ViewGroup) rootLayout).addView(detailView, params);
        }
    }

    /**
     * Adapter over newsRows with its own font size, which the zoom listener updates through
     * setFontSize.
     */
    private class NewsListAdapter extends BaseAdapter {
        private float fontSize;

        public NewsListAdapter(float fontSize) {
            this.fontSize = fontSize;
        }

        public void setFontSize(int fontSize) {
            this.fontSize = fontSize;
        }

        public int getCount() {
            // Shows no rows until the first list reply fills newsRows.
            return newsRows != null ? newsRows.length : 0;
        }

        public Object getItem(int position) {
            // Items are just their positions; the click listener looks the rows up in newsRows by
            // index.
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup container) {
            NewsViewHolder holder;
            // Recycled rows reuse the NewsViewHolder stored in their tag; new rows inflate
            // news_row and store a holder in it.
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(LayoutRes.news_row, container, false);
                holder = new NewsViewHolder(convertView);
                convertView.setTag(holder);
                holder.setView(convertView);
            } else {
                holder = (NewsViewHolder) convertView.getTag();
            }

            TextView dateView = holder.getDateView();
            TextView contextView = holder.getContentView();

            dateView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
            contextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);

            String o = newsRows[position][0];
            // Column 0 must have at least 12 characters. Its characters 4 to 11 are shown in
            // pairs, so abcdefghijkl reads ef/gh ij:kl.
            dateView.setText(o.substring(4, 6) + "/" + o.substring(6, 8) + " "
                    + o.substring(8, 10) + ":" + o.substring(10, 12));

            contextView.setText(newsRows[position][4]);

            return convertView;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The query goes out before the root view exists. When the handler shares this thread, the
        // reply can reach showNews only after this method returns and rootLayout is set, and also
        // after loadFontSize below has run.
        requestNews();
        loadFontSize();
        // stockIndex 3 uses the two-button v2 action bar; any other value uses the zoom action bar
        // with a labelled back button.
        if (CommonInfo.stockIndex == 3) {
            actionBarView = inflater.inflate(LayoutRes.actionbar_normal_v2_two_button, container, false);
            Button btnBackV2 = (Button) actionBarView.findViewById(ViewIds.left);
            btnBackV2.setBackgroundResource(DrawableRes.btn_back_2);
            TextView textView = (TextView) actionBarView.findViewById(ViewIds.text);
            // btnRight is the view button_left and carries btnSmall; btnLeft is button_right and
            // carries btnBig.
            Button btnRight = (Button) actionBarView.findViewById(ViewIds.button_left);
            Button btnLeft = (Button) actionBarView.findViewById(ViewIds.button_right);
            btnRight.setTag("btnSmall");
            btnRight.setText(ResourceIds.BtnZoomDown);
            btnLeft.setTag("btnBig");
            btnLeft.setText(ResourceIds.BtnZoomUp);
            btnRight.setOnClickListener(zoomClickListener);
            btnLeft.setOnClickListener(zoomClickListener);
            btnBackV2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Back pops this fragment off the back stack.
                    getFragmentManager().popBackStack();
                }
            });
            textView.setTextColor(Color.WHITE);
            textView.setText(functionName);
        } else {
            actionBarView = inflater.inflate(LayoutRes.actionbar_style_zoom, container, false);
            DratetoActionBarButton btnBack = (DratetoActionBarButton) actionBarView
                    .findViewById(ViewIds.actionbar_left);
            btnBack.setText(layoutProperties.getProperty("BACK", ""));
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getFragmentManager().popBackStack();
                }
            });
            DratetoTextView textView = (DratetoTextView) actionBarView
                    .findViewById(ViewIds.actionbar_title);
            textView.setTextSize(DisplayUtil.getScaledSize(activity, 20));
            textView.setGravity(Gravity.CENTER);
            textView.setText(functionName);

            DratetoActionBarButton btnZoomUp = (DratetoActionBarButton) actionBarView
                    .findViewById(ViewIds.actionbar_zoom_right);
            DratetoActionBarButton btnZoomDown = (DratetoActionBarButton) actionBarView
                    .findViewById(ViewIds.actionbar_zoom_left);
            btnZoomDown.setText(activity.getResources().getString(
                    ResourceIds.BtnZoomDown));
            btnZoomUp.setText(activity.getResources().getString(
                    ResourceIds.BtnZoomUp));
            btnZoomDown.setTag("btnSmall");
            btnZoomUp.setTag("btnBig");
            btnZoomDown.setOnClickListener(zoomClickListener);
            btnZoomUp.setOnClickListener(zoomClickListener);
        }
        // The custom view takes the place of the action bar's home area and background.
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setBackgroundDrawable(null);
        getActionBar().setCustomView(actionBarView);

        // Starts as an empty vertical root on a black background; showNews later appends the list
        // or the detail view to it.
        LinearLayout rootLayout = new LinearLayout(activity);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        rootLayout.setLayoutParams(layoutParams);
        this.rootLayout = rootLayout;
        rootLayout.setBackgroundColor(Color.BLACK);
        return rootLayout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // When the view is torn down, the WebView is detached from detailView, emptied and
        // cleared, and the reference is dropped.
        if (webView != null) {
            if (detailView != null) {
                detailView.removeView(webView);
            }
            webView.removeAllViews();
            webView.clearCache(true);
            webView.clearHistory();
            webView = null;
        }
    }

    /**
     * Decides for each link whether the charge confirmation dialog must come first.
     */
    private class NewsWebViewClient extends WebViewClient {
        // URLs carrying the "free;" marker are loaded without the charge confirmation
        private boolean hasFreeMarker(String url) {
            return url.length() > 5 && url.indexOf("free;") > -1;
        }

        /**
         * Drops everything up to and including the first free; marker, so abcfree;xyz becomes xyz.
         * Other URLs are returned unchanged.
         */
        private String stripFreePrefix(String url) {
            return (true == hasFreeMarker(url)) ? url.substring(url.indexOf("free;") + 5) : url;
        }

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            // The dialog appears only for a URL longer than 5 characters without the marker, when
            // the carrier type is non-zero and no charge has been confirmed. Returning true stops
            // the WebView from loading the link itself.
            if (url.length() > 5 && url.indexOf("free;") < 0 && CarrierSession.getCarrierType() != 0 && !chargeConfirmed) {
                DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        // Accepting marks the charge as confirmed and loads the URL; it has no
                        // marker, so stripping leaves it as it is.
                        chargeConfirmed = true;
                        view.loadUrl(stripFreePrefix(url));
                    }
                };

                DialogInterface.OnClickListener negClickListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        dialog.dismiss();
                    }
                };

                DialogHelper.createConfirmDialog(activity, android.R.drawable.ic_dialog_alert,
                        layoutProperties.getProperty("MSG_NOTIFICATION"),
                        layoutProperties.getProperty("TO_SAY_CHARGE"),
                        layoutProperties.getProperty("OK"), onClickListener,
                        layoutProperties.getProperty("CANCEL"), negClickListener).show();
                return true;
            }
            // Marked URLs are loaded with the marker part removed. Returning true keeps the
            // WebView from loading the raw URL.
            if (true == hasFreeMarker(url)) {
                view.loadUrl(stripFreePrefix(url));
                chargeConfirmed = false;
                return true;
            }
            // Any other navigation clears the flag, so the confirmation is not carried past this
            // link.
            chargeConfirmed = false;

            return false;
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // The level is written again on pause, under the same key the zoom buttons and
        // loadFontSize use.
        SqliteCacheUtil.saveString(activity, "NEWS_FONT_SIZE", Integer.toString(zoomLevel));
    }

}
