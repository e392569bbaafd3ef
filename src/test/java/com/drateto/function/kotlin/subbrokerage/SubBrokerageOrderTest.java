package com.drateto.function.kotlin.subbrokerage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import app.prefs2.EncryptedPreferences;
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
import com.drateto.variable.object.CommonInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** Job 18: the US sub-brokerage deep link that waited for the trade login opens the application form from
 * the server's form host, hands the page the login's ID, and is not opened again by a later login. */
@RunWith(RobolectricTestRunner.class)
public class SubBrokerageOrderTest {

    @Test
    public void applyFormLinkOpensTheFormPageOfTheServersHostOnce() throws Exception {
        UserGroup.resetInstance();
        MyDrateto activity = Robolectric.buildActivity(MyDrateto.class).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // the form host as LoginManager stores it from the server list reply ("qac")
        EncryptedPreferences settings = new EncryptedPreferences(activity);
        settings.initDefault();
        settings.putString("qac", "https://forms.example/");
        try (TradeSession session = new TradeSession(activity, "A123456789")) {
            // the link came before the login (MainActivity.handleThirdPartyUri keeps it)
            CommonInfo.pendingUri = "drateto://open?DratetoAction=ussapplyform&wvprops=US1";
            ACCInfo.getInstance().setActivity(activity);
            LoginOption option = new LoginOption();
            option.userId = "A123456789";
            TPLibAdapter adapter = TPLibAdapter.getInstanceFor(activity);
            adapter.setActivity(activity);
            option.notification = option.tpLogin = new TPLogin(adapter.loginHelper, new TPLoginInfo(), adapter.loginCallback);
            adapter.loginHelper.updateUserData(new LoginController(adapter.loginHelper, option, new TPLoginInfo()),
                    CSCTPLogin.buildLoginTelegram("A123456789", "", "", "pw", "0", "", "", "", "1", "imei", 0, "DRT", "", "", "", "", "", "", ""));
            TradeSession.idle(1500);

            assertTrue(activity.dispatchSubBrokerageOrder()); // after the login (TradeMainActivity.isInitialized)
            TradeSession.idle(200);
            Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            assertTrue(String.valueOf(page), page instanceof SubBrokerageOrder);
            WebView form = page.getView().findViewById(R.id.webView);
            assertEquals("https://forms.example/public/v1/uss/form", Shadows.shadowOf(form).getLastLoadedUrl());
            Shadows.shadowOf(form).getWebViewClient().onPageFinished(form, "https://forms.example/public/v1/uss/form");
            String preset = Shadows.shadowOf(form).getLastLoadedUrl();
            assertTrue(preset, preset.startsWith("javascript:setPreFormData(") && preset.contains(",'A123456789',") && preset.endsWith(",'US1')"));

            // handled: a later login finds no link waiting
            assertNull(CommonInfo.pendingUri);
            assertFalse(activity.dispatchSubBrokerageOrder());
        } finally {
            CommonInfo.pendingUri = null;
        }
    }
}
