package seldarex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import app.navigation.FunctionRouter;
import com.daltafen.AppLogin;
import com.daltafen.MyDrateto;
import com.daltafen.R;
import com.drateto.securities.message.WelmeTraMsgContentView;
import com.drateto.trade.seldarex.model.Price;
import cyrenor.SeldaRexFinanceListEditFragment;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Job 20: after the trade login the speed order (MENU_SELDAREX) lists the markets and opens the stock page; a new
 * user's product list is empty, its edit row opens the list editor, where the stock is added through the product
 * search, and the list then offers it: its tap opens the price ladder, whose rows step by the stock's price scale; a tap on a bid volume sends the order, signed with the
 * certificate of the login, the ladder shows it working at its price, and its order report pops up; the hot key
 * 庫存查詢 shows the holding a dealt order made. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class SeldaRexStockPageTest {

    @Test
    public void speedOrderFromTheOrderMenuLaddersTheStockAndSendsATappedOrder() throws Exception {
        try (AppLogin login = AppLogin.start()) {
            login.tradeLogin("A123456789", "abc123");
            MyDrateto activity = login.activity;
            FunctionRouter.dispatchMenuFunction(activity, "MENU_SELDAREX", "閃電下單", activity, null);
            login.idle(300);
            Dialog choice = ShadowDialog.getLatestDialog();
            ListView list = AppLogin.find(choice.getWindow().getDecorView(), ListView.class);
            assertEquals("證券閃電下單", list.getAdapter().getItem(0));

            list.performItemClick(null, 0, 0);
            login.idle(0);
            // the speed-order notice comes first; the ladder opens once it is confirmed
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            login.idle(1000);
            Object page = login.page();
            assertTrue(page + " / " + ShadowDialog.getLatestDialog(), page instanceof SeldaRexStockPage);
            // its bar names it (not the fingerprint offer's 生物辨識登入), within the screen, its text apart from its ground
            View bar = activity.getSupportActionBar().getCustomView();
            TextView title = (TextView) bar.findViewWithTag("Text");
            assertEquals("證券閃電下單", title.getText().toString());
            int[] at = new int[2];
            title.getLocationInWindow(at);
            assertTrue(at[0] + " " + title.getWidth(), at[0] >= 0 && at[0] + title.getWidth() <= 1080 && title.getWidth() > 0 && title.getHeight() > 0);
            assertTrue(Math.abs(Color.luminance(title.getCurrentTextColor()) - Color.luminance(((ColorDrawable) bar.getBackground()).getColor())) > 0.5f);

            // a new user's product list (a tap on the product name) holds nothing: its hint, and the row that opens
            // the list editor (自訂列表清單), where 2330 is added through the product search
            View pageView = ((SeldaRexStockPage) page).getView();
            pageView.findViewById(R.id.seldarex_main_product_name).performClick();
            View products = window(login, R.id.text02);
            assertEquals("查無資料|編輯自訂列表清單", AppLogin.texts(products));
            AppLogin.assertPage(products);
            products.findViewById(R.id.text02).performClick();
            login.idle(300);
            // the editor's event is a speed-order event too (MyDrateto.loadState): its notice first
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            login.idle(1000);
            assertTrue(String.valueOf(login.page()), login.page() instanceof SeldaRexFinanceListEditFragment);
            View editor = login.page().getView();
            AppLogin.assertPage(activity.getWindow().getDecorView());
            editor.findViewById(R.id.seldarex_finance_edit_add_button).performClick();
            login.idle(500);
            // the product search (商品搜尋): 2330 typed, searched and its row tapped adds 台積電 to the list
            View search = window(login, R.id.edittext_search);
            ((TextView) search.findViewById(R.id.edittext_search)).setText("2330");
            search.findViewById(R.id.button_search_confirm).performClick();
            login.idle(1500);
            ListView found = search.findViewById(R.id.search_listview);
            assertEquals("2330|台積電", AppLogin.texts(found.getChildAt(0)));
            found.getChildAt(0).performClick();
            login.idle(1500);
            assertEquals("自訂列表清單|證劵|新增商品|台積電|刪除紀錄", AppLogin.texts(activity.getWindow().getDecorView()));
            AppLogin.assertPage(activity.getWindow().getDecorView());
            // back on the speed order page, the product list offers 台積電: its tap ladders 2330, the stand-in's
            // quote (reference 130, limits 117 to 143)
            activity.getSupportActionBar().getCustomView().findViewById(R.id.iv_order_back).performClick();
            login.idle(1000);
            assertTrue(String.valueOf(login.page()), login.page() == page);
            pageView.findViewById(R.id.seldarex_main_product_name).performClick();
            products = window(login, R.id.text02);
            login.idle(1000);
            ListView offered = products.findViewById(R.id.listview01);
            assertTrue(AppLogin.texts(products), AppLogin.texts(products).startsWith("台積電|") && AppLogin.texts(products).endsWith("|編輯自訂列表清單"));
            AppLogin.assertPage(products);
            offered.performItemClick(offered.getChildAt(0), 0, 0);
            login.idle(1500);
            ListView ladder = ((SeldaRexStockPage) page).getView().findViewById(R.id.seldarex_main_price_list);
            assertEquals(53, ladder.getAdapter().getCount()); // 143.00 down to 117.00 by 0.50
            assertEquals("143.00", ((Price) ladder.getAdapter().getItem(0)).displayPrice);
            assertEquals("142.50", ((Price) ladder.getAdapter().getItem(1)).displayPrice);
            View row = ladder.getAdapter().getView(26, null, ladder);
            // the page and its bar: the ladder's 高/低 marks light on the cells, 現股 on one line
            AppLogin.assertPage(activity.getWindow().getDecorView());
            assertEquals("130.00", ((Price) ladder.getAdapter().getItem(26)).displayPrice);

            // a tap on the row's bid volume orders one lot at that price: confirmed, it goes out signed with the
            // certificate of the login (W1001: the login's accounts need one), the stand-in verifies SIGN over RawData
            // with that certificate, the ladder shows it working at its price (WTMSG) and its order report pops up
            String before = AppLogin.texts(row);
            row.findViewById(R.id.seldarex_listitem_bestfive_buy_volume).performClick();
            login.idle(500);
            AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
            String shown = AppLogin.texts(confirm.getWindow().getDecorView());
            assertTrue(shown, shown.contains("9800-1234567") && shown.contains("130"));
            confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            String after = "";
            for (int i = 0; i < 50 && !after.startsWith("1(1)|"); i++) {
                login.idle(100);
                after = AppLogin.texts(ladder.getAdapter().getView(26, null, ladder));
            }
            assertTrue(before + " / " + after, !before.startsWith("1(1)|") && after.startsWith("1(1)|"));
            String popups = "";
            for (View window : ((ShadowWindowManagerImpl) Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
                if (AppLogin.find(window, WelmeTraMsgContentView.class) != null) popups += AppLogin.texts(window);
            }
            assertTrue(popups, popups.contains("委|W1001 order S00001: 9800-1234567 B 2330 "));

            // a lot bought at 131.00, above the ask (130.50), is dealt at once; the hot key 庫存查詢 (S3083) then
            // shows the holding of 2330 the stand-in computes from the account's deals
            ladder.getAdapter().getView(24, null, ladder).findViewById(R.id.seldarex_listitem_bestfive_buy_volume).performClick();
            login.idle(500);
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            login.idle(1500);
            String panel = hotKeyPanel(login, page, "庫存查詢", "現股　2330");
            assertTrue(panel, panel.contains("現股　2330　1　130.50　"));
            // 信用額度 (S3087): no margin position, the orders were cash; 沖銷查詢 (S3086): the day's deal to offset
            panel = hotKeyPanel(login, page, "信用額度", "查無資料");
            assertTrue(panel, panel.contains("查無資料") && !panel.contains("現股　2330"));
            panel = hotKeyPanel(login, page, "沖銷查詢", "現股　2330");
            assertTrue(panel, panel.contains("現股　2330　1　130.50　"));

            // both orders went out signed: the stand-in verified each SIGN with the certificate of the login
            List<String[]> signed = login.server.answers().ca.orders();
            assertEquals(2, signed.size());
            String serial = login.server.answers().ca.issuedTo("A123456789").getSerialNumber().toString(16).toUpperCase();
            for (String[] order : signed) assertArrayEquals(new String[] {"A123456789", serial, "true"}, order);
        }
    }

    /** The last window shown that holds a view of the id. */
    private static View window(AppLogin login, int id) throws Exception {
        login.idle(500);
        View found = null;
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(login.activity.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (window.findViewById(id) != null) found = window;
        }
        return found;
    }

    /** Taps the hot key and returns the texts of the windows once one holds the expected text (or after 5 s). */
    private static String hotKeyPanel(AppLogin login, Object page, String hotKey, String expected) throws Exception {
        login.idle(300);
        withText(((SeldaRexStockPage) page).getView(), hotKey).performClick();
        String panel = "";
        for (int i = 0; i < 50 && !panel.contains(expected); i++) {
            login.idle(100);
            panel = "";
            for (View window : ((ShadowWindowManagerImpl) Shadow.extract(login.activity.getSystemService(Context.WINDOW_SERVICE))).getViews()) panel += AppLogin.texts(window) + "|";
        }
        return panel;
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
