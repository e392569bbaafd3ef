/*
 * Sets up the OverlayChartTask list for the index quote screen: a custom action bar whose left
 * button opens the host menu, a single column of 48 dp rows, striped theme backgrounds and
 * primary-theme text. Market types and display names come from the "09_Code" and "09_Name" layout
 * properties, and the base class builds the content view.
 */
package com.drateto.function;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.TextView;

import theme.ThemeColor;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;

public class IndexQuoteFragment extends OverlayChartTask {

    final private String frameName2 = "IndexQuoteFrameCN";
    private final boolean enabledFlag = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The custom bar is set up here, and super.onCreateView builds the content view.
        View actionBarView = inflater.inflate(LayoutRes.actionbar_normal_v2, container, false);

        Button leftButton = (Button) actionBarView.findViewById(ViewIds.left);
        leftButton.setBackgroundResource(DrawableRes.btn_menu);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                functionHost.showMenu();
            }
        });
        TextView titleView = (TextView) actionBarView.findViewById(ViewIds.text);
        titleView.setText(layoutProperties.getProperty("INDEX_QUOTE_TITLE", ""));
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setBackgroundDrawable(null);
        getActionBar().setCustomView(actionBarView);


        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public int getColumnCount() {
        // A single column of rows.
        return 1;
    }

    @Override
    protected String[] getMarketTypes() {
        // Market types and function names are read from the messages' "09" entry (config's lists
        // the Hong Kong market types) as parallel comma lists, so matching positions must stay in
        // the same order. A missing key throws
        // NullPointerException here.
        return layoutProperties.getProperty("09_Code").split(",");
    }

    @Override
    public AbsListView.LayoutParams createItemLayoutParams() {
        // Rows fill the full width and are 48 dp tall, converted to pixels for this display.
        return new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(activity, 48));
    }

    @Override
    public int getItemLayoutId() {
        return LayoutRes.item_menu_common_v3;
    }

    @Override
    public int getItemBackgroundColor(int position) {
        // Transparent for every position; bindItemView sets each row's own background color.
        return Color.TRANSPARENT;
    }

    @Override
    public int getItemTextColor() {
        return SkinUtility.getSkinColor(ThemeColor.PRIMARY_TEXT);
    }

    @Override
    protected void bindItemView(View v, int position) {
        // Alternating stripes: positions 0 and 2 get BACKGROUND, and positions 1 and 3 get
        // ALT_BACKGROUND.
        if( position % 2 == 0 ) {
            v.setBackgroundColor(SkinUtility.getSkinColor(ThemeColor.BACKGROUND));
        } else {
            v.setBackgroundColor(SkinUtility.getSkinColor(ThemeColor.ALT_BACKGROUND));
        }
    }

    @Override
    protected int getBackgroundColor() {
        // This is the same color as the even rows, so even rows blend into the screen background.
        return SkinUtility.getSkinColor(ThemeColor.BACKGROUND);
    }

    @Override
    protected String[] getFunctionNames() {
        // Names line up by position with getMarketTypes, so entry i of "09_Name" labels entry i of
        // "09_Code".
        return layoutProperties.getProperty("09_Name").split(",");
    }
}
