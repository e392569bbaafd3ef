/*
 * Sets up a custom action bar with a back button and a title, plus a sliding tab strip over a view
 * pager whose two pages are each an EditManagerFragment. onCreateView only builds the views and an
 * empty pages list. onActivityCreated then sends refreshMessage to mHandler, which fills pages and
 * tabTitles, creates the TabPagerAdapter and binds the pager to the tab strip. This order is
 * needed because the handler uses pages, viewPager and tabLayout, all of which onCreateView sets.
 */
package app.home;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.drateto.function.BaseStockFragment;
import com.drateto.function.LayoutRes;
import com.drateto.function.ViewIds;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.DratetoViewPager;
import com.drateto.widget.SlidingTabLayout;

import java.util.ArrayList;

public class SelfPageTabsFragment extends BaseStockFragment {
	private final boolean initFlag = false;


    private View actionBarView;
    private View contentView;

    private Button backButton;
    private TextView titleText;
    private RelativeLayout rightContainer;
    private DratetoButton editGroupButton;

    private SlidingTabLayout tabLayout;
    private DratetoViewPager viewPager;
    /**
     * Number of pages the handler creates; tabNames supplies the same number of titles.
     */
    private int tabCount = 2;

    private ArrayList<Fragment> pages;
    private ArrayList<String> tabTitles;
    private String[] tabNames;
    private TabPagerAdapter pagerAdapter;
    
    /**
     * Message code handled by mHandler; for any other what value the handler returns false.
     */
    private final int refreshMessage = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	layoutProperties = AppConfigHelper.getMessages(activity);
	stringProperties = AppConfigHelper.getConfig(activity);

    tabNames = new String[] { "自選一", "自選二" };

	actionBarView = inflater.inflate(LayoutRes.easy_homepage_actionbar_layout, container, false);

    // Replaces the activity's action bar content with the inflated view, hiding the home icon and
    // the bar's background.
    getActionBar().setDisplayShowCustomEnabled(true);
    getActionBar().setDisplayShowHomeEnabled(false);
    getActionBar().setBackgroundDrawable(null);
    getActionBar().setCustomView(actionBarView);

	backButton = (Button) actionBarView.findViewById(ViewIds.easy_left);
	backButton.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		// Pops the fragment back stack, going back to the previous entry.
		getFragmentManager().popBackStack();
	    }
	});
	
	titleText = (TextView) actionBarView.findViewById(ViewIds.easy_action_center_title);
	DisplayUtil.setupText(titleText, "自選管理", (int) DisplayUtil.getScreenWidth(activity) / 3, (int) DisplayUtil.getScaledSize(activity, 18));
	
	rightContainer = (RelativeLayout) actionBarView.findViewById(ViewIds.easy_right);

    rightContainer.setVisibility(View.INVISIBLE);
    editGroupButton = (DratetoButton) actionBarView.findViewById(ViewIds.edit_group_rightbtn);
    editGroupButton.setVisibility(View.VISIBLE);
    editGroupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
    });

    contentView = inflater.inflate(LayoutRes.easy_selfpage_main_layout, container, false);

    tabLayout = (SlidingTabLayout) contentView.findViewById(ViewIds.easytabs_self);
    tabLayout.setTabViewTextSize(DisplayUtil.getScaledSize(activity, 12));
    tabLayout.setTabViewPadding(
                (int) DisplayUtil.getScaledSize(activity, 16),
                (int) DisplayUtil.getScaledSize(activity, 4),
                (int) DisplayUtil.getScaledSize(activity, 16),
                (int) DisplayUtil.getScaledSize(activity, 4));
    // Fixes the tab strip height at 30 scaled units.
    ViewGroup.LayoutParams layoutParams = tabLayout.getLayoutParams();
    layoutParams.height = (int) DisplayUtil.getScaledSize(activity, 30);
    tabLayout.setLayoutParams(layoutParams);
    viewPager = (DratetoViewPager) contentView.findViewById(ViewIds.viewpagerCenter_self);

    tabCount = 2;
    // Empty at this point; mHandler fills it after onActivityCreated.
    pages = new ArrayList<Fragment>();

	return contentView;
    }
    
    
    /**
     * Serves pages from the list passed in and titles from tabTitles; both lists are held by
     * reference, so later changes to the fragment's lists show through.
     */
    private class TabPagerAdapter extends FragmentPagerAdapter {
    	private FragmentManager fragmentManager;
		private ArrayList<Fragment> pages;
		private ArrayList<String> tabTitles;

		public TabPagerAdapter(FragmentManager fragmentManager, ArrayList<Fragment> pages, ArrayList<String> tabTitles) {
			super(fragmentManager);
			this.fragmentManager = fragmentManager;
			this.pages = pages;
			this.tabTitles = tabTitles;
		}

		@Override
		public int getCount() {
			// The count comes from tabTitles once pages is non-null, so the two lists must stay
			// the same length for getItem to find a page at every index.
			return pages == null ? 0 : tabTitles.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return tabTitles.get(position);
		}

		@Override
		public Fragment getItem(int position) {
			return pages.get(position);
		}
	}
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
	super.onActivityCreated(savedInstanceState);
	
	// Sending a message defers building the pages to a later pass of this thread's message loop,
	// after this callback returns.
	mHandler.sendEmptyMessage(refreshMessage);
    }
    
    // Builds the tab pages and binds them to the pager
    private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case refreshMessage:
				// Clearing first keeps repeated refresh messages from adding pages beyond
				// tabCount.
				pages.clear();

				for (int i = 0; i < tabCount; i++) {

                    pages.add(new EditManagerFragment());

				}
				tabTitles = new ArrayList<String>();
				for (int i = 0; i < tabNames.length; i++) {
					tabTitles.add(tabNames[i]);
				}
				
				// Uses the child fragment manager, so the page fragments are owned by
				// this fragment rather than the activity.
				pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), pages, tabTitles);
				viewPager.setAdapter(pagerAdapter);
				tabLayout.setViewPager(viewPager);

				return true;

			default:
				return false;
			}
		}
	});

}
