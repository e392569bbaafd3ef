/*
 * Lets the user reorder a list of names by dragging, tick which names are shown, restore a cached
 * default order, and store the result. The drag listener reorders the names array in place and the
 * adapter reads rows from it, while a Bundle keyed by name holds each tick, so a tick follows its
 * name when the row moves. onCreateView loads both from configBundle before setupViews builds the
 * list. The Finish button then goes through the handler to saveAndExit, which writes two
 * comma-joined strings to SqliteCacheUtil under keys chosen by groupCode.
 */
package com.drateto.function;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.dialog.DialogHelper;

import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SqliteCacheUtil;
import com.drateto.widget.DratetoCheckBox;
import com.drateto.widget.TouchInterceptorListView;

import java.util.ArrayList;

public class InternationalListEditFragment extends BaseStockFragment {
    /**
     * Message codes for handler; REFRESH, REFRESH_LIST and REFRESH_ITEMS all lead to the same
     * adapter refresh.
     */
    private final int MSG_REFRESH = 0;
    private final int MSG_HIDE_PROGRESS = 1;
    private final int MSG_SHOW_PROGRESS = 2;
    private final int MSG_REFRESH_LIST = 3;
    private final int MSG_REFRESH_ITEMS = 4;
    private final int MSG_UNUSED_FIVE = 5;
    private final int MSG_CONFIRM_SAVE = 6;
    private final int MSG_TIMEOUT = 7;
    private final int MSG_FINISH_SAVE = 8;

    private View rootView;
    private View progressBar;
    private View actionBarView;
    private TouchInterceptorListView listView;
    private String title;

    /**
     * Set by a drag that moves a row, a checkbox tap or the restore button; Finish saves only
     * while this is true and saveConfirmed is false.
     */
    private boolean modified = false;
    private boolean returning = true;
    /**
     * Becomes true just before saveAndExit runs, so a later Finish tap only leaves the screen and
     * does not save again.
     */
    private boolean saveConfirmed = false;
    /**
     * First visible row and its top pixel offset, updated when the scroll state changes and in
     * onPause, and applied by setupViews when the list is rebuilt.
     */
    private int savedFirstVisible = 0;
    private int savedTopOffset = 0;

    /**
     * Chooses which cache keys restore and save use; only 0502, 0501 and 0504 map to keys, so with
     * any other value restore reads no cache and save writes nothing.
     */
    public String groupCode = null;

    /**
     * Current row order, reordered in place by the drag listener and replaced by the restore
     * button; the adapter reads rows straight from it.
     */
    private String[] originalNames;
    /**
     * Names that start ticked each time the view is created.
     */
    private String[] showNames;
    /**
     * Maps each name to its tick; a name with no entry counts as unticked because getBoolean
     * defaults to false. Because it is keyed by name, ticks follow rows as they move, and
     * duplicate names would share one tick.
     */
    private Bundle selectedState;

    /**
     * Returning true marks a message as handled; the timeout case breaks out of the switch and so
     * returns false.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH:
                case MSG_REFRESH_ITEMS:
                case MSG_REFRESH_LIST:
                    adapter.notifyDataSetChanged();
                    return true;
                case MSG_HIDE_PROGRESS:
                    progressBar.setVisibility(View.INVISIBLE);
                    return true;
                case MSG_SHOW_PROGRESS:
                    progressBar.setVisibility(View.VISIBLE);
                    return true;
                case MSG_TIMEOUT:
                    functionHost.dismissProgressDialog();
                    DialogHelper.createMessageDialog(activity,
                            layoutProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"), null).show();
                    // Drops every pending message and callback on this handler, so nothing queued
                    // still runs after the timeout notice.
                    handler.removeCallbacksAndMessages(null);
                    break;
                // Asks before saving: confirm saves and leaves, while cancel leaves without
                // writing anything.
                case MSG_CONFIRM_SAVE:
                    DialogHelper.createConfirmDialog(activity,
                            android.R.drawable.ic_dialog_alert,
                            layoutProperties.getProperty("MSG_NOTIFICATION", "訊息通知"),
                            layoutProperties.getProperty("FINANCE_LIST_MANAGER_EDIT_SAVE_MODIFY_NOTIFY", "是否儲存修改?"),
                            layoutProperties.getProperty("CONFIRM", "確定"),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Set before saving so the Finish button cannot trigger a
                                    // second save.
                                    saveConfirmed = true;
                                    saveAndExit();
                                }
                            },
                            layoutProperties.getProperty("CANCEL", "取消"),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    activity.onBackPressed();
                                }
                            }).show();
                    return true;
                // Saves straight away with no dialog; this is the message the Finish button posts.
                case MSG_FINISH_SAVE:
                    saveConfirmed = true;
                    saveAndExit();
                    return true;
                default:
                    break;
            }
            return false;
        }
    });
    private ItemAdapter adapter;

    /**
     * Sizes the header and builds the list with its listeners; it needs rootView, selectedState
     * and the names arrays already set by onCreateView.
     */
    private void setupViews() {
        int titleHeight = DisplayUtil.dpToPx(activity, getResources().getInteger(ResourceIntegers.title_height));
        int colWidth = DisplayUtil.dpToPx(activity, 60);
        float textSize = DisplayUtil.dpToPx(activity, 18);

        rootView.findViewWithTag("ViewTitle").setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, titleHeight));

        LinearLayout.LayoutParams colParams = new LinearLayout.LayoutParams(colWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        TextView showTitle = (TextView) rootView.findViewWithTag("TextTitleSelect");
        TextView nameTitle = (TextView) rootView.findViewWithTag("TextTitleName");
        TextView moveTitle = (TextView) rootView.findViewWithTag("TextTitleMove");

        showTitle.setLayoutParams(colParams);
        // The name column takes what is left after four 60dp widths; on a 1080px-wide screen at
        // density 3 that is 1080 - 4*180 = 360px, the same width the adapter uses for row names.
        nameTitle.setLayoutParams(new LinearLayout.LayoutParams(
                (int) DisplayUtil.getScreenWidth(activity) - colWidth * 4, LinearLayout.LayoutParams.MATCH_PARENT));

        DisplayUtil.setTextFitWidth(showTitle,
                layoutProperties.getProperty("INTERNATIONAL_LIST_MANAGER_EDIT_SHOW"), colWidth, textSize);
        DisplayUtil.setTextFitWidth(nameTitle,
                layoutProperties.getProperty("INTERNATIONAL_LIST_MANAGER_EDIT_NAME"),
                (int) DisplayUtil.getScreenWidth(activity) - colWidth * 4, textSize);
        DisplayUtil.setTextFitWidth(moveTitle,
                layoutProperties.getProperty("INTERNATIONAL_LIST_MANAGER_EDIT_MOVE"), colWidth, textSize);

        listView = (TouchInterceptorListView) rootView.findViewWithTag("ListviewDrag");
        adapter = new ItemAdapter();
        listView.setAdapter(adapter);
        listView.setDivider(null);
        // Puts the list back at the row and offset saved before the view was last torn down; both
        // are 0 the first time.
        listView.setSelectionFromTop(savedFirstVisible, savedTopOffset);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

            // Records the position only when scrolling starts or stops; when the list has no child
            // views, the old values are kept.
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                View firstChild = view.getChildAt(0);
                if (firstChild != null) {
                    savedFirstVisible = view.getFirstVisiblePosition();
                    savedTopOffset = firstChild.getTop();
                }
            }
        });

        listView.setDropListener(new TouchInterceptorListView.DropListener() {
            @Override
            public void onDrop(int from, int to) {
                // -100 matches no position, so after the drop every row is drawn visible again.
                adapter.selectedIndex = -100;
                // When the row ends where it started and nothing was changed, the list is not
                // redrawn.
                if (from != to || modified) {
                    adapter.notifyDataSetChanged();
                }
            }
        });

        listView.setDragListener(new TouchInterceptorListView.DragListener() {
            @Override
            public void onDrag(int from, int to) {
                // Called at each step of the drag; each step that really moves the row shifts the
                // array at once and hides the row at its new spot, so the floating copy stands in
                // for it.
                if (from != to) {
                    modified = true;
                    moveItem(originalNames, from, to);
                    adapter.selectedIndex = to;
                    adapter.notifyDataSetChanged();
                }
            }

            // Moves the element at index "from" to index "to" in place.
            private void moveItem(Object[] array, int from, int to) {
                // Goes through a list so that remove and insert shift the other items: with
                // A,B,C,D and from 0 to 2, removing A gives B,C,D and inserting at 2 gives
                // B,C,A,D; the array keeps its length.
                ArrayList<Object> list = new ArrayList<>();
                for (int i = 0; i < array.length; i++) {
                    list.add(array[i]);
                }
                list.add(to, list.remove(from));
                for (int i = 0; i < array.length; i++) {
                    array[i] = list.get(i);
                }
            }
        });

        Button defaultBtn = (Button) rootView.findViewById(ViewIds.internation_default);
        defaultBtn.setText(layoutProperties.getProperty("INTERNATIONAL_EDIT__RECOVERY"));
        defaultBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 18));
        defaultBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restore replaces the order with the cached default for this group and ticks
                // every name in it.
                modified = true;
                String original = "";
                if ("0502".equals(groupCode)) {
                    original = SqliteCacheUtil.loadString(activity, "ORIGNALINTERNATIONLIST");
                }
                else if ("0501".equals(groupCode)) {
                    original = SqliteCacheUtil.loadString(activity, "ORIGNALINTERNATIONLIST0501");
                }
                else if ("0504".equals(groupCode)) {
                    original = SqliteCacheUtil.loadString(activity, "ORIGNALINTERNATIONLIST0504");
                }
                // split drops trailing empty strings, so a stored value such as A,B,C, with its
                // final comma gives three names.
                originalNames = original.split(",");
                // Old ticks are cleared first so names missing from the default do not keep an
                // entry.
                selectedState.clear();
                for (int i = 0; i < originalNames.length; i++) {
                    selectedState.putBoolean(originalNames[i], true);
                }
                handler.sendEmptyMessage(MSG_REFRESH);
            }
        });
    }

    /**
     * Writes the full order and the ticked subset as comma-joined strings, each name followed by a
     * comma, then leaves the screen. For A,B,C with B unticked it stores A,B,C, as the order and
     * A,C, as the shown list; with nothing ticked the shown list is stored as an empty string.
     */
    private void saveAndExit() {
        StringBuilder allNames = new StringBuilder();
        StringBuilder checkedNames = new StringBuilder();
        for (String name : originalNames) {
            allNames.append(name).append(",");
            // containsKey covers names that never got a tick entry; these count as hidden.
            if (selectedState.containsKey(name) && selectedState.getBoolean(name)) {
                checkedNames.append(name).append(",");
            }
        }

        // Group codes 0502, 0501 and 0504 each have their own keys; for any other code nothing is
        // written, but the screen still closes.
        if ("0502".equals(groupCode)) {
            SqliteCacheUtil.saveString(activity, "CUSTOMERINTERNATIONLIST", allNames.toString());
        }
        else if ("0501".equals(groupCode)) {
            SqliteCacheUtil.saveString(activity, "CUSTOMERINTERNATIONLIST0501", allNames.toString());
        }
        else if ("0504".equals(groupCode)) {
            SqliteCacheUtil.saveString(activity, "CUSTOMERINTERNATIONLIST0504", allNames.toString());
        }

        if (checkedNames.length() == 0) {
            if ("0502".equals(groupCode)) {
                SqliteCacheUtil.saveString(activity, "SHOWINTERNATIONLIST", "");
            }
            else if ("0501".equals(groupCode)) {
                SqliteCacheUtil.saveString(activity, "SHOWINTERNATIONLIST0501", "");
            }
            else if ("0504".equals(groupCode)) {
                SqliteCacheUtil.saveString(activity, "SHOWINTERNATIONLIST0504", "");
            }
        }
        else {
            if ("0502".equals(groupCode)) {
                SqliteCacheUtil.saveString(activity, "SHOWINTERNATIONLIST", checkedNames.toString());
            }
            else if ("0501".equals(groupCode)) {
                SqliteCacheUtil.saveString(activity, "SHOWINTERNATIONLIST0501", checkedNames.toString());
            }
            else if ("0504".equals(groupCode)) {
                SqliteCacheUtil.saveString(activity, "SHOWINTERNATIONLIST0504", checkedNames.toString());
            }
        }
        activity.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        // returning is set in onPause; this clears it once the fragment is back in front.
        if (returning) {
            returning = false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        groupCode = configBundle.getString("InternationalGroupCode");
        super.onCreate(savedInstanceState);
        title = layoutProperties.getProperty("INTERNATIONAL_EDIT_TITLE");
        selectedState = new Bundle();
        // Only a fresh start loads the arrays here; onCreateView loads them again from
        // configBundle in every case.
        if (savedInstanceState == null) {
            originalNames = configBundle.getStringArray("OrignalInternationalName");
            showNames = configBundle.getStringArray("ShowInternationalName");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reloads properties and arrays each time the view is made, so the order and ticks start
        // again from configBundle, with ticks reset to exactly the names in showNames.
        functionHost.setBottomMenuVisible(false);
        layoutProperties = AppConfigHelper.getMessages(activity);
        stringProperties = AppConfigHelper.getConfig(activity);
        originalNames = configBundle.getStringArray("OrignalInternationalName");
        showNames = configBundle.getStringArray("ShowInternationalName");
        selectedState.clear();
        for (int i = 0; i < showNames.length; i++) {
            selectedState.putBoolean(showNames[i], true);
        }

        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setBackgroundDrawable(null);
        actionBarView = inflater.inflate(LayoutRes.actionbar_normal, container, false);
        // When stockIndex is 3, the v3 action bar layout replaces the one just inflated.
        if (CommonInfo.stockIndex == 3) {
            actionBarView = inflater.inflate(LayoutRes.actionbar_normal_v3, container, false);
        }
        ((TextView) actionBarView.findViewWithTag("Text")).setText(title);
        actionBarView.findViewWithTag("BtnRight").setVisibility(View.VISIBLE);
        ((TextView) actionBarView.findViewWithTag("BtnRight")).setTextColor(Color.WHITE);
        ((TextView) actionBarView.findViewWithTag("BtnRight"))
                .setText(layoutProperties.getProperty("FINISH", ""));
        actionBarView.findViewWithTag("BtnRight").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finish saves without asking when there are unsaved changes; otherwise it just
                // goes back.
                if (modified && !saveConfirmed) {
                    handler.sendEmptyMessage(MSG_FINISH_SAVE);
                }
                else {
                    activity.onBackPressed();
                }
            }
        });
        ((Button) actionBarView.findViewWithTag("BtnLeft"))
                .setText(layoutProperties.getProperty("CANCEL", ""));
        // Cancel always goes back without writing to the cache.
        actionBarView.findViewWithTag("BtnLeft").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
        getActionBar().setCustomView(actionBarView);

        rootView = inflater.inflate(LayoutRes.fragment_international_list_edit_manager, container, false);
        progressBar = rootView.findViewWithTag("ProgressBar");
        // setupViews searches rootView for its views, so it must run after the inflate.
        setupViews();
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        returning = true;
        // Saves the scroll position for setupViews to restore; listView is read here without a
        // null check, so the view must already have been built.
        savedFirstVisible = listView.getFirstVisiblePosition();
        View firstChild = listView.getChildAt(0);
        if (firstChild != null) {
            savedTopOffset = firstChild.getTop();
        }
    }

    /**
     * Shows one row per name in originalNames, in its current order, each with a tick box and a
     * drag handle.
     */
    private class ItemAdapter extends BaseAdapter {
        // Row being dragged; it is hidden until the drop.
        private int selectedIndex = -1;
        private int rowHeight = DisplayUtil.dpToPx(activity, 40);
        private int checkBoxSize = DisplayUtil.dpToPx(activity, 24);
        private int colWidth = DisplayUtil.dpToPx(activity, 60);
        /**
         * Same width as the name column header, so names line up under it.
         */
        private int nameWidth = (int) DisplayUtil.getScreenWidth(activity) - colWidth * 4;

        @Override
        public int getCount() {
            // With no names array, the list is empty and does not fail.
            return originalNames == null ? 0 : originalNames.length;
        }

        @Override
        public Object getItem(int position) {
            return originalNames[position];
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ItemHolder holder;
            // New rows are inflated and sized once; recycled rows reuse the views kept in their
            // ItemHolder.
            if (convertView == null) {
                holder = new ItemHolder();
                convertView = activity.getLayoutInflater()
                        .inflate(LayoutRes.list_international_list_edit_manager_edit, parent, false);
                holder.checkBox = (DratetoCheckBox) convertView.findViewWithTag("ImageDelete");
                holder.moveIcon = (ImageView) convertView.findViewWithTag("ImageMove");
                holder.nameView = (TextView) convertView.findViewWithTag("TextName");
                convertView.findViewWithTag("ViewDelete").setLayoutParams(
                        new LinearLayout.LayoutParams(colWidth, ViewGroup.LayoutParams.MATCH_PARENT));
                convertView.findViewWithTag("ViewName").setLayoutParams(
                        new LinearLayout.LayoutParams(nameWidth, ViewGroup.LayoutParams.MATCH_PARENT));

                ViewGroup.LayoutParams cbParams = holder.checkBox.getLayoutParams();
                cbParams.width = checkBoxSize;
                cbParams.height = checkBoxSize;
                holder.checkBox.setLayoutParams(cbParams);

                ViewGroup.LayoutParams moveParams = holder.moveIcon.getLayoutParams();
                moveParams.width = DisplayUtil.dpToPx(activity, 35);
                moveParams.height = DisplayUtil.dpToPx(activity, 10);
                holder.moveIcon.setLayoutParams(moveParams);

                convertView.setLayoutParams(new AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(activity, 48)));
                convertView.setTag(holder);
            }
            else {
                holder = (ItemHolder) convertView.getTag();
            }

            // Even and odd positions get different backgrounds, set on each bind because a
            // recycled row can land at a new position.
            convertView.setBackgroundResource(position % 2 == 0 ? DrawableRes.selector_item2 : DrawableRes.selector_item1);
            // The listener is replaced on each bind, so it toggles the name now at this position
            // and not the one the recycled row showed before.
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    modified = true;
                    boolean checked = selectedState.getBoolean(originalNames[position], false);
                    selectedState.putBoolean(originalNames[position], !checked);
                }
            });
            // The box always reflects selectedState, so a tick survives scrolling and reordering.
            holder.checkBox.setChecked(selectedState.getBoolean(originalNames[position], false));
            DisplayUtil.setTextFitWidth(holder.nameView, originalNames[position], nameWidth,
                    DisplayUtil.dpToPx(activity, 18));
            // Hides only the row being dragged and makes every other row visible, which also
            // undoes the hiding on a recycled row.
            convertView.setVisibility(selectedIndex == position ? View.INVISIBLE : View.VISIBLE);
            return convertView;
        }
    }

    /**
     * Caches a row's child views so recycled rows skip the tag lookups.
     */
    private class ItemHolder {
        TextView nameView;
        ImageView moveIcon;
        DratetoCheckBox checkBox;
    }
}
