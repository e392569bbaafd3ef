/*
 * Draws a horizontal row of equal-width stock cards and reports which card a single tap lands on.
 * Callers set the card width, the name text size, the item list and a select listener. onDraw lays
 * card i out from i*cardWidth, fills an inset rectangle with the skin color and draws the item's
 * name inside it. Touches go to a GestureDetector whose TapGestureListener maps the tap's x back
 * to a card index using the same cardWidth and cardPadding, and checks the tap's y against the
 * height saved by the last onDraw.
 */
package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.SkinUtility;
import app.dialog.PriceTextRenderer;
import app.ui.colors.ThemeColors;

import java.util.ArrayList;

public class StockCardView  extends View {

    private OnSelectListener onSelectListener;
    private GestureDetector gestureDetector;

    private Paint paint, fillPaint;

    private ArrayList<STKItem> stkItems;
    private int cardWidth, viewHeight;
    private float nameTextSize, priceTextSize;
    private int selectedIndex;
    private final String upArrow = "▲";
    private final String downArrow = "▼";
    private Rect bounds;
    /**
     * Inset in pixels on every side of each card; a tap within this margin of a card edge counts
     * as the gap between cards.
     */
    private int cardPadding = 5;//card 的距離

    public StockCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.cardWidth = 40;
        init();
    }

    private void init() {
        gestureDetector = new GestureDetector(getContext(),new TapGestureListener());
        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(SkinUtility.getSkinColor(ThemeColors.skinColor));
        paint = new Paint();
        bounds = new Rect();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The height is cached here for the tap handler; until the first draw it stays 0, so the y
        // test there rejects every tap.
        viewHeight = getHeight();
        if (stkItems == null || stkItems.isEmpty()) return;
        for (int i = 0, n = stkItems.size(); i < n; i++ ){

            // Card i covers x from i*cardWidth to (i+1)*cardWidth, inset by cardPadding, so with
            // width 40 and padding 5 card 1 fills x 45..75; the name text gets a second
            // cardPadding of inset on the left, right and top.
            STKItem item = stkItems.get(i);
            //設定股票卡片的位置及邊界
            canvas.drawRect(i * cardWidth + cardPadding, cardPadding, (i + 1) * cardWidth - cardPadding, viewHeight - cardPadding, fillPaint);

            //顯示股票的名稱
            PriceTextRenderer.drawItemText(getContext(), item,null, "SINGLE_NAME",i * cardWidth + cardPadding * 2, cardPadding * 2, (i + 1) * cardWidth - cardPadding * 2,viewHeight - cardPadding,canvas, nameTextSize, Gravity.CENTER, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Width in pixels of each card slot, padding included; the tap handler divides by it, so it
     * must be nonzero. No redraw is requested here.
     */
    public void setCardWidth(int cardWidth) {
        this.cardWidth = cardWidth;
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    /**
     * Keeps the caller's list reference, and onDraw reads it on each draw; no redraw is requested
     * here.
     */
    public void setStkItem(ArrayList<STKItem> stkItems) {
        this.stkItems = stkItems;
    }

    public void setTextSizeName(float nameTextSize) {
        this.nameTextSize = nameTextSize;
    }

    public void setTextSizePrice(float priceTextSize) {
        this.priceTextSize = priceTextSize;
    }

    public interface OnSelectListener {
        void onSelect(int index);
    }

    private class TapGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true claims the gesture; otherwise the detector would not go on to report
            // the single tap.
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            int x = (int) e.getX() ;
            int y = (int) e.getY() ;

            if (onSelectListener != null && y > cardPadding && y <  (viewHeight - cardPadding)){

                // x / cardWidth gives the card slot and x % cardWidth the offset inside it: with
                // width 40 and padding 5, x = 52 gives slot 1 at offset 12 and selects card 1,
                // while x = 83 gives offset 3 and is ignored as a gap.
                int widthIndex = x / cardWidth;
                int remainder = x % cardWidth;
                // 點在卡片之間的間隔則忽略
                if (remainder < cardPadding || remainder > (cardWidth - cardPadding)){
                    return true;
                }

                if (remainder == 0){
                    if (widthIndex > 0) {
                        onSelectListener.onSelect(widthIndex - 1);
                        selectedIndex = widthIndex - 1;
                    }else{
                        onSelectListener.onSelect(widthIndex);
                        selectedIndex = widthIndex;
                    }
                }else {
                    onSelectListener.onSelect(widthIndex);
                    selectedIndex = widthIndex;
                }

            }

            // The tap is consumed whether or not it hit a card.
            return true;
        }

    }


}
