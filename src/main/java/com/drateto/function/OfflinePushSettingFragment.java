/*
 * Shows a two-choice spinner that turns offline push off or on, and stores the choice. onAttach
 * loads the message properties and the function id and name from configBundle. onCreateView then
 * builds a custom action bar, fills the spinner from createModeAdapter and selects the position
 * returned by readPushStatus. The field pushStatus holds the current choice as "0" or "1",
 * matching spinner positions; the selection listener compares it with the picked position, sets
 * statusChanged and calls savePushSetting, which writes only after a real change. The adapter,
 * status reading, saving and styling each act only when functionId is "OfflinePushSetting".
 */
package com.drateto.function;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import app.prefs2.EncryptedPreferences;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SqliteCacheUtil;
import com.drateto.variable.utility.ToastUtil;

public class OfflinePushSettingFragment extends BaseStockFragment {
    private View contentView;
    private TextView titleText;
    private TextView descriptionText;
    private TextView summaryText;
    private TextView titleView;
    private Button backButton;
    private Button rightButton;
    private Spinner modeSpinner;
    private final boolean forceDisabled = false;
    private String functionId;
    private String functionName;
    private View actionBarView = null;
    /**
     * Current choice as a position string: "0" means off and "1" means on. It starts as "1", but
     * readPushStatus replaces it when functionId is OfflinePushSetting.
     */
    private String pushStatus = "1";
    /**
     * Set by the selection listener; savePushSetting writes nothing unless it is true.
     */
    private boolean statusChanged = false;
    private ArrayAdapter<String> modeAdapter = null;

    /**
     * Builds the spinner entries in the order off, on, so position 0 means off and 1 means on, the
     * same codes pushStatus uses. Labels come from layoutProperties, with empty strings as
     * fallback. For any other functionId it returns null.
     */
    private ArrayAdapter<String> createModeAdapter() {
        modeAdapter = null;

        if (functionId.equals("OfflinePushSetting")) {
            modeAdapter = new ArrayAdapter<String>(activity, R.layout.spinner_textview,
                    new String[]{layoutProperties.getProperty("OFFLINE_PUSH_OFF", ""),
                            layoutProperties.getProperty("OFFLINE_PUSH_ON", "")});
        }

        return modeAdapter;
    }

    /**
     * Maps the cached setting to a spinner position string. If either cache key, offlinePushStatus
     * or OfflinePushSetting, is null or empty, the result is "0"; otherwise the stored text
     * decides. The result is also kept in pushStatus, which the selection listener later compares
     * against.
     */
    private String readPushStatus() {
        if (functionId.equals("OfflinePushSetting")) {
            if (SqliteCacheUtil.loadString(activity, "offlinePushStatus") == null
                    || SqliteCacheUtil.loadString(activity, "offlinePushStatus").equals("")
                    || SqliteCacheUtil.loadString(activity, "OfflinePushSetting") == null
                    || SqliteCacheUtil.loadString(activity, "OfflinePushSetting").equals("")) {
                pushStatus = "0";
            } else {
                if (SqliteCacheUtil.loadString(activity, "OfflinePushSetting") == null
                        && SqliteCacheUtil.loadString(activity, "OfflinePushSetting").equals(""))
                    pushStatus = SqliteCacheUtil.loadString(activity, "offlinePushStatus");
                else
                    pushStatus = SqliteCacheUtil.loadString(activity, "OfflinePushSetting");

                // Only the exact text "true" counts as on; "false" or any other value gives "0".
                if (pushStatus.equals("true"))
                    pushStatus = "1";
                else
                    pushStatus = "0";
            }
        }

        return pushStatus;
    }

    /**
     * Persists pushStatus only after a real change. The value is written as "true" or "false"
     * under both cache keys, and through EncryptedPreferences under functionId, and then a toast
     * reports the new mode. Example: pushStatus "1" stores "true" three times and shows
     * OFFLINE_PUSH_MODE_ON.
     */
    private void savePushSetting() {
        if (statusChanged) {
            if (functionId.equals("OfflinePushSetting")) {
                EncryptedPreferences preferences = new EncryptedPreferences(activity);
                // initDefault is called on the new preferences object before any putString.
                preferences.initDefault();

                if (pushStatus.equals("1")) {
                    SqliteCacheUtil.saveString(activity, "offlinePushStatus", "true");
                    SqliteCacheUtil.saveString(activity, "OfflinePushSetting", "true");
                    preferences.putString(functionId, "true");
                } else {
                    SqliteCacheUtil.saveString(activity, "offlinePushStatus", "false");
                    SqliteCacheUtil.saveString(activity, "OfflinePushSetting", "false");
                    preferences.putString(functionId, "false");
                }

                if (pushStatus.equals("1")) {
                    ToastUtil.makeText(activity,
                            layoutProperties.getProperty("OFFLINE_PUSH_MODE_ON")).show();
                } else {
                    ToastUtil.makeText(activity,
                            layoutProperties.getProperty("OFFLINE_PUSH_MODE_OFF")).show();
                }
            }
        }
    }

    /**
     * Fills and styles the three labels of fragment_system_setting_combine. The prompt and the
     * "Description:" heading are fitted to the screen width at an 18-based pixel size, and the
     * long description is set at 18 dip.
     */
    private void styleContentViews() {
        if (functionId.equals("OfflinePushSetting")) {
            titleText = (TextView) contentView.findViewById(R.id.textView1);
            titleText.setTextColor(Color.WHITE);
            titleText.setPadding(5, 5, 5, 5);
            DisplayUtil.fitText(titleText,
                    layoutProperties.getProperty("PLEASE_CHOICE_OFFLINE_PUSH_MODE", ""),
                    (int) DisplayUtil.getScreenWidth(activity), DisplayUtil.getPixelSize(activity, 18));
            descriptionText = (TextView) contentView.findViewById(R.id.textView2);
            descriptionText.setTextColor(Color.WHITE);
            descriptionText.setPadding(5, 5, 5, 5);
            DisplayUtil.fitText(descriptionText, layoutProperties.getProperty("DESCRIPTION", "") + ":",
                    (int) DisplayUtil.getScreenWidth(activity), DisplayUtil.getPixelSize(activity, 18));
            summaryText = (TextView) contentView.findViewById(R.id.textView3);
            // Two full-width spaces indent the first line of the description.
            summaryText.setText("\u3000\u3000" + layoutProperties.getProperty("SYSTEM_SETTING_OFFLINE_PUSH_MODE_DESCRIPTION", ""));
            summaryText.setTextColor(Color.WHITE);
            summaryText.setPadding(5, 5, 5, 5);
            summaryText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0F);
        }
    }

    /**
     * Reads the properties and the function id and name here so they are ready before
     * onCreateView, which needs functionId for the adapter and functionName for the title.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.layoutProperties = AppConfigHelper.getMessages(activity);
        this.stringProperties = AppConfigHelper.getConfig(activity);
        functionName = configBundle.getString("functionName");
        functionId = configBundle.getString("functionID");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Actionbar
        actionBarView = inflater.inflate(R.layout.actionbar_normal, container, false);
        // For uiVersion 3 the v3 action bar layout replaces the one inflated just above.
        if (CommonInfo.uiVersion == 3) {
            actionBarView = inflater.inflate(R.layout.actionbar_normal_v3, container, false);
        }
        backButton = (Button) actionBarView.findViewWithTag("BtnLeft");
        backButton.setText(layoutProperties.getProperty("BACK", ""));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
        rightButton = (Button) actionBarView.findViewWithTag("BtnRight");
        // The right button is hidden but still takes its space in the bar.
        rightButton.setVisibility(View.INVISIBLE);
        titleView = ((TextView) actionBarView.findViewWithTag(("Text")));
        titleView.setTextColor(Color.WHITE);
        titleView.setText(functionName);
        // Put custom actionBar into the ActionBarView
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setBackgroundDrawable(null);
        getActionBar().setCustomView(actionBarView);
        contentView = inflater.inflate(R.layout.fragment_system_setting_combine, container, false);
        contentView.setBackgroundColor(Color.BLACK);
        modeSpinner = (Spinner) contentView.findViewById(R.id.spinner1);
        modeAdapter = createModeAdapter();
        modeAdapter.setDropDownViewResource(R.layout.spinner_drop_textview);
        modeSpinner.setAdapter(modeAdapter);
        modeSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Compares the picked position with pushStatus as text. Example: with pushStatus
                // "0", position 1 sets statusChanged, makes pushStatus "1", and savePushSetting
                // stores "true". Picking the current position clears statusChanged, so nothing is
                // written.
                if (pushStatus.equals(Integer.toString(position))) {
                    statusChanged = false;
                } else {
                    statusChanged = true;
                    pushStatus = Integer.toString(position);
                }
                savePushSetting();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // readPushStatus updates pushStatus before the selection is made, so when the listener
        // reports this same position it sees no change and neither saves nor shows a toast.
        modeSpinner.setSelection(Integer.parseInt(readPushStatus()));
        // Styling runs after contentView is inflated, because it looks up the labels inside it.
        styleContentViews();
        return contentView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
