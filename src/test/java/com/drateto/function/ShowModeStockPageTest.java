package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.alert.ClassicalQuotedMainFragment;
import app.customlist.CustomGroupManager;
import app.navigation.FunctionRouter;
import com.daltafen.AppLogin;
import com.daltafen.MyDrateto;
import com.drateto.variable.object.NCData;
import com.drateto.widget.DratetoTextView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * A show mode picked on the show mode page (系統設定, 顯示模式, a tab, 確定) shows the watch-list's stock, its row
 * tapped, on that mode's stock page with the stand-in's quote.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ShowModeStockPageTest {

    @Test
    public void eachShowModeShowsTheStockPageWithItsQuote() throws Exception {
        try (AppLogin app = AppLogin.start()) {
            app.tradeLogin("a123456789", "abc123");
            MyDrateto activity = app.activity;
            // 2330 added to the first group with the bottom bar's add
            FunctionRouter.dispatchMenuFunction(activity, "BUTTOM_B4", "加入自選", activity, null);
            app.idle(0);
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.add_custom_dialog_content_edit_text)).setText("2330");
            dialog.findViewById(R.id.dialog_button_confirm).performClick();
            for (int i = 0; i < 1200 && !(app.page() instanceof AddCustomListFragment); i++) {
                app.idle(100);
            }
            ListView found = (ListView) app.page().getView();
            found.performItemClick(found.getChildAt(0), 0, 0);
            app.idle(0);
            ListView groups = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listview);
            groups.getAdapter().getView(0, null, groups).performClick();
            for (int i = 0; i < 1200 && !"2330".equals(CustomGroupManager.getGroupValue("1")); i++) {
                app.idle(100);
            }
            String deal = field(app.server.answers().quoteRecord("2330", ""), 'c');

            // 顯示模式二: the name line, the board-lot deal and the day's chart
            pickShowMode(app, 1);
            Fragment page = openStockPage(app);
            assertTrue(String.valueOf(page), page instanceof StockDetailFrameOld);
            assertEquals("台積電(2330)", ((TextView) page.getView().findViewWithTag("TextStockID")).getText().toString());
            assertEquals("整股成交價", ((TextView) page.getView().findViewById(R.id.board_deal_title)).getText().toString());
            DratetoTextView boardDeal = page.getView().findViewById(R.id.board_deal_content);
            assertEquals(deal, boardDeal.getStkItem().deal);
            assertTrue(boardDeal.getHeight() > 0 && boardDeal.getWidth() > 0);
            RealTimeDiagramFragment chart = find(page, RealTimeDiagramFragment.class);
            NCData bars = null;
            for (int i = 0; i < 1200 && bars == null; i++) {
                app.idle(100);
                bars = ReflectionHelpers.getField(chart, "ncData");
            }
            assertEquals("2330", bars.symbol);

            // 顯示模式三: the code line, the quote's last deal, the upper pages' tabs and the labelled bottom bar
            pickShowMode(app, 2);
            page = openStockPage(app);
            assertTrue(String.valueOf(page), page instanceof StockDetailFrameDouble);
            assertEquals("2330", ((TextView) page.getView().findViewById(R.id.comprehensive_view_text_stock_id)).getText().toString());
            DratetoTextView quotePrice = page.getView().findViewById(R.id.quotePrice);
            assertEquals(deal, quotePrice.getStkItem().deal);
            assertTrue(quotePrice.getHeight() > 0 && quotePrice.getWidth() > 0);
            TabLayout upTabs = page.getView().findViewById(R.id.slidingUpTabLayout);
            assertEquals("走勢|技術", AppLogin.texts(upTabs));
            ViewGroup bottomBar = page.getView().findViewById(R.id.stock_detail_frame_bottom);
            assertEquals("自選", ((DratetoTextView) ((ViewGroup) bottomBar.getChildAt(1)).getChildAt(1)).getText());
            assertTrue(bottomBar.getChildAt(1).getWidth() > 0);

            // 顯示模式四: its watch-list names the group on its tab; the stock page's quote grid shows the quote
            pickShowMode(app, 3);
            FunctionRouter.dispatchMenuFunction(activity, "MENU_I3", "自選", activity, null);
            // the row's name comes with the list's quotes
            AppLogin.idleUntil(() -> {
                View shownList = app.page() instanceof FinanceListFragment && app.page().getView() != null ? app.page().getView().findViewById(R.id.expanablelistview) : null;
                View shownName = shownList == null ? null : shownList.findViewById(ViewIds.text_name);
                if (shownName == null) return false;
                java.util.List<java.util.Map.Entry<String, Integer>> names = AppLogin.drawn(shownName);
                return !names.isEmpty() && "台積電".equals(names.get(0).getKey());
            }, 120000);
            assertTrue(String.valueOf(app.page()), app.page() instanceof FinanceListFragment);
            String groupTab = ((TextView) app.page().getView().findViewWithTag("Custom0")).getText().toString();
            assertEquals("自選群組一(1/30)", groupTab);
            // a row's name column draws the stock's name
            View rowName = app.page().getView().findViewById(R.id.expanablelistview).findViewById(ViewIds.text_name);
            assertEquals("台積電", AppLogin.drawn(rowName).get(0).getKey());
            // its bar's group title, list-mode switch and edit-group button show within the bar
            View bar = laidOutBar(app);
            assertEquals("自選群組一", ((TextView) bar.findViewById(ViewIds.text)).getText().toString());
            AppLogin.assertShows(bar.findViewById(ViewIds.text), bar.findViewById(ViewIds.right_two), bar.findViewById(ViewIds.right));
            AppLogin.assertPage(activity.getWindow().getDecorView());
            AppLogin.assertShows(app.page().getView().findViewById(R.id.expanablelistview).findViewById(R.id.finance_list_item_code),
                    app.page().getView().findViewById(R.id.expanablelistview).findViewById(ViewIds.right_data_textview));
            for (int id : new int[] {ViewIds.right_two, ViewIds.right}) {
                View button = bar.findViewById(id);
                assertTrue(button.getTop() >= 0 && button.getBottom() <= ((View) bar.getParent()).getHeight());
            }
            page = openStockPage(app);
            assertTrue(String.valueOf(page), page instanceof ClassicalQuotedMainFragment);
            // in portrait (the orientation the main activity asks for) its title row shows, within the screen
            assertEquals(View.VISIBLE, page.getView().findViewById(R.id.titleLayout).getVisibility());
            AppLogin.assertPage(activity.getWindow().getDecorView());
            ViewGroup openCell = page.getView().findViewWithTag("OPEN");
            assertEquals("開盤", ((DratetoTextView) openCell.getChildAt(0)).getText());
            DratetoTextView open = (DratetoTextView) openCell.getChildAt(1);
            assertEquals("2330", open.getStkItem().code);
            assertEquals(deal, open.getStkItem().deal);
            assertTrue(open.getHeight() > 0 && open.getWidth() > 0);

            // 顯示模式四's 關於 and 指數 show their menu button and title within the bar
            FunctionRouter.dispatchMenuFunction(activity, "MENU_I13", "關於", activity, null);
            app.idle(0);
            assertTrue(String.valueOf(app.page()), app.page() instanceof SystemInfoFragment);
            bar = laidOutBar(app);
            assertEquals("關於", ((TextView) bar.findViewById(ViewIds.text)).getText().toString());
            AppLogin.assertShows(bar.findViewById(ViewIds.left), bar.findViewById(ViewIds.text));
            AppLogin.assertPage(activity.getWindow().getDecorView());
            // its 緊急公告 board: back, the board's name and the zoom buttons
            ((android.widget.GridView) app.page().getView().findViewById(ViewIds.content)).performItemClick(null, 2, 2);
            for (int i = 0; i < 1200 && !(app.page() instanceof NewsDetailFrame); i++) app.idle(100);
            bar = laidOutBar(app);
            assertEquals("緊急公告", ((TextView) bar.findViewById(ViewIds.text)).getText().toString());
            AppLogin.assertShows(bar.findViewById(ViewIds.left), bar.findViewById(ViewIds.text), bar.findViewById(ViewIds.button_left), bar.findViewById(ViewIds.button_right));
            AppLogin.assertPage(activity.getWindow().getDecorView());
            FunctionRouter.dispatchMenuFunction(activity, "MENU_I1", "指數", activity, null);
            app.idle(300);
            assertTrue(String.valueOf(app.page()), app.page() instanceof IndexQuoteFrame2);
            bar = laidOutBar(app);
            assertEquals("指數報價", ((TextView) bar.findViewById(ViewIds.text)).getText().toString());
            AppLogin.assertShows(bar.findViewById(ViewIds.left), bar.findViewById(ViewIds.text));
            AppLogin.assertPage(activity.getWindow().getDecorView());
            // its 盤後資訊 (MarketInfoFrame2) draws its reports' rows; a touch on one opens its report
            FunctionRouter.dispatchMenuFunction(activity, "MENU_I9", "盤後資訊", activity, null);
            app.idle(300);
            assertTrue(String.valueOf(app.page()), app.page() instanceof MarketInfoFrame2);
            laidOutBar(app);
            AppLogin.assertPage(activity.getWindow().getDecorView());
            View report = ((ViewGroup) app.page().getView().findViewById(ViewIds.viewpager)).getChildAt(0);
            report = ((ListView) report).getChildAt(1);
            assertEquals("融資融券餘額", AppLogin.drawn(report).get(0).getKey());
            tap(app, report);
            String html = MarketInfoFrameTest.shownPage(app);
            assertTrue(html, html.contains("<h3>融資融券</h3>"));
            // its 新聞: a tapped item's bar shows back, the item's title, zoom and share
            FunctionRouter.dispatchMenuFunction(activity, "MENU_I7", "新聞", activity, null);
            app.idle(300);
            ListView news = null;
            for (int i = 0; i < 1200 && (news == null || news.getAdapter() == null || news.getAdapter().getCount() == 0); i++) {
                app.idle(100);
                news = app.page() instanceof NewsFragment ? AppLogin.find(app.page().getView(), ListView.class) : null;
            }
            news.performItemClick(news.getAdapter().getView(0, null, news), 0, 0);
            for (int i = 0; i < 1200 && !(app.page() instanceof NewsDetailFragment); i++) app.idle(100);
            bar = laidOutBar(app);
            assertTrue(((TextView) bar.findViewWithTag("Text")).getText().length() > 0);
            AppLogin.assertShows(bar.findViewWithTag("BtnLeft"), bar.findViewWithTag("Text"), bar.findViewById(ViewIds.stage3_zoom_button), bar.findViewById(ViewIds.stage3_share_button));
            AppLogin.assertPage(activity.getWindow().getDecorView());

            // 顯示模式四's 系統設定 lists its rows; its 顯示模式一 brings back the first mode's 系統設定
            openSettings(app);
            assertTrue(String.valueOf(app.page()), app.page() instanceof SystemSettingCustomFragment2);
            bar = laidOutBar(app);
            assertEquals("系統設定", ((TextView) bar.findViewById(ViewIds.text)).getText().toString());
            AppLogin.assertShows(bar.findViewById(ViewIds.left), bar.findViewById(ViewIds.text));
            AppLogin.assertPage(activity.getWindow().getDecorView());
            View body = app.page().getView().findViewById(ViewIds.system_setting_custom_v2_body);
            assertTrue(AppLogin.texts(body), AppLogin.texts(body).startsWith(
                    "報價設定|顯示模式一|顯示模式二|顯示模式三|顯示模式四|報價欄位設定|自選股清單顯示的報價欄位|一般設定|螢幕恆亮|開啟後，使用程式時螢幕保持恆亮"));
            View firstMode = body.findViewWithTag("ShowMode_0");
            assertTrue(firstMode.getWidth() > 0 && firstMode.getHeight() > 0);
            firstMode.performClick();
            app.idle(300);
            assertTrue(String.valueOf(app.page()), app.page() instanceof SystemSettingCustomFragment);
            assertEquals("顯示模式|顯示模式一", AppLogin.texts(app.page().getView().findViewWithTag("ShowMode")));
        }
    }

    /** The action bar's own view, laid out on the screen. */
    static View laidOutBar(AppLogin app) throws Exception {
        app.activity.getWindow().getDecorView().requestLayout();
        app.idle(300);
        return app.activity.getSupportActionBar().getCustomView();
    }

    /** 選單's 系統設定. */
    private static void openSettings(AppLogin app) throws Exception {
        FunctionRouter.dispatchMenuFunction(app.activity, "BUTTOM_B1", "選單", app.activity, null);
        app.idle(300);
        FunctionRouter.dispatchMenuFunction(app.activity, "MENU_I12", "系統設定", app.activity, null);
        app.idle(0);
    }

    /** 系統設定's 顯示模式 row, the mode's tab, the action bar's 確定. */
    static void pickShowMode(AppLogin app, int tab) throws Exception {
        openSettings(app);
        app.page().getView().findViewWithTag("ShowMode").performClick();
        app.idle(0);
        ((TabLayout) app.page().getView().findViewById(ViewIds.tabs)).getTabAt(tab).select();
        app.idle(0);
        app.activity.getSupportActionBar().getCustomView().findViewById(ViewIds.actionbar_right).performClick();
        app.idle(300);
    }

    /** The watch-list (自選, unless it shows), its first row tapped; the page it opens, laid out and drawn once it shows that row's stock quoted. */
    static Fragment openStockPage(AppLogin app) throws Exception {
        if (!(app.page() instanceof FinanceListFragment)) {
            FunctionRouter.dispatchMenuFunction(app.activity, "MENU_I3", "自選", app.activity, null);
            AppLogin.idleUntil(() -> app.page() != null && app.page().getView() != null && app.page().getView().findViewById(R.id.expanablelistview) != null
                    && app.page().getView().findViewById(R.id.expanablelistview).findViewById(R.id.finance_list_item_row_layout) != null, 120000);
        }
        ExpandableListView rows = app.page().getView().findViewById(R.id.expanablelistview);
        Fragment list = app.page();
        // the row's code (its quote fields carry its stock)
        String[] code = {null};
        AppLogin.idleUntil(() -> (code[0] = code(rows.findViewById(R.id.finance_list_item_row_layout))) != null, 120000);
        ((View) rows.findViewById(R.id.finance_list_item_row_layout).getParent()).performClick();
        // the stock page, once its quote has come
        AppLogin.idleUntil(() -> app.page() != list && app.page() != null && app.page().getView() != null && quoted(app.page().getView(), code[0]), 120000);
        View root = app.activity.getWindow().getDecorView();
        root.requestLayout();
        app.idle(300);
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        app.idle(100);
        return app.page();
    }

    /** A finger's tap (down, then up) on the window at the middle of view. */
    static void tap(AppLogin app, View view) throws Exception {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        for (int action : new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            app.activity.getWindow().getDecorView().dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0));
        }
        // a list's row takes the click once its pressed look has shown (a delay)
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        app.idle(300);
    }

    /** Whether a quote field under view holds code's quote (its deal). */
    static boolean quoted(View view, String code) {
        if (view instanceof DratetoTextView && ((DratetoTextView) view).getStkItem() != null
                && code.equals(((DratetoTextView) view).getStkItem().code) && ((DratetoTextView) view).getStkItem().deal != null) return true;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (quoted(((ViewGroup) view).getChildAt(i), code)) return true;
        }
        return false;
    }

    /** The code of the stock a quote field under view shows, or null. */
    private static String code(View view) {
        if (view instanceof DratetoTextView && ((DratetoTextView) view).getStkItem() != null) return ((DratetoTextView) view).getStkItem().code;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String code = code(((ViewGroup) view).getChildAt(i));
            if (code != null) return code;
        }
        return null;
    }

    /** The first fragment of the type among page's children, depth first. */
    private static <T extends Fragment> T find(Fragment page, Class<T> type) {
        for (Fragment child : page.getChildFragmentManager().getFragments()) {
            if (type.isInstance(child)) return type.cast(child);
            T found = find(child, type);
            if (found != null) return found;
        }
        return null;
    }

    /** A field of a quote record by its tag. */
    static String field(byte[] record, char tag) {
        for (String field : new String(record, java.nio.charset.StandardCharsets.UTF_8).split("\u0002")) {
            if (field.length() > 0 && field.charAt(0) == tag) return field.substring(1);
        }
        return null;
    }
}
