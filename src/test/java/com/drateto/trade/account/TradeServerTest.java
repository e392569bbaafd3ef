package com.drateto.trade.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.net.Listener;
import app.net.MessageListener;
import app.net.NetworkManager;
import app.net.Record;
import app.net.TelegramResponse;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.telegram.publish.PublishTelegram;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.QuoteTradeServer;

/**
 * A stock order goes out on the trade connection and its reply is read the way the
 * account pages read it (TelegramFactory), against the stand-in trade server on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class TradeServerTest {

    @Test
    public void anOrderReplyIsMatchedByItsCheckCodeAndReadBack() throws Exception {
        QuoteTradeServer server = new QuoteTradeServer();
        server.start();
        NetworkManager network = NetworkManager.getInstance();
        CountDownLatch connected = new CountDownLatch(1);
        network.addNetworkListener("TradeServerTest", new MessageListener() {
            public void onMessage(Record status) {
                if ("p".equals(status.name) && status.count == 0) connected.countDown();
            }
        });
        network.putServerIps("p", new ArrayList<>(Arrays.asList(server.address())));
        network.connectServer("p");
        try {
            assertTrue("connected", connected.await(120, TimeUnit.SECONDS)); // as long as the app tests wait: a loaded machine is slow to start the connection
            // the trade login sets the product id the reply parser reads
            ACCInfo.getInstance().setTPProdID("DRT");

            String order = "FUN=W1001;ORG=X;VER=1;ID=A123456789;BID=9800;AC=1234567;STYPE=0;STKID=2330;BS=B;VOL=1;ORDERPRICE=600;CHKCODE=4321;";
            LinkedBlockingQueue<TelegramResponse> replies = new LinkedBlockingQueue<>();
            PublishTelegram.getInstance().sendQueryRequest("p", "TP_SERVER", "9800", order, new Listener() {
                public void onMessage(TelegramResponse response) { replies.offer(response); }
                public void onDisconnect() { }
            });
            TelegramResponse reply = replies.poll(120, TimeUnit.SECONDS);
            assertNotNull(reply);
            assertTrue(reply.message, reply.isSuccess());
            assertEquals("4321", reply.checkCode);

            TPTelegramData data = TelegramFactory.createTelegram(null, reply);
            assertTrue(data.tp instanceof AccountsObject);
            assertTrue(((AccountsObject) data.tp).getMessage().contains("2330"));
        } finally {
            network.disconnectAll2();
            network.removeServer("p");
            server.stop();
        }
    }
}
