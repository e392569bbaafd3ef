/*
 * Shows an editable list of item id strings, where each row has a select checkbox, a move-to-top
 * control and drag-to-reorder. Reordering happens in place in itemIds: the drag listener and the
 * row's top control each rewrite that array with a moveItem helper, then notifyDataSetChanged
 * redraws the rows. Ticked rows are tracked in deleteSet, a Bundle from id to boolean that
 * survives recreation through onSaveInstanceState and onCreate. Column widths are computed once in
 * onCreate and shared by the header cells and every row, and the scroll position is kept across
 * view recreation.
 */
package app.home;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.function.BaseStockFragment;
import com.drateto.function.DrawableRes;
import com.drateto.function.LayoutRes;
import com.drateto.function.ViewIds;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.widget.FinanceRowLayout;
import com.drateto.widget.DratetoCheckBox;
import com.drateto.widget.TouchInterceptorListView;

import java.util.ArrayList;
import java.util.List;

public class EditManagerFragment extends BaseStockFragment {

    private final boolean initFlag = false;

    private TouchInterceptorListView listView;
    private EditListAdapter listAdapter;
    /**
     * First visible row and its top pixel offset. They are updated when the scroll state changes
     * and in onDestroyView, then passed to setSelectionFromTop when the view is rebuilt.
     */
    private int savedFirstPosition = 0;
    private int savedTopOffset = 0;

    private TextView chooseHeader;
    private TextView productHeader;
    private TextView voiceHeader;
    private TextView noticeHeader;
    private TextView sortHeader;
    /**
     * Fractions of screen width set in onCreate: 15, 25, 23 and 22 percent. The choose width is
     * also used for the sort header and the move cell, so the five columns add up to the full
     * width.
     */
    private int chooseColumnWidth;
    private int productColumnWidth;
    private int alertColumnWidth;
    private int topColumnWidth;

    LinearLayout editLayout;
    Button confirmButton;
    Button deleteButton;
    /**
     * Maps each item id to true while its row's checkbox is ticked; ids never toggled are absent
     * and read as false.
     */
    private Bundle deleteSet;

    /**
     * Row labels in display order; reordering rewrites this array in place, so its length never
     * changes.
     */
    private String[] itemIds;

    private View rootView;
    /**
     * Set by any drag move, top move or checkbox toggle; the drop listener uses it to decide
     * whether a redraw is needed.
     */
    private boolean hasChanged = false;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under "mChooseSet", the same key onCreate restores deleteSet from.
        outState.putBundle("mChooseSet", deleteSet);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            deleteSet = new Bundle();
        } else {
            deleteSet = savedInstanceState.getBundle("mChooseSet");
        }
        // On a 1080 px wide screen these give 162, 270, 248 and 237 px, with the int casts
        // truncating 248.4 and 237.6.
        chooseColumnWidth = (int) (DisplayUtil.getScreenWidth(activity) * 15.0f / 100);
        productColumnWidth = (int) (DisplayUtil.getScreenWidth(activity) / 4.0f);
        alertColumnWidth = (int) (DisplayUtil.getScreenWidth(activity) * 23.0f / 100);
        topColumnWidth = (int) (DisplayUtil.getScreenWidth(activity) * 22.0f / 100);
    }

    @Override
    public View onCreateView(LayoutInflater i, ViewGroup container, Bundle b) {
        layoutProperties = AppConfigHelper.getMessages(activity);
        stringProperties = AppConfigHelper.getConfig(activity);

        rootView = i.inflate(LayoutRes.editmanager_mainlayout, container, false);
        rootView.setBackgroundColor(Color.BLACK);

        FinanceRowLayout header = (FinanceRowLayout) rootView.findViewById(ViewIds.quotes_edit_title);
        header.setIsTitle(true);

        chooseHeader = (TextView) rootView.findViewById(ViewIds.quotes_edit_column_choose);
        productHeader = (TextView) rootView.findViewById(ViewIds.quotes_edit_column_product);
        voiceHeader = (TextView) rootView.findViewById(ViewIds.quotes_edit_column_voice);
        voiceHeader.setVisibility(View.VISIBLE);
        noticeHeader = (TextView) rootView.findViewById(ViewIds.quotes_edit_column_notice);
        sortHeader = (TextView) rootView.findViewById(ViewIds.quotes_edit_column_sort);

        DisplayUtil.setupText(chooseHeader, layoutProperties.getProperty("FINANCE_LIST_MANAGER_EDIT_SELECT", "選取"), chooseColumnWidth, DisplayUtil.getScaledSize(activity, 12));
        DisplayUtil.setupText(productHeader, layoutProperties.getProperty("EASY_LIST_MANAGER_EDIT_PRONAME", "類別名稱"), productColumnWidth, DisplayUtil.getScaledSize(activity, 12));
        DisplayUtil.setupText(voiceHeader, layoutProperties.getProperty("FINANCE_LIST_MANAGER_EDIT_ALERT", "警示"), alertColumnWidth, DisplayUtil.getScaledSize(activity, 12));
        DisplayUtil.setupText(noticeHeader, layoutProperties.getProperty("EASY_LIST_MANAGER_EDIT_TOP", "置頂"), topColumnWidth, DisplayUtil.getScaledSize(activity, 12));
        DisplayUtil.setupText(sortHeader, layoutProperties.getProperty("FINANCE_LIST_MANAGER_EDIT_SORT", "排序"), chooseColumnWidth, DisplayUtil.getScaledSize(activity, 12));

        // The list is found by tag rather than by id; its adapter reads itemIds and deleteSet from
        // this fragment.
        listView = (TouchInterceptorListView) rootView.findViewWithTag("ListviewDrag");
        listView.setDividerHeight(0);
        listAdapter = new EditListAdapter();
        listView.setAdapter(listAdapter);

        // Restores the position saved before the view was destroyed; both values start at 0, which
        // shows the top of the list.
        listView.setSelectionFromTop(savedFirstPosition, savedTopOffset);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // getChildAt(0) is null when no rows are laid out, so the saved position is left
                // unchanged in that case.
                View v = view.getChildAt(0);
                if (v != null) {
                    savedFirstPosition = view.getFirstVisiblePosition();
                    savedTopOffset = v.getTop();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        listView.setDropListener(new TouchInterceptorListView.OnDropListener() {

            @Override
            public void drop(int from, int to) {
                // Drag finished: no row stays hidden any more
                listAdapter.highlightPosition = -100;
                // When the drop lands where it started and hasChanged is still false, drag never
                // hid a row, so the redraw is skipped.
                if (from == to && !hasChanged) {
                    return;
                }
                listAdapter.notifyDataSetChanged();
            }
        });

        listView.setDragListener(new TouchInterceptorListView.OnDragListener() {
            // Moves one element from index from to index to and shifts the ones in between, e.g.
            // [A,B,C,D] with from 3 and to 0 becomes [D,A,B,C]. The result is copied back into the
            // same array, so callers see the change through itemIds.
            private void moveItem(Object[] data, int from, int to) {
                List<Object> newList = new ArrayList<Object>();
                for (int m = 0; m < data.length; m++) {
                    newList.add(data[m]);
                }

                Object temp = newList.remove(from);
                newList.add(to, temp);

                for (int n = 0; n < data.length; n++) {
                    data[n] = newList.get(n);
                }
            }

            @Override
            public void drag(int from, int to) {
                // Each step moves the id at once and hides the row now at the target index through
                // highlightPosition, until drop resets it.
                if (from != to) {
                    hasChanged = true;
                    moveItem(itemIds, from, to);
                    listAdapter.highlightPosition = to;
                    listAdapter.notifyDataSetChanged();
                }
            }
        });

        editLayout = (LinearLayout) rootView.findViewById(ViewIds.androidcht_ui_finance_edit_layout);
        editLayout.setVisibility(View.VISIBLE);
        confirmButton = (Button) rootView.findViewById(ViewIds.left_edit_confirm_button);
        deleteButton = (Button) rootView.findViewById(ViewIds.right_edit_delete_button);


        return rootView;
    }

    /**
     * Caches one row's child views in the row's tag, so recycled rows skip the view lookups.
     */
    private class EditRowHolder {
        DratetoCheckBox deleteCheck;
        ImageView moveIcon;
        TextView nameText;
        TextView topText;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Saves the scroll position again here as well, so the latest offset is kept even if no
        // scroll state change followed the last movement.
        savedFirstPosition = listView.getFirstVisiblePosition();
        View v = listView.getChildAt(0);
        if (v != null) {
            savedTopOffset = v.getTop();
        }
    }

    /**
     * Binds itemIds to rows: each row shows the id as its name, a checkbox bound to deleteSet and
     * a control that moves the row to the top. highlightPosition names the single row drawn
     * invisible during a drag; -1 and -100 match no row.
     */
    public class EditListAdapter extends BaseAdapter {

        private int highlightPosition;
        private int topButtonSize;
        private int checkBoxSize;

        public EditListAdapter() {
            super();
            highlightPosition = -1;
            topButtonSize = (int) DisplayUtil.getScaledSize(activity, 30);
            checkBoxSize = (int) DisplayUtil.getScaledSize(activity, 25);
        }

        @Override
        public int getCount() {

            int length = 0;
            // Returns 0 while itemIds is null or its first entry is empty, so the list shows no
            // rows in those cases.
            if (itemIds != null && !itemIds[0].isEmpty()) {
                length = itemIds.length;
            }

            return length;
        }

        @Override
        public Object getItem(int position) {
            return itemIds[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final EditRowHolder holder;
            // Sizing is done only when a row is first inflated; recycled rows keep these layout
            // params and only rebind their data below.
            if (convertView == null) {
                holder = new EditRowHolder();
                convertView = activity.getLayoutInflater().inflate(LayoutRes.easyedit_adapter_layout, parent, false);
                holder.deleteCheck = (DratetoCheckBox) convertView.findViewWithTag("ImageDelete");
                holder.moveIcon = (ImageView) convertView.findViewWithTag("ImageMove");
                holder.nameText = (TextView) convertView.findViewWithTag("TextName");
                holder.topText = (TextView) convertView.findViewWithTag("TextTop");

                // Cells use the same widths as the header columns, so rows line up under the
                // titles.
                convertView.findViewWithTag("ViewDelete").setLayoutParams(new LinearLayout.LayoutParams(chooseColumnWidth, LayoutParams.MATCH_PARENT));
                convertView.findViewWithTag("ViewName").setLayoutParams(new LinearLayout.LayoutParams(productColumnWidth, LayoutParams.MATCH_PARENT));
                convertView.findViewWithTag("ViewAlert").setLayoutParams(new LinearLayout.LayoutParams(alertColumnWidth, LayoutParams.MATCH_PARENT));
                convertView.findViewWithTag("ViewTop").setLayoutParams(new LinearLayout.LayoutParams(topColumnWidth, LayoutParams.MATCH_PARENT));
                convertView.findViewWithTag("ViewMove").setLayoutParams(new LinearLayout.LayoutParams(chooseColumnWidth, LayoutParams.MATCH_PARENT));

                holder.moveIcon.setBackgroundResource(DrawableRes.ic_move_v3);

                LayoutParams deleteCheckParams = holder.deleteCheck.getLayoutParams();
                final int deleteCheckSize = checkBoxSize;
                deleteCheckParams.height = deleteCheckParams.width = deleteCheckSize;
                holder.deleteCheck.setLayoutParams(deleteCheckParams);

                LayoutParams moveIconParams = holder.moveIcon.getLayoutParams();
                moveIconParams.width = (int) DisplayUtil.getScaledSize(activity, 25);
                moveIconParams.height = (int) DisplayUtil.getScaledSize(activity, 10);
                holder.moveIcon.setLayoutParams(moveIconParams);

                LayoutParams topTextParams = holder.topText.getLayoutParams();
                topTextParams.height = topTextParams.width = topButtonSize;
                holder.topText.setLayoutParams(topTextParams);

                // Fixes each row at 48 scaled units high.
                convertView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, (int) DisplayUtil.getScaledSize(activity, 48)));
                convertView.setTag(holder);
            } else {
                holder = (EditRowHolder) convertView.getTag();
            }

            final int aBackgroundColor = 0xFF111416;
            final int bBackgroundColor = 0xFF090A0B;

            // Even positions get the lighter shade and odd positions the darker one, so the
            // stripes follow position rather than item after a reorder.
            if (position % 2 == 0) {
                convertView.setBackgroundColor(aBackgroundColor);
            } else {
                convertView.setBackgroundColor(bBackgroundColor);
            }

            // Listeners are replaced on every bind because rows are recycled; each one captures
            // this call's position, so it acts on the id now shown in the row.
            holder.deleteCheck.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    hasChanged = true;

                    // Flips the stored flag; the first click on an id stores true, because the
                    // default read is false.
                    deleteSet.putBoolean(itemIds[position], !deleteSet.getBoolean(itemIds[position], false));
                }
            });

            // Sets the box from deleteSet so a recycled row doesn't carry over another item's
            // state.
            holder.deleteCheck.setChecked(deleteSet.getBoolean(itemIds[position], false));

            // Name width is two fifths of the truncated screen width in integer math, e.g. 1080 *
            // 2 / 5 = 432 px.
            DisplayUtil.setupText(holder.nameText, itemIds[position], (int) DisplayUtil.getScreenWidth(activity) * 2 / 5, (int) DisplayUtil.getScaledSize(activity, 14));
            holder.nameText.invalidate();
            // Hides only the row at highlightPosition and makes every other row visible, which
            // undoes a hide left on a recycled view.
            convertView.setVisibility(highlightPosition == position ? View.INVISIBLE : View.VISIBLE);

            convertView.findViewWithTag("TextTop").setOnClickListener(new View.OnClickListener() {

                private void moveItem(Object[] data, int from, int to) {
                    List<Object> newList = new ArrayList<Object>();
                    for (int m = 0; m < data.length; m++) {
                        newList.add(data[m]);
                    }

                    Object temp = newList.remove(from);
                    newList.add(to, temp);

                    for (int n = 0; n < data.length; n++) {
                        data[n] = newList.get(n);
                    }
                }

                @Override
                public void onClick(View v) {
                    // Row 0 is already at the top; otherwise moving from position to 0 turns
                    // [A,B,C] with position 2 into [C,A,B].
                    if (position != 0) {
                        hasChanged = true;
                        moveItem(itemIds, position, 0);


                        listAdapter.notifyDataSetChanged();
                    }
                }
            });
            return convertView;
        }
    }
}
