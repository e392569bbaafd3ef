/*
 * Offers the current user the choice to turn fingerprint or biometric login on or off, and then
 * moves the app to its next screen. onCreateView builds the action bar and content. It picks every
 * text key by useBiometric, derives accountKey, and in fingerprint mode sets the switch from
 * getSwitchState. Every dialog action ends in navigateAfterDialog. The exceptions are a "don't
 * show again" tap and any enable or toggle, which first store a touch record ("1" or "0") under
 * accountKey in FinanceDatabase. Some of these actions also clear the FINGER_TOUCH_DIALOG
 * preference. navigateAfterDialog then loads a menu event chosen by product type and may fire
 * first-run ShowMode or SkinSetting events.
 */
package com.drateto.trade.view;

import app.garriro.FinanceDatabase;
import app.plugin.PluginRegistry;
import app.prefs2.CipherUtils;
import app.prefs2.EncryptedPreferences;
import app.settings.LayoutIds;
import com.drateto.function.ViewIds;
import app.trade.BiometricHelper;
import app.util.PrefStore;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountFilterHelper;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.trade.account.BaseFragment;
import com.drateto.trade.account.TPLibAdapter;
import com.drateto.variable.object.CommonInfo;
import app.prefs.PrefKeys;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.SwitchButton;

import app.ui.colors.ThemeColors;

import java.util.List;

public class MiriRexDialogFragment extends BaseFragment {

	private View actionBarView;
	private View dialogView;

	/**
	 * Encrypted key under which this account's touch record is read and written; it is built in
	 * onCreateView and stays null when there is no current user.
	 */
	private String accountKey;
	protected TextView idText;
	private DratetoButton ignoreButton;
	private DratetoButton noMoreShowButton;
	private DratetoButton enableButton;
	private SwitchButton switchButton;

	/**
	 * These three values are captured when the fragment object is built, not when its view is
	 * created.
	 */
	protected ACCInfo accInfo = ACCInfo.getInstance();
	protected UserInfo userInfo = UserGroup.getInstance().getCurrentUser();
	private boolean useBiometric = BiometricHelper.biometricSupported;

	/**
	 * Returns "1" or "0". For each known user it builds an encrypted key: branch code and account
	 * number from the shared ACCInfo for account logins (the same for every such user), otherwise
	 * the ID number, falling back to the login account. If a user has a stored record, that record
	 * sets userSwitchState. In AP key mode, when accountKey decrypts to text containing "AP", only
	 * accountKey's own record counts. Example: user A with a used record, then user B with an
	 * unused one, gives "0".
	 */
	private String getSwitchState() {
		FinanceDatabase financeDatabase = new FinanceDatabase(activity);
		List userData = UserGroup.getInstance().getUserList();
		String switchState = "0";
		String userSwitchState = "0";
		for (int i = 0; i < userData.size(); i++) {
			String[] strKey = new String[3];
			if (((UserInfo) userData.get(i)).isAccountLogin()) {
				ACCInfo info = ACCInfo.getInstance();
				strKey[0] = app.prefs2.CipherUtils.encryptString(info.getBranchCode() + "-" + info.getAccountNo());
			} else {
				String accId = ((UserInfo) userData.get(i)).getIdNumber();
				if(accId == null || accId.length() == 0){
					accId = ((UserInfo) userData.get(i)).getLoginAccount();
				}
				// In branch key mode this replaces the ID and login-account choice made above.
				if (accInfo.isBranchKey())
					accId = accInfo.getBranchCode() + "-" + ((UserInfo) userData.get(i)).getLoginAccount();
				strKey[0] = app.prefs2.CipherUtils.encryptString(accId);
			}
			// the last user with a stored setting decides the state
			if (financeDatabase.hasTouchRecord(strKey[0], CommonInfo.appVersion)) {
				userSwitchState = financeDatabase.isTouchUsed(strKey[0], CommonInfo.appVersion) ? "1" : "0";
			}
		}

		if (accInfo.isApKeyMode() && app.prefs2.CipherUtils.decryptString(accountKey).contains("AP")) {
			if (financeDatabase.hasTouchRecord(accountKey, CommonInfo.appVersion)
					&& financeDatabase.isTouchUsed(accountKey, CommonInfo.appVersion)) {
				switchState = "1";
			}
		} else {
			switchState = userSwitchState;
		}

		return switchState;
	}

	/**
	 * Sets state 3 and loads the next screen through an EventManager bundle whose Config has Back
	 * set to false. Two product type values get their own menu events. For every other product,
	 * the standard "Menu" event loads unless the settings provider has a custom menu. Pending
	 * actions and sub-brokerage orders are then dispatched, and the first-run screens may follow.
	 */
	private void navigateAfterDialog() {
		CommonInfo.setState(3);
		int i = CommonInfo.productType;
		if (i == 100015) {
			Bundle b = new Bundle();
			b.putString("FunctionType", "EventManager");
			b.putString("FunctionEvent", "TVMainMenu");
			Bundle b2 = new Bundle();
			b2.putBoolean("Back", false);
			b.putBundle("Config", b2);
			function.loadState(b);

		} else if (i == 100016) {
			Bundle b = new Bundle();
			b.putString("FunctionType", "EventManager");
			b.putString("FunctionEvent", "NewEasyMenu");
			Bundle b2 = new Bundle();
			b2.putBoolean("Back", false);
			b.putBundle("Config", b2);
			function.loadState(b);
		} else {
			if(!PluginRegistry.settingsProvider.hasCustomMenu()) {
				Bundle b = new Bundle();
				b.putString("FunctionType", "EventManager");
				b.putString("FunctionEvent", "Menu");
				Bundle b2 = new Bundle();
				b2.putBoolean("Back", false);
				b.putBundle("Config", b2);
				function.loadState(b);
			}
			// An order link (or a sub-brokerage form link) that waited for the trade login opens over the menu, as goToMainMenu does.
			AccountFilterHelper.dispatchPendingAction(activity, TPLibAdapter.getInstanceFor(activity).telegramSender, false);
			function.dispatchSubBrokerageOrder();
			// The first-run screens are considered only when the settings provider supports show
			// mode or the product type matches.
			if(PluginRegistry.settingsProvider.supportsShowMode() || CommonInfo.productType ==100004) {
				EncryptedPreferences settings = new EncryptedPreferences(activity);
				settings.load();
				// If FIRST_GO_TO was never stored, its default comes from the
				// SYSTEM_SETTING_IS_FIRST_GO_TO property, and is false when that property is
				// absent too.
				boolean isFirst = settings.getBoolean(PrefKeys.FIRST_GO_TO,
						Boolean.parseBoolean(settingProps.getProperty("SYSTEM_SETTING_IS_FIRST_GO_TO","false")));

				// ShowMode takes priority over SkinSetting. On the first pass, ShowMode fires and
				// FIRST_GO_TO is cleared. On a later pass, SkinSetting fires once if skins are
				// enabled, and SKIN_SETTING_FIRST is then cleared.
				if (isFirst) {
					Bundle bundle = new Bundle();
					sendEvent("ShowMode", bundle);
				} else if(CommonInfo.skinSettingEnabled && settings.getBoolean(PrefKeys.SKIN_SETTING_FIRST,true)) {
					Bundle bundle = new Bundle();
					bundle.putBoolean("fromMode", false);
					BaseFragment.sendEvent(activity, "SkinSetting", bundle);
					settings.putBoolean(PrefKeys.SKIN_SETTING_FIRST,false);
				}
				// Cleared after every pass through this block, whichever event was sent.
				settings.putBoolean(PrefKeys.FIRST_GO_TO, false);
			}
		}
	}

	/**
	 * Writes "1" or "0" to the touch record under accountKey, together with the encrypted value
	 * from getMp and the broker id. Only turning it on also clears FINGER_TOUCH_DIALOG. Either way
	 * a status toast shows, and the dialog then navigates away.
	 */
	private void saveFingerprintSetting(boolean isOn) {
		FinanceDatabase fdb = new FinanceDatabase(activity);

		String userId = CipherUtils.encryptString(PluginRegistry.pluginCallbacks.getMp());
		EncryptedPreferences settings = new EncryptedPreferences(activity);
		settings.load();
		if (isOn) {
			fdb.updateTouchRecord(accountKey, userId, accInfo.getBrokerId(), "1");
			settings.putBoolean(PrefKeys.FINGER_TOUCH_DIALOG, false);
			Toast.makeText(activity, buildStatusMessage("1"), Toast.LENGTH_SHORT).show();
		} else {
			fdb.updateTouchRecord(accountKey, userId, accInfo.getBrokerId(), "0");
			Toast.makeText(activity, buildStatusMessage("0"), Toast.LENGTH_SHORT).show();
		}
		navigateAfterDialog();
	}

	/**
	 * Masks the account number by keeping its first two and last two characters. Example: branch
	 * "001" and account "1234567" give "001-12***67"; a number of four characters or fewer shows
	 * no stars.
	 */
	protected void refreshAccountText() {
		StringBuilder accountId = new StringBuilder();

		if (userInfo.isAccountLogin()) {
			String id = accInfo.getAccountNo();
			int len = id.length();
			accountId.append(accInfo.getBranchCode());
			accountId.append("-");
			for (int i = 0; i < len; i++) {
				if (i > 1 && i < len - 2) {
					accountId.append("*");
				} else {
					accountId.append(id.substring(i, i + 1));
				}
			}

			idText.setText(String.format("分公司+帳號 %s", accountId));
		} else {
			// The ID keyed in at the login, the one the setting is stored under (onCreateView).
			String idText = PrefStore.mask(PluginRegistry.pluginCallbacks.getInputUserId());
			String fingerKey = "FINGER_TOUCH_DIALOG_ID";
			if (useBiometric) {
				fingerKey = "BIOMETRIC_DIALOG_ID";
			}
			// The label comes from the fingerprint or biometric text key, followed by the masked
			// ID.
			this.idText.setText(String.format(layoutProps.getProperty(fingerKey) + " %s", idText));
		}
	}

	/**
	 * Uses the same masking as refreshAccountText for account logins; for other logins it uses the
	 * masked ID from the plugin callbacks. Any type other than "1" produces the turned-off line.
	 */
	protected String buildStatusMessage(String type) {
		StringBuilder message = new StringBuilder();
		if (userInfo.isAccountLogin()) {
			String id = accInfo.getAccountNo();
			message.append("分公司+帳號  ");
			message.append(accInfo.getBranchCode());
			message.append("-");
			for (int i = 0; i < id.length(); i++) {
				if (i > 1 && i < id.length() - 2) {
					message.append("*");
				} else {
					message.append(id.substring(i, i + 1));
				}
			}
		} else {
			String idText = PluginRegistry.pluginCallbacks.getInputUserId();
			message.append("身分證號  ");
			message.append(PluginRegistry.pluginCallbacks.getMaskedIdOrDefault(idText));
		}
		message.append("\n");
		if (type.equals("1")) {
			message.append("已啟動指紋辨識功能");
		} else {
			message.append("已關閉指紋辨識功能");
		}
		
		return message.toString();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		function.setMenuVisible(false);
		// The messages are reloaded here because every text below is looked up in layoutProps by
		// key.
		layoutProps = AppConfigHelper.getMessages(activity);

		//ActionBar init
		actionBarView = inflater.inflate(LayoutIds.actionbar_style_simple, container, false);
		actionBarView.setBackgroundColor(SkinUtility.getColor(ThemeColors.headerBackground));
		// INVISIBLE hides the left action bar item but keeps its space.
		actionBarView.findViewById(ViewIds.actionbar_left).setVisibility(View.INVISIBLE);

		DratetoTextView title = (DratetoTextView) actionBarView.findViewById(ViewIds.actionbar_title);
		title.setTextSize(DisplayUtil.dpToPx(activity, 20));
		title.setGravity(Gravity.CENTER);
		String titleKey = "FINGER_TOUCH_DIALOG_TITLE";
		if (useBiometric) {
			titleKey = "BIOMETRIC_DIALOG_TITLE";
		}
		title.setText(layoutProps.getProperty(titleKey));

		// 16 is ActionBar.DISPLAY_SHOW_CUSTOM, so the bar shows only the custom view set next.
		getActionBar().setDisplayOptions(16);
		getActionBar().setCustomView(actionBarView);
		getActionBar().show();

		//Content init
		dialogView = inflater.inflate(LayoutIds.dialog_finger_touch, container, false);
		dialogView.setBackgroundColor(SkinUtility.getColor(ThemeColors.pageBackground));

		TextView descriptionText = (TextView) dialogView.findViewById(ViewIds.dialog_finger_touch_description);
		String descriptionTextKey = "FINGER_TOUCH_DIALOG_DESCRIPTION";
		if (useBiometric) {
			descriptionTextKey = "BIOMETRIC_DIALOG_DESCRIPTION";
		}
		descriptionText.setText(layoutProps.getProperty(descriptionTextKey));

		idText = (TextView) dialogView.findViewById(ViewIds.dialog_finger_touch_id);
		// In biometric mode the fingerprint image is hidden and the biometric one shown.
		if (useBiometric) {
			dialogView.findViewById(ViewIds.dialog_finger_touch_fingerprint).setVisibility(View.GONE);
			dialogView.findViewById(ViewIds.dialog_finger_touch_biometric).setVisibility(View.VISIBLE);
		}
		// idText must be assigned just above before this call, because refreshAccountText writes
		// into it.
		refreshAccountText();

		ignoreButton = (DratetoButton) dialogView.findViewById(ViewIds.dialog_finger_touch_button_ignore);
		noMoreShowButton = (DratetoButton) dialogView.findViewById(ViewIds.dialog_finger_touch_button_no_more_show);
		String ignoreTextKey = "FINGER_TOUCH_DIALOG_IGNORE";
		if (useBiometric) {
			ignoreTextKey = "BIOMETRIC_DIALOG_IGNORE";
		}
		ignoreButton.setText(layoutProps.getProperty(ignoreTextKey));
		String noMoreShowTextKey = "FINGER_TOUCH_DIALOG_NO_MORE_SHOW";
		if (useBiometric) {
			noMoreShowTextKey = "BIOMETRIC_DIALOG_NO_MORE_SHOW";
		}
		noMoreShowButton.setText(layoutProps.getProperty(noMoreShowTextKey));

		ignoreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Ignoring stores nothing and leaves the dialog straight away.
				navigateAfterDialog();
			}
		});

		noMoreShowButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Clears the dialog preference and stores "0" in the touch record, the same stored
				// outcome as switching off, but with a different toast.
				EncryptedPreferences settings = new EncryptedPreferences(activity);
				settings.load();
				settings.putBoolean(PrefKeys.FINGER_TOUCH_DIALOG, false);

				FinanceDatabase fdb = new FinanceDatabase(activity);
				String userId = CipherUtils.encryptString(PluginRegistry.pluginCallbacks.getMp());
				fdb.updateTouchRecord(accountKey, userId, accInfo.getBrokerId(), "0");

				ToastUtil.makeText(activity, layoutProps.getProperty(useBiometric ? "BIOMETRIC_TOAST_NO_MORE_SHOW" : "FINGER_TOUCH_TOAST_NO_MORE_SHOW"), Toast.LENGTH_LONG).show();
				navigateAfterDialog();
			}
		});

		// accountKey, which the setting is stored under, must be built before getSwitchState runs, because
		// that call decrypts it.
		if (UserGroup.getInstance().getCurrentUser() != null) {
			// The guard checks the current user afresh, but the branch uses userInfo as it was
			// captured when the fragment was built.
			if (userInfo.isAccountLogin()) {
				accountKey = app.prefs2.CipherUtils.encryptString(accInfo.getBranchCode() + "-" + accInfo.getAccountNo());
			} else {
				// Example: an empty keyed-in ID falls back to getKeyInAc. In branch key mode,
				// branch "001" and key-in account "A1" give encryptString("001-A1"), replacing the
				// key built above.
				accountKey = PluginRegistry.pluginCallbacks.getInputUserId();
				if (TextUtils.isEmpty(accountKey))
					accountKey = PluginRegistry.pluginCallbacks.getKeyInAc();
				accountKey = app.prefs2.CipherUtils.encryptString(accountKey);
				if (accInfo.isBranchKey())
					accountKey = CipherUtils.encryptString(accInfo.getBranchCode() + "-" + PluginRegistry.pluginCallbacks.getKeyInAc());
			}
		}

		// In biometric mode the switch row is hidden and a single enable button is shown instead;
		// it can only store "1".
		if (useBiometric) {
			dialogView.findViewById(ViewIds.dialog_finger_touch_layout_switch).setVisibility(View.GONE);

			enableButton = (DratetoButton) dialogView.findViewById(ViewIds.dialog_finger_touch_button_enable);
			enableButton.setVisibility(View.VISIBLE);
			// A fixed opaque ARGB color, not a skin color.
			enableButton.setBackgroundColor(0xFF0C8BCE);
			enableButton.setText(layoutProps.getProperty("BIOMETRIC_DIALOG_SWITCH"));

			enableButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					saveFingerprintSetting(true);
				}
			});
		} else {
			dialogView.findViewById(ViewIds.dialog_finger_touch_layout_switch).setBackgroundColor(SkinUtility.getColor(ThemeColors.headerBackground));
			TextView switchOnText = (TextView) dialogView.findViewById(ViewIds.dialog_finger_touch_switch_on);
			switchOnText.setText(layoutProps.getProperty("FINGER_TOUCH_DIALOG_SWITCH"));

			switchButton = (SwitchButton) dialogView.findViewById(ViewIds.dialog_finger_touch_switch_button);

			// The switch is set before its listener is attached, so this initial turnOn or turnOff
			// cannot trigger a save.
			if (getSwitchState().equals("1")) {
				switchButton.turnOn();
			} else {
				switchButton.turnOff();
			}
			switchButton.setOnCheckedChangeListener(new SwitchButton.CheckedChangeListener() {
				@Override
				public void onCheckedChanged(boolean isOn) {
					// Every toggle stores the new state and navigates away at once.
					saveFingerprintSetting(isOn);
				}
			});
		}

		return dialogView;
	}

}
