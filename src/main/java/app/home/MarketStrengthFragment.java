/*
 * Builds a screen of four three-column stock grids and two volume lists from one layout, filling
 * each with a single sample item made in onCreateView. The four grid adapters are all given
 * strongWeakItems and the two list adapters fundItems, so the grids show identical content and so
 * do the lists. Both lists are cleared before the sample is added, which keeps repeated view
 * creation from adding duplicates. Row and column sizes come from the screen size: three in
 * onCreate, and the grid row height in onCreateView.
 */
package app.home;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drateto.function.BaseStockFragment;
import com.drateto.function.LayoutRes;
import com.drateto.function.ViewIds;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.widget.FinanceRowLayout;

import java.util.ArrayList;

public class MarketStrengthFragment extends BaseStockFragment {

	private boolean enabled = false;

	private View mainView;

	private GridView strongMarketGrid;
	private GridView weakMarketGrid;
	private ListView marketFundsList;
	private GridView strongCabinetGrid;
	private GridView weakCabinetGrid;
	private ListView cabinetFundsList;

	/**
	 * Shared by all four grid adapters; created in the constructor so it exists before any view is
	 * built.
	 */
	private ArrayList<STKItem> strongWeakItems;
	/**
	 * Shared by both volume lists.
	 */
	private ArrayList<STKItem> fundItems;

	private StockRowAdapter strongMarketAdapter;
	private StockRowAdapter weakMarketAdapter;
	private VolumeAdapter marketFundsAdapter;
	private StockRowAdapter strongCabinetAdapter;
	private StockRowAdapter weakCabinetAdapter;
	private VolumeAdapter cabinetFundsAdapter;

	/**
	 * Pixel sizes derived from the screen; see onCreate and onCreateView for the formulas.
	 */
	private int stockRowHeight;
	private int fundRowHeight;
	private int columnWidth;
	private int progressWidth;

	int textSizeSp = 8;

	public MarketStrengthFragment() {

		strongWeakItems = new ArrayList<STKItem>();
		fundItems = new ArrayList<STKItem>();

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On a 1920 by 1080 screen, volume rows are 1920/12 = 160 pixels high and each column is
		// 1080/4 = 270 wide.
		fundRowHeight = (int) (DisplayUtil.getScreenHeight(activity) / 12f);
		columnWidth = (int) (DisplayUtil.getScreenWidth(activity) / 4f);
		// The bar is a quarter of the width minus 6dp on each side; at 3 pixels per dp that is 270
		// - 36 = 234 pixels.
		progressWidth = (int) (DisplayUtil.getScreenWidth(activity) / 4f - DisplayUtil
				.dpToPx(activity, 6) * 2);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// A seventh of the screen height, e.g. 1920/7 = 274 pixels after the cast truncates 274.3.
		stockRowHeight = (int) (DisplayUtil.getScreenHeight(activity) / 7f);
		// Config Loading
		layoutProperties = AppConfigHelper.getMessages(activity);
		stringProperties = AppConfigHelper.getConfig(activity);

		mainView = inflater
				.inflate(LayoutRes.price_twstock_mainlayout, container, false);

		((FinanceRowLayout) mainView.findViewById(ViewIds.onmarket_strong_title))
				.setIsStockV2(true);

		((FinanceRowLayout) mainView.findViewById(ViewIds.onmarket_weak_title))
				.setIsStockV2(true);

		((FinanceRowLayout) mainView.findViewById(ViewIds.onmarket_funds_title))
				.setIsStockV2(true);

		((FinanceRowLayout) mainView
				.findViewById(ViewIds.oncabinet_strong_title))
				.setIsStockV2(true);

		((FinanceRowLayout) mainView.findViewById(ViewIds.oncabinet_weak_title))
				.setIsStockV2(true);

		((FinanceRowLayout) mainView
				.findViewById(ViewIds.oncabinet_funds_title))
				.setIsStockV2(true);

		strongMarketGrid = ((GridView) mainView
				.findViewById(ViewIds.onmarket_strong_gridview));
		weakMarketGrid = ((GridView) mainView
				.findViewById(ViewIds.onmarket_weak_gridview));
		marketFundsList = ((ListView) mainView
				.findViewById(ViewIds.onmarket_funds_listview));

		// A cache color hint of 0 (transparent) lets the background show through while scrolling;
		// each grid lays out three items per row.
		strongMarketGrid.setCacheColorHint(0);
		strongMarketGrid.setNumColumns(3);
		weakMarketGrid.setCacheColorHint(0);
		weakMarketGrid.setNumColumns(3);

		strongCabinetGrid = ((GridView) mainView
				.findViewById(ViewIds.oncabinet_strong_gridview));
		weakCabinetGrid = ((GridView) mainView
				.findViewById(ViewIds.oncabinet_weak_gridview));
		cabinetFundsList = ((ListView) mainView
				.findViewById(ViewIds.oncabinet_funds_listview));

		strongCabinetGrid.setCacheColorHint(0);
		strongCabinetGrid.setNumColumns(3);
		weakCabinetGrid.setCacheColorHint(0);
		weakCabinetGrid.setNumColumns(3);

		// Cleared first because the same list survives view rebuilds of this instance, and each
		// build adds one sample.
		strongWeakItems.clear();

		// One sample stock item; the grid cells show its name, buy, upDnPrice and range.
		STKItem strongWeak = new STKItem();
		strongWeak.name = "樣本";
		strongWeak.code = "Sample";
		strongWeak.marketType = "1";
		strongWeak.buy = "100";
		strongWeak.sell = "100";
		strongWeak.upDnPrice = "10";
		strongWeak.range = "1";
		strongWeakItems.add(strongWeak);

		// All four adapters receive the same list, so a change to strongWeakItems shows in all
		// four grids after a refresh.
		strongMarketAdapter = new StockRowAdapter(strongWeakItems);

		strongMarketGrid.setAdapter(strongMarketAdapter);

		weakMarketAdapter = new StockRowAdapter(strongWeakItems);

		weakMarketGrid.setAdapter(weakMarketAdapter);

		strongCabinetAdapter = new StockRowAdapter(strongWeakItems);

		strongCabinetGrid.setAdapter(strongCabinetAdapter);

		weakCabinetAdapter = new StockRowAdapter(strongWeakItems);

		weakCabinetGrid.setAdapter(weakCabinetAdapter);

		fundItems.clear();

		// Sample volume row; volume must be an integer string because getView parses it.
		STKItem fund = new STKItem();
		fund.volume = "580";
		fund.name = "讀取中";
		fund.deal = "100億";
		fund.range = "58%";
		fundItems.add(fund);
		marketFundsAdapter = new VolumeAdapter(fundItems);

		marketFundsList.setAdapter(marketFundsAdapter);

		cabinetFundsAdapter = new VolumeAdapter(fundItems);

		cabinetFundsList.setAdapter(cabinetFundsAdapter);

		return mainView;
	}

	/**
	 * Binds strongWeakItems to grid cells. getCount, getItem and getView read the fragment's field
	 * directly rather than items; since every instance is built with that same list, the content
	 * matches.
	 */
	public class StockRowAdapter extends BaseAdapter {

		private ArrayList<STKItem> items;

		public StockRowAdapter(ArrayList<STKItem> newItems) {
			items = newItems;
		}

		@Override
		public int getCount() {
			// A null list reports zero items, and getView then skips binding text.
			if (strongWeakItems != null) {
				return strongWeakItems.size();
			} else {
				return 0;
			}
		}

		@Override
		public Object getItem(int position) {
			return ((strongWeakItems != null) ? strongWeakItems
					.get(position) : null);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			StockRowHolder tmp;
			View v = convertView;
			// New cells get a holder and a height of stockRowHeight; recycled ones reuse the
			// holder from the tag.
			if (v == null) {
				tmp = new StockRowHolder();
				v = activity.getLayoutInflater().inflate(
						LayoutRes.strong_weak_adapter_layout, parent, false);
				v.setLayoutParams(new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, stockRowHeight));

				tmp.nameText = (TextView) v
						.findViewById(ViewIds.strongroweak_name_txt);
				tmp.priceText = (TextView) v
						.findViewById(ViewIds.strongroweak_price_txt);
				tmp.changeText = (TextView) v
						.findViewById(ViewIds.updn_price_txt);
				tmp.percentText = (TextView) v
						.findViewById(ViewIds.updn_percent_txt);

				v.setTag(tmp);
			} else {
				tmp = (StockRowHolder) v.getTag();
			}

			if (strongWeakItems != null) {
				tmp.nameText.setText(strongWeakItems.get(position).name);
				// The price cell shows the buy field.
				tmp.priceText.setText(strongWeakItems.get(position).buy);
				tmp.changeText.setText(strongWeakItems.get(position).upDnPrice);
				tmp.percentText.setText(strongWeakItems.get(position).range);
			}
			return v;
		}
	}

	/**
	 * Binds a list of volume items to rows showing name, deal, range and a bar for volume.
	 */
	public class VolumeAdapter extends BaseAdapter {

		private ArrayList<STKItem> items;

		public VolumeAdapter(ArrayList<STKItem> newItems) {
			items = newItems;
		}

		@Override
		public int getCount() {
			if (items == null) {
				return 0;
			} else {
				return items.size();
			}
		}

		@Override
		public Object getItem(int position) {
			return ((items != null) ? items.get(position) : null);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			VolumeRowHolder tmp;
			View v = convertView;
			if (v == null) {
				tmp = new VolumeRowHolder();
				v = activity.getLayoutInflater().inflate(
						LayoutRes.fundeasy_adapter_layout, parent, false);
				v.setLayoutParams(new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, fundRowHeight));

				tmp.nameText = (TextView) v.findViewById(ViewIds.fundeasy_productname);
				tmp.dealText = (TextView) v.findViewById(ViewIds.fundeasy_productdeal);
				tmp.rangeText = (TextView) v.findViewById(ViewIds.fundeasy_productrange);
				tmp.volumeBar = (ProgressBar) v.findViewById(ViewIds.easyfund_volumeProgressBar);

				// Name, deal and range each take one column width and the full row height,
				// centered.
				tmp.nameText.setLayoutParams(new LinearLayout.LayoutParams(
						columnWidth, fundRowHeight));
				tmp.nameText.setGravity(Gravity.CENTER);
				// Passes a dp-to-px value to setTextSize in pixel units, so the text is scaled
				// by density once.
				tmp.nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, textSizeSp));

				tmp.dealText.setLayoutParams(new LinearLayout.LayoutParams(
						columnWidth, fundRowHeight));
				tmp.dealText.setGravity(Gravity.CENTER);
				tmp.dealText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, textSizeSp));

				tmp.rangeText.setLayoutParams(new LinearLayout.LayoutParams(
						columnWidth, fundRowHeight));
				tmp.rangeText.setGravity(Gravity.CENTER);
				tmp.rangeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, textSizeSp));

				ViewGroup.LayoutParams vp = tmp.volumeBar
						.getLayoutParams();
				vp.width = progressWidth;
				// The bar spans the row height minus 8dp above and below; at 160 pixels and 3
				// pixels per dp that is 160 - 48 = 112.
				vp.height = fundRowHeight - DisplayUtil
						.dpToPx(activity, 8) * 2;
				tmp.volumeBar.setLayoutParams(vp);

				v.setTag(tmp);
			} else {
				tmp = (VolumeRowHolder) v.getTag();
			}

			// Progress is out of 1000, so the sample volume "580" fills 58 percent of the bar; a
			// non-numeric or null volume makes parseInt throw.
			tmp.volumeBar.setMax(1000);

			tmp.volumeBar
					.setProgress(Integer.parseInt(items.get(position).volume));

			// 5 pixels of top and bottom padding, reapplied on every bind.
			tmp.volumeBar.setPadding(0, 5, 0, 5);

			tmp.nameText.setText(items.get(position).name);
			tmp.dealText.setText(items.get(position).deal);
			tmp.rangeText.setText(items.get(position).range);

			return v;
		}

	}

	/**
	 * Caches the four text cells of a grid item so getView skips repeated lookups on recycled
	 * views.
	 */
	public class StockRowHolder {
		TextView nameText;
		TextView priceText;
		TextView changeText;
		TextView percentText;
	}

	/**
	 * Caches the cells of a volume row for the same reason.
	 */
	public class VolumeRowHolder {
		TextView nameText;
		TextView dealText;
		TextView rangeText;
		ProgressBar volumeBar;
	}

}
