// Stand-in for the Material Components library's TabLayout: a horizontally scrolling row of tabs
// (text, icon or a custom view) that keeps one tab selected, tells listeners about selection
// changes and can follow a ViewPager. Drawn plainly: the selected tab gets an underline.
package com.google.android.material.tabs;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

public class TabLayout extends HorizontalScrollView {
    public static final int MODE_SCROLLABLE = 0;
    public static final int MODE_FIXED = 1;
    public static final int MODE_AUTO = 2;
    public static final int GRAVITY_FILL = 0;
    public static final int GRAVITY_CENTER = 1;
    public static final int GRAVITY_START = 2;

    public interface BaseOnTabSelectedListener<T extends Tab> {
        void onTabSelected(T tab);

        void onTabUnselected(T tab);

        void onTabReselected(T tab);
    }

    public interface OnTabSelectedListener extends BaseOnTabSelectedListener<Tab> {
    }

    private final LinearLayout strip;
    private final ArrayList<Tab> tabs = new ArrayList<>();
    private final ArrayList<BaseOnTabSelectedListener> listeners = new ArrayList<>();
    private BaseOnTabSelectedListener selectedListener;
    private Tab selectedTab;
    private int mode = MODE_FIXED;
    private int gravity = GRAVITY_FILL;
    private ColorStateList textColors;
    private final Paint indicatorPaint = new Paint();
    private int indicatorHeight;
    private ViewPager viewPager;
    private TabLayoutOnPageChangeListener pageChangeListener;
    private ViewPagerOnTabSelectedListener pagerTabListener;

    public TabLayout(Context context) {
        this(context, null);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        setWillNotDraw(false);
        strip = new LinearLayout(context);
        strip.setOrientation(LinearLayout.HORIZONTAL);
        super.addView(strip, 0, new HorizontalScrollView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        indicatorHeight = (int) (2 * context.getResources().getDisplayMetrics().density);
        indicatorPaint.setColor(0xFF00B4FF);
        if (attrs != null) {
            readAttributes(context, attrs);
        }
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        Integer normalColor = null;
        Integer selectedColor = null;
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            String name = attrs.getAttributeName(i);
            if (name == null) {
                continue;
            }
            switch (name) {
                case "tabMode": mode = attrs.getAttributeIntValue(i, MODE_FIXED); break;
                case "tabGravity": gravity = attrs.getAttributeIntValue(i, GRAVITY_FILL); break;
                case "tabIndicatorColor": indicatorPaint.setColor(color(context, attrs, i)); break;
                case "tabTextColor": normalColor = color(context, attrs, i); break;
                case "tabSelectedTextColor": selectedColor = color(context, attrs, i); break;
                case "tabIndicatorHeight": {
                    int ref = attrs.getAttributeResourceValue(i, 0);
                    if (ref != 0) {
                        indicatorHeight = context.getResources().getDimensionPixelSize(ref);
                    } else {
                        String v = attrs.getAttributeValue(i);
                        try {
                            float f = Float.parseFloat(v.replaceAll("[a-z]+$", ""));
                            indicatorHeight = Math.round(v.endsWith("px") ? f : f * context.getResources().getDisplayMetrics().density);
                        } catch (NumberFormatException | NullPointerException e) {
                            // keeps the default height
                        }
                    }
                    break;
                }
                default: break;
            }
        }
        if (normalColor != null || selectedColor != null) {
            int normal = normalColor != null ? normalColor : 0xFF808080;
            setTabTextColors(normal, selectedColor != null ? selectedColor : normal);
        }
    }

    private static int color(Context context, AttributeSet attrs, int index) {
        int ref = attrs.getAttributeResourceValue(index, 0);
        return ref != 0 ? context.getColor(ref) : attrs.getAttributeIntValue(index, 0xFF000000);
    }

    public Tab newTab() {
        return new Tab(this);
    }

    public void addTab(Tab tab) {
        addTab(tab, tabs.isEmpty());
    }

    public void addTab(Tab tab, boolean setSelected) {
        addTab(tab, tabs.size(), setSelected);
    }

    public void addTab(Tab tab, int position, boolean setSelected) {
        tab.parent = this;
        tabs.add(position, tab);
        strip.addView(tab.view, position, tabParams());
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).position = i;
        }
        if (setSelected) {
            selectTab(tab);
        }
    }

    public void removeAllTabs() {
        strip.removeAllViews();
        for (Tab tab : tabs) {
            tab.position = -1;
        }
        tabs.clear();
        selectedTab = null;
    }

    public void removeTabAt(int position) {
        Tab tab = tabs.remove(position);
        strip.removeViewAt(position);
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).position = i;
        }
        if (tab == selectedTab) {
            selectedTab = null;
            if (!tabs.isEmpty()) {
                selectTab(tabs.get(Math.max(0, position - 1)));
            }
        }
    }

    public int getTabCount() {
        return tabs.size();
    }

    public Tab getTabAt(int index) {
        return index < 0 || index >= tabs.size() ? null : tabs.get(index);
    }

    /** The same as getTabAt(int); the name some callers use. */
    public Tab w(int index) {
        return getTabAt(index);
    }

    public int getSelectedTabPosition() {
        return selectedTab != null ? selectedTab.position : -1;
    }

    public void selectTab(Tab tab) {
        Tab previous = selectedTab;
        if (previous == tab) {
            if (tab != null) {
                for (int i = listeners.size() - 1; i >= 0; i--) {
                    listeners.get(i).onTabReselected(tab);
                }
            }
            return;
        }
        selectedTab = tab;
        for (Tab t : tabs) {
            t.view.setSelected(t == tab);
            t.applyTextColor();
        }
        if (tab != null) {
            scrollToTab(tab.position);
        }
        invalidate();
        if (previous != null) {
            for (int i = listeners.size() - 1; i >= 0; i--) {
                listeners.get(i).onTabUnselected(previous);
            }
        }
        if (tab != null) {
            for (int i = listeners.size() - 1; i >= 0; i--) {
                listeners.get(i).onTabSelected(tab);
            }
        }
    }

    public void addOnTabSelectedListener(BaseOnTabSelectedListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** The same as addOnTabSelectedListener; the name some callers use. */
    public void c(BaseOnTabSelectedListener listener) {
        addOnTabSelectedListener(listener);
    }

    public void removeOnTabSelectedListener(BaseOnTabSelectedListener listener) {
        listeners.remove(listener);
    }

    public void clearOnTabSelectedListeners() {
        listeners.clear();
    }

    @Deprecated
    public void setOnTabSelectedListener(BaseOnTabSelectedListener listener) {
        if (selectedListener != null) {
            removeOnTabSelectedListener(selectedListener);
        }
        selectedListener = listener;
        if (listener != null) {
            addOnTabSelectedListener(listener);
        }
    }

    public void setTabMode(int mode) {
        this.mode = mode;
        relayoutTabs();
    }

    public int getTabMode() {
        return mode;
    }

    public void setTabGravity(int gravity) {
        this.gravity = gravity;
        relayoutTabs();
    }

    public int getTabGravity() {
        return gravity;
    }

    public void setTabTextColors(ColorStateList colors) {
        textColors = colors;
        for (Tab t : tabs) {
            t.applyTextColor();
        }
    }

    public void setTabTextColors(int normalColor, int selectedColor) {
        setTabTextColors(new ColorStateList(new int[][] {{android.R.attr.state_selected}, {}},
                new int[] {selectedColor, normalColor}));
    }

    public ColorStateList getTabTextColors() {
        return textColors;
    }

    public void setSelectedTabIndicatorColor(int color) {
        indicatorPaint.setColor(color);
        invalidate();
    }

    public void setSelectedTabIndicatorHeight(int height) {
        indicatorHeight = height;
        invalidate();
    }

    public void setScrollPosition(int position, float positionOffset, boolean updateSelectedText) {
        scrollToTab(position);
        if (updateSelectedText && position >= 0 && position < tabs.size()) {
            for (Tab t : tabs) {
                t.view.setSelected(t.position == position);
            }
        }
    }

    public void setupWithViewPager(ViewPager viewPager) {
        setupWithViewPager(viewPager, true);
    }

    public void setupWithViewPager(ViewPager pager, boolean autoRefresh) {
        if (viewPager != null && pageChangeListener != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        if (pagerTabListener != null) {
            removeOnTabSelectedListener(pagerTabListener);
            pagerTabListener = null;
        }
        viewPager = pager;
        if (pager == null) {
            return;
        }
        if (pageChangeListener == null) {
            pageChangeListener = new TabLayoutOnPageChangeListener(this);
        }
        pager.addOnPageChangeListener(pageChangeListener);
        pagerTabListener = new ViewPagerOnTabSelectedListener(pager);
        addOnTabSelectedListener(pagerTabListener);
        setTabsFromPagerAdapter(pager.getAdapter());
    }

    @Deprecated
    public void setTabsFromPagerAdapter(PagerAdapter adapter) {
        removeAllTabs();
        if (adapter == null) {
            return;
        }
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            addTab(newTab().setText(adapter.getPageTitle(i)), false);
        }
        if (count > 0) {
            int current = viewPager != null ? viewPager.getCurrentItem() : 0;
            selectTab(getTabAt(Math.min(Math.max(current, 0), count - 1)));
        }
    }

    private LinearLayout.LayoutParams tabParams() {
        boolean fill = mode == MODE_FIXED && gravity == GRAVITY_FILL;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(fill ? 0 : ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        lp.weight = fill ? 1 : 0;
        return lp;
    }

    private void relayoutTabs() {
        strip.setGravity(gravity == GRAVITY_CENTER ? Gravity.CENTER_HORIZONTAL : Gravity.START);
        for (Tab t : tabs) {
            t.view.setLayoutParams(tabParams());
        }
    }

    private void scrollToTab(int position) {
        if (position < 0 || position >= strip.getChildCount()) {
            return;
        }
        View child = strip.getChildAt(position);
        int target = child.getLeft() + child.getWidth() / 2 - getWidth() / 2;
        scrollTo(Math.max(0, target), 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (selectedTab != null && selectedTab.view.getWidth() > 0) {
            View v = selectedTab.view;
            canvas.drawRect(v.getLeft(), getHeight() - indicatorHeight, v.getRight(), getHeight(), indicatorPaint);
        }
    }

    /** One tab: its text, icon or custom view, shown in a plain vertical cell. */
    public static class Tab {
        public static final int INVALID_POSITION = -1;
        TabLayout parent;
        int position = INVALID_POSITION;
        final LinearLayout view;
        private final TextView textView;
        private final ImageView iconView;
        private View customView;
        private CharSequence text;
        private Drawable icon;
        private Object tag;
        private CharSequence contentDescription;

        Tab(TabLayout parent) {
            this.parent = parent;
            Context context = parent.getContext();
            view = new LinearLayout(context);
            view.setOrientation(LinearLayout.VERTICAL);
            view.setGravity(Gravity.CENTER);
            int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
            view.setPadding(pad, 0, pad, 0);
            iconView = new ImageView(context);
            iconView.setVisibility(View.GONE);
            textView = new TextView(context);
            textView.setGravity(Gravity.CENTER);
            textView.setSingleLine(true);
            view.addView(iconView);
            view.addView(textView);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select();
                }
            });
        }

        public Tab setCustomView(View v) {
            customView = v;
            view.removeAllViews();
            if (v != null) {
                if (v.getParent() instanceof ViewGroup) {
                    ((ViewGroup) v.getParent()).removeView(v);
                }
                view.addView(v);
            } else {
                view.addView(iconView);
                view.addView(textView);
            }
            return this;
        }

        public Tab setCustomView(int layoutResId) {
            return setCustomView(android.view.LayoutInflater.from(view.getContext()).inflate(layoutResId, view, false));
        }

        public View getCustomView() {
            return customView;
        }

        public Tab setText(CharSequence text) {
            this.text = text;
            textView.setText(text);
            return this;
        }

        public Tab setText(int resId) {
            return setText(view.getResources().getText(resId));
        }

        public CharSequence getText() {
            return text;
        }

        public Tab setIcon(Drawable icon) {
            this.icon = icon;
            iconView.setImageDrawable(icon);
            iconView.setVisibility(icon == null ? View.GONE : View.VISIBLE);
            return this;
        }

        public Tab setIcon(int resId) {
            return setIcon(view.getContext().getDrawable(resId));
        }

        public Drawable getIcon() {
            return icon;
        }

        public Tab setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        public Object getTag() {
            return tag;
        }

        public Tab setContentDescription(CharSequence description) {
            contentDescription = description;
            view.setContentDescription(description);
            return this;
        }

        public CharSequence getContentDescription() {
            return contentDescription;
        }

        public int getPosition() {
            return position;
        }

        /** The same as getPosition(); the name some callers use. */
        public int f() {
            return getPosition();
        }

        /** The same as select(); the name some callers use. */
        public void k() {
            select();
        }

        public void select() {
            if (parent != null) {
                parent.selectTab(this);
            }
        }

        public boolean isSelected() {
            return parent != null && parent.getSelectedTabPosition() == position && position != INVALID_POSITION;
        }

        void applyTextColor() {
            if (parent != null && parent.textColors != null) {
                textView.setTextColor(parent.textColors);
            }
            textView.setSelected(view.isSelected());
        }
    }

    /** Moves the tab selection when the pager's page changes. */
    public static class TabLayoutOnPageChangeListener implements ViewPager.OnPageChangeListener {
        private final java.lang.ref.WeakReference<TabLayout> tabLayoutRef;

        public TabLayoutOnPageChangeListener(TabLayout tabLayout) {
            tabLayoutRef = new java.lang.ref.WeakReference<>(tabLayout);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            TabLayout tabLayout = tabLayoutRef.get();
            if (tabLayout != null && tabLayout.getSelectedTabPosition() != position && position < tabLayout.getTabCount()) {
                tabLayout.selectTab(tabLayout.getTabAt(position));
            }
        }
    }

    /** Moves the pager to the selected tab's page. */
    public static class ViewPagerOnTabSelectedListener implements OnTabSelectedListener {
        private final ViewPager viewPager;

        public ViewPagerOnTabSelectedListener(ViewPager viewPager) {
            this.viewPager = viewPager;
        }

        @Override
        public void onTabSelected(Tab tab) {
            viewPager.setCurrentItem(tab.getPosition());
        }

        @Override
        public void onTabUnselected(Tab tab) {
        }

        @Override
        public void onTabReselected(Tab tab) {
        }
    }
}
