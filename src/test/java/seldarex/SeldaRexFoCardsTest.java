package seldarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static seldarex.SeldaRexStockPageTest.card;
import static seldarex.SeldaRexStockPageTest.drawnRow;
import static seldarex.SeldaRexStockPageTest.field;
import static seldarex.SeldaRexStockPageTest.openSpeedOrder;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.daltafen.AppLogin;
import com.daltafen.R;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** A lot bought on the futures speed order's top row (its limit up, over the ask) is dealt at the ask,
 * and the hot keys read that deal: 未平倉查詢 a lot bought at the ask and its P/L at the last price, a tick under;
 * 沖銷查詢 none sold back; 權益數 that P/L in 台幣; and the strip beneath the ladder reads that lot under 買入成交
 * (the summary of the contract's orders in F3085's reply); a working lot's count tapped deletes it, with
 * no dialog saying nothing is left; two orders of 2 lots on that row, its count tapped, are each deleted once, nothing thrown. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class SeldaRexFoCardsTest {

    @Test
    public void futuresHotKeysReadTheDealtOrder() throws Exception {
        try (AppLogin login = AppLogin.start()) {
            login.tradeLogin("A123456789", "abc123");
            Object page = openSpeedOrder(login, 1); // 期貨閃電下單
            View fo = login.page().getView();
            fo.findViewById(R.id.seldarex_main_product_name).performClick();
            Dialog search = ShadowDialog.getLatestDialog();
            AppLogin.idleUntil(() -> ((TextView) search.findViewById(R.id.select3)).length() > 0, 120000);
            search.findViewById(R.id.button1).performClick();
            ListView ladder = fo.findViewById(R.id.seldarex_main_price_list);
            AppLogin.idleUntil(() -> ladder.getAdapter().getCount() > 0, 120000);
            String quote = new String(login.server.answers().quoteRecord(((TextView) fo.findViewById(R.id.seldarex_main_product_name)).getText().toString(), ""),
                    java.nio.charset.StandardCharsets.UTF_8);
            ladder.getAdapter().getView(0, null, ladder).findViewById(R.id.seldarex_listitem_bestfive_buy_volume).performClick();
            login.idle(0);
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppLogin.idleUntil(() -> login.server.answers().orders().size() == 1, 120000);
            View strip = fo.findViewById(R.id.seldarex_main_bottom_info);
            AppLogin.idleUntil(() -> AppLogin.texts(strip).equals("買入成交|1|置中|賣出成交|--"), 120000);
            assertEquals("買入成交|1|置中|賣出成交|--", AppLogin.texts(strip));
            String ask = field(quote, 'a').stripTrailingZeros().toPlainString();
            String pl = field(quote, 'c').subtract(field(quote, 'a')).stripTrailingZeros().toPlainString();
            card(login, page, "未平倉查詢", "1|" + ask + "|" + pl + "|0|0|0|查看更多");
            card(login, page, "沖銷查詢", "0|0|查看更多");
            card(login, page, "權益數", "台幣|" + pl + "|" + pl + "|" + pl + "|" + pl + "|查看更多");
            // a lot bid on the lowest fully drawn row (under the ask) works there; a tap on its count deletes it
            // (the page asks no confirm): the stand-in cancels it (F2001) and takes no other order, and the row shows none
            int row = ladder.getFirstVisiblePosition() + ladder.getChildCount() - 2;
            ladder.getChildAt(row - ladder.getFirstVisiblePosition()).findViewById(R.id.seldarex_listitem_bestfive_buy_volume).performClick();
            login.idle(1000);
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppLogin.idleUntil(() -> drawnRow(ladder, row).startsWith("1(1)"), 120000);
            ladder.getChildAt(row - ladder.getFirstVisiblePosition()).findViewById(R.id.seldarex_listitem_bid_view).performClick();
            AppLogin.idleUntil(() -> login.server.answers().orders().get(1)[6].equals("已刪單") && !drawnRow(ladder, row).startsWith("1("), 120000);
            login.idle(1000);
            assertEquals("已刪單|2", login.server.answers().orders().get(1)[6] + "|" + login.server.answers().orders().size());
            // that was the contract's last working order: its cancel ends with no dialog saying nothing is left
            assertEquals("", noneLeftDialog());
            // two orders of 2 lots (the count stepped to 2) bid on that row and tapped there: each order is deleted once
            // (the stand-in receives 2 deletes, none refused), both end 已刪單, nothing is thrown and no dialog says nothing is left
            fo.findViewById(R.id.seldarex_function_increase).performClick();
            for (int placed = 3; placed <= 4; placed++) {
                int count = placed;
                ladder.getChildAt(row - ladder.getFirstVisiblePosition()).findViewById(R.id.seldarex_listitem_bestfive_buy_volume).performClick();
                login.idle(1100);
                String confirm = AppLogin.texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView());
                assertTrue(confirm, confirm.contains("數量：2口"));
                ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                AppLogin.idleUntil(() -> login.server.answers().orders().size() == count, 120000);
            }
            AppLogin.idleUntil(() -> drawnRow(ladder, row).startsWith("4(4)"), 120000);
            String working = drawnRow(ladder, row);
            assertTrue(working, working.startsWith("4(4)"));
            java.io.PrintStream err = System.err;
            java.io.ByteArrayOutputStream printed = new java.io.ByteArrayOutputStream();
            System.setErr(new java.io.PrintStream(printed, true));
            try {
                ladder.getChildAt(row - ladder.getFirstVisiblePosition()).findViewById(R.id.seldarex_listitem_bid_view).performClick();
                AppLogin.idleUntil(() -> login.server.answers().orders().get(2)[6].equals("已刪單") && login.server.answers().orders().get(3)[6].equals("已刪單")
                        && !drawnRow(ladder, row).isEmpty() && !drawnRow(ladder, row).equals(working), 120000);
                login.idle(3000);
            } finally {
                System.setErr(err);
            }
            assertTrue(printed.toString(), !printed.toString().contains("Exception"));
            List<String[]> orders = login.server.answers().orders();
            assertEquals("已刪單|已刪單|4", orders.get(2)[6] + "|" + orders.get(3)[6] + "|" + orders.size());
            assertEquals(Arrays.asList("F2001 " + orders.get(1)[1] + " 000", "F2001 " + orders.get(2)[1] + " 000", "F2001 " + orders.get(3)[1] + " 000"),
                    login.server.answers().speedDeletes());
            assertEquals("", noneLeftDialog());
        }
    }

    /** The texts of the dialogs showing that say no order is left to delete ("" when none). */
    private static String noneLeftDialog() {
        String shown = "";
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            String texts = AppLogin.texts(dialog.getWindow().getDecorView());
            if (dialog.isShowing() && texts.contains("目前無可刪單的委託數量")) shown += texts;
        }
        return shown;
    }
}
