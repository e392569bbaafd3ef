package com.drateto.trade.order;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.trade.order.SplitOrderFragment;
import com.daltafen.AppLogin;
import com.daltafen.MyDrateto;
import com.daltafen.R;


import app.navigation.FunctionRouter;
import com.drateto.securities.object.ACCInfo;
import org.robolectric.Shadows;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** SO_Order after a trade login (reply read by LoginController; APP_SET_Code lists OrderSetup): a code not
 * found, quote, a second code's quote, confirmation; the order reaches the stand-in and its report shows. On 零股下單
 * (StockOrderPage) the price's + and − move the price by the tick and leave the volume; a held volume + steps the volume. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class StockOrderPage5Test {

    @Test
    public void stockOrderIsConfirmedSentAndReported() throws Exception {
        try (AppLogin login = AppLogin.start()) {
            login.tradeLogin("A123456789", "abc123");
            MyDrateto activity = login.activity;
            Bundle open = new Bundle();
            open.putString("FunctionType", "EventManager");
            open.putString("FunctionEvent", "SO_Order");
            activity.loadState(open);
            AppLogin.idleUntil(() -> login.page() instanceof SplitOrderFragment && activity.findViewById(R.id.tv_account_title) != null
                    && ((TextView) activity.findViewById(R.id.tv_account_title)).getText().toString().contains("9800-1234567"), 120000);
            Fragment page = login.page();
            assertTrue(String.valueOf(page), page instanceof SplitOrderFragment);
            assertTrue(((TextView) activity.findViewById(R.id.tv_account_title)).getText().toString().contains("9800-1234567"));
            EditText code = page.getView().findViewById(R.id.ET_ITEMID_INPUT);
            // a code of no market's form is not found: the page opens the search, which finds no stock or warrant for it
            code.setText("99A9");
            code.onEditorAction(EditorInfo.IME_ACTION_DONE);
            AppLogin.idleUntil(() -> searchShown(activity), 120000);
            android.widget.PopupWindow search = Shadows.shadowOf(activity.getApplication()).getLatestPopupWindow();
            assertTrue(AppLogin.texts(search.getContentView()), search.isShowing() && AppLogin.texts(search.getContentView()).matches("關閉\\|商品搜尋\\|.*\\|股票\\|權證\\|0\\|0"));
            assertEquals("", ((TextView) page.getView().findViewById(R.id.ET_Price)).getText().toString());
            search.dismiss();
            code.setText("2330");
            code.onEditorAction(EditorInfo.IME_ACTION_DONE);
            EditText price = page.getView().findViewById(R.id.ET_Price);
            AppLogin.idleUntil(() -> price.getText().length() > 0, 120000); // the quote's reply
            assertTrue("price " + price.getText(), price.getText().toString().equals("130.00")); // the stand-in's deal
            // a second code on the same page: tapped, typed and entered, its quote replaces the first
            code.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
            login.idle(0); // the tap is handled before the user types: the page clears its form on it (下單設定 slot 5)
            code.setText("2317");
            code.onEditorAction(EditorInfo.IME_ACTION_DONE);
            AppLogin.idleUntil(() -> price.getText().toString().equals("75.30"), 120000);
            assertEquals("75.30", price.getText().toString()); // the stand-in's deal for 2317
            // the price's step buttons take a real touch (down, then up): a tick up, then back down
            touch(page.getView().findViewById(R.id.Price_In));
            assertEquals("75.40", price.getText().toString());
            touch(page.getView().findViewById(R.id.Price_Dec));
            assertEquals("75.30", price.getText().toString());
            // the form as drawn: no placeholder 選擇; the price buttons, sides, kinds and conditions named, in light text on the dark page
            View form = page.getView();
            String words = "|" + AppLogin.texts(form) + "|";
            assertTrue(words, !words.contains("|選擇|") && words.contains("|漲停|跌停|現價|買進|賣出|") && words.contains("|ROD|IOC|FOK|"));
            AppLogin.assertPage(activity.findViewById(R.id.activity_root));
            page.getView().findViewById(R.id.s_rb_buy).performClick();
            page.getView().findViewById(R.id.But_Confirm).performClick();
            AppLogin.idleUntil(() -> dialogShows("商品：2317"), 120000);
            Dialog confirm = ShadowDialog.getLatestDialog();
            String shown = AppLogin.texts(confirm.getWindow().getDecorView());
            // the order's kind and quantity as the page wrote them
            assertTrue(shown, shown.contains("9800-1234567") && shown.contains("商品：2317") && shown.contains("委託：現買")
                    && shown.contains("數量：1單位(1單位1000股)") && shown.contains("買價：75.30"));
            assertTrue(click(confirm.getWindow().getDecorView(), "確認下單"));
            AppLogin.idleUntil(() -> !login.server.answers().orders().isEmpty(), 120000);
            // the order the stand-in received: the account, a buy of 2317, one lot of 1000 shares at the quote
            assertEquals(AppLogin.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()), 1, login.server.answers().orders().size());
            String[] order = login.server.answers().orders().get(0);
            assertEquals("98001234567|B|2317|1000|75.30", String.join("|", order[0], order[2], order[3], order[4], order[5]));
            // it went out signed: the stand-in verified its SIGN with the certificate CASN names, the login's
            String serial = login.server.answers().ca.issuedTo("A123456789").getSerialNumber().toString(16).toUpperCase();
            assertArrayEquals(new String[] {"A123456789", serial, "true"}, login.server.answers().ca.orders().get(0));
            String number = order[1];
            AppLogin.idleUntil(() -> dialogShows(number), 120000);
            shown = AppLogin.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
            assertTrue(shown, shown.contains(order[1]));

            // the settings hub's 下單設定: the order-setup page shows its rows, the split switch (slot 22) among them, and keeps them on OK
            AppLogin.settle(); // the page drawn as the user reads the report, before leaving it
            FunctionRouter.dispatchMenuFunction(activity, "MENU_I12", "系統設定", activity, null);
            login.idle(0);
            login.page().getView().findViewWithTag("OrderSetup").performClick();
            // the setup popup held once seen (from the tap on): a report's notice popup may show over it later and be the latest
            android.widget.PopupWindow[] setupPopup = new android.widget.PopupWindow[1];
            java.util.function.BooleanSupplier setupSeen = () -> {
                android.widget.PopupWindow latest = Shadows.shadowOf(activity.getApplication()).getLatestPopupWindow();
                if (setupPopup[0] == null && latest != null && latest.isShowing() && AppLogin.texts(latest.getContentView()).contains("|股票大量拆單|")) setupPopup[0] = latest;
                return setupPopup[0] != null;
            };
            if (!setupSeen.getAsBoolean()) AppLogin.idleUntil(setupSeen, 120000);
            assertTrue("the order setup popup", setupPopup[0] != null && setupPopup[0].isShowing());
            View setup = setupPopup[0].getContentView();
            String rows = AppLogin.texts(setup);
            click(setup, "股票大量拆單");
            assertTrue(rows, ("|" + rows).contains("|預設買賣別|") && rows.contains("|股票大量拆單|") && click(setup, ACCInfo.getMessage("OK")));
            login.idle(300);
            // with the split on, a 1200-lot buy goes out in pieces (SplitOrderFragment)
            page = reopen(login, open);
            code = page.getView().findViewById(R.id.ET_ITEMID_INPUT);
            code.setText("2317");
            code.onEditorAction(EditorInfo.IME_ACTION_DONE);
            EditText lotPrice = page.getView().findViewById(R.id.ET_Price);
            AppLogin.idleUntil(() -> lotPrice.getText().toString().equals("75.30"), 120000);
            ((EditText) page.getView().findViewById(R.id.ET_VOL)).setText("1200");
            page.getView().findViewById(R.id.s_rb_buy).performClick();
            page.getView().findViewById(R.id.But_Confirm).performClick();
            AppLogin.idleUntil(() -> dialogShows("確認下單"), 120000);
            // a user's next order comes later than the pages' guard against fast taps (BaseFragment.isThrottled drops a
            // confirm tap less than ACCInfo's 1000 ms of real time after the last one), as FoOrderFuturePageTest waits
            login.idle(1000);
            assertTrue(click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "確認下單"));
            AppLogin.idleUntil(() -> login.server.answers().orders().size() >= 4, 120000);
            StringBuilder pieces = new StringBuilder();
            for (String[] piece : login.server.answers().orders().subList(1, login.server.answers().orders().size())) pieces.append(piece[3]).append('|').append(piece[4]).append(' ');
            // in shares, as the stand-in keeps them; on a miss, the dialog then on top
            assertEquals(AppLogin.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()), "2317|499000 2317|499000 2317|202000 ", pieces.toString());

            // an after-hours (盤後) buy: the page prices it 定價 and the order goes out at that price kind (#3)
            page = reopen(login, open);
            code = page.getView().findViewById(R.id.ET_ITEMID_INPUT);
            code.setText("2317");
            code.onEditorAction(EditorInfo.IME_ACTION_DONE);
            EditText afterPrice = page.getView().findViewById(R.id.ET_Price);
            AppLogin.idleUntil(() -> afterPrice.getText().toString().equals("75.30"), 120000);
            page.getView().findViewById(R.id.RB_After).performClick();
            AppLogin.idleUntil(() -> afterPrice.getText().toString().equals("定價"), 120000);
            assertEquals("定價", ((TextView) page.getView().findViewById(R.id.ET_Price)).getText().toString());
            page.getView().findViewById(R.id.s_rb_buy).performClick();
            page.getView().findViewById(R.id.But_Confirm).performClick();
            AppLogin.idleUntil(() -> dialogShows("買價："), 120000);
            int sent = login.server.answers().orders().size();
            shown = AppLogin.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
            assertTrue(shown, shown.contains("買價：定價"));
            login.idle(1000); // past the fast-tap guard, as above
            assertTrue(click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "確認下單"));
            AppLogin.idleUntil(() -> login.server.answers().orders().size() > sent, 120000);
            order = login.server.answers().orders().get(sent);
            assertEquals("98001234567|B|2317|1000|#3", String.join("|", order[0], order[2], order[3], order[4], order[5]));

            // 零股下單 (MENU_I10, 證券下單, StockOrderPage): its cost explanation, then 6488 and 2330 quoted as odd lots (.OD)
            String afterNumber = order[1];
            AppLogin.idleUntil(() -> dialogShows(afterNumber), 120000); // the after-hours order's report
            AppLogin.settle();
            FunctionRouter.dispatchMenuFunction(activity, "MENU_I10", "下單", activity, null);
            AppLogin.idleUntil(() -> ShadowDialog.getLatestDialog().isShowing()
                    && AppLogin.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.widget.ListView.class) != null, 120000);
            android.widget.ListView kinds = AppLogin.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.widget.ListView.class);
            kinds.performItemClick(kinds.getChildAt(0), 0, 0);
            AppLogin.idleUntil(() -> dialogShows("零股下單"), 120000);
            assertTrue(click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "零股下單"));
            AppLogin.idleUntil(() -> login.page() instanceof StockOrderPage && dialogShows("我知道了"), 120000);
            page = login.page();
            assertTrue(String.valueOf(page), page instanceof StockOrderPage);
            View cost = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            assertTrue(AppLogin.texts(cost), AppLogin.texts(cost).matches("零股交易成本說明\\|零股交易.*交易成本。\\|我知道了"));
            AppLogin.assertPage(cost);
            assertTrue(click(cost, "我知道了"));
            AppLogin.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 120000);
            EditText oddPrice = page.getView().findViewById(R.id.ET_Price);
            // opened: the volume holds its default (1) and the price waits for a code's quote
            assertEquals("|1", oddPrice.getText() + "|" + ((TextView) page.getView().findViewById(R.id.ET_VOL)).getText());
            for (String odd : new String[] {"6488", "2330"}) { // the first typed right after opening
                code = page.getView().findViewById(R.id.ET_ITEMID_INPUT);
                code.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
                login.idle(0); // the tap's clear runs before the code is typed, as on a phone
                code.setText(odd);
                code.onEditorAction(EditorInfo.IME_ACTION_DONE);
                String before = oddPrice.getText().toString();
                AppLogin.idleUntil(() -> !oddPrice.getText().toString().equals(before), 120000);
                // the odd lot's deal, as the stand-in prices the stock's .OD code; no 此股票無法下單。
                String quote = new String(login.server.answers().quoteRecord(odd + ".OD", ""), java.nio.charset.StandardCharsets.UTF_8);
                assertEquals(quote.replaceFirst("(?s).*\u0002c([^\u0002]*)\u0002.*", "$1"), oddPrice.getText().toString());
                String filled = "|" + AppLogin.texts(page.getView()) + "|"; // the filled form: the code and the stock's name (its quote's 3)
                assertTrue(filled, filled.contains("|" + odd + "|") && filled.contains("|" + new String(login.server.answers().quoteRecord(odd, ""), java.nio.charset.StandardCharsets.UTF_8).replaceFirst("(?s).*\u00023([^\u0002]*)\u0002.*", "$1") + "|"));
                assertTrue(!ShadowDialog.getLatestDialog().isShowing() || !AppLogin.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("此股票無法下單"));
            }
            assertEquals("零股下單", ((TextView) activity.findViewById(R.id.tv_function_title)).getText().toString());
            AppLogin.assertPage(activity.findViewById(R.id.activity_root));
            // 70 shares at 2330's odd-lot deal: the price's + and − (a real touch each) move the price by the stock's tick
            // (0.50 from 100 to 500) and leave the volume; a held volume + then steps the volume, and the price steps still move the price
            EditText volume = page.getView().findViewById(R.id.ET_VOL);
            volume.setText("70");
            java.math.BigDecimal deal = new java.math.BigDecimal(oddPrice.getText().toString());
            assertTrue(deal.toPlainString(), deal.compareTo(new java.math.BigDecimal("100")) >= 0 && deal.compareTo(new java.math.BigDecimal("500")) < 0);
            touch(page.getView().findViewById(R.id.Price_In));
            assertEquals(deal.add(new java.math.BigDecimal("0.50")).toPlainString() + "|70", oddPrice.getText() + "|" + volume.getText());
            touch(page.getView().findViewById(R.id.Price_Dec));
            assertEquals(deal.toPlainString() + "|70", oddPrice.getText() + "|" + volume.getText());
            java.util.List<String> volumes = new java.util.ArrayList<>();
            volume.addTextChangedListener(new android.text.TextWatcher() {
                @Override public void beforeTextChanged(CharSequence text, int start, int count, int after) { }
                @Override public void onTextChanged(CharSequence text, int start, int before, int count) { }
                @Override public void afterTextChanged(android.text.Editable text) { volumes.add(text.toString()); }
            });
            View volumeUp = page.getView().findViewById(R.id.IV_VOL_ADD);
            volumeUp.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
            AppLogin.idleUntil(() -> !volumes.isEmpty(), 120000); // held: the page repeats the step after half a second
            volumeUp.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
            login.idle(0);
            assertEquals("71", volumes.get(0));
            assertEquals(volumes.toString(), String.valueOf(70 + volumes.size()), volume.getText().toString());
            assertEquals(deal.toPlainString(), oddPrice.getText().toString());
            touch(page.getView().findViewById(R.id.Price_In));
            assertEquals(deal.add(new java.math.BigDecimal("0.50")).toPlainString() + "|" + (70 + volumes.size()), oddPrice.getText() + "|" + volume.getText());
        }
    }

    private static boolean dialogShows(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && AppLogin.texts(dialog.getWindow().getDecorView()).contains(text);
    }

    private static boolean searchShown(MyDrateto activity) {
        android.widget.PopupWindow search = Shadows.shadowOf(activity.getApplication()).getLatestPopupWindow();
        return search != null && search.isShowing() && AppLogin.texts(search.getContentView()).matches("關閉\\|商品搜尋\\|.*\\|股票\\|權證\\|0\\|0");
    }

    /** Opens SO_Order again from another page or itself: waits for the new page's view. */
    private static Fragment reopen(AppLogin login, Bundle open) throws InterruptedException {
        Fragment before = login.page();
        AppLogin.settle();
        login.activity.loadState(open);
        AppLogin.idleUntil(() -> login.page() instanceof SplitOrderFragment && login.page() != before && login.page().getView() != null
                && login.page().getView().findViewById(R.id.ET_ITEMID_INPUT) != null, 120000);
        return login.page();
    }

    private static void touch(View view) {
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
    }

    private static boolean click(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root.performClick();
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) if (click(((ViewGroup) root).getChildAt(i), text)) return true;
        return false;
    }
}
