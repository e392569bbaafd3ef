/*
 * Shows a stock's basic-information area as a row of four tabs above a child content container,
 * and swaps in a child fragment for the selected tab. loadTabs picks the tab codes and names from
 * string arrays, warrant or non-warrant depending on the stock type, and tags each tab view with
 * its code. showTabContent uses that tag to choose and configure the child. A click on a new tab
 * switches the child and saves the index in SettingsStore.extras. A click on the already selected
 * tab asks functionHost to open that tab's function as a full page. showItem, onViewCreated and
 * onActivityResult all end in updateSupportState and showTabContent, which index tabViews, so
 * onCreateView must have run loadTabs first.
 */
package com.drateto.function;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.prefs.PrefKeys;
import app.net.AppLog;
import app.navigation.StockAppUtils;
import app.events.SettingsStore;
import app.stockinfo.BrokerageFragment;
import app.stockinfo.CorpInfoFragment;
import app.stockinfo.CorpTradeFragment;
import app.stockinfo.NativeSpNewDealerFragment;
import app.stockinfo.NativeSpNewWPriceFragment;
import app.stockinfo.NativeStockInfoFragment;
import app.stockinfo.NativeStockJornalFragment;
import app.stockinfo.NativeStockPage;
import app.stockinfo.SpNewCompanyFragment;
import app.stockinfo.SpNewWDealerFragment;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.StockTypes;
import com.drateto.variable.utility.DisplayUtil;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * NewStockDetail: 基本資料
 */
public class NewStockInfoFragment extends BaseStockFragment {

	//stock property
	private String stockId = "";
	/**
	 * Current stock: every child gets it, loadTabs checks its type to choose warrant or normal
	 * tabs, and showItem copies its code into stockId.
	 */
	private STKItem stockItem;

	/**
	 * Parallel lists filled by loadTabs from string-array resources, where entry i belongs to tab
	 * view i.
	 */
	private ArrayList<String> tabCodes;
    private ArrayList<String> tabNames;
    private ArrayList<String> tabItems;

	private String functionItem;
	private String functionName;
	private String functionId;
	/**
	 * Index into tabViews. onCreateView restores it from SettingsStore.extras, defaulting to 0,
	 * and a click on a different tab updates it.
	 */
	private int selectedTab = 0;

	/**
	 * Forwarded to each child under the "NewStockDetail" key.
	 */
	private boolean isNewStockDetail2 = false;
	private boolean isSupported = true;//if function supported?

	//View
	private View rootView;
	/**
	 * Four view ids assigned in onCreateView. loadTabs reads tabNames and tabCodes at the same
	 * indexes, so each array needs at least four entries.
	 */
	private int[] tabViewIds;// each tab's layout Id
	private ArrayList<TextView> tabViews;

	/**
	 * Shared by all four tabs. It acts differently depending on whether the clicked tab is already
	 * the selected one.
	 */
	private View.OnClickListener tabClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// The index comes from the clicked view's position in tabViews, and fid is the tab
			// code that loadTabs stored as its tag.
			int index = tabViews.indexOf(v);
			String fid = tabViews.get(index).getTag().toString();

			// if current tab, click to open in new page
            if (selectedTab == index) {
            	// Codes n24, s2 and s8 have no full-page form, so re-clicking them does nothing.
            	// highlightTab gives these same codes no arrow.
            	if(fid.equals("n24") ||
            			fid.equals("s2") ||
            			fid.equals("s8"))
            		return;

                // The parent is notified with request 1002 before the full page is requested.
                getParentFragment().onActivityResult(1002, 0, null);
                Bundle bundle = new Bundle();
                // Chooses the full-page event by tab code, for example "S11" maps to
                // NewStockDetail_NativeSpBroker. Codes not listed fall back to NativeSpNewCorp.
                if(fid.equals("n06") || fid.equals("S5")){
                	bundle.putString("FunctionEvent", "NewStockDetail_NativeSpCorp");
                }else if(fid.equals("n08")){
                	bundle.putString("FunctionEvent", "NewStockDetail_NativeStockInfo_V2");
                }else if(fid.equals("n13") ||
                		fid.equals("S11") ||
                		fid.equals("paid01")){
                	bundle.putString("FunctionEvent", "NewStockDetail_NativeSpBroker");
                }else{
                	bundle.putString("FunctionEvent", "NativeSpNewCorp");
                }
        		bundle.putString("FunctionType", "EventManager");
        		// The page config carries the same stock, the tab code as fun_id and the composite
        		// key, plus fixed flags: isSeeMore true, NewStockDetail false, back true.
        		Bundle config = new Bundle();
        		config.putString("stkID", stockId);
        		config.putParcelable("stkItem", stockItem);
        		config.putBoolean("isSeeMore", true);
        		config.putBoolean("NewStockDetail", false);
        		config.putBoolean("back", true);
        		config.putString("fun_id", fid);
        		config.putInt("CompositeKey", compositeKey);
        		bundle.putBundle("Config", config);
        		functionHost.loadState(bundle);
            } else {
            	// Same value as index, which was computed from the same view.
            	selectedTab = tabViews.indexOf(v);

                showTabContent(selectedTab);

                // Stored so that onCreateView and request 1005 restore this tab. The parent is
                // then told with request 1006.
                SettingsStore.extras.putInt(PrefKeys.STOCKINFO_TAB, selectedTab);
                getParentFragment().onActivityResult(1006, 0, null);
            }
		}
	};

	/**
	 * Puts every tab back into the unselected colors and removes the arrow, ready for highlightTab
	 * to mark one tab.
	 */
	private void resetTabStyles(){
		for(int i = 0; i < tabViews.size(); i++){
			TextView tab = tabViews.get(i);
			tab.setBackgroundColor(-15064795);
			tab.setTextColor(-8089709);
			tab.setCompoundDrawables(null, null, null, null);
		}
	}

	Drawable arrowDrawable;
	/**
	 * Marks one tab as selected. The arrow goes on the right, with the 15dp bounds set in
	 * onCreateView.
	 */
	private void highlightTab(View v){
		v.setBackgroundColor(-10788508);
		// The tag is an Object compared by equals, so it matches only when the stored String
		// equals the code.
		if (!v.getTag().equals("n24") && !v.getTag().equals("s2") && !v.getTag().equals("s8")) ((TextView)v).setCompoundDrawables(null, null, arrowDrawable, null);
		((TextView)v).setTextColor(-2039584);
	}

	/**
	 * 5dp converted to pixels in onCreateView and applied as left and right padding.
	 */
	int tabPadding;// tab text padding
	private void loadTabs(){
    	//find warrant datas
    	if(StockTypes.isWarrantItem(activity, stockItem.type)){
    		tabCodes = new ArrayList<String>(Arrays.asList(getStringArray2("NEWSTOCK_WARRANT_INFO_CODE")));
            tabNames = new ArrayList<String>(Arrays.asList(getStringArray2("NEWSTOCK_WARRANT_INFO_NAME")));
            tabItems = new ArrayList<String>(Arrays.asList(getStringArray2("NEWSTOCK_WARRANT_INFO_ITEM")));
    	}else{
    		tabCodes = new ArrayList<String>(Arrays.asList(getStringArray2("NEWSTOCK_INFO_CODE")));
            tabNames = new ArrayList<String>(Arrays.asList(getStringArray2("NEWSTOCK_INFO_NAME")));
            tabItems = new ArrayList<String>(Arrays.asList(getStringArray2("NEWSTOCK_INFO_ITEM")));
    	}

    	// showItem can call this again after the view exists. Clearing first keeps tabViews at
    	// exactly four entries with indexes 0–3 instead of appending duplicates.
    	if(tabViews != null){
    		tabViews.clear();
    	}
        for(int i = 0; i< tabViewIds.length; i++){
        	TextView tv = ((TextView)rootView.findViewById(tabViewIds[i]));
        	// The size is converted from dp to pixels and set in COMPLEX_UNIT_PX, so it is not
        	// scaled a second time.
        	tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 12));
        	tv.setText(tabNames.get(i));
        	tv.setTag(tabCodes.get(i));
        	tv.getLayoutParams().height = DisplayUtil.dpToPx(activity, 28);
        	tv.setPadding(tabPadding, 0, tabPadding, 0);
        	tabViews.add(tv);

        	tv.setOnClickListener(tabClickListener);
        }
	}

    /**
     * Builds a new child on every call, even for the same tab, and passes it the current stock and
     * flags.
     */
    private void showTabContent(int index){
    	resetTabStyles();
		highlightTab(tabViews.get(index));

        BaseStockFragment fragment = null;
        String fid = tabViews.get(index).getTag().toString();
        Bundle bundle = new Bundle();
        bundle.putString("stkID", stockId);
        bundle.putParcelable("stkItem", stockItem);
        bundle.putBoolean("NewStockDetail", isNewStockDetail2);
        // For example, tag "s2" creates NativeSpNewWPriceFragment with an extra "idCode" equal to
        // stockId. n24, s8, S5 and S11 also get idCode. Any unlisted code gets CorpInfoFragment,
        // just like n06.
        if (fid.equals("n06")) {
        	fragment = new CorpInfoFragment();
        } else if (fid.equals("n08")) {
        	fragment = new NativeStockInfoFragment();
        } else if (fid.equals("n13")) {
        	fragment = new NativeSpNewDealerFragment();
        } else if (fid.equals("paid01")) {
        	fragment = new BrokerageFragment();
        } else if (fid.equals("n24")) {
        	bundle.putString("idCode", stockId);
        	fragment = new NativeStockJornalFragment();
        } else if (fid.equals("s2")) {
        	bundle.putString("idCode", stockId);
        	fragment = new NativeSpNewWPriceFragment();
        } else if (fid.equals("s8")) {
        	bundle.putString("idCode", stockId);
            fragment = new SpNewCompanyFragment();
        } else if (fid.equals("S5")) {
        	bundle.putString("idCode", stockId);
        	fragment = new CorpTradeFragment();
        } else if (fid.equals("S11")) {
        	bundle.putString("idCode", stockId);
        	fragment = new SpNewWDealerFragment();
        } else {
        	fragment = new CorpInfoFragment();
        }
        bundle.putBoolean("isComposite", isComposite);
        bundle.putString("fun_id", fid);
        bundle.putInt("CompositeKey", compositeKey);
        fragment.setArguments(bundle);
        // The child is added when the container is empty and replaced otherwise, tagged with its
        // class name. commitAllowingStateLoss does not throw when it runs after the state has been
        // saved.
        if(getChildFragmentManager().findFragmentById(ViewIds.content) == null){
    		getChildFragmentManager().beginTransaction().add(ViewIds.content, fragment, fragment.getClass().getName()).commitAllowingStateLoss();
    	}else{
    		getChildFragmentManager().beginTransaction().replace(ViewIds.content, fragment, fragment.getClass().getName()).commitAllowingStateLoss();
    	}

    	// Commits run asynchronously, so the flag is already set when the child's views are
    	// created; as in onViewCreated here, the flag triggers loading there.
    	fragment.stockChanged = true;
    }

    /**
     * Shows or hides all four tabs at once.
     */
    private void setTabsVisible(boolean showTabs){
		for(int i = 0; i < tabViews.size(); i++){
			if(showTabs){
				tabViews.get(i).setVisibility(View.VISIBLE);
			}else{
				tabViews.get(i).setVisibility(View.GONE);
			}
		}
    }

    /**
     * When the stock has cached function "100054", the tabs and content are shown and
     * notSupportView is hidden; otherwise the reverse. In both cases an existing child still
     * receives the current stock.
     */
    private void updateSupportState(){
    	View content = rootView.findViewById(ViewIds.content);
    	if(StockAppUtils.hasCachedFunction(activity, stockItem, "100054")){
    		setTabsVisible(true);
    		content.setVisibility(View.VISIBLE);
    		notSupportView.setVisibility(View.GONE);
    	}else{
    		setTabsVisible(false);
    		content.setVisibility(View.GONE);
    		notSupportView.setVisibility(View.VISIBLE);
    	}

    	Fragment f = getChildFragmentManager().findFragmentById(ViewIds.content);
    	if(f != null){
    		((BaseStockFragment)f).showItem(stockItem);
    	}
    }

    /**
     * Saves the same keys that onCreate reads back, so a recreated fragment keeps its stock and
     * flags.
     */
    @Override
    public void onSaveInstanceState(Bundle outState){
    	super.onSaveInstanceState(outState);

    	outState.putParcelable("stkItem", stockItem);
        outState.putString("functionItem", functionItem);
        outState.putString("functionName", functionName);
        outState.putString("functionID", functionId);
        outState.putString("stkID", stockId);
        outState.putBoolean("NewStockDetail", isNewStockDetail2);
        outState.putBoolean("isSupport", isSupported);
        outState.putBoolean("isComposite", isComposite);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
    	super.onViewCreated(view, savedInstanceState);

    	// The content is built here only when the stock changed before the view existed; otherwise
    	// showItem builds it.
    	if(stockChanged){
    		updateSupportState();
        	showTabContent(selectedTab);
    	}
    }

	@Override
	public void showLoading() {
		super.showLoading();

    	// Passes the loading state on to the child that is currently shown.
    	Fragment f = getChildFragmentManager().findFragmentById(ViewIds.content);
    	if(f != null){
    		((BaseStockFragment)f).showLoading();
    	}
	}

	/**
	 * Assigned in onCreateView. updateSupportState toggles it against the tabs and content.
	 */
	View notSupportView;
	/**
	 * Stores the stock and relabels tabs right away if the view is inflated, else onCreateView does
	 * it; content is rebuilt only once the view exists, else onViewCreated does it.
	 */
	@Override
	public void showItem(STKItem item) {
		super.showItem(item);

    	//初始化頂Tab
		this.stockItem = item;
		// The new code is put into each later child bundle and full-page config.
		this.stockId = item.code;
		if(this.rootView != null){
			this.loadTabs();
		}
		if(this.viewCreated){
			updateSupportState();
        	showTabContent(selectedTab);
		}
	}

	@Override
	public void onActivityCreated(Bundle backConfig) {
		super.onActivityCreated(backConfig);
		// The action bar is hidden while this screen is shown.
		getActionBar().hide();

		Intent intent = new Intent();
	    // The parent receives the id of this view's container with request 1003.
	    intent.putExtra("container_id", ((ViewGroup)getView().getParent()).getId());
		getParentFragment().onActivityResult(1003, 0, intent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 101 puts the shown child into loading. Request 1005 reloads the tab index saved
		// by a click and rebuilds the content.
		if (requestCode == 101) {
			BaseStockFragment fragment = (BaseStockFragment) getChildFragmentManager().findFragmentById(ViewIds.content);
			fragment.showLoading();
		}else if(requestCode == 1005){
			selectedTab = (int) SettingsStore.extras.get(PrefKeys.STOCKINFO_TAB);
			showTabContent(selectedTab);
		}
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Saved state takes priority over configBundle. Missing booleans default to NewStockDetail
        // false, isSupport true and isComposite true.
        if(savedInstanceState != null){
        	stockItem = savedInstanceState.getParcelable("stkItem");
        	functionItem = savedInstanceState.getString("functionItem");
            functionName = savedInstanceState.getString("functionName");
            functionId = savedInstanceState.getString("functionID");
            stockId = savedInstanceState.getString("stkID");
            isNewStockDetail2 = savedInstanceState.getBoolean("NewStockDetail", false);
            isSupported = savedInstanceState.getBoolean("isSupport", true);
            isComposite = savedInstanceState.getBoolean("isComposite", true);
        }else{
        	stockItem = configBundle.getParcelable("stkItem");
			functionItem = configBundle.getString("functionItem");
	        functionName = configBundle.getString("functionName");
	        functionId = configBundle.getString("functionID");
	        stockId = configBundle.getString("stkID");
	        isNewStockDetail2 = configBundle.getBoolean("NewStockDetail", false);
	        isSupported = configBundle.getBoolean("isSupport", true);
	        isComposite = configBundle.getBoolean("isComposite", true);
        }
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    	AppLog.debug("onCreateView, Fragment: " + getClass().getSimpleName() + " {" + this.compositeKey + "}");

    	//加載此復用的layout
        rootView = inflater.inflate(LayoutRes.newstockdetail_stockinfo, container, false);

        // The order here sets each tab's index, and through it the matching entries in the code
        // and name arrays.
        int[] vs = {ViewIds.textView0, ViewIds.textView1, ViewIds.textView2, ViewIds.textView3};
        this.tabViewIds = vs;
        tabViews = new ArrayList<TextView>();

        // setCompoundDrawables uses a drawable's existing bounds, so the arrow must have bounds
        // set before highlightTab uses it.
        arrowDrawable = this.activity.getResources().getDrawable(DrawableRes.afterinfo_bar_n);
        arrowDrawable.setBounds(0, 0, DisplayUtil.dpToPx(activity, 15), DisplayUtil.dpToPx(activity, 15));
        tabPadding = DisplayUtil.dpToPx(activity, 5);
        // Must run after tabViewIds, tabViews and tabPadding are set, because loadTabs reads all
        // three.
        loadTabs();

        //set not support layout
        notSupportView = rootView.findViewById(ViewIds.view_not_support);
        notSupportView.setBackgroundColor(-16777216);
        ((TextView)notSupportView.findViewById(ViewIds.text)).setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 16));
        ((TextView)notSupportView.findViewById(ViewIds.text)).setText(layoutProperties.getProperty("FUNCTION_NOT_SUPPORT_2"));

        // Restores the last selected tab index stored by the click listener, defaulting to 0.
        selectedTab = SettingsStore.extras.getInt(PrefKeys.STOCKINFO_TAB, 0);
        
        return rootView;
	}

}
