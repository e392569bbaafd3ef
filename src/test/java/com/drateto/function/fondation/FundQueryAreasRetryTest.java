package com.drateto.function.fondation;

import static org.junit.Assert.assertArrayEquals;

import androidx.fragment.app.Fragment;

import fund.ui.FundListFragmentTest;
import app.net.NetworkManager;
import app.net.Record;
import com.daltafen.AppLogin;
import com.drateto.widget.DratetoViewPager;
import fund.FundParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * 基金查詢 with the fund companies kept and the investment areas missing (their reply lost): an update with zero records
 * loads the areas again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FundQueryAreasRetryTest {

    @Test
    public void aZeroRecordUpdateLoadsTheMissingAreas() throws Exception {
        try (AppLogin login = AppLogin.start()) {
            AppLogin.idleUntil(() -> NetworkManager.getInstance().isConnected("S"), 120000);
            login.tradeLogin("a123456789", "abc123");
            // the main menu's 基金, its 基金查詢 tab
            FundListFragmentTest.openFunds(login);
            Fragment page = login.page();
            ((DratetoViewPager) page.getView().findViewById(com.daltafen.R.id.viewPage)).setCurrentItem(1);
            AppLogin.idleUntil(() -> !FundParserFactory.forAreas().needsFetch(), 120000);
            FundQueryFragment query = null;
            for (Fragment child : page.getChildFragmentManager().getFragments()) {
                if (child instanceof FundQueryFragment) query = (FundQueryFragment) child;
            }
            // the areas' reply lost: none kept, none on the page
            FundParserFactory.forAreas().parse("{\"root\":{}}");
            java.lang.reflect.Field areas = FundQueryFragment.class.getDeclaredField("fundAreas");
            areas.setAccessible(true);
            areas.set(query, null);

            query.onDataReceived(new Record());
            AppLogin.idleUntil(() -> !FundParserFactory.forAreas().needsFetch(), 30000);
            assertArrayEquals(new String[] {"不限", "投資地區R1", "投資地區R2", "投資地區R3", "投資地區R4"}, FundParserFactory.forAreas().getNames());
        }
    }
}
