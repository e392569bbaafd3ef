/*
 * A four-column order summary strip with a clickable center block, showing buy figures on the left
 * and sell figures on the right for the item the helper holds. showStockInfo takes each order or
 * deal report and updates the pending and dealt volume fields in step with the ReportStore from
 * helper.getOrderRuleChecker. On deals it recomputes weighted average prices, and on every call it
 * reads the item's total buy and sell volumes. setSingleTapCount picks one of three display modes
 * (0, 1, 2) and redraws labels and values from those fields, while reset redraws the values alone
 * in the current mode. setPresenter must supply the helper before showStockInfo or
 * setSingleTapCount, both of which read it unconditionally.
 */
package app.seldarex.finance;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.securities.tpparser.seldarex.ActiveReport;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.trade.seldarex.helper.SeldaRexHelper;
import com.drateto.trade.seldarex.model.Price;
import com.drateto.trade.seldarex.model.SeldaRexView;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.SeldaRexMarket;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.widget.DratetoTextView;

import app.settings.LayoutIds;
import com.drateto.function.ViewIds;
import app.stock.util.NumberUtil;
import app.welbeto.ReportStore;
import app.util.DebugLog;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * The fields hold the last known counters and averages, and the render methods only read them, so
 * a counter change reaches the screen only when setSingleTapCount or reset runs next.
 */
public class SeldaRexBottomInfoView extends LinearLayout implements SeldaRexView {
    protected SeldaRexHelper helper;
    /**
     * Display mode set by setSingleTapCount: 0 shows dealt volumes under fixed labels, 1 shows
     * pending and dealt, and 2 adds average prices in the inner columns. Any other value leaves
     * every text as it was.
     */
    protected int currentMode;
    /**
     * Pending volumes can drop below zero after cancels or deals. Renderers clamp them to 0 for
     * display only, and the field keeps the raw value.
     */
    protected int pendingBuyVolume;
    protected int pendingSellVolume;
    /**
     * Dealt volumes, either reread from reportStore.getSize or incremented by each deal report.
     */
    protected int dealtBuyVolume;
    protected int dealtSellVolume;
    /**
     * Totals parsed from the item's buyVolumeTotal and sellVolumeTotal; modes 0 and 1 show them in
     * the inner columns.
     */
    protected int totalBuyVolume;
    protected int totalSellVolume;
    /**
     * Averages set by refreshAvgPrices and zeroed by dismiss; 0 means no average and renders as
     * "--".
     */
    protected double buyAvgPrice;
    protected double sellAvgPrice;
    /**
     * Digit count passed to NumberUtil.truncateScale in formatPrice and formatVolume, and to
     * setRoundingAndScale; it defaults to 2.
     */
    private int averagePriceMaxFractionDigits = 2;

    /**
     * Inner-column views are looked up once in initLayout because their STKItem, key, scale and
     * color change on every redraw.
     */
    protected DratetoTextView buyAvgPriceView;
    protected DratetoTextView sellAvgPriceView;

    OnCenterClickListener onCenterClickListener;

    @Override
    public void setPricePositionMode(SeldaRexHelper.PricePositionMode mode) {
        // not used in bottom orderinfo view
    }

    /**
     * Redraws the four value columns in the current mode without touching the labels that
     * setSingleTapCount set. The average updaters reach the helper only in mode 2.
     */
    @Override
    public void reset() {
        updateBuyInfo(currentMode);
        updateBuyAvgPrice(currentMode);
        updateSellAvgPrice(currentMode);
        updateSellInfo(currentMode);
    }

    @Override
    public void setSingleTapCount(int s) {
        currentMode = s;
        ReportStore reportStore = helper.getOrderRuleChecker();
        // In mode 2 the averages are reloaded from the store before drawing, so the inner columns
        // show the store's values rather than whatever the fields last held.
        if (s == 2 && reportStore != null) {
            refreshAvgPrices(reportStore, helper.getCurrentItem());
        }

        TextView buyInfoLabel = (TextView) findViewById(ViewIds.seldarex_stock_orderinfo_column1_view1);
        TextView buyInfoValue = (TextView) findViewById(ViewIds.seldarex_stock_orderinfo_column1_view2);

        // Mode 0 sets a fixed label, then shrinks its text size after layout so it fits the column
        // width.
        if (s == 0) {
            buyInfoLabel.setText("買入成交");
            shrinkTextToFit(buyInfoLabel);
            buyInfoValue.setText(formatNumber(dealtBuyVolume));
        } else if (s == 1 || s == 2) {
            // Clamped to zero for display only; for example, a field holding -200 shows as 0 and
            // keeps -200.
            int pendingBuyDisplay = pendingBuyVolume < 0 ? 0 : pendingBuyVolume;
            buyInfoLabel.setText("委　" + formatNumber(pendingBuyDisplay));
            buyInfoValue.setText("成　" + formatNumber(dealtBuyVolume));
        }

        TextView buyAvgPriceLabel = (TextView) findViewById(ViewIds.seldarex_stock_orderinfo_column2_view1);
        // Each pass resets the view to white with the current item. Red or green is applied only
        // in mode 2 with a positive average.
        buyAvgPriceView.setSTKItem(helper.currentItem);
        buyAvgPriceView.setTextColor(Color.WHITE);

        // Modes 0 and 1 hide the label and show the total buy volume, so 1500 shows as "1500" and
        // 0 shows as "--".
        if (s == 0 || s == 1) {
            buyAvgPriceLabel.setVisibility(View.GONE);
            buyAvgPriceView.setStkItemKey("TEXT");
            buyAvgPriceView.setText(formatNumber(totalBuyVolume));
        } else if (s == 2) {
            buyAvgPriceLabel.setVisibility(View.VISIBLE);
            buyAvgPriceLabel.setText("買入均價");
            buyAvgPriceView.setStkItemKey("SIMPLE_PRICE_TEXT");
            STKItem currentItem = helper.getCurrentItem();
            // Overseas items with a valid cBuy show the raw double, or "--" for zero. All others go
            // through formatPrice, which truncates and turns 0 into "--".
            if (currentItem != null && (STKItem.isOverseasItem(currentItem)) && TradeUtility.isValid(currentItem.cBuy)) {
                buyAvgPriceView.setText(buyAvgPrice == 0 ? "--" : String.valueOf(buyAvgPrice));
            } else {
                buyAvgPriceView.setText(formatPrice(buyAvgPrice));
            }
            // Red only for a positive average; a zero average keeps the white set above.
            if (buyAvgPrice > 0) {
                buyAvgPriceView.setTextColor(Color.RED);
            }
        }
        buyAvgPriceView.invalidate();

        // The sell inner column mirrors the buy one with the sell fields and uses green for a
        // positive average.
        TextView sellAvgPriceLabel = (TextView) findViewById(ViewIds.seldarex_stock_orderinfo_column4_view1);
        sellAvgPriceView.setSTKItem(helper.currentItem);
        sellAvgPriceView.setTextColor(Color.WHITE);

        if (s == 0 || s == 1) {
            sellAvgPriceLabel.setVisibility(View.GONE);
            sellAvgPriceView.setStkItemKey("TEXT");
            sellAvgPriceView.setText(formatNumber(totalSellVolume));
        } else if (s == 2) {
            sellAvgPriceLabel.setVisibility(View.VISIBLE);
            sellAvgPriceLabel.setText("賣出均價");
            STKItem currentItem = helper.getCurrentItem();
            if (currentItem != null && (STKItem.isOverseasItem(currentItem)) && TradeUtility.isValid(currentItem.cBuy)) {
                sellAvgPriceView.setText(sellAvgPrice == 0 ? "--" : String.valueOf(sellAvgPrice));
            } else {
                sellAvgPriceView.setText(formatPrice(sellAvgPrice));
            }

            sellAvgPriceView.setStkItemKey("SIMPLE_PRICE_TEXT");
            if (sellAvgPrice > 0) {
                sellAvgPriceView.setTextColor(Color.GREEN);
            }
        }
        sellAvgPriceView.invalidate();

        TextView sellInfoLabel = (TextView) findViewById(ViewIds.seldarex_stock_orderinfo_column5_view1);
        TextView sellInfoValue = (TextView) findViewById(ViewIds.seldarex_stock_orderinfo_column5_view2);
        if (s == 0) {
            sellInfoLabel.setText("賣出成交");
            shrinkTextToFit(sellInfoLabel);
            sellInfoValue.setText(formatNumber(dealtSellVolume));
        } else if (s == 1 || s == 2) {
            int pendingSellDisplay = pendingSellVolume < 0 ? 0 : pendingSellVolume;
            sellInfoLabel.setText("委　" + formatNumber(pendingSellDisplay));
            sellInfoValue.setText("成　" + formatNumber(dealtSellVolume));
        }
    }

    /**
     * Zeroes every counter and both averages, but it neither redraws nor touches the store, so the
     * views keep their old text until the next render call.
     */
    @Override
    public void dismiss() {
        pendingBuyVolume = pendingSellVolume = dealtBuyVolume = dealtSellVolume = totalBuyVolume = totalSellVolume = 0;
        buyAvgPrice = sellAvgPrice = 0;
    }

    @Override
    public synchronized void showStockInfo(STKItem item, ActiveReport report) {
        DebugLog.log("===== UPDATE BOTTOM INFO =====");
        ReportStore reportStore = helper.getOrderRuleChecker();
        if (!helper.isPriceListEmpty() && reportStore != null) {
            // With no report, all four counters are reloaded from the store, which brings the
            // fields back in line with it.
            if (report == null) {
                DebugLog.log("【BottomInfo Update data By 3085】");
                pendingBuyVolume = reportStore.getInt("B");
                dealtBuyVolume = reportStore.getSize("B");
                pendingSellVolume = reportStore.getInt("S");
                dealtSellVolume = reportStore.getSize("S");
            } else {
                DebugLog.log("【BottomInfo Update data】 == " + report);
                DebugLog.log("【Before】" + "bid= " + pendingBuyVolume + ", ask=" + pendingSellVolume + ", bidSuccessVol=" + dealtBuyVolume + ", askSuccessVol=" + dealtSellVolume);

                // ORDER reports change pending volume: a new order adds its volume, and a delete
                // or a volume-only change subtracts the cancel volume. Any other order report
                // leaves pending as it is. The store receives the same signed delta as the field.
                if (report.activeType.equals("ORDER")) {
                    int orderVolume = report.getOrderVolume();

                    if (report.isNewOrder()) {
                        // add order volume
                        if (report.bsMode.equals("B")) {
                            pendingBuyVolume += orderVolume;
                            reportStore.putInt("B", orderVolume);
                        } else {
                            pendingSellVolume += orderVolume;
                            reportStore.putInt("S", orderVolume);
                        }

                    } else if (report.isDelete()) {
                        // delete order volume
                        applyCancel(reportStore, report);
                    } else if (!report.isAlterPrice() && report.isAlterVolume()) {
                        // reduce pending volume by the cancelled amount
                        int cancelVolume = report.getCancelVolume();

                        if (report.bsMode.equals("B")) {
                            pendingBuyVolume -= cancelVolume;
                            reportStore.putInt("B", -1 * cancelVolume);
                        } else {
                            pendingSellVolume -= cancelVolume;
                            reportStore.putInt("S", -1 * cancelVolume);
                        }
                    }

                    // After any ORDER report, whichever branch ran, the dealt volumes are taken
                    // from the store.
                    dealtBuyVolume = reportStore.getSize("B");
                    dealtSellVolume = reportStore.getSize("S");
                } else if (report.activeType.equals("DEAL")) {
                    if (report.isDelete()) {
                        // delete order volume
                        applyCancel(reportStore, report);
                    } else {
                        // Empty, range or market prices skip the average update, and only the
                        // volumes below change.
                        if (!TextUtils.isEmpty(report.getPrice()) && !Price.isRangeOrMarket(report.getPrice())) {
                            // calcAvgPrice runs before setCount records this deal, so it reads the
                            // store's size as it stood before this report.
                            double avg = calcAvgPrice(reportStore, report);

                            DebugLog.log("{成交均價 == " + avg + "}");

                            // Overseas reports store the raw average, and others go through
                            // formatPrice. A zero average formats as "--" and is stored as "0", so
                            // the stored value still parses in calcAvgPrice and refreshAvgPrices.
                            String newPrice = report.isOverSeas() ? String.valueOf(avg) : formatPrice(avg);
                            if (newPrice.equals("--")) {
                                newPrice = "0";
                            }
                            reportStore.putString(report.bsMode, newPrice);
                        }

                        // A deal raises the dealt field, passes the negated volume to the store's
                        // pending entry and the volume to setCount. The pending fields are then
                        // reread from the store, so they follow the store rather than local
                        // arithmetic.
                        int dealVolume = report.getDealVolume();
                        if (report.bsMode.equals("B")) {

                            dealtBuyVolume += dealVolume;
                            reportStore.putInt("B", -1 * dealVolume);
                            reportStore.setCount("B", dealVolume);
                        } else {
                            dealtSellVolume += dealVolume;
                            reportStore.putInt("S", -1 * dealVolume);
                            reportStore.setCount("S", dealVolume);
                        }

                        pendingBuyVolume = reportStore.getInt("B");
                        pendingSellVolume = reportStore.getInt("S");
                    }
                }
                DebugLog.log("【After】" + "bid= " + pendingBuyVolume + ", ask=" + pendingSellVolume + ", bidSuccessVol=" + dealtBuyVolume + ", askSuccessVol=" + dealtSellVolume);
            }

            // Averages are reloaded here only in mode 2, the one mode that displays them.
            if (currentMode == 2) {
                refreshAvgPrices(reportStore, item);
            }
        }
        // Empty or "--" totals become "0" before parsing, so an item without totals yields 0.
        String buyVolumeTotal = (TextUtils.isEmpty(item.buyVolumeTotal) || item.buyVolumeTotal.equals("--")) ? "0" : item.buyVolumeTotal;
        String sellVolumeTotal = (TextUtils.isEmpty(item.sellVolumeTotal) || item.sellVolumeTotal.equals("--")) ? "0" : item.sellVolumeTotal;

        totalBuyVolume = Integer.parseInt(buyVolumeTotal);
        totalSellVolume = Integer.parseInt(sellVolumeTotal);

        // Both average views get the new item, even though their text is not redrawn here.
        buyAvgPriceView.setSTKItem(item);
        sellAvgPriceView.setSTKItem(item);
    }

    /**
     * Subtracts the report's cancel volume from the matching pending field and passes the negated
     * amount to the store. Both ORDER deletes and DEAL deletes use it.
     */
    private void applyCancel(ReportStore reportStore, ActiveReport report) {
        int orderVolume = report.getOrderVolume();
        int cancelVolume = report.getCancelVolume();

        if (report.bsMode.equals("B")) {
            pendingBuyVolume -= cancelVolume;
            reportStore.putInt("B", -1 * cancelVolume);
        } else {
            pendingSellVolume -= cancelVolume;
            reportStore.putInt("S", -1 * cancelVolume);
        }
    }

    /**
     * Volume-weighted average of the stored average and this deal: (avg × stored size + price ×
     * deal volume) / (stored size + deal volume). For example, 10.5 over 1000 plus a deal of 500
     * at 11 gives (10500 + 5500) / 1500 = 10.666…. The result is 0 when the total volume or the
     * weighted sum is zero, so there is no division by zero.
     */
    private double calcAvgPrice(ReportStore reportStore, ActiveReport report) {
        String avgPriceStr = report.bsMode.equals("B") ? reportStore.getString("B") : reportStore.getString("S");

        float targetAvgPrice = TextUtils.isEmpty(avgPriceStr) ? 0 : Float.parseFloat(avgPriceStr);
        int targetVolume = reportStore.getSize(report.bsMode);
        float currentPrice = TextUtils.isEmpty(report.getPrice()) ? 0 : Float.parseFloat(report.getPrice());
        int currentVolume = report.getDealVolume();

        int volumeSum = targetVolume + currentVolume;

        // Floats go through Float.toString, so BigDecimal gets the short decimal form, such as
        // 10.1 for 10.1f, instead of the float's longer binary expansion.
        BigDecimal b1 = new BigDecimal(Float.toString(targetAvgPrice));
        BigDecimal b2 = new BigDecimal(targetVolume);
        BigDecimal b3 = new BigDecimal(Float.toString(currentPrice));
        BigDecimal b4 = new BigDecimal(currentVolume);

        // The products and their sum are exact in BigDecimal; only the sum is turned into a
        // double, and the division is done in double.
        double result = b1.multiply(b2).add(b3.multiply(b4)).doubleValue();
        double avg = 0;

        DebugLog.log("[(" + b1 + " * " + b2 + ") + (" + b3 + " * " + b4 + ")] / " + volumeSum);

        if (volumeSum != 0 && result != 0) {
            avg = result / volumeSum;
            DebugLog.log("calculationAvgPrice == 重新計算(" + report.bsMode + ")均價 = " + avg);
        }

        return avg;
    }

    /**
     * Posted to the view's queue so it runs after layout, when getWidth is known. A width of 0 or
     * less leaves the text size unchanged.
     */
    private void shrinkTextToFit(final TextView textView) {
        textView.post(new Runnable() {
            @Override
            public void run() {

                Paint paint = textView.getPaint();
                String text = textView.getText().toString();
                int textWidth = textView.getWidth();

                if (textWidth <= 0) {
                    return;
                }

                // available width without padding
                int targetWidth = textWidth - textView.getPaddingStart() - textView.getPaddingEnd();
                float textSize = textView.getTextSize();
                paint.setTextSize(textSize);

                // Lowers the size one pixel per pass. getPaint returns the view's own paint, which
                // setTextSize updates, so measureText sees each new size.
                while (paint.measureText(text) > targetWidth) {
                    textSize--;
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                }
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }
        });
    }

    /**
     * Inflates the layout into this view and sizes the columns from the full display width as
     * getRealMetrics reports it, system bars included.
     */
    private void initLayout() {

        View.inflate(getContext(), LayoutIds.seldarex_stock_orderinfo, this);

        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getRealMetrics(dm);
        int totalWidth = dm.widthPixels;
        // The four side columns take 20% each and the center gets the rest. For example, 1080 px
        // gives 216 px per side and 1080 − 864 = 216 px for the center.
        int sideWidth = (int) (totalWidth * 0.2);

        View infoItemcolumn1 = findViewById(ViewIds.seldarex_stock_orderinfo_column_left1);
        infoItemcolumn1.getLayoutParams().width = sideWidth;

        View infoItemcolumn2 = findViewById(ViewIds.seldarex_stock_orderinfo_column_left2);
        infoItemcolumn2.getLayoutParams().width = sideWidth;

        View infoItemcolumn4 = findViewById(ViewIds.seldarex_stock_orderinfo_column_right2);
        infoItemcolumn4.getLayoutParams().width = sideWidth;

        View infoItemcolumn5 = findViewById(ViewIds.seldarex_stock_orderinfo_column_right1);
        infoItemcolumn5.getLayoutParams().width = sideWidth;

        View infoItemcolumn3 = findViewById(ViewIds.seldarex_main_position_center);
        infoItemcolumn3.getLayoutParams().width = totalWidth - (sideWidth + sideWidth) - (sideWidth + sideWidth);

        // All labels use this pixel size through COMPLEX_UNIT_PX, and the row height below is
        // derived from it, so the rows line up across columns.
        float textSizeInPixel = DisplayUtil.toPixelTextSize(getContext(), 14);

        // row height: text size plus 20px
        final float heightInPixel = textSizeInPixel + 20;

        TextView infoItemcolumn1view1 = (TextView) findViewById(ViewIds.seldarex_stock_orderinfo_column1_view1);
        TextView infoItemcolumn1view2 = (TextView) findViewById(ViewIds.seldarex_stock_orderinfo_column1_view2);

        TextView infoItemcolumn2view1 = (TextView) findViewById(ViewIds.seldarex_stock_orderinfo_column2_view1);

        buyAvgPriceView = (DratetoTextView) findViewById(ViewIds.seldarex_stock_orderinfo_column2_view2);
        TextView infoItemcolumn4view1 = (TextView) findViewById(ViewIds.seldarex_stock_orderinfo_column4_view1);

        sellAvgPriceView = (DratetoTextView) findViewById(ViewIds.seldarex_stock_orderinfo_column4_view2);

        TextView infoItemcolumn5view1 = (TextView) findViewById(ViewIds.seldarex_stock_orderinfo_column5_view1);
        TextView infoItemcolumn5view2 = (TextView) findViewById(ViewIds.seldarex_stock_orderinfo_column5_view2);

        infoItemcolumn1view1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeInPixel);
        infoItemcolumn1view2.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeInPixel);

        infoItemcolumn2view1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeInPixel);

        infoItemcolumn4view1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeInPixel);
        infoItemcolumn5view1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeInPixel);
        infoItemcolumn5view2.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeInPixel);

        infoItemcolumn1view1.getLayoutParams().height = (int) heightInPixel;
        infoItemcolumn1view2.getLayoutParams().height = (int) heightInPixel;

        infoItemcolumn2view1.getLayoutParams().height = (int) heightInPixel;
        buyAvgPriceView.getLayoutParams().height = (int) heightInPixel;
        buyAvgPriceView.getLayoutParams().width = sideWidth;

        infoItemcolumn4view1.getLayoutParams().height = (int) heightInPixel;
        sellAvgPriceView.getLayoutParams().height = (int) heightInPixel;
        sellAvgPriceView.getLayoutParams().width = sideWidth;

        infoItemcolumn5view1.getLayoutParams().height = (int) heightInPixel;
        infoItemcolumn5view2.getLayoutParams().height = (int) heightInPixel;

        // center block spans two rows
        infoItemcolumn3.getLayoutParams().height = (int) (heightInPixel * 2);

        // The price views start with the price key; setSingleTapCount switches them to TEXT in
        // modes 0 and 1 and back in mode 2.
        buyAvgPriceView.setStkItemKey("SIMPLE_PRICE_TEXT");
        buyAvgPriceView.setTextSize(textSizeInPixel);
        buyAvgPriceView.setGravity(Gravity.CENTER);

        sellAvgPriceView.setStkItemKey("SIMPLE_PRICE_TEXT");
        sellAvgPriceView.setTextSize(textSizeInPixel);
        sellAvgPriceView.setGravity(Gravity.CENTER);
    }

    /**
     * Only a Context constructor exists, so the view is created in code rather than inflated from
     * XML attributes.
     */
    public SeldaRexBottomInfoView(Context context) {
        super(context);
        initLayout();
    }

    /**
     * Value-only redraw of the buy column used by reset. Mode 0 updates the dealt number but not
     * the label, and modes 1 and 2 draw both lines through setScaledText with a half-width space
     * after the prefix.
     */
    private void updateBuyInfo(int singleTapCount) {
        TextView infoItemcolumn1view1 = (TextView) findViewById(ViewIds.seldarex_stock_orderinfo_column1_view1);
        TextView infoItemcolumn1view2 = (TextView) findViewById(ViewIds.seldarex_stock_orderinfo_column1_view2);

        if (singleTapCount == 0) {
            infoItemcolumn1view2.setText(formatNumber(dealtBuyVolume));
        } else if (singleTapCount == 1 || singleTapCount == 2) {
            int pendingBuyDisplay = pendingBuyVolume < 0 ? 0 : pendingBuyVolume;
            setScaledText("委 " + formatNumber(pendingBuyDisplay), infoItemcolumn1view1);
            setScaledText("成 " + formatNumber(dealtBuyVolume), infoItemcolumn1view2);
        }
        infoItemcolumn1view1.requestLayout();
        infoItemcolumn1view2.requestLayout();
    }

    /**
     * Sell counterpart of updateBuyInfo, except that its mode 0 dealt number goes through
     * formatVolume.
     */
    private void updateSellInfo(int singleTapCount) {
        TextView infoItemcolumn5view1 = (TextView) findViewById(ViewIds.seldarex_stock_orderinfo_column5_view1);
        TextView infoItemcolumn5view2 = (TextView) findViewById(ViewIds.seldarex_stock_orderinfo_column5_view2);

        if (singleTapCount == 0) {
            infoItemcolumn5view2.setText(formatVolume(dealtSellVolume));
        } else if (singleTapCount == 1 || singleTapCount == 2) {
            int pendingSellDisplay = pendingSellVolume < 0 ? 0 : pendingSellVolume;
            setScaledText("委 " + formatNumber(pendingSellDisplay), infoItemcolumn5view1);
            setScaledText("成 " + formatNumber(dealtSellVolume), infoItemcolumn5view2);
        }
        infoItemcolumn5view1.requestLayout();
        infoItemcolumn5view2.requestLayout();
    }

    /**
     * The scale depends on the whole string length, prefix and space included. A one-character
     * prefix, a space and five digits make 7 characters and get 0.9; 8 gets 0.8, down to 0.6 at
     * 10, and shorter or longer strings stay at 1. The first character is never scaled.
     */
    protected void setScaledText(String text, TextView target) {
        // shrink everything after the first character according to the text length
        SpannableStringBuilder span = new SpannableStringBuilder(text);
        switch (text.length()) {
            case 7:
                span.setSpan(new RelativeSizeSpan(0.9f), 1, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            case 8:
                span.setSpan(new RelativeSizeSpan(0.8f), 1, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            case 9:
                span.setSpan(new RelativeSizeSpan(0.7f), 1, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            case 10:
                span.setSpan(new RelativeSizeSpan(0.6f), 1, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            default:
                span.setSpan(new RelativeSizeSpan(1f), 1, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
        }
        target.setText(span);
    }

    /**
     * Zero returns "--" at once. Otherwise the decimal string is cut by NumberUtil.truncateScale
     * to averagePriceMaxFractionDigits and tested again, so a cut result equal to zero also shows
     * as "--".
     */
    protected String formatPrice(double price) {
        String priceStr = formatNumber(price);
        if (priceStr.equals("--")) return priceStr;
        priceStr = NumberUtil.truncateScale(priceStr, averagePriceMaxFractionDigits);
        return formatNumber(priceStr);
    }

    /**
     * Same path as formatPrice for an int; zero gives "--".
     */
    protected String formatVolume(int volume) {
        String value = formatNumber(volume);
        if (value.equals("--")) {
            return value;
        }
        String s = NumberUtil.truncateScale(value, averagePriceMaxFractionDigits);
        return formatNumber(s);
    }

    /**
     * Converts to BigDecimal only to test for zero. Zero gives "--", and anything else returns its
     * String.valueOf form unchanged, so 1500 gives "1500" and the String "12.50" stays "12.50".
     */
    protected String formatNumber(Object number) {
        BigDecimal newBD = null;

        if (number instanceof Float) {
            String s = Float.toString(((Float) number).floatValue());
            newBD = new BigDecimal(s);
        } else if (number instanceof Integer) {
            newBD = new BigDecimal(((Integer) number).intValue());
        } else if (number instanceof Long) {
            newBD = new BigDecimal(((Long) number).longValue());
        } else if (number instanceof Double) {
            String s = Double.toString(((Double) number).doubleValue());
            newBD = new BigDecimal(s);
        } else if (number instanceof String) {
            String value = number == null ? "0" : number.toString();
            newBD = new BigDecimal(value);
        }

        return (newBD.doubleValue() == 0.0f) ? "--" : String.valueOf(number);
    }

    /**
     * Value-only redraw of the buy inner column for reset; unlike setSingleTapCount, it leaves the
     * label and the STKItem key as they are.
     */
    protected void updateBuyAvgPrice(int singleTapCount) {
        TextView infoItemcolumn2view1 = (TextView) findViewById(ViewIds.seldarex_stock_orderinfo_column2_view1);

        DratetoTextView infoItemcolumn2view2 = (DratetoTextView) findViewById(ViewIds.seldarex_stock_orderinfo_column2_view2);

        infoItemcolumn2view2.setTextColor(Color.WHITE);
        if (singleTapCount == 0 || singleTapCount == 1) {
            infoItemcolumn2view2.setText(formatNumber(totalBuyVolume));
        } else if (singleTapCount == 2) {
            STKItem currentItem = helper.getCurrentItem();

            if (currentItem != null && (STKItem.isOverseasItem(currentItem)) && TradeUtility.isValid(currentItem.cBuy)) {
                infoItemcolumn2view2.setText(buyAvgPrice == 0 ? "--" : String.valueOf(buyAvgPrice));
            } else {
                infoItemcolumn2view2.setText(formatPrice(buyAvgPrice));
            }
            if (buyAvgPrice > 0) {
                infoItemcolumn2view2.setTextColor(Color.RED);
            }
        }

        infoItemcolumn2view1.requestLayout();
        infoItemcolumn2view2.requestLayout();
        infoItemcolumn2view2.invalidate();
    }

    /**
     * Sell counterpart of updateBuyAvgPrice, with green for a positive average.
     */
    protected void updateSellAvgPrice(int singleTapCount) {
        TextView infoItemcolumn4view1 = (TextView) findViewById(ViewIds.seldarex_stock_orderinfo_column4_view1);
        DratetoTextView infoItemcolumn4view2 = (DratetoTextView) findViewById(ViewIds.seldarex_stock_orderinfo_column4_view2);

        infoItemcolumn4view2.setTextColor(Color.WHITE);

        if (singleTapCount == 0 || singleTapCount == 1) {
            infoItemcolumn4view2.setText(formatNumber(totalSellVolume));
        } else if (singleTapCount == 2) {
            STKItem currentItem = helper.getCurrentItem();

            if (currentItem != null && (STKItem.isOverseasItem(currentItem)) && TradeUtility.isValid(currentItem.cBuy)) {
                infoItemcolumn4view2.setText(sellAvgPrice == 0 ? "--" : String.valueOf(sellAvgPrice));
            } else {
                infoItemcolumn4view2.setText(formatPrice(sellAvgPrice));
            }
            if (sellAvgPrice > 0) {
                infoItemcolumn4view2.setTextColor(Color.GREEN);
            }
        }

        infoItemcolumn4view1.requestLayout();
        infoItemcolumn4view2.requestLayout();
        infoItemcolumn4view2.invalidate();
    }

    /**
     * Reads the stored average strings and replaces anything that is not a plain signed decimal,
     * such as "--", "1,234" or "1e3", with "0", so the parses below cannot fail.
     */
    protected void refreshAvgPrices(ReportStore orderRuleCheckerNew, STKItem currentItem) {
        String B = orderRuleCheckerNew.getString("B");
        String S = orderRuleCheckerNew.getString("S");

        if (TextUtils.isEmpty(B) || B.equals("--") || !B.matches("^(\\-|\\+)?\\d+(\\.\\d+)?$")) {
            B = "0";
        }

        if (TextUtils.isEmpty(S) || S.equals("--") || !S.matches("^(\\-|\\+)?\\d+(\\.\\d+)?$")) {//S 可能夾帶 "--"
            S = "0";
        }

        // overseas futures keep the raw average; other markets use the formatted value
        boolean isBuyOrSellIsFutures = helper.getMarket() == SeldaRexMarket.OVERSEAS_FUTURES;
        double buyAvg = Double.parseDouble(B);
        double sellAvg = Double.parseDouble(S);
        // Zero maps to "0" instead of formatPrice's "--", which new BigDecimal would reject.
        String buyAvgLocaleString = buyAvg == 0 ? "0" : formatPrice(buyAvg);
        String sellAvgLocaleString = sellAvg == 0 ? "0" : formatPrice(sellAvg);

        buyAvgPrice = isBuyOrSellIsFutures ? new BigDecimal(B).doubleValue() : new BigDecimal(buyAvgLocaleString).doubleValue();
        sellAvgPrice = isBuyOrSellIsFutures ? new BigDecimal(S).doubleValue() : new BigDecimal(sellAvgLocaleString).doubleValue();

        // For overseas items with a valid cBuy, both views are set to round down at the configured
        // digit count.
        if (currentItem != null && (STKItem.isOverseasItem(currentItem)) && TradeUtility.isValid(currentItem.cBuy)) {
            buyAvgPriceView.setRoundingAndScale(RoundingMode.DOWN, averagePriceMaxFractionDigits);
            sellAvgPriceView.setRoundingAndScale(RoundingMode.DOWN, averagePriceMaxFractionDigits);
        }
    }

    public int getAveragePriceMaxFractionDigits() {
        return averagePriceMaxFractionDigits;
    }

    /**
     * Takes effect on the next format or refreshAvgPrices call; text already shown is not redrawn.
     */
    public void setAveragePriceMaxFractionDigits(int averagePriceMaxFractionDigits) {
        this.averagePriceMaxFractionDigits = averagePriceMaxFractionDigits;
    }

    /**
     * Each call installs a fresh click handler on the center block. The handler reads the field at
     * click time, so passing null turns the callback off without removing the handler.
     */
    @Override
    public void setOnCenterClickListener(OnCenterClickListener listener) {
        this.onCenterClickListener = listener;
        findViewById(ViewIds.seldarex_main_position_center).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onCenterClickListener != null) {
                    onCenterClickListener.onCenterClick();
                }
            }
        });
    }

    public OnCenterClickListener getOnCenterClickListener() {
        return onCenterClickListener;
    }

    /**
     * The helper supplies the current item, the market, the price-list state and the ReportStore
     * used by every counter update.
     */
    @Override
    public void setPresenter(SeldaRexHelper presenter) {
        helper = presenter;
    }
}
