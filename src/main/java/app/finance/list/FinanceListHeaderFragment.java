/*
 * Lays out the horizontally scrolling quote list. attachToContainer sizes the header, progress bar
 * and columns from the screen size, init and reload choose the column names, and
 * markChangedColumns flags the changed cells of a row that lie in the visible column window.
 * Column width is a quarter of the screen, so four columns fill it, and scrollOffsetX divided by
 * columnWidth decides which columns count as visible. When the list is neither selected nor
 * pinned, its columns come from the stored mode-6 setting.
 */
package app.finance.list;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.StockItemHelper;

import app.customlist2.FinanceListImpl;

public class FinanceListHeaderFragment extends FinanceListImpl {
    @Override
    public void attachToContainer(ViewGroup container) {
        // Example: on a 1080-pixel-wide screen each column is 270 pixels wide and the header is
        // 1080 wide.
        columnWidth = (int)(DisplayUtil.getScreenWidth(activity) / 4.0F);

        view = LayoutInflater.from(activity).inflate(com.daltafen.R.layout.csc_ssf_fragment_finance_list_manager_v2, container, /*attach=*/false);
        testView = (TextView) view.findViewById(com.daltafen.R.id.testTV);

        /**for MainLayout**/
        view.findViewById(com.daltafen.R.id.finance_list_manager_main_layout).getLayoutParams().width = (int) (DisplayUtil.getScreenWidth(activity));

        /**for main **/
        view.setBackgroundColor(-16777216);

        /**for Header **/
        pullDownHeader = ((LinearLayout) view.findViewById(com.daltafen.R.id.finance_list_manager_header));
        // Header height is an eighth of the screen height, and its width spans four columns.
        pullDownHeader.getLayoutParams().height = (int) (DisplayUtil.getScreenHeight(activity) / 8.0F);
        pullDownHeader.getLayoutParams().width = columnWidth * 4;

        ProgressBar progressBar = (ProgressBar) pullDownHeader.findViewById(com.daltafen.R.id.finance_list_maamger_header_progressbar);
        LinearLayout.LayoutParams progressBarParams = (LinearLayout.LayoutParams) progressBar.getLayoutParams();
        // The progress bar is a square a quarter of a column wide, 67 pixels when columns are 270.
        progressBarParams.width = columnWidth / 4;
        progressBarParams.height = columnWidth / 4;
        progressBar.setLayoutParams(progressBarParams);

        TextView headerTextView = (TextView) pullDownHeader.findViewById(com.daltafen.R.id.finance_list_maamger_header_text);
        String headerText = AppConfigHelper.getMessages(activity).getProperty("PULL_REFRESH_HEADER_PULL_TO_UPDATE", "下拉可刷新");
        // Fits the header text into the width of two columns.
        DisplayUtil.setTextFitWidth(headerTextView, headerText, columnWidth * 2, DisplayUtil.dpToPixel(this.activity, 14));

        setupHeaderViews();
        setupTitleColumns();

        // The title row starts at the left in touchNameMode; otherwise it is scrolled three
        // quarters of a screen to the right.
        view.findViewById(com.daltafen.R.id.finance_list_manager_main_title).scrollTo(touchNameMode ? 0 : (int)(DisplayUtil.getScreenWidth(activity) * 3.0F / 4.0F), 0);

        // Apply the horizontal scroll offset to the data area
        if (!scrollToMode) {
            // scrollBy adds scrollOffsetX to the current position, whereas scrollTo in
            // scrollToMode sets the position outright.
            dataLayout.scrollBy(scrollOffsetX, 0);
        } else {
            dataLayout.scrollTo(scrollOffsetX, 0);
        }

        setTitle(null);

        // Only lists that are neither selected nor pinned register the layout listener.
        if (!this.isSelected && !this.isPinned) {
            view.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }
    }

    @Override
    public void init(Activity activity, Bundle savedInstanceState) {
        super.init(activity, savedInstanceState);

        // Names saved in the bundle under ColumnName take precedence over the stored mode-6
        // columns. A selected or pinned list with no saved names keeps the names set by
        // super.init.
        if ((savedInstanceState != null) && (savedInstanceState.containsKey("ColumnName"))) {
            this.columnNames = savedInstanceState.getStringArray("ColumnName");
        } else if (!this.isSelected && !this.isPinned) {
            this.columnNames = StockItemHelper.loadColumnsForMode(activity, 6);
        }

        // Three fewer than the column count, e.g. 13 for 16 columns.
        this.maxScrollColumn = (this.columnNames.length - 3);
    }

    @Override
    public void reload() {
        // as init: the stored mode-6 columns, else those of super
        if (!this.isSelected && !this.isPinned) {
            this.columnNames = StockItemHelper.loadColumnsForMode(activity, 6);
        } else {
            super.reload();
        }
    }

    @Override
    protected void markChangedColumns(FinanceRowHolder rowHolder, STKItem oldItem, STKItem newItem) {
        // The visible window depends on whether the offset is a whole number of columns. At a
        // floatCheck of 2.0 the window runs from column 2 to 5; otherwise it runs from start to
        // start + 2.
        float floatCheck = scrollOffsetX / columnWidth;

        if (floatCheck == (int)floatCheck) {
            visibleColumnStart = (scrollOffsetX / columnWidth);
            visibleColumnEnd = (visibleColumnStart + 3.0);
        } else {
            if ((0.0 < floatCheck) && (floatCheck < 1.0)) {
                visibleColumnStart = (scrollOffsetX / columnWidth);
                visibleColumnEnd = (visibleColumnStart + 2.0);
            } else if (floatCheck == 1.0) {
                visibleColumnStart = (scrollOffsetX / columnWidth);
                visibleColumnEnd = (visibleColumnStart + 2.0);
            } else if (1.0 < floatCheck) {
                visibleColumnStart = (scrollOffsetX / columnWidth);
                visibleColumnEnd = (visibleColumnStart + 2.0);
            } else {
                visibleColumnStart = (scrollOffsetX / columnWidth);
                visibleColumnEnd = (visibleColumnStart + 2.0);
            }
        }

        // A column counts as changed when its old value is non-null and differs from the new one.
        // columnChanged is set even for columns outside the window, but markChanged is called only
        // for columns inside it.
        for (int i = 0; i < columnNames.length; i++) {
            if ((oldItem.currentPrice != null) && (StockItemHelper.getItemField(oldItem, columnNames[i]) != null)
                    && (!StockItemHelper.getItemField(oldItem, columnNames[i]).equals(StockItemHelper
                    .getItemField(newItem, columnNames[i])))) {
                // When oldItem.currentPrice is set, only a changed CURRENT_PRICE column is handled
                // here. Other changed columns reach the else branch only while
                // oldItem.currentPrice is null.
                if (columnNames[i].equals("CURRENT_PRICE")) {
                    columnChanged = true;
                    if ((i >= visibleColumnStart) && (i <= visibleColumnEnd)) {
                        if ((newItem.type == null) || (!newItem.type.equals("ZZ"))) {
                            rowHolder.dataText.markChanged(oldItem.code, columnNames[i]);
                        } else if ((!columnNames[i].equals("BUY")) && (!columnNames[i].equals("SELL"))) {
                            rowHolder.dataText.markChanged(oldItem.code, columnNames[i]);
                        }
                    }
                }
            } else if ((StockItemHelper.getItemField(oldItem, columnNames[i]) != null)
                    && (!StockItemHelper.getItemField(oldItem, columnNames[i]).equals(
                    StockItemHelper.getItemField(newItem, columnNames[i])))) {
                columnChanged = true;
                if ((i >= visibleColumnStart) && (i <= visibleColumnEnd)) {
                    // For items of type "ZZ" the BUY and SELL columns are not marked; for every
                    // other type, any changed column in the window is marked.
                    if ((newItem.type == null) || (!newItem.type.equals("ZZ"))) {
                        rowHolder.dataText.markChanged(oldItem.code, columnNames[i]);
                    } else if ((!columnNames[i].equals("BUY")) && (!columnNames[i].equals("SELL"))) {
                        rowHolder.dataText.markChanged(oldItem.code, columnNames[i]);
                    }
                }
            }
        }
    }
}
