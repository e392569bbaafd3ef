package app.vote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.trade.order.FoOrderFuturePageTest;
import com.daltafen.AppLogin;
import com.drateto.function.ViewIds;

import java.text.DecimalFormat;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app's own vote pages (VOTE_WEB=N), for shareholder E124680135, who holds 聯發科 (2454):
 * its meeting elects the board (3 seats, 1 independent, by cumulative voting over five listed candidates) and votes on
 * one other matter. The matters all 贊成, then the election page (ElectionVoteFragment) lists the candidates, and the
 * shareholder types each chosen candidate's votes (the votes held times the seats, given out over three); the other
 * matter's page (OtherMattersVoteFragment) takes its 贊成; the confirm page lists the candidates with their votes, and
 * 確認送出 sends them signed: the service's answer tells the votes each got, and the service keeps them as cast.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VoteElectionBallotTest {

    @Test
    public void aMeetingWithAnElectionIsVotedNativelyAndTheCandidatesVotesKept() throws Exception {
        System.setProperty("standin.VOTE_WEB", "N");
        VoteNativeMenuTest.serviceHours();
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Taipei")); // the phone's time zone, in Taiwan
        try (AppLogin login = AppLogin.start()) {
            login.tradeLogin("E124680135", "abc123");
            VoteNativeMenuTest.openVoteMain(login);
            View decor = login.activity.getWindow().getDecorView();
            View bar = login.activity.getSupportActionBar().getCustomView();

            // 查詢 (未投票): the shareholder's meetings, 聯發科's among them
            login.page().getView().findViewById(ViewIds.layout_vote_search).performClick();
            AppLogin.idleUntil(() -> login.page() instanceof VoteListFragment && login.page().getView() != null
                    && ((ListView) login.page().getView()).getCount() > 0, 60000);
            String meeting = "2454 聯發科  " + VoteNativeBallotTest.day(40);
            String listed = VoteNativeBallotTest.listed(login);
            assertTrue(FoOrderFuturePageTest.dialogs() + listed, ("|" + listed + "|").contains("|" + meeting + "|"));
            AppLogin.assertPage(decor);
            ListView meetings = (ListView) login.page().getView();
            int row = java.util.Arrays.asList(listed.split("\\|")).indexOf(meeting);
            meetings.performItemClick(meetings.getChildAt(row), row, 0);

            // its matters: all 贊成, 下一步
            AppLogin.idleUntil(() -> login.page() instanceof ElecVoteDetailFragment && login.page().getView() != null
                    && AppLogin.texts(login.page().getView()).contains("請表決"), 60000);
            String title = "聯發科 " + (Integer.parseInt(VoteNativeBallotTest.day(40).substring(0, 4)) - 1911) + "年股東常會";
            assertTrue(AppLogin.texts(login.page().getView()), AppLogin.texts(login.page().getView()).startsWith(title + "|"));
            login.page().getView().findViewById(ViewIds.btn_approve).performClick();
            VoteNativeBallotTest.relayOut(login);
            AppLogin.assertPage(decor);
            assertTrue(FoOrderFuturePageTest.click(bar = login.activity.getSupportActionBar().getCustomView(), "下一步"));

            // the election: its words, seats and votes, and the candidates listed
            AppLogin.idleUntil(() -> login.page() instanceof ElectionVoteFragment && login.page().getView() != null, 60000);
            assertTrue(FoOrderFuturePageTest.dialogs() + login.page(), login.page() instanceof ElectionVoteFragment);
            View page = login.page().getView();
            long held = Long.parseLong(((TextView) page.findViewById(ViewIds.tv_vote_account_weight_votes)).getText().toString().replace(",", ""));
            DecimalFormat votes = new DecimalFormat("#,##0");
            String shown = AppLogin.texts(page);
            assertTrue(shown, shown.startsWith(title + "|開會日期|" + VoteNativeBallotTest.day(40) + "|戶名|E12****135|戶號|"));
            assertTrue(shown, shown.contains("|選舉事項|4. 全面改選董事案（選任董事3席，其中獨立董事1席）|選舉方式|累積投票制，候選人提名制度"
                    + "|本次應選董事3席(含獨立董事1席)|投票權數總計|" + votes.format(held * 3) + "|已分配權數|0|剩餘權數|" + votes.format(held * 3)
                    + "|董事|王大明|戶號|001024|身分證|A12****056|代表人|權數"
                    + "|董事|聯發投資股份有限公司|戶號|004096|身分證|246****357|代表人|陳志明|權數"
                    + "|董事|林美玲|戶號|000512|身分證|B22****067|代表人|權數"
                    + "|獨立董事|張文華|戶號|身分證|F12****078|代表人|權數"
                    + "|獨立董事|李淑芬|戶號|身分證|H22****089|代表人|權數|全選|平均投票|清空投票"));
            VoteNativeBallotTest.relayOut(login);
            AppLogin.assertPage(decor);
            // the votes held times the 3 seats, typed in: as many for 王大明, 林美玲 (directors) and 張文華 (independent)
            for (String name : new String[] {"王大明", "林美玲", "張文華"}) {
                ((EditText) candidate(page, name).findViewById(ViewIds.et_candidate_votes)).setText(String.valueOf(held));
            }
            login.idle(0);
            shown = AppLogin.texts(page);
            assertTrue(shown, shown.contains("|已分配權數|" + votes.format(held * 3) + "|剩餘權數|0|"));
            VoteNativeBallotTest.relayOut(login);
            AppLogin.assertPage(decor);
            assertTrue(FoOrderFuturePageTest.click(bar = login.activity.getSupportActionBar().getCustomView(), "下一步"));

            // the other matter: 贊成, 下一步
            AppLogin.idleUntil(() -> login.page() instanceof OtherMattersVoteFragment && login.page().getView() != null, 60000);
            assertTrue(FoOrderFuturePageTest.dialogs() + login.page(), login.page() instanceof OtherMattersVoteFragment);
            page = login.page().getView();
            shown = AppLogin.texts(page);
            assertTrue(shown, shown.startsWith(title + "|開會日期|" + VoteNativeBallotTest.day(40) + "|瀏覽資料|戶名|E12****135|戶號|"));
            assertTrue(shown, shown.endsWith("|其他議案|5. 解除本公司新任董事及其代表人競業禁止之限制案|請表決|全部贊成|全部反對|全部棄權"));
            VoteNativeBallotTest.relayOut(login);
            AppLogin.assertPage(decor);
            ((ViewGroup) page.findViewById(ViewIds.layout_detail_other_matters_context)).getChildAt(0)
                    .findViewById(ViewIds.btn_detail_item_vote).performClick();
            login.idle(0);
            FoOrderFuturePageTest.pick("贊成");
            login.idle(0);
            assertTrue(AppLogin.texts(page), AppLogin.texts(page).contains("|5. 解除本公司新任董事及其代表人競業禁止之限制案|贊成|"));
            VoteNativeBallotTest.relayOut(login);
            AppLogin.assertPage(decor);
            assertTrue(FoOrderFuturePageTest.click(bar = login.activity.getSupportActionBar().getCustomView(), "下一步"));

            // the confirm page: the candidates with the votes given; 確認送出 sends the ballot signed
            AppLogin.idleUntil(() -> login.page() instanceof VoteDetailFragment2 && login.page().getView() != null, 60000);
            assertTrue(FoOrderFuturePageTest.dialogs() + login.page(), login.page() instanceof VoteDetailFragment2);
            shown = AppLogin.texts(login.page().getView());
            String each = votes.format(held);
            assertTrue(shown, shown.contains("|董事選舉方式|累積投票制，候選人提名制度|類別|戶號|身分證|姓名|代表人|權數|董事|001024|A12****056|王大明|" + each + "|"));
            assertTrue(shown, shown.contains("|董事|004096|246****357|聯發投資股份有限公司|陳志明|0|"));
            assertTrue(shown, shown.contains("|董事|000512|B22****067|林美玲|" + each + "|"));
            assertTrue(shown, shown.contains("|獨立董事|F12****078|張文華|" + each + "|"));
            assertTrue(shown, shown.contains("|其他議案|5. 解除本公司新任董事及其代表人競業禁止之限制案|贊成|確認送出|修改|取消"));
            VoteNativeBallotTest.relayOut(login);
            AppLogin.assertPage(decor);
            login.page().getView().findViewById(ViewIds.layout_vote_confirm_ok).performClick();
            AppLogin.idleUntil(() -> FoOrderFuturePageTest.showing("繼續投票清單") != null, 60000);
            Dialog result = FoOrderFuturePageTest.showing("繼續投票清單");
            assertNotNull(FoOrderFuturePageTest.dialogs(), result);
            assertTrue(FoOrderFuturePageTest.dialogs(), AppLogin.texts(result.getWindow().getDecorView()).contains(title
                    + " 投票完成：贊成 4 項、反對 0 項、棄權 0 項；董事選舉：王大明 " + each + " 權、林美玲 " + each + " 權、張文華 " + each + " 權"));
            AppLogin.assertPage(result.getWindow().getDecorView());

            // the service kept the candidates' votes as cast
            Map<String, com.google.gson.JsonObject> kept = ReflectionHelpers.getStaticField(standin.Answers.class, "VOTE_CANDIDATES");
            Map<String, String> cast = new TreeMap<>();
            for (Map.Entry<String, com.google.gson.JsonObject> ballot : kept.entrySet()) {
                if (ballot.getKey().startsWith("E124680135 2454 ")) {
                    for (com.google.gson.JsonElement one : ballot.getValue().getAsJsonArray("DIRECTOR")) {
                        cast.put(one.getAsJsonObject().get("NAME").getAsString(), one.getAsJsonObject().get("WEIGHTED_VOTES").getAsString());
                    }
                }
            }
            assertEquals("{張文華=" + held + ", 李淑芬=0, 林美玲=" + held + ", 王大明=" + held + ", 聯發投資股份有限公司=0}", cast.toString());
        } finally {
            TimeZone.setDefault(zone);
            System.clearProperty("standin.VOTE_WEB");
            System.clearProperty("standin.CLOCK_AHEAD_MS");
        }
    }

    /** The election page's row of the candidate named. */
    private static View candidate(View page, String name) {
        ViewGroup rows = page.findViewById(ViewIds.layout_detail_vote_matters_context);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (("|" + AppLogin.texts(rows.getChildAt(i)) + "|").contains("|" + name + "|")) return rows.getChildAt(i);
        }
        throw new AssertionError(name + " is not listed: " + AppLogin.texts(rows));
    }
}
