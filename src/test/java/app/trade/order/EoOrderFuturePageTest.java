package app.trade.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.daltafen.AppLogin;
import com.daltafen.MyDrateto;
import com.daltafen.R;
import com.drateto.securities.object.ACCInfo;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowDialog;

/** The bar's order slot (BUTTOM_B51) offers 海外期貨下單 to the login's overseas futures market (10); its page
 * loads the exchanges and products from server E (ELIST) and offers the product's contract months (GETRANGE) and the login's open/close kinds (#EOTRADE) as 倉別;
 * a price with a sign and 101 lots are refused in words; an order placed on it goes out (W1701, with its exchange, month and 倉別,
 * signed with the login's certificate, which the stand-in verifies) and its reply shows; its price, trigger and volume steps show and step. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EoOrderFuturePageTest {

    @Test
    public void overseasFuturesOrderPageOffersTheCatalogAndMonths() throws Exception {
        try (AppLogin login = AppLogin.start()) {
            login.tradeLogin("A123456789", "abc123");
            MyDrateto activity = login.activity;
            // the bar's order slot and its chooser: 海外期貨下單
            activity.findViewById(R.id.content_bottom_menu).findViewWithTag("BUTTOM_B51").performClick();
            login.idle(300);
            ListView choice = AppLogin.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
            int at = -1;
            for (int i = 0; i < choice.getAdapter().getCount(); i++) if ("海外期貨下單".equals(choice.getAdapter().getItem(i))) at = i;
            assertTrue(at >= 0);
            choice.setSelection(at); // scrolled to it
            login.idle(300);
            choice.performItemClick(choice.getChildAt(at - choice.getFirstVisiblePosition()), at, at);
            // the exchanges and products (ELIST) once they came
            AppLogin.idleUntil(() -> login.page() instanceof EoOrderFuturePage && AppLogin.texts(activity.getWindow().getDecorView()).contains("|商品|小那斯達克[NQ]|"), 120000);
            Fragment page = login.page();
            assertTrue(String.valueOf(page), page instanceof EoOrderFuturePage);
            String shown = AppLogin.texts(activity.getWindow().getDecorView());
            // each field under its label, in light text on the page's dark background
            assertTrue(shown, shown.contains("海外期權交易|") && shown.contains("|交易所|芝加哥商業交易所(CME)|") && shown.contains("|商品|小那斯達克[NQ]|")
                    && shown.contains("|委託類別|限價|倉別|新倉|") && shown.contains("|買賣|買|賣|") && shown.contains("|價格|") && shown.contains("|口數|"));
            assertTrue(Color.luminance(((TextView) page.getView().findViewById(R.id.tv_market)).getCurrentTextColor()) > 0.5f);
            // no button without its word; the order kind (委託類別's 限價) reads on its ground
            assertTrue(shown, !(shown + "|").contains("|選擇|"));
            TextView kind = (TextView) ((android.widget.Spinner) page.getView().findViewById(R.id.eo_sp_type2)).getSelectedView();
            assertTrue(AppLogin.readsOnGround(kind));
            // no drop-down stands empty: the groups futures mode hides hold theirs (倉別's, the option page's)
            assertEquals(0, emptySpinners(page.getView()));
            // the price's, trigger's and volume's steps show, each with its face, as the page is scrolled to them
            android.widget.ScrollView scroll = AppLogin.find(page.getView(), android.widget.ScrollView.class);
            for (int step : new int[] {R.id.eo_btn_price_dec, R.id.eo_btn_price_add, R.id.eo_btn_touch_price_dec, R.id.eo_btn_touch_price_add, R.id.eo_btn_vol_dec, R.id.eo_btn_vol_add}) {
                scroll.scrollTo(0, page.getView().findViewById(step).getTop());
                AppLogin.assertShows(page.getView().findViewById(step));
            }
            scroll.scrollTo(0, 0);
            AppLogin.assertPage(activity.getWindow().getDecorView());

            // the months come with the GETRANGE reply; until then a tap on the month opens nothing
            ListView list = null;
            for (int i = 0; i < 600 && list == null; i++) {
                page.getView().findViewById(R.id.tv_month).performClick();
                login.idle(200);
                Dialog months = ShadowDialog.getLatestDialog();
                list = months == null || !months.isShowing() ? null : AppLogin.find(months.getWindow().getDecorView(), ListView.class);
            }
            assertTrue(list != null);
            assertEquals(3, list.getAdapter().getCount());
            Calendar month = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
            SimpleDateFormat format = new SimpleDateFormat("yyyyMM");
            format.setTimeZone(month.getTimeZone());
            for (int i = 0; i < 3; i++) {
                TextView date = list.getAdapter().getView(i, null, list).findViewById(R.id.fo_item_date);
                assertEquals(format.format(month.getTime()), date.getText().toString());
                month.add(Calendar.MONTH, 1);
            }

            // the order as a user places it: 買 on the first month, 確認, a price, 確認 on the page, OK on the
            // confirmation; the stand-in's reply, read back from the W1701 the page sent, pops up over the page
            AppLogin.find(list.getAdapter().getView(0, null, list), Button.class).performClick();
            assertTrue(click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "確認"));
            AppLogin.idleUntil(() -> ((EditText) page.getView().findViewById(R.id.eo_et_price)).length() > 0
                    && !AppLogin.drawn(page.getView().findViewById(R.id.eo_tv_deal)).isEmpty(), 120000);
            // the picked month's quote (its record carries the contract's I tag): 買價 賣價 成交價 drawn, the deal as the
            // price, 當沖 offered
            com.drateto.widget.DratetoTextView deal = page.getView().findViewById(R.id.eo_tv_deal);
            String[] quote = new String(login.server.answers().quoteRecord(deal.getStkItem().code, ""), java.nio.charset.StandardCharsets.UTF_8).split("\u0002");
            String bid = "", ask = "", last = "";
            for (String field : quote) {
                if (field.startsWith("b")) bid = field.substring(1);
                if (field.startsWith("a")) ask = field.substring(1);
                if (field.startsWith("c")) last = field.substring(1);
            }
            // (an overseas contract, market 10: its prices drawn as the overseas market writes them, "268.5" for 268.50)
            String[] shownPrices = {AppLogin.drawn(page.getView().findViewById(R.id.eo_tv_buy)).get(0).getKey(),
                    AppLogin.drawn(page.getView().findViewById(R.id.eo_tv_sell)).get(0).getKey(), AppLogin.drawn(deal).get(0).getKey(),
                    ((EditText) page.getView().findViewById(R.id.eo_et_price)).getText().toString()};
            String[] quoted = {bid, ask, last, last};
            for (int i = 0; i < quoted.length; i++) {
                assertEquals(String.join("|", shownPrices), 0, new java.math.BigDecimal(shownPrices[i]).compareTo(new java.math.BigDecimal(quoted[i])));
            }
            // the login's open/close kinds (#EOTRADE) as 倉別, and 當沖 with them, as the contract may be day-traded
            android.widget.Spinner kinds = page.getView().findViewById(R.id.eo_sp_eotread);
            String offered = "";
            for (int i = 0; i < kinds.getAdapter().getCount(); i++) offered += kinds.getAdapter().getItem(i) + "|";
            assertEquals("新倉|平倉|自動|當沖|", offered);
            // a real touch (down, up) on the price's +: one tick on, the quote's ask (its levels a tick apart); on the volume's +: a lot more
            touch(page.getView().findViewById(R.id.eo_btn_price_add));
            touch(page.getView().findViewById(R.id.eo_btn_vol_add));
            assertEquals("2", ((EditText) page.getView().findViewById(R.id.eo_et_vol)).getText().toString());
            touch(page.getView().findViewById(R.id.eo_btn_vol_dec));
            String stepped = ((EditText) page.getView().findViewById(R.id.eo_et_price)).getText().toString();
            assertEquals(ask + " " + stepped, 0, new java.math.BigDecimal(stepped).compareTo(new java.math.BigDecimal(ask)));
            // a price with a sign, then 101 lots (EO_ORDER_LIMIT's 100 the most), are refused on 確認 in words
            EditText lots = page.getView().findViewById(R.id.eo_et_vol);
            ((EditText) page.getView().findViewById(R.id.eo_et_price)).setText("-18250.5");
            String refused = refusal(login, page);
            assertTrue(refused, refused.contains("價格格式錯誤，請輸入不含正負號的數字。"));
            ((EditText) page.getView().findViewById(R.id.eo_et_price)).setText("18250.5");
            lots.setText("101");
            refused = refusal(login, page);
            assertTrue(refused, refused.contains("口數超出範圍，單筆最多100口。"));
            lots.setText("1");
            page.getView().findViewById(R.id.But_Confirm).performClick();
            login.idle(1500);
            assertTrue(AppLogin.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("倉別：新倉"));
            assertTrue(click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ACCInfo.getText("OK")));
            AppLogin.idleUntil(() -> windows(activity).contains("W1701 accepted"), 120000);
            shown = windows(activity);
            assertTrue(shown, shown.matches("(?s).*W1701 accepted, order E\\d{5}: \\S+ B \\S+ 1 @ 18250\\.5.*"));
            assertEquals("true", login.server.answers().ca.orders().get(0)[2]);
            assertEquals("0", login.server.answers().sent(shown.replaceAll("(?s).*W1701 accepted, order (E\\d{5}).*", "$1"), "EOTRADE")); // 新倉
        }
    }

    /** Taps 確認 and returns the texts of the refusal it brings up, which is then closed (its button). */
    private static String refusal(AppLogin login, Fragment page) throws InterruptedException {
        page.getView().findViewById(R.id.But_Confirm).performClick();
        login.idle(1000);
        Dialog shown = ShadowDialog.getLatestDialog();
        String texts = shown.isShowing() ? AppLogin.texts(shown.getWindow().getDecorView()) : "";
        click(shown.getWindow().getDecorView(), "確定");
        login.idle(1000);
        return texts;
    }

    private static void touch(View view) {
        for (int action : new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) view.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, 1, 1, 0));
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static String windows(MyDrateto activity) {
        String shown = "";
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            shown += AppLogin.texts(window) + "|";
        }
        return shown;
    }

    private static int emptySpinners(View root) {
        int empty = root instanceof android.widget.Spinner && root.isShown() && ((android.widget.Spinner) root).getSelectedView() == null ? 1 : 0;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) empty += emptySpinners(((ViewGroup) root).getChildAt(i));
        return empty;
    }

    private static boolean click(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root.performClick();
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) if (click(((ViewGroup) root).getChildAt(i), text)) return true;
        return false;
    }
}
