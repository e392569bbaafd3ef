package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.navigation.FunctionRouter;
import com.daltafen.AppLogin;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/**
 * The landscape 走勢 (app.alert.RtDiagramFragment) of a stock opened from a sector's quote list: its
 * 上一檔/下一檔 read whole in their squares, and its volume panel draws the day's bars, the largest as high as the panel.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RtDiagramStepButtonsTest {

    @Test
    public void theLandscapeChartsStepButtonsReadWholeAndItsVolumeBarsDraw() throws Exception {
        try (AppLogin app = AppLogin.start()) {
            app.tradeLogin("a123456789", "abc123");
            openSectorList(app); // 類股, the first group's second sector: its quote list, whose first row opens that stock's page
            FinanceListFragmentTest.touch(app.page().getView().findViewById(R.id.finance_list_item_code));
            AppLogin.idleUntil(() -> app.page() instanceof StockDetailFrame && app.page().getView() != null, 120000);
            StockDetailFrame page = (StockDetailFrame) app.page();
            ((ViewPager) page.getView().findViewById(R.id.stock_detail_frame_view_page)).setCurrentItem(0, false);
            RealTimeDiagramFragment chart = (RealTimeDiagramFragment) page.getChildFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.stock_detail_frame_view_page + ":0");
            AppLogin.idleUntil(() -> chart.getView() != null && ReflectionHelpers.getField(chart, "ncData") != null, 120000);
            StockDetailFrameTest.layOutAndDraw(app);
            // 走勢's rotate button: the screen turns to the landscape chart
            ArrayList<View> rotate = new ArrayList<>();
            chart.getView().findViewsWithText(rotate, "RotateBtn", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
            RealTimeDiagramRotateTest.tapInWindow(app, rotate.get(0));
            RealTimeDiagramRotateTest.turn(app, "+land");
            assertTrue(String.valueOf(app.page()), app.page() instanceof app.alert.RtDiagramFragment);
            AppLogin.idleUntil(() -> AppLogin.find(app.page().getView(), app.alert.ProductDiagramView.class) != null
                    && ReflectionHelpers.<Integer>getField(AppLogin.find(app.page().getView(), app.alert.ProductDiagramView.class), "pointCount") > 0, 120000);
            StockDetailFrameTest.layOutAndDraw(app);
            View landscape = app.page().getView();
            AppLogin.assertPage(app.activity.getWindow().getDecorView());
            // the list's stocks to step through: 上一檔 and 下一檔 shown, each word on one line within its square
            for (String word : new String[] {"上一檔", "下一檔"}) {
                ArrayList<View> found = new ArrayList<>();
                landscape.findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
                assertEquals(word, 1, found.size());
                TextView button = (TextView) found.get(0);
                assertTrue(word + " " + button.getTextSize(), button.isShown() && button.getLayout().getLineCount() == 1
                        && button.getLayout().getLineWidth(0) <= button.getWidth() - button.getTotalPaddingLeft() - button.getTotalPaddingRight());
            }
            // the volume panel, the lowest 30 % of the chart's height above its foot: the day's bars (orange) drawn, the
            // tallest (the day's largest volume, the reply's scale) as high as the panel
            View diagram = AppLogin.find(landscape, app.alert.ProductDiagramView.class);
            Bitmap shot = Bitmap.createBitmap(diagram.getWidth(), diagram.getHeight(), Bitmap.Config.ARGB_8888);
            diagram.draw(new Canvas(shot));
            int bars = 0, tallest = 0;
            for (int x = 0; x < shot.getWidth(); x++) {
                int high = 0;
                for (int y = 0; y < shot.getHeight(); y++) high += shot.getPixel(x, y) == 0xFFFF8000 ? 1 : 0;
                bars += high > 0 ? 1 : 0;
                tallest = Math.max(tallest, high);
            }
            int panel = ReflectionHelpers.getField(diagram, "volumeHeight");
            assertTrue(bars + " bars, the tallest " + tallest + " px of " + panel, bars > 10 && tallest >= panel - 2);
        }
    }

    /** 類股, the first group's second sector: its quote list, laid out and drawn. */
    static void openSectorList(AppLogin app) throws Exception {
        FunctionRouter.dispatchMenuFunction(app.activity, "MENU_I2", "類股", app.activity, null);
        app.idle(300);
        Fragment menu = app.page();
        AppLogin.find(menu.getView(), GridView.class).performItemClick(null, 0, 0);
        AppLogin.idleUntil(() -> app.page() != menu && app.page().getView() != null && AppLogin.find(app.page().getView(), AbsListView.class) != null
                && AppLogin.find(app.page().getView(), AbsListView.class).getCount() > 1, 120000);
        AppLogin.find(app.page().getView(), AbsListView.class).performItemClick(null, 1, 1);
        AppLogin.idleUntil(() -> app.page() instanceof FinanceListManagerV2 && app.page().getView() != null
                && app.page().getView().findViewById(R.id.finance_list_item_code) != null, 120000);
        StockDetailFrameTest.layOutAndDraw(app);
    }
}
