package app.customlist2;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.drateto.function.DrawableRes;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.SkinUtility;
import app.ui.colors.ThemeColors;

/**
 * Long-press menu of a quote list row in the centred dialog style (dark skin).
 */
public class MenuViewV2 extends BaseCommonMenuView {
    public MenuViewV2(Activity activity, STKItem item, IFunction function, Bundle args, boolean isCustom) {
        super(activity, item, function, args, isCustom);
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
