/*
 * Drives an order-entry screen for one item, with a quote panel that switches between a best-five
 * view and a price view depending on the item's market. onCreateView wires everything in a fixed
 * order: it consumes any pending order data, builds the views and listeners, picks the initial
 * buy/sell side, and, when that data was non-empty, fills the screen through refreshStockName.
 * applyItemInfo is the central refresh for the current goItem. It sets the name and code, scrolls
 * an over-long name once, and either requests a live quote or fills the price fields from the
 * item. The best-five and price-view layouts are shown or hidden by both updateBestFiveVisibility
 * and applyItemInfo, and bestFiveShown records which state was chosen.
 */
package com.drateto.trade.order;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.securities.accounts.AccountHelper;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.utility.TickInfoUtil;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import account.dialog.AccountDialog;
import app.mirirex.LoginHost;
import app.net.Listener;
import app.settings.LayoutIds;
import com.drateto.function.ViewIds;
import com.drateto.widget.DratetoTextView;

/**
 * Implementing AccountDialog.Callback lets the account buttons pass this fragment itself as the
 * dialog callback.
 */
public class GoOrderFragment extends GoOrderPage2 implements Listener,
        AccountDialog.Callback {

    // The item name line of the two-column layout (tv_item_name), set in onCreateView and animated on a new item.
    private DratetoTextView itemNameText;

    @Override
    protected View createActionBarView(LayoutInflater inflater,
                                                 ViewGroup container) {
        // attachToRoot is false, so the view is returned detached and the container only supplies
        // layout parameters.
        return inflater.inflate(LayoutIds.actionbar_trade_order_v2,
                container, false);
    }

    @Override
    protected void updateBestFiveVisibility() {
        // The best-five and price-view panels are mutually exclusive here: one branch shows the
        // best-five layouts and hides go_layout_price_view, and the other does the reverse.
        bestFiveShown = isBestFiveEnabled();
        if (bestFiveShown) {
            rootView.findViewById(ViewIds.go_layout_bestfive).setVisibility(
                    View.VISIBLE);
            bestFiveView.setVisibility(View.VISIBLE);
            rootView.findViewById(ViewIds.detial_layout_PriceView).setVisibility(
                    View.VISIBLE);
            rootView.findViewById(ViewIds.go_layout_bestfive).setVisibility(
                    View.VISIBLE);
            rootView.findViewById(ViewIds.go_layout_price_view).setVisibility(
                    View.GONE);
        } else {
            rootView.findViewById(ViewIds.go_layout_bestfive).setVisibility(
                    View.GONE);
            bestFiveView.setVisibility(View.GONE);
            rootView.findViewById(ViewIds.detial_layout_PriceView).setVisibility(
                    View.GONE);
            rootView.findViewById(ViewIds.go_layout_bestfive).setVisibility(
                    View.GONE);
            rootView.findViewById(ViewIds.go_layout_price_view).setVisibility(
                    View.VISIBLE);
        }
        // Markets whose quote mode is "0" show neither best five nor price view
        if ((isHongKongMarket() && CommonInfo.hkStockMode.equals("0"))
                || (isUsMarket() && CommonInfo.usStockMode.equals("0"))
                || (isChinaMarket() && CommonInfo.chinaStockMode.equals("0"))) {
            // This override runs after either branch, so a market in mode "0" hides every quote
            // panel even when best five is enabled, but bestFiveShown keeps the value from
            // isBestFiveEnabled.
            rootView.findViewById(ViewIds.go_layout_price_view).setVisibility(View.GONE);
            bestFiveView.setVisibility(View.GONE);
            rootView.findViewById(ViewIds.bestfive_go).setVisibility(View.GONE);
            rootView.findViewById(ViewIds.go_layout_bestfive).setVisibility(View.GONE);
            rootView.findViewById(ViewIds.detial_layout_PriceView).setVisibility(View.GONE);
        }
        // The best-five data is cleared and the view re-laid out on every call, whichever panels
        // ended up visible.
        clearBestFive();
        bestFiveView.requestLayout();
    }

    /**
     * Uses INVISIBLE rather than GONE, so the now-price title and value keep their space in the
     * layout; each view is changed only if the lookup finds it under root.
     */
    protected void hideNowPrice(View root) {
        View priceTitle = root
                .findViewById(ViewIds.go_nowprice2_nowprice_title);
        View priceValue = root
                .findViewById(ViewIds.go_nowprice2_TV_NOWPRICE);
        if (priceTitle != null) {
            priceTitle.setVisibility(View.INVISIBLE);
        }
        if (priceValue != null) {
            priceValue.setVisibility(View.INVISIBLE);
        }
    }

    protected void refreshStockName() {
        // showHint is set in onCreateView only when pending order data had at least one entry; the
        // saved order is applied before applyItemInfo reads goItem.
        if (showHint) {
            applySavedOrder();
            applyItemInfo();
        }
    }

    protected void setupAccountButtons() {
        // The click listeners are attached only when the account allows function buttons;
        // otherwise the layout keeps its inflated visibility. Each button casts the activity to
        // IFunction, so the host activity must implement it.
        if (accInfo.isShowFunctionButtons()) {
            rootView.findViewById(ViewIds.funcBTNLayout).setVisibility(View.VISIBLE);
            rootView.findViewById(ViewIds.Btn_Account_entrust).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AccountDialog.create((IFunction) activity).setCallback(GoOrderFragment.this).openAccountItem("Btn_Go_Account_entrust", "GLIST");
                }
            });
            rootView.findViewById(ViewIds.Btn_Account_deal).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AccountDialog.create((IFunction) activity).setCallback(GoOrderFragment.this).openAccountItem("Btn_Go_Account_deal", "GLIST");
                }
            });
            rootView.findViewById(ViewIds.Btn_Account_modify).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AccountDialog.create((IFunction) activity).setCallback(GoOrderFragment.this).openAccountItem("Btn_Go_Account_modify", "GLIST");
                }
            });
        }
    }

    @Override
    protected void setupLayoutVariants() {
        super.setupLayoutVariants();
        // Unless option O is set, the best-five and detail price layouts are forced visible after
        // the base setup, whatever the superclass chose.
        if(!orderConfig.isOptionO()) {
            rootView.findViewById(ViewIds.go_layout_bestfive).setVisibility(View.VISIBLE);
            rootView.findViewById(ViewIds.detial_layout_PriceView).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onSearchSubmit() {
        String code = itemCodeInput.getText().toString();
        // The submit is ignored on empty input, or when the code equals searchedCode regardless of
        // case: with searchedCode "abc", submitting "ABC" does nothing. clearViewData resets
        // searchedCode so the same code can be searched again.
        if (TextUtils.isEmpty(code)) {
            return;
        }
        if (code.equalsIgnoreCase(searchedCode)) {
            return;
        }
        if (code.length() < 1) {
            return;
        }
        onStockCodeEntered(itemCodeInput.getText().toString());
    }

    @Override
    public void setupBestFiveView() {
        super.setupBestFiveView();
        // The base setup runs first, then the view is switched to stage mode 2, non-virtual,
        // shown, and redrawn.
        bestFiveView.setStageMode(2);
        bestFiveView.setVirtual(false);
        bestFiveView.setVisibility(View.VISIBLE);
        bestFiveView.invalidate();
    }

    @Override
    public void onCreate(Bundle mobileParams) {
        super.onCreate(mobileParams);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The base call comes first; every later step reads rootView, actionBarView and the input
        // fields it is expected to set up.
        super.onCreateView(inflater, container, savedInstanceState);

        showInfoDialog(AccountHelper.groupListCode);
        setupAccountButtons();

        // Pending order data is consumed once: it moves into tradeAccounts and is cleared, so a
        // later view creation does not apply it again. A non-empty array turns on showHint, which
        // refreshStockName checks at the end of this method.
        if (pendingGoData != null) {
            tradeAccounts = pendingGoData;
            showHint = (tradeAccounts.length > 0);
            goDataPending = true;
            pendingGoData = null;
        }

        setupViews();
        initPriceView();
        setupBestFiveView();

        // The title is the configured account tab name with a fixed suffix appended.
        String name = ACCInfo.getConfigString("ACCOUNT_TAB_GO_NAME")
                + "交易";

        ((TextView) actionBarView.findViewById(ViewIds.tv_function_title)).setText(name);

        changeButton = (ImageView) rootView.findViewById(ViewIds.But_Change);
        changeButton.setOnClickListener(refreshListener);

        setupLayoutVariants();

        refreshFieldVisibility();

        bindSideGroup();

        // One RepeatTouchListener instance is shared by the four step buttons and the scroll
        // layout below.
        BaseTrade.RepeatTouchListener qq = new BaseTrade.RepeatTouchListener();
        volAddButton.setOnTouchListener(qq);
        volDecButton.setOnTouchListener(qq);
        priceIncButton.setOnTouchListener(qq);
        priceDecButton.setOnTouchListener(qq);

        // The name view is cached here and looked up again in applyItemInfo, which sets its text.
        itemNameText = (DratetoTextView) rootView.findViewById(ViewIds.tv_item_name);
        View view = (LinearLayout) rootView.findViewById(ViewIds.scroll_view_layout);
        view.setTag("background");
        view.setOnTouchListener(qq);

        bindItemInput();

        setupMarketSelector();

        // An order-only entry with at least four values, a current item and a non-empty fourth
        // value picks the side from that value: "B" gives "1", and any other value, such as "S",
        // gives "2". Otherwise the account's BSMODE is used.
        if (orderOnly && tradeAccounts != null && tradeAccounts.length >= 4 && currentItem != null && !TextUtils.isEmpty(tradeAccounts[3])) {
            String direction = TextUtils.equals(tradeAccounts[3], "B") ? "1" : "2";
            setBuySellSelection(direction);
        } else {
            setBuySellSelection(accInfo.getBSMODE());
        }
        quantityInput
                .addTextChangedListener(priceWatcher);
        quantityInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the quantity field keeps text that matches an optional minus, digits and
                // an optional decimal part, such as "12", "-3" or "12.5", and clears anything
                // else, such as "1e3" or ".5".
                if (TextUtils.isEmpty(quantityInput.getText())) {
                    return;
                }
                if (!quantityInput.getText().toString().matches("^[-]?\\d+(\\.\\d+)?$")) {
                    quantityInput.setText("");
                }
            }
        });
        quantityInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The focus check applies the same pattern, but only when an item is loaded.
                if (hasFocus) {
                    if (goItem != null) {
                        if (!TextUtils.isEmpty(quantityInput.getText())) {
                            if (!quantityInput.getText().toString().matches("^[-]?\\d+(\\.\\d+)?$")) {
                                quantityInput.setText("");
                            }
                        }
                    }
                }
            }
        });
        quantityInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        priceInput.addTextChangedListener(volumeWatcher);

        // This runs after all views and listeners are wired, so applyItemInfo can reach every
        // field it updates.
        refreshStockName();
        // The host is notified with the root view, trade values and current item only when it
        // implements LoginHost.
        if (activity instanceof LoginHost) {
            ((LoginHost) activity).onStockItemClick(rootView, tradeAccounts, currentItem, null, 2);
        }
        return rootView;

    }


    @Override
    @SuppressLint("RtlHardcoded")
    protected void applyItemInfo() {
        // Live quotes (and best five) are asked for only when the item carries a quote code.
        boolean isAutoFilled = goItem != null && !TextUtils.isEmpty(goItem.volume);
        // With no item, only the now-price fields are hidden; the rest of the screen keeps its
        // previous content.
        if (goItem == null) {
            hideNowPrice((ViewGroup) rootView);
        } else {
            if (goItem.name != null) {
                itemNameText = (DratetoTextView) rootView.findViewById(ViewIds.tv_item_name);
                // The name line shows goItem.market, not goItem.name, which goes into the code
                // input below.
                itemNameText.setText(goItem.market);
                itemNameText.setGravity(Gravity.LEFT);
                // INVISIBLE rather than GONE keeps the name view measured, so its width can be
                // compared in the layout callback below.
                itemNameText.setVisibility(View.INVISIBLE);
                final TextView itemNameTextAnimation1 = (TextView) rootView.findViewById(ViewIds.tv_item_name_animation1);
                itemNameTextAnimation1.setText(goItem.market);
                itemNameTextAnimation1.setGravity(Gravity.LEFT);
                final TextView itemNameTextAnimation2 = (TextView) rootView.findViewById(ViewIds.tv_item_name_animation2);
                itemNameTextAnimation2.setText(goItem.market);
                itemNameTextAnimation2.setGravity(Gravity.LEFT);
                final LinearLayout linearlayoutItemName = (LinearLayout) rootView.findViewById(ViewIds.item_name_animation_layout);
                // The scrolling copy starts hidden and is shown only if the layout pass finds the
                // name too wide.
                linearlayoutItemName.setVisibility(View.GONE);
                // Scroll the item name once when it is wider than its container
                itemNameTextAnimation1.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself first, so the width check and animation run
                        // once per layout after this call, not on every later layout pass.
                        itemNameTextAnimation1.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        if (itemNameText.getWidth() > rootView.findViewById(ViewIds.hsv_item_name).getWidth()) {
                            linearlayoutItemName.setVisibility(View.VISIBLE);
                            linearlayoutItemName.clearAnimation();
                            // The layout slides left by the name width plus 25 pixels. For
                            // example, at x 0 with a 325 pixel name, toX is -350.
                            float toX = linearlayoutItemName.getX() - itemNameText.getWidth() - 25;
                            Animation a = new TranslateAnimation(Animation.ABSOLUTE, linearlayoutItemName.getX(), Animation.ABSOLUTE, toX,
                                    Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);
                            // Duration depends on the distance: up to 30 pixels takes 1 s, under
                            // 100 takes 2 s, and beyond that 1 s per whole 100 plus 2 s. For toX
                            // -350 this is floor(3.5) + 2 = 5, so 5000 ms.
                            if (Math.abs(toX) <= 30) {
                                a.setDuration(1000);
                            } else if (Math.abs(toX) > 30 && Math.abs(toX) < 100) {
                                a.setDuration(2000);
                            } else if (Math.abs(toX) >= 100) {
                                int sec = 1000 * ((int) Math.floor(Math.abs(toX) / 100) + 2);
                                a.setDuration(sec);
                            }
                            // The animating flag prevents a second animation from starting while
                            // one is running. It is set in onAnimationStart and cleared when the
                            // animation ends.
                            if (!animating) {
                                linearlayoutItemName.startAnimation(a);
                                // getAnimation returns the animation just started, so the listener
                                // is attached to a.
                                linearlayoutItemName.getAnimation().setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {
                                        animating = true;
                                    }

                                    @Override
                                    public void onAnimationEnd(final Animation animation) {
                                        // When the scroll ends, the moving copy is hidden and the
                                        // static name is shown again.
                                        activity.runOnUiThread(
                                                new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        linearlayoutItemName.setVisibility(View.GONE);
                                                        itemNameText.setVisibility(View.VISIBLE);
                                                        animating = false;
                                                    }
                                                });
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {
                                    }
                                });
                            }
                            linearlayoutItemName.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    // A touch-down stops the scroll early and restores the static
                                    // name. Returning true consumes every touch event on the
                                    // layout.
                                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                        linearlayoutItemName.clearAnimation();
                                        activity.runOnUiThread(
                                                new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        linearlayoutItemName.setVisibility(View.GONE);
                                                        itemNameText.setVisibility(View.VISIBLE);
                                                    }
                                                });
                                    }
                                    return true;
                                }
                            });
                        } else {
                            // A name that fits its container is shown statically and never
                            // scrolled.
                            linearlayoutItemName.setVisibility(View.GONE);
                            itemNameText.setVisibility(View.VISIBLE);
                        }
                    }
                });
                linearlayoutItemName.postInvalidate();
                // The code input gets the item name as both text and tag.
                itemCodeInput.setText(goItem.name);
                itemCodeInput.setTag(goItem.name);
            }

            applyItemDetails(goItem);

            fillDefaultPrice();

            // The refresh watcher is removed before it is added, so repeated updates keep one.
            quantityInput.removeTextChangedListener(refreshWatcher);
            quantityInput
                    .addTextChangedListener(refreshWatcher);
            // marketType stays "S" and needBestFive stays false unless the item carries a quote
            // code. In a quote market, mode "1" picks the plain type and any other non-zero mode
            // picks the "D" type. For example, US mode "2" gives "DUSQ".
            String marketType = "S";
            boolean needBestFive = false;
            if (isAutoFilled) {
                if (isHongKongMarket()) {
                    needBestFive = !CommonInfo.hkStockMode.equals("0");
                    if (needBestFive) {
                        marketType = CommonInfo.hkStockMode.equals("1") ? "HKQ"
                                : "DHKQ";
                    }
                } else if (isUsMarket()) {
                    needBestFive = !CommonInfo.usStockMode.equals("0");
                    if (needBestFive) {
                        marketType = CommonInfo.usStockMode.equals("1") ? "USQ"
                                : "DUSQ";
                    }
                } else if (isChinaMarket()) {
                    needBestFive = !CommonInfo.chinaStockMode.equals("0");
                    if (needBestFive) {
                        marketType = CommonInfo.chinaStockMode.equals("1") ? "SSQ"
                                : "DSSQ";
                    }
                }
            }

            // The price-view update is skipped here under option O but is repeated after the panel
            // switch below in every case.
            if(!orderConfig.isOptionO()) {
                updatePriceViewVisibility(needBestFive);
            }

            if (needBestFive) {
                // When a quote is needed, usesPriceView decides between the price-view panel and
                // the three best-five layouts, and bestFiveShown is set to match. Without a quote,
                // all four are hidden.
                if (usesPriceView()) {
                    rootView.findViewById(ViewIds.go_layout_price_view).setVisibility(View.VISIBLE);
                    rootView.findViewById(ViewIds.bestfive_go).setVisibility(View.GONE);
                    rootView.findViewById(ViewIds.go_layout_bestfive)
                            .setVisibility(View.GONE);
                    rootView.findViewById(ViewIds.detial_layout_PriceView).setVisibility(
                            View.GONE);
                    bestFiveShown = false;
                } else {
                    rootView.findViewById(ViewIds.go_layout_price_view).setVisibility(View.GONE);
                    rootView.findViewById(ViewIds.bestfive_go).setVisibility(View.VISIBLE);
                    rootView.findViewById(ViewIds.go_layout_bestfive)
                            .setVisibility(View.VISIBLE);
                    rootView.findViewById(ViewIds.detial_layout_PriceView).setVisibility(
                            View.VISIBLE);
                    bestFiveShown = true;
                }
            } else {
                rootView.findViewById(ViewIds.go_layout_price_view).setVisibility(View.GONE);
                rootView.findViewById(ViewIds.bestfive_go).setVisibility(View.GONE);
                rootView.findViewById(ViewIds.go_layout_bestfive)
                        .setVisibility(View.GONE);
                rootView.findViewById(ViewIds.detial_layout_PriceView).setVisibility(
                        View.GONE);
            }
            updatePriceViewVisibility(needBestFive);

            updateYCloseDisplay(goItem, rootView);
            // With a quote, best five is cleared and a request is sent with the item's quote code
            // and derived market type. Otherwise the now-price view is filled from the item, and
            // its tick rule is registered locally.
            if (needBestFive) {
                clearBestFive();
                requestItemInfo(goItem.volume, marketType);
            } else {
                updateNowPriceView(goItem, rootView);

                // The tick rule is keyed by goItem.code unless the current item's marketType maps
                // to a market code, in which case that marketType is the key.
                String tag = goItem.code;

                if (currentItem != null
                        && tpParameters.getMarketCode(currentItem.marketType) != null) {
                    tag = currentItem.marketType;
                }

                TickInfoUtil.getInstance().putGoTicks(tag, goItem.tickRule);
                onPriceChanged();
            }

            // Only when flag F is 1 does the currency spinner get the item's settle currency
            // names, followed by an amount refresh.
            if(orderConfig.getFlagF() == 1) {
                ArrayAdapter<String> adapter = createWhiteSpinnerAdapter(goItem.settleCurrencyNames);
                currencySpinner.setAdapter(adapter);
                updateAmountDisplay();
            }

            // Currency selection and buy/sell enabling are updated for every non-null item,
            // whichever quote path was taken.
            updateCurrencySelection();
            updateBuySellEnabled();
        }
    }

    @Override
    protected void clearViewData() {
        super.clearViewData();
        // Clearing searchedCode lets onSearchSubmit accept the same code again after a reset.
        searchedCode = "";
        hideNowPrice(rootView);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        // Inflated detached, like the action bar, so the caller decides where the content is
        // attached.
        return inflater.inflate(LayoutIds.go_order_v4, container, false);
    }

}
