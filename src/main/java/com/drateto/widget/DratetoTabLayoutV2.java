/*
 * Builds a TabLayout of custom icon and text tabs, one per ViewPager page. It rebuilds them itself
 * when the pager's adapter is replaced or, with autoRefresh, when the adapter reports a data
 * change. setupWithViewPager keeps the pager, adapter and flag in fields so that the observer and
 * adapter-change listener can call it again with the same arguments. Each call first detaches the
 * previous listener and observer. Tab views are kept in tabViews in page order for the icon and
 * text-size setters.
 */
package com.drateto.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import com.drateto.variable.utility.SkinUtility;

import java.util.ArrayList;

import theme.ThemeColor;

public class DratetoTabLayoutV2 extends TabLayout {

    private Drawable defaultIcon = null;
    private ArrayList<View> tabViews;
    private ViewPager refreshPager;
    private PagerAdapter refreshAdapter;
    private boolean refreshAutoRefresh;
    /**
     * Any data change or invalidation re-runs the whole setup with the stored pager, so tabs are
     * rebuilt from the adapter's current count and titles.
     */
    private final DataSetObserver refreshObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            setupWithViewPager(refreshPager, refreshAutoRefresh);
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };
    /**
     * Ignores callbacks from any pager other than the one last set up; a rebuild for the new
     * adapter registers the observer on it when autoRefresh was requested.
     */
    private final ViewPager.OnAdapterChangeListener refreshAdapterListener = new ViewPager.OnAdapterChangeListener() {
        @Override
        public void onAdapterChanged(ViewPager pager, PagerAdapter oldAdapter, PagerAdapter newAdapter) {
            if (pager == refreshPager)
                setupWithViewPager(pager, refreshAutoRefresh);
        }
    };


    public DratetoTabLayoutV2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DratetoTabLayoutV2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setBackgroundColor(SkinUtility.getSkinColor(ThemeColor.tabBackgroundColor));
    }

    @Override
    public void setupWithViewPager(ViewPager viewPager, boolean autoRefresh) {
        // Detaching first means repeated setups, including those started from these callbacks,
        // leave one listener and one observer instead of stacking copies that would each rebuild
        // the tabs.
        if (refreshPager != null)
            refreshPager.removeOnAdapterChangeListener(refreshAdapterListener);
        if (refreshAdapter != null)
            refreshAdapter.unregisterDataSetObserver(refreshObserver);
        // Passing false keeps the superclass from watching adapter data itself, so data refreshes
        // arrive through refreshObserver and rebuild the custom views.
        super.setupWithViewPager(viewPager, false);
        refreshPager = viewPager;
        refreshAutoRefresh = autoRefresh;
        // The observer is registered only when autoRefresh is requested and a pager is given;
        // otherwise only an adapter replacement triggers a rebuild.
        refreshAdapter = (autoRefresh && viewPager != null) ? viewPager.getAdapter() : null;
        if (viewPager != null)
            viewPager.addOnAdapterChangeListener(refreshAdapterListener);
        if (refreshAdapter != null)
            refreshAdapter.registerDataSetObserver(refreshObserver);
        // Drops the plain tabs the superclass just created so the loop can add custom ones.
        removeAllTabs();
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());

        if (tabViews == null) {
            tabViews = new ArrayList<View>();
        } else {
            tabViews.clear();
        }
        int count = 0;

        if (viewPager != null)
            count = viewPager.getAdapter().getCount();

        for (int i = 0; i < count; i++) {
            TabLayout.Tab tab = newTab();

            View customTabView = layoutInflater.inflate(LayoutId.item_tab_item_v2, null);
            TextView name = customTabView.findViewById(IdRes.text);
            name.setText(viewPager.getAdapter().getPageTitle(i));
            name.setTextColor(Color.WHITE);
            name.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) getContext().getResources()
                    .getDimensionPixelSize(ResDimen.actionbar_button_name_text_size));

            ImageView image = customTabView.findViewById(IdRes.image);
            // defaultIcon has no setter in this class, so it stays null and images start empty
            // until setTabIconResources sets them.
            image.setImageDrawable(defaultIcon);

            tabViews.add(customTabView);
            tab.setCustomView(customTabView);
            addTab(tab);
        }
    }

    /**
     * The tab at index selected gets select_resources and every other tab un_select_resources; an
     * index outside the list leaves all tabs unselected. A rebuild resets the images.
     */
    public void setTabIconResources(int selected, int un_select_resources, int select_resources) {
        if (tabViews != null && tabViews.size() > 0) {
            for (int i = 0; i < tabViews.size(); i++) {
                View v = tabViews.get(i);
                ImageView image = v.findViewById(IdRes.image);
                if (i == selected)
                    image.setImageResource(select_resources);
                else
                    image.setImageResource(un_select_resources);
            }
        }
    }

    /**
     * The cast requires the image to sit directly in a LinearLayout in item_tab_item_v2; only tabs
     * already built are resized.
     */
    public void setIconSize(int width, int height) {
        if (tabViews != null && tabViews.size() > 0) {
            for (int i = 0; i < tabViews.size(); i++) {
                View v = tabViews.get(i);
                ImageView image = v.findViewById(IdRes.image);
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) image.getLayoutParams();
                lp.width = width;
                lp.height = height;
                image.setLayoutParams(lp);
            }
        }
    }

    /**
     * Size is in pixels and reaches only the tabs already built; a rebuild resets labels to the
     * dimension resource size.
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
}
