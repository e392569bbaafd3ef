package com.drateto.trade.widget;

import android.os.Bundle;
import android.view.View;

import com.drateto.variable.object.STKItem;

/**
 * Price panel of an order page (OptionPriceView): shows the prices of the ordered item and its
 * reference item, and hands a tapped price to the order page's listener.
 */
public interface OrderPriceWidget {

    void setOrderPriceListener(View.OnClickListener listener);

    void setData(STKItem item, STKItem watchItem, Bundle option);

    void reset();
}
