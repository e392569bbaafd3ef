package com.drateto.function;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import app.plugin.StatusQuery;
import com.drateto.variable.object.EnumSet.CustomListType;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;
import app.ui.colors.ThemeColors;

import java.util.ArrayList;

public class FinanceListFragment extends BaseStockFragment implements StatusQuery {

    private String[] internationalNames;
    private String[] columnNames;
    private int defaultTabColor;

    private LinearLayout bottomLayout;
    private RelativeLayout headerLayout;
    private HorizontalScrollView headerScroll;

    private View headerView;
	private int pageCount;
	private Bundle groupNames;

    private int customSelectedIndex;

	/**
	 * Builds the header tabs for the custom, international or hot group lists.
	 */
	private void setupTabs() {
        cacheSize = 0;

        ArrayList list = NameCache.getListCodes(activity, EnumSet.CustomListType.ALL);

        headerScroll = (HorizontalScrollView) headerView.findViewById(ViewIds.finance_list_manager_header_group);
        headerScroll.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        // The flags are checked in order Custom, Internation, Hot, so when several are set the
        // first wins; with none set cacheSize stays 0, no tabs are built and the header scroll is
        // hidden.
        if (configBundle.getBoolean("Custom", false))
            cacheSize = columnNames.length;
        else if (configBundle.getBoolean("Internation", false))
            cacheSize = internationalNames.length;
        else if (configBundle.getBoolean("Hot", false)) {
            // HOT_SUB_Code and HOT_SUB_Name are split separately and only the code count sets
            // cacheSize, so the name list must hold at least as many entries or the label lookup
            // below throws.
            HOTHOME_GROUP = stringProperties.getProperty("HOT_SUB_Code").split(",");
            HOTHOME_GROUP_NAMES = stringProperties.getProperty("HOT_SUB_Name").split(",");
            cacheSize = HOTHOME_GROUP.length;
        } else {
            headerScroll.setVisibility(View.GONE);
        }

        // Only the international list gets fixed-width tabs, one third of the screen each, so
        // three tabs fill the width and any further ones scroll; the other lists size tabs by
        // their text.
        if (configBundle.getBoolean("Internation", false)) {

            for (int i = 0; i < cacheSize; i++) {

                LinearLayout headerLayout2 = (LinearLayout) headerView.findViewById(ViewIds.finance_list_manager_header_group2);

                headerLayout2.setPadding(0, 5, 0, 0);

                headerLayout = new RelativeLayout(activity);
                headerLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                        (int) (DisplayUtil.getScreenWidth(activity) / 3f), (int) DisplayUtil.dpToPx(activity, 48));
                param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                TextView child = new TextView(activity);
                child.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        (int) DisplayUtil.dpToPx(activity, 18));
                child.setGravity(Gravity.CENTER);
                child.setHeight((int) DisplayUtil.dpToPx(activity, 18));
                child.setWidth((int) (DisplayUtil.getScreenWidth(activity) / 3f));
                // The view id is the tab index, and the click handler passes it straight to
                // selectTab, so ids must stay 0 to cacheSize - 1 in tab order.
                child.setId(i);
                child.setTag("tabindex1" + i);
                child.setTextColor(defaultTabColor);

                child.setBackgroundColor(0xff1d2225);

                LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(
                        (int) (DisplayUtil.getScreenWidth(activity) / 3f), (int) DisplayUtil
                        .dpToPx(activity, 48));

                // In this branch Internation is set, so Custom holds only if both flags are set;
                // the count label then indexes columnNames and list by the tab index, while
                // cacheSize comes from the Custom length.
                if (configBundle.getBoolean("Custom", false))
                    child.setText(groupNames.getString(columnNames[i])
                            + "("
                            + String.valueOf(ResourceStringStore.getCount((String) list.get(i))) + "/30)");
                else
                    child.setText(internationalNames[i]);

                // Returning false leaves the event unconsumed, so the click listener still fires;
                // the pressed colour is reset on up, cancel or outside so a dragged-off finger
                // does not leave the tab highlighted.
                child.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            v.setBackgroundColor(0x6633b5e5);
                        } else if (event.getAction() == MotionEvent.ACTION_UP
                                || event.getAction() == MotionEvent.ACTION_CANCEL
                                || event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                            v.setBackgroundColor(0xff1d2225);
                        }
                        return false;
                    }
                });

                child.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        closeDrawer();
                        selectTab(v.getId());
                    }
                });

                RelativeLayout.LayoutParams param3 = new RelativeLayout.LayoutParams(
                        (int) (DisplayUtil.getScreenWidth(activity) / 3f), (int) DisplayUtil
                        .dpToPx(activity, 3));
                param3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                // Underline shown under the selected tab
                View v = new View(activity);
                v.setBackgroundColor(0xff01abfb);
                v.setTag("tabindex2" + i);

                // The tab whose index equals groupCount starts selected, with its underline shown
                // and text highlighted; the rest keep INVISIBLE so they still take their space in
                // the layout.
                if (groupCount == i) {
                    v.setVisibility(View.VISIBLE);
                    child.setTextColor(0xff01abfb);
                } else {
                    v.setVisibility(View.INVISIBLE);
                    child.setTextColor(defaultTabColor);
                }

                headerLayout.addView(child, param);
                headerLayout.addView(v, param3);

                headerLayout2.addView(headerLayout, param2);
            }
        } else {

            for (int i = 0; i < cacheSize; i++) {

                LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, (int) DisplayUtil.dpToPx(activity, 36));
                param2.leftMargin = (int) DisplayUtil.dpToPx(activity, 10);

                bottomLayout = (LinearLayout) headerView.findViewById(ViewIds.finance_list_manager_header_group2);

                TextView child = new TextView(activity);
                child.setSingleLine(true);
                child.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        (int) DisplayUtil.dpToPx(activity, 14));
                child.setGravity(Gravity.CENTER);
                child.setId(i);
                child.setTag("Custom" + i);
                child.setTextColor(SkinUtility.getColor(ThemeColors.normalText));

                child.setClickable(true);

                if (configBundle.getBoolean("Custom", false)) {
                    // groupId must not be null here, since equals is called on it; the matching
                    // group is highlighted and its index kept in customSelectedIndex.
                    if (groupId.equals(columnNames[i])) {

                        child.setTextColor(SkinUtility.getColor(ThemeColors.highlightText));
                        customSelectedIndex = i;
                    }

                }

                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        (int) DisplayUtil.dpToPx(activity, 48));
                if (configBundle.getBoolean("Custom", false)) {
                    // The label shows the group's stored count over 30, e.g. a name followed by
                    // "(12/30)"; list must have at least as many entries as columnNames.
                    child.setText(groupNames.getString(columnNames[i])
                            + "("
                            + String.valueOf(ResourceStringStore.getCount((String) list.get(i))) + "/30)");

                    // pageCount adds characters times 14 dp per tab as a rough width estimate;
                    // e.g. a 9-character label at 3 px per dp adds 9 * 42 = 378 px.
                    pageCount += child.getText().length() * (int) DisplayUtil.dpToPx(activity, 14);

                } else if (configBundle.getBoolean("Hot", false)) {
                    child.setText(HOTHOME_GROUP_NAMES[i]);

                } else {
                    child.setText(internationalNames[i]);
                }

                child.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeDrawer();

                        // Every tab is reset to normal colour before the tapped one is
                        // highlighted, so exactly one stays highlighted; the lookup relies on ids
                        // 0 to cacheSize - 1 all being present in bottomLayout.
                        for (int i = 0; i < cacheSize; i++) {
                            TextView item = ((TextView) bottomLayout.findViewById(i));
                            item.setTextColor(SkinUtility.getColor(ThemeColors.normalText));
                        }

                        ((TextView) v).setTextColor(SkinUtility.getColor(ThemeColors.highlightText));

                        selectTab(v.getId());
                    }
                });

                // Only the last tab gets a right margin, so the row ends with the same 10 dp gap
                // it begins with.
                if (i == (cacheSize - 1)) {
                    param2.rightMargin = (int) DisplayUtil.dpToPx(activity, 10);

                    bottomLayout.addView(child, param2);
                }else{
                    bottomLayout.addView(child, param2);
                }
            }
        }
    }

    private String groupId;
    private int groupCount;
    private int cacheSize;

    private Bundle arguments;
    String[] HOTHOME_GROUP;
    String[] HOTHOME_GROUP_NAMES;

	private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

}
