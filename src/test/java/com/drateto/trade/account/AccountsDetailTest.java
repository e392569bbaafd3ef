package com.drateto.trade.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import account.dialog.AccountDialog;
import app.net.Listener;
import app.net.TelegramResponse;
import app.trade.order.EoOrderVolumeTypingTest;
import app.trade.order.FoOrderFuturePageTest;
import com.daltafen.AppLogin;
import com.daltafen.MyDrateto;
import com.daltafen.R;
import com.google.android.material.tabs.TabLayout;

import java.lang.reflect.Field;
import com.drateto.securities.utility.TPParameters;
import com.drateto.telegram.publish.PublishTelegram;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** An account query from the trade login's menu opens the account page with the server's reply; an order there is
 * cancelled, another changed; deals, holdings and settlements show the dealt order. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AccountsDetailTest {

    @Test
    public void orderQueryShowsTheAccountsOrdersAPullQueriesAgainAndACancelIsShown() throws Exception {
        try (AppLogin login = AppLogin.start()) {
            login.tradeLogin("A123456789", "abc123");
            MyDrateto activity = login.activity;
            // orders placed on the account (from another device), on the trade connection: lots of TRADEUNIT shares
            send(login, "FUN=W1001;ID=A123456789;BID=9800;AC=1234567;STYPE=0;STKID=2330;BS=B;VOL=1;TRADEUNIT=1000;ORDERPRICE=100;CHKCODE=7;");
            // and a 台積電期 (CDF) order on its futures account
            send(login, "FUN=W1011;ID=A123456789;FBID=9800;FAC=1234567;STOCKID=CDF;DATE=202612;BS=S;VOL=2;ORDERPRICE=1010;OTRADE=0;CHKCODE=6;");

            // a function the login's menu lacks: an error, no page
            AccountDialog.create(activity).openFunction("W3999");
            login.idle(0);
            assertTrue(AppLogin.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("此功能異常"));

            // the order query, as the order pages' order-query button opens it
            AccountDialog.create(activity).openWithCode(100001, "@W3005");
            AppLogin.idleUntil(() -> login.page() instanceof AccountsDetail
                    && String.valueOf(loaded(login)).contains("<td>B</td><td>2330</td><td>1000</td><td>100</td><td>委託成功</td>"), 120000);
            Fragment page = login.page();
            assertTrue(String.valueOf(page), page instanceof AccountsDetail);
            String shown = Shadows.shadowOf(AppLogin.find(page.getView(), WebView.class)).getLastLoadDataWithBaseURL().data;
            assertTrue(shown, shown.contains("9800-1234567") && shown.contains("<td>B</td><td>2330</td><td>1000</td><td>100</td><td>委託成功</td>") && !shown.contains("CDF"));

            // a pull on the page sends its query again and shows the new reply
            send(login, "FUN=W1001;ID=A123456789;BID=9800;AC=1234567;STYPE=0;STKID=2317;BS=S;VOL=2;TRADEUNIT=1000;ORDERPRICE=100;CHKCODE=8;");
            Field pull = SwipeRefreshLayout.class.getDeclaredField("mListener");
            pull.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) pull.get(AppLogin.find(page.getView(), SwipeRefreshLayout.class))).onRefresh();
            AppLogin.idleUntil(() -> String.valueOf(loaded(login)).contains("<td>S</td><td>2317</td><td>2000</td>"), 120000);
            shown = Shadows.shadowOf(AppLogin.find(page.getView(), WebView.class)).getLastLoadDataWithBaseURL().data;
            assertTrue(shown, shown.contains("<td>2330</td>") && shown.contains("<td>S</td><td>2317</td><td>2000</td>"));

            // a tap on the 2330 order's command opens its cancel/change popup; a confirmed cancel is sent
            // and the orders queried again show it cancelled
            Matcher command = Pattern.compile("href=\"(\\$SS\\([^\"]*2330[^\"]*\\))\"").matcher(shown);
            assertTrue(shown, command.find());
            WebView web = AppLogin.find(page.getView(), WebView.class);
            PopupWindow earlier = Shadows.shadowOf(activity.getApplication()).getLatestPopupWindow();
            Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "file:///files/" + Uri.encode(command.group(1), "$(),"));
            AppLogin.idleUntil(() -> Shadows.shadowOf(activity.getApplication()).getLatestPopupWindow() != earlier
                    && Shadows.shadowOf(activity.getApplication()).getLatestPopupWindow().isShowing(), 120000);
            PopupWindow popup = Shadows.shadowOf(activity.getApplication()).getLatestPopupWindow();
            assertTrue(popup != null && popup.isShowing());
            popup.getContentView().findViewById(R.id.btn_ok).performClick();
            login.idle(500);
            confirmAndClose(login);
            AppLogin.idleUntil(() -> String.valueOf(loaded(login)).contains("<td>2330</td><td>1000</td><td>100</td><td>已刪單</td>"), 120000);
            shown = Shadows.shadowOf(web).getLastLoadDataWithBaseURL().data;
            assertTrue(shown, shown.contains("<td>2330</td><td>1000</td><td>100</td><td>已刪單</td>")
                    && shown.contains("<td>2317</td><td>2000</td><td>100</td><td>委託成功</td>"));

            // the 2317 order's change (改量): one lot of its two taken off (W2002), the orders queried
            // again show the rest
            command = Pattern.compile("href=\"(\\$SS\\([^\"]*2317[^\"]*\\))\"").matcher(shown);
            assertTrue(shown, command.find());
            PopupWindow cancelled = popup;
            // from here the trade server asks the trade password and lets it be kept (TPWD, KPTPWD 1, as a login reply sets them)
            TPParameters.getInstance().setTPWD(1);
            TPParameters.getInstance().setKPTPWD(1);
            Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "file:///files/" + Uri.encode(command.group(1), "$(),"));
            AppLogin.idleUntil(() -> Shadows.shadowOf(activity.getApplication()).getLatestPopupWindow() != cancelled
                    && Shadows.shadowOf(activity.getApplication()).getLatestPopupWindow().isShowing(), 120000);
            popup = Shadows.shadowOf(activity.getApplication()).getLatestPopupWindow();
            TabLayout actions = AppLogin.find(popup.getContentView(), TabLayout.class);
            for (int i = 0; i < actions.getTabCount(); i++) if ("改量".contentEquals(actions.getTabAt(i).getText())) actions.getTabAt(i).select();
            // each tab's page (刪單, 改量) shows no box, radio or entry line that says nothing
            ViewGroup pages = popup.getContentView().findViewById(R.id.action_viewpager);
            assertEquals(2, pages.getChildCount());
            for (int i = 0; i < pages.getChildCount(); i++) assertWorded(pages.getChildAt(i), pages.getChildAt(i));
            // both pages title their password row and word its box
            for (int i = 0; i < pages.getChildCount(); i++) {
                String words = AppLogin.texts(pages.getChildAt(i));
                assertTrue(words, words.contains("|交易密碼|記住密碼"));
            }
            // the count is typed key by key, as a user does: a whole number only ("1.5" reads 15)
            EditText count = (EditText) popup.getContentView().findViewById(R.id.ET_Alter);
            EoOrderVolumeTypingTest.type(count, "1.5");
            assertEquals("15", count.getText().toString());
            EoOrderVolumeTypingTest.type(count, "1");
            // the pop-up laid out and drawn with the count typed: its tabs, the order line and the count read on its black ground
            android.view.View window = popup.getContentView().getRootView();
            window.requestLayout();
            login.idle(300);
            AppLogin.assertPage(window);
            // the count reads as the stand-in's SUBVOL 1 has it: the amount to take off, in lots
            assertTrue(AppLogin.texts(window), AppLogin.texts(window).contains("|欲減量|1|張"));
            popup.getContentView().findViewById(R.id.btn_ok).performClick();
            login.idle(500);
            String asked = AppLogin.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
            assertTrue(asked, asked.contains("欲減量:1張"));
            // confirmed with no password, it is refused in words and not sent (the pop-up has closed); opened again, with the
            // count and the password typed, it goes: one lot taken off in all
            Dialog confirm = ShadowDialog.getLatestDialog();
            confirm.findViewById(R.id.dialog_button_confirm).performClick();
            login.idle(500);
            String refused = AppLogin.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
            assertTrue(refused, ShadowDialog.getLatestDialog() != confirm && refused.contains("請輸入交易密碼。"));
            assertTrue(FoOrderFuturePageTest.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "確定"));
            PopupWindow refusedPopup = popup;
            // opened again with the password not kept (KPTPWD 0, its default), both pages still title the password row
            TPParameters.getInstance().setKPTPWD(0);
            Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "file:///files/" + Uri.encode(command.group(1), "$(),"));
            AppLogin.idleUntil(() -> Shadows.shadowOf(activity.getApplication()).getLatestPopupWindow() != refusedPopup
                    && Shadows.shadowOf(activity.getApplication()).getLatestPopupWindow().isShowing(), 120000);
            popup = Shadows.shadowOf(activity.getApplication()).getLatestPopupWindow();
            actions = AppLogin.find(popup.getContentView(), TabLayout.class);
            for (int i = 0; i < actions.getTabCount(); i++) if ("改量".contentEquals(actions.getTabAt(i).getText())) actions.getTabAt(i).select();
            pages = popup.getContentView().findViewById(R.id.action_viewpager);
            for (int i = 0; i < pages.getChildCount(); i++) {
                assertWorded(pages.getChildAt(i), pages.getChildAt(i));
                assertTrue(AppLogin.texts(pages.getChildAt(i)), (AppLogin.texts(pages.getChildAt(i)) + "|").contains("|交易密碼|"));
            }
            View changePage = popup.getContentView().findViewById(R.id.ET_Alter);
            EoOrderVolumeTypingTest.type((EditText) changePage, "1");
            while (changePage.getParent() != changePage.getRootView().findViewById(R.id.action_viewpager)) changePage = (View) changePage.getParent();
            for (int id : new int[] {R.id.ET_TPWD, R.id.et_show_mp}) {
                if (changePage.findViewById(id).isShown()) EoOrderVolumeTypingTest.type((EditText) changePage.findViewById(id), "abc123");
            }
            popup.getContentView().findViewById(R.id.btn_ok).performClick();
            login.idle(500);
            confirmAndClose(login);
            AppLogin.idleUntil(() -> String.valueOf(loaded(login)).contains("<td>2317</td><td>1000</td><td>100</td><td>委託成功</td>"), 120000);
            shown = Shadows.shadowOf(web).getLastLoadDataWithBaseURL().data;
            assertTrue(shown, shown.contains("<td>2317</td><td>1000</td><td>100</td><td>委託成功</td>"));

            // a market buy is dealt at the ask: deals, holdings and settlements show it, not the open 2317
            send(login, "FUN=W1001;ID=A123456789;BID=9800;AC=1234567;STYPE=0;STKID=2330;BS=B;VOL=1;TRADEUNIT=1000;ORDERPRICE=;CHKCODE=9;");
            String[][] queries = {{"@W3031", "<td>B</td><td>2330</td><td>1000</td><td>130.50</td>"},
                    {"@W3001", "<td>2330</td><td>1000</td>"}, {"@W3035", "<td>2330</td><td>1000</td><td>130.50</td><td>應付 130500.00</td>"}};
            for (String[] query : queries) {
                AccountDialog.create(activity).openWithCode(100001, query[0]);
                String before = shown;
                AppLogin.idleUntil(() -> !before.equals(loaded(login)) && String.valueOf(loaded(login)).contains(query[1]), 120000);
                page = login.page();
                shown = Shadows.shadowOf(AppLogin.find(page.getView(), WebView.class)).getLastLoadDataWithBaseURL().data;
                assertTrue(shown, shown.contains(query[1]) && !shown.contains("2317") && !shown.contains("CDF"));
            }
            // the futures tab's 期權委託查詢 lists the 台積電期 order, not the stock ones, under futures headings (商品, 口數)
            AccountDialog.create(activity).openWithCode(100001, "@F3005");
            AppLogin.idleUntil(() -> String.valueOf(loaded(login)).contains("<td>S</td><td>CDF202612</td><td>2</td><td>1010</td><td>委託成功</td>"), 120000);
            shown = Shadows.shadowOf(AppLogin.find(login.page().getView(), WebView.class)).getLastLoadDataWithBaseURL().data;
            assertTrue(shown, shown.contains("<td>S</td><td>CDF202612</td><td>2</td><td>1010</td><td>委託成功</td>") && !shown.contains("2330")
                    && shown.contains("<th>商品</th><th>口數</th>") && !shown.contains("股"));
        }
    }

    /** Each shown CheckBox, RadioButton or EditText under view says what it is: its own text or hint, or a shown title in its row (its group within page). */
    private static void assertWorded(View page, View view) {
        if (!view.isShown()) return;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) assertWorded(page, ((ViewGroup) view).getChildAt(i));
        } else if (view instanceof CompoundButton || view instanceof EditText) {
            ViewGroup row = (ViewGroup) view.getParent();
            boolean worded = ((TextView) view).length() > 0 || !TextUtils.isEmpty(((TextView) view).getHint());
            for (int i = 0; i < row.getChildCount() && row != page; i++) {
                View title = row.getChildAt(i);
                worded |= title.isShown() && title instanceof TextView && !(title instanceof EditText || title instanceof CompoundButton) && ((TextView) title).length() > 0;
            }
            assertTrue(view.getResources().getResourceEntryName(view.getId()) + " says nothing", worded);
        }
    }

    /** The confirm dialog's 確定; then, once the order's reply shows its dialog, that dialog's cancel. */
    private static void confirmAndClose(AppLogin login) throws InterruptedException {
        Dialog asked = ShadowDialog.getLatestDialog();
        asked.findViewById(R.id.dialog_button_confirm).performClick();
        AppLogin.idleUntil(() -> ShadowDialog.getLatestDialog() != asked && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_cancel) != null, 120000);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_cancel).performClick();
    }

    /** The HTML the page's web view last loaded (null without one). */
    static String loaded(AppLogin login) {
        Fragment page = login.page();
        WebView web = page == null || page.getView() == null ? null : AppLogin.find(page.getView(), WebView.class);
        return web == null || Shadows.shadowOf(web).getLastLoadDataWithBaseURL() == null ? null : Shadows.shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    /** Sends a telegram on the app's trade connection and waits for its reply. */
    private static void send(AppLogin login, String telegram) throws InterruptedException {
        LinkedBlockingQueue<TelegramResponse> replies = new LinkedBlockingQueue<>();
        PublishTelegram.getInstance().sendQueryRequest("p", "TP_SERVER", "9800", telegram, new Listener() {
            public void onMessage(TelegramResponse response) { replies.offer(response); }
            public void onDisconnect() { }
        });
        for (int i = 0; i < 1200 && replies.isEmpty(); i++) login.idle(100);
        TelegramResponse reply = replies.poll();
        assertTrue("no reply to " + telegram, reply != null && reply.isSuccess());
    }
}
