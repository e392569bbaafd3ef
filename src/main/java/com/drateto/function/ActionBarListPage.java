/*
 * A list page built on FutureTabFrame that hides search and shows row arrows. Rows use a fixed
 * item layout at full width and content height, with a light gray background and text colored from
 * the current skin. It builds its own action bar with a back button and a centered title.
 */
package com.drateto.function;

import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;

import theme.ThemeColor;

public class ActionBarListPage extends FutureTabFrame {

    private final String pageTag = "FutureFrameV2";
    private final boolean isPinned = false;

    @Override
    protected int getSearchVisibility() {
        return View.GONE;
    }

    @Override
    protected void inflateContent(LayoutInflater inflater, ViewGroup parent) {
        // The view is inflated against the parent but not attached to it, because it is given to
        // the action bar through setCustomView rather than added to the parent.
        View actionbar = inflater.inflate(LayoutRes.actionbar_style_simple, parent, false);

        DratetoActionBarButton left = (DratetoActionBarButton) actionbar.findViewById(ViewIds.actionbar_left);
        left.setContentDescription("返回");
        // The label comes from layoutProperties under "BACK"; if that key is missing the button
        // gets an empty string and shows no text.
        left.setText(layoutProperties.getProperty("BACK", ""));
        left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Back pops this page off the back stack.
                getFragmentManager().popBackStack();
            }
        });

        // The view is kept in the inherited titleView field, so later code can reach it; the casts
        // on the next lines are needed for the DratetoTextView-specific size and gravity setters.
        titleView = (DratetoTextView) actionbar.findViewById(ViewIds.actionbar_title);
        ((DratetoTextView) titleView).setTextSize(DisplayUtil.scaleSize(activity, 20));
        ((DratetoTextView) titleView).setGravity(Gravity.CENTER);

        // The display options are set before the custom view is handed over.
        getActionBar().setDisplayOptions(Gravity.CENTER_VERTICAL);
        getActionBar().setCustomView(actionbar);
    }

    @Override
    protected void onItemViewReady(View convertView, int position) {
    }

    @Override
    protected int getArrowVisibility() {
        return View.VISIBLE;
    }

    @Override
    protected AbsListView.LayoutParams getItemLayoutParams() {
        return new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected int getItemLayoutRes() {
        return LayoutRes.item_menu_common_v4;
    }

    @Override
    protected int getItemBackgroundColor(int i) {
        // The row index is ignored, so every row gets the same background.
        return Color.LTGRAY;
    }

    @Override
    protected int getItemTextColor() {
        return SkinUtility.getSkinColor(ThemeColor.LIST_TEXT);
    }
}
