/*
 * Shows two tabs of ranked data for one stock code and fetches each tab's data from the "S"
 * connection. refreshData sends a query with "&query=1" for tab 0 or "&query=2" for tab 1, and
 * keeps the returned sequence number in requestSeqNo. The matching listener accepts only the reply
 * with that number, parses it into dayData or strengthData, and posts message 0 to uiHandler. The
 * handler then fills the views of whichever tab tabType names at that moment. The day list, the
 * chosen day index and the last stock code are static, so they outlive one fragment instance;
 * showItem clears them when the stock code changes. The selected tab is saved in a preference and
 * read back in onCreate.
 */
package app.stockinfo;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drateto.function.DrawableRes;
import com.drateto.function.LayoutRes;
import com.drateto.function.ViewIds;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import app.prefs.PrefKeys;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.StockItemHelper;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.DratetoButton;

import app.navigation.DrawableFactory;
import app.telegram.QueryBuilder;
import app.chart.QuoteBarView;
import app.chart.RankBarView;
import app.prefs2.EncryptedPreferences;
import app.net.Listener;
import app.net.NetworkManager;
import app.net.TelegramResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChipPaidFragment extends NativeStockPage {
    /**
     * Also serves as the prefix of the preference key that stores the selected tab
     * ("NativeSpNewChipPaid" + "tabType").
     */
    private static String logTag = "NativeSpNewChipPaid";
    /**
     * When true, both listeners log the raw reply text before parsing it.
     */
    private static boolean debugEnabled = false;

    /**
     * Stock code sent in every query; written to the saved state under "stkID" and read back in
     * onCreate.
     */
    private String stkId;
    /**
     * Static, so it holds the code from the previous showItem call even across fragment instances;
     * showItem compares the new code against it.
     */
    private static String lastStkCode;

    private LinearLayout tabLayout;
    private NestedScrollView scrollView;
    private LinearLayout contentLayout;
    private ImageView infoIcon;
    private DratetoButton tabTrend;
    private DratetoButton tabStrength;
    private DratetoButton tabRank;

    private LinearLayout trendLayout;
    private TextView dayTrendTitle;
    private TextView dayTrendDate;
    private Button arrowLeft;
    private Button arrowRight;
    private RecyclerView dayRecycler;
    private TrendAdapter dayAdapter;
    private TextView weekTrendTitle;
    private TextView weekTrendDate;
    private RecyclerView weekRecycler;
    private TrendAdapter weekAdapter;
    private TextView monthTrendTitle;
    private TextView monthTrendDate;
    private RecyclerView monthRecycler;
    private TrendAdapter monthAdapter;

    private LinearLayout strengthLayout;
    private TextView strengthTitle;
    private TextView strengthDate;
    private RecyclerView strengthRecycler;
    private StrengthAdapter strengthAdapter;

    private View rootView;

    /**
     * Comma-separated "daylist" from the latest tab 0 reply. The handler only shows an entry that
     * is exactly 8 characters long, splitting it 4+2+2 with slashes: "AAAABBCC" becomes
     * "AAAA/BB/CC".
     */
    private static String[] dayList;
    /**
     * -1 means no day is chosen yet. The first good reply sets it to the last entry, and the arrow
     * buttons move it within 0..dayList.length-1.
     */
    private static int dayIndex = -1;

    private JSONObject dayData;
    private JSONObject strengthData;

    /**
     * Overwritten on every send, so each listener drops any reply whose requestId belongs to an
     * earlier request.
     */
    private int requestSeqNo;
    private final int colorNormal = 0xFFA3AEB2;
    private final int colorSelected = 0xFFE1E1E1;
    private final int colorHint = 0xFF777E81;
    private int selectedPos = -1;
    /**
     * 0 selects the trend tab and 1 the strength tab. For any other value refreshData shows a
     * toast and sends nothing, and the handler renders neither layout.
     */
    protected int tabType = 0;
    protected final int defaultTab = 0;
    private final int initialState = 0;

    /**
     * Handles replies to the tab 0 query. Each branch hides the progress indicator first, because
     * one send produces one reply or one disconnect.
     */
    private Listener dayCallback = new Listener() {
        @Override
        public void onMessage(TelegramResponse telegramResponse) {
            functionHost.dismissProgress();
            // The return code is read from the reply body before the checks below. A reply counts
            // as good only when it also has zero result and error codes and "000" here.
            String rc = ParserTelegram.parseReturnCode(StockItemHelper.readString(telegramResponse.content));

            // Only the reply to the latest request is accepted
            if (telegramResponse.resultCode == 0 && telegramResponse.errorCode == 0 && rc.equals("000") && telegramResponse.requestId == requestSeqNo) {

                if (debugEnabled) {
                    Log.d(logTag, "telegramData.content=" + StockItemHelper.readString(telegramResponse.content));
                }

                try {
                    dayData = new JSONObject(StockItemHelper.readString(telegramResponse.content));

                    // With no "daylist" key the default gives a one-entry list {"SNA"}. That entry
                    // is not 8 characters, so the handler shows "--/--/--" and dims both arrows.
                    dayList = dayData.getJSONObject("root").optString("daylist", "SNA").split(",");
                    // The index is set only when no day is chosen. A day picked with the arrows
                    // therefore survives the reply that answers the "&start=" request it caused.
                    if(dayIndex == -1) {
                        dayIndex = dayList.length - 1;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A body that does not parse clears the data, and the handler then switches to
                    // the no-data view.
                    dayData = null;
                }

                // Views are updated only inside uiHandler; this listener only stores the parsed
                // data and posts the message.
                uiHandler.sendEmptyMessage(0);
            }
            else {
                // A reply to an older request is ignored.
                if (telegramResponse.requestId != requestSeqNo) {
                    return;
                }
                // A rejected reply also clears dayData. Posting message 0 then switches
                // the trend tab to the no-data view.
                dayData = null;
                ToastUtil.show(activity, telegramResponse.message);

                Message msg = uiHandler.obtainMessage();
                msg.what = 0;
                uiHandler.sendMessage(msg);
            }
        }

        // A lost connection leaves dayData as it was, so the handler redraws the last loaded data,
        // or the no-data view if there is none.
        @Override
        public void onDisconnect() {
            functionHost.dismissProgress();
            ToastUtil.show(activity, layoutProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));

            Message msg = uiHandler.obtainMessage();
            msg.what = 0;
            uiHandler.sendMessage(msg);
        }
    };

    /**
     * Handles replies to the tab 1 query. It follows the same checks as dayCallback but keeps no
     * day list.
     */
    private Listener strengthCallback = new Listener() {
        @Override
        public void onMessage(TelegramResponse telegramResponse) {
            functionHost.dismissProgress();
            String rc = ParserTelegram.parseReturnCode(StockItemHelper.readString(telegramResponse.content));

            // Only the reply to the latest request is accepted
            if (telegramResponse.resultCode == 0 && telegramResponse.errorCode == 0 && rc.equals("000") && telegramResponse.requestId == requestSeqNo) {

                if (debugEnabled) {
                    Log.d(logTag, "telegramData.content=" + StockItemHelper.readString(telegramResponse.content));
                }

                try {
                    strengthData = new JSONObject(StockItemHelper.readString(telegramResponse.content));
                } catch (JSONException e) {
                    e.printStackTrace();
                    strengthData = null;
                }
                uiHandler.sendEmptyMessage(0);
            }
            else {
                if (telegramResponse.requestId != requestSeqNo) {
                    return;
                }
                strengthData = null;
                ToastUtil.show(activity, telegramResponse.message);

                Message msg = uiHandler.obtainMessage();
                msg.what = 0;
                uiHandler.sendMessage(msg);
            }
        }

        @Override
        public void onDisconnect() {
            functionHost.dismissProgress();
            ToastUtil.show(activity, layoutProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));

            Message msg = uiHandler.obtainMessage();
            msg.what = 0;
            uiHandler.sendMessage(msg);
        }
    };

    /**
     * Only message 0 is handled. It renders the tab named by tabType at handling time, not the tab
     * of the reply that posted it.
     */
    private Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                case 0:
                    try {
                        if (tabType == 0) {
                            // getString("rc") throws if the key is missing. That throw is caught
                            // below, which shows the content layout rather than the no-data view.
                            if (dayData == null || !dayData.has("root") || !dayData.getJSONObject("root").getString("rc").equals("000")) {
                                contentLayout.setVisibility(View.GONE);
                                noDataView.setVisibility(View.VISIBLE);
                                return true;
                            } else {
                                contentLayout.setVisibility(View.VISIBLE);
                                noDataView.setVisibility(View.GONE);
                            }

                            trendLayout.setVisibility(View.VISIBLE);
                            strengthLayout.setVisibility(View.GONE);

                            // Guards the index before reading it: dayIndex -1, an index past the
                            // list end, or an entry that is not 8 characters all fall to the
                            // "--/--/--" branch.
                            if (dayList != null && dayList.length > dayIndex && dayIndex >= 0 && !TextUtils.isEmpty(dayList[dayIndex]) && dayList[dayIndex].length() == 8) {
                                String currentdate = dayList[dayIndex].substring(0, 4) + "/" + dayList[dayIndex].substring(4, 6) + "/" + dayList[dayIndex].substring(6, 8);
                                dayTrendDate.setText(currentdate);
                                // A dimmed arrow (alpha 0.2) marks an end of the list. With 3
                                // days, index 0 dims only the left arrow, index 2 dims only the
                                // right arrow, and index 1 dims neither.
                                if (dayList.length == 1) {
                                    arrowLeft.setAlpha(0.2f);
                                    arrowRight.setAlpha(0.2f);
                                } else if (dayIndex == 0) {
                                    arrowLeft.setAlpha(0.2f);
                                    arrowRight.setAlpha(1.0f);
                                } else if (dayIndex == dayList.length - 1) {
                                    arrowLeft.setAlpha(1.0f);
                                    arrowRight.setAlpha(0.2f);
                                } else {
                                    arrowLeft.setAlpha(1.0f);
                                    arrowRight.setAlpha(1.0f);
                                }
                            } else {
                                dayTrendDate.setText("--/--/--");
                                arrowLeft.setAlpha(0.2f);
                                arrowRight.setAlpha(0.2f);
                            }

                            // These two values are shown as they arrive, with "--/--/--" when the
                            // key is missing.
                            weekTrendDate.setText(dayData.getJSONObject("root").optString("yw", "--/--/--"));
                            monthTrendDate.setText(dayData.getJSONObject("root").optString("ym", "--/--/--"));

                            // All three adapters get the same reply object; each one picks its own
                            // array from it in setData.
                            dayAdapter.setData(dayData);
                            dayAdapter.notifyDataSetChanged();
                            weekAdapter.setData(dayData);
                            weekAdapter.notifyDataSetChanged();
                            monthAdapter.setData(dayData);
                            monthAdapter.notifyDataSetChanged();

                        } else if (tabType == 1) {
                            if (strengthData == null || !strengthData.has("root") || !strengthData.getJSONObject("root").getString("rc").equals("000")) {
                                contentLayout.setVisibility(View.GONE);
                                noDataView.setVisibility(View.VISIBLE);
                                return true;
                            } else {
                                contentLayout.setVisibility(View.VISIBLE);
                                noDataView.setVisibility(View.GONE);
                            }

                            trendLayout.setVisibility(View.GONE);
                            strengthLayout.setVisibility(View.VISIBLE);

                            // The date text is shown as received, with "--/--/--" when the key is
                            // missing.
                            strengthDate.setText(strengthData.getJSONObject("root").optString("date", "--/--/--"));
                            strengthAdapter.setData(strengthData);
                            strengthAdapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        // On a JSON error the content layout stays visible, with whatever views
                        // were updated before the throw.
                        e.printStackTrace();
                        contentLayout.setVisibility(View.VISIBLE);
                        noDataView.setVisibility(View.GONE);
                    }
                    return true;
            }
            return false;
        }
    });

    /**
     * Left empty so the system can rebuild the fragment; the stock code comes from the arguments
     * or the saved state in onCreate.
     */
    public ChipPaidFragment() {
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Same key that onCreate reads, so a rebuilt fragment queries the same stock.
        outState.putString("stkID", this.stkId);
    }

    /**
     * Drops both cached replies before asking for fresh data for the current tab.
     */
    @Override
    public void showLoading() {
        super.showLoading();

        dayData = null;
        strengthData = null;
        refreshData();
    }

    /**
     * Only records the new stock and clears cached data; no request is sent from here.
     */
    @Override
    public void showItem(STKItem item) {
        super.showItem(item);

        if (debugEnabled) {
            Log.d(logTag, "setSTKItem");
        }

        // A null code becomes "", so the equals call below never runs on null.
        if (item.code != null) {
            stkId = item.code;
        }
        else {
            stkId = "";
        }

        // A different stock invalidates the remembered day list
        if(lastStkCode != null && !stkId.equals(lastStkCode)){
            dayIndex = -1;
            dayList = null;
        }

        lastStkCode = stkId;
        // Cleared so data from the previous stock is never drawn for the new one.
        dayData = null;
        strengthData = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(savedInstanceState == null){
            // On first creation the arguments must be present; getArguments() returning null would
            // throw here.
            stkId = getArguments().getString("stkID", "");
        }
        else {
            stkId = savedInstanceState.getString("stkID");
        }

        // Restores the last tab the user picked, so the query sent later matches the highlighted
        // tab.
        tabType = getPrefIntLimited(logTag+"tabType", 0, 2);
    }

    /**
     * Builds and sizes every view in code; dp sizes go through DisplayUtil to pixels. Data arrives
     * later through refreshData and uiHandler.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        layoutProperties = AppConfigHelper.getMessages(activity);
        stringProperties = AppConfigHelper.getConfig(activity);

        rootView = inflater.inflate(LayoutRes.native_sp_new_chip_paid_layout, container, false);
        rootView.setBackgroundColor(0xFF111416);

        tabLayout = rootView.findViewById(ViewIds.tab_layout);
        tabLayout.getLayoutParams().height = DisplayUtil.dpToPx(activity, 30);

        scrollView = rootView.findViewById(ViewIds.scrollView);
        contentLayout = rootView.findViewById(ViewIds.content_layout);

        infoIcon = (ImageView) rootView.findViewById(ViewIds.info_icon);
        infoIcon.getLayoutParams().width = DisplayUtil.dpToPx(activity, 17);
        infoIcon.getLayoutParams().height = DisplayUtil.dpToPx(activity, 17);
        infoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens a local help page bundled under this file name.
                showLocalWebPage("aftermarket_chips_02.html");
            }
        });

        tabTrend = rootView.findViewById(ViewIds.tab_trend);
        tabTrend.getLayoutParams().width = DisplayUtil.dpToPx(activity, 110);
        tabTrend.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 13));
        tabTrend.setTextColor(colorNormal);
        // Highlights this tab, stores the choice and requests tab 0 data. The trend layout appears
        // only when uiHandler handles the reply.
        tabTrend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tabTrend.setBackgroundResource(DrawableRes.btn_system_setting_custom_v3_pressed);
                tabTrend.setTextColor(colorSelected);
                tabStrength.setTextColor(colorNormal);
                tabStrength.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                tabType = 0;
                setPrefInt(logTag+"tabType", tabType);
                refreshData();
            }
        });

        tabStrength = rootView.findViewById(ViewIds.tab_strength);
        tabStrength.getLayoutParams().width = DisplayUtil.dpToPx(activity, 110);
        tabStrength.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 13));
        tabStrength.setTextColor(colorNormal);
        // Same as the trend tab click, but it selects tab 1 and sends the "&query=2" request.
        tabStrength.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tabStrength.setBackgroundResource(DrawableRes.btn_system_setting_custom_v3_pressed);
                tabStrength.setTextColor(colorSelected);
                tabTrend.setTextColor(colorNormal);
                tabTrend.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                tabType = 1;
                setPrefInt(logTag+"tabType", tabType);
                refreshData();
            }
        });

        // Styles the tabs to match the restored tabType; any non-zero value highlights the
        // strength tab.
        if (tabType == 0) {
            tabTrend.setBackgroundResource(DrawableRes.btn_system_setting_custom_v3_pressed);
            tabTrend.setTextColor(colorSelected);
            tabStrength.setTextColor(colorNormal);
            tabStrength.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
        } else {
            tabStrength.setBackgroundResource(DrawableRes.btn_system_setting_custom_v3_pressed);
            tabStrength.setTextColor(colorSelected);
            tabTrend.setTextColor(colorNormal);
            tabTrend.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
        }

        tabRank = rootView.findViewById(ViewIds.tab_rank);
        tabRank.getLayoutParams().height = DisplayUtil.dpToPx(activity, 30);
        tabRank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the detail view with the default settings built in openDetailView.
                openDetailView();
            }
        });

        trendLayout = rootView.findViewById(ViewIds.trend_layout);

        dayTrendTitle = (TextView) rootView.findViewById(ViewIds.day_trend_title);
        dayTrendTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 13));
        dayTrendDate = (TextView) rootView.findViewById(ViewIds.day_trend_date);
        dayTrendDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 13));

        ImageView arrowLeftHint = (ImageView) rootView.findViewById(ViewIds.arrow_left_hint);
        // A 7dp red dot drawn next to the left arrow, placed by a 26dp left margin and a 2dp top
        // margin.
        arrowLeftHint.setImageDrawable(DrawableFactory.createRoundedBackground(1, DisplayUtil.dpToPxInt(activity, 2), 0xFFFF0000));
        arrowLeftHint.getLayoutParams().width = DisplayUtil.dpToPxInt(activity, 7);
        arrowLeftHint.getLayoutParams().height = DisplayUtil.dpToPxInt(activity, 7);
        RelativeLayout.LayoutParams hintParams = (RelativeLayout.LayoutParams) arrowLeftHint.getLayoutParams();
        hintParams.setMargins(DisplayUtil.dpToPxInt(activity, 26), DisplayUtil.dpToPxInt(activity, 2), 0, 0);

        EncryptedPreferences prefs = new EncryptedPreferences(activity);
        prefs.initDefault();
        // The hint preference defaults to true, so the dot shows until the left arrow clears it.
        if (prefs.getBoolean3(PrefKeys.CHIP_ARROW_HINT, true)) {
            arrowLeftHint.setVisibility(View.VISIBLE);
        } else {
            arrowLeftHint.setVisibility(View.GONE);
        }

        arrowLeft = (Button) rootView.findViewById(ViewIds.arrow_left);
        arrowLeft.getLayoutParams().width = DisplayUtil.dpToPxInt(activity, 40);
        arrowLeft.getLayoutParams().height = DisplayUtil.dpToPxInt(activity, 21);
        Drawable leftBtn = activity.getResources().getDrawable(DrawableRes.bk_icon_arrow_left_solid_20_n2);
        // setCompoundDrawables uses the drawable's own bounds, so they are set to 21dp here. This
        // left-arrow image is placed on the button's right side.
        leftBtn.setBounds(0, 0, DisplayUtil.dpToPxInt(activity, 21), DisplayUtil.dpToPxInt(activity, 21));
        arrowLeft.setCompoundDrawables(null, null, leftBtn, null);
        arrowLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The hint is shown until the left arrow is used once
                if (prefs.getBoolean3(PrefKeys.CHIP_ARROW_HINT, true)) {
                    prefs.putBoolean(PrefKeys.CHIP_ARROW_HINT, false);
                    arrowLeftHint.setVisibility(View.GONE);
                }

                // Moves one day toward index 0 and stops there; a null list resets the index to
                // -1. The clamp handles an index left past the end of a shorter list. With 5 days
                // and index 4 the index becomes 3, and refreshData asks for "&start=" +
                // dayList[3].
                if (dayList == null) {
                    dayIndex = -1;
                } else if(dayIndex > 0) {
                    dayIndex--;
                }
                if (dayList != null && dayIndex >= dayList.length) {
                    dayIndex = dayList.length - 1;
                }
                refreshData();
            }
        });

        arrowRight = (Button) rootView.findViewById(ViewIds.arrow_right);
        arrowRight.getLayoutParams().width = DisplayUtil.dpToPxInt(activity, 40);
        arrowRight.getLayoutParams().height = DisplayUtil.dpToPxInt(activity, 21);
        Drawable rightBtn = activity.getResources().getDrawable(DrawableRes.bk_icon_arrow_right_solid_20_n2);
        rightBtn.setBounds(0, 0, DisplayUtil.dpToPxInt(activity, 21), DisplayUtil.dpToPxInt(activity, 21));
        // The right-arrow image is placed on the button's left side, mirroring the left arrow.
        arrowRight.setCompoundDrawables(rightBtn, null, null, null);
        arrowRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Moves one day toward the last entry and stops there; an index already past the
                // end is pulled back to the last entry.
                if (dayList == null) {
                    dayIndex = -1;
                } else if(dayIndex < dayList.length - 1) {
                    dayIndex++;
                }else{
                    dayIndex = dayList.length - 1;
                }

                // Redraws the date and arrows at once from the current dayData, then asks for the
                // newly chosen day.
                uiHandler.sendEmptyMessage(0);
                refreshData();
            }
        });

        dayRecycler = (RecyclerView) rootView.findViewById(ViewIds.day_list);
        // Each grid shows three bars per row.
        dayRecycler.setLayoutManager(new GridLayoutManager(activity, 3));
        // Type 0 reads "item1" and also marks the reply's date within the day list; types 1 and 2
        // read "item2" and "item3".
        dayAdapter = new TrendAdapter(0);
        // dayData is set here only when the view is rebuilt while a reply is still held.
        if (dayData != null) {
            dayAdapter.setData(dayData);
        }
        dayRecycler.setAdapter(dayAdapter);
        dayRecycler.addItemDecoration(new SpacingDecoration());

        weekTrendTitle = (TextView) rootView.findViewById(ViewIds.week_trend_title);
        weekTrendTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 13));
        weekTrendDate = (TextView) rootView.findViewById(ViewIds.week_trend_date);
        weekTrendDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 13));
        weekRecycler = (RecyclerView) rootView.findViewById(ViewIds.week_list);
        weekRecycler.setLayoutManager(new GridLayoutManager(activity, 3));
        weekAdapter = new TrendAdapter(1);
        if (dayData != null) {
            weekAdapter.setData(dayData);
        }
        weekRecycler.setAdapter(weekAdapter);
        weekRecycler.addItemDecoration(new SpacingDecoration());

        monthTrendTitle = (TextView) rootView.findViewById(ViewIds.month_trend_title);
        monthTrendTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 13));
        monthTrendDate = (TextView) rootView.findViewById(ViewIds.month_trend_date);
        monthTrendDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 13));
        monthRecycler = (RecyclerView) rootView.findViewById(ViewIds.month_list);
        monthRecycler.setLayoutManager(new GridLayoutManager(activity, 3));
        monthAdapter = new TrendAdapter(2);
        if (dayData != null) {
            monthAdapter.setData(dayData);
        }
        monthRecycler.setAdapter(monthAdapter);
        monthRecycler.addItemDecoration(new SpacingDecoration());

        // The layout for tab 1, shown only while the strength tab is rendered.
        strengthLayout = rootView.findViewById(ViewIds.strength_layout);

        strengthTitle = (TextView) rootView.findViewById(ViewIds.strength_title);
        strengthTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 13));
        strengthDate = (TextView) rootView.findViewById(ViewIds.strength_date);
        strengthDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 13));
        strengthRecycler = (RecyclerView) rootView.findViewById(ViewIds.strength_list);
        strengthRecycler.setLayoutManager(new GridLayoutManager(activity, 3));
        // Fills the tab 1 grid from the reply's "item" array.
        strengthAdapter = new StrengthAdapter();
        if (strengthData != null) {
            strengthAdapter.setData(strengthData);
        }
        strengthRecycler.setAdapter(strengthAdapter);
        strengthRecycler.addItemDecoration(new SpacingDecoration());

        // noDataView belongs to the base page; uiHandler swaps it with contentLayout.
        noDataView = rootView.findViewById(ViewIds.no_data_text);
        noDataView.setText(layoutProperties.getProperty("LISTVIEW_NO_DATA"));
        noDataView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 16));

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops pending render messages so none touch views of a destroyed layout.
        uiHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Does nothing when the "S" connection is down, so no progress dismissal or toast happens in
     * that case.
     */
    protected void refreshData() {
        if (NetworkManager.getInstance().isConnected("S")) {

            String sendContent;
            if (tabType == 0) {
                // A chosen day adds "&start=" with that list entry, e.g. index 2 sends dayList[2].
                // Without a chosen day the server picks the date, and its reply supplies the day
                // list.
                if(dayIndex != -1 && dayList != null && dayList.length > dayIndex) {
                    try {
                        sendContent = QueryBuilder.getInstance().concatPair("SpCMChipTrend", stkId) + "&query=1" + "&start=" + dayList[dayIndex];
                    } catch (Exception e) {
                        sendContent = QueryBuilder.getInstance().concatPair("SpCMChipTrend", stkId) + "&query=1";
                    }
                } else {
                    sendContent = QueryBuilder.getInstance().concatPair("SpCMChipTrend", stkId) + "&query=1";
                }
                // Storing the new number makes replies to any earlier request fail the requestId
                // check in both listeners.
                requestSeqNo = PublishTelegram.getInstance().sendStockQuery("S", sendContent, dayCallback);

                // A negative sequence number means the request was not sent
                if (requestSeqNo < 0) {
                    // The failure toast shows the negative number itself, and the progress
                    // indicator is hidden because no reply will come.
                    ToastUtil.show(activity, String.valueOf(requestSeqNo));
                    this.functionHost.dismissProgress();
                }
            } else if (tabType == 1) {
                sendContent = QueryBuilder.getInstance().concatPair("SpCMChipTrend", stkId) + "&query=2";
                requestSeqNo = PublishTelegram.getInstance().sendStockQuery("S", sendContent, strengthCallback);

                if (requestSeqNo < 0) {
                    ToastUtil.show(activity, String.valueOf(requestSeqNo));
                    this.functionHost.dismissProgress();
                }
            }else{
                // Reached only when tabType is neither 0 nor 1.
                ToastUtil.show(activity, "電文發送參數異常(籌碼總覽)");
            }
        }
    }

    /**
     * Builds the event bundle for the detail page, with its settings nested under "Config". It
     * passes the current day list and index, the default name and subType 0. stockItem comes from
     * the base page.
     */
    public void openDetailView() {
        Bundle bundle1 = new Bundle();
        bundle1.putString("FunctionType", "EventManager");
        bundle1.putString("FunctionEvent", "NativeAfterDetailView");

        Bundle bundle2 = new Bundle();
        bundle2.putBoolean("Composite", true);
        bundle2.putString("idcode", stockItem.code);
        bundle2.putString("type", "Stockinfo_financial_cm_chip_trend");
        bundle2.putString("mainName", "外資");
        bundle2.putStringArray("dateList", dayList);
        bundle2.putInt("dateIndex", dayIndex);
        bundle2.putInt("subType", 0);
        bundle1.putBundle("Config",bundle2);

        functionHost.loadState(bundle1);
    }

    /**
     * Binds one JSON array from a tab 0 reply to RankBarView rows. Which array it uses depends on
     * the type fixed in the constructor.
     */
    private class TrendAdapter extends RecyclerView.Adapter<RankViewHolder> {
        private int trendType;
        private JSONObject rootData;
        private JSONArray itemArray;
        /**
         * Position of the reply's "date" within its "daylist", or -1 when not found; handed to
         * every bar through setIndex.
         */
        private int selectedIndex = -1;

        public TrendAdapter(int type) {
            this.trendType = type;
        }

        @Override
        public RankViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RankBarView content = new RankBarView(activity);
            // Every bar is 135dp tall and spans the full cell width.
            content.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(activity, 135)));
            return new RankViewHolder(content);
        }

        @Override
        public void onBindViewHolder(RankViewHolder holder, final int position) {
            try {
                // Rows past the array end are blanked and lose their click listener, because a
                // recycled holder could otherwise keep an older row's data and action.
                if (itemArray != null && itemArray.length() > position) {
                    holder.content.setData(itemArray.getJSONObject(position));
                    holder.content.setType(trendType);
                    holder.content.setIndex(selectedIndex);

                    // The listener captures this bind's position. The array is checked again when
                    // clicked, because setData may have replaced it since.
                    holder.content.setOnRankClickListener(new RankBarView.OnRankClickListener() {
                        @Override
                        public void onRankClick() {
                            try {
                                if (itemArray != null && itemArray.length() > position) {

                                    // Only rows with a non-empty "c" open the detail page; other
                                    // rows ignore taps.
                                    if (!itemArray.getJSONObject(position).optString("c", "").equals("")) {
                                        Bundle bundle1 = new Bundle();
                                        bundle1.putString("FunctionType", "EventManager");
                                        bundle1.putString("FunctionEvent", "NativeAfterDetailView");

                                        Bundle bundle2 = new Bundle();
                                        bundle2.putBoolean("Composite", true);
                                        bundle2.putString("idcode", stockItem.code);
                                        bundle2.putString("type", "Stockinfo_financial_cm_chip_trend");
                                        bundle2.putString("mainName", itemArray.getJSONObject(position).optString("a", "外資"));
                                        bundle2.putStringArray("dateList", dayList);
                                        bundle2.putInt("dateIndex", dayIndex);

                                        // A negative value opens the sell side
                                        String tempValue = itemArray.getJSONObject(position).optString("b", "-");
                                        // Only a value starting with "-", other than the
                                        // placeholders "-" and "--", selects subType 1. "-12"
                                        // gives 1, while "12", "-" and "--" give 0.
                                        if (tempValue.equals("-") || tempValue.equals("--") || !tempValue.startsWith("-")) {
                                            bundle2.putInt("subType", 0);
                                        } else {
                                            bundle2.putInt("subType", 1);
                                        }

                                        // Turns "c" into a zero-based position: "3" gives 2. A
                                        // non-numeric "c" throws, and the catch below opens the
                                        // default detail view instead.
                                        bundle2.putInt("FirstPos", Integer.parseInt(itemArray.getJSONObject(position).optString("c", "1"))-1);

                                        bundle1.putBundle("Config", bundle2);

                                        functionHost.loadState(bundle1);
                                    }
                                }
                            } catch (Exception e) {
                                openDetailView();
                            }
                        }
                    });

                } else {
                    holder.content.setData(null);
                    holder.content.setType(-1);
                    holder.content.setIndex(-1);

                    holder.content.setOnRankClickListener(null);
                }
            } catch (JSONException e) {
                holder.content.setData(null);
                holder.content.setType(-1);
                holder.content.setIndex(-1);
                holder.content.setOnRankClickListener(null);
            }
        }

        @Override
        public int getItemCount() {
            try {
                // No array means no rows, e.g. before the first reply or when the key is missing.
                if (itemArray == null || trendType == -1) {
                    return 0;
                } else {
                    return itemArray.length();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }

        /**
         * Resets selectedIndex on every call. For type 0 it searches the reply's own "daylist",
         * not the static dayList, for "date" with its slashes removed; "AAAA/BB/CC" matches the
         * entry "AAAABBCC".
         */
        public void setData(JSONObject data) {
            this.rootData = data;
            try {
                if (data != null) {
                    selectedIndex = -1;

                    if (trendType == 0) {
                        // optJSONArray gives null for a missing or non-array key, which leaves the
                        // grid empty.
                        itemArray = rootData.getJSONObject("root").optJSONArray("item1");

                        // Position of the data date within the day list
                        String temp = rootData.getJSONObject("root").optString("date").replace("/", "");
                        String[] dateArray = rootData.getJSONObject("root").optString("daylist", "").split(",");
                        for (int j = 0; j < dateArray.length; j++) {
                            if (dateArray[j].equals(temp)) {
                                selectedIndex = j;
                                break;
                            }
                        }

                    } else if (trendType == 1) {
                        itemArray = rootData.getJSONObject("root").optJSONArray("item2");
                    } else if (trendType == 2) {
                        itemArray = rootData.getJSONObject("root").optJSONArray("item3");
                    } else {
                        // Any other type shows no rows.
                        itemArray = null;
                    }
                } else {
                    itemArray = null;
                    selectedIndex = -1;
                }
            } catch (JSONException e) {
                itemArray = null;
                selectedIndex = -1;
            }
        }
    }

    /**
     * The cast holds because onCreateViewHolder always creates a RankBarView.
     */
    private class RankViewHolder extends RecyclerView.ViewHolder {
        RankBarView content;

        public RankViewHolder(View itemView) {
            super(itemView);
            content = (RankBarView) itemView;
        }
    }

    /**
     * Binds the "item" array of a tab 1 reply to QuoteBarView rows. It has no type and no selected
     * index.
     */
    private class StrengthAdapter extends RecyclerView.Adapter<StrengthViewHolder> {
        private JSONObject rootData;
        private JSONArray itemArray;

        @Override
        public StrengthViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            QuoteBarView content = new QuoteBarView(activity);
            // Strength bars are 100dp tall.
            content.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(activity, 100)));
            return new StrengthViewHolder(content);
        }

        @Override
        public void onBindViewHolder(StrengthViewHolder holder, int position) {
            try {
                // Rows past the array end are cleared so recycled holders show nothing stale.
                if (itemArray != null && itemArray.length() > position) {
                    holder.content.setData(itemArray.getJSONObject(position));
                } else {
                    holder.content.setData(null);
                }
            } catch (JSONException e) {
                holder.content.setData(null);
            }
        }

        @Override
        public int getItemCount() {
            try {
                if (itemArray == null) {
                    return 0;
                } else {
                    return itemArray.length();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }

        /**
         * A null reply, or one without "root", leaves the grid empty.
         */
        public void setData(JSONObject data) {
            this.rootData = data;
            try {
                if (data != null) {
                    itemArray = rootData.getJSONObject("root").optJSONArray("item");
                } else {
                    itemArray = null;
                }
            } catch (JSONException e) {
                itemArray = null;
            }
        }
    }

    private class StrengthViewHolder extends RecyclerView.ViewHolder {
        QuoteBarView content;

        public StrengthViewHolder(View itemView) {
            super(itemView);
            // The cast holds because onCreateViewHolder always creates a QuoteBarView.
            content = (QuoteBarView) itemView;
        }
    }

    /**
     * Spaces grid cells and draws over them. Each of the four grids adds its own instance.
     */
    private class SpacingDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Adds 4dp on each side of every cell and 8dp below it, with nothing above.
            outRect.set(DisplayUtil.dpToPxInt(activity, 4),
                    0,
                    DisplayUtil.dpToPxInt(activity, 4),
                    DisplayUtil.dpToPxInt(activity, 8));
        }

        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDrawOver(c, parent, state);

            // The canvas is saved and restored so the clip set below does not reach later drawing.
            c.save();
            final int top;
            final int bottom;
            // When the list clips to its padding, the overlay is kept inside the padded area as
            // well.
            if (parent.getClipToPadding()) {
                top = parent.getPaddingTop();
                bottom = parent.getHeight() - parent.getPaddingBottom();
                c.clipRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), bottom);
            } else {
                top = 0;
                bottom = parent.getHeight();
            }

            final int childCount = parent.getChildCount();
            final Rect bounds = new Rect();
            // Transparent divider drawn at the right edge of each child
            final Drawable mDivider = new ColorDrawable(0);
            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                parent.getLayoutManager().getDecoratedBoundsWithMargins(child, bounds);
                // translationX is added so the drawn edge follows a child that is moving in an
                // animation.
                final int right = bounds.right + Math.round(child.getTranslationX());
                final int left = right - mDivider.getIntrinsicWidth();
                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(c);
            }

            c.restore();
        }
    }
}
