/*
 * Configures the add-to-custom-list popup variant that puts its close button at the bottom instead
 * of in the header, overriding the BaseCommonAddCustomView hooks for backgrounds, colors, layout
 * mode 8 and title. setupHeader wires the bottom close button, and setupListView removes the list
 * margins and styles the close button's container and underline; both work on the inherited
 * popupView. The list always loads every custom list type (CustomListType.ALL) rather than a
 * single one. The title is a fixed localized label rather than the stock's code or name.
 */
package app.customlist2;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.drateto.function.DrawableRes;
import com.drateto.function.ViewIds;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;
import app.ui.colors.ThemeColors;

public class AddCustomViewV4 extends BaseCommonAddCustomView {
    private final String tag = "CommonAddCustomViewV4";
    private final boolean flagUnused = false;
    private final String colorHex = "#ff5c6265";

    public AddCustomViewV4(Activity activity, IFunction function, Bundle args, STKItem item) {
        super(activity, function, args, item);
    }

    @Override
    protected int getBackButtonBackground() {
        return SkinUtility.getSkinColor(ThemeColors.CLOSE_BUTTON_BACKGROUND);
    }

    @Override
    protected void setupHeader() {
        // close button
        extraButtonB = (Button) popupView.findViewById(ViewIds.bottom_close_button);
        extraButtonB.setBackgroundResource(SkinUtility.getSkinColor(ThemeColors.CLOSE_BUTTON_BACKGROUND));
        extraButtonB.getLayoutParams().height = (int) DisplayUtil.getScaledSize(activity, 40);
        // The label is fitted to the screen width less 10 scaled units, at a 20-unit text size, on
        // a button 40 scaled units high.
        DisplayUtil.fitTextWithColor(extraButtonB, labelProps.getProperty("CLOSE"),
                (int) (DisplayUtil.getScreenWidth(activity) - DisplayUtil.getScaledSize(activity, 10)),
                DisplayUtil.getScaledSize(activity, 20),
                SkinUtility.getSkinColor(ThemeColors.PRIMARY_TEXT));
        extraButtonB.setVisibility(View.VISIBLE);
    }

    @Override
    protected int getDisabledTextColor() {
        // colorHex is an ARGB string with alpha ff, and it is parsed again on each call.
        return Color.parseColor(colorHex);
    }

    @Override
    protected int getLayoutMode() {
        return 8;
    }

    @Override
    protected void initConfig() {
        displayNames = finance.getListItems(activity, EnumSet.CustomListType.ALL);
    }

    @Override
    protected int getItemBackground() {
        return DrawableRes.bg_item_common_add_custom;
    }

    @Override
    protected int getTextColor() {
        return Color.DKGRAY;
    }

    @Override
    protected int getListBackground() {
        return DrawableRes.bg_common_popwindow_head_v3;
    }

    @Override
    protected void setupListView() {
        // adjust listview
        ListView listView = (ListView) popupView.findViewById(ViewIds.listview);
        // The cast requires the list view's parent to be a LinearLayout. All four margins are then
        // zeroed on the existing params object.
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) listView.getLayoutParams();
        param.setMargins(0, 0, 0, 0);

        // adjust close button layout
        LinearLayout layout = (LinearLayout) popupView.findViewById(ViewIds.bottom_close_button_layout);
        // The close button's container reuses the item background so it matches the list rows, and
        // its underline is drawn in dark gray and made visible as a separator.
        layout.setBackgroundResource(getItemBackground());
        popupView.findViewById(ViewIds.bottom_close_button_layout_underline)
                .setBackgroundColor(Color.DKGRAY);
        popupView.findViewById(ViewIds.bottom_close_button_layout_underline)
                .setVisibility(View.VISIBLE);
    }

    @Override
    protected int getPopupBackground() {
        return DrawableRes.bg_common_popwindow_head_v3;
    }

    @Override
    protected String getTitle() {
        return labelProps.getProperty("BASE_COMMON_SEARCH_VIEW_V2_CUSTOM_TITLE");
    }

    public View getView() {
        return popupView;
    }
}
