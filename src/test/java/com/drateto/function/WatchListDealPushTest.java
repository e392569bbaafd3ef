package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.ExpandableListView;

import androidx.fragment.app.Fragment;
import app.navigation.FunctionRouter;
import app.net.Listener;
import app.net.TelegramResponse;
import com.daltafen.AppLogin;
import com.daltafen.MyDrateto;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.STKItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A stock on the watch-list (顯示模式一, FinanceListManagerV2), open on screen, is bought at
 * the 賣出 its row shows by another device on the same account (W1001 on the app's trade connection) and deals there;
 * the row still on screen moves to the deal's price, drawn, by the stand-in's push alone (the list asks for no quote).
 */
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xxhdpi")
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class WatchListDealPushTest {

    @Test
    public void aDealOnAListedStockMovesItsOpenRowToTheDealsPrice() throws Exception {
        try (AppLogin app = AppLogin.start()) {
            app.tradeLogin("a123456789", "abc123");
            MyDrateto activity = app.activity;
            FinanceListFragmentTest.addToFirstGroup(app, "2317");
            FunctionRouter.dispatchMenuFunction(activity, "MENU_I3", "自選", activity, null);
            AppLogin.idleUntil(() -> app.page() instanceof FinanceListManagerV2 && row(app).deal != null && drawnAfterCode(app).startsWith(row(app).deal + "|"), 120000);
            AppLogin.settle();
            Fragment list = app.page();
            STKItem before = row(app);
            String ask = before.sell;
            assertTrue(before.deal + " / " + ask, Double.parseDouble(ask) > Double.parseDouble(before.deal));
            assertTrue(drawnAfterCode(app), drawnAfterCode(app).startsWith(before.deal + "|") && drawnAfterCode(app).contains("|" + ask + "|"));
            AppLogin.assertPage(activity.getWindow().getDecorView());

            // another device buys a lot at that 賣出 on this account: the stand-in deals it there
            buyElsewhere(app, "2317", ask);

            // the open list's 2317 row, as drawn: the deal's price
            AppLogin.idleUntil(() -> drawnAfterCode(app).startsWith(ask + "|"), 120000);
            AppLogin.settle();
            assertSame(list, app.page());
            assertEquals(ask, row(app).deal);
            assertTrue(drawnAfterCode(app), drawnAfterCode(app).startsWith(ask + "|"));
            AppLogin.assertPage(activity.getWindow().getDecorView());
        }
    }

    /** Another device buys a lot of code at price on this account (W1001 on the app's trade connection); returns once the stand-in dealt it. */
    static void buyElsewhere(AppLogin app, String code, String price) throws InterruptedException {
        TelegramResponse[] elsewhere = new TelegramResponse[1];
        PublishTelegram.getInstance().sendQueryRequest("p", "TP_SERVER", "9800", "FUN=W1001;PID=G:CSC;ID=A123456789;BID=9800;AC=1234567;STYPE=0;STKID=" + code + ";BS=B;VOL=1;TRADEUNIT=1000;ORDERPRICE=" + price + ";CHKCODE=7;", new Listener() {
            public void onMessage(TelegramResponse response) { elsewhere[0] = response; }
            public void onDisconnect() { }
        });
        AppLogin.idleUntil(() -> elsewhere[0] != null && app.server.answers().orders().get(app.server.answers().orders().size() - 1)[6].equals("全部成交"), 120000);
        assertTrue(elsewhere[0].isSuccess());
    }

    /** The watch-list's first row: its stock's quote as the list holds it. */
    private static STKItem row(AppLogin app) {
        ExpandableListView list = app.page().getView().findViewById(R.id.expanablelistview);
        return list == null || list.getExpandableListAdapter() == null || list.getExpandableListAdapter().getGroupCount() == 0
                ? new STKItem() : (STKItem) list.getExpandableListAdapter().getGroup(0);
    }

    /** The texts the watch-list draws after 2317's code, in order. */
    private static String drawnAfterCode(AppLogin app) {
        StringBuilder out = new StringBuilder();
        boolean after = false;
        for (java.util.Map.Entry<String, Integer> text : AppLogin.drawn(app.page().getView().findViewById(R.id.expanablelistview))) {
            if (after) out.append(text.getKey()).append('|');
            after |= text.getKey().equals("2317");
        }
        return out.toString();
    }
}
