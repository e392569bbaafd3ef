/*
 * Shows a two-part trend panel for one stock: an upper list whose rows each carry five trend
 * icons, and a lower block with three icons and three vertical rating bars. onCreate fills the
 * header and row label arrays from comma-separated layoutProperties entries, or from the saved
 * Bundle after recreation; onCreateView then indexes those arrays and sizes each column by
 * dividing the screen width by the number of column titles. showItem only stores the stock code,
 * and showLoading sends a query for it whose reply is surfaced only as an error toast.
 * Window-touch notifications and double taps travel through mHandler and TrendGestureListener to
 * toggle the root view or notify the parent fragment.
 */
package com.drateto.function;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.Gravity;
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

import app.telegram.QueryBuilder;
import app.net.Record;
import app.net.Listener;
import app.net.TelegramResponse;
import app.events.StockObserver;
import app.navigation.StockAppUtils;
import theme.ThemeColor;

import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.VerticalRatingBar;

/**
 * Receives window change and window touch notifications through onObserved once registered in
 * onCreateView; onDestroyView unregisters them under the same shouldRegister check.
 */
public class TrendAnalysisV2Fragment extends BaseStockFragment implements StockObserver {
    // ========== Configuration Constants ==========
    private final boolean FLAG_SHOW_LOG = false;
    private final String TAG = "TrendAnalysisV2";

    // Text size constants (in DP)
    private final int TXT_MENU = 14;                    // Base menu text size

    // Layout constants (in DP)
    private final int WINDOW_TOP_HEIGHT = 24;           // Top window height
    private final int TITLE_TXT_SIZE = 14;              // Title text size
    private final int WINDOW_TITLE_HEIGHT = 30;         // Title bar height
    /**
     * Used as the height in dp of each of the two lower data rows, not as a width.
     */
    private final int WINDOW_LEFT_WIDTH = 60;           // Left icon item height
    /**
     * Passed to TrendAdapter.setItemSize as both icon dimensions, so every icon in the upper list
     * rows is square at this dp size.
     */
    private final int ICON_LAYOUT_HEIGHT = 15;          // List icon size
    /**
     * Width and height in dp of the three lower-window icons.
     */
    private final int ICON_HEIGHT = 20;                 // Bottom icon size

    // Color constants
    private final int RED_COLOR = 0xFFAF0000;           // Rating bar color
    /**
     * Used only for mRateBarB; bars A and C use RED_COLOR.
     */
    private final int GREEN_COLOR = 0xFF008400;         // Rating bar color
    private final int TABLE_LINE_COLOR = 0xFF24292C;    // Divider color

    // ========== Core Fragment References ==========
    private int mWindowStatus;
    /**
     * Returned from onCreateView; handler message 1 hides or shows it in response to touch
     * notifications.
     */
    private View mRoot;
    /**
     * Created only inside the shouldRegister branch of onCreateView, and it is the only consumer
     * of the root and list touch events.
     */
    private GestureDetector mGestureDetector;

    // Stock code tracking
    private String mStockCode = "";

    // ========== UI Components - Up Window ==========
    private TextView mUpTitle;
    private TextView mUpUpdateTime;
    private TextView mUpUpdateTimeValue;
    private ListView mUpTrendListView;
    /**
     * Feeds the upper list with one row per entry of mUpWindowLeftName.
     */
    private TrendAdapter mAdapter;

    // Up window configuration
    private String[] mUpWindowTopFunction;
    /**
     * Its length sets how many header cells are built and how wide each column is.
     */
    private String[] mUpWindowTopName;
    /**
     * Row labels for the upper list; TrendAdapter.getCount returns this array's length.
     */
    private String[] mUpWindowLeftName;
    /**
     * Pixel width of one upper column, recomputed in onCreateView from the screen width even when
     * a saved value was restored.
     */
    private int mUpWindowItemWidth;
    /**
     * Row height in pixels applied to every list item and to each of its sub-layouts in
     * TrendAdapter.getView.
     */
    private int mUpWindowTitleHeight;

    // ========== UI Components - Down Window ==========
    private TextView mDownTitle;
    private TextView mDownUpdateTime;
    private TextView mDownUpdateTimeValue;

    // Icons
    private ImageView mIconA, mIconB, mIconC;
    private TextView mIconA_Text, mIconB_Text, mIconC_Text;

    // Rating bars
    private VerticalRatingBar mRateBarA, mRateBarB, mRateBarC;

    // Down window configuration
    private String[] mDownWindowTopFunction;
    private String[] mDownWindowTopName;
    private String[] mDownWindowLeftName;
    private int mDownWindowItemWidth;
    private int mDownWindowTitleHeight;

    // ========== Window Status Constants ==========
    private final int WINDOW_STATUS_NONE = 0x00;
    private final int WINDOW_STATUS_ACTIVE = 0x01;

    /**
     * Subscribe to trend analysis updates
     */
    private void subscribeTrendAnalysis(String stockCode) {
        // The request is built from the stock code alone, so an empty code from a missing showItem
        // call is sent as is.
        String queryRequest = QueryBuilder.getInstance().buildMatrixQuery(stockCode);
        // mCallback receives the reply; the returned code reports only how the send itself went.
        int resultCode = PublishTelegram.getInstance().sendRdxGetQuery(queryRequest, mCallback);
        // The send status is handed to the base class's handleResultCode.
        handleResultCode(resultCode);
    }

    /**
     * Save instance state for Android lifecycle
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // The base state is written first, then the keys below, which onCreate reads back under
        // the same names.
        super.onSaveInstanceState(bundle);

        // Saving the label arrays lets onCreate skip re-reading and re-splitting the properties
        // after recreation.
        bundle.putStringArray("upWindowTop", mUpWindowTopFunction);
        bundle.putStringArray("upWindowTopName", mUpWindowTopName);
        bundle.putStringArray("upWindowLeftName", mUpWindowLeftName);
        bundle.putStringArray("downWindowTop", mDownWindowTopFunction);
        bundle.putStringArray("downWindowTopName", mDownWindowTopName);
        bundle.putStringArray("downWindowLeftName", mDownWindowLeftName);
        // The widths are restored in onCreate, but onCreateView overwrites both from the current
        // screen width.
        bundle.putInt("upWindowItemWidth", mUpWindowItemWidth);
        bundle.putInt("downWindowItemWidth", mDownWindowItemWidth);
    }

    @Override
    public void showLoading() {
        // Queries whatever code showItem stored last, or the initial empty string if none has
        // arrived yet.
        subscribeTrendAnalysis(mStockCode);
    }

    @Override
    public void onObserved(EnumSet.ObserverType type, Bundle windowInfo, Bundle touchInfo) {
        // Only the new status under "AFTER_STATUS" is kept; any other fields of windowInfo are
        // ignored.
        if (type == EnumSet.ObserverType.WINDOW_CHANGE) {
            mWindowStatus = windowInfo.getInt("AFTER_STATUS");
        } else if (type == EnumSet.ObserverType.WINDOW_TOUCH) {
            // Touch notifications are posted as what = 1 so the visibility change runs on
            // mHandler's thread instead of the dispatcher's.
            Message msg = new Message();
            msg.what = 1;
            msg.setData(touchInfo);
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public void showItem(STKItem item) {
        // Storing the code does not trigger a request; one is sent only when showLoading runs.
        mStockCode = item.code;
    }

    @Override
    protected void onDataReceived(Record response) {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The parent is notified only when registered and CommonInfo.stockIndex is 3; "Medium" is
        // tested before "Simple", so if both are set the parent gets request code 1 with result 0.
        if (this.shouldRegister && CommonInfo.stockIndex == 3) {
            if (this.configBundle.getBoolean("Medium")) {
                Intent intent = new Intent();
                intent.putExtra("FunctionCode", this.configBundle.getString("FunctionCode"));
                this.getParentFragment().onActivityResult(1, 0, intent);
            } else if (this.configBundle.getBoolean("Simple")) {
                Intent intent = new Intent();
                intent.putExtra("FunctionCode", this.configBundle.getString("FunctionCode"));
                // The "Simple" case sends request code 111 and passes the configured "Area" as the
                // result code, with the function code as an extra.
                this.getParentFragment().onActivityResult(111, this.configBundle.getInt("Area"), intent);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both property sets must be loaded before the lookups below, which read layoutProperties.
        layoutProperties = AppConfigHelper.getMessages(activity);
        stringProperties = AppConfigHelper.getConfig(activity);

        // Load configuration
        if (savedInstanceState == null) {
            // Each entry is split on commas, so "A,B,C" yields three items; onCreateView reads
            // indexes 0 and 1 of both function arrays and of the lower left-name array, so those
            // need at least two items.
            mUpWindowTopFunction = layoutProperties.getProperty("TREND_ANALYSIS_V2_UP_WINDOW_TOP_FUNCTION_NAME").split(",");
            mUpWindowTopName = layoutProperties.getProperty("TREND_ANALYSIS_V2_UP_WINDOW_TOP_TITLE_NAME").split(",");
            mUpWindowLeftName = layoutProperties.getProperty("TREND_ANALYSIS_V2_UP_WINDOW_LEFT_TITLE_NAME").split(",");
            mDownWindowTopFunction = layoutProperties.getProperty("TREND_ANALYSIS_V2_DOWN_WINDOW_TOP_FUNCTION_NAME").split(",");
            mDownWindowTopName = layoutProperties.getProperty("TREND_ANALYSIS_V2_DOWN_WINDOW_TOP_TITLE_NAME").split(",");
            mDownWindowLeftName = layoutProperties.getProperty("TREND_ANALYSIS_V2_DOWN_WINDOW_LEFT_TITLE_NAME").split(",");
        } else {
            // Restores the arrays and widths that onSaveInstanceState wrote under matching keys.
            mUpWindowTopFunction = savedInstanceState.getStringArray("upWindowTop");
            mUpWindowTopName = savedInstanceState.getStringArray("upWindowTopName");
            mUpWindowLeftName = savedInstanceState.getStringArray("upWindowLeftName");
            mDownWindowTopFunction = savedInstanceState.getStringArray("downWindowTop");
            mDownWindowTopName = savedInstanceState.getStringArray("downWindowTopName");
            mDownWindowLeftName = savedInstanceState.getStringArray("downWindowLeftName");
            mUpWindowItemWidth = savedInstanceState.getInt("upWindowItemWidth");
            mDownWindowItemWidth = savedInstanceState.getInt("downWindowItemWidth");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set before the base call so the flag is already true during super.onCreateView, in the
        // registration checks below and in onDestroyView.
        this.shouldRegister = true;
        super.onCreateView(inflater, container, savedInstanceState);
        mRoot = inflater.inflate(LayoutRes.fragment_trend_analysis_v2, container, false);

        // When "STATUS" is absent the status starts at 0, matching WINDOW_STATUS_NONE.
        mWindowStatus = this.configBundle.getInt("STATUS", 0);
        app.events.SettingsStore.sharedInstance.register(this, EnumSet.ObserverType.WINDOW_CHANGE);
        app.events.SettingsStore.sharedInstance.register(this, EnumSet.ObserverType.WINDOW_TOUCH);

        // Set background color
        mRoot.setBackgroundColor(SkinUtility.getSkinColor(ThemeColor.backgroundColor));

        // ========== Up Window Initialization ==========
        RelativeLayout upWidnowTopLayout = (RelativeLayout) mRoot.findViewById(ViewIds.up_update_time_layout);
        // The 24 dp height becomes device pixels, for example 48 px at a density of 2.0.
        upWidnowTopLayout.getLayoutParams().height = DisplayUtil.dpToPx(activity, WINDOW_TOP_HEIGHT);
        upWidnowTopLayout.setBackgroundColor(Color.DKGRAY);

        mUpTitle = (TextView) mRoot.findViewById(ViewIds.up_title);
        mUpTitle.setTextColor(SkinUtility.getSkinColor(ThemeColor.textColor));
        // The first function name is fitted into a third of the screen width; the update-time
        // label and its value each get two thirds.
        DisplayUtil.setTextWithWidth(mUpTitle, mUpWindowTopFunction[0], (int) DisplayUtil.getScreenWidth(activity) / 3, DisplayUtil.dpToPx(activity, TXT_MENU));

        mUpUpdateTime = (TextView) mRoot.findViewById(ViewIds.up_update_time);
        mUpUpdateTime.setTextColor(SkinUtility.getSkinColor(ThemeColor.textColor));
        DisplayUtil.setTextWithWidth(mUpUpdateTime, mUpWindowTopFunction[1], (int) DisplayUtil.getScreenWidth(activity) * 2 / 3, DisplayUtil.dpToPx(activity, TXT_MENU));

        mUpUpdateTimeValue = (TextView) mRoot.findViewById(ViewIds.up_update_time_value);
        mUpUpdateTimeValue.setTextColor(SkinUtility.getSkinColor(ThemeColor.textColor));
        // Placeholder text that stays until an update time is written into this view.
        DisplayUtil.setTextWithWidth(mUpUpdateTimeValue, "-/- -:-", (int) DisplayUtil.getScreenWidth(activity) * 2 / 3, DisplayUtil.dpToPx(activity, TXT_MENU));

        LinearLayout upWindowTopTitle = (LinearLayout) mRoot.findViewById(ViewIds.up_trend_top_title_layout);
        upWindowTopTitle.getLayoutParams().height = DisplayUtil.dpToPx(activity, WINDOW_TOP_HEIGHT);
        upWindowTopTitle.setBackgroundColor(SkinUtility.getSkinColor(ThemeColor.headerBackground));

        // With a screen 1080 px wide and 6 titles, each column is 1080 / 6 = 180 px; the int cast
        // drops any fraction.
        int titleCount = mUpWindowTopName.length;
        mUpWindowItemWidth = (int) (DisplayUtil.getScreenWidth(activity) / titleCount);
        mUpWindowTitleHeight = DisplayUtil.dpToPx(activity, WINDOW_TITLE_HEIGHT);

        // Zero width with weight 1 gives each header cell an equal share of the row; this one
        // LayoutParams object is reused for both header rows.
        LinearLayout.LayoutParams item = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        item.weight = 1.0f;

        for (int i = 0; i < titleCount; i++) {
            TextView textView = new TextView(activity);
            DisplayUtil.setTextWithColor(textView, mUpWindowTopName[i], mUpWindowItemWidth, DisplayUtil.dpToPx(activity, TITLE_TXT_SIZE), SkinUtility.getSkinColor(ThemeColor.headerTextColor));
            textView.setGravity(Gravity.CENTER);
            // The first header cell keeps its space but is hidden, leaving the slot above the
            // row-label column empty.
            if (i == 0) {
                textView.setVisibility(View.INVISIBLE);
            }
            upWindowTopTitle.addView(textView, item);
        }

        mUpTrendListView = (ListView) mRoot.findViewById(ViewIds.up_trend_listview);
        mAdapter = new TrendAdapter();
        // Both icon dimensions come from the same 15 dp value; setItemSize also posts message 0 so
        // the list refreshes with the new sizes.
        mAdapter.setItemSize(DisplayUtil.dpToPx(activity, ICON_LAYOUT_HEIGHT), DisplayUtil.dpToPx(activity, ICON_LAYOUT_HEIGHT));
        mUpTrendListView.setAdapter(mAdapter);

        // ========== Down Window Initialization ==========
        RelativeLayout downWidnowTopLayout = (RelativeLayout) mRoot.findViewById(ViewIds.down_update_time_layout);
        downWidnowTopLayout.getLayoutParams().height = DisplayUtil.dpToPx(activity, WINDOW_TOP_HEIGHT);
        downWidnowTopLayout.setBackgroundColor(Color.DKGRAY);

        mDownTitle = (TextView) mRoot.findViewById(ViewIds.down_title);
        mDownTitle.setTextColor(SkinUtility.getSkinColor(ThemeColor.textColor));
        DisplayUtil.setTextWithWidth(mDownTitle, mDownWindowTopFunction[0], (int) DisplayUtil.getScreenWidth(activity) / 3, DisplayUtil.dpToPx(activity, TXT_MENU));

        mDownUpdateTime = (TextView) mRoot.findViewById(ViewIds.down_update_time);
        mDownUpdateTime.setTextColor(SkinUtility.getSkinColor(ThemeColor.textColor));
        DisplayUtil.setTextWithWidth(mDownUpdateTime, mDownWindowTopFunction[1], (int) DisplayUtil.getScreenWidth(activity) * 2 / 3, DisplayUtil.dpToPx(activity, TXT_MENU));

        mDownUpdateTimeValue = (TextView) mRoot.findViewById(ViewIds.down_update_time_value);
        mDownUpdateTimeValue.setTextColor(SkinUtility.getSkinColor(ThemeColor.textColor));
        DisplayUtil.setTextWithWidth(mDownUpdateTimeValue, "-/- -:-", (int) DisplayUtil.getScreenWidth(activity) * 2 / 3, DisplayUtil.dpToPx(activity, TXT_MENU));

        LinearLayout downWindowTopTitle = (LinearLayout) mRoot.findViewById(ViewIds.down_trend_top_title_layout);
        downWindowTopTitle.getLayoutParams().height = DisplayUtil.dpToPx(activity, WINDOW_TOP_HEIGHT);
        downWindowTopTitle.setBackgroundColor(SkinUtility.getSkinColor(ThemeColor.headerBackground));

        int downTitleCount = mDownWindowTopName.length;
        // Same column split as the upper window, for example 1080 px with 4 titles gives 270 px
        // per column.
        mDownWindowItemWidth = (int) (DisplayUtil.getScreenWidth(activity) / downTitleCount);
        mDownWindowTitleHeight = DisplayUtil.dpToPx(activity, WINDOW_TITLE_HEIGHT);

        for (int i = 0; i < downTitleCount; i++) {
            TextView textView = new TextView(activity);
            DisplayUtil.setTextWithColor(textView, mDownWindowTopName[i], mDownWindowItemWidth, DisplayUtil.dpToPx(activity, TITLE_TXT_SIZE), SkinUtility.getSkinColor(ThemeColor.headerTextColor));
            textView.setGravity(Gravity.CENTER);
            if (i == 0) {
                textView.setVisibility(View.INVISIBLE);
            }
            downWindowTopTitle.addView(textView, item);
        }

        LinearLayout dataOneLayout = (LinearLayout) mRoot.findViewById(ViewIds.down_trend_data_one_layout);
        dataOneLayout.setBackgroundColor(SkinUtility.getSkinColor(ThemeColor.backgroundColor));
        dataOneLayout.getLayoutParams().height = DisplayUtil.dpToPx(activity, WINDOW_LEFT_WIDTH);

        TextView titleOne = (TextView) mRoot.findViewById(ViewIds.title_one);
        // The two lower rows take their labels from indexes 0 and 1 of mDownWindowLeftName.
        DisplayUtil.setTextWithColor(titleOne, mDownWindowLeftName[0], mDownWindowItemWidth, DisplayUtil.dpToPx(activity, TXT_MENU), SkinUtility.getSkinColor(ThemeColor.textColor));

        mIconA = (ImageView) mRoot.findViewById(ViewIds.icon_a);
        mIconA.getLayoutParams().height = DisplayUtil.dpToPx(activity, ICON_HEIGHT);
        mIconA.getLayoutParams().width = DisplayUtil.dpToPx(activity, ICON_HEIGHT);
        // Icon images are fixed here as up, down and up for A, B and C; their texts start as "-".
        mIconA.setImageResource(DrawableRes.icon_circle_up);

        mIconA_Text = (TextView) mRoot.findViewById(ViewIds.icon_a_text);
        DisplayUtil.setTextWithColor(mIconA_Text, "-", mDownWindowItemWidth, DisplayUtil.dpToPx(activity, TXT_MENU), SkinUtility.getSkinColor(ThemeColor.textColor));

        mIconB = (ImageView) mRoot.findViewById(ViewIds.icon_b);
        mIconB.getLayoutParams().height = DisplayUtil.dpToPx(activity, ICON_HEIGHT);
        mIconB.getLayoutParams().width = DisplayUtil.dpToPx(activity, ICON_HEIGHT);
        mIconB.setImageResource(DrawableRes.icon_circle_down);

        mIconB_Text = (TextView) mRoot.findViewById(ViewIds.icon_b_text);
        DisplayUtil.setTextWithColor(mIconB_Text, "-", mDownWindowItemWidth, DisplayUtil.dpToPx(activity, TXT_MENU), SkinUtility.getSkinColor(ThemeColor.textColor));

        mIconC = (ImageView) mRoot.findViewById(ViewIds.icon_c);
        mIconC.getLayoutParams().height = DisplayUtil.dpToPx(activity, ICON_HEIGHT);
        mIconC.getLayoutParams().width = DisplayUtil.dpToPx(activity, ICON_HEIGHT);
        mIconC.setImageResource(DrawableRes.icon_circle_up);

        mIconC_Text = (TextView) mRoot.findViewById(ViewIds.icon_c_text);
        DisplayUtil.setTextWithColor(mIconC_Text, "-", mDownWindowItemWidth, DisplayUtil.dpToPx(activity, TXT_MENU), SkinUtility.getSkinColor(ThemeColor.textColor));

        // The divider height is 1 raw pixel, not converted from dp.
        mRoot.findViewById(ViewIds.divide_line).getLayoutParams().height = 1;
        mRoot.findViewById(ViewIds.divide_line).setBackgroundColor(TABLE_LINE_COLOR);

        LinearLayout dataTwoLayout = (LinearLayout) mRoot.findViewById(ViewIds.down_trend_data_two_layout);
        dataTwoLayout.setBackgroundColor(SkinUtility.getSkinColor(ThemeColor.backgroundColor));
        dataTwoLayout.getLayoutParams().height = DisplayUtil.dpToPx(activity, WINDOW_LEFT_WIDTH);

        TextView titleTwo = (TextView) mRoot.findViewById(ViewIds.title_two);
        DisplayUtil.setTextWithColor(titleTwo, mDownWindowLeftName[1], mDownWindowItemWidth, DisplayUtil.dpToPx(activity, TXT_MENU), SkinUtility.getSkinColor(ThemeColor.textColor));

        mRateBarA = (VerticalRatingBar) mRoot.findViewById(ViewIds.rating_bar_a);
        // The three bars get fixed ratings of 1, 5 and 2, and nothing else in this class sets them
        // again.
        mRateBarA.setRating(1, RED_COLOR);

        mRateBarB = (VerticalRatingBar) mRoot.findViewById(ViewIds.rating_bar_b);
        mRateBarB.setRating(5, GREEN_COLOR);

        mRateBarC = (VerticalRatingBar) mRoot.findViewById(ViewIds.rating_bar_c);
        mRateBarC.setRating(2, RED_COLOR);

        // The listeners below are attached only under this flag, so without it double taps on this
        // view do nothing.
        if (this.shouldRegister) {
            mWindowStatus = this.configBundle.getInt("STATUS", 0);
            app.events.SettingsStore.sharedInstance.register(this, EnumSet.ObserverType.WINDOW_CHANGE);
            app.events.SettingsStore.sharedInstance.register(this, EnumSet.ObserverType.WINDOW_TOUCH);

            // Setup event listeners
            mGestureDetector = new GestureDetector(activity, new TrendGestureListener());

            // Returning true consumes every root touch, so the detector sees the whole gesture
            // sequence it needs to recognise a double tap.
            mRoot.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    mGestureDetector.onTouchEvent(event);
                    return true;
                }
            });

            // Because this listener returns true, the ListView's own onTouchEvent is not called
            // and every touch on the list goes only to the gesture detector.
            mUpTrendListView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    mGestureDetector.onTouchEvent(event);
                    return true;
                }
            });
        }

        return mRoot;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        functionHost.release();
        // Drops pending refresh and touch messages so none of them reach views after they are
        // destroyed.
        mHandler.removeCallbacksAndMessages(null);

        // Unregisters under the same flag that guarded registration, keeping the two sides paired.
        if (this.shouldRegister) {
            app.events.SettingsStore.sharedInstance.unregister(this, EnumSet.ObserverType.WINDOW_CHANGE);
            app.events.SettingsStore.sharedInstance.unregister(this, EnumSet.ObserverType.WINDOW_TOUCH);
        }
    }

    /**
     * Handler for UI updates and touch events
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Code 0 comes from TrendAdapter.setItemSize and refreshes the list; code 1 comes from
            // onObserved and carries the touch Bundle.
            switch (msg.what) {
                case 0:
                    // Refresh ListView
                    mAdapter.notifyDataSetChanged();
                    return true;

                case 1:
                    // Handle touch events for view visibility
                    int page = configBundle.getInt("PAGE ");
                    if (page != StockAppUtils.getFrameSize(configBundle)) {
                        if (msg.getData().getString("TOUCH ").equals("TOUCH_DOWN ")) {
                            mRoot.setVisibility(View.GONE);
                        } else {
                            mRoot.setVisibility(View.VISIBLE);
                        }
                    }
                    return true;
            }

            // Returning false for any other code lets the Handler fall back to its own
            // handleMessage.
            return false;
        }
    });

    /**
     * Telegram callback for trend analysis data
     */
    private Listener mCallback = new Listener() {
        @Override
        public void onMessage(TelegramResponse response) {
            // A nonzero errorCode or resultCode shows the server message; a successful reply
            // triggers nothing further here.
            if (response.errorCode != 0 || response.resultCode != 0) {
                ToastUtil.show(activity, response.message);
            }
        }

        @Override
        public void onDisconnect() {
            // On disconnect, the configured timeout text is shown in place of a server message.
            ToastUtil.show(activity, layoutProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
        }
    };

    /**
     * Gesture listener for double-tap window expansion
     */
    private class TrendGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // With stockIndex 3 the parent gets request code 100 plus the "Area" value in "Simple"
            // mode, or 101 otherwise; any other index dispatches a window-change notification
            // naming this frame.
            if (CommonInfo.stockIndex == 3) {
                if (configBundle.getBoolean("Simple")) {
                    getParentFragment().onActivityResult(100, configBundle.getInt("Area"), null);
                } else {
                    getParentFragment().onActivityResult(101, 0, null);
                }
            } else {
                String frame = configBundle.getString("FRAME");
                // Without a "FRAME" entry the double tap is consumed and nothing is dispatched.
                if (frame == null) {
                    return true;
                }
                Bundle bundle = new Bundle();
                bundle.putString("FRAME", frame);
                app.events.SettingsStore.sharedInstance.dispatch(EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE, bundle, null);
            }
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true from onDown lets GestureDetector keep tracking the sequence, which it
            // needs before it reports onDoubleTap.
            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return true;
        }
    }

    /**
     * ViewHolder pattern for ListView performance optimization
     */
    private class ViewHolder {
        /**
         * Holds the inflated row's child views and is stored with setTag, so recycled rows skip
         * repeated findViewById lookups.
         */
        TextView title;
        ImageView iconA;
        ImageView iconB;
        ImageView iconC;
        ImageView iconD;
        ImageView iconE;
    }

    /**
     * BaseAdapter for up window list view
     */
    private class TrendAdapter extends BaseAdapter {
        /**
         * Both fields are set by setItemSize and applied to all five row icons in getView.
         */
        private int mIconHeight;
        private int mIconWidth;

        public void setItemSize(int iconHeight, int iconWidth) {
            mIconHeight = iconHeight;
            mIconWidth = iconWidth;
            mHandler.sendEmptyMessage(0);
        }

        @Override
        public int getCount() {
            // A null label array yields an empty list instead of an exception.
            return mUpWindowLeftName == null ? 0 : mUpWindowLeftName.length;
        }

        @Override
        public Object getItem(int position) {
            // No data object backs a row; the position itself serves as the item and the id.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View contentView;

            // Sizing and view lookups happen only when a row is first inflated; recycled rows
            // reuse the holder stored in the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                contentView = activity.getLayoutInflater().inflate(LayoutRes.item_trend_analysis_v2_layout, parent, false);

                contentView.setBackgroundColor(SkinUtility.getSkinColor(ThemeColor.backgroundColor));
                // Each row and its six sub-layouts share the 30 dp height computed in
                // onCreateView.
                contentView.getLayoutParams().height = mUpWindowTitleHeight;

                ((RelativeLayout) contentView.findViewById(ViewIds.title_layout)).getLayoutParams().height = mUpWindowTitleHeight;
                ((RelativeLayout) contentView.findViewById(ViewIds.icon_a_layout)).getLayoutParams().height = mUpWindowTitleHeight;
                ((RelativeLayout) contentView.findViewById(ViewIds.icon_b_layout)).getLayoutParams().height = mUpWindowTitleHeight;
                ((RelativeLayout) contentView.findViewById(ViewIds.icon_c_layout)).getLayoutParams().height = mUpWindowTitleHeight;
                ((RelativeLayout) contentView.findViewById(ViewIds.icon_d_layout)).getLayoutParams().height = mUpWindowTitleHeight;
                ((RelativeLayout) contentView.findViewById(ViewIds.icon_e_layout)).getLayoutParams().height = mUpWindowTitleHeight;

                holder.title = (TextView) contentView.findViewById(ViewIds.title);
                holder.iconA = (ImageView) contentView.findViewById(ViewIds.icon_a);
                holder.iconB = (ImageView) contentView.findViewById(ViewIds.icon_b);
                holder.iconC = (ImageView) contentView.findViewById(ViewIds.icon_c);
                holder.iconD = (ImageView) contentView.findViewById(ViewIds.icon_d);
                holder.iconE = (ImageView) contentView.findViewById(ViewIds.icon_e);

                contentView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                contentView = convertView;
            }

            // Reset all views
            holder.title.setText("");
            // Each icon is cleared and re-sized before new content is set, so a recycled row never
            // keeps its old image.
            holder.iconA.setImageResource(0);
            holder.iconA.getLayoutParams().width = mIconHeight;
            holder.iconA.getLayoutParams().height = mIconWidth;
            holder.iconB.setImageResource(0);
            holder.iconB.getLayoutParams().width = mIconHeight;
            holder.iconB.getLayoutParams().height = mIconWidth;
            holder.iconC.setImageResource(0);
            holder.iconC.getLayoutParams().width = mIconHeight;
            holder.iconC.getLayoutParams().height = mIconWidth;
            holder.iconD.setImageResource(0);
            holder.iconD.getLayoutParams().width = mIconHeight;
            holder.iconD.getLayoutParams().height = mIconWidth;
            holder.iconE.setImageResource(0);
            holder.iconE.getLayoutParams().width = mIconHeight;
            holder.iconE.getLayoutParams().height = mIconWidth;

            // Set data
            DisplayUtil.setTextWithColor(holder.title, mUpWindowLeftName[position], mUpWindowItemWidth, DisplayUtil.dpToPx(activity, TXT_MENU), SkinUtility.getSkinColor(ThemeColor.textColor));
            holder.iconA.setImageResource(DrawableRes.icon_trend_analysis_down);
            holder.iconB.setImageResource(DrawableRes.icon_trend_analysis_down);
            holder.iconC.setImageResource(DrawableRes.icon_trend_analysis_down);
            holder.iconD.setImageResource(DrawableRes.icon_trend_analysis_down);
            holder.iconE.setImageResource(DrawableRes.icon_trend_analysis_up);

            return contentView;
        }
    }
}
