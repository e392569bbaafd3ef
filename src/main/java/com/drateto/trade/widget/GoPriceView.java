/*
 * Shows a compact quote line for one item (update time, bid, ask and last deal) and passes clicks
 * on the three prices to a listener. onFinishInflate binds the four TextViews, and this must
 * happen before onPriceSelected or onClose touch them. onPriceSelected fills the views from an
 * STKItem. When only a TickSizeTable is given, it shows its productType in the time slot and
 * clears the prices instead. setOrderPriceListener stores the listener that each onPriceSelected
 * call attaches.
 */
package com.drateto.trade.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.securities.object.TickSizeTable;
import app.settings.LayoutIds;
import com.drateto.function.ViewIds;
import com.drateto.variable.object.STKItem;

public class GoPriceView extends LinearLayout implements OrderPriceListener
{
    final String TAG = "GoPriceView";
    TextView timeView;
    TextView buyView;
    TextView sellView;
    TextView dealView;
    
    public GoPriceView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    
    
    OnClickListener clickListener = null;
    
    
    /**
     * Compares the view's own displayed text with yesterday's close: buy "101" against yClose
     * "100" gives res 1 and red, lower is green and equal is white. "--", empty text and a missing
     * yClose all end in white; any other text must parse as a float.
     */
    private void setPriceColor(STKItem stkItem, TextView view)
    {
        if(!view.getText().toString().equals("--") && !view.getText().toString().equals(""))
        {
            float cur = Float.parseFloat(view.getText().toString());
            // A missing yClose counts as no change.
            float yclose = TextUtils.isEmpty(stkItem.yClose) ? cur : Float.parseFloat(stkItem.yClose);
            float res = cur - yclose;
            
            if(res > 0)
            {
                view.setTextColor(Color.RED);
            }
            else if(res < 0)
            {
                view.setTextColor(Color.GREEN);
            }
            else 
            {
                view.setTextColor(Color.WHITE);
            }
        }
        else
        {
            view.setTextColor(Color.WHITE);
        }
        
    }
    
    private void resetPrice(TextView tvItem)
    {
        tvItem.setText("--");
        tvItem.setTextColor(Color.WHITE);
    }
    
    private void setTime(String time)
    {
        timeView.setTextColor(Color.WHITE);
        timeView.setText(time);
    }
    
    @Override
    public void onClose()
    {
        resetPrice(timeView);
        resetPrice(buyView);
        resetPrice(sellView);
        resetPrice(dealView);
    }
    
    
    /**
     * Returns early only when both arguments are null; stkItem wins when both are given.
     */
    @Override
    public void onPriceSelected(STKItem stkItem, TickSizeTable tickSizeTable)
    {
        if( stkItem == null && tickSizeTable == null)
        {
            return;
        }
        
        if(stkItem != null)
        {
            String time = "";
            try
            {
                time = stkItem.hour.concat(":");
                time = time.concat(stkItem.minute).concat(":");
                time = time.concat(stkItem.second);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                time = "";
            }
            setTime(time);
            
            // An empty or "0" price shows "--", which setPriceColor then paints white.
            if(!TextUtils.isEmpty(stkItem.buy) && !TextUtils.equals(stkItem.buy, "0"))
            {
                buyView.setText(stkItem.buy);
            }
            else
            {
                buyView.setText("--");
            }
            
            if(!TextUtils.isEmpty(stkItem.sell) && !TextUtils.equals(stkItem.sell, "0"))
            {
                sellView.setText(stkItem.sell);
            }
            else
            {
                sellView.setText("--");
            }
            
            if(!TextUtils.isEmpty(stkItem.deal) && !TextUtils.equals(stkItem.deal, "0"))
            {
                dealView.setText(stkItem.deal);
            }
            else
            {
                dealView.setText("--");
            }
            
            setPriceColor(stkItem, buyView);
            setPriceColor(stkItem, sellView);
            setPriceColor(stkItem, dealView);
            
            
        }
        else
        {
            setTime(tickSizeTable.productType);
            resetPrice(buyView);
            resetPrice(sellView);
            resetPrice(dealView);
        }
        
        // The stored listener, even if null, is reattached on every call in both branches.
        buyView.setOnClickListener(clickListener);
        sellView.setOnClickListener(clickListener);
        dealView.setOnClickListener(clickListener);
        
        
    }
    
    /**
     * If inflation returns null, the four view fields stay null.
     */
    public void inflateViews()
    {
        View view = View.inflate(getContext(), LayoutIds.order_price_go, null);
        
        if (view != null)
        {
            super.addView(view);
            
            timeView = (TextView) view.findViewById(ViewIds.tv_time);
            buyView = (TextView) view.findViewById(ViewIds.tv_buy);
            sellView = (TextView) view.findViewById(ViewIds.tv_sell);
            dealView = (TextView) view.findViewById(ViewIds.tv_deal);
            
        }
    }
    
    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        inflateViews();
    }
    
    @Override
    public void setOrderPriceListener(OnClickListener listener)
    {
        this.clickListener = listener;
    }
    
}
