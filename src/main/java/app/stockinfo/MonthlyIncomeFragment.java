/*
 * Shows one stock's monthly revenue in two tabs: a month tab that lists one year's months, padded
 * from the year before, under a bar-and-line chart, and a year tab that compares years in a chart
 * and a twelve-month table. A data request goes out when a tab is clicked while incomeList is
 * null. The answer comes back to incomeCallback or incomeRevCallback, which fill incomeList and
 * monthItems and post message 0 to uiHandler. Message 0 rebuilds the visible views from the shared
 * fields upTabIndex, functionIndex, showChart and the selection indices. onCreate must run before
 * onCreateView, because it restores the stock code and the saved tab, function and chart choices
 * that the view setup reads.
 */
package app.stockinfo;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.financial.adapter.TwelveMonthAdapter;
import app.chart.MonthIncomeChart;
import app.chart.MonthlyIncomeChart;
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
import com.drateto.variable.object.nativeafter.NativeMISMonthIncome;
import com.drateto.variable.object.nativeafter.NativeMISMonthIncomeItem;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.StockItemHelper;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.DratetoButton;

import java.util.ArrayList;
import java.util.Arrays;

public class MonthlyIncomeFragment extends NativeStockPage
{
    /**
     * Used as the log tag and also as the prefix of every preference key this fragment reads or
     * writes, so changing it drops the saved tab, function and chart choices.
     */
    private static String      LOG_TAG               = "NativeMonthlyIncomeStatement";
    /**
     * Gates every Log.d call in this class.
     */
    private static boolean     DEBUG                 = false;

    private View               rootView;
    private String             stockCode;

    private LinearLayout       tabLayout;
    /**
     * Clicking either tab restyles both buttons, loads data if none is held, saves the choice in
     * upTabIndex and posts a full rebuild.
     */
    private DratetoButton       incomeTabButton, yearTabButton;
    /**
     * Anchor of functionPopup; its text always shows functionNames[functionIndex].
     */
    private TextView           spinnerText;

    private TotalIncomeAdapter totalAdapter;
    private IncomeAdapter      incomeAdapter;
    private TwelveMonthAdapter barAdapter;
    private TextView           yearTitle1, yearTitle2, yearTitle3, yearTitle4;
    private TextView           monthTitle;
    private RelativeLayout     monthEndLayout;
    private View               monthEndArrow;
    private LinearLayout       listLayout, twelveMonthTitleLayout;
    private ListPopupWindow    monthListPopup;
    private PopupWindow        stockInfoPopup;

    /**
     * Colors indexed by year position: year popup rows and yearItem take popupColors[position].
     * The chart receives them too. The five entries match the cap of five years placed in the year
     * popup.
     */
    final int[]                popupColors           = { 0xFFFFAF00, 0xFF7A50A4, 0xFFE64D3E, 0xFF00C0BA, 0xFFA9C413 };
    private final int          grayTextColor         = 0xFFA3AEB2;
    private final int          whiteTextColor        = 0xFFE1E1E1;
    private final int          titleTextColor        = 0xFF777E81;

    /**
     * Index into monthLabels of the label shown in the fourth title column. It starts at 3 and is
     * set to popup position + 3 by MonthListAdapter. showItem resets it, and it is passed to
     * barAdapter.setLastColumn on every year-tab rebuild.
     */
    private int                visibleMonthCount     = 3;
    /**
     * Labels returned by barAdapter.getYears() on each year-tab rebuild; the first three fill the
     * fixed title columns, and the rest feed the month list popup.
     */
    private String[]           monthLabels;
    private MonthlyIncomeChart monthChart;
    private MonthIncomeChart   yearChart;
    private ImageView          chartSwitchIcon;
    private TextView           monthYearItem;
    private TextView           yearItem, incomeItem, monthYearRateItem, monthPriceItem;
    private LinearLayout       monthLayout, yearLayout;
    private LinearLayout       contentLayout;
    private ListView           listView;

    private Drawable           spinnerOpenIcon, spinnerCloseIcon;
    private Drawable           yearSpinnerOpenIcon, yearSpinnerCloseIcon;

    /**
     * Parsed years as returned by the parser; index 0 supplies the month tab's rows and index 1
     * pads them. Null means nothing is loaded, which makes the next tab click send a request.
     */
    private ArrayList<NativeMISMonthIncome> incomeList;
    /**
     * Rows of the month tab: a copy of incomeList's first year's item list, topped up toward
     * twelve entries from the second year.
     */
    private ArrayList<NativeMISMonthIncomeItem> monthItems;

    /**
     * functionPopup sets functionIndex, which picks income or cumulative figures; yearPopup sets
     * selectedYearIndex.
     */
    private ListPopupWindow    functionPopup, yearPopup;
    private String[]           functionNames;
    /**
     * 0 selects IncomeAdapter and chart mode 0, 1 selects TotalIncomeAdapter and chart mode 1 on
     * the month tab; on the year tab it is passed to the chart and barAdapter.
     */
    private int                functionIndex         = 0;
    /**
     * Defaults used when no saved preference exists; maxFunctionIndex is passed as the bound when
     * functionIndex is restored.
     */
    private int                defaultFunctionIndex  = 0, maxFunctionIndex = 1;

    private int                columnWidth           = 0;
    /**
     * When true, both chart layouts are hidden and only the lists stay visible; the switch icon
     * shows the list-mode image in that state.
     */
    private boolean            showChart             = false;
    private boolean            defaultShowChart      = false;
    /**
     * true selects the month tab and false the year tab; the value is saved on every tab click and
     * restored in onCreate.
     */
    private boolean            upTabIndex            = true, defaultUpTabIndex = true;

    private final int          stateIdle             = 0;
    private final int          stateBusy             = 1;
    private final int          stateReady            = 2;
    /**
     * List position the month tab scrolls to after a rebuild; tab clicks reset it to 0 and row
     * clicks set it.
     */
    private int                selectedMonthIndex;
    /**
     * Selected year, shared by yearChart, barAdapter and the year popup's highlighted row; set by
     * chart touches, the popup and barAdapter's listener.
     */
    private int                selectedYearIndex;

    /**
     * Answers the request sent by onStockChanged. Success needs zero error and result codes and
     * "000" found at an index greater than zero in the content, so "000" at the very start does
     * not count as success.
     */
    private Listener incomeCallback = new Listener()
    {
        @Override
        public void onMessage(TelegramResponse telegramData)
        {
            // The progress indicator is dismissed first so it closes on every outcome, including a
            // failed parse below.
            functionHost.dismissProgress();
            if (telegramData.errorCode == 0 && telegramData.resultCode == 0 && telegramData.content.indexOf("000") > 0)
            {

                if (DEBUG) Log.d(LOG_TAG, "telegramData.content=" + telegramData.content);

                // Cleared before message 0 is posted, so the handler's early return for a pending
                // first load does not swallow this result.
                isLoading = false;
                incomeList = ParserTelegram.parseMonthIncome(telegramData.content);
                // The current year's items are cloned so the padding below does not grow the list
                // inside incomeList; the elements themselves are shared, not copied. A null or
                // empty parse result leaves monthItems empty.
                monthItems = incomeList == null || incomeList.isEmpty() ? new ArrayList<NativeMISMonthIncomeItem>()
                        : (ArrayList<NativeMISMonthIncomeItem>) incomeList.get(0).items.clone();
                // fill up to twelve months with items of the previous year
                if (monthItems.size() < 12 && incomeList != null && incomeList.size() > 1)
                {
                    // Padding takes the second year's item i only while that year has more than i
                    // + 1 items. With 4 current items, counts is 8; a second year of 12 items adds
                    // its items 0 to 7 for 12 rows, while one of 5 items adds only items 0 to 3
                    // for 8 rows.
                    int counts = 12 - monthItems.size();
                    for (int i = 0; i < counts; i++)
                    {
                        if (incomeList.get(1).items.size() > i + 1) monthItems.add(incomeList.get(1).items.get(i));
                    }
                }

                // The handler rebuilds from the incomeList and monthItems fields; msg.obj is never
                // read there.
                Message msg = uiHandler.obtainMessage();
                msg.what = 0;
                msg.obj = incomeList;
                uiHandler.sendMessage(msg);
            }
            else
            {
                // Unlike the failure path of incomeRevCallback, this one leaves incomeList and
                // monthItems as they were, so any earlier data stays on screen.
                isLoading = false;
                ToastUtil.show(activity, telegramData.message);
                Message msg = uiHandler.obtainMessage();
                msg.what = 0;
                uiHandler.sendMessage(msg);
            }
        }

        // A lost connection gets the same handling as a failure: progress closed, loading cleared,
        // a timeout text from layoutProperties and a rebuild message.
        @Override
        public void onDisconnect()
        {
            functionHost.dismissProgress();
            isLoading = false;
            ToastUtil.show(activity, layoutProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            Message msg = uiHandler.obtainMessage();
            msg.what = 0;
            uiHandler.sendMessage(msg);
        }
    };

    /**
     * Non-VIP path: sends a stock query of type "S" whose body pairs "SpNewRev" with stockCode;
     * the answer arrives at incomeRevCallback, and the send result goes to handleResultCode.
     */
    private void requestIncomeData()
    {
        String body = QueryBuilder.getInstance().concatPair("SpNewRev", stockCode);
        handleResultCode(PublishTelegram.getInstance().sendStockQuery("S", body, incomeRevCallback));
    }

    /**
     * Answers requestIncomeData. It decodes rawData as UTF-8 and requires the parsed return code
     * to equal "000" exactly, rather than searching the content as incomeCallback does.
     */
    private Listener incomeRevCallback = new Listener()
    {
        @Override
        public void onMessage(TelegramResponse telegramData)
        {
            String rs = ParserTelegram.parseReturnCode(StockItemHelper.decodeUtf8(telegramData.rawData));
            if (telegramData.errorCode == 0 && telegramData.resultCode == 0 && rs.equals("000"))
            {

                if (DEBUG) Log.d(LOG_TAG, "telegramData.content=" + telegramData.content);

                // Parses the decoded raw bytes rather than telegramData.content.
                incomeList = ParserTelegram.parseMonthIncome(StockItemHelper.decodeUtf8(telegramData.rawData));
                // The clone keeps the padding below from growing the item list held inside
                // incomeList; the items themselves are shared.
                monthItems = (ArrayList<NativeMISMonthIncomeItem>) incomeList.get(0).items.clone();
                // fill up to twelve months with items of the previous year
                if (monthItems.size() < 12 && incomeList.size() > 1)
                {
                    int counts = 12 - monthItems.size();

                    for (int i = 0; i < counts; i++)
                    {
                        if (incomeList.get(1).items.size() > i + 1)
                        {
                            monthItems.add(incomeList.get(1).items.get(i));
                        }
                    }
                }

                Message msg = uiHandler.obtainMessage();
                msg.what = 0;
                msg.obj = incomeList;
                uiHandler.sendMessage(msg);
            }
            else
            {
                // Both lists are cleared on failure, so handler message 0 shows the no-data text
                // and the next tab click sends a new request.
                isLoading = false;
                incomeList = null;
                monthItems = null;
                ToastUtil.show(activity, telegramData.message);
                Message msg = uiHandler.obtainMessage();
                msg.what = 0;
                uiHandler.sendMessage(msg);
            }

        }

        @Override
        public void onDisconnect()
        {
            // On disconnect the toast shows the timeout text before loading is cleared and a
            // rebuild is posted.
            ToastUtil.show(activity, layoutProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            Message msg = uiHandler.obtainMessage();
            isLoading = false;
            msg.what = 0;
            uiHandler.sendMessage(msg);
        }
    };

    /**
     * Android recreates fragments through a public no-argument constructor, so the stock code
     * comes from arguments or saved state instead of a constructor parameter.
     */
    public MonthlyIncomeFragment()
    {
        super();
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    /**
     * Saves the stock code under "stkID", the key onCreate reads back when it is given a
     * saved-state bundle.
     */
    @Override
    public void onSaveInstanceState(Bundle state)
    {
        super.onSaveInstanceState(state);
        state.putString("stkID", stockCode);
    }

    /**
     * Replays a click on the saved tab. That click sends a request when incomeList is null and
     * otherwise rebinds the adapters and posts a rebuild.
     */
    @Override
    public void showLoading()
    {

        super.showLoading();

        if (upTabIndex) incomeTabButton.performClick();
        else
            yearTabButton.performClick();

    }

    /**
     * Resets per-stock state for a new item: a null code becomes "", the fourth title column goes
     * back to label 3, and the data is cleared with isLoading set. Handler message 0 then returns
     * early until an answer arrives, and the next tab click sends a new request.
     */
    @Override
    public void showItem(STKItem item)
    {

        super.showItem(item);

        if (DEBUG) Log.d(LOG_TAG, "setSTKItem");

        this.stockCode = item.code != null ? item.code : "";
        visibleMonthCount = 3;
        isLoading = true;
        incomeList = null;
        monthItems = null;

    }

    /**
     * On first creation the stock code comes from the "stkID" argument, and after recreation from
     * the saved bundle. The saved tab, function and chart choices are read here because
     * onCreateView uses them to set initial styling and visibility.
     */
    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        if (bundle == null) stockCode = getArguments().getString("stkID", "");
        else
        {
            stockCode = bundle.getString("stkID");
        }

        showChart = getPrefBoolean(LOG_TAG + "isShowChart", defaultShowChart);
        upTabIndex = getPrefBoolean(LOG_TAG + "upTabIndex", defaultUpTabIndex);
        // Restored with maxFunctionIndex as the bound; this value indexes functionNames in
        // onCreateView and in the handler.
        functionIndex = getPrefIntCapped(LOG_TAG + "selectFunctionItemIndex", defaultFunctionIndex, maxFunctionIndex);
    }

    /**
     * Builds every view, popup and adapter, then returns the root. Most sizes come from
     * DisplayUtil.scale, and every click listener reports back through uiHandler or the preference
     * setters.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup parent, Bundle savedInstanceState)
    {
        AppLog.info("onCreateView, Fragment: " + this.getClass().getSimpleName() + " {" + compositeKey + "}");
        this.layoutProperties = AppConfigHelper.getMessages(activity);
        this.stringProperties = AppConfigHelper.getConfig(activity);
        columnWidth = (int) DisplayUtil.screenWidth(activity) / 5;
        rootView = inflater.inflate(LayoutRes.native_monthly_income_statement_layout, parent, false);
        rootView.setBackgroundColor(0xFF111416);

        // Used as the width of the spinner and both tab buttons, despite its name: (screen width -
        // scale(30) - 10) / 3. With a width of 1080 and scale(30) returning 90, each gets (1080 -
        // 90 - 10) / 3 = 326 pixels.
        int monthHeight = (int) (DisplayUtil.screenWidth(activity) - DisplayUtil.scale(activity, 30) - 10.0F) / 3;
        tabLayout = (LinearLayout) rootView.findViewById(ViewIds.tab_layout);
        tabLayout.getLayoutParams().height = (int) DisplayUtil.scale(activity, 30);

        spinnerText = (TextView) rootView.findViewById(ViewIds.spinner_item_text);
        spinnerText.getLayoutParams().width = monthHeight;
        spinnerText.setBackgroundColor(0xFF2C3235);
        spinnerText.setTextColor(0xFFE1E1E1);
        spinnerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.scale(activity, 13));
        // Opening the function popup swaps in the close icon and a highlight color; the popup's
        // dismiss listener below restores the open icon and normal color.
        spinnerText.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                functionPopup.show();
                spinnerText.setCompoundDrawables(null, null, spinnerCloseIcon, null);
                spinnerText.setTextColor(0xFF0C8BCF);
            }
        });
        // setCompoundDrawables uses a drawable's bounds as given, so each icon gets explicit
        // bounds before it is attached.
        spinnerOpenIcon = getResources().getDrawable(DrawableRes.stockinfo_btn_open);
        spinnerOpenIcon.setBounds(0, 0, (int) DisplayUtil.scale(activity, 15), (int) DisplayUtil.scale(activity, 12));
        spinnerCloseIcon = getResources().getDrawable(DrawableRes.stockinfo_btn_close);
        spinnerCloseIcon.setBounds(0, 0, (int) DisplayUtil.scale(activity, 15), (int) DisplayUtil.scale(activity, 12));

        functionPopup = new ListPopupWindow(activity);
        functionPopup.setWidth((int) DisplayUtil.screenWidth(activity) / 2);
        functionPopup.setModal(true);
        functionPopup.setAnchorView(spinnerText);
        functionPopup.setHorizontalOffset((int) DisplayUtil.scale(activity, 12));

        // Function names are a comma-separated config property; functionIndex must be below the
        // number of entries, or the indexing here and in the handler throws.
        String[] arrayOfString = stringProperties.getProperty("STOCK_INCOME_STATEMENT", "").split(",");
        functionNames = arrayOfString;
        spinnerText.setText(arrayOfString[functionIndex]);
        spinnerText.setCompoundDrawables(null, null, spinnerOpenIcon, null);

        // With isFunction true the adapter seeds its highlighted row from functionIndex and adds
        // no prefix.
        functionPopup.setAdapter(new PopupItemAdapter(functionNames, true));

        functionPopup.setOnDismissListener(new PopupWindow.OnDismissListener()
        {

            @Override
            public void onDismiss()
            {
                spinnerText.setCompoundDrawables(null, null, spinnerOpenIcon, null);
                spinnerText.setTextColor(0xFFE1E1E1);
            }
        });

        // The same view is fetched again on the next line only to set its background.
        listLayout = (LinearLayout) rootView.findViewById(ViewIds.list_item);
        ((LinearLayout) rootView.findViewById(ViewIds.list_item)).setBackgroundColor(0xFF090A0B);
        incomeTabButton = (DratetoButton) rootView.findViewById(ViewIds.the_income);
        yearTabButton = (DratetoButton) rootView.findViewById(ViewIds.the_year);

        incomeTabButton.setText("營收走勢");
        incomeTabButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.scale(activity, 13));
        incomeTabButton.getLayoutParams().width = monthHeight;
        incomeTabButton.setTextColor(0xFFE1E1E1);
        incomeTabButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
        // With no data loaded, VIP users request through onStockChanged and others through
        // requestIncomeData. With data, the adapter matching functionIndex is refilled from
        // monthItems and attached to the list.
        incomeTabButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                incomeTabButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
                incomeTabButton.setTextColor(0xFFE1E1E1);
                yearTabButton.setTextColor(0xFFA3AEB2);
                yearTabButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                if (incomeList == null)
                {
                    if (CommonInfo.isVip())
                    {
                        onStockChanged();
                    }
                    else
                    {
                        requestIncomeData();
                    }
                }
                else
                {
                    if (functionIndex == 0)
                    {
                        incomeAdapter.setItems(monthItems);
                        incomeAdapter.notifyDataSetChanged();
                        listView.setAdapter(incomeAdapter);
                    }
                    else
                    {
                        totalAdapter.setItems(monthItems);
                        totalAdapter.notifyDataSetChanged();
                        listView.setAdapter(totalAdapter);
                    }
                }

                // -1 clears the bar selection, so no row matches getSelectBarItem() and none is
                // highlighted after switching tabs.
                monthChart.setSelectBarItem(-1);
                selectedMonthIndex = 0;
                upTabIndex = true;
                // The tab choice is saved before the rebuild is posted, so it survives even if
                // message 0 returns early while loading.
                setPrefBoolean(LOG_TAG + "upTabIndex", upTabIndex);
                Message msg = uiHandler.obtainMessage();
                msg.what = 0;
                msg.obj = 0;
                uiHandler.sendMessage(msg);
            }
        });

        yearTabButton.setText("年度走勢");
        yearTabButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.scale(activity, 13));
        yearTabButton.setTextColor(0xFFA3AEB2);
        yearTabButton.getLayoutParams().width = monthHeight;
        yearTabButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
        // Same loading rule as the income tab, but with data loaded it rebuilds the year popup
        // from incomeList.
        yearTabButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                yearTabButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
                yearTabButton.setTextColor(0xFFE1E1E1);
                incomeTabButton.setTextColor(0xFFA3AEB2);
                incomeTabButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                if (incomeList == null)
                {
                    if (CommonInfo.isVip())
                    {
                        onStockChanged();
                    }
                    else
                    {
                        requestIncomeData();
                    }
                }
                else
                {
                    // The year list has up to five slots, so only the five newest years of
                    // incomeList are listed. Both branches fill it the same way.
                    String[] array = new String[Math.min(incomeList.size(), 5)];
                    if (functionIndex == 0)
                    {
                        for (int i = 0; i < incomeList.size() && i < array.length; i++)
                        {
                            array[i] = incomeList.get(i).year;
                        }

                    }
                    else
                    {
                        for (int i = 0; i < incomeList.size() && i < array.length; i++)
                        {
                            array[i] = incomeList.get(i).year;
                        }

                    }
                    // The year popup is rebuilt from the loaded years.
                    yearPopup.setAdapter(new PopupItemAdapter(array, false));
                }
                // Clears the year chart's selected bar, and resets selectedMonthIndex for a later
                // return to the month tab.
                yearChart.setSelectBarItem(-1);
                selectedMonthIndex = 0;
                upTabIndex = false;
                setPrefBoolean(LOG_TAG + "upTabIndex", upTabIndex);

                Message msg = uiHandler.obtainMessage();
                msg.what = 0;
                msg.obj = 0;
                uiHandler.sendMessage(msg);
            }
        });

        // Applies the saved tab's styling without a click, so building the view sends no request;
        // showLoading performs the click later.
        if (upTabIndex)
        {
            incomeTabButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
            incomeTabButton.setTextColor(0xFFE1E1E1);
            yearTabButton.setTextColor(0xFFA3AEB2);
            yearTabButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
        }
        else
        {
            yearTabButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
            yearTabButton.setTextColor(0xFFE1E1E1);
            incomeTabButton.setTextColor(0xFFA3AEB2);
            incomeTabButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
        }

        // "All" button
        DratetoButton btnAll = (DratetoButton) rootView.findViewById(ViewIds.the_all);
        // A fixed square of scale(30) pixels, the same size as the chart switch icon's background.
        btnAll.getLayoutParams().width = (int) DisplayUtil.scale(activity, 30);
        btnAll.getLayoutParams().height = (int) DisplayUtil.scale(activity, 30);
        btnAll.setText(getLayoutProperties(activity).getProperty("BTN_ALL"));
        btnAll.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.scale(activity, 13));
        btnAll.setTextColor(grayTextColor);
        btnAll.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Opens the full financial report popup for the current stock code; the returned
                // window is kept in stockInfoPopup.
                stockInfoPopup = PopupHelper.showFinancialReportSimple(activity, stockCode, "Stockinfo_financial_monthincome");
            }
        });

        // Chart Button
        RelativeLayout iconLayout = (RelativeLayout) rootView.findViewById(ViewIds.icon_background);
        iconLayout.getLayoutParams().width = (int) DisplayUtil.scale(activity, 30);
        iconLayout.getLayoutParams().height = (int) DisplayUtil.scale(activity, 30);
        iconLayout.setBackgroundColor(0xFF2C3235);
        chartSwitchIcon = (ImageView) rootView.findViewById(ViewIds.icon_diagram_list_switch);
        chartSwitchIcon.getLayoutParams().width = (int) DisplayUtil.scale(activity, 16);
        chartSwitchIcon.getLayoutParams().height = (int) DisplayUtil.scale(activity, 12);
        // The icon shows the mode a tap would switch to: the list-mode image while showChart is
        // true, the chart-mode image otherwise.
        if (showChart) chartSwitchIcon.setImageResource(DrawableRes.b_btn_swlist_small_n);
        else
            chartSwitchIcon.setImageResource(DrawableRes.b_btn_swchart_small_n);

        // Toggles showChart, saves it, updates the icon and posts message 0, whose final step
        // hides or restores the chart layouts.
        iconLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                showChart = !showChart;
                setPrefBoolean(LOG_TAG + "isShowChart", showChart);
                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (showChart) chartSwitchIcon.setImageResource(DrawableRes.b_btn_swlist_small_n);
                        else
                            chartSwitchIcon.setImageResource(DrawableRes.b_btn_swchart_small_n);
                        uiHandler.sendEmptyMessage(0);
                    }
                });
            }
        });

        // Title
        monthYearItem = (TextView) rootView.findViewById(ViewIds.item_month_year);
        // Title row cells share a height of scale(18) and, except monthYearItem, a text size of
        // scale(12).
        monthYearItem.getLayoutParams().height = (int) DisplayUtil.scale(activity, 18);
        monthYearItem.setTextColor(0xFF777E81);
        yearItem = (TextView) rootView.findViewById(ViewIds.year_item);
        yearItem.getLayoutParams().height = (int) DisplayUtil.scale(activity, 18);
        yearItem.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) DisplayUtil.scale(activity, 12));
        yearItem.setTextColor(0xFF777E81);
        yearItem.setVisibility(View.GONE);
        incomeItem = (TextView) rootView.findViewById(ViewIds.income_item);
        incomeItem.getLayoutParams().height = (int) DisplayUtil.scale(activity, 18);
        incomeItem.setTextColor(0xFF0C8BCF);
        incomeItem.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) DisplayUtil.scale(activity, 12));
        monthYearRateItem = (TextView) rootView.findViewById(ViewIds.month_year_rate_item);
        monthYearRateItem.getLayoutParams().height = (int) DisplayUtil.scale(activity, 18);
        monthYearRateItem.setTextColor(0xFFE64D3E);
        monthYearRateItem.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) DisplayUtil.scale(activity, 12));
        monthPriceItem = (TextView) rootView.findViewById(ViewIds.month_price_item);
        monthPriceItem.getLayoutParams().height = (int) DisplayUtil.scale(activity, 18);
        monthPriceItem.setTextColor(0xFF777E81);
        monthPriceItem.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) DisplayUtil.scale(activity, 12));

        yearSpinnerOpenIcon = getResources().getDrawable(DrawableRes.stockinfo_btn_open);
        yearSpinnerOpenIcon.setBounds(0, 0, (int) DisplayUtil.scale(activity, 15), (int) DisplayUtil.scale(activity, 12));
        yearSpinnerCloseIcon = getResources().getDrawable(DrawableRes.stockinfo_btn_close);
        yearSpinnerCloseIcon.setBounds(0, 0, (int) DisplayUtil.scale(activity, 15), (int) DisplayUtil.scale(activity, 12));
        monthYearItem.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) DisplayUtil.scale(activity, 12));
        monthYearItem.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        yearItem.setCompoundDrawables(null, null, yearSpinnerOpenIcon, null);
        yearItem.setCompoundDrawablePadding((int) DisplayUtil.scale(activity, 5));
        // Opening the year popup swaps in the close icon; the popup's dismiss listener restores
        // the open icon.
        yearItem.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                yearPopup.show();
                yearItem.setCompoundDrawables(null, null, yearSpinnerCloseIcon, null);
            }
        });

        yearPopup = new ListPopupWindow(activity);
        yearPopup.setWidth((int) DisplayUtil.screenWidth(activity) / 2);
        // The height fits eight rows of scale(14) pixels each.
        yearPopup.setHeight(8 * (int) DisplayUtil.scale(activity, 14));
        yearPopup.setModal(true);
        yearPopup.setAnchorView(yearItem);
        yearPopup.setHorizontalOffset((int) DisplayUtil.scale(activity, 12));
        // Initial entries only; a year-tab click with data loaded replaces this adapter with the
        // loaded years.
        String[] array = { "--", "++" };
        yearPopup.setAdapter(new PopupItemAdapter(array, false));
        yearPopup.setOnDismissListener(new PopupWindow.OnDismissListener()
        {
            @Override
            public void onDismiss()
            {
                yearItem.setCompoundDrawables(null, null, yearSpinnerOpenIcon, null);
            }
        });

        // Chart
        monthLayout = (LinearLayout) rootView.findViewById(ViewIds.month_layout);
        // Both chart areas take a third of the screen height minus two scale(14) steps.
        monthLayout.getLayoutParams().height = (int) DisplayUtil.screenHeight(activity) / 3 - (int) DisplayUtil.scale(activity, 14) * 2;
        monthChart = new MonthlyIncomeChart(activity);
        monthLayout.addView(monthChart);
        // Every touch event posts a full rebuild. getTouchedIndex returning -1 keeps the previous
        // selection, so touching empty space does not clear it. The event is then passed to the
        // chart's own onTouchEvent, whose result is returned.
        monthChart.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (DEBUG) Log.d(LOG_TAG, "layout onTouch");

                int index = monthChart.getTouchedIndex(event);

                if (index != -1)
                {
                    selectedMonthIndex = index;
                }
                uiHandler.sendEmptyMessage(0);
                return monthChart.onTouchEvent(event);
            }
        });

        // Mirrors the month chart setup for the year chart, writing touched indices to
        // selectedYearIndex instead.
        yearLayout = (LinearLayout) rootView.findViewById(ViewIds.year_layout);
        yearLayout.getLayoutParams().height = (int) DisplayUtil.screenHeight(activity) / 3 - (int) DisplayUtil.scale(activity, 14) * 2;
        yearChart = new MonthIncomeChart(activity);
        yearLayout.addView(yearChart);
        yearChart.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (DEBUG) Log.d(LOG_TAG, "layout onTouch");

                int index = yearChart.getTouchedIndex(event);

                if (index != -1)
                {
                    selectedYearIndex = index;
                }
                uiHandler.sendEmptyMessage(0);
                return yearChart.onTouchEvent(event);
            }
        });

        // Applies the saved list-only mode before any data arrives; the handler applies it again
        // after each rebuild.
        if (showChart)
        {
            yearLayout.setVisibility(View.GONE);
            monthLayout.setVisibility(View.GONE);
        }

        twelveMonthTitleLayout = (LinearLayout) rootView.findViewById(ViewIds.twelve_month_title_layout);
        twelveMonthTitleLayout.getLayoutParams().height = (int) DisplayUtil.scale(activity, 18);

        monthTitle = (TextView) rootView.findViewById(ViewIds.month_title);
        // The month title width is one seventh of the screen width minus margin(2).
        DisplayUtil.setStyledText(monthTitle, "營收(年增)", (int) DisplayUtil.screenWidth(activity) / 7 - DisplayUtil.margin(activity, 2),
                DisplayUtil.scale(activity, 11), grayTextColor);
        yearTitle1 = (TextView) rootView.findViewById(ViewIds.year_title_1);
        DisplayUtil.setStyledText(yearTitle1, "", yearTitle1.getWidth(), DisplayUtil.scale(activity, 12), grayTextColor);
        yearTitle2 = (TextView) rootView.findViewById(ViewIds.year_title_2);
        DisplayUtil.setStyledText(yearTitle2, "", yearTitle2.getWidth(), DisplayUtil.scale(activity, 12), grayTextColor);
        yearTitle3 = (TextView) rootView.findViewById(ViewIds.year_title_3);
        DisplayUtil.setStyledText(yearTitle3, "", yearTitle3.getWidth(), DisplayUtil.scale(activity, 12), grayTextColor);
        monthEndLayout = (RelativeLayout) rootView.findViewById(ViewIds.month_end_layout);
        yearTitle4 = (TextView) rootView.findViewById(ViewIds.year_title_4);
        DisplayUtil.setStyledText(yearTitle4, "", yearTitle4.getWidth(), DisplayUtil.scale(activity, 12), grayTextColor);
        monthEndArrow = rootView.findViewById(ViewIds.month_end_arrow_icon);
        monthEndArrow.setBackgroundResource(DrawableRes.b_btn_more_small_n);
        monthEndArrow.getLayoutParams().height = (int) DisplayUtil.scale(activity, 8);
        monthEndArrow.getLayoutParams().width = (int) DisplayUtil.scale(activity, 8);
        // Opens the month list only when there are more than four labels, listing those from index
        // 3 on. The horizontal offset set here, 0.7 of the screen width, replaces the 0.6 set when
        // the popup was built.
        monthEndLayout.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                if (monthLabels.length > 4)
                {
                    monthListPopup.setAdapter(new MonthListAdapter(monthLabels));
                    monthListPopup.setAnchorView(monthTitle);
                    monthListPopup.setHorizontalOffset((int) (DisplayUtil.screenWidth(activity) * 0.7));

                    monthListPopup.show();
                    monthEndArrow.setBackgroundResource(DrawableRes.b_btn_more_small_p);

                }
            }
        });

        monthListPopup = new ListPopupWindow(activity);
        monthListPopup.setWidth((int) DisplayUtil.screenWidth(activity) / 4);
        monthListPopup.setModal(true);
        monthListPopup.setAnchorView(monthTitle);
        monthListPopup.setHorizontalOffset((int) (DisplayUtil.screenWidth(activity) * 0.6));
        monthListPopup.setOnDismissListener(new PopupWindow.OnDismissListener()
        {

            @Override
            public void onDismiss()
            {
                monthEndArrow.setBackgroundResource(DrawableRes.b_btn_more_small_n);
            }
        });

        // Initial list and title visibility by the saved tab; the handler repeats this after each
        // rebuild.
        if (upTabIndex)
        {
            listLayout.setVisibility(View.VISIBLE);
            twelveMonthTitleLayout.setVisibility(View.GONE);
        }
        else
        {
            listLayout.setVisibility(View.GONE);
            twelveMonthTitleLayout.setVisibility(View.VISIBLE);
        }

        listView = (ListView) rootView.findViewById(ViewIds.basedata_listview);
        incomeAdapter = new IncomeAdapter();
        totalAdapter = new TotalIncomeAdapter();
        // barAdapter draws the year tab table and shares yearChart; picking a row there selects
        // the matching bar, redraws the chart and refreshes the table's highlight.
        barAdapter = new TwelveMonthAdapter(activity, yearChart);
        barAdapter.setOnMonthSelectListener(new TwelveMonthAdapter.MonthSelectListener()
        {

            @Override
            public void onMonthSelected(int year)
            {
                yearChart.setSelectBarItem(year);
                yearChart.invalidate();
                selectedYearIndex = year;
                barAdapter.notifyDataSetChanged();
            }
        });

        // Data can already be held when the view is rebuilt, and then the list starts filled;
        // otherwise the adapter starts empty with a count of 0.
        if (incomeList != null) incomeAdapter.setItems(monthItems);
        listView.setAdapter(incomeAdapter);

        contentLayout = (LinearLayout) rootView.findViewById(ViewIds.content_layout);

        noDataText = (TextView) rootView.findViewById(ViewIds.no_data_text);
        noDataText.setText(layoutProperties.getProperty("LISTVIEW_NO_DATA"));
        noDataText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.scale(activity, 16));

        return rootView;

    }

    /**
     * Message codes: 0 rebuilds every data-dependent view, 1 refreshes only the year selection, 2
     * only redraws both charts; any other code is left unhandled by returning false.
     */
    private Handler uiHandler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 0:
                    // While the first load is pending, nothing changes, so the no-data text does
                    // not appear before the answer.
                    if (incomeList == null && isLoading)
                    {
                        return true;
                    }
                    // Null or empty data shows the no-data text in place of the whole content
                    // layout.
                    if (incomeList == null || incomeList.size() == 0)
                    {
                        contentLayout.setVisibility(View.GONE);
                        noDataText.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        contentLayout.setVisibility(View.VISIBLE);
                        noDataText.setVisibility(View.GONE);
                        totalAdapter.notifyDataSetChanged();
                        incomeAdapter.notifyDataSetChanged();
                        // Resets the spinner text in case functionIndex changed since it was last
                        // set.
                        spinnerText.setText(functionNames[functionIndex]);

                        if (upTabIndex)
                        {
                            listLayout.setVisibility(View.VISIBLE);
                            twelveMonthTitleLayout.setVisibility(View.GONE);
                        }
                        else
                        {
                            listLayout.setVisibility(View.GONE);
                            twelveMonthTitleLayout.setVisibility(View.VISIBLE);
                        }

                        if (upTabIndex)
                        {
                            // Function 0 draws chart mode 0 and lists monthly income, rate and
                            // price through incomeAdapter. Function 1 draws mode 1 and lists
                            // cumulative income and price through totalAdapter.
                            if (functionIndex == 0)
                            {
                                int[] pillarColor = { 0xFF0C8BCF };
                                int[] lintColor = { 0xFFE64D3E };

                                monthChart.setData5(monthItems, pillarColor, lintColor, 0);
                                monthChart.postInvalidate();
                                yearLayout.setVisibility(View.GONE);
                                monthLayout.setVisibility(View.VISIBLE);
                                monthYearItem.setText("月別");
                                monthYearItem.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                                incomeItem.setVisibility(View.VISIBLE);
                                String title = activity.getResources().getString(ResourceIds.Circle) + "營業收入";
                                incomeItem.setText(title);

                                monthYearRateItem.setVisibility(View.VISIBLE);
                                monthYearRateItem.setText(activity.getResources().getString(ResourceIds.Circle) + "月增率");
                                monthYearRateItem.setTextColor(0xFFE64D3E);
                                monthPriceItem.setVisibility(View.VISIBLE);
                                monthPriceItem.setText("月收盤價");
                                monthPriceItem.setTextColor(0xFFE1E1E1);
                                incomeAdapter.setItems(monthItems);
                                incomeAdapter.notifyDataSetChanged();
                                listView.setAdapter(incomeAdapter);
                            }
                            else
                            {
                                int[] pillarColor = { 0xFF0C8BCF };
                                int[] lintColor = { 0xFFE64D3E };

                                monthChart.setData5(monthItems, pillarColor, lintColor, 1);
                                monthChart.postInvalidate();
                                monthYearItem.setText("月別");
                                monthYearItem.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                                yearLayout.setVisibility(View.GONE);
                                incomeItem.setVisibility(View.VISIBLE);
                                String title = activity.getResources().getString(ResourceIds.Circle) + "本年累計營收";
                                incomeItem.setText(title);

                                monthYearRateItem.setVisibility(View.VISIBLE);
                                monthYearRateItem.setText(activity.getResources().getString(ResourceIds.Circle) + "月收盤價");
                                monthYearRateItem.setTextColor(0xFFE64D3E);

                                monthPriceItem.setVisibility(View.GONE);
                                monthLayout.setVisibility(View.VISIBLE);
                                totalAdapter.setItems(monthItems);
                                totalAdapter.notifyDataSetChanged();
                                listView.setAdapter(totalAdapter);
                            }
                            // Scrolls to the row last chosen on the month tab, 0 after a tab
                            // click.
                            listView.setSelection(selectedMonthIndex);

                        }
                        else
                        {
                            // The year tab passes all of incomeList and popupColors to the chart
                            // and barAdapter in both functions. It then takes monthLabels from
                            // barAdapter and refreshes the title columns before the table is
                            // notified.
                            if (functionIndex == 0)
                            {
                                yearChart.setMonthIncome(incomeList, popupColors, functionIndex);
                                yearChart.setSelectBarItem(selectedYearIndex);
                                yearChart.invalidate();

                                monthYearItem.setText("月營收");
                                monthYearItem.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                                yearLayout.setVisibility(View.VISIBLE);
                                incomeItem.setVisibility(View.GONE);
                                monthYearRateItem.setVisibility(View.VISIBLE);
                                monthYearRateItem.setText("年增率");
                                monthYearRateItem.setTextColor(0xFF777E81);
                                monthPriceItem.setVisibility(View.GONE);
                                monthLayout.setVisibility(View.GONE);

                                String[] monthArray = new String[incomeList.size()];
                                for (int i = 0; i < incomeList.size(); i++)
                                    monthArray[i] = incomeList.get(i).items.get(0).date.substring(0, 4);

                                barAdapter.setIncomeData(incomeList, functionIndex);
                                // visibleMonthCount picks which label fills the fourth column; it
                                // is passed here before the labels are read back.
                                barAdapter.setLastColumn(visibleMonthCount);
                                barAdapter.setSelectedIndex(selectedYearIndex);
                                monthLabels = barAdapter.getYears();
                                updateMonthLabels();
                                barAdapter.notifyDataSetChanged();

                                listView.setAdapter(barAdapter);
                            }
                            else
                            {
                                yearChart.setMonthIncome(incomeList, popupColors, functionIndex);
                                yearChart.setSelectBarItem(selectedYearIndex);
                                yearChart.invalidate();

                                yearLayout.setVisibility(View.VISIBLE);

                                monthLayout.setVisibility(View.GONE);
                                monthYearItem.setText("月營收");
                                monthYearItem.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                                incomeItem.setVisibility(View.GONE);
                                monthYearRateItem.setVisibility(View.VISIBLE);
                                monthYearRateItem.setText("年增率");
                                monthYearRateItem.setTextColor(0xFF777E81);
                                monthPriceItem.setVisibility(View.GONE);

                                String[] monthArray = new String[incomeList.size()];
                                for (int i = 0; i < incomeList.size(); i++)
                                    monthArray[i] = incomeList.get(i).items.get(0).date.substring(0, 4);
                                barAdapter.setIncomeData(incomeList, functionIndex);
                                barAdapter.setLastColumn(visibleMonthCount);
                                barAdapter.setSelectedIndex(selectedYearIndex);
                                monthLabels = barAdapter.getYears();
                                updateMonthLabels();
                                barAdapter.notifyDataSetChanged();
                                listView.setAdapter(barAdapter);
                            }
                            // Scrolls the table to the selected year's position.
                            listView.setSelection(selectedYearIndex);
                        }
                        // Runs after both tab branches so list-only mode overrides the chart
                        // visibility they set.
                        if (showChart)
                        {
                            yearLayout.setVisibility(View.GONE);
                            monthLayout.setVisibility(View.GONE);
                        }
                    }

                    break;
                // Posted by the year popup: refreshes the table highlight and the chart's selected
                // bar without a full rebuild.
                case 1:
                    barAdapter.notifyDataSetChanged();
                    yearChart.setSelectBarItem(selectedYearIndex);
                    yearChart.invalidate();
                    break;
                // Posted by row clicks on the month tab: the chart selection was already set, so
                // only a redraw is needed.
                case 2:
                    monthChart.postInvalidate();
                    yearChart.postInvalidate();
                    break;
                default:
                    return false;
            }
            return true;
        }
    });

    /**
     * Title columns 1 to 3 show labels 0 to 2, and column 4 shows monthLabels[visibleMonthCount].
     * With six labels and month popup position 2 picked, visibleMonthCount is 5, so column 4 shows
     * labels[5]. More than four labels gives the end cell a highlighted background and a visible
     * arrow; otherwise the arrow is INVISIBLE and still keeps its space.
     */
    private void updateMonthLabels()
    {
        if (monthLabels != null && monthLabels.length > 3) DisplayUtil.setStyledText(yearTitle1, monthLabels[0], yearTitle1.getWidth(),
                DisplayUtil.scale(activity, 12), grayTextColor);

        DisplayUtil.setStyledText(yearTitle2, monthLabels[1], yearTitle2.getWidth(), DisplayUtil.scale(activity, 12), grayTextColor);
        DisplayUtil.setStyledText(yearTitle3, monthLabels[2], yearTitle3.getWidth(), DisplayUtil.scale(activity, 12), grayTextColor);
        DisplayUtil.setStyledText(yearTitle4, monthLabels[visibleMonthCount], yearTitle4.getWidth(), DisplayUtil.scale(activity, 12),
                grayTextColor);
        if (monthLabels.length > 4)
        {
            monthEndLayout.setBackgroundColor(0xFF182125);
            monthEndArrow.setVisibility(View.VISIBLE);
        }
        else
        {
            monthEndLayout.setBackgroundColor(0xFF090A0B);
            monthEndArrow.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Queued messages read and change view fields, so they are dropped together with the view.
     */
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Remove all pending Handler callbacks and messages
        uiHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Caches a month row's four text views in the row's tag so recycled rows skip findViewById.
     */
    private class IncomeViewHolder
    {
        TextView dateText;
        TextView incomeText;
        TextView priceText;
        TextView addRateText;
    }

    /**
     * Month tab list for function 0: each row shows date, income, month price and rate, and the
     * row matching the month chart's selected bar is highlighted on that tab.
     */
    private class IncomeAdapter extends BaseAdapter
    {
        private ArrayList<NativeMISMonthIncomeItem> items;
        private int                     columnWidth;
        private int                     textSize;
        private final int               textColor    = 0xFFE1E1E1;
        private final int               normalColor  = 0xFF111416;
        private final int               selectedColor= 0xFF283337;

        /**
         * Copies the list, so later changes to monthItems do not reach the adapter until setItems
         * is called again; text size and column width are computed here as well.
         */
        @SuppressWarnings("unchecked")
        public void setItems(ArrayList<NativeMISMonthIncomeItem> items)
        {
            this.items = (ArrayList<NativeMISMonthIncomeItem>) items.clone();
            textSize = (int) DisplayUtil.scale(activity, 14);
            columnWidth = (int) (DisplayUtil.screenWidth(activity) / 4.0f);
        }

        @Override
        public int getCount()
        {
            // Reports 0 rows until setItems has been called.
            return (items == null || items.size() == 0) ? 0 : items.size();
        }

        @Override
        public Object getItem(int position)
        {
            return items.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            IncomeViewHolder holder = null;
            View view = null;

            if (convertView == null)
            {
                holder = new IncomeViewHolder();
                view = activity.getLayoutInflater().inflate(LayoutRes.native_mis_mi_item, parent, false);
                AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) view.getLayoutParams();
                holder.dateText = (TextView) view.findViewById(ViewIds.item_date);
                holder.incomeText = (TextView) view.findViewById(ViewIds.item_income);
                holder.priceText = (TextView) view.findViewById(ViewIds.item_price);
                holder.addRateText = (TextView) view.findViewById(ViewIds.item_add_rate);
                view.getLayoutParams().height = (int) DisplayUtil.scale(activity, 32);
                view.setTag(holder);
            }
            else
            {
                view = convertView;
                holder = (IncomeViewHolder) view.getTag();
            }

            // Highlight applies on the month tab only, matched against the chart's selected bar
            // rather than selectedMonthIndex.
            if (upTabIndex && monthChart.getSelectBarItem() == position) view.setBackgroundColor(selectedColor);
            else
                view.setBackgroundColor(normalColor);

            holder.dateText.setText(((NativeMISMonthIncomeItem) getItem(position)).date);
            holder.dateText.setTextColor(textColor);
            holder.dateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            String tmpString = "";

            // Missing fields show "--"; the rate gets a percent sign, so "5.2" shows as "5.2%".
            tmpString = ((NativeMISMonthIncomeItem) getItem(position)).income != null ? ((NativeMISMonthIncomeItem) getItem(position)).income : "--";
            holder.incomeText.setText(tmpString);
            holder.incomeText.setTextColor(textColor);
            holder.incomeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            tmpString = ((NativeMISMonthIncomeItem) getItem(position)).month_price != null ? ((NativeMISMonthIncomeItem) getItem(position)).month_price : "--";
            holder.priceText.setText(tmpString);
            holder.priceText.setTextColor(textColor);
            holder.priceText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            tmpString = ((NativeMISMonthIncomeItem) getItem(position)).add_rate != null ? ((NativeMISMonthIncomeItem) getItem(position)).add_rate + "%" : "--";
            holder.addRateText.setText(tmpString);
            holder.addRateText.setTextColor(textColor);
            holder.addRateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            // The listener is set on each bind, so the captured position always matches the row's
            // current item.
            view.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Year-tab clicks are ignored.
                    IncomeViewHolder holder = (IncomeViewHolder) view.getTag();
                    // only click active in month tab
                    if (!upTabIndex) return;


                    // Selects the row's bar, posts message 2 to redraw the charts, then refreshes
                    // this list so the highlight moves.
                    selectedMonthIndex = position;
                    monthChart.setSelectBarItem(position);

                    Message msg = uiHandler.obtainMessage();
                    msg.what = 2;
                    uiHandler.sendMessage(msg);

                    incomeAdapter.notifyDataSetChanged();
                }
            });

            return view;
        }

    }

    /**
     * Caches a cumulative row's three text views in the row's tag.
     */
    private class TotalViewHolder
    {
        TextView dateText;
        TextView moneyText;
        TextView rateText;
    }

    /**
     * Month tab list for function 1: date, cumulative income and month price, with the same
     * highlight rule as IncomeAdapter.
     */
    private class TotalIncomeAdapter extends BaseAdapter
    {
        private ArrayList<NativeMISMonthIncomeItem> items;
        private int                     columnWidth;
        private int                     textSize;
        private final int               textColor    = 0xFFE1E1E1;
        private final int               normalColor  = 0xFF111416;
        private final int               selectedColor= 0xFF283337;

        /**
         * Keeps the caller's list itself, unlike IncomeAdapter, which copies it.
         */
        public void setItems(ArrayList<NativeMISMonthIncomeItem> items)
        {
            this.items = items;
            textSize = (int) DisplayUtil.scale(activity, 14);
            columnWidth = (int) (DisplayUtil.screenWidth(activity) / 3.0f);
        }

        @Override
        public int getCount()
        {
            return (items == null || items.size() == 0) ? 0 : items.size();
        }

        @Override
        public Object getItem(int position)
        {
            return items.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            TotalViewHolder holder = null;
            View view = null;

            if (convertView == null)
            {
                holder = new TotalViewHolder();
                view = activity.getLayoutInflater().inflate(LayoutRes.stock_pm_portfolio_item, parent, false);
                AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) view.getLayoutParams();
                holder.dateText = (TextView) view.findViewById(ViewIds.item_pm_name);
                holder.moneyText = (TextView) view.findViewById(ViewIds.item_money);
                holder.rateText = (TextView) view.findViewById(ViewIds.item_rate);
                view.getLayoutParams().height = (int) DisplayUtil.scale(activity, 32);
                view.setTag(holder);
            }
            else
            {
                view = convertView;
                holder = (TotalViewHolder) view.getTag();
            }

            if (upTabIndex && monthChart.getSelectBarItem() == position) view.setBackgroundColor(selectedColor);
            else
                view.setBackgroundColor(normalColor);

            holder.dateText.setText(((NativeMISMonthIncomeItem) getItem(position)).date);
            holder.dateText.setTextColor(textColor);
            holder.dateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            String tmpString = "";

            // Missing fields show "--"; no percent sign is added to either value.
            tmpString = ((NativeMISMonthIncomeItem) getItem(position)).total_income != null ? ((NativeMISMonthIncomeItem) getItem(position)).total_income : "--";
            holder.moneyText.setText(tmpString);
            holder.moneyText.setTextColor(textColor);
            holder.moneyText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            tmpString = ((NativeMISMonthIncomeItem) getItem(position)).month_price != null ? ((NativeMISMonthIncomeItem) getItem(position)).month_price : "--";
            holder.rateText.setText(tmpString);
            holder.rateText.setTextColor(textColor);
            holder.rateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            view.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Same click rule as IncomeAdapter; the list posted as msg.obj is not read by
                    // message 2.
                    TotalViewHolder holder = (TotalViewHolder) view.getTag();
                    // only click active in month tab
                    if (!upTabIndex) return;

                    selectedMonthIndex = position;
                    monthChart.setSelectBarItem(position);

                    Message msg = uiHandler.obtainMessage();
                    msg.what = 2;
                    msg.obj = items;
                    uiHandler.sendMessage(msg);

                    totalAdapter.notifyDataSetChanged();
                }
            });

            return view;
        }
    }

    /**
     * Shared by the function and year popups. isFunction decides whether the highlighted row
     * starts from functionIndex with no prefix, or from selectedYearIndex with a circle prefix and
     * colored text.
     */
    private class PopupItemAdapter extends BaseAdapter
    {
        String[] labels;
        boolean isFunctionList = true;
        int      selectedIndex = 0;
        String   prefix        = "";

        public PopupItemAdapter(String[] labels, boolean isFunction)
        {
            this.labels = labels;
            isFunctionList = isFunction;
            if (isFunctionList)
            {

                selectedIndex = functionIndex;
                prefix = "";

            }
            else
            {

                selectedIndex = selectedYearIndex;
                prefix = activity.getResources().getString(ResourceIds.Circle) + " ";

            }
        }

        @Override
        public int getCount()
        {
            return labels.length;
        }

        @Override
        public Object getItem(int position)
        {
            return labels[position];
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            View view = convertView;
            if (convertView == null)
            {
                view = activity.getLayoutInflater().inflate(LayoutRes.listpopup_item, parent, false);
            }
            final TextView tv = (TextView) view.findViewById(ViewIds.textview_item);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) DisplayUtil.scale(activity, 12));
            tv.setText(prefix + labels[position]);
            // Year rows take popupColors[position], so a year list longer than popupColors would
            // throw here; the year tab caps it at five.
            if (!isFunctionList) tv.setTextColor(popupColors[position]);
            if (position == selectedIndex) tv.setBackgroundColor(0xFF0C8BCE);
            else
                tv.setBackgroundColor(0xFF2D3236);

            tv.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View arg0)
                {
                    // Clicking the highlighted row does nothing and leaves the popup open.
                    if (selectedIndex != position)
                    {
                        selectedIndex = position;
                        Message msg = uiHandler.obtainMessage();
                        msg.obj = 0;
                        if (isFunctionList)
                        {
                            // The function choice is saved and then applied by a full rebuild
                            // through message 0.
                            functionIndex = position;
                            setPrefInt(LOG_TAG + "selectFunctionItemIndex", functionIndex);
                            msg.what = 0;
                            uiHandler.sendMessage(msg);
                            spinnerText.setText(functionNames[selectedIndex]);
                            functionPopup.dismiss();
                        }
                        else
                        {
                            // The year choice needs only message 1, and yearItem takes the year's
                            // label and popup color.
                            selectedYearIndex = position;
                            msg.what = 1;
                            uiHandler.sendMessage(msg);
                            yearItem.setText(prefix + labels[position]);
                            yearItem.setTextColor(popupColors[position]);
                            yearPopup.dismiss();
                        }
                        // Either choice clears the month chart's selected bar, so no month row
                        // stays highlighted.
                        monthChart.setSelectBarItem(-1);
                    }
                }
            });
            return view;
        }
    }

    /**
     * Lists the labels from index 3 onward, since the first three have fixed title columns. Popup
     * position p stands for label p + 3, the value written to visibleMonthCount.
     */
    private class MonthListAdapter extends BaseAdapter
    {
        private String[] mMonthLabels;

        public MonthListAdapter(String[] incomeList)
        {
            // the first three labels are shown in the title row
            if (incomeList.length > 3)
            {
                mMonthLabels = Arrays.copyOfRange(incomeList, 3, incomeList.length);
            }
            else
            {
                mMonthLabels = new String[0];
            }
        }

        @Override
        public int getCount()
        {
            return mMonthLabels.length;
        }

        @Override
        public Object getItem(int position)
        {
            return mMonthLabels[position];
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            View view = convertView;
            if (convertView == null)
            {
                view = activity.getLayoutInflater().inflate(LayoutRes.listpopup_item, parent, false);
            }

            final TextView tv = (TextView) view.findViewById(ViewIds.textview_item);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) DisplayUtil.scale(activity, 12));
            tv.setText(mMonthLabels[position]);

            // Position 0 is highlighted while visibleMonthCount is 3, its starting value.
            if (position + 3 == visibleMonthCount) tv.setBackgroundColor(0xFF0C8BCE);
            else
                tv.setBackgroundColor(0xFF2D3236);

            tv.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View arg0)
                {

                    // A full rebuild is posted only when the column changes; the popup closes
                    // either way.
                    if (visibleMonthCount != (position + 3))
                    {
                        visibleMonthCount = (position + 3);
                        Message msg = uiHandler.obtainMessage();
                        msg.what = 0;
                        msg.obj = 0;
                        uiHandler.sendMessage(msg);
                    }
                    monthListPopup.dismiss();

                }
            });
            return view;
        }
    }

    /**
     * VIP request path: sends "SpNewRev" joined with stockCode as an rdx get query; incomeCallback
     * handles the answer and the send result goes to handleResultCode.
     */
    @Override
    protected void onStockChanged()
    {
        String instructions = QueryBuilder.getInstance().concatTwo("SpNewRev", stockCode);
        handleResultCode(PublishTelegram.getInstance().sendRdxGetQuery(instructions, incomeCallback));
    }
}
