/*
 * Hosts four fund tabs in a ViewPager: watchlist, query, ranking and profit calculator. It
 * replaces the action bar with a custom view whose logo opens the menu and whose edit button
 * appears only on the first tab. After the view is created, it posts a check that opens the
 * "braum" socket connection, and it removes that connection when the view is destroyed. A
 * page-change listener keeps the edit button and tab icons in step with the selected page. If a
 * selection arrives mid-scroll, the listener holds the update until scrolling goes idle.
 */
package fund.ui;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.net.NetworkManager;

import com.drateto.function.BaseStockFragment;
import com.drateto.function.LayoutRes;
import com.drateto.function.ViewIds;
import com.drateto.function.fondation.FondationListFragment;
import com.drateto.function.fondation.FondationRealizedProfitCalculatorManager;
import com.drateto.function.fondation.FundQueryFragment;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.widget.DratetoTabLayout;
import com.drateto.widget.DratetoViewPager;

public class FundListFragment extends BaseStockFragment {
	private View contentView;
	private DratetoViewPager viewPager;
	private TabPagerAdapter pagerAdapter;
	private DratetoTabLayout tabLayout;
	private String[] pageNames = {"Page1", "Page2", "Page3", "Page4"};
	/**
	 * Marks a selection that arrived while the pager was still moving, so the idle callback
	 * applies the held update.
	 */
	private boolean pageScrolling = false;
	private boolean smoothScroll = false;
	/**
	 * Index of the current tab. As a fragment field it outlives the view, and onResume restores
	 * the pager to it.
	 */
	private int selectedPage = 0;
	/**
	 * Last state reported to onPageScrollStateChanged. onPageSelected reads it to decide whether
	 * to defer.
	 */
	private int scrollState = ViewPager.SCROLL_STATE_IDLE;
	private Button titleButton;
	private View actionBarView;

	/**
	 * Asks the event manager for the menu screen with Back set to false; the logo's click handler
	 * calls this.
	 */
	private void navigateToMenu() {
		Bundle bundle = new Bundle();
		bundle.putBoolean("Back", false);
		sendEventManagerEvent("Menu", bundle);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The page is set before selectedPage is clamped, so the clamp only affects the icon
		// update and later reads. ViewPager itself clamps an out-of-range item.
		viewPager.setCurrentItem(selectedPage, false);
		// For example, with four tabs, a stored 5 becomes 3.
		if (selectedPage > tabLayout.getTabCount() - 1) {
			selectedPage = tabLayout.getTabCount() - 1;
		}
		tabLayout.updateIconVisibility(selectedPage, smoothScroll);
		// Removing before adding keeps repeated onResume calls from registering the listener
		// twice.
		viewPager.removeOnPageChangeListener(pageChangeListener);
		viewPager.addOnPageChangeListener(pageChangeListener);
	}

	/**
	 * Builds each tab's fragment on demand for the child fragment manager; the tab captions come
	 * from tabTitles.
	 */
	private class TabPagerAdapter extends FragmentPagerAdapter {
		String[] tabTitles = new String[]{"基金自選", "基金查詢", "績效排行", "損益試算"};
		String[] titles;
		private FragmentManager fragmentManager;

		public TabPagerAdapter(@NonNull FragmentManager fm, int behavior) {
			super(fm, behavior);
			fragmentManager = fm;
		}

		@Override
		public int getCount() {
			// Fixed at four; this must match tabTitles and the branches in getItem.
			return 4;
		}

		@Nullable
		@Override
		public CharSequence getPageTitle(int position) {
			// Wraps each caption in one ideographic space on each side to widen the tab.
			return "　" + tabTitles[position] + "　";
		}

		@NonNull
		@Override
		public Fragment getItem(int position) {
			// FragmentPagerAdapter calls this only when it creates a fragment it does not yet
			// hold, so the button sync here runs only at creation time.
			if (selectedPage != 0) {
				titleButton.setVisibility(View.INVISIBLE);
			} else {
				titleButton.setVisibility(View.VISIBLE);
			}
			Fragment fragment;
			// Position 1 is query, 2 is ranking and 3 is the profit calculator; 0, or any other
			// value, falls through to the watchlist.
			if (position == 1) {
				fragment = new FundQueryFragment();
			} else if (position == 2) {
				fragment = new FundRankFragment();
			} else if (position == 3) {
				fragment = new FondationRealizedProfitCalculatorManager();
			} else {
				fragment = new FondationListFragment();
			}
			// Every page gets the same arguments, Composite and IsFirst, both true.
			Bundle bundle = new Bundle();
			bundle.putBoolean("Composite", true);
			bundle.putBoolean("IsFirst", true);
			fragment.setArguments(bundle);
			return fragment;
		}

		public void setTitles(String[] titles) {
			this.titles = titles;
		}
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		shouldRegister = true;
		super.onCreateView(inflater, container, savedInstanceState);
		functionHost.setMenuEnabled(true);
		getActionBar().show();
		// 16: DISPLAY_SHOW_CUSTOM
		getActionBar().setDisplayOptions(16);
		actionBarView = inflater.inflate(LayoutRes.fondation_frame_actionbar, container, false);
		//region ActionBar
		{
			ImageView imageView = actionBarView.findViewById(ViewIds.title_img);
			ConstraintLayout.LayoutParams layout = (ConstraintLayout.LayoutParams) imageView.getLayoutParams();
			// Gives the logo 5 dp of space above and below.
			layout.setMargins(0, DisplayUtil.dpToPx(activity, 5), 0, DisplayUtil.dpToPx(activity, 5));
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					navigateToMenu();
				}
			});

			TextView textView = actionBarView.findViewById(ViewIds.title_txt);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 15));
			// The title text is looked up under the "FUND" key of the layout properties.
			textView.setText(getLayoutProperties(activity).getProperty("FUND"));
			//			功能編輯
			titleButton = actionBarView.findViewById(ViewIds.title_btn);
			// Opens the FondationListEdit screen through the event manager, attached with this
			// fragment's parent fragment.
			titleButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("FunctionType", "EventManager");
					bundle.putString("FunctionEvent", "FondationListEdit");
					functionHost.attachFragment(bundle, 0, getParentFragment());
				}
			});
			ConstraintLayout.LayoutParams t = (ConstraintLayout.LayoutParams) titleButton.getLayoutParams();
			t.setMargins(0, DisplayUtil.dpToPx(activity, 2), 0, DisplayUtil.dpToPx(activity, 2));
			// Applies the same rule as the pager listener: the edit button shows only on the first
			// tab, and stays in place when hidden.
			if (selectedPage != 0) {
				titleButton.setVisibility(View.INVISIBLE);
			} else {
				titleButton.setVisibility(View.VISIBLE);
			}
			getActionBar().setCustomView(actionBarView);
		}
		//endregion
		contentView = inflater.inflate(LayoutRes.fragment_fundation_list_manager, container, false);
		tabLayout = contentView.findViewById(ViewIds.tab_layout);
		tabLayout.setTabTextSize(DisplayUtil.spToPx(activity, 14));
		viewPager = contentView.findViewById(ViewIds.viewPage);
		// Behavior 0 is FragmentPagerAdapter's BEHAVIOR_SET_USER_VISIBLE_HINT. The child fragment
		// manager keeps the page fragments owned by this fragment.
		pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), 0);
		pagerAdapter.setTitles(pageNames);
		viewPager.setAdapter(pagerAdapter);
		// The adapter is set first so the tab layout is linked to a pager that already has its
		// pages.
		tabLayout.setupWithViewPager(viewPager);

//开启socket连线
		final NetworkManager networkManager = NetworkManager.getInstance();
		// Connects only when not already connected, so recreating the view keeps one connection.
		// Checked once the page change is done: the page left (the profit calculator) removes the
		// connection in its onDestroyView, which runs after this view is created.
		contentView.post(new Runnable() {
			@Override
			public void run() {
				if (!networkManager.isConnected("braum")) {
					networkManager.connectServer("braum");
				}
			}
		});
		return contentView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		//退出时断开socket连线
		if (NetworkManager.getInstance().hasSocket("braum")) {
			NetworkManager.getInstance().removeServer("braum");
		}
	}

	/**
	 * For a swipe from tab 0 to tab 1, the state leaves idle, then onPageSelected(1) records the
	 * page and returns. When the state returns to idle, the button is hidden and the icons are
	 * updated. A non-animated setCurrentItem selects while idle, so it updates at once.
	 */
	ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Set first so that, if the pager is moving, the idle callback knows a selection is
			// waiting.
			pageScrolling = true;
			selectedPage = position;
			if (scrollState != ViewPager.SCROLL_STATE_IDLE) {
				return;
			}
			pageScrolling = false;
			if (selectedPage != 0) {
				titleButton.setVisibility(View.INVISIBLE);
			} else {
				titleButton.setVisibility(View.VISIBLE);
			}
			tabLayout.updateIconVisibility(selectedPage, smoothScroll);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// The state is stored for onPageSelected to read, even when nothing else happens here.
			scrollState = state;
			if (scrollState != ViewPager.SCROLL_STATE_IDLE) {
				return;
			}
			// Acts only when a selection happened during this scroll, so a swipe that snaps back
			// to the same page changes nothing.
			if (pageScrolling) {
				pageScrolling = false;
				if (selectedPage != 0) {
					titleButton.setVisibility(View.INVISIBLE);
				} else {
					titleButton.setVisibility(View.VISIBLE);
				}
				tabLayout.updateIconVisibility(selectedPage, smoothScroll);
			}
		}
	};
}
