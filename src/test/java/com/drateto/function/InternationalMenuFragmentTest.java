package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import app.navigation.FunctionRouter;
import com.daltafen.AppLogin;
import com.daltafen.MyDrateto;
import com.drateto.variable.object.STKItem;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** After the logins the international menu (MENU_I6) lists the foreign markets; the US row opens its exchanges, an exchange its lists, and a list its stocks quoted by the stand-in. */
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xxhdpi")
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class InternationalMenuFragmentTest {

    @Test
    public void theUsRowLeadsThroughAnExchangeToItsListPage() throws Exception {
        try (AppLogin app = AppLogin.start()) {
            // the app session names the foreign quote modes (UST: US quotes real-time)
            app.tradeLogin("a123456789", "abc123");
            MyDrateto activity = app.activity;
            FunctionRouter.dispatchMenuFunction(activity, "MENU_I6", "國際", activity, null);
            idle(300);
            Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            assertTrue(String.valueOf(page), page instanceof InternationalMenuFragment);
            assertEquals("國際指數", ((com.drateto.widget.DratetoTextView) activity.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_title)).getText());
            GridView markets = page.getView().findViewById(R.id.content);
            assertEquals(3, markets.getCount());
            assertEquals("美股", markets.getAdapter().getItem(1));
            assertTrue("rows drawn", markets.getHeight() > 0 && markets.getChildCount() == 3);
            app.activity.getWindow().getDecorView().requestLayout();
            app.idle(300);
            AppLogin.assertPage(app.activity.getWindow().getDecorView());

            markets.performItemClick(markets.getChildAt(1), 1, 1);
            idle(300);
            page = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            assertTrue(String.valueOf(page), page instanceof UsQuoteTypeFragment);
            app.activity.getWindow().getDecorView().requestLayout();
            org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
            app.idle(300);
            AppLogin.assertPage(app.activity.getWindow().getDecorView());
            ListView exchanges = page.getView().findViewById(R.id.listview);
            assertEquals(4, exchanges.getCount());
            assertEquals("紐約證交所", ((android.widget.TextView) exchanges.getChildAt(0).findViewById(R.id.item)).getText().toString());

            exchanges.performItemClick(exchanges.getChildAt(0), 0, 0);
            idle(300);
            exchanges = page.getView().findViewById(R.id.listview);
            assertEquals(2, exchanges.getCount());
            assertEquals("紐約上市股票", exchanges.getAdapter().getItem(1));
            exchanges.performItemClick(exchanges.getChildAt(1), 1, 1);
            AppLogin.idleUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof FinanceListManagerV2
                    && activity.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView() != null, 120000);
            page = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            assertTrue(String.valueOf(page), page instanceof FinanceListManagerV2);
            ExpandableListView list = page.getView().findViewById(R.id.expanablelistview);
            for (int i = 0; i < 1200 && (list.getExpandableListAdapter() == null || list.getExpandableListAdapter().getGroupCount() == 0
                    || ((com.drateto.variable.object.STKItem) list.getExpandableListAdapter().getGroup(0)).deal == null); i++) {
                idle(100);
            }
            ExpandableListAdapter rows = list.getExpandableListAdapter();
            // the New York listed stocks (1101), each quoted from its code
            assertEquals(10, rows.getGroupCount());
            STKItem first = (STKItem) rows.getGroup(0);
            assertEquals("1101.US", first.code);
            double deal = Double.parseDouble(first.deal);
            assertTrue(first.deal, deal >= Double.parseDouble(first.downPrice) && deal <= Double.parseDouble(first.upPrice));
        }
    }

    private static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }
}
