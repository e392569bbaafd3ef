/*
 * Builds and runs a fullscreen dialog, opened by a long press, that points the app at test
 * servers. onLongClick inflates the editor layout, binds every view field of this object, fills
 * the fields from encrypted preferences and the SQLite cache, and shows the dialog. On save,
 * SaveClickListener checks each nonblank IPv4 field and joins it with its port through
 * appendPortSuffix. saveManualIps then appends the results to comma-separated lists under
 * ManualIP_ keys, and clearManualIps removes those keys. The view fields are shared state: each
 * long press rebinds them, and the nested listeners read whatever the latest dialog bound.
 */
package app.login;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.settings.ColorRes;
import com.drateto.function.FlagResourceIds;
import com.drateto.function.LayoutRes;
import com.drateto.function.ResourceIds;
import com.drateto.function.ViewIds;
import com.drateto.loginflow.FlowManager;
import stockapi.DebugLog;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.Hasher;
import com.drateto.variable.utility.SqliteCacheUtil;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.DratetoCheckBox;
import com.drateto.widget.DratetoEditText;

import app.plugin.PluginRegistry;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import app.auth.PhoneStore;
import app.auth.CarrierSession;

import app.prefs2.EncryptedPreferences;

import app.net.AppLog;
import app.net.NetworkManager;

import app.dialog.DialogHelper;
import app.events.SettingsStore;

import androidx.core.content.ContextCompat;

/**
 * Acts as a long-click listener, so one instance can be attached to a view and open a fresh editor
 * dialog on each long press.
 */
public class TestIpEditor implements View.OnLongClickListener {

    /**
     * Used for inflation, preferences, caches and dialogs; the nested SaveClickListener receives
     * the same context through its constructor.
     */
    private Context context = null;
    /**
     * Main query, push, TP and TP(TLS) address and port inputs; on save their nonblank values are
     * stored under keys S, P, p and TLS.
     */
    private DratetoEditText queryIp;
    private DratetoEditText pushIp;
    private DratetoEditText tpIp;
    private DratetoEditText tpTlsIp;
    private DratetoEditText queryPort;
    private DratetoEditText pushPort;
    private DratetoEditText tpPort;
    private DratetoEditText tpTlsPort;
    /**
     * Overseas-futures query and push inputs, stored under keys E and e.
     */
    private DratetoEditText osfQueryIp;
    private DratetoEditText osfPushIp;
    private DratetoEditText osfQueryPort;
    private DratetoEditText osfPushPort;
    private TextView extendIpText; //強制指定IPB

    /**
     * Bound only when the extended-IP section is shown, so these stay null for other broker setups
     * and any reader must respect the same condition.
     */
    private EditText extendIp;
    private EditText extendIpPort;
    private DratetoCheckBox ipaTlsCheckBox;


    /**
     * Real-time and delayed HK inputs, stored under HKQ, HKP, DHKQ and DHKP; the whole section is
     * hidden when the IsIPSetting flag is false.
     */
    private DratetoEditText hkQueryIp;
    private DratetoEditText hkPushIp;
    private DratetoEditText dhkQueryIp;
    private DratetoEditText dhkPushIp;
    private DratetoEditText hkQueryPort;
    private DratetoEditText hkPushPort;
    private DratetoEditText dhkQueryPort;
    private DratetoEditText dhkPushPort;

    /**
     * Real-time and delayed CN inputs, stored under SSQ, SSP, DSSQ and DSSP.
     */
    private DratetoEditText cnQueryIp;
    private DratetoEditText cnPushIp;
    private DratetoEditText cnDelayQueryIp;
    private DratetoEditText cnDelayPushIp;
    private DratetoEditText cnQueryPort;
    private DratetoEditText cnPushPort;
    private DratetoEditText cnDelayQueryPort;
    private DratetoEditText cnDelayPushPort;

    /**
     * Real-time and delayed US inputs, stored under USQ, USP, DUSQ and DUSP.
     */
    private DratetoEditText usQueryIp;
    private DratetoEditText usPushIp;
    private DratetoEditText usDelayQueryIp;
    private DratetoEditText usDelayPushIp;
    private DratetoEditText usQueryPort;
    private DratetoEditText usPushPort;
    private DratetoEditText usDelayQueryPort;
    private DratetoEditText usDelayPushPort;

    /**
     * WS address and port, stored under key ws; the section is hidden when the IsWSIPSetting flag
     * is false.
     */
    private DratetoEditText wsIp;
    private DratetoEditText wsPort;
    /**
     * Panel with a free-text editor, revealed only after the title unlock; its text is saved to
     * lazyConfigPropertiesString.
     */
    private View customParamSettingView;
    private EditText customParamInput;

    private DratetoCheckBox enableLogCheckBox;
    private DratetoCheckBox enablePushLogCheckBox;
    private Button eraseButton;
    /**
     * Display fields for the three cached server values, keyed by app version in SqliteCacheUtil
     * and filled after the dialog is shown.
     */
    private DratetoEditText tpProxy;
    private DratetoEditText getServerIp;
    private DratetoEditText adServerIp;
    /**
     * Environment picker whose 0-based position is stored through actionHandler.setBaseUrl as a
     * 1-based string.
     */
    private Spinner urlSelector;
    private DratetoCheckBox enableNewPhoneCheckBox;

    /**
     * Counts title taps toward the unlock prompt; reset to 0 when the tenth tap opens the prompt
     * and when the dialog is dismissed.
     */
    private int clickCount = 0;
    /**
     * True once the code prompt is passed; it blocks further tap counting and lets save write the
     * custom config even when nothing was stored before. The dismiss listener clears it.
     */
    private boolean unlocked = false;
    /**
     * Stays -1 until the stored base URL parses or the user picks an item; save writes the base
     * URL only when this is 0 or more.
     */
    private int selectedIndex =-1;

    /**
     * Stores the context only; nothing is inflated until the first long press.
     */
    public TestIpEditor(Context context) {
        this.context = context;
    }

    /**
     * 開啟 / 關閉 log
     */
    public static void setDebugEnabled(boolean enable) {
        if (enable) {
            PluginRegistry.actionHandler.setLogLevel(3);
            DebugLog.setLogLevel(3);
            NetworkManager.getInstance().debugLog = true;
            AppLog.logLevel = 3;
            app.prefs2.DebugLog.setLevel(3);
        } else {
            PluginRegistry.actionHandler.setLogLevel(0);
            DebugLog.setLogLevel(0);
            NetworkManager.getInstance().debugLog = false;
            AppLog.logLevel = 0;
            app.prefs2.DebugLog.setLevel(0);
        }
    }

    /**
     * Removes every ManualIP_ address list and the mode and region flags, so the next login no
     * longer uses manual addresses.
     */
    private void clearManualIps(){
        EncryptedPreferences pref = new EncryptedPreferences(context);
        pref.initDefault();

        // Checks each key with contains before removing it; the flags at the end are removed
        // without a check.
        if (pref.contains("ManualIP_S")) {
            pref.remove("ManualIP_S");
        }
        if (pref.contains("ManualIP_P")) {
            pref.remove("ManualIP_P");
        }
        if (pref.contains("ManualIP_p")) {
            pref.remove("ManualIP_p");
        }
        if (pref.contains("ManualIP_TLS")) {
            pref.remove("ManualIP_TLS");
        }

        if (pref.contains("ManualIP_E")) {
            pref.remove("ManualIP_E");
        }
        if (pref.contains("ManualIP_e")) {
            pref.remove("ManualIP_e");
        }

        if (pref.contains("ManualIP_HKQ")) {
            pref.remove("ManualIP_HKQ");
        }
        if (pref.contains("ManualIP_HKP")) {
            pref.remove("ManualIP_HKP");
        }
        if (pref.contains("ManualIP_DHKQ")) {
            pref.remove("ManualIP_DHKQ");
        }
        if (pref.contains("ManualIP_DHKP")) {
            pref.remove("ManualIP_DHKP");
        }

        if (pref.contains("ManualIP_SSQ")) {
            pref.remove("ManualIP_SSQ");
        }
        if (pref.contains("ManualIP_SSP")) {
            pref.remove("ManualIP_SSP");
        }
        if (pref.contains("ManualIP_DSSQ")) {
            pref.remove("ManualIP_DSSQ");
        }
        if (pref.contains("ManualIP_DSSP")) {
            pref.remove("ManualIP_DSSP");
        }

        if (pref.contains("ManualIP_USQ")) {
            pref.remove("ManualIP_USQ");
        }
        if (pref.contains("ManualIP_USP")) {
            pref.remove("ManualIP_USP");
        }
        if (pref.contains("ManualIP_DUSQ")) {
            pref.remove("ManualIP_DUSQ");
        }
        if (pref.contains("ManualIP_DUSP")) {
            pref.remove("ManualIP_DUSP");
        }
        if (pref.contains("ManualIP_IPB")) {
            pref.remove("ManualIP_IPB");
        }
        if (pref.contains("ManualIP_IPA")) {
            pref.remove("ManualIP_IPA");
        }
        if (pref.contains("ManualIP_ws")) {
            pref.remove("ManualIP_ws");
        }

        // Clearing ManualIPMode along with the lists turns manual addressing off even for lists
        // that were never written.
        pref.remove("ManualIPMode");
        pref.remove("ManualIpTP");
        pref.remove("ManualIpOSF");
        pref.remove("ManualIpHK");
        pref.remove("ManualIpHKDelay");
        pref.remove("ManualIpCN");
        pref.remove("ManualIpCNDelay");
        pref.remove("ManualIpUS");
        pref.remove("ManualIpUSDelay");
        pref.remove("ManualIpIPB");
        pref.remove("ManualIpWS");
    }

    private String appendPortSuffix(StringBuffer sb, String port) {
        if (port.matches("^[1-9]+\\d*$")) {
            sb.append(":" + port);
        } else {
            sb.append("");
        }
        return sb.toString();

    }

    /**
     * Merges each key's address into the comma-separated list at "ManualIP_" + key without
     * creating duplicates, and sets ManualIPMode whenever a list is created or grows.
     */
    private void saveManualIps(Map<String, String> ipMap) {
        EncryptedPreferences pref = new EncryptedPreferences(context);
        pref.initDefault();
        Set<String> keys = ipMap.keySet();
        for (String key : keys) {
            String value = ipMap.get(key);

            String ips = pref.getString("ManualIP_" + key, null);
            if (ips == null) {
                pref.putString("ManualIP_" + key, value);
                pref.putBoolean("ManualIPMode",true);
            } else {
                // Matching compares whole strings, so the same address with a different port, or
                // with the (TLS) suffix, counts as a new entry.
                String[] ipList = ips.split(",");
                boolean isEquals = false;
                for (String ip : ipList) {
                    if (ip.equals(value)) {
                        isEquals = true;
                    }
                }
                if (!isEquals) {
                    ips += ("," + value);
                    pref.putString("ManualIP_" + key, ips);
                    pref.putBoolean("ManualIPMode",true);
                }
            }

        }
    }

    /**
     * Builds a new editor each time it is called and returns true, which consumes the long press.
     * The layout is inflated with no parent, then wrapped in the dialog near the end.
     */
    @Override
    public boolean onLongClick(View v) {
        // 找出layout
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(
                LayoutRes.item_test_server_ip_editor,
                null);

        // These assignments overwrite the fields from any earlier dialog, so the save handler
        // always reads the views of the dialog opened most recently.
        queryIp = (DratetoEditText) view.findViewById(ViewIds.test_ip_query);
        pushIp = (DratetoEditText) view.findViewById(ViewIds.test_ip_push);
        tpIp = (DratetoEditText) view.findViewById(ViewIds.test_ip_tp);
        tpTlsIp = (DratetoEditText) view.findViewById(ViewIds.test_ip_tp_tls);

        queryPort = (DratetoEditText) view
                .findViewById(ViewIds.test_ip_query_port);
        pushPort = (DratetoEditText) view
                .findViewById(ViewIds.test_ip_push_port);
        tpPort = (DratetoEditText) view
                .findViewById(ViewIds.test_ip_tp_port);
        tpTlsPort = (DratetoEditText) view
                .findViewById(ViewIds.test_ip_tp_tls_port);

        osfQueryIp = (DratetoEditText) view
                .findViewById(ViewIds.test_ip_osfquery);
        osfPushIp = (DratetoEditText) view
                .findViewById(ViewIds.test_ip_osfpush);
        osfQueryPort = (DratetoEditText) view
                .findViewById(ViewIds.test_ip_osfquery_port);
        osfPushPort = (DratetoEditText) view
                .findViewById(ViewIds.test_ip_osfpush_port);

        // The extended-IP section appears for two specific broker codes, or whenever the network
        // manager reports IP servers. The save handler repeats this same test before it reads
        // extendIp.
        if ((PluginRegistry.stockService.getBrokerCode().equals("PSC")) ||
                (NetworkManager.getInstance().hasIpServers()) ||
                (PluginRegistry.stockService.getBrokerCode().equals("ESUN"))) {
            view.findViewById(ViewIds.psc_extend_ip_section).setVisibility(View.VISIBLE);
            extendIp = (EditText) view.findViewById(ViewIds.psc_extend_ip);
            extendIpPort = (EditText) view.findViewById(ViewIds.psc_extend_ip_port);
            ipaTlsCheckBox = (DratetoCheckBox) view.findViewById(ViewIds.ipa_tls_checkbox);
            extendIpText = (TextView) view.findViewById(ViewIds.psc_extend_ip_text);
            // Within that section one broker code gets the IPA label; on save the same code also
            // decides the key and the TLS preference.
            if (PluginRegistry.stockService.getBrokerCode().equals("CBS")) {
                extendIpText.setText("強制IPA Address");
            }
            EncryptedPreferences ePrefs = new EncryptedPreferences(context);
            ePrefs.initDefault();
            // Prefills the TLS box from the stored ipaTlsConnect flag; save writes that flag back
            // or removes it.
            if (ePrefs.getBoolean3("ipaTlsConnect",false)){
                ipaTlsCheckBox.setChecked(true);
            }
        }

        hkQueryIp = (DratetoEditText) view.findViewById(ViewIds.test_ip_hkquery);
        hkPushIp = (DratetoEditText) view.findViewById(ViewIds.test_ip_hkpush);
        dhkQueryIp = (DratetoEditText) view.findViewById(ViewIds.test_ip_dhkquery);
        dhkPushIp = (DratetoEditText) view.findViewById(ViewIds.test_ip_dhkpush);
        hkQueryPort = (DratetoEditText) view.findViewById(ViewIds.test_ip_hkquery_port);
        hkPushPort = (DratetoEditText) view.findViewById(ViewIds.test_ip_hkpush_port);
        dhkQueryPort = (DratetoEditText) view.findViewById(ViewIds.test_ip_dhkquery_port);
        dhkPushPort = (DratetoEditText) view.findViewById(ViewIds.test_ip_dhkpush_port);

        cnQueryIp = (DratetoEditText) view.findViewById(ViewIds.test_ip_cn_query);
        cnPushIp = (DratetoEditText) view.findViewById(ViewIds.test_ip_cn_push);
        cnDelayQueryIp = (DratetoEditText) view.findViewById(ViewIds.test_ip_cn_delay_query);
        cnDelayPushIp = (DratetoEditText) view.findViewById(ViewIds.test_ip_cn_delay_push);

        cnQueryPort = (DratetoEditText) view.findViewById(ViewIds.test_ip_cn_query_port);
        cnPushPort = (DratetoEditText) view.findViewById(ViewIds.test_ip_cn_push_port);
        cnDelayQueryPort = (DratetoEditText) view.findViewById(ViewIds.test_ip_cn_delay_query_port);
        cnDelayPushPort = (DratetoEditText) view.findViewById(ViewIds.test_ip_cn_delay_push_port);


        usQueryIp = (DratetoEditText) view.findViewById(ViewIds.test_ip_us_query);
        usPushIp = (DratetoEditText) view.findViewById(ViewIds.test_ip_us_push);
        usDelayQueryIp = (DratetoEditText) view.findViewById(ViewIds.test_ip_us_delay_query);
        usDelayPushIp = (DratetoEditText) view.findViewById(ViewIds.test_ip_us_delay_push);
        usQueryPort = (DratetoEditText) view.findViewById(ViewIds.test_ip_us_query_port);
        usPushPort = (DratetoEditText) view.findViewById(ViewIds.test_ip_us_push_port);
        usDelayQueryPort = (DratetoEditText) view.findViewById(ViewIds.test_ip_us_delay_query_port);
        usDelayPushPort = (DratetoEditText) view.findViewById(ViewIds.test_ip_us_delay_push_port);

        wsIp = (DratetoEditText) view.findViewById(ViewIds.test_ip_ws);
        wsPort = (DratetoEditText) view.findViewById(ViewIds.test_ip_ws_port);

        customParamSettingView = view.findViewById(ViewIds.custom_param_setting_view);
        customParamInput = view.findViewById(ViewIds.custom_param_input);

        // Resource flags decide per build whether the regional and WS sections are shown; hidden
        // fields still exist and are read on save, but they stay empty.
        boolean isIPSetting = context.getResources().getBoolean(FlagResourceIds.IsIPSetting);
        if (!isIPSetting) {
            view.findViewById(ViewIds.hk_section).setVisibility(View.GONE);
            view.findViewById(ViewIds.cn_section).setVisibility(View.GONE);
            view.findViewById(ViewIds.us_section).setVisibility(View.GONE);
        }

        boolean isWSIPSetting = context.getResources().getBoolean(FlagResourceIds.IsWSIPSetting);
        if (!isWSIPSetting) {
            view.findViewById(ViewIds.ws_section).setVisibility(View.GONE);
        }

        enableLogCheckBox = (DratetoCheckBox) view.findViewById(ViewIds.test_ip_enable_log);
        enableLogCheckBox.setStyle(DratetoCheckBox.CHECKBOX_WHITE_STYLE);
        // The box's state is set before its listener is attached, so filling it in does not write
        // ShowDebug.
        enableLogCheckBox.setChecked((AppLog.logLevel > 0));
        // Applies the full logger setup at open time only in debug mode; otherwise AppLog alone
        // carries the level.
        if ((AppLog.logLevel > 0) && (CommonInfo.debugMode)) {
            setDebugEnabled(true);
        }
        enableLogCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // When checked, only AppLog is raised to 3 unless debug mode is on; when
                // unchecked, every logger is set to 0. Either way the resulting AppLog level is
                // saved as ShowDebug.
                if (enableLogCheckBox.isChecked()) {
                    AppLog.logLevel = 3;
                    if (CommonInfo.debugMode) {
                        setDebugEnabled(true);
                    }
                    // This listener uses enablePushLogCheckBox, which is bound just below; that is
                    // fine because the listener runs only on later user taps.
                    enablePushLogCheckBox.setVisibility(View.VISIBLE);
                } else {
                    setDebugEnabled(false);
                    enablePushLogCheckBox.setVisibility(View.GONE);
                }
                EncryptedPreferences pref = new EncryptedPreferences(context);
                pref.initDefault();
                pref.putInt("ShowDebug", AppLog.logLevel);
            }
        });

        enablePushLogCheckBox = (DratetoCheckBox) view.findViewById(ViewIds.test_ip_enable_push_log);
        // The inflated view has no parent or window yet, so isShown() returns false here and the
        // push-log box starts hidden. It becomes visible when the log box is toggled on, or after
        // unlocking.
        enablePushLogCheckBox
                .setVisibility(enableLogCheckBox.isShown() && enableLogCheckBox.isChecked() ? View.VISIBLE : View.GONE);
        enablePushLogCheckBox.setChecked(CommonInfo.pushLogEnabled);
        enablePushLogCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Writes the shared push-log flag directly; it is not persisted to preferences
                // here.
                CommonInfo.pushLogEnabled = isChecked;
            }
        });

        eraseButton = (Button) view.findViewById(ViewIds.test_ip_editor_erease_button);
        eraseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for confirmation, then clears the manual IP preferences, the three cached
                // server values and the server list for the current carrier type. The open
                // dialog's fields are emptied to match.
                DialogHelper.createBuilder(context)
                        .setMessage("確認要刪除所有儲存的測試環境IP?")
                        .setPositiveButton("確認", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialogInt, int which) {
                                clearManualIps();
                                Toast.makeText(context, "測試環境IP已清除，下次登入將連線正式環境。", Toast.LENGTH_LONG).show();
                                SqliteCacheUtil.deleteCache(context, CommonInfo.appVersion + "_TP_SERVICE_IP");
                                // tpProxy, getServerIp and adServerIp are bound later in this
                                // method; the handler can use them because it runs only after the
                                // dialog is shown.
                                tpProxy.setText("");

                                SqliteCacheUtil.deleteCache(context, CommonInfo.appVersion + "_GETSERVER_IP");
                                getServerIp.setText("");

                                SqliteCacheUtil.deleteCache(context, CommonInfo.appVersion + "_ADSERVER_IP");
                                adServerIp.setText("");

                                EncryptedPreferences pref = new EncryptedPreferences(context);
                                pref.initDefault();
                                // The server list preference key includes the carrier type, so
                                // only the list for the current carrier is removed.
                                pref.remove("GS_ServerList_" + CarrierSession.getCarrierType()).applyEdits();
                                dialogInt.dismiss();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
            }
        });

        tpProxy = (DratetoEditText)
                view.findViewById(ViewIds.test_ip_tp_proxy);
        // 清除 TP Redirect 快取
        Button btnClearTPRedirect = (Button)
                view.findViewById(ViewIds.test_ip_editor_clear_tp_redirect_btn);
        // Clears only the cached TP service address, leaving the other caches and the manual IP
        // lists in place.
        btnClearTPRedirect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SqliteCacheUtil.deleteCache(context, CommonInfo.appVersion + "_TP_SERVICE_IP");
                tpProxy.setText("");
            }
        });

        // GetServerIp
        getServerIp = (DratetoEditText) view.findViewById(ViewIds.test_ip_getserver);
        Button getServerClearButton = (Button) view.findViewById(ViewIds.test_ip_editor_clear_getserver_btn);
        getServerClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears both the cached get-server address and the carrier-specific server list,
                // the same pair the erase action clears.
                SqliteCacheUtil.deleteCache(context, CommonInfo.appVersion + "_GETSERVER_IP");
                EncryptedPreferences pref = new EncryptedPreferences(context);
                pref.initDefault();
                pref.remove("GS_ServerList_" + CarrierSession.getCarrierType()).applyEdits();
                getServerIp.setText("");
            }
        });

        // Ad server ip
        adServerIp = (DratetoEditText) view.findViewById(ViewIds.test_ip_adserver);
        Button adServerClearButton = (Button) view.findViewById(ViewIds.test_ip_editor_clear_adserver_btn);
        adServerClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears only the cached ad server address.
                SqliteCacheUtil.deleteCache(context, CommonInfo.appVersion + "_ADSERVER_IP");
                adServerIp.setText("");
            }
        });

        // Url
        urlSelector = (Spinner) view.findViewById(ViewIds.test_ip_securities_webview_url_selector);
        TextView urlSelectorTitle = (TextView) view.findViewById(ViewIds.test_ip_securities_webview_url_title);
        urlSelector.setVisibility(View.VISIBLE);
        urlSelectorTitle.setVisibility(View.VISIBLE);

        String[] envNames = new String[]{
                "開發環境", "ＵＡＴ環境", "正式環境"};
        // Registers the three environment site entries under fixed keys in the stock service each
        // time the dialog opens.
        PluginRegistry.stockService.put("DEV_SITE", "https://dev-site.example/stockapi/broker.asp");
        PluginRegistry.stockService.put("UAT_SITE", "https://uat-site.example/stockapi/broker.asp");
        PluginRegistry.stockService.put("OFFICIAL_SITE", "https://www.broker-site.example/stockapi/broker.asp");
        TextUtils.isEmpty(PluginRegistry.actionHandler.getAppKey());
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(context, LayoutRes.spinner_textview_small_test, envNames);
        // The stored base URL holds a 1-based environment number. "3" selects index 2, the third
        // name; an empty or non-numeric value falls back to index 1, the second name, and does not
        // set selectedIndex.
        int i;
        if (!TextUtils.isEmpty(PluginRegistry.actionHandler.getBaseUrl())) {
            try {
                i = Integer.parseInt(PluginRegistry.actionHandler.getBaseUrl()) - 1;
                selectedIndex =i;
            } catch (Exception e){
                i = 1;
            }
        } else {
            i = 1;
        }
        // Writes the resolved value back at once, so an empty or unparseable base URL becomes "2"
        // even if the dialog is closed without saving.
        PluginRegistry.actionHandler.setBaseUrl(String.valueOf(i + 1));
        urlSelector.setAdapter(adapter);
        urlSelector.setSelection(i);
        urlSelector.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only records the position; the base URL changes only when the dialog is saved.
                selectedIndex =position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });



        // title
        TextView titleView = new TextView(context);
        // The title is built in code and passed to setCustomTitle; the tap listener below is
        // attached to this view.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        titleView.setLayoutParams(params);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        titleView.setPadding(0, 20, 0, 20);
        titleView.setBackgroundColor(ContextCompat.getColor(context, ColorRes.manual_ip_setup_dialog_title_bg));
        titleView.setTextColor(Color.WHITE);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setText("測試環境IP設定");

        // 連點標題十次後輸入驗證碼，可開啟進階設定
        titleView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // After unlocking, further taps are ignored until the dialog is dismissed.
                if (unlocked) return;
                clickCount++;
                // The tenth tap resets the counter and opens a code prompt, so a wrong code needs
                // ten more taps before it can be tried again.
                if (clickCount == 10) {
                    clickCount = 0;
                    final EditText et = new EditText(context);
                    et.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    et.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                    et.setGravity(Gravity.CENTER);
                    new AlertDialog.Builder(context)
                            .setTitle("請輸入驗證碼")
                            .setView(et)
                            .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The typed text is hashed with Hasher and compared with a
                                    // fixed digest; empty input is rejected before the hash is
                                    // checked.
                                    String inputStr = et.getText().toString();
                                    Hasher hasher = new Hasher();
                                    String result = hasher.hash(inputStr);
                                    if (!inputStr.isEmpty() && result.equals("f349b175dfe2828adf8a05aefe230b0c")) {
                                        EncryptedPreferences pref = new EncryptedPreferences(context);
                                        pref.initDefault();
                                        // A correct code reveals the log box, sets the push-log
                                        // box from the log box's state, and opens the custom
                                        // config editor with the stored text, which scrolls when
                                        // long.
                                        enableLogCheckBox.setVisibility(View.VISIBLE);
                                        enablePushLogCheckBox.setVisibility(enableLogCheckBox.isShown() && enableLogCheckBox.isChecked() ? View.VISIBLE : View.GONE);
                                        customParamSettingView.setVisibility(View.VISIBLE);
                                        String customParam = pref.getString("lazyConfigPropertiesString", "");
                                        customParamInput.setText(customParam);
                                        customParamInput.setMovementMethod(new ScrollingMovementMethod());
                                        unlocked = true;
                                    } else {
                                        // A wrong code shows a toast and closes the prompt,
                                        // leaving unlocked false.
                                        ToastUtil.show(context, "驗證碼錯誤");
                                        dialog.dismiss();
                                    }
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .setCancelable(false)
                            .create()
                            .show();
                }
            }
        });

        // dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(context, android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen);
        builder.setCustomTitle(titleView);
        builder.setView(view);
        // This listener is replaced below once the dialog is shown; it only serves as the
        // builder's button hookup.
        builder.setPositiveButton("儲存", new SaveClickListener(context));
        // One object handles both the back button and cancel, and each just dismisses.
        CancelDismissListener cancelListener = new CancelDismissListener();
        builder.setNegativeButton("返回", cancelListener);
        builder.setOnCancelListener(cancelListener);
        // Any way the dialog closes resets the unlock state and tap count, so the next dialog
        // starts locked.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                unlocked = false;
                clickCount = 0;
            }
        });
        builder.setCancelable(true);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        // An AlertDialog dismisses itself after a builder-set button listener runs. Replacing the
        // positive button's click listener after show() keeps the dialog open when a check fails,
        // and save dismisses it only on success.
        final AlertDialog alertDialog = (AlertDialog) dialog;
        final SaveClickListener saveListener = new SaveClickListener(context);
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveListener.onClick(alertDialog, DialogInterface.BUTTON_POSITIVE);
            }
        });

        // Cached server values are shown only when present and nonblank; otherwise the fields keep
        // their layout text.
        String tpString = SqliteCacheUtil.loadString(context, CommonInfo.appVersion + "_TP_SERVICE_IP");
        if (tpString != null && !tpString.equals("")) {
            tpProxy.setText(tpString);
        }
        String getServerIpString = SqliteCacheUtil.loadString(context, CommonInfo.appVersion + "_GETSERVER_IP");
        if (getServerIpString != null && !getServerIpString.equals("")) {
            getServerIp.setText(getServerIpString);
        }
        String adServerIpString = SqliteCacheUtil.loadString(context, CommonInfo.appVersion + "_ADSERVER_IP");
        if (adServerIpString != null && !adServerIpString.equals("")) {
            adServerIp.setText(adServerIpString);
        }


        enableNewPhoneCheckBox = (DratetoCheckBox) view.findViewById(ViewIds.test_ip_enable_new_phone);

        // GetFile 是否打到測試機
        CheckBox checkBoxTT = (CheckBox) view.findViewById(ViewIds.test_ip_enable_nginx_test_server);
        if (SettingsStore.nginxTestEnabled) {
            checkBoxTT.setVisibility(View.VISIBLE);
            final EncryptedPreferences prefs = new EncryptedPreferences(context);
            prefs.initDefault();
            boolean isUseTestNginxServer = prefs.contains("USE_TEST_NGINX_SERVER") && prefs.getBoolean3("USE_TEST_NGINX_SERVER", false);

            final boolean showValue =
                    context.getResources().getString(ResourceIds.enableHttpGetFileDebugMode)
                            .equalsIgnoreCase("Y")
                            || isUseTestNginxServer;

            checkBoxTT.setChecked(showValue);

            checkBoxTT.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Each toggle writes the preference at once, whether or not the editor is
                    // saved.
                    prefs.putBoolean("USE_TEST_NGINX_SERVER", isChecked);
                }
            });
        }

        return true;
    }


    /**
     * Inner class, so it reads the editor's view fields and its unlocked and selectedIndex state
     * directly. Its context field shadows the outer one, but the caller passes in the same value.
     */
    class SaveClickListener implements DialogInterface.OnClickListener {

        private Context context = null;

        public SaveClickListener(Context context) {
            this.context = context;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            Map<String, String> ipMap = new HashMap<>();
            // 建立sb str
            StringBuffer sbQueryIp = new StringBuffer(queryIp.getText()
                    .toString().trim());
            StringBuffer sbPushIp = new StringBuffer(pushIp.getText()
                    .toString().trim());
            StringBuffer sbTPIp = new StringBuffer(tpIp.getText()
                    .toString().trim());
            StringBuffer sbTPTlsIp = new StringBuffer(tpTlsIp.getText()
                    .toString().trim());

            String strQueryPort = queryPort.getText().toString().trim();
            String strPushPort = pushPort.getText().toString().trim();
            String strTPPort = tpPort.getText().toString().trim();
            String strTPTlsPort = tpTlsPort.getText().toString().trim();

            String strHost = tpProxy.getText().toString().trim();
            String strGetServer = getServerIp.getText().toString().trim();
            String strADServer = adServerIp.getText().toString().trim();
            EncryptedPreferences pref = new EncryptedPreferences(context);
            pref.initDefault();

            // 檢查字串
            if (!sbQueryIp.toString().equals("")) {
                if (!sbQueryIp
                        .toString()
                        .matches(
                                "^([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])$")) {
                    DialogHelper
                            .createAlert(context, "QUERY IP格式錯誤")
                            .show();
                    return;
                } else {
                    ipMap.put("S", appendPortSuffix(sbQueryIp, strQueryPort));
                }
            }
            if (!sbPushIp.toString().equals("")) {
                if (!sbPushIp
                        .toString()
                        .matches(
                                "^([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])$")) {
                    DialogHelper
                            .createAlert(context, "PUSH IP格式錯誤")
                            .show();
                    return;
                } else {
                    ipMap.put("P", appendPortSuffix(sbPushIp, strPushPort));
                }
            }
            if (!sbTPIp.toString().equals("")) {
                if (!sbTPIp
                        .toString()
                        .matches(
                                "^([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])$")) {
                    DialogHelper
                            .createAlert(context, "TP IP格式錯誤")
                            .show();
                    return;
                } else {
                    ipMap.put("p", appendPortSuffix(sbTPIp, strTPPort));
                }
            }

            if (!sbTPTlsIp.toString().equals("")) {
                if (!sbTPTlsIp
                        .toString()
                        .matches(
                                "^([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])$")) {
                    DialogHelper
                            .createAlert(context, "TP(TLS) IP格式錯誤")
                            .show();
                    return;
                } else {
                    ipMap.put("TLS", appendPortSuffix(sbTPTlsIp, strTPTlsPort) + "(TLS)");
                }
            }

            StringBuffer sbOSFQueryIp = new StringBuffer(osfQueryIp.getText().toString().trim());
            StringBuffer sbOSFPushIp = new StringBuffer(osfPushIp.getText().toString().trim());
            String strOSFQueryPort = osfQueryPort.getText().toString().trim();
            String strOSFPushPort = osfPushPort.getText().toString().trim();

            if (!sbOSFQueryIp.toString().equals("")) {
                if (!sbOSFQueryIp
                        .toString()
                        .matches(
                                "^([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])$")) {
                    DialogHelper.createAlert(context, "海外期貨 QUERY IP格式錯誤").show();
                    return;
                } else {
                    ipMap.put("E", appendPortSuffix(sbOSFQueryIp, strOSFQueryPort));
                }
            }
            if (!sbOSFPushIp.toString().equals("")) {
                if (!sbOSFPushIp
                        .toString()
                        .matches(
                                "^([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])$")) {
                    DialogHelper.createAlert(context, "海外期貨 PUSH IP格式錯誤").show();
                    return;
                } else {
                    ipMap.put("e", appendPortSuffix(sbOSFPushIp, strOSFPushPort));
                }
            }

            // Mirrors the condition used in onLongClick to bind extendIp and extendIpPort. Unlike
            // the other inputs, these two values are not trimmed.
            if ((PluginRegistry.stockService.getBrokerCode().equals("PSC")) ||
                    (NetworkManager.getInstance().hasIpServers()) ||
                    (PluginRegistry.stockService.getBrokerCode().equals("ESUN"))) {
                String extendIpText = extendIp.getText().toString();
                String extendIpPortText = extendIpPort.getText().toString();

                if (!TextUtils.isEmpty(extendIpText)) {
                    if (!extendIpText.toString()
                            .matches(
                                    "^([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])$")) {
                        if (PluginRegistry.stockService.getBrokerCode().equals("CBS")) {
                            DialogHelper.createAlert(context, "強制指定IPA格式錯誤").show();
                        } else {
                            DialogHelper.createAlert(context, "強制指定IPB格式錯誤").show();
                        }
                        return;
                    } else {
                        // The key is IPB for every broker code except the two listed here, which
                        // use IPA.
                        ipMap.put((!PluginRegistry.stockService.getBrokerCode().equals("ESUN") && !PluginRegistry.stockService.getBrokerCode().equals("CBS")) ? "IPB" : "IPA", appendPortSuffix(new StringBuffer(extendIpText), extendIpPortText));
                    }
                }
            }

            StringBuffer sbHKQueryIp = new StringBuffer(hkQueryIp.getText().toString().trim());
            StringBuffer sbHKPushIp = new StringBuffer(hkPushIp.getText().toString().trim());
            StringBuffer sbDHKQueryIp = new StringBuffer(dhkQueryIp.getText().toString().trim());
            StringBuffer sbDHKPushIp = new StringBuffer(dhkPushIp.getText().toString().trim());
            String strHKQueryPort = hkQueryPort.getText().toString().trim();
            String strHKPushPort = hkPushPort.getText().toString().trim();
            String strDHKQueryPort = dhkQueryPort.getText().toString().trim();
            String strDHKPushPort = dhkPushPort.getText().toString().trim();

            if (!sbHKQueryIp.toString().equals("")) {
                if (!sbHKQueryIp
                        .toString()
                        .matches(
                                "^([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])$")) {
                    DialogHelper.createAlert(context, "即時港股 QUERY IP格式錯誤").show();
                    return;
                } else {
                    ipMap.put("HKQ", appendPortSuffix(sbHKQueryIp, strHKQueryPort));
                    // Region flags such as ManualIpHK are written as soon as their field passes,
                    // before any later field is checked. A failure further down therefore returns
                    // with these flags already set.
                    pref.putBoolean("ManualIpHK", true);
                }
            }
            if (!sbHKPushIp.toString().equals("")) {
                if (!sbHKPushIp
                        .toString()
                        .matches(
                                "^([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])$")) {
                    DialogHelper.createAlert(context, "即時港股 PUSH IP格式錯誤").show();
                    return;
                } else {
                    ipMap.put("HKP", appendPortSuffix(sbHKPushIp, strHKPushPort));
                    pref.putBoolean("ManualIpHK", true);
                }
            }
            if (!sbDHKQueryIp.toString().equals("")) {
                if (!sbDHKQueryIp
                        .toString()
                        .matches(
                                "^([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])$")) {
                    DialogHelper.createAlert(context, "延遲港股 QUERY IP格式錯誤").show();
                    return;
                } else {
                    ipMap.put("DHKQ", appendPortSuffix(sbDHKQueryIp, strDHKQueryPort));
                    pref.putBoolean("ManualIpHKDelay", true);
                }
            }
            if (!sbDHKPushIp.toString().equals("")) {
                if (!sbDHKPushIp
                        .toString()
                        .matches(
                                "^([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])$")) {
                    DialogHelper.createAlert(context, "延遲港股 PUSH IP格式錯誤").show();
                    return;
                } else {
                    ipMap.put("DHKP", appendPortSuffix(sbDHKPushIp, strDHKPushPort));
                    pref.putBoolean("ManualIpHKDelay", true);
                }
            }


            StringBuffer sbCNQueryIp = new StringBuffer(cnQueryIp.getText().toString().trim());
            StringBuffer sbCNPushIp = new StringBuffer(cnPushIp.getText().toString().trim());
            StringBuffer sbCNDelayQueryIp = new StringBuffer(cnDelayQueryIp.getText().toString().trim());
            StringBuffer sbCNDelayPushIp = new StringBuffer(cnDelayPushIp.getText().toString().trim());
            String strCNQueryPort = cnQueryPort.getText().toString().trim();
            String strCNPushPort = cnPushPort.getText().toString().trim();
            String strCNDelayQueryPort = cnDelayQueryPort.getText().toString().trim();
            String strCNDelayPushPort = cnDelayPushPort.getText().toString().trim();


            if (!sbCNQueryIp.toString().equals("")) {
                if (!sbCNQueryIp
                        .toString()
                        .matches(
                                "^([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])$")) {
                    DialogHelper.createAlert(context, "即時陸股 QUERY IP格式錯誤").show();
                    return;
                } else {
                    ipMap.put("SSQ", appendPortSuffix(sbCNQueryIp, strCNQueryPort));
                    pref.putBoolean("ManualIpCN", true);
                }
            }
            if (!sbCNPushIp.toString().equals("")) {
                if (!sbCNPushIp
                        .toString()
                        .matches(
                                "^([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])$")) {
                    DialogHelper.createAlert(context, "即時陸股 PUSH IP格式錯誤").show();
                    return;
                } else {
                    ipMap.put("SSP", appendPortSuffix(sbCNPushIp, strCNPushPort));
                    pref.putBoolean("ManualIpCN", true);
                }
            }
            if (!sbCNDelayQueryIp.toString().equals("")) {
                if (!sbCNDelayQueryIp
                        .toString()
                        .matches(
                                "^([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])$")) {
                    DialogHelper.createAlert(context, "延遲陸股 QUERY IP格式錯誤").show();
                    return;
                } else {
                    ipMap.put("DSSQ", appendPortSuffix(sbCNDelayQueryIp, strCNDelayQueryPort));
                    pref.putBoolean("ManualIpCNDelay", true);
                }
            }
            if (!sbCNDelayPushIp.toString().equals("")) {
                if (!sbCNDelayPushIp
                        .toString()
                        .matches(
                                "^([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])$")) {
                    DialogHelper.createAlert(context, "延遲陸股 PUSH IP格式錯誤").show();
                    return;
                } else {
                    ipMap.put("DSSP", appendPortSuffix(sbCNDelayPushIp, strCNDelayPushPort));
                    pref.putBoolean("ManualIpCNDelay", true);
                }
            }

            StringBuffer sbUSQueryIp = new StringBuffer(usQueryIp.getText().toString().trim());
            StringBuffer sbUSPushIp = new StringBuffer(usPushIp.getText().toString().trim());
            StringBuffer sbUSDelayQueryIp = new StringBuffer(usDelayQueryIp.getText().toString().trim());
            StringBuffer sbUSDelayPushIp = new StringBuffer(usDelayPushIp.getText().toString().trim());
            String strUSQueryPort = usQueryPort.getText().toString().trim();
            String strUSPushPort = usPushPort.getText().toString().trim();
            String strUSDelayQueryPort = usDelayQueryPort.getText().toString().trim();
            String strUSDelayPushPort = usDelayPushPort.getText().toString().trim();

            if (!sbUSQueryIp.toString().equals("")) {
                if (!sbUSQueryIp
                        .toString()
                        .matches(
                                "^([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])$")) {
                    DialogHelper.createAlert(context, "即時美股 QUERY IP格式錯誤").show();
                    return;
                } else {
                    ipMap.put("USQ", appendPortSuffix(sbUSQueryIp, strUSQueryPort));
                    pref.putBoolean("ManualIpUS", true);
                }
            }
            if (!sbUSPushIp.toString().equals("")) {
                if (!sbUSPushIp
                        .toString()
                        .matches(
                                "^([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])$")) {
                    DialogHelper.createAlert(context, "即時美股 PUSH IP格式錯誤").show();
                    return;
                } else {
                    ipMap.put("USP", appendPortSuffix(sbUSPushIp, strUSPushPort));
                    pref.putBoolean("ManualIpUS", true);
                }
            }
            if (!sbUSDelayQueryIp.toString().equals("")) {
                if (!sbUSDelayQueryIp
                        .toString()
                        .matches(
                                "^([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])$")) {
                    DialogHelper.createAlert(context, "延遲美股 QUERY IP格式錯誤").show();
                    return;
                } else {
                    ipMap.put("DUSQ", appendPortSuffix(sbUSDelayQueryIp, strUSDelayQueryPort));
                    pref.putBoolean("ManualIpUSDelay", true);
                }
            }
            if (!sbUSDelayPushIp.toString().equals("")) {
                if (!sbUSDelayPushIp
                        .toString()
                        .matches(
                                "^([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])$")) {
                    DialogHelper.createAlert(context, "延遲美股 PUSH IP格式錯誤").show();
                    return;
                } else {
                    ipMap.put("DUSP", appendPortSuffix(sbUSDelayPushIp, strUSDelayPushPort));
                    pref.putBoolean("ManualIpUSDelay", true);
                }
            }

            StringBuffer sbWsIp = new StringBuffer(wsIp.getText().toString().trim());
            String strWsPort = wsPort.getText().toString().trim();
            if (!sbWsIp.toString().equals("")) {
                if (!sbWsIp.toString()
                        .matches(
                                "^([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])$")) {
                    DialogHelper.createAlert(context, "選股系統 WS IP格式錯誤").show();
                    return;
                } else {
                    ipMap.put("ws", appendPortSuffix(sbWsIp, strWsPort));
                    pref.putBoolean("ManualIpWS", true);
                }
            }

            // Only nonblank values are cached; a blank field keeps any earlier cached value, which
            // only the clear buttons remove.
            if (strHost != null && !strHost.equals("")) {
                SqliteCacheUtil.saveString(context, CommonInfo.appVersion + "_TP_SERVICE_IP", strHost);
            }
            if (strGetServer != null && !strGetServer.equals("")) {
                SqliteCacheUtil.saveString(context, CommonInfo.appVersion + "_GETSERVER_IP", strGetServer);
            }
            if (strADServer != null && !strADServer.equals("")) {
                SqliteCacheUtil.saveString(context, CommonInfo.appVersion + "_ADSERVER_IP", strADServer);
            }

            // The TLS flag is kept only for one broker code with the box present and checked; in
            // every other case it is removed. ipaTlsCheckBox is null when the extended section was
            // never bound.
            if ((PluginRegistry.stockService.getBrokerCode().equals("CBS"))
                    && ipaTlsCheckBox != null
                    && ipaTlsCheckBox.isChecked()) {
                pref.putBoolean("ipaTlsConnect",true);
            } else {
                pref.remove("ipaTlsConnect");
            }

            // saveManualIps is skipped when no address was entered, so ManualIPMode is left
            // unchanged.
            if (ipMap.size() > 0) {
                saveManualIps(ipMap);
            }

            // Creates a timestamped account name from a fixed prefix and the current milliseconds,
            // stores the current token under it, then uploads the log under that name. This is
            // skipped when there is no token.
            if (enableNewPhoneCheckBox.isChecked() && CommonInfo.token != null) {
                String account = "$MTK_" + System.currentTimeMillis();
                PhoneStore.save(context, account, CommonInfo.token);
                AppLog.upload(account);
            }
            // Stores the chosen environment as a 1-based string, so position 0 becomes "1".
            if (selectedIndex >-1){
                PluginRegistry.actionHandler.setBaseUrl(String.valueOf(selectedIndex + 1));
            }
            // The custom config is written when a config was already stored or the editor was
            // unlocked, and only if the input is not empty. It is applied now when the flow
            // manager reports state 6; otherwise a flag defers it.
            if (!pref.getString("lazyConfigPropertiesString", "").isEmpty() || unlocked) {
                String content = customParamInput.getText().toString();
                if (!content.isEmpty()) {
                    pref.putString("lazyConfigPropertiesString", content);
                    if (FlowManager.getInstance().getFlowState() == 6) {
                        AppConfigHelper.loadLazyConfig(context);
                    } else {
                        pref.putBoolean("lazyUpdateConfigProperties", true);
                    }
                }
            }
            // The dialog is dismissed only here, after every step succeeded; each failed check
            // returned earlier with the dialog still open.
            dialog.dismiss();
        }
    }

    /**
     * Dismisses the dialog on both cancel and the negative button; the editor's dismiss listener
     * then resets the unlock state.
     */
    class CancelDismissListener implements DialogInterface.OnCancelListener,
            DialogInterface.OnClickListener {
        @Override
        public void onCancel(DialogInterface dialog) {
            dialog.dismiss();
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }
}
