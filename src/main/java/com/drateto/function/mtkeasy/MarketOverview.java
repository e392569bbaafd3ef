/*
 * Draws one horizontal bar from the view's horizontal center, whose length is the latest volume
 * scaled against the largest value seen so far in the lists passed to setData. setData stores the
 * item, updates the running maximum and the volume, then invalidates, so onDraw recomputes the
 * length from the current width. setUpperOrDown picks the red or green branch for the next draw.
 */
package com.drateto.function.mtkeasy;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.drateto.variable.object.STKItem;

import java.util.ArrayList;

public class MarketOverview extends View {
    private static String TAG = MarketOverview.class.getSimpleName();
    private boolean debug = false;

    private Context context;
    private Paint bp;
    private int width,height;

    private boolean upperOrDown = true;
    private Paint volumePaint;
    private int centerPoint;
    private int barTop = 0;
    /**
     * Starts at -1 and only grows. Before any positive value arrives, no bar is drawn.
     */
    private double max_other=-1;
    private float volumePoint =0;

    private double volume = -1;
    private STKItem item;

    public MarketOverview(Context context, AttributeSet attrs){
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setWillNotDraw(false);
        this.context = context;
        item = new STKItem();
        bp = new Paint();
        volumePaint = new Paint();

    }


    // keeps the largest value seen so far as the scale of the bar
    public void updateVolume(STKItem item,ArrayList<Double> Hp) {
        for(int j =0;j<Hp.size();j++){
            if (max_other < Hp.get(j)){
                max_other = Hp.get(j);
            }
        }
        // volume is not folded into max_other, so a volume above the running maximum gives onDraw
        // a ratio greater than 1.
        this.volume = Double.valueOf(item.deal);
    }

    public void setData(STKItem item, ArrayList<Double> Hp){
        this.item = item;
        updateVolume(item,Hp);
        // Only schedules onDraw; the bar length is recomputed there, not here.
        invalidate();
    }


    @Override
    protected void onDraw(Canvas paramCanvas){
        super.onDraw(paramCanvas);

        width = getWidth();
        height = getHeight();
        centerPoint = getWidth() / 2;
        // The scale is half the width. For example, width 400, volume 50 and max_other 200 give
        // 200*(50/200)=50 px. If max_other is not positive, the bar length is 0.
        volumePoint = max_other > 0 ? (float) (centerPoint*(volume/max_other)) : 0;

        if(debug)Log.d(TAG,"!! width = "+width+" barTop = "+barTop+" centerPoint = "+centerPoint+" volumePoint = "+volumePoint+" maxVolume = "+max_other);

        // Clears the color left from the previous frame before the branch below sets its own.
        bp.reset();
        if(upperOrDown) {
            bp.setColor(Color.rgb(175, 0, 0));
            paramCanvas.drawRect(centerPoint, barTop, centerPoint + volumePoint, barTop + height, bp);
        }
        else {
            bp.setColor(Color.rgb(0, 132, 0));
            // Uses the same two x bounds as the red branch, passed in swapped order; top and
            // bottom span the full view height because barTop stays 0.
            paramCanvas.drawRect(centerPoint + volumePoint, barTop, centerPoint, barTop + height, bp);
        }
    }




    public void setUpperOrDown(boolean isUpper){
        upperOrDown = isUpper;
    }


}
