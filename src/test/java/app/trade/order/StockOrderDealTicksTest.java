package app.trade.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.navigation.FunctionRouter;
import com.daltafen.AppLogin;
import com.daltafen.MyDrateto;
import com.daltafen.R;
import com.drateto.trade.order.StockOrderPriceWarningTest;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * 證券下單 (B51) with 2603: its 成交明細 (PriceView) shows the quote's latest ticks (time, deal, volume),
 * not "--"; a buy at the ask deals there, and the stand-in's push moves the page's 成交明細 to that deal and redraws its
 * 最佳五檔 from the pushed quote, without a throw on the network thread; the page is then left without a throw.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StockOrderDealTicksTest {

    @Test
    public void aDealsPushShowsInTheOrderPagesTicksAndBestFive() throws Exception {
        PrintStream err = System.err;
        ByteArrayOutputStream thrown = new ByteArrayOutputStream();
        System.setErr(new PrintStream(new java.io.OutputStream() {
            public void write(int b) { thrown.write(b); err.write(b); }
            public void write(byte[] b, int off, int len) { thrown.write(b, off, len); err.write(b, off, len); }
        }, true));
        try (AppLogin login = AppLogin.start()) {
            login.tradeLogin("a123456789", "abc123");
            MyDrateto activity = login.activity;
            Fragment page = StockOrderPriceWarningTest.openOrderPage(login, "2603");
            EditText code = page.getView().findViewById(R.id.ET_ITEMID_INPUT);
            EditText price = page.getView().findViewById(R.id.ET_Price);
            AppLogin.idleUntil(() -> FoOrderFuturePageTest.showing("個股狀態提示") != null, 120000);
            for (Dialog open : ShadowDialog.getShownDialogs()) open.dismiss();
            AppLogin.settle();
            RecyclerView ticks = page.getView().findViewById(R.id.PriceView);
            String[] quote = quote(login, "2603");
            // the quote's latest ticks, newest first: 13:30 at its last deal, 13:29 before it, each with its single volume
            assertEquals(AppLogin.texts(ticks), "13:30|" + tag(quote, "c") + "|" + single(quote, 0), row(ticks, 0));
            assertEquals(AppLogin.texts(ticks), "13:29|" + tick(quote, 1) + "|" + single(quote, 1), row(ticks, 1));
            assertTrue(bestFive(page), bestFive(page).contains("|" + tag(quote, "a") + "|") && bestFive(page).contains("|" + tag(quote, "b") + "|"));

            // a buy of 2 lots at the ask: it deals there, and the stand-in pushes the quote with its new last tick
            String ask = tag(quote, "a");
            page.getView().findViewById(R.id.s_rb_buy).performClick();
            ((EditText) page.getView().findViewById(R.id.ET_VOL)).setText("2");
            price.setText(ask);
            page.getView().findViewById(R.id.But_Confirm).performClick();
            AppLogin.idleUntil(() -> FoOrderFuturePageTest.showing("確認下單") != null, 120000);
            login.idle(1000);
            assertTrue(FoOrderFuturePageTest.click(FoOrderFuturePageTest.showing("確認下單").getWindow().getDecorView(), "確認下單"));
            AppLogin.idleUntil(() -> !login.server.answers().orders().isEmpty() && login.server.answers().orders().get(0)[6].equals("全部成交"), 120000);
            AppLogin.idleUntil(() -> row(ticks, 0).startsWith("13:30|" + ask + "|"), 120000);
            AppLogin.settle();
            String[] pushed = quote(login, "2603");
            assertEquals(ask, tag(pushed, "c"));
            assertEquals(AppLogin.texts(ticks), "13:30|" + ask + "|" + single(pushed, 0), row(ticks, 0));
            assertEquals(AppLogin.texts(ticks), "13:29|" + tick(pushed, 1) + "|" + single(pushed, 1), row(ticks, 1));
            assertTrue(bestFive(page), bestFive(page).contains("|" + tag(pushed, "a") + "|") && bestFive(page).contains("|" + tag(pushed, "b") + "|"));
            assertFalse(thrown.toString("UTF-8"), thrown.toString("UTF-8").contains("CalledFromWrongThreadException"));
            AppLogin.assertPage(activity.findViewById(R.id.activity_root));

            // the page left right after: no throw as the window lays out again
            for (Dialog open : ShadowDialog.getShownDialogs()) open.dismiss();
            FunctionRouter.dispatchMenuFunction(activity, "MENU_I3", "自選", activity, null);
            login.idle(300);
            AppLogin.settle();
            assertFalse(login.page() instanceof SplitOrderFragment);
        } finally {
            System.setErr(err);
        }
    }

    /** The stand-in's quote of the code now, its fields split. */
    static String[] quote(AppLogin login, String code) {
        return new String(login.server.answers().quoteRecord(code, ""), StandardCharsets.UTF_8).split("\u0002");
    }

    static String tag(String[] quote, String tag) {
        for (String field : quote) if (field.startsWith(tag)) return field.substring(tag.length());
        return null;
    }

    /** The deal of the quote's tick i (x, newest first). */
    private static String tick(String[] quote, int i) {
        return tag(quote, "x").split(";")[i].split(",")[3];
    }

    /** The single volume of the quote's tick i (V). */
    private static String single(String[] quote, int i) {
        return tag(quote, "V").split(";")[i];
    }

    /** Row i of the 成交明細 as shown: its time, deal and volume. */
    private static String row(RecyclerView ticks, int i) {
        if (ticks.getChildCount() <= i) return "";
        ViewGroup cells = (ViewGroup) ticks.getChildAt(i);
        return ((TextView) cells.getChildAt(0)).getText() + "|" + ((TextView) cells.getChildAt(1)).getText() + "|" + ((TextView) cells.getChildAt(3)).getText();
    }

    /** The texts the page's 最佳五檔 draws, '|'-joined. */
    private static String bestFive(Fragment page) {
        StringBuilder out = new StringBuilder("|");
        for (java.util.Map.Entry<String, Integer> text : AppLogin.drawn(page.getView().findViewById(R.id.BestFive))) out.append(text.getKey()).append('|');
        return out.toString();
    }
}
