package com.drateto.trade.account;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import com.daltafen.CSCTPLogin;
import com.daltafen.MyDrateto;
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
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import welmetra.WelmeTraMsgManager;

/** Job 21: the order report the trade server pushes after an order pops up over the page with its text. */
@RunWith(RobolectricTestRunner.class)
public class CertActiveHandlerTest {

    @Test
    public void orderReportPushedAfterAnOrderPopsUp() throws Exception {
        ActivityController<MyDrateto> launch = Robolectric.buildActivity(MyDrateto.class).setup();
        MyDrateto activity = launch.get();
        TradeSession.idle(200);
        try (TradeSession session = new TradeSession(activity, "A123456789")) {
            ACCInfo.getInstance().setActivity(activity);
            UserGroup.resetInstance();
            TPLibAdapter adapter = TPLibAdapter.getInstanceFor(activity);
            adapter.getSecurityHelper().activity = activity; // the process's one adapter and pop-up, bound to this launch
            app.net.NetworkManager.getInstance().setTpListener(adapter.getSecurityHelper()::onServerMessage); // an earlier launch's end replaced the manager
            WelmeTraMsgManager.getInstance().attach(activity, activity.getWindow().getDecorView(), 45);
            WelmeTraMsgManager.getInstance().dismiss();
            // the trade login, its reply read by LoginController as the login page does
            LoginOption option = new LoginOption();
            option.userId = "A123456789";
            option.tpLogin = option.telegramHandler = new TPLogin(adapter.loginHelper, new TPLoginInfo(), adapter.loginCallback);
            adapter.loginHelper.updateUserData(new LoginController(adapter.loginHelper, option, new TPLoginInfo()),
                    CSCTPLogin.buildLoginTelegram("A123456789", "", "", "pw", "0", "", "", "", "1", "imei", 0, "DRT", "", "", "", "", "", "", ""));
            TradeSession.idle(1500);

            session.send("FUN=W1001;PID=DRT;ID=A123456789;BID=9800;AC=1234567;STYPE=0;STKID=2330;BS=B;VOL=1000;ORDERPRICE=600;CHKCODE=7;");
            TradeSession.idle(1500);

            WindowManager windows = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            String shown = "";
            for (View window : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) {
                shown += TradeSession.texts(window);
            }
            assertTrue(shown, shown.contains("W1001 order S") && shown.contains(": 9800-1234567 B 2330 1000 @ 600"));
            WelmeTraMsgManager.getInstance().dismiss();
        } finally {
            launch.pause().stop().destroy(); // the page's listeners go with it
        }
    }
}
