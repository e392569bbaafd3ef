/*
 * Shows a deal-volume list on a black background and labels each quote row by the reference price
 * it matches. setPriceColor keeps the latest STKItem it is given, and updateStatus uses that
 * item's multiplier to scale a quote price before comparing it with the inherited deal, high, low,
 * open and previous-close prices. onCreate takes the odd-lot flag from saved state or from the
 * config bundle. onCreateView then inflates the layout and builds a price/unit header row only in
 * odd-lot mode.
 */
package com.drateto.function;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.navigation.BehaviorUtility;
import com.drateto.variable.object.QuoteSnapshot;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.widget.DratetoTextView;

public class DealVolumeFragment extends DealVolumeFragment3 {

    private final String pageTag = "MinutePrice";
    protected final boolean showOddLot = false;
    /**
     * Only setPriceColor sets this field, so until it runs, updateStatus compares prices with a
     * multiplier of 1.
     */
    private STKItem stockItem;

    @Override
    void initExtraViews() {
        mainLayout.setBackgroundColor(Color.BLACK);
        mainLayout.setBackgroundResource(DrawableRes.shape_black);
    }

    @Override
    protected void setPriceColor(STKItem item, QuoteSnapshot quotes, DratetoTextView textView) {
        super.setPriceColor(item, quotes, textView);
        stockItem = item;
    }

    @Override
    void updateStatus(QuoteSnapshot quote, DratetoTextView textView, int color) {
        // Both property sets are loaded on first use and then reused from the inherited fields;
        // the labels below are read from layoutProperties.
        if (layoutProperties == null) {
            layoutProperties = AppConfigHelper.getMessages(activity);
        }
        if (stringProperties == null) {
            stringProperties = AppConfigHelper.getConfig(activity);
        }

        String text = null;
        int textColor = Color.YELLOW;

        // price multiplier from the item's special tag
        int multiply = 1;
        if(stockItem != null && stockItem.specialTag != null && stockItem.specialTag.get("I_E3") != null){
            // The tag value is parsed as a float and then truncated, so "2.5" gives 2. A
            // non-numeric value makes parseFloat throw NumberFormatException.
            multiply = (int) Float.parseFloat(stockItem.specialTag.getString("I_E3"));
        }


        // The checks run in a fixed order and the first match wins. With price 10, multiply 1,
        // deal 10 and high 10, the row gets the deal label in yellow, not the high label. Each
        // label falls back to its built-in default when the property is missing.
        if ((quote.price * multiply) == dealPrice) {
            text = layoutProperties.getProperty("DEAL_VOL_DEAL_NAME", "現");
        } else if ((quote.price * multiply) == hiPrice) {
            text = layoutProperties.getProperty("DEAL_VOL_HI_NAME", "高");
            textColor = Color.RED;
        } else if ((quote.price * multiply) == lowPrice) {
            text = layoutProperties.getProperty("DEAL_VOL_LOW_NAME", "低");
            textColor = Color.GREEN;
        } else if ((quote.price * multiply) == openPrice) {
            text = layoutProperties.getProperty("DEAL_VOL_OPEN_NAME", "開");
            textColor = Color.WHITE;
        } else if ((quote.price * multiply) == yClosePrice) {
            text = layoutProperties.getProperty("DEAL_VOL_CLOSE_NAME", "昨");
        } else {
            // When nothing matches, text stays null, so the view is cleared and gets a transparent
            // background and black text.
            textView.setBackgroundColor(Color.TRANSPARENT);
            textColor = Color.BLACK;
        }

        textView.setText(text);
        textView.setTextColor(textColor);
        textView.invalidate();
    }

    /**
     * Rebuilds the header from scratch; removeAllViews keeps repeated calls from stacking extra
     * titles. The price title sits at the left, and a zero-width spacer with weight 1 takes the
     * free width, which pushes the unit title to the right edge. Both titles are 18dp tall with
     * 5dp side margins.
     */
    void addTitleRow() {
        // 更新標題列

        titleLayout = (LinearLayout) rootView.findViewById(ViewIds.minute_price_title);
        titleLayout.setVisibility(View.VISIBLE);
        titleLayout.removeAllViews();
        int height = (int) DisplayUtil.dpToPixels(activity, 18);

        int margin = (int) DisplayUtil.dpToPixels(activity, 5);

        TextView priceTitle = new TextView(activity);
        LinearLayout.LayoutParams priceTitleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, height);
        priceTitleParams.setMargins(margin, 0, margin, 0);
        priceTitle.setLayoutParams(priceTitleParams);
        priceTitle.setGravity(Gravity.CENTER);
        priceTitle.setTextColor(0xFFA3AEB2);
        // The size is converted from 12sp first and then applied with the pixel unit, so the
        // converted value is used as it is.
        priceTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.spToPixels(activity, 12));
        priceTitle.setText("價格");
        titleLayout.addView(priceTitle);
        TextView space = new TextView(activity);
        space.setLayoutParams(new LinearLayout.LayoutParams(
                0, height, 1f));
        titleLayout.addView(space);
        TextView unitTitle = new TextView(activity);
        LinearLayout.LayoutParams unitTitleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, height);
        unitTitleParams.setMargins(margin, 0, margin, 0);
        unitTitle.setLayoutParams(unitTitleParams);
        unitTitle.setGravity(Gravity.CENTER);
        unitTitle.setTextColor(0xFFA3AEB2);
        unitTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.spToPixels(activity, 12));
        unitTitle.setText("單位(股)");
        titleLayout.addView(unitTitle);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // For a new stock detail page, this passes the id of this fragment's parent container to
        // the target fragment through that fragment's onActivityResult, with request code 1003. It
        // throws unless getTargetFragment() is non-null and getView()'s parent is a ViewGroup.
        if (isNewStockDetail) {
            Intent intent = new Intent();
            intent.putExtra("container_id", (((ViewGroup) getView().getParent()).getId()));
            getTargetFragment().onActivityResult(1003, 0, intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request codes B and C are forwarded to BehaviorUtility, tagged with this page's name.
        if (requestCode == BehaviorUtility.REQUEST_CODE_B || requestCode == BehaviorUtility.REQUEST_CODE_C) {
            BehaviorUtility.getInstance().addEventWithIndex(activity, pageTag, requestCode);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On first creation the flag comes from the config bundle and on restore from the saved
        // state; both default to false through showOddLot.
        if (savedInstanceState == null) {
            isOddLot = configBundle.getBoolean("IsOddLotView", showOddLot);
        } else {
            isOddLot = savedInstanceState.getBoolean("IsOddLotView", showOddLot);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is set before super.onCreateView, so any code in super that reads rootView sees
        // this layout. The view that super returns is ignored and this rootView is returned.
        rootView = inflater.inflate(LayoutRes.fragment_deal_vol, container, false);
        super.onCreateView(inflater, container, savedInstanceState);
        // The header row is added only after super has run, and only in odd-lot mode.
        if (isOddLot) {
            addTitleRow();
        }
        return rootView;
    }

}
