/*
 * Lets the user look up a warrant, adjust its pricing inputs and valuation date, and ask the
 * server to calculate it; the results are forwarded as an event. A search tap sends a warrant-info
 * query with requestMode set to MODE_QUERY. The reply comes through onMessage and resultHandler
 * and fills the input fields, expiryDate and productCode. A submit tap needs that earlier query
 * (queryDone) and must pass validateInputs; it then turns the chosen date into a day count before
 * expiry and sends a calculation request in MODE_CALCULATE, whose reply is split into basicData
 * and resultValues and sent on in a Bundle. The chosen date lives in selectedYear, selectedMonth
 * (zero-based) and selectedDay, is shown as yyyy-MM-dd in expiryDateText, and the date picker
 * listeners keep it no later than expiryDate. resetInputs runs on view creation and on every
 * resume, so each visit starts from empty fields and needs a new search.
 */
package com.drateto.function;

import app.navigation.StockAppUtils;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.dialog.DialogHelper;
import app.net.Listener;
import app.net.TelegramResponse;
import app.telegram.QueryBuilder;
import theme.ThemeColor;

import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoEditText;
import com.drateto.widget.DratetoTextView;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * 權證試算模組
 */
public class WarrantCalculatorFragment extends BaseStockFragment implements Listener {

    /**
     * Action bar caption, saved in onSaveInstanceState and read back in onCreate so it survives
     * recreation.
     */
    private String title;

    private View actionBarView;

    private View contentView;

    private LinearLayout errorLayout;

    /**
     * Holds the typed search text; after a successful query it is overwritten with the returned
     * code and name.
     */
    private DratetoEditText searchEdit;

    private DratetoEditText warrantPriceEdit;
    private DratetoEditText underlyingPriceEdit;
    private DratetoEditText volatilityEdit;
    private DratetoEditText riskFreeRateEdit;

    /**
     * Strike price and conversion ratio come only from the query reply, so they are plain
     * TextViews and setInputsEnabled never toggles them.
     */
    private TextView strikePriceText;
    private TextView conversionRatioText;

    /**
     * Shows the valuation date as yyyy-MM-dd; submit reads it back and passes it to daysBetween,
     * so it must keep that exact layout.
     */
    private TextView expiryDateText;

    private Button submitButton;

    private TextView searchTitleText;

    private TextView inputTitle1;
    private TextView inputTitle2;
    private TextView inputTitle3;
    private TextView inputTitle4;
    private TextView inputTitle5;
    private TextView inputTitle6;
    private TextView inputTitle7;

    private TextView inputTitle5SubHint;
    private TextView inputTitle6SubHint;

    private InputMethodManager inputMethodManager;

    private ImageView datePickerButton;
    private ImageView searchButton;

    /**
     * Sizes in dp that applyTextSizes converts to pixels.
     */
    private final int largeTextDp = 16;
    private final int titleTextDp = 16;
    private final int smallTextDp = 14;

    private QueryBuilder telegramBuilder;
    private PublishTelegram telegramPublisher;

    /**
     * Eight display values built from a calculation reply; slot i pairs with basicLabels[i].
     */
    private String[] basicData = new String[8];

    /**
     * Expiry date from the query reply in yyyy-MM-dd form; null means no warrant has been queried,
     * which the date button and resetInputs depend on.
     */
    private String expiryDate;
    /**
     * Created lazily by the date button and reused until resetInputs or a new search sets it back
     * to null.
     */
    private DatePickerDialog expiryDatePicker = null;

    /**
     * Selected valuation date; selectedMonth is zero-based like Calendar.MONTH and DatePicker, so
     * every display adds 1.
     */
    private int selectedYear;
    private int selectedMonth;
    private int selectedDay;

    /**
     * 是否按下按鈕以取得商品基本資訊
     */
    private boolean queryDone;

    /**
     * Code sent in the calculation request, taken from field 0 of the query reply.
     */
    private String productCode;

    /**
     * The mode records which request is outstanding, so resultHandler knows how to read the reply;
     * MODE_IDLE means no request has been sent since the last reset.
     */
    private final int MODE_IDLE = 0;
    private final int MODE_QUERY = 1;
    private final int MODE_CALCULATE = 2;

    private String[] basicLabels = new String[] {
            "權證名稱", "類型", "標的", "履約價",
            "行使比", "最後交易日", "到期日", "剩餘日"
    };
    /**
     * Eleven results copied from reply fields 10 to 20; slot i pairs with resultLabels[i].
     */
    private String[] resultValues = new String[11];
    private String[] resultLabels = new String[] {
            "理論價", "價內外",
            "Delta", "Gamma",
            "Theta", "Vega",
            "Rho",
            "有效槓桿", "隱含波動率", "內含價值", "時間價值"
    };

    /**
     * The last reply split on underscores; field positions differ between query and calculation
     * replies.
     */
    private String[] responseParts;

    private int requestMode = MODE_IDLE;

    private boolean resultReady = false;

    /**
     * Runs on the thread that created the fragment, so replies from onMessage can safely touch
     * views here.
     */
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Dismissed first, so the progress indicator closes on every outcome, errors included.
            functionHost.dismissProgress();

            TelegramResponse response = (TelegramResponse) msg.obj;
            // A non-zero resultCode or errorCode stops the handler after a dialog with the server
            // message, so the fields keep their earlier values.
            if (response.resultCode != 0) {
                DialogHelper.create(activity, response.message).show();
                return;
            }
            if (response.errorCode != 0) {
                DialogHelper.create(activity, response.message).show();
                return;
            }

            // An empty or null body means no product matched, and the handler stops before any
            // field index is read.
            String strRawData = StockAppUtils.bytesToString(response.rawData);

            if (strRawData == null || strRawData.equals("")) {
                DialogHelper.create(activity, layoutProperties.getProperty("NO_MATCH_PRODUCT")).show();
                return;
            }

            responseParts = strRawData.split("_");

            // Switches on the requestMode field as it stands when the message runs; the mode also
            // travels as the message's what value, but that value is not read here.
            switch (requestMode) {
                case MODE_QUERY:
                    // When splitByWidth returns null, code and name share one line joined by a
                    // space; otherwise they are put on two lines.
                    if (AppConfigHelper.splitByWidth(responseParts[1]) == null) {
                        searchEdit.setText(responseParts[0] + " " + responseParts[1]);
                    } else {
                        searchEdit.setText(responseParts[0] + "\n" + responseParts[1]);
                    }

                    // A query reply needs at least nine fields: 0 code, 1 name, 2 warrant price, 3
                    // strike, 4 ratio, 5 underlying price, 6 volatility, 7 risk-free rate, 8
                    // expiry date.
                    warrantPriceEdit.setEnabled(true);
                    warrantPriceEdit.setText(responseParts[2]);
                    strikePriceText.setText(responseParts[3]);
                    conversionRatioText.setText(responseParts[4]);
                    underlyingPriceEdit.setEnabled(true);
                    underlyingPriceEdit.setText(responseParts[5]);
                    volatilityEdit.setEnabled(true);
                    volatilityEdit.setText(responseParts[6]);
                    riskFreeRateEdit.setEnabled(true);
                    riskFreeRateEdit.setText(responseParts[7]);
                    // Stored for the date picker's upper bound and for the day count at submit.
                    expiryDate = responseParts[8];
                    productCode = responseParts[0];

                    // Also turns focusable-in-touch-mode back on, which the four setEnabled calls
                    // above leave alone.
                    setInputsEnabled(true);
                    break;

                case MODE_CALCULATE:
                    // Slots 0 and 2 each join two adjacent reply fields with no separator; slots 1
                    // and 3 to 7 copy fields 2 and 5 to 9 one-to-one.
                    basicData[0] = responseParts[0] + responseParts[1];
                    basicData[1] = responseParts[2];
                    basicData[2] = responseParts[3] + responseParts[4];
                    basicData[3] = responseParts[5];
                    basicData[4] = responseParts[6];
                    basicData[5] = responseParts[7];
                    basicData[6] = responseParts[8];
                    basicData[7] = responseParts[9];

                    // Copies 11 values starting at field 10, so the reply needs at least 21
                    // fields, or arraycopy throws.
                    System.arraycopy(responseParts, 10, resultValues, 0, resultValues.length);
                    Bundle bundle = new Bundle();
                    bundle.putStringArray("BasicData", basicData);
                    bundle.putStringArray("CalculateResult", resultValues);
                    sendEventManagerEvent("StockOptonCalculateResult", bundle);
                    break;
            }
        }
    };

    /**
     * Handles the positive button of the date dialog: it stores the picked date, zero-pads it to
     * yyyy-MM-dd and clamps it to expiryDate.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            selectedYear = year;
            // 日期元件取得之月份需要 +1
            selectedMonth = month;
            selectedDay = day;

            String strDate = "";
            String strMonth = "";
            String strDay = "";
            // Pads month and day to two digits: month index 2 becomes "03" and day 7 becomes "07",
            // giving the fixed offsets that compareDates and daysBetween parse.
            if (selectedMonth + 1 < 10) {
                strMonth = "0" + String.valueOf(selectedMonth + 1);
            } else {
                strMonth = String.valueOf(selectedMonth + 1);
            }
            if (selectedDay < 10) {
                strDay = "0" + String.valueOf(selectedDay);
            } else {
                strDay = String.valueOf(selectedDay);
            }

            int listViewPosition = 0;
            strDate = String.valueOf(selectedYear) + "-" + strMonth + "-" + strDay;
            // compareDates returns 1 only when the picked date is after expiryDate; equal or
            // earlier dates are kept as picked.
            listViewPosition = compareDates(strDate, expiryDate);

            if (listViewPosition == 1) {
                expiryDateText.setText(expiryDate);
                // Clamps the stored fields to the expiry date by reading the fixed yyyy-MM-dd
                // offsets and making the month zero-based again, so the next dialog title starts
                // at expiry.
                selectedYear = Integer.parseInt(expiryDate.substring(0, 4));
                selectedMonth = Integer.parseInt(expiryDate.substring(5, 7)) - 1;
                selectedDay = Integer.parseInt(expiryDate.substring(8));
                Toast.makeText(activity, "設定日期超過到期日:" + expiryDate, Toast.LENGTH_LONG).show();
            } else {
                expiryDateText.setText(selectedYear + "-" + strMonth + "-" + strDay);
            }
        }
    };

    /**
     * Message chosen by validateInputs, shown by the submit listener when validation fails; null
     * after a pass.
     */
    private String validationError = null;

    public WarrantCalculatorFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Changes the default locale for the whole process, not only this screen.
        Locale.setDefault(Locale.TAIWAN);
        telegramBuilder = QueryBuilder.getInstance();
        telegramPublisher = PublishTelegram.getInstance();
        layoutProperties = AppConfigHelper.getMessages(activity);
        stringProperties = AppConfigHelper.getConfig(activity);

        // A fresh start takes the title from the messages file when stockIndex is 3, or from
        // configBundle otherwise; a recreated fragment reuses its saved title.
        if (savedInstanceState == null) {
            if (CommonInfo.stockIndex == 3) {
                this.title = layoutProperties.getProperty("STOCK_INFO_TITLE");
            } else {
                this.title = this.configBundle.getString("title");
            }
        } else {
            this.title = savedInstanceState.getString("title");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // stockIndex 3 picks a different action bar layout, and setupActionBar looks up different
        // view IDs to match, so the two branches must change together.
        if (CommonInfo.stockIndex == 3) {
            actionBarView = inflater.inflate(LayoutRes.actionbar_normal_v2, container, false);
        } else {
            actionBarView = inflater.inflate(LayoutRes.actionbar_style_simple, container, false);
        }
        setupActionBar();

        inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Must run before resetInputs below, which formats the selected date into expiryDateText.
        initCurrentDate();

        contentView = inflater.inflate(LayoutRes.fragment_warrant_calculator, container, false);

        searchTitleText = (TextView) contentView.findViewById(ViewIds.warrant_calculator_search_title_text);
        errorLayout = (LinearLayout) contentView.findViewById(ViewIds.error_layout);

        searchEdit = (DratetoEditText) contentView.findViewById(ViewIds.warrant_calculator_search_title_edit);
        searchEdit.setContentDescription("EnterTheCode");
        // Clears the invalid-input state set by the search button as soon as the text changes.
        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 輸入內容變更時，隱藏錯誤提示並恢復預設文字顏色
                if (errorLayout.getVisibility() == View.VISIBLE) {
                    errorLayout.setVisibility(View.GONE);
                    searchEdit.setTextColor(SkinUtility.getSkinColor(ThemeColor.defaultTextColor));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        searchButton = (ImageView) contentView.findViewById(ViewIds.warrant_calculator_search_button);
        searchButton.setContentDescription("權證查詢鈕");

        inputTitle1 = (TextView) contentView.findViewById(ViewIds.warrant_calculator_input_title1);
        inputTitle2 = (TextView) contentView.findViewById(ViewIds.warrant_calculator_input_title2);
        inputTitle3 = (TextView) contentView.findViewById(ViewIds.warrant_calculator_input_title3);
        inputTitle4 = (TextView) contentView.findViewById(ViewIds.warrant_calculator_input_title4);
        inputTitle5 = (TextView) contentView.findViewById(ViewIds.warrant_calculator_input_title5);
        inputTitle6 = (TextView) contentView.findViewById(ViewIds.warrant_calculator_input_title6);
        inputTitle7 = (TextView) contentView.findViewById(ViewIds.warrant_calculator_input_title7);

        warrantPriceEdit = (DratetoEditText) contentView.findViewById(ViewIds.warrant_calculator_input_edit1);
        strikePriceText = (TextView) contentView.findViewById(ViewIds.warrant_calculator_input_edit2);
        conversionRatioText = (TextView) contentView.findViewById(ViewIds.warrant_calculator_input_edit3);
        underlyingPriceEdit = (DratetoEditText) contentView.findViewById(ViewIds.warrant_calculator_input_edit4);
        volatilityEdit = (DratetoEditText) contentView.findViewById(ViewIds.warrant_calculator_input_edit5);
        riskFreeRateEdit = (DratetoEditText) contentView.findViewById(ViewIds.warrant_calculator_input_edit6);
        expiryDateText = (TextView) contentView.findViewById(ViewIds.warrant_calculator_input_edit7);

        inputTitle5SubHint = (TextView) contentView.findViewById(ViewIds.warrant_calculator_input_title5_subhint);
        inputTitle6SubHint = (TextView) contentView.findViewById(ViewIds.warrant_calculator_input_title6_subhint);

        datePickerButton = (ImageView) contentView.findViewById(ViewIds.warrant_calculator_input_title7_image);

        submitButton = (Button) contentView.findViewById(ViewIds.warrant_calculator_button_submit);
        submitButton.setContentDescription("查詢");

        // Needs every view lookup above; it clears fields and disables the inputs until a query
        // succeeds.
        resetInputs();
        applyTextSizes();
        setListeners();

        return contentView;
    }

    /**
     * May be called off the UI thread, so the reply is handed to resultHandler instead of touching
     * views here.
     */
    @Override
    public void onMessage(TelegramResponse response) {
        resultHandler.sendMessage(resultHandler.obtainMessage(requestMode, response));
    }

    @Override
    public void onDisconnect() {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("title", title);
    }

    @Override
    public void onResume() {
        // Because of this, coming back to the screen always discards the last query and its
        // inputs.
        super.onResume();
        // 重置所有輸入
        resetInputs();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Uses contentView, which is still set at this point, to reach the window holding the
        // keyboard.
        StockAppUtils.hideKeyboard(activity, contentView);
    }

    private void setListeners() {
        // Tapping the search box starts a new search: it clears every field, disables the inputs,
        // drops all query state and resets the date to today.
        searchEdit.setOnClickListener( position -> {
            showKeyboardDelayed(position);

            searchEdit.setText("");
            warrantPriceEdit.setText("");
            strikePriceText.setText("");
            conversionRatioText.setText("");
            underlyingPriceEdit.setText("");
            volatilityEdit.setText("");
            riskFreeRateEdit.setText("");

            warrantPriceEdit.setEnabled(false);
            underlyingPriceEdit.setEnabled(false);
            volatilityEdit.setEnabled(false);
            riskFreeRateEdit.setEnabled(false);

            queryDone = false;
            requestMode = MODE_IDLE;
            expiryDate = null;
            // Nulling the dialog makes the date button build a new one with the new expiry bound.
            expiryDatePicker = null;
            productCode = null;
            responseParts = null;

            initCurrentDate();

            String strMonth = "";
            String strDay = "";
            if (selectedMonth + 1 < 10) {
                strMonth = "0" + String.valueOf(selectedMonth + 1);
            } else {
                strMonth = String.valueOf(selectedMonth + 1);
            }
            if (selectedDay < 10) {
                strDay = "0" + String.valueOf(selectedDay);
            } else {
                strDay = String.valueOf(selectedDay);
            }
            expiryDateText.setText(selectedYear + "-" + strMonth + "-" + strDay);
        });

        // Checks the typed text against the KEY_IN_RULE7 and INPUT_RULE7 patterns; a failure marks
        // the field red and shows errorLayout instead of sending.
        searchButton.setOnClickListener( position -> {
            hideKeyboard(searchEdit);

            String search = searchEdit.getText().toString().trim();

            if (search.equals("")) {
                String buttonPress = "請輸入要查詢的權證代碼或名稱,並按下搜尋按鈕取得權證資訊";
                DialogHelper.create(activity, buttonPress).show();
            } else {
                boolean isValueInputValid = app.navigation.InputValidator.isValid(
                        searchEdit.getText().toString(),
                        stringProperties.getProperty("KEY_IN_RULE7"),
                        stringProperties.getProperty("INPUT_RULE7"));
                if (!isValueInputValid) {
                    searchEdit.setTextColor(SkinUtility.getSkinColor(ThemeColor.errorTextColor));
                    errorLayout.setVisibility(View.VISIBLE);
                } else {
                    functionHost.showLoading();

                    String request = telegramBuilder.buildWarrantInfo(searchEdit.getText().toString());

                    // Mode and queryDone are set before sending, so the reply finds MODE_QUERY;
                    // queryDone stays true even if the reply then reports an error.
                    requestMode = MODE_QUERY;
                    queryDone = true;
                    // Inside a lambda, this is the fragment, so its onMessage receives the reply.
                    telegramPublisher.sendStockQuery("S", request, this);
                }
            }
        });

        // Requires a search text and a received expiryDate; the dialog is then built once and
        // reused until query state is reset.
        datePickerButton.setOnClickListener( arg0 -> {
            if (expiryDatePicker == null) {
                String search = searchEdit.getText().toString().trim();

                if (search.equals("")) {
                    DialogHelper.create(activity, "未選擇試算商品，請先選擇商品。").show();
                    return;
                } else if (expiryDate == null) {
                    DialogHelper.create(activity, "未取得輸入商品權證資訊，請點選輸入框旁圖示取得權證資訊。").show();
                    return;
                } else {
                    expiryDatePicker = new DatePickerDialog(activity,
                            dateSetListener, selectedYear, selectedMonth, selectedDay) {
                        @Override
                        public void onDateChanged(DatePicker view, int year, int month, int day) {
                            String strMonth = "";
                            String strDay = "";
                            if (month + 1 < 10) {
                                strMonth = "0" + String.valueOf(month + 1);
                            } else {
                                strMonth = String.valueOf(month + 1);
                            }
                            if (day < 10) {
                                strDay = "0" + String.valueOf(day);
                            } else {
                                strDay = String.valueOf(day);
                            }
                            String strInputDate = year + "-" + strMonth + "-" + strDay;
                            int listViewPosition = compareDates(strInputDate, expiryDate);
                            if (listViewPosition == 1) {
                                int convertedYear = Integer.parseInt(expiryDate.substring(0, 4));
                                // Month is read one-based from the string and made zero-based,
                                // since updateDatePickerTitle adds 1 for display.
                                int convertedMonth = Integer.parseInt(expiryDate.substring(5, 7)) - 1;
                                int convertedDayOfMonth = Integer.parseInt(expiryDate.substring(8));
                                updateDatePickerTitle(convertedYear, convertedMonth, convertedDayOfMonth);
                            } else {
                                updateDatePickerTitle(year, month, day);
                            }
                        }
                    };

                    // DatePickerDialog is its own click listener; its positive handler reports the
                    // date to dateSetListener.
                    expiryDatePicker.setButton(DialogInterface.BUTTON_POSITIVE, "設定", expiryDatePicker);
                    expiryDatePicker.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                }
            }
            // Refreshes the title on each opening, because a reused dialog still shows the title
            // from its last use.
            updateDatePickerTitle(selectedYear, selectedMonth, selectedDay);
            expiryDatePicker.show();
        });

        submitButton.setOnClickListener( position -> {
            if (!queryDone) {
                String buttonPress = "請輸入要查詢的權證代碼或名稱,並按下搜尋按鈕取得權證資訊";
                DialogHelper.create(activity, buttonPress).show();
            } else if (!validateInputs()) {
                DialogHelper.create(activity, validationError).show();
            } else {
                // daysBetween gives expiry minus the chosen date; with the chosen date 10 days
                // before expiry, this sends "10".
                String remainingDays = String.valueOf(daysBetween(expiryDate, expiryDateText.getText().toString()));
                functionHost.showLoading();

                String request = telegramBuilder.buildCalcWarrant(
                        productCode,
                        warrantPriceEdit.getText().toString(),
                        underlyingPriceEdit.getText().toString(),
                        volatilityEdit.getText().toString(),
                        riskFreeRateEdit.getText().toString(),
                        remainingDays);

                // Set before sending, so resultHandler reads the reply as a calculation result.
                requestMode = MODE_CALCULATE;
                telegramPublisher.sendStockQuery("S", request, this);
            }
        });
    }

    /**
     * Wires the custom action bar view; both branches set the title, but back uses
     * functionHost.goBack in one and pops the fragment back stack in the other.
     */
    private void setupActionBar() {
        getActionBar().setDisplayOptions(16);
        getActionBar().setCustomView(actionBarView);
        if (CommonInfo.stockIndex == 3) {
            TextView text = (TextView) actionBarView.findViewById(ViewIds.text);
            Button left_btn = (Button) actionBarView.findViewById(ViewIds.left);
            left_btn.setBackgroundResource(DrawableRes.btn_menu);
            ((ViewGroup.MarginLayoutParams) left_btn.getLayoutParams()).leftMargin = DisplayUtil.dpToPx(activity, 5);
            ((ViewGroup.MarginLayoutParams) left_btn.getLayoutParams()).width = DisplayUtil.dpToPx(activity, 30);
            ((ViewGroup.MarginLayoutParams) left_btn.getLayoutParams()).height = DisplayUtil.dpToPx(activity, 30);
            left_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    functionHost.goBack();
                }
            });
            text.setTextColor(Color.WHITE);
            text.setText(title);
        } else {
            DratetoTextView tv_title = (DratetoTextView) actionBarView.findViewById(ViewIds.actionbar_title);
            DratetoActionBarButton actionbar_left = (DratetoActionBarButton) actionBarView.findViewById(ViewIds.actionbar_left);
            actionbar_left.setText(this.layoutProperties.getProperty("BACK", ""));
            actionbar_left.setOnClickListener( position -> {
                getFragmentManager().popBackStack();
            });
            tv_title.setText(title);
            tv_title.setTextSize(DisplayUtil.dpToPx(activity, 20));
            tv_title.setGravity(Gravity.CENTER);
        }
    }

    /**
     * 延遲顯示鍵盤
     *
     * @param view
     */
    private final void showKeyboardDelayed(final View view) {
        // The Handler is created on the calling thread, and the 100 ms delay gives the view time
        // to take focus before the keyboard is asked for.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                view.requestFocusFromTouch();
                inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            }
        };
        // 延遲 100 毫秒後顯示鍵盤
        handler.sendEmptyMessageDelayed(0, 100);
    }

    private final void hideKeyboard(View view) {
        // A null view is skipped, since its window token is needed.
        if (view != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Touches only the four user-editable fields; focusable-in-touch-mode follows the same flag,
     * so disabled fields cannot take focus by touch.
     */
    private void setInputsEnabled(boolean enabled) {
        warrantPriceEdit.setEnabled(enabled);
        warrantPriceEdit.setFocusableInTouchMode(enabled);
        underlyingPriceEdit.setEnabled(enabled);
        underlyingPriceEdit.setFocusableInTouchMode(enabled);
        volatilityEdit.setEnabled(enabled);
        volatilityEdit.setFocusableInTouchMode(enabled);
        riskFreeRateEdit.setEnabled(enabled);
        riskFreeRateEdit.setFocusableInTouchMode(enabled);
    }

    /**
     * Sizes are turned into pixels once and set with COMPLEX_UNIT_PX, so the text view does not
     * scale them a second time.
     */
    private void applyTextSizes() {
        int fontTitleSize = DisplayUtil.dpToPx(activity, titleTextDp);
        int contentTextSize = DisplayUtil.dpToPx(activity, largeTextDp);
        int contentHintTextSize = DisplayUtil.dpToPx(activity, smallTextDp);

        searchTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontTitleSize);

        // initial text size for search
        searchEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentHintTextSize);

        // initial text size for labels
        inputTitle1.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontTitleSize);
        inputTitle2.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontTitleSize);
        inputTitle3.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontTitleSize);
        inputTitle4.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontTitleSize);
        inputTitle5.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontTitleSize);
        inputTitle6.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontTitleSize);
        inputTitle7.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontTitleSize);

        // set font size for contents
        warrantPriceEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentTextSize);
        strikePriceText.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentTextSize);
        conversionRatioText.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentTextSize);
        underlyingPriceEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentTextSize);
        volatilityEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentTextSize);
        riskFreeRateEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentTextSize);
        expiryDateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentTextSize);

        inputTitle5SubHint.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentHintTextSize);
        inputTitle6SubHint.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentHintTextSize);
    }

    /**
     * Calendar.MONTH is zero-based, which matches how DatePicker and the rest of this class store
     * the month.
     */
    private void initCurrentDate() {
        Calendar calendar = Calendar.getInstance();
        selectedYear = calendar.get(Calendar.YEAR);
        selectedMonth = calendar.get(Calendar.MONTH);
        selectedDay = calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * 更新 DatePickerDialog 標題內容
     *
     * @param year
     * @param month
     * @param day
     */
    private void updateDatePickerTitle(int year, int month, int day) {
        // Takes a zero-based month and shows month+1, with the expiry date below it;
        // expiryDatePicker must already exist.
        String strTitleString = year + "年" + (month + 1) + "月" + day + "日" + "\n到期日："
                + expiryDate;
        expiryDatePicker.setTitle(strTitleString);
    }

    /**
     * 重置所有輸入
     */
    private void resetInputs() {

        // Fields are cleared before the inputs are disabled; requestMode and productCode are left
        // as they are, but queryDone is cleared below, so submit is refused until a new search.
        warrantPriceEdit.setText("");
        strikePriceText.setText("");
        conversionRatioText.setText("");
        underlyingPriceEdit.setText("");
        volatilityEdit.setText("");
        riskFreeRateEdit.setText("");
        searchEdit.setText("");

        searchEdit.invalidate();
        warrantPriceEdit.invalidate();
        strikePriceText.invalidate();
        conversionRatioText.invalidate();
        underlyingPriceEdit.invalidate();
        volatilityEdit.invalidate();
        riskFreeRateEdit.invalidate();

        setInputsEnabled(false);

        String strMonth = "";
        String strDay = "";
        if (selectedMonth + 1 < 10) {
            strMonth = "0" + String.valueOf(selectedMonth + 1);
        } else {
            strMonth = String.valueOf(selectedMonth + 1);
        }
        if (selectedDay < 10) {
            strDay = "0" + String.valueOf(selectedDay);
        } else {
            strDay = String.valueOf(selectedDay);
        }
        // Shows the stored selected date, which here is not reset to today; only the search box
        // tap and initCurrentDate do that.
        expiryDateText.setText(selectedYear + "-" + strMonth + "-" + strDay);

        expiryDatePicker = null;
        queryDone = false;
        expiryDate = null;
    }

    /**
     * Both strings must be yyyy-MM-dd; other layouts throw while parsing. Returns start minus end
     * in whole days, cut toward zero after dividing milliseconds by 86,400,000.
     */
    private long daysBetween(String startDateStr, String endDateStr) {

        // 把開始時間變成java能認識
        int startDateYear = Integer.parseInt(startDateStr.substring(0, 4));
        int startDateMonth = Integer.parseInt(startDateStr.substring(5, 7));
        int startDateDay = Integer.parseInt(startDateStr.substring(8));

        int endDateYear = Integer.parseInt(endDateStr.substring(0, 4));
        int endDateMonth = Integer.parseInt(endDateStr.substring(5, 7));
        int endDateDay = Integer.parseInt(endDateStr.substring(8));

        // GregorianCalendar takes a zero-based month, so the one-based value read from the string
        // is lowered by 1.
        Calendar calendarStart = new GregorianCalendar(startDateYear, startDateMonth - 1, startDateDay);
        Calendar calendarEnd = new GregorianCalendar(endDateYear, endDateMonth - 1, endDateDay);

        long startTimeInMs = calendarStart.getTime().getTime();
        long endTimeInMs = calendarEnd.getTime().getTime();

        long timeBetween = startTimeInMs - endTimeInMs;
        return (timeBetween / (1000 * 60 * 60 * 24));
    }

    /**
     * Parses two yyyy-MM-dd strings at fixed offsets and returns Calendar.compareTo: 1 when
     * checkDate is later, 0 when equal, -1 when earlier.
     */
    public static int compareDates(String checkDate, String defineDate) {

        // 把開始時間變成java能認識
        int checkDateYear = Integer.parseInt(checkDate.substring(0, 4));
        int checkDateMonth = Integer.parseInt(checkDate.substring(5, 7));
        int checkDateDay = Integer.parseInt(checkDate.substring(8));

        int defineDateYear = Integer.parseInt(defineDate.substring(0, 4));
        int defineDateMonth = Integer.parseInt(defineDate.substring(5, 7));
        int defineDateDay = Integer.parseInt(defineDate.substring(8));

        Calendar checkCal = new GregorianCalendar(checkDateYear, checkDateMonth - 1, checkDateDay);
        Calendar defineCal = new GregorianCalendar(defineDateYear, defineDateMonth - 1, defineDateDay);
        return checkCal.compareTo(defineCal);

    }

    /**
     * 判斷是否為不以 0 開頭的整數字串（允許單獨的 0）。
     */
    private boolean isIntegerString(String input) {
        boolean flag = true;
        // "0" passes alone; otherwise the first digit must be 1 to 9, so "007" and the empty
        // string fail and "105" passes.
        if (input.equals("0")) {
            flag = true;
        } else {
            // 不允許0開頭，但允許0單獨存在
            flag = input.matches("^[1-9]{1,}[0-9]*$");
        }
        return flag;
    }

    /**
     * 允許此數字是小數，且整數最多五位，小數點最多到萬分位。 因此不包括負數。
     * <p>
     * 例如 1234、12345.6789
     *
     * @param input
     * @return
     */
    private boolean isValidDecimal(String input) {
        // Up to five integer digits and up to four fractional digits, with no sign; a trailing dot
        // such as "12." also matches.
        boolean flag = input.matches("^(\\d{1,5})(\\.\\d{0,4})?$");
        if (flag) {
            // 不允許0開頭，但允許0單獨存在
            String tempString = input;
            // Only the integer part is checked for a leading zero: "0.5" passes because its
            // integer part is one digit, while "01.5" fails in isIntegerString.
            if (tempString.contains(".")) {
                int pointIndex = tempString.indexOf(".");
                tempString = tempString.substring(0, pointIndex);
            }
            if (tempString.length() == 1) {
                flag = true;
            } else {
                flag = isIntegerString(tempString);
            }
        }
        return flag;
    }

    private float parseFloatOrZero(String input) {
        try {
            // Turns unparsable text into 0, so the range checks in validateInputs reject it
            // instead of throwing.
            return Float.parseFloat(input);
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    /**
     * 驗證所有輸入數值都合法
     *
     * @return
     */
    private boolean validateInputs() {
        boolean isValid = false;
        // Checks run in order and stop at the first failure, so only one message is set, and the
        // field checked first wins.
        if (requestMode == MODE_IDLE && searchEdit.getText().toString().equals("")) {
            validationError = "請輸入要查詢的權證代碼或名稱,並按下搜尋按鈕取得權證資訊";
        } else if (searchEdit.getText().toString().equals("")
                || warrantPriceEdit.getText().toString().equals("")
                || underlyingPriceEdit.getText().toString().equals("")
                || volatilityEdit.getText().toString().equals("")
                || riskFreeRateEdit.getText().toString().equals("")) {
            validationError = "所有輸入欄位均不可為空白。";
        } else {
            // Parsing happens before the format checks. Text that is not a number, like "." or
            // "abc", is read as 0 here and then fails the format check below.
            float warrantPrice = parseFloatOrZero(warrantPriceEdit.getText().toString());
            float underlyingPrice = parseFloatOrZero(underlyingPriceEdit.getText().toString());
            float volatility = parseFloatOrZero(volatilityEdit.getText().toString());
            float riskFreeRate = parseFloatOrZero(riskFreeRateEdit.getText().toString());

            // Each field must pass the text format and then its numeric range. For example,
            // volatility "0.5" is well-formed but below 1, and a risk-free rate of "25" is above
            // 20, so both fail.
            if ( !isValidDecimal(warrantPriceEdit.getText().toString()) || ((warrantPrice < 0.01f))) {
                validationError = "權證價格欄位檢核錯誤，限輸入0.01~99999.99，兩位小數";
            } else if ( !isValidDecimal(underlyingPriceEdit.getText().toString()) || ((underlyingPrice < 0.01f))) {
                validationError = "標的價格欄位檢核錯誤，限輸入0.01~99999.99，兩位小數";
            } else if ( !isValidDecimal(volatilityEdit.getText().toString()) || ((volatility < 1f)) || ((volatility > 300f))) {
                validationError = "標的波動率欄位檢核錯誤，限輸入1~300，兩位小數";
            } else if ( !isValidDecimal(riskFreeRateEdit.getText().toString()) || ((riskFreeRate < 0.1f)) || ((riskFreeRate > 20f))) {
                validationError = "無風險利率欄位檢核錯誤，限輸入0.1~20，兩位小數";
            } else {
                // Cleared on success, so an earlier message never outlives a passing check.
                validationError = null;
                isValid = true;
            }
        }
        return isValid;
    }

}
