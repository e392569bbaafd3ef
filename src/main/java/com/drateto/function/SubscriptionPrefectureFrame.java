/*
 * Builds the title bar for this AccountsPagerAdapter subclass: a left button that opens the host
 * menu, a title text view, and a right button that is made visible.
 */
package com.drateto.function;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SubscriptionPrefectureFrame extends AccountsPagerAdapter {
    private final String logTag = "SubscriptionPrefectureV3";
    private final boolean showTitle = false;

    @Override
    protected void inflateContent(LayoutInflater inflater, ViewGroup container) {
        titleBar = inflater.inflate(LayoutRes.actionbar_normal_v2, container, false);

        // Here contentView is the bar's left button, drawn with the menu icon.
        contentView = titleBar.findViewById(ViewIds.left);
        contentView.setBackgroundResource(DrawableRes.btn_menu);

        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                functionHost.showMenu();
            }
        });

        titleText = titleBar.findViewById(ViewIds.text);
        alertButton = titleBar.findViewById(ViewIds.right);
        alertButton.setVisibility(View.VISIBLE);
    }
}
