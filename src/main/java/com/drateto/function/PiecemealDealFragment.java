/*
 * Displays one stock item's piecemeal deal figures (time, buy, sell, deal price and deal count) in
 * a fixed layout, and turns a double tap into a request to the parent fragment. Data arrives
 * through showItem, showPair and showLoading, and all three funnel into bindStockItem. showItem
 * also keeps the item in stockItem so onCreateView and showLoading can draw it again later.
 * bindStockItem needs rootView and dateView, so it only works after onCreateView has run. A null
 * item draws dash placeholders in place of values.
 */
package com.drateto.function;

import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import theme.ThemeColor;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;

public class PiecemealDealFragment extends BaseStockFragment {
	
	private final boolean enabledFlag = false;
    private final String pageTag = "PiecemealDeal";

    private TextView dateView;
    private TextView buyHeadView;
    private TextView buyContentView;
    private TextView sellHeadView;
    private TextView sellContentView;
    private TextView dealPriceTitleView;
    private TextView dealPriceView;
    private TextView dealCountTitleView;
    private TextView dealCountView;

    private View rootView;
    /**
     * Last item passed to showItem, or null before any; showPair does not update it.
     */
    private STKItem stockItem;
    /**
     * Rebinds every field from scratch: each view is looked up again under rootView, gets its
     * background and text, and sizes its text to half the screen width. Headings always come from
     * layoutProperties, whether or not an item is present.
     */
    private void bindStockItem(STKItem item) {
        if (item == null) {
            // Every width is half the screen width as a float, except priceCntColWidth, which
            // truncates the width to int and halves with integer division. For example, 1081.0
            // gives 540.5 here but 540 there; each is cast to int when passed on, so both end at
            // 540.
            final float dateWidth = DisplayUtil.getScreenWidth(activity)
                    / 2.0F;
            final float leftContentWidth = DisplayUtil.getScreenWidth(activity)
                    / 2.0F;
            final float leftHeadWidth = DisplayUtil.getScreenWidth(activity)
                    / 2.0F;
            final float rightContentWidth = DisplayUtil.getScreenWidth(activity)
                    / 2.0F;
            final float rightHeadWidth = DisplayUtil.getScreenWidth(activity)
                    / 2.0F;
            final float priceCntColWidth = (int) DisplayUtil.getScreenWidth(activity)
                    / 2;


            // dateView comes from onCreateView rather than from a lookup here, which makes
            // onCreateView a precondition for this call.
            DisplayUtil.setTextWithColor(dateView, "-/- -:-", (int) dateWidth, DisplayUtil.dpToPx(activity, 16), SkinUtility.getSkinColor(ThemeColor.primaryText));

            buyHeadView = (TextView) rootView.findViewById(ViewIds.left_head);
            buyHeadView.setBackgroundColor(SkinUtility
                    .getSkinColor(ThemeColor.pageBackground));


            DisplayUtil.setTextWithColor(buyHeadView, layoutProperties.getProperty("PIECEMEAL_DEAL_BUY"), (int) leftHeadWidth, DisplayUtil.dpToPx(activity, 16), SkinUtility.getSkinColor(ThemeColor.primaryText));

            buyContentView = (TextView) rootView.findViewById(ViewIds.left_content);
            buyContentView.setBackgroundColor(SkinUtility
                    .getSkinColor(ThemeColor.contentBackground));

            // Buy and sell values use the larger 24dp size and the theme's buy and sell text
            // colors; headings, price and count use 16dp.
            DisplayUtil.setTextWithColor(buyContentView, "-", (int) leftContentWidth, DisplayUtil.dpToPx(activity, 24), SkinUtility.getSkinColor(ThemeColor.buyText));

            sellHeadView = (TextView) rootView.findViewById(ViewIds.right_head);
            sellHeadView
                    .setBackgroundColor(SkinUtility.getSkinColor(ThemeColor.pageBackground));


            DisplayUtil.setTextWithColor(sellHeadView, layoutProperties.getProperty("PIECEMEAL_DEAL_SELL"), (int) rightHeadWidth, DisplayUtil.dpToPx(activity, 16), SkinUtility.getSkinColor(ThemeColor.primaryText));

            sellContentView = (TextView) rootView.findViewById(ViewIds.right_content);
            sellContentView.setBackgroundColor(SkinUtility
                    .getSkinColor(ThemeColor.contentBackground));

            DisplayUtil.setTextWithColor(sellContentView, "-", (int) rightContentWidth, DisplayUtil.dpToPx(activity, 24), SkinUtility.getSkinColor(ThemeColor.sellText));

            dealPriceTitleView = (TextView) rootView.findViewById(ViewIds.deal_price_title);


            DisplayUtil.setTextWithColor(dealPriceTitleView, layoutProperties.getProperty("PIECEMEAL_DEAL_PRICE_TITLE"), (int) priceCntColWidth, DisplayUtil.dpToPx(activity, 16), SkinUtility.getSkinColor(ThemeColor.secondaryText));

            dealPriceView = (TextView) rootView.findViewById(ViewIds.deal_price);

            DisplayUtil.setTextWithColor(dealPriceView, "-", (int) priceCntColWidth, DisplayUtil.dpToPx(activity, 16), SkinUtility.getSkinColor(ThemeColor.primaryText));

            dealCountTitleView = (TextView) rootView.findViewById(ViewIds.deal_count_title);


            DisplayUtil.setTextWithColor(dealCountTitleView, layoutProperties.getProperty("PIECEMEAL_DEAL_COUNT_TITLE"), (int) priceCntColWidth, DisplayUtil.dpToPx(activity, 16), SkinUtility.getSkinColor(ThemeColor.secondaryText));

            dealCountView = (TextView) rootView.findViewById(ViewIds.deal_count);

            DisplayUtil.setTextWithColor(dealCountView, "-", (int) priceCntColWidth, DisplayUtil.dpToPx(activity, 16), SkinUtility.getSkinColor(ThemeColor.primaryText));
        } else {


            String month = item.month;
            String day = item.day;
            String hour = item.hour;
            String minute = item.minute;
            // Fields are joined as given, with no padding: month "3", day "14", hour "09" and
            // minute "05" give "3/14 09:05".
            String time = month + "/" + day
                    + " " + hour + ":" + minute;

            String cBuy = "";
            String cSell = "";
            String reckon = "";
            String nOffset = "";


            final float dateWidth = DisplayUtil.getScreenWidth(activity)
                    / 2.0F;
            final float leftContentWidth = DisplayUtil.getScreenWidth(activity)
                    / 2.0F;
            final float leftHeadWidth = DisplayUtil.getScreenWidth(activity)
                    / 2.0F;
            final float rightContentWidth = DisplayUtil.getScreenWidth(activity)
                    / 2.0F;
            final float rightHeadWidth = DisplayUtil.getScreenWidth(activity)
                    / 2.0F;
            final float priceCntColWidth = (int) DisplayUtil.getScreenWidth(activity)
                    / 2;


            DisplayUtil.setTextWithColor(dateView, time, (int) dateWidth, DisplayUtil.dpToPx(activity, 16), SkinUtility.getSkinColor(ThemeColor.primaryText));

            buyHeadView = (TextView) rootView.findViewById(ViewIds.left_head);
            buyHeadView.setBackgroundColor(SkinUtility
                    .getSkinColor(ThemeColor.pageBackground));


            DisplayUtil.setTextWithColor(buyHeadView, layoutProperties.getProperty("PIECEMEAL_DEAL_BUY"), (int) leftHeadWidth, DisplayUtil.dpToPx(activity, 16), SkinUtility.getSkinColor(ThemeColor.primaryText));

            // "0" and "-" both show as "-", so a zero looks the same as no data: cBuy "0" shows
            // "-", while "12" shows "12".
            cBuy = (item.cBuy.equals("0") || item.cBuy.equals("-")) ? "-"
                    : item.cBuy;

            buyContentView = (TextView) rootView.findViewById(ViewIds.left_content);
            buyContentView.setBackgroundColor(SkinUtility
                    .getSkinColor(ThemeColor.contentBackground));

            DisplayUtil.setTextWithColor(buyContentView, cBuy, (int) leftContentWidth, DisplayUtil.dpToPx(activity, 24), SkinUtility.getSkinColor(ThemeColor.buyText));

            sellHeadView = (TextView) rootView.findViewById(ViewIds.right_head);
            sellHeadView
                    .setBackgroundColor(SkinUtility.getSkinColor(ThemeColor.pageBackground));


            DisplayUtil.setTextWithColor(sellHeadView, layoutProperties.getProperty("PIECEMEAL_DEAL_SELL"), (int) rightHeadWidth, DisplayUtil.dpToPx(activity, 16), SkinUtility.getSkinColor(ThemeColor.primaryText));

            cSell = (item.cSell.equals("0") || item.cSell.equals("-")) ? "-"
                    : item.cSell;

            sellContentView = (TextView) rootView.findViewById(ViewIds.right_content);
            sellContentView.setBackgroundColor(SkinUtility
                    .getSkinColor(ThemeColor.contentBackground));

            DisplayUtil.setTextWithColor(sellContentView, cSell, (int) rightContentWidth, DisplayUtil.dpToPx(activity, 24), SkinUtility.getSkinColor(ThemeColor.sellText));

            dealPriceTitleView = (TextView) rootView.findViewById(ViewIds.deal_price_title);


            DisplayUtil.setTextWithColor(dealPriceTitleView, layoutProperties.getProperty("PIECEMEAL_DEAL_PRICE_TITLE"), (int) priceCntColWidth, DisplayUtil.dpToPx(activity, 16), SkinUtility.getSkinColor(ThemeColor.secondaryText));

            // reckon is also checked for null, and a null reckon shows "-" as well.
            reckon = (item.reckon == null || item.reckon.equals("0") || item.reckon.equals("-")) ? "-"
                    : item.reckon;

            dealPriceView = (TextView) rootView.findViewById(ViewIds.deal_price);

            DisplayUtil.setTextWithColor(dealPriceView, reckon, (int) priceCntColWidth, DisplayUtil.dpToPx(activity, 16), SkinUtility.getSkinColor(ThemeColor.primaryText));

            dealCountTitleView = (TextView) rootView.findViewById(ViewIds.deal_count_title);


            DisplayUtil.setTextWithColor(dealCountTitleView, layoutProperties.getProperty("PIECEMEAL_DEAL_COUNT_TITLE"), (int) priceCntColWidth, DisplayUtil.dpToPx(activity, 16), SkinUtility.getSkinColor(ThemeColor.secondaryText));

            nOffset = (item.nOffset.equals("0") || item.nOffset.equals("-")) ? "-"
                    : item.nOffset;

            dealCountView = (TextView) rootView.findViewById(ViewIds.deal_count);

            DisplayUtil.setTextWithColor(dealCountView, nOffset, (int) priceCntColWidth, DisplayUtil.dpToPx(activity, 16), SkinUtility.getSkinColor(ThemeColor.primaryText));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void showLoading() {
        // Redraws the stored item, or placeholders if none has arrived, then posts an invalidate
        // of the whole root view.
        bindStockItem(stockItem);
        rootView.postInvalidate();
    }

    @Override
    public void showPair(STKItem lastItem, STKItem curItem) {
        // Binds only the newer item and leaves stockItem unchanged, so a later showLoading or view
        // rebuild draws the item from the last showItem call.
        bindStockItem(curItem);
    }
    
    @Override
    public void showItem(STKItem item) {
    	stockItem = item;
        bindStockItem(item);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only for a composite page in stage 3 with Medium set: reports to the parent through
        // onActivityResult with request code 1, result code 0 and the configured FunctionCode in
        // the intent.
        if (isComposite && CommonInfo.stockIndex == 3) {
            if (configBundle.getBoolean("Medium")) {
                Intent intent = new Intent();
                intent.putExtra("FunctionCode", configBundle.getString("FunctionCode"));
                getParentFragment().onActivityResult(1, 0, intent);
            }
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	rootView = inflater.inflate(LayoutRes.fragment_piecemeal_deal, container, false);
    	rootView.setBackgroundColor(SkinUtility.getSkinColor(ThemeColor.pageBackground));
        
        // The detector receives every touch on the root, and DealGestureListener turns a double
        // tap into a unit-switch request.
        final GestureDetector gestureDetector = new GestureDetector(activity, new DealGestureListener());
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });

        dateView = (TextView)rootView.findViewById(ViewIds.date);
        dateView.setBackgroundColor(SkinUtility.getSkinColor(ThemeColor.pageBackground));
        // Binds whatever showItem stored before the view existed, or placeholders when nothing has
        // arrived yet.
        bindStockItem(stockItem);
        return rootView;
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // Also notifies the host through onPause3 each time the fragment pauses.
        functionHost.onPause3();
    }

    private class DealGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true on down makes onTouch report the gesture as handled, so the root
            // keeps receiving the following events and the detector can see a second tap.
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Simple selects the direction: when set, it sends request code 100 with the
            // configured Area as the result code, otherwise request code 101 with 0. The parent
            // fragment decides what each code does.
            if (configBundle.getBoolean("Simple")) {
                // 小單位，切換回大單位
                getParentFragment().onActivityResult(100, configBundle.getInt("Area"), null);
            } else {
                // 大單位，切換到小單位
                getParentFragment().onActivityResult(101, 0, null);
            }
            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            // Returning true makes onTouch report each down, move and up event of the second tap
            // as handled.
            return true;
        }

    }

}
