/*
 * Adds a warrant type selector above the list that BaseStockOptionList manages.
 * addStockTableHeader inflates and colours the header, reads the type names from the
 * comma-separated WF_TYPE_Name property and shows the first one. onTypesLoaded makes that label
 * open a list dialog. Picking a different type records it in selectedIndex, passes it to
 * wp.setType, calls wp.setPage(0), updates the label and calls loadStockOptionList.
 */
package com.drateto.function;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.dialog.DialogHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.widget.CustomDialog;
import app.ui.colors.ThemeColors;

public class WarrantTypeFragment extends BaseStockOptionList {
    protected CustomDialog typeDialog;
    /** The type shown now; choosing it again does not reload the list. */
    protected int selectedIndex;

    @Override
    protected void addStockTableHeader(LayoutInflater inflater, ViewGroup container) {
        // Type names are split on commas; their order gives the positions used by the dialog and
        // by selectedIndex, which starts at 0 to match the first label.
        mTypeName = this.stringProperties.getProperty("WF_TYPE_Name", "").split(",");
        mView = inflater.inflate(R.layout.fragment_warrant_layout_v3, container, false);
        LinearLayout listHead = (LinearLayout) mView.findViewById(R.id.panel);
        listHead.setBackgroundColor(SkinUtility.getSkinColor(ThemeColors.panelBackground));
        listHead.getLayoutParams().height = DisplayUtil.getPixelSize(activity, 48);
        // -1 is ViewGroup.LayoutParams.MATCH_PARENT.
        listHead.getLayoutParams().width = -1;
        mWFTypeNumber = (TextView) mView.findViewById(R.id.Stock_type_list);
        mWFTypeNumber.setText(mTypeName[0]);
        mWFTypeNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.getPixelSize(activity, 18));
        mWFTypeNumber.setBackgroundColor(SkinUtility.getSkinColor(ThemeColors.selectorBackground));
        mWFTypeNumber.setTextColor(SkinUtility.getSkinColor(ThemeColors.selectorText));
        ((TextView) mView.findViewById(R.id.textView1)).setTextColor(SkinUtility.getSkinColor(ThemeColors.selectorText));
    }

    @Override
    protected void styleTitleColumn(LinearLayout.LayoutParams lp) {
        // Title column rows get a fixed height of getPixelSize(activity, 32).
        lp.height = DisplayUtil.getPixelSize(activity, 32);
    }

    @Override
    protected void onTypesLoaded() {
        mWFTypeNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on each click and kept in typeDialog so that the item
                // handler can dismiss it.
                typeDialog = DialogHelper.createListDialog(activity,
                        mTypeName, "篩選列別", true,
                        new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Re-picking the shown type only closes the dialog. The label is
                                // read back through wp.getType() after setType, and wp.setPage(0)
                                // runs before loadStockOptionList.
                                if (position != selectedIndex) {
                                    selectedIndex = position;
                                    wp.setType(position);
                                    wp.setPage(0);
                                    mWFTypeNumber.setText(mTypeName[wp.getType()]);
                                    loadStockOptionList();
                                }
                                // The dialog is dismissed whether or not the choice changed.
                                typeDialog.dismiss();
                            }
                        });
                typeDialog.show();
            }
        });
    }
}
