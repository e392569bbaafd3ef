package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.webkit.WebView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import app.navigation.FunctionRouter;
import com.daltafen.AppLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * Job 49: the partner areas (MENU_I39) list the partners of the product's settings overlay, which
 * the login downloads bring (CUSTOMIZE_INFO.txt of the product's folder), and open a partner's page
 * in the app.
 */
@RunWith(RobolectricTestRunner.class)
public class CooperationAreaFragmentTest {

    @Test
    public void partnerRowOpensItsPageInTheApp() throws Exception {
        try (AppLogin login = AppLogin.start()) {
            FunctionRouter.dispatchMenuFunction(login.activity, "MENU_I39", "Partners", login.activity, null);
            login.idle(0);
            Fragment page = login.page();
            assertTrue(String.valueOf(page), page instanceof CooperationAreaFragment);
            ListView list = (ListView) page.getView();
            assertEquals("基金專區|債券專區", AppLogin.texts(list));

            list.performItemClick(null, 0, 0);
            login.idle(0);
            Fragment detail = login.page();
            assertTrue(String.valueOf(detail), detail instanceof CooperationAreaDetail);
            assertEquals("http://127.0.0.1/partner/FUND", Shadows.shadowOf((WebView) detail.getView()).getLastLoadedUrl());
        }
    }
}
