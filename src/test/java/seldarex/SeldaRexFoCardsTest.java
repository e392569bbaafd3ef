package seldarex;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import app.navigation.FunctionRouter;
import com.daltafen.AppLogin;
import com.daltafen.R;

import java.math.BigDecimal;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Job 20 (issue 117): a lot bought on the futures speed order's top row (its limit up, over the ask) is dealt at the ask,
 * and the hot keys read that deal: 未平倉查詢 a lot bought at the ask and its P/L at the last price, a tick under;
 * 沖銷查詢 none sold back; 權益數 that P/L in 台幣. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class SeldaRexFoCardsTest {

    @Test
    public void futuresHotKeysReadTheDealtOrder() throws Exception {
        try (AppLogin login = AppLogin.start()) {
            login.tradeLogin("A123456789", "abc123");
            FunctionRouter.dispatchMenuFunction(login.activity, "MENU_SELDAREX", "閃電下單", login.activity, null);
            AppLogin.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                    && AppLogin.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class) != null, 120000);
            AppLogin.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class).performItemClick(null, 1, 1); // 期貨閃電下單
            AppLogin.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 120000);
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppLogin.idleUntil(() -> login.page() instanceof SeldaRexFoPage && login.page().getView() != null, 120000);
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
            String ask = field(quote, 'a').stripTrailingZeros().toPlainString();
            String pl = field(quote, 'c').subtract(field(quote, 'a')).stripTrailingZeros().toPlainString();
            card(login, fo, "未平倉查詢", "1|" + ask + "|" + pl + "|0|0|0|查看更多");
            card(login, fo, "沖銷查詢", "0|0|查看更多");
            card(login, fo, "權益數", "台幣|" + pl + "|" + pl + "|" + pl + "|" + pl + "|查看更多");
        }
    }

    /** Taps the page's hot key and asserts the texts of the last window shown (its card) once they read as expected (or after 2 min). */
    private static void card(AppLogin login, View page, String hotKey, String expected) throws Exception {
        withText(page, hotKey).performClick();
        AppLogin.idleUntil(() -> lastWindow(login).equals(expected), 120000);
        assertEquals(hotKey, expected, lastWindow(login));
    }

    private static String lastWindow(AppLogin login) {
        List<View> shown = ((ShadowWindowManagerImpl) Shadow.extract(login.activity.getSystemService(Context.WINDOW_SERVICE))).getViews();
        return AppLogin.texts(shown.get(shown.size() - 1));
    }

    /** A price field of a quote record (fields after \u0002, each its key letter first). */
    private static BigDecimal field(String quote, char key) {
        int at = quote.indexOf("\u0002" + key) + 2;
        return new BigDecimal(quote.substring(at, quote.indexOf('\u0002', at)));
    }

    private static View withText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }
}
