package app.alert;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.gridlayout.widget.GridLayout;

import com.drateto.function.AnimIds;
import com.drateto.function.BaseStockFragment;
import com.drateto.function.DrawableRes;
import com.drateto.function.LayoutRes;
import com.drateto.function.ResourceIds;
import com.drateto.function.ViewIds;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.securities.object.ACCInfo;
import com.drateto.variable.object.AlertCache;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.PriceFormatUtils;
import com.drateto.variable.utility.StockItemHelper;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.CustomDialog;
import com.drateto.widget.FuturesNumberView;
import com.drateto.widget.DratetoTextView;

import app.navigation.BehaviorUtility;
import app.navigation.DecimalMath;
import app.navigation.InputValidator;
import app.navigation.NetLog;
import app.navigation.StockAppUtils;
import app.dialog.DialogHelper;
import app.net.Listener;
import app.net.NetworkManager;
import app.net.ResponseHandler;
import app.net.TelegramResponse;
import app.prefs.PrefKeys;
import app.telegram.QueryBuilder;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AlertNotificationFragment extends BaseStockFragment {

    private final String notificationTag = "AlertNotification";
    private final boolean defaultFlag = false;
    private final char fieldSeparator = '\u0002';
    private final char recordSeparator = '\u0003';

    // Handler message codes
    private final int MSG_CONDITIONS_LOADED = 0;
    private final int MSG_HIDE_PROGRESS = 1;
    private final int MSG_SHOW_PROGRESS = 2;
    private final int MSG_SHOW_MESSAGE = 4;
    private final int MSG_SET_ITEM = 5;
    private final int MSG_REFRESH_LIST = 6;
    private final int MSG_PUSH_UPDATE = 8;

    private boolean futuresMode = false;
    private String pendingCondition = "";
    private String pendingRecord = "";
    private int selectedCountIndex = -1;
    private String selectedTime = "";
    private String conditionFileName = "";
    private String lastUpDnPrice = "";
    private String lastRange = "";
    private String groupNames = "";
    private ArrayList<String[]> itemRows = new ArrayList<>();
    private ArrayList<String[]> editableRows = new ArrayList<>();
    private Hashtable<String, String> itemNames = new Hashtable<>();
    private Hashtable<String, String> itemUnits = new Hashtable<>();
    private Hashtable<String, String> itemEditable = new Hashtable<>();
    private boolean loadedFromFile = false;
    private boolean fromStockMain = true;
    private boolean overseasEnabled = false;
    private boolean fractionMode = false;
    private boolean integerPriceMode = true;
    private boolean returnedFromEvent = false;
    private boolean firstUpdate = true; // Skip animation on first data load
    private boolean formattingInput = false; // Re-entrancy guard for TextWatcher
    private String formattedInput; // Text produced by InputValidator for the current input
    ArrayList<String> codeList = new ArrayList<>();
    private Bundle pendingBundle;
    private Bundle alertBundle; // Holds the condition being added
    private Bundle conditionFilter; // Codes left out of the selectable list
    private View rootView;
    private STKItem stockItem;
    private DratetoTextView priceView;
    private DratetoTextView updnPriceView;
    private DratetoTextView rangeView;
    private ListView listView;
    private ConditionAdapter conditionAdapter;
    private ArrayList<Bundle> conditions; // List of currently set alert conditions from server
    private View progressBar;
    private TextView titleText;
    private TextView countSelect;
    private TextView unitText;
    private TextView conditionSelect;
    private EditText valueInput;
    private EditText numeratorInput;
    private TextView denominatorText;
    private Button valueButton;
    private Button joinButton;
    private CustomDialog countDialog;
    private View valueView;
    private Bundle stateBundle; // Saved instance state, or an empty bundle on first creation
    private Intent resultIntent;
    private RelativeLayout titleLayout;
    private int resultCode; // Result code from the condition selector
    private String savedConditionCode;
    private String savedConditionName;
    private String savedConditionType;
    private boolean showConditionValue;
    private String conditionUnit;
    private String userInput;
    private String userInputNumerator;
    // Set once the view is gone, so messages still queued on the handler are dropped.
    private boolean isReleased;
    private String conditionCode;
    private String[] countNames;
    private String[] countCodes;

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (isReleased) {
                return false;
            }

            switch (msg.what) {
                case MSG_CONDITIONS_LOADED: {
                    Object obj = msg.obj;
                    conditions = obj == null ? new ArrayList<Bundle>() : (ArrayList<Bundle>) obj;
                    conditionAdapter.notifyDataSetChanged();
                    if (alertListener != null) {
                        alertListener.onListChanged(conditions.size() > 0);
                    }
                    if (conditions.size() == 0) {
                        listView.setVisibility(View.GONE);
                    } else {
                        listView.setVisibility(View.VISIBLE);
                        resizeList();
                    }
                    return true;
                }
                case MSG_HIDE_PROGRESS:
                    progressBar.setVisibility(View.INVISIBLE);
                    return true;
                case MSG_SHOW_PROGRESS:
                    progressBar.setVisibility(View.VISIBLE);
                    return true;
                case MSG_SHOW_MESSAGE:
                    DialogHelper.showMessageDialog(activity, (String) msg.obj, null).show();
                    return true;
                case MSG_SET_ITEM: {
                    stockItem = (STKItem) msg.obj;
                    updateQuoteView(priceView, stockItem, "DEAL");
                    updateQuoteView(updnPriceView, stockItem, "UPDN_PRICE");
                    lastUpDnPrice = stockItem.upDnPrice;
                    updateQuoteView(rangeView, stockItem, "RANGE");
                    if (firstUpdate) {
                        firstUpdate = false;
                    } else {
                        StockAppUtils.setViewAnimation(activity,
                                rootView.findViewById(ViewIds.view_price).findViewById(ViewIds.text_bg),
                                AnimIds.push_fade_in_out);
                        StockAppUtils.setViewAnimation(activity,
                                rootView.findViewById(ViewIds.view_updn_price).findViewById(ViewIds.text_bg),
                                AnimIds.push_fade_in_out);
                        StockAppUtils.setViewAnimation(activity,
                                rootView.findViewById(ViewIds.view_range).findViewById(ViewIds.text_bg),
                                AnimIds.push_fade_in_out);
                    }
                    lastRange = stockItem.range;
                    if (!loadedFromFile) {
                        if (titleText != null) {
                            titleText.setText(stockItem.name);
                        }
                        try {
                            conditionFileName = StockAppUtils.lookupAlertValue(activity,
                                    stockItem.marketType + stockItem.type);
                        } catch (Exception e) {
                            conditionFileName = null;
                        }
                        loadConditionFile(conditionFileName);
                        loadedFromFile = false;
                    }
                    return true;
                }
                case MSG_REFRESH_LIST:
                    rootView.findViewWithTag("ViewLine1").setVisibility(View.VISIBLE);
                    rootView.findViewWithTag("TextNotificationValue").setVisibility(View.VISIBLE);
                    valueView.setVisibility(View.VISIBLE);
                    valueInput.setVisibility(View.VISIBLE);
                    unitText.setVisibility(View.VISIBLE);
                    valueButton.setVisibility(View.GONE);
                    valueInput.setText("");
                    StockAppUtils.hideKeyboard(activity, valueInput);
                    conditionSelect.setText("");
                    valueButton.setText("");
                    conditionCode = "";
                    selectedCountIndex = Integer.parseInt(
                            layoutProperties.getProperty("Alert_Setting_Count_Default", "1")) - 1;
                    countSelect.setText(countNames[selectedCountIndex]);
                    if (conditions != null && conditions.size() != 0) {
                        listView.setVisibility(View.VISIBLE);
                        resizeList();
                    } else {
                        listView.setVisibility(View.GONE);
                    }
                    numeratorInput.setVisibility(View.GONE);
                    numeratorInput.setText("");
                    denominatorText.setVisibility(View.GONE);
                    denominatorText.setText("");
                    valueInput.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
                    handler.sendEmptyMessage(MSG_HIDE_PROGRESS);
                    return true;
                case MSG_PUSH_UPDATE: {
                    STKItem pushedItem = (STKItem) msg.obj;
                    if (pushedItem != null) {
                        Bundle pushFlag = pushedItem.pushFlag;
                        if (pushFlag != null && pushFlag.getBoolean("DEAL")) {
                            try {
                                StockAppUtils.setViewAnimation(activity,
                                        rootView.findViewById(ViewIds.view_price).findViewById(ViewIds.text_bg),
                                        AnimIds.push_fade_in_out);
                            } catch (Exception e) {
                            }
                            updateQuoteView(priceView, stockItem, "DEAL");
                        }
                    }
                    if (!lastUpDnPrice.equals(stockItem.upDnPrice)) {
                        try {
                            StockAppUtils.setViewAnimation(activity,
                                    rootView.findViewById(ViewIds.view_updn_price).findViewById(ViewIds.text_bg),
                                    AnimIds.push_fade_in_out);
                        } catch (Exception e) {
                        }
                        updateQuoteView(updnPriceView, stockItem, "UPDN_PRICE");
                        lastUpDnPrice = stockItem.upDnPrice;
                    }
                    if (!lastRange.equals(stockItem.range)) {
                        try {
                            StockAppUtils.setViewAnimation(activity,
                                    rootView.findViewById(ViewIds.view_range).findViewById(ViewIds.text_bg),
                                    AnimIds.push_fade_in_out);
                        } catch (Exception e) {
                        }
                        updateQuoteView(rangeView, stockItem, "RANGE");
                        lastRange = stockItem.range;
                    }
                    return true;
                }
                default:
                    return false;
            }
        }
    });

    // --- Time picker for time-based conditions ---
    private View.OnClickListener timeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int hour;
            int minute;
            if (!selectedTime.equals("")) {
                hour = Integer.parseInt(selectedTime.split(":")[0]);
                minute = Integer.parseInt(selectedTime.split(":")[1]);
            } else {
                hour = 0;
                minute = 0;
            }
            TimePickerDialog dialog = new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker picker, int hourOfDay, int minuteOfHour) {
                    String hourText;
                    if (hourOfDay >= 10) {
                        hourText = String.valueOf(hourOfDay);
                    } else {
                        hourText = "0" + String.valueOf(hourOfDay);
                    }
                    String minuteText;
                    if (minuteOfHour >= 10) {
                        minuteText = String.valueOf(minuteOfHour);
                    } else {
                        minuteText = "0" + String.valueOf(minuteOfHour);
                    }
                    selectedTime = hourText + ":" + minuteText;
                    valueButton.setText(hourText + ":" + minuteText);
                }
            }, hour, minute, true);
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, stringProperties.getProperty("SETTING"), dialog);
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, stringProperties.getProperty("CANCEL"),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                        }
                    });
            dialog.show();
        }
    };

    // --- Add a new alert condition ---
    private View.OnClickListener addClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (stockItem == null) {
                ToastUtil.showToast(activity, stringProperties.getProperty("FUNCTION_NOT_SUPPORT_2"));
            } else if ((stockItem.marketType != null)
                    && (!stockItem.marketType.equals("09"))
                    && (!stockItem.marketType.equals("11"))
                    && (!stockItem.marketType.equals("12"))
                    && (!stockItem.marketType.equals("13"))
                    && ((overseasEnabled) || (!STKItem.isOverseasItem(stockItem)))) {
                String conditionName = conditionSelect.getText().toString();
                String countName = countSelect.getText().toString();
                if (!conditionName.equals("") && !countName.equals("")) {
                    if (hasCondition(conditionCode)) {
                        DialogHelper.showMessageDialog(activity,
                                stringProperties.getProperty("ALERT_NOTIFICATION_DIALOG_HINT_DUPLICATE", ""), null).show();
                        return;
                    }
                    if (valueInput.getVisibility() == View.VISIBLE && valueInput.getText().toString().equals("")
                            || valueButton.getVisibility() == View.VISIBLE && valueButton.getText().toString().equals("")
                            || numeratorInput.getVisibility() == View.VISIBLE
                            && numeratorInput.getText().toString().equals("")) {
                        DialogHelper.showMessageDialog(activity,
                                stringProperties.getProperty("ALERT_NOTIFICATION_DIALOG_HINT_NO_VALUE", ""), null).show();
                    } else {
                        String defaultScale = "1";
                        if (valueInput.getVisibility() == View.VISIBLE) {
                            String value = valueInput.getText().toString();
                            if (!fractionMode) {
                                if (integerPriceMode && (conditionCode.equals("0") || conditionCode.equals("1")
                                        || conditionCode.equals("6") || conditionCode.equals("7"))) {
                                    if (stockItem.specialTag.containsKey("I_E3")
                                            && !stockItem.specialTag.getString("I_E3").equals("1")) {
                                        value = DecimalMath.divideToString(value, stockItem.specialTag.getString("I_E3"));
                                    }
                                    pendingCondition = fieldSeparator + conditionCode + fieldSeparator + value
                                            + fieldSeparator + countCodes[selectedCountIndex] + fieldSeparator;
                                    pendingRecord = conditionCode + fieldSeparator + conditionCode + fieldSeparator
                                            + value + recordSeparator;
                                } else {
                                    pendingCondition = fieldSeparator + conditionCode + fieldSeparator + value
                                            + fieldSeparator + countCodes[selectedCountIndex] + fieldSeparator;
                                    pendingRecord = conditionCode + fieldSeparator + conditionCode + fieldSeparator
                                            + value + recordSeparator;
                                }
                            } else {
                                String numerator = numeratorInput.getText().toString();
                                if (!value.matches("^\\d+(\\.[0]+)?$")) {
                                    DialogHelper.showMessageDialog(activity,
                                            stringProperties.getProperty("ALERT_NOTIFICATION_INPUT_FRACTION", ""), null)
                                            .show();
                                    return;
                                }
                                if (!numerator.matches("^\\d+(\\.\\d+)?$")) {
                                    DialogHelper.showMessageDialog(activity, "\u8acb\u8f38\u5165\u6578\u5b57", null)
                                            .show();
                                    return;
                                }
                                if (value.equals("0") && numerator.equals("0")) {
                                    DialogHelper.showMessageDialog(activity,
                                            "\u8acb\u8f38\u5165\u4e0d\u70ba0\u7684\u6578\u5b57", null).show();
                                    return;
                                }
                                if (numerator.equals("")) {
                                    numerator = "1";
                                }
                                if (stockItem.cBuy != null) {
                                    String price = DecimalMath.addDecimal(value,
                                            DecimalMath.divideToString(numerator, stockItem.cBuy)).toPlainString();
                                    if (stockItem.specialTag.containsKey("I_E3")
                                            && !stockItem.specialTag.getString("I_E3").equals("1")) {
                                        price = DecimalMath.divideToString(String.valueOf(price),
                                                stockItem.specialTag.getString("I_E3"));
                                    }
                                    pendingCondition = fieldSeparator + conditionCode + fieldSeparator + price
                                            + fieldSeparator + countCodes[selectedCountIndex] + fieldSeparator;
                                    pendingRecord = conditionCode + fieldSeparator + conditionCode + fieldSeparator
                                            + price + recordSeparator;
                                } else {
                                    pendingCondition = fieldSeparator + conditionCode + fieldSeparator + "1"
                                            + fieldSeparator + countCodes[selectedCountIndex] + fieldSeparator;
                                    pendingRecord = conditionCode + fieldSeparator + conditionCode + fieldSeparator
                                            + "1" + recordSeparator;
                                }
                            }
                        } else if (valueButton.getVisibility() == View.VISIBLE) {
                            String value = valueButton.getText().toString();
                            alertBundle.putString("ConditionValue", value);
                            pendingCondition = fieldSeparator + conditionCode + fieldSeparator + value
                                    + fieldSeparator + countCodes[selectedCountIndex] + fieldSeparator;
                            pendingRecord = conditionCode + fieldSeparator + conditionCode + fieldSeparator
                                    + value + recordSeparator;
                        } else {
                            pendingCondition = fieldSeparator + conditionCode + fieldSeparator + "1"
                                    + fieldSeparator + countCodes[selectedCountIndex] + fieldSeparator;
                            pendingRecord = conditionCode + fieldSeparator + conditionCode + fieldSeparator
                                    + "1" + recordSeparator;
                        }
                        alertBundle.putString("ItemCode", stockItem.code);
                        alertBundle.putString("ConditionType", conditionCode);
                        alertBundle.putString("ConditionCount", countCodes[selectedCountIndex]);
                        alertBundle.putString("ConditionDate", "");

                        // Existing conditions followed by the new one
                        StringBuilder builder = new StringBuilder();
                        if (!futuresMode) {
                            if (conditions != null && !conditions.isEmpty()) {
                                Iterator<Bundle> iterator = conditions.iterator();
                                while (iterator.hasNext()) {
                                    Bundle condition = iterator.next();
                                    builder.append(fieldSeparator);
                                    builder.append(condition.getString("ConditionType"));
                                    builder.append(fieldSeparator);
                                    builder.append(condition.getString("ConditionValue"));
                                    builder.append(fieldSeparator);
                                    builder.append(condition.getString("ConditionCount"));
                                    builder.append(fieldSeparator);
                                    builder.append(condition.getString("ConditionDate"));
                                    builder.append(fieldSeparator);
                                    builder.append(recordSeparator);
                                }
                            }
                            builder.append(pendingCondition);
                            builder.append(recordSeparator);
                        } else {
                            int index = 0;
                            if (conditions != null && !conditions.isEmpty()) {
                                for (; index < conditions.size(); index++) {
                                    builder.append(fieldSeparator);
                                    String number = index < 10 ? "0" + String.valueOf(index) : String.valueOf(index);
                                    builder.append(stockItem.code);
                                    builder.append(number);
                                    builder.append(conditions.get(index).getString("ConditionType"));
                                    builder.append(fieldSeparator);
                                    builder.append(conditions.get(index).getString("ConditionType"));
                                    builder.append(fieldSeparator);
                                    builder.append(conditions.get(index).getString("ConditionValue"));
                                    builder.append(recordSeparator);
                                }
                            }
                            builder.append(fieldSeparator);
                            String number = index < 10 ? "0" + String.valueOf(index) : String.valueOf(index);
                            builder.append(stockItem.code);
                            builder.append(number);
                            builder.append(pendingRecord);
                        }
                        handler.sendEmptyMessage(MSG_SHOW_PROGRESS);

                        String serverName;
                        String query;
                        if (overseasEnabled && STKItem.isOverseasItem(stockItem)) {
                            NetworkManager manager = NetworkManager.getInstance();
                            serverName = "E";
                            if (manager.isConnected("E")) {
                                String denominator = stockItem.cBuy != null ? stockItem.cBuy : "1";
                                String scale = stockItem.specialTag.containsKey("I_E3")
                                        ? stockItem.specialTag.getString("I_E3") : defaultScale;
                                query = QueryBuilder.getInstance().buildSetAlertsWithDel(stockItem.code,
                                        CommonInfo.appVersion, builder.toString(), stockItem.name, scale, denominator);
                            } else {
                                query = QueryBuilder.getInstance().buildSetAlerts(stockItem.code,
                                        CommonInfo.appVersion, builder.toString(), stockItem.name);
                                serverName = "S";
                            }
                        } else {
                            query = QueryBuilder.getInstance().buildSetAlerts(stockItem.code,
                                    CommonInfo.appVersion, builder.toString(), stockItem.name);
                            serverName = "S";
                        }

                        int sendResult;
                        if (!futuresMode) {
                            sendResult = PublishTelegram.getInstance().sendStockQuery(serverName, query, new Listener() {
                                @Override
                                public void onMessage(TelegramResponse response) {
                                    if ((response.isSuccess())) {
                                        if (!ACCInfo.getInstance().isSimpleMode()) {
                                            for (AlertCache.AlertSetting entry : AlertCache.getInstance().getSettings()) {
                                                if (entry.code.equals("02")) {
                                                    entry.enabled = true;
                                                    break;
                                                }
                                            }
                                            StockAppUtils.saveNotificationSettings(activity);
                                        }
                                        pendingCondition = "";
                                        requestConditions();
                                        handler.sendEmptyMessage(MSG_REFRESH_LIST);
                                    } else {
                                        ToastUtil.showToast(activity, response.message);
                                        handler.sendEmptyMessage(MSG_HIDE_PROGRESS);
                                    }
                                }

                                @Override
                                public void onDisconnect() {
                                    ToastUtil.showToast(activity,
                                            stringProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                                    handler.sendEmptyMessage(MSG_HIDE_PROGRESS);
                                }
                            });
                        } else {
                            sendResult = PublishTelegram.getInstance().sendStockQuery(serverName, query, new Listener() {
                                @Override
                                public void onMessage(TelegramResponse response) {
                                    if ((response.isSuccess())) {
                                        if (!ACCInfo.getInstance().isSimpleMode()) {
                                            for (AlertCache.AlertSetting entry : AlertCache.getInstance().getSettings()) {
                                                if (entry.code.equals("02")) {
                                                    entry.enabled = true;
                                                    break;
                                                }
                                            }
                                            StockAppUtils.saveNotificationSettings(activity);
                                        }
                                        pendingCondition = "";
                                        requestConditions();
                                        handler.sendEmptyMessage(MSG_REFRESH_LIST);
                                    } else {
                                        ToastUtil.showToast(activity, response.message);
                                        handler.sendEmptyMessage(MSG_HIDE_PROGRESS);
                                    }
                                }

                                @Override
                                public void onDisconnect() {
                                    ToastUtil.showToast(activity,
                                            stringProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                                    handler.sendEmptyMessage(MSG_HIDE_PROGRESS);
                                }
                            });
                        }
                        if (sendResult < 0) {
                            handleResultCode(sendResult);
                            handler.sendEmptyMessage(MSG_HIDE_PROGRESS);
                        }
                    }
                } else if (conditionName.equals("")) {
                    DialogHelper.showMessageDialog(activity,
                            stringProperties.getProperty("ALERT_NOTIFICATION_DIALOG_HINT_CONDITION", ""), null).show();
                } else if (countName.equals("")) {
                    DialogHelper.showMessageDialog(activity,
                            stringProperties.getProperty("ALERT_NOTIFICATION_DIALOG_HINT_COUNT", ""), null).show();
                }
            } else {
                ToastUtil.showToast(activity, stringProperties.getProperty("FUNCTION_NOT_SUPPORT_2"));
            }
        }
    };

    // --- Delete the condition whose index is the clicked view's id ---
    private View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            handler.sendEmptyMessage(MSG_SHOW_PROGRESS);
            StringBuilder builder = new StringBuilder();
            int id = v.getId();
            int index = 0;
            if (!futuresMode) {
                if (!conditions.isEmpty()) {
                    for (; index < conditions.size(); index++) {
                        if (id != index) {
                            builder.append(fieldSeparator);
                            builder.append(conditions.get(index).getString("ConditionType"));
                            builder.append(fieldSeparator);
                            builder.append(conditions.get(index).getString("ConditionValue"));
                            builder.append(fieldSeparator);
                            builder.append(conditions.get(index).getString("ConditionCount"));
                            builder.append(fieldSeparator);
                            builder.append(conditions.get(index).getString("ConditionDate"));
                            builder.append(fieldSeparator);
                            builder.append(recordSeparator);
                        }
                    }
                }
                builder.append(pendingCondition);
                builder.append(recordSeparator);
            } else if (!conditions.isEmpty()) {
                for (; index < conditions.size(); index++) {
                    if (id != index) {
                        builder.append(fieldSeparator);
                        String number = index < 10 ? "0" + String.valueOf(index) : String.valueOf(index);
                        builder.append(stockItem.code);
                        builder.append(number);
                        builder.append(conditions.get(index).getString("ConditionType"));
                        builder.append(fieldSeparator);
                        builder.append(conditions.get(index).getString("ConditionType"));
                        builder.append(fieldSeparator);
                        builder.append(conditions.get(index).getString("ConditionValue"));
                        builder.append(recordSeparator);
                    }
                }
            }

            String serverName;
            String query;
            if (overseasEnabled && STKItem.isOverseasItem(stockItem)) {
                NetworkManager manager = NetworkManager.getInstance();
                serverName = "E";
                if (manager.isConnected("E")) {
                    String denominator = stockItem.cBuy != null ? stockItem.cBuy : "1";
                    String scale = stockItem.specialTag.containsKey("I_E3")
                            ? stockItem.specialTag.getString("I_E3") : "1";
                    query = QueryBuilder.getInstance().buildSetAlertsWithDel(stockItem.code, CommonInfo.appVersion,
                            builder.toString(), stockItem.name, scale, denominator);
                } else {
                    query = QueryBuilder.getInstance().buildSetAlerts(stockItem.code, CommonInfo.appVersion,
                            builder.toString(), stockItem.name);
                    serverName = "S";
                }
            } else {
                query = QueryBuilder.getInstance().buildSetAlerts(stockItem.code, CommonInfo.appVersion,
                        builder.toString(), stockItem.name);
                serverName = "S";
            }

            int sendResult;
            if (!futuresMode) {
                sendResult = PublishTelegram.getInstance().sendStockQuery(serverName, query, new Listener() {
                    @Override
                    public void onMessage(TelegramResponse response) {
                        if ((response.isSuccess())) {
                            if (!ACCInfo.getInstance().isSimpleMode()) {
                                for (AlertCache.AlertSetting entry : AlertCache.getInstance().getSettings()) {
                                    if (entry.code.equals("02")) {
                                        entry.enabled = true;
                                        break;
                                    }
                                }
                                StockAppUtils.saveNotificationSettings(activity);
                            }
                            pendingBundle.clear();
                            alertBundle.clear();
                            pendingCondition = "";
                            requestConditions();
                        } else {
                            ToastUtil.showToast(activity, response.message);
                            handler.sendEmptyMessage(MSG_HIDE_PROGRESS);
                        }
                    }

                    @Override
                    public void onDisconnect() {
                        ToastUtil.showToast(activity, stringProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                        handler.sendEmptyMessage(MSG_HIDE_PROGRESS);
                    }
                });
            } else {
                sendResult = PublishTelegram.getInstance().sendStockQuery(serverName, query, new Listener() {
                    @Override
                    public void onMessage(TelegramResponse response) {
                        if ((response.isSuccess())) {
                            if (!ACCInfo.getInstance().isSimpleMode()) {
                                for (AlertCache.AlertSetting entry : AlertCache.getInstance().getSettings()) {
                                    if (entry.code.equals("02")) {
                                        entry.enabled = true;
                                        break;
                                    }
                                }
                                StockAppUtils.saveNotificationSettings(activity);
                            }
                            pendingBundle.clear();
                            alertBundle.clear();
                            pendingCondition = "";
                            requestConditions();
                        } else {
                            ToastUtil.showToast(activity, response.message);
                            handler.sendEmptyMessage(MSG_HIDE_PROGRESS);
                        }
                    }

                    @Override
                    public void onDisconnect() {
                        ToastUtil.showToast(activity, stringProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                        handler.sendEmptyMessage(MSG_HIDE_PROGRESS);
                    }
                });
            }
            if (sendResult < 0) {
                handleResultCode(sendResult);
                handler.sendEmptyMessage(MSG_HIDE_PROGRESS);
            }
        }
    };

    // --- Real-time push updates for the current stock ---
    private ResponseHandler pushListener = new ResponseHandler() {
        @Override
        public void onNotice(String serverName, String status) {
        }

        @Override
        public void onPayload(String serverName, String code, byte[] data) {
            STKItem item = ParserTelegram.parse(ParserTelegram.ParserType.PUSH, data).items.get(0);
            if (item.code.equals(stockItem.code)) {
                StockItemHelper.mergePush(stockItem, item);
                Message pushMsg = new Message();
                pushMsg.what = MSG_PUSH_UPDATE;
                pushMsg.obj = stockItem;
                handler.sendMessage(pushMsg);
            }
        }
    };

    /**
     * Returns the colour of the current price against the reference price:
     * green when lower, red when higher, the neutral colour when equal.
     */
    private int priceColor(float refPrice, float currentPrice) {
        if (refPrice > currentPrice) {
            return -16744448;
        } else if (refPrice < currentPrice) {
            return -6750208;
        } else {
            return -32985;
        }
    }

    /**
     * Parse two string prices as floats and return the color.
     */
    private int changeColor(String priceStr1, String priceStr2) {
        float price1 = 0;
        float price2 = 0;

        try {
            price1 = Float.parseFloat(priceStr1);
        } catch (NumberFormatException e) {
        }

        try {
            price2 = Float.parseFloat(priceStr2);
        } catch (NumberFormatException e) {
        }

        return priceColor(price1, price2);
    }

    /**
     * Check whether a condition type code is already in the conditions list.
     */
    private boolean hasCondition(String conditionType) {
        if ((conditions == null) || (conditions.isEmpty())) {
            return false;
        } else {
            Iterator<Bundle> iterator = conditions.iterator();

            while (iterator.hasNext()) {
                if (iterator.next().getString("ConditionType").equals(conditionType)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Parse the alert condition XML file and build the condition item lists.
     * The XML contains GROUP elements with GROUP_ITEM children, each holding
     * item name, code, unit, editable flag, hint and input type.
     */
    private void loadConditionFile(String fileName) {
        groupNames = "";
        itemRows.clear();
        editableRows.clear();
        itemNames.clear();
        itemUnits.clear();
        itemEditable.clear();

        if (fileName == null) {
            // --- Build error message and show a modal dialog ---
            if (!isComposite) {
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.onBackPressed();
                    }
                };

                DialogHelper.showMessageDialog(activity,
                        stringProperties.getProperty("ALERT_CONDITION_DIALOG_NO_FILE", ""), listener).show();
            }
        } else {
            try {
                InputStream inputStream = activity.openFileInput(fileName);
                DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                Document doc = builder.parse(inputStream);
                inputStream.close();
                doc.getDocumentElement().normalize();
                NodeList groupNodes = doc.getElementsByTagName("GROUP");
                int groupIdx = 0;

                while (true) {
                    if (groupIdx >= groupNodes.getLength()) {
                        break;
                    }

                    Element groupElem = (Element) groupNodes.item(groupIdx);
                    NodeList itemNodes = groupElem.getElementsByTagName("GROUP_ITEM");
                    String fullItemList = "";
                    String editableItemList = "";
                    int itemIdx = 0;

                    int editableFlag;

                    while (itemIdx < itemNodes.getLength()) {
                        editableFlag = 78;
                        Element itemElem = (Element) itemNodes.item(itemIdx);
                        String itemEntry = itemElem.getAttribute("inputType") + ",";
                        itemEntry = itemEntry + itemElem.getAttribute("hint") + ",";

                        if (itemElem.getAttribute("editable").equals("1")) {
                            editableFlag = 89;
                        }

                        itemEntry = itemEntry + (char) editableFlag + ",";
                        String itemNameStr = ((Element) itemElem.getElementsByTagName("ITEM_NAME")
                                .item(0)).getChildNodes().item(0).getNodeValue();
                        itemEntry = itemEntry + itemNameStr + ",";
                        String itemCodeStr = ((Element) itemElem.getElementsByTagName("ITEM_CODE")
                                .item(0)).getChildNodes().item(0).getNodeValue();


                        if (Integer.parseInt(itemCodeStr) < 10 && itemCodeStr.length() > 1) {
                            itemCodeStr = String.valueOf(Integer.parseInt(itemCodeStr));
                        }

                        itemEntry = itemEntry + itemCodeStr + ",";
                        String itemUnitStr = ((Element) itemElem.getElementsByTagName("ITEM_UNIT")
                                .item(0)).getChildNodes().item(0).getNodeValue();


                        if (itemUnitStr == null || itemUnitStr.equalsIgnoreCase("null")
                                || itemUnitStr.equalsIgnoreCase("nil")) {
                            itemUnitStr = "";
                        }

                        itemEntry = itemEntry + itemUnitStr + ",";
                        itemNames.put(itemCodeStr, itemNameStr);
                        itemUnits.put(itemCodeStr, itemUnitStr);
                        itemEditable.put(itemCodeStr, String.valueOf((char) editableFlag));
                        itemEntry = itemEntry + ";";

                        if (!conditionFilter.containsKey(itemCodeStr)) {
                            editableItemList = editableItemList + itemEntry;
                        }

                        fullItemList = fullItemList + itemEntry;
                        itemIdx++;
                    }

                    itemRows.add(fullItemList.split(";"));

                    if (!editableItemList.equals("")) {
                        groupNames = groupNames + groupElem.getAttribute("name") + ",";
                        editableRows.add(editableItemList.split(";"));
                    }

                    groupIdx++;
                }
            } catch (Exception e) {
                // --- Build error message and show a modal dialog ---
                if (!isComposite) {
                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            activity.onBackPressed();
                        }
                    };

                    DialogHelper.showMessageDialog(activity,
                            stringProperties.getProperty("ALERT_CONDITION_DIALOG_NO_FILE", ""), listener).show();
                }

            }
        }
    }

    private void requestConditions() {
        String marketFlag = "S";

        if (overseasEnabled && STKItem.isOverseasItem(stockItem) && NetworkManager.getInstance().isConnected("E")) {
            marketFlag = "E";
        }

        // Send query based on futures vs. normal mode
        int sendResult;
        if (futuresMode) {
            sendResult = PublishTelegram.getInstance().sendStockQuery(marketFlag,
                    QueryBuilder.getInstance().buildAlertsQuery(stockItem.code),
                    new Listener() {
                        @Override
                        public void onMessage(TelegramResponse response) {
                            if ((response.isSuccess())) {
                                Message conditionMsg = new Message();
                                conditionMsg.what = MSG_CONDITIONS_LOADED;
                                conditionMsg.obj = ParserTelegram.parseConditionBundle(
                                        StockAppUtils.bytesToString(response.rawData)).getSerializable(stockItem.code);
                                handler.sendMessage(conditionMsg);
                            }

                            handler.sendEmptyMessage(MSG_HIDE_PROGRESS);
                        }

                        @Override
                        public void onDisconnect() {
                            ToastUtil.showToast(activity, stringProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                            handler.sendEmptyMessage(MSG_HIDE_PROGRESS);
                        }
                    });
        } else {
            sendResult = PublishTelegram.getInstance().sendStockQuery(marketFlag,
                    QueryBuilder.getInstance().buildAlertQuery(stockItem.code),
                    new Listener() {
                        @Override
                        public void onMessage(TelegramResponse response) {
                            if ((response.isSuccess())) {
                                Message conditionMsg = new Message();
                                conditionMsg.what = MSG_CONDITIONS_LOADED;
                                conditionMsg.obj = ParserTelegram.parseConditionList(
                                        StockAppUtils.bytesToString(response.rawData)).getSerializable(stockItem.code);
                                handler.sendMessage(conditionMsg);
                            }

                            handler.sendEmptyMessage(MSG_HIDE_PROGRESS);
                        }

                        @Override
                        public void onDisconnect() {
                            ToastUtil.showToast(activity, stringProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                            handler.sendEmptyMessage(MSG_HIDE_PROGRESS);
                        }
                    });
        }

        if (sendResult < 0) {
            String msg = getErrorMessage2(sendResult);
            ToastUtil.showToast(activity, msg);
            handler.sendEmptyMessage(MSG_HIDE_PROGRESS);
        }
    }

    /**
     * Send a real-time quote query for the current stock, then chain to
     * requestConditions().
     */
    private void requestQuote() {
        PublishTelegram pubTel = PublishTelegram.getInstance();
        int sendResult = pubTel.sendStockQuery(
                pubTel.getExchangeServiceType(stockItem.code, true),
                QueryBuilder.getInstance().buildStockQuery(stockItem.code),
                new Listener() {
                    @Override
                    public void onMessage(TelegramResponse response) {
                        if ((response.isSuccess())) {
                            STKItem updatedItem = ParserTelegram.parse(
                                    ParserTelegram.ParserType.QUERY, AppConfigHelper.copyAll(response.rawData)).items.get(0);
                            Message msg = new Message();
                            msg.what = MSG_SET_ITEM;
                            msg.obj = updatedItem;
                            handler.sendMessage(msg);
                        } else {
                            handler.sendEmptyMessage(MSG_HIDE_PROGRESS);
                        }

                        // Register push listener if not already registered
                        if (!NetworkManager.getInstance().containsPushListener(pushListener)) {
                            NetworkManager.getInstance().addPushListener(pushListener);
                        }
                        PublishTelegram innerPub = PublishTelegram.getInstance();
                        innerPub.sendStocksByList(
                                innerPub.getExchangeServiceType(stockItem.code, false),
                                stockItem.code);
                        requestConditions();
                    }

                    @Override
                    public void onDisconnect() {
                        if (!NetworkManager.getInstance().containsPushListener(pushListener)) {
                            NetworkManager.getInstance().addPushListener(pushListener);
                        }
                        PublishTelegram innerPub = PublishTelegram.getInstance();
                        innerPub.sendStocksByList(
                                innerPub.getExchangeServiceType(stockItem.code, false),
                                stockItem.code);
                        requestConditions();
                    }
                });

        if (sendResult < 0) {
            handleResultCode(sendResult);
            handler.sendEmptyMessage(MSG_HIDE_PROGRESS);
        }
    }

    /**
     * Restore saved condition state from instance bundle (used after configuration change).
     */
    private void restoreCondition() {
        conditionCode = savedConditionCode;
        conditionSelect.setText(savedConditionName);
        denominatorText.setVisibility(View.GONE);
        numeratorInput.setVisibility(View.GONE);
        unitText.setVisibility(View.VISIBLE);

        if (savedConditionType.equals("TimePick")) {
            rootView.findViewWithTag("ViewLine1").setVisibility(View.VISIBLE);
            rootView.findViewWithTag("TextNotificationValue").setVisibility(View.VISIBLE);
            valueView.setVisibility(View.VISIBLE);
            valueInput.setVisibility(View.GONE);
            valueButton.setVisibility(View.VISIBLE);
            unitText.setText(conditionUnit);
            valueButton.performClick();
        } else {
            valueButton.setVisibility(View.GONE);
            if (showConditionValue) {
                rootView.findViewWithTag("ViewLine1").setVisibility(View.VISIBLE);
                rootView.findViewWithTag("TextNotificationValue").setVisibility(View.VISIBLE);
                valueView.setVisibility(View.VISIBLE);

                if (fractionMode) {
                    denominatorText.setVisibility(View.VISIBLE);
                    denominatorText.setText("/" + stockItem.cBuy);
                    numeratorInput.setVisibility(View.VISIBLE);
                    numeratorInput.setText(userInputNumerator);
                    unitText.setVisibility(View.GONE);
                    valueInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.toPixels(activity, 18));
                    valueInput.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
                } else {
                    unitText.setVisibility(View.VISIBLE);
                    unitText.setText(conditionUnit);
                    float textSize = isComposite ? 14 : 18;
                    valueInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.toPixels(activity, (int) textSize));
                    valueInput.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
                }

                valueInput.setVisibility(View.VISIBLE);
                valueInput.requestFocus();
                valueInput.setText(userInput);

                if (!isComposite) {
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService("input_method");
                    imm.showSoftInput(valueInput, 0);
                }
            } else {
                rootView.findViewWithTag("ViewLine1").setVisibility(View.GONE);
                rootView.findViewWithTag("TextNotificationValue").setVisibility(View.GONE);
                valueView.setVisibility(View.GONE);
                valueInput.setVisibility(View.GONE);
                unitText.setVisibility(View.GONE);
            }
        }

        // --- Hide empty unit text ---
        if ((conditionUnit.length() == 0) && (!fractionMode)) {
            unitText.setVisibility(View.INVISIBLE);
        }

        if ((countNames != null) && (selectedCountIndex < (countNames.length - 1))) {
            countSelect.setText(countNames[selectedCountIndex]);
        }
    }

    /**
     * Apply the result from the condition selector: set the condition code/name
     * and configure the value field (TimePick, standard value, or fraction mode).
     */
    private void applyResult() {
        if (resultCode == 1) {
            NetLog.log("Back=" + resultCode + "=" + resultIntent.getStringExtra("ConditionCode"));
            NetLog.log("Back=" + resultCode + "=" + resultIntent.getStringExtra("ConditionName"));
            NetLog.log("Back=" + resultCode + "=" + resultIntent.getStringExtra("ConditionType"));
            boolean showValue = resultIntent.getBooleanExtra("ShowConditionValue", false);
            NetLog.log("Back=" + resultCode + "=" + showValue);
            String unit = resultIntent.getStringExtra("ConditionUnit");
            NetLog.log("Back=" + resultCode + "=" + unit);
            conditionCode = resultIntent.getStringExtra("ConditionCode");
            conditionSelect.setText(resultIntent.getStringExtra("ConditionName"));

            if (resultIntent.getStringExtra("ConditionType").equals("TimePick")) {
                rootView.findViewWithTag("ViewLine1").setVisibility(View.VISIBLE);
                rootView.findViewWithTag("TextNotificationValue").setVisibility(View.VISIBLE);
                valueView.setVisibility(View.VISIBLE);
                valueInput.setVisibility(View.GONE);
                valueButton.setVisibility(View.VISIBLE);
                unitText.setText(resultIntent.getStringExtra("ConditionUnit"));
                valueButton.performClick();
            } else {
                valueButton.setVisibility(View.GONE);
                if (resultIntent.getBooleanExtra("ShowConditionValue", false)) {
                    rootView.findViewWithTag("ViewLine1").setVisibility(View.VISIBLE);
                    rootView.findViewWithTag("TextNotificationValue").setVisibility(View.VISIBLE);
                    valueView.setVisibility(View.VISIBLE);

                    fractionMode = false;
                    updateFractionMode();

                    if (fractionMode) {
                        denominatorText.setVisibility(View.VISIBLE);
                        denominatorText.setText("/" + stockItem.cBuy);
                        numeratorInput.setVisibility(View.VISIBLE);
                        unitText.setVisibility(View.GONE);
                        numeratorInput.setHint(stringProperties.getProperty("ALERT_NOTIFICATION_NUMERATOR", ""));
                        valueInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.toPixels(activity, 18));
                        valueInput.setHint(stringProperties.getProperty("ALERT_NOTIFICATION_INPUT_FRACTION", ""));
                        valueInput.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
                    } else {
                        unitText.setVisibility(View.VISIBLE);
                        unitText.setText(resultIntent.getStringExtra("ConditionUnit"));
                        float textSize = isComposite ? 14 : 18;
                        valueInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.toPixels(activity, (int) textSize));
                        valueInput.setHint(stringProperties.getProperty("ALERT_NOTIFICATION_INPUT", ""));
                        valueInput.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
                    }

                    valueInput.setVisibility(View.VISIBLE);
                    valueInput.requestFocus();

                    if (!isComposite) {
                        InputMethodManager imm = (InputMethodManager) activity.getSystemService("input_method");
                        imm.showSoftInput(valueInput, 0);
                    }
                } else {
                    rootView.findViewWithTag("ViewLine1").setVisibility(View.GONE);
                    rootView.findViewWithTag("TextNotificationValue").setVisibility(View.GONE);
                    valueView.setVisibility(View.GONE);
                    valueInput.setVisibility(View.GONE);
                    unitText.setVisibility(View.GONE);
                }
            }

            // --- Hide empty unit text ---
            if ((resultIntent.getStringExtra("ConditionUnit").length() == 0) && (!fractionMode)) {
                unitText.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void updateQuoteView(DratetoTextView quoteView, STKItem item, String priceType) {
        if (priceType.equals("DEAL")) {
            // *** Price (DEAL) view ***
            if ((item.deal != null) && (!item.deal.equals("0"))) {
                if (item.upPrice.equals(item.deal)) {
                    quoteView.setBackgroundColor(-6750208);
                    quoteView.setTextColor(-1);
                } else if (item.downPrice.equals(item.deal)) {
                    quoteView.setBackgroundColor(-16738048);
                    quoteView.setTextColor(-1);
                } else {
                    int color = changeColor(item.yClose, item.deal);
                    quoteView.setTextColor(color);
                }

                if ((overseasEnabled) && (STKItem.isOverseasItem(item))) {
                    quoteView.setSTKItem(item);
                    quoteView.setStkItemKey("DEAL");
                    quoteView.setPaintTextSize(DisplayUtil.toPixels(activity, 18));
                } else {
                    String price = PriceFormatUtils.formatByMarket(item.marketType, item.deal);
                    quoteView.setText(price);
                }
            } else {
                quoteView.setTextColor(-32985);
                quoteView.setText("--");
            }
        } else if (priceType.equals("UPDN_PRICE")) {
            // *** Change (UPDN_PRICE) view ***
            if ((item.upDnFlag != null) && (!item.upDnFlag.equals("=")) && (!item.upDnFlag.equals("!"))) {
                if (item.upPrice.equals(item.deal)) {
                    quoteView.setBackgroundColor(-6750208);
                    quoteView.setTextColor(-1);
                } else if (item.downPrice.equals(item.deal)) {
                    quoteView.setBackgroundColor(-16738048);
                    quoteView.setTextColor(-1);
                } else {
                    int color = changeColor(item.yClose, item.deal);
                    quoteView.setTextColor(color);
                }

                if ((overseasEnabled) && (STKItem.isOverseasItem(item))) {
                    quoteView.setSTKItem(item);
                    quoteView.setStkItemKey("UPDN_PRICE");
                    quoteView.setPaintTextSize(DisplayUtil.toPixels(activity, 18));
                } else {
                    String change = PriceFormatUtils.formatByMarket(item.marketType, item.upDnPrice);
                    quoteView.setText(change);
                }
            } else {
                quoteView.setTextColor(-32985);
                quoteView.setText("--");
            }
        } else if (priceType.equals("RANGE")) {
            // *** Range view ***
            if ((item.upDnFlag != null) && (!item.upDnFlag.equals("=")) && (!item.upDnFlag.equals("!"))) {
                if (item.upPrice.equals(item.deal)) {
                    quoteView.setBackgroundColor(-6750208);
                    quoteView.setTextColor(-1);
                } else if (item.downPrice.equals(item.deal)) {
                    quoteView.setBackgroundColor(-16738048);
                    quoteView.setTextColor(-1);
                } else {
                    int color = changeColor(item.yClose, item.deal);
                    quoteView.setTextColor(color);
                }

                if ((item.range != null) && (!item.range.equals("0"))) {
                    String range = PriceFormatUtils.formatByMarket(item.marketType, item.range);
                    quoteView.setText(range);
                } else {
                    quoteView.setTextColor(-32985);
                    quoteView.setText("--");
                }
            } else {
                quoteView.setTextColor(-32985);
                quoteView.setText("--");
            }
        } else {
            quoteView.setTextColor(-1);
            quoteView.setText("--");
        }

        quoteView.invalidate();
    }

    /**
     * Convenience: refresh all three quote views from the current stockItem.
     */
    private void refreshQuoteViews() {
        updateQuoteView(priceView, stockItem, "DEAL");
        updateQuoteView(updnPriceView, stockItem, "UPDN_PRICE");
        updateQuoteView(rangeView, stockItem, "RANGE");
    }

    @Override
    public void onResume() {
        super.onResume();

        if (fromStockMain) {
            if (returnedFromEvent) {
                requestQuote();
            } else {
                getParentFragment().onActivityResult(105, 0, null);
            }
        } else {
            requestQuote();
        }

        if ((CommonInfo.frameType == 0) && (isComposite) && (!isNewStockDetail)) {
            getParentFragment().onActivityResult(105, 0, null);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (resultIntent != null) {
            outState.putString("ConditionCode", resultIntent.getStringExtra("ConditionCode"));
            outState.putString("ConditionName", resultIntent.getStringExtra("ConditionName"));
            outState.putString("ConditionType", resultIntent.getStringExtra("ConditionType"));
            outState.putBoolean("ShowConditionValue", resultIntent.getBooleanExtra("ShowConditionValue", false));
            outState.putString("ConditionUnit", resultIntent.getStringExtra("ConditionUnit"));
            outState.putString("UserInput", userInput);
            outState.putString("UserInputNumerator", userInputNumerator);
            outState.putInt("SelectCount", selectedCountIndex);
        }
        if (!isComposite) {
            outState.putParcelable("stkItem", stockItem);
        }
        outState.putBoolean("isFromStockMainFrag", fromStockMain);
    }

    @Override
    public void onRefresh() {
        loadConditionFile(conditionFileName = StockAppUtils.lookupAlertValue(activity,
                stockItem.marketType + stockItem.type));
        if (NetworkManager.getInstance().isConnected(PublishTelegram.getInstance().getExchangeServiceType(stockItem.code, true))) {
            requestConditions();
        }
    }

    @Override
    public void onClear() {
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void showPair(STKItem pushedItem, STKItem item) {
        Message msg = new Message();
        msg.what = MSG_PUSH_UPDATE;
        msg.obj = pushedItem;
        handler.sendMessage(msg);
    }

    @Override
    public void showItem(STKItem item) {
        super.showItem(item);
        stockItem = item;
        refreshQuoteViews();
    }

    @Override
    public void onActivityCreated(Bundle resultBundle) {
        super.onActivityCreated(resultBundle);
        getActionBar().hide();
        applyResult();
        resultCode = 0;
    }

    @Override
    public void onActivityResult(int tag, int resultCode, Intent result) {
        super.onActivityResult(tag, resultCode, result);
        if (tag == 1000) {
            // Condition selector result
            this.resultCode = resultCode;
            resultIntent = result;
        } else if (tag == BehaviorUtility.REQUEST_CODE_B || tag == BehaviorUtility.REQUEST_CODE_C) {
            BehaviorUtility.getInstance().addEventWithIndex(activity, notificationTag, tag);
        } else if (tag == 1001) {
            getParentFragment().onActivityResult(300, 0, null);
        }
    }

    @Override
    public void onAttach(Activity host) {
        super.onAttach(host);
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        if (savedInstance == null) {
            conditionFilter = new Bundle();

            if (!isComposite) {
                stockItem = new STKItem();
                stockItem = (STKItem) configBundle.getParcelable("stkItem");
            } else {
                stockItem = (STKItem) StockAppUtils.getCompositeData(compositeKey).getParcelable(PrefKeys.COMPOSITE_ITEM_DATA);
            }

            stateBundle = new Bundle();
            alertBundle = new Bundle();

            try {
                String marketType = stockItem.marketType + stockItem.type;
                conditionFileName = StockAppUtils.lookupAlertValue(activity, marketType);
            } catch (Exception ex) {
                conditionFileName = null;
            }
        } else {
            stateBundle = savedInstance;
            savedConditionCode = stateBundle.getString("ConditionCode", "");
            savedConditionName = stateBundle.getString("ConditionName", "");
            savedConditionType = stateBundle.getString("ConditionType", "");
            showConditionValue = stateBundle.getBoolean("ShowConditionValue", false);
            conditionUnit = stateBundle.getString("ConditionUnit", "");
            userInput = stateBundle.getString("UserInput", "");
            userInputNumerator = stateBundle.getString("UserInputNumerator", "");
            selectedCountIndex = stateBundle.getInt("SelectCount", -1);
            fromStockMain = stateBundle.getBoolean("isFromStockMainFrag", false);

            if (isComposite) {
                stockItem = (STKItem) StockAppUtils.getCompositeData(compositeKey).getParcelable(PrefKeys.COMPOSITE_ITEM_DATA);
            } else {
                stockItem = (STKItem) stateBundle.getParcelable("stkItem");
            }

            conditionFilter = new Bundle();
            alertBundle = new Bundle();

            try {
                String marketType = stockItem.marketType + stockItem.type;
                conditionFileName = StockAppUtils.lookupAlertValue(activity, marketType);
            } catch (Exception ex) {
                conditionFileName = null;
            }
        }
        if ((!CommonInfo.appVersion.equals("FEA")) && (!CommonInfo.appVersion.equals("FET"))
                && (!CommonInfo.appVersion.equals("FE1"))) {
            futuresMode = false;
        } else {
            futuresMode = true;
        }
    }

    public void updateFractionMode() {
        if ((this.overseasEnabled)
                && (NetworkManager.getInstance().isConnected("E"))
                && (STKItem.isOverseasItem(this.stockItem))
                &&
                ((this.conditionCode.equals("0")) || (this.conditionCode.equals("1"))
                        || (this.conditionCode.equals("6")) || (this.conditionCode.equals("7")))) {
            String cBuy = this.stockItem.cBuy;
            this.fractionMode = (cBuy != null)
                    && (!cBuy.equals("1"));
        } else {
            this.fractionMode = false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        isReleased = false;
        stringProperties = AppConfigHelper.getMessageProperties(activity);
        layoutProperties = AppConfigHelper.getConfigProperties(activity);
        if (layoutProperties.containsKey("OPEN_OSF_ALERT")) {
            if (AppConfigHelper.getConfigProperties(activity).getProperty("OPEN_OSF_ALERT").equals("Y")) {
                overseasEnabled = true;
            } else {
                overseasEnabled = false;
            }
        } else {
            overseasEnabled = false;
        }

        if (overseasEnabled) {
            integerPriceMode = (stockItem.cBuy == null)
                    || (stockItem.cBuy.equals("1"));
        } else {
            integerPriceMode = false;
        }

        // Load the condition file if available
        if (conditionFileName != null) {
            loadConditionFile(conditionFileName);
            loadedFromFile = true;
        }

        // Inflate the layout
        rootView = inflater.inflate(LayoutRes.fragment_alert_notification_classic, container, false);

        // Tag views for UI automation
        if (AppConfigHelper.isViewTagEnabled(activity)) {
            AppConfigHelper.tagViews(notificationTag, rootView);
        }

        progressBar = rootView.findViewWithTag("ProgressBar");

        // --- Configure condition value input view ---
        valueView = rootView.findViewWithTag("ViewConditionValue");
        GridLayout.LayoutParams valueParams = (GridLayout.LayoutParams) valueView.getLayoutParams();
        valueParams.width = DisplayUtil.toPixels(activity, 150);
        valueParams.height = DisplayUtil.toPixels(activity, 40);
        valueView.setLayoutParams(valueParams);

        // --- Configure item code row ---
        rootView.findViewWithTag("ViewItem").setVisibility(View.VISIBLE);

        LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.toPixels(activity, 40));
        rootView.findViewWithTag("ViewItem").setLayoutParams(itemParams);

        LinearLayout.LayoutParams textItemParams = (LinearLayout.LayoutParams) rootView.findViewWithTag("TextItem").getLayoutParams();
        textItemParams.leftMargin = DisplayUtil.toPixels(activity, 10);
        rootView.findViewWithTag("TextItem").setLayoutParams(textItemParams);

        DisplayUtil.setFittedText((TextView) rootView.findViewWithTag("TextItem"),
                stringProperties.getProperty("ALERT_NOTIFICATION_ITEM", ""),
                (int) (DisplayUtil.screenWidth(activity) * 1.5 / 9.5),
                DisplayUtil.toPixels(activity, 18));

        // --- Collect quote views ---
        priceView = (DratetoTextView) rootView.findViewById(ViewIds.view_price).findViewById(ViewIds.text_data);
        updnPriceView = (DratetoTextView) rootView.findViewById(ViewIds.view_updn_price).findViewById(ViewIds.text_data);
        rangeView = (DratetoTextView) rootView.findViewById(ViewIds.view_range).findViewById(ViewIds.text_data);

        priceView.setTextSize(DisplayUtil.toPixels(activity, 18));
        priceView.setGravity(17);
        updnPriceView.setTextSize(DisplayUtil.toPixels(activity, 18));
        updnPriceView.setGravity(17);
        rangeView.setTextSize(DisplayUtil.toPixels(activity, 18));
        rangeView.setGravity(17);

        // --- Configure count spinner ---
        countNames = layoutProperties.getProperty("Alert_Setting_Count_Name", "").split(",");
        countCodes = layoutProperties.getProperty("Alert_Setting_Count_Code", "").split(",");

        if (selectedCountIndex < 0) {
            selectedCountIndex = Integer.parseInt(layoutProperties.getProperty("Alert_Setting_Count_Default", "1")) - 1;
        }

        // --- Count selection dialog ---
        Bundle dialogBundle = new Bundle();
        dialogBundle.putString("title", stringProperties.getProperty("ALERT_NOTIFICATION_CONDITION_COUNT"));
        dialogBundle.putString("positive", stringProperties.getProperty("ALERT_NOTIFICATION_DIALOG_BACK"));
        dialogBundle.putStringArray("menu", countNames);

        countDialog = DialogHelper.createMenuDialog(activity, dialogBundle, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                countDialog.dismiss();
                selectedCountIndex = position;
                countSelect.setText(countNames[selectedCountIndex]);
            }
        });

        // --- Btn Join ---
        joinButton = (Button) rootView.findViewWithTag("BtnJoin");
        joinButton.setContentDescription("BtnJoin");
        DisplayUtil.setFittedText(joinButton, stringProperties.getProperty("ALERT_SETTING_ADD", ""),
                (int) DisplayUtil.screenWidth(activity) / 3, DisplayUtil.toPixels(activity, 16));
        joinButton.setOnClickListener(addClickListener);

        // --- Configure label and hint text ---
        ((TextView) rootView.findViewWithTag("TextNotificationCondition"))
                .setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.toPixels(activity, isComposite ? 15 : 20));
        ((TextView) rootView.findViewWithTag("TextNotificationValue"))
                .setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.toPixels(activity, isComposite ? 15 : 20));
        ((TextView) rootView.findViewWithTag("TextNotificationCount"))
                .setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.toPixels(activity, isComposite ? 15 : 20));

        ((TextView) rootView.findViewWithTag("TextNotificationCondition"))
                .setText(stringProperties.getProperty("ALERT_NOTIFICATION_CONDITION", ""));
        ((TextView) rootView.findViewWithTag("TextNotificationValue"))
                .setText(stringProperties.getProperty("ALERT_NOTIFICATION_CONDITION_VALUE", ""));
        ((TextView) rootView.findViewWithTag("TextNotificationCount"))
                .setText(stringProperties.getProperty("ALERT_NOTIFICATION_CONDITION_COUNT", ""));

        // --- Configure notification condition selector views ---
        Drawable arrowIcon = activity.getResources().getDrawable(DrawableRes.androidcht_icon_arrow_right);
        arrowIcon.setBounds(0, 0, DisplayUtil.toPixels(activity, isComposite ? 25 : 30),
                DisplayUtil.toPixels(activity, isComposite ? 25 : 30));
        conditionSelect = (TextView) rootView.findViewWithTag("TextConditionSelect");
        conditionSelect.setCompoundDrawables(null, null, arrowIcon, null);
        conditionSelect.setCompoundDrawablePadding(DisplayUtil.toPixels(activity, 5));
        conditionSelect.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.toPixels(activity, isComposite ? 16 : 20));
        conditionSelect.setHint(stringProperties.getProperty("ALERT_NOTIFICATION_SELECT", ""));
        conditionSelect.setContentDescription("通知條件請選擇");
        conditionSelect.setOnClickListener(new View.OnClickListener() {
            // --- Notification condition selector ---
            @Override
            public void onClick(View v) {
                if (stockItem == null) {
                    String unsupportedMsg = stringProperties.getProperty("FUNCTION_NOT_SUPPORT_2");
                    ToastUtil.showToast(activity, unsupportedMsg);
                } else if ((stockItem.marketType != null)
                        && (!stockItem.marketType.equals("09"))
                        && (!stockItem.marketType.equals("11"))
                        && (!stockItem.marketType.equals("12"))
                        && (!stockItem.marketType.equals("13"))
                        && ((overseasEnabled) || (!STKItem.isOverseasItem(stockItem)))) {
                    StockAppUtils.hideKeyboard(activity, v);
                    Bundle routerBundle = new Bundle();
                    routerBundle.putString("FunctionType", "EventManager");
                    routerBundle.putString("FunctionEvent", "AlertCondition");
                    Bundle fragmentConfig = new Bundle();
                    fragmentConfig.putSerializable("AlertConditionData", conditions);
                    fragmentConfig.putString("MarketType", stockItem.marketType);
                    fragmentConfig.putString("Type", stockItem.type);
                    if (isComposite) {
                        fragmentConfig.putBoolean("Composite", true);
                    } else {
                        fragmentConfig.putBoolean("skipNews", true);
                    }

                    returnedFromEvent = true;
                    if ((CommonInfo.appVersion.equals("FEA")) || (CommonInfo.appVersion.equals("FET"))
                            || (CommonInfo.appVersion.equals("FE1"))) {
                        fragmentConfig.putBoolean("skipNews", true);
                    }

                    fragmentConfig.putInt("CompositeKey", compositeKey);
                    routerBundle.putBundle("Config", fragmentConfig);
                    if (isComposite) {
                        functionHost.attachFragment(routerBundle, 1000, getParentFragment());
                    } else {
                        functionHost.attachFragment(routerBundle, 1000, AlertNotificationFragment.this);
                    }

                } else {

                    String unsupportedMsg = stringProperties.getProperty("FUNCTION_NOT_SUPPORT_2");
                    ToastUtil.showToast(activity, unsupportedMsg);
                }
            }
        });

        // --- Value input field ---
        valueInput = (EditText) rootView.findViewWithTag("EditConditionValue");
        valueInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.toPixels(activity, isComposite ? 14 : 18));
        valueInput.setHint(stringProperties.getProperty("ALERT_NOTIFICATION_INPUT", ""));
        valueInput.setContentDescription("條件值輸入框");
        // A fresh field keeps none of another field's last valid text.
        InputValidator.reset();
        valueInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s.toString())) {
                    InputValidator.reset();
                    formattingInput = false;
                } else if (!formattingInput) {
                    formattingInput = true;
                    formattedInput = InputValidator.validateOrKeep(s.toString(),
                            AppConfigHelper.getConfigProperties(activity).getProperty("KEY_IN_RULE9"),
                            AppConfigHelper.getConfigProperties(activity).getProperty("INPUT_RULE9"));
                    userInput = formattedInput;
                } else {
                    formattingInput = false;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (formattingInput) {
                    s.replace(0, s.toString().length(), formattedInput);
                    valueInput.setSelection(formattedInput.length());
                }
            }
        });

        if (stateBundle.containsKey("test")) {
            valueInput.setText(stateBundle.getString("test"));
        }

        // --- Time Setting Btn ---
        valueButton = (Button) rootView.findViewWithTag("BtnConditionValue");
        valueButton.setBackgroundResource(DrawableRes.classical_alert_notification_tinebtn_background);
        valueButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.toPixels(activity, isComposite ? 16 : 20));
        valueButton.setHint(stringProperties.getProperty("ALERT_NOTIFICATION_CONDITION_TIME", ""));
        valueButton.setOnClickListener(timeClickListener);

        // --- Configure count selector ---
        countSelect = (TextView) rootView.findViewWithTag("TextConditionCountSelect");
        countSelect.setCompoundDrawables(null, null, arrowIcon, null);
        countSelect.setCompoundDrawablePadding(DisplayUtil.toPixels(activity, 5));
        countSelect.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.toPixels(activity, isComposite ? 16 : 20));
        countSelect.setHint(stringProperties.getProperty("ALERT_NOTIFICATION_SELECT", ""));
        countSelect.setText(countNames[selectedCountIndex]);
        countSelect.setContentDescription("通知次數調整");

        if (futuresMode) {
            ((TextView) rootView.findViewWithTag("TextNotificationCount")).setVisibility(View.INVISIBLE);
            ((TextView) rootView.findViewWithTag("TextConditionCountSelect")).setVisibility(View.INVISIBLE);
        } else {
            countSelect.setOnClickListener(new View.OnClickListener() {
                // --- Count selection ---
                @Override
                public void onClick(View v) {
                    StockAppUtils.hideKeyboard(activity, v);
                    Bundle countMenuBundle = new Bundle();
                    countMenuBundle.putString("title", stringProperties.getProperty("ALERT_NOTIFICATION_CONDITION_COUNT"));
                    countMenuBundle.putString("positive", stringProperties.getProperty("ALERT_NOTIFICATION_DIALOG_BACK"));
                    countMenuBundle.putStringArray("menu", countNames);
                    countMenuBundle.putString("back", stringProperties.getProperty("CANCEL"));
                    countDialog = DialogHelper.createCheckedMenuDialog(activity, countMenuBundle,
                            new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    countDialog.dismiss();
                                    selectedCountIndex = position;
                                    countSelect.setText(countNames[selectedCountIndex]);
                                }
                            }, 0, selectedCountIndex);
                    countDialog.show();
                }
            });
        }

        // --- Configure condition unit view ---
        unitText = (TextView) rootView.findViewWithTag("TextConditionUnit");
        unitText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.toPixels(activity, isComposite ? 14 : 20));

        listView = (ListView) rootView.findViewWithTag("Listview");
        conditionAdapter = new ConditionAdapter();
        listView.setAdapter(conditionAdapter);

        if ((savedConditionName != null) && (!savedConditionName.equals(""))) {
            restoreCondition();
        }

        // --- Custom title bar ---
        if ((getActionBar().isShowing()) && (CommonInfo.frameType == 0)) {
            fromStockMain = false;
            getActionBar().hide();
            titleLayout = (RelativeLayout) rootView.findViewById(ViewIds.title_layout);
            titleLayout.setVisibility(View.VISIBLE);

            Button backButton = (Button) rootView.findViewWithTag("BtnLeft");
            backButton.setBackgroundResource(DrawableRes.phn_btn_selector_transparent);
            backButton.setText(stringProperties.getProperty("BACK", ""));
            backButton.setOnClickListener(new View.OnClickListener() {
                // Back button
                @Override
                public void onClick(View v) {
                    StockAppUtils.hideKeyboard(activity, v);
                    getFragmentManager().popBackStack();
                    getActionBar().show();
                }
            });

            Button prevButton = (Button) rootView.findViewWithTag("BtnPageUp");
            styleButton(prevButton);
            DisplayUtil.setFittedButtonText(prevButton, getResources().getString(ResourceIds.menu_header_pre),
                    DisplayUtil.toPixels(activity, 78),
                    DisplayUtil.toPixels(activity, 14),
                    -1);

            Button nextButton = (Button) rootView.findViewWithTag("BtnPageDown");
            styleButton(nextButton);
            DisplayUtil.setFittedButtonText(nextButton, getResources().getString(ResourceIds.menu_header_next),
                    DisplayUtil.toPixels(activity, 78),
                    DisplayUtil.toPixels(activity, 14),
                    -1);

            titleText = (TextView) rootView.findViewWithTag("Text");
            if (DisplayUtil.measureText(stockItem.name, 20) > 120.0F) {
                prevButton.setVisibility(View.GONE);
                nextButton.setVisibility(View.GONE);
                titleText.setText(stockItem.name);
                titleText.setTextSize(16.0F);
                ((RelativeLayout) rootView.findViewWithTag("TextLayout")).setGravity(17);
            } else {
                prevButton.setVisibility(View.INVISIBLE);
                nextButton.setVisibility(View.INVISIBLE);
                titleText.setText(stockItem.name);
                titleText.setTextSize(20.0F);
                ((RelativeLayout) rootView.findViewWithTag("TextLayout")).setGravity(21);
            }
        }

        // --- Fraction mode views (denominator, numerator) ---
        denominatorText = (TextView) rootView.findViewWithTag("TextConditionValueDenominator");
        denominatorText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.toPixels(activity, 20));

        numeratorInput = (EditText) rootView.findViewWithTag("EditConditionValueNumerator");
        numeratorInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.toPixels(activity, 18));
        numeratorInput.setHint(stringProperties.getProperty("ALERT_NOTIFICATION_INPUT", ""));
        numeratorInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                userInputNumerator = s.toString();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isReleased = true;

        if ((CommonInfo.frameType == 0)
                && (!getActionBar().isShowing())
                && (!isComposite)) {
            getActionBar().show();
        }

        NetworkManager.getInstance().removePushListener(pushListener);
        if (!fromStockMain) {
            handler.removeCallbacksAndMessages(null);
        }

        InputValidator.reset();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public void styleButton(Button button) {
        if (StockAppUtils.isTabletLayout(activity)) {
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.toPixels(activity, 12));
            button.setBackgroundResource(DrawableRes.phn_btn_selector_transparent_3);
        } else {
            button.setLayoutParams(new LinearLayout.LayoutParams((int) DisplayUtil.screenWidth(activity) / 5, -1));
            button.setBackgroundResource(DrawableRes.phn_btn_selector_transparent);
        }

    }

    /**
     * Reset listView to a reasonable height by measuring all adapter items.
     */
    public void resizeList() {
        if (!(conditionAdapter == null)) {
            int widthSpec = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.EXACTLY);
            int measuredHeight = 0;

            // Sum measured heights of all items
            for (int i = 0; i < conditionAdapter.getCount(); ++i) {
                View item = conditionAdapter.getView(i, null, listView);
                item.measure(widthSpec, 0);
                measuredHeight += item.getMeasuredHeight();
            }

            ViewGroup.LayoutParams listParams = listView.getLayoutParams();
            listParams.height = measuredHeight +
                    listView.getDividerHeight() * (conditionAdapter.getCount() - 1) + 10;
            listView.setLayoutParams(listParams);
            listView.requestLayout();
            listView.invalidate();
        }
    }

    public class ConditionAdapter extends BaseAdapter {

        private final int columnWidth;

        public ConditionAdapter() {
            pendingBundle = new Bundle();
            columnWidth = (int) (DisplayUtil.screenWidth(activity) * 4.0F / 13.0F - (float) DisplayUtil.toPixels(activity, 8));
        }

        @Override
        public int getCount() {
            return conditions == null ? 0 : conditions.size();
        }

        @Override
        public Object getItem(int position) {
            return conditions == null ? null : conditions.get(position);
        }

        @Override
        public long getItemId(int position) {
            return (long) position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ConditionViewHolder holder = null;
            View view = convertView;
            if (convertView == null) {
                final ConditionViewHolder newHolder = new ConditionViewHolder();
                view = activity.getLayoutInflater().inflate(LayoutRes.list_alert_notification_classic, parent, false);
                holder = newHolder;
                newHolder.deleteImage = (ImageView) view.findViewWithTag("ImageDelete");
                newHolder.nameText = (TextView) view.findViewWithTag("TextConditionName");
                newHolder.valueText = (TextView) view.findViewWithTag("TextConditionValue");
                newHolder.countText = (TextView) view.findViewWithTag("TextConditionCount");
                newHolder.unitText = (TextView) view.findViewWithTag("TextConditionUnit");
                newHolder.fractionView = (FuturesNumberView) view.findViewWithTag("TextConditionValueFraction");
                newHolder.deleteImage.setClickable(false);
                newHolder.deleteImage.setFocusable(false);

                ViewGroup.LayoutParams deleteParams = newHolder.deleteImage.getLayoutParams();
                deleteParams.width = deleteParams.height;

                if (futuresMode) {
                    newHolder.countText.setVisibility(View.GONE);
                }

                view.setTag(newHolder);
            } else {
                holder = (ConditionViewHolder) view.getTag();
            }

            Bundle data = (Bundle) getItem(position);
            holder.deleteImage.setId(position);
            holder.deleteImage.setContentDescription("deleteCondition" + position);
            holder.deleteImage.setOnClickListener(deleteClickListener);

            DisplayUtil.setFittedText(holder.nameText, itemNames.get(data.getString("ConditionType")),
                    columnWidth * 4 / 5, DisplayUtil.toPixels(activity, 16));

            String unit = "";
            if (itemUnits.containsKey(data.getString("ConditionType"))) {
                unit = itemUnits.get(data.getString("ConditionType"));
            }

            if ((overseasEnabled) && (STKItem.isOverseasItem(stockItem))) {
                String conditionType = data.getString("ConditionType", "");
                String conditionValue = data.getString("ConditionValue", "");

                if (integerPriceMode) {
                    holder.fractionView.setVisibility(View.GONE);
                    holder.unitText.setVisibility(View.GONE);
                    holder.valueText.setVisibility(View.VISIBLE);

                    String valueText;
                    if (!stockItem.specialTag.containsKey("I_E3")
                            || ((!conditionType.equals("0"))
                            && (!conditionType.equals("1"))
                            && (!conditionType.equals("6"))
                            && (!conditionType.equals("7")))) {
                        valueText = conditionValue;
                    } else {
                        String priceRaw = DecimalMath.multiplyToString(
                                conditionValue,
                                stockItem.specialTag.getString("I_E3"));
                        valueText = String.valueOf(Float.parseFloat(priceRaw));
                    }

                    holder.valueText.setText(valueText + unit);
                } else if ((stockItem.cBuy != null) && (!stockItem.cBuy.equals("1"))) {
                    holder.fractionView.setVisibility(View.VISIBLE);
                    holder.unitText.setVisibility(View.VISIBLE);
                    holder.valueText.setVisibility(View.GONE);
                    String priceStr;
                    if ((!stockItem.specialTag.containsKey("I_E3"))
                            || ((!conditionType.equals("0"))
                            && (!conditionType.equals("1"))
                            && (!conditionType.equals("6"))
                            && (!conditionType.equals("7")))) {
                        priceStr = conditionValue;
                    } else {
                        String priceRaw = DecimalMath.multiplyToString(data.getString("ConditionValue"),
                                stockItem.specialTag.getString("I_E3"));
                        priceStr = priceRaw;
                    }

                    String fraction = PriceFormatUtils.formatFraction(activity, priceStr, stockItem.cBuy);
                    holder.fractionView.setText(fraction);
                    holder.unitText.setText(unit);
                    holder.unitText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.toPixels(activity, 16));
                    holder.fractionView.setTextColor(-16777216);
                } else {
                    holder.valueText.setVisibility(View.VISIBLE);
                    holder.fractionView.setVisibility(View.GONE);
                    holder.valueText.setText(conditionValue + unit);
                }
            } else {
                holder.unitText.setVisibility(View.GONE);
                DisplayUtil.setFittedText(holder.valueText, data.getString("ConditionValue") + unit,
                        columnWidth * 3 / 4, DisplayUtil.toPixels(activity, 16));
            }

            if (data.containsKey("ConditionCount")) {
                if (data.getString("ConditionCount").equals(layoutProperties.getProperty("ALERT_NOTIFICATION_UN_LIMIT_COUNT"))) {
                    DisplayUtil.setFittedText(holder.countText, stringProperties.getProperty("ALERT_NOTIFICATION_UN_LIMIT"),
                            columnWidth, DisplayUtil.toPixels(activity, 16));
                } else {
                    String countText = String.format(stringProperties.getProperty("ALERT_NOTIFICATION_COUNT"),
                            data.getString("ConditionCount"));
                    DisplayUtil.setFittedText(holder.countText, countText,
                            columnWidth, DisplayUtil.toPixels(activity, 16));
                }
            }

            return view;
        }
    }

    /** Told whether the stock still has alerts each time its alert list is loaded. */
    public interface AlertListener {
        void onListChanged(boolean hasAlert);
    }

    private static AlertListener alertListener;

    /** The stock page that shows an alert mark (null to stop). */
    public static void setAlertListener(AlertListener listener) {
        alertListener = listener;
    }

    public interface ConditionResult {
    }

    public class ConditionViewHolder {

        public ImageView deleteImage;
        public TextView nameText;
        public TextView valueText;
        public TextView countText;
        public TextView unitText;
        public FuturesNumberView fractionView;
    }
}
