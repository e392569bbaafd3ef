package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import app.navigation.FunctionRouter;
import app.trade.order.SplitOrderFragment;
import com.daltafen.AppLogin;
import com.daltafen.MyDrateto;
import com.drateto.variable.object.STKItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Jobs 22 and 15, issue 146: a stock on the watch-list (顯示模式一, FinanceListManagerV2), bought at its quote's 賣出 on the
 * stock order page, deals there; back on the watch-list, its row shows the deal's price, drawn, where it showed the
 * quote's before.
 */
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xxhdpi")
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class WatchListDealPushTest {

    @Test
    public void aDealOnAListedStockMovesItsRowToTheDealsPrice() throws Exception {
        try (AppLogin app = AppLogin.start()) {
            app.tradeLogin("a123456789", "abc123");
            MyDrateto activity = app.activity;
            FinanceListFragmentTest.addToFirstGroup(app, "2317");
            FunctionRouter.dispatchMenuFunction(activity, "MENU_I3", "自選", activity, null);
            AppLogin.idleUntil(() -> app.page() instanceof FinanceListManagerV2 && String.valueOf(AppLogin.drawn(app.page().getView())).contains("2317="), 120000);
            String before = row(app).deal;
            AppLogin.settle();
            AppLogin.assertPage(activity.getWindow().getDecorView());

            // the stock order page: 2317 quoted, its price a tick up (to the quote's 賣出), a buy confirmed
            Bundle open = new Bundle();
            open.putString("FunctionType", "EventManager");
            open.putString("FunctionEvent", "SO_Order");
            activity.loadState(open);
            AppLogin.idleUntil(() -> app.page() instanceof SplitOrderFragment && app.page().getView() != null
                    && app.page().getView().findViewById(R.id.ET_ITEMID_INPUT) != null, 120000);
            View page = app.page().getView();
            EditText code = page.findViewById(R.id.ET_ITEMID_INPUT);
            code.setText("2317");
            code.onEditorAction(EditorInfo.IME_ACTION_DONE);
            EditText price = page.findViewById(R.id.ET_Price);
            AppLogin.idleUntil(() -> price.getText().length() > 0, 120000);
            assertEquals(before, price.getText().toString());
            for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                page.findViewById(R.id.Price_In).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
            }
            String dealt = price.getText().toString();
            assertTrue(before + " -> " + dealt, Double.parseDouble(dealt) > Double.parseDouble(before));
            page.findViewById(R.id.s_rb_buy).performClick();
            AppLogin.assertPage(activity.findViewById(R.id.activity_root));
            page.findViewById(R.id.But_Confirm).performClick();
            AppLogin.idleUntil(() -> dialogShows("確認下單"), 120000);
            app.idle(1000);
            assertTrue(click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "確認下單"));
            // the order's deal report: 全部成交 at the price
            AppLogin.idleUntil(() -> !app.server.answers().orders().isEmpty() && dialogShows(app.server.answers().orders().get(0)[1]), 120000);
            AppLogin.idleUntil(() -> app.server.answers().orders().get(0)[6].equals("全部成交"), 120000);

            // back on the watch-list: 2317's row at the deal's price, as drawn
            activity.getSupportFragmentManager().popBackStackImmediate();
            AppLogin.idleUntil(() -> app.page() instanceof FinanceListManagerV2 && app.page().getView() != null
                    && dealt.equals(row(app).deal) && drawnAfterCode(app).contains(dealt), 120000);
            AppLogin.settle();
            assertEquals(dealt, row(app).deal);
            assertTrue(drawnAfterCode(app), drawnAfterCode(app).startsWith(dealt + "|"));
            AppLogin.assertPage(activity.getWindow().getDecorView());
        }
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

    private static boolean dialogShows(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && AppLogin.texts(dialog.getWindow().getDecorView()).contains(text);
    }

    private static boolean click(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root.performClick();
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) if (click(((ViewGroup) root).getChildAt(i), text)) return true;
        return false;
    }
}
