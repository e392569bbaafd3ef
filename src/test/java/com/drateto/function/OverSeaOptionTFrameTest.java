package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.navigation.FunctionRouter;
import com.daltafen.AppLogin;
import com.drateto.widget.FinanceListExpanableListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The overseas option T table (MENU_I201 → 選擇權 → an exchange → a product), turned sideways, names its month on a month button that reads whole. */
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xxhdpi")
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class OverSeaOptionTFrameTest {

    @Test
    public void sidewaysTableNamesItsMonth() throws Exception {
        try (AppLogin app = AppLogin.start()) {
            app.tradeLogin("a123456789", "abc123");
            FunctionRouter.dispatchMenuFunction(app.activity, "MENU_I201", "海外期貨", app.activity, null);
            app.idle(300);
            Fragment page = app.page();
            ((ViewPager) page.getView().findViewById(R.id.viewpager)).setCurrentItem(1, false);
            ListView exchanges = (ListView) ((List<?>) ReflectionHelpers.getField(page, "pageViews")).get(1);
            AppLogin.idleUntil(() -> exchanges.getAdapter().getCount() > 0, 120000);
            exchanges.performItemClick(exchanges.getChildAt(0), 0, 0);
            app.idle(300);
            ListView products = app.page().getView().findViewById(R.id.listview);
            String product = String.valueOf(products.getAdapter().getItem(0));
            products.performItemClick(products.getChildAt(0), 0, 0);
            AppLogin.idleUntil(() -> app.page() instanceof OptionTFrameFragment2 && app.page().getView() != null, 120000);
            Fragment tQuote = app.page();
            FinanceListExpanableListView table = tQuote.getView().findViewById(R.id.option_t_frame_expanablelistview);
            AppLogin.idleUntil(() -> table.getExpandableListAdapter() != null && table.getExpandableListAdapter().getGroupCount() > 0, 120000);

            // 轉 turns the table sideways; the screen turns as asked
            tQuote.getView().findViewById(R.id.option_t_frame_vertical_rotate_btn).performClick();
            app.idle(1000);
            assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, app.activity.getRequestedOrientation());
            RealTimeDiagramRotateTest.turn(app, "+land");
            OverSeaMenuTest.assertPage(app);

            // the month button names the product and the month the table is of: the first the month list offers
            TextView month = tQuote.getView().findViewById(R.id.option_t_frame_change_month_btn);
            String named = month.getText().toString();
            RealTimeDiagramRotateTest.tapInWindow(app, month);
            app.idle(300);
            Dialog dialog = ShadowDialog.getLatestDialog();
            ListView months = AppLogin.find(dialog.getWindow().getDecorView(), ListView.class);
            String first = String.valueOf(months.getAdapter().getItem(0));
            assertTrue(first, first.matches("\\d{6}月"));
            assertEquals(product + first, named);
            dialog.dismiss();
            app.idle(300);
        }
    }
}
