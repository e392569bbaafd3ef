/*
 * Shows a trade-risk agreement with the action bar's side buttons hidden and only two choices.
 * Agreeing records a marker asset and opens the CHARGE page; exiting asks for confirmation, then
 * closes the session and ends the process. onCreateView must find contentView and both buttons
 * before setupContent, which can be overridden because it is protected, fills the text and wires
 * the buttons.
 */
package com.drateto.function;

import app.navigation.StockAppUtils;
import app.settings.LayoutIds;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.drateto.function.util.OnFinishService;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.utility.AppConfigHelper;

import app.plugin.PluginRegistry;
import ads.AdReporter;
import app.navigation.BehaviorUtility;

import java.util.Properties;

public class TradeRiskAgreementFragment extends BaseStockFragment {
	
	protected Button agreeButton;
	private Button exitButton;
	
	private View rootView = null;
	private View actionBar = null;
	private TextView contentView, titleView;
	
	private int textSize;
	
	/**
	 * Installs a custom action bar with the title text and both side buttons hidden.
	 */
	private void setupActionBar(LayoutInflater inflater, ViewGroup container) {
		
		actionBar = inflater.inflate(LayoutIds.actionbar_normal, container, false);

		actionBar.setBackgroundResource(DrawableRes.bg_title_charge);

		View backButton = actionBar.findViewById(ViewIds.BtnLeft);

		backButton.setVisibility(View.INVISIBLE);

		View rightBtn = actionBar.findViewWithTag("BtnRight");
		rightBtn.setVisibility(View.INVISIBLE);

		titleView = (TextView) actionBar.findViewById(ViewIds.headerName);
		titleView.setTextColor(Color.WHITE);
		titleView.setText(getString(StringRes.fo_rule_msg_title));
		
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setBackgroundDrawable(null);
		getActionBar().setCustomView(actionBar);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		textSize = StockAppUtils.getIntegerById(activity, ResourceIntegers.offline_push_description_context_text_size);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(LayoutIds.trade_risk_agreement, container, false);
		setupActionBar(inflater, container);
		
		contentView = (TextView)rootView.findViewById(ViewIds.textView01);
		
		agreeButton = (Button)rootView.findViewById(ViewIds.button01);
		exitButton = (Button)rootView.findViewById(ViewIds.button02);
		
		// Runs last because it uses contentView and both buttons found just above.
		setupContent();
		
		return rootView;
	}

	protected void setupContent(){
		
		String str = getString(StringRes.fo_rule_msg_content);
		// Fills the {fo_rule_secname} placeholder in the agreement text before it is rendered as
		// HTML.
		str = str.replace("{fo_rule_secname}", getString(StringRes.fo_rule_secname));

		contentView.setText(Html.fromHtml(str));
		
		agreeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Writes a single byte, the character "1", under the IsReadTradeRiskAgreement
				// asset name.
				byte[] b = { "1".getBytes()[0] };
				PluginRegistry.actionHandler.writeAsset(activity, "IsReadTradeRiskAgreement", b);
				
				Bundle arg = new Bundle();
				// Back set to false is passed on to the CHARGE page, which is shown in
				// content_frame.
				arg.putBoolean("Back", false);
				
				FragmentNavigator.showFragment(requireActivity(), requireActivity().getSupportFragmentManager(), EnumSet.EventType.CHARGE, arg, ViewIds.content_frame);
				
			}
		});
		
		exitButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Properties props = AppConfigHelper.getProperties(activity);
				app.dialog.DialogHelper.createConfirm(activity,
						 props.getProperty("EXIT_APP_ASK"),
						 props.getProperty("CONFIRM"),
						 new OnClickListener() {
		 
			  			 	@Override
			  			 	public void onClick(DialogInterface dialog, int which) {

					            // Session data is saved and the ad reporter cancelled before
					            // finish and System.exit, since nothing runs after the process
					            // ends.
					            BehaviorUtility.getInstance().endSession();
				              	BehaviorUtility.getInstance().saveToDb();
					            AdReporter.getInstance().cancel();
					
					        	// OnFinishService is started only when CommonInfo.showPinned is
					        	// set.
					        	if(CommonInfo.showPinned) {
					    			activity.startService(new Intent(activity, OnFinishService.class));
					            }
					        	
					        	activity.finish();
					        	System.exit(0);
			  			 	}
			  			 },
					     props.getProperty("CANCEL"),
					     new OnClickListener() {
						
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
					     },
					     new OnCancelListener() {
						
								@Override
								public void onCancel(DialogInterface dialog) {
									
									dialog.dismiss();
								}
					})
					.show();
			}
		});
	}
}
