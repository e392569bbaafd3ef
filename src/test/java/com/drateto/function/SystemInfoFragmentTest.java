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

/** Job 54: the about menu (MENU_I13) lists its entries, shows the installed version and the patent notices. */
@RunWith(RobolectricTestRunner.class)
public class SystemInfoFragmentTest {

    @Test
    public void aboutMenuShowsTheVersionAndThePatents() throws Exception {
        try (AppLogin login = AppLogin.start()) {
            FunctionRouter.dispatchMenuFunction(login.activity, "MENU_I13", "關於", login.activity, null);
            login.idle(0);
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
            String status = ((TextView) login.page().getView().findViewById(R.id.system_info_item19)).getText().toString();
            assertTrue(status, status.startsWith("電信網路國別：") && status.contains("\n藍牙：") && status.contains("\n程式版本："));

            login.activity.onBackPressed();
            login.idle(0);
            ((GridView) login.page().getView().findViewById(ViewIds.content)).performItemClick(null, 1, 1);
            login.idle(0);
            assertTrue(login.page() instanceof PatentFrameFragment);
            assertEquals("本程式所用技術受專利保護|專利相關資訊請洽客服專線",
                    AppLogin.texts(login.page().getView().findViewById(ViewIds.patentView)));
        }
    }
}
