package app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import app.finance.StockBatch;
import app.telegram.QueryBuilder;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.STKItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.QuoteTradeServer;

/**
 * Over the wire: the quote connection, the app-session login and a quote query, against the
 * stand-in quote server on this machine (the server list entry points the client at it).
 */
@RunWith(RobolectricTestRunner.class)
public class QuoteServerTest {
    private QuoteTradeServer server;
    private NetworkManager network;

    @Before
    public void connect() throws Exception {
        server = new QuoteTradeServer();
        server.start();
        network = NetworkManager.getInstance();
        CountDownLatch connected = new CountDownLatch(1);
        network.addNetworkListener("QuoteServerTest", new MessageListener() {
            public void onMessage(Record status) {
                if ("S".equals(status.name) && status.count == 0) connected.countDown();
            }
        });
        network.putServerIps("S", new ArrayList<>(Arrays.asList(server.address())));
        network.connectServer("S");
        assertTrue("connected", connected.await(120, TimeUnit.SECONDS)); // as TradeServerTest: a loaded machine is slow to start the connection
    }

    @After
    public void disconnect() {
        network.disconnectAll2();
        network.removeServer("S");
        server.stop();
    }

    private static TelegramResponse send(String query) throws InterruptedException {
        LinkedBlockingQueue<TelegramResponse> replies = new LinkedBlockingQueue<>();
        PublishTelegram.getInstance().sendStockQuery("S", query, new Listener() {
            public void onMessage(TelegramResponse response) { replies.offer(response); }
            public void onDisconnect() { }
        });
        return replies.poll(60, TimeUnit.SECONDS); // a loaded machine is slow to answer
    }

    @Test
    public void loginThenQuoteReturnsTheAskedStocksWithinTheirLimits() throws Exception {
        TelegramResponse login = send("FUN=SYSLOGIN;A123456789;TOKEN1;PID=DRT;ORG=X;");
        assertNotNull(login);
        assertTrue(login.message, login.isSuccess());
        Bundle reply = ParserTelegram.parseLoginReply(null, login.rawData);
        assertEquals(0, reply.getInt("CODE"));
        assertTrue(NetworkManager.sessionKey != null && NetworkManager.sessionKey.length() >= 14);

        TelegramResponse quote = send(QueryBuilder.getInstance().buildStockQuery("2330,2317"));
        assertNotNull(quote);
        assertEquals("GETSTK", quote.func);
        StockBatch batch = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, quote.rawData);
        assertEquals(2, batch.items.size());
        assertEquals("2330", batch.items.get(0).code);
        assertEquals("2317", batch.items.get(1).code);
        for (STKItem item : batch.items) {
            double deal = Double.parseDouble(item.deal);
            assertTrue(deal >= Double.parseDouble(item.downPrice) && deal <= Double.parseDouble(item.upPrice));
        }
    }
}
