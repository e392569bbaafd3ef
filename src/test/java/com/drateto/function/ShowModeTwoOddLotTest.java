package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import app.navigation.FunctionRouter;
import com.daltafen.AppLogin;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * 顯示模式二's stock page (StockDetailFrameOld) for 1402: its quote grid's odd-lot fields (均價, 單(股), 總(股),
 * 內盤, 外盤, 振幅) read the stand-in's odd-lot quote (1402.OD), not "--".
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShowModeTwoOddLotTest {

    @Test
    public void theQuoteGridReadsTheOddLotQuote() throws Exception {
        try (AppLogin app = AppLogin.start()) {
            app.tradeLogin("a123456789", "abc123");
            FinanceListFragmentTest.addToFirstGroup(app, "1402");
            ShowModeStockPageTest.pickShowMode(app, 1);
            FunctionRouter.dispatchMenuFunction(app.activity, "MENU_I3", "自選", app.activity, null);
            AppLogin.idleUntil(() -> app.page() != null && app.page().getView() != null && app.page().getView().findViewById(R.id.expanablelistview) != null
                    && app.page().getView().findViewById(R.id.expanablelistview).findViewById(R.id.finance_list_item_row_layout) != null, 120000);
            ExpandableListView rows = app.page().getView().findViewById(R.id.expanablelistview);
            ((View) rows.findViewById(R.id.finance_list_item_row_layout).getParent()).performClick();
            AppLogin.idleUntil(() -> app.page() instanceof StockDetailFrameOld && app.page().getView() != null
                    && app.page().getView().findViewWithTag("ODD_INTRA_VOLUME") != null && !"--".equals(shown(app.page().getView(), "ODD_INTRA_VOLUME")), 120000);
            View root = app.activity.getWindow().getDecorView();
            root.requestLayout();
            app.idle(300);
            root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
            app.idle(100);
            View page = app.page().getView();

            // the stand-in's odd-lot quote: volume f, last tick's volume p, inside volume G, day's amount q (thousands), high d, low e, reference g
            byte[] odd = app.server.answers().quoteRecord("1402.OD", "");
            long volume = Long.parseLong(field(odd, 'f')), inside = Long.parseLong(field(odd, 'G'));
            BigDecimal hi = new BigDecimal(field(odd, 'd')), low = new BigDecimal(field(odd, 'e')), ref = new BigDecimal(field(odd, 'g'));
            String average = String.format(Locale.TAIWAN, "%1.2f", 1000 * Float.parseFloat(field(odd, 'q')) / volume);
            String flap = hi.subtract(low).multiply(new BigDecimal(100)).divide(ref, 2, RoundingMode.HALF_UP).toPlainString() + "%";
            String seen = "均價 " + shown(page, "ODD_INTRA_ADV_PRICE") + ", 單(股) " + shown(page, "ODD_INTRA_STARTDAY") + ", 總(股) " + shown(page, "ODD_INTRA_VOLUME")
                    + ", 內盤 " + shown(page, "ODD_INTRA_INSIDE") + ", 外盤 " + shown(page, "ODD_INTRA_OUTSIDE") + ", 振幅 " + shown(page, "ODD_INTRA_FLAP");
            assertEquals("均價 " + average + ", 單(股) " + field(odd, 'p') + ", 總(股) " + volume + ", 內盤 " + inside + ", 外盤 " + (volume - inside)
                    + ", 振幅 " + flap, seen);
            for (String key : new String[] {"ODD_INTRA_ADV_PRICE", "ODD_INTRA_STARTDAY", "ODD_INTRA_VOLUME", "ODD_INTRA_INSIDE", "ODD_INTRA_OUTSIDE", "ODD_INTRA_FLAP"}) {
                assertTrue(key, page.findViewWithTag(key).isShown());
            }
            AppLogin.assertPage(root);
        }
    }

    /** The text a quote cell (its tag the key) draws for its value. */
    private static String shown(View page, String key) {
        View value = ((ViewGroup) page.findViewWithTag(key)).getChildAt(1);
        java.util.List<java.util.Map.Entry<String, Integer>> texts = AppLogin.drawn(value);
        return texts.isEmpty() ? "" : texts.get(0).getKey();
    }

    /** A field of a quote record by its tag. */
    private static String field(byte[] record, char tag) {
        for (String field : new String(record, java.nio.charset.StandardCharsets.UTF_8).split("\u0002")) {
            if (field.length() > 0 && field.charAt(0) == tag) return field.substring(1);
        }
        return null;
    }
}
