/*
 * Builds and drives an Android order form for futures and options stop orders on top of
 * FoStopOrderBase. bindViews inflates nothing itself: it looks up the layout's views, attaches the
 * base's listeners and preselects a contract, either from tradeAccounts or the first one. The
 * inherited mode decides which rows and price-type buttons are shown (updateLayoutForMode,
 * updatePriceButtons). priceType, set there or by onPriceTypeSelected, fills the price input and
 * picks the rod/ioc/fok radio through updateTypeLayout. The stop price field becomes the order's
 * touch price, is validated and is appended to the confirmation summary.
 */
package com.drateto.trade.order;

import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.settings.LayoutIds;
import app.ca.res.StringIds;
import com.drateto.function.ViewIds;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.Properties;
import com.drateto.securities.object.TradeInfo;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.trade.widget.PriceDetailView;
import com.drateto.trade.widget.PriceSeekBar;

/**
 * Keeps references to the layout's views as fields, so later mode and price-type changes can show,
 * hide, enable or fill them without looking them up again.
 */
public class FoStopOrderPage extends FoStopOrderBase {

    // 設定點擊各種選價的對應動作按鈕區域
    Button rangeMarketButton;
    /**
     * Reassigned on every updatePriceButtons call; whether a button already has a click listener
     * is how that method tells an enabled button from one it must enable.
     */
    Button limitPriceButton;
    Button marketPriceButton;

    /**
     * Stays null until initPriceView runs, which is why refreshDetail, clearPriceDetail,
     * refreshBestFive and sendPushRegistration each check it first.
     */
    protected PriceDetailView priceDetailView = null;

    // Views of fo_new_trade_order_stop_v4 that bindViews looks up.
    protected RelativeLayout typeLayout;
    protected TextView itemText;
    protected TextView buyPriceText;
    protected TextView sellPriceText;
    protected TextView dealPriceText;
    protected TextView dateText;
    protected TextView stPriceText;
    protected TextView cpText;
    protected TextView bsText;
    protected ImageView selectImage;
    protected RadioGroup otradeGroup2;
    protected RadioGroup orderTypeGroup;
    /**
     * Holds four sub-strategy radios that bindViews fills and hands to
     * strategyPanel.setSubButtons.
     */
    protected RadioButton[] otradeButtons2 = new RadioButton[4];
    protected Button priceButton1;
    protected Button priceButton2;
    protected Button moveButton;
    protected EditText stopPriceEdit;
    protected EditText movePriceEdit;
    protected EditText moveBaseEdit;
    protected EditText twoPrice1Edit;
    protected EditText twoPrice2Edit;
    protected EditText volume2Edit;
    protected ImageButton priceDecButton;
    protected ImageButton priceInButton;
    protected ImageButton moveBaseAddButton;
    protected ImageButton moveBaseDecButton;
    protected ImageButton twoAdd1Button;
    protected ImageButton twoDec1Button;
    protected ImageButton twoAdd2Button;
    protected ImageButton twoDec2Button;
    protected ImageButton volume2DecButton;
    protected ImageButton volume2AddButton;


    /**
     * Maps the checked side radio to a background colour and a side value; a checkedId of -1 is
     * what RadioGroup reports when its check is cleared, and it resets both radios and the colour.
     */
    private RadioGroup.OnCheckedChangeListener sideChangeListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (checkedId == ViewIds.f_rb_buy) {
                ((RadioButton) rootView.findViewById(ViewIds.f_rb_buy)).setChecked(true);
                rootView.setBackgroundColor(getResources().getColor(BaseTrade.backgroundBuy));
                // setBsValue takes "B"/"S", while setBsButtons below takes "1"/"2"; the two
                // encodings are not interchangeable.
                setBsValue("B");

            } else if (checkedId == ViewIds.f_rb_sell) {
                ((RadioButton) rootView.findViewById(ViewIds.f_rb_sell)).setChecked(true);
                rootView.setBackgroundColor(getResources().getColor(BaseTrade.backgroundSell));
                setBsValue("S");
            } else if (checkedId == -1) {
                ((RadioButton) rootView.findViewById(ViewIds.f_rb_buy)).setChecked(false);
                ((RadioButton) rootView.findViewById(ViewIds.f_rb_sell)).setChecked(false);
                rootView.setBackgroundColor(getResources().getColor(BaseTrade.backgroundNone));
                setBsValue("");
            }
        }
    };

    /**
     * Both info buttons show the same orcn_message_context text through postErrorDialog.
     */
    private void bindInfoButtons() {
        ImageButton infoButton = (ImageButton) rootView.findViewById(ViewIds.ib_info);
        infoButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final String orcnMessage = activity.getResources().getString(StringIds.orcn_message_context);
                postErrorDialog(orcnMessage);
            }
        });

        ImageButton info2Button = (ImageButton) rootView.findViewById(ViewIds.ib_info2);
        info2Button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final String orcnMessage = activity.getResources().getString(StringIds.orcn_message_context);
                postErrorDialog(orcnMessage);
            }
        });
    }

    /**
     * Binds the detail view's children, then calls onClose, the same call clearPriceDetail uses,
     * so the page starts with the detail cleared.
     */
    @Override
    protected void initPriceView() {
        priceDetailView = ((PriceDetailView) rootView.findViewById(ViewIds.PriceView));
        priceDetailView.bindViews();
        priceDetailView.onClose();
    }


    /**
     * Applies the account's setting-7 index to the orcn radios only when orderOnly is set;
     * otherwise the radio updateTypeLayout just checked is kept.
     */
    protected void selectOrcnType() {
        if (orderOnly) {
            checkOrcnRadio(accountInfo.getSetting7Index());
        }
    }

    /**
     * After the base refresh, an item carrying an error text shows a dialog, clears the detail and
     * force-disables the price buttons. Otherwise the buttons are enabled, and the detail view
     * either waits for a tick request or is fed the item directly.
     */
    @Override
    protected void refreshDetail() {
        super.refreshDetail();

        if (currentItem != null && !TextUtils.isEmpty(currentItem.error)) {
            postErrorDialog(currentItem.error);
            clearPriceDetail();
            updatePriceButtons(true);
        } else {
            updatePriceButtons(false);

            if (priceDetailView != null) {
                // A null currentItem falls through to the else branch, so the detail view receives
                // onPriceSelected(null, null).
                if (currentItem != null && currentItem.tick == null) {
                    requestTick();
                } else {
                    priceDetailView.onPriceSelected(currentItem, null);
                }
            }
        }
    }


    /**
     * Hides the seek bar's layout and disables the bar, so this page takes prices only from the
     * text field and its +/- buttons.
     */
    protected void bindPriceSeekBar() {
        rootView.findViewById(ViewIds.layout_priceseekbar).setVisibility(View.GONE);
        priceSeekBar = ((PriceSeekBar) rootView.findViewById(ViewIds.SeekBar));
        priceSeekBar.setLayoutType(1);
        priceSeekBar.setEnable(false);
        priceSeekBar.setShowPriceSeekBar(View.GONE);
    }


    /**
     * Does nothing on this page, so the call in bindViews right after filling the price text has
     * no effect here.
     */
    @Override
    public void onInputChanged() {
    }


    /**
     * Does nothing when no order is selected. Otherwise it stores the side on the order and,
     * outside modes 2 and 5 (the modes with per-leg side groups), also on the contract at
     * selectedOrder.index.
     */
    @Override
    protected void setBsValue(String sign) {
        if (null != selectedOrder) {
            selectedOrder.bsType = sign;

            if (2 != mode && 5 != mode) {
                contracts.get(selectedOrder.index).side = sign;
            }
        }
    }

    // "1" = buy, "2" = sell, anything else clears the selection
    protected void setBsButtons(String sign) {
        // sign must be non-null, because a switch on a null String throws NullPointerException.
        RadioButton rbBuy = (RadioButton) rootView.findViewById(ViewIds.f_rb_buy);
        RadioButton rbSell = (RadioButton) rootView.findViewById(ViewIds.f_rb_sell);

        switch (sign) {
            case "1":
                rbBuy.setChecked(true);
                rbSell.setChecked(false);
                rootView.setBackgroundColor(activity.getResources().getColor(BaseTrade.backgroundBuy));
                break;
            case "2":
                rbBuy.setChecked(false);
                rbSell.setChecked(true);
                rootView.setBackgroundColor(activity.getResources().getColor(BaseTrade.backgroundSell));
                break;
            default:
                rbBuy.setChecked(false);
                rbSell.setChecked(false);
                rootView.setBackgroundColor(activity.getResources().getColor(BaseTrade.backgroundNone));
                break;
        }
    }


    // 更新介面，隱藏/顯示控制項
    @Override
    protected void updateLayoutForMode() {
        super.updateLayoutForMode();

        // Shows the get-price button for every mode first; modes 3 and 7 hide it again below.
        rootView.findViewById(ViewIds.fo_layout_get_price_button).setVisibility(View.VISIBLE);
        // the trailing stop's rows (mode 1) and the two legs' rows (modes 2 and 5) show in their modes only
        int move = 1 == mode ? View.VISIBLE : View.GONE, two = 2 == mode || 5 == mode ? View.VISIBLE : View.GONE;
        ((View) movePriceEdit.getParent()).setVisibility(move);
        ((View) moveBaseEdit.getParent()).setVisibility(move);
        otradeGroup2.setVisibility(two);
        rootView.findViewById(ViewIds.rg_bs1).setVisibility(two);
        rootView.findViewById(ViewIds.rg_bs2).setVisibility(two);
        ((View) twoPrice1Edit.getParent()).setVisibility(two);
        ((View) twoPrice2Edit.getParent()).setVisibility(two);

        // Recomputes the price buttons for the new mode, enabling them only if an item is loaded.
        updatePriceButtons(false);

        // Modes 0, 1 and 2 force priceType 0, while modes 3, 6 and 7 force 1. Any other mode, 4
        // and 5 included, keeps the previous priceType.
        if (0 == mode) {
            priceType = 0;
        } else if (1 == mode) {
            priceType = 0;
        } else if (2 == mode) {
            priceType = 0;
        } else if (3 == mode) {
            rootView.findViewById(ViewIds.fo_layout_get_price_button).setVisibility(View.GONE);
            priceType = 1;
        } else if (6 == mode) {
            rootView.findViewById(ViewIds.layout_stprice).setVisibility(View.VISIBLE);
            priceType = 1;
        } else if (7 == mode) {
            rootView.findViewById(ViewIds.layout_stprice).setVisibility(View.VISIBLE);
            rootView.findViewById(ViewIds.fo_layout_get_price_button).setVisibility(View.GONE);
            priceType = 1;
        }
        // Applies the chosen type to the orcn radios; for example mode 3 gives priceType 1, which
        // hides the rod radio and checks ioc.
        updateTypeLayout(priceType);
    }

    /**
     * Index 0 checks rod, 1 ioc and 2 fok; any other value leaves the group as it was.
     */
    protected void checkOrcnRadio(int type) {
        if (0 == type) {
            orcnGroup.check(ViewIds.f_rb_rod);
        } else if (1 == type) {
            orcnGroup.check(ViewIds.f_rb_ioc);
        } else if (2 == type) {
            orcnGroup.check(ViewIds.f_rb_fok);
        }
    }

    @Override
    protected void resetForm() {
        super.resetForm();
        // Clears the detail view after the base form reset, so no quote stays on screen for a
        // cleared form.
        clearPriceDetail();
    }

    protected void clearPriceDetail() {
        if (priceDetailView != null) {
            priceDetailView.onClose();
        }
    }

    /**
     * Types 1 and 2 hide the rod radio and check ioc, and type 0 shows rod and checks it. Any
     * other value does the same as 0, then lets selectOrcnType override with the account setting;
     * type 0 never consults that setting.
     */
    protected void updateTypeLayout(int priceType) {

        switch (priceType) {
            case 0:
                rootView.findViewById(ViewIds.f_rb_rod).setVisibility(View.VISIBLE);
                orcnGroup.check(ViewIds.f_rb_rod);
                break;
            case 1:
                rootView.findViewById(ViewIds.f_rb_rod).setVisibility(View.GONE);
                orcnGroup.check(ViewIds.f_rb_ioc);
                break;
            case 2:
                rootView.findViewById(ViewIds.f_rb_rod).setVisibility(View.GONE);
                orcnGroup.check(ViewIds.f_rb_ioc);
                break;
            default:
                rootView.findViewById(ViewIds.f_rb_rod).setVisibility(View.VISIBLE);
                orcnGroup.check(ViewIds.f_rb_rod);
                selectOrcnType();
                break;
        }
    }


    @Override
    protected void updatePriceButtons(boolean forceDiable) {
        // The three buttons and the dummy spacer are looked up again on each call, then reset to
        // visible with their labels before the mode-specific changes below.
        limitPriceButton = (Button) rootView.findViewById(ViewIds.btn_price_limit);
        marketPriceButton = (Button) rootView.findViewById(ViewIds.btn_price_market);
        rangeMarketButton = (Button) rootView.findViewById(ViewIds.btn_price_market_range);
        View dummyView = rootView.findViewById(ViewIds.btn_Right_dummy_view);

        // The mask is rebuilt from zero on each call: mode 0 sets 0x7, mode 1 sets 0x3, mode 3
        // sets 0x6, and every other mode leaves it 0.
        priceTypeMask = 0x0;
        // Each label comes from ACCInfo.getLabel with its Chinese text passed as the second
        // argument.
        String limitPrice = ACCInfo.getLabel("LIMIT_PRICE", "限價");
        String rangeMarket = ACCInfo.getLabel("RANGE_MARKET", "範圍市價");
        String marketPrice = ACCInfo.getLabel("MARKET_PRICE", "市價");
        limitPriceButton.setText(limitPrice);
        limitPriceButton.setVisibility(View.VISIBLE);
        rangeMarketButton.setText(rangeMarket);
        rangeMarketButton.setVisibility(View.VISIBLE);
        marketPriceButton.setText(marketPrice);
        marketPriceButton.setVisibility(View.VISIBLE);
        dummyView.setVisibility(View.GONE);


        if (mode == 0) {
            priceTypeMask |= 0x7;
        } else if (1 == mode) {
            // With the encrypted property, mode 1 hides the limit button and locks the move base
            // to market: the move button goes, the move price takes plain digits, and the base
            // field shows a coloured "市價" and cannot be edited or stepped.
            if (Properties.getInstance().encrypted) {
                rangeMarketButton.setVisibility(View.VISIBLE);
                limitPriceButton.setVisibility(View.GONE);
                // INVISIBLE keeps the spacer's layout space, standing in for the hidden button so
                // the remaining buttons keep their positions.
                dummyView.setVisibility(View.INVISIBLE);

                moveButton.setVisibility(View.GONE);
                movePriceEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                ((TextView) rootView.findViewById(ViewIds.TV_Move_TouchPrice)).setText("移動停損點");

                moveBaseEdit.setText(ACCInfo.getLabel("MARKET_PRICE"));

                // The base text is set again as an editable buffer so that a foreground colour
                // span can cover all of it; here it covers characters 0 to 2.
                StringBuffer sb = new StringBuffer();
                sb.append("市價");
                moveBaseEdit.setText(sb, TextView.BufferType.EDITABLE);
                Editable ea = moveBaseEdit.getEditableText();
                ForegroundColorSpan fcsRed = new ForegroundColorSpan(Color.MAGENTA);
                ea.setSpan(fcsRed, 0, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                moveBaseEdit.setEnabled(false);
                // Replaces the "M1" tag that bindViews sets on this field.
                moveBaseEdit.setTag("M");
                moveBaseAddButton.setEnabled(false);
                moveBaseDecButton.setEnabled(false);
                moveBaseEdit.setInputType(InputType.TYPE_NULL);
                moveBaseEdit.postInvalidate();

            } else {
                // Without the encrypted property, mode 1 drops the range-market button and uses
                // the invisible spacer to hold its place.
                rangeMarketButton.setVisibility(View.GONE);
                dummyView.setVisibility(View.INVISIBLE);
            }
            priceTypeMask |= 0x3;
        } else if (3 == mode) {
            // Mode 3 makes all three buttons INVISIBLE, not GONE, so the row keeps its height with
            // no visible choice.
            limitPriceButton.setVisibility(View.INVISIBLE);
            rangeMarketButton.setVisibility(View.INVISIBLE);
            marketPriceButton.setVisibility(View.INVISIBLE);
            dummyView.setVisibility(View.GONE);
            priceTypeMask |= 0x6;
        }
        // With forceDiable or no loaded item, every button is disabled and loses its listener.
        // Dropping the listener is what lets a later enabling call attach a new one.
        if (forceDiable == true || currentItem == null) {
            if (limitPriceButton != null) {
                limitPriceButton.setEnabled(false);
                limitPriceButton.setOnClickListener(null);
            }

            if (marketPriceButton != null) {
                marketPriceButton.setEnabled(false);
                marketPriceButton.setOnClickListener(null);
            }

            if (rangeMarketButton != null) {
                rangeMarketButton.setEnabled(false);
                rangeMarketButton.setOnClickListener(null);
            }

        } else {

            // Enables a button only if it has no listener yet, so repeated calls don't replace
            // listeners. Hidden buttons are enabled as well; their visibility was set above.
            if (limitPriceButton != null && !limitPriceButton.hasOnClickListeners()) {
                limitPriceButton.setEnabled(true);
                limitPriceButton.setOnClickListener(new BaseTrade3.PriceTypeClickListener(0));
            }

            if (marketPriceButton != null && !marketPriceButton.hasOnClickListeners()) {
                marketPriceButton.setEnabled(true);
                marketPriceButton.setOnClickListener(new BaseTrade3.PriceTypeClickListener(1));
            }

            if (rangeMarketButton != null && !rangeMarketButton.hasOnClickListeners()) {
                rangeMarketButton.setEnabled(true);
                rangeMarketButton.setOnClickListener(new BaseTrade3.PriceTypeClickListener(2));
            }
        }
    }

    @Override
    protected void onPriceTypeSelected(int selectedType) {

        switch (selectedType) {
            case 0:
                priceType = 0;
                updateTypeLayout(priceType);

                StringBuffer sb = new StringBuffer("");
                if (currentItem != null) {


                    // Futures use the deal price, or yClose when deal is null or empty; for
                    // example an empty deal and a yClose of "17850" give "17850". If yClose is
                    // also null, append writes the text "null".
                    if (isFutures == true) {
                        if (currentItem.deal != null && !currentItem.deal.equals("")) {
                            sb.append(currentItem.deal);
                        } else {
                            sb.append(currentItem.yClose);
                        }
                    } else {
                        // Options build the price text from deal, buy, sell and yClose through
                        // tradeUtility.buildMessage together with the account info.
                        sb.append(tradeUtility.buildMessage(currentItem.deal, currentItem.buy, currentItem.sell, currentItem.yClose, accountInfo));
                    }
                }

                setQuantityText(false, sb);

                priceInput.setTextColor(Color.WHITE);
                ((ImageButton) rootView.findViewById(ViewIds.Price_Dec)).setEnabled(true);
                ((ImageButton) rootView.findViewById(ViewIds.Price_In)).setEnabled(true);
                break;
            case 1:
                priceType = 1;
                setQuantityText(true, new StringBuffer("市價"));
                // Only the market case switches the input to TYPE_NULL; case 2 below leaves the
                // input type as it was.
                priceInput.setInputType(InputType.TYPE_NULL);
                priceInput.postInvalidate();
                ((ImageButton) rootView.findViewById(ViewIds.Price_Dec)).setEnabled(false);
                ((ImageButton) rootView.findViewById(ViewIds.Price_In)).setEnabled(false);
                break;
            case 2:
                priceType = 2;
                setQuantityText(true, new StringBuffer("範圍市價"));
                ((ImageButton) rootView.findViewById(ViewIds.Price_Dec)).setEnabled(false);
                ((ImageButton) rootView.findViewById(ViewIds.Price_In)).setEnabled(false);
                break;
            default:
                priceType = 0;
                priceInput.setText("", TextView.BufferType.EDITABLE);
                priceInput.setTextColor(Color.WHITE);
                priceInput.setEnabled(true);
                priceInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                ((ImageButton) rootView.findViewById(ViewIds.Price_Dec)).setEnabled(true);
                ((ImageButton) rootView.findViewById(ViewIds.Price_In)).setEnabled(true);
                priceInput.postInvalidate();

                break;
        }

    }

    /** The base's price mode (its form reset, restore and product file) is this page's price type: it has no price-type button. */
    @Override
    protected void applyPriceMode(int priceMode) {
        // Values other than 0, 1 and 2 reach the default branch, which clears the price and
        // reopens numeric input.
        onPriceTypeSelected(priceMode);
    }

    @Override
    protected void onPriceTypeClicked(int selectedType) {
        super.onPriceTypeClicked(selectedType);
        // Uses the clicked type rather than priceType, so clicking market (1) hides rod and checks
        // ioc even if the base changed priceType differently.
        updateTypeLayout(selectedType);
    }

    @Override
    protected View bindViews(View view) {


        // The base setup steps run before any lookup here, and the seek bar is bound and hidden
        // before the form's own views are wired.
        setupViews();
        setupBestFiveView();
        initPriceView();
        bindPriceSeekBar();

        typeLayout = (RelativeLayout) view.findViewById(ViewIds.fo_layout_type);
        typeLayout.setOnClickListener(typeClick);
        TextView typeTextView = (TextView) view.findViewById(ViewIds.fo_tv_type);
        // The type row starts with the first mode's name.
        typeTextView.setText(modeNames[0]);
        // 提供功能標題
        TextView actionBarTitle = (TextView) actionBarView.findViewById(ViewIds.tv_function_title);
        actionBarTitle.setText(ACCInfo.getLabel("FO_TRADE_STOP_TITLE"));

        itemText = (TextView) view.findViewById(ViewIds.tv_item);
        itemText.setOnClickListener(selectClick);

        buyPriceText = (TextView) view.findViewById(ViewIds.TV_PriceBuy);
        sellPriceText = (TextView) view.findViewById(ViewIds.TV_PriceSell);
        dealPriceText = (TextView) view.findViewById(ViewIds.TV_PriceDeal);
        selectImage = (ImageView) view.findViewById(ViewIds.btn_select);
        selectImage.setOnClickListener(selectClick);
        monthView = (TextView) view.findViewById(ViewIds.tv_month);
        monthView.setOnClickListener(monthPickClick);
        month2View = (TextView) view.findViewById(ViewIds.tv_month2);
        month2View.setOnClickListener(monthPickClick);
        // the base's side group, which its form reset clears and hands this page's listener again
        (buySellGroup = (RadioGroup) view.findViewById(ViewIds.rg_bs)).setOnCheckedChangeListener(buySellListener = sideChangeListener);

        ((RadioGroup) view.findViewById(ViewIds.rg_bs1)).setOnCheckedChangeListener(bs1ChangeListener);
        ((RadioGroup) view.findViewById(ViewIds.rg_bs2)).setOnCheckedChangeListener(bs2ChangeListener);

        // Same ids as the lookups above, so these fields end up holding the same views.
        dealPriceText = (TextView) view.findViewById(ViewIds.TV_PriceDeal);

        buyPriceText = (TextView) view.findViewById(ViewIds.TV_PriceBuy);
        sellPriceText = (TextView) view.findViewById(ViewIds.TV_PriceSell);

        dateText = (TextView) view.findViewById(ViewIds.tv_date);
        stPriceText = (TextView) view.findViewById(ViewIds.tv_stprice);


        cpText = (TextView) view.findViewById(ViewIds.tv_cp);

        bsText = (TextView) view.findViewById(ViewIds.tv_bs);
        orcnGroup = (RadioGroup) view.findViewById(ViewIds.rg_orcn);

        otradeGroup = (RadioGroup) view.findViewById(ViewIds.rg_otrade);
        otradeButtons[0] = (RadioButton) view.findViewById(ViewIds.f_rb_otrade1);
        otradeButtons[1] = (RadioButton) view.findViewById(ViewIds.f_rb_otrade2);
        otradeButtons[2] = (RadioButton) view.findViewById(ViewIds.f_rb_otrade3);
        otradeButtons[3] = (RadioButton) view.findViewById(ViewIds.f_rb_otrade4);


        // The four strategy radios go to strategyPanel, which then selects options for the current
        // layout mode; the sub-strategy radios get the fixed value 6.
        strategyPanel.setButtons(otradeButtons);
        strategyPanel.selectOptions(getLayoutMode());

        otradeGroup2 = (RadioGroup) view.findViewById(ViewIds.rg_otrade2);
        otradeButtons2[0] = (RadioButton) view.findViewById(ViewIds.f_rb_otrade2_1);
        otradeButtons2[1] = (RadioButton) view.findViewById(ViewIds.f_rb_otrade2_2);
        otradeButtons2[2] = (RadioButton) view.findViewById(ViewIds.f_rb_otrade2_3);
        otradeButtons2[3] = (RadioButton) view.findViewById(ViewIds.f_rb_otrade2_4);


        strategyPanel.setSubButtons(otradeButtons2);
        strategyPanel.selectSubOptions(6);

        priceButton1 = (Button) view.findViewById(ViewIds.btn_price1);
        priceButton1.setOnClickListener(priceButton1Click);
        priceButton2 = (Button) view.findViewById(ViewIds.btn_price2);
        priceButton2.setOnClickListener(priceButton2Click);

        stopPriceEdit = (EditText) view.findViewById(ViewIds.ET_PRICE_FUTURE);
        movePriceEdit = (EditText) view.findViewById(ViewIds.ET_PRICE_MOVE);
        moveBaseEdit = (EditText) view.findViewById(ViewIds.ET_PRICE_MOVE_BASE);
        // Starting tag of the move base field, which updatePriceButtons replaces with "M" in the
        // encrypted mode-1 case.
        moveBaseEdit.setTag("M1");
        twoPrice1Edit = (EditText) view.findViewById(ViewIds.ET_PRICE_TWO_1);
        twoPrice2Edit = (EditText) view.findViewById(ViewIds.ET_PRICE_TWO_2);


        priceInput = (EditText) view.findViewById(ViewIds.ET_Price);
        // stockItems must hold at least one element here; the text watcher is attached only when a
        // quote list exists.
        if (stockItems != null) {
            priceInput.setText(stockItems.get(0).deal);
            onInputChanged();
            priceInput.addTextChangedListener(refreshWatcher);
        }

        priceInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Tapping the price field empties it, so the user types a new price instead of
                // editing the filled one.
                priceInput.setText("");
            }
        });
        priceInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        priceDecButton = (ImageButton) view.findViewById(ViewIds.Price_Dec);
        priceDecButton.setOnClickListener(priceDecClick);
        priceInButton = (ImageButton) view.findViewById(ViewIds.Price_In);
        priceInButton.setOnClickListener(priceInClick);

        view.findViewById(ViewIds.iv_fo_stop_add).setOnClickListener(stopAddClick);
        view.findViewById(ViewIds.iv_fo_stop_dec).setOnClickListener(stopDecClick);
        view.findViewById(ViewIds.iv_fo_stop_move_add).setOnClickListener(moveAddClick);
        view.findViewById(ViewIds.iv_fo_stop_move_dec).setOnClickListener(moveDecClick);


        moveButton = (Button) view.findViewById(ViewIds.btn_f_move_price);
        moveButton.setOnClickListener(moveSelectClick);

        moveBaseAddButton = (ImageButton) view.findViewById(ViewIds.iv_base_fo_stop_move_add);
        moveBaseAddButton.setOnClickListener(moveBaseAddClick);
        moveBaseDecButton = (ImageButton) view.findViewById(ViewIds.iv_base_fo_stop_move_dec);
        moveBaseDecButton.setOnClickListener(moveBaseDecClick);


        orderTypeGroup = (RadioGroup) view.findViewById(ViewIds.rg_order_type);
        orderTypeGroup.setOnCheckedChangeListener(orderTypeChangeListener);

        twoAdd1Button = (ImageButton) view.findViewById(ViewIds.iv_fo_stop_two_add1);
        twoAdd1Button.setOnClickListener(twoAdd1Click);
        twoDec1Button = (ImageButton) view.findViewById(ViewIds.iv_fo_stop_two_dec1);
        twoDec1Button.setOnClickListener(twoDec1Click);
        twoAdd2Button = (ImageButton) view.findViewById(ViewIds.iv_fo_stop_two_add2);
        twoAdd2Button.setOnClickListener(twoAdd2Click);
        twoDec2Button = (ImageButton) view.findViewById(ViewIds.iv_fo_stop_two_dec2);
        twoDec2Button.setOnClickListener(twoDec2Click);


        // Sets the starting side from the account's BS mode ("1" buy, "2" sell, otherwise none);
        // the side group's listener is already attached at this point.
        setBsButtons(accInfo.getBSMODE());

        quantityInput = (EditText) view.findViewById(ViewIds.ET_VOL);
        volume2Edit = (EditText) view.findViewById(ViewIds.ET_VOL2);
        view.findViewById(ViewIds.IV_VOL_DEC).setOnClickListener(volumeDecClick);
        view.findViewById(ViewIds.IV_VOL_ADD).setOnClickListener(volumeAddClick);
        volume2DecButton = (ImageButton) view.findViewById(ViewIds.IV_VOL_DEC2);
        volume2DecButton.setOnClickListener(volume2DecClick);
        volume2AddButton = (ImageButton) view.findViewById(ViewIds.IV_VOL_ADD2);
        volume2AddButton.setOnClickListener(volume2AddClick);

        bindInfoButtons();

        amountValue = (TextView) view.findViewById(ViewIds.order_amuount_vale);


        // Loads the contract names and month codes before the preselection below indexes
        // contractCodes and monthCodes.
        loadContractNames();
        loadMonthCodes();




        // For a futures account every index whose contract code matches is selected in turn, so
        // the last match wins. For options, each month-code match selects the contract, builds
        // telegramKey and sends handler message 6.
        if (tradeAccounts != null) {
            String code = tradeAccounts[2];
            if (isFutureType(tradeAccounts[0]) == true) {
                for (int i = 0; i < contractCodes.length; i++) {
                    if (contractCodes[i].equals(code)) {
                        selectContract(i);
                    }
                }
            } else {
                for (int i = 0; i < monthCodes.length; i++) {
                    if (monthCodes[i].equals(code)) {
                        selectContract(i);
                        String contractName = TradeUtility.getInstance().formatLabel(code, tradeAccounts[3]);
                        // Index 3 must hold at least six characters (year in 0-3, month in 4-5),
                        // and index 9 must be non-null, or the substring and equals calls throw.
                        String rawPrice = tradeAccounts[5];
                        StringBuilder sb = new StringBuilder(rawPrice);
                        // left-pad the strike price to five digits
                        while (sb.length() < 5) {
                            sb.insert(0, "0");
                        }
                        // The month is formatted with a flag that is true only when index 9 is
                        // "C".
                        String month = TradeUtility.formatWithFlag(tradeAccounts[3].substring(4, 6), tradeAccounts[9].equals("C"));
                        String year = TradeUtility.transformString(tradeAccounts[3].substring(0, 4));
                        telegramKey = contractName + sb.toString() + month + year;
                        handler.sendEmptyMessage(6);
                    }
                }
            }
        } else if (suppressFlag == false) {
            // With no account data, the first contract is chosen unless suppressFlag is set.
            selectContract(0);
        }

        // The price buttons start disabled; refreshDetail enables them once an item without an
        // error is loaded.
        updatePriceButtons(true);
        updateTypeLayout(priceType);

        return view;
    }

    /** The order the form holds, with the trigger price typed (停損價) as its touch price, which W1012 sends. */
    @Override
    protected TradeInfo readTradeInfo(View view) {
        TradeInfo info = super.readTradeInfo(view);
        // The touch price is the raw field text, while validateOrderForm checks a trimmed copy of
        // it.
        info.setTouch(stopPriceEdit.getText().toString());
        return info;
    }

    /** An empty 停損價 (or 0) is refused before the confirmation, as the overseas page refuses its stop price. */
    @Override
    protected StringBuffer validateOrderForm(View view) {
        StringBuffer buffer = super.validateOrderForm(view);
        String touch = stopPriceEdit.getText().toString().trim();
        // Only an empty text or exactly "0" is refused; values such as "0.0" pass this check.
        if (touch.equals("") || touch.equals("0")) {
            buffer = appendLine(buffer, "O_P_EMPTY");
        }
        return buffer;
    }

    /** The confirmation shows the trigger price (停損價), as the overseas page's does. */
    @Override
    protected String buildTradeSummary(TradeInfo info) {
        String summary = super.buildTradeSummary(info);
        // Makes sure a newline ends the base summary before appending the label and touch price;
        // for example "A" becomes "A\n" followed by the label and the price.
        return (summary.endsWith("\n") ? summary : summary + "\n") + ACCInfo.getText("TOUCH_PRICE") + info.getTouch();
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        // attachToRoot is false, so the inflated view is returned without being added to the
        // container.
        return inflater.inflate(LayoutIds.fo_new_trade_order_stop_v4, container, false);
    }


    @Override
    public void refreshBestFive() {
        // After the base refresh, the detail view is given the current item again so it shows the
        // new quotes.
        super.refreshBestFive();
        if (priceDetailView != null) {
            priceDetailView.onPriceSelected(currentItem, null);
        }
    }

    @Override
    protected void sendPushRegistration(String target) {
        // Like refreshBestFive, this re-feeds the detail view with the current item after the base
        // registration.
        super.sendPushRegistration(target);
        if (priceDetailView != null) {
            priceDetailView.onPriceSelected(currentItem, null);
        }
    }

}
