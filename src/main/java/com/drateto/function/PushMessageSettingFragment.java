/*
 * Shows a push-message settings screen: a master on/off switch in the action bar and one row with
 * a switch for each enabled category read from the AlertCache singleton. initSettings, called from
 * onCreate, copies the categories into the parallel arrays of PushItems. onCreateView reads those
 * arrays, so it must run after onCreate. Each row's view id is its array index, and listeners use
 * that id to flip entries in openStates. Leaving the screen by the back button or the back key
 * runs savePushSettings. That method writes the choices back into AlertCache, stores a text
 * summary, and registers the push token with a bitmask built from the open categories.
 */
package com.drateto.function;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import app.navigation.StockAppUtils;
import com.drateto.variable.object.AlertCache;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SqliteCacheUtil;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.SwitchButton;

import java.math.BigInteger;

public class PushMessageSettingFragment extends BaseStockFragment {

    /**
     * Gates the Log.d calls; being a static boolean it starts false.
     */
    private static boolean DEBUG;
    private View rootView = null;
    private View backButton;
    private View titleView;
    private LinearLayout rightLayout;
    private LinearLayout itemsLayout;

    private String functionName;
    private String functionId;

    /**
     * Parallel arrays indexed by each setting's position in AlertCache.getSettings(). The same
     * index is the row's and switch's view id and the prefix of the row tag. allocate replaces
     * every array, so it must be called before any index is written.
     */
    private class PushItems {
        public int count;
        public String[] names;
        public String[] types;
        public boolean[] enabledStates;
        public boolean[] openStates;

        public void allocate(int count) {
            this.count = count;
            this.names = new String[count];
            this.types = new String[count];
            this.enabledStates = new boolean[count];
            this.openStates = new boolean[count];
        }
    }

    private AlertCache pushSettings;
    private PushItems items;

    /**
     * The master switch starts in the state given by isPushEnabled. Toggling it enables or
     * disables every row switch and rebinds its listeners. It then stores the new state in
     * AlertCache and in the SQLite cache under "offlinePushStatus". The per-item openStates are
     * left unchanged, so each item keeps its choice while push is off.
     */
    private void addPushSwitch(LinearLayout rightLayout) {
        LinearLayout linearlayout = new LinearLayout(activity);
        linearlayout.setOrientation(LinearLayout.HORIZONTAL);
        SwitchButton pushSwitch = new SwitchButton(activity);
        pushSwitch.setTitleSize(true);
        pushSwitch.initView();
        if (true == pushSettings.isPushEnabled()) {
            pushSwitch.turnOn();
        } else {
            pushSwitch.turnOff();
        }
        pushSwitch.setOnCheckedChangeListener(new SwitchButton.CheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isOpen) {
                // Only enabled items get a row in onCreateView, so the enabledStates check also
                // keeps findViewWithTag from being asked for a tag such as "3itemLayout" that was
                // never created.
                for (int index = 0; index < items.count; index++) {
                    if (true == items.enabledStates[index]) {
                        SwitchButton itemSwitch
                                = (SwitchButton) itemsLayout.findViewWithTag(index + "itemLayout").findViewWithTag("switchButton");
                        itemSwitch.setEnable(isOpen);
                        bindItemSwitch(isOpen, itemSwitch, (LinearLayout) itemsLayout.findViewWithTag(index + "itemLayout"));
                    }
                }
                pushSettings.setPushEnabled(isOpen);
                SqliteCacheUtil.saveString(activity, "offlinePushStatus", isOpen ? "true" : "false");
            }
        });
        rightLayout.addView(pushSwitch);
    }


    /**
     * Walks only enabled items, so disabled categories are neither encoded, summarized nor written
     * back to AlertCache. The toast text comes from layoutProperties, so the properties loaded in
     * onCreate must exist by now.
     */
    private void savePushSettings() {
        AlertCache settings = AlertCache.getInstance();
        String temp = "";
        BigInteger value = new BigInteger("0");
        BigInteger two = new BigInteger("2");
        for (int index = 0; index < items.count; index++) {
            if (true == items.enabledStates[index]) {
                if (true == items.openStates[index]) {
                    // Each open item adds 2 to the power of its numeric type, so the value is a
                    // bitmask with bit number type set. For example, open items of types "0" and
                    // "3" give 1 + 8 = 9. BigInteger keeps types of 64 or more from overflowing. A
                    // type string that is not an integer throws NumberFormatException here.
                    value = value.add(two.pow(Integer.parseInt(items.types[index])));
                }
                // Records every enabled item, open or not, as "type,Y;" or "type,N;". For example,
                // types 0 and 3 open and type 5 closed give "0,Y;3,Y;5,N;".
                temp += items.types[index] + "," + (items.openStates[index] ? "Y" : "N") + ";";
                settings.getSetting(index).open = items.openStates[index];
            }
        }
        // The push flag is concatenated as a leading decimal digit, not as a bit. With the mask 9
        // above this gives "19" when push is on and "09" when it is off.
        String trunOn = (settings.isPushEnabled() ? "1" : "0") + value.toString();
        if (DEBUG) {
            Log.d("PushMessageSetting", "trunOn:" + temp);
        }
        SqliteCacheUtil.saveString(activity, "pushMessageStatus", temp);
        StockAppUtils.registerPushToken(activity, trunOn);
        ToastUtil.makeText(activity, layoutProperties.getProperty("PUSH_MESSAGE_SETTING_COMPLETE")).show();
    }

    /**
     * When open is true, attaches the switch listener and the row tap handler. When it is false,
     * clears both, so neither row taps nor switch changes can alter openStates while the master
     * switch is off.
     */
    private void bindItemSwitch(boolean open, SwitchButton itemSwitch, LinearLayout itemLayout) {
        if (open) {
            itemSwitch.setOnCheckedChangeListener(new SwitchButton.CheckedChangeListener() {
                @Override
                public void onCheckedChanged(boolean isOpen) {
                    int index = itemSwitch.getId();
                    if (true == items.enabledStates[index]) {
                        // Flips the stored state instead of copying isOpen, so openStates stays
                        // correct only while the switch starts in the same state as the array.
                        // onCreateView sets that state before binding.
                        items.openStates[index] = !items.openStates[index];
                    }
                }
            });
            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row tap only turns the switch on or off; it leaves openStates to the
                    // switch's own listener above.
                    int index = v.getId();
                    SwitchButton itemSwitch = (SwitchButton) v.findViewWithTag("switchButton");
                    if (true == items.enabledStates[index]) {
                        if (items.openStates[index]) {
                            itemSwitch.turnOff();
                        } else {
                            itemSwitch.turnOn();
                        }
                    }
                }
            });
        } else {
            itemSwitch.setOnCheckedChangeListener(null);
            itemLayout.setOnClickListener(null);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        this.layoutProperties = AppConfigHelper.getMessages(activity);
        this.stringProperties = AppConfigHelper.getConfig(activity);

        // Both values come from configBundle, which must be set before onCreate; the key
        // "functionID" uses a capital ID.
        functionName = configBundle.getString("functionName");
        functionId = configBundle.getString("functionID");

        if (DEBUG) {
            Log.d("PushMessageSetting", "functionName:" + functionName + "_functionID:" + functionId);
        }

        // Must complete here, before onCreateView, because both the master switch and the row loop
        // read pushSettings and items.
        initSettings();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(LayoutRes.actionbar_alert_condition_setting, container, false);
        DratetoActionBarButton leftButton = (DratetoActionBarButton) rootView.findViewById(ViewIds.actionbar_left);

        backButton = (View) leftButton;
        leftButton.setText(layoutProperties.getProperty("BACK", ""));

        //----------------------Title String------------------//
        titleView = rootView.findViewById(ViewIds.actionbar_title);
        ((DratetoTextView) titleView).setTextSize(DisplayUtil.getScaledPixels(activity, 20));
        ((DratetoTextView) titleView).setGravity(android.view.Gravity.CENTER);
        ((DratetoTextView) titleView).setText(functionName);

        //---------------------RightLayout View---------------//
        rightLayout = (LinearLayout) rootView.findViewById(ViewIds.linearLayoutRight);

        addPushSwitch(rightLayout);

        // Saves before popping, so leaving through this button always pushes the current choices
        // to the server.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (DEBUG) {
                    Log.d("PushMessageSetting", layoutProperties.getProperty("BACK", ""));
                }
                savePushSettings();

                getFragmentManager().popBackStack();
            }
        });

        // 16 is ActionBar.DISPLAY_SHOW_CUSTOM. setDisplayOptions replaces every display flag, so
        // only the custom view set next is shown.
        getActionBar().setDisplayOptions(16);
        getActionBar().setCustomView(rootView);


        itemsLayout = new LinearLayout(activity);
        itemsLayout.setOrientation(LinearLayout.VERTICAL);
        itemsLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout innerLayout = new LinearLayout(activity);
        innerLayout.setOrientation(LinearLayout.VERTICAL);

        ScrollView scrollView = new ScrollView(activity);
        scrollView.addView(innerLayout);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.leftMargin = 10;

        LinearLayout titleLayout = new LinearLayout(activity);
        titleLayout.setBackgroundColor(0xFF1A2125);
        TextView leftText = new TextView(activity);
        leftText.setTextColor(0xFFA3AEB2);
        DisplayUtil.setupText(
                leftText,
                layoutProperties.getProperty("PUSH_MESSAGE_SETTING_SUBTITLE"),
                (int) DisplayUtil.getScreenWidth(activity),
                DisplayUtil.getScaledPixels(activity, 14)
        );

        int margin = DisplayUtil.getScaledPixels(activity, 10);
        LayoutParams textParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textParam.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        textParam.weight = 1;
        textParam.leftMargin = margin;
        titleLayout.addView(leftText, textParam);

        TextView rightText = new TextView(activity);
        rightText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        rightText.setTextColor(0xFFA3AEB2);
        DisplayUtil.setupText(
                rightText,
                layoutProperties.getProperty("PUSH_MESSAGE_SETTING_SWITCH"),
                (int) DisplayUtil.getScreenWidth(activity),
                DisplayUtil.getScaledPixels(activity, 14)
        );
        textParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textParam.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        textParam.weight = 1;
        textParam.rightMargin = margin;
        textParam.leftMargin = margin;
        titleLayout.addView(rightText, textParam);
        itemsLayout.addView(titleLayout);


        {
            LayoutParams switchLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            switchLp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            switchLp.rightMargin = 10;
            for (int i = 0; i < items.count; i++) {
                if (true == items.enabledStates[i]) {
                    LinearLayout itemLayout = new LinearLayout(activity);
                    itemLayout.setOrientation(LinearLayout.HORIZONTAL);

                    TextView text = new TextView(activity);
                    text.setTextColor(0xFFFFFFFF);

                    DisplayUtil.setupText(
                            text,
                            items.names[i],
                            (int) DisplayUtil.getScreenWidth(activity),
                            DisplayUtil.getScaledPixels(activity, 18)
                    );
                    // Reuses the header's right-text params (weight 1, both margins) for each row
                    // label, so the label takes the width the switch leaves free.
                    itemLayout.addView(text, textParam);
                    // The tag such as "2itemLayout" is how addPushSwitch finds this row later.
                    // Both the row and its switch get id i, which the listeners in bindItemSwitch
                    // use as the index into items.
                    itemLayout.setTag(i + "itemLayout");

                    SwitchButton itemSwitch = new SwitchButton(activity);
                    itemSwitch.initView();
                    itemSwitch.setId(i);
                    itemSwitch.setTag("switchButton");
                    itemLayout.setId(i);

                    // The switch is set to the stored state before bindItemSwitch attaches the
                    // flipping listener.
                    if (true == items.openStates[i]) {
                        itemSwitch.turnOn();
                    } else {
                        itemSwitch.turnOff();
                    }

                    boolean isPushOpen = pushSettings.isPushEnabled();
                    itemSwitch.setEnable(isPushOpen);
                    bindItemSwitch(isPushOpen, itemSwitch, itemLayout);

                    itemLayout.addView(itemSwitch, switchLp);

                    View splitLine = new View(activity);
                    splitLine.setBackgroundColor(Color.LTGRAY);

                    LayoutParams itemLp = new LayoutParams(
                            LayoutParams.MATCH_PARENT,
                            DisplayUtil.getScaledPixels(activity, 56)
                    );

                    innerLayout.addView(itemLayout, itemLp);
                    innerLayout.addView(splitLine, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
                }
            }
        }
        itemsLayout.setBackgroundColor(Color.BLACK);
        itemsLayout.addView(scrollView);

        return itemsLayout;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key saves and pops exactly like the action-bar back button. The method returns
        // true for every key code, not only back.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (DEBUG) {
                Log.d("PushMessageSetting", "KEYCODE_BACK");
            }
            savePushSettings();
            getFragmentManager().popBackStack();
        }
        return true;
    }

    public void initSettings() {
        if (DEBUG) {
            Log.d("PushMessageSetting", "init");
        }
        pushSettings = AlertCache.getInstance();
        items = new PushItems();
        // Relies on getSettings yielding exactly getCount entries; more entries would overrun the
        // arrays sized here. Each array keeps the order that getSettings returns.
        items.allocate(pushSettings.getCount());

        int index = 0;
        for (AlertCache.AlertSetting setting : pushSettings.getSettings()) {
            items.types[index] = setting.type;
            items.names[index] = setting.name;
            items.openStates[index] = setting.open;
            items.enabledStates[index] = setting.enabled;
            index++;
            if (DEBUG) {
                // index has already been incremented, so this log counts from 1.
                Log.d("PushMessageSetting", "i:" + index + "_item.name:" + setting.name + "_item.type:" + setting.type + "_item.open:" + setting.open);
            }
        }
    }
}
