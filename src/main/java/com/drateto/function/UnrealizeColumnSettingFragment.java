/*
 * Lets the user reorder the columns of the unrealized-gain list by dragging rows, and stores that
 * order as indices into a default sort. onCreate loads the column keys into columns, and
 * onCreateView builds a custom action bar and a draggable list whose drag listener reorders
 * columns in place while ColumnAdapter draws it. The save button, the "yes" choice when leaving
 * with changes, and restoring defaults all persist through saveColumns, which writes the encoded
 * order to the SQLite cache and clears columnsChanged. columnsChanged decides whether leaving asks
 * for confirmation first.
 */
package com.drateto.function;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import app.dialog.DialogHelper;
import theme.ThemeColor;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.SqliteCacheUtil;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.TouchInterceptor;
import app.navigation.StockAppUtils;

import java.util.ArrayList;

public class UnrealizeColumnSettingFragment extends BaseStockFragment {
    private final boolean closed = false;
    private View rootView = null;
    private View actionBarView = null;
    private TouchInterceptor columnList;
    private ColumnAdapter columnAdapter;
    /**
     * Column keys in display order; each key is looked up in layoutProperties for the row label
     * and matched against defaultColumns when saved.
     */
    private String[] columns;
    /**
     * Scratch copy that lets saveColumns put the names back after overwriting them with indices.
     */
    private String[] backupColumns;
    /**
     * Reference order read from the SORT property; a column is saved as its position in this
     * array.
     */
    private String[] defaultColumns;
    private View saveButton;
    private View backButton, titleView;
    private DratetoButton recoveryButton;
    /**
     * Set by every drag and cleared by saveColumns; the back button and back key only prompt while
     * it is true.
     */
    private boolean columnsChanged = false;

    /**
     * Encodes columns as indices into defaultColumns, joins them in groups of three, stores the
     * string, then restores the names so the list keeps showing labels.
     */
    private void saveColumns() {
        columnsChanged = false;
        for (int i = 0; i < columns.length; i++) {
            // The copy is sized again whenever it is shorter than columns, such as after recovery.
            if (backupColumns == null || backupColumns.length < columns.length)
                backupColumns = new String[columns.length];
            backupColumns[i] = columns[i];
        }
        // 將欄位名稱轉為在預設排序中的索引
        for (int i = 0; i < columns.length; i++) {
            for (int n = 0; n < defaultColumns.length; n++) {
                // Matching is exact; a name absent from defaultColumns stays as the name itself in
                // the saved string.
                if (columns[i].equals(defaultColumns[n])) {
                    columns[i] = Integer.toString(n);
                }
            }
        }
        // 每三個欄位以分號分隔，其餘以逗號分隔
        StringBuffer sb = new StringBuffer();
        // For indices 4,0,2,1,3,5,6 this produces "4,0,2;1,3,5;6", because a semicolon precedes
        // positions 3 and 6 and a comma precedes every other position after the first.
        for (int i = 0; i < columns.length; i++) {
            if (i != 0) {
                if (i % 3 == 0) {
                    sb.append(";");
                } else {
                    sb.append(",");
                }
            }
            sb.append(columns[i]);
        }

        // The key is prefixed with the app version, so each version reads and writes its own
        // setting.
        SqliteCacheUtil.saveString(activity, CommonInfo.appVersion + "_UnrealizeColumnSetting", sb.toString());
        Toast.makeText(activity, layoutProperties.getProperty("INVESTCALCULATING_UNREALIZE_SAVE_OK"), Toast.LENGTH_SHORT).show();

        // 還原為欄位名稱
        for (int i = 0; i < columns.length; i++) {
            // Without this restore the rows would look up index strings such as "4" as property
            // keys instead of column names.
            columns[i] = backupColumns[i];
        }
        columnAdapter.notifyDataSetChanged();

    }

    /**
     * Supplies one row per entry of the fragment's columns array, so changes to that array show
     * after notifyDataSetChanged.
     */
    private class ColumnAdapter extends BaseAdapter {

        /**
         * Position of the row being dragged, drawn invisible to leave a gap; -1 at start and -100
         * after a drop match no row.
         */
        private int hiddenPosition = -1;
        private final LayoutInflater inflater;
        private final int itemLayoutRes;
        private int baseSize = 7;

        public ColumnAdapter() {
            if (StockAppUtils.isTabletLayout(activity)) {
                itemLayoutRes = LayoutRes.fragment_finance_list_col_item2;
            } else {
                itemLayoutRes = LayoutRes.fragment_finance_list_col_item;
            }
            inflater = LayoutInflater.from(activity);
            // Converts 7 dp to pixels, e.g. density 2.0 gives 14.
            baseSize = (int) (baseSize * activity.getResources().getDisplayMetrics().density);
        }

        public int getCount() {
            return columns.length;
        }

        public Object getItem(int position) {
            return columns[position];
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            // A new row is inflated on every call, so each row's visibility is set from scratch
            // below.
            convertView = inflater.inflate(itemLayoutRes, null);

            TextView tv_name = (TextView) convertView.findViewById(ViewIds.text);
            String colName = layoutProperties.getProperty(columns[position], "");
            // Labels are fitted to half the screen width.
            int colWidth = (int) (DisplayUtil.getScreenWidth(activity) / 2.0F);
            DisplayUtil.setColumnText(tv_name, colName, colWidth, DisplayUtil.dpToPx(activity, getResources().getInteger(
                    ResourceIntegers.list_font_size)), -1);
            if (hiddenPosition == position) {
                convertView.setVisibility(View.INVISIBLE);
            } else {
                convertView.setVisibility(View.VISIBLE);
            }

            return convertView;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read on every create, so the index mapping always follows the current property value.
        defaultColumns = layoutProperties.getProperty("INVEST_CALCULATING_UNREALIZE_DEFAULT_COLUMN_SORT", "").split(",");

        // columns is loaded on a fresh start, and also after a restore that left it unset.
        if (savedInstanceState == null || columns == null) {
            columns = AppConfigHelper.getUnrealizeColumns(activity);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // 此介面類型使用長按鈕樣式的ActionBar
        if (CommonInfo.stockIndex == 3) {

            actionBarView = inflater.inflate(LayoutRes.actionbar_normal_v2_long_button, container, false);
            backButton = actionBarView.findViewById(ViewIds.left);
            backButton.setBackgroundResource(DrawableRes.btn_back_2);

            titleView = (TextView) actionBarView.findViewById(ViewIds.text);
            saveButton = (Button) actionBarView.findViewById(ViewIds.right);
            ((Button) saveButton).setText(layoutProperties.getProperty("SAVE", "儲存"));
            ((TextView) titleView).setText(layoutProperties.getProperty("INVESTCALCULATING_UNREALIZE_TITLE", ""));

        } else {
            actionBarView = inflater.inflate(LayoutRes.actionbar_style_simple, container, false);

            backButton = (DratetoActionBarButton) actionBarView.findViewById(ViewIds.actionbar_left);
            ((DratetoActionBarButton) backButton).setText(layoutProperties.getProperty("BACK", ""));

            saveButton = (DratetoActionBarButton) actionBarView.findViewById(ViewIds.actionbar_right);
            ((DratetoActionBarButton) saveButton).setText(layoutProperties.getProperty("SAVE", "儲存"));

            // The save button is made visible explicitly only in the simple action bar style.
            saveButton.setVisibility(View.VISIBLE);

            titleView = (DratetoTextView) actionBarView.findViewById(ViewIds.actionbar_title);
            ((DratetoTextView) titleView).setTextSize(DisplayUtil.dpToPx(activity, 20));
            ((DratetoTextView) titleView).setGravity(Gravity.CENTER);
            ((DratetoTextView)titleView).setText(layoutProperties.getProperty("INVESTCALCULATING_UNREALIZE_TITLE",""));

        }

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveColumns();

            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unsaved changes ask first: "yes" saves then leaves, "no" leaves without saving.
                if (columnsChanged) {
                    DialogHelper.createConfirmDialog(activity, layoutProperties.getProperty("INVESTCALCULATING_NO_SAVE_ALERT", ""),
                            layoutProperties.getProperty("YES", "是"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    saveColumns();
                                    getFragmentManager().popBackStack();
                                }
                            }, layoutProperties.getProperty("NO", "否"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    getFragmentManager().popBackStack();
                                }
                            }, new DialogInterface.OnCancelListener() {
                                // Cancelling the dialog, e.g. by tapping outside, also leaves
                                // without saving.
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    dialog.dismiss();
                                    getFragmentManager().popBackStack();
                                }
                            }).show();
                } else {
                    getFragmentManager().popBackStack();
                }
            }
        });

        // ActionBar客製化button
        getActionBar().setDisplayOptions(16);
        // Display option 16 is ActionBar.DISPLAY_SHOW_CUSTOM; setting it alone hides the default
        // title and home items, so only this custom view shows.
        getActionBar().setCustomView(actionBarView);

        rootView = inflater.inflate(LayoutRes.fragment_finance_list_col_edit_view, container, false);

        TextView title_0 = (TextView) rootView.findViewById(ViewIds.title_0);
        DisplayUtil.setTextWithSize(title_0, layoutProperties.getProperty("COLUMN_NAME"), (int) DisplayUtil.getScreenWidth(activity),
                DisplayUtil.dpToPx(activity, 18));
        TextView title_1 = (TextView) rootView.findViewById(ViewIds.title_1);
        DisplayUtil.setTextWithSize(title_1, layoutProperties.getProperty("MOVE"), (int) DisplayUtil.getScreenWidth(activity),
                DisplayUtil.dpToPx(activity, 18));

        WindowManager.LayoutParams p = new WindowManager.LayoutParams();
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        p.width = WindowManager.LayoutParams.MATCH_PARENT;
        recoveryButton = (DratetoButton) rootView.findViewById(ViewIds.btnRecovery);
        DisplayUtil.setTextWithSize(recoveryButton, layoutProperties.getProperty("RECOVERY_DEFAULT"),
                (int) DisplayUtil.getScreenWidth(activity) / 4, DisplayUtil.dpToPx(activity, 12));
        // Fixed height of 36 dp, independent of the label's text size.
        recoveryButton.getLayoutParams().height = DisplayUtil.dpToPx(activity, 36);
        recoveryButton.setTextColor(SkinUtility.getSkinColor(ThemeColor.buttonText));

        recoveryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                DialogHelper.createConfirmDialog(activity, layoutProperties.getProperty("INVESTCALCULATING_CONFIGM_RECOVERY"),
                        layoutProperties.getProperty("OK"), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                columns = null;
                                // Defaults come from the DEFAULT_COLUMN property, not the SORT one
                                // that defines the index mapping; the new array replaces columns,
                                // and saveColumns both stores it and refreshes the list.
                                columns = layoutProperties.getProperty("INVEST_CALCULATING_UNREALIZE_DEFAULT_COLUMN", "").split(",");
                                // saveColumns also clears columnsChanged, so leaving right after a
                                // restore does not prompt.
                                saveColumns();
                            }
                        }, layoutProperties.getProperty("CANCEL"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }, new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                dialog.dismiss();
                            }
                        }).show();
            }
        });

        columnList = (TouchInterceptor) rootView.findViewById(android.R.id.list);
        columnList.setCacheColorHint(Color.TRANSPARENT);
        columnAdapter = new ColumnAdapter();
        // The adapter reads the columns field on each call, so replacing that array on restore
        // still shows up.
        columnList.setAdapter(columnAdapter);

        columnList.setDropListener(new TouchInterceptor.DropListener() {
            @Override
            public void drop(int from, int to) {

                // -100 matches no position, so after the drop every row becomes visible again.
                columnAdapter.hiddenPosition = -100;
                columnAdapter.notifyDataSetChanged();
            }
        });

        columnList.setDragListener(new TouchInterceptor.DragListener() {

            // Moves one entry within the array in place, so columns keeps its identity; e.g.
            // [A,B,C,D] with from 0 and to 2 becomes [B,C,A,D], since A is removed first and then
            // inserted at index 2 of [B,C,D].
            private void moveItem(String[] strs, int from, int to) {
                ArrayList<String> arr = new ArrayList<String>();
                for (int i = 0; i < strs.length; i++) {
                    arr.add(strs[i]);
                }
                arr.add(to, arr.remove(from));
                for (int i = 0; i < strs.length; i++) {
                    strs[i] = arr.get(i);
                }
            }

            @Override
            public void drag(int from, int to) {
                // Any drag step marks the order as unsaved, even if the row ends up where it
                // started.
                columnsChanged = true;

                moveItem(columns, from, to);

                // The moved entry now sits at to, so that row is hidden while the finger still
                // carries it.
                columnAdapter.hiddenPosition = to;
                columnAdapter.notifyDataSetChanged();
            }
        });

        rootView.setBackgroundColor(0xff000000);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The adapter is dropped with the view; onCreateView builds a new one.
        if (columnAdapter != null) {
            columnAdapter = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Mirrors the action bar back button, including the save prompt when columnsChanged is
        // set.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (columnsChanged) {
                DialogHelper.createConfirmDialog(activity, layoutProperties.getProperty("INVESTCALCULATING_NO_SAVE_ALERT", ""),
                        layoutProperties.getProperty("YES", "是"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                saveColumns();
                                getFragmentManager().popBackStack();
                            }
                        }, layoutProperties.getProperty("NO", "否"), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                getFragmentManager().popBackStack();
                            }
                        }, new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                dialog.dismiss();
                                getFragmentManager().popBackStack();
                            }
                        }).show();
            } else {
                getFragmentManager().popBackStack();
            }
            return true;
        }
        // Any other key is also reported as consumed, since both branches return true.
        return true;
    }
}
