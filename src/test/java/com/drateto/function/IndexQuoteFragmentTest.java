package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import app.navigation.FunctionRouter;
import com.daltafen.MyDrateto;
import com.drateto.variable.utility.AppConfigHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** Job 25: the index quote menu (MENU_I1) shows one row per index market of the settings. */
@RunWith(RobolectricTestRunner.class)
public class IndexQuoteFragmentTest {

    @Test
    public void menuOpensTheIndexMarketsPage() {
        MyDrateto activity = Robolectric.buildActivity(MyDrateto.class).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        FunctionRouter.dispatchMenuFunction(activity, "MENU_I1", "指數", activity, null);
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(String.valueOf(page), page instanceof IndexQuoteFragment);
        GridView markets = page.getView().findViewById(R.id.content);
        String[] names = AppConfigHelper.getConfig(activity).getProperty("09_Name").split(",");
        assertEquals(names.length, markets.getCount());
        assertEquals(names[0], markets.getAdapter().getItem(0));
    }
}
