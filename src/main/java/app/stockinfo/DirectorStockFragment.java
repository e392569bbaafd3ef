/*
 * Fetches the SpNewPHold data for the current stock and shows it as four summary totals (holdings,
 * share of capital, pledged total, pledge ratio) above a list of people, each row with a name, a
 * title and three figures. Requests go out through PublishTelegram on one of two paths chosen by
 * CommonInfo.isVip(): onStockChanged with rawHoldCallback, or requestHoldDataDecoded with
 * decodedHoldCallback, which decodes the raw bytes as UTF-8 first. Both callbacks store the parsed
 * result in the shared holdData field and post message 0 to uiHandler, which does all view
 * updates. The buy button and the subject popup re-render from holdData through that same message,
 * and the sell button does so when data is cached. The header popup picks which comma-separated
 * column set from STOCK_DIRECTOR_GET_STOCK labels the three columns, stores that choice as a
 * preference and refetches.
 */
package app.stockinfo;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import app.net.AppLog;
import app.net.Listener;
import app.net.TelegramResponse;
import app.telegram.QueryBuilder;

import com.drateto.function.DrawableRes;
import com.drateto.function.LayoutRes;
import com.drateto.function.ViewIds;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.nativeafter.NativeSpNewPHold;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.StockItemHelper;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.DratetoButton;

public class DirectorStockFragment extends NativeStockPage {
    /**
     * Used both as the log tag and as the prefix of the preference key that stores the selected
     * header set.
     */
    private static String LogTag = "NativeDirectorsGetStock";
    private static boolean DEBUG;
    private View rootView;

    /**
     * Stock code sent in every SpNewPHold request; onCreate sets it from the arguments or the
     * saved state, and showItem replaces it, using "" when the item has no code.
     */
    private String stockId;
    /**
     * Header sets read from STOCK_DIRECTOR_GET_STOCK and split on ";"; each entry is split on ","
     * and its first three fields label q1Text, q2Text and q3Text, so every entry needs at least
     * three fields.
     */
    private String[] tabItems;

    /**
     * Column header cells of the list; their text follows tabItems[selectedTab], and q3Text also
     * carries the arrow showing whether tabPopup is open.
     */
    private TextView q1Text;
    private TextView q3Text;
    private TextView q2Text;
    private TextView subjectLabel;
    /**
     * Tappable text showing subjectItems[selectedSubjectIndex]; tapping it opens subjectPopup.
     */
    private TextView subjectSelector;
    /**
     * The four summary cells; uiHandler fills each with a dim label part and a highlighted value
     * part.
     */
    private TextView summaryLabel1;
    private TextView summaryLabel2;
    private TextView summaryLabel3;
    private TextView summaryLabel4;

    /**
     * Buy and sell toggles; the click handlers give one the pressed look and the other the
     * released look, and isBuyMode records which was tapped last.
     */
    private DratetoButton buyButton;
    private DratetoButton sellButton;
    private ListView basedataListView;

    /**
     * Wraps the summary and the list; uiHandler shows it and hides noDataText when there is data,
     * and does the reverse when holdData is null.
     */
    private LinearLayout contentLayout;
    private LinearLayout quarterRow;

    private final int colorMuted = -6050126;   // 未選取顏色
    private final int colorHighlight = -1973791;  // 文字主色
    private final int colorSubtle = -8946047;  // 次要文字
    private final int colorDimText = -6050126; // 靜態標籤顏色

    /**
     * Last parsed response, shared by both callbacks, the handler, the buttons and the popups;
     * null means there is nothing to show, and it is set to null by showItem and by any failed
     * request.
     */
    private NativeSpNewPHold holdData;
    private HoldDataAdapter listAdapter;
    /**
     * Entries of STOCK_PROFIT_LOSS_ITEM split on ","; selectedSubjectIndex picks the one shown as
     * the selector text.
     */
    private String[] subjectItems;

    /**
     * Index into tabItems of the header set on screen; it also picks the row fields in
     * HoldDataAdapter, where 0 uses the nowGet/setStock fields and any other value uses the
     * Relationship fields.
     */
    private int selectedTab;
    /**
     * Passed together with fallbackTabValue to getPrefIntCapped when onCreate reads the stored
     * header choice.
     */
    private int defaultTabValue = 0;

    private int fallbackTabValue = 1;
    private int selectedSubjectIndex = 0;

    private int columnWidth = 0;
    /**
     * True after the buy button and false after the sell button; in the sell state, uiHandler puts
     * the q3Text arrow back.
     */
    private boolean isBuyMode = true;

    /**
     * Created in the constructor, so it runs on the looper of the thread that builds the fragment;
     * the callbacks post here instead of touching views themselves.
     */
    private Handler uiHandler;
    /**
     * Arrow drawables for the two popups; each gets explicit bounds in onCreateView because
     * setCompoundDrawables draws with whatever bounds the drawable already has.
     */
    private Drawable tabArrowOpen, tabArrowClose, selectorArrowOpen, selectorArrowClose;
    private ListPopupWindow subjectPopup;

    private ListPopupWindow tabPopup;
    /**
     * Callback for the onStockChanged path; it reads the reply as text from response.content.
     */
    private Listener rawHoldCallback;
    /**
     * Callback for the requestHoldDataDecoded path; it decodes response.rawData as UTF-8 before
     * checking and parsing it.
     */
    private Listener decodedHoldCallback;

    private final int stateNone = 0;
    private final int stateSelected = 1;

    /**
     * Builds the two network callbacks and uiHandler; none of them touches a view until uiHandler
     * handles a message, so they can exist before onCreateView builds the views.
     */
    public DirectorStockFragment() {
        this.rawHoldCallback = new Listener() {
            @Override
            public void onMessage(TelegramResponse response) {
                // Dismissed first so the progress indicator closes on every outcome, success or
                // failure.
                functionHost.dismissProgress();

                // Success needs zero result and error codes and "000" somewhere after the first
                // character of the content; indexOf gives -1 when it is absent and 0 when it
                // starts the content, and both fail this test.
                if (response.resultCode == 0 && response.errorCode == 0
                        && response.content.indexOf("000") > 0) {

                    if (DEBUG) Log.d(LogTag, "telegramData.content=" + response.content);

                    holdData = ParserTelegram.parseSpNewPHold(response.content);
                    // Posting here instead of updating views keeps all view work inside uiHandler;
                    // a non-null obj sends the handler to its full render path.
                    Message msg = uiHandler.obtainMessage();
                    msg.what = 0;
                    msg.obj = holdData;
                    uiHandler.sendMessage(msg);
                } else {
                    // Clearing holdData and posting with no obj sends the handler to its
                    // visibility-only branch, which then shows the no-data text.
                    holdData = null;
                    ToastUtil.show(activity, response.message);
                    Message msg = uiHandler.obtainMessage();
                    msg.what = 0;
                    uiHandler.sendMessage(msg);
                }
            }

            @Override
            public void onDisconnect() {
                functionHost.dismissProgress();
                // The timeout text comes from the messages config; holdData is left as it was, so
                // the handler's null-obj branch keeps showing any data from an earlier reply.
                ToastUtil.show(activity, layoutProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));

                Message msg = uiHandler.obtainMessage();
                msg.what = 0;
                uiHandler.sendMessage(msg);
            }
        };

        this.decodedHoldCallback = new Listener() {
            @Override
            public void onMessage(TelegramResponse response) {
                functionHost.dismissProgress();

                // The return code is parsed from the UTF-8 decoded bytes; success needs it to
                // equal "000" exactly, along with zero result and error codes.
                String resultCode = ParserTelegram.parseReturnCode(
                        StockItemHelper.decodeUtf8(response.rawData));

                if (response.resultCode == 0 && response.errorCode == 0
                        && resultCode.equals("000")) {

                    if (DEBUG) Log.d(LogTag, "telegramData.content=" + response.content);

                    // The bytes are decoded again for the parser; here response.content only
                    // appears in the debug log.
                    holdData = ParserTelegram.parseSpNewPHold(StockItemHelper.decodeUtf8(response.rawData));
                    Message msg = uiHandler.obtainMessage();
                    msg.what = 0;
                    msg.obj = holdData;
                    uiHandler.sendMessage(msg);
                } else {
                    // Same failure handling as rawHoldCallback: clear the data, show the server
                    // message as a toast and post with no obj.
                    holdData = null;
                    ToastUtil.show(activity, response.message);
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

        // Message 0 renders holdData, or only toggles visibility when obj is null; message 1 only
        // refreshes the list rows.
        this.uiHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        Object param = msg.obj;
                        // A non-null obj means a fresh result, or a re-render request from a
                        // button or a popup.
                        if (param != null) {
                            NativeSpNewPHold dataResult = (NativeSpNewPHold) param;


                            // The field decides here, not obj: if showItem cleared holdData after
                            // the message was posted, the no-data text is shown.
                            if (holdData == null) {
                                contentLayout.setVisibility(View.GONE);
                                noDataText.setVisibility(View.VISIBLE);
                                return true;
                            }

                            contentLayout.setVisibility(View.VISIBLE);
                            noDataText.setVisibility(View.GONE);

                            // Keeps the selector text in step with the subject popup, whose click
                            // posts this same message.
                            subjectSelector.setText(subjectItems[selectedSubjectIndex]);


                            if (holdData != null) {

                                // Each summary cell is drawn in colorHighlight, then a span
                                // recolours the label up to ": " with colorDimText. For "持股合計:
                                // 1200(張)" indexOf gives 4, so the four label characters turn dim
                                // while the colon and the value stay highlighted.
                                summaryLabel1.setTextColor(colorHighlight);
                                String text = "持股合計: " + holdData.TotalGet + "(張)";
                                SpannableString spannable = new SpannableString(text);
                                spannable.setSpan(new ForegroundColorSpan(colorDimText), 0, text.indexOf(": "), 0);

                                summaryLabel1.setText(spannable, TextView.BufferType.SPANNABLE);


                                summaryLabel2.setTextColor(colorHighlight);
                                String text2 = "佔總股本: " + holdData.TotalRate + "%";
                                SpannableString spannable2 = new SpannableString(text2);
                                spannable2.setSpan(new ForegroundColorSpan(colorDimText), 0, text2.indexOf(": "), 0);

                                summaryLabel2.setText(spannable2, TextView.BufferType.SPANNABLE);


                                summaryLabel3.setTextColor(colorHighlight);
                                // The pledged total and the pledge ratio follow the same
                                // label/value pattern, reading TotalSet and RateSet.
                                String text3 = "設質合計: " + holdData.TotalSet + "(張)";
                                SpannableString spannable3 = new SpannableString(text3);
                                spannable3.setSpan(new ForegroundColorSpan(colorDimText), 0, text3.indexOf(": "), 0);

                                summaryLabel3.setText(spannable3, TextView.BufferType.SPANNABLE);


                                summaryLabel4.setTextColor(colorHighlight);
                                String text4 = "設質比例: " + holdData.RateSet + "%";
                                SpannableString spannable4 = new SpannableString(text4);
                                spannable4.setSpan(new ForegroundColorSpan(colorDimText), 0, text4.indexOf(": "), 0);

                                summaryLabel4.setText(spannable4, TextView.BufferType.SPANNABLE);
                            }


                            // Only the sell state changes anything here: it puts the open arrow
                            // back on q3Text with 5 scaled units of padding.
                            if (isBuyMode) {
                                int subject = selectedSubjectIndex;
                            } else {
                                int subject = selectedSubjectIndex;
                                q3Text.setCompoundDrawables(null, null, tabArrowOpen, null);
                                int padding = (int) DisplayUtil.getScaledSize(activity, 5);
                                q3Text.setCompoundDrawablePadding(padding);
                            }


                            // The new data goes to the adapter first; notifyDataSetInvalidated
                            // then tells the list that its earlier data no longer holds.
                            listAdapter.setData(holdData);
                            listAdapter.notifyDataSetInvalidated();
                        } else {
                            // Reached after a failed or timed-out request: the content is shown
                            // only while cached data remains, otherwise the no-data text is shown.
                            contentLayout.setVisibility(holdData != null ? View.VISIBLE : View.GONE);
                            noDataText.setVisibility(holdData != null ? View.GONE : View.VISIBLE);
                        }
                        return true;
                    // Refreshes the existing rows from the adapter's current data without passing
                    // new data.
                    case 1:
                        listAdapter.notifyDataSetChanged();
                        return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A fresh fragment reads the stock code from its arguments, defaulting to ""; a recreated
        // one uses the value saved in onSaveInstanceState.
        if (savedInstanceState == null) {
            Bundle args = getArguments();
            stockId = args.getString("stkID", "");
        } else {
            stockId = savedInstanceState.getString("stkID");
        }

        // Restores the last header set chosen in the tab popup, which writes this same key through
        // setPrefInt.
        selectedTab = getPrefIntCapped(LogTag + "change_subject_percent", defaultTabValue, fallbackTabValue);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that onCreate can restore the stock after the fragment is recreated.
        outState.putString("stkID", stockId);
    }

    @Override
    public void showLoading() {
        // VIP users go through onStockChanged with the raw-text callback and everyone else through
        // the decoded path; either way the reply reaches uiHandler as message 0.
        super.showLoading();
        if (CommonInfo.isVip()) {
            onStockChanged();
        } else {
            requestHoldDataDecoded();

        }
    }

    /**
     * Sends a stock query of type "S" with the SpNewPHold/stock pair built by concatPair;
     * decodedHoldCallback receives the reply.
     */
    private void requestHoldDataDecoded() {
        String pair = QueryBuilder.getInstance().concatPair("SpNewPHold", stockId);
        int queryId = PublishTelegram.getInstance().sendStockQuery("S", pair, decodedHoldCallback);

        // The query id returned by sendStockQuery is handed to handleResultCode, the same as on
        // the onStockChanged path.
        handleResultCode(queryId);
    }

    /**
     * Switches to a new stock: the code is stored for the next request and holdData is cleared, so
     * any render that runs before the new reply arrives shows no data.
     */
    @Override
    public void showItem(STKItem item) {
        super.showItem(item);
        if (DEBUG) Log.d(LogTag, "setSTKItem");

        String newId = item.code;
        if (newId != null) {
            stockId = newId;
        } else {
            stockId = "";
        }
        holdData = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        AppLog.log("onCreateView, Fragment: " + this.getClass().getSimpleName() + " {" + compositeKey + "}");


        // Both property sets must be loaded before the config lookups below; layoutProperties also
        // supplies the timeout toast in the callbacks and the no-data text.
        layoutProperties = AppConfigHelper.getMessages(activity);

        stringProperties = AppConfigHelper.getConfig(activity);

        columnWidth = (int) (DisplayUtil.getScreenWidth(activity)) / 5;

        String[] parts;

        tabItems = stringProperties.getProperty("STOCK_DIRECTOR_GET_STOCK", "").split(";");

        rootView = inflater.inflate(LayoutRes.native_directors_get_stock, container, false);

        rootView.setBackgroundColor(-15657962);


        // Width left for three controls after a 30-unit scaled margin and 10 pixels of gaps. For
        // example, a 1080-pixel screen whose margin scales to 90 leaves 980, so itemWidth is 326
        // for the selector and for each button.
        int padding = (int) (DisplayUtil.getScreenWidth(activity) - DisplayUtil.getScaledSize(activity, 30) - (float) (2 * 5));
        int itemWidth = padding / 3;
        LinearLayout tabLayout = rootView.findViewById(ViewIds.tab_layout);
        // The tab strip stays hidden; only its height is set.
        tabLayout.setVisibility(View.GONE);
        LayoutParams layoutParams = tabLayout.getLayoutParams();
        layoutParams.height = (int) DisplayUtil.getScaledSize(activity, 30);


        subjectSelector = rootView.findViewById(ViewIds.spinner_item_text);
        subjectSelector.setBackgroundColor(-13880779);
        subjectSelector.setTextColor(colorHighlight);
        subjectSelector.getLayoutParams().width = itemWidth;
        // Opening the popup switches the arrow to the close drawable and changes the text colour;
        // the onDismiss handler below restores both.
        subjectSelector.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // show profit loss list
                subjectPopup.show();
                subjectSelector.setCompoundDrawables(null, null, selectorArrowClose, null);
                subjectSelector.setTextColor(-15954993);
            }
        });

        Resources res = getResources();
        // Bounds are set by hand because setCompoundDrawables uses the drawable's current bounds,
        // and a drawable with empty bounds would not be drawn.
        selectorArrowOpen = res.getDrawable(DrawableRes.stockinfo_btn_open);
        selectorArrowOpen.setBounds(0, 0,
                (int) DisplayUtil.getScaledSize(activity, 15), (int) DisplayUtil.getScaledSize(activity, 12));

        res = getResources();
        selectorArrowClose = res.getDrawable(DrawableRes.stockinfo_btn_close);
        selectorArrowClose.setBounds(0, 0,
                (int) DisplayUtil.getScaledSize(activity, 15), (int) DisplayUtil.getScaledSize(activity, 12));

        // Half the screen wide, modal and anchored to the selector, shifted right by 12 scaled
        // units.
        subjectPopup = new ListPopupWindow(activity);
        subjectPopup.setWidth((int) DisplayUtil.getScreenWidth(activity) / 2);
        subjectPopup.setModal(true);
        subjectPopup.setAnchorView(subjectSelector);
        subjectPopup.setHorizontalOffset((int) DisplayUtil.getScaledSize(activity, 12));

        // Split on ","; even an empty property gives one entry, so parts[0] exists for the initial
        // selector text.
        parts = stringProperties.getProperty("STOCK_PROFIT_LOSS_ITEM", "").split(",");

        subjectItems = parts;

        subjectSelector.setText(parts[selectedSubjectIndex]);
        subjectSelector.setCompoundDrawables(null, null, selectorArrowOpen, null);

        // The popup adapter starts with its own selectedIndex at 0, which matches the initial
        // value of selectedSubjectIndex.
        SubjectPopupAdapter adapter = new SubjectPopupAdapter(this.subjectItems, true);
        subjectPopup.setAdapter(adapter);
        subjectPopup.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                subjectSelector.setCompoundDrawables(null, null, selectorArrowOpen, null);
                subjectSelector.setTextColor(colorHighlight);
            }
        });

        quarterRow = rootView.findViewById(ViewIds.quarter_item);


        buyButton = rootView.findViewById(ViewIds.the_income);
        sellButton = rootView.findViewById(ViewIds.the_year);

        buyButton.setText("買超券商");
        buyButton.getLayoutParams().width = itemWidth;
        buyButton.setTextColor(colorHighlight);
        buyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
        // Marks buy as pressed and sell as released, resets the header cells to the first header
        // set, and re-renders the cached holdData through uiHandler; a null holdData makes the
        // handler show the no-data text.
        buyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                buyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
                buyButton.setTextColor(colorHighlight);

                sellButton.setTextColor(colorMuted);
                sellButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                selectedTab = 0;
                String[] headers = tabItems[0].split(",");
                q1Text.setText(headers[0]);
                q2Text.setText(headers[1]);
                q3Text.setText(headers[2]);
                isBuyMode = true;
                Message msg = uiHandler.obtainMessage();
                if (selectedTab == 0) {

                    msg.obj = holdData;
                    msg.what = 0;
                    uiHandler.sendMessage(msg);
                } else if (CommonInfo.isVip()) {
                    onStockChanged();
                } else {
                    requestHoldDataDecoded();
                }


                // A new adapter picks up selectedTab, now 0, so the header popup highlights its
                // first entry again.
                tabPopup.setAdapter(new TabPopupAdapter(tabItems, false));
            }
        });

        sellButton.setText("賣超券商");
        sellButton.setTextColor(colorMuted);
        sellButton.getLayoutParams().width = itemWidth;
        sellButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
        // Mirrors the buy button but sets isBuyMode to false; it reuses holdData when present, and
        // otherwise requests the data on the VIP or decoded path.
        sellButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                sellButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
                sellButton.setTextColor(colorHighlight);

                buyButton.setTextColor(colorMuted);
                buyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                selectedTab = 0;
                String[] headers = tabItems[0].split(",");
                q1Text.setText(headers[0]);
                q2Text.setText(headers[1]);
                q3Text.setText(headers[2]);
                isBuyMode = false;
                Message msg = uiHandler.obtainMessage();

                if (selectedTab == 0 && holdData != null) {

                    msg.obj = holdData;
                    msg.what = 0;
                    uiHandler.sendMessage(msg);
                } else if (CommonInfo.isVip()) {
                    onStockChanged();
                } else {
                    requestHoldDataDecoded();
                }


                tabPopup.setAdapter(new TabPopupAdapter(tabItems, false));
            }
        });

        // The four summary cells each take half the screen width, 14 scaled units of height and
        // 12-unit text; gravity 5 is Gravity.RIGHT.
        TextView label = rootView.findViewById(ViewIds.lab_item1);
        label.getLayoutParams().width = (int) (DisplayUtil.getScreenWidth(activity) / 2.0f);
        label.getLayoutParams().height = (int) DisplayUtil.getScaledSize(activity, 14);
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) DisplayUtil.getScaledSize(activity, 12));
        label.setGravity(5);
        summaryLabel1 = label;

        label = rootView.findViewById(ViewIds.lab_item2);
        label.getLayoutParams().width = (int) (DisplayUtil.getScreenWidth(activity) / 2.0f);
        label.getLayoutParams().height = (int) DisplayUtil.getScaledSize(activity, 14);
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) DisplayUtil.getScaledSize(activity, 12));
        label.setGravity(5);
        summaryLabel2 = label;

        label = rootView.findViewById(ViewIds.lab_item3);
        label.getLayoutParams().width = (int) (DisplayUtil.getScreenWidth(activity) / 2.0f);
        label.getLayoutParams().height = (int) DisplayUtil.getScaledSize(activity, 14);
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) DisplayUtil.getScaledSize(activity, 12));
        label.setGravity(5);
        summaryLabel3 = label;

        label = rootView.findViewById(ViewIds.lab_item4);
        label.getLayoutParams().width = (int) (DisplayUtil.getScreenWidth(activity) / 2.0f);
        label.getLayoutParams().height = (int) DisplayUtil.getScaledSize(activity, 14);
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) DisplayUtil.getScaledSize(activity, 12));
        label.setGravity(5);
        summaryLabel4 = label;

        LinearLayout listItemLayout = rootView.findViewById(ViewIds.list_item);
        listItemLayout.setBackgroundColor(-16184821);


        // Header cell above the name/title column; tabPopup is anchored to it.
        TextView subjectTextview = rootView.findViewById(ViewIds.item_subject);
        subjectTextview.getLayoutParams().height = (int) DisplayUtil.getScaledSize(activity, 18);
        subjectTextview.setTextColor(colorSubtle);
        subjectLabel = subjectTextview;

        // Header texts come from the stored choice, so selectedTab must be a valid index into
        // tabItems and that entry needs three fields.
        parts = tabItems[selectedTab].split(",");

        TextView q1 = rootView.findViewById(ViewIds.item_q1);
        q1.getLayoutParams().height = (int) DisplayUtil.getScaledSize(activity, 18);
        q1.setText(parts[0]);
        q1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) DisplayUtil.getScaledSize(activity, 12));
        q1.setTextColor(colorSubtle);
        q1.setBackgroundColor(-15195867);
        q1Text = q1;

        TextView q2 = rootView.findViewById(ViewIds.item_q2);
        q2.getLayoutParams().height = (int) DisplayUtil.getScaledSize(activity, 18);
        q2.setText(parts[1]);
        q2.setTextColor(colorSubtle);
        q2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) DisplayUtil.getScaledSize(activity, 12));
        q2.setBackgroundColor(-15195867);
        q2Text = q2;

        TextView q3Item = rootView.findViewById(ViewIds.item_q3);
        q3Item.getLayoutParams().height = (int) DisplayUtil.getScaledSize(activity, 18);
        q3Item.setText(parts[2]);
        q3Item.setTextColor(colorSubtle);
        q3Item.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) DisplayUtil.getScaledSize(activity, 12));
        q3Item.setBackgroundColor(-15195867);
        q3Text = q3Item;

        // Tapping the header row opens the header-set popup and turns the q3Text arrow to the
        // close drawable; onDismiss turns it back.
        quarterRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                tabPopup.show();
                q3Text.setCompoundDrawables(null, null, tabArrowClose, null);
            }
        });

        res = getResources();
        tabArrowOpen = res.getDrawable(DrawableRes.stockinfo_btn_open);
        tabArrowOpen.setBounds(0, 0,
                (int) DisplayUtil.getScaledSize(activity, 15), (int) DisplayUtil.getScaledSize(activity, 12));

        res = getResources();
        tabArrowClose = res.getDrawable(DrawableRes.stockinfo_btn_close);
        tabArrowClose.setBounds(0, 0,
                (int) DisplayUtil.getScaledSize(activity, 15), (int) DisplayUtil.getScaledSize(activity, 12));

        subjectLabel.setText("姓名(職稱)");
        // Needs tabArrowOpen, which is created just above.
        q3Text.setCompoundDrawables(null, null, tabArrowOpen, null);
        int padding2 = (int) DisplayUtil.getScaledSize(activity, 5);
        q3Text.setCompoundDrawablePadding(padding2);


        // 70% of the screen wide and offset right by 30% of the screen less 10 pixels from
        // subjectLabel; on a 1080-pixel screen that is 756 pixels wide at an offset of 314.
        tabPopup = new ListPopupWindow(activity);
        tabPopup.setWidth(7 * (int) DisplayUtil.getScreenWidth(activity) / 10);
        tabPopup.setModal(true);
        tabPopup.setAnchorView(subjectLabel);
        tabPopup.setHorizontalOffset(3 * (int) DisplayUtil.getScreenWidth(activity) / 10 - 10);

        TabPopupAdapter tabAdapter = new TabPopupAdapter(this.tabItems, false);
        tabPopup.setAdapter(tabAdapter);
        tabPopup.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                q3Text.setCompoundDrawables(null, null, tabArrowOpen, null);
            }
        });


        basedataListView = rootView.findViewById(ViewIds.basedata_listview);

        // Empty until uiHandler calls setData, so getCount returns 0 until the first reply
        // arrives.
        listAdapter = new HoldDataAdapter();
        basedataListView.setAdapter(listAdapter);

        contentLayout = rootView.findViewById(ViewIds.content_layout);

        // uiHandler toggles this view, so it has to be found here, before any reply arrives.
        noDataText = rootView.findViewById(ViewIds.no_data_text);
        noDataText.setText(layoutProperties.getProperty("LISTVIEW_NO_DATA"));
        noDataText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.getScaledSize(activity, 16));

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops pending messages so that none of them updates the views after those views are
        // destroyed.
        uiHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onStockChanged() {
        // Builds the SpNewPHold query with concatTwo and sends it with sendRdxGetQuery;
        // rawHoldCallback handles the reply.
        String query = QueryBuilder.getInstance().concatTwo("SpNewPHold", stockId);
        int queryId = PublishTelegram.getInstance().sendRdxGetQuery(query, rawHoldCallback);
        handleResultCode(queryId);
    }

    /**
     * Rows for the people in holdData: a name/title cell and three figures whose source fields
     * depend on selectedTab.
     */
    private class HoldDataAdapter extends BaseAdapter {
        private NativeSpNewPHold data;
        private final int textColor = colorHighlight;
        private final int bgColor = -15657962;
        private final int accentColor = -14142665;
        private int textSize;

        private HoldDataAdapter() {
        }

        /**
         * Also fixes the text size at 14 scaled units; getCount stays 0 until this call, so
         * getView never runs with a text size of 0.
         */
        public void setData(NativeSpNewPHold newData) {
            data = newData;
            textSize = (int) DisplayUtil.getScaledSize(activity, 14);
        }

        @Override
        public int getCount() {
            // Null data or a null items list counts as an empty list.
            if (data != null && data.items != null) {
                return data.items.size();
            }
            return 0;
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            HoldRowHolder rowHolder;

            // Inflates a new row and looks up its four cells once, caching them in a HoldRowHolder
            // tag; recycled rows reuse that tag.
            if (convertView == null) {
                rowHolder = new HoldRowHolder();
                convertView = activity.getLayoutInflater().inflate(LayoutRes.native_directors_get_stock_item,
                        parent, false);
                rowHolder.subjectText = convertView.findViewById(ViewIds.item_subject);
                rowHolder.q1Value = convertView.findViewById(ViewIds.item_q1);
                rowHolder.q2Value = convertView.findViewById(ViewIds.item_q2);
                rowHolder.q3Value = convertView.findViewById(ViewIds.item_q3);
                convertView.setTag(rowHolder);
            } else {
                rowHolder = (HoldRowHolder) convertView.getTag();
            }

            // The name in light text, then the title in parentheses on a second line in a greyer
            // colour, rendered with Html.fromHtml.
            String html = "<font color=#E1E1E1>" + data.items.get(position).name + "</font>" +
                    "<br>" +
                    "<font color=#A3AEB2>" +
                    "(" + data.items.get(position).title + ")" +
                    "</font>";

            rowHolder.subjectText.setText(Html.fromHtml(html));

            rowHolder.subjectText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            // Header set 0 shows the nowGetNumber, setStockNumber and setStockRate fields, and any
            // other set shows the three Relationship fields; a missing row shows "--" in all three
            // cells.
            if (selectedTab == 0) {
                if (data == null || data.items == null || data.items.get(position) == null) {
                    rowHolder.q1Value.setText("--");
                    rowHolder.q2Value.setText("--");
                    rowHolder.q3Value.setText("--");
                } else {

                    // setColoredValue gets a fifth of the screen width and the highlight colour
                    // along with the value.
                    DisplayUtil.setColoredValue(rowHolder.q1Value, data.items.get(position).nowGetNumber, (int) DisplayUtil.getScreenWidth(activity) / 5, textSize, colorHighlight);

                    DisplayUtil.setColoredValue(rowHolder.q2Value, data.items.get(position).setStockNumber, (int) DisplayUtil.getScreenWidth(activity) / 5, textSize, colorHighlight);

                    DisplayUtil.setColoredValue(rowHolder.q3Value, data.items.get(position).setStockRate, (int) DisplayUtil.getScreenWidth(activity) / 5, textSize, colorHighlight);


                }
            } else {
                if (data == null || data.items == null || data.items.get(position) == null) {
                    rowHolder.q1Value.setText("--");
                    rowHolder.q2Value.setText("--");
                    rowHolder.q3Value.setText("--");
                } else {

                    rowHolder.q1Value.setText(data.items.get(position).RelationshipGetNumber);
                    rowHolder.q2Value.setText(data.items.get(position).RelationshipSetNumber);
                    rowHolder.q3Value.setText(data.items.get(position).RelationshipSetRate);

                    DisplayUtil.setColoredValue(rowHolder.q1Value, data.items.get(position).RelationshipGetNumber, (int) DisplayUtil.getScreenWidth(activity) / 5, textSize, colorHighlight);

                    DisplayUtil.setColoredValue(rowHolder.q2Value, data.items.get(position).RelationshipSetNumber, (int) DisplayUtil.getScreenWidth(activity) / 5, textSize, colorHighlight);

                    DisplayUtil.setColoredValue(rowHolder.q3Value, data.items.get(position).RelationshipSetRate, (int) DisplayUtil.getScreenWidth(activity) / 5, textSize, colorHighlight);


                }
            }

            rowHolder.subjectText.invalidate();
            rowHolder.q1Value.invalidate();
            rowHolder.q2Value.invalidate();
            rowHolder.q3Value.invalidate();

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HoldRowHolder holder = (HoldRowHolder) v.getTag();
                }
            });
            return convertView;
        }
    }


    /**
     * Lists the header sets from tabItems; choosing a different one switches the column labels,
     * stores the choice and requests the data again.
     */
    private class TabPopupAdapter extends BaseAdapter {
        String[] items;
        int selectedIndex;
        String prefix = "";
        boolean useTabStyle;

        public TabPopupAdapter(String[] items, boolean useTabStyle) {
            this.items = items;
            this.useTabStyle = useTabStyle;
            // Captured when the adapter is built, which is why the buttons build a new adapter
            // after resetting selectedTab, keeping the highlight current.
            this.selectedIndex = selectedTab;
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

        @SuppressWarnings("deprecation")
        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {

            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(LayoutRes.listpopup_itemtab, parent, false);
            }

            TextView itemText = convertView.findViewById(ViewIds.lab_item1);
            itemText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) DisplayUtil.getScaledSize(activity, 12));


            // Each entry is split on ","; the first three fields fill three cells, and a fourth
            // field, when present, fills the fourth cell.
            String[] tabs1 = items[position].split(",");

            itemText.setText(prefix + tabs1[0]);

            itemText = convertView.findViewById(ViewIds.lab_item2);
            itemText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) DisplayUtil.getScaledSize(activity, 12));
            itemText.setText(prefix + tabs1[1]);

            itemText = convertView.findViewById(ViewIds.lab_item3);
            itemText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) DisplayUtil.getScaledSize(activity, 12));
            itemText.setText(prefix + tabs1[2]);

            itemText = convertView.findViewById(ViewIds.lab_item4);
            itemText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) DisplayUtil.getScaledSize(activity, 12));

            // Each branch sets the widths, the third cell's gravity and the fourth cell's
            // visibility, since a recycled row may come from the other layout. Four fields give
            // four cells of 7/45 of the screen (168 px on 1080) with the third centred; three
            // fields give 7/35, 7/35 and 7/32 (216, 216 and 236 px) with the third right-aligned
            // and the fourth hidden.
            if (tabs1.length > 3) {
                itemText.setText(prefix + tabs1[3]);

                itemText = convertView.findViewById(ViewIds.lab_item1);
                itemText.getLayoutParams().width = (int) (DisplayUtil.getScreenWidth(activity) * 7.0f / 45.0f);
                itemText = convertView.findViewById(ViewIds.lab_item2);
                itemText.getLayoutParams().width = (int) (DisplayUtil.getScreenWidth(activity) * 7.0f / 45.0f);
                itemText = convertView.findViewById(ViewIds.lab_item3);
                itemText.getLayoutParams().width = (int) (DisplayUtil.getScreenWidth(activity) * 7.0f / 45.0f);
                itemText.setGravity(Gravity.CENTER);
                itemText = convertView.findViewById(ViewIds.lab_item4);
                itemText.getLayoutParams().width = (int) (DisplayUtil.getScreenWidth(activity) * 7.0f / 45.0f);
                itemText.setVisibility(View.VISIBLE);
            } else {
                itemText = convertView.findViewById(ViewIds.lab_item1);
                itemText.getLayoutParams().width = (int) (DisplayUtil.getScreenWidth(activity) * 7.0f / 35.0f);
                itemText = convertView.findViewById(ViewIds.lab_item2);
                itemText.getLayoutParams().width = (int) (DisplayUtil.getScreenWidth(activity) * 7.0f / 35.0f);
                itemText = convertView.findViewById(ViewIds.lab_item3);
                itemText.getLayoutParams().width = (int) (DisplayUtil.getScreenWidth(activity) * 7.0f / 32.0f);
                itemText.setGravity(Gravity.RIGHT);
                itemText = convertView.findViewById(ViewIds.lab_item4);
                itemText.setVisibility(View.GONE);
            }

            // The current choice gets the highlight background and the other entries get the plain
            // one.
            if (position == this.selectedIndex) {
                convertView.setBackgroundColor(-15954994);
            } else {
                convertView.setBackgroundColor(-13815242);
            }

            convertView.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // Tapping the current choice does nothing and leaves the popup open.
                    if (selectedIndex != position) {
                        selectedIndex = position;

                        String[] tabs = items[position].split(",");
                        selectedTab = position;

                        // Stored under the key that onCreate reads, so the choice survives
                        // recreation.
                        setPrefInt(LogTag + "change_subject_percent", selectedTab);

                        q1Text.setText(tabs[0]);
                        q2Text.setText(tabs[1]);
                        q3Text.setText(tabs[2]);
                        // Refetches on the same VIP or decoded path as showLoading; when the reply
                        // is rendered, the adapter reads selectedTab to pick the row fields.
                        if (CommonInfo.isVip()) {
                            onStockChanged();
                        } else {
                            requestHoldDataDecoded();
                        }
                        tabPopup.dismiss();
                    }
                }
            });

            return convertView;
        }
    }

    /**
     * Lists subjectItems; choosing one updates selectedSubjectIndex and re-renders the cached
     * holdData without a new request.
     */
    private class SubjectPopupAdapter extends BaseAdapter {
        String[] items;
        boolean useSubjectStyle;
        /**
         * Starts at 0, the same as selectedSubjectIndex, because the constructor never sets it.
         */
        int selectedIndex;
        String prefix = "";

        public SubjectPopupAdapter(String[] items, boolean useSubjectStyle) {
            this.items = items;
            this.useSubjectStyle = useSubjectStyle;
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

        @SuppressWarnings("deprecation")
        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {

            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(LayoutRes.listpopup_item, parent, false);
            }

            TextView itemText = (TextView) convertView.findViewById(ViewIds.textview_item);
            itemText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) DisplayUtil.getScaledSize(activity, 12));

            itemText.setText(prefix + items[position]);

            // The background marks the selected entry; the click handler is attached to the text
            // view, not to the whole row.
            if (position == this.selectedIndex) {
                itemText.setBackgroundColor(-15954994);
            } else {
                itemText.setBackgroundColor(-13815242);
            }

            itemText.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // Reselecting the current entry does nothing and leaves the popup open.
                    if (selectedIndex != position) {
                        selectedIndex = position;
                        selectedSubjectIndex = position;
                        Message msg = uiHandler.obtainMessage();


                        // obj is the cached holdData, so a null value sends the handler to its
                        // visibility-only branch.
                        msg.obj = holdData;
                        msg.what = 0;
                        uiHandler.sendMessage(msg);

                        subjectSelector.setText(subjectItems[selectedIndex]);

                        subjectPopup.dismiss();

                    }
                }
            });

            return convertView;
        }
    }

    /**
     * The cell views of one list row, stored as the row's tag by HoldDataAdapter.getView so
     * recycled rows skip the lookups.
     */
    private class HoldRowHolder {
        TextView subjectText;
        TextView q1Value;
        TextView q2Value;
        TextView q3Value;

    }


}
