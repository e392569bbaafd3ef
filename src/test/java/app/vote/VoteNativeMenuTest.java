package app.vote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import app.navigation.FunctionRouter;
import app.net.NetworkManager;
import com.daltafen.AppLogin;
import com.drateto.function.ViewIds;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.vote.util.HttpUtility;
import com.drateto.widget.MenuView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's own vote pages: where the broker's settings say VOTE_WEB=N (the stand-in's, as this machine's
 * setting standin.VOTE_WEB asks) the trade login turns the service's site off; e-voting's signed login then shows the
 * service's terms, whose 同意 opens the vote main page, and its 選單 opens the side menu: its title and the seven function
 * rows drawn on the screen; 投票作業 closes it on the main page, 查詢操作紀錄 opens its page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VoteNativeMenuTest {

    @Test
    public void theNativeVoteMenuOpensWithItsRows() throws Exception {
        System.setProperty("standin.VOTE_WEB", "N");
        serviceHours();
        try (AppLogin login = AppLogin.start()) {
            login.tradeLogin("a123456789", "abc123");
            assertFalse("the login kept the service's site", ACCInfo.getInstance().isVoteWeb);

            openVoteMain(login);

            // the bar's 選單 opens the side menu
            View bar = login.activity.getSupportActionBar().getCustomView();
            bar.findViewWithTag("BtnMenu").performClick();
            login.idle(0);
            MenuView menu = AppLogin.find(login.activity.getWindow().getDecorView(), MenuView.class);
            assertTrue("the menu is not open", menu != null && menu.isOpen());
            ListView rows = (ListView) menu.findViewWithTag("ListView");
            login.activity.getWindow().getDecorView().requestLayout();
            login.idle(300);
            View panel = (View) rows.getParent();
            AppLogin.assertPage(panel);
            assertEquals("功能選單|投票作業|股東資料留存|未兌換商品查詢|查詢操作紀錄|操作手冊|常見問題|投票教學", AppLogin.texts(panel));
            assertEquals(7, rows.getChildCount());

            // 投票作業: the menu closes on the main page
            rows.performItemClick(rows.getChildAt(0), 0, 0);
            login.idle(0);
            assertFalse(menu.isOpen());
            assertTrue(String.valueOf(login.page()), login.page() instanceof VoteMainFragment);

            // 查詢操作紀錄: its page, the dates to pick and 查詢
            bar.findViewWithTag("BtnMenu").performClick();
            login.idle(0);
            rows.performItemClick(rows.getChildAt(3), 3, 0);
            AppLogin.idleUntil(() -> login.page() instanceof QueryFragment && login.page().getView() != null, 60000);
            assertTrue(String.valueOf(login.page()), login.page() instanceof QueryFragment);
            assertFalse(menu.isOpen());
            login.activity.getWindow().getDecorView().requestLayout();
            login.idle(300);
            AppLogin.assertPage(login.activity.getWindow().getDecorView());
            assertEquals("起始日期|起始時間|結束日期|結束時間|查詢", AppLogin.texts(login.page().getView()));
        } finally {
            System.clearProperty("standin.VOTE_WEB");
            System.clearProperty("standin.CLOCK_AHEAD_MS");
        }
    }

    /**
     * Before AppLogin.start: the stand-in's clock within the vote service's hours (from 07:00 server time, Taipei), set
     * ahead to 07:30 of the same day (standin.CLOCK_AHEAD_MS) where the real clock is earlier; clear it after the run.
     */
    public static void serviceHours() {
        java.util.Calendar taipei = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("GMT+8"));
        long since = (taipei.get(java.util.Calendar.HOUR_OF_DAY) * 60 + taipei.get(java.util.Calendar.MINUTE)) * 60000L;
        if (since < 7 * 3600000L) System.setProperty("standin.CLOCK_AHEAD_MS", String.valueOf(7 * 3600000L + 1800000L - since));
    }

    /**
     * From the menu's 電子投票 (MENU_VOTE), with the service's site off (VOTE_WEB=N), at a server time within the service's
     * hours (serviceHours): the first page's confirm (the signed login), the service's terms and their 同意, on to the vote
     * main page, each page checked.
     */
    public static void openVoteMain(AppLogin login) throws Exception {
        FunctionRouter.dispatchMenuFunction(login.activity, "MENU_VOTE", "電子投票", login.activity, null);
        AppLogin.idleUntil(() -> login.page() instanceof VoteFirstFragment
                && ("http://" + login.server.address() + "/evote").equals(HttpUtility.getInstance().getUrl_Tdcc()), 120000);
        assertTrue(String.valueOf(login.page()), login.page() instanceof VoteFirstFragment);
        String time = NetworkManager.getInstance().getSessionKey();
        assertTrue("server time " + time + ": the service opens at 07:00", Integer.parseInt(time.substring(8, 12)) >= 700);
        login.page().getView().findViewById(ViewIds.layout_vote_first_confirm).performClick();
        AppLogin.idleUntil(() -> login.page() instanceof RuleFragment && login.page().getView() != null, 120000);
        assertTrue(String.valueOf(login.page()), login.page() instanceof RuleFragment);
        login.activity.getWindow().getDecorView().requestLayout();
        login.idle(300);
        AppLogin.assertPage(login.activity.getWindow().getDecorView());
        login.page().getView().findViewById(ViewIds.layout_vote_rule_agree).performClick();
        AppLogin.idleUntil(() -> login.page() instanceof VoteMainFragment && login.page().getView() != null, 60000);
        assertTrue(String.valueOf(login.page()), login.page() instanceof VoteMainFragment);
        login.activity.getWindow().getDecorView().requestLayout();
        login.idle(300);
        AppLogin.assertPage(login.activity.getWindow().getDecorView());
    }
}
