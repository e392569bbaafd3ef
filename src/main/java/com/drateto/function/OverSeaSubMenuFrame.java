/*
 * Lists sub-menu entries passed in three parallel arrays and opens the option page for the chosen
 * entry. onCreate copies the "Name", "Value" and "Market" arrays from configBundle and restores
 * the first visible row from the "Select" key. onCreateView builds the action bar and a ListView
 * fed by MenuAdapter, which draws one row per name. A tap sends an EventManager
 * "OverSeaOptionTFrame" event carrying the name and market arrays and the tapped index, while the
 * scroll listener keeps scrollPosition current for onSaveInstanceState.
 */
package com.drateto.function;

import app.settings.LayoutIds;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.widget.DratetoTextView;

public class OverSeaSubMenuFrame extends BaseStockFragment {

    private View contentView;
    private View actionBarView;
    private ListView listView;
    private TextView titleView;
    private Button leftButton;
    private MenuAdapter adapter;

    /**
     * Index of the first visible row, updated on every scroll callback and saved under "Select".
     */
    private int scrollPosition;

    /**
     * Parallel arrays indexed by list position: markets, and values when debugEnabled is set, must
     * be at least as long as names, or a tap on a late row throws ArrayIndexOutOfBoundsException.
     */
    private String[] names;
    private String[] values;
    private String[] markets;
    private final String logTag = "OverSeaSubMenu";
    private boolean debugEnabled = false;

    public OverSeaSubMenuFrame() {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("Select", scrollPosition);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        names = configBundle.getStringArray("Name");
        values = configBundle.getStringArray("Value");
        markets = configBundle.getStringArray("Market");

        // A fresh start begins at row 0, and a re-created fragment takes the value stored by
        // onSaveInstanceState.
        if (savedInstanceState == null) {
            scrollPosition = 0;
        } else {
            scrollPosition = savedInstanceState.getInt("Select");
        }// end if
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        functionHost.setMenuEnabled(true);

        // Properties are reloaded on each view creation, before the BACK label is read from them.
        layoutProperties = AppConfigHelper.getMessages(activity);
        stringProperties = AppConfigHelper.getConfig(activity);

        actionBarView = inflater.inflate(LayoutIds.actionbar_normal, container, false);
        // With stockIndex 3 the first inflated bar is replaced by the v3 layout; either layout
        // must hold views tagged BtnLeft (a Button), BtnRight and Text, or the lookups below fail.
        if (CommonInfo.stockIndex == 3) {
            actionBarView = inflater.inflate(LayoutIds.actionbar_normal_v3,
                    container, false);
        }

        leftButton = ((Button) actionBarView.findViewWithTag("BtnLeft"));
        leftButton.setText(this.layoutProperties.getProperty("BACK", ""));
        leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
        View rightButton = actionBarView.findViewWithTag("BtnRight");
        // INVISIBLE hides the right button but keeps its layout space, unlike GONE.
        rightButton.setVisibility(View.INVISIBLE);

        titleView = ((TextView) actionBarView.findViewWithTag("Text"));
        titleView.setTextColor(Color.WHITE);
        titleView.setText(configBundle.getString("TitleName"));
        // The title is fixed at exactly two lines high, whether the name is short or long.
        titleView.setLines(2);

        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setBackgroundDrawable(null);
        getActionBar().setCustomView(actionBarView);

        contentView = inflater.inflate(LayoutIds.fragment_over_sea_submenu, container, false);

        listView = (ListView) contentView.findViewById(ViewIds.listview);

        adapter = new MenuAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (debugEnabled) {
                    Log.d(logTag, "ID=" + values[position]);
                    Log.d(logTag, "Market=" + markets[position]);
                }// end if

                Bundle eventBundle = new Bundle();
                eventBundle.putString("FunctionType", "EventManager");

                Bundle functionBundle = new Bundle();
                // Market entries are sent as both "functionIDs" and "functionID"; the values array
                // is only logged. The next page gets every entry, and "functionID", "functionName"
                // and "selected" mark the tapped one, e.g. tapping row 2 sends markets[2],
                // names[2] and 2.
                functionBundle.putStringArray("functionIDs", markets);
                functionBundle.putStringArray("functionNames", names);
                functionBundle.putString("functionID", markets[position]);
                functionBundle.putString("functionName", names[position]);
                functionBundle.putInt("selected", position);

                eventBundle.putString("FunctionEvent", "OverSeaOptionTFrame");
                eventBundle.putBundle("Config", functionBundle);
                functionHost.loadState(eventBundle);
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                scrollPosition = firstVisibleItem;
            }
        });
        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();


    }

    private class MenuAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // A null names array gives zero rows, so getView and item clicks never index the
            // arrays.
            return (names == null) ? 0 : names.length;
        }

        @Override
        public Object getItem(int position) {
            return names[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled and only a null convertView inflates a new one, so every style
            // below is applied again on each call to replace what a recycled row carried.
            if (convertView == null) {
                convertView = activity.getLayoutInflater().
                        inflate(LayoutIds.item_menu_common, parent, false);
            }

            DratetoTextView textView = (DratetoTextView) convertView.findViewById(ViewIds.item);

            // Row height is 36 scaled through DisplayUtil, written straight into the existing
            // layout params.
            textView.getLayoutParams().height = (int) DisplayUtil.scaleSize(activity, 36);

            textView.setGravity(Gravity.CENTER);

            // The font size comes from the list_font_size integer resource, scaled the same way.
            textView.setTextSize(DisplayUtil.scaleSize(activity, getResources().getInteger(ResourceIntegers.list_font_size)));
            textView.setTextColor(Color.BLACK);
            textView.setBackgroundColor(Color.LTGRAY);
            textView.setText(names[position]);
            textView.invalidate();
            return convertView;
        }
    }
}
