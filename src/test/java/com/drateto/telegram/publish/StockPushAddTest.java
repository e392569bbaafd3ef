package com.drateto.telegram.publish;

import static org.junit.Assert.assertTrue;

import app.net.AppLog;
import app.net.NetworkManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import standin.QuoteTradeServer;

/**
 * In the comma format (the line format off), sendStockPush with clear false adds the codes: the
 * push it sends to the stand-in quote server on this machine (as the network log shows it) holds no remove-all.
 */
@RunWith(RobolectricTestRunner.class)
public class StockPushAddTest {

    @Test
    public void addingCodesSendsNoRemoveAll() throws Exception {
        QuoteTradeServer server = new QuoteTradeServer();
        server.start();
        NetworkManager network = NetworkManager.getInstance();
        CountDownLatch connected = new CountDownLatch(1);
        network.addNetworkListener("StockPushAddTest", status -> {
            if ("S".equals(status.name) && status.count == 0) connected.countDown();
        });
        network.putServerIps("S", new ArrayList<>(Arrays.asList(server.address())));
        network.connectServer("S");
        assertTrue("connected", connected.await(120, TimeUnit.SECONDS));
        AppLog.level = 1;
        network.enabled = false;
        assertTrue(PublishTelegram.getInstance().sendStockPush("S", new String[]{"2330"}, false, null) > 0);
        String sent = ShadowLog.getLogsForTag("AppLog").stream().filter(log -> log.msg.contains("r=2330")).findFirst().get().msg;
        assertTrue(sent, sent.endsWith("[S] r=2330,t=999"));
        network.disconnectAll2();
        server.stop();
    }
}
