package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.customlist.CustomGroupManager;
import app.finance.list.SearchFragment;
import app.navigation.FunctionRouter;
import com.daltafen.AppLogin;
import com.daltafen.MyDrateto;
import com.daltafen.QuoteTabsFragment;
import com.drateto.variable.object.STKItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/**
 * After the logins, a stock the user added to the first group (the bottom bar's add) is
 * listed by the watch-list (MENU_I3) under the group's name, quoted by the stand-in, its code
 * column drawn; its mode button switches it to the grid, the 走勢 tiles (each drawing the day's trend from the chart
 * host the server list names) and back, and in each mode a real tap on the stock's row opens its stock page; then, the
 * list mode switched, 顯示模式四's watch-list (FinanceListFragment) opens, its whole page shown (the rows' data strip
 * drawn), takes a sideways swipe on a row that brings 買進 on screen and a real tap opens the stock; the
 * stock-futures tabs (MENU_SSF) open with the custom list as their first tab.
 * Their 股票期貨 tab names the catalog's stock futures (03_Code/03_Name); a row opens its quoted contracts.
 * The watch-list's columns, reordered on the column page the settings hub (MENU_I12) opens.
 * A tap on a row's first column brings the name view, each row's name shown, not under its in/out bar or KBar.
 */
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xxhdpi")
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class FinanceListFragmentTest {

    @Test
    public void theWatchListShowsTheCurrentGroupWithItsQuotes() throws Exception {
        try (AppLogin app = AppLogin.start()) {
            app.tradeLogin("a123456789", "abc123");
            MyDrateto activity = app.activity;
            addToFirstGroup(app, "2317");

            FunctionRouter.dispatchMenuFunction(activity, "MENU_I3", "自選", activity, null);
            // the row shows its code before the stand-in's quote comes: it is waited for
            AppLogin.idleUntil(() -> app.page() instanceof FinanceListManagerV2 && String.valueOf(AppLogin.drawn(app.page().getView())).contains("2317=")
                    && quoted(app.page()) == 1, 120000);
            Fragment page = app.page();
            assertTrue(String.valueOf(page), page instanceof FinanceListManagerV2);
            // the group the login keeps as current (GID "1"), titled with its list name
            TextView title = ((FinanceListManagerV2) page).actionBarView.findViewById(R.id.actionbar_title);
            assertEquals("自選群組一", title.getText().toString());
            // light on the dark action bar
            assertTrue(Integer.toHexString(title.getCurrentTextColor()), android.graphics.Color.luminance(title.getCurrentTextColor()) > 0.5f);
            app.activity.getWindow().getDecorView().requestLayout();
            app.idle(300);
            org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
            app.idle(300);
            AppLogin.assertPage(app.activity.getWindow().getDecorView());
            ExpandableListAdapter rows = ((ExpandableListView) page.getView().findViewById(R.id.expanablelistview)).getExpandableListAdapter();
            assertEquals(1, rows.getGroupCount());
            STKItem first = (STKItem) rows.getGroup(0);
            assertEquals("2317", first.code);
            double deal = Double.parseDouble(first.deal);
            assertTrue(first.deal, deal >= Double.parseDouble(first.downPrice) && deal <= Double.parseDouble(first.upPrice));
            // the code column, which a row shows first (the name column scrolled off), is drawn as high as its row
            android.view.View code = page.getView().findViewById(R.id.expanablelistview).findViewById(R.id.finance_list_item_code);
            assertTrue(String.valueOf(code), code != null && code.getHeight() > 0);
            // a finger held on the stock's row opens the watch-list's menu (its last row 刪除自選); its 關閉 closes it
            android.widget.PopupWindow held = hold(app, rowOf(code));
            assertTrue(String.valueOf(page), app.page() == page);
            assertTrue(AppLogin.texts(held.getContentView()), AppLogin.texts(held.getContentView().findViewById(R.id.listview)).matches("個股報價\\|技術分析(\\|警示設定)?\\|刪除自選"));
            StockDetailFrameTest.tap(held.getContentView().findViewById(R.id.head_close_button));
            app.idle(300);
            assertTrue(!held.isShowing());
            // the mode button (列表•, its dot face) switches the list as it says: the grid (3), the 走勢 tiles (4), the list (0);
            // in each a real tap on the stock's row opens its stock page
            for (int mode : new int[] {3, 4, 0}) {
                android.view.View modes = ((FinanceListManagerV2) app.page()).modeButton;
                assertTrue(modes.isShown());
                StockDetailFrameTest.tap(modes);
                // drawn, and no loading left over it (the stock page's, left before its quote came, goes with the list's quote)
                AppLogin.idleUntil(() -> ((FinanceListManagerV2) app.page()).listController.getListType() == mode
                        && String.valueOf(AppLogin.drawn(app.page().getView())).contains("2317=")
                        && !activity.findViewById(ViewIds.activity_full_screen_progress_bar).isShown(), 120000);
                assertEquals(mode, ((FinanceListManagerV2) app.page()).listController.getListType());
                AppLogin.assertPage(activity.getWindow().getDecorView());
                assertTrue(String.valueOf(AppLogin.drawn(app.page().getView())).contains("2317="));
                if (mode == 4) {
                    // the tile draws the day's trend from the chart host the server list names: it rises off the previous close
                    android.view.View chart = AppLogin.find(app.page().getView(), com.drateto.widget.DiagramSmallNCView.class);
                    AppLogin.idleUntil(() -> trendHeight(chart) > chart.getHeight() / 5, 120000);
                    assertTrue(trendHeight(chart) + " px of " + chart.getHeight(), trendHeight(chart) > chart.getHeight() / 5);
                }
                tapRow(app, () -> app.page().getView().findViewById(mode == 0 ? R.id.finance_list_item_code : R.id.item_finance_grid_stock_code));
                AppLogin.idleUntil(() -> AppLogin.texts(app.page().getView()).contains("鴻海(2317)"), 120000);
                assertTrue(AppLogin.texts(app.page().getView()), AppLogin.texts(app.page().getView()).contains("鴻海(2317)"));
                activity.getSupportFragmentManager().popBackStackImmediate();
                AppLogin.idleUntil(() -> app.page() instanceof FinanceListManagerV2 && String.valueOf(AppLogin.drawn(app.page().getView())).contains("2317="), 120000);
            }
            // a tap on the row's first column brings the name view (商品|說明|股號): see assertNameView;
            // the list, made again, names its row once the stand-in's quote has come
            AppLogin.idleUntil(() -> quoted(app.page()) == 1, 120000);
            android.view.View codeCell = app.page().getView().findViewById(R.id.expanablelistview).findViewById(R.id.finance_list_item_code);
            ShowModeFourListTest.tapList(app, 20, rowOf(codeCell).getTop() + rowOf(codeCell).getHeight() / 2f);
            assertNameView(app);

            // 顯示模式四's watch-list (FinanceListFragment), opened after the list mode was switched: the whole page shows;
            // a sideways swipe on a row, as its hint says, moves the columns (成交 leaves its place, 買進 comes on screen), and a real tap on
            // the row opens its stock
            FunctionRouter.dispatchMenuFunction(activity, "BUTTOM_B1", "選單", activity, null);
            app.idle(300);
            FunctionRouter.dispatchMenuFunction(activity, "MENU_I12", "系統設定", activity, null);
            app.idle(0);
            app.page().getView().findViewWithTag("ShowMode").performClick();
            app.idle(0);
            ((com.google.android.material.tabs.TabLayout) app.page().getView().findViewById(ViewIds.tabs)).getTabAt(3).select();
            app.idle(0);
            activity.getSupportActionBar().getCustomView().findViewById(ViewIds.actionbar_right).performClick();
            app.idle(300);
            FunctionRouter.dispatchMenuFunction(activity, "MENU_I3", "自選", activity, null);
            AppLogin.idleUntil(() -> app.page() instanceof FinanceListFragment
                    && String.valueOf(AppLogin.drawn(app.page().getView().findViewById(R.id.expanablelistview))).contains("2317="), 120000);
            AppLogin.assertPage(activity.getWindow().getDecorView());
            // its row quoted (the page asks a moment after it opens) before the swipe
            AppLogin.idleUntil(() -> quoted(app.page()) == 1, 120000);
            android.view.View dealTitle = app.page().getView().findViewWithTag("DEAL");
            int[] before = new int[2], after = new int[2];
            dealTitle.getLocationOnScreen(before);
            android.view.View rowCode = app.page().getView().findViewById(R.id.expanablelistview).findViewById(R.id.finance_list_item_code);
            ViewGroup list = (ViewGroup) app.page().getView().findViewById(R.id.expanablelistview);
            float y = rowOf(rowCode).getTop() + rowOf(rowCode).getHeight() / 2f;
            long down = android.os.SystemClock.uptimeMillis();
            for (float[] e : new float[][] {{MotionEvent.ACTION_DOWN, 1000}, {MotionEvent.ACTION_MOVE, 800}, {MotionEvent.ACTION_MOVE, 600}, {MotionEvent.ACTION_MOVE, 350}, {MotionEvent.ACTION_UP, 350}}) {
                list.dispatchTouchEvent(MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), (int) e[0], e[1], y, 0));
                app.idle(20);
            }
            AppLogin.settle();
            dealTitle.getLocationOnScreen(after);
            assertTrue(before[0] + " -> " + after[0], after[0] < before[0]);
            // the 650 px swipe brings 買進, the fourth column, into the three the title shows
            android.view.View buyTitle = app.page().getView().findViewWithTag("BUY"), shown = app.page().getView().findViewById(R.id.title_column_data);
            int[] buy = new int[2], area = new int[2];
            buyTitle.getLocationOnScreen(buy);
            shown.getLocationOnScreen(area);
            assertTrue(buy[0] + "+" + buyTitle.getWidth() + " in " + area[0] + "+" + shown.getWidth() + " " + AppLogin.texts(buyTitle),
                    buy[0] >= area[0] && buy[0] + buyTitle.getWidth() <= area[0] + shown.getWidth() && AppLogin.texts(buyTitle).contains("買進"));
            tapRow(app, () -> list.findViewById(R.id.finance_list_item_code));
            AppLogin.idleUntil(() -> !(app.page() instanceof FinanceListFragment), 120000);
            // this mode's stock page (its quote grid, no name line): 2317's quote, its 開盤 cell drawn
            AppLogin.idleUntil(() -> app.page() instanceof app.alert.ClassicalQuotedMainFragment
                    && String.valueOf(AppLogin.drawn(app.page().getView())).contains("開盤="), 120000);
            assertTrue(String.valueOf(app.page()), app.page() instanceof app.alert.ClassicalQuotedMainFragment);
            assertEquals("2317", ((com.drateto.widget.DratetoTextView) ((ViewGroup) app.page().getView().findViewWithTag("OPEN")).getChildAt(1)).getStkItem().code);
            // back to 顯示模式一, whose stock-futures tabs are below
            activity.getSupportFragmentManager().popBackStackImmediate();
            FunctionRouter.dispatchMenuFunction(activity, "BUTTOM_B1", "選單", activity, null);
            app.idle(300);
            FunctionRouter.dispatchMenuFunction(activity, "MENU_I12", "系統設定", activity, null);
            app.idle(0);
            app.page().getView().findViewById(ViewIds.system_setting_custom_v2_body).findViewWithTag("ShowMode_0").performClick();
            app.idle(300);

            FunctionRouter.dispatchMenuFunction(activity, "MENU_SSF", "股期王", activity, null);
            AppLogin.idleUntil(() -> app.page() instanceof QuoteTabsFragment && ((QuoteTabsFragment) app.page()).stockList.getView() != null
                    && quoted(((QuoteTabsFragment) app.page()).stockList) > 0, 120000);
            page = app.page();
            assertTrue(String.valueOf(page), page instanceof QuoteTabsFragment);
            // its first tab, the custom list, shows the same group quoted
            ExpandableListAdapter custom = ((ExpandableListView) ((QuoteTabsFragment) page).stockList.getView().findViewById(R.id.expanablelistview)).getExpandableListAdapter();
            assertEquals(1, custom.getGroupCount());
            assertEquals("2317", ((STKItem) custom.getGroup(0)).code);
            assertEquals(first.deal, ((STKItem) custom.getGroup(0)).deal);

            // its 股票期貨 tab lists the catalog's stock futures by name; a row opens that product's contracts, quoted
            AppLogin.find(page.getView().findViewById(R.id.CFT_tabs), LinearLayout.class).getChildAt(3).performClick();
            app.idle(300);
            Fragment search = null;
            for (Fragment f : page.getChildFragmentManager().getFragments()) if (f instanceof SearchFragment) search = f;
            ListView products = search.getView().findViewById(R.id.listView);
            assertEquals("台積電期|鴻海期|國泰金期", AppLogin.texts(products));
            products.performItemClick(products.getChildAt(0), 0, 0);
            Fragment tabs = page;
            AppLogin.idleUntil(() -> app.page() != tabs && app.page().getView() != null && quoted(app.page()) > 0, 120000);
            ExpandableListAdapter contracts = ((ExpandableListView) app.page().getView().findViewById(R.id.expanablelistview)).getExpandableListAdapter();
            assertEquals(5, contracts.getGroupCount()); // three months and the two spreads of adjacent months
            STKItem contract = (STKItem) contracts.getGroup(0);
            deal = Double.parseDouble(contract.deal);
            assertTrue(contract.code, contract.code.startsWith("CDF") && deal >= Double.parseDouble(contract.downPrice) && deal <= Double.parseDouble(contract.upPrice));

            // the settings hub's row opens the watch-list's column page; a column dragged two rows down
            // (by the grabber, the row's right end) and saved shows there in its new place
            FunctionRouter.dispatchMenuFunction(activity, "MENU_I12", "系統設定", activity, null);
            app.idle(0);
            app.page().getView().findViewWithTag("FinanceListColumn").performClick();
            app.idle(300);
            ListView columns = app.page().getView().findViewById(android.R.id.list);
            AppLogin.assertPage(app.page().getView());
            assertTrue(AppLogin.texts(columns), AppLogin.texts(columns).startsWith("成交|漲跌|幅度|買進|"));
            // its headers stand in one row, 移動 over the grip each row shows at its right end, where the drag is taken
            TextView name = app.page().getView().findViewById(R.id.title_0), move = app.page().getView().findViewById(R.id.title_1);
            android.view.View grip = AppLogin.find(columns.getChildAt(0), android.widget.ImageView.class);
            int[] nameAt = new int[2], moveAt = new int[2], gripAt = new int[2];
            name.getLocationOnScreen(nameAt);
            move.getLocationOnScreen(moveAt);
            grip.getLocationOnScreen(gripAt);
            assertEquals("欄位名稱|移動", name.getText() + "|" + move.getText());
            assertTrue(nameAt[1] + " " + moveAt[0] + ".." + gripAt[0], nameAt[1] == moveAt[1] && moveAt[0] == gripAt[0] && gripAt[0] >= columns.getWidth() - 64 * columns.getResources().getDisplayMetrics().density);
            float x = grip.getLeft() + grip.getWidth() / 2f, row = columns.getChildAt(0).getHeight();
            for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 1}, {MotionEvent.ACTION_MOVE, 2}, {MotionEvent.ACTION_UP, 2}}) {
                columns.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], x, (e[1] + 0.5f) * row, 0));
            }
            activity.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_right).performClick();
            FunctionRouter.dispatchMenuFunction(activity, "MENU_I3", "自選", activity, null);
            app.idle(3000);
            assertTrue(AppLogin.texts(app.page().getView()), AppLogin.texts(app.page().getView()).startsWith("商品|說明|股號|漲跌|幅度|成交|買進|"));

            // a sector's quote list sorts by a tapped header; a held row's menu opens its stock
            aHeaderTapSortsTheRowsAndAHeldRowOpensItsMenu(app);
        }
    }

    /**
     * A sector's quote list (the watch-list's page): a tap on the 成交 header puts the rows in the order of
     * their deals, high to low; a finger held on a row opens its menu, headed by the stock's name, its rows worded, and its
     * 個股報價 opens that stock's page.
     */
    private static void aHeaderTapSortsTheRowsAndAHeldRowOpensItsMenu(AppLogin app) throws Exception {
        FunctionRouter.dispatchMenuFunction(app.activity, "MENU_I2", "類股", app.activity, null);
        app.idle(300);
        Fragment menu = app.page();
        AppLogin.find(menu.getView(), android.widget.GridView.class).performItemClick(null, 0, 0);
        AppLogin.idleUntil(() -> app.page() != menu && app.page().getView() != null && AppLogin.find(app.page().getView(), android.widget.AbsListView.class) != null
                && AppLogin.find(app.page().getView(), android.widget.AbsListView.class).getCount() > 1, 120000);
        AppLogin.find(app.page().getView(), android.widget.AbsListView.class).performItemClick(null, 1, 1);
        AppLogin.idleUntil(() -> app.page() instanceof FinanceListManagerV2 && app.page().getView() != null && quoted(app.page()) == 10, 120000);
        app.activity.getWindow().getDecorView().requestLayout();
        app.idle(300);
        ExpandableListView list = app.page().getView().findViewById(R.id.expanablelistview);
        android.view.View dealTitle = app.page().getView().findViewWithTag("DEAL");
        assertEquals("成交", ((TextView) dealTitle).getText().toString());
        ExpandableListAdapter rows = list.getExpandableListAdapter();
        assertTrue(deals(rows), !highToLow(rows));
        ShowModeStockPageTest.tap(app, dealTitle);
        app.idle(500);
        rows = list.getExpandableListAdapter();
        assertTrue(deals(rows), highToLow(rows) && rows.getGroupCount() == 10);

        // a finger held on the first row: its menu, the rows the settings word, no stock page under it
        STKItem held = (STKItem) rows.getGroup(0);
        app.activity.getWindow().getDecorView().requestLayout();
        app.idle(300);
        android.widget.PopupWindow popup = hold(app, rowOf(list.findViewById(R.id.finance_list_item_code)));
        assertTrue(String.valueOf(app.page()), app.page() instanceof FinanceListManagerV2);
        android.view.View content = popup.getContentView();
        AppLogin.assertPage(content);
        assertEquals(held.name, ((com.drateto.widget.DratetoTextView) content.findViewById(R.id.head_text)).getText().toString());
        ListView items = content.findViewById(R.id.listview);
        assertTrue(AppLogin.texts(items), AppLogin.texts(items).matches("個股報價\\|技術分析(\\|警示設定)?"));
        touch(items.getChildAt(0));
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        String name = held.name + "(" + held.code + ")";
        AppLogin.idleUntil(() -> app.page() instanceof StockDetailFrame && app.page().getView() != null && AppLogin.texts(app.page().getView()).contains(name), 120000);
        assertTrue(AppLogin.texts(app.page().getView()), AppLogin.texts(app.page().getView()).contains(name));
        assertTrue(!popup.isShowing());
    }

    /**
     * The watch-list's name view: each row's name drawn on the screen within its row, no shown in/out bar or KBar over it,
     * each of them within the row, above 0 px high; the page passes the page check.
     */
    private static void assertNameView(AppLogin app) throws Exception {
        ShowModeStockPageTest.laidOutBar(app);
        AppLogin.drawn(app.activity.getWindow().getDecorView());
        ViewGroup list = app.page().getView().findViewById(R.id.expanablelistview);
        int named = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            android.view.View row = list.getChildAt(i), name = row.findViewById(R.id.text_name);
            if (name == null) continue;
            int[] rowAt = new int[2], at = new int[2];
            row.getLocationInWindow(rowAt);
            android.graphics.RectF text = textBox(name);
            String where = "name " + AppLogin.drawn(name) + " at " + text + " of row " + i + " at " + rowAt[1] + ".." + (rowAt[1] + row.getHeight());
            assertTrue(where, name.isShown() && !text.isEmpty() && text.left >= 0 && text.right <= name.getResources().getDisplayMetrics().widthPixels
                    && text.top >= rowAt[1] && text.bottom <= rowAt[1] + row.getHeight());
            for (android.view.View bar : new android.view.View[] {row.findViewById(R.id.view_inoutbar), row.findViewById(R.id.view_kbar)}) {
                if (!bar.isShown()) continue;
                bar.getLocationInWindow(at);
                android.graphics.RectF box = new android.graphics.RectF(at[0], at[1], at[0] + bar.getWidth(), at[1] + bar.getHeight());
                String barAt = bar.getResources().getResourceEntryName(bar.getId()) + " at " + box + ", " + where;
                assertTrue(barAt, bar.getHeight() > 0 && bar.getWidth() > 0 && at[1] >= rowAt[1] && at[1] + bar.getHeight() <= rowAt[1] + row.getHeight()
                        && at[0] >= rowAt[0] && at[0] + bar.getWidth() <= rowAt[0] + row.getWidth());
                assertTrue(barAt + ": over the name", !android.graphics.RectF.intersects(box, text));
            }
            named++;
        }
        assertTrue("no row's name", named > 0);
        AppLogin.assertPage(app.activity.getWindow().getDecorView());
    }

    /** The box in the window of the texts the view draws (their glyphs' bounds), empty if it draws none. */
    private static android.graphics.RectF textBox(android.view.View view) {
        android.graphics.RectF box = new android.graphics.RectF();
        view.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(view.getWidth(), view.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, android.graphics.Paint paint) {
                android.graphics.Rect bounds = new android.graphics.Rect();
                paint.getTextBounds(text, 0, text.length(), bounds);
                float width = paint.measureText(text), left = x - (paint.getTextAlign() == android.graphics.Paint.Align.CENTER ? width / 2 : paint.getTextAlign() == android.graphics.Paint.Align.RIGHT ? width : 0);
                android.graphics.RectF at = new android.graphics.RectF(left + bounds.left, y + bounds.top, left + bounds.right, y + bounds.bottom);
                getMatrix().mapRect(at);
                if (!text.trim().isEmpty()) box.union(at);
            }

            @Override
            public void drawText(CharSequence text, int start, int end, float x, float y, android.graphics.Paint paint) {
                drawText(text.subSequence(start, end).toString(), x, y, paint);
            }

            @Override
            public void drawText(char[] text, int index, int count, float x, float y, android.graphics.Paint paint) {
                drawText(new String(text, index, count), x, y, paint);
            }
        });
        int[] at = new int[2];
        view.getLocationInWindow(at);
        box.offset(at[0], at[1]);
        return box;
    }

    /** Whether the rows stand in the order of their deals, high to low. */
    private static boolean highToLow(ExpandableListAdapter rows) {
        for (int i = 1; i < rows.getGroupCount(); i++) {
            if (Double.parseDouble(((STKItem) rows.getGroup(i - 1)).deal) < Double.parseDouble(((STKItem) rows.getGroup(i)).deal)) return false;
        }
        return true;
    }

    private static String deals(ExpandableListAdapter rows) {
        String out = "";
        for (int i = 0; i < rows.getGroupCount(); i++) out += ((STKItem) rows.getGroup(i)).code + "=" + ((STKItem) rows.getGroup(i)).deal + " ";
        return out;
    }

    /** A finger held on a list's row (down, the long-press time, up): the pop-up it opens, laid out as it shows. */
    private static android.widget.PopupWindow hold(AppLogin app, android.view.View row) throws InterruptedException {
        ViewGroup list = (ViewGroup) row.getParent();
        float x = list.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long down = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(800));
        list.dispatchTouchEvent(MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        app.idle(300);
        android.widget.PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup != null && popup.isShowing());
        android.view.View content = popup.getContentView();
        content.measure(android.view.View.MeasureSpec.makeMeasureSpec(popup.getWidth(), android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(list.getHeight(), android.view.View.MeasureSpec.AT_MOST));
        content.layout(0, 0, content.getMeasuredWidth(), content.getMeasuredHeight());
        return popup;
    }

    /** How many rows a quote list holds with their deals quoted. */
    private static int quoted(Fragment page) {
        ExpandableListView list = page.getView().findViewById(R.id.expanablelistview);
        int count = 0;
        for (int i = 0; list != null && list.getExpandableListAdapter() != null && i < list.getExpandableListAdapter().getGroupCount(); i++) {
            if (((STKItem) list.getExpandableListAdapter().getGroup(i)).deal != null) count++;
        }
        return count;
    }

    /** The row of the list that holds the view: the list's child it lies in. */
    private static android.view.View rowOf(android.view.View inRow) {
        android.view.View row = inRow;
        while (!(row.getParent() instanceof android.widget.AbsListView || row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            row = (android.view.View) row.getParent();
        }
        return row;
    }

    /** A real tap (down, then up) dispatched to the list at the middle of the row that holds the view. */
    static void touch(android.view.View inRow) {
        android.view.View row = rowOf(inRow);
        ViewGroup list = (ViewGroup) row.getParent();
        float x = Math.max(0, row.getLeft()) + Math.min(row.getWidth(), list.getWidth()) / 2f, y = row.getTop() + row.getHeight() / 2f;
        long down = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * A real tap on the row that holds the view inRow finds on the list's page, tapped again (as a user does) while that page
     * stays: a reply or a push that refills the list between the finger's lift and the click drops the click. At most 2 min.
     */
    private static void tapRow(AppLogin app, java.util.function.Supplier<android.view.View> inRow) throws InterruptedException {
        Fragment list = app.page();
        for (long end = System.currentTimeMillis() + 120000; app.page() == list && System.currentTimeMillis() < end; ) {
            touch(inRow.get());
            AppLogin.idleUntil(() -> app.page() != list, 10000);
        }
    }

    /** How high the trend a small chart draws spans: the rows of its pixels in the up or down colour (red, green). */
    private static int trendHeight(android.view.View chart) {
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        chart.draw(new android.graphics.Canvas(bitmap));
        int top = -1, bottom = -2;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int pixel = bitmap.getPixel(x, y), r = android.graphics.Color.red(pixel), g = android.graphics.Color.green(pixel), b = android.graphics.Color.blue(pixel);
                if (r > 150 && g < 90 && b < 90 || g > 150 && r < 90 && b < 90) {
                    top = top < 0 ? y : top;
                    bottom = y;
                }
            }
        }
        return bottom - top + 1;
    }

    /** The stock added to the first group by the bottom bar's 加入自選, as a user adds it: its code typed, the found row and the group picked. */
    public static void addToFirstGroup(AppLogin app, String code) throws Exception {
        ListView groups = addPopup(app, code).getContentView().findViewById(R.id.listview);
        groups.getAdapter().getView(0, null, groups).performClick();
        // the group's last code (the first group holds it alone, or after those added before)
        AppLogin.idleUntil(() -> String.valueOf(CustomGroupManager.getGroupValue("1")).matches("(.*,)?" + code), 120000);
    }

    /** The bottom bar's 加入自選 as a user adds a stock, its code typed and the found row picked: the pop-up of the groups it opens. */
    static android.widget.PopupWindow addPopup(AppLogin app, String code) throws Exception {
        MyDrateto activity = app.activity;
        FunctionRouter.dispatchMenuFunction(activity, "BUTTOM_B4", "加入自選", activity, null);
        app.idle(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.add_custom_dialog_content_edit_text)).setText(code);
        dialog.findViewById(R.id.dialog_button_confirm).performClick();
        AppLogin.idleUntil(() -> app.page() instanceof AddCustomListFragment, 120000);
        ListView found = (ListView) app.page().getView();
        found.performItemClick(found.getChildAt(0), 0, 0);
        app.idle(0);
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }
}
