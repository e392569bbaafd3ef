/*
 * Shows a menu of warrant and stock-option functions read from configuration and routes each
 * choice to another screen. onCreate loads the message and config properties; onCreateView reads
 * parallel name and code arrays and builds a themed list under a custom action bar. A row click
 * maps its code to a FunctionList constant: most codes send an EventManager event titled with the
 * row name, while SOS opens a broker dialog built from the SOS_* config entries. Picking a broker
 * sends a StockOptionListV2 event carrying a query parameter for that broker.
 */
package com.drateto.function;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import app.dialog.DialogHelper;
import app.navigation.BehaviorUtility;
import theme.ThemeColor;

import com.drateto.variable.object.WarrantParameter;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.widget.CustomDialog;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.SimpleListAdapter;

public class StockOptionV2 extends BaseStockFragment {
	private final String TAG = "StockOptionV2";

	/**
	 * Layout *
	 */
	private LinearLayout rootLayout;
	private ListView menuList;

	/**
	 * Language *
	 */
	private String[] menuNames;

	/**
	 * Entry i is the FunctionList name for list row i, so this array and menuNames must have the
	 * same length and order.
	 */
	private String[] menuCodes;

	/**
	 * Parameter *
	 */
	// 目前點選的動作
	private int selectedIndex;

	// 元件的代號註解
	enum FunctionList {
		SOS, SOT, WARRANT_FILTER, WARRANT_CALCULATOR, WARRANT_HOT, RISK_HEDGING;
	}

	private final boolean enableFlag = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// layoutProperties supplies display text, and stringProperties supplies the broker
		// settings that showBrokerList reads later.
		layoutProperties = AppConfigHelper.getMessages(activity);
		stringProperties = AppConfigHelper.getConfig(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle b) {
		functionHost.setMenuEnabled(true);

		menuNames = getStringArray2("MENU_I18_Name2");
		menuCodes = getStringArray2("MENU_I18_Code2");

		for (int i = 0; i < menuNames.length; ++i) {
		}

		rootLayout = new LinearLayout(activity);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.setBackgroundColor(SkinUtility
				.getSkinColor(ThemeColor.BACKGROUND));
		LinearLayout.LayoutParams layoutRootParam = 
				new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT);
		rootLayout.setLayoutParams(layoutRootParam);

		// Actionbar
		View actionBarView = inflater.inflate(LayoutRes.actionbar_style_simple,
				container, false);

		/**
		 * 標題
		 */
		getActionBar().setDisplayOptions(16);
		getActionBar().setCustomView(actionBarView);
		DratetoTextView txtTitle = (DratetoTextView) actionBarView
				.findViewById(ViewIds.actionbar_title);
		txtTitle.setTextSize(DisplayUtil.getScaledSize(activity, 20));
		txtTitle.setGravity(Gravity.CENTER);
		txtTitle.setText(layoutProperties.getProperty("STOCK_INFO_TITLE"));

		/**
		 * 返回
		 */
		DratetoActionBarButton btnBack = (DratetoActionBarButton) actionBarView
				.findViewById(ViewIds.actionbar_left);
		btnBack.setText(layoutProperties.getProperty("BACK", ""));
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Back pops the fragment back stack rather than calling the activity's back
				// action.
				getParentFragmentManager().popBackStack();
			}
		});

		/**
		 * List View 選單
		 */
		LinearLayout.LayoutParams layoutListParam = 
				new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
		// Weight 1 lets the list take the remaining height of the vertical root.
		layoutListParam.weight = 1;

		SimpleListAdapter listAdapter = new SimpleListAdapter(
				activity, menuNames);
		menuList = new ListView(activity);
		menuList.setBackgroundColor(SkinUtility
				.getSkinColor(ThemeColor.BACKGROUND));
		menuList.setContentDescription("ListView");
		menuList.setAdapter(listAdapter);
		// A transparent cache color hint keeps the themed background visible while the list
		// scrolls.
		menuList.setCacheColorHint(0x00000000);
		menuList.setDividerHeight(1);
		menuList.setDivider(activity.getResources().getDrawable(
				android.R.drawable.divider_horizontal_bright));
		menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v,
					final int position, long id) {
				selectedIndex = position;
				final String functionCode = menuCodes[position];
				final String functionName = menuNames[position];

				// valueOf throws IllegalArgumentException for any code not named in FunctionList,
				// so every code in MENU_I18_Code2 must match a constant exactly.
				switch (FunctionList.valueOf(functionCode)) {
				case SOS:
					/* 埋MessageCenter */
					BehaviorUtility.getInstance().addEventByKey(
							"SotkcBusiness");
					showBrokerList(functionName, functionCode);
					break;
				case SOT: {
					Bundle bundle = new Bundle();
					bundle.putString("title", functionName);

					sendEventManagerEvent(
							"StockOptionTarget", bundle);
					break;
				}
				case WARRANT_FILTER: {
					Bundle bundle = new Bundle();
					bundle.putString("title", functionName);

					sendEventManagerEvent(
							"WarrantFilter", bundle);
					break;
				}
				case WARRANT_CALCULATOR: {
					Bundle bundle = new Bundle();
					bundle.putString("title", functionName);

					sendEventManagerEvent(
							"StockOptionCalculator", bundle);
					break;
				}
				case WARRANT_HOT: {
					Bundle bundle = new Bundle();
					bundle.putString("title", functionName);

					sendEventManagerEvent(
							"WarrantPopularRank", bundle);
					break;
				}
				case RISK_HEDGING: {
					Bundle bundle = new Bundle();
					bundle.putString("title", functionName);

					sendEventManagerEvent(
							"StockWarrantRiskHedging", bundle);
					break;
				}
				default:
					break;
				}
			}
		});
		rootLayout.addView(menuList, layoutListParam);
		return rootLayout;
	}

	/**
	 * These arrays are loaded once, on the first showBrokerList call, and reused afterwards.
	 */
	protected String brokerCodes[];
	protected String brokerNames[];
	protected String defaultBrokers[];
	protected CustomDialog brokerDialog;

	public void showBrokerList(String functionName, String functionCode) {
		if (brokerCodes == null) {
			// getProperty returns null when the stored value is not a String, so each SOS_* key is
			// first split as a comma-separated string ("A,B" gives ["A","B"]) and otherwise cast
			// from the raw entry as an array.
			if (stringProperties.getProperty("SOS_Code") != null) {
				brokerCodes = stringProperties.getProperty("SOS_Code")
						.split(",");
			} else if (stringProperties.get("SOS_Code") != null) {
				brokerCodes = (String[]) stringProperties.get("SOS_Code");
			}
		}

		if (brokerNames == null) {
			if (stringProperties.getProperty("SOS_Name") != null) {
				brokerNames = stringProperties.getProperty("SOS_Name")
						.split(",");
			} else if (stringProperties.get("SOS_Name") != null) {
				brokerNames = (String[]) stringProperties.get("SOS_Name");
			}
		}

		if (defaultBrokers == null) {
			if (stringProperties.getProperty("SOS_DEFAULT") != null) {
				defaultBrokers = stringProperties
						.getProperty("SOS_DEFAULT").split(",");
			} else if (stringProperties.get("SOS_DEFAULT") != null) {
				defaultBrokers = (String[]) stringProperties
						.get("SOS_DEFAULT");
			}
		}

		if (defaultBrokers != null && !defaultBrokers[0].equals("")) {
			for (int i = 0; i < brokerCodes.length; i++) {
				if (brokerCodes[i].equals(defaultBrokers[0])) {
					break;
				}
			}
		}
		// Dialog rows come from brokerNames while the click indexes brokerCodes, so the two arrays
		// must be parallel.
		brokerDialog = DialogHelper.createListDialog(activity,
				functionName, brokerNames, true,
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v,
							int position, long id) {
						// The title is an issuing-broker label followed by the chosen broker's
						// code.
						String title = "發行劵商：" + brokerCodes[position];
						WarrantParameter params = new WarrantParameter();
						params.setSecurities(brokerCodes[position]);
						params.setSendQRYType(1);

						Bundle b = new Bundle();
						// The serialized parameter object carries the broker code to the list
						// screen.
						b.putSerializable("StockOptionParam", params);
						b.putString("StockOptionListTitle", title);
						sendEventManagerEvent(
								"StockOptionListV2", b);

						// The dialog is closed after the event is sent.
						brokerDialog.dismiss();
					}
				});
		brokerDialog.show();

	}

}
