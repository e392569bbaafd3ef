/*
 * Builds a TabLayout whose tabs are custom inflated views, one per ViewPager page, and restyles
 * those views in place afterwards. setupWithViewPager is the only place views are made. It stores
 * them in tabViews in page order, so each later update method finds a tab by its page index and
 * does nothing until setup has run. Icon state set through setIconTab is read both while building
 * and by updateTabIcons and updateIconVisibility, so set it before setup if the icon should appear
 * in the first build. highlightTab gives a second text color that the restyling methods apply to
 * tabs that are not selected.
 */
package com.drateto.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.drateto.variable.utility.DisplayUtil;

import com.drateto.variable.utility.SkinUtility;

import java.util.ArrayList;

import theme.DefaultSkinColors;
import theme.ThemeColor;

public class DratetoTabLayout extends TabLayout {
    /**
     * Minimum width for each tab label, applied while building tabs; setMinWidth keeps it at 0 or
     * above.
     */
    private int minWidth = 0;
    /**
     * Custom views in the same order as the adapter's pages, so index i is the view for page i;
     * null until the first setup, cleared and refilled on each later one.
     */
    private ArrayList<View> tabViews;
    /**
     * Tab index that gets the highlight text color when it is not the selected tab; -1 matches no
     * index, so no tab is highlighted.
     */
    private int highlightTab = -1;

    /**
     * Index of the one tab that may show iconDrawable, -1 for none. setIconTab, setTabIcon and
     * setNewBadge all write this same slot, so only one tab carries an icon at a time.
     */
    int iconTabIndex = -1;
    Drawable iconDrawable = null;
    /**
     * Used as both width and height of the icon by setup and updateIconVisibility; updateTabIcons
     * takes its own size instead.
     */
    int iconSize = -1;


    public DratetoTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DratetoTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setBackgroundColor(SkinUtility.getSkinColor(ThemeColor.tabBackgroundColor));
    }

    @Override
    public void setupWithViewPager(ViewPager viewPager, boolean autoRefresh) {
        super.setupWithViewPager(viewPager, autoRefresh);
        // The superclass has just filled tabs from the adapter; removing them lets the loop below
        // replace each one with a tab that carries a custom view.
        removeAllTabs();
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());

        // Clearing drops the views of the previous setup, so indexes start again at 0 and stay
        // equal to tab positions.
        if (tabViews == null) {
            tabViews = new ArrayList<View>();
        } else {
            tabViews.clear();
        }
        int count = 0;

        // With a null pager count stays 0, and the call only leaves an empty strip and an empty
        // tabViews.
        if (viewPager != null)
            count = viewPager.getAdapter().getCount();

        for (int i = 0; i < count; i++) {
            TabLayout.Tab tab = newTab();

            View customTabView = layoutInflater.inflate(LayoutId.item_tab_item, null);
            TextView name = customTabView.findViewById(IdRes.text);
            if (minWidth >= 0) {
                name.setMinWidth(minWidth);
            } else {
                name.setMinWidth(0);
            }
            // Only the configured icon tab fills its image here; other tabs keep the image as the
            // inflated layout defines it.
            if (iconTabIndex >= 0 && i == iconTabIndex) {
                ImageView image = customTabView.findViewById(IdRes.image);
                image.setImageDrawable(iconDrawable);
                image.setVisibility(View.VISIBLE);
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) image.getLayoutParams();
                lp.width = lp.height = iconSize;
                image.setLayoutParams(lp);
            }
            // The page title is both shown and set as the label's content description for
            // accessibility.
            name.setText(viewPager.getAdapter().getPageTitle(i));
            name.setContentDescription(viewPager.getAdapter().getPageTitle(i));
            name.setTextColor(Color.WHITE);
            // The dimension is already converted to pixels, so COMPLEX_UNIT_PX keeps it from being
            // scaled a second time; every label starts white until an update method recolors it.
            name.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) getContext().getResources()
                    .getDimensionPixelSize(ResDimen.actionbar_button_name_text_size));
            // Adding to tabViews in the same pass as addTab keeps list index and tab position
            // equal.
            tabViews.add(customTabView);
            tab.setCustomView(customTabView);
            addTab(tab);
        }
    }


    /**
     * Only the index is reset; iconDrawable and iconSize stay, and views already built keep their
     * icon until updateTabIcons, updateIconVisibility or the next setup runs.
     */
    public void clearIconTab() {
        iconTabIndex = -1;
    }

    /**
     * Recolors labels only, with a fixed precedence: selected tab first, then highlightTab, then
     * the skin's normal color. With selected 2 and highlightTab 2, tab 2 gets the selected color
     * and no tab shows the highlight color; an index outside the list matches no tab.
     */
    public void updateSelectedTab(int selectedTabIndex) {
        if (tabViews != null && tabViews.size() > 0) {
            for (int i = 0; i < tabViews.size(); i++) {
                View v = tabViews.get(i);
                TextView name = v.findViewById(IdRes.text);

                if (i == selectedTabIndex) {
                    name.setTextColor(0xFF00B4FF);
                } else if (i == highlightTab) {
                    name.setTextColor(0xFFE1E1E1);
                } else {
                    name.setTextColor(DefaultSkinColors.normalTextColor);
                }
            }
        }
    }

    /**
     * Restyles label, image and tab background of every tab. The selected tab wins over the icon
     * tab when both have the same index. The selected tab shows selectedTabIcon on a transparent
     * background, or, with use_background, bgImage with white text on a colored parent. The icon
     * tab shows iconDrawable, and both use width by height with a 1 dp left margin. Every other
     * tab loses its image and gets transparent backgrounds.
     */
    public void updateTabIcons(int selectedTabIndex, Drawable selectedTabIcon, int width, int height, boolean use_background, Drawable bgImage) {
        if (tabViews != null && tabViews.size() > 0) {
            for (int i = 0; i < tabViews.size(); i++) {
                View v = tabViews.get(i);
                TextView name = v.findViewById(IdRes.text);
                ImageView image = v.findViewById(IdRes.image);

                if (i == selectedTabIndex) {
                    if (use_background) {
                        // The parent is the container the custom view was placed in; it is null
                        // while the view is not attached, and the background step is then skipped.
                        if (v.getParent() != null)
                            ((View) v.getParent()).setBackgroundColor(0xFF00B4FF);
                        name.setTextColor(Color.WHITE);
                        image.setImageDrawable(bgImage);
                    } else {
                        if (v.getParent() != null)
                            ((View) v.getParent()).setBackgroundColor(Color.TRANSPARENT);
                        name.setTextColor(0xFF00B4FF);
                        image.setImageDrawable(selectedTabIcon);
                    }
                    image.setVisibility(View.VISIBLE);
                    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) image.getLayoutParams();
                    lp.width = width;
                    lp.height = height;
                    lp.leftMargin = DisplayUtil.dpToPx(getContext(), 1);
                    image.setLayoutParams(lp);
                } else if (i == iconTabIndex) {
                    if (v.getParent() != null)
                        ((View) v.getParent()).setBackgroundColor(Color.TRANSPARENT);
                    v.setBackgroundColor(Color.TRANSPARENT);
                    if (i == highlightTab) {
                        name.setTextColor(0xFFE1E1E1);
                    } else {
                        name.setTextColor(DefaultSkinColors.normalTextColor);
                    }
                    image.setVisibility(View.VISIBLE);
                    image.setImageDrawable(iconDrawable);
                    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) image.getLayoutParams();
                    lp.width = width;
                    lp.height = height;
                    lp.leftMargin = DisplayUtil.dpToPx(getContext(), 1);
                    image.setLayoutParams(lp);
                } else {
                    if (v.getParent() != null)
                        ((View) v.getParent()).setBackgroundColor(Color.TRANSPARENT);
                    v.setBackgroundColor(Color.TRANSPARENT);
                    if (i == highlightTab) {
                        name.setTextColor(0xFFE1E1E1);
                    } else {
                        name.setTextColor(DefaultSkinColors.normalTextColor);
                    }
                    image.setImageDrawable(null);
                    image.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Recolors labels with the same precedence as updateSelectedTab. iconDrawable is shown on
     * iconTabIndex at iconSize only when show is true and a drawable is set. Every other image,
     * and the icon tab when show is false, is cleared and set to GONE.
     */
    public void updateIconVisibility(int selectedTabIndex, boolean show) {
        if (tabViews != null && tabViews.size() > 0) {
            for (int i = 0; i < tabViews.size(); i++) {
                View v = tabViews.get(i);
                TextView name = v.findViewById(IdRes.text);
                ImageView image = v.findViewById(IdRes.image);

                if (i == selectedTabIndex) {
                    name.setTextColor(0xFF00B4FF);
                } else if (i == highlightTab) {
                    name.setTextColor(0xFFE1E1E1);
                } else {
                    name.setTextColor(DefaultSkinColors.normalTextColor);
                }
                if (iconDrawable != null && i == iconTabIndex && show) {
                    image.setImageDrawable(iconDrawable);
                    image.setVisibility(View.VISIBLE);
                    ViewGroup.LayoutParams lp = image.getLayoutParams();
                    lp.width = lp.height = iconSize;
                } else {
                    image.setImageDrawable(null);
                    image.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Stores the icon state only; views change on the next setup or on a call to
     * updateIconVisibility or updateTabIcons.
     */
    public void setIconTab(int index, Drawable icon, int width) {
        iconTabIndex = index;
        iconDrawable = icon;
        iconSize = width;
    }

    /**
     * Affects only labels built by a later setup; labels already built keep their old minimum
     * width.
     */
    public void setMinWidth(int width) {
        minWidth = width;
        if (minWidth < 0)
            minWidth = 0;
    }

    /**
     * Size is in pixels and reaches only the tabs already built; the next setup resets labels to
     * the dimension resource size.
     */
    public void setTabTextSize(float size) {
        if (tabViews != null && tabViews.size() > 0) {
            for (int i = 0; i < tabViews.size(); i++) {
                View v = tabViews.get(i);
                TextView name = v.findViewById(IdRes.text);
                name.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            }
        }
    }

    /**
     * Takes effect on the next recoloring call; -1 removes the highlight.
     */
    public void sethighlight_tab(int index) {
        highlightTab = index;
    }

    // The names some pages call these by.
    public void setTabIcon(int index, Drawable icon, int width) {
        setIconTab(index, icon, width);
    }

    public void setTabIcon(int selectedTabIndex, Drawable selectedTabIcon, int width, int height, boolean useBackground, Drawable bgImage) {
        updateTabIcons(selectedTabIndex, selectedTabIcon, width, height, useBackground, bgImage);
    }

    /**
     * A badge uses the same single icon slot, so it replaces any icon set through setIconTab.
     */
    public void setNewBadge(int index, Drawable icon, int width) {
        setIconTab(index, icon, width);
    }

    public void updateTabState(int selectedTabIndex, boolean show) {
        updateIconVisibility(selectedTabIndex, show);
    }

    /**
     * This and selectTabAt only recolor labels; neither changes which tab TabLayout selects or
     * which page the pager shows.
     */
    public void setCurrentTab(int selectedTabIndex) {
        updateSelectedTab(selectedTabIndex);
    }

    public void selectTabAt(int selectedTabIndex) {
        updateSelectedTab(selectedTabIndex);
    }
}
