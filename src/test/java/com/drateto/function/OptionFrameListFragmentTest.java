package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.navigation.FunctionRouter;
import com.daltafen.AppLogin;
import com.drateto.widget.FinanceListExpanableListView;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The options menu (MENU_I5) lists the option classes of the login's catalog; a row opens its T quote. */
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xxhdpi")
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class OptionFrameListFragmentTest {

    @Test
    public void optionListOpensTheTQuoteWithTheServersStrikes() throws Exception {
        try (AppLogin app = AppLogin.start()) {
            app.tradeLogin("a123456789", "abc123");
            FunctionRouter.dispatchMenuFunction(app.activity, "MENU_I5", "選擇權", app.activity, null);
            app.idle(300);
            Fragment page = app.page();
            assertTrue(String.valueOf(page), page instanceof OptionFrameListFragment);
            ViewPager pager = page.getView().findViewById(R.id.viewpager);
            ListView rows = null;
            for (int i = 0; i < pager.getChildCount(); i++) {
                ListView list = (ListView) pager.getChildAt(i);
                if (list.getAdapter().getCount() > 0 && "臺指選擇權".equals(list.getAdapter().getItem(0))) rows = list;
            }
            assertTrue(AppLogin.texts(pager), rows != null);
            assertPage(app);

            rows.performItemClick(rows.getChildAt(0), 0, 0);
            AppLogin.idleUntil(() -> app.page() instanceof OptionTFrame && app.page().getView() != null, 120000);
            Fragment tQuote = app.page();
            assertTrue(String.valueOf(tQuote), tQuote instanceof OptionTFrame);
            // GETOPTEX for TXO: eleven strikes a hundred apart around the class's price, a call
            // and a put on each row
            FinanceListExpanableListView table = tQuote.getView().findViewById(R.id.option_t_frame_expanablelistview);
            AppLogin.idleUntil(() -> table.getExpandableListAdapter() != null && table.getExpandableListAdapter().getGroupCount() > 0, 120000);
            assertEquals(11, table.getExpandableListAdapter().getGroupCount());
            assertPage(app);
            // the column titles stand in the title row, the table's rows right under them (no blank band between)
            TextView strikeTitle = tQuote.getView().findViewById(R.id.option_t_frame_column_middle_title);
            int[] titleAt = new int[2], tableAt = new int[2];
            strikeTitle.getLocationOnScreen(titleAt);
            table.getLocationOnScreen(tableAt);
            assertEquals("履約價", strikeTitle.getText().toString());
            assertEquals(titleAt[1] + strikeTitle.getHeight(), tableAt[1]);
            String price = ((TextView) tQuote.getView().findViewById(R.id.option_t_frame_title_price_val)).getText().toString();
            int middle = (int) Double.parseDouble(price) / 100 * 100;
            String strikes = AppLogin.texts(table);
            assertTrue(strikes, strikes.contains(String.valueOf(middle)) && strikes.contains(String.valueOf(middle + 100)));
            // one price a contract, on the options' point: the header and the middle strike's call keep the table's prices after the class's and series' quotes come
            app.idle(2000);
            byte[] reply = app.server.answers().answer("FUN=GETOPTEX;S=TXO;").content;
            String[] records = new String(reply, 8, reply.length - 8, StandardCharsets.UTF_8).split("\u0001");
            price = ((TextView) tQuote.getView().findViewById(R.id.option_t_frame_title_price_val)).getText().toString();
            assertEquals(price, deal(records[2]), Double.parseDouble(price.replace(",", "")), 0);
            List<Double> shown = new ArrayList<>();
            for (Map.Entry<String, Integer> text : AppLogin.drawn(table)) {
                // each price in the options market's form (no trailing zeros), whether from the table or a series' quote
                assertTrue(text.getKey(), !text.getKey().matches("[\\d,]+\\.\\d*0"));
                if (text.getKey().matches("[\\d,]+(\\.\\d+)?")) shown.add(Double.parseDouble(text.getKey().replace(",", "")));
            }
            for (double shownPrice : shown) assertEquals(shown.toString(), Math.rint(shownPrice), shownPrice, 0);
            int contracts = 0;
            for (String record : records) {
                if (record.matches("0TXO\\d{6}C" + middle + ",.*")) {
                    contracts++;
                    assertTrue(record + " " + shown, shown.contains(deal(record)));
                }
            }
            assertEquals(1, contracts);
            // 轉 on the first class turns the table sideways, 轉 left of the classes' up and down buttons, and the page draws
            tQuote.getView().findViewById(R.id.option_t_frame_vertical_rotate_btn).performClick();
            app.idle(1000);
            android.view.View rotate = tQuote.getView().findViewById(R.id.option_t_frame_horizental_rotate_btn);
            android.view.View up = tQuote.getView().findViewById(R.id.option_t_frame_horizental_up_btn);
            assertTrue(rotate.isShown() && up.isShown() && rotate.getWidth() > 0 && rotate.getRight() <= up.getLeft());
            assertTrue(AppLogin.texts(table), AppLogin.drawn(app.activity.getWindow().getDecorView()).size() > 0);
            // the screen turned as asked, the sideways page's buttons read whole (上一頁/下一頁 and the month's were 1 and 11 px)
            assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, app.activity.getRequestedOrientation());
            RealTimeDiagramRotateTest.turn(app, "+land");
            assertPage(app);
            TextView month = tQuote.getView().findViewById(R.id.option_t_frame_change_month_btn);
            assertTrue(month.getText().toString(), month.getText().toString().startsWith("臺指選擇權"));
            for (int id : new int[] {R.id.option_t_frame_horizental_up_btn, R.id.option_t_frame_horizental_dn_btn, R.id.option_t_frame_change_month_btn}) {
                TextView button = tQuote.getView().findViewById(id);
                assertTrue(button.getText() + " " + button.getTextSize(), button.isShown() && button.getLayout().getLineCount() == 1
                        && button.getLayout().getLineWidth(0) <= button.getWidth() - button.getTotalPaddingLeft() - button.getTotalPaddingRight());
            }
            // 下一頁 (a finger's tap) pages to the next class: the sub title names its underlying in place of TXO's, and the page reads whole again
            TextView underlying = tQuote.getView().findViewById(R.id.option_t_frame_horizental_sub_title);
            String before = underlying.getText().toString();
            RealTimeDiagramRotateTest.tapInWindow(app, tQuote.getView().findViewById(R.id.option_t_frame_horizental_dn_btn));
            AppLogin.idleUntil(() -> !underlying.getText().toString().equals(before) && table.getExpandableListAdapter().getGroupCount() > 0, 120000);
            assertTrue(before + " -> " + underlying.getText(), !underlying.getText().toString().equals(before) && !underlying.getText().toString().contains("--"));
            // the month button follows, naming the class now shown (電子選擇權, the settings' next after 臺指選擇權)
            assertTrue(month.getText().toString(), month.getText().toString().startsWith("電子選擇權"));
            assertPage(app);
        }
    }

    /** The page check over the window (page and bar), laid out again. */
    private static void assertPage(AppLogin app) throws InterruptedException {
        app.activity.getWindow().getDecorView().requestLayout();
        app.idle(300);
        AppLogin.assertPage(app.activity.getWindow().getDecorView());
    }

    /** The deal (c) of a T table record. */
    private static double deal(String record) {
        for (String field : record.split(",")) {
            if (field.startsWith("c")) return Double.parseDouble(field.substring(1));
        }
        return Double.NaN;
    }
}
