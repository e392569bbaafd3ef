/*
 * Horizontal scroll view that reports to a listener when scrolling reaches either end, so left and
 * right indicators can be hidden or shown. The visible width is not measured here and must come
 * from setDisplayWidth; the first child's width is taken as the full content width.
 */
package com.drateto.securities.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class WebButtonHorizontalScrollView extends HorizontalScrollView {
    public WebButtonScrollListener scrollListener;
    private int displayWidth;

    public WebButtonHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if(scrollListener != null) {
            if(l == 0){//to head
                scrollListener.setLeftVisible(false);
            }else if(this.getChildAt(0).getWidth() - displayWidth - l <= 2){//to tail, 讓這個數值大一點點
                scrollListener.setRightVisible(false);
            }else{//interval
                scrollListener.setLeftVisible(true);
                scrollListener.setRightVisible(true);
            }
        }
    }

    public void setScrollListener(WebButtonScrollListener listener){
        scrollListener = listener;
    }

    public void setDisplayWidth(int width){
        displayWidth = width;
    }
    public interface WebButtonScrollListener {
        public void setLeftVisible(boolean enable);
        public void setRightVisible(boolean enable);
    }
}
