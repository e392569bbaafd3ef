/*
 * Lets the user reorder a list of column keys by dragging, then saves the order to a local cache.
 * onCreate loads defaultColumns from layout properties and the current columns from app config.
 * onCreateView builds one of two action bars, a drag list whose adapter reads the shared columns
 * array, and a button that resets the list to defaults. Drags change columns in place and set
 * changed, while saveColumns writes the order and clears changed. Leaving through the back button
 * or the back key asks whether to save first whenever changed is set, then pops the back stack.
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
import app.navigation.StockAppUtils;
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

import java.util.ArrayList;

/**
 * Expects onCreate to run before onCreateView, because the adapter and saveColumns both index
 * columns and defaultColumns.
 */
public class RealizeColumnFragment extends BaseStockFragment {

    private final boolean unusedFlag = false;
    private View contentView = null;
    private View actionBarView = null;
    private View backButton;
    private View saveButton;
    private View titleView;
    private DratetoButton recoveryButton;
    private TouchInterceptor columnList;
    private ColumnAdapter columnAdapter;

    /**
     * Reference order of column keys; a key's position here is the number written for it when
     * saving.
     */
    private String[] defaultColumns;
    /**
     * Working order shown in the list, changed in place by drags; the adapter reads this field
     * directly, so assigning a new array is picked up on the next notifyDataSetChanged.
     */
    private String[] columns;
    /**
     * Holds the display keys while saveColumns temporarily overwrites columns with index strings.
     * It is created on the first save with at least one column and then reused.
     */
    private String[] columnsBackup;

    /**
     * Set by any drag and cleared by saveColumns; decides whether leaving shows the save prompt.
     */
    private boolean changed = false;
    /**
     * Converts keys to their positions in defaultColumns, writes them, then puts the keys back.
     * With defaultColumns [A,B,C,D] and columns [C,A,D,B], the stored string is "2,0,3;1".
     */
    private void saveColumns() {

        changed = false;

        // With an empty columns array this loop never runs, so columnsBackup stays null and the
        // later restore loop also does nothing.
        for (int i = 0; i < columns.length; i++) {
            if (columnsBackup == null) {
                columnsBackup = new String[columns.length];
            }
            columnsBackup[i] = this.columns[i];
        }

        // Keys missing from defaultColumns are left unchanged and saved by name.
        for (int i = 0; i < columns.length; i++) {
            for(int j=0; j < defaultColumns.length; j++) {
                if(columns[i].equals(defaultColumns[j]))
                    columns[i] = Integer.toString(j);
            }
        }

        // Commas separate entries within a group of three and semicolons separate the groups:
        // seven entries a to g give "a,b,c;d,e,f;g".
        StringBuffer sbs = new StringBuffer();
        for (int i = 0; i < this.columns.length; i++) {
            if (i != 0) {
                // Applies only when i > 0 and i is a multiple of 3, for example i = 3 or 6.
                if (i % 3 == 0) {
                    sbs.append(";");
                } else {
                    sbs.append(",");
                }
            }
            sbs.append(this.columns[i]);
        }

        // The key includes CommonInfo.appVersion, so the order is stored separately for each app
        // version value.
        SqliteCacheUtil.saveString(activity, CommonInfo.appVersion + "_RealizeColumnSetting", sbs.toString());

        Toast.makeText(activity, layoutProperties.getProperty("INVESTCALCULATING_REALIZE_SAVE_OK"), Toast.LENGTH_SHORT).show();

        // Restores the display keys so the list shows column names again rather than the index
        // strings written above.
        for (int i = 0; i < columns.length; i++) {
            this.columns[i] = this.columnsBackup[i];
        }
        columnAdapter.notifyDataSetChanged();

    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);

        // Splitting an empty property yields a one-element array holding "", not an empty array.
        defaultColumns = layoutProperties.getProperty("INVEST_CALCULATING_REALIZE_DEFAULT_COLUMN_SORT","").split(",");

        // Columns are loaded whenever they are not yet set, including on a restore from saved
        // state.
        if (columns == null) {
            columns = AppConfigHelper.getRealizeColumns(activity);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only stockIndex 3 uses the long-button layout with a back drawable; every other value
        // uses the simple bar with text buttons. Both branches must set backButton, saveButton and
        // titleView, because the listeners below use them.
        if (CommonInfo.stockIndex == 3) {
            actionBarView = inflater.inflate(R.layout.actionbar_normal_v2_long_button, container, false);
            backButton = actionBarView.findViewById(R.id.left);
            backButton.setBackgroundResource(R.drawable.btn_back_2);
            titleView = actionBarView.findViewById(R.id.text);
            saveButton = actionBarView.findViewById(R.id.right);
            saveButton.setVisibility(View.VISIBLE);
            ((Button)saveButton).setText(layoutProperties.getProperty("SAVE","儲存"));
            ((TextView)titleView).setText(layoutProperties.getProperty("INVESTCALCULATING_REALIZE_TITLE",""));
        } else {
            actionBarView = inflater.inflate(R.layout.actionbar_style_simple, container, false);
            backButton = actionBarView.findViewById(R.id.actionbar_left);

            ((DratetoActionBarButton)backButton).setText(layoutProperties.getProperty("BACK",""));

            saveButton = actionBarView.findViewById(R.id.actionbar_right);
            ((DratetoActionBarButton)saveButton).setText(layoutProperties.getProperty("SAVE","儲存"));
            saveButton.setVisibility(View.VISIBLE);

            titleView = actionBarView.findViewById(R.id.actionbar_title);
            ((DratetoTextView) titleView).setTextSize(DisplayUtil.scaleSize(activity, 20));
            ((DratetoTextView) titleView).setGravity(Gravity.CENTER);
            ((DratetoTextView) titleView).setText(layoutProperties.getProperty("INVESTCALCULATING_REALIZE_TITLE", ""));
        }

        // Saves without leaving the screen; the user stays on the list after the toast.
        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View getView) {

                saveColumns();

            }
        });


        // Matches the back-key handling in onKeyDown: answering yes saves then pops, while
        // answering no or cancelling pops without saving.
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View getView) {
                if (changed) {
                    DialogHelper.createConfirmDialog(activity, layoutProperties.getProperty("INVESTCALCULATING_NO_SAVE_ALERT", ""), //提醒儲存
                            layoutProperties.getProperty("YES", "是"),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    saveColumns();

                                    getFragmentManager().popBackStack();
                                }
                            },
                            layoutProperties.getProperty("NO", "否"),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();

                                    getFragmentManager().popBackStack();
                                }
                            },
                            new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    dialog.dismiss();

                                    getFragmentManager().popBackStack();                                        }
                            }).show();
                } else {
                    getFragmentManager().popBackStack();
                }
            }
        });


        // Hides the home area and the default background so only the custom bar built above is
        // shown.
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setBackgroundDrawable(null);
        getActionBar().setCustomView(actionBarView);

        contentView = inflater.inflate(R.layout.fragment_finance_list_col_edit_view, container, false);

        DisplayUtil.setFitText((TextView) contentView.findViewById(R.id.title_0),
                layoutProperties.getProperty("COLUMN_NAME"),
                (int) DisplayUtil.getScreenWidth(activity),
                DisplayUtil.scaleSize(activity, 18)
        );
        DisplayUtil.setFitText((TextView) contentView.findViewById(R.id.title_1),
                layoutProperties.getProperty("MOVE"),
                (int) DisplayUtil.getScreenWidth(activity),
                DisplayUtil.scaleSize(activity, 18)
        );

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        
        recoveryButton = (DratetoButton) contentView.findViewById(R.id.btnRecovery);
        DisplayUtil.setFitText(recoveryButton,
                layoutProperties.getProperty("RECOVERY_DEFAULT"),
                (int) DisplayUtil.getScreenWidth(activity) / 4,
                DisplayUtil.scaleSize(activity, 12)
        );
        // Fixes the button height to a scaled 36 units, so the button keeps that height whatever
        // text is fitted into it.
        recoveryButton.getLayoutParams().height = (int) DisplayUtil.scaleSize(activity, 36);

        recoveryButton.setTextColor(SkinUtility.getSkinColor(ThemeColor.buttonTextColor));

        recoveryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogHelper.createConfirmDialog(activity, layoutProperties.getProperty("INVESTCALCULATING_CONFIGM_RECOVERY"),
                        layoutProperties.getProperty("OK"), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                // Replaces the order with the default column property instead of
                                // defaultColumns, which comes from a separate sort property, then
                                // saves at once without setting changed.
                                columns = null;
                                columns = layoutProperties.getProperty("INVEST_CALCULATING_REALIZE_DEFAULT_COLUMN","").split(",");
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

        // The list has to use the android.R.id.list id in the layout and be a TouchInterceptor, or
        // this cast fails.
        columnList = (TouchInterceptor) contentView.findViewById(android.R.id.list);
        columnList.setCacheColorHint(Color.TRANSPARENT);
        columnAdapter = new ColumnAdapter();
        columnList.setAdapter(columnAdapter);

        // After a drop, dragPosition is set to -100, which no row position can equal, so every row
        // becomes visible again.
        columnList.setDropListener(new TouchInterceptor.DropListener() {
            @Override
            public void drop(int from, int to) {
                columnAdapter.dragPosition = -100;
                columnAdapter.notifyDataSetChanged();
            }
        });

        // Reordering happens during the drag, one step at a time, so columns always reflects what
        // the user currently sees.
        columnList.setDragListener(new TouchInterceptor.DragListener() {
            // Moves one element and shifts the rest: [a,b,c,d] with from 0 and to 2 becomes
            // [b,c,a,d]. The array keeps its length, so the adapter's count stays the same.
            private void moveItem(String[] array, int from, int to) {
                ArrayList<String> list = new ArrayList<String>();
                for (int i = 0; i < array.length; i++) {
                    list.add(array[i]);
                }
                list.add(to, list.remove(from));
                for (int i = 0; i < array.length; i++) {
                    array[i] = list.get(i);
                }
            }

            @Override
            public void drag(int from, int to) {
                // Any drag counts as a change, even one that ends where it started.
                changed = true;

                moveItem(columns, from, to);
                // Hides the row now holding the dragged key, leaving a gap at its new position
                // until the drop.
                columnAdapter.dragPosition = to;
                columnAdapter.notifyDataSetChanged();
            }
        });

        contentView.setBackgroundColor(Color.BLACK);

        return contentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Drops the adapter with the view. A new one is created in the next onCreateView, while
     * columns is kept on the fragment.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (columnAdapter != null)
            columnAdapter = null;
 }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Returns true for every key code, so this fragment reports all keys as handled, not only
     * back.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Mirrors the back button's listener so that both ways of leaving behave the same.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
             if (changed) { //如果資料有改變，就提醒儲存
                DialogHelper.createConfirmDialog(activity, layoutProperties.getProperty("INVESTCALCULATING_NO_SAVE_ALERT", ""), //提醒儲存
                        layoutProperties.getProperty("YES", "是"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                saveColumns();

                                getFragmentManager().popBackStack();
                            }
                        },
                        layoutProperties.getProperty("NO", "否"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                getFragmentManager().popBackStack();
                            }
                        },
                        new DialogInterface.OnCancelListener() {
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
        return true;
    }

    /**
     * Serves one row per entry in the fragment's columns array. It shows each key's property text
     * and hides the row being dragged.
     */
    private class ColumnAdapter extends BaseAdapter {

        private final LayoutInflater inflater;
        /**
         * Any value outside 0..count-1 means no row is hidden: -1 at start and -100 after a drop.
         */
        private int dragPosition;
        private final int itemLayout;
        private int paddingPx = 7;

        public ColumnAdapter() {
            // Starts at -1, so no row is hidden before the first drag.
            dragPosition = -1;
            inflater = LayoutInflater.from(activity);
            if (StockAppUtils.isTabletLayout(activity))
                itemLayout = R.layout.fragment_finance_list_col_item2;
            else
                itemLayout = R.layout.fragment_finance_list_col_item;

            // Converts 7 density-independent units to pixels; at density 2.0 this gives 14.
            paddingPx = (int) (paddingPx * activity.getResources().getDisplayMetrics().density);
        }

        @Override
        public int getCount() {
            return columns.length;
        }

        @Override
        public Object getItem(int position) {
            return columns[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates a new row on every call and ignores convertView, so rows never carry visibility
         * state over from another position.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = inflater.inflate(itemLayout, null);

            TextView textView = (TextView) view.findViewById(R.id.text);
            // The stored key is looked up as a property name; a key with no property shows empty
            // text.
            String colName = layoutProperties.getProperty(columns[position], "");
            // The label is fitted to half the screen width, for example 540 px on a 1080 px
            // screen.
            int textViewWidth = (int) (DisplayUtil.getScreenWidth(activity) / 2.0f);

            DisplayUtil.setFitTextWithFlag(textView, colName, textViewWidth,
                    DisplayUtil.scaleSize(activity,
                            getResources().getInteger(ResourceIntegers.list_font_size)), -1);

            // Visibility is set in both branches, so a row hidden during a drag shows again once
            // dragPosition moves away from it.
            if (dragPosition == position) {
                view.setVisibility(View.INVISIBLE);
            } else {
                view.setVisibility(View.VISIBLE);
            }

            return view;
        }
    }
}
