package com.drateto.function.fondation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import androidx.fragment.app.Fragment;

import fund.ui.FundListFragmentTest;
import app.net.NetworkManager;
import app.net.Record;
import com.daltafen.AppLogin;
import com.drateto.widget.DratetoViewPager;
import fund.FundParserFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * 基金查詢 while the server answers its fund companies, then its investment areas, with no body: each time a
 * message, and the next zero-record update asks again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FundQueryEmptyReplyTest {

    @After
    public void emptyTheFundLists() {
        FundParserFactory.forCompanies().parse("{\"root\":{}}");
        FundParserFactory.forAreas().parse("{\"root\":{}}");
    }

    @Test
    public void repliesWithNoBodyAreAskedAgain() throws Exception {
        emptyTheFundLists();
        try (AppLogin login = AppLogin.start()) {
            AppLogin.idleUntil(() -> NetworkManager.getInstance().isConnected("S"), 120000);
            login.tradeLogin("a123456789", "abc123");
            login.server.emptyOn = "AFQuery";
            FundListFragmentTest.openFunds(login);
            Fragment page = login.page();
            ((DratetoViewPager) page.getView().findViewById(com.daltafen.R.id.viewPage)).setCurrentItem(1);
            AppLogin.idleUntil(() -> "無法取得基金公司資料!".equals(ShadowToast.getTextOfLatestToast()), 60000);
            assertEquals("無法取得基金公司資料!", ShadowToast.getTextOfLatestToast());
            FundQueryFragment query = null;
            for (Fragment child : page.getChildFragmentManager().getFragments()) {
                if (child instanceof FundQueryFragment) query = (FundQueryFragment) child;
            }
            // the companies come; the areas (AFQuery type 2) with no body
            login.server.emptyOn = "type=2";
            query.onDataReceived(new Record());
            AppLogin.idleUntil(() -> "無法取得投資地區清單資料!".equals(ShadowToast.getTextOfLatestToast()), 60000);
            assertEquals("無法取得投資地區清單資料!", ShadowToast.getTextOfLatestToast());
            login.server.emptyOn = null;
            query.onDataReceived(new Record());
            AppLogin.idleUntil(() -> !FundParserFactory.forAreas().needsFetch(), 30000);
            assertArrayEquals(new String[] {"不限", "投資地區R1", "投資地區R2", "投資地區R3", "投資地區R4"}, FundParserFactory.forAreas().getNames());
        }
    }
}
