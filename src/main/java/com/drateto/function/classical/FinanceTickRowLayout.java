/*
 * Horizontally scrollable row whose offset is driven by a ScrollerCompat supplied through
 * setScroller; computeScroll advances that scroller on each draw. The height setters convert dp to
 * px through the context, which must be an Activity.
 */
package com.drateto.function.classical;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.core.widget.ScrollerCompat;

import com.drateto.variable.utility.DisplayUtil;

public class FinanceTickRowLayout extends LinearLayout {

    private final String TAG = "FinanceTickRowLayout";
    private final boolean debug = false;

    private final int defaultRowHeight = 32;
    private final int maxRowHeight = 48;

    private int titleRowHeight = 0;
    private int dataRowHeight = 0;
    private boolean isTitle = false;

    private Context context;
    ScrollerCompat scroller;

    public FinanceTickRowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Each draw pass calls computeScroll; while the scroller is still animating, moving to its
     * current X and invalidating schedules another pass, so the row keeps moving until the
     * animation ends. The vertical offset stays pinned at 0.
     */
    @Override
    public void computeScroll() {
        if (scroller != null && scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            invalidate();
        }
    }

    public ScrollerCompat getScroller() {
        return scroller;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Input is in dp and is stored as px truncated to int; the cast throws ClassCastException if
     * the row was inflated with a context that is not an Activity.
     */
    public void setDataRowHeight(int dataRowHeight) {
        this.dataRowHeight = (int) DisplayUtil.dpToPxFloat((Activity) context, dataRowHeight);
    }

    public void setIsTitle(boolean isTitle) {
        this.isTitle = isTitle;
    }

    public void setScroller(ScrollerCompat scroller) {
        this.scroller = scroller;
    }

    public void setTitleRowHeight(int titleRowHeight) {
        this.titleRowHeight = (int) DisplayUtil.dpToPxFloat((Activity) context, titleRowHeight);
    }
}
