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

/**
 * Warrant list whose header opens a dialog for choosing the type filter.
 */
public class WarrantTypeFragment extends BaseStockOptionList {
    protected CustomDialog typeDialog;

    @Override
    protected void inflateHeader(LayoutInflater inflater, ViewGroup container) {
        // Names come from a comma-separated config entry; index 0 is the initial header text, so
        // an empty entry still yields one empty name.
        wfTypeNames = this.stringProperties.getProperty("WF_TYPE_Name", "").split(",");
        contentView = inflater.inflate(R.layout.fragment_warrant_layout_v3, container, false);
        LinearLayout listHead = (LinearLayout) contentView.findViewById(R.id.panel);
        listHead.setBackgroundColor(SkinUtility.getSkinColor(ThemeColors.panelBackground));
        listHead.getLayoutParams().height = (int) (DisplayUtil.getPixelSize(activity, 48));
        listHead.getLayoutParams().width = -1;
        headerText = (TextView) contentView.findViewById(R.id.Stock_type_list);
        headerText.setText(wfTypeNames[0]);
        headerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.getPixelSize(activity, 18));
        headerText.setBackgroundColor(SkinUtility.getSkinColor(ThemeColors.selectorBackground));
        headerText.setTextColor(SkinUtility.getSkinColor(ThemeColors.selectorText));
        ((TextView) contentView.findViewById(R.id.textView1)).setTextColor(SkinUtility.getSkinColor(ThemeColors.selectorText));
    }

    @Override
    protected void styleTitleColumn(LinearLayout.LayoutParams lp) {
        lp.height = (int) (DisplayUtil.getPixelSize(activity, 32));
    }

    @Override
    protected void onTypesLoaded() {
        headerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                typeDialog = DialogHelper.createListDialog(activity,
                        wfTypeNames, "篩選列別", true,
                        new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Choosing the already-selected type only closes the dialog, so no
                                // reload is issued.
                                if (position != selectedIndex) {
                                    selectedIndex = position;
                                    warrantParameter.setTypeIndex(position);
                                    // Offset resets to 0 because a new type starts from the first
                                    // page of results.
                                    warrantParameter.setOffset(0);
                                    // Text is read back through the parameter so the header
                                    // matches what will be requested.
                                    headerText.setText(wfTypeNames[warrantParameter.getTypeIndex()]);
                                    loadWarrantList();
                                }
                                typeDialog.dismiss();
                            }
                        });
                typeDialog.show();
            }
        });
    }
}
