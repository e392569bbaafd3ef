package com.drateto.function;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.StockItemHelper;

import java.util.ArrayList;

/**
 * The quote header at the top of the stock detail page: name and code, last price, change and
 * change range of the stock the page shows. It gets the page's stock list ("stkItem") and the
 * current position ("currentPosition") as arguments; the page hands it a new stock on a switch
 * (showItem) and each push for the shown stock (showPair).
 */
public class StockDetailTopFragment extends BaseStockFragment {
    private STKItem stkItem;
    private TextView nameText;
    private TextView priceText;
    private TextView changeText;
    private TextView rangeText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            @SuppressWarnings("unchecked")
            ArrayList<STKItem> items = (ArrayList<STKItem>) arguments.getSerializable("stkItem");
            int position = arguments.getInt("currentPosition", 0);
            if (items != null && position >= 0 && position < items.size()) {
                stkItem = items.get(position);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_stock_detail_top, container, false);
        nameText = (TextView) view.findViewById(ViewIds.stock_detail_top_name);
        priceText = (TextView) view.findViewById(ViewIds.stock_detail_top_price);
        changeText = (TextView) view.findViewById(ViewIds.stock_detail_top_change);
        rangeText = (TextView) view.findViewById(ViewIds.stock_detail_top_range);
        onRefresh();
        return view;
    }

    @Override
    public void showItem(STKItem item) {
        super.showItem(item);
        stkItem = item;
    }

    /** Merges a push into the shown stock when it is for that stock, and redraws. */
    @Override
    public void showPair(STKItem current, STKItem push) {
        if (stkItem == null || push == null || push.code == null || !push.code.equals(stkItem.code)) {
            return;
        }
        StockItemHelper.merge(stkItem, push);
        onRefresh();
    }

    @Override
    public void onRefresh() {
        if (nameText == null || stkItem == null) {
            return;
        }
        nameText.setText((stkItem.name == null ? "" : stkItem.name) + " " + (stkItem.code == null ? "" : stkItem.code));
        priceText.setText(stkItem.deal == null ? "--" : stkItem.deal);
        changeText.setText(stkItem.upDnPrice == null ? "--" : stkItem.upDnPrice);
        rangeText.setText(stkItem.range == null ? "--" : stkItem.range);
        int color = priceColor(stkItem.upDnPrice);
        priceText.setTextColor(color);
        changeText.setTextColor(color);
        rangeText.setTextColor(color);
    }

    /** Red for a rise, green for a fall, white when unchanged or unknown. */
    private static int priceColor(String change) {
        if (change == null || change.length() == 0) {
            return Color.WHITE;
        }
        try {
            double value = Double.parseDouble(change.replace("+", "").replace(",", ""));
            if (value > 0) {
                return Color.RED;
            } else if (value < 0) {
                return Color.GREEN;
            }
        } catch (NumberFormatException e) {
            // not a number: no direction
        }
        return Color.WHITE;
    }
}
