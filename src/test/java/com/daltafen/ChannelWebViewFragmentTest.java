package com.daltafen;

import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.drateto.securities.widget.DratetoWebViewExt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The password area page (pwdArea), opened as the login page's 忘記密碼？ opens it, signs on with the logged-in user. */
@RunWith(RobolectricTestRunner.class)
public class ChannelWebViewFragmentTest {

    @Test
    public void passwordAreaSignsOnWithTheTradeUser() throws Exception {
        try (AppLogin login = AppLogin.start()) {
            login.tradeLogin("M156789012", "pw1234");

            Bundle config = new Bundle();
            config.putString("code", "pwd");
            config.putString("name", "密碼專區");
            Bundle event = new Bundle();
            event.putString("FunctionType", "EventManager");
            event.putString("FunctionEvent", "pwdArea");
            event.putBundle("Config", config);
            login.activity.loadState(event);
            login.idle(500);

            assertTrue(String.valueOf(login.page()), login.page() instanceof ChannelWebViewFragment);
            String signOn = AppLogin.find(login.page().getView(), DratetoWebViewExt.class).getHttpPostData();
            assertTrue(signOn, signOn.contains("&idno=M156789012&channel=pwd"));
        }
    }
}
