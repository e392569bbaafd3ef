/*
 * Shows the detail screen for one subscription item. The header is built from strings passed in
 * through configBundle or restored from saved state, and below it is a list of detail rows with a
 * per-row alert bell, loaded from the server. Loading runs as a chain: requestDetail fills
 * detailData, its callback calls requestAlertSettings, and alertCallback posts MSG_LOAD_DATA. That
 * message titles the rows, copies the server's alert flags into both detailData.extras and the
 * savedSelections baseline, and refreshes PrefectureAdapter. Tapping a row's bell flips its flag
 * and swaps the icon through messageHandler. Leaving by the back view or back key sends
 * saveAlertSettings only when a flag differs from the baseline, and otherwise pops the back stack.
 */
package com.drateto.function;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.navigation.BehaviorUtility;
import app.navigation.PopupHelper;
import app.net.Listener;
import app.net.NetworkManager;
import app.net.PacketCodec2;
import app.net.Record;
import app.net.TelegramResponse;
import app.plugin.PluginRegistry;
import app.telegram.QueryBuilder;
import app.ui.colors.ThemeColors;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.ColumnIds;
import com.drateto.variable.object.ColumnInfo;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.SortParams;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.SubscriptionCalendarView;
import com.drateto.widget.SubscriptionCirclePieView;

public abstract class BaseSubscriptionPrefectureDetail extends BaseStockFragment {
    private final String logTag = "BaseSubscriptionPrefectureDetail";
    private final boolean debugMode = false;

    /**
     * Assigned by the subclass in initContentView; onCreateView installs it as the action bar's
     * custom view.
     */
    protected View actionBarView;

    /**
     * Assigned by initContentView; onCreateView attaches the save-or-leave click handler to it, so
     * it must be set before that point.
     */
    protected View backView;

    /**
     * Assigned by initContentView; its runtime class must match the CommonInfo.stockIndex check in
     * onCreateView, or the cast there throws ClassCastException.
     */
    protected View titleView;

    protected View rootView;


    protected View footerView;


    /**
     * Header values, each read in onCreate from configBundle or from saved state under the keys
     * written in onSaveInstanceState. stockCode also keys every server query and the alert-row
     * match in MSG_LOAD_DATA.
     */
    private String stockCode;
    private String stockName;
    private String sellPrice;
    private String canBuyCount;
    private String priceDifference;
    private String deal;
    private String totalSellCount;
    /**
     * Compared against the SortParams status constants to choose the buy button, the calendar
     * state and whether the top area gets a touch listener. Any value other than not-started or
     * can-buy is drawn as ended.
     */
    private String status;
    private String date;
    /**
     * "--" means no value; any other text is shown in the pie with a "%" suffix.
     */
    private String premium;

    private ImageView headImage;
    private TextView headCode;
    private TextView headName;
    private TextView sellPriceView;
    private SubscriptionCalendarView calendarView;
    private TextView canBuyCountView;
    private TextView priceDifferenceView;
    private TextView dealView;
    private TextView totalSellCountView;
    private SubscriptionCirclePieView premiumPieView;
    private TextView buyLabel;
    private ImageView buyIcon;
    private LinearLayout buyLayout;

    /**
     * Row titles split from a layout property; index i titles detailData.columns[i].
     */
    private String[] columnKeys;

    /**
     * Parsed detail rows, null until detailCallback succeeds. Its extras bundle holds the current
     * alert flag per key, including taps not yet saved.
     */
    private ColumnIds detailData;
    /**
     * Parsed alert-settings reply, null until alertCallback succeeds; the exit check only compares
     * flags once this and detailData are both loaded.
     */
    private ColumnInfo alertResponse;
    /**
     * Baseline of alert flags as the server reported them. It is written only in MSG_LOAD_DATA and
     * never by row taps, so any mismatch with detailData.extras means the user changed a bell.
     */
    private Bundle savedSelections;

    private PrefectureAdapter adapter;

    /**
     * Supplies the server time offset that getDateVisibility turns into the current date and time.
     */
    private NetworkManager sessionManager;
    /**
     * X positions of the last press and release on the top area, used to tell a tap from a
     * horizontal drag.
     */
    private int touchDownX = 0;
    private int touchUpX = 0;

    /**
     * Text size in dp for the header info lines; PrefectureAdapter has its own 16 dp size for
     * rows.
     */
    private int textSize = 14;


    // 申購日期已過(當日 08:30 之後)回傳 INVISIBLE，否則回傳 VISIBLE
    @SuppressLint("SimpleDateFormat")
    private int getDateVisibility(String dateStr)
    {
        // Reads year, month, day, hour and minute from fixed character ranges 0-4, 4-6, 6-8, 8-10
        // and 10-12 of the formatted server time, so that string must be at least 12 digits long.
        String dateTag = PacketCodec2.formatTimestamp(sessionManager.getServerTimeDiff());
        int year = Integer.parseInt(dateTag.substring(0,4));
        int month = Integer.parseInt(dateTag.substring(4,6));
        int day = Integer.parseInt(dateTag.substring(6,8));
        int hour = Integer.parseInt(dateTag.substring(8,10));
        int min = Integer.parseInt(dateTag.substring(10,12));

        // dateStr must be numeric "year/month/day". Text such as "--" makes Integer.parseInt throw
        // NumberFormatException, and fewer than three parts throw ArrayIndexOutOfBoundsException.
        int fillYear = Integer.parseInt(dateStr.split("/")[0]);
        int fillMonth = Integer.parseInt(dateStr.split("/")[1]);
        int fillDay = Integer.parseInt(dateStr.split("/")[2]);

        // Compares field by field from the year down, and the first unequal field decides. A later
        // day in the same month finds no matching branch and falls through to VISIBLE at the end.
        if(year > fillYear)
        {
            return View.INVISIBLE;
        }
        else if(year < fillYear)
        {
            return View.VISIBLE;
        }
        else
        {
            if(month > fillMonth)
            {
                return View.INVISIBLE;
            }
            else if(month < fillMonth)
            {
                return View.VISIBLE;
            }
            else
            {
                if(day > fillDay)
                {
                    return View.INVISIBLE;
                }
                else if(day == fillDay)
                {
                    // On the date itself the cutoff is 08:30 inclusive: at 08:30 the result is
                    // VISIBLE, at 08:31 or any hour after 8 it is INVISIBLE, and any hour before 8
                    // falls through to VISIBLE.
                    if(hour > 8)
                    {
                        return View.INVISIBLE;
                    }
                    else if(hour == 8)
                    {
                        if(min > 30)
                        {
                            return View.INVISIBLE;
                        }
                    }

                }

            }
        }

        return View.VISIBLE;
    }

    /**
     * Must assign actionBarView, backView and titleView, because onCreateView dereferences all
     * three right after calling this.
     */
    protected abstract void initContentView(LayoutInflater inflater, ViewGroup container);

    /**
     * Message codes for messageHandler. The load code merges server data into the list; the two
     * alert codes swap a bell icon passed as msg.obj.
     */
    private static final int MSG_LOAD_DATA = 0;
    private static final int MSG_ALERT_ON = 1;
    private static final int MSG_ALERT_OFF = 2;

    /**
     * Runs the three message codes. Returning true marks a message consumed; unknown codes return
     * false.
     */
    private Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch(msg.what) {
                case MSG_LOAD_DATA:
                {
                    if (detailData != null)
                    {
                        // Titles come from columnKeys by index, so the
                        // SUBSCRIPTION_PREFECTURE_DETAIL_COLUMN property needs at least
                        // detailData.columnType entries. Fewer entries throw
                        // ArrayIndexOutOfBoundsException.
                        for (int i = 0; i < detailData.columnType; i++)
                        {
                            detailData.columns.get(i).title = columnKeys[i];
                        }

                    }

                    // An alert row matches when its funcId equals stockCode and its funcUrl is not
                    // "0". Its funcName is then set true in both detailData.extras and
                    // savedSelections, so the merged flags start equal and an exit with no taps
                    // sends no save.
                    if (alertResponse != null && alertResponse.rows != null) {
                        for (int i = 0; i < alertResponse.rows.size(); i++) {
                            for (int j = 0; j < alertResponse.rows.get(i).size(); j++) {

                                if (stockCode.equals(alertResponse.rows.get(i).get(j).funcId) && !alertResponse.rows.get(i).get(j).funcUrl.equals("0")) {
                                    detailData.extras.putBoolean(alertResponse.rows.get(i).get(j).funcName, true);
                                    savedSelections.putBoolean(alertResponse.rows.get(i).get(j).funcName, true);
                                }
                            }
                        }
                    }



                    // Redraws rows with the new titles and bell states. getCount reads
                    // detailData.columnType.
                    adapter.notifyDataSetChanged();
                }
                return true;
                case MSG_ALERT_ON:
                    ((ImageView)msg.obj).setImageResource(DrawableRes.btn_menu_alert_setting_pressed_v2);
                    return true;
                case MSG_ALERT_OFF:

                    ((ImageView)msg.obj).setImageResource(DrawableRes.action_bar_alert_v2);
                    return true;
                default:
                    return false;
            }
        }
    });

    /**
     * First step of the load chain. On success it replaces detailData with the parsed reply and
     * goes straight on to the alert request, whose callback closes the progress dialog.
     */
    private Listener detailCallback = new Listener() {
        @Override
        public void onMessage(TelegramResponse response) {
            // Success needs both resultCode and errorCode to be 0. On failure detailData is left
            // as it was and the dialog is closed here, because no second request follows.
            if(response.resultCode == 0 && response.errorCode == 0) {
                if (detailData == null)
                {
                    detailData = new ColumnIds();
                }
                detailData = ParserTelegram.parseColumnIds(new String(response.content));
                requestAlertSettings();
            }
            else {
                ToastUtil.showMessage(activity, response.message);
                functionHost.dismissProgressDialog();
            }
        }

        @Override
        public void onDisconnect() {
            ToastUtil.showMessage(activity, layoutProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            functionHost.dismissProgressDialog();
        }
    };

    /**
     * Second step of the load chain. It always closes the progress dialog first, then decides
     * whether the list can be filled.
     */
    private Listener alertCallback = new Listener() {
        @Override
        public void onMessage(TelegramResponse response) {
            functionHost.dismissProgressDialog();
            if(response.resultCode == 0 && response.errorCode == 0) {

                if (alertResponse == null)
                {
                    alertResponse = new ColumnInfo();
                }
                alertResponse = ParserTelegram.parseColumnInfo(new String(response.content));

                // Only ids "200" and "255" count as usable replies; any other id shows its name as
                // a message and closes the screen.
                if(alertResponse.id.equals("200") || alertResponse.id.equals("255")) {
                    // MSG_LOAD_DATA merges alert flags into detailData and refreshes the list.
                    messageHandler.sendEmptyMessage(MSG_LOAD_DATA);
                }
                else {
                    ToastUtil.showMessage(activity, alertResponse.name);
                    getFragmentManager().popBackStack();
                }
            }
            else {
                // A failed result only shows the message and keeps the screen open without posting
                // MSG_LOAD_DATA, so no alert flags are merged.
                ToastUtil.showMessage(activity, response.message);
            }
        }

        @Override
        public void onDisconnect() {
            ToastUtil.showMessage(activity, layoutProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            functionHost.dismissProgressDialog();
            // A disconnect while fetching alerts closes the screen, unlike a disconnect during the
            // detail request, which leaves it open.
            getFragmentManager().popBackStack();
        }
    };

    /**
     * Handles the reply to a save, which is only sent while leaving the screen.
     */
    private Listener saveCallback = new Listener() {
        @Override
        public void onMessage(TelegramResponse response) {
            functionHost.dismissProgressDialog();
            if(response.resultCode == 0 && response.errorCode == 0) {
                String s = new String(response.content);

                // The body is read as comma-separated "key=value" pairs and the value of the
                // second pair is shown; for example "a=0,b=done" shows "done". A body with fewer
                // than two pairs, or no "=" in the second, throws ArrayIndexOutOfBoundsException.
                String[] element = s.split(",");

                String[] value = element[1].split("=");

                ToastUtil.showMessage(activity, value[1]);
            }
            else {
                ToastUtil.showMessage(activity, response.message);
            }


            // Success and failure both finish the pending exit by popping the back stack. A
            // disconnect instead keeps the screen open with its unsaved flags.
            getFragmentManager().popBackStack();
        }

        @Override
        public void onDisconnect() {
            ToastUtil.showMessage(activity, layoutProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            functionHost.dismissProgressDialog();
        }
    };

    /**
     * Each request shows a full-screen progress dialog, builds its query from stockCode and sends
     * it on the "S" connection. The send result goes to the base class's handleResultCode, and the
     * matching Listener closes the dialog.
     */
    private void requestAlertSettings() {
        functionHost.showFullScreenProgress(null);
        String query = QueryBuilder.getInstance().buildPushAlertGetStock(stockCode);
        this.handleResultCode(PublishTelegram.getInstance().sendStockQuery("S", query, alertCallback));
    }

    private void saveAlertSettings() {
        functionHost.showFullScreenProgress(null);
        // The save query is built from stockCode and detailData, so it carries the edited flags
        // held in detailData.extras.
        String query = QueryBuilder.getInstance().buildPushApplySet(stockCode, detailData);
        this.handleResultCode(PublishTelegram.getInstance().sendStockQuery("S", query, saveCallback));
    }

    private void requestDetail() {
        functionHost.showFullScreenProgress(null);
        String query = QueryBuilder.getInstance().buildApplyStock(stockCode);
        this.handleResultCode(PublishTelegram.getInstance().sendStockQuery("S", query, detailCallback));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the header strings are kept. detailData, alertResponse and the baseline are not, so
        // a recreated fragment starts with detailData null and onActivityCreated requests it
        // again.
        super.onSaveInstanceState(outState);

        outState.putString("code", stockCode);
        outState.putString("name", stockName);
        outState.putString("sellPrice", sellPrice);
        outState.putString("canBuyCount", canBuyCount);
        outState.putString("priceDifference", priceDifference);
        outState.putString("deal", deal);
        outState.putString("totalSellCount", totalSellCount);
        outState.putString("status", status);
        outState.putString("date", date);
        outState.putString("premium", premium);
    }

    @Override
    protected void onDataReceived(Record record) {
        // A record count of 0 triggers the detail request; any other count only closes the
        // progress dialog.
        if (record.count == 0) {
            this.requestDetail();
        }
        else {
            functionHost.dismissProgressDialog();
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Requests only when nothing is loaded yet and the "S" connection reports connected, so a
        // retained detailData is not fetched twice.
        if(detailData == null && NetworkManager.getInstance().isConnected("S")) {
            this.requestDetail();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(savedInstanceState == null) {
            // 首次建立時，取得傳入bundle的內容
            stockCode = configBundle.getString("code");
            stockName = configBundle.getString("name");
            sellPrice = configBundle.getString("sellPrice");
            canBuyCount = configBundle.getString("canBuyCount");
            priceDifference = configBundle.getString("priceDifference");
            deal = configBundle.getString("deal");
            totalSellCount = configBundle.getString("totalSellCount");
            status = configBundle.getString("status");
            date = configBundle.getString("date");
            premium = configBundle.getString("premium");
        }else{
            // 重新建立時，取得savedInstanceState內容
            stockCode = savedInstanceState.getString("code");
            stockName = savedInstanceState.getString("name");
            sellPrice = savedInstanceState.getString("sellPrice");
            canBuyCount = savedInstanceState.getString("canBuyCount");
            priceDifference = savedInstanceState.getString("priceDifference");
            deal = savedInstanceState.getString("deal");
            totalSellCount = savedInstanceState.getString("totalSellCount");
            status = savedInstanceState.getString("status");
            date = savedInstanceState.getString("date");
            premium = savedInstanceState.getString("premium");
        }


        // Comma-separated row titles, in the same order as detailData.columns.
        columnKeys = layoutProperties.getProperty("SUBSCRIPTION_PREFECTURE_DETAIL_COLUMN").split(",");

        // Starts empty, so every key reads false through Bundle.getBoolean until MSG_LOAD_DATA
        // copies the server's flags in.
        savedSelections = new Bundle();


        if(sessionManager == null) {
            sessionManager = NetworkManager.getInstance();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.shouldRegister = true;
        super.onCreateView(inflater, container, savedInstanceState);
        // Must run before the title and backView code below, which reads the views this call
        // assigns.
        this.initContentView(inflater, container);

        // When stockIndex is 3 the title is a plain TextView. Otherwise it is cast to
        // DratetoTextView, so initContentView must supply a matching view type.
        if(CommonInfo.stockIndex == 3) {
            ((TextView)titleView).setTextColor(SkinUtility.getSkinColor(ThemeColors.TEXT_PRIMARY));
            ((TextView)titleView).setText(layoutProperties.getProperty("SUBSCRIPTION_PREFECTURE_TITLE"));
        }else {
            ((DratetoTextView)titleView).setTextColor(SkinUtility.getSkinColor(ThemeColors.TEXT_PRIMARY));
            ((DratetoTextView)titleView).setText(layoutProperties.getProperty("SUBSCRIPTION_PREFECTURE_TITLE"));
        }
        this.backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same exit rule as the hardware back key. It compares every ColumnIds.keys entry
                // against the baseline and sends a save only if at least one differs. Without both
                // responses loaded it leaves directly.
                if(detailData != null && alertResponse != null)
                {
                    boolean needToSave = false;

                    for (int i = 0; i < detailData.columnType; i++)
                    {
                        if (detailData.extras.getBoolean(ColumnIds.keys[i]) != savedSelections.getBoolean(ColumnIds.keys[i]))
                        {
                            needToSave = true;
                        }
                    }

                    if (needToSave)
                    {
                        saveAlertSettings();
                    }
                    else
                    {
                        getFragmentManager().popBackStack();
                    }

                }
                else
                {
                    getFragmentManager().popBackStack();
                }
            }
        });
        // The custom action bar view replaces the home icon and the default background.
        this.getActionBar().setDisplayShowCustomEnabled(true);
        this.getActionBar().setDisplayShowHomeEnabled(false);
        this.getActionBar().setBackgroundDrawable(null);
        this.getActionBar().setCustomView(this.actionBarView);

        // Inflated with no parent, so the layout params of the XML root are not applied to
        // rootView here.
        rootView = inflater.inflate(LayoutRes.fragment_subscription_prefecture_detail_layout, (ViewGroup)null);
        rootView.setBackgroundColor(SkinUtility.getSkinColor(ThemeColors.BACKGROUND));

        LinearLayout topLayout = (LinearLayout) rootView.findViewById(ViewIds.top);
        // Only the can-buy state gets the tap-versus-drag touch listener.
        if(status.equals(SortParams.STATUS_CAN_BUY)) {
            topLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    // Returning true on ACTION_DOWN keeps the gesture routed to this listener so
                    // the ACTION_UP arrives here.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        touchDownX = (int) event.getX();
                        return true;
                    } else if (MotionEvent.ACTION_UP == event.getAction()) {
                        touchUpX = (int) event.getX();
                        // A release more than 5 dp from the press counts as a drag and is left
                        // unconsumed; a shorter movement is consumed as a tap.
                        if (Math.abs(touchUpX - touchDownX) > DisplayUtil.dpToPx(activity, 5)) {
                            return false;
                        }

                        DisplayUtil.getScreenWidth(activity);

                        return true;
                    } else {
                        return false;
                    }
                }
            });
        }

        LinearLayout head = (LinearLayout) rootView.findViewById(ViewIds.head);

        // Opens the subscription popup menu for this item, passing only the code and name in a new
        // STKItem.
        head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                STKItem item = new STKItem();
                item.code = stockCode;
                item.name = stockName;

                PopupHelper.showSubscriptionMenu(activity, item, functionHost, configBundle);
            }
        });

        headImage = (ImageView) rootView.findViewById(ViewIds.head_img);
        headImage.setBackgroundResource(DrawableRes.subscription_head_icon);
        headImage.getLayoutParams().width = DisplayUtil.dpToPx(activity, 16);
        headImage.getLayoutParams().height = DisplayUtil.dpToPx(activity, 16);

        headCode = (TextView) rootView.findViewById(ViewIds.head_code);
        headName = (TextView) rootView.findViewById(ViewIds.head_name);
        sellPriceView = (TextView) rootView.findViewById(ViewIds.head_buy_price);
        calendarView = (SubscriptionCalendarView) rootView.findViewById(ViewIds.calendar);
        canBuyCountView = (TextView) rootView.findViewById(ViewIds.canBuyCount);
        priceDifferenceView = (TextView) rootView.findViewById(ViewIds.range);
        dealView = (TextView) rootView.findViewById(ViewIds.nowPrice);
        totalSellCountView = (TextView) rootView.findViewById(ViewIds.sellTotal);
        premiumPieView = (SubscriptionCirclePieView)rootView.findViewById(ViewIds.circle_pie);
        premiumPieView.setSize(DisplayUtil.dpToPx(activity, 47), DisplayUtil.dpToPx(activity, 47));

        ImageView arrow = (ImageView) rootView.findViewById(ViewIds.arrow);
        arrow.getLayoutParams().width = DisplayUtil.dpToPx(activity, 16);
        arrow.getLayoutParams().height = DisplayUtil.dpToPx(activity, 16);
        arrow.setVisibility(View.INVISIBLE);

        buyLabel = (TextView) rootView.findViewById(ViewIds.buy);
        buyIcon = (ImageView) rootView.findViewById(ViewIds.buy_icon);
        buyIcon.getLayoutParams().width = DisplayUtil.dpToPx(activity, 14);
        buyIcon.getLayoutParams().height = DisplayUtil.dpToPx(activity, 14);

        buyLayout = (LinearLayout)rootView.findViewById(ViewIds.buy_layout);
        // Sized for four 14 dp icons and three 5 dp gaps: width 4*14 + 3*5 = 71 dp, and height 14
        // dp plus 5 dp above and below = 24 dp, each converted to pixels.
        buyLayout.getLayoutParams().width = DisplayUtil.dpToPx(activity, 14) * 4 + DisplayUtil.dpToPx(activity, 5) * 3;
        buyLayout.getLayoutParams().height = DisplayUtil.dpToPx(activity, 14) + DisplayUtil.dpToPx(activity, 5) * 2;

        // Code, name and sell price each get a third of the screen width less a 5 or 10 dp margin,
        // with 16 dp passed as the text size.
        DisplayUtil.setAutoFitTextWithColor(headCode, stockCode, (int)(DisplayUtil.getScreenWidth(activity) / 3f - DisplayUtil.dpToPx(activity, 5)), DisplayUtil.dpToPx(activity, 16), SkinUtility.getSkinColor(ThemeColors.TEXT_PRIMARY));
        DisplayUtil.setAutoFitTextWithColor(headName, stockName, (int)(DisplayUtil.getScreenWidth(activity) / 3f - DisplayUtil.dpToPx(activity, 5)), DisplayUtil.dpToPx(activity, 16), SkinUtility.getSkinColor(ThemeColors.TEXT_PRIMARY));
        DisplayUtil.setAutoFitTextWithColor(sellPriceView, layoutProperties.getProperty("SUBSCRIPTION_PREFECTURE_SELL_PRICE") + sellPrice, (int)(DisplayUtil.getScreenWidth(activity) / 3f - DisplayUtil.dpToPx(activity, 10)), DisplayUtil.dpToPx(activity, 16), SkinUtility.getSkinColor(ThemeColors.SELL_PRICE_TEXT));


        DisplayUtil.setAutoFitTextWithColor(canBuyCountView, layoutProperties.getProperty("SUBSCRIPTION_PREFECTURE_CAN_BUY_COUNT") + canBuyCount, (int)(DisplayUtil.getScreenWidth(activity)), DisplayUtil.dpToPx(activity, textSize), SkinUtility.getSkinColor(ThemeColors.TEXT_PRIMARY));


        // Starts as the price-down color, so zero and negative differences keep it. "--" gets the
        // primary text color and a positive number the price-up color. Any other non-numeric text
        // makes Float.parseFloat throw NumberFormatException.
        int diffColor = SkinUtility.getSkinColor(ThemeColors.PRICE_DOWN);

        if(priceDifference.equals("--")) {
            diffColor = SkinUtility.getSkinColor(ThemeColors.TEXT_PRIMARY);
        }else if(Float.parseFloat(priceDifference) > 0) {
            diffColor = SkinUtility.getSkinColor(ThemeColors.PRICE_UP);
        }

        DisplayUtil.setAutoFitTextWithColor(priceDifferenceView, layoutProperties.getProperty("SUBSCRIPTION_PREFECTURE_PRICE_DIFFERENCE") + priceDifference, (int)(DisplayUtil.getScreenWidth(activity)), DisplayUtil.dpToPx(activity, textSize), diffColor);

        DisplayUtil.setAutoFitTextWithColor(dealView, layoutProperties.getProperty("SUBSCRIPTION_PREFECTURE_DEAL") + deal, (int)(DisplayUtil.getScreenWidth(activity)), DisplayUtil.dpToPx(activity, textSize), SkinUtility.getSkinColor(ThemeColors.TEXT_PRIMARY));
        DisplayUtil.setAutoFitTextWithColor(totalSellCountView, layoutProperties.getProperty("SUBSCRIPTION_PREFECTURE_TOTAL_SELL_COUNT") + totalSellCount, (int)(DisplayUtil.getScreenWidth(activity)), DisplayUtil.dpToPx(activity, textSize), SkinUtility.getSkinColor(ThemeColors.TEXT_PRIMARY));




        // The defaults match the not-started case, and the else branch below maps every
        // unrecognised status to the ended look.
        String buyText = layoutProperties.getProperty("SUBSCRIPTION_PREFECTURE_NOT_STARTED");
        int buyLayoutColor = SkinUtility.getSkinColor(ThemeColors.STATUS_NOT_STARTED_BG);
        int buyIconResId = DrawableRes.menu_stop;

        if(status.equals(SortParams.STATUS_NOT_STARTED)) {
            buyText = layoutProperties.getProperty("SUBSCRIPTION_PREFECTURE_NOT_STARTED");
            buyLayoutColor = SkinUtility.getSkinColor(ThemeColors.STATUS_NOT_STARTED_BG);
            buyIconResId = DrawableRes.menu_stop;
        }else if(status.equals(SortParams.STATUS_CAN_BUY)) {
            buyText = layoutProperties.getProperty("SUBSCRIPTION_PREFECTURE_CAN_BUY");
            buyLayoutColor = SkinUtility.getSkinColor(ThemeColors.STATUS_CAN_BUY_BG);
            buyIconResId = DrawableRes.menu_go;
        }else {
            buyText = layoutProperties.getProperty("SUBSCRIPTION_PREFECTURE_END");
            buyLayoutColor = SkinUtility.getSkinColor(ThemeColors.STATUS_END_BG);
            buyIconResId = DrawableRes.menu_stop;
        }

        buyLayout.setBackgroundColor(buyLayoutColor);
        DisplayUtil.setAutoFitTextWithColor(buyLabel, buyText, (int)(DisplayUtil.getScreenWidth(activity)), DisplayUtil.dpToPx(activity, textSize), SkinUtility.getSkinColor(ThemeColors.TEXT_PRIMARY));
        buyIcon.setImageResource(buyIconResId);

        // Opens the trade menu only when plugin callbacks are registered, recording a behavior
        // event first. The purchase code comes from the plugin, based on status.
        buyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PluginRegistry.pluginCallbacks != null) {
                    BehaviorUtility.getInstance().addEvent(activity, "SubscriptionDetailClick");
                    AccountsPagerAdapter.openTradeMenu(activity, PluginRegistry.pluginCallbacks.getPurchaseCode(activity, status));
                }
            }
        });


        // For example "12.5" becomes "12.5%" and "--" becomes an empty label; the raw premium
        // string is still passed separately as the last argument of update.
        String premiumText = premium;

        if(!premiumText.equals("--")) {
            premiumText += "%";
        }else {
            premiumText = "";
        }

        // The pie's bottom color is blue for a positive price difference and green for zero,
        // negative or "--".
        int bottomColor = SubscriptionCirclePieView.COLOR_GREEN;
        if(!priceDifference.equals("--") && Float.parseFloat(priceDifference) > 0) {
            bottomColor = SubscriptionCirclePieView.COLOR_BLUE;
        }

        premiumPieView.update(
                premiumText,
                10,
                SkinUtility.getSkinColor(ThemeColors.TEXT_PRIMARY),
                layoutProperties.getProperty("SUBSCRIPTION_PREFECTURE_PREMIUM"),
                8,
                SkinUtility.getSkinColor(ThemeColors.TEXT_PRIMARY),
                SubscriptionCirclePieView.COLOR_WHITE,
                bottomColor,
                SkinUtility.getSkinColor(ThemeColors.BACKGROUND),
                premium);

        // Each status picks a calendar color and state together; unrecognised statuses are drawn
        // as ended, matching the buy button above.
        int calendarStatus = SubscriptionCalendarView.STATE_START;
        int statusColor = SkinUtility.getSkinColor(ThemeColors.CALENDAR_END);
        if(status.equals(SortParams.STATUS_NOT_STARTED)) {
            statusColor = SkinUtility.getSkinColor(ThemeColors.CALENDAR_NOT_STARTED);
            calendarStatus = SubscriptionCalendarView.STATE_START;
        }else if(status.equals(SortParams.STATUS_CAN_BUY)) {
            statusColor = SkinUtility.getSkinColor(ThemeColors.CALENDAR_CAN_BUY);
            calendarStatus = SubscriptionCalendarView.STATE_PURCHASE;
        }else {
            statusColor = SkinUtility.getSkinColor(ThemeColors.CALENDAR_END);
            calendarStatus = SubscriptionCalendarView.STATE_END;
        }
        calendarView.updateLayout(64, 72, date, 20, statusColor, 12, calendarStatus);

        ListView listView = (ListView) rootView.findViewById(ViewIds.listView);
        // A cache color hint of 0 is transparent, so scrolling does not paint a solid fill behind
        // the skinned rows.
        listView.setCacheColorHint(0);

        // The adapter reports zero rows until detailData is loaded, and MSG_LOAD_DATA refreshes it
        // afterwards.
        adapter = new PrefectureAdapter();
        listView.setAdapter(adapter);


        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Removing every pending message stops a queued MSG_LOAD_DATA or bell-icon change from
        // touching views after they are destroyed.
        this.functionHost.dismissProgressDialog();
        this.messageHandler.removeCallbacksAndMessages((Object)null);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch(keyCode) {
            case KeyEvent.KEYCODE_BACK: // 返回鍵

                // Same save-or-leave rule as the back view's click handler. The back key is always
                // consumed by the return below, so the base class never sees it.
                if(detailData != null && alertResponse != null)
                {
                    boolean needToSave = false;
                    for (int i = 0; i < detailData.columnType; i++)
                    {
                        if (detailData.extras.getBoolean(ColumnIds.keys[i]) != savedSelections.getBoolean(ColumnIds.keys[i]))
                        {
                            needToSave = true;
                        }
                    }

                    if (needToSave)
                    {
                        saveAlertSettings();
                    }
                    else
                    {
                        getFragmentManager().popBackStack();
                    }

                }
                else
                {
                    getFragmentManager().popBackStack();
                }


                return true;

            default:
                break;
        }

        // Every key other than back goes to the base class unchanged.
        return super.onKeyDown(keyCode, event);
    }


    /**
     * One row per detail column: the title comes from columnKeys, the value from the column's
     * name, and a bell whose on/off state lives in detailData.extras under the column id.
     */
    private class PrefectureAdapter extends BaseAdapter {

        /**
         * Text size in dp for row titles and values; it hides the outer 14 dp field inside this
         * class.
         */
        private int textSize = 16;

        public PrefectureAdapter() {
        }

        public int getCount() {
            return detailData != null ? detailData.columnType : 0;
        }

        public Object getItem(int position) {
            return Integer.valueOf(position);
        }

        public long getItemId(int position) {
            return (long)position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // New rows are inflated once with a fixed 40 dp height and skinned colors, and their
            // views are cached in a ViewHolder tag; recycled rows reuse that holder.
            if(convertView == null) {
                holder = new ViewHolder();
                convertView = activity.getLayoutInflater().inflate(LayoutRes.item_subscription_prefecture_detail, parent, false);
                convertView.setBackgroundColor(SkinUtility.getSkinColor(ThemeColors.LIST_ITEM_BACKGROUND));
                convertView.setLayoutParams(new AbsListView.LayoutParams(-1, DisplayUtil.dpToPx(activity, 40)));
                holder.title = (TextView) convertView.findViewById(ViewIds.title);
                holder.title.setTextColor(SkinUtility.getSkinColor(ThemeColors.TEXT_SECONDARY));
                holder.content = (TextView) convertView.findViewById(ViewIds.content);
                holder.content.setTextColor(SkinUtility.getSkinColor(ThemeColors.TEXT_PRIMARY));

                holder.alert = (ImageView) convertView.findViewById(ViewIds.alert);
                holder.alert.getLayoutParams().width = DisplayUtil.dpToPx(activity, 20);
                holder.alert.getLayoutParams().height = DisplayUtil.dpToPx(activity, 20);
                holder.alert.setImageResource(DrawableRes.action_bar_alert_v2);

                convertView.setTag(holder);
            }else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.alert.setTag(position);

            // A recycled row can still show the previous row's text, value color and bell, so all
            // three are reset before filling.
            holder.title.setText("");
            holder.content.setText("");
            holder.content.setTextColor(SkinUtility.getSkinColor(ThemeColors.TEXT_PRIMARY));
            holder.alert.setVisibility(View.INVISIBLE);

            DisplayUtil.setAutoFitText(holder.title, detailData.columns.get(position).title, (int)((DisplayUtil.getScreenWidth(activity) - DisplayUtil.dpToPx(activity, 20)) / 2f), DisplayUtil.dpToPx(activity, textSize));

            // Row 8 holds a percentage: "--" is shown as is and other values get a "%" suffix. Its
            // value gets half of the screen width minus 20 dp, while the other rows subtract 40
            // dp.
            if(position == 8) {
                if(detailData.columns.get(position).name.equals("--")) {
                    DisplayUtil.setAutoFitText(holder.content, detailData.columns.get(position).name, (int)((DisplayUtil.getScreenWidth(activity) - DisplayUtil.dpToPx(activity, 20)) / 2f), DisplayUtil.dpToPx(activity, textSize));
                }else {
                    DisplayUtil.setAutoFitText(holder.content, detailData.columns.get(position).name + "%", (int)((DisplayUtil.getScreenWidth(activity) - DisplayUtil.dpToPx(activity, 20)) / 2f), DisplayUtil.dpToPx(activity, textSize));
                }
            }
            else if(position == 2 || position == 3){
                // Rows 2 and 3 hold dates. The value takes a fixed ARGB color while
                // getDateVisibility reports the date still open, and the primary text color once
                // it has passed.
                DisplayUtil.setAutoFitText(holder.content, detailData.columns.get(position).name, (int)((DisplayUtil.getScreenWidth(activity) - DisplayUtil.dpToPx(activity, 20) * 2) / 2f), DisplayUtil.dpToPx(activity, textSize));

                if(getDateVisibility(detailData.columns.get(position).name) == View.VISIBLE)
                {
                    holder.content.setTextColor(Color.parseColor("#ffffb600"));
                }
                else
                {
                    holder.content.setTextColor(SkinUtility.getSkinColor(ThemeColors.TEXT_PRIMARY));
                }
            }
            else {
                DisplayUtil.setAutoFitText(holder.content, detailData.columns.get(position).name, (int)((DisplayUtil.getScreenWidth(activity) - DisplayUtil.dpToPx(activity, 20) * 2) / 2f), DisplayUtil.dpToPx(activity, textSize));
            }

            // A bell appears only for columns flagged visible whose value date has not passed.
            // getDateVisibility parses the value, so visible columns must hold a "year/month/day"
            // date.
            if(detailData.columns.get(position).visible)
            {
                holder.alert.setVisibility(getDateVisibility(detailData.columns.get(position).name));

                // The bell image reflects the current flag under the column id, including taps
                // that are not yet saved.
                if(detailData.extras.getBoolean(detailData.columns.get(position).id))
                {
                    holder.alert.setImageResource(DrawableRes.btn_menu_alert_setting_pressed_v2);
                }
                else
                {
                    holder.alert.setImageResource(DrawableRes.action_bar_alert_v2);
                }
            }
            else
            {
                holder.alert.setVisibility(View.INVISIBLE);
            }

            // A fresh listener is set on every bind so the closure captures this row's current
            // position rather than the one the recycled view had.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rows with a hidden bell ignore taps, which also covers dates already past
                    // 08:30.
                    if(v.findViewById(ViewIds.alert).getVisibility() == View.INVISIBLE)
                    {
                        return;
                    }

                    // Flips the flag for this column id in detailData.extras and posts the icon
                    // change to messageHandler. savedSelections is not touched, so the change is
                    // saved only when the screen is left.
                    if (detailData.extras.getBoolean(detailData.columns.get(position).id))
                    {
                        detailData.extras.putBoolean(detailData.columns.get(position).id, false);
                        Message msg = Message.obtain();
                        msg.what = BaseSubscriptionPrefectureDetail.MSG_ALERT_OFF;
                        msg.obj = v.findViewById(ViewIds.alert);
                        messageHandler.sendMessage(msg);
                    }
                    else
                    {
                        detailData.extras.putBoolean(detailData.columns.get(position).id.toString(), true);

                        Message msg = Message.obtain();
                        msg.what = BaseSubscriptionPrefectureDetail.MSG_ALERT_ON;
                        msg.obj = v.findViewById(ViewIds.alert);
                        messageHandler.sendMessage(msg);
                    }
                }
            });



            return convertView;
        }
    }


    /**
     * Views of one row, stored in the row's tag so getView skips findViewById on recycled rows.
     */
    private class ViewHolder {
        TextView title;
        TextView content;
        ImageView alert;
    }
}
