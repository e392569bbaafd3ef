/*
 * Edits eight on/off notification flags, kept as a comma-joined string of "1"/"0" codes in
 * SettingsStore under CommonInfo.appVersion + "action". onCreate loads the stored string, or the
 * ACTIVE_BACK_DEFAULT_CODE default, into settingCodes. onCreateView builds radio groups and
 * checkboxes whose listeners write into fixed slots of that array. Two radio groups also post to
 * messageHandler, which shows or hides their music/vibrate sub-options. The back and finish
 * buttons both go through onFinishClicked, which compares the joined codes with the stored string.
 * When they differ it saves, or asks first, through saveSettings, which writes to the registered
 * StockService if there is one and to SettingsStore.
 */
package com.drateto.function;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;

import app.dialog.DialogHelper;
import app.plugin.PluginRegistry;
import app.plugin.StockService;
import app.prefs2.SettingsStore;
import theme.ThemeColor;

/**
 * Subclasses only supply initActionBar; the settings data, the views and the save logic all live
 * here.
 */
public abstract class ActiveBackSettingFragment extends BaseStockFragment {

    private final boolean keepAlive = false;
    private final String tag = "BaseActiveBack";
    private String functionName;

    protected View actionBarView;
    /**
     * Must be assigned by initActionBar. onCreateView attaches the back handler to it right after
     * that call, so leaving it null throws there.
     */
    protected DratetoActionBarButton actionBarButton;
    private View fragmentView;
    private LinearLayout extendNotifyLayout;
    private CheckBox musicCheckBox;
    private CheckBox vibrateCheckBox;
    private LinearLayout dealExtendNotifyLayout;
    private CheckBox dealMusicCheckBox;
    private CheckBox dealVibrateCheckBox;
    /**
     * One "1"/"0" string per flag, indexed by the views below. Slot 0 is the first radio group; 1
     * to 3 are the report group and its music and vibrate boxes. Slot 4 is the third group; 5 to 7
     * are the deal group and its two boxes. Listeners change it in place, and it is joined with
     * commas when compared or saved. The loaded string must split into at least eight entries, or
     * the view code throws ArrayIndexOutOfBoundsException.
     */
    private String[] settingCodes;
    /**
     * Rebuilt from scratch on each join, so no text from an earlier comparison or save carries
     * over.
     */
    private StringBuilder codeBuilder;

    /**
     * Sent as Message.arg1 to messageHandler. The handler only tests for notifyOnValue, so any
     * other arg1 is treated as off.
     */
    private final int notifyOnValue = 0;
    private final int notifyOffValue = 1;
    /**
     * what 0 drives the report section (extendNotifyLayout, musicCheckBox, vibrateCheckBox) and
     * what 1 drives the deal section. The radio listeners post instead of calling, so this runs
     * after the listener returns. Even when an initial setChecked in onCreateView fires a
     * listener, the handling waits until the layout and checkbox fields have been assigned.
     */
    private Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (msg.arg1 == notifyOnValue) {
                        extendNotifyLayout.setVisibility(View.VISIBLE);
                    } else {
                        // setChecked does not fire a checkbox's OnClickListener, so unchecking
                        // here leaves settingCodes alone; the radio listener clears slots 2 and 3
                        // itself.
                        extendNotifyLayout.setVisibility(View.GONE);
                        musicCheckBox.setChecked(false);
                        vibrateCheckBox.setChecked(false);
                    }
                    return true;

                case 1:
                    if (msg.arg1 == notifyOnValue) {
                        dealExtendNotifyLayout.setVisibility(View.VISIBLE);
                    } else {
                        // Same as the report branch: slots 6 and 7 are reset by the deal group's
                        // listener, not by these setChecked calls.
                        dealExtendNotifyLayout.setVisibility(View.GONE);
                        dealMusicCheckBox.setChecked(false);
                        dealVibrateCheckBox.setChecked(false);
                    }
                    return true;
            }
            // Any other what value is left unhandled for the Handler to pass on.
            return false;
        }
    });

    private final String zeroCode = "0";

    /**
     * Index 0 is the back button. Yes saves without a toast and leaves; no leaves without saving.
     * Because settingCodes lives only in this fragment, the unsaved edits are then dropped, and
     * the next instance reloads the stored string. Any other index is the finish button, which
     * saves at once and shows the success toast.
     */
    private void showConfirmDialog(int index) {
        if (index == 0) {
            DialogHelper.build(activity, stringProperties.getProperty("ACTIVE_BACK_DIALOG_MESSAGE"),
                    stringProperties.getProperty("YES"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            saveSettings(false);
                            getFragmentManager().popBackStack();
                        }
                    }, stringProperties.getProperty("NO"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            getFragmentManager().popBackStack();
                        }
                    }).show();
        } else {
            saveAndNotify();
        }
    }

    /**
     * Acts only when something changed: the in-memory codes are joined exactly as saveSettings
     * joins them and compared with the stored text. Example: codes
     * {"1","0","0","0","1","1","1","0"} give "1,0,0,0,1,1,1,0". If the store holds that same text,
     * back just leaves and finish only shows the toast without writing. With nothing stored yet,
     * the codes always count as changed.
     */
    private void onFinishClicked(int index) {
        if (SettingsStore.read(activity, CommonInfo.appVersion + "action") != null) {
            // new String(bytes) uses the platform default charset, matching the plain getBytes()
            // in saveSettings, so the round trip gives back the same text.
            String currentSettingCode = new String(SettingsStore.read(activity, CommonInfo.appVersion + "action"));
            int length = settingCodes.length;
            codeBuilder = new StringBuilder();

            // Every code except the last is followed by a comma, so four codes give "a,b,c,d" and
            // an empty array gives an empty string.
            for (int i = 0; i < length; i++) {
                if (i == (length - 1)) {
                    codeBuilder.append(settingCodes[i]);
                } else {
                    codeBuilder.append(settingCodes[i]).append(",");
                }
            }

            if (!currentSettingCode.equals(codeBuilder.toString())) {
                showConfirmDialog(index);
            } else {
                if (index == 0) {
                    getFragmentManager().popBackStack();
                } else {
                    ToastUtil.show(activity, stringProperties.getProperty("ACTIVE_BACK_SAVE_SUCCESS"));
                }
            }

        } else {
            showConfirmDialog(index);
        }

    }

    private void saveAndNotify() {
        saveSettings(true);
    }

    /**
     * toastResult is false on the dialog's yes path, because that path pops the fragment right
     * after saving; the finish button passes true.
     */
    private void saveSettings(boolean toastResult) {
        int length = settingCodes.length;
        codeBuilder = new StringBuilder();

        for (int i = 0; i < length; i++) {
            if (i == (length - 1)) {
                codeBuilder.append(settingCodes[i]);
            } else {
                codeBuilder.append(settingCodes[i]).append(",");
            }
        }

        // With no registered StockService only the local store is written; when present it
        // receives the same array that is joined below.
        StockService stockService = PluginRegistry.stockService;
        if (stockService != null) {
            stockService.saveArray(settingCodes);
        }

        // This key must match the one read in onCreate and onFinishClicked, or saved flags would
        // not be found on the next visit.
        SettingsStore.write(activity, CommonInfo.appVersion + "action", codeBuilder.toString().getBytes());

        if (toastResult) {
            ToastUtil.show(activity, stringProperties.getProperty("ACTIVE_BACK_SAVE_SUCCESS"));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        functionName = configBundle.getString("functionName");

        byte[] settings = SettingsStore.read(activity, CommonInfo.appVersion + "action");
        if (settings != null) {
            settingCodes = new String(settings).split(",");
        } else {
            settingCodes = layoutProperties.getProperty("ACTIVE_BACK_DEFAULT_CODE").split(",");
        }
    }

    /**
     * Called from onCreateView after actionBarView is inflated; implementations must set
     * actionBarButton, which is used on the very next line.
     */
    protected abstract void initActionBar();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated before initActionBar so the subclass can look up its button inside this view.
        actionBarView = inflater.inflate(LayoutRes.actionbar_style_simple, container, false);
        initActionBar();

        // The left button passes 0 (back) and the finish button below passes 1; onFinishClicked
        // and showConfirmDialog branch on that value.
        actionBarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFinishClicked(0);
            }
        });

        DratetoActionBarButton rightbutton = (DratetoActionBarButton) actionBarView.findViewById(ViewIds.actionbar_right);
        rightbutton.setVisibility(View.VISIBLE);
        rightbutton.setText(stringProperties.getProperty("FINISH"));
        rightbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFinishClicked(1);
            }
        });

        DratetoTextView textView = (DratetoTextView) actionBarView.findViewById(ViewIds.actionbar_title);
        textView.setTextSize(DisplayUtil.getScaledSize(activity, 20));
        textView.setGravity(Gravity.CENTER);
        textView.setText(functionName);

        // 16 is ActionBar.DISPLAY_SHOW_CUSTOM, so the custom view set next is shown and the other
        // display options are cleared.
        getActionBar().setDisplayOptions(16);
        getActionBar().setCustomView(actionBarView);

        fragmentView = inflater.inflate(LayoutRes.fragment_active_back, container, false);
        // For the SKIS, YTS and FBS variants, layout1 is hidden and none of this branch's fields
        // or listeners are set, so codes 0 to 3 keep their loaded values and are saved unchanged.
        // The what-0 message, which touches the section's checkbox fields, is only posted from
        // inside this branch, so those fields stay unused otherwise.
        if (!CommonInfo.appVersion.equals("SKIS") && !CommonInfo.appVersion.equals("YTS") && !CommonInfo.appVersion.equals("FBS")) {
            TextView activeTitle = (TextView) fragmentView.findViewById(ViewIds.title1);
            activeTitle.setBackgroundColor(SkinUtility.getSkinColor(ThemeColor.titleBackground));
            DisplayUtil.setStyledText(activeTitle, stringProperties.getProperty("ACTIVE_BACK_TITLE_ONE"), (int) DisplayUtil.getScreenWidth(activity), DisplayUtil.getScaledSize(activity, 16), SkinUtility.getSkinColor(ThemeColor.textColor));

            RadioGroup notifyGroup = (RadioGroup) fragmentView.findViewById(ViewIds.rgroup1);
            // The checkedId values 0 and 1 work only because the buttons below are given setId(0)
            // and setId(1). Reusing those ids across groups is fine because each listener sees
            // only its own group and these buttons do not save their own view state.
            notifyGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    switch (checkedId) {
                        case 0:
                            settingCodes[0] = "1";
                            break;

                        case 1:
                            settingCodes[0] = "0";
                            break;
                    }
                }
            });

            RadioButton onButton = (RadioButton) fragmentView.findViewById(ViewIds.notify_on);
            onButton.setId(0);
            onButton.setSaveEnabled(false);
            DisplayUtil.setStyledText(onButton, stringProperties.getProperty("ACTIVE_BACK_ON"), (int) (DisplayUtil.getScreenWidth(activity) / 4), DisplayUtil.getScaledSize(activity, 16), SkinUtility.getSkinColor(ThemeColor.textColor));
            RadioButton offButton = (RadioButton) fragmentView.findViewById(ViewIds.notify_off);
            offButton.setId(1);
            offButton.setSaveEnabled(false);
            DisplayUtil.setStyledText(offButton, stringProperties.getProperty("ACTIVE_BACK_OFF"), (int) (DisplayUtil.getScreenWidth(activity) / 4), DisplayUtil.getScaledSize(activity, 16), SkinUtility.getSkinColor(ThemeColor.textColor));
            // The group listener is already attached, so when this call changes the selection it
            // writes the same value back into settingCodes[0].
            if (settingCodes[0].equals("1")) {
                onButton.setChecked(true);
            } else {
                offButton.setChecked(true);
            }

            TextView subTitle1textView = (TextView) fragmentView.findViewById(ViewIds.subTitle1);
            DisplayUtil.setStyledText(subTitle1textView, stringProperties.getProperty("ACTIVE_BACK_REPORT"), (int) DisplayUtil.getScreenWidth(activity), DisplayUtil.getScaledSize(activity, 16), SkinUtility.getSkinColor(ThemeColor.textColor));

            RadioGroup notify2Group = (RadioGroup) fragmentView.findViewById(ViewIds.rgroup2);
            notify2Group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Checked id 0 turns the report on and posts a request to show its
                    // sub-options. Id 1 turns it off and also zeroes slots 2 and 3, because the
                    // handler's unchecking does not reach the checkboxes' click listeners.
                    switch (checkedId) {
                        case 0:
                            settingCodes[1] = "1";
                            Message msg = Message.obtain();
                            msg.what = 0;
                            msg.arg1 = notifyOnValue;
                            messageHandler.sendMessage(msg);
                            break;

                        case 1:
                            settingCodes[1] = "0";
                            settingCodes[2] = "0";
                            settingCodes[3] = "0";
                            Message msg2 = Message.obtain();
                            msg2.what = 0;
                            msg2.arg1 = notifyOffValue;
                            messageHandler.sendMessage(msg2);
                            break;
                    }
                }
            });

            RadioButton on2Button = (RadioButton) fragmentView.findViewById(ViewIds.extend_notify_on);
            on2Button.setId(0);
            on2Button.setSaveEnabled(false);
            DisplayUtil.setStyledText(on2Button, stringProperties.getProperty("ACTIVE_BACK_ON"), (int) (DisplayUtil.getScreenWidth(activity) / 4), DisplayUtil.getScaledSize(activity, 16), SkinUtility.getSkinColor(ThemeColor.textColor));
            RadioButton off2Button = (RadioButton) fragmentView.findViewById(ViewIds.extend_notify_off);
            off2Button.setId(1);
            off2Button.setSaveEnabled(false);
            DisplayUtil.setStyledText(off2Button, stringProperties.getProperty("ACTIVE_BACK_OFF"), (int) (DisplayUtil.getScreenWidth(activity) / 4), DisplayUtil.getScaledSize(activity, 16), SkinUtility.getSkinColor(ThemeColor.textColor));

            extendNotifyLayout = (LinearLayout) fragmentView.findViewById(ViewIds.extend_notift_checkbox_layout);

            // When the stored flag is off and this check changes the selection, the listener runs
            // and resets codes 2 and 3 to "0" before the checkboxes below read them. For example,
            // a loaded "1,0,1,1,…" ends with both boxes unchecked. Visibility is set directly
            // here, and the posted message later repeats it.
            if (settingCodes[1].equals("1")) {
                on2Button.setChecked(true);
                extendNotifyLayout.setVisibility(View.VISIBLE);
            } else {
                off2Button.setChecked(true);
                extendNotifyLayout.setVisibility(View.GONE);
            }

            TextView extendTextView = (TextView) fragmentView.findViewById(ViewIds.extend_notift_checkbox_title);
            DisplayUtil.setStyledText(extendTextView, stringProperties.getProperty("ACTIVE_BACK_ACTION"), (int) DisplayUtil.getScreenWidth(activity), DisplayUtil.getScaledSize(activity, 16), SkinUtility.getSkinColor(ThemeColor.textColor));

            musicCheckBox = (CheckBox) fragmentView.findViewById(ViewIds.music_checkbox);
            DisplayUtil.setStyledText(musicCheckBox, stringProperties.getProperty("ACTIVE_BACK_MUSIC"), (int) (DisplayUtil.getScreenWidth(activity) / 4), (int) DisplayUtil.getScaledSize(activity, 16), SkinUtility.getSkinColor(ThemeColor.textColor));
            // Initial state comes from the code. setChecked does not trigger the click listener
            // attached below, so nothing is written back.
            if (settingCodes[2].equals("1")) {
                musicCheckBox.setChecked(true);
            } else {
                musicCheckBox.setChecked(false);
            }

            // By the time onClick runs, the box has already toggled, so isChecked reports the new
            // state that is stored.
            musicCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (((CheckBox) view).isChecked()) {
                        settingCodes[2] = "1";
                    } else {
                        settingCodes[2] = "0";
                    }
                }
            });

            vibrateCheckBox = (CheckBox) fragmentView.findViewById(ViewIds.vibrate_checkbox);
            DisplayUtil.setStyledText(vibrateCheckBox, stringProperties.getProperty("ACTIVE_BACK_VIBRATE"), (int) (DisplayUtil.getScreenWidth(activity) / 4), (int) DisplayUtil.getScaledSize(activity, 16), SkinUtility.getSkinColor(ThemeColor.textColor));
            if (settingCodes[3].equals("1")) {
                vibrateCheckBox.setChecked(true);
            } else {
                vibrateCheckBox.setChecked(false);
            }

            vibrateCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (((CheckBox) view).isChecked()) {
                        settingCodes[3] = "1";
                    } else {
                        settingCodes[3] = "0";
                    }
                }
            });
        } else {
            // Hides the whole first section, including the radio groups and checkboxes that are
            // left without listeners above.
            fragmentView.findViewById(ViewIds.layout1).setVisibility(View.GONE);
        }

        TextView activeTitle2 = (TextView) fragmentView.findViewById(ViewIds.title2);
        activeTitle2.setBackgroundColor(SkinUtility.getSkinColor(ThemeColor.titleBackground));
        DisplayUtil.setStyledText(activeTitle2, stringProperties.getProperty("ACTIVE_BACK_TITLE_TWO"), (int) DisplayUtil.getScreenWidth(activity), DisplayUtil.getScaledSize(activity, 16), SkinUtility.getSkinColor(ThemeColor.textColor));

        RadioGroup notify3Group = (RadioGroup) fragmentView.findViewById(ViewIds.rgroup3);
        // Same id mapping as the first group (0 means "1", 1 means "0"), for slot 4. This group
        // has no dependent section, so it posts no message.
        notify3Group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case 0:
                        settingCodes[4] = "1";
                        break;

                    case 1:
                        settingCodes[4] = "0";
                        break;
                }
            }
        });

        RadioButton deal_notify_on = (RadioButton) fragmentView.findViewById(ViewIds.deal_notify_on);
        deal_notify_on.setId(0);
        deal_notify_on.setSaveEnabled(false);
        DisplayUtil.setStyledText(deal_notify_on, stringProperties.getProperty("ACTIVE_BACK_ON"), (int) (DisplayUtil.getScreenWidth(activity) / 4), DisplayUtil.getScaledSize(activity, 16), SkinUtility.getSkinColor(ThemeColor.textColor));
        RadioButton deal_notify_off = (RadioButton) fragmentView.findViewById(ViewIds.deal_notify_off);
        deal_notify_off.setId(1);
        deal_notify_off.setSaveEnabled(false);
        DisplayUtil.setStyledText(deal_notify_off, stringProperties.getProperty("ACTIVE_BACK_OFF"), (int) (DisplayUtil.getScreenWidth(activity) / 4), DisplayUtil.getScaledSize(activity, 16), SkinUtility.getSkinColor(ThemeColor.textColor));

        // As with the first group, the listener is attached already, so a selection change here
        // writes slot 4 back to its loaded value.
        if (settingCodes[4].equals("1")) {
            deal_notify_on.setChecked(true);
        } else {
            deal_notify_off.setChecked(true);
        }

        TextView subTitle2TextView = (TextView) fragmentView.findViewById(ViewIds.subTitle2);
        DisplayUtil.setStyledText(subTitle2TextView, stringProperties.getProperty("ACTIVE_BACK_DEAL"), (int) DisplayUtil.getScreenWidth(activity), DisplayUtil.getScaledSize(activity, 16), SkinUtility.getSkinColor(ThemeColor.textColor));

        RadioGroup notify4Group = (RadioGroup) fragmentView.findViewById(ViewIds.rgroup4);
        // Mirrors the report group for slots 5 to 7, posting what 1 so the handler works on the
        // deal section's layout and checkboxes.
        notify4Group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case 0:
                        settingCodes[5] = "1";
                        Message msg = Message.obtain();
                        msg.what = 1;
                        msg.arg1 = notifyOnValue;
                        messageHandler.sendMessage(msg);
                        break;

                    case 1:
                        settingCodes[5] = "0";
                        settingCodes[6] = "0";
                        settingCodes[7] = "0";
                        Message msg2 = Message.obtain();
                        msg2.what = 1;
                        msg2.arg1 = notifyOffValue;
                        messageHandler.sendMessage(msg2);
                        break;
                }
            }
        });

        RadioButton deal_extend_notify_on = (RadioButton) fragmentView.findViewById(ViewIds.deal_extend_notify_on);
        deal_extend_notify_on.setId(0);
        deal_extend_notify_on.setSaveEnabled(false);
        DisplayUtil.setStyledText(deal_extend_notify_on, stringProperties.getProperty("ACTIVE_BACK_ON"), (int) (DisplayUtil.getScreenWidth(activity) / 4), DisplayUtil.getScaledSize(activity, 16), SkinUtility.getSkinColor(ThemeColor.textColor));
        RadioButton deal_extend_notify_off = (RadioButton) fragmentView.findViewById(ViewIds.deal_extend_notify_off);
        deal_extend_notify_off.setId(1);
        deal_extend_notify_off.setSaveEnabled(false);
        DisplayUtil.setStyledText(deal_extend_notify_off, stringProperties.getProperty("ACTIVE_BACK_OFF"), (int) (DisplayUtil.getScreenWidth(activity) / 4), DisplayUtil.getScaledSize(activity, 16), SkinUtility.getSkinColor(ThemeColor.textColor));

        dealExtendNotifyLayout = (LinearLayout) fragmentView.findViewById(ViewIds.deal_extend_notift_checkbox_layout);

        // As in the report section, an off flag here can reset slots 6 and 7 through the listener
        // before the deal checkboxes read them.
        if (settingCodes[5].equals("1")) {
            deal_extend_notify_on.setChecked(true);
            dealExtendNotifyLayout.setVisibility(View.VISIBLE);
        } else {
            deal_extend_notify_off.setChecked(true);
            dealExtendNotifyLayout.setVisibility(View.GONE);
        }

        TextView dealExtendTextView = (TextView) fragmentView.findViewById(ViewIds.deal_extend_notift_checkbox_title);
        DisplayUtil.setStyledText(dealExtendTextView, stringProperties.getProperty("ACTIVE_BACK_ACTION"), (int) DisplayUtil.getScreenWidth(activity), DisplayUtil.getScaledSize(activity, 16), SkinUtility.getSkinColor(ThemeColor.textColor));

        dealMusicCheckBox = (CheckBox) fragmentView.findViewById(ViewIds.deal_music_checkbox);

        // Attached before the initial setChecked below; a click listener does not fire on
        // setChecked, so this order does not matter.
        dealMusicCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (((CheckBox) view).isChecked()) {
                    settingCodes[6] = "1";
                } else {
                    settingCodes[6] = "0";
                }
            }
        });

        DisplayUtil.setStyledText(dealMusicCheckBox, stringProperties.getProperty("ACTIVE_BACK_MUSIC"), (int) (DisplayUtil.getScreenWidth(activity) / 4), (int) DisplayUtil.getScaledSize(activity, 16), SkinUtility.getSkinColor(ThemeColor.textColor));
        if (settingCodes[6].equals("1")) {
            dealMusicCheckBox.setChecked(true);
        } else {
            dealMusicCheckBox.setChecked(false);
        }

        dealVibrateCheckBox = (CheckBox) fragmentView.findViewById(ViewIds.deal_vibrate_checkbox);

        dealVibrateCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (((CheckBox) view).isChecked()) {
                    settingCodes[7] = "1";
                } else {
                    settingCodes[7] = "0";
                }
            }
        });

        DisplayUtil.setStyledText(dealVibrateCheckBox, stringProperties.getProperty("ACTIVE_BACK_VIBRATE"), (int) (DisplayUtil.getScreenWidth(activity) / 4), (int) DisplayUtil.getScaledSize(activity, 16), SkinUtility.getSkinColor(ThemeColor.textColor));
        if (settingCodes[7].equals("1")) {
            dealVibrateCheckBox.setChecked(true);
        } else {
            dealVibrateCheckBox.setChecked(false);
        }

        // All listeners share settingCodes, so the view's state and the array stay in step until a
        // save or back press.
        return fragmentView;
    }

}
