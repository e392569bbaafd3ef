package com.drateto.function;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;

import ads.AdReporter;
import ads.AdWebView;
import ads.AdsFileManager;
import ads.AdsListener;
import app.navigation.FunctionRouter;
import app.prefs2.EncryptedPreferences;

import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.widget.DratetoTextView;

import java.io.File;

/**
 * The main menu: the page that kernal/MainActivity makes as its root (tag MENU). It lists the
 * functions of the config's MENU_Code / MENU_Name (paired by index) and opens the chosen one
 * through FunctionRouter.dispatchMenuFunction, as the side menu does. At its foot it shows the ad
 * service's active ad (AdsFileManager's list, the page it unpacks), whose AdsListener it is.
 */
public class Menu extends BaseStockFragment implements AdsListener {

	/** Set while an ad body covers the menu; the back key then goes to this page first. */
	public boolean adBodyShown;

	/** The active ad's page at the menu's foot (AdsFileManager's activeMdsId, its files under ads/<id>/), or null. */
	private AdWebView adView;

	private String[] menuCodes = new String[0];
	private String[] menuNames = new String[0];

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		layoutProperties = AppConfigHelper.getMessages(activity);
		stringProperties = AppConfigHelper.getConfig(activity);
		String codes = stringProperties.getProperty("MENU_Code", "");
		String names = stringProperties.getProperty("MENU_Name", "");
		if (codes.length() > 0) {
			menuCodes = codes.split(",");
			menuNames = names.split(",");
		}

		// the bottom bar (BUTTON_Code), built once and shown below the menu as the main pages do
		functionHost.resetState();
		functionHost.setCancelable(true);
		// the page's bar, as the function pages set theirs (IndexQuoteFrame): the menu's title, with no back or
		// right button on the first page (the fingerprint offer's bar before it is replaced)
		View actionBarView = inflater.inflate(LayoutRes.actionbar_style_simple, container, false);
		actionBarView.findViewById(ViewIds.actionbar_left).setVisibility(View.INVISIBLE);
		actionBarView.findViewById(ViewIds.actionbar_right).setVisibility(View.INVISIBLE);
		DratetoTextView titleText = actionBarView.findViewById(ViewIds.actionbar_title);
		titleText.setTextSize(DisplayUtil.dpToPx(activity, 20));
		titleText.setGravity(Gravity.CENTER);
		titleText.setText(layoutProperties.getProperty("MENU_TITLE", ""));
		getActionBar().setDisplayOptions(16);
		getActionBar().setCustomView(actionBarView);
		View rootView = inflater.inflate(LayoutRes.fragment_menu_common, container, false);
		GridView gridView = (GridView) rootView.findViewById(ViewIds.content);
		gridView.setNumColumns(3);
		gridView.setAdapter(new MenuAdapter());
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bundle = new Bundle();
				bundle.putBoolean("Back", true);
				FunctionRouter.dispatchMenuFunction(activity, menuCodes[position], getName(position), functionHost, bundle);
			}
		});
		adView = null;
		showAd(rootView);
		return rootView;
	}

	/** AdsFileManager (from its own thread) calls 900001 on the menu once it has applied a new ad list. */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 900001) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (getView() != null) {
						showAd(getView());
					}
				}
			});
		}
	}

	/** Shows the first active ad whose page (index.html) AdsFileManager has unpacked, or none. */
	private void showAd(View rootView) {
		EncryptedPreferences prefs = new EncryptedPreferences(activity);
		prefs.initDefault();
		String id = prefs.getString("activeMdsId", "").split(",")[0];
		File page = new File(activity.getFilesDir().getPath() + AdsFileManager.getInstance().adsDirName + id, "index.html");
		if (id.length() == 0 || !page.isFile()) {
			close();
			return;
		}
		if (adView == null) {
			adView = new AdWebView(activity);
			adView.setAdsInterface(this);
			((ViewGroup) rootView).addView(adView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(activity, 80)));
		}
		adView.setId(id);
		adView.setMId(prefs.getString("activeMdsMId", "").split(",")[0]);
		adView.loadUrl(Uri.fromFile(page).toString());
		adView.reportOpen();
	}

	@Override
	public void onMenu(String event) {
		int position = java.util.Arrays.asList(menuCodes).indexOf(event);
		Bundle bundle = new Bundle();
		bundle.putBoolean("Back", true);
		FunctionRouter.dispatchMenuFunction(activity, event, position < 0 ? event : getName(position), functionHost, bundle);
	}

	@Override
	public int getAdType() {
		return AdReporter.TYPE_WEBVIEW;
	}

	@Override
	public void close() {
		if (adView != null && adView.getParent() != null) {
			((ViewGroup) adView.getParent()).removeView(adView);
		}
		adView = null;
	}

	private String getName(int position) {
		return position < menuNames.length ? menuNames[position] : menuCodes[position];
	}

	private class MenuAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return menuCodes.length;
		}

		@Override
		public Object getItem(int position) {
			return menuCodes[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if (view == null) {
				view = activity.getLayoutInflater().inflate(LayoutRes.item_menu_common, parent, false);
			}
			DratetoTextView item = (DratetoTextView) view.findViewById(ViewIds.item);
			item.getLayoutParams().height = (int) DisplayUtil.textToDimen(activity, 36);
			item.setGravity(Gravity.CENTER);
			item.setTextSize(DisplayUtil.textToDimen(activity, getResources().getInteger(ResourceIntegers.list_font_size)));
			item.setTextColor(Color.BLACK);
			item.setBackgroundColor(Color.LTGRAY);
			item.setText(getName(position));
			return view;
		}
	}
}
