package com.drateto.trade.seldarex.model;

import static org.junit.Assert.assertEquals;

import com.drateto.securities.object.ActiveMessage;
import com.drateto.securities.tpparser.seldarex.ActiveReport;
import com.drateto.variable.object.STKItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A deal report on a price row of the ladder. */
@RunWith(RobolectricTestRunner.class)
public class PriceDealTest {

    @Test
    public void aDealWithoutASideTakesTheBuyOrderItFills() {
        STKItem item = new STKItem();
        item.marketType = "01";
        item.yClose = "130";
        item.deal = "130";
        Price price = Price.create("130", item, false);
        price.applyReport(ActiveReport.fromMessage(new ActiveMessage(
                "TYPE=ORDER;IDCODE=2330;BS=B;OPRICE=130;OVOL=2;DELPARAM=b1;BOOKNO=B0001;ACTION=I;TIME=090000")));

        price.applyReport(ActiveReport.fromMessage(new ActiveMessage(
                "TYPE=DEAL;IDCODE=2330;DPRICE=130;DVOL=2;BOOKNO=B0001;TIME=090001")));

        assertEquals(0, price.getBidVolume());
    }
}
