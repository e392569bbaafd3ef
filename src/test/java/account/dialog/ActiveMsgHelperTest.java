package account.dialog;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import app.net.Listener;
import app.net.TelegramResponse;
import com.daltafen.AppLogin;
import com.drateto.telegram.publish.PublishTelegram;

import java.time.Duration;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * Job 47: after the trade login, two orders placed on the account (from another device) bring two
 * order reports from the trade server, and the pop-up over the page shows each in turn.
 */
@RunWith(RobolectricTestRunner.class)
public class ActiveMsgHelperTest {

    @Test
    public void eachOfTwoOrderReportsPopsUp() throws Exception {
        try (AppLogin login = AppLogin.start()) {
            login.tradeLogin("a123456789", "abc123");
            // two orders below the stand-in's quotes of 2330 and 2317, so they stay open (order reports only)
            send(login, "FUN=W1001;ID=A123456789;BID=9800;AC=1234567;STYPE=0;STKID=2330;BS=B;VOL=1000;ORDERPRICE=100;CHKCODE=7;");
            send(login, "FUN=W1001;ID=A123456789;BID=9800;AC=1234567;STYPE=0;STKID=2317;BS=B;VOL=2000;ORDERPRICE=100;CHKCODE=8;");

            WindowManager windows = (WindowManager) login.activity.getSystemService(Context.WINDOW_SERVICE);
            String shown = "";
            for (int i = 0; i < 40 && !(shown.contains(" 2330 1000 @ 100") && shown.contains(" 2317 2000 @ 100")); i++) {
                login.idle(50);
                Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the pop-up shows one report after the other
                for (View window : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) {
                    shown += AppLogin.texts(window);
                }
            }
            assertTrue(shown, shown.contains(": 9800-1234567 B 2330 1000 @ 100"));
            assertTrue(shown, shown.contains(": 9800-1234567 B 2317 2000 @ 100"));
        }
    }

    /** Sends a telegram on the app's trade connection and waits for its reply. */
    private static void send(AppLogin login, String telegram) throws InterruptedException {
        LinkedBlockingQueue<TelegramResponse> replies = new LinkedBlockingQueue<>();
        PublishTelegram.getInstance().sendQueryRequest("p", "TP_SERVER", "9800", telegram, new Listener() {
            public void onMessage(TelegramResponse response) { replies.offer(response); }
            public void onDisconnect() { }
        });
        for (int i = 0; i < 100 && replies.isEmpty(); i++) login.idle(100);
        TelegramResponse reply = replies.poll();
        assertTrue("no reply to " + telegram, reply != null && reply.isSuccess());
    }
}
