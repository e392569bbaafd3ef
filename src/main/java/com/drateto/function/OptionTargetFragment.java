/*
 * Lets the user pick an underlying stock from a preset list, or type a keyword, then sends a stock
 * query telegram and shows the matching option products in a list dialog. Picking a product sends
 * a StockOptionListV2 event. Both entry points set the shared fields isNewSearch, selectedIndex
 * and selectedName before calling searchOptions. The telegram listener reads those fields and
 * parses the reply into rows of fields split on "=". It then passes the rows through resultHandler
 * to showSearchResults, which uses selectedIndex to find the underlying code for the event.
 */
package com.drateto.function;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import app.navigation.BehaviorUtility;
import app.navigation.InputValidator;
import app.navigation.StockAppUtils;
import app.dialog.DialogHelper;
import app.net.Listener;
import app.net.TelegramResponse;
import app.telegram.QueryBuilder;
import theme.ThemeColor;

import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.WarrantParameter;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.CustomDialog;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoEditText;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.SimpleListAdapter;

public class OptionTargetFragment extends BaseStockFragment {
	/**
	 * Kept as a field so the dialog's own item-click listener can dismiss it after sending the
	 * event.
	 */
	private CustomDialog resultDialog;
	private DratetoEditText searchEdit;
	private View          actionBarView;
	private InputMethodManager inputMethodManager;
	/**
	 * True only for a typed keyword search. The listener sees it, resets it, and sets
	 * selectedIndex to -1, so a result picked afterwards carries an empty underlying stock code.
	 */
	private boolean isNewSearch;
	/**
	 * Position in stockNames/stockCodes of the last list pick, or -1 after a keyword search;
	 * showSearchResults indexes stockCodes with it.
	 */
	private int selectedIndex;
	private String selectedName;
	private String title;
	/**
	 * stockNames and stockCodes are parallel arrays loaded from configuration, so one list
	 * position indexes both.
	 */
	private String[] stockNames;
	private String[] stockCodes;
	private View rootView;
	private boolean initialized = false;

	/**
	 * Builds one of two action bar layouts: when stockIndex is 3, a menu button that opens the
	 * host menu; otherwise a back button that pops the back stack. It reads actionBarView, so it
	 * must run after that view is inflated.
	 */
	private void setupActionBar() {

		// 16：顯示自訂 View
		getActionBar().setDisplayOptions(16);
		getActionBar().setCustomView(actionBarView);
		if (CommonInfo.stockIndex == 3) {
			TextView titleText = (TextView) actionBarView.findViewById(ViewIds.text);
			Button btnLeft = (Button) actionBarView.findViewById(ViewIds.left);
			btnLeft.setBackgroundResource(DrawableRes.btn_menu);
			((ViewGroup.MarginLayoutParams)btnLeft.getLayoutParams()).leftMargin = (int) DisplayUtil.pxToDp(activity,5);
			((ViewGroup.MarginLayoutParams)btnLeft.getLayoutParams()).width = (int) DisplayUtil.pxToDp(activity,30);
			((ViewGroup.MarginLayoutParams)btnLeft.getLayoutParams()).height = (int) DisplayUtil.pxToDp(activity,30);
			btnLeft.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					functionHost.showMenu();
				}
			});
			titleText.setTextColor(Color.WHITE);
			titleText.setText(title);
		}else{
			DratetoTextView titleText;
			DratetoActionBarButton btnLeft;
			titleText = (DratetoTextView) actionBarView.findViewById(ViewIds.actionbar_title);
			btnLeft = (DratetoActionBarButton) actionBarView.findViewById(ViewIds.actionbar_left);
			btnLeft.setText(layoutProperties.getProperty("BACK", ""));
			btnLeft.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getFragmentManager().popBackStack();
				}
			});
			titleText.setText(title);
			titleText.setTextSize(DisplayUtil.pxToDp(this.activity,20));
			titleText.setGravity(Gravity.CENTER);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		layoutProperties = AppConfigHelper.getMessages(activity);
		stringProperties = AppConfigHelper.getConfig(activity);
		// On a fresh start the title comes from configuration; after recreation it is restored
		// from the "title" key that onSaveInstanceState writes.
		if(savedInstanceState==null){
			if(CommonInfo.stockIndex == 3)
				title = layoutProperties.getProperty("STOCK_INFO_TITLE");
			else
				title = configBundle.getString("title");
		}else
			title = savedInstanceState.getString("title");
		
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("title", title);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View returnView;
		
		if (CommonInfo.stockIndex == 3){
			actionBarView = inflater.inflate(LayoutRes.actionbar_normal_v2, container, false);
			
		}
		else
			actionBarView = inflater.inflate(LayoutRes.actionbar_style_simple, container, false);
		// Called only after actionBarView has been inflated for the current stockIndex, because
		// setupActionBar looks up its children.
		setupActionBar();

		stockNames = this.getStringArray2("SOT_Name");
		stockCodes = this.getStringArray2("SOT_Code");
		inputMethodManager = (InputMethodManager) activity
				.getSystemService(Activity.INPUT_METHOD_SERVICE);

		returnView = inflater.inflate(LayoutRes.fragment_stock_option_target,
				container, false);
		rootView = returnView;
		TextView errorText = (TextView)returnView.findViewById(ViewIds.error_text);
		errorText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.pxToDp(activity,14));
		searchEdit = (DratetoEditText) returnView.findViewById(ViewIds.search_text);
		searchEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.pxToDp(activity,18));
		/* 當ErrorText顯現時，在EditText有輸入東西時，ErrorText要隱藏起來 */
		searchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Any edit undoes what a failed validation did: it hides the error text and
				// restores the normal text colour.
				if (returnView.findViewById(ViewIds.error_text).getVisibility() == View.VISIBLE) {
					returnView.findViewById(ViewIds.error_text).setVisibility(
							View.GONE);
					searchEdit.setTextColor(SkinUtility
							.getSkinColor(ThemeColor.TEXT_NORMAL));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		Button searchBtn = (Button) returnView.findViewById(ViewIds.search_button);
		searchBtn.setText(layoutProperties.getProperty("SEARCH"));
		searchBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,DisplayUtil.pxToDp(activity,18));
		searchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(),
						0);
				// Because of the trim, input made only of spaces counts as empty and shows the
				// prompt toast instead of a search.
				String inputStr = searchEdit.getText().toString().trim();
				// 清除原本選定的股票名稱
				selectedName = "";
				// 判斷輸入是否為空白
				if (inputStr.length() > 0) {
					// 輸入是否符合規則 Rule6
					if (!InputValidator.isValid(inputStr, stringProperties.getProperty("KEY_IN_RULE6"),
							stringProperties.getProperty("INPUT_RULE6"))) {
						// Edit字體換色
						searchEdit.setTextColor(SkinUtility
								.getSkinColor(ThemeColor.TEXT_ERROR));
						// 顯示ErrorText，做出提示。
						returnView.findViewById(ViewIds.error_text).setVisibility(
								View.VISIBLE);
						return;
					}
					// The progress shown here is dismissed by every branch of the listener in
					// searchOptions, including onDisconnect.
					functionHost.showFullScreenProgress(null);
					isNewSearch = true;
					searchOptions(null, inputStr);
				} else {
					ToastUtil.showToast(activity,
							layoutProperties.getProperty("PROMPT_INPOUT_PRODUCT_INFO"));
				}
			}
		});

		// 以股票名稱陣列建立清單
		SimpleListAdapter adapter = new SimpleListAdapter(activity, stockNames);

		ListView searchList = (ListView) returnView.findViewById(ViewIds.search_list);
		searchList.setCacheColorHint(0);
		searchList.setDividerHeight(0);
		searchList.setBackgroundColor(SkinUtility
				.getSkinColor(ThemeColor.LIST_BACKGROUND));
		searchList.setContentDescription("ListView");
		searchList.setAdapter(adapter);
		searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A list pick passes the stock code as both code and keyword, and logs the pick as
				// a behaviour event.
				selectedName = (String) parent.getAdapter().getItem(position);
				selectedIndex = position;
				isNewSearch = false;
				functionHost.showFullScreenProgress(null);
				searchOptions(stockCodes[position],
						stockCodes[position]);
				BehaviorUtility.getInstance().addSimpleEvent("StockOptionTargetList", "cat_id", stockCodes[position]);
			}
		});
		return returnView;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		StockAppUtils.hideKeyboard(activity, rootView);
	}

	/**
	 * When there are no rows, shows a "no match" message dialog. Otherwise it lists field 1 of
	 * each row as the label. A row with fewer than two fields leaves a null label, and clicks on
	 * it are ignored. For example, the row ["X1","Alpha"] shows "Alpha" and, when picked, sends
	 * the code "X1".
	 */
	public void showSearchResults(final int selectIndex, String name,
			final String[][] results) {
		if (results.length < 1)
			DialogHelper.showMessageDialog(activity, layoutProperties.getProperty("NO_MATCH_PRODUCT"));
		else {
			String[] codeNames = new String[results.length];
			for (int i = 0; i < results.length; i++) {
				if (results[i].length >= 2)
					codeNames[i] = results[i][1];
			}
			resultDialog = DialogHelper.createListDialog(activity, name, codeNames, true, new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					if (results[position].length < 2)
						return;
					String stockCode = "";
					// selectIndex is -1 after a keyword search, so no underlying code is attached;
					// otherwise the listed stock's code is used.
					if (selectIndex == -1)
						stockCode = "";
					else
						stockCode = stockCodes[selectIndex];
					// Field 0 of the row (the product code) and the underlying stock code go into
					// the parameter object carried by the event.
					WarrantParameter wp = new WarrantParameter("",results[position][0],stockCode,0,0,0,0,0,0,100);
					String msg = results[position][1];
					String code = results[position][0];
					Bundle extra = new Bundle();
					extra.putString("StockOptionListTitle", "現貨標的：" + results[position][1]);
					extra.putSerializable("StockOptionParam", wp);
					sendEventManagerEvent("StockOptionListV2", extra);
					resultDialog.dismiss();
				}
			});
			resultDialog.show();
		}
	}
	
	/**
	 * Delivers parsed rows through this Handler's looper, so the dialog is built there rather than
	 * inside the telegram listener callback.
	 */
	private Handler resultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			showSearchResults(selectedIndex, selectedName, (String[][]) msg.obj);
		}
	};

	/**
	 * Sends an "S" stock query and passes the send result to handleResultCode. Replies and
	 * timeouts arrive later in the Listener.
	 */
	private void searchOptions(String code, String keyword) {
		
		handleResultCode(PublishTelegram.getInstance().sendStockQuery(
				"S",
				QueryBuilder.getInstance().buildNotifyParams(code, keyword, CommonInfo.appVersion),
                new Listener() {
					
					@Override
					public void onMessage(TelegramResponse telegram) {
						// 電文回覆
						if (telegram.errorCode == 0 && telegram.resultCode == 0) {
							// 轉換訊息
							String response = StockAppUtils.bytesToString(telegram.rawData);
							// 轉換字串
							String[][] results = parseOptionRows(response);
							// parseOptionRows returns null only for an empty response, which is
							// reported as no matching product.
							if (results != null) {
								if (isNewSearch) {
									isNewSearch = false;
									// The flag is reset here so that a later list pick is not
									// mistaken for a keyword search.
									selectedIndex = -1;
								}
								resultHandler.sendMessage(resultHandler.obtainMessage(0,
								results));
								functionHost.dismissProgressDialog();
							} else {
								ToastUtil.showToast(activity,layoutProperties.getProperty("NO_MATCH_PRODUCT"));
								functionHost.dismissProgressDialog();
							}
						} else {
							ToastUtil.showToast(activity, telegram.message);
							functionHost.dismissProgressDialog();
						}
					}
					
					// Called when the telegram times out or disconnects; the progress shown before
					// the search is dismissed here too.
					@Override
					public void onDisconnect() {
						// 電文Timeout
						ToastUtil.showToast(activity, layoutProperties.getProperty("SearchStockOptionOInfoTimeout"));
						functionHost.dismissProgressDialog();
					}
				}));
	}
	
	/**
	 * Removes carriage returns, splits the reply into lines, and splits each line on "=". For
	 * example, "A=1\r\nB=2" gives [["A","1"],["B","2"]]. A line without "=" becomes a single-field
	 * row. An empty reply returns null.
	 */
	private String[][] parseOptionRows(String response) {
		String[][] result=null;
		if (response.length() > 0) {
			String[] optionRows = response.replaceAll("\r", "").split("\n");
			result = new String[optionRows.length][];
			for (int i = 0; i < optionRows.length; i++) {
				String[] fields = optionRows[i].split("=");
				result[i] = fields;
			}
		}
		return result;
	}
}
