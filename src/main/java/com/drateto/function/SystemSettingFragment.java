/*
 * Shows a one-column menu of system settings and routes each tap by a code. The labels and codes
 * come from two comma-separated config properties. onAttach loads the message and config
 * properties, splits both lists and opens the encrypted settings store. onCreateView installs a
 * custom action bar and a grid whose adapter renders menuNames. A tap shows a dialog (call a
 * service number, or edit a sale or order phone number), opens the version update URL, or tags a
 * bundle with a FunctionEvent, and then the bundle goes to functionHost.loadState.
 */
package com.drateto.function;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import app.navigation.StockAppUtils;
import app.prefs2.DebugLog;
import app.prefs2.EncryptedPreferences;

import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import app.util.PhoneDialer;
import com.drateto.variable.utility.SqliteCacheUtil;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.DratetoEditText;
import com.drateto.widget.DratetoTextView;

public class SystemSettingFragment extends BaseStockFragment {
	/**
	 * Menu labels; entry i must line up with menuCodes[i], because the click handler reads both
	 * arrays at the same position.
	 */
	private String[] menuNames;
	private String[] menuCodes;

	private View contentView = null;
	private View actionBarView = null;

	private GridView gridView;
	private MenuAdapter menuAdapter;
	private Button backButton;
	private Button rightButton;
	private TextView titleView;

	/**
	 * Created in onAttach; it stays null if construction or initDefault throws, and every
	 * phone-related branch below reads it.
	 */
	private EncryptedPreferences settingsStore = null;
	/**
	 * Label of the last tapped row; it prefixes the success toast and titles the order-number
	 * dialog.
	 */
	private String selectedTitle;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Must run before onCreateView, which reads both property sets for the labels and the menu
		// lists.
		layoutProperties = AppConfigHelper.getMessages(activity);
		stringProperties = AppConfigHelper.getConfig(activity);
		// Split on bare commas with no trimming, so a space around a comma stays part of a code
		// and it then fails the equals checks in the click handler.
		menuNames = stringProperties.getProperty("APP_SET_Name", "").split(",");
		menuCodes = stringProperties.getProperty("APP_SET_Code", "").split(",");
		// A failure here is only logged, and only when debug logging is enabled.
		try {
			settingsStore = new EncryptedPreferences(activity);
			settingsStore.initDefault();
		} catch (Exception e) {
			if (DebugLog.isEnabled())
				Log.e("SystemSettingFrame",
						"SharedPreferences is null->" + e.toString());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentView = inflater.inflate(LayoutRes.fragment_menu_common,
				container, false);
		// The default action bar is inflated first and replaced by the v3 layout when stockIndex
		// is 3.
		actionBarView = inflater.inflate(LayoutRes.actionbar_normal, container,
				false);
		if (CommonInfo.stockIndex == 3) {
			actionBarView = inflater.inflate(LayoutRes.actionbar_normal_v3, container,
				false);
		}

		// Views are found by tag rather than id, so both action bar layouts must carry the tags
		// BtnLeft, BtnRight and Text.
		backButton = ((Button) actionBarView.findViewWithTag("BtnLeft"));
		backButton.setText(layoutProperties.getProperty("BACK", ""));
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				activity.onBackPressed();
			}
		});
		rightButton = ((Button) actionBarView.findViewWithTag("BtnRight"));
		// 4 is View.INVISIBLE: the button is hidden but still takes its layout space.
		rightButton.setVisibility(4);

		titleView = ((TextView) actionBarView.findViewWithTag("Text"));
		titleView.setTextColor(Color.WHITE);
		titleView.setText(layoutProperties.getProperty("SYSTEM_SETTING_TITLE",
				""));
		// Replaces the home icon with the inflated custom view and clears the default background.
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setBackgroundDrawable(null);
		getActionBar().setCustomView(actionBarView);

		gridView = (GridView) contentView.findViewById(ViewIds.content);
		menuAdapter = new MenuAdapter();
		gridView.setAdapter(menuAdapter);
		gridView.setCacheColorHint(Color.TRANSPARENT);
		// With one column the grid works as a vertical list of rows.
		gridView.setNumColumns(1);
		gridView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				String functionCode = menuCodes[position];
				selectedTitle = menuNames[position];
				// goalPage holds the tapped row's code and name, and it is nested under "Config"
				// in the outer bundle that goes to functionHost.
				Bundle goalPage = new Bundle();

				goalPage.putString("functionID",
						menuCodes[position]);
				goalPage.putString("functionName",
						menuNames[position]);

				Bundle bundle = new Bundle();
				bundle.putBundle("Config", goalPage);
				bundle.putString("FunctionType", "EventManager");
				// Matches the exact code CSTel, or any code that contains SecuritiesTel: anywhere.
				// For example, "XSecuritiesTel:1" also matches.
				if (functionCode.equals("CSTel")
						|| functionCode.indexOf("SecuritiesTel:") > -1) {
					String serviceTel = settingsStore.getString("SERVICE_TEL",
							"");
					// Store a default service number when none was read
					if (serviceTel == null || serviceTel.length() == 0) {
						settingsStore.putString("SERVICE_TEL", "0212345678");
						// Reads the value back from the store so the dialog shows what was
						// actually stored.
						serviceTel = settingsStore
								.getString("SERVICE_TEL", "");
					}

					new AlertDialog.Builder(activity)
							.setIcon(DrawableRes.ic_alert_icon)
							.setTitle(
									layoutProperties.getProperty(
											"MSG_NOTIFICATION", ""))
							.setMessage(
									layoutProperties.getProperty("CSTEL_MESSAGE",
											"")
											+ "\n" + serviceTel)
							.setPositiveButton(
									layoutProperties.getProperty("CONFIRM", ""),
									new DialogInterface.OnClickListener() { // 確認
								public void onClick(
										DialogInterface dialog,
										int which) {
									// Reads the number again when the user confirms, instead of
									// using the value shown in the message.
									String serviceTel = settingsStore
											.getString(
													"SERVICE_TEL",
													"");
									PhoneDialer.dial(
											activity,
											serviceTel);
								}
							})
							.setNeutralButton(
									layoutProperties.getProperty("CANCEL"),
									new DialogInterface.OnClickListener() { // 取消
								// Empty handler; the button closes the dialog by default.
								public void onClick(
										DialogInterface dialog,
										int which) {
								}
							}).show();
				} else if (functionCode.equals("SaleTel")) {
					// Uses the inflater and container captured from onCreateView, with
					// attachToRoot false, so the dialog owns the view through setView.
					final View view = inflater.inflate(
							LayoutRes.include_system_setting_edit_text, container,
							false);
					view.setPadding(10, 5, 10, 5);
					final DratetoEditText edit = (DratetoEditText) view
							.findViewById(ViewIds.system_setting_editText);
					edit.setInputType(InputType.TYPE_CLASS_PHONE);
					edit.setHint(layoutProperties.getProperty(
							"SYSTEM_SETTING_PLEASE_INPUT_PHONE_NUMBER", ""));
					final TextView textView = (TextView) view
							.findViewById(ViewIds.system_setting_summary_textView1);
					textView.setTextColor(Color.WHITE);
					// Shows the stored sale number above the field, fitted to the full screen
					// width at scaled size 14.
					DisplayUtil.setSummaryText(textView,
							settingsStore.getString("SALE_TEL", ""),
							(int) DisplayUtil.getScreenWidth(activity),
							DisplayUtil.getScaledSize(activity, 14));
					new AlertDialog.Builder(activity)
							.setTitle(menuNames[position])
							.setMessage(
									layoutProperties
											.getProperty(
													"SYSTEM_SETTING_PLEASE_INPUT_PHONE_NUMBER",
													"") + ":")
							.setView(view)
							.setPositiveButton(
									layoutProperties.getProperty("CONFIRM", ""),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// Checks length only and accepts 10 to 20 characters
											// inclusive. For example, a 9-character entry gets the
											// alert and a 20-character entry is saved.
											if (edit.getText().toString()
													.length() >= 10
													&& edit.getText()
															.toString()
															.length() <= 20) {
												// The number is written under two store keys and
												// also to the SQLite cache, so a reader of either
												// key or the cache sees the same value.
												settingsStore.putString(
														"SALE_TEL", edit
																.getText()
																.toString());
												settingsStore.putString("SaleTel", edit.getText().toString());
												SqliteCacheUtil.saveString(activity, "SaleTel", edit.getText().toString());
												// Refreshes the summary at scaled size 12, which is
												// smaller than the 14 used when the dialog opened.
												DisplayUtil
														.setSummaryText(
																textView,
																edit.getText().toString(),
																(int) DisplayUtil
																		.getScreenWidth(activity),
																DisplayUtil
																		.getScaledSize(
																				activity,
																				12));
												ToastUtil
														.makeToast(
																activity,
																selectedTitle
																		+ layoutProperties
																				.getProperty(
																						"SETTING_COMPLETE",
																						"")).show();
											} else {
												// On a bad length only this alert appears; the entry
												// dialog has already closed, so the user must tap
												// the row again to retry.
												new AlertDialog.Builder(
														activity)
														.setIcon(
																DrawableRes.ic_alert_icon)
														.setTitle(
																layoutProperties
																		.getProperty(
																				"MSG_NOTIFICATION",
																				""))
														.setMessage(
																layoutProperties
																		.getProperty(
																				"ORDER_SALE_TEL_ALERT",
																				""))
														.setPositiveButton(
																layoutProperties
																		.getProperty(
																				"CONFIRM",
																				""),
																new DialogInterface.OnClickListener() {
																	public void onClick(
																			DialogInterface dialog,
																			int which) {
																		dialog.dismiss();
																	}
																})
														.show();
											}
										}
									})
							.setNeutralButton(
									layoutProperties.getProperty("CANCEL", ""),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									}).show();
				} else if (functionCode.equals("OrderTel")) {
					// Same flow as SaleTel, but it uses the ORDER_TEL and OrderTel keys and also
					// pads the edit field itself.
					final View view = inflater.inflate(
							LayoutRes.include_system_setting_edit_text, container,
							false);
					view.setPadding(10, 5, 10, 5);
					final DratetoEditText edit = (DratetoEditText) view
							.findViewById(ViewIds.system_setting_editText);
					edit.setInputType(InputType.TYPE_CLASS_PHONE);
					edit.setHint(layoutProperties.getProperty(
							"SYSTEM_SETTING_PLEASE_INPUT_PHONE_NUMBER", ""));
					edit.setPadding(10, 5, 5, 5);
					final TextView textView = (TextView) view
							.findViewById(ViewIds.system_setting_summary_textView1);
					textView.setTextColor(Color.WHITE);
					DisplayUtil.setSummaryText(textView,
							settingsStore.getString("ORDER_TEL", ""),
							(int) DisplayUtil.getScreenWidth(activity),
							DisplayUtil.getScaledSize(activity, 14));
					// selectedTitle was set from menuNames[position] earlier in this click, so the
					// title matches the tapped row.
					new AlertDialog.Builder(activity)
							.setTitle(selectedTitle)
							.setMessage(
									layoutProperties
											.getProperty(
													"SYSTEM_SETTING_PLEASE_INPUT_PHONE_NUMBER") + ":")
							.setView(view)
							.setPositiveButton(
									layoutProperties.getProperty("CONFIRM"),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											if (edit.getText().toString()
													.length() >= 10
													&& edit.getText()
															.toString()
															.length() <= 20) {

												settingsStore.putString(
														"ORDER_TEL", edit
																.getText()
																.toString());
												settingsStore.putString("OrderTel", edit.getText().toString());
												SqliteCacheUtil.saveString(activity, "OrderTel", edit.getText().toString());
												DisplayUtil
														.setSummaryText(
																textView,
																edit.getText().toString(),
																(int) DisplayUtil
																		.getScreenWidth(activity),
																DisplayUtil
																		.getScaledSize(
																				activity,
																				12));
												ToastUtil
														.makeToast(
																activity,
																selectedTitle
																		+ layoutProperties
																				.getProperty("SETTING_COMPLETE", ""))
														.show();
											} else {
												new AlertDialog.Builder(
														activity)
														.setIcon(
																DrawableRes.ic_alert_icon)
														.setTitle(
																layoutProperties
																		.getProperty("MSG_NOTIFICATION", ""))
														.setMessage(
																layoutProperties
																		.getProperty("ORDER_SALE_TEL_ALERT", ""))
														.setPositiveButton(
																layoutProperties
																		.getProperty("CONFIRM", ""),
																new DialogInterface.OnClickListener() {
																	public void onClick(
																			DialogInterface dialog,
																			int which) {
																		dialog.dismiss();
																	}
																})
														.show();
											}
										}
									})
							.setNeutralButton(
									layoutProperties.getProperty("CANCEL", ""),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									}).show();
				} else if (functionCode.equals("Version")) {
					// Opens the update URL with ACTION_VIEW and then finishes the host activity.
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(StockAppUtils.getVersionUpdateUrl(activity)));
					startActivity(intent);
					activity.finish();
				} else if (functionCode.equals("Phone")) {
					// Each remaining code is copied into FunctionEvent. A code with no branch here
					// leaves FunctionEvent unset.
					bundle.putString("FunctionEvent", "Phone");
				} else if (functionCode.equals("Screen")) {
					bundle.putString("FunctionEvent", "Screen");
				} else if (functionCode.equals("Charge")) {
					bundle.putString("FunctionEvent", "Charge");
				} else if (functionCode.equals("FinanceListColumn")) {
					bundle.putString("FunctionEvent", "FinanceListColumn");
				} else if (functionCode.equals("FinanceInOut")) {
					bundle.putString("FunctionEvent", "FinanceInOut");
				} else if (functionCode.equals("FinanceKBar")) {
					bundle.putString("FunctionEvent", "FinanceKBar");
				} else if (functionCode.equals("MobileAuthorize")) {
					bundle.putString("FunctionEvent", "MobileAuthorize");
				}else if (functionCode.equals("OfflinePushSetting")) {
					bundle.putString("FunctionEvent", "OfflinePushSetting");
				}else if (functionCode.equals("PushMessageSetting")) {
					bundle.putString("FunctionEvent", "PushMessageSetting");
				}
				// Runs after every branch, including the dialog and Version branches, so
				// functionHost gets the bundle even when no FunctionEvent was set.
				functionHost.loadState(bundle);

			}
		});

		return contentView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * Adapter over menuNames; each row's position doubles as its id and indexes menuCodes on
	 * click.
	 */
	class MenuAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The row count follows menuNames and is 0 while that array is unset, as before
			// onAttach.
			return menuNames == null ? 0 : menuNames.length;
		}

		@Override
		public Object getItem(int position) {
			return menuNames[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates only when no recycled row is offered; the styling below runs on every call,
			// so reused rows look the same as new ones.
			if (convertView == null) {
				convertView = activity.getLayoutInflater().inflate(
						LayoutRes.item_menu_common, parent, false);
			}

			DratetoTextView item = (DratetoTextView) convertView
					.findViewById(ViewIds.item);
			// Changes the existing layout params in place, setting the height to scaled 36 without
			// calling setLayoutParams; invalidate at the end then requests a redraw.
			android.view.ViewGroup.LayoutParams lp = item.getLayoutParams();
			lp.height = (int) DisplayUtil.getScaledSize(activity, 36);
			item.setGravity(Gravity.CENTER);
			item.setTextColor(Color.BLACK);
			item.setBackgroundColor(Color.LTGRAY);
			item.setTextSize(DisplayUtil.getScaledSize(activity, 24));
			item.setText(menuNames[position]);
			item.invalidate();

			return convertView;
		}

	}

}
