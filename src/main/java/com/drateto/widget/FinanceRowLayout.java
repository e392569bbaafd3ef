/*
 * A row container that sets its own height and background color from its flags, using heights
 * shared by all instances. initHeights, or setScreenSize and initScreenSize, fills those heights,
 * and setTitleRowHeight can later replace the title height for every row. After the flags are set,
 * updateHeight or its aliases applyLayout and initLayout apply them. computeScroll moves the row
 * sideways to the x position of the ScrollerCompat given to setScroller.
 */
package com.drateto.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import androidx.core.widget.ScrollerCompat;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;
import app.ui.colors.ThemeColors;

public class FinanceRowLayout extends LinearLayout {
    private final String tag = "FinanceRowLayout";
    private final boolean enabled = false;
    /**
     * Packed ARGB color ints, the form setBackgroundColor takes.
     */
    private final int headerColor = -16184821, optionColor = -14078158, stockColor = -15064795;

    private Context context;

    ScrollerCompat scroller;
    private boolean isTitle = false;
    private boolean isOption = false;
    private boolean isStockV2 = false;
    private boolean isCrossExchange = false;
    private boolean isV3Version = false;
    /**
     * These are static, so setTitleRowHeight and initHeights change the title height for every
     * instance.
     */
    private static int titleHeight, rowHeight, crossTitleHeight, crossRowHeight, optionRowHeight;

    public FinanceRowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initState(context);
    }

    public static void initHeights(Context context, float width, float guideWidth) {
        titleHeight = (int) (DisplayUtil.scaled(width,guideWidth,32,true));
        // Unlike FinanceDataLayout, plain rows use 44 and option rows use 32 as their base values.
        rowHeight = (int) (DisplayUtil.scaled(width,guideWidth,44,true));
        crossTitleHeight = (int) (DisplayUtil.scaled(width,guideWidth,48,true));
        crossRowHeight = (int) (DisplayUtil.scaled(width,guideWidth,48,true));
        optionRowHeight = (int) (DisplayUtil.scaled(width,guideWidth,32,true));
    }

    private void initState(Context context) {
        this.context = context;
        isTitle = false;
        isOption = false;
        isStockV2 = false;
        isCrossExchange = false;
        isV3Version = false;
    }

    public void updateHeight() {
        int targetHeight = 0;
        // Branches are checked in the order cross-exchange, option, stock V2, title, plain row. A
        // row that is both option and title therefore gets titleHeight and a black background.
        if (isCrossExchange) {
            setBackgroundColor(Color.BLACK);
            if (this.isTitle) {
                targetHeight = crossTitleHeight;
            } else {
                targetHeight = crossRowHeight;
            }
        } else if (isOption) {
            if (this.isTitle) {
                targetHeight = titleHeight;
            } else {
                targetHeight = optionRowHeight;
            }
            setBackgroundColor(Color.BLACK);
        } else if (isStockV2) {
            setBackgroundColor(stockColor);
            // Stock V2 rows set a fixed 24 dp height directly and leave targetHeight at 0, so the
            // check below skips them; this cast needs the context to be an Activity.
            getLayoutParams().height = DisplayUtil.dpToPx((Activity) context, 24);
        } else if (isTitle) {
            targetHeight = titleHeight;
            if (!isV3Version) {
                setBackgroundColor(headerColor);
            } else {
                // With the V3 flag set, the title color comes from SkinUtility for
                // ThemeColors.titleRowBackground instead of headerColor.
                setBackgroundColor(SkinUtility.getSkinColor(ThemeColors.titleRowBackground));
            }
        } else {
            targetHeight = rowHeight;

            // A V3 plain row keeps whatever background it already had.
            if (!isV3Version) {
                setBackgroundColor(Color.BLACK);
            }
        }
        if (targetHeight > 0) {
            getLayoutParams().height = targetHeight;
        }
    }

    @Override
    public void computeScroll() {
        // Unlike FinanceDataLayout, no extra frame runs after computeScrollOffset returns false,
        // and there is no right-aligned offset.
        if (scroller != null && scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            invalidate();
        }
    }

    public ScrollerCompat getScroller() {
        return scroller;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setIsCrossExchange(boolean is) {
        this.isCrossExchange = is;
    }

    public void setIsOption(boolean is) {
        this.isOption = is;
    }

    public void setIsStockV2(boolean is) {
        this.isStockV2 = is;
    }

    public void setIsTitle(boolean is) {
        this.isTitle = is;
    }

    public void setIsV3Version(boolean is) {
        this.isV3Version = is;
    }

    public void setScroller(ScrollerCompat scroller) {
        this.scroller = scroller;
    }

    public void setTitleRowHeight(int height){
        // Treats height as dp and writes the static field, so every row picks up the new title
        // height on its next updateHeight; the context must be an Activity.
        titleHeight = DisplayUtil.dpToPx((Activity)context, height);
    }

    // The names some pages call these by.
    public void applyLayout() {
        updateHeight();
    }

    public void initLayout() {
        updateHeight();
    }

    public static void setScreenSize(Activity activity, float width, float guideWidth) {
        initHeights(activity, width, guideWidth);
    }

    public static void initScreenSize(Activity activity, float width, float guideWidth) {
        initHeights(activity, width, guideWidth);
    }
}
