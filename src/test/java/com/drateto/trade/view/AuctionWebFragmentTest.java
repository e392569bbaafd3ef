package com.drateto.trade.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import app.navigation.FunctionRouter;
import com.daltafen.AppLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * After the trade login (its certificate applied for on the way) the auction page (WEB_AUCTION)
 * opens, under its title 競價拍賣, the auction site's login for the logged-in user: the site's address (it already ends in '?', to which the
 * page adds '&') with the broker's auction code (Brkid) and the user's ID.
 */
@RunWith(RobolectricTestRunner.class)
public class AuctionWebFragmentTest {

    @Test
    public void auctionOpensTheSiteForTheLoggedInUser() throws Exception {
        try (AppLogin login = AppLogin.start()) {
            login.tradeLogin("a123456789", "abc123");

            FunctionRouter.dispatchMenuFunction(login.activity, "WEB_AUCTION", "競價拍賣", login.activity, null);
            login.idle(500);

            assertTrue(String.valueOf(login.page()), login.page() instanceof AuctionWebFragment);
            TextView title = login.activity.getSupportActionBar().getCustomView().findViewWithTag("Text");
            assertEquals("競價拍賣", title.getText().toString());
            WebView web = (WebView) ((ViewGroup) login.page().getView()).getChildAt(0);
            String url = Shadows.shadowOf(web).getLastLoadedUrl();
            assertTrue(url, url.startsWith("https://scas.twse.com.tw/SCAS/Account/Login?&Brkid="));
            assertTrue(url, url.endsWith("&ID=A123456789"));
        }
    }
}
