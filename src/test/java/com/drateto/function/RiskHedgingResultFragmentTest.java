package com.drateto.function;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import androidx.lifecycle.Lifecycle;

import com.daltafen.AppLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

/** The risk-hedging result page, as created, takes the query and the rows the risk-hedging page hands it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class RiskHedgingResultFragmentTest {

    @Test
    public void readsTheQueryItIsHanded() throws Exception {
        try (AppLogin login = AppLogin.start()) {
            Bundle config = new Bundle();
            config.putString("itemID", "2330");
            config.putString("type", "2");
            config.putString("date", "1");
            config.putString("trade_unit", "0");
            config.putString("item_unit", "1000");
            ArrayList<String[]> rows = new ArrayList<>();
            rows.add(new String[]{"1", "030001", "1.5"});
            config.putSerializable("hedgeItem", rows);
            config.putInt("hedgCount", 1);
            RiskHedgingResultFragment page = new RiskHedgingResultFragment();
            page.setArguments(config);
            login.activity.getSupportFragmentManager().beginTransaction().add(page, "hedge")
                    .setMaxLifecycle(page, Lifecycle.State.CREATED).commitNow();

            String read = "";
            for (String field : new String[]{"accountKey", "strategyType", "productCode", "marketCode", "holdingQuantity", "totalRecords"}) {
                read += ReflectionHelpers.getField(page, field) + "|";
            }
            assertEquals("2330|2|1|0|1000|1|", read);
            assertEquals("030001", page.rows.get(0)[1]);
        }
    }
}
