/*
 * Lets the user pick one of three connection options from a spinner and then passes control to
 * server selection. onAttach loads the saved choice (default "0") and the pixel sizes before any
 * view is built, so it must run before onCreateView. When CarrierSession says the menu should not
 * be shown, onCreateView applies the stored choice and moves on at once, without building a view.
 * Otherwise the spinner and updateDescriptions keep chargeType and the three description texts in
 * step. Connect writes the choice to CarrierSession, CommonInfo.telecomCharge, NetworkManager and
 * the cache key "charge" before calling goToServerSelection.
 */
package com.drateto.function;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import app.auth.CarrierSession;
import app.dialog.DialogHelper;
import app.login.TestIpEditor;
import app.net.NetworkManager;

import com.drateto.variable.TelecomCharge;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SqliteCacheUtil;
import com.drateto.widget.ColorSpinnerAdapter;

public class ChargeFragment extends BaseStockFragment {
	
	/**
	 * Inflated only in onCreateView's menu path; updateDescriptions looks up its text views here,
	 * so it must not run before inflation.
	 */
	protected View contentView = null;
	private View actionBarView = null;
	private TextView titleView;
	protected TextView hintView;
	protected TextView providerDescView;
	protected TextView methodDescView;
	protected TextView offlinePushDescView;
	protected Spinner chargeSpinner;
	/**
	 * The option as a decimal string "0", "1" or "2", equal to the spinner position. It is read
	 * from the cache, changed by the spinner and parsed on Connect.
	 */
	protected String chargeType;
	protected int paddingPx;
	protected int textSizePx;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// A missing cache entry falls back to "0", the first spinner entry.
		chargeType = SqliteCacheUtil.loadString(activity, "charge");
		if (chargeType == null) {
			chargeType = "0";
		}

		this.layoutProperties = AppConfigHelper.getMessages(activity);
		this.stringProperties = AppConfigHelper.getConfig(activity);

		// Padding and text size are converted from dp to pixels once here; the text calls below
		// pass COMPLEX_UNIT_PX so the values are not scaled again.
		paddingPx = DisplayUtil.dpToPx(activity, 5);
		textSizePx = DisplayUtil.dpToPx(activity, 18);
	} 
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// 判斷是否要顯示電信商選單
		if (!CarrierSession.shouldShowTele(activity)) {
			// Skip path: the cached choice is applied as is and the method returns null, so
			// nothing from the menu path is inflated.
			CarrierSession.setCarrierType(Integer.parseInt(chargeType));
			CommonInfo.telecomCharge = TelecomCharge.fromType(CarrierSession.getCarrierType());
			goToServerSelection();
			return null;
		}

		actionBarView = inflater.inflate(LayoutRes.actionbar_normal, container, false);
		// When stockIndex is 3 this second inflation replaces the first, and only the v3 action
		// bar is used.
		if(CommonInfo.stockIndex == 3)
			actionBarView = inflater.inflate(LayoutRes.actionbar_normal_v3, container, false);
		
		actionBarView.setBackgroundResource(DrawableRes.bg_title_charge);
		titleView = (TextView) actionBarView.findViewWithTag("Text");
		titleView.setTextColor(Color.WHITE);
		titleView.setText(layoutProperties.getProperty("CHARGE_TITLE", ""));

		// A long press on the title opens the test IP editor, unless NetworkManager already always
		// connects to the test IP.
		if(!NetworkManager.getInstance().isAlwaysConnectTestIp()) {
			titleView.setOnLongClickListener(new TestIpEditor(activity));
		}
		
		// The screen has nowhere to go back to, so both side buttons are hidden but still take up
		// space.
		Button btnLeft = (Button) actionBarView.findViewWithTag("BtnLeft");
		btnLeft.setVisibility(View.INVISIBLE);
		Button btnRight = (Button) actionBarView.findViewWithTag("BtnRight");
		btnRight.setVisibility(View.INVISIBLE);
		
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setBackgroundDrawable(null);
		getActionBar().setCustomView(actionBarView);
		
		contentView = inflater.inflate(LayoutRes.fragment_charge, container, false);
		contentView.setBackgroundColor(Color.BLACK);
		chargeSpinner = (Spinner) contentView.findViewById(ViewIds.spinner1);
		// The order of these three labels fixes the meaning of positions 0, 1 and 2 in chargeType
		// and in updateDescriptions.
		String[] inetSpins = new String[]{layoutProperties.getProperty("INTERNET"),
										  layoutProperties.getProperty("CHT_INTERNET"),
										  layoutProperties.getProperty("FET_INTERNET")};

		ColorSpinnerAdapter spinnerAdapter = new ColorSpinnerAdapter(activity, inetSpins);
		spinnerAdapter.setTextSize(textSizePx);
		spinnerAdapter.setTextColor(Color.WHITE);
		spinnerAdapter.setGravity(Gravity.CENTER);

		chargeSpinner.setAdapter(spinnerAdapter);
		chargeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				// A selection stores the position as the new chargeType and redraws the
				// descriptions to match; nothing is saved until Connect.
				chargeType = Integer.toString(pos);
				updateDescriptions(Integer.toString(pos));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		// Restores the saved choice on the spinner, for example "2" selects the third label.
		chargeSpinner.setSelection(Integer.valueOf(chargeType));
		
		hintView = (TextView) contentView.findViewById(ViewIds.textView1);
		hintView.setTextColor(Color.WHITE);
		hintView.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
		DisplayUtil.fitText(hintView, layoutProperties.getProperty("PLEASE_CHOICE_CHARGE"), (int) DisplayUtil.getScreenWidth(activity), textSizePx);
		// Fills the description texts right away rather than waiting for the spinner's selection
		// callback.
		updateDescriptions(chargeType);
		
		((LinearLayout) contentView.findViewById(ViewIds.buttonGroup)).setVisibility(View.VISIBLE);
		Button ok = (Button) contentView.findViewById(ViewIds.ok);
		ok.setText(layoutProperties.getProperty("CHARGE_CONNECT", "Connect"));
		ok.setContentDescription("確定連線");
		ok.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
		
		ok.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				int carrierType;
				NetworkManager telegramManager = NetworkManager.getInstance();
				// If chargeType cannot be parsed, the catch applies option 0 the same way, so the
				// session, telecomCharge and connect mode are always set before moving on.
				try {
					carrierType = Integer.parseInt(chargeType);
					CarrierSession.setCarrierType(carrierType);
					CommonInfo.telecomCharge = TelecomCharge.fromType(carrierType);
					telegramManager.setForceConnectMode(carrierType);
				} catch (NumberFormatException e) {
					carrierType = 0;
					CarrierSession.setCarrierType(carrierType);
					CommonInfo.telecomCharge = TelecomCharge.fromType(carrierType);
					telegramManager.setForceConnectMode(carrierType);
				}

				// The value saved comes back from CarrierSession, so the cache holds what was
				// actually applied, for example "0" after the fallback.
				SqliteCacheUtil.saveString(activity, "charge", Integer.toString(CarrierSession.getCarrierType()));
				goToServerSelection();
			}
			
		});
		
		Button cancel = (Button) contentView.findViewById(ViewIds.cancel);
		cancel.setText(layoutProperties.getProperty("EXIT_PROGRAM", "Exit"));
		cancel.setContentDescription("離開系統");
		cancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);		
		cancel.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {

				// Confirming the exit dialog finishes the activity and then ends the whole process
				// with System.exit(0).
				DialogHelper.createMessageDialog(activity, -999, layoutProperties.getProperty("MSG_NOTIFICATION"),
						layoutProperties.getProperty("THANK_USE_SYSTEM"), layoutProperties.getProperty("EXIT_PROGRAM"),
						new DialogInterface.OnClickListener() {
 
							@Override
							public void onClick(DialogInterface dialog, int which) {
								activity.finish();
								System.exit(0);
							}
				
				}, false).show();
			}
			
		});
		
		return contentView;
	}

	/**
	 * Asks functionHost to load the GetServer event of LoginManager; "Back" is false in the config
	 * bundle.
	 */
	protected void goToServerSelection(){
		Bundle data = new Bundle();
		
		Bundle config = new Bundle();
		config.putBoolean("Back", false);
		
		data.putBundle("Config", config);
		data.putString("FunctionType", "LoginManager");
		data.putString("FunctionEvent", "GetServer");
		
		functionHost.loadState(data);	
	}
	
	/**
	 * Looks up the three description views each time it is called, styles them and sets their text
	 * for the given option. Option "0" hides the method text, and options "1" and "2" show their
	 * own method text. Any other value leaves the texts as they were.
	 */
	protected void updateDescriptions(String chargeType) {
		providerDescView = (TextView) contentView.findViewById(ViewIds.textView2);
		providerDescView.setTextColor(Color.WHITE);
		providerDescView.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
		providerDescView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);

		methodDescView = (TextView) contentView.findViewById(ViewIds.textView3);
		methodDescView.setTextColor(Color.WHITE);
		methodDescView.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
		methodDescView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);	
		
		offlinePushDescView = (TextView) contentView.findViewById(ViewIds.textView4);
		offlinePushDescView.setTextColor(Color.WHITE);
		offlinePushDescView.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
		offlinePushDescView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
		
		if (chargeType.equals("0")) {
			providerDescView.setText(layoutProperties.getProperty("INTERNET_DESCRIPTION"));
			methodDescView.setVisibility(View.GONE);
			offlinePushDescView.setText(layoutProperties.getProperty("OFFLINE_PUSH_SERVICE_DESCRIPTION"));
		} else if (chargeType.equals("1")) {
			providerDescView.setText(layoutProperties.getProperty("CHT_DESCRIPTION"));
			methodDescView.setVisibility(View.VISIBLE);
			methodDescView.setText(layoutProperties.getProperty("CHT_METHOD"));
			offlinePushDescView.setText(layoutProperties.getProperty("OFFLINE_PUSH_SERVICE_DESCRIPTION"));
		} else if (chargeType.equals("2")) {
			providerDescView.setText(layoutProperties.getProperty("FET_DESCRIPTION"));
			methodDescView.setVisibility(View.VISIBLE);
			methodDescView.setText(layoutProperties.getProperty("FET_METHOD"));
			offlinePushDescView.setText(layoutProperties.getProperty("OFFLINE_PUSH_SERVICE_DESCRIPTION"));
		} 
		
		// postInvalidate asks for a redraw from any thread, so the texts are updated on the next
		// frame.
		methodDescView.postInvalidate();
		providerDescView.postInvalidate();
		offlinePushDescView.postInvalidate();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back opens the same exit dialog as the Exit button. The method returns true for every
		// key, so no key event is passed on.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			DialogHelper.createMessageDialog(activity, -999, layoutProperties.getProperty("MSG_NOTIFICATION"),
					layoutProperties.getProperty("THANK_USE_SYSTEM"), layoutProperties.getProperty("EXIT_PROGRAM"),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							activity.finish();
							System.exit(0);
						}

					}, false).show();
		}
		return true;
	}
	
}
