/*
 * Supplies a market-info list screen on top of BaseAfterMarketInfoFragment. Before the base view
 * is built, it installs a custom action bar with a centered white title and a back button that
 * pops the fragment back stack. It answers the base class's styling hooks with fixed values: gray
 * rows and item backgrounds, black text, a 3dp black divider and the common menu item layout.
 */
package com.drateto.function;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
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

public class MarketInfoFrame extends BaseAfterMarketInfoFragment
{
    protected View actionBar3;

    private final String screenName = "AfterMarketInfoV2";

    private final boolean enabled = false;

    public MarketInfoFrame()
    {
    }

	@Override
	public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState)
	{
		// Inflated without attaching, then handed to the action bar as its custom view each time
		// the view is created.
		actionBar3 = inflater.inflate(LayoutRes.actionbar_style_simple, container, false);

		DratetoActionBarButton left = actionBar3.findViewById(ViewIds.actionbar_left);
		left.setText(layoutProperties.getProperty("BACK", ""));
		left.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                getFragmentManager().popBackStack();
            }
        });

		DratetoTextView title = actionBar3.findViewById(ViewIds.actionbar_title);
		title.setTextColor(Color.WHITE);
		title.setText(layoutProperties.getProperty("MARKET_INFO_TITLE", ""));
		title.setTextSize(DisplayUtil.dpToPx(activity, 20));
		title.setGravity(Gravity.CENTER);

		// 16 is DISPLAY_SHOW_CUSTOM. Setting it alone turns the other display options off, leaving
		// only the custom view.
		getActionBar().setDisplayOptions(16);
		getActionBar().setCustomView(actionBar3);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

    @Override
    protected int getRowBackground(int position)
    {
        // Every row gets the same color, whatever its position.
        return Color.parseColor("#cecfce");
    }

    @Override
    protected AbsListView.LayoutParams getItemLayoutParams()
    {
        // FILL_PARENT is the older name of MATCH_PARENT, so items span the full width and wrap
        // their height.
        return new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected int getItemLayoutRes()
    {
        return LayoutRes.item_menu_common;
    }

    @Override
    protected int getItemTextBackground(int position)
    {
        return Color.LTGRAY;
    }

    @Override
    protected int getItemTextColor()
    {
        return Color.BLACK;
    }

    @Override
    protected Drawable getDividerDrawable()
    {
        // All three stops are black, so the divider is solid and its orientation has no visible
        // effect.
        return new GradientDrawable(
                GradientDrawable.Orientation.RIGHT_LEFT,
                new int[] { 0xFF000000, 0xFF000000, 0xFF000000 });
    }

    @Override
    protected int getDividerHeight()
    {
        return DisplayUtil.dpToPx(activity, 3);
    }
}
