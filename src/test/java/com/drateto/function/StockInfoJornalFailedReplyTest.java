package com.drateto.function;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.view.View;

import app.net.Listener;
import app.net.TelegramResponse;
import app.stockinfo.NativeStockJornalFragment;
import com.daltafen.AppLogin;
import com.daltafen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/**
 * The stock info's journal page (VIP query): a reply whose status reports a failure (sub code not
 * 0) shows the no-data text, not a list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StockInfoJornalFailedReplyTest {

    @Test
    public void aFailedReplyShowsNoData() throws Exception {
        try (AppLogin login = AppLogin.start()) {
            NativeStockJornalFragment page = new NativeStockJornalFragment();
            Bundle arguments = new Bundle();
            arguments.putString("idCode", "2330");
            page.setArguments(arguments);
            login.activity.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, page).commitNow();
            login.idle(0);

            TelegramResponse reply = new TelegramResponse();
            reply.errorCode = 1;
            reply.message = "(1)failed";
            reply.content = "{\"root\":{\"rc\":\"000\",\"item\":[{\"t\":\"除權息\",\"a\":\"2024/07/01\"}]}}";
            ((Listener) ReflectionHelpers.getField(page, "jornalCallback")).onMessage(reply);
            login.idle(300);

            assertEquals(View.VISIBLE, page.getView().findViewById(ViewIds.no_data_text).getVisibility());
            assertEquals(View.GONE, page.getView().findViewById(ViewIds.adjornal_listview).getVisibility());
        }
    }
}
