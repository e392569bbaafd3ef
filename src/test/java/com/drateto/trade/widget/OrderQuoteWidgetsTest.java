package com.drateto.trade.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.daltafen.R;
import com.drateto.function.ViewIds;
import com.drateto.variable.object.STKItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The option order page's two-leg prices (OptionPriceView) and the best-ten popup (BestTenPopup): a leg whose
 * previous close is empty still shows its prices, uncoloured, and a price below the previous close shows its
 * change with a minus sign.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderQuoteWidgetsTest {

    private static STKItem quote(String deal, String yClose, String range, String[] sellVolumes) {
        STKItem item = new STKItem();
        item.code = "2603";
        item.name = "長榮";
        item.type = "ST";
        item.marketType = "01";
        item.deal = deal;
        item.yClose = yClose;
        item.range = range;
        item.hi = "31";
        item.low = "29";
        item.startDay = "0";
        item.hour = "13";
        item.minute = "30";
        item.second = "00";
        item.buyPrice5 = new String[] {"29.95", "29.9", "29.85", "29.8", "29.75"};
        item.buyVolume5 = new String[] {"1", "2", "3", "4", "5"};
        item.sellPrice5 = new String[] {"30", "30.05", "30.1", "30.15", "30.2"};
        item.sellVolume5 = sellVolumes;
        return item;
    }

    @Test
    public void anOptionQuoteWithNoPreviousCloseShowsItsPrices() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        OptionPriceView view = (OptionPriceView) LayoutInflater.from(activity).inflate(R.layout.fo_order_option_v4, null)
                .findViewById(R.id.OptionPriceView);
        STKItem leg1 = quote("30", "", "0", new String[] {"6", "7", "8", "9", "10"});
        leg1.buy = "29.95";
        leg1.sell = "30";
        STKItem leg2 = quote("12", "11", "1", new String[] {"6", "7", "8", "9", "10"});
        leg2.buy = "11.95";
        leg2.sell = "12";
        view.setData(leg1, leg2, new Bundle());
        assertEquals("29.95", ((TextView) view.findViewById(R.id.tv_option_buy1)).getText().toString());
        assertEquals(0xffffffff, ((TextView) view.findViewById(R.id.tv_option_buy1)).getCurrentTextColor());
        assertEquals(0xffff0000, ((TextView) view.findViewById(R.id.tv_option_buy2)).getCurrentTextColor());
    }

    @Test
    public void aPriceBelowThePreviousCloseShowsAFall() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BestTenPopup popup = new BestTenPopup(activity);
        popup.updateTenItem(quote("29.5", "30", "0.5", new String[] {"6", "7", "8", "9", "10"}));
        assertEquals(" (-0.5)", ((TextView) popup.contentView.findViewById(R.id.TV_best5_pricerange)).getText().toString());
    }

    @Test
    public void aQuoteWithNoInsideVolumeClearsTheInOutBar() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BestFive bestFive = new BestFive(activity, null);
        FrameLayout bar = new FrameLayout(activity);
        TextView in = new TextView(activity);
        in.setId(ViewIds.TV_IN);
        in.setText("300");
        bar.addView(in);
        TextView out = new TextView(activity);
        out.setId(ViewIds.TV_OUT);
        bar.addView(out);
        InOutBar inOutBar = new InOutBar(activity, null);
        inOutBar.setId(ViewIds.view_inoutbar);
        bar.addView(inOutBar);
        bestFive.inOutBarView = bar;
        STKItem item = quote("30", "30", "0", new String[] {"6", "7", "8", "9", "10"});
        item.volume = "1000";
        bestFive.updateInOutBar(item);
        assertEquals("", in.getText().toString());
    }
}
