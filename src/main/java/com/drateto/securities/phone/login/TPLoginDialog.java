package com.drateto.securities.phone.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.text.InputType;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import app.util.CertSignFacade;
import app.util.CertificateUtils;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.FingerprintAuthenticator;
import com.drateto.securities.object.ServerEntry;
import com.drateto.securities.object.UserInfo;

/**
 * The trade login dialog: ID, password, branch and account, then a LoginController runs the
 * login with a LoginOption built from them. Only one login runs at a time (isBusy).
 */
public class TPLoginDialog {
	/** Time of the last user action in a trade page; 0 asks for a new login. */
	public static long lastActivityTime;
	private static boolean busy;

	public final ACCInfo accInfo = ACCInfo.getInstance();
	public final Activity activity;
	public final ITPLoginHelper loginHelper;
	public final TPLoginInfo loginInfo;
	public Spinner accountSpinner;
	public EditText accountInput2;
	public String[][] branchList = new String[0][2];
	public boolean isWarningShown;
	public String password = "";
	public int retryCount;

	private final LoginStateListener stateListener;
	private final ITPNotification notification;
	private final FingerprintAuthenticator fingerprintAuthenticator;
	private final DialogMessageHandler messageHandler;
	private AlertDialog dialog;
	private EditText idInput;
	private EditText passwordInput;
	private UserInfo userInfo;
	private String loginName = "";
	private String phoneNumber = "";
	private int loginMode;
	private int loginType;
	private boolean accountManagerMode;

	public TPLoginDialog(ITPLoginHelper helper, LoginStateListener listener, ITPNotification notification,
			TPLoginInfo loginInfo, FingerprintAuthenticator fingerprintAuthenticator) {
		this.loginHelper = helper;
		this.activity = helper.getActivity();
		this.stateListener = listener;
		this.notification = notification;
		this.loginInfo = loginInfo;
		this.fingerprintAuthenticator = fingerprintAuthenticator;
		this.messageHandler = new DialogMessageHandler(this);
	}

	public static boolean isBusy() {
		return busy;
	}

	/** The certificate serial, subject and expiry date the user holds for broker pid. */
	public static String[] loadLoginStrings(Activity activity, String pid, String uid) {
		return new String[] { CertSignFacade.getCertSerial(activity, pid, uid), CertSignFacade.getCertSubject(activity, pid, uid),
				CertificateUtils.getCertExpireDate(activity, pid, uid) };
	}

	/**
	 * The device's IP and last known longitude and latitude ("" where not known or not permitted),
	 * sent with a login.
	 */
	public static String[] getLocationInfo(Activity activity, String pid, String account) {
		String ip = ACCInfo.getInstance().getLocalIP();
		String lon = "";
		String lat = "";
		try {
			LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
			Location location = manager == null ? null : manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (location != null) {
				lon = String.valueOf(location.getLongitude());
				lat = String.valueOf(location.getLatitude());
			}
		} catch (SecurityException e) {
			// no location permission: sent without a position
		}
		return new String[] { ip == null ? "" : ip, lon, lat };
	}

	public boolean isTabletScreen() {
		return (activity.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	public void setLoginName(String name) {
		this.loginName = name == null ? "" : name;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber == null ? "" : phoneNumber;
	}

	public void setLoginMode(int mode) {
		this.loginMode = mode;
	}

	public void setLoginType(int type) {
		this.loginType = type;
	}

	public void setAccountManagerMode(boolean accountManagerMode) {
		this.accountManagerMode = accountManagerMode;
	}

	/** Fills the ID from a saved account entry. */
	public void setAccountItem(ServerEntry entry) {
		if (entry != null) {
			setLoginName(entry.getDecodedUrl());
		}
	}

	/** Takes the ID of a login that an account entry reports and logs in again with it. */
	public void applyLoginResult(ServerEntry entry) {
		setAccountItem(entry);
		showDefaultLoginDialog();
		// A dialog that hands the login to its own page (CSCTPLoginDialog) builds no form.
		if (entry != null && idInput != null) {
			idInput.setText(loginName);
		}
	}

	/** Clears the entered password and branch list before a new login. */
	public void initAccountState() {
		password = "";
		branchList = new String[0][2];
		isWarningShown = false;
		retryCount = 0;
	}

	public void showDialog() {
		showDefaultLoginDialog();
	}

	/** Shows the login form: ID, password, branch and account. */
	public void showDefaultLoginDialog() {
		LinearLayout form = new LinearLayout(activity);
		form.setOrientation(LinearLayout.VERTICAL);
		idInput = new EditText(activity);
		idInput.setHint(ACCInfo.getMessageOrDefault("LOGIN_ID_HINT", "ID"));
		idInput.setText(userInfo != null ? userInfo.getDecodedId() : loginName);
		passwordInput = new EditText(activity);
		passwordInput.setHint(ACCInfo.getMessageOrDefault("LOGIN_PW_HINT", "Password"));
		passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		accountSpinner = new Spinner(activity);
		accountSpinner.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, branchNames()));
		accountInput2 = new EditText(activity);
		accountInput2.setHint(ACCInfo.getMessageOrDefault("LOGIN_AC_HINT", "Account"));
		form.addView(idInput);
		form.addView(passwordInput);
		form.addView(accountSpinner);
		form.addView(accountInput2);
		dismissDialog();
		dialog = new AlertDialog.Builder(activity)
				.setTitle(ACCInfo.getMessageOrDefault("LOGIN_TITLE", "Login"))
				.setView(form)
				.setPositiveButton(ACCInfo.getMessageOrDefault("LOGIN", "Login"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						password = passwordInput.getText().toString();
						startLogin();
					}
				})
				.setNegativeButton(ACCInfo.getMessageOrDefault("CANCEL", "Cancel"), null)
				.create();
		dialog.show();
	}

	public void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/** Marks the start of a login (the form is about to show); busy is its request round trip (startLogin). */
	public void onLoginStart() {
		lastActivityTime = System.currentTimeMillis();
	}

	/** Runs the login with what the form holds. */
	public void startLogin() {
		if (busy) {
			return;
		}
		onLoginStart();
		busy = true;
		LoginOption option = new LoginOption();
		option.userId = idInput != null ? idInput.getText().toString().trim() : loginName;
		option.password = password;
		int branch = accountSpinner != null ? accountSpinner.getSelectedItemPosition() : -1;
		option.bid = branch >= 0 && branch < branchList.length ? branchList[branch][0] : "";
		option.account = accountInput2 != null ? accountInput2.getText().toString().trim() : "";
		option.loginLevel = loginMode;
		option.mode = loginType;
		option.keepAccount = accountManagerMode;
		option.deviceInfo = phoneNumber;
		option.loginTag = stateListener;
		option.notification = new ITPNotification() {
			public void onNotification(android.os.Message message) {
				busy = false;
				if (notification != null) {
					notification.onNotification(message);
				}
				if (stateListener != null) {
					stateListener.onCompleted();
				}
			}
		};
		LoginController controller = new LoginController(loginHelper, option, loginInfo, fingerprintAuthenticator);
		UserInfo user = userInfo != null ? userInfo : new UserInfo();
		user.setId(option.userId);
		controller.setUser(user);
		controller.start();
	}

	/** The handler that shows the login's messages in this dialog's activity. */
	public DialogMessageHandler getMessageHandler() {
		return messageHandler;
	}

	private String[] branchNames() {
		String[] names = new String[branchList.length];
		for (int i = 0; i < branchList.length; i++) {
			names[i] = branchList[i][0] + (branchList[i][1] == null ? "" : " " + branchList[i][1]);
		}
		return names;
	}
}
