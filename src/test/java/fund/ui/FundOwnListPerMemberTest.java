package fund.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.navigation.FunctionRouter;
import app.net.Listener;
import app.net.MessageListener;
import app.net.NetworkManager;
import app.net.Record;
import app.net.TelegramResponse;
import app.plugin.PluginRegistry;
import app.telegram.TelegramLoginSender;
import com.daltafen.AppLogin;
import com.drateto.function.ViewIds;
import com.drateto.function.fondation.FondationListFragment2;
import com.drateto.function.fondation.FundQueryFragment;
import com.drateto.telegram.object.mtf.GetLogin;
import com.drateto.telegram.object.mtf.PutLogin;
import com.drateto.variable.object.CommonInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 41 (issue 168): the fund server (braum) keeps each member's own fund list (我的基金) under the member id its login
 * answers. Member A (logged in on the braum server as the app does, by the phone it names) adds 第2號; member B then adds
 * 第3號 (to the list the device held); back as member A, 我的基金 lists A's own fund alone, not B's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FundOwnListPerMemberTest {

    @After
    public void emptyTheFundLists() {
        new FundAddFromListTest().emptyTheFundLists();
    }

    @Test
    public void eachMemberKeepsItsOwnFunds() throws Exception {
        try (AppLogin login = AppLogin.start()) {
            AppLogin.idleUntil(() -> NetworkManager.getInstance().isConnected("S"), 120000);
            login.tradeLogin("a123456789", "abc123");
            String memberA = memberLogin(login, "0912345678");
            assertEquals("[基金公司A03 第2號基金, 新增基金]", addFund(login, 1, "[基金公司A03 第2號基金, 新增基金]"));

            memberLogin(login, "0987654321");
            assertEquals("[基金公司A03 第2號基金, 基金公司A03 第3號基金, 新增基金]", addFund(login, 2, "[基金公司A03 第2號基金, 基金公司A03 第3號基金, 新增基金]"));

            // member A again: 我的基金 lists the fund server's list of A, 第2號 alone
            assertEquals(memberA, memberLogin(login, "0912345678"));
            FundListFragmentTest.openFunds(login);
            AppLogin.idleUntil(() -> FundAddFromListTest.ownList(login.page()) != null && "[基金公司A03 第2號基金, 新增基金]".equals(shown(login)), 30000);
            login.activity.getWindow().getDecorView().requestLayout();
            login.idle(300);
            AppLogin.assertPage(login.activity.getWindow().getDecorView());
            assertEquals("[基金公司A03 第2號基金, 新增基金]", shown(login));
        }
    }

    /**
     * The member's login on the fund server as LoginHandler.startBraumLogin sends it (the braum connection, once up,
     * the login of the phone it names, TelegramLoginSender.createPutLogin and sendLogin): the reply's member id, which
     * the app keeps as CommonInfo.locale when the reply is 00000; the connection is then removed, as the app does.
     * Run off the fund pages (their own connection stays theirs).
     */
    private static String memberLogin(AppLogin login, String phone) throws Exception {
        FunctionRouter.dispatchMenuFunction(login.activity, "BUTTOM_B1", "menu", login.activity, null);
        login.idle(300);
        NetworkManager network = NetworkManager.getInstance();
        GetLogin[] reply = new GetLogin[1];
        network.addNetworkListener("FundOwnListPerMemberTest", new MessageListener() {
            @Override
            public void onMessage(Record message) {
                if (message.name.equals("braum") && message.count == 0) {
                    network.removeNetworkListener("FundOwnListPerMemberTest");
                    PutLogin putLogin = TelegramLoginSender.createPutLogin(login.activity, CommonInfo.token, "", phone,
                            PluginRegistry.settingsProvider.getLoginType());
                    TelegramLoginSender.sendLogin(putLogin, new Listener() {
                        @Override
                        public void onMessage(TelegramResponse response) {
                            GetLogin got = new com.google.gson.Gson().fromJson(response.content, GetLogin.class);
                            if (got.code.equalsIgnoreCase("00000")) CommonInfo.locale = got.mem;
                            reply[0] = got;
                            network.removeServer("braum");
                        }

                        @Override
                        public void onDisconnect() {
                            network.removeServer("braum");
                        }
                    });
                }
            }
        });
        if (!network.hasSocket("braum")) network.connectServer("braum");
        AppLogin.idleUntil(() -> reply[0] != null, 120000);
        network.removeNetworkListener("FundOwnListPerMemberTest");
        assertTrue("no reply to the member's login", reply[0] != null);
        login.idle(500);
        return CommonInfo.locale;
    }

    /** 我的基金's 新增基金: 基金公司A03's funds queried, the one at index tapped; returns 我的基金's names once they read expected (or after 2 min). */
    private static String addFund(AppLogin login, int index, String expected) throws Exception {
        FundListFragmentTest.openFunds(login);
        AppLogin.idleUntil(() -> FundAddFromListTest.ownList(login.page()) != null, 120000);
        RecyclerView own = FundAddFromListTest.ownList(login.page());
        AppLogin.idleUntil(() -> NetworkManager.getInstance().isConnected("braum"), 120000);
        login.idle(1000);
        login.activity.getWindow().getDecorView().requestLayout();
        AppLogin.settle();
        AppLogin.idleUntil(() -> own.getChildCount() > 0 && own.getChildAt(own.getChildCount() - 1).findViewById(ViewIds.btn) != null
                && own.getChildAt(own.getChildCount() - 1).findViewById(ViewIds.btn).isShown()
                && own.getChildAt(own.getChildCount() - 1).findViewById(ViewIds.btn).getWidth() > 0, 120000);
        FundQueryRowsTest.tap(login, own.getChildAt(own.getChildCount() - 1).findViewById(ViewIds.btn));
        AppLogin.idleUntil(() -> login.page() instanceof FundQueryFragment && login.page().getView() != null, 120000);
        Fragment query = login.page();
        login.activity.getWindow().getDecorView().requestLayout();
        login.idle(300);
        ListView filters = query.getView().findViewById(ViewIds.listview);
        AppLogin.idleUntil(() -> filters.getChildCount() > 1, 120000);
        FundQueryRowsTest.pick(login, filters, 1, "基金公司A03");
        FundQueryRowsTest.tap(login, query.getView().findViewById(ViewIds.btn_sumit));
        AppLogin.idleUntil(() -> login.page() instanceof FondationListFragment2 && login.page().getView() != null, 120000);
        RecyclerView list = AppLogin.find(login.page().getView(), RecyclerView.class);
        AppLogin.idleUntil(() -> list.getAdapter() != null && list.getChildCount() == 4, 120000);
        login.activity.getWindow().getDecorView().requestLayout();
        login.idle(300);
        View fund = list.getChildAt(index);
        AppLogin.idleUntil(() -> NetworkManager.getInstance().isConnected("braum"), 120000);
        FundQueryRowsTest.tap(login, fund);
        AppLogin.idleUntil(() -> login.page() instanceof FundListFragment && FundAddFromListTest.ownList(login.page()) != null
                && expected.equals(shown(login)), 120000);
        login.activity.getWindow().getDecorView().requestLayout();
        login.idle(300);
        AppLogin.assertPage(login.activity.getWindow().getDecorView());
        return shown(login);
    }

    /** 我的基金's names as shown ("" while its list is not up). */
    private static String shown(AppLogin login) {
        RecyclerView own = login.page() instanceof FundListFragment ? FundAddFromListTest.ownList(login.page()) : null;
        if (own == null) return "";
        own.requestLayout();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        try {
            return FundQueryRowsTest.shownNames(own).toString();
        } catch (AssertionError drawing) {
            return ""; // a row not yet drawn whole
        }
    }
}
