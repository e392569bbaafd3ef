/*
 * Drives a futures order screen: the user picks a product, then a single contract month or a
 * near/far spread pair, sets price, quantity, position and validity, and submits a signed order
 * telegram. Choosing a product posts message 0 to the handler, which queries the month list. That
 * reply fills singleMonths and spreadMonths, and applyMonthIndex fills firstLeg and secondLeg
 * before message 1 queries the quote for the code built by buildItemCode. The GETSTK reply in
 * onMessage stores currentItem and posts message 3 to fill the form and message 8 to subscribe to
 * pushes, plus 4, 5 or 6 for the settings files. Submitting runs onConfirmClick, message 9,
 * submitOrder, the confirmation and password dialogs, onTradeReady, sendQuoteRequests and
 * sendOrderRequest, and the W1011 reply resets the form or the confirm button.
 */
package com.drateto.trade.order;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountFilterHelper;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.OrderParams;
import com.drateto.securities.object.OrderRequestBuilder;
import com.drateto.securities.object.Properties;
import com.drateto.securities.object.StrategyInfo;
import com.drateto.securities.object.TickType;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.TradeRequestBuilder;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.phone.login.LoginController;
import com.drateto.securities.phone.login.TPLoginInfo;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.utility.TickInfoUtil;
import com.drateto.securities.widget.textview.AutoResizeTextView;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.account.TPLibAdapter;
import com.drateto.trade.account.TelegramFactory;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.trade.widget.BestFive;
import com.drateto.trade.widget.PriceDetailView;
import com.drateto.trade.widget.PriceSeekBar;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.DeviceConfig;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.AppConfigHelper;
import app.util.PhoneDialer;
import com.drateto.variable.utility.DisplayUtil;
import app.stock.util.NumberUtil;
import com.drateto.variable.utility.StockItemHelper;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.BestFiveOrderView;
import com.drateto.widget.CustomDialog;

import app.dialog.DialogHelper;
import app.net.Listener;
import app.net.NetworkManager;
import app.net.Record;
import app.net.TelegramResponse;
import app.settings.ColorRes;
import app.ca.res.DimenIds;
import app.settings.LayoutIds;
import app.ca.res.StringIds;
import com.drateto.function.ViewIds;
import app.prefs2.FileStorage;
import app.trade.StrategyPanel;
import app.telegram.QueryBuilder;
import app.util.Base64Codec;
import app.util.CertHelper;
import app.util.CertSignFacade;
import app.util.DebugLog;
import app.util.PrefStore;
import app.util.CertificateUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Implements Listener so that replies to the quote, file-download and order queries sent with this
 * page as listener arrive in onMessage and onDisconnect. The month-list query passes its own
 * anonymous listener instead, so its reply never reaches onMessage.
 */
public class FutureOrderPage extends TradeOrderBase implements Listener {

    // ===================== 月份 / 選擇 =====================

    protected class MonthItem {
        /**
         * One row of the month-list reply. code has itemCode removed, so a single month holds one
         * code and a spread holds "near/far". displayName and secondName come from
         * tradeUtility.formatName, and deal against yClose sets the color of the row's deal text
         * in the dialog.
         */
        public String code = "";
        public String displayName = "";
        public String secondName = "";
        public String deal = "";
        public String yClose = "";
    }

    /**
     * A chosen leg: its index in the month list, the month code used to build the quote code, the
     * label shown in the month text, and side "B" or "S", which stays empty until a side is
     * chosen.
     */
    protected class SelectedMonth {
        int index = 0;
        public String code = "";
        public String name = "";
        public String side = "";
    }

    /**
     * View holder for one row of the month dialog. buyButton and sellButton belong to the first
     * leg; buyButton2 and sellButton2 are looked up only when the spread layout is inflated.
     */
    class MonthRowHolder {
        private TextView dateText;
        private TextView dealText;
        private Button buyButton;
        private Button sellButton;
        private Button buyButton2;
        private Button sellButton2;
    }

    // ===================== 控制狀態 =====================

    private StrategyPanel orderTypeHelper;

    /**
     * Option lists for the price-type dialog, built in onCreate. The position picked in that
     * dialog goes straight to applyPriceType and applyValidityMode, so every list must keep limit
     * at 0, market at 1 and range market at 2.
     */
    private String[] limitAndMarketPriceTypes;
    private String[] limitOnlyPriceTypes;
    private String[] allPriceTypes;

    /**
     * Futures product picker. A pick is passed to applyProduct as a code, and its "ETF" code list
     * decides the isEtf flag that setupPriceBar hands to the price bar.
     */
    private ViewPagerPopWindow symbolPopup;

    private TextView itemIdText;         // 商品
    /**
     * Besides its label, monthText carries firstLeg.code as its tag, and monthText2 carries
     * secondLeg.code. syncMonthSelection reads both tags back, so a tag must be set whenever a
     * label is shown.
     */
    private TextView monthText;          // 兼容單月 / 第一腳
    private TextView monthText2;         // 組合第二腳

    private RadioGroup buySellGroup;     // 單月
    private RadioGroup buySellGroup2;    // 組合
    private RadioGroup orderTypeGroup;   // 倉別
    private RadioGroup validityGroup;    // 委託條件：ROD/IOC/FOK
    /**
     * Disabled in onCreateView; message 3 enables it on its non-reload path, once the first quote
     * has filled the form.
     */
    RadioGroup modeGroup;                // 單式 / 複式
    private Button setPriceButton;       // 價格設定：限價 / 市價 / 範圍市價

    /**
     * Replaced by applyMonthIndex and written directly by the month dialog's buttons.
     * resetOrderForm sets firstLeg to null unless brokerId is "TCB". Message 8 returns early while
     * firstLeg is null, or while secondLeg is null in spread mode; buildItemCode reads
     * firstLeg.code.
     */
    private SelectedMonth firstLeg;      // 近月
    private SelectedMonth secondLeg;     // spread遠月

    /**
     * Set only by applyPriceType. onConfirmClick checks the number format only when it is 0, and
     * applyPriceType disables the price seek bar for any other value.
     */
    int priceMode = -1;                  // -1: 未初始化, 0: 限價, 1: 市價, 2: 範圍市價
    /**
     * Set by applyPriceSettings from the second comma field of the item's popup setting. The
     * price-type dialog reads it only when tpParameters.isNPRICEFLAG() is false.
     */
    private String priceFlag = "N";      // Y 時只提供限價

    /* 月份設定 */
    private String[] monthNames;
    /**
     * Parallel arrays of the product names and codes shown in itemIdText, built by loadMonthNames.
     * The same index picks a product's name and code, so both must have the same length.
     */
    private String[] monthCodes;
    /**
     * Both lists are rebuilt from each month-list reply: singleMonths holds codes without "/" and
     * spreadMonths holds near/far pairs. singleMonths stays null until the first reply, and while
     * it is null both the month click and the mode switch do nothing.
     */
    private ArrayList<MonthItem> singleMonths;
    private ArrayList<MonthItem> spreadMonths;
    /**
     * Month label kept across recreation. The month-list reply uses it to reselect a single month
     * when restoringState is set, then clears it so it applies only once.
     */
    private String savedMonthText;

    /* 委託型態 */
    private RadioButton[] orderTypeButtons = new RadioButton[4];

    /* 其他狀態 */
    int accountLevel = 0;
    /**
     * Product code from monthCodes. It is the prefix of every quote code in buildItemCode, it is
     * stripped from the reply codes in requestMonthList, and it is the key into popupSettings.
     */
    private String itemCode = "";
    private String itemName = "";
    /**
     * Row positions in singleMonths used by isOverLimit. firstMonthIndex is set by the
     * single-month list and by syncMonthSelection; secondMonthIndex is set only by
     * syncMonthSelection.
     */
    private int firstMonthIndex = 0;
    private int secondMonthIndex = 0;
    /**
     * Index into monthNames and monthCodes. It is saved in the instance state and reused by
     * onOrderUpdate when a code has already been quoted.
     */
    private int selectedProductIndex = 0;
    /**
     * Set once onBestFiveUpdated has applied a set of incoming order data.
     */
    protected boolean dataLoaded = false;
    /**
     * applyMonthIndex fills the legs only while this is true; both branches of the mode switch set
     * it.
     */
    private boolean monthReady = true;
    /**
     * Lock flags for the spread dialog: sellLegLocked belongs to the first-leg columns,
     * buyLegLocked to the second-leg columns. resetButtons clears both, each sync method sets its
     * own flag after a pick, and the dialog's confirm does nothing until both are set.
     */
    private boolean sellLegLocked = true;
    private boolean buyLegLocked = true;
    /**
     * Re-entry guards for the two buy/sell listeners. While one listener flips the other leg's
     * radio it clears the other listener's flag, so the callback this triggers only recolors and
     * does not flip the first leg back.
     */
    private boolean buySideLinked = true;
    private boolean sellSideLinked = true;

    /**
     * Restored from the saved instance state. When a reload happens during a restore, message 3
     * writes savedOrderPrice back into the price field and passes savedPriceType to
     * applyValidityMode.
     */
    private String savedOrderPrice = "";
    private int savedPriceType = -1;
    /**
     * restoringState is set after onActivityCreated restores a bundle and cleared by message 3 on
     * the reload path. reloadPending is set by onOrderUpdate when it re-queries the quote, and
     * makes message 3 refresh only the quote views instead of refilling the form.
     */
    private boolean restoringState = false;
    private boolean reloadPending = false;

    /**
     * Set once updateCurrencyLabel shows a currency. buildTradeInfo then copies the code from
     * tv_curr's tag, and the confirmation text adds currentItem's currency name after the price.
     */
    private boolean currencyShown = false;

    protected PriceDetailView priceDetailView = null;

    // 冷門商品設定
    private LinkedHashMap<String, String> popupSettings = new LinkedHashMap<String, String>();
    /**
     * settingLines holds the lines of the file fetched by requestFutureList; lookupSettingValue
     * reads them as "key=value". They stay null until a GETFILE reply arrives outside the popup
     * path.
     */
    private String[] settingLines = null;
    private String[] popupLines = null;
    /**
     * Set just before the popup file is requested, so that onMessage parses the next GETFILE reply
     * into popupSettings as code mapped to "limit,flag" and stores the lines in popupLines, which
     * stops further requests.
     */
    private boolean awaitingPopup = false;
    /**
     * Guards submitOrder against a second entry. It is cleared on entry and set again on every
     * early return and by the OK, cancel and back handlers of the dialogs that follow.
     */
    private boolean submitIdle = true;

    /**
     * Raw quote items of the latest month list, in reply order and without "*" codes. onCreateView
     * uses the deal of the first item as the starting price when the list already exists.
     */
    private ArrayList<STKItem> stockItems;

    // ===================== 行情刷新 / Handler =====================

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        // Replies from network callbacks are turned into message codes here, so the screen updates
        // run on the thread the handler was created on. The codes act as the page's state machine,
        // and the order in which they are posted matters.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            int what = msg.what;
            // 0: query the month list for the product whose code sits in itemIdText's tag.
            if (what == 0) {
                requestMonthList();
            } else if (what == 1) {
                requestItemPrice(buildItemCode());
            } else if (what == 2) {
                refreshBestFive();
                priceDetailView.onPriceSelected(currentItem, null);
            } else if (what == 3) {
                // 3: the first quote for a code has arrived. On a reload started by onOrderUpdate
                // only the quote views refresh, and during a restore the saved price, validity and
                // seek-bar position are put back. Otherwise pending order data is applied, the
                // price fields are filled from currentItem, and the mode switch is enabled.
                if (reloadPending) {
                    refreshBestFive();
                    if (restoringState) {
                        quantityInput.setText(savedOrderPrice);
                        applyValidityMode(savedPriceType);
                        if (priceSeekBar != null) priceSeekBar.updateProgressForPrice(savedOrderPrice);
                    }
                    reloadPending = false;
                    restoringState = false;
                } else {
                    // showHint means incoming order data is pending; restoreSavedOrder applies its
                    // side, quantity and spread mode and then drops it.
                    if (showHint) restoreSavedOrder();
                    fillPriceFields();
                    ((RadioGroup) rootView.findViewById(ViewIds.SRG_MODE)).setEnabled(true);
                }
                // An error text carried in the quote is shown only after the form has been
                // updated.
                if (currentItem != null && !TextUtils.isEmpty(currentItem.error))
                    postErrorDialog(currentItem.error);

                priceDetailView.onPriceSelected(currentItem, null);
                dismissProgress();
            }
            else if (what == 4) {
                // 4: fetch the settings file once; settingLines stays null until its reply
                // arrives.
                if (settingLines == null) {
                    requestFutureList();
                }
            }
            else if (what == 5) {
                // 5: awaitingPopup has to be set before the request so that onMessage routes the
                // GETFILE reply into popupSettings instead of settingLines.
                if (popupLines == null) {
                    awaitingPopup = true;
                    requestPopupList();
                }
            }
            else if (what == 6) {
                // 6: popup settings are already loaded; apply the limit-only rule to the current
                // item.
                applyPriceSettings();
            }
            else if (what == 7) {
                // 7: posted after an order result when isOrderDisabled is true. The product text
                // is cleared unless brokerId is "TCB", and then the form and the confirm button
                // are reset.
                if (!brokerId.equals("TCB")) itemIdText.setText("");
                resetOrderForm();
                resetConfirmButton();
            } else if (what == 8) {
                // 8: posted one second after a quote. It is skipped when the legs were cleared in
                // the meantime; otherwise it subscribes to pushes for the same code the quote
                // used.
                if (firstLeg == null) return;
                if (isFutures && secondLeg == null) return;

                sendPushRequest(buildItemCode());
                priceDetailView.onPriceSelected(currentItem, null);
            } else if (what == 9) {
                // 9: submit the order; onConfirmClick posts it, directly or after its extra query.
                submitOrder();
            } else if (what == 10) {
                // 10: clear the best-five and detail views before a new quote query.
                resetQuoteViews();
            }
        }
    };

    /**
     * Copies firstLeg, and in spread mode secondLeg, into the month labels, tags and buy/sell
     * radios, resets the price button to limit and re-enables price entry. It expects both legs to
     * exist in spread mode. The second leg is applied last, so in spread mode the background ends
     * up following its side.
     */
    private Runnable refreshUIWithLegs = new Runnable() {
        @Override
        public void run() {
            setPriceButton.setText("限價");
            quantityInput.setEnabled(true);
            priceSeekBar.setEnabled(true);

            // Near month
            monthText.setText(firstLeg.name);
            monthText.setTag(firstLeg.code);
            // A side of "" matches neither branch and leaves the radios and the background as they
            // are.
            if (firstLeg.side.equals("B")) {
                ((RadioButton) rootView.findViewById(ViewIds.f_rb_buy)).setChecked(true);
                rootView.setBackgroundColor(getResources().getColor(backgroundBuy));
                priceSeekBar.applyBackground(1, backgroundBuy);
            } else if (firstLeg.side.equals("S")) {
                ((RadioButton) rootView.findViewById(ViewIds.f_rb_sell)).setChecked(true);
                rootView.setBackgroundColor(getResources().getColor(backgroundSell));
                priceSeekBar.applyBackground(2, backgroundSell);
            }

            // Far month (spread)
            if (isFutures) {
                monthText2.setText(secondLeg.name);
                monthText2.setTag(secondLeg.code);
                if (secondLeg.side.equals("B")) {
                    ((RadioButton) rootView.findViewById(ViewIds.f_rb_buy2)).setChecked(true);
                    rootView.setBackgroundColor(getResources().getColor(backgroundBuy));
                    priceSeekBar.applyBackground(1, backgroundBuy);
                } else if (secondLeg.side.equals("S")) {
                    ((RadioButton) rootView.findViewById(ViewIds.f_rb_sell2)).setChecked(true);
                    rootView.setBackgroundColor(getResources().getColor(backgroundSell));
                    priceSeekBar.applyBackground(2, backgroundSell);
                }
            }
        }
    };

    // ===================== 事件監聽器 =====================

    // 限價加一檔
    private View.OnClickListener limitUpAdjustListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // An empty price field is left alone. A market label is first replaced by the last
            // deal so that adjustPrice has a number to step from.
            if (quantityInput.getText().toString().equals("")) return;
            if (quantityInput.getText().toString().contains("市價")) {
                if (currentItem != null) {
                    quantityInput.setText(currentItem.deal);
                }
            }
            // tickMode 1 asks adjustPrice for the next price up; adjustPrice sets it back to 0
            // whenever it finds a price ladder.
            tickMode = 1;
            quantityInput.setText(adjustPrice(quantityInput.getText().toString()));
            quantityInput.setTextColor(Color.WHITE);
            onInputChanged();
        }
    };

    // 限價改漲停
    private View.OnClickListener limitUpPriceListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Writes the limit-up label instead of a number; validateForm and buildTradeInfo
            // replace that label with currentItem.upPrice.
            setLimitUpPrice();
            priceSeekBar.animateToMax();
        }
    };

    // 限價改跌停
    private View.OnClickListener limitDownPriceListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Writes the limit-down label; validateForm and buildTradeInfo replace it with
            // currentItem.downPrice.
            setLimitDownPrice();
            priceSeekBar.animateToMin();
        }
    };

    // 限價降一檔
    private View.OnClickListener limitDownAdjustListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (quantityInput.getText().toString().equals("")) return;
            if (quantityInput.getText().toString().contains("市價")) {
                if (currentItem != null) {
                    quantityInput.setText(currentItem.deal);
                }
            }

            // tickMode 2 asks adjustPrice for the next price down.
            tickMode = 2;
            quantityInput.setText(adjustPrice(quantityInput.getText().toString()));
            quantityInput.setTextColor(Color.WHITE);
            onInputChanged();
        }
    };

    /**
     * While the user drags, the seek bar writes its price into the price field. On release the
     * progress is set again from the text, so the bar and the field end up showing the same price.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                priceSeekBar.updatePriceFromProgress(quantityInput);
                onInputChanged();
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) { }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            priceSeekBar.updateProgressForPrice(quantityInput.getText().toString());
            onInputChanged();
        }
    };

    // 選商品
    private View.OnClickListener symbolClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the product picker anchored to the product text; its pick arrives through the
            // listener set in onCreate.
            symbolPopup.showAt(v);
        }
    };

    // 選月份
    @SuppressWarnings("deprecation")
    @SuppressLint("InflateParams")
    private View.OnClickListener monthClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The month dialog needs a quote, so it is refused until currentItem is set.
            if (currentItem == null) {
                postErrorDialog("請選擇商品");
                return;
            }

            // Without a loaded month list the click is ignored without a message. When a month is
            // already shown, syncMonthSelection first copies the screen back into firstLeg and
            // secondLeg before the dialog can change them.
            if (singleMonths == null) return;

            // 將目前 monthText 的選擇同步到 firstLeg / secondLeg
            if (!monthText.getText().toString().equals("")) syncMonthSelection();

            // Both dialogs list singleMonths. In spread mode each row has two button pairs, so
            // both legs of a spread are picked from the single months.
            ListView listView = (ListView) LayoutInflater.from(activity)
                    .inflate(LayoutIds.fo_future_date_listview, null);

            final MonthListAdapter adapter = new MonthListAdapter(activity, singleMonths);

            listView.setAdapter(adapter);

            // Spread dialog with confirm, reset and cancel buttons. The row buttons write the legs
            // as soon as they are clicked, so confirm only has to show the legs and request the
            // new quote.
            if (isFutures) {
                String title = itemName;
                String title_text1 = getResources().getString(StringIds.fo_itemlist_title_text1);
                String title_text2 = getResources().getString(StringIds.fo_itemlist_title_text2);

                alertDialog = DialogHelper.showCustomDialog(activity, title_text1, title, title_text2, listView,
                        "確認", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // spread: 必須兩腳都選完才能關閉
                                if (isFutures && (!sellLegLocked || !buyLegLocked)) return;

                                adapter.getSelectedMonth();
                                // Copies the legs to the screen and then posts message 1, whose
                                // quote code buildItemCode builds from the same legs.
                                fillSelectionViews();
                                handler.sendEmptyMessage(1);
                                dialog.dismiss();
                            }
                        }, "重設", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) { adapter.resetButtons(); }
                        }, "取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                alertDialog.cancel();
                            }
                        });
                // The dialog closes only through its own buttons, and only confirm checks that
                // both legs are picked.
                alertDialog.setCanceledOnTouchOutside(false);
            } else {
                // Single-month list: a pick writes firstLeg and firstMonthIndex directly and
                // requests the quote at once.
                String[] month = new String[singleMonths.size()];
                for (int i = 0; i < singleMonths.size(); i++) month[i] = singleMonths.get(i).displayName;

                alertDialog = DialogHelper.showListDialog(activity, month, "請選擇", false,
                        new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                firstLeg.name = singleMonths.get(position).displayName;
                                firstLeg.code = singleMonths.get(position).code;
                                firstMonthIndex = position;
                                fillSelectionViews();
                                handler.sendEmptyMessage(1);

                                alertDialog.dismiss();
                            }
                        });
            }
            alertDialog.show();
        }
    };

    // 定單條件選擇
    private View.OnClickListener priceSettingClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // isNPRICEFLAG offers limit, market and range market; otherwise a priceFlag of "Y"
            // offers only limit, and anything else limit and market.
            String[] value = tpParameters.isNPRICEFLAG()
                    ? limitAndMarketPriceTypes
                    : (priceFlag.equals("Y") ? limitOnlyPriceTypes : allPriceTypes);

            alertDialog = DialogHelper.showListDialog(activity, value, ACCInfo.getMessage("MSG_FUNC"), false,
                    new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The same position sets both the price text and the validity radios,
                            // so picking a market type also forces IOC.
                            applyPriceType(position);
                            applyValidityMode(position);
                            alertDialog.dismiss();
                        }
                    });
            alertDialog.show();
        }
    };

    // 單式 / 複式切換
    private RadioGroup.OnCheckedChangeListener firstLegListener = new RadioGroup.OnCheckedChangeListener() {
        // The last accepted mode, used to undo a switch made before the month list has loaded.
        private int lastChecked = ViewIds.RB_SINGLE;

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // group.check calls this listener again with lastChecked; that call hits the same null
            // check, and checking the already checked button changes nothing further.
            if (singleMonths == null) {
                group.check(lastChecked);
                return;
            }

            // Single mode accepts unsigned decimals. Spread mode adds the signed flag so a
            // negative price can be typed.
            if (checkedId == ViewIds.RB_SINGLE) {
                monthReady = true;
                isFutures = false;
                quantityInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                lastChecked = ViewIds.RB_SINGLE;
                onModeChanged();
            } else if (checkedId == ViewIds.RB_MULT) {
                monthReady = true;
                isFutures = true;
                quantityInput.setInputType(InputType.TYPE_CLASS_NUMBER
                        | InputType.TYPE_NUMBER_FLAG_DECIMAL
                        | InputType.TYPE_NUMBER_FLAG_SIGNED);
                lastChecked = ViewIds.RB_MULT;
                onModeChanged();
            }

            // A mode switch drops the quote and the legs. If a product is shown, row 0 of the new
            // list (single or spread) is applied, which requests a new quote.
            resetOrderForm();
            updateMonthLayout();

            if (!itemIdText.getText().toString().equals("")) {
                applyMonthIndex(0);
            }
        }
    };

    // 買賣別 (第一腳)
    private RadioGroup.OnCheckedChangeListener buySellListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            ((RadioButton) rootView.findViewById(ViewIds.f_rb_buy)).setTextColor(0xFFA3AEB2);
            ((RadioButton) rootView.findViewById(ViewIds.f_rb_sell)).setTextColor(0xFFA3AEB2);

            // In spread mode with buySideLinked set, choosing a first-leg side forces the second
            // leg to the opposite side. sellSideLinked is cleared around that flip so
            // secondLegListener does not flip back. The background then shows the second leg's
            // side; outside spread mode it shows the first leg's.
            if (checkedId == ViewIds.f_rb_buy) {
                ((RadioButton) rootView.findViewById(ViewIds.f_rb_buy)).setChecked(true);
                ((RadioButton) rootView.findViewById(ViewIds.f_rb_buy)).setTextColor(Color.WHITE);

                if (isFutures && buySideLinked) {
                    if (((RadioButton) rootView.findViewById(ViewIds.f_rb_buy2)).isChecked()) {
                        sellSideLinked = false;
                        ((RadioButton) rootView.findViewById(ViewIds.f_rb_sell2)).setChecked(true);
                        ((RadioButton) rootView.findViewById(ViewIds.f_rb_buy2)).setChecked(false);
                        sellSideLinked = true;
                        rootView.setBackgroundColor(getResources().getColor(backgroundSell));
                        priceSeekBar.applyBackground(2, backgroundSell);
                    } else {
                        rootView.setBackgroundColor(getResources().getColor(backgroundSell));
                        priceSeekBar.applyBackground(2, backgroundSell);
                    }
                } else {
                    rootView.setBackgroundColor(getResources().getColor(backgroundBuy));
                    priceSeekBar.applyBackground(1, backgroundBuy);
                }
            } else if (checkedId == ViewIds.f_rb_sell) {
                ((RadioButton) rootView.findViewById(ViewIds.f_rb_sell)).setChecked(true);
                ((RadioButton) rootView.findViewById(ViewIds.f_rb_sell)).setTextColor(Color.WHITE);

                if (isFutures && buySideLinked) {
                    if (((RadioButton) rootView.findViewById(ViewIds.f_rb_sell2)).isChecked()) {
                        sellSideLinked = false;
                        ((RadioButton) rootView.findViewById(ViewIds.f_rb_sell2)).setChecked(false);
                        ((RadioButton) rootView.findViewById(ViewIds.f_rb_buy2)).setChecked(true);
                        sellSideLinked = true;
                        rootView.setBackgroundColor(getResources().getColor(backgroundBuy));
                        priceSeekBar.applyBackground(1, backgroundBuy);
                    } else {
                        rootView.setBackgroundColor(getResources().getColor(backgroundBuy));
                        priceSeekBar.applyBackground(1, backgroundBuy);
                    }
                } else {
                    rootView.setBackgroundColor(getResources().getColor(backgroundSell));
                    priceSeekBar.applyBackground(2, backgroundSell);
                }
            } else if (checkedId == -1) {
                ((RadioButton) rootView.findViewById(ViewIds.f_rb_buy)).setChecked(false);
                ((RadioButton) rootView.findViewById(ViewIds.f_rb_sell)).setChecked(false);
                // -1 comes from clearCheck; both radios are unchecked and the neutral background
                // is shown.
                rootView.setBackgroundColor(getResources().getColor(backgroundNone));
                priceSeekBar.applyBackground(0, backgroundNone);
            }
        }
    };

    // 第二腳 Buy/Sell 改變 (spread)
    private RadioGroup.OnCheckedChangeListener secondLegListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            ((RadioButton) rootView.findViewById(ViewIds.f_rb_buy2)).setTextColor(0xFFA3AEB2);
            ((RadioButton) rootView.findViewById(ViewIds.f_rb_sell2)).setTextColor(0xFFA3AEB2);

            // Mirror of the first-leg listener: in spread mode with sellSideLinked set, choosing a
            // second-leg side moves the first leg to the opposite side while buySideLinked is
            // cleared, and the background shows the second leg's side. Outside spread mode only
            // the text colors change.
            if (checkedId == ViewIds.f_rb_buy2) {
                ((RadioButton) rootView.findViewById(ViewIds.f_rb_buy2)).setChecked(true);
                ((RadioButton) rootView.findViewById(ViewIds.f_rb_buy2)).setTextColor(Color.WHITE);

                if (isFutures && sellSideLinked) {
                    if (((RadioButton) rootView.findViewById(ViewIds.f_rb_buy)).isChecked()) {
                        buySideLinked = false;
                        ((RadioButton) rootView.findViewById(ViewIds.f_rb_sell)).setChecked(true);
                        buySideLinked = true;

                        rootView.setBackgroundColor(getResources().getColor(backgroundBuy));
                        priceSeekBar.applyBackground(1, backgroundBuy);
                    } else {
                        rootView.setBackgroundColor(getResources().getColor(backgroundBuy));
                        priceSeekBar.applyBackground(1, backgroundBuy);
                    }
                }
            } else if (checkedId == ViewIds.f_rb_sell2) {
                ((RadioButton) rootView.findViewById(ViewIds.f_rb_sell2)).setChecked(true);
                ((RadioButton) rootView.findViewById(ViewIds.f_rb_sell2)).setTextColor(Color.WHITE);

                if (isFutures && sellSideLinked) {
                    if (((RadioButton) rootView.findViewById(ViewIds.f_rb_sell)).isChecked()) {
                        buySideLinked = false;
                        ((RadioButton) rootView.findViewById(ViewIds.f_rb_sell)).setChecked(false);
                        ((RadioButton) rootView.findViewById(ViewIds.f_rb_buy)).setChecked(true);
                        buySideLinked = true;

                        rootView.setBackgroundColor(getResources().getColor(backgroundSell));
                        priceSeekBar.applyBackground(2, backgroundSell);
                    } else {
                        rootView.setBackgroundColor(getResources().getColor(backgroundSell));
                        priceSeekBar.applyBackground(2, backgroundSell);
                    }
                }
            } else if (checkedId == -1) {
                ((RadioButton) rootView.findViewById(ViewIds.f_rb_buy2)).setChecked(false);
                ((RadioButton) rootView.findViewById(ViewIds.f_rb_sell2)).setChecked(false);
                rootView.setBackgroundColor(getResources().getColor(backgroundNone));
                priceSeekBar.applyBackground(0, backgroundNone);
            }
        }
    };

    // ===================== 生命週期 / 初始化 =====================

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the quoted code, the product index, the month label, the load flag, the price
        // text and savedPriceType; onActivityCreated reads the same keys back.
        super.onSaveInstanceState(outState);
        outState.putString("IDCODE", stockText);
        outState.putInt("selectedProductIndex", selectedProductIndex);
        outState.putString("saveMonthText", monthText.getText().toString());

        outState.putBoolean("ACCOUNTS", loadOnStart);

        outState.putString("savedOrderPrice", quantityInput.getText().toString());
        outState.putInt("savedPriceType", savedPriceType);
    }

    @Override
    public int getOrderPageId() { return 1; }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Marked before the base class builds the view.
        viewCreated = true;

        super.onCreateView(inflater, container, savedInstanceState);
        setupViews();

        // The best-five view, the detail view and the price bar are looked up in rootView, so they
        // are set up after super.onCreateView.
        createBestFive();
        initPriceView();
        setupPriceBar(1);

        // The mode switch stays disabled until message 3 enables it after the first quote.
        modeGroup = (RadioGroup) rootView.findViewById(ViewIds.SRG_MODE);
        modeGroup.setEnabled(false);

        ((TextView) actionBarView.findViewById(ViewIds.tv_function_title)).setText(ACCInfo.getMessage("FO_TRADE_FUTURE_TITLE"));

        // A price source of 1 disables spread mode and lets the single-month price field accept a
        // sign.
        accountLevel = tpParameters.getPriceSource();
        if (accountLevel == 1) {
            rootView.findViewById(ViewIds.RB_MULT).setEnabled(false);
            quantityInput.setInputType(InputType.TYPE_CLASS_NUMBER
                    | InputType.TYPE_NUMBER_FLAG_DECIMAL
                    | InputType.TYPE_NUMBER_FLAG_SIGNED);
        }

        monthText = (TextView) rootView.findViewById(ViewIds.tv_month);
        monthText.setOnClickListener(monthClickListener);

        monthText2 = (TextView) rootView.findViewById(ViewIds.tv_month2);
        monthText2.setOnClickListener(monthClickListener);

        buySellGroup = (RadioGroup) rootView.findViewById(ViewIds.FO_SRG_BS);
        buySellGroup.setOnCheckedChangeListener(buySellListener);

        buySellGroup2 = (RadioGroup) rootView.findViewById(ViewIds.FO_SRG_BS2);
        buySellGroup2.setOnCheckedChangeListener(secondLegListener);

        // 倉別
        orderTypeGroup = (RadioGroup) rootView.findViewById(ViewIds.SRG_OTRADE);
        // The four position buttons are handed to orderTypeHelper. updateMonthLayout later calls
        // selectOptions(0) for single mode and selectOptions(1) for spreads.
        orderTypeButtons[0] = (RadioButton) rootView.findViewById(ViewIds.f_rb_otrade1);
        orderTypeButtons[1] = (RadioButton) rootView.findViewById(ViewIds.f_rb_otrade2);
        orderTypeButtons[2] = (RadioButton) rootView.findViewById(ViewIds.f_rb_otrade3);
        orderTypeButtons[3] = (RadioButton) rootView.findViewById(ViewIds.f_rb_otrade4);
        orderTypeHelper.setButtons(orderTypeButtons);
        orderTypeHelper.selectOptions(0);

        validityGroup = (RadioGroup) rootView.findViewById(ViewIds.SRG_ORCN);
        // With orderOnly, the starting validity comes from index 7 of the account settings.
        if (orderOnly) {
            syncValidityRadio();
        }

        setPriceButton = (Button) rootView.findViewById(ViewIds.btn_f_setprice);
        setPriceButton.setOnClickListener(priceSettingClickListener);

        quantityInput = (EditText) rootView.findViewById(ViewIds.ET_Price);
        // stockItems is non-null only after a month-list reply, that is when the view is built
        // again; the first item's deal then prefills the price.
        if (stockItems != null) {
            quantityInput.setText(stockItems.get(0).deal);
            onInputChanged();
            quantityInput.addTextChangedListener(refreshWatcher);
        }

        quantityInput.setImeOptions(EditorInfo.IME_ACTION_DONE);

        // One repeat-touch listener serves both the price and the volume step buttons.
        BaseTrade.RepeatTouchListener quantityListener = new BaseTrade.RepeatTouchListener();
        ((ImageButton) rootView.findViewById(ViewIds.Price_In)).setOnTouchListener(quantityListener);
        ((ImageButton) rootView.findViewById(ViewIds.Price_Dec)).setOnTouchListener(quantityListener);

        quantityInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Both the Done action and focus loss check that the typed price lies on the tick
                // ladder; a mismatch shows a dialog and keeps the text.
                if (isFinished()) return false;
                checkPriceRange(quantityInput.getText());
                return false;
            }
        });

        quantityInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (isFinished()) return;
                if (!hasFocus) {
                    checkPriceRange(quantityInput.getText());
                }
            }
        });

        // Default side without pending order data: when feature 0 is enabled on accountInfo,
        // getOrderSide 2 means buy and 3 sell; otherwise accInfo's default "1" means buy and "2"
        // sell. With no order data at all the side is cleared.
        if (!showHint && tradeAccounts != null && tradeAccounts.length != 0) {
            if (accountInfo.isFeatureEnabled(0)) {
                if (accountInfo.getOrderSide() == 2) {
                    buySellGroup.check(ViewIds.f_rb_buy);
                } else if (accountInfo.getOrderSide() == 3) {
                    buySellGroup.check(ViewIds.f_rb_sell);
                }
            } else {
                if (!TextUtils.isEmpty(accInfo.getDefaultBuySell()) && TextUtils.equals(accInfo.getDefaultBuySell(), "1")) {
                    buySellGroup.check(ViewIds.f_rb_buy);
                } else if (!TextUtils.isEmpty(accInfo.getDefaultBuySell()) && TextUtils.equals(accInfo.getDefaultBuySell(), "2")) {
                    buySellGroup.check(ViewIds.f_rb_sell);
                }
            }
        } else {
            if (tradeAccounts == null || tradeAccounts.length == 0) {
                applyBuySellType("0");
            }
        }

        // priceInput is the volume field (ET_VOL). It starts at 1, or at account setting 13 with
        // orderOnly.
        priceInput = (EditText) rootView.findViewById(ViewIds.ET_VOL);
        priceInput.setText("1");
        if (orderOnly) {
            priceInput.setText(accountInfo.getSetting13());
        }
        priceInput.addTextChangedListener(noOpWatcher);

        ((ImageButton) rootView.findViewById(ViewIds.IV_VOL_ADD)).setOnTouchListener(quantityListener);
        ((ImageButton) rootView.findViewById(ViewIds.IV_VOL_DEC)).setOnTouchListener(quantityListener);

        prepareExtras();
        setupInfoButton();

        // The product arrays must exist before selectProductIndex, which onActivityCreated calls
        // after this method.
        loadMonthNames();

        // Incoming order data with a far-month name at index 3 opens in spread mode. With
        // loadOnStart, index 0 selects the position button whose tag matches, among those for
        // which orderTypeHelper.isChecked is true.
        if (showHint) {
            if (!tradeAccounts[3].equals("")) {// isFutures
                isFutures = true;
                modeGroup.check(ViewIds.RB_MULT);

                quantityInput.setInputType(InputType.TYPE_CLASS_NUMBER
                        | InputType.TYPE_NUMBER_FLAG_DECIMAL
                        | InputType.TYPE_NUMBER_FLAG_SIGNED);
                updateMonthLayout();
            }

            if (loadOnStart) {
                int count = 0;
                for (int i = 0; i < orderTypeButtons.length; i++) {
                    RadioButton rb = orderTypeButtons[i];
                    if (orderTypeHelper.isChecked(i) && rb.getTag().equals(tradeAccounts[0])) {
                        rb.setChecked(true);
                        count++;
                        break;
                    }
                }

                // No matching position: a toast and the first position button.
                if (count == 0) {
                    ToastUtil.show(getActivity(), "無法判斷選擇權下單倉別");
                    orderTypeButtons[0].setChecked(true);
                }
            }
        }

        // The mode listener is attached last, so the check calls above do not run its reset logic.
        modeGroup.setOnCheckedChangeListener(firstLegListener);
        registerLayoutListener();
        return rootView;
    }

    @Override
    public void setupViews() {
        super.setupViews();
        // The trading-time selector starts in its normal state; applyProduct sets it again for
        // each product.
        showTradingTimeSelector(rootView, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The focus listener is removed so a focus change during teardown does not run the tick
        // check.
        quantityInput.setOnFocusChangeListener(null);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(LayoutIds.fo_order_future_v3, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // orderTypeHelper comes from getInstance and is given tpParameters here. It must exist
        // before onCreateView hands it the position buttons.
        orderTypeHelper = StrategyPanel.getInstance();
        orderTypeHelper.applyParameters(tpParameters);

        userInfo = loadAccountInfo(accountLoadEnabled, 1);

        // 價格類別選項
        String limitPrice = ACCInfo.getMessage("LIMIT_PRICE");
        String marketPrice = ACCInfo.getMessage("MARKET_PRICE");
        // Localized labels; their positions match priceMode, so the dialog position can be used
        // directly.
        limitAndMarketPriceTypes = new String[] { limitPrice, marketPrice, ACCInfo.getMessage("RANGE_MARKET") };
        limitOnlyPriceTypes     = new String[] { limitPrice };
        allPriceTypes           = new String[] { limitPrice, marketPrice };

        // 初始化 strategy.txt
        StrategyInfo.reset();
        // Strategy definitions and details are read from two local files, split on CRLF and loaded
        // into StrategyInfo after a reset. A missing file leaves that part empty.
        byte[] data = FileStorage.readFile(activity, "strategy.txt");
        if (data != null) {
            PrefStore.loadStrategies(
                    FileStorage.decodeUtf8Trimmed(data).split("\r\n"),
                    StrategyInfo.getInstance()
            );
        }

        byte[] detail = FileStorage.readFile(activity, "strat_detail.txt");
        if (detail != null) {
            PrefStore.loadStrategyDetails(
                    FileStorage.decodeUtf8Trimmed(detail).split("\r\n"),
                    StrategyInfo.getInstance()
            );
        }

        // 自選區進來帶月份code
        if (getArguments() != null) {
            // FODATA is the incoming order data. The code reads index 0 as the position tag, 1 as
            // the product code, 2 and 3 as the near and far month names, 6 and 7 as the leg sides,
            // and 10 as the quantity. Index 1 loses a leading "*" so it can match monthCodes, and
            // showHint marks the data as pending.
            tradeAccounts = getArguments().getStringArray("FODATA");
            if (tradeAccounts != null) {
                DebugLog.log("===== DATA BEGIN =====");
                for (int i = 0; i < tradeAccounts.length; i++) {
                    DebugLog.log("[" + i + "]=" + tradeAccounts[i]);

                    // 去掉商品代碼前的 *
                    if (i == 1 && tradeAccounts[i].startsWith("*"))
                        tradeAccounts[i] = tradeAccounts[i].substring(1);
                }

                DebugLog.log("===== DATA END=====");
                showHint = true;
                loadOnStart = getArguments().getBoolean("ACCOUNTS", false);
            }
        }

        // A push listener still registered from an earlier instance is removed.
        if (NetworkManager.getInstance().containsPushListener(pushListener)) {
            NetworkManager.getInstance().removePushListener(pushListener);
        }

        // stockText holds the last quoted code. It is empty on a fresh start, so onActivityCreated
        // selects the first product.
        if (savedInstanceState == null) stockText = "";
        else stockText = savedInstanceState.getString("IDCODE");

        symbolPopup = new ViewPagerPopWindow(activity, ViewPagerPopWindow.StockType.Future);
        symbolPopup.setItemListener(new ViewPagerPopWindow.ItemSelectedListener() {
            @Override
            public void onItemSelected(String target) {
                applyProduct(0, target);
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A restored bundle wins over the arguments: incoming order data is dropped, and
        // restoringState lets the month reply and message 3 put back the saved month, price and
        // validity.
        if (null != savedInstanceState) {
            stockText = savedInstanceState.getString("IDCODE", "");
            loadOnStart = savedInstanceState.getBoolean("ACCOUNTS", false);
            savedPriceType = savedInstanceState.getInt("savedPriceType", -1);
            savedOrderPrice = savedInstanceState.getString("savedOrderPrice");
            selectedProductIndex = savedInstanceState.getInt("selectedProductIndex", 0);
            savedMonthText = savedInstanceState.getString("saveMonthText");

            restoringState = true;
            tradeAccounts = null;
            showHint = false;
        }

        // Only a page without a quoted code selects a product here; a restored code skips this
        // step.
        if (TextUtils.isEmpty(stockText)) {
            selectProductIndex(0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 100 returns order data as "futureData", and showHint makes it apply like
        // arguments data.
        if (requestCode == 100 && data != null) {
            tradeAccounts = data.getStringArrayExtra("futureData");
            showHint = true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears the "P" subscriptions so pushes stop while the page is paused.
        PublishTelegram.getInstance().sendClearMessage("P");
    }

    @Override
    protected void initPriceView() {
        // The detail view starts closed until a quote is selected.
        priceDetailView = (PriceDetailView) rootView.findViewById(ViewIds.PriceView);
        priceDetailView.onClose();
    }

    // ===================== 內部工具函式 =====================

    private void applyPriceSettings() {
        // Reads the item's popup setting, falling back to the "FITEM" entry. In single mode a
        // second comma field of "Y" sets priceFlag and forces limit price with ROD, for example
        // "3,Y"; any other value only clears priceFlag. Spread mode always goes back to limit.
        String value = popupSettings.get(itemCode);
        if (value == null)
            value = popupSettings.get("FITEM");

        // 只允許限價時，改回限價
        if (!isFutures) {
            if (value.split(",")[1].equals("Y")) {
                priceFlag = "Y";
                applyPriceType(0);
                applyValidityMode(0);
            } else {
                priceFlag = "N";
            }
        } else {
            applyPriceType(0);
            applyValidityMode(0);
        }
    }

    /**
     * Decides whether the cold-item warning appears. The first comma field is a month threshold,
     * raised by one for each three-character single month when the code contains "MTX". The order
     * is over the limit when firstMonthIndex reaches it, when the field is "9", or for spreads
     * when firstMonthIndex + secondMonthIndex + 1 reaches it. Example: threshold 3 with indexes 1
     * and 1 gives 1 + 1 + 1 = 3, so true.
     */
    private boolean isOverLimit() {
        String value = popupSettings.get(itemCode);
        String limit = (value == null ? popupSettings.get("FITEM") : value).split(",")[0];
        int hi = Integer.parseInt(limit);

        // MTX：長度為 3 的單月代碼另外加計
        if (currentItem != null && currentItem.code.contains("MTX")) {
            for (int i = 0; i < singleMonths.size(); i++) {
                if (singleMonths.get(i).code.length() == 3 && !singleMonths.get(i).code.contains("/")) {
                    hi++;
                }
            }
        }

        if (firstMonthIndex >= hi)
            return true;
        if (limit.equals("9"))
            return true;
        return isFutures && firstMonthIndex + secondMonthIndex + 1 >= hi;
    }

    // 初始化商品
    private void selectProductIndex(int i) {
        // With pending order data, the code at index 1 overrides i. An unknown code drops the data
        // and shows an error, and nothing is loaded.
        if (showHint) {
            boolean found = false;

            for (int a = 0; a < monthNames.length; a++) {
                if (tradeAccounts[1].equals(monthCodes[a])) {
                    found = true;
                    i = a;
                    break;
                }
            }

            if (!found) {
                showHint = false;
                tradeAccounts = null;
                postErrorDialog("下單資料異常，請重新選擇您要下單的商品資料!");
                return;
            }
        }

        applyProduct(i, "");
    }

    /**
     * On OK, TradeUtility.isAvailable() stops the order and resets the button. Otherwise, guarded
     * by cancelling, the password source follows tpParameters: mode 1 uses the stored trade
     * password when a "HideTradeDialog" entry exists and asks for it otherwise; a non-zero TPWD
     * asks for the transaction password; anything else goes straight to onTradeReady.
     */
    private void showConfirmDialog(View view) {
        (alertDialog = (CustomDialog) DialogHelper.createBuilder(activity).setView(view).setTitle("委託確認").setCancelable(false)
                .setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // submitIdle is released as soon as OK is pressed; from here on,
                        // cancelling keeps the order from being sent twice.
                        submitIdle = true;
                        TradeUtility.getInstance();
                        if (TradeUtility.isAvailable()) {
                            resetConfirmButton();
                            return;
                        }
                        if (!cancelling) {
                            cancelling = true;
                            if (tpParameters.getPasswordMode() == 1) {
                                String key = PrefStore.buildKey("HideTradeDialog", userGroup.getUserInfo().getUserId());
                                if (CertificateUtils.loadCertBytes(activity, key) != null) {
                                    // The stored password is read from the per-user "TWPD" entry
                                    // and attached to tradeInfo before onTradeReady.
                                    byte[] saved = CertificateUtils.loadCertBytes(activity, PrefStore.buildKey("TWPD", userGroup.getUserInfo().getUserId()));
                                    tradeInfo.setTradePassword(FileStorage.decodeUtf8Trimmed(saved));
                                    onTradeReady();
                                } else {
                                    showTradePasswordDialog();
                                }
                            } else if (tpParameters.getTPWD() != 0) {
                                showTransactionPasswordDialog();
                            } else {
                                onTradeReady();
                            }
                        }
                    }
                }).setNegativeButton(labelProperties.getProperty("CANCEL", ""), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel and back release the confirm button and submitIdle. onKey returns
                        // false, leaving the key to the dialog, which was built non-cancelable.
                        resetConfirmButton();
                        submitIdle = true;
                    }
                }).setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            resetConfirmButton();
                            submitIdle = true;
                        }
                        return false;
                    }
                }).create()).show();
    }

    /**
     * A non-empty code overrides index when it is found in monthCodes; an unknown code keeps the
     * index passed in, which is 0 from the picker. The product is then shown, the month texts
     * enabled, and message 0 queries its month list.
     */
    private void applyProduct(int index, String code) {
        if (!TextUtils.isEmpty(code)) {
            for (int i = 0; i < monthNames.length; i++) {
                if (code.equals(monthCodes[i])) {
                    index = i;
                    break;
                }
            }
        }

        selectedProductIndex = index;

        String c = monthCodes[index];
        String n = monthNames[index];
        // Recomputed for each product. keyboardVisible adds the "*" prefix in buildItemCode and
        // makes onConfirmClick run an extra query first.
        boolean isMaintaining = keyboardVisible = isFullMarketProduct(c, BestFive.modeSecond);

        showTradingTimeSelector(rootView, isMaintaining);

        itemIdText.setText(n);
        itemIdText.setTag(c);

        monthText.setEnabled(true);
        monthText2.setEnabled(true);

        itemName = n;
        itemCode = c;

        handler.sendEmptyMessage(0);
    }

    /**
     * Subscribes the code under "P" and adds the push listener only when it is not already
     * registered.
     */
    private void sendPushRequest(String stock) {
        PublishTelegram.getInstance().sendStocksByList("P", stock);
        if (!NetworkManager.getInstance().containsPushListener(pushListener))
            NetworkManager.getInstance().addPushListener(pushListener);
    }

    /**
     * Reads the leg names and codes back from the month labels and tags, and their indexes by
     * matching displayName in singleMonths; a name that is not found leaves the old index. A side
     * is taken from whichever radio is checked and stays as it was when neither is checked.
     */
    private void syncMonthSelection() {
        // 第一腳資訊
        firstLeg.name = monthText.getText().toString();
        firstLeg.code = monthText.getTag().toString();

        int i = 0;
        for (int j = 0; j < singleMonths.size(); j++) {
            if (singleMonths.get(j).displayName.equals(firstLeg.name)) {
                firstLeg.index = j;
                firstMonthIndex = j;
                break;
            }
        }

        if (((RadioButton) rootView.findViewById(ViewIds.f_rb_buy)).isChecked()) {
            firstLeg.side = "B";
        } else if (((RadioButton) rootView.findViewById(ViewIds.f_rb_sell)).isChecked()) {
            firstLeg.side = "S";
        }

        // 第二腳資訊（spread）
        if (isFutures) {
            secondLeg.name = monthText2.getText().toString();
            secondLeg.code = monthText2.getTag().toString();

            for (; i < singleMonths.size(); i++) {
                if (singleMonths.get(i).displayName.equals(secondLeg.name)) {
                    secondLeg.index = i;
                    secondMonthIndex = i;
                    break;
                }
            }

            if (((RadioButton) rootView.findViewById(ViewIds.f_rb_buy2)).isChecked()) {
                secondLeg.side = "B";
            } else if (((RadioButton) rootView.findViewById(ViewIds.f_rb_sell2)).isChecked()) {
                secondLeg.side = "S";
            }
        }
    }

    /**
     * Sends the W1011 order only while cancelling is set and tradeInfo has a quantity. The
     * quantity is then blanked, so a second call cannot send it again, and the reply's sequence
     * becomes selectedIndex. When the send is refused, the message reports a signing failure if
     * sendQuoteRequests set processing.
     */
    private void sendOrderRequest() {
        if (cancelling && !tradeInfo.getQuantity().equals("")) {
            String telegram = TradeRequestBuilder.buildW1011DefaultRequest(userInfo, tradeInfo, CommonInfo.getClientInfo(), DeviceConfig.imei,
                    AppConfigHelper.getTimeMargin(), "G:" + brokerId);
            tradeInfo.setQuantity("");
            selectedIndex = PublishTelegram.getInstance().sendQueryRequest("p", "TP_SERVER", accInfo.getBrokerId(), telegram, this);
        } else {
            String errMsg = com.drateto.securities.object.Message.getInstance()
                    .getMessage("ORDER_SEND_TP_FAILED_MSG", "下單程序失敗，請確認您的下單條件是否正確!!");
            postErrorDialog(processing ? com.drateto.securities.object.Message.getInstance()
                    .getMessage("ORDER_SIGNCA_FAILED_MSG", "下單程序失敗，簽章異常!!") : errMsg);
            resetConfirmButton();
            dismissProgress();
        }
    }

    /**
     * Creates new legs and fills them from row i. -1 means the incoming month name was not found,
     * and the order data is dropped. A spread row is split at "/", so "X/Y" gives a near code X
     * and a far code Y; the defaults are near sell and far buy, and order data indexes 6 and 7
     * override them. Afterwards the views update and message 1 requests the quote.
     */
    private void applyMonthIndex(int i) {
        firstLeg = new SelectedMonth();
        if (isFutures) secondLeg = new SelectedMonth();

        if (i == -1) {
            postErrorDialog("商品帶下單資料查詢異常，請重新選擇您要下單的履約月份!");
            showHint = false;
            tradeAccounts = null;
            return;
        }

        if (monthReady) {
            if (!isFutures) {
                // 單月
                firstLeg.code = singleMonths.get(i).code;
                monthText.setTag(firstLeg.code);

                firstLeg.name = singleMonths.get(i).displayName;
                firstLeg.side = ""; // buy/sell side

                if (showHint) firstLeg.side = tradeAccounts[6];
            } else {
                // Spread
                secondLeg = new SelectedMonth();
                String[] date = spreadMonths.get(i).code.split("/");

                firstLeg.code = date[0];
                secondLeg.code = date[1];
                monthText.setTag(firstLeg.code);
                monthText2.setTag(secondLeg.code);

                firstLeg.name = spreadMonths.get(i).displayName;
                secondLeg.name = spreadMonths.get(i).secondName;
                DebugLog.log("fo_f_list2.get(" + i + ").date: " + spreadMonths.get(i).displayName + ", date2: " + spreadMonths.get(i).secondName);

                // 近月預設賣出
                firstLeg.index = 0;
                firstLeg.side = "S";

                // 遠月預設買進
                secondLeg.index = 1;
                secondLeg.side = "B";

                if (showHint) {
                    firstLeg.side = tradeAccounts[6];
                    secondLeg.side = tradeAccounts[7];
                }
            }

            fillSelectionViews();
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * "1" checks buy and "2" checks sell. Any other value clears the group with its listener
     * detached, so buySellListener does not run, and shows the neutral background.
     */
    private void applyBuySellType(String type) {
        CompoundButton buyButton = (RadioButton) rootView.findViewById(ViewIds.f_rb_buy);
        CompoundButton sellButton = (RadioButton) rootView.findViewById(ViewIds.f_rb_sell);
        if (type.equals("1")) {
            buyButton.setChecked(true);
            sellButton.setChecked(false);
            rootView.setBackgroundColor(getResources().getColor(backgroundBuy));
            priceSeekBar.applyBackground(1, backgroundBuy);
        } else if (type.equals("2")) {
            buyButton.setChecked(false);
            sellButton.setChecked(true);
            rootView.setBackgroundColor(getResources().getColor(backgroundSell));
            priceSeekBar.applyBackground(2, backgroundSell);
        } else {
            buySellGroup.setOnCheckedChangeListener(null);
            buySellGroup.clearCheck();
            buySellGroup.setOnCheckedChangeListener(buySellListener);
            rootView.setBackgroundColor(getResources().getColor(backgroundNone));
            priceSeekBar.applyBackground(0, backgroundNone);
        }
    }

    /**
     * Sets priceMode and the price field for a dialog position. 0 fills a starting price: in
     * spread mode the last deal or else the previous close, in single mode
     * tradeUtility.buildMessage. 1 and 2 write the market labels and disable the step buttons. Any
     * other value, such as -1 from resetOrderForm, clears the field and restores signed decimal
     * input. The seek bar is enabled only in limit mode.
     */
    private void applyPriceType(int position) {
        switch (position) {
            case 0: {
                priceMode = 0;

                StringBuffer strPrice = new StringBuffer("");
                STKItem obj = currentItem;
                if (obj != null) {
                    if (isFutures) {
                        if (obj.deal != null && !obj.deal.equals("")) {
                            strPrice.append(obj.deal);
                        } else {
                            strPrice.append(obj.yClose);
                        }
                    } else {
                        strPrice.append(tradeUtility.buildMessage(obj.deal, obj.buy, obj.sell, obj.yClose, accountInfo));
                    }
                }

                setQuantityInput(false, strPrice);
                setPriceButton.setText("限價");
                quantityInput.setTextColor(Color.WHITE);

                ((ImageButton) rootView.findViewById(ViewIds.Price_Dec)).setEnabled(true);
                ((ImageButton) rootView.findViewById(ViewIds.Price_In)).setEnabled(true);
            } break;

            case 1: {
                priceMode = 1;

                StringBuffer strPrice = new StringBuffer("市價");
                setQuantityInput(true, strPrice);

                setPriceButton.setText(strPrice);
                // Market mode also sets the input type to TYPE_NULL, so the label is not edited
                // through the keyboard.
                quantityInput.setInputType(InputType.TYPE_NULL);
                quantityInput.postInvalidate();
                ((ImageButton) rootView.findViewById(ViewIds.Price_Dec)).setEnabled(false);
                ((ImageButton) rootView.findViewById(ViewIds.Price_In)).setEnabled(false);
            } break;

            case 2: {
                priceMode = 2;

                StringBuffer strPrice = new StringBuffer("範圍市價");
                setQuantityInput(true, strPrice);

                setPriceButton.setText(strPrice);
                ((ImageButton) rootView.findViewById(ViewIds.Price_Dec)).setEnabled(false);
                ((ImageButton) rootView.findViewById(ViewIds.Price_In)).setEnabled(false);
            } break;

            default: {
                priceMode = 0;

                setPriceButton.setText("限價");
                quantityInput.setText("", TextView.BufferType.EDITABLE);
                quantityInput.setTextColor(Color.WHITE);
                quantityInput.setEnabled(true);
                quantityInput.setInputType(InputType.TYPE_CLASS_NUMBER
                        | InputType.TYPE_NUMBER_FLAG_DECIMAL
                        | InputType.TYPE_NUMBER_FLAG_SIGNED);

                ((ImageButton) rootView.findViewById(ViewIds.Price_Dec)).setEnabled(true);
                ((ImageButton) rootView.findViewById(ViewIds.Price_In)).setEnabled(true);
                quantityInput.postInvalidate();
            } break;
        }

        if (priceMode != 0) {
            priceSeekBar.setEnable(false);
        } else {
            priceSeekBar.setEnable(true);
        }
    }

    /**
     * Indexes 0, 1 and 2 of account setting 7 select ROD, IOC and FOK; any other value leaves the
     * group unchanged. It has an effect only with orderOnly.
     */
    private void syncValidityRadio() {
        if (orderOnly) {
            int condition = accountInfo.getSetting7Index();
            if (condition == 0) {
                validityGroup.check(ViewIds.f_rb_rod);
            } else if (condition == 1) {
                validityGroup.check(ViewIds.f_rb_ioc);
            } else if (condition == 2) {
                validityGroup.check(ViewIds.f_rb_fok);
            }
        }
    }

    /**
     * Binds the seek bar and colors it by side, using the second leg in spread mode. When a quote
     * with market type and type exists and the futures tick map is loaded, it attaches listeners
     * and passes the quote's prices: type 0 gets the limit-up and limit-down listeners, any other
     * type the repeat-touch step listeners. Without such a quote the progress is reset.
     */
    private void setupPriceBar(int type) {
        priceSeekBar = (PriceSeekBar) rootView.findViewById(ViewIds.SeekBar);
        priceSeekBar.setLayoutType(type);
        // The value handed to setData always comes from the prefix check below: a code counts as
        // ETF when it starts with any prefix in the picker's "ETF" list, and any exception there
        // counts as not ETF.
        boolean isEtf = true;
        if (priceSeekBar != null) {
            priceSeekBar.resetProgress();
            if (isFutures) {
                if (buySellGroup2 != null) {
                    if (buySellGroup2.getCheckedRadioButtonId() == ViewIds.f_rb_buy2) {
                        priceSeekBar.applyBackground(1, backgroundBuy);
                        rootView.setBackgroundColor(getResources().getColor(backgroundBuy));
                    } else if (buySellGroup2.getCheckedRadioButtonId() == ViewIds.f_rb_sell2) {
                        priceSeekBar.applyBackground(2, backgroundSell);
                        rootView.setBackgroundColor(getResources().getColor(backgroundSell));
                    }
                }
            } else {
                if (buySellGroup != null) {
                    if (buySellGroup.getCheckedRadioButtonId() == ViewIds.f_rb_buy) {
                        priceSeekBar.applyBackground(1, backgroundBuy);
                        rootView.setBackgroundColor(getResources().getColor(backgroundBuy));
                    } else if (buySellGroup.getCheckedRadioButtonId() == ViewIds.f_rb_sell) {
                        priceSeekBar.applyBackground(2, backgroundSell);
                        rootView.setBackgroundColor(getResources().getColor(backgroundSell));
                    }
                }
            }
        }

        if (currentItem != null && priceSeekBar != null && currentItem.marketType != null && currentItem.type != null) {
            if (!TickInfoUtil.getInstance().isTickMapEmpty(TickType.FUTURES)) {
                if (type == 0) {
                    priceSeekBar.setOrderUPListener(limitUpPriceListener);
                    priceSeekBar.setOrderDNListener(limitDownPriceListener);
                } else {
                    priceSeekBar.setPriceOnTouchAddListener(new BaseTrade.AddRepeatTouchListener());
                    priceSeekBar.setPriceOnTouchDecListener(new BaseTrade.DecRepeatTouchListener());
                }
                priceSeekBar.setOrderSeekListener(seekBarListener);

                // 依代碼前綴判斷是否為 ETF
                try {
                    isEtf = false;
                    Iterator<String> iterator = symbolPopup.getCodesForKey("ETF").iterator();
                    while (iterator.hasNext()) {
                        String prefix = iterator.next();
                        int length = prefix.length();
                        if (currentItem.code.length() >= length && currentItem.code.substring(0, length).equals(prefix)) {
                            isEtf = true;
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    isEtf = false;
                }
                priceSeekBar.setData(currentItem.marketType, currentItem.type, currentItem.yClose,
                        currentItem.upPrice, currentItem.downPrice, itemCode, isEtf);
            }
        } else {
            priceSeekBar.resetProgress();
        }
    }

    private void prepareExtras() {}

    private void fillSelection(SelectedMonth bean, int position, String code, String name, String side) {
        bean.index = position;
        bean.code = code;
        bean.name = name;
        bean.side = side;
    }

    /**
     * Splits the comma lists from labelProperties and drops the first entry of each, so "x,A,B"
     * becomes A and B. Both lists must keep the same length, since one index selects from both.
     */
    private void loadMonthNames() {
        String text1 = labelProperties.getProperty("03_Name");
        String text2 = labelProperties.getProperty("03_Code");

        monthNames = text1.split(",");
        monthCodes = text2.split(",");

        String monthName[] = new String[monthNames.length - 1];
        String monthCode[] = new String[monthCodes.length - 1];
        System.arraycopy(monthNames, 1, monthName, 0, monthName.length);
        System.arraycopy(monthCodes, 1, monthCode, 0, monthCode.length);

        monthNames = monthName;
        monthCodes = monthCode;
    }

    /**
     * Shows the second month row only in spread mode, switches the month title text and size, and
     * selects position option set 1 for spreads or 0 for single months.
     */
    private void updateMonthLayout() {
        LinearLayout layout = (LinearLayout) rootView.findViewById(ViewIds.layout_month2);

        TextView tvMonth = (TextView) rootView.findViewById(ViewIds.tv_title_month);
        LinearLayout layout_priceseekbar = (LinearLayout) rootView.findViewById(ViewIds.layout_priceseekbar);

        if (isFutures) {
            orderTypeHelper.selectOptions(1);
            layout.setVisibility(View.VISIBLE);

            tvMonth.setText(StringIds.fo_title_text_month1);
            Context context = activity;
            tvMonth.setTextSize(AppConfigHelper.pxToSp(context, context.getResources().getDimensionPixelSize(DimenIds.title_font_size_small)));
            tvMonth.invalidate();
            layout_priceseekbar.setVisibility(View.VISIBLE);
        } else {
            orderTypeHelper.selectOptions(0);
            layout.setVisibility(View.GONE);

            tvMonth.setText(StringIds.fo_title_text_month);
            Context context = activity;
            tvMonth.setTextSize(AppConfigHelper.pxToSp(context, context.getResources().getDimensionPixelSize(DimenIds.title_font_size)));
            tvMonth.invalidate();
            layout_priceseekbar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Exact match against the comma-separated values, without trimming, so " A" does not match
     * "A".
     */
    private boolean containsCsvValue(String source, String match) {

        String[] accountlist = source.split(",");
        boolean active = false;

        for (String i : accountlist) {
            if (match.equals(i))
                active = true;
        }
        return active;
    }

    /**
     * Position 0 (limit) shows and checks ROD. Positions 1 and 2 (the market types) hide ROD and
     * check IOC. Any other value restores ROD and then the account default through
     * syncValidityRadio.
     */
    private void applyValidityMode(int index) {

        switch (index) {
            case 0:
                rootView.findViewById(ViewIds.f_rb_rod).setVisibility(View.VISIBLE);
                validityGroup.check(ViewIds.f_rb_rod);
                break;
            case 1:
                rootView.findViewById(ViewIds.f_rb_rod).setVisibility(View.GONE);
                validityGroup.check(ViewIds.f_rb_ioc);
                break;
            case 2:
                rootView.findViewById(ViewIds.f_rb_rod).setVisibility(View.GONE);
                validityGroup.check(ViewIds.f_rb_ioc);
                break;
            default: // reset
                rootView.findViewById(ViewIds.f_rb_rod).setVisibility(View.VISIBLE);
                validityGroup.check(ViewIds.f_rb_rod);
                syncValidityRadio();
                break;
        }
    }

    /**
     * The label replaces the number until an order or a step converts it; focus moves to
     * priceInput, the volume field.
     */
    private void setLimitDownPrice() {
        quantityInput.setText("跌停價");
        priceInput.requestFocus();
        quantityInput.setTextColor(0xFF006600);
    }

    /**
     * Same as the limit-down case, with the limit-up label shown in red.
     */
    private void setLimitUpPrice() {
        quantityInput.setText("漲停價");
        priceInput.requestFocus();
        quantityInput.setTextColor(Color.RED);
    }

    /**
     * Adds a localized message and separates it from earlier messages with a newline.
     */
    private StringBuffer appendMessage(StringBuffer buffer, String msgKey) {
        if (buffer.length() > 0) buffer.append("\n");
        buffer.append(ACCInfo.getMessage(msgKey));
        return buffer;
    }

    /**
     * Only limit mode passes. The text must be an optionally signed decimal such as "-12.5" (not
     * "12.") or a limit-up or limit-down label; other text is cleared with a toast. The market
     * modes return false too, so the step buttons do nothing there.
     */
    private boolean checkPriceFormat() {
        if (!setPriceButton.getText().equals("限價")) return false;

        if (!quantityInput.getText().toString().matches("^[-]?\\d+(\\.\\d+)?$")
                && !quantityInput.getText().toString().contains("漲停")
                && !quantityInput.getText().toString().contains("跌停")) {
            Toast.makeText(getActivity(), "價格欄位格式錯誤!", Toast.LENGTH_SHORT).show();
            quantityInput.setText("");
            return false;
        }
        return true;
    }

    /**
     * Blanks the best-five view and closes the detail view without touching the order fields.
     */
    private void resetQuoteViews() {
        if (bestFiveView != null) {
            bestFiveView.setItemData(new STKItem());
            bestFiveView.invalidate();
        }

        if (priceDetailView != null) {
            priceDetailView.onClose();
        }
    }

    /**
     * Returns to an empty order: stops pushes, resets the price type and validity, drops
     * currentItem and the first leg, clears the texts, and restores the default position, validity
     * and quantity (account setting 13 with orderOnly, else 1). A new quote has to be requested
     * before an order can be placed.
     */
    private void resetOrderForm() {
        if (NetworkManager.getInstance().containsPushListener(pushListener)) {
            NetworkManager.getInstance().removePushListener(pushListener);
        }

        applyPriceType(-1);
        applyValidityMode(-1);

        currentItem = null;

        if (brokerId.equals("TCB")) firstLeg = new SelectedMonth();
        else firstLeg = null;

        monthText.setText("");
        quantityInput.setText("");
        if (isFutures) monthText2.setText("");

        if (orderOnly) {
            syncValidityRadio();
            orderTypeGroup.check(ViewIds.f_rb_otrade1);
            priceInput.setText(accountInfo.getSetting13());
        } else {
            orderTypeGroup.check(ViewIds.f_rb_otrade1);
            ((RadioButton) rootView.findViewById(ViewIds.f_rb_rod)).setChecked(true); //ROD
            priceInput.setText("1");
        }

        resetQuoteViews();

        priceDetailView.onClose();
        bestFiveView.setItemData(new STKItem());
        bestFiveView.invalidate();
        checkTradingTimeNormal();
    }

    /**
     * Label of the checked validity radio, or empty when none is checked.
     */
    private String getOrderTypeText() {
        String type;
        if (validityGroup.getCheckedRadioButtonId() == ViewIds.f_rb_rod) {
            type = "ROD";
        } else if (validityGroup.getCheckedRadioButtonId() == ViewIds.f_rb_ioc) {
            type = "IOC";
        } else if (validityGroup.getCheckedRadioButtonId() == ViewIds.f_rb_fok) {
            type = "FOK";
        } else {
            type = "";
        }
        return type;
    }

    /**
     * ROD gives an empty code, FOK gives "1" and IOC gives "2"; when nothing is checked the code
     * is also empty.
     */
    private String getValidityCode() {
        String code = "";
        if (validityGroup.getCheckedRadioButtonId() != ViewIds.f_rb_rod) {
            if (validityGroup.getCheckedRadioButtonId() == ViewIds.f_rb_fok) {
                code = "1";
            } else if (validityGroup.getCheckedRadioButtonId() == ViewIds.f_rb_ioc) {
                code = "2";
            }
        }
        return code;
    }

    private UserInfo getUserInfo() {
        return userGroup.getUserInfo();
    }

    @Override
    public BaseTrade.PageOrderType getOrderType() {
        return BaseTrade.PageOrderType.Futures;
    }

    protected void onModeChanged() {}

    /**
     * Does nothing without a quote. The deal is written first, then replaced by the orderOnly
     * default (spread: deal or previous close) or by setDefaultPrice. A pending five-price value
     * from tpParameters wins and is consumed. After the price bar is set up, a price button other
     * than the limit labels writes its own label back into the field.
     */
    private void fillPriceFields() {
        STKItem obj = currentItem;
        if (obj != null) {
            quantityInput.setText(obj.deal);
            if (orderOnly) {
                STKItem item = currentItem;
                if (item != null) {
                    if (isFutures) {
                        if (item.deal != null && !item.deal.equals("")) {
                            quantityInput.setText(item.deal);
                        } else {
                            quantityInput.setText(currentItem.yClose);
                        }
                    } else {
                        quantityInput.setText(tradeUtility.buildMessage(item.deal, item.buy, item.sell, item.yClose, accountInfo));
                    }
                } else {
                    quantityInput.setText("");
                }
            } else {
                setDefaultPrice(quantityInput, currentItem);
            }
            if ((tpParameters.getFive_Price() != null)
                    && (!tpParameters.getFive_Price().equals(""))) {
                quantityInput.setText(tpParameters.getFive_Price());
                tpParameters.setFive_Price("");
            }

            updateCurrencyLabel();
            refreshBestFive();
            setupPriceBar(1);
            onInputChanged();

            if (!TextUtils.equals(setPriceButton.getText().toString(), "限價") && !TextUtils.equals(setPriceButton.getText().toString(), "範圍限價")) {
                quantityInput.setText(setPriceButton.getText().toString());
            }

            quantityInput.addTextChangedListener(refreshWatcher);
        }
    }

    /**
     * Runs refreshUIWithLegs on the UI thread, whichever thread calls it.
     */
    private void fillSelectionViews() {
        activity.runOnUiThread(refreshUIWithLegs);
    }

    private void setupInfoButton() {
        ImageButton btn = (ImageButton) rootView.findViewById(ViewIds.ib_info);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String msg = activity.getResources().getString(StringIds.orcn_message_context);
                postErrorDialog(msg);
            }
        });
    }

    /**
     * Returns the text after "=" on the first line of settingLines whose key before "=" equals
     * target, so a line "A=B" maps "A" to "B". Without a match the target is returned unchanged; a
     * null target shows an error and returns null.
     */
    private String lookupSettingValue(String target) {
        if (target == null) {
            postErrorDialog(ACCInfo.getMessage("FO_NO_DATA"));
        } else {
            for (String str : settingLines) {
                if (str.substring(0, str.indexOf("=")).equals(target)) {
                    return str.substring(str.indexOf("=") + 1, str.length());
                }
            }
        }
        return target;
    }

    /**
     * Shows the tick alert when the price is not on the ladder and reports the result.
     */
    private boolean checkPriceRange(CharSequence charSequence) {
        boolean valid = isPriceOnTick(charSequence.toString());
        if (!valid) {
            postErrorDialog(ACCInfo.getMessageReplaced("ORDER_MASURE_PRICE_ALERT_MSG", "\n"));
        }
        return valid;
    }

    /**
     * Shows the currency name in parentheses, with its code as the tag, when the productStatus
     * flag tested here is set and both currency fields are non-empty. When the flag is clear a
     * visible label is hidden. With no quote or an empty status nothing changes.
     */
    private void updateCurrencyLabel() {
        TextView tvCurrency = ((TextView) rootView.findViewById(ViewIds.tv_curr));

        if (tvCurrency != null) {
            STKItem obj = currentItem;
            if (obj != null && !TextUtils.isEmpty(obj.productStatus)) {
                long productStatus = Long.parseLong(obj.productStatus);
                if ((productStatus & 0x400L) > 0L) {
                    String strCurrencyCode;
                    String strCurrencyName;

                    strCurrencyCode = obj.currencyCode;
                    strCurrencyName = obj.currencyName;

                    if (strCurrencyCode == null || strCurrencyName == null) return;

                    if (!strCurrencyCode.equals("") && !strCurrencyName.equals("")) {
                        tvCurrency.setVisibility(View.VISIBLE);
                        tvCurrency.setText("(" + strCurrencyName + ")");
                        tvCurrency.setTag(strCurrencyCode);
                        currencyShown = true;
                    }
                } else if (tvCurrency.getVisibility() == View.VISIBLE) {
                    tvCurrency.setVisibility(View.GONE);
                    currencyShown = false;
                }
            }
        }
    }

    /**
     * Builds the ladder from limit-down to limit-up: downPrices reversed, the previous close, then
     * upPrices. With getLimitUpDown the comparison is numeric, so "100.0" equals "100"; otherwise
     * it is an exact string match. Empty, non-numeric or label input, or no quote, counts as
     * valid, while a number without a ladder counts as invalid.
     */
    private boolean isPriceOnTick(String value) {
        if (this.currentItem == null) return true;

        if (!value.equals("") && value.matches("^[-]?\\d+(\\.\\d+)?$")
                && !value.contains("漲停") && !value.contains("跌停")) {

            if (priceSeekBar.getLimitUpDown()) {
                if (priceSeekBar.upPrices != null && priceSeekBar.downPrices != null) {
                    List<String> prices = new ArrayList<String>();

                    for (int i = 0; i < priceSeekBar.downPrices.size(); i++) {
                        prices.add(priceSeekBar.downPrices.get(priceSeekBar.downPrices.size() - 1 - i));
                    }

                    prices.add(currentItem.yClose);
                    prices.addAll(priceSeekBar.upPrices);

                    for (int i = 0; i < prices.size(); i++) {
                        if (Double.parseDouble(prices.get(i)) == Double.parseDouble(value)) {
                            return true;
                        }
                    }
                    return false;
                }
            } else if (priceSeekBar.upPrices != null && priceSeekBar.downPrices != null) {
                List<String> prices = new ArrayList<String>();

                for (int i = 0; i < priceSeekBar.downPrices.size(); i++) {
                    prices.add(priceSeekBar.downPrices.get(priceSeekBar.downPrices.size() - 1 - i));
                }

                prices.add(currentItem.yClose);
                prices.addAll(priceSeekBar.upPrices);

                for (int i = 0; i < prices.size(); i++) {
                    if (prices.get(i).equals(value)) {
                        return true;
                    }
                }
            }

            return false;
        }
        return true;
    }

    /**
     * Applies pending order data once and then drops it: index 10 sets the quantity, index 6 the
     * first-leg side, and index 7 the second-leg side, which also switches to spread mode. An
     * empty side clears its group with the listener detached.
     */
    private void restoreSavedOrder() {
        showHint = false;

        if (tradeAccounts == null) return;

        if (!TextUtils.isEmpty(tradeAccounts[10])) {
            priceInput.setText(tradeAccounts[10]);
        }

        if (!TextUtils.isEmpty(tradeAccounts[6])) {
            if (tradeAccounts[6].equals("B")) {
                ((RadioButton) rootView.findViewById(ViewIds.f_rb_buy)).setChecked(true);
                rootView.setBackgroundColor(getResources().getColor(backgroundBuy));
            } else if (tradeAccounts[6].equals("S")) {
                ((RadioButton) rootView.findViewById(ViewIds.f_rb_sell)).setChecked(true);
                rootView.setBackgroundColor(getResources().getColor(backgroundSell));
            }
        } else {
            if (tradeAccounts[6].equals("")) {
                buySellGroup.setOnCheckedChangeListener(null);
                buySellGroup.clearCheck();
                buySellGroup.setOnCheckedChangeListener(buySellListener);
                rootView.setBackgroundColor(getResources().getColor(backgroundNone));
                priceSeekBar.applyBackground(0, backgroundNone);
            }
        }

        if (!TextUtils.isEmpty(tradeAccounts[7])) {
            isFutures = true;
            ((RadioGroup) rootView.findViewById(ViewIds.SRG_MODE)).check(ViewIds.RB_MULT);

            if (tradeAccounts[7].equals("B")) {
                ((RadioButton) rootView.findViewById(ViewIds.f_rb_buy2)).setChecked(true);
                rootView.setBackgroundColor(getResources().getColor(backgroundBuy));
            } else if (tradeAccounts[7].equals("S")) {
                ((RadioButton) rootView.findViewById(ViewIds.f_rb_sell2)).setChecked(true);
                rootView.setBackgroundColor(getResources().getColor(backgroundSell));
            }
        } else {
            if (tradeAccounts[6].equals("") && tradeAccounts[7].equals("")) {
                buySellGroup2.setOnCheckedChangeListener(null);
                buySellGroup2.clearCheck();
                buySellGroup2.setOnCheckedChangeListener(secondLegListener);
            }
        }
        tradeAccounts = null;
    }

    /**
     * Adapter for the month dialog. It keeps four button lists indexed by row position, first-leg
     * buy and sell in buttonList and buttonList2 and second-leg buy and sell in buttonList3 and
     * buttonList4, and disables choices so that the two legs of a spread end up on opposite sides.
     */
    class MonthListAdapter extends BaseAdapter {

        private ArrayList<MonthItem> fo_f_list1 = null;
        private LayoutInflater inflater = null;
        /**
         * Rows last picked for each leg. While both are null, every bind in spread mode resets all
         * buttons.
         */
        private MonthItem selectedMonth, selectedMonth2;
        private boolean monthSelected = false;

        private ArrayList<Button> buttonList;
        private ArrayList<Button> buttonList2;
        private ArrayList<Button> buttonList3;
        private ArrayList<Button> buttonList4;

        public MonthListAdapter(Activity act, ArrayList<MonthItem> ar) {
            monthSelected = false;
            buttonList = new ArrayList<Button>();
            buttonList2 = new ArrayList<Button>();
            buttonList3 = new ArrayList<Button>();
            buttonList4 = new ArrayList<Button>();
            fo_f_list1 = ar;
            inflater = LayoutInflater.from(act);
        }

        /**
         * Single-month picks: unselects every first-leg button and restores its side color before
         * the new pick is marked.
         */
        private void clearSelections() {
            for (int i = 0; i < buttonList.size(); i++) {
                buttonList.get(i).setSelected(false);
                buttonList.get(i).setTextColor(getResources().getColor(ColorRes.Red_dark));
            }
            for (int i = 0; i < buttonList2.size(); i++) {
                buttonList2.get(i).setSelected(false);
                buttonList2.get(i).setTextColor(getResources().getColor(ColorRes.Green_dark));
            }

            selectedMonth = null;
            selectedMonth2 = null;
        }

        /**
         * Unselects and disables every button of one column.
         */
        private void disableButtons(ArrayList<Button> buttons) {
            for (int i = 0; i < buttons.size(); i++) {
                buttons.get(i).setSelected(false);
                buttons.get(i).setEnabled(false);
            }
        }

        /**
         * Re-enables a column and restores its side color: Red_dark for buy columns, Green_dark
         * for sell columns.
         */
        private void enableButtons(ArrayList<Button> buttons, boolean isBuy) {
            for (int i = 0; i < buttons.size(); i++) {
                buttons.get(i).setEnabled(true);
                buttons.get(i).setSelected(false);
                if (isBuy) {
                    buttons.get(i).setTextColor(getResources().getColor(ColorRes.Red_dark));
                } else {
                    buttons.get(i).setTextColor(getResources().getColor(ColorRes.Green_dark));
                }
            }
        }

        /**
         * Runs once per opening of the lock, after the first leg's pick. It locks the first leg
         * and disables its other column. When the second leg is still open, the same-side
         * second-leg column is disabled, along with the opposite column's rows up to position + 1,
         * leaving the second leg to the other side.
         */
        private void syncFirstLegSelection(int position, String strBuyOrSell) {
            if (!isFutures) return;

            if (!sellLegLocked) {
                sellLegLocked = true;
                if (strBuyOrSell.equals("B")) {
                    selectButtonAt(buttonList, position + 1);
                    disableButtons(buttonList2);

                    if (!buyLegLocked) {
                        disableButtons(buttonList3);
                        for (int i = 0; i < buttonList4.size(); i++) {
                            if (i <= position + 1) {
                                buttonList4.get(i).setSelected(false);
                                buttonList4.get(i).setEnabled(false);
                            }
                        }
                    }
                }

                if (strBuyOrSell.equals("S")) {
                    selectButtonAt(buttonList2, position + 1);
                    disableButtons(buttonList);

                    if (!buyLegLocked) {
                        disableButtons(buttonList4);
                        for (int i = 0; i < buttonList3.size(); i++) {
                            if (i <= position + 1) {
                                buttonList3.get(i).setSelected(false);
                                buttonList3.get(i).setEnabled(false);
                            }
                        }
                    }
                }
            }
        }

        /**
         * Runs after the second leg's pick. It locks that leg and disables its other column. When
         * the first leg is still open, the same-side first-leg column is disabled, along with the
         * opposite column's rows after position, so the first leg can only take the other side.
         */
        private void syncSecondLegSelection(int position, String strBuyOrSell) {
            if (!isFutures) return;

            if (!buyLegLocked) {
                buyLegLocked = true;
                if (strBuyOrSell.equals("B")) {
                    selectButtonAt(buttonList3, position + 1);
                    disableButtons(buttonList4);

                    if (!sellLegLocked) {
                        disableButtons(buttonList);
                        for (int i = 0; i < buttonList2.size(); i++) {
                            if (i > position) {
                                buttonList2.get(i).setSelected(false);
                                buttonList2.get(i).setEnabled(false);
                            }
                        }
                    }
                }

                if (strBuyOrSell.equals("S")) {
                    selectButtonAt(buttonList4, position + 1);
                    disableButtons(buttonList3);

                    if (!sellLegLocked) {
                        disableButtons(buttonList2);
                        for (int i = 0; i < buttonList.size(); i++) {
                            if (i > position) {
                                buttonList.get(i).setSelected(false);
                                buttonList.get(i).setEnabled(false);
                            }
                        }
                    }
                }
            }
        }

        /**
         * Leaves only the button at position enabled and selected; a position outside the list
         * disables every button.
         */
        private void selectButtonAt(ArrayList<Button> buttons, int position) {
            for (int i = 0; i < buttons.size(); i++) {
                if (position == i) {
                    buttons.get(i).setEnabled(true);
                    buttons.get(i).setSelected(true);
                } else {
                    buttons.get(i).setSelected(false);
                    buttons.get(i).setEnabled(false);
                }
            }
        }

        @Override
        public int getCount() {
            // A null list shows an empty dialog instead of failing.
            if (fo_f_list1 == null) return 0;
            else return fo_f_list1.size();
        }

        @Override
        public Object getItem(int position) {
            if (fo_f_list1 == null) {
                return null;
            } else {
                return fo_f_list1.get(position);
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * New rows inflate the single or spread layout and register their buttons in the lists at
         * their position; recycled rows only receive the ids of their new position. Every bind
         * writes the row text, colors the deal, and rebinds the click handlers, which read the row
         * from the button id.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MonthRowHolder rowHolder = null;

            if (convertView == null) {
                if (isFutures) {
                    convertView = inflater.inflate(LayoutIds.fo_future_date_item2, parent, false);
                } else {
                    convertView = inflater.inflate(LayoutIds.fo_future_date_item, parent, false);
                }

                rowHolder = new MonthRowHolder();

                rowHolder.dateText = (TextView) convertView.findViewById(ViewIds.fo_item_date);
                rowHolder.dealText = (TextView) convertView.findViewById(ViewIds.fo_item_deal);
                rowHolder.buyButton = (Button) convertView.findViewById(ViewIds.f_item_rb_buy);
                rowHolder.sellButton = (Button) convertView.findViewById(ViewIds.f_item_rb_sell);

                rowHolder.buyButton.setTextColor(getResources().getColor(ColorRes.Red_dark));
                rowHolder.sellButton.setTextColor(getResources().getColor(ColorRes.Green_dark));

                if (isFutures) {
                    rowHolder.buyButton2 = (Button) convertView.findViewById(ViewIds.f_item_rb_buy2);
                    rowHolder.sellButton2 = (Button) convertView.findViewById(ViewIds.f_item_rb_sell2);
                    rowHolder.buyButton.setEnabled(false);
                    rowHolder.sellButton.setEnabled(false);
                    rowHolder.buyButton2.setEnabled(false);
                    rowHolder.sellButton2.setEnabled(false);

                    if (monthSelected) {
                        rowHolder.buyButton.setEnabled(true);
                        rowHolder.sellButton.setEnabled(true);
                        rowHolder.buyButton2.setEnabled(true);
                        rowHolder.sellButton2.setEnabled(true);

                        sellLegLocked = false;
                        buyLegLocked = false;
                    }
                }

                convertView.setTag(rowHolder);

                // Buttons are indexed by row position and keep that position as their view id. The
                // click handlers read the position back from the id; a recycled row gets the id of
                // its new position below.
                if (buttonList.size() <= fo_f_list1.size()) {
                    rowHolder.buyButton.setId(position);
                    buttonList.add(position, rowHolder.buyButton);
                }
                if (buttonList2.size() <= fo_f_list1.size()) {
                    rowHolder.sellButton.setId(position);
                    buttonList2.add(position, rowHolder.sellButton);
                }

                if (isFutures) {
                    if (buttonList3.size() <= fo_f_list1.size()) {
                        rowHolder.buyButton2.setId(position);
                        buttonList3.add(position, rowHolder.buyButton2);
                    }

                    if (buttonList4.size() <= fo_f_list1.size()) {
                        rowHolder.sellButton2.setId(position);
                        buttonList4.add(position, rowHolder.sellButton2);
                    }
                }
            } else {
                rowHolder = (MonthRowHolder) convertView.getTag();
                rowHolder.buyButton.setId(position);
                rowHolder.sellButton.setId(position);
                if (isFutures) {
                    rowHolder.buyButton2.setId(position);
                    rowHolder.sellButton2.setId(position);
                }
            }

            rowHolder.dateText.setText(fo_f_list1.get(position).displayName);
            rowHolder.dealText.setText(formatOrDash(fo_f_list1.get(position).deal));

            // 設定顯示顏色
            if (fo_f_list1.get(position).deal != null && !fo_f_list1.get(position).deal.equals("")) {
                // The sign of the value tradeUtility.joinThree builds from deal and yClose picks
                // red, green or white; rows without a deal keep their color.
                String rate = tradeUtility.joinThree("-", fo_f_list1.get(position).deal, fo_f_list1.get(position).yClose);

                if (Double.parseDouble(rate) > 0.0) {
                    rowHolder.dealText.setTextColor(Color.RED);
                } else if (Double.parseDouble(rate) < 0.0) {
                    rowHolder.dealText.setTextColor(Color.GREEN);
                } else {
                    rowHolder.dealText.setTextColor(Color.WHITE);
                }
            }

            rowHolder.buyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row comes from the button id set in getView, not from the position
                    // captured when the handler was bound.
                    int position = v.getId();
                    // A single month allows one pick, so earlier selections are cleared; spread
                    // picks stay visible.
                    if (!isFutures) {
                        clearSelections();
                    }
                    v.setSelected(true);
                    ((Button) v).setTextColor(Color.WHITE);

                    // firstLeg can be null after resetOrderForm, so it is created here when
                    // needed.
                    if (firstLeg == null) firstLeg = new SelectedMonth();

                    selectedMonth = fo_f_list1.get(position);
                    fillSelection(firstLeg, position, selectedMonth.code, selectedMonth.displayName, "B");

                    syncFirstLegSelection(position, "B");
                }
            });

            rowHolder.sellButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = v.getId();
                    if (!isFutures) {
                        clearSelections();
                    }
                    v.setSelected(true);
                    ((Button) v).setTextColor(Color.WHITE);

                    if (firstLeg == null) firstLeg = new SelectedMonth();

                    selectedMonth = fo_f_list1.get(position);
                    fillSelection(firstLeg, position, selectedMonth.code, selectedMonth.displayName, "S");

                    syncFirstLegSelection(position, "S");
                }
            });

            if (isFutures) {
                rowHolder.buyButton2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Second-leg pick: secondLeg is created when needed and filled from the
                        // row in the button id.
                        int position = v.getId();

                        v.setSelected(true);
                        ((Button) v).setTextColor(Color.WHITE);

                        if (secondLeg == null) secondLeg = new SelectedMonth();

                        selectedMonth2 = fo_f_list1.get(position);
                        fillSelection(secondLeg, v.getId(), selectedMonth2.code, selectedMonth2.displayName, "B");

                        syncSecondLegSelection(position, "B");
                    }
                });

                rowHolder.sellButton2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = v.getId();

                        v.setSelected(true);
                        ((Button) v).setTextColor(Color.WHITE);

                        if (secondLeg == null) secondLeg = new SelectedMonth();

                        selectedMonth2 = fo_f_list1.get(position);
                        fillSelection(secondLeg, v.getId(), selectedMonth2.code, selectedMonth2.displayName, "S");

                        syncSecondLegSelection(position, "S");
                    }
                });

                // For spreads, until a leg is picked, every bind re-enables all buttons and clears
                // both leg locks and the adapter's selections. Picks already made are kept.
                if (selectedMonth == null && selectedMonth2 == null) resetButtons();
            }
            return convertView;
        }

        public MonthItem getSelectedMonth() {
            return selectedMonth;
        }

        /**
         * Re-enables all four columns with their colors, unlocks both legs and forgets the picks.
         * firstLeg and secondLeg keep whatever earlier clicks wrote into them.
         */
        public void resetButtons() {
            enableButtons(buttonList, true);
            enableButtons(buttonList2, false);
            enableButtons(buttonList3, true);
            enableButtons(buttonList4, false);

            sellLegLocked = false;
            buyLegLocked = false;

            selectedMonth = null;
            selectedMonth2 = null;
        }
    }

    /**
     * Collects input errors as newline-separated messages; an empty buffer means the form is
     * valid. In single mode a missing side returns at once with only that message. A price of zero
     * such as "0.00" is refused only outside spread mode, and the quantity must parse to at least
     * 1.
     */
    protected StringBuffer validateForm(View rootView) {
        StringBuffer buffer = new StringBuffer();

        if (!isFutures && !((RadioButton) rootView.findViewById(ViewIds.f_rb_buy)).isChecked()
                && !((RadioButton) rootView.findViewById(ViewIds.f_rb_sell)).isChecked()) {
            return buffer.append(ACCInfo.getMessage("FO_PRODUCTS_W"));
        }

        if (itemCode.equals("")) {
            if (buffer.length() > 0) buffer.append("\n");
            buffer.append(ACCInfo.getMessage("FUTURES_IDCODE_EMPTY"));
        }

        String priceText;

        // The limit labels stand for currentItem's limit prices.
        if (quantityInput.getText().toString().equals("漲停價")) {
            priceText = currentItem.upPrice;
        } else if (quantityInput.getText().toString().equals("跌停價")) {
            priceText = currentItem.downPrice;
        } else {
            priceText = quantityInput.getText().toString();
        }

        if (priceText.equals("")) {
            buffer = appendMessage(buffer, "FO_P_EMPTY");
        } else if (priceText.matches("^[0]+(\\.[0]+)?$") && !isFutures) {
            buffer = appendMessage(buffer, "FO_P_IS_ZERO");
        }

        String content = ((TextView) rootView.findViewById(ViewIds.ET_VOL)).getText().toString();

        if (content.equals("")) {
            buffer = appendMessage(buffer, "FO_Q_EMPTY");
        } else if (Integer.parseInt(content) < 1) {
            buffer = appendMessage(buffer, "FO_Q_IS_ZERO");
        }
        return buffer;
    }

    /**
     * Builds the TradeInfo from the screen: the sides and month labels of one or both legs,
     * product code, validity code, position text and tag, price type and price, quantity, currency
     * and trading time. The market labels become type "M" and "N"; a number is stored as both type
     * and price, with zero forms such as "0.0" turned into "0".
     */
    protected TradeInfo buildTradeInfo(View rootView) {
        TradeInfo info = new TradeInfo();

        // In single mode, the side and month are set only when a side is checked; validateForm
        // rejects the other case before this runs.
        if (!isFutures) {
            if (((RadioButton) rootView.findViewById(ViewIds.f_rb_buy)).isChecked() || ((RadioButton) rootView.findViewById(ViewIds.f_rb_sell)).isChecked()) {
                String buySell = "", nameBuySell = "";

                if (((RadioButton) rootView.findViewById(ViewIds.f_rb_buy)).isChecked()) {
                    nameBuySell = ((RadioButton) rootView.findViewById(ViewIds.f_rb_buy)).getText().toString();
                    buySell = "B";
                } else if (((RadioButton) rootView.findViewById(ViewIds.f_rb_sell)).isChecked()) {
                    nameBuySell = ((RadioButton) rootView.findViewById(ViewIds.f_rb_sell)).getText().toString();
                    buySell = "S";
                }

                info.setSide(buySell);
                info.setBuySellName(nameBuySell);
                info.setContractMonth(monthText.getText().toString());
                info.setMonthCode(info.getMonth());
                info.setProductCode(itemCode);
            }
            info.setValidity(getValidityCode());
        } else {
            // Spread
            String buySell = "", nameBuySell = "";
            String buySell2 = "", nameBuySell2 = "";

            if (((RadioButton) rootView.findViewById(ViewIds.f_rb_buy)).isChecked()) {
                nameBuySell = ((RadioButton) rootView.findViewById(ViewIds.f_rb_buy)).getText().toString();
                buySell = "B";
            } else if (((RadioButton) rootView.findViewById(ViewIds.f_rb_sell)).isChecked()) {
                nameBuySell = ((RadioButton) rootView.findViewById(ViewIds.f_rb_sell)).getText().toString();
                buySell = "S";
            }

            if (((RadioButton) rootView.findViewById(ViewIds.f_rb_buy2)).isChecked()) {
                nameBuySell2 = ((RadioButton) rootView.findViewById(ViewIds.f_rb_buy2)).getText().toString();
                buySell2 = "B";
            } else if (((RadioButton) rootView.findViewById(ViewIds.f_rb_sell2)).isChecked()) {
                nameBuySell2 = ((RadioButton) rootView.findViewById(ViewIds.f_rb_sell2)).getText().toString();
                buySell2 = "S";
            }

            info.setSide(buySell);
            info.setBuySellName(nameBuySell);

            info.setSecondSide(buySell2);
            info.setSecondBuySellName(nameBuySell2);

            info.setContractMonth(monthText.getText().toString());
            info.setMonthCode(info.getMonth());
            info.setSecondContractMonth(monthText2.getText().toString());
            info.setSecondMonthCode(info.getSecondMonth());
            info.setProductCode(itemCode);
            info.setValidity(getValidityCode());
        }

        // A failure reading the position text is logged and leaves the position unset.
        try {
            info.setPosition(orderTypeHelper.getCheckedText(orderTypeGroup));
        } catch (Exception e) {
            e.printStackTrace();
        }

        String priceText;
        if (quantityInput.getText().toString().equals("漲停價")) {
            priceText = currentItem.upPrice;
        } else if (quantityInput.getText().toString().equals("跌停價")) {
            priceText = currentItem.downPrice;
        } else {
            priceText = quantityInput.getText().toString();
        }

        if (!priceText.equals("")) {
            if (priceText.equals("市價")) {
                info.setPriceType("M");
            } else if (priceText.equals("範圍市價")) {
                info.setPriceType("N");
            } else {
                try {
                    if (priceText.matches("^[0]+(\\.[0]+)?$")) priceText = "0";

                    info.setPriceType(priceText);
                    info.setPrice(priceText);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        String volumeText = ((TextView) rootView.findViewById(ViewIds.ET_VOL)).getText().toString();

        // The quantity is set only when it is above zero and is stored re-formatted, so "007"
        // becomes "7".
        if (!volumeText.equals("") && Integer.parseInt(volumeText) > 0) {
            info.setQuantity(String.valueOf(Integer.parseInt(volumeText)));
        }

        if (currencyShown) {
            TextView currency = (TextView) rootView.findViewById(ViewIds.tv_curr);

            if (currency != null && currency.getTag() != null) {
                info.currencyCode = (String) currency.getTag();
            }
        }

        info.setAccountName(accountTitle.getText().toString());
        info.setProductName(itemName);
        info.setOrderTypeText(getOrderTypeText());
        info.setPositionCode(getOrderTypeCode());
        info.setPriceText(priceText);
        readTradingTime(rootView, info);

        return info;
    }

    private String getOrderTypeCode() {
        return orderTypeHelper.getCheckedTag(orderTypeGroup);
    }

    /**
     * Colors the confirmation view, writes the caption and the time text, and returns the same
     * view.
     */
    protected View buildConfirmView(View view, TradeInfo info) {
        setDefaultFields(view, info);

        String caption = getProductCaption(info);

        updateTimeText(view, info);

        TextView dataText = (TextView) view.findViewById(ViewIds.TV_Data);
        dataText.setText(caption);

        onInfoTouch(view, info);
        return view;
    }

    // 冷門商品提醒
    private String buildColdItemWarning(TradeInfo info) {
        String itemId = info.getProductCode() + info.getContractMonth();

        String msg = "親愛的客戶您好\n提醒您 " + (isFutures ? info.getProductCode() + info.getSecondContractMonth() : itemId)
                + " 為冷門商品，若下市價單可能因流動性不足，而增加交易風險。\n";
        return msg + "請問是否繼續完成本次下單?";
    }

    /**
     * Quote code: itemCode and the first month code, plus in spread mode "/" and the second code,
     * which repeats itemCode when either month code has three characters. "*" is prepended when
     * keyboardVisible is set. Example: item "AB" with months "X1" and "X2" gives "ABX1/X2"; with
     * "X12" and "X23" it gives "ABX12/ABX23".
     */
    private String buildItemCode() {
        StringBuffer sb = new StringBuffer();
        sb.append(itemCode);
        sb.append(firstLeg.code);

        if (isFutures) {
            if (secondLeg != null && !TextUtils.isEmpty(secondLeg.code)) {
                sb.append("/");

                if (firstLeg.code.length() != 3 && secondLeg.code.length() != 3) {
                    sb.append(secondLeg.code);
                } else {
                    sb.append(itemCode);
                    sb.append(secondLeg.code);
                }
            }
        }

        if (keyboardVisible)
            sb.insert(0, "*");

        return sb.toString();
    }

    /**
     * Multi-line confirmation text; the currency name follows the price when currencyShown is set.
     * It also binds the account text on confirmView, which submitOrder inflates before this runs.
     */
    private String getProductCaption(TradeInfo info) {
        StringBuilder sb = new StringBuilder();

        bindAccountText(confirmView);

        if (!isFutures) {
            sb.append("商品：").append(info.getProductCode()).append('\n')
                    .append("月份：").append(info.getContractMonth()).append('\n')
                    .append("買賣：").append(info.getBuySell()).append('\n')
                    .append("條件：").append(info.getOrderCondition()).append('\n')
                    .append("倉別：").append(info.getPosition()).append('\n');
            if (currencyShown) {
                sb.append("價格：").append(info.getPrice()).append("(").append(currentItem.currencyName).append(")").append('\n');
            } else {
                sb.append("價格：").append(info.getPrice()).append('\n');
            }
            sb.append("數量：").append(info.getQuantity()).append("　口");
        } else {
            // 組合期貨
            sb.append("商品：").append(info.getProductCode()).append('\n')
                    .append("月份：").append(info.getContractMonth()).append(" 及 ").append(info.getSecondContractMonth()).append('\n')
                    .append("買賣：").append(info.getBuySell()).append(" / ").append(info.getSecondBuySell()).append('\n')
                    .append("條件：").append(info.getOrderCondition()).append('\n')
                    .append("倉別：").append(info.getPosition()).append('\n');
            if (currencyShown) {
                sb.append("價格：").append(info.getPrice()).append("(").append(currentItem.currencyName).append(")").append('\n');
            } else {
                sb.append("價格：").append(info.getPrice()).append('\n');
            }
            sb.append("數量：").append(info.getQuantity()).append("　口");
        }
        return sb.toString();
    }

    /**
     * Steps the price on the price bar's ladder (downPrices reversed, previous close, upPrices).
     * It finds the entry nearest to the typed value and returns the next one up for tickMode 1 or
     * down for tickMode 2; tickMode 0 returns the tick size as text. Labels are first turned into
     * prices. Example: ladder 99, 100, 101 and "100.2" select 100, so up gives "101" and down
     * "99".
     */
    private String adjustPrice(String text) {
        if (currentItem == null) return text;
        String output = "";

        if (text.equals("")) return text;

        if (text.contains("漲停")
                || text.contains("跌停")
                || text.contains("定價")
                || text.contains("平盤")) {

            // With tickMode 0 a label yields empty text.
            if (tickMode == 0) {
                return "";
            }

            if (tickMode == 1 || tickMode == 2) {
                if (text.contains("漲停")) {
                    text = currentItem.upPrice;
                } else if (text.contains("跌停")) {
                    text = currentItem.downPrice;
                } else if (text.contains("定價") || text.contains("平盤")) {
                    text = currentItem.yClose;

                    if (currentItem.deal.equals("0") || currentItem.deal.equals("")) {
                        text = currentItem.yClose;
                    }
                }
            }

            quantityInput.setTextColor(Color.WHITE);
            quantityInput.setEnabled(true);
        }

        // At the ends of the ladder: with limits on, stepping past an end returns the limit price;
        // with limits off it adds or subtracts the tick found for the price, or 0.01 when none is
        // found, and a price of 0.01 or less is not lowered.
        if (priceSeekBar.getLimitUpDown()) {
            if (priceSeekBar.upPrices != null && priceSeekBar.downPrices != null) {
                // 由跌停到漲停排列的價位
                List<String> data = new ArrayList<String>();
                List<Float> floatData = new ArrayList<Float>();
                for (int i = 0; i < priceSeekBar.downPrices.size(); i++)
                    data.add(priceSeekBar.downPrices.get(priceSeekBar.downPrices.size() - 1 - i));

                data.add(currentItem.yClose);
                data.addAll(priceSeekBar.upPrices);
                for (String price : data) floatData.add(Float.valueOf(price));

                float f = Float.valueOf(text);
                float f1 = Math.abs(floatData.get(0) - f);
                int index = 0;

                // Ties keep the lower index, since only a strictly smaller difference moves it.
                for (int i = 0; i < floatData.size(); i++) {
                    float diff = Math.abs(floatData.get(i) - f);
                    if (f1 > diff) {
                        index = i;
                        f1 = diff;
                    }
                }

                if (tickMode == 0) {
                    // 顯示一檔的差距
                    try {
                        float diff = floatData.get(index + 1) - floatData.get(index);
                        float diff2 = floatData.get(index) - floatData.get(index - 1);

                        if (diff == diff2)
                            output = Float.toString(diff);
                        else {
                            output = "向上:" + Float.toString(diff) + "向下" + Float.toString(diff2);
                        }
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                } else if (tickMode == 1) {
                    // 上升1檔
                    try {
                        output = data.get(index + 1);
                    } catch (IndexOutOfBoundsException ex) {
                        output = currentItem.upPrice;
                    }
                } else if (tickMode == 2) {
                    // 下降1檔
                    try {
                        output = data.get(index - 1);
                    } catch (IndexOutOfBoundsException ex) {
                        output = currentItem.downPrice;
                    }
                }
                // tickMode is cleared whenever a ladder exists; without one the text comes back
                // unchanged and tickMode keeps its value.
                tickMode = 0;
                return output;
            }
        } else {
            if (priceSeekBar.upPrices != null && priceSeekBar.downPrices != null) {
                List<String> data = new ArrayList<String>();
                List<Float> floatData = new ArrayList<Float>();
                for (int i = 0; i < priceSeekBar.downPrices.size(); i++)
                    data.add(priceSeekBar.downPrices.get(priceSeekBar.downPrices.size() - 1 - i));

                data.add(currentItem.yClose);
                data.addAll(priceSeekBar.upPrices);
                for (String price : data) floatData.add(Float.valueOf(price));

                float f = Float.valueOf(text);
                float f1 = Math.abs(floatData.get(0) - f);
                int index = 0;

                for (int i = 0; i < floatData.size(); i++) {
                    float diff = Math.abs(floatData.get(i) - f);
                    if (f1 > diff) {
                        index = i;
                        f1 = diff;
                    }
                }

                String minTick;

                try {
                    minTick = priceSeekBar.findTickInfoByPrice(currentItem.marketType, priceSeekBar.getKey(), currentItem.type, text, true).tick;
                } catch (NullPointerException ex) {
                    minTick = "0.01";
                }

                if (tickMode == 0) {
                    // 顯示一檔的差距
                    try {
                        float diff = floatData.get(index + 1) - floatData.get(index);

                        float diff2;
                        if (index != 0)
                            diff2 = floatData.get(index) - floatData.get(index - 1);
                        else diff2 = 0.01f;

                        if (diff == diff2)
                            output = Float.toString(diff);
                        else output = "向上:" + Float.toString(diff) + "向下" + Float.toString(diff2);

                    } catch (IndexOutOfBoundsException e) {
                        output = "" + minTick;
                    }

                } else if (tickMode == 1) {
                    // 上升1檔
                    try {
                        if (index < data.size()) {
                            output = data.get(index + 1);
                        } else {
                            output = text;
                        }
                    } catch (IndexOutOfBoundsException ex) {
                        output = NumberUtil.add(text, minTick);
                    }
                } else if (tickMode == 2) {
                    // 下降1檔
                    try {
                        output = data.get(index - 1);
                    } catch (IndexOutOfBoundsException ex) {
                        if (Float.valueOf(text) > 0.01)
                            output = NumberUtil.subtract(text, minTick);
                        else output = text;
                    }
                }
                tickMode = 0;
                return output;
            }
        }

        return text;
    }

    /**
     * Checks before confirmation: an account, a certificate when the account needs CA, a valid
     * form and a side. Quantity caps: for "PLS", 200 option or 100 futures lots; for other futures
     * orders the FO_F_LIMIT value, or FO_F_LIMIT_OTHER for listed ids. The confirmation view is
     * then built and shown, after a cold-item warning when isFoPopular and isOverLimit are true.
     */
    protected void submitOrder() {
        if (!submitIdle) return;
        submitIdle = false;

        if ((userInfo = getUserInfo()).getSelectedAccount() == null) {
            postErrorDialog(ACCInfo.getMessage("CAN_NOT_GET_ACCOUNTS"));
            submitIdle = true;
            return;
        }

        boolean isCA = userInfo.getSelectedAccount().isNeedCA();
        String redirect = null;
        // No certificate: a "REDIRECT_CAAPPLY" value of "Y" starts a LoginController run, anything
        // else shows a dialog, and either way the order stops.
        if (isCA && !CertHelper.hasCertificate(activity, accInfo.getBrokerId(), getUserInfo().getUserId())) {
            if (tpLibAdapter.getLoginHelper().containsKey("REDIRECT_CAAPPLY")) {
                redirect = ((String[]) tpLibAdapter.getLoginHelper().getValue("REDIRECT_CAAPPLY"))[0];
            }
            if (redirect != null && redirect.equals("Y")) {
                TPLoginInfo info = new TPLoginInfo();
                info.SN = "G:" + accInfo.getBrokerId() + CommonInfo.getDeviceKey();
                info.TimeMargin = AppConfigHelper.getTimeMargin();
                info.PhoneModel = DeviceConfig.model;
                info.PhoneIMEI = DeviceConfig.imei;
                TPLibAdapter adapter = tpLibAdapter;
                new LoginController(adapter.loginHelper, info, adapter.loginCallback).start();
            } else {
                showCertificateNotExistDialog();
            }
            submitIdle = true;
            return;
        }

        StringBuffer errors = validateForm(rootView);
        if (errors.length() > 0) {
            submitIdle = true;
            postErrorDialog(errors.toString());
            return;
        }

        tradeInfo = buildTradeInfo(rootView);
        if (tpParameters.isCERT64()) {
            tradeInfo.setCertificate(AccountFilterHelper.fetchCertificate(activity, userInfo));
        }
        tradeInfo.setOu(CertHelper.getOu(activity, accInfo.getBrokerId(), userInfo.getUserId()));

        // Spread forms reach this point without a side check, so an empty first side stops the
        // order here.
        if (tradeInfo.getSide().trim().equals("")) {
            submitIdle = true;
            postErrorDialog("請選擇買賣別!!");
            return;
        }

        if (accInfo.getBrokerId().equals("PLS")) {
            if (tradeInfo.getCallPut() != null && !tradeInfo.getCallPut().equals("")) {
                if (Integer.parseInt(tradeInfo.getQuantity()) > 200) {
                    postErrorDialog("選擇權委託數量不可大於200口");
                    submitIdle = true;
                    return;
                }
            } else if (Integer.parseInt(tradeInfo.getQuantity()) > 100) {
                postErrorDialog("期貨委託數量不可大於100口");
                submitIdle = true;
                return;
            }
        } else if (tradeInfo.getCallPut() == null || tradeInfo.getCallPut().equals("")) {
            // Example: FO_F_LIMIT "100" and a quantity of 120 stop the order with an out-of-range
            // message, unless the stock id is in FO_F_LIMIT_OTHERID and FO_F_LIMIT_OTHER is at
            // least 120.
            int quantity = Integer.parseInt(tradeInfo.getQuantity().trim());
            int limit = Integer.parseInt(ACCInfo.getMessage("FO_F_LIMIT"));
            int otherLimit = Integer.parseInt(ACCInfo.getMessage("FO_F_LIMIT_OTHER"));
            if (containsCsvValue(ACCInfo.getMessage("FO_F_LIMIT_OTHERID"), tradeInfo.getStockId())) {
                limit = otherLimit;
            }
            if (quantity > limit) {
                submitIdle = true;
                postErrorDialog(ACCInfo.getMessageFormatted("FO_F_OUT_OF_RANGE_NEW", "\n", String.valueOf(limit)));
                return;
            }
        }

        confirmView = LayoutInflater.from(activity).inflate(LayoutIds.accounts_check, null);
        confirmView = buildConfirmView(confirmView, tradeInfo);

        if (accInfo.isFoPopular() && isOverLimit()) {
            new AlertDialog.Builder(activity).setTitle("下單警示").setMessage(buildColdItemWarning(tradeInfo))
                    .setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showConfirmDialog(confirmView);
                        }
                    }).setNegativeButton(ACCInfo.getMessage("CANCEL"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            submitIdle = true;
                        }
                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            submitIdle = true;
                        }
                    }).show();
        } else if (orderOnly) {
            // orderOnly without a confirmation view goes straight to the password step used by
            // showConfirmDialog; here a non-zero TPWD also accepts the saved login password when
            // tradeUtility allows it.
            if (accountInfo.isConfirmViewEnabled()) {
                showConfirmDialog(confirmView);
            } else if (!cancelling) {
                submitIdle = true;
                cancelling = true;
                if (tpParameters.getPasswordMode() == 1) {
                    String key = PrefStore.buildKey("HideTradeDialog", userGroup.getUserInfo().getUserId());
                    if (CertificateUtils.loadCertBytes(activity, key) != null) {
                        byte[] saved = CertificateUtils.loadCertBytes(activity, PrefStore.buildKey("TWPD", userGroup.getUserInfo().getUserId()));
                        tradeInfo.setTradePassword(FileStorage.decodeUtf8Trimmed(saved));
                        onTradeReady();
                    } else {
                        showTradePasswordDialog();
                    }
                } else if (tpParameters.getTPWD() != 0) {
                    if (tradeUtility.isSavedPasswordEnabled() && !getUserInfo().getSavedPassword().equals("")) {
                        onTradeReady();
                    } else {
                        showTransactionPasswordDialog();
                    }
                } else {
                    onTradeReady();
                }
            }
        } else {
            showConfirmDialog(confirmView);
        }
    }

    /**
     * Tapping a best-five price copies it into the price field only in limit mode, and only when
     * it is neither empty nor "--".
     */
    public void createBestFive() {
        BestFiveOrderView view = (BestFiveOrderView) rootView.findViewById(ViewIds.BestFive);
        bestFiveView = view;
        if (currentItem == null) {
            view.setItemData(new STKItem());
        } else {
            view.setItemData(currentItem);
        }
        bestFiveView.setStageMode(3);
        bestFiveView.setIsOrderPage(true);
        bestFiveView.setVisibility(View.VISIBLE);
        bestFiveView.setTextSize(DisplayUtil.dpToPx(activity, 16));
        bestFiveView.setTopTextSize(DisplayUtil.dpToPx(activity, 16));
        bestFiveView.setTopHeight(DisplayUtil.dpToPx(activity, 20));
        bestFiveView.invalidate();
        bestFiveView.setOnBuySellClick(new BestFiveOrderView.OnBuySellClickListener() {
            @Override
            public void onBuyClick(STKItem item, int index, String price) {
                if (setPriceButton.getText().equals("限價") && price != null && !price.equals("") && !price.equals("--")) {
                    quantityInput.setText(price);
                }
            }

            @Override
            public void onSellClick(STKItem item, int index, String price) {
                if (setPriceButton.getText().equals("限價") && price != null && !price.equals("") && !price.equals("--")) {
                    quantityInput.setText(price);
                }
            }
        });
    }

    /**
     * Shows progress and disables the confirm button, prepares the signed payload through
     * sendQuoteRequests, and then sends the order unless the login password is empty.
     */
    @Override
    public void onTradeReady() {
        postProgress(ACCInfo.getMessage("ORDER_PROCESSING"));
        confirmButton.setEnabled(false);

        sendQuoteRequests();

        if (userInfo.getPassword().equals("")) {
            ToastUtil.show(activity, ACCInfo.getMessage("O_USERPWD_W"));
            resetConfirmButton();
            dismissProgress();
            return;
        }
        sendOrderRequest();
    }

    /**
     * Prepares the payload on tradeInfo before sendOrderRequest. With CA (accInfo.isCaRequired or
     * the account's flag), a preset RAWFO template is filled and signed, with a trailing NUL when
     * CAZERO is non-zero; otherwise OrderParams are turned into request strings and the first is
     * signed. Without CA only a RAWFO template is decoded into raw data. A signing exception sets
     * processing and clears cancelling, so sendOrderRequest stops with the signing message.
     */
    public void sendQuoteRequests() {
        if (isOrderDisabled()) {
            return;
        }

        boolean isCA = userInfo.getSelectedAccount().isNeedCA();

        if (accInfo.isCaRequired() || isCA) {
            if (tpParameters.getRAWFO() != null && !tpParameters.getRAWFO().isEmpty()) {
                // 已有預先組好的電文
                String msg = buildRawData(1, tpParameters.getRAWFO());
                tradeInfo.setCertSerial(CertSignFacade.getCertSerial(activity, brokerId, getUserInfo().getUserId()));
                tradeInfo.setCertSubject(CertSignFacade.getCertSubject(activity, brokerId, getUserInfo().getUserId()));
                tradeInfo.setOu(CertHelper.getOu(activity, brokerId, userInfo.getUserId()));

                String payload = tpParameters.getCAZERO() != 0 ? msg + '\0' : msg;
                String signSource = app.util.BaseFragment.decodeSingle(tradeInfo, payload);

                CertHelper.updateOldCaFlag(activity, brokerId, getUserInfo().getUserId());
                try {
                    tradeInfo.setSignedData(CertSignFacade.signData(activity, brokerId, getUserInfo().getUserId(), signSource, tpParameters.getSignMode() == 1));
                } catch (Exception e) {
                    processing = true;
                    cancelling = false;
                }
            } else {
                OrderParams order = new OrderParams();
                order.setAccountNo(userInfo.getSelectedAccount().getAccountNo());
                order.setBranchCode(userInfo.getSelectedAccount().getBranchCode());
                order.setSubAccount(userInfo.getSelectedAccount().getSubAccount());
                order.setUserId(userInfo.getUserId());
                order.setType(userInfo.getSelectedAccount().getType());
                order.setIp(userInfo.getIp());
                order.setLoginFlag(1);
                // For "CSC" futures orders the product code is translated through settingLines
                // when that file has loaded.
                if (brokerId.equals("CSC")
                        && (tradeInfo.getCallPut() == null || tradeInfo.getCallPut().equals(""))) {
                    if (settingLines != null) {
                        String code = lookupSettingValue(tradeInfo.getStockId());
                        tradeInfo.setProductCode(code);
                        order.setStockCode(code);
                    } else {
                        order.setStockCode(tradeInfo.getStockId());
                    }
                } else {
                    order.setStockCode(tradeInfo.getStockId());
                }
                order.setBuySell(tradeInfo.getSide());
                order.setRemark(tradeInfo.getMonth());
                order.setTradeType(tradeInfo.getCallPut());
                order.setPriceFlag(tradeInfo.getPriceType());
                // The second leg: its side and its month.
                order.setOffsetBuySell(tradeInfo.getSecondSide());
                order.setOffsetSettlementMonth(tradeInfo.getSecondMonth());
                order.setDealType(tradeInfo.getStrikePrice());
                order.setPriority(tradeInfo.getTradeFlag());
                order.setTimeInForce(tradeInfo.getTimeInForce());
                order.setQuantity(tradeInfo.getQuantity());
                order.setOpenCloseFlag(tradeInfo.getOrderType());
                order.setOrderTypeCode(getOrderTypeCode());
                // HH is the 24-hour clock field.
                order.setOrderTime(PhoneDialer.format("yyyyMMddHHmmss"));

                // Spread orders are marked with order kind "2".
                if (isFutures) {
                    order.setOrderKind("2");
                }
                if (brokerId.equals("TCS")) {
                    order.setENumber(userInfo.getSelectedAccount().getENumber());
                }
                if (brokerId.equals("MLS")) {
                    if (isFutures) {
                        order.setSpreadFlag(true);
                    }
                    order.setPassword(userInfo.getPassword());
                }
                // The request parameters are handed over through a static field, which the
                // following buildRequests call reads.
                OrderRequestBuilder.currentOrder = order;
                String[] telegram = OrderRequestBuilder.buildRequests(getContext(), brokerId, "4", AppConfigHelper.getTimeMargin());

                Base64Codec base64 = new Base64Codec();

                // For "DCN", P7 is set to 0, the raw data is the base64 of the second request
                // string, and the first string is signed as built.
                if (brokerId.equals("DCN")) {
                    tpParameters.setP7(0);
                    tradeInfo.setCertSerial(CertSignFacade.getCertSubject(activity, brokerId, getUserInfo().getUserId()));
                    tradeInfo.setCaSerial(CertSignFacade.getCertSerial(activity, brokerId, getUserInfo().getUserId()));
                    tradeInfo.setCertSubject(CertSignFacade.getCertSubject(activity, brokerId, getUserInfo().getUserId()));
                    tradeInfo.setOu(CertHelper.getOu(activity, brokerId, userInfo.getUserId()));
                    tradeInfo.setRawData(base64.encode(FileStorage.getUtf8Bytes(telegram[1])));
                    CertHelper.updateOldCaFlag(activity, brokerId, getUserInfo().getUserId());

                    try {
                        tradeInfo.setSignedData(CertSignFacade.signData(activity, brokerId, getUserInfo().getUserId(), telegram[0], tpParameters.getSignMode() == 1));
                    } catch (Exception e) {
                        processing = true;
                        cancelling = false;
                    }
                } else {
                    tradeInfo.setCertSerial(CertSignFacade.getCertSerial(activity, brokerId, getUserInfo().getUserId()));
                    tradeInfo.setCertSubject(CertSignFacade.getCertSubject(activity, brokerId, getUserInfo().getUserId()));
                    tradeInfo.setOu(CertHelper.getOu(activity, brokerId, userInfo.getUserId()));
                    // For other brokers the first string is first rewritten by applyRawDecode, and
                    // that result is signed.
                    telegram[0] = app.util.BaseFragment.applyRawDecode(tradeInfo, telegram);
                    CertHelper.updateOldCaFlag(activity, brokerId, getUserInfo().getUserId());

                    try {
                        tradeInfo.setSignedData(CertSignFacade.signData(activity, brokerId, getUserInfo().getUserId(), telegram[0], tpParameters.getSignMode() == 1));
                    } catch (Exception e) {
                        processing = true;
                        cancelling = false;
                    }
                }
            }
        } else if (tpParameters.getRAWFO() != null && !tpParameters.getRAWFO().isEmpty()) {
            // 不使用CA下單
            String msg = buildRawData(1, tpParameters.getRAWFO());
            tradeInfo.setRawData(app.util.BaseFragment.decodeWithConfigSign(msg));
        }
    }

    /**
     * Keeps the seek bar in step with the price text; a market label resets its progress.
     */
    @Override
    public void onInputChanged() {
        String value = quantityInput.getText().toString();
        if (value.contains("市價")) {
            priceSeekBar.resetProgress();
        } else {
            priceSeekBar.updateProgressForPrice(value);
        }
    }

    /**
     * Stops pushes, clears the quote views through message 10, and sends a quote query whose
     * sequence becomes selectedIndex. stockText keeps the code for reloads, and the GETSTK reply
     * arrives in onMessage.
     */
    public void requestItemPrice(String code) {
        if (NetworkManager.getInstance().containsPushListener(pushListener)) {
            NetworkManager.getInstance().removePushListener(pushListener);
        }

        handler.sendEmptyMessage(10);

        PublishTelegram tp = PublishTelegram.getInstance();
        selectedIndex = tp.sendStockQuery(tp.getExchangeServiceType(code, true), QueryBuilder.getInstance().buildStockQuery(code), this);
        this.stockText = code;
    }

    @Override
    protected boolean onInfoTouch(View rootView, TradeInfo tradeinfo) {
        return false;
    }

    /**
     * Colors the confirmation by side. For a spread (two sides, no call/put), buy then sell uses
     * the sell color and sell then buy the buy color; otherwise the first side's color is used.
     * Then the text is set to black and LinearLayout02 is removed from its parent.
     */
    protected void setDefaultFields(View rootView, TradeInfo info) {
        TradeUtility.getInstance();
        if (TextUtils.isEmpty(info.getCallPut()) && !TextUtils.isEmpty(info.getSide()) && !TextUtils.isEmpty(info.getSecondSide())) {
            if (info.getSide().trim().equals("B") && info.getSecondSide().trim().equals("S"))
                rootView.setBackgroundColor(TradeUtility.getSellColor());
            else if (info.getSide().trim().equals("S") && info.getSecondSide().trim().equals("B"))
                rootView.setBackgroundColor(TradeUtility.getBuyColor());
        } else {
            if (info.getSide().trim().equals("B")) rootView.setBackgroundColor(TradeUtility.getBuyColor());
            else if (tradeInfo.getSide().trim().equals("S"))
                rootView.setBackgroundColor(TradeUtility.getSellColor());
        }

        // 確認內容文字統一為黑色
        TextView data = (TextView) rootView.findViewById(ViewIds.TV_Data);
        data.setTextColor(Color.BLACK);

        LinearLayout layout = (LinearLayout) rootView.findViewById(ViewIds.LinearLayout02);
        ViewGroup parent = (ViewGroup) layout.getParent();
        parent.removeView(layout);
    }

    @Override
    protected void refreshStockView() {
        // The product text opens the picker instead of taking typed input.
        itemIdText = (AutoResizeTextView) rootView.findViewById(ViewIds.ET_ITEMID_INPUT);
        itemIdText.setOnClickListener(symbolClickListener);
    }

    /**
     * Push data is merged into currentItem, and message 2 then redraws on the handler's thread.
     */
    @Override
    public void onItemUpdated(STKItem stockObject) {
        StockItemHelper.merge(currentItem, stockObject);
        handler.sendEmptyMessage(2);
    }

    /**
     * Restarts the page from incoming order data: resets the form, copies the data, sets the
     * quantity from index 10, reloads the products and selects the one at index 1. Spread mode
     * follows index 3, and index 0 picks a shown position button by tag, falling back to the
     * first.
     */
    @Override
    protected void onBestFiveUpdated(String[] data) {
        resetOrderForm();
        currentItem = null;
        tradeAccounts = data.clone();

        showHint = true;
        loadOnStart = true;

        priceInput.setText(tradeAccounts[10]);//COUNT

        if (NetworkManager.getInstance().containsPushListener(pushListener)) {
            NetworkManager.getInstance().removePushListener(pushListener);
        }

        loadMonthNames();
        selectProductIndex(0);

        if (showHint) {
            if (!tradeAccounts[3].equals("")) {// isFutures
                isFutures = true;
                modeGroup.check(ViewIds.RB_MULT);
                quantityInput.setInputType(InputType.TYPE_CLASS_NUMBER
                        | InputType.TYPE_NUMBER_FLAG_DECIMAL
                        | InputType.TYPE_NUMBER_FLAG_SIGNED);
                updateMonthLayout();
            } else {
                isFutures = false;
                modeGroup.check(ViewIds.RB_SINGLE);
                updateMonthLayout();
            }

            if (loadOnStart) {
                int count = 0;
                for (RadioButton rb : orderTypeButtons) {
                    if (rb.isShown() && rb.getTag().equals(tradeAccounts[0])) {
                        rb.setChecked(true);
                        count++;
                        break;
                    }
                }

                if (count == 0) {
                    orderTypeButtons[0].setChecked(true);
                }
            }
        }
        dataLoaded = true;
    }

    /**
     * Asks for the popup-settings file; its GETFILE reply arrives in onMessage.
     */
    private void requestPopupList() {
        String query = QueryBuilder.getInstance().buildFileDownload("POPU_F", "00000000000000", "", "");
        selectedIndex = PublishTelegram.getInstance().sendStockQuery("S", query, this);
    }

    /**
     * Queries the month list of the product in itemIdText's tag; the reply is handled by its own
     * listener below, not by onMessage.
     */
    private void requestMonthList() {
        final String s = itemIdText.getTag().toString();
        String query = QueryBuilder.getInstance().buildRangeDefault(s, 0, 100);
        selectedIndex = PublishTelegram.getInstance().sendStockQuery("S", query, new Listener() {
            @Override
            public void onMessage(TelegramResponse response) {
                // A reply whose sequence no longer matches selectedIndex belongs to an earlier request
                // and is dropped. selectedIndex is shared with every other send on this page, so any
                // later send also makes this reply stale.
                if (response.requestId != selectedIndex) {
                    dismissProgress();
                    return;
                }
                // Rebuilds both month lists from the reply, skipping "*" codes and removing
                // itemCode from each code: item "AB" and code "ABX1/ABX2" give "X1/X2". A code
                // with "/" after its first character becomes a spread row named from each half;
                // anything else becomes a single month.
                if (response.isSuccess()) {
                    ArrayList<STKItem> itemList = ParserTelegram.parse(ParserTelegram.ParserType.QUERY,
                            AppConfigHelper.bytesToString(response.rawData)).items;

                    dismissProgress();
                    singleMonths = new ArrayList<MonthItem>();
                    spreadMonths = new ArrayList<MonthItem>();
                    if (stockItems == null) {
                        stockItems = new ArrayList<STKItem>();
                    } else {
                        stockItems.clear();
                    }
                    int count = 0, count2 = 0;

                    for (int i = 0; i < itemList.size(); i++) {
                        // 排除代碼以 * 開頭的商品
                        if (!itemList.get(i).code.startsWith("*")) {
                            MonthItem fi2 = new MonthItem();
                            fi2.code = itemList.get(i).code.replaceAll(itemCode, "");
                            fi2.deal = itemList.get(i).deal;
                            fi2.yClose = itemList.get(i).yClose;

                            if (fi2.code.indexOf("/") > 0) {
                                // 近/遠月
                                String[] date = fi2.code.split("/");
                                fi2.displayName = tradeUtility.formatName(date[0]);
                                fi2.secondName = tradeUtility.formatName(date[1]);

                                spreadMonths.add(count2, fi2);
                                count2++;
                            } else {
                                // 單月
                                fi2.displayName = tradeUtility.formatName(fi2.code);
                                singleMonths.add(count, fi2);
                                count++;
                            }

                            stockItems.add(itemList.get(i));
                        }
                    }

                    // 依帶入的下單資料或保存的月份決定預設月份
                    int tmpIndex = showHint ? -1 : 0;

                    if (showHint) {
                        if (!tradeAccounts[3].equals("")) {// isFutures
                            for (int k = 0; k < spreadMonths.size(); k++) {
                                if (tradeAccounts[2].equals(spreadMonths.get(k).displayName) &&
                                        tradeAccounts[3].equals(spreadMonths.get(k).secondName)) {
                                    isFutures = true;
                                    tradeAccounts[2] = "";
                                    tradeAccounts[3] = "";
                                    tmpIndex = k;
                                    break;
                                }
                            }
                        } else if (!tradeAccounts[2].equals("")) {
                            for (int k = 0; k < singleMonths.size(); k++) {
                                if (tradeAccounts[2].equals(singleMonths.get(k).displayName)) {
                                    isFutures = false;
                                    tradeAccounts[2] = "";
                                    tmpIndex = k;
                                    break;
                                }
                            }
                        }
                    } else if (restoringState && !TextUtils.isEmpty(savedMonthText)) {
                        for (int k = 0; k < singleMonths.size(); k++) {
                            if (savedMonthText.equals(singleMonths.get(k).displayName)) {
                                isFutures = false;
                                savedMonthText = "";
                                tmpIndex = k;
                                break;
                            }
                        }
                    }

                    applyMonthIndex(tmpIndex);
                } else {
                    dismissProgress();
                }
            }

            @Override
            public void onDisconnect() {
                dismissProgress();
                ToastUtil.show(activity, "callbackTimeout !! ");
            }
        });
        // A negative sequence from sendStockQuery is shown as a toast.
        if (selectedIndex < 0) ToastUtil.show(activity, "stockPackageNo : " + selectedIndex);
    }

    /**
     * Asks for the settings file read by lookupSettingValue; its GETFILE reply arrives in
     * onMessage.
     */
    private void requestFutureList() {
        String query = QueryBuilder.getInstance().buildFileDownload("FUT", "00000000000000", "", "");
        selectedIndex = PublishTelegram.getInstance().sendStockQuery("S", query, this);
    }

    @Override
    public void onPriceUp() {
        // The step buttons act only on a well-formed limit price; tickMode tells adjustPrice which
        // way to step.
        if (checkPriceFormat()) {
            tickMode = 1;
            quantityInput.setText(adjustPrice(quantityInput.getText().toString()));
            quantityInput.setTextColor(Color.WHITE);
            onInputChanged();
        }
    }

    @Override
    public void onPriceDown() {
        if (checkPriceFormat()) {
            tickMode = 2;
            quantityInput.setText(adjustPrice(quantityInput.getText().toString()));
            quantityInput.setTextColor(Color.WHITE);
            onInputChanged();
        }
    }

    @Override
    public void onVolUp() {
        // Volume up: empty text or a value below 1 becomes 1, anything else goes up by 1.
        if (priceInput.getText() != null) {
            if (priceInput.getText().toString().trim().equals("")) {
                priceInput.setText("1");
            } else {
                int count = Integer.parseInt(priceInput.getText().toString());
                if (count < 1) {
                    priceInput.setText("1");
                } else {
                    priceInput.setText(String.valueOf(count + 1));
                }
            }
        }
    }

    @Override
    public void onVolDown() {
        // Volume down never goes below 1: empty text or a value of 1 or less becomes 1.
        if (priceInput.getText() != null) {
            if (priceInput.getText().toString().trim().equals("")) {
                priceInput.setText("1");
            } else {
                int count = Integer.parseInt(priceInput.getText().toString());
                if (count <= 1) {
                    priceInput.setText("1");
                } else {
                    priceInput.setText(String.valueOf(count - 1));
                }
            }
        }
    }

    @Override
    @SuppressLint("InflateParams")
    public void onConfirmClick() {
        // Entry point of the confirm button. A limit price must be numeric. With a quote,
        // keyboardVisible set and no login needed, a query with "03" for the first leg runs first
        // and its comma list is stored in accountLabels; message 9 then submits, even after a
        // failure or a timeout.
        accountLabels = null;

        if (priceMode == 0 && !quantityInput.getText().toString().matches("^[-]?\\d+(\\.\\d+)?$")) {
            DialogHelper.showMessage(activity, ACCInfo.getMessage("FO_P_EMPTY"))
                    .show();
            return;
        }

        STKItem obj = currentItem;
        if (obj != null) {
            if (!Properties.getInstance().needLogin && keyboardVisible) {
                postProgress("");
                sendPriceQuery(currentItem, firstLeg.code, "03", new Listener() {
                    @Override
                    public void onMessage(TelegramResponse response) {
                        dismissProgress();

                        if (response.isSuccess()) {
                            String data = ParserTelegram.decodeText(response.rawData);

                            if (!TextUtils.isEmpty(data)) accountLabels = data.split(",");
                        } else {
                            postToast(response.message);
                        }

                        handler.sendEmptyMessage(9);
                    }

                    @Override
                    public void onDisconnect() {
                        dismissProgress();
                        postToast("查詢商品盤別逾時");
                        handler.sendEmptyMessage(9);
                    }
                });
            } else {
                handler.sendEmptyMessage(9);
            }
        } else if (obj == null) {
            postErrorDialog("請選擇商品");
        }
    }

    /**
     * Replies to queries sent with this page as listener, dispatched by funcID: W1011 is the order
     * result, GETFILE a downloaded settings file, GETSTK a quote. A non-zero result or error code
     * shows the message and resets the confirm button, and progress is dismissed at the end in
     * every case.
     */
    @Override
    public void onMessage(TelegramResponse response) {
        if (response.resultCode == 0 && response.errorCode == 0) {
            TPTelegramData tpData = TelegramFactory.createTelegram(activity, response);
            String funcID = tpData.funcID;
            switch (funcID) {
                case "W1011": {
                    AccountsObject accObj = (AccountsObject) tpData.tp;

                    if (accInfo.isShowOrderResult()) {
                        postAccountResult(accObj);
                    } else if (accObj != null && accObj.getResultMessage() != null) {
                        postErrorDialog(accObj.getResultMessage());
                    } else {
                        postErrorDialog(ACCInfo.getMessage("FO_DONE"));
                    }

                    // When isOrderDisabled is true, message 7 resets the whole form; otherwise
                    // only the confirm button is reset.
                    if (isOrderDisabled()) {
                        handler.sendEmptyMessage(7);
                        break;
                    }
                    resetConfirmButton();
                    break;
                }
                case "GETFILE": {
                    Bundle bundle = ParserTelegram.parsePacketHeader(response.rawData);

                    if (bundle != null) {
                        String data = AppConfigHelper.readUtf8(bundle.getByteArray("DATA"));

                        // GETFILE carries both files. While awaitingPopup is set and isFoPopular
                        // holds, the data becomes popupSettings, so "ABC=3,Y" stores "3,Y" under
                        // "ABC"; otherwise it becomes settingLines.
                        if (awaitingPopup && accInfo.isFoPopular()) {
                            popupLines = data.split("\r\n");

                            // Each line of the popup file is "code=limit,flag". A line without "="
                            // is skipped.
                            for (String settingLine : popupLines) {
                                String[] str = settingLine.split("=");
                                if (str.length < 2) continue;
                                String key = str[0];
                                String settings = str[1];

                                popupSettings.put(key, settings);
                            }
                            awaitingPopup = false;
                            break;
                        }
                        settingLines = data.split("\r\n");
                    }
                    break;
                }
                case "GETSTK": {  // 查價
                    // An empty reply leaves currentItem null and only dismisses progress.
                    currentItem = new STKItem();
                    ArrayList<STKItem> parsed = ParserTelegram.parse(ParserTelegram.ParserType.QUERY,
                            AppConfigHelper.bytesToString(response.rawData)).items;
                    STKItem item = parsed.isEmpty() ? null : parsed.get(0);
                    currentItem = item;

                    if (item != null) {
                        String specialValue = getSpecialTag(item, "I_2");
                        boolean specialType = !TextUtils.isEmpty(specialValue) && specialValue.equalsIgnoreCase("Y");

                        // When the "I_2" tag is "Y" and the "*" form has not been used yet, the
                        // quote is queried again with "*" and the flag is set, so the second reply
                        // passes this branch.
                        if (!keyboardVisible && specialType) {
                            // 特殊商品，以 * 開頭的代碼重新查詢
                            requestItemPrice("*" + currentItem.code);
                            keyboardVisible = true;
                            requestFoeData(0, itemCode);
                            break;
                        }

                        dismissProgress();
                        // Message 3 fills the form now and message 8 subscribes to pushes a second
                        // later. With an active orderTypeHelper and market type "03" the settings
                        // file is requested; otherwise, with isFoPopular, the popup file is
                        // requested once and applied to later quotes.
                        handler.sendEmptyMessage(3);
                        handler.sendEmptyMessageDelayed(8, 1000L);

                        if (orderTypeHelper.active && currentItem.marketType.equals("03")) {
                            handler.sendEmptyMessage(4);
                            break;
                        }

                        if (accInfo.isFoPopular()) {
                            if (popupLines == null) {
                                handler.sendEmptyMessage(5);
                                break;
                            }
                            handler.sendEmptyMessage(6);
                        }
                        break;
                    }
                    dismissProgress();
                    break;
                }
                default:
                    break;
            }
        } else {
            String errorMessage = response.message;
            if (errorMessage != null && errorMessage.length() > 0)
                postErrorDialog(response.message);

            resetConfirmButton();
        }
        dismissProgress();
    }

    /**
     * Handles the "S" and "P" records: "S" reloads the product (index 0 without a quoted code) and
     * "P" marks pushes as ready. Once both have arrived, the last code is quoted again with
     * reloadPending set and both flags are cleared. Records with a non-zero count are ignored.
     */
    @Override
    protected void onOrderUpdate(Record record) {
        if (record.count != 0) return;

        if (record.name.equals("S")) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (TextUtils.isEmpty(stockText)) {
                        selectProductIndex(0);
                    } else {
                        selectProductIndex(selectedProductIndex);
                    }
                }
            });
            refreshFlag = true;
        } else if (record.name.equals("P")) {
            loadingFlag = true;
        }

        if (refreshFlag && loadingFlag) {
            if (!TextUtils.isEmpty(stockText)) {
                requestItemPrice(stockText);
                reloadPending = true;
            }

            // 都刷新完
            refreshFlag = false;
            loadingFlag = false;
        }
    }

    /**
     * Timeout for queries sent with this page as listener: resets the confirm button, dismisses
     * progress and shows an error.
     */
    @Override
    public void onDisconnect() {
        resetConfirmButton();
        dismissProgress();
        postErrorDialog("伺服器回應逾時,請重新確認您設定的期貨商品。");
    }
}
