package app.customlist2;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.drateto.function.DrawableRes;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;

/**
 * Long-press menu of a quote list row in the bottom-sheet style (stockIndex 3), light like CommonMenuView.
 */
public class MenuViewV3 extends BaseCommonMenuView {
    public MenuViewV3(Activity activity, STKItem item, IFunction function, Bundle args) {
        super(activity, item, function, args);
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
        return DrawableRes.shape_popup_background_white;
    }

    @Override
    protected int getItemBackground() {
        return DrawableRes.bg_item_common_add_custom;
    }

    @Override
    protected int getItemTextColor() {
        return Color.DKGRAY;
    }

    public View getView() {
        return rootView;
    }
}
