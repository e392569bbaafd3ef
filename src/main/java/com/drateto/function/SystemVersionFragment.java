/*
 * Builds a screen listing app, device and connection details. onCreate loads the label set into
 * layoutProperties and reads the body text size, and onCreateView uses both, so it relies on
 * onCreate having run first. onCreateView installs a custom action bar whose layout and title
 * depend on CommonInfo.stockIndex, with a back button that pops the parent back stack. It fills
 * nine rows of the shared fragment_system_info_common layout with a localized label followed by a
 * value, hides rows 10 to 18, and puts a multi-line status report from buildStatusText into row
 * 19.
 */
package com.drateto.function;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.events.SettingsStore;
import app.net.NetworkManager;
import app.net.SocketClient;
import app.navigation.StockAppUtils;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.DeviceConfig;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import app.util.PhoneDialer;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;

/**
 * Row TextViews are written only during onCreateView and nothing refreshes them later, so every
 * value, including the status report, reflects the moment the view was created.
 */
public class SystemVersionFragment extends BaseStockFragment {

    private final String frameName = "SystemVersionFrame";
    private final boolean initialized = false;
    private View rootView = null;
    private View bottomView = null;
    private View actionBarView = null;
    private TextView subTitleText, subTitle2Text, appNameText, companyText, item3Text, item4Text, item5Text;
    private TextView osVersionText, statusText;
    private TextView item7Text, item8Text, item9Text;
    /**
     * Unscaled body text size from an integer resource, set in onCreate through updateTextSize; it
     * stays 0 until then.
     */
    private int contextTextSize;
    private View backButton;

    /**
     * Produces lines of the form label, value, newline, with labels looked up in layoutProperties
     * and empty when a key is missing. The order is fixed: thirteen device settings, one line per
     * socket, then app version, a yyyyMMddHHmmss date-time, the stored setting value and a last
     * device setting. The StringBuffer is returned as is because TextView.setText takes any
     * CharSequence.
     */
    private StringBuffer buildStatusText() {
        StringBuffer statusBuffer = new StringBuffer();
        // An sdkVersion of 0 prints nothing after the ITEM8 label, while 33 prints the label
        // followed by 33; the two ternary branches box to Object, which append converts to text.
        statusBuffer.append(layoutProperties.getProperty("PHONE_STATUS_ITEM1", "")).append(DeviceConfig.setting05).append("\n")
                .append(layoutProperties.getProperty("PHONE_STATUS_ITEM2", "")).append(DeviceConfig.setting06).append("\n")
                .append(layoutProperties.getProperty("PHONE_STATUS_ITEM3", "")).append(DeviceConfig.setting07).append("\n")
                .append(layoutProperties.getProperty("PHONE_STATUS_ITEM4", "")).append(DeviceConfig.setting09).append("\n")
                .append(layoutProperties.getProperty("PHONE_STATUS_ITEM5", "")).append(DeviceConfig.setting08).append("\n")
                .append(layoutProperties.getProperty("PHONE_STATUS_ITEM6", "")).append(DeviceConfig.setting10).append("\n")
                .append(layoutProperties.getProperty("PHONE_STATUS_ITEM7", "")).append(DeviceConfig.setting11).append("\n")
                .append(layoutProperties.getProperty("PHONE_STATUS_ITEM8", ""))
                .append(DeviceConfig.sdkVersion == 0 ? "" : DeviceConfig.sdkVersion).append("\n")
                .append(layoutProperties.getProperty("PHONE_STATUS_ITEM9", "")).append(DeviceConfig.setting13).append("\n")
                .append(layoutProperties.getProperty("PHONE_STATUS_ITEM10", "")).append(DeviceConfig.setting14).append("\n")
                .append(layoutProperties.getProperty("PHONE_STATUS_ITEM11", "")).append(DeviceConfig.setting01).append("\n")
                .append(layoutProperties.getProperty("PHONE_STATUS_ITEM12", "")).append(DeviceConfig.setting16).append("\n")
                .append(layoutProperties.getProperty("PHONE_STATUS_ITEM13", "")).append(DeviceConfig.setting17).append("\n");

        // one line per server connection
        final NetworkManager networkConnector = NetworkManager.getInstance();
        // A null array writes no server lines, and an empty one likewise adds none.
        final SocketClient[] clientList = networkConnector.getSockets();
        if (clientList != null) {
            for (final SocketClient client : clientList) {
                statusBuffer.append(client.serverName).append("=");
                // The socket's label wins over its current address; extractShortHost then shortens
                // whichever was chosen, giving a line like serverName=host.
                final String hostName = client.label != null ? client.label : client.currentAddress;
                statusBuffer.append(networkConnector.extractShortHost(hostName)).append("\n");
            }
        }

        // The date-time comes out as 14 digits, year through second, and a null stored value is
        // replaced by an empty string so the word null is not shown on that line.
        statusBuffer.append(layoutProperties.getProperty("PHONE_STATUS_ITEM15", "")).append(CommonInfo.appVersion).append("\n")
                .append(layoutProperties.getProperty("PHONE_STATUS_ITEM16", ""))
                .append(PhoneDialer.formatDateTime("yyyyMMddHHmmss")).append("\n")
                .append(layoutProperties.getProperty("PHONE_STATUS_ITEM17", ""))
                .append(SettingsStore.storedValue == null ? "" : SettingsStore.storedValue).append("\n")
                .append(layoutProperties.getProperty("PHONE_STATUS_ITEM19", "")).append(DeviceConfig.setting18).append("\n");

        return statusBuffer;
    }

    /**
     * Only the raw resource value is kept here; scaling to the display happens in onCreateView.
     */
    private void updateTextSize() {
        contextTextSize = StockAppUtils.getIntegerById(activity, R.integer.system_version_frame_context_text_size);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must happen before onCreateView, because every title and row label there is looked up in
        // layoutProperties.
        layoutProperties = AppConfigHelper.getMessages(activity);
        updateTextSize();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_system_info_common, container, false);
        bottomView = rootView.findViewById(R.id.down);
        // Computed once and shared by rows 1 to 9 and the status row; the two subtitles use a
        // scaled 14 instead.
        float textSize = DisplayUtil.scaleDimen(activity, contextTextSize);
        int textColor = (int) DisplayUtil.getTextColor(activity);
        // Index 3 gets an image back button and a white title from SYSTEM_VERSION_TITLE; every
        // other index gets a text back button labeled from BACK and a centered SYSTEM_INFO_TITLE
        // at a scaled size of 20. The ids and the cast to DratetoActionBarButton must match the
        // layout inflated in each branch.
        if (CommonInfo.stockIndex == 3) {
            actionBarView = inflater.inflate(R.layout.actionbar_normal_v2, container, false);
            backButton = actionBarView.findViewById(R.id.left);
            backButton.setBackgroundResource(R.drawable.btn_back_2);

            TextView titleTextView = (TextView) actionBarView.findViewById(R.id.text);
            titleTextView.setTextColor(Color.WHITE);
            titleTextView.setText(layoutProperties.getProperty("SYSTEM_VERSION_TITLE", ""));
        } else {
            actionBarView = inflater.inflate(R.layout.actionbar_style_simple, container, false);
            backButton = actionBarView.findViewById(R.id.actionbar_left);
            ((DratetoActionBarButton) backButton).setText(layoutProperties.getProperty("BACK", ""));
            DratetoTextView titleTextView = (DratetoTextView) actionBarView.findViewById(R.id.actionbar_title);
            titleTextView.setTextSize(DisplayUtil.scaleDimen(activity, 20));
            titleTextView.setGravity(Gravity.CENTER);
            titleTextView.setText(layoutProperties.getProperty("SYSTEM_INFO_TITLE", ""));
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button only calls getParentFragmentManager().popBackStack(); no state is saved here first.
                getParentFragmentManager().popBackStack();
            }
        });
        // 16: show the custom view
        getActionBar().setDisplayOptions(16);
        getActionBar().setCustomView(actionBarView);

        LinearLayout contentView = (LinearLayout) rootView.findViewById(R.id.contentView);
        subTitleText = (TextView) contentView.findViewById(R.id.subTitle);
        // The subtitle containers are made visible explicitly rather than relying on the layout's
        // default.
        contentView.findViewById(R.id.subTitle_layout).setVisibility(View.VISIBLE);
        int padding = (int) DisplayUtil.scaleDimen(activity, 10);
        DisplayUtil.setTextStyle(subTitleText, layoutProperties.getProperty("SYSTEM_VERSION_TITLE"), textColor, DisplayUtil.scaleDimen(activity, 14));
        // The layout params are changed in place without setLayoutParams; this works because the
        // freshly inflated view has not been laid out yet, so the margin applies at its first
        // layout.
        LinearLayout.LayoutParams subTitleParams = (LinearLayout.LayoutParams) subTitleText.getLayoutParams();
        subTitleParams.leftMargin = padding;
        contentView.findViewById(R.id.subTitle2_layout).setVisibility(View.VISIBLE);
        subTitle2Text = (TextView) contentView.findViewById(R.id.subTitle2);
        DisplayUtil.setTextStyle(subTitle2Text, layoutProperties.getProperty("PHONE_STATUS_SETTING_TITLE"), textColor, DisplayUtil.scaleDimen(activity, 14));
        LinearLayout.LayoutParams subTitle2Params = (LinearLayout.LayoutParams) subTitle2Text.getLayoutParams();
        subTitle2Params.leftMargin = padding;

        appNameText = (TextView) contentView.findViewById(R.id.system_info_item1);
        // Each row is styled with empty text and then given its label plus value; a missing label
        // key leaves just the bare value.
        DisplayUtil.setTextStyle(appNameText, "", textColor, textSize);
        appNameText.setText(layoutProperties.getProperty("SYSTEM_VERSION_ITEM1", "") + activity.getString(R.string.app_name));

        companyText = (TextView) contentView.findViewById(R.id.system_info_item2);
        DisplayUtil.setTextStyle(companyText, "", textColor, textSize);
        // When the content key is missing, the fixed default company name is shown after the
        // label.
        companyText.setText(layoutProperties.getProperty("SYSTEM_VERSION_ITEM2", "") + layoutProperties.getProperty("SYSTEM_VERSION_ITEM2_CONTENT", "Example Software Ltd."));

        item3Text = (TextView) contentView.findViewById(R.id.system_info_item3);
        DisplayUtil.setTextStyle(item3Text, "", textColor, textSize);
        item3Text.setText(layoutProperties.getProperty("SYSTEM_VERSION_ITEM3", "") + CommonInfo.getScreenWidth());

        item4Text = (TextView) contentView.findViewById(R.id.system_info_item4);
        DisplayUtil.setTextStyle(item4Text, "", textColor, textSize);
        item4Text.setText(layoutProperties.getProperty("SYSTEM_VERSION_ITEM4", "") + CommonInfo.getServerUrl());

        item5Text = (TextView) contentView.findViewById(R.id.system_info_item5);
        DisplayUtil.setTextStyle(item5Text, "", textColor, textSize);
        item5Text.setText(layoutProperties.getProperty("SYSTEM_VERSION_ITEM5", "") + CommonInfo.buildKey());

        osVersionText = (TextView) contentView.findViewById(R.id.system_info_item6);
        DisplayUtil.setTextStyle(osVersionText, "", textColor, textSize);
        // Build.VERSION.RELEASE is the user-visible Android release string, not the numeric API
        // level.
        osVersionText.setText(layoutProperties.getProperty("SYSTEM_VERSION_ITEM6", "") + Build.VERSION.RELEASE);

        item7Text = (TextView) contentView.findViewById(R.id.system_info_item7);
        DisplayUtil.setTextStyle(item7Text, "", textColor, textSize);
        // Rows 7 to 9 carry only a label, prefixed with two full-width spaces so they appear
        // indented.
        item7Text.setText("　　" + layoutProperties.getProperty("SYSTEM_VERSION_ITEM7", ""));

        item8Text = (TextView) contentView.findViewById(R.id.system_info_item8);
        DisplayUtil.setTextStyle(item8Text, "", textColor, textSize);
        item8Text.setText("　　" + layoutProperties.getProperty("SYSTEM_VERSION_ITEM8", ""));

        item9Text = (TextView) contentView.findViewById(R.id.system_info_item9);
        DisplayUtil.setTextStyle(item9Text, "", textColor, textSize);
        item9Text.setText("　　" + layoutProperties.getProperty("SYSTEM_VERSION_ITEM9", ""));

        // The shared layout has rows up to 19; this screen uses 1 to 9 and 19, and GONE removes
        // the unused rows from the layout entirely instead of leaving blank space.
        contentView.findViewById(R.id.system_info_item10).setVisibility(View.GONE);
        contentView.findViewById(R.id.system_info_item11).setVisibility(View.GONE);
        contentView.findViewById(R.id.system_info_item12).setVisibility(View.GONE);
        contentView.findViewById(R.id.system_info_item13).setVisibility(View.GONE);
        contentView.findViewById(R.id.system_info_item14).setVisibility(View.GONE);
        contentView.findViewById(R.id.system_info_item15).setVisibility(View.GONE);
        contentView.findViewById(R.id.system_info_item16).setVisibility(View.GONE);
        contentView.findViewById(R.id.system_info_item17).setVisibility(View.GONE);
        contentView.findViewById(R.id.system_info_item18).setVisibility(View.GONE);

        statusText = (TextView) contentView.findViewById(R.id.system_info_item19);
        // Row 19 is made visible explicitly rather than relying on the layout's default.
        statusText.setVisibility(View.VISIBLE);
        DisplayUtil.setTextStyle(statusText, "", textColor, textSize);
        // buildStatusText runs on each view creation, so a recreated view picks up current socket
        // and setting values.
        statusText.setText(buildStatusText());

        return rootView;
    }
}
