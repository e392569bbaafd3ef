/*
 * Shows four switchable indicator panels (A to D) for one stock code, each made of a chart widget,
 * a row of column headers and a list of data points, with four period buttons per panel and a top
 * tab bar that picks which panel is visible. showItem stores the code, showLoading sends a query
 * for it, and telegramCallback parses the reply into stockData and posts messages 3, 6, 9 and 12
 * so each panel reloads its chart and list. Every view change runs through the one messageHandler
 * switch, keyed by codes 0 to 13; the click handlers, refresh methods and network callback only
 * set fields and enqueue messages. The selected tab and each panel's period index are saved to
 * encrypted preferences and read back on a fresh create. In full screen, updateItemHeights splits
 * the free height between chart and list and a toggle icon switches between chart-plus-list and
 * list alone; otherwise only the chart is shown, at period index 0.
 */
package com.drateto.function;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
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

import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.IndicatorPoint;
import com.drateto.variable.object.IndicatorSet;
import app.prefs.PrefKeys;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.AfterMarketSecuritiesInOut;
import com.drateto.widget.AfterMarketSecuritiesOffset;
import com.drateto.widget.AfterMarketSecuritiesOver;
import com.drateto.widget.AfterMarketSecuritiesProportion;
import com.drateto.widget.AfterMarketSecuritiesStock;
import com.drateto.widget.DratetoButton;

import app.navigation.StockAppUtils;
import app.events.StockObserver;
import app.prefs2.EncryptedPreferences;
import app.telegram.QueryBuilder;
import theme.ThemeColor;
import app.net.Record;
import app.net.Listener;
import app.net.TelegramResponse;

/**
 * Implements StockObserver so the shared notifier can call onObserved for window-change and
 * window-touch events. Fields such as configBundle, isComposite, activity, layoutProperties and
 * functionHost are not declared here and come from BaseStockFragment. Most state below is per
 * panel and repeated four times, prefixed a to d; a change to one panel usually needs the same
 * change in the other three, in the handler cases, the setup method, the title method and the
 * adapter.
 */
public class SecuritiesStockFragment extends BaseStockFragment implements StockObserver {
    private final boolean enabledFlag = false;
    private final String logTag = "SecuritiesStcok";

    // A/B/C/D各個按鈕
    // 從左到右, A為0, D為3
    public final int tabPositionA = 0;

    /**
     * The four positions also serve as view ids: setId gives 0 to 3 to the top tab buttons and to
     * each panel's four period buttons, so a click handler can compare v.getId() with the current
     * index and skip a click on the button that is already selected.
     */
    public final int tabPositionB = 1;

    public final int tabPositionC = 2;

    public final int tabPositionD = 3;


    // 窗格內正上方那一列的 文字大小
    public final int titleTextSize = 14;
    /**
     * Size in dp for header labels, list cells and header glyphs; every use goes through
     * DisplayUtil.dpToPx, and the icon header cells also subtract it from their label width to
     * leave room for the glyph.
     */
    public final int titleSubTextSize = 14;


    /**
     * Pixel height of every list row in all four adapters, from defaultItemHeight; at a density of
     * 3 the 40 dp default gives 120 px. It is handed to each adapter once through setColumnSizes
     * in the setup methods.
     */
    private int itemHeight;
    /**
     * Toggle between chart-plus-list and list-only views. Each refreshXDiagram hides it, and
     * updateItemHeights shows it again only in full screen, so it is visible only while
     * isFullScreen is true.
     */
    private android.widget.ImageView switchIcon;

    /**
     * In full screen, true shows the chart above the list and false shows the list alone with the
     * longest row cap, periodValues[3]. The refresh methods pass it to the handler in msg.obj, the
     * toggle icon flips it, and onObserved resets it to true on every notification.
     */
    private boolean isListIcon;
    /**
     * Code sent by the next requestStockData call; set by showItem (empty string when the item has
     * no code), empty on a fresh create and carried through saved state under "idCode".
     */
    private String stockCode;
    /**
     * Inflated fragment layout; every findViewById in the handler and setup methods searches under
     * it, and its height feeds updateItemHeights.
     */
    private View rootView;
    /**
     * Chooses the layout mode. True gives the period bar, header row and list with a selectable
     * period; false shows the chart alone at period index 0. Set from the "Medium" and "Simple"
     * flags in onActivityCreated, otherwise kept from saved state or false on a fresh create.
     */
    private boolean isFullScreen;


    public final int defaultTabBarHeight = 34;

    /**
     * Labels for the four top tab buttons, split on commas from a property; onCreateView reads
     * indexes 0 to 3, so the property needs at least four entries.
     */
    private String[] titleNames;
    /**
     * Split from a property alongside titleNames and carried through saved state; none of the view
     * code here reads it.
     */
    private String[] titleCodes;
    /**
     * Pixel text size for the top tab labels, converted from titleTextSize when the fragment is
     * first created.
     */
    private int topTabTextSize;


    // 代表現在選取哪一個 上方按鈕
    private int tabIndex;


    /**
     * Pixels left for chart and list after the reserved 24 dp, the tab bar and the header row are
     * subtracted from the root height; recomputed by updateItemHeights on every refresh.
     */
    private int lastHeight;
    /**
     * Chart layout height in full screen, the first half of lastHeight; outside full screen it
     * equals all of lastHeight.
     */
    private int upWindowHeight;
    /**
     * List height in full screen, the rest of lastHeight after upWindowHeight, so an odd pixel
     * goes to the list; zero outside full screen.
     */
    private int downWindowHeight;


    public final int defaultItemHeight = 40;
    /**
     * Header row height in dp, converted by updateItemHeights in full screen; outside full screen
     * bottomTitleHeight is set to zero instead.
     */
    public final int defaultBottomTitleHeight = 30;


    /**
     * Double-tap detector shared by the root view and all four lists; only created, and only wired
     * to touch listeners, when the fragment runs as a composite.
     */
    private GestureDetector gestureDetector;


    /**
     * Status value taken from configBundle "STATUS" when the view is created and replaced by
     * "AFTER_STATUS" on each WINDOW_CHANGE notification.
     */
    private int afterStatus;


    /**
     * Height in dp of the top tab bar and each panel's period bar, and the width and height of the
     * toggle icon; updateItemHeights also subtracts its pixel value from the free height.
     */
    private final int tabBarHeight = 34;
    private final int tabTextSize = 14;
    /**
     * Size in dp for the period button labels, turned into subTabTextSize on a fresh create.
     */
    private final int subTitleTextSize = 14;
    private final int rowHeightDp = 40;

    /**
     * Pixel text size for the period buttons of all four panels.
     */
    private int subTabTextSize;
    /**
     * Labels for the four period buttons, shared by every panel; each setup method reads indexes 0
     * to 3, so the property needs at least four comma-separated entries.
     */
    private String[] subtitleNames;
    private String[] subtitleCodes;


    /**
     * Holds the same array object as AfterMarketSecuritiesStock.periodOptions, not a copy, so the
     * handler cases that index periodValues and those that index periodOptions read identical
     * values. A panel's period index, 0 to 3, selects the row cap and chart period from it.
     */
    public final int[] periodValues = com.drateto.widget.AfterMarketSecuritiesStock.periodOptions;

    /**
     * Top tab buttons; handler case 0 gives the selected one the pressed background and highlight
     * text and resets the other three.
     */
    private DratetoButton aTabButton;
    private DratetoButton bTabButton;
    private DratetoButton cTabButton;
    private DratetoButton dTabButton;

    /**
     * Panel A's first and second period buttons; the third and fourth are aOneTwentyButton and
     * aTwoFortyButton further down. Handler case 2 restyles all four from aTabIndex.
     */
    private DratetoButton aTwentyButton;
    private DratetoButton aSixtyButton;
    /**
     * Header row of panel A's list, filled once in setupATab with one cell per entry of
     * aBottomTitle.
     */
    private LinearLayout aTitleLayout;
    /**
     * Panel A's list; its adapter caps the row count by the selected period and the mode.
     */
    private ListView aListView;


    // 底部的小表格 欄位長度
    private int aItemWidth;
    /**
     * Header labels for panel A; the array length sets how many header cells setupATab builds, and
     * positions 1 to 4 get a coloured glyph in front of the text.
     */
    private String[] aBottomTitle;
    /**
     * Width of panel B's date column, a third of the screen; the two value columns share the rest
     * equally.
     */
    private int bItemWidth;
    private String[] bBottomTitle;
    /**
     * Column width for panel C, a quarter of the screen, used for the date column and all three
     * value columns.
     */
    private int cItemWidth;
    private String[] cBottomTitle;
    /**
     * Width of panel D's date column, a third of the screen, with the two value columns splitting
     * the rest as in panel B.
     */
    private int dItemWidth;
    private String[] dBottomTitle;


    /**
     * Pixel height applied to every panel's header row when the list is shown; zero outside full
     * screen.
     */
    private int bottomTitleHeight;
    /**
     * Selected period index of panel A, 0 to 3, matching the button ids. It is persisted under
     * SECURITIES_A_TAB and indexes periodValues, so a value outside 0 to 3 would fall into the
     * last branch of the styling code but go out of bounds when indexing the array.
     */
    private int aTabIndex;
    private int bTabIndex;
    private int cTabIndex;
    private int dTabIndex;


    /**
     * Chart widgets for panels A to D, each a different widget class; all of them get a type code,
     * a period array, titles and data from this fragment.
     */
    private com.drateto.widget.AfterMarketSecuritiesInOut aDiagram;
    private com.drateto.widget.AfterMarketSecuritiesOver bDiagram;
    private com.drateto.widget.AfterMarketSecuritiesOffset cDiagram;
    private com.drateto.widget.AfterMarketSecuritiesProportion dDiagram;
    /**
     * Containers around the charts; case 4 and its siblings set their height to upWindowHeight in
     * full screen and hide or show them as the mode requires.
     */
    private RelativeLayout aDiagramLayout;
    private RelativeLayout bDiagramLayout;
    private RelativeLayout cDiagramLayout;
    private RelativeLayout dDiagramLayout;

    // 資料
    private IndicatorSet stockData;

    /**
     * List adapter for panel A; it owns the row cap and holds its own reference to the current
     * indicator set.
     */
    private PeriodAdapterA aAdapter;

    private DratetoButton bTwentyButton;
    private DratetoButton bSixtyButton;
    private ListView bListView;

    private DratetoButton cTwentyButton;
    private DratetoButton cSixtyButton;
    private ListView cListView;

    private DratetoButton dTwentyButton;
    private DratetoButton dSixtyButton;
    private ListView dListView;

    private LinearLayout bTitleLayout;
    /**
     * Adapters for panels B to D; each exposes the same setData, setColumnSizes and setRowLimit
     * contract as the panel A adapter.
     */
    private PeriodAdapterB bAdapter;
    private LinearLayout cTitleLayout;
    private PeriodAdapterC cAdapter;
    private LinearLayout dTitleLayout;
    private PeriodAdapterD dAdapter;

    /**
     * Third and fourth period buttons of each panel, ids 2 and 3, completing the four-button bars
     * started by the twenty and sixty fields above.
     */
    private DratetoButton aOneTwentyButton;
    private DratetoButton aTwoFortyButton;
    private DratetoButton bOneTwentyButton;
    private DratetoButton bTwoFortyButton;
    private DratetoButton cOneTwentyButton;
    private DratetoButton cTwoFortyButton;
    private DratetoButton dOneTwentyButton;
    private DratetoButton dTwoFortyButton;



    // 0:大分頁切換 1:觸控顯示/隱藏 2~13:A~D 各自的週期按鈕、資料更新、版面重排
    private final int msgCode0 = 0;
    private final int msgCode1 = 1;
    /**
     * Each panel owns three consecutive codes: A uses 2, 3 and 4, B uses 5, 6 and 7, C uses 8, 9
     * and 10, and D uses 11, 12 and 13, for period restyling, new data and layout rebuild in that
     * order.
     */
    private final int msgCode2 = 2;
    private final int msgCode3 = 3;
    private final int msgCode4 = 4;
    private final int msgCode5 = 5;
    private final int msgCode6 = 6;
    private final int msgCode7 = 7;
    private final int msgCode8 = 8;
    private final int msgCode9 = 9;
    private final int msgCode10 = 10;
    private final int msgCode11 = 11;
    private final int msgCode12 = 12;
    private final int msgCode13 = 13;

    /**
     * All view changes funnel through this callback. The handler binds to the looper of the thread
     * that builds the fragment, and click handlers, refresh methods and the network callback only
     * set fields and enqueue a code, so work runs later, in queue order, on that thread.
     * onDestroyView clears the queue so no pending message reaches a destroyed view.
     */
    private Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Each handled case returns true; any other code falls through to the final return
            // false.
            switch (msg.what) {
            // Case 0 highlights the selected top tab and shows only the matching panel layout.
            // Indexes 0 to 2 have their own branch, and any other value, 3 included, selects panel
            // D.
            case msgCode0:
                if (SecuritiesStockFragment.this.tabIndex == tabPositionA) {
                    SecuritiesStockFragment.this.aTabButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
                    SecuritiesStockFragment.this.aTabButton.setTextColor(SkinUtility.getSkinColor(ThemeColor.highlightText));
                    SecuritiesStockFragment.this.bTabButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                    SecuritiesStockFragment.this.bTabButton.setTextColor(SkinUtility.getSkinColor(ThemeColor.normalText));
                    SecuritiesStockFragment.this.cTabButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                    SecuritiesStockFragment.this.cTabButton.setTextColor(SkinUtility.getSkinColor(ThemeColor.normalText));
                    SecuritiesStockFragment.this.dTabButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                    SecuritiesStockFragment.this.dTabButton.setTextColor(SkinUtility.getSkinColor(ThemeColor.normalText));
                    SecuritiesStockFragment.this.rootView.findViewById(ViewIds.a_main_layoyt).setVisibility(View.VISIBLE);
                    SecuritiesStockFragment.this.rootView.findViewById(ViewIds.b_main_layoyt).setVisibility(View.GONE);
                    SecuritiesStockFragment.this.rootView.findViewById(ViewIds.c_main_layoyt).setVisibility(View.GONE);
                    SecuritiesStockFragment.this.rootView.findViewById(ViewIds.d_main_layoyt).setVisibility(View.GONE);
                }
                else if (SecuritiesStockFragment.this.tabIndex == tabPositionB) {
                    SecuritiesStockFragment.this.aTabButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                    SecuritiesStockFragment.this.aTabButton.setTextColor(SkinUtility.getSkinColor(ThemeColor.normalText));
                    SecuritiesStockFragment.this.bTabButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
                    SecuritiesStockFragment.this.bTabButton.setTextColor(SkinUtility.getSkinColor(ThemeColor.highlightText));
                    SecuritiesStockFragment.this.cTabButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                    SecuritiesStockFragment.this.cTabButton.setTextColor(SkinUtility.getSkinColor(ThemeColor.normalText));
                    SecuritiesStockFragment.this.dTabButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                    SecuritiesStockFragment.this.dTabButton.setTextColor(SkinUtility.getSkinColor(ThemeColor.normalText));
                    SecuritiesStockFragment.this.rootView.findViewById(ViewIds.a_main_layoyt).setVisibility(View.GONE);
                    SecuritiesStockFragment.this.rootView.findViewById(ViewIds.b_main_layoyt).setVisibility(View.VISIBLE);
                    SecuritiesStockFragment.this.rootView.findViewById(ViewIds.c_main_layoyt).setVisibility(View.GONE);
                    SecuritiesStockFragment.this.rootView.findViewById(ViewIds.d_main_layoyt).setVisibility(View.GONE);
                }
                else if (SecuritiesStockFragment.this.tabIndex == tabPositionC) {
                    SecuritiesStockFragment.this.aTabButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                    SecuritiesStockFragment.this.aTabButton.setTextColor(SkinUtility.getSkinColor(ThemeColor.normalText));
                    SecuritiesStockFragment.this.bTabButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                    SecuritiesStockFragment.this.bTabButton.setTextColor(SkinUtility.getSkinColor(ThemeColor.normalText));
                    SecuritiesStockFragment.this.cTabButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
                    SecuritiesStockFragment.this.cTabButton.setTextColor(SkinUtility.getSkinColor(ThemeColor.highlightText));
                    SecuritiesStockFragment.this.dTabButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                    SecuritiesStockFragment.this.dTabButton.setTextColor(SkinUtility.getSkinColor(ThemeColor.normalText));
                    SecuritiesStockFragment.this.rootView.findViewById(ViewIds.a_main_layoyt).setVisibility(View.GONE);
                    SecuritiesStockFragment.this.rootView.findViewById(ViewIds.b_main_layoyt).setVisibility(View.GONE);
                    SecuritiesStockFragment.this.rootView.findViewById(ViewIds.c_main_layoyt).setVisibility(View.VISIBLE);
                    SecuritiesStockFragment.this.rootView.findViewById(ViewIds.d_main_layoyt).setVisibility(View.GONE);
                }
                else {
                    // Fallback branch: panel D's button gets the pressed style and only
                    // d_main_layoyt stays visible.
                    SecuritiesStockFragment.this.aTabButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                    SecuritiesStockFragment.this.aTabButton.setTextColor(SkinUtility.getSkinColor(ThemeColor.normalText));
                    SecuritiesStockFragment.this.bTabButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                    SecuritiesStockFragment.this.bTabButton.setTextColor(SkinUtility.getSkinColor(ThemeColor.normalText));
                    SecuritiesStockFragment.this.cTabButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                    SecuritiesStockFragment.this.cTabButton.setTextColor(SkinUtility.getSkinColor(ThemeColor.normalText));
                    SecuritiesStockFragment.this.dTabButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
                    SecuritiesStockFragment.this.dTabButton.setTextColor(SkinUtility.getSkinColor(ThemeColor.highlightText));
                    SecuritiesStockFragment.this.rootView.findViewById(ViewIds.a_main_layoyt).setVisibility(View.GONE);
                    SecuritiesStockFragment.this.rootView.findViewById(ViewIds.b_main_layoyt).setVisibility(View.GONE);
                    SecuritiesStockFragment.this.rootView.findViewById(ViewIds.c_main_layoyt).setVisibility(View.GONE);
                    SecuritiesStockFragment.this.rootView.findViewById(ViewIds.d_main_layoyt).setVisibility(View.VISIBLE);
                }
                return true;

            // Case 1 comes from onObserved with the touch bundle, and acts only when the "PAGE "
            // value in configBundle differs from the frame size StockAppUtils reports; otherwise
            // the message is consumed with no effect.
            case msgCode1:
                if (SecuritiesStockFragment.this.configBundle.getInt("PAGE ") != StockAppUtils.getFrameSize(
                        SecuritiesStockFragment.this.configBundle)) {
                    // A touch-down value hides the whole fragment view, 8 being View.GONE; any
                    // other value in the bundle shows it again, 0 being View.VISIBLE.
                    if (msg.getData().getString("TOUCH ").equals("TOUCH_DOWN ")) {
                        SecuritiesStockFragment.this.rootView.setVisibility(8);
                    }
                    else {
                        SecuritiesStockFragment.this.rootView.setVisibility(0);
                    }
                }
                return true;

            // Case 2 runs after setATabIndex: first the selected period button of panel A gets the
            // pressed background and highlight text, then the row cap and chart period follow the
            // new index.
            case msgCode2:
                if (SecuritiesStockFragment.this.aTabIndex == tabPositionA) {
                    SecuritiesStockFragment.this.aTwentyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
                    SecuritiesStockFragment.this.aTwentyButton.setTextColor(SkinUtility.getSkinColor(ThemeColor.highlightText));
                    SecuritiesStockFragment.this.aSixtyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                    SecuritiesStockFragment.this.aSixtyButton.setTextColor(SkinUtility.getSkinColor(ThemeColor.normalText));
                    SecuritiesStockFragment.this.aOneTwentyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                    SecuritiesStockFragment.this.aOneTwentyButton.setTextColor(SkinUtility.getSkinColor(ThemeColor.normalText));
                    SecuritiesStockFragment.this.aTwoFortyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                    SecuritiesStockFragment.this.aTwoFortyButton.setTextColor(SkinUtility.getSkinColor(ThemeColor.normalText));
                }
                else if (SecuritiesStockFragment.this.aTabIndex == tabPositionB) {
                    SecuritiesStockFragment.this.aTwentyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                    SecuritiesStockFragment.this.aTwentyButton.setTextColor(SkinUtility.getSkinColor(ThemeColor.normalText));
                    SecuritiesStockFragment.this.aSixtyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
                    SecuritiesStockFragment.this.aSixtyButton.setTextColor(SkinUtility.getSkinColor(ThemeColor.highlightText));
                    SecuritiesStockFragment.this.aOneTwentyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                    SecuritiesStockFragment.this.aOneTwentyButton.setTextColor(SkinUtility.getSkinColor(ThemeColor.normalText));
                    SecuritiesStockFragment.this.aTwoFortyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                    SecuritiesStockFragment.this.aTwoFortyButton.setTextColor(SkinUtility.getSkinColor(ThemeColor.normalText));
                }
                else if (SecuritiesStockFragment.this.aTabIndex == tabPositionC) {
                    SecuritiesStockFragment.this.aTwentyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                    SecuritiesStockFragment.this.aTwentyButton.setTextColor(SkinUtility.getSkinColor(ThemeColor.normalText));
                    SecuritiesStockFragment.this.aSixtyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                    SecuritiesStockFragment.this.aSixtyButton.setTextColor(SkinUtility.getSkinColor(ThemeColor.normalText));
                    SecuritiesStockFragment.this.aOneTwentyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
                    SecuritiesStockFragment.this.aOneTwentyButton.setTextColor(SkinUtility.getSkinColor(ThemeColor.highlightText));
                    SecuritiesStockFragment.this.aTwoFortyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                    SecuritiesStockFragment.this.aTwoFortyButton.setTextColor(SkinUtility.getSkinColor(ThemeColor.normalText));
                }
                else {
                    SecuritiesStockFragment.this.aTwentyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                    SecuritiesStockFragment.this.aTwentyButton.setTextColor(SkinUtility.getSkinColor(ThemeColor.normalText));
                    SecuritiesStockFragment.this.aSixtyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                    SecuritiesStockFragment.this.aSixtyButton.setTextColor(SkinUtility.getSkinColor(ThemeColor.normalText));
                    SecuritiesStockFragment.this.aOneTwentyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                    SecuritiesStockFragment.this.aOneTwentyButton.setTextColor(SkinUtility.getSkinColor(ThemeColor.normalText));
                    SecuritiesStockFragment.this.aTwoFortyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
                    SecuritiesStockFragment.this.aTwoFortyButton.setTextColor(SkinUtility.getSkinColor(ThemeColor.highlightText));
                }
                // In full screen the period follows the button: aTabIndex 2, for example, sets
                // both the list cap and the chart period to periodOptions[2]. Outside full screen
                // both stay at periodOptions[0] whatever button is selected.
                if (SecuritiesStockFragment.this.isFullScreen) {
                    if (SecuritiesStockFragment.this.aTabIndex == tabPositionA) {
                        SecuritiesStockFragment.this.aAdapter.setRowLimit(
                                com.drateto.widget.AfterMarketSecuritiesStock.periodOptions[0]);
                        SecuritiesStockFragment.this.aDiagram.setPeriod(
                                com.drateto.widget.AfterMarketSecuritiesStock.periodOptions[0]);
                    }
                    else if (SecuritiesStockFragment.this.aTabIndex == tabPositionB) {
                        SecuritiesStockFragment.this.aAdapter.setRowLimit(
                                com.drateto.widget.AfterMarketSecuritiesStock.periodOptions[1]);
                        SecuritiesStockFragment.this.aDiagram.setPeriod(
                                com.drateto.widget.AfterMarketSecuritiesStock.periodOptions[1]);
                    }
                    else if (SecuritiesStockFragment.this.aTabIndex == tabPositionC) {
                        SecuritiesStockFragment.this.aAdapter.setRowLimit(
                                com.drateto.widget.AfterMarketSecuritiesStock.periodOptions[2]);
                        SecuritiesStockFragment.this.aDiagram.setPeriod(
                                com.drateto.widget.AfterMarketSecuritiesStock.periodOptions[2]);
                    }
                    else {
                        SecuritiesStockFragment.this.aAdapter.setRowLimit(
                                com.drateto.widget.AfterMarketSecuritiesStock.periodOptions[3]);
                        SecuritiesStockFragment.this.aDiagram.setPeriod(
                                com.drateto.widget.AfterMarketSecuritiesStock.periodOptions[3]);
                    }
                }
                else {
                    SecuritiesStockFragment.this.aAdapter.setRowLimit(
                            com.drateto.widget.AfterMarketSecuritiesStock.periodOptions[0]);
                    SecuritiesStockFragment.this.aDiagram.setPeriod(
                            com.drateto.widget.AfterMarketSecuritiesStock.periodOptions[0]);
                }
                // setData also resets the row cap from aTabIndex and isFullScreen, keeping the
                // list-only cap that case 4 uses when the list icon is off.
                SecuritiesStockFragment.this.aAdapter.setData(SecuritiesStockFragment.this.stockData);
                SecuritiesStockFragment.this.aAdapter.notifyDataSetChanged();
                return true;

            // Case 3 follows a successful reply: the chart gets the new stockData with the period
            // for the current mode, and the adapter's setData takes the same set and recomputes
            // its row cap before the list redraws.
            case msgCode3:
                if (SecuritiesStockFragment.this.isFullScreen) {
                    SecuritiesStockFragment.this.aDiagram.setData(SecuritiesStockFragment.this.stockData,
                            SecuritiesStockFragment.this.periodValues[SecuritiesStockFragment.this.aTabIndex]);
                }
                else {
                    SecuritiesStockFragment.this.aDiagram.setData(SecuritiesStockFragment.this.stockData,
                            SecuritiesStockFragment.this.periodValues[0]);
                }
                SecuritiesStockFragment.this.aAdapter.setData(SecuritiesStockFragment.this.stockData);
                SecuritiesStockFragment.this.aAdapter.notifyDataSetChanged();
                return true;


            // Case 4 rebuilds panel A's layout after refreshADiagram has hidden every piece.
            // Titles are set first because their text depends on isFullScreen. msg.obj carries
            // isListIcon from refreshADiagram, and a message without obj counts as true.
            case msgCode4:
                SecuritiesStockFragment.this.updateATitles();
                boolean active = msg.obj == null || ((Boolean) msg.obj).booleanValue();

                if (SecuritiesStockFragment.this.isFullScreen) {
                    // Chart above list: the heights come from updateItemHeights, which
                    // refreshADiagram ran just before queueing this message, so they match the
                    // current root height.
                    if (active) {
                        SecuritiesStockFragment.this.aDiagram.setPeriod(
                                SecuritiesStockFragment.this.periodValues[SecuritiesStockFragment.this.aTabIndex]);
                        SecuritiesStockFragment.this.aAdapter.setRowLimit(
                                SecuritiesStockFragment.this.periodValues[SecuritiesStockFragment.this.aTabIndex]);
                        SecuritiesStockFragment.this.aAdapter.notifyDataSetChanged();
                        // The period bar height is set again in pixels on every rebuild;
                        // requestLayout asks for a new measure pass and postInvalidate schedules a
                        // redraw of the changed view.
                        SecuritiesStockFragment.this.rootView.findViewById(ViewIds.atab_layout).getLayoutParams().height = DisplayUtil.dpToPx(
                                SecuritiesStockFragment.this.activity, tabBarHeight);
                        SecuritiesStockFragment.this.rootView.findViewById(
                                ViewIds.atab_layout).requestLayout();
                        SecuritiesStockFragment.this.rootView.findViewById(
                                ViewIds.atab_layout).postInvalidate();
                        SecuritiesStockFragment.this.aDiagramLayout.getLayoutParams().height = SecuritiesStockFragment.this.upWindowHeight;
                        SecuritiesStockFragment.this.aDiagramLayout.requestLayout();
                        SecuritiesStockFragment.this.aDiagramLayout.postInvalidate();
                        SecuritiesStockFragment.this.aTitleLayout.getLayoutParams().height = SecuritiesStockFragment.this.bottomTitleHeight;
                        SecuritiesStockFragment.this.aTitleLayout.requestLayout();
                        SecuritiesStockFragment.this.aTitleLayout.postInvalidate();
                        SecuritiesStockFragment.this.aListView.getLayoutParams().height = SecuritiesStockFragment.this.downWindowHeight;
                        SecuritiesStockFragment.this.aListView.requestLayout();
                        SecuritiesStockFragment.this.aListView.postInvalidate();
                        // Visibility is restored last, after all heights are set, so each piece is
                        // laid out once with its final size.
                        SecuritiesStockFragment.this.rootView.findViewById(
                                ViewIds.atab_layout).setVisibility(View.VISIBLE);
                        SecuritiesStockFragment.this.aDiagramLayout.setVisibility(View.VISIBLE);
                        SecuritiesStockFragment.this.aTitleLayout.setVisibility(View.VISIBLE);
                        SecuritiesStockFragment.this.aListView.setVisibility(View.VISIBLE);
                    }
                    else {
                        // List alone: the cap rises to periodValues[3], the list wraps its
                        // content, and the chart and period bar stay GONE from refreshADiagram.
                        SecuritiesStockFragment.this.aAdapter.setRowLimit(
                                SecuritiesStockFragment.this.periodValues[3]);
                        SecuritiesStockFragment.this.aAdapter.notifyDataSetChanged();
                        SecuritiesStockFragment.this.aTitleLayout.getLayoutParams().height = SecuritiesStockFragment.this.bottomTitleHeight;
                        SecuritiesStockFragment.this.aTitleLayout.requestLayout();
                        SecuritiesStockFragment.this.aTitleLayout.postInvalidate();
                        SecuritiesStockFragment.this.aListView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        SecuritiesStockFragment.this.aListView.requestLayout();
                        SecuritiesStockFragment.this.aListView.postInvalidate();
                        SecuritiesStockFragment.this.aTitleLayout.setVisibility(View.VISIBLE);
                        SecuritiesStockFragment.this.aListView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    // Outside full screen only the chart is shown, at period index 0; period bar,
                    // header row and list stay hidden.
                    SecuritiesStockFragment.this.aDiagram.setPeriod(
                            SecuritiesStockFragment.this.periodValues[0]);
                    SecuritiesStockFragment.this.aDiagram.requestLayout();
                    SecuritiesStockFragment.this.aDiagram.postInvalidate();
                    SecuritiesStockFragment.this.aDiagramLayout.setVisibility(View.VISIBLE);
                }
                return true;

            // Case 5 does for panel B what case 2 does for panel A, driven by bTabIndex and posted
            // by setBTabIndex.
            case msgCode5:
                if (SecuritiesStockFragment.this.bTabIndex == tabPositionA) {
                    SecuritiesStockFragment.this.bTwentyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
                    SecuritiesStockFragment.this.bTwentyButton.setTextColor(SkinUtility.getSkinColor(ThemeColor.highlightText));
                    SecuritiesStockFragment.this.bSixtyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                    SecuritiesStockFragment.this.bSixtyButton.setTextColor(SkinUtility.getSkinColor(ThemeColor.normalText));
                    SecuritiesStockFragment.this.bOneTwentyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                    SecuritiesStockFragment.this.bOneTwentyButton.setTextColor(SkinUtility.getSkinColor(ThemeColor.normalText));
                    SecuritiesStockFragment.this.bTwoFortyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                    SecuritiesStockFragment.this.bTwoFortyButton.setTextColor(SkinUtility.getSkinColor(ThemeColor.normalText));
                }
                else if (SecuritiesStockFragment.this.bTabIndex == tabPositionB) {
                    SecuritiesStockFragment.this.bTwentyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                    SecuritiesStockFragment.this.bTwentyButton.setTextColor(SkinUtility.getSkinColor(ThemeColor.normalText));
                    SecuritiesStockFragment.this.bSixtyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
                    SecuritiesStockFragment.this.bSixtyButton.setTextColor(SkinUtility.getSkinColor(ThemeColor.highlightText));
                    SecuritiesStockFragment.this.bOneTwentyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                    SecuritiesStockFragment.this.bOneTwentyButton.setTextColor(SkinUtility.getSkinColor(ThemeColor.normalText));
                    SecuritiesStockFragment.this.bTwoFortyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                    SecuritiesStockFragment.this.bTwoFortyButton.setTextColor(SkinUtility.getSkinColor(ThemeColor.normalText));
                }
                else if (SecuritiesStockFragment.this.bTabIndex == tabPositionC) {
                    SecuritiesStockFragment.this.bTwentyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                    SecuritiesStockFragment.this.bTwentyButton.setTextColor(SkinUtility.getSkinColor(ThemeColor.normalText));
                    SecuritiesStockFragment.this.bSixtyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                    SecuritiesStockFragment.this.bSixtyButton.setTextColor(SkinUtility.getSkinColor(ThemeColor.normalText));
                    SecuritiesStockFragment.this.bOneTwentyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
                    SecuritiesStockFragment.this.bOneTwentyButton.setTextColor(SkinUtility.getSkinColor(ThemeColor.highlightText));
                    SecuritiesStockFragment.this.bTwoFortyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                    SecuritiesStockFragment.this.bTwoFortyButton.setTextColor(SkinUtility.getSkinColor(ThemeColor.normalText));
                }
                else {
                    SecuritiesStockFragment.this.bTwentyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                    SecuritiesStockFragment.this.bTwentyButton.setTextColor(SkinUtility.getSkinColor(ThemeColor.normalText));
                    SecuritiesStockFragment.this.bSixtyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                    SecuritiesStockFragment.this.bSixtyButton.setTextColor(SkinUtility.getSkinColor(ThemeColor.normalText));
                    SecuritiesStockFragment.this.bOneTwentyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                    SecuritiesStockFragment.this.bOneTwentyButton.setTextColor(SkinUtility.getSkinColor(ThemeColor.normalText));
                    SecuritiesStockFragment.this.bTwoFortyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
                    SecuritiesStockFragment.this.bTwoFortyButton.setTextColor(SkinUtility.getSkinColor(ThemeColor.highlightText));
                }
                // Same period choice as panel A: the selected index in full screen, index 0
                // otherwise, for both list cap and chart period.
                if (SecuritiesStockFragment.this.isFullScreen) {
                    if (SecuritiesStockFragment.this.bTabIndex == tabPositionA) {
                        SecuritiesStockFragment.this.bAdapter.setRowLimit(
                                com.drateto.widget.AfterMarketSecuritiesStock.periodOptions[0]);
                        SecuritiesStockFragment.this.bDiagram.setPeriod(
                                com.drateto.widget.AfterMarketSecuritiesStock.periodOptions[0]);
                    }
                    else if (SecuritiesStockFragment.this.bTabIndex == tabPositionB) {
                        SecuritiesStockFragment.this.bAdapter.setRowLimit(
                                com.drateto.widget.AfterMarketSecuritiesStock.periodOptions[1]);
                        SecuritiesStockFragment.this.bDiagram.setPeriod(
                                com.drateto.widget.AfterMarketSecuritiesStock.periodOptions[1]);
                    }
                    else if (SecuritiesStockFragment.this.bTabIndex == tabPositionC) {
                        SecuritiesStockFragment.this.bAdapter.setRowLimit(
                                com.drateto.widget.AfterMarketSecuritiesStock.periodOptions[2]);
                        SecuritiesStockFragment.this.bDiagram.setPeriod(
                                com.drateto.widget.AfterMarketSecuritiesStock.periodOptions[2]);
                    }
                    else {
                        SecuritiesStockFragment.this.bAdapter.setRowLimit(
                                com.drateto.widget.AfterMarketSecuritiesStock.periodOptions[3]);
                        SecuritiesStockFragment.this.bDiagram.setPeriod(
                                com.drateto.widget.AfterMarketSecuritiesStock.periodOptions[3]);
                    }
                }
                else {
                    SecuritiesStockFragment.this.bAdapter.setRowLimit(
                            com.drateto.widget.AfterMarketSecuritiesStock.periodOptions[0]);
                    SecuritiesStockFragment.this.bDiagram.setPeriod(
                            com.drateto.widget.AfterMarketSecuritiesStock.periodOptions[0]);
                }
                // setData recomputes the cap itself from bTabIndex, isFullScreen and isListIcon,
                // so the value set just above is overwritten by the adapter's own rule.
                SecuritiesStockFragment.this.bAdapter.setData(SecuritiesStockFragment.this.stockData);
                SecuritiesStockFragment.this.bAdapter.notifyDataSetChanged();
                return true;

            // Case 6 loads fresh stockData into panel B's chart and list, with the same period
            // rule as case 3.
            case msgCode6:
                if (SecuritiesStockFragment.this.isFullScreen) {
                    SecuritiesStockFragment.this.bDiagram.setData(SecuritiesStockFragment.this.stockData,
                            SecuritiesStockFragment.this.periodValues[SecuritiesStockFragment.this.bTabIndex]);
                }
                else {
                    SecuritiesStockFragment.this.bDiagram.setData(SecuritiesStockFragment.this.stockData,
                            SecuritiesStockFragment.this.periodValues[0]);
                }
                SecuritiesStockFragment.this.bAdapter.setData(SecuritiesStockFragment.this.stockData);
                SecuritiesStockFragment.this.bAdapter.notifyDataSetChanged();
                return true;

            // Case 7 rebuilds panel B's layout after refreshBDiagram; updateBTitles runs first so
            // the chart titles match the mode.
            case msgCode7:
                SecuritiesStockFragment.this.updateBTitles();
                boolean activeB = msg.obj == null || ((Boolean) msg.obj).booleanValue();

                if (SecuritiesStockFragment.this.isFullScreen) {
                    // Chart above list, sized from upWindowHeight, bottomTitleHeight and
                    // downWindowHeight computed just before this message was queued.
                    if (activeB) {
                        SecuritiesStockFragment.this.bDiagram.setPeriod(
                                SecuritiesStockFragment.this.periodValues[SecuritiesStockFragment.this.bTabIndex]);
                        SecuritiesStockFragment.this.bAdapter.setRowLimit(
                                SecuritiesStockFragment.this.periodValues[SecuritiesStockFragment.this.bTabIndex]);
                        SecuritiesStockFragment.this.bAdapter.notifyDataSetChanged();
                        SecuritiesStockFragment.this.rootView.findViewById(ViewIds.btab_layout).getLayoutParams().height = DisplayUtil.dpToPx(
                                SecuritiesStockFragment.this.activity, tabBarHeight);
                        SecuritiesStockFragment.this.rootView.findViewById(
                                ViewIds.btab_layout).requestLayout();
                        SecuritiesStockFragment.this.rootView.findViewById(
                                ViewIds.btab_layout).postInvalidate();
                        SecuritiesStockFragment.this.bDiagramLayout.getLayoutParams().height = SecuritiesStockFragment.this.upWindowHeight;
                        SecuritiesStockFragment.this.bDiagramLayout.requestLayout();
                        SecuritiesStockFragment.this.bDiagramLayout.postInvalidate();
                        SecuritiesStockFragment.this.bTitleLayout.getLayoutParams().height = SecuritiesStockFragment.this.bottomTitleHeight;
                        SecuritiesStockFragment.this.bTitleLayout.requestLayout();
                        SecuritiesStockFragment.this.bTitleLayout.postInvalidate();
                        SecuritiesStockFragment.this.bListView.getLayoutParams().height = SecuritiesStockFragment.this.downWindowHeight;
                        SecuritiesStockFragment.this.bListView.requestLayout();
                        SecuritiesStockFragment.this.bListView.postInvalidate();
                        SecuritiesStockFragment.this.rootView.findViewById(
                                ViewIds.btab_layout).setVisibility(View.VISIBLE);
                        SecuritiesStockFragment.this.bDiagramLayout.setVisibility(View.VISIBLE);
                        SecuritiesStockFragment.this.bTitleLayout.setVisibility(View.VISIBLE);
                        SecuritiesStockFragment.this.bListView.setVisibility(View.VISIBLE);
                    }
                    else {
                        // List alone for panel B, capped at periodValues[3] and wrapping its
                        // content, while the chart stays GONE.
                        SecuritiesStockFragment.this.bAdapter.setRowLimit(
                                SecuritiesStockFragment.this.periodValues[3]);
                        SecuritiesStockFragment.this.bAdapter.notifyDataSetChanged();
                        SecuritiesStockFragment.this.bTitleLayout.getLayoutParams().height = SecuritiesStockFragment.this.bottomTitleHeight;
                        SecuritiesStockFragment.this.bTitleLayout.requestLayout();
                        SecuritiesStockFragment.this.bTitleLayout.postInvalidate();
                        SecuritiesStockFragment.this.bListView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        SecuritiesStockFragment.this.bListView.requestLayout();
                        SecuritiesStockFragment.this.bListView.postInvalidate();
                        SecuritiesStockFragment.this.bTitleLayout.setVisibility(View.VISIBLE);
                        SecuritiesStockFragment.this.bListView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    // Chart only, at period index 0, with the rest of panel B left hidden.
                    SecuritiesStockFragment.this.bDiagram.setPeriod(
                            SecuritiesStockFragment.this.periodValues[0]);
                    SecuritiesStockFragment.this.bDiagram.requestLayout();
                    SecuritiesStockFragment.this.bDiagram.postInvalidate();
                    SecuritiesStockFragment.this.bDiagramLayout.setVisibility(View.VISIBLE);
                }
                return true;

            // Case 8 restyles panel C's period buttons from cTabIndex, then sets the list cap and
            // chart period, as case 2 does for panel A.
            case msgCode8:
                if (SecuritiesStockFragment.this.cTabIndex == tabPositionA) {
                    SecuritiesStockFragment.this.cTwentyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
                    SecuritiesStockFragment.this.cTwentyButton.setTextColor(SkinUtility.getSkinColor(ThemeColor.highlightText));
                    SecuritiesStockFragment.this.cSixtyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                    SecuritiesStockFragment.this.cSixtyButton.setTextColor(SkinUtility.getSkinColor(ThemeColor.normalText));
                    SecuritiesStockFragment.this.cOneTwentyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                    SecuritiesStockFragment.this.cOneTwentyButton.setTextColor(SkinUtility.getSkinColor(ThemeColor.normalText));
                    SecuritiesStockFragment.this.cTwoFortyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                    SecuritiesStockFragment.this.cTwoFortyButton.setTextColor(SkinUtility.getSkinColor(ThemeColor.normalText));
                }
                else if (SecuritiesStockFragment.this.cTabIndex == tabPositionB) {
                    SecuritiesStockFragment.this.cTwentyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                    SecuritiesStockFragment.this.cTwentyButton.setTextColor(SkinUtility.getSkinColor(ThemeColor.normalText));
                    SecuritiesStockFragment.this.cSixtyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
                    SecuritiesStockFragment.this.cSixtyButton.setTextColor(SkinUtility.getSkinColor(ThemeColor.highlightText));
                    SecuritiesStockFragment.this.cOneTwentyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                    SecuritiesStockFragment.this.cOneTwentyButton.setTextColor(SkinUtility.getSkinColor(ThemeColor.normalText));
                    SecuritiesStockFragment.this.cTwoFortyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                    SecuritiesStockFragment.this.cTwoFortyButton.setTextColor(SkinUtility.getSkinColor(ThemeColor.normalText));
                }
                else if (SecuritiesStockFragment.this.cTabIndex == tabPositionC) {
                    SecuritiesStockFragment.this.cTwentyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                    SecuritiesStockFragment.this.cTwentyButton.setTextColor(SkinUtility.getSkinColor(ThemeColor.normalText));
                    SecuritiesStockFragment.this.cSixtyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                    SecuritiesStockFragment.this.cSixtyButton.setTextColor(SkinUtility.getSkinColor(ThemeColor.normalText));
                    SecuritiesStockFragment.this.cOneTwentyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
                    SecuritiesStockFragment.this.cOneTwentyButton.setTextColor(SkinUtility.getSkinColor(ThemeColor.highlightText));
                    SecuritiesStockFragment.this.cTwoFortyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                    SecuritiesStockFragment.this.cTwoFortyButton.setTextColor(SkinUtility.getSkinColor(ThemeColor.normalText));
                }
                else {
                    SecuritiesStockFragment.this.cTwentyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                    SecuritiesStockFragment.this.cTwentyButton.setTextColor(SkinUtility.getSkinColor(ThemeColor.normalText));
                    SecuritiesStockFragment.this.cSixtyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                    SecuritiesStockFragment.this.cSixtyButton.setTextColor(SkinUtility.getSkinColor(ThemeColor.normalText));
                    SecuritiesStockFragment.this.cOneTwentyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                    SecuritiesStockFragment.this.cOneTwentyButton.setTextColor(SkinUtility.getSkinColor(ThemeColor.normalText));
                    SecuritiesStockFragment.this.cTwoFortyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
                    SecuritiesStockFragment.this.cTwoFortyButton.setTextColor(SkinUtility.getSkinColor(ThemeColor.highlightText));
                }
                // Full screen takes the period from cTabIndex; otherwise index 0 is used whatever
                // button is selected.
                if (SecuritiesStockFragment.this.isFullScreen) {
                    if (SecuritiesStockFragment.this.cTabIndex == tabPositionA) {
                        SecuritiesStockFragment.this.cAdapter.setRowLimit(
                                com.drateto.widget.AfterMarketSecuritiesStock.periodOptions[0]);
                        SecuritiesStockFragment.this.cDiagram.setPeriod(
                                com.drateto.widget.AfterMarketSecuritiesStock.periodOptions[0]);
                    }
                    else if (SecuritiesStockFragment.this.cTabIndex == tabPositionB) {
                        SecuritiesStockFragment.this.cAdapter.setRowLimit(
                                com.drateto.widget.AfterMarketSecuritiesStock.periodOptions[1]);
                        SecuritiesStockFragment.this.cDiagram.setPeriod(
                                com.drateto.widget.AfterMarketSecuritiesStock.periodOptions[1]);
                    }
                    else if (SecuritiesStockFragment.this.cTabIndex == tabPositionC) {
                        SecuritiesStockFragment.this.cAdapter.setRowLimit(
                                com.drateto.widget.AfterMarketSecuritiesStock.periodOptions[2]);
                        SecuritiesStockFragment.this.cDiagram.setPeriod(
                                com.drateto.widget.AfterMarketSecuritiesStock.periodOptions[2]);
                    }
                    else {
                        SecuritiesStockFragment.this.cAdapter.setRowLimit(
                                com.drateto.widget.AfterMarketSecuritiesStock.periodOptions[3]);
                        SecuritiesStockFragment.this.cDiagram.setPeriod(
                                com.drateto.widget.AfterMarketSecuritiesStock.periodOptions[3]);
                    }
                }
                else {
                    SecuritiesStockFragment.this.cAdapter.setRowLimit(
                            com.drateto.widget.AfterMarketSecuritiesStock.periodOptions[0]);
                    SecuritiesStockFragment.this.cDiagram.setPeriod(
                            com.drateto.widget.AfterMarketSecuritiesStock.periodOptions[0]);
                }
                SecuritiesStockFragment.this.cAdapter.setData(SecuritiesStockFragment.this.stockData);
                SecuritiesStockFragment.this.cAdapter.notifyDataSetChanged();
                return true;

            // Case 9 pushes fresh stockData into panel C's chart and list.
            case msgCode9:
                if (SecuritiesStockFragment.this.isFullScreen) {
                    SecuritiesStockFragment.this.cDiagram.setData(SecuritiesStockFragment.this.stockData,
                            SecuritiesStockFragment.this.periodValues[SecuritiesStockFragment.this.cTabIndex]);
                }
                else {
                    SecuritiesStockFragment.this.cDiagram.setData(SecuritiesStockFragment.this.stockData,
                            SecuritiesStockFragment.this.periodValues[0]);
                }
                SecuritiesStockFragment.this.cAdapter.setData(SecuritiesStockFragment.this.stockData);
                SecuritiesStockFragment.this.cAdapter.notifyDataSetChanged();
                return true;

            // Case 10 rebuilds panel C; updateCTitles also switches the chart's vertical data
            // display and text colours by mode, so it must run before the views are shown.
            case msgCode10:
                SecuritiesStockFragment.this.updateCTitles();
                boolean activeC = msg.obj == null || ((Boolean) msg.obj).booleanValue();

                if (SecuritiesStockFragment.this.isFullScreen) {
                    // Chart above list using the heights from updateItemHeights.
                    if (activeC) {
                        SecuritiesStockFragment.this.cDiagram.setPeriod(
                                SecuritiesStockFragment.this.periodValues[SecuritiesStockFragment.this.cTabIndex]);
                        SecuritiesStockFragment.this.cAdapter.setRowLimit(
                                SecuritiesStockFragment.this.periodValues[SecuritiesStockFragment.this.cTabIndex]);
                        SecuritiesStockFragment.this.cAdapter.notifyDataSetChanged();
                        SecuritiesStockFragment.this.rootView.findViewById(ViewIds.ctab_layout).getLayoutParams().height = DisplayUtil.dpToPx(
                                SecuritiesStockFragment.this.activity, tabBarHeight);
                        SecuritiesStockFragment.this.rootView.findViewById(
                                ViewIds.ctab_layout).requestLayout();
                        SecuritiesStockFragment.this.rootView.findViewById(
                                ViewIds.ctab_layout).postInvalidate();
                        SecuritiesStockFragment.this.cDiagramLayout.getLayoutParams().height = SecuritiesStockFragment.this.upWindowHeight;
                        SecuritiesStockFragment.this.cDiagramLayout.requestLayout();
                        SecuritiesStockFragment.this.cDiagramLayout.postInvalidate();
                        SecuritiesStockFragment.this.cTitleLayout.getLayoutParams().height = SecuritiesStockFragment.this.bottomTitleHeight;
                        SecuritiesStockFragment.this.cTitleLayout.requestLayout();
                        SecuritiesStockFragment.this.cTitleLayout.postInvalidate();
                        SecuritiesStockFragment.this.cListView.getLayoutParams().height = SecuritiesStockFragment.this.downWindowHeight;
                        SecuritiesStockFragment.this.cListView.requestLayout();
                        SecuritiesStockFragment.this.cListView.postInvalidate();
                        SecuritiesStockFragment.this.rootView.findViewById(
                                ViewIds.ctab_layout).setVisibility(View.VISIBLE);
                        SecuritiesStockFragment.this.cDiagramLayout.setVisibility(View.VISIBLE);
                        SecuritiesStockFragment.this.cTitleLayout.setVisibility(View.VISIBLE);
                        SecuritiesStockFragment.this.cListView.setVisibility(View.VISIBLE);
                    }
                    else {
                        // List alone for panel C, capped at periodValues[3].
                        SecuritiesStockFragment.this.cAdapter.setRowLimit(
                                SecuritiesStockFragment.this.periodValues[3]);
                        SecuritiesStockFragment.this.cAdapter.notifyDataSetChanged();
                        SecuritiesStockFragment.this.cTitleLayout.getLayoutParams().height = SecuritiesStockFragment.this.bottomTitleHeight;
                        SecuritiesStockFragment.this.cTitleLayout.requestLayout();
                        SecuritiesStockFragment.this.cTitleLayout.postInvalidate();
                        SecuritiesStockFragment.this.cListView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        SecuritiesStockFragment.this.cListView.requestLayout();
                        SecuritiesStockFragment.this.cListView.postInvalidate();
                        SecuritiesStockFragment.this.cTitleLayout.setVisibility(View.VISIBLE);
                        SecuritiesStockFragment.this.cListView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    // Chart only, period index 0.
                    SecuritiesStockFragment.this.cDiagram.setPeriod(
                            SecuritiesStockFragment.this.periodValues[0]);
                    SecuritiesStockFragment.this.cDiagram.requestLayout();
                    SecuritiesStockFragment.this.cDiagram.postInvalidate();
                    SecuritiesStockFragment.this.cDiagramLayout.setVisibility(View.VISIBLE);
                }
                return true;

            // Case 11 restyles panel D's period buttons from dTabIndex and applies the period to
            // list and chart.
            case msgCode11:
                if (SecuritiesStockFragment.this.dTabIndex == tabPositionA) {
                    SecuritiesStockFragment.this.dTwentyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
                    SecuritiesStockFragment.this.dTwentyButton.setTextColor(SkinUtility.getSkinColor(ThemeColor.highlightText));
                    SecuritiesStockFragment.this.dSixtyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                    SecuritiesStockFragment.this.dSixtyButton.setTextColor(SkinUtility.getSkinColor(ThemeColor.normalText));
                    SecuritiesStockFragment.this.dOneTwentyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                    SecuritiesStockFragment.this.dOneTwentyButton.setTextColor(SkinUtility.getSkinColor(ThemeColor.normalText));
                    SecuritiesStockFragment.this.dTwoFortyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                    SecuritiesStockFragment.this.dTwoFortyButton.setTextColor(SkinUtility.getSkinColor(ThemeColor.normalText));
                }
                else if (SecuritiesStockFragment.this.dTabIndex == tabPositionB) {
                    SecuritiesStockFragment.this.dTwentyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                    SecuritiesStockFragment.this.dTwentyButton.setTextColor(SkinUtility.getSkinColor(ThemeColor.normalText));
                    SecuritiesStockFragment.this.dSixtyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
                    SecuritiesStockFragment.this.dSixtyButton.setTextColor(SkinUtility.getSkinColor(ThemeColor.highlightText));
                    SecuritiesStockFragment.this.dOneTwentyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                    SecuritiesStockFragment.this.dOneTwentyButton.setTextColor(SkinUtility.getSkinColor(ThemeColor.normalText));
                    SecuritiesStockFragment.this.dTwoFortyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                    SecuritiesStockFragment.this.dTwoFortyButton.setTextColor(SkinUtility.getSkinColor(ThemeColor.normalText));
                }
                else if (SecuritiesStockFragment.this.dTabIndex == tabPositionC) {
                    SecuritiesStockFragment.this.dTwentyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                    SecuritiesStockFragment.this.dTwentyButton.setTextColor(SkinUtility.getSkinColor(ThemeColor.normalText));
                    SecuritiesStockFragment.this.dSixtyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                    SecuritiesStockFragment.this.dSixtyButton.setTextColor(SkinUtility.getSkinColor(ThemeColor.normalText));
                    SecuritiesStockFragment.this.dOneTwentyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
                    SecuritiesStockFragment.this.dOneTwentyButton.setTextColor(SkinUtility.getSkinColor(ThemeColor.highlightText));
                    SecuritiesStockFragment.this.dTwoFortyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                    SecuritiesStockFragment.this.dTwoFortyButton.setTextColor(SkinUtility.getSkinColor(ThemeColor.normalText));
                }
                else {
                    SecuritiesStockFragment.this.dTwentyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                    SecuritiesStockFragment.this.dTwentyButton.setTextColor(SkinUtility.getSkinColor(ThemeColor.normalText));
                    SecuritiesStockFragment.this.dSixtyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                    SecuritiesStockFragment.this.dSixtyButton.setTextColor(SkinUtility.getSkinColor(ThemeColor.normalText));
                    SecuritiesStockFragment.this.dOneTwentyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                    SecuritiesStockFragment.this.dOneTwentyButton.setTextColor(SkinUtility.getSkinColor(ThemeColor.normalText));
                    SecuritiesStockFragment.this.dTwoFortyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
                    SecuritiesStockFragment.this.dTwoFortyButton.setTextColor(SkinUtility.getSkinColor(ThemeColor.highlightText));
                }
                // The period comes from dTabIndex in full screen and index 0 otherwise.
                if (SecuritiesStockFragment.this.isFullScreen) {
                    if (SecuritiesStockFragment.this.dTabIndex == tabPositionA) {
                        SecuritiesStockFragment.this.dAdapter.setRowLimit(
                                com.drateto.widget.AfterMarketSecuritiesStock.periodOptions[0]);
                        SecuritiesStockFragment.this.dDiagram.setPeriod(
                                com.drateto.widget.AfterMarketSecuritiesStock.periodOptions[0]);
                    }
                    else if (SecuritiesStockFragment.this.dTabIndex == tabPositionB) {
                        SecuritiesStockFragment.this.dAdapter.setRowLimit(
                                com.drateto.widget.AfterMarketSecuritiesStock.periodOptions[1]);
                        SecuritiesStockFragment.this.dDiagram.setPeriod(
                                com.drateto.widget.AfterMarketSecuritiesStock.periodOptions[1]);
                    }
                    else if (SecuritiesStockFragment.this.dTabIndex == tabPositionC) {
                        SecuritiesStockFragment.this.dAdapter.setRowLimit(
                                com.drateto.widget.AfterMarketSecuritiesStock.periodOptions[2]);
                        SecuritiesStockFragment.this.dDiagram.setPeriod(
                                com.drateto.widget.AfterMarketSecuritiesStock.periodOptions[2]);
                    }
                    else {
                        SecuritiesStockFragment.this.dAdapter.setRowLimit(
                                com.drateto.widget.AfterMarketSecuritiesStock.periodOptions[3]);
                        SecuritiesStockFragment.this.dDiagram.setPeriod(
                                com.drateto.widget.AfterMarketSecuritiesStock.periodOptions[3]);
                    }
                }
                else {
                    SecuritiesStockFragment.this.dAdapter.setRowLimit(
                            com.drateto.widget.AfterMarketSecuritiesStock.periodOptions[0]);
                    SecuritiesStockFragment.this.dDiagram.setPeriod(
                            com.drateto.widget.AfterMarketSecuritiesStock.periodOptions[0]);
                }
                SecuritiesStockFragment.this.dAdapter.setData(SecuritiesStockFragment.this.stockData);
                SecuritiesStockFragment.this.dAdapter.notifyDataSetChanged();
                return true;

            // Case 12 pushes fresh stockData into panel D's chart and list.
            case msgCode12:
                if (SecuritiesStockFragment.this.isFullScreen) {
                    SecuritiesStockFragment.this.dDiagram.setData(SecuritiesStockFragment.this.stockData,
                            SecuritiesStockFragment.this.periodValues[SecuritiesStockFragment.this.dTabIndex]);
                }
                else {
                    SecuritiesStockFragment.this.dDiagram.setData(SecuritiesStockFragment.this.stockData,
                            SecuritiesStockFragment.this.periodValues[0]);
                }
                SecuritiesStockFragment.this.dAdapter.setData(SecuritiesStockFragment.this.stockData);
                SecuritiesStockFragment.this.dAdapter.notifyDataSetChanged();
                return true;

            // Case 13 rebuilds panel D, updating its titles first.
            case msgCode13:
                SecuritiesStockFragment.this.updateDTitles();
                boolean activeD = msg.obj == null || ((Boolean) msg.obj).booleanValue();

                if (SecuritiesStockFragment.this.isFullScreen) {
                    // Chart above list, sized from the values updateItemHeights just computed.
                    if (activeD) {
                        SecuritiesStockFragment.this.dDiagram.setPeriod(
                                SecuritiesStockFragment.this.periodValues[SecuritiesStockFragment.this.dTabIndex]);
                        SecuritiesStockFragment.this.dAdapter.setRowLimit(
                                SecuritiesStockFragment.this.periodValues[SecuritiesStockFragment.this.dTabIndex]);
                        SecuritiesStockFragment.this.dAdapter.notifyDataSetChanged();
                        SecuritiesStockFragment.this.rootView.findViewById(ViewIds.dtab_layout).getLayoutParams().height = DisplayUtil.dpToPx(
                                SecuritiesStockFragment.this.activity, tabBarHeight);
                        SecuritiesStockFragment.this.rootView.findViewById(
                                ViewIds.dtab_layout).requestLayout();
                        SecuritiesStockFragment.this.rootView.findViewById(
                                ViewIds.dtab_layout).postInvalidate();
                        SecuritiesStockFragment.this.dDiagramLayout.getLayoutParams().height = SecuritiesStockFragment.this.upWindowHeight;
                        SecuritiesStockFragment.this.dDiagramLayout.requestLayout();
                        SecuritiesStockFragment.this.dDiagramLayout.postInvalidate();
                        SecuritiesStockFragment.this.dTitleLayout.getLayoutParams().height = SecuritiesStockFragment.this.bottomTitleHeight;
                        SecuritiesStockFragment.this.dTitleLayout.requestLayout();
                        SecuritiesStockFragment.this.dTitleLayout.postInvalidate();
                        SecuritiesStockFragment.this.dListView.getLayoutParams().height = SecuritiesStockFragment.this.downWindowHeight;
                        SecuritiesStockFragment.this.dListView.requestLayout();
                        SecuritiesStockFragment.this.dListView.postInvalidate();
                        SecuritiesStockFragment.this.rootView.findViewById(
                                ViewIds.dtab_layout).setVisibility(View.VISIBLE);
                        SecuritiesStockFragment.this.dDiagramLayout.setVisibility(View.VISIBLE);
                        SecuritiesStockFragment.this.dTitleLayout.setVisibility(View.VISIBLE);
                        SecuritiesStockFragment.this.dListView.setVisibility(View.VISIBLE);
                    }
                    else {
                        // List alone for panel D, capped at periodValues[3], chart kept hidden.
                        SecuritiesStockFragment.this.dAdapter.setRowLimit(
                                SecuritiesStockFragment.this.periodValues[3]);
                        SecuritiesStockFragment.this.dAdapter.notifyDataSetChanged();
                        SecuritiesStockFragment.this.dTitleLayout.getLayoutParams().height = SecuritiesStockFragment.this.bottomTitleHeight;
                        SecuritiesStockFragment.this.dTitleLayout.requestLayout();
                        SecuritiesStockFragment.this.dTitleLayout.postInvalidate();
                        SecuritiesStockFragment.this.dListView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        SecuritiesStockFragment.this.dListView.requestLayout();
                        SecuritiesStockFragment.this.dListView.postInvalidate();
                        SecuritiesStockFragment.this.dTitleLayout.setVisibility(View.VISIBLE);
                        SecuritiesStockFragment.this.dListView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    // Chart only at period index 0.
                    SecuritiesStockFragment.this.dDiagram.setPeriod(
                            SecuritiesStockFragment.this.periodValues[0]);
                    SecuritiesStockFragment.this.dDiagram.requestLayout();
                    SecuritiesStockFragment.this.dDiagram.postInvalidate();
                    SecuritiesStockFragment.this.dDiagramLayout.setVisibility(View.VISIBLE);
                }
                return true;
            }

            // Unknown codes are not handled here; a plain Handler's own handleMessage then does
            // nothing with them.
            return false;
        }
    });


    /**
     * Sets panel B's chart titles for the current mode. In full screen both main titles are blank
     * and both subtitles come from AFTERMARKET_NO_TITLE; otherwise the first two comma-separated
     * entries of SECURITIES_STOCK_LEFT_TITLE become the left and right main titles, so that
     * property needs at least two entries or titles[1] throws ArrayIndexOutOfBoundsException.
     */
    private void updateBTitles() {
        if (this.isFullScreen) {
            bDiagram.setLeftTitles("", SecuritiesStockFragment.this.layoutProperties.getProperty(
                    "AFTERMARKET_NO_TITLE"));
            bDiagram.setRightTitles("",
                    SecuritiesStockFragment.this.layoutProperties.getProperty("AFTERMARKET_NO_TITLE"));
        }
        else {
            String[] titles = SecuritiesStockFragment.this.layoutProperties.getProperty(
                    "SECURITIES_STOCK_LEFT_TITLE").split(",");
            bDiagram.setLeftTitles(titles[0],
                    SecuritiesStockFragment.this.layoutProperties.getProperty("AFTERMARKET_NO_TITLE"));
            bDiagram.setRightTitles(titles[1],
                    SecuritiesStockFragment.this.layoutProperties.getProperty("AFTERMARKET_NO_TITLE"));
        }
    }

    /**
     * Sets panel C's chart text for the current mode: full screen turns on vertical data, uses a
     * fixed colour int for the left text and the primary line colour for the right, and shows only
     * the percent subtitle on the right. Otherwise the colours swap roles, and the first two
     * entries of SECURITIES_C_LEFT_TITLE become the main titles.
     */
    private void updateCTitles() {
        if (this.isFullScreen) {
            cDiagram.setShowVerticalData(true);
            // The left text uses a fixed ARGB int, not a skin colour, so it does not change with
            // the theme; the size is 10 dp in pixels.
            cDiagram.setLeftTextStyle(DisplayUtil.dpToPx(this.activity, 10), -16736615);
            cDiagram.setRightTextStyle(DisplayUtil.dpToPx(this.activity, 10), SkinUtility.getSkinColor(ThemeColor.primaryLine));
            cDiagram.setLeftTitles("", this.layoutProperties.getProperty("AFTERMARKET_NO_TITLE"));
            cDiagram.setRightTitles("",
                    SecuritiesStockFragment.this.layoutProperties.getProperty("SECURITIES_STOCK_RIGHT_BOTTOM_PERCENT"));
        }
        else {
            cDiagram.setShowVerticalData(false);
            cDiagram.setLeftTextStyle(DisplayUtil.dpToPx(this.activity, 10), SkinUtility.getSkinColor(ThemeColor.primaryLine));
            cDiagram.setRightTextStyle(DisplayUtil.dpToPx(this.activity, 10), -7378678);
            String[] titles = this.layoutProperties.getProperty("SECURITIES_C_LEFT_TITLE").split(",");
            cDiagram.setLeftTitles(titles[0],
                    SecuritiesStockFragment.this.layoutProperties.getProperty("SECURITIES_STOCK_RIGHT_BOTTOM_PERCENT"));
            cDiagram.setRightTitles(titles[1], "");
        }
    }


    /**
     * Stores panel A's period index, persists it, then queues case 2. The field is set before the
     * message is sent because the handler reads aTabIndex when it runs, not when it is queued.
     */
    private void setATabIndex(int index) {
        EncryptedPreferences prefs = new EncryptedPreferences(this.activity);
        prefs.initDefault();
        this.aTabIndex = index;
        prefs.putInt(PrefKeys.SECURITIES_A_TAB, index);
        Message msg = Message.obtain();
        // Code 2 is msgCode2, handled by the panel A period case.
        msg.what = 2;
        this.messageHandler.sendMessage(msg);
    }

    /**
     * Same as setATabIndex for panel B: saves bTabIndex under SECURITIES_B_TAB and queues code 5,
     * msgCode5.
     */
    private void setBTabIndex(int index) {
        EncryptedPreferences prefs = new EncryptedPreferences(this.activity);
        prefs.initDefault();
        this.bTabIndex = index;
        prefs.putInt(PrefKeys.SECURITIES_B_TAB, index);
        Message msg = Message.obtain();
        msg.what = 5;
        this.messageHandler.sendMessage(msg);
    }

    /**
     * Saves cTabIndex under SECURITIES_C_TAB and queues code 8, msgCode8, for panel C.
     */
    private void setCTabIndex(int index) {
        EncryptedPreferences prefs = new EncryptedPreferences(this.activity);
        prefs.initDefault();
        this.cTabIndex = index;
        prefs.putInt(PrefKeys.SECURITIES_C_TAB, index);
        Message msg = Message.obtain();
        msg.what = 8;
        this.messageHandler.sendMessage(msg);
    }

    /**
     * Saves dTabIndex under SECURITIES_D_TAB and queues code 11, msgCode11, for panel D.
     */
    private void setDTabIndex(int index) {
        EncryptedPreferences prefs = new EncryptedPreferences(this.activity);
        prefs.initDefault();
        this.dTabIndex = index;
        prefs.putInt(PrefKeys.SECURITIES_D_TAB, index);
        Message msg = Message.obtain();
        msg.what = 11;
        this.messageHandler.sendMessage(msg);
    }

    /**
     * Entry point for top tab clicks; always passes true as the active flag.
     */
    private void selectTab(int tab) {
        setTabIndex(tab, true);
    }

    /**
     * Stores and persists the top tab index, then queues code 0 with the active flag in msg.obj.
     * onCreate reads the value saved under SECURITIES_TAB the next time the fragment is created
     * fresh.
     */
    private void setTabIndex(int index, boolean active) {
        EncryptedPreferences prefs = new EncryptedPreferences(this.activity);
        prefs.initDefault();
        this.tabIndex = index;
        prefs.putInt(PrefKeys.SECURITIES_TAB, index);
        Message msg = Message.obtain();
        msg.what = 0;
        msg.obj = Boolean.valueOf(active);

        this.messageHandler.sendMessage(msg);
    }

    /**
     * Runs after onCreateView, so the views were built with the earlier isFullScreen value. The
     * one-shot layout listener in onCreateView reads isFullScreen when it fires, not when it is
     * registered, so a change made here reaches the panels once that refresh runs.
     */
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Only a composite fragment reports its mode to the target fragment.
        if (!this.isComposite) {
            return;
        }

        // The mode handshake applies only when the stock fragment page size is 3.
        if (CommonInfo.STQ_STOCK_FRAGMENT_PAGE_SIZE == 3) {

            // "Medium" puts the fragment into full screen and reports request code 1 with result
            // code 0, passing the FunctionCode string on to the target fragment.
            if (this.configBundle.getBoolean("Medium")) {
                this.isFullScreen = true;
                Intent mIntent = new Intent();
                mIntent.putExtra("FunctionCode", this.configBundle.getString("FunctionCode"));
                this.getTargetFragment().onActivityResult(1, 0, mIntent);
            }

            else if (this.configBundle.getBoolean("Simple")) {
                this.isFullScreen = false;
                Intent mIntent = new Intent();
                mIntent.putExtra("FunctionCode", this.configBundle.getString("FunctionCode"));
                this.getTargetFragment().onActivityResult(111, this.configBundle.getInt("Area"), mIntent);
            }
        }
    }

    /**
     * The two property sources are loaded on every create because they are not in saved state; the
     * rest comes either from preferences and properties on a fresh create or from the saved
     * bundle.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // layoutProperties supplies every title, label and message string read below and in the
        // adapters, so it must be set before onCreateView.
        this.layoutProperties = AppConfigHelper.getMessages(this.activity);
        this.stringProperties = AppConfigHelper.getConfig(this.activity);


        // 第一次創
        if (savedInstanceState == null) {
            // Fresh create: the tab and period indexes come from preferences, with 0 when nothing
            // has been saved yet, and all widths are worked out from the screen width.
            EncryptedPreferences prefs = new EncryptedPreferences(this.activity);
            prefs.initDefault();


            this.titleNames = this.layoutProperties.getProperty("SECURITIES_STOCK_TITLE_NAMES").split(
                    ",");
            this.titleCodes = this.layoutProperties.getProperty("SECURITIES_STOCK_TITLE_CODES").split(
                    ",");
            this.topTabTextSize = DisplayUtil.dpToPx(this.activity, titleTextSize);
            this.tabIndex = prefs.getInt(PrefKeys.SECURITIES_TAB, 0);
            // A fresh fragment starts chart-plus-list, with no code and not in full screen;
            // onActivityCreated may turn full screen on later.
            this.isListIcon = true;
            this.stockCode = "";
            this.isFullScreen = false;


            this.subtitleNames = this.layoutProperties.getProperty("SECURITIES_SUB_TOP_TITLE_NAMES").split(
                    ",");
            this.subtitleCodes = this.layoutProperties.getProperty("SECURITIES_SUB_TOP_TITLE_CODES").split(
                    ",");
            this.subTabTextSize = DisplayUtil.dpToPx(this.activity, subTitleTextSize);
            this.itemHeight = DisplayUtil.dpToPx(this.activity, defaultItemHeight);
            this.aTabIndex = prefs.getInt(PrefKeys.SECURITIES_A_TAB, 0);
            this.aBottomTitle = this.layoutProperties.getProperty(
                    "SECURITIES_STOCK_A_SUB_BOTTOM_TITLE_NAMES").split(",");
            // Panel A has five equal columns; a 1080 px wide screen gives 216 px each. lastHeight
            // and the window heights stay 0 until updateItemHeights first runs.
            this.aItemWidth = (int) (DisplayUtil.getScreenWidth(this.activity) / 5.0F);
            this.bTabIndex = prefs.getInt(PrefKeys.SECURITIES_B_TAB, 0);
            this.bBottomTitle = this.layoutProperties.getProperty(
                    "SECURITIES_STOCK_B_SUB_BOTTOM_TITLE_NAMES").split(",");
            // Panels B and D use a third of the screen for the date column, e.g. 360 px of 1080,
            // leaving the rest to two value columns.
            this.bItemWidth = (int) (DisplayUtil.getScreenWidth(this.activity) / 3.0F);
            this.cTabIndex = prefs.getInt(PrefKeys.SECURITIES_C_TAB, 0);
            this.cBottomTitle = this.layoutProperties.getProperty(
                    "SECURITIES_STOCK_C_SUB_BOTTOM_TITLE_NAMES").split(",");
            // Panel C has four equal columns, 270 px each on a 1080 px screen.
            this.cItemWidth = (int) (DisplayUtil.getScreenWidth(this.activity) / 4.0F);
            this.dTabIndex = prefs.getInt(PrefKeys.SECURITIES_D_TAB, 0);
            this.dBottomTitle = this.layoutProperties.getProperty(
                    "SECURITIES_STOCK_D_SUB_BOTTOM_TITLE_NAMES").split(",");
            this.dItemWidth = (int) (DisplayUtil.getScreenWidth(this.activity) / 3.0F);
        }


        else {
            // Restore path; every key must match the one written in onSaveInstanceState, or getInt
            // gives 0 and getStringArray gives null for it.
            this.titleNames = savedInstanceState.getStringArray("titlteNames");
            this.titleCodes = savedInstanceState.getStringArray("titleCodes");
            this.topTabTextSize = savedInstanceState.getInt("topTabTextSize");
            this.tabIndex = savedInstanceState.getInt("tabIndex");
            this.isListIcon = savedInstanceState.getBoolean("isListIcon");
            this.stockCode = savedInstanceState.getString("idCode");
            this.isFullScreen = savedInstanceState.getBoolean("isFullScreen");


            this.subtitleNames = savedInstanceState.getStringArray("subtitlteNames");
            this.subtitleCodes = savedInstanceState.getStringArray("subtitleCodes");
            this.subTabTextSize = savedInstanceState.getInt("subtopTabTextSize");
            this.itemHeight = savedInstanceState.getInt("itemHeight");
            // The height fields are restored only here; on a fresh create they are worked out
            // after the first layout.
            this.lastHeight = savedInstanceState.getInt("lastHeight");
            this.upWindowHeight = savedInstanceState.getInt("upWindowHeight");
            this.downWindowHeight = savedInstanceState.getInt("downWindowHeight");
            this.bottomTitleHeight = savedInstanceState.getInt("bottomTitleHeight");
            this.aTabIndex = savedInstanceState.getInt("atabIndex");
            this.aItemWidth = savedInstanceState.getInt("aitemWidth");
            this.aBottomTitle = savedInstanceState.getStringArray("abottomTitle");
            this.bTabIndex = savedInstanceState.getInt("btabIndex");
            this.bItemWidth = savedInstanceState.getInt("bitemWidth");
            this.bBottomTitle = savedInstanceState.getStringArray("bbottomTitle");
            this.cTabIndex = savedInstanceState.getInt("ctabIndex");
            this.cItemWidth = savedInstanceState.getInt("citemWidth");
            this.cBottomTitle = savedInstanceState.getStringArray("cbottomTitle");
            this.dTabIndex = savedInstanceState.getInt("dtabIndex");
            this.dItemWidth = savedInstanceState.getInt("ditemWidth");
            this.dBottomTitle = savedInstanceState.getStringArray("dbottomTitle");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set before super.onCreateView so the base class already sees it as true when its own
        // onCreateView runs.
        this.shouldRegister = true;

        super.onCreateView(inflater, container, savedInstanceState);


        // Inflated with attachToRoot false; the fragment returns this view and the host attaches
        // it.
        this.rootView = inflater.inflate(LayoutRes.fragment_securities_layout, container, false);
        // The background and every colour below come from SkinUtility, so the view follows the
        // active skin only when it is created.
        this.rootView.setBackgroundColor(SkinUtility.getSkinColor(ThemeColor.barBackground));


        // 上方的 小分頁button
        this.rootView.findViewById(ViewIds.tab_layout).getLayoutParams().height = DisplayUtil.dpToPx(
                this.activity, tabBarHeight);
        // The top tab bar height is set just above in pixels from tabBarHeight, and its background
        // uses the same bar colour as the root.
        this.rootView.findViewById(ViewIds.tab_layout).setBackgroundColor(
                SkinUtility.getSkinColor(ThemeColor.barBackground));
        this.aTabButton = (DratetoButton) this.rootView.findViewById(ViewIds.tab_a);
        // Id 0 lets the click handler compare this button's id with tabIndex.
        this.aTabButton.setId(tabPositionA);
        this.aTabButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
        // Each top tab label is limited to a quarter of the screen width at topTabTextSize.
        DisplayUtil.setLabelText(this.aTabButton, this.titleNames[0],
                (int) (DisplayUtil.getScreenWidth(this.activity) / 4.0F), this.topTabTextSize,
                SkinUtility.getSkinColor(ThemeColor.normalText));
        this.aTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click on the tab already shown does nothing; any other tab goes through
                // selectTab and handler case 0.
                if (SecuritiesStockFragment.this.tabIndex != v.getId()) {
                    selectTab(SecuritiesStockFragment.this.tabPositionA);
                }
            }
        });
        this.bTabButton = (DratetoButton) this.rootView.findViewById(ViewIds.tab_b);
        this.bTabButton.setId(tabPositionB);
        this.bTabButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
        DisplayUtil.setLabelText(this.bTabButton, this.titleNames[1],
                (int) (DisplayUtil.getScreenWidth(this.activity) / 4.0F), this.topTabTextSize,
                SkinUtility.getSkinColor(ThemeColor.normalText));
        this.bTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() != SecuritiesStockFragment.this.tabIndex) {
                    selectTab(SecuritiesStockFragment.this.tabPositionB);
                }
            }
        });
        this.cTabButton = (DratetoButton) this.rootView.findViewById(ViewIds.tab_c);
        this.cTabButton.setId(tabPositionC);
        this.cTabButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
        DisplayUtil.setLabelText(this.cTabButton, this.titleNames[2],
                (int) (DisplayUtil.getScreenWidth(this.activity) / 4.0F), this.topTabTextSize,
                SkinUtility.getSkinColor(ThemeColor.normalText));
        this.cTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() != SecuritiesStockFragment.this.tabIndex) {
                    selectTab(SecuritiesStockFragment.this.tabPositionC);
                }
            }
        });
        this.dTabButton = (DratetoButton) this.rootView.findViewById(ViewIds.tab_d);
        this.dTabButton.setId(tabPositionD);
        this.dTabButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
        DisplayUtil.setLabelText(this.dTabButton, this.titleNames[3],
                (int) (DisplayUtil.getScreenWidth(this.activity) / 4.0F), this.topTabTextSize,
                SkinUtility.getSkinColor(ThemeColor.normalText));
        this.dTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() != SecuritiesStockFragment.this.tabIndex) {
                    selectTab(SecuritiesStockFragment.this.tabPositionD);
                }
            }
        });


        // 圖表/列表切換的 icon
        this.switchIcon = (android.widget.ImageView) this.rootView.findViewById(
                ViewIds.icon_diagram_list_switch);


        // The toggle icon is only useful when a list can be shown, which happens only in full
        // screen.
        if (this.isFullScreen) {
            this.switchIcon.setVisibility(View.VISIBLE);
        }
        else {
            this.switchIcon.setVisibility(View.GONE);
        }
        // The icon is a square tabBarHeight on a side, in pixels.
        this.switchIcon.getLayoutParams().width = DisplayUtil.dpToPx(this.activity, tabBarHeight);
        this.switchIcon.getLayoutParams().height = DisplayUtil.dpToPx(this.activity, tabBarHeight);
        // The icon picture mirrors isListIcon: the list picture while chart-plus-list is active,
        // the chart picture in list-only mode.
        if (this.isListIcon) {
            this.switchIcon.setImageResource(DrawableRes.icon_list);
        }
        else {
            this.switchIcon.setImageResource(DrawableRes.icon_diagram);
        }
        this.switchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag flips before the rebuild, so each refresh method sends the new value to
                // its layout case.
                SecuritiesStockFragment.this.isListIcon = !SecuritiesStockFragment.this.isListIcon;
                // The icon change and the four rebuilds run on the UI thread; each refresh hides
                // its panel, recomputes heights and queues that panel's layout message.
                SecuritiesStockFragment.this.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (SecuritiesStockFragment.this.isListIcon) {
                            SecuritiesStockFragment.this.switchIcon.setImageResource(DrawableRes.icon_list);
                        }
                        else {
                            SecuritiesStockFragment.this.switchIcon.setImageResource(DrawableRes.icon_diagram);
                        }
                        SecuritiesStockFragment.this.refreshADiagram(SecuritiesStockFragment.this.isFullScreen);
                        SecuritiesStockFragment.this.refreshBDiagram(SecuritiesStockFragment.this.isFullScreen);
                        SecuritiesStockFragment.this.refreshCDiagram(SecuritiesStockFragment.this.isFullScreen);
                        SecuritiesStockFragment.this.refreshDDiagram(SecuritiesStockFragment.this.isFullScreen);
                    }
                });
            }
        });


        // Queues case 0 for the stored tab. It runs only after onCreateView returns, by which time
        // the setup calls below have found every panel view the case touches. It also writes the
        // same index back to preferences.
        setTabIndex(this.tabIndex, false);


        // A~D 為0~3
        setupATab(inflater, container);
        // Each setup method ends by queueing its own period message, so the queue then holds code
        // 0 followed by 2, 5, 8 and 11.
        setupBTab(inflater, container);
        setupCTab(inflater, container);
        setupDTab(inflater, container);



        // Root height is 0 until the first layout pass, so updateItemHeights can only give real
        // sizes from inside this listener.
        this.rootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Removed first, so the layout passes that the four refreshes trigger do
                        // not fire it again.
                        SecuritiesStockFragment.this.rootView.getViewTreeObserver().removeOnGlobalLayoutListener(
                                this);
                        SecuritiesStockFragment.this.refreshADiagram(SecuritiesStockFragment.this.isFullScreen);
                        SecuritiesStockFragment.this.refreshBDiagram(SecuritiesStockFragment.this.isFullScreen);
                        SecuritiesStockFragment.this.refreshCDiagram(SecuritiesStockFragment.this.isFullScreen);
                        SecuritiesStockFragment.this.refreshDDiagram(SecuritiesStockFragment.this.isFullScreen);
                    }
                });


        // observer
        if (this.isComposite) {
            // Default status 0 when configBundle has no "STATUS" entry.
            this.afterStatus = this.configBundle.getInt("STATUS", 0);
            // Both registrations are paired with the unregister calls in onDestroyView.
            app.events.SettingsStore.notifier.register(this, EnumSet.ObserverType.WINDOW_CHANGE);
            app.events.SettingsStore.notifier.register(this, EnumSet.ObserverType.WINDOW_TOUCH);
            // Created before the touch listeners below, which all call it.
            this.gestureDetector = new GestureDetector(this.activity, new DoubleTapListener());
            // The root view returns the detector's answer; since DoubleTapListener.onDown returns
            // true, the root claims each gesture and keeps getting its events, which double-tap
            // detection needs.
            this.rootView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return SecuritiesStockFragment.this.gestureDetector.onTouchEvent(event);
                }
            });
            // The lists feed the detector too but return false, so they still scroll; a double tap
            // on a list still reaches the listener.
            this.aListView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    SecuritiesStockFragment.this.gestureDetector.onTouchEvent(event);
                    return false;
                }
            });
            this.bListView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    SecuritiesStockFragment.this.gestureDetector.onTouchEvent(event);
                    return false;
                }
            });
            this.cListView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    SecuritiesStockFragment.this.gestureDetector.onTouchEvent(event);
                    return false;
                }
            });
            this.dListView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    SecuritiesStockFragment.this.gestureDetector.onTouchEvent(event);
                    return false;
                }
            });
        }
        // Panel views come out of setup still INVISIBLE; the heights and final visibility arrive
        // through the layout listener and handler messages.
        return this.rootView;
    }


    /**
     * Rebuild step for panel A: hide every piece, give the chart its type for the mode, recompute
     * the shared heights, then queue case 4 with isListIcon so the handler shows only what the
     * mode needs.
     */
    private void refreshADiagram(boolean active) {
        this.rootView.findViewById(ViewIds.atab_layout).setVisibility(View.GONE);
        this.aDiagramLayout.setVisibility(View.GONE);
        this.aTitleLayout.setVisibility(View.GONE);
        this.aListView.setVisibility(View.GONE);
        // The toggle icon is hidden here and shown again only by updateItemHeights in full screen,
        // so all four refreshes leave it in the same state.
        this.switchIcon.setVisibility(View.GONE);
        // typeCodes[0] is panel A's chart type; B, C and D use indexes 1, 2 and 3 in their own
        // refresh methods.
        this.aDiagram.setType(com.drateto.widget.AfterMarketSecuritiesStock.typeCodes[0], active);
        // All four refreshes call this with the same mode and root height, so the shared height
        // fields end the same whichever runs last.
        updateItemHeights(active);
        Message msg = Message.obtain();
        msg.obj = Boolean.valueOf(this.isListIcon);
        // Code 4 is msgCode4, panel A's layout case.
        msg.what = 4;
        this.messageHandler.sendMessage(msg);
    }

    /**
     * Panel B's rebuild, queueing code 7, msgCode7, with the current list flag.
     */
    private void refreshBDiagram(boolean active) {
        this.rootView.findViewById(ViewIds.btab_layout).setVisibility(View.GONE);
        this.bDiagramLayout.setVisibility(View.GONE);
        this.bTitleLayout.setVisibility(View.GONE);
        this.bListView.setVisibility(View.GONE);
        this.switchIcon.setVisibility(View.GONE);
        this.bDiagram.setType(com.drateto.widget.AfterMarketSecuritiesStock.typeCodes[1], active);
        updateItemHeights(active);
        Message msg = Message.obtain();
        msg.obj = Boolean.valueOf(this.isListIcon);
        msg.what = 7;
        this.messageHandler.sendMessage(msg);
    }

    /**
     * Panel C's rebuild, queueing code 10, msgCode10.
     */
    private void refreshCDiagram(boolean active) {
        this.rootView.findViewById(ViewIds.ctab_layout).setVisibility(View.GONE);
        this.cDiagramLayout.setVisibility(View.GONE);
        this.cTitleLayout.setVisibility(View.GONE);
        this.cListView.setVisibility(View.GONE);
        this.switchIcon.setVisibility(View.GONE);
        this.cDiagram.setType(com.drateto.widget.AfterMarketSecuritiesStock.typeCodes[2], active);
        updateItemHeights(active);
        Message msg = Message.obtain();
        msg.obj = Boolean.valueOf(this.isListIcon);
        msg.what = 10;
        this.messageHandler.sendMessage(msg);
    }

    /**
     * Panel D's rebuild, queueing code 13, msgCode13.
     */
    private void refreshDDiagram(boolean active) {
        this.rootView.findViewById(ViewIds.dtab_layout).setVisibility(View.GONE);
        this.dDiagramLayout.setVisibility(View.GONE);
        this.dTitleLayout.setVisibility(View.GONE);
        this.dListView.setVisibility(View.GONE);
        this.switchIcon.setVisibility(View.GONE);
        this.dDiagram.setType(com.drateto.widget.AfterMarketSecuritiesStock.typeCodes[3], active);
        updateItemHeights(active);
        Message msg = Message.obtain();
        msg.obj = Boolean.valueOf(this.isListIcon);
        msg.what = 13;
        this.messageHandler.sendMessage(msg);
    }


    /**
     * Builds panel A once per view creation: period bar, chart, header row and list. It finishes
     * by restoring the saved period index, which queues the styling message.
     */
    private void setupATab(LayoutInflater inflater, ViewGroup container) {
        this.rootView.findViewById(ViewIds.a_main_layoyt).setBackgroundColor(
                SkinUtility.getSkinColor(ThemeColor.contentBackground));
        // In this method only panel A's period bar is shown or hidden by mode; the layout cases
        // set the final visibility for every panel later.
        if (this.isFullScreen) {
            this.rootView.findViewById(ViewIds.atab_layout).setVisibility(View.VISIBLE);
        }
        else {
            this.rootView.findViewById(ViewIds.atab_layout).setVisibility(View.GONE);
        }
        this.rootView.findViewById(ViewIds.atab_layout).getLayoutParams().height = DisplayUtil.dpToPx(
                this.activity, tabBarHeight);
        this.rootView.findViewById(ViewIds.atab_layout).setBackgroundColor(
                SkinUtility.getSkinColor(ThemeColor.barBackground));
        this.aTwentyButton = (DratetoButton) this.rootView.findViewById(ViewIds.atab_twenty);
        // Period button ids 0 to 3 match aTabIndex values, which lets each click handler skip the
        // button already selected.
        this.aTwentyButton.setId(this.tabPositionA);
        this.aTwentyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
        // Period labels come from subtitleNames and are limited to a quarter of the screen width
        // each.
        DisplayUtil.setLabelText(this.aTwentyButton, this.subtitleNames[0],
                (int) (DisplayUtil.getScreenWidth(this.activity) / 4.0F), this.subTabTextSize,
                SkinUtility.getSkinColor(ThemeColor.normalText));
        this.aTwentyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SecuritiesStockFragment.this.aTabIndex != v.getId()) {
                    SecuritiesStockFragment.this.setATabIndex(tabPositionA);
                }
            }
        });
        this.aSixtyButton = (DratetoButton) this.rootView.findViewById(ViewIds.atab_sixty);
        this.aSixtyButton.setId(this.tabPositionB);
        this.aSixtyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
        DisplayUtil.setLabelText(this.aSixtyButton, this.subtitleNames[1],
                (int) (DisplayUtil.getScreenWidth(this.activity) / 4.0F), this.subTabTextSize,
                SkinUtility.getSkinColor(ThemeColor.normalText));
        this.aSixtyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SecuritiesStockFragment.this.aTabIndex != v.getId()) {
                    SecuritiesStockFragment.this.setATabIndex(tabPositionB);
                }
            }
        });
        this.aOneTwentyButton = (DratetoButton) this.rootView.findViewById(ViewIds.atab_one_twenty);
        this.aOneTwentyButton.setId(this.tabPositionC);
        this.aOneTwentyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
        DisplayUtil.setLabelText(this.aOneTwentyButton, this.subtitleNames[2],
                (int) (DisplayUtil.getScreenWidth(this.activity) / 4.0F), this.subTabTextSize,
                SkinUtility.getSkinColor(ThemeColor.normalText));
        this.aOneTwentyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SecuritiesStockFragment.this.aTabIndex != v.getId()) {
                    SecuritiesStockFragment.this.setATabIndex(tabPositionC);
                }
            }
        });
        this.aTwoFortyButton = (DratetoButton) this.rootView.findViewById(ViewIds.atab_two_fourty);
        this.aTwoFortyButton.setId(this.tabPositionD);
        this.aTwoFortyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
        DisplayUtil.setLabelText(this.aTwoFortyButton, this.subtitleNames[3],
                (int) (DisplayUtil.getScreenWidth(this.activity) / 4.0F), this.subTabTextSize,
                SkinUtility.getSkinColor(ThemeColor.normalText));
        this.aTwoFortyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SecuritiesStockFragment.this.aTabIndex != v.getId()) {
                    SecuritiesStockFragment.this.setATabIndex(tabPositionD);
                }
            }
        });
        this.aDiagramLayout = ((RelativeLayout) this.rootView.findViewById(ViewIds.adiagram_layout));
        this.aDiagramLayout.setBackgroundColor(SkinUtility.getSkinColor(ThemeColor.contentBackground));
        // INVISIBLE keeps the chart's space in layout until a refresh sets it GONE or case 4 shows
        // it.
        this.aDiagramLayout.setVisibility(View.INVISIBLE);
        this.aDiagram = ((com.drateto.widget.AfterMarketSecuritiesInOut) this.rootView.findViewById(
                ViewIds.adiagram));
        // The chart gets its type and titles before its period array and first data, as the
        // refresh path also does.
        this.aDiagram.setType(com.drateto.widget.AfterMarketSecuritiesStock.typeCodes[0],
                this.isFullScreen);
        updateATitles();
        this.aDiagram.setPeriodArray(com.drateto.widget.AfterMarketSecuritiesStock.periodOptions);
        // Before any reply arrives the chart gets a null set with the period for the current mode,
        // e.g. periodOptions[aTabIndex] in full screen.
        if (this.isFullScreen) {
            this.aDiagram.setData(null,
                    com.drateto.widget.AfterMarketSecuritiesStock.periodOptions[this.aTabIndex]);
        }
        else {
            this.aDiagram.setData(null, com.drateto.widget.AfterMarketSecuritiesStock.periodOptions[0]);
        }

        this.aTitleLayout = ((LinearLayout) this.rootView.findViewById(ViewIds.atitle_layout));
        this.aTitleLayout.setBackgroundColor(SkinUtility.getSkinColor(ThemeColor.barBackground));
        this.aTitleLayout.setVisibility(View.INVISIBLE);
        // 5 dp used as top and bottom margin of every header cell and as right padding of the last
        // icon cell.
        int defaultPadding = DisplayUtil.dpToPx(this.activity, 5);
        // One params object is shared by every header cell of panel A: aItemWidth wide, -2 being
        // WRAP_CONTENT for height.
        LinearLayout.LayoutParams lpForTitle = new LinearLayout.LayoutParams(
                this.aItemWidth, -2);
        // Gravity 17 is Gravity.CENTER.
        lpForTitle.gravity = 17;
        lpForTitle.setMargins(0, defaultPadding, 0, defaultPadding);
        // Position 0 and any position past 4 get a plain centred label; positions 1 to 4 get an
        // inflated cell with a coloured glyph in front of the label.
        for (int i = 0, j = this.aBottomTitle.length; i < j; i++) {
            if (i == 1) {
                View view = inflater.inflate(LayoutRes.item_securities_center_bottom_title, container,
                        false);
                view.getLayoutParams().width = this.aItemWidth;
                TextView iconTextView = (TextView) view.findViewById(ViewIds.icon);
                // Fixed ARGB colour for the first glyph, used as given and not taken from the
                // skin.
                iconTextView.setTextColor(-16738157);
                // Unit 0 is TypedValue.COMPLEX_UNIT_PX, so the size is already in pixels from
                // dpToPx.
                iconTextView.setTextSize(0, DisplayUtil.dpToPx(this.activity, titleSubTextSize));
                iconTextView.setGravity(17);
                // The glyph text comes from a string resource, a square here and a circle for
                // positions 2 and 4.
                iconTextView.setText(getString(ResourceIds.Square));
                TextView valueTextView = (TextView) view.findViewById(ViewIds.text);
                valueTextView.setGravity(17);
                DisplayUtil.setLabelText(valueTextView, this.aBottomTitle[i], this.aItemWidth,
                        DisplayUtil.dpToPx(this.activity, titleSubTextSize),
                        SkinUtility.getSkinColor(ThemeColor.normalText));
                this.aTitleLayout.addView(view, lpForTitle);
            }
            else if (i == 2) {
                View view = inflater.inflate(LayoutRes.item_securities_center_bottom_title, container,
                        false);
                view.getLayoutParams().width = this.aItemWidth;
                TextView iconTextView = (TextView) view.findViewById(ViewIds.icon);

                iconTextView.setTextColor(SkinUtility.getSkinColor(ThemeColor.primaryLine));

                iconTextView.setTextSize(0, DisplayUtil.dpToPx(this.activity, titleSubTextSize));
                iconTextView.setGravity(17);

                iconTextView.setText(getString(ResourceIds.Circle));
                TextView valueTextView = (TextView) view.findViewById(ViewIds.text);
                valueTextView.setGravity(17);

                // The label gets the cell width minus the glyph size and 5 dp; at a density of 3 a
                // 216 px cell leaves 216 - 42 - 15 = 159 px.
                DisplayUtil.setLabelText(valueTextView, this.aBottomTitle[i],
                        this.aItemWidth - DisplayUtil.dpToPx(this.activity, titleSubTextSize) - DisplayUtil.dpToPx(
                                this.activity, 5),
                        DisplayUtil.dpToPx(this.activity, titleSubTextSize),
                        SkinUtility.getSkinColor(ThemeColor.normalText));
                this.aTitleLayout.addView(view, lpForTitle);
            }
            else if (i == 3) {
                View view = inflater.inflate(LayoutRes.item_securities_center_bottom_title, container,
                        false);
                view.getLayoutParams().width = this.aItemWidth;
                TextView iconTextView = (TextView) view.findViewById(ViewIds.icon);
                iconTextView.setTextColor(-5286874);
                iconTextView.setTextSize(0, DisplayUtil.dpToPx(this.activity, titleSubTextSize));
                iconTextView.setGravity(17);


                iconTextView.setText(getString(ResourceIds.Square));
                TextView valueTextView = (TextView) view.findViewById(ViewIds.text);
                valueTextView.setGravity(17);
                DisplayUtil.setLabelText(valueTextView, this.aBottomTitle[i],
                        this.aItemWidth - DisplayUtil.dpToPx(this.activity, titleSubTextSize) - DisplayUtil.dpToPx(
                                this.activity, 5),
                        DisplayUtil.dpToPx(this.activity, titleSubTextSize),
                        SkinUtility.getSkinColor(ThemeColor.normalText));
                this.aTitleLayout.addView(view, lpForTitle);
            }
            else if (i == 4) {
                View view = inflater.inflate(LayoutRes.item_securities_center_bottom_title, container,
                        false);
                view.getLayoutParams().width = this.aItemWidth;
                // The last icon cell gets right padding so its label does not meet the screen
                // edge.
                view.setPadding(0, 0, defaultPadding, 0);
                TextView iconTextView = (TextView) view.findViewById(ViewIds.icon);

                iconTextView.setTextColor(SkinUtility.getSkinColor(ThemeColor.secondaryLine));

                iconTextView.setTextSize(0, DisplayUtil.dpToPx(this.activity, titleSubTextSize));
                iconTextView.setGravity(17);

                iconTextView.setText(getString(ResourceIds.Circle));
                TextView valueTextView = (TextView) view.findViewById(ViewIds.text);
                valueTextView.setGravity(17);

                DisplayUtil.setLabelText(valueTextView, this.aBottomTitle[i],
                        this.aItemWidth - DisplayUtil.dpToPx(this.activity, titleSubTextSize) - DisplayUtil.dpToPx(
                                this.activity, 5),
                        DisplayUtil.dpToPx(this.activity, titleSubTextSize),
                        SkinUtility.getSkinColor(ThemeColor.normalText));
                this.aTitleLayout.addView(view, lpForTitle);
            }
            else {
                TextView tv = new TextView(this.activity);
                tv.setGravity(17);
                DisplayUtil.setLabelText(tv, this.aBottomTitle[i], this.aItemWidth,
                        DisplayUtil.dpToPx(this.activity, titleSubTextSize),
                        SkinUtility.getSkinColor(ThemeColor.normalText));
                this.aTitleLayout.addView(tv, lpForTitle);
            }
        }


        // 列表給他
        this.aListView = ((ListView) this.rootView.findViewById(ViewIds.alistview));
        this.aListView.setVisibility(View.INVISIBLE);
        // setData(null) makes getCount return 0, so the list is empty until case 2 or 3 supplies
        // data.
        this.aAdapter = new PeriodAdapterA();
        this.aAdapter.setData(null);
        // Column width and row height must be set before setAdapter, since getView reads them when
        // it inflates rows.
        this.aAdapter.setColumnSizes(this.aItemWidth, this.itemHeight);
        this.aListView.setAdapter(this.aAdapter);

        // Re-applies the saved period index: it styles the buttons and sets the row cap through
        // case 2, and writes the same index back to preferences.
        setATabIndex(this.aTabIndex);
    }

    /**
     * Builds panel B: a date column bItemWidth wide and two value columns that share the rest of
     * the screen equally, matching PeriodAdapterB's centerWidth.
     */
    private void setupBTab(LayoutInflater inflater, ViewGroup container) {
        this.rootView.findViewById(ViewIds.b_main_layoyt).setBackgroundColor(
                SkinUtility.getSkinColor(ThemeColor.contentBackground));
        this.rootView.findViewById(ViewIds.btab_layout).getLayoutParams().height = DisplayUtil.dpToPx(
                this.activity, tabBarHeight);
        this.rootView.findViewById(ViewIds.btab_layout).setBackgroundColor(
                SkinUtility.getSkinColor(ThemeColor.barBackground));
        this.bTwentyButton = (DratetoButton) this.rootView.findViewById(ViewIds.btab_twenty);
        this.bTwentyButton.setId(this.tabPositionA);
        this.bTwentyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
        DisplayUtil.setLabelText(this.bTwentyButton, this.subtitleNames[0],
                (int) (DisplayUtil.getScreenWidth(this.activity) / 4.0F), this.subTabTextSize,
                SkinUtility.getSkinColor(ThemeColor.normalText));
        this.bTwentyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() != SecuritiesStockFragment.this.bTabIndex) {
                    SecuritiesStockFragment.this.setBTabIndex(tabPositionA);
                }
            }
        });
        this.bSixtyButton = (DratetoButton) this.rootView.findViewById(ViewIds.btab_sixty);
        this.bSixtyButton.setId(this.tabPositionB);
        this.bSixtyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
        DisplayUtil.setLabelText(this.bSixtyButton, this.subtitleNames[1],
                (int) (DisplayUtil.getScreenWidth(this.activity) / 4.0F), this.subTabTextSize,
                SkinUtility.getSkinColor(ThemeColor.normalText));
        this.bSixtyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() != SecuritiesStockFragment.this.bTabIndex) {
                    SecuritiesStockFragment.this.setBTabIndex(tabPositionB);
                }
            }
        });
        this.bOneTwentyButton = (DratetoButton) this.rootView.findViewById(ViewIds.btab_one_twenty);
        this.bOneTwentyButton.setId(this.tabPositionC);
        this.bOneTwentyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
        DisplayUtil.setLabelText(this.bOneTwentyButton, this.subtitleNames[2],
                (int) (DisplayUtil.getScreenWidth(this.activity) / 4.0F), this.subTabTextSize,
                SkinUtility.getSkinColor(ThemeColor.normalText));
        this.bOneTwentyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() != SecuritiesStockFragment.this.bTabIndex) {
                    SecuritiesStockFragment.this.setBTabIndex(tabPositionC);
                }
            }
        });
        this.bTwoFortyButton = (DratetoButton) this.rootView.findViewById(ViewIds.btab_two_fourty);
        this.bTwoFortyButton.setId(this.tabPositionD);
        this.bTwoFortyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
        DisplayUtil.setLabelText(this.bTwoFortyButton, this.subtitleNames[3],
                (int) (DisplayUtil.getScreenWidth(this.activity) / 4.0F), this.subTabTextSize,
                SkinUtility.getSkinColor(ThemeColor.normalText));
        this.bTwoFortyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() != SecuritiesStockFragment.this.bTabIndex) {
                    SecuritiesStockFragment.this.setBTabIndex(tabPositionD);
                }
            }
        });
        this.bDiagramLayout = ((RelativeLayout) this.rootView.findViewById(ViewIds.bdiagram_layout));
        this.bDiagramLayout.setBackgroundColor(SkinUtility.getSkinColor(ThemeColor.contentBackground));
        this.bDiagramLayout.setVisibility(View.INVISIBLE);
        this.bDiagram = ((com.drateto.widget.AfterMarketSecuritiesOver) this.rootView.findViewById(ViewIds.bdiagram));
        this.bDiagram.setType(com.drateto.widget.AfterMarketSecuritiesStock.typeCodes[1],
                this.isFullScreen);

        this.bDiagram.setLeftTextStyle(DisplayUtil.dpToPx(this.activity, 10),
                SkinUtility.getSkinColor(ThemeColor.primaryLine));
        this.bDiagram.setRightTextStyle(DisplayUtil.dpToPx(this.activity, 10),
                SkinUtility.getSkinColor(ThemeColor.secondaryLine));

        updateBTitles();
        this.bDiagram.setShowVerticalData(false);
        this.bDiagram.setOtherTwoLineColor(SkinUtility.getSkinColor(ThemeColor.primaryLine));
        this.bDiagram.setOtherThreeLineColor(SkinUtility.getSkinColor(ThemeColor.secondaryLine));
        this.bDiagram.setPeriodArray(com.drateto.widget.AfterMarketSecuritiesStock.periodOptions);
        if (this.isFullScreen) {
            this.bDiagram.setData(null,
                    com.drateto.widget.AfterMarketSecuritiesStock.periodOptions[this.bTabIndex]);
        }
        else {
            this.bDiagram.setData(null, com.drateto.widget.AfterMarketSecuritiesStock.periodOptions[0]);
        }

        this.bTitleLayout = ((LinearLayout) this.rootView.findViewById(ViewIds.btitle_layout));
        this.bTitleLayout.setBackgroundColor(SkinUtility.getSkinColor(ThemeColor.barBackground));
        this.bTitleLayout.setVisibility(View.INVISIBLE);
        int defaultPadding = DisplayUtil.dpToPx(this.activity, 5);

        // Each header cell gets its own params here because widths differ: positions 1 and 2 take
        // half the width left after the date column, the rest take bItemWidth.
        for (int i = 0, end = this.bBottomTitle.length; i < end; i++) {
            if (i == 1) {

                // On a 1080 px screen with bItemWidth 360, each value column header is (1080 -
                // 360) / 2 = 360 px wide.
                LinearLayout.LayoutParams lpForTitle = new LinearLayout.LayoutParams(
                        (int) (DisplayUtil.getScreenWidth(this.activity) - this.bItemWidth) / 2, -2);
                lpForTitle.gravity = 17;
                lpForTitle.setMargins(0, defaultPadding, 0, defaultPadding);

                View view = inflater.inflate(LayoutRes.item_securities_center_bottom_title, container,
                        false);

                view.getLayoutParams().width = this.bItemWidth;
                TextView iconTextView = (TextView) view.findViewById(ViewIds.icon);

                iconTextView.setTextColor(SkinUtility.getSkinColor(ThemeColor.primaryLine));

                iconTextView.setTextSize(0, DisplayUtil.dpToPx(this.activity, titleSubTextSize));
                iconTextView.setGravity(17);

                iconTextView.setText(getString(ResourceIds.Circle));
                TextView valueTextView = (TextView) view.findViewById(ViewIds.text);
                valueTextView.setGravity(17);

                DisplayUtil.setLabelText(valueTextView, this.bBottomTitle[i], this.bItemWidth,
                        DisplayUtil.dpToPx(this.activity, titleSubTextSize),
                        SkinUtility.getSkinColor(ThemeColor.normalText));

                this.bTitleLayout.addView(view, lpForTitle);
            }
            else if (i == 2) {

                LinearLayout.LayoutParams lpForTitle = new LinearLayout.LayoutParams(
                        (int) (DisplayUtil.getScreenWidth(this.activity) - this.bItemWidth) / 2, -2);
                lpForTitle.gravity = 17;
                lpForTitle.setMargins(0, defaultPadding, 0, defaultPadding);
                View view = inflater.inflate(LayoutRes.item_securities_center_bottom_title, container,
                        false);

                view.getLayoutParams().width = this.bItemWidth;
                view.setPadding(0, 0, defaultPadding, 0);
                TextView iconTextView = (TextView) view.findViewById(ViewIds.icon);

                iconTextView.setTextColor(SkinUtility.getSkinColor(ThemeColor.secondaryLine));

                iconTextView.setTextSize(0, DisplayUtil.dpToPx(this.activity, titleSubTextSize));
                iconTextView.setGravity(17);

                iconTextView.setText(getString(ResourceIds.Circle));
                TextView valueTextView = (TextView) view.findViewById(ViewIds.text);
                valueTextView.setGravity(17);

                // The second value label is 10 dp narrower than the item width, leaving room for
                // its glyph.
                DisplayUtil.setLabelText(valueTextView, this.bBottomTitle[i],this.bItemWidth - DisplayUtil.dpToPx(this.activity, 10),DisplayUtil.dpToPx(this.activity, titleSubTextSize), SkinUtility.getSkinColor(ThemeColor.normalText));
                this.bTitleLayout.addView(view, lpForTitle);
            }
            else {

                // Position 0 and any position past 2 get a plain label as wide as the date column.
                LinearLayout.LayoutParams lpForTitle = new LinearLayout.LayoutParams(this.bItemWidth, -2);
                lpForTitle.gravity = 17;
                lpForTitle.setMargins(0, defaultPadding, 0, defaultPadding);
                TextView tv = new TextView(this.activity);
                tv.setGravity(17);

                DisplayUtil.setLabelText(tv, this.bBottomTitle[i], this.bItemWidth,DisplayUtil.dpToPx(this.activity, titleSubTextSize), SkinUtility.getSkinColor(ThemeColor.normalText));

                this.bTitleLayout.addView(tv, lpForTitle);
            }
        }


        // 列表給他
        this.bListView = ((ListView) this.rootView.findViewById(ViewIds.blistview));
        this.bListView.setVisibility(View.INVISIBLE);
        this.bAdapter = new PeriodAdapterB();

        this.bAdapter.setData(null);
        this.bAdapter.setColumnSizes(this.bItemWidth, this.itemHeight);
        this.bListView.setAdapter(this.bAdapter);

        // Restores panel B's period index and queues code 5.
        setBTabIndex(this.bTabIndex);
    }

    /**
     * Builds panel C with four equal columns; its chart is flagged as stock data before its type
     * is set.
     */
    private void setupCTab(LayoutInflater inflater, ViewGroup container) {
        this.rootView.findViewById(ViewIds.c_main_layoyt).setBackgroundColor(
                SkinUtility.getSkinColor(ThemeColor.contentBackground));
        this.rootView.findViewById(ViewIds.ctab_layout).getLayoutParams().height = DisplayUtil.dpToPx(
                this.activity, tabBarHeight);
        this.rootView.findViewById(ViewIds.ctab_layout).setBackgroundColor(
                SkinUtility.getSkinColor(ThemeColor.barBackground));
        this.cTwentyButton = (DratetoButton) this.rootView.findViewById(ViewIds.ctab_twenty);
        this.cTwentyButton.setId(this.tabPositionA);
        this.cTwentyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
        DisplayUtil.setLabelText(this.cTwentyButton, this.subtitleNames[0],
                (int) (DisplayUtil.getScreenWidth(this.activity) / 4.0F), this.subTabTextSize,
                SkinUtility.getSkinColor(ThemeColor.normalText));
        this.cTwentyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SecuritiesStockFragment.this.cTabIndex != v.getId()) {
                    SecuritiesStockFragment.this.setCTabIndex(tabPositionA);
                }
            }
        });
        this.cSixtyButton = (DratetoButton) this.rootView.findViewById(ViewIds.ctab_sixty);
        this.cSixtyButton.setId(this.tabPositionB);
        this.cSixtyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
        DisplayUtil.setLabelText(this.cSixtyButton, this.subtitleNames[1],
                (int) (DisplayUtil.getScreenWidth(this.activity) / 4.0F), this.subTabTextSize,
                SkinUtility.getSkinColor(ThemeColor.normalText));
        this.cSixtyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SecuritiesStockFragment.this.cTabIndex != v.getId()) {
                    SecuritiesStockFragment.this.setCTabIndex(tabPositionB);
                }
            }
        });
        this.cOneTwentyButton = (DratetoButton) this.rootView.findViewById(ViewIds.ctab_one_twenty);
        this.cOneTwentyButton.setId(this.tabPositionC);
        this.cOneTwentyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
        DisplayUtil.setLabelText(this.cOneTwentyButton, this.subtitleNames[2],
                (int) (DisplayUtil.getScreenWidth(this.activity) / 4.0F), this.subTabTextSize,
                SkinUtility.getSkinColor(ThemeColor.normalText));
        this.cOneTwentyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SecuritiesStockFragment.this.cTabIndex != v.getId()) {
                    SecuritiesStockFragment.this.setCTabIndex(tabPositionC);
                }
            }
        });
        this.cTwoFortyButton = (DratetoButton) this.rootView.findViewById(ViewIds.ctab_two_fourty);
        this.cTwoFortyButton.setId(this.tabPositionD);
        this.cTwoFortyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
        DisplayUtil.setLabelText(this.cTwoFortyButton, this.subtitleNames[3],
                (int) (DisplayUtil.getScreenWidth(this.activity) / 4.0F), this.subTabTextSize,
                SkinUtility.getSkinColor(ThemeColor.normalText));
        this.cTwoFortyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SecuritiesStockFragment.this.cTabIndex != v.getId()) {
                    SecuritiesStockFragment.this.setCTabIndex(tabPositionD);
                }
            }
        });
        this.cDiagramLayout = ((RelativeLayout) this.rootView.findViewById(ViewIds.cdiagram_layout));
        this.cDiagramLayout.setBackgroundColor(SkinUtility.getSkinColor(ThemeColor.contentBackground));
        this.cDiagramLayout.setVisibility(View.INVISIBLE);
        this.cDiagram = ((com.drateto.widget.AfterMarketSecuritiesOffset) this.rootView.findViewById(
                ViewIds.cdiagram));
        this.cDiagram.setIsStock(true);
        this.cDiagram.setType(com.drateto.widget.AfterMarketSecuritiesStock.typeCodes[2],
                this.isFullScreen);
        updateCTitles();

        this.cDiagram.setOtherTwoLineColor(SkinUtility.getSkinColor(ThemeColor.primaryLine));

        this.cDiagram.setPeriodArray(com.drateto.widget.AfterMarketSecuritiesStock.periodOptions);
        if (this.isFullScreen) {
            this.cDiagram.setData(null,
                    com.drateto.widget.AfterMarketSecuritiesStock.periodOptions[this.cTabIndex]);
        }
        else {
            this.cDiagram.setData(null, com.drateto.widget.AfterMarketSecuritiesStock.periodOptions[0]);
        }
        this.cTitleLayout = ((LinearLayout) this.rootView.findViewById(ViewIds.ctitle_layout));
        this.cTitleLayout.setBackgroundColor(SkinUtility.getSkinColor(ThemeColor.barBackground));
        this.cTitleLayout.setVisibility(View.INVISIBLE);
        int defaultPadding = DisplayUtil.dpToPx(this.activity, 5);
        LinearLayout.LayoutParams lpForTitle = new LinearLayout.LayoutParams(
                this.cItemWidth, -2);
        lpForTitle.gravity = 17;
        lpForTitle.setMargins(0, defaultPadding, 0, defaultPadding);
        // Positions 1 and 3 get glyph cells, a fixed-colour square and a primary-line circle;
        // every other position gets a plain label. All share one params object cItemWidth wide.
        for (int i = 0, j = this.cBottomTitle.length; i < j; i++) {
            if (i == 1) {
                View view = inflater.inflate(LayoutRes.item_securities_center_bottom_title, container,
                        false);

                view.getLayoutParams().width = this.cItemWidth;
                TextView iconTextView = (TextView) view.findViewById(ViewIds.icon);
                iconTextView.setTextColor(-16738157);
                iconTextView.setTextSize(0, DisplayUtil.dpToPx(this.activity, titleSubTextSize));
                iconTextView.setGravity(17);


                iconTextView.setText(getString(ResourceIds.Square));
                TextView valueTextView = (TextView) view.findViewById(ViewIds.text);
                valueTextView.setGravity(17);


                DisplayUtil.setLabelText(valueTextView, this.cBottomTitle[i], this.cItemWidth,DisplayUtil.dpToPx(this.activity, titleSubTextSize), SkinUtility.getSkinColor(ThemeColor.normalText));


                this.cTitleLayout.addView(view, lpForTitle);
            }
            else if (i == 3) {
                View view = inflater.inflate(LayoutRes.item_securities_center_bottom_title, container,
                        false);

                view.getLayoutParams().width = this.cItemWidth;
                view.setPadding(0, 0, defaultPadding, 0);
                TextView iconTextView = (TextView) view.findViewById(ViewIds.icon);

                iconTextView.setTextColor(SkinUtility.getSkinColor(ThemeColor.primaryLine));

                iconTextView.setTextSize(0, DisplayUtil.dpToPx(this.activity, titleSubTextSize));
                iconTextView.setGravity(17);

                iconTextView.setText(getString(ResourceIds.Circle));
                TextView valueTextView = (TextView) view.findViewById(ViewIds.text);
                valueTextView.setGravity(17);


                // The circle cell's label is narrowed by the glyph size plus 5 dp, as in panel A.
                DisplayUtil.setLabelText(valueTextView, this.cBottomTitle[i], this.cItemWidth - DisplayUtil.dpToPx(this.activity, titleSubTextSize) - DisplayUtil.dpToPx(this.activity, 5), DisplayUtil.dpToPx(this.activity, titleSubTextSize), SkinUtility.getSkinColor(ThemeColor.normalText));


                this.cTitleLayout.addView(view, lpForTitle);
            }
            else {
                TextView view = new TextView(this.activity);
                view.setGravity(17);
                DisplayUtil.setLabelText(view, this.cBottomTitle[i], this.cItemWidth,
                        DisplayUtil.dpToPx(this.activity, titleSubTextSize),
                        SkinUtility.getSkinColor(ThemeColor.normalText));
                this.cTitleLayout.addView(view, lpForTitle);
            }
        }


        // 列表給他
        this.cListView = ((ListView) this.rootView.findViewById(ViewIds.clistview));
        this.cListView.setVisibility(View.INVISIBLE);
        this.cAdapter = new PeriodAdapterC();
        this.cAdapter.setData(null);
        this.cAdapter.setColumnSizes(this.cItemWidth, this.itemHeight);
        this.cListView.setAdapter(this.cAdapter);

        // Restores panel C's period index and queues code 8.
        setCTabIndex(this.cTabIndex);
    }

    /**
     * Builds panel D: the same date-plus-two-columns geometry as panel B, with a circle glyph
     * before the first value header and a dash glyph before the second.
     */
    private void setupDTab(LayoutInflater inflater, ViewGroup container) {
        this.rootView.findViewById(ViewIds.d_main_layoyt).setBackgroundColor(
                SkinUtility.getSkinColor(ThemeColor.contentBackground));
        this.rootView.findViewById(ViewIds.dtab_layout).getLayoutParams().height = DisplayUtil.dpToPx(
                this.activity, tabBarHeight);
        this.rootView.findViewById(ViewIds.dtab_layout).setBackgroundColor(
                SkinUtility.getSkinColor(ThemeColor.barBackground));
        this.dTwentyButton = (DratetoButton) this.rootView.findViewById(ViewIds.dtab_twenty);
        this.dTwentyButton.setId(this.tabPositionA);
        this.dTwentyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
        DisplayUtil.setLabelText(this.dTwentyButton, this.subtitleNames[0],
                (int) (DisplayUtil.getScreenWidth(this.activity) / 4.0F), this.subTabTextSize,
                SkinUtility.getSkinColor(ThemeColor.normalText));
        this.dTwentyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SecuritiesStockFragment.this.dTabIndex != v.getId()) {
                    SecuritiesStockFragment.this.setDTabIndex(tabPositionA);
                }
            }
        });
        this.dSixtyButton = (DratetoButton) this.rootView.findViewById(ViewIds.dtab_sixty);
        this.dSixtyButton.setId(this.tabPositionB);
        this.dSixtyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
        DisplayUtil.setLabelText(this.dSixtyButton, this.subtitleNames[1],
                (int) (DisplayUtil.getScreenWidth(this.activity) / 4.0F), this.subTabTextSize,
                SkinUtility.getSkinColor(ThemeColor.normalText));
        this.dSixtyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SecuritiesStockFragment.this.dTabIndex != v.getId()) {
                    SecuritiesStockFragment.this.setDTabIndex(tabPositionB);
                }
            }
        });
        this.dOneTwentyButton = (DratetoButton) this.rootView.findViewById(ViewIds.dtab_one_twenty);
        this.dOneTwentyButton.setId(this.tabPositionC);
        this.dOneTwentyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
        DisplayUtil.setLabelText(this.dOneTwentyButton, this.subtitleNames[2],
                (int) (DisplayUtil.getScreenWidth(this.activity) / 4.0F), this.subTabTextSize,
                SkinUtility.getSkinColor(ThemeColor.normalText));
        this.dOneTwentyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SecuritiesStockFragment.this.dTabIndex != v.getId()) {
                    SecuritiesStockFragment.this.setDTabIndex(tabPositionC);
                }
            }
        });
        this.dTwoFortyButton = (DratetoButton) this.rootView.findViewById(ViewIds.dtab_two_fourty);
        this.dTwoFortyButton.setId(this.tabPositionD);
        this.dTwoFortyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
        DisplayUtil.setLabelText(this.dTwoFortyButton, this.subtitleNames[3],
                (int) (DisplayUtil.getScreenWidth(this.activity) / 4.0F), this.subTabTextSize,
                SkinUtility.getSkinColor(ThemeColor.normalText));
        this.dTwoFortyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SecuritiesStockFragment.this.dTabIndex != v.getId()) {
                    SecuritiesStockFragment.this.setDTabIndex(tabPositionD);
                }
            }
        });
        this.dDiagramLayout = ((RelativeLayout) this.rootView.findViewById(ViewIds.ddiagram_layout));
        this.dDiagramLayout.setBackgroundColor(SkinUtility.getSkinColor(ThemeColor.contentBackground));
        this.dDiagramLayout.setVisibility(View.INVISIBLE);
        this.dDiagram = ((com.drateto.widget.AfterMarketSecuritiesProportion) this.rootView.findViewById(
                ViewIds.ddiagram));
        this.dDiagram.setIsStock(true);
        this.dDiagram.setType(com.drateto.widget.AfterMarketSecuritiesStock.typeCodes[3],
                this.isFullScreen);

        this.dDiagram.setShowVerticalData(false);
        this.dDiagram.setLeftTextStyle(DisplayUtil.dpToPx(this.activity, 10),
                SkinUtility.getSkinColor(ThemeColor.primaryLine));
        // The right text uses a fixed ARGB int, so it does not follow the skin.
        this.dDiagram.setRightTextStyle(DisplayUtil.dpToPx(this.activity, 10),
                -7378678);
        updateDTitles();


        this.dDiagram.setOtherTwoLineColor(SkinUtility.getSkinColor(ThemeColor.primaryLine));

        this.dDiagram.setPeriodArray(com.drateto.widget.AfterMarketSecuritiesStock.periodOptions);
        if (this.isFullScreen) {
            this.dDiagram.setData(null,
                    com.drateto.widget.AfterMarketSecuritiesStock.periodOptions[this.dTabIndex]);
        }
        else {
            this.dDiagram.setData(null, com.drateto.widget.AfterMarketSecuritiesStock.periodOptions[0]);
        }
        this.dTitleLayout = ((LinearLayout) this.rootView.findViewById(ViewIds.dtitle_layout));
        this.dTitleLayout.setBackgroundColor(SkinUtility.getSkinColor(ThemeColor.barBackground));
        this.dTitleLayout.setVisibility(View.INVISIBLE);
        int defaultPadding = DisplayUtil.dpToPx(this.activity, 5);


        for (int i = 0, j = this.dBottomTitle.length; i < j; i++) {
            if (i == 1) {
                // Value columns take half the width left after the date column, as in panel B.
                LinearLayout.LayoutParams lpForTitle=new LinearLayout.LayoutParams((int) (DisplayUtil.getScreenWidth(this.activity) - this.dItemWidth)/2, -2);
                lpForTitle.gravity = 17;
                lpForTitle.setMargins(0, defaultPadding, 0, defaultPadding);
                View view = inflater.inflate(LayoutRes.item_securities_center_bottom_title, container,
                        false);

                view.getLayoutParams().width = this.dItemWidth;
                TextView iconTextView = (TextView) view.findViewById(ViewIds.icon);

                iconTextView.setTextColor(SkinUtility.getSkinColor(ThemeColor.primaryLine));

                iconTextView.setTextSize(0, DisplayUtil.dpToPx(this.activity, titleSubTextSize));
                iconTextView.setGravity(17);

                iconTextView.setText(getString(ResourceIds.Circle));
                TextView valueTextView = (TextView) view.findViewById(ViewIds.text);
                valueTextView.setGravity(17);


                DisplayUtil.setLabelText(valueTextView, this.dBottomTitle[i], this.dItemWidth,DisplayUtil.dpToPx(this.activity, titleSubTextSize), SkinUtility.getSkinColor(ThemeColor.normalText));

                this.dTitleLayout.addView(view, lpForTitle);
            }
            else if (i == 2) {

                LinearLayout.LayoutParams lpForTitle=new LinearLayout.LayoutParams((int) (DisplayUtil.getScreenWidth(this.activity) - this.dItemWidth)/2, -2);
                lpForTitle.gravity = 17;
                lpForTitle.setMargins(0, defaultPadding, 0, defaultPadding);
                View view = inflater.inflate(LayoutRes.item_securities_center_bottom_title, container,
                        false);

                view.getLayoutParams().width = this.dItemWidth;
                view.setPadding(0, 0, defaultPadding, 0);
                TextView iconTextView = (TextView) view.findViewById(ViewIds.icon);

                // The dash glyph uses the skin's dash-line colour, in contrast to the circle and
                // square glyphs above.
                iconTextView.setTextColor(SkinUtility.getSkinColor(ThemeColor.dashLine));

                iconTextView.setTextSize(0, DisplayUtil.dpToPx(this.activity, titleSubTextSize));
                iconTextView.setGravity(17);

                iconTextView.setText(getString(ResourceIds.Dash));
                TextView valueTextView = (TextView) view.findViewById(ViewIds.text);
                valueTextView.setGravity(17);


                DisplayUtil.setLabelText(valueTextView, this.dBottomTitle[i], this.dItemWidth - DisplayUtil.dpToPx(this.activity, 10), DisplayUtil.dpToPx(this.activity, titleSubTextSize), SkinUtility.getSkinColor(ThemeColor.normalText));

                this.dTitleLayout.addView(view, lpForTitle);
            }
            else {
                LinearLayout.LayoutParams lpForTitle=new LinearLayout.LayoutParams(this.dItemWidth, -2);
                lpForTitle.gravity = 17;
                lpForTitle.setMargins(0, defaultPadding, 0, defaultPadding);
                TextView tv = new TextView(this.activity);
                tv.setGravity(17);
                DisplayUtil.setLabelText(tv, this.dBottomTitle[i], this.dItemWidth,DisplayUtil.dpToPx(this.activity, titleSubTextSize), SkinUtility.getSkinColor(ThemeColor.normalText));
                this.dTitleLayout.addView(tv, lpForTitle);
            }
        }



        // 列表給他
        this.dListView = ((ListView) this.rootView.findViewById(ViewIds.dlistview));
        this.dListView.setVisibility(View.INVISIBLE);
        this.dAdapter = new PeriodAdapterD();

        this.dAdapter.setData(null);
        this.dAdapter.setColumnSizes(this.dItemWidth, this.itemHeight);
        this.dListView.setAdapter(this.dAdapter);

        // Restores panel D's period index and queues code 11.
        setDTabIndex(this.dTabIndex);
    }

    /**
     * Sets panel D's chart titles. Both branches read the second entry of SECURITIES_D_LEFT_TITLE,
     * so that property needs at least two comma-separated entries; full screen leaves the main
     * left title blank while the other mode shows the first entry.
     */
    private void updateDTitles() {
        if (this.isFullScreen) {
            String[] titles2 = this.layoutProperties.getProperty("SECURITIES_D_LEFT_TITLE").split(",");
            this.dDiagram.setLeftTitles("", titles2[1]);
            dDiagram.setRightTitles(this.layoutProperties.getProperty("SECURITIES_STOCK_RIGHT_BOTTOM_PRICE"),
                    "");
        }
        else {
            String[] titles = this.layoutProperties.getProperty("SECURITIES_D_LEFT_TITLE").split(",");
            dDiagram.setLeftTitles(titles[0], titles[1]);
            dDiagram.setRightTitles(this.layoutProperties.getProperty("SECURITIES_STOCK_RIGHT_BOTTOM_PRICE"),
                    "");
        }
    }

    /**
     * Sends one query built from the plain code and hands the send result to handleResultCode; the
     * reply arrives later at telegramCallback.
     */
    private void requestStockData(String code) {
        handleResultCode(PublishTelegram.getInstance().sendRdxGetQuery(
                QueryBuilder.getInstance().plainText(code), this.telegramCallback));
    }

    /**
     * Left empty: this fragment gets its data through telegramCallback, not through this hook.
     */
    @Override
    protected void onDataReceived(Record response) {
    }


    /**
     * Receives the reply to requestStockData. A success replaces stockData and queues the four
     * data cases; any failure shows a toast and keeps the previous data on screen.
     */
    private Listener telegramCallback = new Listener() {
        @Override
        public void onMessage(TelegramResponse response) {
            // Success needs both resultCode and errorCode to be 0; anything else counts as a
            // failure.
            if (response.resultCode == 0 && response.errorCode == 0) {

                // The raw bytes are turned into a string and parsed into an IndicatorSet; the
                // handler cases queued next read this field when they run.
                SecuritiesStockFragment.this.stockData = ParserTelegram.parseIndicatorSet(StockAppUtils.bytesToString(response.rawData));
                // Codes 3, 6, 9 and 12 reload panels A to D in that order on the handler's thread.
                SecuritiesStockFragment.this.messageHandler.sendEmptyMessage(msgCode3);
                SecuritiesStockFragment.this.messageHandler.sendEmptyMessage(msgCode6);
                SecuritiesStockFragment.this.messageHandler.sendEmptyMessage(msgCode9);
                SecuritiesStockFragment.this.messageHandler.sendEmptyMessage(msgCode12);
            }
            else {
                // The server's own message text is shown as the toast.
                ToastUtil.show(SecuritiesStockFragment.this.activity, response.message);
            }
        }

        @Override
        public void onDisconnect() {
            // A dropped connection shows the timeout text from layoutProperties; stockData is left
            // unchanged.
            ToastUtil.show(SecuritiesStockFragment.this.activity, SecuritiesStockFragment.this.layoutProperties.getProperty(
                    "WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
        }
    };

    // 全螢幕時圖表與列表平分可用高度, 否則只留圖表
    private void updateItemHeights(boolean isFullScreen) {
        // 24 dp reserved in both modes, on top of the tab bar height.
        int height = DisplayUtil.dpToPx(this.activity, 24);
        // Worked example at a density of 2 with a 1000 px root: 24 dp is 48 px, the 34 dp bar is
        // 68 px and the 30 dp header is 60 px, so lastHeight is 1000 - 48 - 68 - 60 = 824, split
        // into 412 for the chart and 412 for the list.
        if (isFullScreen) {
            this.bottomTitleHeight = DisplayUtil.dpToPx(this.activity, defaultBottomTitleHeight);
            this.lastHeight = this.rootView.getHeight() - height - DisplayUtil.dpToPx(
                    this.activity, tabBarHeight) - this.bottomTitleHeight;
            this.upWindowHeight = (this.lastHeight / 2);
            // Subtracting instead of halving again gives the odd pixel to the list: 825 becomes
            // 412 and 413.
            this.downWindowHeight = (this.lastHeight - this.upWindowHeight);

            // The toggle only appears in full screen, where a list can be shown.
            switchIcon.setVisibility(View.VISIBLE);
        }
        else {
            // No header row outside full screen, so with the same 1000 px root the chart gets 1000
            // - 48 - 68 = 884 px and the list 0.
            this.bottomTitleHeight = 0;
            this.lastHeight = this.rootView.getHeight() - height - DisplayUtil.dpToPx(
                    this.activity, tabBarHeight) - this.bottomTitleHeight;
            this.upWindowHeight = this.lastHeight;
            this.downWindowHeight = 0;

            switchIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Sets panel A's chart titles: full screen blanks both main titles and puts the percent text
     * on the right subtitle. Otherwise the first entry of SECURITIES_STOCK_LEFT_TITLE fills both
     * left slots, and price and percent fill the right ones.
     */
    private void updateATitles() {
        if (this.isFullScreen) {
            aDiagram.setLeftTitles("", this.layoutProperties.getProperty("AFTERMARKET_NO_TITLE"));
            aDiagram.setRightTitles("",
                    this.layoutProperties.getProperty("SECURITIES_STOCK_RIGHT_BOTTOM_PERCENT"));
        }
        else {
            String[] titles = this.layoutProperties.getProperty("SECURITIES_STOCK_LEFT_TITLE").split(",");
            aDiagram.setLeftTitles(titles[0], titles[0]);
            aDiagram.setRightTitles(this.layoutProperties.getProperty("SECURITIES_STOCK_RIGHT_BOTTOM_PRICE"),
                    this.layoutProperties.getProperty("SECURITIES_STOCK_RIGHT_BOTTOM_PERCENT"));
        }
    }


    // 每個tab各一個
    private class PeriodAdapterA extends BaseAdapter {


        // 資料
        private IndicatorSet data;


        // 列、行寬度
        private int rowHeight;
        /**
         * Width of every column in panel A's rows; set once by setColumnSizes before the adapter
         * is attached.
         */
        private int columnWidth;
        private final String placeholderA = "A00";
        private final String placeholderB = "B00";
        private String defaultCode = "A00";
        /**
         * Cap used until the first setData or setRowLimit call; getCount never returns more than
         * it.
         */
        private int maxRows = 20;

        /**
         * Takes the data and recomputes the cap from the fragment's state, so a cap set earlier by
         * setRowLimit does not survive this call.
         */
        public void setData(IndicatorSet positions) {
            this.data = positions;

            // List-only full screen takes precedence and always uses periodValues[3], whatever
            // period is selected.
            if (SecuritiesStockFragment.this.isFullScreen && !SecuritiesStockFragment.this.isListIcon) {
                this.setRowLimit(periodValues[3]);
            }
            else if (SecuritiesStockFragment.this.isFullScreen) {
                // Chart-plus-list full screen: the cap follows aTabIndex, and any index outside 0
                // to 2 uses periodValues[3].
                if (SecuritiesStockFragment.this.aTabIndex == tabPositionA) {
                    this.setRowLimit(periodValues[0]);
                }
                else if (SecuritiesStockFragment.this.aTabIndex == tabPositionB) {
                    this.setRowLimit(periodValues[1]);
                }
                else if (SecuritiesStockFragment.this.aTabIndex == tabPositionC) {
                    this.setRowLimit(periodValues[2]);
                }
                else {
                    this.setRowLimit(periodValues[3]);
                }
            }
            else {
                // Outside full screen the cap is always periodValues[0].
                this.setRowLimit(periodValues[0]);
            }
        }

        /**
         * Must run before the first getView: rows take these sizes only when they are inflated.
         */
        public void setColumnSizes(int columnWidth, int rowHeight) {
            this.columnWidth = columnWidth;
            this.rowHeight = rowHeight;
        }

        public void setRowLimit(int limit) {
            this.maxRows = limit;
        }


        @Override
        public int getCount() {
            // No data or no point list means an empty list.
            if ((this.data == null) || (this.data.points == null)) {
                return 0;
            }

            // Returns the number of entries -- never more than our limit
            return (this.maxRows < this.data.points.size()) ? this.maxRows : this.data.points.size();
        }

        @Override
        public Object getItem(int position) {
            // Positions come from the list view within getCount, so they stay inside the point
            // list.
            return this.data.points.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id; ids are not stable across data changes.
            return position;
        }


        @Override
        public View getView(int position, View rowContainer, ViewGroup parent) {
            HolderA holder = null;

            // Rows are inflated and sized only when the list has no recycled view to offer; a
            // recycled row keeps the sizes set when it was first inflated.
            if (rowContainer == null) {
                LayoutInflater inflater = SecuritiesStockFragment.this.activity.getLayoutInflater();

                rowContainer = inflater.inflate(LayoutRes.item_securities_a_layout, parent, false);
                rowContainer.setBackgroundColor(SkinUtility.getSkinColor(ThemeColor.contentBackground));
                // Row height in pixels from itemHeight, applied to the row and to each cell.
                rowContainer.getLayoutParams().height = this.rowHeight;


                // The holder caches the five cells on the row's tag, so recycled rows skip
                // findViewById.
                holder = new HolderA();

                // date
                holder.date = ((TextView) rowContainer.findViewById(ViewIds.date));
                holder.date.setTextColor(SkinUtility.getSkinColor(ThemeColor.highlightText));
                holder.date.getLayoutParams().width = this.columnWidth;
                holder.date.getLayoutParams().height = this.rowHeight;
                // Gravity 17 centres the date.
                holder.date.setGravity(17);

                holder.dataA = ((TextView) rowContainer.findViewById(ViewIds.data_a));
                holder.dataA.setTextColor(SkinUtility.getSkinColor(ThemeColor.highlightText));
                holder.dataA.getLayoutParams().width = this.columnWidth;
                holder.dataA.getLayoutParams().height = this.rowHeight;
                // Gravity 21 is Gravity.RIGHT with CENTER_VERTICAL, right-aligning the numbers.
                holder.dataA.setGravity(21);

                holder.dataB = ((TextView) rowContainer.findViewById(ViewIds.data_b));
                holder.dataB.setTextColor(SkinUtility.getSkinColor(ThemeColor.highlightText));
                holder.dataB.getLayoutParams().width = this.columnWidth;
                holder.dataB.getLayoutParams().height = this.rowHeight;
                holder.dataB.setGravity(21);

                holder.dataC = ((TextView) rowContainer.findViewById(ViewIds.data_c));
                holder.dataC.setTextColor(SkinUtility.getSkinColor(ThemeColor.highlightText));
                holder.dataC.getLayoutParams().width = this.columnWidth;
                holder.dataC.getLayoutParams().height = this.rowHeight;
                holder.dataC.setGravity(21);

                holder.dataD = ((TextView) rowContainer.findViewById(ViewIds.data_d));
                holder.dataD.setTextColor(SkinUtility.getSkinColor(ThemeColor.highlightText));
                holder.dataD.getLayoutParams().width = this.columnWidth;
                holder.dataD.getLayoutParams().height = this.rowHeight;
                holder.dataD.setGravity(21);

                rowContainer.setTag(holder);
            }
            else {
                // A recycled row brings its holder back from the tag set when it was inflated.
                holder = (HolderA) rowContainer.getTag();
            }

            {
                // Cells are cleared first because a recycled row still shows the values of the
                // position it last held.
                holder.date.setText("");
                holder.dataA.setText("");
                holder.dataB.setText("");
                holder.dataC.setText("");
                holder.dataD.setText("");


                // The data set's enabled flag chooses how the row is filled; both branches here
                // use the label and the four data fields.
                if (this.data.enabled) {

                    // setCellText gets the column width and pixel text size so it can fit the text
                    // into the cell.
                    DisplayUtil.setCellText(holder.date, ((IndicatorPoint) this.getItem(position)).label, this.columnWidth,DisplayUtil.dpToPx(SecuritiesStockFragment.this.activity, titleSubTextSize));
                    DisplayUtil.setCellText(holder.dataA, ((IndicatorPoint) this.getItem(position)).dataA, this.columnWidth,DisplayUtil.dpToPx(SecuritiesStockFragment.this.activity, titleSubTextSize));
                    DisplayUtil.setCellText(holder.dataB, ((IndicatorPoint) this.getItem(position)).dataB, this.columnWidth,DisplayUtil.dpToPx(SecuritiesStockFragment.this.activity, titleSubTextSize));
                    DisplayUtil.setCellText(holder.dataC, ((IndicatorPoint) this.getItem(position)).dataC, this.columnWidth,DisplayUtil.dpToPx(SecuritiesStockFragment.this.activity, titleSubTextSize));
                    DisplayUtil.setCellText(holder.dataD, ((IndicatorPoint) this.getItem(position)).dataD, this.columnWidth,DisplayUtil.dpToPx(SecuritiesStockFragment.this.activity, titleSubTextSize));
                }

                else {

                    DisplayUtil.setCellText(holder.date, ((IndicatorPoint) this.getItem(position)).label,                                               this.columnWidth,  DisplayUtil.dpToPx(SecuritiesStockFragment.this.activity, titleSubTextSize));
                    DisplayUtil.setCellText(holder.dataA, ((IndicatorPoint) this.getItem(position)).dataA,                                             this.columnWidth,  DisplayUtil.dpToPx(SecuritiesStockFragment.this.activity, titleSubTextSize));
                    DisplayUtil.setCellText(holder.dataB, ((IndicatorPoint) this.getItem(position)).dataB,                                             this.columnWidth,  DisplayUtil.dpToPx(SecuritiesStockFragment.this.activity, titleSubTextSize));
                    DisplayUtil.setCellText(holder.dataC, ((IndicatorPoint) this.getItem(position)).dataC,                                             this.columnWidth,  DisplayUtil.dpToPx(SecuritiesStockFragment.this.activity, titleSubTextSize));
                    DisplayUtil.setCellText(holder.dataD, ((IndicatorPoint) this.getItem(position)).dataD,                                             this.columnWidth,  DisplayUtil.dpToPx(SecuritiesStockFragment.this.activity, titleSubTextSize));
                }
            }

            return rowContainer;
        }
    }

    /**
     * Adapter for panel B: a date column and two value columns showing percentFirst and
     * percentSecond, with the same cap rules as the panel A adapter driven by bTabIndex.
     */
    private class PeriodAdapterB extends BaseAdapter {


        // 資料
        private IndicatorSet data;


        // 列、行寬度
        private int rowHeight;
        /**
         * Width of the date column, equal to bItemWidth since setupBTab passes that value in.
         */
        private int itemWidth;
        /**
         * Width of each value column: half of what is left after the date column.
         */
        private int centerWidth;
        private final String placeholderA = "A00";
        private final String placeholderB = "B00";
        private String defaultCode = "A00";
        private int maxRows = 20;

        public void setData(IndicatorSet positions) {
            this.data = positions;

            // List-only full screen always uses periodValues[3]; chart-plus-list follows
            // bTabIndex; any other mode uses periodValues[0].
            if (SecuritiesStockFragment.this.isFullScreen && !SecuritiesStockFragment.this.isListIcon) {
                this.setRowLimit(periodValues[3]);
            }
            else if (SecuritiesStockFragment.this.isFullScreen) {
                if (SecuritiesStockFragment.this.bTabIndex == tabPositionA) {
                    this.setRowLimit(periodValues[0]);
                }
                else if (SecuritiesStockFragment.this.bTabIndex == tabPositionB) {
                    this.setRowLimit(periodValues[1]);
                }
                else if (SecuritiesStockFragment.this.bTabIndex == tabPositionC) {
                    this.setRowLimit(periodValues[2]);
                }
                else {
                    this.setRowLimit(periodValues[3]);
                }
            }
            else {
                this.setRowLimit(periodValues[0]);
            }
        }

        public void setColumnSizes(int columnWidth, int rowHeight) {
            this.itemWidth = columnWidth;
            // On a 1080 px screen with a 360 px date column, each value column is (1080 - 360) / 2
            // = 360 px.
            this.centerWidth = (int) (DisplayUtil.getScreenWidth(SecuritiesStockFragment.this.activity) - this.itemWidth) / 2;
            this.rowHeight = rowHeight;
        }

        public void setRowLimit(int limit) {
            this.maxRows = limit;
        }


        @Override
        public int getCount() {
            // No data or no point list yields zero rows.
            if ((this.data == null) || (this.data.points == null)) {
                return 0;
            }

            // Returns the number of entries -- never more than our limit
            return (this.maxRows < this.data.points.size()) ? this.maxRows : this.data.points.size();
        }

        @Override
        public Object getItem(int position) {
            return this.data.points.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(int position, View rowContainer, ViewGroup parent) {
            HolderB holder = null;

            if (rowContainer == null) {
                LayoutInflater inflater = SecuritiesStockFragment.this.activity.getLayoutInflater();

                // Panel B rows share the right-layout row with panel D; only the texts placed in
                // the cells differ.
                rowContainer = inflater.inflate(LayoutRes.item_securities_right_layout, parent, false);
                rowContainer.setBackgroundColor(SkinUtility.getSkinColor(ThemeColor.contentBackground));
                rowContainer.getLayoutParams().height = this.rowHeight;


                holder = new HolderB();

                // date
                holder.date = ((TextView) rowContainer.findViewById(ViewIds.date));
                holder.date.setTextColor(SkinUtility.getSkinColor(ThemeColor.highlightText));
                holder.date.getLayoutParams().width = this.itemWidth;
                holder.date.getLayoutParams().height = this.rowHeight;
                holder.date.setGravity(17);


                holder.center = ((TextView) rowContainer.findViewById(ViewIds.center));
                holder.center.setTextColor(SkinUtility.getSkinColor(ThemeColor.highlightText));
                holder.center.getLayoutParams().width = this.centerWidth;
                holder.center.getLayoutParams().height = this.rowHeight;
                holder.center.setGravity(21);


                holder.right = ((TextView) rowContainer.findViewById(ViewIds.right));
                holder.right.setTextColor(SkinUtility.getSkinColor(ThemeColor.highlightText));
                holder.right.getLayoutParams().width = this.centerWidth;
                holder.right.getLayoutParams().height = this.rowHeight;
                holder.right.setGravity(21);


                rowContainer.setTag(holder);
            }
            else {
                holder = (HolderB) rowContainer.getTag();
            }

            {
                // Clear recycled cells before refilling.
                holder.date.setText("");
                holder.center.setText("");
                holder.right.setText("");


                if (this.data.enabled) {

                    // The date width is read from the fragment's bItemWidth, the same value passed
                    // to setColumnSizes.
                    DisplayUtil.setCellText(holder.date, ((IndicatorPoint) this.getItem(position)).label, SecuritiesStockFragment.this.bItemWidth,  DisplayUtil.dpToPx(SecuritiesStockFragment.this.activity, titleSubTextSize));
                    DisplayUtil.setCellText(holder.center, ((IndicatorPoint) this.getItem(position)).percentFirst, this.centerWidth,       DisplayUtil.dpToPx(SecuritiesStockFragment.this.activity, titleSubTextSize));
                    DisplayUtil.setCellText(holder.right, ((IndicatorPoint) this.getItem(position)).percentSecond, this.centerWidth,    DisplayUtil.dpToPx(SecuritiesStockFragment.this.activity, titleSubTextSize));
                }

                else {

                    DisplayUtil.setCellText(holder.date, ((IndicatorPoint) this.getItem(position)).label, SecuritiesStockFragment.this.bItemWidth,                                               DisplayUtil.dpToPx(SecuritiesStockFragment.this.activity, titleSubTextSize));
                    DisplayUtil.setCellText(holder.center, ((IndicatorPoint) this.getItem(position)).percentFirst, this.centerWidth,                                                DisplayUtil.dpToPx(SecuritiesStockFragment.this.activity, titleSubTextSize));
                    DisplayUtil.setCellText(holder.right, ((IndicatorPoint) this.getItem(position)).percentSecond, this.centerWidth,                                         DisplayUtil.dpToPx(SecuritiesStockFragment.this.activity, titleSubTextSize));
                }
            }

            return rowContainer;
        }
    }

    /**
     * Adapter for panel C with four equal columns: date and three values, with the same cap rules
     * driven by cTabIndex.
     */
    private class PeriodAdapterC extends BaseAdapter {


        // 資料
        private IndicatorSet data;


        // 列、行寬度
        private int rowHeight;
        private int columnWidth;
        private final String placeholderA = "A00";
        private final String placeholderB = "B00";
        private String defaultCode = "A00";
        private int maxRows = 20;

        public void setData(IndicatorSet positions) {
            this.data = positions;

            // List-only full screen uses periodValues[3]; chart-plus-list follows cTabIndex;
            // outside full screen it uses periodValues[0].
            if (SecuritiesStockFragment.this.isFullScreen && !SecuritiesStockFragment.this.isListIcon) {
                this.setRowLimit(periodValues[3]);
            }
            else if (SecuritiesStockFragment.this.isFullScreen) {
                if (SecuritiesStockFragment.this.cTabIndex == tabPositionA) {
                    this.setRowLimit(periodValues[0]);
                }
                else if (SecuritiesStockFragment.this.cTabIndex == tabPositionB) {
                    this.setRowLimit(periodValues[1]);
                }
                else if (SecuritiesStockFragment.this.cTabIndex == tabPositionC) {
                    this.setRowLimit(periodValues[2]);
                }
                else {
                    this.setRowLimit(periodValues[3]);
                }
            }
            else {
                this.setRowLimit(periodValues[0]);
            }
        }

        public void setColumnSizes(int columnWidth, int rowHeight) {
            this.columnWidth = columnWidth;
            this.rowHeight = rowHeight;
        }

        public void setRowLimit(int limit) {
            this.maxRows = limit;
        }


        @Override
        public int getCount() {
            // No data or no point list yields zero rows.
            if ((this.data == null) || (this.data.points == null)) {
                return 0;
            }

            // Returns the number of entries -- never more than our limit
            return (this.maxRows < this.data.points.size()) ? this.maxRows : this.data.points.size();
        }

        @Override
        public Object getItem(int position) {
            return this.data.points.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(int position, View rowContainer, ViewGroup parent) {
            HolderC holder = null;

            if (rowContainer == null) {
                LayoutInflater inflater = SecuritiesStockFragment.this.activity.getLayoutInflater();

                // Panel C rows use the center layout with four cells.
                rowContainer = inflater.inflate(LayoutRes.item_securities_center_layout, parent, false);
                rowContainer.setBackgroundColor(SkinUtility.getSkinColor(ThemeColor.contentBackground));
                rowContainer.getLayoutParams().height = this.rowHeight;


                holder = new HolderC();

                // date
                holder.date = ((TextView) rowContainer.findViewById(ViewIds.date));
                holder.date.setTextColor(SkinUtility.getSkinColor(ThemeColor.highlightText));
                holder.date.getLayoutParams().width = this.columnWidth;
                holder.date.getLayoutParams().height = this.rowHeight;
                holder.date.setGravity(17);


                holder.left = ((TextView) rowContainer.findViewById(ViewIds.left));
                holder.left.setTextColor(SkinUtility.getSkinColor(ThemeColor.highlightText));
                holder.left.getLayoutParams().width = this.columnWidth;
                holder.left.getLayoutParams().height = this.rowHeight;
                holder.left.setGravity(21);


                holder.center = ((TextView) rowContainer.findViewById(ViewIds.center));
                holder.center.setTextColor(SkinUtility.getSkinColor(ThemeColor.highlightText));
                holder.center.getLayoutParams().width = this.columnWidth;
                holder.center.getLayoutParams().height = this.rowHeight;
                holder.center.setGravity(21);

                holder.right = ((TextView) rowContainer.findViewById(ViewIds.right));
                holder.right.setTextColor(SkinUtility.getSkinColor(ThemeColor.highlightText));
                holder.right.getLayoutParams().width = this.columnWidth;
                holder.right.getLayoutParams().height = this.rowHeight;
                holder.right.setGravity(21);


                rowContainer.setTag(holder);
            }
            else {
                holder = (HolderC) rowContainer.getTag();
            }

            {
                // Clear recycled cells before refilling.
                holder.date.setText("");
                holder.left.setText("");
                holder.center.setText("");
                holder.right.setText("");


                // With enabled set the three value cells show the offset fields; otherwise they
                // show valueLeft, valueCenter and percentFirst.
                if (this.data.enabled) {

                    DisplayUtil.setCellText(holder.date, ((IndicatorPoint) this.getItem(position)).label, this.columnWidth, DisplayUtil.dpToPx(SecuritiesStockFragment.this.activity, titleSubTextSize));
                    DisplayUtil.setCellText(holder.left, ((IndicatorPoint) this.getItem(position)).offsetLeft, this.columnWidth, DisplayUtil.dpToPx(SecuritiesStockFragment.this.activity, titleSubTextSize));
                    DisplayUtil.setCellText(holder.center, ((IndicatorPoint) this.getItem(position)).offsetCenter, this.columnWidth, DisplayUtil.dpToPx(SecuritiesStockFragment.this.activity, titleSubTextSize));
                    DisplayUtil.setCellText(holder.right, ((IndicatorPoint) this.getItem(position)).offsetRight, this.columnWidth, DisplayUtil.dpToPx(SecuritiesStockFragment.this.activity, titleSubTextSize));
                }

                else {

                    DisplayUtil.setCellText(holder.date, ((IndicatorPoint) this.getItem(position)).label, this.columnWidth,  DisplayUtil.dpToPx(SecuritiesStockFragment.this.activity, titleSubTextSize));
                    DisplayUtil.setCellText(holder.left, ((IndicatorPoint) this.getItem(position)).valueLeft, this.columnWidth,  DisplayUtil.dpToPx(SecuritiesStockFragment.this.activity, titleSubTextSize));
                    DisplayUtil.setCellText(holder.center, ((IndicatorPoint) this.getItem(position)).valueCenter, this.columnWidth,  DisplayUtil.dpToPx(SecuritiesStockFragment.this.activity, titleSubTextSize));
                    // The right cell joins percentFirst with the text of
                    // SECURITIES_STOCK_RIGHT_BOTTOM_PERCENT by string concatenation; a null
                    // percentFirst becomes the text "null" followed by that suffix.
                    DisplayUtil.setCellText(holder.right, ((IndicatorPoint) this.getItem(position)).percentFirst + SecuritiesStockFragment.this.layoutProperties.getProperty("SECURITIES_STOCK_RIGHT_BOTTOM_PERCENT"), this.columnWidth,  DisplayUtil.dpToPx(SecuritiesStockFragment.this.activity, titleSubTextSize));
                }
            }

            return rowContainer;
        }
    }

    /**
     * Adapter for panel D, laid out like panel B with a date column and two value columns, with
     * caps driven by dTabIndex.
     */
    private class PeriodAdapterD extends BaseAdapter {


        // 資料
        private IndicatorSet data;


        // 列、行寬度
        private int rowHeight;

        private int itemWidth;
        private int centerWidth;
        private final String placeholderA = "A00";
        private final String placeholderB = "B00";
        private String defaultCode = "A00";
        private int maxRows = 20;

        public void setData(IndicatorSet positions) {
            this.data = positions;

            // Same cap rule as the other adapters: list-only full screen uses periodValues[3],
            // chart-plus-list follows dTabIndex, and any other mode uses periodValues[0].
            if (SecuritiesStockFragment.this.isFullScreen && !SecuritiesStockFragment.this.isListIcon) {
                this.setRowLimit(periodValues[3]);
            }
            else if (SecuritiesStockFragment.this.isFullScreen) {
                if (SecuritiesStockFragment.this.dTabIndex == tabPositionA) {
                    this.setRowLimit(periodValues[0]);
                }
                else if (SecuritiesStockFragment.this.dTabIndex == tabPositionB) {
                    this.setRowLimit(periodValues[1]);
                }
                else if (SecuritiesStockFragment.this.dTabIndex == tabPositionC) {
                    this.setRowLimit(periodValues[2]);
                }
                else {
                    this.setRowLimit(periodValues[3]);
                }
            }
            else {
                this.setRowLimit(periodValues[0]);
            }
        }

        public void setColumnSizes(int columnWidth, int rowHeight) {
            this.itemWidth = columnWidth;
            // Each value column gets half of the width left after the date column.
            this.centerWidth = (int) (DisplayUtil.getScreenWidth(SecuritiesStockFragment.this.activity) - this.itemWidth) / 2;
            this.rowHeight = rowHeight;
        }

        public void setRowLimit(int limit) {
            this.maxRows = limit;
        }


        @Override
        public int getCount() {
            // No data or no point list yields zero rows.
            if ((this.data == null) || (this.data.points == null)) {
                return 0;
            }

            // Returns the number of entries -- never more than our limit
            return (this.maxRows < this.data.points.size()) ? this.maxRows : this.data.points.size();
        }

        @Override
        public Object getItem(int position) {
            return this.data.points.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(int position, View rowContainer, ViewGroup parent) {
            HolderD holder = null;

            if (rowContainer == null) {
                LayoutInflater inflater = SecuritiesStockFragment.this.activity.getLayoutInflater();

                rowContainer = inflater.inflate(LayoutRes.item_securities_right_layout, parent, false);
                rowContainer.setBackgroundColor(SkinUtility.getSkinColor(ThemeColor.contentBackground));
                rowContainer.getLayoutParams().height = this.rowHeight;


                holder = new HolderD();

                // date
                holder.date = ((TextView) rowContainer.findViewById(ViewIds.date));
                holder.date.setTextColor(SkinUtility.getSkinColor(ThemeColor.highlightText));
                holder.date.getLayoutParams().width = this.itemWidth;
                holder.date.getLayoutParams().height = this.rowHeight;
                holder.date.setGravity(17);


                holder.center = ((TextView) rowContainer.findViewById(ViewIds.center));
                holder.center.setTextColor(SkinUtility.getSkinColor(ThemeColor.highlightText));
                holder.center.getLayoutParams().width = this.centerWidth;
                holder.center.getLayoutParams().height = this.rowHeight;
                holder.center.setGravity(21);


                holder.right = ((TextView) rowContainer.findViewById(ViewIds.right));
                holder.right.setTextColor(SkinUtility.getSkinColor(ThemeColor.highlightText));
                holder.right.getLayoutParams().width = this.centerWidth;
                holder.right.getLayoutParams().height = this.rowHeight;
                holder.right.setGravity(21);


                rowContainer.setTag(holder);
            }
            else {
                holder = (HolderD) rowContainer.getTag();
            }

            {
                // Clear recycled cells before refilling.
                holder.date.setText("");
                holder.center.setText("");
                holder.right.setText("");


                // With enabled set the value cells show proportionCenter and valueLeft; otherwise
                // percentSecond with the percent suffix and offsetLeft.
                if (this.data.enabled) {

                    DisplayUtil.setCellText(holder.date, ((IndicatorPoint) this.getItem(position)).label, SecuritiesStockFragment.this.dItemWidth,  DisplayUtil.dpToPx(SecuritiesStockFragment.this.activity, titleSubTextSize));
                    DisplayUtil.setCellText(holder.center, ((IndicatorPoint) this.getItem(position)).proportionCenter, this.centerWidth,  DisplayUtil.dpToPx(SecuritiesStockFragment.this.activity, titleSubTextSize));
                    DisplayUtil.setCellText(holder.right, ((IndicatorPoint) this.getItem(position)).valueLeft, this.centerWidth,  DisplayUtil.dpToPx(SecuritiesStockFragment.this.activity, titleSubTextSize));
                }

                else {

                    DisplayUtil.setCellText(holder.date, ((IndicatorPoint) this.getItem(position)).label, SecuritiesStockFragment.this.dItemWidth,   DisplayUtil.dpToPx(SecuritiesStockFragment.this.activity, titleSubTextSize));
                    // The suffix is joined by string concatenation, so a null percentSecond shows
                    // as the text "null" before it.
                    DisplayUtil.setCellText(holder.center, ((IndicatorPoint) this.getItem(position)).percentSecond + SecuritiesStockFragment.this.layoutProperties.getProperty("SECURITIES_STOCK_RIGHT_BOTTOM_PERCENT"), this.centerWidth, DisplayUtil.dpToPx(SecuritiesStockFragment.this.activity, titleSubTextSize));
                    DisplayUtil.setCellText(holder.right, ((IndicatorPoint) this.getItem(position)).offsetLeft, this.centerWidth, DisplayUtil.dpToPx(SecuritiesStockFragment.this.activity, titleSubTextSize));
                }
            }

            return rowContainer;
        }
    }

    /**
     * Cell cache for one panel A row, stored in the row's tag when the row is inflated and read
     * back when it is recycled.
     */
    private class HolderA {
        TextView date;
        TextView dataA;
        TextView dataB;
        TextView dataC;
        TextView dataD;

        HolderA() {
        }
    }
    /**
     * Cell cache for panel B rows: date and two value cells.
     */
    private class HolderB {
        TextView date;
        TextView center;
        TextView right;

        HolderB() {

        }
    }
    /**
     * Cell cache for panel C rows: date and three value cells.
     */
    private class HolderC {
        TextView date;
        TextView left;
        TextView center;
        TextView right;

        HolderC() {
        }
    }
    /**
     * Cell cache for panel D rows, same cells as panel B.
     */
    private class HolderD {
        TextView date;
        TextView center;
        TextView right;

        HolderD() {

        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Writes every key that onCreate's restore branch reads; a renamed key on either side silently
     * restores 0 or null. stockData is not saved, so after recreation the lists stay empty until
     * showLoading fetches again.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putStringArray("titlteNames", this.titleNames);
        savedInstanceState.putStringArray("titleCodes", this.titleCodes);
        savedInstanceState.putInt("topTabTextSize", this.topTabTextSize);
        savedInstanceState.putInt("tabIndex", this.tabIndex);
        savedInstanceState.putBoolean("isListIcon", this.isListIcon);
        savedInstanceState.putString("idCode", this.stockCode);
        savedInstanceState.putBoolean("isFullScreen", this.isFullScreen);


        savedInstanceState.putStringArray("subtitlteNames", this.subtitleNames);
        savedInstanceState.putStringArray("subtitleCodes", this.subtitleCodes);
        savedInstanceState.putInt("subtopTabTextSize", this.subTabTextSize);
        // The height fields are saved as well, but they are recomputed on the first layout after
        // the view is rebuilt.
        savedInstanceState.putInt("lastHeight", this.lastHeight);
        savedInstanceState.putInt("upWindowHeight", this.upWindowHeight);
        savedInstanceState.putInt("downWindowHeight", this.downWindowHeight);
        savedInstanceState.putInt("bottomTitleHeight", this.bottomTitleHeight);
        savedInstanceState.putInt("itemHeight", this.itemHeight);
        savedInstanceState.putInt("atabIndex", this.aTabIndex);
        savedInstanceState.putInt("aitemWidth", this.aItemWidth);
        savedInstanceState.putStringArray("abottomTitle", this.aBottomTitle);
        savedInstanceState.putInt("btabIndex", this.bTabIndex);
        savedInstanceState.putInt("bitemWidth", this.bItemWidth);
        savedInstanceState.putStringArray("bbottomTitle", this.bBottomTitle);
        savedInstanceState.putInt("ctabIndex", this.cTabIndex);
        savedInstanceState.putInt("citemWidth", this.cItemWidth);
        savedInstanceState.putStringArray("cbottomTitle", this.cBottomTitle);
        savedInstanceState.putInt("dtabIndex", this.dTabIndex);
        savedInstanceState.putInt("ditemWidth", this.dItemWidth);
        savedInstanceState.putStringArray("dbottomTitle", this.dBottomTitle);
    }

    /**
     * Fetches data for the current stockCode; before showItem has run this sends the empty string
     * set in onCreate.
     */
    @Override
    public void showLoading() {
        requestStockData(this.stockCode);
    }

    /**
     * Any notification resets the view to chart-plus-list and rebuilds all four panels in the
     * current mode before the reason-specific step runs.
     */
    @Override
    public void onObserved(EnumSet.ObserverType reason, Bundle data, Bundle touchData) {
        this.isListIcon = true;
        refreshADiagram(this.isFullScreen);
        refreshBDiagram(this.isFullScreen);
        refreshCDiagram(this.isFullScreen);
        refreshDDiagram(this.isFullScreen);
        if (reason == EnumSet.ObserverType.WINDOW_CHANGE) {
            // getInt returns 0 when the bundle has no "AFTER_STATUS" entry.
            this.afterStatus = data.getInt("AFTER_STATUS");
        }
        else if (reason == EnumSet.ObserverType.WINDOW_TOUCH) {
            // The touch bundle is passed on to handler case 1, which hides or shows the whole
            // fragment view.
            Message msg = new Message();
            msg.what = 1;
            msg.setData(touchData);
            this.messageHandler.sendMessage(msg);
        }
    }

    /**
     * Only records the code; data is fetched only when showLoading is called afterwards.
     */
    @Override
    public void showItem(STKItem item) {
        if (item.code != null) {
            this.stockCode = item.code;
        }
        else {
            this.stockCode = "";
        }
    }

    /**
     * Clears pending messages after releasing the host, so no queued case runs against views that
     * are being torn down; the unregister calls match the composite-only registration in
     * onCreateView.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.functionHost.release();
        this.messageHandler.removeCallbacksAndMessages(null);
        if (this.isComposite) {
            app.events.SettingsStore.notifier.unregister(this, EnumSet.ObserverType.WINDOW_CHANGE);
            app.events.SettingsStore.notifier.unregister(this, EnumSet.ObserverType.WINDOW_TOUCH);
        }
    }

    /**
     * Turns a double tap on the fragment into a window change: a result to the target fragment
     * when the page size is 3, otherwise a NOTIFICATION_WINDOW_CHANGE broadcast naming this frame.
     */
    private class DoubleTapListener extends GestureDetector.SimpleOnGestureListener {
        private DoubleTapListener() {
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true on down makes the detector report the touch as handled, so the root
            // view keeps receiving the rest of the gesture and the second tap can be seen.
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (CommonInfo.STQ_STOCK_FRAGMENT_PAGE_SIZE == 3) {
                // In "Simple" mode the target fragment gets request code 100 with the "Area" value
                // as the result code; in any other mode, request code 101 with result code 0.
                if (SecuritiesStockFragment.this.configBundle.getBoolean("Simple")) {
                    SecuritiesStockFragment.this.getTargetFragment().onActivityResult(100, SecuritiesStockFragment.this.configBundle.getInt("Area"), null);
                }
                else {
                    SecuritiesStockFragment.this.getTargetFragment().onActivityResult(101, 0, null);
                }
            }
            else {
                // Without a "FRAME" entry nothing is broadcast, but the tap is still reported as
                // consumed.
                String frame = SecuritiesStockFragment.this.configBundle.getString("FRAME");
                if (frame == null) {
                    return true;
                }
                Bundle bundle = new Bundle();
                bundle.putString("FRAME", frame);
                app.events.SettingsStore.notifier.notifyObservers(EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE,
                        bundle, null);
            }
            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent arg0) {
            // Consumes every event within the double-tap gesture.
            return true;
        }
    }

}
