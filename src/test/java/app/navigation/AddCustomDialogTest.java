package app.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.customlist.CustomGroupManager;
import com.daltafen.AppLogin;
import com.daltafen.MyDrateto;
import com.drateto.function.AddCustomListFragment;
import com.drateto.function.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * After the logins a new user's groups are the app's own empty ones; the bottom bar's add
 * button asks for a product (an empty field is refused), looks it up by name on the quote server
 * (stand-in), and adds it to the group picked, which the server keeps (SETGSTKS); the same stock
 * again is refused; the watch-list's edit page opens on the empty group, its title within the bar,
 * and lists the group's stock; its add button's pop-up search lists the stock the stand-in finds
 * for a name, and the stock picked there joins the group; its 類股 tab names each market and its
 * 美股 tab searches the US markets.
 */
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AddCustomDialogTest {

    @Test
    public void aLookedUpStockIsAddedToTheGroupPicked() throws Exception {
        try (AppLogin app = AppLogin.start()) {
            app.tradeLogin("a123456789", "abc123");
            MyDrateto activity = app.activity;
            // a new user's group is empty: its edit page opens with no rows
            Class<?> start = app.page().getClass();
            FunctionRouter.dispatchMenuFunction(activity, "MENU_I3", "自選", activity, null);
            app.idle(2000);
            activity.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_edit).performClick();
            app.idle(500);
            assertEquals(0, ((ListView) app.page().getView().findViewWithTag("ListviewDrag")).getAdapter().getCount());
            activity.getWindow().getDecorView().requestLayout();
            app.idle(300);
            View bar = activity.getSupportActionBar().getCustomView();
            android.widget.TextView title = bar.findViewWithTag("Text");
            assertEquals("自選群組一 : 編輯", title.getText().toString());
            assertTrue(title.getTop() + "-" + title.getBottom() + " in " + bar.getHeight(), title.getTop() >= 0 && title.getBottom() <= bar.getHeight());
            AppLogin.assertShows(bar.findViewWithTag("BtnLeft"), title);
            // the bar (one title), the switches, the list page shown and the buttons under it: each text within the
            // screen, with room, on its ground; 返回 then shows the list's title on its bar
            AppLogin.assertPage(app.page().getView());
            AppLogin.assertPage(bar);
            bar.findViewWithTag("BtnLeft").performClick();
            app.idle(500);
            AppLogin.assertPage(activity.getSupportActionBar().getCustomView());
            while (app.page().getClass() != start && activity.getSupportFragmentManager().popBackStackImmediate()) {
                app.idle(0);
            }
            FunctionRouter.dispatchMenuFunction(activity, "BUTTOM_B4", "加入自選", activity, null);
            app.idle(0);
            Dialog dialog = ShadowDialog.getLatestDialog();
            // with nothing typed the dialog shows its 確定 and 取消 (page-checked); an entry longer than the input
            // rule's 20 is refused with the layout's message, and adds nothing
            AppLogin.assertPage(dialog.getWindow().getDecorView());
            AppLogin.assertShows(dialog.findViewById(R.id.dialog_button_confirm), dialog.findViewById(R.id.dialog_button_cancel));
            ((EditText) dialog.findViewById(R.id.add_custom_dialog_content_edit_text)).setText("123456789012345678901");
            dialog.findViewById(R.id.dialog_button_confirm).performClick();
            app.idle(0);
            AppLogin.assertPage(dialog.getWindow().getDecorView());
            AppLogin.assertShows(dialog.findViewById(R.id.error_text));
            assertEquals("輸入長度不符", ((android.widget.TextView) dialog.findViewById(R.id.error_text)).getText().toString());
            assertTrue(dialog.isShowing() && CustomGroupManager.getGroupValue("1").isEmpty());
            ((EditText) dialog.findViewById(R.id.add_custom_dialog_content_edit_text)).setText("");
            dialog.findViewById(R.id.dialog_button_confirm).performClick();
            app.idle(0);
            assertEquals("請輸入要加入自選的商品代碼或名稱", ShadowToast.getTextOfLatestToast());
            ((EditText) dialog.findViewById(R.id.add_custom_dialog_content_edit_text)).setText("台積電");
            dialog.findViewById(R.id.dialog_button_confirm).performClick();
            AppLogin.idleUntil(() -> app.page() instanceof AddCustomListFragment, 120000);
            Fragment page = app.page();
            assertTrue(String.valueOf(page), page instanceof AddCustomListFragment);
            ListView rows = (ListView) page.getView();
            assertEquals(1, rows.getCount());
            assertEquals("台積電  2330", rows.getAdapter().getItem(0));

            // the row's pop-up lists the custom groups (CUSTOMER_Code); the first one is picked
            rows.performItemClick(rows.getChildAt(0), 0, 0);
            app.idle(0);
            ListView groups = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listview);
            ListAdapter choices = groups.getAdapter();
            assertEquals(5, choices.getCount());
            choices.getView(0, null, groups).performClick();
            AppLogin.idleUntil(() -> "2330".equals(CustomGroupManager.getGroupValue("1")), 120000);
            assertEquals("2330", CustomGroupManager.getGroupValue("1"));
            assertEquals("已將台積電加入自選群組一", ShadowToast.getTextOfLatestToast());
            // the same stock again: refused before anything is sent
            choices.getView(0, null, groups).performClick();
            assertEquals("此商品已在群組中", ShadowToast.getTextOfLatestToast());

            // the watch-list's edit page lists the group's stock; the list with its row, the bar's mode and edit
            // buttons, and the edit page's row (its 語音 switch) each pass the page check
            FunctionRouter.dispatchMenuFunction(activity, "MENU_I3", "自選", activity, null);
            AppLogin.idleUntil(() -> app.page() instanceof com.drateto.function.FinanceListManagerV2
                    && String.valueOf(AppLogin.drawn(app.page().getView())).contains("2330="), 120000);
            AppLogin.assertPage(activity.getWindow().getDecorView());
            activity.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_edit).performClick();
            app.idle(500);
            ListView edit = (ListView) app.page().getView().findViewWithTag("ListviewDrag");
            assertEquals(1, edit.getAdapter().getCount());
            AppLogin.assertPage(activity.getWindow().getDecorView());
            // the row's 排序 handle draws its word inside its image (which the page check does not read): its
            // letters, as drawn, are at least 8 sp high
            View move = edit.getChildAt(0).findViewWithTag("ImageMove");
            float least = android.util.TypedValue.applyDimension(android.util.TypedValue.COMPLEX_UNIT_SP, 8, move.getResources().getDisplayMetrics());
            assertTrue(wordHeight(move) + " px < " + least, wordHeight(move) >= least);

            // the edit page's add button opens the pop-up search: the stock the stand-in finds for
            // the keyword is listed, and picking it and then the group adds it there
            app.page().getView().findViewById(R.id.androidcht_ui_finance_edit_confirm_button).performClick();
            app.idle(500);
            // the page the pager shows: the first market's (Taiwan stocks)
            ViewPager pager = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.viewpager);
            View search = null;
            for (int i = 0; i < pager.getChildCount(); i++) {
                search = pager.getChildAt(i).getLeft() == pager.getScrollX() ? pager.getChildAt(i) : search;
            }
            AppLogin.assertPage(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
            ((EditText) search.findViewById(R.id.edittext_search)).setText("鴻海");
            app.idle(0);
            search.findViewById(R.id.button_search_confirm).performClick();
            ListView found = search.findViewById(R.id.search_listview);
            ListView listed1 = found;
            AppLogin.idleUntil(() -> listed1.getCount() > listed1.getFooterViewsCount(), 120000);
            assertEquals(1, found.getCount() - found.getFooterViewsCount());
            // the market tabs' counts and the row's 相關搜尋 each show
            AppLogin.assertPage(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
            View row = found.getAdapter().getView(0, null, found);
            assertEquals("2317|鴻海|相關搜尋", AppLogin.texts(row));
            row.performClick();
            app.idle(0);
            groups = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listview);
            groups.getAdapter().getView(0, null, groups).performClick();
            AppLogin.idleUntil(() -> "2330,2317".equals(CustomGroupManager.getGroupValue("1")), 120000);
            assertEquals("2330,2317", CustomGroupManager.getGroupValue("1"));
            assertEquals(2, edit.getAdapter().getCount());

            // the pop-up's 自選 tab lists the first group's stocks, quoted; its 類股 tab its sectors
            app.page().getView().findViewById(R.id.androidcht_ui_finance_edit_confirm_button).performClick();
            app.idle(500);
            View popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            popup.findViewById(R.id.tab_custom).performClick();
            app.idle(500);
            // the page the custom tab's pager shows: the first group's
            pager = popup.findViewById(R.id.custom_contentv3).findViewById(R.id.viewpager);
            for (int i = 0; i < pager.getChildCount(); i++) {
                search = pager.getChildAt(i).getLeft() == pager.getScrollX() ? pager.getChildAt(i) : search;
            }
            ListView custom = search.findViewById(R.id.custom_listview);
            AppLogin.idleUntil(() -> custom.getCount() >= 2, 120000);
            assertEquals("2330|台積電|相關搜尋|2317|鴻海|相關搜尋", AppLogin.texts(custom));
            popup.findViewById(R.id.tab_type).performClick();
            app.idle(500);
            // the first market's (上市類股, TW_Code) page: its sectors as the settings name them (TSE_Name)
            pager = popup.findViewById(R.id.type_contentv3).findViewById(R.id.viewpager);
            for (int i = 0; i < pager.getChildCount(); i++) {
                search = pager.getChildAt(i).getLeft() == pager.getScrollX() ? pager.getChildAt(i) : search;
            }
            ListView types = search.findViewById(R.id.type_listview);
            assertEquals(9, types.getCount());
            assertTrue(AppLogin.texts(types), AppLogin.texts(types).startsWith("上市指數|水泥工業|"));
            String markets = AppLogin.texts(popup.findViewById(R.id.type_contentv3));
            assertTrue(markets, markets.contains("上市類股|上櫃類股|陸股|港股|美股"));

            // the 美股 tab (the search's third market) finds the US listing of a code
            popup.findViewById(R.id.tab_search).performClick();
            app.idle(500);
            pager = popup.findViewById(R.id.search_contentv3).findViewById(R.id.viewpager);
            pager.setCurrentItem(2, false);
            app.idle(500);
            for (int i = 0; i < pager.getChildCount(); i++) {
                search = pager.getChildAt(i).getLeft() == pager.getScrollX() ? pager.getChildAt(i) : search;
            }
            ((EditText) search.findViewById(R.id.edittext_search)).setText("1101");
            app.idle(0);
            search.findViewById(R.id.button_search_confirm).performClick();
            found = search.findViewById(R.id.search_listview);
            ListView listed2 = found;
            AppLogin.idleUntil(() -> listed2.getCount() > listed2.getFooterViewsCount(), 120000);
            assertEquals(1, found.getCount() - found.getFooterViewsCount());
            assertTrue(AppLogin.texts(found), AppLogin.texts(found.getAdapter().getView(0, null, found)).startsWith("1101.US|"));
        }
    }

    /** The height of the marks a view draws off its ground (the colour of its top-left pixel): its word's letters. */
    private static int wordHeight(View view) {
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(view.getWidth(), view.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        view.draw(new android.graphics.Canvas(bitmap));
        int ground = bitmap.getPixel(1, 1), top = -1, bottom = -2;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int pixel = bitmap.getPixel(x, y);
                if (Math.abs(android.graphics.Color.red(pixel) - android.graphics.Color.red(ground)) + Math.abs(android.graphics.Color.green(pixel) - android.graphics.Color.green(ground))
                        + Math.abs(android.graphics.Color.blue(pixel) - android.graphics.Color.blue(ground)) > 150) {
                    top = top < 0 ? y : top;
                    bottom = y;
                }
            }
        }
        return bottom - top + 1;
    }
}
