package com.drateto.widget;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import app.finance.QuoteParser;

import com.drateto.variable.object.STKItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The watch list's small chart of an item whose night session runs past midnight. */
@RunWith(RobolectricTestRunner.class)
public class SmallChartNightSessionTest {

    @Test
    public void aSessionFrom15To05IsDrawnWithItsHours() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DiagramSmallNCView chart = new DiagramSmallNCView(activity);
        STKItem item = new STKItem();
        item.code = "TXF";
        chart.setItem(item);
        chart.setSmallNCData(QuoteParser.parseStockList("{\"root\":{\"stks\":[{\"stk\":\"TXF\","
                + "\"tt\":\"1500050008451345\",\"h\":\"105\",\"l\":\"95\",\"c\":\"100\","
                + "\"tick\":[{\"t\":1,\"c\":\"101\"}]}]}}").get(0));
        chart.layout(0, 0, 1080, 300);

        AfterMarketChartsTest.TextCanvas canvas = new AfterMarketChartsTest.TextCanvas();
        Thread drawing = new Thread(() -> chart.draw(canvas));
        drawing.setDaemon(true);
        drawing.start();
        drawing.join(20000);
        assertFalse("the hour axis never ended", drawing.isAlive());
        assertTrue(canvas.texts.toString(), canvas.texts.contains("03"));
    }
}
