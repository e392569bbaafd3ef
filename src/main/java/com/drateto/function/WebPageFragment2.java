/*
 * Shows locally stored HTML in a WebView and turns link clicks into in-app navigation. readLstFile
 * loads a page file from the app's "web" directory and replaces each parameter name between
 * char-31 delimiters with its value from params. saveResponse fills the "result" and "info"
 * entries of that map. onDataReceived asks for the function page when a record is empty.
 * showLocalPage loads the finished HTML. UrlRouteClient parses the last URL path segment as
 * comma-separated commands that open stock details, finance lists or option frames.
 */
package com.drateto.function;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.alert.ClassicalQuotedMainFragment;
import app.net.Record;

import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.DratetoWebView;

import java.io.File;
import java.io.FileInputStream;
import java.net.URLDecoder;
import java.util.ArrayList;

public class WebPageFragment2 extends BaseWebAfterView {

	RelativeLayout rootLayout;

	private DratetoWebView webView;	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		if(CommonInfo.stockIndex == 0){
			if(isComposite){
				getActionBar().hide();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Set before super.onCreateView is called, so the base call runs with the value already in
		// place.
		shouldRegister = true;
		super.onCreateView(inflater, container, savedInstanceState);
		// 自定義ActionBar
		View actionBarView;
		View btnBack;
		if (CommonInfo.stockIndex == 3) {
			actionBarView = inflater.inflate(LayoutRes.actionbar_normal_v2,container, false);
			btnBack = actionBarView.findViewById(ViewIds.left);
			((Button) btnBack).setBackgroundResource(DrawableRes.btn_back_2);
			TextView titleView = (TextView) actionBarView.findViewById(ViewIds.text);
			titleView.setTextColor(Color.WHITE);
			titleView.setText(functionName);
		} else {
			actionBarView = inflater.inflate(LayoutRes.actionbar_style_simple,container, false);

			btnBack = actionBarView.findViewById(ViewIds.actionbar_left);
			((DratetoActionBarButton) btnBack).setText(layoutProperties.getProperty("BACK", ""));
			DratetoTextView mTitle = (DratetoTextView) actionBarView.findViewById(ViewIds.actionbar_title);
			mTitle.setGravity(Gravity.CENTER);
			mTitle.setTextSize(DisplayUtil.pxToDp(this.activity, 20));
			
			if(CommonInfo.stockIndex == 0){
				if(isComposite){
					((ClassicalQuotedMainFragment)getParentFragment()).setTitleText(functionName);
				}else
					mTitle.setText(functionName);
			}else{
				mTitle.setText(functionName);
			}
		}

		// The back button of either layout pops the parent fragment manager's back stack.
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getParentFragmentManager().popBackStack();
			}
		});
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setBackgroundDrawable(null);
		getActionBar().setCustomView(actionBarView);

		rootLayout = (RelativeLayout) activity.getLayoutInflater().inflate(LayoutRes.web_after_layout, null);
		rootLayout.setBackgroundColor(Color.BLACK);
		LinearLayout webviewLayout = (LinearLayout) rootLayout.findViewById(ViewIds.web_after_webview_layout);

		// onCreateView can run again for the same fragment instance, so an earlier WebView is
		// destroyed before a new one replaces it.
		if (webView != null) {
			webView.destroy();
		}
		webView = new DratetoWebView(activity);
		webView.setBackgroundColor(Color.BLACK);
		// 依設定啟用縮放功能
		if ((CommonInfo.osVersion).equals("1")) {
			webView.getSettings().setBuiltInZoomControls(true);
			webView.setVerticalScrollBarEnabled(true);
			webView.setHorizontalScrollBarEnabled(true);
		} else {
			webView.getSettings().setBuiltInZoomControls(false);
			webView.setVerticalScrollBarEnabled(false);
			webView.setHorizontalScrollBarEnabled(false);
		}
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new UrlRouteClient());
		webView.setWebChromeClient(new ProgressChromeClient());
		webView.getSettings().setDomStorageEnabled(true);
		webviewLayout.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		// If page content was already built, it is loaded right away, so a recreated view shows it
		// without a new request.
		if (lstContent != null) {
			webView.loadDataWithBaseURL(getBaseUrl(), lstContent, "text/html", "utf-8", null);
		}
		return rootLayout;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// The WebView is removed from its layout before destroy() and then nulled, so the same
		// instance is never destroyed twice.
		if (webView != null) {
			if (rootLayout != null) rootLayout.removeView(webView);
			webView.destroy();
			webView = null;
		}
	}
	
	/**
	 * Keeps the full-screen progress visible while loading is under 100 percent and dismisses it
	 * when loading reaches 100.
	 */
	private class ProgressChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			functionHost.showFullScreenProgress(null);
			if (newProgress < 100) {
				functionHost.showFullScreenProgress(null);
			} else if (newProgress >= 100) {
				functionHost.dismissProgressDialog();
			}
			super.onProgressChanged(view, newProgress);
		}

	}

	/**
	 * Handles every URL itself (returns true), except re-entrant calls while isUrlProcessing is
	 * set, which return false. "tel:" links open the dialer. For other URLs the text after the
	 * last "/" is split on commas. For example, ".../02,1234" opens StockDetail for code 1234;
	 * "01,ABCDname" sends market type "ABCD" and the decoded name "name"; "07,m,n" and "08,id,n"
	 * carry their values as separate fields.
	 */
	private class UrlRouteClient extends WebViewClient {
		private boolean isUrlProcessing = false;

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url){
			if(isUrlProcessing)
				return false;
			isUrlProcessing = true;
			if (url.startsWith("tel:")) {
				isUrlProcessing = false;
				String phone = url.substring(url.indexOf("tel:") + 4).trim();
				activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+phone)));
				return true;
			}
			int pos = url.lastIndexOf("/");
			String query = url.substring(pos + 1);
			String[] cmds = query.split(",");
			// Cleared before any branch returns, so the guard only blocks calls that arrive during
			// this method.
			isUrlProcessing = false;
			if(cmds[0].equals("02") && cmds.length > 1){
				functionHost.showFullScreenProgress(null);
				Bundle bundle = new Bundle();
				
				bundle.putString("FunctionType", "EventManager");
				bundle.putString("FunctionEvent", "StockDetail");
				Bundle config = new Bundle();
				ArrayList<STKItem> stks = new ArrayList<STKItem>();
				STKItem stk = new STKItem();
				stk.code = (cmds[1]);
				stks.add(stk);
				config.putParcelableArrayList("ItemSet", stks);
				config.putInt("ItemPosition", 0);
				bundle.putBundle("Config", config);
				functionHost.loadState(bundle);
				return true;
			}else{
				if(cmds[0].equals("01") && cmds.length > 1 && cmds[1].length() >= 4){
					functionHost.showFullScreenProgress(null);
					Bundle bundle = new Bundle();
					bundle.putString("MarketType", cmds[1].substring(0, 4));
					bundle.putString("FunctionName", URLDecoder.decode(cmds[1].substring(4)));
					sendEventManagerEvent("FinanceListManager", bundle);
					functionHost.dismissProgressDialog();
					return true;
				}else{
					if(cmds[0].equals("07") && cmds.length > 2){
						functionHost.showFullScreenProgress(null);
						Bundle bundle = new Bundle();
						bundle.putString("MarketType", cmds[1]);
						bundle.putString("FunctionName", URLDecoder.decode(cmds[2]));
						sendEventManagerEvent("FinanceListManager", bundle);
						functionHost.dismissProgressDialog();
						return true;
					}else{
						if(cmds[0].equals("08") && cmds.length > 2){
							functionHost.showFullScreenProgress(null);
							Bundle bundle = new Bundle();
							ArrayList<String> idList = new ArrayList<String>();
							idList.add(cmds[1]);
							bundle.putStringArrayList("functionIDs", idList);
							ArrayList<String> titleList = new ArrayList<String>();
							titleList.add(URLDecoder.decode(cmds[2]));
							bundle.putStringArrayList("functionNames", titleList);
							sendEventManagerEvent("OptionTFrame", bundle);
							functionHost.dismissProgressDialog();												
						}
					}
				}
			}
			return true;
		}
	}
	
	@Override
	protected String readLstFile(String fileName) {
		byte[] data = null;
		try {
			File path = activity.getFileStreamPath("web");
			File info = new File(path.getAbsolutePath(), fileName);
			FileInputStream infoIn = new FileInputStream(info);
			data = new byte[infoIn.available()];
			infoIn.read(data);
			infoIn.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (data == null)
			return null;

		// 移除 #，並將以字元 31 包住的參數名稱取代為實際數據，找不到的參數顯示 --
		StringBuffer b = new StringBuffer();
		String info = new String(data);
		info = info.replaceAll("#", "");
		String[] parts = new String[2];
		// Walks delimiter pairs. For example, "a" + char31 + "k" + char31 + "b" with k→5 in params
		// becomes "a5b". An unknown name becomes "--", and "%" in a value becomes a full-width
		// percent. A delimiter with no partner ends the loop, and the text after it is appended
		// without the delimiter.
		int face = info.indexOf((char) 31);
		int position = 0;
		while (face != -1) {
			int next = info.indexOf((char) 31, face + 1);
			if (next != -1) {
				parts[0] = info.substring(position, face);
				parts[1] = info.substring(face + 1, next);
				if (this.params.containsKey(parts[1])) {
					parts[1] = this.params.get(parts[1]).toString();
				} else {
					parts[1] = "--";
				}
				b.append(parts[0]);
				b.append(parts[1].replaceAll("%", "％"));
				
				position = next + 1;
				face = info.indexOf((char) 31, position);
			} else {
				parts[0] = info.substring(position, face);
				parts[1] = info.substring(face + 1);
				b.append(parts[0]);
				b.append(parts[1]);
				position = info.length();
				face = info.indexOf((char) 31, position);
			}
		}
		// Appends any text after the last delimiter pair, or the whole file when it has no
		// delimiters.
		if (position < info.length()) b.append(info.substring(position));

		return b.toString();
	}

	@Override
	protected void showLocalPage(String info) {
		webView.loadDataWithBaseURL(getBaseUrl(), info, "text/html", "utf-8", null);
		this.functionHost.dismissProgressDialog();
	}

	@Override
	protected void saveResponse(String response) {
		// When "result=" appears, the trimmed text after it is stored, so " x result=12 " stores
		// "12". Otherwise, if "result" appears anywhere, the whole response is stored. In both
		// cases "info" is set to the exchange name, and other responses leave params unchanged.
		if ((response.length() > 0) && (response.indexOf("result=") > -1)) {
			int pos = response.indexOf("result=") + "result=".length();
			String result = response.substring(pos).trim();
			this.params.put("result", result);
			this.params.put("info", CommonInfo.exchangeName);
		}else
		if ((response.length() > 0) && (response.indexOf("result") > -1)) {
			this.params.put("result", response);
			this.params.put("info", CommonInfo.exchangeName);
		}
	}

	@Override
	protected void onDataReceived(Record record) {
		// A record with a count of zero triggers a request for the function page; otherwise only
		// the progress dialog is dismissed.
		if (record.count == 0)
			this.requestFunctionPage(stockId, queryType, functionId);
		else
			this.functionHost.dismissProgressDialog();

	}

}
