package com.drateto.function.kernal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Instrumentation;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.test.platform.app.InstrumentationRegistry;

import app.trade.order.SplitOrderFragment;

import com.daltafen.AppLogin;
import com.daltafen.CSCTPLogin;
import com.daltafen.MyDrateto;
import com.daltafen.R;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.phone.login.LoginController;
import com.drateto.securities.phone.login.LoginOption;
import com.drateto.securities.phone.login.TPLogin;
import com.drateto.securities.phone.login.TPLoginInfo;
import com.drateto.trade.account.TPLibAdapter;
import com.drateto.trade.order.TradeSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * Job 56: a stock-order link from another app that comes before the trade login waits for it, and
 * its order page opens with the link's stock and price as soon as the login completes (not at the
 * next resume).
 */
@RunWith(RobolectricTestRunner.class)
public class StockOrderLinkTest {

    @Test
    public void aLinkTakenBeforeTheLoginOpensItsOrderWhenTheLoginCompletes() throws Exception {
        MyDrateto activity = Robolectric.buildActivity(MyDrateto.class).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // the link arrives as Android hands the running app a new intent
        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        host.callActivityOnPause(activity);
        host.callActivityOnNewIntent(activity, new Intent(Intent.ACTION_VIEW,
                Uri.parse("drateto://open?DratetoAction=SO&STOCKID=2330&VOL=1&BS=B&PRICE=600&USERID=A123456789")));
        host.callActivityOnResume(activity);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals("SO", ACCInfo.getInstance().getUrlOrderType());

        try (TradeSession session = new TradeSession(activity, "A123456789")) {
            // the trade login's request (W7003) and its reply, handled by the program's login controller
            UserGroup.resetInstance();
            LoginOption option = new LoginOption();
            option.userId = "A123456789";
            TPLibAdapter adapter = TPLibAdapter.getInstanceFor(activity);
            adapter.setActivity(activity);
            option.notification = option.tpLogin = new TPLogin(adapter.loginHelper, new TPLoginInfo(), adapter.loginCallback);
            adapter.loginHelper.updateUserData(new LoginController(adapter.loginHelper, option, new TPLoginInfo()),
                    CSCTPLogin.buildLoginTelegram("A123456789", "", "", "pw", "0", "", "", "", "1", "imei", 0, "DRT", "", "", "", "", "", "", ""));
            Fragment page = null;
            for (int i = 0; i < 50 && !(page instanceof SplitOrderFragment); i++) {
                TradeSession.idle(100);
                page = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            }

            assertTrue(String.valueOf(page), page instanceof SplitOrderFragment);
            String shown = AppLogin.texts(page.getView());
            assertTrue(shown, shown.contains("買進|賣出|2330|600"));
            assertEquals("", ACCInfo.getInstance().getUrlOrderType());
        } finally {
            ACCInfo.getInstance().setUrlOrderType("");
        }
    }
}
