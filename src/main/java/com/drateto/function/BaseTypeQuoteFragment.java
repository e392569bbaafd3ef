/*
 * A two-level menu of market categories, plus a keyword quote search with paging, for a
 * stock-quote fragment whose concrete subclasses supply the list item look and build each menu
 * level. Menu code lists come from stringProperties as parallel comma-split id/name arrays;
 * picking a group id on level 1 swaps the arrays to that group's level 2, and any other pick opens
 * a finance list through functionHost.loadState. The search sends a query, parses the reply and
 * hands it to messageHandler, which shows the hits in a two-column grid. Paging fields
 * (currentPage, totalCount, pageSize, queryOffset) are shared by the paging helpers, the result
 * handler and the page buttons.
 */
package com.drateto.function;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.auth.CarrierSession;
import app.navigation.InputValidator;
import app.navigation.StockAppUtils;
import theme.ThemeColor;
import app.telegram.QueryBuilder;

import com.drateto.telegram.kotlin.subbrokerage.SubBrokerageManager;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.QuoteListResult;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.DratetoEditText;
import com.drateto.widget.DratetoTextView;

import java.util.ArrayList;

/**
 * Subclasses build each menu level and style list rows through the abstract hooks; everything else
 * here is common behaviour.
 */
public abstract class BaseTypeQuoteFragment extends BaseStockFragment{

	private final String baseTag = "BaseTypeQuoteCN";
	/**
	 * Parallel to functionNames: index i of both arrays describes the same menu row, and
	 * onItemClick reads both by position, so the two lists must have the same length.
	 */
	protected String[] functionIds;
	protected String[] functionNames;

	/**
	 * Kept from onCreateView so messageHandler can rebuild a menu level later without a fresh
	 * inflater.
	 */
	private LayoutInflater inflaterObj;
	private ViewGroup containerObj;
	private View rootView;

	protected View titleView;
	private TextView errorText;
	private DratetoEditText searchEditText;

	private DratetoButton searchBtn;

	private ListView listView;
	private FunctionListAdapter listAdapter;

	private final boolean isLoading = false;
	/**
	 * Row offset sent with the search query, derived from currentPage in computeQueryOffset.
	 */
	private int queryOffset =0;
	private String searchKeyword;
	private String lastSearchKeyword;
	/**
	 * 1-based page index; the page buttons move it and updatePageButtons disables them at 1 and at
	 * pageCount.
	 */
	private int currentPage =1;
	/**
	 * Zero whenever results fit on one page, so paging is hidden.
	 */
	private int pageCount =0;
	private LinearLayout pageLayout;
	private DratetoButton pageUpButton;
	private DratetoButton pageDownButton;
	private TextView pageText;
	private static int speakButtonSize = 36;  //語音按鈕大小
	private int totalCount;
	private int pageSize;

	/**
	 * 1 for the root list, 2 after drilling into a group; onKeyDown and onItemClick branch on it.
	 */
	protected int currentLayer = 1;
	protected String currentFunctionId = "CN";
	protected String currentFunctionName = "";

	private RelativeLayout noMatchLayout;

	private boolean isSearchPending = false;

	private RecyclerView recyclerView;
	private MenuRecyclerAdapter recyclerAdapter;
	/**
	 * Last search result shown in the grid; a grid click passes its items to the detail screen.
	 */
	private QuoteListResult quoteResult;

	/**
	 * Row view holder for FunctionListAdapter, stored as the row's tag so recycled rows skip
	 * findViewById.
	 */
	private class ListItemHolder {

		TextView titleView;
		ImageView arrowView;
	}

	/**
	 * Called from onCreateView when currentLayer is 2 and on msgRefreshAll; it must assign
	 * titleView, which onCreateView casts right after building a level.
	 */
	protected abstract void buildSecondLayer(LayoutInflater inflate, ViewGroup container);

	protected abstract void buildFirstLayer(LayoutInflater inflate, ViewGroup container);

	/**
	 * Returned value goes straight to ImageView.setVisibility on each new row's arrow.
	 */
	protected abstract int arrowVisibility();

	/**
	 * Applied to every row on each getView call, replacing the fixed 48-unit height set when a row
	 * is first inflated.
	 */
	protected abstract AbsListView.LayoutParams itemLayoutParams();

	protected abstract int itemLayoutRes();

	/**
	 * Queried per position on every bind, so rows may alternate colours.
	 */
	protected abstract int itemBackgroundColor(int position);

	protected abstract int itemTextColor();

	/**
	 * Last hook in getView, after the title and background are set, so a subclass can override any
	 * of them.
	 */
	protected abstract void bindItemView(View view, int position);

	/**
	 * Works out pageCount and shows the "current/total" label; with totalCount 250 and pageSize
	 * 100 it gives ceil(2.5) = 3, so "1/3".
	 */
	private void showPaging() {

		pageLayout.setVisibility(View.VISIBLE);
		String count = Integer.toString(currentPage);

		// The pageSize check prevents dividing by zero; results that fit on one page hide the bar
		// instead.
		if (0 != pageSize && totalCount > pageSize) {

			pageCount = (int) Math.ceil((double) totalCount / pageSize);
		} else {
			pageCount = 0;

			hidePaging();
		}

		String pagerNumber2 = Integer.toString(pageCount);
		StringBuffer sb = new StringBuffer();
		sb.append(count);
		sb.append("/");
		sb.append(pagerNumber2);

		DisplayUtil.setFittedText(pageText, sb.toString(),
				(int) (DisplayUtil.getScreenWidth(activity) / 5),
				DisplayUtil.scaledSize(activity, 16));

		// Refreshes the label again and sets the button states for the new pageCount.
		updatePageButtons();
	}

	/**
	 * 計算查詢需要offset
	 */
	private int computeQueryOffset() {

		// Page 3 with pageSize 100 gives offset 200; when everything fits on one page the offset
		// stays 0 whatever currentPage is.
		if (totalCount > pageSize) {

			queryOffset = (currentPage - 1) * pageSize;
		} else {

			queryOffset = 0;
		}

		return queryOffset;
	}

	private void hidePaging() {

		pageLayout.setVisibility(View.GONE);
	}

	/**
	 * Called before a new keyword search so it starts on page 1; the page buttons skip it so they
	 * can keep their page.
	 */
	private void resetPaging() {

		queryOffset = 0;
		currentPage = 1;
	}

	/**
	 * Enables both buttons, then disables one at each end; with a single page (currentPage 1 equal
	 * to pageCount 1) both are disabled.
	 */
	private void updatePageButtons() {

		pageUpButton.setEnabled(true);
		pageDownButton.setEnabled(true);

		StringBuffer sb = new StringBuffer();
		sb.append(Integer.toString(currentPage));
		sb.append("/");
		sb.append(Integer.toString(pageCount));

		DisplayUtil.setFittedText(pageText, sb.toString(),
				(int) (DisplayUtil.getScreenWidth(activity) / 5),
				DisplayUtil.scaledSize(activity, 16));

		// Cases are checked separately, not with else, so both can apply at once.
		if (currentPage == 1) {

			pageUpButton.setEnabled(false);
		} // if

		if (currentPage == pageCount) {

			pageDownButton.setEnabled(false);
		} // if
	}

	/**
	 * 搜尋請求
	 */
	private void requestSearch() {

		// Paging buttons also call this, reusing the keyword saved by the last search click, since
		// the edit box is cleared below.
		if (searchKeyword == null) return;
		if (searchKeyword.length() > 0) {

			functionHost.showLoading();

			// The text box is emptied on every request, including page turns; only the
			// searchKeyword field carries the keyword forward.
			searchEditText.setText("");

			// Builds the market type filter from the joined symbols: both codes give "07,08", only
			// "07" gives "07", only "08" gives ",08", neither gives "".
			String typeStr = CommonInfo.joinSymbols();
			String finalTypeStr = "";

			if (typeStr.indexOf("07") > -1) {

				finalTypeStr = finalTypeStr + "07";
			}

			if (typeStr.indexOf("08") > -1) {

				finalTypeStr = finalTypeStr + ",08";
			}

			// Uses totalCount from the previous result, so the first search of a keyword, after
			// resetPaging, always gets offset 0.
			queryOffset = computeQueryOffset();

			// The keyword, offset and type filter are packed into one query string for the "DSSQ"
			// request.
			String query = QueryBuilder.getInstance().buildIndexQuery(searchKeyword, "0123", queryOffset, finalTypeStr, "0", false);

			// The send call's return value is passed to handleResultCode.
			handleResultCode(
				PublishTelegram.getInstance().sendStockQuery("DSSQ", query, new app.net.Listener() {
                    @Override
                    public void onMessage(app.net.TelegramResponse tr) {

                        // Only a reply where both codes are zero is parsed; the raw bytes are
                        // copied before parsing, and the result is posted to messageHandler so the
                        // views are updated in its callback.
                        if( tr.resultCode == 0 && tr.errorCode == 0 ){

                            byte[] data = tr.rawData;
                            QuoteListResult result = ParserTelegram.parseQuoteListResult(AppConfigHelper.copyAll(data));

                            Message msg = messageHandler.obtainMessage();
                            msg.obj = result;
                            msg.what = msgShowResults;
                            messageHandler.sendMessage(msg);
                        }else{
                            // Failure path shows the server's message and closes the progress
                            // indicator without changing the shown list.
                            ToastUtil.showToast(activity, tr.message);
                            functionHost.dismissProgress();
                        }
                    }

                    @Override
                    public void onDisconnect() {
                        // A dropped connection is reported as a timeout through the handler.
                        messageHandler.sendEmptyMessage(msgShowTimeout);
                    }
				})
			);
		} else {
			// An empty keyword never sends a query; the user is asked for input instead.
			messageHandler.sendEmptyMessage(msgPromptInput);
		} // if
	}

	/**
	 * Message codes handled by messageHandler's switch; they must stay distinct.
	 */
	protected final int msgRefreshAll = 0;
	protected final int msgRefreshLayer = 1;
	protected final int msgShowResults = 2;
	protected final int msgShowTimeout = 3;
	private final int msgPromptInput = 4;
	private final int msgSpeechResult = 5;
	private final int speechRequestCode = 1;

	/**
	 * Handler built without an explicit Looper, so it runs on the looper of the thread that
	 * constructs the fragment.
	 */
	protected Handler messageHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {

			switch (msg.what) {

				// Rebuilds the level-2 header after onItemClick swapped in a group's arrays, then
				// redraws the list with them.
				case msgRefreshAll:

					buildSecondLayer(inflaterObj, containerObj);
					listAdapter.notifyDataSetChanged();
					return true;
				case msgRefreshLayer:

					buildFirstLayer(inflaterObj, containerObj);
					listAdapter.notifyDataSetChanged();
					return true;
				case msgShowResults:

					// Search results replace the menu list: the list view is hidden, then either
					// the no-match panel or the grid is shown.
					QuoteListResult result = (QuoteListResult) msg.obj;
					quoteResult = result;

					listView.setVisibility(View.GONE);

					// A zero total shows the no-match panel and hides the grid; any other result
					// goes on to paging and the grid.
					if (null != result && 0 == result.totalCount) {

						noMatchLayout.setVisibility(View.VISIBLE);
						recyclerView.setVisibility(View.GONE);
					} else {

						noMatchLayout.setVisibility(View.GONE);
						totalCount = result.totalCount;
						// Paging appears only when the total is larger than one page.
						if (totalCount > pageSize) {
							showPaging();
						} else {
							hidePaging();
						}

						recyclerView.setVisibility(View.VISIBLE);

						// The adapter is created once and then reused, with its data swapped and a
						// full redraw on each new result.
						if (null == recyclerAdapter) {
							recyclerAdapter = new MenuRecyclerAdapter();
							recyclerAdapter.setData(result);
							recyclerView.setAdapter(recyclerAdapter);
						} else {
							recyclerView.setAdapter(recyclerAdapter);
							recyclerAdapter.setData(result);
							recyclerAdapter.notifyDataSetChanged();
						} // if
					} // if
					// Every result path ends by closing the progress indicator opened in
					// requestSearch.
					functionHost.dismissProgress();

					return true;
				case msgShowTimeout:

					// The timeout text is written into the same panel used for "no match".
					DisplayUtil.setFittedTextWithColor(
						(TextView) noMatchLayout.findViewById(R.id.no_match_text),
						layoutProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"),
						(int) DisplayUtil.getScreenWidth(activity),
						DisplayUtil.scaledSize(activity, 16), Color.WHITE);

					noMatchLayout.setVisibility(View.VISIBLE);
					functionHost.dismissProgress();
					return true;
				case msgPromptInput:

					Toast.makeText(activity, layoutProperties.getProperty("PROMPT_INPOUT_PRODUCT_INFO"), Toast.LENGTH_SHORT).show();
					functionHost.dismissProgress();
					return true;
				case msgSpeechResult:

					// Only the first recognition candidate is used, and it just fills the search
					// box; the user still has to press search.
					ArrayList<String> result3 = (ArrayList<String>) msg.obj;
					if (result3 != null) {
						searchEditText.setText(result3.get(0));
					} else {
						ToastUtil.showToast(activity,
								layoutProperties.getProperty("SPEECH_TO_TEXT_ERROR"));
					}
					return true;
				default:
					break;
			}

			return false;
		}
	});

	/**
	 * Grid cell holder; it sets its own colours, height and text size because the grid cells
	 * ignore the subclass styling hooks.
	 */
	private class MenuViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		int itemPosition;
		DratetoTextView itemText;

		/**
		 * The holder is stored as the view's tag, so onClick can read back the position last bound
		 * to that view.
		 */
		public MenuViewHolder(View itemView) {
			super(itemView);

			itemText = (DratetoTextView)itemView.findViewById(R.id.item);
			itemText.setTextColor(Color.BLACK);
			itemText.setBackgroundColor(Color.LTGRAY);
			itemText.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) itemText.getLayoutParams();
			lp.height = (int) DisplayUtil.scaledSize(activity, 36);
			lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
			itemText.setTextSize(DisplayUtil.scaledSize(activity, getResources().getInteger(ResourceIntegers.list_font_size)));

			itemView.setTag(this);
			itemView.setOnClickListener(this);
		}

		/**
		 * Opens the stock detail state with the whole result list plus the tapped index, so the
		 * detail screen can step through neighbours.
		 */
		@Override
		public void onClick(View v) {

			MenuViewHolder holder = (MenuViewHolder)v.getTag();
			int position = holder.itemPosition;

			Bundle bundle = new Bundle();
			bundle.putString("FunctionType", "EventManager");
			bundle.putString("FunctionEvent", "StockDetail");

			// 組裝Config
			Bundle config = new Bundle();
			config.putParcelableArrayList("ItemSet", quoteResult.items);
			config.putInt("ItemPosition", position);

			bundle.putBundle("Config", config);

			functionHost.loadState(bundle);
		}
	}

	/**
	 * The grid adapter over one QuoteListResult, replaced by setData on each search.
	 */
	private class MenuRecyclerAdapter extends RecyclerView.Adapter<MenuViewHolder> {

		private QuoteListResult data;

		@Override
		public void onBindViewHolder(MenuViewHolder holder,int position) {

			// Records the bound position on the holder for onClick.
			holder.itemText.setText(data.items.get(position).name);
			holder.itemPosition = position;
		}

		@Override
		public MenuViewHolder onCreateViewHolder(ViewGroup parent,int viewType) {

			View view = activity.getLayoutInflater().inflate(R.layout.item_menu_common_v2,parent,false);
			return new MenuViewHolder(view);
		}

		void setData(QuoteListResult result) {

			data = result;
		}

		@Override
		public int getItemCount() {

			// Row count comes from the result's itemCount field rather than the size of its items
			// list.
			return data == null ? 0 : data.itemCount;
		}
	}

	/**
	 * Saves the menu state under the keys that onCreate reads back, including the current level's
	 * id and name arrays.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);

		outState.putInt("currentLayer", currentLayer);
		outState.putString("currentFunctionId", currentFunctionId);
		outState.putString("currentFunctionName", currentFunctionName);
		outState.putStringArray("functionId", functionIds);
		outState.putStringArray("functionName", functionNames);
	}

	/**
	 * Request code 1 matches the one passed to startActivityForResult by the speak button.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Identify which task has returned by using the code
		switch (requestCode) {

			case 1:

				if (resultCode == Activity.RESULT_OK && null != data) {

					ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

					// The recognition list is delivered through the handler, which writes it into
					// the search box.
					Message msg = Message.obtain();
					msg.what = msgSpeechResult;
					msg.obj = result;
					messageHandler.sendMessage(msg);
				} else {
					ToastUtil.showToast(activity,
							layoutProperties.getProperty("SPEECH_TO_TEXT_ERROR"));
				} // if

				break;
			default:
				break;
		}
	}

	/**
	 * Menu list adapter over functionNames; it reads the array fields on each call, so swapping
	 * the arrays plus notifyDataSetChanged is enough to change levels.
	 */
	class FunctionListAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			if (null != functionNames) {
				return functionNames.length;
			}

			return 0;
		}

		@Override
		public Object getItem(int position) {

			return functionNames[position];
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		/**
		 * Inflates a row only when no recycled view is given; setup that never changes for a row
		 * (text colour, arrow size and visibility) happens just then.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View finalView = null;
			ListItemHolder h = null;
			if (null == convertView) {

				h = new ListItemHolder();

				int layoutRes = itemLayoutRes();
				finalView = activity.getLayoutInflater().inflate(layoutRes, parent, false);
				AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT,
						(int) DisplayUtil.scaledSize(activity, 48));
				finalView.setLayoutParams(layoutParams);
				h.titleView = (TextView) finalView.findViewById(R.id.item);
				h.titleView.setTextColor(itemTextColor());
				h.arrowView = (ImageView) finalView.findViewById(R.id.arrow);

				ViewGroup.LayoutParams layoutParams2 = h.arrowView.getLayoutParams();
				layoutParams2.height = (int) DisplayUtil.scaledSize(activity, 16);
				layoutParams2.width = (int) DisplayUtil.scaledSize(activity, 16);

				h.arrowView.setVisibility(arrowVisibility());
				finalView.setTag(h);
			} else {

				finalView = convertView;
				h = (ListItemHolder) finalView.getTag();
			} // if


			// Clearing first keeps a recycled row from showing its old label while the fitted text
			// is set.
			h.titleView.setText("");

			DisplayUtil.setFittedText(h.titleView,
					(String) getItem(position),
					(int) (DisplayUtil.getScreenWidth(activity) - DisplayUtil
									.scaledSize(activity, 10)),
					DisplayUtil.scaledSize(activity, getResources().getInteger(ResourceIntegers.list_font_size)));

			// Colour is applied per position on every call, so recycled rows get the right one.
			h.titleView.setBackgroundColor(itemBackgroundColor(position));



			// 假如 function adapter 需要再對顯示做控制的話，可以透過這個 callback 進行
			bindItemView(finalView, position);

			// Overrides the layout parameters set at inflation on every bind.
			finalView.setLayoutParams(itemLayoutParams());
			return finalView;
		}
	}

	/**
	 * A fresh start opens level 1 with the "CN" lists; a restore takes the level, title and arrays
	 * saved in onSaveInstanceState.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		if (null == savedInstanceState) {
			currentLayer = 1;
			currentFunctionId = "CN";
			currentFunctionName = layoutProperties.getProperty("TYPE_QUOTE_CN_TITLE");
			// Each property value is a comma-separated list; a missing property would make split
			// throw.
			functionIds = stringProperties.getProperty(currentFunctionId + "_Code").split(",");
			functionNames = stringProperties.getProperty(currentFunctionId + "_Name").split(",");
		} else {

			currentLayer = savedInstanceState.getInt("currentLayer");
			currentFunctionId = savedInstanceState.getString("currentFunctionId");
			currentFunctionName = savedInstanceState.getString("currentFunctionName");
			functionIds = savedInstanceState.getStringArray("functionId");
			functionNames = savedInstanceState.getStringArray("functionName");
		}

		// Rows per page, default 200, at most the 100 rows a query fetches (COUNT=100). A value
		// that isn't numeric throws here.
		pageSize = Math.min(Integer.valueOf(stringProperties.getProperty("ListCount", "200")), 100);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		// Enables the host menu each time the view is created.
		functionHost.setMenuEnabled(true);

		// Stored before building a level so later handler rebuilds use the same inflater and
		// container.
		inflaterObj = inflater;
		containerObj = container;

		// Builds the level saved in currentLayer, so a restored fragment reopens on the level it
		// was showing.
		if (currentLayer == 1) {

			buildFirstLayer(inflater, container);
		} else {

			buildSecondLayer(inflater, container);
		}

		// Both branches set the title text; only the cast applied to titleView depends on
		// CommonInfo.stockIndex.
		if (CommonInfo.stockIndex == 3) {

			((TextView) titleView).setText(currentFunctionName);
		} else {

			((DratetoTextView) titleView).setText(currentFunctionName);
		}

		// The main layout is inflated after the level header, so titleView already exists when its
		// text is set.
		rootView = inflater.inflate(R.layout.fragment_type_quote_layout, container, false);

		errorText = (TextView) rootView.findViewById(R.id.error_text);
		errorText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				DisplayUtil.scaledSize(activity, 12));
		searchEditText = (DratetoEditText) rootView.findViewById(R.id.search_edittext);
		ViewGroup.LayoutParams layoutParams = searchEditText.getLayoutParams();
		layoutParams.height = (int) DisplayUtil.scaledSize(activity, 36);
		searchEditText.setHint(layoutProperties.getProperty("SEARCH_HINT", ""));
		searchEditText.setText("");
		searchEditText.setSingleLine();

		searchEditText.setTextColor(SkinUtility.getSkinColor(ThemeColor.baseColor));
		// Any edit clears a shown validation error and returns the text to the normal colour.
		searchEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				if (errorText.getVisibility() == View.VISIBLE) {

					errorText.setVisibility(View.GONE);
					searchEditText.setTextColor(
						SkinUtility.getSkinColor(ThemeColor.baseColor));
				}
			}
		});

		// The speak button is set up and shown only when speech recognition is allowed; otherwise
		// the search box gets the larger text size.
		if (AppConfigHelper.canRecognizeSpeech(activity, CarrierSession.getCarrierName())) {

			ImageButton speakNowBtn = (ImageButton) rootView.findViewById(R.id.speak_now);
			speakNowBtn.setBackgroundResource(SkinUtility.getSkinColor(ThemeColor.buttonBackground));
			ViewGroup.LayoutParams layoutParams2 = speakNowBtn.getLayoutParams();
			layoutParams2.width = layoutParams2.height = (int) DisplayUtil.scaledSize(activity, speakButtonSize);

			speakNowBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 啟動語音辨識
					Intent intent = new Intent(
							RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
					intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
							RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);

					try {
						// Request code 1 routes the result to onActivityResult's speech case; a
						// device without a recogniser ends in the toast instead.
						startActivityForResult(intent, 1);

						searchEditText.setText("");
					} catch (ActivityNotFoundException a) {
						ToastUtil.showToast(activity,
								layoutProperties.getProperty("DIVICE_NOT_SUPPORT_SPEECH_TO_TEXT"));
					}
				}
			});
			speakNowBtn.setVisibility(View.VISIBLE);
			searchEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX,		//設定搜尋框文字大小
					DisplayUtil.scaledSize(activity, 14));

			searchEditText.setPrivateImeOptions("nm");
		} else {

			searchEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					DisplayUtil.scaledSize(activity, 16));
		}

		LinearLayout searchLayout = (LinearLayout)rootView.findViewById(R.id.searchLayout);
		searchLayout.setVisibility(View.VISIBLE);

		searchBtn = (DratetoButton) rootView.findViewById(R.id.search_btn);
		ViewGroup.LayoutParams lp = searchBtn.getLayoutParams();
		lp.height = (int) DisplayUtil.scaledSize(activity, 36);
		searchBtn.setTextColor(SkinUtility.getSkinColor(ThemeColor.buttonTextColor));
		searchBtn.setBackgroundResource(SkinUtility.getSkinColor(ThemeColor.buttonBackground));
		DisplayUtil.setFittedText(searchBtn,
				layoutProperties.getProperty("SEARCH", ""),
				(int) (DisplayUtil.getScreenWidth(activity) / 5),
				DisplayUtil.scaledSize(activity, 16));

		// Validates the trimmed keyword against the KEY_IN_RULE3 and INPUT_RULE3 rules; failing
		// input shows the error and sends nothing.
		searchBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				StockAppUtils.hideKeyboard(activity, v);
				searchKeyword = searchEditText.getText().toString().trim();
				lastSearchKeyword = searchKeyword;

				if (searchKeyword.length() > 0) {
					if (!InputValidator.isValid(searchKeyword, stringProperties
							.getProperty("KEY_IN_RULE3"),
												  stringProperties
													  .getProperty("INPUT_RULE3"))) {

						searchEditText.setTextColor(
							SkinUtility.getSkinColor(ThemeColor.errorTextColor));
						errorText.setVisibility(View.VISIBLE);
						return;
					} // if
					// A new keyword always starts on page 1 before the request.
					resetPaging();
					requestSearch();
				} else {
					// An empty keyword shows the input prompt through the handler.
					messageHandler.sendEmptyMessage(msgPromptInput);
				} // if
			}
		});

		pageLayout = (LinearLayout) rootView.findViewById(R.id.btnPageLayout);
		pageUpButton = (DratetoButton) pageLayout.findViewById(R.id.btnUp);
		pageUpButton.setTextColor(SkinUtility.getSkinColor(ThemeColor.buttonTextColor));
		pageUpButton.setText(ResourceIds.BtnPageUp);
		// Page buttons change the page first, then refresh the buttons, then query the same
		// keyword at the new offset.
		pageUpButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// The button is disabled on page 1, so the page cannot drop below 1 from here.
				currentPage--;
				updatePageButtons();
				requestSearch();
			}
		});

		pageDownButton = (DratetoButton) pageLayout.findViewById(R.id.btnDown);
		pageDownButton.setTextColor(SkinUtility.getSkinColor(ThemeColor.buttonTextColor));
		pageDownButton.setText(ResourceIds.BtnPageDown);
		pageDownButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Disabled on the last page, so the page stays at or below pageCount.
				currentPage++;
				updatePageButtons();
				requestSearch();
			}

		});

		pageText = (TextView) pageLayout.findViewById(R.id.upTxt);
		DisplayUtil.setFittedTextWithColor(
			pageText,
			"--/--",
			(int) DisplayUtil.getScreenWidth(activity) / 5,
			DisplayUtil.scaledSize(activity, 16), SkinUtility.getSkinColor(ThemeColor.buttonTextColor));

		noMatchLayout = (RelativeLayout) rootView.findViewById(R.id.no_match_result);
		noMatchLayout.setBackgroundColor(SkinUtility.getSkinColor(ThemeColor.baseColor));
		noMatchLayout.setVisibility(View.GONE);

		recyclerView = (RecyclerView)rootView.findViewById(R.id.Recyclerview);
		// Search hits appear two per row.
		recyclerView.setLayoutManager(new GridLayoutManager(activity, 2));

		listView = (ListView) rootView.findViewById(R.id.listview);
		listAdapter = new FunctionListAdapter();
		listView.setAdapter(listAdapter);
		// Ids 07, 08, 46, 47 and 48 are groups: on level 1 they open level 2 with that group's
		// "<id>_Code" and "<id>_Name" lists; on level 2 they, and any other id, open
		// FinanceListManager for that id.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
									int position, long id) {
				if (functionIds[position].equals("07")) {

					// Drilling in changes the arrays before the refresh message, so the handler
					// rebuilds the header and the list redraws with the group's entries.
					if (currentLayer == 1) {

						currentLayer = 2;
						currentFunctionId = "07";
						currentFunctionName = functionNames[position];
						functionIds = stringProperties.getProperty("07_Code")
										  .split(",");
						functionNames = stringProperties.getProperty("07_Name")
											.split(",");
						// The rebuild goes through the handler rather than being done inline in
						// the click callback.
						messageHandler.sendEmptyMessage(msgRefreshAll);
					} else {
						// On level 2 a group id is a market of its own, so it opens the finance
						// list like any other entry.
						Bundle bundle = new Bundle();
						bundle.putString("FunctionType", "EventManager");

						// 組裝Config
						Bundle config = new Bundle();
						config.putString("MarketType", functionIds[position]);
						config.putString("FunctionName", functionNames[position]);
						config.putBoolean("isCNQuote", true);
						bundle.putString("FunctionEvent", "FinanceListManager");
						bundle.putBundle("Config", config);

						functionHost.loadState(bundle);
					} // if
				} else if (functionIds[position].equals("08")) {

					if (currentLayer == 1) {

						currentLayer = 2;
						currentFunctionId = "08";
						currentFunctionName = functionNames[position];
						functionIds = stringProperties.getProperty("08_Code")
										  .split(",");
						functionNames = stringProperties.getProperty("08_Name")
											.split(",");
						messageHandler.sendEmptyMessage(msgRefreshAll);
					} else {
						Bundle bundle = new Bundle();
						bundle.putString("FunctionType", "EventManager");

						// 組裝Config
						Bundle config = new Bundle();
						config.putString("MarketType", functionIds[position]);
						config.putString("FunctionName", functionNames[position]);
						config.putBoolean("isCNQuote", true);
						bundle.putString("FunctionEvent", "FinanceListManager");
						bundle.putBundle("Config", config);

						functionHost.loadState(bundle);
					} // if
				} else if (functionIds[position].equals("46")) {

					if (currentLayer == 1) {

						currentLayer = 2;
						currentFunctionId = "46";
						currentFunctionName = functionNames[position];
						functionIds = stringProperties.getProperty("46_Code")
										  .split(",");
						functionNames = stringProperties.getProperty("46_Name")
											.split(",");
						messageHandler.sendEmptyMessage(msgRefreshAll);
					} else {

						Bundle bundle = new Bundle();
						bundle.putString("FunctionType", "EventManager");

						// 組裝Config
						Bundle config = new Bundle();
						config.putString("MarketType", functionIds[position]);
						config.putString("FunctionName", functionNames[position]);
						config.putBoolean("isCNQuote", true);
						bundle.putString("FunctionEvent", "FinanceListManager");
						bundle.putBundle("Config", config);

						functionHost.loadState(bundle);
					} // if
				} else if (functionIds[position].equals("47")) {

					if (currentLayer == 1) {

						currentLayer = 2;
						currentFunctionId = "47";
						currentFunctionName = functionNames[position];
						functionIds = stringProperties.getProperty("47_Code")
										  .split(",");
						functionNames = stringProperties.getProperty("47_Name")
											.split(",");
						messageHandler.sendEmptyMessage(msgRefreshAll);
					} else {

						Bundle bundle = new Bundle();
						bundle.putString("FunctionType", "EventManager");

						// 組裝Config
						Bundle config = new Bundle();
						config.putString("MarketType", functionIds[position]);
						config.putString("FunctionName", functionNames[position]);
						config.putBoolean("isCNQuote", true);
						bundle.putString("FunctionEvent", "FinanceListManager");
						bundle.putBundle("Config", config);

						functionHost.loadState(bundle);
					} // if
				} else if (functionIds[position].equals("48")) {

					if (currentLayer == 1) {

						currentLayer = 2;
						currentFunctionId = "48";
						currentFunctionName = functionNames[position];
						functionIds = stringProperties.getProperty("48_Code")
										  .split(",");
						functionNames = stringProperties.getProperty("48_Name")
											.split(",");
						messageHandler.sendEmptyMessage(msgRefreshAll);
					} else {

						Bundle bundle = new Bundle();
						bundle.putString("FunctionType", "EventManager");

						// 組裝Config
						Bundle config = new Bundle();
						config.putString("MarketType", functionIds[position]);
						config.putString("FunctionName", functionNames[position]);
						config.putBoolean("isCNQuote", true);
						bundle.putString("FunctionEvent", "FinanceListManager");
						bundle.putBundle("Config", config);

						functionHost.loadState(bundle);
					} // if
				} else {

					// Before leaving from level 1 the title state is reset to the CN root; on
					// level 2 it is kept, so coming back shows the same group.
					if (currentLayer != 2) {

						currentLayer = 1;
						currentFunctionId = "CN";
						currentFunctionName = layoutProperties.getProperty("TYPE_QUOTE_CN_TITLE");
					} // if

					// The config carries the market id, its display name and the isCNQuote flag
					// for the finance list state.
					Bundle bundle = new Bundle();
					bundle.putString("FunctionType", "EventManager");

					// 組裝Config
					Bundle config = new Bundle();
					config.putString("MarketType", functionIds[position]);
					config.putString("FunctionName", functionNames[position]);
					config.putBoolean("isCNQuote", true);
					bundle.putString("FunctionEvent", "FinanceListManager");
					bundle.putBundle("Config", config);

					functionHost.loadState(bundle);
				} // if
			}
		});

		// The notice appears only when the extra bundle marks the CN server entry as "EXPIRING"; a
		// missing entry defaults to "" and shows nothing.
		BaseBundle extraBundle = CommonInfo.extraBundle;
		if (extraBundle != null
			&& extraBundle.getString(SubBrokerageManager.ServerType.CN.getServerName(), "")
			.equals("EXPIRING")) {
			// Fixed notice text shown in the sub-brokerage message view at a scaled size of 12.
			String message = "\u60a8\u7684\u5373\u6642\u9678\u80a1\u5831\u50f9\u6548\u671f\u5373\u5c07\u5230\u671f\uff0c\u6b32\u5ef6\u671f\u8acb\u6d3d\u5238\u5546\u3002";

			((TextView)(rootView.findViewById(R.id.sub_brokerage_message))).setText(message);
			((TextView)(rootView.findViewById(R.id.sub_brokerage_message))).setTextSize(TypedValue.COMPLEX_UNIT_PX,
					DisplayUtil.scaledSize(activity, 12));
			rootView.findViewById(R.id.sub_brokerage_message).setVisibility(View.VISIBLE);
		}

		return rootView;
	}

	@Override
	public void onDestroyView() {

		super.onDestroyView();
	}

	/**
	 * Back on level 2 returns to the CN root lists; on level 1 it pops the fragment back stack.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (currentLayer == 2) {

				currentLayer = 1;
				currentFunctionId = "CN";
				currentFunctionName = layoutProperties.getProperty("TYPE_QUOTE_CN_TITLE");
				// Restores the same root arrays that onCreate loads on a fresh start.
				functionIds = stringProperties.getProperty(currentFunctionId + "_Code").split(",");
				functionNames = stringProperties.getProperty(currentFunctionId + "_Name").split(",");

				messageHandler.sendEmptyMessage(msgRefreshLayer);
			} else {

				// Level 1 is the root, so back leaves the fragment.
				getFragmentManager().popBackStack();
			}

			// Back is always consumed here, whichever level was shown.
			return true;
		} // if

		return super.onKeyDown(keyCode, event);
	}

}
