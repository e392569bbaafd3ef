package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import ads.AdWebView;
import app.customlist2.NoticeSettingFragment;
import app.navigation.FunctionRouter;
import com.daltafen.AppLogin;
import com.drateto.widget.DratetoTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/**
 * After the trade login the menu shows the ad service's one ad (its page, fetched and unpacked by AdsFileManager); the about menu (MENU_I13, INFO_Code) lists the product's announcement boards (the
 * L_MB_ codes it opens); 緊急公告 opens the board's page, which lists the notices the quote server
 * gives for the board (GETNEWS, TYPE MB, CLASS the board), under the board's name; a notice tapped shows its text
 * (WEB=Y, KEY its id); both pages' zoom buttons read 縮小 and 放大. The settings hub's 公告訊息 (Noticeinformation) lists the boards too and opens them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class NewsDetailFrameTest {

    @Test
    public void theEmergencyBoardListsItsNotices() throws Exception {
        try (AppLogin login = AppLogin.start()) {
            login.tradeLogin("A123456789", "abc123");
            // the ad service the server list names gives one ad: the menu shows its page at its foot
            AdWebView ad = null; // (a web view's frame is not set under Robolectric: its measure is read)
            for (int i = 0; i < 1200 && (ad == null || ad.getMeasuredHeight() == 0); i++) {
                login.idle(100);
                ad = login.page() instanceof Menu ? AppLogin.find(login.page().getView(), AdWebView.class) : null;
            }
            assertTrue(login.page() + " " + ad, ad != null && ad.isShown() && ad.getMeasuredHeight() > 0 && ad.getMeasuredWidth() > 0);
            String adPage = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(java.net.URI.create(
                    Shadows.shadowOf(ad).getLastLoadedUrl()))), java.nio.charset.StandardCharsets.UTF_8);
            assertTrue(adPage, adPage.contains("廣告 AD1：複委託 線上開戶"));
            // an ordinary link on the ad's page (none of its $ commands) loads in it
            assertFalse(Shadows.shadowOf(ad).getWebViewClient().shouldOverrideUrlLoading(ad, "https://www.example.com/news.html"));
            FunctionRouter.dispatchMenuFunction(login.activity, "MENU_I13", "關於", login.activity, null);
            login.idle(0);
            GridView menu = login.page().getView().findViewById(ViewIds.content);
            assertEquals("緊急公告", menu.getAdapter().getItem(2));

            menu.performItemClick(null, 2, 2);
            ListView notices = null;
            for (int i = 0; i < 1200 && (notices == null || notices.getAdapter() == null || notices.getAdapter().getCount() == 0); i++) {
                login.idle(100);
                notices = login.page() instanceof NewsDetailFrame ? login.page().getView().findViewById(1980) : null;
            }
            assertTrue(String.valueOf(login.page()), notices != null);
            // the board's name is the bar's title, drawn within the bar beside 返回 and the zoom buttons
            View bar = laidOutBar(login);
            DratetoTextView title = bar.findViewById(ViewIds.actionbar_title);
            assertEquals("緊急公告", title.getText());
            assertTrue(title.getTop() + "-" + title.getBottom() + " in " + bar.getHeight(), title.getBottom() <= bar.getHeight());
            AppLogin.assertShows(bar.findViewById(ViewIds.actionbar_left), bar.findViewById(ViewIds.actionbar_zoom_left), title, bar.findViewById(ViewIds.actionbar_zoom_right));
            AppLogin.assertPage(login.activity.getWindow().getDecorView());
            // its zoom buttons read the project's words (not another library's strings at their ids)
            assertEquals("縮小", ((TextView) bar.findViewById(ViewIds.actionbar_zoom_left)).getText().toString());
            assertEquals("放大", ((TextView) bar.findViewById(ViewIds.actionbar_zoom_right)).getText().toString());
            assertEquals(5, notices.getAdapter().getCount());
            String row = AppLogin.texts(notices.getAdapter().getView(0, null, notices));
            assertTrue(row, row.contains("頻道CSC1") && row.contains("新聞"));

            notices.performItemClick(null, 0, 0);
            String shown = "";
            for (int i = 0; i < 1200 && !shown.contains("的新聞全文"); i++) {
                login.idle(100);
                shown = login.page() instanceof ZoomableNewsFragment ? AppLogin.texts(login.page().getView()) : "";
            }
            String time = row.replaceAll("(?s).*(\\d\\d:\\d\\d).*", "$1");
            assertTrue(String.valueOf(login.page()) + shown, shown.contains("頻道CSC1 於 ") && shown.contains(time + " 的新聞全文"));
            bar = laidOutBar(login);
            assertEquals("縮小", ((TextView) bar.findViewById(ViewIds.actionbar_zoom_left)).getText().toString());
            AppLogin.assertShows(bar.findViewById(ViewIds.actionbar_left), bar.findViewById(ViewIds.actionbar_zoom_left), bar.findViewById(ViewIds.actionbar_zoom_right));
            AppLogin.assertPage(login.activity.getWindow().getDecorView());
            assertEquals("放大", ((TextView) bar.findViewById(ViewIds.actionbar_zoom_right)).getText().toString());

            FunctionRouter.dispatchMenuFunction(login.activity, "MENU_I12", "系統設定", login.activity, null);
            login.idle(0);
            login.page().getView().findViewWithTag("Noticeinformation").performClick();
            login.idle(0);
            assertTrue(String.valueOf(login.page()), login.page() instanceof NoticeSettingFragment);
            bar = laidOutBar(login);
            assertEquals("公告訊息", ((DratetoTextView) bar.findViewById(ViewIds.actionbar_title)).getText());
            AppLogin.assertShows(bar.findViewById(ViewIds.actionbar_left), bar.findViewById(ViewIds.actionbar_title));
            AppLogin.assertPage(login.activity.getWindow().getDecorView());
            ViewGroup boards = (ViewGroup) login.page().getView();
            assertEquals("緊急公告|系統公告", AppLogin.texts(boards));
            boards.getChildAt(1).performClick();
            notices = null;
            for (int i = 0; i < 1200 && (notices == null || notices.getAdapter() == null || notices.getAdapter().getCount() == 0); i++) {
                login.idle(100);
                notices = login.page() instanceof NewsDetailFrame ? login.page().getView().findViewById(1980) : null;
            }
            assertTrue(String.valueOf(login.page()), notices != null);
            row = AppLogin.texts(notices.getAdapter().getView(0, null, notices));
            assertTrue(row, row.contains("頻道CSC2"));
            bar = laidOutBar(login);
            assertEquals("系統公告", ((DratetoTextView) bar.findViewById(ViewIds.actionbar_title)).getText());
            AppLogin.assertShows(bar.findViewById(ViewIds.actionbar_title));
            AppLogin.assertPage(login.activity.getWindow().getDecorView());

            // a notice tapped whose content request is lost (its connection dropped): the list stays, and 放大 enlarges its rows
            float size = AppLogin.find(notices.getAdapter().getView(0, null, notices), TextView.class).getTextSize();
            login.server.dropOn = ";WEB=Y;KEY=";
            notices.performItemClick(null, 0, 0);
            AppLogin.idleUntil(() -> login.server.dropOn == null, 120000);
            login.idle(300);
            bar.findViewById(ViewIds.actionbar_zoom_right).performClick();
            login.idle(0);
            ListView still = login.page().getView().findViewById(1980);
            assertTrue(String.valueOf(login.page()), still != null);
            float larger = AppLogin.find(still.getAdapter().getView(0, null, still), TextView.class).getTextSize();
            assertTrue(size + " -> " + larger, larger > size);
        }
    }

    /** The action bar's own view, laid out on the screen. */
    private static View laidOutBar(AppLogin login) throws Exception {
        login.activity.getWindow().getDecorView().requestLayout();
        login.idle(300);
        return login.activity.getSupportActionBar().getCustomView();
    }
}
