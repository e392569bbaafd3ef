package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import app.navigation.FunctionRouter;
import com.daltafen.MyDrateto;
import com.drateto.variable.utility.AppConfigHelper;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** Job 49: the partner areas (MENU_I39) list the server's partners and open a partner's page in the app. */
@RunWith(RobolectricTestRunner.class)
public class CooperationAreaFragmentTest {

    @Test
    public void partnerRowOpensItsPageInTheApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (OutputStream out = app.openFileOutput("INFO.txt", 0)) {
            out.write(("COOP_CODE;$URL_FUND,BONDS\r\nCOOP_NAME;Fund partner,Bond partner\r\n"
                    + "COOP_FUND;https://partner.example/fund\r\n").getBytes(StandardCharsets.UTF_8));
        }
        AppConfigHelper.clearCaches();
        MyDrateto activity = Robolectric.buildActivity(MyDrateto.class).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        FunctionRouter.dispatchMenuFunction(activity, "MENU_I39", "Partners", activity, null);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(page instanceof CooperationAreaFragment);
        ListView list = (ListView) page.getView();
        assertEquals(2, list.getAdapter().getCount());

        list.performItemClick(null, 0, 0);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Fragment detail = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(detail instanceof CooperationAreaDetail);
        assertEquals("https://partner.example/fund", Shadows.shadowOf((WebView) detail.getView()).getLastLoadedUrl());
    }
}
