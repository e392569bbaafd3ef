package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;
import android.widget.TextView;

import app.navigation.FunctionRouter;
import com.daltafen.AppLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The about menu (MENU_I13) lists its entries, shows the installed version and the patent notices; after the
 * skin is set to 0 its bar's 返回 and title show on the phone's screen; the version page and the patents show there too.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class SystemInfoFragmentTest {

    @Test
    public void aboutMenuShowsTheVersionAndThePatents() throws Exception {
        // the phone's Wi-Fi on
        android.provider.Settings.Global.putInt(org.robolectric.RuntimeEnvironment.getApplication().getContentResolver(), android.provider.Settings.Global.WIFI_ON, 1);
        try (AppLogin login = AppLogin.start()) {
            // 系統設定's 版面設定: the fourth tab of SKIN_SETTING_ENABLE "2,1,3,0" is skin 0
            FunctionRouter.dispatchMenuFunction(login.activity, "MENU_I12", "系統設定", login.activity, null);
            login.idle(0);
            login.page().getView().findViewWithTag("SkinSetting").performClick();
            login.idle(0);
            ((com.google.android.material.tabs.TabLayout) login.page().getView().findViewById(ViewIds.tabs)).getTabAt(3).select();
            login.idle(0);
            FunctionRouter.dispatchMenuFunction(login.activity, "MENU_I13", "關於", login.activity, null);
            login.idle(0);
            login.activity.getWindow().getDecorView().requestLayout();
            login.idle(300);
            android.view.View bar = login.activity.getSupportActionBar().getCustomView();
            AppLogin.assertShows(bar.findViewById(ViewIds.actionbar_left), bar.findViewById(ViewIds.actionbar_title));
            AppLogin.assertPage(login.activity.getWindow().getDecorView());
            assertTrue(login.page() instanceof SystemInfoFragment);
            GridView menu = login.page().getView().findViewById(ViewIds.content);
            assertEquals(4, menu.getAdapter().getCount());
            assertEquals("版本資訊", menu.getAdapter().getItem(0));
            assertTrue(menu.getHeight() > 0);
            assertEquals("關於", String.valueOf(((com.drateto.widget.DratetoTextView) login.activity.getSupportActionBar().getCustomView().findViewById(ViewIds.actionbar_title)).getText()));

            menu.performItemClick(null, 0, 0);
            login.idle(0);
            assertTrue(login.page() instanceof SystemVersionFragment);
            assertEquals("版本代碼：1", ((TextView) login.page().getView().findViewById(R.id.system_info_item3)).getText().toString());
            assertEquals("版本名稱：1.0", ((TextView) login.page().getView().findViewById(R.id.system_info_item4)).getText().toString());
            assertEquals("關於", String.valueOf(((com.drateto.widget.DratetoTextView) login.activity.getSupportActionBar().getCustomView().findViewById(ViewIds.actionbar_title)).getText()));
            assertEquals("版本資訊", ((TextView) login.page().getView().findViewById(R.id.subTitle)).getText().toString());
            // under 作業系統版本, the notes of the Android versions the program supports
            assertEquals("　　本程式支援 Android 5.0（API 21）以上版本。|　　本程式的目標版本為 Android 14（API 34）。|　　低於 Android 5.0 的裝置無法安裝本程式。",
                    ((TextView) login.page().getView().findViewById(R.id.system_info_item7)).getText() + "|"
                    + ((TextView) login.page().getView().findViewById(R.id.system_info_item8)).getText() + "|"
                    + ((TextView) login.page().getView().findViewById(R.id.system_info_item9)).getText());
            String status = ((TextView) login.page().getView().findViewById(R.id.system_info_item19)).getText().toString();
            assertTrue(status, status.startsWith("電信網路國別：") && status.contains("\n藍牙：") && status.contains("\n程式版本："));
            // the phone's state as read: its kind, its model, its radios' settings in words
            assertTrue(status, !status.contains("null") && status.contains("\n行動通訊類型：GSM\n") && status.contains("手機型號：" + android.os.Build.MODEL + "\n藍牙：關閉\nWIFI：開啟\n飛行模式：關閉\n數據漫遊：關閉\n"));
            // its text scrolls above the bottom bar: its last line is reached
            assertWindow(login);
            android.widget.ScrollView scroll = AppLogin.find(login.page().getView(), android.widget.ScrollView.class);
            scroll.scrollTo(0, scroll.getChildAt(0).getHeight() - scroll.getHeight());
            assertWindow(login);
            int[] last = new int[2], pane = new int[2], page = new int[2];
            TextView lastText = login.page().getView().findViewById(R.id.system_info_item19);
            lastText.getLocationOnScreen(last);
            scroll.getLocationOnScreen(pane);
            login.page().getView().getLocationOnScreen(page);
            assertTrue(last[1] + lastText.getHeight() + " in " + pane[1] + ".." + (pane[1] + scroll.getHeight()) + ", page to " + (page[1] + login.page().getView().getHeight()),
                    last[1] + lastText.getHeight() <= pane[1] + scroll.getHeight() && pane[1] + scroll.getHeight() <= page[1] + login.page().getView().getHeight());

            login.activity.onBackPressed();
            login.idle(0);
            ((GridView) login.page().getView().findViewById(ViewIds.content)).performItemClick(null, 1, 1);
            login.idle(0);
            assertTrue(login.page() instanceof PatentFrameFragment);
            assertEquals("專利資訊", String.valueOf(((com.drateto.widget.DratetoTextView) login.activity.getSupportActionBar().getCustomView().findViewById(ViewIds.actionbar_title)).getText()));
            assertEquals("本程式所用技術受專利保護|專利相關資訊請洽客服專線",
                    AppLogin.texts(login.page().getView().findViewById(ViewIds.patentView)));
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
}
