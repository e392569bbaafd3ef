/*
 * Builds an inflated market search panel: a keyword box with optional voice input, two side tabs
 * with count badges, and a paged result list. Input from the text watcher, confirm button, tab
 * listeners and scroll listener all leads to sendSearchRequest. That method picks market codes and
 * an exchange type for the selected market, sends a query, and on reply posts the parsed
 * SearchResult to the handler. Every widget change goes through the handler's message codes, so
 * listeners and network callbacks share page, side, tabIndex, total and canLoadMore. The
 * constructor must call loadConfig, then initSizesAndTabs, then initViews, because each step reads
 * what the one before it set.
 */
package app.search;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.function.DrawableRes;
import com.drateto.function.LayoutRes;
import com.drateto.function.ViewIds;
import com.drateto.function.kernal.BaseActivity;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.SearchResult;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.StockItemHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.DratetoEditText;

import app.auth.CarrierSession;
import app.events.OnActivityResultListener;
import app.navigation.InputValidator;
import app.navigation.StockAppUtils;
import app.net.Listener;
import app.net.TelegramResponse;
import app.telegram.QueryBuilder;
import app.ui.colors.ThemeColors;

import java.util.ArrayList;
import java.util.Properties;
import java.util.regex.Pattern;

public class MarketSearchView extends View {

	/**
	 * Cast from the constructor's Context, so that context must be an Activity; it is used for
	 * toasts, inflation, sizing and startActivityForResult.
	 */
	Activity activity = null;
	/**
	 * Passed unchanged to SearchItemAdapter when initViews creates it.
	 */
	Bundle arguments = null;
	IFunction function = null;

	private View rootView;
	private DratetoButton confirmButton;
	private FrameLayout progressLayout;
	private ImageButton voiceButton;
	private ImageView clearButton;
	private ImageView searchIcon;
	private TextView errorText;
	private DratetoButton leftTab;
	private DratetoButton rightTab;
	private DratetoButton leftCount;
	private DratetoButton rightCount;
	private LinearLayout footerLayout;
	private DratetoEditText searchEdit;
	private ListView resultList;
	/**
	 * Holds the left list and the second (right) list; searchMode and the boolean flags decide
	 * which side it shows.
	 */
	private SearchItemAdapter resultAdapter;
	
	/**
	 * Set once in initSizesAndTabs from the screen width; see the worked example there.
	 */
	private int leftWidth;
	private int middleWidth;
	private int rightWidth;
	private final boolean disabled = false;
	private final String  tag = "BaseSearchViewV3";
	/**
	 * Named constants used as handler message codes, dp sizes and indices; the handler's case
	 * labels use the same numbers as literals, so both must stay in step.
	 */
	private final int     startIndex = 0;
	private final int	  codeZero = 0;
	private final int     codeOne = 1;
	private final int	  codeThree = 3;
	private final int     codeFour = 4;
	private final int	  codeSix = 6;
	private final int	  codeSeven = 7;
	private final int     codeEight = 8;
	private final int     codeNine = 9;
	private final int	  codeTen = 10;
	private final int	  codeTwelve = 12;
	private final int	  codeThirteen = 13;
	private final int	  codeFourteen = 14;
	private final int	  codeFifteen = 15;
	private final int 	  codeSixteen = 16;
	private final int	  codeSeventeen = 17;
	/**
	 * Delay in ms before the progress overlay is hidden after a successful reply.
	 */
	private final int	  delayMillis = 200;
	private final int	  progressSize = 36;
	/**
	 * Total row count for the current side, copied from leftCount or rightCount of the last reply;
	 * onScroll compares against it to decide whether another page exists.
	 */
	private int 		  total = 0;
	/**
	 * Keyword of the last accepted search; tab switches reuse it to fetch page 1 for the other
	 * side.
	 */
	private String		  keyword;
	/**
	 * Market code list of the last request, or just "11" when that code was included; case 14
	 * copies it into the reply's codes field.
	 */
	private String		  marketCodes;
	/**
	 * Page number kept as a decimal string; it is parsed with Integer.parseInt on each use, so it
	 * must always hold digits.
	 */
	private String		  page;        // 第幾頁
	private String		  pageSize;    // 每頁資料筆數
	/**
	 * Set by resolveExchangeType from the market type; "1" and "2" enable the automatic tab switch
	 * in handler case 6.
	 */
	private String 		  exchangeType;
	private String 		  side;        // A:左 , B:右
	
	/**
	 * Parallel to marketTypes: index i of both arrays describes the same market, and marketIndex
	 * selects one of them.
	 */
	private String[]	  marketNames;
	private String[]	  marketTypes;
	/**
	 * Per market, element 0 is the left tab label and element 1 the right tab label; a label of
	 * "-" on both sides hides the tab area.
	 */
	private String[][]    tabNames;
	private String[][]    tabCodes;
	
	private boolean	      searchEnabled = false;
	/**
	 * Index into marketTypes, tabNames and tabCodes; taken from the constructor and never
	 * range-checked.
	 */
	private int			  marketIndex = 0;
	private int 		  tabIndex = 0;
	private final String  defaultSize = "100";
	private final int     codeOneAlt = 1;
	private final int     codeZeroAlt = 0;
	private final int     codeOneBase = 1;
	private final String  overlayColor = "#77000000";
	/**
	 * Set after one automatic switch to the right tab so an empty left side cannot bounce between
	 * tabs; cleared by the confirm button and resetSearch.
	 */
	private boolean 	  autoFallback;
	private boolean 	  clearVisible = false;
	/**
	 * Guards paging: set false when a next page is requested and true once handler case 6 applies
	 * a reply, so at most one page request is in flight.
	 */
	private boolean 	  canLoadMore = false;
	private boolean 	  busy = false;
	private Properties 	  labels;
	private Properties 	  config;
	/**
	 * Handler cases 6 and 7 only act while this equals codeZero.
	 */
	private int			  pendingState = codeZero;
	
	/**
	 * Accepts one or more ASCII digits or letters, characters in U+4E00 to U+9FA5, or '*', '.' and
	 * '-'.
	 */
	private final Pattern namePattern = Pattern.compile("[0-9a-zA-Z\\u4e00-\\u9fa5\\*\\.\\-]+");

	private int rowHeight;
	
	/**
	 * Created without an explicit Looper, so messages run on the thread that constructs this view;
	 * listeners and network callbacks post here instead of changing widgets directly. Visibility
	 * values 0, 4 and 8 are View.VISIBLE, INVISIBLE and GONE.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			
			boolean isConsumed = false;
			
			switch (msg.what) {
			// Hides the clear button and empties the box; clearVisible is set false, so the
			// empty-text message that setText("") triggers finds it already false and does not
			// loop.
			case 0: {
				if (clearVisible) {
					clearButton.setVisibility(8);
					searchEdit.setText("");
					clearVisible = false;
				}
				isConsumed = true;
				break;
			}
			case 1: {
				if (!clearVisible) {
					clearButton.setVisibility(0);
					clearVisible = true;
				}
				isConsumed = true;
				break;
			}
			case 4: {
				resetSearch();
				isConsumed = true;
				break;
			}
			// Applies a search reply: page 1 replaces the adapter contents for the active side,
			// later pages append and hide the loading footer. It then re-enables paging. An empty
			// side can make it click the other tab and return early.
			case 6: {
				if (pendingState == codeZero) {
					SearchResult result = null;
					try {
						result = (SearchResult) msg.obj;
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					if (Integer.parseInt(page) >= 2) {
						if (tabIndex == 0) {
							resultAdapter.addResults(result.results, true);
						} else {
							resultAdapter.addResults(result.results, false);
						}
						footerLayout.setVisibility(8);
						resultAdapter.notifyDataSetChanged();
					} else {
						if (tabIndex == 0) {
							resultAdapter.setSearchResult(result, true);
						} else {
							resultAdapter.setSearchResult(result, false);
						}
					}
				
					canLoadMore = true;
					resultAdapter.notifyDataSetChanged();
					
					// When the left count is "0" for exchange type "1" or "2", the right tab is
					// clicked once; autoFallback stops a second automatic switch.
					if (result != null && result.leftCount != null 
							&& result.leftCount.equals("0")
							&& !autoFallback
							&& (exchangeType.equals("1") || exchangeType.equals("2"))) {
						autoFallback = true;
						rightTab.performClick();
						return true;
					}
					
					// When the right side is empty but the left is not, it goes back to the left
					// tab; there is no guard flag here, because the left side is non-empty.
					if (result != null && result.rightCount != null
							&& result.rightCount.equals("0")
							&& result.leftCount != null
							&& !result.leftCount.equals("0")
							&& (exchangeType.equals("1") || exchangeType.equals("2"))) {
						leftTab.performClick();
						return true;
					}
				}
				isConsumed = true;
				break;
			}
			// Reattaching the adapter and scrolling to the first row shows the list from the top
			// after a reset.
			case 7: {
				if (pendingState == codeZero) {
					resultList.setAdapter(resultAdapter);
					resultList.setSelectionFromTop(codeZero, codeZero);
				}
				isConsumed = true;
				break;
			}
			case 8: {
				progressLayout.setVisibility(0);
				isConsumed = true;
				break;
			}
			case 9: {
				progressLayout.setVisibility(8);
				isConsumed = true;
				break;
			}
			case 10: {
				resetSearch();
				isConsumed = true;
				break;
			}
			// Redraws the tab labels and the selected-tab highlight through updateTabs.
			case 12: {
				updateTabs();
				isConsumed = true;
				break;
			}
			// Empties both count badges and all adapter lists before a new search so old rows are
			// not shown while the request runs.
			case 13: {
				leftCount.setText("");
				leftCount.setVisibility(4);
				rightCount.setText("");
				rightCount.setVisibility(4);
				resultAdapter.setSearchResult(null, true);
				resultAdapter.setSearchList(null, true);
				resultAdapter.setSecondList(null, false);
				resultAdapter.notifyDataSetChanged();
				isConsumed = true;
				break;
			}
			// Updates the count badges. A null object, as sent by clearSummary, hides both badges
			// and disables both tabs.
			case 14: {
				SearchResult count = (SearchResult) msg.obj;
				if (count == null) {
					leftCount.setText("");
					leftCount.setVisibility(4);
					rightCount.setText("");
					rightCount.setVisibility(4);
					leftTab.setEnabled(false);
					rightTab.setEnabled(false);
				} else {
					// If either count reaches countLimit, both badges use 12dp text instead of
					// 14dp, so large numbers fit in the fixed-size badges.
					if (count.leftCount != null && Integer.parseInt(count.leftCount) >= count.countLimit
						|| count.rightCount != null && Integer.parseInt(count.rightCount) >= count.countLimit) {
						leftCount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
						rightCount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
					} else {
						leftCount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
						rightCount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
					}
				
					updateTabs();
					leftCount.setVisibility(0);
					leftCount.setText(count.leftCount == null ? "" : count.leftCount);
					rightCount.setVisibility(0);
					rightCount.setText(count.rightCount == null ? "" : count.rightCount);
					leftTab.setEnabled(true);
					rightTab.setEnabled(true);
				
					// A side whose count is "0" stays disabled, so the user cannot select an empty
					// tab.
					if (count.leftCount != null && count.leftCount.equals("0")) {
						leftTab.setEnabled(false);
					}
					
					if (count.rightCount != null && count.rightCount.equals("0")) {
						rightTab.setEnabled(false);
					}
					
					if (!marketCodes.equals("")) {
						count.codes = marketCodes;
					}
				}
				isConsumed = true;
				break;
			}
			case 15: {
				resultAdapter.notifyDataSetChanged();
				isConsumed = true;
				break;
			}
			case 16: {
				confirmButton.setEnabled(searchEnabled);
				isConsumed = true;
				break;
			}
			// Puts the first recognizer candidate into the box; the resulting text change enables
			// confirm through the watcher.
			case 17: {
				Object data = msg.obj;
				if (data != null) {
					ArrayList<String> result = (ArrayList<String>) data;
					searchEdit.setText(result.get(0));
					searchEdit.postInvalidate();
				} else {
					ToastUtil.showToast(activity, labels.getProperty("SPEECH_TO_TEXT_ERROR"));
				}
				isConsumed = true;
				break;
			}
			default:
				break;
			}
			
			return isConsumed;
		}
	});
	
	/**
	 * Selects the left side. If the adapter already holds the left list, only the display mode
	 * switches; otherwise page 1 is fetched when a keyword exists. Message 12 redraws the tabs
	 * either way.
	 */
	private OnClickListener leftTabListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			tabIndex = 0;
			side = "A";
			
			if (resultAdapter != null && resultAdapter.getSearchList() != null) {
				resultAdapter.setSearchMode(true);
				handler.sendEmptyMessage(codeFifteen);
			} else {
				if (keyword != null && keyword.length() > 0) {
					page = "1";
					sendSearchRequest();
				}
			}

			handler.sendEmptyMessage(codeTwelve);
		}
	};
	
	/**
	 * Mirror of leftTabListener for the right side, checking getSecondList and setting side "B".
	 */
	private OnClickListener rightTabListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			tabIndex = 1;
			side = "B";
			
			if (resultAdapter != null && resultAdapter.getSecondList() != null) {
				 resultAdapter.setSearchMode(false);
				 handler.sendEmptyMessage(codeFifteen);
			} else {
				if (keyword != null && keyword.length() > 0) {
					page = "1";
					sendSearchRequest();
				}
			}

			handler.sendEmptyMessage(codeTwelve);
		}
	};
	
	/**
	 * num becomes marketIndex. The order of the three init calls matters: tab arrays need config,
	 * and views need tab arrays and labels.
	 */
	public MarketSearchView(Context context, IFunction function, Bundle bundle,
			int num) {
		super(context);
		activity = (Activity) context;
		this.arguments = bundle;
		this.function = function;
		this.marketIndex = num;

		loadConfig();
		initSizesAndTabs();
		initViews();
	}
	
	/**
	 * Resets both tabs to the normal background and tab text color, then highlights the one
	 * matching tabIndex. It re-sets that side's list on the adapter so the adapter's side flag
	 * matches the selected tab.
	 */
	private void updateTabs() {
		final LinearLayout tabArea = (LinearLayout) rootView.findViewById(ViewIds.tab_left_right_layout);
		
		// Both labels "-" means the market has no side split, so the whole tab row is hidden.
		if (tabNames[marketIndex][codeZero].equals("-") && tabNames[marketIndex][codeOne].equals("-")) {
			tabArea.setVisibility(8);
		} else {
			tabArea.setVisibility(0);
		}
		
		int tabBg = DrawableRes.tab_common_search_view_v2; 
		
		leftTab.setBackgroundResource(tabBg);
		leftTab.setTextColor(SkinUtility.getSkinColor(ThemeColors.tabTextColor));
		leftTab.setText(tabNames[marketIndex][codeZero]);

		rightTab.setBackgroundResource(tabBg);
		rightTab.setTextColor(SkinUtility.getSkinColor(ThemeColors.tabTextColor));
		rightTab.setText(tabNames[marketIndex][codeOne]);

		if (tabIndex == 0) {
			leftTab.setBackgroundResource(DrawableRes.tab_common_search_view_v2_pressed);
			leftTab.setTextColor(SkinUtility.getSkinColor(ThemeColors.selectedTextColor));
			
			if (resultAdapter != null && resultAdapter.getSearchResult() != null) {
				resultAdapter.setSearchList(resultAdapter.getSearchList(), true);
				resultAdapter.notifyDataSetChanged();
			}
		} else {
			rightTab.setBackgroundResource(DrawableRes.tab_common_search_view_v2_pressed);
			rightTab.setTextColor(SkinUtility.getSkinColor(ThemeColors.selectedTextColor));

			if (resultAdapter != null && resultAdapter.getSearchResult() != null) {
				resultAdapter.setSecondList(resultAdapter.getSecondList(), false);
				resultAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * The whole string must be characters in U+4E00 to U+9FA5. For example, "股" returns true, "a股"
	 * returns false, and "" returns false because the pattern needs at least one character.
	 */
	private boolean isChinese(String str) {
		String reg = "[\\u4E00-\\u9FA5]+";
		if (str.matches(reg)) {
			return true;
		}
		return false;
	}

	/**
	 * Returns false on empty text, byte count over 18, or characters outside namePattern. Only the
	 * length failure also clears the box.
	 */
	private boolean validateName(Activity activity, DratetoEditText editText, String text) {
    	if (TextUtils.isEmpty(text)) {
    		return false;
    	}
		
    	// counts the non-zero bytes of every code point
    	int count = 0;
		// Example: "ab" counts 1 + 1 = 2, and "股" (U+80A1) counts 2. So nine such characters make
		// 18 and pass, while ten make 20 and are rejected.
		for (int i = codeZero; i < text.length(); i++) {
			int c = Character.codePointAt(text, i);
			for (; c > 0; c = (c >> 8)) {
				count++;
			}
		}
		
		if (count > 18) {
			ToastUtil.showToast(activity, "輸入長度過長請重新輸入!");
			editText.setText("");
			return false;
		}
		
		if (!namePattern.matcher(text).matches()) {
			ToastUtil.showToast(activity, "商品名稱僅可輸入英數中文及符號 . - *");
			return false;
		}
		
		return true;
	}

	private void hideProgress() {
		hideProgressDelayed(false);
	}

	/**
	 * The delayed form lets result messages that were already queued run before the overlay is
	 * hidden.
	 */
	private void hideProgressDelayed(boolean sendEmptyMessageDelayed) {
		if (sendEmptyMessageDelayed) {
			handler.sendEmptyMessageDelayed(codeNine, delayMillis);
		} else {
			handler.sendEmptyMessage(codeNine);
		}
	}

	/**
	 * Loads user-facing labels and config properties; later steps read both, so this runs first in
	 * the constructor.
	 */
	private void loadConfig() {
		labels = AppConfigHelper.getMessages(activity);
		config = AppConfigHelper.getConfig(activity);
	}

	private void initSizesAndTabs() {
		// Width is the screen width minus six 5dp margins. Example: if the screen is 1080px and
		// dpToPx(5) gives 15, width is 990, leftWidth is 247, middleWidth is dpToPx(30) = 90, and
		// rightWidth is 653.
		int width = (int) (DisplayUtil.getScreenWidth(activity) - DisplayUtil.dpToPx(activity, 5) * 6.0F);
		rowHeight = DisplayUtil.dpToPx(activity, codeFour * codeTwelve);
		
		leftWidth = width / codeFour;
		middleWidth = DisplayUtil.dpToPx(activity, 30);
		rightWidth = width - leftWidth - middleWidth;
		// Must run before the loop below because it fills marketTypes, whose length sizes the tab
		// arrays.
		getMarketMenuInfo();
		
		int n = marketTypes.length;
		
		tabNames = new String[n][];
		tabCodes = new String[n][];
		
		// Groups are split by '@', one per market in marketTypes order, and each group by ',' into
		// left and right labels. For example, "X,Y@-,-" gives market 0 tabs X and Y and hides the
		// tabs of market 1. The config must hold at least as many groups as there are markets.
		String joinedNames = config.getProperty("BASE_COMMON_SEARCH_VIEW_V2_SEARCH_CONTENT_TAB_NAMES");
		String[] names = joinedNames.split("@");
		
		String joinedCodes = config.getProperty("BASE_COMMON_SEARCH_VIEW_V2_SEARCH_CONTENT_TAB_CODES");
		String[] codes = joinedCodes.split("@");
		
		for (int i = codeZero; i < n; i++) {
			tabNames[i] = names[i].split(",");
			tabCodes[i] = codes[i].split(",");
		}
		
		// Starting state for a fresh search: left side, page 1 and default page size, with confirm
		// disabled.
		side = "A";
		exchangeType = "A";
		page = "1";
		pageSize = defaultSize;
		searchEnabled = false;
		autoFallback = false;
	}

	private void initViews() {
		LayoutInflater inflater = activity.getLayoutInflater();
		rootView = inflater.inflate(LayoutRes.popupwindow_search_listview_v3, null);

		progressLayout = (FrameLayout) rootView.findViewById(ViewIds.progress_bar_layout);
		progressLayout.setBackgroundColor(Color.parseColor(overlayColor));
		progressLayout.findViewById(ViewIds.progress_bar).getLayoutParams().width = DisplayUtil.dpToPx(activity, progressSize);
		progressLayout.findViewById(ViewIds.progress_bar).getLayoutParams().height = DisplayUtil.dpToPx(activity, progressSize);

		TextView body = (TextView) rootView.findViewById(ViewIds.search_divide_under_line);
		body.getLayoutParams().height = DisplayUtil.dpToPx(activity, codeOne);
		body.setBackgroundResource(DrawableRes.bg_divide_under_line_v3);

		searchEdit = (DratetoEditText) rootView.findViewById(ViewIds.edittext_search);
		searchEdit.setContentDescription("警示收尋輸入");
		searchEdit.setBackgroundColor(SkinUtility.getSkinColor(ThemeColors.editBackground));
		searchEdit.setCursorColorDrawable(DrawableRes.bg_edittext_cursor_white);
		searchEdit.setHint(labels.getProperty("BASE_COMMON_SEARCH_VIEW_V2_SEARCH_HINT"));
		searchEdit.setSingleLine();
		searchEdit.setHintTextColor(SkinUtility.getSkinColor(ThemeColors.selectedTextColor));
		searchEdit.setPadding(DisplayUtil.dpToPx(activity, 24), 0, codeZero, codeZero);
		searchEdit.getLayoutParams().height = DisplayUtil.dpToPx(activity, codeThree * codeTen);
		searchEdit.setTextColor(SkinUtility.getSkinColor(ThemeColors.selectedTextColor));

		// Confirm is enabled for two or more characters, or for a single character in the CJK
		// range; a single other character disables it. Code 16 pushes searchEnabled to the button,
		// and code 1 or 0 shows or clears the clear button.
		searchEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Typing removes an earlier validation error and restores the normal text color.
				if (errorText.getVisibility() == 0) {
					errorText.setVisibility(8);
					searchEdit.setTextColor(SkinUtility.getSkinColor(ThemeColors.selectedTextColor));
				}
				
				int length = s.toString().length();
				
				if (length > 0) {
					if (length >= 2) {
						searchEnabled = true;
						handler.sendEmptyMessage(codeSixteen);
					} else if (isChinese(s.toString())) {
						searchEnabled = true;
						handler.sendEmptyMessage(codeSixteen);
					} else {
						searchEnabled = false;
						handler.sendEmptyMessage(codeSixteen);
					}
					handler.sendEmptyMessage(codeOne);
				} else {
					handler.sendEmptyMessage(codeZero);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});

		errorText = (TextView) rootView.findViewById(ViewIds.error_text);

		searchIcon = (ImageView) rootView.findViewById(ViewIds.icon_search);
		searchIcon.setBackgroundResource(DrawableRes.tbar_search_n);
		searchIcon.getLayoutParams().width  = DisplayUtil.dpToPx(activity, codeThirteen + codeThree);
		searchIcon.getLayoutParams().height = DisplayUtil.dpToPx(activity, codeThirteen + codeThree);
		
		// Voice input is set up only when AppConfigHelper allows it for the current carrier name;
		// otherwise the box uses larger text.
		if (AppConfigHelper.canRecognizeSpeech(activity, CarrierSession.getCarrierName())) {
			BaseActivity.setGlobalListener(new OnActivityResultListener() {

				@Override
				public void onActivityResult(int requestCode, int resultCode, Intent data) {
					// Request code 1 matches the one passed to startActivityForResult below;
					// results go through message 17 so the box is updated on the handler's thread.
					if (requestCode == codeOne) {
						if (resultCode == Activity.RESULT_OK && data != null) {
							ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
							Message msg = Message.obtain();
							msg.what = codeSeventeen;
							msg.obj = result;
							handler.sendMessage(msg);
						} else {
							ToastUtil.showToast(activity, labels.getProperty("SPEECH_TO_TEXT_ERROR"));
						}
					}
				}
			});

			voiceButton = (ImageButton) rootView.findViewById(ViewIds.voice);
			voiceButton.getLayoutParams().width = DisplayUtil.dpToPx(activity, 35);
			voiceButton.getLayoutParams().height = DisplayUtil.dpToPx(activity, 35);
			voiceButton.setScaleType(ImageView.ScaleType.CENTER_CROP);
			voiceButton.setBackgroundColor(SkinUtility.getSkinColor(ThemeColors.voiceBackground));
			voiceButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
					intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
					try {
						// The box is emptied only after the recognizer starts;
						// ActivityNotFoundException means no recognizer is installed.
						activity.startActivityForResult(intent, codeOne);
						searchEdit.setText("");
					} catch (ActivityNotFoundException e) {
						ToastUtil.showToast(activity, labels.getProperty("DIVICE_NOT_SUPPORT_SPEECH_TO_TEXT"));
					}
				}
			});
			voiceButton.setVisibility(0);

			searchEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, codeFourteen);
			searchEdit.setPrivateImeOptions("nm");
		} else {
			searchEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, codeSixteen);
		}

		clearButton = (ImageView) rootView.findViewById(ViewIds.clear_edittext);
		if (!clearVisible) {
			clearButton.setVisibility(8);
		}
		clearButton.getLayoutParams().width = DisplayUtil.dpToPx(activity, codeTwelve + codeEight);
		clearButton.getLayoutParams().height = DisplayUtil.dpToPx(activity, codeTwelve + codeEight);
		clearButton.setBackgroundResource(DrawableRes.btn_clear_edittext);
		// Disables confirm and sends message 0, which hides this button and empties the box.
		clearButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				searchEnabled = false;
				handler.sendEmptyMessage(codeSixteen);
				handler.sendEmptyMessage(codeZero);
			}
		});

		confirmButton = (DratetoButton) rootView.findViewById(ViewIds.button_search_confirm);
		confirmButton.setContentDescription("警示收尋送出");
		confirmButton.setEnabled(searchEnabled);
		confirmButton.setTextColor(SkinUtility.getSkinColor(ThemeColors.selectedTextColor));
		DisplayUtil.styleButton(confirmButton, labels.getProperty("OK"), (int) (DisplayUtil.getScreenWidth(activity) / codeSix), DisplayUtil.dpToPx(activity, codeTwelve), SkinUtility.getSkinColor(ThemeColors.selectedTextColor));
		confirmButton.getLayoutParams().height = DisplayUtil.dpToPx(activity, codeThree * codeTen);
		confirmButton.setOnClickListener(new OnClickListener() {
			
			// Handles a typed search: it hides the keyboard, clears the fallback flag, disables
			// confirm, then validates the text. On success it clears the box and old results, sets
			// page 1 and sends the request.
			@Override
			public void onClick(View v) {
				StockAppUtils.hideKeyboard(activity, v);
				autoFallback = false;
				searchEnabled = false;
				handler.sendEmptyMessage(codeSixteen);
				if (searchEdit.getText().toString().length() > 0) {
					String keyword = searchEdit.getText().toString();
					String appVersion = CommonInfo.getAppVersion();
					// The extra validateName check only runs when the app version is "CHS".
					if (appVersion.equals("CHS") && !validateName(activity, searchEdit, keyword)) {
						return;
					}
					// Two or more characters must pass InputValidator with the KEY_IN_RULE2 and
					// INPUT_RULE2 config rules; a failure turns the text to the error color and
					// shows errorText.
					if (keyword.length() >= 2) {
						if (!InputValidator.isValid(keyword, config.getProperty("KEY_IN_RULE2"), config.getProperty("INPUT_RULE2"))) {
							searchEdit.setTextColor(SkinUtility.getSkinColor(ThemeColors.errorColor));
							errorText.setVisibility(0);
						} else {
							MarketSearchView.this.keyword = searchEdit.getText().toString();
							handler.sendEmptyMessage(codeZero);
							handler.sendEmptyMessage(codeThirteen);
							page = "1";
							sendSearchRequest();
						}
					} else if (isChinese(keyword)) {
						MarketSearchView.this.keyword = searchEdit.getText().toString();
						handler.sendEmptyMessage(codeZero);
						handler.sendEmptyMessage(codeThirteen);
						page = "1";
						sendSearchRequest();
					} else {
						if (!InputValidator.isValid(keyword, config.getProperty("KEY_IN_RULE2"), config.getProperty("INPUT_RULE2"))) {
							searchEdit.setTextColor(SkinUtility.getSkinColor(ThemeColors.errorColor));
							errorText.setVisibility(0);
						} else {
							ToastUtil.showToast(activity, labels.getProperty("BASE_COMMON_SEARCH_VIEW_V2_INPUT_LENGTH_ERROR"));
						}
					}
				} else {
					ToastUtil.showToast(activity, labels.getProperty("BASE_COMMON_SEARCH_VIEW_V2_SEARCH_HINT"));
				}
			}
		});

		MarketSearchView.this.leftTab = (DratetoButton) rootView.findViewById(ViewIds.tabSearchThirdLeft);
		MarketSearchView.this.leftTab.setBackgroundResource(DrawableRes.tab_common_search_view_v2);
		DisplayUtil.styleButton(MarketSearchView.this.leftTab, tabNames[marketIndex][codeZero], (int) (DisplayUtil.getScreenWidth(activity) / codeSix), DisplayUtil.dpToPx(activity, codeFourteen), SkinUtility.getSkinColor(ThemeColors.tabTextColor));
		MarketSearchView.this.leftTab.getLayoutParams().height = DisplayUtil.dpToPx(activity, codeThree * codeTen);
		MarketSearchView.this.leftTab.setOnClickListener(this.leftTabListener);
		
		// The same square size, 22dp, is used for both count badges.
		final int leftCountWidth = DisplayUtil.dpToPx(activity, codeTwelve + codeTen);
		MarketSearchView.this.leftCount = (DratetoButton) rootView.findViewById(ViewIds.tabSearchThirdLeftCount);
		MarketSearchView.this.leftCount.getLayoutParams().width = leftCountWidth;
		MarketSearchView.this.leftCount.getLayoutParams().height = leftCountWidth;
		MarketSearchView.this.leftCount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
		MarketSearchView.this.leftCount.setTextColor(SkinUtility.getSkinColor(ThemeColors.selectedTextColor));
		MarketSearchView.this.leftCount.setBackgroundResource(DrawableRes.bg_common_search_view_v2_count);
		// Tapping a count badge acts like tapping its tab.
		MarketSearchView.this.leftCount.setOnClickListener(leftTabListener);

		MarketSearchView.this.rightTab = (DratetoButton) rootView.findViewById(ViewIds.tabSearchThirdRight);
		MarketSearchView.this.rightTab.setBackgroundResource(DrawableRes.tab_common_search_view_v2);
		DisplayUtil.styleButton(MarketSearchView.this.rightTab, tabNames[marketIndex][codeOne], (int) (DisplayUtil.getScreenWidth(activity) / codeSix), DisplayUtil.dpToPx(activity, codeFourteen), SkinUtility.getSkinColor(ThemeColors.tabTextColor));
		MarketSearchView.this.rightTab.getLayoutParams().height = DisplayUtil.dpToPx(activity, codeThree * codeTen);
		MarketSearchView.this.rightTab.setOnClickListener(this.rightTabListener);

		MarketSearchView.this.rightCount = (DratetoButton) rootView.findViewById(ViewIds.tabSearchThirdRightCount);
		MarketSearchView.this.rightCount.getLayoutParams().width = leftCountWidth;
		MarketSearchView.this.rightCount.getLayoutParams().height = leftCountWidth;
		MarketSearchView.this.rightCount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
		MarketSearchView.this.rightCount.setTextColor(SkinUtility.getSkinColor(ThemeColors.selectedTextColor));
		MarketSearchView.this.rightCount.setBackgroundResource(DrawableRes.bg_common_search_view_v2_count);
		MarketSearchView.this.rightCount.setOnClickListener(rightTabListener);

		updateTabs();

		// Footer row shown while a next page loads; it is hidden on every scroll callback and on
		// each appended page.
		footerLayout = (LinearLayout) inflater.inflate(LayoutRes.upmovefooterlayout, null);
		TextView apgrade = (TextView) footerLayout.findViewById(ViewIds.upmove_text);
		apgrade.setText(labels.getProperty("DATA_LOAD"));
		footerLayout.setVisibility(8);

		resultList = (ListView) rootView.findViewById(ViewIds.search_listview);
		resultList.setCacheColorHint(startIndex);
		resultAdapter = new SearchItemAdapter(activity, function, arguments);
		resultAdapter.setSearchResult(null, true);
		resultList.setAdapter(MarketSearchView.this.resultAdapter);
		resultList.addFooterView(footerLayout);
		// Loads the next page when the list is scrolled off its first row, the last row is
		// visible, at least pageSize rows are loaded, and fewer than total rows exist.
		resultList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				footerLayout.setVisibility(8);
				
				if (firstVisibleItem * visibleItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount && totalItemCount >= Integer.parseInt(pageSize) && totalItemCount < total) {
					// The page count divides by 100, the value of defaultSize. Example: total 250
					// gives num 3, so pages 2 and 3 are fetched and a request at page 3 stops
					// there.
					int num = total / 100 + 1;
					if (Integer.parseInt(page) < num && canLoadMore) {
						page = String.valueOf(Integer.parseInt(page) + 1);
						sendSearchRequest();
						// Blocks further page requests until handler case 6 applies this reply.
						canLoadMore = false;
						footerLayout.setVisibility(0);
					}
				}
			}
		});
	}

	/**
	 * Returns the panel to its initial state on the handler's thread, triggered by messages 4 and
	 * 10. It empties the box, the counts and the adapter lists, and sets exchangeType to "1"
	 * rather than the "A" used by initSizesAndTabs.
	 */
	private void resetSearch() {
		tabIndex = 0;
		exchangeType = "1";
		side = "A";
		page = "1";
		pageSize = defaultSize;
		autoFallback = false;

		leftCount.setText("");
		leftCount.setVisibility(4);
		rightCount.setText("");
		rightCount.setVisibility(4);
		resultAdapter.setSearchResult(null, true);
		resultAdapter.setSearchList(null, true);
		resultAdapter.setSecondList(null, true);
		resultAdapter.notifyDataSetChanged();
		clearButton.setVisibility(8);
		searchEdit.setText("");
		keyword = "";
		clearVisible = false;
		
		updateTabs();
	}

	/**
	 * Does nothing when keyword is null. The reply handlers set total, then post message 14
	 * (counts and tabs) before 6 (rows), so the tabs are correct before the list changes.
	 */
	private void sendSearchRequest() {
		if (keyword != null) {
			showProgress();
			// Empties the box after the keyword was already copied into the field; the watcher
			// then clears the clear button.
			searchEdit.setText("");
			String mKey = CommonInfo.joinSymbols();
			StringBuilder pattern = new StringBuilder();

			// Markets are matched by substring here, while resolveExchangeType uses exact
			// equality. Some branches add optional codes only when the joined subscription string
			// contains them.
			if (marketTypes[marketIndex].indexOf("TW_STOCK") > -1) {
				pattern.append("01");
				pattern.append(",");
				pattern.append("02");
				int index = mKey.indexOf("06");
				if (index > -1) {
					pattern.append(",");
					pattern.append("06");
				}
			} else if (marketTypes[marketIndex].indexOf("TW_FUTURE_OPTION") > -1) {
				if (tabIndex == 0) {
					pattern.append("03");
				} else {
					pattern.append("04");
				}
			} else if (marketTypes[marketIndex].indexOf("US") > -1) {
				if (mKey.indexOf("11") > -1) {
					pattern.append("11");
				}

				int index = mKey.indexOf("12");
				if (index > -1) {
					if (pattern.length() > 0) {
						pattern.append(",");
					}
					pattern.append("12");
				}

				index = mKey.indexOf("13");
				if (index > -1) {
					if (pattern.length() > 0) {
						pattern.append(",");
					}
					pattern.append("13");
				}
			} else if (marketTypes[marketIndex].indexOf("CN") > -1) {
				pattern.append("07");
				pattern.append(",");
				pattern.append("08");
			} else if (marketTypes[marketIndex].indexOf("HK") > -1) {
				pattern.append("09");
			} else if (marketTypes[marketIndex].indexOf("OCEAN") > -1) {
				pattern.append("10");
			} else {
				pattern = new StringBuilder(mKey.toString());
			}

			// An empty code list means no matching subscription; the request is skipped and the
			// overlay is hidden after the usual delay.
			if (pattern.toString().equals("")) {
				ToastUtil.showToast(activity, labels.getProperty("A_ACCOUNT_UNAVAILBLE"));
				hideProgressDelayed(true);
				return;
			}
			
			if (pattern.toString().contains("11")) {
				marketCodes = "11";
			} else {
				marketCodes = pattern.toString();
			}
			
			resolveExchangeType();
			// The side and type flags are captured now, so the parser uses the request-time values
			// even if the user changes tabs before the reply.
			boolean isSideA = side.equals("A");
			boolean typeOne = exchangeType.equals("1");
			int result = -1;
			
			// VIP users go through a dealer find query parsed as UTF-8; other users send a plain
			// query parsed with the side and type flags.
			if (CommonInfo.isVip()) {
				String query = QueryBuilder.getInstance().buildDealerFind("MTK", keyword, exchangeType, side, page, pageSize);
				result = PublishTelegram.getInstance().sendRdxGetQuery(query, new Listener() {
					
					@Override
					public void onMessage(TelegramResponse response) {
						if (response.errorCode == 0 && response.resultCode == 0) {
							SearchResult result = ParserTelegram.parseStockSearch(StockItemHelper.decodeUtf8(response.rawData));
							
							if (result != null) {
								if (tabIndex == 0) {
									// Example: on the left tab with leftCount "250", total becomes
									// 250, which onScroll uses for paging.
									total = Integer.parseInt(result.leftCount);
								} else {
									total = Integer.parseInt(result.rightCount);
								}
								
								Message message = Message.obtain();
								message.what = codeFourteen;
								message.obj = result;
								handler.sendMessage(message);
								message = Message.obtain();
								message.what = codeSix;
								message.obj = result;
								handler.sendMessage(message);
							}
							
							hideProgressDelayed(true);
						} else {
							ToastUtil.showToast(activity, response.message);
							hideProgress();
						}
					}
					
					@Override
					public void onDisconnect() {
						ToastUtil.showToast(activity, labels.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
						hideProgress();
					}
				});
			} else {
				String query = QueryBuilder.getInstance().buildQueryWithDefault(exchangeType, keyword, side, page, pageSize);
				result = PublishTelegram.getInstance().sendStockQuery("S", query, new Listener() {
					
					@Override
					public void onMessage(TelegramResponse response) {
						if (response.errorCode == 0 && response.resultCode == 0) {
							SearchResult result = ParserTelegram.parseSearchResult(new String(response.rawData), typeOne, isSideA);
							
							if (result != null) {
								if (tabIndex == 0) {
									total = Integer.parseInt(result.leftCount);
								} else {
									total = Integer.parseInt(result.rightCount);
								}
								
								Message message = Message.obtain();
								message.what = codeFourteen;
								message.obj = result;
								handler.sendMessage(message);
								message = Message.obtain();
								message.what = codeSix;
								message.obj = result;
								handler.sendMessage(message);
							}
							
							hideProgressDelayed(true);
						} else {
							ToastUtil.showToast(activity, response.message);
							hideProgress();
						}
					}
					
					@Override
					public void onDisconnect() {
						ToastUtil.showToast(activity, labels.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
						hideProgress();
					}
				});
			}
			
			// A negative value from the send call means the request was not sent, so the error is
			// shown and the overlay hidden at once.
			if (result < 0) {
				ToastUtil.showToast(activity, StockAppUtils.getErrorMessage(activity, result));
				hideProgress();
			}
		}
	}

	/**
	 * Maps exact market type names to exchange type codes; an unmatched name leaves exchangeType
	 * as it was.
	 */
	private void resolveExchangeType() {
		if (marketTypes[marketIndex].equals("TW_STOCK")) {
			exchangeType = "1";
		} else if (marketTypes[marketIndex].equals("TW_FUTURE_OPTION")) {
			exchangeType = "2";
		} else if (marketTypes[marketIndex].equals("US_STOCK")) {
			exchangeType = "5";
		} else if (marketTypes[marketIndex].equals("CN_STOCK")) {
			exchangeType = "3";
		} else if (marketTypes[marketIndex].equals("HK_STOCK")) {
			exchangeType = "4";
		} else if (marketTypes[marketIndex].equals("OCEAN")) {
			exchangeType = "05";
		}
	}

	private void showProgress() {
		handler.sendEmptyMessage(codeEight);
	}

	/**
	 * Builds comma-joined market names and codes from six config slots. A slot is included when
	 * the joined subscription string contains its codes or its mode flag is set and not "0".
	 * Example: with only "03" present and usStockMode "1", the codes become codes[1] + "," +
	 * codes[2]. If nothing matches, split returns one empty element.
	 */
	private void getMarketMenuInfo() {
		String mKey = CommonInfo.joinSymbols();
		String[] names = config.getProperty("BASE_COMMON_SEARCH_VIEW_V2_SEARCH_SECOND_NAMES").split(",");
		String[] codes = config.getProperty("BASE_COMMON_SEARCH_VIEW_V2_SEARCH_SECOND_CODES").split(",");
		String m1 = "";
		String m2 = "";
		String m3 = "";
		String m4 = "";
		String m5 = "";
		String m6 = "";

		if ((mKey.indexOf("01") > -1) || (mKey.indexOf("02") > -1) || (mKey.indexOf("06") > -1)) {
			m1 += names[0];
			m2 += codes[0];
		}

		if ((mKey.indexOf("03") > -1) || (mKey.indexOf("04") > -1)) {
			if (m1.length() == 0) {
				m1 += names[codeOne];
				m2 += codes[codeOne];
			} else {
				m1 += "," + names[codeOne];
				m2 += "," + codes[codeOne];
			}
		}

		if (CommonInfo.usStockMode != null && !CommonInfo.usStockMode.equals("0")) {
			if (m1.length() == 0) {
				m1 += names[2];
				m2 += codes[2];
			} else {
				m1 += "," + names[2];
				m2 += "," + codes[2];
			}
		}

		if (CommonInfo.chinaStockMode != null && !CommonInfo.chinaStockMode.equals("0")) {
			if (m1.length() == 0) {
				m1 += names[3];
				m2 += codes[3];
			} else {
				m1 += "," + names[3];
				m2 += "," + codes[3];
			}
		}

		if (CommonInfo.hkStockMode != null && !CommonInfo.hkStockMode.equals("0")) {
			if (m1.length() == 0) {
				m1 += names[4];
				m2 += codes[4];
			} else {
				m1 += "," + names[4];
				m2 += "," + codes[4];
			}
		}

		if (mKey.indexOf("10") > -1) {
			if (m1.length() == 0) {
				m1 += names[5];
				m2 += codes[5];
			} else {
				m1 += "," + names[5];
				m2 += "," + codes[5];
			}
		}

		marketNames = m1.split(",");
		marketTypes = m2.split(",");
	}

	/**
	 * Does the same voice setup as initViews on demand, replacing the activity result listener
	 * with a new one that targets this handler.
	 */
	public void setupVoiceInput() {
		if (AppConfigHelper.canRecognizeSpeech(activity, CarrierSession.getCarrierName())) {
			BaseActivity.setGlobalListener(new OnActivityResultListener() {

				@Override
				public void onActivityResult(int requestCode, int resultCode, Intent data) {
					if (requestCode == codeOne) {
						if (resultCode == Activity.RESULT_OK && data != null) {
							ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
							Message msg = Message.obtain();
							msg.what = codeSeventeen;
							msg.obj = result;
							handler.sendMessage(msg);
						} else {
							ToastUtil.showToast(activity, labels.getProperty("SPEECH_TO_TEXT_ERROR"));
						}
					}
				}
			});

			voiceButton = (ImageButton) rootView.findViewById(ViewIds.voice);
			voiceButton.getLayoutParams().width = DisplayUtil.dpToPx(activity, 35);
			voiceButton.getLayoutParams().height = DisplayUtil.dpToPx(activity, 35);
			voiceButton.setScaleType(ImageView.ScaleType.CENTER_CROP);
			voiceButton.setBackgroundColor(SkinUtility.getSkinColor(ThemeColors.voiceBackground));
			voiceButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
					intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
					try {
						activity.startActivityForResult(intent, codeOne);
						searchEdit.setText("");
					} catch (ActivityNotFoundException e) {
						ToastUtil.showToast(activity, labels.getProperty("DIVICE_NOT_SUPPORT_SPEECH_TO_TEXT"));
					}
				}
			});
			voiceButton.setVisibility(0);

			searchEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, codeFourteen);
			searchEdit.setPrivateImeOptions("nm");
		} else {
			searchEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, codeSixteen);
		}
	}

	/**
	 * Message 10 resets the search, then message 7 reattaches the adapter and scrolls to the top;
	 * the handler runs them in that order.
	 */
	public void refreshList() {
		handler.sendEmptyMessage(codeTen);
		handler.sendEmptyMessage(codeSeven);
	}

	/**
	 * Resets paging and sends message 14 with no object, which hides both count badges and
	 * disables both tabs.
	 */
	public void clearSummary(int curSelectNum) {
		this.page = "1";
		Message msg = Message.obtain();
		msg.what = codeFourteen;
		handler.sendMessage(msg);
	}

	/**
	 * The inflated layout holding every widget built here is what callers display.
	 */
	public View getView() {
		return rootView;
	}
	
	/**
	 * Runs a search for a given string: setText fires the watcher, then the confirm handler
	 * validates and sends it as if the user had pressed confirm.
	 */
	public void setSearchCommand(String s) {
		searchEdit.setText(s);
		confirmButton.performClick();
	}
}
