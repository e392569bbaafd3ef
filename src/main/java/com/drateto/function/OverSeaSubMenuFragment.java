/*
 * Reads three parallel string arrays from configBundle once in onCreate and shows the Name array
 * in a list; the same row position also indexes the Market and Value arrays. A tap sends a
 * FinanceListManager event with that row's market and name. The custom action bar is built from
 * one of two layouts, chosen by CommonInfo.stockIndex. Both layouts route their back button to
 * popping the fragment. The first visible row is tracked while scrolling, stored in the instance
 * state, and restored with setSelection when the view is rebuilt.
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
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;

/**
 * The overseas futures sub-menu (OVER_SEA_SUB_MENU, opened from MenuFragment): lists the markets
 * of the config arrays Name, Value and Market; a tap opens their finance list.
 */
public class OverSeaSubMenuFragment extends BaseStockFragment {
    private final String frameName = "OverSeaSubMenu";
    /**
     * When true, a tap also logs the row's value and market; menuValues is read only in that log.
     */
    private boolean debugEnabled = false;
    private View actionBarView;
    private View rootView;
    //按鈕
    private View backButton;
    //list
    private ListView menuList;
    /**
     * A row's position indexes all three arrays, so Market must be at least as long as Name, and
     * Value must be too when debugEnabled is on.
     */
    private String[] menuNames;
    private String[] menuValues;
    private String[] menuMarkets;
    /**
     * The first visible row: updated by the scroll listener, saved under Select and read back in
     * onCreate.
     */
    private int selectedIndex;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("Select", selectedIndex);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        menuNames = configBundle.getStringArray("Name");
        menuValues = configBundle.getStringArray("Value");
        menuMarkets = configBundle.getStringArray("Market");

        // A fresh create starts at the top; after recreation the row saved by onSaveInstanceState
        // is used.
        if (savedInstanceState == null)
            selectedIndex = 0;
        else
            selectedIndex = savedInstanceState.getInt("Select");
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                          Bundle savedInstanceState) {

        functionHost.setMenuEnabled(true);
        // Properties are loaded here rather than in onCreate, and before the simple layout's back
        // button reads its BACK label from layoutProperties.
        this.layoutProperties = AppConfigHelper.getMessages(activity);
        this.stringProperties = AppConfigHelper.getConfig(activity);
        // stockIndex 3 uses the two-line title layout with an image back button; any other value
        // uses the simple bar with a text back button and a title of scaled size 20.
        if (CommonInfo.stockIndex == 3) {
            actionBarView = inflater.inflate(LayoutIds.actionbar_normal_v2, container, false);
            backButton = actionBarView.findViewById(ViewIds.left);
            ((Button)backButton).setBackgroundResource(DrawableRes.btn_back_2);
            TextView tv = (TextView) actionBarView.findViewById(ViewIds.text);
            // The title width is the screen width minus three long-button widths in total: with a
            // 1080 px screen and 200 px buttons, 1080 − 200 = 880, then 880 − 400 = 480 px, and
            // setFitText fits TitleName into that from a base size of 18 scaled.
            int tvWidth = (int) DisplayUtil.getScreenWidth(activity) - activity.getResources().getDimensionPixelSize(R.dimen.actionbar_button_long_width);
            tvWidth = (int) (tvWidth - activity.getResources().getDimensionPixelSize(R.dimen.actionbar_button_long_width) * 2.0f);
            tv.setTextColor(Color.WHITE);
            tv.setLines(2);
            DisplayUtil.setFitText(tv, configBundle.getString("TitleName"), tvWidth, DisplayUtil.scaleSize(activity, 18));
        } else {
            actionBarView = inflater.inflate(LayoutIds.actionbar_style_simple, container, false);
            backButton = (DratetoActionBarButton)actionBarView.findViewById(ViewIds.actionbar_left);
            ((DratetoActionBarButton)backButton).setText(layoutProperties.getProperty("BACK",""));
            DratetoTextView titleView = (DratetoTextView) actionBarView.findViewById(ViewIds.actionbar_title);
            titleView.setTextSize(DisplayUtil.scaleSize(activity, 20));
            titleView.setGravity(Gravity.CENTER);
            titleView.setText(configBundle.getString("TitleName"));
        }
        // One listener serves both layouts, since backButton holds whichever view the chosen
        // layout provided.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
        getActionBar().setDisplayOptions(16);
        getActionBar().setCustomView(actionBarView);

        rootView = inflater.inflate(LayoutIds.fragment_over_sea_submenu, container, false);
        menuList = (ListView) rootView.findViewById(ViewIds.listview);
        menuAdapter = new MenuAdapter();
        menuList.setAdapter(menuAdapter);
        // Restores the saved first visible row once the adapter is set; onScroll then overwrites
        // selectedIndex as the list moves.
        menuList.setSelection(selectedIndex);
        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (debugEnabled) {
                    Log.d("OverSeaSubMenu", "ID=" + menuValues[position]);
                    Log.d("OverSeaSubMenu", "Market=" + menuMarkets[position]);
                }

                // The event bundle carries the row's market and name plus isOverSea set to true;
                // the value array is not sent.
                Bundle bundle = new Bundle();
                bundle.putString("MarketType", menuMarkets[position]);
                bundle.putString("FunctionName", menuNames[position]);
                bundle.putBoolean("isOverSea", true);
                sendEventManagerEvent("FinanceListManager", bundle);
            }
        });
        menuList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Records the top visible row, not a tapped one, so Select in the saved state
                // holds a scroll position rather than the last choice.
                selectedIndex = firstVisibleItem;
            }
        });
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    //list的Adapter
    private MenuAdapter menuAdapter;

    private class MenuAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // A missing Name array gives an empty list instead of failing on its length.
            return (menuNames == null) ? 0 : menuNames.length;
        }

        @Override
        public Object getItem(int position) {
            return menuNames[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null)
                convertView = activity.getLayoutInflater().inflate(LayoutIds.item_menu_common, parent, false);
            DratetoTextView tv = (DratetoTextView) convertView.findViewById(ViewIds.item);
            // Height, gravity, text size and colors are set on every call, not only when a row is
            // inflated, so a recycled row is always styled the same and only its text changes with
            // position.
            tv.getLayoutParams().height = (int) DisplayUtil.scaleSize(activity, 36);
            tv.setGravity(Gravity.CENTER);
            // The text size is the list_font_size integer resource passed through scaleSize.
            tv.setTextSize(DisplayUtil.scaleSize(activity, getResources().getInteger(ResourceIntegers.list_font_size)));
            tv.setTextColor(Color.BLACK);
            tv.setBackgroundColor(Color.LTGRAY);
            tv.setText(menuNames[position]);
            tv.invalidate();
            return convertView;
        }
    }
}
