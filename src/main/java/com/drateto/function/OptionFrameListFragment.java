package com.drateto.function;

import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import theme.ThemeColor;

import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;

public class OptionFrameListFragment extends BaseTrade3 {
    private final boolean FLAG_SHOW_LOG = false;
    private final String TAG = "OptionFrameListV2";

    // Action bar view
    protected View actionBarView;

    @Override
    protected AbsListView.LayoutParams getItemLayoutParams() {
        // Rows fill the list width and wrap their content height.
        return new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Get search layout visibility
     *
     * @return {@link android.view.View}.GONE
     */
    @Override
    protected int getSearchLayoutVisibility() {
        return View.GONE;
    }

    /**
     * Get arrow visibility of list item
     *
     * @return {@link android.view.View}.VISIBLE
     */
    @Override
    protected int getArrowVisibility() {
        return View.VISIBLE;
    }

    /**
     * Get item text color
     *
     * @return text color
     */
    @Override
    protected int getItemTextColor() {
        return Color.BLACK;
    }

    /**
     * Get item background color
     *
     * @return background color
     */
    @Override
    protected int getItemBackgroundColor(int page) {
        // Every page gets the same light grey background, whatever the page index.
        return Color.LTGRAY;
    }

    /**
     * Get item layout ID
     *
     * @return layout ID for item
     */
    @Override
    protected int getItemLayoutRes() {
        return LayoutRes.item_menu_common_v4;
    }

    /**
     * Decorate item after Binding
     *
     * @param page index of request list
     */
    @Override
    protected void decorateItemView(View itemView, int page) {
    }

    /**
     * Initial UI components
     *
     * @param inflater  {@link LayoutInflater}
     * @param container {@link ViewGroup}
     */
    @Override
    protected void initLayout(LayoutInflater inflater, ViewGroup container) {
        // Action Bar
        actionBarView = inflater.inflate(LayoutRes.actionbar_style_simple, container, false);
        DratetoActionBarButton actionBarLeft = (DratetoActionBarButton) actionBarView.findViewById(ViewIds.actionbar_left);
        actionBarLeft.setText(layoutProperties.getProperty("BACK", ""));
        actionBarLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The left button's click is handled through getFragmentManager().popBackStack().
                getFragmentManager().popBackStack();
            }
        });

        DratetoTextView actionBarTitle = (DratetoTextView) actionBarView.findViewById(ViewIds.actionbar_title);
        // The size passed is already converted to pixels, so how it renders depends on how
        // DratetoTextView reads the value.
        actionBarTitle.setTextSize(DisplayUtil.dpToPx(activity, 20));
        actionBarTitle.setGravity(Gravity.CENTER);
        actionBarTitle.setText(layoutProperties.getProperty("OPTION_TITLE", ""));

        // The action bar is given the value 16 before the custom view is attached with w; the
        // order of these two calls is kept as it stands.
        getActionBar().setDisplayOptions(16);
        getActionBar().setCustomView(actionBarView);
    }
}
