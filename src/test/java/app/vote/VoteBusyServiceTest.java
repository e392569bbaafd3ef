package app.vote;

import static org.junit.Assert.assertTrue;

import com.daltafen.AppLogin;
import com.drateto.function.ViewIds;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The vote main page (VoteNativeMenuTest) with the e-voting service too busy to answer. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VoteBusyServiceTest {

    /**
     * The service answering every request with 408 (too busy; the stand-in's standin.VOTE_BUSY): 查詢 on the vote main
     * page asks once more, then says the request failed with its status.
     */
    @Test
    public void aBusyServiceIsToldAfterOneRetry() throws Exception {
        System.setProperty("standin.VOTE_WEB", "N");
        VoteNativeMenuTest.serviceHours();
        try (AppLogin login = AppLogin.start()) {
            login.tradeLogin("a123456789", "abc123");
            VoteNativeMenuTest.openVoteMain(login);
            System.setProperty("standin.VOTE_BUSY", "Y");
            login.page().getView().findViewById(ViewIds.layout_vote_search).performClick();
            AppLogin.idleUntil(() -> app.trade.order.FoOrderFuturePageTest.showing("408") != null, 60000);
            android.app.Dialog failed = app.trade.order.FoOrderFuturePageTest.showing("408");
            assertTrue(app.trade.order.FoOrderFuturePageTest.dialogs(), failed != null);
            String shown = AppLogin.texts(failed.getWindow().getDecorView());
            assertTrue(shown, shown.contains("連線失敗, statusCode:408"));
        } finally {
            System.clearProperty("standin.VOTE_BUSY");
            System.clearProperty("standin.VOTE_WEB");
            System.clearProperty("standin.CLOCK_AHEAD_MS");
        }
    }
}
