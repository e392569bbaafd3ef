/*
 * Shows a tabbed pager for editing finance lists, one page per market enabled in the mode bitmask.
 * onCreate reads an optional preselected market and builds the ordered market map that
 * onCreateView needs. onCreateView then installs a custom action bar, builds the pages, drops
 * markets without one, and wires the adapter and tab strip. The tab index is kept in
 * EncryptedPreferences, and closing by back icon or back key saves every page's state before
 * leaving.
 */
package cyrenor;

import app.bradelix.FinanceListHelper;
import app.prefs2.EncryptedPreferences;
import app.settings.LayoutIds;
import com.drateto.function.ViewIds;
import app.util.DebugLog;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.drateto.securities.object.Properties;
import com.drateto.securities.object.UserGroup;
import com.drateto.trade.account.BaseFragment;
import com.drateto.variable.object.trade.SeldaRexMarket;
import com.drateto.widget.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import seldarex.ui.BaseFinanceEditView;
import seldarex.ui.OptionSearchEditView;
import seldarex.ui.OsfSearchEditView;
import seldarex.ui.StockCodeEditView;
import seldarex.ui.StockSearchEditView;

public class SeldaRexFinanceListEditFragment extends BaseFragment implements PagerSlidingTabStrip.OnTabListener, ViewPager.OnPageChangeListener {
	/**
	 * Insertion-ordered, so tab order follows the checks in loadMarkets; after onCreateView it
	 * stays in step with marketPages, position for position.
	 */
	private LinkedHashMap<SeldaRexMarket, String> marketNames;
	private SeldaRexPagerAdapter pagerAdapter;
	private ArrayList<BaseFinanceEditView> marketPages;

	private View actionBarView;
	private View contentView;
	private ViewPager viewPager;

	private SeldaRexMarket selectedMarket;

	protected View inflateActionBarView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(LayoutIds.actionbar_seldarex, container, false);
	}

	/**
	 * Moves the pager and stores the index, so the next opening without a preselected market
	 * returns to this tab.
	 */
	private void selectPage(int index) {
		viewPager.setCurrentItem(index);
		EncryptedPreferences prefs = new EncryptedPreferences(getContext());
		prefs.initDefault();
		prefs.putInt("FinanceListEditTabIndex", index);
	}

	/**
	 * Picks the edit view class per market; markets with no case here, such as OSTOCK, yield null
	 * and lose their tab in onCreateView.
	 */
	private BaseFinanceEditView createMarketPage(SeldaRexMarket marketType) {
		String cfSrv = UserGroup.getInstance().getUserAt(0).getQueryData();
		// Load the list config of the first user for this market.
		FinanceListHelper.FinanceListConfig config = FinanceListHelper.load(getContext(), cfSrv, marketType);
		
		BaseFinanceEditView view = null;
		switch (marketType) {
		case STOCK:
			view = new StockCodeEditView(getContext(), config, marketType);
			break;
		case TW_FUTURES:
			view = new StockSearchEditView(getContext(), config, marketType);
			break;
		case TW_OPTIONS:
			view = new OptionSearchEditView(getContext(), config, marketType);
			break;
		case OVERSEAS_FUTURES:
			view = new OsfSearchEditView(getContext(), config, marketType);
			break;
		}
		
		return view;
	}

	/**
	 * Counts the entries before selectedMarket in map order; with STOCK, TW_FUTURES and TW_OPTIONS
	 * present and TW_OPTIONS selected, it returns 2. A market absent from the map gives the entry
	 * count.
	 */
	private int findSelectedIndex() {
		if (selectedMarket == null) {
			return 0;
		}

		int index = 0;
		for (Map.Entry<SeldaRexMarket, String> pair : marketNames.entrySet()) {
			SeldaRexMarket key = pair.getKey();
			if (key == selectedMarket) {
				break;
			}
			index++;
		}
		return index;
	}

	/**
	 * A market is added when its value shares a bit with the mode; a mode sharing bits only with
	 * STOCK and OVERSEAS_FUTURES yields those two tabs, in that order.
	 */
	private void loadMarkets() {
		marketNames = new LinkedHashMap<SeldaRexMarket, String>();

		int mode = Properties.getInstance().mode;

		if ((SeldaRexMarket.STOCK.getValue() & mode) > 0) { //證劵
			marketNames.put(SeldaRexMarket.STOCK, "證劵");
		}
		if ((SeldaRexMarket.TW_FUTURES.getValue() & mode) > 0) { //期貨
			marketNames.put(SeldaRexMarket.TW_FUTURES, "期貨");
		}
		if ((SeldaRexMarket.TW_OPTIONS.getValue() & mode) > 0) { //選擇權
			marketNames.put(SeldaRexMarket.TW_OPTIONS, "選擇權");
		}
		if ((SeldaRexMarket.OSTOCK.getValue() & mode) > 0) { //複委託
			marketNames.put(SeldaRexMarket.OSTOCK, "複委託");
		}
		if ((SeldaRexMarket.OVERSEAS_FUTURES.getValue() & mode) > 0) { //海期
			marketNames.put(SeldaRexMarket.OVERSEAS_FUTURES, "海期");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// An argument "marketType" preselects that market's tab; without arguments the last chosen
		// tab is used.
		if (getArguments() != null) {
			selectedMarket = getArguments().getParcelable("marketType");
		}
		// Must run here, before onCreateView, which iterates the map.
		loadMarkets();
	}

	/**
	 * The back icon closes the editor like the back key does, and the right button, account title
	 * and multi-account icon are hidden.
	 */
	private void bindActionBar() {
		((ImageView) actionBarView.findViewById(ViewIds.iv_order_back))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						closeEditor();
					}
				});

		actionBarView.findViewById(ViewIds.btn_layout_right).setVisibility(View.GONE);
		actionBarView.findViewById(ViewIds.tv_account_title).setVisibility(View.GONE);
		actionBarView.findViewById(ViewIds.ic_multi_account).setVisibility(View.GONE);

		((TextView) actionBarView.findViewById(ViewIds.tv_function_title))
				.setText("自訂列表清單");
	}
	
	/**
	 * Clears the default bar look and installs the layout from the overridable
	 * inflateActionBarView; actionBarView must be set before bindActionBar looks up its children.
	 */
	private ActionBar setupActionBar(LayoutInflater inflater, ViewGroup container) {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setBackgroundDrawable(null);

		actionBarView = inflateActionBarView(inflater, container);
		actionBar.setCustomView(actionBarView);

		bindActionBar();
		return actionBar;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {

		actionBar = setupActionBar(inflater, container);

		contentView = inflater.inflate(LayoutIds.seldarex_financelist_edit, container, false);

		viewPager = (ViewPager) contentView.findViewById(ViewIds.viewpager);

		marketPages = new ArrayList<>();
		// Removing through the iterator keeps marketNames and marketPages aligned, so the
		// adapter's titles match its pages.
		for (Iterator<Map.Entry<SeldaRexMarket, String>> it = marketNames.entrySet().iterator(); it.hasNext();) {
			SeldaRexMarket key = it.next().getKey();
			BaseFinanceEditView page = createMarketPage(key);
			if (page == null) {
				it.remove();
				continue;
			}
			marketPages.add(page);
		}

		// The adapter reads its titles from marketNames now, so this must come after the removals
		// above.
		pagerAdapter = new SeldaRexPagerAdapter(getContext(), marketNames, marketPages);
		viewPager.setAdapter(pagerAdapter);

		PagerSlidingTabStrip slidingTabStrip = (PagerSlidingTabStrip) contentView.findViewById(ViewIds.tabs);
		slidingTabStrip.setOnTabListener(this);
		slidingTabStrip.setViewPager(viewPager);
		slidingTabStrip.setOnPageChangeListener(this);

		final EncryptedPreferences encryptedPrefs = new EncryptedPreferences(getContext());
		encryptedPrefs.initDefault();
		// A preselected market wins over the stored index, which is used as stored; selectPage
		// then saves the chosen index again.
		selectPage(selectedMarket == null
				? encryptedPrefs.getInt("FinanceListEditTabIndex", 0)
				: findSelectedIndex());

		return contentView;
	}

	private void closeEditor() {
		destroyPages();
		getFragmentManager().popBackStack();
	}

	private void destroyPages() {
		for (BaseFinanceEditView pageView : marketPages) {
			pageView.saveState();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * Serves the prebuilt page views instead of creating them, with titles copied from the map's
	 * values at construction.
	 */
	class SeldaRexPagerAdapter extends PagerAdapter {
		private Context context;
		private Map<SeldaRexMarket, String> markets;
		private List<BaseFinanceEditView> pages;
		private String[] titles;

		public SeldaRexPagerAdapter(Context ctx, Map<SeldaRexMarket, String> markets, List<BaseFinanceEditView> pages) {
			this.context = ctx;
			this.markets = markets;
			this.pages = pages;

			titles = new String[markets.size()];
			int index = 0;
			for (Map.Entry<SeldaRexMarket, String> pair : markets.entrySet()) {
				titles[index++] = pair.getValue();
			}
		}

		@Override
		public int getCount() {
			return pages == null ? 0 : pages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			// instantiateItem returns the page view itself as the key, so identity is the match.
			return view == obj;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// The same view object is added again whenever its position is instantiated.
			View pageView = pages.get(position);
			container.addView(pageView);
			return pageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only detaches the view; it stays in pages for reuse.
			container.removeView(pages.get(position));
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles == null ? null : titles[position];
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageSelected(int position) {
		// Swiping only logs; unlike a tab click, it neither saves page state nor stores the index.
		DebugLog.log(
				"SeldaRexFinanceListEditFragment:onPageSelected(" + position + ")");
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onTabClick(int position) {
		// Saves the state of the page at the clicked position, then switches to it and stores its
		// index.
		marketPages.get(position).saveState();

		selectPage(position);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		int action = event.getAction();
		// Action 0 is ACTION_DOWN, so the editor closes on the press, and returning true keeps the
		// base class from handling the key too.
		if (action == 0 && keyCode == 4) {    //handle key-back
			closeEditor();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
}
