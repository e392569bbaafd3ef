/*
 * Adapts a list of price levels into rows of a quote ladder: each row shows a deal price in the
 * middle, order and deal counts on the bid and ask sides, and best-five volumes in the outer
 * columns. getView inflates or recycles a row, cached in a ViewHolder. resetViewHolder then clears
 * the row, and the row is filled from the Price at that position, with applyLineColor drawing the
 * divider lines. Taps on the best-five columns and on the bid and ask areas go through
 * DelegateClickListener and ActionClickListener to the PriceAdapterListener set by setListener.
 * The adapter keeps its own copy of the list, and it remembers the last deal row it bound so that
 * clearHighlight can repaint it.
 */
package cyrenor;

import app.util.DebugLog;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.trade.seldarex.model.Price;
import com.drateto.trade.seldarex.model.PriceQuotationDisplayMode;
import com.drateto.trade.seldarex.model.SeldaRexPreference;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.DratetoTextView;

import app.settings.ColorRes;
import app.settings.LayoutIds;
import com.drateto.function.ViewIds;

import java.util.LinkedList;
import java.util.List;

/**
 * Row rendering depends on the list order: the line colour of a row can depend on the item at the
 * next position.
 */
public class SeldaRexPriceAdapter extends BaseAdapter {
    /**
     * Cached child views of one row, found once in createViewHolder and stored as the row's tag so
     * recycled rows skip the findViewById lookups.
     */
    public static class ViewHolder {
        // buy
        public TextView buyCountText;

        // sell
        public TextView sellCountText;

        // other
        public View topLine;
        public View bottomLine;

        public DratetoTextView dealPriceText;
        public TextView highLabel;
        public TextView lowLabel;
        public TextView singleVolumeText;

        public TextView bestFiveBuyVolume;
        public TextView bestFiveSellVolume;
    }

    /**
     * Bound to the best-five columns in getView, with bsType 1 for the buy side and 3 for the sell
     * side; it keeps the STKItem and Price of the row as they were when the row was bound.
     */
    public class DelegateClickListener implements OnClickListener {
        Price price;
        STKItem stkItem;
        int bsType;

        public DelegateClickListener(STKItem stkItem, Price price, int bsType) {
            this.stkItem = stkItem;
            this.price = price;
            this.bsType = bsType;
        }

        @Override
        public void onClick(View v) {
            DebugLog.log("[DEBUG]SeldaRexPriceAdapter::onClick() == " + price.displayPrice);
            // Disabled prices swallow the tap, so the listener only ever sees enabled levels.
            if (!price.isEnabled()) {
                return;
            }

            if (listener != null) {
                listener.onOrderClick(stkItem, price, bsType);
            }
        }
    }

    public interface PriceAdapterListener {
        /** 點擊委託量 委買 / 委賣
         * 
         * @param item 目前點擊的詳細資料
         * @param actionType 委託量 委買 / 委賣
         * @return */
        public boolean onOrderClick(STKItem stkItem, Price item, int actionType);

        /** 刪單
         * 
         * @param item 目前點擊的詳細資料
         * @param actionType 委買 / 委賣
         * @return */
        public boolean onCancelClick(STKItem stkItem, Price item, int actionType);

        public boolean onActionCheck(Price item, int actionType);

    }

    /**
     * Bound to the bid area with actionType 2 and to the ask area with 4; a tap there cancels
     * orders resting at that price.
     */
    public class ActionClickListener implements OnClickListener {
        private int bsType;
        private Price price;
        private View view;
        private Context context;

        public ActionClickListener(Context context, View view, Price price, int actionType) {
            this.context = context;
            this.view = view;
            this.price = price;
            this.bsType = actionType;
        }

        @Override
        public void onClick(View v) {
            // Type 2 checks the bid volume, and every other type checks the ask volume. For
            // example, an ask-side tap where getAskVolume() is 0 goes into the branch below.
            int orderVolume = (bsType == 2) ? price.getBidVolume() : price.getAskVolume();

            if (orderVolume == 0) {
                String bsString = "委賣";
                if (bsType == 2) {
                    bsString = "委買";
                }
                // The listener gets a chance to handle a level with nothing to cancel; the toast
                // naming the price and side is shown only when it returns false. Either way the
                // tap ends here.
                if (!listener.onActionCheck(price, bsType)) {
                    ToastUtil.showMessage(context, "價格：" + price.displayPrice + "  買賣別：" + bsString + "  目前沒有可刪除的委託資料!");
                }
                return;
            }

            if (!price.isEnabled()) {
                return;
            }

            if (listener != null) {
                // Uses the adapter's current stkItem, not one captured at bind time, so a later
                // setStkItem changes what the cancel refers to.
                listener.onCancelClick(stkItem, price, bsType);
            }
        }
    }

    protected PriceAdapterListener listener;

    protected STKItem stkItem;

    protected List<Price> priceList;
    /**
     * Price-area view of the last row bound with a deal price; clearHighlight repaints it.
     */
    private View highlightedView;

    protected Context context;

    protected SeldaRexPreference displaySettings;

    public final Resources resources;

    protected LayoutInflater inflater;

    /**
     * priceList is copied via setPriceList; a null stkItem leaves the field unset until setStkItem
     * is called.
     */
    public SeldaRexPriceAdapter(Context context, List<Price> priceList, STKItem stkItem, SeldaRexPreference displaySettings) {
        this.context = context;
        setPriceList(priceList);

        if (stkItem != null)
            this.stkItem = stkItem;

        this.resources = this.context.getResources();
        this.displaySettings = displaySettings;

        inflater = (LayoutInflater) context.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * The row's lines start hidden (GONE) after resetViewHolder; only the branches below make one
     * visible. Row 0 may get a high-colour top line, and its bottom line is always the plain
     * divider. Any other row looks at the item below it: if item 4 is a high, row 3's bottom line
     * takes the high colour, and a manual item gives the reference colour. Otherwise a low on this
     * row gives the low colour. Past the end, getItem returns null, so the last row falls through
     * to its own low check.
     */
    protected void applyLineColor(ViewHolder viewHolder, int position) {
        Price price = (Price) getItem(position);
        if (position == 0) {
            // 第一筆要判斷高第一檔是否為高低點
            if (price.isHigh()) {
                this.setTopLine(viewHolder, ColorRes.seldarex_hi_line_color);
            }
            this.setBottomLine(viewHolder, ColorRes.seldarex_listview_divider_color);
        } else {
            Price nextPrice = (Price) getItem(position + 1);
            // 如果下一檔是高點或是參考線類型，則底線改用對應的顏色
            if (nextPrice != null && (nextPrice.isHigh() || nextPrice.isManual)) {
                if (nextPrice.isHigh()) {
                    setBottomLine(viewHolder, ColorRes.seldarex_hi_line_color);
                } else if (nextPrice.isManual) {
                    setBottomLine(viewHolder, ColorRes.seldarex_reference_line_color);
                }
            } else {
                // 此檔為低點時，底線改用低點線的顏色
                if (price.isLow()) {
                    setBottomLine(viewHolder, ColorRes.seldarex_low_line_color);
                } else {
                    // 預設的顏色
                    setBottomLine(viewHolder, ColorRes.seldarex_listview_divider_color);
                }
            }
        }
    }

    public ViewHolder createViewHolder(View convertView) {
        ViewHolder viewHolder = new ViewHolder();

        viewHolder.buyCountText = (TextView) convertView.findViewById(ViewIds.seldarex_listitem_buy_delegate_and_deal_count);

        viewHolder.highLabel = (TextView) convertView.findViewById(ViewIds.seldarex_listitem_deal_price_hight_label);
        viewHolder.lowLabel = (TextView) convertView.findViewById(ViewIds.seldarex_listitem_deal_price_low_label);

        // 單量
        viewHolder.singleVolumeText = (TextView) convertView.findViewById(ViewIds.seldarex_listitem_deal_price_single_volume);

        // 目前成交價
        viewHolder.dealPriceText = (DratetoTextView) convertView.findViewById(ViewIds.seldarex_listitem_deal_price);
        // The same pixel size is used for the deal price and, with COMPLEX_UNIT_PX, for both
        // best-five columns, so all three render the same size.
        float priceFontSize = DisplayUtil.toPixelSize(context, 16);
        viewHolder.dealPriceText.setStkItemKey("SIMPLE_PRICE_TEXT");
        viewHolder.dealPriceText.setTextSize(priceFontSize);
        viewHolder.dealPriceText.setGravity(Gravity.CENTER);
        // The cast requires the deal price view to sit inside a RelativeLayout; centring it there
        // pairs with the CENTER gravity set above.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.dealPriceText.getLayoutParams();
        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        viewHolder.sellCountText = (TextView) convertView.findViewById(ViewIds.seldarex_listitem_sell_delegate_and_deal_count);

        viewHolder.bestFiveBuyVolume = (TextView) convertView.findViewById(ViewIds.seldarex_listitem_bestfive_buy_volume);
        viewHolder.bestFiveSellVolume = (TextView) convertView.findViewById(ViewIds.seldarex_listitem_bestfive_sell_volume);

        viewHolder.bestFiveBuyVolume.setTextSize(TypedValue.COMPLEX_UNIT_PX, priceFontSize);
        viewHolder.bestFiveSellVolume.setTextSize(TypedValue.COMPLEX_UNIT_PX, priceFontSize);

        viewHolder.topLine = convertView.findViewById(ViewIds.seldarex_listitem_top_line);
        viewHolder.bottomLine = convertView.findViewById(ViewIds.seldarex_listitem_bottom_line);

        return viewHolder;
    }

    /**
     * The line is made visible here because resetViewHolder hides both lines on every bind.
     */
    protected void setBottomLine(ViewHolder viewHolder, int colorId) {
        viewHolder.bottomLine.setVisibility(View.VISIBLE);
        viewHolder.bottomLine.setBackgroundColor(this.resources.getColor(colorId));
    }

    protected void setTopLine(ViewHolder viewHolder, int colorId) {
        viewHolder.topLine.setVisibility(View.VISIBLE);
        viewHolder.topLine.setBackgroundColor(this.resources.getColor(colorId));
    }

    /** 清除價格區的 highlight */
    public void clearHighlight() {
        // 如果有則排除包按壓狀態
        if (highlightedView != null) {
            // The reference is kept after repainting, so a second call repaints the same view
            // again, and a view since rebound for another row is also repainted.
            highlightedView.setBackgroundColor(resources.getColor(ColorRes.seldarex_price_normal));
            highlightedView.invalidate();
        }
    }

    /**
     * Recycled rows carry the text, visibility and lines of whatever row they showed before. This
     * restores the defaults before the row is filled. The price area background and click
     * listeners are not touched here; getView sets them.
     */
    protected void resetViewHolder(ViewHolder viewHolder) {
        viewHolder.dealPriceText.setVisibility(View.VISIBLE);

        viewHolder.buyCountText.setVisibility(View.VISIBLE);
        viewHolder.singleVolumeText.setVisibility(View.VISIBLE);
        viewHolder.sellCountText.setVisibility(View.VISIBLE);

        viewHolder.bestFiveBuyVolume.setVisibility(View.VISIBLE);
        viewHolder.bestFiveSellVolume.setVisibility(View.VISIBLE);

        viewHolder.buyCountText.setText("");

        viewHolder.highLabel.setVisibility(View.INVISIBLE);
        viewHolder.lowLabel.setVisibility(View.INVISIBLE);

        viewHolder.singleVolumeText.setText("");
        viewHolder.sellCountText.setText("");
        viewHolder.bestFiveBuyVolume.setText("");
        viewHolder.bestFiveSellVolume.setText("");

        viewHolder.topLine.setVisibility(View.GONE);
        viewHolder.bottomLine.setVisibility(View.GONE);
    }

    public void setPriceList(List<Price> priceList) {
        if (priceList != null) {
            // Non-null input must be a LinkedList, or the cast throws ClassCastException.
            // LinkedList.clone is shallow: later adds or removes in the caller's list are not
            // seen, but the Price objects are shared.
            this.priceList = (List<Price>) ((LinkedList) priceList).clone();
        } else {
            this.priceList = null;
        }
    }

    @Override
    public int getCount() {
        return priceList == null ? 0 : priceList.size();
    }

    @Override
    public Object getItem(int i) {
        // Out-of-range positions at or past the end give null rather than throwing, which
        // applyLineColor relies on when it reads position + 1.
        if (priceList == null) {
            return null;
        } else if (i >= priceList.size()) {
            return null;
        } else {
            return priceList.get(i);
        }
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /** 格式如下 ============================= | 委買 | 單量 |買方最優五檔最後一筆
     * 委買單量 | 目前成交價 | 賣方最優五檔最後一筆委賣單量 |委賣 |單量 ============================= */
    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        View convertViewTemp = convertView;
        View priceAreaView = null;
        View bidView = null;
        View askView = null;

        if (convertViewTemp == null) {
            // Column widths are set only when a row is inflated, from the parent's measured width
            // at that moment. Recycled rows keep the widths they were given then.
            convertViewTemp = inflater.inflate(LayoutIds.seldarex_list_item, null);
            viewHolder = createViewHolder(convertViewTemp);

            // 設定該layout的長寬
            priceAreaView = (RelativeLayout) convertViewTemp.findViewById(ViewIds.seldarex_list_item_price_area);
            bidView = (FrameLayout) convertViewTemp.findViewById(ViewIds.seldarex_listitem_bid_view);
            askView = (FrameLayout) convertViewTemp.findViewById(ViewIds.seldarex_listitem_ask_view);

            // 價格區寬度的計算
            int viewWidth = viewGroup.getMeasuredWidth();
            // Each bid or ask area takes 18 % of the width, each best-five column 20 %, and the
            // price area the rest. For a width of 1000 px this gives 180 and 200, and the price
            // area gets 1000 - 360 - 400 = 240 px.
            int eachPriceAreaWidth = (int) (viewWidth * 0.18d);
            int bestFiveWidth = (int) (viewWidth * 0.2d);
            int priceAreaWidth = viewWidth - eachPriceAreaWidth * 2 - bestFiveWidth * 2;

            priceAreaView.getLayoutParams().width = priceAreaWidth;

            bidView.getLayoutParams().width = eachPriceAreaWidth;
            askView.getLayoutParams().width = eachPriceAreaWidth;

            viewHolder.bestFiveBuyVolume.getLayoutParams().width = bestFiveWidth;
            viewHolder.bestFiveSellVolume.getLayoutParams().width = bestFiveWidth;

            convertViewTemp.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertViewTemp.getTag();
            priceAreaView = (RelativeLayout) convertViewTemp.findViewById(ViewIds.seldarex_list_item_price_area);
            bidView = (FrameLayout) convertViewTemp.findViewById(ViewIds.seldarex_listitem_bid_view);
            askView = (FrameLayout) convertViewTemp.findViewById(ViewIds.seldarex_listitem_ask_view);
        }

        resetViewHolder(viewHolder);

        viewHolder.buyCountText.setText("");
        viewHolder.sellCountText.setText("");

        Price item = (Price) getItem(position);

        if (item != null) {

            viewHolder.dealPriceText.setSTKItem(stkItem);

            // 欄位哪種要顯示
            if (item.isMarketPrice()) {
                // Market-price levels use the "TEXT" key, and numeric levels use the price key
                // that createViewHolder also set.
                viewHolder.dealPriceText.setStkItemKey("TEXT");
            } else {
                viewHolder.dealPriceText.setStkItemKey("SIMPLE_PRICE_TEXT");
            }

            // 設定成交價內容與顏色
            viewHolder.dealPriceText.setText(item.displayPrice);
            // item.color is used as a colour resource id, not as a colour value.
            viewHolder.dealPriceText.setTextColor(resources.getColor(item.color));

            // 設定此列頂線與底線的顏色
            applyLineColor(viewHolder, position);

            // 高低點標記
            if (item.isLow()) {
                // A level flagged both low and high shows only the low label.
                viewHolder.lowLabel.setVisibility(View.VISIBLE);
            } else if (item.isHigh()) {
                viewHolder.highLabel.setVisibility(View.VISIBLE);
            }

            // 成交明細
            // 筆數與單量
            if (item.isDeal) {
                // A deal row shows startDay in the single-volume slot and gets the pressed
                // background. It also becomes the view clearHighlight restores, and only the last
                // deal row bound is remembered.
                viewHolder.singleVolumeText.setText(item.startDay);

                priceAreaView.setBackgroundColor(resources.getColor(ColorRes.seldarex_price_pressed));

                highlightedView = priceAreaView;

            } else {
                // Limit-up and limit-down backgrounds and white text apply only to rows that are
                // not the deal row; the deal highlight takes precedence.
                if (item.isLimitUp() || item.isLimitDown()) {
                    viewHolder.dealPriceText.setTextColor(Color.WHITE);

                    if (item.isLimitUp()) {
                        priceAreaView.setBackgroundColor(resources.getColor(ColorRes.limit_up_bg));
                    } else {
                        priceAreaView.setBackgroundColor(resources.getColor(ColorRes.limit_down_bg));
                    }
                } else {
                    priceAreaView.setBackgroundColor(resources.getColor(ColorRes.seldarex_price_normal));
                }
            }

            // 最優五檔
            if (item.isBestFive) {
                // 點買
                if (item.bestFiveType == Price.BestFiveType.BUY) {
                    viewHolder.bestFiveBuyVolume.setText(item.bestFiveVolume);
                } else if (item.bestFiveType == Price.BestFiveType.SELL) {
                    viewHolder.bestFiveSellVolume.setText(item.bestFiveVolume);
                }
            }

            // 委託 / 成交筆數
            viewHolder.buyCountText.setText("");

            // Text appears when either count is positive. In ShowOrderAndDealInfo mode, bidCount 5
            // and bidDealCount 2 show "5(2)", and in any other mode just "5". With bidCount 0 and
            // a deal count of 3 the text is "0(3)" or "0".
            if (item.bidCount > 0 || item.bidDealCount > 0) {
                String tempCntString;

                StringBuffer tmpStringBuffer = new StringBuffer();
                if (displaySettings.quoteSectionDisplayMode == PriceQuotationDisplayMode.ShowOrderAndDealInfo) {
                    tmpStringBuffer.append(item.bidCount);
                    tmpStringBuffer.append("(");
                    tmpStringBuffer.append(item.bidDealCount);
                    tmpStringBuffer.append(")");
                } else {
                    tmpStringBuffer.append(item.bidCount);
                }

                tempCntString = tmpStringBuffer.toString();
                viewHolder.buyCountText.setText(tempCntString);

            }

            viewHolder.sellCountText.setText("");
            // The ask side follows the same rule with askCount and askDealCount, e.g. "4(1)" or
            // "4".
            if (item.askCount > 0 || item.askDealCount > 0) {
                String tempCntString;

                StringBuffer tmpStringBuffer = new StringBuffer();
                if (displaySettings.quoteSectionDisplayMode == PriceQuotationDisplayMode.ShowOrderAndDealInfo) {
                    tmpStringBuffer.append(item.askCount);
                    tmpStringBuffer.append("(");
                    tmpStringBuffer.append(item.askDealCount);
                    tmpStringBuffer.append(")");
                } else {
                    tmpStringBuffer.append(item.askCount);
                }

                tempCntString = tmpStringBuffer.toString();
                viewHolder.sellCountText.setText(tempCntString);
            }
        }

        // Null or disabled levels keep the row's space but hide its content. Listeners are removed
        // so a recycled row cannot fire actions for a price it showed earlier.
        if (item == null || !item.isEnabled()) {
            // 不可點擊時的效果
            viewHolder.dealPriceText.setVisibility(View.INVISIBLE);

            viewHolder.buyCountText.setVisibility(View.INVISIBLE);
            viewHolder.sellCountText.setVisibility(View.INVISIBLE);

            viewHolder.singleVolumeText.setVisibility(View.INVISIBLE);

            viewHolder.bestFiveBuyVolume.setText("");
            viewHolder.bestFiveSellVolume.setText("");

            viewHolder.highLabel.setVisibility(View.INVISIBLE);
            viewHolder.lowLabel.setVisibility(View.INVISIBLE);

            viewHolder.bestFiveBuyVolume.setOnClickListener(null);
            viewHolder.bestFiveSellVolume.setOnClickListener(null);
            bidView.setOnClickListener(null);
            askView.setOnClickListener(null);
        } else {
            // 委買方
            OnClickListener onClickListenet = new DelegateClickListener(stkItem, item, 1);
            viewHolder.bestFiveBuyVolume.setOnClickListener(onClickListenet);

            // 委賣方
            onClickListenet = new DelegateClickListener(stkItem, item, 3);
            viewHolder.bestFiveSellVolume.setOnClickListener(onClickListenet);

            // 刪單
            bidView.setOnClickListener(new ActionClickListener(context, bidView, item, 2));
            askView.setOnClickListener(new ActionClickListener(context, askView, item, 4));
        }

        viewHolder.dealPriceText.invalidate();

        return convertViewTemp;
    }

    public void setListener(PriceAdapterListener listener) {
        this.listener = listener;
    }

    /**
     * Takes effect for rows bound after this call, and at once for cancel taps, which read this
     * field.
     */
    public void setStkItem(STKItem stkItem) {
        this.stkItem = stkItem;
    }
}
