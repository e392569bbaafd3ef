/*
 * Runs a warrant calculator screen in two network rounds that share one response handler. A search
 * sends the typed code to the quote service, and the underscore-separated reply fills the price,
 * volatility, rate and date inputs and stores the expiry date and code. The action-bar button then
 * validates those inputs, counts the days from the chosen date to expiry and sends a calculation
 * request. That reply is split into eight basic fields and eleven results and passed on as an
 * event bundle. requestType records which request is pending so the handler knows how to read the
 * reply, and the year, month and day fields with expiryDate tie the date picker, the date text and
 * the day count together.
 */
package com.drateto.function;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.dialog.DialogHelper;
import app.net.Listener;
import app.net.TelegramResponse;
import app.telegram.QueryBuilder;
import theme.ThemeColor;
import app.navigation.StockAppUtils;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.widget.DratetoEditText;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * 權證計算機
 */
public class WarrantCalculatorFragment2 extends BaseStockFragment implements Listener {
    /**
     * Text shown in the custom action bar, chosen in onCreate and the only value kept across
     * recreation by onSaveInstanceState.
     */
    private String                  title;

    private TextView                searchTitleText;                                                // 搜尋輸入列標題
    private DratetoEditText          searchEdit;                                                     // 搜尋輸入欄位

    private TextView                searchTitleName;                                                // 商品名稱

    private ImageView               searchButton;                                                   // 搜尋按鈕
    private TextView                priceTitle;                                                     // 欄位01名稱
    private TextView                exercisePriceTitle;                                             // 欄位02名稱
    private TextView                proportionTitle;                                                // 欄位03名稱
    private TextView                resultPriceTitle;                                               // 欄位04名稱
    private TextView                fluxRateTitle;                                                  // 欄位05名稱
    private TextView                nonRiskRateTitle;                                               // 欄位06名稱
    private TextView                dateTitle;                                                      // 欄位07名稱

    private DratetoEditText          priceEdit;                                                      // 欄位01值
    private TextView                priceValueView;                                                 // 欄位02值
    private TextView                timeValueView;                                                  // 欄位03值
    private DratetoEditText          fluxRateEdit;                                                   // 欄位04值
    private DratetoEditText          proportionEdit;                                                 // 欄位05值
    private DratetoEditText          nonRiskRateEdit;                                                // 欄位06值
    private DratetoEditText          dateEdit;                                                       // 欄位07值
    private TextView                fluxRateSubhint;                                                // 欄位05註解
    private TextView                nonRiskRateSubhint;                                             // 欄位06註解

    private ImageView               dateImage;                                                      // 日期圖示

    /**
     * Latest reply split on '_', read by position; cleared to null when the search field is
     * tapped.
     */
    private String[]                queryResult;

    /**
     * Set true as soon as a search request is sent, before any reply, and checked by the
     * action-bar calculate button.
     */
    private boolean                 hasQueried;                                                     // 是否執行商品搜尋

    /**
     * Ninth field of a search reply; every reader cuts it at positions 0-4, 5-7 and 8 onwards, so
     * it must have the yyyy-MM-dd shape. While null, both date controls refuse to open the picker.
     */
    private String                  expiryDate;

    /**
     * First field of the search reply, sent as the product code of the calculation request.
     */
    private String                  underlyingCode;

    private QueryBuilder         quoteService;
    private PublishTelegram         publisher;

    /**
     * Chosen calculation date, with month zero-based as in Calendar; shared by the default date,
     * the picker, its title and the date text.
     */
    private int                     year;
    private int                     month;
    private int                     day;

    private InputMethodManager      inputMethodManager;

    /**
     * Sizes in dp, turned into pixels by applyTextSizes.
     */
    private final int               titleTextSize      = 16;
    private final int               inputTextSize      = 16;
    private final int               subtitleTextSize   = 14;

    /**
     * Values of requestType, also passed as Message.what by onMessage.
     */
    private final int               MODE_QUERY         = 0;
    private final int               MODE_BASIC         = 1;
    private final int               MODE_CALCULATE     = 2;
    private DatePickerDialog        datePickerDialog   = null;

    /**
     * Filled from a calculation reply; basicLabels gives the label for each of its eight slots in
     * the same order.
     */
    private String[]                basicData          = new String[8];
    private String[]                basicLabels        = new String[] { "權證名稱", "類型", "標的", "履約價", "行使比", "最後交易日", "到期日", "剩餘日" };
    /**
     * Holds the eleven values after the first ten reply fields, in the order of calculateLabels.
     */
    private String[]                calculateResult    = new String[11];
    private String[]                calculateLabels    = new String[] { "理論價", "價內外", "Delta", "Gamma", "Theta", "Vega", "Rho", "有效槓桿", "隱含波動率",
                                                                   "內含價值", "時間價值" };

    private int                     requestType        = MODE_QUERY;

    /**
     * Created without a Looper, so it binds to the looper of the thread that builds this fragment;
     * replies posted by onMessage are handled there, where the views are touched.
     */
    private Handler                 resultHandler      = new Handler() {

                                                           @Override
                                                           public void handleMessage(Message msg) {
                                                               // Dismissed first so that every reply, including
                                                               // errors and empty results, closes the progress
                                                               // shown before the request.
                                                               functionHost.dismissProgressDialog();
                                                               TelegramResponse t = (TelegramResponse) msg.obj;
                                                               // A reply counts only when both the transport
                                                               // errorCode and the service resultCode are zero;
                                                               // either failure shows the response message instead.
                                                               if (t.errorCode == 0) {
                                                                   if (t.resultCode == 0) {
                                                                       String rt = StockAppUtils.bytesToString(t.rawData);
                                                                       // An empty body is treated as no matching product,
                                                                       // and no fields change.
                                                                       if (rt == null || rt.equals("")) {
                                                                           DialogHelper.createAlertDialog(activity, layoutProperties.getProperty("NO_MATCH_PRODUCT"))
                                                                                   .show();
                                                                           return;
                                                                       }
                                                                       // Fields are read by fixed index, so a basic reply
                                                                       // needs at least nine fields and a calculation reply
                                                                       // at least twenty-one, or an
                                                                       // ArrayIndexOutOfBoundsException is thrown.
                                                                       queryResult = rt.split("_");
                                                                       // Switches on the current requestType, not msg.what;
                                                                       // a reply arriving in MODE_QUERY changes nothing.
                                                                       switch (requestType) {
                                                                       case MODE_BASIC:
                                                                           // 權證資訊填入輸入欄位
                                                                           searchEdit.setText(queryResult[0]);
                                                                           searchTitleName.setText(queryResult[1]);
                                                                           priceEdit.setEnabled(true);
                                                                           priceEdit.setText(queryResult[2]);
                                                                           priceValueView.setText(queryResult[3]);
                                                                           timeValueView.setText(queryResult[4]);
                                                                           fluxRateEdit.setEnabled(true);
                                                                           fluxRateEdit.setText(queryResult[5]);
                                                                           proportionEdit.setEnabled(true);
                                                                           proportionEdit.setText(queryResult[6]);
                                                                           nonRiskRateEdit.setEnabled(true);
                                                                           nonRiskRateEdit.setText(queryResult[7]);
                                                                           // Stored before the date controls can open, which
                                                                           // they refuse to do while it is null.
                                                                           expiryDate = queryResult[8];
                                                                           underlyingCode = queryResult[0];

                                                                           // Enables the date field as well and makes every
                                                                           // input focusable by touch again.
                                                                           setInputsEnabled(true);
                                                                           break;

                                                                       case MODE_CALCULATE:
                                                                           // 試算結果：前10欄為基本資料，其後為計算結果
                                                                           basicData[0] = queryResult[0] + queryResult[1];
                                                                           basicData[1] = queryResult[2];
                                                                           basicData[2] = queryResult[3] + queryResult[4];
                                                                           basicData[3] = queryResult[5];
                                                                           basicData[4] = queryResult[6];
                                                                           basicData[5] = queryResult[7];
                                                                           basicData[6] = queryResult[8];
                                                                           basicData[7] = queryResult[9];
                                                                           
                                                                           // Copies reply fields 10 through 20 into the eleven
                                                                           // result slots.
                                                                           System.arraycopy(queryResult, 10, calculateResult, 0,
                                                                                   calculateResult.length);

                                                                           Bundle bundle = new Bundle();
                                                                           bundle.putStringArray("BasicData", basicData);
                                                                           bundle.putStringArray("CalculateResult", calculateResult);
                                                                           // Results leave this screen only through this event;
                                                                           // the bundle keys are the names a receiver must use.
                                                                           sendEventManagerEvent("StockOptonCalculateResult", bundle);
                                                                           break;
                                                                       }
                                                                   } else {
                                                                       DialogHelper.createAlertDialog(activity, t.message).show();
                                                                   }
                                                               } else {
                                                                   DialogHelper.createAlertDialog(activity, t.message).show();
                                                               }
                                                           }
                                                       };

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the title is kept; inputs, expiryDate and the query state start fresh after
        // recreation.
        outState.putString("title", title);
    }

    @Override
    public void onMessage(TelegramResponse message) {
        // May be called off the main thread, so the response is posted to resultHandler rather
        // than handled here.
        resultHandler.sendMessage(resultHandler.obtainMessage(requestType, message));
    }

    @Override
    public void onDisconnect() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Clearing this static flag lets the next onCreateView install this fragment's action bar.
        StockOptionFragment.firstTabLoad = false;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Changes the default locale for the whole process, which Calendar.getInstance in
        // initDefaultDate then uses.
        Locale.setDefault(Locale.TAIWAN);
        quoteService = QueryBuilder.getInstance();
        publisher = PublishTelegram.getInstance();

        // Loaded here because onCreate and onCreateView read layoutProperties before any view
        // exists.
        layoutProperties = AppConfigHelper.getMessages(activity);
        stringProperties = AppConfigHelper.getConfig(activity);
    }

    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A fresh start takes the title from a property when stockIndex is 3 and from configBundle
        // otherwise; a restore uses the saved value.
        if (savedInstanceState == null) {
            if (CommonInfo.stockIndex == 3) {
                title = layoutProperties.getProperty("STOCK_INFO_TITLE");
            } else {
                title = configBundle.getString("title");
            }
        } else {
            title = savedInstanceState.getString("title");
        }
    }

    private View actionBarView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The action-bar layout is chosen by the same stockIndex test that onCreate uses for the
        // title.
        if (CommonInfo.stockIndex == 3) {
            actionBarView = inflater.inflate(LayoutRes.actionbar_normal_v2_long_button, container, false);
        } else {
            actionBarView = inflater.inflate(LayoutRes.actionbar_normal, container, false);
        }

        // setupActionBar reads actionBarView, so it must run after the inflation above; it is
        // skipped while firstTabLoad is true.
        if (!StockOptionFragment.firstTabLoad) {
            setupActionBar();
        }

        inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        // Must run before resetInputs, which formats year, month and day into the date field.
        initDefaultDate();

        View root = inflater.inflate(LayoutRes.fragment_warrant_calculator_v3, container, false);

        // 搜尋輸入列標題
        searchTitleText = (TextView) root.findViewById(ViewIds.warrant_calculator_search_title_text);
        searchTitleText.setText(layoutProperties.getProperty("WARRANT_CALCULATOR_TITLE_SEARCH", ""));
        searchTitleText.setTextColor(Color.WHITE);
        // 搜尋輸入欄位
        searchEdit = (DratetoEditText) root.findViewById(ViewIds.warrant_calculator_search_title_edit);
        searchEdit.setBackgroundColor(SkinUtility.getSkinColor(ThemeColor.INPUT_BACKGROUND));
        searchEdit.setTextColor(Color.WHITE);
        // 商品名稱
        searchTitleName = (TextView) root.findViewById(ViewIds.warrant_calculator_search_title_name);
        // 搜尋按鈕
        searchButton = (ImageView) root.findViewById(ViewIds.warrant_calculator_search_button);
        searchButton.setBackgroundResource(DrawableRes.tbar_search_n);
        // Sizes the search icon to a 40dp square in pixels for this display.
        searchButton.getLayoutParams().width = DisplayUtil.dpToPx(activity, 40);
        searchButton.getLayoutParams().height = DisplayUtil.dpToPx(activity, 40);
        // 欄位01名稱
        priceTitle = (TextView) root.findViewById(ViewIds.warrant_calculator_input_title1);
        priceTitle.setText(layoutProperties.getProperty("WARRANT_CALCULATOR_TITLE_PRICE", ""));
        priceTitle.setTextColor(Color.WHITE);
        // 欄位02名稱
        exercisePriceTitle = (TextView) root.findViewById(ViewIds.warrant_calculator_input_title2);
        exercisePriceTitle.setText(layoutProperties.getProperty("WARRANT_CALCULATOR_TITLE_EXERCISE_PRICE", ""));
        exercisePriceTitle.setTextColor(Color.WHITE);
        // 欄位03名稱
        proportionTitle = (TextView) root.findViewById(ViewIds.warrant_calculator_input_title3);
        proportionTitle.setText(layoutProperties.getProperty("WARRANT_CALCULATOR_TITLE_PROPORTION", ""));
        proportionTitle.setTextColor(Color.WHITE);
        // 欄位04名稱
        resultPriceTitle = (TextView) root.findViewById(ViewIds.warrant_calculator_input_title4);
        resultPriceTitle.setText(layoutProperties.getProperty("WARRANT_CALCULATOR_TITLE_RESULT_PRICE", ""));
        resultPriceTitle.setTextColor(Color.WHITE);
        // 欄位05名稱
        fluxRateTitle = (TextView) root.findViewById(ViewIds.warrant_calculator_input_title5);
        fluxRateTitle.setText(layoutProperties.getProperty("WARRANT_CALCULATOR_TITLE_RESULT_FLUX_RATE", ""));
        fluxRateTitle.setTextColor(Color.WHITE);
        // 欄位06名稱
        nonRiskRateTitle = (TextView) root.findViewById(ViewIds.warrant_calculator_input_title6);
        nonRiskRateTitle.setText(layoutProperties.getProperty("WARRANT_CALCULATOR_TITLE_RESULT_NON_RISK_RATE", ""));
        nonRiskRateTitle.setTextColor(Color.WHITE);
        // 欄位07名稱
        dateTitle = (TextView) root.findViewById(ViewIds.warrant_calculator_input_title7);
        dateTitle.setText(layoutProperties.getProperty("WARRANT_CALCULATOR_TITLE_DATE", ""));
        dateTitle.setTextColor(Color.WHITE);
        // 欄位01值
        priceEdit = (DratetoEditText) root.findViewById(ViewIds.warrant_calculator_input_edit1);
        priceEdit.setBackgroundColor(SkinUtility.getSkinColor(ThemeColor.INPUT_BACKGROUND));
        priceEdit.setTextColor(Color.WHITE);
        // 欄位02值
        priceValueView = (TextView) root.findViewById(ViewIds.warrant_calculator_input_edit2);
        // 欄位03值
        timeValueView = (TextView) root.findViewById(ViewIds.warrant_calculator_input_edit3);
        // 欄位04值
        fluxRateEdit = (DratetoEditText) root.findViewById(ViewIds.warrant_calculator_input_edit4);
        fluxRateEdit.setBackgroundColor(SkinUtility.getSkinColor(ThemeColor.INPUT_BACKGROUND));
        fluxRateEdit.setTextColor(Color.WHITE);
        // 欄位05值
        proportionEdit = (DratetoEditText) root.findViewById(ViewIds.warrant_calculator_input_edit5);
        proportionEdit.setBackgroundColor(SkinUtility.getSkinColor(ThemeColor.INPUT_BACKGROUND));
        proportionEdit.setTextColor(Color.WHITE);
        // 欄位06值
        nonRiskRateEdit = (DratetoEditText) root.findViewById(ViewIds.warrant_calculator_input_edit6);
        nonRiskRateEdit.setBackgroundColor(SkinUtility.getSkinColor(ThemeColor.INPUT_BACKGROUND));
        nonRiskRateEdit.setTextColor(Color.WHITE);
        // 欄位07值
        dateEdit = (DratetoEditText) root.findViewById(ViewIds.warrant_calculator_input_edit7);
        dateEdit.setBackgroundColor(SkinUtility.getSkinColor(ThemeColor.INPUT_BACKGROUND));
        dateEdit.setTextColor(Color.WHITE);
        // 欄位05註解
        fluxRateSubhint = (TextView) root.findViewById(ViewIds.warrant_calculator_input_title5_subhint);
        // 欄位06註解
        nonRiskRateSubhint = (TextView) root.findViewById(ViewIds.warrant_calculator_input_title6_subhint);
        // 欄位07圖像
        dateImage = (ImageView) root.findViewById(ViewIds.warrant_calculator_input_title7_image);
        // 輸入值初始化
        resetInputs();
        // 設置Layout字體
        applyTextSizes();
        // 按鈕事件綁定
        bindListeners();
        return root;
    }
    
    /**
     * 輸入欄位內容與狀態重置
     */
    private void resetInputs() {
        // Clears the numeric fields and disables them, resets the date text to the stored fields
        // and forgets any search; the search text and underlyingCode are left as they are.
        priceEdit.setText("");
        priceValueView.setText("");
        timeValueView.setText("");
        fluxRateEdit.setText("");
        proportionEdit.setText("");
        nonRiskRateEdit.setText("");
        setInputsEnabled(false);

        // Pads to two digits with month shifted from zero-based, so a month value of 2 and day 5
        // give "03" and "05".
        String dateMonth = (month + 1) < 10 ? "0" + String.valueOf(month + 1) : String.valueOf(month + 1);
        String dateDay = day < 10 ? "0" + String.valueOf(day) : String.valueOf(day);
        dateEdit.setText(year + "-" + dateMonth + "-" + dateDay);

        hasQueried = false;
        expiryDate = null;
    }

    /**
     * 設置輸入欄位可輸入的狀態
     */
    private void setInputsEnabled(boolean z) {
        // Focusable-in-touch-mode is switched with enabled so a disabled field cannot take focus
        // from a tap.
        priceEdit.setEnabled(z);
        priceEdit.setFocusableInTouchMode(z);
        fluxRateEdit.setEnabled(z);
        fluxRateEdit.setFocusableInTouchMode(z);
        proportionEdit.setEnabled(z);
        proportionEdit.setFocusableInTouchMode(z);
        nonRiskRateEdit.setEnabled(z);
        nonRiskRateEdit.setFocusableInTouchMode(z);
        dateEdit.setEnabled(z);
        dateEdit.setFocusableInTouchMode(z);
    }

    /**
     * Runs when the picker's positive button is pressed; the stored fields are written first and
     * then checked against expiryDate.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            WarrantCalculatorFragment2.this.year = year;
            WarrantCalculatorFragment2.this.month = monthOfYear;
            WarrantCalculatorFragment2.this.day = dayOfMonth;

            String dateyear = String.valueOf(WarrantCalculatorFragment2.this.year);
            // Reads the fields just assigned, so the padded parts match the picked date.
            String dateMonth = (month + 1) < 10 ? "0" + String.valueOf(month + 1) : String.valueOf(month + 1);
            String dateDay = day < 10 ? "0" + String.valueOf(day) : String.valueOf(day);

            // compareDate returns 1 only when the picked date is later than the expiry. Equal or
            // earlier dates are accepted as picked. Later dates show the expiry instead plus a
            // notice, and the year, month and day fields are set back to the expiry date.
            if (compareDate(dateyear + "-" + dateMonth + "-" + dateDay, expiryDate) != 1) {
                dateEdit.setText(year + "-" + dateMonth + "-" + dateDay);
            } else {
                dateEdit.setText(expiryDate);
                // Parses expiryDate back into the fields, subtracting 1 from the month to make it
                // zero-based; a month part of "03" becomes 2.
                WarrantCalculatorFragment2.this.year = Integer.parseInt(expiryDate.substring(0, 4));
                WarrantCalculatorFragment2.this.month = Integer.parseInt(expiryDate.substring(5, 7)) - 1;
                WarrantCalculatorFragment2.this.day = Integer.parseInt(expiryDate.substring(8));
                Toast.makeText(activity, "設定日期超過到期日:" + expiryDate, Toast.LENGTH_LONG).show();
            }
        }
    };

    private final void hideKeyboard(View view) {
        // Null-safe; a null view leaves the keyboard as it is.
        if (view != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Sets the fields to today in the default time zone, with month zero-based.
     */
    private void initDefaultDate() {
        // 試算日期 Default 為當天
        Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Parses both yyyy-MM-dd strings by position and compares them as midnight calendars,
     * returning Calendar.compareTo's value: negative when date1 is earlier, 0 when equal, positive
     * when later. For two dates in one month, day 05 against day 07 gives a negative value.
     */
    public static int compareDate(String date1, String date2) {
        int year1, month1, day1, year2, month2, day2;
        year1 = Integer.parseInt(date1.substring(0, 4));
        month1 = Integer.parseInt(date1.substring(5, 7));
        day1 = Integer.parseInt(date1.substring(8));

        year2 = Integer.parseInt(date2.substring(0, 4));
        month2 = Integer.parseInt(date2.substring(5, 7));
        day2 = Integer.parseInt(date2.substring(8));
        GregorianCalendar gc1, gc2;
        // Month is shifted to zero-based because GregorianCalendar counts months from 0.
        gc1 = new GregorianCalendar(year1, month1 - 1, day1);
        gc2 = new GregorianCalendar(year2, month2 - 1, day2);
        return gc1.compareTo(gc2);
    }

    private void bindListeners() {
        // Tapping the search field starts over: it clears text, disables the four numeric fields,
        // forgets the last reply and restores today's date; dateEdit's enabled state is left as it
        // was.
        searchEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is shown after a short delay by showKeyboardDelayed rather than at
                // once.
                showKeyboardDelayed(v);
                searchEdit.setText("");

                priceEdit.setText("");
                priceValueView.setText("");
                timeValueView.setText("");
                fluxRateEdit.setText("");
                proportionEdit.setText("");
                nonRiskRateEdit.setText("");

                priceEdit.setEnabled(false);
                fluxRateEdit.setEnabled(false);
                proportionEdit.setEnabled(false);
                nonRiskRateEdit.setEnabled(false);

                hasQueried = false;
                // Returning to MODE_QUERY makes a late search reply fall through the handler's
                // switch without filling fields.
                requestType = MODE_QUERY;
                expiryDate = null;
                underlyingCode = null;
                queryResult = null;

                initDefaultDate();
                String dateMonth = (month + 1) < 10 ? "0" + String.valueOf(month + 1) : String.valueOf(month + 1);
                String dateDay = day < 10 ? "0" + String.valueOf(day) : String.valueOf(day);
                dateEdit.setText(year + "-" + dateMonth + "-" + dateDay);
            }
        });

        // 搜尋輸入列_搜尋按鈕
        searchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // 隱藏搜尋輸入欄位的鍵盤
                hideKeyboard(searchEdit);

                // Only a blank-after-trim entry is refused; the text sent to the service is not
                // trimmed.
                if (searchEdit.getText().toString().trim().equals("")) {
                    DialogHelper.createAlertDialog(activity, "請輸入要查詢的權證代碼或名稱,並按下搜尋按鈕取得權證資訊")
                            .show();
                } else {
                    // Closed again by resultHandler when the reply arrives.
                    functionHost.showFullScreenProgress(null);
                    // 送出權證查詢封包
                    String telegram = quoteService.buildWarrantInfo(searchEdit.getText().toString());
                    // Set before sending so the reply is read as basic data; hasQueried becomes
                    // true even if the search later fails.
                    requestType = MODE_BASIC;
                    hasQueried = true;
                    publisher.sendStockQuery("S", telegram, WarrantCalculatorFragment2.this);
                }
            }
        });

        // TYPE_NULL keeps the soft keyboard away, so the date changes only through the picker.
        dateEdit.setInputType(InputType.TYPE_NULL);
        dateEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The picker needs both a chosen product and a loaded expiry date, because its
                // title and clamping read expiryDate.
                if (searchEdit.getText().toString().trim().equals("")) {
                    DialogHelper.createAlertDialog(activity, "未選擇試算商品，請先選擇商品。")
                            .show();
                    return;
                }

                if (expiryDate == null) {
                    DialogHelper.createAlertDialog(activity, "未取得輸入商品權證資訊，請點選輸入框旁圖示取得權證資訊。")
                            .show();
                    return;
                }

                // One dialog is built the first time either date control is tapped and then reused
                // by both; it starts at the stored date, and later opens refresh only its title.
                if (datePickerDialog == null) {
                    datePickerDialog = new DatePickerDialog(activity, dateSetListener, year, month, day) {

                        // While the user scrolls, a date after expiry is shown in the title as the
                        // expiry date; the picker wheels themselves are not moved.
                        @Override
                        public void onDateChanged(DatePicker view, int year, int monthOfYear,
                                int dayOfMonth) {
                            String dateyear = String.valueOf(year);
                            String dateMonth = (monthOfYear + 1) < 10 ? "0" + String.valueOf(monthOfYear + 1) : String
                                    .valueOf(monthOfYear + 1);
                            String dateDay = dayOfMonth < 10 ? "0" + String.valueOf(dayOfMonth) : String
                                    .valueOf(dayOfMonth);

                            if (compareDate(dateyear + "-" + dateMonth + "-" + dateDay, expiryDate) != 1) {
                                updateDialogTitle(year, monthOfYear, dayOfMonth);
                            } else {
                                int y, m, d;
                                y = Integer.parseInt(expiryDate.substring(0, 4));
                                m = Integer.parseInt(expiryDate.substring(5, 7));
                                d = Integer.parseInt(expiryDate.substring(8));
                                // updateDialogTitle takes a zero-based month, so 1 is subtracted
                                // from the parsed month.
                                updateDialogTitle(y, m - 1, d);
                            }
                        }

                    };

                    // DatePickerDialog is its own click listener, and its positive button hands
                    // the picker's date to dateSetListener.
                    datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, "設定", datePickerDialog);

                    // The negative button only dismisses the dialog; the stored date stays
                    // unchanged.
                    datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                }
                // Refreshes the title from the stored fields before each show, so it reflects the
                // last accepted date.
                updateDialogTitle(year, month, day);
                datePickerDialog.show();
            }
        });

        // The icon follows the same checks and shares the same dialog as the date field.
        dateImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (searchEdit.getText().toString().trim().equals("")) {
                    DialogHelper.createAlertDialog(activity, "未選擇試算商品，請先選擇商品。")
                            .show();
                    return;
                }

                if (expiryDate == null) {
                    DialogHelper.createAlertDialog(activity, "未取得輸入商品權證資訊，請點選輸入框旁圖示取得權證資訊。")
                            .show();
                    return;
                }

                if (datePickerDialog == null) {
                    datePickerDialog = new DatePickerDialog(activity, dateSetListener, year, month, day) {

                        @Override
                        public void onDateChanged(DatePicker view, int year, int monthOfYear,
                                int dayOfMonth) {
                            String dateyear = String.valueOf(year);
                            String dateMonth = (monthOfYear + 1) < 10 ? "0" + String.valueOf(monthOfYear + 1) : String
                                    .valueOf(monthOfYear + 1);
                            String dateDay = dayOfMonth < 10 ? "0" + String.valueOf(dayOfMonth) : String
                                    .valueOf(dayOfMonth);

                            if (compareDate(dateyear + "-" + dateMonth + "-" + dateDay, expiryDate) != 1) {
                                updateDialogTitle(year, monthOfYear, dayOfMonth);
                            } else {
                                int y, m, d;
                                y = Integer.parseInt(expiryDate.substring(0, 4));
                                m = Integer.parseInt(expiryDate.substring(5, 7));
                                d = Integer.parseInt(expiryDate.substring(8));
                                updateDialogTitle(y, m - 1, d);
                            }
                        }

                    };

                    datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, "設定", datePickerDialog);

                    datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                }
                updateDialogTitle(year, month, day);
                datePickerDialog.show();
            }
        });
    }
    
    /**
     * 設定Layout字體
     */
    private void applyTextSizes() {
        // Sizes are converted from dp and applied in pixels, so they follow screen density but not
        // the system font scale.
        int titleTxtsize = DisplayUtil.dpToPx(activity, titleTextSize);
        int inputTxtsize = DisplayUtil.dpToPx(activity, inputTextSize);
        int subtitleTxtsize = DisplayUtil.dpToPx(activity, subtitleTextSize);
        
        searchTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTxtsize);
        searchEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTxtsize);
        priceTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTxtsize);
        exercisePriceTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTxtsize);
        proportionTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTxtsize);
        resultPriceTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTxtsize);
        fluxRateTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTxtsize);
        nonRiskRateTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTxtsize);
        dateTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTxtsize);
        
        priceEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, inputTxtsize);
        priceValueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, inputTxtsize);
        timeValueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, inputTxtsize);
        fluxRateEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, inputTxtsize);
        proportionEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, inputTxtsize);
        nonRiskRateEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, inputTxtsize);
        dateEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, inputTxtsize);
        
        fluxRateSubhint.setTextSize(TypedValue.COMPLEX_UNIT_PX, subtitleTxtsize);
        nonRiskRateSubhint.setTextSize(TypedValue.COMPLEX_UNIT_PX, subtitleTxtsize);
    }

    private void setupActionBar() {
        // Replaces the activity action bar content with actionBarView, with the home icon and
        // background removed.
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setBackgroundDrawable(null);
        getActionBar().setCustomView(actionBarView);
        TextView tv = (TextView) actionBarView.findViewById(ViewIds.text);
        Button left = (Button) actionBarView.findViewById(ViewIds.left);
        left.setBackgroundResource(DrawableRes.btn_menu);
        ((ViewGroup.MarginLayoutParams) left.getLayoutParams()).leftMargin = DisplayUtil.dpToPx(activity, 5);
        ((ViewGroup.MarginLayoutParams) left.getLayoutParams()).width = DisplayUtil.dpToPx(activity, 30);
        ((ViewGroup.MarginLayoutParams) left.getLayoutParams()).height = DisplayUtil.dpToPx(activity, 30);

        // The left button opens the host's menu.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                functionHost.showMenu();
            }
        });

        Button right = (Button) actionBarView.findViewById(ViewIds.right);
        right.setVisibility(View.VISIBLE);
        right.setEnabled(true);
        right.setBackgroundResource(SkinUtility.getSkinColor(ThemeColor.ACTIONBAR_BUTTON_BACKGROUND));
        right.setText(layoutProperties.getProperty("WARRANT_CALCULATOR_ACTIONBAR_RIGHT", ""));
        // The right button runs the calculation for the current inputs.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A search must have been sent first, because the request needs underlyingCode and
                // expiryDate.
                if (!hasQueried) {
                    DialogHelper.createAlertDialog(activity, "請輸入要查詢的權證代碼或名稱,並按下搜尋按鈕取得權證資訊")
                            .show();
                    return;
                }
                if (validateInputs()) {
                    // Values are sent as typed, after validateInputs has checked their format and
                    // range.
                    String underlyingPrice = priceEdit.getText().toString();
                    String strikePrice = fluxRateEdit.getText().toString();
                    String impliedVol = proportionEdit.getText().toString();
                    String riskFreeRate = nonRiskRateEdit.getText().toString();
                    // Days from the chosen date up to expiry; expiry on day 10 and a chosen date
                    // of day 3 in the same month gives 7.
                    String remainingDays = String.valueOf(daysBetween(expiryDate, dateEdit.getText().toString()));
                    
                    functionHost.showFullScreenProgress(null);
                    String telegram = quoteService.buildCalcWarrant(underlyingCode, underlyingPrice, strikePrice, 
                            impliedVol, riskFreeRate, remainingDays);
                    // Set before sending so the shared handler reads the reply as calculation
                    // results.
                    requestType = MODE_CALCULATE;
                    publisher.sendStockQuery("S", telegram, WarrantCalculatorFragment2.this);
                } else {
                    // errorMessage holds the reason from the validateInputs call just made.
                    DialogHelper.createAlertDialog(activity, errorMessage).show();
                }
            }
        });

        tv.setTextColor(Color.WHITE);
        tv.setText(title);
    }

    /**
     * Waits 100 ms before focusing the view and asking for the keyboard; a new Handler is made on
     * the calling thread's looper for each call.
     */
    private final void showKeyboardDelayed(View focusView) {

        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                focusView.requestFocusFromTouch();
                inputMethodManager.showSoftInput(focusView, InputMethodManager.SHOW_IMPLICIT);
            }

        };
        handler.sendEmptyMessageDelayed(0, 100);

    }

    // ## DatePicker 顯示到期日
    private void updateDialogTitle(int year, int month, int day) {
        // Shows the date with a one-based month and the expiry below it; year, month 2, day 5
        // gives the year then "年3月5日" and a new line with the expiry.
        datePickerDialog.setTitle((year) + "年" + (month + 1) + "月" + day + "日" + "\n到期日：" + expiryDate);
    }

    // ## 計算兩個日期相差多少天
    private long daysBetween(String date1, String date2) {

        int year1, month1, day1, year2, month2, day2;
        year1 = Integer.parseInt(date1.substring(0, 4));
        month1 = Integer.parseInt(date1.substring(5, 7));
        day1 = Integer.parseInt(date1.substring(8));

        year2 = Integer.parseInt(date2.substring(0, 4));
        month2 = Integer.parseInt(date2.substring(5, 7));
        day2 = Integer.parseInt(date2.substring(8));

        GregorianCalendar gc1, gc2;

        gc1 = new GregorianCalendar(year1, month1 - 1, day1);
        gc2 = new GregorianCalendar(year2, month2 - 1, day2);

        long daysBetween = (gc1.getTime().getTime() - gc2.getTime().getTime()) / (1000 * 60 * 60 * 24);

        return daysBetween;
    }
    
    private boolean isNonNegativeInteger(String str) {
        // Accepts "0" or a digit string with no leading zero, so "10" passes and "07" fails.
        if (str.equals("0")) return true;
        return str.matches("^[1-9]{1,}[0-9]*$");
    }

    /**
     * Accepts one to four integer digits with an optional point and up to two decimals, then
     * rejects a leading zero in a multi-digit integer part. "0.5" and "12.3" pass, "05.5" fails,
     * and "12345" or "1.234" fail the pattern.
     */
    private boolean isValidNumber(String str) {
        boolean isOK = str.matches("^(\\d{1,4})(\\.\\d{0,2})?$");
        if (isOK) {
            if (str.contains(".")) {
                str = str.substring(0, str.indexOf("."));
            }
            // A single integer digit, including "0", needs no further check.
            if (str.length() == 1) {
                return true;
            }
            else if (!isNonNegativeInteger(str)) {
                isOK = false;
            }
        }
        return isOK;
    }
    
    /**
     * Returns NaN for text Float.parseFloat rejects; every comparison with NaN is false, so the
     * range checks alone would not catch it.
     */
    private float parseFloatOrNaN(String str) {
        try {
            return Float.parseFloat(str);
        } catch (NumberFormatException e) {
            return Float.NaN;
        }
    }

    // ## 輸入值驗收
    private String errorMessage = null;

    private boolean validateInputs() {

        // A blank search entry gets the search prompt only while in MODE_QUERY; in other modes it
        // falls through to the all-fields-required message.
        if (requestType == MODE_QUERY && searchEdit.getText().toString().equals("")) {
            errorMessage = "請輸入要查詢的權證代碼或名稱,並按下搜尋按鈕取得權證資訊";
        }
        else if (searchEdit.getText().toString().equals("") || priceEdit.getText().toString().equals("")
                || fluxRateEdit.getText().toString().equals("") || proportionEdit.getText().toString().equals("")
                || nonRiskRateEdit.getText().toString().equals("")) {
            errorMessage = "所有輸入欄位均不可為空白。";
        }
        else {
            // The fields are parsed before the format checks below. Text that is not a number
            // parses as NaN and is then rejected by isValidNumber.
            float warrantSpotPrice = parseFloatOrNaN(priceEdit.getText().toString());
            float strikePrice = parseFloatOrNaN(fluxRateEdit.getText().toString());
            float impliedVolatility = parseFloatOrNaN(proportionEdit.getText().toString());
            float riskFreeRate = parseFloatOrNaN(nonRiskRateEdit.getText().toString());
            
            // Each field must pass both the format check and its numeric range, and the first
            // failing field sets errorMessage.
            if (!isValidNumber(priceEdit.getText().toString()) || warrantSpotPrice < 0.01F || warrantSpotPrice > 9999.99F) {
                errorMessage = "權證價格欄位檢核錯誤，限輸入0.01~9999.99，兩位小數";
            }
            else if (!isValidNumber(fluxRateEdit.getText().toString()) || strikePrice < 0.01F || strikePrice > 9999.99F) {
                errorMessage = "標的價格欄位檢核錯誤，限輸入0.01~9999.99，兩位小數";
            }
            else if (!isValidNumber(proportionEdit.getText().toString()) || impliedVolatility < 1.0F || impliedVolatility > 300.0F) {
                errorMessage = "標的波動率欄位檢核錯誤，限輸入1~300，兩位小數";
            }
            else if (!isValidNumber(nonRiskRateEdit.getText().toString()) || riskFreeRate < 0.1F || riskFreeRate > 20.0F) {
                errorMessage = "無風險利率欄位檢核錯誤，限輸入0.1~20，兩位小數";
            }
            else {
                errorMessage = null;
                return true;
            }
        }
        
        return false;
    }

    @Override
    public void onStop() {
        // Adds nothing beyond the base class.
        super.onStop();
    }

}
