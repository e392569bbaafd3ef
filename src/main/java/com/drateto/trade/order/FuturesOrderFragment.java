/*
 * Drives a futures order entry screen on top of OverseasFuturesOrder. It inflates its own action
 * bar and content layouts, then in onCreateView binds the market, item, month, buy/sell,
 * price-type and stepper controls. The price, fraction ("member") and touch-price rows are then
 * shown or hidden from two inputs: the price-type button's label and the quote's denominator. Both
 * updatePriceFieldLayout and updatePriceFieldsVisibility read quoteInfo and that label; the second
 * also applies one-shot saved values and clears them once used. saveInputState copies the form
 * into pending fields before an account dialog opens, and applyTradeTypeVisibility chains
 * price-type building, field visibility, quote refresh, tick limits and day-trade checkbox state.
 */
package com.drateto.trade.order;

import app.stock.util.NumberUtil;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.net.Listener;
import app.net.NetworkManager;
import app.settings.LayoutIds;
import com.drateto.function.ViewIds;
import account.dialog.AccountDialog;
import com.drateto.securities.accounts.AccountHelper;
import com.drateto.securities.object.ACCInfo;
import com.drateto.variable.object.IFunction;
import com.drateto.widget.FuturesNumberView;

public class FuturesOrderFragment extends OverseasFuturesOrder implements Listener {

    @Override
    protected View createActionBarView(LayoutInflater inflater, ViewGroup container) {
        // attachToRoot is false, so the returned view is not yet added to container and the caller
        // must place it.
        return inflater.inflate(LayoutIds.actionbar_trade_order_v2, container, false);
    }

    @Override
    public void setupBestFiveView() {
        super.setupBestFiveView();
        // The mode is set after the parent's setup so it replaces whatever the parent configured;
        // invalidate makes the view redraw with it.
        bestFiveView.setStageMode(2);
        bestFiveView.invalidate();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Snapshots the form into the saved/pending fields and raises restorePending so later code can
     * refill it. Each account button calls this right before opening its dialog. Note that
     * savedCode takes the text of quantityInput, which is bound to the eo_et_price field in
     * onCreateView, and savedPrice takes the touch-price text.
     */
    protected void saveInputState() {
        this.savedCode = quantityInput.getText().toString();
        this.savedPriceTypeLabel = priceTypeButton.getText().toString();
        this.savedPrice = touchPriceEdit.getText().toString();
        this.pendingItemCode = contractCode;
        this.pendingMarketName = marketText.getText().toString();
        this.pendingMarketIndex = marketIndex;
        this.pendingMonthText = monthText.getText().toString();
        // With no tag on the month view, pendingTag keeps whatever value it held before instead of
        // being cleared.
        if (monthText.getTag() != null)
            this.pendingTag = monthText.getTag().toString();
        // Raised last, after every pending field has been written.
        this.restorePending = true;
    }

    @Override
    protected void setupAccountButtons() {
        // When the account info says no buttons, the button row is left at its layout default and
        // no click listeners are attached.
        if (!accInfo.showAccountButtons()) return;
        rootView.findViewById(ViewIds.funcBTNLayout).setVisibility(View.VISIBLE);
        // All three buttons follow the same pattern: save the form, then open an account item by
        // key and list code. The cast requires the host activity to implement IFunction, otherwise
        // a ClassCastException is thrown on click.
        rootView.findViewById(ViewIds.Btn_Account_entrust).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveInputState();
                AccountDialog.create((IFunction) activity).openAccountItem("Btn_Eo_Account_entrust", "ELIST");
            }
        });
        rootView.findViewById(ViewIds.Btn_Account_deal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveInputState();
                AccountDialog.create((IFunction) activity).openAccountItem("Btn_Eo_Account_deal", "ELIST");
            }
        });
        // Unlike the entrust and deal buttons, which both pass "ELIST", the modify button passes
        // "EOLIST".
        rootView.findViewById(ViewIds.Btn_Account_modify).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveInputState();
                AccountDialog.create((IFunction) activity).openAccountItem("Btn_Eo_Account_modify", "EOLIST");
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Set before the parent's onCreateView runs, so anything the parent does during that call
        // already sees it as true.
        confirmLocked = true;
        // The parent's return value is ignored; the method relies on the rootView and
        // actionBarView fields it fills, which every findViewById below needs.
        super.onCreateView(inflater, container, savedInstanceState);
        TextView tv;
        showInfoDialog(AccountHelper.electronicListCode);
        setupAccountButtons();
        setupViews();
        initPriceView();
        setupBestFiveView();
        tv = (TextView) actionBarView.findViewById(ViewIds.tv_function_title);
        tv.setText(ACCInfo.A2("EO_TRADE_FUTURE_TITLE"));

        this.marketText = (TextView) rootView.findViewById(ViewIds.tv_market);
        this.marketText.setOnClickListener(this.marketClickListener);
        this.itemText = (TextView) rootView.findViewById(ViewIds.tv_item);
        this.itemText.setOnClickListener(this.itemClickListener7);
        this.monthText = (TextView) rootView.findViewById(ViewIds.tv_month);
        this.monthText.setOnClickListener(this.monthClickListener);
        this.buySellGroup = (RadioGroup) rootView.findViewById(ViewIds.eo_rg_bs);
        this.buySellGroup.setOnCheckedChangeListener(this.buySellChangeListener);

        // tradeMode 1 shows the type2 layout with a trade-type button and btn_price_type. Any
        // other mode shows the other layout with the day-trade checkbox and btn_price_type0.
        // dayTradeBox is only assigned in the second branch here, which is why later code
        // null-checks it.
        if (tradeMode == 1) {
            rootView.findViewById(ViewIds.eo_layout_type2).setVisibility(View.VISIBLE);
            rootView.findViewById(ViewIds.eo_layout_type).setVisibility(View.GONE);
            tradeTypeButton = (Button) rootView.findViewById(ViewIds.btn_otrade);
            this.tradeTypeButton.setOnClickListener(this.tradeTypeClickListener);

            // An index outside tradeTypeNames falls back to the first name. For example, index 3
            // with two names shows tradeTypeNames[0].
            try {
                this.tradeTypeButton.setText(tradeTypeNames[tradeTypeIndex]);
            } catch (Exception e) {
                this.tradeTypeButton.setText(tradeTypeNames[0]);
            }

            priceTypeButton = (Button) rootView.findViewById(ViewIds.btn_price_type);
            this.priceTypeButton.setOnClickListener(this.priceTypeClickListener);
        } else {
            rootView.findViewById(ViewIds.eo_layout_type).setVisibility(View.VISIBLE);
            rootView.findViewById(ViewIds.eo_layout_type2).setVisibility(View.GONE);
            this.dayTradeBox = (CheckBox) rootView.findViewById(ViewIds.cb_daytrade);
            this.priceTypeButton = (Button) rootView.findViewById(ViewIds.btn_price_type0);
            this.priceTypeButton.setOnClickListener(this.priceTypeClickListener);
        }

        // quantityInput is bound to the eo_et_price field, and refreshWatcher reacts to every edit
        // of it. Tapping the field empties it.
        this.quantityInput = (EditText) rootView.findViewById(ViewIds.eo_et_price);
        this.quantityInput.addTextChangedListener(this.refreshWatcher);
        this.priceMemberEdit = (EditText) rootView.findViewById(ViewIds.eo_et_price_member);
        this.touchPriceEdit = (EditText) rootView.findViewById(ViewIds.eo_et_touch_price);
        this.touchMemberEdit = (EditText) rootView.findViewById(ViewIds.eo_et_touch_price_member);
        this.quantityInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quantityInput.setText("");
            }
        });

        // 6 is EditorInfo.IME_ACTION_DONE, so the soft keyboard offers a Done action for this
        // field.
        this.quantityInput.setImeOptions(6);
        // One listener instance is shared by all six add/decrease buttons for the price,
        // touch-price and eo_et_vol fields.
        RepeatTouchListener quantityTouchListener = new RepeatTouchListener();
        ((ImageButton) rootView.findViewById(ViewIds.eo_btn_price_add)).setOnTouchListener(quantityTouchListener);
        ((ImageButton) rootView.findViewById(ViewIds.eo_btn_price_dec)).setOnTouchListener(quantityTouchListener);
        ((ImageButton) rootView.findViewById(ViewIds.eo_btn_touch_price_add)).setOnTouchListener(quantityTouchListener);
        ((ImageButton) rootView.findViewById(ViewIds.eo_btn_touch_price_dec)).setOnTouchListener(quantityTouchListener);
        // priceInput is bound to the eo_et_vol field and starts at "1".
        this.priceInput = (EditText) rootView.findViewById(ViewIds.eo_et_vol);
        this.priceInput.setText("1");
        this.priceInput.addTextChangedListener(this.noOpWatcher);
        ((ImageButton) rootView.findViewById(ViewIds.eo_btn_vol_add)).setOnTouchListener(quantityTouchListener);
        ((ImageButton) rootView.findViewById(ViewIds.eo_btn_vol_dec)).setOnTouchListener(quantityTouchListener);
        // In orderOnly mode the default buy/sell side is applied only when tradeAccounts or
        // contractListRaw is null; otherwise the current selection is kept. Outside orderOnly mode
        // the default is always applied.
        if (orderOnly) {
            if (tradeAccounts == null) {
                this.setBuySellSelection(accInfo.getDefaultBuySell());
            } else if (contractListRaw == null) {
                this.setBuySellSelection(accInfo.getDefaultBuySell());
            }
        } else {
            this.setBuySellSelection(accInfo.getDefaultBuySell());
        }

        applyDefaultQuantity();
        // When suppressFlag is set, the view is returned without queuing message 0 on loadHandler.
        if (!suppressFlag) {
            loadHandler.sendEmptyMessage(0);
        }
        return rootView;
    }

    @Override
    protected void resetOrderForm(boolean clearSelection) {
        // The containment check means an unregistered listener is never passed to
        // removePushListener.
        if (NetworkManager.getInstance().containsPushListener(pushListener)) {
            NetworkManager.getInstance().removePushListener(pushListener);
        }

        // Dropping the contract list, item and quote makes both visibility methods take their
        // no-quote paths until new data arrives.
        this.contractListRaw = null;
        this.currentItem = null;
        this.quoteInfo = null;
        this.quantityInput.setText("");
        // -1 is the colour int 0xFFFFFFFF (opaque white).
        this.quantityInput.setTextColor(-1);
        this.monthText.setText("");
        // The label is reset to the "限價" literal that the visibility methods compare against.
        this.priceTypeButton.setText("限價");

        if (this.dayTradeBox != null)
            this.dayTradeBox.setChecked(false);

        applyDefaultQuantity();
        resetPriceFields();

        // Passing true clears the side by handing an empty string to setBuySellSelection; passing
        // false keeps the current side.
        if (clearSelection) {
            this.setBuySellSelection("");
        }

        this.setPriceButtonsEnabled(true);
        resetPriceAdapter();
        this.clearBestFive();
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(LayoutIds.eo_order_future_v4, container, false);
    }

    /**
     * Chooses the rows to show from the denominator and the price-type label. If priceTypeNames is
     * null the label is "", which matches no label in either path. With a quote and denominator
     * "1", that empty label only sets isTouchOrder to false. With another denominator it sets
     * isTouchOrder to true, computes memberText and changes no view.
     */
    @Override
    protected void updatePriceFieldLayout() {
        String priceTypeLabel = priceTypeNames != null
                ? priceTypeButton.getText().toString()
                : "";

        LinearLayout memberLayout = (LinearLayout) rootView.findViewById(ViewIds.eo_layout_price_member);
        LinearLayout priceSpaceLayout = (LinearLayout) rootView.findViewById(ViewIds.eo_layout_price_space);
        LinearLayout touchPriceLayout = (LinearLayout) rootView.findViewById(ViewIds.eo_layout_touch_price);
        LinearLayout touchMemberLayout = (LinearLayout) rootView.findViewById(ViewIds.eo_layout_touch_price_member);
        LinearLayout touchSpaceLayout = (LinearLayout) rootView.findViewById(ViewIds.eo_layout_touch_price_space);

        if (this.quoteInfo != null) {
            // A denominator of exactly "1" takes the plain-price path without member fields; any
            // other value takes the fraction path, which also fills the member edits.
            if (this.quoteInfo.denominator.equals("1")) {
                this.isTouchOrder = false;

                // In this path the two stop labels get the touch-price row, and "限價"/"市價" get the
                // spacer row instead.
                if (!priceTypeLabel.equals("限價") && !priceTypeLabel.equals("市價")) {
                    if (priceTypeLabel.equals("停損市價") || priceTypeLabel.equals("停損限價")) {
                        // For "停損限價", the quote price seeds both the order price input and the
                        // touch price, and the stepper buttons stay enabled.
                        if (priceTypeLabel.equals("停損限價")) {
                            StringBuffer qty = new StringBuffer("");
                            if (this.quoteInfo != null) {
                                qty.append(this.quoteInfo.price);
                                this.touchPriceEdit.setText(this.quoteInfo.price);
                            }
                            this.setQuantityInput(false, qty);
                            this.setPriceButtonsEnabled(true);
                        } else {
                            // For "停損市價", the price input receives the literal "市價" text and the
                            // stepper buttons are disabled; only the touch price gets the quote
                            // price.
                            this.setQuantityInput(true, new StringBuffer("市價"));
                            if (this.quoteInfo != null)
                                this.touchPriceEdit.setText(this.quoteInfo.price);
                            this.setPriceButtonsEnabled(false);
                        }
                        // Stop labels in the plain-price path hide both member edits but show the
                        // touch row and its spacer.
                        this.priceMemberEdit.setVisibility(View.GONE);
                        memberLayout.setVisibility(View.GONE);
                        touchPriceLayout.setVisibility(View.VISIBLE);
                        touchMemberLayout.setVisibility(View.GONE);
                        this.touchMemberEdit.setVisibility(View.GONE);
                        touchSpaceLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    // "限價" seeds the price input with the quote price and passes false; "市價"
                    // passes true with the literal "市價" and disables the stepper buttons.
                    if (priceTypeLabel.equals("限價")) {
                        StringBuffer qty = new StringBuffer("");
                        if (this.quoteInfo != null)
                            qty.append(this.quoteInfo.price);
                        this.setQuantityInput(false, qty);
                        this.setPriceButtonsEnabled(true);
                    } else {
                        this.setQuantityInput(true, new StringBuffer("市價"));
                        this.setPriceButtonsEnabled(false);
                    }
                    touchPriceLayout.setVisibility(View.GONE);
                    memberLayout.setVisibility(View.GONE);
                    priceSpaceLayout.setVisibility(View.VISIBLE);
                }

            } else {
                this.isTouchOrder = true;
                // Computed once from price and denominator, and reused by the "限價" and both stop
                // cases as the member text.
                String memberText = calcTouchPrice(this.quoteInfo.price, this.quoteInfo.denominator);

                switch (priceTypeLabel) {
                    case "市價":
                        this.setQuantityInput(true, new StringBuffer("市價"));
                        this.setPriceButtonsEnabled(false);
                        this.priceMemberEdit.setVisibility(View.GONE);
                        memberLayout.setVisibility(View.GONE);
                        touchPriceLayout.setVisibility(View.GONE);
                        priceSpaceLayout.setVisibility(View.VISIBLE);
                        break;

                    case "限價": {
                        // Keep only the integer part of the price
                        StringBuffer qty = new StringBuffer("");
                        // Cut at the first dot: "98.75" becomes "98", "98" is kept as is, and ".5"
                        // would become an empty string.
                        if (this.quoteInfo.price.contains(".")) {
                            String price = this.quoteInfo.price;
                            qty.append(price.substring(0, price.indexOf(".")));
                        } else {
                            qty.append(this.quoteInfo.price);
                        }
                        this.setQuantityInput(false, qty);
                        this.setPriceButtonsEnabled(true);
                        priceSpaceLayout.setVisibility(View.GONE);
                        memberLayout.setVisibility(View.VISIBLE);
                        // The "限價" case fills the price-member label, while both stop cases fill
                        // the touch-member label instead.
                        this.setPriceMemberText((TextView) rootView.findViewById(ViewIds.eo_tv_price_member));
                        this.priceMemberEdit.setText(memberText);
                        this.priceMemberEdit.setVisibility(View.VISIBLE);
                        touchPriceLayout.setVisibility(View.GONE);
                        break;
                    }

                    // In the fraction path, "停損市價" keeps the price row as the spacer with "市價"
                    // text, and shows the touch row with the integer part of the price plus
                    // memberText in the touch member.
                    case "停損市價":
                        this.setQuantityInput(true, new StringBuffer("市價"));
                        this.setPriceButtonsEnabled(false);
                        priceSpaceLayout.setVisibility(View.VISIBLE);
                        memberLayout.setVisibility(View.GONE);
                        touchPriceLayout.setVisibility(View.VISIBLE);
                        if (this.quoteInfo.price.contains(".")) {
                            String price = this.quoteInfo.price;
                            this.touchPriceEdit.setText(price.substring(0, price.indexOf(".")));
                        } else {
                            this.touchPriceEdit.setText(this.quoteInfo.price);
                        }
                        touchMemberLayout.setVisibility(View.VISIBLE);
                        this.touchMemberEdit.setVisibility(View.VISIBLE);
                        this.priceMemberEdit.setVisibility(View.GONE);
                        touchSpaceLayout.setVisibility(View.GONE);
                        this.touchMemberEdit.setText(memberText);
                        this.setPriceMemberText((TextView) rootView.findViewById(ViewIds.eo_tv_touch_price_member));
                        break;

                    // "停損限價" shows both the price row and the touch row. The integer part of the
                    // price goes into both, and memberText goes into both member edits.
                    case "停損限價": {
                        // Keep only the integer part of the price
                        StringBuffer qty = new StringBuffer("");
                        if (this.quoteInfo.price.contains(".")) {
                            String price = this.quoteInfo.price;
                            qty.append(price.substring(0, price.indexOf(".")));
                        } else {
                            qty.append(this.quoteInfo.price);
                        }
                        this.setQuantityInput(false, qty);
                        this.setPriceButtonsEnabled(true);
                        priceSpaceLayout.setVisibility(View.GONE);
                        memberLayout.setVisibility(View.VISIBLE);
                        this.priceMemberEdit.setText(memberText);
                        touchPriceLayout.setVisibility(View.VISIBLE);
                        if (this.quoteInfo.price.contains(".")) {
                            String price = this.quoteInfo.price;
                            this.touchPriceEdit.setText(price.substring(0, price.indexOf(".")));
                        } else {
                            this.touchPriceEdit.setText(this.quoteInfo.price);
                        }
                        touchMemberLayout.setVisibility(View.VISIBLE);
                        this.touchMemberEdit.setVisibility(View.VISIBLE);
                        touchSpaceLayout.setVisibility(View.GONE);
                        this.priceMemberEdit.setVisibility(View.VISIBLE);
                        this.touchMemberEdit.setText(memberText);
                        this.setPriceMemberText((TextView) rootView.findViewById(ViewIds.eo_tv_touch_price_member));
                        break;
                    }
                }
            }
        } else {
            // Without a quote only the spacer row is visible, whatever the label is.
            touchPriceLayout.setVisibility(View.GONE);
            memberLayout.setVisibility(View.GONE);
            priceSpaceLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same row switching as updatePriceFieldLayout, but the fraction path is chosen by
     * AppConfigHelper.isTradable(denominator) rather than a comparison with "1". Values left in
     * the saved* fields win over computed defaults and are cleared once consumed, so the next call
     * falls back to defaults.
     */
    @Override
    protected void updatePriceFieldsVisibility() {
        String priceTypeLabel = priceTypeNames != null
                ? priceTypeButton.getText().toString()
                : "";

        LinearLayout memberLayout = (LinearLayout) rootView.findViewById(ViewIds.eo_layout_price_member);
        LinearLayout touchPriceLayout = (LinearLayout) rootView.findViewById(ViewIds.eo_layout_touch_price);
        LinearLayout priceSpaceLayout = (LinearLayout) rootView.findViewById(ViewIds.eo_layout_price_space);
        LinearLayout touchMemberLayout = (LinearLayout) rootView.findViewById(ViewIds.eo_layout_touch_price_member);
        LinearLayout touchSpaceLayout = (LinearLayout) rootView.findViewById(ViewIds.eo_layout_touch_price_space);

        if (this.quoteInfo != null) {
            if (com.drateto.variable.utility.AppConfigHelper.isTradable(this.quoteInfo.denominator)) {
                this.isTouchOrder = true;

                String memberDefault;
                String priceDefault;
                // The member default is calcTouchPrice's result when that is non-empty, otherwise
                // the tick price from getTickPrice(1, ...). The price default comes from
                // NumberUtil.integerPart of the quote price, or from getTickPrice(0, ...) when the
                // price is empty.
                if (!TextUtils.isEmpty(calcTouchPrice(this.quoteInfo.price, this.quoteInfo.denominator))) {
                    memberDefault = calcTouchPrice(this.quoteInfo.price, this.quoteInfo.denominator);
                } else {
                    memberDefault = this.getTickPrice(1, this.currentItem, "DEAL");
                }

                if (!TextUtils.isEmpty(this.quoteInfo.price)) {
                    priceDefault = NumberUtil.integerPart(this.quoteInfo.price);
                } else {
                    priceDefault = this.getTickPrice(0, this.currentItem, "DEAL");
                }

                switch (priceTypeLabel) {
                    // Example: with savedOrderPrice "105", the input shows "105" once; both saved
                    // order values are then cleared, so the next call shows priceDefault.
                    case "限價":
                        this.quantityInput.setEnabled(true);
                        if (!TextUtils.isEmpty(savedOrderPrice)) {
                            this.quantityInput.setText(savedOrderPrice);
                        } else {
                            this.quantityInput.setText(priceDefault);
                        }
                        memberLayout.setVisibility(View.VISIBLE);
                        this.priceMemberEdit.setVisibility(View.VISIBLE);
                        priceSpaceLayout.setVisibility(View.GONE);
                        this.setPriceMemberText((TextView) rootView.findViewById(ViewIds.eo_tv_price_member));
                        if (!TextUtils.isEmpty(savedOrderPriceMember)) {
                            this.priceMemberEdit.setText(savedOrderPriceMember);
                        } else {
                            this.priceMemberEdit.setText(memberDefault);
                        }
                        savedOrderPrice = "";
                        savedOrderPriceMember = "";
                        touchPriceLayout.setVisibility(View.GONE);
                        break;

                    // The market label clears no saved value, so a savedOrderPrice left from
                    // before is still applied by a later "限價" or "停損限價" call.
                    case "市價":
                        this.quantityInput.setText("市價");
                        this.quantityInput.setEnabled(false);
                        memberLayout.setVisibility(View.GONE);
                        this.priceMemberEdit.setVisibility(View.GONE);
                        priceSpaceLayout.setVisibility(View.VISIBLE);
                        touchPriceLayout.setVisibility(View.GONE);
                        break;

                    // The touch member default is the numerator of a FuturesNumberView built from
                    // the formatted fraction of price and denominator. This case clears only the
                    // two saved touch values.
                    case "停損市價":
                        this.quantityInput.setText("市價");
                        this.quantityInput.setEnabled(false);
                        memberLayout.setVisibility(View.GONE);
                        this.priceMemberEdit.setVisibility(View.GONE);
                        touchPriceLayout.setVisibility(View.VISIBLE);
                        if (TextUtils.isEmpty(savedTouchPrice)) {
                            this.touchPriceEdit.setText(priceDefault);
                        } else {
                            this.touchPriceEdit.setText(savedTouchPrice);
                        }
                        FuturesNumberView stopMarketMember = new FuturesNumberView(this.activity.getBaseContext());
                        stopMarketMember.setText(com.drateto.variable.utility.PriceFormatUtils.formatFraction(this.activity, this.quoteInfo.price, this.quoteInfo.denominator));
                        if (TextUtils.isEmpty(savedTouchMember)) {
                            this.touchMemberEdit.setText(stopMarketMember.getNumeratorString());
                        } else {
                            this.touchMemberEdit.setText(savedTouchMember);
                        }
                        savedTouchPrice = "";
                        savedTouchMember = "";
                        touchMemberLayout.setVisibility(View.VISIBLE);
                        this.touchMemberEdit.setVisibility(View.VISIBLE);
                        this.setPriceMemberText((TextView) rootView.findViewById(ViewIds.eo_tv_touch_price_member));
                        break;

                    // Here an empty savedTouchMember falls back to "0", not memberDefault. All
                    // four saved values are cleared after use.
                    case "停損限價":
                        this.quantityInput.setEnabled(true);
                        if (!TextUtils.isEmpty(savedOrderPrice)) {
                            this.quantityInput.setText(savedOrderPrice);
                        } else {
                            this.quantityInput.setText(priceDefault);
                        }
                        memberLayout.setVisibility(View.VISIBLE);
                        if (!TextUtils.isEmpty(savedOrderPriceMember)) {
                            this.priceMemberEdit.setText(savedOrderPriceMember);
                        } else {
                            this.priceMemberEdit.setText(memberDefault);
                        }
                        priceSpaceLayout.setVisibility(View.GONE);
                        touchPriceLayout.setVisibility(View.VISIBLE);
                        if (TextUtils.isEmpty(savedTouchPrice)) {
                            this.touchPriceEdit.setText(priceDefault);
                        } else {
                            this.touchPriceEdit.setText(savedTouchPrice);
                        }
                        if (!TextUtils.isEmpty(savedTouchMember)) {
                            this.touchMemberEdit.setText(savedTouchMember);
                        } else {
                            this.touchMemberEdit.setText("0");
                        }
                        savedOrderPrice = "";
                        savedOrderPriceMember = "";
                        savedTouchPrice = "";
                        savedTouchMember = "";
                        touchMemberLayout.setVisibility(View.VISIBLE);
                        this.priceMemberEdit.setVisibility(View.VISIBLE);
                        this.touchMemberEdit.setVisibility(View.VISIBLE);
                        this.setPriceMemberText((TextView) rootView.findViewById(ViewIds.eo_tv_touch_price_member));
                        break;
                }
            } else {
                // Non-tradable denominators never show member edits. Labels other than the four
                // known ones change nothing beyond isTouchOrder.
                this.isTouchOrder = false;
                if (priceTypeLabel.equals("限價") || priceTypeLabel.equals("市價")) {
                    if (priceTypeLabel.equals("限價")) {
                        this.quantityInput.setEnabled(true);
                        // While keepPriceFlag is set, the limit price text is left untouched, but
                        // savedOrderPrice is still cleared below.
                        if (!keepPriceFlag) {
                            if (!TextUtils.isEmpty(savedOrderPrice)) {
                                this.quantityInput.setText(savedOrderPrice);
                            } else {
                                this.quantityInput.setText(this.quoteInfo.price);
                            }
                        }
                    } else {
                        this.quantityInput.setEnabled(false);
                        this.quantityInput.setText("市價");
                    }
                    savedOrderPrice = "";
                    touchPriceLayout.setVisibility(View.GONE);
                    memberLayout.setVisibility(View.GONE);
                    this.priceMemberEdit.setVisibility(View.GONE);
                } else if (priceTypeLabel.equals("停損市價") || priceTypeLabel.equals("停損限價")) {
                    // With a stop label, a saved touch price wins over the quote price, and both
                    // saved order and touch prices are cleared afterwards.
                    if (priceTypeLabel.equals("停損限價")) {
                        this.quantityInput.setEnabled(true);
                        if (!TextUtils.isEmpty(savedOrderPrice)) {
                            this.quantityInput.setText(savedOrderPrice);
                        } else {
                            this.quantityInput.setText(this.quoteInfo.price);
                        }
                    } else {
                        this.quantityInput.setEnabled(false);
                        this.quantityInput.setText("市價");
                    }
                    touchPriceLayout.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(savedTouchPrice)) {
                        this.touchPriceEdit.setText(savedTouchPrice);
                    } else {
                        this.touchPriceEdit.setText(this.quoteInfo.price);
                    }
                    savedOrderPrice = "";
                    savedTouchPrice = "";
                    this.priceMemberEdit.setVisibility(View.GONE);
                    memberLayout.setVisibility(View.GONE);
                    touchPriceLayout.setVisibility(View.VISIBLE);
                    touchMemberLayout.setVisibility(View.GONE);
                    this.touchMemberEdit.setVisibility(View.GONE);
                    touchSpaceLayout.setVisibility(View.VISIBLE);
                }
            }
        } else {
            ((LinearLayout) this.priceMemberEdit.getParent()).setVisibility(View.GONE);
            ((LinearLayout) this.touchPriceEdit.getParent()).setVisibility(View.GONE);
            ((LinearLayout) this.touchMemberEdit.getParent()).setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing until an item is selected. The saved price-type label must be written after
     * buildPriceTypes and before updatePriceFieldsVisibility, because that method reads the
     * button's text to pick its rows.
     */
    @Override
    protected void applyTradeTypeVisibility() {
        if (this.currentItem != null) {
            this.buildPriceTypes();
            if (!TextUtils.isEmpty(savedOrderPriceType)) {
                priceTypeButton.setText(savedOrderPriceType);
                savedOrderPriceType = "";
            }
            this.updatePriceFieldsVisibility();
            this.refreshQuoteUi();
            this.adjustTickLimits();

            // Day trade starts enabled and visible; only the item's I_E1 tag can switch it off
            // below.
            this.dayTradeEnabled = true;
            if (this.dayTradeBox != null)
                this.dayTradeBox.setVisibility(View.VISIBLE);

            if (this.currentItem != null && this.currentItem != null && this.currentItem.specialTag.containsKey("I_E1") && this.currentItem.specialTag.containsKey("I_E1")) {
                String str = (String) this.currentItem.specialTag.get("I_E1");
                // Only a value of exactly "N" hides the box and disables day trade. INVISIBLE, not
                // GONE, keeps the box's space in the layout.
                if (str != null && str.equals("N")) {
                    if (this.dayTradeBox != null) {
                        this.dayTradeBox.setVisibility(View.INVISIBLE);
                    }
                    this.dayTradeEnabled = false;
                } else {
                    if (this.dayTradeBox != null) {
                        // The saved day-trade state is restored once and then reset to false. When
                        // the tag is missing, the checked state is left as it was.
                        this.dayTradeBox.setChecked(this.savedDayTrade);
                        this.dayTradeBox.setVisibility(View.VISIBLE);
                        this.savedDayTrade = false;
                    }
                }
            }
        }
    }
}
