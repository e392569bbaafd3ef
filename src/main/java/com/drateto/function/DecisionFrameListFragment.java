/*
 * Builds a two-column list screen on top of BaseDecisionFrame by supplying the column count, item
 * layout, item size and colours that the base class asks for. onCreateView first builds a custom
 * action bar whose left button pops the fragment back stack, then hands off to the base
 * implementation, which creates and returns the content view.
 */
package com.drateto.function;

import android.graphics.Color;
import android.os.Bundle;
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

public class DecisionFrameListFragment extends BaseDecisionFrame {
    private final String
    screenName = "DecisionFrameV2";

    private final boolean enabled = false;


    /**
     * The root background uses the skin's primary colour, the same value returned below for item
     * text.
     */
    @Override
    protected int getRootBackgroundColor() {
        return SkinUtility.getSkinColor(ThemeColor.primaryColor);
    }

    @Override
    public int getColumnCount() {
        return 2;
    }

    @Override
    public AbsListView.LayoutParams getItemLayoutParams() {
        // Each item fills its cell's width and takes only the height its content needs.
        return new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public int getItemLayout() {
        return LayoutRes.item_menu_common_v4;
    }

    @Override
    public int getItemTextColor() {
        return SkinUtility.getSkinColor(ThemeColor.primaryColor);
    }

    @Override
    public int getItemBackgroundColor(int position) {
        // Every position gets the same light grey, so the position argument makes no difference
        // here.
        return Color.LTGRAY;
    }

    @Override
    protected void bindItemView(View view, int position) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The bar is inflated without attaching it to container because it goes to the action bar,
        // not into the fragment's own layout.
        View actionbar = inflater.inflate(LayoutRes.actionbar_style_simple, container, false);
        DratetoActionBarButton btn_actionbar_left = (DratetoActionBarButton) actionbar.findViewById(ViewIds.actionbar_left);
        // A missing BACK or DECISION_FRAME_TITLE key gives empty text rather than null.
        btn_actionbar_left.setText(layoutProperties.getProperty("BACK", ""));
        btn_actionbar_left.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Going back returns to whatever transaction preceded this fragment on the back
                // stack.
                getFragmentManager().popBackStack();
            }
        });
        DratetoTextView tv_actionbar_title = (DratetoTextView) actionbar.findViewById(ViewIds.actionbar_title);
        // The title size is 20 dp converted to pixels for this device.
        tv_actionbar_title.setTextSize(DisplayUtil.dpToPx(activity, 20));
        tv_actionbar_title.setGravity(Gravity.CENTER);
        tv_actionbar_title.setText(layoutProperties.getProperty("DECISION_FRAME_TITLE", ""));

        // The action bar is fully configured before the base class builds the content, and the
        // base class's view is returned unchanged.
        getActionBar().setDisplayOptions(Gravity.CENTER_VERTICAL);
        getActionBar().setCustomView(actionbar);
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
