/*
 * Shows monthly revenue as a financial table: a fixed left column of row names and a right data
 * area that scrolls sideways through a shared scroller. The fragment supplies the header labels,
 * the spinner entries, the page title and the query command, whose form depends on VIP status, and
 * it hands the rows to MonthlyIncomeAdapter. The adapter holds the FinancialItem rows and the set
 * of data keys each row shows. Choosing a column swaps that key set and refreshes the list. Rows
 * are group-only entries with no children, and each row view caches its two text views in a
 * ViewHolder.
 */
package com.drateto.function;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.telegram.QueryBuilder;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.nativeafter.FinancialItem;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.widget.FinanceDataLayout;
import com.drateto.widget.FinanceRowLayout;
import com.drateto.widget.FinanceTextView_V2;

public class MonthlyIncomeFragment extends BaseFinancialFrame {

    public MonthlyIncomeFragment(Context context, String code) {
        super(context, code);
    }

    @Override
    protected void populateHeaderColumns(FinancialItem[] items) {
        // Column titles come from a comma-separated label. The name cell is styled at column width
        // before super builds the remaining header columns.
        columnTitles = labels.getProperty("MONTH_INCOME_COLUMN").split(",");

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) titleNameView.getLayoutParams();
        titleNameView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        params.width = columnWidth;
        titleNameView.setBackgroundColor(0xFF182125);
        DisplayUtil.setTextWithSize(titleNameView, "月別", columnWidth, DisplayUtil.dpToPixels(activity,12), 0xFFA3AEB2);

        // This runs last, so the parent's header building sees columnTitles already set.
        super.populateHeaderColumns(items);
    }

    @Override
    protected void initSpinner() {
        // The spinner entries must be set before super.initSpinner builds the spinner from them.
        menuItems =  appSettings.getProperty("STOCK_INCOME_STATEMENT", "").split(",");
        super.initSpinner();
    }

    @Override
    protected BaseFinancialFrame.FinanceAdapter getAdapter() {
        return new MonthlyIncomeAdapter();
    }

    @Override
    protected String get_header() {
        return labels.getProperty("MONTH_INCOME");
    }

    @Override
    protected String getCommand() {
        // VIP users get a command built by concatTwo and other users one built by concatPair; both
        // use the same prefix and stock code.
        if (CommonInfo.isVip()) {
            return QueryBuilder.getInstance().concatTwo("SpNewRev", code);
        } else {
            return QueryBuilder.getInstance().concatPair("SpNewRev", code);
        }
    }

    @Override
    protected void onColumnSelected(int column) {
        // Column 0 shows keys b, d, e, f and any other column shows c, d, g, f. Both sets have
        // four keys, the same count as the initial set, so row widths computed for the first key
        // set stay correct when views are recycled.
        if (column == 0) {
            adapter.setRowTitles(new String[] { "b", "d", "e", "f" });
        } else {
            adapter.setRowTitles(new String[] { "c", "d", "g", "f" });
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Only group rows are used: the children count is 0 and the child methods return fixed
     * placeholders.
     */
    public class MonthlyIncomeAdapter extends BaseFinancialFrame.FinanceAdapter {

        /**
         * Starts with the same keys that onColumnSelected uses for column 0.
         */
        private String[] columnKeys = new String[]{ "b", "d", "e", "f"};
        private FinancialItem[] items;

        public MonthlyIncomeAdapter() {
        }

        @Override
        public void setItems(FinancialItem[] itemos) {
            items = itemos;
        }

        @Override
        public void setRowTitles(String[] keys) {
            columnKeys = keys;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public View getChildView(int groupPosition, final int childPosition, boolean isLastChild,
                                 View convertView, ViewGroup parent) {
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return 0;
        }

        @Override
        public Object getGroup(int groupPosition) {
            // getGroupCount returns 0 when items is null, so the list does not ask for a row in
            // that case.
            if(items == null)
                return null;
            return items[groupPosition];
        }

        @Override
        public int getGroupCount() {
            if(items == null)
                return 0;
            return items.length;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                                 ViewGroup parent) {

            FinancialItem item = (FinancialItem) getGroup(groupPosition);
            ViewHolder holder;

            // A new row is laid out once and its views are cached. Recycled rows keep that layout,
            // and only their data and colors are refreshed below.
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(LayoutRes.list_item_finance, parent, false);
                convertView.setContentDescription("Column"+groupPosition);
                FinanceRowLayout layout = (FinanceRowLayout) convertView
                        .findViewById(ViewIds.finance_list_item_row_layout);
                // Row width is the name column plus one column per key. With columnWidth 120px and
                // four keys, that is 120 × 5 = 600px.
                layout.getLayoutParams().width = convertView.getLayoutParams().width = (columnWidth * (columnKeys.length + 1));
                layout.getLayoutParams().height = convertView.getLayoutParams().height = (int) DisplayUtil.dpToPixels(activity,40);

                holder = new ViewHolder();
                holder.nameView = (TextView) convertView.findViewById(ViewIds.text_name);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.nameView.getLayoutParams();
                layoutParams.width = columnWidth;
                // The name cell is list_data_height2 dp tall minus 3dp, with both values converted
                // to pixels first.
                layoutParams.height = (int) (DisplayUtil.dpToPixels(activity, activity.getResources().getInteger(ResourceIntegers.list_data_height2))
                        - (int) DisplayUtil.dpToPixels(activity, 3));
                holder.nameView.setLayoutParams(layoutParams);
                holder.nameView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                holder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) DisplayUtil.dpToPixels(activity, 14));

                FinanceDataLayout financeDataLayout = (FinanceDataLayout) convertView.findViewById(ViewIds.right_data);
                financeDataLayout.setContentDescription("RightColumn" + groupPosition);
                // Each row's data area gets the same scroller instance as every other row.
                financeDataLayout.setScroller(scroller);
                financeDataLayout.getLayoutParams().height = (int) DisplayUtil.dpToPixels(activity,40);

                holder.dataView = (FinanceTextView_V2) financeDataLayout
                        .findViewById(ViewIds.right_data_textview);
                holder.dataView.setColumnWidth(columnWidth);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Odd positions get the lighter stripe and even positions the darker one, on both the
            // name cell and the data cell.
            if (groupPosition % 2 > 0) {
                holder.nameView.setBackgroundColor(0xFF171B1E);
                holder.dataView.setBackgroundColor(0xFF171B1E);
            } else {
                holder.nameView.setBackgroundColor(0xFF111416);
                holder.dataView.setBackgroundColor(0xFF111416);
            }

            holder.nameView.setText(item.name);
            holder.nameView.setTag(groupPosition);
            holder.nameView.invalidate();
            holder.dataView.setTag(groupPosition);
            holder.dataView.setData(item);
            // The key set is applied on every bind, so after notifyDataSetChanged a column change
            // also reaches recycled rows.
            holder.dataView.setColumnKey(columnKeys);
            holder.dataView.invalidate();

            // Rows follow the scroller's position, unless the stored offset already matches it.
            if (scrollOffset == 0) {
                convertView.findViewById(ViewIds.right_data).scrollTo(scroller.getCurrX(), 0);
            } else if (scrollOffset != scroller.getCurrX()) {
                convertView.findViewById(ViewIds.right_data).scrollTo(scroller.getCurrX(), 0);
            } else {
                convertView.findViewById(ViewIds.right_data).scrollTo(scrollOffset, 0);
            }

            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

    }

    /**
     * Stored in each row's tag so that recycled rows skip the findViewById lookups.
     */
    private class ViewHolder {

        private TextView nameView;

        private FinanceTextView_V2 dataView;
    }

}
