/*
 * Shows a form that adds, changes or unlocks a watch PIN for one trading login account and saves
 * it to the local database. onCreate parses the INFO argument into a mode and, outside add mode,
 * an account id, and onCreateView and the later methods all read those fields. onCreateView
 * chooses the account list and then builds the action bar and the form. The action bar's confirm
 * button runs submitPasswordForm. It checks the fields and compares the login password with the
 * chosen user's stored one. It then calls saveAccount, which picks lockWatchPin or updateWatchPin
 * by mode and shows a toast with the result, and then the fragment goes back.
 */
package com.drateto.trade.account;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.prefs2.DebugLog;
import com.drateto.function.DrawableRes;
import app.settings.LayoutIds;
import com.drateto.function.ViewIds;
import app.util.PrefStore;

import com.drateto.finance.sqlite.DratetoDatabase;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.vote.widget.DialogUtility;
import com.drateto.variable.object.CommonInfo;

public class AccountPasswordFragment extends BaseFragment{
	private ViewGroup rootView;
	private Spinner accountSpinner;
	private String[] accountNumbers;
	private UserGroup userGroup;
	private ACCInfo accInfo;
	private String mode;
	/**
	 * Holds the hex-encoded account taken from INFO; it is only set outside add mode, and
	 * convertItems and selectedUserIndex decode it.
	 */
	private String[] accountInfoList;
	private EditText userPasswordField;
	private EditText watchPasswordField;
	private EditText confirmPasswordField;
	/**
	 * Default PIN length, replaced in setupViews when loginHelper holds PINCODE_MAX_LENGTH.
	 */
	private int pinMaxLength=4;
	private Toast toast = null;

	// onCreate, as WatchAccountFragment's: onCreateView reads what it sets (accInfo, userGroup, mode)
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		userGroup = UserGroup.getInstance();
		accInfo=ACCInfo.getInstance();
		String info="";
		if(getArguments()!=null)
		    info=getArguments().getString("INFO", "");
		DebugLog.log(info);
		// INFO is "<mode>,<account>"
		if(!TextUtils.isEmpty(info)){
			// In add mode INFO is "新增交易登入帳號," and split drops the trailing empty string, leaving
			// one element, so this mode check is what keeps index 1 from being read there.
			mode=info.split(",")[0];
			if(!mode.equals("新增交易登入帳號")){
				accountInfoList=info.split(",")[1].split(",");
			}
		}
		if(userGroup.getUserNamesWithDetails() == null){
			DialogUtility.showSimpleAlertDialog(activity, ACCInfo.getMessage("NO_ACCOUNT_ERROR_MESSAGE"));
			activity.onBackPressed();
		}
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LayoutInflater adChoInflater = activity.getLayoutInflater();
		rootView = (ViewGroup) adChoInflater.inflate(LayoutIds.add_watch_account, null);
		// action bar
		View actionBar = adChoInflater.inflate(LayoutIds.trade_actionbar_normal, container, false);
		// Single-id mode lists the comma-separated ids of user 0; otherwise there is one entry per
		// user, so a spinner position is also a user index for selectedUserIndex.
		if(accInfo.isSingleIdMode()){
			accountNumbers = userGroup.getUser(0).getId().split(",");
		}else{
			accountNumbers = userGroup.getUserNamesWithDetails();
		}
		setupActionBar(actionBar);
		setupViews();
		setTopBarVisible(true);
		return rootView;
	}


	/**
	 * Decodes each hex item, joins the results with commas and splits again, so a decoded value
	 * that holds a comma becomes several entries: two items decoding to "A" and "B,C" give
	 * ["A","B","C"]. An empty array gives one empty string, because "".split(",") returns [""].
	 */
	private String[] convertItems(String[] items){
		StringBuilder data=new StringBuilder();
		for(int i=0;i<items.length;i++){
			if(data.length()==0){
				data.append(app.prefs2.FileStorage.hexToString(items[i]));
			}else{
				data.append(",");
				data.append(app.prefs2.FileStorage.hexToString(items[i]));
			}
		}
		return data.toString().split(",");
	}

	private void setupViews() {
		ArrayAdapter<String> dataAdapter;
		if(mode.equals("新增交易登入帳號")){
			// the user list's names are the decoded IDs already; the single-ID list is hex
			dataAdapter = new ArrayAdapter<String>(activity, LayoutIds.watch_spinner_textview, accInfo.isSingleIdMode() ? convertItems(accountNumbers) : accountNumbers);
			dataAdapter.setDropDownViewResource(LayoutIds.spinner_drop_textview);
			accountSpinner = (Spinner) rootView.findViewById(ViewIds.ID_spinner);
			accountSpinner.setAdapter(dataAdapter);
		}else{
			// Outside add mode the spinner shows only the account passed in INFO, drawn in white,
			// and it is disabled below because that account cannot be changed here.
			dataAdapter =new ArrayAdapter<String>(activity, LayoutIds.watch_spinner_textview, convertItems(accountInfoList)) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					View view = super.getView(position, convertView, parent);
					TextView tv = (TextView) view.findViewById(ViewIds.text1);
					tv.setTextColor(Color.WHITE);
					return view;
				}
			};
			dataAdapter.setDropDownViewResource(LayoutIds.spinner_drop_textview);
			accountSpinner = (Spinner) rootView.findViewById(ViewIds.ID_spinner);
			accountSpinner.setAdapter(dataAdapter);
			accountSpinner.setEnabled(false);
		}
		userPasswordField = (EditText) rootView.findViewById(ViewIds.ED_UserPW);
		watchPasswordField = (EditText) rootView.findViewById(ViewIds.ED_WatchPW);
		confirmPasswordField = (EditText) rootView.findViewById(ViewIds.ED_CWatchPW);
		// Only the first element of the stored array is read, and a non-numeric value makes
		// Integer.valueOf throw.
		if(TPLibAdapter.getInstanceFor(activity).loginHelper.containsKey("PINCODE_MAX_LENGTH"))
			pinMaxLength=Integer.valueOf(((String[]) TPLibAdapter.getInstanceFor(activity).loginHelper.getValue("PINCODE_MAX_LENGTH"))[0]);
		// LengthFilter caps both PIN fields at pinMaxLength and submitPasswordForm demands at
		// least that many, so a PIN must be exactly that long: with 4, "123" is rejected and a
		// fifth digit cannot be typed. The login password field has no filter.
		watchPasswordField.setFilters(new InputFilter[] {
				new InputFilter.LengthFilter(pinMaxLength) });
		watchPasswordField.setHint("請輸入"+pinMaxLength+"位數字密碼");
		confirmPasswordField.setFilters(new InputFilter[] {
				new InputFilter.LengthFilter(pinMaxLength) });
	}

	/**
	 * Falls back to a new unattached View when nothing has focus, so getWindowToken always has a
	 * view to call on.
	 */
	public static void hideKeyboard(Activity activity) {
		InputMethodManager inputMethodManager = (InputMethodManager)  activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
		View view = activity.getCurrentFocus();
		if (view == null) {
			view = new View(activity);
		}
		inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	private void setupActionBar(View actionBar) {
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setBackgroundDrawable(null);
		getActionBar().setCustomView(actionBar);

		TextView title = (TextView) actionBar.findViewWithTag("Text");
		// The title shows the raw mode string from INFO.
		title.setText(mode);

		// left button
		Button button = (Button) actionBar.findViewWithTag("BtnLeft");
		button.setText(layoutProps.getProperty("CANCEL", "取消"));
		if(CommonInfo.stockIndex==0) actionBar.findViewWithTag("BtnLeft").setBackgroundResource(DrawableRes.phn_btn_selector_transparent);
		actionBar.findViewWithTag("BtnLeft").setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				activity.onBackPressed();
			}
		});

		// right button
		button = (Button) actionBar.findViewWithTag("BtnRight");
		button.setText(layoutProps.getProperty("OK", "確認"));
		actionBar.findViewWithTag("BtnRight").setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				submitPasswordForm();
			}
		});
	}

	private void submitPasswordForm(){
		// Both PIN fields must reach pinMaxLength, while the login password only needs to be
		// non-empty.
		if (userPasswordField.length() == 0 || watchPasswordField.length() < pinMaxLength || confirmPasswordField.length() < pinMaxLength) {
			DialogUtility.showSimpleAlertDialog(activity,
					"尚有資料未輸入完畢");
		} else {
			// The spinner position is used as the index into userGroup, except in single-id mode,
			// where every account belongs to user 0. Outside add mode the
			// spinner holds a single entry, so the passed account's user is looked up by its id.
			if (!userPasswordField.getText().toString().equals(userGroup.getUser(selectedUserIndex()).getPassword())) {
				DialogUtility.showSimpleAlertDialog(activity,
						"登入密碼錯誤，請重新輸入");
				return;
			}
			// The two PINs are compared only after the login password has matched, so a wrong
			// password is reported first.
			if (!watchPasswordField.getText().toString().equals(confirmPasswordField.getText().toString())) {
				DialogUtility.showSimpleAlertDialog(activity,
						"兩組手錶密碼不相符，請重新輸入");
				return;
			}
			// The keyboard is hidden before onBackPressed, while the current activity still holds
			// the focused view.
			saveAccount();
			AccountPasswordFragment.hideKeyboard(activity);
			activity.onBackPressed();
		}
	}

	/**
	 * Reuses one Toast, so a new message replaces the shown text instead of queueing another
	 * toast.
	 */
	private void showToast(String message) {
		if (toast == null)
			toast = Toast.makeText(getContext(), message, Toast.LENGTH_SHORT);
		else {
			toast.setText(message);
		}

		toast.show();
	}

	private int selectedUserIndex(){
		// Outside add mode the id is decoded from accountInfoList[0] and its user's position in
		// getGroup is used.
		return accInfo.isSingleIdMode() ? 0 : mode.equals("新增交易登入帳號") ? accountSpinner.getSelectedItemPosition()
				: userGroup.getGroup().indexOf(userGroup.findUserById(app.prefs2.FileStorage.hexToString(accountInfoList[0])));
	}

	private void saveAccount(){
		// Opens a new database helper on each save.
		DratetoDatabase db=new DratetoDatabase(activity);
		boolean isSuccess=false;
		if(mode.equals("新增交易登入帳號")){
			isSuccess=db.lockWatchPin(accInfo.getBrokerId(), userGroup.getUser(selectedUserIndex()).getId(),
					userGroup.getUser(selectedUserIndex()).getPassword(), watchPasswordField.getText().toString());
		}else{
			// Change and unlock both pass "0", the same value WatchAccountFragment tests in a
			// record's fifth field to show the change button instead of unlock.
			isSuccess=db.updateWatchPin(accInfo.getBrokerId(), userGroup.getUser(selectedUserIndex()).getId(), watchPasswordField.getText().toString(), "0");
		}
		// A mode that matches none of the cases shows no toast.
		if(isSuccess){
			switch (mode) {
				case "解鎖交易登入帳號":
					showToast("解鎖成功！");
					break;
				case "變更手錶密碼":
					showToast("變更成功！");
					break;
				case "新增交易登入帳號":
					showToast("新增成功！");
					break;

			}
		}else{
			switch (mode) {
				case "解鎖交易登入帳號":
					showToast("解鎖失敗！");
					break;
				case "變更手錶密碼":
					showToast("變更失敗！");
					break;
				case "新增交易登入帳號":
					showToast("新增失敗！");
					break;
			}
		}

	}

}
