/*
 * Shows one clickable text tab per page of a ViewPager inside a horizontally scrolling strip, and
 * keeps the strip's highlight, text colors and scroll position in step with the pager.
 * setViewPager builds the tabs through populateTabStrip and installs InternalPageChangeListener on
 * the pager. That listener moves the strip's indicator and scrolls the strip while pages move. It
 * forwards every pager callback to the listener given to setOnPageChangeListener. Tab clicks go
 * the other way through TabClickListener, which sets the pager's current item. Layout, padding,
 * text size and fill-screen settings only affect tabs built by a later setViewPager call.
 */
package com.drateto.widget;

import com.drateto.variable.utility.SkinUtility;
import theme.ThemeColor;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class SlidingTabLayout extends HorizontalScrollView {
	/**
	 * Size in sp; the constructor converts it to pixels for tabViewTextSize, and
	 * createDefaultTabView uses it as sp directly.
	 */
	private static final float TEXT_SIZE = 12;
	/**
	 * Layout inflated for each tab; when it is 0, populateTabStrip builds each tab with
	 * createDefaultTabView instead.
	 */
	private int tabViewLayoutId;
	/**
	 * Id of the title TextView inside the inflated tab layout; if the lookup finds nothing, the
	 * inflated view itself must be a TextView.
	 */
	private int tabViewTextId;

	private ViewPager.OnPageChangeListener pageChangeListener;
	private float tabViewTextSize = TEXT_SIZE;
	/**
	 * 24 dp in pixels: scrollToTab stops this far short of a tab's left edge. At density 2 it is
	 * 48 px.
	 */
	private int titleOffset;

	/**
	 * Null until setViewPager is given a pager; updateSelectedTabColor and
	 * scrollToSelectedOnLayout read it without a null check.
	 */
	protected ViewPager viewPager;
	protected final SlidingTabStrip tabStrip;
	/**
	 * Padding values: createDefaultTabView scales them by density as dp, but populateTabStrip then
	 * sets them again as raw pixels on the title view.
	 */
	private int tabPaddingLeft;
	private int tabPaddingTop;
	private int tabPaddingRight;
	private int tabPaddingBottom;

	public SlidingTabLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		setHorizontalScrollBarEnabled(false);
		// Stretches the strip to at least the view's width when the tabs are narrower than the
		// screen.
		setFillViewport(true);

		titleOffset = (int) (getResources().getDisplayMetrics().density * 24);
		tabViewTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE,
				getResources().getDisplayMetrics());

		tabStrip = new SlidingTabStrip(context);
		addView(tabStrip, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);

		setBackgroundColor(SkinUtility.getSkinColor(ThemeColor.backgroundColor));

		setTabViewResources(LayoutId.sliding_tab_textview,
				0);
		tabPaddingLeft = 8;
		tabPaddingTop = 8;
		tabPaddingRight = 8;
		tabPaddingBottom = 8;
	}

	private class InternalPageChangeListener implements
			ViewPager.OnPageChangeListener {

		/**
		 * Last state reported by the pager; 0 is ViewPager.SCROLL_STATE_IDLE.
		 */
		private int scrollState;

		@Override
		public void onPageScrollStateChanged(int state) {
			this.scrollState = state;

			if (pageChangeListener != null) {
				pageChangeListener.onPageScrollStateChanged(state);
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			int tabStripChildCount = tabStrip.getChildCount();
			// Ignores positions with no matching tab, e.g. a pager callback arriving before the
			// strip is populated.
			if ((tabStripChildCount == 0) || (position < 0)
					|| (position >= tabStripChildCount)) {
				return;
			}

			tabStrip.setSelectedPosition(position, positionOffset);

			View selectedView = tabStrip.getChildAt(position);
			// Scroll grows with the drag: halfway (0.5) across a 200 px tab adds 100 px.
			int extraOffset = (selectedView != null) ? (int) (positionOffset * selectedView
					.getWidth()) : 0;

			scrollToTab(position, extraOffset);

			if (pageChangeListener != null) {
				pageChangeListener.onPageScrolled(position, positionOffset,
						positionOffsetPixels);
			}
		}

		@Override
		public void onPageSelected(int position) {
			// Only when the pager is idle, as with setCurrentItem without a drag; during a drag
			// onPageScrolled has already moved the indicator and the strip.
			if (this.scrollState == 0) {
				tabStrip.setSelectedPosition(position, 0.0F);

				scrollToTab(position, 0);

				invalidate();
			}
			// Recolors the titles and scrolls again after the next layout, whatever the scroll
			// state.
			scrollToSelectedOnLayout();

			if (pageChangeListener != null) {
				pageChangeListener.onPageSelected(position);
			}
		}
	}

	/**
	 * Captures the current item before recoloring, then defers scrollToTab to a global layout
	 * callback, so tab positions from getLeft are measured ones rather than zero.
	 */
	private void scrollToSelectedOnLayout() {
		final int selectedPosition = viewPager.getCurrentItem();

		final View selectedTab = updateSelectedTabColor();

		if (selectedTab != null) {
			selectedTab.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							SlidingTabLayout.this
									.getViewTreeObserver()
									.removeOnGlobalLayoutListener(this);

							scrollToTab(selectedPosition, 0);
						}
					});
		}
	}

	/**
	 * Worked example: index 2 with left 300 and no extra offset scrolls to 300 - 48 = 252 at
	 * density 2; index 0 at rest scrolls to its left edge with no offset.
	 */
	private void scrollToTab(int tabIndex, int extraOffset) {
		final int tabStripChildCount = tabStrip.getChildCount();
		if ((tabStripChildCount == 0) || (tabIndex < 0)
				|| (tabIndex >= tabStripChildCount)) {
			return;
		}

		View selectedChild = tabStrip.getChildAt(tabIndex);
		if (selectedChild != null) {
			int targetScrollX = selectedChild.getLeft() + extraOffset;

			if ((tabIndex > 0) || (extraOffset > 0)) {
				targetScrollX -= this.titleOffset;
			}

			scrollTo(targetScrollX, 0);
		}
	}

	/**
	 * Colors the pager's current tab with the selected color and every other tab with the normal
	 * one, and returns the current tab, or null if no child has that index. Every strip child must
	 * be a TextView here.
	 */
	protected View updateSelectedTabColor() {
		View result = null;
		int tabStripChildCount = this.tabStrip.getChildCount();
		int selectedTabIndex = this.viewPager.getCurrentItem();
		for (int i = 0; i < tabStripChildCount; ++i) {
			TextView tabView = (TextView) this.tabStrip.getChildAt(i);

			if (i == selectedTabIndex) {
				tabView.setTextColor(SkinUtility.getSkinColor(ThemeColor.selectedTextColor));
				result = tabView;
			} else {
				tabView.setTextColor(SkinUtility.getSkinColor(ThemeColor.normalTextColor));
			}
		}

		return result;
	}

	protected TextView createDefaultTabView(Context context) {
		TextView textView = new TextView(context);
		textView.setGravity(Gravity.CENTER);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE);
		textView.setTypeface(Typeface.DEFAULT_BOLD);

		TypedValue outValue = new TypedValue();
		getContext().getTheme().resolveAttribute(
				android.R.attr.selectableItemBackground, outValue, true);
		textView.setBackgroundResource(outValue.resourceId);
		textView.setAllCaps(true);

		// Padding in dp converted to px: 8 at density 2 becomes 16 px.
		textView.setPadding((int) (tabPaddingLeft * getResources().getDisplayMetrics().density)
				, (int) (tabPaddingTop * getResources().getDisplayMetrics().density)
				, (int) (tabPaddingRight * getResources().getDisplayMetrics().density)
				, (int) (tabPaddingBottom * getResources().getDisplayMetrics().density));
		return textView;
	}

	/**
	 * Stored only; tabs already in the strip keep their views until setViewPager rebuilds them.
	 */
	public void setTabViewResources(int tabViewLayoutId, int tabViewTextViewId) {
		this.tabViewLayoutId = tabViewLayoutId;
		this.tabViewTextId = tabViewTextViewId;
	}

	public void setTabViewPadding(int l, int t, int r, int b) {
		this.tabPaddingLeft = l;
		this.tabPaddingTop = t;
		this.tabPaddingRight = r;
		this.tabPaddingBottom = b;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		// Re-applies the pager's position on attach, when the strip's scroll can reset.
		if (this.viewPager != null)
			scrollToTab(this.viewPager.getCurrentItem(), 0);
	}

	/**
	 * Adds one tab per adapter page in adapter order, so a child index equals a page index;
	 * TabClickListener and the scroll code depend on that. The pager must already have an adapter.
	 */
	private void populateTabStrip() {
		PagerAdapter adapter = viewPager.getAdapter();
		TabClickListener tabClickListener = new TabClickListener();

		for (int i = 0; i < adapter.getCount(); i++) {
			View tabView = null;
			TextView tabTitleView = null;

			if (tabViewLayoutId != 0) {
				// attachToRoot is false so the tab can be added once, at the end of the loop.
				tabView = LayoutInflater.from(getContext()).inflate(
						tabViewLayoutId, tabStrip, false);
				tabTitleView = (TextView) tabView.findViewById(tabViewTextId);
			}

			if (tabView == null) {
				tabView = createDefaultTabView(getContext());
			}

			if ((tabTitleView == null) && (TextView.class.isInstance(tabView))) {
				tabTitleView = (TextView) tabView;
			}

			tabTitleView.setText(adapter.getPageTitle(i));
			tabView.setOnClickListener(tabClickListener);

			// Pixel units because tabViewTextSize already holds converted pixels, whether from the
			// constructor or from setTabViewTextSize.
			tabTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabViewTextSize);
			tabTitleView.setTextColor(SkinUtility.getSkinColor(ThemeColor.normalTextColor));
			tabTitleView.setPadding(tabPaddingLeft,
					tabPaddingTop,
					tabPaddingRight,
					tabPaddingBottom);

			tabStrip.addView(tabView);
		}
	}

	public void setCustomTabColorizer(TabColorizer tabColorizer) {
		tabStrip.setCustomColorizer(tabColorizer);
	}

	public void setDividerColors(int... colors) {
		tabStrip.setDividerColors(colors);
	}

	public void setIsFillScreen(boolean isFillScreen) {
		if (isFillScreen) {
			setTabViewResources(LayoutId.sliding_tab_fill_screen_textview,
					0);
		} else {
			setTabViewResources(LayoutId.sliding_tab_textview,
					0);
		}
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.pageChangeListener = listener;
	}

	public void setSelectedIndicatorColors(int... colors) {
		tabStrip.setIndicatorColors(colors);
	}

	public void setTabViewTextSize(float size) {
		this.tabViewTextSize = size;
	}

	public void setViewPager(ViewPager viewPager) {
		this.tabStrip.removeAllViews();

		this.viewPager = viewPager;
		if (viewPager != null) {
			// Replaces any listener set directly on the pager; callers should register through
			// this class's setOnPageChangeListener to still get callbacks.
			viewPager.setOnPageChangeListener(new InternalPageChangeListener());

			populateTabStrip();

			scrollToSelectedOnLayout();
		}
	}

	public static abstract interface TabColorizer {
		public abstract int getIndicatorColor(int position);

		public abstract int getDividerColor(int position);
	}

	/**
	 * Finds the clicked tab by identity among the strip's children and selects that page; a view
	 * not in the strip does nothing.
	 */
	private class TabClickListener implements View.OnClickListener {
		TabClickListener() {
		}

		@Override
		public void onClick(View v) {
			for (int i = 0; i < SlidingTabLayout.this.tabStrip.getChildCount(); ++i)
				if (v == SlidingTabLayout.this.tabStrip.getChildAt(i)) {
					SlidingTabLayout.this.viewPager.setCurrentItem(i);
					return;
				}
		}
	}

	public void setTabPadding(int l, int t, int r, int b) {
		setTabViewPadding(l, t, r, b);
	}
}
