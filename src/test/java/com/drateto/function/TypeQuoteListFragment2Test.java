package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Handler;
import android.view.ViewGroup;

import com.daltafen.AppLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/** A sector's stock list (TypeQuoteListFrameKind): when the connection drops it says so over the list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TypeQuoteListFragment2Test {

    @Test
    public void aDroppedConnectionShowsTheTimeout() throws Exception {
        try (AppLogin login = AppLogin.start()) {
            Bundle config = new Bundle();
            config.putString("MarketType", "0101");
            config.putString("FunctionName", "水泥工業");
            Bundle event = new Bundle();
            event.putString("FunctionType", "EventManager");
            event.putString("FunctionEvent", "TypeQuoteListFrameKind");
            event.putBundle("Config", config);
            login.activity.loadState(event);
            AppLogin.idleUntil(() -> login.page() instanceof TypeQuoteListFragment2 && login.page().getView() != null, 120000);
            login.idle(2000); // its query answered

            // what the query's listener passes on when the connection drops
            ((Handler) ReflectionHelpers.getField(login.page(), "handler")).sendEmptyMessage(1);
            login.idle(300);
            ViewGroup content = login.page().getView().findViewById(ViewIds.down);
            assertEquals(2, content.getChildCount());
            String shown = AppLogin.texts(content.getChildAt(1));
            assertTrue(shown, shown.contains("與伺服器交換資料逾時"));
        }
    }
}
