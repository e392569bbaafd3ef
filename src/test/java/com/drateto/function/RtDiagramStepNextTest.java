package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.daltafen.AppLogin;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The stock page of a sector's stock turned to landscape (app.alert.RtDiagramFragment): its 下一檔
 * pages to the list's next stock and draws its day's chart; back in portrait, the bar's arrow to the next stock and
 * 走勢's rotate button give that stock's landscape chart, whose 下一檔 pages on again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RtDiagramStepNextTest {

    @Test
    public void theLandscapeChartsNextStepPagesToTheListsNextStockAlsoAfterAnEarlierVisit() throws Exception {
        try (AppLogin app = AppLogin.start()) {
            app.tradeLogin("a123456789", "abc123");
            RtDiagramStepButtonsTest.openSectorList(app); // 類股, the first group's second sector: its quote list
            // the list's codes, as its rows show them
            List<String> codes = new ArrayList<>();
            ArrayList<View> rows = new ArrayList<>();
            AbsListView list = AppLogin.find(app.page().getView(), AbsListView.class);
            for (int i = 0; i < list.getChildCount(); i++) {
                View code = list.getChildAt(i).findViewById(R.id.finance_list_item_code);
                if (code != null) codes.add(code instanceof TextView && ((TextView) code).getText().length() > 0 ? ((TextView) code).getText().toString() : AppLogin.drawn(code).get(0).getKey());
            }
            assertTrue(String.valueOf(codes), codes.size() >= 3);
            // the first row's code opens its stock page
            FinanceListFragmentTest.touch(app.page().getView().findViewById(R.id.finance_list_item_code));
            AppLogin.idleUntil(() -> app.page() instanceof StockDetailFrame && app.page().getView() != null, 120000);

            // 走勢 turned: the first stock's landscape chart; 下一檔 gives the second's
            turnToLandscape(app);
            assertTitle(app, codes.get(0));
            tapStep(app, "下一檔");
            assertTitle(app, codes.get(1));

            // back, and the page turned to portrait again
            app.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            app.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            app.idle(500);
            assertTrue(String.valueOf(app.page()), app.page() instanceof StockDetailFrame);
            StockDetailFrameTest.layOutAndDraw(app);
            RealTimeDiagramRotateTest.tapInWindow(app, rotateButton(app));
            RealTimeDiagramRotateTest.turn(app, "+port");
            StockDetailFrameTest.layOutAndDraw(app);
            String shown = ((TextView) app.page().getView().findViewById(R.id.stock_detail_frame_text_stock_id)).getText().toString();
            String next = codes.get((codes.indexOf(shown) + 1) % codes.size());
            // the bar's arrow to the next stock, then 走勢 turned: that stock's landscape chart, and its 下一檔
            View bar = ShowModeStockPageTest.laidOutBar(app);
            RealTimeDiagramRotateTest.tapInWindow(app, bar.findViewWithTag("ImageRight"));
            AppLogin.idleUntil(() -> next.equals(((TextView) app.page().getView().findViewById(R.id.stock_detail_frame_text_stock_id)).getText().toString()), 120000);
            app.idle(1000);
            turnToLandscape(app);
            assertTitle(app, next);
            tapStep(app, "下一檔");
            assertTitle(app, codes.get((codes.indexOf(next) + 1) % codes.size()));
        }
    }

    /** 走勢's rotate button tapped and the screen turned: the landscape chart. */
    static void turnToLandscape(AppLogin app) throws Exception {
        ((ViewPager) app.page().getView().findViewById(R.id.stock_detail_frame_view_page)).setCurrentItem(0, false);
        StockDetailFrameTest.layOutAndDraw(app);
        RealTimeDiagramRotateTest.tapInWindow(app, rotateButton(app));
        RealTimeDiagramRotateTest.turn(app, "+land");
        assertTrue(String.valueOf(app.page()), app.page() instanceof app.alert.RtDiagramFragment);
    }

    /** The chart page's rotate button (RotateBtn) on the stock page's 走勢. */
    private static View rotateButton(AppLogin app) throws Exception {
        Fragment chart = app.page().getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.stock_detail_frame_view_page + ":0");
        AppLogin.idleUntil(() -> chart.getView() != null, 120000);
        ArrayList<View> found = new ArrayList<>();
        chart.getView().findViewsWithText(found, "RotateBtn", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return found.get(0);
    }

    /** The landscape step button with the word, tapped. */
    static void tapStep(AppLogin app, String word) throws Exception {
        ArrayList<View> found = new ArrayList<>();
        app.page().getView().findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
        assertEquals(word, 1, found.size());
        RealTimeDiagramRotateTest.tapInWindow(app, found.get(0));
    }

    /** The landscape page's title reads the stock's name(code), and its day's chart is drawn. */
    static void assertTitle(AppLogin app, String code) throws Exception {
        String[] title = {null};
        java.util.function.BooleanSupplier shown = () -> {
            View landscape = app.page().getView();
            View head = landscape == null ? null : landscape.findViewWithTag("titleLayout");
            List<java.util.Map.Entry<String, Integer>> words = head == null || head.getWidth() == 0 ? java.util.Collections.emptyList() : AppLogin.drawn(head);
            title[0] = words.isEmpty() ? null : words.get(0).getKey();
            View chart = landscape == null ? null : AppLogin.find(landscape, app.alert.ProductDiagramView.class);
            return title[0] != null && title[0].endsWith("(" + code + ")") && chart != null && chart.getHeight() > landscape.getHeight() / 2
                    && RealTimeDiagramRotateTest.inked(chart) > 1000;
        };
        AppLogin.idleUntil(() -> {
            try {
                StockDetailFrameTest.layOutAndDraw(app);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            return shown.getAsBoolean();
        }, 60000);
        assertTrue("landscape title " + title[0] + " and its chart, wanted " + code, shown.getAsBoolean());
        StockDetailFrameTest.layOutAndDraw(app);
        View landscape = app.page().getView();
        assertTrue(landscape.getWidth() > landscape.getHeight());
        AppLogin.assertPage(app.activity.getWindow().getDecorView());
    }
}
