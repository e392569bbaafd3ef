/*
 * Shows a local HTML page, apply.htm, in a full-screen WebView and hides the action bar while the
 * fragment's view exists. A progress bar follows load progress, and a JavaScript bridge named
 * "external" receives notify commands from the page. Each time a page finishes loading, the
 * current token is passed in through SetUID. The WebView is torn down in onDestroy, and the action
 * bar is shown again in onDestroyView.
 */
package com.drateto.function;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import app.prefs2.DebugLog;

import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.widget.DratetoWebView;

public class UnderwritingBallotFragment extends BaseStockFragment {
	private View rootView = null;
	private Handler handler = new Handler();
	private ProgressBar progressBar;
	private DratetoWebView webView;
	private final String logTag = "UnderwritingBallot";

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Reloads both property sets on attach so they are ready before onCreateView.
		layoutProperties = AppConfigHelper.getMessages(activity);
		stringProperties = AppConfigHelper.getConfig(activity);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The action bar is hidden here as well as in onCreateView.
		getActionBar().hide();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getActionBar().hide();

		rootView = inflater.inflate(LayoutRes.fragment_framelayout_webview, container, false);

		rootView.setBackgroundColor(Color.BLACK);

		progressBar = (ProgressBar) rootView.findViewById(ViewIds.phone_progress);

		initWebView();

		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The WebView is detached from the root before destroy, and the field is set to null so a
		// second call does nothing.
		if (webView != null) {
			if (rootView != null) {
				((ViewGroup) rootView).removeView(webView);
			}
			webView.removeAllViews();
			webView.destroy();
			webView = null;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		getActionBar().show();
	}

	public void initWebView() {
		webView = (DratetoWebView) rootView.findViewById(ViewIds.androidcht_ui_webview_framelayout_webview);
		webView.getSettings().setBuiltInZoomControls(false);

		// Build.VERSION.SDK holds the API level as a string, so it is parsed before the
		// comparison.
		int sdkInt = Integer.parseInt(Build.VERSION.SDK);

		if (sdkInt > 8) {
			webView.getSettings().setUseWideViewPort(true);
		}

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setUseWideViewPort(true);
		webView.setScrollContainer(false);

		webView.setWebChromeClient(new WebProgressChromeClient());

		webView.setWebViewClient(new PageLoadWebViewClient());

		webView.setFocusableInTouchMode(true);
		webView.requestFocus(View.FOCUS_DOWN);

		JavascriptBridge javascriptBridge = new JavascriptBridge();
		// The page reaches the bridge as window.external; only methods marked @JavascriptInterface
		// can be called from it.
		webView.addJavascriptInterface(javascriptBridge, "external");

		// Any read or decode failure is logged, but it leaves the WebView blank while the
		// progress bar is still hidden.
		try {
			byte[] b = AppConfigHelper.readFileBytes(activity, "apply.htm");
			String s = new String(b, "utf-8");

			// The base URL points at the app's files directory, so relative links in apply.htm
			// resolve to files there.
			webView.loadDataWithBaseURL("file:///data/data/" + activity.getPackageName() + "/files/", s, "text/html", "utf-8", null);
		} catch (Exception ex) {
			Log.e(logTag, "CAN NOT LOAD PAGE [apply.htm]", ex);
		}
		// The bar is hidden after the load call; the chrome client shows it again while progress
		// is below 100.
		progressBar.setVisibility(View.INVISIBLE);
	}

	final class JavascriptBridge {

		@JavascriptInterface
		public void notify(final String command) {

			// Bridge calls arrive on a WebView thread, so the work is posted to handler and runs
			// on the thread that created the fragment.
			handler.post(new Runnable() {
				@Override
				public void run() {
					String subcommand;
					// A command starting with "FUN" in any letter case yields the text after the
					// first "="; e.g. "fun=BACK" gives "BACK", while "FUNBACK" has no "=", so
					// indexOf returns -1 and the whole command is kept.
					if (command.toUpperCase().startsWith("FUN")) {
						subcommand = command.substring(command.indexOf("=") + 1, command.length());
					} else {
						subcommand = null;
					}

					if (subcommand != null) {
						// Only BACK passes without a log entry; any other sub-command, and any
						// command not starting with FUN, is only logged, and only when DebugLog is
						// enabled.
						if (!subcommand.equalsIgnoreCase("BACK") && DebugLog.isEnabled()) {
							Log.e(logTag, "CAN NOT PARSE COMMAND FROM WEB JAVASCRIPT" + " [" + command + "]");
						}
					} else if (DebugLog.isEnabled()) {
						Log.e(logTag, "CAN NOT PARSE COMMAND FROM WEB JAVASCRIPT" + " [" + command + "]");
					}
				}
			});
		}
	}

	class WebProgressChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// The isShown checks avoid changing visibility again while progress events repeat.
			if (!progressBar.isShown() && newProgress < 100) {
				progressBar.setVisibility(View.VISIBLE);
			} else if (progressBar.isShown() && newProgress == 100) {
				progressBar.setVisibility(View.INVISIBLE);
			}
			super.onProgressChanged(view, newProgress);
		}
	}

	class PageLoadWebViewClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			if (progressBar.isShown()) {
				progressBar.setVisibility(View.INVISIBLE);
			}
			super.onPageFinished(view, url);

			// Escape the value so it stays inside the JavaScript string literal
			String uid = String.valueOf(CommonInfo.token).replace("\\", "\\\\").replace("'", "\\'");
			// E.g. a token of ab'c is sent as SetUID('ab\'c').
			view.loadUrl("javascript:SetUID('" + uid + "');");
		}
	}
}
