/*
 * Overrides initActionBar to restyle the action bar's left button as a menu button. It fetches the
 * button from actionBarView, gives it the menu drawable, and sizes it to 30 dp square with a 5 dp
 * left margin.
 */
package com.drateto.function;

import android.view.ViewGroup;

import com.drateto.variable.utility.DisplayUtil;
import com.drateto.widget.DratetoActionBarButton;

public class ActionBarMenuFragment extends ActiveBackSettingFragment {
    private final boolean backEnabled = false;

    private final String activeBackVersion = "ActiveBackV3";

    @Override
    protected void initActionBar() {
        actionBarButton = (DratetoActionBarButton) actionBarView.findViewById(ViewIds.actionbar_left);

        actionBarButton.setBackgroundResource(DrawableRes.btn_menu);

        ((ViewGroup.MarginLayoutParams) actionBarButton.getLayoutParams()).leftMargin = DisplayUtil.dpToPx(activity, 5);
        ((ViewGroup.MarginLayoutParams) actionBarButton.getLayoutParams()).width = DisplayUtil.dpToPx(activity, 30);
        ((ViewGroup.MarginLayoutParams) actionBarButton.getLayoutParams()).height = DisplayUtil.dpToPx(activity, 30);
    }
}
