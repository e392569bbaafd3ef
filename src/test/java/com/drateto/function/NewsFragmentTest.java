package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.navigation.FunctionRouter;
import app.net.NetworkManager;
import com.daltafen.AppLogin;
import com.daltafen.MyDrateto;
import com.daltafen.R;


import com.drateto.variable.object.STKItem;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;


/** The news menu opens one tab per configured news channel and lists the channel's news (GETNEWS), newest first. */
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class NewsFragmentTest {

    @Test
    public void newsMenuShowsTheChannelsNewsWithTheirTimes() throws Exception {
        try (AppLogin login = AppLogin.start()) {
            MyDrateto activity = login.activity;
            if (login.loginDialog() != null) {
                login.loginDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // no trade login: the quotes' session goes on
            }
            for (int i = 0; i < 1200 && !NetworkManager.getInstance().isConnected("S"); i++) {
                login.idle(100);
            }
            assertTrue("connected", NetworkManager.getInstance().isConnected("S"));
            FunctionRouter.dispatchMenuFunction(activity, "MENU_I7", "新聞", activity, null);
            Shadows.shadowOf(Looper.getMainLooper()).idle();

            Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            assertTrue(String.valueOf(page), page instanceof NewsFragment);
            ViewPager pager = page.getView().findViewById(R.id.viewpager);
            assertEquals(1, pager.getAdapter().getCount());
            assertEquals("財經新聞", pager.getAdapter().getPageTitle(0));
            // the bar's menu button, title and font size button show in a row within it
            activity.getWindow().getDecorView().requestLayout();
            login.idle(300);
            View newsBar = activity.getSupportActionBar().getCustomView();
            assertEquals("新聞", ((TextView) newsBar.findViewById(R.id.text)).getText().toString());
            AppLogin.assertShows(newsBar.findViewById(R.id.left), newsBar.findViewById(R.id.text), newsBar.findViewById(R.id.right));
            ListView list = (ListView) pager.getChildAt(0);
            for (long end = System.currentTimeMillis() + 120000; System.currentTimeMillis() < end && list.getAdapter().getCount() == 0; Thread.sleep(50)) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            }
            // the channel's five items; each row shows its time (yyyyMMddHHmm in the reply) as " yyyy/MM/dd HH:mm"
            assertEquals(5, list.getAdapter().getCount());
            // the channel page (its tab strip 財經新聞 and the rows) as drawn
            page.getView().requestLayout();
            login.idle(300);
            AppLogin.assertPage(page.getView());
            String previous = null;
            for (int i = 0; i < 5; i++) {
            View row = list.getAdapter().getView(i, null, list);
            String date = ((TextView) row.findViewWithTag("TextDate")).getText().toString();
            String title = ((TextView) row.findViewWithTag("TextContent")).getText().toString();
            assertTrue(date, date.matches(" \\d{4}/\\d{2}/\\d{2} \\d{2}:\\d{2}"));
            assertEquals("頻道1 " + date.substring(12) + " 新聞", title);
            assertTrue(previous == null || previous.compareTo(date) > 0);
            previous = date;
            }
            // the titles show on the rows' black
            View first = list.getAdapter().getView(0, null, list);
            TextView firstTitle = (TextView) first.findViewWithTag("TextContent");
            assertTrue(Integer.toHexString(firstTitle.getCurrentTextColor()), android.graphics.Color.luminance(firstTitle.getCurrentTextColor()) > 0.5f);
            // the list with its rows and its bar (the font-size button's 字級) pass the page check
            AppLogin.assertPage(activity.getWindow().getDecorView());

            // a row tapped shows the item: its title, its place among the five, the page buttons
            list.performItemClick(first, 0, 0);
            TextView shownTitle = null;
            for (int i = 0; i < 1200 && shownTitle == null; i++) {
                login.idle(100);
                shownTitle = login.page() instanceof NewsDetailFragment ? (TextView) login.page().getView().findViewWithTag("TextTitle") : null;
                shownTitle = shownTitle != null && shownTitle.length() > 0 ? shownTitle : null; // the item's reply shown
            }
            assertTrue(String.valueOf(login.page()), shownTitle != null);
            assertEquals(firstTitle.getText().toString(), shownTitle.getText().toString());
            assertEquals("1/5", ((TextView) login.page().getView().findViewWithTag("TextPage")).getText().toString());
            View bar = activity.getSupportActionBar().getCustomView();
            assertTrue(bar.findViewById(ViewIds.actionbar_page_right).isEnabled());
            AppLogin.assertPage(login.activity.getWindow().getDecorView());

            // a listed stock's page (the event a quote row sends) has its 新聞 tab: the stock's news (GETNEWS TYPE=STK), newest first
            Bundle event = new Bundle();
            event.putString("FunctionType", "EventManager");
            event.putString("FunctionEvent", "StockDetail");
            Bundle config = new Bundle();
            config.putParcelableArrayList("ItemSet", new ArrayList<>(Arrays.asList(new STKItem("2330"))));
            config.putInt("ItemPosition", 0);
            event.putBundle("Config", config);
            activity.loadState(event);
            ViewPager tabs = null;
            int news = -1;
            for (int i = 0; i < 1200 && news < 0; i++) {
                login.idle(100);
                tabs = login.page() instanceof StockDetailFrame ? login.page().getView().findViewById(R.id.stock_detail_frame_view_page) : null;
                for (int t = 0; tabs != null && t < tabs.getAdapter().getCount(); t++) {
                    if ("　新聞　".equals(tabs.getAdapter().getPageTitle(t))) news = t;
                }
            }
            assertTrue(news >= 0);
            tabs.setCurrentItem(news, false);
            login.idle(300);
            Fragment stockNews = login.page().getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.stock_detail_frame_view_page + ":" + news);
            assertTrue(String.valueOf(stockNews), stockNews instanceof StockNewsListFragment);
            androidx.recyclerview.widget.RecyclerView rows = stockNews.getView().findViewById(R.id.Recyclerview);
            for (int i = 0; i < 1200 && (rows.getAdapter().getItemCount() < 5 || rows.getChildCount() == 0); i++) {
                login.idle(100);
            }
            assertEquals(5, rows.getAdapter().getItemCount());
            assertEquals("台積電", ((TextView) stockNews.getView().findViewWithTag("TextNewsList")).getText().toString());
            String latest = AppLogin.texts(rows.getChildAt(0));
            assertTrue(latest, latest.matches("\\d{4}/\\d{2}/\\d{2} (\\d{2}:\\d{2})\\|頻道2330 \\1 新聞"));
            assertTrue(latest.compareTo(AppLogin.texts(rows.getChildAt(1))) > 0);
            // the latest row touched, as a finger does, shows that news item
            View row = rows.getChildAt(0);
            long now = SystemClock.uptimeMillis();
            row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, row.getWidth() / 2f, row.getHeight() / 2f, 0));
            row.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, row.getWidth() / 2f, row.getHeight() / 2f, 0));
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            TextView stockNewsTitle = null;
            for (int i = 0; i < 1200 && stockNewsTitle == null; i++) {
                login.idle(100);
                stockNewsTitle = login.page() instanceof StockNewsDetailFragment ? (TextView) login.page().getView().findViewWithTag("TextTitle") : null;
            }
            assertTrue(String.valueOf(login.page()), stockNewsTitle != null);
            assertEquals(latest.split("\\|")[1], stockNewsTitle.getText().toString());
            assertEquals("1/5", ((TextView) login.page().getView().findViewWithTag("TextPage")).getText().toString());
            activity.getWindow().getDecorView().requestLayout();
            login.idle(300);
            AppLogin.assertPage(login.activity.getWindow().getDecorView());
            // 返回 stands clear of 上一則
            View backButton = login.page().getView().findViewWithTag("BtnBack"), previousButton = login.page().getView().findViewWithTag("BtnPageDown");
            int[] back = new int[2], previousItem = new int[2];
            backButton.getLocationOnScreen(back);
            previousButton.getLocationOnScreen(previousItem);
            assertTrue(back[0] + backButton.getWidth() + " > " + previousItem[0], back[0] + backButton.getWidth() <= previousItem[0]);
            android.webkit.WebView body = login.page().getView().findViewWithTag("Webview");
            for (int i = 0; i < 1200 && Shadows.shadowOf(body).getLastLoadDataWithBaseURL() == null; i++) {
                login.idle(100);
            }
            // its text as the stand-in gave it for the item's key
            String text = Shadows.shadowOf(body).getLastLoadDataWithBaseURL().data;
            assertTrue(text, text.contains("頻道2330 於 ") && text.contains(" " + latest.substring(11, 16) + " 的新聞全文"));
        }
    }
}
