package app.customlist2;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.drateto.function.DrawableRes;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.SkinUtility;
import app.ui.colors.ThemeColors;

/**
 * Long-press menu of an odd-lot quote list row. Its rows follow the same keys as the codes that
 * PopupHelper.showOddFinanceMenu maps the clicks to: the error menu for an item with an error, the
 * odd-lot custom menu otherwise, and the plain long-click menu for another group.
 */
public class OddLotMenuView extends BaseCommonMenuView {
    public OddLotMenuView(Activity activity, STKItem item, IFunction function, Bundle args, boolean isCustom) {
        super(activity, item, function, args, isCustom);
    }

    @Override
    protected void loadMenuItems() {
        settings = AppConfigHelper.getConfig(activity);
        labels = AppConfigHelper.getMessages(activity);

        if (item.error != null) {
            menuTitles = settings.getProperty("FINANCE_LIST_MANAGER_LONG_CLICK_CUSTOM_ERROR", "").split(",");
            menuCodes = settings.getProperty("FINANCE_LIST_MANAGER_LONG_CLICK_CUSTOM_ERROR_CODE", "").split(",");
        } else {
            menuTitles = settings.getProperty("ODD_FINANCE_LIST_MANAGER_LONG_CLICK_CUSTOM_MENU", "").split(",");
            menuCodes = settings.getProperty("ODD_FINANCE_LIST_MANAGER_LONG_CLICK_CUSTOM_MENU_CODE", "").split(",");
        }

        if (args.containsKey("isOtherGroup") && args.getBoolean("isOtherGroup")) {
            menuTitles = settings.getProperty("FINANCE_LIST_MANAGER_LONG_CLICK_MENU", "").split(",");
            menuCodes = settings.getProperty("FINANCE_LIST_MANAGER_LONG_CLICK_MENU_CODE", "").split(",");
        }
    }

    @Override
    protected int getAddBackground() {
        return DrawableRes.btn_add;
    }

    @Override
    protected int getCloseBackground() {
        return DrawableRes.stockinfo_btn_close;
    }

    @Override
    protected int getListBackground() {
        return DrawableRes.bg_common_popwindow_head_v3;
    }

    @Override
    protected int getRootBackground() {
        return DrawableRes.shape_popup_background_01;
    }

    @Override
    protected int getItemBackground() {
        return DrawableRes.popupwindow_listview_pressdrawable;
    }

    @Override
    protected int getItemTextColor() {
        return SkinUtility.getSkinColor(ThemeColors.PRIMARY_TEXT);
    }

    public View getView() {
        return rootView;
    }
}
