/*
 * Shows one stock's profit/loss figures in one of two tabs. The chart tab (showUnitTab true) draws
 * bars with a season filter and one row per subject. The table tab (showUnitTab false) shows three
 * chosen quarters side by side. CommonInfo.isVip() picks which of two queries is sent; its reply
 * listener parses the answer, caches it as unitQuarterData or totalData according to
 * changeSubjectPercent, and posts message 0 to messageHandler, which rebuilds every view from that
 * data. Tab clicks, popup choices and column picks all end the same way: reuse the matching cache
 * if present, else fetch. Choices persist in prefs, read back in onCreate; showLoading's tab click
 * starts the first load.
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
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.chart.ProfitLossAmountChart;
import app.events.OnIntArrayListener;
import app.financial.adapter.FourSeasonAdapter;
import app.navigation.PopupHelper;
import app.net.AppLog;
import app.net.Listener;
import app.net.TelegramResponse;
import app.telegram.QueryBuilder;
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
import com.drateto.variable.utility.StockItemHelper;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.DratetoButton;

import java.util.ArrayList;

/**
 * The two caches are keyed by changeSubjectPercent: 0 goes with unitQuarterData and 1 with
 * totalData, and every branch below tests that pair the same way. A percent value other than 0 or
 * 1 matches no cache branch anywhere in the class, so that index has to stay 0 or 1 for loading
 * and redrawing to work.
 */
public class ProfitLossListFragment extends NativeStockPage {

    /**
     * Also the prefix of every pref key this page writes, except commonFourSeasonTimeIndex;
     * renaming it means choices saved under the old prefix are no longer found.
     */
    private static String tag = "NativeProfitLossList";
    /**
     * Defaults to false; it only gates the Log.d calls.
     */
    private static boolean debug;

    private DratetoButton incomeTab;
    private DratetoButton yearTab;
    private RelativeLayout switchContainer;
    private ImageView switchIcon;
    /**
     * quarterListText labels the third table column and opens that column's period popup;
     * percentSelector shows the current percentSubjects entry and opens percentPopup.
     */
    private TextView quarterListText, percentSelector;
    /**
     * Holds the last popup returned by PopupHelper; the column click handlers attach
     * dismissListener to it only when it is non-null.
     */
    private PopupWindow dialogWindow;
    private TextView quarter1Text, quarter2Text;
    private LinearLayout quarter3Layout;
    private View moreArrow;
    private LinearLayout listLayout, trendLayout, chartContainer;
    /**
     * listView swaps between these two adapters: chartAdapter when showUnitTab is true,
     * listAdapter otherwise. Message 0 sets the adapter again on each rebuild.
     */
    private ProfitLossListAdapter listAdapter;
    private FourSeasonAdapter chartAdapter;
    private TextView seasonTitle;
    private TextView grossMarginTitle, netMarginTitle, afterTaxTitle;
    private View seasonStartArrow, seasonEndArrow;
    private LinearLayout seasonTitleLayout, seasonContentLayout;
    private RelativeLayout seasonTitleRow;
    private ProfitLossAmountChart trendChartView;
    /**
     * percentPopup is shared by percentSelector and seasonContentLayout, so each opener sets its
     * own anchor and horizontal offset right before show().
     */
    private ListPopupWindow seasonPopup, percentPopup, subjectPopup;
    private TextView subjectSelector;
    private View rootView;
    private ListView listView;
    /**
     * Each array is one comma-split config property. Code indexes them by a saved selection or a
     * row position, so each must have enough entries for those indexes.
     */
    private String[] seasonOptions;
    private String[] percentSubjects;
    /**
     * Row labels for the table adapter, reloaded on each tab click: STOCK_SUBJECT_SAMPLE_ITEM on
     * the chart tab, STOCK_SUBJECT_DETAIL_ITEM on the table tab.
     */
    private String[] subjectSamples;
    private String[] subjectNames;

    /**
     * 0 or 1. Picks the query suffix ("1" or "2"), the cache (unitQuarterData or totalData), the
     * last argument to setProfitLossAmounts and, when non-zero, the % postfix in table cells.
     */
    private int changeSubjectPercent;
    /**
     * Season filter passed to chartAdapter.setFilterMode; saved under the unprefixed key
     * commonFourSeasonTimeIndex.
     */
    protected int seasonIndex;
    /**
     * When true, trendLayout is hidden and the switch icon shows b_btn_swlist_small_n; when false,
     * the chart is shown. The same rule is used in onCreateView, message 0 and message 1.
     */
    private boolean showChart;
    /**
     * True for the chart tab (incomeTab), false for the table tab (yearTab). Together with
     * selectedFunctionIndex it picks one of four lists, as in getDisplayItems.
     */
    private boolean showUnitTab;
    /**
     * Index into subjectNames. 0 selects the pic_unit_q or list_unit_q lists; 1 on the chart tab
     * selects pic_total; any other combination falls to list_total.
     */
    private int selectedFunctionIndex;

    /**
     * Parsed replies cached per percent mode. showItem clears both so that a new stock is fetched
     * rather than the previous stock redrawn.
     */
    private NativeProfitLoss totalData, unitQuarterData;

    /**
     * Positions in the current quarter list shown in the three table columns. onCreate restores
     * them with no bounds check; clampItemIndexes pulls them into range before message 0 reads the
     * column labels.
     */
    private int item1Index = 0, item2Index = 1, item3Index = 2;

    /**
     * Default positions for the three columns. They are also passed to showProfitLossPopup as the
     * number of the column that was clicked.
     */
    private final int QUARTER_1_INDEX = 0;
    private final int QUARTER_2_INDEX = 1;
    private final int QUARTER_3_INDEX = 2;

    private LinearLayout contentLayout;
    private String stockCode;
    private Drawable arrowDownDrawable, arrowUpDrawable, subjectArrowDown, subjectArrowUp;
    private Listener rawTelegramCallback, decodedTelegramCallback;
    private Handler messageHandler;

    /**
     * colorWhite marks active tab and cell text, colorGray inactive tab and column-header text,
     * and colorLightGray the initial header text.
     */
    private final int colorWhite = -1973791, colorGray = -6050126, colorLightGray = -8946047;
    /**
     * Highlighted row or bar; -1 means none. Every tab switch, function change and season change
     * resets it to -1 before the redraw.
     */
    private int selectedBarIndex = -1;

    /**
     * Passed to getPrefIntCapped in onCreate, together with the defaults used when nothing is
     * saved yet.
     */
    private int percentCount = 1, defaultPercentIndex = 0, defaultFunctionIndex = 0;
    private int functionCount = 1;
    private int unitSize = 0;

    /**
     * Defaults when no pref is saved: the chart is visible and the chart tab is selected.
     */
    private boolean defaultShowChart = false, defaultUpTab = true;

    /**
     * One color per chart-tab row. ProfitLossListAdapter colors the label at row p with
     * barColors[p], and the same array goes to setProfitLossAmounts, so rows and bars match by
     * position.
     */
    private int[] barColors = {-15954993, -1816778, -20736};

    /**
     * Nothing to set here. The instance initializer at the end of the class runs before this body
     * and has already built messageHandler and both reply listeners.
     */
    public ProfitLossListFragment() {
    }

    /**
     * Sends the profit/loss query for the current stock and the selected subject percent.
     */
    private void requestProfitLossFromServer() {
        String subTypeNew = "";

        // Suffix "1" requests the data cached in unitQuarterData and "2" the data cached in
        // totalData.
        if (changeSubjectPercent == 0)
            subTypeNew = QueryBuilder.getInstance().concatTriple("SpNewProfit", stockCode, "1");
        else if (changeSubjectPercent == 1)
            subTypeNew = QueryBuilder.getInstance().concatTriple("SpNewProfit", stockCode, "2");

        // Non-VIP path: a stock query of type "S". The send's result code goes to
        // handleResultCode, and the reply arrives later in decodedTelegramCallback.
        handleResultCode(PublishTelegram.getInstance()
                .sendStockQuery("S", subTypeNew, decodedTelegramCallback));
    }

    /**
     * Moves any column index that falls past the end of the list back to its default, or to the
     * last position if the list is shorter, and saves each changed one. Example: size 2 with
     * indexes 0, 1, 2 keeps 0 and 1 and sets item3Index to min(2, 1) = 1. Only the upper bound is
     * checked. Returns false for an empty list so the caller skips its get() calls.
     */
    private boolean clampItemIndexes(ArrayList<NativeProfitLossItem> list) {
        if (list.size() == 0)
            return false;

        if (list.size() <= item1Index) {
            item1Index = Math.min(QUARTER_1_INDEX, list.size() - 1);
            setPrefInt(tag + "item1Index", item1Index);
        }

        if (list.size() <= item2Index) {
            item2Index = Math.min(QUARTER_2_INDEX, list.size() - 1);
            setPrefInt(tag + "item2Index", item2Index);
        }

        if (list.size() <= item3Index) {
            item3Index = Math.min(QUARTER_3_INDEX, list.size() - 1);
            setPrefInt(tag + "item3Index", item3Index);
        }
        return true;
    }

    /**
     * Maps the view state to one of data's four lists: chart tab with function 0 gives pic_unit_q,
     * chart tab with 1 gives pic_total, table tab with 0 gives list_unit_q, and anything else
     * gives list_total. ArrayList.clone is shallow, so the caller gets its own list that shares
     * the item objects. ProfitLossListAdapter.setData and the three column handlers repeat this
     * mapping, so change them together.
     */
    public ArrayList<NativeProfitLossItem> getDisplayItems(NativeProfitLoss data) {
        ArrayList<NativeProfitLossItem> items = null;

        // 走勢表
        if (showUnitTab && selectedFunctionIndex == 0)
            items = (ArrayList<NativeProfitLossItem>) data.pic_unit_q.clone();
        else if (showUnitTab && selectedFunctionIndex == 1)
            items = (ArrayList<NativeProfitLossItem>) data.pic_total.clone();
        else if (!showUnitTab && selectedFunctionIndex == 0)
            // 資料表
            items = (ArrayList<NativeProfitLossItem>) data.list_unit_q.clone();
        else
            items = (ArrayList<NativeProfitLossItem>) data.list_total.clone();

        return items;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // onCreate reads this key back when the fragment is recreated.
        outState.putString("stkID", stockCode);
    }

    /**
     * Needs onCreateView to have run, because it uses listView and both tab buttons. It first
     * re-reads the unprefixed season key, so a value saved there since onCreate is used. Then it
     * sets the adapter for the saved tab and calls performClick. That runs the tab's listener,
     * which restyles the tabs and loads data from cache or network.
     */
    @Override
    public void showLoading() {
        super.showLoading();
        // get season selected.
        seasonIndex = getPrefIntCapped("commonFourSeasonTimeIndex", 0, 4);

        // switch button.
        if (showUnitTab)
            listView.setAdapter(chartAdapter);
        else
            listView.setAdapter(listAdapter);

        //  showUnitTab = true, incomeTab.performClick, show trendChart
        //  showUnitTab = false, yearTab.performClick
        if (showUnitTab)
            incomeTab.performClick();
        else
            yearTab.performClick();
    }

    /**
     * Called when the page is given a stock: stores its code, or "" when the code is null.
     */
    @Override
    public void showItem(STKItem item) {
        super.showItem(item);

        if (debug) Log.d(tag, "setSTKItem");
        if (null != item.code)
            stockCode = item.code;
        else
            stockCode = "";

        // Clearing both caches makes the next tab click, column pick or rebuild fetch this stock
        // instead of redrawing the previous stock.
        this.unitQuarterData = null;
        this.totalData = null;
    }

    /**
     * Restores the stock code and every saved choice before any view exists, so that onCreateView
     * can style the tabs, icon and labels from them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On first creation the code comes from the arguments, which must be present. On
        // recreation it comes from what onSaveInstanceState stored.
        if (savedInstanceState == null)
            stockCode = getArguments().getString("stkID", "");
        else
            stockCode = savedInstanceState.getString("stkID");

        // Each pref key is tag plus a field name, except the season key, which is unprefixed.
        showChart = getPrefBoolean(tag + "isShowChart", defaultShowChart);
        showUnitTab = getPrefBoolean(tag + "upTabIndex", defaultUpTab);
        selectedFunctionIndex = getPrefIntCapped(tag + "selectFunctionItemIndex", defaultFunctionIndex, functionCount);
        changeSubjectPercent = getPrefIntCapped(tag + "changeSubjectPercent", defaultPercentIndex, percentCount);
        seasonIndex = getPrefIntCapped("commonFourSeasonTimeIndex", 0, 4);

        // Column indexes are restored unchecked; message 0 calls clampItemIndexes once the list
        // length is known.
        item1Index = getPrefInt(tag + "item1Index", QUARTER_1_INDEX);
        item2Index = getPrefInt(tag + "item2Index", QUARTER_2_INDEX);
        item3Index = getPrefInt(tag + "item3Index", QUARTER_3_INDEX);
    }

    /**
     * Builds and styles every view, creates the three ListPopupWindows and registers all click
     * listeners. No data is loaded here; showLoading's tab click starts the load.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLog.log("onCreateView, Fragment: " + getClass().getSimpleName() + " {" + compositeKey + "}");
        // Both property sets are loaded first, because the labels, popups and tab listeners below
        // read them.
        messageProperties = AppConfigHelper.getMessages(activity);
        configProperties = AppConfigHelper.getConfig(activity);

        // One fifth of the screen width, e.g. 216 for a 1080-pixel-wide screen.
        unitSize = (int) com.drateto.variable.utility.DisplayUtil.getScreenWidth(activity) / 5;

        percentSubjects = configProperties.getProperty("STOCK_PERCENT_SUBJECT", "").split(",");
        subjectSamples = configProperties.getProperty("STOCK_SUBJECT_SAMPLE_ITEM", "").split(",");

        rootView = inflater.inflate(LayoutRes.native_profit_loss_list_layout, container, false);

        rootView.setBackgroundColor(-15657962);

        // Three equal button widths from the screen width minus a 30dp margin and 10 pixels.
        // Example: a 1080-pixel screen with dpToPx(30) = 90 gives (1080 − 90 − 10) / 3 = 326.
        int buttonUnitWidth = (int) (com.drateto.variable.utility.DisplayUtil.getScreenWidth(activity) - com.drateto.variable.utility.DisplayUtil.dpToPx(activity, 30) - 10f) / 3;

        LinearLayout mTabLayout = rootView.findViewById(ViewIds.tab_layout);
        mTabLayout.getLayoutParams().height = com.drateto.variable.utility.DisplayUtil.dpToPx(activity, 30);

        this.subjectSelector = (TextView) rootView.findViewById(ViewIds.spinner_item_text);
        subjectSelector.getLayoutParams().width = buttonUnitWidth;
        subjectSelector.setBackgroundColor(-13880779);
        subjectSelector.setTextColor(colorWhite);
        subjectSelector.setTextSize(TypedValue.COMPLEX_UNIT_PX, com.drateto.variable.utility.DisplayUtil.dpToPx(activity, 13));
        // Opening the subject popup flips the arrow to subjectArrowUp and recolors the text; the
        // popup's dismiss listener puts both back.
        subjectSelector.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // switch text
                subjectPopup.show();
                subjectSelector.setCompoundDrawables(null, null, subjectArrowUp, null);
                subjectSelector.setTextColor(-15954993);
            }
        });

        // sub function.
        this.subjectArrowDown = getResources().getDrawable(DrawableRes.stockinfo_btn_open);
        // setCompoundDrawables draws only within a drawable's bounds, so each arrow gets bounds
        // before it is attached.
        subjectArrowDown.setBounds(0, 0, com.drateto.variable.utility.DisplayUtil.dpToPx(activity, 15), com.drateto.variable.utility.DisplayUtil.dpToPx(activity, 12));
        this.subjectArrowUp = getResources().getDrawable(DrawableRes.stockinfo_btn_close);
        subjectArrowUp.setBounds(0, 0, com.drateto.variable.utility.DisplayUtil.dpToPx(activity, 15), com.drateto.variable.utility.DisplayUtil.dpToPx(activity, 12));

        // Function popup, half the screen wide and anchored under subjectSelector; it is modal, so
        // a tap outside dismisses it.
        subjectPopup = new ListPopupWindow(activity);
        subjectPopup.setWidth((int) com.drateto.variable.utility.DisplayUtil.getScreenWidth(activity) / 2);
        subjectPopup.setModal(true);
        subjectPopup.setAnchorView(subjectSelector);
        subjectPopup.setHorizontalOffset(com.drateto.variable.utility.DisplayUtil.dpToPx(activity, 12));

        subjectNames = configProperties.getProperty("STOCK_PROFIT_LOSS_ITEM", "").split(",");
        // The saved selectedFunctionIndex must be a valid index into the STOCK_PROFIT_LOSS_ITEM
        // list.
        subjectSelector.setText(subjectNames[selectedFunctionIndex]);
        subjectSelector.setCompoundDrawables(null, null, subjectArrowDown, null);
        // true makes this adapter change selectedFunctionIndex rather than changeSubjectPercent.
        subjectPopup.setAdapter(new OptionListAdapter(subjectNames, true));
        subjectPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                subjectSelector.setCompoundDrawables(null, null, subjectArrowDown, null);
                subjectSelector.setTextColor(colorWhite);
            }
        });

        // chartContainer is only assigned here.
        chartContainer = rootView.findViewById(ViewIds.quarter_item);

        // 走勢表
        this.incomeTab = (DratetoButton) rootView.findViewById(ViewIds.the_income);
        this.yearTab = (DratetoButton) rootView.findViewById(ViewIds.the_year);

        // Chart tab button; the next button is the table tab. Both use the same width so the three
        // controls share the row.
        incomeTab.setText("走勢圖");
        incomeTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, com.drateto.variable.utility.DisplayUtil.dpToPx(activity, 13));
        incomeTab.getLayoutParams().width = buttonUnitWidth;
        incomeTab.setTextColor(colorWhite);
        incomeTab.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
        // Chart tab: restyles both buttons, shows the chart/list switch, saves the tab, clears the
        // selection and reloads the chart row labels before the redraw.
        incomeTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                incomeTab.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
                incomeTab.setTextColor(colorWhite);
                yearTab.setTextColor(colorGray);
                yearTab.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);

                switchContainer.setVisibility(View.VISIBLE);
                showUnitTab = true;
                setPrefBoolean(tag + "upTabIndex", showUnitTab);

                selectedBarIndex = -1;
                subjectSamples = configProperties.getProperty("STOCK_SUBJECT_SAMPLE_ITEM", "").split(",");

                // it doesn't matter if the data is null, it will re-send request to change subject.
                Message msg = messageHandler.obtainMessage();
                // Reuses the cache of the current percent mode if it is filled. Otherwise VIP
                // users go through onStockChanged and others through requestProfitLossFromServer;
                // both replies post message 0 later.
                if (changeSubjectPercent == 0 && unitQuarterData != null) {
                    msg.obj = unitQuarterData;
                    msg.what = 0;
                    messageHandler.sendMessage(msg);
                } else if (changeSubjectPercent == 1 && totalData != null) {
                    msg.obj = totalData;
                    msg.what = 0;
                    messageHandler.sendMessage(msg);
                } else {
                    if (CommonInfo.isVip())
                        onStockChanged();
                    else
                        requestProfitLossFromServer();
                }

                // A new adapter reads changeSubjectPercent when it is built, so the highlighted
                // row in percentPopup matches the current mode.
                percentPopup.setAdapter(new OptionListAdapter(percentSubjects, false));
            }
        });

        // 資料表
        yearTab.setText("資料表");
        yearTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, com.drateto.variable.utility.DisplayUtil.dpToPx(activity, 13));
        yearTab.setTextColor(colorGray);
        yearTab.getLayoutParams().width = buttonUnitWidth;
        yearTab.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
        // Table tab: mirror of the chart tab listener, but it hides the switch and loads the
        // detail labels.
        yearTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                yearTab.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
                yearTab.setTextColor(colorWhite);
                incomeTab.setTextColor(colorGray);
                incomeTab.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);

                // INVISIBLE rather than GONE keeps the switch's space in the layout while it is
                // hidden.
                switchContainer.setVisibility(View.INVISIBLE);

                showUnitTab = false;
                setPrefBoolean(tag + "upTabIndex", showUnitTab);
                selectedBarIndex = -1;

                subjectSamples = configProperties.getProperty("STOCK_SUBJECT_DETAIL_ITEM", "").split(",");

                Message msg = messageHandler.obtainMessage();
                if (changeSubjectPercent == 0 && unitQuarterData != null) {
                    msg.obj = unitQuarterData;
                    msg.what = 0;
                    messageHandler.sendMessage(msg);
                } else if (changeSubjectPercent == 1 && totalData != null) {
                    msg.obj = totalData;
                    msg.what = 0;
                    messageHandler.sendMessage(msg);
                } else {
                    if (CommonInfo.isVip())
                        onStockChanged();
                    else
                        requestProfitLossFromServer();
                }

                percentPopup.setAdapter(new OptionListAdapter(percentSubjects, false));
            }
        });

        // popup window.
        DratetoButton allButton = rootView.findViewById(ViewIds.the_all);
        allButton.getLayoutParams().width = com.drateto.variable.utility.DisplayUtil.dpToPx(activity, 30);
        allButton.getLayoutParams().height = com.drateto.variable.utility.DisplayUtil.dpToPx(activity, 30);
        allButton.setText(getLayoutProperties(activity).getProperty("BTN_ALL"));
        allButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, com.drateto.variable.utility.DisplayUtil.dpToPx(activity, 13));
        allButton.setTextColor(colorGray);
        // Opens a report popup for stockCode. Its return value replaces dialogWindow, but no
        // dismiss listener is attached here.
        allButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogWindow = PopupHelper.showFinancialReportSimple(activity, stockCode, "Stockinfo_financial_income_statement");
            }
        });

        // big, small button.
        switchContainer = rootView.findViewById(ViewIds.icon_background);
        // switchContainer is assigned after the tab listeners that use it; those listeners run
        // only on a click, after this method has returned.
        switchContainer.getLayoutParams().width = com.drateto.variable.utility.DisplayUtil.dpToPx(activity, 30);
        switchContainer.getLayoutParams().height = com.drateto.variable.utility.DisplayUtil.dpToPx(activity, 30);
        switchContainer.setBackgroundColor(-13880779);

        switchIcon = rootView.findViewById(ViewIds.icon_diagram_list_switch);
        switchIcon.getLayoutParams().width = com.drateto.variable.utility.DisplayUtil.dpToPx(activity, 16);
        switchIcon.getLayoutParams().height = com.drateto.variable.utility.DisplayUtil.dpToPx(activity, 12);
        // The icon shown depends on the restored showChart, as it does after each toggle.
        if (showChart)
            switchIcon.setImageResource(DrawableRes.b_btn_swlist_small_n);
        else
            switchIcon.setImageResource(DrawableRes.b_btn_swchart_small_n);

        // big or small button, chart is showed or not.
        switchContainer.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Flips and saves the flag, updates the icon, then posts message 1, which shows or
                // hides trendLayout and repaints the table.
                showChart = !showChart;
                setPrefBoolean(tag + "isShowChart", showChart);
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (showChart)
                            switchIcon.setImageResource(DrawableRes.b_btn_swlist_small_n);
                        else
                            switchIcon.setImageResource(DrawableRes.b_btn_swchart_small_n);
                        messageHandler.sendEmptyMessage(1);
                    }
                });
            }
        });

        // load from pref and set specific tab background.
        if (showUnitTab) {
            // Applies the saved tab's styling without clicking it; showLoading clicks it later to
            // load the data.
            incomeTab.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
            incomeTab.setTextColor(colorWhite);
            yearTab.setTextColor(colorGray);
            yearTab.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
            switchContainer.setVisibility(View.VISIBLE);
        } else {
            yearTab.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
            yearTab.setTextColor(colorWhite);
            incomeTab.setTextColor(colorGray);
            incomeTab.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
            switchContainer.setVisibility(View.INVISIBLE);
        }

        // listLayout holds the table header row; message 0 shows it on the table tab and hides it
        // on the chart tab.
        listLayout = rootView.findViewById(ViewIds.list_item);
        moreArrow = rootView.findViewById(ViewIds.icon_arrow);
        moreArrow.setBackgroundResource(DrawableRes.b_btn_more_small_n);
        moreArrow.getLayoutParams().height = com.drateto.variable.utility.DisplayUtil.dpToPx(activity, 18) / 2;
        moreArrow.getLayoutParams().width = com.drateto.variable.utility.DisplayUtil.dpToPx(activity, 18) / 2;

        percentSelector = (TextView) rootView.findViewById(ViewIds.item_subject);
        percentSelector.getLayoutParams().height = com.drateto.variable.utility.DisplayUtil.dpToPx(activity, 18);
        percentSelector.setTextColor(colorLightGray);
        percentSelector.setBackgroundColor(-15195867);

        quarter1Text = (TextView) rootView.findViewById(ViewIds.item_q1);
        quarter1Text.getLayoutParams().height = com.drateto.variable.utility.DisplayUtil.dpToPx(activity, 18);
        quarter1Text.setText("--");
        quarter1Text.setTextSize(TypedValue.COMPLEX_UNIT_PX, com.drateto.variable.utility.DisplayUtil.dpToPx(activity, 12));
        quarter1Text.setTextColor(colorLightGray);

        quarter2Text = (TextView) rootView.findViewById(ViewIds.item_q2);
        quarter2Text.getLayoutParams().height = com.drateto.variable.utility.DisplayUtil.dpToPx(activity, 18);
        quarter2Text.setText("--");
        quarter2Text.setTextColor(colorLightGray);
        quarter2Text.setTextSize(TypedValue.COMPLEX_UNIT_PX, com.drateto.variable.utility.DisplayUtil.dpToPx(activity, 12));

        // quarter3Layout wraps quarterListText and moreArrow, so the third column is highlighted
        // as one block.
        quarter3Layout = rootView.findViewById(ViewIds.item_q_list_layout);
        quarterListText = (TextView) rootView.findViewById(ViewIds.item_q_list);
        quarterListText.getLayoutParams().height = com.drateto.variable.utility.DisplayUtil.dpToPx(activity, 18);
        quarterListText.setText("--");
        quarterListText.setTextColor(colorLightGray);
        quarterListText.setTextSize(TypedValue.COMPLEX_UNIT_PX, com.drateto.variable.utility.DisplayUtil.dpToPx(activity, 12));
        // Third column header: opens the period popup for column QUARTER_3_INDEX over the list
        // currently displayed.
        quarterListText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Snapshot of all three positions handed to the popup; the chosen positions come
                // back through periodListener.
                final int[] itemIndexs = {item1Index, item2Index, item3Index};

                // There is nothing to choose from until the cache of the current percent mode is
                // filled.
                if ((changeSubjectPercent == 0 ? unitQuarterData : totalData) == null)
                    return;

                // Same four-way list choice as getDisplayItems, applied to whichever cache is
                // active.
                if (changeSubjectPercent == 0) {
                    if (showUnitTab && selectedFunctionIndex == 0)
                        dialogWindow = PopupHelper.showProfitLossPopup(activity, functionHost, configBundle, unitQuarterData.pic_unit_q, itemIndexs, QUARTER_3_INDEX, periodListener);
                    else if (showUnitTab && selectedFunctionIndex == 1)
                        dialogWindow = PopupHelper.showProfitLossPopup(activity, functionHost, configBundle, unitQuarterData.pic_total, itemIndexs, QUARTER_3_INDEX, periodListener);
                    else if (!showUnitTab && selectedFunctionIndex == 0)
                        dialogWindow = PopupHelper.showProfitLossPopup(activity, functionHost, configBundle, unitQuarterData.list_unit_q, itemIndexs, QUARTER_3_INDEX, periodListener);
                    else
                        dialogWindow = PopupHelper.showProfitLossPopup(activity, functionHost, configBundle, unitQuarterData.list_total, itemIndexs, QUARTER_3_INDEX, periodListener);
                } else {
                    if (showUnitTab && selectedFunctionIndex == 0)
                        dialogWindow = PopupHelper.showProfitLossPopup(activity, functionHost, configBundle, totalData.pic_unit_q, itemIndexs, QUARTER_3_INDEX, periodListener);
                    else if (showUnitTab && selectedFunctionIndex == 1)
                        dialogWindow = PopupHelper.showProfitLossPopup(activity, functionHost, configBundle, totalData.pic_total, itemIndexs, QUARTER_3_INDEX, periodListener);
                    else if (!showUnitTab && selectedFunctionIndex == 0)
                        dialogWindow = PopupHelper.showProfitLossPopup(activity, functionHost, configBundle, totalData.list_unit_q, itemIndexs, QUARTER_3_INDEX, periodListener);
                    else
                        dialogWindow = PopupHelper.showProfitLossPopup(activity, functionHost, configBundle, totalData.list_total, itemIndexs, QUARTER_3_INDEX, periodListener);
                }

                // Highlights the column while its popup is open; dismissListener or periodListener
                // restore the unselected colors.
                if (dialogWindow != null) {
                    dialogWindow.setOnDismissListener(dismissListener);
                    quarter3Layout.setBackgroundColor(-15954993);
                    quarterListText.setBackgroundColor(-15954993);
                    quarterListText.setTextColor(colorWhite);
                    moreArrow.setBackgroundResource(DrawableRes.b_btn_more_small_p);
                }


            }
        });
        // First column header: same flow as the third column's handler, using QUARTER_1_INDEX and
        // highlighting only quarter1Text.
        quarter1Text.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                final int[] itemIndexs = {item1Index, item2Index, item3Index};

                if ((changeSubjectPercent == 0 ? unitQuarterData : totalData) == null)
                    return;

                if (changeSubjectPercent == 0) {
                    if (showUnitTab && selectedFunctionIndex == 0)
                        dialogWindow = PopupHelper.showProfitLossPopup(activity, functionHost, configBundle, unitQuarterData.pic_unit_q, itemIndexs, QUARTER_1_INDEX, periodListener);
                    else if (showUnitTab && selectedFunctionIndex == 1)
                        dialogWindow = PopupHelper.showProfitLossPopup(activity, functionHost, configBundle, unitQuarterData.pic_total, itemIndexs, QUARTER_1_INDEX, periodListener);
                    else if (!showUnitTab && selectedFunctionIndex == 0)
                        dialogWindow = PopupHelper.showProfitLossPopup(activity, functionHost, configBundle, unitQuarterData.list_unit_q, itemIndexs, QUARTER_1_INDEX, periodListener);
                    else
                        dialogWindow = PopupHelper.showProfitLossPopup(activity, functionHost, configBundle, unitQuarterData.list_total, itemIndexs, QUARTER_1_INDEX, periodListener);
                } else {
                    if (showUnitTab && selectedFunctionIndex == 0)
                        dialogWindow = PopupHelper.showProfitLossPopup(activity, functionHost, configBundle, totalData.pic_unit_q, itemIndexs, QUARTER_1_INDEX, periodListener);
                    else if (showUnitTab && selectedFunctionIndex == 1)
                        dialogWindow = PopupHelper.showProfitLossPopup(activity, functionHost, configBundle, totalData.pic_total, itemIndexs, QUARTER_1_INDEX, periodListener);
                    else if (!showUnitTab && selectedFunctionIndex == 0)
                        dialogWindow = PopupHelper.showProfitLossPopup(activity, functionHost, configBundle, totalData.list_unit_q, itemIndexs, QUARTER_1_INDEX, periodListener);
                    else
                        dialogWindow = PopupHelper.showProfitLossPopup(activity, functionHost, configBundle, totalData.list_total, itemIndexs, QUARTER_1_INDEX, periodListener);
                }
                if (dialogWindow != null) {
                    dialogWindow.setOnDismissListener(dismissListener);
                    quarter1Text.setBackgroundColor(-15954993);
                    quarter1Text.setTextColor(colorWhite);
                    moreArrow.setBackgroundResource(DrawableRes.b_btn_more_small_p);
                }

            }
        });
        // Second column header: same flow, using QUARTER_2_INDEX and highlighting only
        // quarter2Text.
        quarter2Text.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                final int[] itemIndexs = {item1Index, item2Index, item3Index};

                if ((changeSubjectPercent == 0 ? unitQuarterData : totalData) == null)
                    return;

                if (changeSubjectPercent == 0) {
                    if (showUnitTab && selectedFunctionIndex == 0)
                        dialogWindow = PopupHelper.showProfitLossPopup(activity, functionHost, configBundle, unitQuarterData.pic_unit_q, itemIndexs, QUARTER_2_INDEX, periodListener);
                    else if (showUnitTab && selectedFunctionIndex == 1)
                        dialogWindow = PopupHelper.showProfitLossPopup(activity, functionHost, configBundle, unitQuarterData.pic_total, itemIndexs, QUARTER_2_INDEX, periodListener);
                    else if (!showUnitTab && selectedFunctionIndex == 0)
                        dialogWindow = PopupHelper.showProfitLossPopup(activity, functionHost, configBundle, unitQuarterData.list_unit_q, itemIndexs, QUARTER_2_INDEX, periodListener);
                    else
                        dialogWindow = PopupHelper.showProfitLossPopup(activity, functionHost, configBundle, unitQuarterData.list_total, itemIndexs, QUARTER_2_INDEX, periodListener);
                } else {
                    if (showUnitTab && selectedFunctionIndex == 0)
                        dialogWindow = PopupHelper.showProfitLossPopup(activity, functionHost, configBundle, totalData.pic_unit_q, itemIndexs, QUARTER_2_INDEX, periodListener);
                    else if (showUnitTab && selectedFunctionIndex == 1)
                        dialogWindow = PopupHelper.showProfitLossPopup(activity, functionHost, configBundle, totalData.pic_total, itemIndexs, QUARTER_2_INDEX, periodListener);
                    else if (!showUnitTab && selectedFunctionIndex == 0)
                        dialogWindow = PopupHelper.showProfitLossPopup(activity, functionHost, configBundle, totalData.list_unit_q, itemIndexs, QUARTER_2_INDEX, periodListener);
                    else
                        dialogWindow = PopupHelper.showProfitLossPopup(activity, functionHost, configBundle, totalData.list_total, itemIndexs, QUARTER_2_INDEX, periodListener);
                }
                if (dialogWindow != null) {
                    dialogWindow.setOnDismissListener(dismissListener);
                    quarter2Text.setBackgroundColor(-15954993);
                    quarter2Text.setTextColor(colorWhite);
                    moreArrow.setBackgroundResource(DrawableRes.b_btn_more_small_p);
                }

            }
        });
        // Starting background for all column headers, the same color that dismissListener and
        // periodListener restore.
        quarter1Text.setBackgroundColor(-15195867);
        quarter2Text.setBackgroundColor(-15195867);
        quarter3Layout.setBackgroundColor(-15195867);
        quarterListText.setBackgroundColor(-15195867);

        // seasonTitleLayout is the chart tab's header row; message 0 swaps it with listLayout
        // depending on the tab.
        this.seasonTitleLayout = rootView.findViewById(ViewIds.four_season_title_layout);
        seasonTitleLayout.getLayoutParams().height = com.drateto.variable.utility.DisplayUtil.dpToPx(activity, 18);
        seasonTitleRow = rootView.findViewById(ViewIds.season_title_layout);

        // 四季popup.
        seasonTitle = rootView.findViewById(ViewIds.season_title);
        seasonStartArrow = rootView.findViewById(ViewIds.four_season_time_arrow_icon);
        seasonStartArrow.setBackgroundResource(DrawableRes.b_btn_more_small_n);
        seasonStartArrow.getLayoutParams().height = com.drateto.variable.utility.DisplayUtil.dpToPx(activity, 8);
        seasonStartArrow.getLayoutParams().width = com.drateto.variable.utility.DisplayUtil.dpToPx(activity, 8);
        // Opens the season popup; the popup's dismiss listener resets seasonStartArrow.
        seasonTitleRow.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                seasonPopup.show();
                seasonStartArrow.setBackgroundResource(DrawableRes.b_btn_more_small_p);
            }
        });
        // Tapping the three colored titles in this row opens percentPopup.
        seasonContentLayout = rootView.findViewById(ViewIds.season_content_title_layout);

        this.grossMarginTitle = rootView.findViewById(ViewIds.season_content_title1);
        com.drateto.variable.utility.DisplayUtil.setAutoSizeColorText(grossMarginTitle, "營業毛利", grossMarginTitle.getWidth(), com.drateto.variable.utility.DisplayUtil.dpToPx(activity, 12), -15954993);
        this.netMarginTitle = rootView.findViewById(ViewIds.season_content_title2);
        com.drateto.variable.utility.DisplayUtil.setAutoSizeColorText(netMarginTitle, "營業淨利", netMarginTitle.getWidth(), com.drateto.variable.utility.DisplayUtil.dpToPx(activity, 12), -1684162);
        this.afterTaxTitle = rootView.findViewById(ViewIds.season_content_title3);
        com.drateto.variable.utility.DisplayUtil.setAutoSizeColorText(afterTaxTitle, "稅後淨利", afterTaxTitle.getWidth(), com.drateto.variable.utility.DisplayUtil.dpToPx(activity, 12), -20736);
        this.seasonEndArrow = rootView.findViewById(ViewIds.four_season_end_arrow_icon);
        seasonEndArrow.setBackgroundResource(DrawableRes.b_btn_more_small_n);
        seasonEndArrow.getLayoutParams().height = com.drateto.variable.utility.DisplayUtil.dpToPx(activity, 8);
        seasonEndArrow.getLayoutParams().width = com.drateto.variable.utility.DisplayUtil.dpToPx(activity, 8);

        // Starts with the chart-tab header shown; message 0 sets the final visibility for the
        // saved tab.
        seasonTitleLayout.setVisibility(View.VISIBLE);
        listLayout.setVisibility(View.GONE);
        // Opens the shared percentPopup anchored on seasonTitle and shifted right by 60% of the
        // screen width, e.g. 648 pixels on a 1080-pixel screen.
        seasonContentLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                percentPopup.setAnchorView(seasonTitle);
                percentPopup.setHorizontalOffset((int) (com.drateto.variable.utility.DisplayUtil.getScreenWidth(activity) * 0.6));
                percentPopup.show();
                seasonEndArrow.setBackgroundResource(DrawableRes.b_btn_more_small_p);
            }
        });

        // popup item.
        seasonOptions = configProperties.getProperty("FOUR_SEASON_TIME_SELECT_CONTENT", "").split(",");
        // Season options from FOUR_SEASON_TIME_SELECT_CONTENT; a row's position becomes
        // seasonIndex. The popup is a quarter of the screen wide.
        seasonPopup = new ListPopupWindow(activity);
        seasonPopup.setWidth((int) com.drateto.variable.utility.DisplayUtil.getScreenWidth(activity) / 4);
        seasonPopup.setModal(true);
        seasonPopup.setAnchorView(seasonTitle);
        seasonPopup.setHorizontalOffset(com.drateto.variable.utility.DisplayUtil.dpToPx(activity, 12));
        // The adapter's highlight follows seasonIndex directly, so this adapter is never rebuilt.
        seasonPopup.setAdapter(new SeasonListAdapter(seasonOptions, false));
        seasonPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                seasonStartArrow.setBackgroundResource(DrawableRes.b_btn_more_small_n);
            }
        });

        // drawable
        arrowDownDrawable = getResources().getDrawable(DrawableRes.stockinfo_btn_open);
        // Separate bounded arrow drawables for percentSelector, set up the same way as the subject
        // arrows.
        arrowDownDrawable.setBounds(0, 0, com.drateto.variable.utility.DisplayUtil.dpToPx(activity, 15), com.drateto.variable.utility.DisplayUtil.dpToPx(activity, 12));
        arrowUpDrawable = getResources().getDrawable(DrawableRes.stockinfo_btn_close);
        arrowUpDrawable.setBounds(0, 0, com.drateto.variable.utility.DisplayUtil.dpToPx(activity, 15), com.drateto.variable.utility.DisplayUtil.dpToPx(activity, 12));

        // The label is fitted to a sixth of the screen width, so the saved changeSubjectPercent
        // must index into percentSubjects.
        com.drateto.variable.utility.DisplayUtil.setAutoSizeText(percentSelector, percentSubjects[changeSubjectPercent], (int) (com.drateto.variable.utility.DisplayUtil.getScreenWidth(activity) / 6f), com.drateto.variable.utility.DisplayUtil.dpToPx(activity, 12));
        percentSelector.setCompoundDrawables(null, null, arrowDownDrawable, null);
        percentSelector.setCompoundDrawablePadding(com.drateto.variable.utility.DisplayUtil.dpToPx(activity, 5));
        percentSelector.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-anchors the shared popup here, because seasonContentLayout may have moved it
                // to seasonTitle.
                percentPopup.setAnchorView(percentSelector);
                percentPopup.setHorizontalOffset(com.drateto.variable.utility.DisplayUtil.dpToPx(activity, 12));
                percentPopup.show();
                percentSelector.setCompoundDrawables(null, null, arrowUpDrawable, null);
            }
        });

        // percent choose.
        this.percentPopup = new ListPopupWindow(activity);
        // percentPopup is created after the listeners that open it; they run only on a click,
        // after this method returns.
        percentPopup.setWidth((int) com.drateto.variable.utility.DisplayUtil.getScreenWidth(activity) / 3);
        percentPopup.setModal(true);
        percentPopup.setAnchorView(seasonTitle);
        percentPopup.setHorizontalOffset((int) (com.drateto.variable.utility.DisplayUtil.getScreenWidth(activity) * 0.6));
        percentPopup.setAdapter(new OptionListAdapter(percentSubjects, false));
        percentPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Resets both arrows, because either opener may have shown this popup. The null
                // check guards seasonEndArrow.
                percentSelector.setCompoundDrawables(null, null, arrowDownDrawable, null);
                if (seasonEndArrow != null) {
                    seasonEndArrow.setBackgroundResource(DrawableRes.b_btn_more_small_n);
                }
            }
        });

        //線圖
        trendLayout = rootView.findViewById(ViewIds.trend_layout);
        // A third of the screen height minus two 14dp margins, e.g. 1920 / 3 − 2 × 42 = 556 when
        // dpToPx(14) = 42.
        trendLayout.getLayoutParams().height = (int) com.drateto.variable.utility.DisplayUtil.getScreenHeight(activity) / 3 - 2 * com.drateto.variable.utility.DisplayUtil.dpToPx(activity, 14);
        // The chart view is built in code and added to trendLayout, so that listeners and
        // chartAdapter can hold it directly.
        this.trendChartView = new ProfitLossAmountChart(activity);
        trendChartView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (debug) Log.d(tag, "layout onTouch");
                int index = trendChartView.getTouchedIndex(event);
                // -1 is treated as no bar hit. A hit stores the bar and posts message 2, which
                // syncs the list highlight, the scroll position and the chart.
                if (index != -1) {
                    selectedBarIndex = index;
                    Message msg = messageHandler.obtainMessage();
                    msg.what = 2;
                    messageHandler.sendMessage(msg);
                }
                // The chart still receives every touch, and its own result decides whether the
                // event is consumed.
                return trendChartView.onTouchEvent(event);
            }
        });
        trendLayout.addView(trendChartView);

        // showChart true hides the chart, matching message 1 and the switch icon.
        if (showChart)
            trendLayout.setVisibility(View.GONE);
        else
            trendLayout.setVisibility(View.VISIBLE);

        listView = rootView.findViewById(ViewIds.basedata_listview);
        listAdapter = new ProfitLossListAdapter();

        // chartAdapter is given trendChartView.
        chartAdapter = new FourSeasonAdapter(activity, trendChartView);
        // Picking a season row highlights the matching bar and stores it in selectedBarIndex, so
        // later rebuilds keep it.
        chartAdapter.setOnSeasonSelectListener(new FourSeasonAdapter.SeasonSelectListener() {
            @Override
            public void onSeasonSelected(int pos) {
                trendChartView.setSelectBarItem(pos);
                trendChartView.invalidate();
                selectedBarIndex = pos;
                chartAdapter.notifyDataSetChanged();
            }
        });

        this.contentLayout = rootView.findViewById(ViewIds.content_layout);

        // Message 0 shows this text and hides contentLayout when neither cache holds a reply.
        noDataText = rootView.findViewById(ViewIds.no_data_text);
        noDataText.setText(messageProperties.getProperty("LISTVIEW_NO_DATA"));
        noDataText.setTextSize(TypedValue.COMPLEX_UNIT_PX, com.drateto.variable.utility.DisplayUtil.dpToPx(activity, 16));

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops queued messages so that no rebuild or touch sync runs against the views after the
        // fragment is destroyed.
        messageHandler.removeCallbacksAndMessages(null);
    }

    /**
     * VIP path, called by the tab, percent and column handlers when no cache matches.
     */
    @Override
    protected void onStockChanged() {
        String subTypeNew = "";

        // Same suffix rule as requestProfitLossFromServer, but built with concatThree.
        if (changeSubjectPercent == 0)
            subTypeNew = QueryBuilder.getInstance().concatThree("SpNewProfit", stockCode, "1");
        else if (changeSubjectPercent == 1)
            subTypeNew = QueryBuilder.getInstance().concatThree("SpNewProfit", stockCode, "2");

        // Sent with sendRdxGetQuery; the reply arrives in rawTelegramCallback.
        handleResultCode(PublishTelegram.getInstance().sendRdxGetQuery(subTypeNew, rawTelegramCallback));
    }

    /**
     * Table-tab adapter. Each row is one subject, meaning one position in a quarter's data array,
     * and the three cells show that position for the quarters at item1Index, item2Index and
     * item3Index.
     */
    private class ProfitLossListAdapter extends BaseAdapter {

        /**
         * Holds a clone of one of the cache's four lists, chosen in setData.
         */
        private ArrayList<NativeProfitLossItem> items;
        private int textSize;
        private int barWidth;
        private NativeProfitLoss data;

        /**
         * Takes a cache and picks its list with the same mapping as getDisplayItems. Text size and
         * bar width are recomputed from the screen on each call.
         */
        public void setData(NativeProfitLoss data) {
            this.data = data;
            textSize = com.drateto.variable.utility.DisplayUtil.dpToPx(activity, 14);
            barWidth = (int) (com.drateto.variable.utility.DisplayUtil.getScreenWidth(activity) / 4f);

            if (showUnitTab && selectedFunctionIndex == 0)
                items = (ArrayList<NativeProfitLossItem>) data.pic_unit_q.clone();
            else if (showUnitTab && selectedFunctionIndex == 1)
                items = (ArrayList<NativeProfitLossItem>) data.pic_total.clone();
            else if (!showUnitTab && selectedFunctionIndex == 0)
                items = (ArrayList<NativeProfitLossItem>) data.list_unit_q.clone();
            else
                items = (ArrayList<NativeProfitLossItem>) data.list_total.clone();
        }

        @Override
        public int getCount() {

            // No data, or an empty list, gives zero rows.
            if (items == null || items.size() == 0) {
                return 0;
            }

            // The row count is the data length of the first column's quarter. item1Index must
            // therefore be valid for items; on the table tab, message 0 clamps it before calling
            // setData.
            return items.get(item1Index) == null ? 0 : items.get(item1Index).data.length;
        }

        @Override
        public Object getItem(int arg0) {
            // Returns the value in the first column for that row.
            return items.get(item1Index).data[arg0];
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ItemViewHolder viewHolder;
            // Standard holder pattern: inflate and cache the four TextViews only when no recycled
            // view is passed in.
            if (convertView == null) {
                viewHolder = new ItemViewHolder();
                convertView = activity.getLayoutInflater().inflate(LayoutRes.native_profit_loss_item, parent, false);
                viewHolder.subjectView = (TextView) convertView.findViewById(ViewIds.item_subject);
                viewHolder.quarter1View = (TextView) convertView.findViewById(ViewIds.item_q1);
                viewHolder.quarter2View = (TextView) convertView.findViewById(ViewIds.item_q2);
                viewHolder.quarter3View = (TextView) convertView.findViewById(ViewIds.item_q3);

                // Row height depends on the tab: 48dp on the table tab and 32dp on the chart tab.
                // It is set only when a row is inflated.
                if (!showUnitTab)
                    convertView.getLayoutParams().height = com.drateto.variable.utility.DisplayUtil.dpToPx(activity, 48);
                else
                    convertView.getLayoutParams().height = com.drateto.variable.utility.DisplayUtil.dpToPx(activity, 32);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ItemViewHolder) convertView.getTag();
            }

            // Recycled rows keep their last background, so every row sets it: one color for the
            // selected row, the default for all others.
            if (selectedBarIndex != -1 && position == selectedBarIndex)
                convertView.setBackgroundColor(-14142665);
            else
                convertView.setBackgroundColor(-15657962);

            // Table tab: a plain label in colorWhite. Chart tab: a Circle prefix, with the label
            // in barColors[position] so the row matches its bar.
            if (!showUnitTab) {
                if (subjectSamples.length > position) {
                    viewHolder.subjectView.setText(subjectSamples[position]);
                }
                viewHolder.subjectView.setTextColor(colorWhite);
            } else {
                // The prefix is the Circle string resource followed by a space.
                String subjectPrefix = activity.getResources().getString(ResourceIds.Circle) + " ";
                if (subjectSamples.length > position) {
                    viewHolder.subjectView.setText(subjectPrefix + subjectSamples[position]);
                }

                viewHolder.subjectView.setTextColor(barColors[position]);
            }

            viewHolder.subjectView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            String postfix = "";
            // Percent mode adds % to every row except the EPS row. Example: with
            // changeSubjectPercent 1, a value of 12.5 on any other row shows 12.5%, while mode 0
            // shows 12.5.
            if (changeSubjectPercent != 0 && !(subjectSamples.length > position && "EPS/(每股盈餘)".equals(subjectSamples[position]))) postfix = "%";

            // A null quarter entry shows -- instead of a value; each column reads the same row
            // position from its own quarter.
            if (items != null && items.get(item1Index) != null)
                viewHolder.quarter1View.setText(items.get(item1Index).data[position] + postfix);
            else
                viewHolder.quarter1View.setText("--");

            viewHolder.quarter1View.setTextColor(colorWhite);
            viewHolder.quarter1View.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            if (items != null && items.get(item2Index) != null)
                viewHolder.quarter2View.setText(items.get(item2Index).data[position] + postfix);
            else
                viewHolder.quarter2View.setText("--");

            viewHolder.quarter2View.setTextColor(colorWhite);
            viewHolder.quarter2View.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            if (items != null && items.get(item3Index) != null)
                viewHolder.quarter3View.setText(items.get(item3Index).data[position] + postfix);
            else
                viewHolder.quarter3View.setText("--");

            viewHolder.quarter3View.setTextColor(colorWhite);
            viewHolder.quarter3View.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            // Each cell gets an explicit redraw after its text, color and size are set.
            viewHolder.subjectView.invalidate();
            viewHolder.quarter1View.invalidate();
            viewHolder.quarter2View.invalidate();
            viewHolder.quarter3View.invalidate();

            // A new listener is set on each bind so that it captures the current position.
            convertView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    ItemViewHolder holder = (ItemViewHolder) v.getTag();
                    trendChartView.invalidate();
                    // Stores the clicked row; notifyDataSetChanged then rebinds every row, so the
                    // previously selected row loses its highlight.
                    selectedBarIndex = position;
                    v.setBackgroundColor(-14142665);
                    listAdapter.notifyDataSetChanged();
                }
            });

            return convertView;
        }
    }

    /**
     * Caches a row's subject label and three value cells so that getView skips the findViewById
     * calls on recycled rows.
     */
    private class ItemViewHolder {
        TextView subjectView;
        TextView quarter1View;
        TextView quarter2View;
        TextView quarter3View;
    }

    /**
     * One adapter class serves both the function popup (isFunctionList true) and the percent
     * popup.
     */
    private class OptionListAdapter extends BaseAdapter {
        boolean isFunctionList;
        /**
         * A snapshot of selectedFunctionIndex or changeSubjectPercent taken at construction. That
         * is why the tab listeners build a new percent adapter to show the current mode.
         */
        int selectedOption;
        String[] options;
        String prefix = "";

        /**
         * options is kept as given; positions in it are stored directly as the function or percent
         * index.
         */
        public OptionListAdapter(String[] options, boolean isFunctionList) {
            this.options = options;
            this.isFunctionList = isFunctionList;
            if (isFunctionList)
                this.selectedOption = selectedFunctionIndex;
            else
                this.selectedOption = changeSubjectPercent;
        }

        @Override
        public int getCount() {
            return options.length;
        }

        @Override
        public Object getItem(int position) {
            return options[position];
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(LayoutRes.listpopup_item, parent, false);
            }
            TextView textView = (TextView) convertView.findViewById(ViewIds.textview_item);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, com.drateto.variable.utility.DisplayUtil.dpToPx(activity, 10));

            textView.setText(prefix + options[position]);

            // The row at selectedOption gets the selected background; all others get the default,
            // which recycled views need.
            if (position == selectedOption)
                textView.setBackgroundColor(-15954994);
            else
                textView.setBackgroundColor(-13815242);

            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the row that is already selected does nothing and leaves the popup
                    // open.
                    if (selectedOption != position) {
                        selectedOption = position;

                        // subject name.
                        if (isFunctionList) {
                            // Function change: saves the index and redraws from the cache without
                            // a request. msg.obj may be null here; message 0 then only reveals the
                            // content area.
                            selectedFunctionIndex = position; // change the function index.
                            setPrefInt(tag + "selectFunctionItemIndex", selectedFunctionIndex);// save into pref.

                            Message msg = messageHandler.obtainMessage();
                            if (changeSubjectPercent == 0) {
                                msg.obj = unitQuarterData;
                            } else {
                                msg.obj = totalData;
                            }
                            msg.what = 0;
                            messageHandler.sendMessage(msg);
                            // The reset happens after sendMessage. If messageHandler runs on this
                            // UI thread, the queued rebuild runs only after the click returns and
                            // so already sees -1.
                            selectedBarIndex = -1;

                            trendChartView.setSelectBarItem(selectedBarIndex);

                            subjectSelector.setText(subjectNames[selectedOption]);
                            subjectPopup.dismiss();
                            // The return skips the percent-change code below.
                            return;
                        }

                        // send change subject request.
                        changeSubjectPercent = position;
                        // Percent change: saves the new mode and label, then always fetches,
                        // because the mode decides both the query suffix and which cache receives
                        // the reply.
                        setPrefInt(tag + "changeSubjectPercent", changeSubjectPercent);
                        percentSelector.setText(prefix + options[position]);

                        if (CommonInfo.isVip())
                            onStockChanged();
                        else
                            requestProfitLossFromServer();

                        // The percent popup closes only after a new mode was picked; its dismiss
                        // listener resets the arrows.
                        percentPopup.dismiss();
                    }
                }
            });
            return convertView;
        }

    }

    /**
     * Rows of the season popup. The highlight reads seasonIndex directly, so a change made
     * elsewhere shows the next time the rows are bound.
     */
    private class SeasonListAdapter extends BaseAdapter {
        private String[] seasons;

        /**
         * Only the season names are kept.
         */
        public SeasonListAdapter(String[] seasons, boolean b) {
            this.seasons = seasons;
        }

        @Override
        public int getCount() {
            return seasons.length;
        }

        @Override
        public Object getItem(int position) {
            return seasons[position];
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(LayoutRes.listpopup_item, parent, false);
            }
            TextView textView = (TextView) convertView.findViewById(ViewIds.textview_item);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, com.drateto.variable.utility.DisplayUtil.dpToPx(activity, 12));

            textView.setText(seasons[position]);

            // The current season gets the selected background; other rows get the default, which
            // recycled views need.
            if (position == seasonIndex)
                textView.setBackgroundColor(-15954994);
            else
                textView.setBackgroundColor(-13815242);

            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new season is saved under the unprefixed key, clears the selection and
                    // redraws from the cache. The popup closes whether or not the season changed.
                    if (seasonIndex != position) {
                        seasonIndex = position;
                        // This key is read with getPrefIntCapped and a last argument of 4 in
                        // onCreate and showLoading.
                        setPrefInt("commonFourSeasonTimeIndex", seasonIndex);
                        selectedBarIndex = -1;

                        Message msg = messageHandler.obtainMessage();
                        if (changeSubjectPercent == 0) {
                            msg.obj = unitQuarterData;
                        } else {
                            msg.obj = totalData;
                        }
                        msg.what = 0;
                        messageHandler.sendMessage(msg);
                    }
                    seasonPopup.dismiss();
                }
            });
            return convertView;
        }

    }

    /**
     * Shared by the three column popups: puts every column header back to the unselected look,
     * whichever one was highlighted.
     */
    PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {

        @Override
        public void onDismiss() {
            moreArrow.setBackgroundResource(DrawableRes.b_btn_more_small_n);

            quarter1Text.setBackgroundColor(-15195867);
            quarter2Text.setBackgroundColor(-15195867);
            quarter3Layout.setBackgroundColor(-15195867);
            quarterListText.setBackgroundColor(-15195867);

            // Text goes back to colorGray, not to the colorLightGray the headers start with.
            quarter1Text.setTextColor(colorGray);
            quarter2Text.setTextColor(colorGray);
            quarterListText.setTextColor(colorGray);
        }

    };

    /**
     * Receives the chosen positions from showProfitLossPopup; value must hold at least three
     * entries. It saves them and clears the highlights the way dismissListener does.
     */
    OnIntArrayListener periodListener = new OnIntArrayListener() {
        @Override
        public void onArrayReady(final int[] value) {
            // Stored without clamping; the rebuild below calls clampItemIndexes before reading
            // labels on the table tab.
            item1Index = value[0];
            item2Index = value[1];
            item3Index = value[2];
            setPrefInt(tag + "item1Index", item1Index);
            setPrefInt(tag + "item2Index", item2Index);
            setPrefInt(tag + "item3Index", item3Index);

            moreArrow.setBackgroundResource(DrawableRes.b_btn_more_small_n);

            quarter1Text.setBackgroundColor(-15195867);
            quarter2Text.setBackgroundColor(-15195867);
            quarter3Layout.setBackgroundColor(-15195867);
            quarterListText.setBackgroundColor(-15195867);

            quarter1Text.setTextColor(colorGray);
            quarter2Text.setTextColor(colorGray);
            quarterListText.setTextColor(colorGray);

            // Then redraws from the current cache, or fetches exactly as the tab listeners do when
            // that cache is empty.
            Message msg = messageHandler.obtainMessage();
            if (changeSubjectPercent == 0 && unitQuarterData != null) {
                msg.obj = unitQuarterData;
                msg.what = 0;
                messageHandler.sendMessage(msg);
            } else if (changeSubjectPercent == 1 && totalData != null) {
                msg.obj = totalData;
                msg.what = 0;
                messageHandler.sendMessage(msg);
            } else {
                if (CommonInfo.isVip())
                    onStockChanged();
                else
                    requestProfitLossFromServer();
            }
        }
    };

    {
        // Instance initializer: runs before the constructor body, so messageHandler and both
        // listeners exist before any lifecycle callback or click uses them. Handler(Callback)
        // binds to the Looper of the thread that constructs the fragment. The reply listeners post
        // here rather than touching views themselves.
        messageHandler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {

                // 0 rebuilds the views from msg.obj and the caches, 1 applies showChart, and 2
                // syncs a touched bar. Any other code is left unhandled.
                switch (msg.what) {
                    case 0:// initial view.
                        // msg.obj is null after failed or dropped replies, and after a function or
                        // season change with an empty cache; that path only reveals the content
                        // area.
                        if (msg.obj != null) {
                            NativeProfitLoss data = (NativeProfitLoss) msg.obj;

                            // Shows the no-data text and stops when neither cache holds a reply.
                            if (unitQuarterData == null && totalData == null) {
                                contentLayout.setVisibility(View.GONE);
                                noDataText.setVisibility(View.VISIBLE);
                                return true;
                            } else {
                                contentLayout.setVisibility(View.VISIBLE);
                                noDataText.setVisibility(View.GONE);
                            }

                            // The subject label is refreshed from the current function index on
                            // every rebuild.
                            subjectSelector.setText(subjectNames[selectedFunctionIndex]);
                            // 走勢 tab index.
                            if (showUnitTab) {

                                seasonTitleLayout.setVisibility(View.VISIBLE);
                                listLayout.setVisibility(View.GONE);

                                // Function 0 charts pic_unit_q from msg.obj; any other function
                                // charts pic_total from the cache of the current mode. The last
                                // argument to setProfitLossAmounts is the percent mode.
                                if (selectedFunctionIndex == 0) {
                                    // 走勢表 data.
                                    if (changeSubjectPercent == 0 && data != null) {
                                        trendChartView.setProfitLossAmounts(data.pic_unit_q, barColors, 0);
                                    } else if (changeSubjectPercent == 1 && data != null) {
                                        trendChartView.setProfitLossAmounts(data.pic_unit_q, barColors, 1);
                                    }
                                    trendChartView.postInvalidate();
                                    trendLayout.setVisibility(View.VISIBLE);
                                } else {
                                    if (changeSubjectPercent == 0 && unitQuarterData != null) {
                                        trendChartView.setProfitLossAmounts(unitQuarterData.pic_total, barColors, 0);
                                    } else if (changeSubjectPercent == 1 && totalData != null) {
                                        trendChartView.setProfitLossAmounts(totalData.pic_total, barColors, 1);
                                    }
                                    trendChartView.postInvalidate();
                                    trendLayout.setVisibility(View.VISIBLE);
                                }

                                // Reapplies the selection, often -1 after a reset, and the season
                                // filter before the list adapter is filled.
                                trendChartView.setSelectBarItem(selectedBarIndex);
                                chartAdapter.setFilterMode(seasonIndex);
                            } else {
                                listLayout.setVisibility(View.VISIBLE);
                                seasonTitleLayout.setVisibility(View.GONE);
                                if (selectedFunctionIndex == 0) {
                                    trendLayout.setVisibility(View.GONE);

                                    // Clamps first so the get() calls stay inside the list. An
                                    // empty list leaves the column labels as they were, e.g. "--"
                                    // from onCreateView.
                                    if (clampItemIndexes(data.list_unit_q)) {
                                        quarter1Text.setText(data.list_unit_q.get(item1Index).quarter);
                                        quarter2Text.setText(data.list_unit_q.get(item2Index).quarter);
                                        quarterListText.setText(data.list_unit_q.get(item3Index).quarter);
                                    }

                                } else {
                                    trendLayout.setVisibility(View.GONE);

                                    if (clampItemIndexes(data.list_total)) {
                                        quarter1Text.setText(data.list_total.get(item1Index).quarter);
                                        quarter2Text.setText(data.list_total.get(item2Index).quarter);
                                        quarterListText.setText(data.list_total.get(item3Index).quarter);
                                    }

                                }

                                // Restores percentSelector's closed arrow and re-registers the
                                // same click behaviour set in onCreateView.
                                percentSelector.setCompoundDrawables(null, null, arrowDownDrawable, null);
                                percentSelector.setCompoundDrawablePadding(com.drateto.variable.utility.DisplayUtil.dpToPx(activity, 5));
                                percentSelector.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        percentPopup.setAnchorView(percentSelector);
                                        percentPopup.setHorizontalOffset(com.drateto.variable.utility.DisplayUtil.dpToPx(activity, 12));
                                        percentPopup.show();
                                        percentSelector.setCompoundDrawables(null, null, arrowUpDrawable, null);
                                    }
                                });

                            }

                            // 走勢 tab index.
                            if (showUnitTab) {
                                // Fills the adapter for the active tab from the current cache. In
                                // percent mode 1 the chart adapter gets its items through
                                // setProfitLossItemsWithPercent with true.
                                listView.setAdapter(chartAdapter);
                                if (changeSubjectPercent == 0 && unitQuarterData != null) {
                                    ArrayList<NativeProfitLossItem> items = getDisplayItems(unitQuarterData);
                                    chartAdapter.setProfitLossItems(items);
                                } else if (changeSubjectPercent == 1 && totalData != null) {
                                    ArrayList<NativeProfitLossItem> items = getDisplayItems(totalData);
                                    chartAdapter.setProfitLossItemsWithPercent(items, true);
                                }
                                // Passes the current selection to chartAdapter, which is then
                                // invalidated so that all rows rebind.
                                chartAdapter.setSelectedIndex(selectedBarIndex);
                                chartAdapter.notifyDataSetInvalidated();
                            } else {
                                listView.setAdapter(listAdapter);
                                if (changeSubjectPercent == 0 && unitQuarterData != null)
                                    listAdapter.setData(unitQuarterData);
                                else if (changeSubjectPercent == 1 && totalData != null)
                                    listAdapter.setData(totalData);

                                listAdapter.notifyDataSetInvalidated();
                            }


                            // showChart overrides the trendLayout visibility set above.
                            if (showChart)
                                trendLayout.setVisibility(View.GONE);

                        } else {
                            // Reveals the content area without rebuilding anything.
                            contentLayout.setVisibility(View.VISIBLE);
                            noDataText.setVisibility(View.GONE);
                        }
                        break;
                    case 1: // change content to chart 圖表 or 列表
                        // Only toggles trendLayout and repaints the table; no data is reloaded.
                        if (showChart)
                            trendLayout.setVisibility(View.GONE);
                        else
                            trendLayout.setVisibility(View.VISIBLE);

                        listAdapter.notifyDataSetChanged();
                        break;
                    case 2: // touchListener message.
                        // Applies the touched bar to the adapter highlight, scrolls listView to
                        // that row and highlights the bar in the chart.
                        chartAdapter.setSelectedIndex(selectedBarIndex);
                        chartAdapter.notifyDataSetInvalidated();
                        listView.setSelection(selectedBarIndex);
                        trendChartView.setSelectBarItem(selectedBarIndex);
                        trendChartView.invalidate();
                        break;
                    default:
                        return false;
                }
                return true;
            }
        });

        // Reply listener for onStockChanged.
        rawTelegramCallback = new Listener() {

            @Override
            public void onMessage(final TelegramResponse telegramData) {

                // The progress dialog is closed first, on success and on failure alike.
                functionHost.dismissProgressDialog();

                // Success needs both codes to be 0 and "000" to occur somewhere after the first
                // character of content.
                if (telegramData.resultCode == 0
                        && telegramData.errorCode == 0
                        && telegramData.content.indexOf("000") > 0) { // response ok.

                    if (debug) Log.d(tag, "telegramData.content=" + telegramData.content);

                    NativeProfitLoss data;
                    // The reply is cached under the mode current when it arrives; data is a
                    // separate parse of the same content and is what travels in the message.
                    if (changeSubjectPercent == 0) {
                        data = ParserTelegram.parseProfitLoss(telegramData.content);
                        unitQuarterData = ParserTelegram.parseProfitLoss(telegramData.content);
                    } else {
                        data = ParserTelegram.parseProfitLoss(telegramData.content);
                        totalData = ParserTelegram.parseProfitLoss(telegramData.content);
                    }

                    // Message 0 with data as obj rebuilds the views on the handler's thread.
                    Message msg = messageHandler.obtainMessage();
                    msg.what = 0;
                    msg.obj = data;
                    messageHandler.sendMessage(msg);
                } else {
                    // On failure any old cache is kept. The server's message is shown, and message
                    // 0 is posted without obj.
                    ToastUtil.show(activity, telegramData.message);
                    Message msg = messageHandler.obtainMessage();
                    msg.what = 0;
                    messageHandler.sendMessage(msg);
                }
            }

            @Override
            public void onDisconnect() {
                // On disconnect the dialog is closed, a timeout message is shown, and message 0
                // without obj reveals the content area.
                functionHost.dismissProgressDialog();
                ToastUtil.show(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                Message msg = messageHandler.obtainMessage();
                msg.what = 0;
                messageHandler.sendMessage(msg);
            }
        };

        // Reply listener for requestProfitLossFromServer. It reads rawData decoded as UTF-8 rather
        // than content, and it does not touch the progress dialog.
        decodedTelegramCallback = new Listener() {

            @Override
            public void onMessage(final TelegramResponse telegramData) {

                // Here the return code parsed from the decoded text must equal "000" exactly.
                String errCode = ParserTelegram.parseReturnCode(StockItemHelper.decodeUtf8(telegramData.rawData));

                // Success also needs resultCode and errorCode to be 0.
                if (telegramData.resultCode == 0
                        && telegramData.errorCode == 0
                        && errCode.equals("000")) { // response ok.

                    if (debug) Log.d(tag, "telegramData.content=" + telegramData.content);

                    NativeProfitLoss data;
                    // The reply is cached under the mode current when it arrives, as in
                    // rawTelegramCallback.
                    if (changeSubjectPercent == 0) {
                        data = ParserTelegram.parseProfitLoss(StockItemHelper.decodeUtf8(telegramData.rawData));
                        unitQuarterData = ParserTelegram.parseProfitLoss(StockItemHelper.decodeUtf8(telegramData.rawData));
                    } else {
                        data = ParserTelegram.parseProfitLoss(StockItemHelper.decodeUtf8(telegramData.rawData));
                        totalData = ParserTelegram.parseProfitLoss(StockItemHelper.decodeUtf8(telegramData.rawData));
                    }

                    Message msg = messageHandler.obtainMessage();
                    msg.what = 0;
                    msg.obj = data;
                    messageHandler.sendMessage(msg);
                } else {

                    // Unlike rawTelegramCallback, a failure empties the cache of the current mode,
                    // so the next tab click or column pick fetches again.
                    if (changeSubjectPercent == 0)
                        unitQuarterData = null;
                    else
                        totalData = null;

                    ToastUtil.show(activity, telegramData.message);
                    Message msg = messageHandler.obtainMessage();
                    msg.what = 0;
                    messageHandler.sendMessage(msg);
                }
            }

            @Override
            public void onDisconnect() {
                // On disconnect a timeout message is shown and message 0 is posted without obj;
                // both caches are left as they were.
                ToastUtil.show(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                Message msg = messageHandler.obtainMessage();
                msg.what = 0;
                messageHandler.sendMessage(msg);
            }
        };
    }
}
