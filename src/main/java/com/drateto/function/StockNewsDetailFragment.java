/*
 * Shows the body of one news item chosen from a list handed over by the previous fragment, and
 * lets the user step to neighbouring items, change the text size and share the text. The current
 * item's key is sent as a stock query on connection S, and the reply is posted to messageHandler,
 * which loads it into a NewsDetailWebView. When CommonInfo.systemType is 3, a local HTML page is
 * loaded and driven by JSON commands passed to its execjs function. Otherwise the body is wrapped
 * in HTML with a CSS header, and the font size is set through the WebView settings. Window change
 * and touch events arrive as observer callbacks and are also routed through messageHandler.
 */
package com.drateto.function;

import app.resources3.DimenRes;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.EnumSet.ObserverType;
import com.drateto.variable.object.ParcelStringArray;
import com.drateto.variable.object.STKItem;
import com.drateto.widget.BottomWarrantDialog;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.NewsDetailWebView;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.SqliteCacheUtil;
import com.drateto.variable.utility.ToastUtil;

import app.navigation.StockAppUtils;
import app.dialog.DialogHelper;
import app.telegram.QueryBuilder;
import app.prefs2.SettingsStore;
import app.net.Record;
import app.net.Listener;
import app.net.NetworkManager;
import app.net.TelegramResponse;
import theme.ThemeColor;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * As a StockObserver it receives window change and touch events once registered in onCreateView.
 * As a WebActionListener it registers itself with UrlWebViewClient, which reports web actions and
 * stock selections back to it.
 */
public class StockNewsDetailFragment extends BaseStockFragment implements app.events.StockObserver, UrlWebViewClient.WebActionListener{

	/** Class Debug */
	private final boolean debugMode = false;
	/** Class name for debug */
	private final String pageName = "StockNewsDetail";
	/** The MessageHandler Constants */
	private final int MSG_SET_CONTENT = 0, MSG_CLOSE_WINDOW = 1, MSG_HIDE_PROGRESS = 2, MSG_SHOW_PROGRESS = 3, MSG_WINDOW_STATE = 4, MSG_TOUCH = 5, MSG_STOCK_ITEM = 6;
	/** Current window state */
	private int windowStatus, webFontSize = 0, fontSizeOffset = 0, maxZoom, minZoom;
	/** Window state to restore */
	private int restoreWindowState;
	/** Auto Refresh */
	private boolean autoRefresh = true;
	/**
	 * newsDetail and newsBody both receive the text of the last reply. newsTitle and newsTime are
	 * filled only when systemType is 3, and they feed the init JSON sent to the local page.
	 */
	private String newsDetail = "", newsTitle = "", newsTime = "", newsBody = "";
	/** Current selected stock item */
	private STKItem stkItem;
	/** Current webview text size */
	private int textSize = 3;
	/** Check whatever the page is loaded */
	private boolean pageLoaded = false;
	/** Base scale for the dialog height scale */
	private final float baseScale = 3.0f;
	/**
	 * Screen height in inches divided by baseScale, and passed to BottomWarrantDialog.setScale.
	 * For example, 1920 px at density 3.0 is 1920 / 480 = 4 inches, which gives a scale of about
	 * 1.33.
	 */
	private float pageHeightScale;
	/** News position */
	private int newsPosition;
	/** News title tag */
	private View actionTitleView;
	/**
	 * Each entry's getValues() array is read by index: 0 is the date, 1 is the key sent in queries
	 * and returned as NEWS_ID, and 4 is the title. newsPosition indexes into this list.
	 */
	private ArrayList<ParcelStringArray> newsList;
	/** Gesture detector */
	private GestureDetector mGestureDetector;
	/** Root view */
	private View rootView;
	/** Button back */
	private DratetoButton backButton;
	/** Button previous page */
	private DratetoButton pageDownButton;
	/** Button next page */
	private DratetoButton pageUpButton;
	/** Button zoom up */
	private DratetoButton zoomUpButton;
	/** Button zoom down */
	private DratetoButton zoomDownButton;
	/**
	 * These image buttons are bound only when systemType is 3; the DratetoButton fields are bound
	 * for every other type.
	 */
	private ImageButton stage3ZoomButton, stage3LeftButton, stage3RightButton, stage3ShareButton, actionZoomButton, actionShareButton;
	/**
	 * When false, the action binder built for the stock dialog has its clicks disabled.
	 */
	private boolean allowFavorite = true;
	/** ProgressBar view */
	private RelativeLayout progressBar;
	/** News webview */
	private NewsDetailWebView newsWebView;
	/**
	 * Created only when systemType is not 3, with this fragment set as its listener.
	 */
	UrlWebViewClient webViewClient;
	/** Date text */
	private TextView dateText;
	/** Page number text */
	private TextView pageText;
	/** News title */
	private TextView titleText;
	/** JSONObjects */
	private JSONObject initJson, fontSizeJson;

	/**
	 * Requests the body again when a record named S reports a zero count, the same name that
	 * onResume checks before requesting.
	 */
	@Override
	protected void onDataReceived(Record response) {
		super.onDataReceived(response);

		// State == OK
		if (response.count == 0) {
			if (response.name.equals("S"))
				requestNewsContent();
		}
	}

	/**
	 * Installed only when systemType is 3. Once the local news_content.htm page finishes loading,
	 * it marks the page as loaded and hands the current title, time, body and text size to the
	 * page's execjs function.
	 */
	private class ContentWebViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
		    super.onPageFinished(view, url);
		    pageLoaded = true;
		    // The JSON is rebuilt on every load, so it carries the values set by the latest
		    // showNewsTitle call and MSG_SET_CONTENT message.
		    buildInitJson();
		    // The JSON is inlined into the script call as it is, since evaluateJavascript does not
		    // decode URL escapes. The evaluated string has no
		    // surrounding quotes, so the JSON text is passed as an object literal.
		    String initString = initJson.toString();

		    newsWebView.evaluateJavascript("execjs("+ initString + ")", null);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A first creation reads its inputs from configBundle, while a recreation reads them from
		// the saved state. Both paths use the keys written in onSaveInstanceState, and newsDetail
		// is restored only from the saved state.
		super.onCreate(savedInstanceState);
		// Check if the fragment is created for the first time or not
		if (savedInstanceState == null) {
            stkItem = configBundle.getParcelable("stkItem"); // Get the bundle from last fragment's passing data
            newsList = configBundle.getParcelableArrayList("NewsData");
            newsPosition = configBundle.getInt("NewsDataPosition");
            windowStatus = configBundle.getInt("STATUS");
            restoreWindowState = configBundle.getInt("RestoreWindowState");
		}else {
            windowStatus = savedInstanceState.getInt("STATUS");
            stkItem = savedInstanceState.getParcelable("stkItem");
            newsDetail = savedInstanceState.getString("NewsDetail");
            newsList = savedInstanceState.getParcelableArrayList("NewsData");
            newsPosition = savedInstanceState.getInt("NewsDataPosition");
            restoreWindowState = savedInstanceState.getInt("RestoreWindowState");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Each key written here is read back in the restore branch of onCreate, so renaming a key
		// on one side alone loses that value when the fragment is recreated.
		outState.putInt("STATUS", windowStatus);
		outState.putInt("RestoreWindowState", restoreWindowState);
		outState.putParcelable("stkItem", stkItem);
		outState.putParcelableArrayList("NewsData", newsList);
		outState.putInt("NewsDataPosition", newsPosition);
		outState.putString("NewsDetail", newsDetail);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// A composite fragment registers for window change and touch events itself and unregisters
		// in onDestroyView. Otherwise shouldRegister is set before the base onCreateView runs.
		if(isComposite){
			app.events.SettingsStore.sharedInstance.register(this, EnumSet.ObserverType.WINDOW_CHANGE);
			app.events.SettingsStore.sharedInstance.register(this, EnumSet.ObserverType.WINDOW_TOUCH);
		}else{
			shouldRegister = true;
			super.onCreateView(inflater, container, savedInstanceState);
		}
		// Load strings from XML
        layoutProperties = AppConfigHelper.getMessages(activity);
        stringProperties = AppConfigHelper.getConfig(activity);
		// Set ActionBar content
		View leftTextView = inflater.inflate(LayoutRes.actionbar_normal, container, false);
		actionTitleView = leftTextView.findViewWithTag("Text");
		actionTitleView.setVisibility(View.GONE);

        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // density * 160 is the display's dots per inch, so the first quotient is the screen height
        // in inches.
        pageHeightScale = (metrics.heightPixels / (metrics.density * 160.0f)) / baseScale;
		Button btnBack = (Button)leftTextView.findViewWithTag("BtnLeft");

		// For systemType 3, the custom action bar's back button pops this fragment off the parent
		// back stack, and its right button is hidden.
		if (CommonInfo.systemType == 3) {
			btnBack.setBackgroundResource(DrawableRes.btn_back_2);
			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)btnBack.getLayoutParams();
			params.width = activity.getResources().getDimensionPixelSize(DimenRes.actionbar_button_width);
			params.height = activity.getResources().getDimensionPixelSize(DimenRes.actionbar_button_height);
			btnBack.setLayoutParams(params);
			btnBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getParentFragmentManager().popBackStack();
				}
			});
			View btnRight = leftTextView.findViewWithTag("BtnRight");
			btnRight.setVisibility(View.GONE);
		}
		
		// For the same type, the title is shown left-aligned next to the back button, the saved
		// text size is read, the zoom and share buttons are wired up, and the inflated view
		// becomes the action bar's custom view.
		if(CommonInfo.systemType == 3 ){
			leftTextView.findViewWithTag("ZoomBtnStage3Right").setVisibility(View.VISIBLE);
			actionTitleView.setVisibility(View.VISIBLE);
			((TextView) actionTitleView).setGravity(Gravity.LEFT);
			((TextView) actionTitleView).setTextColor(Color.WHITE);
			((TextView) actionTitleView).setText(configBundle.getString("TitleName"));
			
			RelativeLayout RlActionbarTextLayout = (RelativeLayout)leftTextView.findViewWithTag("TextLayout");
			RelativeLayout.LayoutParams tvLp = (RelativeLayout.LayoutParams) actionTitleView.getLayoutParams();
			tvLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
			actionTitleView.setLayoutParams(tvLp);
			
			RelativeLayout.LayoutParams rllp = (RelativeLayout.LayoutParams)RlActionbarTextLayout.getLayoutParams();
			rllp.addRule(RelativeLayout.RIGHT_OF, ViewIds.BtnLeft);
			RlActionbarTextLayout.setLayoutParams(rllp);
			
			// News Settings
			SettingsStore store = new SettingsStore(activity);
			store.open();
			// Defaults to 3. The zoom listeners keep it within 1 to 5 and save it under this same
			// key.
			textSize = store.getInt("NewsDetailStage3Textsize", 3);
			
			actionZoomButton = (ImageButton)leftTextView.findViewById(ViewIds.stage3_zoom_button);
			actionZoomButton.setOnClickListener(stage3ZoomListener);
			
			actionShareButton = (ImageButton)leftTextView.findViewById(ViewIds.stage3_share_button);
			actionShareButton.setOnClickListener(shareListener);
			
			getActionBar().setDisplayShowCustomEnabled(true);
			getActionBar().setDisplayShowHomeEnabled(false);
			getActionBar().setBackgroundDrawable(null);
			getActionBar().setCustomView(leftTextView);
		}

		if (CommonInfo.systemType == 0) {
			functionHost.resetState();
			functionHost.setMenuEnabled(true);
		}
		
		// The detector is fed only when systemType is 2, where a double tap calls
		// notifyWindowChange.
		mGestureDetector = new GestureDetector(activity, new GestureListener());
		// Set content view
		rootView = inflater.inflate(LayoutRes.fragment_stock_news_detail, container, false);
		ScrollView scrollView = (ScrollView) rootView.findViewById(ViewIds.scroll_view);
		scrollView.setDescendantFocusability(ScrollView.FOCUS_BEFORE_DESCENDANTS);
		scrollView.setFocusable(true);
		scrollView.setFocusableInTouchMode(true);
		
		RelativeLayout RlMainLayout = (RelativeLayout)rootView.findViewById(ViewIds.mainLayout);
		RlMainLayout.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent e) {
				if (CommonInfo.systemType == 2){
					return mGestureDetector.onTouchEvent(e);
				}
				// For every other type the touch is consumed and nothing else happens.
				return true;
			}}
		);
		
		progressBar = (RelativeLayout)rootView.findViewWithTag("ProgressBar");
		
		// Limits for fontSizeOffset, defaulting to 10 and -10. Starting from 0, five zoom-up
		// clicks of 2 reach 10 and disable zoom up.
		maxZoom = Integer.parseInt(stringProperties.getProperty("NEWS_LIST_ZOOM_MAX","10"));
		minZoom = Integer.parseInt(stringProperties.getProperty("NEWS_LIST_ZOOM_MIN","-10"));
		
		// The offset is stored as a string; a missing or non-numeric value falls back to 0.
		String fontsize = SqliteCacheUtil.loadString(activity, "NEWS_FONT_SIZE");
		try {
			fontSizeOffset = Integer.parseInt(fontsize);
		} catch (Exception e) {
			fontSizeOffset = 0;
		}
		
		backButton = (DratetoButton)rootView.findViewWithTag("BtnBack");
		backButton.setText(layoutProperties.getProperty("NEWS_DETAIL_BACK",""));
		if (CommonInfo.systemType == 0)
			backButton.setBackgroundResource(DrawableRes.phn_btn_selector_transparent);

		// For types 3 and 0, the current item's key is passed to the target fragment through
		// onActivityResult before this fragment is popped. The null check lets the page close when
		// it was opened without a target. Other types report to the parent fragment and close
		// through closeWindow(true).
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CommonInfo.systemType == 3 || CommonInfo.systemType == 0) {
					StockAppUtils.hideKeyboard(activity, v);
					Fragment newsFragment = getTargetFragment();
					if (newsFragment != null) {// Allow back without fragments
						Intent intent = new Intent();
						intent.putExtra("NEWS_ID", newsList.get(newsPosition).getValues()[1]);
						newsFragment.onActivityResult(100, NewsListPage.requestCode, intent);
					}
					getParentFragmentManager().popBackStack();
				}else {
					Intent intent = new Intent();		// Initial intent
					intent.putExtra("NEWS_ID", newsList.get(newsPosition).getValues()[1]);
					getParentFragment().onActivityResult(100, NewsListPage.requestCode, intent);// Set result of the intent with #100
					closeWindow(true);
				}
			}
		});
		
		// Type 0 gets 12 dp back text, a 50 dp wide button and a hidden action bar. Every other
		// type only gets a 5 dp left margin.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) backButton.getLayoutParams();
		if (CommonInfo.systemType == 0) {
			backButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.toPixels(activity, 12));
			lp.width = DisplayUtil.toPixels(activity, 50);
			actionTitleView.setVisibility(View.GONE);
			getActionBar().hide();
		} else {
			lp.leftMargin = DisplayUtil.toPixels(activity, 5);
		}
		backButton.setLayoutParams(lp);
		
		
		// Type 3 uses image buttons for paging and zoom and hides the native title row, because
		// the local page shows the title. Other types wire up the text zoom buttons; BtnPageUp
		// moves to the next item and BtnPageDown to the previous one.
		if(CommonInfo.systemType == 3 ){
			stage3LeftButton = (ImageButton)rootView.findViewById(ViewIds.stage3_webview_left_button);
			stage3LeftButton.setOnClickListener(previousPageListener);
			
			stage3RightButton = (ImageButton)rootView.findViewById(ViewIds.stage3_webview_right_button);
			stage3RightButton.setOnClickListener(nextPageListener);

			rootView.findViewById(ViewIds.zoom_button_stage3_layout).setVisibility(View.VISIBLE);
			rootView.findViewById(ViewIds.zoom_change_button_layout).setVisibility(View.GONE);
		
			stage3ZoomButton = (ImageButton)rootView.findViewById(ViewIds.stage3_zoom_button);
			stage3ZoomButton.setOnClickListener(stage3ZoomListener);
			
			// News Settings
			SettingsStore store = new SettingsStore(activity);
			store.open();
			textSize = store.getInt("NewsDetailStage3Textsize", 3);
			
			stage3ShareButton = (ImageButton)rootView.findViewById(ViewIds.stage3_share_button);
			stage3ShareButton.setOnClickListener(shareListener);

			rootView.findViewWithTag("ViewNewsTitle").setVisibility(View.GONE);
		}else{
			zoomUpButton = (DratetoButton)rootView.findViewWithTag("BtnZoomUp");
			zoomUpButton.setContentDescription("btnZoomUp");
			zoomUpButton.setOnClickListener(zoomUpListener);
		
			zoomDownButton = (DratetoButton )rootView.findViewWithTag("BtnZoomDown");
			zoomDownButton.setOnClickListener(zoomDownListener);
			zoomDownButton.setContentDescription("btnZoomDown");
		
			pageUpButton = (DratetoButton) rootView.findViewWithTag("BtnPageUp");
			pageUpButton.setOnClickListener(nextPageListener);
			pageUpButton.setContentDescription("BtnPageUp");
		
			pageDownButton = (DratetoButton) rootView.findViewWithTag("BtnPageDown");
			pageDownButton.setContentDescription("BtnPageDown");
			pageDownButton.setOnClickListener(previousPageListener);			
		}

        dateText = (TextView) rootView.findViewWithTag("TextDate");
		RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) dateText.getLayoutParams();
		lp1.leftMargin = DisplayUtil.toPixels(activity, 5);
        dateText.setLayoutParams(lp1);
        dateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.toPixels(activity, 16));

		pageText = (TextView) rootView.findViewWithTag("TextPage");
		pageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.toPixels(activity, 16));

		titleText = (TextView) rootView.findViewWithTag("TextTitle");
		LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) titleText.getLayoutParams();
		lp2.leftMargin = DisplayUtil.toPixels(activity, 5);
		lp2.topMargin = DisplayUtil.toPixels(activity, 5);
		lp2.rightMargin = DisplayUtil.toPixels(activity, 5);
		lp2.bottomMargin = DisplayUtil.toPixels(activity, 5);
		titleText.setLayoutParams(lp2);
		
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.toPixels(activity, 18));
		// Only one of the two WebView layouts is kept visible. newsWebView refers to that one and
		// is torn down in onDestroy.
		if(CommonInfo.systemType == 3 ) {
            rootView.findViewById(ViewIds.webview_layout).setVisibility(View.GONE);
            newsWebView = (NewsDetailWebView) rootView.findViewById(ViewIds.stage3_webview);
            newsWebView.setBackgroundColor(0xFF313131);
        } else {
            rootView.findViewById(ViewIds.webview_stage3_layout).setVisibility(View.GONE);
            newsWebView = (NewsDetailWebView)rootView.findViewWithTag("Webview");
        }
		newsWebView.clearHistory();
		newsWebView.clearCache(true);

	    // pageLoaded is reset for each new view, so a recreated view also gets the script page
	    // client.
	    pageLoaded = false;
	    // For type 3, JavaScript is enabled so ContentWebViewClient can call execjs, and swipes
	    // move between items within the list's bounds.
	    if(CommonInfo.systemType == 3&&!pageLoaded){
	    	try {
		    	rootView.findViewById(ViewIds.news_detail_layout).setBackgroundColor(SkinUtility.getSkinColor(ThemeColor.newsBackground));
                rootView.findViewById(ViewIds.news_date_layout).setVisibility(View.GONE);
		    	rootView.findViewWithTag("TextTitle").setVisibility(View.GONE);
		    	
		    	newsWebView.getSettings().setJavaScriptEnabled(true);
		    	newsWebView.setWebViewClient(new ContentWebViewClient());
		    	newsWebView.setSwipeListener(activity, new NewsDetailWebView.SwipeListener() {
				@Override
				public void onKeyLeft() {
				}
				
				@Override
				public void onSwipeRight() {
					// A right swipe goes to the previous item and a left swipe to the next. Each
					// updates the buttons and title before requesting, so the reply is shown for
					// the new position.
					if(newsPosition > 0) {
						newsPosition -= 1;
						updatePageButtons();
						showNewsTitle();
						requestNewsContent();
					}
				}
				
				@Override
				public void onSwipeLeft() {
				if(newsPosition < (newsList.size() - 1)) {
						newsPosition += 1;
						updatePageButtons();
						showNewsTitle();		
						requestNewsContent();					
					}
				}

				@Override
				public void onKeyRight() {
				}
		    	});
		    	
	    	} catch (Exception e) {}
	    	
	    }else{
	    	newsWebView.setBackgroundColor(0);
	    	newsWebView.setUnlockTouch(false);
	    	newsWebView.setVerticalScrollBarEnabled(true);

	    	// The font size is the WebView's default plus the saved offset; for example, a default
	    	// of 16 with an offset of 4 gives 20. Afterwards webFontSize moves by 2 together with
	    	// the offset on each zoom click.
	    	webFontSize = newsWebView.getSettings().getDefaultFontSize() + fontSizeOffset;
	    	newsWebView.getSettings().setDefaultFontSize(webFontSize);
	    	
	    	webViewClient = new UrlWebViewClient(activity, functionHost, layoutProperties);
			webViewClient.setListener(this);
	    	newsWebView.setWebViewClient(webViewClient);
	    	}
	    
		// These calls come last because they read the buttons and text views found above, and they
		// need newsList to be set.
		updateZoomButtons();
		updatePageButtons();
		showNewsTitle();
		return rootView;
	}
	
	/**
	 * Detaches and destroys the WebView and clears the field. MSG_SET_CONTENT checks that field,
	 * so a reply that arrives later is dropped.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (newsWebView != null) {
			if (rootView != null)
				((ViewGroup) rootView).removeView(newsWebView);
	
			newsWebView.removeAllViews();
			newsWebView.clearCache(true);
			newsWebView.clearHistory();
			newsWebView.destroy();
			newsWebView = null;
		}
	}
	
	/**
	 * The body is requested here only when connection S is up; otherwise onDataReceived requests
	 * it when that record arrives with a zero count.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (NetworkManager.getInstance().isConnected("S"))
			requestNewsContent();
		if (CommonInfo.systemType == 0)
			getActionBar().hide();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	
		if(isComposite){
			app.events.SettingsStore.sharedInstance.unregister(this, EnumSet.ObserverType.WINDOW_CHANGE);
			app.events.SettingsStore.sharedInstance.unregister(this, EnumSet.ObserverType.WINDOW_TOUCH);
		}
	
		// Drops pending progress, content and dialog messages so that none of them touches views
		// that no longer exist.
		messageHandler.removeCallbacksAndMessages(null);
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (!isComposite || CommonInfo.systemType == 0)
			getActionBar().hide();

	}
	
	/**
	 * onDown returns true so the detector keeps receiving the rest of the gesture. Without it,
	 * double taps would not be recognised.
	 */
	private class GestureListener extends GestureDetector.SimpleOnGestureListener {
	        
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			notifyWindowChange();
			return true;
		}
		
		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			return true;
		}
		
		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}
	}

	/**
	 * A composite child only records the new window status. Otherwise the before and after states
	 * are posted as MSG_WINDOW_STATE. Touch events pass their bundle on to MSG_TOUCH.
	 */
	@Override
	public void onObserved(EnumSet.ObserverType flag, Bundle data,
			Bundle bundle) {
	
		if (flag == EnumSet.ObserverType.WINDOW_CHANGE) {
			if (isCompositeChild) {
				// Just update the window status
				windowStatus = data.getInt("AFTER_STATUS");
			} else {
				// Update the window status through a message
				Message msg = new Message();
				msg.what = MSG_WINDOW_STATE;
				msg.arg1 = data.getInt("BEFORE_STATUS");
				msg.arg2 = data.getInt("AFTER_STATUS");
				windowStatus = msg.arg2;
				messageHandler.sendMessage(msg);
			}
		} else if (flag == EnumSet.ObserverType.WINDOW_TOUCH) {
			Message message = new Message();
			message.what = MSG_TOUCH;
			message.setData(bundle);
			messageHandler.sendMessage(message);
		}
	}
	
	/**
	 * For a composite fragment with systemType 1, every back stack entry is popped inclusively,
	 * since flag 1 is POP_BACK_STACK_INCLUSIVE. For other types, when checkResult is set and the
	 * status differs from the one to restore, a window change is announced first, and the parent
	 * then receives result 100.
	 */
	private void closeWindow(boolean checkResult) {
		if (isComposite) {
			if (CommonInfo.systemType == 1) {
				int listSize = getFragmentManager().getBackStackEntryCount();
				for (int i = 0; i < listSize; i++) {
					int id = getFragmentManager().getBackStackEntryAt(i).getId();
					getFragmentManager().popBackStack(id, 1);
				}
				Fragment frag = new StockNewsListFragment();
				Bundle bundle = new Bundle();
				bundle.putString("FRAME", configBundle.getString("FRAME"));
				bundle.putParcelable("stkItem", stkItem);
			} else {
				if (checkResult) {
					if (restoreWindowState != windowStatus) {
						notifyWindowChange();
					}
				}
				getParentFragment().onActivityResult(100, 100, null);
			}
			getFragmentManager().popBackStack();
		} else {
			getFragmentManager().popBackStack();
		}
	}

	/**
	 * Nothing is sent unless configBundle has a FRAME; with one, observers receive
	 * NOTIFICATION_WINDOW_CHANGE carrying that frame.
	 */
	private void notifyWindowChange() {
		String frame = configBundle.getString("FRAME");
		// Notify the composite activity
		if (frame != null) {
			Bundle data = new Bundle();
			data.putString("FRAME", frame);
			app.events.SettingsStore.sharedInstance.notifyObservers(EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE, data, null);
		}
	}

	@Override
	public String getErrorMessage(int code) {
		return getErrorMessage2(code);
	}
	
	/**
	 * Actions from the web client are forwarded unchanged as event manager events.
	 */
	@Override
	public void onAction(String action, Bundle data) {
		sendEventManagerEvent(action, data);
	}

	/** Handler for the UI update messages */
	private Handler messageHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_SET_CONTENT:
					
					// Skips replies that arrive after onDestroy or while no view exists.
					if (newsWebView == null || getView() == null)
						break;
					newsDetail = (String)msg.obj;
					newsBody = (String)msg.obj;
					// Check Theme for web display mode
					if (CommonInfo.systemType == 3) {
                        // For type 3 the body is not inserted here. The local page is loaded, and
                        // ContentWebViewClient sends newsBody through execjs when loading
                        // finishes.
                        try {
                            String path = activity.getFilesDir().getPath();
                            newsWebView.loadUrl("file://" + path + "/news_content.htm");
                        } catch (Exception  e){}
					} else {
						newsWebView.setVisibility(View.VISIBLE);
						// A missing CSS file gives an empty header rather than an error. The base
						// URL points at the app's files directory, so relative references in the
						// content resolve there.
						byte[] htmlHeader = AppConfigHelper.readFileBytes(activity, "news_content.css");
						String htmlHeaderString = (htmlHeader != null) ? new String(htmlHeader) : "";
						
						StringBuffer content = new StringBuffer("<html>");
						content.append(htmlHeaderString);	
						content.append(newsDetail);
						content.append("</body></html>");
						String path = activity.getFilesDir().getPath();
						newsWebView.loadDataWithBaseURL("file://"+ path +"/", content.toString(), "text/html", "UTF-8", null);
					}
					break;
		
				case MSG_CLOSE_WINDOW:
					closeWindow(false);			
					break;
		
				case MSG_HIDE_PROGRESS:
					progressBar.setVisibility(View.INVISIBLE);
					break;
		
				case MSG_SHOW_PROGRESS:
					progressBar.setVisibility(View.VISIBLE);
					break;
		
				case MSG_TOUCH:
					// When the configured PAGE differs from the frame size, the root view is
					// hidden while a touch is down and shown again otherwise.
					if (configBundle.getInt("PAGE ") != StockAppUtils.getFrameSize(configBundle)) {
						String touchStatus = msg.getData().getString("TOUCH ");
						if (touchStatus.equals("TOUCH_DOWN "))
							rootView.setVisibility(View.GONE);
						else
							rootView.setVisibility(View.VISIBLE);
					}	
					break;
				
				case MSG_STOCK_ITEM:
					// A stock with no error and with both marketType and type set opens a bottom
					// dialog. Otherwise an alert shows stock.error, or the ERROR_ITEM text when
					// there is no error string.
					final STKItem stock = (STKItem)msg.obj;
		
					// Initial and show the dialog
					if (stock == null || stock.error != null || (stock.marketType == null || stock.type == null)) {
						if (stock != null && stock.error != null) {
							DialogHelper.createAlert( activity, stock.error).show();
						} else {
							DialogHelper.createAlert( activity, layoutProperties.getProperty("ERROR_ITEM")).show();	
						}
					} else {
                        final String[] list = {stock.code, stock.name, stock.marketType};
						// A tradable stock gets two action buttons that call performAction with 2
						// and 3; each then shows the action bar and dismisses the dialog. Other
						// stocks get the item actions only.
						final boolean isSTK = app.plugin.PluginRegistry.stockActionHandler.isTradable(stock);
        		    	final BottomWarrantDialog dialog = new BottomWarrantDialog(activity, list, isSTK);
						dialog.setScale(pageHeightScale);
        		    	StockItemActionBinder base = new StockItemActionBinder(activity, functionHost, rootView);

        		    	if (!allowFavorite) {
        		    		base.setClickEnabled(false);
        		    	}
        		    	
        		    	if (isSTK) {
	        		    	base.setupActions(dialog, stock.name, stock.code, stock.marketType, new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									app.plugin.StockActionHandler helper = app.plugin.PluginRegistry.stockActionHandler;
									helper.performAction(activity, stock, 2, stock.deal, false);
		                            getActionBar().show();
		                            dialog.dismiss();									
								}
	        		    		
	        		    	}, new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									app.plugin.StockActionHandler helper = app.plugin.PluginRegistry.stockActionHandler;
									helper.performAction(activity, stock, 3, stock.deal, false);
		                            getActionBar().show();
		                            dialog.dismiss();
									
								}
	        		    		
	        		    	});
        		    	} else {
							base.setupItemActions(dialog, stock.name, stock.code, stock.marketType);
        		    	}
						dialog.showAtBottom();
					}
					break;
		
				default:
					return false;
			}
			return true;
		}
	
	});
	
	/**
	 * Collects what the local page's init command receives: cmd newsbody.init, plus the title,
	 * time, body and current text size.
	 */
	private void buildInitJson(){
		initJson = new JSONObject();
		try {
			initJson.put("cmd", "newsbody.init");
			initJson.put("title", newsTitle);
			initJson.put("time", newsTime);
			initJson.put("body", newsBody);
			initJson.put("size", textSize);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Shows progress, builds a query from the current item's key and sends it on connection S. If
	 * building the query throws, progress is hidden and nothing is sent.
	 */
	private void requestNewsContent() {
		messageHandler.sendEmptyMessage(MSG_SHOW_PROGRESS);
	
		String content = null;
		try {
			content = QueryBuilder.getInstance().buildWebKeyQuery(
					"STK", newsList.get(newsPosition).getValues()[1]);
		} catch (Exception e) {
				e.printStackTrace();
				messageHandler.sendEmptyMessage(MSG_HIDE_PROGRESS);
				return;
		}

		// handleResultCode receives the value returned by the send call. The listener hides
		// progress on success, on failure and on disconnect.
		handleResultCode(PublishTelegram.getInstance().sendStockQuery("S", content, new Listener() {

			@Override
			public void onMessage(TelegramResponse r) {
				messageHandler.sendEmptyMessage(MSG_HIDE_PROGRESS);
		
				// Only zero error and result codes count as success; the raw bytes become the body
				// string handed to MSG_SET_CONTENT.
				if(r.errorCode == 0 && r.resultCode == 0){
					Message msg = new Message();
					msg.what = MSG_SET_CONTENT;
					msg.obj = StockAppUtils.bytesToString(r.rawData);
					messageHandler.sendMessage(msg);
				} else {
					ToastUtil.showToast(activity, r.message);
					messageHandler.sendEmptyMessage(MSG_HIDE_PROGRESS);
				}
			}

			@Override
			public void onDisconnect() {
					ToastUtil.showToast(
							activity,
							layoutProperties
											.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
					messageHandler.sendEmptyMessage(MSG_HIDE_PROGRESS);
			}		
		}));
	}
	
	/**
	 * Type 3 only stores the time and title for the next init JSON. Other types set the date, a
	 * 1-based position such as 3/10 for index 2 of 10 items, and the title. Any exception, such as
	 * a position outside the list, shows dashes instead.
	 */
	private void showNewsTitle() {
			try {
				String[] news = newsList.get(newsPosition).getValues();
				
				if (CommonInfo.systemType == 3) {
					newsTime = news[0];
					newsTitle = news[4];
				} else {
					dateText.setText(news[0]);
					pageText.setText(String.format("%s/%s",
									String.valueOf(newsPosition + 1), newsList.size()));
					titleText.setText(news[4]);
				}
		} catch (Exception e) {
			e.printStackTrace();
			dateText.setText("-");
			pageText.setText("-/-");
			titleText.setText("-");
		}
	}
	
	/**
	 * The title always returns to 18 dp; only the WebView's default font size follows the zoom.
	 */
	private void applyFontSize() {
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.toPixels(activity, 18));	
		newsWebView.getSettings().setDefaultFontSize(webFontSize);
	
	}
	
	/**
	 * For type 3 the buttons at either end are hidden as well as disabled. With a single item both
	 * buttons are turned off, because position 0 is also the last index.
	 */
	private void updatePageButtons() {	
		if(CommonInfo.systemType == 3){
			stage3LeftButton.setEnabled(true);
            stage3LeftButton.setVisibility(View.VISIBLE);
            stage3RightButton.setEnabled(true);
            stage3RightButton.setVisibility(View.VISIBLE);

			if (newsPosition == 0) {
                stage3LeftButton.setEnabled(false);
                stage3LeftButton.setVisibility(View.INVISIBLE);
			}
			if (newsPosition == (newsList.size() - 1)) {
				stage3RightButton.setEnabled(false);
                stage3RightButton.setVisibility(View.INVISIBLE);
			}
		}else{
			pageUpButton.setEnabled(true);
			pageDownButton.setEnabled(true);
		
			if (newsPosition == 0) {
				pageDownButton.setEnabled(false);
			}
			if (newsPosition == (newsList.size() - 1)) {
				pageUpButton.setEnabled(false);
			}	
		}
	}
	
	/**
	 * No bound is checked here, so this relies on updatePageButtons having disabled the button at
	 * the last item. Other types blank the WebView first, so the old body is not shown while the
	 * next one loads.
	 */
	private View.OnClickListener nextPageListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			newsPosition += 1;
			updatePageButtons();
			showNewsTitle();
			if (CommonInfo.systemType != 3) {
				newsWebView.loadDataWithBaseURL(null, "", "text/html", "UTF-8",
						null);
			}
			requestNewsContent();
		}
	};
	
	private View.OnClickListener previousPageListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			newsPosition -= 1;
			updatePageButtons();
			showNewsTitle();
			if (CommonInfo.systemType != 3) {
				newsWebView.loadDataWithBaseURL(null, "", "text/html", "UTF-8",
						null);
			}
			requestNewsContent();
		}
	};
	
	/**
	 * Shares newsBody, the text of the last reply, which stays empty until a reply arrives.
	 */
	private View.OnClickListener shareListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String title = layoutProperties.getProperty("SHARE_DIALOG_TITLE");
			StockAppUtils.shareText(activity, title, newsBody);
		}
	};
	
	/**
	 * For type 3 the text size steps up to at most 5, is saved and is sent to the page as a
	 * setfontsize command. Other types raise the offset and webFontSize by 2, save the offset and
	 * refresh the zoom buttons; for example, an offset of 8 becomes 10, which matches the default
	 * maximum and disables zoom up.
	 */
	private View.OnClickListener zoomUpListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(CommonInfo.systemType == 3){
				if (textSize < 5) {
					textSize++;
					SettingsStore store = new SettingsStore(activity);
					store.open();
					store.putInt("NewsDetailStage3Textsize", textSize);
					buildFontSizeJson();
					newsWebView.loadUrl("javascript: execjs('"+ fontSizeJson.toString() +"')");
				}
			}else{
				fontSizeOffset += 2;
				webFontSize += 2;
				SqliteCacheUtil.saveString(activity, "NEWS_FONT_SIZE", String.valueOf(fontSizeOffset));
				updateZoomButtons();
				applyFontSize();
			}
		}
	};
	
	/**
	 * Mirrors zoom up: type 3 stops at 1, and other types lower the offset and webFontSize by 2.
	 */
	private View.OnClickListener zoomDownListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			if(CommonInfo.systemType == 3){
				if (textSize > 1) {
					textSize--;
					SettingsStore store = new SettingsStore(activity);
					store.open();
					store.putInt("NewsDetailStage3Textsize", textSize);
					buildFontSizeJson();
					newsWebView.loadUrl("javascript: execjs('"+ fontSizeJson.toString() +"')");
				}
			}else{
				fontSizeOffset -= 2;
				webFontSize -= 2;
				SqliteCacheUtil.saveString(activity, "NEWS_FONT_SIZE", String.valueOf(fontSizeOffset));
				updateZoomButtons();
				applyFontSize();
			}
		}
	};
	
	/**
	 * Cycles the text size through 1 to 5, wrapping from 5 back to 1. The value is saved under the
	 * key that onCreateView reads, so it carries over the next time this page opens.
	 */
	private View.OnClickListener stage3ZoomListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (textSize < 5) {
					textSize += 1;
				} else {
					textSize = 1;
				}
				SettingsStore store = new SettingsStore(activity);
				store.open();
				store.putInt("NewsDetailStage3Textsize", textSize);
				buildFontSizeJson();
				newsWebView.loadUrl("javascript: execjs('"+ fontSizeJson.toString() +"')");
			}
		};
		
	/**
	 * Carries only the command name and the current text size, for the local page's execjs
	 * function.
	 */
	private void buildFontSizeJson() {
		fontSizeJson = new JSONObject();
		try {
			fontSizeJson.put("cmd", "newsbody.setfontsize");
			fontSizeJson.put("size", textSize);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Type 3 has no text zoom buttons bound, so nothing changes for it. For other types a button
	 * is disabled only when the offset exactly equals the matching limit.
	 */
	private void updateZoomButtons() {
		if (CommonInfo.systemType != 3) {
			zoomUpButton.setEnabled(true);
			zoomDownButton.setEnabled(true);

			if (fontSizeOffset == minZoom) {
				zoomDownButton.setEnabled(false);
			}
			if (fontSizeOffset == maxZoom) {
				zoomUpButton.setEnabled(false);
			}	
		}
	}

	@Override
	public void onUrlCommand(String[] arrCommand, String msg) {}

	/**
	 * Posts the stock to MSG_STOCK_ITEM so the dialog is built on the handler's thread; a null
	 * stock there leads to the ERROR_ITEM alert.
	 */
	@Override
	public void onStockSelected(STKItem stk) {
		messageHandler.obtainMessage(MSG_STOCK_ITEM, stk).sendToTarget();
	}
}
