package com.drateto.function;

import com.drateto.variable.object.EnumSet;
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

import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.BandData;
import com.drateto.variable.object.BandItem;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet.ObserverType;
import app.prefs.PrefKeys;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.AfterMarketLegalDiagram;
import com.drateto.widget.DratetoButton;

import app.navigation.StockAppUtils;
import app.events.StockObserver;
import app.prefs2.SettingsStore;
import app.telegram.QueryBuilder;
import app.net.Record;
import app.net.Listener;
import app.net.TelegramResponse;
import theme.ThemeColor;

public class LegalPersonFragment extends BaseStockFragment implements StockObserver {

    // ---- UI Views ----
    private View rootView;
    /**
     * Top-level button for tabIndex 0. onCreateView replaces its layout id with TAB_INDEX_20,
     * which is 0, so its click listener can compare v.getId() with tabIndex directly.
     */
    private DratetoButton leftTabButton;
    /**
     * Top-level button for tabIndex 1. Its id becomes TAB_INDEX_60, which is 1, for the same
     * id-to-tabIndex comparison.
     */
    private DratetoButton rightTabButton;
    /**
     * Toggles isListIcon and re-runs both layout passes. onCreateView shows it only on stock pages
     * outside full screen, but every later updateLeftLayout call sets its visibility from its own
     * argument: visible when called with true, gone when called with false.
     */
    private ImageView listSwitchIcon;

    // Left tab views (Total tab — 整體)
    private LinearLayout leftTab20Layout, leftTab60Layout, leftTab120Layout, leftTab240Layout;
    /**
     * Period labels taken from leftTitles[0..3]. MSG_LEFT_TAB_SELECT colours the selected one
     * SELECTED_TEXT and the other three NORMAL_TEXT.
     */
    private TextView leftTab20Title, leftTab60Title, leftTab120Title, leftTab240Title;
    /**
     * Summary labels under each left period tab. They start as '-' in NORMAL_TEXT, and
     * refreshLeftTabValues replaces them with v2, v6, v12 and v24, coloured by sign.
     */
    private TextView leftTab20Value, leftTab60Value, leftTab120Value, leftTab240Value;
    /**
     * Holds leftDiagram. It starts INVISIBLE and only the chart arrangement of MSG_LEFT_LAYOUT
     * makes it visible, after sizing it to upWindowHeight.
     */
    private RelativeLayout leftDiagramLayout;
    private AfterMarketLegalDiagram leftDiagram;
    /**
     * leftTitleLayout holds the column header cells built in initLeftTabs; leftTitleDataLayout
     * holds the single row of period cells that refreshLeftDataRows creates on first use and
     * rewrites in place afterwards.
     */
    private LinearLayout leftTitleLayout, leftTitleDataLayout;
    /**
     * The upper list shows one summary row per period through LeftListAdapter; the lower list
     * shows per-item rows through LeftDiagramAdapter, capped at the current period.
     */
    private ListView leftListViewUp, leftListViewDown;
    /**
     * Only rightListViewDown carries data, through RightListAdapter; initRightTabs sets
     * rightListViewUp to GONE.
     */
    private ListView rightListViewUp, rightListViewDown;
    /**
     * rightTitleLayout holds the two-line column headers built in initRightTabs;
     * rightTitleDataLayout is the row that refreshRightDataRows fills.
     */
    private LinearLayout rightTitleLayout, rightTitleDataLayout;

    // Right tab views (Stock tab — 單一個股)
    private LinearLayout rightTab20Layout, rightTab60Layout, rightTab120Layout, rightTab240Layout;
    /**
     * Right period labels from rightTitles[0..3]. Unlike the left panel, there are no value labels
     * under them.
     */
    private TextView rightTab20Title, rightTab60Title, rightTab120Title, rightTab240Title;
    private RelativeLayout rightDiagramLayout;
    /**
     * Right chart. initRightTabs configures it with setHasVol(false) and the stock labels, and
     * telegramCallback feeds it data only on stock pages while tabIndex is not 0.
     */
    private AfterMarketLegalDiagram rightDiagram;

    // ---- Adapters and gestures ----
    private LeftListAdapter leftListAdapter;
    /**
     * Backs leftListViewDown. Its row count is the smaller of its period and the number of items,
     * so each period change has to be followed by notifyDataSetChanged before the list shows the
     * new count.
     */
    private LeftDiagramAdapter leftDiagramAdapter;
    /**
     * Backs rightListViewDown with the same period cap as LeftDiagramAdapter, rendering two text
     * lines per cell.
     */
    private RightListAdapter rightAdapter;
    /**
     * Created only when isComposite is true. The touch listeners that use it are installed in that
     * same branch, so it is never read while null.
     */
    private GestureDetector gestureDetector;

    // ---- Data ----
    private BandData legalPersonData;
    /**
     * True from onCreate until a successful reply arrives in telegramCallback. showLoading sends a
     * new query only while it is false, and no code here sets it back to true.
     */
    private boolean isLoading;
    /**
     * Also decides whether MSG_TAB_COLOR swaps the two main layouts and whether a reply that
     * arrives with tabIndex 1 is fed to the right panel.
     */
    private boolean isStock;       // true = stock (個股), false = index (集中市場)
    /**
     * Code sent in each query. It is empty until showItem supplies one and is carried through
     * saved state.
     */
    private String idCode;         // current stock code

    // ---- Left tab data (整體 / Total) ----
    private String[] leftTitles;           // tab labels: 20/60/120/240 day
    private String[] leftTitleCodes;
    private String[] leftBottomTitles;     // list column headers
    /**
     * Row labels for LeftListAdapter, indexed by list position, so the array needs at least as
     * many entries as the data's count. It is loaded from the same property as rightPeriodNames.
     */
    private String[] leftColumnTitles;     // period row headers
    private int leftTopTabTextSize;
    /**
     * Persisted under LEGAL_PERSON_LEFT_TAB_INDEX. Every branch on it treats any value other than
     * 0, 1 and 2 as the 240-day tab.
     */
    private int leftTabIndex;              // 0=20d, 1=60d, 2=120d, 3=240d
    /**
     * Zero until initLeftTabs sets it to leftBottomTitles.length. It bounds the header loop and
     * both branches of refreshLeftDataRows, so a refresh before initLeftTabs would build no cells.
     */
    private int leftBottomTitleCount;

    // ---- Right tab data (個股 / Stock) ----
    private String[] rightTitles;          // tab labels: 20/60/120/240 day
    private String[] rightTitleCodes;
    private String[] rightBottomTitles;    // list column headers
    private String[] rightPeriodNames;
    private int rightTopTabTextSize;
    /**
     * Persisted under LEGAL_PERSON_RIGHT_TAB_INDEX; values other than 0, 1 and 2 select the
     * 240-day branch everywhere it is tested.
     */
    private int rightTabIndex;             // 0=20d, 1=60d, 2=120d, 3=240d
    /**
     * Set to rightBottomTitles.length in initRightTabs and used as the cell count for the right
     * header and the right data row.
     */
    private int rightBottomTitleCount;

    // ---- Shared tab/mode fields ----
    private String[] titleNames;           // top tab names (stock vs index)
    private String[] titleCodes;
    /**
     * Pixel size converted from 14 dp. Besides the top buttons, it sizes every period tab label
     * and value label.
     */
    private int topTabTextSize;
    /**
     * Persisted under LEGAL_PERSON_TAB_INDEX. Besides selecting the panel, telegramCallback, both
     * adapters' setData and the initial chart setup use it as an index into
     * AfterMarketLegalDiagram.periodOptions.
     */
    private int tabIndex;                  // top-level tab: 0=Total/整體, 1=Stock/單一個股
    /**
     * Travels as msg.obj in the layout messages, where true shows period tabs and chart above the
     * per-item list and false shows the lists alone. Every observer notification resets it to
     * true.
     */
    private boolean isListIcon;            // list vs diagram view toggle
    /**
     * Passed as the showList argument of both layout methods, and inside the layout messages it
     * decides whether the highlighted period or periodOptions[0] is applied. It is set from the
     * Medium and Simple flags or by a double tap.
     */
    private boolean isFullScreen;
    private int afterStatus;               // from WINDOW_CHANGE notifier

    // ---- Display dimensions ----
    private int itemWidth;
    private int itemHeight;
    /**
     * Row height for the left lists and data row, 40 dp converted to pixels (120 px at density 3).
     * In full screen the left header is two thirds of it.
     */
    private int itemLeftHeight;
    /**
     * Row height for the right list and the full height of the right header; each half of a
     * two-line cell gets half of it.
     */
    private int itemRightHeight;
    /**
     * Computed by updateLeftLayout: itemLeftHeight * 2 / 3 in full screen, 0 otherwise. With 120
     * px rows that is 240 / 3 = 80 px.
     */
    private int leftBottomTitleHeight;
    /**
     * Set by updateRightLayout to itemRightHeight in full screen and to 0 otherwise.
     */
    private int rightBottomTitleHeight;
    /**
     * Chart height shared by both panels. updateLeftLayout and updateRightLayout each overwrite
     * it, and the layout messages read it only when handled, so when both methods run back to back
     * on the handler's thread both charts get the value the right-panel computation produced.
     */
    private int upWindowHeight;
    /**
     * Height of the lower left list: what is left of leftLastHeight after the chart's half and one
     * more itemLeftHeight for the data row.
     */
    private int leftDownWindowHeight;
    private int rightDownWindowHeight;
    /**
     * Left panel height remaining after the bottom margin, the period tabs and the header are
     * subtracted; it is then split between chart and lists.
     */
    private int leftLastHeight;
    private int rightLastHeight;
    /**
     * 40 dp at creation. updateLeftLayout sets it to 0 when called with false, and only onCreate
     * assigns it again, so later full-screen passes in the same instance subtract nothing for the
     * tabs and the tab row is sized to 0.
     */
    private int periodLeftTabLayoutHeight;
    /**
     * Right counterpart, zeroed the same way by updateRightLayout and read by MSG_RIGHT_LAYOUT as
     * the right tab row height.
     */
    private int periodRightTabLayoutHeight;

    // ---- Constants ----
    private static final boolean D = false;
    private static final String TAG = "LegalPerson";
    /**
     * Width and height in dp of listSwitchIcon.
     */
    private static final int ICON_HEIGHT = 30;
    private static final int TEXT_SIZE = 14;
    private static final int SUB_TEXT_SIZE = 14;
    private static final int BUTTON_HEIGHT = 30;
    /**
     * Period tab indices 0 to 3. They double as view ids for the period tab layouts and the top
     * buttons, and as periodOptions indices, so each has to stay equal to its position.
     */
    private static final int TAB_INDEX_20 = 0;
    private static final int TAB_INDEX_60 = 1;
    private static final int TAB_INDEX_120 = 2;
    private static final int TAB_INDEX_240 = 3;
    /**
     * Initial height in dp of both period tab rows, before the layout messages replace it with
     * periodLeftTabLayoutHeight or periodRightTabLayoutHeight.
     */
    private static final int LIST_ITEM_HEIGHT = 40;
    private static final int LEFT_TITLE_TEXT_SIZE = 14;
    private static final int LEFT_DATA_TEXT_SIZE = 14;
    private static final int LEFT_ITEM_HEIGHT = 40;
    private static final int LEFT_DIVIDER_COLOR = -15262432;
    private static final int RIGHT_TAB_HEIGHT = 40;
    private static final int RIGHT_TITLE_TEXT_SIZE = 14;
    private static final int RIGHT_DATA_TEXT_SIZE = 14;
    private static final int RIGHT_ITEM_HEIGHT = 40;
    private static final int RIGHT_DIVIDER_COLOR = -15262432;

    // ---- Message types ----
    private static final int MSG_TAB_COLOR = 1;
    private static final int MSG_VISIBILITY = 2;
    private static final int MSG_LEFT_TAB_SELECT = 3;
    private static final int MSG_REFRESH_LEFT = 4;
    private static final int MSG_RIGHT_TAB_SELECT = 5;
    private static final int MSG_REFRESH_RIGHT = 6;
    private static final int MSG_LEFT_LAYOUT = 7;
    private static final int MSG_RIGHT_LAYOUT = 8;

    /**
     * Handles UI updates on the main thread.
     */
    private Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Codes not listed fall to the default case, whose false return lets Handler run its
            // own handleMessage.
            switch (msg.what) {
                case MSG_TAB_COLOR:
                    // Update tab button highlight colors.
                    if (tabIndex == 0) {
                        leftTabButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
                        leftTabButton.setTextColor(SkinUtility.getSkinColor(ThemeColor.SELECTED_TEXT));
                        rightTabButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                        rightTabButton.setTextColor(SkinUtility.getSkinColor(ThemeColor.NORMAL_TEXT));
                        // Only stock pages swap the Total and Stock main layouts. On index pages
                        // both main layouts keep their current visibility and only the button
                        // colours change.
                        if (isStock) {
                            rootView.findViewById(ViewIds.right_tab_main_layout).setVisibility(View.GONE);
                            rootView.findViewById(ViewIds.left_tab_main_layout).setVisibility(View.VISIBLE);
                        }
                    } else {
                        leftTabButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                        leftTabButton.setTextColor(SkinUtility.getSkinColor(ThemeColor.NORMAL_TEXT));
                        rightTabButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
                        rightTabButton.setTextColor(SkinUtility.getSkinColor(ThemeColor.SELECTED_TEXT));
                        if (isStock) {
                            rootView.findViewById(ViewIds.right_tab_main_layout).setVisibility(View.VISIBLE);
                            rootView.findViewById(ViewIds.left_tab_main_layout).setVisibility(View.GONE);
                        }
                    }
                    return true;

                case MSG_VISIBILITY:
                    // Show/hide based on page visibility.
                    int currentPage = configBundle.getInt("PAGE ");
                    int totalPages = StockAppUtils.getFrameSize(configBundle);
                    if (currentPage != totalPages) {
                        // The data bundle is the configBundle attached in onObserved, so that
                        // bundle must carry the TOUCH key, trailing space included; the value is
                        // used without a null check.
                        String gestureType = msg.getData().getString("TOUCH ");
                        // Only the exact value TOUCH_DOWN followed by a space hides the root view;
                        // any other value makes it visible again.
                        boolean touchDown = gestureType.equals("TOUCH_DOWN ");
                        if (touchDown) {
                            rootView.setVisibility(View.GONE);
                        } else {
                            rootView.setVisibility(View.VISIBLE);
                        }
                    }
                    return true;

                case MSG_LEFT_TAB_SELECT:
                    // Update left (整體) tab selection and period settings.
                    if (leftTabIndex == TAB_INDEX_20) {
                        leftTab20Layout.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
                        leftTab20Title.setTextColor(SkinUtility.getSkinColor(ThemeColor.SELECTED_TEXT));
                        leftTab60Layout.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                        leftTab60Title.setTextColor(SkinUtility.getSkinColor(ThemeColor.NORMAL_TEXT));
                        leftTab120Layout.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                        leftTab120Title.setTextColor(SkinUtility.getSkinColor(ThemeColor.NORMAL_TEXT));
                        leftTab240Layout.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                        leftTab240Title.setTextColor(SkinUtility.getSkinColor(ThemeColor.NORMAL_TEXT));
                    } else if (leftTabIndex == TAB_INDEX_60) {
                        leftTab20Layout.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                        leftTab20Title.setTextColor(SkinUtility.getSkinColor(ThemeColor.NORMAL_TEXT));
                        leftTab60Layout.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
                        leftTab60Title.setTextColor(SkinUtility.getSkinColor(ThemeColor.SELECTED_TEXT));
                        leftTab120Layout.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                        leftTab120Title.setTextColor(SkinUtility.getSkinColor(ThemeColor.NORMAL_TEXT));
                        leftTab240Layout.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                        leftTab240Title.setTextColor(SkinUtility.getSkinColor(ThemeColor.NORMAL_TEXT));
                    } else if (leftTabIndex == TAB_INDEX_120) {
                        leftTab20Layout.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                        leftTab20Title.setTextColor(SkinUtility.getSkinColor(ThemeColor.NORMAL_TEXT));
                        leftTab60Layout.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                        leftTab60Title.setTextColor(SkinUtility.getSkinColor(ThemeColor.NORMAL_TEXT));
                        leftTab120Layout.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
                        leftTab120Title.setTextColor(SkinUtility.getSkinColor(ThemeColor.SELECTED_TEXT));
                        leftTab240Layout.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                        leftTab240Title.setTextColor(SkinUtility.getSkinColor(ThemeColor.NORMAL_TEXT));
                    } else {
                        leftTab20Layout.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                        leftTab20Title.setTextColor(SkinUtility.getSkinColor(ThemeColor.NORMAL_TEXT));
                        leftTab60Layout.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                        leftTab60Title.setTextColor(SkinUtility.getSkinColor(ThemeColor.NORMAL_TEXT));
                        leftTab120Layout.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                        leftTab120Title.setTextColor(SkinUtility.getSkinColor(ThemeColor.NORMAL_TEXT));
                        leftTab240Layout.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
                        leftTab240Title.setTextColor(SkinUtility.getSkinColor(ThemeColor.SELECTED_TEXT));
                    }
                    // Apply period to left diagram and list adapter.
                    if (leftTabIndex == TAB_INDEX_20) {
                        leftDiagramAdapter.setPeriod(AfterMarketLegalDiagram.periodOptions[0]);
                        leftDiagram.setPeriod(AfterMarketLegalDiagram.periodOptions[0]);
                    } else if (leftTabIndex == TAB_INDEX_60) {
                        leftDiagramAdapter.setPeriod(AfterMarketLegalDiagram.periodOptions[1]);
                        leftDiagram.setPeriod(AfterMarketLegalDiagram.periodOptions[1]);
                    } else if (leftTabIndex == TAB_INDEX_120) {
                        leftDiagramAdapter.setPeriod(AfterMarketLegalDiagram.periodOptions[2]);
                        leftDiagram.setPeriod(AfterMarketLegalDiagram.periodOptions[2]);
                    } else {
                        leftDiagramAdapter.setPeriod(AfterMarketLegalDiagram.periodOptions[3]);
                        leftDiagram.setPeriod(AfterMarketLegalDiagram.periodOptions[3]);
                    }
                    // Posted rather than called directly, so the refresh runs after messages
                    // already in the queue, including a layout message posted before this one was
                    // handled.
                    uiHandler.sendEmptyMessage(MSG_REFRESH_LEFT);
                    return true;

                case MSG_REFRESH_LEFT:
                    // Refresh left tab values, title data row, and adapter lists.
                    refreshLeftDataRows();
                    refreshLeftTabValues();
                    // notifyDataSetChanged makes each ListView ask its adapter again for getCount
                    // and getView, which picks up the new period cap and any new data.
                    leftListAdapter.notifyDataSetChanged();
                    leftDiagramAdapter.notifyDataSetChanged();
                    return true;

                case MSG_RIGHT_TAB_SELECT:
                    // Update right (個股) tab selection and period settings.
                    if (rightTabIndex == TAB_INDEX_20) {
                        rightTab20Layout.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
                        rightTab20Title.setTextColor(SkinUtility.getSkinColor(ThemeColor.SELECTED_TEXT));
                        rightTab60Layout.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                        rightTab60Title.setTextColor(SkinUtility.getSkinColor(ThemeColor.NORMAL_TEXT));
                        rightTab120Layout.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                        rightTab120Title.setTextColor(SkinUtility.getSkinColor(ThemeColor.NORMAL_TEXT));
                        rightTab240Layout.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                        rightTab240Title.setTextColor(SkinUtility.getSkinColor(ThemeColor.NORMAL_TEXT));
                    } else if (rightTabIndex == TAB_INDEX_60) {
                        rightTab20Layout.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                        rightTab20Title.setTextColor(SkinUtility.getSkinColor(ThemeColor.NORMAL_TEXT));
                        rightTab60Layout.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
                        rightTab60Title.setTextColor(SkinUtility.getSkinColor(ThemeColor.SELECTED_TEXT));
                        rightTab120Layout.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                        rightTab120Title.setTextColor(SkinUtility.getSkinColor(ThemeColor.NORMAL_TEXT));
                        rightTab240Layout.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                        rightTab240Title.setTextColor(SkinUtility.getSkinColor(ThemeColor.NORMAL_TEXT));
                    } else if (rightTabIndex == TAB_INDEX_120) {
                        rightTab20Layout.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                        rightTab20Title.setTextColor(SkinUtility.getSkinColor(ThemeColor.NORMAL_TEXT));
                        rightTab60Layout.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                        rightTab60Title.setTextColor(SkinUtility.getSkinColor(ThemeColor.NORMAL_TEXT));
                        rightTab120Layout.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
                        rightTab120Title.setTextColor(SkinUtility.getSkinColor(ThemeColor.SELECTED_TEXT));
                        rightTab240Layout.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                        rightTab240Title.setTextColor(SkinUtility.getSkinColor(ThemeColor.NORMAL_TEXT));
                    } else {
                        rightTab20Layout.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                        rightTab20Title.setTextColor(SkinUtility.getSkinColor(ThemeColor.NORMAL_TEXT));
                        rightTab60Layout.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                        rightTab60Title.setTextColor(SkinUtility.getSkinColor(ThemeColor.NORMAL_TEXT));
                        rightTab120Layout.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                        rightTab120Title.setTextColor(SkinUtility.getSkinColor(ThemeColor.NORMAL_TEXT));
                        rightTab240Layout.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
                        rightTab240Title.setTextColor(SkinUtility.getSkinColor(ThemeColor.SELECTED_TEXT));
                    }
                    // Apply period to right diagram and list adapter.
                    if (rightTabIndex == TAB_INDEX_20) {
                        rightAdapter.setPeriod(AfterMarketLegalDiagram.periodOptions[0]);
                        rightDiagram.setPeriod(AfterMarketLegalDiagram.periodOptions[0]);
                    } else if (rightTabIndex == TAB_INDEX_60) {
                        rightAdapter.setPeriod(AfterMarketLegalDiagram.periodOptions[1]);
                        rightDiagram.setPeriod(AfterMarketLegalDiagram.periodOptions[1]);
                    } else if (rightTabIndex == TAB_INDEX_120) {
                        rightAdapter.setPeriod(AfterMarketLegalDiagram.periodOptions[2]);
                        rightDiagram.setPeriod(AfterMarketLegalDiagram.periodOptions[2]);
                    } else {
                        rightAdapter.setPeriod(AfterMarketLegalDiagram.periodOptions[3]);
                        rightDiagram.setPeriod(AfterMarketLegalDiagram.periodOptions[3]);
                    }
                    // The refresh rewrites the right data row and reloads rightListViewDown once
                    // the new period is in place.
                    uiHandler.sendEmptyMessage(MSG_REFRESH_RIGHT);
                    return true;

                case MSG_REFRESH_RIGHT:
                    // Refresh right tab title data row and adapter list.
                    refreshRightDataRows();
                    rightAdapter.notifyDataSetChanged();
                    return true;

                case MSG_LEFT_LAYOUT:
                    // Left tab layout switching (list ↔ diagram)
                    Object leftObj = msg.obj;
                    // A null obj counts as true. updateLeftLayout, the only sender of this code,
                    // attaches Boolean.valueOf(isListIcon).
                    boolean leftShowList = (leftObj == null) || ((Boolean) leftObj).booleanValue();
                    if (leftShowList) {
                        // Chart arrangement: the upper list is hidden, and the period tabs, chart,
                        // header and lower list are sized from the heights updateLeftLayout
                        // computed just before posting.
                        leftListViewUp.setVisibility(View.GONE);
                        // Each resize pairs requestLayout, so the new height takes effect on the
                        // next layout pass, with postInvalidate, which schedules a redraw.
                        rootView.findViewById(ViewIds.left_tab_layout).getLayoutParams().height = periodLeftTabLayoutHeight;
                        rootView.findViewById(ViewIds.left_tab_layout).requestLayout();
                        rootView.findViewById(ViewIds.left_tab_layout).postInvalidate();
                        leftDiagramLayout.getLayoutParams().height = upWindowHeight;
                        leftDiagramLayout.requestLayout();
                        leftDiagramLayout.postInvalidate();
                        leftTitleLayout.getLayoutParams().height = leftBottomTitleHeight;
                        leftTitleLayout.requestLayout();
                        leftTitleLayout.postInvalidate();
                        leftListViewDown.getLayoutParams().height = leftDownWindowHeight;
                        leftListViewDown.requestLayout();
                        leftListViewDown.postInvalidate();
                        // Full screen applies the highlighted period to adapter and chart; outside
                        // full screen both are pinned to periodOptions[0] whichever left tab is
                        // highlighted.
                        if (isFullScreen) {
                            if (leftTabIndex == TAB_INDEX_20) {
                                leftDiagramAdapter.setPeriod(AfterMarketLegalDiagram.periodOptions[0]);
                                leftDiagram.setPeriod(AfterMarketLegalDiagram.periodOptions[0]);
                            } else if (leftTabIndex == TAB_INDEX_60) {
                                leftDiagramAdapter.setPeriod(AfterMarketLegalDiagram.periodOptions[1]);
                                leftDiagram.setPeriod(AfterMarketLegalDiagram.periodOptions[1]);
                            } else if (leftTabIndex == TAB_INDEX_120) {
                                leftDiagramAdapter.setPeriod(AfterMarketLegalDiagram.periodOptions[2]);
                                leftDiagram.setPeriod(AfterMarketLegalDiagram.periodOptions[2]);
                            } else {
                                leftDiagramAdapter.setPeriod(AfterMarketLegalDiagram.periodOptions[3]);
                                leftDiagram.setPeriod(AfterMarketLegalDiagram.periodOptions[3]);
                            }
                        } else {
                            leftDiagramAdapter.setPeriod(AfterMarketLegalDiagram.periodOptions[0]);
                            leftDiagram.setPeriod(AfterMarketLegalDiagram.periodOptions[0]);
                        }
                        // The refresh is queued behind this message, so the views below are
                        // already visible when the data row and lists are rebuilt.
                        uiHandler.sendEmptyMessage(MSG_REFRESH_LEFT);
                        rootView.findViewById(ViewIds.left_tab_layout).setVisibility(View.VISIBLE);
                        leftDiagramLayout.setVisibility(View.VISIBLE);
                        leftTitleLayout.setVisibility(View.VISIBLE);
                        leftTitleDataLayout.setVisibility(View.VISIBLE);
                        leftListViewDown.setVisibility(View.VISIBLE);
                    } else {
                        // List arrangement: period tabs, chart and data row are hidden; the header
                        // keeps leftBottomTitleHeight and both lists are sized to their content.
                        rootView.findViewById(ViewIds.left_tab_layout).setVisibility(View.GONE);
                        leftDiagramLayout.setVisibility(View.GONE);
                        leftTitleDataLayout.setVisibility(View.GONE);
                        leftTitleLayout.getLayoutParams().height = leftBottomTitleHeight;
                        leftTitleLayout.requestLayout();
                        leftTitleLayout.postInvalidate();
                        leftListViewUp.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
                        leftListViewUp.requestLayout();
                        leftListViewUp.postInvalidate();
                        leftListViewDown.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
                        leftListViewDown.requestLayout();
                        leftListViewDown.postInvalidate();
                        // Only the adapter's period changes, to periodOptions[3], the 240-day
                        // entry; the hidden chart keeps whatever period it had.
                        leftDiagramAdapter.setPeriod(AfterMarketLegalDiagram.periodOptions[3]);
                        uiHandler.sendEmptyMessage(MSG_REFRESH_LEFT);
                        leftTitleLayout.setVisibility(View.VISIBLE);
                        leftListViewUp.setVisibility(View.VISIBLE);
                        leftListViewDown.setVisibility(View.VISIBLE);
                    }
                    return true;

                case MSG_RIGHT_LAYOUT:
                    // Right tab layout switching (list ↔ diagram)
                    Object rightObj = msg.obj;
                    // Same null-as-true reading as the left panel; updateRightLayout attaches
                    // Boolean.valueOf(isListIcon).
                    boolean rightShowList = (rightObj == null) || ((Boolean) rightObj).booleanValue();
                    // Right chart arrangement follows the left steps, but there is no upper list
                    // or data row to size or show.
                    if (rightShowList) {
                        rootView.findViewById(ViewIds.right_tab_layout).getLayoutParams().height = periodRightTabLayoutHeight;
                        rootView.findViewById(ViewIds.right_tab_layout).requestLayout();
                        rootView.findViewById(ViewIds.right_tab_layout).postInvalidate();
                        rightDiagramLayout.getLayoutParams().height = upWindowHeight;
                        rightDiagramLayout.requestLayout();
                        rightDiagramLayout.postInvalidate();
                        rightTitleLayout.getLayoutParams().height = rightBottomTitleHeight;
                        rightTitleLayout.requestLayout();
                        rightTitleLayout.postInvalidate();
                        rightListViewDown.getLayoutParams().height = rightDownWindowHeight;
                        rightListViewDown.requestLayout();
                        rightListViewDown.postInvalidate();
                        // Full screen follows rightTabIndex; otherwise the right adapter and chart
                        // both use periodOptions[0].
                        if (isFullScreen) {
                            if (rightTabIndex == TAB_INDEX_20) {
                                rightAdapter.setPeriod(AfterMarketLegalDiagram.periodOptions[0]);
                                rightDiagram.setPeriod(AfterMarketLegalDiagram.periodOptions[0]);
                            } else if (rightTabIndex == TAB_INDEX_60) {
                                rightAdapter.setPeriod(AfterMarketLegalDiagram.periodOptions[1]);
                                rightDiagram.setPeriod(AfterMarketLegalDiagram.periodOptions[1]);
                            } else if (rightTabIndex == TAB_INDEX_120) {
                                rightAdapter.setPeriod(AfterMarketLegalDiagram.periodOptions[2]);
                                rightDiagram.setPeriod(AfterMarketLegalDiagram.periodOptions[2]);
                            } else {
                                rightAdapter.setPeriod(AfterMarketLegalDiagram.periodOptions[3]);
                                rightDiagram.setPeriod(AfterMarketLegalDiagram.periodOptions[3]);
                            }
                        } else {
                            rightAdapter.setPeriod(AfterMarketLegalDiagram.periodOptions[0]);
                            rightDiagram.setPeriod(AfterMarketLegalDiagram.periodOptions[0]);
                        }
                        uiHandler.sendEmptyMessage(MSG_REFRESH_RIGHT);
                        rootView.findViewById(ViewIds.right_tab_layout).setVisibility(View.VISIBLE);
                        rightDiagramLayout.setVisibility(View.VISIBLE);
                        rightTitleLayout.setVisibility(View.VISIBLE);
                        rightListViewDown.setVisibility(View.VISIBLE);
                    } else {
                        // Right list arrangement hides the period tabs and chart, keeps the header
                        // at rightBottomTitleHeight, and lets the list wrap its content with
                        // periodOptions[3] as its row cap.
                        rootView.findViewById(ViewIds.right_tab_layout).setVisibility(View.GONE);
                        rightDiagramLayout.setVisibility(View.GONE);
                        rightTitleLayout.getLayoutParams().height = rightBottomTitleHeight;
                        rightTitleLayout.requestLayout();
                        rightTitleLayout.postInvalidate();
                        rightListViewDown.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
                        rightListViewDown.requestLayout();
                        rightListViewDown.postInvalidate();
                        rightAdapter.setPeriod(AfterMarketLegalDiagram.periodOptions[3]);
                        uiHandler.sendEmptyMessage(MSG_REFRESH_RIGHT);
                        rightTitleLayout.setVisibility(View.VISIBLE);
                        rightListViewDown.setVisibility(View.VISIBLE);
                    }
                    return true;

                default:
                    return false;
            }
        }
    });

    /**
     * Sets the left tab index (0=20d, 1=60d, 2=120d, 3=240d).
     */
    private void setLeftTabIndex(int index) {
        // A new SettingsStore per call, initialised before use. The stored index is what onCreate
        // reads back under the same key on the next fresh start.
        SettingsStore sp = new SettingsStore(activity);
        sp.initDefault();

        // The field is set before posting because MSG_LEFT_TAB_SELECT reads leftTabIndex when
        // handled; the message itself carries no index.
        leftTabIndex = index;
        sp.putInt(PrefKeys.LEGAL_PERSON_LEFT_TAB_INDEX, leftTabIndex);

        // Message.obtain takes a pooled message; the highlight, period and refresh work happen
        // later on the handler's thread.
        Message msg = Message.obtain();
        msg.what = MSG_LEFT_TAB_SELECT;
        uiHandler.sendMessage(msg);
    }

    /**
     * Recomputes the left panel heights and switches between list and diagram views.
     */
    private void updateLeftLayout(boolean showList) {

        // Everything in the left panel is hidden at once; MSG_LEFT_LAYOUT later shows only the
        // parts of the chosen arrangement, each with its new height.
        rootView.findViewById(ViewIds.left_tab_layout).setVisibility(View.GONE);
        leftDiagramLayout.setVisibility(View.GONE);
        leftTitleLayout.setVisibility(View.GONE);
        leftListViewUp.setVisibility(View.GONE);
        leftListViewDown.setVisibility(View.GONE);
        listSwitchIcon.setVisibility(View.GONE);

        // Space kept free below the panels.
        int bottomMargin = DisplayUtil.dpToPx(activity, 24);

        // Every caller passes isFullScreen here, while the chart-or-list choice travels separately
        // as isListIcon. Full-screen example at density 3: root 1200 px, margin 72, tabs 120, rows
        // 120 give a header of 80, a remainder of 1200 - 72 - 120 - 80 = 928, a chart of 464 and a
        // lower list of 928 - 464 - 120 = 344.
        if (showList) {
            leftBottomTitleHeight = itemLeftHeight * 2 / 3;
            leftLastHeight = rootView.getHeight() - bottomMargin - periodLeftTabLayoutHeight - leftBottomTitleHeight;
            upWindowHeight = leftLastHeight / 2;
            leftDownWindowHeight = leftLastHeight - upWindowHeight - itemLeftHeight;
            listSwitchIcon.setVisibility(View.VISIBLE);
        } else {
            // Outside full screen the chart takes everything: a 1200 px root minus the 72 px
            // margin gives 1128 px for the chart, and header, lower list and period tab heights
            // become 0.
            leftBottomTitleHeight = 0;
            leftLastHeight = rootView.getHeight() - bottomMargin;
            upWindowHeight = leftLastHeight;
            leftDownWindowHeight = 0;
            // This zero stays until onCreate runs again, so a later full-screen pass in the same
            // instance computes with no room for the tab row.
            periodLeftTabLayoutHeight = 0;
            listSwitchIcon.setVisibility(View.GONE);
        }
        // obj carries isListIcon, not showList; MSG_LEFT_LAYOUT decides the arrangement from it.
        Message msg = Message.obtain();
        msg.obj = Boolean.valueOf(isListIcon);
        msg.what = MSG_LEFT_LAYOUT;
        uiHandler.sendMessage(msg);
    }

    /**
     * Recomputes the right panel heights and switches between list and diagram views.
     */
    private void updateRightLayout(boolean showList) {

        // The right panel is hidden first and shown part by part by MSG_RIGHT_LAYOUT.
        rootView.findViewById(ViewIds.right_tab_layout).setVisibility(View.GONE);
        rightDiagramLayout.setVisibility(View.GONE);
        rightTitleLayout.setVisibility(View.GONE);
        rightListViewDown.setVisibility(View.GONE);

        // Space kept free below the panels.
        int bottomMargin = DisplayUtil.dpToPx(activity, 24);

        // Full-screen example at density 3: root 1200, margin 72, tabs 120 and a header equal to
        // the 120 px row height leave 888 px, split 444 for the chart and 444 for the list; unlike
        // the left panel, no extra row is subtracted.
        if (showList) {
             rightBottomTitleHeight = itemRightHeight;
             rightLastHeight = rootView.getHeight() - bottomMargin - periodRightTabLayoutHeight - rightBottomTitleHeight;
             upWindowHeight = rightLastHeight / 2;
             rightDownWindowHeight = rightLastHeight - upWindowHeight;
        }else {
             // Outside full screen the chart gets the root height minus the margin, and header,
             // list and tab heights become 0.
             rightBottomTitleHeight = 0;
             rightLastHeight = rootView.getHeight() - bottomMargin;
             upWindowHeight = rightLastHeight;
             rightDownWindowHeight = 0;
             // Stays 0 for later passes in this instance, as on the left.
             periodRightTabLayoutHeight = 0;
        }
        // upWindowHeight was just overwritten; when this runs right after updateLeftLayout, both
        // queued layout messages read the value computed here.
        Message msg = Message.obtain();
        msg.obj = Boolean.valueOf(isListIcon);
        msg.what = MSG_RIGHT_LAYOUT;
        uiHandler.sendMessage(msg);
    }

    /**
     * Sets the right (個股) tab index (0=20d, 1=60d, 2=120d, 3=240d).
     */
    private void setRightTabIndex(int index) {
        // Same persist-then-post pattern as setLeftTabIndex, under LEGAL_PERSON_RIGHT_TAB_INDEX.
        SettingsStore sp = new SettingsStore(activity);
        sp.initDefault();

        // Set before posting because MSG_RIGHT_TAB_SELECT reads rightTabIndex when handled.
        rightTabIndex = index;
        sp.putInt(PrefKeys.LEGAL_PERSON_RIGHT_TAB_INDEX, rightTabIndex);
        uiHandler.sendEmptyMessage(MSG_RIGHT_TAB_SELECT);
    }

    /**
     * Sends a telegram to query legal person data for the given stock code.
     */
    private void requestLegalPersonData(String code) {
        // The returned value is passed to handleResultCode. Replies come back through
        // telegramCallback, not onDataReceived.
        int data = PublishTelegram.getInstance().sendRdxGetQuery(
                QueryBuilder.getInstance().copyText(code),
                telegramCallback);
        handleResultCode(data);
    }

    /**
     * Callback for receiving legal person telegram response.
     */
    private Listener telegramCallback = new Listener() {

        // Runs for each reply to the query. On success it stores the parsed record and feeds the
        // panel for the current tabIndex, then posts that panel's refresh.
        @Override
        public void onMessage(TelegramResponse response) {
            // Both codes zero means the query succeeded.
            if (response.errorCode == 0 && response.resultCode == 0) {
                // The parsed record replaces legalPersonData for both panels. isLoading is cleared
                // only here, which is what lets showLoading send later queries.
                legalPersonData = ParserTelegram.parseBandData(response.content);
                isLoading = false;
                // tabIndex 0 feeds the left chart and both left adapters; periodOptions[tabIndex]
                // is periodOptions[0] in this branch. The adapters' setData also resets their
                // period from tabIndex, overriding a period applied earlier from leftTabIndex.
                if (tabIndex == 0) {
                    leftDiagram.setData(legalPersonData, AfterMarketLegalDiagram.periodOptions[tabIndex]);
                    leftListAdapter.setData(legalPersonData);
                    leftDiagramAdapter.setData(legalPersonData);
                    uiHandler.sendEmptyMessage(MSG_REFRESH_LEFT);
                } else {
                    // With tabIndex not 0, only stock pages feed the right chart and adapter; an
                    // index page in that state keeps the parsed record but refreshes nothing.
                    if (isStock) {
                        rightDiagram.setData(legalPersonData, AfterMarketLegalDiagram.periodOptions[tabIndex]);
                        rightAdapter.setData(legalPersonData);
                        uiHandler.sendEmptyMessage(MSG_REFRESH_RIGHT);
                    }
                }
            } else {
                // A failed reply shows the server's message and leaves legalPersonData and
                // isLoading as they were.
                ToastUtil.show(activity, response.message);
            }
        }

        @Override
        public void onDisconnect() {
            // A dropped connection shows the configured timeout text; isLoading is not touched, so
            // showLoading keeps its current behaviour.
            ToastUtil.show(activity, layoutProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
        }
    };

    /**
     * Updates the left tab value labels, coloured by the sign of each value.
     */
    private void refreshLeftTabValues() {
        // Without data the labels keep their initial '-'.
        if (legalPersonData != null) {
            // Three cases per field: null shows '-' in NORMAL_TEXT, a leading minus uses FALL, and
            // anything else, an empty string included, uses RISE. Commas are stripped: '-1,234'
            // becomes '-1234' in FALL and '5,678' becomes '5678' in RISE.
            if (legalPersonData.v2 == null) {
                leftTab20Value.setText("-");
                leftTab20Value.setTextColor(SkinUtility.getSkinColor(ThemeColor.NORMAL_TEXT));
            }else if (legalPersonData.v2.startsWith("-")) {
                leftTab20Value.setText(legalPersonData.v2.replaceAll(",", ""));
                leftTab20Value.setTextColor(SkinUtility.getSkinColor(ThemeColor.FALL));
            }else {
                leftTab20Value.setText(legalPersonData.v2.replaceAll(",", ""));
                leftTab20Value.setTextColor(SkinUtility.getSkinColor(ThemeColor.RISE));
            }

            // Same three-way rule for v6 under the 60-day tab.
            if (legalPersonData.v6 == null) {
                leftTab60Value.setText("-");
                leftTab60Value.setTextColor(SkinUtility.getSkinColor(ThemeColor.NORMAL_TEXT));
            }else if (legalPersonData.v6.startsWith("-")) {
                leftTab60Value.setText(legalPersonData.v6.replaceAll(",", ""));
                leftTab60Value.setTextColor(SkinUtility.getSkinColor(ThemeColor.FALL));
            }else {
                leftTab60Value.setText(legalPersonData.v6.replaceAll(",", ""));
                leftTab60Value.setTextColor(SkinUtility.getSkinColor(ThemeColor.RISE));
            }

            // Same rule for v12 under the 120-day tab.
            if (legalPersonData.v12 == null) {
                leftTab120Value.setText("-");
                leftTab120Value.setTextColor(SkinUtility.getSkinColor(ThemeColor.NORMAL_TEXT));
            }else if (legalPersonData.v12.startsWith("-")) {
                leftTab120Value.setText(legalPersonData.v12.replaceAll(",", ""));
                leftTab120Value.setTextColor(SkinUtility.getSkinColor(ThemeColor.FALL));
            }else {
                leftTab120Value.setText(legalPersonData.v12.replaceAll(",", ""));
                leftTab120Value.setTextColor(SkinUtility.getSkinColor(ThemeColor.RISE));
            }

            // Same rule for v24 under the 240-day tab.
            if (legalPersonData.v24 == null) {
                leftTab240Value.setText("-");
                leftTab240Value.setTextColor(SkinUtility.getSkinColor(ThemeColor.NORMAL_TEXT));
            }else if (legalPersonData.v24.startsWith("-")) {
                leftTab240Value.setText(legalPersonData.v24.replaceAll(",", ""));
                leftTab240Value.setTextColor(SkinUtility.getSkinColor(ThemeColor.FALL));
            }else {
                leftTab240Value.setText(legalPersonData.v24.replaceAll(",", ""));
                leftTab240Value.setTextColor(SkinUtility.getSkinColor(ThemeColor.RISE));
            }
        }
    }

    /**
     * Fills the left title data row for the selected period, creating its cells on first use.
     */
    private void refreshLeftDataRows() {
        // Two modes: once the row has cells, each cell's text is rewritten in place; otherwise the
        // cells are created, which needs legalPersonData. The update mode reads legalPersonData
        // without a null check, relying on data having been present when the cells were built.
        if (leftTitleDataLayout != null && leftTitleDataLayout.getChildCount() > 0) {
            // The 20-day tab reads the fields with suffix 2; the 60, 120 and 240-day branches read
            // suffixes 6, 12 and 24.
            if (leftTabIndex == TAB_INDEX_20) {
                for (int i = 0; i < leftBottomTitleCount; i++) {
                    // Cell 0 shows the period name from leftTitles, cells 1 to 4 show f, i, d and
                    // v of that period, and any cell past 4 keeps its text. Cells are cast to
                    // TextView, matching how the creation branch built them.
                    if (i == 0) {
                        DisplayUtil.fitTextWithColor((TextView) leftTitleDataLayout.getChildAt(i),
                                leftTitles[0], itemWidth, DisplayUtil.dpToPx(activity, 14),
                                SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));
                    } else if (i == 1) {
                        // Null or empty values show '-'. Here an empty string counts as missing,
                        // unlike in refreshLeftTabValues.
                        if (legalPersonData.f2 == null || legalPersonData.f2.equals("")) {
                            DisplayUtil.fitTextWithColor((TextView) leftTitleDataLayout.getChildAt(i),
                                    "-", itemWidth, DisplayUtil.dpToPx(activity, 14),
                                    SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));
                        } else {
                            DisplayUtil.fitTextWithColor((TextView) leftTitleDataLayout.getChildAt(i),
                                    legalPersonData.f2, itemWidth, DisplayUtil.dpToPx(activity, 14),
                                    SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));
                        }
                    } else if (i == 2) {
                        if (legalPersonData.i2 == null || legalPersonData.i2.equals("")) {
                            DisplayUtil.fitTextWithColor((TextView) leftTitleDataLayout.getChildAt(i),
                                    "-", itemWidth, DisplayUtil.dpToPx(activity, 14),
                                    SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));
                        } else {
                            DisplayUtil.fitTextWithColor((TextView) leftTitleDataLayout.getChildAt(i),
                                    legalPersonData.i2, itemWidth, DisplayUtil.dpToPx(activity, 14),
                                    SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));
                        }
                    } else if (i == 3) {
                        if (legalPersonData.d2 == null || legalPersonData.d2.equals("")) {
                            DisplayUtil.fitTextWithColor((TextView) leftTitleDataLayout.getChildAt(i),
                                    "-", itemWidth, DisplayUtil.dpToPx(activity, 14),
                                    SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));
                        } else {
                            DisplayUtil.fitTextWithColor((TextView) leftTitleDataLayout.getChildAt(i),
                                    legalPersonData.d2, itemWidth, DisplayUtil.dpToPx(activity, 14),
                                    SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));
                        }
                    } else if (i == 4) {
                        // Cell 4 shows v2 as received, commas included, while the matching tab
                        // label strips them.
                        if (legalPersonData.v2 == null || legalPersonData.v2.equals("")) {
                            DisplayUtil.fitTextWithColor((TextView) leftTitleDataLayout.getChildAt(i),
                                    "-", itemWidth, DisplayUtil.dpToPx(activity, 14),
                                    SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));

                        } else {
                            DisplayUtil.fitTextWithColor((TextView) leftTitleDataLayout.getChildAt(i),
                                    legalPersonData.v2, itemWidth, DisplayUtil.dpToPx(activity, 14),
                                    SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));
                        }
                    }
                }
            } else if (leftTabIndex == TAB_INDEX_60) {
                // 60-day tab: the same five cells from leftTitles[1] and the fields with suffix 6.
                for (int i = 0; i < leftBottomTitleCount; i++) {
                    if (i == 0) {
                        DisplayUtil.fitTextWithColor((TextView) leftTitleDataLayout.getChildAt(i),
                                leftTitles[1], itemWidth, DisplayUtil.dpToPx(activity, 14),
                                SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));
                    } else if (i == 1) {
                        if (legalPersonData.f6 == null || legalPersonData.f6.equals("")) {
                            DisplayUtil.fitTextWithColor((TextView) leftTitleDataLayout.getChildAt(i),
                                    "-", itemWidth, DisplayUtil.dpToPx(activity, 14),
                                    SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));

                        } else {
                            DisplayUtil.fitTextWithColor((TextView) leftTitleDataLayout.getChildAt(i),
                                    legalPersonData.f6, itemWidth, DisplayUtil.dpToPx(activity, 14),
                                    SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));
                        }
                    } else if (i == 2) {
                        if (legalPersonData.i6 == null || legalPersonData.i6.equals("")) {
                            DisplayUtil.fitTextWithColor((TextView) leftTitleDataLayout.getChildAt(i),
                                    "-", itemWidth, DisplayUtil.dpToPx(activity, 14),
                                    SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));

                        } else {
                            DisplayUtil.fitTextWithColor((TextView) leftTitleDataLayout.getChildAt(i),
                                    legalPersonData.i6, itemWidth, DisplayUtil.dpToPx(activity, 14),
                                    SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));
                        }
                    } else if (i == 3) {
                        if (legalPersonData.d6 == null || legalPersonData.d6.equals("")) {
                            DisplayUtil.fitTextWithColor((TextView) leftTitleDataLayout.getChildAt(i),
                                    "-", itemWidth, DisplayUtil.dpToPx(activity, 14),
                                    SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));

                        } else {
                            DisplayUtil.fitTextWithColor((TextView) leftTitleDataLayout.getChildAt(i),
                                    legalPersonData.d6, itemWidth, DisplayUtil.dpToPx(activity, 14),
                                    SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));
                        }
                    } else if (i == 4) {
                        if (legalPersonData.v6 == null || legalPersonData.v6.equals("")) {
                            DisplayUtil.fitTextWithColor((TextView) leftTitleDataLayout.getChildAt(i),
                                    "-", itemWidth, DisplayUtil.dpToPx(activity, 14),
                                    SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));
                        } else {
                            DisplayUtil.fitTextWithColor((TextView) leftTitleDataLayout.getChildAt(i),
                                    legalPersonData.v6, itemWidth, DisplayUtil.dpToPx(activity, 14),
                                    SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));
                        }
                    }
                }
            } else if (leftTabIndex == TAB_INDEX_120) {
                // 120-day tab: leftTitles[2] and the suffix-12 fields.
                for (int i = 0; i < leftBottomTitleCount; i++) {
                    if (i == 0) {
                        DisplayUtil.fitTextWithColor((TextView) leftTitleDataLayout.getChildAt(i),
                                leftTitles[2], itemWidth, DisplayUtil.dpToPx(activity, 14),
                                SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));
                    } else if (i == 1) {
                        if (legalPersonData.f12 == null || legalPersonData.f12.equals("")) {
                            DisplayUtil.fitTextWithColor((TextView) leftTitleDataLayout.getChildAt(i),
                                    "-", itemWidth, DisplayUtil.dpToPx(activity, 14),
                                    SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));
                        } else {
                            DisplayUtil.fitTextWithColor((TextView) leftTitleDataLayout.getChildAt(i),
                                    legalPersonData.f12, itemWidth, DisplayUtil.dpToPx(activity, 14),
                                    SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));
                        }
                    } else if (i == 2) {
                        if (legalPersonData.i12 == null || legalPersonData.i12.equals("")) {
                            DisplayUtil.fitTextWithColor((TextView) leftTitleDataLayout.getChildAt(i),
                                    "-", itemWidth, DisplayUtil.dpToPx(activity, 14),
                                    SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));
                        } else {
                            DisplayUtil.fitTextWithColor((TextView) leftTitleDataLayout.getChildAt(i),
                                    legalPersonData.i12, itemWidth, DisplayUtil.dpToPx(activity, 14),
                                    SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));
                        }
                    } else if (i == 3) {
                        if (legalPersonData.d12 == null || legalPersonData.d12.equals("")) {
                            DisplayUtil.fitTextWithColor((TextView) leftTitleDataLayout.getChildAt(i),
                                    "-", itemWidth, DisplayUtil.dpToPx(activity, 14),
                                    SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));
                        } else {
                            DisplayUtil.fitTextWithColor((TextView) leftTitleDataLayout.getChildAt(i),
                                    legalPersonData.d12, itemWidth, DisplayUtil.dpToPx(activity, 14),
                                    SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));
                        }
                    } else if (i == 4) {
                        if (legalPersonData.v12 == null || legalPersonData.v12.equals("")) {
                            DisplayUtil.fitTextWithColor((TextView) leftTitleDataLayout.getChildAt(i),
                                    "-", itemWidth, DisplayUtil.dpToPx(activity, 14),
                                    SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));
                        } else {
                            DisplayUtil.fitTextWithColor((TextView) leftTitleDataLayout.getChildAt(i),
                                    legalPersonData.v12, itemWidth, DisplayUtil.dpToPx(activity, 14),
                                    SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));
                        }
                    }
                }
            } else {
                // Any other index uses leftTitles[3] and the suffix-24 fields.
                for (int i = 0; i < leftBottomTitleCount; i++) {
                    if (i == 0) {
                        DisplayUtil.fitTextWithColor((TextView) leftTitleDataLayout.getChildAt(i),
                                leftTitles[3], itemWidth, DisplayUtil.dpToPx(activity, 14),
                                SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));
                    } else if (i == 1) {
                        if (legalPersonData.f24 == null || legalPersonData.f24.equals("")) {
                            DisplayUtil.fitTextWithColor((TextView) leftTitleDataLayout.getChildAt(i),
                                    "-", itemWidth, DisplayUtil.dpToPx(activity, 14),
                                    SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));
                        } else {
                            DisplayUtil.fitTextWithColor((TextView) leftTitleDataLayout.getChildAt(i),
                                    legalPersonData.f24, itemWidth, DisplayUtil.dpToPx(activity, 14),
                                    SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));
                        }
                    } else if (i == 2) {
                        if (legalPersonData.i24 == null || legalPersonData.i24.equals("")) {
                            DisplayUtil.fitTextWithColor((TextView) leftTitleDataLayout.getChildAt(i),
                                    "-", itemWidth, DisplayUtil.dpToPx(activity, 14),
                                    SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));
                        } else {
                            DisplayUtil.fitTextWithColor((TextView) leftTitleDataLayout.getChildAt(i),
                                    legalPersonData.i24, itemWidth, DisplayUtil.dpToPx(activity, 14),
                                    SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));
                        }
                    } else if (i == 3) {
                        if (legalPersonData.d24 == null || legalPersonData.d24.equals("")) {
                            DisplayUtil.fitTextWithColor((TextView) leftTitleDataLayout.getChildAt(i),
                                    "-", itemWidth, DisplayUtil.dpToPx(activity, 14),
                                    SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));
                        } else {
                            DisplayUtil.fitTextWithColor((TextView) leftTitleDataLayout.getChildAt(i),
                                    legalPersonData.d24, itemWidth, DisplayUtil.dpToPx(activity, 14),
                                    SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));
                        }
                    } else if (i == 4) {
                        if (legalPersonData.v24 == null || legalPersonData.v24.equals("")) {
                            DisplayUtil.fitTextWithColor((TextView) leftTitleDataLayout.getChildAt(i),
                                    "-", itemWidth, DisplayUtil.dpToPx(activity, 14),
                                    SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));
                        } else {
                            DisplayUtil.fitTextWithColor((TextView) leftTitleDataLayout.getChildAt(i),
                                    legalPersonData.v24, itemWidth, DisplayUtil.dpToPx(activity, 14),
                                    SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));
                        }
                    }
                }
            }
        } else {
            // Creating cells needs data; without it the row stays empty and the next refresh tries
            // again.
            if (legalPersonData == null) {
                return;
            }
            // 5 dp gap above and below each cell, reused as the right padding of the last value
            // cell.
            int tablePadding = DisplayUtil.dpToPx(activity, 5);
            // One LayoutParams object is shared by every cell of the row, so changing it
            // afterwards changes all of them.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER;
            params.setMargins(0, tablePadding, 0, tablePadding);
            // Creation mirrors the update branch cell for cell, so each index lands on the
            // TextView the update branch later casts and rewrites.
            if (leftTabIndex == TAB_INDEX_20) {
                for (int i = 0; i < leftBottomTitleCount; i++) {
                    TextView tv = new TextView(activity);
                    // Value cells align right and centre vertically; cell 0 overrides this with
                    // CENTER for the period name.
                    tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                    if (i == 0) {
                        tv.setGravity(Gravity.CENTER);
                        DisplayUtil.fitTextWithColor(tv, leftTitles[0], itemWidth,
                                DisplayUtil.dpToPx(activity, 14),
                                SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));
                    } else if (i == 1) {
                        if (legalPersonData.f2 == null || legalPersonData.f2.equals("")) {
                            DisplayUtil.fitTextWithColor(tv, "-", itemWidth,
                                    DisplayUtil.dpToPx(activity, 14),
                                    SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));
                        } else {
                            DisplayUtil.fitTextWithColor(tv, legalPersonData.f2, itemWidth,
                                    DisplayUtil.dpToPx(activity, 14),
                                    SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));
                        }
                    } else if (i == 2) {
                        if (legalPersonData.i2 == null || legalPersonData.i2.equals("")) {
                            DisplayUtil.fitTextWithColor(tv, "-", itemWidth,
                                    DisplayUtil.dpToPx(activity, 14),
                                    SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));
                        } else {
                            DisplayUtil.fitTextWithColor(tv, legalPersonData.i2, itemWidth,
                                    DisplayUtil.dpToPx(activity, 14),
                                    SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));
                        }
                    } else if (i == 3) {
                        if (legalPersonData.d2 == null || legalPersonData.d2.equals("")) {
                            DisplayUtil.fitTextWithColor(tv, "-", itemWidth,
                                    DisplayUtil.dpToPx(activity, 14),
                                    SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));
                        } else {
                            DisplayUtil.fitTextWithColor(tv, legalPersonData.d2, itemWidth,
                                    DisplayUtil.dpToPx(activity, 14),
                                    SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));
                        }
                    } else if (i == 4) {
                        if (legalPersonData.v2 == null || legalPersonData.v2.equals("")) {
                            DisplayUtil.fitTextWithColor(tv, "-", itemWidth,
                                    DisplayUtil.dpToPx(activity, 14),
                                    SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));

                        } else {
                            DisplayUtil.fitTextWithColor(tv, legalPersonData.v2, itemWidth,
                                    DisplayUtil.dpToPx(activity, 14),
                                    SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));
                        }
                        // Only cell 4 gets right padding, keeping the last number off the row's
                        // edge.
                        tv.setPadding(0, 0, tablePadding, 0);
                    }
                    // Cells past index 4 are added without text, so this branch leaves the row
                    // with leftBottomTitleCount children.
                    leftTitleDataLayout.addView(tv, params);
                }
            } else if (leftTabIndex == TAB_INDEX_60) {
                // Creation for the 60-day tab: the same cell rules with leftTitles[1] and the
                // suffix-6 fields.
                for (int i = 0; i < leftBottomTitleCount; i++) {
                    TextView tv = new TextView(activity);
                    tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                    if (i == 0) {
                        tv.setGravity(Gravity.CENTER);
                        DisplayUtil.fitTextWithColor(tv, leftTitles[1], itemWidth,
                                DisplayUtil.dpToPx(activity, 14),
                                SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));
                    } else if (i == 1) {
                        if (legalPersonData.f6 == null || legalPersonData.f6.equals("")) {
                            DisplayUtil.fitTextWithColor(tv, "-", itemWidth,
                                    DisplayUtil.dpToPx(activity, 14),
                                    SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));

                        } else {
                            DisplayUtil.fitTextWithColor(tv, legalPersonData.f6, itemWidth,
                                    DisplayUtil.dpToPx(activity, 14),
                                    SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));
                        }
                    } else if (i == 2) {
                        if (legalPersonData.i6 == null || legalPersonData.i6.equals("")) {
                            DisplayUtil.fitTextWithColor(tv, "-", itemWidth,
                                    DisplayUtil.dpToPx(activity, 14),
                                    SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));

                        } else {
                            DisplayUtil.fitTextWithColor(tv, legalPersonData.i6, itemWidth,
                                    DisplayUtil.dpToPx(activity, 14),
                                    SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));
                        }
                    } else if (i == 3) {
                        if (legalPersonData.d6 == null || legalPersonData.d6.equals("")) {
                            DisplayUtil.fitTextWithColor(tv, "-", itemWidth,
                                    DisplayUtil.dpToPx(activity, 14),
                                    SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));

                        } else {
                            DisplayUtil.fitTextWithColor(tv, legalPersonData.d6, itemWidth,
                                    DisplayUtil.dpToPx(activity, 14),
                                    SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));
                        }
                    } else if (i == 4) {
                        if (legalPersonData.v6 == null || legalPersonData.v6.equals("")) {
                            DisplayUtil.fitTextWithColor(tv, "-", itemWidth,
                                    DisplayUtil.dpToPx(activity, 14),
                                    SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));
                        } else {
                            DisplayUtil.fitTextWithColor(tv, legalPersonData.v6, itemWidth,
                                    DisplayUtil.dpToPx(activity, 14),
                                    SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));
                        }
                        tv.setPadding(0, 0, tablePadding, 0);
                    }
                    leftTitleDataLayout.addView(tv, params);
                }
            } else if (leftTabIndex == TAB_INDEX_120) {
                // Creation for the 120-day tab with leftTitles[2] and the suffix-12 fields.
                for (int i = 0; i < leftBottomTitleCount; i++) {
                    TextView tv = new TextView(activity);
                    tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                    if (i == 0) {
                        tv.setGravity(Gravity.CENTER);
                        DisplayUtil.fitTextWithColor(tv, leftTitles[2], itemWidth,
                                DisplayUtil.dpToPx(activity, 14),
                                SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));
                    } else if (i == 1) {
                        if (legalPersonData.f12 == null || legalPersonData.f12.equals("")) {
                            DisplayUtil.fitTextWithColor(tv, "-", itemWidth,
                                    DisplayUtil.dpToPx(activity, 14),
                                    SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));
                        } else {
                            DisplayUtil.fitTextWithColor(tv, legalPersonData.f12, itemWidth,
                                    DisplayUtil.dpToPx(activity, 14),
                                    SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));
                        }
                    } else if (i == 2) {
                        if (legalPersonData.i12 == null || legalPersonData.i12.equals("")) {
                            DisplayUtil.fitTextWithColor(tv, "-", itemWidth,
                                    DisplayUtil.dpToPx(activity, 14),
                                    SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));
                        } else {
                            DisplayUtil.fitTextWithColor(tv, legalPersonData.i12, itemWidth,
                                    DisplayUtil.dpToPx(activity, 14),
                                    SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));
                        }
                    } else if (i == 3) {
                        if (legalPersonData.d12 == null || legalPersonData.d12.equals("")) {
                            DisplayUtil.fitTextWithColor(tv, "-", itemWidth,
                                    DisplayUtil.dpToPx(activity, 14),
                                    SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));

                        } else {
                            DisplayUtil.fitTextWithColor(tv, legalPersonData.d12, itemWidth,
                                    DisplayUtil.dpToPx(activity, 14),
                                    SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));
                        }
                    } else if (i == 4) {
                        if (legalPersonData.v12 == null || legalPersonData.v12.equals("")) {
                            DisplayUtil.fitTextWithColor(tv, "-", itemWidth,
                                    DisplayUtil.dpToPx(activity, 14),
                                    SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));

                        } else {
                            DisplayUtil.fitTextWithColor(tv, legalPersonData.v12, itemWidth,
                                    DisplayUtil.dpToPx(activity, 14),
                                    SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));
                        }
                        tv.setPadding(0, 0, tablePadding, 0);
                    }
                    leftTitleDataLayout.addView(tv, params);
                }
            } else {
                // Creation for any other index with leftTitles[3] and the suffix-24 fields.
                for (int i = 0; i < leftBottomTitleCount; i++) {
                    TextView tv = new TextView(activity);
                    tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                    if (i == 0) {
                        tv.setGravity(Gravity.CENTER);
                        DisplayUtil.fitTextWithColor(tv, leftTitles[3], itemWidth,
                                DisplayUtil.dpToPx(activity, 14),
                                SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));
                    } else if (i == 1) {
                        if (legalPersonData.f24 == null || legalPersonData.f24.equals("")) {
                            DisplayUtil.fitTextWithColor(tv, "-", itemWidth,
                                    DisplayUtil.dpToPx(activity, 14),
                                    SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));
                        } else {
                            DisplayUtil.fitTextWithColor(tv, legalPersonData.f24, itemWidth,
                                    DisplayUtil.dpToPx(activity, 14),
                                    SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));
                        }
                    } else if (i == 2) {
                        if (legalPersonData.i24 == null || legalPersonData.i24.equals("")) {
                            DisplayUtil.fitTextWithColor(tv, "-", itemWidth,
                                    DisplayUtil.dpToPx(activity, 14),
                                    SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));
                        } else {
                            DisplayUtil.fitTextWithColor(tv, legalPersonData.i24, itemWidth,
                                    DisplayUtil.dpToPx(activity, 14),
                                    SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));
                        }
                    } else if (i == 3) {
                        if (legalPersonData.d24 == null || legalPersonData.d24.equals("")) {
                            DisplayUtil.fitTextWithColor(tv, "-", itemWidth,
                                    DisplayUtil.dpToPx(activity, 14),
                                    SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));
                        } else {
                            DisplayUtil.fitTextWithColor(tv, legalPersonData.d24, itemWidth,
                                    DisplayUtil.dpToPx(activity, 14),
                                    SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));
                        }
                    } else if (i == 4) {
                        if (legalPersonData.v24 == null || legalPersonData.v24.equals("")) {
                            DisplayUtil.fitTextWithColor(tv, "-", itemWidth,
                                    DisplayUtil.dpToPx(activity, 14),
                                    SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));
                        } else {
                            DisplayUtil.fitTextWithColor(tv, legalPersonData.v24, itemWidth,
                                    DisplayUtil.dpToPx(activity, 14),
                                    SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));
                        }
                        tv.setPadding(0, 0, tablePadding, 0);
                    }
                    leftTitleDataLayout.addView(tv, params);
                }
            }
        }
    }

    /**
     * Fills the right title data row for the selected period, creating its cells on first use.
     */
    private void refreshRightDataRows() {
        // Right counterpart of refreshLeftDataRows, using rightTitles and rightBottomTitleCount;
        // its update mode also reads legalPersonData without a null check.
        if (rightTitleDataLayout != null && rightTitleDataLayout.getChildCount() > 0) {
            // The 20-day tab reads the suffix-2 fields; the other branches follow the same 6, 12,
            // 24 pattern.
            if (rightTabIndex == TAB_INDEX_20) {
                for (int i = 0; i < rightBottomTitleCount; i++) {
                    if (i == 0) {
                        DisplayUtil.fitTextWithColor((TextView) rightTitleDataLayout.getChildAt(i),
                                rightTitles[0], itemWidth, DisplayUtil.dpToPx(activity, 14),
                                SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));
                    } else if (i == 1) {
                        if (legalPersonData.f2 == null || legalPersonData.f2.equals("")) {
                            DisplayUtil.fitTextWithColor((TextView) rightTitleDataLayout.getChildAt(i),
                                    "-", itemWidth, DisplayUtil.dpToPx(activity, 14),
                                    SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));
                        } else {
                            DisplayUtil.fitTextWithColor((TextView) rightTitleDataLayout.getChildAt(i),
                                    legalPersonData.f2, itemWidth, DisplayUtil.dpToPx(activity, 14),
                                    SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));
                        }
                    } else if (i == 2) {
                        if (legalPersonData.i2 == null || legalPersonData.i2.equals("")) {
                            DisplayUtil.fitTextWithColor((TextView) rightTitleDataLayout.getChildAt(i),
                                    "-", itemWidth, DisplayUtil.dpToPx(activity, 14),
                                    SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));
                        } else {
                            DisplayUtil.fitTextWithColor((TextView) rightTitleDataLayout.getChildAt(i),
                                    legalPersonData.i2, itemWidth, DisplayUtil.dpToPx(activity, 14),
                                    SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));
                        }
                    } else if (i == 3) {
                        if (legalPersonData.d2 == null || legalPersonData.d2.equals("")) {
                            DisplayUtil.fitTextWithColor((TextView) rightTitleDataLayout.getChildAt(i),
                                    "-", itemWidth, DisplayUtil.dpToPx(activity, 14),
                                    SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));
                        } else {
                            DisplayUtil.fitTextWithColor((TextView) rightTitleDataLayout.getChildAt(i),
                                    legalPersonData.d2, itemWidth, DisplayUtil.dpToPx(activity, 14),
                                    SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));
                        }
                    } else if (i == 4) {
                        if (legalPersonData.v2 == null || legalPersonData.v2.equals("")) {
                            DisplayUtil.fitTextWithColor((TextView) rightTitleDataLayout.getChildAt(i),
                                    "-", itemWidth, DisplayUtil.dpToPx(activity, 14),
                                    SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));

                        } else {
                            DisplayUtil.fitTextWithColor((TextView) rightTitleDataLayout.getChildAt(i),
                                    legalPersonData.v2, itemWidth, DisplayUtil.dpToPx(activity, 14),
                                    SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));
                        }
                    }
                }
            } else if (rightTabIndex == TAB_INDEX_60) {
                // 60-day tab: rightTitles[1] and the suffix-6 fields.
                for (int i = 0; i < rightBottomTitleCount; i++) {
                    if (i == 0) {
                        DisplayUtil.fitTextWithColor((TextView) rightTitleDataLayout.getChildAt(i),
                                rightTitles[1], itemWidth, DisplayUtil.dpToPx(activity, 14),
                                SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));
                    } else if (i == 1) {
                        if (legalPersonData.f6 == null || legalPersonData.f6.equals("")) {
                            DisplayUtil.fitTextWithColor((TextView) rightTitleDataLayout.getChildAt(i),
                                    "-", itemWidth, DisplayUtil.dpToPx(activity, 14),
                                    SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));

                        } else {
                            DisplayUtil.fitTextWithColor((TextView) rightTitleDataLayout.getChildAt(i),
                                    legalPersonData.f6, itemWidth, DisplayUtil.dpToPx(activity, 14),
                                    SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));
                        }
                    } else if (i == 2) {
                        if (legalPersonData.i6 == null || legalPersonData.i6.equals("")) {
                            DisplayUtil.fitTextWithColor((TextView) rightTitleDataLayout.getChildAt(i),
                                    "-", itemWidth, DisplayUtil.dpToPx(activity, 14),
                                    SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));

                        } else {
                            DisplayUtil.fitTextWithColor((TextView) rightTitleDataLayout.getChildAt(i),
                                    legalPersonData.i6, itemWidth, DisplayUtil.dpToPx(activity, 14),
                                    SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));
                        }
                    } else if (i == 3) {
                        if (legalPersonData.d6 == null || legalPersonData.d6.equals("")) {
                            DisplayUtil.fitTextWithColor((TextView) rightTitleDataLayout.getChildAt(i),
                                    "-", itemWidth, DisplayUtil.dpToPx(activity, 14),
                                    SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));

                        } else {
                            DisplayUtil.fitTextWithColor((TextView) rightTitleDataLayout.getChildAt(i),
                                    legalPersonData.d6, itemWidth, DisplayUtil.dpToPx(activity, 14),
                                    SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));
                        }
                    } else if (i == 4) {
                        if (legalPersonData.v6 == null || legalPersonData.v6.equals("")) {
                            DisplayUtil.fitTextWithColor((TextView) rightTitleDataLayout.getChildAt(i),
                                    "-", itemWidth, DisplayUtil.dpToPx(activity, 14),
                                    SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));
                        } else {
                            DisplayUtil.fitTextWithColor((TextView) rightTitleDataLayout.getChildAt(i),
                                    legalPersonData.v6, itemWidth, DisplayUtil.dpToPx(activity, 14),
                                    SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));
                        }
                    }
                }
            } else if (rightTabIndex == TAB_INDEX_120) {
                // 120-day tab: rightTitles[2] and the suffix-12 fields.
                for (int i = 0; i < rightBottomTitleCount; i++) {
                    if (i == 0) {
                        DisplayUtil.fitTextWithColor((TextView) rightTitleDataLayout.getChildAt(i),
                                rightTitles[2], itemWidth, DisplayUtil.dpToPx(activity, 14),
                                SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));
                    } else if (i == 1) {
                        if (legalPersonData.f12 == null || legalPersonData.f12.equals("")) {
                            DisplayUtil.fitTextWithColor((TextView) rightTitleDataLayout.getChildAt(i),
                                    "-", itemWidth, DisplayUtil.dpToPx(activity, 14),
                                    SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));
                        } else {
                            DisplayUtil.fitTextWithColor((TextView) rightTitleDataLayout.getChildAt(i),
                                    legalPersonData.f12, itemWidth, DisplayUtil.dpToPx(activity, 14),
                                    SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));
                        }
                    } else if (i == 2) {
                        if (legalPersonData.i12 == null || legalPersonData.i12.equals("")) {
                            DisplayUtil.fitTextWithColor((TextView) rightTitleDataLayout.getChildAt(i),
                                    "-", itemWidth, DisplayUtil.dpToPx(activity, 14),
                                    SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));
                        } else {
                            DisplayUtil.fitTextWithColor((TextView) rightTitleDataLayout.getChildAt(i),
                                    legalPersonData.i12, itemWidth, DisplayUtil.dpToPx(activity, 14),
                                    SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));
                        }
                    } else if (i == 3) {
                        if (legalPersonData.d12 == null || legalPersonData.d12.equals("")) {
                            DisplayUtil.fitTextWithColor((TextView) rightTitleDataLayout.getChildAt(i),
                                    "-", itemWidth, DisplayUtil.dpToPx(activity, 14),
                                    SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));

                        } else {
                            DisplayUtil.fitTextWithColor((TextView) rightTitleDataLayout.getChildAt(i),
                                    legalPersonData.d12, itemWidth, DisplayUtil.dpToPx(activity, 14),
                                    SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));
                        }
                    } else if (i == 4) {
                        if (legalPersonData.v12 == null || legalPersonData.v12.equals("")) {
                            DisplayUtil.fitTextWithColor((TextView) rightTitleDataLayout.getChildAt(i),
                                    "-", itemWidth, DisplayUtil.dpToPx(activity, 14),
                                    SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));
                        } else {
                            DisplayUtil.fitTextWithColor((TextView) rightTitleDataLayout.getChildAt(i),
                                    legalPersonData.v12, itemWidth, DisplayUtil.dpToPx(activity, 14),
                                    SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));
                        }
                    }
                }
            } else {
                // Other indices: rightTitles[3] and the suffix-24 fields.
                for (int i = 0; i < rightBottomTitleCount; i++) {
                    if (i == 0) {
                        DisplayUtil.fitTextWithColor((TextView) rightTitleDataLayout.getChildAt(i),
                                rightTitles[3], itemWidth, DisplayUtil.dpToPx(activity, 14),
                                SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));
                    } else if (i == 1) {
                        if (legalPersonData.f24 == null || legalPersonData.f24.equals("")) {
                            DisplayUtil.fitTextWithColor((TextView) rightTitleDataLayout.getChildAt(i),
                                    "-", itemWidth, DisplayUtil.dpToPx(activity, 14),
                                    SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));
                        } else {
                            DisplayUtil.fitTextWithColor((TextView) rightTitleDataLayout.getChildAt(i),
                                    legalPersonData.f24, itemWidth, DisplayUtil.dpToPx(activity, 14),
                                    SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));
                        }
                    } else if (i == 2) {
                        if (legalPersonData.i24 == null || legalPersonData.i24.equals("")) {
                            DisplayUtil.fitTextWithColor((TextView) rightTitleDataLayout.getChildAt(i),
                                    "-", itemWidth, DisplayUtil.dpToPx(activity, 14),
                                    SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));
                        } else {
                            DisplayUtil.fitTextWithColor((TextView) rightTitleDataLayout.getChildAt(i),
                                    legalPersonData.i24, itemWidth, DisplayUtil.dpToPx(activity, 14),
                                    SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));
                        }
                    } else if (i == 3) {
                        if (legalPersonData.d24 == null || legalPersonData.d24.equals("")) {
                            DisplayUtil.fitTextWithColor((TextView) rightTitleDataLayout.getChildAt(i),
                                    "-", itemWidth, DisplayUtil.dpToPx(activity, 14),
                                    SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));
                        } else {
                            DisplayUtil.fitTextWithColor((TextView) rightTitleDataLayout.getChildAt(i),
                                    legalPersonData.d24, itemWidth, DisplayUtil.dpToPx(activity, 14),
                                    SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));
                        }
                    } else if (i == 4) {
                        if (legalPersonData.v24 == null || legalPersonData.v24.equals("")) {
                            DisplayUtil.fitTextWithColor((TextView) rightTitleDataLayout.getChildAt(i),
                                    "-", itemWidth, DisplayUtil.dpToPx(activity, 14),
                                    SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));
                        } else {
                            DisplayUtil.fitTextWithColor((TextView) rightTitleDataLayout.getChildAt(i),
                                    legalPersonData.v24, itemWidth, DisplayUtil.dpToPx(activity, 14),
                                    SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));
                        }
                    }
                }
            }
        } else {
            // Cells are created only once data exists.
            if (legalPersonData == null) {
                return;
            }
            int tablePadding = DisplayUtil.dpToPx(activity, 5);
            // Right cells wrap their content height instead of matching the row, and all share
            // this one LayoutParams object.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            params.setMargins(0, tablePadding, 0, tablePadding);
            if (rightTabIndex == TAB_INDEX_20) {
                for (int i = 0; i < rightBottomTitleCount; i++) {
                    TextView tv = new TextView(activity);
                    // Right value cells align right without vertical centring; cell 0 is centred.
                    tv.setGravity(Gravity.RIGHT);
                    if (i == 0) {
                        tv.setGravity(Gravity.CENTER);
                        DisplayUtil.fitTextWithColor(tv, rightTitles[0], itemWidth,
                                DisplayUtil.dpToPx(activity, 14),
                                SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));
                    } else if (i == 1) {
                        if (legalPersonData.f2 == null || legalPersonData.f2.equals("")) {
                            DisplayUtil.fitTextWithColor(tv, "-", itemWidth,
                                    DisplayUtil.dpToPx(activity, 14),
                                    SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));
                        } else {
                            DisplayUtil.fitTextWithColor(tv, legalPersonData.f2, itemWidth,
                                    DisplayUtil.dpToPx(activity, 14),
                                    SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));
                        }
                    } else if (i == 2) {
                        if (legalPersonData.i2 == null || legalPersonData.i2.equals("")) {
                            DisplayUtil.fitTextWithColor(tv, "-", itemWidth,
                                    DisplayUtil.dpToPx(activity, 14),
                                    SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));
                        } else {
                            DisplayUtil.fitTextWithColor(tv, legalPersonData.i2, itemWidth,
                                    DisplayUtil.dpToPx(activity, 14),
                                    SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));
                        }
                    } else if (i == 3) {
                        if (legalPersonData.d2 == null || legalPersonData.d2.equals("")) {
                            DisplayUtil.fitTextWithColor(tv, "-", itemWidth,
                                    DisplayUtil.dpToPx(activity, 14),
                                    SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));
                        } else {
                            DisplayUtil.fitTextWithColor(tv, legalPersonData.d2, itemWidth,
                                    DisplayUtil.dpToPx(activity, 14),
                                    SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));
                        }
                    } else if (i == 4) {
                        if (legalPersonData.v2 == null || legalPersonData.v2.equals("")) {
                            DisplayUtil.fitTextWithColor(tv, "-", itemWidth,
                                    DisplayUtil.dpToPx(activity, 14),
                                    SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));
                        } else {
                            DisplayUtil.fitTextWithColor(tv, legalPersonData.v2, itemWidth,
                                    DisplayUtil.dpToPx(activity, 14),
                                    SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));
                        }
                        // Only the last value cell gets the 5 dp right padding.
                        tv.setPadding(0, 0, tablePadding, 0);
                    }
                    rightTitleDataLayout.addView(tv, params);

                }
            } else if (rightTabIndex == TAB_INDEX_60) {
                // Creation for the 60-day tab with rightTitles[1] and the suffix-6 fields.
                for (int i = 0; i < rightBottomTitleCount; i++) {
                    TextView tv = new TextView(activity);
                    tv.setGravity(Gravity.RIGHT);
                    if (i == 0) {
                        tv.setGravity(Gravity.CENTER);
                        DisplayUtil.fitTextWithColor(tv, rightTitles[1], itemWidth,
                                DisplayUtil.dpToPx(activity, 14),
                                SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));
                    } else if (i == 1) {
                        if (legalPersonData.f6 == null || legalPersonData.f6.equals("")) {
                            DisplayUtil.fitTextWithColor(tv, "-", itemWidth,
                                    DisplayUtil.dpToPx(activity, 14),
                                    SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));

                        } else {
                            DisplayUtil.fitTextWithColor(tv, legalPersonData.f6, itemWidth,
                                    DisplayUtil.dpToPx(activity, 14),
                                    SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));
                        }
                    } else if (i == 2) {
                        if (legalPersonData.i6 == null || legalPersonData.i6.equals("")) {
                            DisplayUtil.fitTextWithColor(tv, "-", itemWidth,
                                    DisplayUtil.dpToPx(activity, 14),
                                    SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));

                        } else {
                            DisplayUtil.fitTextWithColor(tv, legalPersonData.i6, itemWidth,
                                    DisplayUtil.dpToPx(activity, 14),
                                    SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));
                        }
                    } else if (i == 3) {
                        if (legalPersonData.d6 == null || legalPersonData.d6.equals("")) {
                            DisplayUtil.fitTextWithColor(tv, "-", itemWidth,
                                    DisplayUtil.dpToPx(activity, 14),
                                    SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));

                        } else {
                            DisplayUtil.fitTextWithColor(tv, legalPersonData.d6, itemWidth,
                                    DisplayUtil.dpToPx(activity, 14),
                                    SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));
                        }
                    } else if (i == 4) {
                        if (legalPersonData.v6 == null || legalPersonData.v6.equals("")) {
                            DisplayUtil.fitTextWithColor(tv, "-", itemWidth,
                                    DisplayUtil.dpToPx(activity, 14),
                                    SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));
                        } else {
                            DisplayUtil.fitTextWithColor(tv, legalPersonData.v6, itemWidth,
                                    DisplayUtil.dpToPx(activity, 14),
                                    SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));
                        }
                        tv.setPadding(0, 0, tablePadding, 0);
                    }
                    rightTitleDataLayout.addView(tv, params);
                }
            } else if (rightTabIndex == TAB_INDEX_120) {
                // Creation for the 120-day tab with rightTitles[2] and the suffix-12 fields.
                for (int i = 0; i < rightBottomTitleCount; i++) {
                    TextView tv = new TextView(activity);
                    tv.setGravity(Gravity.RIGHT);
                    if (i == 0) {
                        tv.setGravity(Gravity.CENTER);
                        DisplayUtil.fitTextWithColor(tv, rightTitles[2], itemWidth,
                                DisplayUtil.dpToPx(activity, 14),
                                SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));
                    } else if (i == 1) {
                        if (legalPersonData.f12 == null || legalPersonData.f12.equals("")) {
                            DisplayUtil.fitTextWithColor(tv, "-", itemWidth,
                                    DisplayUtil.dpToPx(activity, 14),
                                    SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));
                        } else {
                            DisplayUtil.fitTextWithColor(tv, legalPersonData.f12, itemWidth,
                                    DisplayUtil.dpToPx(activity, 14),
                                    SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));
                        }
                    } else if (i == 2) {
                        if (legalPersonData.i12 == null || legalPersonData.i12.equals("")) {
                            DisplayUtil.fitTextWithColor(tv, "-", itemWidth,
                                    DisplayUtil.dpToPx(activity, 14),
                                    SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));
                        } else {
                            DisplayUtil.fitTextWithColor(tv, legalPersonData.i12, itemWidth,
                                    DisplayUtil.dpToPx(activity, 14),
                                    SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));
                        }
                    } else if (i == 3) {
                        if (legalPersonData.d12 == null || legalPersonData.d12.equals("")) {
                            DisplayUtil.fitTextWithColor(tv, "-", itemWidth,
                                    DisplayUtil.dpToPx(activity, 14),
                                    SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));

                        } else {
                            DisplayUtil.fitTextWithColor(tv, legalPersonData.d12, itemWidth,
                                    DisplayUtil.dpToPx(activity, 14),
                                    SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));
                        }
                    } else if (i == 4) {
                        if (legalPersonData.v12 == null || legalPersonData.v12.equals("")) {
                            DisplayUtil.fitTextWithColor(tv, "-", itemWidth,
                                    DisplayUtil.dpToPx(activity, 14),
                                    SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));

                        } else {
                            DisplayUtil.fitTextWithColor(tv, legalPersonData.v12, itemWidth,
                                    DisplayUtil.dpToPx(activity, 14),
                                    SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));
                        }
                        tv.setPadding(0, 0, tablePadding, 0);
                    }
                    rightTitleDataLayout.addView(tv, params);
                }
            } else {
                // Creation for any other index with rightTitles[3] and the suffix-24 fields.
                for (int i = 0; i < rightBottomTitleCount; i++) {
                    TextView tv = new TextView(activity);
                    tv.setGravity(Gravity.RIGHT);
                    if (i == 0) {
                        tv.setGravity(Gravity.CENTER);
                        DisplayUtil.fitTextWithColor(tv, rightTitles[3], itemWidth,
                                DisplayUtil.dpToPx(activity, 14),
                                SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));
                    } else if (i == 1) {
                        if (legalPersonData.f24 == null || legalPersonData.f24.equals("")) {
                            DisplayUtil.fitTextWithColor(tv, "-", itemWidth,
                                    DisplayUtil.dpToPx(activity, 14),
                                    SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));
                        } else {
                            DisplayUtil.fitTextWithColor(tv, legalPersonData.f24, itemWidth,
                                    DisplayUtil.dpToPx(activity, 14),
                                    SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));
                        }
                    } else if (i == 2) {
                        if (legalPersonData.i24 == null || legalPersonData.i24.equals("")) {
                            DisplayUtil.fitTextWithColor(tv, "-", itemWidth,
                                    DisplayUtil.dpToPx(activity, 14),
                                    SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));
                        } else {
                            DisplayUtil.fitTextWithColor(tv, legalPersonData.i24, itemWidth,
                                    DisplayUtil.dpToPx(activity, 14),
                                    SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));
                        }
                    } else if (i == 3) {
                        if (legalPersonData.d24 == null || legalPersonData.d24.equals("")) {
                            DisplayUtil.fitTextWithColor(tv, "-", itemWidth,
                                    DisplayUtil.dpToPx(activity, 14),
                                    SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));
                        } else {
                            DisplayUtil.fitTextWithColor(tv, legalPersonData.d24, itemWidth,
                                    DisplayUtil.dpToPx(activity, 14),
                                    SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));
                        }
                    } else if (i == 4) {
                        if (legalPersonData.v24 == null || legalPersonData.v24.equals("")) {
                            DisplayUtil.fitTextWithColor(tv, "-", itemWidth,
                                    DisplayUtil.dpToPx(activity, 14),
                                    SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));
                        } else {
                            DisplayUtil.fitTextWithColor(tv, legalPersonData.v24, itemWidth,
                                    DisplayUtil.dpToPx(activity, 14),
                                    SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));
                        }
                        tv.setPadding(0, 0, tablePadding, 0);
                    }
                    rightTitleDataLayout.addView(tv, params);
                }
            }
        }
    }

    /*****************************************************************************************************************/

    @Override
    public void onResume() {

        super.onResume();
        // Every resume sends a new query with idCode, which is the empty string until showItem has
        // run.
        requestLegalPersonData(idCode);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        //Common datas.
        outState.putStringArray("titlteNames", titleNames);
        // Keys here must match the restore reads in onCreate character for character, spellings
        // such as titlteNames included. isStock is not saved because it is read from configBundle
        // again, and legalPersonData is not saved, so a restored page shows '-' until a new reply
        // arrives.
        outState.putStringArray("titleCodes", titleCodes);
        outState.putInt("topTabTextSize", topTabTextSize);
        outState.putInt("tabIndex", tabIndex);
        outState.putBoolean("isListIcon", isListIcon);
        outState.putString("idCode", idCode);
        outState.putBoolean("isFullScreen", isFullScreen);

        //Left datas.
        outState.putStringArray("lefttitlteNames", leftTitles);
        outState.putStringArray("lefttitleCodes", leftTitleCodes);
        outState.putInt("lefttopTabTextSize", leftTopTabTextSize);
        outState.putInt("lefttabIndex", leftTabIndex);
        outState.putStringArray("leftbottomTitle", leftBottomTitles);
        outState.putInt("leftbottomTitleNum", leftBottomTitleCount);
        outState.putStringArray("leftperiodNames", leftColumnTitles);
        // Computed heights are saved so a restore starts with them; the global-layout pass in
        // onCreateView computes them again once the view is laid out.
        outState.putInt("leftlastHeight", leftLastHeight);
        outState.putInt("leftdownWindowHeight", leftDownWindowHeight);
        outState.putInt("leftbottomTitleHeight", leftBottomTitleHeight);
        //Right datas.
        outState.putInt("rightlastHeight", rightLastHeight);
        outState.putInt("rightdownWindowHeight", rightDownWindowHeight);
        outState.putInt("rightbottomTitleHeight", rightBottomTitleHeight);
        //Other datas.
        outState.putInt("upWindowHeight", upWindowHeight);
        outState.putInt("periodLeftTabLayoutHeight", periodLeftTabLayoutHeight);
        outState.putInt("periodRightTabLayoutHeight", periodRightTabLayoutHeight);
        outState.putInt("itemWidth", itemWidth);
        outState.putInt("itemHeight", itemHeight);
        outState.putInt("itemLeftHeight", itemLeftHeight);
        outState.putInt("itemRightHeight", itemRightHeight);
        // These two keys were already written above; writing them again stores the same values.
        outState.putBoolean("isListIcon", isListIcon);
        outState.putBoolean("isFullScreen", isFullScreen);

        //Right datas.
        outState.putStringArray("righttitlteNames", rightTitles);
        outState.putStringArray("righttitleCodes", rightTitleCodes);
        outState.putInt("righttopTabTextSize", rightTopTabTextSize);
        outState.putInt("righttabIndex", rightTabIndex);
        outState.putStringArray("rightbottomTitle", rightBottomTitles);
        outState.putInt("rightbottomTitleNum", rightBottomTitleCount);
        outState.putStringArray("rightperiodNames", rightPeriodNames);
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // Only in composite mode with stockIndex 3. The Medium and Simple flags choose full screen
        // or simple mode and report it to getParentFragment() along with this page's FunctionCode.
        if (isComposite && CommonInfo.stockIndex == 3) {
            // Medium is checked first, so it wins when both flags are set. Medium reports request
            // code 1 with result 0, Simple reports 111 with the Area value as result code, and
            // with neither flag isFullScreen keeps its value.
            if (configBundle.getBoolean("Medium")) {
                isFullScreen = true;
                Intent intent = new Intent();
                intent.putExtra("FunctionCode", configBundle.getString("FunctionCode"));
                getParentFragment().onActivityResult(1, 0, intent);
            } else if (configBundle.getBoolean("Simple")) {
                isFullScreen = false;
                Intent intent = new Intent();
                intent.putExtra("FunctionCode", configBundle.getString("FunctionCode"));
                getParentFragment().onActivityResult(111, configBundle.getInt("Area"), intent);
            }
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Opened here to read the three saved tab indices on a fresh start.
        SettingsStore sp = new SettingsStore(activity);
        sp.initDefault();
        // Both property sets must be loaded before any title lookup, here and in onCreateView.
        layoutProperties = AppConfigHelper.getLayoutProperties(activity);
        stringProperties = AppConfigHelper.getConfigProperties(activity);
        // Starts true so showLoading sends nothing until the first successful reply.
        isLoading = true;
        // No saved state: everything is built from layout properties, settings and screen size. A
        // saved bundle takes the else branch and reads each value under the key
        // onSaveInstanceState wrote.
        if (bundle == null) {
            // Assignment inside the condition: isStock is read from configBundle, defaulting to
            // true, and it picks the title set. When restoring from a bundle, isStock is read
            // from configBundle the same way.
            if (isStock = configBundle.getBoolean("isStock", true)) {
                titleNames = layoutProperties.getProperty("LEGAL_PERSON_TITLE_NAMES").split(",");
                titleCodes = layoutProperties.getProperty("LEGAL_PERSON_TITLE_CODES").split(",");
            } else {
                titleNames = layoutProperties.getProperty("LEGAL_PERSON_INDEX_TITLE_NAMES").split(",");
                titleCodes = layoutProperties.getProperty("LEGAL_PERSON_INDEX_TITLE_CODES").split(",");
            }
            topTabTextSize = DisplayUtil.dpToPx(activity, 14);
            // Saved top-level, left and right tab indices default to 0 when nothing has been
            // stored yet.
            tabIndex = sp.getInt(PrefKeys.LEGAL_PERSON_TAB_INDEX, 0);
            isListIcon = true;
            idCode = "";
            isFullScreen = false;
            // At least four comma-separated names are needed: indices 0 to 3 label the period tabs
            // and fill cell 0 of the data row.
            leftTitles = layoutProperties.getProperty("LEGAL_PERSON_DIAGRAM_TITLE_NAMES").split(",");
            leftTitleCodes = layoutProperties.getProperty("LEGAL_PERSON_DIAGRAM_TITLE_CODES").split(",");
            leftTopTabTextSize = DisplayUtil.dpToPx(activity, 14);
            leftTabIndex = sp.getInt(PrefKeys.LEGAL_PERSON_LEFT_TAB_INDEX, 0);
            // Its length becomes leftBottomTitleCount in initLeftTabs, the number of header and
            // data cells; cells 1 to 4 get icons in the header and values in the data row.
            leftBottomTitles = layoutProperties.getProperty("LEGAL_PERSON_LIST_TITLE_NAMES").split(",");
            // Placeholder; initLeftTabs replaces it with the header count.
            leftBottomTitleCount = 0;
            // Row labels for LeftListAdapter; the same property also fills rightPeriodNames.
            leftColumnTitles = layoutProperties.getProperty("LEGAL_PERSON_RIGHT_TITLE_NAMES").split(",");
            isListIcon = true;
            isFullScreen = false;
            // Five columns per row: a 1080 px screen gives 216 px cells.
            itemWidth = (int) (DisplayUtil.getScreenWidth(activity) / 5.0f);
            itemHeight = DisplayUtil.dpToPx(activity, 30);
            // 40 dp rows, 120 px at density 3.
            itemLeftHeight = DisplayUtil.dpToPx(activity, 40);
            itemRightHeight = DisplayUtil.dpToPx(activity, 40);
            // Both period tab rows start at 40 dp; updateLeftLayout and updateRightLayout may set
            // them to 0.
            periodLeftTabLayoutHeight = DisplayUtil.dpToPx(activity, 40);
            periodRightTabLayoutHeight = DisplayUtil.dpToPx(activity, 40);
            // The right tabs use the same title names and codes as the left ones.
            rightTitles = layoutProperties.getProperty("LEGAL_PERSON_DIAGRAM_TITLE_NAMES").split(",");
            rightTitleCodes = layoutProperties.getProperty("LEGAL_PERSON_DIAGRAM_TITLE_CODES").split(",");
            rightTopTabTextSize = DisplayUtil.dpToPx(activity, 14);
            rightTabIndex = sp.getInt(PrefKeys.LEGAL_PERSON_RIGHT_TAB_INDEX, 0);
            // Header names for the right panel; their count becomes rightBottomTitleCount in
            // initRightTabs.
            rightBottomTitles = layoutProperties.getProperty("LEGAL_PERSON_RIGHT_LIST_TITLE_NAMES").split(",");
            rightBottomTitleCount = 0;
            rightPeriodNames = layoutProperties.getProperty("LEGAL_PERSON_RIGHT_TITLE_NAMES").split(",");
        } else {
            // Restore: isStock is not in the bundle, so it is read from configBundle as on a fresh
            // start; every other value comes from saved keys.
            isStock = configBundle.getBoolean("isStock", true);
            titleNames = bundle.getStringArray("titlteNames");
            titleCodes = bundle.getStringArray("titleCodes");
            topTabTextSize = bundle.getInt("topTabTextSize");
            tabIndex = bundle.getInt("tabIndex");
            isListIcon = bundle.getBoolean("isListIcon");
            idCode = bundle.getString("idCode");
            isFullScreen = bundle.getBoolean("isFullScreen");
            leftTitles = bundle.getStringArray("lefttitlteNames");
            leftTitleCodes = bundle.getStringArray("lefttitleCodes");
            leftTopTabTextSize = bundle.getInt("lefttopTabTextSize");
            leftTabIndex = bundle.getInt("lefttabIndex");
            leftBottomTitles = bundle.getStringArray("leftbottomTitle");
            // initLeftTabs overwrites this with leftBottomTitles.length during onCreateView, so
            // the saved count matters only until then.
            leftBottomTitleCount = bundle.getInt("leftbottomTitleNum");
            leftColumnTitles = bundle.getStringArray("leftperiodNames");
            leftLastHeight = bundle.getInt("leftlastHeight");
            leftDownWindowHeight = bundle.getInt("leftdownWindowHeight");
            leftBottomTitleHeight = bundle.getInt("leftbottomTitleHeight");
            rightLastHeight = bundle.getInt("rightlastHeight");
            rightDownWindowHeight = bundle.getInt("rightdownWindowHeight");
            rightBottomTitleHeight = bundle.getInt("rightbottomTitleHeight");
            // The restored upWindowHeight is the last value either layout method computed before
            // saving.
            upWindowHeight = bundle.getInt("upWindowHeight");
            periodLeftTabLayoutHeight = bundle.getInt("periodLeftTabLayoutHeight");
            periodRightTabLayoutHeight = bundle.getInt("periodRightTabLayoutHeight");
            itemWidth = bundle.getInt("itemWidth");
            itemHeight = bundle.getInt("itemHeight");
            itemLeftHeight = bundle.getInt("itemLeftHeight");
            itemRightHeight = bundle.getInt("itemRightHeight");
            isListIcon = bundle.getBoolean("isListIcon");
            isFullScreen = bundle.getBoolean("isFullScreen");
            rightTitles = bundle.getStringArray("righttitlteNames");
            rightTitleCodes = bundle.getStringArray("righttitleCodes");
            rightTopTabTextSize = bundle.getInt("righttopTabTextSize");
            rightTabIndex = bundle.getInt("righttabIndex");
            rightBottomTitles = bundle.getStringArray("rightbottomTitle");
            rightBottomTitleCount = bundle.getInt("rightbottomTitleNum");
            rightPeriodNames = bundle.getStringArray("rightperiodNames");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        shouldRegister = true;
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflated without attaching; the fragment returns it and the framework adds it to
        // container.
        rootView = inflater.inflate(LayoutRes.fragment_legal_person_layout, container, false);
        rootView.setBackgroundColor(SkinUtility.getSkinColor(ThemeColor.BACKGROUND));

        // 頂部 個股/整體切換區塊
        rootView.findViewById(ViewIds.tab_layout).getLayoutParams().height = DisplayUtil.dpToPx(activity, BUTTON_HEIGHT);
        rootView.findViewById(ViewIds.tab_layout).setBackgroundColor(SkinUtility.getSkinColor(ThemeColor.TITLE_BACKGROUND));
        leftTabButton = (DratetoButton)rootView.findViewById(ViewIds.tab_left);
        // The view id becomes 0 to match tabIndex; after this, lookups by the layout id no longer
        // find this button.
        leftTabButton.setId(TAB_INDEX_20);
            leftTabButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
            // Label fitted into half the screen width at topTabTextSize in NORMAL_TEXT;
            // MSG_TAB_COLOR recolours it later.
            DisplayUtil.fitTextWithColor(leftTabButton, titleNames[0],
                    (int) (DisplayUtil.getScreenWidth(activity) / 2.0f),
                    topTabTextSize,
                    SkinUtility.getSkinColor(ThemeColor.NORMAL_TEXT));

            leftTabButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicking the already selected button does nothing; otherwise selectTopTab
                    // persists the new index and posts MSG_TAB_COLOR.
                    if (tabIndex != v.getId()) {
                        selectTopTab(0);
                    }
                }

            });
        rightTabButton = (DratetoButton)rootView.findViewById(ViewIds.tab_right);
        // Id 1 matches tabIndex 1 for the same comparison.
        rightTabButton.setId(TAB_INDEX_60);
            rightTabButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
            DisplayUtil.fitTextWithColor(rightTabButton, titleNames[1],
                    (int) (DisplayUtil.getScreenWidth(activity) / 2.0f),
                    topTabTextSize,
                    SkinUtility.getSkinColor(ThemeColor.NORMAL_TEXT));
            rightTabButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tabIndex != v.getId()) {
                        selectTopTab(1);
                    }
                }
            });

            // 僅在個股的頁面中需要切換(集中市場的圖標直接隱藏)
        listSwitchIcon = (ImageView)rootView.findViewById(ViewIds.icon_diagram_list_switch);
        if (isStock) {

            // Initial visibility only; the first updateLeftLayout call replaces it according to
            // isFullScreen.
            if(isFullScreen){ listSwitchIcon.setVisibility(View.GONE); }
            else{ listSwitchIcon.setVisibility(View.VISIBLE); }

            listSwitchIcon.getLayoutParams().width = DisplayUtil.dpToPx(activity, ICON_HEIGHT);
            listSwitchIcon.getLayoutParams().height = DisplayUtil.dpToPx(activity, ICON_HEIGHT);
            // The icon reflects the current isListIcon: icon_list for true, icon_diagram for
            // false.
            if (isListIcon) {
                listSwitchIcon.setImageResource(DrawableRes.icon_list);
            } else {
                listSwitchIcon.setImageResource(DrawableRes.icon_diagram);
            }

            listSwitchIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flipped first, so the icon and both layout messages see the new value.
                    isListIcon = !isListIcon;
                    // A click already runs on the UI thread, so runOnUiThread runs the icon change
                    // immediately.
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            if (isListIcon) {
                                listSwitchIcon.setImageResource(DrawableRes.icon_list);
                            } else {
                                listSwitchIcon.setImageResource(DrawableRes.icon_diagram);
                            }
                        }
                    });
                    // Both panels are recomputed with isFullScreen, and their layout messages
                    // carry the new isListIcon.
                    updateLeftLayout(isFullScreen);
                    updateRightLayout(isFullScreen);
                }
            });
        } else {
            // Hidden at creation on index pages; updateLeftLayout still sets its visibility on
            // later passes.
            listSwitchIcon.setVisibility(View.GONE);
        }

        // Left before right. Each ends by posting its tab-select message, which the handler runs
        // after onCreateView returns and both adapters exist.
        initLeftTabs(inflater, container);
        initRightTabs(inflater, container);

        // Only composite pages observe window events and detect double taps.
        if (isComposite) {

            // Read the current window status.
            afterStatus = configBundle.getInt("STATUS", 0);
            // Subscribe to window status changes and touch events.
            app.events.SettingsStore.notifier.addObserver(this,
                    EnumSet.ObserverType.WINDOW_CHANGE);
            app.events.SettingsStore.notifier.addObserver(this,
                    EnumSet.ObserverType.WINDOW_TOUCH);
            gestureDetector = new GestureDetector(activity,
                    new TabGestureListener());
            // Every touch on the root and on all four lists goes through the double-tap detector.
            // TabGestureListener.onDown returns true, so the root's listener consumes its touches;
            // the lists' listeners pass theirs on so the lists still scroll and take taps.
            rootView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The root consumes its touches because the detector's onDown returns true.
                    return gestureDetector.onTouchEvent(event);
                }
            });

            leftListViewDown.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    gestureDetector.onTouchEvent(event);
                    // Returning false leaves the event to the list, so scrolling and item taps
                    // still work.
                    return false;
                }
            });

            leftListViewUp.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    gestureDetector.onTouchEvent(event);
                    return false;
                }
            });

            rightListViewDown.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    gestureDetector.onTouchEvent(event);
                    return false;
                }
            });

            rightListViewUp.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    gestureDetector.onTouchEvent(event);
                    return false;
                }
            });
        }

        // Re-applies the stored tabIndex: it is persisted again and MSG_TAB_COLOR is posted so
        // button colours and main layouts match it.
        setTopTabIndex(tabIndex, false);
        // The panel heights depend on rootView.getHeight(), which is 0 until the first layout
        // pass, so both layout methods wait for it.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on its first call, so this runs once per created
                // view; later passes come from the switch icon and the observer.
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // 根據圖表/清單而調整相對比例 (左側)
                updateLeftLayout(isFullScreen);
                // 根據圖表/清單而調整相對比例 (右側)
                updateRightLayout(isFullScreen);
            }
        });

        return rootView;
    }

    /**
     * 選擇 整體/個股 TAB
     */
    private void selectTopTab(int index) {
        // Click path for the top buttons: setTopTabIndex with clickable set to true.
        setTopTabIndex(index, true);
    }
    private void setTopTabIndex(int index, boolean clickable) {
        // Persists tabIndex under LEGAL_PERSON_TAB_INDEX and posts MSG_TAB_COLOR; it sends no new
        // query and does not feed the adapters.
        SettingsStore sp = new SettingsStore(activity);
        sp.initDefault();

        tabIndex = index;
        sp.putInt(PrefKeys.LEGAL_PERSON_TAB_INDEX, tabIndex);
        Message msg = Message.obtain();
        msg.what = MSG_TAB_COLOR;
        msg.obj = clickable;
        uiHandler.sendMessage(msg);
    }

    /*****************************************************************************************************************/

    private void initLeftTabs(LayoutInflater inflater, ViewGroup container) {
        // Builds the left panel: four period tabs with value labels, the chart, the column header,
        // the data row and both lists, then posts the saved period selection.
        rootView.findViewById(ViewIds.left_tab_main_layout).setBackgroundColor(SkinUtility.getSkinColor(ThemeColor.TITLE_BACKGROUND));
        // The tab row starts at 40 dp; MSG_LEFT_LAYOUT later sets it to periodLeftTabLayoutHeight.
        rootView.findViewById(ViewIds.left_tab_layout).getLayoutParams().height = DisplayUtil.dpToPx(activity, LIST_ITEM_HEIGHT);
        rootView.findViewById(ViewIds.left_tab_layout).setBackgroundColor(SkinUtility.getSkinColor(ThemeColor.TITLE_BACKGROUND));
        leftTab20Layout = (LinearLayout) rootView.findViewById(ViewIds.left_tab_twenty_layout);
        // Ids 0 to 3 on the four period layouts let each click listener compare v.getId() with
        // leftTabIndex.
        leftTab20Layout.setId(TAB_INDEX_20);
            leftTab20Layout.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
            leftTab20Layout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Tapping the selected period does nothing; any other tap goes through
                    // setLeftTabIndex, which persists and posts the selection.
                    if (leftTabIndex != v.getId()) {
                        setLeftTabIndex(TAB_INDEX_20);
                    }
                }
            });
        leftTab20Title = (TextView) rootView.findViewById(ViewIds.left_tab_twenty_up);
        // Titles are fitted into a quarter of the screen width, one quarter per tab.
        DisplayUtil.fitTextWithColor(leftTab20Title, leftTitles[0],
                (int) (DisplayUtil.getScreenWidth(activity) / 4.0f),
                topTabTextSize,
                SkinUtility.getSkinColor(ThemeColor.NORMAL_TEXT));
        leftTab20Value = (TextView) rootView.findViewById(ViewIds.left_tab_twenty_down);
        // Values start as '-' in NORMAL_TEXT until refreshLeftTabValues runs with data.
        leftTab20Value.setVisibility(View.VISIBLE);
        DisplayUtil.fitTextWithColor(leftTab20Value, "-",
                (int) (DisplayUtil.getScreenWidth(activity) / 4.0f),
                topTabTextSize,
                SkinUtility.getSkinColor(ThemeColor.NORMAL_TEXT));

        leftTab60Layout = (LinearLayout) rootView.findViewById(ViewIds.left_tab_sixty_layout);
        // Id 1 for the 60-day layout, matching TAB_INDEX_60 in the click comparison.
        leftTab60Layout.setId(TAB_INDEX_60);
            leftTab60Layout.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
            leftTab60Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (leftTabIndex != v.getId()) {
                        setLeftTabIndex(TAB_INDEX_60);
                    }
                }
            });
        leftTab60Title = (TextView) rootView.findViewById(ViewIds.left_tab_sixty_up);
        DisplayUtil.fitTextWithColor(leftTab60Title, leftTitles[1],
                (int) (DisplayUtil.getScreenWidth(activity) / 4.0f),
                topTabTextSize,
                SkinUtility.getSkinColor(ThemeColor.NORMAL_TEXT));
        leftTab60Value = (TextView) rootView.findViewById(ViewIds.left_tab_sixty_down);
        leftTab60Value.setVisibility(View.VISIBLE);
        DisplayUtil.fitTextWithColor(leftTab60Value, "-",
                (int) (DisplayUtil.getScreenWidth(activity) / 4.0f),
                topTabTextSize,
                SkinUtility.getSkinColor(ThemeColor.NORMAL_TEXT));

        leftTab120Layout = (LinearLayout) rootView.findViewById(ViewIds.left_tab_one_twenty_layout);
        // Id 2 for the 120-day layout.
        leftTab120Layout.setId(TAB_INDEX_120);
            leftTab120Layout.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
            leftTab120Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (leftTabIndex != v.getId()) {
                        setLeftTabIndex(TAB_INDEX_120);
                    }
                }
            });
        leftTab120Title = (TextView) rootView.findViewById(ViewIds.left_tab_one_twenty_up);
        DisplayUtil.fitTextWithColor(leftTab120Title, leftTitles[2],
                (int) (DisplayUtil.getScreenWidth(activity) / 4.0f),
                topTabTextSize,
                SkinUtility.getSkinColor(ThemeColor.NORMAL_TEXT));

        leftTab120Value = (TextView) rootView.findViewById(ViewIds.left_tab_one_twenty_down);
        leftTab120Value.setVisibility(View.VISIBLE);
        DisplayUtil.fitTextWithColor(leftTab120Value, "-",
                (int) (DisplayUtil.getScreenWidth(activity) / 4.0f),
                topTabTextSize,
                SkinUtility.getSkinColor(ThemeColor.NORMAL_TEXT));

        leftTab240Layout = (LinearLayout) rootView.findViewById(ViewIds.left_tab_two_fourty_layout);
        // Id 3 for the 240-day layout; any leftTabIndex above 2 is highlighted here.
        leftTab240Layout.setId(TAB_INDEX_240);
            leftTab240Layout.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
            leftTab240Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (leftTabIndex != v.getId()) {
                        setLeftTabIndex(TAB_INDEX_240);
                    }
                }
            });
        leftTab240Title = (TextView) rootView.findViewById(ViewIds.left_tab_two_fourty_up);
        DisplayUtil.fitTextWithColor(leftTab240Title, leftTitles[3],
                (int) (DisplayUtil.getScreenWidth(activity) / 4.0f),
                topTabTextSize,
                SkinUtility.getSkinColor(ThemeColor.NORMAL_TEXT));
        leftTab240Value = (TextView) rootView.findViewById(ViewIds.left_tab_two_fourty_down);
        leftTab240Value.setVisibility(View.VISIBLE);
        DisplayUtil.fitTextWithColor(leftTab240Value, "-", (int) (DisplayUtil.getScreenWidth(activity) / 4.0f), topTabTextSize, SkinUtility.getSkinColor(ThemeColor.NORMAL_TEXT));

        leftDiagramLayout = (RelativeLayout) rootView.findViewById(ViewIds.left_diagram_layout);
        leftDiagramLayout.setBackgroundColor(SkinUtility.getSkinColor(ThemeColor.BACKGROUND));
        // Invisible rather than gone, so it keeps its space until MSG_LEFT_LAYOUT sizes and shows
        // it.
        leftDiagramLayout.setVisibility(View.INVISIBLE);
        leftDiagram = (AfterMarketLegalDiagram) rootView.findViewById(ViewIds.left_diagram);
        // Chart labels come from layout properties; the right side's second label is empty.
        leftDiagram.setLeftLabels(layoutProperties.getProperty("LEGAL_PERSON_LEFT_TOTAL_TITLE"),
                layoutProperties.getProperty("AFTERMARKET_NO_TITLE"));
        leftDiagram.setRightLabels(layoutProperties.getProperty("LEGAL_PERSON_RIGHT_STOCK_PRICE_TITLE"), "");
        // The chart gets the whole periodOptions array and later setPeriod calls pick entries from
        // it by index.
        leftDiagram.setPeriodArray(AfterMarketLegalDiagram.periodOptions);
        leftDiagram.setTabIndex(TAB_INDEX_20);
        // No data yet; the period index is the top-level tabIndex, which the setters here keep at
        // 0 or 1.
        leftDiagram.setData(null, AfterMarketLegalDiagram.periodOptions[tabIndex]);

        leftTitleLayout = (LinearLayout) rootView.findViewById(ViewIds.left_title_layout);
        leftTitleLayout.setBackgroundColor(SkinUtility.getSkinColor(ThemeColor.TITLE_BACKGROUND));
        // Half a row at first; MSG_LEFT_LAYOUT replaces it with leftBottomTitleHeight.
        leftTitleLayout.getLayoutParams().height = itemLeftHeight / 2;
        leftTitleLayout.setVisibility(View.INVISIBLE);
        int padding = DisplayUtil.dpToPx(activity, 5);
        // Shared LayoutParams for all header cells: itemWidth wide, full height, 5 dp above and
        // below.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        params.setMargins(0, padding, 0, padding);

        // Header and data row both use this count, so the property's entry count sets the number
        // of columns.
        leftBottomTitleCount = leftBottomTitles.length;
        for (int i = 0; i < leftBottomTitleCount; i++) {

            // Cells 1 to 4 are icon-plus-text items: 1 a RISE circle, 2 a FALL circle, 3 a circle
            // in a fixed colour, 4 a square in a fixed colour. Cell 0 and any cell past 4 are
            // plain centred text.
            if (i == 1) {
                View item = inflater.inflate(LayoutRes.item_legal_person_title_layout, container, false);
                item.getLayoutParams().width = itemWidth;
                TextView leftTB = (TextView) item.findViewById(ViewIds.icon);
                leftTB.setTextColor(SkinUtility.getSkinColor(ThemeColor.RISE));
                leftTB.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 14));
                leftTB.setGravity(Gravity.CENTER);
                leftTB.setText(getString(ResourceIds.Circle));
                TextView text = (TextView) item.findViewById(ViewIds.text);
                text.setGravity(Gravity.CENTER);
                DisplayUtil.fitTextWithColor(text, leftBottomTitles[i], itemWidth, DisplayUtil.dpToPx(activity, 14), SkinUtility.getSkinColor(ThemeColor.NORMAL_TEXT));
                leftTitleLayout.addView(item, params);
            } else if (i == 2) {
                View item = inflater.inflate(LayoutRes.item_legal_person_title_layout, container, false);
                item.getLayoutParams().width = itemWidth;
                // Cells 2 to 4 get right padding and a narrower text width to leave room for the
                // icon.
                item.setPadding(0, 0, padding, 0);
                TextView leftTB = (TextView) item.findViewById(ViewIds.icon);
                leftTB.setTextColor(SkinUtility.getSkinColor(ThemeColor.FALL));
                leftTB.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 14));
                leftTB.setGravity(Gravity.CENTER);
                leftTB.setText(getString(ResourceIds.Circle));
                TextView text = (TextView) item.findViewById(ViewIds.text);
                text.setGravity(Gravity.CENTER);
                // Text width is itemWidth minus 14 dp for the icon and 5 dp of padding: 216 - 42 -
                // 15 = 159 px at density 3.
                DisplayUtil.fitTextWithColor(text, leftBottomTitles[i], itemWidth - DisplayUtil.dpToPx(activity, 14) - DisplayUtil.dpToPx(activity, 5),
                        DisplayUtil.dpToPx(activity, 14),
                        SkinUtility.getSkinColor(ThemeColor.NORMAL_TEXT));
                leftTitleLayout.addView(item, params);

            } else if (i == 3) {
                View item = inflater.inflate(LayoutRes.item_legal_person_title_layout, container, false);
                item.getLayoutParams().width = itemWidth;
                item.setPadding(0, 0, padding, 0);
                TextView leftTB = (TextView) item.findViewById(ViewIds.icon);
                leftTB.setTextColor(-6013415);
                leftTB.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 14));
                leftTB.setGravity(Gravity.CENTER);
                leftTB.setText(getString(ResourceIds.Circle));
                TextView text = (TextView) item.findViewById(ViewIds.text);
                text.setGravity(Gravity.CENTER);
                DisplayUtil.fitTextWithColor(text, leftBottomTitles[i], itemWidth - DisplayUtil.dpToPx(activity, 14) - DisplayUtil.dpToPx(activity, 5),
                        DisplayUtil.dpToPx(activity, 14),
                        SkinUtility.getSkinColor(ThemeColor.NORMAL_TEXT));
                leftTitleLayout.addView(item, params);

            } else if (i == 4) {
                View item = inflater.inflate(LayoutRes.item_legal_person_title_layout, container, false);
                item.getLayoutParams().width = itemWidth;
                item.setPadding(0, 0, padding, 0);
                TextView leftTB = (TextView) item.findViewById(ViewIds.icon);
                leftTB.setTextColor(-16738157);
                leftTB.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 14));
                leftTB.setGravity(Gravity.CENTER);
                leftTB.setText(getString(ResourceIds.Square));
                TextView text = (TextView) item.findViewById(ViewIds.text);
                text.setGravity(Gravity.CENTER);
                DisplayUtil.fitTextWithColor(text, leftBottomTitles[i], itemWidth - DisplayUtil.dpToPx(activity, 14) - DisplayUtil.dpToPx(activity, 5),
                        DisplayUtil.dpToPx(activity, 14),
                        SkinUtility.getSkinColor(ThemeColor.NORMAL_TEXT));
                leftTitleLayout.addView(item, params);
            } else {
                // Cell 0 and any cell past 4 are plain TextViews fitted to the full itemWidth.
                TextView tv = new TextView(activity);
                tv.setGravity(Gravity.CENTER);
                DisplayUtil.fitTextWithColor(tv, leftBottomTitles[i], itemWidth, DisplayUtil.dpToPx(activity, 14), SkinUtility.getSkinColor(ThemeColor.NORMAL_TEXT));
                leftTitleLayout.addView(tv, params);
            }
        }

        // The upper list starts invisible; only the list arrangement of MSG_LEFT_LAYOUT shows it.
        leftListViewUp = (ListView) rootView.findViewById(ViewIds.left_listview_up);
        leftListViewUp.setVisibility(View.INVISIBLE);
        leftListAdapter = new LeftListAdapter();
        // Null data makes getCount return 0 until telegramCallback supplies a record.
        leftListAdapter.setData(null);
        leftListAdapter.setItemSize(itemWidth, itemLeftHeight);
        leftListViewUp.setAdapter(leftListAdapter);

        leftTitleDataLayout = (LinearLayout) rootView.findViewById(ViewIds.left_title_layout_data);
        // The data row is one full left row high.
        leftTitleDataLayout.getLayoutParams().height = itemLeftHeight;
        leftTitleDataLayout.setBackgroundColor(SkinUtility.getSkinColor(ThemeColor.BACKGROUND));
        // Fixed divider colour between the data row and the lower list.
        rootView.findViewById(ViewIds.left_divide_line).setBackgroundColor(-15262432);
        leftListViewDown = (ListView) rootView.findViewById(ViewIds.left_listview_down);
        leftListViewDown.setVisibility(View.INVISIBLE);
        leftDiagramAdapter = new LeftDiagramAdapter();
        leftDiagramAdapter.setData(null);
        // Rows of the lower list use the same column width and row height as the upper list.
        leftDiagramAdapter.setItemSize(itemWidth, itemLeftHeight);
        leftListViewDown.setAdapter(leftDiagramAdapter);
        // Re-applies the saved period: it is stored again and MSG_LEFT_TAB_SELECT is posted, so
        // highlight and period match the restored index.
        setLeftTabIndex(leftTabIndex);
    }

    /**
     * Summary rows, one per period: row 0 shows the suffix-2 fields, row 1 suffix 6, row 2 suffix
     * 12, row 3 and later suffix 24, each labelled from leftColumnTitles.
     */
    private class LeftListAdapter extends BaseAdapter {

        private BandData data;
        /**
         * Item size for layout params, set by setItemSize. Text fitting in getView uses the
         * fragment's itemWidth, which initLeftTabs passes in as this same value.
         */
        private int itemWidth;
        private int itemHeight;

        public void setData(BandData data) {
            this.data = data;
        }

        public void setItemSize(int width, int height) {
            itemWidth = width;
            itemHeight = height;
        }

        // Number of data items that this adapter binds.
        @Override
        public int getCount() {
            // count (the number of periods) must not exceed leftColumnTitles.length. getView
            // indexes that array by position, and positions above 3 reuse the 240-day values.
            return data == null ? 0 : data.count;
        }

        @Override
        public Object getItem(int position) {
            // getView does not call this; it reads the period fields of data directly.
            return data.items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        // Set each item layout into this adapter. position is order to this
        // adapter.
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            LeftItemHolder holder;
            View v = null;

            // Call getView() from adapter. If convertView is null should
            // initialize View layout. If convertView is not null to get item
            // holder have defined to re-use on the view.
            if (convertView == null) {
                // A new row is inflated only when no recycled view is offered; its holder is
                // stored with setTag and read back on reuse.
                holder = new LeftItemHolder();
                v = null;
                LayoutInflater inflater = activity.getLayoutInflater();
                v = inflater.inflate(LayoutRes.item_legal_person_left_layout, parent, false);
                v.setBackgroundColor(SkinUtility.getSkinColor(ThemeColor.BACKGROUND));

                // Avoid using findViewById() every time. The findViewById()
                // method is expensive.
                holder.date = (TextView) v.findViewById(ViewIds.date);
                holder.date.setTextColor(SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));
                holder.date.getLayoutParams().height = itemHeight;
                holder.date.getLayoutParams().width = itemWidth;
                holder.date.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

                holder.dataA = (TextView) v.findViewById(ViewIds.data_a);
                holder.dataA.setTextColor(SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));
                holder.dataA.getLayoutParams().height = itemHeight;
                holder.dataA.getLayoutParams().width = itemWidth;
                holder.dataA.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);

                holder.dataB = (TextView) v.findViewById(ViewIds.data_b);
                holder.dataB.setTextColor(SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));
                holder.dataB.getLayoutParams().height = itemHeight;
                holder.dataB.getLayoutParams().width = itemWidth;
                holder.dataB.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);

                holder.dataC = (TextView) v.findViewById(ViewIds.data_c);
                holder.dataC.setTextColor(SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));
                holder.dataC.getLayoutParams().height = itemHeight;
                holder.dataC.getLayoutParams().width = itemWidth;
                holder.dataC.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);

                holder.dataD = (TextView) v.findViewById(ViewIds.data_d);
                holder.dataD.setTextColor(SkinUtility.getSkinColor(ThemeColor.DATA_TEXT));
                holder.dataD.getLayoutParams().height = itemHeight;
                holder.dataD.getLayoutParams().width = itemWidth;
                holder.dataD.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                // The holder travels with the view, so the else branch can skip every
                // findViewById.
                v.setTag(holder);

            } else {
                holder = (LeftItemHolder) convertView.getTag();
                v = convertView;
            }

            // Bind data source to the views in the item layout.
            holder.date.setText("");
            // Clearing before filling keeps text of the row a recycled view last showed from
            // staying visible.
            holder.dataA.setText("");
            holder.dataB.setText("");
            holder.dataC.setText("");
            holder.dataD.setText("");
            // Fitting uses the fragment's itemWidth, not the adapter's own field.
            int width = LegalPersonFragment.this.itemWidth;
            DisplayUtil.fitText(holder.date, leftColumnTitles[position], width, DisplayUtil.dpToPx(activity, 14));
            // Position picks the period: 0 reads suffix 2, 1 suffix 6, 2 suffix 12, and any other
            // position suffix 24.
            if (position == 0) {
                DisplayUtil.fitText(holder.dataA, data.f2, width, DisplayUtil.dpToPx(activity, 14));
                DisplayUtil.fitText(holder.dataB, data.i2, width, DisplayUtil.dpToPx(activity, 14));
                DisplayUtil.fitText(holder.dataC, data.d2, width, DisplayUtil.dpToPx(activity, 14));
                DisplayUtil.fitText(holder.dataD, data.v2, width, DisplayUtil.dpToPx(activity, 14));
            } else if (position == 1) {
                DisplayUtil.fitText(holder.dataA, data.f6, width, DisplayUtil.dpToPx(activity, 14));
                DisplayUtil.fitText(holder.dataB, data.i6, width, DisplayUtil.dpToPx(activity, 14));
                DisplayUtil.fitText(holder.dataC, data.d6, width, DisplayUtil.dpToPx(activity, 14));
                DisplayUtil.fitText(holder.dataD, data.v6, width, DisplayUtil.dpToPx(activity, 14));
            } else if (position == 2) {
                DisplayUtil.fitText(holder.dataA, data.f12, width, DisplayUtil.dpToPx(activity, 14));
                DisplayUtil.fitText(holder.dataB, data.i12, width, DisplayUtil.dpToPx(activity, 14));
                DisplayUtil.fitText(holder.dataC, data.d12, width, DisplayUtil.dpToPx(activity, 14));
                DisplayUtil.fitText(holder.dataD, data.v12, width, DisplayUtil.dpToPx(activity, 14));
            } else {
                DisplayUtil.fitText(holder.dataA, data.f24, width, DisplayUtil.dpToPx(activity, 14));
                DisplayUtil.fitText(holder.dataB, data.i24, width, DisplayUtil.dpToPx(activity, 14));
                DisplayUtil.fitText(holder.dataC, data.d24, width, DisplayUtil.dpToPx(activity, 14));
                DisplayUtil.fitText(holder.dataD, data.v24, width, DisplayUtil.dpToPx(activity, 14));
            }
            return v;
        }
    }

    /**
     * Per-item rows from data.items, at most period rows, each showing a BandItem's label and
     * value1 to value4.
     */
    private class LeftDiagramAdapter extends BaseAdapter {

        private final String labelA = "A0";
        private final String labelB = "B0";
        private String mode;
        private BandData data;
        private int itemWidth;
        private int itemHeight;
        /**
         * Row cap, 20 from the constructor until setPeriod or setData changes it.
         */
        private int period;

        private LeftDiagramAdapter() {
            this.mode = labelA;
            this.period = 20;
        }

        /**
         * Storing data also resets the period from the fragment's top-level tabIndex, replacing
         * any period set from leftTabIndex until the next tab-select or layout message.
         */
        public void setData(BandData data) {
            this.data = data;
            if (tabIndex == 0) {
                setPeriod(AfterMarketLegalDiagram.periodOptions[0]);
            } else if (tabIndex == 1) {
                setPeriod(AfterMarketLegalDiagram.periodOptions[1]);
            } else if (tabIndex == 2) {
                setPeriod(AfterMarketLegalDiagram.periodOptions[2]);
            } else {
                setPeriod(AfterMarketLegalDiagram.periodOptions[3]);
            }
        }

        public void setItemSize(int width, int height) {
            itemWidth = width;
            itemHeight = height;
        }

        /**
         * Only stores the cap; callers follow it with a refresh message so the list calls getCount
         * again.
         */
        public void setPeriod(int period) {
            this.period = period;
        }

        //顯示的資料筆數
        @Override
        public int getCount() {
            // Returns min(period, items.size()): period 20 with 45 items gives 20, period 60 with
            // 45 items gives 45; no data or no items gives 0.
            if (data == null || data.items == null) {
                return 0;
            } else {
                if (period >= data.items.size()) {
                    return data.items.size();
                } else {
                    return period;
                }
            }
        }

        @Override
        public Object getItem(int position) {
            // getCount keeps positions below items.size(), so this index is always within the
            // list.
            return data.items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            LeftDiagramItemHolder dataHolder;
            View v = null;

            // Inflated once per view; the holder is cached with setTag and reused through the else
            // branch.
            if (convertView == null) {
                dataHolder = new LeftDiagramItemHolder();
                v = null;
                LayoutInflater inflater = activity.getLayoutInflater();
                v = inflater.inflate(LayoutRes.item_legal_person_left_layout, parent, false);
                v.setBackgroundColor(SkinUtility.getSkinColor(ThemeColor.BACKGROUND));
                // Avoid using findViewById() every time. The findViewById()
                // method is expensive.
                dataHolder.date = (TextView) v.findViewById(ViewIds.date);
                // Per-item rows use SELECTED_TEXT, while LeftListAdapter's summary rows use
                // DATA_TEXT.
                dataHolder.date.setTextColor(SkinUtility.getSkinColor(ThemeColor.SELECTED_TEXT));
                dataHolder.date.getLayoutParams().height = itemHeight;
                dataHolder.date.getLayoutParams().width = itemWidth;
                dataHolder.date.setGravity(Gravity.CENTER);

                dataHolder.dataA = (TextView) v.findViewById(ViewIds.data_a);
                dataHolder.dataA.setTextColor(SkinUtility.getSkinColor(ThemeColor.SELECTED_TEXT));
                dataHolder.dataA.getLayoutParams().height = itemHeight;
                dataHolder.dataA.getLayoutParams().width = itemWidth;
                dataHolder.dataA.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);

                dataHolder.dataB = (TextView) v.findViewById(ViewIds.data_b);
                dataHolder.dataB.setTextColor(SkinUtility.getSkinColor(ThemeColor.SELECTED_TEXT));
                dataHolder.dataB.getLayoutParams().height = itemHeight;
                dataHolder.dataB.getLayoutParams().width = itemWidth;
                dataHolder.dataB.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);

                dataHolder.dataC = (TextView) v.findViewById(ViewIds.data_c);
                dataHolder.dataC.setTextColor(SkinUtility.getSkinColor(ThemeColor.SELECTED_TEXT));
                dataHolder.dataC.getLayoutParams().height = itemHeight;
                dataHolder.dataC.getLayoutParams().width = itemWidth;
                dataHolder.dataC.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);

                dataHolder.dataD = (TextView) v.findViewById(ViewIds.data_d);
                dataHolder.dataD.setTextColor(SkinUtility.getSkinColor(ThemeColor.SELECTED_TEXT));
                dataHolder.dataD.getLayoutParams().height = itemHeight;
                dataHolder.dataD.getLayoutParams().width = itemWidth;
                dataHolder.dataD.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                v.setTag(dataHolder);
            } else {
                dataHolder = (LeftDiagramItemHolder) convertView.getTag();
                v = convertView;
            }

            // Bind data source to the views in the item layout.
            dataHolder.date.setText("");
            dataHolder.dataA.setText("");
            dataHolder.dataB.setText("");
            dataHolder.dataC.setText("");
            dataHolder.dataD.setText("");

            int width = LegalPersonFragment.this.itemWidth;
            if (mode.equals(labelA)) {
                // label goes into the date column and value1 to value4 into columns A to D, fitted
                // to the fragment's itemWidth.
                DisplayUtil.fitText(dataHolder.date, ((BandItem) getItem(position)).label, width, DisplayUtil.dpToPx(activity, 14));
                DisplayUtil.fitText(dataHolder.dataA, ((BandItem) getItem(position)).value1, width, DisplayUtil.dpToPx(activity, 14));
                DisplayUtil.fitText(dataHolder.dataB, ((BandItem) getItem(position)).value2, width, DisplayUtil.dpToPx(activity, 14));
                DisplayUtil.fitText(dataHolder.dataC, ((BandItem) getItem(position)).value3, width, DisplayUtil.dpToPx(activity, 14));
                DisplayUtil.fitText(dataHolder.dataD, ((BandItem) getItem(position)).value4, width, DisplayUtil.dpToPx(activity, 14));
            } else {
                DisplayUtil.fitText(dataHolder.date, ((BandItem) getItem(position)).label, width, DisplayUtil.dpToPx(activity, 14));
                DisplayUtil.fitText(dataHolder.dataA, ((BandItem) getItem(position)).value1, width, DisplayUtil.dpToPx(activity, 14));
                DisplayUtil.fitText(dataHolder.dataB, ((BandItem) getItem(position)).value2, width, DisplayUtil.dpToPx(activity, 14));
                DisplayUtil.fitText(dataHolder.dataC, ((BandItem) getItem(position)).value3, width, DisplayUtil.dpToPx(activity, 14));
                DisplayUtil.fitText(dataHolder.dataD, ((BandItem) getItem(position)).value4, width, DisplayUtil.dpToPx(activity, 14));
            }
            return v;
        }
    }

    /**
     * Per-item rows for the right list with two-line cells, capped at period like
     * LeftDiagramAdapter.
     */
    private class RightListAdapter extends BaseAdapter {

        private final String labelA = "A0";
        private final String labelB = "B0";
        /**
         * Fixed text colour for the lower line of every cell.
         */
        private final int downColor = -9604234;
        private String mode;
        private int itemWidth;
        private BandData data;
        private int itemHeight;
        /**
         * Row cap, 20 from the constructor until changed.
         */
        private int period;

        private RightListAdapter() {
            this.mode = labelA;
            this.period = 20;
        }

        /**
         * Also resets period from tabIndex, replacing any period set from rightTabIndex until the
         * next tab-select or layout message.
         */
        public void setData(BandData data) {
            this.data = data;
            if (tabIndex == 0) {
                setPeriod(AfterMarketLegalDiagram.periodOptions[0]);
            } else if (tabIndex == 1) {
                setPeriod(AfterMarketLegalDiagram.periodOptions[1]);
            } else if (tabIndex == 2) {
                setPeriod(AfterMarketLegalDiagram.periodOptions[2]);
            } else {
                setPeriod(AfterMarketLegalDiagram.periodOptions[3]);
            }
        }

        public void setItemSize(int width, int height) {
            itemWidth = width;
            itemHeight = height;
        }

        /**
         * Stores the cap; the refresh message that follows reloads the list.
         */
        public void setPeriod(int period) {
            this.period = period;
        }

        //顯示的資料筆數
        @Override
        public int getCount() {
            // min(period, items.size()), and 0 without data or items; period 20 with 8 items gives
            // 8.
            if (data == null || data.items == null) {
                return 0;
            } else {
                if (period >= data.items.size()) {
                    return data.items.size();
                } else {
                    return period;
                }
            }
        }

        @Override
        public Object getItem(int position) {
            return data.items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            RightItemHolder holder;
            View v = null;

            // Call getView() from adapter. If convertView is null should
            // initialize View layout. If convertView is not null to get item
            // holder have defined to re-use on the view.
            if (convertView == null) {
                // Each column is a LinearLayout with an upper and a lower TextView; the holder
                // keeps all fifteen views.
                holder = new RightItemHolder();
                LayoutInflater inflater = activity.getLayoutInflater();
                v = inflater.inflate(LayoutRes.item_legal_person_right_layout, parent, false);
                v.setBackgroundColor(SkinUtility.getSkinColor(ThemeColor.BACKGROUND));

                holder.date = (LinearLayout) v.findViewById(ViewIds.date);
                holder.date.getLayoutParams().height = itemHeight;
                holder.date.getLayoutParams().width = itemWidth;
                holder.dateUp = (TextView) v.findViewById(ViewIds.date_up);
                holder.dateUp.setTextColor(SkinUtility.getSkinColor(ThemeColor.SELECTED_TEXT));
                // Each line gets half the row height: 120 px rows give 60 px lines.
                holder.dateUp.getLayoutParams().height = itemHeight / 2;
                holder.dateUp.getLayoutParams().width = itemWidth;
                holder.dateDown = (TextView) v.findViewById(ViewIds.date_down);
                holder.dateDown.setTextColor(downColor);
                holder.dateDown.getLayoutParams().height = itemHeight / 2;
                holder.dateDown.getLayoutParams().width = itemWidth;
                // The date's lower line is invisible but still takes its space.
                holder.dateDown.setVisibility(View.INVISIBLE);
                holder.dataA = (LinearLayout) v.findViewById(ViewIds.data_a);
                holder.dataA.getLayoutParams().height = itemHeight;
                holder.dataA.getLayoutParams().width = itemWidth;
                holder.dataAUp = (TextView) v.findViewById(ViewIds.data_a_up);
                holder.dataAUp.setTextColor(SkinUtility.getSkinColor(ThemeColor.SELECTED_TEXT));
                holder.dataAUp.getLayoutParams().height = itemHeight / 2;
                holder.dataAUp.getLayoutParams().width = itemWidth;
                holder.dataADown = (TextView) v.findViewById(ViewIds.data_a_down);
                holder.dataADown.setTextColor(downColor);
                holder.dataADown.getLayoutParams().height = itemHeight / 2;
                holder.dataADown.getLayoutParams().width = itemWidth;

                holder.dataB = (LinearLayout) v.findViewById(ViewIds.data_b);
                holder.dataB.getLayoutParams().height = itemHeight;
                holder.dataB.getLayoutParams().width = itemWidth;
                holder.dataBUp = (TextView) v.findViewById(ViewIds.data_b_up);
                holder.dataBUp.setTextColor(SkinUtility.getSkinColor(ThemeColor.SELECTED_TEXT));
                holder.dataBUp.getLayoutParams().height = itemHeight / 2;
                holder.dataBUp.getLayoutParams().width = itemWidth;
                holder.dataBDown = (TextView) v.findViewById(ViewIds.data_b_down);
                holder.dataBDown.setTextColor(downColor);
                holder.dataBDown.getLayoutParams().height = itemHeight / 2;
                holder.dataBDown.getLayoutParams().width = itemWidth;

                holder.dataC = (LinearLayout) v.findViewById(ViewIds.data_c);
                holder.dataC.getLayoutParams().height = itemHeight;
                holder.dataC.getLayoutParams().width = itemWidth;
                holder.dataCUp = (TextView) v.findViewById(ViewIds.data_c_up);
                holder.dataCUp.setTextColor(SkinUtility.getSkinColor(ThemeColor.SELECTED_TEXT));
                holder.dataCUp.getLayoutParams().height = itemHeight / 2;
                holder.dataCUp.getLayoutParams().width = itemWidth;
                holder.dataCDown = (TextView) v.findViewById(ViewIds.data_c_down);
                holder.dataCDown.setTextColor(downColor);
                holder.dataCDown.getLayoutParams().height = itemHeight / 2;
                holder.dataCDown.getLayoutParams().width = itemWidth;

                holder.dataD = (LinearLayout) v.findViewById(ViewIds.data_d);
                holder.dataD.getLayoutParams().height = itemHeight;
                holder.dataD.getLayoutParams().width = itemWidth;
                holder.dataDUp = (TextView) v.findViewById(ViewIds.data_d_up);
                holder.dataDUp.setTextColor(SkinUtility.getSkinColor(ThemeColor.SELECTED_TEXT));
                holder.dataDUp.getLayoutParams().height = itemHeight / 2;
                holder.dataDUp.getLayoutParams().width = itemWidth;
                holder.dataDDown = (TextView) v.findViewById(ViewIds.data_d_down);
                holder.dataDDown.setTextColor(downColor);
                holder.dataDDown.getLayoutParams().height = itemHeight / 2;
                holder.dataDDown.getLayoutParams().width = itemWidth;
                // Column D's lower line is invisible as well, so only its upper line shows.
                holder.dataDDown.setVisibility(View.INVISIBLE);
                v.setTag(holder);
            } else {
                holder = (RightItemHolder) convertView.getTag();
                v = convertView;
            }

            // Bind data source to the views in the item layout.
            holder.dateUp.setText("");
            holder.dateDown.setText("");

            holder.dataAUp.setText("");
            holder.dataADown.setText("");
            holder.dataBUp.setText("");
            holder.dataBDown.setText("");
            holder.dataCUp.setText("");
            holder.dataCDown.setText("");
            holder.dataDUp.setText("");
            holder.dataDDown.setText("");
            int width = LegalPersonFragment.this.itemWidth;
            if (mode.equals(labelA)) {
                // label fills both date lines; A gets value6 over value7, B value8 over value9, C
                // value10 over value11, and D value12 on both lines, the lower one hidden.
                DisplayUtil.fitText(holder.dateUp, ((BandItem) getItem(position)).label, width, DisplayUtil.dpToPx(activity, 14));
                DisplayUtil.fitText(holder.dateDown, ((BandItem) getItem(position)).label, width, DisplayUtil.dpToPx(activity, 14));
                DisplayUtil.fitText(holder.dataAUp, ((BandItem) getItem(position)).value6, width, DisplayUtil.dpToPx(activity, 14));
                DisplayUtil.fitText(holder.dataADown, (((BandItem) getItem(position)).value7), width, DisplayUtil.dpToPx(activity, 14));
                DisplayUtil.fitText(holder.dataBUp, (((BandItem) getItem(position)).value8), width, DisplayUtil.dpToPx(activity, 14));
                DisplayUtil.fitText(holder.dataBDown, (((BandItem) getItem(position)).value9), width, DisplayUtil.dpToPx(activity, 14));
                DisplayUtil.fitText(holder.dataCUp, (((BandItem) getItem(position)).value10), width, DisplayUtil.dpToPx(activity, 14));
                DisplayUtil.fitText(holder.dataCDown, (((BandItem) getItem(position)).value11), width, DisplayUtil.dpToPx(activity, 14));
                DisplayUtil.fitText(holder.dataDUp, ((BandItem) getItem(position)).value12, width, DisplayUtil.dpToPx(activity, 14));
                DisplayUtil.fitText(holder.dataDDown, ((BandItem) getItem(position)).value12, width, DisplayUtil.dpToPx(activity, 14));
            } else {
                DisplayUtil.fitText(holder.dateUp, ((BandItem) getItem(position)).label, width, DisplayUtil.dpToPx(activity, 14));
                DisplayUtil.fitText(holder.dateDown, ((BandItem) getItem(position)).label, width, DisplayUtil.dpToPx(activity, 14));
                DisplayUtil.fitText(holder.dataAUp, ((BandItem) getItem(position)).value6, width, DisplayUtil.dpToPx(activity, 14));
                DisplayUtil.fitText(holder.dataADown, (((BandItem) getItem(position)).value7), width, DisplayUtil.dpToPx(activity, 14));
                DisplayUtil.fitText(holder.dataBUp, (((BandItem) getItem(position)).value8), width, DisplayUtil.dpToPx(activity, 14));
                DisplayUtil.fitText(holder.dataBDown, (((BandItem) getItem(position)).value9), width, DisplayUtil.dpToPx(activity, 14));
                DisplayUtil.fitText(holder.dataCUp, (((BandItem) getItem(position)).value10), width, DisplayUtil.dpToPx(activity, 14));
                DisplayUtil.fitText(holder.dataCDown, (((BandItem) getItem(position)).value11), width, DisplayUtil.dpToPx(activity, 14));
                DisplayUtil.fitText(holder.dataDUp, ((BandItem) getItem(position)).value12, width, DisplayUtil.dpToPx(activity, 14));
                DisplayUtil.fitText(holder.dataDDown, ((BandItem) getItem(position)).value12, width, DisplayUtil.dpToPx(activity, 14));
            }
            return v;
        }
    }

    private void initRightTabs(LayoutInflater inflater, ViewGroup container) {
        // Builds the right panel: four period tabs without value labels, the chart, a two-line
        // header and one list, then posts the saved period.
        rootView.findViewById(ViewIds.right_tab_main_layout).setBackgroundColor(SkinUtility.getSkinColor(ThemeColor.TITLE_BACKGROUND));
        rootView.findViewById(ViewIds.right_tab_layout).getLayoutParams().height = DisplayUtil.dpToPx(activity, LIST_ITEM_HEIGHT);
        rootView.findViewById(ViewIds.right_tab_layout).setBackgroundColor(SkinUtility.getSkinColor(ThemeColor.TITLE_BACKGROUND));
        rightTab20Layout = (LinearLayout) rootView.findViewById(ViewIds.right_tab_twenty_layout);
        // Ids 0 to 3 serve the click comparison with rightTabIndex; they repeat the left panel's
        // ids within the same root view.
        rightTab20Layout.setId(TAB_INDEX_20);
        rightTab20Layout.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
        rightTab20Layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The selected tab ignores clicks; the others go through setRightTabIndex.
                if (rightTabIndex != v.getId()) {
                    setRightTabIndex(TAB_INDEX_20);
                }
            }
        });

        rightTab20Title = (TextView) rootView.findViewById(ViewIds.right_tab_twenty_up);
        // Quarter-width label fitting as on the left.
        DisplayUtil.fitTextWithColor(rightTab20Title, rightTitles[0],
                (int) (DisplayUtil.getScreenWidth(activity) / 4.0f),
                topTabTextSize,
                SkinUtility.getSkinColor(ThemeColor.NORMAL_TEXT));

        rightTab60Layout = (LinearLayout) rootView.findViewById(ViewIds.right_tab_sixty_layout);
        rightTab60Layout.setId(TAB_INDEX_60);
        rightTab60Layout.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
        rightTab60Layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (rightTabIndex != v.getId()) {
                    setRightTabIndex(TAB_INDEX_60);
                }
            }
        });
        rightTab60Title = (TextView) rootView.findViewById(ViewIds.right_tab_sixty_up);
        DisplayUtil.fitTextWithColor(rightTab60Title, rightTitles[1],
                (int) (DisplayUtil.getScreenWidth(activity) / 4.0f),
                topTabTextSize,
                SkinUtility.getSkinColor(ThemeColor.NORMAL_TEXT));

        rightTab120Layout = (LinearLayout) rootView.findViewById(ViewIds.right_tab_one_twenty_layout);
        rightTab120Layout.setId(TAB_INDEX_120);
        rightTab120Layout.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
        rightTab120Layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (rightTabIndex != v.getId()) {
                    setRightTabIndex(TAB_INDEX_120);
                }
            }
        });
        rightTab120Title = (TextView) rootView.findViewById(ViewIds.right_tab_one_twenty_up);
        DisplayUtil.fitTextWithColor(rightTab120Title, rightTitles[2],
                (int) (DisplayUtil.getScreenWidth(activity) / 4.0f),
                topTabTextSize,
                SkinUtility.getSkinColor(ThemeColor.NORMAL_TEXT));

        rightTab240Layout = (LinearLayout) rootView.findViewById(ViewIds.right_tab_two_fourty_layout);
        rightTab240Layout.setId(TAB_INDEX_240);
        rightTab240Layout.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
        rightTab240Layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (rightTabIndex != v.getId()) {
                    setRightTabIndex(TAB_INDEX_240);
                }
            }
        });
        rightTab240Title = (TextView) rootView.findViewById(ViewIds.right_tab_two_fourty_up);
        DisplayUtil.fitTextWithColor(rightTab240Title, rightTitles[3],
                (int) (DisplayUtil.getScreenWidth(activity) / 4.0f),
                topTabTextSize,
                SkinUtility.getSkinColor(ThemeColor.NORMAL_TEXT));

        rightDiagramLayout = (RelativeLayout) rootView.findViewById(ViewIds.right_diagram_layout);
        rightDiagramLayout.setBackgroundColor(SkinUtility.getSkinColor(ThemeColor.BACKGROUND));
        // Invisible until MSG_RIGHT_LAYOUT sizes and shows it.
        rightDiagramLayout.setVisibility(View.INVISIBLE);
        rightDiagram = (AfterMarketLegalDiagram) rootView.findViewById(ViewIds.right_diagram);
        // Only the right chart gets setHasVol(false); its left labels come from the stock title
        // properties.
        rightDiagram.setHasVol(false);
        rightDiagram.setLeftLabels(layoutProperties.getProperty("LEGAL_PERSON_LEFT_STOCK_TITLE"), layoutProperties.getProperty("LEGAL_PERSON_LEFT_W"));
        rightDiagram.setRightLabels(layoutProperties.getProperty("LEGAL_PERSON_RIGHT_STOCK_PRICE_TITLE"), "");
        rightDiagram.setPeriodArray(AfterMarketLegalDiagram.periodOptions);
        // The right chart gets TAB_INDEX_60, the value 1, where the left chart gets 0.
        rightDiagram.setTabIndex(TAB_INDEX_60);
        // Starts without data, with periodOptions[tabIndex] as its period.
        rightDiagram.setData(null, AfterMarketLegalDiagram.periodOptions[tabIndex]);

        rightTitleLayout = (LinearLayout) rootView.findViewById(ViewIds.right_title_layout);
        rightTitleLayout.setBackgroundColor(SkinUtility.getSkinColor(ThemeColor.TITLE_BACKGROUND));
        // The header is a full row high, unlike the left header's initial half row.
        rightTitleLayout.getLayoutParams().height = itemRightHeight;
        rightTitleLayout.setVisibility(View.INVISIBLE);
        int padding = DisplayUtil.dpToPx(activity, 5);
        // Header cells wrap their height and share this one LayoutParams.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        params.setMargins(0, padding, 0, padding);
        rightBottomTitleCount = rightBottomTitles.length;
        for (int i = 0; i < rightBottomTitleCount; i++) {
            // Cell 1 is a RISE circle, 2 a fixed-colour circle, 3 a FALL circle and 4 a
            // LINE-coloured dash; cell 0 and cells past 4 carry a dash icon but hide it.
            if (i == 1) {
                View item = inflater.inflate(LayoutRes.item_legal_person_title_layout, container, false);
                item.getLayoutParams().width = itemWidth;
                TextView leftTB = (TextView) item.findViewById(ViewIds.icon);
                leftTB.setTextColor(SkinUtility.getSkinColor(ThemeColor.RISE));
                leftTB.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 14));
                leftTB.setText(getString(ResourceIds.Circle));
                TextView text = (TextView) item.findViewById(ViewIds.text);
                text.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                DisplayUtil.fitTextWithColor(text, rightBottomTitles[i], itemWidth, DisplayUtil.dpToPx(activity, 14), SkinUtility.getSkinColor(ThemeColor.NORMAL_TEXT));
                rightTitleLayout.addView(item, params);
            } else if (i == 2) {
                View item = inflater.inflate(LayoutRes.item_legal_person_title_layout, container, false);
                item.getLayoutParams().width = itemWidth;
                item.setPadding(0, 0, padding, 0);
                TextView leftTB = (TextView) item.findViewById(ViewIds.icon);
                leftTB.setTextColor(-4832229);
                leftTB.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 14));
                leftTB.setText(getString(ResourceIds.Circle));
                TextView text = (TextView) item.findViewById(ViewIds.text);
                text.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                DisplayUtil.fitTextWithColor(text, rightBottomTitles[i], itemWidth, DisplayUtil.dpToPx(activity, 14), SkinUtility.getSkinColor(ThemeColor.NORMAL_TEXT));
                rightTitleLayout.addView(item, params);

            } else if (i == 3) {
                View item = inflater.inflate(LayoutRes.item_legal_person_title_layout, container, false);
                item.getLayoutParams().width = itemWidth;
                item.setPadding(0, 0, padding, 0);
                TextView leftTB = (TextView) item.findViewById(ViewIds.icon);
                leftTB.setTextColor(SkinUtility.getSkinColor(ThemeColor.FALL));
                leftTB.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 14));
                leftTB.setText(getString(ResourceIds.Circle));
                TextView text = (TextView) item.findViewById(ViewIds.text);
                text.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                DisplayUtil.fitTextWithColor(text, rightBottomTitles[i], itemWidth, DisplayUtil.dpToPx(activity, 14), SkinUtility.getSkinColor(ThemeColor.NORMAL_TEXT));
                rightTitleLayout.addView(item, params);

            } else if (i == 4) {
                View item = inflater.inflate(LayoutRes.item_legal_person_title_layout, container, false);
                item.getLayoutParams().width = itemWidth;
                item.setPadding(0, 0, padding, 0);
                TextView leftTB = (TextView) item.findViewById(ViewIds.icon);
                leftTB.setTextColor(SkinUtility.getSkinColor(ThemeColor.LINE));
                leftTB.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 14));
                leftTB.setText(getString(ResourceIds.Dash));
                TextView text = (TextView) item.findViewById(ViewIds.text);
                text.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                // A line break and three ideographic spaces give the label a second, blank line of
                // fixed width.
                DisplayUtil.fitTextWithColor(text, rightBottomTitles[i] + "\n\u3000\u3000\u3000", itemWidth, DisplayUtil.dpToPx(activity, 14), SkinUtility.getSkinColor(ThemeColor.NORMAL_TEXT));
                rightTitleLayout.addView(item, params);
            } else {
                View item = inflater.inflate(LayoutRes.item_legal_person_title_layout, container, false);
                item.getLayoutParams().width = itemWidth;
                TextView leftTB = (TextView) item.findViewById(ViewIds.icon);
                // INVISIBLE keeps the icon's space while hiding it.
                leftTB.setVisibility(View.INVISIBLE);
                leftTB.setTextColor(SkinUtility.getSkinColor(ThemeColor.LINE));
                leftTB.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 14));
                leftTB.setGravity(Gravity.CENTER);
                leftTB.setText(getString(ResourceIds.Dash));
                TextView text = (TextView) item.findViewById(ViewIds.text);
                text.setGravity(Gravity.CENTER);
                DisplayUtil.fitTextWithColor(text, rightBottomTitles[i] + "\n\u3000\u3000\u3000", itemWidth, DisplayUtil.dpToPx(activity, 14), SkinUtility.getSkinColor(ThemeColor.NORMAL_TEXT));
                rightTitleLayout.addView(item, params);
            }
        }

        // The right upper list, data row and divider are hidden; only the lower list shows data.
        rightListViewUp = (ListView) rootView.findViewById(ViewIds.right_listview_up);
        rightListViewUp.setVisibility(View.GONE);
        rightTitleDataLayout = (LinearLayout) rootView.findViewById(ViewIds.right_title_layout_data);
        rightTitleDataLayout.setVisibility(View.GONE);
        rootView.findViewById(ViewIds.right_divide_line).setVisibility(View.GONE);
        rightListViewDown = (ListView) rootView.findViewById(ViewIds.right_listview_down);
        rightListViewDown.setVisibility(View.INVISIBLE);
        rightAdapter = new RightListAdapter();
        // Null data: the list is empty until a reply on a stock page feeds it.
        rightAdapter.setData(null);
        rightAdapter.setItemSize(itemWidth, itemRightHeight);
        rightListViewDown.setAdapter(rightAdapter);
        // Posts MSG_RIGHT_TAB_SELECT for the stored rightTabIndex, setting highlight and period.
        setRightTabIndex(rightTabIndex);
    }


    @Override
    public void onDestroyView() {

        super.onDestroyView();
        functionHost.release();
        // Drops queued messages so none run against views of the destroyed layout.
        uiHandler.removeCallbacksAndMessages(null);

        // Mirrors the registration in onCreateView, which also happens only on composite pages.
        if (isComposite) {

            app.events.SettingsStore.notifier.removeObserver(this,
                    EnumSet.ObserverType.WINDOW_CHANGE);
            app.events.SettingsStore.notifier.removeObserver(this,
                    EnumSet.ObserverType.WINDOW_TOUCH);
        }
    }

    @Override
    public void showLoading() {
        // Sends a query only after a successful reply has cleared isLoading; before the first
        // success, calls do nothing.
        if (!isLoading) {
            requestLegalPersonData(idCode);
        }
    }

    @Override
    public void onObserved(EnumSet.ObserverType observerType, Bundle value, Bundle config) {
        // Any notification, whatever its type, resets the chart arrangement and recomputes both
        // panels before the type-specific step.
        isListIcon = true;
        updateLeftLayout(isFullScreen);
        updateRightLayout(isFullScreen);
        if (observerType == EnumSet.ObserverType.WINDOW_CHANGE) {
            // value must be non-null for WINDOW_CHANGE; its AFTER_STATUS is stored in afterStatus.
            afterStatus = value.getInt("AFTER_STATUS");
        } else if (observerType == EnumSet.ObserverType.WINDOW_TOUCH) {
            // Attaches configBundle, not value, so MSG_VISIBILITY reads the TOUCH key from this
            // page's configuration.
            Message msg = new Message();
            msg.what = MSG_VISIBILITY;
            msg.setData(configBundle);
            uiHandler.sendMessage(msg);
        }
    }

    @Override
    public void showItem(STKItem item) {
        // Stores the code for the next query, with null stored as an empty string; no query is
        // sent from here.
        String code = item.code;
        if (code != null) {
            idCode = code;
        } else {
            idCode = "";
        }
    }

    @Override
    protected void onDataReceived(Record response) {} // This page gets its data through telegramCallback.

    /**
     * Views of one right row: each column is a LinearLayout plus its upper and lower TextViews.
     */
    private class RightItemHolder {
        LinearLayout date;
        TextView dateUp;
        TextView dateDown;
        LinearLayout dataA;
        TextView dataAUp;
        TextView dataADown;
        LinearLayout dataB;
        TextView dataBUp;
        TextView dataBDown;
        LinearLayout dataC;
        TextView dataCUp;
        TextView dataCDown;
        LinearLayout dataD;
        TextView dataDUp;
        TextView dataDDown;
    }

    /**
     * Gesture callbacks for the composite touch listeners; only a double tap does work.
     */
    private class TabGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // Claiming each down event lets GestureDetector follow the whole sequence it needs to
            // recognise a double tap.
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // In stockIndex 3, a double tap switches between simple and full screen through getParentFragment().
            // Otherwise it sends a window-change notification for this page's FRAME, and does
            // nothing when no FRAME is set.
            if (CommonInfo.stockIndex == 3) {
                if (configBundle.getBoolean("Simple")) {
                    isFullScreen = true;
                    // Simple mode switches to full screen with request code 100 and the Area
                    // value; any other state switches back with request code 101 and result 0.
                    getParentFragment().onActivityResult(100, configBundle.getInt("Area"), null);
                } else {
                    isFullScreen = false;
                    getParentFragment().onActivityResult(101, 0, null);
                }

            } else {
                String s = configBundle.getString("FRAME");

                // Without a FRAME value the double tap is consumed and nothing is sent.
                if (s == null) {
                    return true;
                }

                Bundle bundle = new Bundle();
                bundle.putString("FRAME", s);
                // The notification carries only the FRAME string; the config argument is null.
                app.events.SettingsStore.notifier.notifyObservers(EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE, bundle, null);
            }

            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            // Consumes every event inside a double tap.
            return true;
        }
    }

    /**
     * Same shape as LeftItemHolder; LeftDiagramAdapter stores one per row view with setTag.
     */
    private class LeftDiagramItemHolder {
        TextView date;
        TextView dataA;
        TextView dataB;
        TextView dataC;
        TextView dataD;
    }

    /**
     * Views of one LeftListAdapter row, found once per inflated view and reused through setTag.
     */
    private class LeftItemHolder {
        TextView date;
        TextView dataA;
        TextView dataB;
        TextView dataC;
        TextView dataD;
    }
}
