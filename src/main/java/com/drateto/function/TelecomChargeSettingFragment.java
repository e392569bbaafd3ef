/*
 * Lets the user pick a connection type, plain internet or a carrier, and store it. onAttach reads
 * a numeric code from the SQLite cache key "charge" and maps it to a name. onCreateView builds an
 * action bar and a spinner whose selection rewrites chargeType and chargeName and refreshes the
 * description texts. A save writes the code to the cache, CarrierSession,
 * CommonInfo.telecomCharge, the NetworkManager force mode and encrypted preferences under
 * functionId. A save comes from the right button or from confirming the dialog. Leaving by the
 * left button or the back key prompts only when the stored code differs from the current choice.
 */
package com.drateto.function;

import java.util.Properties;
import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import app.auth.CarrierSession;
import app.dialog.DialogHelper;
import app.net.NetworkManager;
import app.prefs2.EncryptedPreferences;
import app.navigation.StockAppUtils;
import com.drateto.variable.TelecomCharge;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SqliteCacheUtil;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.ColorSpinnerAdapter;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;

public class TelecomChargeSettingFragment extends BaseStockFragment {
	private final boolean enabled = false;

	private Spinner chargeSpinner;
	private View leftButton;
	private View rightButton;
	private TextView hintText;
	private TextView internetText;
	private TextView methodText;
	private TextView offlinePushText;
	private View contentView = null;
	private View actionBarView = null;
	private String functionId;
	private String functionName;
	private int spinnerTextSize;
	private int contentTextSize;
	private int titleTextSize;

	/**
	 * Codes map as 0 INTERNET, 1 CHT, 2 FET, 4 QMA and 5 TCC; every other code is named INTERNET,
	 * and each save step re-derives chargeName from chargeType.
	 */
	private int chargeType = 0;
	private String chargeName = "INTERNET";
	/** True while the stored code has no spinner position and the first layout callback must be ignored. */
	private boolean keepStoredCharge = false;
	private Properties messages;

	/**
	 * Runs from onCreate, before onCreateView reads these sizes; they are dp values, converted to
	 * pixels with dpToPx where used.
	 */
	private void loadTextSizes() {
		contentTextSize = StockAppUtils.getIntegerById(activity, ResourceIntegers.charge_setting_frame_content_text_size);
		titleTextSize = StockAppUtils.getIntegerById(activity, ResourceIntegers.charge_setting_frame_choice_title_text_size);
		spinnerTextSize = StockAppUtils.getIntegerById(activity, ResourceIntegers.charge_setting_frame_spinner_text_size);
	}

	/**
	 * Looks the three text views up again on every call, so contentView must already be inflated;
	 * its only caller is the spinner listener, which exists only after inflation.
	 */
	private void updateChargeDescription(String charge) {
		internetText = (TextView) contentView.findViewById(ViewIds.textView2);
		internetText.setTextColor(Color.WHITE);
		internetText.setPadding(5, 5, 5, 5);
		// Fitting an empty string against the screen width only sets the text size; the real text
		// is set below.
		DisplayUtil.fitTextSize(internetText, "", (int) DisplayUtil.getScreenWidth(activity), DisplayUtil.dpToPx(activity, contentTextSize));

		methodText = (TextView) contentView.findViewById(ViewIds.textView3);
		methodText.setTextColor(Color.WHITE);
		methodText.setPadding(5, 5, 5, 5);
		DisplayUtil.fitTextSize(methodText, "", (int) DisplayUtil.getScreenWidth(activity), DisplayUtil.dpToPx(activity, contentTextSize));

		offlinePushText = (TextView) contentView.findViewById(ViewIds.textView4);
		offlinePushText.setTextColor(Color.WHITE);
		offlinePushText.setPadding(5, 5, 5, 5);
		DisplayUtil.fitTextSize(offlinePushText, "", (int) DisplayUtil.getScreenWidth(activity), DisplayUtil.dpToPx(activity, contentTextSize));

		// INTERNET hides the method line, CHT and FET show it with their method text, and any
		// other name, such as QMA or TCC, leaves the texts and visibility as they already were.
		if (charge.equals("INTERNET")) {
			internetText.setText(messages.getProperty("INTERNET_DESCRIPTION"));
			methodText.setVisibility(View.GONE);
			offlinePushText.setText(messages.getProperty("OFFLINE_PUSH_SERVICE_DESCRIPTION"));
		} else if (charge.equals("CHT")) {
			internetText.setText(messages.getProperty("CHT_DESCRIPTION"));
			methodText.setVisibility(View.VISIBLE);
			methodText.setText(messages.getProperty("CHT_METHOD"));
			offlinePushText.setText(messages.getProperty("OFFLINE_PUSH_SERVICE_DESCRIPTION"));
		} else if (charge.equals("FET")) {
			internetText.setText(messages.getProperty("FET_DESCRIPTION"));
			methodText.setVisibility(View.VISIBLE);
			methodText.setText(messages.getProperty("FET_METHOD"));
			offlinePushText.setText(messages.getProperty("OFFLINE_PUSH_SERVICE_DESCRIPTION"));
		}
		methodText.postInvalidate();
		internetText.postInvalidate();
		offlinePushText.postInvalidate();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Messages must be loaded here, before onCreateView, which reads them for every label.
		this.messages = AppConfigHelper.getMessages(activity);
		this.stringProperties = AppConfigHelper.getConfig(activity);
		this.functionName = configBundle.getString("functionName");
		this.functionId = configBundle.getString("functionID");

		// 取得儲存的電信設定
		if (SqliteCacheUtil.loadString(activity, "charge") != null && !SqliteCacheUtil.loadString(activity, "charge").equals(""))
			this.chargeType = Integer.parseInt(SqliteCacheUtil.loadString(activity, "charge"));
		else
			this.chargeType = 0;

		// Worked example: stored "2" gives chargeType 2 and name FET, a missing or empty value
		// gives 0 and INTERNET, and stored "3" keeps chargeType 3 but names it INTERNET.
		if (this.chargeType == 1) {
			this.chargeName = "CHT";
		} else if (this.chargeType == 2) {
			this.chargeName = "FET";
		} else if (this.chargeType == 4) {
			this.chargeName = "QMA";
		} else if (this.chargeType == 5) {
			this.chargeName = "TCC";
		} else {
			this.chargeName = "INTERNET";
		}

	}// end onAttach(Activity activity)

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadTextSizes();
	}// end onCreate(Bundle savedInstanceState)

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A stockIndex of 3 picks the long-button bar with a back drawable and a FINISH label; any
		// other value picks the simple bar with BACK and SAVE texts and a 20dp centred title.
		int styleId = CommonInfo.stockIndex;

		if (styleId == 3) {
			actionBarView = inflater.inflate(LayoutRes.actionbar_normal_v2_long_button, container, false);
			leftButton = actionBarView.findViewById(ViewIds.left);
			leftButton.setBackgroundResource(DrawableRes.btn_back_2);
			TextView text = (TextView) actionBarView.findViewById(ViewIds.text);
			text.setTextColor(Color.WHITE);
			text.setText(functionName);
			rightButton = actionBarView.findViewById(ViewIds.right);
			((Button) rightButton).setText(messages.getProperty("FINISH", "完成"));
			rightButton.setVisibility(View.VISIBLE);
		} else {
			actionBarView = inflater.inflate(LayoutRes.actionbar_style_simple, container, false);
			leftButton = actionBarView.findViewById(ViewIds.actionbar_left);
			((DratetoActionBarButton) leftButton).setText(messages.getProperty("BACK", ""));
			DratetoTextView title = (DratetoTextView) actionBarView.findViewById(ViewIds.actionbar_title);
			title.setTextColor(Color.WHITE);
			title.setText(functionName);
			title.setTextSize(DisplayUtil.dpToPx(activity, 20));
			title.setGravity(Gravity.CENTER);
			rightButton = actionBarView.findViewById(ViewIds.actionbar_right);

			((DratetoActionBarButton) rightButton).setText(messages.getProperty("SAVE", ""));
			rightButton.setVisibility(View.VISIBLE);
		}

		leftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The stored code is re-read here and compared with the in-memory choice; a
				// difference means the spinner choice has not been saved.
				int tmpChargeType = 0;
				if (SqliteCacheUtil.loadString(activity, "charge") != null)
					tmpChargeType = Integer.parseInt(SqliteCacheUtil.loadString(activity, "charge"));
				else
					tmpChargeType = 0;
				// 判斷是否有變更，有變更才跳出提示框
				if (tmpChargeType != chargeType) {
					// Yes saves the choice with the same steps as the right button and then
					// leaves; No dismisses and leaves with the stored code unchanged.
					DialogHelper.createIconDialog(activity, android.R.drawable.ic_dialog_alert, messages.getProperty("MSG_NOTIFICATION", "訊息通知"),
							messages.getProperty("SYSTEM_SETTING_CUSTOM_SAVE", ""), messages.getProperty("YES", "是"), new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									if (chargeType == 1) {
										chargeName = "CHT";
									} else if (chargeType == 2) {
										chargeName = "FET";
									} else if (chargeType == 4) {
										chargeName = "QMA";
									} else if (chargeType == 5) {
										chargeName = "TCC";
									} else {
										chargeName = "INTERNET";
									}

									// The code goes to the cache first, so a later comparison on
									// leaving sees it as saved; the carrier session, the shared
									// telecomCharge, the network force mode and both name stores
									// are then updated from the same chargeType.
									SqliteCacheUtil.saveString(activity, "charge", Integer.toString(chargeType));
									CarrierSession.setCarrierType(chargeType);
									CommonInfo.telecomCharge = TelecomCharge.fromType(chargeType);
									NetworkManager.getInstance().setForceConnectMode(chargeType);
									EncryptedPreferences ep = new EncryptedPreferences(activity);
									ep.initDefault();
									ep.putString(functionId, chargeName);
									SqliteCacheUtil.saveString(activity, functionId, chargeName);// 儲存使用者選的電信設定
									// 按鈕關閉提示框
									dialog.dismiss();
									// 執行原系統鍵的行為
									activity.onBackPressed();
								}// end onClick(DialogInterface dialog, int which)
							}, messages.getProperty("NO", "否"), new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									// 按鈕關閉提示框
									dialog.dismiss();
									// 執行原系統鍵的行為
									activity.onBackPressed();
								}// end onClick(DialogInterface dialog, int which)
							}).show();
				} else {
					// 執行原系統鍵的行為
					activity.onBackPressed();// 離開介面但不提示
				}
			}// end onClick(View v)
		});// end leftButton

		// Saves in place without leaving the screen and confirms with a toast, so a later back
		// press finds nothing unsaved.
		rightButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (chargeType == 1) {
					chargeName = "CHT";
				} else if (chargeType == 2) {
					chargeName = "FET";
				} else if (chargeType == 4) {
					chargeName = "QMA";
				} else if (chargeType == 5) {
					chargeName = "TCC";
				} else {
					chargeName = "INTERNET";
				}

				SqliteCacheUtil.saveString(activity, "charge", Integer.toString(chargeType));
				CarrierSession.setCarrierType(chargeType);
				CommonInfo.telecomCharge = TelecomCharge.fromType(chargeType);
				NetworkManager.getInstance().setForceConnectMode(chargeType);
				EncryptedPreferences ep = new EncryptedPreferences(activity);
				ep.initDefault();
				ep.putString(functionId, chargeName);
				SqliteCacheUtil.saveString(activity, functionId, chargeName);// 儲存使用者選的電信設定
				ToastUtil.makeToast(activity, messages.getProperty("CHARGE_SETTING_COMPLETE")).show();
			}// end onClick(View v)
		});// end rightButton
		// 16 is the value of ActionBar.DISPLAY_SHOW_CUSTOM; setting exactly this clears the other
		// display flags, so only the custom view shows.
		getActionBar().setDisplayOptions(16);
		getActionBar().setCustomView(actionBarView);

		contentView = inflater.inflate(LayoutRes.fragment_system_setting_combine, container, false);
		contentView.setBackgroundColor(Color.BLACK);

		chargeSpinner = (Spinner) contentView.findViewById(ViewIds.spinner1);
		// Array order fixes the spinner positions: 0 internet, 1 CHT, 2 FET, which match codes 0
		// to 2.
		String[] list = new String[] {
				messages.getProperty("INTERNET"), messages.getProperty("CHT_INTERNET"), messages.getProperty("FET_INTERNET")
		};
		ColorSpinnerAdapter adapter = new ColorSpinnerAdapter(activity, list);
		adapter.setTextSize(DisplayUtil.dpToPx(activity, spinnerTextSize));
		adapter.setTextColor(Color.WHITE);// 文字顏色
		adapter.setGravity(Gravity.CENTER);// gravity
		chargeSpinner.setAdapter(adapter);
		chargeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Example: stored code 5 has no position, so the spinner first reports position 0;
				// skipping that one callback keeps chargeType 5 instead of resetting it to
				// INTERNET, and any later selection is handled normally.
				if (keepStoredCharge) {
					keepStoredCharge = false;
					return;
				}
				// A position maps straight to the code of the same number, and the description
				// texts are then refreshed for the new name.
				switch (position) {
					case 0:
						chargeType = 0;
						chargeName = "INTERNET";
						break;
					case 1:
						chargeType = 1;
						chargeName = "CHT";
						break;
					case 2:
						chargeType = 2;
						chargeName = "FET";
						break;
					case 4:
						chargeType = 4;
						chargeName = "QMA";
						break;
					case 5:
						chargeType = 5;
						chargeName = "TCC";
						break;
					default:
						chargeType = 0;
						chargeName = "INTERNET";
						break;
				}
				updateChargeDescription(chargeName);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// With three entries, a stored 2 gives false and selects position 2, while a stored 5
		// gives true, skips setSelection and leaves position 0 showing with chargeType still 5.
		keepStoredCharge = this.chargeType < 0 || this.chargeType >= list.length;
		if (!keepStoredCharge)
			chargeSpinner.setSelection(this.chargeType);// 讀取儲存的電信選項

		hintText = (TextView) contentView.findViewById(ViewIds.textView1);
		hintText.setTextColor(Color.WHITE);
		hintText.setPadding(5, 5, 5, 5);
		// Only this hint gets real text at build time, fitted to the screen width at the title
		// size.
		DisplayUtil.fitTextSize(hintText, messages.getProperty("PLEASE_CHOICE_CHARGE"), (int) DisplayUtil.getScreenWidth(activity), DisplayUtil.dpToPx(activity, titleTextSize));

		return contentView;
	}// end onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
		// savedInstanceState)

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Same unsaved-change check as the left button, but here the Yes path treats INTERNET on
		// its own.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 取得原本的電信設定
			int tmpChargeType = 0;
			if (SqliteCacheUtil.loadString(activity, "charge") != null)
				tmpChargeType = Integer.parseInt(SqliteCacheUtil.loadString(activity, "charge"));
			else
				tmpChargeType = 0;
			// 判斷是否有變更，有變更才跳出提示框
			if (tmpChargeType != chargeType) {
				DialogHelper.createConfirmDialog(activity, messages.getProperty("SYSTEM_SETTING_CUSTOM_SAVE", ""), messages.getProperty("YES", "是"),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (chargeType == 1) {
									chargeName = "CHT";
								} else if (chargeType == 2) {
									chargeName = "FET";
								} else if (chargeType == 4) {
									chargeName = "QMA";
								} else if (chargeType == 5) {
									chargeName = "TCC";
								} else {
									chargeName = "INTERNET";
								}

								// For INTERNET the "charge" cache entry is deleted rather than set
								// to "0", and tele visibility is saved as true; other names store
								// their code as usual.
								if (chargeName.equals("INTERNET")) {
									SqliteCacheUtil.deleteCache(activity, "charge");
									CarrierSession.saveTeleVisibility(activity, true);
								} else
									SqliteCacheUtil.saveString(activity, "charge", Integer.toString(chargeType));

								CarrierSession.setCarrierType(chargeType);
								CommonInfo.telecomCharge = TelecomCharge.fromType(chargeType);
								NetworkManager.getInstance().setForceConnectMode(chargeType);
								EncryptedPreferences ep = new EncryptedPreferences(activity);
								ep.initDefault();
								ep.putString(functionId, chargeName);
								SqliteCacheUtil.saveString(activity, functionId, chargeName);// 儲存使用者選的電信設定
								// 按鈕關閉提示框
								dialog.dismiss();
								// 執行原系統鍵的行為
								activity.onBackPressed();
							}// end onClick(DialogInterface dialog, int
								// which)
						}, messages.getProperty("NO", "否"), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// 按鈕關閉提示框
								dialog.dismiss();
								// 執行原系統鍵的行為
								activity.onBackPressed();
							}// end onClick(DialogInterface dialog, int
								// which)
						}).show();
			}// end if
		}

		// The key is passed to the base class whether or not the dialog was shown.
		return super.onKeyDown(keyCode, event);
	}// end onKeyDown(int keyCode, KeyEvent event)

}
