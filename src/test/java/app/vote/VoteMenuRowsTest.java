package app.vote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.daltafen.AppLogin;
import com.drateto.function.ViewIds;
import com.drateto.widget.MenuView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The vote side menu: a row the list reuses for another position shows that position's title, not the one it was
 * drawn with.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VoteMenuRowsTest {

    @Test
    public void aReusedMenuRowShowsItsPositionsTitle() throws Exception {
        System.setProperty("standin.VOTE_WEB", "N");
        VoteNativeMenuTest.serviceHours();
        try (AppLogin login = AppLogin.start()) {
            login.tradeLogin("a123456789", "abc123");
            VoteNativeMenuTest.openVoteMain(login);
            View bar = login.activity.getSupportActionBar().getCustomView();
            bar.findViewWithTag("BtnMenu").performClick();
            login.idle(0);
            MenuView menu = AppLogin.find(login.activity.getWindow().getDecorView(), MenuView.class);
            assertTrue("the menu is not open", menu != null && menu.isOpen());
            ListView rows = (ListView) menu.findViewWithTag("ListView");
            login.activity.getWindow().getDecorView().requestLayout();
            login.idle(300);

            // a row the list drew for 投票作業, handed back for 查詢操作紀錄 as the list does when rows scroll or redraw
            View reused = rows.getAdapter().getView(3, rows.getChildAt(0), rows);
            assertEquals("查詢操作紀錄", ((TextView) reused.findViewById(ViewIds.tv_vote_menu)).getText().toString());
        } finally {
            System.clearProperty("standin.VOTE_WEB");
            System.clearProperty("standin.CLOCK_AHEAD_MS");
        }
    }
}
