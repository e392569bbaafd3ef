package com.drateto.function;

import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.daltafen.AppLogin;
import com.daltafen.R;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The 權證篩選 page of the products whose stock index is 3: its list is as tall as its rows and their dividers. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WarrantFilterFragment2HeightTest {

    @Test
    public void theFilterListIsAsTallAsItsRows() throws Exception {
        try (AppLogin login = AppLogin.start()) {
            login.tradeLogin("a123456789", "abc123");
            CommonInfo.stockIndex = 3;
            FragmentNavigator.showFragment(login.activity, login.activity.getSupportFragmentManager(), EnumSet.EventType.WARRANT_FILTER, new Bundle(), R.id.content_frame);
            login.idle(0);
            assertTrue(String.valueOf(login.page()), login.page() instanceof WarrantFilterFragment2);
            WarrantFilterListHeightTest.assertRowsFill(login, login.page().getView().findViewById(R.id.warrant_filter_list));
        }
    }
}
