/*
 * Shows a per-stock HTML page built from a template in a local ".lst" file, filled with key/value
 * data fetched from the server for the current stock. requestData sends a query carrying
 * sidecCode; the response is parsed into tdData and a render message is posted to the handler. The
 * handler runs loadSidecPage, which substitutes tdData into the template, wraps it with the cached
 * CSS text and loads it into the web view. The fragment runs either stand-alone, with its own
 * action bar and back button, or as a composite part of a parent fragment. In composite mode it
 * listens for window change and touch notifications and reports double taps to the parent.
 * Requests start from onResume, onActivityCreated or showLoading, depending on the mode and
 * CommonInfo.stockIndex.
 */
package com.drateto.function;

import app.settings.LayoutIds;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.StockItemHelper;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.DratetoWebView;

import app.dialog.DialogHelper;
import app.events.StockObserver;
import app.navigation.StockAppUtils;
import app.net.Listener;
import app.net.Message2;
import app.net.NetworkManager;
import app.net.Record;
import app.net.TelegramResponse;
import app.prefs.PrefKeys;
import app.telegram.QueryBuilder;

public class SidecWebFragment extends BaseStockFragment implements StockObserver {

	private STKItem stkItem;
	private Bundle tdData;
	protected String titleName;
	protected String sidecCode;
	protected String sidecFile;
	protected String sidecName;
	private DratetoWebView webView;
	private RelativeLayout progressBar;
	private RelativeLayout viewNotSupport;
	/**
	 * Set from configBundle STATUS and updated on WINDOW_CHANGE notifications in composite mode.
	 */
	private int status;
	private View actionBarView;
	/**
	 * CSS.lst contents with every '#' removed. They are loaded once in onResume and reused for
	 * later renders; while this is null, onResume sends no request.
	 */
	private String cssText;

	/**
	 * Message codes for handler; network callbacks and observer notifications post these so view
	 * changes run on the handler's looper.
	 */
	private final int MSG_NONE = 0x00;
	private final int MSG_HIDE_PROGRESS = 0x01;
	private final int MSG_SHOW_PROGRESS = 0x02;
	private final int MSG_SHOW_TIMEOUT = 0x03;
	private final int MSG_RELOAD = 0x04;
	private final int MSG_RENDER = 0x05;
	private final int MSG_TOUCH = 0x06;

	private String lastCode;
	private Listener callback;
	private View rootView;

	/**
	 * Created during construction with no explicit Looper, so messages run on the constructing
	 * thread's looper. hideLoading and onDestroyView clear its queue.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {

			switch (msg.what) {
			case MSG_NONE: {
				return true;
			}
			case MSG_HIDE_PROGRESS: {
				functionHost.dismissProgress();
				progressBar.setVisibility(View.INVISIBLE);
				return true;
			}
			case MSG_SHOW_PROGRESS: {
				progressBar.setVisibility(View.VISIBLE);
				return true;
			}
			case MSG_SHOW_TIMEOUT: {
				DialogHelper.createAlertDialog(activity, (String) msg.obj, null).show();
				return true;
			}
			case MSG_RELOAD: {
				clearWebView();
				requestData();
				return true;
			}
			case MSG_RENDER: {
				loadSidecPage();
				return true;
			}

			case MSG_TOUCH:
				// No visibility change happens when configBundle PAGE equals the frame size from
				// StockAppUtils.getFrameSize.
				if (configBundle.getInt("PAGE ") == StockAppUtils
						.getFrameSize(configBundle))
					return true;

				String touchType = msg.getData().getString("TOUCH ");
				// The touch bundle comes from the WINDOW_TOUCH notification; TOUCH_DOWN hides the
				// whole root view and any other value shows it again.
				if (touchType.equals("TOUCH_DOWN ")) {
					rootView.setVisibility(View.GONE);
				} else
					rootView.setVisibility(View.VISIBLE);

				return true;

			}

			return false;

		}
	});

	// Text between a pair of separators (char 31) is a key that is replaced by its value from tdData.
	private String loadPageText(String fileName) {
		final char RecordSeparatorInt = 31;

		byte[] readFileBytes = AppConfigHelper.readFileBytes(activity, fileName);
		if (readFileBytes == null) {
			return null;
		}

		int start = 0;
		int end = 0;
		int idx = 0;

		// All '#' characters are removed before parsing, so none reach the output.
		String text = new String(readFileBytes).replaceAll("#", "");
		StringBuilder sb = new StringBuilder();

		String[] field = new String[2];

		// Trace: for "a<31>PRICE<31>b", idx is 1, end is 7, field[0] is "a" and the key is
		// "PRICE". With tdData PRICE = "5%" this appends "a5％" and sets start to 8. No further
		// separator is found, so the tail "b" is appended after the loop. A missing key yields
		// "--".
		idx = text.indexOf(RecordSeparatorInt);
		while (idx != -1) {
			end = text.indexOf(RecordSeparatorInt, idx + 1);
			if (end != -1) {
				field[0] = text.substring(start, idx);
				field[1] = text.substring(idx + 1, end);
				if (tdData.containsKey(field[1])) {
					field[1] = tdData.getString(field[1]);
				} else {
					field[1] = "--";
				}
				sb.append(field[0]);
				// Only substituted values get '%' turned into the full-width '％'; literal template
				// text keeps its characters.
				sb.append(field[1].replaceAll("%", "％"));
				start = end + 1;
				idx = text.indexOf(RecordSeparatorInt, start);
			} else {
				field[0] = text.substring(start, idx);
				field[1] = text.substring(idx + 1);
				sb.append(field[0]);
				sb.append(field[1]);
				start = text.length();
				idx = text.indexOf(RecordSeparatorInt, start);
			}
		}

		if (start < text.length()) {
			sb.append(text.substring(start));
		}
		return sb.toString();
	}

	private void clearWebView() {
		webView.loadDataWithBaseURL("about:blank", "", "text/html", "utf-8", null);
	}

	/**
	 * Only the closing body tag is added here; any opening body tag has to come from cssText or
	 * the page text.
	 */
	private String wrapHtml(String body) {
		StringBuilder sb = new StringBuilder();
		sb.append("<html>");
		sb.append(cssText);
		sb.append(body);
		sb.append("</body></html>");
		return sb.toString();
	}

	/**
	 * Returns false and shows an error toast when the template file cannot be read; the web view
	 * then keeps its current content.
	 */
	private boolean loadSidecPage() {
		String body = loadPageText(sidecFile + ".lst");
		if (body == null) {
			String errorPage = "Read " + sidecFile + ".lst Fail";
			ToastUtil.showError(activity, errorPage);
			return false;
		}

		String data = wrapHtml(body);

		webView.loadDataWithBaseURL("about:blank", data, "text/html", "utf-8", null);
		return true;
	}

	private void requestData() {
		// The not-supported panel is shown and no query is sent when there is no item, the item
		// has an error, its market type is neither "01" nor "02", or its type is "ZZ".
		if (stkItem == null || stkItem.error != null) {
			((TextView) viewNotSupport.findViewWithTag("Text")).setText(String.format(layoutProperties
					.getProperty("FUNCTION_NOT_SUPPORT_1"), titleName));
			viewNotSupport.setVisibility(View.VISIBLE);
			return;
		}

		String marketType = stkItem.marketType == null ? "" : stkItem.marketType;
		String type = stkItem.type == null ? "" : stkItem.type;
		if ((!marketType.equals("01") && !marketType
				.equals("02")) || type.equals("ZZ")) {
			((TextView) viewNotSupport.findViewWithTag("Text")).setText(String.format(layoutProperties
					.getProperty("FUNCTION_NOT_SUPPORT_1"), titleName));
			viewNotSupport.setVisibility(View.VISIBLE);
			return;
		}

		viewNotSupport.setVisibility(View.INVISIBLE);

		// Only composite mode uses the inline progress bar; the host progress is dismissed in both
		// modes when an answer arrives.
		if(isComposite)
			handler.sendEmptyMessage(MSG_SHOW_PROGRESS);
		handleResultCode(PublishTelegram.getInstance().sendQuery("S",
				QueryBuilder.getInstance().buildTradeDetail(stkItem.code, "", "00000000000000", "", sidecCode, "Y"),
				"TDATA", new Listener() {
					@Override
					public void onMessage(TelegramResponse response) {
						functionHost.dismissProgress();
						if(isComposite)
							handler.sendEmptyMessage(MSG_HIDE_PROGRESS);
						// On a failure code the message is shown as a toast and tdData is left as
						// it was, so no re-render happens.
						if (response.resultCode != 0 || response.errorCode != 0) {
							ToastUtil.showMessage(activity, response.message);
							return;
						}
						// The raw bytes are copied before parsing. The result replaces tdData as a
						// whole, and rendering is posted to the handler rather than done in the
						// callback.
						byte[] copyPacketData = AppConfigHelper.copyAll(response.rawData);
						tdData = ParserTelegram.parseKeyValues(StockAppUtils.bytesToString(copyPacketData));

						handler.sendEmptyMessage(MSG_RENDER);
					}

					@Override
					public void onDisconnect() {
						functionHost.dismissProgress();
						if(isComposite)
							handler.sendEmptyMessage(MSG_HIDE_PROGRESS);
						// Only stand-alone mode alerts on disconnect; composite mode just hides
						// its progress bar.
						if (!isComposite) {
							Message msg = new Message();
							msg.what = MSG_SHOW_TIMEOUT;
							msg.obj = layoutProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT");
							handler.sendMessage(msg);
						}
					}
				}, Message2.counter));
	}

	@Override
	public void onResume() {
		super.onResume();
		// Without a SIDEC code nothing is loaded; composite mode names the function in the
		// message, while stand-alone mode uses a generic one.
		if (sidecCode == null) {
			if (isComposite)
				((TextView) viewNotSupport.findViewWithTag("Text")).setText(String.format("%s(%s)", layoutProperties
						.getProperty("FUNCTION_NOT_SUPPORT"), titleName));
			else
				((TextView) viewNotSupport.findViewWithTag("Text")).setText(layoutProperties
						.getProperty("FUNCTION_NOT_SUPPORT_"));
			viewNotSupport.setVisibility(View.VISIBLE);
			return;
		}

		if (cssText == null) {
			byte[] readFileBytes = AppConfigHelper.readFileBytes(activity, "CSS.lst");
			if (readFileBytes == null) {
				if(!isComposite) {
					DialogHelper.createMessageDialog(
							activity,
							layoutProperties.getProperty(
									"NO_FIND_CSS_FILE")).show();
				}
			} else {
				cssText = new String(readFileBytes).replaceAll("#", "");
			}
		}

		// A request needs the CSS text and one of: stand-alone mode, stockIndex 0 or a true Reload
		// flag. Reload is reset to false so it triggers once. The exchange service for the item's
		// code must also be connected.
		if (cssText != null && (!isComposite || CommonInfo.stockIndex == 0 || configBundle.getBoolean("Reload"))) {
			if (configBundle.containsKey("Reload")) {
				configBundle.putBoolean("Reload", false);
			}
			if (NetworkManager.getInstance().isConnected(
					PublishTelegram.getInstance().getExchangeServiceType(stkItem.code, true))) {
				requestData();
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Composite mode restores its item from composite data, so only stand-alone mode saves
		// stkItem; the SIDEC fields and tdData are saved in both modes and read back in onCreate.
		if (isComposite)
			outState.putString("LastCode", lastCode);
		else
			outState.putParcelable("stkItem", stkItem);
		outState.putBundle("TDData", tdData);
		outState.putString("TitleName", titleName);
		outState.putString("SIDECCode", sidecCode);
		outState.putString("SIDECFile", sidecFile);
		outState.putString("SIDECName", sidecName);
	}

	@Override
	public void showLoading() {
		// Skips the request only when paused, in stand-alone mode and with stockIndex neither 1
		// nor 2.
		if (!paused || isComposite || CommonInfo.stockIndex == 1 || CommonInfo.stockIndex == 2)
			requestData();
	}

	@Override
	public void hideLoading() {
		// Drops queued messages so an already posted render, reload or progress change does not
		// run after loading stops.
		callback = null;
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onObserved(EnumSet.ObserverType type, Bundle data, Bundle values) {
		if (type == EnumSet.ObserverType.WINDOW_CHANGE) {
			if (isComposite) {
				status = data.getInt("AFTER_STATUS");
			}
		} else if (type == EnumSet.ObserverType.WINDOW_TOUCH) {
			Message msg = new Message();
			msg.what = MSG_TOUCH;
			// The touch values are forwarded as message data and read in MSG_TOUCH, so the
			// visibility change happens on the handler's looper.
			msg.setData(values);
			handler.sendMessage(msg);
		}
	}

	@Override
	public void showPair(STKItem first, STKItem second) {
		/* do nothing */

	}

	@Override
	public void showItem(STKItem item) {
		// Replaces the stored item with a new one filled by StockItemHelper.copyItem; no request
		// is sent here.
		stkItem = new STKItem();
		StockItemHelper.copyItem(stkItem, item);
	}

	@Override
	protected void onDataReceived(Record record) {
		// With a zero count, a record named after the primary exchange service triggers
		// showLoading, while the secondary one resends the stock list in stand-alone mode only.
		// Any other count hides progress through the handler.
		if (record.count == 0) {
			PublishTelegram publisher = PublishTelegram.getInstance();
			if (record.name.equals(publisher.getExchangeServiceType(stkItem.code, true))) {
				showLoading();
			} else if (record.name.equals(publisher.getExchangeServiceType(stkItem.code, false))) {
				if (!isComposite) {
					publisher.sendStocksByList(publisher.getExchangeServiceType(stkItem.code, false), stkItem.code);
				}
			}
		} else {
			Message msg = new Message();
			msg.what = MSG_HIDE_PROGRESS;
			handler.sendMessage(msg);
		}
	}

	private class DoubleTapListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDoubleTap(MotionEvent ev) {
			// With stockIndex 3, a double tap is reported to the parent as request 100 with the
			// Area value when Simple is set, and as 101 otherwise. In other modes a window-change
			// notification carries this fragment's FRAME; without a FRAME the tap is consumed with
			// no effect.
			if (CommonInfo.stockIndex == 3) {
				if (configBundle.getBoolean("Simple")) {
					getParentFragment().onActivityResult(100, configBundle.getInt("Area"), null);
				} else {
					getParentFragment().onActivityResult(101, 0, null);
				}
			} else {

				String frame = configBundle.getString("FRAME");
				if (frame == null)
					return true;

				Bundle data = new Bundle();
				data.putString("FRAME", frame);
				app.events.SettingsStore.notifier.notifyObservers(EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE, data, null);
			}
			return true;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if(CommonInfo.stockIndex == 0)
			if(isComposite && !(getParentFragment() instanceof StockDetailFrame)) // 顯示模式一's StockDetailFrame keeps its bar (返回, 功能)
				getActionBar().hide();

		// Composite parts with stockIndex 3 report their FunctionCode to the parent on creation:
		// request 1 when Medium is set, or 111 plus Area when Simple is set.
		if(isComposite && CommonInfo.stockIndex == 3){
			if(configBundle.getBoolean("Medium")){
				Intent data = new Intent();
				data.putExtra("FunctionCode", configBundle.getString("FunctionCode"));
				getParentFragment().onActivityResult(1, 0, data);
			}
			else if(configBundle.getBoolean("Simple")){
				Intent data = new Intent();
				data.putExtra("FunctionCode", configBundle.getString("FunctionCode"));
				getParentFragment().onActivityResult(111, configBundle.getInt("Area"), data);
			}
		}

		// With stockIndex 0, the first request is left to onResume; other composite modes request
		// here only while visible to the user.
		if(isComposite && CommonInfo.stockIndex != 0) {
			if(getUserVisibleHint()){
				requestData();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Starts from an empty item, filled from composite data or configBundle on a fresh start.
		// A stand-alone restore replaces it with the saved parcelable.
		stkItem = new STKItem();
		if (savedInstanceState == null) {
			if (isComposite) {
				Bundle data = StockAppUtils.getCompositeData(compositeKey);
				if (data != null) {
					StockItemHelper.copyItem(stkItem, data.<STKItem> getParcelable(PrefKeys.COMPOSITE_ITEM_DATA));
				}
			} else {
				StockItemHelper.copyItem(stkItem, configBundle.<STKItem> getParcelable("stkItem"));
			}
			// On a fresh start tdData is empty, so any key rendered before data arrives shows
			// "--".
			tdData = new Bundle();
		} else {
			if (isComposite) {
				Bundle data = StockAppUtils.getCompositeData(compositeKey);
				if (data != null) {
					StockItemHelper.copyItem(stkItem, data.<STKItem> getParcelable(PrefKeys.COMPOSITE_ITEM_DATA));
				}
				tdData = savedInstanceState.getBundle("TDData");
			} else {
				stkItem = savedInstanceState.getParcelable("stkItem");
				tdData = savedInstanceState.getBundle("TDData");
			}
			titleName = savedInstanceState.getString("TitleName");
			sidecCode = savedInstanceState.getString("SIDECCode");
			sidecFile = savedInstanceState.getString("SIDECFile");
			sidecName = savedInstanceState.getString("SIDECName");
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Only stand-alone mode calls the base onCreateView, with shouldRegister set to true
		// first; composite mode skips the base call.
		if (!isComposite) {
			shouldRegister = true;
			super.onCreateView(inflater, container, savedInstanceState);
		}
		layoutProperties = AppConfigHelper.getMessages(activity);
		if (isComposite) {
			status = configBundle.getInt("STATUS", 0);
			// Observers added here are removed in onDestroyView under the same composite check.
			app.events.SettingsStore.notifier.addObserver(this, EnumSet.ObserverType.WINDOW_CHANGE);
			app.events.SettingsStore.notifier.addObserver(this, EnumSet.ObserverType.WINDOW_TOUCH);
		} else {
			getActionBar().setDisplayOptions(16);
			View buttonLeft;
			// stockIndex 3 uses a different action bar layout with an image back button. Both
			// variants show titleName and pop the parent fragment manager's back stack on tap.
			if (CommonInfo.stockIndex == 3) {
				actionBarView = inflater.inflate(LayoutIds.actionbar_normal_v2, container, false);
				TextView textTitle = (TextView) actionBarView.findViewById(ViewIds.text);
				buttonLeft = actionBarView.findViewById(ViewIds.left);
				buttonLeft.setBackgroundResource(DrawableRes.btn_back_2);
				textTitle.setText(titleName);
			} else {
				actionBarView = inflater.inflate(LayoutIds.actionbar_style_simple, container, false);
				DratetoTextView textTitle = (DratetoTextView) actionBarView.findViewById(ViewIds.actionbar_title);
				buttonLeft = actionBarView.findViewById(ViewIds.actionbar_left);
				((DratetoActionBarButton) buttonLeft).setText(layoutProperties.getProperty("BACK", ""));
				textTitle.setTextSize(DisplayUtil.toPixels(activity, 20));
				textTitle.setGravity(Gravity.CENTER);
				textTitle.setText(titleName);
			}
			buttonLeft.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getParentFragmentManager().popBackStack();
				}
			});
			getActionBar().setCustomView(actionBarView);
			getActionBar().show();
		}
		rootView = inflater.inflate(LayoutIds.fragment_trend_and_finance_analysis, container,
				false);
		if (CommonInfo.stockIndex == 3 || CommonInfo.stockIndex == 0)
			rootView.setBackgroundColor(0);

		progressBar = (RelativeLayout) rootView.findViewWithTag("ProgressBar");
		// The not-supported text is preset here, but the panel is only made visible by requestData
		// or onResume.
		viewNotSupport = (RelativeLayout) rootView.findViewWithTag("ViewNotSupport");
		((TextView) viewNotSupport.findViewWithTag("Text")).setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil
				.toPixels(activity, 16));
		((TextView) viewNotSupport.findViewWithTag("Text")).setText(String.format(layoutProperties
				.getProperty("FUNCTION_NOT_SUPPORT_1"), titleName));
		webView = (DratetoWebView) rootView.findViewById(ViewIds.webView);
		webView.setBackgroundColor(Color.BLACK);

		if(isComposite){

			// One detector serves both the root and the web view, so a double tap on either
			// reaches DoubleTapListener; only composite mode installs it.
			final GestureDetector gDetector = new GestureDetector(activity, new DoubleTapListener());

			rootView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return gDetector.onTouchEvent(event);
				}
			});

			webView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return gDetector.onTouchEvent(event);
				}
			});
		}

		// osVersion "1" enables zoom controls and scrollbars; any other value disables them.
		if (CommonInfo.osVersion.equals("1")) {
			webView.getSettings().setBuiltInZoomControls(true);
			webView.setVerticalScrollBarEnabled(true);
			webView.setHorizontalScrollBarEnabled(true);
		} else {
			webView.getSettings().setBuiltInZoomControls(false);
			webView.setVerticalScrollBarEnabled(false);
			webView.setHorizontalScrollBarEnabled(false);
		}

		if(CommonInfo.stockIndex == 3){
			rootView.setBackgroundColor(Color.TRANSPARENT);
			if(configBundle.getBoolean("Simple")){
				webView.setFocusable(false);
				webView.setFocusableInTouchMode(false);
			}
		}

		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Unregisters the observers added in onCreateView and clears listeners and queued
		// messages, so no posted message touches the destroyed views.
		if (isComposite) {
			app.events.SettingsStore.notifier.removeObserver(this, EnumSet.ObserverType.WINDOW_CHANGE);
			app.events.SettingsStore.notifier.removeObserver(this, EnumSet.ObserverType.WINDOW_TOUCH);
		}
		callback = null;
		rootView.setOnTouchListener(null);
		webView.setOnTouchListener(null);
		handler.removeCallbacksAndMessages(null);
	}
}
