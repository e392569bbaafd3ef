/*
 * Builds an overseas stock order screen that keeps a live estimated order amount beside the price
 * and volume inputs, and fills in the sub-account and the confirmation text for submission.
 * setupLayoutVariants finds the estimate label and the inputs and attaches text watchers.
 * onCreateView attaches the buy/sell listener. From then on, price or volume steps, edits, side
 * changes, layout readiness and currency changes all call updateEstimate, which recomputes the
 * whole amount from the current screen state. buildTradeInfo and buildTradeConfirmPayload read the
 * same market label and currency selection to set the sub-account and to write the summary shown
 * before sending.
 */
package app.trade.order;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.daltafen.R;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.utility.TPParameters;
import com.drateto.trade.order.BaseTrade;
import com.drateto.trade.order.GoOrderFragment;

import java.math.BigDecimal;

import app.stock.util.NumberUtil;

/**
 * OrderEstimatePage class
 * 海外下單頁面(有匯率和交易金額)
 */
public class OrderEstimatePage extends GoOrderFragment {
    /**
     * Resets both side buttons to grey before highlighting the checked one, so only one ever shows
     * white text. A cleared group (id -1) restores the neutral background without recomputing,
     * which leaves the last estimate text in place.
     */
    protected RadioGroup.OnCheckedChangeListener sideCheckedListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            itemCodeInput.clearFocus();
            ((RadioButton) rootView.findViewById(R.id.g_rb_sell)).setTextColor(Color.rgb(163, 174, 178));
            ((RadioButton) rootView.findViewById(R.id.g_rb_buy)).setTextColor(Color.rgb(163, 174, 178));
            if (checkedId == R.id.g_rb_buy) {
                rootView.setBackgroundColor(activity.getResources().getColor(BaseTrade.backgroundBuy));
                ((RadioButton) rootView.findViewById(R.id.g_rb_buy)).setChecked(true);
                ((RadioButton) rootView.findViewById(R.id.g_rb_buy)).setTextColor(Color.WHITE);
                // The sell branch of updateEstimate depends on which side is checked, so a side
                // change must recompute.
                updateEstimate();
                if (orderConfig.isOptionM()) {
                    rootView.findViewById(R.id.go_layout_customize3_preamount).setVisibility(View.VISIBLE);
                    // In option M, the pre-amount row is shown only for buy. Sell and cleared
                    // states hide it again.
                    updateAmountDisplay();
                }
            } else if (checkedId == R.id.g_rb_sell) {
                rootView.setBackgroundColor(activity.getResources().getColor(BaseTrade.backgroundSell));
                ((RadioButton) rootView.findViewById(R.id.g_rb_sell)).setChecked(true);
                ((RadioButton) rootView.findViewById(R.id.g_rb_sell)).setTextColor(Color.WHITE);
                updateEstimate();
                if (orderConfig.isOptionM()) {
                    rootView.findViewById(R.id.go_layout_customize3_preamount).setVisibility(View.GONE);
                }
            } else if (checkedId == -1) {
                ((RadioButton) rootView.findViewById(R.id.g_rb_buy)).setChecked(false);
                ((RadioButton) rootView.findViewById(R.id.g_rb_sell)).setChecked(false);
                rootView.setBackgroundColor(activity.getResources().getColor(BaseTrade.backgroundNone));
                if (orderConfig.isOptionM()) {
                    rootView.findViewById(R.id.go_layout_customize3_preamount).setVisibility(View.GONE);
                }
            }
        }
    };
    /**
     * These stay null until setupLayoutVariants runs. updateEstimate and clearViewData dereference
     * them, so both depend on that setup having run first.
     */
    private LinearLayout customLayout;
    private TextView estimateText, priceInput2, volumeInput;
    private RadioGroup sideGroup2;

    @SuppressLint("SetTextI18n")
    private void updateEstimate() {
        if (TextUtils.isEmpty(volumeInput.toString()) || TextUtils.isEmpty(priceInput2.toString())) {
            return;
        }
        // Trimmed inputs. A blank value returns early and leaves the previously shown estimate
        // untouched.
        String col1 = quantityInput.getText().toString().trim();
        String col2 = priceInput2.getText().toString().trim();
        if (col1.equals("") || col2.equals("")) {
            return;
        }

        BigDecimal qty;
        BigDecimal price;
        // Text such as "1,000" or "." cannot be parsed. The method then returns quietly, and the
        // old estimate stays on screen.
        try {
            qty = new BigDecimal(col1);
            price = new BigDecimal(col2);
        } catch (NumberFormatException e) {
            return;
        }
        BigDecimal notional = qty.multiply(price);
        // Broker fee is 0.3% with a floor of 50. For example, qty 1000 at price 10 gives a
        // notional of 10000, and 30 is raised to 50.
        BigDecimal traderfee = notional.multiply(new BigDecimal("0.003")).max(new BigDecimal("50"));
        BigDecimal tax = notional.multiply(new BigDecimal("0.000027"));
        // Rounded up to a whole unit. A notional of 10000 gives exactly 13, while 10001 gives
        // 13.0013, which becomes 14.
        BigDecimal intedFee = notional.multiply(new BigDecimal("0.0013")).setScale(0, BigDecimal.ROUND_CEILING);
        BigDecimal tsfFee = notional.multiply(new BigDecimal("0.00005"));
        BigDecimal fccFee = notional.multiply(new BigDecimal("0.00002"));
        // 費用限制於 2~100
        BigDecimal occFee = fccFee;
        if (occFee.compareTo(new BigDecimal("2")) == -1) {
            occFee = occFee.max(new BigDecimal("2"));
        }
        if (occFee.compareTo(new BigDecimal("100")) == 1) {
            occFee = occFee.min(new BigDecimal("100"));
        }

        // 根據市場做不同計算
        if (marketButton.getText().toString().contains("港")) {
            // Worked example with notional 10000: 50 + 0.27 + 13 + 0.5 + 2 = 65.77, so hkAmt is
            // 10065.77.
            BigDecimal totalFee = traderfee.add(tax).add(intedFee).add(tsfFee).add(occFee);
            BigDecimal hkAmt = qty.multiply(price).add(totalFee);
            // 選中的結算幣別為台股結算幣別才轉換
            if (currencyAccountNames[selectedCurrencyIndex()].contains("台")) {
                // Continuing the example: 10065.77 × 4 = 40263.08, then × 1.03 = 41470.9724,
                // rounded half-up to 41470.97. If the currency name contains neither character,
                // nothing is displayed.
                BigDecimal twAmt = hkAmt.multiply(new BigDecimal("4")).multiply(new BigDecimal("1.03")).setScale(2, BigDecimal.ROUND_HALF_UP);
                estimateText.setText("預估金額" + " TWD: " + NumberUtil.formatNumber(twAmt.toPlainString()));
            } else if (currencyAccountNames[selectedCurrencyIndex()].contains("外")) {
                // 外幣直接顯示
                hkAmt = hkAmt.setScale(2, BigDecimal.ROUND_HALF_UP);
                estimateText.setText("預估金額" + " HKD: " + NumberUtil.formatNumber(hkAmt.toPlainString()));
            }

        } else if (marketButton.getText().toString().contains("美")) {
            // traderfee 0.5% min 35
            traderfee = qty.multiply(price).multiply(new BigDecimal("0.005")).max(new BigDecimal("35"));
            // 美股手續費使用美金計算
            if (((RadioGroup) rootView.findViewById(R.id.go_SRG_BS)).getCheckedRadioButtonId() == R.id.g_rb_buy) {
                //買入
                BigDecimal usdAmt = qty.multiply(price).add(traderfee).setScale(2, BigDecimal.ROUND_HALF_UP);
                // The US fee is recomputed as 0.5% with a floor of 35 and the Hong Kong fees are
                // ignored. With a notional of 10000 the fee is 50, so the buy shows 10050.00. If
                // no side is checked, nothing is written.
                estimateText.setText("預估金額" + " USD:" + NumberUtil.formatNumber(usdAmt.toPlainString()));
            } else if (((RadioGroup) rootView.findViewById(R.id.go_SRG_BS)).getCheckedRadioButtonId() == R.id.g_rb_sell) {
                //賣出
                BigDecimal intedFee2 = notional.multiply(new BigDecimal("0.0000231")).max(new BigDecimal("0.01"));
                // For sell, a second fee of 0.00231% (minimum 0.01) is added. With a notional of
                // 10000 it is 0.231, so the total is 10050.231, shown as 10050.23.
                BigDecimal usdAmt = qty.multiply(price).add(traderfee).add(intedFee2).setScale(2, BigDecimal.ROUND_HALF_UP);
                estimateText.setText("預估金額" + " USD:" + NumberUtil.formatNumber(usdAmt.toPlainString()));
            }
        }
    }

    @Override
    protected void setupLayoutVariants() {
        super.setupLayoutVariants();
        ((TextView) rootView.findViewById(R.id.go_curr_text)).setText("港幣");
        // The custom estimate row is forced visible and labelled before any value is computed.
        estimateText = ((TextView) rootView.findViewById(R.id.tv_custom));
        customLayout = (LinearLayout) rootView.findViewById(R.id.custom_layout);
        estimateText.setText("預估金額:");
        estimateText.setTextColor(Color.YELLOW);
        customLayout.setVisibility(View.VISIBLE);

        volumeInput = (TextView) rootView.findViewById(R.id.ET_VOL);
        priceInput2 = ((TextView) rootView.findViewById(R.id.ET_Price2));
        // Recomputes on every keystroke, so partial input such as "1." reaches the parse step and
        // is rejected there.
        volumeInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateEstimate();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Same recompute-per-keystroke wiring for the second price field, which is the price
        // updateEstimate reads.
        priceInput2.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateEstimate();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void onLayoutReady() {
        super.onLayoutReady();
        // Fills the estimate once the base class reports the layout ready, in case the inputs
        // already hold values.
        updateEstimate();
    }

    @Override
    protected void updateCurrencySelection() {
        TextView currText = ((TextView) rootView.findViewById(R.id.go_curr_text));
        // Only mode 1 adjusts the currency controls. Other modes leave the label and buttons as
        // the base class set them.
        if (orderConfig.getMode() == 1) {
            if (marketButton.getText().toString().contains("港")) {
                rootView.findViewById(R.id.go_market_and_currency_currency_heading).setVisibility(View.VISIBLE);
                currencyButton.setVisibility(View.VISIBLE);
                if (currencyAccountNames[selectedCurrencyIndex()].contains("台")) {
                    currText.setText("台幣");
                    updateEstimate();
                } else if (currencyAccountNames[selectedCurrencyIndex()].contains("外")) {
                    currText.setText("港幣");
                    updateEstimate();
                }
            } else if (marketButton.getText().toString().contains("美")) {
                // The US market hides the currency picker with INVISIBLE rather than GONE, so the
                // row keeps its space. The label is fixed to US dollars and no recompute happens
                // here.
                rootView.findViewById(R.id.go_market_and_currency_currency_heading).setVisibility(View.INVISIBLE);
                currencyButton.setVisibility(View.INVISIBLE);
                currText.setText("美元");
            }
        }
    }

    @Override
    public void onPriceUp() {
        super.onPriceUp();
        // The base class changes the price, and only afterwards is the estimate recomputed so it
        // reads the new value. The same order applies to the other three step handlers.
        updateEstimate();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPriceDown() {
        super.onPriceDown();
        updateEstimate();
    }

    @Override
    public void onVolUp() {
        super.onVolUp();
        updateEstimate();
    }

    @Override
    public void onVolDown() {
        super.onVolDown();
        updateEstimate();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is read only after the base class has created it. The side listener replaces
        // any listener the base class attached to the same group.
        super.onCreateView(inflater, container, savedInstanceState);
        sideGroup2 = (RadioGroup) rootView.findViewById(R.id.go_SRG_BS);
        sideGroup2.setOnCheckedChangeListener(sideCheckedListener);
        return rootView;
    }


    @Override
    protected void clearViewData() {
        super.clearViewData();
        // Blanks the estimate label, including its caption. The confirmation text then shows an
        // empty estimate line until the next recompute.
        estimateText.setText("");
    }

    @Override
    protected void onMarketChanged() {
        super.onMarketChanged();
        // Mirrors the picker visibility rules of updateCurrencySelection without touching the
        // currency label or the estimate.
        if (orderConfig.getMode() == 1) {
            if (marketButton.getText().toString().contains("港")) {
                rootView.findViewById(R.id.go_market_and_currency_currency_heading).setVisibility(View.VISIBLE);
                currencyButton.setVisibility(View.VISIBLE);
            } else if (marketButton.getText().toString().contains("美")) {
                rootView.findViewById(R.id.go_market_and_currency_currency_heading).setVisibility(View.INVISIBLE);
                currencyButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    protected TradeInfo buildTradeInfo(View root) {
        TradeInfo info = super.buildTradeInfo(root);

        // 取得交易參數
        TPParameters tpParameters = TPParameters.getInstance();
        // Without a CURRACC array, the base class's trade info is returned as is and
        // accountDisplayName keeps its previous value.
        if (tpParameters.getCURRACC() == null) return info;

        // 如果市場是港(Hk)
        if (marketButton.getText().toString().contains("港")) {
            final String[] currAcc = tpParameters.getCURRACC();
            // The same selected index is used for both CURRACC and currencyAccountNames. This
            // relies on the two arrays listing accounts in the same order and being long enough.
            int index = selectedCurrencyIndex();
            // 利用選中幣別Spinner的項目設定交易資訊
            info.setSubAccountCode(currAcc[index]);
            accountDisplayName = currencyAccountNames[index];
        } else if (marketButton.getText().toString().contains("美")) {
            // The US market always uses sub-account code "2" and the first account name, whatever
            // currency is selected.
            info.setSubAccountCode("2");
            accountDisplayName = currencyAccountNames[0];
        }
        return info;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup root) {
        return inflater.inflate(R.layout.csc_go_order, root, false);
    }


    @Override
    protected String buildTradeConfirmPayload() {
        bindAccountText(confirmView);
        // The market line and the optional account line start the text for levels 1 and 3.
        String orderText = "市場：" + marketDisplayName + "\n";
        if (tpParameters.getCURRACC_SHOW() != null) {
            orderText += "專戶別：" + accountDisplayName + "\n";
        }
        // Level 1 lists code, product, side, currency, quantity and price.
        if (orderConfig.getLevel() == 1) {
            orderText += "代碼：" + tradeInfo.getItemCode() + "\n";
            orderText += "商品：" + tradeInfo.getProductName() + "\n";
            orderText += "買賣：" + tradeInfo.getBuySell() + "\n";
            orderText += "幣別：" + tradeInfo.getCurrencyText() + "\n";
            orderText += "數量：" + tradeInfo.getVolume() + "股" + "\n";
            if (tradeInfo.getBuySell().trim().equals("B")) {
                orderText += "買價：" + tradeInfo.getPrice();
            } else {
                orderText += "賣價：" + tradeInfo.getPrice();
            }
        } else if (orderConfig.getLevel() == 2) {
            // Level 2 assigns rather than appends, which discards the market and account lines
            // above and rebuilds the text starting from the side, with the market line second.
            orderText = "買賣：" + tradeInfo.getBuySell() + "\n";
            orderText += "市場：" + marketDisplayName + "\n";
            orderText += "股名：" + tradeInfo.getStockName() + " " + tradeInfo.getProductName() + "\n";
            orderText += "股數：" + tradeInfo.getVolume() + "股" + "\n";
            orderText += "幣別：" + tradeInfo.getCurrencyCode() + " " + tradeInfo.getCurrencyText() + "\n";
            // A trimmed "B" selects the buy-price label. Any other side value, including null-free
            // blanks, gets the sell-price label.
            if (tradeInfo.getBuySell().trim().equals("B")) {
                orderText += "買價：" + goItem.currency + " " + tradeInfo.getPrice();
            } else {
                orderText += "賣價：" + goItem.currency + " " + tradeInfo.getPrice();
            }
        } else {
            orderText += "代碼：" + tradeInfo.getItemCode() + "\n";
            orderText += "商品：" + tradeInfo.getProductName() + "\n";
            orderText += "買賣：" + tradeInfo.getBuySell() + "\n";
            orderText += "股數：" + tradeInfo.getVolume() + "股" + "\n";
            // The confirmation copies whatever the estimate label currently shows, so a stale or
            // empty estimate is carried through as is.
            orderText += estimateText.getText().toString() + "\n";
            if (orderConfig.getFlagG() == 1) {
                StringBuilder sb = new StringBuilder();
                // Each currency slot keeps its fixed number whether or not earlier slots are
                // skipped. If only slots 2 and 3 hold values, the line reads "2.X 3.Y ".
                if (!currencyShow1.getText().toString().equals("--") && !currencyShow1.getText().toString().equals("")) {
                    sb.append("1.");
                    sb.append(currencyShow1.getText().toString());
                    sb.append(" ");
                }
                if (!currencyShow2.getText().toString().equals("--") && !currencyShow2.getText().toString().equals("")) {
                    sb.append("2.");
                    sb.append(currencyShow2.getText().toString());
                    sb.append(" ");
                }
                if (!currencyShow3.getText().toString().equals("--") && !currencyShow3.getText().toString().equals("")) {
                    sb.append("3.");
                    sb.append(currencyShow3.getText().toString());
                    sb.append(" ");
                }

                orderText += "扣款幣別：" + sb + "\n";
                if (tradeInfo.getBuySell().trim().equals("B")) {
                    orderText += "買價：" + tradeInfo.getPrice();
                } else {
                    orderText += "賣價：" + tradeInfo.getPrice();
                }
            } else {
                if (tradeInfo.getBuySell().trim().equals("B")) {
                    orderText += "買價：" + tradeInfo.getPrice();
                } else {
                    orderText += "賣價：" + tradeInfo.getPrice();
                }
            }
        }
        // AON and GTC lines are added for every level, but only when flag H is 1 and AON is
        // available. The GTC date appears only when the GTC flag is exactly "Y".
        if (orderConfig.getFlagH() == 1 && aonAvailable) {
            //AON
            orderText += "\n類別：" + (aonChecked ? "限定整筆成交(AON)" : "接受部分成交(ANY)");
            //GTC
            if (tradeInfo.getGtcFlag() != null && tradeInfo.getGtcFlag().equals("Y")) {
                orderText += "\nGTC長效單截止日：" + tradeInfo.getGtcDate();
            }
        }
        return orderText;
    }

}
