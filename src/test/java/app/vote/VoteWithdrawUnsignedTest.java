package app.vote;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ListView;

import app.trade.order.FoOrderFuturePageTest;
import app.util.CertHelper;
import com.daltafen.AppLogin;
import com.drateto.function.ViewIds;
import com.drateto.securities.object.ACCInfo;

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
 * A ballot cast (2330, all 贊成), then under 已投票 its 撤銷投票 page; the phone's certificate is gone before the withdraw
 * row is tapped: nothing can be signed, so no withdrawal goes out (the service keeps the ballot) and the CA error shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VoteWithdrawUnsignedTest {

    @Test
    public void aWithdrawalWithoutTheUsersSignatureIsNotSent() throws Exception {
        System.setProperty("standin.VOTE_WEB", "N");
        VoteNativeMenuTest.serviceHours();
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Taipei"));
        try (AppLogin login = AppLogin.start()) {
            login.tradeLogin("F229384756", "abc123");
            VoteNativeMenuTest.openVoteMain(login);

            // 查詢 (未投票): 2330 first; all 贊成, 下一步, 確認送出
            login.page().getView().findViewById(ViewIds.layout_vote_search).performClick();
            AppLogin.idleUntil(() -> login.page() instanceof VoteListFragment && login.page().getView() != null
                    && ((ListView) login.page().getView()).getCount() > 0, 60000);
            ListView meetings = (ListView) login.page().getView();
            meetings.performItemClick(meetings.getChildAt(0), 0, 0);
            AppLogin.idleUntil(() -> login.page() instanceof ElecVoteDetailFragment && login.page().getView() != null
                    && AppLogin.texts(login.page().getView()).contains("請表決"), 60000);
            login.page().getView().findViewById(ViewIds.btn_approve).performClick();
            login.idle(0);
            assertTrue(FoOrderFuturePageTest.click(login.activity.getSupportActionBar().getCustomView(), "下一步"));
            AppLogin.idleUntil(() -> login.page() instanceof VoteDetailFragment2 && login.page().getView() != null, 60000);
            login.page().getView().findViewById(ViewIds.layout_vote_confirm_ok).performClick();
            AppLogin.idleUntil(() -> FoOrderFuturePageTest.showing("繼續投票清單") != null, 60000);
            Dialog result = FoOrderFuturePageTest.showing("繼續投票清單");
            assertNotNull(FoOrderFuturePageTest.dialogs(), result);
            FoOrderFuturePageTest.click(result.getWindow().getDecorView(), "繼續投票清單");
            AppLogin.idleUntil(() -> login.page() instanceof VoteListFragment && login.page().getView() != null, 60000);

            // 已投票, 查詢, the meeting's 撤銷投票
            login.activity.getSupportActionBar().getCustomView().findViewWithTag("BtnBack").performClick();
            AppLogin.idleUntil(() -> login.page() instanceof VoteMainFragment && login.page().getView() != null, 60000);
            login.page().getView().findViewById(ViewIds.tv_vote_state).performClick();
            login.idle(0);
            FoOrderFuturePageTest.pick("已投票");
            login.idle(0);
            login.page().getView().findViewById(ViewIds.layout_vote_search).performClick();
            AppLogin.idleUntil(() -> login.page() instanceof VoteListFragment && login.page().getView() != null
                    && ((ListView) login.page().getView()).getCount() > 0, 60000);
            meetings = (ListView) login.page().getView();
            meetings.performItemClick(meetings.getChildAt(0), 0, 0);
            login.idle(0);
            FoOrderFuturePageTest.pick("撤銷投票");
            AppLogin.idleUntil(() -> login.page() instanceof VoteMainDetailFragment && login.page().getView() != null
                    && AppLogin.texts(login.page().getView()).contains("撤銷本次投票"), 60000);

            // the certificate is gone from the phone; the withdraw row is tapped
            CertHelper.deleteCertificate(login.activity, ACCInfo.getInstance().getPid(), "F229384756");
            login.page().getView().findViewById(ViewIds.layout_vote_delete).performClick();
            AppLogin.idleUntil(() -> FoOrderFuturePageTest.showing("撤銷投票結果") != null
                    || FoOrderFuturePageTest.showing("查無憑證資料，請先申請憑證") != null, 60000);
            assertNull("a withdrawal was sent unsigned by the user", FoOrderFuturePageTest.showing("撤銷投票結果"));
            assertNotNull(FoOrderFuturePageTest.dialogs(), FoOrderFuturePageTest.showing("查無憑證資料，請先申請憑證"));
            Map<String, List<com.google.gson.JsonObject>> records = ReflectionHelpers.getStaticField(standin.Answers.class, "VOTE_RECORDS");
            String kept = String.valueOf(records.get("F229384756"));
            assertFalse(kept, kept.contains("\"VOTE_STATUS_DESC\":\"撤銷投票\""));
        } finally {
            TimeZone.setDefault(zone);
            System.clearProperty("standin.VOTE_WEB");
            System.clearProperty("standin.CLOCK_AHEAD_MS");
        }
    }
}
