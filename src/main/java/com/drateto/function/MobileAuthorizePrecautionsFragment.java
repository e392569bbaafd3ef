/*
 * Shows a precautions page that the user must answer before going on. onAttach loads the message
 * and config properties, and onCreateView builds a custom black action bar that shows only a
 * title. It then renders the bundled precautions text as HTML in a web view and wires two buttons.
 * The back button, the agree button and the hardware back key all post the same message to
 * messageHandler, which asks the user to confirm a restart. Confirming hands the host a bundle
 * naming the EventManager's RestartProgram event; cancelling only closes the dialog, so the page
 * stays as it was.
 */
package com.drateto.function;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import app.navigation.StockAppUtils;

import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.widget.DratetoWebView;

public class MobileAuthorizePrecautionsFragment extends BaseStockFragment{

	private final int backgroundColor = 0xffbed6ff;
	private final boolean keepOnBack = false;
	private final String precautionsFileName = "precautions.txt";
	private final String htmlMimeType = "text/html";
	private final String htmlEncoding = "utf-8";
	private String functionName;
	private View contentView = null;

	private final int messageRestart = 1;
	/**
	 * Returning true marks the restart message as handled; any other message code returns false so
	 * it can fall through to the Handler's default handling.
	 */
	private Handler messageHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message message) {
			switch (message.what) {
			case messageRestart:
				// The icon, title, text and button labels all come from layoutProperties, so
				// onAttach must have run first; a missing key yields an empty string rather than
				// null.
				new AlertDialog.Builder(activity)
						.setIcon(DrawableRes.ic_alert_icon)
						.setTitle(layoutProperties.getProperty("MSG_NOTIFICATION", ""))
						.setMessage(layoutProperties.getProperty("MOBILE_AUTHORIZE_RESTART", ""))
						.setPositiveButton(layoutProperties.getProperty("CONFIRM", ""), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,	int which) {
								Bundle bundle = new Bundle();
								
								// The host reads these keys by name, so Cnfig, Back, FunctionType
								// and FunctionEvent must keep the exact spelling that
								// functionHost.loadState expects.
								Bundle cnfig = new Bundle();
								cnfig.putBoolean("Back", false);
								
								bundle.putBundle("Cnfig", cnfig);
								bundle.putString("FunctionType", "EventManager");
								bundle.putString("FunctionEvent", "RestartProgram");
								
								functionHost.loadState(bundle);
							}
						}).setNegativeButton(layoutProperties.getProperty("CANCEL", ""), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).show();
				
				return true;
			}
			return false;
		}
	});

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Loaded here, before onCreateView, because every label built below reads from
		// layoutProperties.
		layoutProperties = AppConfigHelper.getMessages(activity);
		stringProperties = AppConfigHelper.getConfig(activity);
		// configBundle must already be set when the fragment attaches, or this call throws a
		// NullPointerException.
		functionName = configBundle.getString("functionName");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,	Bundle savedInstanceState) {
		// Replaces the stock action bar contents with an inflated view; hiding home and clearing
		// the background let the layout's own black background show.
		getActionBar().setDisplayShowCustomEnabled(true);	
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setBackgroundDrawable(null);
		
		View actionbar = inflater.inflate(LayoutRes.actionbar_normal, container, false);
		actionbar.setBackgroundResource(DrawableRes.background_black);
		
		// Views in the action bar are found by tag, not by id; the built-in title text is used
		// when the RULE_CONFIRM_TITLE key is absent.
		TextView title = (TextView) actionbar.findViewWithTag("Text");
		title.setText(layoutProperties.getProperty("RULE_CONFIRM_TITLE", "注意事項"));
		
		View btnLeft = actionbar.findViewWithTag("BtnLeft");
		// GONE hides both side buttons and removes their space, so the page can only be left
		// through the content buttons or the back key.
		btnLeft.setVisibility(View.GONE);
		
		View btnRight = actionbar.findViewWithTag("BtnRight");
		btnRight.setVisibility(View.GONE);
		
		getActionBar().setCustomView(actionbar);
		
		contentView = inflater.inflate(LayoutRes.fragment_mobile_authorize_precautions, container, false);
		contentView.setBackgroundColor(backgroundColor);
		
		DratetoWebView webView = (DratetoWebView) contentView.findViewById(ViewIds.content);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.setWebViewClient(new WebViewClient());
		// The file's bytes are decoded to a string and loaded with an about:blank base and no
		// history URL; setting a plain WebViewClient keeps link taps inside this view instead of
		// handing them to a browser.
		webView.loadDataWithBaseURL("about:blank", 
			StockAppUtils.bytesToString(AppConfigHelper.readFileBytes(activity, precautionsFileName)), 
			htmlMimeType, htmlEncoding, null);
		
		Button back = (Button) contentView.findViewById(ViewIds.back);
		back.setBackgroundResource(DrawableRes.btn_white_mobile_authorize_setting);
		back.setTextColor(0xff000000);
		// The label is fitted to half the screen width, starting from 18 dp; on a screen 1080 px
		// wide, for example, it may take at most 540 px.
		DisplayUtil.fitText(back, layoutProperties.getProperty("BACK", ""), 
				(int)(DisplayUtil.getScreenWidth(activity)/2.0f), DisplayUtil.dpToPx(activity, 18));
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				messageHandler.sendEmptyMessage(messageRestart);
			}
		});
		
		Button agree = (Button) contentView.findViewById(ViewIds.agree);
		agree.setBackgroundResource(DrawableRes.btn_blue2);
		agree.setTextColor(0xFFFFFFFF);
		DisplayUtil.fitText(agree, layoutProperties.getProperty("READANDAGREE", ""), 
				(int)(DisplayUtil.getScreenWidth(activity)/2.0f), DisplayUtil.dpToPx(activity, 18));
		agree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				messageHandler.sendEmptyMessage(messageRestart);
			}
		});
		
		return contentView;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Returning true consumes the back key, so the default pop never happens and the user
			// must go through the restart dialog.
			messageHandler.sendEmptyMessage(messageRestart);
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}
	
}
