/*
 * Shows one stock's deposit figures as a list of weekly rows, with an optional bar chart above it.
 * showLoading picks the request: VIP users go through onStockChanged, whose reply reaches
 * telegramCallback, and others go through requestDepositByStock, whose reply reaches
 * quoteCallback. Both callbacks store the parsed JSON in rootJson and itemArray, hand it to the
 * adapter, and post message 0 to handler. Message 0 chooses between the content and the no-data
 * text, draws the chart when it is enabled, and rebinds the list. selectedIndex is shared by chart
 * touches, row clicks, the handler messages and the adapter's row highlight.
 */
package app.stockinfo;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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

import app.chart.DividendCashTable;
import app.dialog.PriceTextRenderer;
import app.net.AppLog;
import app.net.Listener;
import app.net.TelegramResponse;
import app.telegram.QueryBuilder;

import com.drateto.function.DrawableRes;
import com.drateto.function.LayoutRes;
import com.drateto.function.ViewIds;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.StockItemHelper;
import com.drateto.variable.utility.ToastUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on members inherited from NativeStockPage, such as activity, functionHost,
 * layoutProperties, titleText, listTextSize, handleResultCode and the preference helpers, which
 * are used here without being declared.
 */
public class NativeSpNewDepositFragment extends NativeStockPage {
    /**
     * While false, every Log.d call guarded by it is skipped; TAG also serves as the prefix of the
     * chart-toggle preference key.
     */
    private static final boolean DEBUG = false;
    private static final String TAG = "NativeSpNewDeposit";

    // ── Telegram / state ────────────────────────────────────────────────────────
    private String    stockId;
    /**
     * The whole parsed response. Null stands for no data or a failed parse, and message 0 then
     * shows the no-data text instead of the content.
     */
    private JSONObject rootJson = null;
    /**
     * The root.item array of rootJson. Message 1 returns early while it is null, and message 0
     * then clears the chart's bar selection with -1.
     */
    private JSONArray  itemArray = null;
    /**
     * Column headers indexed first by tabIndex and then by column; only row 0 is filled, so the
     * headers are read with tabIndex 0.
     */
    private String[][] titleArray;

    // ── Adapter / list ──────────────────────────────────────────────────────────
    private DepositListAdapter adapter;
    private final int colorNormal = 0xFFA3AEB2;
    private final int colorText   = 0xFFE1E1E1;
    private final int colorTitle  = 0xFF777E81;

    // ── Views ───────────────────────────────────────────────────────────────────
    private LinearLayout chartLayout;
    /**
     * Holds the chart view; onCreateView sets its height from the screen height.
     */
    private LinearLayout chartViewLayout;
    private LinearLayout tabLayout;
    private TextView     chartTitle;
    private TextView     firstTitle;
    private TextView     secondTitle;
    private TextView     thirdTitle;
    private LinearLayout contentLayout;
    private LinearLayout listTitleLayout;
    private ListView     listView;
    private View         rootView;
    /**
     * Shows the chart icon or the list icon to match showChart; the header click listener swaps
     * it.
     */
    private ImageView    switchIcon;

    // ── Chart ───────────────────────────────────────────────────────────────────
    private DividendCashTable chartView;
    /**
     * The one-color palette passed to parseCashDividends on every chart redraw in message 0.
     */
    final int[] chartColors = { 0xFF0C8BCF };

    // ── State flags ─────────────────────────────────────────────────────────────
    private boolean showChart        = false;
    /**
     * Used when no preference is stored yet, so the first run shows the list without the chart.
     */
    private boolean defaultShowChart = false;
    /**
     * One fifth of the screen width in pixels, set in onCreateView.
     */
    private int     sizeUnit         = 0;
    /**
     * Picks the adapter mode and the header row. Nothing in this class assigns it after its
     * initial 0, so only the mode-0 row binding and the tabIndex == 0 chart branch run.
     */
    private int     tabIndex         = 0;
    /**
     * The row chosen in the list or on the chart, with -1 for none. Chart touches, row clicks,
     * handler messages 0 to 2 and getView's highlight all read or write it.
     */
    private int     selectedIndex    = -1;

    // ── Mode constants ──────────────────────────────────────────────────────────
    private final int modeFirst  = 0;
    private final int modeSecond = 1;
    private final int modeThird  = 2;

    // ────────────────────────────────────────────────────────────────────────────
    // Lifecycle
    // ────────────────────────────────────────────────────────────────────────────

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under "stkID" so that onCreate can restore the same stock when the fragment is
        // recreated.
        outState.putString("stkID", this.stockId);
    }

    @Override
    public void showLoading() {
        super.showLoading();
        // VIP accounts use the query sent by onStockChanged and the rest use the "S" server query.
        // Either reply ends by posting message 0.
        if (CommonInfo.isVip()) {
            onStockChanged();
        } else {
            requestDepositByStock();
        }
    }

    /** Requests the deposit data through the "S" server, answered by quoteCallback. */
    private void requestDepositByStock() {
        String requestData = QueryBuilder.getInstance().concatPair("SpNewDeposit", this.stockId);
        int ret = PublishTelegram.getInstance().sendStockQuery("S", requestData, quoteCallback);
        // The code returned by the send is passed to the inherited handleResultCode.
        handleResultCode(ret);
    }

    @Override
    public void showItem(STKItem item) {
        super.showItem(item);
        if (DEBUG) Log.d(TAG, "setSTKItem");
        // A missing code becomes "" rather than null, because stockId is later joined into the
        // request string.
        this.stockId = (item.code != null) ? item.code : "";
        // Drops the previous stock's response. Passing null to setData only resets the adapter's
        // root and mode, because setData assigns items only when json is non-null.
        this.rootJson  = null;
        this.itemArray = null;
        this.adapter.setData(this.rootJson, this.tabIndex);
    }

    // ────────────────────────────────────────────────────────────────────────────
    // onCreate
    // ────────────────────────────────────────────────────────────────────────────

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On first creation the stock comes from the fragment arguments, with "" as the default;
        // on recreation it comes from the bundle written by onSaveInstanceState.
        if (savedInstanceState == null) {
            this.stockId = requireArguments().getString("stkID", "");
        } else {
            this.stockId = savedInstanceState.getString("stkID");
        }
        // The chart toggle persists across launches under the preference key TAG + "isShowChart",
        // and the click listener writes back to the same key.
        this.showChart = getPrefBoolean(TAG + "isShowChart", defaultShowChart);
    }

    // ────────────────────────────────────────────────────────────────────────────
    // onCreateView
    // ────────────────────────────────────────────────────────────────────────────

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLog.debug("onCreateView, Fragment: " + getClass().getSimpleName() + " {" + this.compositeKey + "}");

        // layoutProperties later supplies the no-data label and the timeout toast text, so it must
        // be loaded before any reply arrives.
        this.layoutProperties = AppConfigHelper.getMessages(activity);
        this.stringProperties = AppConfigHelper.getConfig(activity);
        this.sizeUnit = ((int) DisplayUtil.getScreenWidth(activity)) / 5;

        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        rootView = inflater.inflate(LayoutRes.native_sp_new_m_deposit_layout, container, false);
        rootView.setBackgroundColor(0xFF111416);

        DisplayUtil.getScreenWidth(activity);
        DisplayUtil.dpToPx(activity, 30);

        // ── Tab / Chart header bar ──────────────────────────────────────────────
        tabLayout = rootView.findViewById(ViewIds.tab_layout);
        // The header bar is a fixed 30dp tall, matching the 30dp square switch button below.
        tabLayout.getLayoutParams().height = DisplayUtil.dpToPx(activity, 30);

        chartTitle = rootView.findViewById(ViewIds.chart_title);
        DisplayUtil.fitText(chartTitle, "週變化",
                (int) DisplayUtil.getScreenWidth(activity),
                DisplayUtil.dpToPx(activity, 16));

        // This 30dp square background is the tap target for switching between chart and list.
        RelativeLayout iconBg = rootView.findViewById(ViewIds.icon_background);
        iconBg.getLayoutParams().width  = DisplayUtil.dpToPx(activity, 30);
        iconBg.getLayoutParams().height = DisplayUtil.dpToPx(activity, 30);
        iconBg.setBackgroundColor(0xFF2C3235);

        switchIcon = rootView.findViewById(ViewIds.icon_diagram_list_switch);
        switchIcon.getLayoutParams().width  = DisplayUtil.dpToPx(activity, 16);
        switchIcon.getLayoutParams().height = DisplayUtil.dpToPx(activity, 12);

        // Starts the icon in the state restored from preferences in onCreate.
        if (showChart) {
            switchIcon.setImageResource(DrawableRes.b_btn_swchart_small_n);
        } else {
            switchIcon.setImageResource(DrawableRes.b_btn_swlist_small_n);
        }

        iconBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the toggle and stores it at once, so the next launch opens in the same
                // mode.
                showChart = !showChart;
                NativeSpNewDepositFragment.this.setPrefBoolean(TAG + "isShowChart", showChart);
                // A click already runs on the UI thread, so runOnUiThread executes the block
                // immediately. Message 0 then shows or hides chartLayout and rebinds the list.
                NativeSpNewDepositFragment.this.activity.runOnUiThread(new Runnable() {
                    public void run() {
                        if (showChart) {
                            switchIcon.setImageResource(DrawableRes.b_btn_swchart_small_n);
                        } else {
                            switchIcon.setImageResource(DrawableRes.b_btn_swlist_small_n);
                        }
                        handler.sendEmptyMessage(0);
                    }
                });
            }
        });

        // ── Chart area ──────────────────────────────────────────────────────────
        chartLayout = rootView.findViewById(ViewIds.chart_layout);

        chartViewLayout = rootView.findViewById(ViewIds.chart_view_layout);
        // A third of the screen height minus two 14dp margins, using integer division. For
        // example, with a 1920px screen at 3x density, 1920 / 3 - 42 * 2 = 556px.
        chartViewLayout.getLayoutParams().height =
                ((int) DisplayUtil.getScreenHeight(activity)) / 3 - (DisplayUtil.dpToPx(activity, 14) * 2);

        // The chart is created in code and added into chartViewLayout, which fixes its height.
        chartView = new DividendCashTable(activity);
        chartView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (DEBUG) Log.d(TAG, "layout onTouch");
                // A touch that hits no bar returns -1, which is ignored, so selectedIndex keeps
                // its previous row.
                int result = chartView.getTouchedIndex(event);
                if (result != -1) {
                    selectedIndex = result;
                }
                // Every touch event, moves included, posts message 2. That message scrolls the
                // list to the selected row and then posts message 1 to highlight the bar.
                handler.sendEmptyMessage(2);
                // Returns the chart's own touch result so its built-in handling still runs.
                return chartView.onTouchEvent(event);
            }
        });
        chartViewLayout.addView(chartView);

        // Sets the initial visibility before any data arrives; message 0 applies showChart again
        // after each reply.
        if (showChart) {
            chartLayout.setVisibility(View.VISIBLE);
        } else {
            chartLayout.setVisibility(View.GONE);
        }

        // ── Column title strings ────────────────────────────────────────────────
        titleArray = new String[1][5];
        // Column 0 is the date header, and columns 1 to 3 feed firstTitle, secondTitle and
        // thirdTitle in that order.
        titleArray[0] = new String[]{"年/月-週", "集保張數/增減", "流通張數", "集保/流通"};

        // ── List title row ──────────────────────────────────────────────────────
        listTitleLayout = rootView.findViewById(ViewIds.list_view_title);
        listTitleLayout.setBackgroundColor(0xFF090A0B);

        TextView dateTitle = listTitleLayout.findViewById(ViewIds.date_title);
        dateTitle.getLayoutParams().height = DisplayUtil.dpToPx(activity, 18);
        // Unit 0 is TypedValue.COMPLEX_UNIT_PX, so the 12dp size is converted to pixels first.
        // Each header gets a quarter of the screen width because the four columns share the row.
        dateTitle.setTextSize(0, DisplayUtil.dpToPx(activity, 12));
        dateTitle.setTextColor(0xFF777E81);
        DisplayUtil.fitText(dateTitle, titleArray[tabIndex][0],
                (int) DisplayUtil.getScreenWidth(activity) / 4,
                DisplayUtil.dpToPx(activity, 12));

        // Styled like the date header: 18dp tall, 12dp text in pixels, and a quarter of the screen
        // width.
        firstTitle = listTitleLayout.findViewById(ViewIds.first_title);
        firstTitle.getLayoutParams().height = DisplayUtil.dpToPx(activity, 18);
        firstTitle.setTextSize(0, DisplayUtil.dpToPx(activity, 12));
        firstTitle.setTextColor(0xFF777E81);
        DisplayUtil.fitText(firstTitle, titleArray[tabIndex][1],
                (int) DisplayUtil.getScreenWidth(activity) / 4,
                DisplayUtil.dpToPx(activity, 12));

        secondTitle = listTitleLayout.findViewById(ViewIds.second_title);
        secondTitle.getLayoutParams().height = DisplayUtil.dpToPx(activity, 18);
        secondTitle.setTextSize(0, DisplayUtil.dpToPx(activity, 12));
        secondTitle.setTextColor(0xFF777E81);
        DisplayUtil.fitText(secondTitle, titleArray[tabIndex][2],
                (int) DisplayUtil.getScreenWidth(activity) / 4,
                DisplayUtil.dpToPx(activity, 12));

        thirdTitle = listTitleLayout.findViewById(ViewIds.third_title);
        thirdTitle.getLayoutParams().height = DisplayUtil.dpToPx(activity, 18);
        thirdTitle.setTextSize(0, DisplayUtil.dpToPx(activity, 12));
        thirdTitle.setTextColor(0xFF777E81);
        DisplayUtil.fitText(thirdTitle, titleArray[tabIndex][3],
                (int) DisplayUtil.getScreenWidth(activity) / 4,
                DisplayUtil.dpToPx(activity, 12));

        // ── ListView ────────────────────────────────────────────────────────────
        listView = rootView.findViewById(ViewIds.basedata_listview);
        adapter  = new DepositListAdapter();
        // rootJson outlives the view, so a view rebuilt while the fragment lives reloads the
        // stored response into the new adapter.
        if (rootJson != null) {
            adapter.setData(rootJson, tabIndex);
        }
        // Single-choice mode lets the list keep one checked row alongside the adapter's own
        // highlight.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(adapter);

        // ── Content / no-data ───────────────────────────────────────────────────
        contentLayout = rootView.findViewById(ViewIds.content_layout);
        // titleText is the inherited no-data label. Message 0 shows it whenever the response is
        // missing or rc is not "000".
        titleText     = rootView.findViewById(ViewIds.no_data_text);
        titleText.setText(this.layoutProperties.getProperty("LISTVIEW_NO_DATA"));
        titleText.setTextSize(0, DisplayUtil.dpToPx(activity, 16));

        return rootView;
    }

    // ────────────────────────────────────────────────────────────────────────────
    // onDestroyView
    // ────────────────────────────────────────────────────────────────────────────

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops pending messages so that none of them touches the views after they are gone.
        this.handler.removeCallbacksAndMessages(null);
    }

    // ────────────────────────────────────────────────────────────────────────────
    // onStockChanged
    // ────────────────────────────────────────────────────────────────────────────

    @Override
    protected void onStockChanged() {
        // The VIP path joins the request with concatTwo and sends it with sendRdxGetQuery; the
        // reply reaches telegramCallback.
        String requestData = QueryBuilder.getInstance().concatTwo("SpNewDeposit", this.stockId);
        int ret = PublishTelegram.getInstance().sendRdxGetQuery(requestData, telegramCallback);
        handleResultCode(ret);
    }

    // ────────────────────────────────────────────────────────────────────────────
    // Network callbacks
    // ────────────────────────────────────────────────────────────────────────────

    /** Response whose JSON arrives as text content. */
    private Listener telegramCallback = new Listener() {
        @Override
        public void onMessage(TelegramResponse telegramData) {
            // The progress dialog is closed first, whatever the outcome of the reply.
            NativeSpNewDepositFragment.this.functionHost.dismissProgressDialog();
            // A reply counts as a success when both codes are 0 and "000" occurs in the content at
            // an index above zero.
            if (telegramData.resultCode == 0 && telegramData.errorCode == 0
                    && telegramData.content.indexOf("000") > 0) {
                if (DEBUG) Log.d(TAG, "telegramData.content=" + telegramData.content);
                try {
                    // The content text is parsed as JSON. If the parse or the root.item lookup
                    // throws, rootJson is set to null so that message 0 falls back to the no-data
                    // text.
                    NativeSpNewDepositFragment.this.rootJson = new JSONObject(telegramData.content);
                    NativeSpNewDepositFragment.this.itemArray =
                            NativeSpNewDepositFragment.this.rootJson.getJSONObject("root").getJSONArray("item");
                    NativeSpNewDepositFragment.this.adapter.setData(
                            NativeSpNewDepositFragment.this.rootJson,
                            NativeSpNewDepositFragment.this.tabIndex);
                } catch (JSONException e) {
                    e.printStackTrace();
                    NativeSpNewDepositFragment.this.rootJson = null;
                }
                // Both branches post message 0, so the handler decides between content and the
                // no-data text.
                Message m = NativeSpNewDepositFragment.this.handler.obtainMessage();
                m.what = 0;
                NativeSpNewDepositFragment.this.handler.sendMessage(m);
            } else {
                // On failure the server's message is shown as a toast, and rootJson keeps its
                // earlier value for message 0 to check.
                ToastUtil.show(NativeSpNewDepositFragment.this.activity, telegramData.message);
                Message m = NativeSpNewDepositFragment.this.handler.obtainMessage();
                m.what = 0;
                NativeSpNewDepositFragment.this.handler.sendMessage(m);
            }
        }

        @Override
        public void onDisconnect() {
            // On a disconnect the progress dialog is closed and a timeout text from
            // layoutProperties is shown before the redraw.
            NativeSpNewDepositFragment.this.functionHost.dismissProgressDialog();
            ToastUtil.show(NativeSpNewDepositFragment.this.activity,
                    NativeSpNewDepositFragment.this.layoutProperties
                            .getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            Message m = NativeSpNewDepositFragment.this.handler.obtainMessage();
            m.what = 0;
            NativeSpNewDepositFragment.this.handler.sendMessage(m);
        }
    };

    /** Response of the "S" request; the JSON is decoded from the raw data, items under root.item. */
    private Listener quoteCallback = new Listener() {
        @Override
        public void onMessage(TelegramResponse telegramData) {
            // The raw bytes are decoded as UTF-8, and the return code is read from that text.
            String result = StockItemHelper.decodeUtf8(telegramData.rawData);
            String retcode = ParserTelegram.parseReturnCode(result);
            // Success here needs both codes 0 and a return code of exactly "000". retcode is
            // dereferenced, so parseReturnCode must not return null.
            if (telegramData.resultCode == 0 && telegramData.errorCode == 0 && retcode.equals("000")) {
                if (DEBUG) Log.d(TAG, "telegramData.content=" + telegramData.content);
                try {
                    // The JSON is decoded from rawData rather than taken from content, unlike
                    // telegramCallback.
                    NativeSpNewDepositFragment.this.rootJson = new JSONObject(StockItemHelper.decodeUtf8(telegramData.rawData));
                    NativeSpNewDepositFragment.this.itemArray =
                            NativeSpNewDepositFragment.this.rootJson.getJSONObject("root").getJSONArray("item");
                    NativeSpNewDepositFragment.this.adapter.setData(
                            NativeSpNewDepositFragment.this.rootJson,
                            NativeSpNewDepositFragment.this.tabIndex);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse failure nulls rootJson so that message 0 shows the no-data text.
                    NativeSpNewDepositFragment.this.rootJson = null;
                }
                Message m = NativeSpNewDepositFragment.this.handler.obtainMessage();
                m.what = 0;
                NativeSpNewDepositFragment.this.handler.sendMessage(m);
            } else {
                // A failed reply clears both fields and the adapter's root before the toast, so
                // message 0 takes the no-data branch.
                NativeSpNewDepositFragment.this.rootJson  = null;
                NativeSpNewDepositFragment.this.itemArray = null;
                NativeSpNewDepositFragment.this.adapter.setData(
                        NativeSpNewDepositFragment.this.rootJson,
                        NativeSpNewDepositFragment.this.tabIndex);
                ToastUtil.show(NativeSpNewDepositFragment.this.activity, telegramData.message);
                Message m = NativeSpNewDepositFragment.this.handler.obtainMessage();
                m.what = 0;
                NativeSpNewDepositFragment.this.handler.sendMessage(m);
            }
        }

        @Override
        public void onDisconnect() {
            // After the timeout toast, message 0 redraws from whatever rootJson holds at that
            // moment.
            ToastUtil.show(NativeSpNewDepositFragment.this.activity,
                    NativeSpNewDepositFragment.this.layoutProperties
                            .getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            Message m = NativeSpNewDepositFragment.this.handler.obtainMessage();
            m.what = 0;
            NativeSpNewDepositFragment.this.handler.sendMessage(m);
        }
    };

    // ────────────────────────────────────────────────────────────────────────────
    // Handler
    // ────────────────────────────────────────────────────────────────────────────

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Message 0 does the full redraw after data or toggle changes, message 1 moves the
            // chart's bar selection, and message 2 follows a chart touch by reselecting the row
            // and then posting message 1.
            switch (msg.what) {
                case 0: {
                    try {
                        // Content shows only when rootJson has a root object whose rc equals
                        // "000". A missing root or rc throws JSONException, which the catch
                        // handles like a failed check.
                        if (NativeSpNewDepositFragment.this.rootJson == null
                                || !NativeSpNewDepositFragment.this.rootJson.has("root")
                                || !NativeSpNewDepositFragment.this.rootJson
                                        .getJSONObject("root")
                                        .getString("rc")
                                        .equals("000")) {
                            NativeSpNewDepositFragment.this.contentLayout.setVisibility(View.GONE);
                            NativeSpNewDepositFragment.this.titleText.setVisibility(View.VISIBLE);
                            // Returns before the chart and adapter code, so no-data states leave
                            // both untouched.
                            return true;
                        } else {
                            NativeSpNewDepositFragment.this.contentLayout.setVisibility(View.VISIBLE);
                            NativeSpNewDepositFragment.this.titleText.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        NativeSpNewDepositFragment.this.contentLayout.setVisibility(View.GONE);
                        NativeSpNewDepositFragment.this.titleText.setVisibility(View.VISIBLE);
                        return true;
                    }

                    if (NativeSpNewDepositFragment.this.showChart) {
                        NativeSpNewDepositFragment.this.chartLayout.setVisibility(View.VISIBLE);
                        NativeSpNewDepositFragment.this.chartLayout.invalidate();
                        if (NativeSpNewDepositFragment.this.tabIndex == 0) {
                            // parseCashDividends receives the whole response on every redraw, not
                            // just the item array.
                            NativeSpNewDepositFragment.this.chartView.parseCashDividends(
                                    NativeSpNewDepositFragment.this.rootJson, chartColors);
                            NativeSpNewDepositFragment.this.chartView.setVisibility(View.VISIBLE);
                            if (NativeSpNewDepositFragment.this.itemArray != null) {
                                // The selection is compared against the inherited listTextSize; -1
                                // passes this test and is handed to setSelectBarItem unchanged.
                                if (NativeSpNewDepositFragment.this.selectedIndex
                                        < NativeSpNewDepositFragment.this.listTextSize) {
                                    NativeSpNewDepositFragment.this.chartView
                                            .setSelectBarItem(NativeSpNewDepositFragment.this.selectedIndex);
                                } else {
                                    NativeSpNewDepositFragment.this.chartView.setSelectBarItem(-1);
                                }
                            } else {
                                NativeSpNewDepositFragment.this.chartView.setSelectBarItem(-1);
                            }
                            NativeSpNewDepositFragment.this.chartView.invalidate();
                        }
                    } else {
                        NativeSpNewDepositFragment.this.chartLayout.setVisibility(View.GONE);
                    }

                    // Invalidating the data set rebinds every visible row in the current mode.
                    NativeSpNewDepositFragment.this.adapter.setMode(
                            NativeSpNewDepositFragment.this.tabIndex);
                    NativeSpNewDepositFragment.this.adapter.notifyDataSetInvalidated();
                    return true;
                }
                case 1: {
                    // With no items there are no bars to select, so the message returns at once.
                    // The tabIndex test limits chart updates to mode 0.
                    if (NativeSpNewDepositFragment.this.itemArray == null) return true;
                    if (NativeSpNewDepositFragment.this.tabIndex == 0) {
                        if (NativeSpNewDepositFragment.this.itemArray != null) {
                            if (NativeSpNewDepositFragment.this.selectedIndex
                                    < NativeSpNewDepositFragment.this.listTextSize) {
                                NativeSpNewDepositFragment.this.chartView
                                        .setSelectBarItem(NativeSpNewDepositFragment.this.selectedIndex);
                            } else {
                                NativeSpNewDepositFragment.this.chartView.setSelectBarItem(-1);
                            }
                        } else {
                            NativeSpNewDepositFragment.this.chartView.setSelectBarItem(-1);
                        }
                        NativeSpNewDepositFragment.this.chartView.invalidate();
                    }
                    return true;
                }
                case 2: {
                    NativeSpNewDepositFragment.this.adapter.setMode(NativeSpNewDepositFragment.this.tabIndex);
                    NativeSpNewDepositFragment.this.adapter.notifyDataSetInvalidated();
                    // Scrolls the list to the row picked on the chart, then posts message 1 so
                    // that the bar highlight follows.
                    NativeSpNewDepositFragment.this.listView.setSelection(NativeSpNewDepositFragment.this.selectedIndex);
                    NativeSpNewDepositFragment.this.listView.invalidate();
                    NativeSpNewDepositFragment.this.handler.sendEmptyMessage(1);
                    break;
                }
            }
            // Case 2 and unknown message codes reach this line. Returning false lets the Handler's
            // own handleMessage run, which does nothing for a plain Handler.
            return false;
        }
    });

    // ────────────────────────────────────────────────────────────────────────────
    // Adapter
    // ────────────────────────────────────────────────────────────────────────────

    private class DepositListAdapter extends BaseAdapter {

        /**
         * The rows to display, taken from root.item in setData; getCount is 0 while it is null.
         */
        private JSONArray  items;
        private JSONObject rootObject;
        /**
         * Only mode 0 binds text in getView.
         */
        private int        mode      = 0;
        /**
         * The row text size in pixels (14dp). setData sets it, and rows exist only after setData
         * has filled items, so getView never sees 0.
         */
        private int        textSize;

        /**
         * Used as the row text color.
         */
        private final int colorBg       = 0xFFE1E1E1;
        /**
         * The background of unselected rows; colorSelected marks the row at selectedIndex.
         */
        private final int colorAlt      = 0xFF111416;
        private final int colorSelected = 0xFF283337;

        DepositListAdapter() {}

        /** Keeps the response and reads its root.item array. */
        void setData(JSONObject json, int mode) {
            this.rootObject = json;
            this.mode       = mode;
            // A null json leaves items at its previous value; only rootObject and mode change.
            if (json != null) {
                try {
                    this.items = json.getJSONObject("root").getJSONArray("item");
                } catch (JSONException e) {
                    this.items = null;
                }
            }
            // Recomputed on every call from the current activity's density.
            this.textSize = DisplayUtil.dpToPx(NativeSpNewDepositFragment.this.activity, 14);
        }

        void setMode(int newMode) {
            this.mode = newMode;
        }

        @Override
        public int getCount() {
            return (items != null) ? items.length() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Rows read items by position directly, so no item object is returned.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // New rows are inflated and styled once, and the holder is kept in the tag. Recycled
            // rows reuse that holder and only update position.
            if (convertView == null) {
                holder = new ViewHolder();
                LayoutInflater inflater = NativeSpNewDepositFragment.this.activity.getLayoutInflater();
                convertView = inflater.inflate(LayoutRes.sp_native_deposit_listview_item, parent, false);
                holder.position = position;

                holder.dateText = convertView.findViewById(ViewIds.item_date);
                holder.dateText.setTextSize(0, textSize);
                holder.dateText.setTextColor(colorBg);

                holder.oneText = convertView.findViewById(ViewIds.item_one);
                holder.oneText.setTextSize(0, textSize);
                holder.oneText.setTextColor(colorBg);

                holder.oneSubText = convertView.findViewById(ViewIds.item_one_sub);
                holder.oneSubText.setTextSize(0, textSize);
                holder.oneSubText.setTextColor(colorBg);

                holder.twoText = convertView.findViewById(ViewIds.item_two);
                holder.twoText.setTextSize(0, textSize);
                holder.twoText.setTextColor(colorBg);

                holder.threeText = convertView.findViewById(ViewIds.item_three);
                holder.threeText.setTextSize(0, textSize);
                holder.threeText.setTextColor(colorBg);

                // Each row is fixed at 48dp tall.
                convertView.getLayoutParams().height =
                        DisplayUtil.dpToPx(NativeSpNewDepositFragment.this.activity, 48);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                holder.position = position;
            }

            // The highlight is recomputed on each bind, so recycled views drop a stale selection
            // color.
            if (selectedIndex != -1 && position == selectedIndex) {
                convertView.setBackgroundColor(colorSelected);
            } else {
                convertView.setBackgroundColor(colorAlt);
            }

            try {
                // Text is bound only in mode 0, where all five cells, including threeText, are
                // filled.
                if (mode == 0) {
                    // The date column drops the first two characters of field "a".
                    holder.threeText.setVisibility(View.VISIBLE);

                    // A value such as "2024/05-1" shows as "24/05-1"; one shorter than two
                    // characters, or the "-" that stands for a missing "a", shows whole.
                    String date = items.getJSONObject(position).optString("a", "-");
                    DisplayUtil.fitText(holder.dateText,
                            date.length() < 2 ? date : date.substring(2),
                            ((int) DisplayUtil.getScreenWidth(NativeSpNewDepositFragment.this.activity)) / 4 - 10,
                            textSize);

                    // Field "b" goes in the first column, with "-" shown when it is missing.
                    DisplayUtil.fitText(holder.oneText,
                            items.getJSONObject(position).optString("b", "-"),
                            ((int) DisplayUtil.getScreenWidth(NativeSpNewDepositFragment.this.activity)) / 4 - 10,
                            textSize);

                    // Field "c" is shown with sign styling decided by comparing "0" with c with
                    // its commas removed, for example "-1,250" becomes "-1250". optString without
                    // a default gives "" when c is missing.
                    DisplayUtil.fitTextWithSign(holder.oneSubText,
                            items.getJSONObject(position).optString("c", "-"),
                            ((int) DisplayUtil.getScreenWidth(NativeSpNewDepositFragment.this.activity)) / 4 - 10,
                            textSize,
                            PriceTextRenderer.compareNumericStrings("0",
                                    items.getJSONObject(position)
                                            .optString("c").replace(",", "")));

                    // Fields "e" and "f" fill the last two columns; each cell is a quarter of the
                    // screen width minus 10px.
                    DisplayUtil.fitText(holder.twoText,
                            items.getJSONObject(position).optString("e", "-"),
                            ((int) DisplayUtil.getScreenWidth(NativeSpNewDepositFragment.this.activity)) / 4 - 10,
                            textSize);

                    DisplayUtil.fitText(holder.threeText,
                            items.getJSONObject(position).optString("f", "-"),
                            ((int) DisplayUtil.getScreenWidth(NativeSpNewDepositFragment.this.activity)) / 4 - 10,
                            textSize);
                }
            } catch (JSONException e) {
                // A position whose element is not a JSON object throws here; the row keeps
                // whatever text it already held.
                e.printStackTrace();
            }

            // The listener is replaced on each bind, so the final position it captures always
            // matches the current row. Clicking sets selectedIndex, posts message 1 to move the
            // chart bar, and notifyDataSetChanged rebinds rows so the highlight moves.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewHolder vh = (ViewHolder) v.getTag();
                    selectedIndex = position;
                    NativeSpNewDepositFragment.this.handler.sendEmptyMessage(1);
                    NativeSpNewDepositFragment.this.adapter.notifyDataSetChanged();
                }
            });

            return convertView;
        }

        /**
         * Caches the five cell views of a row so that recycled rows skip findViewById.
         */
        private class ViewHolder {
            int      position;
            TextView dateText;
            TextView oneText;
            TextView oneSubText;
            TextView twoText;
            TextView threeText;
        }
    }
}
