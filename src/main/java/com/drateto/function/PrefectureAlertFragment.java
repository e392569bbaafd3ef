/*
 * Builds the action bar for the prefecture alert screen. It inflates a simple action bar layout,
 * stores its title view and left button in inherited fields, sets the title text size from 20
 * units converted by DisplayUtil.toPixels, and labels the button with the BACK layout property.
 */
package com.drateto.function;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.drateto.variable.utility.DisplayUtil;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;

public class PrefectureAlertFragment extends BaseSubscriptionPrefectureAlertFragment {
    private final String alertTag = "SubscriptionPrefectureAlertV2";

    private final boolean alertFlag = false;

    @Override
    protected void createContentView(LayoutInflater _inflater, ViewGroup _container) {
        // The inflate call passes false, so the view is not attached to the container here, and
        // the BACK label falls back to an empty string when the property is missing.
        actionBarView = _inflater.inflate(R.layout.actionbar_style_simple, _container, false);
        titleBarTitle = actionBarView.findViewById(R.id.actionbar_title);
        ((DratetoTextView) titleBarTitle).setTextSize(DisplayUtil.toPixels(activity, 20));
        ((DratetoTextView) titleBarTitle).setGravity(17);
        backButton = actionBarView.findViewById(R.id.actionbar_left);
        ((DratetoActionBarButton) backButton).setText(layoutProperties.getProperty("BACK", ""));
    }
}
