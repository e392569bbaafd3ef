/*
 * Shows a swipeable set of stock lists, one RecyclerView page per entry in codes, and keeps a
 * small intraday chart on each row current by polling quote hosts over HTTP. The host passes stock
 * items in through setStockItems and updateItem. appendItems sorts them into two tracked groups by
 * isDelayed, and the request methods send a "code,nextMinute;" command for each group on a thread
 * pool. Replies and every timed step (retries, page-change notices, delayed restores, scroll
 * resets) go through one Handler, so parsing, merging and adapter updates all run on that
 * Handler's thread. onPause and notifyDataChanged stop the queued polling, and release restarts
 * it.
 */
package app.customlist2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.events.SettingsStore;
import model.ListItem;
import app.navigation.StockAppUtils;
import app.net.AppLog;
import app.net.CallbackHttpGetTask;
import app.net.HttpRequest;
import app.net.Reply;
import app.net.ResultCallback;
import app.net.ThreadPool;
import app.prefs.PrefKeys;

import app.resources3.DimenRes;
import com.drateto.function.LayoutRes;
import com.drateto.function.ViewIds;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.SmallNCData;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.StockItemHelper;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.DratetoTextView;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class StockListFragment extends BaseListOptions {

    /**
     * Set when a page is selected. The delayed MSG_SAVE_STATE step reads it with skipUpdate to
     * turn needsRefresh back on, and clears both when skipUpdate is still set.
     */
    private boolean pageSelected;
    private boolean skipUpdate;
    
    /**
     * Feeds the (columnCount + 1) spacing gaps that init subtracts when it computes itemWidth.
     */
    private int columnCount = 5;
    
    /**
     * Rows shown on the current page: one StockItemData per stock, plus a leading empty entry when
     * isChecked and always a trailing empty entry. Entries with a null item are these
     * placeholders, and the quote and state loops skip them.
     */
    private List<StockItemData> itemList;
    protected ViewPager viewPager;
    protected DiagramPagerAdapter pagerAdapter;
    /**
     * Maps each level-2 stock code to true. showEmptyView rebuilds it, and every setData call
     * hands it to the adapter.
     */
    private Bundle stateBundle;
    /**
     * Per-code parcelable lists, keyed by stock code, waiting to be attached to rows with
     * setBundles once a page adapter exists.
     */
    private Bundle pendingBundle;
    private int itemWidth;
    private int itemSpacing;
    /**
     * Pixels per dp, floored at 1.
     */
    private int density;
    /**
     * Last state reported to onPageScrollStateChanged. onPageSelected uses it to tell a selection
     * made while idle from one made during a drag or settle.
     */
    private int pageScrollState = ViewPager.SCROLL_STATE_IDLE;
    private boolean pageScrolling = false;
    private boolean needsRefresh = false;
    /**
     * Set by isPositionValid before it moves the pager, so the next selection callback skips
     * posting MSG_SAVE_STATE. That callback clears it.
     */
    private boolean programmaticPage = false;
    /**
     * While true, the quote callbacks and MSG_RETRY return early. onPause sets it and release
     * clears it.
     */
    private boolean destroyed = false;
    private int availableHeight;
    private int statusBarHeight;
    /**
     * First visible row to restore. MSG_SCROLL scrolls a new page there only while resetScrollY is
     * true.
     */
    private int scrollYPos = 0;
    private boolean resetScrollY = false;

    /**
     * Holds the last full request URL built by sendRequest. Because it is static, every instance
     * of this class shares it.
     */
    private static String apiUrl="http://203.0.113.2:443/AAstrends?cmd=";
    /**
     * Real-time hosts read from the settings. A host that fails before any host has answered is
     * removed, so later attempts rotate among the rest.
     */
    private List<String> realTimeUrlList;
    private List<String> urlList;
    /**
     * Rows whose quotes are polled, split into two groups by appendItems. The entries are taken
     * from itemList, so chart data merged into itemList rows is what MSG_RETRY reads back.
     */
    ArrayList<StockItemData> realTimeItems;
    ArrayList<StockItemData> delayedItems;
    /**
     * Handler message codes. For MSG_RETRY the obj is a Boolean: true for the real-time group and
     * false for the delayed group.
     */
    private final int MSG_LOAD = 0;
    private final int MSG_RETRY = 1;
    private final int MSG_SAVE_STATE = 3;
    private final int MSG_RESTORE = 4;
    private final int MSG_SCROLL = 5;
    private final int MSG_NO_RESPONSE = 6;
    private final int MSG_UNUSED = 7;

    private boolean hasLoaded = false;
    /**
     * Host that last answered successfully for each group. While it is empty, each fresh request
     * picks a random host from the settings list and a failure rotates to another.
     */
    String realTimeUrl = "";
    String delayedUrl = "";
    /**
     * True means the next failure backs off 6 seconds instead of 30, and release schedules a
     * 1-second poll. onPause sets both flags; reload and the first backoff clear them.
     */
    private boolean firstRetryDelayed = true;
    private boolean firstRetryRealTime = true;

    /**
     * Builds the pager with one page per code and opens on the page whose code equals key, or page
     * 0 when none matches. With repeated codes the last match wins. The listener is added only
     * after setCurrentItem, so this initial jump posts no page-change notice.
     */
    @Override
    public void attachToContainer(ViewGroup container) {
        view = LayoutInflater.from(activity).inflate(
                LayoutRes.fragment_finance_list_manager_grid, container,
                false);
        viewPager = (ViewPager) view
                .findViewById(ViewIds.finance_list_manager_viewpager);

        pagerAdapter = new DiagramPagerAdapter(activity);
        // A null codes array gives an empty pager.
        pagerAdapter.setCount(codes == null ? 0 : codes.length);

        viewPager.setAdapter(pagerAdapter);

        // Pinned mode always opens on the code MyStock.
        if (isPinned) {
            key = "MyStock";
        }

        // 轉換頁面到指定 tab
        if (key != null) {
            int index = 0;
            for (int i = 0; codes != null && i < codes.length; i++){
                if (key.equals(codes[i])) {
                    index = i;
                }
            }
            viewPager.setCurrentItem(index);
        }

        viewPager.addOnPageChangeListener(pageChangeListener);
    }

    /**
     * Creates each page on demand as a fresh RecyclerView and uses that view itself as the page
     * key. So isViewFromObject compares identity and destroyItem only removes the view.
     */
    public class DiagramPagerAdapter extends PagerAdapter {

        private Context context;
        private int count;

        public DiagramPagerAdapter(Context context) {
            super();
            this.context = context;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View obj = (View) object;
            container.removeView(obj);
        }

        @Override
        public int getCount() {
            return count;
        }

        /**
         * Each page starts with an empty DiagramListAdapter. Rows arrive later through setData
         * from showEmptyView, MSG_RESTORE, updateItem or applyQuotes, and each of these targets
         * only the current page's adapter.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            RecyclerView rv = new RecyclerView(context);
            rv.setBackgroundColor(Color.BLACK);
            final LinearLayoutManager llm = new LinearLayoutManager(activity);
            rv.setHasFixedSize(true);
            rv.setLayoutManager(llm);
            ArrayList stockItems = new ArrayList<>();
            DiagramListAdapter cmvAdapter = new DiagramListAdapter(activity,
                    stockItems, key, itemWidth,
                    listOptions, null);
            rv.addItemDecoration(new SpacingDecoration());
            // With no item animator, the per-row notifyItemChanged calls made on every quote reply
            // redraw rows in place instead of running change animations.
            rv.setItemAnimator(null);
            rv.setAdapter(cmvAdapter);
            // getCurrentRecyclerView finds pages by this tag, so the suffix must be the same
            // position the pager reports from getCurrentItem.
            rv.setTag("RecyclerView#" + position);
            // Queued rather than run now, because the scroll step looks the page up by tag, and
            // findViewWithTag only finds it after the addView below.
            handler.sendEmptyMessage(MSG_SCROLL);

            container.addView(rv, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            rv.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {

                @Override
                public void onChildViewAttachedToWindow(View view) {

                }

                // When a row leaves the window, any running animation on its delay label is
                // stopped and the label hidden, so a recycled row does not come back with a stale
                // animation.
                @Override
                public void onChildViewDetachedFromWindow(View view) {
                    DratetoTextView tv = (DratetoTextView) view
                            .findViewById(ViewIds.item_finance_grid_delay);

                    if (tv != null) {
                        if (tv.getAnimation() != null) {
                            tv.setVisibility(View.INVISIBLE);
                            tv.clearAnimation();
                        }
                    }
                }
            });

            return rv;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        /**
         * Returns null when the current page has not been instantiated yet. Every caller that
         * reaches an adapter through this must handle that case.
         */
        public View getCurrentRecyclerView(ViewPager viewPager) {
            int currentItem = viewPager.getCurrentItem();
            return viewPager.findViewWithTag("RecyclerView#" + currentItem);
        }

        public void setCount(int count) {
            this.count = count;
        }
    }

    /**
     * True for any stock that CommonInfo does not report as level-2.
     */
    private boolean isDelayed(STKItem stkItem) {
        boolean isDelayed ;
        isDelayed = !CommonInfo.isLevel2Stock(stkItem);
        return isDelayed;
    }

    @Override
    public void clearData() {
    }

    /**
     * Adapter of the page currently shown, or null when that page has no view yet. Callers treat
     * null as not ready and either skip their work or retry it later.
     */
    private DiagramListAdapter getCurrentAdapter() {
        DiagramPagerAdapter pagerAdapter = (StockListFragment.DiagramPagerAdapter) viewPager
                .getAdapter();

        View child = pagerAdapter.getCurrentRecyclerView(viewPager);
        if (child != null) {
            RecyclerView rv = (RecyclerView) child;
            return (DiagramListAdapter) rv.getAdapter();
        }
        return null;
    }

    /**
     * Replaces itemList with the host's items, wrapping each in a new STKItem filled by
     * StockItemHelper.copyItem rather than the caller's object. For example, three stocks with
     * isChecked set give five entries: placeholder, the three stocks, placeholder. A null argument
     * gives an empty list with no placeholders.
     */
    @Override
    public void setStockItems(ArrayList<STKItem> stockItems) {
        if (stockItems == null){
            this.itemList = new ArrayList<>();
        }
        else{
            ArrayList<StockItemData> itemList = new ArrayList<>();

            // The leading placeholder pairs with SpacingDecoration, which gives position 0 no
            // offset, and with updateItem, which shifts indexes by one.
            if (isChecked){
                itemList.add(new StockItemData(null, null));
            }

            for (int i = 0; i < stockItems.size(); i++) {
                STKItem item = stockItems.get(i);
                STKItem item2 = new STKItem();
                StockItemHelper.copyItem(item2, item);
                itemList.add(new StockItemData(item2, null));
            }
            // Trailing placeholder. updateItem never notifies the last adapter position, which is
            // this entry.
            itemList.add(new StockItemData(null, null));
            this.itemList = itemList;
        }
    }

    /**
     * Forgets both polled groups, so the next appendItems treats every code as new and requests
     * all of them again instead of skipping those already tracked.
     */
    @Override
    public void refreshView() {
        if (realTimeItems != null){
            realTimeItems = null;
        }
        if (delayedItems != null){
            delayedItems = null;
        }

    }

    /**
     * Pushes itemList into the current page's adapter together with the level-2 map and any
     * pending per-code bundles. If the page view does not exist yet, it asks the pager to refresh
     * and repeats the same work 500 ms later through MSG_RESTORE.
     */
    @Override
    public void showEmptyView() {
        if (stateBundle == null) {
            stateBundle = new Bundle();
        } else {
            stateBundle.clear();
        }

        // Requires setStockItems to have set itemList before this is called.
        int size = itemList.size();
        for (int i = 0; i < size; i++) {
            STKItem item = itemList.get(i).item;
            if (item != null) {
                if (CommonInfo.isLevel2Stock(item)){
                    stateBundle.putBoolean(item.code, true);
                }
            }
        }
        DiagramListAdapter diagramAdapter = getCurrentAdapter();
        if (diagramAdapter != null) {
            diagramAdapter.setData(itemList, stateBundle);
            diagramAdapter.setLabel(key);
            diagramAdapter.setDelayTagEnabled(isSelected);
            // From here on, updateItem may change rows of this page.
            needsRefresh = true;

            // Each key of pendingBundle is a stock code. An empty list for a code leaves that row
            // untouched.
            if (pendingBundle != null) {
                Set<String> keSet = pendingBundle.keySet();
                for (String key : keSet) {
                    for (int i = 0; i < itemList.size(); i++) {
                        StockItemData stItem = itemList.get(i);
                        if (stItem.item != null && stItem.item.code.equals(key)) {
                            ArrayList tempList = pendingBundle
                                    .getParcelableArrayList(key);
                            if (tempList.size() > 0) {
                                stItem.setBundles(tempList);
                                diagramAdapter.notifyParentChanged(stItem);
                            }
                        }
                    }
                }
            }
        } else {
            // The level-2 map travels with the message, so MSG_RESTORE applies it without
            // recomputing it.
            pagerAdapter.notifyDataSetChanged();
            Message msg = handler.obtainMessage(MSG_RESTORE);
            msg.setData(stateBundle);
            handler.sendMessageDelayed(msg, 500);
        }
    }

    /**
     * Puts itemSpacing on the left, top and right of every row and nothing below. With isChecked,
     * adapter position 0 (the leading placeholder) gets no offset at all.
     */
    private class SpacingDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            if (isChecked) {
                int position = parent.getChildAdapterPosition(view);
                if (position == 0) {
                    outRect.set(0, 0, 0, 0);
                } else {
                    outRect.set(itemSpacing, itemSpacing, itemSpacing, 0);
                }
            } else {
                outRect.set(itemSpacing, itemSpacing, itemSpacing, 0);
            }
        }
    }

    /**
     * Derives screen-based sizes and restores the scroll state that saveState wrote.
     */
    @Override
    public void init(Activity activity, Bundle bundle) {
        super.init(activity, bundle);

        statusBarHeight = DisplayUtil.getStatusBarHeight(activity);
        // Height left after the action bar, toolbar and status bar. itemWidth is derived from it.
        availableHeight = (int) DisplayUtil.getScreenHeight(activity)
                - activity.getResources().getDimensionPixelSize(
                DimenRes.actionbar_height)
                - activity.getResources().getDimensionPixelSize(
                DimenRes.toolbar_height) - statusBarHeight;

        itemSpacing = (int) DisplayUtil.dpToPixels(activity, 4);

        density = (int) DisplayUtil.dpToPixels(activity, 1);
        if (density < 1) {
            density = 1;
        }

        // For example, with availableHeight 1500 px and itemSpacing 12 px: (1500 - 6 * 12) / 5 =
        // 1428 / 5, which integer division makes 285.
        itemWidth = (availableHeight - (columnCount + 1) * itemSpacing)
                / 5;

        // Without a saved bundle, a position kept from earlier in this object's life is still
        // restored. Otherwise scrolling starts at the top.
        if (bundle == null){
            if (scrollYPos > 0){
                resetScrollY = true;
            }
            else{
                scrollYPos = 0;
                resetScrollY = false;
            }
        }
        else{
            scrollYPos = bundle.getInt("scrollYPos");
            resetScrollY = bundle.getBoolean("ResetY");
        }
    }

    /**
     * Re-enables the callbacks. For each group whose first-retry flag is still set, it removes any
     * queued MSG_RESTORE and schedules a poll 1 second later. After onPause both flags are set, so
     * both groups restart; after reload neither is set.
     */
    @Override
    public void release(){
        destroyed = false;

        if (firstRetryDelayed){
            handler.removeMessages(MSG_RESTORE);
            Message msg = handler.obtainMessage();
            msg.what = MSG_RETRY;
            msg.obj = false;
            handler.sendMessageDelayed(msg, 1000);
        }
        if (firstRetryRealTime){
            handler.removeMessages(MSG_RESTORE);
            Message msg = handler.obtainMessage();
            msg.what = MSG_RETRY;
            msg.obj = true;
            handler.sendMessageDelayed(msg, 1000);
        }
    }

    @Override
    public void setRefreshEnabled(boolean isRefreshing) {

    }

    /**
     * Copies a pushed quote into the matching row and redraws it, but only when updates are
     * accepted, needsRefresh is on and the current page has an adapter. progress is an index into
     * the host's list. With isChecked it is shifted past the leading placeholder, so progress 0
     * reads itemList entry 1. A row whose code differs from item.code is left alone.
     */
    @Override
    public void updateItem(int progress, STKItem item, boolean isChanged) {
        if (!acceptsUpdates()) {
            return;
        }
        if (!needsRefresh) {
            return;
        }

        DiagramListAdapter adapter = getCurrentAdapter();
        if (adapter == null) {
            return;
        }

        if ((itemList != null) && (itemList.size() > 0)
                && (progress < itemList.size())) {
            if (isChecked) {
                progress += 1;
            }

            StockItemData stItem = itemList.get(progress);
            if (stItem.item != null && stItem.item.code.equals(item.code)) {
                StockItemHelper.updateItem(stItem.item, item);
                itemList.set(progress, stItem);
                int listSize = adapter.getParentList().size();
                // An adapter with no rows yet gets the whole list instead of a single-row change.
                if (listSize == 0) {
                    adapter.setData(itemList, stateBundle);
                    adapter.setLabel(key);
                    adapter.setDelayTagEnabled(isSelected);
                } else {
                    // The last adapter position is the trailing placeholder and is never notified.
                    if (progress < listSize - 1) {
                        adapter.notifyItemChanged(progress);
                    }
                }
            }
        }
    }

    /**
     * Stores the bundle as pending and applies it at once if the current page has an adapter. If
     * not, showEmptyView or MSG_RESTORE applies it later.
     */
    @Override
    public void restoreState(Bundle bundle) {
        pendingBundle = bundle;
        restoreFromBundle(pendingBundle);

    }

    @Override
    public void setSelectedPosition(int position) {
        scrollYPos = position;
    }

    /**
     * Remembers the current first visible row for a later scroll reset. It then drops every queued
     * handler message (polls, page-change notices, restores) and detaches the page listener, which
     * only attachToContainer adds again.
     */
    @Override
    public void notifyDataChanged() {

        RecyclerView rv = (RecyclerView) ((DiagramPagerAdapter) viewPager.getAdapter()).getCurrentRecyclerView(viewPager);
        if (rv != null) {
            LinearLayoutManager llm = (LinearLayoutManager) rv.getLayoutManager();

            scrollYPos = llm.findFirstVisibleItemPosition();
        }

        resetScrollY = true;

        handler.removeCallbacksAndMessages(null);
        viewPager.removeOnPageChangeListener(pageChangeListener);
    }

    /**
     * Writes the current page's first visible row and a reset flag under the keys init reads back.
     * With no page view, the last known values are written.
     */
    @Override
    public void saveState(Bundle bundle) {
        if (viewPager != null){
            View child = ((DiagramPagerAdapter) viewPager.getAdapter()).getCurrentRecyclerView(viewPager);
            if (child != null) {
                RecyclerView rv = (RecyclerView) child;
                LinearLayoutManager llm = (LinearLayoutManager) rv.getLayoutManager();

                scrollYPos = llm.findFirstVisibleItemPosition();
                resetScrollY = true;
            }
        }
        bundle.putInt("scrollYPos", scrollYPos);
        bundle.putBoolean("ResetY", resetScrollY);
    }

    /**
     * destroyed makes later callbacks and retries return early, and queued retries are removed.
     * When the current page has an adapter, chart data is cleared on every row and both
     * first-retry flags are set. The next poll then has no minutes to build on and asks each code
     * from minute 0.
     */
    @Override
    public void onPause(){
        destroyed = true;
        handler.removeMessages(MSG_RETRY);
        if (itemList != null){
            if (getCurrentAdapter() != null) {
                int size = itemList.size();
                for (int i = 0; i < size; i++) {
                    StockItemData itemData = itemList.get(i);
                    itemData.setChartData(null);
                }
                getCurrentAdapter().notifyDataSetChanged();
                firstRetryDelayed = true;
                firstRetryRealTime = true;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void destroy() {
        DiagramListAdapter adapter = getCurrentAdapter();
        if (adapter != null) {
            adapter.saveDelayTagState();
        }
    }

    /**
     * Clears both first-retry flags, so release schedules no 1-second poll and the next backoff
     * waits 30 seconds.
     */
    @Override
    public void reload() {
        firstRetryDelayed = false;
        firstRetryRealTime = false;
    }

    /**
     * Adds the host's items to the polled groups and requests quotes only for codes not tracked
     * before. Each code is matched to its first itemList entry and put into one of the two groups
     * by isDelayed. Codes not in itemList are ignored. Each new batch is requested from minute 0.
     */
    @Override
    public void appendItems(ArrayList<STKItem> stkItems) {
        if (delayedItems == null){
            delayedItems = new ArrayList<>();
        }
        if (realTimeItems == null){
            realTimeItems = new ArrayList<>();
        }

        ArrayList<StockItemData> realTimeTempItems = new ArrayList<>();
        ArrayList<StockItemData> delayedTempItems = new ArrayList<>();
        for (STKItem item : stkItems) {
                boolean delayed = isDelayed(item);

                for (int j = 0; j < itemList.size(); j++) {
                    if (item.code.equals(itemList.get(j).getCode())) {
                        if (delayed) {
                            // The contains check keeps a row from being added to the same group,
                            // and requested, twice.
                            if (!realTimeItems.contains(itemList.get(j))) {
                                realTimeItems.add(itemList.get(j));
                                realTimeTempItems.add(itemList.get(j));
                            }
                        } else {
                            if (!delayedItems.contains(itemList.get(j))) {
                                delayedItems.add(itemList.get(j));
                                delayedTempItems.add(itemList.get(j));
                            }
                        }
                        break;
                    }
                }
            }
        // The new batch for each group is sent on its own, apart from rows already being polled.
        if (realTimeTempItems.size() > 0){
            requestRealTimeQuotes(realTimeTempItems, null);
        }
        if (delayedTempItems.size() > 0){
            requestDelayedQuotes(delayedTempItems, null);
        }

    }

    /**
     * First visible row of the current page, or 0 if the page has no view yet.
     */
    @Override
    public int getSelectedPosition() {
        int offset = 0;
        View child = ((DiagramPagerAdapter) viewPager.getAdapter()).getCurrentRecyclerView(viewPager);
        if (child != null) {
            RecyclerView rv = (RecyclerView) child;
            LinearLayoutManager llm = (LinearLayoutManager) rv.getLayoutManager();

            offset = llm.findFirstVisibleItemPosition();
        }
        return offset;
    }

    /**
     * Turns needsRefresh on whatever the argument, so updateItem may change rows again.
     */
    @Override
    public void setLoadingIndicator(boolean isActived) {
        needsRefresh = true;
    }

    /**
     * Keeps a copy of the given entries as pending. Nothing is applied until showEmptyView or
     * MSG_RESTORE runs.
     */
    @Override
    public void applyState(Bundle toApply) {
        pendingBundle = new Bundle();
        pendingBundle.putAll(toApply);

    }

    /**
     * Moves the pager to position and marks the move as programmatic, so the resulting selection
     * posts no page-change notice. Always returns true.
     */
    @Override
    public boolean isPositionValid(int position) {
        programmaticPage = true;
        viewPager.setCurrentItem(position);
        return true;
    }

    /**
     * 行情ui裡的綁定數據
     */
    private void restoreFromBundle(Bundle bundle) {
        // Needs the current page's adapter; without it nothing is applied and the bundle stays
        // pending. Keys are read from bundle but lists from pendingBundle, which restoreState has
        // just set to that same object.
        DiagramListAdapter adapter = getCurrentAdapter();
        if (adapter == null) {
            return;
        }

        int listSize = itemList.size();

        Set<String> keySet = bundle.keySet();
        for (String key : keySet) {
            for (int i = 0; i < listSize; i++) {
                StockItemData stItem = itemList.get(i);
                if (stItem.item != null && stItem.item.code.equals(key)) {
                    ArrayList tempList = pendingBundle
                            .getParcelableArrayList(key);
                    if (tempList.size() > 0) {
                        stItem.setBundles(tempList);
                        adapter.notifyParentChanged(stItem);
                    }
                }
            }
        }
    }

     /*
    *報價來源
    */

    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Every timed or cross-thread step runs here on the Handler's thread: parsing replies,
            // polling, page-change notices, delayed restores and scroll resets.
            switch (msg.what) {
                //解析報價
                case MSG_LOAD:
                    // msg.obj is the reply text from handleResponse, and the isReal flag says
                    // which group it belongs to. A null parse result is dropped.
                    ArrayList<SmallNCData> quotes = ParserTelegram.parseSmallNcList(msg.obj.toString());
                    if (quotes != null){
                        applyQuotes(quotes, msg.getData().getBoolean("isReal"));
                    }
                    break;

                case MSG_RETRY:
                    // Builds a map from each polled code to the next minute it lacks, then
                    // re-requests the whole group. For example, pointMinutes [570, 571, 572] asks
                    // from 573 and an empty list asks from 0. A row without chart data is left out
                    // of the map, so it also asks from 0.
                    if (destroyed){
                        return true;
                    }
                    boolean isReal = (boolean)msg.obj;
                    List<StockItemData> timerItems;
                    if (isReal){
                        timerItems = realTimeItems;
                    }
                    else{
                        timerItems = delayedItems;
                    }
                    if (timerItems != null){
                        int size = timerItems.size();
                        Bundle bundle = new Bundle();
                        for (int i = 0; i < size; i++) {
                            StockItemData item = timerItems.get(i);
                            if (item == null || item.getChartData() == null)
                                continue;

                            ArrayList<Integer> list = item.getChartData().pointMinutes;

                            if (list.size() == 0) {
                                bundle.putInt(item.getChartData().code, 0);
                            } else {
                                bundle.putInt(item.getChartData().code,
                                        (list.get(list.size() - 1) + 1));
                            }
                        }

                        // Requests the full group, not only the rows that already have chart data.
                        if (isReal){
                            requestRealTimeQuotes(realTimeItems, bundle);
                        }
                        else{
                            requestDelayedQuotes(delayedItems, bundle);
                        }

                    }
                    break;

                // Runs 500 ms after a page change settles. If skipUpdate is still set (no new drag
                // started in between), it turns needsRefresh back on. It then reports the new
                // PagePosition through listOptions with action 6.
                case MSG_SAVE_STATE:
                    if (skipUpdate){
                        needsRefresh = true;
                        pageSelected = false;
                        skipUpdate = false;
                    }
                    Bundle stateBundle = msg.getData();

                    listOptions.onAction(
                            6, stateBundle, null);

                    break;

                // Retry path of showEmptyView: the same data push once the page's adapter exists.
                // If the adapter still does not exist, the attempt is logged and not repeated.
                case MSG_RESTORE:
                    Bundle bundle = msg.getData();
                    DiagramListAdapter adapter = getCurrentAdapter();
                    if (adapter == null) {
                        AppLog.logError("diagramAdapter == null");
                        break;
                    }

                    adapter.setData(itemList, bundle);
                    adapter.setLabel(key);
                    adapter.setDelayTagEnabled(isSelected);

                    needsRefresh = true;
                    if (pendingBundle != null) {
                        Set<String> keSet = pendingBundle.keySet();
                        for (String key : keSet) {
                            for (int i = 0; i < itemList.size(); i++) {
                                StockItemData item = itemList.get(i);
                                if (item.item != null && item.item.code.equals(key)) {
                                    ArrayList tempList = pendingBundle
                                            .getParcelableArrayList(key);
                                    if (tempList.size() > 0) {
                                        item.setBundles(tempList);
                                        adapter.notifyParentChanged(item);
                                    }
                                }
                            }
                        }
                    }
                    break;

                // Scrolls the current page to scrollYPos only while a reset is pending. After a
                // user swipe, onPageScrollStateChanged clears the reset, so the new page starts at
                // the top.
                case MSG_SCROLL:
                    RecyclerView child = (RecyclerView) ((DiagramPagerAdapter) viewPager
                            .getAdapter()).getCurrentRecyclerView(viewPager);

                    if (child != null) {
                        if (resetScrollY){
                            child.getLayoutManager().scrollToPosition(scrollYPos);
                        }
                    }
                    break;

                case MSG_NO_RESPONSE:
                    ToastUtil.makeText(
                            activity,
                            AppConfigHelper.getMessages(activity).getProperty("URLS_ARE_NO_RESPONSE"),
                            1).show();
                    break;
            }
            return true;
        }
    });

    /**
     * Turns page changes into a delayed MSG_SAVE_STATE notice. A selection made while idle is
     * reported from onPageSelected; one made during a drag is reported when the scroll state
     * returns to idle. Either way, queued polls and notices are removed first, so quick swipes
     * report only the last page.
     */
    protected ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int position) {
            // -> 先記下比較重要的狀態
            pageScrollState = position;

            // The parameter holds the scroll state, so this branch runs when a drag or settle
            // ends.
            if (position == ViewPager.SCROLL_STATE_IDLE){

                if (pageScrolling) {
                    pageScrolling = false;

                    if (listOptions != null) {
                        if (programmaticPage) {
                            programmaticPage = false;
                            return;
                        }
                        // A swipe by the user starts the new page at its top rather than at the
                        // saved row.
                        resetScrollY = false;
                        scrollYPos = 0;
                        Bundle bundle = new Bundle();
                        bundle.putInt("PagePosition", viewPager.getCurrentItem());;
                        if (pageSelected) {
                            skipUpdate = true;
                            handler.removeMessages(MSG_RETRY);
                            handler.removeMessages(MSG_SAVE_STATE);
                            Message msg = handler.obtainMessage(MSG_SAVE_STATE);
                            msg.setData(bundle);
                            handler.sendMessageDelayed(msg, 500);
                        }
                    }
                }
            }
            else{
                // A new drag or settle clears skipUpdate, so a notice still queued from earlier
                // will not turn needsRefresh back on.
                skipUpdate = false;
            }
        }

        // Blocks row updates from updateItem until the page-change notice or a data push turns
        // needsRefresh on again.
        @Override
        public void onPageSelected(int position) {
            needsRefresh = false;
            pageScrolling = true;
            pageSelected = true;

            if (pageScrollState == ViewPager.SCROLL_STATE_IDLE){

                pageScrolling = false;

                if (listOptions != null) {
                    if (programmaticPage){
                        programmaticPage = false;
                        return;
                    }
                    Bundle bundle = new Bundle();
                    bundle.putInt("PagePosition", position);
                    skipUpdate = true;
                    handler.removeMessages(MSG_RETRY);
                    handler.removeMessages(MSG_SAVE_STATE);
                    Message msg = handler.obtainMessage(MSG_SAVE_STATE);
                    msg.setData(bundle);
                    handler.sendMessageDelayed(msg, 500);
                }
            }

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

    };

    /**
     * Handles replies for the real-time group. While no host has answered, a failure rotates to
     * another configured host; otherwise it backs off 6 seconds the first time and 30 seconds
     * after. A success records the answering host.
     */
    private ResultCallback realTimeCallback = new ResultCallback() {
        @Override
        public void onResult(int errorCode, String errorMessage, Reply protocolObject) {
            if (destroyed) {
                return;
            }

            // There is nothing to rotate through before requestRealTimeQuotes has read the host
            // list.
            if (realTimeUrlList == null){
                return;
            }

            AppLog.logError("onHttpException Code:" + errorCode + ", message:" + errorMessage);

            // There is only one configured host and no working host has been learned yet, so there
            // is nothing else to rotate to. The whole real-time set is rescheduled instead: the
            // first failure waits 6 seconds and later failures wait 30 seconds.
            if (realTimeUrlList.size() == 1 && realTimeUrl.isEmpty()){
                realTimeUrl = "";
                Message message = handler.obtainMessage();
                message.what = MSG_RETRY;
                message.obj = true;
                if (firstRetryRealTime){
                    handler.sendMessageDelayed(message, 6000);
                    firstRetryRealTime = false;
                }else{
                    handler.sendMessageDelayed(message, 30000);
                }
            }
            else{
                // A null reply comes from the no-network path of executeRequest, and in this
                // branch no retry is scheduled for it.
                if (protocolObject == null)
                    return;
                HashMap map = (HashMap<String, String>) protocolObject.extra;
                String stks = (String) map.get("STKs");
                String url = (String) map.get("url");
                AppLog.logError("onHttpException Link :" + url);
                // No host has answered yet: drop the failed host and resend the same codes to a
                // random remaining one. When the list runs out, this group is not polled again
                // until a new request reloads the list from the settings.
                if (realTimeUrl.isEmpty()) {
                    if (realTimeUrlList.contains(url)) {
                        realTimeUrlList.remove(url);
                    }

                    if (realTimeUrlList == null || realTimeUrlList.isEmpty()) {
                        return;
                    }

                    // SecureRandom picks the replacement uniformly among the hosts left.
                    Random rand = new SecureRandom();
                    int index = rand.nextInt(realTimeUrlList.size());
                    url = realTimeUrlList.get(index);

                    sendRequest(stks, url, true);

                } else {
                    // A host has answered before, so it is kept and the whole group is polled
                    // again after the backoff.
                    Message message = handler.obtainMessage();
                    message.what = MSG_RETRY;
                    message.obj = true;
                    handler.sendMessageDelayed(message, firstRetryRealTime ? 6000 : 30000);
                    firstRetryRealTime = false;
                }
            }
        }

        // The first host to succeed is kept for every later request of this group. The payload
        // goes to the Handler for parsing.
        @Override
        public void callback(Reply ambulance) {
            if (destroyed) {
                return;
            }

            HashMap map = (HashMap<String, String>) ambulance.extra;

            if (realTimeUrl == null || realTimeUrl.isEmpty()) {
                realTimeUrl = (String) map.get("url");
                AppLog.logInfo( "callback", realTimeUrl);
            }
            handleResponse(ambulance.payload, true);
        }

        @Override
        public void exception(int errorCode, String errorMessage) {
            AppLog.logError("onHttpException Code:" + errorCode + ", message:" + errorMessage);
        }
    };

    /**
     * Same handling as realTimeCallback for the delayed group, using urlList, delayedUrl and
     * firstRetryDelayed in their place.
     */
    private ResultCallback delayedCallback = new ResultCallback() {
        @Override
        public void onResult(int errorCode, String errorMessage, Reply protocolObject) {
            if (destroyed) {
                return;
            }

            AppLog.logError("onHttpException Code:" + errorCode + ", message:" + errorMessage);

            if (urlList.size() == 1 && delayedUrl.isEmpty()){
                delayedUrl = "";
                Message message = handler.obtainMessage();
                message.what = MSG_RETRY;
                message.obj = false;
                if (firstRetryDelayed){
                    handler.sendMessageDelayed(message, 6000);
                    firstRetryDelayed = false;
                }else{
                    handler.sendMessageDelayed(message, 30000);
                }
            }
            else {
                if (protocolObject == null) {
                    return;
                }

                HashMap map = (HashMap<String, String>) protocolObject.extra;
                String stks = (String) map.get("STKs");
                String url = (String) map.get("url");

                AppLog.logError("onHttpException Link :" + url);
                if (delayedUrl.isEmpty()) {
                    if (urlList.contains(url)) {
                        urlList.remove(url);
                    }

                    if (urlList == null || urlList.isEmpty()) {
                        return;
                    }

                    Random rand = new SecureRandom();
                    int index = rand.nextInt(urlList.size());
                    url = urlList.get(index);

                    sendRequest(stks, url, false);

                } else {
                    Message message = handler.obtainMessage();
                    message.what = MSG_RETRY;
                    message.obj = false;
                    handler.sendMessageDelayed(message, firstRetryDelayed ? 6000 : 30000);
                    firstRetryDelayed = false;
                }
            }
        }

        // Records the first answering delayed host and passes the payload on with the group flag
        // set to false.
        @Override
        public void callback(Reply ambulance) {
            if (destroyed) {
                return;
            }

            HashMap map = (HashMap<String, String>) ambulance.extra;

            if (delayedUrl == null || delayedUrl.isEmpty()) {
                delayedUrl = (String) map.get("url");
                AppLog.logInfo("callback", delayedUrl);
            }
            handleResponse(ambulance.payload, false);
        }

        @Override
        public void exception(int errorCode, String errorMessage) {

        }
    };

    /**
     * Merges parsed quotes into the chart data of matching rows and redraws them, then schedules
     * the group's next poll 120 seconds later. Rows without a stock and quotes matching no row are
     * skipped.
     */
    private void applyQuotes(ArrayList<SmallNCData> quotes, boolean isReal){
        DiagramListAdapter chartAdapter = getCurrentAdapter();
        if (chartAdapter == null){
            return;
        }
        // Compared with itemList's size. Equal sizes mean the adapter already shows this list, so
        // single rows are redrawn with the "update right" payload. Otherwise the whole list is
        // pushed once after the loop.
        List<? extends ListItem> items = chartAdapter.getParentList();
        int size = itemList.size();

        for (int i = 0; i < size; i++){
            StockItemData stockItemData = itemList.get(i);
            if (stockItemData.item == null){
                continue;
            }

            for (int j = 0; j < quotes.size(); j++){
                if (stockItemData.getCode().equals(quotes.get(j).code)){
                    //第一次更新不扣直接使用

                    if (stockItemData.getChartData() == null){
                        stockItemData.setChartData(quotes.get(j));
                    }
                    else{
                        // If the start date (year, month, day) matches the stored snapshot, the new
                        // points belong to the same series and are merged in. Otherwise the stored
                        // series is dropped and replaced with the new snapshot.
                        if ( stockItemData.getChartData().year == quotes.get(j).year && stockItemData.getChartData().month == quotes.get(j).month && stockItemData.getChartData().day == quotes.get(j).day) {
                            stockItemData.mergeChartData(quotes.get(j));
                        }
                        else{
                            stockItemData.setChartData(null);
                            stockItemData.setChartData(quotes.get(j));
                        }
                    }

                    if (items.size() == itemList.size()){
                        chartAdapter.notifyItemChanged(i, "update right");
                    }
                    break;

                }

            }
        }
        if (items.size() != itemList.size()){
            chartAdapter.setData(itemList, stateBundle);
            chartAdapter.setLabel(key);
            chartAdapter.setDelayTagEnabled(isSelected);
        }

        //封包延遲更新畫面
        if (isReal) {
            if (realTimeItems != null) {
                // Only a reply whose first code is the head of the tracked group schedules the
                // next poll. A reply for a later appendItems batch starts with another code, so it
                // schedules none.
                if (quotes.get(0).code.equals(realTimeItems.get(0).getCode())) {
                    Message message = handler.obtainMessage();
                    message.what = MSG_RETRY;
                    message.obj = true;
                    handler.sendMessageDelayed(message, 120000);
                }
            }
        }
        else{
            if (delayedItems != null && quotes.get(0).code.equals(delayedItems.get(0).getCode())) {
                Message message = handler.obtainMessage();
                message.what = MSG_RETRY;
                message.obj = false;
                handler.sendMessageDelayed(message, 120000);
            }
        }
    }




    /**
     * Converts the reply bytes to text and posts them with the group flag as MSG_LOAD, so parsing
     * and adapter work run on the Handler's thread whatever thread delivered the reply.
     */
    private void handleResponse(byte[] bytes, boolean isReal) {

        Message msg = handler.obtainMessage();
        msg.what = MSG_LOAD;
        msg.obj = StockAppUtils.bytesToString(bytes);
        Bundle bundle = new Bundle();
        bundle.putBoolean("isReal", isReal);
        msg.setData(bundle);
        handler.sendMessage(msg);

    }


    /**
     * Builds the command for the delayed group, one "code,minute;" pair per row that has a stock,
     * and sends it to the learned host or, if there is none, to a random host from the settings
     * list. For example, codes A and B with no bundle give "A,0;B,0;". With a bundle holding A=573
     * they give "A,573;B,0;", since a missing code reads as 0.
     */
    private void requestDelayedQuotes(List<StockItemData> items, Bundle bundle) {
        StringBuilder codeBuilder = new StringBuilder();
        int size = items == null ? 0 : items.size();

        if (size > 0) {
            for (int i = 0; i < size; i++) {
                STKItem item = items.get(i).item;
                if (item == null) {
                    continue;
                }

                String code = items.get(i).getCode();
                codeBuilder.append(code);
                codeBuilder.append("," + (bundle == null ? "0"
                        : String.valueOf(bundle.getInt(code))) + ";");
            }
            String stks = codeBuilder.toString();

            String url = delayedUrl;
            if (null == url ||url.isEmpty()){
                String[] urls = SettingsStore.extras.getStringArray(PrefKeys.QUOTEDIAGRAM_URL);
                List<String> tempList = new ArrayList<String>();
                if (urls != null){
                    int length = urls.length;
                    for (int i = 0; i < length; ++i){
                        tempList.add(urls[i]);
                    }

                    if  (!tempList.isEmpty()){
                        // The host list is rebuilt from the settings on each request made without
                        // a learned host, so hosts dropped after earlier failures can be chosen
                        // again. With no hosts in the settings, nothing is sent and no retry is
                        // queued.
                        urlList = new ArrayList<>(tempList);
                        Random rand = new SecureRandom();
                        int index = rand.nextInt(urlList.size());
                        url = urlList.get(index);
                        if (null == url ||url.isEmpty()){
                            return;
                        }

                        sendRequest(stks, url, false);
                    }

                }
            }
            else{
                if (null == url ||url.isEmpty()){
                    return;
                }
                sendRequest(stks, url, false);
            }

        }
    }

    /**
     * Same as requestDelayedQuotes for the real-time group, reading hosts from
     * QUOTEDIAGRAM_URL_REAL into realTimeUrlList and using realTimeUrl. Here items must not be
     * null.
     */
    private void requestRealTimeQuotes(List<StockItemData> items, Bundle bundle) {
        StringBuilder codeBuilder = new StringBuilder();
        int size = items.size();

        if (size > 0) {
            for (int i = 0; i < size; i++) {
                STKItem item = items.get(i).item;
                if (item == null) {
                    continue;
                }

                String code = items.get(i).getCode();
                codeBuilder.append(code);
                codeBuilder.append("," + (bundle == null ? "0"
                        : String.valueOf(bundle.getInt(code))) + ";");
            }
            String stks = codeBuilder.toString();
            String url = realTimeUrl;
            if (null == url || url.isEmpty()){
                String[] urls = SettingsStore.extras.getStringArray(PrefKeys.QUOTEDIAGRAM_URL_REAL);
                List<String> tempList = new ArrayList<String>();
                if (urls != null){
                    int length = urls.length;
                    for (int i = 0; i < length; ++i){
                        tempList.add(urls[i]);
                    }

                    if  (!tempList.isEmpty()){
                        // With a random pick, each fresh request may start on any configured host.
                        realTimeUrlList = new ArrayList<>(tempList);
                        Random rand = new SecureRandom();
                        int index = rand.nextInt(realTimeUrlList.size());
                        url = realTimeUrlList.get(index);
                        if (null == url ||url.isEmpty()){
                            return;
                        }

                        sendRequest(stks, url, true);
                    }

                }

            }
            else{

                if (null == url ||url.isEmpty()){
                    return;
                }
                sendRequest(stks, url, true);
            }

        }
    }

    /**
     * Appends the command to the host as the cmd query parameter. The host and command are also
     * stored on the request as userData; the failure callbacks read entries with these keys from
     * the reply's extra map to resend the same codes.
     */
    private void sendRequest(String stks, String url, boolean isRealTime){

        // Nothing is sent when no row in the group had a stock.
        if (stks.isEmpty()){
            return;
        }

        apiUrl = url + "/AAstrends?cmd=" + stks;
        HashMap<String,String> ambulanceMap = new HashMap<>();
        ambulanceMap.put("url", url);
        ambulanceMap.put("STKs", stks);

        HttpRequest request = new HttpRequest();
        request.userData = ambulanceMap;

        executeRequest(apiUrl, true, request, isRealTime ? realTimeCallback : delayedCallback);
    }

    /**
     * Sends the request on the thread pool when the network is available, forwarding results to
     * the given callback. Otherwise it reports code -99 with the configured NO_APN_SETTING message
     * and a null reply at once, on the caller's thread.
     */
    private void executeRequest(final String url, boolean aGetOrPost, HttpRequest request, ResultCallback callback) {
        // 開關網路
        boolean isEnable = StockAppUtils.isNetworkAvailable(activity);

        if (true == isEnable) {
            request.url = url;
            if( aGetOrPost ){
                request.flags = 1;
                request.resultType = 3;
            }
            else {
                request.flags = 0;
                request.resultType = 2;
            }
            request.userAgent = CommonInfo.getAccountName();

            // The wrapper forwards failures only when a callback is given, forwards successes
            // without that check and drops exception reports.
            request.callback = new ResultCallback() {
                @Override
                public void onResult(int errorCode, String errorMessage, Reply ambulance) {
                    if (callback != null) {
                        callback.onResult(errorCode, errorMessage, ambulance);
                    }
                }

                @Override
                public void callback(Reply ambulance) {
                    callback.callback(ambulance);
                }

                @Override
                public void exception(int errorCode, String message) {
                }
            };
            CallbackHttpGetTask socket = new CallbackHttpGetTask(request);
            ThreadPool.execute(socket);

        } else {
            callback.onResult(-99, AppConfigHelper.getMessages(activity).getProperty("NO_APN_SETTING"), null);
        }
    }

}
