/*
 * Shows a news list for the market held in marketType and opens a news detail when a row is
 * clicked. loadNews sends a news query through PublishTelegram on the "S" channel. For the
 * "CUSTOM" market it first gathers the codes from every custom list, asks for their quotes, keeps
 * the codes that match a filter and then requests news for those codes. newsCallback turns each
 * news row into a time label and a text, and hands the list to handler4, which fills the adapter
 * on the main thread. The raw reply bytes are kept so the detail screen and onActivityResult can
 * parse the same data again.
 */
package com.drateto.function;

import com.drateto.variable.object.EnumSet;
import app.resources3.DimenRes;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.customlist.ResultCallback;
import app.finance.StockBatch;
import app.telegram.QueryBuilder;
import app.net.Record;
import app.net.Listener;
import app.net.NetworkManager;
import app.net.TelegramResponse;

import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet.CustomListType;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoRecyclerView;
import com.drateto.widget.DratetoTextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class NewsListFragment extends NewsListPage {
	private final String screenName = "FinanceNewsList";
	private View rootView4;
	private View actionBarView = null;
	private String marketType;
	private String titleName;
    private final boolean autoRefresh = false;
	private String[] functionParts;
	/**
	 * The unparsed bytes of the last news reply; they are passed to the detail screen and searched
	 * again in onActivityResult.
	 */
	private byte[] rawNewsData;
	private String[][] newsRows;
	private List<NameValuePair> newsItems;


	/**
	 * Callback for the news query. On success it formats each row and posts what 0 to handler4. On
	 * any error code or a disconnect it sets showSimpleView, shows a message and closes the
	 * progress dialog.
	 */
	private Listener newsCallback = new Listener() {
		@Override
		public void onMessage(TelegramResponse response) {
			if (response.errorCode == 0 && response.resultCode == 0) {
				StringBuffer stringBuffer = new StringBuffer();
				rawNewsData = response.rawData;
				newsRows = ParserTelegram.parseStringTable(response.content);
				newsItems = new ArrayList<>(newsRows.length);
				for (int x = 0; x < newsRows.length; x++) {
					stringBuffer.delete(0, stringBuffer.length());
					// Column 0 is read as at least twelve characters split 4/2/2/2/2 into parts
					// joined with slashes, a space and a colon. When stockIndex is 3 the label is
					// a leading space plus the full "aaaa/bb/cc dd:ee". Otherwise the first four
					// characters are dropped, giving "bb/cc dd:ee".
					if(CommonInfo.stockIndex == 3)
					{
						stringBuffer.append(" ");
						stringBuffer.append(newsRows[x][0].substring(0, 4));
						stringBuffer.append("/");
						stringBuffer.append(newsRows[x][0].substring(4, 6));
						stringBuffer.append("/");
						stringBuffer.append(newsRows[x][0].substring(6, 8));
						stringBuffer.append(" ");
						stringBuffer.append(newsRows[x][0].substring(8, 10));
						stringBuffer.append(":");
						stringBuffer.append(newsRows[x][0].substring(10, 12));
					}
					else{
						stringBuffer.append(newsRows[x][0].substring(4, 6));
						stringBuffer.append("/");
						stringBuffer.append(newsRows[x][0].substring(6, 8));
						stringBuffer.append(" ");
						stringBuffer.append(newsRows[x][0].substring(8, 10));
						stringBuffer.append(":");
						stringBuffer.append(newsRows[x][0].substring(10, 12));
					}

					// Column 0 is overwritten with the label, and each list item pairs the label
					// with column 4.
					newsRows[x][0] = stringBuffer.toString();
					NameValuePair nameValuePair = new BasicNameValuePair(stringBuffer.toString(), newsRows[x][4]);
					newsItems.add(nameValuePair);
				}

				// The adapter is only touched on the main thread, through handler4.
				handler4.sendEmptyMessage(0);

			} else {
				showSimpleView = true;
				ToastUtil.showMessage(activity, response.message);
				functionHost.dismissProgressDialog();
			}
		}

		@Override
		public void onDisconnect() {
			showSimpleView = true;
			ToastUtil.showMessage(activity, layoutProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
			functionHost.dismissProgressDialog();
		}
	};

	/**
	 * Runs on the thread that created the fragment. Message 0 shows the parsed newsItems, closes
	 * the progress dialog and restores the scroll position. Message 1 carries a comma-separated
	 * code string in obj and sends the news query for it.
	 */
	private Handler handler4 = new Handler(){

		@Override
		public void handleMessage(Message msg) {

			switch(msg.what){
			case 0:
				showSimpleView = true;
				getAdapter().setItems(newsItems);
				getAdapter().notifyDataSetChanged();
				invalidateList();
				functionHost.dismissProgressDialog();

				scrollToSavedPosition();

				break;
			case 1:
				String requestCodes = msg.obj.toString();
				requestQuotes(requestCodes);
				break;

			default:
				break;
			}
		}
		
	};

	private DratetoRecyclerView.OnItemClickListener recyclerItemClickListener = new DratetoRecyclerView.OnItemClickListener() {
		@Override
		public void onItemClick(View view, int position) {
			Bundle data = new Bundle();
			Bundle config = new Bundle();
			config.putString("TitleName", titleName);
			config.putString("functionID", marketType);

			// With interleaving on, the row position is mapped back to a news index by taking off
			// one for each full six positions, for example 13 - 13/6 = 11 and 5 - 0 = 5.
			if (interleaveEnabled) {
				config.putInt("newsIndex", position - (position / 6));
			} else {
				config.putInt("newsIndex", position);
			}
			config.putByteArray("rawData", rawNewsData);

			data.putString("FunctionEvent", "FinanceNewsDetail");
			data.putString("FunctionType", "EventManager");
			data.putBundle("Config", config);
			// The detail opens as an attached fragment with request code 100, and this fragment is
			// passed as its target.
			functionHost.attachFragment(data, 100, NewsListFragment.this);

		};
	};

	/**
	 * Other click path: it uses the position as the index without remapping and replaces the
	 * current state with loadState.
	 */
	private AdapterView.OnItemClickListener newsItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Bundle data = new Bundle();
			Bundle config = new Bundle();
			config.putString("TitleName", titleName);
			config.putString("functionID", marketType);
			config.putInt("newsIndex", position);
			config.putByteArray("rawData", rawNewsData);

			data.putString("FunctionEvent", "FinanceNewsDetail");
			data.putString("FunctionType", "EventManager");
			data.putBundle("Config", config);
			functionHost.loadState(data);
		};
	};

	public NewsListFragment(){
	}

	private void loadCustomList(){
		// The list is loaded asynchronously, and the rest of the custom flow runs in
		// customListCallback.
		secondaryDataSource.loadListAsync(activity, 0, customListCallback);
	}

	private ResultCallback customListCallback = new ResultCallback(){

		@Override
		public void onResult(Bundle result, int resultCode) {

			/**
			 * 查詢自選股
			 */
			ArrayList<String> groupList = secondaryDataSource.getListItems(activity,
					CustomListType.ALL);

			ArrayList<String> list = new ArrayList<String>();
			String codes[];
			// Codes from all groups are merged in first-seen order, and repeats are dropped. A
			// null or empty group adds nothing.
			for(int i = 0; i < groupList.size(); i++){
				codes = result.getStringArray(groupList.get(i));
				if(codes != null && codes.length > 0){
					for(String code : codes){
						if(!list.contains(code)){
							list.add(code);
						}
					}
				}
			}
			// Queries quotes for the merged codes, passed with suffix "012", and the answer goes
			// to quoteCallback.
			int code = PublishTelegram.getInstance().sendStockQuery("S", QueryBuilder.getInstance().buildStockListWithSuffix(list.toArray(new String[list.size()]), "012"), quoteCallback);

			handleResultCode(code);
		}
	};

	private void scrollToSavedPosition(){
		// A negative listPosition means there is no saved position, and the list stays where it
		// is.
		if(listPosition >= 0){
			((LinearLayoutManager) getRecyclerView().getLayoutManager()).scrollToPositionWithOffset(listPosition, 0);
		}
	}

	private void requestQuotes(String requestCodes){
		String queryString = QueryBuilder.getInstance().buildDefaultNewsQuery("STK", requestCodes);
		int code = PublishTelegram.getInstance().sendStockQuery("S", queryString, newsCallback);

		// A negative send code means the query was not sent; its message is shown and the progress
		// dialog closed.
		if (code < 0) {
			ToastUtil.showMessage(activity, getErrorMessage2(code));
			functionHost.dismissProgressDialog();
		}
	}
	
	/**
	 * Handles the quote reply in the custom flow. It collects the codes of items whose marketType
	 * is "01", "02" or "06" and whose type is not "ZZ", each followed by a comma, and posts them
	 * as message 1. If no items come back, no news query is sent.
	 */
	Listener quoteCallback = new Listener() {

		@Override
		public void onMessage(TelegramResponse response) {

			if (response.errorCode == 0 && response.resultCode == 0) {
				byte[] data = AppConfigHelper.copyAll(response.rawData);
				StockBatch stockBatch = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, data);

				if (stockBatch.totalCount > 0) {
					StringBuilder stringBuilder = new StringBuilder();

					for (STKItem item : stockBatch.items) {
						if (item.marketType != null && (item.marketType.equals("01") || item.marketType.equals("02") || item.marketType.equals("06"))) {
							// The filter only adds codes after loadNews has split marketType into
							// functionParts.
							if (functionParts == null) { 
							} else if (!item.type.equals("ZZ")) {
								stringBuilder.append(item.code);
								stringBuilder.append(",");
							}
						}

					}

					Message message = handler4.obtainMessage();
					message.obj = stringBuilder.toString();
					message.what = 1;
					handler4.sendMessage(message);
				}
			} else {
				ToastUtil.showMessage(activity, response.message);
				functionHost.dismissProgressDialog();
			}
			
		}

		@Override
		public void onDisconnect() {
			ToastUtil.showMessage(activity, AppConfigHelper.getMessages(activity).getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
			functionHost.dismissProgressDialog();
		}

	};

	private void loadNews() {

		// marketType must have at least three parts separated by "_". The third part is either
		// "CUSTOM" or the news class sent to the server, and 100 is passed as the last query
		// argument.
		functionParts = marketType.split("_");


		String command;
		showSimpleView = false;
		if (functionParts[2].equals("CUSTOM")) {
			loadCustomList();
		} else {
			int code;
			// When CommonInfo.timeout equals 100002, the class goes into the fourth argument of
			// buildNewsByClass instead of the third.
			if (CommonInfo.timeout == 100002) {
				command = QueryBuilder.getInstance().buildNewsByClass(CommonInfo.appVersion, "NEWS", "", functionParts[2], "100");
			} else {
				command = QueryBuilder.getInstance().buildNewsByClass(CommonInfo.appVersion, "NEWS", functionParts[2], "", "100");
			}
			code = PublishTelegram.getInstance().sendStockQuery("S", command, newsCallback);

			handleResultCode(code);
		}
	}

	@Override
	public void onResume() {
		// The click listener is set before super.onResume. News loads only if the "S" channel is
		// already connected; otherwise onDataReceived starts the load.
		getRecyclerView().setOnItemClickListener(recyclerItemClickListener);
		super.onResume();

		if (NetworkManager.getInstance().isConnected("S")) {
			loadNews();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("marketType", marketType);
		outState.putString("titleName", titleName);
	}

	@Override
	protected void onDataReceived(Record response) {
		super.onDataReceived(response);

		// A record named "S" with count 0 starts a news load, which covers the case where the
		// channel connects after onResume.
		if (response.count == 0 && response.name.equals("S")) {
			loadNews();

		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Looks up the news id returned in the result in column 1 of the re-parsed raw reply. The
		// index of the first match goes to pendingScrollIndex; with no match it is left unchanged.
		if (resultCode == NewsListPage.requestCode && rawNewsData != null) {
			frameName = data.getStringExtra("NEWS_ID");
			String[][] matrix = ParserTelegram.parseRecordTable(rawNewsData);
			int len = matrix.length;
			for (int x = 0; x < len; x++) {
				if (matrix[x][1].equals(frameName)) {
					pendingScrollIndex = x;
					break;
				}
			}

		}
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		this.layoutProperties = AppConfigHelper.getMessages(this.activity);
		
		// A saved state takes precedence over the config bundle, and onSaveInstanceState writes
		// the same two keys.
		if (savedInstanceState != null) {
			marketType = savedInstanceState.getString("marketType");
			titleName = savedInstanceState.getString("titleName");
		} else {
			marketType = configBundle.getString("FunctionID");
			titleName = configBundle.getString("FunctionName");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		shouldRegister = true;

		rootView4 = super.onCreateView(inflater, container, savedInstanceState);


		functionHost.setCancelable(true);
		
		// action bar custom
		if (CommonInfo.stockIndex == 3) {
			// The stockIndex 3 bar has one image button, which is given the text size cycle
			// listener.
			actionBarView = inflater.inflate(LayoutRes.actionbar_normal_v2_image_button, container, false);
			TextView title = (TextView) actionBarView.findViewById(ViewIds.text);
			title.setTextColor(Color.WHITE);
			title.setText(titleName);

			Button left = (Button) actionBarView.findViewById(ViewIds.left);
			left.setBackgroundResource(DrawableRes.btn_back_2);
			left.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					getFragmentManager().popBackStack();
				}
			});
			actionButton = (ImageButton) actionBarView.findViewById(ViewIds.right);
			actionButton.setBackgroundColor(Color.TRANSPARENT);
			ViewGroup.LayoutParams lp = actionButton.getLayoutParams();
			lp.height = getResources().getDimensionPixelSize(DimenRes.actionbar_button_height);
			actionButton.setLayoutParams(lp);
			actionButton.setImageDrawable(getResources().getDrawable(DrawableRes.tbar_fsize_n));
			actionButton.setOnClickListener(textSizeCycleListener);
		} else {
			DratetoTextView title;
			actionBarView = inflater.inflate(LayoutRes.actionbar_style_zoom, container, false);
			DratetoActionBarButton btnLeft = (DratetoActionBarButton) actionBarView.findViewById(ViewIds.actionbar_left);
			btnLeft.setText(layoutProperties.getProperty("BACK", ""));
			btnLeft.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getFragmentManager().popBackStack();
				}
			});
			title = (DratetoTextView) actionBarView.findViewById(ViewIds.actionbar_title);
			title.setTextSize(DisplayUtil.dpToPx(activity, 20));
			title.setGravity(Gravity.CENTER);
			title.setText(titleName);
			DratetoActionBarButton right = (DratetoActionBarButton) actionBarView.findViewById(ViewIds.actionbar_zoom_right);
			DratetoActionBarButton left = (DratetoActionBarButton) actionBarView.findViewById(ViewIds.actionbar_zoom_left);
			left.setText(activity.getResources().getString(ResourceIds.BtnZoomDown));
			right.setText(activity.getResources().getString(ResourceIds.BtnZoomUp));

			// The zoom labels are kept as the font buttons so their enabled state can follow the
			// font size limits.
			decreaseFontButton = left;
			increaseFontButton = right;

			increaseFontButton.setContentDescription("ZoomUp");
			decreaseFontButton.setContentDescription("ZoomDown");

			decreaseFontButton.setOnClickListener(decreaseFontListener);
			increaseFontButton.setOnClickListener(increaseFontListener);

		}
		
		// 16 is ActionBar.DISPLAY_SHOW_CUSTOM. Passing it alone turns every other display option
		// off, so only the custom view is shown.
		getActionBar().setDisplayOptions(16);
		getActionBar().setCustomView(actionBarView);

		functionHost.resetState();

		// The zoom button for a limit is disabled when the current font size is at that limit, and
		// enabled again otherwise.
		showSimpleView = false;
		// 最大放大
		if (getFontSize() == maxFontSize)
			increaseFontButton.setEnabled(false);
		else
			increaseFontButton.setEnabled(true);
		if (getFontSize() == minFontSize)
			decreaseFontButton.setEnabled(false);
		else
			decreaseFontButton.setEnabled(true);
		return rootView4;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pending handler4 messages are dropped so that no queued reply touches the adapter after
		// the view is gone.
		handler4.removeCallbacksAndMessages(null);
	}
		
}
