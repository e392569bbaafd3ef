package com.daltafen;

import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.ViewGroup;

import com.drateto.function.ViewIds;
import com.drateto.securities.widget.DratetoWebViewExt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** After the trade login the broker channel page (DratetoChannel) signs on with the logged-in user and its accounts. */
@RunWith(RobolectricTestRunner.class)
public class RedirectWebViewFragmentTest {

    @Test
    public void channelPageSignsOnWithTheTradeUser() throws Exception {
        try (AppLogin login = AppLogin.start()) {
            // not the sample id A123456789: the page must carry this user's own
            login.tradeLogin("M156789012", "pw1234");

            // As a server menu entry opens it: code "channel@showActionBar@includeExtra".
            Bundle config = new Bundle();
            config.putString("code", "FUND@Y@Y");
            config.putString("name", "券商新聞");
            Bundle event = new Bundle();
            event.putString("FunctionType", "EventManager");
            event.putString("FunctionEvent", "DratetoChannel");
            event.putBundle("Config", config);
            login.activity.loadState(event);
            login.idle(500);

            assertTrue(String.valueOf(login.page()), login.page() instanceof RedirectWebViewFragment);
            login.activity.getWindow().getDecorView().requestLayout();
            login.idle(300);
            AppLogin.assertPage(login.activity.getWindow().getDecorView());
            DratetoWebViewExt web = (DratetoWebViewExt) ((ViewGroup) login.page().getView().findViewById(ViewIds.content)).getChildAt(0);
            String signOn = web.getHttpPostData();
            assertTrue(signOn, signOn.contains("idno=M156789012"));
            assertTrue(signOn, signOn.contains("&channel=FUND"));
            // includeExtra: the user's accounts, each group by its holder's id
            assertTrue(signOn, signOn.contains("\"accounts\":{\"STK\":[\"M156789012\"],\"FUT\":[\"M156789012\"]"));
        }
    }
}
