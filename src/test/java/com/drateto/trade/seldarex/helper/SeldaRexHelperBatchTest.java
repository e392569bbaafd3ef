package com.drateto.trade.seldarex.helper;

import static org.junit.Assert.assertEquals;

import com.daltafen.MyDrateto;
import com.drateto.securities.object.ActiveMessage;
import com.drateto.securities.tpparser.seldarex.ActiveReport;
import com.drateto.trade.seldarex.model.Price;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.SeldaRexMarket;

import java.util.Arrays;
import java.util.LinkedList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A batch of order reports on the stock price ladder, one of them a market order's change (no
 * row of its own outside best-five mode), still places the batch's later orders: a buy of 1 lot at 130 shows on
 * the 130 row. */
@RunWith(RobolectricTestRunner.class)
public class SeldaRexHelperBatchTest {

    private static ActiveReport report(String fields) {
        return ActiveReport.fromMessage(new ActiveMessage("TYPE=ORDER;IDCODE=2330;OVOL=1;" + fields));
    }

    @Test
    public void aMarketOrderChangeInABatchLeavesTheLaterOrdersPlaced() {
        MyDrateto activity = Robolectric.buildActivity(MyDrateto.class).setup().get();
        SeldaRexHelper helper = new SeldaRexHelper(activity, SeldaRexMarket.STOCK);
        STKItem item = new STKItem();
        item.code = "2330";
        item.marketType = "01";
        item.yClose = "130";
        item.deal = "130";
        helper.currentItem = item;
        helper.priceList = new LinkedList<>(Arrays.asList(Price.create("130.5", item, false),
                Price.create("130", item, false), Price.create("129.5", item, false)));

        helper.processActiveReports(Arrays.asList(
                report("BS=S;OPRICE=M;DELPARAM=s1;BOOKNO=S0001;ACTION=C;TIME=090000"),
                report("BS=B;OPRICE=130;DELPARAM=b1;BOOKNO=B0001;ACTION=I;TIME=090001")));

        assertEquals(1, helper.findPrice("130").getBidVolume());
    }
}
