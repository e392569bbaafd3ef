/*
 * A TableLayout that, on each computeScroll pass, compares its parent's horizontal offset and its
 * grandparent's vertical offset with the values recorded on the previous pass. When neither has
 * moved, it calls resetScrollState, which acts only while needsReset is true.
 */
package com.drateto.widget;

import android.view.View;
import android.widget.TableLayout;

import java.util.HashMap;

public class ScrollTableLayout extends TableLayout {
    private int isLimited = 0;
    public boolean needsReset;
    public static boolean updateRightAway = true;

    public HashMap<String, String[]> getCacheMap() {
        throw null;
    }

    public int getIsLimited() {
        return isLimited;
    }

    public void setIsLimited(int isLimited) {
        this.isLimited = isLimited;
    }

    /**
     * Writes the static field, so calling it on one table changes the flag for every table.
     */
    public void setUpdateRightAway(boolean updateRightAway) {
        ScrollTableLayout.updateRightAway = updateRightAway;
    }

    public void resetScrollState() {
        // Does nothing unless a reset was requested by setting needsReset.
        if (!needsReset) {
            return;
        }

        int n = getChildCount();
        if (n > 0) {
            throw null;
        }

        needsReset = false;
    }

    int lastScrollX;

    int lastScrollY;

    protected ScrollTableLayout() {
        super(null);
    }
    
    @Override
    public void computeScroll() {
        // Requires the parent to be an ObservableScrollView2 (the horizontal scroller) and the grandparent to be an
        // ObservableScrollView. Any other hierarchy throws ClassCastException here.
        View scrollView = (ObservableScrollView2) getParent();
        View parent = (ObservableScrollView) scrollView.getParent();

        // Deltas compare against the offsets stored on the previous call. Both start at 0, so a
        // first pass with the views unscrolled already counts as settled.
        int deltaX = lastScrollX - scrollView.getScrollX();
        int deltaY = lastScrollY - parent.getScrollY();
        // Reset once both scroll offsets have settled
        if (Math.abs(deltaX) < 1 && Math.abs(deltaY) < 1) {
            resetScrollState();
        }
        // Recorded after the check so that the next pass compares against this one.
        lastScrollX = scrollView.getScrollX();
        lastScrollY = parent.getScrollY();
    }
}
