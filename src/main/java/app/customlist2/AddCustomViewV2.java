/*
 * Supplies the concrete look and data for an add-to-custom-list popup by overriding the hooks of
 * BaseCommonAddCustomView: drawables, text colors, layout mode 0, the header close button and the
 * title. The header setup reads the inherited popupView, activity and labelProps, and the config
 * step reads the inherited finance and listType, so these hooks rely on the base class having set
 * those fields before calling them. setupListView is left empty, which keeps the list layout as
 * inflated.
 */
package app.customlist2;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.drateto.function.DrawableRes;
import com.drateto.function.ViewIds;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;
import app.ui.colors.ThemeColors;

public class AddCustomViewV2 extends BaseCommonAddCustomView {
    private final String tag = "CommonAddCustomViewV2";
    private final boolean flagUnused = false;

    public AddCustomViewV2(Activity activity, IFunction function, Bundle args, STKItem item) {
        super(activity, function, args, item);
    }

    @Override
    protected int getBackButtonBackground() {
        return DrawableRes.selector_btn_ios_black;
    }

    @Override
    protected void setupHeader() {
        // The close button sits in the header (head_close_button) and is 40 scaled units high. Its
        // label is fitted to a quarter of the screen width at a 14-unit text size.
        extraButtonA = (Button) popupView.findViewById(ViewIds.head_close_button);
        extraButtonA.setBackgroundResource(DrawableRes.selector_btn_ios_black);
        extraButtonA.getLayoutParams().height = (int) DisplayUtil.getScaledSize(activity, 40);
        DisplayUtil.fitTextWithColor(extraButtonA, labelProps.getProperty("CLOSE"),
                (int) DisplayUtil.getScreenWidth(activity) / 4,
                DisplayUtil.getScaledSize(activity, 14),
                SkinUtility.getSkinColor(ThemeColors.PRIMARY_TEXT));
        extraButtonA.setVisibility(View.VISIBLE);
        // The accessibility description is a fixed literal rather than the localized CLOSE label
        // used for the visible text.
        extraButtonA.setContentDescription("關閉");
    }

    @Override
    protected int getDisabledTextColor() {
        return Color.DKGRAY;
    }

    @Override
    protected int getLayoutMode() {
        return 0;
    }

    @Override
    protected void initConfig() {
        // The entries depend on the list type held by the base class, unlike the variant that
        // always loads every type.
        displayNames = finance.getListItems(activity, listType);
    }

    @Override
    protected int getItemBackground() {
        return DrawableRes.shape_popup_background_white;
    }

    @Override
    protected int getTextColor() {
        return SkinUtility.getSkinColor(ThemeColors.SECONDARY_TEXT);
    }

    @Override
    protected int getListBackground() {
        return DrawableRes.shape_popup_background_01;
    }

    @Override
    protected void setupListView() {

    }

    @Override
    protected int getPopupBackground() {
        return DrawableRes.shape_popup_background_01;
    }

    @Override
    protected String getTitle() {
        String value = "";
        // Items whose marketType is 11, 12 or 13 are titled by code, and anything else, including
        // a null marketType, by name. For example, marketType "12" shows stockItem.code.
        if (stockItem.marketType != null && (stockItem.marketType.equals("11") || stockItem.marketType.equals("12") || stockItem.marketType.equals("13"))) {
            value = stockItem.code;
        } else {
            value = stockItem.name;
        }
        return value;
    }

    public View getView() {
        return popupView;
    }
}
