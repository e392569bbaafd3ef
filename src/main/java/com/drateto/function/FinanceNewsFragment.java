/*
 * Shows a list of finance news categories and opens the chosen one through the function host.
 * Category codes and display names come from comma-separated config properties, picked by the
 * optional NewsKey entry in configBundle. NewsItemAdapter renders the names, and each click
 * handler pairs a position with the code at the same index. When CommonInfo.stockIndex is 3 it
 * uses a menu-button action bar and a ListView whose rows handle their own clicks. Otherwise it
 * uses a Back-button action bar and a one-column GridView with an item click listener, and
 * onCreateView relies on the properties loaded in onAttach.
 */
package com.drateto.function;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import theme.ThemeColor;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;

public class FinanceNewsFragment extends BaseStockFragment {
    /**
     * Root view returned from onCreateView; both layouts share it, and the stage-3 branch hides
     * its content grid and shows a list instead.
     */
    private View menuView = null;
    private GridView gridView;
    private ListView stage3ListView;
    private NewsItemAdapter newsAdapter;
    private View actionBarView = null;
    /**
     * Category codes, parallel to newsNames by index: the adapter's count comes from newsNames
     * alone, so a click at position p reads newsCodes[p] and needs at least as many codes as
     * names.
     */
    private String[] newsCodes;
    private String[] newsNames;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Loaded at attach time so both property sets exist before onCreateView builds the view;
        // layoutProperties supplies display text such as titles and BACK, and stringProperties
        // supplies the code and name lists.
        layoutProperties = AppConfigHelper.getMessages(activity);
        stringProperties = AppConfigHelper.getConfig(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        functionHost.resetState();
        functionHost.setCancelable(true);

        // Without NewsKey the NEWS_ lists are used; NewsKey equal to CHARATERISTIC in any letter
        // case picks the CHARATERISTIC_ lists, and any other value picks MESSAGE_. A property such
        // as "a,b,c" splits into three entries.
        if (!configBundle.containsKey("NewsKey")) {
            newsCodes = stringProperties.getProperty("NEWS_Code").split(",");
            newsNames = stringProperties.getProperty("NEWS_Name").split(",");
        } else {
            if (configBundle.getString("NewsKey").equalsIgnoreCase("CHARATERISTIC")) {
                newsCodes = stringProperties.getProperty("CHARATERISTIC_Code").split(",");
                newsNames = stringProperties.getProperty("CHARATERISTIC_Name").split(",");
            } else {
                newsCodes = stringProperties.getProperty("MESSAGE_Code").split(",");
                newsNames = stringProperties.getProperty("MESSAGE_Name").split(",");
            }
        }

        menuView = inflater.inflate(LayoutRes.fragment_menu_common, container, false);

        // Stage 3 gets a compact menu button that opens the host's menu rather than going back;
        // the title is NEWS_TITLE by default or the caller's TitleName when a NewsKey was given.
        if (CommonInfo.stockIndex == 3) {
            actionBarView = inflater.inflate(LayoutRes.actionbar_normal_v2, container, false);
            Button leftBtn = (Button) actionBarView.findViewById(ViewIds.left);
            leftBtn.setBackgroundResource(DrawableRes.btn_menu);
            ((ViewGroup.MarginLayoutParams) leftBtn.getLayoutParams()).leftMargin = DisplayUtil.dpToPx(activity, 5);
            ((ViewGroup.MarginLayoutParams) leftBtn.getLayoutParams()).width = DisplayUtil.dpToPx(activity, 30);
            ((ViewGroup.MarginLayoutParams) leftBtn.getLayoutParams()).height = DisplayUtil.dpToPx(activity, 30);
            leftBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    functionHost.showMenu();
                }
            });
            TextView titleView = (TextView) actionBarView.findViewById(ViewIds.text);
            titleView.setTextColor(Color.WHITE);
            if (!configBundle.containsKey("NewsKey")) {
                titleView.setText(layoutProperties.getProperty("NEWS_TITLE", ""));
            } else {
                titleView.setText(configBundle.getString("TitleName", ""));
            }

        } else {
            // Other layouts get a text Back button that pops the parent fragment manager's back
            // stack.
            actionBarView = inflater.inflate(LayoutRes.actionbar_style_simple, container, false);

            DratetoActionBarButton leftBtn = (DratetoActionBarButton) actionBarView.findViewById(ViewIds.actionbar_left);
            leftBtn.setText(layoutProperties.getProperty("BACK", ""));
            leftBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    getParentFragmentManager().popBackStack();
                }
            });

            DratetoTextView titleView = (DratetoTextView) actionBarView.findViewById(ViewIds.actionbar_title);
            titleView.setTextSize(DisplayUtil.dpToPx(activity, 20));
            titleView.setGravity(Gravity.CENTER);
            if (!configBundle.containsKey("NewsKey")) {
                titleView.setText(layoutProperties.getProperty("NEWS_TITLE", ""));
            } else {
                titleView.setText(configBundle.getString("TitleName", ""));
            }
        }
        // 16: show the custom action bar view
        getActionBar().setDisplayOptions(16);
        getActionBar().setCustomView(actionBarView);
        getActionBar().show();
        // Stage 3 hides the grid held under ViewIds.content and shows the list; no item click
        // listener is set here because getView attaches one to each row.
        if (CommonInfo.stockIndex == 3) {
            menuView.findViewById(ViewIds.content).setVisibility(View.GONE);
            stage3ListView = (ListView) menuView.findViewById(ViewIds.menu_stage3_listview);
            stage3ListView.setVisibility(View.VISIBLE);
            newsAdapter = new NewsItemAdapter();
            stage3ListView.setAdapter(newsAdapter);
        } else {
            gridView = (GridView) menuView.findViewById(ViewIds.content);
            gridView.setContentDescription("GridView");
            newsAdapter = new NewsItemAdapter();
            gridView.setAdapter(newsAdapter);
            // A zero (transparent) cache color hint keeps the grid from drawing a solid fill
            // behind its rows while scrolling.
            gridView.setCacheColorHint(0);
            gridView.setNumColumns(1);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                                        long id) {
                    // Builds the request the host acts on: the inner Config bundle carries the
                    // chosen category's code and name, the outer one names the EventManager
                    // function and the FinanceNewsList event. For example, position 1 with codes
                    // "A,B" and names "X,Y" sends FunctionID B and FunctionName Y.
                    Bundle inner = new Bundle();
                    inner.putString("FunctionID", newsCodes[position]);
                    inner.putString("FunctionName", newsNames[position]);

                    Bundle outer = new Bundle();
                    outer.putString("FunctionType", "EventManager");
                    outer.putString("FunctionEvent", "FinanceNewsList");
                    outer.putString("FunctionType", "EventManager");
                    outer.putBundle("Config", inner);

                    functionHost.loadState(outer);
                }
            });
        }
        return menuView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back is always consumed here; every other key falls through to the base class.
            case KeyEvent.KEYCODE_BACK:
                handleBackKey();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    private void handleBackKey() {
        // With an empty parent back stack there is nothing to pop, so it asks the event manager
        // for the Menu function with Back set to false.
        if (getParentFragmentManager().getBackStackEntryCount() == 0) {
            Bundle outer = new Bundle();
            outer.putBoolean("Back", false);
            sendEventManagerEvent("Menu", outer);
        } else {
            getParentFragmentManager().popBackStack();
        }
    }

    private class NewsItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Zero rows until onCreateView has filled newsNames.
            return newsNames == null ? 0 : newsNames.length;
        }

        @Override
        public Object getItem(int position) {
            return newsNames[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemHolder itemHolder = null;
            // Stage-3 rows use the holder pattern: a freshly inflated row caches its views in an
            // ItemHolder stored as its tag, and a recycled row reuses that holder.
            if (CommonInfo.stockIndex == 3) {
                if (convertView == null) {
                    itemHolder = new ItemHolder();
                    convertView = activity.getLayoutInflater().inflate(LayoutRes.item_listview_stage3_common_item, parent, false);
                    convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(activity, 48)));
                    itemHolder.position = position;
                    itemHolder.nameView = (TextView) convertView.findViewById(ViewIds.itemName);
                    itemHolder.arrowView = (ImageView) convertView.findViewById(ViewIds.itemGoToNextFragmentArrow);
                    itemHolder.arrowView.getLayoutParams().height = DisplayUtil.dpToPx(activity, 16);
                    itemHolder.arrowView.getLayoutParams().width = DisplayUtil.dpToPx(activity, 16);
                    convertView.setTag(itemHolder);
                } else {
                    itemHolder = (ItemHolder) convertView.getTag();
                    // Position must be refreshed on reuse because the click listener reads the
                    // holder's position when tapped.
                    itemHolder.position = position;
                }
                convertView.setClickable(true);
                TextView nameView = itemHolder.nameView;
                DisplayUtil.setTextAndSize(nameView, newsNames[position], (int) DisplayUtil.getScreenWidth(activity), DisplayUtil.dpToPx(activity, getResources().getInteger(ResourceIntegers.list_font_size)));
                // Alternating shades: even positions 0, 2, 4 get contentBackground, odd positions
                // get pageBackground.
                if (position % 2 == 0) {
                    convertView.findViewById(ViewIds.stage3_common_item).setBackgroundColor(SkinUtility.getSkinColor(ThemeColor.contentBackground));
                } else {
                    convertView.findViewById(ViewIds.stage3_common_item).setBackgroundColor(SkinUtility.getSkinColor(ThemeColor.pageBackground));
                }
                final ItemHolder clickHolder = itemHolder;
                convertView.setClickable(true);
                // The listener is replaced on every bind and sends the same FinanceNewsList
                // request as the grid's item click.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle outer = new Bundle();
                        outer.putString("FunctionType", "EventManager");

                        Bundle inner = new Bundle();
                        inner.putString("FunctionID", newsCodes[clickHolder.position]);
                        inner.putString("FunctionName", newsNames[clickHolder.position]);
                        outer.putString("FunctionEvent", "FinanceNewsList");
                        outer.putString("FunctionType", "EventManager");
                        outer.putBundle("Config", inner);
                        functionHost.loadState(outer);
                    }
                });
            } else {

                // Grid rows are restyled in full on every call, recycled or not: the 36dp height,
                // centering, text size and colors are all set again before the name.
                if (convertView == null) {
                    convertView = activity.getLayoutInflater().inflate(LayoutRes.item_menu_common, parent, false);
                }

                DratetoTextView view = (DratetoTextView) convertView.findViewById(ViewIds.item);
                view.getLayoutParams().height = DisplayUtil
                        .dpToPx(activity, 36);
                view.setGravity(Gravity.CENTER);
                view.setTextSize(DisplayUtil.dpToPx(activity, getResources()
                        .getInteger(ResourceIntegers.list_font_size)));
                view.setTextColor(Color.BLACK);
                view.setBackgroundColor(Color.LTGRAY);
                view.setText(newsNames[position]);
                view.invalidate();
            }
            return convertView;
        }


    }

    /**
     * Per-row cache for stage-3 rows, kept as the row's tag; position is rewritten on each bind.
     */
    private class ItemHolder {
        int position;
        TextView nameView;
        ImageView arrowView;
    }
}
