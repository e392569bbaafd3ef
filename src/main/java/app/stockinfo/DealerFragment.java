/*
 * Shows one stock's per-date dealer table, with an optional chart above it, inside a fragment.
 * onResume and showLoading first check whether the stock is supported. Then VIP users get an Rdx
 * query (onStockChanged → dealerCallback) and other users get a stock query (requestDealerData →
 * parsedDataCallback). Both callbacks store the reply in responseJson and itemArray and post
 * message 0 to uiHandler, which switches between content and no-data views, draws the chart and
 * rebuilds the list. Chart touches and list clicks share selectedRow and post messages 2 and 1 so
 * each side highlights the same row. onCreateView must run before showItem, showLoading or
 * onResume, because those touch views and listAdapter.
 */
package app.stockinfo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.chart.DividendCdTable;
import app.dialog.PriceTextRenderer;
import app.navigation.StockAppUtils;
import app.net.AppLog;
import app.net.Listener;
import app.net.TelegramResponse;
import app.telegram.QueryBuilder;

import com.drateto.function.BaseStockFragment;
import com.drateto.function.DrawableRes;
import app.settings.LayoutIds;
import com.drateto.function.StringRes;
import com.drateto.function.ViewIds;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.StockTypes;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.StockItemHelper;
import com.drateto.variable.utility.ToastUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import stockinfo.DealerPageListener;

/**
 * Reply callbacks do not redraw the table or chart themselves. They update the shared fields and
 * post a message to uiHandler, which is the single place that rebuilds both from responseJson.
 */
public class DealerFragment extends NativeStockPage {
    // 偵錯旗標
    private static boolean debugEnabled;
        /**
         * Applied by index to the four value column titles: first title gets [0], up to fourth
         * title with [3]. The date title uses dateTitleColor instead.
         */
        final int titleColors[] = { 0xFF777E81, 0xFF0C8BCF, 0xFFFFAF00, 0xFFFFAF00 };

    /**
     * Passed with chartBarColors to parseCdDividends on every full redraw. Each holds one color.
     */
    final int chartLineColors[] = { 0xFF0C8BCF, };
    final int chartBarColors[] = { 0xFFFFAF00, };

// 外觀常數（底色/字色）
    private final int tabBackgroundColor = 0xFFA3AEB2;
    private final int textColorLight = 0xffE1E1E1;

    protected final int dateTitleColor = 0xFF777E81;

    
    /**
     * Persisted under logTag + "isShowChart". It is read in onCreate and on request 1001, and
     * flipped by the switch icon. When false, message 0 hides chartLayout and skips the chart
     * drawing.
     */
    protected boolean isChartShown = true;
    private boolean defaultChartShown = true;

    /**
     * Set in onCreateView to screen width / 5, for example 1080 px gives 216. getView computes its
     * own width from the screen instead of this field.
     */
    private int columnWidth = 0;

    /**
     * Nothing in this class reassigns it, so it stays 0. That keeps the adapter's mode-0 branch
     * and tableData[0] the only paths used.
     */
    private int tabIndex = 0;
    private final int defaultTabIndex = 0;
    private final int chartTabIndex = 1;
    private final int listTabIndex = 2;

    /**
     * Header label rows indexed by tabIndex. It is allocated as a single row of five in
     * onCreateView, so any other tabIndex would index past it.
     */
    protected String[][] tableData;

    private TextView chartTitle;
    private ImageView switchIcon;
    private LinearLayout chartViewLayout;
    private DividendCdTable chartView;

    protected LinearLayout tabLayout;

    private LinearLayout listTitleLayout;
    private TextView firstTitle;
    protected TextView secondTitle;
    protected TextView thirdTitle;
    protected TextView fourthTitle;

    protected LinearLayout chartLayout;
    protected ListView listView;

    private LinearLayout contentLayout;
    private View notSupportView;

    protected DealerListAdapter listAdapter;

    /**
     * Row shared by chart and list, with -1 meaning none. The list paints this row's background,
     * and the chart highlights the same bar only while selectedRow < maxVisibleItems. Example with
     * 15: row 3 highlights bar 3; row 20 sends -1, so the chart clears while the list keeps row 20
     * highlighted.
     */
    private int selectedRow = -1;

    protected String symCode;
    /**
     * Last reply object, set to null on a failed reply or when showItem switches stock. The icon
     * toggle and request 1001 resend it to message 0 to redraw without a new request.
     */
    private JSONObject responseJson;
    /**
     * The root.item array of responseJson. The handler reads it only as a non-null check before
     * setting the chart highlight.
     */
    private JSONArray itemArray;

    protected View rootView;

    /**
     * Also the prefix of the chart-visibility preference key, so renaming it loses each user's
     * saved chart setting.
     */
    private static String logTag = "NativeSpNewMDealer";

    /** 圖表可選取的歷史期數上限（預設 15） **/
    protected int maxVisibleItems = 15;

    /**
     * The framework recreates fragments through a public no-argument constructor, so inputs arrive
     * in the "stkID" and "stkItem" arguments bundle read by onCreate.
     */
    public DealerFragment() {
    }

    /* 表頭文字 */
    public void fillTableTitles() {
        // Writes into tableData[0], so tableData must already be allocated; onCreateView allocates
        // it just before calling here. Two labels are prefixed with the StringRes.Circle string.
        tableData[0] = new String[]{ "日期", "主力增減", activity.getResources().getString(StringRes.Circle) + "10日累計",
                activity.getResources().getString(StringRes.Circle) + "收盤價", "股價幅度" };
    }

    /** 請求 SpNewMDealer 主資料 **/
    private void requestDealerData() {
        // Non-VIP path: the query is built with concatPair and sent as an "S" stock query, and the
        // reply goes to parsedDataCallback. handleResultCode receives the immediate result of the
        // send, not the reply.
        QueryBuilder builder = QueryBuilder.getInstance();
        String query = builder.concatPair("SpNewMDealer", symCode);
        this.handleResultCode(
                PublishTelegram.getInstance().sendStockQuery("S", query, parsedDataCallback));
    }

    /**
     * Reply handler for the VIP path started by onStockChanged. Success needs resultCode and
     * errorCode both 0 and the text "000" found after the first character of content, for example
     * inside a {"root":{"rc":"000",...}} body.
     */
    private Listener dealerCallback = new Listener() {
        @Override
        public void onMessage(TelegramResponse telegramData) {
            // Every branch dismisses the progress indicator first, so it closes on success,
            // failure and disconnect alike.
            functionHost.dismissProgress();

            if (telegramData.resultCode == 0 && telegramData.errorCode == 0
                    && telegramData.content.indexOf("000") > 0) {
                if (debugEnabled) Log.d(logTag, "telegramData.content=" + telegramData.content);
                try {
                    // A parse failure leaves responseJson null, and the message posted below then
                    // makes the handler show the no-data view.
                    responseJson = new JSONObject(telegramData.content);
                    itemArray = responseJson.getJSONObject("root").getJSONArray("item");
                } catch (JSONException e) {
                    e.printStackTrace();
                    responseJson = null;
                }

                // The handler checks root.rc again itself, so it does not rely on the test above.
                Message msg = uiHandler.obtainMessage();
                msg.what = 0;
                msg.obj = responseJson;
                uiHandler.sendMessage(msg);
            } else {
                responseJson = null;
                itemArray = null;
                ToastUtil.showToast(activity, telegramData.message);
                Message msg = uiHandler.obtainMessage();
                // No obj is attached, so message 0 receives null and shows the no-data view, and
                // responseJson is cleared so a later redraw cannot bring back old data.
                msg.what = 0;
                uiHandler.sendMessage(msg);
            }
        }

        @Override
        public void onDisconnect() {
            // Shows the timeout text and posts message 0 with no obj, so the handler sees null and
            // shows the no-data view.
            functionHost.dismissProgress();
            ToastUtil.showToast(activity, layoutProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            Message msg = uiHandler.obtainMessage();
            msg.what = 0;
            uiHandler.sendMessage(msg);
        }
    };

    /**
     * 資料回應解析（以 ParserTelegram 取 rc） - rc=000：解析資料並通知 UI   -
     * rc!=000：清空資料、Toast 顯示、同時通知 UI（讓畫面顯示 NO_DATA）
     */
    private Listener parsedDataCallback = new Listener() {
        @Override
        public void onMessage(TelegramResponse telegramData) {
            // Reply handler for requestDealerData. The return code comes from the raw bytes
            // decoded as UTF-8, not from content, and must equal "000" exactly.
            functionHost.dismissProgress();
            // 解析 root.rc
            String rc = ParserTelegram.parseReturnCode( StockItemHelper.decodeUtf8(telegramData.rawData) );
            if (telegramData.resultCode == 0 && telegramData.errorCode == 0 && rc.equals("000")) {
                if (debugEnabled) Log.d(logTag, "telegramData.content=" + telegramData.content);
                try {
                    // The raw bytes are decoded again here to build the object the handler and
                    // adapter read.
                    responseJson = new JSONObject( StockItemHelper.decodeUtf8(telegramData.rawData) );
                    itemArray = responseJson.getJSONObject("root").getJSONArray("item");
                } catch (JSONException e) {
                    e.printStackTrace();
                    responseJson = null;
                }
                Message msg = uiHandler.obtainMessage();
                msg.what = 0;
                msg.obj = responseJson;
                uiHandler.sendMessage(msg);
            } else {
                responseJson = null;
                itemArray = null;
                ToastUtil.showToast(activity, telegramData.message);

                // responseJson was just set to null, so obj is null and the handler shows the
                // no-data view, the same as sending no obj.
                Message msg = uiHandler.obtainMessage();
                msg.what = 0;
                msg.obj = responseJson;
                uiHandler.sendMessage(msg);
            }
        }

        @Override
        public void onDisconnect() {
            functionHost.dismissProgress();
            ToastUtil.showToast(activity, layoutProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            Message msg = uiHandler.obtainMessage();
            msg.what = 0;
            uiHandler.sendMessage(msg);
        }
    };

    /**
     * Message 0 is a full redraw from the JSON in obj. Message 1 only syncs the chart highlight
     * with selectedRow. Message 2 refreshes the list, scrolls to selectedRow and then chains
     * message 1. Returning false for 2 lets the Handler's own handleMessage run as well.
     */
    private Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    JSONObject json = (JSONObject) msg.obj;
                    // With null obj the adapter keeps its previous rows, but the rc check below
                    // then hides contentLayout anyway.
                    if (json != null) {
                        listAdapter.setData(json, tabIndex);
                    }

                    try {
                        // root.rc must be "000". A missing root gives the else branch, and a
                        // missing rc throws into the catch. Both return early, skipping the chart
                        // and list refresh.
                        if (json != null && json.has("root")
                                && json.getJSONObject("root").getString("rc").equals("000")) {
                            contentLayout.setVisibility(View.VISIBLE);
                            titleText.setVisibility(View.GONE);
                        } else {
                            contentLayout.setVisibility(View.GONE);
                            titleText.setVisibility(View.VISIBLE);
                            return true;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        contentLayout.setVisibility(View.GONE);
                        titleText.setVisibility(View.VISIBLE);
                        return true;
                    }

                    if (isChartShown) {
                        chartLayout.setVisibility(View.VISIBLE);
                        chartLayout.invalidate();
                        // The chart parses the whole reply object, not itemArray, and is drawn
                        // only for tab 0.
                        if (tabIndex == defaultTabIndex) {
                            chartView.parseCdDividends(json, chartLineColors, chartBarColors);
                            chartView.setVisibility(View.VISIBLE);
                            // Example with maxVisibleItems 15: selectedRow 4 highlights bar 4,
                            // selectedRow 15 clears it, and -1 also passes the test but sends -1,
                            // so nothing is highlighted.
                            if (itemArray != null && selectedRow < maxVisibleItems) {
                                chartView.setSelectBarItem(selectedRow);
                            } else {
                                chartView.setSelectBarItem(-1);
                            }
                            chartView.invalidate();
                        }
                    } else {
                        chartLayout.setVisibility(View.GONE);
                    }
                    // The list is rebuilt whether or not the chart is shown, so the table always
                    // reflects the new data.
                    listAdapter.setMode(tabIndex);
                    listAdapter.notifyDataSetInvalidated();
                }
                return true;
                case 1: {
                    // Only the chart highlight is updated here; the list background is refreshed
                    // by the caller (the row click or message 2).
                    if (itemArray != null) {
                        if (tabIndex == defaultTabIndex) {
                            if (itemArray != null) {
                                if (selectedRow < maxVisibleItems) {
                                    chartView.setSelectBarItem(selectedRow);
                                } else {
                                    chartView.setSelectBarItem(-1);
                                }
                            } else {
                                chartView.setSelectBarItem(-1);
                            }
                            chartView.invalidate();
                        }
                    }
                }
                return true;
                case 2: {
                    // Rebuilding the list repaints the selected row background after a chart
                    // touch, and setSelection scrolls the list to that row. Message 1 then brings
                    // the chart highlight in line.
                    listAdapter.setMode(tabIndex);
                    listAdapter.notifyDataSetInvalidated();
                    listView.setSelection(selectedRow);
                    listView.invalidate();
                    uiHandler.sendEmptyMessage(1);
                }
                break;
            }
            return false;
        }
    });

// Android 生命週期（Bundle key 與資料還原 / Resume / 視圖建立）
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Uses the same keys that onCreate reads back after recreation.
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putString("stkID", symCode);
        savedInstanceState.putParcelable("stkItem", stockItem);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // First creation needs getArguments() to be non-null. stkID defaults to "" there, while
        // the saved-state path has no default.
        if (savedInstanceState == null) {
            symCode = getArguments().getString("stkID","");
            stockItem = getArguments().getParcelable("stkItem");
        } else {
            symCode = savedInstanceState.getString("stkID");
            stockItem = savedInstanceState.getParcelable("stkItem");
        }
        isChartShown = getPrefBoolean(logTag + "isShowChart", defaultChartShown);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs only when seeMore is set. Support needs cached function "100054" for the stock and
        // a non-warrant type, otherwise the not-supported view replaces the content. VIP goes
        // through onStockChanged and others through requestDealerData, the same split as in
        // showLoading.
        if (seeMore) {
            if (CommonInfo.isVip()) {
                boolean supported = StockAppUtils.hasCachedFunction(activity, stockItem, "100054")
                        && !StockTypes.isWarrantItem(activity, stockItem.type);
                if (supported) {
                    contentLayout.setVisibility(View.VISIBLE);
                    notSupportView.setVisibility(View.GONE);
                    onStockChanged();
                } else {
                    contentLayout.setVisibility(View.GONE);
                    notSupportView.setVisibility(View.VISIBLE);
                }
            } else {
                boolean supported = StockAppUtils.hasCachedFunction(activity, stockItem, "100054")
                        && !StockTypes.isWarrantItem(activity, stockItem.type);
                if (supported) {
                    contentLayout.setVisibility(View.VISIBLE);
                    notSupportView.setVisibility(View.GONE);
                    requestDealerData();
                } else {
                    contentLayout.setVisibility(View.GONE);
                    notSupportView.setVisibility(View.VISIBLE);
                }
            }
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLog.log("onCreateView, Fragment: " + this.getClass().getSimpleName() + " {" + compositeKey + "}");
        // Loaded first because later lines read layoutProperties for the no-data and not-supported
        // texts.
        layoutProperties = AppConfigHelper.getMessages(activity);
        stringProperties = AppConfigHelper.getConfig(activity);

        columnWidth = (int) DisplayUtil.getScreenWidth(activity) / 5;

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(LayoutIds.native_sp_new_m_dealer_layout, container, false);
        rootView.setBackgroundColor(0xFF111416);

        int screenWidth = (int) DisplayUtil.getScreenWidth(activity);
        int tabLayoutHeight = DisplayUtil.dpToPx(activity, 30);

        tabLayout = (LinearLayout) rootView.findViewById(ViewIds.tab_layout);
        tabLayout.getLayoutParams().height = DisplayUtil.dpToPx(activity, 30);

        chartTitle = (TextView) rootView.findViewById(ViewIds.chart_title);
        chartTitle.setText("10日累計");

        RelativeLayout iconBackground = (RelativeLayout) rootView.findViewById(ViewIds.icon_background);
        iconBackground.getLayoutParams().width = DisplayUtil.dpToPx(activity, 30);
        iconBackground.getLayoutParams().height = DisplayUtil.dpToPx(activity, 30);
        iconBackground.setBackgroundColor(0xFF2C3235);

        switchIcon = (ImageView) rootView.findViewById(ViewIds.icon_diagram_list_switch);
        switchIcon.getLayoutParams().width = DisplayUtil.dpToPx(activity, 16);
        switchIcon.getLayoutParams().height = DisplayUtil.dpToPx(activity, 12);

        if (isChartShown) {
            switchIcon.setImageResource(DrawableRes.b_btn_swchart_small_n);
        } else {
            switchIcon.setImageResource(DrawableRes.b_btn_swlist_small_n);
        }
        // Flips and saves the chart setting, and tells the parent when it implements
        // DealerPageListener. It then redraws from the cached responseJson; if that is null the
        // handler shows the no-data view.
        iconBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isChartShown = !isChartShown;
                setPrefBoolean(logTag + "isShowChart", isChartShown);

                BaseStockFragment _fragment = (BaseStockFragment) getParentFragment();
                if (_fragment != null && _fragment instanceof DealerPageListener) {
                    ((DealerPageListener) _fragment).refreshAdjacentPages();
                }

                // The click already runs on the UI thread, where runOnUiThread executes the
                // Runnable immediately.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isChartShown) {
                            switchIcon.setImageResource(DrawableRes.b_btn_swchart_small_n);
                        } else {
                            switchIcon.setImageResource(DrawableRes.b_btn_swlist_small_n);
                        }
                        Message msg = uiHandler.obtainMessage();
                        msg.what = 0;
                        msg.obj = responseJson;
                        uiHandler.sendMessage(msg);
                    }
                });
            }
        });

        chartLayout = (LinearLayout) rootView.findViewById(ViewIds.chart_layout);
        chartViewLayout = (LinearLayout) rootView.findViewById(ViewIds.chart_view_layout);
        // Chart height is a third of the screen minus two 14 dp margins. Example: screen 1920 px
        // and dpToPx(14) returning 42 gives 640 - 84 = 556 px.
        chartViewLayout.getLayoutParams().height = (int) DisplayUtil.getScreenHeight(activity) / 3
                - DisplayUtil.dpToPx(activity, 14) * 2;

        chartView = new DividendCdTable(activity);
        // A touch on a bar (index not -1) moves the selection, and a touch elsewhere keeps it.
        // Message 2 is posted for every touch event, so the list follows while dragging. The event
        // is still passed to the chart's own onTouchEvent.
        chartView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (debugEnabled) {
                    Log.d(logTag, "layout onTouch");
                }

                int index = chartView.getTouchedIndex(event);
                if (index != -1) {
                    selectedRow = index;
                }

                uiHandler.sendEmptyMessage(2);

                return chartView.onTouchEvent(event);
            }
        });
        chartViewLayout.addView(chartView);

        if (isChartShown) {
            chartLayout.setVisibility(View.VISIBLE);
        } else {
            chartLayout.setVisibility(View.GONE);
        }

        // Allocated before fillTableTitles, which writes row 0. The header texts below read
        // tableData[tabIndex].
        tableData = new String[1][5];
        fillTableTitles();
        listTitleLayout = (LinearLayout) rootView.findViewById(ViewIds.list_view_title);
        listTitleLayout.setBackgroundColor(0xFF090A0B);

        TextView txtView0 = (TextView) listTitleLayout.findViewById(ViewIds.date_title);
        txtView0.getLayoutParams().height = DisplayUtil.dpToPx(activity, 18);
        txtView0.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 12));
        txtView0.setTextColor(dateTitleColor);
        txtView0.setText(tableData[tabIndex][0]);

        firstTitle = (TextView) listTitleLayout.findViewById(ViewIds.first_title);
        firstTitle.getLayoutParams().height = DisplayUtil.dpToPx(activity, 18);
        firstTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 12));
        firstTitle.setTextColor(titleColors[0]);
        firstTitle.setText(tableData[tabIndex][1]);

        secondTitle = (TextView) listTitleLayout.findViewById(ViewIds.second_title);
        secondTitle.getLayoutParams().height = DisplayUtil.dpToPx(activity, 18);
        secondTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 12));
        secondTitle.setTextColor(titleColors[1]);
        secondTitle.setText(tableData[tabIndex][2]);

        thirdTitle = (TextView) listTitleLayout.findViewById(ViewIds.third_title);
        thirdTitle.getLayoutParams().height = DisplayUtil.dpToPx(activity, 18);
        thirdTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 12));
        thirdTitle.setTextColor(titleColors[2]);
        thirdTitle.setText(tableData[tabIndex][3]);

        fourthTitle = (TextView) listTitleLayout.findViewById(ViewIds.fourth_title);
        fourthTitle.getLayoutParams().height = DisplayUtil.dpToPx(activity, 18);
        fourthTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 12));
        fourthTitle.setTextColor(titleColors[3]);
        fourthTitle.setText(tableData[tabIndex][4]);

        listView = (ListView) rootView.findViewById(ViewIds.basedata_listview);

        listAdapter = new DealerListAdapter();

        // When the fragment instance survives and only its view is rebuilt, the kept reply refills
        // the new adapter at once.
        if (responseJson != null) {
            listAdapter.setData(responseJson, tabIndex);
        }

        // Single-choice mode is set, but the highlight the user sees comes from getView painting
        // selectedRow.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(listAdapter);

        contentLayout = (LinearLayout) rootView.findViewById(ViewIds.content_layout);

        // The same text view is the no-data message that message 0 shows in place of
        // contentLayout.
        titleText = (TextView) rootView.findViewById(ViewIds.no_data_text);
        titleText.setText(layoutProperties.getProperty("LISTVIEW_NO_DATA"));
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 16));

        notSupportView = rootView.findViewById(ViewIds.view_not_support);
        notSupportView.setBackgroundColor(0xff000000);
        TextView notSupportText = (TextView) notSupportView.findViewById(ViewIds.text);
        notSupportText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 16));
        notSupportText.setText(layoutProperties.getProperty("FUNCTION_NOT_SUPPORT_2"));

        return rootView;
    }

    /**
     * requestCode 1001：重新讀取圖表顯示設定並重繪
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1001: {
                // Request 1001 rereads the saved chart setting, updates the icon, and redraws from
                // cached data without a new request.
                isChartShown = getPrefBoolean(logTag + "isShowChart", defaultChartShown);

                if( isChartShown ) {
                    switchIcon.setImageResource(DrawableRes.b_btn_swchart_small_n);
                } else {
                    switchIcon.setImageResource(DrawableRes.b_btn_swlist_small_n);
                }
                Message msg = uiHandler.obtainMessage();
                msg.what = 0;
                msg.obj = responseJson;
                uiHandler.sendMessage(msg);
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A null token removes every pending message and callback, so none reaches views that no
        // longer exist.
        uiHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onStockChanged() {
        // VIP path: the query is built with concatTwo and sent as an Rdx get, and the reply goes
        // to dealerCallback.
        QueryBuilder builder = QueryBuilder.getInstance();
        String query = builder.concatTwo("SpNewMDealer", symCode);
        this.handleResultCode(
                PublishTelegram.getInstance().sendRdxGetQuery(query, dealerCallback));
    }

    @Override
    public void showItem(STKItem stockItem) {
        super.showItem(stockItem);
        if (debugEnabled) {
            Log.d(logTag, "setSTKItem");
        }

        // A stock with a null code gets an empty symCode rather than null.
        if( stockItem.code != null ) {
            symCode = stockItem.code;
        } else {
            symCode = "";
        }
        responseJson = null;
        itemArray = null;
        // setData(null) leaves the adapter's rows untouched, so rows is cleared explicitly to
        // empty the list until the new reply arrives. This needs listAdapter, which exists only
        // after onCreateView.
        listAdapter.setData(responseJson, tabIndex);
        listAdapter.rows = null;
        listAdapter.notifyDataSetChanged();
    }

    @Override
    public void showLoading() {
        // Same support check and VIP/non-VIP split as onResume, but without the seeMore condition.
        super.showLoading();
        if( CommonInfo.isVip() ) {
            boolean supported = StockAppUtils.hasCachedFunction( activity, stockItem, "100054") && !StockTypes.isWarrantItem(activity, stockItem.type);
            if( supported ) {
                contentLayout.setVisibility( View.VISIBLE );
                notSupportView.setVisibility( View.GONE );
                onStockChanged();
            }
            else{
                contentLayout.setVisibility(View.GONE);
                notSupportView.setVisibility(View.VISIBLE);
            }
        } else {
            boolean supported = StockAppUtils.hasCachedFunction(activity, stockItem, "100054") && !StockTypes.isWarrantItem(activity, stockItem.type);
            if( supported ) {
                contentLayout.setVisibility( View.VISIBLE );
                notSupportView.setVisibility( View.GONE );
                requestDealerData();
            } else {
                contentLayout.setVisibility(View.GONE);
                notSupportView.setVisibility(View.VISIBLE);
            }
        }
    }


    /** ListView 介面卡 **/
    public class DealerListAdapter extends BaseAdapter {
        /**
         * Holds the rows from root.item of the last reply given to setData. The fragment's
         * selectedRow decides which row gets selectedBackgroundColor.
         */
        private final int normalTextColor = 0xffE1E1E1;
        private final int rowBackgroundColor = 0xFF111416;
        private final int selectedBackgroundColor = 0xFF283337;
        private int textSize;
        private JSONObject data;
        protected JSONArray rows;

        private int mode = defaultTabIndex;

        public void setData(JSONObject data, int mode) {
            this.data = data;
            this.mode = mode;
            if (data != null) {
                try {
                    // rows is replaced only for non-null data. A reply missing root or item leaves
                    // rows null, so getCount is 0.
                    rows = data.getJSONObject("root").getJSONArray("item");
                } catch (JSONException e) {
                    rows = null;
                }
            }
            // Text size is set only here. Rows become non-null only through this method, so
            // getView (reached only when getCount > 0) always sees it set.
            this.textSize = DisplayUtil.dpToPx(activity, 14);
        }

        public void setMode(int mode) {
            this.mode = mode;
        }

        @Override
        public int getCount() {
            int count = 0;
            if (rows != null) {
                count = rows.length();
            }
            return count;
        }

        @Override
        public Object getItem(int position) {
            // Returns null, so callers work from the position and the rows array directly.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;
            RowHolder holder = null;

            // New row views are inflated once and their five text views cached in a RowHolder tag.
            // Recycled views reuse the tag and only get new contents.
            if (view == null) {
                holder = new RowHolder();

                LayoutInflater li = activity.getLayoutInflater();
                view = li.inflate(LayoutIds.sp_native_common_listview_five_item, parent, false);
                holder.position = position;

                holder.dateText = (TextView) view.findViewById(ViewIds.item_date);
                holder.dateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                holder.dateText.setTextColor(normalTextColor);

                holder.oneText = (TextView) view.findViewById(ViewIds.item_one);
                holder.oneText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                holder.oneText.setTextColor(normalTextColor);

                holder.twoText = (TextView) view.findViewById(ViewIds.item_two);
                holder.twoText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                holder.twoText.setTextColor(normalTextColor);

                holder.threeText = (TextView) view.findViewById(ViewIds.item_three);
                holder.threeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                holder.threeText.setTextColor(normalTextColor);

                holder.fourText = (TextView) view.findViewById(ViewIds.item_four);
                holder.fourText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                holder.fourText.setTextColor(normalTextColor);

                view.getLayoutParams().height = DisplayUtil.dpToPx(activity, 32);



                view.setTag(holder);
            } else {
                holder = (RowHolder) view.getTag();
                holder.position = position;
            }

            // 設定列背景顏色
            if (selectedRow != -1 && position == selectedRow) {
                view.setBackgroundColor(selectedBackgroundColor);
            } else {
                view.setBackgroundColor(rowBackgroundColor);
            }

            try {
                // Only mode 0 fills the texts; in any other mode a recycled row would keep its
                // previous texts.
                if (mode == defaultTabIndex) {
                    holder.threeText.setVisibility(View.VISIBLE);
                    // Each column gets screen width / 5 minus 10 px, for example 1080 → 206 px.
                    DisplayUtil.setFittedText(holder.dateText,
                            rows.getJSONObject(position).optString("a"),
                            (int) DisplayUtil.getScreenWidth(activity) / 5 - 10, textSize);
                    // The color is chosen by comparing "0" with the value after commas are
                    // removed, for example "1,234" becomes "1234". Column e drops "%" instead, so
                    // "-3.5%" compares as "-3.5".
                    DisplayUtil.setColoredText(holder.oneText, rows.getJSONObject(position).optString("b"), (int) DisplayUtil.getScreenWidth(activity) / 5 - 10, textSize, PriceTextRenderer.compareNumericStrings("0", rows.getJSONObject(position).optString("b").replace(",", "")) );
                    DisplayUtil.setColoredText(holder.twoText, rows.getJSONObject(position).optString("c"), (int) DisplayUtil.getScreenWidth(activity) / 5 - 10, textSize, PriceTextRenderer.compareNumericStrings("0", rows.getJSONObject(position).optString("c").replace(",", "")) );
                    DisplayUtil.setFittedText(holder.threeText,
                            rows.getJSONObject(position).optString("d"),
                            (int) DisplayUtil.getScreenWidth(activity) / 5 - 10, textSize);
                    DisplayUtil.setColoredText(holder.fourText, rows.getJSONObject(position).optString("e"), (int) DisplayUtil.getScreenWidth(activity) / 5 - 10, textSize, PriceTextRenderer.compareNumericStrings("0", rows.getJSONObject(position).optString("e").replace("%","")) );


                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // A new listener is set on each bind and captures this bind's position. That keeps
            // clicks correct on recycled views: the click sets selectedRow, message 1 updates the
            // chart and notifyDataSetChanged repaints the row backgrounds.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RowHolder tag = (RowHolder) v.getTag();
                    selectedRow = position;
                    uiHandler.sendEmptyMessage(1);
                    listAdapter.notifyDataSetChanged();
                }
            });

            return view;
        }
    }

    /**
     * Caches a row's five text views so recycled rows skip the findViewById lookups.
     */
    private class RowHolder {
        int position;
        TextView dateText;
        TextView oneText;
        TextView twoText;
        TextView threeText;
        TextView fourText;
    }
}
