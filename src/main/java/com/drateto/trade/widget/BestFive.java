/*
 * Renders a five-level order book as a LinearLayout: five buy rows and five sell rows, each with a
 * marker cell (H/L), a volume cell and a price cell, plus a title strip and an inside/outside
 * volume bar. onFinishInflate calls inflateLayout, which adds the inner layout and stores the two
 * hint views, so that must happen before onItemSelected or onClose touch any cell. onItemSelected
 * fills the title through settingTitleData, then each book row, summing the shown volumes into two
 * totals, and then both bars. onClose puts every cell back to placeholders, and the listeners
 * given to the OrderPanelListener setters are attached to the price cells on each update.
 */
package com.drateto.trade.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.DisplayUtil;
import app.stock.util.NumberUtil;
import com.drateto.variable.utility.PriceFormatUtils;
import app.dialog.PriceTextRenderer;
import app.settings.LayoutIds;
import com.drateto.function.ViewIds;

public class BestFive extends LinearLayout implements OrderPanelListener {
    /**
     * View ids indexed as [level][column] for five levels. Columns 0 to 2 are the buy marker,
     * volume and price cells, and columns 3 to 5 are the sell price, volume and marker cells,
     * mirrored around the centre.
     */
    private static final int[][] rowViewIds = {
            {ViewIds.TV_URow1_0, ViewIds.TV_URow1_1, ViewIds.TV_URow1_2,
                    ViewIds.TV_URow1_3, ViewIds.TV_URow1_4, ViewIds.TV_URow1_5},
            {ViewIds.TV_URow2_0, ViewIds.TV_URow2_1, ViewIds.TV_URow2_2,
                    ViewIds.TV_URow2_3, ViewIds.TV_URow2_4, ViewIds.TV_URow2_5},
            {ViewIds.TV_URow3_0, ViewIds.TV_URow3_1, ViewIds.TV_URow3_2,
                    ViewIds.TV_URow3_3, ViewIds.TV_URow3_4, ViewIds.TV_URow3_5},
            {ViewIds.TV_URow4_0, ViewIds.TV_URow4_1, ViewIds.TV_URow4_2,
                    ViewIds.TV_URow4_3, ViewIds.TV_URow4_4, ViewIds.TV_URow4_5},
            {ViewIds.TV_URow5_0, ViewIds.TV_URow5_1, ViewIds.TV_URow5_2,
                    ViewIds.TV_URow5_3, ViewIds.TV_URow5_4, ViewIds.TV_URow5_5}};
    // Best5
    View.OnClickListener orderBuyListener = null;
    /**
     * Each listener is null until its setter runs, and it reaches the price cells only on the next
     * onItemSelected, which attaches it to every row of its side.
     */
    View.OnClickListener orderSellListener = null;
    /**
     * Assigned in onItemSelected just before updateInOutBar reads it, so updateInOutBar called on
     * its own before any update would dereference null.
     */
    protected View inOutBarView;
    //save the item name shown in the title
    protected String itemName = "";
    /**
     * Static, so the mode written by onItemSelected on any instance is seen by all of them. Only
     * modeOption (2) changes behaviour in this class.
     */
    public static int displayMode = 0;
    public static int modeNormal = 0;
    public static int modeSecond = 1;
    public static int modeOption = 2;
    public static int modeThird = 3;
    public static int modeFourth = 4;

    /**
     * Looked up in inflateLayout; setHintVisible dereferences both without a null check.
     */
    private TextView buyHintView;
    private TextView sellHintView;

    public BestFive(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Shrinks the text so it fits within 4/7 of the screen width.
    private void fitTextToView(TextView textView) {
        String text = textView.getText().toString();
        // The cast applies to the screen width before the arithmetic, so a width of 1080 gives
        // 1080 * 4 / 7 = 617 with integer division.
        int viewWidth = (int) DisplayUtil.getScreenWidth(getContext()) * 4 / 7;
        DisplayUtil.fitTextSize(textView, text, viewWidth, DisplayUtil.dpToPx(getContext(), 24));
    }

    @Override
    public void onClose() {
        TextView row1;
        TextView row2;
        TextView row3;
        TextView row4;
        TextView row5;
        TextView row6;
        for (int i = 0; i < 5; i++) {
            row1 = (TextView) super.findViewById(rowViewIds[i][0]);
            row2 = (TextView) super.findViewById(rowViewIds[i][1]);
            row3 = (TextView) super.findViewById(rowViewIds[i][2]);
            row1.setTextColor(Color.WHITE);
            row1.setText("");
            row2.setTextColor(Color.YELLOW);
            row2.setText("--");
            row3.setTextColor(Color.WHITE);
            row3.setText("--");
            row3.setBackgroundColor(android.R.color.background_dark);
            setBackgroundDrawable(row3);
        }
        for (int j = 0; j < 5; j++) {
            row4 = (TextView) super.findViewById(rowViewIds[j][3]);
            row5 = (TextView) super.findViewById(rowViewIds[j][4]);
            row6 = (TextView) super.findViewById(rowViewIds[j][5]);
            row5.setTextColor(Color.YELLOW);
            row5.setText("--");
            row4.setTextColor(Color.WHITE);
            row4.setText("--");
            row4.setBackgroundColor(android.R.color.background_dark);
            setBackgroundDrawable(row4);
            row6.setTextColor(Color.WHITE);
            row6.setText("");
        }
        // InRed and InGreen are optional in the layout, but the title views below are not
        // null-checked, so the layout must contain them.
        if (super.findViewById(ViewIds.InRed) != null) {
            super.findViewById(ViewIds.InRed).setVisibility(View.GONE);
        }
        if (super.findViewById(ViewIds.InGreen) != null) {
            super.findViewById(ViewIds.InGreen).setVisibility(View.GONE);
        }
        TextView title_row1;
        title_row1 = (TextView) super.findViewById(ViewIds.TV_best5_iteminfo);
        title_row1.setText("--");
        title_row1 = (TextView) super.findViewById(ViewIds.TV_best5_itemprice);
        title_row1.setText("--(--)");
        title_row1.setTextColor(getContext().getResources().getColor(android.R.color.white));
        title_row1 = (TextView) super.findViewById(ViewIds.TV_best5_vol);
        title_row1.setText("--");
        title_row1.setTextColor(getContext().getResources().getColor(android.R.color.white));
        title_row1 = (TextView) super.findViewById(ViewIds.TV_best5_time);
        title_row1.setText("--:--:--");

        ((TextView) findViewById(ViewIds.TV_SRow_1)).setText("--");
        ((TextView) findViewById(ViewIds.TV_SRow_2)).setText("--");

        // TV_IN and TV_OUT are likewise optional here, although updateInOutBar looks them up
        // without a check.
        if (findViewById(ViewIds.TV_IN) != null) {
            TextView tvIn = (TextView) findViewById(ViewIds.TV_IN);
            tvIn.setText("");
        }

        if (findViewById(ViewIds.TV_OUT) != null) {
            TextView tvOut = (TextView) findViewById(ViewIds.TV_OUT);
            tvOut.setText("");
        }
    }

    @Override
    public void onItemSelected(STKItem dataPack, int flag, int displayMode) {
        if (dataPack == null)
            return;

        // Writes the shared static mode, not a per-instance value.
        this.displayMode = displayMode;
        TextView row1;
        TextView row2;
        TextView row3;
        TextView row4;
        TextView row5;
        TextView row6;

        String strHigh = dataPack.hi;
        String strLow = dataPack.low;
        String[] buyPrice5 = dataPack.buyPrice5;
        String[] buyVolume5 = dataPack.buyVolume5;
        String[] sellPrice5 = dataPack.sellPrice5;
        String[] sellVolume5 = dataPack.sellVolume5;
        int length = 5;
        int sum = 0;
        // The title is filled first; in option mode settingTitleDataOption then overwrites the
        // name and code text with the stored name alone.
        settingTitleData(dataPack);

        if (this.displayMode == modeOption) {
            settingTitleDataOption(dataPack);
        }

        // Both hints start hidden and are shown again only when a level-0 price equals the last
        // deal price.
        setHintVisible(false, false);

        // The row count follows the price array, so it must hold at most five entries or
        // rowViewIds is indexed past its end. A non-null volume array must be at least as long as
        // the price array. A null price array still gives five placeholder rows.
        length = buyPrice5 == null ? 5 : buyPrice5.length;

        for (int i = 0; i < length; i++) {
            row1 = (TextView) super.findViewById(rowViewIds[i][0]);
            row2 = (TextView) super.findViewById(rowViewIds[i][1]);
            row3 = (TextView) super.findViewById(rowViewIds[i][2]);


            // The literal string "null" counts as missing. A present volume must parse as an int,
            // and the filled branch does not reset the text colour, so the cell keeps whatever
            // colour it had.
            if (buyVolume5 != null
                    && !TextUtils.isEmpty(buyVolume5[i])
                    && !buyVolume5[i].equals("null")) {
                // For buy volumes "12", "30" and "" the sum is 42, and the third cell shows "--".
                sum += Integer.parseInt(buyVolume5[i]);

                String size = PriceTextRenderer.formatValue(getContext(), buyVolume5[i],
                        dataPack.marketType, dataPack.type, dataPack.unit);
                row2.setText(size);
            } else {
                row2.setTextColor(Color.YELLOW);
                row2.setText("--");
            }

            if (buyPrice5 != null
                    && !TextUtils.isEmpty(buyPrice5[i])) {

                // The price colour compares against yClose: red above, yellow equal, green below.
                // The price must parse as a float, and an empty yClose counts as 0.
                float diff = Float.parseFloat(buyPrice5[i]) - Float.parseFloat(
                        TextUtils.isEmpty(dataPack.yClose) ? "0" : dataPack.yClose);

                if (diff > 0)
                    row3.setTextColor(Color.RED);
                else if (diff == 0)
                    row3.setTextColor(Color.YELLOW);
                else
                    row3.setTextColor(Color.GREEN);

                // Plain string comparison, so "10.5" and "10.50" do not match; deal must be
                // non-null whenever a price is present.
                if (dataPack.deal.equals(buyPrice5[i])) {
                    row3.setBackgroundColor(Color.TRANSPARENT);
                    if (i == 0) {
                        setHintVisible(true, false);
                    }
                } else {
                    row3.setBackgroundColor(android.R.color.background_dark);
                    setBackgroundDrawable(row3);
                }

                // High is tested before low, so a price equal to both gets "H". The comparison
                // uses the raw price, not the formatted text.
                if (buyPrice5[i].equals(strHigh)) {
                    row1.setTextColor(Color.RED);
                    row1.setText("H");
                } else if (buyPrice5[i].equals(strLow)) {
                    row1.setTextColor(Color.GREEN);
                    row1.setText("L");
                } else {
                    row1.setTextColor(Color.WHITE);
                    row1.setText("");
                }

                row3.setText(PriceFormatUtils.formatByMarket(dataPack.marketType, buyPrice5[i]));
            } else {
                row3.setTextColor(Color.WHITE);
                row3.setText("--");
                row1.setTextColor(Color.WHITE);
                row1.setText("");
            }
            // Attached even to placeholder rows; a null listener removes any earlier one.
            row3.setOnClickListener(orderBuyListener);

        }

        // The sell side repeats the buy logic with its own total, sellSum.
        length = sellPrice5 == null ? 5 : sellPrice5.length;

        int sellSum = 0;
        for (int i = 0; i < length; i++) {
            row4 = (TextView) super.findViewById(rowViewIds[i][3]);
            row5 = (TextView) super.findViewById(rowViewIds[i][4]);
            row6 = (TextView) super.findViewById(rowViewIds[i][5]);

            // An empty sell volume resets the cell to the "--" placeholder, as on the buy side.
            if (sellVolume5 != null
                    && !TextUtils.isEmpty(sellVolume5[i])
                    && !sellVolume5[i].equals("null")) {
                sellSum += Integer.parseInt(sellVolume5[i]);


                String size = PriceTextRenderer.formatValue(getContext(), sellVolume5[i],
                        dataPack.marketType, dataPack.type, dataPack.unit);
                row5.setText(size);
            } else {
                row5.setTextColor(Color.YELLOW);
                row5.setText("--");
            }

            if (sellPrice5 != null
                    && !TextUtils.isEmpty(sellPrice5[i])) {

                float diff = Float.parseFloat(sellPrice5[i]) - Float.parseFloat(
                        TextUtils.isEmpty(dataPack.yClose) ? "0" : dataPack.yClose);

                if (diff > 0)
                    row4.setTextColor(Color.RED);
                else if (diff == 0)
                    row4.setTextColor(Color.YELLOW);
                else
                    row4.setTextColor(Color.GREEN);

                // A level-0 sell match calls setHintVisible(false, true), which also hides a buy
                // hint turned on by the buy loop, so at most one hint ends up visible.
                if (dataPack.deal.equals(sellPrice5[i])) {

                    row4.setBackgroundColor(Color.TRANSPARENT);
                    if (i == 0) {
                        setHintVisible(false, true);
                    }
                } else {
                    row4.setBackgroundColor(android.R.color.background_dark);
                    setBackgroundDrawable(row4);
                }

                if (sellPrice5[i].equals(strHigh)) {
                    row6.setTextColor(Color.RED);
                    row6.setText("H");
                } else if (sellPrice5[i].equals(strLow)) {
                    row6.setTextColor(Color.GREEN);
                    row6.setText("L");
                } else {
                    row6.setTextColor(Color.WHITE);
                    row6.setText("");
                }

                row4.setText(PriceFormatUtils.formatByMarket(dataPack.marketType, sellPrice5[i]));
            } else {
                row4.setTextColor(Color.WHITE);
                row4.setText("--");
                row6.setTextColor(Color.WHITE);
                row6.setText("");
            }
            row4.setOnClickListener(orderSellListener);
        }
        // Must run before updateInOutBar, which reads this field.
        inOutBarView = super.findViewById(ViewIds.IN_OUT_BAR);
        updateInOutBar(dataPack);

        // buyBestFive is read as a percentage: "63" gives a ratio of 0.63. A null, "null" or empty
        // value becomes 0, and any other value must parse as a float.
        if (findViewById(ViewIds.Five_InRedGreen) != null) {
            String buyBestFive = dataPack.buyBestFive;
            if (buyBestFive == null || buyBestFive.equals("null") || buyBestFive.equals(""))
                buyBestFive = "0";

            InOutBar ob = ((InOutBar) findViewById(ViewIds.view_inoutbar_RG));
            if (ob != null) {
                ob.setColors(0xFFE50000, 0xFF005315);
                ob.setData(Float.parseFloat(buyBestFive) / 100);
            }
        }

        // Totals are shown in parentheses, with 0 as "(0)". Market "06" formats through
        // PriceTextRenderer and every other market through formatVolume. For market "07" and a
        // total of 4500, formatVolume gives "4.5K", so the cell reads "(4.5K)".
        TextView vol_row7;
        vol_row7 = (TextView) findViewById(ViewIds.TV_SRow_1);
        if (vol_row7 != null) {
            vol_row7.setText(sum == 0 ? "(0)" : "(" + (dataPack.marketType.equals("06")
                    ? PriceTextRenderer.formatValue(getContext(), Integer.toString(sum),
                    dataPack.marketType, dataPack.type, dataPack.unit) :
                    formatVolume(dataPack.marketType, Integer.toString(sum))) + ")");
        }

        vol_row7 = (TextView) findViewById(ViewIds.TV_SRow_2);
        if (vol_row7 != null) {
            ((TextView) findViewById(ViewIds.TV_SRow_2))
                    .setText(sellSum == 0
                            ? "(0)"
                            : "(" + (dataPack.marketType.equals("06")
                            ? PriceTextRenderer.formatValue(getContext(), Integer.toString(sellSum),
                            dataPack.marketType, dataPack.type, dataPack.unit) :
                            formatVolume(dataPack.marketType, Integer.toString(sellSum))) + ")");
        }
    }

    public void inflateLayout() {
        // Inflated with no parent, then added as this layout's only child.
        View v = View.inflate(getContext(), LayoutIds.order_best_five2, null);
        LayoutParams param;
        RelativeLayout layoutTitle;
        layoutTitle = (RelativeLayout) v.findViewById(ViewIds.layout_best5_title);
        // Fixes the title strip height at 42dp with full width.
        param = new LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(getContext(), 42));
        layoutTitle.setLayoutParams(param);
        super.addView(v);
        buyHintView = (TextView) v.findViewById(ViewIds.TV_Yellow_Buy);
        sellHintView = (TextView) v.findViewById(ViewIds.TV_Yellow_Sell);
    }

    /**
     * Scales an integer amount string: under 1,000,000 it is returned as is; "12345678" becomes
     * "1234萬"; "123456789" becomes "1.23億"; "12345678901" becomes "123億". Digits are counted from
     * the right end, so the input must be a plain integer string, and a non-numeric one throws
     * NumberFormatException from parseDouble.
     */
    public String formatAmount(String strAmt) {

        if (strAmt == null || strAmt.length() == 0)
            return "--";

        String override = strAmt;
        double dAmt = Double.parseDouble(strAmt);
        if (dAmt < 1000000) { //不足百萬
            return strAmt;

        } else if (dAmt < 100000000) { //百萬~億
            override = insertDecimalPoint(strAmt, 4, 0) + "萬";
        } else if (dAmt < 1000000000) {    //億~十億
            override = insertDecimalPoint(strAmt, 8, 2) + "億";
        } else if (dAmt < 10000000000L) { //十億~百億 右方取8碼 小數2位
            override = insertDecimalPoint(strAmt, 8, 2) + "億";
        } else {
            override = insertDecimalPoint(strAmt, 8, 0) + "億";
        }
        return override;
    }

    /**
     * Only market types "07", "08" and "09" are scaled; the rest return the input unchanged.
     * markeType must be non-null.
     */
    public String formatVolume(String markeType, String strVol) {

        if (strVol == null || strVol.length() == 0)
            return "--";

        String overrideVol = strVol;

        if (markeType.equals("07") || markeType.equals("08") || markeType.equals("09")) {

            // The test reduces to length above 3: "2500000" (7 characters) becomes 2.5 and "2.5M",
            // and "3000" becomes 3.0, then "3", then "3K".
            if (strVol.length() > 6 || strVol.length() > 3) {
                double d1 = Double.parseDouble(strVol);
                if (strVol.length() > 6) {
                    overrideVol = Double.toString(d1 / 1000000);
                } else {
                    overrideVol = Double.toString(d1 / 1000);
                }

                // Double.toString renders whole results as "3.0", so the trailing ".0" is dropped
                // before the suffix is added.
                if (overrideVol.substring(overrideVol.length() - 2).equals(".0")) {
                    overrideVol = overrideVol.substring(0, overrideVol.length() - 2);
                }

                if (strVol.length() > 6) {
                    overrideVol = overrideVol + "M";
                } else {
                    overrideVol = overrideVol + "K";
                }
            }
        }
        return overrideVol;
    }

    /**
     * Keeps all but the last digitLeft characters, then optionally adds "." and the next
     * digitParity characters, truncating rather than rounding: "1234567890" with 8 and 2 gives
     * "12.34". Null or empty input is returned unchanged, and a string shorter than digitLeft
     * throws StringIndexOutOfBoundsException.
     */
    public String insertDecimalPoint(String origin, int digitLeft, int digitParity) {

        String result = origin;

        if (origin != null && origin.length() != 0) {
            StringBuilder sb = new StringBuilder();
            sb.append(origin.substring(0, origin.length() - digitLeft));
            if (digitParity > 0) {
                sb.append(".");
                sb.append(origin.substring(origin.length() - digitLeft, origin.length() - digitLeft + digitParity));
            }
            result = sb.toString();
        }
        return result;
    }

    /**
     * INVISIBLE keeps each hint's space in the layout, so rows do not shift when a hint toggles.
     */
    void setHintVisible(boolean buyFlag, boolean sellFlag) {
        if (buyFlag) {
            buyHintView.setVisibility(View.VISIBLE);
        } else {
            buyHintView.setVisibility(View.INVISIBLE);
        }
        if (sellFlag) {
            sellHintView.setVisibility(View.VISIBLE);
        } else {
            sellHintView.setVisibility(View.INVISIBLE);
        }
    }

    public void updateInOutBar(STKItem dataPack) {
        // For codes "POW00" and "OTC00" and type "ZZ", the bar and labels keep their previous
        // state. code must be non-null.
        if (dataPack.code.equals("POW00") || dataPack.code.equals("OTC00")) {
            return;
        } else if (dataPack.type != null && dataPack.type.equals("ZZ")) {
            return;
        } else if (dataPack.insideVolume == null || (dataPack.insideVolume.equals("0") &&
                (dataPack.volume == null || dataPack.volume.equals("0")))) {
            ((TextView) inOutBarView.findViewById(ViewIds.TV_IN)).setText("");
            ((TextView) inOutBarView.findViewById(ViewIds.TV_OUT)).setText("");
            // With no inside volume, or a zero inside volume and no total volume, the labels are
            // cleared and the bar is filled to a ratio of 1 in a single colour.
            InOutBar ob = ((InOutBar) inOutBarView.findViewById(ViewIds.view_inoutbar));
            ob.setColors(0xFFFFFF, 0xFFFFFF);
            ob.setData(1);
        } else {
            String in = dataPack.insideVolume;
            String out = dataPack.outsideVolume;

            // For market "06", only the labels are divided by 1000; the bar ratio below still uses
            // the raw volumes.
            if (dataPack.marketType.equals("06")) {
                in = NumberUtil.divide(dataPack.insideVolume, "1000");
                out = NumberUtil.divide(dataPack.outsideVolume, "1000");
            }

            ((TextView) inOutBarView.findViewById(ViewIds.TV_IN)).setText(in);
            ((TextView) inOutBarView.findViewById(ViewIds.TV_OUT)).setText(out);
            // Both volumes must parse as floats. The bar gets the inside share, so inside 300 and
            // outside 100 give 300 / 400 = 0.75.
            float iv = Float.parseFloat(dataPack.insideVolume);
            float ov = Float.parseFloat(dataPack.outsideVolume);
            InOutBar ob = ((InOutBar) inOutBarView.findViewById(ViewIds.view_inoutbar));
            ob.setColors(0xFF005315, 0xFFE50000);
            ob.setData(iv / (iv + ov));
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs after the XML children are inflated, so the inner layout is appended after them.
        inflateLayout();
    }

    @SuppressWarnings("deprecation")
    protected void setBackgroundDrawable(TextView row) {
        row.setBackgroundDrawable(null);
    }

    @Override
    public void setOrderBuyListener(View.OnClickListener listener) {
        orderBuyListener = listener;
    }

    @Override
    public void setOrderSellListener(View.OnClickListener listener) {
        orderSellListener = listener;
    }

    /**
     * 利用STKItem 把data塞到 title上面
     */
    void settingTitleData(STKItem item) {

        // A null name keeps the previous item's name, which settingTitleDataOption also reads.
        if (item.name != null)
            itemName = item.name;

        TextView title_row1;
        title_row1 = (TextView) super.findViewById(ViewIds.TV_best5_iteminfo);
        title_row1.setText(itemName + " " + item.code);
        fitTextToView(title_row1);
        TextView vol;

        String itemPrice = "";

        // Only an empty error string refreshes price, volume and time; otherwise all three are
        // reset to placeholders.
        if (TextUtils.isEmpty(item.error)) { //沒有錯誤才會更新
            title_row1 = (TextView) super.findViewById(ViewIds.TV_best5_itemprice);
            vol = (TextView) super.findViewById(ViewIds.TV_best5_vol);

            if (vol != null) {
                vol.setTextColor(Color.YELLOW);
                // A missing or "0" startDay shows "--" in yellow. Otherwise ioDishFlag must be
                // non-null: "0" colours the value green and anything else red. Market "06" divides
                // by 1000 before formatAmount scales it.
                if (item.startDay == null || item.startDay.equals("0")) {
                    vol.setText("--");
                } else {
                    if (item.ioDishFlag.equals("0")) {
                        vol.setTextColor(Color.GREEN);
                    } else {
                        vol.setTextColor(Color.RED);
                    }
                    vol.setText(formatAmount(item.marketType.equals("06") ?
                            NumberUtil.divide(item.startDay, "1000") : item.startDay));
                }
            }

            // The parts are joined as given, with no zero padding added here.
            String time = item.hour + ":" + item.minute + ":" + item.second;
            vol = (TextView) findViewById(ViewIds.TV_best5_time);
            vol.setText(time);

            // Empty deal and yClose become "0" and must otherwise parse as floats. The sign of
            // deal minus yClose picks the colour and the sign prefix, while the displayed amount
            // is the range string.
            String deal = TextUtils.isEmpty(item.deal) ? "0" : item.deal;
            String yClose = TextUtils.isEmpty(item.yClose) ? "0" : item.yClose;

            String diff = TextUtils.isEmpty(item.range) ? "0" : item.range;
            float change = Float.parseFloat(deal)
                    - Float.parseFloat(yClose);

            String deal_2 = PriceFormatUtils.formatByMarket(item.marketType, deal);


            // Markets "03" and "04" show the raw deal string instead of the market-formatted one.
            if (item.marketType.equals("03") ||
                    item.marketType.equals("04")) {
                deal_2 = deal;
            }

            // Only a text of exactly "0" counts as no deal. For deal 105, yClose 100 and range
            // "5", the title shows the formatted deal followed by " (+5)" in red.
            if (deal_2.equals("0")) {
                itemPrice = "-- (--)";
                title_row1.setText(itemPrice);
                title_row1.setTextColor(Color.YELLOW);
            } else {
                if (change > 0) {
                    itemPrice = deal_2 + " (+" + diff + ")";
                    title_row1.setText(itemPrice);
                    title_row1.setTextColor(Color.RED);
                } else if (change < 0) {
                    itemPrice = deal_2 + " (-" + diff + ")";
                    title_row1.setText(itemPrice);
                    title_row1.setTextColor(Color.GREEN);
                } else {
                    itemPrice = deal_2 + " (" + diff + ")";
                    title_row1.setText(itemPrice);
                    title_row1.setTextColor(Color.YELLOW);
                }
            }
        } else {
            ((TextView) findViewById(ViewIds.TV_best5_itemprice)).setText("--");
            ((TextView) findViewById(ViewIds.TV_best5_itemprice)).setTextColor(Color.YELLOW);
            ((TextView) findViewById(ViewIds.TV_best5_vol)).setText("--");
            ((TextView) findViewById(ViewIds.TV_best5_vol)).setTextColor(Color.YELLOW);
            ((TextView) findViewById(ViewIds.TV_best5_time)).setText("--:--:--");
        }
    }

    void settingTitleDataOption(STKItem item) {

        TextView title_row1;
        // Shows the stored name alone at text size 20, then shrinks it to fit the same 4/7 width.
        title_row1 = (TextView) super.findViewById(ViewIds.TV_best5_iteminfo);
        title_row1.setText(itemName);
        title_row1.setTextSize(20);
        fitTextToView(title_row1);
    }

}
