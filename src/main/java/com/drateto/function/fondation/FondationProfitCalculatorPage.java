/*
 * Runs a form page for a fund profit calculation record in one of three modes read from the
 * fragment arguments: entering a new buy with company and fund picked from server lists, changing
 * a stored buy, or entering a sale against a stored record. Company lists are fetched per tab
 * through FondationQuery, then the chosen company's funds; both land in shared lists that
 * selectedIndexes points into. Pickers use a two-pass popup that measures itself before it is
 * placed above the page bottom. Submitting validates and formats the numbers, posts them while
 * "braum" is connected, and returns to the menu on the reply.
 */
package com.drateto.function.fondation;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.drateto.function.BaseStockFragment;
import com.drateto.function.LayoutRes;
import com.drateto.function.ResourceIds;
import com.drateto.function.ViewIds;
import com.drateto.variable.object.ListHolder;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.ToastUtil;

import app.net.NetworkManager;
import app.net.Listener;
import app.net.Record;
import app.net.TelegramResponse;
import app.telegram.TelegramLoginSender;
import app.prefs2.DebugLog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The mode is fixed in onCreate; onCreateView reads it to choose labels, visible controls, and
 * whether to load companies or restore initialData into the form.
 */
public class FondationProfitCalculatorPage extends BaseStockFragment {
    private LinearLayout btLayout;
    private Button leftButton, rightButton, submitButton, cancelButton;
    private EditText unitEdit, netValueEdit, feeEdit;
    private TextView companyText, fundText, moneyTypeText;
    /**
     * lineHeight is the row separator height in dp and textSize the dp text size of buttons, popup
     * titles and popup rows. tabIndex 0 selects buyCompanies and 1 selects sellCompanies, and
     * tabIndex + 1 is the ctype sent with company and fund queries.
     */
    private int pageMode, lineHeight = 2, textSize = 13, tabIndex;
    View pageView, actionBarView;
    /**
     * companySelected gates showFundPicker; both flags are cleared by fillForm in add mode and set
     * again by the pickers.
     */
    private boolean companySelected, fundSelected;
    /**
     * Each company row is {id, "NN name"}, with a two-digit 1-based position prefix added in
     * loadCompanies. Each fund row is {id, name, c1}, and c1 is shown in the currency row. funds
     * only ever holds the list of the most recently queried company.
     */
    private ArrayList<String[]> buyCompanies = new ArrayList<>(), sellCompanies = new ArrayList<>(), funds = new ArrayList<>();
    /**
     * Built only in non-add modes; fillForm restores these values and the back control compares
     * the edit fields against them.
     */
    private HashMap<String, String> initialData = null;
    /**
     * [0] indexes the current tab's company list and [1] indexes funds; -1 means nothing picked.
     * Submitting in add mode requires both to be set.
     */
    private int[] selectedIndexes = {-1, -1};

    PopupWindow popupWindow;
    /**
     * 0 means the next showPopupList call is a measuring pass; a nonzero value is the measured
     * popup height used by the placing pass, which sets it back to 0.
     */
    int popupHeight = 0;

    /**
     * Receives every loadFunds result, including handler retries: on success the freshly filled
     * fund list opens at once in the picker, on timeout a toast is shown. Either way the loading
     * indicator is closed first.
     */
    private OnResultListener queryListener = new OnResultListener() {
        @Override
        public void onResult(boolean success) {
            functionHost.dismissProgress();

            if (success)
                showFundPicker();
            else
                ToastUtil.show(activity, "無法讀取對應資料");
        }
    };

    /**
     * Created without a Looper argument, so it runs on the thread that constructs the fragment.
     * What 0 and 1 rerun a company or fund query whose response came back without a name, using
     * arg1 as ctype and obj as company id. -1, sent from onDestroyView, clears every message and
     * callback still pending when it is handled.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == 0)
                loadCompanies(msg.arg1);
            else if (msg.what == 1)
                loadFunds((String) msg.obj, msg.arg1, queryListener);
            else if (msg.what == -1)
                handler.removeCallbacksAndMessages(null);
        }
    };

    @Override
    protected void onDataReceived(Record data) {
        super.onDataReceived(data);

        // A Record named "braum" with count 0 triggers a new fetch of the current tab's companies,
        // but only while that list is still empty; this check does not look at pageMode.
        if (data.count == 0 && data.name.equals("braum")) {
            if (tabIndex == 0) {
                if (buyCompanies == null || buyCompanies.size() == 0)
                    loadCompanies(tabIndex + 1);
            } else {
                if (sellCompanies == null || sellCompanies.size() == 0)
                    loadCompanies(tabIndex + 1);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments the page keeps its defaults and initialData stays null.
        if (getArguments() == null) return;

        pageMode = getArguments().getInt("PageMode", 0);

        // Every non-add mode copies the record from the arguments, and each missing key becomes
        // "".
        if (pageMode != FondationRealizedProfitCalculatorManager.modeAdd) {
            initialData = new HashMap<>();
            initialData.put("FundName", getArguments().getString("FundName", ""));
            initialData.put("FundID", getArguments().getString("FundID", ""));
            initialData.put("CompanyName", getArguments().getString("CompanyName", ""));
            initialData.put("CompanyID", getArguments().getString("CompanyID", ""));
            initialData.put("Currency", getArguments().getString("Currency", ""));
            initialData.put("BuyUnit", getArguments().getString("BuyUnit", ""));
            initialData.put("BuyPrice", getArguments().getString("BuyPrice", ""));

            // In modeEdit, fillForm leaves the fee field empty, so BuyFee is stored as "". This
            // keeps the back control's change check from firing on an untouched fee.
            if (pageMode == FondationRealizedProfitCalculatorManager.modeEdit)
                initialData.put("BuyFee", "");
            else
                initialData.put("BuyFee", getArguments().getString("BuyFee", ""));

            initialData.put("Idx", getArguments().getString("Idx", ""));
        }
    }

    /**
     * Matches the whole string against an optional minus, one or more digits, and an optional dot
     * followed by at least one digit. "12" and "-3.5" pass; ".5", "1." and "1e3" fail. The pattern
     * is compiled anew on every call.
     */
    public boolean isNumber(String str) {
        Pattern pattern = Pattern.compile("-?[0-9]+(\\.[0-9]+)?");
        Matcher isNum = pattern.matcher(str);

        if (isNum.matches())
            return true;
        else
            return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The flag is set before super.onCreateView, so the base call already sees it.
        shouldRegister = true;
        super.onCreateView(inflater, container, savedInstanceState);

        final NetworkManager nm = NetworkManager.getInstance();

        // Checked once the page change is done: the fund pages left behind remove the connection
        // in their onDestroyView, which runs after this view is created.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!nm.isConnected("braum"))
                    nm.connectServer("braum");
            }
        });

        // This view becomes the action bar's custom view, and its image serves as the page's back
        // control.
        actionBarView = inflater.inflate(LayoutRes.fondation_item_actionbar, container, false);

        ImageView imageView = actionBarView.findViewById(ViewIds.title_img);
        ConstraintLayout.LayoutParams imageLayoutParams = (ConstraintLayout.LayoutParams) imageView.getLayoutParams();
        imageLayoutParams.setMargins(0, DisplayUtil.toPixels(activity, 5), 0, DisplayUtil.toPixels(activity, 5));

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean nShowDialog;

                // Add mode counts the form as changed when both company and fund are picked or any
                // of the three fields holds text; picking only a company does not count. Other
                // modes compare the three fields as strings with initialData, so retyping a
                // BuyUnit of "10" as "10.0" counts as a change.
                if (pageMode == FondationRealizedProfitCalculatorManager.modeAdd)
                    nShowDialog = (selectedIndexes[0] != -1 && selectedIndexes[1] != -1)
                            || !unitEdit.getText().toString().equals("")
                            || !netValueEdit.getText().toString().equals("")
                            || !feeEdit.getText().toString().equals("");
                else
                    nShowDialog = !initialData.get("BuyUnit").equals(unitEdit.getText().toString())
                            || !initialData.get("BuyPrice").equals(netValueEdit.getText().toString())
                            || !initialData.get("BuyFee").equals(feeEdit.getText().toString());

                // A changed form asks first through confirmDiscard; an unchanged one leaves
                // directly.
                if (nShowDialog == true)
                    confirmDiscard();
                else
                    backToMenu();

            }
        });

        TextView textView = actionBarView.findViewById(ViewIds.title_txt);
        // setTextSize with unit 0 is TypedValue.COMPLEX_UNIT_PX, so this and the sizes below are
        // dp values already converted to pixels.
        textView.setTextSize(0, DisplayUtil.toPixels(activity, 15));
        if (pageMode == FondationRealizedProfitCalculatorManager.modeAdd)
            textView.setText("損益試算 - 新增");
        else if (pageMode == FondationRealizedProfitCalculatorManager.modeEdit)
            textView.setText("損益試算 - 庫存平倉");
        else if (pageMode == FondationRealizedProfitCalculatorManager.modeDetail)
            textView.setText("損益試算 - 編輯");
        actionBarView.findViewById(ViewIds.shape).setVisibility(View.GONE);
        getActionBar().setCustomView(actionBarView);

        pageView = inflater.inflate(LayoutRes.fondation_statement_of_income_page, container, false);
        btLayout = pageView.findViewById(ViewIds.bt_layout);

        leftButton = pageView.findViewById(ViewIds.left_bt);
        leftButton.setTextSize(0, (int) DisplayUtil.toPixelsFloat(activity, textSize));
        leftButton.getLayoutParams().height = (int) DisplayUtil.toPixelsFloat(activity, 26);

        rightButton = pageView.findViewById(ViewIds.right_bt);
        rightButton.setTextSize(0, (int) DisplayUtil.toPixelsFloat(activity, textSize));
        rightButton.getLayoutParams().height = (int) DisplayUtil.toPixelsFloat(activity, 26);

        // The brighter colour marks the active tab. tabIndex survives a rebuilt view, so the
        // highlight follows the last chosen tab.
        if (tabIndex == 0) {
            FondationListHelper.styleButton(leftButton, Color.parseColor("#192024"));
            FondationListHelper.styleButton(rightButton, Color.parseColor("#0F1315"));
        } else {
            FondationListHelper.styleButton(leftButton, Color.parseColor("#0F1315"));
            FondationListHelper.styleButton(rightButton, Color.parseColor("#192024"));
        }

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the already active tab does nothing.
                if (tabIndex == 0)
                    return;

                tabIndex = 0;
                FondationListHelper.styleButton(leftButton, Color.parseColor("#192024"));
                FondationListHelper.styleButton(rightButton, Color.parseColor("#0F1315"));

                // In add mode, switching to the buy tab wipes the form, because selectedIndexes[0]
                // would otherwise point into the other tab's list. Buy companies are then fetched
                // only if none are loaded yet.
                if (pageMode == FondationRealizedProfitCalculatorManager.modeAdd) {
                    fillForm();

                    if (buyCompanies == null || buyCompanies.size() == 0)
                        loadCompanies(tabIndex + 1);
                }
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tabIndex == 1)
                    return;

                tabIndex = 1;
                FondationListHelper.styleButton(leftButton, Color.parseColor("#0F1315"));
                FondationListHelper.styleButton(rightButton, Color.parseColor("#192024"));

                if (pageMode == FondationRealizedProfitCalculatorManager.modeAdd)
                    fillForm();

                // Unlike the left button, this fetch runs whenever sell companies are empty,
                // without a mode check; the tab buttons are only visible in add mode.
                if (sellCompanies == null || sellCompanies.size() == 0)
                    loadCompanies(tabIndex + 1);
            }
        });

        // Only add mode offers the two company-list tabs.
        if (pageMode != FondationRealizedProfitCalculatorManager.modeAdd) {
            leftButton.setVisibility(View.GONE);
            rightButton.setVisibility(View.GONE);
        } else {
            leftButton.setVisibility(View.VISIBLE);
            rightButton.setVisibility(View.VISIBLE);
        }

        submitButton = pageView.findViewById(ViewIds.btn_sumit);
        ConstraintLayout.LayoutParams submitLayoutParams = (ConstraintLayout.LayoutParams) submitButton.getLayoutParams();
        submitLayoutParams.height = (int) DisplayUtil.toPixelsFloat(activity, 28);
        submitButton.setTextSize(0, (int) DisplayUtil.toPixelsFloat(activity, textSize));
        submitLayoutParams.setMargins(
                DisplayUtil.toPixels(activity, 5), 0,
                DisplayUtil.toPixels(activity, 5), DisplayUtil.toPixels(activity, 5));

        if (pageMode == FondationRealizedProfitCalculatorManager.modeAdd)
            submitButton.setText("確定新增");
        else if (pageMode == FondationRealizedProfitCalculatorManager.modeEdit)
            submitButton.setText("調整平倉");
        else if (pageMode == FondationRealizedProfitCalculatorManager.modeDetail)
            submitButton.setText("儲存修改");

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each failed check appends one line to sb and sets isWrong, so every problem is
                // collected and shown together in one dialog.
                boolean isWrong = false;
                String txt = "";
                StringBuilder sb = new StringBuilder(txt);

                // txt only prefixes field names in the messages: add and detail modes use the buy
                // wording, edit mode the sell wording.
                if (pageMode == FondationRealizedProfitCalculatorManager.modeAdd || pageMode == FondationRealizedProfitCalculatorManager.modeDetail) {
                    txt = "買入";
                } else if (pageMode == FondationRealizedProfitCalculatorManager.modeEdit) {
                    txt = "賣出";
                }

                if (pageMode == FondationRealizedProfitCalculatorManager.modeAdd && selectedIndexes[0] == -1) {
                    sb.append("請選擇[基金公司]\n");
                    isWrong = true;
                }

                if (pageMode == FondationRealizedProfitCalculatorManager.modeAdd && selectedIndexes[1] == -1) {
                    sb.append("請選擇[基金名稱]\n");
                    isWrong = true;
                }

                // Unit and net value follow the same rule. Non-numeric text fails, and empty text
                // fails. Otherwise up to four decimals are accepted and padded to four, so "12.5"
                // becomes "12.5000" and "-3" becomes "-3.0000", while "1.23456" (scale 5) is
                // rejected. Whitespace-only text fails the number check before it reaches the
                // empty check.
                String unit = unitEdit.getText().toString();
                if(unit.length()>0 && !isNumber(unit)){
                    sb.append("[" + txt + "單位]限輸入數字" + "\n");
                    isWrong = true;
                    unit = null;
                }else {
                    if (unit.trim().length() == 0) {
                        sb.append("請輸入[" + txt + "單位]," + "小數限4位" + "\n");
                        isWrong = true;
                        unit = null;
                    } else {
                        BigDecimal bigDecimal = new BigDecimal(unit);
                        if (bigDecimal.scale() <= 4) {
                            // ROUND_DOWN cannot drop digits here, because this branch only ever
                            // increases the scale to 4.
                            unit = bigDecimal.setScale(4, BigDecimal.ROUND_DOWN).toString();
                        } else {
                            sb.append("請輸入[" + txt + "單位]," + "小數限4位" + "\n");
                            isWrong = true;
                            unit = null;
                        }


                    }
                }
                // Net value gets exactly the same checks and four-decimal formatting as the unit
                // field.
                String netValue = netValueEdit.getText().toString();
                if(netValue.length()>0 && !isNumber(netValue)){
                    sb.append("[" + txt + "淨值]"+"限輸入數字"+"\n");
                    isWrong = true;
                    netValue = null;
                }else {
                    if (netValue.trim().length() == 0) {
                        sb.append("請輸入[" + txt + "淨值]," + "小數限4位" + "\n");
                        isWrong = true;
                        netValue = null;
                    } else {
                        BigDecimal bigDecimal = new BigDecimal(netValue);
                        if (bigDecimal.scale() <= 4) {
                            netValue = bigDecimal.setScale(4, BigDecimal.ROUND_DOWN).toString();
                        } else {
                            sb.append("請輸入[" + txt + "淨值]," + "小數限4位" + "\n");
                            isWrong = true;
                            netValue = null;
                        }

                    }
                }


                // The fee is optional: empty becomes "0.00", otherwise at most two decimals are
                // accepted and padded to two, so "15" gives "15.00" and "1.234" is rejected.
                String fee = feeEdit.getText().toString();
                if(fee.length()>0 && !isNumber(fee)){
                    sb.append("[手續費]"+"限輸入數字"+"\n");
                    isWrong = true;
                }else {
                    if (fee.trim().length() == 0) {
                        fee = "0.00";
                    } else {
                        BigDecimal bigDecimal = new BigDecimal(fee);
                        if (bigDecimal.scale() <= 2) {
                            fee = bigDecimal.setScale(2, BigDecimal.ROUND_DOWN).toString();
                        } else {
                            sb.append("請輸入[手續費]," + "小數限2位" + "\n");
                            isWrong = true;
                            fee = null;
                        }

                    }
                }

                if (isWrong) {
                    // Every appended message ends in "\n", so dropping the last character removes
                    // only the trailing line break; sb is never empty when isWrong is set.
                    sb.setLength(sb.length() - 1);
                    showErrorDialog(sb.toString());

                    return;
                }

                // The formatted strings go to the request for the current mode. Add mode also
                // passes tabIndex so the picked company index is looked up in the matching list.
                if (pageMode == FondationRealizedProfitCalculatorManager.modeAdd)
                    submitNewBuy(tabIndex, unit, netValue, fee);
                else if (pageMode == FondationRealizedProfitCalculatorManager.modeDetail)
                    submitBuyEdit(unit, netValue, fee);
                else if (pageMode == FondationRealizedProfitCalculatorManager.modeEdit)
                    submitSell(unit, netValue, fee);
            }
        });

        cancelButton = pageView.findViewById(ViewIds.btn_cancel);
        ConstraintLayout.LayoutParams cancelLayoutParams = (ConstraintLayout.LayoutParams) cancelButton.getLayoutParams();
        cancelLayoutParams.height = (int) DisplayUtil.toPixelsFloat(activity, 28);
        cancelButton.setTextSize(0, (int) DisplayUtil.toPixelsFloat(activity, textSize));
        cancelLayoutParams.setMargins(
                DisplayUtil.toPixels(activity, 5), DisplayUtil.toPixels(activity, 5),
                0, DisplayUtil.toPixels(activity, 5));

        if (pageMode == FondationRealizedProfitCalculatorManager.modeAdd)
            cancelButton.setText("清空");
        else
            cancelButton.setText("重新編輯");

        // One fillForm serves both button labels: add mode clears everything, other modes restore
        // the values from initialData.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fillForm();
            }
        });

        pageView.findViewById(ViewIds.row1_image).getLayoutParams().height = DisplayUtil.toPixels(activity, 12);
        pageView.findViewById(ViewIds.row2_image).getLayoutParams().height = DisplayUtil.toPixels(activity, 12);
        // INVISIBLE keeps the icons' space, so the rows stay aligned while their picker arrows are
        // hidden outside add mode.
        if (pageMode != FondationRealizedProfitCalculatorManager.modeAdd) {
            pageView.findViewById(ViewIds.row1_image).setVisibility(View.INVISIBLE);
            pageView.findViewById(ViewIds.row2_image).setVisibility(View.INVISIBLE);
        }

        pageView.findViewById(ViewIds.row1_line).getLayoutParams().height = DisplayUtil.toPixels(activity, lineHeight);
        pageView.findViewById(ViewIds.row2_line).getLayoutParams().height = DisplayUtil.toPixels(activity, lineHeight);
        pageView.findViewById(ViewIds.row3_line).getLayoutParams().height = DisplayUtil.toPixels(activity, lineHeight);
        pageView.findViewById(ViewIds.row4_line).getLayoutParams().height = DisplayUtil.toPixels(activity, lineHeight);
        pageView.findViewById(ViewIds.row5_line).getLayoutParams().height = DisplayUtil.toPixels(activity, lineHeight);

        // The company and fund rows are tappable only in add mode; in other modes they just
        // display initialData.
        if (pageMode == FondationRealizedProfitCalculatorManager.modeAdd) {
            pageView.findViewById(ViewIds.row1_select).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<String[]> data;
                    if (tabIndex == 0)
                        data = buyCompanies;
                    else
                        data = sellCompanies;

                    final String[] choices;

                    // An empty or missing list yields a single placeholder row, which the pick
                    // handler ignores.
                    if (data == null || data.size() == 0) {
                        choices = new String[1];
                        choices[0] = "查無資料";
                    } else {
                        choices = new String[data.size()];
                        int index = 0;

                        for (String[] record : data) {
                            // Rows show the "NN name" label built in loadCompanies.
                            choices[index] = record[1];
                            index++;
                        }
                    }

                    showPopupList("請選擇基金公司", choices, new OnItemPickListener() {
                        @Override
                        public void onItemSelected(int which) {
                            // Only the "no data" placeholder row is not selectable
                            if (choices.length == 1 && choices[0].equals("查無資料"))
                                return;

                            companySelected = true;

                            // Picking the same company again while its funds are loaded reopens
                            // the fund picker without a new query. Any other pick resets the fund
                            // choice and queries that company's funds, which then open through
                            // queryListener.
                            if (selectedIndexes[0] == which && (funds != null && funds.size() != 0)) {
                                showFundPicker();
                            } else {
                                selectedIndexes[0] = which;
                                selectedIndexes[1] = -1;
                                fundSelected = false;
                                String[] company;

                                if (tabIndex == 0)
                                    company = buyCompanies.get(which);
                                else
                                    company = sellCompanies.get(which);

                                String showText = company[1];
                                moneyTypeText.setText("");
                                // The label drops everything up to and including the first space,
                                // which is the position prefix: "03 Sample Name" shows as "Sample
                                // Name".
                                companyText.setText(showText.substring(showText.indexOf(" ") + 1, showText.length()));
                                fundText.setText("選擇基金名稱");
                                functionHost.showLoading();
                                loadFunds(company[0], tabIndex + 1, queryListener);
                            }
                        }
                    });
                }
            });

            pageView.findViewById(ViewIds.row2_select).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showFundPicker();
                }
            });
        }

        TextView title1Text = pageView.findViewById(ViewIds.row1_title_txt);
        title1Text.setTextSize(0, DisplayUtil.toPixels(activity, 12));
        TextView title2Text = pageView.findViewById(ViewIds.row2_title_txt);
        title2Text.setTextSize(0, DisplayUtil.toPixels(activity, 12));
        TextView title3Text = pageView.findViewById(ViewIds.row3_title_txt);
        title3Text.setTextSize(0, DisplayUtil.toPixels(activity, 12));
        TextView title4Text = pageView.findViewById(ViewIds.row4_title_txt);
        title4Text.setTextSize(0, DisplayUtil.toPixels(activity, 12));

        // In edit mode, rows 3 and 4 are relabelled for the sale amounts.
        if (pageMode == FondationRealizedProfitCalculatorManager.modeEdit) {
            title3Text.setText("賣出單位");
            title4Text.setText("賣出淨值");
        }

        TextView title5Text = pageView.findViewById(ViewIds.row5_title_txt);
        title5Text.setTextSize(0, DisplayUtil.toPixels(activity, 12));
        TextView title6Text = pageView.findViewById(ViewIds.row6_title_txt);
        title6Text.setTextSize(0, DisplayUtil.toPixels(activity, 12));

        companyText = pageView.findViewById(ViewIds.row1_company_txt);
        companyText.setTextSize(0, DisplayUtil.toPixels(activity, 12));
        fundText = pageView.findViewById(ViewIds.row2_fondation_txt);
        fundText.setTextSize(0, DisplayUtil.toPixels(activity, 12));
        moneyTypeText = pageView.findViewById(ViewIds.row4_money_type_txt);
        moneyTypeText.setTextSize(0, DisplayUtil.toPixels(activity, 12));
        if (pageMode == FondationRealizedProfitCalculatorManager.modeAdd)
            moneyTypeText.setText("");

        unitEdit = pageView.findViewById(ViewIds.row3_edittext);
        unitEdit.setTextSize(0, DisplayUtil.toPixels(activity, 12));
        netValueEdit = pageView.findViewById(ViewIds.row4_edittext);
        netValueEdit.setTextSize(0, DisplayUtil.toPixels(activity, 12));
        feeEdit = pageView.findViewById(ViewIds.row6_edittext);
        feeEdit.setTextSize(0, DisplayUtil.toPixels(activity, 12));

        // Add mode starts by fetching the current tab's companies; other modes fill the form from
        // initialData instead.
        if (pageMode == FondationRealizedProfitCalculatorManager.modeAdd)
            loadCompanies(tabIndex + 1);
        else
            fillForm();

        return pageView;
    }

    @Override
    public void onDestroyView() {
        // Removes the "braum" connection when a socket exists, which is what the deferred check in
        // onCreateView relies on for the page being left. It also queues -1, whose handling
        // discards messages still pending behind it.
        super.onDestroyView();
        NetworkManager nm = NetworkManager.getInstance();

        if (nm.hasSocket("braum"))
            nm.removeServer("braum");

        if (handler != null)
            handler.sendEmptyMessage(-1);
    }

    /**
     * Builds a full-width, focusable popup with a title, a cancel button and one row per choice. A
     * row tap dismisses the popup before passing the row position to listener. The popup is shown
     * in two passes, measured first and then placed.
     */
    final void showPopupList(String title, final String[] choices, final OnItemPickListener listener) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        final View v = inflater.inflate(LayoutRes.fondation_popup_layout, null);
        popupWindow = new PopupWindow(v);

        TextView titleTxt = v.findViewById(ViewIds.title);
        titleTxt.setPadding(0, (int) DisplayUtil.toPixelsFloat(activity, 3), 0, (int) DisplayUtil.toPixelsFloat(activity, 3));
        titleTxt.setTextSize(0, (int) DisplayUtil.toPixelsFloat(activity, textSize));
        titleTxt.setText(title);
        Button btn = v.findViewById(ViewIds.cancel_btn);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) btn.getLayoutParams();
        params.height = (int) DisplayUtil.toPixelsFloat(activity, 26);
        params.topMargin = (int) DisplayUtil.toPixelsFloat(activity, 6);
        params.bottomMargin = (int) DisplayUtil.toPixelsFloat(activity, 6);
        btn.setTextSize(0, (int) DisplayUtil.toPixelsFloat(activity, textSize));
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        ListView listview = v.findViewById(ViewIds.popup_listview);
        // More than six rows cap the list at 29% of the screen height, e.g. 580 px on a 2000 px
        // screen; shorter lists wrap their content.
        if (choices.length > 6)
            listview.getLayoutParams().height = (int) (DisplayUtil.getScreenHeight(activity) * 0.29);
        listview.setAdapter(new PopupListAdapter(activity, choices));
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popupWindow.dismiss();
                listener.onItemSelected(position);
            }
        });

        // This also runs when the measuring pass dismisses itself, before the recursive call
        // assigns a new popupWindow, so the nulling does not affect the placed popup.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popupWindow = null;
                actionBarView.setAlpha(1f);
                pageView.setAlpha(1f);
            }
        });

        // -1 is ViewGroup.LayoutParams.MATCH_PARENT.
        popupWindow.setWidth(-1);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);

        final int[] location = new int[2];
        pageView.getLocationInWindow(location);
        // y is the page's bottom edge in window coordinates, e.g. a top of 200 plus a height of
        // 1600 gives 1800.
        final int y = location[1] + pageView.getHeight();

        // The first showing only measures the popup; it is then reopened shifted up by its height
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (popupHeight == 0) {
                    // In the measuring pass the popup opens with its top at y; its layout callback
                    // records the height, dismisses it, and calls this method again with the same
                    // arguments.
                    popupWindow.showAtLocation(pageView, Gravity.TOP, 0, y);

                    v.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                        @Override
                        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                            popupHeight = v.getHeight();

                            popupWindow.dismiss();
                            showPopupList(title, choices, listener);
                        }
                    });
                } else {
                    // In the placing pass, shifting up by the measured height puts the popup's
                    // bottom on the page's bottom, e.g. 1800 - 500 = 1300. popupHeight is reset so
                    // the next call measures again, and the page and action bar stay dimmed until
                    // dismissal.
                    popupWindow.showAtLocation(pageView, Gravity.TOP, 0, y - popupHeight);
                    popupHeight = 0;
                    actionBarView.setAlpha(0.15f);
                    pageView.setAlpha(0.15f);
                }
            }
        });
    }

    /**
     * Called from the fund row and from queryListener. If no company is picked, it shows a
     * one-button notice instead of the list.
     */
    private void showFundPicker() {
        if (!companySelected) {
            final FondationListHelper.FondationDialog dialog = new FondationListHelper.FondationDialog(activity);
            dialog.setCanceledOnTouchOutside(false);
            Window window = dialog.getWindow();
            dialog.hideButton(2);
            dialog.setButtonText(1, "確定");
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.gravity = Gravity.TOP;
            // The notice's top is placed at the bottom edge of the unit field's parent, so it sits
            // just under that row.
            layoutParams.y = ((View) unitEdit.getParent()).getBottom();
            dialog.setMessage("請選擇[基金公司]!!");
            dialog.setLeftClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();

            return;
        }

        final String[] choices;

        // With no funds the picker shows a single blank row. Selecting it does nothing.
        if (funds == null || funds.size() == 0) {
            choices = new String[1];
            choices[0] = "";
        } else {
            choices = new String[funds.size()];
            int index = 0;

            for (String[] fund : funds) {
                choices[index] = fund[1];
                index++;
            }
        }

        showPopupList("請選擇基金商品", choices, new OnItemPickListener() {
            @Override
            public void onItemSelected(int which) {
                // The blank placeholder row is ignored.
                if (funds == null || funds.size() == 0)
                    return;

                fundSelected = true;
                selectedIndexes[1] = which;
                String[] fund = funds.get(which);
                fundText.setText(fund[1]);
                // The fund's c1 value fills the currency row.
                moneyTypeText.setText(fund[2]);
            }
        });
    }

    /**
     * Add mode returns the form to an empty, unpicked state; other modes write back the
     * initialData values. In edit mode the fee is left empty, matching the "" stored in onCreate.
     */
    private void fillForm() {
        if (pageMode == FondationRealizedProfitCalculatorManager.modeAdd) {
            fundSelected = false;
            companySelected = false;
            companyText.setText("選擇基金公司");
            fundText.setText("選擇基金名稱");
            unitEdit.setText("");
            unitEdit.setHint("輸入買入單位數");
            netValueEdit.setText("");
            netValueEdit.setHint("輸入買入淨值");
            feeEdit.setText("");
            feeEdit.setHint("輸入手續費");
            moneyTypeText.setText("");
            // Funds belong to the previous company; they are fetched again after the next company
            // pick.
            funds.clear();

            for (int i = 0; selectedIndexes.length > i; i++)
                selectedIndexes[i] = -1;
        } else {
            companyText.setText(initialData.get("CompanyName"));
            fundText.setText(initialData.get("FundName"));
            unitEdit.setText(initialData.get("BuyUnit"));
            netValueEdit.setText(initialData.get("BuyPrice"));
            moneyTypeText.setText(initialData.get("Currency"));
            if (pageMode == FondationRealizedProfitCalculatorManager.modeEdit)
                feeEdit.setText("");
            else
                feeEdit.setText(initialData.get("BuyFee"));
        }
    }

    /**
     * The left button leaves through backToMenu and the right one only closes the dialog; tapping
     * outside does nothing. The dialog sits an eighth of the screen height from the top.
     */
    private void confirmDiscard() {
        final FondationListHelper.FondationDialog dialog = new FondationListHelper.FondationDialog(activity);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.TOP;
        lp.y = (int) (DisplayUtil.getScreenHeight(activity) / 8f);
        dialog.setMessage("資料有異動,確定不儲存離開?");
        dialog.setButtonColor(1, Color.parseColor("#1C94C4"));
        dialog.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                backToMenu();
            }
        });
        dialog.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Single-button dialog placed a quarter of the screen height from the top; the right button is
     * hidden and the left one just closes it.
     */
    private void showErrorDialog(String message) {
        final FondationListHelper.FondationDialog dialog = new FondationListHelper.FondationDialog(activity);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        dialog.hideButton(2);
        dialog.setButtonText(1, "確定");
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.TOP;
        lp.y = (int) (DisplayUtil.getScreenHeight(activity) / 4f);
        dialog.setMessage(message);
        dialog.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Requests type 1 items for ctype 1 (buy tab) or 2 (sell tab) with the BankID read from app
     * resources. The loading indicator is shown until a response or a timeout arrives.
     */
    private void loadCompanies(final int ctype) {
        HashMap<String, String> sendMap = new HashMap<>();
        sendMap.put("type", "1");
        sendMap.put("ctype", String.valueOf(ctype));
        sendMap.put("pagecnts", "0");
        String bankID = activity.getString(ResourceIds.app_pid);
        sendMap.put("BankID", bankID);
        functionHost.showLoading();
        DebugLog.log("FondationRealizedProfitCalculator type = " + 1 + ", ctype = " + String.valueOf(ctype) + ", pagecnts = " + 0 + ", BankID = " + bankID);
        FondationQuery.sendQuery("AFQuery", sendMap, functionHost, activity, paused, layoutProperties, new FondationQuery.ResponseListener() {
            @Override
            public void onResult(ListHolder holder) {
                // A response without a name is retried through the handler with the same ctype.
                // The progress dismissal below still runs, and the retry shows loading again.
                if (holder.name == null) {
                    Message message = new Message();
                    message.what = 0;
                    message.arg1 = ctype;
                    handler.sendMessage(message);
                } else {
                    ArrayList<String[]> targetArray = null;

                    // Only ctype 1 or 2 selects a list. Clearing it first means a repeated load
                    // replaces rows instead of adding duplicates.
                    if (ctype == 1)
                        targetArray = buyCompanies;
                    else if (ctype == 2)
                        targetArray = sellCompanies;

                    targetArray.clear();

                    JsonObject json = JsonParser.parseString(holder.name).getAsJsonObject();
                    JsonObject rootObject = json.getAsJsonObject("root");
                    JsonArray array = rootObject.getAsJsonArray("item");

                    for (int i = 0; array.size() > i; i++) {
                        JsonObject obj = array.get(i).getAsJsonObject();
                        String[] company = new String[2];
                        // A missing or blank id or n becomes "--".
                        company[0] = (obj.get("id") != null && !obj.get("id").getAsString().trim().equals("")) ? obj.get("id").getAsString() : "--";

                        // Positions get a 1-based, zero-padded prefix: index 0 gives "01 ", index
                        // 8 gives "09 ", and index 9 gives "10 ". From index 99 on the prefix has
                        // three digits.
                        if (i < 9)
                            company[1] = "0" + String.valueOf(i + 1) + " ";
                        else
                            company[1] = String.valueOf(i + 1) + " ";

                        company[1] += (obj.get("n") != null && !obj.get("n").getAsString().trim().equals("")) ? obj.get("n").getAsString() : "--";
                        targetArray.add(company);
                    }
                }

                functionHost.dismissProgress();
            }
        }, new FondationQuery.TimeoutListener() {
            @Override
            public void onTimeout() {
                functionHost.dismissProgress();
            }
        });
    }

    /**
     * Requests type 3 items for company comId and ctype, and replaces funds with {id, n, c1} rows,
     * using "--" for missing or blank values. Success is reported to listener; a nameless response
     * is retried through the handler, and a timeout reports failure. The caller's loading
     * indicator is closed by listener.
     */
    private void loadFunds(final String comId, final int ctype, final OnResultListener listener) {
        HashMap<String, String> sendMap = new HashMap<>();
        sendMap.put("type", "3");
        sendMap.put("cid", comId);
        sendMap.put("ctype", String.valueOf(ctype));
        sendMap.put("pagecnts", "0");
        String bankID = activity.getString(ResourceIds.app_pid);
        sendMap.put("BankID", bankID);
        DebugLog.log("FondationRealizedProfitCalculator type = " + 3 + ", cid = " + comId + ", ctype = " + ctype + ", pagecnts = " + 0 + ", BankID = " + bankID);
        FondationQuery.sendQuery("AFQuery", sendMap, functionHost, activity, paused, layoutProperties, new FondationQuery.ResponseListener() {
            @Override
            public void onResult(ListHolder holder) {
                if (holder.name == null) {
                    Message message = new Message();
                    message.what = 1;
                    message.arg1 = ctype;
                    message.obj = comId;
                    handler.sendMessage(message);
                } else {
                    funds.clear();

                    JsonObject json = JsonParser.parseString(holder.name).getAsJsonObject();
                    JsonObject rootObject = json.getAsJsonObject("root");
                    JsonArray array = rootObject.getAsJsonArray("item");

                    for (int i = 0; array.size() > i; i++) {
                        JsonObject obj = array.get(i).getAsJsonObject();
                        String[] fund = new String[3];
                        fund[0] = (obj.get("id") != null && !obj.get("id").getAsString().trim().equals("")) ? obj.get("id").getAsString() : "--";
                        fund[1] = (obj.get("n") != null && !obj.get("n").getAsString().trim().equals("")) ? obj.get("n").getAsString() : "--";
                        fund[2] = (obj.get("c1") != null && !obj.get("c1").getAsString().trim().equals("")) ? obj.get("c1").getAsString() : "--";
                        funds.add(fund);
                    }

                    listener.onResult(true);
                }
            }
        }, new FondationQuery.TimeoutListener() {
            @Override
            public void onTimeout() {
                listener.onResult(false);
            }
        });
    }

    /**
     * Sends only while "braum" is connected; otherwise it returns without a request or a message.
     * It relies on both selectedIndexes being set, which the submit checks ensure in add mode.
     */
    private void submitNewBuy(int indexOfTab, String unit, String price, String fee) {
        NetworkManager nm = NetworkManager.getInstance();

        if (nm.isConnected("braum")) {
            // choices is the same array as selectedIndexes, not a copy.
            int[] choices = selectedIndexes;
            String[] fund = funds.get(choices[1]);
            String[] company;

            if (indexOfTab == 0)
                company = buyCompanies.get(choices[0]);
            else
                company = sellCompanies.get(choices[0]);

            JSONObject param = new JSONObject();
            String fundName, fundID, companyName, companyID, currency;
            fundName = fund[1];
            fundID = fund[0];
            companyName = company[1];
            // Strips the position prefix the same way the company label does.
            companyName = companyName.substring(companyName.indexOf(" ") + 1, companyName.length());
            companyID = company[0];
            currency = fund[2];

            try {
                param.put("fundName", fundName);
                param.put("fundID", fundID);
                param.put("companyName", companyName);
                param.put("companyID", companyID);
                param.put("currency", currency);
                param.put("buyUnit", unit);
                param.put("buyPrice", price);
                param.put("buyFee", fee);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // 156, 158 and 160 are the request numbers given to TelegramLoginSender for the new
            // buy, the buy edit and the sale.
            postRequest(156, param);
        }
    }

    /**
     * Sends the record's Idx with the three formatted buy values, under the same connection
     * condition as submitNewBuy.
     */
    private void submitBuyEdit(String unit, String price, String fee) {
        NetworkManager nm = NetworkManager.getInstance();

        if (nm.isConnected("braum")) {
            JSONObject param = new JSONObject();

            try {
                param.put("idx", initialData.get("Idx"));
                param.put("buyUnit", unit);
                param.put("buyPrice", price);
                param.put("buyFee", fee);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            postRequest(158, param);
        }
    }

    /**
     * Same shape as submitBuyEdit but with sell keys; used in edit mode.
     */
    private void submitSell(String unit, String price, String fee) {
        NetworkManager nm = NetworkManager.getInstance();

        if (nm.isConnected("braum")) {
            JSONObject param = new JSONObject();

            try {
                param.put("idx", initialData.get("Idx"));
                param.put("sellUnit", unit);
                param.put("sellPrice", price);
                param.put("sellFee", fee);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            postRequest(160, param);
        }
    }

    /**
     * Any reply, whatever its code, leads back to the menu, while a disconnect keeps the page and
     * shows a toast. The reply content is parsed as a JSON object.
     */
    private void postRequest(int mpi, JSONObject param) {
        TelegramLoginSender.sendWithMemberId(mpi, param, new Listener() {
            @Override
            public void onMessage(TelegramResponse response) {
                JsonObject json = JsonParser.parseString(response.content).getAsJsonObject();

                if (json.get("code") != null)
                    json.get("code").getAsString();

                if (json.get("message") != null)
                    json.get("message").getAsString();

                backToMenu();
            }

            @Override
            public void onDisconnect() {
                ToastUtil.show(activity, "無法連接伺服器");
            }
        });
    }

    /**
     * An empty back stack, or a configBundle that marks this as the first view, sends a "Menu"
     * event with Back=false. Otherwise the previous back stack entry is restored.
     */
    private void backToMenu() {
        int backStackCount = getParentFragmentManager().getBackStackEntryCount();

        if (backStackCount == 0) {
            Bundle result = new Bundle();
            result.putBoolean("Back", false);
            sendEventManagerEvent("Menu", result);
        } else {
            boolean firstView = configBundle.getBoolean("firstView", false);

            if (firstView) {
                Bundle result = new Bundle();
                result.putBoolean("Back", false);
                sendEventManagerEvent("Menu", result);
            } else
                getParentFragmentManager().popBackStack();
        }
    }

    /**
     * Receives the tapped row position in the popup list.
     */
    interface OnItemPickListener {
        void onItemSelected(int which);
    }

    /**
     * Reports whether a fund query returned data (true) or timed out (false).
     */
    interface OnResultListener {
        void onResult(boolean success);
    }

    /**
     * A new row view is inflated for every position. getItem and getItemId carry no data because
     * the click handler uses only the row position.
     */
    private class PopupListAdapter extends BaseAdapter {
        Context context;
        String[] items;

        public PopupListAdapter(Context context, String[] items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = LayoutInflater.from(requireContext()).inflate(LayoutRes.fondation_popup_listview_item, parent, false);
            TextView itemTxt = v.findViewById(ViewIds.popup_listview_txt);
            itemTxt.setTextSize(0, (int) DisplayUtil.toPixelsFloat(activity, textSize));
            itemTxt.setText(items[position]);

            return v;
        }
    }
}
