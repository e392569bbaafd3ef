/*
 * Supplies the action bar and list item styling for a layered type-quote list built by
 * BaseTypeQuoteFragment2. buildRootLayout and buildSubLayout inflate the same bar and differ only
 * in the left button. At the root it opens the host's menu; in a sub layer it resets the list to
 * the US layer. That reset writes the base class's layer, id, name and code arrays, then sends
 * message 1 to messageHandler. Items are full-width 48 dp rows whose backgrounds alternate between
 * two skin colours.
 */
package com.drateto.function;

import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.TextView;

import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;

import theme.ThemeColor;

public class TypeQuoteListFragment3 extends BaseTypeQuoteFragment2
{
    private final String
    screenName = "TypeQuoteUSV3";

    private final boolean enabled = false;

    @Override
    protected void buildSubLayout(LayoutInflater inflater, ViewGroup container)
    {
        View actionbar_normal_v2 = inflater.inflate(LayoutRes.actionbar_normal_v2, container, false);
        Button actionbar_left = (Button) actionbar_normal_v2.findViewById(ViewIds.left);
        // The left button becomes a 30 dp square with a 5 dp left margin; its layout params are
        // changed in place and take effect at the next layout.
        actionbar_left.setBackgroundResource(DrawableRes.btn_back_2);
        ((ViewGroup.MarginLayoutParams) actionbar_left.getLayoutParams()).leftMargin = DisplayUtil.dpToPx(activity, 5);
        ((ViewGroup.MarginLayoutParams) actionbar_left.getLayoutParams()).width = DisplayUtil.dpToPx(activity, 30);
        ((ViewGroup.MarginLayoutParams) actionbar_left.getLayoutParams()).height = DisplayUtil.dpToPx(activity, 30);
        ((ViewGroup.MarginLayoutParams) actionbar_left.getLayoutParams()).leftMargin = DisplayUtil.dpToPx(activity, 5);
        ((ViewGroup.MarginLayoutParams) actionbar_left.getLayoutParams()).width = DisplayUtil.dpToPx(activity, 30);
        ((ViewGroup.MarginLayoutParams) actionbar_left.getLayoutParams()).height = DisplayUtil.dpToPx(activity, 30);
        actionbar_left.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Switches to layer 1 and the US function, then reads the US_Code and US_Name
                // properties as comma lists; for example, "A,B" becomes {"A", "B"}.
                currentLayer = 1;
                currentFunctionId = "US";
                currentFunctionName = layoutProperties.getProperty("TYPE_QUOTE_US_TITLE");
                functionIds = stringProperties.getProperty(currentFunctionId + "_Code").split(",");
                functionNames = stringProperties.getProperty(currentFunctionId + "_Name").split(",");
                // The message goes out only after all five fields have been updated.
                messageHandler.sendEmptyMessage(1);
            }
        });

        // The title shows currentFunctionName as it is when the bar is built; clicking left later
        // changes the field but does not update this view here.
        titleView = actionbar_normal_v2.findViewById(ViewIds.text);
        ((TextView) titleView).setText(currentFunctionName);
        // The right slot is hidden in the sub layout, just as in the root layout.
        actionbar_normal_v2.findViewById(ViewIds.right).setVisibility(View.GONE);
        getActionBar().setDisplayOptions(Gravity.CENTER_VERTICAL);
        getActionBar().setCustomView(actionbar_normal_v2);
    }

    @Override
    protected void buildRootLayout(LayoutInflater inflater, ViewGroup container)
    {
        View actionbar_normal_v2 = inflater.inflate(LayoutRes.actionbar_normal_v2, container, false);
        Button actionbar_left = (Button) actionbar_normal_v2.findViewById(ViewIds.left);
        // At the root the same-sized left button uses the menu drawable instead of the back
        // drawable.
        actionbar_left.setBackgroundResource(DrawableRes.btn_menu);
        ((ViewGroup.MarginLayoutParams) actionbar_left.getLayoutParams()).leftMargin = DisplayUtil.dpToPx(activity, 5);
        ((ViewGroup.MarginLayoutParams) actionbar_left.getLayoutParams()).width = DisplayUtil.dpToPx(activity, 30);
        ((ViewGroup.MarginLayoutParams) actionbar_left.getLayoutParams()).height = DisplayUtil.dpToPx(activity, 30);
        ((ViewGroup.MarginLayoutParams) actionbar_left.getLayoutParams()).leftMargin = DisplayUtil.dpToPx(activity, 5);
        ((ViewGroup.MarginLayoutParams) actionbar_left.getLayoutParams()).width = DisplayUtil.dpToPx(activity, 30);
        ((ViewGroup.MarginLayoutParams) actionbar_left.getLayoutParams()).height = DisplayUtil.dpToPx(activity, 30);
        actionbar_left.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // At the root level, left opens the host's menu rather than moving up a layer.
                functionHost.showMenu();
            }
        });

        titleView = actionbar_normal_v2.findViewById(ViewIds.text);
        ((TextView) titleView).setText(currentFunctionName);
        actionbar_normal_v2.findViewById(ViewIds.right).setVisibility(View.GONE);
        getActionBar().setDisplayOptions(Gravity.CENTER_VERTICAL);
        getActionBar().setCustomView(actionbar_normal_v2);
    }

    @Override
    protected void onBindItem(View view, int position)
    {
        // Even positions get the even-row skin colour and odd positions the odd one, so rows 0 and
        // 2 match and row 1 differs.
        if (position % 2 == 0)
            view.setBackgroundColor(SkinUtility.getSkinColor(ThemeColor.listRowBackgroundEven));
        else
            view.setBackgroundColor(SkinUtility.getSkinColor(ThemeColor.listRowBackgroundOdd));
    }

    @Override
    protected int getItemArrowVisibility()
    {
        // Every row shows the arrow.
        return View.VISIBLE;
    }

    @Override
    protected AbsListView.LayoutParams getItemLayoutParams()
    {
        // Rows span the full width with a fixed height of 48 dp converted to pixels.
        return new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(activity, 48));
    }

    @Override
    protected int getItemLayoutRes()
    {
        return LayoutRes.item_menu_common_v3;
    }

    @Override
    protected int getItemBackgroundColor(int position)
    {
        return Color.TRANSPARENT;
    }

    @Override
    protected int getItemTextColor()
    {
        return SkinUtility.getSkinColor(ThemeColor.listItemText);
    }
}
