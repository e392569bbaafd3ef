/*
 * Shows a stock's profitability ratios as a chart plus a list, with two tabs: profit margins when
 * isUpTab is true, return ratios when it is false. Data comes from one of two requests. VIP users
 * go through onStockChanged and profitLossCallback; everyone else goes through
 * requestStockProfitLoss and profitLossDecodedCallback. Each callback parses the reply into a
 * NativeProfitLoss, caches it in percentData or amountData, and posts message 0 to uiHandler. The
 * handler then fills the charts and the season list. The tab, subject, season and chart toggle
 * controls change state, save it to preferences, and then either re-post the cached data or
 * request new data. Chart touches and list taps share the selected row through selectedLineIndex
 * and message 2.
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

import app.chart.EpsChart;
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
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.StockItemHelper;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.DratetoButton;

import java.util.ArrayList;

public class NativeProfitAbilityFragment extends NativeStockPage {
    /**
     * Used both as the log tag and as the prefix of every preference key this page writes, except
     * the shared season key.
     */
    private static String logTag = "NativeProfitAblilityList";
    private static boolean debugEnabled = false;
    private String stockCode;
    private PopupWindow detailPopup;
    private View rootView;
    private String[] percentSubjects;
    private String[] profitAbilityItems;
    private String[] subjectLabels;
    private ListView listView;
    private ProfitAbilityAdapter profitAdapter;
    private FourSeasonAdapter summaryAdapter;
    private TextView subjectButtonText;
    private ListPopupWindow subjectPopup;
    private LinearLayout quarterItemLayout;
    private DratetoButton incomeTab;
    private DratetoButton yearTab;
    private RelativeLayout chartToggleContainer;
    private ImageView chartSwitchIcon;
    private Drawable openArrowDrawable;
    private Drawable closeArrowDrawable;
    private LinearLayout fourSeasonTitleLayout;
    private RelativeLayout seasonTitleLayout;
    private TextView seasonTitle;
    private View seasonArrowIcon;
    private ListPopupWindow seasonPopup;
    private String[] seasonOptions;
    private LinearLayout seasonContentTitleLayout;
    private TextView grossMarginTitle;    // 毛利率
    private TextView operatingMarginTitle; // 營益率
    private TextView preTaxMarginTitle;    // 稅前淨利率
    private TextView afterTaxMarginTitle; // 稅後淨利率
    private TextView epsTitle;
    private TextView assetReturnTitle;    // 資產報酬率
    private TextView equityReturnTitle;   // 股東權益報酬率
    private LinearLayout profitRateLayout;
    private EpsChart profitRateChart;
    private LinearLayout trendLayout;
    private EpsChart trendChart;
    private LinearLayout contentLayout;
    private final int normalTextColor = 0xFFA3AEB2; // 一般文字顏色
    private final int selectedTextColor = 0xFFE1E1E1; //被選項的顏色
    private final int titleTextColor = 0xFF182125;
    /**
     * Together with item2Index and item3Index, these pick which element of the item list fills
     * each of the adapter's three value columns. They default to 0, 1 and 2, and indexListener can
     * replace them.
     */
    private int item1Index = 0;          // 季別
    private int item2Index = 1;          // 季別
    private int item3Index = 2;          // 季別
    private final int highlightColor3 = 0xFF777E81;     // 高亮色3
    /**
     * Position in the season popup. It is stored under a preference key shared with other pages
     * and passed to summaryAdapter.setFilterMode.
     */
    protected int seasonIndex = 0;
    /**
     * Chooses the series: 0 selects the per-quarter series (pic_unit_q or list_unit_q), and any
     * other value falls through to the total series.
     */
    private int selectedSubjectIndex;
    /**
     * Selected row or bar shared by the list and both charts; -1 means nothing is selected. It is
     * reset whenever the tab, subject or season changes.
     */
    private int selectedLineIndex = -1;
    /**
     * Decides which cache a result is written to and read from: 0 uses percentData and 1 uses
     * amountData.
     */
    private int percentModeIndex;
    private int seasonIndexTemp = 0;
    /**
     * Caches that let a tab or subject switch redraw without a new request. showItem clears both,
     * and a failed decoded reply clears the one for the current mode.
     */
    private NativeProfitLoss percentData;
    private NativeProfitLoss amountData;
    private boolean isUpTab = true; //  true:利潤比率   false:報酬比率
    private boolean defaultUpTab = true;
    private boolean isShowChart = false;
    private boolean defaultShowChart = false;
    private int defaultPercentMode = 0;
    /**
     * Caps passed, with their defaults, when the stored mode and subject indexes are read back in
     * onCreate.
     */
    private int percentModeMax = 1;
    private int defaultSubjectIndex = 0;
    private int subjectIndexMax = 1;
    /**
     * These five colors match, in order, the five profit-margin column titles built in
     * onCreateView. ProfitAbilityAdapter colors row n with entry n.
     */
    private int[] pictureColors = new int[] {0xFFFFAF00, 0xFFA9C413, 0xFFE64D3E, 0xFF7A50A4, 0xFF0C8BCF};
    /**
     * These two colors match the two return-ratio column titles. In the return tab there are only
     * two entries, so a list row past index 1 has no color.
     */
    private int[] listColors = new int[] { 0xFFFFAF00, 0xFF0C8BCF};
    private int itemWidth = 0;
    private final int timeIndexFirst = 0;
    private final int timeIndexSecond = 1;
    private final int timeIndexThird = 2;


    /**
     * Receives three column indexes, so the array must hold at least three values. It saves them,
     * then redraws from the cache for the current mode, or requests data when that cache is empty.
     */
    OnIntArrayListener indexListener = new OnIntArrayListener() {
        @Override
        public void onArrayReady(int[] value) {
            item1Index = value[0];
            item2Index = value[1];
            item3Index = value[2];
            setPrefInt(logTag + "item1Index", item1Index);
            setPrefInt(logTag + "item2Index", item2Index);
            setPrefInt(logTag + "item3Index", item3Index);
            Message message = uiHandler.obtainMessage();
            if (percentModeIndex == 0 && percentData != null) {
                message.obj = percentData;
                message.what = 0;
                uiHandler.sendMessage(message);
            }else if (percentModeIndex == 1 && amountData != null){
                message.obj = amountData;
                message.what = 0;
                uiHandler.sendMessage(message);
            } else {
                // No cached data: VIP users go through the RDX query in onStockChanged, and other
                // users through the stock query in requestStockProfitLoss.
                if (CommonInfo.isVip()) {
                    NativeProfitAbilityFragment.this.onStockChanged();
                }else{
                    requestStockProfitLoss();
                }
            }
        }
    };
    /**
     * Telegram request.
     */
    private Listener profitLossCallback = new Listener() {
        @Override
        public void onMessage(TelegramResponse response) {
            // Replies to the RDX query sent by onStockChanged. Any outcome ends with a message 0,
            // so the content area is shown again even after an error.
            functionHost.dismissProgressDialog();      //解除莊的block wait.
            // A reply is accepted only when both codes are 0 and "000" appears in the content at
            // some position after the first character.
            if (response.resultCode == 0 && response.errorCode == 0 && response.content.indexOf("000") > 0) {
                NativeProfitLoss profitLoss;
                if (debugEnabled)
                    Log.d(logTag, "telegramData.content=" + response.content);

                if (percentModeIndex == 0){ // 百分比
                    // Both lines parse the same content, so profitLoss and percentData are
                    // separate objects built from one reply.
                    profitLoss = ParserTelegram.parseProfitLoss(response.content);
                    percentData = ParserTelegram.parseProfitLoss(response.content);
                }else{
                    // In amount mode the object posted to the handler comes from the content text,
                    // while the cached amountData comes from the UTF-8 decoding of rawData.
                    profitLoss = ParserTelegram.parseProfitLoss(response.content);
                    amountData = ParserTelegram.parseProfitLoss(StockItemHelper.decodeUtf8(response.rawData));
                }
                Message message = uiHandler.obtainMessage();
                message.what = 0;
                message.obj = profitLoss;
                uiHandler.sendMessage(message);
            } else {
                // With no obj set, the message takes the handler's null branch, which shows the
                // content layout and hides the no-data text.
                ToastUtil.showMessage(activity, response.message);
                Message message = uiHandler.obtainMessage();
                message.what = 0;
                uiHandler.sendMessage(message);
            }
        }
        @Override
        public void onDisconnect() {
            // On a timeout the progress dialog is closed and the timeout text from
            // layoutProperties is shown, then the same null message is posted.
            functionHost.dismissProgressDialog();
            ToastUtil.showMessage(activity, layoutProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            Message message = uiHandler.obtainMessage();
            message.what = 0;
            uiHandler.sendMessage(message);
        }
    };

    /**
     * Replies to the stock query from requestStockProfitLoss. Here the return code and every parse
     * come from rawData decoded as UTF-8, and "000" must match the whole return code.
     */
    private Listener profitLossDecodedCallback = new Listener() {
        @Override
        public void onMessage(TelegramResponse response) {
            String returnCode = ParserTelegram.parseReturnCode(StockItemHelper.decodeUtf8(response.rawData));
            if (response.resultCode == 0 && response.errorCode == 0 && returnCode.equals("000")) {
                NativeProfitLoss profitLoss;
                if (debugEnabled)
                    Log.d(logTag, "telegramData.content=" + response.content);

                if (percentModeIndex == 0){ // 百分比
                    profitLoss = ParserTelegram.parseProfitLoss(StockItemHelper.decodeUtf8(response.rawData));
                    percentData = ParserTelegram.parseProfitLoss(StockItemHelper.decodeUtf8(response.rawData));
                }else{
                    profitLoss = ParserTelegram.parseProfitLoss(StockItemHelper.decodeUtf8(response.rawData));
                    amountData = ParserTelegram.parseProfitLoss(StockItemHelper.decodeUtf8(response.rawData));
                }
                Message message = uiHandler.obtainMessage();
                message.what = 0;
                message.obj = profitLoss;
                uiHandler.sendMessage(message);
            }else{
                // On failure only the cache for the current mode is cleared, so the next tab or
                // index change sends a new request for it.
                if (percentModeIndex == 0){ // 百分比
                    percentData = null;
                }else{
                    amountData = null;
                }
                ToastUtil.showMessage(activity, response.message);
                Message message = uiHandler.obtainMessage();
                message.what = 0;
                uiHandler.sendMessage(message);
            }
        }
        @Override
        public void onDisconnect() {
            ToastUtil.showMessage(activity, layoutProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            Message message = uiHandler.obtainMessage();
            message.what = 0;
            uiHandler.sendMessage(message);
        }
    };

    private void requestStockProfitLoss() {
        // The query key is the fixed item name paired with stockCode. The result of the send goes
        // to handleResultCode.
        String indexString = QueryBuilder.getInstance().concatPair("SpNewFinRatio1", stockCode);
        handleResultCode(PublishTelegram.getInstance().sendStockQuery("S", indexString, profitLossDecodedCallback));
    }


    /**
     * Created with a Callback rather than as a subclass, so it runs on the thread whose Looper it
     * was built on. Three message kinds are handled: 0 redraws everything from a NativeProfitLoss,
     * 1 applies the chart toggle, and 2 syncs a selected row.
     */
    private Handler uiHandler = new Handler(new Handler.Callback() { // handle message in main thread
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (msg.obj == null) {
                        contentLayout.setVisibility(View.VISIBLE);
                        titleText.setVisibility(View.GONE);
                        return true;
                    }else {
                        NativeProfitLoss profitLoss = (NativeProfitLoss) msg.obj;
                        // If both caches are empty even though a result object arrived, the
                        // no-data text is shown instead of the content.
                        if (percentData == null && amountData == null) {
                            contentLayout.setVisibility(View.GONE);
                            titleText.setVisibility(View.VISIBLE);
                            return true;
                        }
                        contentLayout.setVisibility(View.VISIBLE);
                        titleText.setVisibility(View.GONE);
                        // subjectLabels must hold more entries than selectedSubjectIndex, or this
                        // lookup throws.
                        subjectButtonText.setText(subjectLabels[selectedSubjectIndex]);
                        if (isUpTab){
                            grossMarginTitle.setVisibility(View.VISIBLE);
                            operatingMarginTitle.setVisibility(View.VISIBLE);
                            preTaxMarginTitle.setVisibility(View.VISIBLE);
                            afterTaxMarginTitle.setVisibility(View.VISIBLE);
                            epsTitle.setVisibility(View.VISIBLE);
                            assetReturnTitle.setVisibility(View.GONE);
                            equityReturnTitle.setVisibility(View.GONE);
                        } else {
                            grossMarginTitle.setVisibility(View.GONE);
                            operatingMarginTitle.setVisibility(View.GONE);
                            preTaxMarginTitle.setVisibility(View.GONE);
                            afterTaxMarginTitle.setVisibility(View.GONE);
                            epsTitle.setVisibility(View.GONE);
                            assetReturnTitle.setVisibility(View.VISIBLE);
                            equityReturnTitle.setVisibility(View.VISIBLE);
                        }

                        if(isUpTab){
                            trendLayout.setVisibility(View.VISIBLE);
                            profitRateLayout.setVisibility(View.GONE);
                            // On the profit tab, subject 0 draws the per-quarter pic series from
                            // the posted object. Any other subject draws pic_total taken from
                            // percentData.
                            if(selectedSubjectIndex==0){
                                trendChart.setEpsData(profitLoss.pic_unit_q, pictureColors, 0);
                                trendChart.postInvalidate();
                            }else{
                                trendChart.setEpsData(percentData.pic_total, pictureColors, 0);
                                trendChart.postInvalidate();
                            }
                            trendChart.setSelectLineIndex(selectedLineIndex);
                        }
                        else{
                            trendLayout.setVisibility(View.GONE);
                            profitRateLayout.setVisibility(View.VISIBLE);
                            if(selectedSubjectIndex==0){
                                // On the return tab both series come from the posted object, and
                                // mode 1 is passed to the chart.
                                profitRateChart.setEpsData(profitLoss.list_unit_q, listColors, 1);
                                profitRateChart.postInvalidate();
                            }else{
                                profitRateChart.setEpsData(profitLoss.list_total, listColors, 1);
                                profitRateChart.postInvalidate();
                            }
                        }
                        // Switches the list from profitAdapter, set in onCreateView, to the season
                        // adapter. The rows then come from getProfitItems on percentData and are
                        // filtered by seasonIndex.
                        listView.setAdapter(summaryAdapter);
                        if(percentData!=null){
                            ArrayList<NativeProfitLossItem> list = getProfitItems(percentData);
                            summaryAdapter.setProfitLossItems(list);
                        }
                        summaryAdapter.setFilterMode(seasonIndex);
                        summaryAdapter.notifyDataSetChanged();
                        summaryAdapter.notifyDataSetInvalidated();
                        // In list mode the charts are hidden after being filled, so switching
                        // back to chart mode shows them without waiting for another request.
                        if (isShowChart) {
                            trendLayout.setVisibility(View.GONE);
                            profitRateLayout.setVisibility(View.GONE);
                        }
                    }
                    return true;
                case 1:
                    // Toggles only the chart area without new data. In chart-hidden mode both
                    // charts are hidden; otherwise only the chart for the current tab is shown
                    // again.
                    if (isShowChart) {
                        trendLayout.setVisibility(View.GONE);
                        profitRateLayout.setVisibility(View.GONE);
                    } else {
                        if(isUpTab)
                            trendLayout.setVisibility(View.VISIBLE);
                        else
                            profitRateLayout.setVisibility(View.VISIBLE);
                    }
                    profitAdapter.notifyDataSetChanged();
                    return true;
                case 2:
                    // Sent after a chart touch. The same index is pushed into the season list
                    // highlight, the list scroll position and both charts, so whichever view was
                    // touched, the others follow.
                    summaryAdapter.setSelectedIndex(selectedLineIndex);
                    summaryAdapter.notifyDataSetInvalidated();
                    listView.setSelection(selectedLineIndex);
                    trendChart.setSelectBarItem(selectedLineIndex);
                    trendChart.invalidate();
                    profitRateChart.setSelectBarItem(selectedLineIndex);
                    profitRateChart.invalidate();
                    return true;
                default:
                    break;
            }
            return false;
        }
    });

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same "stkID" key that onCreate reads back from the bundle.
        outState.putString("stkID", stockCode);
    }

    /**
     * override super class.
     */
    @Override
    public void showLoading() {
        super.showLoading();
        // The mode is forced back to 0, and the season is read again because other pages share its
        // key. Clicking the current tab then runs its listener, which redraws from the cache or
        // requests data.
        percentModeIndex = 0;
        setPrefInt(logTag + "changeSubjectPercent", percentModeIndex);
        seasonIndex = getPrefIntCapped("commonFourSeasonTimeIndex", 0, 4);
        if(isUpTab)
            incomeTab.performClick();     //利潤比率  報酬比率
        else
            yearTab.performClick();
    }

    /**
     * Picks one of four series from the tab and the subject. For example, on the return tab with
     * subject 1, the first three tests fail and list_total is returned. On the profit tab with
     * subject 2, the else branch also returns list_total. ArrayList.clone is shallow, so the items
     * themselves are shared with profitLoss.
     */
    public ArrayList<NativeProfitLossItem> getProfitItems(NativeProfitLoss profitLoss){
        if(isUpTab&&selectedSubjectIndex==0){
            return (ArrayList<NativeProfitLossItem>)profitLoss.pic_unit_q.clone();
        }else if (isUpTab&&selectedSubjectIndex==1){
            return (ArrayList<NativeProfitLossItem>)profitLoss.pic_total.clone();
        }else if (!isUpTab&&selectedSubjectIndex==0){
            return (ArrayList<NativeProfitLossItem>)profitLoss.list_unit_q.clone();
        }else{
            return (ArrayList<NativeProfitLossItem>)profitLoss.list_total.clone();
        }
    }

    @Override
    public void showItem(STKItem stItem) {
        super.showItem(stItem);
        if (debugEnabled)
            Log.d(logTag, "setSTKItem");
        // A missing code becomes an empty string, so the query builders never get null.
        if (stItem.code != null)
            stockCode = stItem.code;
        else
            stockCode = "";
        // Clearing both caches makes the next tab click or index change fetch data for the new
        // stock instead of redrawing the old one.
        percentData = null;
        amountData = null;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // On a first creation the code comes from the fragment arguments. On recreation it comes
        // from the bundle saved by onSaveInstanceState.
        if (bundle == null) {
            stockCode = getArguments().getString("stkID", "");
        } else {
            stockCode = bundle.getString("stkID");
        }
        // Restores the chart toggle, tab, subject, mode, season and column choices saved by the
        // listeners. onCreateView relies on these values to set the initial tab look and titles.
        isShowChart = getPrefBoolean(logTag + "isShowChart", defaultShowChart);
        isUpTab = getPrefBoolean(logTag + "upTabIndex", defaultUpTab);
        selectedSubjectIndex = getPrefIntCapped(logTag + "selectFunctionItemIndex", defaultSubjectIndex, subjectIndexMax);
        percentModeIndex = getPrefIntCapped(logTag + "changeSubjectPercent", defaultPercentMode, percentModeMax);
        seasonIndex = getPrefIntCapped("commonFourSeasonTimeIndex", 0, 4);

        item1Index = getPrefInt(logTag + "item1Index", timeIndexFirst);
        item2Index = getPrefInt(logTag + "item2Index", timeIndexSecond);
        item3Index = getPrefInt(logTag + "item3Index", timeIndexThird);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLog.log("onCreateView, Fragment: " + getClass().getSimpleName() + " {" + this.compositeKey + "}");

        layoutProperties = AppConfigHelper.getMessages(activity);
        stringProperties = AppConfigHelper.getConfig(activity);

        // One fifth of the screen width, for example 216 pixels on a 1080-pixel screen.
        itemWidth = (int) DisplayUtil.getScreenWidth(activity) / 5;
        // An empty property splits into a single empty string, not an empty array.
        percentSubjects = stringProperties.getProperty("STOCK_PERCENT_SUBJECT","").split(",");
        profitAbilityItems = stringProperties.getProperty("STOCK_PROFIT_ABILITY_PROFIT","").split(",");
        rootView = inflater.inflate(LayoutRes.native_profit_ablitity_list_layout, container, false);
        rootView.setBackgroundColor(0xFF111416);
        /**
         * button item layout.
         */
        int buttonWidth = (int) (DisplayUtil.getScreenWidth(activity) - DisplayUtil.dpToPx(activity, 30) - 10.0F) / 3;
        LinearLayout tabLayout = (LinearLayout) rootView.findViewById(ViewIds.tab_layout);
        tabLayout.getLayoutParams().height = DisplayUtil.dpToPx(activity, 30);
        subjectButtonText = (TextView) rootView.findViewById(ViewIds.spinner_item_text);
        subjectButtonText.getLayoutParams().width = buttonWidth;
        subjectButtonText.setBackgroundColor(0xFF2C3235);
        subjectButtonText.setTextColor(0xFFE1E1E1);
        // The cast covers the whole product. For example, 42 pixels × 4.7 = 197.4 gives 197.
        subjectButtonText.setHeight((int) ( DisplayUtil.dpToPx(activity, 14) * 4.7));
        subjectButtonText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 13));
        subjectButtonText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                subjectPopup.show();
                // Swaps the arrow and highlights the text while the popup is open; the dismiss
                // listener below restores both.
                subjectButtonText.setCompoundDrawables(null, null, closeArrowDrawable, null);
                subjectButtonText.setTextColor(0xFF0C8BCF);
            }
        });

        openArrowDrawable = getResources().getDrawable(DrawableRes.stockinfo_btn_open);
        closeArrowDrawable = getResources().getDrawable(DrawableRes.stockinfo_btn_close);
        // setCompoundDrawables draws with the drawable's own bounds and does not size it, so the
        // bounds are set here first.
        openArrowDrawable.setBounds(0, 0, DisplayUtil.dpToPx(activity, 15), DisplayUtil.dpToPx(activity, 12));
        closeArrowDrawable.setBounds(0, 0, DisplayUtil.dpToPx(activity, 15), DisplayUtil.dpToPx(activity, 12));
        subjectPopup = new ListPopupWindow(activity);
        subjectPopup.setWidth((int) DisplayUtil.getScreenWidth(activity) / 2);
        subjectPopup.setModal(true);
        subjectPopup.setAnchorView(subjectButtonText);
        subjectPopup.setHorizontalOffset(DisplayUtil.dpToPx(activity, 12));

        // These labels feed both the button text and the popup rows, and selectedSubjectIndex
        // indexes into them.
        subjectLabels = stringProperties.getProperty("STOCK_PROFIT_LOSS_ITEM","").split(",");
        subjectButtonText.setText(subjectLabels[selectedSubjectIndex]);
        subjectButtonText.setCompoundDrawables(null, null, openArrowDrawable, null);
        subjectPopup.setAdapter(new SubjectPopupAdapter(subjectLabels, true));
        subjectPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                subjectButtonText.setCompoundDrawables(null, null, openArrowDrawable, null);
                subjectButtonText.setTextColor(0xFFE1E1E1);
            }
        });

        quarterItemLayout = (LinearLayout) rootView.findViewById(ViewIds.quarter_item);
        incomeTab = (DratetoButton) rootView.findViewById(ViewIds.the_income);
        yearTab = (DratetoButton) rootView.findViewById(ViewIds.the_year);
        incomeTab.setText("利潤比率");
        incomeTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 13));
        incomeTab.getLayoutParams().width = buttonWidth;
        incomeTab.setTextColor(selectedTextColor);
        incomeTab.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
        // Selecting the profit tab resets the mode to 0, saves the tab, clears the selection and
        // loads the profit row labels. It then redraws from the cache or requests data, the same
        // way as indexListener.
        incomeTab.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {     //利潤比率
                incomeTab.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
                incomeTab.setTextColor(selectedTextColor);
                yearTab.setTextColor(normalTextColor);
                yearTab.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                // chartToggleContainer is assigned further down in this method, so it must be set
                // before either tab can be clicked.
                chartToggleContainer.setVisibility(View.VISIBLE);
                percentModeIndex = 0;
                setPrefInt(logTag + "changeSubjectPercent", percentModeIndex);
                isUpTab = true;
                setPrefBoolean(logTag +"upTabIndex",isUpTab);
                selectedLineIndex = - 1;
                profitAbilityItems = stringProperties.getProperty("STOCK_PROFIT_ABILITY_PROFIT","").split(",");
                Message message = uiHandler.obtainMessage();
                if(percentModeIndex == 0 && percentData != null) {
                    message.obj = percentData;
                    message.what = 0;
                    uiHandler.sendMessage(message);
                }else if (percentModeIndex == 1 && amountData != null){
                    message.obj = amountData;
                    message.what = 0;
                    uiHandler.sendMessage(message);
                }else{
                    if (CommonInfo.isVip()) {
                        NativeProfitAbilityFragment.this.onStockChanged();
                    }else{
                        requestStockProfitLoss();
                    }
                }
            }
        });

        yearTab.setText("報酬比率");
        yearTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 13));
        yearTab.setTextColor(normalTextColor);
        yearTab.getLayoutParams().width = buttonWidth;
        yearTab.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
        // Mirrors the profit tab, but sets isUpTab to false and loads the row labels from the
        // return-ratio property.
        yearTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {     //報酬比率
                yearTab.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
                yearTab.setTextColor(selectedTextColor);
                incomeTab.setTextColor(normalTextColor);
                incomeTab.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                chartToggleContainer.setVisibility(View.VISIBLE);
                percentModeIndex = 0;
                setPrefInt(logTag + "changeSubjectPercent", percentModeIndex);
                isUpTab = false;
                setPrefBoolean(logTag +"upTabIndex",isUpTab);
                selectedLineIndex = - 1;
                profitAbilityItems = stringProperties.getProperty("STOCK_PROFIT_ABILITY_PAY","").split(",");
                Message message = uiHandler.obtainMessage();
                if(percentModeIndex == 0 && percentData != null) {
                    message.obj = percentData;
                    message.what = 0;
                    uiHandler.sendMessage(message);
                }else if (percentModeIndex == 1 && amountData != null){
                    message.obj = amountData;
                    message.what = 0;
                    uiHandler.sendMessage(message);
                } else {
                    if (CommonInfo.isVip()) {
                        NativeProfitAbilityFragment.this.onStockChanged();
                    }else{
                        requestStockProfitLoss();
                    }
                }
            }
        });
        // Sets the tab look from the restored isUpTab directly, without firing either click
        // listener, so no request is sent here.
        if(isUpTab) {
            incomeTab.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
            incomeTab.setTextColor(selectedTextColor);
            yearTab.setTextColor(normalTextColor);
            yearTab.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
        } else {
            yearTab.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
            yearTab.setTextColor(selectedTextColor);
            incomeTab.setTextColor(normalTextColor);
            incomeTab.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
        }
        DratetoButton allButton = (DratetoButton) rootView.findViewById(ViewIds.the_all);
        allButton.getLayoutParams().width = DisplayUtil.dpToPx(activity, 30);
        allButton.getLayoutParams().height = DisplayUtil.dpToPx(activity, 30);
        allButton.setText(getLayoutProperties(activity).getProperty("BTN_ALL"));
        allButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 13));
        allButton.setTextColor(normalTextColor);
        allButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The returned popup is kept in detailPopup.
                detailPopup = PopupHelper.showFinancialReportSimple(activity, stockCode, "Stockinfo_financial_profitablity");
            }
        });
        chartToggleContainer = (RelativeLayout) rootView.findViewById(ViewIds.icon_background);
        chartToggleContainer.getLayoutParams().width = DisplayUtil.dpToPx(activity, 30);
        chartToggleContainer.getLayoutParams().height = DisplayUtil.dpToPx(activity, 30);
        chartToggleContainer.setBackgroundColor(0xFF2C3235);
        chartSwitchIcon = (ImageView) rootView.findViewById(ViewIds.icon_diagram_list_switch);
        chartSwitchIcon.getLayoutParams().width = DisplayUtil.dpToPx(activity, 16);
        chartSwitchIcon.getLayoutParams().height = DisplayUtil.dpToPx(activity, 12);
        // The icon shows the mode the button will switch to: the list icon while isShowChart is
        // true, the chart icon otherwise.
        if (isShowChart)
            chartSwitchIcon.setImageResource(DrawableRes.b_btn_swlist_small_n);
        else
            chartSwitchIcon.setImageResource(DrawableRes.b_btn_swchart_small_n);
        chartToggleContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new value is saved first, then the icon is updated and message 1 is posted.
                // The handler then shows or hides the chart for the current tab.
                isShowChart = !isShowChart;
                setPrefBoolean(logTag + "isShowChart", isShowChart);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isShowChart) {
                            chartSwitchIcon.setImageResource(DrawableRes.b_btn_swlist_small_n);
                        } else {
                            chartSwitchIcon.setImageResource(DrawableRes.b_btn_swchart_small_n);
                        }
                        uiHandler.sendEmptyMessage(1);
                    }
                });
            }
        });
        fourSeasonTitleLayout = (LinearLayout) rootView.findViewById(ViewIds.four_season_title_layout);
        fourSeasonTitleLayout.getLayoutParams().height = DisplayUtil.dpToPx(activity, 18);
        seasonTitleLayout = (RelativeLayout) rootView.findViewById(ViewIds.season_title_layout);
        seasonTitle = (TextView) rootView.findViewById(ViewIds.season_title);
        seasonArrowIcon = rootView.findViewById(ViewIds.four_season_time_arrow_icon);
        seasonArrowIcon.setBackgroundResource(DrawableRes.b_btn_more_small_n);
        seasonArrowIcon.getLayoutParams().height = DisplayUtil.dpToPx(activity, 8);
        seasonArrowIcon.getLayoutParams().width = DisplayUtil.dpToPx(activity, 8);
        seasonTitleLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arrow turns to its pressed image while the popup is open, and the dismiss
                // listener below turns it back.
                seasonPopup.show();
                seasonArrowIcon.setBackgroundResource(DrawableRes.b_btn_more_small_p);
            }
        });

        seasonContentTitleLayout = (LinearLayout) rootView.findViewById(ViewIds.season_content_title_layout);

        //利潤比率
        grossMarginTitle = ((TextView) rootView.findViewById(ViewIds.season_content_title1));
        // Each of the five profit titles gets a seventh of the screen width, for example 154
        // pixels on a 1080-pixel screen. Its color matches the pictureColors entry at the same
        // position.
        DisplayUtil.styleTextView(grossMarginTitle, "毛利率", (int) (DisplayUtil.getScreenWidth(activity)) / 7, DisplayUtil.dpToPx(activity, 12), 0xFFFFAF00);
        operatingMarginTitle = ((TextView) rootView.findViewById(ViewIds.season_content_title2));
        DisplayUtil.styleTextView(operatingMarginTitle,"營益率", (int) (DisplayUtil.getScreenWidth(activity)) / 7,DisplayUtil.dpToPx(activity, 12), 0xFFA9C413);
        preTaxMarginTitle = ((TextView) rootView.findViewById(ViewIds.season_content_title3));
        DisplayUtil.styleTextView(preTaxMarginTitle,"稅前淨利率", (int) (DisplayUtil.getScreenWidth(activity)) / 7,DisplayUtil.dpToPx(activity, 12), 0xFFE64D3E);
        afterTaxMarginTitle = ((TextView) rootView.findViewById(ViewIds.season_content_title4));
        DisplayUtil.styleTextView(afterTaxMarginTitle,"稅後淨利率", (int) (DisplayUtil.getScreenWidth(activity)) / 7,DisplayUtil.dpToPx(activity, 12), 0xFF7A50A4);
        epsTitle = ((TextView) rootView.findViewById(ViewIds.season_content_title5));
        DisplayUtil.styleTextView(epsTitle, "EPS(元)", (int) (DisplayUtil.getScreenWidth(activity)) / 7, DisplayUtil.dpToPx(activity, 12), 0xFF0C8BCF);

        //報酬比率
        assetReturnTitle = ((TextView) rootView.findViewById(ViewIds.season_content_title6));
        // The two return titles get a third of the screen width each, for example 360 pixels on a
        // 1080-pixel screen, with the two listColors.
        DisplayUtil.styleTextView(assetReturnTitle, "資產報酬率", (int) (DisplayUtil.getScreenWidth(activity)) / 3, DisplayUtil.dpToPx(activity, 12), 0xFFFFAF00);
        equityReturnTitle = ((TextView) rootView.findViewById(ViewIds.season_content_title7));
        DisplayUtil.styleTextView(equityReturnTitle,"股東權益報酬率", (int) (DisplayUtil.getScreenWidth(activity)) / 3,DisplayUtil.dpToPx(activity, 12), 0xFF0C8BCF);

        // Shows only the titles for the restored tab. The handler repeats this on every message 0
        // because the tab can change later.
        if(isUpTab) {
            grossMarginTitle.setVisibility(View.VISIBLE);
            operatingMarginTitle.setVisibility(View.VISIBLE);
            preTaxMarginTitle.setVisibility(View.VISIBLE);
            afterTaxMarginTitle.setVisibility(View.VISIBLE);
            epsTitle.setVisibility(View.VISIBLE);
            assetReturnTitle.setVisibility(View.GONE);
            equityReturnTitle.setVisibility(View.GONE);
        } else {
            grossMarginTitle.setVisibility(View.GONE);
            operatingMarginTitle.setVisibility(View.GONE);
            preTaxMarginTitle.setVisibility(View.GONE);
            afterTaxMarginTitle.setVisibility(View.GONE);
            epsTitle.setVisibility(View.GONE);
            assetReturnTitle.setVisibility(View.VISIBLE);
            equityReturnTitle.setVisibility(View.VISIBLE);
        }


        // Popup rows map by position onto seasonIndex, so the order of this property sets the
        // filter values.
        seasonOptions = stringProperties.getProperty("FOUR_SEASON_TIME_SELECT_CONTENT", "").split(",");
        seasonPopup = new ListPopupWindow(activity);
        seasonPopup.setWidth((int) DisplayUtil.getScreenWidth(activity) / 4);
        seasonPopup.setModal(true);
        seasonPopup.setAnchorView(seasonTitle);
        seasonPopup.setHorizontalOffset(DisplayUtil.dpToPx(activity, 12));
        seasonPopup.setAdapter(new SeasonPopupAdapter(seasonOptions, false));
        seasonPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                seasonArrowIcon.setBackgroundResource(DrawableRes.b_btn_more_small_n);
            }
        });
        profitRateLayout = (LinearLayout) rootView.findViewById(ViewIds.profit_rate_layout);
        // A third of the screen height minus twice 14 dp. For example, 1920 / 3 = 640, minus 84
        // pixels, gives a height of 556.
        profitRateLayout.getLayoutParams().height = ((int) DisplayUtil.getScreenHeight(activity) / 3) - (DisplayUtil.dpToPx(activity, 14) * 2);
        profitRateChart = new EpsChart(activity);
        profitRateChart.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (debugEnabled)
                    Log.d(logTag, "layout onTouch");
                // An index of -1 means the touch hit no bar. Any other index is stored and spread
                // to the other views through message 2. The chart's own onTouchEvent result is
                // still returned so it keeps handling the gesture.
                int index = profitRateChart.getTouchedIndex(event);
                if (index != -1) {
                    selectedLineIndex = index;
                    Message message = uiHandler.obtainMessage();
                    message.what = 2;
                    uiHandler.sendMessage(message);
                }
                return profitRateChart.onTouchEvent(event);
            }
        });
        profitRateLayout.addView(profitRateChart);
        trendLayout = (LinearLayout) rootView.findViewById(ViewIds.trend_layout);
        trendLayout.getLayoutParams().height = ((int) DisplayUtil.getScreenHeight(activity) / 3) - (DisplayUtil.dpToPx(activity, 14) * 2);
        trendChart = new EpsChart(activity);
        trendChart.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (debugEnabled)
                    Log.d(logTag, "layout onTouch");
                int index = trendChart.getTouchedIndex(event);
                if (index != -1) {
                    selectedLineIndex = index;
                    Message message = uiHandler.obtainMessage();
                    message.what = 2;
                    uiHandler.sendMessage(message);
                }
                return trendChart.onTouchEvent(event);
            }
        });
        trendLayout.addView(trendChart);
        listView = (ListView) rootView.findViewById(ViewIds.basedata_listview);
        profitAdapter = new ProfitAbilityAdapter();
        // The season adapter is given trendChart. Its selection callback below selects the same
        // bar in both charts and stores the index, so a list tap and a chart touch end in the same
        // state.
        summaryAdapter = new FourSeasonAdapter(activity,trendChart);
        summaryAdapter.setOnSeasonSelectListener(new FourSeasonAdapter.SeasonSelectListener() {
            @Override
            public void onSeasonSelected(int selectItem) {
                trendChart.setSelectBarItem(selectItem);
                trendChart.invalidate();
                profitRateChart.setSelectBarItem(selectItem);
                profitRateChart.invalidate();
                selectedLineIndex = selectItem;
                summaryAdapter.notifyDataSetChanged();
            }
        });
        contentLayout = (LinearLayout) rootView.findViewById(ViewIds.content_layout);
        titleText = (TextView) rootView.findViewById(ViewIds.no_data_text);
        titleText.setText(layoutProperties.getProperty("LISTVIEW_NO_DATA"));
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 16));

        // profitAdapter is only the starting adapter; the first message 0 replaces it with
        // summaryAdapter.
        listView.setAdapter(profitAdapter);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Passing null removes every pending message, so none arrives after the views are gone.
        uiHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onStockChanged() {
        // The key is built with concatTwo, not the concatPair used by requestStockProfitLoss, and
        // the reply goes to profitLossCallback.
        String indexString = QueryBuilder.getInstance().concatTwo("SpNewFinRatio1", stockCode);
        handleResultCode(PublishTelegram.getInstance().sendRdxGetQuery(indexString, profitLossCallback));

    }

    private class SubjectPopupAdapter extends BaseAdapter {
        String[] items;
        boolean selectable = false;
        /**
         * Copied once, when the adapter is built in onCreateView. After that, only this adapter's
         * own row clicks change it.
         */
        int selectedIndex = selectedSubjectIndex;
        String prefix = "";

        public SubjectPopupAdapter(String[] items, boolean selectable) {
            this.items = items;
            this.selectable = selectable;
        }

        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public Object getItem(int position) {
            return items[position];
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
            TextView button = (TextView) convertView.findViewById(ViewIds.textview_item);
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 12));
            button.setText(prefix + items[position]);
            // The blue background marks the current subject; every other row gets the dark
            // background.
            if (position == selectedIndex) {
                button.setBackgroundColor(0xFF0C8BCE);
            } else {
                button.setBackgroundColor(0xFF2D3236);
            }
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicking the subject that is already selected does nothing, and the popup
                    // stays open.
                    if (selectedIndex != position) {
                        selectedIndex = position;
                        selectedSubjectIndex = selectedIndex;
                        setPrefInt(logTag + "selectFunctionItemIndex", selectedSubjectIndex);
                        Message message = uiHandler.obtainMessage();
                        // Posts the cache for the current mode, which may be null; in that case
                        // the handler's null branch only shows the content area. Because
                        // sendMessage queues the message, the selection reset below happens before
                        // the handler runs.
                        if (percentModeIndex == 0) {
                            message.obj = percentData;
                        } else {
                            message.obj = amountData;
                        }
                        message.what = 0;
                        uiHandler.sendMessage(message);

                        selectedLineIndex = - 1;
                        trendChart.setSelectLineIndex(selectedLineIndex);
                        subjectButtonText.setText(subjectLabels[selectedIndex]);
                        subjectPopup.dismiss();
                    }
                }
            });
            return convertView;
        }
    }

    private class SeasonPopupAdapter extends BaseAdapter {

        private String[] items;

        public SeasonPopupAdapter(String[] items, boolean flag) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public Object getItem(int position) {
            return items[position];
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
            TextView button = (TextView) convertView.findViewById(ViewIds.textview_item);
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 12));
            button.setText(items[position]);
            // Highlights the row whose position equals seasonIndex, which is read fresh on every
            // getView.
            if (position == seasonIndex) {
                button.setBackgroundColor(0xFF0C8BCE);
            } else {
                button.setBackgroundColor(0xFF2D3236);
            }
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new season is saved under the shared key and the selection is cleared. The
                    // cached data is then posted so the handler can call setFilterMode with the
                    // new value. The popup closes whether or not the season changed.
                    if (seasonIndex != position) {
                        seasonIndex = position;
                        setPrefInt("commonFourSeasonTimeIndex", seasonIndex);
                        selectedLineIndex = - 1;
                        Message message = uiHandler.obtainMessage();
                        if (percentModeIndex == 0) {
                            message.obj = percentData;
                        } else {
                            message.obj = amountData;
                        }
                        message.what = 0;
                        uiHandler.sendMessage(message);
                    }
                    seasonPopup.dismiss();
                }
            });
            return convertView;
        }
    }

    private class ProfitAbilityAdapter extends BaseAdapter {

        private ArrayList<NativeProfitLossItem> items;
        private final int textColor = 0xFFE1E1E1;
        private int textSize;
        private final int normalBackground = 0xFF111416; // 一般背景顏色
        private final int selectedBackground = 0xFF283337; //被選項的顏色

        private ProfitAbilityAdapter() {

        }

        @Override
        public int getCount() {
            // The row count is the length of the data array in the item at item1Index. It is zero
            // when the list is null or empty, or when that item is null.
            if (items != null && items.size() != 0 && items.get(item1Index) != null) {
                return items.get(item1Index).data.length;
            }

            return 0;
        }

        @Override
        public Object getItem(int idx) {
            return items.get(item1Index).data[idx];
        }

        @Override
        public long getItemId(int idx) {
            return idx;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ItemViewHolder holder;
            if (convertView == null) {
                holder = new ItemViewHolder();
                convertView = activity.getLayoutInflater().inflate(LayoutRes.native_profit_ability_item, parent, false);
                holder.subjectView = (TextView) convertView.findViewById(ViewIds.item_subject);
                holder.q1View = (TextView) convertView.findViewById(ViewIds.item_q1);
                holder.q2View = (TextView) convertView.findViewById(ViewIds.item_q2);
                holder.q3View = (TextView) convertView.findViewById(ViewIds.item_q3);
                convertView.getLayoutParams().height = DisplayUtil.dpToPx(activity, 32);
                convertView.setTag(holder);
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }
            // Only the row equal to selectedLineIndex is highlighted; -1 highlights none.
            if (selectedLineIndex != - 1 && position == selectedLineIndex) {
                convertView.setBackgroundColor(selectedBackground);
            } else {
                convertView.setBackgroundColor(normalBackground);
            }
            // The row's label and color come from position. The label arrays and the color array
            // of the current tab must therefore have at least as many entries as there are rows.
            if (!isUpTab) {          // 報酬比率
                String subjectString = activity.getResources().getString(ResourceIds.Circle) + " ";
                holder.subjectView.setText(subjectString + profitAbilityItems[position]);
                holder.subjectView.setTextColor(listColors[position]);
            } else {
                String subjectString = activity.getResources().getString(ResourceIds.Circle) + " ";
                holder.subjectView.setText(subjectString + profitAbilityItems[position]);
                holder.subjectView.setTextColor(pictureColors[position]);
            }
            holder.subjectView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            String num = "%";
            // The per-share net income row shows a plain amount; every other row gets a percent
            // sign.
            if ("每股稅後淨利".equals(profitAbilityItems[position])) {
                num = "";
            }
            // Each column shows "--" when its item or value is missing, so a short series leaves
            // blanks instead of stopping the row.
            if (items != null && items.get(item1Index) != null  && items.get(item1Index).data[position] !=null) {
                holder.q1View.setText(items.get(item1Index).data[position] + num);
            } else {
                holder.q1View.setText("--");
            }
            holder.q1View.setTextColor(textColor);
            holder.q1View.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            if (items != null && items.get(item2Index) != null&& items.get(item2Index).data[position] !=null) {
                holder.q2View.setText(items.get(item2Index).data[position] + num);
            } else {
                holder.q2View.setText("--");
            }
            holder.q2View.setTextColor(textColor);
            holder.q2View.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            if (items != null && items.get(item3Index) != null&& items.get(item3Index).data[position] !=null) {
                holder.q3View.setText(items.get(item3Index).data[position] + num);
            } else {
                holder.q3View.setText("--");
            }

            holder.q3View.setTextColor(textColor);
            holder.q3View.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            holder.subjectView.invalidate();
            holder.q1View.invalidate();
            holder.q2View.invalidate();
            holder.q3View.invalidate();
            convertView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    ItemViewHolder holder = (ItemViewHolder) v.getTag();
                    // A row tap selects the matching line in the chart for the current tab.
                    // notifyDataSetChanged then redraws the rows so the highlight moves to this
                    // row.
                    if (isUpTab) {
                        trendChart.setSelectLineIndex(position);
                        trendChart.invalidate();
                        selectedLineIndex = position;
                        v.setBackgroundColor(selectedBackground);
                        profitAdapter.notifyDataSetChanged();
                    } else {
                        profitRateChart.setSelectLineIndex(position);
                        profitRateChart.invalidate();
                        selectedLineIndex = position;
                        v.setBackgroundColor(selectedBackground);
                        profitAdapter.notifyDataSetChanged();
                    }
                }
            });
            return convertView;
        }
    }

    /**
     * Holds a row's four views in the row's tag, so a recycled row skips the findViewById lookups.
     */
    private class ItemViewHolder {

        TextView subjectView;
        TextView q1View;
        TextView q2View;
        TextView q3View;
    }
}
