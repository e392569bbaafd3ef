/*
 * Configures an index quote list on top of OverlayChartTask: onCreateView installs a custom action
 * bar with a menu button and a title, then lets the base class build the content. The list hooks
 * give one column of 48 dp rows whose market codes and names come from comma-separated properties,
 * and bindItemView colors rows by index parity.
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

public class IndexQuoteFrame2 extends OverlayChartTask {
    private final String frameTag = "IndexQuoteFrameV3";

    private final boolean unusedFlag = false;

    public IndexQuoteFrame2() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The action bar is set up before delegating, since the base onCreateView builds and
        // returns the actual content view.
        View actionbarView = inflater.inflate(LayoutRes.actionbar_normal_v2, container, false);

        Button leftButton = (Button) actionbarView.findViewById(ViewIds.left);
        leftButton.setBackgroundResource(DrawableRes.btn_menu);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                functionHost.showMenu();
            }
        });

        TextView centerText = (TextView) actionbarView.findViewById(ViewIds.text);
        // The title is empty when INDEX_QUOTE_TITLE is missing.
        centerText.setText(layoutProperties.getProperty("INDEX_QUOTE_TITLE", ""));

        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setBackgroundDrawable(null);
        getActionBar().setCustomView(actionbarView);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public int getColumnCount() {
        return 1;
    }

    @Override
    protected String[] getMarketTypes() {
        // Each comma-separated entry becomes one code, so a value of "X,Y" gives {"X", "Y"};
        // getFunctionNames splits INDEX_Name2 the same way.
        return stringProperties.getProperty("INDEX_Code2").split(",");
    }

    @Override
    public AbsListView.LayoutParams createItemLayoutParams() {
        // Full width, with 48 dp converted to pixels for the current display.
        return new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(activity, 48));
    }

    @Override
    public int getItemLayoutId() {
        return LayoutRes.item_menu_common_v3;
    }

    @Override
    public int getItemBackgroundColor(int i) {
        return Color.TRANSPARENT;
    }

    @Override
    public int getItemTextColor() {
        return SkinUtility.getSkinColor(ThemeColor.listText);
    }

    @Override
    protected void bindItemView(View view, int i) {
        // Rows alternate colors by index: rows 0 and 2 use listBackground, rows 1 and 3 use
        // listAlternateBackground.
        if (i % 2 == 0) {
            view.setBackgroundColor(SkinUtility.getSkinColor(ThemeColor.listBackground));
        } else {
            view.setBackgroundColor(SkinUtility.getSkinColor(ThemeColor.listAlternateBackground));
        }
    }

    @Override
    protected int getBackgroundColor() {
        return SkinUtility.getSkinColor(ThemeColor.listBackground);
    }

    @Override
    protected String[] getFunctionNames() {
        return stringProperties.getProperty("INDEX_Name2").split(",");
    }
}
