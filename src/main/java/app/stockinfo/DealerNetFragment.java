/*
 * Shows two dealer tables for one stock, the day's buy-over and sell-over lists, filled from a
 * single JSON reply. On showLoading, or on onResume when seeMore is set, VIP users whose cached
 * function check passes go through onStockChanged and buyCallback. VIP users who fail it see the
 * not-supported view, and everyone else goes through requestDealerData and sellCallback. Both
 * callbacks set telegramJson and post message 0 to handler, which toggles content versus no-data
 * text, writes the date headers and gives the same JSON to both adapters. Each adapter then
 * filters the items by their "t" field.
 */
package app.stockinfo;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.net.AppLog;
import app.net.Listener;
import app.net.TelegramResponse;
import app.navigation.StockAppUtils;
import app.telegram.QueryBuilder;

import com.drateto.function.LayoutRes;
import com.drateto.function.ViewIds;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.StockItemHelper;
import com.drateto.variable.utility.ToastUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DealerNetFragment extends NativeStockPage {

	/**
	 * Gates the logging of each successful reply's raw content.
	 */
	private static boolean DEBUG = false;
	private static String TAG = "NativeSpNewWDealer";

	private View rootView;
	private TextView buyDateText;
	private ListView buyListView;
	private DealerListAdapter buyAdapter;
	private TextView sellDateText;
	private ListView sellListView;
	private DealerListAdapter sellAdapter;
	private LinearLayout contentLayout;
	private View notSupportView;

	/**
	 * Colour of the column header labels in both tables.
	 */
	private final int headerTextColor = 0xFFA3AEB2;
	private final int listTextColor = 0xFFE1E1E1;
	private final int titleColor2 = 0xFF777E81;
	private final int defaultMode = 0;
	/**
	 * Set in onCreateView to a fifth of the screen width (1080px gives 216px) and used as the
	 * width for every header label.
	 */
	private int columnWidth = 0;
	/**
	 * Scaled from 12 in onCreateView for the date and header text; the adapters keep their own
	 * size, scaled from 14.
	 */
	private int textSize;
	/**
	 * Stock code put into both queries; saved and restored under "stkID".
	 */
	private String stockId;
	/**
	 * Latest parsed reply, shared by both callbacks and the handler; null makes the handler show
	 * the no-data text.
	 */
	private JSONObject telegramJson;

	/**
	 * Index 2 colours the two date headers.
	 */
	private int colors[] = new int[] { 0xFF0C8BCF, 0xFFE44736, 0xFFFFAF00 };

	/**
	 * Callback for the VIP path (onStockChanged). It always posts message 0, even on error, so the
	 * handler decides between content and the no-data text. On a failed response it shows a toast
	 * and clears telegramJson.
	 */
	private Listener buyCallback = new Listener() {

		@Override
		public void onMessage(TelegramResponse telegramData) {
			functionHost.dismissProgress();
			// Success needs a zero errorCode, a zero resultCode and a return code of "000" parsed
			// from content.
			String rc = ParserTelegram.parseReturnCode(telegramData.content);
			if (telegramData.errorCode == 0 && telegramData.resultCode == 0
					&& rc.equals("000")) {
				if (DEBUG) {
					Log.d(TAG, "telegramData.content=" + telegramData.content);
				}
				try {
					// A parse failure nulls telegramJson so the handler shows the no-data text
					// instead of a partial reply.
					telegramJson = new JSONObject(telegramData.content);
				} catch (JSONException e) {
					e.printStackTrace();
					telegramJson = null;
				}
				handler.sendEmptyMessage(0);
			} else {
				telegramJson = null;
				ToastUtil.show(activity, telegramData.message);
				Message message = handler.obtainMessage();
				message.what = 0;
				handler.sendMessage(message);
			}
		}

		// Dismisses progress, shows the timeout text and still posts message 0. telegramJson is
		// left as it was, so the handler redraws whatever it last held.
		@Override
		public void onDisconnect() {
			functionHost.dismissProgress();
			ToastUtil.show(activity,
					layoutProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
			Message message = handler.obtainMessage();
			message.what = 0;
			handler.sendMessage(message);
		}
	};

	/**
	 * Same flow as buyCallback, but the return code and the JSON both come from rawData decoded as
	 * UTF-8 rather than from content; used by the non-VIP path through requestDealerData.
	 */
	private Listener sellCallback = new Listener() {

		@Override
		public void onMessage(TelegramResponse telegramData) {
			functionHost.dismissProgress();
			String rc = ParserTelegram.parseReturnCode(StockItemHelper.decodeUtf8(telegramData.rawData));
			if (telegramData.errorCode == 0 && telegramData.resultCode == 0
					&& rc.equals("000")) {
				if (DEBUG) {
					Log.d(TAG, "telegramData.content=" + telegramData.content);
				}
				try {
					telegramJson = new JSONObject(
							StockItemHelper.decodeUtf8(telegramData.rawData));
				} catch (JSONException e) {
					e.printStackTrace();
					telegramJson = null;
				}
				handler.sendEmptyMessage(0);
			} else {
				telegramJson = null;
				ToastUtil.show(activity, telegramData.message);
				Message message = handler.obtainMessage();
				message.what = 0;
				handler.sendMessage(message);
			}
		}

		@Override
		public void onDisconnect() {
			functionHost.dismissProgress();
			ToastUtil.show(activity,
					layoutProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
			Message message = handler.obtainMessage();
			message.what = 0;
			handler.sendMessage(message);
		}
	};

	/**
	 * Pairs "SpNewWDealer" with stockId, sends it through sendStockQuery with sellCallback and
	 * passes the send result to the inherited handleResultCode.
	 */
	private void requestDealerData() {
		String telegram = QueryBuilder.getInstance().concatPair("SpNewWDealer", stockId);
		handleResultCode(PublishTelegram.getInstance().sendStockQuery(
				"S", telegram, sellCallback));
	}

	/**
	 * A Handler built without a looper binds to the looper of the thread that creates the
	 * fragment, so the callbacks' view updates run there. Only what 0 is handled; any other
	 * message returns false.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				try {
					// The reply must carry root.rc equal to "000". A root without rc makes
					// getString throw, which the catch below turns into the no-data text.
					if (telegramJson != null
							&& telegramJson.has("root")
							&& telegramJson.getJSONObject("root")
									.getString("rc").equals("000")) {
						contentLayout.setVisibility(View.VISIBLE);
						titleText.setVisibility(View.GONE);

						// A missing date falls back to "-", giving for example "當日買超 -".
						DisplayUtil
								.setStyledText(
										buyDateText,
										"當日買超 "
												+ telegramJson.getJSONObject("root")
														.optString("date", "-"),
										(int) DisplayUtil.getScreenWidth(activity),
										textSize, colors[2]);
						DisplayUtil
								.setStyledText(
										sellDateText,
										"當日賣超 "
												+ telegramJson.getJSONObject("root")
														.optString("date", "-"),
										(int) DisplayUtil.getScreenWidth(activity),
										textSize, colors[2]);

						// Both adapters get the same JSON; type "1" or "2" picks their rows.
						// notifyDataSetChanged makes each ListView call getCount again, which
						// rebuilds the filter.
						buyAdapter.setData(telegramJson, "1");
						buyAdapter.notifyDataSetChanged();
						sellAdapter.setData(telegramJson, "2");
						sellAdapter.notifyDataSetChanged();
					} else {
						contentLayout.setVisibility(View.GONE);
						titleText.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					contentLayout.setVisibility(View.GONE);
					titleText.setVisibility(View.VISIBLE);
				}
				break;
			default:
				return false;
			}
			return true;
		}
	});

	/**
	 * Reloads only when seeMore is set, using the same branches as showLoading.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (seeMore) {
			if (CommonInfo.isVip()) {
				// When the cached function check fails for a VIP user, the content is hidden, the
				// not-supported view is shown and no request is sent.
				if (StockAppUtils.hasCachedFunction(activity, stockItem, "100054")) {
					contentLayout.setVisibility(View.VISIBLE);
					notSupportView.setVisibility(View.GONE);
					onStockChanged();
				} else {
					contentLayout.setVisibility(View.GONE);
					notSupportView.setVisibility(View.VISIBLE);
				}
			} else {
				requestDealerData();
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Lets onCreate restore the stock after recreation.
		outState.putString("stkID", stockId);
	}

	@Override
	public void showLoading() {
		super.showLoading();
		if (CommonInfo.isVip()) {
			if (StockAppUtils.hasCachedFunction(activity, stockItem, "100054")) {
				contentLayout.setVisibility(View.VISIBLE);
				notSupportView.setVisibility(View.GONE);
				onStockChanged();
			} else {
				contentLayout.setVisibility(View.GONE);
				notSupportView.setVisibility(View.VISIBLE);
			}
		} else {
			requestDealerData();
		}
	}

	/**
	 * A null code becomes an empty stockId. Clearing telegramJson drops the previous stock's reply
	 * before the next request.
	 */
	@Override
	public void showItem(STKItem stkitem) {
		super.showItem(stkitem);
		if (DEBUG) {
			Log.d(TAG, "setSTKItem");
		}
		if (stkitem.code != null) {
			this.stockId = stkitem.code;
		} else {
			this.stockId = "";
		}
		telegramJson = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On first creation stkID comes from the arguments, with "" as default. On recreation it
		// comes from the value saved in onSaveInstanceState.
		if (savedInstanceState == null) {
			Bundle extras = getArguments();
			this.stockId = extras.getString("stkID", "");
		} else {
			this.stockId = savedInstanceState.getString("stkID");
		}
	}

	/**
	 * Assigns the views that showLoading, onResume and the handler use, so those need this to have
	 * run first. The property tables load first because the labels below read them.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		AppLog.log("onCreateView, Fragment: " + getClass().getSimpleName() + " {" + compositeKey + "}");
		layoutProperties = AppConfigHelper.getMessages(activity);
		stringProperties = AppConfigHelper.getConfig(activity);
		// For example, 1080px / 5 = 216px per header column.
		columnWidth = (int) DisplayUtil.getScreenWidth(activity) / 5;

		textSize = (int) DisplayUtil.getScaledSize(getActivity(), 12);
		rootView = inflater.inflate(LayoutRes.native_sp_new_w_dealer, container, false);
		rootView.setBackgroundColor(0xFF111416);

		// buy-over layout
		buyDateText = (TextView) rootView.findViewById(ViewIds.net_buy_date_tv);
		buyDateText.setBackgroundColor(0xFF090A0B);
		DisplayUtil
				.setStyledText(
						buyDateText,
						"當日買超 ",
						(int) DisplayUtil
								.getScreenWidth(getActivity()), textSize,
						colors[2]);
		LinearLayout titleLayout = (LinearLayout) rootView
				.findViewById(ViewIds.net_buy_layout);
		titleLayout.setBackgroundColor(0xFF090A0B);
		DisplayUtil.setStyledText(
				(TextView) rootView.findViewById(ViewIds.net_buy_holder), "買超券商",
				columnWidth, textSize, headerTextColor);
		DisplayUtil.setStyledText((TextView) rootView.findViewById(ViewIds.net_buy_buy),
				"買進", columnWidth, textSize, headerTextColor);
		DisplayUtil.setStyledText(
				(TextView) rootView.findViewById(ViewIds.net_buy_sell), "賣出",
				columnWidth, textSize, headerTextColor);
		DisplayUtil.setStyledText(
				(TextView) rootView.findViewById(ViewIds.net_buy_net), "買超",
				columnWidth, textSize, headerTextColor);
		buyListView = (ListView) rootView.findViewById(ViewIds.net_buy_listview);
		buyAdapter = new DealerListAdapter();
		buyListView.setAdapter(buyAdapter);

		// sell-over layout
		sellDateText = (TextView) rootView.findViewById(ViewIds.net_sell_date_tv);
		sellDateText.setBackgroundColor(0xFF090A0B);
		DisplayUtil
				.setStyledText(
						sellDateText,
						"當日賣超 ",
						(int) DisplayUtil
								.getScreenWidth(getActivity()), textSize,
						colors[2]);
		titleLayout = (LinearLayout) rootView.findViewById(ViewIds.net_sell_layout);
		titleLayout.setBackgroundColor(0xFF090A0B);
		DisplayUtil.setStyledText(
				(TextView) rootView.findViewById(ViewIds.net_sell_holder),
				"賣超券商", columnWidth, textSize, headerTextColor);
		DisplayUtil.setStyledText(
				(TextView) rootView.findViewById(ViewIds.net_sell_buy), "買進",
				columnWidth, textSize, headerTextColor);
		DisplayUtil.setStyledText(
				(TextView) rootView.findViewById(ViewIds.net_sell_sell), "賣出",
				columnWidth, textSize, headerTextColor);
		DisplayUtil.setStyledText(
				(TextView) rootView.findViewById(ViewIds.net_sell_net), "賣超",
				columnWidth, textSize, headerTextColor);
		sellListView = (ListView) rootView.findViewById(ViewIds.net_sell_listview);
		sellAdapter = new DealerListAdapter();
		sellListView.setAdapter(sellAdapter);

		contentLayout = (LinearLayout) rootView
				.findViewById(ViewIds.content_layout);
		// The inherited titleText serves here as the no-data message that the handler toggles
		// against contentLayout.
		titleText = (TextView) rootView.findViewById(ViewIds.no_data_text);
		titleText.setText(layoutProperties
				.getProperty("LISTVIEW_NO_DATA"));
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				DisplayUtil.getScaledSize(activity, 16));

		// Shown instead of contentLayout when a VIP user fails the cached function check.
		notSupportView = rootView
				.findViewById(ViewIds.view_not_support);
		notSupportView.setBackgroundColor(Color.BLACK);
		((TextView) notSupportView.findViewById(ViewIds.text))
				.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						DisplayUtil.getScaledSize(activity, 16));
		((TextView) notSupportView.findViewById(ViewIds.text))
				.setText(layoutProperties
						.getProperty("FUNCTION_NOT_SUPPORT_2"));

		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Drops any queued message 0 so a reply arriving after teardown does not redraw the views.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	protected void onStockChanged() {
		String telegram = QueryBuilder.getInstance().concatTwo("SpNewWDealer",
				stockId);
		handleResultCode(PublishTelegram.getInstance().sendRdxGetQuery(
				telegram, buyCallback));
	}

	/**
	 * Shows one side of the reply. It keeps the full root.item array and maps list positions to
	 * array indices whose "t" matches dataType.
	 */
	private class DealerListAdapter extends BaseAdapter {

		private JSONArray itemArray;
		private JSONObject data;
		private String dataType;
		/**
		 * Array indices of the matching items in list order; rebuilt on every getCount call and
		 * read by getView.
		 */
		private ArrayList<Integer> filteredIndices;
		private int textSize;
		private final int itemTextColor = 0xFFE1E1E1;
		private final int itemBackgroundColor = 0xFF111416;
		private final int dividerColor = 0xFF283337;

		private DealerListAdapter() {
			super();
		}

		/**
		 * @param data telegram JSON holding root.item
		 * @param type
		 *            1.買超 2.賣超
		 */
		public void setData(JSONObject data, String type) {
			// With null data, itemArray keeps its previous value. A missing root or item sets it
			// to null, which makes getCount return 0.
			this.data = data;
			this.dataType = type;
			if (data != null) {
				try {
					itemArray = data.getJSONObject("root").getJSONArray("item");
				} catch (JSONException e) {
					itemArray = null;
				}
			}
			// Set here so rows inflated after setData get the scaled size.
			textSize = (int) DisplayUtil.getScaledSize(activity, 14);
		}

		@Override
		public int getCount() {
			try {
				if (itemArray != null && dataType != null) {
					filteredIndices = new ArrayList<Integer>();
					if (dataType.equals("1")) {
						for (int i = 0; i < itemArray.length(); i++) {
							String t = itemArray.getJSONObject(i).optString("t");
							if (t.equals("1")) {
								filteredIndices.add(i);
							}
						}
					} else if (dataType.equals("2")) {
						for (int i = 0; i < itemArray.length(); i++) {
							String t = itemArray.getJSONObject(i).optString("t");
							if (t.equals("2")) {
								filteredIndices.add(i);
							}
						}
					}
					return filteredIndices.size();
				} else {
					return 0;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return 0;
			}
		}

		@Override
		public Object getItem(int position) {
			// Rows read the JSON straight from itemArray through the holder's dataIndex, so no
			// item object is returned.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates and styles a row only when no recycled view is given. Either way it maps
		 * position to an array index through filteredIndices; with [0, 2], position 1 reads item
		 * 2.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DealerRowHolder holder = null;
			View view = convertView;
			if (convertView == null) {
				holder = new DealerRowHolder();
				view = activity.getLayoutInflater().inflate(LayoutRes.sp_new_w_dealer_item, parent, false);
				holder.dealerText = (TextView) view.findViewById(ViewIds.item_dealer);
				holder.dealerText.setTextColor(itemTextColor);
				holder.dealerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				holder.buyText = (TextView) view.findViewById(ViewIds.item_buy);
				holder.buyText.setTextColor(itemTextColor);
				holder.buyText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				holder.sellText = (TextView) view.findViewById(ViewIds.item_sell);
				holder.sellText.setTextColor(itemTextColor);
				holder.sellText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				holder.netText = (TextView) view.findViewById(ViewIds.item_net);
				holder.netText.setTextColor(itemTextColor);
				holder.netText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				holder.position = position;
				// If position is past the filter, dataIndex stays 0 for a new holder or keeps its
				// old value on reuse.
				if (filteredIndices != null && filteredIndices.size() > holder.position) {
					holder.dataIndex = filteredIndices.get(holder.position);
				}
				// getLayoutParams is set here because the row was inflated against parent; the
				// height is 28 scaled.
				view.getLayoutParams().height = (int) DisplayUtil.getScaledSize(activity, 28);
				view.setBackgroundColor(itemBackgroundColor);
				view.setTag(holder);
			} else {
				holder = (DealerRowHolder) view.getTag();
				holder.position = position;
				if (filteredIndices != null && filteredIndices.size() > holder.position) {
					holder.dataIndex = filteredIndices.get(holder.position);
				}
			}

			try {
				// An index past the array makes getJSONObject throw a JSONException. The catch
				// below then leaves the row's text unchanged.
				if (itemArray != null
						&& itemArray.getJSONObject(holder.dataIndex) != null) {
					JSONObject item = itemArray.getJSONObject(holder.dataIndex);
					// Fields a, b, c and d fill the four columns, each fitted to a quarter of the
					// screen width (1080px gives 270px), with "-" when a field is missing.
					DisplayUtil.setFittedText(holder.dealerText,
							item.optString("a", "-"),
							(int) DisplayUtil.getScreenWidth(activity) / 4,
							textSize);
					DisplayUtil.setFittedText(holder.buyText,
							item.optString("b", "-"),
							(int) DisplayUtil.getScreenWidth(activity) / 4,
							textSize);
					DisplayUtil.setFittedText(holder.sellText,
							item.optString("c", "-"),
							(int) DisplayUtil.getScreenWidth(activity) / 4,
							textSize);
					DisplayUtil.setFittedText(holder.netText,
							item.optString("d", "-"),
							(int) DisplayUtil.getScreenWidth(activity) / 4,
							textSize);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return view;
		}

	}

	/**
	 * Cached in each row's tag so a recycled row reuses its four TextViews without new
	 * findViewById calls.
	 */
	private class DealerRowHolder {
		int position;
		int dataIndex;
		TextView dealerText;
		TextView buyText;
		TextView sellText;
		TextView netText;
	}

}
