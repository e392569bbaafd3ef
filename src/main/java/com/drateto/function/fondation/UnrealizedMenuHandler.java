/*
 * Handles the choice made in an unrealized row's popup menu. Index 0 opens the detail page in edit
 * mode and index 1 in detail mode, both for the stored row position. Index 2 opens a delete
 * confirmation whose buttons go to ConfirmDeleteClickListener or CancelDialogClickListener. The
 * captured row map supplies the idx used for the deletion.
 */
package com.drateto.function.fondation;

import android.graphics.Color;
import android.view.Window;
import android.view.WindowManager;

import com.drateto.variable.utility.DisplayUtil;

import java.util.HashMap;

class UnrealizedMenuHandler
        implements FondationRealizedProfitCalculatorManager.PopupItemListener {
    final RowMenuController controller;
    /**
     * Row map taken from filteredList when the menu opened; ConfirmDeleteClickListener reads its
     * "idx" from here.
     */
    final HashMap item;
    final int position;

    public void onItemSelected(int index) {
        if (index == 0) {
            controller.manager.openDetail(FondationRealizedProfitCalculatorManager.modeEdit, position);
        } else if (index == 1) {
            controller.manager.openDetail(FondationRealizedProfitCalculatorManager.modeDetail, position);
        } else if (index == 2 && controller.manager.selectedTab == 0) {
            FondationListHelper.FondationDialog modalDialog = new FondationListHelper.FondationDialog(controller.manager.getActivity());
            modalDialog.setCanceledOnTouchOutside(false);
            Window window = modalDialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            // 48 is Gravity.TOP, so lp.y places the dialog 27% of the screen height below the top
            // edge.
            lp.gravity = 48;
            lp.y = (int) (DisplayUtil.getScreenHeight(controller.manager.getActivity()) * 0.27);
            modalDialog.setMessage("您確定要刪除此筆基金?");
            modalDialog.setButtonColor(1, Color.parseColor("#1C94C4"));
            modalDialog.setLeftClickListener(new ConfirmDeleteClickListener(this, modalDialog));
            modalDialog.setRightClickListener(new CancelDialogClickListener(this, modalDialog));
            modalDialog.show();
        }
    }

    UnrealizedMenuHandler(RowMenuController controller, int position, HashMap item) {

        super();
        this.controller = controller;
        this.position = position;
        this.item = item;
    }
}
