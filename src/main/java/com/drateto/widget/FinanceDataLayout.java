/*
 * A horizontal row container whose height is picked from heights shared by every instance, and
 * which follows a ScrollerCompat sideways while it animates. initHeights, or its aliases
 * setScreenSize and initScreenSize, must run first; until then every height is 0 and updateHeight
 * leaves the layout height untouched. The flag setters choose which height updateHeight applies.
 * computeScroll copies the scroller's x position each frame, offset by totalRowWidth when the row
 * is right aligned.
 */
package com.drateto.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import androidx.core.widget.ScrollerCompat;
import com.drateto.variable.utility.DisplayUtil;

public class FinanceDataLayout extends LinearLayout {
    private final String tag = "FinanceDataLayout";
    private final boolean enabled = false;

    private Context context;

    private ScrollerCompat scroller;
    /**
     * True while the scroller was still running at the last computeScroll; this lets one more
     * frame run after computeScrollOffset turns false.
     */
    private boolean following;
    private boolean isTitle = false;
    private boolean isRightAligned = false;
    private boolean isOption = false;
    private boolean isCrossExchange = false;
    private int totalRowWidth;
    /**
     * These are static, so one initHeights call sets the heights for every FinanceDataLayout,
     * while FinanceRowLayout keeps its own separate set.
     */
    private static int titleHeight, rowHeight, crossTitleHeight, crossRowHeight, optionRowHeight;

    public FinanceDataLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initState(context);
    }

    public static void initHeights(Context context, float width, float guideWidth) {
        // Each base value of 32 or 48 goes to DisplayUtil.scaled with the current and guide
        // widths, and the cast truncates the result to an int.
        titleHeight = (int) (DisplayUtil.scaled(width,guideWidth,32,true));
        rowHeight = (int) (DisplayUtil.scaled(width,guideWidth,48,true));
        crossTitleHeight = (int) (DisplayUtil.scaled(width,guideWidth,48,true));
        crossRowHeight = (int) (DisplayUtil.scaled(width,guideWidth,48,true));
        optionRowHeight = (int) (DisplayUtil.scaled(width,guideWidth,48,true));
    }

    private void initState(Context context) {
        isTitle = false;
        isRightAligned = false;
        isOption = false;
        isCrossExchange = false;
        this.context = context;
    }

    public void setRightAligned(boolean rightAligned) {
        isRightAligned = rightAligned;
    }

    @Override
    public void computeScroll() {
        // Runs each frame while the scroller reports it is still active, and invalidate() keeps
        // the animation going until it stops.
        // A row that followed the fling ends where the scroller ended, though another view's draw took its last step.
        if (scroller != null && (scroller.computeScrollOffset() | following)) {
            following = !scroller.isFinished();
            if (isRightAligned) {
                // Right-aligned rows scroll to the scroller position minus the total width. With
                // totalRowWidth 600 and currX 100 the call is scrollTo(-500, 0), which shifts the
                // content 500 px to the right.
                scrollTo(scroller.getCurrX() - totalRowWidth, 0);
            } else {
                scrollTo(scroller.getCurrX(), 0);
            }
            invalidate();
        }
    }

    /**
     * Cross-exchange takes priority over option, which takes priority over title. An option title
     * uses the same titleHeight as a plain title, and only the cross-exchange branch changes the
     * background, to black.
     */
    public void updateHeight() {
        int targetHeight = 0;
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
        } else if (this.isTitle) {
            targetHeight = titleHeight;
        } else {
            targetHeight = rowHeight;
        }
        if (targetHeight > 0) {
            // getLayoutParams must be non-null, as it is once the view sits in a parent. No
            // requestLayout is issued, so the new height takes effect on the next layout pass.
            getLayoutParams().height = targetHeight;
        }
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

    public void setIsTitle(boolean is) {
        this.isTitle = is;
    }

    public void setScroller(ScrollerCompat scroller) {
        this.scroller = scroller;
    }

    public void setTotalRowWidth(int width) {
        this.totalRowWidth = width;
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
