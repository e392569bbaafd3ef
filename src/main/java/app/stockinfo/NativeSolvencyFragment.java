/*
 * Shows a stock's three solvency ratios as a trend chart and a season-filtered list. A pop-up
 * chooses which three data items fill the header value columns. Loading starts in showLoading: VIP
 * users go through onStockChanged and an RDX query, others through requestProfitLossFallback. Both
 * callbacks parse the reply into quarterProfitLoss and totalProfitLoss and post message 0 to
 * handler, which does all rendering. Selector, season, column and chart-toggle choices live in
 * fields, are saved with the page's preference helpers, and are redrawn by posting handler
 * messages 0, 1 or 2. selectedLineIndex is shared by chart taps, list clicks and the handler so
 * the chart bar and the list row stay in step.
 */
package app.stockinfo;

import android.graphics.drawable.Drawable;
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
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.function.DrawableRes;
import com.drateto.function.LayoutRes;
import com.drateto.function.ResourceIds;
import com.drateto.function.ViewIds;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.nativeafter.NativeProfitLoss;
import com.drateto.variable.object.nativeafter.NativeProfitLossItem;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.StockItemHelper;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.DratetoButton;

import app.chart.ProfitLossTrendChart;
import app.events.OnIntArrayListener;
import app.financial.adapter.FourSeasonAdapter;
import app.navigation.PopupHelper;
import app.net.AppLog;
import app.net.Listener;
import app.net.TelegramResponse;
import app.telegram.QueryBuilder;

import java.util.ArrayList;

/**
 * activity, functionHost, stringProperties, configProperties, configBundle, titleText and the
 * preference helpers are not declared here, so they come from NativeStockPage or its ancestors.
 */
public class NativeSolvencyFragment extends NativeStockPage {
    /**
     * TAG is both the log tag and the prefix of this page's preference keys, e.g.
     * "NativeSolvencyListisShowChart", so renaming it loses choices already saved.
     */
    private static String TAG = "NativeSolvencyList";
    /**
     * Index of the chosen season filter. It is handed to listAdapter.setFilterMode on each render
     * and compared with SeasonAdapter rows to pick the highlight. Its preference key has no TAG
     * prefix, so it is shared with any page that reads "commonFourSeasonTimeIndex".
     */
    protected int seasonIndex = 0;
    private static boolean DEBUG = false;
    private String stockId;
    /**
     * Indices into the displayed item list, one for each header column. AbilityAdapter reads its
     * q1, q2 and q3 cells from the items at these indices. The defaults 0, 1 and 2 are replaced
     * from preferences in onCreate and by selectionListener.
     */
    private int firstItemIndex = 0;
    private int secondItemIndex = 1;
    private int thirdItemIndex = 2;
    private View rootView;
    private LinearLayout contentLayout;
    private LinearLayout quarterItemLayout;
    private TextView selectorText;
    private int defaultSelectorIndex = 0;
    private int tabIndex = 0;
    private DratetoButton incomeButton;
    private RelativeLayout chartToggleLayout;
    private ImageView chartSwitchIcon;
    private View arrowIcon;
    private TextView subjectText;
    private TextView q1Text;
    private TextView q2Text;
    private TextView qListText;
    private LinearLayout listItemLayout;
    private LinearLayout trendLayout;
    private String[] selectorNames;
    private LinearLayout qListLayout;
    private LinearLayout fourSeasonTitleLayout;
    private RelativeLayout seasonTitleLayout;
    private TextView seasonTitle;
    private View seasonArrowIcon;
    private ListPopupWindow seasonPopup;
    private LinearLayout seasonContentLayout;
    private TextView flowRatioTitle;
    private TextView quickRatioTitle;
    private TextView debtRatioTitle;
    private String[] seasonNames;
    private ProfitLossTrendChart trendChart;
    private NativeProfitLoss quarterProfitLoss;
    private NativeProfitLoss totalProfitLoss;
    private ListView listView;
    private AbilityAdapter profitAdapter;
    private FourSeasonAdapter listAdapter;
    /**
     * Chooses the cached data set: 0 uses quarterProfitLoss and any other value uses
     * totalProfitLoss. When it is not 0, AbilityAdapter adds a "%" suffix to values. showLoading
     * resets it to 0.
     */
    private int dataSetIndex;
    private int listScrollIndex;
    private Drawable openDrawable;
    private Drawable closeDrawable;
    private ListPopupWindow selectorPopup;
    /**
     * Limit passed with the selector preference read in onCreate. The render path treats selector
     * 0 as pic_unit_q and any other index as pic_total.
     */
    private int selectorMaxIndex = 1;
    private int selectorIndex = 0;
    private int columnWidth = 0;
    /**
     * When true the trend chart area is hidden. chartToggleLayout toggles it and it is saved under
     * TAG + "isShowChart".
     */
    private boolean showChart = false;
    private boolean defaultShowChart = false;
    /**
     * Together with selectorIndex it picks the list used by getDisplayItems, AbilityAdapter and
     * the header pop-ups. It starts true, so selector 0 takes the quarter-unit branch.
     */
    private boolean isUnitQuarter = true;
    /**
     * Row and bar index shared by the chart, listAdapter and AbilityAdapter, where -1 means
     * nothing is highlighted. Selector and season changes reset it to -1 so an old index is not
     * carried into new data.
     */
    private int selectedLineIndex = -1;
    /**
     * One colour per ratio line, used for the chart series and for the subject text of the
     * AbilityAdapter row at the same position. The second and third match the colours of the quick
     * and debt ratio titles.
     */
    private int[] barColors = new int[]{-16744245, -1684162, -20736};
    private String[] percentSubjects;
    private String[] abilityNames;
    private final int MODE_0 = 0;
    private final int MODE_1 = 1;
    private final int MODE_2 = 2;
    /**
     * Colours are packed ARGB ints written as signed decimals. darkBgColor and grayTextColor are
     * the idle look of the header cells, which the pop-up handlers restore.
     */
    private final int grayTextColor = -6050126;
    private final int whiteTextColor = -1973791;
    private final int darkBgColor = -15195867;
    private final int subTextColor = -8946047;
    /**
     * When a column pop-up closes, puts every header cell and the arrow back to the idle look.
     * This undoes the highlight set by whichever of the q1, q2 or qList click handlers opened the
     * pop-up.
     */
    PopupWindow.OnDismissListener popupDismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            arrowIcon.setBackgroundResource(DrawableRes.b_btn_more_small_n);
            q1Text.setBackgroundColor(darkBgColor);
            q2Text.setBackgroundColor(darkBgColor);
            qListLayout.setBackgroundColor(darkBgColor);
            qListText.setBackgroundColor(darkBgColor);
            q1Text.setTextColor(grayTextColor);
            q2Text.setTextColor(grayTextColor);
            qListText.setTextColor(grayTextColor);
        }
    };
    /**
     * Last pop-up opened by the "all" button or a header cell. Only the header-cell handlers
     * attach popupDismissListener to it.
     */
    private PopupWindow popupWindow4;
    /**
     * Receives the three column choices from the profit-loss pop-up, so selected must hold at
     * least three entries. They are stored under TAG-prefixed keys so onCreate restores them next
     * time.
     */
    OnIntArrayListener selectionListener = new OnIntArrayListener() {
        @Override
        public void onArrayReady(int[] selected) {
            firstItemIndex = selected[0];
            secondItemIndex = selected[1];
            thirdItemIndex = selected[2];
            setPrefInt(TAG + "item1Index", firstItemIndex);
            setPrefInt(TAG + "item2Index", secondItemIndex);
            setPrefInt(TAG + "item3Index", thirdItemIndex);
            // Resets the header cells as popupDismissListener does, so the idle look returns as
            // soon as a choice arrives.
            arrowIcon.setBackgroundResource(DrawableRes.b_btn_more_small_n);
            q1Text.setBackgroundColor(darkBgColor);
            q2Text.setBackgroundColor(darkBgColor);
            qListLayout.setBackgroundColor(darkBgColor);
            qListText.setBackgroundColor(darkBgColor);
            q1Text.setTextColor(grayTextColor);
            q2Text.setTextColor(grayTextColor);
            qListText.setTextColor(grayTextColor);
            // Redraws from the cache that matches dataSetIndex when it exists. With no cache it
            // refetches through the same VIP / non-VIP split as showLoading, and that request's
            // callback then posts message 0.
            Message msg = handler.obtainMessage();
            if (dataSetIndex == 0 && quarterProfitLoss != null) {
                msg.obj = quarterProfitLoss;
                msg.what = 0;
                handler.sendMessage(msg);
            } else if (dataSetIndex == 1 && totalProfitLoss != null) {
                msg.obj = totalProfitLoss;
                msg.what = 0;
                handler.sendMessage(msg);
            } else if (CommonInfo.isVip()) {
                onStockChanged();
            } else {
                requestProfitLossFallback();
            }
        }
    };
    /**
     * Callback for the VIP path started by onStockChanged. Success needs result and error codes of
     * 0 and "000" found in the content at an index above 0; indexOf returning 0 fails the test.
     * Any other reply shows the server message and posts message 0 with no object, which the
     * handler treats as no data.
     */
    private Listener onlineProfitCallback = new Listener() {
        @Override
        public void onMessage(TelegramResponse response) {
            // Progress is dismissed first on every outcome, and onDisconnect does the same.
            functionHost.dismissProgress();
            if (response.resultCode == 0 && response.errorCode == 0 &&
                    response.content.indexOf("000") > 0) {
                if (DEBUG) Log.d(TAG, "telegramData.content=" + response.content);
                // The same content is parsed three times. One result travels in the message; the
                // other two fill the caches read by later redraws and by the header pop-ups.
                NativeProfitLoss profit = ParserTelegram.parseProfitLoss(response.content);
                quarterProfitLoss = ParserTelegram.parseProfitLoss(response.content);
                totalProfitLoss = ParserTelegram.parseProfitLoss(response.content);
                Message msg = handler.obtainMessage();
                msg.what = 0;
                msg.obj = profit;
                handler.sendMessage(msg);
            } else {
                ToastUtil.showToast(activity, response.message);
                Message msg = handler.obtainMessage();
                msg.what = 0;
                handler.sendMessage(msg);
            }
        }

        @Override
        public void onDisconnect() {
            functionHost.dismissProgress();
            ToastUtil.showToast(activity,
                    stringProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            Message msg = handler.obtainMessage();
            msg.what = 0;
            handler.sendMessage(msg);
        }
    };

    public NativeSolvencyFragment() {
    }

    /**
     * Non-VIP request: sends the "SpNewFinRatio2" query for stockId as an "S" stock query,
     * answered by localProfitCallback. The transaction id goes to handleResultCode from the base
     * page.
     */
    private void requestProfitLossFallback() {
        QueryBuilder b = QueryBuilder.getInstance();
        String query = b.concatPair("SpNewFinRatio2", stockId);
        int txId = PublishTelegram.getInstance().sendStockQuery("S", query, localProfitCallback);
        handleResultCode(txId);
    }

    /**
     * Callback for the non-VIP path. Unlike the VIP path it decodes rawData as UTF-8 and takes the
     * return code with parseReturnCode, which must equal "000" exactly. On success both caches are
     * filled from the decoded text, as in onlineProfitCallback.
     */
    private Listener localProfitCallback = new Listener() {
        @Override
        public void onMessage(TelegramResponse response) {
            String respCallback = ParserTelegram.parseReturnCode(StockItemHelper.decodeUtf8(response.rawData));
            if (response.resultCode == 0 && response.errorCode == 0 && respCallback.equals("000")) {
                if (DEBUG) Log.d(TAG, "telegramData.content=" + response.content);
                NativeProfitLoss profit = ParserTelegram.parseProfitLoss(StockItemHelper.decodeUtf8(response.rawData));
                quarterProfitLoss = ParserTelegram.parseProfitLoss(StockItemHelper.decodeUtf8(response.rawData));
                totalProfitLoss = ParserTelegram.parseProfitLoss(StockItemHelper.decodeUtf8(response.rawData));
                Message msg = handler.obtainMessage();
                msg.what = 0;
                msg.obj = profit;
                handler.sendMessage(msg);
            } else {
                // Clearing the caches makes a later column choice in selectionListener find no
                // cache and request the data again.
                quarterProfitLoss = null;
                totalProfitLoss = null;
                ToastUtil.showToast(activity, response.message);
                Message msg = handler.obtainMessage();
                msg.what = 0;
                handler.sendMessage(msg);
            }
        }

        @Override
        public void onDisconnect() {
            ToastUtil.showToast(activity,
                    stringProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            Message msg = handler.obtainMessage();
            msg.what = 0;
            handler.sendMessage(msg);
        }
    };
    // 0: show loaded data, 1: switch between chart and list, 2: sync the selected item
    private Handler handler = new Handler(new Handler.Callback() {
        // Runs on the Looper of the thread that built the fragment, so network callbacks post here
        // instead of touching views. Case 0 renders msg.obj or shows the empty state, case 1
        // applies the showChart toggle, and case 2 pushes selectedLineIndex to the list and the
        // chart. Unknown codes return false.
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // A null object is how failed or timed-out requests arrive. The content layout
                    // is shown, titleText is hidden, and nothing else is redrawn.
                    if (msg.obj == null) {
                        contentLayout.setVisibility(View.VISIBLE);
                        titleText.setVisibility(View.GONE);
                        return true;
                    } else {
                        NativeProfitLoss total = (NativeProfitLoss) msg.obj;
                        selectorText.setText(selectorNames[selectorIndex]);
                        fourSeasonTitleLayout.setVisibility(View.VISIBLE);
                        listItemLayout.setVisibility(View.GONE);
                        // Selector 0 draws the per-quarter series pic_unit_q and any other index
                        // draws pic_total. Both use barColors in series order.
                        if (selectorIndex == 0) {
                            trendChart.setProfitLossTrend(total.pic_unit_q, barColors);
                            trendChart.postInvalidate();
                            trendLayout.setVisibility(View.VISIBLE);
                        } else {
                            trendChart.setProfitLossTrend(total.pic_total, barColors);
                            trendChart.postInvalidate();
                            trendLayout.setVisibility(View.VISIBLE);
                        }
                        // The bar and line selections are applied again after new data, so a
                        // highlight survives a redraw. Selector and season changes set
                        // selectedLineIndex to -1 before posting, which clears it.
                        trendChart.setSelectBarItem(selectedLineIndex);
                        listAdapter.setFilterMode(seasonIndex);
                        trendChart.setSelectLineIndex(selectedLineIndex);
                        // Setting the adapter again makes the ListView rebuild its rows from the
                        // top.
                        listView.setAdapter(listAdapter);
                        // The list is refilled only when the cache for the current dataSetIndex
                        // exists. Otherwise it keeps its earlier items and just refreshes.
                        if (dataSetIndex == 0 && quarterProfitLoss != null) {
                            ArrayList<NativeProfitLossItem> items = getDisplayItems(quarterProfitLoss);
                            listAdapter.setProfitLossItems(items);
                        } else if (dataSetIndex == 1 && totalProfitLoss != null) {
                            ArrayList<NativeProfitLossItem> items = getDisplayItems(totalProfitLoss);
                            listAdapter.setProfitLossItems(items);
                        }
                        listAdapter.notifyDataSetChanged();
                        // In chart-hidden mode the trend area, shown a few lines above, is hidden
                        // again, and AbilityAdapter gets the object carried in the message.
                        if (showChart) {
                            trendLayout.setVisibility(View.GONE);
                            profitAdapter.setProfitLoss(total);
                        }
                        return true;
                    }
                // Posted by the chart toggle after showChart has been flipped. It only changes
                // visibility and refreshes AbilityAdapter; no new data is loaded.
                case 1:
                    if (showChart) {
                        trendLayout.setVisibility(View.GONE);
                    } else {
                        trendLayout.setVisibility(View.VISIBLE);
                    }
                    profitAdapter.notifyDataSetChanged();
                    return true;
                // Posted by chart taps. It highlights and scrolls the list to selectedLineIndex
                // and marks the same bar, so the caller must set a non-negative index before
                // posting.
                case 2:
                    listAdapter.setSelectedIndex(selectedLineIndex);
                    listAdapter.notifyDataSetInvalidated();
                    listView.setSelection(selectedLineIndex);
                    trendChart.setSelectBarItem(selectedLineIndex);
                    trendChart.invalidate();
                    return true;
                default:
                    return false;
            }
        }
    });

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        state.putString("stkID", stockId);
    }

    @Override
    public void showLoading() {
        super.showLoading();
        dataSetIndex = 0;
        seasonIndex = getPrefIntCapped("commonFourSeasonTimeIndex", 0, 4);
        if (CommonInfo.isVip()) {
            onStockChanged();
        } else {
            requestProfitLossFallback();
        }
    }

    @Override
    public void showItem(STKItem item) {
        super.showItem(item);
        if (DEBUG) Log.d(TAG, "setSTKItem");
        if (item.code != null)
            stockId = item.code;
        else
            stockId = "";
        quarterProfitLoss = null;
        totalProfitLoss = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            stockId = getArguments().getString("stkID", "");
        } else {
            stockId = savedInstanceState.getString("stkID");
        }
        showChart = getPrefBoolean(TAG + "isShowChart", defaultShowChart);
        selectorIndex = getPrefIntCapped(TAG + "selectFunctionItemIndex", defaultSelectorIndex, selectorMaxIndex);
        seasonIndex = getPrefIntCapped("commonFourSeasonTimeIndex", 0, 4);
        firstItemIndex = getPrefInt(TAG + "item1Index", 0);
        secondItemIndex = getPrefInt(TAG + "item2Index", 1);
        thirdItemIndex = getPrefInt(TAG + "item3Index", 2);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLog.log("onCreateView, Fragment: " + this.getClass().getSimpleName() + " {" + compositeKey + "}");
        stringProperties = AppConfigHelper.getMessages(activity);
        configProperties = AppConfigHelper.getConfig(activity);
        // Example: a 1080 px wide screen gives 216 px.
        columnWidth = (int) DisplayUtil.getScreenWidth(activity) / 5;
        percentSubjects = configProperties.getProperty("STOCK_PERCENT_SUBJECT", "").split(",");
        // abilityNames gives one subject per AbilityAdapter row, so it needs at least as many
        // entries as that adapter has rows.
        abilityNames = configProperties.getProperty("STOCK_SOLVENCY_ABILITY", "").split(",");
        int colWidth;
        DratetoButton allButton;
        rootView = inflater.inflate(LayoutRes.native_solvency_list_layout, container, false);
        rootView.setBackgroundColor(-15657962);
        LinearLayout tabBar = (LinearLayout) rootView.findViewById(ViewIds.tab_layout);
        // Splits the width left after the 30 dp buttons and 10 px into three. At 1080 px wide and
        // density 3: (1080 - 90 - 10) / 3 = 326 px, so the selector gets 326 px and the chart
        // label 652 px.
        colWidth = (int) (DisplayUtil.getScreenWidth(activity) - DisplayUtil.dpToPx(activity, 30) - 10.0F) / 3;
        tabBar.getLayoutParams().height = DisplayUtil.dpToPx(activity, 30);
        selectorText = (TextView) rootView.findViewById(ViewIds.spinner_item_text);
        selectorText.getLayoutParams().width = colWidth;
        selectorText.setBackgroundColor(-13880779);
        selectorText.setTextColor(whiteTextColor);
        selectorText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 13));
        // Opening the selector shows the close arrow and the highlight colour. The dismiss
        // listener set below puts back the open arrow and white text.
        selectorText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectorPopup.show();
                selectorText.setCompoundDrawables(null, null, closeDrawable, null);
                selectorText.setTextColor(-15954993);
            }
        });
        openDrawable = getResources().getDrawable(DrawableRes.stockinfo_btn_open);
        // setCompoundDrawables draws with the drawable's own bounds, so both arrows get bounds of
        // 15 x 12 dp here.
        openDrawable.setBounds(0, 0, DisplayUtil.dpToPx(activity, 15), DisplayUtil.dpToPx(activity, 12));
        closeDrawable = getResources().getDrawable(DrawableRes.stockinfo_btn_close);
        closeDrawable.setBounds(0, 0, DisplayUtil.dpToPx(activity, 15), DisplayUtil.dpToPx(activity, 12));
        selectorPopup = new ListPopupWindow(activity);
        selectorPopup.setWidth((int) DisplayUtil.getScreenWidth(activity) / 2);
        selectorPopup.setModal(true);
        selectorPopup.setAnchorView(selectorText);
        selectorPopup.setHorizontalOffset(DisplayUtil.dpToPx(activity, 12));
        // Selector labels come from a comma-separated config entry. The selectorIndex read in
        // onCreate indexes it directly, so the entry needs more items than the saved index.
        selectorNames = configProperties.getProperty("STOCK_PROFIT_LOSS_ITEM", "").split(",");
        selectorText.setText(selectorNames[selectorIndex]);
        selectorText.setCompoundDrawables(null, null, openDrawable, null);
        SelectorAdapter adapter = new SelectorAdapter(selectorNames, true);
        selectorPopup.setAdapter(adapter);
        selectorPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                selectorText.setCompoundDrawables(null, null, openDrawable, null);
                selectorText.setTextColor(whiteTextColor);
            }
        });
        quarterItemLayout = (LinearLayout) rootView.findViewById(ViewIds.quarter_item);
        incomeButton = (DratetoButton) rootView.findViewById(ViewIds.the_income);
        DratetoButton yearButton = (DratetoButton) rootView.findViewById(ViewIds.the_year);
        yearButton.setVisibility(View.GONE);
        incomeButton.setText("走勢圖");
        incomeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 13));
        incomeButton.getLayoutParams().width = colWidth * 2;
        incomeButton.setTextColor(whiteTextColor);
        incomeButton.setBackgroundResource(0);
        allButton = (DratetoButton) rootView.findViewById(ViewIds.the_all);
        allButton.getLayoutParams().width = DisplayUtil.dpToPx(activity, 30);
        allButton.getLayoutParams().height = DisplayUtil.dpToPx(activity, 30);
        allButton.setText(getLayoutProperties(activity).getProperty("BTN_ALL"));
        allButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 13));
        allButton.setTextColor(-6050126);
        // The "all" button opens the simple financial report pop-up for the current stock. No
        // dismiss listener is attached to that pop-up.
        TextView.OnClickListener changeTabClick = new TextView.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow4 = PopupHelper.showFinancialReportSimple(activity, stockId, "Stockinfo_financial_solvency");
            }
        };
        allButton.setOnClickListener(changeTabClick);
        chartToggleLayout = (RelativeLayout) rootView.findViewById(ViewIds.icon_background);
        chartToggleLayout.getLayoutParams().width = DisplayUtil.dpToPx(activity, 30);
        chartToggleLayout.getLayoutParams().height = DisplayUtil.dpToPx(activity, 30);
        chartToggleLayout.setBackgroundColor(-13880779);
        chartSwitchIcon = (ImageView) rootView.findViewById(ViewIds.icon_diagram_list_switch);
        chartSwitchIcon.getLayoutParams().width = DisplayUtil.dpToPx(activity, 16);
        chartSwitchIcon.getLayoutParams().height = DisplayUtil.dpToPx(activity, 12);
        if (showChart) {
            chartSwitchIcon.setImageResource(DrawableRes.b_btn_swlist_small_n);
        } else {
            chartSwitchIcon.setImageResource(DrawableRes.b_btn_swchart_small_n);
        }
        // Flips and saves the chart mode and swaps the icon to offer the other mode. Handler
        // message 1 then applies the visibility.
        chartToggleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChart = !showChart;
                setPrefBoolean(TAG + "isShowChart", showChart);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (showChart) {
                            chartSwitchIcon.setImageResource(DrawableRes.b_btn_swlist_small_n);
                        } else {
                            chartSwitchIcon.setImageResource(DrawableRes.b_btn_swchart_small_n);
                        }
                        handler.sendEmptyMessage(1);
                    }
                });
            }
        });
        listItemLayout = (LinearLayout) rootView.findViewById(ViewIds.list_item);
        arrowIcon = rootView.findViewById(ViewIds.icon_arrow);
        arrowIcon.setBackgroundResource(DrawableRes.b_btn_more_small_n);
        // The arrow is half of 18 dp on each side, e.g. 54 px at density 3 gives 27 px.
        arrowIcon.getLayoutParams().height = DisplayUtil.dpToPx(activity, 18) / 2;
        arrowIcon.getLayoutParams().width = DisplayUtil.dpToPx(activity, 18) / 2;
        LinearLayout itemBg = (LinearLayout) rootView.findViewById(ViewIds.list_item);
        itemBg.setBackgroundColor(-16184821);
        subjectText = (TextView) rootView.findViewById(ViewIds.item_subject);
        subjectText.getLayoutParams().height = DisplayUtil.dpToPx(activity, 18);
        subjectText.setTextColor(-8946047);
        q1Text = (TextView) rootView.findViewById(ViewIds.item_q1);
        q1Text.getLayoutParams().height = DisplayUtil.dpToPx(activity, 18);
        q1Text.setText("--");
        q1Text.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 12));
        q1Text.setTextColor(-8946047);
        q2Text = (TextView) rootView.findViewById(ViewIds.item_q2);
        q2Text.getLayoutParams().height = DisplayUtil.dpToPx(activity, 18);
        q2Text.setText("--");
        q2Text.setTextColor(-8946047);
        q2Text.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 12));
        qListLayout = (LinearLayout) rootView.findViewById(ViewIds.item_q_list_layout);
        qListText = (TextView) rootView.findViewById(ViewIds.item_q_list);
        qListText.getLayoutParams().height = DisplayUtil.dpToPx(activity, 18);
        qListText.setText("--");
        qListText.setTextColor(-8946047);
        qListText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 12));
        // The three header click handlers differ only in the column number they pass: 2 here, 0
        // for q1 and 1 for q2. Each reads pic_unit_q or pic_total from the cache for dataSetIndex,
        // so that cache must be loaded before a header is tapped.
        qListText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int[] selected = new int[]{firstItemIndex, secondItemIndex, thirdItemIndex};
                if (dataSetIndex == 0) {
                    if (isUnitQuarter && selectorIndex == 0) {
                        popupWindow4 = PopupHelper.showProfitLossPopup(activity, functionHost, configBundle, quarterProfitLoss.pic_unit_q, selected, 2, selectionListener);
                    } else {
                        popupWindow4 = PopupHelper.showProfitLossPopup(activity, functionHost, configBundle, quarterProfitLoss.pic_total, selected, 2, selectionListener);
                    }
                } else if (isUnitQuarter && selectorIndex == 0) {
                    popupWindow4 = PopupHelper.showProfitLossPopup(activity, functionHost, configBundle, totalProfitLoss.pic_unit_q, selected, 2, selectionListener);
                } else {
                    popupWindow4 = PopupHelper.showProfitLossPopup(activity, functionHost, configBundle, totalProfitLoss.pic_total, selected, 2, selectionListener);
                }
                // Only a pop-up that actually opened gets the highlight and popupDismissListener,
                // which later undoes it.
                if (popupWindow4 != null) {
                    popupWindow4.setOnDismissListener(popupDismissListener);
                    qListLayout.setBackgroundColor(-15954993);
                    qListText.setBackgroundColor(-15954993);
                    qListText.setTextColor(whiteTextColor);
                    arrowIcon.setBackgroundResource(DrawableRes.b_btn_more_small_p);
                }
            }
        });
        q1Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int[] selected = new int[]{firstItemIndex, secondItemIndex, thirdItemIndex};
                if (dataSetIndex == 0) {
                    if (isUnitQuarter && selectorIndex == 0) {
                        popupWindow4 = PopupHelper.showProfitLossPopup(activity, functionHost, configBundle, quarterProfitLoss.pic_unit_q, selected, 0, selectionListener);
                    } else {
                        popupWindow4 = PopupHelper.showProfitLossPopup(activity, functionHost, configBundle, quarterProfitLoss.pic_total, selected, 0, selectionListener);
                    }
                } else if (isUnitQuarter && selectorIndex == 0) {
                    popupWindow4 = PopupHelper.showProfitLossPopup(activity, functionHost, configBundle, totalProfitLoss.pic_unit_q, selected, 0, selectionListener);
                } else {
                    popupWindow4 = PopupHelper.showProfitLossPopup(activity, functionHost, configBundle, totalProfitLoss.pic_total, selected, 0, selectionListener);
                }
                if (popupWindow4 != null) {
                    popupWindow4.setOnDismissListener(popupDismissListener);
                    q1Text.setBackgroundColor(-15954993);
                    q1Text.setTextColor(whiteTextColor);
                    arrowIcon.setBackgroundResource(DrawableRes.b_btn_more_small_p);
                }
            }
        });
        q2Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int[] selected = new int[]{firstItemIndex, secondItemIndex, thirdItemIndex};
                if (dataSetIndex == 0) {
                    if (isUnitQuarter && selectorIndex == 0) {
                        popupWindow4 = PopupHelper.showProfitLossPopup(activity, functionHost, configBundle, quarterProfitLoss.pic_unit_q, selected, 1, selectionListener);
                    } else {
                        popupWindow4 = PopupHelper.showProfitLossPopup(activity, functionHost, configBundle, quarterProfitLoss.pic_total, selected, 1, selectionListener);
                    }
                } else if (isUnitQuarter && selectorIndex == 0) {
                    popupWindow4 = PopupHelper.showProfitLossPopup(activity, functionHost, configBundle, totalProfitLoss.pic_unit_q, selected, 1, selectionListener);
                } else {
                    popupWindow4 = PopupHelper.showProfitLossPopup(activity, functionHost, configBundle, totalProfitLoss.pic_total, selected, 1, selectionListener);
                }
                if (popupWindow4 != null) {
                    popupWindow4.setOnDismissListener(popupDismissListener);
                    q2Text.setBackgroundColor(-15954993);
                    q2Text.setTextColor(whiteTextColor);
                    arrowIcon.setBackgroundResource(DrawableRes.b_btn_more_small_p);
                }
            }
        });
        // Idle background for the header cells, the same look popupDismissListener restores.
        q1Text.setBackgroundColor(darkBgColor);
        q2Text.setBackgroundColor(darkBgColor);
        qListLayout.setBackgroundColor(darkBgColor);
        qListText.setBackgroundColor(darkBgColor);
        fourSeasonTitleLayout = (LinearLayout) rootView.findViewById(ViewIds.four_season_title_layout);
        fourSeasonTitleLayout.getLayoutParams().height = DisplayUtil.dpToPx(activity, 18);
        seasonTitleLayout = (RelativeLayout) rootView.findViewById(ViewIds.season_title_layout);
        seasonTitle = (TextView) rootView.findViewById(ViewIds.season_title);
        seasonArrowIcon = rootView.findViewById(ViewIds.four_season_time_arrow_icon);
        seasonArrowIcon.setBackgroundResource(DrawableRes.b_btn_more_small_n);
        seasonArrowIcon.getLayoutParams().height = DisplayUtil.dpToPx(activity, 8);
        seasonArrowIcon.getLayoutParams().width = DisplayUtil.dpToPx(activity, 8);
        // Opens the season pop-up and shows the pressed arrow; its dismiss listener switches the
        // arrow back.
        seasonTitleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                seasonPopup.show();
                seasonArrowIcon.setBackgroundResource(DrawableRes.b_btn_more_small_p);
            }
        });
        seasonContentLayout = (LinearLayout) rootView.findViewById(ViewIds.season_content_title_layout);
        flowRatioTitle = (TextView) rootView.findViewById(ViewIds.season_content_title1);
        // Ratio titles with their colours. The quick and debt titles use the same values as
        // barColors[1] and barColors[2].
        DisplayUtil.setStyledText(flowRatioTitle, "流動比率", flowRatioTitle.getWidth(), DisplayUtil.dpToPx(activity, 12), -15954993);
        quickRatioTitle = (TextView) rootView.findViewById(ViewIds.season_content_title2);
        DisplayUtil.setStyledText(quickRatioTitle, "速動比率", quickRatioTitle.getWidth(), DisplayUtil.dpToPx(activity, 12), -1684162);
        debtRatioTitle = (TextView) rootView.findViewById(ViewIds.season_content_title3);
        DisplayUtil.setStyledText(debtRatioTitle, "負債比率", debtRatioTitle.getWidth(), DisplayUtil.dpToPx(activity, 12), -20736);
        fourSeasonTitleLayout.setVisibility(View.VISIBLE);
        listItemLayout.setVisibility(View.GONE);
        // Season labels from config. Their positions are the seasonIndex values that get saved and
        // passed to setFilterMode.
        seasonNames = configProperties.getProperty("FOUR_SEASON_TIME_SELECT_CONTENT", "").split(",");
        seasonPopup = new ListPopupWindow(activity);
        seasonPopup.setWidth((int) DisplayUtil.getScreenWidth(activity) / 4);
        seasonPopup.setModal(true);
        seasonPopup.setAnchorView(seasonTitle);
        seasonPopup.setHorizontalOffset(DisplayUtil.dpToPx(activity, 12));
        SeasonAdapter adapter2 = new SeasonAdapter(seasonNames, false);
        seasonPopup.setAdapter(adapter2);
        seasonPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                seasonArrowIcon.setBackgroundResource(DrawableRes.b_btn_more_small_n);
            }
        });
        trendLayout = (LinearLayout) rootView.findViewById(ViewIds.trend_layout);
        // The chart area is a third of the screen height minus 28 dp, e.g. 1920 px at density 3:
        // 640 - 84 = 556 px.
        trendLayout.getLayoutParams().height = (int) DisplayUtil.getScreenHeight(activity) / 3 - DisplayUtil.dpToPx(activity, 14) * 2;
        trendChart = new ProfitLossTrendChart(activity);
        // A tap that hits a bar sets selectedLineIndex and posts message 2. A result of -1 leaves
        // the selection unchanged. The event is always passed on to the chart's own handler.
        trendChart.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (DEBUG) Log.d(TAG, "layout onTouch");
                int touchedIndex = trendChart.getTouchedIndex(event);
                if (touchedIndex != -1) {
                    selectedLineIndex = touchedIndex;
                    Message msg = handler.obtainMessage();
                    msg.what = 2;
                    handler.sendMessage(msg);
                }
                return trendChart.onTouchEvent(event);
            }
        });
        trendLayout.addView(trendChart);
        if (showChart) {
            trendLayout.setVisibility(View.GONE);
        } else {
            trendLayout.setVisibility(View.VISIBLE);
        }
        listView = (ListView) rootView.findViewById(ViewIds.basedata_listview);
        profitAdapter = new AbilityAdapter();
        // listAdapter is given the chart. Its season-select callback moves the bar highlight and
        // selectedLineIndex to the chosen row.
        listAdapter = new FourSeasonAdapter(activity, trendChart);
        listAdapter.setOnSeasonSelectListener(new FourSeasonAdapter.SeasonSelectListener() {
            @Override
            public void onSeasonSelected(int index) {
                trendChart.setSelectBarItem(index);
                trendChart.invalidate();
                selectedLineIndex = index;
                listAdapter.notifyDataSetChanged();
            }
        });
        contentLayout = (LinearLayout) rootView.findViewById(ViewIds.content_layout);
        titleText = (TextView) rootView.findViewById(ViewIds.no_data_text);
        titleText.setText(stringProperties.getProperty("LISTVIEW_NO_DATA"));
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 16));
        // Attached now so the list exists before data arrives; handler message 0 attaches it again
        // on each render.
        listView.setAdapter(listAdapter);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Messages still queued when the view is destroyed are dropped, so they do not render into
        // views that are gone.
        super.onDestroyView();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onStockChanged() {
        QueryBuilder b = QueryBuilder.getInstance();
        String parameter;
        parameter = b.concatTwo("SpNewFinRatio2", stockId);
        int txId = PublishTelegram.getInstance().sendRdxGetQuery(parameter, onlineProfitCallback);
        handleResultCode(txId);
    }

    /**
     * Returns a shallow copy of one of four lists. With unit-quarter on, selector 0 gives
     * pic_unit_q and selector 1 gives pic_total. With it off, selector 0 gives list_unit_q. Every
     * other case falls through to list_total. Copying keeps the adapter's list apart from the
     * cached object's list.
     */
    public ArrayList<NativeProfitLossItem> getDisplayItems(NativeProfitLoss raw) {
        if (isUnitQuarter && selectorIndex == 0) {
            return (ArrayList<NativeProfitLossItem>) raw.pic_unit_q.clone();
        } else if (isUnitQuarter && selectorIndex == 1) {
            return (ArrayList<NativeProfitLossItem>) raw.pic_total.clone();
        } else if (!isUnitQuarter && selectorIndex == 0) {
            return (ArrayList<NativeProfitLossItem>) raw.list_unit_q.clone();
        }
        return (ArrayList<NativeProfitLossItem>) raw.list_total.clone();
    }

    /**
     * Rows of the selector pop-up. selectedIndex is a copy of selectorIndex taken at construction
     * and updated on clicks. prefix is empty, so rows show the names unchanged.
     */
    private class SelectorAdapter extends BaseAdapter {
        String[] names;
        int selectedIndex;
        String prefix = "";
        boolean showPrefix;

        public SelectorAdapter(String[] names, boolean showPrefix) {
            this.names = names;
            this.showPrefix = showPrefix;
            selectedIndex = selectorIndex;
        }

        @Override
        public int getCount() {
            return names.length;
        }

        @Override
        public Object getItem(int arg0) {
            return names[arg0];
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(LayoutRes.listpopup_item, parent, false);
            }
            TextView text = (TextView) convertView.findViewById(ViewIds.textview_item);
            int textSize = DisplayUtil.dpToPx(activity, 12);
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            text.setText(prefix + names[position]);
            // The current choice gets the highlight background and the other rows the plain list
            // background.
            if (position == selectedIndex) {
                text.setBackgroundColor(-15954994);
            } else {
                text.setBackgroundColor(-13815242);
            }
            TextView.OnClickListener cl = new TextView.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Message msg;
                    // Picking the current entry does nothing and leaves the pop-up open. A new
                    // entry is stored and saved, and the row and bar selection are cleared.
                    // Message 0 then redraws from the cache of the current dataSetIndex; a null
                    // cache makes the handler show the empty state.
                    if (selectedIndex != position) {
                        selectedIndex = position;
                        selectorIndex = position;
                        setPrefInt(TAG + "selectFunctionItemIndex", selectorIndex);
                        msg = handler.obtainMessage();
                        if (dataSetIndex == 0) {
                            msg.obj = quarterProfitLoss;
                        } else {
                            msg.obj = totalProfitLoss;
                        }
                        listScrollIndex = 0;
                        selectedLineIndex = -1;
                        trendChart.setSelectLineIndex(selectedLineIndex);
                        selectorText.setText(selectorNames[selectedIndex]);
                        msg.what = 0;
                        handler.sendMessage(msg);
                        selectorPopup.dismiss();
                    }
                }
            };
            text.setOnClickListener(cl);
            return convertView;
        }
    }

    /**
     * Rows of the season pop-up. The highlight follows the live seasonIndex field, not a copy.
     */
    private class SeasonAdapter extends BaseAdapter {
        private String[] names;

        public SeasonAdapter(String[] names, boolean isOneSeason) {
            this.names = names;
        }

        @Override
        public int getCount() {
            return names.length;
        }

        @Override
        public Object getItem(int arg0) {
            return names[arg0];
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(LayoutRes.listpopup_item, parent, false);
            }
            TextView text = (TextView) convertView.findViewById(ViewIds.textview_item);
            int textSize = DisplayUtil.dpToPx(activity, 12);
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            text.setText(names[position]);
            if (position == seasonIndex) {
                text.setBackgroundColor(-15954994);
            } else {
                text.setBackgroundColor(-13815242);
            }
            text.setOnClickListener(new TextView.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Message msg;
                    // A new season is saved under the shared key, the selection is cleared and the
                    // cache is redrawn with the new filter. Unlike the selector, this pop-up
                    // closes even when the same season is tapped.
                    if (seasonIndex != position) {
                        seasonIndex = position;
                        setPrefInt("commonFourSeasonTimeIndex", seasonIndex);
                        selectedLineIndex = -1;
                        msg = handler.obtainMessage();
                        if (dataSetIndex == 0) {
                            msg.obj = quarterProfitLoss;
                        } else {
                            msg.obj = totalProfitLoss;
                        }
                        msg.what = 0;
                        handler.sendMessage(msg);
                    }
                    seasonPopup.dismiss();
                }
            });
            return convertView;
        }
    }

    /**
     * Rows for chart-hidden mode: one row per ratio, with position indexing both abilityNames and
     * barColors. The three value columns come from the items at firstItemIndex, secondItemIndex
     * and thirdItemIndex. Data arrives through setProfitLoss from handler message 0.
     */
    private class AbilityAdapter extends BaseAdapter {
        private final int textColor = -1973791;
        private final int bgColor = -15657962;
        private final int selectedBgColor = -14142665;
        private NativeProfitLoss profitData;
        private ArrayList<NativeProfitLossItem> items;
        private int abilityTextSize;
        private String unitSuffix;
        private int itemWidth;

        private AbilityAdapter() {
        }

        /**
         * Takes a shallow copy of pic_unit_q when unit-quarter is on and the selector is 0,
         * otherwise of pic_total. The suffix is empty for dataSetIndex 0 and "%" otherwise. Text
         * size is also set here, so getView needs this call first.
         */
        public void setProfitLoss(NativeProfitLoss profitLoss) {
            profitData = profitLoss;
            abilityTextSize = DisplayUtil.dpToPx(activity, 14);
            itemWidth = (int) (DisplayUtil.getScreenWidth(activity) / 4.0F);
            if (isUnitQuarter && selectorIndex == 0) {
                items = (ArrayList<NativeProfitLossItem>) profitLoss.pic_unit_q.clone();
            } else {
                items = (ArrayList<NativeProfitLossItem>) profitLoss.pic_total.clone();
            }
            if (dataSetIndex == 0) {
                unitSuffix = "";
            } else {
                unitSuffix = "%";
            }
        }

        @Override
        public int getCount() {
            // The row count is the length of the first-column item's data array, and no items
            // gives 0 rows. For example, a first item holding 3 values gives 3 rows.
            if (items == null || items.size() == 0 || items.get(firstItemIndex) == null) {
                return 0;
            }
            return items.get(firstItemIndex).data.length;
        }

        @Override
        public Object getItem(int arg0) {
            return items.get(firstItemIndex).data[arg0];
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            AbilityViewHolder holder;
            if (convertView == null) {
                holder = new AbilityViewHolder();
                convertView = activity.getLayoutInflater().inflate(LayoutRes.native_profit_ability_item, parent, false);
                holder.subjectView = (TextView) convertView.findViewById(ViewIds.item_subject);
                holder.q1View = (TextView) convertView.findViewById(ViewIds.item_q1);
                holder.q2View = (TextView) convertView.findViewById(ViewIds.item_q2);
                holder.q3View = (TextView) convertView.findViewById(ViewIds.item_q3);
                convertView.getLayoutParams().height = DisplayUtil.dpToPx(activity, 32);
                convertView.setTag(holder);
            } else {
                holder = (AbilityViewHolder) convertView.getTag();
            }
            // Only the row at selectedLineIndex gets the selected background, so -1 leaves every
            // row plain.
            if (selectedLineIndex != -1 && position == selectedLineIndex) {
                convertView.setBackgroundColor(-14142665);
            } else {
                convertView.setBackgroundColor(-15657962);
            }
            // The subject is the Circle string resource, a space and the ratio name, coloured with
            // the matching barColors entry.
            String abilityName = activity.getResources().getString(ResourceIds.Circle) + " ";
            holder.subjectView.setText(abilityName + abilityNames[position]);
            holder.subjectView.setTextColor(barColors[position]);
            holder.subjectView.setTextSize(TypedValue.COMPLEX_UNIT_PX, abilityTextSize);
            // Each column shows "--" when there are no items or its item is null. Otherwise it
            // shows that item's value for this row plus the unit suffix, e.g. 125.3 with
            // dataSetIndex 1 becomes "125.3%".
            if (items != null && items.get(firstItemIndex) != null) {
                holder.q1View.setText(items.get(firstItemIndex).data[position] + unitSuffix);
            } else {
                holder.q1View.setText("--");
            }
            holder.q1View.setTextColor(whiteTextColor);
            holder.q1View.setTextSize(TypedValue.COMPLEX_UNIT_PX, abilityTextSize);
            if (items != null && items.get(secondItemIndex) != null) {
                holder.q2View.setText(items.get(secondItemIndex).data[position] + unitSuffix);
            } else {
                holder.q2View.setText("--");
            }
            holder.q2View.setTextColor(whiteTextColor);
            holder.q2View.setTextSize(TypedValue.COMPLEX_UNIT_PX, abilityTextSize);
            if (items != null && items.get(thirdItemIndex) != null) {
                holder.q3View.setText(items.get(thirdItemIndex).data[position] + unitSuffix);
            } else {
                holder.q3View.setText("--");
            }
            holder.q3View.setTextColor(whiteTextColor);
            holder.q3View.setTextSize(TypedValue.COMPLEX_UNIT_PX, abilityTextSize);
            holder.subjectView.invalidate();
            holder.q1View.invalidate();
            holder.q2View.invalidate();
            holder.q3View.invalidate();
            // Clicking a row selects the matching chart line and stores it as selectedLineIndex.
            // The refresh then clears the old row's highlight.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AbilityViewHolder vh = (AbilityViewHolder) v.getTag();
                    trendChart.setSelectLineIndex(position);
                    trendChart.invalidate();
                    selectedLineIndex = position;
                    v.setBackgroundColor(-14142665);
                    profitAdapter.notifyDataSetChanged();
                }
            });
            return convertView;
        }
    }

    /**
     * Keeps a row's four text views in the row's tag, so reused rows skip findViewById.
     */
    private class AbilityViewHolder {
        TextView subjectView;
        TextView q1View;
        TextView q2View;
        TextView q3View;
    }
}
