/*
 * Handles the choice made in a realized row's popup menu by asking for confirmation. Index 0 asks
 * about deleting one fund and any other index about deleting all. The left button goes to
 * ConfirmDeleteRealizedClickListener with the same index and this handler's row position, and the
 * right button goes to the cancel listener. Nothing is deleted until the user confirms.
 */
package com.drateto.function.fondation;

import android.graphics.Color;
import android.view.Window;
import android.view.WindowManager;

import com.drateto.variable.utility.DisplayUtil;

class RealizedMenuHandler
        implements FondationRealizedProfitCalculatorManager.PopupItemListener {
    final RowMenuController controller;
    final int position;

    public void onItemSelected(int index) {
        String message = null;

        if (index == 0) {
            message = "您確定要刪除此筆基金?";
        } else {
            message = "您確定要刪除全部基金?";
        }

        FondationListHelper.FondationDialog modalDialog = new FondationListHelper.FondationDialog(controller.manager.getActivity());
        modalDialog.setCanceledOnTouchOutside(false);
        Window window = modalDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // 48 is Gravity.TOP, so lp.y places the dialog 27% of the screen height below the top
        // edge.
        lp.gravity = 48;
        lp.y = (int) (DisplayUtil.getScreenHeight(controller.manager.getActivity()) * 0.27);
        modalDialog.setMessage(message);
        modalDialog.setButtonColor(1, Color.parseColor("#1C94C4"));
        modalDialog.setLeftClickListener(new ConfirmDeleteRealizedClickListener(this, index, modalDialog));
        modalDialog.setRightClickListener(new CancelRealizedDialogClickListener(this, modalDialog));
        modalDialog.show();
    }

    RealizedMenuHandler(RowMenuController controller, int position) {

        super();
        this.controller = controller;
        this.position = position;
    }
}
