package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.net.NetworkManager;
import com.daltafen.AppLogin;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.Shadows;
import android.os.Looper;
import org.robolectric.shadows.ShadowToast;

/**
 * From the start, as a user of this build sees it: the analysis pages ask only the RDX query service, which the
 * login opens only for a VIP build (LoginManager, 68003); this build is not one (CommonInfo.vip, a build setting that
 * nothing sets), so they show their titles, tabs and rows with "--" and the analysis page says the server can't be reached.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FinanceAnalysisV2FragmentTest {

    @Test
    public void withoutTheVipQueryServiceTheAnalysisPagesShowTheirTitlesWithoutFigures() throws Exception {
        try (AppLogin login = AppLogin.start()) {
            for (int i = 0; i < 1200 && !NetworkManager.getInstance().isConnected("S"); i++) {
                login.idle(100); // the quote session the login flow opens
            }
            assertTrue(!CommonInfo.isVip());
            assertTrue(!NetworkManager.getInstance().isConnected("RDXQueryPush"));

            View root = open(login, "FinanceAnalysisV2", FinanceAnalysisV2Fragment.class);
            assertEquals("獲利能力", ((TextView) root.findViewById(ViewIds.line_one_left_title)).getText().toString());
            assertEquals("--", ((TextView) root.findViewById(ViewIds.line_one_left_value)).getText().toString());
            assertEquals(View.VISIBLE, root.findViewById(ViewIds.content_analysis).getVisibility());
            assertEquals("找不到此伺服器的連線", ShadowToast.getTextOfLatestToast());
            // the tab the page opens with: its diagram shares the height with the 優勢/總分/劣勢 row and its list, all on the screen
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            login.activity.getWindow().getDecorView().requestLayout();
            login.idle(300);
            AppLogin.assertPage(login.activity.getWindow().getDecorView());
            com.drateto.widget.AppraiseWidget appraise = root.findViewById(ViewIds.appraise);
            String titles = AppLogin.texts(appraise);
            assertTrue(titles, titles.startsWith("優勢|總分：0|劣勢|"));
            AppLogin.assertShows(appraise.getAppraiseListView().getChildAt(0));

            ShadowToast.reset();
            ((ViewGroup) root.findViewById(ViewIds.tab_layout)).getChildAt(1).performClick(); // the finance tab
            login.idle(0);
            assertEquals(View.GONE, root.findViewById(ViewIds.content_analysis).getVisibility());
            assertEquals(View.VISIBLE, root.findViewById(ViewIds.content_finance).getVisibility());
            assertEquals("找不到此伺服器的連線", ShadowToast.getTextOfLatestToast());
            assertEquals("--", ((TextView) root.findViewById(ViewIds.line_one_left_value)).getText().toString());
            // once its delayed messages ran, the page and its bar show on the phone's screen
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            login.activity.getWindow().getDecorView().requestLayout();
            login.idle(300);
            AppLogin.assertPage(login.activity.getWindow().getDecorView());

            // the trend page asks when a host shows it (showLoading); opened by its event it shows its rows empty
            root = open(login, "TrendAnalysisV2", TrendAnalysisV2Fragment.class);
            assertEquals("趨勢預測", ((TextView) root.findViewById(ViewIds.up_title)).getText().toString());
            ListView trend = root.findViewById(ViewIds.up_trend_listview);
            assertEquals(3, trend.getAdapter().getCount());
            String row = AppLogin.texts(trend.getAdapter().getView(0, null, trend));
            assertTrue(row, !row.matches(".*\\d.*"));
            // once its delayed messages ran, the page and its bar show on the phone's screen
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            login.activity.getWindow().getDecorView().requestLayout();
            login.idle(300);
            AppLogin.assertPage(login.activity.getWindow().getDecorView());
        }
    }

    private static View open(AppLogin login, String functionEvent, Class<?> pageClass) throws InterruptedException {
        Bundle config = new Bundle();
        config.putParcelable("stkItem", new STKItem("2330"));
        Bundle event = new Bundle();
        event.putString("FunctionType", "EventManager");
        event.putString("FunctionEvent", functionEvent);
        event.putBundle("Config", config);
        login.activity.loadState(event);
        login.idle(0);
        Fragment page = login.page();
        assertTrue(String.valueOf(page), pageClass.isInstance(page));
        return page.getView();
    }
}
