package app.vote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import app.navigation.FunctionRouter;
import app.vote2.VoteWebFragmentLite;
import app.net.NetworkManager;
import com.daltafen.AppLogin;
import com.drateto.function.ViewIds;
import com.drateto.securities.vote.util.HttpUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * After the trade login (its certificate applied for on the way) e-voting (MENU_VOTE) asks
 * the e-voting service, which the broker's settings point at the stand-in, whether its version is
 * current (TDCC000) and stays; its confirm sends the signed login (TDCC001) from 07:00 server time,
 * whose reply's session the app keeps as it opens the vote service's pages, and before 07:00 says voting is closed.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class VoteFirstFragmentTest {

    @Test
    public void voteSignsInWithTheCertificateForTheUser() throws Exception {
        try (AppLogin login = AppLogin.start()) {
            login.tradeLogin("a123456789", "abc123");

            FunctionRouter.dispatchMenuFunction(login.activity, "MENU_VOTE", "電子投票", login.activity, null);
            AppLogin.idleUntil(() -> login.page() instanceof VoteFirstFragment
                    && ("http://" + login.server.address() + "/evote").equals(HttpUtility.getInstance().getUrl_Tdcc()), 120000);
            assertEquals("http://" + login.server.address() + "/evote", HttpUtility.getInstance().getUrl_Tdcc());
            assertTrue(String.valueOf(login.page()), login.page() instanceof VoteFirstFragment); // its version is current
            String title = AppLogin.texts(login.activity.getSupportActionBar().getCustomView());
            assertTrue(title, title.contains("股東電子投票"));
            login.activity.getWindow().getDecorView().requestLayout();
            login.idle(300);
            AppLogin.assertPage(login.activity.getSupportActionBar().getCustomView());
            String first = AppLogin.texts(login.page().getView());
            assertTrue(first, first.contains("以您的憑證登入投票平台"));

            login.page().getView().findViewById(ViewIds.layout_vote_first_confirm).performClick();
            boolean open = Integer.parseInt(NetworkManager.getInstance().getSessionKey().substring(8, 12)) >= 700;
            for (int i = 0; i < 1200 && open && !(login.page() instanceof VoteWebFragmentLite); i++) login.idle(100);
            if (open) {
                // the signed login (TDCC001) is answered with the user's session, and the product goes on to the
                // service's own vote pages (ACCInfo.isVoteWeb, on as the first commit starts it)
                assertEquals("S" + Integer.toHexString("A123456789".hashCode()), HttpUtility.getInstance().getSession());
                assertTrue(String.valueOf(login.page()), login.page() instanceof VoteWebFragmentLite);
            } else {
                Dialog closed = ShadowDialog.getLatestDialog();
                String shown = AppLogin.texts(closed.getWindow().getDecorView());
                assertTrue(shown, shown.contains("電子投票服務時間為每日07:00起\n請於服務時間內再行登入"));
            }
        }
    }
}
