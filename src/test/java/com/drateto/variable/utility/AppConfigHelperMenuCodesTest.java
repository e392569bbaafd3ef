package com.drateto.variable.utility;

import static org.junit.Assert.assertArrayEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppConfigHelperMenuCodesTest {

    @Test
    public void theTypeAndStockMenuIsReadUnderTheKeyItIsLookedUpBy() {
        Context context = RuntimeEnvironment.getApplication();
        // Callers pass the market type as "code" and the stock code as "market".
        AppConfigHelper.getConfig(context).setProperty("_ZZ_000001.SH_STOCK_DETAIL_FRAME_V1_MENU_CODE", "100024,100026");

        assertArrayEquals(new String[]{"100024", "100026"},
                AppConfigHelper.getMenuCodes(context, "ZZ", "07", "000001.SH"));
    }
}
