/*
 * A vertical LinearLayout that inflates a fixed layout, fills its item container with a
 * configurable number of inflated rows separated by thin divider views, and shows or hides a ratio
 * bar. Construction runs initAttributes, which reads the row count, bar flag and divider height
 * from XML attributes and gets the inflater; only then does it call initViews, because
 * refreshItems creates rows through that inflater. setAdapter and setBidAskRationEnable later
 * rebuild the rows or toggle the bar, using the same itemCount and inOutBarEnabled fields.
 */
package com.drateto.trade.classic.order;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.settings.LayoutIds;
import app.settings.StyleableRes;
import com.drateto.function.ViewIds;

import parser.BaseTelegramParser;

public class OrderBestBidAskView extends LinearLayout {
    public interface OnHeaderClickListener {
    }

    public static final int titleBuyId = ViewIds.Title_Buy;
    public static final int titleSellId = ViewIds.Title_Sell;

    private ViewGroup itemContainer;
    private LayoutInflater inflater;
    /**
     * Number of rows that refreshItems keeps. It comes from the itemCounts attribute (default 5),
     * and setAdapter resets it to 5.
     */
    private int itemCount;
    private View contentView;
    private View bidAskRatioBar;
    private Context context;
    private boolean inOutBarEnabled;
    /**
     * Divider thickness before conversion, from the dividerHeight attribute (default 1).
     * addDivider converts it to pixels for each divider.
     */
    private int dividerHeight;
    private int shownState = 0;
    private AttributeSet attrs;

    public OrderBestBidAskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.attrs = attrs;
        this.initAttributes(context);
    }

    private void addDivider(Context context, ViewGroup group) {
        View divider = new View(context);
        // Rounds the float size by adding 0.5 before truncating. If the value converts to 1.5,
        // then 1.5 + 0.5 = 2.0 gives 2 px; if it converts to 1.4, the result is 1 px.
        divider.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(this.dpToPx(context, (float)this.dividerHeight) + 0.5f)));
        divider.setBackgroundColor(-7303024);
        // The tag marks separators so they can be told apart from rows among the container's
        // children.
        divider.setTag("divider");
        group.addView(divider);
    }

    private float dpToPx(Context context, float dp) {
        // Uses unit code 1 with the screen's display metrics. The float result is left for callers
        // to round.
        return TypedValue.applyDimension(1, dp, context.getResources().getDisplayMetrics());
    }

    private void initViews(Context context) {
        // Attaching to this view puts the inflated layout under it. The lookups below need the
        // container, bar and title ids from that layout.
        contentView = inflater.inflate(LayoutIds.order_bestfive, this, true);
        itemContainer = contentView.findViewById(ViewIds.order_bestfive_listitem);
        bidAskRatioBar = contentView.findViewById(ViewIds.bid_ask_ration_bar_layout);

        View buyTitle = contentView.findViewById(titleBuyId);
        View sellTitle = contentView.findViewById(titleSellId);

        buyTitle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (OrderBestBidAskView.this.getOnHeaderClickListener() != null) {
                    OrderBestBidAskView.this.getOnHeaderClickListener().getClass();
                }
            }
        });

        sellTitle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (OrderBestBidAskView.this.getOnHeaderClickListener() != null) {
                    OrderBestBidAskView.this.getOnHeaderClickListener().getClass();
                }
            }
        });

        // Rows are built before the bar flag is applied, and both rely on the views found above.
        this.refreshItems();
        this.setBidAskRationEnable(this.inOutBarEnabled);
    }

    private void initAttributes(Context context) {
        // Any attribute not set takes the default passed to its getter.
        TypedArray typedArray = context.obtainStyledAttributes(this.attrs, StyleableRes.OrderBestBidAskView);
        this.itemCount = typedArray.getInt(StyleableRes.OrderBestBidAskView_itemCounts, 5);
        this.inOutBarEnabled = typedArray.getBoolean(StyleableRes.OrderBestBidAskView_enableInOutBar, true);
        this.dividerHeight = typedArray.getInt(StyleableRes.OrderBestBidAskView_dividerHeight, 1);
        // The TypedArray must be recycled after the last read.
        typedArray.recycle();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // This call must follow the inflater lookup, because initViews inflates the layout and its
        // rows through that inflater.
        this.initViews(context);
        this.setOrientation(VERTICAL);
    }

    public void setOnHeaderClickListener(OnHeaderClickListener onHeaderClickListener) {

    }

    public BaseTelegramParser getAdapter() {
        return null;
    }

    public void setAdapter(BaseTelegramParser baseTelegramParser) {
        // The parser argument is not read. The call resets the count to 5, rebuilds every row in
        // place and reapplies the bar state, then asks for layout and a redraw.
        itemCount = 5;
        refreshItems();
        updateRatioBarVisibility();
        requestLayout();
        invalidate();
    }

    private void refreshItems() {
        // Returns without doing anything if called before initViews has found the container.
        if (itemContainer == null) return;

        int count = itemCount;

        // A count of 0 clears rows and dividers, and the loop then runs no times. A negative count
        // also skips the loop, but it keeps the old children.
        if (count == 0) {
            itemContainer.removeAllViews();
        }

        for (int i = 0; i < count; i++) {
            // items and dividers alternate, so item i sits at child 2 * i
            int pos = 2 * i;
            View existingView = itemContainer.getChildAt(pos);
            boolean hasExisting = (existingView != null);

            View newView = createItemView(itemContainer, existingView, i);

            // On a rebuild, createItemView returns a fresh row. The old row at child 2 * i is
            // swapped for it at the same index, so the dividers between rows stay in place.
            if (hasExisting) {
                if (newView != existingView) {
                    ((ViewGroup)existingView.getParent()).removeView(existingView);
                    if (newView.getParent() != null) {
                        ((ViewGroup)newView.getParent()).removeView(newView);
                    }
                    itemContainer.addView(newView, pos);
                }
            } else {
                // On the first build with count 5, the container ends up with nine children: item,
                // divider, and so on, ending with an item, because no divider follows the last
                // row. A null row adds nothing.
                if (newView != null) {
                    if (newView.getParent() == null) {
                        itemContainer.addView(newView);
                    }
                    if (i != count - 1) {
                        addDivider(getContext(), itemContainer);
                    }
                }
            }
        }

        itemContainer.requestLayout();
    }

    private void updateRatioBarVisibility() {
        if (bidAskRatioBar == null) return;

        if (inOutBarEnabled) {
            // setVisibility is called only when isShown disagrees with the wanted state. isShown
            // also depends on the ancestors' visibility and on whether the view is attached to a
            // window.
            if (!bidAskRatioBar.isShown()) {
                bidAskRatioBar.setVisibility(View.VISIBLE);
            }
        } else {
            if (bidAskRatioBar.isShown()) {
                bidAskRatioBar.setVisibility(View.GONE);
            }
        }
    }

    public void setBidAskRationEnable(boolean enable) {
        inOutBarEnabled = enable;
        if (bidAskRatioBar != null) {
            updateRatioBarVisibility();
        }
    }

    protected View createItemView(ViewGroup container, View convertView, int position) {
        // Positions outside 0 to itemCount - 1 give null, which refreshItems skips without adding
        // a divider.
        if (position >= 0 && position < itemCount) {
            // Passing the container as root without attaching gives the row the container's layout
            // params. The caller then sees the view has no parent and adds it itself.
            return inflater.inflate(LayoutIds.order_bestfive_item, container, false);
        }
        return null;
    }

    public OnHeaderClickListener getOnHeaderClickListener() {
        return null;
    }
}
