package app.trade.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.navigation.FunctionRouter;
import com.daltafen.AppLogin;
import com.daltafen.MyDrateto;
import com.daltafen.R;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.utility.TPParameters;

import java.util.ArrayList;
import java.util.List;

import com.drateto.trade.order.FoStopOrderPage;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** After the trade login the order chooser's 期貨下單 opens the futures page on the first configured product with
 * the trade login's open/close kinds (#F1OTRADE), whose confirmation names what the page holds; 選擇權下單 the options page, whose price
 * steps along the options tick table (PriceScaleOptions.txt) and goes out on the tick. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FoOrderFuturePageTest {

    @Test
    public void futuresOrderPageOpensOnTheFirstProductAndConfirmsItsKind() throws Exception {
        try (AppLogin login = AppLogin.start()) {
            login.tradeLogin("A123456789", "abc123");
            MyDrateto activity = login.activity;
            FunctionRouter.dispatchMenuFunction(activity, "BUTTOM_B51", "下單", activity, null);
            login.idle(300);
            pick("期貨下單");
            AppLogin.idleUntil(() -> login.page() instanceof FoOrderFuturePage && text(login.page().getView(), R.id.ET_Price).length() > 0, 120000);
            Fragment page = login.page();
            assertTrue(String.valueOf(page), page instanceof FoOrderFuturePage);
            // 03_Code/03_Name list the products after a leading entry (FF) the page skips: the first, 臺指期, and 新倉 checked
            String shown = AppLogin.texts(activity.getWindow().getDecorView()) + "|";
            assertTrue(((android.widget.RadioButton) page.getView().findViewById(R.id.f_rb_otrade1)).isChecked());
            assertTrue(shown, shown.startsWith("期貨下單|9800-1234567|") && shown.contains("|臺指期|")
                    && shown.contains("|買|") && shown.contains("|賣|") && shown.contains("|新倉|平倉|自動|"));

            AppLogin.assertShows(page.getView().findViewById(R.id.RB_SINGLE), page.getView().findViewById(R.id.RB_MULT));
            AppLogin.assertPage(activity.getWindow().getDecorView());
            // the contract month and price the page took from the stand-in (GETRANGE, the quote), bought to close
            TextView priceView = page.getView().findViewById(R.id.ET_Price);
            String month = ((TextView) page.getView().findViewById(R.id.tv_month)).getText().toString();
            String price = priceView.getText().toString();
            assertTrue(month + " " + price, month.matches("\\d{6}") && price.matches("\\d+\\.\\d\\d"));
            // the volume's step buttons take a real touch (down, then up): a lot more, then back; the seek bar's steps show the price steps' faces
            touch(page.getView().findViewById(R.id.IV_VOL_ADD));
            login.idle(0);
            assertEquals("2", text(page.getView(), R.id.ET_VOL));
            touch(page.getView().findViewById(R.id.IV_VOL_DEC));
            login.idle(0);
            assertEquals("1", text(page.getView(), R.id.ET_VOL));
            // the price's steps (a real touch): up one tick (the quote's ask less its bid, as shown), then back
            java.math.BigDecimal tick = new java.math.BigDecimal(text(page.getView(), R.id.TV_PriceSell)).subtract(new java.math.BigDecimal(text(page.getView(), R.id.TV_PriceBuy)));
            touch(page.getView().findViewById(R.id.Price_In));
            login.idle(0);
            assertEquals(price + "+" + tick, 0, new java.math.BigDecimal(text(page.getView(), R.id.ET_Price)).compareTo(new java.math.BigDecimal(price).add(tick)));
            touch(page.getView().findViewById(R.id.Price_Dec));
            login.idle(0);
            assertEquals(0, new java.math.BigDecimal(text(page.getView(), R.id.ET_Price)).compareTo(new java.math.BigDecimal(price)));
            View seek = page.getView().findViewById(R.id.SeekBar);
            assertTrue(seek.findViewById(R.id.btn_add).isShown() && face(seek.findViewById(R.id.btn_add)).sameAs(face(page.getView().findViewById(R.id.Price_In)))
                    && face(seek.findViewById(R.id.btn_dec)).sameAs(face(page.getView().findViewById(R.id.Price_Dec))));
            // 複式: the first spread of the range reply (this month and the next) under 近月/遠月, at its own price; 單式: the single month again
            page.getView().findViewById(R.id.RB_MULT).performClick();
            View multi = page.getView();
            AppLogin.idleUntil(() -> text(multi, R.id.ET_Price).matches("-?\\d+\\.\\d\\d") && !text(multi, R.id.ET_Price).equals(price), 120000);
            shown = AppLogin.texts(page.getView()) + "|" + dialogs();
            String far = text(page.getView(), R.id.tv_month2);
            assertTrue(shown, shown.contains("|近月/遠月|") && shown.contains("|" + month + "|") && shown.contains("|" + far + "|") && far.matches("\\d{6}")
                    && far.compareTo(month) > 0 && text(page.getView(), R.id.ET_Price).matches("-?\\d+\\.\\d\\d") && !text(page.getView(), R.id.ET_Price).equals(price));
            AppLogin.assertShows(page.getView().findViewById(R.id.tv_month2), page.getView().findViewById(R.id.f_rb_buy2), page.getView().findViewById(R.id.f_rb_sell2));
            page.getView().findViewById(R.id.RB_SINGLE).performClick();
            AppLogin.idleUntil(() -> text(multi, R.id.ET_Price).equals(price), 120000);
            shown = AppLogin.texts(page.getView()) + "|";
            assertTrue(shown, shown.contains("|月份|") && shown.contains("|" + month + "|") && !shown.contains("|" + far + "|") && !shown.contains("近月/遠月"));
            page.getView().findViewById(R.id.f_rb_buy).performClick();
            click(page.getView(), "平倉");
            click(page.getView(), "確認");
            login.idle(1000);
            Dialog confirm = ShadowDialog.getLatestDialog();
            shown = AppLogin.texts(confirm.getWindow().getDecorView());
            assertTrue(shown, shown.contains("9800-1234567") && shown.contains("商品：臺指期\n月份：" + month + "\n買賣：買\n條件：ROD\n倉別：平倉\n價格："
                    + price + "\n數量：1　口"));
            // the session the stand-in names for the product (GFQS SpStkTxInfo of *TXF..., traded after hours too)
            assertTrue(shown, shown.matches("(?s).*交易時段：(一般|盤後|非交易時段).*有效日期：\\d{4}\\D?\\d\\d\\D?\\d\\d.*"));
            // the trade server asks the trade password (TPWD 1, as a trade login reply's #TPWD sets it): OK opens its dialog,
            // its row titled, on the screen (its own OK's label is a hidden key: 取消, and the order goes without the password)
            TPParameters.getInstance().setTPWD(1);
            assertTrue(click(confirm.getWindow().getDecorView(), ACCInfo.getMessage("OK")));
            login.idle(500);
            Dialog password = showing("送出委託前請輸入交易密碼。");
            assertTrue(dialogs(), password != null && AppLogin.texts(password.getWindow().getDecorView()).contains("交易密碼|"));
            AppLogin.assertPage(password.getWindow().getDecorView());
            assertTrue(dialogs(), click(password.getWindow().getDecorView(), ACCInfo.getMessage("CANCEL")));
            TPParameters.getInstance().setTPWD(0);
            click(page.getView(), "確認");
            login.idle(1000);
            assertTrue(click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ACCInfo.getMessage("OK")));
            // sent (W1011) and answered: the page shows the stand-in's reply, read back from the request's product, month, side and price
            AppLogin.idleUntil(() -> AppLogin.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("W1011 accepted"), 120000);
            shown = AppLogin.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
            assertTrue(shown, shown.matches("(?s).*W1011 accepted, order F\\d{5}: 9800-1234567 B TXF" + month + " 1 @ " + price + ".*"));
            // signed with the login's certificate, which the stand-in verified (it refuses this account's unsigned orders)
            List<String[]> checked = login.server.answers().ca.orders();
            assertEquals("true", checked.get(checked.size() - 1)[2]);
            String futures = login.server.answers().orders().get(login.server.answers().orders().size() - 1)[1];
            // at 市價 (the page opened again) the order goes out with the page's price flag M as its price
            FunctionRouter.dispatchMenuFunction(activity, "BUTTOM_B51", "下單", activity, null);
            login.idle(300);
            pick("期貨下單");
            AppLogin.idleUntil(() -> login.page() instanceof FoOrderFuturePage && login.page().getView() != multi && text(login.page().getView(), R.id.ET_Price).length() > 0, 120000);
            page = login.page();
            page.getView().findViewById(R.id.btn_f_setprice).performClick();
            pick("市價");
            page.getView().findViewById(R.id.f_rb_buy).performClick();
            click(page.getView(), "確認");
            login.idle(1000);
            assertTrue(click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ACCInfo.getMessage("OK")));
            AppLogin.idleUntil(() -> AppLogin.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(" @ M"), 120000);
            shown = AppLogin.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
            assertTrue(shown, shown.matches("(?s).*W1011 accepted, order F\\d{5}: 9800-1234567 B TXF" + month + " 1 @ M\\b.*"));
            // with the 新倉 checked as the page opened (0)
            assertEquals("0", login.server.answers().sent(login.server.answers().orders().get(login.server.answers().orders().size() - 1)[1], "OTRADE"));

            // the options page: its product and the open/close kinds of the trade login (#O1OTRADE)
            FunctionRouter.dispatchMenuFunction(activity, "BUTTOM_B51", "下單", activity, null);
            login.idle(300);
            pick("選擇權下單");
            AppLogin.idleUntil(() -> login.page() instanceof FoOrderOptionPage && ReflectionHelpers.getField(login.page(), "optionCodes") != null, 120000);
            page = login.page();
            assertTrue(String.valueOf(page), page instanceof FoOrderOptionPage);
            AppLogin.assertPage(activity.getWindow().getDecorView());
            shown = AppLogin.texts(activity.getWindow().getDecorView()) + "|";
            assertTrue(shown, shown.startsWith("選擇權下單|") && shown.contains("|臺指選擇權|") && shown.contains("|新倉|")
                    && shown.contains("|平倉|") && shown.contains("|自動|"));
            // its contract row opens the option picker: the strikes between the call and put months
            page.getView().findViewById(R.id.option_tr_item1).performClick();
            login.idle(1000);
            View picker = ReflectionHelpers.getField(ReflectionHelpers.getField(page, "popOption"), "rootView");
            shown = AppLogin.texts(picker);
            assertTrue(shown, shown.contains("臺指選擇權") && shown.contains("履約價"));
            // the months and strikes of the class's series file (TXOOPT): a buy of a call at a strike, which the page then shows
            picker.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            picker.layout(0, 0, 1080, 1920);
            View buy = AppLogin.find(picker.findViewById(R.id.CALL_BSGroup), android.widget.RadioButton.class);
            assertTrue(shown, buy != null && buy.isEnabled());
            buy.performClick();
            picker.findViewById(R.id.o_btn_ok).performClick();
            login.idle(2000);
            View pageView = page.getView();
            String series = text(pageView, R.id.tv_date) + " " + text(pageView, R.id.tv_stprice) + " " + text(pageView, R.id.tv_cp) + " " + text(pageView, R.id.tv_bs);
            assertTrue(series + "|" + AppLogin.texts(pageView), series.matches("\\d{6} \\d{4,5} CALL 買進"));
            // CALL and 買進 read on their own ground on the buy page's red
            AppLogin.assertPage(activity.getWindow().getDecorView());
            // 2 lots as the user types them, 確認, OK on the confirmation: the W1011 goes out with the class, month, call,
            // strike, side, quantity and price the page shows, signed with the login's certificate (the stand-in verifies it)
            TextView optionPrice = pageView.findViewById(R.id.ET_Price);
            AppLogin.idleUntil(() -> optionPrice.getText().length() > 0, 120000);
            ((TextView) pageView.findViewById(R.id.ET_VOL)).setText("2");
            // the price's + (a real touch) steps to the next tick of the options table (TXO: 0.1 under 10, 0.5 under 50, 1 under 500, 5 under 1000, 10 above)
            java.math.BigDecimal quoted = new java.math.BigDecimal(optionPrice.getText().toString());
            touch(pageView.findViewById(R.id.Price_In));
            login.idle(0);
            String typed = optionPrice.getText().toString();
            java.math.BigDecimal optionTick = optionTick(quoted);
            assertEquals(quoted + " " + typed, 0, new java.math.BigDecimal(typed).compareTo(quoted.divide(optionTick, 0, java.math.RoundingMode.FLOOR).add(java.math.BigDecimal.ONE).multiply(optionTick)));
            int sent = login.server.answers().orders().size();
            int signed = login.server.answers().ca.orders().size();
            // the 倉別 checked as the page opened (新倉) is the one its confirmation reads
            assertTrue(click(pageView, "確認"));
            login.idle(1500);
            shown = AppLogin.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
            assertTrue(shown, shown.contains("\n倉別：新倉\n"));
            assertTrue(shown, click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "取消"));
            click(pageView, "平倉");
            assertTrue(click(pageView, "確認"));
            login.idle(1500);
            String[] picked = series.split(" ");
            shown = AppLogin.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
            assertTrue(shown, shown.contains("月份：" + picked[0] + "(履約價格:" + picked[1] + ")\nC／P：CALL\n") && shown.contains("\n倉別：平倉\n"));
            assertTrue(click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ACCInfo.getMessage("OK")));
            int before = sent;
            AppLogin.idleUntil(() -> login.server.answers().orders().size() > before, 120000);
            assertEquals(sent + 1, login.server.answers().orders().size());
            String[] order = login.server.answers().orders().get(sent);
            assertEquals("98001234567|B|TXO" + picked[0] + " C " + picked[1] + "|2|" + typed, String.join("|", order[0], order[2], order[3], order[4], order[5]));
            // to close (平倉): the position type the login names 1 (#O1OTRADE)
            assertEquals("1", login.server.answers().sent(order[1], "OTRADE"));
            assertEquals(signed + 1, login.server.answers().ca.orders().size());
            assertEquals("true", login.server.answers().ca.orders().get(signed)[2]);
            // the page shows the stand-in's reply to it
            AppLogin.idleUntil(() -> AppLogin.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("W1011 accepted"), 120000);
            shown = AppLogin.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
            assertTrue(shown, shown.matches("(?s).*W1011 accepted, order F\\d{5}: 9800-1234567 B TXO" + picked[0] + " C " + picked[1] + " 2 @ " + typed + ".*"));

            // the stop order page (the bar's order slot BUTTOM_B51, 期權停損下單, its title from FO_TRADE_STOP_TITLE): the first product's months come
            // with its range reply (GETRANGE), the month picker lists them
            FunctionRouter.dispatchMenuFunction(activity, "BUTTOM_B51", "下單", activity, null);
            login.idle(300);
            pick("期權停損下單");
            AppLogin.idleUntil(() -> login.page() instanceof FoStopOrderPage && !((List<?>) ReflectionHelpers.getField(login.page(), "contracts")).isEmpty(), 120000);
            page = login.page();
            assertTrue(String.valueOf(page), page.getClass() == FoStopOrderPage.class);
            shown = AppLogin.texts(activity.getWindow().getDecorView()) + "|";
            assertTrue(shown, shown.startsWith("期權停損下單|") && shown.contains("|臺指期|"));
            // in 停損單 mode its own rows only: no trailing stop's 移動點數/基準價, no two legs' 成交價
            AppLogin.assertPage(activity.getWindow().getDecorView());
            assertTrue(shown, !shown.contains("移動點數") && !shown.contains("基準價") && !shown.contains("成交價"));
            // one 口數 field, the one the page reads
            assertFalse(page.getView().findViewById(R.id.ET_VOL2).isShown());
            page.getView().findViewById(R.id.tv_month).performClick();
            login.idle(300);
            shown = AppLogin.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
            // one contract, one price: the month's price as the futures page took it
            assertTrue(shown, shown.contains("臺指期") && shown.contains("|" + month + "|" + price + "|"));
            // a buy stop of 1 lot at a limit price, triggered above the market: its confirmation names the account and contract
            ListView months = AppLogin.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
            months.performItemClick(months.getChildAt(0), 0, 0);
            AppLogin.idleUntil(() -> text(login.page().getView(), R.id.TV_PriceDeal).length() > 0, 120000);
            View stop = page.getView();
            // its bid, ask and deal each in its share of the row, not run together
            View[] row = {stop.findViewById(R.id.TV_PriceBuy), stop.findViewById(R.id.TV_PriceSell), stop.findViewById(R.id.TV_PriceDeal)};
            assertTrue(text(stop, R.id.TV_PriceDeal), row[0].getWidth() > 0 && Math.abs(row[0].getWidth() - row[2].getWidth()) <= 1 && row[1].getLeft() >= row[0].getRight()
                    && row[2].getLeft() >= row[1].getRight() && text(stop, R.id.TV_PriceDeal).length() > 0);
            ((TextView) stop.findViewById(R.id.ET_VOL)).setText("1");
            ((TextView) stop.findViewById(R.id.ET_PRICE_FUTURE)).setText(new java.math.BigDecimal(price).add(java.math.BigDecimal.TEN).toPlainString());
            ((TextView) stop.findViewById(R.id.ET_Price)).setText(price);
            stop.findViewById(R.id.f_rb_buy).performClick();
            click(stop, "IOC");
            click(stop, "平倉");
            // with no volume and no 停損價 the page asks for them
            ((TextView) stop.findViewById(R.id.ET_VOL)).setText("");
            String trigger = text(stop, R.id.ET_PRICE_FUTURE);
            ((TextView) stop.findViewById(R.id.ET_PRICE_FUTURE)).setText("");
            click(stop, "確認");
            login.idle(1500);
            assertTrue(dialogs(), showing("請輸入口數。\n請輸入價格。") != null);
            ((TextView) stop.findViewById(R.id.ET_PRICE_FUTURE)).setText(trigger);
            for (Dialog open : ShadowDialog.getShownDialogs()) open.dismiss();
            ((TextView) stop.findViewById(R.id.ET_VOL)).setText("1");
            click(stop, "確認");
            login.idle(1500);
            confirm = showing("委託確認");
            shown = confirm == null ? dialogs() : AppLogin.texts(confirm.getWindow().getDecorView());
            assertTrue(shown, confirm != null && shown.contains("9800-1234567") && shown.contains("商品：臺指期\n月份：" + month
                    + "\n買賣：買\n條件：IOC\n倉別：平倉\n數量：1　口\n買價：" + price + "\n停損價：" + trigger));
            // OK: the stand-in receives the stop order signed with the login's certificate (verified)
            sent = login.server.answers().orders().size();
            signed = login.server.answers().ca.orders().size();
            assertTrue(click(confirm.getWindow().getDecorView(), "確認下單"));
            int stopSent = sent;
            AppLogin.idleUntil(() -> login.server.answers().orders().size() > stopSent, 120000);
            assertEquals(dialogs(), sent + 1, login.server.answers().orders().size());
            assertEquals("98001234567|B|TXF" + month + "|1|" + price, String.join("|", login.server.answers().orders().get(sent)[0],
                    login.server.answers().orders().get(sent)[2], login.server.answers().orders().get(sent)[3], login.server.answers().orders().get(sent)[4], login.server.answers().orders().get(sent)[5]));
            assertEquals("true", login.server.answers().ca.orders().get(signed)[2]);
            // a stop order (W1012) to close, with the trigger price typed (停損價)
            String number = login.server.answers().orders().get(sent)[1];
            assertEquals("W1012|1|" + trigger, String.join("|", login.server.answers().sent(number, "FUN"), login.server.answers().sent(number, "OTRADE"),
                    login.server.answers().sent(number, "TOUCH")));
            // from this install and login as the futures page's W1011: the install's id (UCODE), the app's version (VER), the login's IP
            for (String key : new String[] {"UCODE", "VER", "CLIENTIP"})
                assertEquals(key, login.server.answers().sent(futures, key), login.server.answers().sent(number, key));
            assertTrue(login.server.answers().sent(number, "UCODE").matches("\\w{8,}") && login.server.answers().sent(number, "VER").startsWith("G:")
                    && login.server.answers().sent(number, "CLIENTIP").length() > 0);

            // the touch order page (期權條件下單): the stop page's form under its own title
            for (Dialog open : ShadowDialog.getShownDialogs()) open.dismiss();
            FunctionRouter.dispatchMenuFunction(activity, "BUTTOM_B51", "下單", activity, null);
            login.idle(300);
            pick("期權條件下單");
            AppLogin.idleUntil(() -> login.page().getView() != stop && login.page() instanceof com.drateto.trade.order.FoStopOrderBase
                    && !((List<?>) ReflectionHelpers.getField(login.page(), "contracts")).isEmpty(), 120000);
            shown = AppLogin.texts(activity.getWindow().getDecorView()) + "|";
            assertTrue(shown, shown.startsWith("期權條件下單|") && shown.contains("|臺指期|"));
            AppLogin.assertPage(activity.getWindow().getDecorView());
            // a touch buy of 2 lots: its confirmation, then the stand-in receives it signed and verified
            View touch = login.page().getView();
            ((TextView) touch.findViewById(R.id.ET_VOL)).setText("2");
            ((TextView) touch.findViewById(R.id.ET_PRICE_FUTURE)).setText(price);
            ((TextView) touch.findViewById(R.id.ET_Price)).setText(price);
            touch.findViewById(R.id.f_rb_buy).performClick();
            click(touch, "新倉");
            click(touch, "確認");
            login.idle(1500);
            confirm = showing("委託確認");
            shown = confirm == null ? dialogs() : AppLogin.texts(confirm.getWindow().getDecorView());
            assertTrue(shown, confirm != null && shown.contains("數量：2　口\n買價：" + price));
            sent = login.server.answers().orders().size();
            signed = login.server.answers().ca.orders().size();
            assertTrue(click(confirm.getWindow().getDecorView(), ACCInfo.getMessage("OK")));
            int touchSent = sent;
            AppLogin.idleUntil(() -> login.server.answers().orders().size() > touchSent, 120000);
            assertEquals(dialogs(), "98001234567|B|TXF" + month + "|2|" + price, String.join("|", login.server.answers().orders().get(sent)[0],
                    login.server.answers().orders().get(sent)[2], login.server.answers().orders().get(sent)[3], login.server.answers().orders().get(sent)[4], login.server.answers().orders().get(sent)[5]));
            assertEquals("true", login.server.answers().ca.orders().get(signed)[2]);
        }
    }

    private static void touch(View view) {
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
    }

    /** The image a step button draws on its face. */
    private static android.graphics.Bitmap face(View button) {
        android.graphics.drawable.Drawable image = ((android.widget.ImageView) button).getDrawable().getConstantState().newDrawable();
        android.graphics.Bitmap drawn = android.graphics.Bitmap.createBitmap(image.getIntrinsicWidth(), image.getIntrinsicHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        image.setBounds(0, 0, drawn.getWidth(), drawn.getHeight());
        image.draw(new android.graphics.Canvas(drawn));
        return drawn;
    }

    /** The tick of the options table's band the price lies in. */
    private static java.math.BigDecimal optionTick(java.math.BigDecimal price) {
        int[] bounds = {10, 50, 500, 1000};
        String[] ticks = {"0.1", "0.5", "1", "5", "10"};
        int band = 0;
        while (band < bounds.length && price.compareTo(java.math.BigDecimal.valueOf(bounds[band])) >= 0) band++;
        return new java.math.BigDecimal(ticks[band]);
    }

    public static Dialog showing(String text) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--)
            if (dialogs.get(i).isShowing() && AppLogin.texts(dialogs.get(i).getWindow().getDecorView()).contains(text)) return dialogs.get(i);
        return null;
    }

    public static String dialogs() {
        StringBuilder shown = new StringBuilder();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) if (dialog.isShowing()) shown.append('[').append(AppLogin.texts(dialog.getWindow().getDecorView())).append(']');
        return shown.toString();
    }

    public static boolean click(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root.performClick();
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) if (click(((ViewGroup) root).getChildAt(i), text)) return true;
        return false;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static void pick(String name) {
        // the newest dialog that lists names (the options page's order may still hold its own dialog open)
        ListView list = null;
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0 && list == null; i--) list = AppLogin.find(dialogs.get(i).getWindow().getDecorView(), ListView.class);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) names.add((String) list.getAdapter().getItem(i));
        int at = names.indexOf(name);
        assertTrue(names.toString(), at >= 0);
        list.performItemClick(list.getChildAt(at), at, at);
    }
}
