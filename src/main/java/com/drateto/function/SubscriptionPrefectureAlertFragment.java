/*
 * Supplies the action bar for the base subscription alert screen. createContentView inflates the
 * long-button bar and assigns the actionBarView, titleBarTitle, backButton and headerView fields
 * that the base class works with. The back button gets its drawable, and the right header button
 * is hidden with GONE so it takes no space.
 */
package com.drateto.function;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public class SubscriptionPrefectureAlertFragment extends BaseSubscriptionPrefectureAlertFragment
{
    private final String
    screenName = "SubscriptionPrefectureAlertV3";

    private final boolean enabled = false;

    @Override
    protected void createContentView(LayoutInflater inflater, ViewGroup container)
    {
        actionBarView = inflater.inflate(LayoutRes.actionbar_normal_v2_long_button, container, false);
        titleBarTitle = (TextView) actionBarView.findViewById(ViewIds.text);
        backButton = (Button) actionBarView.findViewById(ViewIds.left);
        backButton.setBackgroundResource(DrawableRes.btn_back_2);
        headerView = (Button) actionBarView.findViewById(ViewIds.right);
        headerView.setVisibility(View.GONE);
    }
}
