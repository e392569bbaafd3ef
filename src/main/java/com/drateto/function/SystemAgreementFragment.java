/*
 * Builds the service-terms screen: it inflates a shared system-info layout, installs a custom
 * action bar whose back button pops the parent back stack, and fills nine text rows from message
 * properties. onCreate loads the messages and the row text size before onCreateView uses them. The
 * action-bar layout and back button depend on whether CommonInfo.stockIndex is 3.
 */
package com.drateto.function;

import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.navigation.StockAppUtils;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;

/**
 * 服務條款
 */
public class SystemAgreementFragment extends BaseStockFragment {
	/**
	 * Nine row views filled in onCreateView; only rows 7–9 keep their layout visibility.
	 */
	private TextView versionItem1;
	private TextView versionItem2;
	private TextView versionItem3;
	private TextView versionItem4;
	private TextView versionItem5;
	private TextView versionItem6;
	private TextView versionItem7;
	private TextView versionItem8;
	private TextView versionItem9;
	private final String pageName = "SystemAgreeMentFrame";
	private final boolean isEnabled = false;
	/**
	 * Integer resource read in onCreate, then converted as a dp value to pixels for each row.
	 */
	private int textSize;
	private View backButton;
	private View rootView = null;
	private View actionBarView = null;

	public SystemAgreementFragment(){
		super();
	}

	/**
	 * Uses activity, so it runs from onCreate after the base class has set it up.
	 */
	private void loadTextSize(){
		this.textSize = StockAppUtils.getIntegerById(this.activity, ResourceIntegers.system_version_frame_context_text_size);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Loaded here so that every getProperty call in onCreateView has messages to read; missing
		// keys give "".
		layoutProperties = AppConfigHelper.getMessages(activity);
		loadTextSize();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(LayoutRes.fragment_system_info_common, container, false);
		// stockIndex 3 uses the v2 layout with an image back button and a colored title. Other
		// values use the simple layout with a "BACK" text button and a centered title.
		if(CommonInfo.stockIndex == 3){
			actionBarView = inflater.inflate(LayoutRes.actionbar_normal_v2, container, false);
			backButton = actionBarView.findViewById(ViewIds.left);
			backButton.setBackgroundResource(DrawableRes.btn_back_2);
			TextView actionBarTitle = (TextView) actionBarView.findViewById(ViewIds.text);
			actionBarTitle.setTextColor(-1);
			actionBarTitle.setText(layoutProperties.getProperty("SYSTEM_AGREEMENT_TITLE", ""));
		}else{
			actionBarView = inflater.inflate(LayoutRes.actionbar_style_simple, container, false);
			DratetoActionBarButton actionBarLeft = (DratetoActionBarButton) actionBarView.findViewById(ViewIds.actionbar_left);
			backButton = actionBarLeft;
			actionBarLeft.setText(layoutProperties.getProperty("BACK", ""));
			DratetoTextView tvTitle = (DratetoTextView) actionBarView.findViewById(ViewIds.actionbar_title);
			tvTitle.setTextSize(DisplayUtil.dpToPx(activity, 20));
			tvTitle.setGravity(Gravity.CENTER);
			tvTitle.setText(layoutProperties.getProperty("SYSTEM_AGREEMENT_TITLE", ""));
		}
		// Popping the parent fragment manager's back stack returns to the screen that opened this
		// one.
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getParentFragmentManager().popBackStack();
			}
		});
		// setDisplayOptions replaces every display flag with the single value
		// ActionBar.DISPLAY_SHOW_CUSTOM, so only the custom view is shown.
		getActionBar().setDisplayOptions(16);
		getActionBar().setCustomView(actionBarView);
		LinearLayout contentView = (LinearLayout) rootView.findViewById(ViewIds.contentView);
		// Rows 1–6 are set to GONE but still fitted and given text, each as a label property
		// followed by a value.
		versionItem1 = (TextView) contentView.findViewById(ViewIds.system_info_item1);
		versionItem1.setVisibility(View.GONE);
		// Fitted with empty text against the full screen width and the textSize converted to
		// pixels, then the text is set on the next line.
		DisplayUtil.fitText(versionItem1, "", (int) DisplayUtil.getScreenWidth(activity), DisplayUtil.dpToPx(activity, textSize));
		// Label plus the app name from the string resources.
		versionItem1.setText(layoutProperties.getProperty("SYSTEM_VERSION_ITEM1", "") + activity.getString(ResourceIds.app_name));
		versionItem2 = (TextView) contentView.findViewById(ViewIds.system_info_item2);
		versionItem2.setVisibility(View.GONE);
		DisplayUtil.fitText(versionItem2, "", (int) DisplayUtil.getScreenWidth(activity), DisplayUtil.dpToPx(activity, textSize));
		versionItem2.setText(layoutProperties.getProperty("SYSTEM_VERSION_ITEM2", "") +CommonInfo.versionItem2Value);
		versionItem3 = (TextView) contentView.findViewById(ViewIds.system_info_item3);
		versionItem3.setVisibility(View.GONE);
		DisplayUtil.fitText(versionItem3, "", (int) DisplayUtil.getScreenWidth(activity), DisplayUtil.dpToPx(activity, textSize));
		versionItem3.setText(layoutProperties.getProperty("SYSTEM_VERSION_ITEM3", "") +CommonInfo.getVersionItem3Value());
		versionItem4 = (TextView) contentView.findViewById(ViewIds.system_info_item4);
		versionItem4.setVisibility(View.GONE);
		DisplayUtil.fitText(versionItem4, "", (int) DisplayUtil.getScreenWidth(activity), DisplayUtil.dpToPx(activity, textSize));
		versionItem4.setText(layoutProperties.getProperty("SYSTEM_VERSION_ITEM4", "") +CommonInfo.getVersionItem4Value());
		versionItem5 = (TextView) contentView.findViewById(ViewIds.system_info_item5);
		versionItem5.setVisibility(View.GONE);
		DisplayUtil.fitText(versionItem5, "", (int) DisplayUtil.getScreenWidth(activity), DisplayUtil.dpToPx(activity, textSize));
		versionItem5.setText(layoutProperties.getProperty("SYSTEM_VERSION_ITEM5", "") +CommonInfo.getVersionItem5Value());
		versionItem6 = (TextView) contentView.findViewById(ViewIds.system_info_item6);
		versionItem6.setVisibility(View.GONE);
		DisplayUtil.fitText(versionItem6, "", (int) DisplayUtil.getScreenWidth(activity), DisplayUtil.dpToPx(activity, textSize));
		// Label plus the Android release string of the device.
		versionItem6.setText(layoutProperties.getProperty("SYSTEM_VERSION_ITEM6", "") +Build.VERSION.RELEASE);
		versionItem7 = (TextView) contentView.findViewById(ViewIds.system_info_item7);
		// Rows 7–9 stay visible and start with two full-width spaces as an indent.
		DisplayUtil.fitText(versionItem7, "", (int) DisplayUtil.getScreenWidth(activity), DisplayUtil.dpToPx(activity, textSize));
		versionItem7.setText("　　"+layoutProperties.getProperty("SYSTEM_VERSION_ITEM7", ""));
		versionItem8 = (TextView) contentView.findViewById(ViewIds.system_info_item8);
		DisplayUtil.fitText(versionItem8, "", (int) DisplayUtil.getScreenWidth(activity), DisplayUtil.dpToPx(activity, textSize));
		versionItem8.setText("　　"+layoutProperties.getProperty("SYSTEM_VERSION_ITEM8", ""));
		versionItem9 = (TextView) contentView.findViewById(ViewIds.system_info_item9);
		DisplayUtil.fitText(versionItem9, "", (int) DisplayUtil.getScreenWidth(activity), DisplayUtil.dpToPx(activity, textSize));
		versionItem9.setText("　　"+layoutProperties.getProperty("SYSTEM_VERSION_ITEM9", ""));
		// The action bar is already set, so only the content layout is returned.
		return rootView;
	}
}
