package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.alert.AlertNotificationFragment;
import app.navigation.FunctionRouter;
import com.daltafen.AppLogin;
import com.daltafen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The alerts menu (MENU_I19) opens the alert condition settings with their add button; a
 * stock its pop-up search finds (stand-in) and the user picks gets the stock alert page
 * (AlertNotification), whose condition selector lists
 * the conditions of the stock's condition file (login download), and an alert set there is kept
 * by the quote server (SETALERTS) and listed back (GETALERT).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AlertConditionSettingFragment2Test {

    @Test
    public void anAlertSetOnAStockIsListedBack() throws Exception {
        try (AppLogin login = AppLogin.start()) {
            login.tradeLogin("a123456789", "abc123");
            FunctionRouter.dispatchMenuFunction(login.activity, "MENU_I19", "警示", login.activity, null);
            login.idle(500);

            assertTrue(String.valueOf(login.page()), login.page() instanceof AlertConditionSettingFragment2);
            Button add = login.page().getView().findViewById(R.id.androidcht_ui_alerm_setting_confirm_button);
            assertEquals("新增警示", add.getText().toString());
            View settings = login.page().getView();
            assertEquals("商品名稱", ((TextView) settings.findViewById(R.id.add_condition)).getText().toString());
            assertEquals("新聞", ((TextView) settings.findViewById(R.id.news)).getText().toString());
            assertEquals("刪除", ((TextView) settings.findViewById(R.id.delete_all)).getText().toString());
            assertWindow(login);

            // the stock picked in the add button's pop-up search: its alert page (a finger's tap
            // through the window: the list's request, failed at once, leaves nothing over the page)
            tap(login, add);
            // the page the pager shows: the first market's (Taiwan stocks)
            ViewPager pager = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.viewpager);
            View search = null;
            for (int i = 0; i < pager.getChildCount(); i++) {
                search = pager.getChildAt(i).getLeft() == pager.getScrollX() ? pager.getChildAt(i) : search;
            }
            // 2317, whose quote rose (the stand-in's deal above its previous close): its rising price reads on the page
            ((EditText) search.findViewById(R.id.edittext_search)).setText("2317");
            login.idle(0);
            search.findViewById(R.id.button_search_confirm).performClick();
            ListView found = search.findViewById(R.id.search_listview);
            for (int i = 0; i < 1200 && found.getCount() == found.getFooterViewsCount(); i++) {
                login.idle(100);
            }
            found.getAdapter().getView(0, null, found).performClick();
            AppLogin.idleUntil(() -> login.page() instanceof AlertNotificationFragment
                    && ((TextView) login.page().getView().findViewWithTag("Text")).length() > 0, 120000);
            assertTrue(String.valueOf(login.page()), login.page() instanceof AlertNotificationFragment);
            View page = login.page().getView();
            ListView alerts = (ListView) page.findViewWithTag("Listview");
            assertEquals(0, alerts.getAdapter().getCount());
            assertWindow(login);
            // the 條件值 field draws its hint 請輸入 above its underline (the top of its face's drawn line)
            EditText value = (EditText) page.findViewWithTag("EditConditionValue");
            android.graphics.Bitmap face = android.graphics.Bitmap.createBitmap(value.getWidth(), value.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
            value.getBackground().setBounds(0, 0, value.getWidth(), value.getHeight());
            value.getBackground().draw(new android.graphics.Canvas(face));
            int underline = 0;
            while (underline < face.getHeight() && android.graphics.Color.alpha(face.getPixel(face.getWidth() / 2, underline)) == 0) underline++;
            float hintBottom = value.getBaseline() + value.getPaint().descent();
            assertTrue(value.getHint() + " drawn to " + hintBottom + ", underline at " + underline, "請輸入".equals(String.valueOf(value.getHint())) && hintBottom <= underline);

            page.findViewWithTag("TextConditionSelect").performClick();
            login.idle(500);
            assertTrue(String.valueOf(login.page()), login.page() instanceof AlertConditionFragment);
            ListView choices = (ListView) login.page().getView();
            assertEquals(4, choices.getAdapter().getCount());
            assertEquals("成交價大於等於", choices.getAdapter().getItem(0));
            choices.performItemClick(null, 0, 0);
            login.idle(500);

            assertTrue(String.valueOf(login.page()), login.page() instanceof AlertNotificationFragment);
            page = login.page().getView();
            assertEquals("成交價大於等於", ((TextView) page.findViewWithTag("TextConditionSelect")).getText().toString());
            ((EditText) page.findViewWithTag("EditConditionValue")).setText("600");
            page.findViewWithTag("TextConditionCountSelect").performClick();
            login.idle(0);
            ListView counts = AppLogin.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
            counts.performItemClick(null, 1, 1);
            login.idle(0);
            page.findViewWithTag("BtnJoin").performClick();
            alerts = (ListView) page.findViewWithTag("Listview");
            for (int i = 0; i < 1200 && alerts.getAdapter().getCount() == 0; i++) {
                login.idle(100);
            }
            assertEquals(1, alerts.getAdapter().getCount());
            String row = AppLogin.texts(alerts.getAdapter().getView(0, null, alerts));
            assertTrue(row, row.contains("成交價大於等於") && row.contains("600") && row.contains("2次"));
            // the condition's row (its delete button's 刪除) passes the page check
            assertWindow(login);

            // 返回 (tapped as a finger does) back to the menu, whose 警示設定 opens the alert settings again
            for (int i = 0; i < 4 && !(login.page() instanceof Menu); i++) {
                java.util.ArrayList<View> backs = new java.util.ArrayList<>();
                login.activity.getWindow().getDecorView().findViewsWithText(backs, "返回", View.FIND_VIEWS_WITH_TEXT);
                for (View back : backs) if (back.isShown()) { tap(login, back); break; }
            }
            assertTrue(String.valueOf(login.page()), login.page() instanceof Menu);
            android.widget.GridView items = AppLogin.find(login.page().getView(), android.widget.GridView.class);
            for (int i = 0; i < items.getChildCount(); i++) {
                if ("MENU_I19".equals(items.getAdapter().getItem(items.getFirstVisiblePosition() + i))) tap(login, items.getChildAt(i));
            }
            assertTrue(String.valueOf(login.page()), login.page() instanceof AlertConditionSettingFragment2);
            assertWindow(login);
        }
    }

    /** The page check over the whole window, laid out once the page's delayed messages have run. */
    private static void assertWindow(AppLogin login) throws Exception {
        login.idle(300);
        login.activity.getWindow().getDecorView().requestLayout();
        login.idle(300);
        AppLogin.assertPage(login.activity.getWindow().getDecorView());
    }

    /** A finger's tap through the window at the view's centre on screen. */
    private static void tap(AppLogin login, View view) throws InterruptedException {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        login.activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        login.activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // a list's row takes the tap once its pressed state has shown
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ViewConfiguration.getPressedStateDuration()));
        login.idle(500);
    }
}
