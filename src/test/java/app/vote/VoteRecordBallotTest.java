package app.vote;

import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import app.trade.order.FoOrderFuturePageTest;
import com.daltafen.AppLogin;
import com.drateto.function.ViewIds;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** A closed meeting (1101, held ten days ago) on which the shareholder voted 贊成, 反對 and 棄權: under 已截止 its record shows each matter's choice. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class VoteRecordBallotTest {

    @Test
    public void aClosedMeetingsRecordShowsTheChoicesMade() throws Exception {
        System.setProperty("standin.VOTE_WEB", "N");
        VoteNativeMenuTest.serviceHours();
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        String key = "F229384756 1101 " + format.format(new Date(System.currentTimeMillis() - 10 * 86400000L));
        Map<String, com.google.gson.JsonObject> ballots = ReflectionHelpers.getStaticField(standin.Answers.class, "VOTE_BALLOTS");
        ballots.put(key, com.google.gson.JsonParser.parseString("{\"1\":\"A\",\"2\":\"O\",\"3\":\"C\"}").getAsJsonObject());
        try (AppLogin login = AppLogin.start()) {
            login.tradeLogin("F229384756", "abc123");
            VoteNativeMenuTest.openVoteMain(login);
            login.page().getView().findViewById(ViewIds.tv_vote_state).performClick();
            login.idle(0);
            FoOrderFuturePageTest.pick("已截止");
            login.idle(0);
            login.page().getView().findViewById(ViewIds.layout_vote_search).performClick();
            AppLogin.idleUntil(() -> login.page() instanceof VoteListFragment && login.page().getView() != null
                    && ((ListView) login.page().getView()).getCount() > 0, 60000);
            ListView meetings = (ListView) login.page().getView();
            meetings.performItemClick(meetings.getChildAt(0), 0, 0);
            AppLogin.idleUntil(() -> login.page() instanceof VoteRecordDetailFragment && login.page().getView() != null
                    && AppLogin.texts(login.page().getView()).contains("3. 修訂本公司章程案"), 60000);
            String shown = AppLogin.texts(login.page().getView());
            assertTrue(shown, shown.contains("|1. 承認本公司年度營業報告書及財務報表案|贊成|2. 承認本公司年度盈餘分配案|反對|")
                    && shown.contains("|3. 修訂本公司章程案|棄權"));
        } finally {
            ballots.remove(key);
            System.clearProperty("standin.VOTE_WEB");
            System.clearProperty("standin.CLOCK_AHEAD_MS");
        }
    }
}
