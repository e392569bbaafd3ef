/*
 * Handles a tap on a branch row by showing a list dialog of actions for that row. The action codes
 * and their labels come from the app config when Sec_Map_Fun_Code is set, and otherwise from a
 * built-in Phone/Map pair; DialogOptionListener then carries out the chosen action.
 */
package com.drateto.trade.secarea;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

import app.dialog.DialogHelper;
import com.drateto.variable.utility.AppConfigHelper;

class BranchItemClickListener implements AdapterView.OnItemClickListener {
    final BranchListFragment fragment;
    /**
     * Kept in a field so DialogOptionListener can dismiss it once an option is picked.
     */
    Dialog dialog;

    BranchItemClickListener(BranchListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View v, int pos, long id) {
        String options[];
        String choices[];
        boolean mapEnable = false;

        if (AppConfigHelper.getConfig(fragment.getActivity()).getProperty("Sec_Map_Fun_Code") != null)
            mapEnable = true;

        if (mapEnable) {
            // Codes and labels are split separately and paired by position, so both config lists
            // need the same order and count.
            options = AppConfigHelper.getConfig(fragment.getActivity()).getProperty("Sec_Map_Fun_Code").split(",");
            choices = AppConfigHelper.getConfig(fragment.getActivity()).getProperty("Sec_Map_Fun_Name").split(",");
        } else {
            options = new String[]{"Phone", "Map"};
            choices = new String[]{"撥打電話", "看地圖"};
        }

        dialog = DialogHelper.createListDialog(
                fragment.getActivity(), choices, AppConfigHelper.getMessages(fragment.getActivity()).getProperty("MSG_NOTIFICATION"), true, new DialogOptionListener(this, options, pos));

        dialog.show();
    }
}
