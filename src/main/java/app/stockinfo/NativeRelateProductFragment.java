/*
 * Shows the products related to one stock on three tabs: warrants, futures and option months. A
 * tab click first checks that tab's cached list and, when it is missing, sends a query through
 * PublishTelegram; CommonInfo.isRdxMode chooses between the RDX path and the standard path. The
 * warrants reply also fills featureCodes and optCode, and these decide whether the futures and
 * options tabs query or show an empty message. Replies and push updates store their lists in
 * fields and post message 0 to uiHandler, which picks what to show and feeds all three adapters.
 * showItem clears the caches so the next click queries again, and the selected tab persists in a
 * preference keyed by TAG.
 */
package app.stockinfo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.finance.StockBatch;
import app.net.AppLog;
import app.net.Listener;
import app.net.NetworkManager;
import app.net.ResponseHandler;
import app.net.TelegramResponse;
import app.plugin.PluginRegistry;
import androidx.core.content.ContextCompat;
import app.telegram.QueryBuilder;
import app.telegram.QuoteUrl;

import com.drateto.function.DrawableRes;
import com.drateto.function.LayoutRes;
import com.drateto.function.ViewIds;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.OptionData;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.nativeafter.NativeRelateOption;
import com.drateto.variable.object.nativeafter.NativeRelateWarrants;
import com.drateto.variable.object.nativeafter.NativeRelateWarrantsList;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.StockItemHelper;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.DratetoButton;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

/**
 * Fields and helpers used here but not declared here, such as activity, functionHost,
 * messageProperties, configProperties, noDataText, groupPos, pagePos, handleResultCode, setPrefInt
 * and sendEventManagerEvent, are inherited from NativeStockPage.
 */
public class NativeRelateProductFragment extends NativeStockPage {
	
	/**
	 * TAG is also part of the preference key TAG + "select_index", so renaming it loses the stored
	 * tab choice.
	 */
	private static String TAG = "NativeReleateProduct";
	private static boolean DEBUG = false;
	
	/**
	 * The click listeners set on these buttons are the only code that loads a tab. onRefresh and
	 * uiHandler message 1 reach them through performClick.
	 */
	private DratetoButton warrantsButton, featuresButton, optionsButton;
	
	/**
	 * Unselected tab text uses normalColor. selectedColor is used for the selected tab text and
	 * also for plain row text in the adapters.
	 */
	private final int normalColor = 0xffa3aeb2;
	private final int selectedColor = 0xffe1e1e1;
	
	/**
	 * Warrants in display order, as produced by groupWarrants. A null value means not loaded, and
	 * it makes the warrants click query again.
	 */
	private ArrayList<NativeRelateWarrants> warrantsList;
	/**
	 * relateList is the parsed warrants reply, and optCode falls back to it when optCode is unset.
	 */
	private NativeRelateWarrantsList relateList;
	/**
	 * These are the futures rows for tab 1. Push handlers index into this list by row position, so
	 * its order must match stockIndexBundle.
	 */
	private ArrayList<STKItem> stockItems;
	/**
	 * optionList holds one entry per option month, and each label ends with the MONTH_NAME
	 * message.
	 */
	private ArrayList<NativeRelateOption> optionList;
	
	private WarrantAdapter warrantAdapter;
	private FeatureAdapter featureAdapter;
	private OptionAdapter optionAdapter;
	
	private TextView itemNameView, itemTypeView, itemDateView, itemPriceView;
	private LinearLayout contentView3;
	/**
	 * uiHandler case 0 checks noDataShown before emptyShown, so noDataShown wins. Each tab click
	 * resets emptyShown but not noDataShown.
	 */
	private boolean noDataShown = false;
	private boolean emptyShown = false;
	
	/**
	 * onCreateView sets this to a quarter of the screen width; a 1080 px screen gives 270.
	 */
	private int columnWidth = 0; // 欄位的寬度
	/**
	 * 0 is warrants, 1 is futures and 2 is options. defaultTab is used when no preference is
	 * stored, and defaultTabIndex is the highest stored value accepted.
	 */
	private int selectedTab = 0;
	private int defaultTab = 0;
	private int defaultTabIndex = 2;
	
	private boolean firstLoad = true;
	
	private ListView warrantsListView, featuresListView, optionsListView;
	
	private LinearLayout contentLayout;
	private LinearLayout listItemView;
	private TextView notSupportView;
	
	/**
	 * Codes are separated by commas. An empty string splits into one empty code, which
	 * unsubscribePush skips.
	 */
	private String pendingCodes = "";
	private boolean pendingRefresh = false;
	/**
	 * pushHandler3 discards push updates while this is false.
	 */
	private boolean active = false;
	
	/**
	 * onRefresh sets this flag and every tab click listener clears it. onResume runs onRefresh
	 * again while the flag is still set.
	 */
	private boolean needRefresh = false;
	
	private View rootView;
	
	/**
	 * Push listener for this page. onNotice raises an alert and then redraws the futures list when
	 * the code in the notice is indexed in stockIndexBundle. onPayload hands a price update to
	 * pushHandler3 so that it runs through a Handler.
	 */
	private ResponseHandler pushCallback = new ResponseHandler() {

		@Override
		public void onNotice(String topic, String message) {
			functionHost.showAlert(activity, message);
			try {
				// The code is the seventh "@@" field of the second ";" part; for example
				// "h;a@@b@@c@@d@@e@@f@@X1" gives "X1". A shorter message throws, and the catch
				// below swallows the error.
				String[] fields = message.split(";")[1].split("@@");
				if (stockIndexBundle != null && stockIndexBundle.containsKey(fields[6])) {
					featureAdapter.setData(stockItems);
					uiHandler.sendEmptyMessage(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onPayload(String topic, String message, byte[] data) {
			// Only the first parsed item is used. An item whose code is not in stockIndexBundle is
			// dropped.
			STKItem item = ParserTelegram.parse(ParserTelegram.ParserType.PUSH, AppConfigHelper.copyAll(data)).items.get(0);
			if (stockIndexBundle.containsKey(item.code)) {
				Message msg = new Message();
				msg.what = stockIndexBundle.getInt(item.code);
				msg.obj = item;
				pushHandler3.sendMessage(msg);
			}
		}
	};
	
	@Override
	public void onResume() {
		super.onResume();
		
		// onCreateView already loads both property sets, so this only fills them when they are
		// still missing.
		if (messageProperties == null) {
			messageProperties = AppConfigHelper.getMessages(activity);//取得語系Properties
		}
		if (configProperties == null) {
			configProperties = AppConfigHelper.getConfig(activity);//取得config Properties
		}
		
		// The refresh replays the current tab click, and that click clears the flag again.
		if (needRefresh) {
			needRefresh = false;
			onRefresh();
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// onCreate reads this key back when it receives a non-null savedInstanceState.
		outState.putString("stkID", stockCode);
	}
	
	@Override
	public void onRefresh() {
		super.onRefresh();
		needRefresh = true;
		// selectedTab already equals the tab being clicked, so each listener queries only when its
		// data is null (warrantsList, stockItems or optionList). Otherwise it just redraws the
		// cached data.
		if (selectedTab == 0) {
			warrantsButton.performClick();
		} else if (selectedTab == 1) {
			featuresButton.performClick();
		} else if (selectedTab == 2) {
			if (optionsButton.hasOnClickListeners())
				optionsButton.performClick();
			else 
				optionsButton.performClick();
		}
	}
	
	@Override
	public void showItem(STKItem item) {
		super.showItem(item);
		
		if (DEBUG) Log.d(TAG, "setSTKItem");
		
		// When the code is null, stockCode becomes an empty string and stockName keeps its
		// previous value.
		if (item.code != null) {
			stockCode = item.code;
			stockName = item.name;
		} else {
			stockCode = "";
		}
		// stockItems and optionList are cleared too, so the futures and options tabs query again
		// for the new stock.
		warrantsList = null;
		stockItems = null;
		optionList = null;
		relateList = null;
		featureCodes = null;
		optCode = null;
		rdxCode = null;
	}
	
	/**
	 * stockCode is the code sent in every query of this page.
	 */
	private String stockCode;
	private String stockName;
	/**
	 * optCode comes from the warrants reply, and "0" means the stock has no options. rdxCode comes
	 * from the RDX options reply and is what an option row click passes on in RDX mode.
	 */
	private String optCode;
	private String rdxCode;
	/**
	 * featureCodes comes from the warrants reply. A null value means not loaded yet, and a first
	 * element of "0" means there are no futures.
	 */
	private String[] featureCodes;
	
	private final int tabWarrants = 0;
	private final int tabFeatures = 1;
	/**
	 * Maps a stock code to its row index in stockItems. Each futures query replaces it with a new
	 * empty Bundle, and the push handlers read it to find a row.
	 */
	private Bundle stockIndexBundle;
	
	/**
	 * A null or empty array returns false, so callers must check for null separately to tell "not
	 * loaded" apart from "no futures".
	 */
	private boolean isNoFeatureCode(String[] codes) {
		return codes != null && codes.length > 0 && "0".equals(codes[0]);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On a fresh start the code and an optional moveTabTo come from the arguments, so
		// getArguments must be set. On recreation only stkID is restored, and any moveTabTo is
		// ignored.
		if (savedInstanceState == null) {
			stockCode = getArguments().getString("stkID", "");
			// A missing key and an explicit -1 both leave the stored tab preference untouched.
			if (getArguments().getInt("moveTabTo", -1) != -1) {
				selectedTab = getArguments().getInt("moveTabTo", -1);
				setPrefInt(TAG + "select_index", selectedTab);
			}
		} else {
			stockCode = savedInstanceState.getString("stkID");
		}
		
		// A moveTabTo argument was stored as the tab preference above, so it wins here. It is
		// capped by defaultTabIndex (2), the last tab.
		selectedTab = getPrefIntCapped(TAG + "select_index", defaultTab, defaultTabIndex); 

		
	}
	
	@Override
	public View onCreateView(LayoutInflater i, ViewGroup c, Bundle s) {
		// The logged name has the form "NativeRelateProductFragment {key}", with compositeKey
		// inside the braces.
		String fname = this.getClass().getSimpleName();
		String sn = fname + " {" + compositeKey + "}";
		AppLog.info("onCreateView, Fragment: " + sn);
		messageProperties = AppConfigHelper.getMessages(activity);//取得語系Properties
		configProperties = AppConfigHelper.getConfig(activity);//取得config Properties
		
		columnWidth = (int)DisplayUtil.getScreenWidth(activity)/4;
		
		rootView = i.inflate(
				LayoutRes.native_relate_purduct,c,
				false);
		LinearLayout tablayout = (LinearLayout) rootView.findViewById(ViewIds.tab_layout);
		// The tab bar is fixed at 30 dp whatever its height is in the layout.
		tablayout.getLayoutParams().height = DisplayUtil.dpToPx(activity, 30);
		
		warrantsButton = (DratetoButton) rootView.findViewById(ViewIds.btn_warrants);
		featuresButton = (DratetoButton) rootView.findViewById(ViewIds.btn_features);
		optionsButton = (DratetoButton) rootView.findViewById(ViewIds.btn_options);
		warrantsButton.setText("權證");
		warrantsButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 13));
		warrantsButton.setTextColor(selectedColor);
		warrantsButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
		// The warrants click restyles all three buttons so that only this one looks selected. It
		// queries when nothing is cached; the reply arrives later in warrantsCallback or
		// warrantsListCallback, and those post the redraw.
		warrantsButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				needRefresh = false;
				emptyShown = false;
				warrantsButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
				warrantsButton.setTextColor(selectedColor);
				featuresButton.setTextColor(normalColor);
				featuresButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
				optionsButton.setTextColor(normalColor);
				optionsButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
				// The query is asynchronous, so warrantsList is still null below and the immediate
				// redraw is skipped until the reply arrives.
				if (warrantsList == null){
					if (CommonInfo.isRdxMode())
						queryWarrantsRdx();
					else
						queryWarrants();
				}

				selectedTab = tabWarrants;
				
				setPrefInt(TAG + "select_index", selectedTab);				
				if (warrantsList != null) {
					warrantAdapter.setData(warrantsList);
					warrantAdapter.notifyDataSetChanged();
					uiHandler.sendEmptyMessage(0);
				}
			}
			
		});
		featuresButton.setText("期貨");
		featuresButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 13));
		featuresButton.setTextColor(normalColor);
		featuresButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
		// If featureCodes is not loaded and the warrants have not been fetched either, the futures
		// click loads the warrants first. selectedTab is 1 when that reply arrives, so the reply
		// posts message 1, and that message clicks this button again with featureCodes filled in.
		featuresButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				needRefresh = false;
				emptyShown = false;
				featuresButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
				featuresButton.setTextColor(selectedColor);
				warrantsButton.setTextColor(normalColor);
				warrantsButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
				optionsButton.setTextColor(normalColor);
				optionsButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
				
				if (featureCodes == null) {
					// When warrants and relateList are both loaded but featureCodes is still null,
					// the reply carried no futures codes, so the empty message is shown.
					if (warrantsList != null && relateList != null) {
						emptyShown = true;
						uiHandler.sendEmptyMessage(0);
					} else {
						if (CommonInfo.isRdxMode()) {
							queryWarrantsRdx();
						} else {
							queryWarrants();
						}
					}
					
				} else if (isNoFeatureCode(featureCodes)) {
					emptyShown = true;
					uiHandler.sendEmptyMessage(0);
					
				} else if (selectedTab != tabFeatures || stockItems == null){
					if (CommonInfo.isRdxMode()) {
						queryFeaturesRdx();
					} else {
						queryFeatures();
					}
					
				}
				selectedTab = tabFeatures;
				setPrefInt(TAG + "select_index", selectedTab);	
				
				if (stockItems != null) {
					featureAdapter.setData(stockItems);
					featureAdapter.notifyDataSetChanged();
				}
				// This redraw runs even while a query is pending, so the header and list
				// visibility switch to tab 1 at once and an empty list shows until data arrives.
				uiHandler.sendEmptyMessage(0);
			}
			
		});
		optionsButton.setText("選擇權");
		optionsButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 13));
		optionsButton.setTextColor(normalColor);
		optionsButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
		optionsButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				needRefresh = false;
				emptyShown = false;
				optionsButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
				optionsButton.setTextColor(selectedColor);
				warrantsButton.setTextColor(normalColor);
				warrantsButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
				featuresButton.setTextColor(normalColor);
				featuresButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
				
				// When optCode is unset, it is taken from the already parsed warrants reply.
				if (optCode == null && relateList != null && relateList.Opt_code != null)
					optCode = relateList.Opt_code; 
				
				// This follows the same logic as the futures click. A null optCode after the
				// warrants have loaded means there is no option code, so the empty message is
				// shown. Otherwise the warrants load first and their reply clicks this tab again
				// through message 1.
				if (optCode == null)
				 {
					if (warrantsList != null && relateList != null) {
						emptyShown = true;
						uiHandler.sendEmptyMessage(0);
					} else {
						uiHandler.sendEmptyMessage(0);
						if (CommonInfo.isRdxMode()) {
							queryWarrantsRdx();
						} else {
							queryWarrants();
						}
					}
				} else if (optCode.equals("0")) {
					emptyShown = true;
					uiHandler.sendEmptyMessage(0);
					
				} else if (selectedTab != 2 || optionList == null){
					if (CommonInfo.isRdxMode()) {
						queryOptionsRdx();
					} else {
						queryOptions();
					}
				}
				selectedTab = 2;
				setPrefInt(TAG + "select_index", selectedTab);	
				if (optionList != null) {
					optionAdapter.setData(optionList);
					optionAdapter.notifyDataSetChanged();
					uiHandler.sendEmptyMessage(0);
				}
				uiHandler.sendEmptyMessage(0);
			}
			
		});
		
		// All three buttons are reset and then the restored selectedTab is highlighted, so the bar
		// matches the preference before any click happens.
		warrantsButton.setTextColor(normalColor);
		warrantsButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
		featuresButton.setTextColor(normalColor);
		featuresButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
		optionsButton.setTextColor(normalColor);
		optionsButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
		if (selectedTab == tabWarrants) {
			warrantsButton.setTextColor(selectedColor);
			warrantsButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
		} else if (selectedTab == tabFeatures) {
			featuresButton.setTextColor(selectedColor);
			featuresButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
		} else if (selectedTab == 2) {
			optionsButton.setTextColor(selectedColor);
			optionsButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
		}
		
		contentView3 = (LinearLayout) rootView.findViewById(ViewIds.content_view);
		listItemView = (LinearLayout) rootView.findViewById(ViewIds.list_item);
		listItemView.setBackgroundColor(0xff090a0b);
		itemNameView = (TextView) rootView.findViewById(ViewIds.item_name);
		itemNameView.getLayoutParams().height = DisplayUtil.dpToPx(activity, 20);
		itemPriceView = (TextView) rootView.findViewById(ViewIds.item_price_updn);
		itemPriceView.getLayoutParams().height = DisplayUtil.dpToPx(activity, 20);
		itemPriceView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 
				DisplayUtil.dpToPx(activity, 12));
		itemDateView = (TextView) rootView.findViewById(ViewIds.item_date_range);
		itemDateView.getLayoutParams().height = DisplayUtil.dpToPx(activity, 20);
		itemDateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 
				DisplayUtil.dpToPx(activity, 12));
		itemTypeView = (TextView) rootView.findViewById(ViewIds.item_type_price);
		itemTypeView.getLayoutParams().height = DisplayUtil.dpToPx(activity, 20);
		itemTypeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 
				DisplayUtil.dpToPx(activity, 12));
		
		warrantsListView = (ListView) rootView.findViewById(ViewIds.warrants_listview);
		featuresListView = (ListView) rootView.findViewById(ViewIds.features_listview);
		optionsListView = (ListView) rootView.findViewById(ViewIds.options_listview);
		warrantAdapter = new WarrantAdapter();
		featureAdapter = new FeatureAdapter();
		optionAdapter = new OptionAdapter();
		// When the view is recreated with warrants cached, they show at once. The futures and
		// options adapters receive their lists on the next message 0.
		if (warrantsList != null)
			warrantAdapter.setData(warrantsList);
		warrantsListView.setAdapter(warrantAdapter);
		featuresListView.setAdapter(featureAdapter);
		optionsListView.setAdapter(optionAdapter);
		
		contentLayout = (LinearLayout) rootView.findViewById(ViewIds.content_layout);
		noDataText = (TextView) rootView.findViewById(ViewIds.no_data_text);
		noDataText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					DisplayUtil.dpToPx(activity, 16));
		notSupportView = (TextView) rootView.findViewById(ViewIds.not_support_view);
		// This is the default text. When emptyShown is set, uiHandler replaces it with a message
		// specific to the tab.
		notSupportView.setText(messageProperties.getProperty("AFTER_NOT_SUPPORT"));
		notSupportView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
		DisplayUtil.dpToPx(activity, 16));
		// This is the same header setup as uiHandler case 0. The options tab hides the column
		// header row because its rows carry only a month.
		if (selectedTab == 0) {
			itemNameView.setText("權證名稱");
			itemTypeView.setText("類型");
			itemPriceView.setText("履約價");
			itemDateView.setText("最後交易日");
			warrantsListView.setVisibility(View.VISIBLE);
			featuresListView.setVisibility(View.GONE);
			optionsListView.setVisibility(View.GONE);
			listItemView.setVisibility(View.VISIBLE);
		} else if (selectedTab == 1) {
			itemNameView.setText("商品");
			itemTypeView.setText("成交");
			itemPriceView.setText("漲跌");
			itemDateView.setText("幅度");
			warrantsListView.setVisibility(View.GONE);
			featuresListView.setVisibility(View.VISIBLE);
			optionsListView.setVisibility(View.GONE);
			listItemView.setVisibility(View.VISIBLE);
		} else {
			warrantsListView.setVisibility(View.GONE);
			featuresListView.setVisibility(View.GONE);
			optionsListView.setVisibility(View.VISIBLE);
			listItemView.setVisibility(View.GONE);
		}
		
		return rootView;
	}
	
	/**
	 * For each non-empty code in pendingCodes, RDX mode sends a merge-push request built by
	 * QueryBuilder.buildPushStocks with no listener. The standard mode sends a clear message for
	 * that code's service type.
	 */
	private void unsubscribePush() {
		if (pendingCodes != null) {
			String[] codes = pendingCodes.split(",");
			for (int i=0;i<codes.length;i++)
			{
				if(codes[i].length() > 0)
				{
				if (CommonInfo.isRdxMode()) {
					String Codelist = "";
					if(codes.length>0)
					{
						for (int j = 0; j < codes.length; j++) {
							Codelist = codes[j] + ",";
						}
					}
					String query = QueryBuilder.getInstance().buildPushStocks(Codelist);
					PublishTelegram.getInstance().sendRdxMergePush(query, null);
				} else {
					PublishTelegram.getInstance().sendClearMessage(
							PublishTelegram.getInstance().getCodeServiceType(
									codes[i], false));
				}
				}
			}
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Queued redraws are removed so no handler message touches views after they are gone. The
		// push subscriptions and the listener are then dropped.
		uiHandler.removeCallbacksAndMessages(null);
		firstLoad = true;
		unsubscribePush();
		NetworkManager.getInstance().removePushListener(pushCallback);
	}
	
	/**
	 * Queued uiHandler messages are dropped before sending, including any pending message 1
	 * re-click. The enableOptionsContractExpiresOnFri feature chooses between a query built from
	 * optCode and one built from stockCode, both with the range 0 to 9999.
	 */
	private void queryOptions() {
		if (DEBUG) Log.d(TAG, "queryOptEx");
		String telegram = "";
		uiHandler.removeCallbacksAndMessages(null);
		
		if (PluginRegistry.stockService.isFeatureEnabled("enableOptionsContractExpiresOnFri")) {
			telegram = QueryBuilder.getInstance().buildOptionQueryDefault(optCode,0, 9999, "");
		} else {
			telegram = QueryBuilder.getInstance().buildOptionQuery(stockCode,0, 9999, "");
		}
		handleResultCode(PublishTelegram.getInstance().sendStockQuery("S",
				telegram,
				new Listener() {

					@Override
					public void onDisconnect() {
						ToastUtil.show(
								activity,
								messageProperties
										.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
					}

					@Override
					public void onMessage(TelegramResponse response) {
						if (response.resultCode == 0 && response.errorCode == 0) {
							// Each month entry is split on "Opt" and the part after it is kept.
							// For example "ABCOpt06" gives "06" followed by the MONTH_NAME text.
							OptionData optionData = ParserTelegram.parseOptionData(AppConfigHelper.copyAll(response.rawData));
							
							if (optionData != null) {
								String[] timelist = optionData.getMonths();
								optionList = new ArrayList<NativeRelateOption>();
								for (int i=0;i<timelist.length;i++){
									NativeRelateOption data = new NativeRelateOption();
									String[] temp = timelist[i].split("Opt");
									data.month = temp[1] + messageProperties.getProperty("MONTH_NAME");
									optionList.add(data);
								}
								optionAdapter.setData(optionList);
								uiHandler.sendEmptyMessage(0);
							}
						} else {
							ToastUtil.show(activity, response.message);
						}

					}
				}
	    ));
	}
	
	/**
	 * If featureCodes is not loaded, this loads the warrants when they are missing, and the
	 * warrants reply re-clicks the selected tab. With codes present, one query for stockCode is
	 * sent, and its reply arrives in stockItemsCallback.
	 */
	private void queryFeatures() {
		String telegram = null;
		
		if (stockItemBuffer == null) {
			stockItemBuffer = new ArrayList<STKItem>();
		} else {
			stockItemBuffer.clear();
		}
		stockIndexBundle = new Bundle();
		
		PublishTelegram.getInstance();
		if (featureCodes == null) {
			if (warrantsList == null) 
			{
				if (CommonInfo.isRdxMode()) {
					queryWarrantsRdx();
				} else {
					queryWarrants();
				}
			}
		} else {
			telegram = QueryBuilder.getInstance().buildQueryDefault(stockCode, "012345abcdefghijklmnrsopDEGIKLMWRSTU", 0, "03");
			
			handleResultCode( PublishTelegram.getInstance().sendStockQuery("S", telegram, stockItemsCallback));

		}
	}
	
	/**
	 * Shared reply handler for the standard and RDX futures queries. Replies that arrive after the
	 * fragment is detached are ignored apart from dismissing the progress dialog. RDX replies use
	 * parseCountedList, and standard replies use the QUERY parser.
	 */
	private Listener stockItemsCallback = new Listener() {

		@Override
		public void onDisconnect() {
			functionHost.dismissProgressDialog();
			if (!isAdded()) {
				return;
			}
			ToastUtil.show(
					activity,
					messageProperties
							.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));

		}

		@Override
		public void onMessage(TelegramResponse response) {
			functionHost.dismissProgressDialog();
			if (!isAdded()) {
				return;
			}
			if (response.resultCode == 0 && response.errorCode == 0) {

				StockBatch stockBatch;
				if(CommonInfo.isRdxMode()){
					stockBatch = ParserTelegram.parseCountedList(AppConfigHelper.copyAll(response.rawData));
				}
				else{
					stockBatch = ParserTelegram.parse(ParserTelegram.ParserType.QUERY ,AppConfigHelper.copyAll(response.rawData));
				}
				
				// An empty batch leaves stockItems as it was, which may be null, and the adapter
				// receives that value. For example, feature code "ABC1" gives the prefixes "ABC"
				// and "AB", so an item "ABD9" fails the first prefix but matches the second and is
				// added.
				if (stockBatch.items.size() > 0) {
					stockItems = new ArrayList<STKItem>();
					for (int i = 0 ; i < stockBatch.items.size() ; i++) {
						STKItem item = stockBatch.items.get(i);

						// Keep the items whose code starts with the prefix of a related feature code
						for (String featureCode:featureCodes) {
							// Every feature code must have at least 3 characters, or substring
							// throws. An item matching several feature codes is added only once.
							if (!stockItems.contains(item) && item.code.startsWith(featureCode.substring(0, 3)) ) {
								stockItems.add(item);						
							} else if (!stockItems.contains(item) && item.code.startsWith(featureCode.substring(0, 2)) ) {
								stockItems.add(item);						
							}
						}

					}
				}
				featureAdapter.setData(stockItems);
				uiHandler.sendEmptyMessage(0);
			} else {
				ToastUtil.show(activity,
						response.message);
				functionHost.dismissProgressDialog();
			}
			
		}
		
	};
	
	/**
	 * In the RDX variant, missing codes trigger the warrants query when either the warrants or the
	 * futures rows are null. With codes present, stockItems is cleared first, so a redraw before
	 * the reply shows an empty futures list. The subject URL with "1" is then requested.
	 */
	private void queryFeaturesRdx() {
		String telegram = null;

		if (stockItemBuffer == null) {
			stockItemBuffer = new ArrayList<STKItem>();
		} else {
			stockItemBuffer.clear();
		}
		stockIndexBundle = new Bundle();
		PublishTelegram.getInstance();
		if (featureCodes == null) {
			if (warrantsList == null || stockItems == null) 
			{
				queryWarrantsRdx();
			}
		} else {
			stockItems = null;
			String query = QuoteUrl.buildSubjectUrl(stockCode, "1");
			handleResultCode(PublishTelegram.getInstance().sendRdxMergePush(
					query, stockItemsCallback));
			}
	}
	
	/**
	 * This variant uses the subject URL with "2". The reply also sets rdxCode, which an option row
	 * click passes on. Its month strings are used as they come, followed by MONTH_NAME, without
	 * the "Opt" split.
	 */
	private void queryOptionsRdx() {
		if (DEBUG) Log.d(TAG, "queryOptExRDX");
		String query = "";
		uiHandler.removeCallbacksAndMessages(null);
		query = QuoteUrl.buildSubjectUrl(stockCode, "2");
	handleResultCode(PublishTelegram.getInstance().sendRdxMergePush(query,
			new Listener() {

				@Override
				public void onDisconnect() {
					ToastUtil.show(activity, messageProperties
							.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
				}

				@Override
				public void onMessage(TelegramResponse response) {
					if (response.resultCode == 0 && response.errorCode == 0) {
						OptionData optionData = ParserTelegram.parseOptionData(AppConfigHelper.copyAll(response.rawData));
						if (optionData != null) {
							String[] timelist = optionData.getMonths();
							optionList = new ArrayList<NativeRelateOption>();
							rdxCode = optionData.getUnderlyingCode();
							for (int i = 0; i < timelist.length; i++) {
								NativeRelateOption data = new NativeRelateOption();
								data.month = timelist[i]
										+ messageProperties
												.getProperty("MONTH_NAME");
								optionList.add(data);
							}
	
							optionAdapter.setData(optionList);
							uiHandler.sendEmptyMessage(0);
						}
	
					} else {
						ToastUtil.show(activity, response.message);
					}
	
				}
			}));
	}

	/**
	 * The RDX warrants query is concatTwo("SpNewStock", stockCode), sent by sendRdxGetQuery and
	 * answered in warrantsCallback. The standard path below adds "1" and is answered in
	 * warrantsListCallback.
	 */
	private void queryWarrantsRdx() {
		String thebodyStr = "";

		String telegram = "";

		thebodyStr = QueryBuilder.getInstance().concatTwo("SpNewStock",
				stockCode);

		telegram = thebodyStr;

		handleResultCode(PublishTelegram.getInstance().sendRdxGetQuery(
				telegram, warrantsCallback));
	}

	private void queryWarrants() {
		String telegram = QueryBuilder.getInstance().concatTriple("SpNewStock", stockCode, "1");
		handleResultCode(PublishTelegram.getInstance().sendStockQuery("S", telegram, warrantsListCallback));
	}
	
	/**
	 * The RDX warrants reply handler. A failure shows the toast and redraws but keeps any
	 * previously cached warrant data, unlike warrantsListCallback, which clears it.
	 */
	private Listener warrantsCallback = new Listener() {
		
		@Override
		public void onDisconnect() {
			functionHost.dismissProgressDialog();
			ToastUtil.show(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
			Message message = uiHandler.obtainMessage();
			message.what = 0;
			uiHandler.sendMessage(message);
					
		}
		
		@Override
		public void onMessage(TelegramResponse response) {
			functionHost.dismissProgressDialog();

			// indexOf must be greater than 0, so content that starts with "000" does not count as
			// success, while "x000..." does.
			if (response.resultCode == 0 && response.errorCode == 0
					&& response.content.indexOf("000") > 0) {
				if (DEBUG) Log.d(TAG, "telegramData.content="+response.content);
				relateList = ParserTelegram.parseRelateWarrants(response.content);
				// Both codes are stored on every successful reply, even one without a list, so the
				// futures and options clicks can tell "none" from "not loaded".
				featureCodes = relateList.feature_code;
				optCode = relateList.Opt_code;

				// A reply with a list produces the grouped warrantsList. The adapter gets the raw
				// list here, but message 0 then replaces it with warrantsList. A reply with no
				// futures and no options shows the no-data text, and any other empty reply shows
				// the tab's empty message.
				if (relateList.list != null) {
					warrantsList = (ArrayList<NativeRelateWarrants>) relateList.list
							.clone();
					groupWarrants();
					warrantAdapter.setData(relateList.list);
				}
				else if(isNoFeatureCode(featureCodes) && "0".equals(optCode)) {
					noDataText.setText(messageProperties.getProperty("LISTVIEW_NO_DATA"));
					noDataShown = true;
				} else {
					emptyShown = true;
				}
				// When the user is on another tab, message 1 replays that tab's click so it can
				// act on the codes that have just arrived.
				if (selectedTab != 0) {
					uiHandler.sendEmptyMessage(1);
				} else
					uiHandler.sendEmptyMessage(0);

			} else {
				ToastUtil.show(activity, response.message);
				Message message = uiHandler.obtainMessage();
				message.what = 0;
				uiHandler.sendMessage(message);
			}

		}
	};
	
	/**
	 * Merges a batch of quote updates into stockItems. The row comes from stockIndexBundle, and
	 * Bundle.getInt gives 0 for an unknown code. For a matching row, each non-null field replaces
	 * the row's value. An update with both upDnPrice and range null stops after the name, so an
	 * update carrying only deal "101" changes nothing else.
	 */
	private Handler stockItemsHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			StockBatch stockBatch = (StockBatch) msg.obj;
			for (STKItem stock:stockBatch.items) {
				int position = stockIndexBundle.getInt(stock.code);
				// For market-type-10 rows, the special tag is updated from the new deal unless the
				// update itself carries an I_E3 tag.
				if (AppConfigHelper.isMarketType10(activity,
						stockItems.get(position))) {
			
					if (stock.specialTag == null || !stock.specialTag.containsKey("I_E3")) {
						StockItemHelper.updateSpecialTag(stockItems.get(position).specialTag, stock.deal);
					}
				}
				STKItem in = new STKItem();
				STKItem out = new STKItem();
				StockItemHelper.copy(in, stock);
				StockItemHelper.copy(out, stockItems.get(position));
				StockItemHelper.merge(out, in);
				for (int j = 0; j < stockItems.size(); j++) {
					if (stockItems.get(j).code.equals(stock.code)) {
						if (stock.name != null) {
							stockItems.get(j).name = stock.name;
						}
						String upDnPrice = stock.upDnPrice;
						String deal = stock.deal;
						String range = stock.range;
						if (upDnPrice == null
								&& range == null) {
							break;
						} else {
							if (upDnPrice != null) {
								stockItems.get(j).upDnPrice = upDnPrice;
							}
							if (deal != null) {
								stockItems.get(j).deal = deal;
							}
							if (range != null) {
								stockItems.get(j).range = range;
							}
						}
					}
				}
			}
			featureAdapter.setData(stockItems);
			uiHandler.sendEmptyMessage(0);
			return true;
		}
	});
	
	

	// Orders the warrants by type: 認購, 認售, 牛證, then all other types
	private void groupWarrants() {
		// The work is done in four passes over the list. Passes 0 to 2 copy the warrants whose
		// type matches watch[m] and blank that type in keepStatusList, and pass 3 copies
		// everything not yet blanked. Types [牛證, 認購, X, 認售] come out as [認購, 認售, 牛證, X], keeping
		// their original order within each group. The copies carry only price, name, code, expiry
		// date and type.
		String[] watch = new String[] { "認購", "認售", "牛證" };
		ArrayList<NativeRelateWarrants> allStockList = (ArrayList<NativeRelateWarrants>) warrantsList.clone();
		ArrayList<NativeRelateWarrants> keepStatusList = (ArrayList<NativeRelateWarrants>) warrantsList.clone();

		ArrayList<NativeRelateWarrants> newList = new ArrayList<NativeRelateWarrants>();
		ArrayList<NativeRelateWarrants> tag = new ArrayList<NativeRelateWarrants>();
		for (int m = 0; m < (watch.length + 1); m++) {	
			for (int k = 0; k < warrantsList.size(); k++) {
				
				
				
				if (m < watch.length) {
					if (watch[m].equals(keepStatusList.get(k).type)) {

						NativeRelateWarrants observeStockData = new NativeRelateWarrants();
						observeStockData.price = allStockList.get(k).price;
						observeStockData.stock_name = allStockList.get(k).stock_name;
						observeStockData.stock_code = allStockList.get(k).stock_code;
						observeStockData.expire_date = allStockList.get(k).expire_date;
						observeStockData.type = allStockList.get(k).type;

						newList.add(observeStockData);
						keepStatusList.get(k).type = "";
					}
				} else {
					if (!"".equals((keepStatusList.get(k)).type)) {	
			
						NativeRelateWarrants observeStockData = new NativeRelateWarrants();
						observeStockData.price = allStockList.get(k).price;
						observeStockData.stock_name = allStockList.get(k).stock_name;
						observeStockData.stock_code = allStockList.get(k).stock_code;
						observeStockData.expire_date = allStockList.get(k).expire_date;
						observeStockData.type = allStockList.get(k).type;

						newList.add(observeStockData);
					}
					
				}
			}
		}
		warrantsList = (ArrayList<NativeRelateWarrants>)newList.clone();
			
	}
	
	/**
	 * Runs on the main thread. what 0 redraws and what 1 replays the selected tab's click; any
	 * other value is not handled and returns false.
	 */
	@SuppressLint("HandlerLeak") private Handler uiHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				
				// Case 0 shows exactly one state: no data, the empty message for the tab, the
				// lists, or, when warrants are missing on tab 0, only the no-data text. The last
				// state breaks out before the adapters are touched.
				if (noDataShown) {
					contentLayout.setVisibility(View.GONE);
					contentView3.setVisibility(View.GONE);
					notSupportView.setVisibility(View.GONE);
					noDataText.setText(messageProperties.getProperty("LISTVIEW_NO_DATA"));
					noDataText.setVisibility(View.VISIBLE);
				} else if (emptyShown) {
					contentLayout.setVisibility(View.VISIBLE);
					contentView3.setVisibility(View.GONE);
					if (selectedTab == 0)
						notSupportView.setText(messageProperties.getProperty("AFTER_WARRENT_NO_DATA"));
					else if (selectedTab == 1)
						notSupportView.setText(messageProperties.getProperty("AFTER_FUTURE_NO_DATA"));
					else if (selectedTab == 2) 
						notSupportView.setText(messageProperties.getProperty("AFTER_OPTION_NO_DATA"));
					else
						notSupportView.setText(messageProperties.getProperty("AFTER_NOT_SUPPORT"));
					notSupportView.setVisibility(View.VISIBLE);
					noDataText.setVisibility(View.GONE);
				}else if (warrantsList != null || selectedTab != 0) {
					contentLayout.setVisibility(View.VISIBLE);
					contentView3.setVisibility(View.VISIBLE);
					notSupportView.setVisibility(View.GONE);
					noDataText.setVisibility(View.GONE);
				} else {
					contentLayout.setVisibility(View.GONE);
					noDataText.setVisibility(View.VISIBLE);
					break;
				}
				// All three adapters are refreshed on every redraw, although only the list for
				// selectedTab is visible.
				warrantAdapter.setData(warrantsList);
				featureAdapter.setData(stockItems);
				optionAdapter.setData(optionList);
				warrantAdapter.notifyDataSetChanged();
				featureAdapter.notifyDataSetChanged();
				optionAdapter.notifyDataSetChanged();
				if (selectedTab == 0) {
					itemNameView.setText("權證名稱");
					itemTypeView.setText("類型");
					itemPriceView.setText("履約價");
					itemDateView.setText("最後交易日");
					warrantsListView.setVisibility(View.VISIBLE);
					featuresListView.setVisibility(View.GONE);
					optionsListView.setVisibility(View.GONE);
					listItemView.setVisibility(View.VISIBLE);
				} else if (selectedTab == 1) {
					itemNameView.setText("商品");
					itemTypeView.setText("成交");
					itemPriceView.setText("漲跌");
					itemDateView.setText("幅度");
					warrantsListView.setVisibility(View.GONE);
					featuresListView.setVisibility(View.VISIBLE);
					optionsListView.setVisibility(View.GONE);
					listItemView.setVisibility(View.VISIBLE);
				} else {
					warrantsListView.setVisibility(View.GONE);
					featuresListView.setVisibility(View.GONE);
					optionsListView.setVisibility(View.VISIBLE);
					listItemView.setVisibility(View.GONE);
				}
				break;
			// Message 1 is posted after a warrants reply so that a futures or options tab selected
			// in the meantime reruns its click with the new codes.
			case 1:
				if (selectedTab == 0) {
					warrantsButton.performClick();
				} else if (selectedTab == 1) {
					featuresButton.performClick();
				} else if (selectedTab == 2) {
					optionsButton.performClick();
				}
				break;
			default:
				return false;
			}
			return true;
		}
	});
	
	/**
	 * The standard warrants reply handler. Success requires the return code parsed from the UTF-8
	 * text to equal "000". On failure every cached warrant, futures code and option code is
	 * cleared and noDataShown is set. warrantsList is then null, so the next tab click queries
	 * again.
	 */
	private Listener warrantsListCallback = new Listener() {
		
		@Override
		public void onDisconnect() {
			ToastUtil.show(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
			functionHost.dismissProgressDialog();
					
		}
		
		@Override
		public void onMessage(TelegramResponse response) {
			functionHost.dismissProgressDialog();
			String fullCode = StockItemHelper.decodeUtf8(response.rawData);
			String code = ParserTelegram.parseReturnCode(fullCode);
			if (response.resultCode == 0 && response.errorCode == 0
					&& code.equals("000")) {
				if (DEBUG) Log.d(TAG, "telegramData.content="+response.content);
				relateList = new NativeRelateWarrantsList();
				relateList = ParserTelegram.parseRelateWarrants(StockItemHelper.decodeUtf8(response.rawData));
				featureCodes = relateList.feature_code;
				optCode = relateList.Opt_code;

				if (relateList.list != null) {
					warrantsList = (ArrayList<NativeRelateWarrants>) relateList.list
							.clone();
					groupWarrants();
					warrantAdapter.setData(relateList.list);
				} else if(isNoFeatureCode(featureCodes) && "0".equals(optCode)) {
					noDataText.setText(messageProperties.getProperty("LISTVIEW_NO_DATA"));
					noDataShown = true;
				} else {
					emptyShown = true;
				}
				if (selectedTab != 0) {
					uiHandler.sendEmptyMessage(1);
				} else
					uiHandler.sendEmptyMessage(0);

			} else {
				warrantsList = null;
				relateList = null;
				featureCodes = null;
				optCode = null;
				rdxCode = null;
				noDataShown = true;
				
				ToastUtil.show(activity, response.message);
				Message message = uiHandler.obtainMessage();
				message.what = 0;
				uiHandler.sendMessage(message);
				
			}
				
		}
	};
	
	/**
	 * Adapter for the warrants tab. It keeps its own clone of the list, and setData(null) keeps
	 * the previously set rows.
	 */
	private class WarrantAdapter extends BaseAdapter {
		private ArrayList<NativeRelateWarrants> warrants;
		/**
		 * Index 0 colours 認購, index 1 colours 認售, index 2 colours every other type, and index 3
		 * colours the price column.
		 */
		private final int[] upDownColors = new int[] {0xffff0000, 0xff00ff00, 0xffffffff, 0xffffb600};
		
		private int textSize, rowHeight, columnWidthA, columnWidthB;
		
		public void setData(ArrayList<NativeRelateWarrants> warrants) {
			if (warrants != null)
				this.warrants = (ArrayList<NativeRelateWarrants>) warrants.clone();
			textSize = DisplayUtil.dpToPx(activity, 14);
			// columnWidthB is a third of the screen and columnWidthA a third of the rest; a 1080
			// px screen gives 360 and 240.
			columnWidthB = (int) (DisplayUtil.getScreenWidth(activity)/3f);
			columnWidthA = (int) ((DisplayUtil.getScreenWidth(activity)-columnWidthB)/3f);
			rowHeight = DisplayUtil.dpToPx(activity, 48);
		}
		
		@Override
		public int getCount() {
			if (warrants != null && warrants != null && warrants.size() != 0)
				return warrants.size();
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View nowView = convertView;
			ItemViewHolder holder;

			if (convertView == null) {
				holder = new ItemViewHolder();

				nowView = activity.getLayoutInflater().inflate(LayoutRes.native_relate_w_f_item, parent, false);
				
				AbsListView.LayoutParams params = (AbsListView.LayoutParams) nowView.getLayoutParams(); 
				
				
				holder.nameView = (TextView) nowView.findViewById(ViewIds.item_name);
				holder.typePriceView = (TextView) nowView.findViewById(ViewIds.item_type_price);
				holder.updnPriceView = (TextView) nowView.findViewById(ViewIds.item_updn_price);
				holder.rangeDateView = (TextView) nowView.findViewById(ViewIds.item_range_date);
				
				nowView.setTag(holder);
			} else {
				holder = (ItemViewHolder) nowView.getTag();
			}
			// The columns show warrant name, type, price and expiry date, using the same view IDs
			// as the futures rows.
			if (warrants.get(position) != null) {
				holder.nameView.setText(warrants.get(position).stock_name);
				holder.nameView.setTextColor(selectedColor);
				holder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				holder.typePriceView.setText(warrants.get(position).type);
				if ("認購".equals(warrants.get(position).type))
					holder.typePriceView.setTextColor(upDownColors[0]);
				else if ("認售".equals(warrants.get(position).type))
					holder.typePriceView.setTextColor(upDownColors[1]);
				else
					holder.typePriceView.setTextColor(upDownColors[2]);
				holder.typePriceView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				holder.updnPriceView.setText(warrants.get(position).price);
				holder.updnPriceView.setTextColor(upDownColors[3]);
				holder.updnPriceView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				holder.rangeDateView.setText(warrants.get(position).expire_date);
				holder.rangeDateView.setTextColor(selectedColor);
				holder.rangeDateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			
			}
			
			// Each row click first reports the group and page positions to the parent fragment
			// with request code 1031. RDX mode then opens StockDetail straight away over all
			// warrants, with marketType "01", positioned at the clicked row. The standard mode
			// queries the clicked warrant and opens StockDetail with the first stock in the reply.
			nowView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// This stays -1 only if neither branch assigns it. RDX sets 0, and the
					// standard branch takes the return value of the send call. The result goes to
					// handleResultCode.
					int code = -1;
					ItemViewHolder holder = (ItemViewHolder) v.getTag();
					Bundle showDetailBundle = new Bundle();
					ArrayList<STKItem> stockSet = new ArrayList<STKItem>();
					if (CommonInfo.isRdxMode()) {
						code = 0;
						for(int i = 0; i < warrants.size(); i++) {
							STKItem stock = new STKItem();
							stock.name = warrants.get(i).stock_name;
							stock.code = warrants.get(i).stock_code;
							stock.deal = warrants.get(i).price;
							stock.marketType = "01";
							stockSet.add(stock);
						}
						Intent intent = new Intent();
						intent.putExtra("NativeBackGroup", groupPos);
						intent.putExtra("NativeBackIndex", pagePos);
						getParentFragment().onActivityResult(1031, 0, intent);
						showDetailBundle.putParcelableArrayList("ItemSet", stockSet);
						showDetailBundle.putInt("ItemPosition", position);
						sendEventManagerEvent("StockDetail", showDetailBundle);
					} else {
						String query = QueryBuilder.getInstance().buildDefaultStockQuery(warrants.get(position).stock_code);
						code= PublishTelegram.getInstance().sendStockQuery("S", query, new Listener() {
							
							@Override
							public void onMessage(TelegramResponse response) {
								functionHost.dismissProgressDialog();
								if (response.resultCode == 0 && response.errorCode == 0) {
									ArrayList<STKItem> list = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, response.rawData).items;
									// A reply with no stocks takes the error toast branch.
									if (list != null && !list.isEmpty() && list.get(0) != null) {
										Intent intent = new Intent();
										intent.putExtra("NativeBackGroup", groupPos);
										intent.putExtra("NativeBackIndex", pagePos);
										getParentFragment().onActivityResult(1031, 0, intent);
										Bundle bundle = new Bundle();
										bundle.putParcelableArrayList("ItemSet", list);
										bundle.putInt("ItemPosition", 0);
										sendEventManagerEvent("StockDetail", bundle);
									} else {
										ToastUtil.show(activity, messageProperties.getProperty("GetStockOptionInfoError"));
									}
								} else {
									ToastUtil.show(activity, response.message);
								}
							}
							
							@Override
							public void onDisconnect() {
								functionHost.dismissProgressDialog();
								ToastUtil.show(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
								Message message = uiHandler.obtainMessage();
								message.what = 0;
								uiHandler.sendMessage(message);
							}
						});	
					}
					handleResultCode(code);

				}
			});

			return nowView;
		}
		
	}

	/**
	 * Row holder shared by warrant and futures rows. For futures, typePriceView shows the deal,
	 * updnPriceView the price change and rangeDateView the percentage range.
	 */
	private class ItemViewHolder {
		TextView nameView;
		TextView typePriceView;
		TextView updnPriceView;
		TextView rangeDateView;
	}
	
	/**
	 * Applies one pushed quote to the row at msg.what, with the same field merge as
	 * stockItemsHandler.
	 */
	private Handler pushHandler3 = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (!active) {
				return true;
			}
			// The message 'what' carries the item's row index, looked up from stockIndexBundle by
			// code in onPayload.
			int position = msg.what;
			STKItem stock = (STKItem) msg.obj;
			String deal = stock.deal;
			if (AppConfigHelper.isMarketType10(activity,
					stockItems.get(position))) {

				if (stock.specialTag == null || !stock.specialTag.containsKey("I_E3")) {
					StockItemHelper.updateSpecialTag(stockItems.get(position).specialTag, stock.deal);
				}
			}
			STKItem in = new STKItem();
			STKItem out = new STKItem();
			StockItemHelper.copy(in, stock);
			StockItemHelper.copy(out, stockItems.get(position));
			StockItemHelper.merge(out, in);
			for (int j = 0; j < stockItems.size(); j++) {
				if (stockItems.get(j).code.equals(stock.code)) {
					if (stock.name != null) {
						stockItems.get(j).name = stock.name;
					}
					String upDnPrice = stock.upDnPrice;
					String deal2 = stock.deal;
					String range = stock.range;
					// When upDnPrice and range are both null, it returns before redrawing, so a
					// push that carries only a deal is not shown.
					if (upDnPrice == null && range == null) {
						return true;
					} else {
						if (upDnPrice != null) {
							stockItems.get(j).upDnPrice = upDnPrice;
						}
						if (deal2 != null) {
							stockItems.get(j).deal = deal2;
						}
						if (range != null) {
							stockItems.get(j).range = range;
						}
					}
				}
			}
			featureAdapter.setData(stockItems);
			uiHandler.sendEmptyMessage(0);

			return true;
		}

	});
	
	/**
	 * Each futures query empties or creates this buffer.
	 */
	private ArrayList<STKItem> stockItemBuffer;
	/**
	 * Adapter for the futures tab. It keeps the given list by reference without cloning, so
	 * changes made in place to stockItems show after notifyDataSetChanged.
	 */
	private class FeatureAdapter extends BaseAdapter {
		private ArrayList<STKItem> items;
		private final int[] upDownColors = {Color.RED, 0xff00ff00, 0xffffb600};
		private Drawable downBackground = null;
		private Drawable upBackground = null;
		
		private int textSize, rowHeight, columnWidthA, columnWidthB;
		
		public void setData(ArrayList<STKItem> items) {
			this.items = items;
			textSize = DisplayUtil.dpToPx(activity, 14);
			columnWidthB = (int) (DisplayUtil.getScreenWidth(activity)/3f);
			// columnWidthA is two ninths of the screen and columnWidthB a third; 1080 px gives 240
			// and 360.
			columnWidthA = (int) ((DisplayUtil.getScreenWidth(activity)*2f)/9f);
			rowHeight = DisplayUtil.dpToPx(activity, 32);
			
			// These backgrounds are used for the "/" and "*" up-down flags, with white text on
			// top.
			downBackground = ContextCompat.getDrawable(activity, DrawableRes.native_releate_product_txt_down_bg);
			upBackground = ContextCompat.getDrawable(activity, DrawableRes.native_releate_product_txt_up_bg);
		}
		
		@Override
		public int getCount() {
			if (items != null && items != null && items.size() != 0)
				return items.size();
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View nowView = convertView;
			ItemViewHolder holder;

			if (convertView == null) {
				holder = new ItemViewHolder();

				nowView = activity.getLayoutInflater().inflate(LayoutRes.native_relate_w_f_item, parent, false);
				
				AbsListView.LayoutParams params = (AbsListView.LayoutParams) nowView.getLayoutParams();
				
				holder.nameView = (TextView) nowView.findViewById(ViewIds.item_name);
				holder.typePriceView = (TextView) nowView.findViewById(ViewIds.item_type_price);
				holder.updnPriceView = (TextView) nowView.findViewById(ViewIds.item_updn_price);
				holder.rangeDateView = (TextView) nowView.findViewById(ViewIds.item_range_date);

				nowView.setTag(holder);
			} else {
				holder = (ItemViewHolder) nowView.getTag();
			}
			if (items.get(position) != null) {
				STKItem item = items.get(position);
				// The name is fitted into a quarter of the screen minus 10 px, which is 260 px on
				// a 1080 px screen.
				DisplayUtil.setAutoText(holder.nameView, item.name, (int)DisplayUtil.getScreenWidth(activity)/4 - 10, textSize, selectedColor);
				
				// Compute the range from the previous close when the server sends none
				if (item.range.equals("0") && !item.upDnPrice.equals("0")) {
					try {
						float yc =  Float.parseFloat(item.yClose);
						float upDn = Float.parseFloat(item.upDnPrice);
						float tempRange = 0;
						// The range is |upDn / yClose| × 100, shown with two decimals: yClose "50"
						// and upDn "1.5" give "3.00%". A zero yClose leaves 0. The result is
						// written back to item.range, so later draws skip this step, and a zero
						// result is stored as "0". A value that cannot be parsed shows the raw
						// range.
						if (Math.abs(yc) > 0) {
							tempRange = Math.abs((upDn/yc)*100);
						}
						
						NumberFormat formatter = new DecimalFormat("0.00"); 
										
						holder.rangeDateView.setText(formatter.format(tempRange)+"%");	
						if (tempRange == 0) {
							item.range = "0";
						} else {
							item.range = formatter.format(tempRange)+"%";	
						}
						
					} catch (NumberFormatException e) {
						holder.rangeDateView.setText(item.range);
					}
				} else {
					holder.rangeDateView.setText(item.range);	
				}

				holder.rangeDateView.setTextColor(upDownColors[2]);
				holder.rangeDateView.setBackground(null);
				// Range colour depends only on upDnFlag: "+" is red, "-" is green, and "/" or "*"
				// is white text on the down or up background. With no deal, or a range of "0", the
				// cell shows "-".
				if (item.deal != null && !"0".equals(item.range)) {
					if(item.upDnFlag.equals("+")) {
 						holder.rangeDateView.setTextColor(upDownColors[0]);
					} else if(item.upDnFlag.equals("-")) {
						holder.rangeDateView.setTextColor(upDownColors[1]);
					} else if(item.upDnFlag.equals("/")) {
 						holder.rangeDateView.setTextColor(Color.WHITE);
						holder.rangeDateView.setBackground(downBackground);
						
					} else if(item.upDnFlag.equals("*")) {
 						holder.rangeDateView.setTextColor(Color.WHITE);
						holder.rangeDateView.setBackground(upBackground);
													
					}
				} else {		
					holder.rangeDateView.setTextColor(upDownColors[2]); 
					holder.rangeDateView.setText("-");
				}
				holder.updnPriceView.setText(item.upDnPrice);
				holder.updnPriceView.setTextColor(upDownColors[2]);
				holder.updnPriceView.setBackground(null);
				// The price change shows "-" when it is null, "--" or "0", or when the range is
				// "0".
				if (item.upDnPrice == null || "--".equals(item.upDnPrice) || "0".equals(item.upDnPrice) || "0".equals(item.range)) {
					holder.updnPriceView.setTextColor(upDownColors[2]); 
					holder.updnPriceView.setText("-");
				} else {

					if(item.upDnFlag.equals("+")) {
						holder.updnPriceView.setTextColor(upDownColors[0]);
					} else if(item.upDnFlag.equals("-")) {
						holder.updnPriceView.setTextColor(upDownColors[1]);
					} else if(item.upDnFlag.equals("/")) {
 						holder.updnPriceView.setTextColor(Color.WHITE);
						holder.updnPriceView.setBackground(downBackground);
						
					} else if(item.upDnFlag.equals("*")) {
 						holder.updnPriceView.setTextColor(Color.WHITE);
						holder.updnPriceView.setBackground(upBackground);
					} 
				}
				holder.typePriceView.setText(item.deal);
				holder.typePriceView.setTextColor(upDownColors[2]);
				holder.typePriceView.setBackground(null);
				// The deal shows "-" when it is null or "0". Otherwise it takes the same flag
				// colouring as the other columns.
				if (item.deal == null || "0".equals(item.deal)) {
					holder.typePriceView.setTextColor(upDownColors[2]); 
					holder.typePriceView.setText("-");
				} else {

					if(item.upDnFlag.equals("+")) {
						holder.typePriceView.setTextColor(upDownColors[0]);
					} else if(item.upDnFlag.equals("-")) {
						holder.typePriceView.setTextColor(upDownColors[1]);
					} else if(item.upDnFlag.equals("/")) {
						holder.typePriceView.setTextColor(Color.WHITE);
						holder.typePriceView.setBackground(downBackground);
						
					} else if(item.upDnFlag.equals("*")) {
						holder.typePriceView.setTextColor(Color.WHITE);
						holder.typePriceView.setBackground(upBackground);
					}
				}
				holder.typePriceView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				holder.updnPriceView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				holder.rangeDateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				
			}

			
			// Row click reports positions to the parent. In RDX mode it also stops push handling
			// by clearing both handler queues, unsubscribing and removing the listener. It then
			// loads StockDetail through functionHost.loadState with the whole items list and the
			// clicked position.
			nowView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					ItemViewHolder holder = (ItemViewHolder) v.getTag();
					Intent intent = new Intent();
					intent.putExtra("NativeBackGroup", groupPos);
					intent.putExtra("NativeBackIndex", pagePos);
					getParentFragment().onActivityResult(1031, 0, intent);
					if (CommonInfo.isRdxMode()) {
						pushHandler3.removeCallbacksAndMessages(null);
						
						uiHandler.removeCallbacksAndMessages(null);
						unsubscribePush();
						NetworkManager.getInstance().removePushListener(pushCallback);
					}
					Bundle bundle = new Bundle();
					ArrayList<STKItem> stockSet = new ArrayList<STKItem>();
					STKItem sample = new STKItem();
					sample.code = "2330";
					sample.marketType = "03";					
					stockSet.add(sample);
					bundle.putParcelableArrayList("ItemSet", items);
					bundle.putInt("ItemPosition", position);
					Bundle sendBundle = new Bundle();
					sendBundle.putString("FunctionType", "EventManager");
					sendBundle.putString("FunctionEvent", "StockDetail");
					sendBundle.putBundle("Config", bundle);
					functionHost.loadState(sendBundle);
				}
			});

			return nowView;
		}
	}
	
	/**
	 * Adapter for the options tab, with one row per month and a fixed row height of 32 dp.
	 */
	private class OptionAdapter extends BaseAdapter {
		private final int[] optionColors = new int[] {0xff0c8bcf, 0xffff5608, 0xffa9c413};
		
		private ArrayList<NativeRelateOption> options;
		
		private int optionMonthSize,optionItemWidth,optionItemHeight;
		
			
		public void setData(ArrayList<NativeRelateOption> options) {
			this.options = options;
			optionMonthSize = DisplayUtil.dpToPx(activity, 14);
			// The month label takes 90 percent of the screen width; a 1080 px screen gives 972.
			optionItemWidth = (int)((DisplayUtil.getScreenWidth(activity)*9f)/10f);
			optionItemHeight = DisplayUtil.dpToPx(activity, 32);
			
		}
		

		@Override
		public int getCount() {
			if (options != null && options != null && options.size() != 0) {
				return options.size();
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View nowView = convertView;
			OptionViewHolder holder;

			if (convertView == null) {
				holder = new OptionViewHolder();

				nowView = activity.getLayoutInflater().inflate(LayoutRes.native_relate_option_item, parent, false);
				
				AbsListView.LayoutParams params = (AbsListView.LayoutParams) nowView.getLayoutParams();

				holder.monthView = (TextView) nowView.findViewById(ViewIds.item_month);
				holder.monthView.getLayoutParams().width = optionItemWidth;
				holder.arrowView = nowView.findViewById(ViewIds.item_arrow);
				// The arrow is two thirds as wide as it is tall, using integer division; a 42 px
				// size gives a width of 28.
				holder.arrowView.getLayoutParams().width = optionMonthSize * 2/3;
				holder.arrowView.getLayoutParams().height =  optionMonthSize;
				
				nowView.getLayoutParams().height =  optionItemHeight;
				
				nowView.setTag(holder);
			} else
				holder = (OptionViewHolder) nowView.getTag();

			if (options.get(position) != null) {
				holder.monthView.setText(options.get(position).month);
				holder.monthView.setTextColor(selectedColor);
				holder.monthView.setTextSize(TypedValue.COMPLEX_UNIT_PX, optionMonthSize);
			}
			
			// Option row click opens OptionTFrame with the option code, which is rdxCode in RDX
			// mode and optCode otherwise. It also passes the clicked position, the stock name, and
			// the month text before the first "月"; a label of "06月" gives "06".
			nowView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					OptionViewHolder holder = (OptionViewHolder) v.getTag();
					
					functionHost.showLoading();
					Intent intent = new Intent();
					intent.putExtra("NativeBackGroup", groupPos);
					intent.putExtra("NativeBackIndex", pagePos);
					getParentFragment().onActivityResult(1031, 0, intent);
					Bundle bundle = new Bundle();
					ArrayList<String> optcodeList = new ArrayList<String>();
					if (CommonInfo.isRdxMode()) {
						optcodeList.add(rdxCode);
					} else {
						optcodeList.add(optCode);
					}
					bundle.putStringArrayList("functionIDs", optcodeList);
					bundle.putInt("selected", position);
					ArrayList<String> funNameList = new ArrayList<String>();
					funNameList.add(stockName);
					bundle.putStringArrayList("functionNames", funNameList);
					bundle.putString("inMonth", optionList.get(position).month.split("月")[0]);
					bundle.putBoolean("isReleateProduct", true);
				
					sendEventManagerEvent("OptionTFrame", bundle);
					functionHost.dismissProgressDialog();
				}
			});
			
			return nowView;
		}

	}

	/**
	 * Holder for an option row, made of the month label and the arrow view.
	 */
	private class OptionViewHolder {
		TextView monthView;
		View arrowView;
	}

}
