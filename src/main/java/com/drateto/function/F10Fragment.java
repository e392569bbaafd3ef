/*
 * Shows a stock's list of F10 function titles and opens the one picked. The codes array drives
 * everything: showItem, the arguments bundle or saved state fill it, and titles holds the message
 * text for each code at the same index, which NewsListAdapter renders. When CommonInfo.stockIndex
 * is 3, the list is a ListView whose clicks ask functionHost to place a StockNewsList child
 * fragment in the f10_list container through the child fragment manager. Otherwise a one-column
 * GridView sends a FinanceNewsList event to functionHost.loadState. A back-stack listener passes
 * the current stock to the child, and onKeyDown pops child entries before the base class sees the
 * key.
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet.EventType;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.widget.DratetoTextView;

import app.navigation.StockAppUtils;
import theme.ThemeColor;

public class F10Fragment extends BaseStockFragment {
    private View rootView = null;
    private View placeholderView = null;

    private ListView stage3ListView;
    private NewsListAdapter adapter;
    private GridView gridView;

    /**
     * Parallel arrays: titles[i] is the display text for codes[i]. The adapter counts titles while
     * the click handlers index codes by the same position, so both need equal length.
     */
    private String[] codes, titles;

    /**
     * Last item passed to showItem; the back-stack listener hands it to the child list so the
     * child follows the current stock.
     */
    private STKItem stockItem;
    /**
     * Filled in onAttach, so showItem relies on onAttach having run; it supplies the
     * StockNewsList_<code> title text.
     */
    private java.util.Properties messages;
    private java.util.Properties config;
    /**
     * The f10_list container: made visible when a child list is opened, and hidden again in
     * onKeyDown when the last child entry is popped.
     */
    private View newsListContainer;
    /**
     * Kept so onDestroyView can unregister the same listener instance that onCreateView added.
     */
    private FragmentManager.OnBackStackChangedListener backStackListener;

    /**
     * Stores both arrays under the keys onCreate reads back, so a recreated fragment restores its
     * list without a new showItem call.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putStringArray("F10_Code", codes);
        outState.putStringArray("F10_Name", titles);
    }

    @Override
    public void showItem(STKItem item) {
        // Rebuilds both arrays for the new item. titles is reset to null first, so if no codes
        // come back the adapter's count drops to 0. Each title is the message property
        // StockNewsList_<code>; for code X the key is StockNewsList_X, and a missing key leaves a
        // null entry.
        codes = StockAppUtils.getF10Functions(activity, item);
        titles = null;
        stockItem = item;
        if (codes != null && codes.length > 0) {
            titles = new String[codes.length];
            for (int i = 0; i < codes.length; i++) {
                titles[i] = messages.getProperty("StockNewsList_" + codes[i]);
            }
        }
    }

    @Override
    public void showLoading() {
        // Runs on the UI thread because it touches fragments and the adapter. One child entry is
        // popped if any exist, and notifyDataSetChanged makes the list pick up the arrays set by
        // showItem.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getChildFragmentManager().getBackStackEntryCount() > 0) {
                    getChildFragmentManager().popBackStack();
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // If a StockNewsList child already exists under its tag, functionHost is asked to replace
        // the content of f10_list with one for index 0 (the first code and title), and the
        // container is made visible.
        BaseStockFragment defaultStockNewsListFragment = (BaseStockFragment) getChildFragmentManager().findFragmentByTag(EventType.STOCK_NEWS_LIST.name());
        if (defaultStockNewsListFragment != null) {
            newsListContainer.setVisibility(View.VISIBLE);

            Bundle event = new Bundle();
            event.putString("FunctionType", "EventManager");
            Bundle config = new Bundle();
            event.putString("FunctionEvent", "StockNewsList");
            event.putString("FunctionType", "EventManager");
            config.putString("SubClass", codes[0]);
            config.putString("Title", titles[0]);
            config.putBoolean("Composite", isComposite);
            // Composite comes from the base class's isComposite and Full is copied from this
            // fragment's own configBundle, so the child inherits both.
            config.putBoolean("Full", configBundle.getBoolean("Full"));
            event.putBundle("Config", config);
            functionHost.replaceFragment(event, getChildFragmentManager(), ViewIds.f10_list);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        messages = AppConfigHelper.getMessages(activity);
        config = AppConfigHelper.getConfig(activity);
    }

    /**
     * A null savedInstanceState means first creation, so the arrays come from the arguments
     * bundle; otherwise they come from what onSaveInstanceState wrote.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            codes = configBundle.getStringArray("F10_Code");
            titles = configBundle.getStringArray("F10_Name");
        }
        else {
            codes = savedInstanceState.getStringArray("F10_Code");
            titles = savedInstanceState.getStringArray("F10_Name");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registered before inflating. On each child back-stack change, the fragment in f10_list,
        // if there is one, is given the current stockItem and told to reload.
        getChildFragmentManager().addOnBackStackChangedListener(backStackListener = new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                FragmentManager fragmentManager = getChildFragmentManager();

                BaseStockFragment stockFragment = (BaseStockFragment) fragmentManager.findFragmentById(ViewIds.f10_list);

                // 返回時以目前個股重新載入子頁內容
                if (stockFragment != null && stockItem != null) {
                    stockFragment.showItem(stockItem);
                    stockFragment.showLoading();
                }
            }
        });

        rootView = inflater.inflate(LayoutRes.fragment_f10, container, false);

        newsListContainer = rootView.findViewById(ViewIds.f10_list);
        // Mode 3 hides the content grid and uses the stage-3 ListView, opening entries inside this
        // fragment. Any other mode uses the content view as a one-column grid that opens entries
        // through the host.
        if (CommonInfo.stockIndex == 3) {
            // 個股 F10
            rootView.findViewById(ViewIds.content).setVisibility(View.GONE);

            stage3ListView = (ListView) rootView.findViewById(ViewIds.menu_stage3_listview);
            stage3ListView.setVisibility(View.VISIBLE);
            adapter = new NewsListAdapter();
            stage3ListView.setAdapter(adapter);
            stage3ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long row) {

                    newsListContainer.setVisibility(View.VISIBLE);

                    Bundle event = new Bundle();
                    event.putString("FunctionType", "EventManager");
                    Bundle config = new Bundle();
                    event.putString("FunctionEvent", "StockNewsList");
                    event.putString("FunctionType", "EventManager");
                    // position indexes codes and titles directly, so row order is array order.
                    config.putString("SubClass", codes[position]);
                    config.putString("Title", titles[position]);
                    config.putBoolean("Composite", isComposite);
                    config.putBoolean("Full", configBundle.getBoolean("Full"));
                    event.putBundle("Config", config);
                    functionHost.replaceFragment(event, getChildFragmentManager(), ViewIds.f10_list);
                }
            });
        }
        else {
            gridView = (GridView) rootView.findViewById(ViewIds.content);
            adapter = new NewsListAdapter();
            gridView.setAdapter(adapter);
            // A fully transparent cache color hint stops the grid from painting a solid color
            // behind rows while scrolling.
            gridView.setCacheColorHint(0x00000000);
            gridView.setNumColumns(1);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long row) {
                    // The selection travels as FunctionID and FunctionName inside Config.
                    // loadState hands the whole event to the host instead of placing a child
                    // fragment here.
                    Bundle params = new Bundle();
                    params.putString("FunctionID", codes[position]);
                    params.putString("FunctionName", titles[position]);

                    Bundle event = new Bundle();
                    event.putString("FunctionType", "EventManager");
                    event.putString("FunctionEvent", "FinanceNewsList");
                    event.putString("FunctionType", "EventManager");
                    event.putBundle("Config", params);
                    functionHost.loadState(event);
                }
            });
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Pairs with the add in onCreateView. Clearing the field keeps a later call from removing
        // it twice.
        if (backStackListener != null) {
            getChildFragmentManager().removeOnBackStackChangedListener(backStackListener);
            backStackListener = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back unwinds child entries first. With exactly one entry, the container is hidden before
        // the pop empties the stack; with two, the pop leaves one and the container stays visible.
        // In both cases the key is consumed. With none, the base class decides.
        int backStackCount = getChildFragmentManager().getBackStackEntryCount();
        if (backStackCount > 0) {
            if (backStackCount == 1) {
                newsListContainer.setVisibility(View.INVISIBLE);
            }
            getChildFragmentManager().popBackStack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private class NewsListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null titles array gives an empty list, which covers the time before showItem or
            // saved state supplies titles.
            return titles == null ? 0 : titles.length;
        }

        @Override
        public Object getItem(int position) {
            return titles[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            // Uses the same stockIndex test as onCreateView, so each row layout matches the widget
            // created there.
            if (CommonInfo.stockIndex == 3) {
                ItemHolder holder = null;
                // Rows are recycled. A new view stores its holder as the tag, a reused view's
                // holder is read back, and only text and background change on each bind.
                if (view == null) {
                    holder = new ItemHolder();
                    view = activity.getLayoutInflater().inflate(LayoutRes.item_listview_stage3_common_item, parent, false);
                    // Row height is fixed at 48dp and the arrow at 16dp square, both converted to
                    // pixels for the device.
                    view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(activity, 48)));
                    holder.position = position;
                    holder.nameView = (TextView) view.findViewById(ViewIds.itemName);
                    holder.arrowView = (ImageView) view.findViewById(ViewIds.itemGoToNextFragmentArrow);
                    holder.arrowView.getLayoutParams().height = DisplayUtil.dpToPx(activity, 16);
                    holder.arrowView.getLayoutParams().width = DisplayUtil.dpToPx(activity, 16);
                    view.setTag(holder);
                }
                else {
                    holder = (ItemHolder) view.getTag();
                    holder.position = position;
                }
                DisplayUtil.setTextStyled(holder.nameView, titles[position], (int) DisplayUtil.getThemeMode(activity), DisplayUtil.dpToPx(activity, getResources().getInteger(ResourceIntegers.list_font_size)));

                // Backgrounds alternate by position: 0, 2, 4 take the evenRow skin color and 1, 3,
                // 5 the oddRow color. The color is set on every bind because a recycled view may
                // carry the other parity.
                if (position % 2 == 0) {
                    view.findViewById(ViewIds.stage3_common_item).setBackgroundColor(SkinUtility.getSkinColor(ThemeColor.evenRow));
                }
                else {
                    view.findViewById(ViewIds.stage3_common_item).setBackgroundColor(SkinUtility.getSkinColor(ThemeColor.oddRow));
                }
            }
            else {
                // Non-mode-3 rows reuse the inflated view but restyle the title on every call:
                // 36dp high, centered, black text on light gray.
                if (view == null) {
                    view = activity.getLayoutInflater().inflate(LayoutRes.item_menu_common, parent, false);
                }
                DratetoTextView itemTitle = (DratetoTextView) view.findViewById(ViewIds.item);

                itemTitle.getLayoutParams().height = DisplayUtil.dpToPx(activity, 36);
                itemTitle.setGravity(Gravity.CENTER);
                itemTitle.setTextSize(DisplayUtil.dpToPx(activity, getResources().getInteger(ResourceIntegers.list_font_size)));
                itemTitle.setTextColor(Color.BLACK);
                itemTitle.setBackgroundColor(Color.LTGRAY);

                itemTitle.setText(titles[position]);
                itemTitle.invalidate();
            }

            return view;
        }
    }

    /**
     * Per-row cache of child views, so recycled rows skip findViewById.
     */
    private class ItemHolder {
        int position;
        TextView nameView;
        ImageView arrowView;
    }

}
