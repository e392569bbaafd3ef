package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import app.navigation.FunctionRouter;
import com.daltafen.AppLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The partner areas (MENU_I39) list the partners of the product's settings overlay, which
 * the login downloads bring (CUSTOMIZE_INFO.txt of the product's folder), each row with its icon
 * (COOP_ICON_<key>.png of the product's folder) and its arrow, and open a partner's page in the app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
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
            // each row draws its icon and its arrow beside its name
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                assertTrue(AppLogin.texts(row), inked(row.findViewById(ViewIds.image)) > 0 && inked(row.findViewById(ViewIds.next)) > 0);
            }
            AppLogin.assertPage(login.activity.getWindow().getDecorView());

            list.performItemClick(null, 0, 0);
            login.idle(0);
            Fragment detail = login.page();
            assertTrue(String.valueOf(detail), detail instanceof CooperationAreaDetail);
            assertEquals("http://127.0.0.1/partner/FUND", Shadows.shadowOf((WebView) detail.getView()).getLastLoadedUrl());
            // a link of the partner's page whose address holds a dollar sign (no app command) opens as a link
            WebView web = (WebView) detail.getView();
            assertFalse(Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1/partner/FUND?fee=$0"));
            assertTrue(String.valueOf(login.page()), login.page() == detail);
        }
    }

    /** The pixels the view draws (opaque at least half). */
    private static int inked(View view) {
        Bitmap drawn = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(drawn));
        int inked = 0;
        for (int x = 0; x < drawn.getWidth(); x++) for (int y = 0; y < drawn.getHeight(); y++) if (Color.alpha(drawn.getPixel(x, y)) >= 128) inked++;
        return inked;
    }
}
