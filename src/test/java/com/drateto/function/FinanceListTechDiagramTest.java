package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.customlist.CustomGroupManager;
import app.navigation.FunctionRouter;
import com.daltafen.AppLogin;
import com.daltafen.MyDrateto;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/**
 * A stock the user added to the watch list, its row held: the menu's 技術分析 opens that stock's
 * technical chart, its bars arrived and drawn.
 */
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xxhdpi")
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class FinanceListTechDiagramTest {

    @Test
    public void theHeldRowsTechnicalAnalysisOpensItsChart() throws Exception {
        try (AppLogin app = AppLogin.start()) {
            app.tradeLogin("a123456789", "abc123");
            MyDrateto activity = app.activity;
            // 2317 added to the first group by the bottom bar's 加入自選
            FinanceListFragmentTest.addToFirstGroup(app, "2317");

            // the watch list, its row quoted; a finger held on it opens its menu
            FunctionRouter.dispatchMenuFunction(activity, "MENU_I3", "自選", activity, null);
            AppLogin.idleUntil(() -> app.page() instanceof FinanceListManagerV2 && String.valueOf(AppLogin.drawn(app.page().getView())).contains("2317="), 120000);
            StockDetailFrameTest.layOutAndDraw(app);
            View code = app.page().getView().findViewById(R.id.expanablelistview).findViewById(R.id.finance_list_item_code);
            PopupWindow held = hold(app, rowOf(code));
            AppLogin.assertPage(held.getContentView());
            ListView items = held.getContentView().findViewById(R.id.listview);
            assertEquals("技術分析", AppLogin.texts(items.getChildAt(1)));

            // its 技術分析: the stock's technical chart, no exception on the way
            FinanceListFragmentTest.touch(items.getChildAt(1));
            Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            AppLogin.idleUntil(() -> app.page() instanceof PanelChartFragment && app.page().getView() != null
                    && app.page().getView().findViewById(R.id.txt_header) != null
                    && "鴻海".equals(((TextView) app.page().getView().findViewById(R.id.txt_header)).getText().toString()), 120000);
            View chart = app.page().getView();
            assertTrue(app.page() + " " + (chart == null ? "" : AppLogin.texts(chart)), chart != null && chart.findViewById(R.id.txt_header) != null);
            assertEquals("鴻海", ((TextView) chart.findViewById(R.id.txt_header)).getText().toString());
            assertTrue(!held.isShowing());
            // its bars arrive: the main chart's averages show their prices
            TextView average = (TextView) ((ViewGroup) chart.findViewById(R.id.pnl_chart_main_value)).getChildAt(0);
            AppLogin.idleUntil(() -> average.getText().toString().matches(".+:\\d+\\.\\d+"), 120000);
            assertTrue(average.getText().toString(), average.getText().toString().matches(".+:\\d+\\.\\d+"));
            // drawn on the phone's screen, the main chart shows its candles and lines in several colours on its ground
            StockDetailFrameTest.layOutAndDraw(app);
            View main = chart.findViewById(R.id.chart_main);
            assertTrue(main.getWidth() + "x" + main.getHeight(), main.getWidth() > 0 && main.getHeight() > 300);
            Map<Integer, Integer> colours = PanelChartFragmentTest.colours(main);
            assertTrue(String.valueOf(colours), colours.size() >= 4);
            // once its delayed messages ran, the page and its bar show on the phone's screen
            Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            StockDetailFrameTest.layOutAndDraw(app);
            AppLogin.assertPage(activity.getWindow().getDecorView());
        }
    }

    /** A finger held on a list's row (down, the long-press time, up): the pop-up it opens, laid out as it shows. */
    private static PopupWindow hold(AppLogin app, View row) throws InterruptedException {
        ViewGroup list = (ViewGroup) row.getParent();
        float x = list.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long down = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(800));
        list.dispatchTouchEvent(MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        app.idle(300);
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup != null && popup.isShowing());
        View content = popup.getContentView();
        content.measure(View.MeasureSpec.makeMeasureSpec(popup.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.AT_MOST));
        content.layout(0, 0, content.getMeasuredWidth(), content.getMeasuredHeight());
        return popup;
    }

    /** The row of the list that holds the view. */
    private static View rowOf(View inRow) {
        View row = inRow;
        while (!(row.getParent() instanceof android.widget.AbsListView)) {
            row = (View) row.getParent();
        }
        return row;
    }
}
