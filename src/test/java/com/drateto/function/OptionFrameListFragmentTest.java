package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.navigation.FunctionRouter;
import com.daltafen.MyDrateto;

import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** Job 30: the options menu (MENU_I5) lists the option classes of the catalog and a row opens its T quote. */
@RunWith(RobolectricTestRunner.class)
public class OptionFrameListFragmentTest {

    @Test
    public void optionListShowsTheCatalogTabsAndOpensTheTQuote() throws Exception {
        MyDrateto activity = Robolectric.buildActivity(MyDrateto.class).setup().get();
        // The option catalog as the login's file download leaves it: "tab=codes" rows.
        try (OutputStream out = activity.openFileOutput("common_OPTCAT.txt", Context.MODE_PRIVATE)) {
            out.write("Index=TXO,XXO,TEO\r\n".getBytes("UTF-8"));
        }
        FunctionRouter.dispatchMenuFunction(activity, "MENU_I5", "Options", activity, null);
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(page instanceof OptionFrameListFragment);
        ViewPager pager = page.getView().findViewById(R.id.viewpager);
        assertEquals("Index", pager.getAdapter().getPageTitle(0));
        ListView rows = (ListView) pager.getChildAt(0);
        // XXO has no name in the option classes (04_Code/04_Name), so it is left out.
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals("電子選擇權", rows.getAdapter().getItem(1));

        rows.performItemClick(null, 1, 1);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof OptionTFrame);
    }
}
