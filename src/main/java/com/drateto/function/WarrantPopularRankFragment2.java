/*
 * Builds a screen of warrant ranking groups, each a title over a list sized to its own height,
 * from string arrays fetched by getStringArray2. WARRANT_HOT_Name gives the group titles and
 * WARRANT_HOT_Code gives prefixes. For each prefix, buildGroups reads its _Name and _Code arrays,
 * drops entries containing '$' and splits each code into a path and an id. onCreateView inflates
 * one item view per group into a vertical layout, and a click on a row sends a WebAfterView event
 * carrying that row's path, id, name and eventFrom. The title is chosen in onCreate and kept
 * across recreation through onSaveInstanceState.
 */
package com.drateto.function;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.widget.StyledListAdapter;
import app.ui.colors.ThemeColors;

import java.util.ArrayList;
import java.util.List;

public class WarrantPopularRankFragment2 extends BaseStockFragment {
    private String title;
    private final String eventFrom = "WarrantPopularRankV3";
    private View actionBarView;
    /**
     * Group titles, index-aligned with hotCodes, which holds the per-group prefixes.
     */
    private String[] hotNames;
    private String[] hotCodes;
    private List<RankGroup> rankGroups;
    /**
     * Loop cursor in onCreateView. It is overwritten for each group, so click handlers read their
     * group from the list's tag instead.
     */
    private RankGroup currentGroup;

    /**
     * Turns parallel titles and prefixes into RankGroup objects, one per prefix, in order. titles
     * must have at least as many entries as prefixes. Returns null when prefixes is null, in which
     * case onCreateView adds no groups.
     */
    private List<RankGroup> buildGroups(String[] titles, String[] prefixes) {
        if (prefixes == null) {
            return null;
        }
        List<RankGroup> header = new ArrayList<>();
        for (int i = 0; i < prefixes.length; i++) {
            String[] items = null;
            String[] keys = null;

            // items' name
            items = getStringArray2(prefixes[i] + "_Name");
            // Names and codes are filtered separately, so rows stay aligned only if the '$'
            // entries sit at the same indexes in both arrays.
            items = filterVisibleItems(items);
            // items' path and itemID
            keys = getStringArray2(prefixes[i] + "_Code");
            keys = filterVisibleItems(keys);
            RankGroup grp = new RankGroup();
            grp.title = titles[i];
            grp.names = items;
            // ids and paths are sized from the filtered codes, not from the names.
            String[] ids = new String[keys.length];
            String[] paths = new String[keys.length];
            //There is no need to split items that have no content
            if (keys.length > 0) {
                for (int j = 0; j < keys.length; j++) {
                    String key = keys[j];
                    // Each code is split at its first '@': "list@42" gives path "list" and id
                    // "42". A code without '@' gives index -1, and substring(0, -1) throws
                    // StringIndexOutOfBoundsException.
                    int indexOfAT = key.indexOf("@");
                    paths[j] = key.substring(0, indexOfAT);
                    ids[j] = key.substring(indexOfAT + 1);
                }
            }
            grp.ids = ids;
            grp.items = paths;
            header.add(grp);
        }
        return header;
    }

    /**
     * Returns a new array without the entries that contain '$', keeping their order; null or empty
     * input comes back unchanged. Example: {"a", "$b", "c"} gives {"a", "c"}.
     */
    private String[] filterVisibleItems(String[] input) {
        if (input == null || input.length == 0)
            return input;

        ArrayList<String> visible = new ArrayList<String>();
        for (int i = 0; i < input.length; ++i) {
            String item = input[i];
            if (!item.contains("$")) {
                visible.add(item);
            }
        }
        return visible.toArray(new String[visible.size()]);
    }

    /**
     * Sets a list's height to the sum of its rows so it can sit unscrolled inside the groups
     * layout. Each row is created through the adapter and measured at most the list's current
     * width, with height spec 0, which is MeasureSpec.UNSPECIFIED with size 0. Example: three 40
     * px rows and 2 px dividers give 120 + 2 × 2 = 124 px. Before layout getWidth returns 0, so
     * onCreateView measures again after a delay.
     */
    private void fitListViewHeight(ListView listView) {
        Adapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
        int totalHeight = 0;
        //Only for measuring the height of items inside listView. Every item's height binds to desiredWidth.
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(desiredWidth, 0);
            totalHeight += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams lParam = listView.getLayoutParams();
        lParam.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));
        listView.setLayoutParams(lParam);
        listView.requestLayout();
        listView.invalidate();
    }

    /**
     * Keeps the title so that onCreate can restore it without reading configBundle or the
     * properties.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("title", title);
    }

    /**
     * Loads the properties before onCreate, which reads STOCK_INFO_TITLE from layoutProperties for
     * uiVersion 3.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.layoutProperties = AppConfigHelper.getMessages(activity);
        this.stringProperties = AppConfigHelper.getConfig(activity);
    }

    /**
     * Installs actionBarView as the custom action bar and wires its buttons. For uiVersion 3,
     * views are found by id, and the left button becomes a square menu button sized
     * getPixelSize(activity, 30) that calls functionHost.showMenu. Otherwise views are found by
     * tag, and the left button, labelled BACK, pops the parent fragment back stack. Both variants
     * hide the right button and show title in white.
     */
    private void setupActionBar() {
        TextView txtTitle;
        // Put custom actionBar into the ActionBarView
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setBackgroundDrawable(null);
        getActionBar().setCustomView(actionBarView);

        if (CommonInfo.uiVersion == 3) {
            txtTitle = (TextView) actionBarView.findViewById(R.id.text);

            //Set actionbar button
            Button leftButton = (Button) actionBarView.findViewById(R.id.left);
            leftButton.setBackgroundResource(R.drawable.btn_menu);

            Button rightButton = (Button) actionBarView.findViewById(R.id.right);
            rightButton.setVisibility(View.INVISIBLE);

            ((ViewGroup.MarginLayoutParams) leftButton.getLayoutParams()).leftMargin = DisplayUtil.getPixelSize(activity, 5);
            ((ViewGroup.MarginLayoutParams) leftButton.getLayoutParams()).width = DisplayUtil.getPixelSize(activity, 30);
            ((ViewGroup.MarginLayoutParams) leftButton.getLayoutParams()).height = DisplayUtil.getPixelSize(activity, 30);

            leftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    functionHost.showMenu();
                }
            });
        } else {
            txtTitle = (TextView) actionBarView.findViewWithTag("Text");

            //Set actionbar button
            Button leftButton = (Button) actionBarView.findViewWithTag("BtnLeft");
            leftButton.setText(layoutProperties.getProperty("BACK", ""));

            Button rightButton = (Button) actionBarView.findViewWithTag("BtnRight");
            rightButton.setVisibility(View.INVISIBLE);

            leftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getParentFragmentManager().popBackStack();
                }
            });
        }

        txtTitle.setTextColor(Color.WHITE);
        txtTitle.setText(title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On a fresh start, uiVersion 3 takes the title from layoutProperties and other versions
        // take it from configBundle; after recreation the saved title wins.
        if (savedInstanceState == null) {
            if (CommonInfo.uiVersion == 3) {
                title = layoutProperties.getProperty("STOCK_INFO_TITLE");
            } else {
                title = configBundle.getString("title");
            }
        } else {
            title = savedInstanceState.getString("title");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (CommonInfo.uiVersion == 3) {
            actionBarView = inflater.inflate(R.layout.actionbar_normal_v2, container, false);
        } else {
            actionBarView = inflater.inflate(R.layout.actionbar_normal, container, false);
        }
        // The action bar is set up only when StockOptionFragment.firstTabLoad is already true. On
        // the first pass the flag is set and setup is skipped, so later views of this fragment
        // install the bar.
        if (StockOptionFragment.firstTabLoad) {
            setupActionBar();
        } else {
            StockOptionFragment.firstTabLoad = true;
        }
        this.hotNames = getStringArray2("WARRANT_HOT_Name");
        this.hotCodes = getStringArray2("WARRANT_HOT_Code");
        View v = inflater.inflate(R.layout.fragment_hot_stock_rank, container, false);
        LinearLayout groupsView = (LinearLayout) v.findViewById(R.id.androidcht_ui_popular_stock_warrant_rank_content_list);
        groupsView.setBackgroundColor(Color.BLACK);
        // Get grouped items from string
        this.rankGroups = buildGroups(hotNames, hotCodes);
        if (rankGroups != null) {
            for (int i = 0; i < rankGroups.size(); i++) {
                this.currentGroup = rankGroups.get(i);
                View itemView = inflater.inflate(R.layout.include_smart_choose_stock_item_v3, null);
                final TextView title = (TextView) itemView.findViewById(R.id.stock_item_title);
                final ListView listView = (ListView) itemView.findViewById(R.id.stock_item_listview);
                ViewGroup.LayoutParams lp = title.getLayoutParams();
                lp.height = DisplayUtil.getPixelSize(activity, 32);
                title.setText(currentGroup.title);
                title.setTextColor(SkinUtility.getSkinColor(ThemeColors.titleText));
                title.setBackgroundColor(Color.BLACK);
                // StyledListAdapter gets the filtered names and ids, and rows are matched to the
                // group arrays by position.
                listView.setAdapter(new StyledListAdapter(activity, currentGroup.names, currentGroup.ids));
                fitListViewHeight(listView);
                // The tag carries this group to the click handler, since currentGroup points at
                // the last group once the loop ends.
                listView.setTag(currentGroup);
                listView.setOnItemClickListener(new ListView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        RankGroup group = (RankGroup) parent.getTag();
                        Bundle config = new Bundle();
                        // position indexes items, ids and names together, so all three arrays must
                        // have the same length.
                        config.putString("functionItem", group.items[position]);
                        config.putString("functionID", group.ids[position]);
                        config.putString("functionName", group.names[position]);
                        config.putString("eventFrom", eventFrom);
                        sendEventManagerEvent("WebAfterView", config);
                    }
                });
                groupsView.addView(itemView);
                // Measure the list again shortly after it has been added
                final Runnable resizer = new Runnable() {
                    public void run() {
                        fitListViewHeight(listView);
                    }
                };
                // The second fit runs 50 ms later, once the list has been added and has a width,
                // so the rows are measured against the real width.
                listView.postDelayed(resizer, 50);
            }
        }
        groupsView.invalidate();
        return v;
    }

    /**
     * One ranking group: a heading plus parallel arrays of row names, ids and paths (items).
     */
    private class RankGroup {
        String title;
        String[] names;
        String[] ids;
        String[] items;
    }
}
