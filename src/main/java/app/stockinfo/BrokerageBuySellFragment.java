/*
 * Shows a stock's broker net-buy or net-sell ranking as a list, fetched per mode from the server
 * and cached in incomeDealer and yearDealer. Two buttons pick the mode, one popup picks the time
 * span (the one-day, five-day, ten-day or one-month list of the same reply) and another picks the
 * column set; each choice is saved in preferences and restored in onCreate. Queries go through
 * onStockChanged in query mode or requestDealerSubscription otherwise. Their replies are parsed on
 * the listener, stored under the mode they were sent for, then posted as message 0 to uiHandler,
 * which updates the list and the status views. A span change redraws cached data without a
 * request, while a mode change reuses the cache only for column set 0.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.net.AppLog;
import app.net.Listener;
import app.net.TelegramResponse;
import app.navigation.StockAppUtils;
import app.telegram.QueryBuilder;

import com.drateto.function.DrawableRes;
import com.drateto.function.LayoutRes;
import com.drateto.function.ViewIds;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.nativeafter.NativeSpNewDealer;
import com.drateto.variable.object.nativeafter.NativeSpNewDealerItem;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.StockItemHelper;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.DratetoButton;

import java.util.ArrayList;

public class BrokerageBuySellFragment extends NativeStockPage {
    private Handler uiHandler;
    /**
     * When true, replies and showItem calls are written to the debug log; logTag also prefixes
     * every preference key this fragment saves.
     */
    private static boolean debugLog = false;
    private static String logTag = "NativeBrokerageBuySell";
    private final int grayTextColor = 0xFFA3AEB2;
    private final int lightTextColor = 0xFFE1E1E1;
    private final int dimTextColor = 0xFF777E81;
    protected String stockCode;
    /**
     * True shows the net-buy ranking and false the net-sell one; it picks the request parameter
     * ("1" or "2"), which cache is displayed, and whether values are drawn red or green.
     */
    protected boolean incomeMode = true;
    private boolean defaultIncomeMode = true;
    private final int incomeIndex = 0;
    private final int yearIndex = 1;
    /**
     * Parsed replies per mode, kept so that switching back to a mode or changing the time span can
     * redraw without a new request; showItem clears both, and a failed yearCallback reply clears
     * the active one.
     */
    protected NativeSpNewDealer incomeDealer;
    protected NativeSpNewDealer yearDealer;
    private TextView dayText;
    private DratetoButton incomeButton;
    private DratetoButton yearButton;
    private TextView labItem1Text;
    protected TextView dealerSummaryText;
    private TextView labItem3Text;
    private TextView labItem4Text;
    private TextView subjectText;
    private TextView q1Text;
    private TextView q2Text;
    private TextView q3Text;
    private TextView q4Text;
    private LinearLayout quarterLayout;
    private LinearLayout contentLayout;
    protected ListView listView;
    protected DealerListAdapter dealerAdapter;
    /**
     * Selected column set and index into subjectTitles: 0 fills the rows from buy, sell, buysell
     * and rate, while 1 fills them from rate, buyAvg and sellAvg.
     */
    private int subjectIndex = 0;
    private int defaultSubjectIndex = 0;
    /**
     * Passed as the upper bound when subjectIndex is read back from preferences in onCreate,
     * matching the two row layouts in DealerListAdapter.getView.
     */
    private int subjectMaxIndex = 1;
    private ListPopupWindow subjectPopup;
    private Drawable subjectArrowOpen;
    private Drawable subjectArrowClose;
    private String[] subjectTitles;
    /**
     * Selected time span: 0, 1, 2 and anything higher pick the oneDay, fiveDays, tenDays and
     * oneMonth lists in setDealer; it also indexes dayLabels, so the config must hold at least
     * dayIndex + 1 labels.
     */
    private int dayIndex = 0;
    private int defaultDayIndex = 0;
    /**
     * Passed as the upper bound when dayIndex is read back in onCreate; 3 is the oneMonth case,
     * the last one in setDealer.
     */
    private int dayMaxIndex = 3;
    private ListPopupWindow dayPopup;
    private Drawable dayArrowOpen;
    private Drawable dayArrowClose;
    private String[] dayLabels;
    private View notSupportView;
    private int[] chartColors = new int[]{0xFF0C8BCF, 0xFFE44736, 0xFFFFAF00};
    protected View rootView;
    private int columnWidth = 0;

    /**
     * Mode a query was sent for, set by the listeners from onStockChanged and
     * requestDealerSubscription just before they hand the reply to incomeCallback or yearCallback.
     */
    private boolean replyIncomeMode = true;
    /**
     * Reply handler for one-shot queries sent by onStockChanged. The parsed result is stored under
     * the mode the query was sent for, and the active mode's cached data is shown.
     */
    private Listener incomeCallback = new Listener() {
        @Override
        public void onMessage(TelegramResponse message) {
            // The progress indicator is hidden before either branch, so it clears on success and
            // failure alike.
            functionHost.dismissProgress();

            // Success needs zero result and error codes and the text "000" found past the first
            // character of the content. Anything else shows the server message and posts message 0
            // with no obj, which the handler turns into the no-data view.
            if (message.resultCode == 0 &&
                    message.errorCode == 0 &&
                    message.content.indexOf("000") > 0) {
                if (debugLog) Log.d(logTag, "telegramData.content=" + message.content);

                Message msg = uiHandler.obtainMessage();
                // The reply is stored under the mode the query was sent in, so a reply that lands
                // after the user switched modes fills the right cache. msg.obj still carries the
                // active mode's cache, which is null if that mode has no reply yet.
                if (replyIncomeMode) {
                    incomeDealer = ParserTelegram.parseSpNewDealer(message.content);
                } else {
                    yearDealer = ParserTelegram.parseSpNewDealer(message.content);
                }
                msg.obj = incomeMode ? incomeDealer : yearDealer;
                // Message 0 with a dealer draws it; the same code with a null obj shows the
                // no-data text instead.
                msg.what = 0;
                uiHandler.sendMessage(msg);
            } else {
                ToastUtil.showToast(activity, message.message);
                Message msg = uiHandler.obtainMessage();
                msg.what = 0;
                uiHandler.sendMessage(msg);
            }
        }

        @Override
        public void onDisconnect() {
            // A dropped connection shows the timeout text and posts an empty message 0, so the
            // no-data view replaces the list.
            functionHost.dismissProgress();
            ToastUtil.showToast(activity,
                    layoutProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            Message msg = uiHandler.obtainMessage();
            msg.what = 0;
            uiHandler.sendMessage(msg);
        }
    };
    /**
     * Reply handler for the subscription requests sent by requestDealerSubscription. It stores and
     * shows data the same way as incomeCallback, but reads the reply from the raw bytes.
     */
    private Listener yearCallback = new Listener() {
        @Override
        public void onMessage(TelegramResponse message) {
            // The reply is judged by the return code parsed from the UTF-8 decoded raw bytes,
            // which must equal "000" exactly, instead of by a search in message.content.
            String returnCode = ParserTelegram.parseReturnCode(StockItemHelper.decodeUtf8(message.rawData));
            if (message.resultCode == 0 &&
                    message.errorCode == 0 &&
                    returnCode.equals("000")) {
                if (debugLog) Log.d(logTag, "telegramData.content="
                        + StockItemHelper.decodeUtf8(message.rawData));

                Message msg = uiHandler.obtainMessage();
                if (replyIncomeMode) {
                    incomeDealer = ParserTelegram.parseSpNewDealer(StockItemHelper.decodeUtf8(message.rawData));
                } else {
                    yearDealer = ParserTelegram.parseSpNewDealer(StockItemHelper.decodeUtf8(message.rawData));
                }
                msg.obj = incomeMode ? incomeDealer : yearDealer;
                msg.what = 0;
                uiHandler.sendMessage(msg);
            } else {
                // On failure the cache of the mode active now, not the mode the request was sent
                // in, is cleared. msg.obj stays null, so the handler shows the no-data text.
                if (incomeMode) {
                    incomeDealer = null;
                } else {
                    yearDealer = null;
                }

                ToastUtil.showToast(activity, message.message);
                Message msg = uiHandler.obtainMessage();
                msg.what = 0;
                uiHandler.sendMessage(msg);
            }
        }

        @Override
        public void onDisconnect() {
            // Shows the timeout text from layoutProperties and posts an empty message 0 so the
            // no-data view replaces the list.
            ToastUtil.showToast(activity,
                    layoutProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            Message msg = uiHandler.obtainMessage();
            msg.what = 0;
            uiHandler.sendMessage(msg);
        }
    };

    public BrokerageBuySellFragment() {
        super();

        // The list and status views change through this handler, which runs on the thread that
        // built the fragment. Network listeners therefore post message 0 here: a dealer in obj
        // draws it, and a null obj shows no data. Message 1 only refreshes the existing rows, and
        // any other code is reported unhandled.
        uiHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                boolean _ret = true;
                switch (msg.what) {
                    case 0:
                        if (msg.obj != null) {
                            NativeSpNewDealer dealer = (NativeSpNewDealer) msg.obj;
                            // The list is shown only while the active mode has a cached reply.
                            // This is checked on the cache fields rather than on msg.obj.
                            if (incomeMode && incomeDealer == null
                                    || ! incomeMode && yearDealer == null) {
                                contentLayout.setVisibility(View.GONE);
                                noDataText.setVisibility(View.VISIBLE);
                            } else {
                                contentLayout.setVisibility(View.VISIBLE);
                                noDataText.setVisibility(View.GONE);
                            }

                            // Keeps the span label in step with dayIndex each time data is drawn.
                            dayText.setText(dayLabels[dayIndex]);

                            if (dealer != null) {
                                showDealerSummary(dealer);
                                dealerSummaryText.setTextColor(0xFFFFB600);
                            }
                            // In net-sell mode, the header's open arrow and its 5dp padding are
                            // set again on q4Text.
                            if (! incomeMode) {
                                q4Text.setCompoundDrawables(null, null, subjectArrowOpen, null);
                                q4Text.setCompoundDrawablePadding(DisplayUtil.dpToPx(activity, 5));
                            }

                            // setDealer copies the list for the current dayIndex, and
                            // notifyDataSetInvalidated makes the ListView redraw its rows from
                            // that copy.
                            dealerAdapter.setDealer(dealer);
                            dealerAdapter.notifyDataSetInvalidated();

                            _ret = true;
                        } else {
                            contentLayout.setVisibility(View.GONE);
                            noDataText.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 1:
                        dealerAdapter.notifyDataSetChanged();
                        break;
                    default:
                        _ret = false;
                        break;
                }

                return _ret;
            }
        });
    }

    /**
     * Builds the SpNewDealer request from the stock code and "1" for net-buy or "2" for net-sell,
     * and sends it as an "S" stock query. The result code of sending goes to handleResultCode, and
     * the reply goes to yearCallback tagged with the current mode.
     */
    private void requestDealerSubscription() {
        String fid = "SpNewDealer";
        String mode = incomeMode ? "1" : "2";
        String cmd = QueryBuilder.getInstance().concatTriple(fid, stockCode, mode);
        handleResultCode(PublishTelegram.getInstance()
                .sendStockQuery("S",
                        cmd, inSentMode(yearCallback)));
    }

    /** Hands the reply to callback with replyIncomeMode set to the mode the request was sent in. */
    private Listener inSentMode(final Listener callback) {
        // The mode is captured now because incomeMode can change before the reply arrives;
        // onMessage copies it into replyIncomeMode right before delegating.
        final boolean sentIncomeMode = incomeMode;
        return new Listener() {
            @Override
            public void onMessage(TelegramResponse message) {
                replyIncomeMode = sentIncomeMode;
                callback.onMessage(message);
            }

            @Override
            public void onDisconnect() {
                callback.onDisconnect();
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();

        // Acts only when seeMore is set. In query mode the content is shown and onStockChanged
        // sends a one-shot query only if function "100054" is cached for this stock; otherwise the
        // not-supported view replaces the content. Outside query mode the subscription request is
        // sent without that check.
        if (seeMore) {
            if (CommonInfo.isQueryMode()) {
                if (StockAppUtils.hasCachedFunction(activity, stockItem, "100054")) {
                    contentLayout.setVisibility(View.VISIBLE);
                    notSupportView.setVisibility(View.GONE);
                    onStockChanged();
                } else {
                    contentLayout.setVisibility(View.GONE);
                    notSupportView.setVisibility(View.VISIBLE);
                }
            } else {
                requestDealerSubscription();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves the stock code so that onCreate can restore it when the fragment is recreated.
        outState.putString("stkID", stockCode);
    }

    @Override
    public void showLoading() {
        super.showLoading();

        // Clicking the active mode's button reuses its click handler, which saves the mode and
        // either redraws the cache or sends a request. Loading therefore follows the same rules as
        // a user tap.
        if (StockAppUtils.hasCachedFunction(activity, stockItem, "100054")) {
            contentLayout.setVisibility(View.VISIBLE);
            notSupportView.setVisibility(View.GONE);
            if (incomeMode) {
                incomeButton.performClick();
            } else {
                yearButton.performClick();
            }
        } else {
            contentLayout.setVisibility(View.GONE);
            notSupportView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showItem(STKItem stockItem) {
        super.showItem(stockItem);

        if (debugLog) Log.d(logTag, "setSTKItem");
        // A null item code becomes an empty string, so stockCode is not null when request strings
        // are built.
        if (stockItem.code != null) {
            stockCode = stockItem.code;
        } else {
            stockCode = "";
        }

        // Both caches belong to the previous stock, so they are dropped and the next mode click
        // has to request fresh data.
        incomeDealer = null;
        yearDealer = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A fresh start takes the code from the arguments, with "" as the default; a restore takes
        // the value saved by onSaveInstanceState.
        if (savedInstanceState == null) {
            stockCode = getArguments().getString("stkID", "");
        } else {
            stockCode = savedInstanceState.getString("stkID");
        }
        // Mode, span and column set come from preferences keyed with logTag; the last two are read
        // with their maximum index passed as a bound.
        incomeMode = getPrefBoolean(logTag + "income_or_year", defaultIncomeMode);
        dayIndex = getPrefIntCapped(logTag + "select_function_item", defaultDayIndex, dayMaxIndex);
        subjectIndex = getPrefIntCapped(logTag + "change_subject_percent", defaultSubjectIndex, subjectMaxIndex);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLog.log("onCreateView, Fragment: " + getClass().getSimpleName() + " {" + compositeKey + "}");

        layoutProperties = AppConfigHelper.getMessages(activity);
        stringProperties = AppConfigHelper.getConfig(activity);
        columnWidth = (int)DisplayUtil.getScreenWidth(activity) / 5;

        // Each ';'-separated entry is one column set, itself a ','-separated list of at least
        // three header labels; subjectIndex picks the entry.
        subjectTitles = stringProperties.getProperty("STOCK_DEALER_INOUT_TITLE", "").split(";");
        rootView = inflater.inflate(LayoutRes.native_brokerage_buy_sell,  container, false);
        rootView.setBackgroundColor(0xFF111416);

        // 第一行
        int dropdownWidth = ((int) (DisplayUtil.getScreenWidth(activity)
                - DisplayUtil.dpToPx(activity,30) - 10)) / 3;
        LinearLayout ll_tab = (LinearLayout) rootView.findViewById(ViewIds.tab_layout);
        ll_tab.getLayoutParams().height = DisplayUtil.dpToPx(activity, 30);
        dayText = (TextView) rootView.findViewById(ViewIds.spinner_item_text);
        dayText.setBackgroundColor(0xFF2C3235);
        dayText.setTextColor(lightTextColor);
        dayText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 13));
        // dropdownWidth splits the screen, less 30dp and 10px, into thirds shared by the span
        // label and the two mode buttons. On a 1080px screen at density 3 that is (1080 - 90 - 10)
        // / 3 = 326px.
        dayText.getLayoutParams().width = dropdownWidth;
        // Opening the span popup swaps in the close arrow and a blue label; the dismiss listener
        // below restores both.
        dayText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dayPopup.show();
                dayText.setCompoundDrawables(null, null, dayArrowClose, null);
                dayText.setTextColor(0xFF0C8BCF);
            }
        });
        // The arrow icons are given explicit 15 by 12 dp bounds because setCompoundDrawables draws
        // a drawable at the bounds it already has.
        dayArrowOpen = getResources().getDrawable(DrawableRes.stockinfo_btn_open);
        dayArrowOpen.setBounds(0, 0, DisplayUtil.dpToPx(activity, 15),
                DisplayUtil.dpToPx(activity, 12));
        dayArrowClose = getResources().getDrawable(DrawableRes.stockinfo_btn_close);
        dayArrowClose.setBounds(0, 0, DisplayUtil.dpToPx(activity, 15),
                DisplayUtil.dpToPx(activity, 12));
        dayPopup = new ListPopupWindow(activity);
        dayPopup.setWidth((int) DisplayUtil.getScreenWidth(activity) / 2);
        dayPopup.setModal(true);
        dayPopup.setAnchorView(dayText);
        dayPopup.setHorizontalOffset(DisplayUtil.dpToPx(activity, 12));
        // The span labels are one ','-separated config value, and their positions line up with the
        // dayIndex cases in setDealer.
        dayLabels = stringProperties.getProperty("STOCK_DEALER_INOUT_DAYS", "").split(",");
        dayText.setText(dayLabels[dayIndex]);
        dayText.setCompoundDrawables(null, null, dayArrowOpen, null);
        DayOptionAdapter _dayItemAdapter = new DayOptionAdapter(dayLabels, true);
        dayPopup.setAdapter(_dayItemAdapter);
        dayPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                dayText.setCompoundDrawables(null, null, dayArrowOpen, null);
                dayText.setTextColor(lightTextColor);
            }
        });
        quarterLayout = (LinearLayout) rootView.findViewById(ViewIds.quarter_item);
        incomeButton = (DratetoButton) rootView.findViewById(ViewIds.the_income);
        yearButton = (DratetoButton) rootView.findViewById(ViewIds.the_year);
        incomeButton.setText("買超券商");
        incomeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 13));
        incomeButton.getLayoutParams().width = dropdownWidth;
        incomeButton.setTextColor(lightTextColor);
        // Marks net-buy as active and saves it. It then redraws from incomeDealer when column set
        // 0 is shown and a reply is cached; otherwise it sends a new request through the
        // query-mode or subscription path.
        incomeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                incomeButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
                incomeButton.setTextColor(lightTextColor);
                yearButton.setTextColor(grayTextColor);
                yearButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                incomeMode = true;
                setPrefBoolean(logTag + "income_or_year", incomeMode);

                if (subjectIndex == 0 && incomeDealer != null) {
                    Message msg = uiHandler.obtainMessage();
                    msg.obj = incomeDealer;
                    msg.what = 0;
                    uiHandler.sendMessage(msg);
                } else {
                    if (CommonInfo.isQueryMode()) {
                        onStockChanged();
                    } else {
                        requestDealerSubscription();
                    }
                }
            }
        });
        yearButton.setText("賣超券商");
        yearButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 13));
        yearButton.setTextColor(grayTextColor);
        yearButton.getLayoutParams().width = dropdownWidth;
        // Same steps as the net-buy handler, but for net-sell mode, with yearDealer as the cache.
        yearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                yearButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
                yearButton.setTextColor(lightTextColor);
                incomeButton.setTextColor(grayTextColor);
                incomeButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                incomeMode = false;
                setPrefBoolean(logTag + "income_or_year", incomeMode);

                if (subjectIndex == 0 && yearDealer != null) {
                    Message msg = uiHandler.obtainMessage();
                    msg.obj = yearDealer;
                    msg.what = 0;
                    uiHandler.sendMessage(msg);
                } else {
                    if (CommonInfo.isQueryMode()) {
                        onStockChanged();
                    } else {
                        requestDealerSubscription();
                    }
                }
            }
        });
        // Applies the restored mode's button styles directly instead of clicking, so onCreateView
        // itself sends no request.
        if (incomeMode) {
            incomeButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
            incomeButton.setTextColor(lightTextColor);
            yearButton.setTextColor(grayTextColor);
            yearButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
        } else {
            yearButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
            yearButton.setTextColor(lightTextColor);
            incomeButton.setTextColor(grayTextColor);
            incomeButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
        }

        labItem1Text = (TextView) rootView.findViewById(ViewIds.lab_item1);
        labItem1Text.setVisibility(View.GONE);
        // Only the second header label stays visible. It takes half the screen width and holds the
        // ranking title and date set by showDealerSummary.
        dealerSummaryText = (TextView) rootView.findViewById(ViewIds.lab_item2);
        dealerSummaryText.getLayoutParams().width = (int) (DisplayUtil.getScreenWidth(activity) / 2f);
        dealerSummaryText.getLayoutParams().height = DisplayUtil.dpToPx(activity, 16);
        dealerSummaryText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 14));
        dealerSummaryText.setTextColor(0xFFFFB600);

        labItem3Text = (TextView) rootView.findViewById(ViewIds.lab_item3);
        labItem3Text.setVisibility(View.GONE);
        labItem4Text = (TextView) rootView.findViewById(ViewIds.lab_item4);
        labItem4Text.setVisibility(View.GONE);

        //第二行
        LinearLayout list_item = (LinearLayout) rootView.findViewById(ViewIds.list_item);
        list_item.setBackgroundColor(0xFF090A0B);
        subjectText = (TextView) rootView.findViewById(ViewIds.item_subject);
        subjectText.getLayoutParams().height = DisplayUtil.dpToPx(activity, 18);
        subjectText.setTextColor(0xFF777E81);
        // Four-part entries show q3Text and put the fourth label in q4Text. Three-part entries
        // hide q3Text and move the third label into q4Text, so q4Text always holds the last
        // header.
        String[] _subjectItemStrings = subjectTitles[subjectIndex].split(",");
        q1Text = (TextView) rootView.findViewById(ViewIds.item_q1);
        q1Text.getLayoutParams().height = DisplayUtil.dpToPx(activity, 18);
        q1Text.setText(_subjectItemStrings[0]);
        q1Text.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 12));
        q1Text.setTextColor(0xFF777E81);
        q1Text.setBackgroundColor(0xFF182125);
        q1Text.setGravity(Gravity.RIGHT);
        q2Text = (TextView) rootView.findViewById(ViewIds.item_q2);
        q2Text.getLayoutParams().height = DisplayUtil.dpToPx(activity, 18);
        q2Text.setText(_subjectItemStrings[1]);
        q2Text.setTextColor(0xFF777E81);
        q2Text.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 12));
        q2Text.setBackgroundColor(0xFF182125);
        q2Text.setGravity(Gravity.RIGHT);
        q3Text = (TextView) rootView.findViewById(ViewIds.item_q3);
        q3Text.getLayoutParams().height = DisplayUtil.dpToPx(activity, 18);
        q3Text.setText(_subjectItemStrings[2]);
        q3Text.setTextColor(0xFF777E81);
        q3Text.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 12));
        q3Text.setBackgroundColor(0xFF182125);
        q3Text.setGravity(Gravity.RIGHT);
        q4Text = (TextView) rootView.findViewById(ViewIds.item_q4);
        q4Text.getLayoutParams().height = DisplayUtil.dpToPx(activity, 18);
        q4Text.setGravity(Gravity.RIGHT);
        if (_subjectItemStrings.length > 3) {
            q3Text.setVisibility(View.VISIBLE);
            q4Text.setText(_subjectItemStrings[3]);
        } else {
            q3Text.setVisibility(View.GONE);
            q4Text.setText(_subjectItemStrings[2]);
        }
        q4Text.setTextColor(0xFF777E81);
        q4Text.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 12));
        q4Text.setBackgroundColor(0xFF182125);
        // Tapping anywhere in the header's column area opens the column-set popup and flips the
        // arrow on q4Text.
        quarterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                subjectPopup.show();
                q4Text.setCompoundDrawables(null, null, subjectArrowClose, null);
            }
        });

        subjectArrowOpen = getResources().getDrawable(DrawableRes.stockinfo_btn_open);
        subjectArrowOpen.setBounds(0, 0, DisplayUtil.dpToPx(activity, 15),
                DisplayUtil.dpToPx(activity, 12));
        subjectArrowClose = getResources().getDrawable(DrawableRes.stockinfo_btn_close);
        subjectArrowClose.setBounds(0, 0, DisplayUtil.dpToPx(activity, 15),
                DisplayUtil.dpToPx(activity, 12));
        subjectText.setText("券商");
        q4Text.setCompoundDrawables(null, null, subjectArrowOpen, null);
        q4Text.setCompoundDrawablePadding(DisplayUtil.dpToPx(activity, 5));

        subjectPopup = new ListPopupWindow(activity);
        // The column popup is 80% of the screen wide and shifted right by 20% less 10px; on a
        // 1080px screen that is 864px wide at an offset of 206px.
        subjectPopup.setWidth((int) DisplayUtil.getScreenWidth(activity) * 8 / 10);
        subjectPopup.setModal(true);
        subjectPopup.setAnchorView(subjectText);
        subjectPopup.setHorizontalOffset((int) DisplayUtil.getScreenWidth(activity) * 2 / 10 - 10);
        SubjectOptionAdapter _itemAdapter = new SubjectOptionAdapter(subjectTitles, false);
        subjectPopup.setAdapter(_itemAdapter);
        subjectPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                q4Text.setCompoundDrawables(null, null, subjectArrowOpen, null);
            }
        });

        // 第三行
        listView = (ListView) rootView.findViewById(ViewIds.basedata_listview);
        // The adapter starts with no items, so getCount returns 0 until the first message 0
        // carrying a dealer.
        dealerAdapter = new DealerListAdapter();
        listView.setAdapter(dealerAdapter);
        contentLayout = (LinearLayout) rootView.findViewById(ViewIds.content_layout);
        noDataText = (TextView) rootView.findViewById(ViewIds.no_data_text);
        noDataText.setText(layoutProperties.getProperty("LISTVIEW_NO_DATA"));
        noDataText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 16));
        notSupportView = rootView.findViewById(ViewIds.view_not_support);
        notSupportView.setBackgroundColor(0xFF000000);
        ((TextView) notSupportView.findViewById(ViewIds.text)).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                DisplayUtil.dpToPx(activity, 16));
        ((TextView) notSupportView.findViewById(ViewIds.text))
                .setText(layoutProperties.getProperty("FUNCTION_NOT_SUPPORT_2"));
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Drops messages already queued so they do not update views after this view hierarchy is
        // torn down.
        uiHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Sends the same SpNewDealer parameters as requestDealerSubscription, but as a one-shot Rdx
     * get query; the reply goes to incomeCallback tagged with the current mode.
     */
    @Override
    protected void onStockChanged() {
        String filedName = "SpNewDealer";
        String income = incomeMode ? "1" : "2";

        String cmd = QueryBuilder.getInstance().concatThree(
                filedName, stockCode, income);
        handleResultCode(PublishTelegram.getInstance().sendRdxGetQuery(cmd, inSentMode(incomeCallback)));
    }

    public void showDealerSummary(NativeSpNewDealer dealer) {
        // The title is fixed text followed by the reply's date; the handler sets its color right
        // after this call.
        dealerSummaryText.setText("買賣超15大  " + dealer.date);
    }

    /**
     * Feeds the ranking rows to listView from a copy of one span list of the current dealer.
     * Columns and colors are chosen at bind time from subjectIndex and incomeMode, so rows pick up
     * changes to those fields whenever they are rebound.
     */
    public class DealerListAdapter extends BaseAdapter {
        protected ArrayList<NativeSpNewDealerItem> items;
        private final int lightColor = 0xFFE1E1E1;
        private final int backgroundColor = 0xFF111416;
        private final int dimColor = 0xFF283337;
        private int textSize;
        private int brokerageWidth;
        private int buyWidth;
        private int sellWidth;
        private int buySellWidth;
        private int rateWidth;

        public DealerListAdapter() {
            super();
        }

        /**
         * Takes a shallow clone of one span list, so the adapter owns its ArrayList while the
         * items stay shared with the dealer. The handler calls this only with a non-null dealer,
         * since dealer.oneDay and the other lists are read unguarded. brokerageWidth, one fifth of
         * the screen (216px at 1080px), sizes the broker name cell.
         */
        public void setDealer(NativeSpNewDealer dealer) {
            if (dayIndex == 0) {
                items = (ArrayList<NativeSpNewDealerItem>) dealer.oneDay.clone();//1Day
            } else if (dayIndex == 1) {
                items = (ArrayList<NativeSpNewDealerItem>) dealer.fiveDays.clone();//5Day
            } else if (dayIndex == 2) {
                items = (ArrayList<NativeSpNewDealerItem>) dealer.tenDays.clone();//10Day
            } else {
                items = (ArrayList<NativeSpNewDealerItem>) dealer.oneMonth.clone();//1Month
            }

            textSize = DisplayUtil.dpToPx(activity, 14);
            brokerageWidth = (int) (DisplayUtil.getScreenWidth(activity) / 5f);
            buyWidth = (int) (DisplayUtil.getScreenWidth(activity) * 7f / 40f);
            sellWidth = (int) (DisplayUtil.getScreenWidth(activity) * 20f / 80f);
            buySellWidth = (int) (DisplayUtil.getScreenWidth(activity) * 7f / 30f);
            rateWidth = (int) (DisplayUtil.getScreenWidth(activity) * 9f / 30f);
        }

        @Override
        public int getCount() {
            // A null or empty list both report zero rows, so the ListView never calls getView
            // before setDealer.
            return (items != null && items.size() != 0) ? items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Relies on position being below getCount, which the ListView keeps.
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemViewHolder holder;
            View v;

            // Rows are inflated once and reused; the holder stored in the view tag saves repeated
            // findViewById calls on rebinds.
            if (convertView == null) {
                holder = new ItemViewHolder();
                v = activity.getLayoutInflater().inflate(
                        LayoutRes.native_brokerage_buy_sell_item,
                        parent, false);

                holder.subjectView = (TextView) v.findViewById(ViewIds.item_subject);
                holder.q1View = (TextView) v.findViewById(ViewIds.item_q1);
                holder.q1View.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                holder.q2View = (TextView) v.findViewById(ViewIds.item_q2);
                holder.q2View.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                holder.q3View = (TextView) v.findViewById(ViewIds.item_q3);
                holder.q3View.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                holder.q4View = (TextView) v.findViewById(ViewIds.item_q4);
                holder.q4View.setVisibility(View.VISIBLE);
                holder.q4View.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                v.getLayoutParams().height = DisplayUtil.dpToPx(activity, 32);

                v.setTag(holder);
            } else {
                v = convertView;
                holder = (ItemViewHolder) v.getTag();
            }

            // The broker name is drawn through setStyledText with the fixed width and size
            // computed in setDealer.
            DisplayUtil.setStyledText(holder.subjectView,
                    items.get(position).Brokerage, brokerageWidth, textSize, lightColor);
            // Column set 0 shows buy, sell, buysell and rate; the last two are red in net-buy mode
            // and green in net-sell mode. A null item shows "--" in every column.
            if (subjectIndex == 0) {
                if (items != null && items.size() != 0 && items.get(position) != null) {
                    holder.q1View.setText(items.get(position).buy);
                    holder.q2View.setText(items.get(position).sell);
                    holder.q3View.setText(items.get(position).buysell);
                    holder.q3View.setVisibility(View.VISIBLE);
                    holder.q4View.setText(items.get(position).rate);

                } else {
                    holder.q1View.setText("--");
                    holder.q2View.setText("--");
                    holder.q3View.setText("--");
                    holder.q4View.setText("--");
                }
                holder.q1View.setTextColor(lightColor);
                holder.q1View.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                holder.q2View.setTextColor(lightColor);
                holder.q2View.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                if (incomeMode) {
                    holder.q3View.setTextColor(0xFFFF0000);
                    holder.q3View.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                    holder.q4View.setTextColor(0xFFFF0000);
                    holder.q4View.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                } else {
                    holder.q3View.setTextColor(0xFF00FF00);
                    holder.q3View.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                    holder.q4View.setTextColor(0xFF00FF00);
                    holder.q4View.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                }

            } else {
                // Column set 1 hides q3View and shows rate, buyAvg and sellAvg; only rate takes
                // the red or green mode color.
                if (items != null && items.size() != 0 && items.get(position) != null) {
                    holder.q1View.setText(items.get(position).rate);
                    holder.q2View.setText(items.get(position).buyAvg);
                    holder.q3View.setVisibility(View.GONE);
                    holder.q4View.setText(items.get(position).sellAvg);

                } else {
                    holder.q1View.setText("--");
                    holder.q2View.setText("--");
                    holder.q3View.setVisibility(View.GONE);
                    holder.q4View.setText("--");
                }
                if (incomeMode) {
                    holder.q1View.setTextColor(0xFFFF0000);
                    holder.q1View.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                } else {
                    holder.q1View.setTextColor(0xFF00FF00);
                    holder.q1View.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                }
                holder.q2View.setTextColor(lightColor);
                holder.q2View.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                holder.q4View.setTextColor(lightColor);
                holder.q4View.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }

            holder.subjectView.invalidate();
            holder.q1View.invalidate();
            holder.q2View.invalidate();
            holder.q3View.invalidate();
            holder.q4View.invalidate();

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ItemViewHolder holder = (ItemViewHolder) v.getTag();
                }
            });

            return v;
        }
    }

    /**
     * Views of one list row, kept in the row's tag; q3View is visible only when column set 0 is
     * bound.
     */
    private class ItemViewHolder {
        TextView subjectView;
        TextView q1View;
        TextView q2View;
        TextView q3View;
        TextView q4View;
    }

    /**
     * Popup rows for the time spans. selectedIndex starts at the restored dayIndex and marks the
     * highlighted row.
     */
    private class DayOptionAdapter extends BaseAdapter {
        String[] labels;
        boolean enabled;
        String prefix = "";
        int selectedIndex;

        public DayOptionAdapter(String[] labels, boolean enabled) {
            this.labels = labels;
            this.enabled = enabled;
            this.selectedIndex = dayIndex;
        }

        @Override
        public int getCount() {
            return labels.length;
        }

        @Override
        public Object getItem(int position) {
            return labels[position];
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(
                        LayoutRes.listpopup_item, parent, false);
            }
            final TextView textview = (TextView) convertView
                    .findViewById(ViewIds.textview_item);
            textview.setTextSize(TypedValue.COMPLEX_UNIT_PX,DisplayUtil.dpToPx(activity, 12));
            textview.setText(prefix + labels[position]);
            textview.setContentDescription(labels[position]);

            // The chosen span is drawn blue and the others dark gray; the colors are set on every
            // bind because row views are reused.
            if (position == selectedIndex) {
                textview.setBackgroundColor(0xFF0C8BCE);
            } else {
                textview.setBackgroundColor(0xFF2D3236);
            }

            textview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Choosing a new span saves it and redraws the active mode's cache without a
                    // request, since every span list comes in the same reply. Choosing the current
                    // span does nothing and leaves the popup open.
                    if (selectedIndex != position) {
                        selectedIndex = position;
                        dayIndex = position;
                        setPrefInt(logTag + "select_function_item", dayIndex);
                        Message msg = uiHandler.obtainMessage();
                        if (incomeMode) {
                            msg.obj = incomeDealer;
                        } else {
                            msg.obj = yearDealer;
                        }
                        msg.what = 0;
                        uiHandler.sendMessage(msg);
                        dayText.setText(dayLabels[selectedIndex]);
                        dayPopup.dismiss();
                    }
                }
            });
            return convertView;
        }
    }

    /**
     * Popup rows for the column sets, each showing its three or four header labels side by side.
     * selectedIndex starts at the restored subjectIndex.
     */
    private class SubjectOptionAdapter extends BaseAdapter {
        String[] options;
        boolean enabled;
        String prefix = "";
        int selectedIndex;

        public SubjectOptionAdapter(String[] options, boolean enabled) {
            this.options = options;
            this.enabled = enabled;
            this.selectedIndex = subjectIndex;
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
                convertView = activity.getLayoutInflater().inflate(
                        LayoutRes.listpopup_itemtab, parent, false);
            }

            //labItem1
            TextView textview1 = (TextView) convertView.findViewById(ViewIds.lab_item1);
            textview1.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 12));
            // Each option must split into at least three parts, since the first three are read
            // unconditionally.
            String[] _itemStrings = options[position].split(",");
            textview1.setText(prefix + _itemStrings[0]);
            //labItem2
            TextView textview2 = (TextView) convertView.findViewById(ViewIds.lab_item2);
            textview2.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 12));
            textview2.setText(prefix + _itemStrings[1]);
            //labItem3
            TextView textview3 = (TextView) convertView.findViewById(ViewIds.lab_item3);
            textview3.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 12));
            textview3.setText(prefix + _itemStrings[2]);
            //labItem4
            TextView textview4 = (TextView) convertView.findViewById(ViewIds.lab_item4);
            textview4.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 12));
            // Four-part rows give 7/45 of the screen to each of the first three cells and 11/45 to
            // the fourth (168, 168, 168 and 264px on a 1080px screen). Three-part rows use 7/35,
            // 7/35 and 7/32 (216, 216 and 236px) and hide the fourth cell.
            if (_itemStrings.length > 3) {
                textview4.setText(prefix + _itemStrings[3]);
                textview1.getLayoutParams().width = (int) (DisplayUtil.getScreenWidth(activity) * 7f / 45f);
                textview2.getLayoutParams().width = (int) (DisplayUtil.getScreenWidth(activity) * 7f / 45f);
                textview3.getLayoutParams().width = (int) (DisplayUtil.getScreenWidth(activity) * 7f / 45f);
                textview3.setGravity(Gravity.CENTER);
                textview4.getLayoutParams().width = (int) (DisplayUtil.getScreenWidth(activity) * 11f / 45f);
                textview4.setVisibility(View.VISIBLE);
            } else {
                textview1.getLayoutParams().width = (int) (DisplayUtil.getScreenWidth(activity) * 7f / 35f);
                textview2.getLayoutParams().width = (int) (DisplayUtil.getScreenWidth(activity) * 7f / 35f);
                textview3.getLayoutParams().width = (int) (DisplayUtil.getScreenWidth(activity) * 7f / 32f);
                textview3.setGravity(Gravity.RIGHT);
                textview4.setVisibility(View.GONE);
            }

            // Only the first two rows get an accessibility description, matching the two column
            // sets allowed by subjectMaxIndex.
            if (position == 0) {
                convertView.setContentDescription("表格內容item0");
            } else if (position == 1) {
                convertView.setContentDescription("表格內容item1");
            }

            if (position == selectedIndex) {
                convertView.setBackgroundColor(0xFF0C8BCE);
            } else {
                convertView.setBackgroundColor(0xFF2D3236);
            }

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A new choice saves subjectIndex and rewrites the header as onCreateView
                    // does. It sets the header area's layout weight to 4.2 for four columns or 3.2
                    // for three, then always sends a new request even when a cache exists. The
                    // popup closes whether or not the choice changed.
                    if (selectedIndex != position) {
                        selectedIndex = position;
                        String[] _itemStrings = options[selectedIndex].split(",");

                        subjectIndex = position;
                        setPrefInt(logTag + "change_subject_percent", subjectIndex);
                        q1Text.setText(_itemStrings[0]);
                        q2Text.setText(_itemStrings[1]);
                        q3Text.setText(_itemStrings[2]);
                        if (_itemStrings.length > 3) {
                            q4Text.setText(_itemStrings[3]);
                            q3Text.setVisibility(View.VISIBLE);
                            ((LinearLayout.LayoutParams) quarterLayout.getLayoutParams()).weight = 4.2f;
                        } else {
                            q3Text.setVisibility(View.GONE);
                            ((LinearLayout.LayoutParams) quarterLayout.getLayoutParams()).weight = 3.2f;
                            q4Text.setText(_itemStrings[2]);
                        }

                        if (CommonInfo.isQueryMode()) {
                            onStockChanged();
                        } else {
                            requestDealerSubscription();
                        }
                    }
                    subjectPopup.dismiss();
                }
            });

            return convertView;
        }
    }
}
