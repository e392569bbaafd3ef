package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Looper;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.daltafen.AppLogin;
import com.daltafen.MyDrateto;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** A product search sent to the quote server (stand-in on this machine) and its matches listed by name; a second search from the page by a name, a blank one refused, and one longer than its rule
 * shows the error line's words. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class StockSearchFragmentTest {

    @Test
    public void theSearchPageListsTheMatchesTheServerReturns() throws Exception {
        try (AppLogin app = AppLogin.start()) {
            MyDrateto activity = app.activity;
            // the event the futures page's search button sends (FutureTabFrame)
            Bundle event = new Bundle();
            event.putString("FunctionType", "EventManager");
            event.putString("FunctionEvent", "FutureSearchFrame");
            Bundle config = new Bundle();
            config.putString("in", "TXF");
            event.putBundle("Config", config);
            activity.loadState(event);

            Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            for (int i = 0; i < 1200 && !(page instanceof StockSearchFragment && ((GridView) page.getView().findViewById(R.id.content)).getCount() > 0); i++) {
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(100);
                page = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            }
            assertTrue(String.valueOf(page), page instanceof StockSearchFragment);
            GridView results = page.getView().findViewById(R.id.content);
            assertEquals("搜尋", ((android.widget.TextView) page.getView().findViewById(R.id.search_btn)).getText().toString());
            assertEquals("請輸入商品代碼或名稱", ((android.widget.EditText) page.getView().findViewById(R.id.search_edittext)).getHint().toString());
            assertEquals(1, results.getCount());
            assertEquals("台指期", results.getAdapter().getItem(0));
            assertTrue("rows drawn", results.getHeight() > 0 && results.getChildCount() == 1);
            app.activity.getWindow().getDecorView().requestLayout();
            app.idle(300);
            AppLogin.assertPage(app.activity.getSupportActionBar().getCustomView());
            AppLogin.assertPage(page.getView());

            // a second search from the page's own field (its length and pattern rule: KEY_IN_RULE3, INPUT_RULE3), by a name
            ((android.widget.EditText) page.getView().findViewById(R.id.search_edittext)).setText("小台指");
            page.getView().findViewById(R.id.search_btn).performClick();
            // until the grid shows this search's results in place of the first one's
            AppLogin.idleUntil(() -> results.getCount() > 0 && !"台指期".equals(results.getAdapter().getItem(0)), 120000);
            assertEquals(1, results.getCount());
            assertEquals("小台指", results.getAdapter().getItem(0));

            ((android.widget.EditText) page.getView().findViewById(R.id.search_edittext)).setText("  ");
            page.getView().findViewById(R.id.search_btn).performClick();
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            assertEquals("請輸入商品代碼或名稱", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

            // a keyword longer than the rule's 20 characters: the text turns red and the error line says why
            ((android.widget.EditText) page.getView().findViewById(R.id.search_edittext)).setText("MXF123456789012345678");
            page.getView().findViewById(R.id.search_btn).performClick();
            app.idle(0);
            android.widget.TextView error = page.getView().findViewById(R.id.error_text);
            assertTrue("the error line is not shown", error.isShown());
            assertEquals("輸入長度不符", error.getText().toString());
            app.activity.getWindow().getDecorView().requestLayout();
            app.idle(300);
            AppLogin.assertPage(page.getView());
        }
    }
}
