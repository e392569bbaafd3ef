/*
 * Shows the news list for one stock item and opens a detail page for a tapped row. loadNews sends
 * a query through PublishTelegram, and the listener parses the reply into newsItems (full records)
 * and newsPairs (date and title pairs for the adapter). The listener then posts to uiHandler,
 * which is where network replies and observer events change views. In composite mode the fragment
 * registers for WINDOW_CHANGE and WINDOW_TOUCH in onCreateView and unregisters in onDestroyView,
 * which also clears queued handler messages. Which of two routes opens the detail page depends on
 * CommonInfo.stockIndex.
 */
package com.drateto.function;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.telegram.QueryBuilder;
import app.prefs.PrefKeys;
import app.navigation.StockAppUtils;
import app.navigation.BehaviorUtility;
import app.net.Record;
import app.net.Listener;
import app.net.NetworkManager;
import app.net.TelegramResponse;
import app.events.StockObserver;
import app.prefs2.SettingsStore;

import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet.ObserverType;
import com.drateto.variable.object.ParcelStringArray;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.ToastUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class StockNewsListFragment extends NewsListPage implements StockObserver {

	private final String listFrameName = "StockNewsList";

	/**
	 * One pair per record: the name is the formatted date and the value is field 4, the title. It
	 * is handed to the adapter and stays null until a load or a restore fills it, so onCreateView
	 * may bind null on first open.
	 */
	private List<NameValuePair> newsPairs;
	
	/**
	 * Full record rows in which field 0 is replaced by the formatted date and field 1 serves as
	 * the news id. The list is saved under "NewData" and passed whole to the detail page.
	 */
	private ArrayList<ParcelStringArray> newsItems;

	private STKItem stockItem;

	/**
	 * Current window status, set from config "STATUS", from getSavedMode or from the observer's
	 * AFTER_STATUS. A value of 2 makes notifyWindowChange collapse the window before a detail page
	 * opens.
	 */
	private int windowState;

	/**
	 * Holds windowState as it was just before notifyWindowChange may change it.
	 */
	private int savedWindowState;
	
	private final boolean initialFlag = false;
	
	private boolean showFlag = true;
	
	private View rootView5;

	private View newsLineView;
	
	private View newsTitleView;

	private boolean paused3 = false;
	
	private boolean pendingReload = false;
	
	/**
	 * Built with only a callback, so it runs on the looper of the thread that creates the
	 * fragment. Listener callbacks post here instead of touching views directly.
	 */
	private Handler uiHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Message codes: 0 window change, 1 show progress, 2 hide progress, 3 rebind the
			// adapter, 4 reload and rebind, 5 touch.
			switch (msg.what) {
			case 0:
				// AFTER_STATUS 2 hides the title and divider and switches rows to large text; any
				// other status shows them again.
				newsTitleView.setVisibility(msg.arg2 == 2 ? View.GONE : View.VISIBLE);
				newsLineView.setVisibility(msg.arg2 == 2 ? View.GONE : View.VISIBLE);
				useLargeText = msg.arg2 == 2;
				newsAdapter.notifyDataSetChanged();
				return true;
			case 1:
				progressView.setVisibility(View.VISIBLE);
				return true;
			case 2:
				functionHost.dismissProgress();
				progressView.setVisibility(View.INVISIBLE);
				return true;
			case 3:
				getAdapter().setItems(newsPairs);
				getAdapter().notifyDataSetChanged();
				return true;
			// The rebind right after loadNews uses whatever newsPairs holds at that moment;
			// message 3 from the listener rebinds again once the reply is parsed.
			case 4:
				loadNews();
				getAdapter().setItems(newsPairs);
				getAdapter().notifyDataSetChanged();
				return true;
			case 5:
				// The touch reaction is skipped when the page key equals the frame size from
				// StockAppUtils. The "TOUCH " value in the data must be present, or equals() throws
				// on null.
				if (configBundle.getInt("PAGE ") != StockAppUtils.getFrameSize(configBundle)) {
					if ((msg.getData().getString("TOUCH ").equals("TOUCH_DOWN "))) {
						rootView5.setVisibility(View.GONE);
					} else {
						rootView5.setVisibility(View.VISIBLE);
					}
				}
				return true;
			}
			// Returning false for an unknown code lets the Handler's own handleMessage run.
			return false;
		}
	});

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Fragment fragment = new StockNewsDetailFragment();

			Bundle args = new Bundle();

			args.putString("FRAME", configBundle.getString("FRAME"));
			args.putParcelable("stkItem", stockItem);
			args.putParcelableArrayList("NewsData", newsItems);
			args.putInt("NewsDataPosition", position);
			args.putInt("RestoreWindowState", windowState);

			// notifyWindowChange runs between the two puts, so RestoreWindowState keeps the status
			// before the collapse and STATUS gets the status after. For example, windowState 2
			// with frame "FRAME_UP " gives 2 and 0.
			savedWindowState = windowState;
			notifyWindowChange();

			args.putInt("STATUS", windowState);
			args.putBoolean("Composite", true);
			args.putInt("CompositeKey", compositeKey);
			fragment.setArguments(args);
			// The child manager replaces the container with this fragment's own id and adds the
			// change to the back stack, so back returns to the list.
			getChildFragmentManager().beginTransaction()
					.replace(getId(), fragment, "StockNewsDetail")
					.addToBackStack(null)
					.commit();
		}
	};
	
	/**
	 * Acts only when a FRAME is configured and windowState is 2. It sets the state to 0 for frame
	 * "FRAME_UP " (trailing space included) and to 1 for any other frame, then broadcasts
	 * NOTIFICATION_WINDOW_CHANGE with the frame. The state is updated before observers hear of it.
	 */
	private void notifyWindowChange() {
		String frame = configBundle.getString("FRAME");
		if (frame == null) {
			return;
		}
		if (windowState == 2) {
			Bundle extras = new Bundle();
			extras.putString("FRAME", frame);

			boolean notUp = !frame.equals("FRAME_UP ");
			windowState = notUp ? 1 : 0;
			app.events.SettingsStore.notifier.notifyObservers(ObserverType.NOTIFICATION_WINDOW_CHANGE, extras, null);
		}
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// stockIndex 0 always shows the action bar; a composite page at another index loads at
		// once, but only while visible to the user.
		if (CommonInfo.stockIndex == 0) {
			getActionBar().show();
		}
		if (isComposite && CommonInfo.stockIndex != 0 && getUserVisibleHint()) {
			showLoading();
		}
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// resultCode, not requestCode, is compared against NewsListPage.requestCode here. The returned NEWS_ID
		// is matched against field 1 of each record, and only the first match is used.
		if (resultCode == NewsListPage.requestCode) {
			frameName = data.getStringExtra("NEWS_ID");
			for (int i = 0, size = newsItems.size(); i < size; i++) {
				if (newsItems.get(i).getValues()[1].equals(frameName)) {
					// At index 3 or 0 the match is stored for a later scroll; otherwise the list
					// scrolls now with offset 0, so the match sits at the top.
					if (CommonInfo.stockIndex == 3 || CommonInfo.stockIndex == 0) {
						pendingScrollIndex = i;
					} else {
						LinearLayoutManager linearLayoutManager = (LinearLayoutManager) getRecyclerView().getLayoutManager();
						linearLayoutManager.scrollToPositionWithOffset(i, 0);
					}
					break;
				}
			}
		}

		// 100 is the request code onItemTapped passes to transactFragment. With a result of 100 at
		// stockIndex 2 in composite mode, the font size is reread from cache, zoom buttons are
		// re-enabled or disabled at the bounds, and the detail container is hidden.
		if (requestCode == 100) {
			if (resultCode != 100) {
				return;
			}
			if (CommonInfo.stockIndex == 2 && isComposite) {
				String cacheUtil = com.drateto.variable.utility.SqliteCacheUtil.loadString(activity, "NEWS_FONT_SIZE");
				try {
					// A missing or non-numeric cached value makes parseInt throw, and the catch
					// falls back to size 0.
					setFontSize(Integer.parseInt(cacheUtil));
				} catch (Exception e) {
					setFontSize(0);
				}
				increaseFontButton.setEnabled(getFontSize() != maxFontSize);
				decreaseFontButton.setEnabled(getFontSize() != minFontSize);
				newsAdapter.notifyDataSetChanged();
				rootView5.findViewById(R.id.news_detail).setVisibility(View.INVISIBLE);
			}
		} else if (requestCode == BehaviorUtility.REQUEST_CODE_B || requestCode == BehaviorUtility.REQUEST_CODE_C) {
			BehaviorUtility instance = BehaviorUtility.getInstance();
			instance.addEventWithIndex(activity, listFrameName, requestCode);
		}
	}

	@Override
	protected void onDataReceived(Record response) {
		// With an empty record, a name equal to the service type for true reloads via showLoading.
		// A name equal to the type for false resubscribes the stock, but only outside composite
		// mode. Any non-empty record just hides progress through message 2.
		if (response.count == 0) {
			PublishTelegram message = PublishTelegram.getInstance();
			if (response.name.equals(message.getExchangeServiceType(stockItem.code, true))) {
				showLoading();
			} else if (response.name.equals(message.getExchangeServiceType(stockItem.code, false))) {
				if (!isComposite)
					message.sendStocksByList(message.getExchangeServiceType(stockItem.code, false), stockItem.code);
			}
		} else {
			Message message = new Message();
			message.what = 2;
			uiHandler.sendMessage(message);
		}
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (isComposite) {
			// Composite pages start from the configured STATUS, defaulting to 0.
			windowState = configBundle.getInt("STATUS", 0);
		}
		// An empty item keeps stockItem non-null before a restore or showItem fills it.
		stockItem = new STKItem();
		if (savedInstanceState == null) {
			// 第一次開啟
			newsItems = new ArrayList<ParcelStringArray>();
		} else {
			// 回復視窗
			if (isComposite) {
				// Composite restore copies the item from the shared composite data under
				// compositeKey rather than from the saved bundle.
				if (StockAppUtils.getCompositeData(compositeKey) != null) {
					com.drateto.variable.utility.StockItemHelper.copyItem(stockItem, (STKItem) StockAppUtils.getCompositeData(compositeKey).getParcelable(PrefKeys.COMPOSITE_ITEM_DATA));
				}
				// In the composite branch this is always true.
				showFlag = isComposite || savedInstanceState.getBoolean("Flag");

				// Pairs are rebuilt from the saved records: field 0 already holds the formatted
				// date, so no reformatting is needed, and field 4 is the title.
				newsItems = savedInstanceState.getParcelableArrayList("NewData");
				String[][] arr = new String[newsItems.size()][];
				for (int i = 0; i < newsItems.size(); i++) {
					arr[i] = newsItems.get(i).getValues();
				}
				newsPairs = new ArrayList<>(newsItems.size());
				for (int i = 0; i < newsItems.size(); i++) {
					NameValuePair pair = new BasicNameValuePair(arr[i][0], arr[i][4]);
					newsPairs.add(pair);
				}

			} else {
				// Outside composite mode the item comes straight from the saved bundle.
				stockItem = (STKItem) savedInstanceState.getParcelable("stkItem");
				showFlag = isComposite || savedInstanceState.getBoolean("Flag");

				newsItems = savedInstanceState.getParcelableArrayList("NewData");
				String[][] arr = new String[newsItems.size()][];
				for (int i = 0; i < newsItems.size(); i++) {
					arr[i] = newsItems.get(i).getValues();
				}
				newsPairs = new ArrayList<>(newsItems.size());
				for (int i = 0; i < newsItems.size(); i++) {
					NameValuePair pair = new BasicNameValuePair(arr[i][0], arr[i][4]);
					newsPairs.add(pair);
				}
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		shouldRegister = true;
		paused3 = false;
		if (isComposite) {
			// At stockIndex 2, large text follows saved mode 2; at stockIndex 3, the "Simple"
			// config flag forces large text.
			windowState = getSavedMode();
			if (CommonInfo.stockIndex == 2) {
				useLargeText = windowState == 2;
			}
			if (CommonInfo.stockIndex == 3 && configBundle.getBoolean("Simple")) {
				useLargeText = true;
			}
			Bundle instance = StockAppUtils.getCompositeData(compositeKey);
			// Replaces the item made in onCreate with the object held in composite data. The
			// registrations below are undone in onDestroyView, so each view lifetime registers
			// once.
			stockItem = (STKItem) instance.getParcelable(PrefKeys.COMPOSITE_ITEM_DATA);
			app.events.SettingsStore.notifier.register(this, ObserverType.WINDOW_CHANGE);
			app.events.SettingsStore.notifier.register(this, ObserverType.WINDOW_TOUCH);
		}
		// The views looked up below by tag or id come from the layout the superclass builds.
		rootView5 = super.onCreateView(inflater, container, savedInstanceState);
		if (AppConfigHelper.isLayoutDebugEnabled(activity)) {
			AppConfigHelper.waitForLayout(listFrameName, rootView5);
		}

		rootView5.findViewWithTag("ViewNewsTitle").setVisibility(View.VISIBLE);
		rootView5.findViewWithTag("ViewLine").setVisibility(View.VISIBLE);
		// The heading comes from config "Title" or falls back to the NEWS_LIST string; stockIndex
		// 0 then overrides it with the stock name.
		if (configBundle.containsKey("Title")) {
			((TextView) rootView5.findViewWithTag("TextNewsList")).setText(configBundle.getString("Title"));
		} else {
			((TextView) rootView5.findViewWithTag("TextNewsList")).setText(stringProperties.getProperty("NEWS_LIST", ""));
		}
		if (CommonInfo.stockIndex == 0 && stockItem != null) {
			((TextView) rootView5.findViewWithTag("TextNewsList")).setText(stockItem.name);
		}
		((TextView) noSupportView.findViewWithTag("Text")).setTextSize(TypedValue.COMPLEX_UNIT_PX, com.drateto.variable.utility.DisplayUtil.dpToPx(activity, 16));
		((TextView) noSupportView.findViewWithTag("Text")).setText(String.format(stringProperties.getProperty("FUNCTION_NOT_SUPPORT_1"), stringProperties.getProperty("NEWS_LIST")));

		// stockIndex 3 uses one cycling zoom button whose level comes from settings (default 3).
		// Other indexes use up/down buttons, disabled at maxFontSize and minFontSize.
		if (CommonInfo.stockIndex == 3) {
			rootView5.findViewById(ViewIds.news_list_textsize_layout).setVisibility(View.GONE);
			rootView5.findViewById(ViewIds.news_list_textsize_stage3_layout).setVisibility(View.VISIBLE);
			SettingsStore settings = new SettingsStore(activity);
			settings.initDefault();
			textSizeLevel = settings.getInt("NewsDetailStage3Textsize", 3);
			actionButton = (ImageButton) rootView5.findViewById(R.id.stage3_zoom_button);
			actionButton.setOnClickListener(textSizeCycleListener);
		} else {
			increaseFontButton = rootView5.findViewWithTag("BtnZoomUp");
			decreaseFontButton = rootView5.findViewWithTag("BtnZoomDown");
			increaseFontButton.setContentDescription("ZoomUp");
			decreaseFontButton.setContentDescription("ZoomDown");
			increaseFontButton.setOnClickListener(increaseFontListener);
			decreaseFontButton.setOnClickListener(decreaseFontListener);
			if (getFontSize() == maxFontSize) {
				increaseFontButton.setEnabled(false);
			} else {
				increaseFontButton.setEnabled(true);
			}
			if (getFontSize() == minFontSize) {
				decreaseFontButton.setEnabled(false);
			} else {
				decreaseFontButton.setEnabled(true);
			}
		}
		getAdapter().setItems(newsPairs);
		getAdapter().notifyDataSetChanged();

		// These references are what handler message 0 toggles, and they are taken after the tags
		// were made visible above.
		newsTitleView = rootView5.findViewWithTag("ViewNewsTitle");
		newsLineView = rootView5.findViewWithTag("ViewLine");
		if (useLargeText) {
			newsTitleView.setVisibility(View.GONE);
			newsLineView.setVisibility(View.GONE);
		}
		// Stays false until a load is sent or a reply arrives.
		showSimpleView = false;
		return rootView5;
	}

	@Override
	public void showPair(STKItem pairA, STKItem pairB) {
	}

	@Override
	public void showItem(STKItem stockitem) {
		// Fills a fresh STKItem through copyItem instead of keeping the caller's reference.
		stockItem = new STKItem();
		com.drateto.variable.utility.StockItemHelper.copyItem(this.stockItem, stockitem);
		if (CommonInfo.stockIndex == 0 && stockItem != null && rootView5 != null) {
			((TextView) rootView5.findViewWithTag("TextNewsList")).setText(stockItem.name);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("stkItem", stockItem);
		outState.putParcelableArrayList("NewData", newsItems);
		outState.putBoolean("Flag", showFlag);
	}

	@Override
	public void onResume() {
		super.onResume();
		pendingReload = false;

		// Reloads at stockIndex 0, or once after a "Reload" flag, which is then cleared. The query
		// is sent only if the connection for the stock's service type is up.
		if ((CommonInfo.stockIndex == 0) || configBundle.getBoolean("Reload")) {
			if (configBundle.containsKey("Reload")) {
				configBundle.putBoolean("Reload", false);
			}
			NetworkManager instance = NetworkManager.getInstance();
			PublishTelegram telegram = PublishTelegram.getInstance();
			if (instance.isConnected(telegram.getExchangeServiceType(stockItem.code, true))) {
				loadNews();
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Queued messages are dropped, but replies posted after this point still reach the
		// handler.
		paused3 = true;
		if (isComposite) {
			app.events.SettingsStore.notifier.unregister(this, ObserverType.WINDOW_CHANGE);
			app.events.SettingsStore.notifier.unregister(this, ObserverType.WINDOW_TOUCH);
		}
		uiHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * A null item or code shows the not-supported view. Otherwise one of three branches runs, in
	 * this order: the timeout value 100002 selects a sub-class query, unsupported markets show the
	 * not-supported view, and everything else sends the default query.
	 */
	private void loadNews() {
		if (stockItem == null) {
			noSupportView.setVisibility(View.VISIBLE);
			return;
		}
		String code = stockItem.code;
		if (code == null) {
			noSupportView.setVisibility(View.VISIBLE);
			return;
		}
		// Null market or type becomes "" so the equals checks below cannot throw.
		String marketType = stockItem.marketType != null ? stockItem.marketType : "";
		String type = stockItem.type != null ? stockItem.type : "";

		if (CommonInfo.timeout == 100002) {
			noSupportView.setVisibility(View.INVISIBLE);
			progressView.setVisibility(View.VISIBLE);
			String string = configBundle.getString("SubClass");
			if (string == null) {
				string = "";
			}
			String query;
			query = QueryBuilder.getInstance().buildNewsSubclass("STK", code, string);

			int resultCode;
			resultCode = PublishTelegram.getInstance().sendStockQuery("S", query, new Listener() {
				@Override
				public void onMessage(TelegramResponse response) {
					// Progress is hidden first, whatever the outcome.
					uiHandler.sendEmptyMessage(2);
					showSimpleView = true;
					if (response.errorCode == 0 && response.resultCode == 0) {
						// Field 0 must hold at least 12 characters, which are split 4/2/2 with
						// slashes, then 2:2 after a space; a shorter field makes substring throw.
						String[][] records = ParserTelegram.parseRecordTable(response.rawData);
						newsItems.clear();
						StringBuilder date = new StringBuilder();
						newsPairs = new ArrayList<>(records.length);
						for (int i = 0; i < records.length; i++) {
							date.delete(0, date.length());
							// stockIndex 3 prefixes the date with a space.
							if (CommonInfo.stockIndex == 3) {
								date.append(" ").append(records[i][0].substring(0, 4));
								date.append("/");
								date.append(records[i][0].substring(4, 6));
								date.append("/");
								date.append(records[i][0].substring(6, 8));
								date.append(" ");
								date.append(records[i][0].substring(8, 10));
								date.append(":");
								date.append(records[i][0].substring(10, 12));
							} else {
								date.append(records[i][0].substring(0, 4));
								date.append("/");
								date.append(records[i][0].substring(4, 6));
								date.append("/");
								date.append(records[i][0].substring(6, 8));
								date.append(" ");
								date.append(records[i][0].substring(8, 10));
								date.append(":");
								date.append(records[i][0].substring(10, 12));
							}

							// Writing the formatted text back into field 0 is what the saved
							// state, the detail page and onCreate's rebuild rely on.
							records[i][0] = date.toString();

							ParcelStringArray array = new ParcelStringArray();
							array.setValues(records[i]);
							newsItems.add(array);

							NameValuePair pair = new BasicNameValuePair(date.toString(), records[i][4]);
							newsPairs.add(pair);
						}
						uiHandler.sendEmptyMessage(3);
					} else {
						// On error the old records stay in place and the server message is shown
						// as a toast.
						ToastUtil.showMessage(activity, response.message);
					}
				}

				@Override
				public void onDisconnect() {
					showSimpleView = true;
					ToastUtil.showMessage(activity, stringProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
					uiHandler.sendEmptyMessage(2);
				}
			});
			// A negative result means the query was not sent; handleResultCode reports it and
			// progress is hidden.
			if (resultCode < 0) {
				handleResultCode(resultCode);
				uiHandler.sendEmptyMessage(2);
			}

		} else if (((!(marketType.equals("01")) && !(marketType.equals("02"))) || type.equals("ZZ")) && !marketType.equals("06")) {
			noSupportView.setVisibility(View.VISIBLE);
			uiHandler.sendEmptyMessage(2);
		} else {
			noSupportView.setVisibility(View.INVISIBLE);
			progressView.setVisibility(View.VISIBLE);

			showSimpleView = true;

			String query = QueryBuilder.getInstance().buildDefaultNewsQuery("STK", code);
			int resultCode = PublishTelegram.getInstance().sendStockQuery("S", query, new Listener() {
				@Override
				public void onMessage(TelegramResponse response) {
					uiHandler.sendEmptyMessage(2);
					showSimpleView = true;
					if (response.errorCode == 0 && response.resultCode == 0) {
						String[][] records = ParserTelegram.parseRecordTable(response.rawData);

						newsItems.clear();
						StringBuilder date = new StringBuilder();
						newsPairs = new ArrayList<>(records.length);
						for (int i = 0; i < records.length; i++) {
							date.delete(0, date.length());
							// In this branch stockIndex 3 keeps only the date, ending in a space,
							// so 8 characters suffice; other indexes need 12.
							if (CommonInfo.stockIndex == 3) {
								date.append(" ").append(records[i][0].substring(0, 4));
								date.append("/");
								date.append(records[i][0].substring(4, 6));
								date.append("/");
								date.append(records[i][0].substring(6, 8));
								date.append(" ");
							} else {
								date.append(records[i][0].substring(0, 4));
								date.append("/");
								date.append(records[i][0].substring(4, 6));
								date.append("/");
								date.append(records[i][0].substring(6, 8));
								date.append(" ");
								date.append(records[i][0].substring(8, 10));
								date.append(":");
								date.append(records[i][0].substring(10, 12));
							}

							records[i][0] = date.toString();

							ParcelStringArray array = new ParcelStringArray();
							array.setValues(records[i]);
							newsItems.add(array);

							NameValuePair pair = new BasicNameValuePair(date.toString(), records[i][4]);
							newsPairs.add(pair);
						}
						uiHandler.sendEmptyMessage(3);
					} else {
						ToastUtil.showMessage(activity, response.message);
					}
				}

				@Override
				public void onDisconnect() {
					showSimpleView = true;
					ToastUtil.showMessage(activity, stringProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
					uiHandler.sendEmptyMessage(2);
				}
			});

			if (resultCode < 0) {
				handleResultCode(resultCode);
				uiHandler.sendEmptyMessage(2);
			}
		}
	}


	@Override
	protected void onItemTapped(int pos) {
		reportNewsClick(pos);
		Fragment detailPage = new StockNewsDetailFragment();
		Bundle detailArgs = new Bundle();
		if (CommonInfo.stockIndex == 3 || CommonInfo.stockIndex == 0) {
			Bundle conf = new Bundle();

			conf.putString("FRAME", configBundle.getString("FRAME"));
			conf.putParcelable("stkItem", stockItem);
			conf.putParcelableArrayList("NewsData", newsItems);
			conf.putInt("NewsDataPosition", pos);
			conf.putInt("RestoreWindowState", windowState);
			conf.putInt("STATUS", windowState);
			conf.putBoolean("Composite", true);
			Set<String> set = new HashSet<>();
			// The code is appended straight after the name, with no separator, when marketType is
			// listed in the comma-separated property. With the list "01,02" and marketType "01"
			// the title is name followed by code; a null name gives "".
			String[] s = stringProperties.getProperty("STOCK_DETAIL_FRAME_V3_SHOW_ITEM_CODE", "").split(",");
			for (int i = 0; i < s.length; i++) {
				set.add(s[i]);
			}
			String title = "";
			if (stockItem.name != null) {
				title = stockItem.name + ((stockItem.marketType != null && set.contains(stockItem.marketType)) ? stockItem.code : "");
			}
			conf.putString("TitleName", title);
			detailArgs.putString("FunctionEvent", "StockNewsDetail");
			detailArgs.putString("FunctionType", "EventManager");
			detailArgs.putBundle("Config", conf);
			// Full and Medium both replace the grandparent's container. The default route
			// transacts into the parent's container with request code 100, which onActivityResult
			// checks.
			if (configBundle.getBoolean("Full")) {
				functionHost.replaceFragment(detailArgs, getParentFragment().getParentFragment().getFragmentManager(), getParentFragment().getParentFragment().getId());

			} else if (configBundle.getBoolean("Medium")) {
				functionHost.replaceFragment(detailArgs, getParentFragment().getParentFragment().getFragmentManager(), getParentFragment().getParentFragment().getId());
			} else {
				functionHost.transactFragment(detailArgs, getParentFragment().getFragmentManager(), getParentFragment().getId(), 100, functionHost.getDefaultTransition());
			}
		} else {
			// The container is made visible before the child is added.
			rootView5.findViewById(R.id.news_detail).setVisibility(View.VISIBLE);
			detailArgs.putString("FRAME", configBundle.getString("FRAME"));
			detailArgs.putParcelable("stkItem", stockItem);
			detailArgs.putParcelableArrayList("NewsData", newsItems);
			detailArgs.putInt("NewsDataPosition", pos);
			detailArgs.putInt("RestoreWindowState", windowState);

			savedWindowState = windowState;
			notifyWindowChange();

			detailArgs.putInt("STATUS", windowState);
			detailArgs.putBoolean("Composite", true);
			detailArgs.putInt("CompositeKey", compositeKey);
			detailPage.setArguments(detailArgs);

			try {
				// stockIndex 1 replaces this fragment's container and uses the back stack. Other
				// indexes add into news_detail without it, which is why hideLoading hides that
				// container at stockIndex 2 instead of popping.
				if (CommonInfo.stockIndex == 1) {
					getChildFragmentManager().beginTransaction()
							.replace(getId(), detailPage, "StockNewsDetail")
							.addToBackStack(null)
							.commitAllowingStateLoss();
				} else {
					FragmentManager manager = getChildFragmentManager();
					FragmentTransaction transaction = manager.beginTransaction();
					transaction.add(R.id.news_detail, detailPage, "StockNewsDetail").commitAllowingStateLoss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The event carries news id (field 1) and title (field 4), but only when the record has at
	 * least five fields; shorter records send empty strings.
	 */
	private void reportNewsClick(int position) {
		if (stockItem == null || newsItems == null) {
			return;
		}

		String newsId = "";
		String newsTitle = "";
		String[] values = newsItems.get(position).getValues();
		if (values.length >= 5) {
			newsId = values[1];
			newsTitle = values[4];
		}
		JSONObject detail = new JSONObject();
		try {
			detail.put("news_id", newsId);
			detail.put("news_title", newsTitle);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		BehaviorUtility.getInstance().queueEvent(listFrameName, detail);
	}

	@Override
	public void showLoading() {
		loadNews();
	}

	@Override
	public void hideLoading() {
		if (rootView5 != null) {
			newsItems.clear();
			if (newsPairs != null) {
				newsPairs.clear();
			}
			if (getChildFragmentManager().findFragmentByTag("StockNewsDetail") != null) {
				if (CommonInfo.stockIndex == 2 && rootView5.findViewById(R.id.news_detail).getVisibility() == View.VISIBLE) {
					rootView5.findViewById(R.id.news_detail).setVisibility(View.INVISIBLE);
				} else {
					try {
						getChildFragmentManager().popBackStack();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				newsItems.clear();
				if (newsPairs != null) {
					newsPairs.clear();
				}

				getAdapter().setItems(newsPairs);
				getAdapter().notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onObserved(ObserverType type, Bundle extras, Bundle result) {
		if (type == ObserverType.WINDOW_CHANGE) {
			Message message = new Message();
			message.what = 0;
			message.arg1 = extras.getInt("BEFORE_STATUS");
			message.arg2 = extras.getInt("AFTER_STATUS");

			windowState = message.arg2;
			uiHandler.sendMessage(message);
		} else if (type == ObserverType.WINDOW_TOUCH) {
			Message message = new Message();
			message.what = 5;
			message.setData(result);
			uiHandler.sendMessage(message);
		}
	}

}
