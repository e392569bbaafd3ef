/*
 * Shows a two-column ranking list, where each row pairs the entry in the parsed group's items with
 * the entry at the same position in extraItems. On every resume the list is emptied and a stock
 * query is sent for the tab named by rankTabCode; the two tabs differ only in the flag passed to
 * buildPhotoQuery. Replies and progress changes all go through one Handler, which installs the
 * parsed data and shows or hides the progress overlay. A double tap on the list or its root either
 * reports to the parent fragment or broadcasts a window-change notice, depending on layoutType.
 */
package com.drateto.function;

import app.settings.LayoutIds;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.events.SettingsStore;
import app.navigation.StockAppUtils;
import app.net.Listener;
import app.net.TelegramResponse;
import app.telegram.QueryBuilder;
import theme.ThemeColor;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.ListingGroup;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.ToastUtil;

public class RankingFrame extends BaseStockFragment {
	private final String frameName = "RankingFrame";
	private final boolean debugEnabled = false;
	private View rootView;
	private RelativeLayout progressLayout;
	private ListingGroup rankData;
	/**
	 * Holds UpDownRank or UpDownFiveMinute; it comes from configBundle on a first create and from
	 * the saved state after recreation, and any other value loads nothing.
	 */
	private String rankTabCode;
	private RankAdapter rankAdapter;
	private ListView rankList;
	private String[] rankCodes;
	private int pendingPosition = 0;
	private int totalHeight = 0;
	private int itemHeight = 0;


	/** 畫面正在執行動作跟訊息的對應格式:MSG_XXX**/
	//回傳封包結果
	private final int MSG_DATA = 0;
	//清空排行資料
	private final int MSG_RESET = 1;
	//顯示等待畫面
	private final int MSG_SHOW_PROGRESS = 2;
	//隱藏等待畫面
	private final int MSG_HIDE_PROGRESS = 3;
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The fragment reports its FunctionCode to the parent through onActivityResult, with
		// request code 1 and result 0, only when it is composite, layoutType is 3 and the Medium
		// flag is set.
		if(this.isComposite && CommonInfo.layoutType == 3) {
			if (configBundle.getBoolean("Medium")) {
				Intent intent = new Intent();
				intent.putExtra("FunctionCode", configBundle.getString("FunctionCode"));
				getParentFragment().onActivityResult(1, 0, intent);
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		//保存目前的排行分頁
		outState.putString("RankTabCode", rankTabCode);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rankData = new ListingGroup();
		// RANKING_CODE must be present in stringProperties, because split is called on it
		// directly.
		rankCodes = stringProperties.getProperty("RANKING_CODE").split(",");
		if(savedInstanceState == null) {
			rankTabCode = configBundle.getString("RankTabCode");
		}
		else {
			rankTabCode = savedInstanceState.getString("RankTabCode");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
												Bundle savedInstanceState) {
		// totalHeight is 20 rows of the scaled 30 plus 20 px, so itemHeight = totalHeight / 20 is
		// the scaled row height plus one: a scaled value of 60 gives 60*20+20 = 1220, and 1220/20
		// = 61.
		totalHeight = (int)DisplayUtil.scaleSize(activity, 30) * 20 + 20;
		rootView = inflater.inflate(LayoutIds.fragment_ranking_layout_v2, container, false);
		rootView.setBackgroundColor(SkinUtility.getSkinColor(ThemeColor.background));
		progressLayout = (RelativeLayout) rootView.findViewById(ViewIds.progressbar);
		rankAdapter = new RankAdapter();
		rankList = (ListView) rootView.findViewById(ViewIds.listview);
		rankList.setAdapter(rankAdapter);
		rankList.setDividerHeight(0);
		rankList.setCacheColorHint(0);
		itemHeight = totalHeight / 20;
		// One detector serves both the root and the list, so a double tap on either one reaches
		// RankGestureListener; each touch listener returns the detector's result as its consumed
		// flag.
		final GestureDetector gestureDetector = new GestureDetector(activity, new RankingFrame.RankGestureListener());
		rootView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				return gestureDetector.onTouchEvent(motionEvent);
			}
		});
		rankList.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				return gestureDetector.onTouchEvent(motionEvent);
			}
		});
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Empties the visible list before the new request, so rows from an earlier load are not
		// shown while the reply is pending.
		handler.sendEmptyMessage(MSG_RESET);
		loadRankTab();
	}

	private void loadRankTab() {
		if(rankTabCode.equals("UpDownRank")) {
			requestUpDownRank();
		}
		else if(rankTabCode.equals("UpDownFiveMinute")) {
			requestUpDownFiveMinute();
		}
	}

	/**
	 * Ties all view changes to the looper of the thread that creates the fragment; the network
	 * callbacks post messages here instead of touching views.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch(msg.what) {
				case MSG_DATA:
					// The hide request is queued, so it runs only after this message has finished
					// installing the new data.
					handler.sendEmptyMessage(MSG_HIDE_PROGRESS);
					rankData = (ListingGroup)msg.obj;
					// A new adapter is set instead of only notifying the old one, which also
					// brings the list back to its first row.
					rankAdapter = new RankAdapter();
					rankList.setAdapter(rankAdapter);
					rankAdapter.notifyDataSetChanged();
					return true;
				case MSG_RESET:
					// Setting endIndex to zero makes getCount return 0 without dropping the group
					// object that getView reads.
					rankData.endIndex = 0;
					rankAdapter.notifyDataSetChanged();
					return true;
				case MSG_SHOW_PROGRESS:
					progressLayout.setVisibility(View.VISIBLE);
					return true;
				case MSG_HIDE_PROGRESS:
					progressLayout.setVisibility(View.GONE);
					return true;
			}
			return false;
		}
	});

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		handler.sendEmptyMessage(MSG_HIDE_PROGRESS);
		// Discards any messages still queued for this fragment's views once the view is gone.
		handler.removeCallbacksAndMessages(null);
	}

	private void requestUpDownRank() {
		handler.sendEmptyMessage(MSG_SHOW_PROGRESS);

		// A negative return means the query was not sent: handleResultCode reports the code and
		// the overlay shown just before is hidden.
		int code = PublishTelegram.getInstance().sendStockQuery("SSQ", QueryBuilder.getInstance().buildPhotoQuery("000001.SH,399001.SZ", "0"), upDownRankCallback);
		if(code < 0) {
			handleResultCode(code);
			handler.sendEmptyMessage(MSG_HIDE_PROGRESS);
		}
	}

	private void requestUpDownFiveMinute() {
		handler.sendEmptyMessage(MSG_SHOW_PROGRESS);
		// Same query as requestUpDownRank except for the second argument to buildPhotoQuery.
		int code = PublishTelegram.getInstance().sendStockQuery("SSQ", QueryBuilder.getInstance().buildPhotoQuery("000001.SH,399001.SZ", "1"), upDownFiveMinuteCallback);
		if(code < 0) {
			handleResultCode(code);
			handler.sendEmptyMessage(MSG_HIDE_PROGRESS);
		}
	}

	private Listener upDownRankCallback = new Listener() {
		@Override
		public void onMessage(TelegramResponse response) {
			// A reply is parsed only when both errorCode and resultCode are zero: the raw bytes
			// are copied, turned into a string, parsed into a ListingGroup and handed to the
			// handler as MSG_DATA.
			if(response.errorCode == 0 && response.resultCode == 0) {
				String str = StockAppUtils.bytesToString(AppConfigHelper.copyAll(response.rawData));
				ListingGroup value = ParserTelegram.parseListingGroup(str);
				Message message = Message.obtain();
				message.what = MSG_DATA;
				message.obj = value;
				handler.sendMessage(message);
			}
			else {
				ToastUtil.showMessage(activity, response.message);
				handler.sendEmptyMessage(MSG_HIDE_PROGRESS);
			}
		}

		@Override
		public void onDisconnect() {
			// A dropped connection shows the timeout text from layoutProperties and hides the
			// overlay, leaving the list empty from the earlier reset.
			ToastUtil.showMessage(activity, layoutProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
			handler.sendEmptyMessage(MSG_HIDE_PROGRESS);
		}
	};

	private Listener upDownFiveMinuteCallback = new Listener() {
		@Override
		public void onMessage(TelegramResponse response) {
			// Handles the five-minute tab's reply the same way upDownRankCallback handles its own.
			if(response.errorCode == 0 && response.resultCode == 0) {
				String str = StockAppUtils.bytesToString(AppConfigHelper.copyAll(response.rawData));
				ListingGroup value = ParserTelegram.parseListingGroup(str);
				Message message = Message.obtain();
				message.what = MSG_DATA;
				message.obj = value;
				handler.sendMessage(message);
			}
			else {
				ToastUtil.showMessage(activity, response.message);
				handler.sendEmptyMessage(MSG_HIDE_PROGRESS);
			}
		}

		@Override
		public void onDisconnect() {
			ToastUtil.showMessage(activity, layoutProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
			handler.sendEmptyMessage(MSG_HIDE_PROGRESS);
		}
	};

	class RankAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// The row count is endIndex, not the list sizes; items and extraItems must each hold
			// at least endIndex entries, because getView reads both at the same position.
			return (rankData == null) ? 0 : rankData.endIndex;
		}
		@Override
		public Object getItem(int position) {
			return position;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View converView, ViewGroup parent) {
			RankItemHolder holder = null;
			// Views are inflated once and reused through the holder stored in the tag; itemHeight
			// is set only at inflate time, since a recycled row already has it.
			if(converView == null) {
				converView = activity.getLayoutInflater().inflate(LayoutIds.item_ranking_v2, parent, false);
				holder = new RankItemHolder();
				holder.leftName = (TextView)converView.findViewById(ViewIds.left_name);
				holder.leftRange = (TextView)converView.findViewById(ViewIds.left_range);
				holder.rightName = (TextView)converView.findViewById(ViewIds.right_name);
				holder.rightRange = (TextView)converView.findViewById(ViewIds.right_range);
				converView.getLayoutParams().height = itemHeight;
				converView.setTag(holder);
			}
			else {
				holder = (RankItemHolder)converView.getTag();
			}
			holder.leftName.setText("");
			holder.leftRange.setText("");
			holder.rightName.setText("");
			holder.rightRange.setText("");
			// Each of the four cells gets a quarter of the screen width and a base size of 14
			// scaled; names use the stockNameText color, while the left and right percentages each
			// use their own color.
			DisplayUtil.setFitTextWithColor(holder.leftName, rankData.items.get(position).name, (int)(DisplayUtil.getScreenWidth(activity) / 4.0f), (int)DisplayUtil.scaleSize(activity, 14), SkinUtility.getSkinColor(ThemeColor.stockNameText));
			DisplayUtil.setFitTextWithColor(holder.leftRange, rankData.items.get(position).value + "%", (int)(DisplayUtil.getScreenWidth(activity) / 4.0f), (int)DisplayUtil.scaleSize(activity, 14), SkinUtility.getSkinColor(ThemeColor.leftRangeText));
			DisplayUtil.setFitTextWithColor(holder.rightName, rankData.extraItems.get(position).name, (int)(DisplayUtil.getScreenWidth(activity) / 4.0f), (int)DisplayUtil.scaleSize(activity, 14), SkinUtility.getSkinColor(ThemeColor.stockNameText));
			DisplayUtil.setFitTextWithColor(holder.rightRange, rankData.extraItems.get(position).value + "%", (int)(DisplayUtil.getScreenWidth(activity) / 4.0f), (int)DisplayUtil.scaleSize(activity, 14), SkinUtility.getSkinColor(ThemeColor.rightRangeText));
			// Even and odd positions alternate between two skin colors, set on every call because
			// rows are recycled.
			if(position % 2 == 0) {
				converView.setBackgroundColor(SkinUtility.getSkinColor(ThemeColor.evenRowBackground));
			}
			else {
				converView.setBackgroundColor(SkinUtility.getSkinColor(ThemeColor.oddRowBackground));
			}
			return converView;
		}
	}

	class RankItemHolder {
		TextView leftName;
		TextView leftRange;
		TextView rightName;
		TextView rightRange;
	}

	private class RankGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			// With layoutType 3 the parent is called directly: request 100 with the Area value as
			// the result code when Simple is set, otherwise request 101.
			if(CommonInfo.layoutType == 3) {
				if (configBundle.getBoolean("Simple")) {
					getParentFragment().onActivityResult(100, configBundle.getInt("Area"), null);
				}
				else {
					getParentFragment().onActivityResult(101, 0, null);
				}
			}
			else {
				// In other layouts a window-change notice carrying FRAME is broadcast; with no
				// FRAME set, the double tap is consumed and otherwise ignored.
				String windowFrame = configBundle.getString("FRAME");
				if (windowFrame == null)
					return true;
				Bundle bundle = new Bundle();
				bundle.putString("FRAME", windowFrame);
				SettingsStore.notifier.notifyObservers(
						EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE, bundle, null);
			}
			return true;
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			// Reports the events inside a double tap as consumed, as onDoubleTap does for the tap
			// itself.
			return true;
		}
	}
}
