package com.drateto.trade.account;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.daltafen.CSCTPLogin;
import com.daltafen.MyDrateto;
import com.daltafen.R;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.phone.login.LoginController;
import com.drateto.securities.phone.login.LoginOption;
import com.drateto.securities.phone.login.TPLogin;
import com.drateto.securities.phone.login.TPLoginInfo;
import com.drateto.trade.order.TradeSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

import welmetra.WelmeTraMsgManager;

/** Job 21: the order report the trade server pushes after an order, and the deal report after it is dealt, pop up over the page with their texts. */
@RunWith(RobolectricTestRunner.class)
public class CertActiveHandlerTest {

    @Test
    public void orderReportPushedAfterAnOrderPopsUp() throws Exception {
        ActivityController<MyDrateto> launch = Robolectric.buildActivity(MyDrateto.class).setup();
        MyDrateto activity = launch.get();
        TradeSession.idle(200);
        try (TradeSession session = new TradeSession(activity, "A123456789")) {
            tradeLogin(activity);
            // a buy above the stand-in's ask (2330: 130.50, limits 117 to 143): accepted and dealt at once at the ask
            String shown = reportsShown(activity, session, "FUN=W1001;PID=DRT;ID=A123456789;BID=9800;AC=1234567;STYPE=0;STKID=2330;BS=B;VOL=1000;ORDERPRICE=131;CHKCODE=7;");
            assertTrue(shown, shown.contains("W1001 order S") && shown.contains(": 9800-1234567 B 2330 1000 @ 131"));
            assertTrue(shown, shown.contains("W1001 deal S") && shown.contains(": 9800-1234567 B 2330 1000 @ 130.50"));
            WelmeTraMsgManager.getInstance().dismiss();
        } finally {
            launch.pause().stop().destroy(); // the page's listeners go with it
        }
    }

    /** The report settings (ActiveBack): with deal reports turned off there, a dealt order pops up its order report only. */
    @Test
    public void dealReportsTurnedOffInTheSettingsDoNotPopUp() throws Exception {
        ActivityController<MyDrateto> launch = Robolectric.buildActivity(MyDrateto.class).setup();
        MyDrateto activity = launch.get();
        TradeSession.idle(200);
        try (TradeSession session = new TradeSession(activity, "A123456789")) {
            tradeLogin(activity);
            Bundle open = new Bundle(); // as the settings list's ActiveBack item opens it
            open.putString("FunctionType", "EventManager");
            open.putString("FunctionEvent", "ActiveBack");
            Bundle config = new Bundle();
            config.putString("functionName", "回報設定");
            open.putBundle("Config", config);
            activity.loadState(open);
            TradeSession.idle(500);
            View settings = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
            String labels = TradeSession.texts(settings);
            assertTrue(labels, labels.contains("委託回報通知|開啟|關閉|委託回報|") && labels.contains("成交回報通知|開啟|關閉|成交回報|"));
            ((RadioGroup) settings.findViewById(R.id.rgroup3)).getChildAt(1).performClick(); // deal reports: 關閉
            assertTrue(click(activity.getWindow().getDecorView(), "完成"));
            TradeSession.idle(200);

            String shown = reportsShown(activity, session, "FUN=W1001;PID=DRT;ID=A123456789;BID=9800;AC=1234567;STYPE=0;STKID=2330;BS=B;VOL=1000;ORDERPRICE=131;CHKCODE=7;");
            assertTrue(shown, shown.contains("W1001 order S") && !shown.contains("W1001 deal S"));
            WelmeTraMsgManager.getInstance().dismiss();
        } finally {
            ACCInfo.getInstance().setTradeFlags("1,1,0,0,1,1,0,0"); // the process's one ACCInfo: reports on again
            launch.pause().stop().destroy();
        }
    }

    /** The trade login, its reply read by LoginController as the login page does, with the pop-up bound to this launch. */
    private static void tradeLogin(MyDrateto activity) throws Exception {
        ACCInfo.getInstance().setActivity(activity);
        UserGroup.resetInstance();
        TPLibAdapter adapter = TPLibAdapter.getInstanceFor(activity);
        adapter.getSecurityHelper().activity = activity; // the process's one adapter and pop-up, bound to this launch
        app.net.NetworkManager.getInstance().setTpListener(adapter.getSecurityHelper()::onServerMessage); // an earlier launch's end replaced the manager
        WelmeTraMsgManager.getInstance().attach(activity, activity.getWindow().getDecorView(), 45);
        WelmeTraMsgManager.getInstance().dismiss();
        LoginOption option = new LoginOption();
        option.userId = "A123456789";
        option.notification = option.tpLogin = new TPLogin(adapter.loginHelper, new TPLoginInfo(), adapter.loginCallback);
        adapter.loginHelper.updateUserData(new LoginController(adapter.loginHelper, option, new TPLoginInfo()),
                CSCTPLogin.buildLoginTelegram("A123456789", "", "", "pw", "0", "", "", "", "1", "imei", 0, "DRT", "", "", "", "", "", "", ""));
        TradeSession.idle(1500);
    }

    /** Sends the order on the app's trade connection and collects what the pop-up shows while its reports come. */
    private static String reportsShown(MyDrateto activity, TradeSession session, String order) throws Exception {
        session.send(order);
        WindowManager windows = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        String shown = "";
        for (int i = 0; i < 40; i++) {
            TradeSession.idle(50);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the pop-up shows one report after the other
            for (View window : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) {
                shown += TradeSession.texts(window);
            }
        }
        return shown;
    }

    private static boolean click(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root.performClick();
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) if (click(((ViewGroup) root).getChildAt(i), text)) return true;
        return false;
    }
}
