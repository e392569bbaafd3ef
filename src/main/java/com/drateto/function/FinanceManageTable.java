/*
 * Shows financial ratio data as an expandable table of three groups, with one horizontally
 * scrolling row per value. populateHeaderColumns fills columnTitles from each item's yq field. The
 * spinner's first entry loads typeAItems and every other entry loads typeBItems; either way it
 * goes through the adapter's setItems. buildGroups then turns the item array into rows: each row
 * holds one chosen field from every item, in item order. Row labels come from the
 * MANAGE_CHILD_ROW_1 to 3 label lists and group headings from MANAGE_GROUP_ROW. Every row view is
 * given the shared scroller and scrolled to its current x.
 */
package com.drateto.function;

import app.settings.LayoutIds;
import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.telegram.QueryBuilder;

import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.nativeafter.FinancialItem;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.widget.FinanceDataLayout;
import com.drateto.widget.FinanceRowLayout;
import com.drateto.widget.FinanceTextView_V3;
import com.drateto.widget.DratetoTextView;

import java.util.ArrayList;

public class FinanceManageTable extends BaseFinancialFrame {

    /**
     * Labels for the child rows of groups 0, 1 and 2. getChildrenCount takes its counts from these
     * arrays, so each list may hold at most as many entries as the matching key array of the
     * adapter has keys (4, 4 and 2). Otherwise getChild asks groups2 for a row that buildGroups
     * never built.
     */
    String[] childRows1 = labels.getProperty("MANAGE_CHILD_ROW_1").split(",");
    String[] childRows2 = labels.getProperty("MANAGE_CHILD_ROW_2").split(",");
    String[] childRows3 = labels.getProperty("MANAGE_CHILD_ROW_3").split(",");

    /**
     * Group headings; rowTextAt sends every group index above 1 to childRows3.
     */
    String[] groupRows = labels.getProperty("MANAGE_GROUP_ROW").split(",");

    public FinanceManageTable(Context context, String obj) {
        super(context, obj);
    }

    /**
     * Copies each item's yq into columnTitles at the same index, then sizes the left title cell to
     * one columnWidth and gives it a fixed label before the base class runs. After a call with
     * fewer items, the entries past typeA.length keep their earlier values.
     */
    @Override
    protected void populateHeaderColumns(FinancialItem[] typeA) {

        // The array is reallocated when a later call has more items than it holds.
        if (columnTitles == null || columnTitles.length < typeA.length) {
            columnTitles = new String[typeA.length];
        }
        for (int i = 0; i < typeA.length; i++) {
            columnTitles[i] = typeA[i].yq;
        }

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) titleNameView
                .getLayoutParams();
        lp.width = columnWidth;
        titleNameView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

        titleNameView.setBackgroundColor(0xff090a0b);

        DisplayUtil.setAutoSizeText(titleNameView,
                "科目"
                , columnWidth,
                DisplayUtil.dpToPx(activity, 12), 0xffa3aeb2);

        super.populateHeaderColumns(typeA);
    }

    /**
     * menuItems is assigned before the base call, from STOCK_PROFIT_LOSS_ITEM split on commas or
     * from the two-entry default when that setting is absent. onColumnSelected maps position 0 to
     * typeAItems and every other position to typeBItems.
     */
    @Override
    protected void initSpinner() {
        menuItems = appSettings.getProperty("STOCK_PROFIT_LOSS_ITEM",
                "當季合併,累計合併").split(",");
        super.initSpinner();
    }

    @Override
    protected FinanceAdapter getAdapter() {
        return new FinanceTableAdapter();
    }

    @Override
    protected String[] getRowtitle() {
        return super.getRowtitle();
    }

    @Override
    protected String get_header(){
        return labels.getProperty("MANAGEMENT_CAPACITY");
    }

    /**
     * Both branches send the same procedure name and this.code; only the QueryBuilder method
     * differs: concatTwo when CommonInfo.isVip() is true, concatPair otherwise.
     */
    @Override
    protected String getCommand() {

        if(CommonInfo.isVip()){
            return  QueryBuilder.getInstance().concatTwo("SpNewFinRatio3", this.code);
        } else {
            return  QueryBuilder.getInstance().concatPair("SpNewFinRatio3", this.code);
        }

    }

    /**
     * setItems rebuilds the grouped rows from the chosen array through buildGroups, and the notify
     * call then asks the list to redraw with them.
     */
    @Override
    protected void onColumnSelected(int selectedItem) {
        if (selectedItem == 0) {
            adapter.setItems(typeAItems);
        } else {
            adapter.setItems(typeBItems);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Expandable-list adapter over three fixed groups. groups2 holds three row lists, and each row
     * is an ArrayList with one value per item, so the size of a row equals the item count and sets
     * the row's width.
     */
    public class FinanceTableAdapter extends FinanceAdapter {

        /**
         * Each key picks the FinancialItem field of the same letter for one row of group 0; a key
         * with no match yields an empty string for every item. The number of keys sets how many
         * rows the group gets.
         */
        private String[] keysOfFirstGroup = { "a", "b", "c", "d" };
        private String[] keysOfSecondGroup = { "f", "g", "h", "i" };
        /**
         * Group 2 has only two keys, so it gets two rows.
         */
        private String[] keysOfThirdGroup = { "j", "k"};

        /**
         * currentRows is the row list of the group being built and groups2 holds the finished
         * lists. The lists are raw, so getChild returns Object and callers cast it to ArrayList.
         */
        private ArrayList currentRows, groups2;

        private final int headerColor = 0xff182125;
        private final int textColor = 0xffa3aeb2;

        /**
         * Example: with 3 items, group 0 gets 4 rows of 3 values each, and row 0 holds items[0].a,
         * items[1].a and items[2].a. An empty items array leaves every row empty, so getChildView
         * sizes each row to a single columnWidth.
         */
        private void buildGroups(FinancialItem[] items) {
            if (groups2 == null)
                groups2 = new ArrayList();
            else
                groups2.clear();

            if (currentRows == null)
                currentRows = new ArrayList();
            else
                currentRows.clear();

            ArrayList group;

            for (int groupidx = 0; groupidx < keysOfFirstGroup.length; groupidx++) {
                group = new ArrayList();
                for (int itemidx = 0; itemidx < items.length; itemidx++) {
                    group.add(keysOfFirstGroup[groupidx].equals("a") ? items[itemidx].a
                            : keysOfFirstGroup[groupidx].equals("b") ? items[itemidx].b
                            : keysOfFirstGroup[groupidx].equals("c") ? items[itemidx].c
                            : keysOfFirstGroup[groupidx].equals("d") ? items[itemidx].d
                            : "");
                }
                currentRows.add(group);
            }
            groups2.add(currentRows);

            // currentRows was added to groups2 by reference, so it is replaced with a new list
            // here rather than cleared; clearing it would also empty the group just stored.
            currentRows = new ArrayList();

            for (int groupidx = 0; groupidx < keysOfSecondGroup.length; groupidx++) {
                group = new ArrayList();
                for (int itemidx = 0; itemidx < items.length; itemidx++) {
                    group.add(keysOfSecondGroup[groupidx].equals("f") ? items[itemidx].f
                            : keysOfSecondGroup[groupidx].equals("g") ? items[itemidx].g
                            : keysOfSecondGroup[groupidx].equals("h") ? items[itemidx].h
                            : keysOfSecondGroup[groupidx].equals("i") ? items[itemidx].i
                            : "");
                }
                currentRows.add(group);
            }
            groups2.add(currentRows);

            currentRows = new ArrayList();

            for (int groupidx = 0; groupidx < keysOfThirdGroup.length; groupidx++) {
                group = new ArrayList();
                for (int itemidx = 0; itemidx < items.length; itemidx++) {
                    group.add(keysOfThirdGroup[groupidx].equals("j") ? items[itemidx].j
                            : keysOfThirdGroup[groupidx].equals("k") ? items[itemidx].k

                            : "");
                }
                currentRows.add(group);
            }
            groups2.add(currentRows);
        }

        /**
         * Groups 0 and 1 have their own label lists and every other group index uses childRows3.
         * children indexes the array directly, so it must be below that array's length.
         */
        private String rowTextAt(int group, int children) {
            if (group == 0)
                return childRows1[children];
            else if (group == 1)
                return childRows2[children];
            else
                return childRows3[children];
        }


        @Override
        public void setItems(FinancialItem[] items) {
            buildGroups(items);
        }

        @Override
        public void setRowTitles(String[] rowTitles) {
            super.setRowTitles(rowTitles);
        }

        /**
         * Returns a whole row, not one cell. setItems must run before any child is asked for,
         * because groups2 stays null until buildGroups creates it.
         */
        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return ((ArrayList)groups2.get(groupPosition)).get(childPosition);
        }

        /**
         * Every child shares id 0, which goes with hasStableIds returning false.
         */
        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        /**
         * Inflation and sizing happen only when no recycled view is passed in; the coloring, text
         * and scroll steps below run on every call.
         */
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

            final ChildViewHolder cHolder;
            ArrayList column = (ArrayList) getChild(groupPosition, childPosition);

            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(
                        LayoutIds.list_item_finance_v2, parent, false);
                convertView.setContentDescription("Column" + groupPosition);
                FinanceRowLayout row = (FinanceRowLayout) convertView
                        .findViewById(ViewIds.finance_list_item_row_layout);
                // One extra column is kept for the name cell: with 5 values and a columnWidth of
                // 120 px, the row is 720 px wide.
                int rowWidth = columnWidth * (column.size() + 1);
                row.getLayoutParams().width = rowWidth;
                convertView.getLayoutParams().width = rowWidth;

                int rowHeight = DisplayUtil.dpToPx(activity, 40);
                row.getLayoutParams().height = rowHeight;
                convertView.getLayoutParams().height = rowHeight;

                cHolder = new ChildViewHolder();
                cHolder.nameView = (TextView) convertView
                        .findViewById(ViewIds.text_name);

                LinearLayout.LayoutParams nameLp = (LinearLayout.LayoutParams) cHolder.nameView
                        .getLayoutParams();
                nameLp.width = columnWidth;
                cHolder.nameView.setLayoutParams(nameLp);
                cHolder.nameView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                cHolder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 14));


                FinanceDataLayout dataLayout = (FinanceDataLayout) convertView
                        .findViewById(ViewIds.right_data);
                dataLayout.setContentDescription("RightColumn" + groupPosition);
                // Every row's data layout gets the same scroller, and its current x is read below
                // to set the row's horizontal offset.
                dataLayout.setScroller(scroller);
                dataLayout.getLayoutParams().height = rowHeight;
                cHolder.dataView = (FinanceTextView_V3) dataLayout
                        .findViewById(ViewIds.right_data_textview);
                cHolder.dataView.setColumnWidth(columnWidth);
                // The holder is stored as the tag so that a recycled view skips the lookups and
                // sizing above.
                convertView.setTag(cHolder);
            } else {
                cHolder = (ChildViewHolder) convertView.getTag();
            }

            // Odd child positions get one background color and even positions the other. The
            // pattern starts again in each group because childPosition counts within its group.
            if (childPosition % 2 > 0) {
                cHolder.nameView.setBackgroundColor(0xff171b1e);
                cHolder.dataView
                        .setBackgroundColor(0xff171b1e);
            } else {
                cHolder.nameView.setBackgroundColor(0xff111416);
                cHolder.dataView
                        .setBackgroundColor(0xff111416);
            }

            cHolder.nameView.setText(rowTextAt(groupPosition, childPosition));
            cHolder.nameView.setTag(childPosition);
            cHolder.nameView.invalidate();

            cHolder.dataView.setTag(childPosition);
            // The data view gets the whole row list and draws it in columns of columnWidth set at
            // inflation.
            cHolder.dataView.setColumn(column);
            cHolder.dataView.invalidate();

            // Every branch ends at the scroller's current x. With scrollOffset 0 and currX 240, or
            // scrollOffset 100 and currX 240, the layout scrolls to 240. With both at 240, the
            // last branch also scrolls to 240.
            if (scrollOffset == 0) {
                convertView.findViewById(ViewIds.right_data).scrollTo(
                        scroller.getCurrX(), 0);
            } else if (scrollOffset != scroller.getCurrX()) {
                convertView.findViewById(ViewIds.right_data).scrollTo(
                        scroller.getCurrX(), 0);
            } else {
                convertView.findViewById(ViewIds.right_data).scrollTo(
                        scrollOffset, 0);
            }

            return convertView;
        }

        /**
         * The counts come from the label arrays, not from groups2, and positions above 2 have no
         * children.
         */
        @Override
        public int getChildrenCount(int groupPosition) {
            if (groupPosition == 0) {
                return childRows1.length;
            } else if (groupPosition == 1) {
                return childRows2.length;
            } else if (groupPosition == 2) {
                return childRows3.length;
            } else {
                return 0;
            }
        }

        @Override
        public Object getGroup(int groupPosition) {
            if (groupRows == null)
                return null;
            return groupRows[groupPosition];
        }

        /**
         * This count must not exceed the three groups that buildGroups creates, because
         * getGroupView reads getChild(groupPosition, 0) to size each header.
         */
        @Override
        public int getGroupCount() {
            if (groupRows == null)
                return 0;
            return groupRows.length;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        /**
         * Group headers are set up like the child rows: width comes from the size of the group's
         * first row, height from half of list_data_height2, and the same scroll logic runs. If
         * that resource holds 60, the header is dpToPx(60) / 2 px high and the title cell is
         * dpToPx(3) shorter.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

            GroupViewHolder holder;

            String text = getGroup(groupPosition).toString();

            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(
                        LayoutIds.list_item_finance_group, parent, false);

                AbsListView.LayoutParams lp = (AbsListView.LayoutParams) convertView
                        .getLayoutParams();
                lp.height = DisplayUtil
                        .dpToPx(activity,
                                activity.getResources().getInteger(
                                        ResourceIntegers.list_data_height2)) / 2;

                convertView.setBackgroundColor(headerColor);

                FinanceRowLayout row = (FinanceRowLayout) convertView
                        .findViewById(ViewIds.finance_list_item_row_layout);
                row.setIsTitle(false);

                int rowWidth = columnWidth * (((ArrayList) getChild(groupPosition, 0)).size() + 1);
                row.getLayoutParams().width = rowWidth;
                convertView.getLayoutParams().width = rowWidth;

                int rowHeight = DisplayUtil
                        .dpToPx(activity,
                                activity.getResources().getInteger(
                                        ResourceIntegers.list_data_height2)) / 2;
                row.getLayoutParams().height = rowHeight;
                convertView.getLayoutParams().height = rowHeight;

                holder = new GroupViewHolder();
                holder.titleView = (DratetoTextView) convertView
                        .findViewById(ViewIds.text_name);

                LinearLayout.LayoutParams titleLp = (LinearLayout.LayoutParams) holder.titleView
                        .getLayoutParams();
                titleLp.width = columnWidth;
                titleLp.height = DisplayUtil
                        .dpToPx(activity,
                                activity.getResources().getInteger(
                                        ResourceIntegers.list_data_height2))
                        / 2
                        - DisplayUtil.dpToPx(activity, 3);
                holder.titleView.setLayoutParams(titleLp);
                holder.titleView.setGravity(Gravity.LEFT);
                holder.titleView.setTextSize(DisplayUtil.dpToPx(activity,
                        activity.getResources().getInteger(
                                ResourceIntegers.system_setting_custom_hint_text_size)));

                FinanceDataLayout dataLayout = (FinanceDataLayout) convertView
                        .findViewById(ViewIds.right_data);
                dataLayout.setContentDescription("RightColumn" + groupPosition);
                dataLayout.setScroller(scroller);

                convertView.setTag(holder);
            } else {
                holder = (GroupViewHolder) convertView.getTag();
            }
            // Text, color and tag are set on every call, so a recycled header shows the current
            // group's title.
            holder.titleView.setText(text);
            holder.titleView.setTextColor(textColor);
            holder.titleView.setTag(groupPosition);

            holder.titleView.invalidate();

            if (scrollOffset == 0) {
                convertView.findViewById(ViewIds.right_data).scrollTo(
                        scroller.getCurrX(), 0);
            } else if (scrollOffset != scroller.getCurrX()) {
                convertView.findViewById(ViewIds.right_data).scrollTo(
                        scroller.getCurrX(), 0);
            } else {
                convertView.findViewById(ViewIds.right_data).scrollTo(
                        scrollOffset, 0);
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
     * Cached in a child row's tag so that the name and data views are looked up once, at
     * inflation.
     */
    private class ChildViewHolder {
        TextView nameView;
        FinanceTextView_V3 dataView;
    }

    /**
     * Cached in a group header's tag for the same reason.
     */
    private class GroupViewHolder {
        DratetoTextView titleView;
    }


}
