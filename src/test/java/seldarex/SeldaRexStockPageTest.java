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

import account.dialog.AccountDialog;
import app.navigation.FunctionRouter;
import app.net.Listener;
import app.net.TelegramResponse;
import com.daltafen.AppLogin;
import com.daltafen.MyDrateto;
import com.daltafen.R;
import com.drateto.securities.message.WelmeTraMsgContentView;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.seldarex.model.Price;
import cyrenor.SeldaRexFinanceListEditFragment;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** After the trade login the speed order (MENU_SELDAREX) lists the markets and opens the stock page; a new
 * user's product list is empty, its edit row opens the list editor, where the stock is added through the product
 * search, and the list then offers it: its tap opens the price ladder, whose rows step by the stock's price scale; a count of 0 or of 500
 * tapped on a bid is refused in words; a tap on a bid volume sends the order, signed with the
 * certificate of the login, the ladder shows it working at its price, and its order report pops up; the hot key
 * 庫存查詢 shows the holding a dealt order made. The list names the four markets the broker's SeldaRexMarket offers: 期貨閃電下單
 * opens with its worded hot keys, its product search ladders the first index future from the quote's limit up to its
 * limit down, and a tap on a bid volume sends the order (W1011), which the ladder's drawn row shows working at its price
 * and the strip beneath reads (none dealt, the quote's bid and ask lots);
 * 選擇權閃電下單 opens with its worded hot keys, its product search lists the month's strikes, the first strike's call is
 * laddered and a tap on a bid volume sends its order, which the ladder shows working at its price; 海期閃電下單
 * opens with its worded hot keys, its product search ladders the contract it names, and a tap on a bid volume there,
 * confirmed, sends the overseas order (W1701, signed), and the page shows the server's reply; a lot bought on its top row
 * is dealt at the ask, its hot keys read that deal and the strip beneath the ladder its lot under 買入成交. Two stock orders of 2
 * lots on one row, that row's count tapped, are each deleted once, and no dialog then says nothing is left. A
 * delete the server refuses (its order cancelled from another device) ends there, the row's other order working on:
 * the row's next cancel deletes it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class SeldaRexStockPageTest {

    @Test
    public void speedOrderFromTheOrderMenuLaddersTheStockAndSendsATappedOrder() throws Exception {
        try (AppLogin login = AppLogin.start()) {
            login.tradeLogin("A123456789", "abc123");
            MyDrateto activity = login.activity;
            // the list names the four markets the broker's SeldaRexMarket offers; the speed-order notice comes first,
            // the ladder opens once it is confirmed
            Object page = openSpeedOrder(login, 0);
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
            login.idle(0);
            // the editor's event is a speed-order event too (MyDrateto.loadState): its notice first
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppLogin.idleUntil(() -> login.page() instanceof SeldaRexFinanceListEditFragment, 120000);
            assertTrue(String.valueOf(login.page()), login.page() instanceof SeldaRexFinanceListEditFragment);
            View editor = login.page().getView();
            AppLogin.assertPage(activity.getWindow().getDecorView());
            editor.findViewById(R.id.seldarex_finance_edit_add_button).performClick();
            // the product search (商品搜尋): 2330 typed, searched and its row tapped adds 台積電 to the list
            View search = window(login, R.id.edittext_search);
            ((TextView) search.findViewById(R.id.edittext_search)).setText("2330");
            search.findViewById(R.id.button_search_confirm).performClick();
            ListView found = search.findViewById(R.id.search_listview);
            AppLogin.idleUntil(() -> found.getChildCount() > 0 && !AppLogin.texts(found.getChildAt(0)).isEmpty(), 120000);
            assertEquals("2330|台積電", AppLogin.texts(found.getChildAt(0)));
            found.getChildAt(0).performClick();
            AppLogin.idleUntil(() -> AppLogin.texts(activity.getWindow().getDecorView()).contains("台積電"), 120000);
            // the editor's tabs, one a market the list offers (the 期貨 tab's page stands beside the screen)
            assertEquals("自訂列表清單|證劵|期貨|選擇權|海期|新增商品|台積電|刪除紀錄|新增商品|刪除紀錄", AppLogin.texts(activity.getWindow().getDecorView()));
            AppLogin.assertPage(activity.getWindow().getDecorView());
            // back on the speed order page, the product list offers 台積電: its tap ladders 2330, the stand-in's
            // quote (reference 130, limits 117 to 143)
            activity.getSupportActionBar().getCustomView().findViewById(R.id.iv_order_back).performClick();
            AppLogin.idleUntil(() -> login.page() == page, 120000);
            assertTrue(String.valueOf(login.page()), login.page() == page);
            pageView.findViewById(R.id.seldarex_main_product_name).performClick();
            View offeredWindow = window(login, R.id.text02);
            products = offeredWindow;
            AppLogin.idleUntil(() -> AppLogin.texts(offeredWindow).startsWith("台積電|"), 120000);
            ListView offered = products.findViewById(R.id.listview01);
            assertTrue(AppLogin.texts(products), AppLogin.texts(products).startsWith("台積電|") && AppLogin.texts(products).endsWith("|編輯自訂列表清單"));
            AppLogin.assertPage(products);
            offered.performItemClick(offered.getChildAt(0), 0, 0);
            ListView ladder = ((SeldaRexStockPage) page).getView().findViewById(R.id.seldarex_main_price_list);
            AppLogin.idleUntil(() -> ladder.getAdapter().getCount() > 0, 120000);
            assertEquals(53, ladder.getAdapter().getCount()); // 143.00 down to 117.00 by 0.50
            assertEquals("143.00", ((Price) ladder.getAdapter().getItem(0)).displayPrice);
            assertEquals("142.50", ((Price) ladder.getAdapter().getItem(1)).displayPrice);
            View row = ladder.getAdapter().getView(26, null, ladder);
            // the page and its bar: the ladder's 高/低 marks light on the cells, 現股 on one line
            AppLogin.assertPage(activity.getWindow().getDecorView());
            assertEquals("130.00", ((Price) ladder.getAdapter().getItem(26)).displayPrice);
            // a count of 0, then one of 500 (O_Q_LIMIT's 499 the most), tapped on a bid is refused in words
            TextView counts = ((SeldaRexStockPage) page).getView().findViewById(R.id.seldarex_function_order_counts);
            counts.setText("0");
            row.findViewById(R.id.seldarex_listitem_bestfive_buy_volume).performClick();
            login.idle(1000);
            assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.showedToast("數字格式錯誤"));
            counts.setText("500");
            row.findViewById(R.id.seldarex_listitem_bestfive_buy_volume).performClick();
            login.idle(1000);
            String over = AppLogin.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
            assertTrue(over, ShadowDialog.getLatestDialog().isShowing() && over.contains("數量超過單筆上限499，請重新輸入。"));
            withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "確定").performClick();
            counts.setText("1");
            login.idle(1000);

            // a tap on the row's bid volume orders one lot at that price: confirmed, it goes out signed with the
            // certificate of the login (W1001: the login's accounts need one), the stand-in verifies SIGN over RawData
            // with that certificate, the ladder shows it working at its price (WTMSG) and its order report pops up
            String before = AppLogin.texts(row);
            row.findViewById(R.id.seldarex_listitem_bestfive_buy_volume).performClick();
            login.idle(0);
            AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
            String shown = AppLogin.texts(confirm.getWindow().getDecorView());
            assertTrue(shown, shown.contains("9800-1234567") && shown.contains("130"));
            confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppLogin.idleUntil(() -> AppLogin.texts(ladder.getAdapter().getView(26, null, ladder)).startsWith("1(1)|")
                    && popups(login).contains("委|W1001 order S00001: "), 120000);
            String after = AppLogin.texts(ladder.getAdapter().getView(26, null, ladder));
            assertTrue(before + " / " + after, !before.startsWith("1(1)|") && after.startsWith("1(1)|"));
            String popups = popups(login);
            assertTrue(popups, popups.contains("委|W1001 order S00001: 9800-1234567 B 2330 "));
            assertEquals(com.drateto.variable.object.DeviceConfig.setting11, login.server.answers().sent("S00001", "UCODE")); // the install's id
            // a tap on that working lot's count asks to delete it; confirmed, it reaches the stand-in as the
            // delete of S00001 (S2001), not as an order, the row no longer shows it, and no report after brings an order
            ladder.getAdapter().getView(26, null, ladder).findViewById(R.id.seldarex_listitem_bid_view).performClick();
            login.idle(1000);
            confirm = ShadowAlertDialog.getLatestAlertDialog();
            shown = AppLogin.texts(confirm.getWindow().getDecorView());
            assertTrue(shown, shown.contains("刪單(買進)　130.00\r\n可刪筆數：1"));
            confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppLogin.idleUntil(() -> login.server.answers().orders().get(0)[6].equals("已刪單")
                    && !AppLogin.texts(ladder.getAdapter().getView(26, null, ladder)).startsWith("1("), 120000);
            login.idle(1000);
            assertEquals("已刪單|1", login.server.answers().orders().get(0)[6] + "|" + login.server.answers().orders().size());
            assertTrue(AppLogin.texts(ladder.getAdapter().getView(26, null, ladder)), !AppLogin.texts(ladder.getAdapter().getView(26, null, ladder)).startsWith("1("));
            // two orders of 2 lots (the count stepped to 2) bid at 130.00 and that row's count tapped: each order is
            // deleted once (S2001, none refused), both end 已刪單, and no dialog says nothing is left
            pageView.findViewById(R.id.seldarex_function_increase).performClick();
            for (int placed = 2; placed <= 3; placed++) {
                int count = placed;
                ladder.getAdapter().getView(26, null, ladder).findViewById(R.id.seldarex_listitem_bestfive_buy_volume).performClick();
                login.idle(1100);
                ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                AppLogin.idleUntil(() -> login.server.answers().orders().size() == count, 120000);
            }
            AppLogin.idleUntil(() -> AppLogin.texts(ladder.getAdapter().getView(26, null, ladder)).startsWith("4(4)|"), 120000);
            assertTrue(AppLogin.texts(ladder.getAdapter().getView(26, null, ladder)), AppLogin.texts(ladder.getAdapter().getView(26, null, ladder)).startsWith("4(4)|"));
            ladder.getAdapter().getView(26, null, ladder).findViewById(R.id.seldarex_listitem_bid_view).performClick();
            login.idle(1100);
            confirm = ShadowAlertDialog.getLatestAlertDialog();
            shown = AppLogin.texts(confirm.getWindow().getDecorView());
            assertTrue(shown, shown.contains("刪單(買進)　130.00\r\n可刪筆數：2"));
            confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppLogin.idleUntil(() -> login.server.answers().orders().get(1)[6].equals("已刪單") && login.server.answers().orders().get(2)[6].equals("已刪單")
                    && !AppLogin.texts(ladder.getAdapter().getView(26, null, ladder)).startsWith("4("), 120000);
            login.idle(3000);
            List<String[]> placed = login.server.answers().orders();
            assertEquals("2000|已刪單|2000|已刪單|3", placed.get(1)[4] + "|" + placed.get(1)[6] + "|" + placed.get(2)[4] + "|" + placed.get(2)[6] + "|" + placed.size());
            assertEquals(java.util.Arrays.asList("S2001 S00001 000", "S2001 " + placed.get(1)[1] + " 000", "S2001 " + placed.get(2)[1] + " 000"),
                    login.server.answers().speedDeletes());
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                assertTrue(!dialog.isShowing() || !AppLogin.texts(dialog.getWindow().getDecorView()).contains("目前無可刪單的委託數量"));
            }
            pageView.findViewById(R.id.seldarex_function_decrease).performClick();

            // a lot bought at 131.00, above the ask (130.50), is dealt at once; the hot key 庫存查詢 (S3083) then
            // shows the holding of 2330 the stand-in computes from the account's deals
            ladder.getAdapter().getView(24, null, ladder).findViewById(R.id.seldarex_listitem_bestfive_buy_volume).performClick();
            login.idle(0);
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppLogin.idleUntil(() -> login.server.answers().orders().size() == 4, 120000);
            String panel = hotKeyPanel(login, page, "庫存查詢", "現股　2330");
            assertTrue(panel, panel.contains("現股　2330　1　130.50　"));
            // 信用額度 (S3087): no margin position, the orders were cash; 沖銷查詢 (S3086): the day's deal to offset
            panel = hotKeyPanel(login, page, "信用額度", "查無資料");
            assertTrue(panel, panel.contains("查無資料") && !panel.contains("現股　2330"));
            panel = hotKeyPanel(login, page, "沖銷查詢", "現股　2330");
            assertTrue(panel, panel.contains("現股　2330　1　130.50　"));

            // the orders went out signed: the stand-in verified each SIGN with the certificate of the login
            List<String[]> signed = login.server.answers().ca.orders();
            assertEquals(4, signed.size());
            String serial = login.server.answers().ca.issuedTo("A123456789").getSerialNumber().toString(16).toUpperCase();
            for (String[] order : signed) assertArrayEquals(new String[] {"A123456789", serial, "true"}, order);

            // 期貨閃電下單: its bar and its worded hot keys (未平倉查詢, 沖銷查詢, 權益數), within the screen
            Object futures = openSpeedOrder(login, 1);
            assertTrue(String.valueOf(futures), futures instanceof SeldaRexFoPage);
            View fo = ((SeldaRexFoPage) futures).getView();
            assertEquals("返回|期貨閃電下單|未平倉查詢|沖銷查詢|權益數|請選擇商品|-|1|+|新倉|ROD|買入成交|--|置中|賣出成交|--", AppLogin.texts(activity.getWindow().getDecorView()));
            AppLogin.assertPage(activity.getWindow().getDecorView());
            // its product name opens the futures search (SeldaRexSearchDialog): 指數期貨's first product and its month
            // (the stand-in's range of the product), confirmed, ladder it from its limit up to its limit down
            fo.findViewById(R.id.seldarex_main_product_name).performClick();
            Dialog futuresSearch = ShadowDialog.getLatestDialog();
            AppLogin.idleUntil(() -> ((TextView) futuresSearch.findViewById(R.id.select3)).length() > 0, 120000);
            String searched = AppLogin.texts(futuresSearch.getWindow().getDecorView());
            assertTrue(searched, searched.matches("類別：\\|指數期貨\\|臺指期\\|\\d{6}\\|確定"));
            AppLogin.assertPage(futuresSearch.getWindow().getDecorView());
            futuresSearch.findViewById(R.id.button1).performClick();
            ListView foLadder = fo.findViewById(R.id.seldarex_main_price_list);
            AppLogin.idleUntil(() -> foLadder.getAdapter().getCount() > 0, 120000);
            String contract = ((TextView) fo.findViewById(R.id.seldarex_main_product_name)).getText().toString();
            String quote = new String(login.server.answers().quoteRecord(contract, ""), java.nio.charset.StandardCharsets.UTF_8);
            String top = ((Price) foLadder.getAdapter().getItem(0)).displayPrice;
            String bottom = ((Price) foLadder.getAdapter().getItem(foLadder.getAdapter().getCount() - 1)).displayPrice;
            assertTrue(contract + " " + top + " " + bottom + " " + quote, contract.matches("\\*TXF[FGHJKMNQUVXZ]\\d")
                    && field(quote, 'h').compareTo(new java.math.BigDecimal(top)) == 0 && field(quote, 'i').compareTo(new java.math.BigDecimal(bottom)) == 0);
            AppLogin.assertPage(activity.getWindow().getDecorView());
            assertLadderRows(foLadder);
            // a tap on the lowest fully drawn row's bid volume (under the ask: it works) orders one lot of the contract at that price: its confirmation names
            // the account, month, side, position kind, price and lots; confirmed, it goes out signed (W1011) to the stand-in, which
            // accepts it; the ladder shows it working at its price (F3085)
            int foRow = foLadder.getFirstVisiblePosition() + foLadder.getChildCount() - 2;
            String foPrice = ((Price) foLadder.getAdapter().getItem(foRow)).displayPrice;
            String foBefore = drawnRow(foLadder, foRow);
            foLadder.getChildAt(foRow - foLadder.getFirstVisiblePosition()).findViewById(R.id.seldarex_listitem_bestfive_buy_volume).performClick();
            login.idle(0);
            AlertDialog foConfirm = ShadowAlertDialog.getLatestAlertDialog();
            shown = AppLogin.texts(foConfirm.getWindow().getDecorView());
            String month = shown.replaceAll("(?s).*月份：(\\d{6}).*", "$1");
            assertTrue(shown, shown.startsWith("帳號：9800-1234567") && month.matches("\\d{6}") && shown.contains("買賣：買") && shown.contains("倉別：新倉\r\n")
                    && shown.contains("價格：" + foPrice + "\r\n") && shown.contains("數量：1口") && shown.endsWith("|取消|確定"));
            foConfirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppLogin.idleUntil(() -> drawnRow(foLadder, foRow).startsWith("1(1)"), 120000);
            String foAfter = drawnRow(foLadder, foRow);
            assertTrue(foBefore + " / " + foAfter, !foBefore.startsWith("1(1)") && foAfter.startsWith("1(1)"));
            assertStripSides(login, foLadder, contract);
            // the stand-in received it with the page's product, month, side, lots and price, signed with the login's certificate
            String[] sent = login.server.answers().orders().get(login.server.answers().orders().size() - 1);
            assertEquals("TXF" + month + "|B|1|委託成功", sent[3] + "|" + sent[2] + "|" + sent[4] + "|" + sent[6]);
            assertEquals(0, new java.math.BigDecimal(sent[5]).compareTo(new java.math.BigDecimal(foPrice)));
            signed = login.server.answers().ca.orders();
            assertEquals(5, signed.size());
            assertArrayEquals(new String[] {"A123456789", serial, "true"}, signed.get(4));
            // its hot keys answer from the account's deals of the product, none as the order works: 未平倉查詢
            // (F3083) a row per side with no open lot, 沖銷查詢 (F3084) none sold back, 權益數 (F3087) their P/L in 台幣
            String[][] foCards = {{"未平倉查詢", "0|0|0|0|0|0|查看更多"}, {"沖銷查詢", "0|0|查看更多"}, {"權益數", "台幣|0|0|0|0|查看更多"}};
            for (String[] card : foCards) card(login, futures, card[0], card[1]);

            // 選擇權閃電下單 and 海期閃電下單: each opens with its bar and its worded hot keys, within the screen
            activity.getSupportActionBar().getCustomView().findViewWithTag("BtnLeft").performClick();
            Object options = openSpeedOrder(login, 2);
            assertTrue(String.valueOf(options), options instanceof FoSeldaRexPage);
            assertEquals("返回|選擇權閃電下單|未平倉查詢|沖銷查詢|權益數|請選擇商品|-|1|+|新倉|ROD|買入成交|--|置中|賣出成交|--", AppLogin.texts(activity.getWindow().getDecorView()));
            AppLogin.assertPage(activity.getWindow().getDecorView());
            // its product name opens the option search (OptionSearchWindow): 指數選擇權's first class, its first month
            // and that month's strikes, a call and a put each (the stand-in's series file of the class)
            ((FoSeldaRexPage) options).getView().findViewById(R.id.seldarex_main_product_name).performClick();
            Dialog optionSearch = ShadowDialog.getLatestDialog();
            ListView strikes = optionSearch.findViewById(R.id.listview01);
            AppLogin.idleUntil(() -> strikes.getChildCount() > 0, 120000);
            searched = AppLogin.texts(optionSearch.getWindow().getDecorView());
            assertTrue(searched, searched.matches("指數選擇權\\|臺指選擇權\\|\\d+月(\\|買權\\|\\d+\\|賣權)+\\|確定"));
            AppLogin.assertPage(optionSearch.getWindow().getDecorView());
            // the first strike's call, confirmed, ladders that option; a tap on its lowest fully drawn row's bid volume orders one lot
            // at that price: confirmed, it goes out signed (W1011, with its strike and call) to the stand-in, which accepts
            // it; the ladder shows it working at its price (F3085)
            String strike = AppLogin.texts(strikes.getChildAt(0)).replaceAll("買權\\|(\\d+)\\|賣權", "$1");
            strikes.getChildAt(0).findViewById(R.id.seldarex_option_search_listitem_call_radiobutton).performClick();
            optionSearch.findViewById(R.id.button01).performClick();
            View op = ((FoSeldaRexPage) options).getView();
            ListView opLadder = op.findViewById(R.id.seldarex_main_price_list);
            AppLogin.idleUntil(() -> opLadder.getAdapter() != null && opLadder.getAdapter().getCount() > 0, 120000);
            String option = ((TextView) op.findViewById(R.id.seldarex_main_product_name)).getText().toString();
            assertTrue(option, option.matches("\\*?TXO" + strike + "[A-L]\\d"));
            AppLogin.assertPage(activity.getWindow().getDecorView());
            assertLadderRows(opLadder);
            int opRow = opLadder.getFirstVisiblePosition() + opLadder.getChildCount() - 2;
            String opPrice = ((Price) opLadder.getAdapter().getItem(opRow)).displayPrice;
            String opBefore = drawnRow(opLadder, opRow);
            opLadder.getChildAt(opRow - opLadder.getFirstVisiblePosition()).findViewById(R.id.seldarex_listitem_bestfive_buy_volume).performClick();
            login.idle(0);
            AlertDialog opConfirm = ShadowAlertDialog.getLatestAlertDialog();
            shown = AppLogin.texts(opConfirm.getWindow().getDecorView());
            month = shown.replaceAll("(?s).*月份：(\\d{6}).*", "$1");
            assertTrue(shown, shown.contains("帳號：9800-1234567\r\n商品：" + option + "\r\n") && month.matches("\\d{6}") && shown.contains("買賣：買")
                    && shown.contains("價格：" + opPrice + "\r\n") && shown.contains("數量：1口") && shown.endsWith("|取消|確定"));
            opConfirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppLogin.idleUntil(() -> drawnRow(opLadder, opRow).startsWith("1(1)"), 120000);
            String opAfter = drawnRow(opLadder, opRow);
            assertTrue(opBefore + " / " + opAfter, !opBefore.startsWith("1(1)") && opAfter.startsWith("1(1)"));
            sent = login.server.answers().orders().get(login.server.answers().orders().size() - 1);
            assertEquals("TXO" + month + " C " + strike + "|B|1|委託成功", sent[3] + "|" + sent[2] + "|" + sent[4] + "|" + sent[6]);
            assertEquals(0, new java.math.BigDecimal(sent[5]).compareTo(new java.math.BigDecimal(opPrice)));
            signed = login.server.answers().ca.orders();
            assertEquals(6, signed.size());
            assertArrayEquals(new String[] {"A123456789", serial, "true"}, signed.get(5));
            // its hot keys answer alike (F3083, F3084, F3087), none of its orders dealt
            for (String[] card : foCards) card(login, options, card[0], card[1]);
            activity.getSupportActionBar().getCustomView().findViewWithTag("BtnLeft").performClick();
            Object overseas = openSpeedOrder(login, 3);
            assertTrue(String.valueOf(overseas), overseas instanceof SeldaRexPanel);
            assertEquals("返回|海期閃電下單|未平倉查詢|沖銷查詢|權益數|請選擇商品|-|1|+|限價|當沖|買入成交|--|置中|賣出成交|--", AppLogin.texts(activity.getWindow().getDecorView()));
            AppLogin.assertPage(activity.getWindow().getDecorView());
            // its product name opens the overseas search (OsfSearchWindow): the first exchange's first product and its
            // month; confirmed, the page ladders that contract (its tick from the quote's tick and fraction base)
            View os = ((SeldaRexPanel) overseas).getView();
            os.findViewById(R.id.seldarex_main_product_name).performClick();
            Dialog osSearch = ShadowDialog.getLatestDialog();
            AppLogin.idleUntil(() -> ((TextView) osSearch.findViewById(R.id.select3)).length() > 0, 120000);
            searched = AppLogin.texts(osSearch.getWindow().getDecorView());
            assertTrue(searched, searched.matches("交易所：\\|芝加哥商業交易所\\(CME\\)\\|小那斯達克\\|\\d{6}\\|確定"));
            AppLogin.assertPage(osSearch.getWindow().getDecorView());
            osSearch.findViewById(R.id.button1).performClick();
            ListView osLadder = os.findViewById(R.id.seldarex_main_price_list);
            AppLogin.idleUntil(() -> osLadder.getAdapter() != null && osLadder.getAdapter().getCount() > 0, 120000);
            contract = ((TextView) os.findViewById(R.id.seldarex_main_product_name)).getText().toString();
            assertTrue(contract + " " + osLadder.getAdapter().getCount(), contract.matches("NQ[FGHJKMNQUVXZ]\\d{2}\\.IF") && osLadder.getAdapter().getCount() > 0);
            AppLogin.assertPage(activity.getWindow().getDecorView());
            assertLadderRows(osLadder);

            // a tap on the bottom row's bid volume (under the ask: it works) orders one lot of the contract at that price: the confirmation names the
            // account, the exchange, the product, its month (from the contract's month letter and year) and the price
            int middle = osLadder.getAdapter().getCount() - 1;
            String osPrice = ((Price) osLadder.getAdapter().getItem(middle)).displayPrice;
            month = "20" + contract.substring(3, 5) + String.format("%02d", "FGHJKMNQUVXZ".indexOf(contract.charAt(2)) + 1);
            osLadder.getAdapter().getView(middle, null, osLadder).findViewById(R.id.seldarex_listitem_bestfive_buy_volume).performClick();
            login.idle(0);
            AlertDialog osConfirm = ShadowAlertDialog.getLatestAlertDialog();
            String osShown = AppLogin.texts(osConfirm.getWindow().getDecorView());
            assertEquals("確認下列下單資料：\r\n帳　號：9800-1234567\r\n交易所：芝加哥商業交易所(CME)\r\n商　品：小那斯達克\r\n履約月：" + month
                    + "\r\n買賣：買進\r\n類別：限價\r\n當沖：否\r\n價格：" + osPrice + "\r\n數量：1口\r\n|取消|確定", osShown);
            // confirmed, it goes out (W1701) signed with the certificate of the login: the stand-in accepts it, and the
            // page shows its reply
            osConfirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppLogin.idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("W1701 accepted"), 120000);
            String osReply = String.valueOf(ShadowToast.getTextOfLatestToast());
            java.util.regex.Matcher accepted = java.util.regex.Pattern.compile("W1701 accepted, order (E\\d{5}): 98001234567 B NQ 1 @ ([0-9.]+)").matcher(osReply);
            assertTrue(osReply, accepted.matches() && new java.math.BigDecimal(accepted.group(2)).compareTo(new java.math.BigDecimal(osPrice)) == 0);
            // what the stand-in received: the exchange, product, month, side and volume of the tapped row, no day trade,
            // no open/close kind (the login names none, so the page sends none), its price, and a signature that verified
            String number = accepted.group(1);
            String[] sentKeys = {"EMARK", "ESTOCKID", "DATE", "BS", "VOL", "DAYTRADE", "EOTRADE"};
            String[] sentValues = new String[sentKeys.length];
            for (int i = 0; i < sentKeys.length; i++) sentValues[i] = login.server.answers().sent(number, sentKeys[i]);
            assertArrayEquals(new String[] {"CME", "NQ", month, "B", "1", "", "2"}, sentValues);
            assertEquals(0, new java.math.BigDecimal(login.server.answers().sent(number, "EORDERPRICE1")).compareTo(new java.math.BigDecimal(osPrice)));
            signed = login.server.answers().ca.orders();
            assertEquals(7, signed.size());
            assertArrayEquals(new String[] {"A123456789", serial, "true"}, signed.get(6));
            // the ladder shows it working at its price (E3085 lists it under the contract code the page keys it by)
            AppLogin.idleUntil(() -> AppLogin.texts(osLadder.getAdapter().getView(middle, null, osLadder)).startsWith("1(1)"), 120000);
            assertTrue(AppLogin.texts(osLadder.getAdapter().getView(middle, null, osLadder)).startsWith("1(1)"));
            // a lot bought on the top row (over the ask) is dealt at the ask, and the hot keys read that deal: 未平倉查詢 (E3083)
            // a lot and its P/L at the last price; 沖銷查詢 (E3084) none sold back; 權益數 (E3087, in 美金) that P/L
            int osOrders = login.server.answers().orders().size();
            osLadder.getAdapter().getView(0, null, osLadder).findViewById(R.id.seldarex_listitem_bestfive_buy_volume).performClick();
            login.idle(0);
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppLogin.idleUntil(() -> login.server.answers().orders().size() == osOrders + 1, 120000);
            // the strip beneath the ladder reads that lot under 買入成交 (E3085's summary of the contract's orders), none sold
            View osStrip = os.findViewById(R.id.seldarex_main_bottom_info);
            AppLogin.idleUntil(() -> AppLogin.texts(osStrip).equals("買入成交|1|置中|賣出成交|--"), 120000);
            assertEquals("買入成交|1|置中|賣出成交|--", AppLogin.texts(osStrip));
            String osQuote = new String(login.server.answers().quoteRecord(contract, ""), java.nio.charset.StandardCharsets.UTF_8);
            String pl = field(osQuote, 'c').subtract(field(osQuote, 'a')).stripTrailingZeros().toPlainString();
            card(login, overseas, "未平倉查詢", "未平倉查詢(均價以小數點2位為參考)|1|" + pl + "|0|0|查看更多");
            card(login, overseas, "沖銷查詢", "0|0|查看更多");
            card(login, overseas, "權益數", "USD|美金|" + pl + "|" + pl + "|" + pl + "|" + pl + "|查看更多");

            // back on 證券閃電下單 with 台積電, a lot A bid at 130.00 works there; a lot B is bid there and the row's
            // count, tapped before B's report is in, asks to delete one order (A); once the row lists both, A is cancelled from
            // another device (W2001 on the account) and the delete confirmed: the stand-in refuses A's delete (S2001, no open
            // order) and the page shows it; that delete ends there, so B works on, and the row's next cancel deletes B;
            // 委託查詢 shows both orders 已刪單
            activity.getSupportActionBar().getCustomView().findViewWithTag("BtnLeft").performClick();
            View again = ((SeldaRexStockPage) openSpeedOrder(login, 0)).getView();
            again.findViewById(R.id.seldarex_main_product_name).performClick();
            View offers = window(login, R.id.text02);
            AppLogin.idleUntil(() -> AppLogin.texts(offers).startsWith("台積電|"), 120000);
            ListView offer = offers.findViewById(R.id.listview01);
            offer.performItemClick(offer.getChildAt(0), 0, 0);
            ListView rows = again.findViewById(R.id.seldarex_main_price_list);
            AppLogin.idleUntil(() -> rows.getAdapter().getCount() > 26 && "130.00".equals(((Price) rows.getAdapter().getItem(26)).displayPrice), 120000);
            java.util.function.Supplier<String> at130 = () -> AppLogin.texts(rows.getAdapter().getView(26, null, rows));
            String[] numbers = new String[2];
            for (int tapped = 0; tapped < 2; tapped++) {
                int known = login.server.answers().orders().size();
                rows.getAdapter().getView(26, null, rows).findViewById(R.id.seldarex_listitem_bestfive_buy_volume).performClick();
                login.idle(1100);
                ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                login.idle(0);
                if (tapped == 0) {
                    // A works on the row, its order report pops up and the report list it asks for comes in
                    AppLogin.idleUntil(() -> login.server.answers().orders().size() == known + 1 && at130.get().startsWith("1(1)|"), 120000);
                    numbers[0] = login.server.answers().orders().get(known)[1];
                    AppLogin.idleUntil(() -> popups(login).contains("W1001 order " + numbers[0] + ": "), 120000);
                    login.idle(1000);
                    assertTrue(at130.get(), at130.get().startsWith("1(1)|"));
                }
            }
            // the row's count, still A alone, asks to delete one order; the row then lists B too
            rows.getAdapter().getView(26, null, rows).findViewById(R.id.seldarex_listitem_bid_view).performClick();
            confirm = ShadowAlertDialog.getLatestAlertDialog();
            shown = AppLogin.texts(confirm.getWindow().getDecorView());
            assertTrue(shown, confirm.isShowing() && shown.contains("刪單(買進)　130.00\r\n可刪筆數：1"));
            AppLogin.idleUntil(() -> at130.get().startsWith("2(2)|"), 120000);
            login.idle(1000);
            numbers[1] = login.server.answers().orders().get(login.server.answers().orders().size() - 1)[1];
            assertTrue(at130.get(), at130.get().startsWith("2(2)|") && !numbers[1].equals(numbers[0]));
            TelegramResponse[] elsewhere = new TelegramResponse[1];
            PublishTelegram.getInstance().sendQueryRequest("p", "TP_SERVER", "9800", "FUN=W2001;ID=A123456789;BID=9800;AC=1234567;ORDERNO=" + numbers[0] + ";", new Listener() {
                public void onMessage(TelegramResponse response) { elsewhere[0] = response; }
                public void onDisconnect() { }
            });
            AppLogin.idleUntil(() -> elsewhere[0] != null, 120000);
            assertTrue(elsewhere[0] != null && elsewhere[0].isSuccess() && at130.get().startsWith("2(2)|"));
            confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // A's delete refused and shown; the delete ends there, so B still works on the row, no delete of it sent
            String refused = "S2001 " + numbers[0] + " 999";
            AppLogin.idleUntil(() -> login.server.answers().speedDeletes().contains(refused) && at130.get().startsWith("1(1)|")
                    && ("W2001 refused: no open order " + numbers[0]).equals(ShadowToast.getTextOfLatestToast()), 120000);
            login.idle(1000);
            assertEquals("W2001 refused: no open order " + numbers[0], ShadowToast.getTextOfLatestToast());
            List<String> deletes = login.server.answers().speedDeletes();
            assertEquals(refused, deletes.get(deletes.size() - 1));
            assertTrue(at130.get(), at130.get().startsWith("1(1)|"));
            AppLogin.assertPage(activity.getWindow().getDecorView());
            // the row's next cancel deletes B
            rows.getAdapter().getView(26, null, rows).findViewById(R.id.seldarex_listitem_bid_view).performClick();
            login.idle(1100);
            confirm = ShadowAlertDialog.getLatestAlertDialog();
            shown = AppLogin.texts(confirm.getWindow().getDecorView());
            assertTrue(shown, confirm.isShowing() && shown.contains("刪單(買進)　130.00\r\n可刪筆數：1"));
            confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppLogin.idleUntil(() -> login.server.answers().speedDeletes().contains("S2001 " + numbers[1] + " 000") && !at130.get().startsWith("1("), 120000);
            assertTrue(at130.get(), !at130.get().startsWith("1("));
            deletes = login.server.answers().speedDeletes();
            assertEquals(java.util.Arrays.asList("S2001 " + numbers[0] + " 999", "S2001 " + numbers[1] + " 000"), deletes.subList(deletes.size() - 2, deletes.size()));
            AccountDialog.create(activity).openWithCode(100001, "@W3005");
            String cancelled = "(?s).*<td>" + numbers[0] + "</td><td>B</td><td>2330</td><td>1000</td><td>130(\\.0+)?</td><td>已刪單</td>.*"
                    + "<td>" + numbers[1] + "</td><td>B</td><td>2330</td><td>1000</td><td>130(\\.0+)?</td><td>已刪單</td>.*";
            AppLogin.idleUntil(() -> ordersShown(login).matches(cancelled), 120000);
            assertTrue(ordersShown(login), ordersShown(login).matches(cancelled));
            AppLogin.assertPage(activity.getWindow().getDecorView());
        }
    }

    /** The HTML the account page's web view shows ("" before one is loaded). */
    private static String ordersShown(AppLogin login) {
        View page = login.page() == null ? null : login.page().getView();
        android.webkit.WebView web = page == null ? null : AppLogin.find(page, android.webkit.WebView.class);
        return web == null || Shadows.shadowOf(web).getLastLoadDataWithBaseURL() == null ? "" : Shadows.shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    /**
     * Opens the speed order's list (MENU_SELDAREX), which names the four markets, taps the market's row and confirms
     * the speed-order notice; returns the page once its hot keys are worded.
     */
    static Object openSpeedOrder(AppLogin login, int market) throws Exception {
        FunctionRouter.dispatchMenuFunction(login.activity, "MENU_SELDAREX", "閃電下單", login.activity, null);
        AppLogin.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && AppLogin.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class) != null, 120000);
        ListView list = AppLogin.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        assertEquals("證券閃電下單|期貨閃電下單|選擇權閃電下單|海期閃電下單", AppLogin.texts(list));
        list.performItemClick(null, market, market);
        AppLogin.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 120000);
        Object before = login.page();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppLogin.idleUntil(() -> login.page() != before && login.page() instanceof cyrenor.BaseSeldaRexFragment && login.page().getView() != null
                && ((TextView) login.page().getView().findViewById(R.id.seldarex_top_hotkey3)).length() > 0, 120000);
        return login.page();
    }

    /**
     * The futures, options and overseas ladders show their rows, the bottom strip standing in one
     * row beneath them (its five columns side by side, 置中 in the centre), not a column of its views.
     */
    private static void assertLadderRows(ListView ladder) {
        View strip = ((View) ladder.getParent()).findViewById(R.id.seldarex_main_bottom_info);
        View centre = strip.findViewById(R.id.seldarex_main_position_center);
        String shown = ladder.getChildCount() + " rows of " + ladder.getHeight() + " px, strip " + strip.getHeight() + " px";
        assertTrue(shown, ladder.getChildCount() >= 6 && strip.getHeight() < ladder.getChildAt(0).getHeight() * 2 && centre.getWidth() > 0);
        assertEquals("買入成交|--|置中|賣出成交|--", AppLogin.texts(strip));
    }

    /** The texts of the ladder's row at position as drawn (its child on screen), "" while it is off screen. */
    static String drawnRow(ListView ladder, int position) {
        View row = ladder.getChildAt(position - ladder.getFirstVisiblePosition());
        return row == null ? "" : AppLogin.texts(row);
    }

    /**
     * With the report list in, the strip's sides read none dealt (買入成交 --, 賣出成交 --) and, beside
     * them, the lots of the quote's five bid and five ask levels in all (the stand-in's quote of code).
     */
    private static void assertStripSides(AppLogin login, ListView ladder, String code) throws Exception {
        View strip = ((View) ladder.getParent()).findViewById(R.id.seldarex_main_bottom_info);
        String quote = new String(login.server.answers().quoteRecord(code, ""), java.nio.charset.StandardCharsets.UTF_8);
        int[] lots = new int[2];
        for (int side = 0; side < 2; side++) {
            int at = quote.indexOf("\u0002" + "rs".charAt(side)) + 2;
            String[] levels = quote.substring(at, quote.indexOf('\u0002', at)).split(",");
            for (int i = 1; i < levels.length; i += 2) lots[side] += Integer.parseInt(levels[i]);
        }
        String expected = lots[0] + "|" + lots[1];
        java.util.function.Supplier<String> sides = () -> AppLogin.drawn(strip.findViewById(R.id.seldarex_stock_orderinfo_column2_view2)).get(0).getKey()
                + "|" + AppLogin.drawn(strip.findViewById(R.id.seldarex_stock_orderinfo_column4_view2)).get(0).getKey();
        AppLogin.idleUntil(() -> sides.get().equals(expected), 120000);
        assertEquals("買入成交|--|置中|賣出成交|--", AppLogin.texts(strip));
        assertEquals(expected, sides.get());
    }

    /** The last window shown that holds a view of the id. */
    static View window(AppLogin login, int id) throws Exception {
        View[] found = new View[1];
        AppLogin.idleUntil(() -> {
            for (View window : ((ShadowWindowManagerImpl) Shadow.extract(login.activity.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
                if (window.findViewById(id) != null) found[0] = window;
            }
            return found[0] != null;
        }, 120000);
        return found[0];
    }

    /** The texts of the windows shown, each '|'-joined, the windows joined by '|'. */
    private static String windows(AppLogin login) {
        String texts = "";
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(login.activity.getSystemService(Context.WINDOW_SERVICE))).getViews()) texts += AppLogin.texts(window) + "|";
        return texts;
    }

    /** Taps the hot key and returns the texts of the windows once one holds the expected text (or after 2 min). */
    private static String hotKeyPanel(AppLogin login, Object page, String hotKey, String expected) throws Exception {
        withText(((SeldaRexStockPage) page).getView(), hotKey).performClick();
        AppLogin.idleUntil(() -> windows(login).contains(expected), 120000);
        return windows(login);
    }

    /** Taps the page's hot key and asserts the texts of the last window shown (its card) once they read as expected (or after 2 min). */
    static void card(AppLogin login, Object page, String hotKey, String expected) throws Exception {
        withText(((cyrenor.BaseSeldaRexFragment) page).getView(), hotKey).performClick();
        AppLogin.idleUntil(() -> lastWindow(login).equals(expected), 120000);
        assertEquals(hotKey, expected, lastWindow(login));
    }

    private static String lastWindow(AppLogin login) {
        List<View> shown = ((ShadowWindowManagerImpl) Shadow.extract(login.activity.getSystemService(Context.WINDOW_SERVICE))).getViews();
        return AppLogin.texts(shown.get(shown.size() - 1));
    }

    /** A price field of a quote record (fields after \u0002, each its key letter first). */
    static java.math.BigDecimal field(String quote, char key) {
        int at = quote.indexOf("\u0002" + key) + 2;
        return new java.math.BigDecimal(quote.substring(at, quote.indexOf('\u0002', at)));
    }

    /** The texts of the order-report pop-ups shown. */
    static String popups(AppLogin login) {
        String popups = "";
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(login.activity.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (AppLogin.find(window, WelmeTraMsgContentView.class) != null) popups += AppLogin.texts(window);
        }
        return popups;
    }

    static View withText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }
}
