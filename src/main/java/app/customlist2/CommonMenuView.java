/*
 * Supplies the styling for a BaseCommissionOrderPopup: skin colors for the close, sell and buy
 * buttons, drawables for the menu items and the list, dark gray menu text and a fixed background
 * color. getView exposes the inherited contentView so callers can place the popup's content.
 */
package app.customlist2;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.drateto.function.DrawableRes;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.SkinUtility;
import app.ui.colors.ThemeColors;

public class CommonMenuView extends BaseCommissionOrderPopup {
    public CommonMenuView(Activity activity, STKItem item, IFunction function, Bundle args) {
        super(activity, item, function, args);
    }

    @Override
    protected int getCloseButtonBackground() {
        // This getter and the sell and buy getters return skin colors, while the menu item and
        // list getters return drawable ids.
        return SkinUtility.getSkinColor(ThemeColors.CLOSE_BUTTON_BACKGROUND);
    }

    @Override
    protected int getSellOutBackground() {
        return SkinUtility.getSkinColor(ThemeColors.SELL_BACKGROUND);
    }

    @Override
    protected int getBuyInBackground() {
        return SkinUtility.getSkinColor(ThemeColors.BUY_BACKGROUND);
    }

    @Override
    protected int getMenuItemBackground() {
        return DrawableRes.bg_item_common_add_custom;
    }

    @Override
    protected int getMenuTextColor() {
        return Color.DKGRAY;
    }

    @Override
    protected int getListBackground() {
        return DrawableRes.bg_common_popwindow_head_v3;
    }

    @Override
    protected int getBackgroundColor() {
        // The background is an opaque ARGB color (alpha 0xFF), not a resource id.
        return 0xFF1A2125;
    }

    public View getView() {
        return contentView;
    }
}
