package com.drateto.trade.order;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.AccountFilterHelper;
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
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.account.TelegramFactory;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.trade.widget.BestFive;
import com.drateto.trade.widget.BestFivePopup;
import com.drateto.trade.widget.OrderPanelListener;
import com.drateto.trade.widget.PriceSeekBar;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.DeviceConfig;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.StockItemHelper;
import app.util.PhoneDialer;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.CustomDialog;

import app.dialog.DialogHelper;
import app.finance.StockBatch;
import app.net.Listener;
import app.net.NetworkManager;
import app.net.Record;
import app.net.TelegramResponse;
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
import app.util.CertificateUtils;
import app.util.DebugLog;
import app.util.PrefStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class FutureOrderPage2 extends TradeOrderBase implements Listener {

    // the best-five panel of popupSpinner (its buy/sell taps fill the price)
    private OrderPanelListener quotePanel;

    private int priceType;
    private StrategyPanel monthHelper;
    private String[] productNames;
    private String[] productCodes;
    private ArrayList<DateItem> frontMonthItems;
    private ArrayList<DateItem> spreadMonthItems;
    private ArrayList<STKItem> stockItems;
    private TextView itemIdText;
    private TextView buyPriceText;
    private TextView sellPriceText;
    private TextView dealPriceText;
    private TextView monthText;
    private TextView monthText2;
    private RadioGroup buySellGroup;
    private RadioGroup buySellGroup2;
    private ImageView selectButton;
    private RadioGroup otradeGroup;
    private RadioGroup tifGroup;
    private Button priceTypeButton;
    private PriceSlot firstSlot;
    private PriceSlot secondSlot;

    private Bundle keepV = new Bundle();
    private int accountLevel = 0;
    private boolean dialogEnabled = true;
    private boolean orderReady = true;
    private String[] orderCodeLines = null;
    private boolean monthSelectable = true;
    private String[] fileLines = null;
    private int firstSlotIndex = 0;
    private int secondSlotIndex = 0;
    private LinkedHashMap<String, String> fileSettings = new LinkedHashMap<>();
    private boolean fileLoadPending = false;
    private String itemCode = "";
    private String itemName = "";

    private boolean sellEnabledFlag = true;
    private boolean buyEnabledFlag = true;
    private boolean buyLinkFlag = true;
    private boolean sellLinkFlag = true;

    private String[] priceTypeLabels = {"自動", "新倉", "平倉", "當沖"};
    private RadioButton[] otradeButtons = new RadioButton[4];

    private boolean currencyShown = false;
    private String savedPrice = "";
    private boolean restorePending = false;
    private boolean reloadPending = false;

    private View.OnClickListener stepUpListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // An empty price is left empty. A market-price label is first replaced by the last
            // deal, so that stepping starts from a number.
            if (quantityInput.getText().toString().equals("")) return;
            if (quantityInput.getText().toString().contains("市價") && currentItem != null) {
                quantityInput.setText(currentItem.deal);
            }
            quantityInput.setText(stepPrice(quantityInput.getText().toString(), 1));
            quantityInput.setTextColor(Color.WHITE);
            onInputChanged();
        }
    };

    private View.OnClickListener stepDownListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (quantityInput.getText().toString().equals("")) return;
            if (quantityInput.getText().toString().contains("市價") && currentItem != null) {
                quantityInput.setText(currentItem.deal);
            }
            quantityInput.setText(stepPrice(quantityInput.getText().toString(), 2));
            quantityInput.setTextColor(Color.WHITE);
            onInputChanged();
        }
    };

    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags write a price back. Programmatic progress updates would otherwise
            // feed back into the field.
            if (fromUser) {
                EditText priceEdit = (EditText) rootView.findViewById(ViewIds.ET_Price);
                priceSeekBar.updatePriceFromProgress(priceEdit);
                onInputChanged();
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The bar snaps to the price that was actually written, so the thumb matches a valid
            // tick.
            priceSeekBar.updateProgressForPrice(quantityInput.getText().toString());

            onInputChanged();
        }

    };

    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 0:
                    requestQuote();
                    break;

                case 1:
                    queryStock(buildItemKey());
                    break;

                case 2:
                    refreshQuoteView();
                    break;

                case 3:

                    // reloadPending is set by onOrderUpdate after a reconnect. That path only
                    // redraws and, after recreation, restores the saved price, type and seek
                    // position. A normal first load fills the price from the quote and enables the
                    // mode switch.
                    if (reloadPending) {
                        refreshQuoteView();

                        if (restorePending) {
                            // 回復輸入的委託價格
                            quantityInput.setText(savedPrice);

                            // 回復之前選取的委託價格型態
                            setPriceType(priceType);
                            setTifSelection(priceType);

                            // 回復SeekBar
                            if (priceSeekBar != null) priceSeekBar.updateProgressForPrice(savedPrice);
                        }

                        // Both flags are cleared together, so the saved state is restored only on
                        // the first reload after recreation.
                        reloadPending = false;
                        restorePending = false;

                    } else {
                        if (loadOnStart) {
                            applyPendingData();
                        }

                        fillPriceFromStock();
                        ((RadioGroup) rootView.findViewById(ViewIds.SRG_MODE)).setEnabled(true);
                    }

                    if (currentItem != null && !TextUtils.isEmpty(currentItem.error))
                        postErrorDialog(currentItem.error);

                    dismissProgress();

                    break;
                case 4:
                    if (orderCodeLines == null) {
                        requestStockList();
                    }
                    break;

                case 5:
                    if (fileLines == null) {
                        fileLoadPending = true;
                        requestPopupList();
                    }
                    break;

                case 6:
                    applyItemSettings();
                    break;

                case 7:
                    // On TCB the product name is kept after an order. Elsewhere it is cleared
                    // along with the rest of the form.
                    if (!accInfo.getMarketCode().equals("TCB")) itemIdText.setText("");
                    resetOrderForm();
                    resetConfirmButton();
                    break;

                case 8:
                    // The subscription is skipped when the form was reset during the one-second
                    // delay after message 8 was posted.
                    if (TextUtils.isEmpty(itemCode) || firstSlot == null) return;

                    subscribeQuote(buildItemKey());
                    break;

                case 9:
                    updateStockUi();
                    break;

            }
        }
    };

    private View.OnClickListener buyQuoteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String n = ((TextView) v).getText().toString();
            if (n.equals("") || n.equals("--")) return;

            setPriceType(0);
            quantityInput.setText(n);
            quantityInput.setTag("M1");
            // Touching a best-five price only fills the field unless quick order is active:
            // order-only mode with rule 2 and a quick mode other than 1.
            if (!orderOnly || !accountInfo.isFeatureEnabled(2) || accountInfo.getPriceMode() == 1) return;

            // Quick mode 2 treats a bid tap as a buy and quick mode 3 treats it as a sell. For a
            // spread (code with "/" in market "03") the legs are set opposite, so the first leg
            // takes the other side.
            if (accountInfo.getPriceMode() == 2) {
                if ((currentItem.code.indexOf("/") > -1) && (currentItem.marketType.equals("03"))) {
                    buySellGroup.check(ViewIds.f_rb_sell);
                    buySellGroup2.check(ViewIds.f_rb_buy2);
                    quantityInput.setText(n);
                } else {
                    buySellGroup.check(ViewIds.f_rb_buy);
                    quantityInput.setText(n);
                }

                rootView.setBackgroundColor(getResources().getColor(BaseTrade.backgroundBuy));

            } else if (accountInfo.getPriceMode() == 3) {
                if ((currentItem.code.indexOf("/") > -1) && (currentItem.marketType.equals("03"))) {
                    buySellGroup.check(ViewIds.f_rb_buy);
                    buySellGroup2.check(ViewIds.f_rb_sell2);
                    quantityInput.setText(n);
                } else {
                    buySellGroup.check(ViewIds.f_rb_sell);
                    quantityInput.setText(n);
                }

                rootView.setBackgroundColor(getResources().getColor(BaseTrade.backgroundSell));
            }
        }
    };

    private View.OnClickListener sellQuoteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String n = ((TextView) v).getText().toString();
            if (n.equals("") || n.equals("--")) return;

            setPriceType(0);
            quantityInput.setText(n);
            quantityInput.setTag("M1");
            // The ask listener mirrors the bid listener with the sides swapped.
            if (!orderOnly || !accountInfo.isFeatureEnabled(2) || accountInfo.getPriceMode() == 1) return;

            if (accountInfo.getPriceMode() == 2) {
                if ((currentItem.code.indexOf("/") > -1) && (currentItem.marketType.equals("03"))) {
                    buySellGroup.check(ViewIds.f_rb_buy);
                    buySellGroup2.check(ViewIds.f_rb_sell2);
                } else {
                    buySellGroup.check(ViewIds.f_rb_sell);
                }

                rootView.setBackgroundColor(getResources().getColor(BaseTrade.backgroundSell));

            } else if (accountInfo.getPriceMode() == 3) {
                if ((currentItem.code.indexOf("/") > -1) && currentItem.marketType.equals("03")) {
                    buySellGroup.check(ViewIds.f_rb_sell);
                    buySellGroup2.check(ViewIds.f_rb_buy2);
                } else {
                    buySellGroup.check(ViewIds.f_rb_buy);
                }

                rootView.setBackgroundColor(getResources().getColor(BaseTrade.backgroundBuy));
            }
        }
    };

    private View.OnClickListener quotePickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String ss = ((TextView) v).getText().toString();
            if (ss.equals("") || ss.equals("--")) return;

            if (quantityInput.isEnabled()) {
                quantityInput.setText(ss);
                quantityInput.setTag("M1");
            }
        }
    };

    private View.OnClickListener productPickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            alertDialog = DialogHelper.showListDialog(
                    activity,
                    productNames,
                    ACCInfo.getMessage("FO_PRODUCTS_W"),
                    false,
                    new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            resetOrderForm();
                            selectProduct(position);
                            alertDialog.cancel();
                        }
                    }
            );

            alertDialog.show();
        }
    };

    private View.OnClickListener monthPickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (frontMonthItems == null) {
                return;
            }

            // 第一次進來不用儲存資料
            if (!monthText.getText().toString().equals("")) {
                saveSelectedMonths();
            }
            // 載入佈局
            ListView view = (ListView) LayoutInflater.from(activity).inflate(LayoutIds.fo_future_date_listview, null);
            final DateListAdapter adapter = new DateListAdapter(activity, frontMonthItems);
            view.setAdapter(adapter);

            if (isFutures) {
                String spreadTitle = itemName;
                String firstMonthTitle = getResources().getString(StringIds.fo_itemlist_title_text1).toString();
                String nextMonthTitle = getResources().getString(StringIds.fo_itemlist_title_text2).toString();
                alertDialog = DialogHelper.createDialogWithButtons(activity, firstMonthTitle, spreadTitle, nextMonthTitle, view,
                        "確認", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // Confirm is ignored until both legs have been chosen. Each leg's
                                // flag is set true once its row is tapped after a reset.
                                if (isFutures) {
                                    if (!sellEnabledFlag || !buyEnabledFlag) {
                                        return;
                                    }
                                }

                                refreshPriceLabels();
                                uiHandler.sendEmptyMessage(1);
                                dialog.dismiss();
                            }
                        },
                        "重設", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                adapter.lockAllButtons();
                            }
                        },
                        "取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                alertDialog.cancel();
                            }
                        }
                );

                // The spread dialog stays open so that an incomplete confirm does not close it.
                // The confirm handler dismisses it itself.
                alertDialog.setAutoDismiss(false);
            } else {
                String title = itemName;
                String monthTitle = getResources().getString(StringIds.fo_itemlist_title_text).toString();
                alertDialog = DialogHelper.showSimpleDialog(activity, title, monthTitle, view,
                        "確認", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                refreshPriceLabels();
                                uiHandler.sendEmptyMessage(1);
                            }
                        },
                        "取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                alertDialog.cancel();
                            }
                        }
                );
            }

            alertDialog.show();
        }
    };

    private View.OnClickListener volumeUpListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (priceInput.getText() == null) return;

            if (priceInput.getText().toString().trim().equals("")) {
                priceInput.setText("1");
            } else {
                // parseInt throws on non-numeric text such as a decimal. Values below 1 are raised
                // to 1.
                int n = Integer.parseInt(priceInput.getText().toString());
                if (n < 1) {
                    priceInput.setText("1");
                } else {
                    priceInput.setText(String.valueOf(n + 1));
                }
            }
        }
    };

    private View.OnClickListener volumeDownListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (priceInput.getText() == null) return;

            if (priceInput.getText().toString().trim().equals("")) {
                priceInput.setText("1");
            } else {
                // The quantity never goes below 1.
                int n = Integer.parseInt(priceInput.getText().toString());
                if (n <= 1) {
                    priceInput.setText("1");
                } else {
                    priceInput.setText(String.valueOf(n - 1));
                }
            }
        }
    };

    private View.OnClickListener priceTypePickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            alertDialog = DialogHelper.showListDialog(
                    activity,
                    priceTypeCodes,
                    ACCInfo.getMessage("MSG_FUNC"),
                    false,
                    new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            setPriceType(position);
                            setTifSelection(position);
                            alertDialog.dismiss();
                        }
                    }
            );

            alertDialog.show();
        }
    };

    private RadioGroup.OnCheckedChangeListener modeChangeListener = new RadioGroup.OnCheckedChangeListener() {
        private int lastChecked = ViewIds.RB_SINGLE;

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {

            // Switching mode is refused before the month lists are loaded, or while a preset
            // spread is still pending. The previous button is re-checked.
            if ((tradeAccounts != null && tradeAccounts[3].equals("")) || spreadMonthItems == null) {
                group.check(lastChecked);
                return;
            }

            if (checkedId == ViewIds.RB_SINGLE) {
                monthSelectable = true;
                isFutures = false;
                // Single mode rejects a minus sign, while spread mode allows a negative price
                // difference. This matches the price patterns in validateOrderInput.
                quantityInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                lastChecked = ViewIds.RB_SINGLE;

            } else if (checkedId == ViewIds.RB_MULT) {
                monthSelectable = true;
                isFutures = true;
                quantityInput.setInputType(
                        InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
                lastChecked = ViewIds.RB_MULT;
            }

            resetOrderForm();
            updateMonthTitle();
            // After a mode change the first month of the new list is selected, but only when a
            // product is chosen.
            if (!itemIdText.getText().toString().equals("")) {
                selectMonth(0);
            }
        }
    };

    private RadioGroup.OnCheckedChangeListener buySideListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {

            if (checkedId == ViewIds.f_rb_buy) {
                ((RadioButton) rootView.findViewById(ViewIds.f_rb_buy)).setChecked(true);

                // In spread mode the legs are kept opposite. Choosing buy on leg one forces leg
                // two to sell. sellLinkFlag is lowered while the other group is changed so that
                // its listener does not push the change back.
                if (isFutures && buyLinkFlag) {
                    if (((RadioButton) rootView.findViewById(ViewIds.f_rb_buy2)).isChecked()) {
                        sellLinkFlag = false;
                        ((RadioButton) rootView.findViewById(ViewIds.f_rb_sell2)).setChecked(true);
                        ((RadioButton) rootView.findViewById(ViewIds.f_rb_buy2)).setChecked(false);
                        sellLinkFlag = true;

                        rootView.setBackgroundColor(getResources().getColor(BaseTrade.backgroundSell));
                        if (priceSeekBar != null) priceSeekBar.applyBackground(2, BaseTrade.backgroundSell);
                    } else {
                        rootView.setBackgroundColor(getResources().getColor(BaseTrade.backgroundSell));
                        if (priceSeekBar != null) priceSeekBar.applyBackground(2, BaseTrade.backgroundSell);
                    }

                } else {
                    rootView.setBackgroundColor(getResources().getColor(BaseTrade.backgroundBuy));
                    if (priceSeekBar != null) priceSeekBar.applyBackground(1, BaseTrade.backgroundBuy);
                }

            } else if (checkedId == ViewIds.f_rb_sell) {
                ((RadioButton) rootView.findViewById(ViewIds.f_rb_sell)).setChecked(true);

                if (isFutures && buyLinkFlag) {
                    if (((RadioButton) rootView.findViewById(ViewIds.f_rb_sell2)).isChecked()) {
                        sellLinkFlag = false;
                        ((RadioButton) rootView.findViewById(ViewIds.f_rb_sell2)).setChecked(false);
                        ((RadioButton) rootView.findViewById(ViewIds.f_rb_buy2)).setChecked(true);
                        sellLinkFlag = true;

                        rootView.setBackgroundColor(getResources().getColor(BaseTrade.backgroundBuy));
                        if (priceSeekBar != null) priceSeekBar.applyBackground(1, BaseTrade.backgroundBuy);
                    } else {
                        rootView.setBackgroundColor(getResources().getColor(BaseTrade.backgroundBuy));
                        if (priceSeekBar != null) priceSeekBar.applyBackground(1, BaseTrade.backgroundBuy);
                    }

                } else {
                    rootView.setBackgroundColor(getResources().getColor(BaseTrade.backgroundSell));
                    if (priceSeekBar != null) priceSeekBar.applyBackground(2, BaseTrade.backgroundSell);
                }
            } else if (checkedId == -1) {
                ((RadioButton) rootView.findViewById(ViewIds.f_rb_buy)).setChecked(false);
                ((RadioButton) rootView.findViewById(ViewIds.f_rb_sell)).setChecked(false);
                rootView.setBackgroundColor(getResources().getColor(BaseTrade.backgroundNone));
                if (priceSeekBar != null) priceSeekBar.applyBackground(0, BaseTrade.backgroundNone);
            }
        }
    };

    private RadioGroup.OnCheckedChangeListener sellSideListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {

            if (checkedId == ViewIds.f_rb_buy2) {
                ((RadioButton) rootView.findViewById(ViewIds.f_rb_buy2)).setChecked(true);

                // The mirror of the buy-side listener: buyLinkFlag blocks the re-entrant update of
                // leg one.
                if (isFutures && sellLinkFlag) {
                    if (((RadioButton) rootView.findViewById(ViewIds.f_rb_buy)).isChecked()) {
                        buyLinkFlag = false;
                        ((RadioButton) rootView.findViewById(ViewIds.f_rb_sell)).setChecked(true);
                        ((RadioButton) rootView.findViewById(ViewIds.f_rb_buy)).setChecked(false);
                        buyLinkFlag = true;
                    }

                    rootView.setBackgroundColor(getResources().getColor(BaseTrade.backgroundBuy));
                    if (priceSeekBar != null) priceSeekBar.applyBackground(1, BaseTrade.backgroundBuy);
                }

            } else if (checkedId == ViewIds.f_rb_sell2) {
                ((RadioButton) rootView.findViewById(ViewIds.f_rb_sell2)).setChecked(true);

                if (isFutures && sellLinkFlag) {
                    if (((RadioButton) rootView.findViewById(ViewIds.f_rb_sell)).isChecked()) {
                        buyLinkFlag = false;
                        ((RadioButton) rootView.findViewById(ViewIds.f_rb_sell)).setChecked(false);
                        ((RadioButton) rootView.findViewById(ViewIds.f_rb_buy)).setChecked(true);
                        buyLinkFlag = true;
                    }
                }
                rootView.setBackgroundColor(getResources().getColor(BaseTrade.backgroundSell));
                if (priceSeekBar != null) priceSeekBar.applyBackground(2, BaseTrade.backgroundSell);
            } else if (checkedId == -1) {
                ((RadioButton) rootView.findViewById(ViewIds.f_rb_buy2)).setChecked(false);
                ((RadioButton) rootView.findViewById(ViewIds.f_rb_sell2)).setChecked(false);
                rootView.setBackgroundColor(getResources().getColor(BaseTrade.backgroundNone));
                if (priceSeekBar != null) priceSeekBar.applyBackground(0, BaseTrade.backgroundNone);
            }
        }
    };

    private void applyItemSettings() {
        String cfg = fileSettings.get(itemCode);
        if (cfg == null) cfg = fileSettings.get("FITEM");

        // In single mode, the second configured value "Y" forces a limit price with ROD. In spread
        // mode the limit price is forced always. A missing entry for both the code and "FITEM"
        // makes cfg null.
        if (!isFutures) {
            if (cfg.split(",")[1].equals("Y")) {
                afterhoursFlag = "Y";
                setPriceType(0);
                setTifSelection(0);

            } else {
                afterhoursFlag = "N";
            }
        } else {
            if (isFutures) {
                setPriceType(0);
                setTifSelection(0);
            }
        }
    }

    private void setupSeekBar() {
        priceSeekBar = (PriceSeekBar) rootView.findViewById(ViewIds.SeekBar);
        priceSeekBar.setLayoutType(1);
        // priceSeekBar is dereferenced on the line above, so the null checks here only guard later
        // reads. A missing quote leaves the bar reset.
        if (priceSeekBar != null) priceSeekBar.resetProgress();
        if (currentItem == null || priceSeekBar == null || currentItem.marketType == null
                || currentItem.type == null) {
            priceSeekBar.resetProgress();
        } else {
            // The step and seek listeners are attached, and the bar is set up from the limit
            // prices, only when futures tick data is supported.
            if (!TickInfoUtil.getInstance().isTickMapEmpty(TickType.FUTURES)) {
                priceSeekBar.setOrderADDListener(stepUpListener);
                priceSeekBar.setOrderDECListener(stepDownListener);
                priceSeekBar.setOrderSeekListener(seekListener);
                priceSeekBar.setup(currentItem.marketType, currentItem.type,
                        currentItem.yClose, currentItem.upPrice,
                        currentItem.downPrice, itemCode);
            }
        }

    }

    @Override
    public int getOrderPageId() {
        return 1;
    }

    private boolean needsOrderWarning() {
        String cfg = fileSettings.get(itemCode);
        if (cfg == null) cfg = fileSettings.get("FITEM");

        String[] kv = cfg.split(",");
        String ss = kv[0];
        String gc = kv[1];
        int limit = Integer.parseInt(ss);
        int count = firstSlotIndex;

        // For codes containing MTX, each three-character, non-spread front-month code raises the
        // limit by one, so those months fall outside the warning range.
        if ((stockItems != null) && (currentItem.code.contains("MTX"))) {
            for (int i = 0; i < frontMonthItems.size(); i++) {
                if (frontMonthItems.get(i).productCode.length() == 3 && frontMonthItems.get(i).productCode.indexOf("/") == -1) {
                    limit++;
                }
            }
        }

        // Returns true when the cold-product warning must be shown. The first value in the
        // configured line is a month-position limit, and a limit of "9" always warns. The entry
        // for the item code is used if present, otherwise the "FITEM" entry; a missing entry for
        // both makes cfg null. Example: limit 2 warns for firstSlotIndex 2 or more, and in spread
        // mode it also warns when firstSlotIndex + secondSlotIndex + 1 reaches 2.
        if (!(count < limit)) {
            return true;
        } else if (ss.equals("9")) {
            return true;
        } else if (isFutures && (count + secondSlotIndex + 1 >= limit)) {
            return true;
        }

        return false;
    }

    private void fillSlot(PriceSlot slot, int index, String code, String name, String side) {
        slot.index = index;
        slot.code = code;
        slot.name = name;
        slot.side = side;
    }

    private void showEntrustConfirm(View view) {
        alertDialog = (CustomDialog) DialogHelper.builder(activity)
                .setContentView(view)
                .setTitle("委託確認")
                .setAutoDismiss(false)
                .setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The confirm dialog clears orderReady on every exit (OK, cancel and Back)
                        // so that the next order can be started.
                        orderReady = true;
                        TradeUtility.getInstance();

                        // When TradeUtility reports itself available, the order is not sent from
                        // this dialog and only the button is reset.
                        if (TradeUtility.isAvailable()) {
                            resetConfirmButton();
                            return;
                        }

                        if (!cancelling) {
                            cancelling = true;

                            if (tpParameters.getSignMode() == 1) {
                                String key = PrefStore.getPref("HideTradeDialog",
                                        userGroup.getCurrentUser().getUserKey());

                                if (CertificateUtils.loadCertBytes(activity, key) != null) {
                                    byte[] raw = CertificateUtils.loadCertBytes(activity,
                                            PrefStore.getPref("TWPD", userGroup.getCurrentUser().getUserKey()));
                                    tradeInfo.setTradePassword(FileStorage.decodeUtf8Trimmed(raw));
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
                })
                .setNegativeButton(labelProperties.getProperty("CANCEL", ""), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        resetConfirmButton();
                        orderReady = true;
                    }

                })
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            resetConfirmButton();
                            orderReady = true;
                        }
                        return false;
                    }
                })
                .build();

        alertDialog.show();
    }

    private void refreshPriceLabels() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                priceTypeButton.setText("限價");
                monthText.setText(firstSlot.name);

                // Leg one's colour is drawn first. In spread mode leg two's colour is drawn
                // afterwards and replaces it.
                if (firstSlot.side.equals("B")) {
                    ((RadioButton) rootView.findViewById(ViewIds.f_rb_buy)).setChecked(true);
                    rootView.setBackgroundColor(-6029312); //RED

                } else if (firstSlot.side.equals("S")) {
                    ((RadioButton) rootView.findViewById(ViewIds.f_rb_sell)).setChecked(true);
                    rootView.setBackgroundColor(-16155611); //GREEN

                }

                if (isFutures) {
                    monthText2.setText(secondSlot.name);

                    if (secondSlot.side.equals("B")) {
                        ((RadioButton) rootView.findViewById(ViewIds.f_rb_buy2)).setChecked(true);
                        rootView.setBackgroundColor(-6029312); //RED

                    } else if (secondSlot.side.equals("S")) {
                        ((RadioButton) rootView.findViewById(ViewIds.f_rb_sell2)).setChecked(true);
                        rootView.setBackgroundColor(-16155611);  //GREEN
                    }
                }
            }
        });
    }

    private void subscribeQuote(String packCode) {
        PublishTelegram.getInstance().sendStocksByList("P", packCode);

        if (!NetworkManager.getInstance().containsPushListener(pushListener))
            NetworkManager.getInstance().addPushListener(pushListener);
    }

    private void setupInfoButton() {
        ImageButton info = (ImageButton) rootView.findViewById(ViewIds.ib_info);
        info.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        String msg = activity.getResources().getString(StringIds.orcn_message_context);
                                        postErrorDialog(msg);
                                    }
                                }
        );
    }

    private void submitOrder() {
        // cancelling is set only once a send has started, so reaching this point without it, or
        // with an empty quantity, means order building failed. processing marks a signing
        // exception from buildAndSendOrder and selects the signature-failure message instead.
        if (!cancelling || tradeInfo.getQuantity().equals("")) {
            String msg = com.drateto.securities.object.Message.getInstance()
                    .getMessageOrDefault("ORDER_SEND_TP_FAILED_MSG", "下單程序失敗，請確認您的下單條件是否正確!!");

            if (processing) {
                processing = false;
                msg = com.drateto.securities.object.Message.getInstance()
                        .getMessageOrDefault("ORDER_SIGNCA_FAILED_MSG", "下單程序失敗，簽章異常!!");
            }
            postErrorDialog(msg);
            resetConfirmButton();
            dismissProgress();
            return;
        }

        String t = TradeRequestBuilder.buildW1011DefaultRequest(userInfo, tradeInfo, CommonInfo.buildKey(),
                DeviceConfig.imei, AppConfigHelper.getServerTime(), "G:" + brokerId);
        // The quantity is cleared once the request is built, so a repeated submitOrder on the same
        // TradeInfo takes the failure branch instead of sending twice.
        tradeInfo.setQuantity("");

        selectedIndex = PublishTelegram.getInstance().sendQueryRequest("p",
                "TP_SERVER", accInfo.getMarketCode(), t, this);
    }

    private String resolveOrderCode(String c) {
        if (c != null) {
            for (int k = 0; k < orderCodeLines.length; k++) {
                String line = orderCodeLines[k];

                // Returns the text after the first "=" for the first line whose key equals c. An
                // unmatched code is returned unchanged. A null code shows the no-data message and
                // returns null.
                if (line.substring(0, line.indexOf("=")).equals(c)) {
                    return orderCodeLines[k].substring(
                            orderCodeLines[k].indexOf("=") + 1,
                            orderCodeLines[k].length());
                }
            }

            return c;
        }

        postErrorDialog(ACCInfo.getMessage("FO_NO_DATA"));
        return c;
    }

    private void setSideSelection(String side) {
        RadioButton btn1 = (RadioButton) rootView.findViewById(ViewIds.f_rb_buy);
        RadioButton btn2 = (RadioButton) rootView.findViewById(ViewIds.f_rb_sell);

        if (side.equals("1")) {
            btn1.setChecked(true);
            btn2.setChecked(false);

            rootView.setBackgroundColor(getResources().getColor(BaseTrade.backgroundBuy));
            if (priceSeekBar != null) priceSeekBar.applyBackground(1, BaseTrade.backgroundBuy);
        } else if (side.equals("2")) {
            btn1.setChecked(false);
            btn2.setChecked(true);

            rootView.setBackgroundColor(getResources().getColor(BaseTrade.backgroundSell));
            if (priceSeekBar != null) priceSeekBar.applyBackground(2, BaseTrade.backgroundSell);
        } else {
            btn1.setChecked(false);
            btn2.setChecked(false);

            rootView.setBackgroundColor(getResources().getColor(BaseTrade.backgroundNone));
            if (priceSeekBar != null) priceSeekBar.applyBackground(0, BaseTrade.backgroundNone);
        }
    }

    private boolean isPriceTextValid(String priceText) {
        if (!TextUtils.isEmpty(priceText)) {
            if (!priceText.matches("^[-]?\\d+(\\.\\d+)?$")) {
                Toast.makeText(getActivity(), "價格欄位格式錯誤!", Toast.LENGTH_SHORT).show();
                quantityInput.setText("");
                return false;
            }
        }

        return true;
    }

    private void updateTifSelection() {
        if (orderOnly) {
            int tf = accountInfo.getSetting7Index();
            if (tf == 0) tifGroup.check(ViewIds.f_rb_rod);
            else if (tf == 1) tifGroup.check(ViewIds.f_rb_ioc);
            else if (tf == 2) tifGroup.check(ViewIds.f_rb_fok);
        }
    }

    private void onPrepared() {
    }

    private void fillPriceFromStock() {
        if (currentItem != null) {
            quantityInput.setText(currentItem.deal);

            if (orderOnly) {
                if (currentItem != null) {
                    quantityInput.setText(tradeUtility.buildMessage(currentItem.deal, currentItem.buy,
                            currentItem.sell, currentItem.yClose, accountInfo));
                } else {
                    quantityInput.setText("");
                }
            } else {
                String deal = currentItem.deal;
                if (deal != null && deal.length() > 0) {
                    quantityInput.setText(currentItem.deal);
                } else {
                    quantityInput.setText(currentItem.yClose);
                }
            }

            if (tpParameters.getFive_Price() != null && !tpParameters.getFive_Price().equals("")) {
                quantityInput.setText(tpParameters.getFive_Price());
                tpParameters.setFive_Price("");
            }

            updateCurrencyView();
            quantityInput.setTag("M1");
            refreshQuoteView();
            setupSeekBar();
            onInputChanged();
            quantityInput.addTextChangedListener(refreshWatcher);
        }
    }

    private StringBuffer appendMessage(StringBuffer sb, String key) {
        return appendMessageWithArg(sb, key, null);
    }

    private StringBuffer appendMessageWithArg(StringBuffer sb, String key, String arg) {
        if (sb.length() > 0) {
            sb.append("\n");
        }
        sb.append(ACCInfo.getMessageWithArg(key, arg));
        return sb;
    }

    private void updateCurrencyView() {
        LinearLayout currencyLayout = (LinearLayout) rootView.findViewById(ViewIds.layout_curr);
        if (currencyLayout != null) {
            if (currentItem != null && !TextUtils.isEmpty(currentItem.productStatus)) {
                // 商品狀態含 0x400 旗標時顯示幣別
                if ((Long.parseLong(currentItem.productStatus) & 0x400L) > 0L) {
                    String currencyCode = currentItem.currencyCode;
                    String currencyName = currentItem.currencyName;
                    if (currencyCode == null || currencyName == null) {
                        return;
                    }

                    if (!currencyCode.equals("") && !currencyName.equals("")) {
                        ((LinearLayout) rootView.findViewById(ViewIds.layout_curr)).setVisibility(View.VISIBLE);
                        TextView currencyText = (TextView) rootView.findViewById(ViewIds.tv_curr);
                        currencyText.setText(currencyName + "(" + currencyCode + ")");
                        currencyText.setTag(currencyCode);
                        currencyShown = true;
                    }
                } else if (currencyLayout.getVisibility() == View.VISIBLE) {
                    currencyLayout.setVisibility(View.GONE);
                    currencyShown = false;
                }
            }
        }
    }

    private void clearQuoteView() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                OrderPanelListener widget = quotePanel;
                if (widget != null) {
                    widget.onClose();
                }

                buyPriceText.setText("--");
                dealPriceText.setText("--");
                sellPriceText.setText("--");
                ((TextView) rootView.findViewById(ViewIds.tv_buy_vol)).setText("");
                ((TextView) rootView.findViewById(ViewIds.tv_sell_vol)).setText("");
            }
        });
    }

    private void resetOrderForm() {
        if (NetworkManager.getInstance().containsPushListener(pushListener))
            NetworkManager.getInstance().removePushListener(pushListener);

        // Leaving a product unsubscribes from pushes first, so stale updates cannot reach the null
        // currentItem.
        setPriceType(currentPriceTypeIndex());
        setTifSelection(currentPriceTypeIndex());
        currentItem = null;
        firstSlot = null;
        monthText.setText("");
        quantityInput.setText("");

        if (isFutures) {
            monthText2.setText("");
        }

        if (orderOnly) {
            updateTifSelection();
            otradeGroup.check(ViewIds.f_rb_otrade1);
            priceInput.setText(accountInfo.getSetting13());
        } else {
            otradeGroup.check(ViewIds.f_rb_otrade1);
            ((RadioButton) rootView.findViewById(ViewIds.f_rb_rod)).setChecked(true);
            priceInput.setText("1");
        }

        clearQuoteView();
        checkTradingTimeNormal();
    }

    private String buildColdProductWarning(TradeInfo info) {
        String singleName = info.getProductName() + info.getMonth();
        String productName = isFutures ? info.getProductName() + info.getSecondMonth() : singleName;

        // The warning text names the product plus its month, or the product plus the second month
        // in spread mode.
        return new StringBuffer().append("\u89aa\u611b\u7684\u5ba2\u6236\u60a8\u597d\n")
                .append("\u63d0\u9192\u60a8 " + productName
                        + " \u70ba\u51b7\u9580\u5546\u54c1\uff0c\u82e5\u4e0b\u5e02\u50f9\u55ae\u53ef\u80fd\u56e0\u6d41\u52d5\u6027\u4e0d\u8db3\uff0c\u800c\u589e\u52a0\u4ea4\u6613\u98a8\u96aa\u3002\n")
                .append("\u8acb\u554f\u662f\u5426\u7e7c\u7e8c\u5b8c\u6210\u672c\u6b21\u4e0b\u55ae?").toString();
    }

    private String getOtradeType() {
        return monthHelper.getCheckedTag(otradeGroup);
    }

    private void requestStockList() {
        String code = QueryBuilder.getInstance().buildFileDownload("FUT", "00000000000000", "", "");
        selectedIndex = PublishTelegram.getInstance().sendStockQuery("S", code, this);
    }

    private void requestPopupList() {
        String code = QueryBuilder.getInstance().buildFileDownload("POPU_F", "00000000000000", "", "");
        selectedIndex = PublishTelegram.getInstance().sendStockQuery("S", code, this);
    }

    private String buildItemKey() {

        StringBuffer sb = new StringBuffer();
        sb.append(itemCode);
        // firstSlot must already be set, by selectMonth or by a month-list tap, before a key can
        // be built.
        sb.append(firstSlot.code);

        if (isFutures && (secondSlot != null)) {
            if (!TextUtils.isEmpty(secondSlot.code)) {
                sb.append("/");

                // When either leg code is three characters long, the product code is repeated
                // before the second leg. Otherwise only the second month code follows the slash.
                // Example: itemCode "TX" with legs "A4" and "B4" gives "TXA4/B4"; a
                // three-character first leg gives "TXxxx/TXyyy".
                if (firstSlot.code.length() == 3 || secondSlot.code.length() == 3) {
                    sb.append(itemCode);
                    sb.append(secondSlot.code);
                } else {
                    sb.append(secondSlot.code);
                }
            }
        }

        // A full-market product is queried under a key prefixed with "*". Stock items whose code
        // starts with "*" are skipped when the month lists are built.
        if (keyboardVisible) {
            sb.insert(0, "*");
        }

        return sb.toString();
    }

    private String getTifCode() {
        String tifCode = "";

        // ROD sends an empty code, FOK sends "1" and IOC sends "2".
        if (tifGroup.getCheckedRadioButtonId() != ViewIds.f_rb_rod) {
            if (tifGroup.getCheckedRadioButtonId() == ViewIds.f_rb_fok) {
                tifCode = "1";
            } else if (tifGroup.getCheckedRadioButtonId() == ViewIds.f_rb_ioc) {
                tifCode = "2";
            }
        }

        return tifCode;
    }

    private String getTifName() {
        String tifName = "";

        if (tifGroup.getCheckedRadioButtonId() == ViewIds.f_rb_rod) {
            tifName = "ROD";
        } else if (tifGroup.getCheckedRadioButtonId() == ViewIds.f_rb_ioc) {
            tifName = "IOC";
        } else if (tifGroup.getCheckedRadioButtonId() == ViewIds.f_rb_fok) {
            tifName = "FOK";
        }

        return tifName;
    }

    private UserInfo getUserInfo() {
        return userGroup.getCurrentUser();
    }

    private void requestQuote() {
        String packCode = itemIdText.getTag().toString();

        Listener listener = new Listener() {
            @Override
            public void onMessage(TelegramResponse response) {
                // A reply for an older request, with a different serial number, is dropped. Only
                // the latest send, tracked in selectedIndex, updates the lists.
                if (response.requestId != selectedIndex) {
                    dismissProgress();
                    return;
                }

                if ((response.resultCode == 0) && (response.errorCode == 0)) {
                    stockItems = new ArrayList<STKItem>();

                    StockBatch batch = ParserTelegram.parse(ParserTelegram.ParserType.QUERY,
                            AppConfigHelper.copyAll(response.rawData));
                    stockItems = batch.items;
                    dismissProgress();

                    frontMonthItems = new ArrayList<DateItem>();
                    spreadMonthItems = new ArrayList<DateItem>();

                    int goodCount = 0;
                    int badCount = 0;

                    for (int i = 0; i < stockItems.size(); i++) {
                        if (stockItems.get(i).code.startsWith("*")) {
                            continue;
                        }

                        DateItem item = new DateItem();

                        // The product code is stripped out of each returned code, leaving only the
                        // month part. A "/" after the first character marks a two-leg spread;
                        // everything else is a single month.
                        item.productCode = stockItems.get(i).code.replaceAll(itemCode, "");
                        item.dealPrice = stockItems.get(i).deal;
                        item.prevClosePrice = stockItems.get(i).yClose;

                        if (item.productCode.indexOf("/") > 0) {
                            String[] names = item.productCode.split("/");
                            item.dateName = tradeUtility.formatName(names[0]);
                            item.dateName2 = tradeUtility.formatName(names[1]);

                            // The two counters only append in arrival order. Insertion at the
                            // running count keeps both lists in the same order as the quote
                            // response.
                            spreadMonthItems.add(badCount, item);
                            badCount++;
                        } else {
                            item.dateName = tradeUtility.formatName(item.productCode);

                            frontMonthItems.add(goodCount, item);
                            goodCount++;
                        }
                    }

                    // On a preloaded order the index starts at -1, so selectMonth reports an error
                    // unless the preset month (or month pair) is found in the list. Without a
                    // preset, the first entry is chosen.
                    boolean preset = loadOnStart;
                    int index = preset ? -1 : 0;

                    if (preset) {
                        // A non-empty preset second month means a spread order: both month names
                        // must match one spread item. The matched preset fields are cleared so
                        // they are not applied again.
                        if (!tradeAccounts[3].equals("")) {
                            for (int i = 0; i < spreadMonthItems.size(); i++) {
                                if ((tradeAccounts[2].equals(spreadMonthItems.get(i).dateName)) &&
                                        tradeAccounts[3].equals(spreadMonthItems.get(i).dateName2)) {

                                    isFutures = true;
                                    tradeAccounts[2] = "";
                                    tradeAccounts[3] = "";
                                    index = i;
                                    break;
                                }
                            }

                        } else if (!tradeAccounts[2].equals("")) {
                            for (int i = 0; i < frontMonthItems.size(); i++) {
                                if (tradeAccounts[2].equals(frontMonthItems.get(i).dateName)) {
                                    isFutures = false;
                                    tradeAccounts[2] = "";
                                    index = i;
                                    break;
                                }
                            }
                        }
                    }

                    selectMonth(index);

                } else {
                    dismissProgress();
                }
            }

            @Override
            public void onDisconnect() {
                dismissProgress();
                ToastUtil.show(activity, "callbackTimeout !! ");
            }
        };

        // send returns a negative serial number when the request could not be queued. That number
        // is shown as a toast and no progress is dismissed here.
        if ((selectedIndex = PublishTelegram.getInstance().sendStockQuery("S",
                QueryBuilder.getInstance().buildRangeDefault(packCode, 0, 100), listener)) < 0) {
            ToastUtil.show(activity, "stockPackageNo : " + selectedIndex);
        }
    }

    private void loadProductLists() {
        // 載入商品的數據
        String[] nameList = settingProperties.getProperty("03_Name").split(",");
        String[] codeList = settingProperties.getProperty("03_Code").split(",");
        // The first entry of each configured list is skipped, and the name and code lists must
        // have the same length.
        productNames = new String[nameList.length - 1];
        productCodes = new String[codeList.length - 1];
        System.arraycopy(nameList, 1, productNames, 0, productNames.length);
        System.arraycopy(codeList, 1, productCodes, 0, productCodes.length);
    }

    private void updateMonthTitle() {
        LinearLayout secondMonthLayout = (LinearLayout) rootView.findViewById(ViewIds.layout_month2);
        TextView title = (TextView) rootView.findViewById(ViewIds.tv_title_month);

        if (isFutures) {
            monthHelper.selectOptions(1);
            secondMonthLayout.setVisibility(View.VISIBLE);
            title.setText(StringIds.fo_title_text_month1);
            title.setTextSize(AppConfigHelper.pxToDp(activity, activity.getResources()
                    .getDimensionPixelSize(DimenIds.title_font_size_small)));
            title.invalidate();
        } else {
            monthHelper.selectOptions(0);
            secondMonthLayout.setVisibility(View.GONE);
            title.setText(StringIds.fo_title_text_month);
            title.setTextSize(AppConfigHelper.pxToDp(activity, activity.getResources().getDimensionPixelSize(DimenIds.title_font_size)));
            title.invalidate();
        }
    }

    /**
     * Market (1) and range-market (2) prices hide ROD and force IOC. Limit price shows ROD again.
     * Other indexes also reapply the account's default time-in-force.
     */
    private void setTifSelection(int index) {
        switch (index) {
            case 0:
                ((RadioButton) rootView.findViewById(ViewIds.f_rb_rod)).setVisibility(View.VISIBLE);
                tifGroup.check(ViewIds.f_rb_rod);
                break;

            case 1:
                ((RadioButton) rootView.findViewById(ViewIds.f_rb_rod)).setVisibility(View.GONE);
                tifGroup.check(ViewIds.f_rb_ioc);
                break;

            case 2:
                ((RadioButton) rootView.findViewById(ViewIds.f_rb_rod)).setVisibility(View.GONE);
                tifGroup.check(ViewIds.f_rb_ioc);
                break;

            default:
                ((RadioButton) rootView.findViewById(ViewIds.f_rb_rod)).setVisibility(View.VISIBLE);
                tifGroup.check(ViewIds.f_rb_rod);
                updateTifSelection();
                break;
        }
    }

    private boolean isMarketPriceRestricted(int checkType) {
        if (orderOnly && accountInfo.isAnyFeature15To18()) {
            // Check type 17 compares the quantity with the rule's limit, where "0" means no limit.
            // Type 18 blocks market price when the rule value is "0". Both checks apply only in
            // order-only mode with restrictions enabled.
            if (checkType == 17) {

                if (accountInfo.isFeatureEnabled(checkType)) {
                    String voldAmount = ((TextView) rootView.findViewById(ViewIds.ET_VOL)).getText().toString();

                    if (!voldAmount.equals("")) {

                        String restrictedAmount = accountInfo.getSettingWithDefault(checkType, "0");
                        if (!restrictedAmount.equals("0")) {
                            return Integer.parseInt(voldAmount) > Integer.parseInt(restrictedAmount);
                        }
                    }

                }
            } else if (checkType == 18) {
                if (accountInfo.isFeatureEnabled(checkType)) {
                    if (accountInfo.getSettingValue(checkType).equals("0")) {
                        String priceAmount = ((TextView) rootView.findViewById(ViewIds.ET_Price)).getText().toString();

                        return priceAmount.equals("市價");
                    }
                }
            }
        }

        return false;
    }

    // direction: 0 回傳跳動檔位, 1 上一檔價格, 2 下一檔價格
    private String stepPrice(String price, int direction) {
        // Nothing can be stepped before a quote query has filled stockItems, or when the field is
        // empty, so the input is returned as is.
        if (stockItems == null) {
            return price;
        }
        if (price.equals("")) {
            return price;
        }

        PriceSeekBar bar = priceSeekBar;
        // The ladder exists only after PriceSeekBar.setup has run. Without it the price passes
        // through unchanged.
        if (bar.upPrices != null && bar.downPrices != null) {
            List<String> prices = new ArrayList<>();
            List<Float> values = new ArrayList<>();
            int i = 0;

            // The ladder is built in ascending order: the down prices reversed, then yClose, then
            // the up prices. Example: downPrices [99,98] and upPrices [101,102] with yClose 100
            // give [98,99,100,101,102]. Index +1 is then one tick up and index -1 one tick down.
            for (int k = 0; k < priceSeekBar.downPrices.size(); k++) {
                List<String> downPrices = priceSeekBar.downPrices;
                prices.add(downPrices.get(downPrices.size() - 1 - k));
            }
            prices.add(currentItem.yClose);
            prices.addAll(priceSeekBar.upPrices);

            for (String p : prices) {
                values.add(Float.valueOf(p));
            }

            // An exact match on the tick ladder steps to the neighbouring rung. A price that is on
            // the ladder but asked for with direction 0 returns an empty string, not a tick size.
            // Stepping past either end of the ladder returns the input price unchanged.
            int indexOf = values.indexOf(Float.valueOf(price));
            if (-1 != indexOf) {
                if (direction != 0) {
                    try {
                        if (direction == 1) {
                            return prices.get(indexOf + 1);
                        }
                        if (direction == 2) {
                            return prices.get(indexOf - 1);
                        }
                    } catch (IndexOutOfBoundsException e) {
                        return price;
                    }
                }
                return "";
            }

            // The price is off the ladder, so the nearest rung is found by absolute difference. On
            // a tie the lower index wins, because the comparison is strict. Example: 100.5 between
            // 100 and 101 resolves to 100.
            float target = Float.valueOf(price);
            float minDiff = Math.abs(values.get(0) - target);
            int nearest = 0;
            for (; i < values.size(); i++) {
                float diff = Math.abs(values.get(i) - target);
                if (minDiff > diff) {
                    nearest = i;
                    minDiff = diff;
                }
            }

            // Direction 0 reports the tick size around the nearest rung. Equal gaps return a
            // single number. Unequal gaps, as at a tick-size boundary, return both the up and down
            // gaps in one labelled string. At either end of the ladder the exception is swallowed
            // and the method falls through to return an empty string.
            if (direction == 0) {
                try {
                    float up = values.get(nearest + 1) - values.get(nearest);
                    float down = values.get(nearest) - values.get(nearest - 1);
                    if (up == down) {
                        return Float.toString(up);
                    }
                    return "向上:" + Float.toString(up) + "向下" + Float.toString(down);
                } catch (IndexOutOfBoundsException e) {
                }
            } else {
                try {
                    if (direction == 1) {
                        return prices.get(nearest + 1);
                    }
                    if (direction == 2) {
                        return prices.get(nearest - 1);
                    }
                } catch (IndexOutOfBoundsException e) {
                    return price;
                }
            }
            // Any path that reaches this point produced no usable step, so the caller gets an
            // empty string and clears the price field.
            price = "";
        }
        return price;
    }

    /**
     * orderReady guards against a second submission while one is in progress. Every early return
     * below must set it back to true, or the order button stays dead until the page is recreated.
     */
    private void updateStockUi() {
        if (!orderReady) {
            return;
        }

        boolean proceed = false;
        orderReady = false;

        if ((userInfo = getUserInfo()).getCurrentDetail() == null) {
            postErrorDialog(ACCInfo.getMessage("CAN_NOT_GET_ACCOUNTS"));
            orderReady = true;
            return;
        }

        boolean caRequired = userInfo.getCurrentDetail().isCaRequired();
        String redirect = null;
        // An account that needs a certificate but has none is either sent to login, when
        // REDIRECT_CAAPPLY is "Y", or shown a missing-certificate dialog. No order is built in
        // either case.
        if (caRequired && !CertHelper.hasCertificate(activity, accInfo.getMarketCode(), getUserInfo().getUserKey())) {
            if (tpLibAdapter.getLoginHelper().containsKey("REDIRECT_CAAPPLY")) {
                redirect = ((String[]) tpLibAdapter.getLoginHelper().getValue("REDIRECT_CAAPPLY"))[0];
            }

            if (redirect != null && redirect.equals("Y")) {
                TPLoginInfo info = new TPLoginInfo();
                info.SN = "G:" + accInfo.getMarketCode() + CommonInfo.getSerialSuffix();
                info.TimeMargin = AppConfigHelper.getServerTime();
                info.PhoneModel = DeviceConfig.phoneModel;
                info.PhoneIMEI = DeviceConfig.imei;
                new LoginController(tpLibAdapter.getLoginHelper(), info, tpLibAdapter.loginCallback).start();
            } else {
                showCertificateNotExistDialog();
            }

            orderReady = true;
            return;
        }

        StringBuffer errors = validateOrderInput(rootView);
        if (errors.length() > 0) {
            orderReady = true;
            postErrorDialog(errors.toString());
            return;
        }

        tradeInfo = collectOrderInfo(rootView);
        if (tpParameters.isCERT64()) {
            tradeInfo.setCertificate(AccountFilterHelper.fetchCertificate(activity, userInfo));
        }
        tradeInfo.setAccountId(CertHelper.getOu(activity, accInfo.getMarketCode(), userInfo.getUserKey()));

        if (tradeInfo.getBuySell().trim().equals("")) {
            orderReady = true;
            postErrorDialog("\u8acb\u9078\u64c7\u8cb7\u8ce3\u5225!!");
            return;
        }

        // The PLS market uses fixed caps of 200 for option orders and 100 for futures orders.
        // Other markets read their caps from messages: FO_O_* for options and FO_F_*. The *_OTHER
        // cap is used when the product code appears in the matching OTHERID list.
        if (accInfo.getMarketCode().equals("PLS")) {
            if (tradeInfo.getOptionType() != null && !tradeInfo.getOptionType().equals("")) {
                if (Integer.parseInt(tradeInfo.getQuantity()) > 200) {
                    postErrorDialog("\u9078\u64c7\u6b0a\u59d4\u8a17\u6578\u91cf\u4e0d\u53ef\u5927\u65bc200\u53e3");
                    orderReady = true;
                    return;
                }
            } else if (Integer.parseInt(tradeInfo.getQuantity()) > 100) {
                postErrorDialog("\u671f\u8ca8\u59d4\u8a17\u6578\u91cf\u4e0d\u53ef\u5927\u65bc100\u53e3");
                orderReady = true;
                return;
            }
        } else if (tradeInfo.getOptionType() != null && !tradeInfo.getOptionType().equals("")) {
            int quantity = Integer.parseInt(tradeInfo.getQuantity().trim());
            int limit = Integer.parseInt(ACCInfo.getMessage("FO_O_LIMIT"));
            int otherLimit = Integer.parseInt(ACCInfo.getMessage("FO_O_LIMIT_OTHER"));
            if (containsCode(ACCInfo.getMessage("FO_O_LIMIT_OTHERID"), tradeInfo.getProductCode())) {
                limit = otherLimit;
            }
            if (quantity > limit) {
                orderReady = true;
                postErrorDialog(ACCInfo.formatMessage("FO_O_OUT_OF_RANGE", "\n", String.valueOf(limit)));
                return;
            }
        } else {
            int quantity = Integer.parseInt(tradeInfo.getQuantity().trim());
            int limit = Integer.parseInt(ACCInfo.getMessage("FO_F_LIMIT"));
            int otherLimit = Integer.parseInt(ACCInfo.getMessage("FO_F_LIMIT_OTHER"));
            if (containsCode(ACCInfo.getMessage("FO_F_LIMIT_OTHERID"), tradeInfo.getProductCode())) {
                limit = otherLimit;
            }
            if (quantity > limit) {
                orderReady = true;
                postErrorDialog(ACCInfo.formatMessage("FO_F_OUT_OF_RANGE", "\n", String.valueOf(limit)));
                return;
            }
        }

        // When the warning is shown, proceed stays false. The confirm dialog then opens only from
        // the warning's OK button, which uses the confirmView built just below; the dialog's click
        // runs later, after that view exists.
        if (accInfo.isFoPopular() && needsOrderWarning()) {
            new AlertDialog.Builder(activity).setTitle("\u4e0b\u55ae\u8b66\u793a").setMessage(buildColdProductWarning(tradeInfo))
                    .setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showEntrustConfirm(confirmView);
                        }
                    }).setNegativeButton(ACCInfo.getMessage("CANCEL"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            orderReady = true;
                        }
                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            orderReady = true;
                        }
                    }).show();
        } else {
            proceed = true;
        }

        // The confirm view is inflated before either path needs it. The warning dialog's OK
        // handler and the direct path both read confirmView.
        buildConfirmView(confirmView = LayoutInflater.from(activity).inflate(LayoutIds.accounts_check, null), tradeInfo);

        if (proceed) {
            if (orderOnly) {
                if (accountInfo.isConfirmViewEnabled()) {
                    showEntrustConfirm(confirmView);
                } else if (!cancelling) {
                    orderReady = true;
                    cancelling = true;

                    // Sign mode 1 reads a stored trade password only when the HideTradeDialog
                    // entry resolves to stored bytes. Otherwise the user is asked for the saved
                    // password.
                    if (tpParameters.getSignMode() == 1) {
                        String key = PrefStore.getPref("HideTradeDialog", userGroup.getCurrentUser().getUserKey());
                        if (CertificateUtils.loadCertBytes(activity, key) != null) {
                            byte[] raw = CertificateUtils.loadCertBytes(activity,
                                    PrefStore.getPref("TWPD", userGroup.getCurrentUser().getUserKey()));
                            tradeInfo.setTradePassword(FileStorage.decodeUtf8Trimmed(raw));
                            onTradeReady();
                        } else {
                            showTradePasswordDialog();
                        }
                    } else if (tpParameters.getTPWD() != 0) {
                        // Trade mode other than 0 needs a password: a remembered, non-empty
                        // password is used directly, and otherwise a prompt is shown.
                        if (tradeUtility.isSavedPasswordEnabled() && !getUserInfo().getSavedTradePassword().equals("")) {
                            onTradeReady();
                        } else {
                            showTransactionPasswordDialog();
                        }
                    } else {
                        onTradeReady();
                    }
                }
            } else {
                showEntrustConfirm(confirmView);
            }
        }
    }

    private void selectProduct(int index) {
        // On a preloaded order, the given index is ignored and the product is looked up by the
        // preset code. An unknown code drops the preset entirely and stops with an error.
        if (loadOnStart) {
            boolean found = false;
            int i = 0;

            while (i < productNames.length) {
                if (tradeAccounts[1].equals(productCodes[i])) {
                    index = i;
                    found = true;
                    break;
                }
                i++;
            }

            if (!found) {
                loadOnStart = false;
                tradeAccounts = null;
                postErrorDialog("下單資料異常，請重新選擇您要下單的商品資料!");
                return;
            }
        }

        String c = productCodes[index];
        String n = productNames[index];

        // 帶入TextView
        itemIdText.setText(n);
        itemIdText.setTag(c);
        monthText.setEnabled(true);
        monthText2.setEnabled(true);

        // 記錄個股資訊
        itemName = n;
        itemCode = c;

        // The full-market mode decides both the price-type row and the "*" prefix used by
        // buildItemKey. It must be set before message 0 starts the quote query.
        keyboardVisible = isFullMarketProduct(c, BestFive.modeSecond);
        showTradingTimeSelector(rootView, keyboardVisible);
        uiHandler.sendEmptyMessage(0);
    }

    private void saveSelectedMonths() {
        firstSlot.name = monthText.getText().toString();
        firstSlot.code = monthText.getTag().toString();

        for (int i = 0; i < frontMonthItems.size(); i++) {
            if (frontMonthItems.get(i).dateName.equals(firstSlot.name)) {
                firstSlot.index = i;
                firstSlotIndex = i;
            }
        }

        if (((RadioButton) rootView.findViewById(ViewIds.f_rb_buy)).isChecked()) {
            firstSlot.side = "B";
        } else if (((RadioButton) rootView.findViewById(ViewIds.f_rb_sell)).isChecked()) {
            firstSlot.side = "S";
        }

        if (isFutures) {
            secondSlot.name = monthText2.getText().toString();
            secondSlot.code = monthText2.getTag().toString();

            for (int i = 0; i < frontMonthItems.size(); i++) {
                if (frontMonthItems.get(i).dateName.equals(secondSlot.name)) {
                    secondSlot.index = i;
                    secondSlotIndex = i;
                }
            }

            if (((RadioButton) rootView.findViewById(ViewIds.f_rb_buy2)).isChecked()) {
                secondSlot.side = "B";
            } else if (((RadioButton) rootView.findViewById(ViewIds.f_rb_sell2)).isChecked()) {
                secondSlot.side = "S";
            }
        }
    }

    private void selectMonth(int index) {
        // -1 comes from requestQuote when a preset month was not found. The preset is discarded so
        // later quotes are not forced to it.
        if (index == -1) {
            postErrorDialog("\u5546\u54c1\u5e36\u4e0b\u55ae\u8cc7\u6599\u67e5\u8a62\u7570\u5e38\uff0c\u8acb\u91cd\u65b0\u9078\u64c7\u60a8\u8981\u4e0b\u55ae\u7684\u5c65\u7d04\u6708\u4efd!");
            loadOnStart = false;
            tradeAccounts = null;
            return;
        }

        // Single mode defaults the first leg to "B". Spread mode defaults to first leg "S" and
        // second leg "B". Preset sides at tradeAccounts 6 and 7 override these defaults.
        if (monthSelectable) {
            PriceSlot slot = firstSlot = new PriceSlot();

            if (!isFutures) {
                slot.code = frontMonthItems.get(index).productCode;
                monthText.setTag(firstSlot.code);
                firstSlot.name = frontMonthItems.get(index).dateName;
                firstSlot.side = "B";
                if (loadOnStart) {
                    firstSlot.side = tradeAccounts[6];
                }
            } else {
                secondSlot = new PriceSlot();
                // Spread product codes have the form first/second, and each half becomes one leg's
                // month code.
                String[] codes = spreadMonthItems.get(index).productCode.split("/");
                firstSlot.code = codes[0];
                secondSlot.code = codes[1];
                monthText.setTag(firstSlot.code);
                monthText2.setTag(secondSlot.code);
                firstSlot.name = spreadMonthItems.get(index).dateName;
                secondSlot.name = spreadMonthItems.get(index).dateName2;
                DebugLog.log("fo_f_list2.get(" + index + ").date: " + spreadMonthItems.get(index).dateName
                        + ", date2: " + spreadMonthItems.get(index).dateName2);
                firstSlot.index = 0;
                firstSlot.side = "S";
                secondSlot.index = 1;
                secondSlot.side = "B";
                if (loadOnStart) {
                    firstSlot.side = tradeAccounts[6];
                    secondSlot.side = tradeAccounts[7];
                }
            }

            refreshPriceLabels();
            uiHandler.sendEmptyMessage(1);
        }
    }

    private boolean containsCode(String codeList, String code) {
        String[] codes = codeList.split(",");
        boolean found = false;
        for (int i = 0; i < codes.length; i++) {
            if (code.equals(codes[i])) {
                found = true;
            }
        }
        return found;
    }

    /**
     * 0 is limit price, prefilled with the last deal. 1 is market and 2 is range-market; both show
     * a magenta label and lock the field. Any other value clears the field and falls back to
     * limit. The seek bar works only for limit prices.
     */
    private void setPriceType(int type) {
        priceType = type;
        String price = "";

        if (type == 0) {
            priceTypeIndex = 0;
            if (currentItem != null) {
                String deal = currentItem.deal;
                if (deal != null) {
                    price = deal;
                }
            }
            quantityInput.setText(price, TextView.BufferType.EDITABLE);
            quantityInput.setEnabled(true);
            quantityInput.setInputType(
                    InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
            quantityInput.postInvalidate();
            priceTypeButton.setText("限價");
        } else if (type == 1) {
            priceTypeIndex = 1;
            StringBuffer label = new StringBuffer("市價");
            quantityInput.setText(label, TextView.BufferType.EDITABLE);
            priceTypeButton.setText(label);
            quantityInput.getEditableText().setSpan(new ForegroundColorSpan(Color.MAGENTA), 0, label.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            quantityInput.setEnabled(false);
            quantityInput.setInputType(InputType.TYPE_NULL);
            quantityInput.postInvalidate();
        } else if (type == 2) {
            priceTypeIndex = 2;
            StringBuffer label = new StringBuffer("範圍市價");
            quantityInput.setText(label, TextView.BufferType.EDITABLE);
            priceTypeButton.setText(label);
            quantityInput.getEditableText().setSpan(new ForegroundColorSpan(Color.MAGENTA), 0, label.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            quantityInput.setEnabled(false);
            quantityInput.setInputType(InputType.TYPE_NULL);
            quantityInput.postInvalidate();
        } else {
            priceTypeIndex = 0;
            priceTypeButton.setText("限價");
            quantityInput.setText("", TextView.BufferType.EDITABLE);
            quantityInput.setEnabled(true);
            quantityInput.setInputType(
                    InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
            quantityInput.postInvalidate();
        }

        PriceSeekBar bar = priceSeekBar;
        if (bar != null) {
            if (priceTypeIndex != 0) {
                bar.setEnable(false);
            } else {
                bar.setEnable(true);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("IDCODE", stockText);
        outState.putBoolean("ACCOUNTS", loadOnStart);

        // 委託價格狀態
        outState.putString("savedOrderPrice", quantityInput.getText().toString());

        // 價格型態記憶
        outState.putInt("savedPriceType", priceType);
    }

    protected View buildConfirmView(View view, TradeInfo info) {
        styleConfirmRow(view, info);
        String text = buildInfoText(info);
        updateTimeText(view, info);
        ((TextView) confirmView.findViewById(ViewIds.TV_Data)).setText(text);
        onInfoTouch(view, info);
        return view;
    }

    public void buildAndSendOrder() {
        if (isSignDisabled()) return;

        boolean caRequired = userInfo.getCurrentDetail().isCaRequired();
        // Signing is done when the flag is on or the account needs a certificate. A non-empty
        // symbol list signs a raw payload. Without one, OrderParams is built and
        // OrderRequestBuilder produces the request, with oc[0] as the text that gets signed.
        if (accInfo.isCaRequired() || caRequired) {
            if ((tpParameters.getRAWFO() != null) && !tpParameters.getRAWFO().isEmpty()) {
                String requestText = buildRawData(1, tpParameters.getRAWFO());
                new Base64Codec();

                tradeInfo.setCertSerial(CertSignFacade.getCertSerial(activity, brokerId, getUserInfo().getUserKey()));
                tradeInfo.setCertSubject(CertSignFacade.getCertSubject(activity, brokerId, getUserInfo().getUserKey()));
                tradeInfo.setAccountId(CertHelper.getOu(activity, brokerId, userInfo.getUserKey()));

                // A non-zero append-null flag adds a trailing NUL character to the signed payload.
                String payload = tpParameters.getCAZERO() != 0 ? requestText + '\0' : requestText;
                String encoded = app.util.BaseFragment.decodeSingle(tradeInfo, payload);

                CertHelper.updateOldCaFlag(activity, brokerId, getUserInfo().getUserKey());
                try {
                    tradeInfo.setSignedData(CertSignFacade.signData(activity, brokerId, getUserInfo().getUserKey(),
                            encoded, tpParameters.getP7() == 1));
                } catch (Exception e) {
                    processing = true;
                    cancelling = false;
                }
            } else {
                OrderParams orderParams = new OrderParams();
                orderParams.setAccountNo(userInfo.getCurrentDetail().getAccountNo());
                orderParams.setBranchCode(userInfo.getCurrentDetail().getBranchCode());
                orderParams.setSubAccount(userInfo.getCurrentDetail().getSubAccount());
                orderParams.setUserName(userInfo.getUserKey());
                orderParams.setType(userInfo.getCurrentDetail().getType());
                orderParams.setIp(userInfo.getIp());
                orderParams.setLoginFlag(1);

                // For CSC futures (no option type), the product code is replaced through the
                // downloaded code map when it is loaded. The mapped code is stored in both
                // TradeInfo and OrderParams.
                if (brokerId.equals("CSC")
                        && ((tradeInfo.getOptionType() == null) || tradeInfo.getOptionType().equals(""))) {
                    if (orderCodeLines != null) {
                        String n = resolveOrderCode(tradeInfo.getProductCode());
                        tradeInfo.setProductCode(n);
                        orderParams.setProductCode(n);

                    } else {
                        orderParams.setProductCode(tradeInfo.getProductCode());
                    }
                } else {
                    orderParams.setProductCode(tradeInfo.getProductCode());
                }

                orderParams.setTradeType(tradeInfo.getBuySell());
                orderParams.setSettlementMonth(tradeInfo.getMonthCode());
                orderParams.setOptionType(tradeInfo.getOptionType());
                orderParams.setPriceFlag(tradeInfo.getPriceFlag());
                orderParams.setSecondTradeType(tradeInfo.getSecondTradeType());
                orderParams.setOffsetSettlementMonth(tradeInfo.getSecondMonthCode());
                orderParams.setPriceValue(tradeInfo.getOrderPrice());
                orderParams.setTimeInForce(tradeInfo.getTifCode());
                orderParams.setOrderCondition(tradeInfo.getOrderCondition());
                orderParams.setQuantity(tradeInfo.getQuantity());
                orderParams.setOpenCloseFlag(tradeInfo.getOpenClose());
                orderParams.setOtradeCode(getOtradeType());
                orderParams.setOrderTime(PhoneDialer.formatNow("yyyyMMddHHmmss"));

                // A spread order is sent as two legs.
                if (isFutures) {
                    orderParams.setLegCount("2");
                }

                if (brokerId.equals("TCS")) {
                    orderParams.setENumber(userInfo.getCurrentDetail().getENumber());
                }

                if (brokerId.equals("MLS")) {
                    if (isFutures) orderParams.setEmOrder(true);
                    orderParams.setOrderLimit(userInfo.getOtherAccounts());
                }

                OrderRequestBuilder.currentOrder = orderParams;
                String[] oc = OrderRequestBuilder.buildRequests(getContext(), brokerId, "4", AppConfigHelper.getServerTime());

                Base64Codec codec = new Base64Codec();
                // DCN sets the trade flag to 0 and fills the signature field with the certificate
                // subject rather than the serial. It also Base64-encodes oc[1] as the encoded
                // payload.
                if (brokerId.equals("DCN")) {
                    tpParameters.setP7(0);
                    tradeInfo.setSignature(CertSignFacade.getCertSubject(activity, brokerId, getUserInfo().getUserKey()));
                    tradeInfo.setCertSerial(CertSignFacade.getCertSerial(activity, brokerId, getUserInfo().getUserKey()));
                    tradeInfo.setCertSubject(CertSignFacade.getCertSubject(activity, brokerId, getUserInfo().getUserKey()));
                    tradeInfo.setAccountId(CertHelper.getOu(activity, brokerId, userInfo.getUserKey()));
                    tradeInfo.setRawData(codec.encode(FileStorage.getUtf8Bytes(oc[1])));

                    CertHelper.updateOldCaFlag(activity, brokerId, getUserInfo().getUserKey());
                    try {
                        tradeInfo.setSignedData(CertSignFacade.signData(activity, brokerId,
                                getUserInfo().getUserKey(), oc[0], tpParameters.getP7() == 1));

                    } catch (Exception e) {
                        processing = true;
                        cancelling = false;
                    }

                } else {
                    tradeInfo.setCertSerial(CertSignFacade.getCertSerial(activity, brokerId, getUserInfo().getUserKey()));
                    tradeInfo.setCertSubject(CertSignFacade.getCertSubject(activity, brokerId, getUserInfo().getUserKey()));
                    tradeInfo.setAccountId(CertHelper.getOu(activity, brokerId, userInfo.getUserKey()));
                    app.util.BaseFragment.applyRawDecode(tradeInfo, oc);

                    CertHelper.updateOldCaFlag(activity, brokerId, getUserInfo().getUserKey());
                    try {
                        tradeInfo.setSignedData(CertSignFacade.signData(activity, brokerId, getUserInfo().getUserKey(),
                                oc[0], tpParameters.getP7() == 1));
                    } catch (Exception e) {
                        processing = true;
                        cancelling = false;
                    }

                }
            }
        } else {
            if ((tpParameters.getRAWFO() != null) && !tpParameters.getRAWFO().isEmpty()) {
                String dec = buildRawData(1, tpParameters.getRAWFO());
                tradeInfo.setRawData(app.util.BaseFragment.decodeWithConfigSign(dec));
            }
        }
    }

    @Override
    public void onTradeReady() {
        postProgress(ACCInfo.getMessage("ORDER_PROCESSING"));
        confirmButton.setEnabled(false);

        buildAndSendOrder();

        // 檢查使用者信息是否有使用者密碼
        if (userInfo.getOtherAccounts().equals("")) {
            ToastUtil.show(activity, ACCInfo.getMessage("O_USERPWD_W"));
            resetConfirmButton();
            dismissProgress();
            return;
        }

        submitOrder();
    }

    @Override
    public void onInputChanged() {
        if (priceSeekBar == null) return;
        String currentPrice = quantityInput.getText().toString();

        if (currentPrice.contains("市價")) {
            priceSeekBar.resetProgress();
        } else {
            priceSeekBar.updateProgressForPrice(currentPrice);
        }
    }

    public void refreshQuoteView() {
        try {
            String price = "";

            //成交價格
            price = formatOrDash(currentItem.deal);
            dealPriceText.setText(price);
            dealPriceText.setOnClickListener(quotePickListener);

            //買進價格
            price = getBuyPrice(currentItem);
            price = formatOrDash(price);
            buyPriceText.setText(price);
            buyPriceText.setOnClickListener(quotePickListener);

            //賣出價格
            price = getSellPrice(currentItem);
            price = formatOrDash(price);
            sellPriceText.setText(price);
            sellPriceText.setOnClickListener(quotePickListener);

            //買進單量
            price = formatOrDash(currentItem.cBVolume);
            ((TextView) rootView.findViewById(ViewIds.tv_buy_vol)).setText(price);

            //賣出單量
            price = formatOrDash(currentItem.cSVolume);
            ((TextView) rootView.findViewById(ViewIds.tv_sell_vol)).setText(price);

            if (quotePanel != null) {
                quotePanel.onClose();
                popupSpinner.updateItem(currentItem, BestFive.modeSecond);
            }

        } catch (Exception e) {

        }
    }

    @Override
    public BaseTrade.PageOrderType getOrderType() {
        return BaseTrade.PageOrderType.Futures;
    }

    @Override
    public void setupViews() {
        super.setupViews();
        // 顯示委託價型態
        priceTypeCodes = availablePriceTypes();
        // priceType and priceTypeIndex both start from the page's current default type.
        priceType = priceTypeIndex = currentPriceTypeIndex();
        showTradingTimeSelector(rootView, false);
    }

    @Override
    public void onMessage(TelegramResponse response) {
        if (response.isSuccess()) {
            new TelegramFactory();
            TPTelegramData data = TelegramFactory.createTelegram(activity, response);

            if (data.funcID.equals("GETFILE")) {
                Bundle bundle = ParserTelegram.parseKeyValues(response.content);

                if (bundle != null) {
                    String s = AppConfigHelper.bytesToString(bundle.getByteArray("DATA"));

                    // The settings download and the order-code download share funcID GETFILE.
                    // fileLoadPending together with the isFoPopular flag decides which array the
                    // file fills. Each line is split on "=", and a line without "=" is skipped.
                    if (fileLoadPending && accInfo.isFoPopular()) {
                        fileLines = s.split("\r\n");

                        for (int i = 0; i < fileLines.length; i++) {
                            String[] kv = fileLines[i].split("=");
                            if (kv.length < 2) continue;
                            String key = kv[0];
                            String value = kv[1];
                            fileSettings.put(key, value);
                        }
                        fileLoadPending = false;

                        dismissProgress();
                        return;
                    }

                    // Each line has the form code=value; resolveOrderCode uses these lines to map
                    // a product code before the order is sent.
                    orderCodeLines = s.split("\r\n");
                }
            } else if (data.funcID.equals("GETSTK")) {
                currentItem = new STKItem();
                ArrayList<STKItem> parsed = ParserTelegram.parse(ParserTelegram.ParserType.QUERY,
                        AppConfigHelper.copyAll(response.rawData)).items;
                STKItem item = parsed.isEmpty() ? null : parsed.get(0);
                currentItem = item;

                if (item != null) {
                    // 判斷是否是全盤成交的商品
                    String tag = getSpecialTag(item, "I_2");
                    boolean done = !TextUtils.isEmpty(tag) && tag.equalsIgnoreCase("Y");

                    // The first reply for a product flagged I_2 = "Y" triggers a second query
                    // under the "*"-prefixed code. keyboardVisible is set so the second reply takes the
                    // normal path instead of looping.
                    if (!keyboardVisible && done) {
                        queryStock("*" + currentItem.code);
                        keyboardVisible = true;
                        requestFoeData(0, itemCode);

                    } else {
                        dismissProgress();

                        if (currentItem != null) {
                            // Message 3 fills the form from the quote. Message 8, sent one second
                            // later, subscribes to push updates for the same key.
                            uiHandler.sendEmptyMessage(3);
                            uiHandler.sendEmptyMessageDelayed(8, 1000L);

                            // The order-code list and the popular-product settings are both
                            // fetched lazily. Each is requested once, while its array is still
                            // null; afterwards the cached settings are applied directly.
                            if (monthHelper.active && currentItem.marketType.equals("03")) {
                                uiHandler.sendEmptyMessage(4);

                            } else if (accInfo.isFoPopular()) {
                                if (fileLines == null) uiHandler.sendEmptyMessage(5);
                                else uiHandler.sendEmptyMessage(6);
                            }
                        }
                    }
                } else {
                    dismissProgress();
                }

            } else if (data.funcID.equals("W1011")) {
                AccountsObject t = (AccountsObject) data.tp;

                if (accInfo.isWelmeTraMsg()) {
                    postAccountResult(t);
                } else if (t != null && t.getMsg() != null) {
                    postErrorDialog(t.getMsg());
                } else {
                    postErrorDialog(ACCInfo.getMessage("FO_DONE"));
                }

                // After an order reply, the form is cleared through message 7 when the
                // clear-after-order setting is on. Otherwise only the confirm button is re-armed.
                if (accountInfo.shouldResetAfterOrder()) {
                    uiHandler.sendEmptyMessage(7);
                } else {
                    resetConfirmButton();
                }
            }

        } else {
            String message = response.message;
            if (message != null && message.length() > 0) {
                postErrorDialog(response.message);
            }
            resetConfirmButton();
        }

        dismissProgress();
    }

    @Override
    protected void onOrderUpdate(Record record) {
        // Both the quote channel ("S") and the push channel ("P") must report ready before the
        // remembered product is queried again. The two flags are then cleared for the next
        // reconnect.
        if (record.count == 0) {
            if (record.name.equals("S")) {
                if (TextUtils.isEmpty(stockText)) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            selectProduct(0);
                        }
                    });
                }

                refreshFlag = true;

            } else if (record.name.equals("P")) {
                loadingFlag = true;
            }

            if (refreshFlag && loadingFlag) {
                if (!TextUtils.isEmpty(stockText)) {
                    reloadPending = true;
                    queryStock(stockText);
                }

                refreshFlag = false;
                loadingFlag = false;
            }
        }
    }

    protected boolean checkCapAccount(View rootView) {
        accInfo.getMarketCode().equals("CAP");
        return false;
    }

    protected StringBuffer validateOrderInput(View rootView) {
        StringBuffer sb = new StringBuffer();

        if (!isFutures &&
                !((RadioButton) rootView.findViewById(ViewIds.f_rb_buy)).isChecked() &&
                !((RadioButton) rootView.findViewById(ViewIds.f_rb_sell)).isChecked()) {
            return sb.append(ACCInfo.getMessage("FO_PRODUCTS_W"));
        }

        if (itemCode.equals("")) {
            appendMessage(sb, "FUTURES_IDCODE_EMPTY");
        }

        String price = ((TextView) rootView.findViewById(ViewIds.ET_Price)).getText().toString();
        if (price.equals("")) {
            appendMessage(sb, "FO_P_EMPTY");
            return sb;
        }

        if (price.equals("市價") && isMarketPriceRestricted(18)) {
            appendMessage(sb, "ORDERSAFTY_FO_MARKET_PRICE_RESTRICT");
        }

        // Only a limit price is checked against a number pattern. Spread mode allows a leading
        // minus.
        if (priceTypeIndex == 0) {
            if (isFutures) {
                if (!price.matches("^[-]?\\d+(\\.\\d+)?$")) {
                    appendMessage(sb, "FO_P_EMPTY");
                }
            } else {
                if (!price.matches("^\\d+(\\.\\d+)?$")) {
                    appendMessage(sb, "FO_P_EMPTY");
                }
            }

            if (!TextUtils.isEmpty(sb)) {
                return sb;
            }
        }

        String quantity = ((TextView) rootView.findViewById(ViewIds.ET_VOL)).getText().toString();
        if (!quantity.equals("")) {
            // parseInt throws on a non-integer quantity. Zero or negative quantities are rejected.
            if (Integer.parseInt(quantity) <= 0) {
                appendMessage(sb, "FO_Q_IS_ZERO");
            } else {
                if (isMarketPriceRestricted(17)) {
                    appendMessageWithArg(sb, "ORDERSAFTY_UNIT_OVER_RESTRICT", accountInfo.getSettingWithDefault(17, "?"));
                }
            }
        } else {
            appendMessage(sb, "FO_Q_EMPTY");
        }

        return sb;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        DebugLog.log("onActivityCreated");

        if (savedInstanceState != null) {
            stockText = savedInstanceState.getString("IDCODE", "");
            loadOnStart = savedInstanceState.getBoolean("ACCOUNTS", false);
            // A recreated page restores the typed price and the price type. They are applied
            // later, in handler message 3, once reloadPending is set by a fresh quote.
            priceType = savedInstanceState.getInt("savedPriceType", currentPriceTypeIndex());
            savedPrice = savedInstanceState.getString("savedOrderPrice");
            restorePending = true;
        }

        // With no remembered product, the first product is selected so that the page has something
        // to quote.
        if (TextUtils.isEmpty(stockText)) {
            selectProduct(0);
        }
    }

    protected String buildInfoText(TradeInfo tradeInfo) {
        StringBuffer message = new StringBuffer();

        bindAccountText(confirmView);

        if (!isFutures) {
            message.append("商品：" + tradeInfo.getProductName() + "\n"
                    + "月份：" + tradeInfo.getMonth() + "\n"
                    + "買賣：" + tradeInfo.getSideName() + "\n"
                    + "條件：" + tradeInfo.getTifName() + "\n"
                    + "倉別：" + tradeInfo.getOrderTypeName() + "\n");

            if (currencyShown) {
                message.append("價格：" + tradeInfo.getPriceText() + "(" + currentItem.currencyName + ")\n");
            } else {
                message.append("價格：" + tradeInfo.getPriceText() + "\n");
            }

            message.append("數量：" + tradeInfo.getQuantity() + "　口");

        } else {
            message.append("商品：" + tradeInfo.getProductName() + "\n"
                    + "月份：" + tradeInfo.getMonth() + " 及 " + tradeInfo.getSecondMonth() + "\n"
                    + "買賣：" + tradeInfo.getSideName() + " / " + tradeInfo.getSecondSideName() + "\n"
                    + "條件：" + tradeInfo.getTifName() + "\n"
                    + "倉別：" + tradeInfo.getOrderTypeName() + "\n");

            if (currencyShown) {
                message.append("價格：" + tradeInfo.getPriceText() + "(" + currentItem.currencyName + ")\n");
            } else {
                message.append("價格：" + tradeInfo.getPriceText() + "\n");
            }

            message.append("數量：" + tradeInfo.getQuantity() + "　口");
        }

        return message.toString();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        labelProperties = AppConfigHelper.getMessages(activity);
        settingProperties = AppConfigHelper.getConfig(activity);
    }

    protected TradeInfo collectOrderInfo(View rootView) {
        TradeInfo tradeInfo = new TradeInfo();
        String sideCode = "S";

        if (!isFutures) {
            // Single mode with no side chosen leaves the trade type unset. updateStockUi catches
            // this through the empty trade type.
            if (((RadioButton) rootView.findViewById(ViewIds.f_rb_buy)).isChecked() ||
                    ((RadioButton) rootView.findViewById(ViewIds.f_rb_sell)).isChecked()) {
                String sideName;
                if (((RadioButton) rootView.findViewById(ViewIds.f_rb_buy)).isChecked()) {
                    sideName = ((RadioButton) rootView.findViewById(ViewIds.f_rb_buy)).getText().toString();
                    sideCode = "B";

                } else if (((RadioButton) rootView.findViewById(ViewIds.f_rb_sell)).isChecked()) {
                    sideName = ((RadioButton) rootView.findViewById(ViewIds.f_rb_sell)).getText().toString();
                } else {
                    sideName = "";
                    sideCode = "B";
                }

                tradeInfo.setBuySell(sideCode);
                tradeInfo.setSideName(sideName);
                tradeInfo.setMonth(monthText.getText().toString());
                tradeInfo.setContractMonth(tradeInfo.getMonthCode());
                tradeInfo.setProductCode(itemCode);
            }

            tradeInfo.setTifCode(getTifCode());

        } else {
            String sideName;
            String tradeType;

            if (((RadioButton) rootView.findViewById(ViewIds.f_rb_buy)).isChecked()) {
                sideName = ((RadioButton) rootView.findViewById(ViewIds.f_rb_buy)).getText().toString();
                tradeType = "B";

            } else if (((RadioButton) rootView.findViewById(ViewIds.f_rb_sell)).isChecked()) {
                sideName = ((RadioButton) rootView.findViewById(ViewIds.f_rb_sell)).getText().toString();
                tradeType = "S";
            } else {
                sideName = "";
                tradeType = "B";
            }

            String sideName2;
            if (((RadioButton) rootView.findViewById(ViewIds.f_rb_buy2)).isChecked()) {
                sideName2 = ((RadioButton) rootView.findViewById(ViewIds.f_rb_buy2)).getText().toString();
                sideCode = "B";

            } else if (((RadioButton) rootView.findViewById(ViewIds.f_rb_sell2)).isChecked()) {
                sideName2 = ((RadioButton) rootView.findViewById(ViewIds.f_rb_sell2)).getText().toString();
            } else {
                // Unchosen spread sides default to "B". Note that sideCode keeps its initial "S"
                // when sell2 is checked.
                sideCode = "B";
                sideName2 = "";
            }

            tradeInfo.setBuySell(tradeType);
            tradeInfo.setSideName(sideName);
            tradeInfo.setSecondTradeType(sideCode);
            tradeInfo.setSecondSideName(sideName2);
            tradeInfo.setMonth(monthText.getText().toString());
            tradeInfo.setContractMonth(tradeInfo.getMonthCode());
            tradeInfo.setSecondMonth(monthText2.getText().toString());
            tradeInfo.setSecondContractMonth(tradeInfo.getSecondMonthCode());
            tradeInfo.setProductCode(itemCode);
            tradeInfo.setTifCode(getTifCode());
        }

        // 新倉或平倉
        try {
            tradeInfo.setOrderType(monthHelper.getCheckedTag(otradeGroup));
            tradeInfo.setOrderTypeName(monthHelper.getCheckedText(otradeGroup));

        } catch (Exception e) {
            e.printStackTrace();
        }

        String priceText = ((TextView) rootView.findViewById(ViewIds.ET_Price)).getText().toString();

        // The market labels map to price flags "M" and "N". A numeric price is stored both as the
        // flag and as the value. Text that fails to parse leaves both unset.
        if (!priceText.equals("")) {
            if (priceText.equals("市價")) {
                tradeInfo.setPriceFlag("M");

            } else if (priceText.equals("範圍市價")) {
                tradeInfo.setPriceFlag("N");

            } else {
                try {
                    Float.parseFloat(priceText);
                    tradeInfo.setPriceFlag(priceText);
                    tradeInfo.setOrderPrice(priceText);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        String quantity = ((TextView) rootView.findViewById(ViewIds.ET_VOL)).getText().toString();
        // A quantity of zero or less is not stored, which makes submitOrder report failure.
        if (!quantity.equals("") && Integer.parseInt(quantity) > 0) {
            tradeInfo.setQuantity(quantity);
        }

        // 顯示幣別
        if (currencyShown) {
            TextView tv = (TextView) rootView.findViewById(ViewIds.tv_curr);

            if ((tv != null) && (tv.getTag() != null)) {
                tradeInfo.currencyCode = (String) tv.getTag();
            }
        }

        tradeInfo.setAccountName(accountTitle.getText().toString());
        tradeInfo.setProductName(itemName);
        tradeInfo.setTifName(getTifName());
        tradeInfo.setOtradeCode(getOtradeType());
        tradeInfo.setPriceText(priceText);

        readTradingTime(rootView, tradeInfo);

        return tradeInfo;
    }

    @Override
    public void onDisconnect() {
        dismissProgress();
        resetConfirmButton();
        postErrorDialog("伺服器回應逾時,請重新確認您設定的期貨商品。");
    }

    public void applyPendingData() {
        loadOnStart = false;

        // Preset array layout as used here: 0 is the open/close tag, 1 the product code (a leading
        // "*" is stripped in onCreate), 2 and 3 the two month names, 6 and 7 the two sides ("B" or
        // "S"), and 10 the quantity.
        if (!tradeAccounts[10].equals("")) {
            priceInput.setText(tradeAccounts[10]);
        }

        if (!tradeAccounts[6].equals("")) {
            if (tradeAccounts[6].equals("B")) {
                ((RadioButton) rootView.findViewById(ViewIds.f_rb_buy)).setChecked(true);
                rootView.setBackgroundColor(getResources().getColor(BaseTrade.backgroundBuy));
            } else if (tradeAccounts[6].equals("S")) {
                ((RadioButton) rootView.findViewById(ViewIds.f_rb_sell)).setChecked(true);
                rootView.setBackgroundColor(getResources().getColor(BaseTrade.backgroundSell));
            }
        } else if (tradeAccounts[6].equals("")) {
            buySellGroup.clearCheck();
        }

        if (!tradeAccounts[7].equals("")) {
            if (tradeAccounts[7].equals("B")) {
                ((RadioButton) rootView.findViewById(ViewIds.f_rb_buy2)).setChecked(true);
                rootView.setBackgroundColor(getResources().getColor(BaseTrade.backgroundBuy));
            } else if (tradeAccounts[7].equals("S")) {
                ((RadioButton) rootView.findViewById(ViewIds.f_rb_sell2)).setChecked(true);
                rootView.setBackgroundColor(getResources().getColor(BaseTrade.backgroundSell));
            }
        } else if (tradeAccounts[6].equals("") && tradeAccounts[7].equals("")) {
            buySellGroup2.clearCheck();
        }

        // The preset is applied exactly once; clearing tradeAccounts stops later quotes from
        // reapplying it.
        tradeAccounts = null;
    }

    @Override
    public void onItemUpdated(STKItem item) {
        StockItemHelper.updateItem(this.currentItem, item);
        uiHandler.sendEmptyMessage(2);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        monthHelper = StrategyPanel.getInstance();
        monthHelper.applyParameters(tpParameters);

        userInfo = loadAccountInfo(accountLoadEnabled, 1);

        StrategyInfo.reset();
        byte[] data0 = FileStorage.readFile(activity, "strategy.txt");
        if (data0 != null) {
            PrefStore.loadStrategies(FileStorage.decodeUtf8Trimmed(data0).split("\r\n"), StrategyInfo.getInstance());
        }

        byte[] data1 = FileStorage.readFile(activity, "strat_detail.txt");
        if (data1 != null) {
            PrefStore.loadStrategyDetails(FileStorage.decodeUtf8Trimmed(data1).split("\r\n"), StrategyInfo.getInstance());
        }

        // A leading "*" on the preset product code is removed so that it matches the plain product
        // codes.
        if (getArguments() != null && (tradeAccounts = getArguments().getStringArray("FODATA")) != null) {
            DebugLog.log("===== DATA BEGIN =====");
            for (int i = 0; i < tradeAccounts.length; i++) {
                DebugLog.log("[" + i + "]=" + tradeAccounts[i]);
                if ((i == 1) && tradeAccounts[i].startsWith("*")) {
                    tradeAccounts[i] = tradeAccounts[i].substring(1);
                }
            }

            DebugLog.log("===== DATA END=====");
            loadOnStart = true;
            loadOnStart = getArguments().getBoolean("ACCOUNTS", false);
        }

        if (NetworkManager.getInstance().containsPushListener(pushListener))
            NetworkManager.getInstance().removePushListener(pushListener);

        if (savedInstanceState == null) stockText = "";
        else stockText = savedInstanceState.getString("IDCODE");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        confirmLocked = true;
        super.onCreateView(inflater, container, savedInstanceState);
        setupViews();
        setupBestFive();
        setupSeekBar();
        ((RadioGroup) rootView.findViewById(ViewIds.SRG_MODE)).setEnabled(false);

        TextView title = (TextView) actionBarView.findViewById(ViewIds.tv_function_title);
        title.setText(ACCInfo.getMessage("FO_TRADE_FUTURE_TITLE"));

        buyPriceText = (TextView) rootView.findViewById(ViewIds.TV_PriceBuy);
        sellPriceText = (TextView) rootView.findViewById(ViewIds.TV_PriceSell);
        dealPriceText = (TextView) rootView.findViewById(ViewIds.TV_PriceDeal);

        accountLevel = tpParameters.getPriceSource();
        // Level 1 disables spread mode.
        if (accountLevel == 1) {
            ((RadioButton) rootView.findViewById(ViewIds.RB_MULT)).setEnabled(false);
            quantityInput.setInputType(
                    InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        }

        selectButton = (ImageView) rootView.findViewById(ViewIds.btn_select);
        selectButton.setOnClickListener(productPickListener);

        monthText = (TextView) rootView.findViewById(ViewIds.tv_month);
        monthText.setOnClickListener(monthPickListener);
        monthText2 = (TextView) rootView.findViewById(ViewIds.tv_month2);
        monthText2.setOnClickListener(monthPickListener);

        buySellGroup = (RadioGroup) rootView.findViewById(ViewIds.FO_SRG_BS);
        buySellGroup.setOnCheckedChangeListener(buySideListener);

        buySellGroup2 = (RadioGroup) rootView.findViewById(ViewIds.FO_SRG_BS2);
        buySellGroup2.setOnCheckedChangeListener(sellSideListener);

        // 資訊部份
        dealPriceText = (TextView) rootView.findViewById(ViewIds.TV_PriceDeal);
        buyPriceText = (TextView) rootView.findViewById(ViewIds.TV_PriceBuy);
        sellPriceText = (TextView) rootView.findViewById(ViewIds.TV_PriceSell);

        // 新倉 當沖
        otradeGroup = (RadioGroup) rootView.findViewById(ViewIds.SRG_OTRADE);
        otradeButtons[0] = (RadioButton) rootView.findViewById(ViewIds.f_rb_otrade1);
        otradeButtons[1] = (RadioButton) rootView.findViewById(ViewIds.f_rb_otrade2);
        otradeButtons[2] = (RadioButton) rootView.findViewById(ViewIds.f_rb_otrade3);
        otradeButtons[3] = (RadioButton) rootView.findViewById(ViewIds.f_rb_otrade4);

        monthHelper.setButtons(otradeButtons);
        monthHelper.selectOptions(0);

        tifGroup = (RadioGroup) rootView.findViewById(ViewIds.SRG_ORCN);
        if (orderOnly) updateTifSelection();
        priceTypeButton = (Button) rootView.findViewById(ViewIds.btn_f_setprice);
        priceTypeButton.setOnClickListener(priceTypePickListener);

        // 價格
        quantityInput = (EditText) rootView.findViewById(ViewIds.ET_Price);
        // stockItems survives when only the view is rebuilt, so the price is taken from its first
        // item.
        if (stockItems != null) {
            quantityInput.setText(stockItems.get(0).deal);
            onInputChanged();
            quantityInput.addTextChangedListener(refreshWatcher);
        }

        quantityInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quantityInput.setText("");
            }
        });
        quantityInput.setImeOptions(EditorInfo.IME_ACTION_DONE);

        ImageButton decButton = (ImageButton) rootView.findViewById(ViewIds.Price_Dec);
        decButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String currentPrice = quantityInput.getText().toString();
                if (!priceTypeButton.getText().toString().equals("限價")) {
                    return;
                }

                // Stepping works only for limit prices. Malformed text is cleared with a toast
                // before any step is attempted.
                if (isPriceTextValid(currentPrice)) {
                    quantityInput.setText(stepPrice(currentPrice, 2));
                    quantityInput.setTextColor(Color.WHITE);
                    onInputChanged();
                }
            }

        });

        ImageButton incButton = (ImageButton) rootView.findViewById(ViewIds.Price_In);
        incButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!priceTypeButton.getText().toString().equals("限價")) {
                    return;
                }

                String currentPrice = quantityInput.getText().toString();
                if (isPriceTextValid(currentPrice)) {
                    quantityInput.setText(stepPrice(currentPrice, 1));
                    quantityInput.setTextColor(Color.WHITE);
                    onInputChanged();
                }

            }
        });

        if (!loadOnStart) {
            setSideSelection(accInfo.getBSMODE());
        }

        // 單量
        priceInput = (EditText) rootView.findViewById(ViewIds.ET_VOL);
        priceInput.setText("1");
        if (orderOnly) priceInput.setText(accountInfo.getSetting13());
        priceInput.addTextChangedListener(noOpWatcher);

        ((ImageButton) rootView.findViewById(ViewIds.IV_VOL_DEC)).setOnClickListener(volumeDownListener);
        ((ImageButton) rootView.findViewById(ViewIds.IV_VOL_ADD)).setOnClickListener(volumeUpListener);

        onPrepared();
        setupInfoButton();

        loadProductLists();

        if (loadOnStart) {
            if (!tradeAccounts[3].equals("")) {
                isFutures = true;

                ((RadioGroup) rootView.findViewById(ViewIds.SRG_MODE)).check(ViewIds.RB_MULT);
                quantityInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
                        | InputType.TYPE_NUMBER_FLAG_SIGNED);

                updateMonthTitle();
            }

            if (loadOnStart) {
                boolean found = false;
                for (int i = 0; i < otradeButtons.length; i++) {
                    RadioButton btn = otradeButtons[i];
                    // The preset open/close tag must match an enabled option button. Otherwise the
                    // first button is used with a toast.
                    if (monthHelper.isChecked(i) && btn.getTag().equals(tradeAccounts[0])) {
                        btn.setChecked(true);
                        found = true;
                        break;
                    }
                }

                if (!found) {
                    ToastUtil.show(getActivity(), "無法判斷選擇權下單倉別");
                    otradeButtons[0].setChecked(true);
                }
            }
        }

        registerLayoutListener();
        ((RadioGroup) rootView.findViewById(ViewIds.SRG_MODE)).setOnCheckedChangeListener(modeChangeListener);
        return rootView;
    }

    public void queryStock(String packCode) {
        if (NetworkManager.getInstance().containsPushListener(pushListener))
            NetworkManager.getInstance().removePushListener(pushListener);

        PublishTelegram t = PublishTelegram.getInstance();
        selectedIndex = t.sendStockQuery(t.getExchangeServiceType(packCode, true),
                QueryBuilder.getInstance().buildPageQuery(packCode), this);

        this.stockText = packCode;
    }

    protected void styleConfirmRow(View v, TradeInfo tradeInfo) {
        TradeUtility.getInstance();

        // Options, or a missing side, colour the row by the first leg. A B/S spread takes the
        // result colour, and an S/B spread the request colour.
        if ((tradeInfo.getOptionType() != null && !tradeInfo.getOptionType().equals(""))
                || tradeInfo.getBuySell().trim().equals("")
                || tradeInfo.getSecondTradeType().trim().equals("")) {
            if (tradeInfo.getBuySell().trim().equals("B")) {
                v.setBackgroundColor(TradeUtility.getRequestCode());
            } else if (tradeInfo.getBuySell().trim().equals("S")) {
                v.setBackgroundColor(TradeUtility.getResultCode());
            }
        } else if ((tradeInfo.getBuySell().trim().equals("B")) &&
                (tradeInfo.getSecondTradeType().trim().equals("S"))) {
            v.setBackgroundColor(TradeUtility.getResultCode());
        } else if ((tradeInfo.getBuySell().trim().equals("S")) &&
                (tradeInfo.getSecondTradeType().trim().equals("B"))) {
            v.setBackgroundColor(TradeUtility.getRequestCode());
        }

        ((TextView) v.findViewById(ViewIds.TV_Data)).setTextColor(Color.BLACK);

        LinearLayout signatureView = (LinearLayout) v.findViewById(ViewIds.LinearLayout02);
        ((ViewGroup) signatureView.getParent()).removeView(signatureView);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(LayoutIds.fo_order_future, container, false);
    }

    @Override
    protected void refreshStockView() {
        itemIdText = (TextView) rootView.findViewById(ViewIds.ET_ITEMID_INPUT);
    }

    public void setupBestFive() {
        ImageView btn = (ImageView) rootView.findViewById(ViewIds.btn_best);
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupSpinner.show(v);
            }
        });

        OrderPanelListener widget = (popupSpinner = new BestFivePopup(activity)).bestFive;
        quotePanel = widget;

        if (widget != null) {
            widget.setOrderBuyListener(buyQuoteListener);
            quotePanel.setOrderSellListener(sellQuoteListener);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pausing clears the "P" subscriptions, so quotes stop until a new subscription is made.
        PublishTelegram.getInstance().sendClearMessage("P");
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onConfirmClick() {
        accountLabels = null;
        checkCapAccount(rootView);
        // The session query runs only for full-market products when the properties are not
        // enabled. Message 9 then continues the order, with or without labels.
        if (!Properties.getInstance().needLogin && keyboardVisible) {
            postProgress("");

            sendPriceQuery(currentItem, firstSlot.code, "03", new Listener() {
                @Override
                public void onMessage(TelegramResponse response) {
                    dismissProgress();

                    if (response.isSuccess()) {
                        String s = ParserTelegram.decodeText(response.rawData);
                        if (!TextUtils.isEmpty(s)) accountLabels = s.split(",");
                    } else {
                        postToast(response.message);
                    }
                    uiHandler.sendEmptyMessage(9);
                }

                @Override
                public void onDisconnect() {
                    dismissProgress();
                    postToast("查詢商品盤別逾時");
                    uiHandler.sendEmptyMessage(9);
                }

            });
        } else {
            uiHandler.sendEmptyMessage(9);
        }
    }

    private class PriceSlot {
        private int index;
        private String code;
        private String name;
        private String side;

        public PriceSlot() {
            index = 0;
            code = "";
            name = "";
            side = "";
        }
    }

    private class DateItem {
        public String productCode;
        public String dateName;
        public String dateName2;
        public String dealPrice;
        public String prevClosePrice;
        public boolean buyActive;
        public boolean sellActive;
        public boolean buy2Active;
        public boolean sell2Active;

        public DateItem() {
            productCode = "";
            dateName = "";
            dateName2 = "";
            dealPrice = "";
            prevClosePrice = "";

            buyActive = false;
            sellActive = false;
            buy2Active = false;
            sell2Active = false;
        }
    }

    class DateListAdapter extends BaseAdapter {
        private boolean buyEnabledState = false;
        private ArrayList<Button> buyButtons = new ArrayList<Button>();
        private ArrayList<Button> sellButtons = new ArrayList<Button>();
        private ArrayList<Button> buy2Buttons = new ArrayList<Button>();
        private ArrayList<Button> sell2Buttons = new ArrayList<Button>();
        private ArrayList<DateItem> items;
        private LayoutInflater inflater;

        public DateListAdapter(Activity activity, ArrayList<DateItem> items) {
            this.items = items;
            this.inflater = LayoutInflater.from(activity);
        }

        private void clearSelection() {
            for (int i = 0; i < buyButtons.size(); i++) {
                buyButtons.get(i).setSelected(false);
            }

            for (int i = 0; i < sellButtons.size(); i++) {
                sellButtons.get(i).setSelected(false);
            }
        }

        private void disableButtons(ArrayList<Button> buttons) {
            for (int i = 0; i < buttons.size(); i++) {
                buttons.get(i).setSelected(false);
                buttons.get(i).setEnabled(false);
            }
        }

        private void enableButtons(ArrayList<Button> buttons) {
            for (int i = 0; i < buttons.size(); i++) {
                buttons.get(i).setEnabled(true);
                buttons.get(i).setSelected(true);
            }
        }

        /**
         * Leg one can be chosen once per reset. The other side's column is disabled. If leg two is
         * still open, its buttons up to the chosen row plus one are disabled as well.
         */
        private void selectBuyRow(int position, String side) {
            if (!isFutures || sellEnabledFlag) {
                return;
            }

            sellEnabledFlag = true;

            if (side.equals("B")) {
                selectOneButton(buyButtons, position + 1);
                disableButtons(sellButtons);

                if (!buyEnabledFlag) {
                    disableButtons(buy2Buttons);

                    for (int i = 0; i < sell2Buttons.size(); i++) {
                        if (i <= position + 1) {
                            sell2Buttons.get(i).setSelected(false);
                            sell2Buttons.get(i).setEnabled(false);
                        }
                    }
                }

            }

            if (side.equals("S")) {
                selectOneButton(sellButtons, position + 1);
                disableButtons(buyButtons);

                if (!buyEnabledFlag) {
                    disableButtons(sell2Buttons);

                    for (int i = 0; i < buy2Buttons.size(); i++) {
                        if (i <= position + 1) {
                            buy2Buttons.get(i).setSelected(false);
                            buy2Buttons.get(i).setEnabled(false);
                        }
                    }
                }
            }

        }

        /**
         * The mirror rule for leg two: rows after the chosen position in leg one's opposite column
         * are disabled.
         */
        private void selectBuy2Row(int position, String side) {
            if (!isFutures || buyEnabledFlag) {
                return;
            }

            buyEnabledFlag = true;

            if (side.equals("B")) {
                selectOneButton(buy2Buttons, position + 1);
                disableButtons(sell2Buttons);

                if (!sellEnabledFlag) {
                    disableButtons(buyButtons);

                    for (int i = 0; i < sellButtons.size(); i++) {
                        if (i > position) {
                            sellButtons.get(i).setSelected(false);
                            sellButtons.get(i).setEnabled(false);
                        }
                    }
                }
            }

            if (side.equals("S")) {
                selectOneButton(sell2Buttons, position + 1);
                disableButtons(buy2Buttons);

                if (!sellEnabledFlag) {
                    disableButtons(sellButtons);

                    for (int i = 0; i < buyButtons.size(); i++) {
                        if (i > position) {
                            buyButtons.get(i).setSelected(false);
                            buyButtons.get(i).setEnabled(false);
                        }
                    }
                }

            }
        }

        private void selectOneButton(ArrayList<Button> buttons, int selected) {
            for (int i = 0; i < buttons.size(); i++) {
                if (selected == i) {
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
            if (items == null)
                return 0;

            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DateViewHolder holder;
            View view;

            if (convertView == null) {
                if (isFutures) {
                    view = inflater.inflate(LayoutIds.fo_future_date_item2, parent, false);
                } else {
                    view = inflater.inflate(LayoutIds.fo_future_date_item, parent, false);
                }

                holder = new DateViewHolder();
                holder.dateText = ((TextView) view.findViewById(ViewIds.fo_item_date));
                holder.dealText = ((TextView) view.findViewById(ViewIds.fo_item_deal));
                holder.buyButton = ((Button) view.findViewById(ViewIds.f_item_rb_buy));
                holder.sellButton = ((Button) view.findViewById(ViewIds.f_item_rb_sell));

                if (isFutures) {
                    holder.buy2Button = ((Button) view.findViewById(ViewIds.f_item_rb_buy2));
                    holder.sell2Button = ((Button) view.findViewById(ViewIds.f_item_rb_sell2));

                    holder.buyButton.setEnabled(false);
                    holder.sellButton.setEnabled(false);
                    holder.buy2Button.setEnabled(false);
                    holder.sell2Button.setEnabled(false);

                    if (buyEnabledState) {
                        holder.buyButton.setEnabled(true);
                        holder.sellButton.setEnabled(true);
                        holder.buy2Button.setEnabled(true);
                        holder.sell2Button.setEnabled(true);

                        sellEnabledFlag = false;
                        buyEnabledFlag = false;
                    }
                }

                view.setTag(holder);

                String firstMonthName = monthText.getText().toString();
                String nextMonthName = monthText2.getText().toString();
                String code = items.get(position).productCode;

                if (!firstMonthName.equals("") && items.get(position).dateName.equals(firstMonthName)) {
                    if (((RadioButton) rootView.findViewById(ViewIds.f_rb_buy)).isChecked()) {
                        holder.buyButton.setEnabled(true);
                        holder.buyButton.setSelected(true);

                        fillSlot(firstSlot, position, code, firstMonthName, "B");

                    } else if (((RadioButton) rootView.findViewById(ViewIds.f_rb_sell)).isChecked()) {
                        holder.sellButton.setEnabled(true);
                        holder.sellButton.setSelected(true);

                        fillSlot(firstSlot, position, code, firstMonthName, "S");
                    }
                }

                if (isFutures && !nextMonthName.equals("") && items.get(position).dateName.equals(nextMonthName)) {
                    if (((RadioButton) rootView.findViewById(ViewIds.f_rb_buy2)).isChecked()) {
                        holder.buy2Button.setEnabled(true);
                        holder.buy2Button.setSelected(true);

                        fillSlot(secondSlot, position, code, nextMonthName, "B");

                    } else if (((RadioButton) rootView.findViewById(ViewIds.f_rb_sell2)).isChecked()) {
                        holder.sell2Button.setEnabled(true);
                        holder.sell2Button.setSelected(true);

                        fillSlot(secondSlot, position, code, nextMonthName, "S");
                    }
                }

                // Buttons are recorded only for newly inflated rows. Button ids are set to row
                // positions so that a click can find its item.
                if (buyButtons.size() <= items.size()) {
                    holder.buyButton.setId(position);
                    buyButtons.add(position, holder.buyButton);
                }

                if (sellButtons.size() <= items.size()) {
                    holder.sellButton.setId(position);
                    sellButtons.add(position, holder.sellButton);
                }

                if (isFutures) {
                    if (buy2Buttons.size() <= items.size()) {
                        holder.buy2Button.setId(position);
                        buy2Buttons.add(position, holder.buy2Button);
                    }

                    if (sell2Buttons.size() <= items.size()) {
                        holder.sell2Button.setId(position);
                        sell2Buttons.add(position, holder.sell2Button);
                    }
                }

            } else {
                holder = (DateViewHolder) convertView.getTag();
                view = convertView;
                holder.buyButton.setId(position);
                holder.sellButton.setId(position);
                if (isFutures) {
                    holder.buy2Button.setId(position);
                    holder.sell2Button.setId(position);
                }
            }

            holder.dateText.setText(items.get(position).dateName);
            holder.dealText.setText(formatOrDash(items.get(position).dealPrice));

            // 依漲跌顯示顏色
            if ((items.get(position).dealPrice != null) && !items.get(position).dealPrice.equals("")) {
                String change = tradeUtility.joinThree("-", items.get(position).dealPrice,
                        items.get(position).prevClosePrice);

                // 成交變色為紅色、綠色
                if (Double.parseDouble(change) > 0.0) {
                    holder.dealText.setTextColor(Color.RED);
                } else if (Double.parseDouble(change) < 0.0) {
                    holder.dealText.setTextColor(Color.GREEN);
                } else {
                    holder.dealText.setTextColor(Color.WHITE);
                }
            }

            holder.buyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int id = v.getId();

                    if (!isFutures) clearSelection();
                    v.setSelected(true);

                    if (firstSlot == null) {
                        firstSlot = new PriceSlot();
                    }

                    fillSlot(firstSlot, id, items.get(id).productCode, items.get(id).dateName, "B");
                    selectBuyRow(id, "B");
                }

            });

            holder.sellButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int id = v.getId();

                    if (!isFutures) clearSelection();
                    v.setSelected(true);

                    if (firstSlot == null) {
                        firstSlot = new PriceSlot();
                    }

                    fillSlot(firstSlot, id, items.get(id).productCode, items.get(id).dateName, "S");
                    selectBuyRow(id, "S");
                }

            });

            if (isFutures) {
                holder.buy2Button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int id = v.getId();
                        v.setSelected(true);

                        if (secondSlot == null) {
                            secondSlot = new PriceSlot();
                        }

                        fillSlot(secondSlot, v.getId(), items.get(v.getId()).productCode, items.get(v.getId()).dateName, "B");
                        selectBuy2Row(id, "B");
                    }

                });

                holder.sell2Button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int id = v.getId();
                        v.setSelected(true);

                        if (secondSlot == null) {
                            secondSlot = new PriceSlot();
                        }

                        fillSlot(secondSlot, v.getId(), items.get(v.getId()).productCode, items.get(v.getId()).dateName, "S");
                        selectBuy2Row(id, "S");
                    }

                });

            }
            return view;
        }

        /**
         * Reset enables and selects every button and reopens both legs for selection.
         */
        public void lockAllButtons() {
            enableButtons(buyButtons);
            enableButtons(sellButtons);
            enableButtons(buy2Buttons);
            enableButtons(sell2Buttons);

            sellEnabledFlag = false;
            buyEnabledFlag = false;
        }

        class DateViewHolder {
            private TextView dateText;
            private TextView dealText;
            private Button buyButton;
            private Button sellButton;
            private Button buy2Button;
            private Button sell2Button;
        }
    }
}
