package com.drateto.trade.order;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.net.Listener;
import app.net.MessageListener;
import app.net.NetworkManager;
import app.net.Record;
import app.net.TelegramResponse;
import com.daltafen.CSCTPLogin;
import com.drateto.securities.object.ACCInfo;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.account.TelegramFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.robolectric.Shadows;

import standin.QuoteTradeServer;

/**
 * For the order-page tests: the stand-in server on this machine as quote ("S"/"P") and trade ("p")
 * server, and a trade login (the login page's W7003 telegram) whose reply the app's own parser
 * (TelegramFactory -> W7003) reads into the user group. The login flow's later steps
 * (LoginController.completeLogin: order settings, CA checks) are not run.
 */
public final class TradeSession implements AutoCloseable {
    public final QuoteTradeServer server = new QuoteTradeServer();
    private final NetworkManager network = NetworkManager.getInstance();

    public TradeSession(Activity activity, String id) throws Exception {
        server.start();
        CountDownLatch connected = new CountDownLatch(1);
        network.addNetworkListener("TradeSession", new MessageListener() {
            public void onMessage(Record status) {
                if ("p".equals(status.name) && status.count == 0) connected.countDown();
            }
        });
        for (String name : new String[] {"S", "P", "p"}) {
            network.putServerIps(name, new ArrayList<>(Arrays.asList(server.address())));
            network.connectServer(name);
        }
        if (!connected.await(10, TimeUnit.SECONDS)) throw new AssertionError("trade server not connected");
        ACCInfo.getInstance().setTPProdID("DRT");
        String login = CSCTPLogin.buildLoginTelegram(id, "", "", "pw", "0", "", "", "", "1", "imei",
                System.currentTimeMillis(), "DRT", "", "", "", "", "", "", "");
        TelegramResponse reply = send(login);
        TelegramFactory.createTelegram(activity, reply);
    }

    public TelegramResponse send(String telegram) throws InterruptedException {
        LinkedBlockingQueue<TelegramResponse> replies = new LinkedBlockingQueue<>();
        PublishTelegram.getInstance().sendQueryRequest("p", "TP_SERVER", "9800", telegram, new Listener() {
            public void onMessage(TelegramResponse response) { replies.offer(response); }
            public void onDisconnect() { }
        });
        TelegramResponse reply = replies.poll(10, TimeUnit.SECONDS);
        if (reply == null || !reply.isSuccess()) throw new AssertionError("no reply to " + telegram);
        return reply;
    }

    /** Runs the main looper while replies come in from the server's threads. */
    public static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
    }

    /** The first view of the given type under root. */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The texts a dialog or page shows, in view order. */
    public static String texts(View root) {
        StringBuilder out = new StringBuilder();
        if (root instanceof TextView && root.getVisibility() == View.VISIBLE) out.append(((TextView) root).getText()).append('|');
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.append(texts(((ViewGroup) root).getChildAt(i)));
        }
        return out.toString();
    }

    @Override
    public void close() {
        network.clearNetworkListeners();
        network.disconnectAll2();
        for (String name : new String[] {"S", "P", "p"}) network.removeServer(name);
        server.stop();
    }
}
