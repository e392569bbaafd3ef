package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import app.navigation.FunctionRouter;
import com.daltafen.MyDrateto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** Job 40: the warrant menu (MENU_I18) lists its functions and a row opens the warrant filter. */
@RunWith(RobolectricTestRunner.class)
public class StockOptionV2Test {

    @Test
    public void warrantMenuListsItsFunctionsAndOpensTheFilter() {
        MyDrateto activity = Robolectric.buildActivity(MyDrateto.class).setup().get();
        FunctionRouter.dispatchMenuFunction(activity, "MENU_I18", "Warrants", activity, null);
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(page instanceof StockOptionV2);
        ViewGroup root = (ViewGroup) page.getView();
        ListView menu = (ListView) root.getChildAt(root.getChildCount() - 1);
        assertEquals(4, menu.getAdapter().getCount());
        assertEquals("Warrant filter", menu.getAdapter().getItem(1));

        menu.performItemClick(null, 1, 1);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame)
                instanceof WarrantFilterFragment);
    }
}
