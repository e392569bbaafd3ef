/*
 * Builds the swipeable column header of a finance list and drives its column sorting. onCreate
 * loads the column keys, then setupPager makes one page and one indicator dot per group of keys,
 * with setupColumnHeader filling each page's header: page 0 shows key 0 in one triple-wide column,
 * and page p shows keys 3p-2 to 3p. Swiping recolours the dots and keeps every page's list at the
 * same scroll offset. A tapped header advances the shared sortState and calls applySortIndicator,
 * which redraws the arrows and reorders items; the list is then rebuilt or regrouped.
 */
package app.alert;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.net.NetworkManager;

import com.drateto.function.DrawableRes;
import com.drateto.function.ViewIds;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.StockItemHelper;
import com.drateto.widget.FinanceDataLayout;
import com.drateto.widget.FinanceListExpanableListView;
import com.drateto.widget.DratetoViewPagerFinance;

import java.util.ArrayList;

public class FinanceColumnFragment extends FinanceListManagerViewPager{

    @Override
    protected void setupPager(LayoutInflater inflater, ViewGroup container) {
        View rootView = this.rootView;

        viewPager = (DratetoViewPagerFinance) rootView.findViewById(ViewIds.viewpager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageSelected(int position) {
                // applySortIndicator reads currentPage to find the header that gets the arrow, so
                // it must follow the selected page.
                currentPage = position;

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Every dot is reset to gray before the selected one turns white. This
                        // relies on dot i belonging to page i, since setupPager adds dots and
                        // pages in the same order.
                        int dotCount = dotLayout.getChildCount();
                        for (int i = 0; i < dotCount; i++) {
                            ((ImageView) dotLayout.getChildAt(i)).setImageResource(DrawableRes.ic_dot_gray);
                        }

                        ((ImageView) dotLayout.getChildAt(currentPage)).setImageResource(DrawableRes.ic_dot_white);
                    }
                });
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                // Runs on each scroll step and puts every page's expandable list at the shared
                // scrollPosition and scrollYTop, so the page sliding into view shows the same rows
                // as the page leaving.
                for (int pageIndex = 0, pageCount = pages.size(); pageIndex < pageCount; pageIndex++) {
                    FinanceListExpanableListView expandableListView = (FinanceListExpanableListView) pages.get(pageIndex).findViewById(ViewIds.expanablelistview);
                    expandableListView.setSelectionFromTop(scrollPosition, scrollYTop);
                }
            }
        });

        viewPager.setColumnNameWidth(columnWidth);
        viewPager.setLeftMenuListener(new DratetoViewPagerFinance.LeftMenuListener() {

            @Override
            public void onLeftMenuOpen() {
            }
        });

        // One params object is reused for every dot: a square a quarter of titleHeight on each
        // side, 8 dp from its left neighbour.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.height = (int) titleHeight / 4;
        params.width = (int) titleHeight / 4;
        params.leftMargin = DisplayUtil.dpToPx(activity, 8);
        dotLayout = (LinearLayout) rootView.findViewById(ViewIds.dot_layout);

        pages = new ArrayList<>();
        // One page for key 0, then one page for each three further keys. For example, 7 keys give
        // (7 - 1) / 3 + 1 = 3 pages: key 0, keys 1 to 3, and keys 4 to 6. The last page p reads up
        // to index 3p, which this formula keeps inside columnKeys.
        int pageCount = (columnKeys.length - 1) / 3 + 1;
        // leftPageWidth goes to setupColumnHeader as the description column width. Each page is
        // three column widths wide and a third of titleHeight high.
        int leftPageWidth = columnWidth * 2;
        int rightPageWidth = columnWidth * 3;
        int rightPageHeight = (int) titleHeight / 3;

        for (int pageIndex = 0; pageIndex < pageCount; pageIndex++) {
            ImageView ivDot = new ImageView(activity);
            ivDot.setLayoutParams(params);
            ivDot.setId(pageIndex);
            // Starting colours match what onPageSelected would set for currentPage.
            if (pageIndex == currentPage) {
                ivDot.setImageResource(DrawableRes.ic_dot_white);
            } else {
                ivDot.setImageResource(DrawableRes.ic_dot_gray);
            }
            dotLayout.addView(ivDot);

            View page = createPageView(inflater, container, rightPageWidth, rightPageHeight);
            page.setId(pageIndex);
            setupColumnHeader(pageIndex, page, leftPageWidth);
            pages.add(page);
        }

        pagerAdapter = new FinanceListPagerAdapter(pages);
        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    protected void applySortIndicator(String sortKey) {
        // Clears any arrow from every header first: key 0 on page 0, and keys 3p-2 to 3p on page
        // p. The null checks skip headers whose views are not found.
        for (int pageIndex = 0, pageCount = pages.size(); pageIndex < pageCount; pageIndex++) {
            if (pageIndex == 0)  {
                if (pages != null && pages.get(pageIndex).findViewById(ViewIds.title_column_data) != null && pages.get(pageIndex).findViewById(ViewIds.title_column_data).findViewWithTag(columnKeys[0]) != null)  {
                    ((TextView) pages.get(pageIndex).findViewById(ViewIds.title_column_data).findViewWithTag(columnKeys[0])).setCompoundDrawables(null, null, null, null);
                }
                continue;
            } else {
                for (int columnIndex = (pageIndex - 1) * 3 + 1; columnIndex < (pageIndex - 1) * 3 + 4; columnIndex++) {
                    if (pages != null && pages.get(pageIndex).findViewById(ViewIds.title_column_data) != null && pages.get(pageIndex).findViewById(ViewIds.title_column_data).findViewWithTag(columnKeys[columnIndex]) != null)
                        ((TextView) pages.get(pageIndex).findViewById(ViewIds.title_column_data).findViewWithTag(columnKeys[columnIndex])).setCompoundDrawables(null, null, null, null);
                }
            }
        }

        // A null key resets sorting to none and leaves items as they are.
        if (sortKey == null) {
            sortState = 0;
            sortColumn = null;
        } else {
            // For the same column as last time, the click handler has already advanced sortState,
            // so repeated taps cycle through 1 (down arrow), 2 (up arrow, sortItems with true) and
            // 0 (no arrow, original order). For example, the first tap takes the else branch and
            // sets 1, the second tap makes 2, and the third wraps to 0.
            if (sortColumn != null && sortColumn.equals(sortKey)) {
                switch (sortState) {
                    case 0:
                        ((TextView) pages.get(currentPage).findViewById(ViewIds.title_column_data).findViewWithTag(sortKey)).setCompoundDrawables(null, null, null, null);

                        // items is refilled in order from unsortedItems. If unsortedItems is null,
                        // items keeps its current order.
                        if (unsortedItems != null) {
                            items.clear();
                            for (int i = 0; i < unsortedItems.size(); i++) {
                                items.add(unsortedItems.get(i));
                            }
                        }
                        break;
                    case 1:
                        // setCompoundDrawables draws nothing useful without bounds, so each arrow
                        // is first sized to an arrowSize square.
                        Drawable arrowDrawable = activity.getResources().getDrawable(DrawableRes.ic_arrow_toward_down);
                        arrowDrawable.setBounds(0, 0, arrowSize, arrowSize);
                        ((TextView) pages.get(currentPage).findViewById(ViewIds.title_column_data).findViewWithTag(sortKey)).setCompoundDrawables(null, null, arrowDrawable, null);
                        sortItems(sortKey, false);
                        break;
                    default:
                        Drawable arrowDrawable2 = activity.getResources().getDrawable(DrawableRes.ic_arrow_toward_up);
                        arrowDrawable2.setBounds(0, 0, arrowSize, arrowSize);
                        ((TextView) pages.get(currentPage).findViewById(ViewIds.title_column_data).findViewWithTag(sortKey)).setCompoundDrawables(null, null, arrowDrawable2, null);
                        sortItems(sortKey, true);
                        break;
                }
            } else {
                // A new column always starts at state 1 with the down arrow, whatever sortState
                // the click handler left.
                sortItems(sortKey, false);
                sortState = 1;
                Drawable arrowDrawable2 = activity.getResources().getDrawable(DrawableRes.ic_arrow_toward_down);
                arrowDrawable2.setBounds(0, 0, arrowSize, arrowSize);
                ((TextView) pages.get(currentPage).findViewById(ViewIds.title_column_data).findViewWithTag(sortKey)).setCompoundDrawables(null, null, arrowDrawable2, null);
            }
            // Remembered so the next tap on the same header counts as a repeat.
            sortColumn = sortKey;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate. columnKeys must be filled before setupPager and
        // setupColumnHeader index into it.
        specialMode = true;
        columnKeys = StockItemHelper.loadColumnsForMode(activity, 4);
    }

    @Override
    protected void setupColumnHeader(int pageIndex, View page, int rightColumnWidth) {
        TextView titleColumnName = (TextView) page.findViewById(ViewIds.title_column_name);
        FinanceDataLayout titleColumnData = (FinanceDataLayout) page.findViewById(ViewIds.title_column_data);
        // The product name column gets exactly one columnWidth, and so does the code column below.
        RelativeLayout.LayoutParams titleColumnNameParam = (RelativeLayout.LayoutParams) titleColumnName.getLayoutParams();
        titleColumnNameParam.width = columnWidth;
        titleColumnName.setLayoutParams(titleColumnNameParam);

        // Each header label comes from layoutProperties and is an empty string when its key is
        // absent.
        DisplayUtil.setStyledText(titleColumnName, layoutProperties.getProperty("STKITEM_PRODUCT", ""), columnWidth, fontSize, Color.WHITE);
        View titleColumnFirstLayout = page.findViewById(ViewIds.title_column_description_layout);
        LinearLayout.LayoutParams titleColumnFirstLayoutParams = (LinearLayout.LayoutParams) titleColumnFirstLayout.getLayoutParams();
        // setupPager passes leftPageWidth here, which is two column widths.
        titleColumnFirstLayoutParams.width = rightColumnWidth;
        ((TextView) page.findViewById(ViewIds.title_column_description)).setText(layoutProperties.getProperty("DESCRIPTION", ""));
        ((TextView) page.findViewById(ViewIds.title_column_description)).setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        LinearLayout.LayoutParams layoutParam = (LinearLayout.LayoutParams) page.findViewById(ViewIds.title_column_code).getLayoutParams();
        layoutParam.width = columnWidth;
        ((TextView) page.findViewById(ViewIds.title_column_code)).setText(layoutProperties.getProperty("STKITEM_CODE", ""));
        ((TextView) page.findViewById(ViewIds.title_column_code)).setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);

        // Data headers take the height already set on their container's layout params.
        int titleDataLayoutHeight = titleColumnData.getLayoutParams().height;

        // The first page holds a single wide column, every other page three columns.
        for (
                int dataColumnIndex = (pageIndex == 0) ? 0 : (pageIndex - 1) * 3 + 1;
                (pageIndex == 0 && dataColumnIndex <= 0) || (pageIndex > 0 && dataColumnIndex < (pageIndex - 1) * 3 + 4);
                dataColumnIndex++
        ) {
            TextView textView = new TextView(activity);
            textView.setTextColor(Color.WHITE);
            textView.setGravity(Gravity.CENTER);
            DisplayUtil.setFormattedText(textView, layoutProperties.getProperty(columnKeys[dataColumnIndex], ""), columnWidth, fontSize);
            // The tag is the column key. applySortIndicator finds headers by it, and the click
            // handler passes it on as the sort key.
            textView.setTag(columnKeys[dataColumnIndex]);
            // The page 0 header spans three widths, as wide as a full page of three columns.
            if (pageIndex == 0) {
                textView.setLayoutParams(new LinearLayout.LayoutParams(columnWidth * 3, titleDataLayoutHeight));
            } else {
                textView.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, titleDataLayoutHeight));
            }
            textView.setCompoundDrawables(null, null, null, null);
            textView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Taps before data is loaded are ignored, so sortState does not advance.
                    if (!isDataLoaded) {
                        return;
                    }

                    // In Custom mode, quote subscriptions and the push listener are dropped before
                    // sorting, and queryGroups(true) runs afterwards instead of message 21.
                    if (configBundle.getBoolean("Custom", false)) {
                        unsubscribeQuotes();
                        NetworkManager.getInstance().removePushListener(pushListener);
                    }

                    // Cycles through 0 to 2. For a new column, applySortIndicator forces state 1
                    // anyway.
                    sortState++;
                    if (sortState > 2) {
                        sortState = 0;
                    }

                    applySortIndicator(view.getTag().toString());
                    // Called after the items are reordered, so it sees the new order.
                    rebuildCodeIndex();
                    if (!configBundle.getBoolean("Custom", false)) {
                        uiHandler.sendEmptyMessage(21);
                    } else {
                        queryGroups(true);
                    }
                }
            });
            titleColumnData.addView(textView);
        }

        View viewTitle = page.findViewById(ViewIds.finance_list_manager_main_title);
        // Aligns this page's title with the current horizontal offset: 0 while the left menu is
        // open, scrollDistance otherwise.
        viewTitle.scrollTo(leftMenuOpen ? 0 : scrollDistance, 0);
    }
}
