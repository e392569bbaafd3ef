package app.vote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import app.trade.order.FoOrderFuturePageTest;
import com.daltafen.AppLogin;
import com.drateto.function.ViewIds;

import java.util.Map;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app's own vote pages (VOTE_WEB=N), for shareholder H224681357: 台積電's (2330)
 * meeting voted all 贊成; then 已投票 lists it, its page offers 修改投票, which opens the vote page with the ballot kept
 * (TDCC005); its second matter changed to 反對 and the third to 棄權, 下一步 opens 投票確認 with the new ballot; the bar's
 * 返回 there brings the vote page back with the new ballot and a bar whose 下一步 opens 投票確認 again; 確認送出 changes
 * the vote: the service says so, keeps the new ballot, and the meeting's page shows it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VoteChangeBallotTest {

    @Test
    public void aVotedMeetingsBallotIsChangedAfterGoingBackFromItsConfirmPage() throws Exception {
        System.setProperty("standin.VOTE_WEB", "N");
        VoteNativeMenuTest.serviceHours();
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Taipei")); // the phone's time zone, in Taiwan
        try (AppLogin login = AppLogin.start()) {
            login.tradeLogin("H224681357", "abc123");
            VoteNativeMenuTest.openVoteMain(login);
            View decor = login.activity.getWindow().getDecorView();
            String meeting = "2330 台積電  " + VoteNativeBallotTest.day(30);
            String title = "台積電 " + (Integer.parseInt(VoteNativeBallotTest.day(30).substring(0, 4)) - 1911) + "年股東常會";
            String matters = "|1. 承認本公司年度營業報告書及財務報表案|%s|2. 承認本公司年度盈餘分配案|%s|討論事項|3. 修訂本公司章程案|%s|";

            // 查詢 (未投票), 台積電's meeting: all 贊成, 下一步, 確認送出
            login.page().getView().findViewById(ViewIds.layout_vote_search).performClick();
            openMeeting(login, meeting);
            AppLogin.idleUntil(() -> login.page() instanceof ElecVoteDetailFragment && login.page().getView() != null
                    && AppLogin.texts(login.page().getView()).contains("請表決"), 60000);
            login.page().getView().findViewById(ViewIds.btn_approve).performClick();
            assertTrue(FoOrderFuturePageTest.click(login.activity.getSupportActionBar().getCustomView(), "下一步"));
            AppLogin.idleUntil(() -> login.page() instanceof VoteDetailFragment2 && login.page().getView() != null, 60000);
            assertTrue(FoOrderFuturePageTest.dialogs() + login.page(), login.page() instanceof VoteDetailFragment2);
            login.page().getView().findViewById(ViewIds.layout_vote_confirm_ok).performClick();
            Dialog result = result(login);
            assertEquals("投票結果|" + title + " 投票完成：贊成 3 項、反對 0 項、棄權 0 項|繼續投票清單", AppLogin.texts(result.getWindow().getDecorView()));
            FoOrderFuturePageTest.click(result.getWindow().getDecorView(), "繼續投票清單");
            AppLogin.idleUntil(() -> login.page() instanceof VoteListFragment && login.page().getView() != null
                    && ((ListView) login.page().getView()).getCount() > 0, 60000);
            String left = VoteNativeBallotTest.listed(login); // the meeting voted on has left the list
            assertTrue(left, left.startsWith("2317 鴻海  ") && !left.contains(meeting));

            // back on the main page, 投票狀況 已投票, 查詢: the meeting, its page with 修改投票
            login.activity.getSupportActionBar().getCustomView().findViewWithTag("BtnBack").performClick();
            AppLogin.idleUntil(() -> login.page() instanceof VoteMainFragment && login.page().getView() != null, 60000);
            login.page().getView().findViewById(ViewIds.tv_vote_state).performClick();
            login.idle(0);
            FoOrderFuturePageTest.pick("已投票");
            login.idle(0);
            login.page().getView().findViewById(ViewIds.layout_vote_search).performClick();
            openMeeting(login, meeting);
            login.idle(0);
            FoOrderFuturePageTest.pick("修改投票"); // a voted meeting: 修改投票 or 撤銷投票
            AppLogin.idleUntil(() -> login.page() instanceof VoteMainDetailFragment && login.page().getView() != null
                    && AppLogin.texts(login.page().getView()).contains("修改投票")
                    && AppLogin.texts(login.page().getView()).contains("1. 承認"), 60000); // the page, then its matters
            String shown = AppLogin.texts(login.page().getView());
            assertTrue(FoOrderFuturePageTest.dialogs() + shown, shown.contains(String.format(matters, "贊成", "贊成", "贊成")) && shown.endsWith("|修改投票|返回"));
            VoteNativeBallotTest.relayOut(login);
            AppLogin.assertPage(decor);

            // 修改投票: the vote page with the ballot kept; the second matter 反對, the third 棄權
            View fix = login.page().getView().findViewById(ViewIds.layout_vote_confirm_fix_view);
            fix.findViewById(ViewIds.layout_vote_confirm_fix).performClick();
            AppLogin.idleUntil(() -> login.page() instanceof ElecVoteDetailFragment && login.page().getView() != null
                    && AppLogin.texts(login.page().getView()).contains("全部贊成"), 60000);
            shown = AppLogin.texts(login.page().getView());
            assertTrue(FoOrderFuturePageTest.dialogs() + shown, shown.contains(String.format(matters, "贊成", "贊成", "贊成") + "全部贊成|全部反對|全部棄權"));
            choose(login, ViewIds.layout_detail_admit_matters_context, 1, "反對");
            choose(login, ViewIds.layout_detail_discuss_matters_context, 0, "棄權");
            String changed = String.format(matters, "贊成", "反對", "棄權");
            assertTrue(AppLogin.texts(login.page().getView()), AppLogin.texts(login.page().getView()).contains(changed));
            VoteNativeBallotTest.relayOut(login);
            AppLogin.assertPage(decor);

            // 下一步: 投票確認 with the new ballot
            next(login, changed);

            // the bar's 返回: the vote page again, the new ballot on it, its own bar with 下一步
            login.activity.getSupportActionBar().getCustomView().findViewWithTag("BtnBack").performClick();
            AppLogin.idleUntil(() -> login.page() instanceof ElecVoteDetailFragment && login.page().getView() != null
                    && AppLogin.texts(login.page().getView()).contains(changed), 60000);
            assertTrue(FoOrderFuturePageTest.dialogs() + login.page(), login.page() instanceof ElecVoteDetailFragment);
            shown = AppLogin.texts(login.page().getView());
            assertTrue(shown, shown.contains(changed + "全部贊成|全部反對|全部棄權"));
            View bar = login.activity.getSupportActionBar().getCustomView();
            assertSame(bar, ReflectionHelpers.getField(login.page(), "actionBarView"));
            assertEquals("返回|議案投票|取消|下一步", AppLogin.texts(bar));
            VoteNativeBallotTest.relayOut(login);
            AppLogin.assertPage(decor);
            next(login, changed);

            // 確認送出: the vote changed, the service keeps the new ballot
            login.page().getView().findViewById(ViewIds.layout_vote_confirm_ok).performClick();
            result = result(login);
            assertEquals("投票結果|" + title + " 修改投票完成：贊成 1 項、反對 1 項、棄權 1 項|繼續投票清單", AppLogin.texts(result.getWindow().getDecorView()));
            AppLogin.assertPage(result.getWindow().getDecorView());
            Map<String, com.google.gson.JsonObject> kept = ReflectionHelpers.getStaticField(standin.Answers.class, "VOTE_BALLOTS");
            String ballot = null;
            for (Map.Entry<String, com.google.gson.JsonObject> one : kept.entrySet()) {
                ballot = one.getKey().startsWith("H224681357 2330 ") ? one.getValue().toString() : ballot;
            }
            assertEquals("{\"1\":\"A\",\"2\":\"O\",\"3\":\"C\"}", ballot);

            // 繼續投票清單: the voted meeting's page shows the new ballot
            FoOrderFuturePageTest.click(result.getWindow().getDecorView(), "繼續投票清單");
            openMeeting(login, meeting);
            login.idle(0);
            FoOrderFuturePageTest.pick("修改投票"); // a voted meeting: 修改投票 or 撤銷投票
            AppLogin.idleUntil(() -> login.page() instanceof VoteMainDetailFragment && login.page().getView() != null
                    && AppLogin.texts(login.page().getView()).contains("修改投票")
                    && AppLogin.texts(login.page().getView()).contains(changed), 60000); // the page, then its matters
            shown = AppLogin.texts(login.page().getView());
            assertTrue(FoOrderFuturePageTest.dialogs() + shown, shown.contains(changed) && shown.endsWith("|修改投票|返回"));
            VoteNativeBallotTest.relayOut(login);
            AppLogin.assertPage(decor);
        } finally {
            TimeZone.setDefault(zone);
            System.clearProperty("standin.VOTE_WEB");
            System.clearProperty("standin.CLOCK_AHEAD_MS");
        }
    }

    /** The meeting list once it lists the meeting, page-checked; the meeting's row tapped. */
    private static void openMeeting(AppLogin login, String meeting) throws InterruptedException {
        AppLogin.idleUntil(() -> login.page() instanceof VoteListFragment && login.page().getView() != null
                && ((ListView) login.page().getView()).getCount() > 0, 60000);
        String listed = VoteNativeBallotTest.listed(login);
        int row = java.util.Arrays.asList(listed.split("\\|")).indexOf(meeting);
        assertTrue(FoOrderFuturePageTest.dialogs() + listed, row >= 0);
        AppLogin.assertPage(login.activity.getWindow().getDecorView());
        ListView meetings = (ListView) login.page().getView();
        meetings.performItemClick(meetings.getChildAt(row), row, 0);
    }

    /** The choice picked on the vote button of the matter at index in its section. */
    private static void choose(AppLogin login, int section, int index, String choice) throws InterruptedException {
        ViewGroup rows = login.page().getView().findViewById(section);
        rows.getChildAt(index).findViewById(ViewIds.btn_detail_item_vote).performClick();
        login.idle(0);
        FoOrderFuturePageTest.pick(choice);
        login.idle(0);
    }

    /** The bar's 下一步: 投票確認 with the ballot on it, page-checked. */
    private static void next(AppLogin login, String ballot) throws InterruptedException {
        assertTrue(FoOrderFuturePageTest.click(login.activity.getSupportActionBar().getCustomView(), "下一步"));
        AppLogin.idleUntil(() -> login.page() instanceof VoteDetailFragment2 && login.page().getView() != null, 60000);
        assertTrue(FoOrderFuturePageTest.dialogs() + login.page(), login.page() instanceof VoteDetailFragment2);
        String shown = AppLogin.texts(login.page().getView());
        assertTrue(shown, shown.contains(ballot) && shown.endsWith("|確認送出|修改|取消"));
        VoteNativeBallotTest.relayOut(login);
        AppLogin.assertPage(login.activity.getWindow().getDecorView());
    }

    /** The service's answer to 確認送出, once it shows. */
    private static Dialog result(AppLogin login) throws InterruptedException {
        AppLogin.idleUntil(() -> FoOrderFuturePageTest.showing("繼續投票清單") != null, 60000);
        Dialog result = FoOrderFuturePageTest.showing("繼續投票清單");
        assertNotNull(FoOrderFuturePageTest.dialogs(), result);
        return result;
    }
}
