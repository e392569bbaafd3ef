/*
 * Builds the action bar for the base subscription detail screen. initContentView inflates the
 * simple bar and fills the actionBarView, titleView and backView fields that the base class uses.
 */
package com.drateto.function;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.drateto.variable.utility.DisplayUtil;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;

public class SubscriptionPrefectureDetailFragment extends BaseSubscriptionPrefectureDetail
{
    private final String
    screenName = "SubscriptionPrefectureDetailV2";

    private final boolean enabled = false;

    @Override
    protected void initContentView(LayoutInflater inflater, ViewGroup container)
    {
        actionBarView = inflater.inflate(LayoutRes.actionbar_style_simple, container, false);

        // titleView is kept as a plain View and cast to DratetoTextView where its text settings
        // are applied; the title size is 20 dp in pixels.
        titleView = actionBarView.findViewById(ViewIds.actionbar_title);
        ((DratetoTextView) titleView).setTextSize(DisplayUtil.dpToPx(activity, 20));
        ((DratetoTextView) titleView).setGravity(Gravity.CENTER);
        // The back label falls back to empty text when the BACK property is missing.
        backView = actionBarView.findViewById(ViewIds.actionbar_left);
        ((DratetoActionBarButton) backView).setText(layoutProperties.getProperty("BACK", ""));
    }
}
