package com.drateto.function;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.auth.CarrierSession;
import app.dialog.DialogHelper;
import app.net.Listener;
import app.net.TelegramResponse;
import app.telegram.QueryBuilder;

import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.BottomWarrantDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

public class ShowWebView extends BaseStockFragment {
	/**
	 * primaryWebView gets view id 100 and secondaryWebView gets id 101; loadUrlWithCharge looks
	 * them up by those ids to swap visibility, so the ids and these fields must stay in step.
	 */
	private WebView primaryWebView, secondaryWebView;
	/**
	 * Holds either an address to load or the HTML text itself, depending on the "webviewonlyrul"
	 * flag; an empty value makes onCreateView show a no-data label instead of web views.
	 */
	private String url;
	/**
	 * Path of the app's private files directory, used as the base for local HTML and stripped from
	 * clicked links to recover the command text.
	 */
	private String baseUrl;
	private String title;
	private TextView titleText;
	private View bodyLayout;
	private QueryBuilder dataManager;
	private PublishTelegram telegramPublisher;
	/**
	 * Screen height in inches divided by scaleDivisor, passed to the bottom stock dialog; for
	 * example 1920 px at density 3.0 gives 1920 / (3 * 160) = 4 inches, and 4 / 3 is about 1.33.
	 */
	private float sizeScale;
	private final float scaleDivisor = 3F;
	private int pendingRequestType = 0;

	/**
	 * The token before "(" in a link must match one of these names exactly, leading '$' included;
	 * $SO, $SY, $FO, $GO and $EO are accepted but reach the default branch, so they are consumed
	 * with no action.
	 */
	enum StrList {
		$SO, $SY, $FO, $GO, $EO, $STOCK, $UPPAGE, $INFO, $URL
	}

	/**
	 * Runs before onCreateView, so the fields that method reads (url, title, baseUrl,
	 * layoutProperties) are set here from configBundle, along with the query helpers and the
	 * display scale.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		baseUrl = "file://" + "/data/data/" + activity.getPackageName()
				+ "/files/";
		layoutProperties = AppConfigHelper.getMessages(activity);
		Bundle cfg = configBundle;
		url = cfg.getString("webviewrul");
		title = cfg.getString("webviewtitle");
		dataManager = QueryBuilder.getInstance();
		telegramPublisher = PublishTelegram.getInstance();
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// density * 160 approximates dots per inch, so dividing the pixel height by it gives the
		// height in inches.
		sizeScale = dm.heightPixels / (dm.density * 160F) / scaleDivisor;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle b) {
		View ret = inflater
				.inflate(LayoutRes.fragment_show_webview, container, false);
		int idLayoutBody = ViewIds.layoutBody;
		bodyLayout = ret.findViewById(idLayoutBody);
		// init action bar view
		View actionbarNormal = inflater.inflate(LayoutRes.actionbar_normal,
				container, false);
		// Index 3 uses a different action bar layout; both layouts must carry views tagged "Text",
		// "BtnLeft" and "BtnRight", since they are looked up by tag below.
		if (CommonInfo.stockIndex == 3) {
			actionbarNormal = inflater.inflate(LayoutRes.actionbar_normal_v3,
					container, false);
		}
		titleText = (TextView) (actionbarNormal.findViewWithTag("Text"));
		// 標題
		titleText.setText(title);
		// 返回
		Button btnBack = (Button) actionbarNormal.findViewWithTag("BtnLeft");
		btnBack.setText(layoutProperties.getProperty("BACK", ""));
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.onBackPressed();
			}
		});
		// 右邊按鈕
		Button btnRight = (Button) actionbarNormal.findViewWithTag("BtnRight");
		// INVISIBLE hides the right button but keeps its space in the bar.
		btnRight.setVisibility(View.INVISIBLE);
		// 設定 ActionBar View
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setBackgroundDrawable(null);
		getActionBar().setCustomView(actionbarNormal);
		// The config bundle must hold "webviewrul"; without it this comparison throws a
		// NullPointerException.
		if (!url.equals("")) {
			LinearLayout.LayoutParams paramR = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			// Weight 1 lets each web view fill the body; only one is visible at a time and the
			// other is GONE.
			paramR.weight = 1;
			primaryWebView = new WebView(activity);
			primaryWebView.getSettings().setJavaScriptEnabled(true);
			// Only the primary view uses LinkWebViewClient, so only links in the starting page can
			// run commands; pages in the secondary view navigate as ordinary links.
			primaryWebView.setWebViewClient(new LinkWebViewClient());// 設定WebViewClient使得不會跳出瀏覽器
			primaryWebView.setWebChromeClient(new ProgressChromeClient());
			primaryWebView.setVerticalScrollBarEnabled(false);
			primaryWebView.requestFocus();
			primaryWebView.setId(100);
			clearWebViewCache(primaryWebView);
			if (configBundle.getBoolean("webviewonlyrul"))
				primaryWebView.loadUrl(url);
			else
				// 讀取本機端html資料
				primaryWebView.loadDataWithBaseURL(baseUrl, url, "text/html",
						"utf-8", "root");
			((LinearLayout) bodyLayout.findViewById(idLayoutBody)).addView(
					primaryWebView, paramR);

			secondaryWebView = new WebView(activity);
			secondaryWebView.getSettings().setJavaScriptEnabled(true);
			secondaryWebView.setWebViewClient(new PlainWebViewClient());// 設定WebViewClient使得不會跳出瀏覽器
			secondaryWebView.setWebChromeClient(new ProgressChromeClient());
			secondaryWebView.setVerticalScrollBarEnabled(false);
			secondaryWebView.requestFocus();
			secondaryWebView.setId(101);
			// Starts hidden; loadUrlWithCharge or handleCommandUrl shows it in place of the
			// primary view.
			secondaryWebView.setVisibility(View.GONE);
			clearWebViewCache(secondaryWebView);
			// CookieManager is process-wide, so this clears cookies for every web view in the app,
			// not only this one.
			clearCookies();
			((LinearLayout) bodyLayout.findViewById(idLayoutBody)).addView(
					secondaryWebView, paramR);

		} else {
			TextView txtRet = new TextView(activity);
			txtRet.setText("查無資料!!");
			txtRet.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.getScaledSize(activity, 16));
			txtRet.setGravity(Gravity.CENTER_VERTICAL);
			txtRet.setPadding(0, (int) DisplayUtil.getScaledSize(activity, 20), 0,
					(int) DisplayUtil.getScaledSize(activity, 20));
			((LinearLayout) bodyLayout.findViewById(idLayoutBody))
					.addView(txtRet);
		}
		return ret;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Focus in touch mode lets the fragment's root view receive key events, which the listener
		// below needs to catch the back key.
		getView().setFocusableInTouchMode(true);
		getView().setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// The back key is consumed on both down and up so the activity never sees it, and
				// the action runs once, on release.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (event.getAction() == KeyEvent.ACTION_UP) {
						handleBackPress();
					}
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * Each web view is detached, cleared and destroyed, then nulled so handleBackPress treats it
	 * as absent.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (primaryWebView != null) {
			destroyWebView(primaryWebView);
			primaryWebView = null;
		}
		if (secondaryWebView != null) {
			destroyWebView(secondaryWebView);
			secondaryWebView = null;
		}
	}

	/**
	 * A "free;" marker anywhere marks the address as free and keeps only the text after it, so
	 * "abcfree;path" becomes "path". A paid address on a carrier type other than 0, when not on
	 * Wi-Fi, needs the confirm dialog accepted first.
	 */
	private void loadUrlWithCharge(final String url_e) {
		String url = url_e;
		boolean isFree = false;
		// Length above five excludes the bare marker, so "free;" alone is not treated as free.
		if (url.length() > 5 && url.indexOf("free;") > -1) {
			int urlFlag = url.indexOf("free;");
			url = url.substring(urlFlag + 5);
			isFree = true;
		}
		int carrierType = CarrierSession.getCarrierType();
		//WiFi不收費
		if (!isFree && carrierType != 0 && !this.isOnWifi()) {
			DialogHelper
					.createConfirmDialog(
							activity,
							android.R.drawable.ic_dialog_alert,
							layoutProperties.getProperty("MSG_NOTIFICATION"),
							layoutProperties.getProperty("TO_SAY_CHARGE"),
							layoutProperties.getProperty("OK"),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									bodyLayout.findViewById(100).setVisibility(
											View.GONE);
									bodyLayout.findViewById(101).setVisibility(
											View.VISIBLE);
									secondaryWebView.loadUrl(url_e);
								}
							},
							layoutProperties.getProperty("CANCEL"),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
								}
							}, true).show();
		} else {

			// Hides the primary view and shows the secondary one before loading, so the new page
			// appears in place of the original.
			bodyLayout.findViewById(100).setVisibility(View.GONE);
			bodyLayout.findViewById(101).setVisibility(View.VISIBLE);
			secondaryWebView.loadUrl(url);
		}
	}

	/**
	 * clearCache(true) also removes disk cache files, and clearHistory empties the back list so
	 * canGoBack is false until new navigation.
	 */
	@SuppressWarnings("deprecation")
	private void clearWebViewCache(WebView webView) {
		if (webView != null) {
			webView.clearCache(true);
			webView.clearHistory();
		}
	}

	/**
	 * handle native command url
	 * 
	 * @return true : a valid command <br />
	 *         false : not a valid command
	 */
	private boolean handleCommandUrl(String commandUrl_e, WebView webView_e) {
		// Accepts text like "$URL(Y,1,Name,page)": it must start with '$' and have a last ")"
		// after the first "("; that example gives tok "$URL" and args ["Y","1","Name","page"].
		if (commandUrl_e.charAt(0) != '$') {
			return false;
		}

		if (commandUrl_e.indexOf("(") < 0 || commandUrl_e.lastIndexOf(")") < commandUrl_e.indexOf("(")) {
			return false;
		}
		String tok = commandUrl_e.substring(0, commandUrl_e.indexOf("("));
		String in = commandUrl_e.substring(commandUrl_e.indexOf("(") + 1,
				commandUrl_e.lastIndexOf(")"));
		// Limit 50 keeps trailing empty pieces and puts any extra commas into the last piece;
		// commands index args without length checks, so $STOCK needs one argument, $INFO two and
		// $URL four.
		String args[] = in.split(",", 50);
		StrList command;
		try {
			// An unknown name makes valueOf throw, which is reported as not a command so the web
			// view loads the link itself.
			command = StrList.valueOf(tok);
		} catch (IllegalArgumentException e) {
			return false;
		}
		switch (command) {
		case $STOCK:
			// The full-screen progress stays up while the quote query runs; both listener
			// callbacks dismiss it.
			pendingRequestType = 1;
			functionHost.showFullScreenProgress(null);
			handleResultCode(telegramPublisher.sendStockQuery(
					"S", dataManager
							.buildDefaultStockQuery(args[0]),
					new Listener() {
						@Override
						public void onMessage(TelegramResponse msg_e) {
							if (0 == msg_e.errorCode && (0 == msg_e.errorCode)) {
								STKItem item = null;
								// Only the first parsed item is used; a null or empty list leaves
								// item null.
								ArrayList<STKItem> quoteItems = ParserTelegram.parse(
										ParserTelegram.ParserType.QUERY,
										msg_e.content).items;
								if (null != quoteItems) {
									if (0 != quoteItems.size()) {
										item = quoteItems.get(0);
									}
								}

								// A missing item, an item carrying an error, or one lacking market
								// type or type gets a toast instead of the dialog: the item's
								// error text when present, otherwise ERROR_ITEM.
								if (null == item || null != item.error
										|| null == item.marketType
										|| null == item.type) {
									if (null != item) {
										if (null != item.error) {
											ToastUtil.showMessage(activity,
													item.error);
										} else {
											ToastUtil.showMessage(activity,
													layoutProperties
															.getProperty("ERROR_ITEM"));
										}
									} else {
										ToastUtil.showMessage(activity,
												layoutProperties
														.getProperty("ERROR_ITEM"));
									}
								} else {
									final STKItem itemCopy = item;
									// Dialog creation is posted to the UI thread from the response
									// listener.
									activity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											BottomWarrantDialog dialog;
											dialog = new BottomWarrantDialog(
													activity,
													new String[] {
															itemCopy.code,
															itemCopy.name,
															itemCopy.marketType },
													false);
											dialog.setScale(sizeScale);
											// StockItemActionBinder attaches the dialog's actions
											// for this name, code and market type before it is
											// shown.
											StockItemActionBinder actionBinder = new StockItemActionBinder(
													activity, functionHost);
											actionBinder.setupItemActions(
													dialog, itemCopy.name,
													itemCopy.code,
													itemCopy.marketType);

											dialog.showAtBottom();
										}
									});
								}
							} else {
								ToastUtil.showMessage(activity, msg_e.message);
							}

							functionHost.dismissProgressDialog();
						}

						@Override
						public void onDisconnect() {
							ToastUtil.showMessage(activity, layoutProperties
									.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
							functionHost.dismissProgressDialog();
						}
					}));
			break;
		case $UPPAGE:
			// Goes back in the web view that held the link, only if it has history.
			if (webView_e.canGoBack()) {
				webView_e.goBack();
			}
			break;
		case $INFO: {
			// $INFO(title,message) shows a message dialog that closes on its button.
			Bundle b = new Bundle();
			b.putString("title", args[0]);
			b.putString("message", args[1]);
			DialogHelper.createMessageDialog(activity, b, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					arg0.dismiss();
				}
			}).show();
			break;
		}
		case $URL:
			// The third argument is URL-decoded as UTF-8 for the title; a failed decode leaves an
			// empty title.
			String name = null;
			try {
				name = URLDecoder.decode(args[2], "UTF-8");

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			if (name == null)
				name = "";

			// Mode "Y", in any case, opens the address on a new ShowWebUrl screen through
			// functionHost.loadState with the decoded name as title; the charge prompt follows the
			// same free-marker, carrier and Wi-Fi rules as loadUrlWithCharge.
			if (true == args[0].equalsIgnoreCase("Y")) {
				String url = args[3];
				boolean isFree = false;
				if (url.length() > 5 && url.indexOf("free;") > -1) {
					int urlFlag = url.indexOf("free;");
					url = url.substring(urlFlag + 5);
					isFree = true;
				}
				int carrierType = CarrierSession.getCarrierType();

				if (!isFree && carrierType != 0
						&& !this.isOnWifi()) {
					final String[] pair = new String[2];
					pair[0] = args[3];
					pair[1] = name;
					DialogHelper
							.createConfirmDialog(activity,
									android.R.drawable.ic_dialog_alert,
									layoutProperties
											.getProperty("MSG_NOTIFICATION"),
									layoutProperties.getProperty("TO_SAY_CHARGE"),
									layoutProperties.getProperty("OK"),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											Bundle b = new Bundle();
											b.putString(
													"FunctionType",
													"EventManager");
											b.putString(
													"FunctionEvent",
													"ShowWebUrl");
											Bundle config = new Bundle();
											config.putString("webviewtitle",
													pair[1]);
											config.putString("webviewrul",
													pair[0]);
											b.putBundle("Config", config);
											functionHost.loadState(b);
										}
									},
									layoutProperties.getProperty("CANCEL"),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											dialog.dismiss();
										}
									}, true).show();
				} else {
					String[] pair = new String[2];
					pair[0] = args[3];
					pair[1] = name;
					Bundle b = new Bundle();
					b.putString("FunctionType",
							"EventManager");
					b.putString("FunctionEvent", "ShowWebUrl");
					Bundle config = new Bundle();
					config.putString("webviewtitle", pair[1]);
					config.putString("webviewrul", pair[0]);
					b.putBundle("Config", config);
					functionHost.loadState(b);
				}
			} else {
				// Any other mode opens the address in this screen's secondary view; title modes
				// "2" and "3" also replace the bar title, which handleBackPress restores when it
				// hides that view.
				if (true == args[1].equalsIgnoreCase("2")
						|| true == args[1].equalsIgnoreCase("3")) {
					titleText.setText(name);
				}
				loadUrlWithCharge(args[3]);
			}
			break;
		default:
			break;
		}
		// Every recognised command returns true, so the web view does not also load the link.
		return true;
	}

	/**
	 * Order matters: secondary history first, then returning to the primary view and original
	 * title, then primary history, and only then the activity's back action.
	 */
	private void handleBackPress() { // 手機按鈕
		if (secondaryWebView != null
				&& secondaryWebView.getVisibility() == View.VISIBLE) {
			if (true == secondaryWebView.canGoBack()) {
				secondaryWebView.goBack();
			} else {
				titleText.setText(title);
				secondaryWebView.setVisibility(View.GONE);
				primaryWebView.setVisibility(View.VISIBLE);
			}
		} else if (primaryWebView != null && primaryWebView.canGoBack()) {
			primaryWebView.goBack();
		} else
			activity.onBackPressed();
	}

	/**
	 * Returns true only when an active network exists and is Wi-Fi; no active network counts as
	 * not Wi-Fi.
	 */
	private boolean isOnWifi() {
		ConnectivityManager connManager = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWifi = connManager.getActiveNetworkInfo();
		return (mWifi != null
				&& ConnectivityManager.TYPE_WIFI == mWifi.getType());
	}

	/**
	 * The view is detached from its parent before destroy, as destroy expects a view no longer in
	 * the hierarchy.
	 */
	private void destroyWebView(WebView wv) {
		detachWebView(wv);
		wv.removeAllViews();
		clearWebViewCache(wv);
		wv.destroy();
	}

	private void clearCookies() {
		// A null callback removes cookies without notification, and flush writes the store to
		// persistent storage.
		CookieManager.getInstance().removeAllCookies(null);
		CookieManager.getInstance().flush();
	}

	/**
	 * 將webview 與 bodyLayout detach
	 * @param wv
	 */
	private void detachWebView(WebView wv) {
		if (wv == null)
			return;
		// bodyLayout is itself the container the web views were added to, since findViewById with
		// its own id returns it.
		if (bodyLayout != null) {
			((ViewGroup) bodyLayout).removeView(wv);
		}
	}

	private class PlainWebViewClient extends WebViewClient {
		/**
		 * Returning false lets the web view load every link itself inside the app.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// 在每次讀取網頁時都會呼叫這個method
			return false;
		}

	}

	private class LinkWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView webView_e, String url) {
			// 在每次讀取網頁時都會呼叫這個method
			if (url.startsWith("tel:")) {
				// The text after "tel:" is trimmed and prefixed again, and ACTION_DIAL opens the
				// dialer without placing the call.
				url = url.substring(url.indexOf("tel:") + 4).trim();
				activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri
						.parse("tel:" + url)));
			} else if (url.indexOf("file://") == 0) {
				return handleCommandUrl(url.replace(baseUrl, ""), webView_e);
			} else
				return false;
			return true;
		}

	}

	private class ProgressChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Called repeatedly during a load, so show may be requested many times; the dismiss at
			// 100 also closes a progress started by a $STOCK query.
			if (newProgress < 100) {
				functionHost.showFullScreenProgress(null);
			} else if (newProgress >= 100) {
				functionHost.dismissProgressDialog();
			}
			super.onProgressChanged(view, newProgress);
		}

	}
}
