/*
 * Shows a two-leg option quote and the combined order price built from it. The row layout is
 * inflated into this view when inflation finishes, and until then every TextView field is null.
 * setData fills each leg's buy, sell and deal cells from its STKItem and picks one side per leg
 * from the "BS" and "BS2" flags in the Bundle. It then derives the total from the two picked
 * prices. reset puts the text cells back to "-" in white, and the click listener must be set
 * before setData because setData attaches it to the total cell.
 */
package com.drateto.trade.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.function.DrawableRes;
import app.settings.LayoutIds;
import com.drateto.function.ViewIds;

import com.drateto.variable.object.STKItem;
import app.stock.util.NumberUtil;

public class OptionPriceView extends LinearLayout implements OrderPriceWidget {

    OnClickListener orderPriceListener = null;

    TextView itemText1;
    TextView itemText2;

    TextView buy1View;
    TextView buy2View;
    TextView sell1View;
    TextView sell2View;
    TextView deal1View;
    TextView deal2View;
    TextView price1View;
    TextView price2View;
    TextView priceTotalView;

    TextView markView;

    StringBuilder title1Builder;
    StringBuilder title2Builder;

    public OptionPriceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
    }

    /**
     * 取得RowView
     */
    public void bindViews() {

        // The inflated layout is added as a child of this LinearLayout and every cell is looked up
        // inside it; if inflation gives null, the fields stay null.
        View view = View.inflate(getContext(), LayoutIds.order_price_option, null);
        if (view != null) {
            super.addView(view);

            itemText1 = view.findViewById(ViewIds.tv_option_item1);
            itemText2 = view.findViewById(ViewIds.tv_option_item2);
            buy1View = view.findViewById(ViewIds.tv_option_buy1);
            buy2View = view.findViewById(ViewIds.tv_option_buy2);
            sell1View = view.findViewById(ViewIds.tv_option_sell1);
            sell2View = view.findViewById(ViewIds.tv_option_sell2);
            deal1View = view.findViewById(ViewIds.tv_option_deal1);
            deal2View = view.findViewById(ViewIds.tv_option_deal2);
            price1View = view.findViewById(ViewIds.tv_option_price1);
            price2View = view.findViewById(ViewIds.tv_option_price2);
            priceTotalView = view.findViewById(ViewIds.tv_option_price_total);
            markView = view.findViewById(ViewIds.tv_option_mark);
        }

    }

    /**
     * Colours a price cell against the item's previous close: higher is red, lower is green and
     * equal is white. A cell showing "-" or empty text turns orange, and setData writes "-" for
     * any empty or "0" quote. For example, text "10.5" with yClose "10" gives a diff of 0.5, so
     * the cell turns red.
     */
    private void colorByChange(STKItem STKItem, TextView textView) {

        if (textView.getText().toString().equals("-") || textView.getText().toString().equals("")) {
            textView.setTextColor(0xffffb600); // 橘
            return;
        }

        // Any other non-numeric text, or a non-numeric yClose, makes parseFloat throw here. A
        // missing yClose counts as no change, so the cell stays white.
        float diff = TextUtils.isEmpty(STKItem.yClose) ? 0
                : Float.parseFloat(textView.getText().toString()) - Float.parseFloat(STKItem.yClose);
        if (diff > 0) {
            textView.setTextColor(0xffff0000); // red
        } else if (diff < 0) {
            textView.setTextColor(0xff00ff00); // green
        } else {
            textView.setTextColor(0xffffffff); // white
        }
    }

    private void resetView(TextView textView) {
        textView.setText("-");
        textView.setTextColor(0xffffffff);
    }

    @Override
    public void setOrderPriceListener(OnClickListener listener) {
        orderPriceListener = listener;
    }

    @Override
    public void setData(STKItem item1, STKItem item2, Bundle option) {

        // With either leg missing nothing is touched, so the cells keep whatever the previous call
        // or reset left in them.
        if (item1 == null || item2 == null) {
            return;
        }

        // An empty or "0" quote is shown as "-", which colorByChange then paints orange.
        buy1View.setText(!item1.buy.equals("") && !item1.buy.equals("0") ? item1.buy : "-");
        sell1View.setText(!item1.sell.equals("") && !item1.sell.equals("0") ? item1.sell : "-");
        deal1View.setText(!item1.deal.equals("") && !item1.deal.equals("0") ? item1.deal : "-");
        colorByChange(item1, buy1View);
        colorByChange(item1, sell1View);
        colorByChange(item1, deal1View);

        buy2View.setText(!item2.buy.equals("") && !item2.buy.equals("0") ? item2.buy : "-");
        sell2View.setText(!item2.sell.equals("") && !item2.sell.equals("0") ? item2.sell : "-");
        deal2View.setText(!item2.deal.equals("") && !item2.deal.equals("0") ? item2.deal : "-");
        colorByChange(item2, buy2View);
        colorByChange(item2, sell2View);
        colorByChange(item2, deal2View);

        // Bundle.getBoolean returns false for a missing key, so an absent flag selects the buy
        // side of that leg.
        boolean bs1 = option.getBoolean("BS");
        boolean bs2 = option.getBoolean("BS2");

        // The picked side gets the highlight background and the other side is made transparent.
        // Leg 1's picked price goes into price2View and leg 2's into price1View, and the total
        // below reads them in that arrangement.
        if (!bs1) {
            buy1View.setBackgroundResource(DrawableRes.bg_option_price);
            sell1View.setBackgroundColor(Color.TRANSPARENT);
            price2View.setText(!item1.buy.equals("") && !item1.buy.equals("0") ? item1.buy : "-");
        } else {
            buy1View.setBackgroundColor(Color.TRANSPARENT);
            sell1View.setBackgroundResource(DrawableRes.bg_option_price);
            price2View.setText(!item1.sell.equals("") && !item1.sell.equals("0") ? item1.sell : "-");
        }

        if (!bs2) {
            buy2View.setBackgroundResource(DrawableRes.bg_option_price);
            sell2View.setBackgroundColor(Color.TRANSPARENT);
            price1View.setText(!item2.buy.equals("") && !item2.buy.equals("0") ? item2.buy : "-");
        } else {
            buy2View.setBackgroundColor(Color.TRANSPARENT);
            sell2View.setBackgroundResource(DrawableRes.bg_option_price);
            price1View.setText(!item2.sell.equals("") && !item2.sell.equals("0") ? item2.sell : "-");
        }

        // Each title joins the MONTH, STPRICE and CP strings with spaces; StringBuilder appends a
        // missing key as "null".
        title1Builder = new StringBuilder();
        title1Builder.append(option.getString("MONTH")).append(" ")
                .append(option.getString("STPRICE")).append(" ")
                .append(option.getString("CP"));

        title2Builder = new StringBuilder();
        title2Builder.append(option.getString("MONTH2")).append(" ")
                .append(option.getString("STPRICE2")).append(" ")
                .append(option.getString("CP2"));

        itemText1.setText(title1Builder.toString());
        itemText2.setText(title2Builder.toString());

        // When both legs are on the same side, the two prices are added and the mark shows "+".
        // Otherwise leg 1's price is subtracted from leg 2's and the mark shows "-". For example,
        // bs1 false and bs2 true with item1.buy "12" and item2.sell "20" puts "12" in price2View
        // and "20" in price1View, giving NumberUtil.subtract("20", "12"). If either price is "-",
        // the total stays "-".
        String total = "-";
        if (bs1 == bs2) {
            if (!price2View.getText().equals("-") && !price1View.getText().equals("-")) {
                total = NumberUtil.add(price2View.getText().toString(), price1View.getText().toString());
            }
            markView.setText("+");
        } else {
            if (!price2View.getText().equals("-") && !price1View.getText().equals("-")) {
                total = NumberUtil.subtract(price1View.getText().toString(), price2View.getText().toString());
            }
            markView.setText("-");
        }

        priceTotalView.setText(total);
        priceTotalView.setTextColor(Color.BLACK);

        // A total of "-" gets a darker grey background than a numeric total.
        if (TextUtils.equals("-", total)) {
            priceTotalView.setBackgroundColor(0xffacacac);
        } else {
            priceTotalView.setBackgroundColor(0xfff0f0f0);
        }

        priceTotalView.setOnClickListener(orderPriceListener);
    }

    @Override
    public void reset() {
        resetView(itemText1);
        resetView(itemText2);
        resetView(buy1View);
        resetView(buy2View);
        resetView(sell1View);
        resetView(sell2View);
        resetView(deal1View);
        resetView(deal2View);
        resetView(price1View);
        resetView(price2View);
        resetView(priceTotalView);

        price1View.setText("-");
        price2View.setText("-");
        priceTotalView.setText("-");
    }
}
