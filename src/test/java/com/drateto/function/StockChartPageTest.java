package com.drateto.function;

import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.navigation.StockAppUtils;
import app.net.NetworkManager;
import com.daltafen.AppLogin;
import com.drateto.variable.object.STKItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 34, from the start: a point list row opens the point chart (TechniqueDiagramAfter) with its own
 * layout.
 */
@RunWith(RobolectricTestRunner.class)
public class StockChartPageTest {

    @Test
    public void aPointRowOpensThePointChart() throws Exception {
        try (AppLogin login = AppLogin.start()) {
            for (int i = 0; i < 1200 && !NetworkManager.getInstance().isConnected("S"); i++) {
                login.idle(100); // the quote session the login flow opens
            }
            // the event a point list row sends (CmPointFragment)
            Bundle event = new Bundle();
            event.putString("FunctionType", "EventManager");
            event.putString("FunctionEvent", "TechniqueDiagramAfter");
            Bundle config = new Bundle();
            STKItem stock = new STKItem("2330");
            config.putParcelable("stkItem", stock);
            config.putParcelableArrayList("ItemSet", new java.util.ArrayList<>(java.util.Arrays.asList(stock)));
            config.putInt("ItemPosition", 0);
            config.putInt("d_type", 0);
            config.putInt("f_type", 0);
            config.putString("point", "");
            config.putBoolean("NewStockDetail", true);
            config.putInt("CompositeKey", 341);
            StockAppUtils.addCompositeItem(341, config);
            event.putBundle("Config", config);
            login.activity.loadState(event);
            login.idle(0);
            Fragment page = login.page();
            assertTrue(String.valueOf(page), page instanceof StockChartPage);
            // the chart page's own layout (its setup bar shows the type the row was opened with)
            String type = ((TextView) page.getView().findViewById(R.id.pnl_ftype_text)).getText().toString();
            assertTrue(type, !type.isEmpty());
        }
    }
}
