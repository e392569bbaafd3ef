package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.net.NetworkManager;
import com.daltafen.MyDrateto;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import standin.QuoteTradeServer;

/** Job 33: a quote list row opens the stock detail, which asks the quote server and shows its quote. */
@RunWith(RobolectricTestRunner.class)
public class StockDetailFrameTest {

    @Test
    public void aQuoteRowOpensTheDetailWithTheServersQuote() throws Exception {
        QuoteTradeServer server = new QuoteTradeServer();
        server.start();
        CommonInfo.stockIndex = 0;
        MyDrateto activity = Robolectric.buildActivity(MyDrateto.class).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        NetworkManager network = NetworkManager.getInstance();
        CountDownLatch connected = new CountDownLatch(1);
        network.addNetworkListener("StockDetailFrameTest", status -> {
            if ("S".equals(status.name) && status.count == 0) connected.countDown();
        });
        network.putServerIps("S", new ArrayList<>(Arrays.asList(server.address())));
        network.connectServer("S");
        try {
            assertTrue("connected", connected.await(10, TimeUnit.SECONDS));
            // the event a quote list row's arrow sends (FinanceListFragment)
            Bundle event = new Bundle();
            event.putString("FunctionType", "EventManager");
            event.putString("FunctionEvent", "StockDetail");
            Bundle config = new Bundle();
            config.putParcelableArrayList("ItemSet", new ArrayList<>(Arrays.asList(new STKItem("2330"))));
            config.putInt("ItemPosition", 0);
            event.putBundle("Config", config);
            activity.loadState(event);

            Fragment page = null;
            TextView time = null;
            for (int i = 0; i < 50 && (time == null || time.getText().toString().startsWith("--")); i++) {
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(100);
                page = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
                time = page == null || page.getView() == null ? null : page.getView().findViewById(ViewIds.stock_detail_frame_text_stock_time);
            }
            assertTrue(String.valueOf(page), page instanceof StockDetailFrame);
            TextView id = page.getView().findViewById(ViewIds.stock_detail_frame_text_stock_id);
            assertEquals("2330", id.getText().toString());
            // the header's time is the quote's, which the server stamps (yyyyMMddHHmmss)
            assertTrue(time.getText().toString(), time.getText().toString().matches("\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        } finally {
            network.disconnectAll2();
            network.removeServer("S");
            server.stop();
        }
    }
}
