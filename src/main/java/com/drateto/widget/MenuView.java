package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.util.SparseArray;
import android.widget.FrameLayout;

/**
 * The side menu of the main screen: a layer over the page that holds menu panels on the right,
 * each added by a page under its own tag. The menu is either shown (the panels visible) or closed.
 * Pages call the same two actions under several names (open, show, showMenu; close, closeMenu,
 * hide, hideMenu, dismiss).
 */
public class MenuView extends FrameLayout {

    private boolean menuShowing = false;
    private final SparseArray<View> leftMenus = new SparseArray<>();

    public MenuView(Context context) {
        super(context);
        init();
    }

    public MenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setVisibility(View.GONE);
        // The layer's own dark ground hides the page beside the panel (the page shows again once the menu closes).
        setBackgroundColor(0xFF000000);
        // A tap beside the menu panels closes the menu.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeMenu();
            }
        });
    }

    /**
     * Inflates layoutRes as a menu panel on the right, tagged with tag, and returns it. A panel
     * already standing under that tag is replaced.
     */
    public View addRightMenu(int layoutRes, String tag) {
        removeRightMenu(tag);
        View panel = LayoutInflater.from(getContext()).inflate(layoutRes, this, false);
        LayoutParams lp = new LayoutParams(panel.getLayoutParams() != null ? panel.getLayoutParams().width
                : LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.END);
        panel.setTag(tag);
        panel.setClickable(true);
        addView(panel, lp);
        return panel;
    }

    /**
     * The menu panel made from layoutId on the left (e.g. the main side menu), inflated and added
     * the first time it is asked for.
     */
    public View findView(int layoutId) {
        View panel = leftMenus.get(layoutId);
        if (panel == null) {
            panel = LayoutInflater.from(getContext()).inflate(layoutId, this, false);
            LayoutParams lp = new LayoutParams(panel.getLayoutParams() != null ? panel.getLayoutParams().width
                    : LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.START);
            panel.setClickable(true);
            addView(panel, lp);
            leftMenus.put(layoutId, panel);
        }
        return panel;
    }

    public View findMenuView(int layoutId) {
        return findView(layoutId);
    }

    /** The right menu panel of layoutRes, made again (a page's own side menu). */
    public View setMenuLayout(int layoutRes) {
        return addRightMenu(layoutRes, "menu-layout-" + layoutRes);
    }

    /** Removes the panel tagged tag; false when there is none. */
    public boolean removeRightMenu(String tag) {
        View panel = findViewWithTag(tag);
        if (panel == null || panel.getParent() != this) {
            return false;
        }
        removeView(panel);
        return true;
    }

    public void showMenu() {
        showMenu(null);
    }

    /** Shows the panel tagged tag (a page's own right menu), or, with no tag, the panel added last. */
    public void showMenu(String tag) {
        // The layer stands over the activity's content, added there the first time it is shown.
        if (getParent() == null && getContext() instanceof android.app.Activity) {
            ((android.app.Activity) getContext()).addContentView(this,
                    new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        menuShowing = true;
        for (int i = 0; i < getChildCount(); i++) {
            boolean shown = tag == null ? i == getChildCount() - 1 : tag.equals(getChildAt(i).getTag());
            getChildAt(i).setVisibility(shown ? View.VISIBLE : View.GONE);
        }
        setVisibility(View.VISIBLE);
        bringToFront();
    }

    public void closeMenu() {
        menuShowing = false;
        setVisibility(View.GONE);
    }

    public void open() {
        showMenu();
    }

    public void show() {
        showMenu();
    }

    public void close() {
        closeMenu();
    }

    public void hide() {
        closeMenu();
    }

    public void hideMenu() {
        closeMenu();
    }

    public void dismiss() {
        closeMenu();
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    public boolean isOpen() {
        return menuShowing;
    }

    public boolean isMenuOpen() {
        return menuShowing;
    }

    public boolean isMenuHidden() {
        return !menuShowing;
    }

    /** Lays the panels out again, e.g. after their items changed. */
    public void refresh() {
        requestLayout();
        invalidate();
    }
}
