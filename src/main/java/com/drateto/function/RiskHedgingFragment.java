/*
 * Builds a risk hedging form with a stock ID, a two-button strategy toggle, a unit count and two
 * menu choices, all seeded from layoutProperties keys. The right action-bar button sends a
 * warrant-hedge request, and leaving the ID field sends a stock lookup. Replies arrive in
 * onMessage, which parses them and posts to workingHandler. The handler then fills in the stock
 * name, shows an error, or opens the hedging table with the form values and parsed rows. onAttach
 * must run before onCreateView, because it sets heightScale and layoutProperties, which every view
 * below uses for sizing and text.
 */
package com.drateto.function;

import app.settings.LayoutIds;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import app.net.ByteConverter;
import app.dialog.DialogHelper;
import app.net.Listener;
import app.net.TelegramResponse;
import app.telegram.QueryBuilder;

import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.widget.CustomDialog;
import com.drateto.widget.DratetoEditText;

import java.math.BigInteger;
import java.util.ArrayList;

public class RiskHedgingFragment extends BaseStockFragment implements Listener {
    private View view;
    /**
     * The screen height in inches divided by GOLDEN_RATIO. For example, 1920 px at density 3.0
     * gives 1920 / 480 = 4 inches, and 4 / 3 ≈ 1.33, so a 14 sp label becomes about 18.7 sp.
     */
    private float heightScale;
    private DratetoEditText itemID_Input;
    private TextView itemName_Text;
    private TextView itemDate_Selection;
    private DratetoEditText itemUnit_Input;
    private Button strategy_button1, strategy_button2;
    private TextView tradeUnit_Selection;

    private QueryBuilder queryParser;
    private PublishTelegram publishTelegram;

    private CustomDialog customDialog;

    /**
     * Holds 1 or 2. Button1 selects 2 and button2 selects 1, and the value is sent as a string in
     * the request and in the table config.
     */
    private int StrategyState = 2;
    /**
     * Index into the comma-split date menu, taken from the default key or from the position tapped
     * in the list dialog.
     */
    private int ItemDate = 0;
    private int TradeUnit = 0;
    /**
     * The row count that parserResponse reads from the reply's first line. Zero or less makes the
     * handler show the no-data alert instead of opening the table.
     */
    private int HedgCount;
    private float GOLDEN_RATIO = 3;
    /**
     * Each entry is one reply row split on "_". The list is refilled only when a reply carries
     * data.
     */
    private ArrayList<String[]> itemDataList = new ArrayList<String[]>();

    /**
     * Network callbacks post here so that UI work runs on the looper of the thread that created
     * this fragment. What 0 is data ready, 1 is the stock lookup result, and 2 is a failed reply.
     */
    private Handler workingHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // A reply without a usable count arrives here with HedgCount 0. Any rows left
                    // in itemDataList from an earlier reply are not passed on.
                    if (HedgCount <= 0) {
                        DialogHelper.createAlert(activity, layoutProperties.getProperty("RISK_HEDGING_NO_DATA")).show();
                        break;
                    }
                    Bundle Event = new Bundle();
                    Event.putString("FunctionType", "EventManager");
                    Event.putString("FunctionEvent", "StockWarrantRiskHedgingTable");
                    Bundle Config = new Bundle();
                    // These fields are read when the reply is handled, not when the request was
                    // sent, so they reflect the current form contents.
                    Config.putString("itemID", itemID_Input.getText().toString());
                    Config.putString("type", String.valueOf(StrategyState));
                    Config.putString("date", String.valueOf(ItemDate));
                    Config.putString("trade_unit", String.valueOf(TradeUnit));
                    Config.putString("item_unit", itemUnit_Input.getText().toString());
                    // ArrayList is Serializable, so the parsed rows can travel inside the Bundle.
                    Config.putSerializable("hedgeItem", itemDataList);
                    Config.putInt("hedgCount", HedgCount);
                    Event.putBundle("Config", Config);
                    // Hands the event bundle to the host, which switches to the table state named
                    // in FunctionEvent.
                    functionHost.loadState(Event);
                    break;
                case 1:
                    STKItem stockData;
                    if (msg.obj != null) {
                        stockData = (STKItem) msg.obj;
                        // A null result or a non-empty error blanks the name, so a stale name
                        // never sits beside a new ID.
                        if (stockData.error != null && !stockData.error.equals("")) {
                            itemName_Text.setText("");
                        } else {
                            itemName_Text.setText(stockData.name);
                        }
                    } else {
                        itemName_Text.setText("");
                    }
                    break;
                case 2:
                    TelegramResponse f = (TelegramResponse) msg.obj;
                    DialogHelper.createAlert(activity, f.message).show();
                    break;
                // Returning false lets the Handler's own handleMessage see codes this callback
                // does not know.
                default:
                    return false;
            }
            return true;
        }
    });

    /**
     * Only states 1 and 2 restyle the buttons. The selected side gets a coloured background and
     * white text, the other gets gray.
     */
    private void switchStrategy() {
        switch (StrategyState) {
            case 1:
                strategy_button1.setBackgroundResource(DrawableRes.btn_gray_left);
                strategy_button1.setTextColor(Color.GRAY);
                strategy_button2.setBackgroundResource(DrawableRes.btn_green_right);
                strategy_button2.setTextColor(Color.WHITE);
                break;
            case 2:
                strategy_button1.setBackgroundResource(DrawableRes.btn_red_left);
                strategy_button1.setTextColor(Color.WHITE);
                strategy_button2.setBackgroundResource(DrawableRes.btn_gray_right);
                strategy_button2.setTextColor(Color.GRAY);
                break;
        }
    }

    // Skips the 11-byte header; the first line holds the count, the rest are "_"-separated rows
    private void parserResponse(byte[] f) {
        // The body is decoded from byte 11 to the end, so the reply must be at least 11 bytes
        // long.
        String content = ByteConverter.toText(f, 11, f.length - 11);
        String[] values = content.split("\r\n");

        if (values != null) {
            // Needs a non-empty count line plus at least one row. For example, "3\r\nA_B\r\nC_D"
            // gives HedgCount 3 and rows [A,B] and [C,D]. The count comes from the header, not
            // from the number of rows.
            if (!values[0].equals("") && values.length > 1) {
                // A count line that is not an integer throws NumberFormatException here.
                HedgCount = Integer.parseInt(values[0]);
                itemDataList.clear();
                for (int i = 1; i < values.length; i++) {
                    itemDataList.add(values[i].split("_"));
                }
            } else {
                HedgCount = 0;
            }
        } else {
            HedgCount = 0;
        }
    }

    @Override
    public void onMessage(TelegramResponse f) {
        // The progress indicator is closed first, whatever the reply turns out to be.
        if (functionHost.isLoading()) {
            functionHost.dismissProgress();
        }
        if (f.isSuccess()) {
            // GETSTK replies answer the stock lookup sent on focus loss. Every other successful
            // reply is treated as the hedging result.
            if (f.func.equals("GETSTK")) {
                // Only the first parsed item is used.
                STKItem stockData = ParserTelegram.parse(ParserTelegram.ParserType.QUERY,
                        AppConfigHelper.bytesToString(f.rawData)).items.get(0);
                workingHandler.sendMessage(workingHandler.obtainMessage(1, stockData));
            } else {
                parserResponse(f.rawData);
                workingHandler.sendEmptyMessage(0);
            }
        } else {
            // A failed reply also blanks the stock name before the alert is posted.
            itemName_Text.setText("");
            workingHandler.sendMessage(workingHandler.obtainMessage(2, f));
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Computed once per attach and used by every text size and width set in onCreateView.
        heightScale = metrics.heightPixels / (metrics.density * 160.0F) / GOLDEN_RATIO;
        // Must be set here, because onCreateView reads these properties for every label, default
        // and menu.
        this.layoutProperties = AppConfigHelper.getMessages(activity);
        queryParser = QueryBuilder.getInstance();
        publishTelegram = PublishTelegram.getInstance();
    }

    @Override
    public void onDisconnect() {
        if (functionHost.isLoading()) {
            functionHost.dismissProgress();
        }
        // The timeout text comes from stringProperties rather than layoutProperties.
        DialogHelper.createAlert(activity, stringProperties.getProperty("ERROR_PUBLISH_TIMEOUT")).show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The custom action bar view supplies the back button, the submit button and the title.
        View menu = inflater.inflate(LayoutIds.actionbar_normal, container, false);
        Button button1 = (Button) menu.findViewWithTag("BtnLeft");
        button1.setText(layoutProperties.getProperty("BACK", ""));
        button1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
        Button button2 = (Button) menu.findViewWithTag("BtnRight");
        button2.setText(layoutProperties.getProperty("RISK_HEDGING_RIGHT_BUTTON"));
        button2.setBackgroundResource(DrawableRes.phn_btn_selector_transparent);
        button2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without a stock ID no request is sent, only an alert.
                if (itemID_Input.getText().toString() == null || itemID_Input.getText().toString().equals("")) {
                    DialogHelper.createAlert(activity, layoutProperties.getProperty("RISK_HEDGING_ERROR_NO_ITEM_ID")).show();
                } else {
                    // The request carries the ID, strategy, date index, trade-unit index, unit
                    // count, the page size from properties, and a fixed "0".
                    String requestTelegram = queryParser.buildWarrantHedge(itemID_Input.getText().toString(), String.valueOf(StrategyState), String.valueOf(ItemDate),
                            String.valueOf(TradeUnit), itemUnit_Input.getText().toString(), layoutProperties.getProperty("RISK_HEDGING_MAX_PAGE"), "0");
                    // The keyboard is hidden from both editable fields so the loading indicator
                    // and later result are not covered.
                    InputMethodManager MethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                    MethodManager.hideSoftInputFromWindow(itemID_Input.getWindowToken(), 0);
                    MethodManager.hideSoftInputFromWindow(itemUnit_Input.getWindowToken(), 0);
                    functionHost.showLoading();
                    // This fragment is the listener, so the reply comes back through onMessage.
                    publishTelegram.sendStockQuery("S", requestTelegram, RiskHedgingFragment.this);
                }
            }
        });

        TextView titleBarTextView = (TextView) menu.findViewWithTag("Text");
        titleBarTextView.setTextColor(Color.WHITE);
        titleBarTextView.setText("風險對沖");
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setBackgroundDrawable(null);
        getActionBar().setCustomView(menu);

        view = inflater.inflate(LayoutIds.fragment_risk_hedging, container, false);

        TextView ItemID_Text = (TextView) view.findViewById(ViewIds.ItemID_Text);
        ItemID_Text.setText(Html.fromHtml(layoutProperties.getProperty("RISK_HEDGING_ITEM_ID")));
        ItemID_Text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14 * heightScale);

        itemID_Input = (DratetoEditText) view.findViewById(ViewIds.ItemID_Input);
        itemID_Input.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14 * heightScale);
        itemID_Input.setWidth((int) (300 * heightScale));
        // Clearing both fields before requesting focus makes the ID field pass through a focus
        // change.
        itemID_Input.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                itemUnit_Input.clearFocus();
                itemID_Input.clearFocus();
                itemID_Input.requestFocus();
            }

        });
        itemID_Input.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus with text present is the only path that triggers the stock name
                // lookup. The other controls clear this field's focus to set it off.
                if (!hasFocus) {
                    itemUnit_Input.clearFocus();
                    if (!itemID_Input.getText().toString().equals("")) {
                        publishTelegram.sendStockQuery("S", queryParser.buildStockQuery(itemID_Input.getText().toString()), RiskHedgingFragment.this);
                    }
                }
            }
        });

        itemName_Text = (TextView) view.findViewById(ViewIds.ItemName_Text);
        itemName_Text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14 * heightScale);

        TextView Strategy_Text = (TextView) view.findViewById(ViewIds.Strategy_Text);
        Strategy_Text.setText(Html.fromHtml(layoutProperties.getProperty("RISK_HEDGING_STRATEGY")));
        Strategy_Text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14 * heightScale);

        strategy_button1 = (Button) view.findViewById(ViewIds.Strategy_Button1);
        strategy_button1.setText(layoutProperties.getProperty("RISK_HEDGING_STRATEGY_BTN1"));
        strategy_button1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14 * heightScale);
        strategy_button1.setWidth((int) (100 * heightScale));
        strategy_button1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing focus here fires the focus listener, so switching strategy also looks
                // up the typed ID.
                if (itemID_Input.isFocusable()) {
                    itemID_Input.clearFocus();
                }
                StrategyState = 2;
                switchStrategy();
            }
        });

        strategy_button2 = (Button) view.findViewById(ViewIds.Strategy_Button2);
        strategy_button2.setText(layoutProperties.getProperty("RISK_HEDGING_STRATEGY_BTN2"));
        strategy_button2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14 * heightScale);
        strategy_button2.setWidth((int) (100 * heightScale));
        strategy_button2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (itemID_Input.isFocusable()) {
                    itemID_Input.clearFocus();
                }
                StrategyState = 1;
                switchStrategy();
            }
        });

        // The configured default replaces the field's initial 2. A missing or non-numeric property
        // throws here.
        StrategyState = Integer.parseInt(layoutProperties.getProperty("RISK_HEDGING_STRATEGY_OPTION_DEFAULT"));
        switchStrategy();

        TextView ItemUnit_Text = (TextView) view.findViewById(ViewIds.ItemUnit_Text);
        ItemUnit_Text.setText(Html.fromHtml(layoutProperties.getProperty("RISK_HEDGING_ITEM_UNIT")));
        ItemUnit_Text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14 * heightScale);

        itemUnit_Input = (DratetoEditText) view.findViewById(ViewIds.ItemUnit_Input);
        itemUnit_Input.setText(layoutProperties.getProperty("RISK_HEDGING_ITEM_UNIT_DEFAULT"));
        itemUnit_Input.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14 * heightScale);
        itemUnit_Input.setWidth((int) (200 * heightScale));
        itemUnit_Input.clearFocus();
        itemUnit_Input.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                itemID_Input.clearFocus();
                itemUnit_Input.requestFocus();
            }
        });
        // Keeps the unit count between 1 and the optional configured maximum.
        itemUnit_Input.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Calling setText inside onTextChanged fires this watcher again. The replacement
                // is always in range, so the second pass makes no change and the recursion stops.
                if (s.toString().equals("")) {
                    itemUnit_Input.setText("1");
                } else {
                    // For example, typing "0" is replaced with "1". With a maximum of 999, typing
                    // "1500" is replaced with "999".
                    BigInteger TradeUnitBig = new BigInteger(s.toString());
                    BigInteger reference = new BigInteger("1");
                    if (TradeUnitBig.compareTo(reference) == -1) {
                        itemUnit_Input.setText("1");
                    } else {
                        // An empty maximum property means there is no upper bound.
                        if (!layoutProperties.getProperty("RISK_HEDGING_ITEM_UNIT_DEFAULT_MAX").equals("")) {
                            BigInteger maxSize = new BigInteger(layoutProperties.getProperty("RISK_HEDGING_ITEM_UNIT_DEFAULT_MAX"));
                            if (TradeUnitBig.compareTo(maxSize) == 1) {
                                itemUnit_Input.setText(layoutProperties.getProperty("RISK_HEDGING_ITEM_UNIT_DEFAULT_MAX"));
                            }
                        }
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Counts down by one, with blank or below-1 values reset to 1.
        View ItemUnit_Decrease = (ImageButton) view.findViewById(ViewIds.ItemUnit_Decrease);
        ItemUnit_Decrease.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (itemID_Input.isFocusable()) {
                    itemID_Input.clearFocus();
                }
                itemUnit_Input.requestFocus();
                if (itemUnit_Input.getText() == null || itemUnit_Input.getText().toString().equals("")) {
                    itemUnit_Input.setText("1");
                } else {
                    BigInteger b = new BigInteger(itemUnit_Input.getText().toString());
                    if (b.compareTo(BigInteger.valueOf(1)) == -1) {
                        itemUnit_Input.setText("1");
                    } else {
                        // Going from 1 produces "0", which the text watcher then turns back into
                        // "1", so the count never shows below 1.
                        b = b.subtract(BigInteger.valueOf(1));
                        itemUnit_Input.setText(b.toString());
                    }
                }
            }
        });

        // Counts up by one, but never past the configured maximum when one is set.
        View ItemUnit_Increase = (ImageButton) view.findViewById(ViewIds.ItemUnit_Increase);
        ItemUnit_Increase.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (itemID_Input.isFocusable()) {
                    itemID_Input.clearFocus();
                }
                itemUnit_Input.requestFocus();
                if (itemUnit_Input.getText() == null || itemUnit_Input.getText().toString().equals("")) {
                    itemUnit_Input.setText("1");
                } else {
                    BigInteger b = new BigInteger(itemUnit_Input.getText().toString());
                    if (!layoutProperties.getProperty("RISK_HEDGING_ITEM_UNIT_DEFAULT_MAX").equals("")) {
                        // At or above the maximum, the field is set to exactly the maximum. For
                        // example, with a maximum of 999, a value of 999 stays 999.
                        if (b.compareTo(new BigInteger(layoutProperties.getProperty("RISK_HEDGING_ITEM_UNIT_DEFAULT_MAX"))) >= 0) {
                            itemUnit_Input.setText(layoutProperties.getProperty("RISK_HEDGING_ITEM_UNIT_DEFAULT_MAX"));
                        } else {
                            b = b.add(BigInteger.valueOf(1));
                            itemUnit_Input.setText(b.toString());
                        }
                    } else {
                        b = b.add(BigInteger.valueOf(1));
                        itemUnit_Input.setText(b.toString());
                    }
                }
            }
        });

        // Both step buttons are made square with sides equal to the unit label's layout height, so
        // they line up with that row.
        ItemUnit_Increase.getLayoutParams().width = ItemUnit_Text.getLayoutParams().height;
        ItemUnit_Increase.getLayoutParams().height = ItemUnit_Text.getLayoutParams().height;
        ItemUnit_Decrease.getLayoutParams().width = ItemUnit_Text.getLayoutParams().height;
        ItemUnit_Decrease.getLayoutParams().height = ItemUnit_Text.getLayoutParams().height;

        TextView Condition_Text = (TextView) view.findViewById(ViewIds.Condition_Text);
        Condition_Text.setText(Html.fromHtml(layoutProperties.getProperty("RISK_HEDGING_ITEM_CONDITION")));
        Condition_Text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14 * heightScale);

        // The same default index sets ItemDate and picks the initial label, so it must fall within
        // the comma-split menu.
        ItemDate = Integer.parseInt(layoutProperties.getProperty("RISK_HEDGING_ITEM_DATE_MENU_DEFAULT"));
        TextView ItemDate_Text = (TextView) view.findViewById(ViewIds.ItemDate_Text);
        ItemDate_Text.setText(Html.fromHtml(layoutProperties.getProperty("RISK_HEDGING_ITEM_DATE")));
        ItemDate_Text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14 * heightScale);

        // Final so that the click listener and the dialog callback can index into it.
        final String[] dateOptions = layoutProperties.getProperty("RISK_HEDGING_ITEM_DATE_MENU").split(",");

        itemDate_Selection = (TextView) view.findViewById(ViewIds.ItemDate_Selection);
        itemDate_Selection.setText(dateOptions[Integer.parseInt(layoutProperties.getProperty("RISK_HEDGING_ITEM_DATE_MENU_DEFAULT"))]);
        itemDate_Selection.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14 * heightScale);

        View ItemDate_Query = (ImageButton) view.findViewById(ViewIds.ItemDate_Query);
        ItemDate_Query.getLayoutParams().width = ItemUnit_Text.getLayoutParams().height;
        ItemDate_Query.getLayoutParams().height = ItemUnit_Text.getLayoutParams().height;
        ItemDate_Query.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (itemID_Input.isFocusable()) {
                    itemID_Input.clearFocus();
                }
                // The field is replaced on each tap, so the item callback dismisses the dialog it
                // belongs to.
                customDialog = null;
                customDialog = DialogHelper.createListDialog(activity, dateOptions, null, false,
                        new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                customDialog.dismiss();
                                // The tapped position becomes the index sent in the request and
                                // the table config.
                                ItemDate = position;
                                itemDate_Selection.setText(dateOptions[position]);
                            }
                        });
                customDialog.show();

            }
        });

        // The trade-unit menu works like the date menu: a default index from properties, a
        // comma-split list, and a list dialog that stores the tapped position.
        TradeUnit = Integer.parseInt(layoutProperties.getProperty("RISK_HEDGING_TRADE_UNIT_MENU_DEFAULT"));
        TextView TradeUnit_Text = (TextView) view.findViewById(ViewIds.TradeUnit_Text);
        TradeUnit_Text.setText(Html.fromHtml(layoutProperties.getProperty("RISK_HEDGING_TRADE_UNIT")));
        TradeUnit_Text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14 * heightScale);

        final String[] tradeUnitOptions = layoutProperties.getProperty("RISK_HEDGING_TRADE_UNIT_MENU").split(",");
        tradeUnit_Selection = (TextView) view.findViewById(ViewIds.TradeUnit_Selection);
        tradeUnit_Selection.setText(tradeUnitOptions[Integer.parseInt(layoutProperties.getProperty("RISK_HEDGING_TRADE_UNIT_MENU_DEFAULT"))]);
        tradeUnit_Selection.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14 * heightScale);

        View tradeUnitQuery = (ImageButton) view.findViewById(ViewIds.TradeUnit_Query);
        tradeUnitQuery.getLayoutParams().width = ItemUnit_Text.getLayoutParams().height;
        tradeUnitQuery.getLayoutParams().height = ItemUnit_Text.getLayoutParams().height;
        tradeUnitQuery.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (itemID_Input.isFocusable()) {
                    itemID_Input.clearFocus();
                }
                customDialog = null;
                // This dialog receives an empty string where the date dialog receives null.
                customDialog = DialogHelper.createListDialog(activity, tradeUnitOptions, "", false,
                        new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                customDialog.dismiss();
                                TradeUnit = position;
                                tradeUnit_Selection.setText(tradeUnitOptions[position]);
                            }
                        });
                customDialog.show();
            }
        });

        TextView Description = (TextView) view.findViewById(ViewIds.Description);
        Description.setText(Html.fromHtml(layoutProperties.getProperty("RISK_HEDGING_DESCRIPTION")));
        // The description uses 12 rather than 14 as its base size, scaled the same way.
        Description.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12 * heightScale);

        ScrollView layout = (ScrollView) view.findViewById(ViewIds.layout);
        // Any touch on the form clears the ID field's focus, which sends the stock lookup for a
        // typed ID.
        layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (itemID_Input.isFocusable()) {
                        itemID_Input.clearFocus();
                    }
                }
                // Returning false leaves the touch to the ScrollView, so scrolling still works.
                return false;
            }
        });
        return view;
    }
}
