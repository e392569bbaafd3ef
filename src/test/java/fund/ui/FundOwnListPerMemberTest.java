package fund.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.navigation.FunctionRouter;
import app.net.Listener;
import app.net.Message2;
import app.net.MessageListener;
import app.net.NetworkManager;
import app.net.Record;
import app.net.TelegramResponse;
import app.plugin.PluginRegistry;
import app.events.SettingsStore;
import app.telegram.TelegramLoginSender;
import com.daltafen.AppLogin;
import com.drateto.function.ViewIds;
import com.drateto.function.fondation.FondationListFragment2;
import com.drateto.function.fondation.FundQueryFragment;
import com.drateto.telegram.object.mtf.GetLogin;
import com.drateto.telegram.object.mtf.PutLogin;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.SettingKeys;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The fund server (braum) keeps each member's own fund list (我的基金) under the member id its login
 * answers. The app's own login, as a new user's (the server list opens the member login, "mtf"), logs the member in on the
 * fund server (LoginHandler.startBraumLogin, 104) and keeps the id it answers; that member adds 第2號. Another user, on
 * another device, logs its member in as the app does and adds 第3號 to its own list; back on the first device, 我的基金
 * lists its user's own fund alone, not the other's.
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
        CommonInfo.locale = null; // as a fresh process starts: no member logged in
        try (AppLogin login = AppLogin.start()) {
            AppLogin.idleUntil(() -> NetworkManager.getInstance().isConnected("S"), 120000);
            login.tradeLogin("a123456789", "abc123");
            // the app's own member login on the fund server, sent with its app-session login: the member id it keeps
            AppLogin.idleUntil(() -> CommonInfo.locale != null, 30000);
            String member = CommonInfo.locale;
            assertEquals("[基金公司A03 第2號基金, 新增基金]", addFund(login, 1, "[基金公司A03 第2號基金, 新增基金]"));

            // another user, on another device: its app logs its member in and adds 第3號 (A0303) to its own, empty, list
            String other = otherDevice(login, "A0303");
            assertEquals("[\"A0303\"]", other.replaceAll(".*\"list\":(\\[[^\\]]*\\]).*", "$1"));

            // back on this device, 我的基金 as the fund server keeps this user's list: 第2號 alone
            FundListFragmentTest.openFunds(login);
            AppLogin.idleUntil(() -> FundAddFromListTest.ownList(login.page()) != null, 120000);
            AppLogin.idleUntil(() -> NetworkManager.getInstance().isConnected("braum"), 120000);
            AppLogin.idleUntil(() -> "[基金公司A03 第2號基金, 新增基金]".equals(shown(login)), 30000);
            login.activity.getWindow().getDecorView().requestLayout();
            login.idle(300);
            AppLogin.assertPage(login.activity.getWindow().getDecorView());
            assertEquals("[基金公司A03 第2號基金, 新增基金]", shown(login));
            assertTrue("the app's member login kept no member id: " + member, member != null && !member.isEmpty());
            assertEquals(member, CommonInfo.locale);
        }
    }

    /**
     * Another device's app, as LoginHandler.startBraumLogin and FondationListFragment2 send them, on the fund server's
     * connection (opened from the menu, as another device's order goes on the trade connection): once the server is up
     * (its record with count 0), the member login (104, TelegramLoginSender.createPutLogin and sendLogin) of that device
     * and its user's phone when the server list opens it (MTF_ENABLE), the member id it answers (00000), then that
     * member's own list with the fund added (154, "list", "fsn", "mem") and the list as the fund server then gives it
     * back to that member (155); the connection is then removed. Returns 155's reply.
     */
    private static String otherDevice(AppLogin login, String fund) throws Exception {
        FunctionRouter.dispatchMenuFunction(login.activity, "BUTTOM_B1", "menu", login.activity, null);
        login.idle(300);
        NetworkManager network = NetworkManager.getInstance();
        boolean[] up = new boolean[1];
        network.addNetworkListener("FundOwnListPerMemberTest", new MessageListener() {
            @Override
            public void onMessage(Record message) {
                if (message.name.equals("braum") && message.count == 0) up[0] = true;
            }
        });
        if (!network.hasSocket("braum")) network.connectServer("braum");
        AppLogin.idleUntil(() -> up[0], 120000);
        network.removeNetworkListener("FundOwnListPerMemberTest");
        assertTrue("the fund server did not come up", up[0]);

        String[] member = new String[1];
        boolean[] answered = new boolean[1];
        if (SettingsStore.extras.getBoolean(SettingKeys.MTF_ENABLE)) {
            PutLogin putLogin = TelegramLoginSender.createPutLogin(login.activity, CommonInfo.token, "", "0987654321",
                    PluginRegistry.settingsProvider.getLoginType());
            putLogin.hid = "another-device"; // that device's own hardware id
            TelegramLoginSender.sendLogin(putLogin, reply(response -> {
                GetLogin got = new com.google.gson.Gson().fromJson(response.content, GetLogin.class);
                if (got.code.equalsIgnoreCase("00000")) member[0] = got.mem;
                answered[0] = true;
            }));
            AppLogin.idleUntil(() -> answered[0], 120000);
            assertTrue("no reply to the other device's member login", answered[0]);
        }

        org.json.JSONObject own = new org.json.JSONObject();
        own.put("list", new org.json.JSONArray().put(fund));
        own.put("fsn", TelegramLoginSender.currentTimestamp());
        own.put("mem", member[0]);
        String[] got = new String[2];
        send(154, own.toString(), reply(response -> got[0] = response.content));
        AppLogin.idleUntil(() -> got[0] != null, 120000);
        assertTrue(String.valueOf(got[0]), got[0] != null && got[0].contains("\"00000\""));
        org.json.JSONObject ask = new org.json.JSONObject();
        ask.put("mem", member[0]);
        ask.put("fsn", "");
        send(155, ask.toString(), reply(response -> got[1] = response.content));
        AppLogin.idleUntil(() -> got[1] != null, 120000);
        assertTrue("no reply to the other device's list", got[1] != null);
        network.removeServer("braum");
        login.idle(500);
        assertTrue("the fund server still connected", !network.hasSocket("braum"));
        return got[1];
    }

    private static void send(int telegram, String request, Listener listener) {
        Message2.Header2 header = new Message2.Header2(telegram, 1);
        header.request = request;
        PublishTelegram.getInstance().sendBraumRequest(header, listener);
    }

    private static Listener reply(java.util.function.Consumer<TelegramResponse> got) {
        return new Listener() {
            @Override
            public void onMessage(TelegramResponse response) {
                got.accept(response);
            }

            @Override
            public void onDisconnect() {
            }
        };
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
