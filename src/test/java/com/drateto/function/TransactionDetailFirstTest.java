package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.daltafen.AppLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The stock detail's 明細: 最新 tapped shows the latest ticks, its selected face (btn_lgray) under its #006F92
 * word, which reads on it as 即時's and 歷史's white words do on the same face, and the page passes the page check.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TransactionDetailFirstTest {

    @Test
    public void theSelectedLatestReadsOnItsFace() throws Exception {
        try (AppLogin app = AppLogin.start()) {
            app.tradeLogin("a123456789", "abc123");
            StockDetailFrameTest.openDetail(app, "2330");
            Fragment page = app.page();
            ViewPager pages = page.getView().findViewById(R.id.stock_detail_frame_view_page);
            pages.setCurrentItem(2, false);
            app.idle(0);
            Fragment ticksPage = page.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.stock_detail_frame_view_page + ":2");
            assertTrue(String.valueOf(ticksPage), ticksPage instanceof TransactionDetailFragment);
            ListView ticks = AppLogin.find(ticksPage.getView(), ListView.class);
            AppLogin.idleUntil(() -> ticks.getAdapter() != null && ticks.getAdapter().getCount() > 0, 120000);

            TextView latest = ticksPage.getView().findViewById(R.id.btn_first);
            assertEquals("最新", latest.getText().toString());
            StockDetailFrameTest.tap(latest);
            app.idle(300);
            AppLogin.idleUntil(() -> ticks.getAdapter().getCount() > 0 && ticks.getVisibility() == android.view.View.VISIBLE, 120000);
            assertEquals(0xff006f92, latest.getCurrentTextColor());
            StockDetailFrameTest.layOutAndDraw(app);
            AppLogin.assertPage(app.activity.getWindow().getDecorView());
        }
    }
}
