package app.vote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import app.trade.order.FoOrderFuturePageTest;
import com.daltafen.AppLogin;
import com.drateto.function.ViewIds;
import com.drateto.securities.vote.util.MakeReauestData;
import com.drateto.widget.MenuView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app's own vote pages (VOTE_WEB=N), for shareholder F229384756 on a phone in Taiwan: the side menu's
 * service pages open on the service's addresses (the broker's MSG.txt), which answer them; the main page's 查詢 lists
 * the meetings still to vote on; the first is voted on (all 贊成, then its second matter 反對), confirmed and sent
 * signed, and the service's answer counts the ballot, once; the list then leaves that meeting out; 查詢操作紀錄 from
 * yesterday to today, picked on the date pickers, lists the vote; a start after the end is refused with its words.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VoteNativeBallotTest {

    @Test
    public void aMeetingIsVotedNativelyAndItsRecordListed() throws Exception {
        System.setProperty("standin.VOTE_WEB", "N");
        VoteNativeMenuTest.serviceHours();
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Taipei")); // the phone's time zone, in Taiwan
        android.os.SystemClock.setCurrentTimeMillis(System.currentTimeMillis()); // and its clock, today's (the date pickers start on it)
        try (AppLogin login = AppLogin.start()) {
            login.tradeLogin("F229384756", "abc123");
            VoteNativeMenuTest.openVoteMain(login);
            View decor = login.activity.getWindow().getDecorView();
            String site = "http://" + login.server.address() + "/evote/page/";
            String session = "?sessionID=" + Uri.encode(MakeReauestData.getInstance().getSessionID());
            // the main page opens the shareholder's contact data form once (the service's CONTACT_DATA_STATUS 1)
            assertEquals(site + "first" + session, opened(login));

            // the side menu's service pages: each row opens its page on the service, which answers it
            View bar = login.activity.getSupportActionBar().getCustomView();
            String[][] pages = {{"1", "股東資料留存", "save" + session}, {"2", "未兌換商品查詢", "points" + session},
                    {"4", "操作手冊", "book"}, {"5", "常見問題", "quest"}, {"6", "投票教學", "edu"}};
            for (String[] page : pages) {
                bar.findViewWithTag("BtnMenu").performClick();
                login.idle(0);
                ListView rows = (ListView) AppLogin.find(decor, MenuView.class).findViewWithTag("ListView");
                int row = Integer.parseInt(page[0]);
                rows.performItemClick(rows.getChildAt(row), row, 0);
                login.idle(0);
                String address = opened(login);
                assertEquals(page[1], site + page[2], address);
                String shown = fetch(address);
                assertTrue(shown, shown.contains("<h3>" + page[1] + "</h3>"));
            }
            assertTrue(String.valueOf(login.page()), login.page() instanceof VoteMainFragment);

            // 查詢 (未投票): the meetings to vote on
            login.page().getView().findViewById(ViewIds.layout_vote_search).performClick();
            AppLogin.idleUntil(() -> login.page() instanceof VoteListFragment && login.page().getView() != null
                    && ((ListView) login.page().getView()).getCount() > 0, 60000);
            assertEquals(FoOrderFuturePageTest.dialogs(), "2330 台積電  " + day(30) + "|2317 鴻海  " + day(45), listed(login));
            AppLogin.assertPage(decor);

            // the first: its matters, each to vote on
            ListView meetings = (ListView) login.page().getView();
            meetings.performItemClick(meetings.getChildAt(0), 0, 0);
            AppLogin.idleUntil(() -> login.page() instanceof ElecVoteDetailFragment && login.page().getView() != null
                    && AppLogin.texts(login.page().getView()).contains("請表決"), 60000);
            String title = "台積電 " + (Integer.parseInt(day(30).substring(0, 4)) - 1911) + "年股東常會";
            String matters = "報告事項|本公司年度營業報告|承認事項|1. 承認本公司年度營業報告書及財務報表案|%s|2. 承認本公司年度盈餘分配案|%s"
                    + "|討論事項|3. 修訂本公司章程案|%s";
            String shown = AppLogin.texts(login.page().getView());
            assertTrue(FoOrderFuturePageTest.dialogs() + shown, shown.startsWith(title + "|開會日期|" + day(30) + "|戶名|F22****756|戶號|"));
            assertTrue(shown, shown.contains(String.format(matters, "請表決", "請表決", "請表決") + "|全部贊成|全部反對|全部棄權"));
            relayOut(login);
            AppLogin.assertPage(decor);
            // all 贊成, then the second 反對 (its button's choices), and 下一步
            login.page().getView().findViewById(ViewIds.btn_approve).performClick();
            ViewGroup admit = login.page().getView().findViewById(ViewIds.layout_detail_admit_matters_context);
            admit.getChildAt(1).findViewById(ViewIds.btn_detail_item_vote).performClick();
            login.idle(0);
            FoOrderFuturePageTest.pick("反對");
            login.idle(0);
            assertTrue(AppLogin.texts(login.page().getView()).contains(String.format(matters, "贊成", "反對", "贊成")));
            relayOut(login);
            AppLogin.assertPage(decor);
            assertTrue(FoOrderFuturePageTest.click(login.activity.getSupportActionBar().getCustomView(), "下一步"));
            AppLogin.idleUntil(() -> login.page() instanceof VoteDetailFragment2 && login.page().getView() != null, 60000);
            assertTrue(FoOrderFuturePageTest.dialogs() + login.page(), login.page() instanceof VoteDetailFragment2);

            // the confirm page shows the ballot; 確認送出 sends it signed
            shown = AppLogin.texts(login.page().getView());
            assertTrue(shown, shown.contains(String.format(matters, "贊成", "反對", "贊成")) && shown.endsWith("|確認送出|修改|取消"));
            relayOut(login);
            AppLogin.assertPage(decor);
            // a send the service refuses (its clock past the meeting day: 9004) leaves 確認送出 and 修改 to tap again
            String ahead = System.getProperty("standin.CLOCK_AHEAD_MS", "0");
            System.setProperty("standin.CLOCK_AHEAD_MS", String.valueOf(Long.parseLong(ahead) + 31 * 86400000L));
            View ok = login.page().getView().findViewById(ViewIds.layout_vote_confirm_ok);
            ok.performClick();
            AppLogin.idleUntil(() -> FoOrderFuturePageTest.showing("9004") != null, 60000);
            System.setProperty("standin.CLOCK_AHEAD_MS", ahead);
            Dialog failed = FoOrderFuturePageTest.showing("9004");
            assertNotNull(FoOrderFuturePageTest.dialogs(), failed);
            failed.dismiss();
            assertTrue(ok.isEnabled() && login.page().getView().findViewById(ViewIds.layout_vote_confirm_fix).isEnabled());
            ok.performClick();
            AppLogin.idleUntil(() -> FoOrderFuturePageTest.showing("繼續投票清單") != null, 60000);
            Dialog result = FoOrderFuturePageTest.showing("繼續投票清單");
            assertNotNull(FoOrderFuturePageTest.dialogs(), result);
            assertEquals("投票結果|" + title + " 投票完成：贊成 2 項、反對 1 項、棄權 0 項|繼續投票清單", AppLogin.texts(result.getWindow().getDecorView()));
            AppLogin.assertPage(result.getWindow().getDecorView());
            FoOrderFuturePageTest.click(result.getWindow().getDecorView(), "繼續投票清單");
            // back on the list: the meeting voted on has left it
            AppLogin.idleUntil(() -> login.page() instanceof VoteListFragment && login.page().getView() != null
                    && ((ListView) login.page().getView()).getCount() == 1, 60000);
            assertEquals("2317 鴻海  " + day(45), listed(login));

            // 查詢操作紀錄, yesterday to today (each picked on its date picker): the vote
            login.activity.getSupportActionBar().getCustomView().findViewWithTag("BtnBack").performClick();
            AppLogin.idleUntil(() -> login.page() instanceof VoteMainFragment && login.page().getView() != null, 60000);
            bar = login.activity.getSupportActionBar().getCustomView();
            bar.findViewWithTag("BtnMenu").performClick();
            login.idle(0);
            ListView rows = (ListView) AppLogin.find(decor, MenuView.class).findViewWithTag("ListView");
            rows.performItemClick(rows.getChildAt(3), 3, 0);
            AppLogin.idleUntil(() -> login.page() instanceof QueryFragment && login.page().getView() != null, 60000);
            pickDate(login, ViewIds.layout_time_start, -1);
            pickDate(login, ViewIds.layout_time_end, 0);
            assertEquals("起始日期|" + roc(-1) + "|結束日期|" + roc(0) + "|查詢", AppLogin.texts(login.page().getView()));
            login.page().getView().findViewById(ViewIds.btn_vote_query).performClick();
            ListView records = login.page().getView().findViewById(ViewIds.lv_vote_query);
            AppLogin.idleUntil(() -> records.getAdapter() != null && records.getCount() > 0, 60000);
            relayOut(login);
            AppLogin.assertPage(decor);
            shown = AppLogin.texts(records);
            assertTrue(FoOrderFuturePageTest.dialogs() + shown, shown.matches("2330\\|台積電\\|投票\\|" + day(0) + " \\d\\d:\\d\\d:\\d\\d"));

            // a start after the end (tomorrow to today): 查詢 says so
            pickDate(login, ViewIds.layout_time_start, 1);
            assertEquals(roc(1) + "|" + roc(0), AppLogin.texts(login.page().getView().findViewById(ViewIds.tv_time_start)) + "|"
                    + AppLogin.texts(login.page().getView().findViewById(ViewIds.tv_time_end)));
            login.page().getView().findViewById(ViewIds.btn_vote_query).performClick();
            login.idle(0);
            Dialog refused = FoOrderFuturePageTest.showing("起始日期不可晚於結束日期");
            assertNotNull(FoOrderFuturePageTest.dialogs(), refused);
            assertEquals("起始日期不可晚於結束日期，請重新設定查詢時間|確定", AppLogin.texts(refused.getWindow().getDecorView()));
            refused.getWindow().getDecorView().requestLayout();
            login.idle(300);
            AppLogin.assertPage(refused.getWindow().getDecorView());
        } finally {
            TimeZone.setDefault(zone);
            System.clearProperty("standin.VOTE_WEB");
            System.clearProperty("standin.CLOCK_AHEAD_MS");
        }
    }

    /** The address the app last handed the system to open (the chooser's intent, where it offered one). */
    private static String opened(AppLogin login) {
        Intent intent = Shadows.shadowOf(login.activity).getNextStartedActivity();
        assertNotNull("nothing opened", intent);
        Intent chosen = Intent.ACTION_CHOOSER.equals(intent.getAction()) ? intent.getParcelableExtra(Intent.EXTRA_INTENT) : intent;
        assertEquals(Intent.ACTION_VIEW, chosen.getAction());
        return chosen.getDataString();
    }

    /** The page at address, as a browser gets it. */
    private static String fetch(String address) throws Exception {
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(address).openConnection();
        assertEquals(200, connection.getResponseCode());
        try (java.io.InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    /** The meeting list's rows as shown, laid out on the screen. */
    static String listed(AppLogin login) throws InterruptedException {
        relayOut(login);
        return AppLogin.texts(login.page().getView());
    }

    static void relayOut(AppLogin login) throws InterruptedException {
        login.activity.getWindow().getDecorView().requestLayout();
        login.idle(300);
    }

    /**
     * Opens the date picker of side (起始時間 or 結束時間), taps the day days from today on its calendar (scrolled to its
     * week), and 設定; the picker page-checked.
     */
    private static void pickDate(AppLogin login, int side, int days) throws InterruptedException {
        login.page().getView().findViewById(side).performClick();
        login.idle(0);
        Dialog picker = FoOrderFuturePageTest.showing("設定");
        assertNotNull(FoOrderFuturePageTest.dialogs(), picker);
        View window = picker.getWindow().getDecorView();
        window.requestLayout();
        login.idle(300);
        AppLogin.assertPage(window);
        android.icu.util.Calendar wanted = android.icu.util.Calendar.getInstance();
        wanted.add(android.icu.util.Calendar.DAY_OF_MONTH, days);
        ListView weeks = AppLogin.find(window, ListView.class);
        android.graphics.Rect cell = new android.graphics.Rect();
        View week = null;
        for (int tries = 0; week == null && tries < 4; tries++) {
            for (int i = 0; week == null && i < weeks.getChildCount(); i++) {
                View row = weeks.getChildAt(i);
                boolean holds = ReflectionHelpers.callInstanceMethod(row, "getBoundsForDate",
                        ReflectionHelpers.ClassParameter.from(android.icu.util.Calendar.class, wanted),
                        ReflectionHelpers.ClassParameter.from(android.graphics.Rect.class, cell));
                week = holds && row.getBottom() > weeks.getPaddingTop() && row.getTop() < weeks.getHeight() - weeks.getPaddingBottom() ? row : null;
            }
            if (week == null) { // its week is not in sight: the user scrolls the calendar toward it
                weeks.scrollListBy(days < 0 ? -weeks.getChildAt(0).getHeight() : weeks.getChildAt(0).getHeight());
                login.idle(300);
            }
        }
        assertNotNull("day " + days + " is not on the calendar, whose first week shown starts "
                + ((android.icu.util.Calendar) ReflectionHelpers.callInstanceMethod(weeks.getChildAt(0), "getFirstDay")).getTime(), week);
        int[] at = new int[2];
        week.getLocationInWindow(at);
        // the part of its week's row in sight
        float y = at[1] + (Math.max(week.getTop(), weeks.getPaddingTop()) + Math.min(week.getBottom(), weeks.getHeight() - weeks.getPaddingBottom())) / 2f - week.getTop();
        long now = android.os.SystemClock.uptimeMillis();
        for (int action : new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            window.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + (action == 0 ? 0 : 50), action, at[0] + cell.exactCenterX(), y, 0));
        }
        login.idle(0);
        FoOrderFuturePageTest.click(window, "設定");
        login.idle(0);
    }

    /** The day days from today as the query page shows it, ROC yyy/MM/dd. */
    private static String roc(int days) {
        return (Integer.parseInt(day(days).substring(0, 4)) - 1911) + day(days).substring(4);
    }

    /** The day days from today, yyyy/MM/dd. */
    static String day(int days) {
        return new SimpleDateFormat("yyyy/MM/dd").format(new Date(System.currentTimeMillis() + days * 86400000L));
    }
}
