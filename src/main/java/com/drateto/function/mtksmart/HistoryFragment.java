/*
 * Shows a swipeable row of day pages, one SmartHistoryFragment per code in the SMART_HISTORY_CODE
 * setting, with tab titles taken first from SMART_HISTORY_NAME and later from the dates a page
 * reports through dateListener. A tab change goes through selectPage, which moves the pager and
 * posts messages to the handler. The handler syncs the tab strip, refreshes the page and, once the
 * pager's scroll state next changes, passes the selected item and two flags to the page as an
 * activity result. The current tab, item and flags are saved in onSaveInstanceState and read back
 * in onCreate.
 */
package com.drateto.function.mtksmart;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.navigation.StockAppUtils;
import app.net.Record;

import com.drateto.function.BaseStockFragment;
import com.drateto.function.DrawableRes;
import com.drateto.function.LayoutRes;
import com.drateto.function.ViewIds;
import com.drateto.variable.object.SmartFace;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.widget.DratetoViewPager;
import com.drateto.widget.PagerSlidingTabStrip;

import java.util.ArrayList;

public class HistoryFragment extends BaseStockFragment{

	/**
	 * Starts at -1 to mean no tab chosen yet, so onActivityCreated opens tab 0; a restored state
	 * puts the saved index here instead.
	 */
	private int currentTab=-1;
	private PagerSlidingTabStrip tabStrip;
	private DratetoViewPager         viewPager;
	private PopupWindow selectGroupPopup;
	private TabAdapter pagerAdapter;
	private ArrayList<Fragment>     tabFragments;
	private ArrayList<String>       tabTitles;
	private String[] historyNames;
	private String[] historyCodes;
	private SmartFace smartItem;
	private View rootView;
	/**
	 * Set by selectPage and consumed by the first pager scroll-state change after it, so that
	 * change sends MSG_RETURN_RESULT once per selection rather than on every state change.
	 */
	private boolean _blockSelectPage = false;
	/**
	 * Message codes for the handler below; each is posted, so its work runs after the current call
	 * has returned.
	 */
	private final int MSG_SET_PAGE = 3;
	private final int MSG_RETURN_RESULT = 5;
	private final int MSG_REFRESH_TITLES=6;
	/**
	 * Both flags come from the launch arguments or saved state and are forwarded unchanged to the
	 * page in every MSG_RETURN_RESULT bundle.
	 */
	private boolean otherPageClick = false;
    private boolean isOnChangeGroup=false;


    /**
     * Records the tab, moves the pager with animation and queues MSG_SET_PAGE, which reads
     * currentTab only when handled, so the strip and page refresh follow the latest selection.
     */
    private void selectPage(int position) {
        currentTab = position;
        _blockSelectPage = true;
        viewPager.setCurrentItem(currentTab, true);
        handler.sendEmptyMessage(MSG_SET_PAGE);
    }

    /**
     * Each day page reports its dates here; the list is posted to the handler, which replaces the
     * tab titles with it.
     */
    private SmartHistoryFragment.DateListener dateListener=new SmartHistoryFragment.DateListener() {
		@Override
		public void onDates(ArrayList<String> dates) {
			Message m=new Message();
			m.what=MSG_REFRESH_TITLES;
			m.obj=dates;
			handler.sendMessage(m);
		}
	};

	/**
	 * Each page gets its tab position as dateIndex, e.g. the third tab gets 2, and all pages share
	 * the one dateListener.
	 */
	private BaseStockFragment createDayFragment(int position) {
		SmartHistoryFragment f = new SmartHistoryFragment();
		f.setDateListener2(dateListener);
		Bundle b = new Bundle();
		b.putInt("dateIndex", position );
		f.setArguments(b);
		return f;
	}
	
	@Override
    public void onResume() {
        super.onResume();
    }
	
	@Override
    public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved under the keys onCreate reads back when savedInstanceState is non-null.
		outState.putInt("RecordedUserLastTab",currentTab);
        outState.putParcelable("SaveItem", smartItem);
        outState.putBoolean("otherPageClickBool", otherPageClick);
        outState.putBoolean("isOnChangeGroup", isOnChangeGroup);
	}
	
	@Override
    protected void onDataReceived(Record record) {
		int total = record.count;
   }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    	// Opens on the restored tab, or the first tab on a fresh start, and then pushes the current
    	// item and flags to that page through the same path as a tab change.
    	selectPage(currentTab < 0 ? 0 : currentTab);
    	handler.sendEmptyMessage(MSG_RETURN_RESULT);
    }
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fresh start: values come from the launch arguments, and SMART_OTHER_PAGE_ENTER replaces
        // the false default only when the key is present.
        if (savedInstanceState == null) {
            smartItem = configBundle.getParcelable("SmartItem");
            if (configBundle.containsKey("SMART_OTHER_PAGE_ENTER")) {
                otherPageClick = configBundle.getBoolean("SMART_OTHER_PAGE_ENTER", false);
            }
            isOnChangeGroup = configBundle.getBoolean("isOnChangeGroup", false);
        }else {
            // getInt returns 0 when the key is missing, so a restore without a saved tab opens the
            // first tab.
            currentTab    = savedInstanceState.getInt("RecordedUserLastTab");
            smartItem = savedInstanceState.getParcelable("SaveItem");
            otherPageClick = savedInstanceState.getBoolean("otherPageClickBool", false);
            isOnChangeGroup = savedInstanceState.getBoolean("isOnChangeGroup", false);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    		Bundle savedInstanceState) {
        // Set before the base onCreateView runs, so that call already sees it true.
        shouldRegister = true;
    	super.onCreateView(inflater, container, savedInstanceState);
    	View actionBarView = inflater.inflate(LayoutRes.actionbar_style_simple2, container, false);
        StockAppUtils.setViewBackgroundDefault(actionBarView);
        ImageView iv_backbtn = (ImageView)actionBarView.findViewById(ViewIds.iv_order_back);
        iv_backbtn.setBackgroundResource(DrawableRes.btn_back_2);
        iv_backbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Pops this screen's entry off the parent manager's back stack.
                getParentFragmentManager().popBackStack();
            }
        });
        TextView title = (TextView)actionBarView.findViewById(ViewIds.actionbar_title);
        // Unit 0 is TypedValue.COMPLEX_UNIT_PX, so the 15 passed to DisplayUtil.toPx is already
        // converted to pixels.
        title.setTextSize(0, DisplayUtil.toPx(activity, 15));
        title.setTextColor(0xffe1e1e1);
        title.setGravity(Gravity.CENTER);
        title.setText("歷史紀錄");
        ((LinearLayout) actionBarView.findViewById(ViewIds.btn_layout_right)).setVisibility(View.INVISIBLE);;
        
        // Replaces the standard action bar content with the custom view; functionHost is reset and
        // its menu hidden while this screen shows.
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBar().setCustomView(actionBarView);
        functionHost.resetState();
        functionHost.setMenuVisible(false);
    	
        layoutProperties = AppConfigHelper.getMessages(activity);
        stringProperties = AppConfigHelper.getConfig(activity);
        // Both settings are comma separated; the defaults give five names and five codes. Only the
        // number of codes is used, to decide how many pages to create.
        historyNames = AppConfigHelper.getConfig(activity).getProperty("SMART_HISTORY_NAME","--/--,--/--,--/--,--/--,--/--").split(",");
        historyCodes = AppConfigHelper.getConfig(activity).getProperty("SMART_HISTORY_CODE","0,1,2,3,4").split(",");

        rootView = inflater.inflate(LayoutRes.smart_choose_main_layout, container, false);
        viewPager = (DratetoViewPager) rootView.findViewById(ViewIds.smartchoose_viewpager);
        tabFragments = new ArrayList<Fragment>();

        tabStrip = (PagerSlidingTabStrip)rootView.findViewById(ViewIds.tabs);
        tabStrip.setTextSize(14);

    	// Pages are indexed by position, not by the code's value; e.g. codes 0,1,2 give pages with
    	// dateIndex 0, 1 and 2.
    	for(int i=0; i < historyCodes.length;i++){
    		tabFragments.add(createDayFragment(i));
        }

        tabTitles = new ArrayList<String>();
        for (int i = 0; i < historyNames.length; i++) {
            tabTitles.add(historyNames[i]);
        }

        // Page count is the smaller of the title and fragment counts, so getItem stays within the
        // fragment list.
        pagerAdapter = new TabAdapter(getChildFragmentManager(), tabFragments, tabTitles);

        viewPager.setAdapter(pagerAdapter);
        // The strip is bound after the adapter is set, so it reads titles and count from the
        // adapter.
        tabStrip.setViewPager(viewPager);
        viewPager.addOnPageChangeListener(pageChangeListener);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Each onCreateView adds the listener to a new pager, and removing it here drops the
        // registration held by the old view.
        viewPager.removeOnPageChangeListener(pageChangeListener);
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			selectPage(position);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}
		
		@Override
		public void onPageScrollStateChanged(int state) {
			// Only the first state change after selectPage sends the result; later drag, settle
			// and idle changes find the flag cleared.
			if (_blockSelectPage) {
				_blockSelectPage = false;
				handler.sendEmptyMessage(MSG_RETURN_RESULT);
			}
		}
	};
	
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// The reported dates become the titles, and since getCount takes the smaller size,
			// three dates against five pages shows three tabs.
			case MSG_REFRESH_TITLES:
				ArrayList<String> dataS=(ArrayList<String>)msg.obj;
				if(pagerAdapter!=null){
					pagerAdapter.setTitles(dataS);
					pagerAdapter.notifyDataSetChanged();
				}
				if(tabStrip!=null)
					tabStrip.refreshTabs();
				return true;
			case MSG_SET_PAGE:
				// Moves the strip's highlight to the pager's tab, then asks the current page, if
				// the pager has attached it, to refresh.
				tabStrip.setCurrentPage(currentTab);
				if(pagerAdapter!=null && pagerAdapter.getPageFragment(currentTab)!=null)
					pagerAdapter.getPageFragment(currentTab).onRefresh();
				break;
			case MSG_RETURN_RESULT:
				// Packs the item and flags under the same keys onCreate reads from the launch
				// arguments and hands them to the current page as an activity result with request
				// code 10 and result code 100.
				Bundle b = new Bundle();
				if(smartItem!=null)
					b.putParcelable("SmartItem", smartItem);
				b.putBoolean("SMART_OTHER_PAGE_ENTER", otherPageClick);
				b.putBoolean("isOnChangeGroup", isOnChangeGroup);
				Intent intent = new Intent();
				intent.putExtras(b);
				if(pagerAdapter!=null && pagerAdapter.getPageFragment(currentTab)!=null)
				pagerAdapter.getPageFragment(currentTab).onActivityResult(10, 100, intent);
				return true;
			}
			return false;
		}
	});
    
    /**
     * Pages come from the list built in onCreateView; titles can be swapped later by setTitles
     * while the fragment list stays the same.
     */
    private class TabAdapter extends FragmentPagerAdapter {
    	
        private ArrayList<Fragment> fragments;
        private ArrayList<String> titles;
        private FragmentManager fragmentManager;
        
        public TabAdapter(FragmentManager fm, ArrayList<Fragment> fragments, ArrayList<String> titles) {
            super(fm);
            this.fragmentManager = fm;
            this.fragments = fragments;
            this.titles = titles;
        }

        @Override
        public int getCount() {
            // With no fragment list the pager is empty; otherwise the count is the smaller of the
            // title and fragment counts.
            if(fragments == null){
            	return 0;
            }else{
            	return Math.min(titles.size(), fragments.size());
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
        
        // Finds the page fragment by the tag the pager adapter gave it
        public BaseStockFragment getPageFragment(int position) {
        	 // FragmentPagerAdapter tags each page it attaches as
        	 // android:switcher:<viewId>:<itemId>, and itemId defaults to the position; before the
        	 // page is attached this returns null, which both handler callers check.
        	 return (BaseStockFragment) fragmentManager.findFragmentByTag("android:switcher:" + 
      	    		   ViewIds.smartchoose_viewpager + ":" + 
      	    	   position);
        }
        
        /**
         * The new list replaces the old one, so its size bounds the page count.
         */
        public void setTitles(ArrayList<String> titles) {
        	this.titles = titles;
        }
        
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
    	// Back dismisses the popup when it is showing and consumes the key; otherwise the base
    	// class handles it, as it does every other key.
    	if(keyCode == KeyEvent.KEYCODE_BACK){
    		if(selectGroupPopup != null && selectGroupPopup.isShowing()){
    			selectGroupPopup.dismiss();
    			return true;
    		}else{
    			return super.onKeyDown(keyCode, event);
    		}
    	}
    	
    	return super.onKeyDown(keyCode, event);
    }
    
   
}
