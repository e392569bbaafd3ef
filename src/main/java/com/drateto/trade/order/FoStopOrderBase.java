package com.drateto.trade.order;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;

import app.dialog.DialogHelper;
import app.settings.LayoutIds;
import com.drateto.function.ViewIds;

import com.drateto.securities.object.ACCInfo;
import com.drateto.variable.object.CommonInfo;
import com.drateto.trade.order.FutureDateAdapter.FutureDateItem;
import com.drateto.trade.setup.TradeUtility;

/**
 * The stop-order model of the futures/options stop page (FoStopOrderPage, OrderConfirmPage) on top
 * of the futures order page: the stop type (mode) picked from the broker's ORDER_STOP_MARKETTYPE
 * list, the price type of the order, the product list, the contract months with their side, and
 * the step buttons of the stop, trailing and two-price rows.
 */
public abstract class FoStopOrderBase extends BaseTradeActivity implements com.drateto.trade.order.FutureDateAdapter.OnSideChangeListener {

    /** The stop order being filled: its side and the position of its month in contracts (null until the months load). */
    protected static class StopOrder {
        public String bsType = "";
        public int index = 0;
    }

    // 停損單類別 (index into modeNames)
    protected int mode = 0;
    protected String[] modeNames = new String[0];
    // 0 限價, 1 市價, 2 範圍市價
    protected int priceType = 0;

    // futures products (the "03" market list)
    protected String[] contractNames = new String[0];
    protected String[] contractCodes = new String[0];
    // months of the selected product, each with its side
    protected ArrayList<FutureDateItem> contracts = new ArrayList<FutureDateItem>();
    protected StopOrder selectedOrder = null;

    // symbol of a preset option order, queried by message 6
    protected String telegramKey = "";

    @SuppressLint("HandlerLeak")
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (paused) {
                return;
            }
            if (msg.what == 6 && !TextUtils.isEmpty(telegramKey)) {
                sendItemQuery(telegramKey);
            }
        }
    };

    @Override
    public void onCreate(android.os.Bundle bundle) {
        super.onCreate(bundle);
        String[] names = ACCInfo.getInstance().getOrderStopMarketType();
        if (names != null) {
            modeNames = names;
        }
    }

    /**
     * The stop page's form is built whatever the platform mode: the page's first base inflated its
     * layout and then bound its views (bindViews), as BaseTradeActivity does only in mode 2.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle bundle) {
        View view = super.onCreateView(inflater, container, bundle);
        return CommonInfo.platformMode == 2 ? view : bindViews(rootView);
    }

    /** The account picker of the action bar is the page's account select view (OrderConfirmPage hides it in mode 3). */
    @Override
    public void setupViews() {
        super.setupViews();
        accountSelectView = actionBarView.findViewById(ViewIds.order_layout_title);
    }

    /** Position buttons: futures products use layout 0, options layout 2 (StrategyPanel tables). */
    protected int getLayoutMode() {
        return TextUtils.isEmpty(productCode) || contains(contractCodes, productCode) ? 0 : 2;
    }

    /** Field 0 of a preset order tells its kind: "F" futures, anything else an option. */
    protected boolean isFutureType(String type) {
        return "F".equals(type);
    }

    private static boolean contains(String[] codes, String code) {
        for (String c : codes) {
            if (c.equals(code)) {
                return true;
            }
        }
        return false;
    }

    /** Loads the futures products of market "03" (the first entry is the list's header). */
    protected void loadContractNames() {
        String[] names = settingProperties.getProperty("03_Name").split(",");
        String[] codes = settingProperties.getProperty("03_Code").split(",");
        contractNames = new String[names.length - 1];
        contractCodes = new String[codes.length - 1];
        System.arraycopy(names, 1, contractNames, 0, contractNames.length);
        System.arraycopy(codes, 1, contractCodes, 0, contractCodes.length);
    }

    /** The option products of market "04", the page's second product list (a preset option order picks from it). */
    @Override
    protected void loadMonthCodes() {
        String[] names = settingProperties.getProperty("04_Name").split(",");
        String[] codes = settingProperties.getProperty("04_Code").split(",");
        monthNames = new String[names.length - 1];
        monthCodes = new String[codes.length - 1];
        System.arraycopy(names, 1, monthNames, 0, monthNames.length);
        System.arraycopy(codes, 1, monthCodes, 0, monthCodes.length);
    }

    /**
     * Selects product index of the active list: the option products for a preset option order,
     * else the futures products, whose months are then loaded. An option's quote comes by
     * telegramKey (message 6).
     */
    protected void selectContract(int index) {
        boolean option = tradeAccounts != null && !isFutureType(tradeAccounts[0]);
        String[] names = option ? monthNames : contractNames;
        String[] codes = option ? monthCodes : contractCodes;
        if (index < 0 || index >= codes.length) {
            return;
        }
        productIndex = index;
        productName = names[index];
        productCode = codes[index];
        contracts.clear();
        selectedOrder = null;
        TextView itemView = (TextView) rootView.findViewById(ViewIds.tv_item);
        itemView.setText(productName);
        itemView.setTag(productCode);
        monthView.setText("");
        monthView.setEnabled(true);
        if (!option) {
            requestStockRange();
        }
    }

    @Override
    protected void loadStockAt(int index) {
        // the stop page selects its product itself (bindViews, preset or picker)
        if (TextUtils.isEmpty(productCode)) {
            selectContract(index);
        }
    }

    /** The quote's deal (yesterday's close without one) goes to the stop page's price field, ET_Price (its priceInput). */
    @Override
    protected void fillPriceFromStock() {
        if (currentItem != null && priceInput != null) {
            priceInput.setText(TextUtils.isEmpty(currentItem.deal) ? currentItem.yClose : currentItem.deal);
            refreshBestFive();
        }
        refreshDetail();
    }

    /** Shows the selected item's bid, ask and last prices. */
    protected void refreshDetail() {
        if (currentItem == null || rootView == null) {
            return;
        }
        setText(ViewIds.TV_PriceBuy, currentItem.buy);
        setText(ViewIds.TV_PriceSell, currentItem.sell);
        setText(ViewIds.TV_PriceDeal, currentItem.deal);
    }

    private void setText(int id, String text) {
        TextView view = (TextView) rootView.findViewById(id);
        if (view != null) {
            view.setText(text == null ? "" : text);
        }
    }

    /** Keeps the side of the order ("B", "S" or "" for none). */
    protected void setBsValue(String sign) {
        if (selectedOrder != null) {
            selectedOrder.bsType = sign;
        }
    }

    /** The months of the product have loaded: they become the contract list, the shown one selected. */
    @Override
    protected void updateMonthIndex(int index) {
        super.updateMonthIndex(index);
        contracts.clear();
        if (monthItems != null) {
            for (DateEntry entry : monthItems) {
                FutureDateItem item = new FutureDateItem();
                item.code = entry.code;
                item.date = entry.date;
                item.dealPrice = entry.deal;
                item.referencePrice = entry.yClose;
                contracts.add(item);
            }
        }
        if (!contracts.isEmpty()) {
            selectedOrder = new StopOrder();
            selectedOrder.index = Math.max(0, Math.min(index, contracts.size() - 1));
        }
    }

    /** The month the range reply selected shows in the stop page's own month view (its form has no futures price-type button). */
    @Override
    protected void refreshMonthViews() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (paused || monthView == null) {
                    return;
                }
                monthView.setText(legOne.date);
                monthView.setTag(legOne.code);
            }
        });
    }

    /** Shows the type name and the stop price row; subclasses add the rows of their modes. */
    protected void updateLayoutForMode() {
        TextView typeView = (TextView) rootView.findViewById(ViewIds.fo_tv_type);
        if (typeView != null && mode < modeNames.length) {
            typeView.setText(modeNames[mode]);
        }
        View stPrice = rootView.findViewById(ViewIds.layout_stprice);
        if (stPrice != null) {
            stPrice.setVisibility(View.VISIBLE);
        }
    }

    // the price types a stop type offers: bit 0x1 limit, 0x2 market, 0x4 range market
    private static int priceTypeMaskOf(int mode) {
        switch (mode) {
            case 0:
                return 0x7;
            case 1:
                return 0x3;
            case 3:
                return 0x6;
            case 6:
            case 7:
                return 0x2;
            default:
                return 0x1;
        }
    }

    private static String[] priceTypeLabels() {
        return new String[] { ACCInfo.getLabel("LIMIT_PRICE", "限價"), ACCInfo.getLabel("MARKET_PRICE", "市價"),
                ACCInfo.getLabel("RANGE_MARKET", "範圍市價") };
    }

    /** The names of the price types that stop type mode offers. */
    protected String[] getNamesByType(int mode) {
        String[] labels = priceTypeLabels();
        int mask = priceTypeMaskOf(mode);
        ArrayList<String> names = new ArrayList<String>();
        for (int i = 0; i < labels.length; i++) {
            if ((mask & (1 << i)) != 0) {
                names.add(labels[i]);
            }
        }
        return names.toArray(new String[0]);
    }

    /** 0 limit, 1 market, 2 range market for a price type name; -1 for another text. */
    protected int priceTypeIndex(String name) {
        String[] labels = priceTypeLabels();
        for (int i = 0; i < labels.length; i++) {
            if (labels[i].equals(name)) {
                return i;
            }
        }
        return -1;
    }

    /** Applies a price type picked from the list, as the price type buttons do. */
    protected void applyPriceModeUi(int type) {
        priceType = type;
        priceTypeIndex = type;
        onPriceTypeSelected(type);
        onPriceTypeClicked(type);
        onPriceTypeChanged(type);
    }

    /** A month picked in the contract list: its side becomes the order's side. */
    @Override
    public void onSideChanged(int index, FutureDateItem item, String side) {
        if (selectedOrder == null) {
            selectedOrder = new StopOrder();
        }
        selectedOrder.index = index;
        legOne.code = item.code;
        legOne.date = item.date;
        legOne.side = side;
        setBsValue(side);
        if (monthView != null) {
            monthView.setText(item.date);
        }
        RadioGroup group = (RadioGroup) rootView.findViewById(ViewIds.rg_bs);
        if (group != null) {
            group.check("B".equals(side) ? ViewIds.f_rb_buy : "S".equals(side) ? ViewIds.f_rb_sell : -1);
        }
    }

    protected View.OnClickListener typeClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            alertDialog = DialogHelper.createListDialog(activity, modeNames, ACCInfo.getString("MSG_FUNC"), false, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    mode = position;
                    updateLayoutForMode();
                    alertDialog.dismiss();
                }
            });
            alertDialog.show();
        }
    };

    protected View.OnClickListener selectClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            alertDialog = DialogHelper.createListDialog(activity, contractNames, "請選擇", false, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    selectContract(position);
                    alertDialog.dismiss();
                }
            });
            alertDialog.show();
        }
    };

    /** Lists the months of the product with buy/sell buttons; a pick calls onSideChanged. */
    protected View.OnClickListener monthPickClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // the months come with the product's range reply (updateMonthIndex)
            if (contracts.isEmpty()) {
                postErrorDialog("請選擇商品");
                return;
            }
            ListView listView = (ListView) LayoutInflater.from(activity).inflate(LayoutIds.fo_future_date_listview, null);
            listView.setAdapter(new com.drateto.trade.order.FutureDateAdapter(activity, contracts, rootView, mode, FoStopOrderBase.this));
            // confirm and cancel only (the three-button dialog takes no empty middle button)
            alertDialog = (com.drateto.widget.CustomDialog) DialogHelper.createBuilder(activity).setThreeTitles("請選擇", productName, "")
                    .setCustomView(listView).setPositiveButton("確認", new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(android.content.DialogInterface dialog, int which) {
                    uiHandler.sendEmptyMessage(1);
                    dialog.dismiss();
                }
            }).setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(android.content.DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).build();
            alertDialog.show();
        }
    };

    /** Switches the base of the trailing stop between the last price ("M1") and market ("M"). */
    protected View.OnClickListener moveSelectClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            EditText base = (EditText) rootView.findViewById(ViewIds.ET_PRICE_MOVE_BASE);
            if ("M1".equals(base.getTag())) {
                base.setTag("M");
                base.setText(ACCInfo.getLabel("MARKET_PRICE", "市價"));
                base.setEnabled(false);
            } else {
                base.setTag("M1");
                base.setEnabled(true);
                base.setText(currentItem != null ? currentItem.deal : "");
            }
        }
    };

    /** Fills a two-price row with the last price (the previous close when nothing traded). */
    private void fillWithDeal(int editId) {
        if (currentItem == null) {
            return;
        }
        String price = TextUtils.isEmpty(currentItem.deal) ? currentItem.yClose : currentItem.deal;
        ((EditText) rootView.findViewById(editId)).setText(price);
    }

    protected View.OnClickListener priceButton1Click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            fillWithDeal(ViewIds.ET_PRICE_TWO_1);
        }
    };

    protected View.OnClickListener priceButton2Click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            fillWithDeal(ViewIds.ET_PRICE_TWO_2);
        }
    };

    /** One tick up or down on a price field, by the selected item's tick table. */
    private void stepPrice(int editId, boolean up) {
        EditText edit = (EditText) rootView.findViewById(editId);
        if (edit == null || !edit.isEnabled()) {
            return;
        }
        String value = edit.getText().toString();
        if (TextUtils.isEmpty(value) && currentItem != null) {
            value = currentItem.deal;
        }
        edit.setText(TradeUtility.applyPriceChange(value, currentItem,
                up ? TradeUtility.PriceChangeType.increase : TradeUtility.PriceChangeType.decrease));
    }

    /** One unit up or down on a count field (volume, trailing points); never below 1. */
    private void stepCount(int editId, boolean up) {
        EditText edit = (EditText) rootView.findViewById(editId);
        if (edit == null) {
            return;
        }
        int value;
        try {
            value = Integer.parseInt(edit.getText().toString().trim());
        } catch (NumberFormatException e) {
            value = 0;
        }
        value = up ? value + 1 : value - 1;
        edit.setText(String.valueOf(Math.max(1, value)));
    }

    private class StepClick implements View.OnClickListener {
        private final int editId;
        private final boolean up;
        private final boolean price;

        StepClick(int editId, boolean up, boolean price) {
            this.editId = editId;
            this.up = up;
            this.price = price;
        }

        @Override
        public void onClick(View v) {
            if (price) {
                stepPrice(editId, up);
            } else {
                stepCount(editId, up);
            }
        }
    }

    protected View.OnClickListener priceInClick = new StepClick(ViewIds.ET_Price, true, true);
    protected View.OnClickListener priceDecClick = new StepClick(ViewIds.ET_Price, false, true);
    protected View.OnClickListener volumeAddClick = new StepClick(ViewIds.ET_VOL, true, false);
    protected View.OnClickListener volumeDecClick = new StepClick(ViewIds.ET_VOL, false, false);
    protected View.OnClickListener stopAddClick = new StepClick(ViewIds.ET_PRICE_FUTURE, true, true);
    protected View.OnClickListener stopDecClick = new StepClick(ViewIds.ET_PRICE_FUTURE, false, true);
    protected View.OnClickListener moveAddClick = new StepClick(ViewIds.ET_PRICE_MOVE, true, false);
    protected View.OnClickListener moveDecClick = new StepClick(ViewIds.ET_PRICE_MOVE, false, false);
    protected View.OnClickListener moveBaseAddClick = new StepClick(ViewIds.ET_PRICE_MOVE_BASE, true, true);
    protected View.OnClickListener moveBaseDecClick = new StepClick(ViewIds.ET_PRICE_MOVE_BASE, false, true);
    protected View.OnClickListener twoAdd1Click = new StepClick(ViewIds.ET_PRICE_TWO_1, true, true);
    protected View.OnClickListener twoDec1Click = new StepClick(ViewIds.ET_PRICE_TWO_1, false, true);
    protected View.OnClickListener twoAdd2Click = new StepClick(ViewIds.ET_PRICE_TWO_2, true, true);
    protected View.OnClickListener twoDec2Click = new StepClick(ViewIds.ET_PRICE_TWO_2, false, true);
    protected View.OnClickListener volume2AddClick = new StepClick(ViewIds.ET_VOL2, true, false);
    protected View.OnClickListener volume2DecClick = new StepClick(ViewIds.ET_VOL2, false, false);

    /** The side groups of the two conditions: the first button is buy, the second sell. */
    private String sideOf(RadioGroup group, int checkedId) {
        if (checkedId == -1) {
            return "";
        }
        return group.indexOfChild(group.findViewById(checkedId)) == 0 ? "B" : "S";
    }

    protected RadioGroup.OnCheckedChangeListener bs1ChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            setBsValue(sideOf(group, checkedId));
        }
    };

    protected RadioGroup.OnCheckedChangeListener bs2ChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            setBsValue(sideOf(group, checkedId));
        }
    };

    /** The stop type radio group: its n-th button is mode n. */
    protected RadioGroup.OnCheckedChangeListener orderTypeChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (checkedId == -1) {
                return;
            }
            mode = group.indexOfChild(group.findViewById(checkedId));
            updateLayoutForMode();
        }
    };
}
