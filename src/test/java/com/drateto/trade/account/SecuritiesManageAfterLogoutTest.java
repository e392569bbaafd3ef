package com.drateto.trade.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.navigation.FunctionRouter;
import app.net.NetworkManager;

import com.daltafen.AppLogin;
import com.daltafen.CSCTPLogin;
import com.daltafen.R;
import com.drateto.function.FinanceListFragmentTest;
import com.drateto.function.FinanceListManagerV2;
import com.drateto.variable.object.STKItem;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * After 登出 on the broker row (MENU_I28) the app goes on without the trade login: 自選
 * (BUTTOM_B2) lists the group with its stock quoted, the quote links stay up (no 重新連線 bar over the page), and 帳務
 * (BUTTOM_B11) asks for the trade login (its login page), after which it opens the accounts.
 * After that login a dropped trade link (p) comes back and a query from 帳務 is answered over it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SecuritiesManageAfterLogoutTest {

    @Test
    public void afterTheLogoutTheWatchListAndQuotesRunOnAndAccountsAsksForTheLogin() throws Exception {
        try (AppLogin app = AppLogin.start()) {
            app.tradeLogin("a123456789", "abc123");
            FinanceListFragmentTest.addToFirstGroup(app, "2317");
            SecuritiesManageLogoutTest.logOutOnTheBrokerRow(app);
            long loggedOut = System.currentTimeMillis();

            // 自選: the group the login keeps as current, its stock quoted by the stand-in
            FunctionRouter.dispatchMenuFunction(app.activity, "BUTTOM_B2", null, app.activity, null);
            AppLogin.idleUntil(() -> app.page() instanceof FinanceListManagerV2
                    && String.valueOf(AppLogin.drawn(app.page().getView())).contains("2317="), 120000);
            assertTrue(String.valueOf(app.page()), app.page() instanceof FinanceListManagerV2);
            FinanceListManagerV2 list = (FinanceListManagerV2) app.page();
            assertEquals("自選群組一", ((TextView) app.activity.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_title)).getText().toString());
            ExpandableListAdapter rows = ((ExpandableListView) list.getView().findViewById(R.id.expanablelistview)).getExpandableListAdapter();
            assertEquals(1, rows.getGroupCount());
            assertEquals("2317", ((STKItem) rows.getGroup(0)).code);
            AppLogin.idleUntil(() -> ((STKItem) rows.getGroup(0)).deal != null, 30000);
            STKItem stock = (STKItem) rows.getGroup(0);
            assertTrue("2317 is not quoted", stock.deal != null);
            double deal = Double.parseDouble(stock.deal);
            assertTrue(stock.deal, deal >= Double.parseDouble(stock.downPrice) && deal <= Double.parseDouble(stock.upPrice));

            // the quote links stay up: 12 s after the logout (the reconnect dialog's 10 s and more) no 重新連線 bar lies
            // over the page
            AppLogin.idleUntil(() -> false, Math.max(0, loggedOut + 12000 - System.currentTimeMillis()));
            View bar = app.activity.findViewById(R.id.network_status_bar);
            assertTrue("the network status bar shows", !bar.isShown());
            AppLogin.assertPage(app.activity.getWindow().getDecorView());

            // 帳務 asks for the trade login, as the start does before the first one
            FunctionRouter.dispatchMenuFunction(app.activity, "BUTTOM_B11", null, app.activity, null);
            AppLogin.idleUntil(() -> app.page() instanceof CSCTPLogin && app.page().getView() != null
                    && app.page().getView().findViewById(R.id.login_ID) != null, 60000);
            assertTrue(String.valueOf(app.page()), app.page() instanceof CSCTPLogin);
            assertTrue(app.page().getView().findViewById(R.id.login_ID).isShown() && app.page().getView().findViewById(R.id.btn_login).isShown());
            AppLogin.assertPage(app.activity.getWindow().getDecorView());
            // the login asked for goes through (the stand-in's OTP and certificate as at the start); 帳務 then opens
            // the accounts page with the login's accounts
            app.tradeLogin("a123456789", "abc123");
            FunctionRouter.dispatchMenuFunction(app.activity, "BUTTOM_B11", null, app.activity, null);
            AppLogin.idleUntil(() -> app.page() instanceof AccountsFragment && app.page().getView() != null, 60000);
            assertTrue(String.valueOf(app.page()), app.page() instanceof AccountsFragment);
            assertTrue(AppLogin.texts(app.page().getView()), AppLogin.texts(app.page().getView()).startsWith("證券|"));

            // the trade link p drops: the app connects it again (p down, then up), as after the first login, and a
            // query from 帳務 (庫存查詢, a tap on the hub's row) is answered over it; no 重新連線 bar stays
            List<String> heard = new CopyOnWriteArrayList<>();
            NetworkManager.getInstance().addNetworkListener("SecuritiesManageAfterLogoutTest", record -> heard.add(record.name + record.count));
            try {
                NetworkManager.getInstance().disconnectServer("p");
                AppLogin.idleUntil(() -> heard.contains("p1") && heard.lastIndexOf("p0") > heard.indexOf("p1"), 30000);
                assertTrue(heard.toString(), heard.contains("p1") && heard.lastIndexOf("p0") > heard.indexOf("p1"));
            } finally {
                NetworkManager.getInstance().removeNetworkListener("SecuritiesManageAfterLogoutTest");
            }
            assertTrue("the trade link is still marked removed", !NetworkManager.getInstance().tpRemoved);
            ExpandableListView menu = null;
            ViewPager tabs = AppLogin.find(app.page().getView(), ViewPager.class);
            for (int i = 0; i < tabs.getChildCount(); i++) {
                if (AppLogin.texts(tabs.getChildAt(i)).contains("證券下單")) menu = AppLogin.find(tabs.getChildAt(i), ExpandableListView.class);
            }
            assertTrue(AppLogin.texts(app.page().getView()), menu != null);
            for (int i = 0; i < menu.getChildCount(); i++) {
                if ((AppLogin.texts(menu.getChildAt(i)) + "|").startsWith("庫存查詢|")) menu.getChildAt(i).performClick();
            }
            AppLogin.idleUntil(() -> app.page() instanceof AccountsDetail
                    && String.valueOf(AccountsDetailTest.loaded(app)).contains("<h3>庫存查詢 9800-1234567</h3>"), 60000);
            assertTrue(String.valueOf(app.page()), app.page() instanceof AccountsDetail);
            assertTrue(String.valueOf(AccountsDetailTest.loaded(app)), String.valueOf(AccountsDetailTest.loaded(app)).contains("<h3>庫存查詢 9800-1234567</h3>"));
            assertTrue("the network status bar shows", !app.activity.findViewById(R.id.network_status_bar).isShown());
            AppLogin.assertPage(app.activity.getWindow().getDecorView());
        }
    }
}
