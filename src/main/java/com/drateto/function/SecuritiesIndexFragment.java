/*
 * Builds and drives a three-page securities index screen. A top tab row switches between the A, B
 * and D areas, whose views use a_, c_ and d_ ids, and each area has four period sub-tabs, a chart
 * view, a title row and a ListView fed by its own adapter. showLoading sends one query; the parsed
 * IndicatorSet is kept in securitiesData and handed through handler messages to all three charts
 * and adapters, so every view change runs inside handler_Callback. Tab choices are written to
 * SettingsStore and read back in initData. isMedium decides whether an area splits its height
 * between chart and list or gives it all to the chart. onCreate must run initData before
 * onCreateView, and the height-dependent refreshes wait for the first global layout because
 * layoutChartHeights reads rootView.getHeight().
 */
package com.drateto.function;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.telegram.QueryBuilder;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.EnumSet.ObserverType;
import com.drateto.variable.object.IndicatorPoint;
import com.drateto.variable.object.IndicatorSet;
import app.prefs.PrefKeys;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.AfterMarketSecuritiesIndex;
import com.drateto.widget.AfterMarketSecuritiesOffset;
import com.drateto.widget.AfterMarketSecuritiesProportion;
import com.drateto.widget.AfterMarketSecuritiesStock;
import com.drateto.widget.DratetoButton;
import app.navigation.StockAppUtils;
import app.events.StockObserver;
import app.prefs2.SettingsStore;
import app.net.Record;
import app.net.Listener;
import app.net.TelegramResponse;
import theme.ThemeColor;

// 證券指數
public class SecuritiesIndexFragment extends BaseStockFragment implements StockObserver {

    /**
     * 除錯模式開關。
     */
    private final boolean    isDebug     = false;
    /**
     * 模組識別標籤。
     */
    private final String     screenTag   = "SecuritiesIndex";
    /**
     * 標籤列高度。
     */
    private final int        tabHeight   = 30;
    /**
     * 小字號。
     */
    private final int        smallTextSize = 14;
    /**
     * 文字視窗標準字號。
     */
    private final int        textSize    = 14;
    /**
     * 列表標題高度。
     */
    private final int        titleHeight = 30;
    /**
     * 第一個分頁索引。
     */
    public final int         tabPos0     = 0;
    /**
     * 第二個分頁索引。
     */
    public final int         tabPos1     = 1;
    /**
     * 第三個分頁索引。
     */
    public final int         tabPos2     = 2;
    /**
     * 第四個分頁索引。
     */
    public final int         tabPos3     = 3;
    /**
     * 期間陣列。
     */
    public final int[]       periodValues = AfterMarketSecuritiesIndex.PERIODS;

    public final int         marginSize  = 34;
    public final int         labelTextSize = 14;
    public final int         valueTextSize = 14;
    public final int         rowHeight   = 40;
    public final int         columnHeight = 30;

    // Handler 訊息代碼
    private final int        msgTopTab     = 0;
    /**
     * Each code must stay a distinct msg.what value for handler_Callback. msgTopTab is posted by
     * setTopTab, msgTouch by onObserved, the Tab codes by the select methods, the Data codes by
     * dataCallback and the Refresh codes by the refresh methods.
     */
    private final int        msgTouch      = 1;
    private final int        msgATab       = 2;
    private final int        msgAData      = 3;
    private final int        msgARefresh   = 4;
    private final int        msgBTab       = 8;
    private final int        msgBData      = 9;
    private final int        msgBRefresh   = 10;
    private final int        msgDTab       = 11;
    private final int        msgDData      = 12;
    private final int        msgDRefresh   = 13;

    /**
     * 視窗狀態。
     */
    private int              afterStatus;

    /**
     * Inflated layout that owns every child view. It is set in onCreateView before any setup
     * method runs, since they all look views up through it, and it must be laid out before
     * layoutChartHeights reads its height.
     */
    private View             rootView;

    /**
     * 上方標籤索引。
     */
    private int              tabIndex;
    /**
     * 目前股票代碼。
     */
    private String           idCode;
    /**
     * 是否中階顯示模式。
     */
    private boolean          isMedium;
    /**
     * 是否以清單模式顯示（否則圖表）。
     */
    private boolean          isListIcon;
    /**
     * 上方標籤文字字串陣列。
     */
    private String[]         titleNames;
    /**
     * 上方標籤對應代碼字串陣列。
     */
    private String[]         titleCodes;
    /**
     * 子標籤文字字串陣列。
     */
    private String[]         subTopTitleNames;
    /**
     * 子標籤代碼字串陣列。
     */
    private String[]         subTopTitleCodes;
    /**
     * A 區索引（0~3）。
     */
    private int              aTabIndex;
    /**
     * B 區索引（0~3）。
     */
    private int              bTabIndex;
    /**
     * D 區索引（0~3）。
     */
    private int              dTabIndex;
    /**
     * B 區標籤計算所需的項目寬度。
     */
    private int              bItemWidth;
    /**
     * D 區標籤計算所需的項目寬度。
     */
    private int              dItemWidth;
    /**
     * 頂部標籤文字大小（已換算）。
     */
    private int              topTabTextSize;
    /**
     * 子標籤文字大小。
     */
    private int              tabTextSize;
    /**
     * 列表項目高度。
     */
    private int              itemHeight;
    /**
     * 主圖表區可用高度。
     */
    private int              availableHeight;
    /**
     * A 區項目寬度。
     */
    private int              aItemWidth;
    /**
     * A 區標題列高度。
     */
    private int              aTitleHeight;
    /**
     * A 區底部標籤顯示字串陣列。
     */
    private String[]         aBottomTitles;
    /**
     * B 區底部標籤顯示字串陣列。
     */
    private String[]         bBottomTitles;
    /**
     * D 區底部標籤顯示字串陣列。
     */
    private String[]         cBottomTitles;
    /**
     * 證券資料。
     */
    private IndicatorSet securitiesData;
    /**
     * 雙擊手勢偵測器。
     */
    private GestureDetector  gestureDetector;

    /**
     * Toggle shown only in medium mode. Each click flips isListIcon and refreshes all three areas,
     * switching between the chart-plus-list split and a list-only view.
     */
    private ImageView listSwitchIcon;

    /**
     * Top page buttons. onCreateView gives them ids 0, 1 and 2 so a click can be compared with
     * tabIndex and msgTopTab can highlight the matching one.
     */
    private DratetoButton     topTabA;
    private DratetoButton     topTabB;
    private DratetoButton     topTabC;

    /**
     * A-area period buttons. setupATab replaces their layout ids with 0 to 3, the same values as
     * aTabIndex and the tabPos constants, so after setup they are reached through these fields
     * rather than through findViewById.
     */
    private DratetoButton     aTabTwenty;
    private DratetoButton     aTabSixty;
    private DratetoButton     aTabOneTwenty;
    private DratetoButton     aTabTwoForty;
    private RelativeLayout   aDiagramLayout;
    private LinearLayout     aTitleLayout;
    private ListView         aListView;

    /**
     * B-area counterparts, laid out in the c_ views. They also get ids 0 to 3, which only their
     * own listeners compare against bTabIndex.
     */
    private DratetoButton     bTabTwenty;
    private DratetoButton     bTabSixty;
    private DratetoButton     bTabOneTwenty;
    private DratetoButton     bTabTwoForty;
    private RelativeLayout   bDiagramLayout;
    private LinearLayout     bTitleLayout;
    private ListView         bListView;

    /**
     * D-area counterparts in the d_ views, compared against dTabIndex.
     */
    private DratetoButton     dTabTwenty;
    private DratetoButton     dTabSixty;
    private DratetoButton     dTabOneTwenty;
    private DratetoButton     dTabTwoForty;
    private RelativeLayout   dDiagramLayout;
    private LinearLayout     dTitleLayout;
    private ListView         dListView;

    /**
     * Chart views for the three areas. Each is first given null data and is redrawn when a Data
     * message arrives.
     */
    private AfterMarketSecuritiesIndex aDiagram;
    private AfterMarketSecuritiesOffset bDiagram;
    private AfterMarketSecuritiesProportion dDiagram;
    /**
     * List adapters for the three areas. Each reads the outer isMedium and its own area's tab
     * index to decide how many rows to show.
     */
    private ATabAdapter      aAdapter;
    private BTabAdapter      bAdapter;
    private CTabAdapter      dAdapter;
    /**
     * Pixel heights filled in by layoutChartHeights. The A values account for aTitleHeight, while
     * the b values serve both the B and the D area in their refresh messages.
     */
    private int              aChartFullHeight;
    private int              aChartHeight;
    private int              aListHeight;
    private int              bChartHeight;
    private int              bListHeight;
    private int              bTitleHeight;

    /**
     * Wires the A area. It styles the tab bar and gives each period button an id equal to its
     * position, plus a listener that calls selectATab only when that position is not already
     * selected. It also prepares the chart with empty data, fills the five legend texts from
     * aBottomTitles and attaches aAdapter with no data. The title row and list start INVISIBLE and
     * become visible only through msgARefresh. It ends with selectATab(aTabIndex), which saves the
     * restored index again and posts msgATab to highlight it.
     */
    private void setupATab(LayoutInflater inflater, ViewGroup container) {

        rootView.findViewById(ViewIds.a_main_layoyt).setBackgroundColor(SkinUtility.getColor(ThemeColor.contentBackground));
        rootView.findViewById(ViewIds.atab_layout).getLayoutParams().height = DisplayUtil.dpToPx(super.activity, tabHeight);
        rootView.findViewById(ViewIds.atab_layout).setBackgroundColor(SkinUtility.getColor(ThemeColor.headerBackground));

        this.aTabTwenty = (DratetoButton) rootView.findViewById(ViewIds.atab_twenty);
        aTabTwenty.setId(0);
        aTabTwenty.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);

        // Each A button gets a third of the screen width for its fitted label, while the B and D
        // buttons get a quarter. subTopTitleNames must hold at least four entries because indexes
        // 0 to 3 are read.
        DisplayUtil.fitTextWithColor(aTabTwenty, subTopTitleNames[0], (int) (DisplayUtil.getScreenWidth(super.activity) / 3f), tabTextSize,
                SkinUtility.getColor(ThemeColor.normalText));
        aTabTwenty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // v.getId() is the 0 set just above, so tapping the already selected button does
                // nothing and no settings write or message follows.
                if (aTabIndex != v.getId()) {
                    selectATab(SecuritiesIndexFragment.this.tabPos0);
                }
            }
        });

        this.aTabSixty = (DratetoButton) rootView.findViewById(ViewIds.atab_sixty);
        aTabSixty.setId(1);
        aTabSixty.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
        DisplayUtil.fitTextWithColor(aTabSixty, subTopTitleNames[1], (int) (DisplayUtil.getScreenWidth(super.activity) / 3f), tabTextSize,
                SkinUtility.getColor(ThemeColor.normalText));
        aTabSixty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (aTabIndex != v.getId()) {
                    selectATab(SecuritiesIndexFragment.this.tabPos1);
                }
            }
        });

        this.aTabOneTwenty = (DratetoButton) rootView.findViewById(ViewIds.atab_one_twenty);
        aTabOneTwenty.setId(2);
        aTabOneTwenty.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
        DisplayUtil.fitTextWithColor(aTabOneTwenty, subTopTitleNames[2], (int) (DisplayUtil.getScreenWidth(super.activity) / 3f), tabTextSize,
                SkinUtility.getColor(ThemeColor.normalText));
        aTabOneTwenty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (aTabIndex != v.getId()) {
                    selectATab(SecuritiesIndexFragment.this.tabPos2);
                }
            }
        });

        this.aTabTwoForty = (DratetoButton) rootView.findViewById(ViewIds.atab_two_fourty);
        aTabTwoForty.setId(3);
        aTabTwoForty.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
        DisplayUtil.fitTextWithColor(aTabTwoForty, subTopTitleNames[3], (int) (DisplayUtil.getScreenWidth(super.activity) / 3f), tabTextSize,
                SkinUtility.getColor(ThemeColor.normalText));
        aTabTwoForty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (aTabIndex != v.getId()) {
                    selectATab(SecuritiesIndexFragment.this.tabPos3);
                }
            }
        });

        this.aDiagramLayout = (RelativeLayout) rootView.findViewById(ViewIds.adiagram_layout);
        aDiagramLayout.setBackgroundColor(SkinUtility.getColor(ThemeColor.contentBackground));
        aDiagram = (AfterMarketSecuritiesIndex) rootView.findViewById(ViewIds.adiagram);
        // The legend label is set here from the first legend letter; refreshATab sets the label
        // again with a type code each time the area is refreshed.
        aDiagram.setLabel(AfterMarketSecuritiesIndex.LEGEND_LETTERS[0], isMedium);
        aDiagram.setPriceTextStyle(DisplayUtil.dpToPx(super.activity, 10),
                SkinUtility.getColor(ThemeColor.firstLine));

        aDiagram.setRightTextStyle(DisplayUtil.dpToPx(super.activity, 10),
                SkinUtility.getColor(ThemeColor.secondLine));

        // Titles are applied after the text styles are set. updateATitles runs again on every
        // msgARefresh, so a mode change also changes the titles.
        updateATitles();
        aDiagram.setOtherTwoLineColor(SkinUtility.getColor(ThemeColor.firstLine));

        aDiagram.setOtherThreeLineColor(SkinUtility.getColor(ThemeColor.secondLine));
        // Medium mode opens the chart on the saved period, so aTabIndex 2 gives PERIODS[2]. Simple
        // mode always uses PERIODS[0], matching the rule that msgATab and msgAData apply later.
        if (isMedium) {
            aDiagram.setData(null, AfterMarketSecuritiesIndex.PERIODS[aTabIndex]);
        } else {
            aDiagram.setData(null, AfterMarketSecuritiesIndex.PERIODS[0]);
        }


        this.aTitleLayout = (LinearLayout) rootView.findViewById(ViewIds.atitle_layout);
        aTitleLayout.setBackgroundColor(SkinUtility.getColor(ThemeColor.headerBackground));

        // Hidden but still taking space until msgARefresh sizes and shows it. refreshATab switches
        // it to GONE before that message is handled.
        aTitleLayout.setVisibility(View.INVISIBLE);


        TextView aDate = (TextView) rootView.findViewById(ViewIds.adate);
        aDate.setTextColor(SkinUtility.getColor(ThemeColor.normalText));
        aDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(super.activity, 14));
        // aBottomTitles is read at indexes 0 to 4 in this method, so its property must split into
        // at least five comma-separated parts.
        aDate.setText(aBottomTitles[0]);


        TextView aLeftUpDot = (TextView) rootView.findViewById(ViewIds.aleft_up_dot);
        aLeftUpDot.setTextColor(SkinUtility.getColor(ThemeColor.firstLine));
        aLeftUpDot.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(super.activity, 14));
        aLeftUpDot.setText(getString(ResourceIds.Circle));

        TextView aLeftUp = (TextView) rootView.findViewById(ViewIds.aleft_up);
        aLeftUp.setTextColor(SkinUtility.getColor(ThemeColor.normalText));
        aLeftUp.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(super.activity, 14));
        aLeftUp.setText(aBottomTitles[1]);

        TextView aLeftDownDot = (TextView) rootView.findViewById(ViewIds.aleft_down_dot);
        aLeftDownDot.setTextColor(SkinUtility.getColor(ThemeColor.secondLine));
        aLeftDownDot.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(super.activity, 14));
        aLeftDownDot.setText(getString(ResourceIds.Circle));

        TextView aLeftDown = (TextView) rootView.findViewById(ViewIds.aleft_down);
        aLeftDown.setTextColor(SkinUtility.getColor(ThemeColor.normalText));
        aLeftDown.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(super.activity, 14));
        aLeftDown.setText(aBottomTitles[2]);

        TextView aRightUp = (TextView) rootView.findViewById(ViewIds.aright_up);
        aRightUp.setTextColor(SkinUtility.getColor(ThemeColor.normalText));
        aRightUp.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(super.activity, 14));
        aRightUp.setText(aBottomTitles[3]);

        TextView aRightDown = (TextView) rootView.findViewById(ViewIds.aright_down);
        aRightDown.setTextColor(SkinUtility.getColor(ThemeColor.normalText));
        aRightDown.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(super.activity, 14));
        aRightDown.setText(aBottomTitles[4]);

        this.aListView = (ListView) rootView.findViewById(ViewIds.alistview);
        aListView.setVisibility(View.INVISIBLE);

        // The adapter starts empty, because getCount returns 0 for null data, and receives the
        // real set from msgATab or msgAData. aTitleHeight is handed to it before the list is
        // bound.
        aAdapter = new ATabAdapter();
        aAdapter.setData(null);
        aAdapter.setBottomTitleHeight(aTitleHeight);
        aListView.setAdapter(aAdapter);

        // Runs last so that the message it posts finds the buttons, chart and adapter already
        // created. The handler processes that message only after this method returns.
        selectATab(aTabIndex);


    }


    /**
     * Wires the B area, which lives in the c_ views. The four period buttons call selectBTab, and
     * the offset chart starts with null data at the first or the saved period. A title row is
     * built from bBottomTitles with one column per entry. The chart layout, title row and list all
     * start INVISIBLE until msgBRefresh shows the parts suited to the mode, and the final
     * selectBTab(bTabIndex) restores the highlight.
     */
    private void setupBTab(LayoutInflater inflater, ViewGroup container) {

        rootView.findViewById(ViewIds.c_main_layoyt).setBackgroundColor(SkinUtility.getColor(ThemeColor.contentBackground));
        rootView.findViewById(ViewIds.ctab_layout).getLayoutParams().height = DisplayUtil.dpToPx(super.activity, tabHeight);
        rootView.findViewById(ViewIds.ctab_layout).setBackgroundColor(SkinUtility.getColor(ThemeColor.headerBackground));

        this.bTabTwenty = (DratetoButton) rootView.findViewById(ViewIds.ctab_twenty);
        bTabTwenty.setId(0);
        bTabTwenty.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
        DisplayUtil.fitTextWithColor(bTabTwenty, subTopTitleNames[0], (int) (DisplayUtil.getScreenWidth(super.activity) / 4f), tabTextSize,
                SkinUtility.getColor(ThemeColor.normalText));
        bTabTwenty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bTabIndex != v.getId()) {
                    selectBTab(SecuritiesIndexFragment.this.tabPos0);
                }
            }
        });

        this.bTabSixty = (DratetoButton) rootView.findViewById(ViewIds.ctab_sixty);
        bTabSixty.setId(1);
        bTabSixty.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
        DisplayUtil.fitTextWithColor(bTabSixty, subTopTitleNames[1], (int) (DisplayUtil.getScreenWidth(super.activity) / 4f), tabTextSize,
                SkinUtility.getColor(ThemeColor.normalText));
        bTabSixty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bTabIndex != v.getId()) {
                    selectBTab(SecuritiesIndexFragment.this.tabPos1);
                }
            }
        });

        this.bTabOneTwenty = (DratetoButton) rootView.findViewById(ViewIds.ctab_one_twenty);
        bTabOneTwenty.setId(2);
        bTabOneTwenty.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
        DisplayUtil.fitTextWithColor(bTabOneTwenty, subTopTitleNames[2], (int) (DisplayUtil.getScreenWidth(super.activity) / 4f), tabTextSize,
                SkinUtility.getColor(ThemeColor.normalText));
        bTabOneTwenty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bTabIndex != v.getId()) {
                    selectBTab(SecuritiesIndexFragment.this.tabPos2);
                }
            }
        });

        this.bTabTwoForty = (DratetoButton) rootView.findViewById(ViewIds.ctab_two_fourty);
        bTabTwoForty.setId(3);
        bTabTwoForty.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
        DisplayUtil.fitTextWithColor(bTabTwoForty, subTopTitleNames[3], (int) (DisplayUtil.getScreenWidth(super.activity) / 4f), tabTextSize,
                SkinUtility.getColor(ThemeColor.normalText));
        bTabTwoForty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bTabIndex != v.getId()) {
                    selectBTab(SecuritiesIndexFragment.this.tabPos3);
                }
            }
        });

        this.bDiagramLayout = (RelativeLayout) rootView.findViewById(ViewIds.cdiagram_layout);
        bDiagramLayout.setBackgroundColor(SkinUtility.getColor(ThemeColor.contentBackground));
        bDiagramLayout.setVisibility(View.INVISIBLE);
        this.bDiagram = (AfterMarketSecuritiesOffset) rootView.findViewById(ViewIds.cdiagram);
        bDiagram.setIsStock(false);
        bDiagram.setPriceType(AfterMarketSecuritiesStock.typeCodes[1], isMedium);
        updateBTitles();
        this.bDiagram.setOtherTwoLineColor(SkinUtility.getColor(ThemeColor.firstLine));
        // The chart gets the whole period array. setChartData then picks periodValues[bTabIndex]
        // in medium mode or the first entry otherwise.
        this.bDiagram.setPeriodArray(periodValues);
        if (isMedium) {
            this.bDiagram.setChartData(null, periodValues[bTabIndex]);
        } else {
            this.bDiagram.setChartData(null, periodValues[tabPos0]);
        }

        this.bTitleLayout = (LinearLayout) rootView.findViewById(ViewIds.ctitle_layout);
        bTitleLayout.setBackgroundColor(SkinUtility.getColor(ThemeColor.headerBackground));
        bTitleLayout.setVisibility(View.INVISIBLE);

        TextView titleTextView = null;
        // One LayoutParams instance, a quarter of the screen wide with 5dp top and bottom margins,
        // is passed to every title column added in the loop below, so changing it changes all of
        // them.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(bItemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        int margin = DisplayUtil.dpToPx(super.activity, 5);
        params.setMargins(0, margin, 0, margin);

        View view = null;
        int length = bBottomTitles.length;
        for (int i = 0; i < length; i++) {
            // Position 1 gets an inflated icon-plus-text item with a square glyph in a fixed
            // color. Position 3 gets a circle glyph in the firstLine color with a right padding.
            // Every other position gets a plain centered TextView.
            if (i == tabPos1) {
                view = inflater.inflate(LayoutRes.item_securities_center_bottom_title, container, false);
                view.getLayoutParams().width = bItemWidth;
                TextView iconTextView = (TextView) view.findViewById(ViewIds.icon);
                iconTextView.setTextColor(0xff009893);
                iconTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(super.activity, 14));
                iconTextView.setGravity(Gravity.CENTER);
                iconTextView.setText(getString(ResourceIds.Square));
                TextView aTextView = (TextView) view.findViewById(ViewIds.text);
                aTextView.setGravity(Gravity.CENTER);
                DisplayUtil.fitTextWithColor(aTextView, bBottomTitles[i], bItemWidth, DisplayUtil.dpToPx(super.activity, 14),
                        SkinUtility.getColor(ThemeColor.normalText));
                bTitleLayout.addView(view, params);
            } else if (i == tabPos3) {
                view = inflater.inflate(LayoutRes.item_securities_center_bottom_title, container, false);
                view.getLayoutParams().width = bItemWidth;
                view.setPadding(0, 0, margin, 0);
                TextView iconTextView = (TextView) view.findViewById(ViewIds.icon);
                iconTextView.setTextColor(SkinUtility.getColor(ThemeColor.firstLine));
                iconTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(super.activity, 14));
                iconTextView.setGravity(Gravity.CENTER);
                iconTextView.setText(getString(ResourceIds.Circle));
                TextView aTextView = (TextView) view.findViewById(ViewIds.text);
                aTextView.setGravity(Gravity.CENTER);
                // The text width leaves room for the 14dp icon and the 5dp padding. On a 1080px
                // screen at density 3, bItemWidth is 270, so the text gets 270 - 42 - 15 = 213px.
                DisplayUtil.fitTextWithColor(aTextView, bBottomTitles[i], (bItemWidth - DisplayUtil.dpToPx(super.activity, 14)) - DisplayUtil.dpToPx(super.activity, 5), DisplayUtil.dpToPx(super.activity, 14),
                        SkinUtility.getColor(ThemeColor.normalText));
                bTitleLayout.addView(view, params);
            } else {
                titleTextView = new TextView(super.activity);
                titleTextView.setGravity(Gravity.CENTER);
                DisplayUtil.fitTextWithColor(titleTextView, bBottomTitles[i], bItemWidth, DisplayUtil.dpToPx(super.activity, 14),
                        SkinUtility.getColor(ThemeColor.normalText));
                bTitleLayout.addView(titleTextView, params);
            }
        }

        this.bListView = (ListView) rootView.findViewById(ViewIds.clistview);
        bListView.setVisibility(View.INVISIBLE);
        bAdapter = new BTabAdapter();
        bAdapter.setData(null);
        // Every list cell uses bItemWidth so the rows line up with the title columns built above.
        // itemHeight is set in initData from columnHeight.
        bAdapter.setItemSize(bItemWidth, itemHeight);
        bListView.setAdapter(bAdapter);

        selectBTab(bTabIndex);
    }

    /**
     * Wires the D area in the d_ views the same way as the B area: selectCTab on its buttons, a
     * proportion chart, a title row from cBottomTitles and CTabAdapter for the list. Everything
     * below the tab bar starts INVISIBLE until msgDRefresh. Unlike the B row, each title column
     * gets its own LayoutParams so that two of them can have a different width.
     */
    private void setupCTab(LayoutInflater inflater, ViewGroup container) {
        rootView.findViewById(ViewIds.d_main_layoyt).setBackgroundColor(SkinUtility.getColor(ThemeColor.contentBackground));
        rootView.findViewById(ViewIds.dtab_layout).getLayoutParams().height = DisplayUtil.dpToPx(super.activity, tabHeight);
        rootView.findViewById(ViewIds.dtab_layout).setBackgroundColor(SkinUtility.getColor(ThemeColor.headerBackground));

        this.dTabTwenty = (DratetoButton) rootView.findViewById(ViewIds.dtab_twenty);
        dTabTwenty.setId(0);
        dTabTwenty.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
        DisplayUtil.fitTextWithColor(dTabTwenty, subTopTitleNames[0], (int) (DisplayUtil.getScreenWidth(super.activity) / 4f), tabTextSize,
                SkinUtility.getColor(ThemeColor.normalText));
        dTabTwenty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dTabIndex != v.getId()) {
                    selectCTab(SecuritiesIndexFragment.this.tabPos0);
                }
            }
        });

        this.dTabSixty = (DratetoButton) rootView.findViewById(ViewIds.dtab_sixty);
        dTabSixty.setId(1);
        dTabSixty.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
        DisplayUtil.fitTextWithColor(dTabSixty, subTopTitleNames[1], (int) (DisplayUtil.getScreenWidth(super.activity) / 4f), tabTextSize,
                SkinUtility.getColor(ThemeColor.normalText));
        dTabSixty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dTabIndex != v.getId()) {
                    selectCTab(SecuritiesIndexFragment.this.tabPos1);
                }
            }
        });

        this.dTabOneTwenty = (DratetoButton) rootView.findViewById(ViewIds.dtab_one_twenty);
        dTabOneTwenty.setId(2);
        dTabOneTwenty.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
        DisplayUtil.fitTextWithColor(dTabOneTwenty, subTopTitleNames[2], (int) (DisplayUtil.getScreenWidth(super.activity) / 4f), tabTextSize,
                SkinUtility.getColor(ThemeColor.normalText));
        dTabOneTwenty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dTabIndex != v.getId()) {
                    selectCTab(SecuritiesIndexFragment.this.tabPos2);
                }
            }
        });

        this.dTabTwoForty = (DratetoButton) rootView.findViewById(ViewIds.dtab_two_fourty);
        dTabTwoForty.setId(3);
        dTabTwoForty.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
        DisplayUtil.fitTextWithColor(dTabTwoForty, subTopTitleNames[3], (int) (DisplayUtil.getScreenWidth(super.activity) / 4f), tabTextSize,
                SkinUtility.getColor(ThemeColor.normalText));
        dTabTwoForty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dTabIndex != v.getId()) {
                    selectCTab(SecuritiesIndexFragment.this.tabPos3);
                }
            }
        });

        this.dDiagramLayout = (RelativeLayout) rootView.findViewById(ViewIds.ddiagram_layout);
        dDiagramLayout.setBackgroundColor(SkinUtility.getColor(ThemeColor.contentBackground));
        dDiagramLayout.setVisibility(View.INVISIBLE);
        this.dDiagram = (AfterMarketSecuritiesProportion) rootView.findViewById(ViewIds.ddiagram);
        dDiagram.setIsStock(true);
        dDiagram.setPriceType(AfterMarketSecuritiesStock.typeCodes[3], isMedium);
        dDiagram.setShowVerticalData(false);
        dDiagram.setLabelStyle(DisplayUtil.dpToPx(super.activity, 10),
                SkinUtility.getColor(ThemeColor.firstLine));

        dDiagram.setSideLabelStyle(DisplayUtil.dpToPx(super.activity, 10),
                0xff8f690a);
        updateCTitles();

        dDiagram.setOtherTwoLineColor(SkinUtility.getColor(ThemeColor.firstLine));
        // The initial empty chart takes its period from AfterMarketSecuritiesStock.periodOptions
        // at the saved or first index. The later Tab, Data and Refresh messages pass periodValues
        // instead.
        dDiagram.setPeriodArray(AfterMarketSecuritiesStock.periodOptions);
        if (isMedium) {
            dDiagram.setChartData(null, AfterMarketSecuritiesStock.periodOptions[dTabIndex]);
        } else {
            dDiagram.setChartData(null, AfterMarketSecuritiesStock.periodOptions[tabPos0]);
        }

        this.dTitleLayout = (LinearLayout) rootView.findViewById(ViewIds.dtitle_layout);
        dTitleLayout.setBackgroundColor(SkinUtility.getColor(ThemeColor.headerBackground));
        dTitleLayout.setVisibility(View.INVISIBLE);

        TextView titleTextView = null;
        LinearLayout.LayoutParams params;
        int margin = DisplayUtil.dpToPx(super.activity, 5);

        View view = null;
        int length = cBottomTitles.length;
        for (int i = 0; i < length; i++) {
            // Positions 1 and 2 each occupy (screen width - dItemWidth) / 2. On a 1080px screen
            // dItemWidth is 360, so each gets (1080 - 360) / 2 = 360px, and positions 0 to 2
            // together fill the row. Position 1 shows a circle in the firstLine color, position 2
            // a dash in the dashLine color.
            if (i == tabPos1) {
                params = new LinearLayout.LayoutParams((int) (DisplayUtil.getScreenWidth(super.activity) - dItemWidth) / 2,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER;
                params.setMargins(0, margin, 0, margin);
                view = inflater.inflate(LayoutRes.item_securities_center_bottom_title, container, false);
                view.getLayoutParams().width = dItemWidth;
                TextView iconTextView = (TextView) view.findViewById(ViewIds.icon);
                iconTextView.setTextColor(SkinUtility.getColor(ThemeColor.firstLine));
                iconTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(super.activity, 14));
                iconTextView.setGravity(Gravity.CENTER);
                iconTextView.setText(getString(ResourceIds.Circle));
                TextView aTextView = (TextView) view.findViewById(ViewIds.text);
                aTextView.setGravity(Gravity.CENTER);
                DisplayUtil.fitTextWithColor(aTextView, cBottomTitles[i], dItemWidth, DisplayUtil.dpToPx(super.activity, 14),
                        SkinUtility.getColor(ThemeColor.normalText));
                dTitleLayout.addView(view, params);
            } else if (i == tabPos2) {
                params = new LinearLayout.LayoutParams((int) (DisplayUtil.getScreenWidth(super.activity) - dItemWidth) / 2,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER;
                params.setMargins(0, margin, 0, margin);

                view = inflater.inflate(LayoutRes.item_securities_center_bottom_title, container, false);
                view.getLayoutParams().width = dItemWidth;
                view.setPadding(0, 0, margin, 0);
                TextView iconTextView = (TextView) view.findViewById(ViewIds.icon);
                iconTextView.setTextColor(SkinUtility.getColor(ThemeColor.dashLine));
                iconTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(super.activity, 14));
                iconTextView.setGravity(Gravity.CENTER);
                iconTextView.setText(getString(ResourceIds.Dash));
                TextView aTextView = (TextView) view.findViewById(ViewIds.text);
                aTextView.setGravity(Gravity.CENTER);
                // The text width is dItemWidth minus 10dp, leaving space for the dash icon and the
                // 5dp right padding set just above.
                DisplayUtil.fitTextWithColor(aTextView, cBottomTitles[i], dItemWidth - DisplayUtil.dpToPx(super.activity, 10), DisplayUtil.dpToPx(super.activity, 14),
                        SkinUtility.getColor(ThemeColor.normalText));
                dTitleLayout.addView(view, params);
            } else {
                params = new LinearLayout.LayoutParams(dItemWidth,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER;
                params.setMargins(0, margin, 0, margin);
                titleTextView = new TextView(super.activity);
                titleTextView.setGravity(Gravity.CENTER);
                DisplayUtil.fitTextWithColor(titleTextView, cBottomTitles[i], dItemWidth, DisplayUtil.dpToPx(super.activity, 14),
                        SkinUtility.getColor(ThemeColor.normalText));
                dTitleLayout.addView(titleTextView, params);
            }
        }

        this.dListView = (ListView) rootView.findViewById(ViewIds.dlistview);
        dListView.setVisibility(View.INVISIBLE);
        dAdapter = new CTabAdapter();
        dAdapter.setData(null);
        // setItemSize also derives CTabAdapter's centerWidth from this width, so it must be called
        // before the list draws any row.
        dAdapter.setItemSize(dItemWidth, itemHeight);
        dListView.setAdapter(dAdapter);

        selectCTab(dTabIndex);
    }

    /**
     * Central dispatcher for view changes. The click handlers, dataCallback, the refresh methods
     * and onObserved only update fields and post a message, and this callback applies the result
     * on the handler's looper. Each handled code returns true; any other value reaches default and
     * returns false, leaving the message to the Handler's own handling.
     */
    private Handler.Callback handler_Callback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // tabIndex 0 shows the A layout, 1 shows the c_ layout that holds the B area, and
                // any other value shows the D layout. The other two layouts are set GONE so they
                // take no space.
                case msgTopTab: {
                    // Top Tab點擊切換A, B, C頁
                    if (tabIndex == 0) {
                        topTabA.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
                        topTabA.setTextColor(SkinUtility.getColor(ThemeColor.highlightText));
                        topTabB.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                        topTabB.setTextColor(SkinUtility.getColor(ThemeColor.normalText));
                        topTabC.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                        topTabC.setTextColor(SkinUtility.getColor(ThemeColor.normalText));

                        rootView.findViewById(ViewIds.a_main_layoyt).setVisibility(View.VISIBLE);
                        rootView.findViewById(ViewIds.c_main_layoyt).setVisibility(View.GONE);
                        rootView.findViewById(ViewIds.d_main_layoyt).setVisibility(View.GONE);

                    } else if (tabIndex == 1) {
                        topTabA.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                        topTabA.setTextColor(SkinUtility.getColor(ThemeColor.normalText));
                        topTabB.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
                        topTabB.setTextColor(SkinUtility.getColor(ThemeColor.highlightText));
                        topTabC.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                        topTabC.setTextColor(SkinUtility.getColor(ThemeColor.normalText));

                        rootView.findViewById(ViewIds.a_main_layoyt).setVisibility(View.GONE);
                        rootView.findViewById(ViewIds.c_main_layoyt).setVisibility(View.VISIBLE);
                        rootView.findViewById(ViewIds.d_main_layoyt).setVisibility(View.GONE);
                    } else {
                        topTabA.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                        topTabA.setTextColor(SkinUtility.getColor(ThemeColor.normalText));
                        topTabB.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                        topTabB.setTextColor(SkinUtility.getColor(ThemeColor.normalText));
                        topTabC.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
                        topTabC.setTextColor(SkinUtility.getColor(ThemeColor.highlightText));
                        rootView.findViewById(ViewIds.a_main_layoyt).setVisibility(View.GONE);
                        rootView.findViewById(ViewIds.c_main_layoyt).setVisibility(View.GONE);
                        rootView.findViewById(ViewIds.d_main_layoyt).setVisibility(View.VISIBLE);
                    }
                    return true;
                }
                case msgTouch: {
                    // Touch events are only acted on when this fragment is not the frame given by
                    // StockAppUtils for this configBundle. Such a fragment is hidden while a touch is
                    // down and shown again on release.
                    if (configBundle.getInt("PAGE ") != StockAppUtils.getFrameSize(configBundle)) { // 不是當前畫面
                        // The key and the compared value must match the strings in the dispatched
                        // dataBundle exactly, trailing spaces included. Any other value restores
                        // the root view to VISIBLE.
                        if (msg.getData().getString("TOUCH ").equals("TOUCH_DOWN ")) { // touch down
                            rootView.setVisibility(View.GONE);
                        } else { // touch up
                            rootView.setVisibility(View.VISIBLE);
                        }
                    }
                    return true;
                }
                // Highlights the button whose position equals aTabIndex and resets the other
                // three. Any value other than 0, 1 or 2 highlights the last button.
                case msgATab: {
                    if (aTabIndex == 0) {
                        aTabTwenty.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
                        aTabTwenty.setTextColor(SkinUtility.getColor(ThemeColor.highlightText));
                        aTabSixty.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                        aTabSixty.setTextColor(SkinUtility.getColor(ThemeColor.normalText));
                        aTabOneTwenty.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                        aTabOneTwenty.setTextColor(SkinUtility.getColor(ThemeColor.normalText));
                        aTabTwoForty.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                        aTabTwoForty.setTextColor(SkinUtility.getColor(ThemeColor.normalText));

                    } else if (aTabIndex == 1) {
                        aTabTwenty.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                        aTabTwenty.setTextColor(SkinUtility.getColor(ThemeColor.normalText));
                        aTabSixty.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
                        aTabSixty.setTextColor(SkinUtility.getColor(ThemeColor.highlightText));
                        aTabOneTwenty.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                        aTabOneTwenty.setTextColor(SkinUtility.getColor(ThemeColor.normalText));
                        aTabTwoForty.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                        aTabTwoForty.setTextColor(SkinUtility.getColor(ThemeColor.normalText));

                    } else if (aTabIndex == 2) {
                        aTabTwenty.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                        aTabTwenty.setTextColor(SkinUtility.getColor(ThemeColor.normalText));
                        aTabSixty.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                        aTabSixty.setTextColor(SkinUtility.getColor(ThemeColor.normalText));
                        aTabOneTwenty.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
                        aTabOneTwenty.setTextColor(SkinUtility.getColor(ThemeColor.highlightText));
                        aTabTwoForty.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                        aTabTwoForty.setTextColor(SkinUtility.getColor(ThemeColor.normalText));

                    } else {
                        aTabTwenty.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                        aTabTwenty.setTextColor(SkinUtility.getColor(ThemeColor.normalText));
                        aTabSixty.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                        aTabSixty.setTextColor(SkinUtility.getColor(ThemeColor.normalText));
                        aTabOneTwenty.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                        aTabOneTwenty.setTextColor(SkinUtility.getColor(ThemeColor.normalText));
                        aTabTwoForty.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
                        aTabTwoForty.setTextColor(SkinUtility.getColor(ThemeColor.highlightText));
                    }

                    // Medium mode limits both the list and the chart to periodValues[aTabIndex],
                    // so index 1 uses periodValues[1]. Simple mode always uses periodValues[0].
                    if (isMedium) {
                        if (aTabIndex == tabPos0) {
                            aAdapter.setDisplayCount(periodValues[tabPos0]);
                            aDiagram.setPeriod(periodValues[tabPos0]);


                        } else if (aTabIndex == tabPos1) {
                            aAdapter.setDisplayCount(periodValues[tabPos1]);
                            aDiagram.setPeriod(periodValues[tabPos1]);


                        } else if (aTabIndex == tabPos2) {
                            aAdapter.setDisplayCount(periodValues[tabPos2]);
                            aDiagram.setPeriod(periodValues[tabPos2]);


                        } else {
                            aAdapter.setDisplayCount(periodValues[tabPos3]);
                            aDiagram.setPeriod(periodValues[tabPos3]);

                        }
                    }else {
                        aAdapter.setDisplayCount(periodValues[tabPos0]);
                        aDiagram.setPeriod(periodValues[tabPos0]);
                    }

                    // setData recomputes the display count with the same rule, so the count chosen
                    // above is kept. notifyDataSetChanged then rebuilds the rows for the new
                    // count.
                    aAdapter.setData(securitiesData);
                    aAdapter.notifyDataSetChanged();

                    return true;
                }
                // Posted by dataCallback after a successful parse. It redraws the chart with the
                // new securitiesData at the current period and hands the same set to the list
                // adapter.
                case msgAData: {
                    // 成功更新A
                    if (isMedium) {
                        aDiagram.setData(securitiesData, periodValues[aTabIndex]);
                    } else {
                        aDiagram.setData(securitiesData, periodValues[tabPos0]);
                    }
                    aAdapter.setData(securitiesData);
                    aAdapter.notifyDataSetChanged();

                    return true;
                }
                case msgARefresh: {
                    // The Boolean comes from isListIcon in refreshATab. A message that carries no
                    // object is treated as list mode.
                    Boolean isList = null;
                    if ((isList = (Boolean) msg.obj) == null) {
                        isList = true;
                    }
                    // Titles are reapplied each time because medium mode shows only the second
                    // comma part of each title, while simple mode shows both parts.
                    updateATitles();
                    if (isMedium) {

                        // Chart-plus-list mode. The tab bar, chart, title row and list get the
                        // heights layoutChartHeights just computed, request a new layout, and are
                        // made visible again after refreshATab set them GONE.
                        if (isList) { // 顯示表格

                            aDiagram.setPeriod(periodValues[aTabIndex]);
                            aAdapter.setDisplayCount(periodValues[aTabIndex]);
                            aAdapter.notifyDataSetChanged();

                            rootView.findViewById(ViewIds.atab_layout).getLayoutParams().height = DisplayUtil.dpToPx(activity, tabHeight);
                            rootView.findViewById(ViewIds.atab_layout).requestLayout();
                            rootView.findViewById(ViewIds.atab_layout).postInvalidate();

                            aDiagramLayout.getLayoutParams().height = aChartHeight;
                            aDiagramLayout.requestLayout();
                            aDiagramLayout.postInvalidate();

                            aTitleLayout.getLayoutParams().height = aTitleHeight;
                            aTitleLayout.requestLayout();
                            aTitleLayout.postInvalidate();

                            aListView.getLayoutParams().height = aListHeight;
                            aListView.requestLayout();
                            aListView.postInvalidate();

                            rootView.findViewById(ViewIds.atab_layout).setVisibility(View.VISIBLE);
                            aDiagramLayout.setVisibility(View.VISIBLE);
                            aTitleLayout.setVisibility(View.VISIBLE);
                            aListView.setVisibility(View.VISIBLE);

                        } else {
                            // List-only mode. The tab bar and chart stay GONE, the list shows up
                            // to periodValues[3] rows, and it wraps its content under the title
                            // row.
                            aAdapter.setDisplayCount(periodValues[tabPos3]);
                            aAdapter.notifyDataSetChanged();

                            aTitleLayout.getLayoutParams().height = aTitleHeight;
                            aTitleLayout.requestLayout();
                            aTitleLayout.postInvalidate();

                            aListView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            aListView.requestLayout();
                            aListView.postInvalidate();

                            aTitleLayout.setVisibility(View.VISIBLE);
                            aListView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Simple mode shows only the chart at the first period. The tab bar, title
                        // row and list stay GONE from refreshATab.
                        aDiagram.setPeriod(periodValues[tabPos0]);
                        aDiagram.requestLayout();
                        aDiagram.postInvalidate();
                        aDiagramLayout.setVisibility(View.VISIBLE);

                    }
                    return true;
                }
                // Applies the same highlighting and period rule as msgATab to the B buttons,
                // bAdapter and bDiagram.
                case msgBTab: {
                    if (bTabIndex == 0) {
                        bTabTwenty.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
                        bTabTwenty.setTextColor(SkinUtility.getColor(ThemeColor.highlightText));
                        bTabSixty.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                        bTabSixty.setTextColor(SkinUtility.getColor(ThemeColor.normalText));
                        bTabOneTwenty.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                        bTabOneTwenty.setTextColor(SkinUtility.getColor(ThemeColor.normalText));
                        bTabTwoForty.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                        bTabTwoForty.setTextColor(SkinUtility.getColor(ThemeColor.normalText));

                    } else if (bTabIndex == 1) {
                        bTabTwenty.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                        bTabTwenty.setTextColor(SkinUtility.getColor(ThemeColor.normalText));
                        bTabSixty.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
                        bTabSixty.setTextColor(SkinUtility.getColor(ThemeColor.highlightText));
                        bTabOneTwenty.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                        bTabOneTwenty.setTextColor(SkinUtility.getColor(ThemeColor.normalText));
                        bTabTwoForty.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                        bTabTwoForty.setTextColor(SkinUtility.getColor(ThemeColor.normalText));

                    } else if (bTabIndex == 2) {
                        bTabTwenty.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                        bTabTwenty.setTextColor(SkinUtility.getColor(ThemeColor.normalText));
                        bTabSixty.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                        bTabSixty.setTextColor(SkinUtility.getColor(ThemeColor.normalText));
                        bTabOneTwenty.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
                        bTabOneTwenty.setTextColor(SkinUtility.getColor(ThemeColor.highlightText));
                        bTabTwoForty.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                        bTabTwoForty.setTextColor(SkinUtility.getColor(ThemeColor.normalText));

                    } else {
                        bTabTwenty.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                        bTabTwenty.setTextColor(SkinUtility.getColor(ThemeColor.normalText));
                        bTabSixty.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                        bTabSixty.setTextColor(SkinUtility.getColor(ThemeColor.normalText));
                        bTabOneTwenty.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                        bTabOneTwenty.setTextColor(SkinUtility.getColor(ThemeColor.normalText));
                        bTabTwoForty.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
                        bTabTwoForty.setTextColor(SkinUtility.getColor(ThemeColor.highlightText));
                    }

                    if (isMedium) {
                        if (bTabIndex == tabPos0) {
                            bAdapter.setDisplayCount(periodValues[tabPos0]);
                            bDiagram.setPeriod(periodValues[tabPos0]);
                        } else if (bTabIndex == tabPos1) {
                            bAdapter.setDisplayCount(periodValues[tabPos1]);
                            bDiagram.setPeriod(periodValues[tabPos1]);
                        } else if (bTabIndex == tabPos2) {
                            bAdapter.setDisplayCount(periodValues[tabPos2]);
                            bDiagram.setPeriod(periodValues[tabPos2]);
                        } else {
                            bAdapter.setDisplayCount(periodValues[tabPos3]);
                            bDiagram.setPeriod(periodValues[tabPos3]);
                        }
                    } else {
                        bAdapter.setDisplayCount(periodValues[tabPos0]);
                        bDiagram.setPeriod(periodValues[tabPos0]);
                    }

                    bAdapter.setData(securitiesData);
                    bAdapter.notifyDataSetChanged();

                    return true;
                }
                // B counterpart of msgAData, using setChartData on the offset chart.
                case msgBData: {
                    // 成功更新B
                    if (isMedium) {
                        bDiagram.setChartData(securitiesData, periodValues[bTabIndex]);
                    } else {
                        bDiagram.setChartData(securitiesData, periodValues[tabPos0]);
                    }

                    bAdapter.setData(securitiesData);
                    bAdapter.notifyDataSetChanged();
                    return true;
                }
                // B counterpart of msgARefresh. Titles and label styles are refreshed first, then
                // the Boolean from refreshBTab chooses the chart-plus-list or the list-only layout
                // in medium mode.
                case msgBRefresh: {
                    updateBTitles();


                    Boolean isList = null;
                    if ((isList = (Boolean) msg.obj) == null) {
                        isList = true;
                    }
                    if (isMedium) {
                        if (isList) { // 顯示表格
                            bDiagram.setPeriod(periodValues[bTabIndex]);
                            bAdapter.setDisplayCount(periodValues[bTabIndex]);
                            bAdapter.notifyDataSetChanged();

                            rootView.findViewById(ViewIds.ctab_layout).getLayoutParams().height = DisplayUtil.dpToPx(activity, tabHeight);
                            rootView.findViewById(ViewIds.ctab_layout).requestLayout();
                            rootView.findViewById(ViewIds.ctab_layout).postInvalidate();

                            bDiagramLayout.getLayoutParams().height = bChartHeight;
                            bDiagramLayout.requestLayout();
                            bDiagramLayout.postInvalidate();

                            bTitleLayout.getLayoutParams().height = bTitleHeight;
                            bTitleLayout.requestLayout();
                            bTitleLayout.postInvalidate();

                            bListView.getLayoutParams().height = bListHeight;
                            bListView.requestLayout();
                            bListView.postInvalidate();

                            rootView.findViewById(ViewIds.ctab_layout).setVisibility(View.VISIBLE);
                            bDiagramLayout.setVisibility(View.VISIBLE);
                            bTitleLayout.setVisibility(View.VISIBLE);
                            bListView.setVisibility(View.VISIBLE);

                        } else {
                            // List-only mode: at most periodValues[3] rows and a wrapped list
                            // height, with the tab bar and chart left GONE.
                            bAdapter.setDisplayCount(periodValues[tabPos3]);
                            bAdapter.notifyDataSetChanged();

                            bTitleLayout.getLayoutParams().height = bTitleHeight;
                            bTitleLayout.requestLayout();
                            bTitleLayout.postInvalidate();

                            bListView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            bListView.requestLayout();
                            bListView.postInvalidate();

                            bTitleLayout.setVisibility(View.VISIBLE);
                            bListView.setVisibility(View.VISIBLE);
                        }

                    } else {
                        // Simple mode: only the chart is shown, at the first period.
                        bDiagram.setPeriod(periodValues[tabPos0]);
                        bDiagram.requestLayout();
                        bDiagram.postInvalidate();
                        bDiagramLayout.setVisibility(View.VISIBLE);

                    }
                    return true;
                }
                // Applies the same highlighting and period rule as msgATab to the D buttons,
                // dAdapter and dDiagram.
                case msgDTab: {

                    if (dTabIndex == 0) {
                        dTabTwenty.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
                        dTabTwenty.setTextColor(SkinUtility.getColor(ThemeColor.highlightText));
                        dTabSixty.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                        dTabSixty.setTextColor(SkinUtility.getColor(ThemeColor.normalText));
                        dTabOneTwenty.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                        dTabOneTwenty.setTextColor(SkinUtility.getColor(ThemeColor.normalText));
                        dTabTwoForty.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                        dTabTwoForty.setTextColor(SkinUtility.getColor(ThemeColor.normalText));

                    } else if (dTabIndex == 1) {
                        dTabTwenty.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                        dTabTwenty.setTextColor(SkinUtility.getColor(ThemeColor.normalText));
                        dTabSixty.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
                        dTabSixty.setTextColor(SkinUtility.getColor(ThemeColor.highlightText));
                        dTabOneTwenty.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                        dTabOneTwenty.setTextColor(SkinUtility.getColor(ThemeColor.normalText));
                        dTabTwoForty.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                        dTabTwoForty.setTextColor(SkinUtility.getColor(ThemeColor.normalText));

                    } else if (dTabIndex == 2) {
                        dTabTwenty.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                        dTabTwenty.setTextColor(SkinUtility.getColor(ThemeColor.normalText));
                        dTabSixty.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                        dTabSixty.setTextColor(SkinUtility.getColor(ThemeColor.normalText));
                        dTabOneTwenty.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
                        dTabOneTwenty.setTextColor(SkinUtility.getColor(ThemeColor.highlightText));
                        dTabTwoForty.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                        dTabTwoForty.setTextColor(SkinUtility.getColor(ThemeColor.normalText));

                    } else {
                        dTabTwenty.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                        dTabTwenty.setTextColor(SkinUtility.getColor(ThemeColor.normalText));
                        dTabSixty.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                        dTabSixty.setTextColor(SkinUtility.getColor(ThemeColor.normalText));
                        dTabOneTwenty.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                        dTabOneTwenty.setTextColor(SkinUtility.getColor(ThemeColor.normalText));
                        dTabTwoForty.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
                        dTabTwoForty.setTextColor(SkinUtility.getColor(ThemeColor.highlightText));
                    }

                    if (isMedium) {
                        if (dTabIndex == tabPos0) {
                            dAdapter.setDisplayCount(periodValues[tabPos0]);
                            dDiagram.setPeriod(periodValues[tabPos0]);
                        } else if (dTabIndex == tabPos1) {
                            dAdapter.setDisplayCount(periodValues[tabPos1]);
                            dDiagram.setPeriod(periodValues[tabPos1]);
                        } else if (dTabIndex == tabPos2) {
                            dAdapter.setDisplayCount(periodValues[tabPos2]);
                            dDiagram.setPeriod(periodValues[tabPos2]);
                        } else {
                            dAdapter.setDisplayCount(periodValues[tabPos3]);
                            dDiagram.setPeriod(periodValues[tabPos3]);
                        }
                    }else {
                        dAdapter.setDisplayCount(periodValues[tabPos0]);
                        dDiagram.setPeriod(periodValues[tabPos0]);
                    }

                    dAdapter.setData(securitiesData);
                    dAdapter.notifyDataSetChanged();

                    return true;
                }
                // D counterpart of msgAData for the proportion chart.
                case msgDData: {

                    // 成功更新D
                    if (isMedium) {
                        dDiagram.setChartData(securitiesData, periodValues[dTabIndex]);
                    } else {
                        dDiagram.setChartData(securitiesData, periodValues[tabPos0]);
                    }


                    dAdapter.setData(securitiesData);
                    dAdapter.notifyDataSetChanged();

                    return true;
                }
                // D counterpart of msgBRefresh, with updateCTitles applied first.
                case msgDRefresh: {
                    updateCTitles();

                    Boolean isList = null;
                    if ((isList = (Boolean) msg.obj) == null) {
                        isList = true;
                    }

                    if (isMedium) {
                        if (isList) { // 顯示表格

                            dDiagram.setPeriod(periodValues[dTabIndex]);
                            dAdapter.setDisplayCount(periodValues[dTabIndex]);
                            dAdapter.notifyDataSetChanged();

                            rootView.findViewById(ViewIds.dtab_layout).getLayoutParams().height = DisplayUtil.dpToPx(activity, tabHeight);
                            rootView.findViewById(ViewIds.dtab_layout).requestLayout();
                            rootView.findViewById(ViewIds.dtab_layout).postInvalidate();

                            // The D area reuses the B heights, since layoutChartHeights computes
                            // one chart, title and list height for both areas.
                            dDiagramLayout.getLayoutParams().height = bChartHeight;
                            dDiagramLayout.requestLayout();
                            dDiagramLayout.postInvalidate();

                            dTitleLayout.getLayoutParams().height = bTitleHeight;
                            dTitleLayout.requestLayout();
                            dTitleLayout.postInvalidate();

                            dListView.getLayoutParams().height = bListHeight;
                            dListView.requestLayout();
                            dListView.postInvalidate();

                            rootView.findViewById(ViewIds.dtab_layout).setVisibility(View.VISIBLE);
                            dDiagramLayout.setVisibility(View.VISIBLE);
                            dTitleLayout.setVisibility(View.VISIBLE);
                            dListView.setVisibility(View.VISIBLE);

                        } else {
                            dAdapter.setDisplayCount(periodValues[tabPos3]);
                            dAdapter.notifyDataSetChanged();

                            dTitleLayout.getLayoutParams().height = bTitleHeight;
                            dTitleLayout.requestLayout();
                            dTitleLayout.postInvalidate();

                            dListView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            dListView.requestLayout();
                            dListView.postInvalidate();

                            dTitleLayout.setVisibility(View.VISIBLE);
                            dListView.setVisibility(View.VISIBLE);
                        }

                    } else {
                        dDiagram.setPeriod(periodValues[tabPos0]);
                        dDiagram.requestLayout();
                        dDiagram.postInvalidate();
                        dDiagramLayout.setVisibility(View.VISIBLE);

                    }
                    return true;
                }
                default:
                    break;
            }
            return false;
        }
    };

    /**
     * 處理 UI 更新的處理器。
     */
    private Handler          handler = new Handler(handler_Callback);

    /**
     * Gesture callbacks used only in composite mode, fed by the touch listeners set in
     * onCreateView. A double tap either reports to the parent fragment or broadcasts a window
     * change.
     */
    private class DoubleTapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {

            // Returning true on the first down lets the root view's touch listener consume the
            // gesture. The later events then reach the detector, so a double tap can be
            // recognized.
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {


            // With CommonInfo.stockIndex 3 the parent fragment is told through onActivityResult.
            // It uses request 100 with the Area value as result code when the Simple flag is set,
            // otherwise request 101 with 0. Any other stockIndex broadcasts
            // NOTIFICATION_WINDOW_CHANGE instead.
            if (CommonInfo.stockIndex == 3) {

                if (configBundle.getBoolean("Simple")) {
                    getParentFragment().onActivityResult(100,
                            configBundle.getInt("Area"), null);
                } else {
                    getParentFragment().onActivityResult(101, 0, null);
                }
            } else {
                String frame = configBundle.getString("FRAME");
                // Without a FRAME entry nothing is broadcast, but the tap is still reported as
                // handled.
                if (frame == null) {
                    return true;
                }
                Bundle bundle = new Bundle();
                bundle.putString("FRAME", frame);

                // The broadcast bundle carries only the FRAME value copied from this fragment's
                // configuration.
                app.events.SettingsStore.notifier.dispatch(EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE, bundle, null);
            }

            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {

            return true;
        }
    }

    /**
     * Releases functionHost and drops every queued handler message so none of them touches the
     * destroyed views. Observers are unregistered only in composite mode, matching where
     * onCreateView registers them.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        functionHost.release();
        handler.removeCallbacksAndMessages(null);
        if (isComposite) {
            app.events.SettingsStore.notifier.unregister(this, EnumSet.ObserverType.WINDOW_CHANGE);
            app.events.SettingsStore.notifier.unregister(this, EnumSet.ObserverType.WINDOW_TOUCH);
        }

    }

    /**
     * Reads the left and right A titles as comma-separated property values, so each needs at least
     * two parts. Medium mode passes an empty first title and only the second part. Simple mode
     * passes both parts, so a value "X,Y" becomes setLeftTitle("X", "Y").
     */
    private void updateATitles() {
        if (isMedium) {
            String[] str = super.layoutProperties.getProperty("SECURITIES_A_INDEX_LEFT_TITLE").split(",");
            aDiagram.setLeftTitle("", str[1]);
            str = super.layoutProperties.getProperty("SECURITIES_A_INDEX_RIGHT_TITLE").split(",");
            aDiagram.setRightTitle("", str[1]);
        } else {
            String[] str = super.layoutProperties.getProperty("SECURITIES_A_INDEX_LEFT_TITLE").split(",");
            aDiagram.setLeftTitle(str[0], str[1]);
            str = super.layoutProperties.getProperty("SECURITIES_A_INDEX_RIGHT_TITLE").split(",");
            aDiagram.setRightTitle(str[0], str[1]);

        }


    }

    /**
     * Applies the same title rule to the B chart, which also gets its label styles here. In both
     * modes the main label gets a fixed color and the side label gets the firstLine color, both at
     * 10dp.
     */
    private void updateBTitles() {
        String[] leftTitles = super.layoutProperties.getProperty("SECURITIES_B_INDEX_LEFT_TITLE").split(",");
        String[] rightTitles = super.layoutProperties.getProperty("SECURITIES_B_INDEX_RIGHT_TITLE").split(",");

        if (isMedium) {
            bDiagram.setLabelStyle(DisplayUtil.dpToPx(super.activity, 10),
                    0xff009e99);
            bDiagram.setSideLabelStyle(DisplayUtil.dpToPx(super.activity, 10),
                    SkinUtility.getColor(ThemeColor.firstLine));
            bDiagram.setLeftTitle("", leftTitles[1]);
            bDiagram.setRightTitle("", rightTitles[1]);
        } else {
            bDiagram.setLabelStyle(DisplayUtil.dpToPx(super.activity, 10),
                    0xff009e99);
            bDiagram.setSideLabelStyle(DisplayUtil.dpToPx(super.activity, 10),
                    SkinUtility.getColor(ThemeColor.firstLine));
            bDiagram.setLeftTitle(leftTitles[0], leftTitles[1]);
            bDiagram.setRightTitle(rightTitles[0], rightTitles[1]);

        }
    }

    /**
     * Only the left D title is split, and in medium mode only its second part is kept. The right
     * title property is passed whole as the first argument, with an empty second argument, in both
     * modes.
     */
    private void updateCTitles() {
        if (isMedium) {
            String[] str = super.layoutProperties.getProperty("SECURITIES_D_INDEX_LEFT_TITLE").split(",");
            dDiagram.setLeftTitle("", str[1]);

            String rightTitle = super.layoutProperties.getProperty("SECURITIES_D_INDEX_RIGHT_TITLE");
            dDiagram.setRightTitle(rightTitle, "");
        } else {
            String[] str = super.layoutProperties.getProperty("SECURITIES_D_INDEX_LEFT_TITLE").split(",");
            dDiagram.setLeftTitle(str[0], str[1]);

            String rightTitle = super.layoutProperties.getProperty("SECURITIES_D_INDEX_RIGHT_TITLE");
            dDiagram.setRightTitle(rightTitle, "");
        }
    }

    /**
     * 伺服器回應回呼。
     */
    private Listener dataCallback = new Listener() {
        // Runs when the server answers the query from requestData. Only a response with resultCode
        // and errorCode both 0 is parsed. The parsed set replaces securitiesData, and three Data
        // messages redraw the A, B and D areas one after another on the handler's looper. Any
        // other response shows its message as a toast and leaves the previous data on screen.
        @Override
        public void onMessage(TelegramResponse response) {
            if (response.resultCode == 0
                    && response.errorCode == 0) {
                securitiesData = ParserTelegram
                        .parseIndicatorSet(response.content);
                handler.sendEmptyMessage(msgAData);
                handler.sendEmptyMessage(msgBData);
                handler.sendEmptyMessage(msgDData);
            } else {
                ToastUtil.show(activity, response.message);
            }
        }

        // A dropped connection shows the configured timeout text and leaves the current data
        // unchanged.
        @Override
        public void onDisconnect() {
            ToastUtil.show(activity,
                    layoutProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
        }
    };

    /**
     * Left empty: this screen receives its data through dataCallback instead.
     */
    @Override
    protected void onDataReceived(Record response) {

    }

    // 重新整理 A 區
    private void refreshATab(boolean mediumMode){
        // Everything in the area is hidden first, so the msgARefresh branch only has to show the
        // parts its mode needs and the rest stays GONE.
        rootView.findViewById(ViewIds.atab_layout).setVisibility(View.GONE);
        aDiagramLayout.setVisibility(View.GONE);
        aTitleLayout.setVisibility(View.GONE);
        aListView.setVisibility(View.GONE);

        listSwitchIcon.setVisibility(View.GONE);
        // The label follows the mode passed in; every caller passes the current isMedium.
        aDiagram.setLabel(AfterMarketSecuritiesStock.typeCodes[0], mediumMode);

        // Heights are recomputed before the message is posted, so the handler sizes the views with
        // values taken from the current root height.
        layoutChartHeights(mediumMode);

        Message message = Message.obtain();
        // isListIcon is boxed into the message, and msgARefresh reads it back as the list/chart
        // choice.
        message.obj = isListIcon;
        message.what = msgARefresh;
        handler.sendMessage(message);
    }

    // 重新整理 B 區
    private void refreshBTab(boolean mediumMode){
        // Same sequence as refreshATab for the B views in the c_ layout, ending with msgBRefresh.
        rootView.findViewById(ViewIds.ctab_layout).setVisibility(View.GONE);
        bDiagramLayout.setVisibility(View.GONE);
        bTitleLayout.setVisibility(View.GONE);
        bListView.setVisibility(View.GONE);

        listSwitchIcon.setVisibility(View.GONE);
        bDiagram.setPriceType(AfterMarketSecuritiesStock.typeCodes[1], mediumMode);

        layoutChartHeights(mediumMode);

        Message message = Message.obtain();
        message.obj = isListIcon;
        message.what = msgBRefresh;
        handler.sendMessage(message);
    }

    // 重新整理 D 區
    private void refreshCTab(boolean mediumMode){
        // Same sequence for the D views, ending with msgDRefresh.
        rootView.findViewById(ViewIds.dtab_layout).setVisibility(View.GONE);
        dDiagramLayout.setVisibility(View.GONE);
        dTitleLayout.setVisibility(View.GONE);
        dListView.setVisibility(View.GONE);

        listSwitchIcon.setVisibility(View.GONE);
        dDiagram.setPriceType(AfterMarketSecuritiesStock.typeCodes[3], mediumMode);

        layoutChartHeights(mediumMode);

        Message message = Message.obtain();
        message.obj = isListIcon;
        message.what = msgDRefresh;
        handler.sendMessage(message);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData must run first. In composite mode with CommonInfo.stockIndex 3, the Medium or
        // Simple flag then overrides isMedium, which onCreateView and every refresh read. Medium
        // reports request 1 with the FunctionCode extra to the parent. Simple reports request 111
        // with Area as result code. With neither flag, isMedium stays false.
        initData(savedInstanceState);
        if (isComposite) {

            if (CommonInfo.stockIndex == 3) {
                if ((configBundle.getBoolean("Medium"))) {
                    isMedium = true;
                    final Intent intent = new Intent();
                    intent.putExtra("FunctionCode",
                            super.configBundle.getString("FunctionCode"));
                    getParentFragment().onActivityResult(1, 0, intent);
                } else if ((configBundle.getBoolean("Simple"))) {
                    isMedium = false;
                    final Intent intent = new Intent();
                    intent.putExtra("FunctionCode",
                            super.configBundle.getString("FunctionCode"));
                    getParentFragment().onActivityResult(
                            111,
                            super.configBundle.getInt("Area"), intent);
                }
            }

        }
    }

    /** Reads the settings and texts the page needs (fresh, or restored from the saved state); onCreate calls it. */
    private void initData(Bundle bundle) {
        // Both property sets are loaded before either branch, since the restore branch still reads
        // the sub-tab titles from layoutProperties.
        super.layoutProperties = AppConfigHelper.getMessages(super.activity);
        super.stringProperties = AppConfigHelper.getConfig(super.activity);

        // A fresh start reads the texts from the properties and the four saved tab indexes from
        // SettingsStore, each defaulting to 0.
        if (bundle == null) {
            // 取得儲存資料
            SettingsStore object = new SettingsStore(super.activity);
            object.open();

            // The top titles must split into at least three parts, because onCreateView reads
            // indexes 0 to 2.
            titleNames = super.layoutProperties.getProperty("SECURITIES_INDEX_TITLE_NAMES")
                    .split(",");
            titleCodes = super.layoutProperties.getProperty("SECURITIES_INDEX_TITLE_CODES")
                    .split(",");
            topTabTextSize = DisplayUtil.dpToPx(super.activity, smallTextSize);

            tabIndex = object.getInt(PrefKeys.STOCK_TAB_INDEX, 0);

            isListIcon = true;
            idCode = "";


            isMedium = false;

            subTopTitleNames = super.layoutProperties.getProperty(
                    "SECURITIES_SUB_TOP_TITLE_NAMES").split(",");
            subTopTitleCodes = super.layoutProperties.getProperty(
                    "SECURITIES_SUB_TOP_TITLE_CODES").split(",");
            tabTextSize = DisplayUtil.dpToPx(super.activity, textSize);
            itemHeight = DisplayUtil.dpToPx(super.activity, columnHeight);

            aTabIndex = object.getInt(PrefKeys.A_TAB_INDEX, 0);

            aBottomTitles = super.layoutProperties.getProperty(
                    "SECURITIES_INDEX_A_SUB_BOTTOM_TITLE_NAMES").split(",");
            // Column widths are fractions of the screen width: on a 1080px screen A gets 216, B
            // 270 and D 360 pixels.
            aItemWidth = (int) (DisplayUtil.getScreenWidth(super.activity) / 5f);
            // Leaves room for three 14dp text lines plus 10dp. At density 3 that is 3 * 42 + 30 =
            // 156px, which layoutChartHeights subtracts from the A area.
            aTitleHeight = DisplayUtil.dpToPx(super.activity, textSize)
                    * 3 + DisplayUtil.dpToPx(super.activity, 10);


            bTabIndex = object.getInt(PrefKeys.B_TAB_INDEX, 0);

            bBottomTitles = super.layoutProperties.getProperty(
                    "SECURITIES_INDEX_B_SUB_BOTTOM_TITLE_NAMES").split(",");
            bItemWidth = (int) (DisplayUtil.getScreenWidth(super.activity) / 4f);

            dTabIndex = object.getInt(PrefKeys.D_TAB_INDEX, 0);

            cBottomTitles = super.layoutProperties.getProperty(
                    "SECURITIES_INDEX_C_SUB_BOTTOM_TITLE_NAMES").split(",");
            dItemWidth = (int) (DisplayUtil.getScreenWidth(super.activity) / 3f);

        } else {
            // Restore path. The keys must match onSaveInstanceState exactly as spelled there, with
            // the B values stored under c keys and the D values under d keys.
            titleNames = bundle.getStringArray("titlteNames");
            titleCodes = bundle.getStringArray("titleCodes");
            topTabTextSize = bundle.getInt("topTabTextSize");
            tabIndex = bundle.getInt("tabIndex");
            isListIcon = bundle.getBoolean("isListIcon");
            idCode = bundle.getString("idCode");

            aTabIndex = bundle.getInt("atabIndex");
            aItemWidth = bundle.getInt("aitemWidth");
            aBottomTitles = bundle.getStringArray("abottomTitle");
            aTitleHeight = bundle.getInt("abottomTitleHeight");

            bTabIndex = bundle.getInt("ctabIndex");
            bItemWidth = bundle.getInt("citemWidth");
            bBottomTitles = bundle.getStringArray("cbottomTitle");

            dTabIndex = bundle.getInt("dtabIndex");
            dItemWidth = bundle.getInt("ditemWidth");
            cBottomTitles = bundle.getStringArray("dbottomTitle");

            // These values are not in the saved bundle, so they are rebuilt from the properties
            // and the current density.
            subTopTitleNames = super.layoutProperties.getProperty(
                    "SECURITIES_SUB_TOP_TITLE_NAMES").split(",");
            subTopTitleCodes = super.layoutProperties.getProperty(
                    "SECURITIES_SUB_TOP_TITLE_CODES").split(",");
            tabTextSize = DisplayUtil.dpToPx(super.activity, textSize);
            itemHeight = DisplayUtil.dpToPx(super.activity, columnHeight);
        }
    }

    /**
     * Inflates the layout, builds the top tabs and the list/chart toggle, restores the saved page,
     * then sets up the three areas. Sizes that depend on the root height are applied by a one-shot
     * global layout listener. In composite mode it also registers for window events and routes
     * touches to the double-tap detector.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        shouldRegister = true;
        super.onCreateView(inflater, container, savedInstanceState);
        // 載版面
        this.rootView = inflater.inflate(
                LayoutRes.fragment_securities_index_layout, container, false);
        this.rootView.setBackgroundColor(SkinUtility.getColor(ThemeColor.headerBackground));
        rootView.findViewById(ViewIds.tab_layout).getLayoutParams().height = DisplayUtil
                .dpToPx(super.activity, tabHeight);
        rootView.findViewById(ViewIds.tab_layout).setBackgroundColor(SkinUtility.getColor(ThemeColor.headerBackground));


        this.topTabA = (DratetoButton) rootView.findViewById(ViewIds.tab_a);
        // The id equals the page index so a click can be compared with tabIndex; a click on the
        // current page does nothing.
        topTabA.setId(0);
        topTabA.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
        DisplayUtil.fitTextWithColor(topTabA, titleNames[0],
                (int) (DisplayUtil.getScreenWidth(super.activity) / 3f),
                topTabTextSize, SkinUtility.getColor(ThemeColor.normalText));
        topTabA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tabIndex != v.getId()) {
                    selectTopTab(0);
                }
            }
        });

        this.topTabB = (DratetoButton) rootView.findViewById(ViewIds.tab_b);
        topTabB.setId(1);
        topTabB.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
        DisplayUtil.fitTextWithColor(topTabB, titleNames[1],
                (int) (DisplayUtil.getScreenWidth(super.activity) / 3f),
                topTabTextSize, SkinUtility.getColor(ThemeColor.normalText));
        topTabB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tabIndex != v.getId()) {
                    selectTopTab(1);
                }
            }
        });

        this.topTabC = (DratetoButton) rootView.findViewById(ViewIds.tab_c);
        topTabC.setId(2);
        topTabC.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
        DisplayUtil.fitTextWithColor(topTabC, titleNames[2],
                (int) (DisplayUtil.getScreenWidth(super.activity) / 3f),
                topTabTextSize, SkinUtility.getColor(ThemeColor.normalText));
        topTabC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tabIndex != v.getId()) {
                    selectTopTab(2);
                }
            }
        });

        // 載入切換圖片/清單按鈕的資源
        this.listSwitchIcon = (ImageView) rootView.findViewById(ViewIds.icon_diagram_list_switch);
        // The toggle appears only in medium mode. layoutChartHeights sets its visibility again on
        // every refresh.
        if (isMedium) {
            listSwitchIcon.setVisibility(View.VISIBLE);
        } else {
            listSwitchIcon.setVisibility(View.GONE);
        }
        listSwitchIcon.getLayoutParams().width = DisplayUtil.dpToPx(super.activity, 30);
        listSwitchIcon.getLayoutParams().height = DisplayUtil.dpToPx(super.activity, 30);
        if (isListIcon) {
            listSwitchIcon.setImageResource(DrawableRes.icon_list);
        } else {
            listSwitchIcon.setImageResource(DrawableRes.icon_diagram);
        }
        listSwitchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isListIcon is flipped on the click; the icon and all three areas are then
                // updated in a posted runnable, where each refresh hides its area and posts its
                // Refresh message.
                isListIcon = !isListIcon;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isListIcon) {
                            listSwitchIcon.setImageResource(DrawableRes.icon_list);
                        } else {
                            listSwitchIcon.setImageResource(DrawableRes.icon_diagram);
                        }

                        refreshATab(isMedium);
                        refreshBTab(isMedium);
                        refreshCTab(isMedium);
                    }
                });
            }
        });

        // Restores the last page and saves it again. The posted msgTopTab runs after onCreateView
        // returns, when the top buttons already exist.
        setTopTab(tabIndex, false);

        // The setups run after the top buttons and the toggle exist, since the refresh methods and
        // the handler use them.
        setupATab(inflater, container);
        setupBTab(inflater, container);
        setupCTab(inflater, container);


        // The first layout pass is the earliest point where rootView.getHeight() reflects the
        // screen. The listener removes itself, so later layouts, including those the refreshes
        // request, do not trigger it again.
        rootView.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        rootView.getViewTreeObserver()
                                .removeOnGlobalLayoutListener(this);

                        refreshATab(isMedium);
                        refreshBTab(isMedium);
                        refreshCTab(isMedium);
                    }
                });


        if (isComposite) {
            // afterStatus starts from the configuration and is replaced by AFTER_STATUS on each
            // WINDOW_CHANGE.
            afterStatus = configBundle.getInt("STATUS", 0);

            app.events.SettingsStore.notifier.register(this, EnumSet.ObserverType.WINDOW_CHANGE);
            app.events.SettingsStore.notifier.register(this, EnumSet.ObserverType.WINDOW_TOUCH);
            this.gestureDetector = new GestureDetector(activity, new DoubleTapListener());
            // The root view's listener returns the detector's result, so it consumes the gestures
            // the detector handles, starting with every down event.
            this.rootView.setOnTouchListener(new View.OnTouchListener() {
                                                 @Override
                                                 public boolean onTouch(View v, MotionEvent event) {
                                                     return gestureDetector.onTouchEvent(event);
                                                 }
                                             }
            );
            // The list listeners feed the detector but return false, so each ListView still
            // scrolls and handles its own touches.
            aListView.setOnTouchListener(
                    new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            gestureDetector.onTouchEvent(event);
                            return false;
                        }
                    }
            );
            bListView.setOnTouchListener(
                    new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            gestureDetector.onTouchEvent(event);
                            return false;
                        }
                    }
            );
            dListView.setOnTouchListener(
                    new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            gestureDetector.onTouchEvent(event);
                            return false;
                        }
                    }
            );

        }

        return rootView;
    }

    /**
     * Wraps the code in a plain-text query and sends it with dataCallback as the listener. The
     * send call's result code goes to the base class handleResultCode, and the response arrives
     * later through dataCallback.
     */
    private void requestData(String str) {
        handleResultCode(PublishTelegram.getInstance().sendRdxGetQuery(
                QueryBuilder.getInstance().plainText(str), dataCallback));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the view state that initData's restore branch reads back. isMedium, securitiesData
        // and the computed heights are not put in the bundle.
        super.onSaveInstanceState(outState);
        outState.putStringArray("titlteNames", titleNames);
        outState.putStringArray("titleCodes", titleCodes);
        outState.putInt("topTabTextSize", topTabTextSize);
        outState.putInt("tabIndex", tabIndex);
        outState.putBoolean("isListIcon", isListIcon);
        outState.putString("idCode", idCode);

        outState.putInt("atabIndex", aTabIndex);
        outState.putInt("aitemWidth", aItemWidth);
        outState.putStringArray("abottomTitle", aBottomTitles);
        outState.putInt("abottomTitleHeight", aTitleHeight);

        outState.putInt("ctabIndex", bTabIndex);
        outState.putInt("citemWidth", bItemWidth);
        outState.putStringArray("cbottomTitle", bBottomTitles);

        outState.putInt("dtabIndex", dTabIndex);
        outState.putInt("ditemWidth", dItemWidth);
        outState.putStringArray("dbottomTitle", cBottomTitles);
    }

    /**
     * Any observed event resets isListIcon to true and re-lays out all three areas. WINDOW_CHANGE
     * then stores the AFTER_STATUS value, and WINDOW_TOUCH forwards its data bundle to msgTouch,
     * which hides or shows the root view. The configBundle parameter shadows the field of the same
     * name.
     */
    @Override
    public void onObserved(EnumSet.ObserverType e, Bundle configBundle,
                                Bundle dataBundle) {
        isListIcon = true;
        refreshATab(isMedium);
        refreshBTab(isMedium);
        refreshCTab(isMedium);

        if (e == EnumSet.ObserverType.WINDOW_CHANGE) {
            afterStatus = configBundle.getInt("AFTER_STATUS");
        } else if (e == EnumSet.ObserverType.WINDOW_TOUCH) {
            Message msg = new Message();
            msg.what = msgTouch;
            msg.setData(dataBundle);
            handler.sendMessage(msg);
        }
    }

    /**
     * Click path for the top tabs; setTopTab saves the index and posts msgTopTab.
     */
    private void selectTopTab(int index) {
        setTopTab(index, true);
    }


    /**
     * Stores the new index in the field and in SettingsStore before posting msgATab. The handler
     * therefore reads the new value, and initData restores it on the next fresh start.
     */
    private void selectATab(int index){
        SettingsStore back = new SettingsStore(super.activity);
        back.open();
        aTabIndex = index;
        back.putInt(PrefKeys.A_TAB_INDEX, index);

        Message message = Message.obtain();
        message.what = msgATab;
        handler.sendMessage(message);
    }

    /**
     * B counterpart of selectATab, saved under B_TAB_INDEX and followed by msgBTab.
     */
    private void selectBTab(int index){
        SettingsStore back = new SettingsStore(super.activity);
        back.open();
        bTabIndex = index;
        back.putInt(PrefKeys.B_TAB_INDEX, index);

        Message message = Message.obtain();
        message.what = msgBTab;
        handler.sendMessage(message);
    }

    /**
     * D counterpart of selectATab, saved under D_TAB_INDEX and followed by msgDTab.
     */
    private void selectCTab(int index){
        SettingsStore back = new SettingsStore(super.activity);
        back.open();
        dTabIndex = index;
        back.putInt(PrefKeys.D_TAB_INDEX, index);

        Message message = Message.obtain();
        message.what = msgDTab;
        handler.sendMessage(message);
    }

    /**
     * Persists the page index under STOCK_TAB_INDEX and posts msgTopTab carrying isHideOtherTab;
     * the handler chooses the page from tabIndex.
     */
    private void setTopTab(int index, boolean isHideOtherTab) {
        SettingsStore back = new SettingsStore(super.activity);
        back.open();
        tabIndex = index;
        back.putInt(PrefKeys.STOCK_TAB_INDEX, index);
        Message msg = Message.obtain();
        msg.what = msgTopTab;
        msg.obj = isHideOtherTab;
        handler.sendMessage(msg);
    }

    /**
     * Splits the root height among an area's parts after subtracting a fixed 24dp bar and the tab
     * bar. Medium mode also subtracts the title row and halves the rest, with the list taking any
     * odd pixel. Simple mode gives the whole remainder to the chart and 0 to the list. At density
     * 3 with a 1800px root, medium B gives 1800 - 72 - 90 - 90 = 1548, split 774 and 774, and
     * medium A gives 1482, split 741 and 741; simple mode gives both charts 1638.
     */
    private void layoutChartHeights(boolean mediumMode) {

        int msgBarHeight = DisplayUtil.dpToPx(super.activity, 24);
        if (mediumMode) {
            bTitleHeight = DisplayUtil.dpToPx(super.activity, titleHeight);
            availableHeight = rootView.getHeight() - msgBarHeight - DisplayUtil.dpToPx(super.activity, tabHeight)
                    - bTitleHeight;
            bChartHeight = (availableHeight/2);
            bListHeight = (availableHeight - bChartHeight);

            aChartFullHeight = rootView.getHeight() - msgBarHeight - DisplayUtil.dpToPx(super.activity, tabHeight)
                    - aTitleHeight;
            aChartHeight = (aChartFullHeight/2);
            aListHeight = (aChartFullHeight - aChartHeight);

            listSwitchIcon.setVisibility(View.VISIBLE);

        } else {
            bTitleHeight = 0;
            bChartHeight = availableHeight = rootView.getHeight() - msgBarHeight - DisplayUtil.dpToPx(super.activity, tabHeight)
                    - bTitleHeight;
            bListHeight = (0);

            aChartHeight = aChartFullHeight = rootView.getHeight() - msgBarHeight - DisplayUtil.dpToPx(super.activity, tabHeight);
            aListHeight = (0);

            listSwitchIcon.setVisibility(View.GONE);
        }

    }

    @Override
    public void showLoading() {
        // Loading means sending a data request with a fixed query code. The response fills all
        // three areas through dataCallback.
        requestData("A00");
    }

    @Override
    public void showItem(STKItem item) {
        // Keeps the item's code, storing an empty string when the item has none.
        if (item.code != null) {
            idCode = item.code;
        } else {
            idCode = "";
        }
    }

    /**
     * Rows of the A list, each showing one IndicatorPoint's label and four values. displayCount
     * caps the rows at the selected period.
     */
    private class ATabAdapter extends BaseAdapter {
        private IndicatorSet securitiesData;
        private int bottomTitleHeight;
        private final String codeA = "A00";
        private final String codeB = "B00";
        private String currentCode = codeA;
        private int displayCount = 20;

        /**
         * Besides storing the set, it re-derives displayCount from the outer isMedium and
         * aTabIndex, so every data update also resets the row limit to the selected tab's period.
         */
        public void setData(IndicatorSet securitiesData) {
            this.securitiesData = securitiesData;
            if (isMedium) {
                if (aTabIndex == tabPos0) {
                    setDisplayCount(periodValues[tabPos0]);
                } else if (aTabIndex == tabPos1) {
                    setDisplayCount(periodValues[tabPos1]);
                } else if (aTabIndex == tabPos2) {
                    setDisplayCount(periodValues[tabPos2]);
                } else {
                    setDisplayCount(periodValues[tabPos3]);
                }
            }else {
                setDisplayCount(periodValues[tabPos0]);
            }

        }

        public void setBottomTitleHeight(int bottomTitleHeight) {
            this.bottomTitleHeight = bottomTitleHeight;
        }

        public void setDisplayCount(int displayCount) {
            this.displayCount = displayCount;
        }

        /**
         * Returns 0 without data, otherwise the smaller of displayCount and the point count. A
         * displayCount of 60 with 45 points gives 45; a displayCount of 20 with 45 points gives
         * 20.
         */
        @Override
        public int getCount() {
            if (securitiesData == null || securitiesData.points == null) {
                return 0;
            } else if (displayCount >= securitiesData.points.size()) {
                return securitiesData.points.size();
            } else {
                return displayCount;
            }
        }

        @Override
        public Object getItem(int position) {
            // Called only for positions below getCount, which already guarantees that the set and
            // its points exist.
            return securitiesData.points.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ATabHolder holder = null;
            View view = null;

            // A new row view is styled once and its TextViews are cached in a holder on the tag. A
            // recycled view reuses that holder.
            if (convertView == null) {
                holder = new ATabHolder();
                view = activity.getLayoutInflater().inflate(
                        LayoutRes.item_securities_left_layout, parent, false);
                view.setBackgroundColor(SkinUtility.getColor(ThemeColor.contentBackground));

                holder.date = (TextView) view.findViewById(ViewIds.date);
                holder.date.setTextColor(SkinUtility.getColor(ThemeColor.highlightText));
                holder.date.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        DisplayUtil.dpToPx(activity,
                                textSize));

                holder.leftUp = (TextView) view.findViewById(ViewIds.left_up);
                holder.leftUp.setTextColor(SkinUtility.getColor(ThemeColor.highlightText));
                holder.leftUp.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        DisplayUtil.dpToPx(activity,
                                textSize));

                holder.leftDown = (TextView) view.findViewById(ViewIds.left_down);
                holder.leftDown.setTextColor(SkinUtility.getColor(ThemeColor.highlightText));
                holder.leftDown.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        DisplayUtil.dpToPx(activity,
                                textSize));

                holder.rightUp = (TextView) view.findViewById(ViewIds.right_up);
                holder.rightUp.setTextColor(SkinUtility.getColor(ThemeColor.highlightText));
                holder.rightUp.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        DisplayUtil.dpToPx(activity,
                                textSize));

                holder.rightDown = (TextView) view.findViewById(ViewIds.right_down);
                holder.rightDown.setTextColor(SkinUtility.getColor(ThemeColor.highlightText));
                holder.rightDown.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        DisplayUtil.dpToPx(activity,
                                textSize));

                view.setTag(holder);
            } else {
                holder = (ATabHolder) convertView.getTag();
                view = convertView;
            }

            // Every field is rewritten for the current position, because a recycled row still
            // holds the texts of the row it showed before.
            holder.date.setText("");
            holder.leftUp.setText("");
            holder.leftDown.setText("");
            holder.rightUp.setText("");
            holder.rightDown.setText("");
            holder.date.setText(((IndicatorPoint) getItem(position)).label);
            holder.leftUp.setText(((IndicatorPoint) getItem(position)).leftUp);
            holder.leftDown.setText(((IndicatorPoint) getItem(position)).leftDown);
            holder.rightUp.setText(((IndicatorPoint) getItem(position)).rightUp);
            holder.rightDown.setText(((IndicatorPoint) getItem(position)).rightDown);

            return view;
        }
    }

    /**
     * Cached views of one A row, stored as the row's tag.
     */
    private class ATabHolder {
        TextView date;
        TextView leftUp;
        TextView leftDown;
        TextView rightUp;
        TextView rightDown;
    }

    /**
     * Rows of the B list: a centered label column and three right-aligned offset columns, each
     * itemWidth wide so they line up with the B title row.
     */
    private class BTabAdapter extends BaseAdapter {
        private IndicatorSet securitiesData;
        private int itemWidth;
        private int itemHeight;
        private final String codeA = "A00";
        private final String codeB = "B00";
        private String currentCode = codeA;
        private int displayCount = 20;

        BTabAdapter() {

        }

        public void setData(IndicatorSet securitiesData) {
            this.securitiesData = securitiesData;
            if (isMedium) {
                if (bTabIndex == tabPos0) {
                    setDisplayCount(periodValues[tabPos0]);
                } else if (bTabIndex == tabPos1) {
                    setDisplayCount(periodValues[tabPos1]);
                } else if (bTabIndex == tabPos2) {
                    setDisplayCount(periodValues[tabPos2]);
                } else {
                    setDisplayCount(periodValues[tabPos3]);
                }
            }else {
                setDisplayCount(periodValues[tabPos0]);
            }
        }

        /**
         * Must be called before any row is inflated, because the sizes are applied only when a new
         * row view is created.
         */
        public void setItemSize(int itemWidth, int itemHeight) {
            this.itemWidth = itemWidth;
            this.itemHeight = itemHeight;
        }

        public void setDisplayCount(int displayCount) {
            this.displayCount = displayCount;
        }

        /**
         * Same capping rule as the A list: 0 without data, otherwise the smaller of displayCount
         * and the point count.
         */
        @Override
        public int getCount() {
            if (securitiesData == null || securitiesData.points == null) {
                return 0;
            } else if (displayCount >= securitiesData.points.size()) {
                return securitiesData.points.size();
            } else {
                return displayCount;
            }
        }

        @Override
        public Object getItem(int position) {
            return securitiesData.points.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BTabHolder holder = null;
            View view = null;
            if (convertView == null) {
                holder = new BTabHolder();

                view = activity.getLayoutInflater().inflate(
                        LayoutRes.item_securities_center_layout, parent, false);
                view.setBackgroundColor(SkinUtility.getColor(ThemeColor.contentBackground));
                view.getLayoutParams().height = itemHeight;

                holder.date = (TextView) view.findViewById(ViewIds.date);
                holder.date.setTextColor(SkinUtility.getColor(ThemeColor.highlightText));
                holder.date.getLayoutParams().width = itemWidth;
                holder.date.getLayoutParams().height = itemHeight;
                holder.date.setGravity(Gravity.CENTER);

                holder.left = (TextView) view.findViewById(ViewIds.left);
                holder.left.setTextColor(SkinUtility.getColor(ThemeColor.highlightText));
                holder.left.getLayoutParams().width = itemWidth;
                holder.left.getLayoutParams().height = itemHeight;
                holder.left.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

                holder.center = (TextView) view.findViewById(ViewIds.center);
                holder.center.setTextColor(SkinUtility.getColor(ThemeColor.highlightText));
                holder.center.getLayoutParams().width = itemWidth;
                holder.center.getLayoutParams().height = itemHeight;
                holder.center.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

                holder.right = (TextView) view.findViewById(ViewIds.right);
                holder.right.setTextColor(SkinUtility.getColor(ThemeColor.highlightText));
                holder.right.getLayoutParams().width = itemWidth;
                holder.right.getLayoutParams().height = itemHeight;
                holder.right.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

                view.setTag(holder);
            } else {
                holder = (BTabHolder) convertView.getTag();
                view = convertView;
            }

            holder.date.setText("");
            holder.left.setText("");
            holder.center.setText("");
            holder.right.setText("");
            DisplayUtil
                    .fitText(holder.date,
                            ((IndicatorPoint) getItem(position)).label,
                            itemWidth,
                            DisplayUtil.dpToPx(
                                    activity, textSize));

            DisplayUtil
                    .fitText(holder.left,
                            ((IndicatorPoint) getItem(position)).offsetLeft,
                            itemWidth,
                            DisplayUtil.dpToPx(
                                    activity, textSize));
            DisplayUtil.fitText(
                    holder.center,
                    ((IndicatorPoint) getItem(position)).offsetCenter,
                    itemWidth,
                    DisplayUtil.dpToPx(
                            activity, textSize));
            // The right column appends the percent suffix from the properties to the offsetRight
            // text.
            DisplayUtil
                    .fitText(holder.right,
                            ((IndicatorPoint) getItem(position)).offsetRight
                                    + layoutProperties
                                    .getProperty("SECURITIES_STOCK_RIGHT_BOTTOM_PERCENT"),
                            itemWidth,
                            DisplayUtil.dpToPx(
                                    activity, textSize));

            return view;
        }
    }

    /**
     * Cached views of one B row, stored as the row's tag.
     */
    private class BTabHolder {
        TextView date;
        TextView left;
        TextView center;
        TextView right;
    }

    /**
     * Rows of the D list: a label column of the D item width and two right-aligned proportion
     * columns sharing the remaining width.
     */
    private class CTabAdapter extends BaseAdapter {
        private IndicatorSet securitiesData;
        private int itemWidth;
        private int itemHeight;
        private int centerWidth;
        private final String codeA = "A00";
        private final String codeB = "B00";
        private String currentCode = codeA;
        private int displayCount = 20;

        public void setData(IndicatorSet securitiesData) {
            this.securitiesData = securitiesData;
            if (isMedium) {
                if (dTabIndex == tabPos0) {
                    setDisplayCount(periodValues[tabPos0]);
                } else if (dTabIndex == tabPos1) {
                    setDisplayCount(periodValues[tabPos1]);
                } else if (dTabIndex == tabPos2) {
                    setDisplayCount(periodValues[tabPos2]);
                } else {
                    setDisplayCount(periodValues[tabPos3]);
                }
            } else {
                setDisplayCount(periodValues[tabPos0]);
            }
        }

        /**
         * centerWidth is half of what the label column leaves. On a 1080px screen with itemWidth
         * 360, each value column is (1080 - 360) / 2 = 360px, matching the title columns above it.
         */
        public void setItemSize(int itemWidth, int itemHeight) {
            this.itemWidth = itemWidth;
            centerWidth = (int) (DisplayUtil.getScreenWidth(activity) - itemWidth) / 2;
            this.itemHeight = itemHeight;
        }

        public void setDisplayCount(int displayCount) {
            this.displayCount = displayCount;
        }

        @Override
        public int getCount() {
            if (securitiesData == null || securitiesData.points == null) {
                return 0;
            } else if (displayCount >= securitiesData.points.size()) {
                return securitiesData.points.size();
            } else {
                return displayCount;
            }
        }

        @Override
        public Object getItem(int position) {
            return securitiesData.points.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CTabHolder holder = null;
            View view = null;
            if (convertView == null) {
                holder = new CTabHolder();

                view = activity.getLayoutInflater().inflate(
                        LayoutRes.item_securities_right_layout, parent, false);
                view.setBackgroundColor(SkinUtility.getColor(ThemeColor.contentBackground));
                view.getLayoutParams().height = itemHeight;

                holder.date = (TextView) view.findViewById(ViewIds.date);
                holder.date.setTextColor(SkinUtility.getColor(ThemeColor.highlightText));
                holder.date.getLayoutParams().width = itemWidth;
                holder.date.getLayoutParams().height = itemHeight;
                holder.date.setGravity(Gravity.CENTER);

                holder.center = (TextView) view.findViewById(ViewIds.center);
                holder.center.setTextColor(SkinUtility.getColor(ThemeColor.highlightText));
                holder.center.getLayoutParams().width = centerWidth;
                holder.center.getLayoutParams().height = itemHeight;
                holder.center.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

                holder.right = (TextView) view.findViewById(ViewIds.right);
                holder.right.setTextColor(SkinUtility.getColor(ThemeColor.highlightText));
                holder.right.getLayoutParams().width = centerWidth;
                holder.right.getLayoutParams().height = itemHeight;
                holder.right.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

                view.setTag(holder);
            } else {
                holder = (CTabHolder) convertView.getTag();
                view = convertView;
            }

            holder.date.setText("");
            holder.center.setText("");
            holder.right.setText("");

            // The label is fitted to the outer dItemWidth, the same value setupCTab passed in as
            // itemWidth.
            DisplayUtil.fitText(holder.date,
                    ((IndicatorPoint) getItem(position)).label, dItemWidth,
                    DisplayUtil.dpToPx(
                            activity, textSize));

            // The percent suffix goes on the center value here, whereas the B list puts it on its
            // right column.
            DisplayUtil.fitText(holder.center,
                    ((IndicatorPoint) getItem(position)).proportionCenter
                            + layoutProperties
                            .getProperty("SECURITIES_STOCK_RIGHT_BOTTOM_PERCENT"),
                    centerWidth,
                    DisplayUtil.dpToPx(
                            activity, textSize));

            DisplayUtil.fitText(holder.right,
                    ((IndicatorPoint) getItem(position)).proportionRight,
                    centerWidth,
                    DisplayUtil.dpToPx(
                            activity, textSize));


            return view;
        }
    }

    /**
     * Cached views of one D row, stored as the row's tag.
     */
    private class CTabHolder {
        TextView date;
        TextView center;
        TextView right;
    }
}
