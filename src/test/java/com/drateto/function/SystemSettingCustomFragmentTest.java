package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.navigation.FunctionRouter;
import app.prefs.PrefKeys;
import app.prefs2.EncryptedPreferences;
import com.daltafen.AppLogin;
import com.drateto.widget.DratetoTextView;
import com.google.android.material.tabs.TabLayout;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The settings hub (MENU_I12) lists its rows one under another, names the show mode in use and explains the
 * screen setting; a skin and an auto-logout time chosen there are stored and shown. The hub, the show mode page, the
 * widget refresh page and the fourth mode's hub show on a phone screen. In the fourth mode the menu's shortcut bar opens
 * the shortcut editor from an empty cell, and a function added there opens its page from the bar; flicked out, it
 * leaves the bar.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class SystemSettingCustomFragmentTest {

    @Test
    public void skinAndAutoLogoutChosenFromTheHubAreStored() throws Exception {
        try (AppLogin login = AppLogin.start()) {
            Fragment hub = openHub(login);
            assertTrue(hub instanceof SystemSettingCustomFragment);
            // the page's title is drawn within the action bar
            View bar = login.activity.getSupportActionBar().getCustomView();
            DratetoTextView title = bar.findViewById(ViewIds.actionbar_title);
            assertEquals("系統設定", title.getText());
            assertTrue(title.getTop() + "-" + title.getBottom() + " in " + bar.getHeight(),
                    title.getWidth() > 0 && title.getHeight() > 0 && title.getBottom() <= bar.getHeight());
            LinearLayout rows = hub.getView().findViewById(ViewIds.systemSettingMain);
            assertEquals(12, rows.getChildCount());
            assertTrue(rows.getChildAt(1).getTop() >= rows.getChildAt(0).getBottom());
            assertWindow(login);
            // each row's arrow stands at its right, beside its name
            View skin = hub.getView().findViewWithTag("SkinSetting");
            View name = skin.findViewById(ViewIds.left), arrow = skin.findViewById(ViewIds.right);
            assertTrue(arrow.getLeft() >= name.getRight() && arrow.getTop() < name.getBottom() && arrow.getWidth() > 0);
            // the show mode row names the mode in use; the screen row's 說明 tells what it does
            assertEquals("顯示模式|顯示模式一", AppLogin.texts(hub.getView().findViewWithTag("ShowMode")));
            // the show mode page offers the product's four modes; the second chosen is stored and named on the hub
            hub.getView().findViewWithTag("ShowMode").performClick();
            login.idle(0);
            assertTrue(login.page() instanceof ShowModeSwitchFragment);
            TabLayout modes = login.page().getView().findViewById(ViewIds.tabs);
            assertEquals(4, modes.getTabCount());
            assertEquals("顯示模式二", AppLogin.texts(modes.getTabAt(1).getCustomView()));
            assertEquals("顯示模式四", AppLogin.texts(modes.getTabAt(3).getCustomView()));
            assertWindow(login);
            modes.getTabAt(1).select();
            login.idle(0);
            login.activity.getSupportActionBar().getCustomView().findViewById(ViewIds.actionbar_right).performClick();
            login.idle(0);
            assertEquals("顯示模式|顯示模式二", AppLogin.texts(openHub(login).getView().findViewWithTag("ShowMode")));
            hub = login.page();
            hub.getView().findViewWithTag("Screen").performClick();
            login.idle(0);
            String screenHelp = AppLogin.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
            assertTrue(screenHelp, screenHelp.contains("開啟後，使用程式時螢幕保持恆亮，不會自動關閉。"));
            ShadowDialog.getLatestDialog().dismiss();
            View skinRow = hub.getView().findViewWithTag("SkinSetting");
            assertEquals("版面設定", ((TextView) skinRow.findViewById(ViewIds.item)).getText().toString());
            skinRow.performClick();
            login.idle(0);
            Fragment skinPage = login.page();
            assertTrue(skinPage instanceof SkinSettingFragment);
            // The second tab of SKIN_SETTING_ENABLE "2,1,3,0" is skin 1.
            ((TabLayout) skinPage.getView().findViewById(ViewIds.tabs)).getTabAt(1).select();
            login.idle(0);
            EncryptedPreferences prefs = new EncryptedPreferences(login.activity);
            prefs.initDefault();
            assertEquals(1, prefs.getInt(PrefKeys.SKIN_KEY, -1));
            TextView hint = (TextView) openHub(login).getView().findViewWithTag("SkinSetting").findViewById(ViewIds.hint);
            assertEquals("豐富版面", hint.getText().toString());

            openHub(login).getView().findViewWithTag("AutoLogout").performClick();
            login.idle(0);
            assertTrue(login.page() instanceof OfflineSettingFragment);
            assertTrue(AppLogin.texts(login.page().getView()).startsWith("說明\n程式在背景或無操作超過設定時間後，將自動登出。|"));
            Spinner times = login.page().getView().findViewById(ViewIds.spinner1);
            times.setSelection(times.getSelectedItemPosition() == 1 ? 2 : 1);
            login.idle(0);
            String chosen = (String) times.getSelectedItem();
            assertEquals("自動登出時間已設定為" + chosen, ShadowToast.getTextOfLatestToast());
            assertEquals(String.valueOf(times.getSelectedItemPosition()), prefs.getString(PrefKeys.OFFLINE_AUTO_LOGOUT_TIME, ""));
            // kept under the key the idle check reads (MainActivity.checkIdleTimeout); the page, opened again, shows it
            assertEquals(String.valueOf(times.getSelectedItemPosition()), prefs.getString(PrefKeys.IDLE_TIMEOUT_INDEX, ""));
            openHub(login).getView().findViewWithTag("AutoLogout").performClick();
            login.idle(0);
            assertEquals(chosen, ((Spinner) login.page().getView().findViewById(ViewIds.spinner1)).getSelectedItem());

            // the widget refresh page, from the hub's row: its mode and its seconds read on the black page
            View widgetRow = openHub(login).getView().findViewWithTag(PrefKeys.prefFunctionEvent);
            assertEquals("桌面小工具更新設定", ((TextView) widgetRow.findViewById(ViewIds.item)).getText().toString());
            widgetRow.performClick();
            login.idle(0);
            assertTrue(String.valueOf(login.page()), login.page() instanceof WidgetUpdateSettingFragment);
            assertWindow(login);
            // 自動更新: its seconds and the 說明 text within the screen; 3 seconds is refused with the range the page checks
            AppLogin.find(login.page().getView(), Spinner.class).setSelection(1);
            login.idle(0);
            assertWindow(login);
            AppLogin.find(login.page().getView(), android.widget.EditText.class).setText("3");
            login.activity.getSupportActionBar().getCustomView().findViewWithTag("BtnRight").performClick();
            login.idle(0);
            assertTrue(AppLogin.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("週期須為10至120秒"));
            ShadowDialog.getLatestDialog().dismiss();
            // more digits than a number holds are refused the same way; the refused period is still unsaved, so 返回
            // asks first, and 確定 there, refused again, keeps the page
            AppLogin.find(login.page().getView(), android.widget.EditText.class).setText("99999999999");
            login.activity.getSupportActionBar().getCustomView().findViewWithTag("BtnRight").performClick();
            login.idle(0);
            assertTrue(AppLogin.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("週期須為10至120秒"));
            ShadowDialog.getLatestDialog().dismiss();
            login.activity.getSupportActionBar().getCustomView().findViewWithTag("BtnLeft").performClick();
            login.idle(0);
            assertTrue(String.valueOf(login.page()), login.page() instanceof WidgetUpdateSettingFragment);
            android.app.Dialog asked = ShadowDialog.getLatestDialog();
            assertTrue(AppLogin.texts(asked.getWindow().getDecorView()), AppLogin.texts(asked.getWindow().getDecorView()).contains("設定已變更，是否儲存？"));
            withText(asked.getWindow().getDecorView(), "確定").performClick();
            login.idle(0);
            assertTrue(String.valueOf(login.page()), login.page() instanceof WidgetUpdateSettingFragment);
            assertTrue(AppLogin.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("週期須為10至120秒"));
            ShadowDialog.getLatestDialog().dismiss();
            if (asked.isShowing()) asked.dismiss();
            // the fourth mode's hub: its tabs, and the screen switch showing one state (ON or OFF)
            openHub(login).getView().findViewWithTag("ShowMode").performClick();
            login.idle(0);
            ((TabLayout) login.page().getView().findViewById(ViewIds.tabs)).getTabAt(3).select();
            login.idle(0);
            login.activity.getSupportActionBar().getCustomView().findViewById(ViewIds.actionbar_right).performClick();
            login.idle(300);
            assertTrue(String.valueOf(openHub(login)), login.page() instanceof SystemSettingCustomFragment2);
            assertWindow(login);
            String screen = AppLogin.texts(AppLogin.find(login.page().getView(), com.drateto.widget.SwitchButton.class));
            assertTrue(screen, screen.equals("ON") || screen.equals("OFF"));

            // its menu's shortcut bar: a tapped 新增捷徑 cell opens the shortcut editor; 大盤指數 dragged there onto the bar's
            // first shown cell and 完成 show it in the bar, and tapped there it opens its page
            FunctionRouter.dispatchMenuFunction(login.activity, "BUTTOM_B1", "選單", login.activity, null);
            login.idle(300);
            ViewGroup shortcuts = login.activity.findViewById(ViewIds.main_cell_toolbar);
            assertEquals("新增捷徑", AppLogin.drawn(shortcuts.getChildAt(5)).get(0).getKey());
            tap(login, shortcuts.getChildAt(5));
            assertTrue(String.valueOf(login.page()), login.page() instanceof ShortCutEditFragment);
            assertWindow(login);
            View editedBar = login.page().getView().findViewById(ViewIds.main_cell_toolbar);
            touch(login, MotionEvent.ACTION_DOWN, login.page().getView().findViewWithTag("MENU_I1"));
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            for (int action : new int[] {MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
                touch(login, action, ((ViewGroup) editedBar).getChildAt(5));
            }
            login.idle(300);
            login.activity.getSupportActionBar().getCustomView().findViewWithTag("BtnRight").performClick();
            login.idle(300);
            assertEquals("大盤指數", AppLogin.drawn(shortcuts.getChildAt(5)).get(0).getKey());
            tap(login, shortcuts.getChildAt(5));
            assertTrue(String.valueOf(login.page()), login.page() instanceof IndexQuoteFrame2);

            // back in the editor (the next 新增捷徑 cell), 大盤指數 held and flicked out of the bar, its first move already
            // over the function list, leaves the bar: after 完成 its cell is 新增捷徑 again
            tap(login, shortcuts.getChildAt(6));
            assertTrue(String.valueOf(login.page()), login.page() instanceof ShortCutEditFragment);
            ViewGroup bar2 = login.page().getView().findViewById(ViewIds.main_cell_toolbar);
            touch(login, MotionEvent.ACTION_DOWN, bar2.getChildAt(5));
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            for (int action : new int[] {MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
                touch(login, action, login.page().getView().findViewWithTag("MENU_I1"));
            }
            login.idle(300);
            login.activity.getSupportActionBar().getCustomView().findViewWithTag("BtnRight").performClick();
            login.idle(300);
            assertEquals("新增捷徑", AppLogin.drawn(shortcuts.getChildAt(5)).get(0).getKey());
        }
    }

    /** A touch on the window at the middle of view. */
    private static View withText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private static void touch(AppLogin login, int action, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        login.activity.getWindow().getDecorView().dispatchTouchEvent(
                MotionEvent.obtain(now, now, action, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0));
    }

    /** A tap (down, then up) on view, and the page it opens. */
    private static void tap(AppLogin login, View view) throws Exception {
        touch(login, MotionEvent.ACTION_DOWN, view);
        touch(login, MotionEvent.ACTION_UP, view);
        login.idle(300);
    }

    /** The page check over the whole window, laid out once the page's delayed messages have run. */
    private static void assertWindow(AppLogin login) throws Exception {
        login.idle(300);
        login.activity.getWindow().getDecorView().requestLayout();
        login.idle(300);
        AppLogin.assertPage(login.activity.getWindow().getDecorView());
    }

    private static Fragment openHub(AppLogin login) throws Exception {
        FunctionRouter.dispatchMenuFunction(login.activity, "MENU_I12", "系統設定", login.activity, null);
        login.idle(0);
        return login.page();
    }
}
