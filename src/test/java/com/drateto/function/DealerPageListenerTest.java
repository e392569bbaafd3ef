package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.daltafen.AppLogin;
import com.drateto.variable.object.STKItem;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The cross-rate page (CrossExchangeV2): a pushed quote whose deal is 0 leaves its row's rate as it was. */
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xxhdpi")
@RunWith(RobolectricTestRunner.class)
public class DealerPageListenerTest {

    private static STKItem item(String code, String deal) {
        STKItem item = new STKItem();
        item.code = code;
        item.name = code;
        item.deal = deal;
        return item;
    }

    @Test
    public void aPushedZeroDealLeavesTheRateAsItWas() throws Exception {
        try (AppLogin login = AppLogin.start()) {
            ArrayList<STKItem> set = new ArrayList<>();
            set.add(item("EURD", "1.1"));
            set.add(item("JPYD", "150"));
            Bundle config = new Bundle();
            config.putParcelableArrayList("ItemSet", set);
            config.putString("FunctionName", "交叉匯率");
            Bundle event = new Bundle();
            event.putString("FunctionType", "EventManager");
            event.putString("FunctionEvent", "CrossExchangeV2");
            event.putBundle("Config", config);
            login.activity.loadState(event);
            login.idle(0);
            assertTrue(String.valueOf(login.page()), login.page() instanceof DealerPageListener);
            app.net.ResponseHandler push = ReflectionHelpers.getField(login.page(), "pushListener");
            push.onPayload("P", "EURD", "0EURD\u0002c0\u0003\u0002".getBytes(StandardCharsets.UTF_8));
            login.idle(300);
            Object[] rows = ReflectionHelpers.getField(login.page(), "rows");
            assertEquals("1.1", ReflectionHelpers.getField(rows[1], "rate"));
        }
    }
}
