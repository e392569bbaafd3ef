package com.drateto.function.fondation;

import static org.junit.Assert.assertEquals;

import android.view.View;

import app.net.NetworkManager;
import app.plugin.PluginRegistry;
import app.prefs2.EncryptedPreferences;
import com.daltafen.AppLogin;
import com.daltafen.R;
import fund.ui.FundListFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * 我的基金 with a fund kept, while the server answers its quotes (AFList) with no body: the list asks again a few
 * times, then ends its progress with a message.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FondationListEmptyReplyTest {

    @Test
    public void quotesWithNoBodyEndTheProgress() throws Exception {
        try (AppLogin login = AppLogin.start()) {
            AppLogin.idleUntil(() -> NetworkManager.getInstance().isConnected("S"), 120000);
            login.tradeLogin("a123456789", "abc123");
            EncryptedPreferences prefs = new EncryptedPreferences(login.activity);
            prefs.initDefault();
            prefs.putString(PluginRegistry.stockService.getUserId() + "_FondationList", "A0302");
            login.server.emptyOn = "AFList";
            FundListFragmentTest.openFunds(login);
            View progress = login.activity.findViewById(R.id.activity_full_screen_progress_bar);
            AppLogin.idleUntil(() -> "伺服器資料異常".equals(ShadowToast.getTextOfLatestToast()), 60000);
            assertEquals("伺服器資料異常", ShadowToast.getTextOfLatestToast());
            login.idle(300);
            assertEquals(View.GONE, progress.getVisibility());
        }
    }
}
