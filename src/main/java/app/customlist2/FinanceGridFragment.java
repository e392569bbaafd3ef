/*
 * Shows a list of stock quotes as two-column grids of colored tiles, one RecyclerView page per
 * entry of codes inside a ViewPager. setStockItems keeps a copied item list that ends in a footer
 * entry. showEmptyView and setLoadingIndicator push that list into the adapter of the current
 * page, which findPageView locates by its "RecyclerView#<page>" tag. updateItem then patches
 * single tiles, but only while dataPending is set, and a page change clears that flag. init must
 * run before any tile is bound, because it computes the tile height, spacing and text sizes that
 * the adapter and holders read.
 */
package app.customlist2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.drateto.function.AnimIds;
import app.resources3.DimenRes;
import com.drateto.function.DrawableRes;
import com.drateto.function.LayoutRes;
import com.drateto.function.ViewIds;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.PriceFormatUtils;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.StockItemHelper;
import com.drateto.widget.GraphView;
import com.drateto.widget.KBar;
import com.drateto.widget.DratetoTextView;
import app.net.AppLog;
import app.navigation.FlagStore;
import app.navigation.StockAppUtils;
import app.navigation.StockStatusStyler;
import app.ui.colors.ThemeColors;

import java.util.ArrayList;

/**
 * The base class supplies codes, key, activity, view, listOptions and the isChecked, isSelected,
 * isPinned and isVisibleFlag flags used throughout. When isChecked is set, every grid gains a
 * full-width spacer at adapter position 0, so item index i sits at adapter position i + 1.
 */
public class FinanceGridFragment extends BaseListOptions {

    protected ViewPager pager;
    protected GridPagerAdapter pagerAdapter;
    /**
     * Used only in the itemHeight formula, where it counts the vertical gaps between and around
     * the rows.
     */
    private int rowCount = 5;
    private int itemHeight;
    /**
     * Holds the last state reported by the pager. onPageSelected reports a selection at once only
     * when this is idle; otherwise the report waits until the scroll settles.
     */
    private int scrollState = 0;
    /**
     * Set when a page is selected while a scroll is still running, and consumed when the scroll
     * reaches the idle state.
     */
    private boolean pendingPageChange = false;
    /**
     * Set by showEmptyView and setLoadingIndicator, cleared by onPageSelected. updateItem ignores
     * updates unless it is set, so pushes never land on a page whose data has not been loaded yet.
     */
    private boolean dataPending = false;
    /**
     * Set by isPositionValid so that the page change it causes is not reported back through
     * listOptions. The listener clears it the first time it reaches the reporting step.
     */
    private boolean programmaticScroll = false;

    /**
     * Adapter position of the first visible tile. It is restored by the next setLoadingIndicator
     * call when resetScrollY is set, and then reset to 0.
     */
    private int scrollYPos = 0;
    private boolean resetScrollY = false;
    /**
     * Screen height minus the action bar, toolbar and status bar heights, all in pixels and
     * computed in init.
     */
    private int availableHeight;

    protected int currentPage = 0;
    private int statusBarHeight;
    /**
     * gridSpacing is the gap the item decoration puts between tiles. itemMargin is the border
     * inside each tile, never below 1 px.
     */
    private int gridSpacing;
    private int itemMargin;
    /**
     * Every text size here is a pixel value converted from dp in init, and onBindViewHolder
     * applies them on each bind.
     */
    private float nameTextSize;
    private float codeTextSize;
    private float headerTextSize;
    private float priceTextSize;
    private float changeTextSize;
    private float rangeTextSize;
    private float errorTextSize;
    private float delayTextSize;
    private float graphRadius;
    private float lineWidth;
    // Always ends with an empty item that backs the footer row
    private ArrayList<STKItem> items;
    /**
     * Tile background colors. Which one applies depends on item.upDnFlag in onBindViewHolder, with
     * colorDivider and colorBody as the default title and body colors.
     */
    private final int colorNeutral = 0xFF464D4F;
    private final int colorUp = 0xFF812823;
    private final int colorDown = 0xFF0C4603;
    private final int colorFlat = 0xFF6D4E00;
    private final int colorDivider = 0xFF292B2D;
    private final int colorBody = 0xFF111416;
    /**
     * View types: leadingType is the spacer at position 0 when isChecked is set, footerType is
     * always the last position, and every other position is itemType.
     */
    private int itemType = 1;
    private int leadingType = 2;
    private int footerType = 3;
    private final int defaultType = 1;
    /**
     * Codes whose delay label should animate on their next bind. onBindViewHolder removes each
     * entry once it has started the animation. The set is rebuilt by setStockItems and destroy.
     */
    private Bundle delayTags;
    /**
     * Controls whether the footer row shows the delay message; true when setStockItems tagged at
     * least one code.
     */
    private boolean hasDelayTags = false;
    /**
     * Reports user page changes through listOptions action 6, passing the new page as
     * "PagePosition". A change that arrives in mid-scroll is deferred until the pager is idle.
     */
    protected ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {
            scrollState = state;
            // A selection made during a drag or fling is reported only here, once the scroll has
            // settled, so a single swipe produces a single report.
            if (state == ViewPager.SCROLL_STATE_IDLE && pendingPageChange) {
                pendingPageChange = false;
                if (listOptions != null) {
                    if (programmaticScroll) {
                        programmaticScroll = false;
                        return;
                    }
                    // A page the user swiped to starts at the top, so any saved scroll position
                    // must not be applied to it.
                    resetScrollY = false;
                    Bundle bundle = new Bundle();
                    bundle.putInt("PagePosition", pager.getCurrentItem());
                    listOptions.onAction(6, bundle, null);
                }
            }
        }

        @Override
        public void onPageSelected(int position) {
            // The new page's grid holds no data until the next push, so updates are blocked until
            // then.
            dataPending = false;
            pendingPageChange = true;
            // An idle pager means the selection came without a running scroll, so it is reported
            // at once. Otherwise onPageScrollStateChanged reports it later.
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                pendingPageChange = false;
                if (listOptions != null) {
                    if (programmaticScroll) {
                        programmaticScroll = false;
                        return;
                    }
                    // This early return exists only on the immediate path; a deferred report in
                    // onPageScrollStateChanged does not check isVisibleFlag.
                    if (isVisibleFlag)
                        return;
                    Bundle bundle = new Bundle();
                    bundle.putInt("PagePosition", position);
                    listOptions.onAction(6, bundle, null);
                }
            }
        }
    };
    /**
     * On message 1 it copies items into the current page's adapter and redraws it; it does nothing
     * if that page's RecyclerView is absent. Any other message is left unhandled by returning
     * false.
     */
    private Handler refreshHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    RecyclerView recyclerView = (RecyclerView) ((GridPagerAdapter) pager.getAdapter()).findPageView(pager);
                    if (recyclerView == null)
                        break;
                    GridAdapter adapter = (GridAdapter) recyclerView.getAdapter();
                    adapter.setStockItems(items);
                    adapter.notifyDataSetChanged();
                    break;
                default:
                    return false;
            }
            return true;
        }
    });

    @Override
    public void attachToContainer(ViewGroup container) {
        view = LayoutInflater.from(activity).inflate(LayoutRes.fragment_finance_list_manager_grid, container, false);
        pager = (ViewPager) view.findViewById(ViewIds.finance_list_manager_viewpager);
        pagerAdapter = new GridPagerAdapter(activity);
        // One page per code, and zero pages when codes is null.
        pagerAdapter.setPageCount(codes == null ? 0 : codes.length);
        pager.setAdapter(pagerAdapter);
        // The loop body runs only when codes holds at least one entry. isPinned and isVisibleFlag
        // decide on the first pass and stop the loop. Otherwise every code equal to key sets the
        // page and the loop continues, so the last match wins. Example: codes {"A","B","B"} with
        // key "B" gives currentPage 2.
        for (int i = 0; codes != null && i < codes.length; i++) {
            if(isPinned) {
                int index = indexOfMyStock();
                // The page comes from indexOfMyStock, with the last page used when that returns
                // -1.
                currentPage = index == -1 ? (codes.length - 1) : index;
                break;
            }
            else if(isVisibleFlag) {
                // This is one past the last page index, since valid pages run from 0 to
                // codes.length - 1.
                currentPage = codes.length;
                break;
            }
            else if (!TextUtils.isEmpty(key) && key.equals(codes[i])) {
                currentPage = i;
            }
        }
        pager.setCurrentItem(currentPage);
        pager.addOnPageChangeListener(pageListener);
    }

    @Override
    public void clearData() {
    }

    @Override
    public void setStockItems(ArrayList<STKItem> stockItems) {
        if (delayTags == null)
            delayTags = new Bundle();
        else delayTags.clear();
        if (stockItems != null) {
            ArrayList<STKItem> tempItems = new ArrayList<STKItem>();
            for (int i = 0; i < stockItems.size(); i++) {
                STKItem item = stockItems.get(i);
                STKItem sourceItem = new STKItem();
                // Each input item is copied into a fresh STKItem, so later updates patch this list
                // rather than the caller's objects.
                StockItemHelper.copyItem(sourceItem, item);
                tempItems.add(sourceItem);
                // Delay tags exist only while isSelected is set, one per level-2 stock code.
                // Duplicate codes collapse into a single key.
                if (isSelected && CommonInfo.isLevel2Stock(item))
                    delayTags.putBoolean(item.code, true);
            }
            // The empty STKItem appended here is bound as the footer row. A null input still
            // produces this one-entry list.
            tempItems.add(new STKItem());
            items = tempItems;
        } else {
            ArrayList<STKItem> tempItems = new ArrayList<STKItem>();
            tempItems.add(new STKItem());
            items = tempItems;
        }
        if (delayTags.size() > 0)
            hasDelayTags = true;
        else hasDelayTags = false;
    }

    @Override
    public void refreshView() {

    }

    @Override
    public void showEmptyView() {
        dataPending = true;
        RecyclerView recyclerView = (RecyclerView) ((GridPagerAdapter) pager.getAdapter()).findPageView(pager);
        if (recyclerView != null) {
            GridAdapter adapter = (GridAdapter) recyclerView.getAdapter();
            adapter.setStockItems(items);
            adapter.notifyDataSetChanged();
        } else {
            Handler lazyHandler = new Handler();
            lazyHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    RecyclerView recyclerView = (RecyclerView) ((GridPagerAdapter) pager.getAdapter()).findPageView(pager);
                    if (recyclerView != null) {
                        GridAdapter adapter = (GridAdapter) recyclerView.getAdapter();
                        adapter.setStockItems(items);
                        adapter.notifyDataSetChanged();
                    } else {
                        AppLog.debug("RecyclerView still null");
                    }
                }
            }, 500);
        }
    }

    @Override
    public void init(Activity activity, Bundle savedInstanceState) {
        super.init(activity, savedInstanceState);
        statusBarHeight = DisplayUtil.getStatusBarHeight(activity);
        int barHeight = (int) DisplayUtil.getScreenHeight(activity);
        int actionBarHeight = activity.getResources().getDimensionPixelSize(DimenRes.actionbar_height);
        int toolbarHeight = activity.getResources().getDimensionPixelSize(DimenRes.toolbar_height);
        // Example: a 2000 px screen with a 150 px action bar, 120 px toolbar and 80 px status bar
        // leaves 1650 px.
        availableHeight = barHeight - actionBarHeight - toolbarHeight - statusBarHeight;
        gridSpacing = DisplayUtil.dpToPx(activity, 4);
        itemMargin = DisplayUtil.dpToPx(activity, 1);
        if (itemMargin < 1)
            itemMargin = 1;
        // Subtracts (rowCount + 1) gaps and divides by 5. Example: availableHeight 1650 and
        // gridSpacing 12 give (1650 - 72) / 5 = 315 px, using integer division.
        itemHeight = (availableHeight - ((rowCount + 1) * gridSpacing)) / 5;
        nameTextSize = DisplayUtil.dpToPx(activity,17);
        codeTextSize = DisplayUtil.dpToPx(activity,13);
        headerTextSize = DisplayUtil.dpToPx(activity,12);
        priceTextSize = DisplayUtil.dpToPx(activity,32);
        changeTextSize = DisplayUtil.dpToPx(activity,17);
        rangeTextSize = DisplayUtil.dpToPx(activity,17);
        errorTextSize = DisplayUtil.dpToPx(activity,17);
        delayTextSize = DisplayUtil.dpToPx(activity,17);
        graphRadius = DisplayUtil.dpToPx(activity,5);
        lineWidth = DisplayUtil.dpToPx(activity,2);
        // On a fresh start, a position stored earlier through setSelectedPosition is kept and
        // scheduled for restore only if it is above 0. After recreation, both values come from the
        // keys that saveState writes.
        if (savedInstanceState == null) {
            if (scrollYPos > 0)
                resetScrollY = true;
            else {
                scrollYPos = 0;
                resetScrollY = false;
            }
        } else {
            scrollYPos = savedInstanceState.getInt("scrollYPos");
            resetScrollY = savedInstanceState.getBoolean("ResetY");
        }
    }

    @Override
    public void release() {

    }

    @Override
    public void setRefreshEnabled(boolean refreshEnabled) {

    }

    @Override
    public void updateItem(int index, STKItem item, boolean isUpdate) {
        if (!acceptsUpdates()) {
            return;
        }
        if (dataPending) {
            RecyclerView recyclerView = (RecyclerView) ((GridPagerAdapter) pager.getAdapter()).findPageView(pager);
            if (recyclerView != null) {
                GridAdapter adapter = (GridAdapter) recyclerView.getAdapter();
                if (items != null) {
                    STKItem _item = items.get(index);
                    // The code check drops updates whose index no longer matches the displayed
                    // stock, for example after the list changed.
                    if (_item.code.equals(item.code)) {
                        StockItemHelper.updateItem(_item, item);
                        items.set(index, _item);
                        // The adapter keeps its own copies, so the whole list is copied again
                        // before the changed position is redrawn.
                        adapter.setStockItems(items);
                        // With the spacer present, adapter positions are shifted by one. Example:
                        // index 3 with isChecked set is redrawn at position 4.
                        adapter.notifyItemChanged(isChecked ? index + 1 : index);
                    }
                }
            }
        }
    }

    @Override
    public void restoreState(Bundle bundle) {

    }

    @Override
    public void setSelectedPosition(final int position) {
        scrollYPos = position;
    }

    /**
     * Only records the page number; the pager does not move. isPositionValid is the method that
     * moves it.
     */
    public void setCurrentPage(final int page) {
        if (page != currentPage) {
            currentPage = page;
        }
    }

    @Override
    public void notifyDataChanged() {
        RecyclerView recyclerView = (RecyclerView) ((GridPagerAdapter) pager.getAdapter()).findPageView(pager);
        try {
            scrollYPos = ((GridLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        } catch (Exception e) {
        }
        resetScrollY = true;
        pager.removeOnPageChangeListener(pageListener);
    }

    @Override
    public void saveState(Bundle savedInstanceState) {
        // These keys are the ones init reads back when savedInstanceState is non-null.
        savedInstanceState.putInt("scrollYPos", scrollYPos);
        savedInstanceState.putBoolean("ResetY", resetScrollY);
    }

    @Override
    public void onPause() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void destroy() {
        if (delayTags == null)
            delayTags = new Bundle();
        else delayTags.clear();

        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                if (isSelected && CommonInfo.isLevel2Stock(items.get(i))) {
                    delayTags.putBoolean(items.get(i).code, true);
                    items.get(i).isDelayTagShown = false;
                }
            }
        }
    }

    @Override
    public void reload() {

    }

    @Override
    public void appendItems(ArrayList<STKItem> tempItems) {
    }

    @Override
    public int getSelectedPosition() {
        RecyclerView recyclerView = (RecyclerView) ((GridPagerAdapter) pager.getAdapter()).findPageView(pager);
        try {
            scrollYPos = ((GridLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        } catch (Exception e) {
            scrollYPos = 0;
        }
        return scrollYPos;
    }

    @Override
    public void setLoadingIndicator(boolean loading) {
        dataPending = true;
        RecyclerView recyclerView = (RecyclerView) ((GridPagerAdapter) pager.getAdapter()).findPageView(pager);
        if (recyclerView != null) {
            GridAdapter adapter = (GridAdapter) recyclerView.getAdapter();
            adapter.setStockItems(items);
            if (resetScrollY) {
                recyclerView.getLayoutManager().scrollToPosition(scrollYPos);
                scrollYPos = 0;
                resetScrollY = false;
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void applyState(Bundle state) {
    }

    @Override
    public boolean isPositionValid(int position) {
        programmaticScroll = true;
        currentPage = position;
        pager.setCurrentItem(position);
        return true;
    }

    /**
     * Each page owns one instance, holding its own copy of the fragment's list. The last adapter
     * position is always the footer, and position 0 is the spacer when isChecked is set.
     */
    private class GridAdapter extends RecyclerView.Adapter<GridViewHolder> {
        private ArrayList<STKItem> items;
        private Context context;

        public GridAdapter(Context context) {
            this.context = context;
        }

        @Override
        public GridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The spacer is a plain empty View; its holder binds no child views.
            if (viewType == leadingType)
                return new GridViewHolder(context, new View(context), viewType);
            if (viewType == footerType) {
                View view = LayoutInflater.from(activity).inflate(LayoutRes.diagram_footer, parent, false);
                return new GridViewHolder(activity, view, viewType);
            }
            View view = LayoutInflater.from(activity).inflate(LayoutRes.item_finance_grid, parent, false);
            // Tiles get the fixed itemHeight from init, so five rows of tiles fill the available
            // height.
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
            params.height = itemHeight;
            GridViewHolder holder = new GridViewHolder(context, view, viewType);
            view.setBackgroundColor(colorNeutral);
            return holder;
        }

        @Override
        public void onBindViewHolder(GridViewHolder holder, int position) {
            if (getItemViewType(position) == leadingType)
                return;
            if (getItemViewType(position) == footerType) {
                if (hasDelayTags)
                    holder.delayMessage.setVisibility(View.VISIBLE);
                else holder.delayMessage.setVisibility(View.GONE);
                return;
            }
            holder.bodyView.setContentDescription("SelfGrid" + position);
            // Skips the spacer when it is present. The footer entry at the end of items is never
            // reached here, because the footer position returns earlier.
            STKItem item = isChecked ? items.get(position - 1) : items.get(position);
            holder.stockCodeView.setText(item.code);
            // For market types "11", "12" and "13", and whenever the name is null, the name slot
            // shows the code instead.
            if (item.name != null && item.marketType != null && (item.marketType.equals("11") || item.marketType.equals("12") || item.marketType.equals("13")))
                holder.stockNameView.setText(item.code);
            else if (item.name != null)
                holder.stockNameView.setText(item.name);
            else
                holder.stockNameView.setText(item.code);
            holder.stockNameView.setTextSize(nameTextSize);
            holder.stockCodeView.setTextSize(codeTextSize);
            holder.priceView.setTextSize(priceTextSize);
            holder.changePriceView.setTextSize(changeTextSize);
            holder.rangeView.setTextSize(rangeTextSize);
            holder.errorView.setTextSize(errorTextSize);
            holder.delayView.setTextSize(delayTextSize);

            // For level-2 stocks while isSelected is set, a running delay animation is left alone,
            // and the label is only hidden once the animation has ended or when none exists.
            if (isSelected && CommonInfo.isLevel2Stock(item)) {
                if (holder.delayView.getAnimation() != null) {
                    if(holder.delayView.getAnimation().hasEnded()){
                        holder.delayView.setVisibility(View.INVISIBLE);
                        holder.delayView.clearAnimation();
                    }
                } else holder.delayView.setVisibility(View.INVISIBLE);
            } else {
                holder.delayView.setVisibility(View.INVISIBLE);
                holder.delayView.clearAnimation();
            }
            if (item.error == null) {
                int textColor = 0xFFE1E1E1;
                holder.stockNameView.setVisibility(View.VISIBLE);
                holder.errorView.setVisibility(View.INVISIBLE);
                holder.priceView.setVisibility(View.VISIBLE);
                holder.changeGraph.setVisibility(View.VISIBLE);
                holder.rangeView.setVisibility(View.VISIBLE);
                holder.changePriceView.setVisibility(View.VISIBLE);
                // The name color starts as light gray, and market types "05" and "04" take skin
                // colors instead.
                if (item.marketType != null) {
                    if (item.marketType.equals("05"))
                        textColor = SkinUtility.getSkinColor(ThemeColors.NAME_COLOR_MARKET_05);
                    else if (item.marketType.equals("04"))
                        textColor = SkinUtility.getSkinColor(ThemeColors.NAME_COLOR_MARKET_04);
                }
                boolean isFuture = false;
                int markColor = Color.RED;
                // A non-"0" classes value, or a productStatus with bit 0x20 or 0x40 set, turns the
                // name red and sets isFuture. Example: "96" is 0x60, so both bits are set and the
                // name turns red. "1024" is 0x400, so the name color depends on
                // CommonInfo.showHeader.
                if (item.classes != null && !item.classes.equals("0")) {
                    textColor = markColor;
                    isFuture = true;
                }
                else if (item.productStatus != null && item.productStatus.length() > 0) {
                    try {
                        long productStatus = Long.parseLong(item.productStatus);
                        if ((productStatus & 0x20L) > 0 || (productStatus & 0x40L) > 0) {
                            textColor = Color.RED;
                            isFuture = true;
                        } else if ((productStatus & 0x400L) > 0) {
                            if (CommonInfo.showHeader)
                                textColor = 0xFFE1E1E1;
                            else textColor = Color.YELLOW;
                        }
                    } catch (Exception e) {

                    }
                }
                // The name color is applied here. The textColor reassignments in the upDnFlag
                // branches below affect only the change arrow, change price and range.
                holder.stockNameView.setTextColor(textColor);
                holder.changePriceView.setSTKItem(item);
                holder.changePriceView.setStkItemKey("UPDN_PRICE_LAND_GRID");
                if (item.upDnFlag == null) {
                    holder.changeGraph.setVisibility(View.INVISIBLE);
                    holder.changePriceView.setText("--");
                    holder.rangeView.setText("--");
                    holder.container.setBackgroundColor(colorNeutral);
                    holder.titleRow.setBackgroundColor(colorDivider);
                    holder.bodyView.setBackgroundColor(colorBody);
                    textColor = Color.WHITE;
                } else if ((item.upDnFlag.equals("+") || item.upDnFlag.equals("*"))) {
                    holder.changeGraph.setVisibility(View.VISIBLE);
                    holder.changeGraph.setType(GraphView.TYPE_ARROW);
                    holder.changeGraph.setDirection(GraphView.DIRECTION_UP);
                    holder.changePriceView.setText(PriceFormatUtils.formatByMarket(item.marketType, item.upDnPrice));
                    holder.rangeView.setText(item.range);
                    holder.container.setBackgroundColor(colorUp);
                    if (item.upDnFlag.equals("*")) {
                        if (isFuture)
                            holder.titleRow.setBackgroundColor(colorDivider);
                        else holder.titleRow.setBackgroundColor(0xFFAF0000);
                        holder.bodyView.setBackgroundColor(0xFF7B0000);
                    } else {
                        holder.titleRow.setBackgroundColor(colorDivider);
                        holder.bodyView.setBackgroundColor(colorBody);
                    }
                    textColor = Color.RED;
                } else if ((item.upDnFlag.equals("-") || item.upDnFlag.equals("/"))) {
                    holder.changeGraph.setType(GraphView.TYPE_ARROW);
                    holder.changeGraph.setVisibility(View.VISIBLE);
                    holder.changeGraph.setDirection(GraphView.DIRECTION_DOWN);
                    holder.changePriceView.setText(PriceFormatUtils.formatByMarket(item.marketType, item.upDnPrice));
                    holder.rangeView.setText(item.range);
                    holder.container.setBackgroundColor(colorDown);
                    if (item.upDnFlag.equals("/")) {
                        if (isFuture)
                            holder.titleRow.setBackgroundColor(colorDivider);
                        else holder.titleRow.setBackgroundColor(0xFF008400);
                        holder.bodyView.setBackgroundColor(0xFF005900);
                    } else {
                        holder.titleRow.setBackgroundColor(colorDivider);
                        holder.bodyView.setBackgroundColor(colorBody);
                    }
                    textColor = Color.GREEN;
                } else if (item.upDnFlag.equals("=")) {
                    holder.changeGraph.setType(GraphView.TYPE_FLAT);
                    holder.changeGraph.setVisibility(View.VISIBLE);
                    holder.changePriceView.setText("--");
                    holder.rangeView.setText("--");
                    holder.container.setBackgroundColor(colorFlat);
                    holder.titleRow.setBackgroundColor(colorDivider);
                    holder.bodyView.setBackgroundColor(colorBody);
                    textColor = 0xFFFFB600;
                } else {
                    holder.changeGraph.setVisibility(View.INVISIBLE);
                    holder.changePriceView.setText("--");
                    holder.rangeView.setText("--");
                    holder.container.setBackgroundColor(colorNeutral);
                    holder.titleRow.setBackgroundColor(colorDivider);
                    holder.bodyView.setBackgroundColor(colorBody);
                    textColor = Color.WHITE;
                }
                // The formatted deal price is used only to choose colors here. A missing price
                // ("--" or null) makes the change views white.
                String price = PriceFormatUtils.formatByMarket(item.marketType, item.deal);
                if (price == null || price.equals("--")) {
                    holder.changeGraph.setColor(Color.WHITE);
                    holder.changePriceView.setTextColor(Color.WHITE);
                    holder.rangeView.setTextColor(Color.WHITE);
                } else {
                    if (item.upDnFlag != null) {
                        // On the filled "*" and "/" tiles, the change views are drawn white
                        // instead of in the direction color.
                        if (item.upDnFlag.equals("*") || item.upDnFlag.equals("/")) {
                            holder.changeGraph.setColor(Color.WHITE);
                            holder.changePriceView.setTextColor(Color.WHITE);
                            holder.rangeView.setTextColor(Color.WHITE);
                        } else {
                            holder.changeGraph.setColor(textColor);
                            holder.changePriceView.setTextColor(textColor);
                            holder.rangeView.setTextColor(textColor);
                        }
                    } else {
                        holder.changeGraph.setColor(textColor);
                        holder.changePriceView.setTextColor(textColor);
                        holder.rangeView.setTextColor(textColor);
                    }
                }
                holder.priceView.setSTKItem(item);
                holder.priceView.setStkItemKey("DEAL_LAND_GRID");
                // The price view receives the raw deal string, not the formatted price computed
                // above.
                holder.priceView.setText(item.deal);

                // The voice icon is hidden here and may be shown again by the check after the
                // error branch.
                holder.voiceIcon.setVisibility(View.INVISIBLE);
                StockStatusStyler.updateKBar(activity, item,holder.statusLayout,holder.kBar,holder.daytradeIcon);
            } else {
                holder.stockNameView.setVisibility(View.INVISIBLE);
                holder.errorView.setVisibility(View.VISIBLE);
                holder.container.setBackgroundColor(colorNeutral);
                holder.titleRow.setBackgroundColor(colorDivider);
                holder.bodyView.setBackgroundColor(colorBody);
                holder.priceView.setVisibility(View.INVISIBLE);
                holder.changePriceView.setVisibility(View.INVISIBLE);
                holder.changeGraph.setVisibility(View.INVISIBLE);
                holder.rangeView.setVisibility(View.INVISIBLE);
                holder.voiceIcon.setVisibility(View.INVISIBLE);
                holder.statusLayout.setVisibility(View.INVISIBLE);
                holder.kBar.setVisibility(View.INVISIBLE);
                holder.daytradeIcon.setVisibility(View.INVISIBLE);
                holder.errorView.setText(item.error);
            }

            // The voice icon shows only when showVolumeBar and isSelected are both set and
            // FlagStore has the flag enabled for this list key and code. showHistogram picks which
            // image it uses.
            if (CommonInfo.showVolumeBar) {
                if (isSelected) {
                    if (FlagStore.isEnabled(context, key, item.code)) {
                        holder.voiceIcon.setVisibility(View.VISIBLE);
                        holder.voiceIcon.setImageResource(CommonInfo.showHistogram ? DrawableRes.ic_voice_on : DrawableRes.ic_voice_off);
                    } else holder.voiceIcon.setVisibility(View.INVISIBLE);
                } else holder.voiceIcon.setVisibility(View.INVISIBLE);
            } else holder.voiceIcon.setVisibility(View.INVISIBLE);
            holder.stockNameView.invalidate();
            holder.stockCodeView.invalidate();
            holder.priceView.invalidate();
            holder.changePriceView.invalidate();
            holder.rangeView.invalidate();
            holder.changeGraph.invalidate();
            holder.errorView.invalidate();
            holder.daytradeIcon.invalidate();
            holder.kBar.invalidate();

            holder.underLine.setVisibility(View.INVISIBLE);
            // The "DEAL" push flag is removed as it is read, so the underline flash plays once per
            // push, not on every rebind.
            if(item.pushFlag != null && item.pushFlag.containsKey("DEAL") ) {
                item.pushFlag.remove("DEAL");
                StockAppUtils.hideViewWithAnimation(context, holder.underLine, AnimIds.push_fade_in_out);
            }
            // Removing the tag makes the delay animation start only once per setStockItems or
            // destroy call, even if the tile is bound again.
            if(delayTags != null && delayTags.containsKey(item.code)) {
                delayTags.remove(item.code);
                holder.delayView.clearAnimation();
                StockAppUtils.setViewAnimation(context, holder.delayView, AnimIds.push_fade_in_out_v2);
            }
        }

        /**
         * A null list leaves items null, and getItemCount then reports only the spacer, or nothing
         * at all.
         */
        public void setStockItems(ArrayList<STKItem> stockItems) {
            if (stockItems != null) {
                ArrayList<STKItem> tempItems = new ArrayList<STKItem>();
                for (int i = 0; i < stockItems.size(); i++) {
                    STKItem source = stockItems.get(i);
                    STKItem item = new STKItem();
                    StockItemHelper.copyItem(item, source);
                    tempItems.add(item);
                }
                items = tempItems;
            } else
                items = null;
        }

        @Override
        public int getItemCount() {
            if (isChecked) {
                if(items == null)
                    return 1;
                return items.size() + 1;
            }
            else if(items == null)
                return 0;
            return items.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            if (isChecked && position == 0)
                return leadingType;
            else if (position == getItemCount() - 1)
                return footerType;
            return itemType;
        }
    }

    /**
     * Clicks and long clicks on both the outer container and the body are reported with the item
     * index, adjusted for the spacer.
     */
    private class GridViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private View container;
        private View titleRow;
        private DratetoTextView stockNameView;
        private DratetoTextView stockCodeView;
        private DratetoTextView priceView;
        private GraphView changeGraph;
        private DratetoTextView changePriceView;
        private DratetoTextView rangeView;
        private DratetoTextView delayView;
        private DratetoTextView errorView;
        private ImageView voiceIcon;
        private View underLine;
        private View bodyView;
        private LinearLayout statusLayout;
        private ImageView daytradeIcon;
        private KBar kBar;
        private TextView delayMessage;

        public GridViewHolder(Context context, View view, int viewType) {
            super(view);
            // Spacer holders bind no child views, and onBindViewHolder returns before touching any
            // of them.
            if (isChecked && viewType == leadingType)
                return;
            // Footer holders fill in the hint and delay message texts and return early. Their tile
            // fields stay null, so the footer branch in onBindViewHolder must keep returning
            // before any tile view is used.
            if (viewType == footerType) {
                view.findViewById(ViewIds.notification_patent_layout).setBackgroundColor(Color.TRANSPARENT);
                view.findViewById(ViewIds.notification_patent_text).setVisibility(View.GONE);
                TextView textView = (TextView) view.findViewById(ViewIds.hint_message);
                textView.setText(AppConfigHelper.getMessages(activity).getProperty("SWIPE_HINT", ""));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity,12));
                delayMessage = (TextView) view.findViewById(ViewIds.delay_message);
                delayMessage.setBackgroundColor(Color.TRANSPARENT);
                delayMessage.setText(AppConfigHelper.getMessages(activity).getProperty("DELAY_MESSAGE", ""));
                delayMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity,12));
                return;
            }
            this.container = view;
            this.container.setOnClickListener(this);
            this.container.setOnLongClickListener(this);

            this.titleRow = view.findViewById(ViewIds.item_finance_grid_title);
            this.stockNameView = (DratetoTextView) view.findViewById(ViewIds.item_finance_grid_stock_name);
            this.stockCodeView = (DratetoTextView) view.findViewById(ViewIds.item_finance_grid_stock_code);
            statusLayout = (LinearLayout) view.findViewById(ViewIds.item_finance_grid_stock_status);
            this.priceView = (DratetoTextView) view.findViewById(ViewIds.item_finance_grid_stock_price);
            this.changeGraph = (GraphView) view.findViewById(ViewIds.item_finance_grid_stock_change_status);
            this.changePriceView = (DratetoTextView) view.findViewById(ViewIds.item_finance_grid_stock_change_price);
            this.rangeView = (DratetoTextView) view.findViewById(ViewIds.item_finance_grid_stock_range);
            this.voiceIcon = (ImageView) view.findViewById(ViewIds.item_finance_grid_stock_voice);
            this.underLine = view.findViewById(ViewIds.item_finance_grid_under_line);
            this.bodyView = view.findViewById(ViewIds.item_finance_grid_body);
            this.errorView = (DratetoTextView) view.findViewById(ViewIds.item_finance_grid_error);
            this.delayView = (DratetoTextView) view.findViewById(ViewIds.item_finance_grid_delay);
            daytradeIcon = (ImageView) view.findViewById(ViewIds.daytrade_icon);
            // The day-trade icon is forced to a 10 dp square.
            ViewGroup.LayoutParams layoutParams = daytradeIcon.getLayoutParams();
            int daytradeWidth = DisplayUtil.dpToPx(activity,10);
            layoutParams.width = daytradeWidth;
            layoutParams.height = daytradeWidth;
            kBar = (KBar) view.findViewById(ViewIds.view_kbar);

            this.bodyView.setOnClickListener(this);
            this.bodyView.setOnLongClickListener(this);

            // The title row and body are inset by itemMargin on their outer sides, which draws the
            // container's background as a thin border around the tile.
            ViewGroup.MarginLayoutParams topMargin = (ViewGroup.MarginLayoutParams) titleRow.getLayoutParams();
            topMargin.setMargins(itemMargin, itemMargin, itemMargin, 0);
            titleRow.setLayoutParams(topMargin);

            ViewGroup.MarginLayoutParams delayMargin = (ViewGroup.MarginLayoutParams) delayView.getLayoutParams();
            delayMargin.setMargins(0, itemMargin, itemMargin, 0);
            delayView.setLayoutParams(delayMargin);

            ViewGroup.MarginLayoutParams bottomMargin = (ViewGroup.MarginLayoutParams) bodyView.getLayoutParams();
            bottomMargin.setMargins(itemMargin, 0, itemMargin, itemMargin);
            bodyView.setLayoutParams(bottomMargin);

            ViewGroup.MarginLayoutParams errorMargin = (ViewGroup.MarginLayoutParams) errorView.getLayoutParams();
            errorMargin.setMargins(5 * itemMargin, 0, 5 * itemMargin, itemMargin);
            errorView.setLayoutParams(errorMargin);

            this.titleRow.setBackgroundColor(colorDivider);
            bodyView.setBackgroundColor(colorBody);
            this.stockNameView.setTextColor(0xFFE1E1E1);
            this.stockNameView.setGravity(Gravity.LEFT);
            this.stockCodeView.setTextColor(0xFFA3AEB2);
            this.priceView.setGravity(Gravity.CENTER);
            this.rangeView.setGravity(Gravity.LEFT);
            this.changeGraph.setRadius(graphRadius);

            // The property lookup supplies the error and delay texts, with the built-in strings
            // used when a property is missing.
            errorView.setText(AppConfigHelper.getMessages(context).getProperty("ERROR_ITEM", "無此商品或停止交易"));
            errorView.setTextColor(Color.RED);
            errorView.setGravity(Gravity.CENTER);

            delayView.setTextColor(0xFFFF6200);
            delayView.setText(AppConfigHelper.getMessages(context).getProperty("DELAY_TEXT2", "延遲15分鐘"));
            errorView.setTextColor(Color.RED);
            errorView.setGravity(Gravity.CENTER);
        }

        @Override
        public void onClick(View view) {
            if (listOptions != null) {
                Bundle bundle = new Bundle();
                // Adapter positions are converted back to item indexes by removing the spacer
                // offset.
                bundle.putInt("ItemPosition", isChecked ? getAdapterPosition() - 1 : getAdapterPosition());
                listOptions.onAction(2, bundle, null);
            }
        }

        @Override
        public boolean onLongClick(View view) {
            if (listOptions != null) {
                getSelectedPosition();
                Bundle bundle = new Bundle();
                bundle.putInt("ItemPosition", isChecked ? getAdapterPosition() - 1 : getAdapterPosition());
                listOptions.onAction(3, bundle, voiceIcon);
                return true;
            }
            return false;
        }
    }

    /**
     * The value named spanCount is really the adapter's item count, which lets getPlacement
     * recognize the last two positions. Left-column tiles get a gap on both sides and right-column
     * tiles only on the right, so every gap between columns is one gridSpacing wide.
     */
    private class GridItemDecoration extends RecyclerView.ItemDecoration {
        private final int rowMiddle = 0;
        private final int columnLeft = 1;
        private final int rowBottom = 2;
        private final int bothEdges = 3;
        private final int noSpacing = 4;

        /**
         * Without the spacer, even positions are the left column; with it, the column check moves
         * to odd positions. Example: 4 tiles plus footer (count 5) place 0 and 2 as columnLeft, 1
         * and 3 as rowMiddle, and the footer at 4 as bothEdges.
         */
        private int getPlacement(int position, int spanCount) {
            if (isChecked) {
                if (position == 0)
                    return noSpacing;
                else if (position % 2 == 1) {
                    if (position == spanCount - 1 || position == spanCount - 2)
                        return bothEdges;
                    return columnLeft;
                } else if (position == spanCount - 1)
                    return rowBottom;
            } else {
                if (position % 2 == 0) {
                    if (position == spanCount - 1 || position == spanCount - 2)
                        return bothEdges;
                    return columnLeft;
                } else if (position == spanCount - 1)
                    return rowBottom;
            }
            return rowMiddle;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // This is the total item count of the grid, not a column count.
            int spanCount = parent.getAdapter().getItemCount();
            switch (getPlacement(parent.getChildAdapterPosition(view), spanCount)) {
                case rowMiddle:
                    outRect.set(0, gridSpacing, gridSpacing, 0);
                    break;
                case columnLeft:
                    outRect.set(gridSpacing, gridSpacing, gridSpacing, 0);
                    break;
                case rowBottom:
                    outRect.set(0, gridSpacing, gridSpacing, gridSpacing);
                    break;
                case bothEdges:
                    outRect.set(gridSpacing, gridSpacing, gridSpacing, gridSpacing);
                    break;
                case noSpacing:
                    outRect.set(0, 0, 0, 0);
                    break;
            }
        }
    }

    /**
     * Each page is a new RecyclerView with its own GridAdapter that is empty until data is pushed.
     * The page's tag is the link findPageView uses to reach it.
     */
    public class GridPagerAdapter extends PagerAdapter {

        private int pageCount;
        private Context context;

        public GridPagerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            AppLog.debug("FinanceGridImpl->ViewPagerAdapter::instantiateItem(" + position + ")");
            RecyclerView recyclerView = new RecyclerView(context);
            recyclerView.setBackgroundColor(Color.BLACK);
            recyclerView.setHasFixedSize(true);
            final GridAdapter adapter = new GridAdapter(activity);
            // Two columns. The span lookup gives the spacer and the footer the full width of two
            // spans.
            GridLayoutManager layoutManager = new GridLayoutManager(activity, 2);
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (isChecked && position == 0 || adapter.getItemViewType(position) == footerType)
                        return 2;
                    return 1;
                }
            });
            recyclerView.setLayoutManager(layoutManager);
            adapter.setHasStableIds(true);
            recyclerView.addItemDecoration(new GridItemDecoration());
            // With no item animator, notifyItemChanged redraws the tile in place instead of
            // cross-fading it.
            recyclerView.setItemAnimator(null);
            recyclerView.setAdapter(adapter);
            // The tag must match the one findPageView builds from pager.getCurrentItem().
            recyclerView.setTag("RecyclerView#" + position);
            container.addView(recyclerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
                @Override
                public void onChildViewAttachedToWindow(View view) {

                }

                @Override
                public void onChildViewDetachedFromWindow(View view) {
                    // When a tile scrolls off, any running delay animation is stopped and the
                    // label hidden, so a recycled holder does not carry it to another stock.
                    DratetoTextView delayView = (DratetoTextView) view.findViewById(ViewIds.item_finance_grid_delay);
                    if (delayView != null && delayView.getAnimation() != null) {
                        delayView.setVisibility(View.INVISIBLE);
                        delayView.clearAnimation();
                    }
                }
            });
            return recyclerView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the RecyclerView itself, so the key object and the page view
            // are the same instance.
            return view == object;
        }

        public View findPageView(ViewPager pager) {
            // Returns null when the current page has not been instantiated or attached yet; every
            // caller checks for this or catches the failure.
            return pager.findViewWithTag("RecyclerView#" + pager.getCurrentItem());
        }

        /**
         * This sets the count without notifying the pager; attachToContainer calls it before
         * setAdapter.
         */
        public void setPageCount(int pageCount) {
            this.pageCount = pageCount;
        }
    }
}
