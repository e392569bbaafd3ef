/*
 * Sets up an index quote screen on top of OverlayChartTask. It installs a custom action bar with a
 * back button and a title, then gives the base class a one-column layout, colours, and two
 * parallel lists of market codes and display names read from stringProperties. When the app config
 * has TAIWANVIX set to "Y", both lists get an extra entry at index 4, so codes and names stay
 * aligned by position.
 */
package com.drateto.function;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import theme.ThemeColor;

import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;

import java.util.ArrayList;
import java.util.Arrays;

public class IndexQuoteFrame extends OverlayChartTask {
    private final String logTag = "IndexQuoteFrameV2";
    /**
     * Static and false, so the back-button log line runs only if this flag is changed.
     */
    private static boolean debugEnabled = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View actionBarView = inflater.inflate(LayoutRes.actionbar_style_simple, container, false);
        DratetoActionBarButton leftButton = actionBarView.findViewById(ViewIds.actionbar_left);
        leftButton.setText(layoutProperties.getProperty("BACK", ""));
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (debugEnabled) {
                    Log.d(logTag, layoutProperties.getProperty("BACK", ""));
                }
                // Back pops the fragment back stack, which returns to the previous screen.
                getFragmentManager().popBackStack();
            }
        });

        DratetoTextView titleText = actionBarView.findViewById(ViewIds.actionbar_title);
        titleText.setTextSize(DisplayUtil.dpToPx(activity, 20));
        // 17 is the value of Gravity.CENTER.
        titleText.setGravity(17);
        titleText.setText(layoutProperties.getProperty("INDEX_QUOTE_TITLE", ""));

        // 16 is ActionBar.DISPLAY_SHOW_CUSTOM, which makes the custom view set on the next line
        // visible.
        getActionBar().setDisplayOptions(16);
        getActionBar().setCustomView(actionBarView);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public int getColumnCount() {
        return 1;
    }

    @Override
    protected String[] getMarketTypes() {
        String[] stringArray = stringProperties.getProperty("INDEX_Code2").split(",");

        // The key is checked first, so a missing TAIWANVIX entry falls through to the plain list
        // instead of calling equals on null.
        if (AppConfigHelper.getConfig(activity).containsKey("TAIWANVIX") && AppConfigHelper.getConfig(activity).getProperty("TAIWANVIX").equals("Y")) {

            ArrayList<String> arrayList = new ArrayList<String>(Arrays.asList(stringArray));
            // add(4, ...) needs at least four codes already in the list or it throws
            // IndexOutOfBoundsException; e.g. codes {A,B,C,D,E} become {A,B,C,D,RD_TAIWANVIX,E}.
            arrayList.add(4, "RD_TAIWANVIX");
            stringArray = arrayList.toArray(new String[arrayList.size()]);
            return stringArray;
        } else {
            return stringProperties.getProperty("INDEX_Code2").split(",");
        }
    }

    @Override
    public AbsListView.LayoutParams createItemLayoutParams() {
        // Full-width rows of wrapping height, to match the single column.
        return new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public int getItemLayoutId() {
        return LayoutRes.item_menu_common_v4;
    }

    @Override
    public int getItemBackgroundColor(int position) {
        return Color.LTGRAY;
    }

    @Override
    public int getItemTextColor() {
        return SkinUtility.getSkinColor(ThemeColor.MAIN_COLOR);
    }

    @Override
    protected void bindItemView(View view, int position) {
    }

    @Override
    protected int getBackgroundColor() {
        return SkinUtility.getSkinColor(ThemeColor.MAIN_COLOR);
    }

    @Override
    protected String[] getFunctionNames() {
        String[] stringArray = stringProperties.getProperty("INDEX_Name2").split(",");

        if (AppConfigHelper.getConfig(activity).containsKey("TAIWANVIX") && AppConfigHelper.getConfig(activity).getProperty("TAIWANVIX").equals("Y")) {
            ArrayList<String> arrayList = new ArrayList<String>(Arrays.asList(stringArray));
            // The name goes in at the same index as its code in getMarketTypes, so both lists must
            // keep the same order and length.
            arrayList.add(4, "臺指選擇權波動率指數");
            stringArray = arrayList.toArray(new String[arrayList.size()]);
            return stringArray;
        } else {
            return stringProperties.getProperty("INDEX_Name2").split(",");
        }
    }
}
