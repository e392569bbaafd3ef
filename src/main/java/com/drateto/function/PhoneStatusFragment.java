/*
 * Shows a scrolling page of plain text listing device settings, server connections and app details
 * under the title passed in. onCreate loads the property sets and reads the title from
 * configBundle. onCreateView builds the action bar and fills one TextView with the result of
 * buildPhoneStatus(). buildPhoneStatus pairs each label from the messages file with a static
 * DeviceConfig value, then adds one line per socket from NetworkManager, then the app version, the
 * current time, the app id and one last setting. The text is built once when the view is made, so
 * it does not change while the page is open.
 */
package com.drateto.function;

import android.app.ActionBar;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.events.SettingsStore;
import app.net.NetworkManager;
import app.net.SocketClient;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.DeviceConfig;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import app.util.PhoneDialer;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;

public class PhoneStatusFragment extends BaseStockFragment {

	private final boolean enabled = false;

	private String functionName;
	private String functionId;

	/**
	 * Each line is a label, then a value, then NEWLINE. A missing label key gives "", so the value
	 * still prints alone. A null String field is appended as the text "null".
	 */
	private StringBuffer buildPhoneStatus() {
		StringBuffer buffer = new StringBuffer();

		buffer.append(layoutProperties.getProperty("PHONE_STATUS_ITEM1", ""));
		buffer.append(DeviceConfig.setting05);
		buffer.append(NEWLINE);

		buffer.append(layoutProperties.getProperty("PHONE_STATUS_ITEM2", ""));
		buffer.append(DeviceConfig.setting06);
		buffer.append(NEWLINE);

		buffer.append(layoutProperties.getProperty("PHONE_STATUS_ITEM3", ""));
		buffer.append(DeviceConfig.setting07);
		buffer.append(NEWLINE);

		buffer.append(layoutProperties.getProperty("PHONE_STATUS_ITEM4", ""));
		// ITEM4 is paired with setting09 and ITEM5 with setting08, so labels do not follow field
		// order. Keep each label with its value if lines are reordered.
		buffer.append(DeviceConfig.setting09);
		buffer.append(NEWLINE);

		buffer.append(layoutProperties.getProperty("PHONE_STATUS_ITEM5", ""));
		buffer.append(DeviceConfig.setting08);
		buffer.append(NEWLINE);

		buffer.append(layoutProperties.getProperty("PHONE_STATUS_ITEM6", ""));
		buffer.append(DeviceConfig.setting10);
		buffer.append(NEWLINE);

		buffer.append(layoutProperties.getProperty("PHONE_STATUS_ITEM7", ""));
		buffer.append(DeviceConfig.setting11);
		buffer.append(NEWLINE);

		buffer.append(layoutProperties.getProperty("PHONE_STATUS_ITEM8", ""));
		// An sdkVersion of 0 prints as empty text. Any other value is boxed and printed in
		// decimal, for example 28 gives "28".
		buffer.append(DeviceConfig.sdkVersion == 0 ? "" : DeviceConfig.sdkVersion);
		buffer.append(NEWLINE);

		buffer.append(layoutProperties.getProperty("PHONE_STATUS_ITEM9", ""));
		buffer.append(DeviceConfig.setting13);
		buffer.append(NEWLINE);

		buffer.append(layoutProperties.getProperty("PHONE_STATUS_ITEM10", ""));
		buffer.append(DeviceConfig.setting14);
		buffer.append(NEWLINE);

		buffer.append(layoutProperties.getProperty("PHONE_STATUS_ITEM11", ""));
		buffer.append(DeviceConfig.setting01);
		buffer.append(NEWLINE);

		buffer.append(layoutProperties.getProperty("PHONE_STATUS_ITEM12", ""));
		buffer.append(DeviceConfig.setting16);
		buffer.append(NEWLINE);

		buffer.append(layoutProperties.getProperty("PHONE_STATUS_ITEM13", ""));
		buffer.append(DeviceConfig.setting17);
		buffer.append(NEWLINE);

		NetworkManager networkManager = NetworkManager.getInstance();
		// Each socket adds a line of the form serverName=shortHost. A null array adds no socket
		// lines, and an empty array adds none either.
		SocketClient[] scs = networkManager.getSockets();

		if (scs != null) {
			for (SocketClient sc : scs) {
				buffer.append(sc.serverName);
				buffer.append("=");
				// The socket's label is preferred over its current address when it is set.
				String host = sc.label != null ? sc.label : sc.currentAddress;
				buffer.append(networkManager.extractShortHost(host));
				buffer.append(NEWLINE);
			}
		}

		buffer.append(layoutProperties.getProperty("PHONE_STATUS_ITEM15", ""));
		buffer.append(CommonInfo.appVersion);
		buffer.append(NEWLINE);

		buffer.append(layoutProperties.getProperty("PHONE_STATUS_ITEM16", ""));
		// The pattern uses HH, a 24-hour clock, so 14:05:09 on the same day prints as 140509.
		buffer.append(PhoneDialer.formatNow("yyyyMMddHHmmss"));
		buffer.append(NEWLINE);

		buffer.append(layoutProperties.getProperty("PHONE_STATUS_ITEM17", ""));
		// Unlike the DeviceConfig fields, a null appId prints as empty text instead of "null".
		buffer.append(SettingsStore.appId == null ? "" : SettingsStore.appId);
		buffer.append(NEWLINE);
		
		buffer.append(layoutProperties.getProperty("PHONE_STATUS_ITEM19", ""));
		buffer.append(DeviceConfig.setting18);
		buffer.append(NEWLINE);
		
		return buffer;
	}

	/**
	 * Being static, this constant is set before any instance exists, so buildPhoneStatus can use
	 * it even though it is declared later.
	 */
	private static final String NEWLINE = "\n";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		layoutProperties = AppConfigHelper.getMessages(activity);
		stringProperties = AppConfigHelper.getConfig(activity);

		// The keys are case-sensitive: the title comes from "functionName" and the id from
		// "functionID". An absent key leaves the field null.
		functionName = configBundle.getString("functionName");
		functionId = configBundle.getString("functionID");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View actionbar = inflater.inflate(LayoutRes.actionbar_style_simple, container, false);

		DratetoActionBarButton left = (DratetoActionBarButton) actionbar.findViewById(ViewIds.actionbar_left);
		left.setText(layoutProperties.getProperty("BACK", ""));
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getFragmentManager().popBackStack();
			}
		});

		DratetoTextView title = (DratetoTextView) actionbar.findViewById(ViewIds.actionbar_title);
		title.setTextSize(DisplayUtil.dpToPx(activity, 20));
		title.setGravity(Gravity.CENTER);
		title.setText(functionName);

		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(actionbar);
		
		LinearLayout contentView = new LinearLayout(activity);
		contentView.setBackgroundColor(Color.BLACK);
		contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		contentView.setOrientation(LinearLayout.VERTICAL);

		// A ScrollView holds a single child. Wrapping the TextView in it lets a long list of
		// servers scroll instead of being cut off.
		ScrollView scrollView = new ScrollView(activity);
		scrollView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		TextView msgText = new TextView(activity);
		// The left padding of 10 is in raw pixels. The text size is 16 dp converted to pixels and
		// set with COMPLEX_UNIT_PX, so Android does not scale it a second time.
		msgText.setPadding(10, 0, 0, 0);
		msgText.setTextColor(Color.WHITE);
		msgText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 16));
		msgText.setText(buildPhoneStatus());

		scrollView.addView(msgText);
		contentView.addView(scrollView);
		return contentView;
	}

}
