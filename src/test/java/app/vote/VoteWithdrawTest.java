package app.vote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import app.trade.order.FoOrderFuturePageTest;
import com.daltafen.AppLogin;
import com.drateto.function.ViewIds;

import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app's own vote pages (VOTE_WEB=N), for shareholder F229384756: a meeting not
 * voted yet (2330), all 贊成, 下一步; on 投票確認 修改 returns to the vote page, whose 下一步 and 確認送出 then cast the
 * ballot. Under 已投票 the voted meeting offers 修改投票 and 撤銷投票; 撤銷投票 shows the ballot with its withdraw row,
 * whose tap sends TDCC006: the service answers 撤銷投票完成 and keeps the record, and 未投票 lists the meeting again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VoteWithdrawTest {

    @Test
    public void aFirstVoteIsChangedFromItsConfirmAndThenWithdrawn() throws Exception {
        System.setProperty("standin.VOTE_WEB", "N");
        VoteNativeMenuTest.serviceHours();
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Taipei")); // the phone's time zone, in Taiwan
        try (AppLogin login = AppLogin.start()) {
            login.tradeLogin("F229384756", "abc123");
            VoteNativeMenuTest.openVoteMain(login);
            View decor = login.activity.getWindow().getDecorView();
            String meeting = "2330 台積電  " + VoteNativeBallotTest.day(30);
            String title = "台積電 " + (Integer.parseInt(VoteNativeBallotTest.day(30).substring(0, 4)) - 1911) + "年股東常會";

            // 查詢 (未投票): 2330 first; all 贊成, 下一步
            login.page().getView().findViewById(ViewIds.layout_vote_search).performClick();
            AppLogin.idleUntil(() -> login.page() instanceof VoteListFragment && login.page().getView() != null
                    && ((ListView) login.page().getView()).getCount() > 0, 60000);
            assertEquals(meeting + "|2317 鴻海  " + VoteNativeBallotTest.day(45), VoteNativeBallotTest.listed(login));
            ListView meetings = (ListView) login.page().getView();
            meetings.performItemClick(meetings.getChildAt(0), 0, 0);
            AppLogin.idleUntil(() -> login.page() instanceof ElecVoteDetailFragment && login.page().getView() != null
                    && AppLogin.texts(login.page().getView()).contains("請表決"), 60000);
            login.page().getView().findViewById(ViewIds.btn_approve).performClick();
            login.idle(0);
            assertTrue(FoOrderFuturePageTest.click(login.activity.getSupportActionBar().getCustomView(), "下一步"));
            AppLogin.idleUntil(() -> login.page() instanceof VoteDetailFragment2 && login.page().getView() != null, 60000);
            assertTrue(FoOrderFuturePageTest.dialogs() + login.page(), login.page() instanceof VoteDetailFragment2);
            assertTrue(AppLogin.texts(login.page().getView()), AppLogin.texts(login.page().getView()).endsWith("|確認送出|修改|取消"));

            // 投票確認's 修改: the vote page again, the meeting's matters with the choices made
            login.page().getView().findViewById(ViewIds.layout_vote_confirm_fix).performClick();
            // the page asks for the meeting again (TDCC003): its title and matters show once the reply is handled
            AppLogin.idleUntil(() -> login.page() instanceof ElecVoteDetailFragment && login.page().getView() != null
                    && AppLogin.texts(login.page().getView()).contains("|1. 承認本公司年度營業報告書及財務報表案|"), 120000);
            assertTrue("修改 left 投票確認 on " + login.page(), login.page() instanceof ElecVoteDetailFragment);
            String shown = AppLogin.texts(login.page().getView());
            assertTrue(shown, shown.startsWith(title + "|開會日期|" + VoteNativeBallotTest.day(30) + "|") && shown.contains("|1. 承認本公司年度營業報告書及財務報表案|"));
            VoteNativeBallotTest.relayOut(login);
            AppLogin.assertPage(decor);
            // on from it: 下一步, 確認送出
            assertTrue(FoOrderFuturePageTest.click(login.activity.getSupportActionBar().getCustomView(), "下一步"));
            AppLogin.idleUntil(() -> login.page() instanceof VoteDetailFragment2 && login.page().getView() != null, 60000);
            assertTrue(FoOrderFuturePageTest.dialogs() + login.page(), login.page() instanceof VoteDetailFragment2);
            login.page().getView().findViewById(ViewIds.layout_vote_confirm_ok).performClick();
            AppLogin.idleUntil(() -> FoOrderFuturePageTest.showing("繼續投票清單") != null, 60000);
            Dialog result = FoOrderFuturePageTest.showing("繼續投票清單");
            assertNotNull(FoOrderFuturePageTest.dialogs(), result);
            assertTrue(AppLogin.texts(result.getWindow().getDecorView()), AppLogin.texts(result.getWindow().getDecorView()).contains(title + " 投票完成"));
            FoOrderFuturePageTest.click(result.getWindow().getDecorView(), "繼續投票清單");
            AppLogin.idleUntil(() -> login.page() instanceof VoteListFragment && login.page().getView() != null
                    && ((ListView) login.page().getView()).getCount() == 1, 60000);

            // back on the main page, 已投票, 查詢: the meeting voted; tapped, it offers 修改投票 and 撤銷投票
            login.activity.getSupportActionBar().getCustomView().findViewWithTag("BtnBack").performClick();
            AppLogin.idleUntil(() -> login.page() instanceof VoteMainFragment && login.page().getView() != null, 60000);
            login.page().getView().findViewById(ViewIds.tv_vote_state).performClick();
            login.idle(0);
            FoOrderFuturePageTest.pick("已投票");
            login.idle(0);
            login.page().getView().findViewById(ViewIds.layout_vote_search).performClick();
            AppLogin.idleUntil(() -> login.page() instanceof VoteListFragment && login.page().getView() != null
                    && ((ListView) login.page().getView()).getCount() > 0, 60000);
            assertEquals(meeting, VoteNativeBallotTest.listed(login));
            meetings = (ListView) login.page().getView();
            meetings.performItemClick(meetings.getChildAt(0), 0, 0);
            login.idle(0);
            Dialog ways = FoOrderFuturePageTest.showing("撤銷投票");
            assertNotNull("a voted meeting offers no 撤銷投票; page " + login.page() + ", " + FoOrderFuturePageTest.dialogs(), ways);
            View window = ways.getWindow().getDecorView();
            assertEquals("修改投票|撤銷投票", AppLogin.texts(window));
            window.requestLayout();
            login.idle(300);
            AppLogin.assertPage(window);
            FoOrderFuturePageTest.pick("撤銷投票");
            // the ballot cast, under 撤銷投票, with its withdraw row
            AppLogin.idleUntil(() -> login.page() instanceof VoteMainDetailFragment && login.page().getView() != null
                    && AppLogin.texts(login.page().getView()).contains("撤銷本次投票"), 60000);
            assertEquals("撤銷投票", AppLogin.texts(login.activity.getSupportActionBar().getCustomView().findViewWithTag("Text")));
            shown = AppLogin.texts(login.page().getView());
            assertTrue(shown, shown.contains("|1. 承認本公司年度營業報告書及財務報表案|贊成|") && shown.endsWith("|撤銷本次投票|撤銷投票"));
            VoteNativeBallotTest.relayOut(login);
            AppLogin.assertPage(decor);
            login.page().getView().findViewById(ViewIds.layout_vote_delete).performClick();
            AppLogin.idleUntil(() -> FoOrderFuturePageTest.showing("撤銷投票結果") != null, 60000);
            result = FoOrderFuturePageTest.showing("撤銷投票結果");
            assertNotNull(FoOrderFuturePageTest.dialogs(), result);
            assertEquals("撤銷投票結果|投票已撤銷完成\n" + title + " 撤銷投票完成|繼續投票清單", AppLogin.texts(result.getWindow().getDecorView()));
            result.getWindow().getDecorView().requestLayout();
            login.idle(300);
            AppLogin.assertPage(result.getWindow().getDecorView());
            // the service took TDCC006: its record of the withdrawal
            Map<String, List<com.google.gson.JsonObject>> records = ReflectionHelpers.getStaticField(standin.Answers.class, "VOTE_RECORDS");
            String kept = String.valueOf(records.get("F229384756"));
            assertTrue(kept, kept.contains("\"STOCK_ID\":\"2330\"") && kept.contains("\"VOTE_STATUS_DESC\":\"撤銷投票\""));
            FoOrderFuturePageTest.click(result.getWindow().getDecorView(), "繼續投票清單");
            AppLogin.idleUntil(() -> login.page() instanceof VoteListFragment && login.page().getView() != null, 60000);

            // 未投票, 查詢: the meeting withdrawn is to vote on again
            login.activity.getSupportActionBar().getCustomView().findViewWithTag("BtnBack").performClick();
            AppLogin.idleUntil(() -> login.page() instanceof VoteMainFragment && login.page().getView() != null, 60000);
            login.page().getView().findViewById(ViewIds.tv_vote_state).performClick();
            login.idle(0);
            FoOrderFuturePageTest.pick("未投票");
            login.idle(0);
            login.page().getView().findViewById(ViewIds.layout_vote_search).performClick();
            AppLogin.idleUntil(() -> login.page() instanceof VoteListFragment && login.page().getView() != null
                    && ((ListView) login.page().getView()).getCount() > 1, 60000);
            assertEquals(meeting + "|2317 鴻海  " + VoteNativeBallotTest.day(45), VoteNativeBallotTest.listed(login));
            AppLogin.assertPage(decor);
        } finally {
            TimeZone.setDefault(zone);
            System.clearProperty("standin.VOTE_WEB");
            System.clearProperty("standin.CLOCK_AHEAD_MS");
        }
    }
}
